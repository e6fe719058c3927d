package Game;

import java.util.function.BooleanSupplier;

/**
 * Test helper: plays the levels by key codes, timing each press on what GameScreen and GameScene
 * show (the meter's zone, the angle, the positions).
 */
final class Play {
    private Play() {
    }

    /** The first actor of a type, or null while the level is being rebuilt. */
    static GameCanvas2 actor(int type) {
        try {
            return GameScene.findActorByType(type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int phase(int type) {
        GameCanvas2 actor = actor(type);
        return actor == null ? -100 : actor.phase;
    }

    /** Closes the dialog if one is open, as a player reads it and presses fire. */
    static boolean closeDialog() {
        if (!GameScreen.dialogOpen)
            return false;
        Phone.pause(30);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the dialog to close", 5, () -> !GameScreen.dialogOpen);
        return true;
    }

    /** Closes dialogs until the condition holds. */
    static void until(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (!closeDialog())
                Phone.pause(10);
            if (System.currentTimeMillis() > end)
                Phone.waitFor(what, 0, condition);
        }
    }

    /**
     * Closes dialogs until the condition holds and still holds a moment later: an update can set a
     * phase and then open that phase's dialog.
     */
    static void untilSteady(String what, int seconds, BooleanSupplier condition) {
        do {
            until(what, seconds, condition);
            Phone.pause(30);
        } while (!condition.getAsBoolean());
    }

    /** Presses fire while the meter's cursor is in its zone, once per sweep. */
    static void hitMeter() {
        GameCanvas2 zone = actor(29);
        GameCanvas2 cursor = actor(30);
        if (zone != null && cursor != null && zone.animation.animationIndex == 1 && cursor.phase == 1 && !GameScreen.dialogOpen) {
            Phone.tap(Phone.FIRE);
            Phone.waitFor("the hit", 2, () -> cursor.phase != 1 || zone.animation.animationIndex != 1);
        }
    }

    /**
     * Presses fire so that the angle (hudValues[1], 0 to 9, one step a tick) is 4 on the next tick:
     * about 43 degrees.
     */
    static void fireAtAngle(int aimingPhase, int type) {
        int[] last = {-1};
        until("the angle", 20, () -> {
            int now = GameScene.hudValues[1];
            boolean next4 = phase(type) == aimingPhase && !GameScreen.dialogOpen && (now == 3 && last[0] == 2 || now == 5 && last[0] == 6);
            last[0] = now;
            return next4;
        });
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the release", 2, () -> phase(type) != aimingPhase);
    }

    /** Runs while the runner is in its run-up phase, hitting the meter on every sweep. */
    static void runUp(int type) {
        until("the run-up", 20, () -> phase(type) == 1 || GameScreen.state != 4);
        while (phase(type) == 1) {
            hitMeter();
            closeDialog();
            Phone.pause(5);
        }
    }

    /**
     * Level 0, one attempt: hits the meter on every sweep; with good, plants close to the line at
     * 1725 px and throws at about 43 degrees; else plants and throws at once, for a short result.
     */
    static void javelin(boolean good) {
        runUp(22);
        if (GameScreen.state != 4)
            return;
        untilSteady("the line", 20, () -> phase(22) == 9 && !GameScreen.dialogOpen && (!good || actor(22).posX >= 1600 << 8));
        Phone.tap(Phone.FIRE);
        until("the plant", 5, () -> phase(22) == 0);
        if (good)
            fireAtAngle(0, 22);
        else {
            untilSteady("the angle", 5, () -> !GameScreen.dialogOpen);
            Phone.tap(Phone.FIRE);
            Phone.waitFor("the release", 2, () -> phase(22) == 3);
        }
        until("the result", 30, () -> phase(23) == 5 || GameScreen.state != 4);
    }

    /**
     * In the aiming phase 0, presses fire on the tick that its 54 ticks run out, when the release
     * also comes by itself. Returns the trails (type 26) in the level just after the release.
     */
    static int fireAsAimingEnds(int type) {
        until("the aiming", 5, () -> phase(type) == 0 && !GameScreen.dialogOpen);
        Phone.waitFor("the last aiming tick", 10, () -> GameScene.frameCounter >= 54);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the release", 2, () -> phase(type) != 0);
        return count(26);
    }

    /** The actors of a type in the level. */
    static int count(int type) {
        int n = 0;
        for (GameCanvas2 a = GameScene.actorHead.next; a != GameScene.actorHead; a = a.next)
            if (a.type == type)
                n++;
        return n;
    }

    /** Level 1: the run-up and a take-off just before the board at 1500 px, up to the angle. */
    static void takeOff() {
        runUp(32);
        untilSteady("the board", 20, () -> phase(32) == 9 && !GameScreen.dialogOpen && actor(32).posX >= 1460 << 8);
        Phone.tap(Phone.FIRE);
        until("the take-off", 5, () -> phase(32) == 0);
    }

    /** Level 1, one attempt: the take-off and the angle. */
    static void longJump() {
        takeOff();
        fireAtAngle(0, 32);
        until("the result", 30, () -> phase(32) == 5 || GameScreen.state != 4);
    }

    /** Level 2: meter hits and a stop past the first mark, up to the angle. */
    static void turn() {
        runUp(40);
        untilSteady("the stop", 30, () -> phase(40) == 9 && !GameScreen.dialogOpen && GameScene.frameCounter > 21);
        Phone.tap(Phone.FIRE);
        until("the turn", 5, () -> phase(40) == 0);
    }

    /** Level 2, one attempt: the turn and the angle. */
    static void discus() {
        turn();
        fireAtAngle(0, 40);
        until("the result", 60, () -> phase(41) == 5 || GameScreen.state != 4);
    }

    /** Holds key while want is true, releases it otherwise. */
    private static void hold(int key, boolean want, boolean[] held) {
        if (want != held[0]) {
            if (want)
                Phone.display().keyPressed(key);
            else
                Phone.display().keyReleased(key);
            held[0] = want;
        }
    }

    /** Steers up or down, by holding the keys, towards y (in 8.8 fixed point). */
    private static void steer(int y, int to, boolean[] up, boolean[] down) {
        hold(Phone.UP, to < y - 512, up);
        hold(Phone.DOWN, to > y + 512, down);
    }

    /**
     * Level 3: holds right (boost), and changes lane towards the energy and stamina pickups ahead
     * (animations 0 and 1) and away from the slowing ones (2), until the race ends. With lose, lets
     * go of the boost 500 px before the fifth post, so the last rival catches up and is ahead there.
     */
    static void race(boolean lose) {
        boolean[] right = {false}, up = {false}, down = {false};
        GameCanvas2 player;
        while (GameScreen.state == 4 && (player = GameScene.mainActor).phase != 5) {
            closeDialog();
            GameCanvas2 post = actor(54);
            boolean end = lose && GameScene.hudValues[5] == 4 && post != null && post.posX - player.posX < 500 << 8;
            hold(Phone.RIGHT, !end, right);
            GameCanvas2 best = null;
            try {
                for (GameCanvas2 a = GameScene.actorHead.next; a != GameScene.actorHead; a = a.next)
                    if (a.type == 46 && a.phase == -1 && a.posX > player.posX && (best == null || a.posX < best.posX))
                        best = a;
            } catch (RuntimeException e) {
                best = null;
            }
            int to = player.posY;
            if (end)
                best = null;
            if (best != null && best.animation.animationIndex != 2)
                to = best.posY;
            else if (best != null && Math.abs(best.posY - player.posY) < 20 << 8)
                to = best.posY > 290 << 8 ? best.posY - (30 << 8) : best.posY + (30 << 8);
            steer(player.posY, to, up, down);
            Phone.pause(10);
        }
        hold(Phone.RIGHT, false, right);
        hold(Phone.UP, false, up);
        hold(Phone.DOWN, false, down);
    }

    /**
     * Level 4: keeps fire held and moves the crosshair to where the target will be ten ticks on,
     * until the target runs off.
     */
    static void targets() {
        boolean[] fire = {false}, left = {false}, right = {false}, up = {false}, down = {false};
        while (GameScreen.state == 4) {
            closeDialog();
            GameCanvas2 cross = actor(48), target = actor(50);
            if (cross == null || target == null) {
                Phone.pause(10);
                continue;
            }
            int x = target.posX + Math.max(-5760, Math.min(5760, target.startX - target.posX));
            int y = target.posY + Math.max(-5760, Math.min(5760, target.startY - target.posY));
            hold(Phone.FIRE, Math.abs(cross.posX - x) < 8 << 8 && Math.abs(cross.posY - y) < 8 << 8, fire);
            hold(Phone.LEFT, x < cross.posX - 512, left);
            hold(Phone.RIGHT, x > cross.posX + 512, right);
            steer(cross.posY, y, up, down);
            Phone.pause(10);
        }
        hold(Phone.FIRE, false, fire);
        hold(Phone.LEFT, false, left);
        hold(Phone.RIGHT, false, right);
        hold(Phone.UP, false, up);
        hold(Phone.DOWN, false, down);
    }

    /**
     * Level 5: boosts, while the stamina lasts, just enough that the runner passes the finish line
     * (type 28) in the update that ends on tick, and not before; no sprint at the end.
     */
    static void sprintTo(int tick) {
        boolean[] right = {false};
        until("the race", 20, () -> phase(52) == 1);
        int seen = -1;
        while (phase(52) == 1) {
            closeDialog();
            GameCanvas2 runner = actor(52), finish = actor(28);
            if (runner != null && finish != null && GameScene.tickCounter != seen) {
                seen = GameScene.tickCounter;
                // 1536 is the speed without the boost, 6 px a tick
                hold(Phone.RIGHT, finish.posX - runner.posX >= 1536 * (tick - seen) && GameScene.hudValues[4] > 3, right);
            }
            Phone.pause(1);
        }
        hold(Phone.RIGHT, false, right);
    }

    /**
     * Level 5: runs without the boost to keep the stamina, then holds right over the last 290 px to
     * the finish line: as far as a full stamina lasts (33 ticks at 9 px), so the boost runs to the
     * line and the rival, whose speed is random, has no stretch left to catch up.
     */
    static void sprint() {
        boolean[] right = {false};
        until("the race", 20, () -> phase(52) == 1);
        while (phase(52) == 1) {
            closeDialog();
            GameCanvas2 runner = actor(52), finish = actor(28);
            if (runner != null && finish != null)
                hold(Phone.RIGHT, runner.posX > finish.posX - (290 << 8), right);
            Phone.pause(10);
        }
        hold(Phone.RIGHT, false, right);
    }
}
