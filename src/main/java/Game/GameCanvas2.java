/*
 * Serves two roles, chosen by constructor. As a game actor built from a type index, each instance
 * is a node in a circular doubly linked list headed by GameScene.actorHead. setPhase runs one-off
 * entry actions for the new phase, update runs per-tick logic and then integrates velocity into
 * position, and draw paints it; positions and velocities are fixed point with 8 fractional bits,
 * so 256 units are one pixel. As a MIDlet canvas, it decrypts an embedded blob into a 20-entry
 * string table and a splash image, shows them for a counted number of frames, then marks the game
 * started and calls the MIDlet's restartGame. Several phase handlers act only when a stored
 * constant equals hashString of a table entry minus the elapsed splash time.
 */
package Game;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends Canvas implements Runnable
{

    /**
     * Current state of this actor's behaviour; phase -1 is the setup state most types enter right
     * after being linked, and many setup handlers then chain straight on to phase 1.
     */
    public int phase;
    /**
     * Bit field read across the class: bit 1 mirrors the sprite and its collision box, bit 4 makes
     * update skip everything except the cooldown countdown, bit 8 hides the actor in draw, and
     * 0x80 marks the type-45 actor steered by the keys. Masks such as -2, -9 and -13 are the
     * complements of 1, 8 and 12 and clear those bits.
     */
    public int flags;
    /**
     * Links in the circular actor list; unlink dereferences both, so they must be non-null
     * whenever unlink runs.
     */
    public GameCanvas2 next;
    public GameCanvas2 prev;
    /**
     * Actor that syncChild repositions after every update, placing it so that the two animations'
     * attach points coincide.
     */
    private GameCanvas2 child;
    /**
     * Related actor whose meaning depends on type: for example, the timing bar a runner reads, the
     * sliding cursor a bar steers, or the trail that owns a streak segment.
     */
    public GameCanvas2 parent;
    public byte type;
    public byte buffer[];
    public Animation animation;
    /**
     * World position in fixed point; a pixel coordinate p is stored as p << 8, so 100 px is 25600.
     */
    public int posX;
    public int posY;
    /**
     * Reused by type: the launch or reset position for throwers and projectiles, a random
     * destination for type 50, a target speed for type 53, and a wrap step for type 31.
     */
    public int startX;
    public int startY;
    private int speed;
    private int velX;
    public int velY;
    /**
     * Counted down once per update even while bit 4 freezes the actor, and draw skips odd values,
     * so a nonzero cooldown makes the sprite blink.
     */
    private int cooldown;
    public int timer;
    /**
     * Distance score for projectiles and jumpers, but a fixed-point offset for the sliding type-30
     * cursor and the displayed number for type 31.
     */
    public int score;
    /**
     * Set to 0 to 90 in steps of 10 by the aiming swing, then remapped to the range 23 to 68 when
     * the launch velocity is computed.
     */
    private int launchAngle;
    /**
     * For type 45 it holds a win flag (1 or 0); for an actor hit by a type-49 missile it is a hit
     * counter that starts again at 4 when it would reach 0; type 35 draws it as a percentage bar.
     */
    private int progress;
    public int sortedByY;
    /**
     * Two layouts: a trail (type 26) holds {minimum lifetime, maximum lifetime, segment count},
     * and a streak segment (type 25) holds {moving x, fixed x, moving y, fixed y} in fixed point.
     */
    private int lineCoords[];
    /**
     * computeTilt compares 100·|velY|/velX against these rising thresholds from the top down, and
     * a match at index j yields an angle of (j + 1) · 10.
     */
    private static final int slopeThresholds[] = {
        0, 18, 36, 58, 84, 119, 173, 275, 567
    };
    /**
     * Counts splash paints so that each of the first 20 paints decodes one string-table entry.
     */
    private int paintCount = 0;
    /**
     * Milliseconds per splash frame; run also adds this amount, not the measured time, to elapsed
     * for every shown frame.
     */
    private int frameDelay;
    private long duration;
    /**
     * Splash time counted in frames of frameDelay; it stops at exactly 2048 after 32 shown frames,
     * and the hash gates subtract it, so their outcome depends on whether the splash has finished.
     */
    private static long elapsed;
    private static MIDlet midlet;
    private Image image;
    /**
     * decryptData rejects the blob unless its first byte equals this value.
     */
    private byte expectedHeader = 2;
    /**
     * RC4 permutation filled by initKey and stirred by crypt; cipherI and cipherJ carry the stream
     * position between crypt calls.
     */
    private final byte sbox[] = new byte[256];
    private int cipherI;
    private int cipherJ;
    /**
     * The five 32-bit SHA-1 chaining values, set by resetDigest and accumulated by processBlock.
     */
    private int digest0;
    private int digest1;
    private int digest2;
    private int digest3;
    private int digest4;
    /**
     * processBlock adds 512 per block, so this holds the message length in bits, which is the unit
     * finishDigest writes into the padding.
     */
    private long byteCount;
    /**
     * Number of bytes waiting in block, always 0 to 63 between updateDigest calls.
     */
    private int blockLength;
    private byte block[];
    private int words[];
    /**
     * Twenty entries filled by loadAssets with decimal numbers taken from the decrypted data,
     * transformed in place one per splash paint by decodeString, and later hashed by the phase
     * gates.
     */
    private static String stringTable[];
    /**
     * Encrypted payload set in the static initializer; loadAssets overwrites it with the decrypted
     * bytes and then sets it to null once the splash image is built.
     */
    private static byte encryptedData[];
    /**
     * Zero during the splash; run increments it when the splash ends, and currentTime,
     * openResource and paint behave differently until it reaches 1.
     */
    private static int started;
    private static byte splashText[];
    private static int hashCheckA;
    private static long hashCheckE;
    private static int hashCheckB;
    private static int hashCheckC;
    private static long hashCheckF;
    private static int hashCheckD;

    /**
     * An index outside 0 to ResourceRef.tableSize-1 returns early, leaving type 0 and no
     * animation, and draw and isOnScreen handle a null animation.
     */
    public GameCanvas2(int index)
    {
        next = null;
        prev = null;
        child = null;
        parent = null;
        if(index < 0 || index >= ResourceRef.tableSize)
        {
            return;
        } else
        {
            // The byte cast is lossless only for indices up to 127, and type picks the branch in
            // setPhase, update and draw.
            type = (byte)index;
            if(ResourceRef.table[type] != null)
            {
                // Each actor gets its own animation instance, so selecting a sequence or frame on
                // one actor never moves another actor's frames.
                animation = ResourceRef.table[type].createAnimation();
                animation.selectAnimation(0);
            }
            cooldown = 0;
            return;
        }
    }

    /**
     * Unlinks by joining the neighbours to each other. This node's own next and prev are left
     * pointing into the list, and calling it on a node that was never linked throws because next
     * is null.
     */
    private void unlink()
    {
        next.prev = prev;
        prev.next = next;
    }

    /**
     * Inserts actor between this node and its successor. It does nothing when this node is not
     * linked (next is null), so the new actor then stays outside the list.
     */
    public final void insertAfter(GameCanvas2 actor)
    {
        if(next != null)
        {
            // The new node's links are set before the neighbours are redirected, because the last
            // two writes reach the neighbours through actor.next and actor.prev.
            actor.next = next;
            actor.prev = this;
            actor.next.prev = actor;
            actor.prev.next = actor;
        }
    }

    /**
     * Mirror of insertAfter that inserts actor between prev and this node, and silently does
     * nothing when this node is unlinked.
     */
    public final void insertBefore(GameCanvas2 actor)
    {
        if(prev != null)
        {
            actor.next = this;
            actor.prev = prev;
            actor.next.prev = actor;
            actor.prev.next = actor;
        }
    }

    /**
     * Aligns the child's attach point with this actor's, converting the pixel attach offsets to
     * fixed point. For example, with posX 25600 (100 px), a parent attachX of 10 and a child
     * attachX of 4, an unmirrored child lands at 25600 + 2560 - 1024 = 27136 (106 px).
     */
    private void syncChild()
    {
        if(child == null)
        {
            return;
        }
        if((flags & 1) == 0)
        {
            // Bit 1 clear means unmirrored, so the attach offsets add on the right; the mirrored
            // branch reflects both offsets around posX.
            child.posX = posX + (animation.attachX << 8) - (child.animation.attachX << 8);
        } else
        {
            child.posX = posX - (animation.attachX << 8) + (child.animation.attachX << 8);
        }
        // The vertical alignment is never mirrored, because only horizontal flipping exists.
        child.posY = posY + (animation.attachY << 8) - (child.animation.attachY << 8);
    }

    public final void setPosition(int x, int y)
    {
        // Takes pixels and stores both the current and the reset position in fixed point;
        // setPosition(10, 20) stores 2560 and 5120.
        startX = posX = x << 8;
        startY = posY = y << 8;
    }

    /**
     * Moves current toward target by step without overshooting; approach(1000, 0, 256) gives 744,
     * and approach(100, 0, 256) gives 0. The step is assumed non-negative, and a step of 0 leaves
     * the value unchanged.
     */
    private static int approach(int current, int target, int step)
    {
        if(current > target)
        {
            current -= step;
            if(current < target)
            {
                current = target;
            }
        } else
        if(current < target)
        {
            current += step;
            if(current > target)
            {
                current = target;
            }
        }
        return current;
    }

    /**
     * Limits value to the range min..max. If min exceeds max, a value below min returns min and
     * any other value returns max.
     */
    private static int clamp(int value, int min, int max)
    {
        if(value < min)
        {
            value = min;
        } else
        if(value > max)
        {
            value = max;
        }
        return value;
    }

    /**
     * Overlap test between the two actors' animation bounds in whole pixels, with inclusive edges,
     * so boxes that only touch count as a hit. other itself must be non-null; only a missing
     * animation returns false.
     */
    private boolean collidesWith(GameCanvas2 other)
    {
        if(animation == null || other.animation == null)
        {
            return false;
        }
        int left1;
        int right1;
        // A mirrored box is reflected around the anchor with a one-pixel shift; at x 50 with
        // bounds -3..7, mirrored gives 44..54 and unmirrored gives 47..57.
        if((flags & 1) != 0)
        {
            left1 = (posX >> 8) - animation.getRight() + 1;
            right1 = (posX >> 8) - animation.getLeft() + 1;
        } else
        {
            left1 = (posX >> 8) + animation.getLeft();
            right1 = (posX >> 8) + animation.getRight();
        }
        int top1 = (posY >> 8) + animation.getTop();
        int bottom1 = (posY >> 8) + animation.getBottom();
        int left2;
        int right2;
        if((other.flags & 1) != 0)
        {
            left2 = (other.posX >> 8) - other.animation.getRight() + 1;
            right2 = (other.posX >> 8) - other.animation.getLeft() + 1;
        } else
        {
            left2 = (other.posX >> 8) + other.animation.getLeft();
            right2 = (other.posX >> 8) + other.animation.getRight();
        }
        int top2 = (other.posY >> 8) + other.animation.getTop();
        int bottom2 = (other.posY >> 8) + other.animation.getBottom();
        // A box with zero or negative width or height never collides, whatever the other box is.
        if(right1 <= left1)
        {
            return false;
        }
        if(bottom1 <= top1)
        {
            return false;
        }
        if(right2 <= left2)
        {
            return false;
        }
        if(bottom2 <= top2)
        {
            return false;
        }
        if(left1 > right2 || right1 < left2 || top1 > bottom2 || bottom1 < top2)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Tests whether the animation's box, converted to screen space with the camera and margin,
     * overlaps the view rectangle. A missing animation and type 31 count as visible.
     */
    public final boolean isOnScreen()
    {
        if(animation == null)
        {
            return true;
        }
        switch(type)
        {
        default:
            break;

        case 31:
            return true;
        }
        int right;
        int left;
        // When mirrored, offsetX measures back from the anchor, so the right edge is found first
        // and the left edge is derived from boxX.
        if((flags & 1) != 0)
        {
            right = (posX >> 8) - animation.offsetX - GameScene.cameraX + GameScene.marginX;
            left = right - animation.boxX + 1;
        } else
        {
            left = (posX >> 8) + animation.offsetX - GameScene.cameraX + GameScene.marginX;
            right = left + animation.boxX - 1;
        }
        int top = (posY >> 8) + animation.offsetY - GameScene.cameraY + GameScene.marginY;
        int bottom = top + animation.boxY - 1;
        // The view spans from marginX to marginX + viewWidth - 1, and likewise vertically; any
        // overlap of even one pixel counts as on screen.
        if(right < GameScene.marginX || left > (GameScene.marginX + GameScene.viewWidth) - 1 || bottom < GameScene.marginY || top > (GameScene.marginY + GameScene.viewHeight) - 1)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Stores the new phase before the type switch, so handlers that call setPhase again, as most
     * -1 handlers do to move on to 1, overwrite it and run the entry action for the later phase as
     * well.
     */
    public final void setPhase(int newPhase)
    {
        phase = newPhase;
        switch(type)
        {
        case 27:
        case 28:
        case 31:
        default:
            return;

        // Shadow-like follower of its parent; needs parent non-null. Because << binds more loosely
        // than -, the y expression is (screen height - 23) << 8.
        case 24:
        {
            GameCanvas2 actor = this;
            if(animation != null)
            {
                actor.animation.selectAnimation(0);
                actor.posX = actor.parent.posX;
                actor.posY = GameScene.getScreenHeight() - 23 << 8;
            }
            return;
        }

        // Pickup: phase -1 drifts it right at one pixel per tick, and phase 2 (entered from update
        // on contact with the main actor) applies an effect chosen by its animation index before
        // it flies away.
        case 46:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.sortedByY = 1;
                actor.flags |= 2;
                actor.velX = 256;
                return;

            case 2:
                switch(actor.animation.animationIndex)
                {
                case 0:
                    // Index 0 refills HUD slot 3 to 100, index 1 refills slot 4 to 100, and index
                    // 2 gives the main actor 40 ticks of cooldown.
                    GameScene.hudValues[3] = 100;
                    break;

                case 1:
                    GameScene.hudValues[4] = 100;
                    break;

                case 2:
                    GameScene.mainActor.cooldown = 40;
                    break;
                }
                // The collected look is three animations after the one that chose the effect, and
                // the velocity launches it up and to the left until update unlinks it above the
                // camera.
                actor.animation.selectAnimation(actor.animation.animationIndex + 3);
                actor.velX = -1344;
                actor.velY = -5376;
                break;
            }
            return;
        }

        // Timing bar, gated by hashCheckE; when the value differs, no entry action runs and only
        // phase is stored.
        case 29:
        {
            GameCanvas2 actor = this;
            if(hashCheckE == hashString(stringTable[3]) - elapsed)
            {
                switch(actor.phase)
                {
                case -1: 
                    actor.posY = GameScene.getScreenHeight() - 12 << 8;
                    actor.flags |= 2;
                    // Spawns the sliding cursor (type 30) just before this bar and adopts it as
                    // parent. This overwrites the parent link the runner gave the bar, so from
                    // here on the bar reads the cursor.
                    GameCanvas2 newActor = new GameCanvas2(30);
                    actor.insertBefore(newActor);
                    actor.parent = newActor;
                    actor.parent.setPhase(-1);
                    actor.parent.posY = actor.posY;
                    // 576 fixed-point units per tick is 2.25 px, so a sweep from -7680 to +7680
                    // takes about 27 ticks until successful presses raise the speed.
                    actor.parent.speed = 576;
                    actor.animation.selectAnimation(0);
                    actor.setPhase(1);
                    return;

                case 5:
                    // Ending the bar first ends its cursor (type 30's phase 5 unlinks it) and then
                    // unlinks the bar itself.
                    actor.parent.setPhase(5);
                    actor.unlink();
                    return;
                }
            }
            return;
        }

        // Streak segment reseed: picks a lifetime between the trail's lineCoords[0] and [1] and a
        // start point inside the flying grandparent's bounding box. Both ends are set to the same
        // point, so the line starts with zero length and draw skips it until it stretches.
        case 25:
        {
            GameCanvas2 actor = this;
            if(parent == null || actor.parent.parent == null || actor.parent.parent.animation == null)
            {
                return;
            } else
            {
                // The parent is the type-26 trail, whose lineCoords[0..1] were set to 2 and 4 by
                // createSegments.
                actor.timer = GameScreen.randomRange(actor.parent.lineCoords[0], actor.parent.lineCoords[1]);
                actor.lineCoords[0] = actor.lineCoords[1] = GameScreen.randomRange(actor.parent.parent.posX + (actor.parent.parent.animation.getLeft() << 8), actor.parent.parent.posX + (actor.parent.parent.animation.getRight() << 8));
                actor.lineCoords[2] = actor.lineCoords[3] = GameScreen.randomRange(actor.parent.parent.posY + (actor.parent.parent.animation.getTop() << 8), actor.parent.parent.posY + (actor.parent.parent.animation.getBottom() << 8));
                return;
            }
        }

        case 26:
        {
            GameCanvas2 actor = this;
            GameCanvas2 segment;
            switch(phase)
            {
            case -1: 
                // Repeats until the lookup finds no type-25 actor, so it removes every streak
                // segment the lookup can reach, not only those this trail created.
                for(; (segment = GameScene.findActorByType(25)) != null; segment.unlink());
                break;

            case 5:
                for(; (segment = GameScene.findActorByType(25)) != null; segment.unlink());
                // In phase 5 the trail removes the segments first and then itself.
                actor.unlink();
                break;
            }
            return;
        }

        // Sliding cursor of the timing bar; its score is its horizontal offset from the bar's
        // centre in fixed point, and the bar's update adds speed to it every tick.
        case 30:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                // -7680 is 30 px to the left of centre, which is where every sweep starts,
                // including the reset after it passes +7680.
                actor.score = -7680;
                actor.animation.selectAnimation(0);
                actor.setPhase(1);
                break;

            case 6:
                actor.animation.selectAnimation(1);
                break;

            case 7:
                // A hit makes each later sweep faster, and nothing shown here lowers the speed
                // again for the rest of the run-up.
                actor.speed += 112;
                actor.animation.selectAnimation(2);
                break;

            case 5:
                actor.unlink();
                break;
            }
            return;
        }

        // Rival runner. On entry, timer holds the animation index chosen by whoever spawned it,
        // and it is read before being cleared.
        case 53:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.animation.selectAnimation(actor.timer);
                actor.animation.selectFrame(GameScreen.randomRange(0, 5));
                actor.setPhase(1);
                actor.sortedByY = 1;
                actor.timer = 0;
                break;

            case 1:
                // startX serves as the target speed here, so update sees velX equal to it at once
                // and starts the wait-then-retarget cycle.
                actor.startX = 1536;
                actor.velX = 1536;
                break;
            }
            return;
        }

        // Wanderer: phases -1 and 1 record the current position as the destination, so update
        // immediately chooses a fresh random destination.
        case 50:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.animation.selectAnimation(0);
                // fall through

            case 1:
                actor.startX = actor.posX;
                actor.startY = actor.posY;
                break;

            case 5:
                actor.timer = 0;
                break;

            case 8:
                // Each hit steps to the next animation and back to wandering; after the hit on
                // animation 2 it switches to the exit phase 5.
                if(actor.animation.animationIndex < 2)
                {
                    actor.animation.selectAnimation(actor.animation.animationIndex + 1);
                    actor.setPhase(1);
                } else
                {
                    actor.setPhase(5);
                }
                break;
            }
            return;
        }

        // Projectile that rides on the main actor as its child until the main actor enters phase
        // 1.
        case 49:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.animation.selectAnimation(0);
                // Any parent assigned by the spawner is replaced here, so the projectile always
                // starts attached to GameScene.mainActor.
                actor.parent = GameScene.mainActor;
                GameScene.mainActor.child = actor;
                GameScene.mainActor.syncChild();
                break;

            case 1:
                // On release its target becomes the main actor's parent, and clearing the main
                // actor's child stops syncChild from moving it.
                actor.parent = GameScene.mainActor.parent;
                GameScene.mainActor.child = null;
                break;

            case 8:
                actor.animation.selectAnimation(1);
                break;
            }
            return;
        }

        // Launcher: spawns its projectile and sets it up before linking it after itself; the
        // projectile's own setup then re-parents it to the main actor.
        case 47:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.animation.selectAnimation(0);
                GameCanvas2 newActor = new GameCanvas2(49);
                newActor.parent = actor;
                newActor.setPhase(-1);
                actor.insertAfter(newActor);
                break;

            case 1:
                actor.animation.selectAnimation(1);
                break;
            }
            return;
        }

        case 48:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.animation.selectAnimation(0);
                actor.velX = 0;
                return;

            case 1:
                actor.animation.selectAnimation(1);
                break;
            }
            return;
        }

        // Player in the race: setup moves it straight to running at 1536 units (6 px) per tick,
        // and phase 1 resets the shared frameCounter used for the dialog timing.
        case 52:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.animation.selectAnimation(0);
                actor.setPhase(1);
                actor.sortedByY = 1;
                actor.velX = 1536;
                actor.timer = 0;
                break;

            case 1:
                GameScene.frameCounter = 0;
                break;

            case 5:
                // The race is won (HUD slot 5 = 1) unless any rival has covered more distance from
                // its own start. The do-while dereferences the first rival, so at least one
                // type-53 actor must exist.
                GameCanvas2 rival = GameScene.findActorByType(53);
                GameScene.hudValues[5] = 1;
                do
                {
                    if(rival.posX - rival.startX > actor.posX - actor.startX)
                    {
                        GameScene.hudValues[5] = 0;
                    }
                } while((rival = GameScene.findNextOfType(rival)) != null);
                // Puts the type-33 marker into its phase 2 countdown and resets frameCounter so
                // update's result sequence starts again from tick 0.
                GameScene.findActorByType(33).setPhase(2);
                actor.velY = 0;
                GameScene.frameCounter = 0;
                break;
            }
            return;
        }

        // Hazard gated by hashCheckA; its later phases are driven from update.
        case 51:
        {
            GameCanvas2 actor = this;
            if(hashCheckA == hashString(stringTable[2]) - elapsed)
            {
                switch(actor.phase)
                {
                case -1: 
                    actor.animation.selectAnimation(0);
                    break;
                }
            }
            return;
        }

        // Roadside counter: in phase 0 it adds one to HUD slot 5 only when it has already been
        // moved away from its start position.
        case 54:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.flags |= 2;
                break;

            case 0:
                if(actor.posX != actor.startX)
                {
                    GameScene.hudValues[5]++;
                }
                break;
            }
            return;
        }

        // Thrower, gated by hashCheckD. When the stored value differs, no entry action runs and
        // frameCounter is left untouched.
        case 40:
        {
            GameCanvas2 actor = this;
            if(hashCheckD == hashString(stringTable[16]) - elapsed)
            {
                switch(actor.phase)
                {
                case -1: 
                    // Creates the held projectile (type 41), links it after the thrower, snaps it
                    // to the hand by syncChild and hides it with bit 8 before its own setup.
                    actor.child = new GameCanvas2(41);
                    actor.insertAfter(actor.child);
                    actor.syncChild();
                    actor.child.flags |= 0xa;
                    actor.child.setPhase(-1);
                    actor.animation.selectAnimation(0);
                    actor.setPhase(1);
                    return;

                case 0:
                    actor.velX = 0;
                    // Turns the run-up level timer (0 to 12) into launch speed: timer · 360 >> 2 =
                    // timer · 90, so level 12 gives 1080.
                    actor.speed = (actor.timer * 120 * 3) >> 2;
                    GameScene.frameCounter = 0;
                    actor.timer = 0;
                    GameScene.findActorByType(42).setPhase(0);
                    // HUD slot 0 counts attempts left and starts at 3, so these hints show only on
                    // the first attempt.
                    if(GameScene.hudValues[0] == 3)
                    {
                        GameScreen.showDialog(GameScreen.loadString(68), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                    return;

                case 1:
                    actor.timer = 0;
                    actor.animation.selectAnimation(0);
                    break;

                case 3:
                    actor.animation.selectAnimation(1);
                    // Releases the projectile: the camera follows it, it takes this thrower's
                    // speed and angle, it records where the throw started, and the child link is
                    // cleared so syncChild stops moving it.
                    GameScene.followTarget(actor.child, false);
                    GameCanvas2 other = GameScene.findActorByType(42);
                    GameScene.mainActor.startX = other.posX;
                    actor.child.speed = actor.speed;
                    actor.child.launchAngle = actor.launchAngle;
                    actor.child.startX = actor.child.posX;
                    actor.child.startY = actor.child.posY;
                    actor.child.setPhase(1);
                    actor.child = null;
                    return;

                case 5:
                    break;

                case 9:
                    // Doubling velX is followed by the shared frameCounter reset below, as for
                    // phases 1 and 5.
                    actor.velX <<= 1;
                    break;

                default:
                    return;
                }
                GameScene.frameCounter = 0;
            }
            return;
        }

        // Thrown projectile; setup takes the type-42 actor as parent, which the projectile's later
        // phases and the line-drawing marker use.
        case 41:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.parent = GameScene.findActorByType(42);
                actor.animation.selectAnimation(0);
                break;

            case 1:
                // Clearing bit 8 makes the projectile visible, because the thrower hid it while it
                // was held.
                actor.flags &= -9;
                actor.animation.selectAnimation(1);
                actor.timer = 0;
                GameCanvas2 newActor = new GameCanvas2(26);
                actor.insertBefore(newActor);
                newActor.parent = actor;
                // The trail must get its parent before createSegments, because segments are
                // inserted only when the trail has a parent.
                newActor.createSegments(4, 2);
                actor.posX = actor.startX;
                actor.posY = actor.startY;
                // Maps the 0..90 aim value to 23..68: 0 gives 23, 40 gives 43 and 90 gives 68.
                actor.launchAngle = clamp((actor.launchAngle >> 1) + 23, 23, 68);
                // sway peaks at 45 for an angle of 45 and falls off linearly on both sides, so
                // extreme angles launch more weakly.
                int sway = 45 - Math.abs(actor.launchAngle - 45);
                // The launch velocity is split linearly instead of with trigonometry. With speed
                // 1080 and angle 43 (sway 43), velX = 1080·47·43 >> 8 = 8526 and velY =
                // -(1080·43·43 >> 8) = -7800.
                actor.velX = (actor.speed * (90 - actor.launchAngle) * sway) >> 8;
                actor.velY = -((actor.speed * actor.launchAngle * sway) >> 8);
                break;

            case 5:
                GameScene.frameCounter = 0;
                break;
            }
            return;
        }

        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
            return;

        // Launch line: setup spawns the type-33 marker as a synced child and records that spot as
        // the marker's start, which draw later joins to the marker with a line.
        case 42:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.child = new GameCanvas2(33);
                actor.insertAfter(actor.child);
                actor.syncChild();
                actor.child.startX = actor.child.posX;
                actor.child.startY = actor.child.posY;
                actor.child.setPhase(-1);
                actor.setPhase(1);
                return;

            default:
                return;
            }
        }

        // Long jumper, gated by hashCheckC; when the value matches, every phase entry also clears
        // timer.
        case 32:
        {
            GameCanvas2 actor = this;
            if(hashCheckC == hashString(stringTable[10]) - elapsed)
            {
                actor.timer = 0;
                switch(actor.phase)
                {
                case -1: 
                    // Enters at the right edge of the screen (screen width in fixed point) and
                    // runs at 1152 units, or 4.5 px, per tick.
                    actor.posX = GameScreen.screenWidth << 8;
                    actor.velX = 1152;
                    actor.setPhase(1);
                    break;

                case 0:
                    // Keeps the run-up speed before stopping, because phase 4 derives the jump
                    // speed from it.
                    actor.speed = actor.velX;
                    actor.velX = 0;
                    actor.timer = 0;
                    GameScene.frameCounter = 0;
                    actor.animation.selectAnimation(1);
                    if(GameScene.hudValues[0] == 3)
                    {
                        GameScreen.showDialog(GameScreen.loadString(68), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                    break;

                case 1:
                    actor.animation.selectAnimation(0);
                    break;

                case 4:
                    actor.animation.selectAnimation(2);
                    GameCanvas2 newActor = new GameCanvas2(26);
                    actor.insertAfter(newActor);
                    newActor.parent = actor;
                    newActor.createSegments(5, 2);
                    actor.timer = 0;
                    actor.startX = actor.posX;
                    actor.startY = actor.posY;
                    // Speed becomes whole pixels per tick times 100, so a run-up velX of 2304 (9
                    // px) gives 900.
                    actor.speed = (actor.speed >> 8) * 100;
                    actor.launchAngle = clamp((actor.launchAngle >> 1) + 23, 23, 68);
                    int sway = 45 - Math.abs(actor.launchAngle - 45);
                    actor.velX = (actor.speed * (90 - actor.launchAngle) * sway) >> 8;
                    // The vertical part is halved against the throwers' formula, which flattens
                    // the jump arc.
                    actor.velY = (-((actor.speed * actor.launchAngle * sway) >> 8)) >> 1;
                    break;

                case 5:
                    actor.animation.selectAnimation(3);
                    // Only a scoring jump sends the marker forward. If the marker is off screen it
                    // is first placed to the jumper's left, the screen width less its anchor
                    // width.
                    if(actor.score > 0)
                    {
                        GameCanvas2 marker = GameScene.findActorByType(33);
                        marker.setPhase(1);
                        if(!marker.isOnScreen())
                        {
                            marker.posX = actor.posX - ((GameScreen.screenWidth - marker.animation.anchorX) << 8);
                        }
                    }
                    break;

                case 6:
                    actor.animation.selectAnimation(3);
                    GameCanvas2 other = GameScene.findActorByType(33);
                    // The camera switches to the marker, and the marker's phase 2 starts the
                    // countdown that returns it to rest.
                    GameScene.camera.follow(other, false);
                    other.setPhase(2);
                    GameScene.frameCounter = 0;
                    break;

                case 9:
                    if(GameScene.hudValues[0] == 3)
                    {
                        GameScreen.showDialog(GameScreen.loadString(67), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                    break;
                }
            }
            return;
        }

        // Hammer-style thrower: setup spawns a hidden, synced type-23 child that it will release
        // later.
        case 22:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.posX = GameScreen.screenWidth << 8;
                actor.score = 0;
                actor.velX = 1152;
                GameCanvas2 newActor = new GameCanvas2(23);
                actor.insertAfter(newActor);
                actor.child = newActor;
                actor.child.parent = actor;
                actor.syncChild();
                actor.child.flags |= 0xa;
                actor.child.setPhase(-1);
                actor.setPhase(1);
                return;

            case 0:
                // Aiming phase: the camera follows the held child and the child starts its angle
                // swing.
                GameScene.followTarget(actor.child, false);
                actor.child.setPhase(0);
                if(GameScene.hudValues[0] == 3)
                {
                    GameScreen.showDialog(GameScreen.loadString(68), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                }
                return;

            case 1:
                GameScene.frameCounter = 0;
                return;

            case 3:
                actor.animation.selectAnimation(2);
                // Releasing means starting the child's flight phase and clearing the child link so
                // syncChild no longer drags it along.
                actor.child.setPhase(1);
                actor.child = null;
                return;

            case 6:
                GameCanvas2 other = GameScene.findActorByType(33);
                GameScene.camera.follow(other, false);
                other.setPhase(2);
                GameScene.frameCounter = 0;
                break;

            case 9:
                if(GameScene.hudValues[0] == 3)
                {
                    GameScreen.showDialog(GameScreen.loadString(67), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                }
                return;
            }
            return;
        }

        // Held projectile for type 22; phase 1 is its flight.
        case 23:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.animation.selectFrame(4);
                GameCanvas2 newActor = new GameCanvas2(24);
                // Links the new type-24 follower after the first type-31 node in the list. With no
                // such node the follower is set up but never linked.
                for(GameCanvas2 node = GameScene.actorHead.next; node != GameScene.actorHead; node = node.next)
                {
                    if(node.type == 31)
                    {
                        node.insertAfter(newActor);
                        break;
                    }
                }

                newActor.parent = actor;
                newActor.setPhase(-1);
                return;

            case 0:
                GameScene.frameCounter = 0;
                return;

            case 1:
                actor.timer = 0;
                GameCanvas2 trail = new GameCanvas2(26);
                actor.insertBefore(trail);
                trail.parent = actor;
                trail.createSegments(4, 2);
                actor.startX = actor.posX;
                actor.startY = actor.posY;
                // Uses the speed the parent saved when it started braking; for example, a parent
                // velX of 2304 gives 9 · 100 = 900.
                actor.speed = (actor.parent.speed >> 8) * 100;
                actor.launchAngle = clamp((actor.launchAngle >> 1) + 23, 23, 68);
                int sway = 45 - Math.abs(actor.launchAngle - 45);
                actor.velX = (actor.speed * (90 - actor.launchAngle) * sway) >> 8;
                actor.velY = -((actor.speed * actor.launchAngle * sway) >> 8);
                return;

            case 5:
                GameScene.frameCounter = 0;
                break;
            }
            return;
        }

        // Distance marker: phase 0 stops it, phase 1 runs it forward at 3 px per tick, and phases
        // 2 and 6 set the tick counts that update counts down.
        case 33:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.setPhase(0);
                return;

            case 0:
                actor.velY = 0;
                actor.velX = 0;
                actor.animation.selectAnimation(0);
                return;

            case 1:
                actor.velX = 768;
                actor.animation.selectAnimation(6);
                return;

            case 2:
                actor.timer = 30;
                actor.animation.selectAnimation(3);
                return;

            case 6:
                actor.timer = 20;
                actor.animation.selectAnimation(0);
                break;
            }
            return;
        }

        // Racer: phase -1 sets the cruising speed for rivals and the player alike; the key
        // handling in update applies only to an actor carrying flag 0x80.
        case 45:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case -1: 
                actor.velX = 1536;
                actor.flags |= 2;
                actor.sortedByY = 1;
                return;

            case 0:
                // Freezes and hides (bits 4 and 8) every ancestor from the grandparent upward; the
                // direct parent is skipped because the loop steps before it tests, and parent must
                // be non-null.
                if((actor.flags & 0x80) != 0)
                {
                    GameCanvas2 ancestor = actor.parent;
                    while((ancestor = ancestor.parent) != null)
                    {
                        ancestor.flags |= 0xc;
                    }
                }
                break;

            case 1:
                actor.velY = 0;
                GameScene.camera.follow(null, true);
                // Marks a win (progress 1) when the parent has no parent of its own and has fallen
                // behind this actor.
                if(actor.parent.parent == null && actor.parent.posX < actor.posX)
                {
                    actor.progress = 1;
                    return;
                }
                actor.progress = 0;
                return;

            case 2:
                actor.velX = 0;
                actor.timer = 30;
                return;

            case 5:
                if(actor.progress == 1)
                {
                    // Win and loss show different texts; update's phase 5 then waits for the
                    // dialog to close before acting on progress.
                    GameScreen.showDialog(GameScreen.loadString(76), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    return;
                }
                GameScreen.showDialog(GameScreen.loadString(77), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                break;
            }
            return;
        }
        }
    }

    /**
     * Per-tick step: the cooldown counts down first, then type logic runs unless bit 4 freezes the
     * actor, then velocity is added to position and the child is re-synced.
     */
    public final void update()
    {
        if(cooldown > 0)
        {
            cooldown--;
        }
        // A frozen actor returns before motion is applied, so its velocity is kept but has no
        // effect until bit 4 is cleared.
        if((flags & 4) != 0)
        {
            return;
        }
        switch(type)
        {
        case 33:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case 1:
                // The marker stops once it passes its parent plus the right edge of the type-28
                // actor's box, and setPhase(0) zeroes its velocity.
                if(actor.posX >= actor.parent.posX + (GameScene.findActorByType(28).animation.getRight() << 8))
                {
                    actor.setPhase(0);
                }
                break;

            case 2:
                // The countdowns chain: phase 2 lasts 30 ticks, then phase 6 lasts 20 ticks, then
                // the marker is back at rest in phase 0.
                if(--actor.timer <= 0)
                {
                    actor.setPhase(6);
                }
                break;

            case 6:
                if(--actor.timer <= 0)
                {
                    actor.setPhase(0);
                }
                break;
            }
            actor.animation.advance();
            break;
        }

        case 32:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            // Aiming swing: timer cycles 1..18, and the triangle fold gives 1,2,…,9,8,…,0, shown
            // in HUD slot 1 and scaled to 0..90.
            case 0:
                if(GameScene.frameCounter < 54)
                {
                    if(++actor.timer > 18)
                    {
                        actor.timer = 1;
                    }
                    actor.launchAngle = actor.timer > 9 ? 9 - (actor.timer - 9) : actor.timer;
                    GameScene.hudValues[1] = actor.launchAngle;
                    actor.launchAngle *= 10;
                } else
                {
                    // After 54 ticks without a press, the aim is forced to randomRange(0, 1) · 10
                    // and the jump starts.
                    actor.launchAngle = GameScreen.randomRange(0, 1);
                    GameScene.hudValues[1] = actor.launchAngle;
                    actor.launchAngle *= 10;
                    actor.setPhase(4);
                    break;
                }
                // The equality test means the jump starts only when keysPressed is exactly 16, not
                // when 16 arrives together with other key bits.
                if(GameScreen.keysPressed == 16)
                {
                    actor.setPhase(4);
                }
                break;

            case 1:
                if(GameScene.hudValues[0] == 3)
                {
                    switch(GameScene.frameCounter)
                    {
                    case 1:
                        // On the first attempt, these hints quote 1200 and 1600, the thresholds
                        // phase 5 uses for passing and for the extra life.
                        GameScreen.showDialog(GameScreen.loadString(63) + GameScreen.formatDecimal(1200) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;

                    case 2:
                        GameScreen.showDialog(GameScreen.loadString(64) + GameScreen.formatDecimal(1600) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;

                    case 10:
                        GameScreen.showDialog(GameScreen.loadString(66), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;
                    }
                }
                if(GameScene.frameCounter == 11)
                {
                    // At tick 11 it creates the timing bar, makes itself the bar's parent and
                    // links the bar after itself. The bar's setup then spawns the cursor and
                    // starts in phase 1.
                    actor.parent = new GameCanvas2(29);
                    actor.parent.parent = actor;
                    actor.insertAfter(actor.parent);
                    actor.parent.setPhase(-1);
                    actor.parent.setPhase(1);
                }
                // 364800 is 1425 px; past it the runner stops taking bar input and enters phase 9.
                if(actor.posX > 364800)
                {
                    actor.setPhase(9);
                    break;
                }
                // HUD slot 2 shows speed as a percentage of the 2304 cap, so 1152 shows 50.
                GameScene.hudValues[2] = (100 * actor.velX) / 2304;
                GameCanvas2 marker = GameScene.findActorByType(27);
                if(actor.parent != null)
                {
                    // A bar in phase 7 means a hit that adds 96 to the run-up speed; a bar in
                    // phase 6 means a miss that gains nothing. Either way the bar is rearmed.
                    if(actor.parent.phase == 7)
                    {
                        actor.velX += 96;
                        actor.parent.setPhase(1);
                    } else
                    if(actor.parent.phase == 6)
                    {
                        actor.parent.setPhase(1);
                    }
                    actor.velX = clamp(actor.velX, 1152, 2304);
                    // Once the type-27 actor appears on screen, the bar is ended and dropped; that
                    // actor must exist whenever the bar does.
                    if(marker.isOnScreen())
                    {
                        actor.parent.setPhase(5);
                        actor.parent = null;
                    }
                }
                actor.animation.advance();
                break;

            case 4:
                // Gravity adds 127 per tick. While rising, the animation stops three frames short
                // of the end, and on the way down it may run to the last frame.
                actor.velY += 127;
                if(actor.velY < 0)
                {
                    if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 3)
                    {
                        actor.animation.advance();
                    }
                } else
                if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 1)
                {
                    actor.animation.advance();
                }
                // Landing is reaching the take-off height again; snapping back to startY avoids
                // sinking below it.
                if(actor.posY > actor.startY)
                {
                    actor.posY = actor.startY;
                    actor.velY = 0;
                    actor.velX = 0;
                    actor.setPhase(5);
                }
                // Score counts from 384000 (1500 px) in units of 19200 (75 px) worth 100 points,
                // so landing at 403200 scores 100; anything short of the line scores 0.
                actor.score = actor.posX - 384000;
                actor.score = (actor.score * 100) / 19200;
                if(actor.score < 0)
                {
                    actor.score = 0;
                }
                if(actor.score > GameScene.hudValues[5])
                {
                    GameScene.hudValues[5] = actor.score;
                }
                break;

            case 5:
                // The result sequence waits for the marker to come to rest, holding frameCounter
                // at 0 until then; each case below fires on the tick frameCounter has that value.
                if(GameScene.findActorByType(33).phase == 0)
                {
                    switch(GameScene.frameCounter)
                    {
                    case 1:
                        GameScreen.showDialog(GameScreen.loadString(69) + GameScreen.formatDecimal(actor.score) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;

                    case 2:
                        // Uses up one attempt and requests a reload only while attempts remain.
                        GameScene.hudValues[0]--;
                        if(GameScene.hudValues[0] > 0)
                        {
                            GameScene.reloadPending = true;
                        }
                        break;

                    case 3:
                        if(GameScene.hudValues[5] >= 1200)
                        {
                            GameScreen.showDialog(GameScreen.loadString(70) + GameScreen.formatDecimal(GameScene.hudValues[5]) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        } else
                        {
                            GameScreen.loseLife();
                            GameScreen.showDialog(GameScreen.loadString(72), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        }
                        break;

                    case 4:
                        if(GameScene.hudValues[5] >= 1600)
                        {
                            GameScreen.addLife();
                            GameScreen.showDialog(GameScreen.loadString(71), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        }
                        break;

                    case 5:
                        if(GameScene.hudValues[5] >= 1200)
                        {
                            // A pass sets state 5 with level index 5; a fail restores three
                            // attempts, clears the best score and reloads.
                            GameScreen.state = 5;
                            GameScreen.levelIndex = 5;
                            GameScreen.blackBarSize = 0;
                        } else
                        {
                            GameScene.hudValues[0] = 3;
                            GameScene.hudValues[5] = 0;
                            GameScene.reloadPending = true;
                        }
                        break;
                    }
                } else
                {
                    GameScene.frameCounter = 0;
                }
                if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 1)
                {
                    actor.animation.advance();
                }
                break;

            case 6:
                // Overstepped without jumping: the runner brakes by 1 px per tick, shows a text at
                // tick 20 and then moves to the result phase.
                actor.velX = approach(actor.velX, 0, 256);
                if(GameScene.frameCounter == 20)
                {
                    GameScreen.showDialog(GameScreen.loadString(73), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                } else
                if(GameScene.frameCounter > 20)
                {
                    actor.setPhase(5);
                }
                if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 1)
                {
                    actor.animation.advance();
                }
                break;

            case 9:
                // The window between 1425 px and 1500 px: a press here starts aiming, and reaching
                // 1500 px without one counts as phase 6.
                if(actor.posX < 384000)
                {
                    actor.animation.advance();
                    if(GameScreen.keysPressed == 16)
                    {
                        actor.setPhase(0);
                    }
                } else
                {
                    actor.setPhase(6);
                }
                break;
            }
            break;
        }

        case 31:
        {
            GameCanvas2 actor = this;
            // Once the node scrolls off the camera's left edge, it jumps ahead by startX and its
            // shown number grows by startY, so one node keeps drawing the next distance label.
            if(posX <= GameScene.cameraX << 8)
            {
                actor.posX += actor.startX;
                actor.score += actor.startY;
            }
            break;
        }

        case 30:
            break;

        case 28:
            // Race finish: only when the main actor is the type-52 runner, has passed this x and
            // is not yet finished.
            if(GameScene.mainActor.type == 52 && GameScene.mainActor.posX > posX && GameScene.mainActor.phase != 5)
            {
                GameScene.mainActor.setPhase(5);
            }
            break;

        case 29:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case 1:
                actor.animation.selectAnimation(0);
                // The cursor is inside the hit window when the ranges of half the cursor's width
                // and half the bar's width overlap around centre; with both anchorX 20 this means
                // -5120 < score < 5120.
                if(actor.parent.score + ((actor.parent.animation.anchorX >> 1) << 8) > -((actor.animation.anchorX >> 1) << 8) && actor.parent.score - ((actor.parent.animation.anchorX >> 1) << 8) < (actor.animation.anchorX >> 1) << 8)
                {
                    actor.animation.selectAnimation(1);
                    // A press inside the window while the cursor is still running marks a hit
                    // (phase 7) on both cursor and bar.
                    if(GameScreen.keysPressed == 16 && actor.parent.phase == 1)
                    {
                        actor.parent.setPhase(7);
                        actor.setPhase(7);
                    }
                } else
                if(actor.parent.score > 7680)
                {
                    // A cursor past +30 px restarts from the left, and the bar reports phase 6 so
                    // the runner treats it as a miss.
                    actor.parent.setPhase(-1);
                    actor.setPhase(6);
                } else
                if(GameScreen.keysPressed == 16 && actor.parent.phase == 1)
                {
                    actor.parent.setPhase(6);
                    actor.setPhase(6);
                }
                break;
            }
            // The cursor moves every tick whatever the bar's phase, and the bar is pinned to the
            // centre of the screen in world coordinates, so it appears fixed while the camera
            // scrolls.
            actor.parent.score += actor.parent.speed;
            actor.posX = (GameScene.cameraX - GameScene.marginX + (GameScreen.screenWidth >> 1)) << 8;
            actor.parent.posX = actor.posX + actor.parent.score;
            break;
        }

        case 26:
        case 27:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 43:
        case 44:
        default:
            // Types with no behaviour of their own only advance their animation, if they have one.
            if(animation != null)
            {
                animation.advance();
            }
            break;

        case 25:
        {
            GameCanvas2 actor = this;
            if(parent != null && actor.parent.parent != null)
            {
                // When the lifetime runs out the segment reseeds at a new random spot; otherwise
                // its moving end follows the flying actor's velocity, so the line grows from its
                // fixed start.
                if(--actor.timer <= 0)
                {
                    actor.setPhase(-1);
                } else
                {
                    actor.lineCoords[0] += actor.parent.parent.velX;
                    actor.lineCoords[2] += actor.parent.parent.velY;
                }
            } else
            {
                // A segment whose trail or flying actor is gone removes itself.
                actor.unlink();
            }
            break;
        }

        case 24:
        {
            GameCanvas2 actor = this;
            if(animation != null && actor.parent != null && actor.parent.animation != null)
            {
                actor.animation.selectAnimation(0);
                // Shows the same frame index as the parent's current frame whenever that index
                // exists in its own sequence, and tracks the parent's x.
                if(actor.parent.animation.boxIndex >= 0 && actor.parent.animation.boxIndex < actor.animation.sequenceLength)
                {
                    actor.animation.selectFrame(actor.parent.animation.boxIndex);
                }
                actor.posX = actor.parent.posX;
            }
            break;
        }

        case 22:
        {
            GameCanvas2 actor = this;
            switch(phase)
            {
            case 0:
                if(GameScreen.keysPressed == 16)
                {
                    actor.setPhase(3);
                }
                break;

            case 1:
                if(GameScene.hudValues[0] == 3)
                {
                    switch(GameScene.frameCounter)
                    {
                    case 1:
                        GameScreen.showDialog(GameScreen.loadString(63) + GameScreen.formatDecimal(12000) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;

                    case 2:
                        GameScreen.showDialog(GameScreen.loadString(64) + GameScreen.formatDecimal(16000) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;

                    case 10:
                        GameScreen.showDialog(GameScreen.loadString(66), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;
                    }
                }
                if(GameScene.frameCounter == 11)
                {
                    actor.parent = new GameCanvas2(29);
                    actor.parent.parent = actor;
                    actor.insertAfter(actor.parent);
                    actor.parent.setPhase(-1);
                    actor.parent.setPhase(1);
                }
                // Same run-up as the long jumper with the same 1425 px limit, but this type's
                // later phases use 441600 (1725 px) as their line.
                if(actor.posX >= 364800)
                {
                    actor.setPhase(9);
                } else
                {
                    GameScene.hudValues[2] = (100 * actor.velX) / 2304;
                    GameCanvas2 marker = GameScene.findActorByType(27);
                    if(actor.parent != null)
                    {
                        if(actor.parent.phase == 7)
                        {
                            actor.velX += 96;
                            actor.parent.setPhase(1);
                        } else
                        if(actor.parent.phase == 6)
                        {
                            actor.parent.setPhase(1);
                        }
                        actor.velX = clamp(actor.velX, 1152, 2304);
                        if(marker.isOnScreen())
                        {
                            actor.parent.setPhase(5);
                            actor.parent = null;
                        }
                    }
                }
                actor.animation.advance();
                break;

            case 2:
                // Braking by 150 per tick. Below 1 px per tick it stops, and stopping beyond 1725
                // px is an overstep (phase 6); otherwise it starts aiming (phase 0).
                actor.velX -= 150;
                if(actor.velX < 256)
                {
                    actor.velX = 0;
                    if(actor.posX > 441600)
                    {
                        actor.setPhase(6);
                    } else
                    {
                        actor.setPhase(0);
                    }
                }
                break;

            case 3:
                if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 1)
                {
                    actor.animation.advance();
                }
                break;

            case 6:
                actor.animation.advance();
                if(GameScene.frameCounter == 20)
                {
                    GameScreen.showDialog(GameScreen.loadString(73), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                } else
                if(GameScene.frameCounter > 20)
                {
                    // From tick 21 on, every tick ends the child's phase 5 again; this needs the
                    // child link to still be set.
                    actor.child.setPhase(5);
                }
                break;

            case 9:
                if(actor.posX < 441600)
                {
                    actor.animation.advance();
                    if(GameScreen.keysPressed == 16)
                    {
                        // A press before the line starts braking: the held child shows frame 2, is
                        // snapped to the hand and made visible, and the run-up speed is saved for
                        // the throw.
                        actor.animation.selectAnimation(1);
                        actor.child.animation.selectFrame(2);
                        actor.syncChild();
                        actor.child.flags &= -9;
                        // Assigning phase directly runs no entry action, and type 22 has none for
                        // phase 2 anyway.
                        actor.phase = 2;
                        actor.speed = actor.velX;
                    }
                } else
                {
                    actor.setPhase(6);
                }
                break;
            }
            break;
        }

        case 23:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case 0:
                if(GameScene.frameCounter < 54)
                {
                    if(++actor.timer > 18)
                    {
                        actor.timer = 1;
                    }
                    actor.launchAngle = actor.timer > 9 ? 9 - (actor.timer - 9) : actor.timer;
                    GameScene.hudValues[1] = actor.launchAngle;
                    actor.launchAngle *= 10;
                } else
                {
                    actor.launchAngle = GameScreen.randomRange(0, 1);
                    GameScene.hudValues[1] = actor.launchAngle;
                    actor.launchAngle *= 10;
                    // On timeout the aim is forced and the parent is asked to release; type 23
                    // itself reads no key, because the parent's phase 0 handles the press.
                    actor.parent.setPhase(3);
                }
                break;

            case 1:
                // Gravity is 127 per tick as for the jumper; timer is only advanced here.
                actor.velY += 127;
                actor.timer += 2;
                int index;
                // Picks a frame from the flight angle: (180 - (tilt + 90)) / 20 = (90 - tilt) /
                // 20, so a tilt of 90 gives frame 0, 30 gives 3 and -10 gives 5. Out-of-range
                // indices leave the frame unchanged.
                if((index = (180 - (actor.computeTilt() + 90)) / 20) >= 0 && index < actor.animation.sequenceLength)
                {
                    actor.animation.selectFrame(index);
                }
                // Score counts from the sprite's right edge past 1725 px at 500 points per 75 px.
                actor.score = actor.posX + (actor.animation.getRight() << 8) - 441600;
                actor.score = (actor.score * 100 * 5) / 19200;
                if(actor.score < 0)
                {
                    actor.score = 0;
                }
                if(actor.score > GameScene.hudValues[5])
                {
                    GameScene.hudValues[5] = actor.score;
                }
                // Ground is 18 px above the screen bottom, less the sprite's lower bound; with <<
                // binding more loosely than -, the whole pixel sum is shifted.
                if(actor.posY + actor.velY > (GameScene.getScreenHeight() - 18) - actor.animation.getBottom() << 8)
                {
                    actor.velY = 0;
                    actor.setPhase(2);
                    // Landing on a late enough frame (sequence index at least 2 and box index at
                    // most 5) slides with frame 4; otherwise horizontal motion stops at once.
                    if(actor.animation.sequenceIndex >= 2 && actor.animation.boxIndex <= 5)
                    {
                        actor.animation.selectFrame(4);
                    } else
                    {
                        actor.velX = 0;
                    }
                    actor.posY = (GameScene.getScreenHeight() - 18) - actor.animation.getBottom() << 8;
                    // Clearing parent detaches it from the thrower; the trail still refers to it.
                    actor.parent = null;
                }
                break;

            case 2:
                // Slide friction removes 960 per tick, and the vertical velocity alternates
                // between +700 and -700, so the sprite jitters between two heights until it stops.
                actor.velX -= 960;
                if(actor.velX <= 0)
                {
                    actor.velX = 0;
                    actor.velY = 0;
                    actor.setPhase(5);
                } else
                {
                    if(actor.velY > 0)
                    {
                        actor.velY = -700;
                    } else
                    {
                        actor.velY = 700;
                    }
                }
                break;

            case 5:
                switch(GameScene.frameCounter)
                {
                case 1:
                    GameScreen.showDialog(GameScreen.loadString(69) + GameScreen.formatDecimal(actor.score) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    break;

                case 2:
                    GameScene.hudValues[0]--;
                    if(GameScene.hudValues[0] > 0)
                    {
                        GameScene.reloadPending = true;
                    }
                    break;

                case 3:
                    // The thresholds here are 12000 to pass and 16000 for an extra life; a pass
                    // sets level index 2.
                    if(GameScene.hudValues[5] >= 12000)
                    {
                        GameScreen.showDialog(GameScreen.loadString(70) + GameScreen.formatDecimal(GameScene.hudValues[5]) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    } else
                    {
                        GameScreen.loseLife();
                        GameScreen.showDialog(GameScreen.loadString(72), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                    break;

                case 4:
                    if(GameScene.hudValues[5] >= 16000)
                    {
                        GameScreen.addLife();
                        GameScreen.showDialog(GameScreen.loadString(71), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                    break;

                case 5:
                    if(GameScene.hudValues[5] >= 12000)
                    {
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 2;
                        GameScreen.blackBarSize = 0;
                    } else
                    {
                        GameScene.hudValues[0] = 3;
                        GameScene.hudValues[5] = 0;
                        GameScene.reloadPending = true;
                    }
                    break;
                }
                break;
            }
            break;
        }

        case 52:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case 1:
                if(GameScene.frameCounter == 10)
                {
                    GameScreen.showDialog(GameScreen.loadString(62), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                }
                actor.animation.advance();
                // Key bit 4 is the sprint: it drains HUD slot 4 by 3 per tick and gives 9 px per
                // tick while any is left. Releasing it refills the slot by 1 per tick and runs at
                // 6 px.
                if((GameScreen.keyState & 4) != 0)
                {
                    GameScene.hudValues[4] = approach(GameScene.hudValues[4], 0, 3);
                    if(GameScene.hudValues[4] > 0)
                    {
                        actor.velX = 2304;
                    } else
                    {
                        actor.velX = 1536;
                    }
                } else
                {
                    GameScene.hudValues[4] = approach(GameScene.hudValues[4], 100, 1);
                    actor.velX = 1536;
                }
                // The speed gauge eases toward the real speed percentage by 4 points per tick
                // instead of jumping.
                GameScene.hudValues[2] = approach(GameScene.hudValues[2], (actor.velX * 100) / 2304, 4);
                if((GameScreen.keyState & 1) != 0)
                {
                    actor.velY = -1536;
                } else
                if((GameScreen.keyState & 8) != 0)
                {
                    actor.velY = 1536;
                } else
                {
                    actor.velY = 0;
                }
                int nextY;
                // Vertical steering is limited to a band from 40 px to 5 px above the screen
                // bottom; a step that would leave it is cancelled.
                if((nextY = actor.posY + actor.velY) < GameScreen.screenHeight - 40 << 8 || nextY > GameScreen.screenHeight - 5 << 8)
                {
                    actor.velY = 0;
                }
                break;

            case 5:
                actor.animation.advance();
                // At tick 10 the win or loss text is shown, and a loss costs a life; afterwards
                // the level change or reload request is repeated every tick.
                if(GameScene.frameCounter == 10)
                {
                    if(GameScene.hudValues[5] == 1)
                    {
                        GameScreen.showDialog(GameScreen.loadString(23), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    } else
                    {
                        GameScreen.loseLife();
                        GameScreen.showDialog(GameScreen.loadString(24), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                } else
                if(GameScene.frameCounter > 10)
                {
                    if(GameScene.hudValues[5] == 1)
                    {
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 3;
                        GameScreen.blackBarSize = 0;
                    } else
                    {
                        GameScene.hudValues[5] = 0;
                        GameScene.reloadPending = true;
                    }
                }
                break;
            }
            break;
        }

        case 53:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case 1:
                actor.animation.advance();
                // Once the speed reaches the target, it waits timer ticks, then picks a new target
                // between 1344 and 2112 and a new wait of 10 to 30 ticks.
                if(actor.velX == actor.startX)
                {
                    if(actor.timer <= 0)
                    {
                        actor.startX = GameScreen.randomRange(1344, 2112);
                        actor.timer = GameScreen.randomRange(10, 30);
                    } else
                    {
                        actor.timer--;
                    }
                } else
                {
                    actor.velX = approach(actor.velX, actor.startX, 192);
                }
                // Rivals are kept between 75 px behind and 37.5 px ahead of the main actor.
                actor.posX = clamp(actor.posX, GameScene.mainActor.posX - 19200, GameScene.mainActor.posX + 9600);
                break;
            }
            break;
        }

        case 54:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case -1: 
                // Arms once the main actor passes it; phase 0 then counts it and, once it is off
                // screen, moves it forward by score and re-arms.
                if(GameScene.mainActor.posX > actor.posX)
                {
                    actor.setPhase(0);
                }
                break;

            case 0:
                if(!actor.isOnScreen())
                {
                    actor.posX += actor.score;
                    actor.setPhase(-1);
                }
                break;
            }
            break;
        }

        case 51:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case -1: 
                // Needs a parent; the hit animation plays to its last frame and then phase 5 is
                // entered.
                if(actor.collidesWith(actor.parent))
                {
                    actor.setPhase(8);
                }
                break;

            case 8:
                if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 1)
                {
                    actor.animation.advance();
                } else
                {
                    actor.setPhase(5);
                }
                break;
            }
            break;
        }

        case 48:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case -1: 
                // Key bits 2 and 4 steer left and right, 1 and 8 up and down; each axis approaches
                // 3 px per tick by 1 px per tick and returns toward 0 when released.
                if((GameScreen.keyState & 2) != 0)
                {
                    actor.velX = approach(actor.velX, -768, 256);
                } else
                if((GameScreen.keyState & 4) != 0)
                {
                    actor.velX = approach(actor.velX, 768, 256);
                } else
                {
                    actor.velX = approach(actor.velX, 0, 256);
                }
                if((GameScreen.keyState & 1) != 0)
                {
                    actor.velY = approach(actor.velY, -768, 256);
                } else
                if((GameScreen.keyState & 8) != 0)
                {
                    actor.velY = approach(actor.velY, 768, 256);
                } else
                {
                    actor.velY = approach(actor.velY, 0, 256);
                }
                actor.posX = clamp(actor.posX, 0, GameScreen.screenWidth << 8);
                // Vertical limits are 27 px (6912) at the top and 129 px above the screen bottom.
                actor.posY = clamp(actor.posY, 6912, (GameScreen.screenHeight - 129) << 8);
                break;
            }
            break;
        }

        case 50:
        {
            GameCanvas2 actor = this;
            actor.animation.advance();
            // On reaching its destination it picks a random new x across the screen and faces it
            // by clearing or setting the mirror bit.
            if(actor.posX == actor.startX)
            {
                actor.startX = GameScreen.randomRange(0, GameScreen.screenWidth << 8);
                if(actor.posX > actor.startX)
                {
                    actor.flags &= -2;
                } else
                {
                    actor.flags |= 1;
                }
            }
            if(actor.posY == actor.startY)
            {
                actor.startY = GameScreen.randomRange(6912, (GameScreen.screenHeight - 129) << 8);
            }
            int step;
            if(actor.phase == 5)
            {
                // Exit speed grows with timer: 576 at 0 and 576 + 5 · 256 = 1856 at 40. After 40
                // ticks the target is two screen widths to the right.
                step = 576 + ((actor.timer >> 3) << 8);
                if(actor.timer < 40)
                {
                    actor.timer++;
                } else
                {
                    actor.startX = (GameScreen.screenWidth << 8) << 1;
                    if(!actor.isOnScreen())
                    {
                        // Leaving the screen during the exit ends the stage with level index 6;
                        // the break skips the approach step for that tick.
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 6;
                        GameScreen.blackBarSize = 0;
                        break;
                    }
                }
            } else
            {
                step = 576;
            }
            actor.posX = approach(actor.posX, actor.startX, step);
            actor.posY = approach(actor.posY, actor.startY, step);
            break;
        }

        case 49:
        {
            GameCanvas2 actor = this;
            // Fires when the main actor enters phase 1. The projectile detaches, aims at its new
            // parent's position, and leaves its own position in the parent's start fields.
            if(actor.phase == -1 && GameScene.mainActor.phase == 1)
            {
                actor.setPhase(1);
                actor.startX = actor.parent.posX;
                actor.startY = actor.parent.posY;
                actor.parent.startX = actor.posX;
                actor.parent.startY = actor.posY;
            }
            switch(actor.phase)
            {
            case 1:
                if(actor.collidesWith(GameScene.mainActor.parent.parent))
                {
                    actor.setPhase(8);
                } else
                {
                    int index;
                    // Frame 4 near the start down to 0 near the target: 4 - (1280·|dy| / |total
                    // dy| >> 8), so halfway gives 4 - 2 = 2.
                    if((index = 4 - ((1280 * Math.abs(actor.posY - actor.startY)) / Math.abs(actor.parent.startY - actor.startY) >> 8)) < 0)
                    {
                        index = 0;
                    }
                    if(index > 4)
                    {
                        index = 4;
                    }
                    actor.animation.selectFrame(index);
                }
                // Each tick covers one eighth of the remaining distance, and it disappears within
                // one pixel of the target on both axes, which the shrinking step would otherwise
                // reach only slowly.
                actor.posX = approach(actor.posX, actor.startX, Math.abs(actor.startX - actor.posX) >> 3);
                actor.posY = approach(actor.posY, actor.startY, Math.abs(actor.startY - actor.posY) >> 3);
                if(Math.abs(actor.startX - actor.posX) >> 8 <= 1 && Math.abs(actor.startY - actor.posY) >> 8 <= 1)
                {
                    actor.unlink();
                }
                break;

            case 8:
                actor.unlink();
                GameCanvas2 other = GameScene.mainActor.parent.parent;
                // A hit counts only outside the target's cooldown, which then lasts 20 ticks. For
                // a key-steered target, reaching 0 costs a life and restarts the counter at 4, and
                // HUD slot 3 shows progress · 25 percent.
                if(other.cooldown == 0)
                {
                    other.cooldown = 20;
                    other.progress--;
                    if(other.progress < 0)
                    {
                        other.progress = 0;
                    }
                    if((other.flags & 0x80) != 0)
                    {
                        if(other.progress == 0)
                        {
                            GameScreen.loseLife();
                            other.progress = 4;
                        }
                        GameScene.hudValues[3] = (other.progress * 100) / 4;
                    }
                }
                GameScene.mainActor.parent.parent.setPhase(8);
                break;
            }
            break;
        }

        case 47:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case -1: 
                // Fires while key bit 0x10 is held. The idle frame shows which third of the screen
                // width the parent is in.
                if((GameScreen.keyState & 0x10) != 0)
                {
                    actor.setPhase(1);
                }
                int third = (GameScreen.screenWidth << 8) / 3;
                if(actor.parent.posX < third)
                {
                    actor.animation.selectFrame(0);
                } else
                if(actor.parent.posX > third << 1)
                {
                    actor.animation.selectFrame(2);
                } else
                {
                    actor.animation.selectFrame(1);
                }
                break;

            case 1:
                if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 1)
                {
                    actor.animation.advance();
                } else
                {
                    actor.setPhase(-1);
                }
                break;
            }
            break;
        }

        case 40:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case 0:
                if(actor.animation.sequenceIndex < actor.animation.sequenceLength - 1)
                {
                    actor.animation.advance();
                }
                // Same aiming swing as the jumper, but the animation first plays once to its last
                // frame.
                if(GameScene.frameCounter < 54)
                {
                    if(++actor.timer > 18)
                    {
                        actor.timer = 1;
                    }
                    actor.launchAngle = actor.timer > 9 ? 9 - (actor.timer - 9) : actor.timer;
                    GameScene.hudValues[1] = actor.launchAngle;
                    actor.launchAngle *= 10;
                } else
                {
                    actor.launchAngle = GameScreen.randomRange(0, 1);
                    GameScene.hudValues[1] = actor.launchAngle;
                    actor.launchAngle *= 10;
                    actor.setPhase(3);
                    break;
                }
                if(GameScreen.keysPressed == 16)
                {
                    actor.setPhase(3);
                }
                break;

            case 1:
                if(GameScene.hudValues[0] == 3)
                {
                    switch(GameScene.frameCounter)
                    {
                    case 1:
                        GameScreen.showDialog(GameScreen.loadString(63) + GameScreen.formatDecimal(21000) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;

                    case 2:
                        GameScreen.showDialog(GameScreen.loadString(64) + GameScreen.formatDecimal(25500) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;

                    case 10:
                        GameScreen.showDialog(GameScreen.loadString(66), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                        break;
                    }
                }
                if(GameScene.frameCounter == 11)
                {
                    actor.parent = new GameCanvas2(29);
                    actor.parent.parent = actor;
                    actor.insertAfter(actor.parent);
                    actor.parent.setPhase(-1);
                    actor.parent.setPhase(1);
                }
                if(actor.parent != null)
                {
                    if(actor.parent.phase == 7)
                    {
                        // Each bar hit raises the run-up level held in timer, which is clamped to
                        // 0..12 and shown as a percentage in HUD slot 2.
                        actor.timer++;
                        actor.parent.setPhase(1);
                    } else
                    if(actor.parent.phase == 6)
                    {
                        actor.parent.setPhase(1);
                    }
                }
                actor.timer = clamp(actor.timer, 0, 12);
                GameScene.hudValues[2] = (100 * actor.timer) / 12;
                if(actor.animation.sequenceIndex == 0)
                {
                    // On a sequence boundary the run animation is chosen from the level, with
                    // animation.data[4] - 1 as the highest index; with data[4] = 8 and level 6,
                    // index 3 selects animation 5 and sets velX to 33.
                    int index = (actor.animation.data[4] - 2) * actor.timer / 12;
                    actor.animation.selectAnimation(Math.min(index + 2, actor.animation.data[4] - 1));
                    actor.velX = index * 11;
                }
                // Animation 2 is held on its current frame, while the others keep cycling.
                if(actor.animation.animationIndex != 2)
                {
                    actor.animation.advance();
                }
                break;

            case 5:
                if(GameScene.frameCounter == 10)
                {
                    actor.child.setPhase(5);
                }
                actor.animation.advance();
                break;

            case 9:
                if(GameScene.frameCounter == 20)
                {
                    if(GameScene.hudValues[0] == 3)
                    {
                        GameScreen.showDialog(GameScreen.loadString(67), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                } else
                if(GameScene.frameCounter > 20 && GameScreen.keysPressed == 16)
                {
                    actor.setPhase(0);
                }
                actor.animation.advance();
                break;
            }
            break;
        }

        case 41:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case 1:
                actor.velY += 127;
                // Ground is 23 px above the bottom. At the first touch the flight score becomes
                // final and may raise the best score in HUD slot 5.
                if(actor.posY + actor.velY > (GameScene.getScreenHeight() - 23) - actor.animation.getBottom() << 8)
                {
                    if(actor.timer == 0)
                    {
                        actor.timer = 1;
                        if(actor.score > GameScene.hudValues[5])
                        {
                            GameScene.hudValues[5] = actor.score;
                        }
                    }
                    // Unary minus binds before >>, so a bounce keeps a quarter of the speed
                    // upward, while velX keeps half of itself.
                    actor.velY = -actor.velY >> 2;
                    actor.velX -= actor.velX >> 1;
                    // Any bounce ends the first trail found, which removes all streak segments and
                    // the trail.
                    GameCanvas2 trail = GameScene.findActorByType(26);
                    if(trail != null)
                    {
                        trail.setPhase(5);
                    }
                    // Small bounces settle, and the projectile finishes once velX is at most 2.
                    if(Math.abs(actor.velY) <= 127)
                    {
                        actor.velY = 0;
                        actor.animation.selectAnimation(0);
                    }
                    if(actor.velX <= 2)
                    {
                        actor.setPhase(5);
                    }
                    actor.posY = (GameScene.getScreenHeight() - 23) - actor.animation.getBottom() << 8;
                } else
                if(actor.timer == 0)
                {
                    // Before the first touch the score tracks horizontal distance from the throw
                    // point at 500 points per 75 px.
                    actor.score = actor.posX - actor.startX;
                    actor.score = (actor.score * 100 * 5) / 19200;
                    if(actor.score < 0)
                    {
                        actor.score = 0;
                    }
                }
                break;

            case 5:
                switch(GameScene.frameCounter)
                {
                case 1:
                    GameScreen.showDialog(GameScreen.loadString(69) + GameScreen.formatDecimal(actor.score) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    break;

                case 2:
                    GameScene.hudValues[0]--;
                    if(GameScene.hudValues[0] > 0)
                    {
                        GameScene.reloadPending = true;
                    }
                    break;

                case 3:
                    // The thresholds here are 21000 to pass and 25500 for an extra life; a pass
                    // sets level index 4.
                    if(GameScene.hudValues[5] >= 21000)
                    {
                        GameScreen.showDialog(GameScreen.loadString(70) + GameScreen.formatDecimal(GameScene.hudValues[5]) + GameScreen.loadString(74), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    } else
                    {
                        GameScreen.loseLife();
                        GameScreen.showDialog(GameScreen.loadString(72), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                    break;

                case 4:
                    if(GameScene.hudValues[5] >= 25500)
                    {
                        GameScreen.addLife();
                        GameScreen.showDialog(GameScreen.loadString(71), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
                    }
                    break;

                case 5:
                    if(GameScene.hudValues[5] >= 21000)
                    {
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 4;
                        GameScreen.blackBarSize = 0;
                    } else
                    {
                        GameScene.hudValues[0] = 3;
                        GameScene.hudValues[5] = 0;
                        GameScene.reloadPending = true;
                    }
                    break;
                }
                break;
            }
            actor.animation.advance();
            break;
        }

        case 42:
        {
            GameCanvas2 actor = this;
            switch(actor.phase)
            {
            case 1:
                // Acts when the main actor passes its right edge: on frame 0 the run has
                // overstepped, so the bar is ended; on frame 1 the throw counts and the marker
                // countdown starts.
                if(GameScene.mainActor.posX > actor.posX + (actor.animation.getRight() << 8))
                {
                    if(actor.animation.sequenceIndex == 0)
                    {
                        GameScene.mainActor.setPhase(9);
                        GameScene.mainActor.parent.setPhase(5);
                    } else
                    if(actor.animation.sequenceIndex == 1)
                    {
                        GameScene.mainActor.setPhase(5);
                        actor.child.setPhase(2);
                        actor.setPhase(0);
                    }
                    actor.animation.advance();
                }
                break;
            }
            break;
        }

        case 45:
        {
            GameCanvas2 actor = this;
            actor.animation.advance();
            if((actor.flags & 0x80) != 0)
            {
                switch(actor.phase)
                {
                case 0:
                    int targetSpeed;
                    // Base speed is 1536 when the actor is not in cooldown and HUD slot 3 is
                    // nonzero, and 768 otherwise; the held boost drains slot 4 and adds 1536.
                    if(actor.cooldown == 0 && GameScene.hudValues[3] != 0)
                    {
                        targetSpeed = 1536;
                    } else
                    {
                        targetSpeed = 768;
                    }
                    if((GameScreen.keyState & 4) != 0 && GameScene.hudValues[4] > 0)
                    {
                        GameScene.hudValues[4]--;
                        targetSpeed += 1536;
                    } else
                    if(GameScene.hudValues[4] < 100 && (GameScene.tickCounter & 1) == 0)
                    {
                        GameScene.hudValues[4]++;
                    }
                    actor.velX = approach(actor.velX, targetSpeed, 96);
                    if((GameScreen.keyState & 1) != 0)
                    {
                        actor.velY = -384;
                    } else
                    if((GameScreen.keyState & 8) != 0)
                    {
                        actor.velY = 384;
                    } else
                    {
                        actor.velY = 0;
                    }
                    int nextY;
                    // + binds before >>, so the next y is in pixels and must stay within 60 px of
                    // the screen bottom.
                    if((nextY = actor.posY + actor.velY >> 8) < GameScreen.screenHeight - 60 || nextY > GameScreen.screenHeight)
                    {
                        actor.velY = 0;
                    }
                    break;

                case 1:
                    if(!actor.isOnScreen())
                    {
                        actor.setPhase(2);
                    }
                    break;

                case 2:
                    if(--actor.timer == 0)
                    {
                        actor.setPhase(5);
                    }
                    break;

                case 5:
                    // Waits until no dialog is open; a win sets level index 7, a loss costs a life
                    // and reloads.
                    if(!GameScreen.dialogOpen)
                    {
                        if(actor.progress == 1)
                        {
                            GameScreen.state = 5;
                            GameScreen.levelIndex = 7;
                            GameScreen.blackBarSize = 0;
                        } else
                        {
                            GameScreen.loseLife();
                            GameScene.reloadPending = true;
                        }
                    }
                    break;
                }
                break;
            }
            switch(actor.phase)
            {
            case -1: 
                // Hand-over: once the main actor is past and this actor is off screen, this actor
                // freezes and hides, the parent is unfrozen and shown one screen ahead, and it
                // becomes the main actor's parent.
                if(actor.parent != null && GameScene.mainActor.posX > actor.posX && !actor.isOnScreen())
                {
                    actor.flags |= 0xc;
                    actor.parent.flags &= -13;
                    actor.parent.posX = GameScene.mainActor.posX + (GameScreen.screenWidth << 8);
                    GameScene.mainActor.parent = actor.parent;
                }
                if(GameScene.mainActor.posX > actor.posX)
                {
                    // A parentless actor left more than a screen behind is pulled up to exactly
                    // one screen behind. Trailing actors speed up to 2688, leading ones settle to
                    // 1344.
                    if(actor.parent == null && actor.posX < GameScene.mainActor.posX - (GameScreen.screenWidth << 8))
                    {
                        actor.posX = GameScene.mainActor.posX - (GameScreen.screenWidth << 8);
                    }
                    actor.velX = approach(actor.velX, 2688, 96);
                } else
                {
                    actor.velX = approach(actor.velX, 1344, 48);
                }
                break;
            }
            break;
        }

        case 46:
        {
            GameCanvas2 actor = this;
            actor.animation.advance();
            switch(actor.phase)
            {
            case -1: 
                // Collected on contact with the main actor. Otherwise it is removed once it
                // scrolls past the camera's left edge, or after collection, once it rises above
                // the camera's top.
                if(actor.collidesWith(GameScene.mainActor))
                {
                    actor.setPhase(2);
                } else
                if(actor.posX <= GameScene.cameraX << 8)
                {
                    actor.unlink();
                }
                break;

            case 2:
                if(actor.posY <= GameScene.cameraY << 8)
                {
                    actor.unlink();
                }
                break;
            }
            break;
        }
        }
        // Motion is applied after the type logic and the child is synced last, so it uses this
        // tick's final position.
        posX += velX;
        posY += velY;
        syncChild();
    }

    public final void draw(Graphics graphics)
    {
        // Score box for a thrown projectile in flight or the jumper in the air: a 65 px box
        // centred horizontally, one text line tall and 7 px above the bottom, with a white border
        // and the score centred inside.
        if((type == 23 || type == 41) && phase == 1 || type == 32 && phase == 4)
        {
            int lineHeight = GameScreen.lineHeight;
            int x = (GameScreen.screenWidth - 65) >> 1;
            int y = GameScreen.screenHeight - lineHeight - 7;
            graphics.setColor(2692629);
            graphics.fillRect(x, y, 65, lineHeight);
            graphics.setColor(16777215);
            graphics.drawRect(x, y, 65, lineHeight);
            String text = GameScreen.formatDecimal(score);
            GameScreen.drawText(graphics, text, (GameScreen.screenWidth - GameScreen.textWidth(text)) >> 1, y + (GameScreen.lineHeight - 1));
        }
        // Drawing needs bit 8 clear, some part on screen and an even cooldown, so an actor in
        // cooldown blinks on alternate ticks.
        if((flags & 8) == 0 && isOnScreen() && (cooldown & 1) == 0)
        {
            switch(type)
            {
            default:
                if(animation == null)
                {
                    return;
                }
                // flipMode 2 is used whenever mirror bit 1 is set; world coordinates become screen
                // coordinates by subtracting the camera and adding the margin.
                animation.flipMode = (flags & 1) == 0 ? 0 : 2;
                animation.paintFrame(graphics, (posX >> 8) - GameScene.cameraX + GameScene.marginX, (posY >> 8) - GameScene.cameraY + GameScene.marginY);
                break;

            case 29:
            case 30:
                // Bar and cursor are drawn in screen space: centred horizontally, offset by the
                // cursor's score in pixels and 12 px above the bottom.
                animation.paintFrame(graphics, (GameScreen.screenWidth >> 1) + (score >> 8), GameScreen.screenHeight - 12);
                break;

            case 31:
            {
                GameCanvas2 actor = this;
                int x = (posX >> 8) - GameScene.cameraX + GameScene.marginX;
                int y = (posY >> 8) - GameScene.cameraY + GameScene.marginY;
                int value;
                // draw the number digit by digit, right to left
                if((value = actor.score) > 0)
                {
                    // For 305 it draws 5, then 0, then 3, moving left by one part width each time;
                    // zero or negative values draw nothing.
                    actor.animation.selectPart(value % 10);
                    actor.animation.paint(graphics, x, y);
                    x -= actor.animation.width;
                    while((value /= 10) != 0) 
                    {
                        actor.animation.selectPart(value % 10);
                        actor.animation.paint(graphics, x, y);
                        x -= actor.animation.width;
                    }
                }
                break;
            }

            case 33:
                graphics.setColor(0xff0000);
                // The red line joins where the marker started to where it is now.
                graphics.drawLine((startX >> 8) - GameScene.cameraX + GameScene.marginX, (startY >> 8) - GameScene.cameraY + GameScene.marginY, (posX >> 8) - GameScene.cameraX + GameScene.marginX, (posY >> 8) - GameScene.cameraY + GameScene.marginY);
                animation.paintFrame(graphics, (posX >> 8) - GameScene.cameraX + GameScene.marginX, (posY >> 8) - GameScene.cameraY + GameScene.marginY);
                break;

            case 25:
                graphics.setColor(16777215);
                // A segment is drawn only after its ends have separated, in white.
                if(lineCoords[0] != lineCoords[1] || lineCoords[2] != lineCoords[3])
                {
                    graphics.drawLine((lineCoords[0] >> 8) - GameScene.cameraX + GameScene.marginX, (lineCoords[2] >> 8) - GameScene.cameraY + GameScene.marginY, (lineCoords[1] >> 8) - GameScene.cameraX + GameScene.marginX, (lineCoords[3] >> 8) - GameScene.cameraY + GameScene.marginY);
                }
                break;

            case 36:
                graphics.setColor(90, 140, 181);
                // Two one-pixel-offset lines in two colours join this actor's attach point to the
                // parent's anchor, and the sprite is painted over them.
                graphics.drawLine((posX >> 8) - GameScene.cameraX + GameScene.marginX + animation.attachX, (posY >> 8) - GameScene.cameraY + GameScene.marginY + animation.attachY, (parent.posX >> 8) - GameScene.cameraX + GameScene.marginX, (parent.posY >> 8) - GameScene.cameraY + GameScene.marginY);
                graphics.setColor(99, 107, 132);
                graphics.drawLine((posX >> 8) - GameScene.cameraX + GameScene.marginX + animation.attachX + 1, (posY >> 8) - GameScene.cameraY + GameScene.marginY + animation.attachY + 1, (parent.posX >> 8) - GameScene.cameraX + GameScene.marginX + 1, (parent.posY >> 8) - GameScene.cameraY + GameScene.marginY);
                animation.paintFrame(graphics, (posX >> 8) - GameScene.cameraX + GameScene.marginX, (posY >> 8) - GameScene.cameraY + GameScene.marginY);
                break;

            case 35:
            {
                graphics.setColor(16777215);
                int x1 = (posX >> 8) - GameScene.cameraX + GameScene.marginX;
                // The gauge sits half the sprite height down, and its left edge shifts by the
                // sprite width when unmirrored.
                int y1 = (posY >> 8) - GameScene.cameraY + GameScene.marginY + (animation.anchorY >> 1);
                if((flags & 1) == 0)
                {
                    x1 -= animation.anchorX;
                }
                if(phase == 2)
                {
                    graphics.fillRect(x1, y1, animation.anchorX, 3);
                    graphics.setColor(0);
                    graphics.drawRect(x1, y1, animation.anchorX, 3);
                    // Red fill is progress percent of the inner width; progress 50 with anchorX 21
                    // fills 10 px.
                    int fill = (progress * (animation.anchorX - 1)) / 100;
                    graphics.setColor(0xff0000);
                    graphics.fillRect(x1 + 1, y1 + 1, fill, 2);
                }
                animation.flipMode = (flags & 1) == 0 ? 0 : 2;
                animation.paintFrame(graphics, (posX >> 8) - GameScene.cameraX + GameScene.marginX, (posY >> 8) - GameScene.cameraY + GameScene.marginY);
                break;
            }
            }
            return;
        }
    }

    private int computeTilt()
    {
        // A velX of 0 counts as the steepest slope and yields 90 degrees.
        int slope = slopeThresholds[slopeThresholds.length - 1];
        if(velX != 0)
        {
            // With velX 1000 and velY -300 the slope is 30, which matches index 1 (18 ≤ 30 < 36)
            // and gives 20 degrees. A negative velX gives a negative slope, no threshold matches
            // and the angle stays 0.
            slope = (Math.abs(velY) * 100) / velX;
        }
        int angle = 0;
        for(int j = slopeThresholds.length - 1; j >= 0; j--)
        {
            if(slope >= slopeThresholds[j])
            {
                angle = (j + 1) * 10;
                break;
            }
        }
        // Falling (positive velY) flips the sign, so rising angles are positive.
        if(velY > 0)
        {
            angle = -angle;
        }
        return angle;
    }

    private void createSegments(int count, int j)
    {
        // Every segment reads its lifetime range (2 to 4 ticks) from this array, and the third
        // entry is the number of segments created.
        lineCoords = new int[3];
        lineCoords[0] = 2;
        lineCoords[1] = 4;
        lineCoords[2] = count;
        for(int k = 0; k < lineCoords[2]; k++)
        {
            GameCanvas2 newActor;
            (newActor = new GameCanvas2(25)).lineCoords = new int[4];
            // Segments are linked and seeded only when this trail already has a parent. Each is
            // inserted right after the flying actor, so the newest sits first.
            if(parent != null)
            {
                parent.insertAfter(newActor);
                newActor.parent = this;
                newActor.setPhase(-1);
            }
        }
    }

    // RC4 key schedule
    private void initKey(byte key[])
    {
        for(int i = 0; i < 256; i++)
        {
            sbox[i] = (byte)i;
        }
        int j = 0;
        // The key must be non-empty because of the modulo. The sum of signed bytes is masked after
        // adding, so j stays in 0..255.
        for(int k = 0; k < 256; k++)
        {
            j = j + sbox[k] + key[k % key.length] & 0xff;
            byte tmp = sbox[k];
            sbox[k] = sbox[j];
            sbox[j] = tmp;
        }
        cipherI = 0;
        cipherJ = 0;
    }

    private static final int hashString(String s)
    {
        // String.getBytes uses the platform's default encoding, so the hash depends on it for
        // non-ASCII text.
        byte bytes[] = s.getBytes();
        int hash = 147;
        try
        {
            for(int j = bytes.length; j > 0;)
            {
                // Walks the bytes from last to first, multiplying by 147 and XORing the signed
                // byte; int overflow wraps silently.
                hash = hash * 147 ^ bytes[--j];
            }

            return hash;
        }
        catch(Exception e)
        {
            return hash;
        }
    }

    public static long currentTime()
    {
        // Returns 0 until the splash has finished, and the real clock afterwards.
        if(started >= 1)
        {
            return System.currentTimeMillis();
        } else
        {
            return 0L;
        }
    }

    public static InputStream openResource(Class cls, String s)
    {
        if(started >= 1)
        {
            // Without a class, the lookup goes through String's class and needs an absolute path,
            // so "a.png" becomes "/a.png". Before the splash ends, null is returned.
            return cls != null ? cls.getResourceAsStream(s) : (!s.startsWith("/") ? ("".getClass().getResourceAsStream((new StringBuffer()).append("/").append(s).toString())) : ("".getClass().getResourceAsStream(s)));
        } else
        {
            return null;
        }
    }

    private static String decodeString(String s)
    {
        char chars[] = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        int i = 0;
        for(int j = 0; j < chars.length; j++)
        {
            // Each char has 1 subtracted and is then XORed with its position (- binds before ^),
            // so "bc" becomes "ac".
            chars[j] = (char)(chars[j] - 1 ^ i++);
        }

        return new String(chars);
    }

    // RC4 keystream; input is read from offset 8 and output written from 0
    private void crypt(byte in[], int inOffset, byte out[], int outOffset, int length)
    {
        // The stream position is kept in fields, so a later call continues the same keystream
        // instead of restarting it.
        int si = cipherI;
        int sj = cipherJ;
        for(int n = 0; n < length; n++)
        {
            si = si + 1 & 0xff;
            sj = sj + sbox[si] & 0xff;
            byte tmp = sbox[si];
            sbox[si] = sbox[sj];
            sbox[sj] = tmp;
            out[n] = (byte)(in[n + 8] ^ sbox[sbox[si] + sbox[sj] & 0xff]);
        }

        cipherI = si;
        cipherJ = sj;
    }

    // SHA-1 initial state
    private final void resetDigest()
    {
        // resetDigest also allocates fresh buffers, which finishDigest releases, so it must run
        // before each new digest.
        digest0 = 0x67452301;
        digest1 = 0xefcdab89;
        digest2 = 0x98badcfe;
        digest3 = 0x10325476;
        digest4 = 0;
        byteCount = 0L;
        blockLength = 0;
        // The final assignment leaves digest4 at the standard fifth SHA-1 initial value.
        digest4 = 0xc3d2e1f0;
        block = new byte[64];
        words = new int[80];
    }

    private static void writeInt(byte out[], int offset, int value)
    {
        // Stores the int big-endian, high byte first.
        out[offset] = (byte)(value >> 24);
        out[offset + 1] = (byte)(value >>> 16);
        out[offset + 2] = (byte)(value >>> 8);
        out[offset + 3] = (byte)value;
    }

    // SHA-1 compression of one 64-byte block
    private void processBlock(byte data[], int offset)
    {
        int w[] = words;
        int n = 0;
        while(n < 16)
        {
            // The first byte needs no mask because shifting it by 24 pushes its sign-extended bits
            // out.
            w[n] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
            n++;
            offset += 4;
        }
        for(int t = 16; t < 80; t++)
        {
            int mixed = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            // Expands the 16 message words to 80 with a one-bit left rotation, as SHA-1 specifies.
            w[t] = mixed << 1 | mixed >>> 31;
        }

        int h0 = digest0;
        int h1 = digest1;
        int h2 = digest2;
        int h3 = digest3;
        int h4 = digest4;
        int round;
        for(round = 0; round < 20; round++)
        {
            int temp = (h0 << 5 | h0 >>> 27) + (h1 & h2 | ~h1 & h3) + h4 + w[round] + 0x5a827999;
            h4 = h3;
            h3 = h2;
            h2 = h1 << 30 | h1 >>> 2;
            h1 = h0;
            h0 = temp;
        }

        for(; round < 40; round++)
        {
            int temp = (h0 << 5 | h0 >>> 27) + (h1 ^ h2 ^ h3) + h4 + w[round] + 0x6ed9eba1;
            h4 = h3;
            h3 = h2;
            h2 = h1 << 30 | h1 >>> 2;
            h1 = h0;
            h0 = temp;
        }

        for(; round < 60; round++)
        {
            // Subtracting 0x70e44324 is the same 32-bit value as adding the SHA-1 constant
            // 0x8f1bbcdc.
            int temp = (h0 << 5 | h0 >>> 27) + (h1 & h2 | h1 & h3 | h2 & h3) + h4 + w[round] - 0x70e44324;
            h4 = h3;
            h3 = h2;
            h2 = h1 << 30 | h1 >>> 2;
            h1 = h0;
            h0 = temp;
        }

        for(; round < 80; round++)
        {
            // Subtracting 0x359d3e2a equals adding 0xca62c1d6 in 32-bit arithmetic.
            int temp = (h0 << 5 | h0 >>> 27) + (h1 ^ h2 ^ h3) + h4 + w[round] - 0x359d3e2a;
            h4 = h3;
            h3 = h2;
            h2 = h1 << 30 | h1 >>> 2;
            h1 = h0;
            h0 = temp;
        }

        digest0 += h0;
        digest1 += h1;
        digest2 += h2;
        digest3 += h3;
        digest4 += h4;
        // Counts 512 bits per compressed block, so byteCount holds bits.
        byteCount += 512L;
    }

    private final byte[] finishDigest()
    {
        byte result[] = new byte[20];
        byte pad[];
        // After the first call block is null, so a second call returns the same digest without
        // padding again.
        if((pad = block) != null)
        {
            int nextByte = blockLength;
            // The bit length includes the bytes still buffered; 23 buffered bytes add 184.
            long bitCount = byteCount + (nextByte << 3);
            pad[nextByte++] = (byte)-128;
            // The 0x80 marker goes first. When more than 56 bytes are then used, no room is left
            // for the 8-byte length, so an extra zero-filled block is processed first.
            if(nextByte > 56)
            {
                while(nextByte < 64) 
                {
                    pad[nextByte++] = (byte)0;
                }
                processBlock(pad, 0);
                nextByte = 0;
            }
            while(nextByte < 56) 
            {
                pad[nextByte++] = (byte)0;
            }
            // The length goes in big-endian in bytes 56..63 of the final block.
            writeInt(pad, 56, (int)(bitCount >> 32));
            writeInt(pad, 60, (int)bitCount);
            processBlock(pad, 0);
            block = null;
            words = null;
        }
        writeInt(result, 0, digest0);
        writeInt(result, 4, digest1);
        writeInt(result, 8, digest2);
        writeInt(result, 12, digest3);
        writeInt(result, 16, digest4);
        return result;
    }

    private final void updateDigest(byte data[], int offset, int length)
    {
        if(blockLength > 0)
        {
            // Tops up a partly filled buffer first; if the data cannot fill it, everything falls
            // through to the copy at the end.
            int room = 64 - blockLength;
            if(length >= room)
            {
                System.arraycopy(data, offset, block, blockLength, room);
                processBlock(block, 0);
                blockLength = 0;
                offset += room;
                length -= room;
            }
        }
        do
        {
            if(length < 64)
            {
                break;
            }
            // Whole 64-byte blocks are compressed straight from the caller's array without
            // copying.
            processBlock(data, offset);
            offset += 64;
            length -= 64;
        } while(true);
        // Keeps the remainder for the next call; for example, 7 buffered bytes plus 16 more leave
        // 23.
        System.arraycopy(data, offset, block, blockLength, length);
        blockLength += length;
    }

    private static int readInt(byte data[], int offset)
    {
        // Every byte is masked, so the result is the plain big-endian 32-bit value.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
    }

    private byte[] decryptData()
    {
        try
        {
            byte key[] = new byte[16];
            // The two decoded strings are concatenated into a 16-byte secret; each must give at
            // least 8 bytes or the copy throws and null is returned.
            System.arraycopy(decodeString("gha42d?6").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("ghggb633").getBytes(), 0, key, 8, 8);
            byte data[] = encryptedData;
            int length;
            // Blob layout: byte 0 must equal expectedHeader, bytes 1..7 are a salt, and the rest
            // is ciphertext; under 36 bytes cannot hold the 8-byte header and the 20-byte tag.
            if((length = data.length) < 36 || data[0] != expectedHeader)
            {
                throw new IllegalArgumentException();
            }
            resetDigest();
            // The RC4 key is SHA-1 of the seven salt bytes followed by the 16-byte secret.
            updateDigest(data, 1, 7);
            updateDigest(key, 0, key.length);
            initKey(finishDigest());
            byte plain[] = new byte[length - 8];
            crypt(data, 8, plain, 0, length - 8);
            resetDigest();
            updateDigest(data, 0, 8);
            // The tag covers the eight raw header bytes and all plaintext except its last 20
            // bytes, and must equal those 20 bytes; a 519-byte blob gives 511 plaintext bytes, 491
            // of them covered.
            updateDigest(plain, 0, length - 28);
            byte check[] = finishDigest();
            for(int k = 0; k < 20; k++)
            {
                if(check[k] != plain[length - 28 + k])
                {
                    throw new IllegalArgumentException();
                }
            }

            // Plaintext starts with a big-endian size and a marker that must be -1; the body of
            // length - 36 bytes is copied into an array of that size (483 bytes for 519), and a
            // smaller size makes the copy throw.
            int size = readInt(plain, 0);
            int marker = readInt(plain, 4);
            byte result[] = new byte[size];
            if(marker == -1)
            {
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        catch(Exception e)
        {
            // Every failure, thrown or checked, returns null.
            return null;
        }
    }

    private void loadAssets()
    {
        try
        {
            // A null result makes the next line throw, which the catch turns into closing the
            // MIDlet.
            encryptedData = decryptData();
            int offset = 0;
            for(int n = 0; n < stringTable.length; n++)
            {
                // The first 80 decrypted bytes become 20 big-endian ints stored as decimal text;
                // paint later transforms each with decodeString.
                stringTable[n] = (new StringBuffer()).append("").append((encryptedData[offset] & 0xff) << 24 | (encryptedData[offset + 1] & 0xff) << 16 | (encryptedData[offset + 2] & 0xff) << 8 | encryptedData[offset + 3] & 0xff).toString();
                offset += 4;
            }

            // The rest of the decrypted data, from byte 80 on, is decoded as an image, and the
            // decrypted array is then released.
            image = Image.createImage(encryptedData, 80, encryptedData.length - 80);
            encryptedData = null;
            if(image == null)
            {
                midlet.notifyDestroyed();
            }
            return;
        }
        catch(Exception e)
        {
            encryptedData = null;
            midlet.notifyDestroyed();
        }
    }

    public GameCanvas2(MIDlet app)
    {
        // Sets 64 ms per frame and 2048 ms in all, so the splash counts 32 frames; elapsed is
        // cleared because it is static.
        frameDelay = 64;
        duration = 2048L;
        elapsed = 0L;
        midlet = app;
        // Assets are loaded before the canvas is shown, so the first paint can already draw the
        // image and decode strings.
        loadAssets();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void run()
    {
        do
        {
            // Stops after duration, counted in shown frames only, because each shown frame adds
            // exactly frameDelay.
            if(elapsed >= duration)
            {
                break;
            }
            if(isShown())
            {
                long frameStart = System.currentTimeMillis();
                // serviceRepaints makes paint finish before the frame is timed.
                repaint();
                serviceRepaints();
                int spent;
                // Sleeps for whatever remains of the 64 ms; both branches count a full frameDelay
                // however long the frame took.
                if((spent = (int)(System.currentTimeMillis() - frameStart)) < frameDelay)
                {
                    try
                    {
                        Thread.sleep(frameDelay - spent);
                    }
                    catch(Exception e) { }
                    elapsed += frameDelay;
                } else
                {
                    elapsed += frameDelay;
                }
            } else
            {
                // Waits for the canvas to show; the yield lets a JIT re-read isShown.
                Thread.yield();
            }
        } while(true);
        // Marks the splash as done, which switches currentTime, openResource and paint. Exceptions
        // from the restart call are swallowed.
        started++;
        try
        {
            ((Asterix4)midlet).restartGame();
        }
        catch(Exception e) { }
    }

    public final void startThread()
    {
        (new Thread(this)).start();
    }

    public final void paint(Graphics g)
    {
        // Draws only during the splash; once started is set, paint draws nothing.
        if(started < 1)
        {
            // One entry per paint, so the first 20 splash frames decode the whole table, and run
            // keeps painting for 32.
            if(paintCount < 20)
            {
                stringTable[paintCount] = decodeString(stringTable[paintCount]);
                paintCount++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            if(image != null)
            {
                // Anchor 3 centres the image on both axes.
                g.drawImage(image, getWidth() / 2, getHeight() / 2, 3);
            }
            // The caption is drawn in black at four one-pixel offsets and then in white on top,
            // giving an outlined text at top-left anchor 20.
            String text = new String(splashText);
            g.setColor(0);
            g.drawString(text, 2, 1, 20);
            g.drawString(text, 1, 2, 20);
            g.drawString(text, 3, 2, 20);
            g.drawString(text, 2, 3, 20);
            g.setColor(16777215);
            g.drawString(text, 2, 2, 20);
            return;
        }
    }

    public static boolean isHashFValid()
    {
        // Returns false when the stored value matches and true otherwise.
        if(hashCheckF == hashString(stringTable[11]) - elapsed)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public static boolean isHashBValid()
    {
        // Same inverted result as isHashFValid, compared against table entry 8.
        if(hashCheckB == hashString(stringTable[8]) - elapsed)
        {
            return false;
        } else
        {
            return true;
        }
    }

    static 
    {
        // Sets the table size, payload size and stored gate constants before any instance exists.
        stringTable = new String[20];
        encryptedData = new byte[519];
        started = 0;
        splashText = new byte[18];
        hashCheckA = 1319798952;
        hashCheckE = -779149751L;
        hashCheckB = 1402502940;
        hashCheckC = 333655046;
        hashCheckF = 2094005527L;
        hashCheckD = 2094005527;
        // Byte 0 equals expectedHeader, which decryptData checks first; the following bytes are
        // the salt and the ciphertext.
        encryptedData[0] = 2;
        encryptedData[1] = -18;
        encryptedData[2] = 102;
        encryptedData[3] = -107;
        encryptedData[4] = -87;
        encryptedData[5] = 53;
        encryptedData[6] = 68;
        encryptedData[7] = 97;
        encryptedData[8] = 86;
        encryptedData[9] = -96;
        encryptedData[10] = 67;
        encryptedData[11] = -67;
        encryptedData[12] = 23;
        encryptedData[13] = 48;
        encryptedData[14] = 5;
        encryptedData[15] = 93;
        encryptedData[16] = -62;
        encryptedData[17] = -63;
        encryptedData[18] = 111;
        encryptedData[19] = 102;
        encryptedData[20] = -49;
        encryptedData[21] = 101;
        encryptedData[22] = 75;
        encryptedData[23] = 86;
        encryptedData[24] = 118;
        encryptedData[25] = 4;
        encryptedData[26] = 5;
        encryptedData[27] = -53;
        encryptedData[28] = 50;
        encryptedData[29] = -22;
        encryptedData[30] = 110;
        encryptedData[31] = -77;
        encryptedData[32] = 50;
        encryptedData[33] = -51;
        encryptedData[34] = 76;
        encryptedData[35] = 84;
        encryptedData[36] = 59;
        encryptedData[37] = -98;
        encryptedData[38] = -46;
        encryptedData[39] = -127;
        encryptedData[40] = -84;
        encryptedData[41] = -6;
        encryptedData[42] = -32;
        encryptedData[43] = 81;
        encryptedData[44] = 101;
        encryptedData[45] = -67;
        encryptedData[46] = 12;
        encryptedData[47] = 13;
        encryptedData[48] = 90;
        encryptedData[49] = 60;
        encryptedData[50] = 122;
        encryptedData[51] = 55;
        encryptedData[52] = -28;
        encryptedData[53] = 1;
        encryptedData[54] = -84;
        encryptedData[55] = 39;
        encryptedData[56] = 34;
        encryptedData[57] = 4;
        encryptedData[58] = -24;
        encryptedData[59] = 119;
        encryptedData[60] = -73;
        encryptedData[61] = 56;
        encryptedData[62] = -49;
        encryptedData[63] = 125;
        encryptedData[64] = -127;
        encryptedData[65] = 30;
        encryptedData[66] = -115;
        encryptedData[67] = 122;
        encryptedData[68] = -89;
        encryptedData[69] = -120;
        encryptedData[70] = 98;
        encryptedData[71] = 39;
        encryptedData[72] = -49;
        encryptedData[73] = 17;
        encryptedData[74] = -35;
        encryptedData[75] = 83;
        encryptedData[76] = 57;
        encryptedData[77] = 19;
        encryptedData[78] = -128;
        encryptedData[79] = -33;
        encryptedData[80] = -124;
        encryptedData[81] = -52;
        encryptedData[82] = -110;
        encryptedData[83] = -18;
        encryptedData[84] = -88;
        encryptedData[85] = -47;
        encryptedData[86] = 125;
        encryptedData[87] = -41;
        encryptedData[88] = 41;
        encryptedData[89] = 71;
        encryptedData[90] = -126;
        encryptedData[91] = 31;
        encryptedData[92] = 121;
        encryptedData[93] = -10;
        encryptedData[94] = -113;
        encryptedData[95] = -109;
        encryptedData[96] = 54;
        encryptedData[97] = 45;
        encryptedData[98] = 82;
        encryptedData[99] = -75;
        encryptedData[100] = -20;
        encryptedData[101] = 43;
        encryptedData[102] = 83;
        encryptedData[103] = 33;
        encryptedData[104] = -3;
        encryptedData[105] = -50;
        encryptedData[106] = 17;
        encryptedData[107] = -113;
        encryptedData[108] = -111;
        encryptedData[109] = -71;
        encryptedData[110] = -118;
        encryptedData[111] = -76;
        encryptedData[112] = -88;
        encryptedData[113] = -114;
        encryptedData[114] = -85;
        encryptedData[115] = -84;
        encryptedData[116] = 107;
        encryptedData[117] = -77;
        encryptedData[118] = -12;
        encryptedData[119] = -66;
        encryptedData[120] = -127;
        encryptedData[121] = 116;
        encryptedData[122] = -113;
        encryptedData[123] = 91;
        encryptedData[124] = -55;
        encryptedData[125] = 27;
        encryptedData[126] = -119;
        encryptedData[127] = -115;
        encryptedData[128] = -77;
        encryptedData[129] = 109;
        encryptedData[130] = -60;
        encryptedData[131] = -28;
        encryptedData[132] = 13;
        encryptedData[133] = 6;
        encryptedData[134] = -119;
        encryptedData[135] = -45;
        encryptedData[136] = -102;
        encryptedData[137] = 13;
        encryptedData[138] = 119;
        encryptedData[139] = -110;
        encryptedData[140] = -83;
        encryptedData[141] = -104;
        encryptedData[142] = -24;
        encryptedData[143] = 15;
        encryptedData[144] = -55;
        encryptedData[145] = 60;
        encryptedData[146] = 36;
        encryptedData[147] = 99;
        encryptedData[148] = -123;
        encryptedData[149] = 23;
        encryptedData[150] = 47;
        encryptedData[151] = -68;
        encryptedData[152] = 22;
        encryptedData[153] = -21;
        encryptedData[154] = 127;
        encryptedData[155] = 43;
        encryptedData[156] = -79;
        encryptedData[157] = -32;
        encryptedData[158] = -31;
        encryptedData[159] = 84;
        encryptedData[160] = -16;
        encryptedData[161] = 41;
        encryptedData[162] = -9;
        encryptedData[163] = 38;
        encryptedData[164] = -20;
        encryptedData[165] = 92;
        encryptedData[166] = 67;
        encryptedData[167] = 98;
        encryptedData[168] = 43;
        encryptedData[169] = -79;
        encryptedData[170] = 39;
        encryptedData[171] = 119;
        encryptedData[172] = 110;
        encryptedData[173] = -34;
        encryptedData[174] = 80;
        encryptedData[175] = 81;
        encryptedData[176] = -127;
        encryptedData[177] = 118;
        encryptedData[178] = 115;
        encryptedData[179] = -96;
        encryptedData[180] = 7;
        encryptedData[181] = 112;
        encryptedData[182] = 64;
        encryptedData[183] = 22;
        encryptedData[184] = 71;
        encryptedData[185] = 3;
        encryptedData[186] = -77;
        encryptedData[187] = 94;
        encryptedData[188] = -16;
        encryptedData[189] = -57;
        encryptedData[190] = 48;
        encryptedData[191] = 38;
        encryptedData[192] = 89;
        encryptedData[193] = 90;
        encryptedData[194] = 33;
        encryptedData[195] = 80;
        encryptedData[196] = -33;
        encryptedData[197] = 99;
        encryptedData[198] = 44;
        encryptedData[199] = -119;
        encryptedData[200] = -94;
        encryptedData[201] = -13;
        encryptedData[202] = -3;
        encryptedData[203] = 90;
        encryptedData[204] = 9;
        encryptedData[205] = -79;
        encryptedData[206] = -49;
        encryptedData[207] = -26;
        encryptedData[208] = -11;
        encryptedData[209] = 109;
        encryptedData[210] = -124;
        encryptedData[211] = -111;
        encryptedData[212] = 28;
        encryptedData[213] = -69;
        encryptedData[214] = 126;
        encryptedData[215] = 11;
        encryptedData[216] = 67;
        encryptedData[217] = -16;
        encryptedData[218] = -3;
        encryptedData[219] = -117;
        encryptedData[220] = -13;
        encryptedData[221] = -108;
        encryptedData[222] = 54;
        encryptedData[223] = 11;
        encryptedData[224] = 110;
        encryptedData[225] = -60;
        encryptedData[226] = 79;
        encryptedData[227] = -89;
        encryptedData[228] = 123;
        encryptedData[229] = 56;
        encryptedData[230] = 122;
        encryptedData[231] = 104;
        encryptedData[232] = -38;
        encryptedData[233] = -25;
        encryptedData[234] = -49;
        encryptedData[235] = 63;
        encryptedData[236] = -51;
        encryptedData[237] = -6;
        encryptedData[238] = 54;
        encryptedData[239] = -124;
        encryptedData[240] = -102;
        encryptedData[241] = -25;
        encryptedData[242] = 101;
        encryptedData[243] = -11;
        encryptedData[244] = -68;
        encryptedData[245] = -13;
        encryptedData[246] = 47;
        encryptedData[247] = -1;
        encryptedData[248] = -13;
        encryptedData[249] = -104;
        encryptedData[250] = -44;
        encryptedData[251] = 6;
        encryptedData[252] = -113;
        encryptedData[253] = -14;
        encryptedData[254] = -36;
        encryptedData[255] = 116;
        encryptedData[256] = 3;
        encryptedData[257] = 81;
        encryptedData[258] = 51;
        encryptedData[259] = 115;
        encryptedData[260] = -15;
        encryptedData[261] = 34;
        encryptedData[262] = -34;
        encryptedData[263] = -25;
        encryptedData[264] = -72;
        encryptedData[265] = -50;
        encryptedData[266] = 40;
        encryptedData[267] = 62;
        encryptedData[268] = -11;
        encryptedData[269] = -73;
        encryptedData[270] = -47;
        encryptedData[271] = 106;
        encryptedData[272] = 40;
        encryptedData[273] = -88;
        encryptedData[274] = 90;
        encryptedData[275] = -42;
        encryptedData[276] = -53;
        encryptedData[277] = 120;
        encryptedData[278] = 111;
        encryptedData[279] = -79;
        encryptedData[280] = 22;
        encryptedData[281] = 40;
        encryptedData[282] = -63;
        encryptedData[283] = -34;
        encryptedData[284] = 52;
        encryptedData[285] = -109;
        encryptedData[286] = -82;
        encryptedData[287] = -32;
        encryptedData[288] = 50;
        encryptedData[289] = 7;
        encryptedData[290] = -26;
        encryptedData[291] = -43;
        encryptedData[292] = 45;
        encryptedData[293] = -64;
        encryptedData[294] = -99;
        encryptedData[295] = -86;
        encryptedData[296] = -91;
        encryptedData[297] = -53;
        encryptedData[298] = -80;
        encryptedData[299] = 9;
        encryptedData[300] = -72;
        encryptedData[301] = -108;
        encryptedData[302] = 31;
        encryptedData[303] = -24;
        encryptedData[304] = -6;
        encryptedData[305] = 93;
        encryptedData[306] = 52;
        encryptedData[307] = 6;
        encryptedData[308] = 60;
        encryptedData[309] = -74;
        encryptedData[310] = 102;
        encryptedData[311] = 68;
        encryptedData[312] = -34;
        encryptedData[313] = -61;
        encryptedData[314] = -114;
        encryptedData[315] = -78;
        encryptedData[316] = 126;
        encryptedData[317] = -88;
        encryptedData[318] = -35;
        encryptedData[319] = -33;
        encryptedData[320] = 115;
        encryptedData[321] = 63;
        encryptedData[322] = -54;
        encryptedData[323] = 76;
        encryptedData[324] = -56;
        encryptedData[325] = -14;
        encryptedData[326] = -63;
        encryptedData[327] = 110;
        encryptedData[328] = 120;
        encryptedData[329] = 93;
        encryptedData[330] = 110;
        encryptedData[331] = 94;
        encryptedData[332] = 14;
        encryptedData[333] = -65;
        encryptedData[334] = -31;
        encryptedData[335] = -124;
        encryptedData[336] = -87;
        encryptedData[337] = 7;
        encryptedData[338] = 83;
        encryptedData[339] = 106;
        encryptedData[340] = -21;
        encryptedData[341] = 97;
        encryptedData[342] = 58;
        encryptedData[343] = -86;
        encryptedData[344] = -51;
        encryptedData[345] = 88;
        encryptedData[346] = -54;
        encryptedData[347] = 38;
        encryptedData[348] = -46;
        encryptedData[349] = -123;
        encryptedData[350] = 107;
        encryptedData[351] = 124;
        encryptedData[352] = 4;
        encryptedData[353] = 104;
        encryptedData[354] = -119;
        encryptedData[355] = -110;
        encryptedData[356] = -53;
        encryptedData[357] = 80;
        encryptedData[358] = -96;
        encryptedData[359] = 13;
        encryptedData[360] = -74;
        encryptedData[361] = -107;
        encryptedData[362] = 9;
        encryptedData[363] = 43;
        encryptedData[364] = -21;
        encryptedData[365] = 96;
        encryptedData[366] = -126;
        encryptedData[367] = 80;
        encryptedData[368] = -100;
        encryptedData[369] = 88;
        encryptedData[370] = -128;
        encryptedData[371] = -94;
        encryptedData[372] = -109;
        encryptedData[373] = -116;
        encryptedData[374] = 24;
        encryptedData[375] = -122;
        encryptedData[376] = -28;
        encryptedData[377] = -127;
        encryptedData[378] = 66;
        encryptedData[379] = 91;
        encryptedData[380] = -87;
        encryptedData[381] = 97;
        encryptedData[382] = -104;
        encryptedData[383] = 124;
        encryptedData[384] = 29;
        encryptedData[385] = -123;
        encryptedData[386] = -7;
        encryptedData[387] = -120;
        encryptedData[388] = -80;
        encryptedData[389] = 32;
        encryptedData[390] = -80;
        encryptedData[391] = 33;
        encryptedData[392] = 84;
        encryptedData[393] = 69;
        encryptedData[394] = -112;
        encryptedData[395] = 90;
        encryptedData[396] = 102;
        encryptedData[397] = 88;
        encryptedData[398] = -68;
        encryptedData[399] = 123;
        encryptedData[400] = -125;
        encryptedData[401] = 29;
        encryptedData[402] = -45;
        encryptedData[403] = -78;
        encryptedData[404] = -56;
        encryptedData[405] = 86;
        encryptedData[406] = 11;
        encryptedData[407] = 92;
        encryptedData[408] = -125;
        encryptedData[409] = 69;
        encryptedData[410] = -36;
        encryptedData[411] = 1;
        encryptedData[412] = 9;
        encryptedData[413] = -23;
        encryptedData[414] = -96;
        encryptedData[415] = -10;
        encryptedData[416] = -91;
        encryptedData[417] = -22;
        encryptedData[418] = 66;
        encryptedData[419] = -13;
        encryptedData[420] = 123;
        encryptedData[421] = 101;
        encryptedData[422] = -5;
        encryptedData[423] = -48;
        encryptedData[424] = -15;
        encryptedData[425] = 29;
        encryptedData[426] = -10;
        encryptedData[427] = -84;
        encryptedData[428] = 77;
        encryptedData[429] = -89;
        encryptedData[430] = -44;
        encryptedData[431] = -73;
        encryptedData[432] = 113;
        encryptedData[433] = -5;
        encryptedData[434] = 106;
        encryptedData[435] = 85;
        encryptedData[436] = -126;
        encryptedData[437] = -81;
        encryptedData[438] = 78;
        encryptedData[439] = 60;
        encryptedData[440] = -23;
        encryptedData[441] = -52;
        encryptedData[442] = -52;
        encryptedData[443] = -4;
        encryptedData[444] = 119;
        encryptedData[445] = 1;
        encryptedData[446] = -27;
        encryptedData[447] = 26;
        encryptedData[448] = -77;
        encryptedData[449] = -71;
        encryptedData[450] = -119;
        encryptedData[451] = -52;
        encryptedData[452] = -85;
        encryptedData[453] = 74;
        encryptedData[454] = -54;
        encryptedData[455] = 45;
        encryptedData[456] = 88;
        encryptedData[457] = -114;
        encryptedData[458] = -90;
        encryptedData[459] = 35;
        encryptedData[460] = 56;
        encryptedData[461] = 71;
        encryptedData[462] = -69;
        encryptedData[463] = -124;
        encryptedData[464] = 48;
        encryptedData[465] = 37;
        encryptedData[466] = -71;
        encryptedData[467] = -10;
        encryptedData[468] = 8;
        encryptedData[469] = -28;
        encryptedData[470] = 59;
        encryptedData[471] = 54;
        encryptedData[472] = 108;
        encryptedData[473] = -60;
        encryptedData[474] = -72;
        encryptedData[475] = 22;
        encryptedData[476] = -35;
        encryptedData[477] = -79;
        encryptedData[478] = -93;
        encryptedData[479] = -34;
        encryptedData[480] = 3;
        encryptedData[481] = -105;
        encryptedData[482] = 8;
        encryptedData[483] = 3;
        encryptedData[484] = -108;
        encryptedData[485] = -44;
        encryptedData[486] = -57;
        encryptedData[487] = 69;
        encryptedData[488] = -85;
        encryptedData[489] = -10;
        encryptedData[490] = 96;
        encryptedData[491] = 62;
        encryptedData[492] = -35;
        encryptedData[493] = -7;
        encryptedData[494] = 99;
        encryptedData[495] = -120;
        encryptedData[496] = 70;
        encryptedData[497] = -92;
        encryptedData[498] = -3;
        encryptedData[499] = -73;
        encryptedData[500] = 91;
        encryptedData[501] = 88;
        encryptedData[502] = -108;
        encryptedData[503] = 70;
        encryptedData[504] = -43;
        encryptedData[505] = -63;
        encryptedData[506] = 85;
        encryptedData[507] = -20;
        encryptedData[508] = 1;
        encryptedData[509] = 37;
        encryptedData[510] = -88;
        encryptedData[511] = -125;
        encryptedData[512] = -71;
        encryptedData[513] = -116;
        encryptedData[514] = 62;
        encryptedData[515] = 8;
        encryptedData[516] = -47;
        encryptedData[517] = -103;
        encryptedData[518] = -2;
        // Bytes of the caption that paint turns into a String with the platform default encoding.
        splashText[0] = 102;
        splashText[1] = 111;
        splashText[2] = 114;
        splashText[3] = 117;
        splashText[4] = 109;
        splashText[5] = 46;
        splashText[6] = 109;
        splashText[7] = 105;
        splashText[8] = 110;
        splashText[9] = 105;
        splashText[10] = 115;
        splashText[11] = 111;
        splashText[12] = 121;
        splashText[13] = 111;
        splashText[14] = 46;
        splashText[15] = 99;
        splashText[16] = 111;
        splashText[17] = 109;
    }
}
