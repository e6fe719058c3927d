package Game;

import javax.microedition.lcdui.Graphics;

/**
 * Runtime object: player, enemy, projectile, pickup or a mini-game prop. Actors
 * are linked into a circular list and drive their own state machine.
 *
 * {@link #x},{@link #y} are 24.8 fixed point; {@link #vx},{@link #vy} are
 * velocity in the same format. Sprites flip horizontally when bit 0 of
 * {@link #flags} is set.
 */
public final class Actor {

    /** Previous/next links of the doubly-linked active-object list. */
    public Actor prev = null;
    /**
     * Loops in this class start at LevelScene.objectList.next and stop when they reach
     * LevelScene.objectList again, so the list has a head node and a linked actor's links are
     * never null.
     */
    public Actor next = null;
    /** Actor carried or driven by this one; kept in place by {@link #syncChild()}. */
    public Actor partner = null;
    /** Actor this one is attached to or follows. */
    public Actor parent = null;

    /** Index into {@link Resources#sprites}. */
    public byte type;
    /** Sprite animation, created from the type's template. */
    public Animator animator;
    /** Per-type argument bytes (spawn/behaviour params). */
    public byte[] args;

    /** 24.8 fixed-point position. */
    public int x;
    public int y;
    /** Start position; several types reuse it as a movement target. */
    public int startX;
    public int startY;
    /**
     * Speed kept across actions: the run-up speed saved before a throw or jump, a launch speed
     * rescaled by the launch entry code, or, for the timing marker, the per-frame step added to
     * its score.
     */
    public int savedSpeed;
    /** Velocity, 24.8 fixed-point per frame. */
    public int vx;
    public int vy;
    /**
     * Current state of the type's state machine; -1 is the spawn state. Assigning it directly, as
     * some entry code does, records the state without running that state's entry code.
     */
    public int action;
    /**
     * Bits read in this class: 1 faces left and mirrors the sprite, 4 freezes update, 8 hides the
     * sprite in draw, 0x80 marks the actor whose health feeds the HUD, 0x200 standing on ground,
     * 0x400 and 0x800 wall on the left or right, 0x1000 and 0x2000 together lock standing input,
     * and 0x4000 touching an interactable actor.
     */
    public int flags;
    /** Blink / invulnerability timer, counted down every update. */
    public int cooldown;
    /**
     * Per-action countdown or tally whose meaning depends on type and action; many actions end
     * when it reaches zero.
     */
    public int counter;
    /**
     * Distance score in the throw and jump events, the timing marker's 24.8 offset from the bar's
     * centre, the value shown by the type-31 counter, or the step a checkpoint jumps forward by.
     */
    public int score;
    /** The meter's count, then the launch angle. */
    public int launchAngle;
    /**
     * Hit points: the player runs from 0 to 4, the boss starts at 150, a hooked fish's resistance
     * runs from 0 to 100, and a scooter stores its race result here.
     */
    public int health;
    /**
     * Set to 1 by the racer, rival, scooter and power-up types.
     */
    public int sortedByY;
    /** Spark line endpoints, or spark settings for an emitter. */
    public int[] points;

    /** Slope thresholds (|vy| * 100 / vx) for each 10-degree step of the launch angle. */
    private static final int[] slopeThresholds = {0, 0x12, 0x24, 58, 84, 119, 173, 275, 567};

    /**
     * An out-of-range type returns at once, leaving type 0 and a null animator; a valid type whose
     * sprite slot is empty also gets no animator. isOnScreen, overlapsAt, draw and the shadow code
     * check for the null animator, but most per-type code does not.
     */
    public Actor(int type) {
        if (type < 0 || type >= Resources.templateCount) {
            return;
        }
        this.type = (byte) type;
        if (Resources.sprites[this.type] != null) {
            this.animator = Resources.sprites[this.type].createAnimator();
            this.animator.setSequence(0);
        }
        this.cooldown = 0;
    }

    /** Removes this actor from the object list. */
    private void unlink() {
        this.prev.next = this.next;
        this.next.prev = this.prev;
    }

    /** Inserts {@code added} into the list in front of this actor. */
    public final void insertBefore(Actor added) {
        // Does nothing when this actor is not itself linked (prev is null), so the new actor stays
        // out of the list.
        if (this.prev != null) {
            added.prev = this.prev;
            added.next = this;
            added.prev.next = added;
            added.next.prev = added;
        }
    }

    /** Inserts {@code added} into the list after this actor. */
    public final void insertAfter(Actor added) {
        // Same rule as insertBefore: an unlinked anchor leaves added untouched.
        if (this.next != null) {
            added.prev = this;
            added.next = this.next;
            added.prev.next = added;
            added.next.prev = added;
        }
    }

    /** Keeps {@link #partner}'s attachment point on this actor's attachment point. */
    private void syncChild() {
        // Uses the attach points of the current frames of both animators, so it has to run after
        // frame changes; update calls it last, after applying velocity. Example: x = 100 px, this
        // attachX = 10 and partner attachX = 3 put the partner at 107 px, or at 93 px when this
        // actor is mirrored.
        if (this.partner == null) {
            return;
        }
        if ((this.flags & 1) == 0) {
            this.partner.x = this.x + (this.animator.attachX << 8) - (this.partner.animator.attachX << 8);
        } else {
            this.partner.x = this.x - (this.animator.attachX << 8) + (this.partner.animator.attachX << 8);
        }
        this.partner.y = this.y + (this.animator.attachY << 8) - (this.partner.animator.attachY << 8);
    }

    /** Places this actor at a pixel position and records it as its start position. */
    public final void setPosition(int px, int py) {
        // Converts whole pixels to 24.8 by shifting left 8, so 40 px becomes 10240.
        this.x = px << 8;
        this.y = py << 8;
        this.startX = this.x;
        this.startY = this.y;
    }

    /**
     * Moves {@code v} towards {@code target} by {@code step},
     * clamping at the target.
     */
    private static int approach(int v, int target, int step) {
        // Never overshoots: approach(5, 0, 3) gives 2 and then 0, not -1. A value already at the
        // target is returned unchanged. step must not be negative, or the value moves away from
        // the target.
        if (v > target) {
            v -= step;
            if (v < target) {
                v = target;
            }
        } else if (v < target) {
            v += step;
            if (v > target) {
                v = target;
            }
        }
        return v;
    }

    /** Returns {@code v} limited to {@code [lo, hi]}. */
    private static int clamp(int v, int lo, int hi) {
        // Expects lo <= hi; values equal to a bound are returned unchanged.
        if (v < lo) {
            return lo;
        }
        return v > hi ? hi : v;
    }

    /** Whole-pixel hitbox intersection of this actor against {@code o}. */
    private boolean collidesWith(Actor o) {
        // Tests the box at this actor's current position; the shift to whole pixels drops
        // sub-pixel movement.
        return overlapsAt(o, this.x, this.y);
    }

    /** Hitbox intersection with this actor's box placed at {@code (px, py)}. */
    private boolean overlapsAt(Actor other, int px, int py) {
        // Returns false when either actor has no animator, so sprite-less actors never collide.
        if (this.animator == null || other.animator == null) {
            return false;
        }
        int l;
        int r;
        // A mirrored box is reflected about x with a one-pixel correction. Example: x = 50,
        // hitLeft = -4, hitRight = 6 spans 46..56 facing right and 45..55 facing left.
        if ((this.flags & 1) != 0) {
            l = (px >> 8) - this.animator.hitRight() + 1;
            r = (px >> 8) - this.animator.hitLeft() + 1;
        } else {
            l = (px >> 8) + this.animator.hitLeft();
            r = (px >> 8) + this.animator.hitRight();
        }
        int t = (py >> 8) + this.animator.hitTop();
        int b = (py >> 8) + this.animator.hitBottom();
        int l2;
        int r2;
        if ((other.flags & 1) != 0) {
            l2 = (other.x >> 8) - other.animator.hitRight() + 1;
            r2 = (other.x >> 8) - other.animator.hitLeft() + 1;
        } else {
            l2 = (other.x >> 8) + other.animator.hitLeft();
            r2 = (other.x >> 8) + other.animator.hitRight();
        }
        int t2 = (other.y >> 8) + other.animator.hitTop();
        int b2 = (other.y >> 8) + other.animator.hitBottom();
        // A box with zero or negative width or height never collides.
        if (r <= l || b <= t || r2 <= l2 || b2 <= t2) {
            return false;
        }
        // The edges are inclusive, so boxes that only touch along an edge count as overlapping.
        return l <= r2 && r >= l2 && t <= b2 && b >= t2;
    }

    /** Whether this actor's sprite currently intersects the view. */
    public final boolean isOnScreen() {
        // An actor without a sprite counts as visible, so code that unlinks actors once they leave
        // the screen never removes it.
        if (this.animator == null) {
            return true;
        }
        switch (this.type) {
            // Type 31 (the counter drawn by drawScore) always counts as visible, whatever its
            // position.
            case 0x1f:
                return true;
            default:
                int left;
                int right;
                if ((this.flags & 1) != 0) {
                    // World pixels become screen pixels by subtracting the scroll offset and
                    // adding the panel origin; a mirrored sprite extends left of its x by
                    // boundsOffsetX.
                    right = (this.x >> 8) - this.animator.boundsOffsetX - LevelScene.scrollX + LevelScene.panelLeft;
                    left = right - this.animator.boundsWidth + 1;
                } else {
                    left = (this.x >> 8) + this.animator.boundsOffsetX - LevelScene.scrollX + LevelScene.panelLeft;
                    right = left + this.animator.boundsWidth - 1;
                }
                int top = (this.y >> 8) + this.animator.boundsOffsetY - LevelScene.scrollY + LevelScene.panelTop;
                int bottom = top + this.animator.boundsHeight - 1;
                // Inclusive test against the panel rectangle panelLeft..panelLeft+viewWidth-1 by
                // panelTop..panelTop+viewHeight-1; any overlap of a single pixel counts.
                return right >= LevelScene.panelLeft
                        && left <= LevelScene.panelLeft + LevelScene.viewWidth - 1
                        && bottom >= LevelScene.panelTop
                        && top <= LevelScene.panelTop + LevelScene.viewHeight - 1;
        }
    }

    /** Switches to {@code newAction} and runs the type's entry code. */
    public final void setAction(int newAction) {
        // The action is stored before dispatch so the entry code sees it. Entry code may call
        // setAction again (many spawn states chain straight into 1), so the final action can
        // differ from newAction. Types with no case here, such as 2, 3, 6, 7, 39 and 43, only
        // record the value.
        this.action = newAction;
        switch (this.type) {
            case 0:
                initSpawn();
                return;
            case 1:
                applyFrame();
                return;
            case 4:
                initDoor();
                return;
            case 5:
                initSpring();
                return;
            case 8:
                initPatrol();
                return;
            case 9:
                initCannon();
                return;
            case 10:
                initGuide();
                return;
            case 11:
                stepBounceBack();
                return;
            case 12:
                initBrute();
                return;
            case 13:
                stepFlyBy();
                return;
            case 14:
                initDrill();
                return;
            case 15:
                initBoss();
                return;
            case 16:
                initQuestGiver();
                return;
            case 17:
                initMessenger();
                return;
            case 18:
                initLever();
                return;
            case 19:
                stepOrbit();
                return;
            case 20:
                initWalker();
                return;
            case 21:
                initPickup();
                return;
            case 22:
                initRunner();
                return;
            case 23:
                initThrow();
                return;
            case 24:
                initShadow();
                return;
            case 25:
                initSpark();
                return;
            case 26:
                initSparkEmitter();
                return;
            case 27:
            case 28:
                return;
            case 29:
                initTimingBar();
                return;
            case 30:
                initMarker();
                return;
            case 31:
                return;
            case 32:
                initJumper();
                return;
            case 33:
                initFlag();
                return;
            case 34:
                stepSpawnWave();
                return;
            case 35:
                initFish();
                return;
            case 36:
                initHook();
                return;
            case 37:
                initShot();
                return;
            case 38:
                stepDrift();
                return;
            case 40:
                initThrower();
                return;
            case 41:
                initProjectile();
                return;
            case 42:
                initTarget();
                return;
            case 44:
                stepRelease();
                return;
            case 45:
                initScooter();
                return;
            case 46:
                initPowerUp();
                return;
            case 47:
                initCrane();
                return;
            case 48:
                initShip();
                return;
            case 49:
                initClaw();
                return;
            case 50:
                initBalloon();
                return;
            case 51:
                initBumper();
                return;
            case 52:
                initRacer();
                return;
            case 53:
                initRival();
                return;
            case 54:
                initCheckpoint();
                return;
            default:
                return;
        }
    }

    /**
     * Per-frame tick: counts down the blink timer, runs the type's per-frame
     * code unless frozen (flag 4), then applies velocity.
     */
    public final void update() {
        // The blink timer counts down even while the actor is frozen, so frozen actors still
        // finish blinking.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        // The early return also skips velocity and syncChild, so a frozen actor and its partner
        // stay where they are.
        if ((this.flags & 4) != 0) {
            return;
        }
        switch (this.type) {
            case 0:
                stepPlayer();
                break;
            case 1:
            case 30:
                break;
            case 4:
                stepDoor();
                break;
            case 5:
                stepSpring();
                break;
            case 7:
                stepExit();
                break;
            case 8:
                stepPatrol();
                break;
            case 9:
                stepCannon();
                break;
            case 10:
                stepGuide();
                break;
            case 11:
                stepDefend();
                break;
            case 12:
                stepBrute();
                break;
            case 13:
                stepWatch();
                break;
            case 14:
                stepDrill();
                break;
            case 15:
                stepBoss();
                break;
            case 16:
                stepQuestGiver();
                break;
            case 17:
                stepMessenger();
                break;
            case 18:
                stepLever();
                break;
            case 19:
                stepClimb();
                break;
            case 20:
                stepWalker();
                break;
            case 21:
                stepPickup();
                break;
            case 22:
                stepRunner();
                break;
            case 23:
                stepThrow();
                break;
            case 24:
                stepShadow();
                break;
            case 25:
                stepSpark();
                break;
            case 28:
                stepFinishLine();
                break;
            case 29:
                stepTimingBar();
                break;
            case 31:
                stepCounter();
                break;
            case 32:
                stepJumper();
                break;
            case 33:
                stepFlag();
                break;
            case 34:
                stepBossMove();
                break;
            case 35:
                stepFish();
                break;
            case 36:
                stepHook();
                break;
            case 37:
                stepShot();
                break;
            case 38:
                stepRide2();
                break;
            case 40:
                stepThrower();
                break;
            case 41:
                stepProjectile();
                break;
            case 42:
                stepTarget();
                break;
            case 44:
                attachToParent();
                break;
            case 45:
                stepScooter();
                break;
            case 46:
                stepPowerUp();
                break;
            case 47:
                stepCrane();
                break;
            case 48:
                stepShip();
                break;
            case 49:
                stepClaw();
                break;
            case 50:
                stepBalloon();
                break;
            case 51:
                stepBumper();
                break;
            case 52:
                stepRacer();
                break;
            case 53:
                stepRival();
                break;
            case 54:
                stepCheckpoint();
                break;
            default:
                // Types without per-frame code just run their animation.
                if (this.animator != null) {
                    this.animator.advance();
                    break;
                }
                break;
        }
        // Velocity is added after the step code, so step code that writes x or y directly still
        // gets vx and vy added on top. updateTileCollision relies on this by rewriting vx and vy
        // so that this addition lands on the corrected position.
        this.x += this.vx;
        this.y += this.vy;
        // Runs last so the partner follows the position just reached.
        syncChild();
    }

    /**
     * Renders the actor and its type-specific overlays (health bars, score box,
     * lines) at its screen position. Sprites are skipped when hidden,
     * off-screen or blinking.
     */
    public final void draw(Graphics g) {
        // Boss health bar while it is stunned (8) or charging (2, 3), hidden while the screen
        // shakes. The 40 px bar is scaled from 150 hit points: health 75 gives w = 50 and a 20 px
        // red fill.
        if (this.type == 0x0f && LevelScene.shaking == 0
                && (this.action == 8 || this.action == 2 || this.action == 3)) {
            int bx = ((this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft) - 20;
            int by = ((this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop) - this.animator.anchorY - 8;
            if (this.action != 5) {
                g.setColor(0);
                g.fillRect(bx - 1, by - 1, 42, 6);
            }
            // At zero health only the black frame is drawn.
            if (this.health != 0) {
                int w = (this.health * 100) / 150;
                g.setColor(0xff0000);
                g.fillRect(bx, by, 40 * w / 100, 4);
            }
        }
        // Score box for types 23 and 41 in action 1 and type 32 in action 4. It is drawn in screen
        // space, centred 10 px above the bottom, before the visibility checks below, so the score
        // stays visible while the sprite is hidden or off-screen.
        if ((this.type == 0x17 || this.type == 0x29) && this.action == 1
                || this.type == 0x20 && this.action == 4) {
            int h = GameCanvas.textHeight;
            int x = (GameCanvas.screenWidth - 65) >> 1;
            int y = (GameCanvas.screenHeight - h) - 10;
            g.setColor(0x291615);
            g.fillRect(x, y, 65, h);
            g.setColor(0xffffff);
            g.drawRect(x, y, 65, h);
            String s = GameCanvas.formatNumber(this.score);
            int tx = (GameCanvas.screenWidth - GameCanvas.textWidth(s)) >> 1;
            GameCanvas.drawText(g, s, tx, y + (GameCanvas.textHeight - 1));
        }
        // Flag 8 hides the sprite, and odd cooldown values skip drawing, so a cooling-down actor
        // blinks every other frame. The overlays above are drawn regardless.
        if ((this.flags & 8) != 0 || !isOnScreen() || (this.cooldown & 1) != 0) {
            return;
        }
        switch (this.type) {
            case 25:
                g.setColor(0xffffff);
                // Spark points are laid out x0, x1, y0, y1 in 24.8. A spark whose two ends
                // coincide draws nothing.
                if (this.points[0] != this.points[1] || this.points[2] != this.points[3]) {
                    g.drawLine((this.points[0] >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                            (this.points[2] >> 8) - LevelScene.scrollY + LevelScene.panelTop,
                            (this.points[1] >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                            (this.points[3] >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                    break;
                } else {
                    return;
                }
            case 29:
            case 30:
                // Timing bar and marker are drawn in screen space, centred horizontally and 15 px
                // above the bottom, each shifted by its score in whole pixels. For the marker that
                // is its offset from the bar's centre.
                this.animator.draw(g, (GameCanvas.screenWidth >> 1) + (this.score >> 8), GameCanvas.screenHeight - 15);
                return;
            case 31:
                drawScore(g);
                return;
            case 33:
                g.setColor(0xff0000);
                // Red line from the flag's anchor (startX, startY) to its current position; the
                // flag sprite is drawn unmirrored.
                g.drawLine((this.startX >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                        (this.startY >> 8) - LevelScene.scrollY + LevelScene.panelTop,
                        (this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                        (this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                this.animator.draw(g, (this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                        (this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                return;
            case 35:
                g.setColor(0xffffff);
                int hx = (this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft;
                int hy = ((this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop) + (this.animator.frameHeight >> 1);
                // The bar sits behind the fish: to its left when it faces right.
                if ((this.flags & 1) == 0) {
                    hx -= this.animator.frameWidth;
                }
                // The resistance bar appears only while hooked (action 2). Example: health 50 with
                // frameWidth 31 fills 15 px.
                if (this.action == 2) {
                    g.fillRect(hx, hy, this.animator.frameWidth, 4);
                    g.setColor(0);
                    g.drawRect(hx, hy, this.animator.frameWidth, 4);
                    int fw = (this.health * (this.animator.frameWidth - 1)) / 100;
                    g.setColor(0xff0000);
                    g.fillRect(hx + 1, hy + 1, fw, 3);
                }
                this.animator.flip = (this.flags & 1) != 0 ? 2 : 0;
                this.animator.draw(g, (this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                        (this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                return;
            case 36:
                // The line runs from the hook's attach point to its parent. A second line in
                // another colour, offset by one pixel, gives it two-tone thickness. parent must be
                // set before the hook is drawn.
                g.setColor(90, 140, 181);
                g.drawLine((this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft + this.animator.attachX,
                        (this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop + this.animator.attachY,
                        (this.parent.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                        (this.parent.y >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                g.setColor(99, 107, 132);
                g.drawLine(((this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft + this.animator.attachX) + 1,
                        ((this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop + this.animator.attachY) + 1,
                        ((this.parent.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft) + 1,
                        (this.parent.y >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                this.animator.draw(g, (this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                        (this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                return;
            default:
                if (this.animator != null) {
                    this.animator.flip = (this.flags & 1) != 0 ? 2 : 0;
                    this.animator.draw(g, (this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft,
                            (this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop);
                    return;
                }
                return;
        }
    }

    // ------------------------------------------------------------------
    // Combat / collision helpers
    // ------------------------------------------------------------------

    /**
     * This actor was struck. When {@code fromRight} is set it turns relative to
     * the attacker and enters the hit reaction action 8. A 20-frame
     * invulnerability ({@link #cooldown}) gates further hits.
     */
    private void takeHit(int damage, boolean fromRight, int attackerFlags) {
        // Any nonzero cooldown blocks the hit completely: no damage, no turn, no knockback.
        if (this.cooldown != 0) {
            return;
        }
        // Only hits that request knockback turn the target. Its new facing bit is the opposite of
        // the attacker's, so an attacker facing right (bit clear) leaves it facing left, towards
        // the attacker, in the knockback action 8.
        if (fromRight) {
            this.flags &= 0xfffffffe;
            this.flags |= (attackerFlags & 1) ^ 1;
            setAction(8);
        }
        // Twenty frames of cooldown both block further hits and make draw blink the sprite.
        this.cooldown = 20;
        this.health -= damage;
        if (this.health < 0) {
            this.health = 0;
        }
        // Bit 128 marks the actor whose 0..4 health feeds hudValues[3] as a percentage, so 3 shows
        // as 75. At zero health it calls resetPage and refills to 4.
        if ((this.flags & 128) != 0) {
            if (this.health == 0) {
                GameCanvas.resetPage();
                this.health = 4;
            }
            LevelScene.hudValues[3] = (this.health * 100) / 4;
        }
    }

    /**
     * Whether the player is vertically within this actor's span and less than
     * {@code range} pixels away horizontally: on either side when
     * {@code centered}, otherwise in the facing direction.
     */
    private boolean hasTargetAhead(int range, boolean centered) {
        // Vertical test: the player's top edge (y plus hitTop) must be above this actor's y, and
        // the player's y must be below this actor's top edge; otherwise no distance is checked.
        if (LevelScene.player.y + (LevelScene.player.animator.hitTop() << 8) >= this.y
                || LevelScene.player.y <= this.y + (this.animator.hitTop() << 8)) {
            return false;
        }
        if (centered) {
            return Math.abs(LevelScene.player.x - this.x) < (range << 8);
        }
        // Not centred: the player must be strictly in front within range pixels, to the right when
        // the facing bit is clear and to the left when it is set.
        if ((this.flags & 1) == 0) {
            return LevelScene.player.x > this.x && LevelScene.player.x < this.x + (range << 8);
        }
        return LevelScene.player.x < this.x && LevelScene.player.x > this.x - (range << 8);
    }

    /**
     * When the grounded player overlaps this actor, marks the player as in
     * contact (flag 0x4000); returns {@code true} if the player is in action 9.
     */
    private boolean canHitPlayer() {
        // Needs the player standing (0x200) and not in action 3. Touching sets 0x4000, which makes
        // stepPlayer turn the next key-16 press into action 9 instead of 3. So this returns true
        // only after the player has pressed that key while touching.
        if ((LevelScene.player.flags & 0x200) != 0 && LevelScene.player.action != 3
                && collidesWith(LevelScene.player)) {
            LevelScene.player.flags |= 0x4000;
            if (LevelScene.player.action == 9) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trims the velocity against the tile map: stops at walls (flags 0x400 /
     * 0x800) and lands on the ground (flag 0x200). Returns whether anything was
     * hit.
     */
    private boolean updateTileCollision() {
        // Clears the ground and wall bits (0x100 to 0x800) on every call; they are set again only
        // by what this call finds. Tile flag 2 is a wall; any nonzero flag below the feet is
        // ground. Cells are 16 px wide.
        this.flags &= 0xfffff0ff;
        int nx = this.x + this.vx;
        int tx = nx >> 8;
        int ty = this.y >> 8;
        // Moving into a wall pixel snaps x to the nearer outside edge of that 16 px cell. Example:
        // tx = 37 is 5 px into the cell starting at 32, so tx becomes 31; at 40 or more it becomes
        // 48.
        if (GameCanvas.level.getTileFlag(tx, ty) == 2) {
            int cellX = tx / 16 * 16;
            if (tx - cellX < 8) {
                tx = cellX - 1;
            } else {
                tx = cellX + 16;
            }
            nx = tx << 8;
        }
        boolean hit = false;
        // A wall just left of tx puts x at the start of the next cell. Example: tx = 48 with a
        // wall at 47 stays at 48, sets 0x400 and stops horizontal motion.
        if (GameCanvas.level.getTileFlag(tx - 1, ty) == 2) {
            tx = (tx - 1) / 16 * 16;
            tx += 16;
            nx = tx << 8;
            this.flags |= 0x400;
            this.vx = 0;
            hit = true;
        } else if (GameCanvas.level.getTileFlag(tx + 1, ty) == 2) {
            tx = (tx + 1) / 16 * 16;
            tx--;
            nx = tx << 8;
            this.flags |= 0x800;
            this.vx = 0;
            hit = true;
        }
        int ny = this.y + this.vy;
        int nty = ny >> 8;
        // Only when falling or still: a solid tile one pixel below the new y lands the actor on
        // the last row above that cell. Example: nty + 1 = 70 gives cellY = 63.
        if (this.vy >= 0 && GameCanvas.level.getTileFlag(tx, nty + 1) != 0) {
            this.flags |= 0x200;
            int cellY = (nty + 1) / 16 * 16;
            cellY--;
            ny = cellY << 8;
            hit = true;
        }
        // Returns the correction as velocity, so update's own addition lands on the corrected
        // position and nothing else moves the actor here.
        this.vx = nx - this.x;
        this.vy = ny - this.y;
        return hit;
    }

    /** Player entry code for each action. */
    private void initSpawn() {
        // Player entry code. Besides setting sequences and velocity, action -1 creates the type-44
        // overlay that stepPlayer drives every frame.
        switch (this.action) {
            case -1:
                // Overlay linked both ways: it follows this actor through attachToParent, and
                // sequence 4 places it above the player's anchor. It is inserted after the player.
                this.parent = new Actor(44);
                this.parent.parent = this;
                this.parent.setAction(0);
                this.parent.animator.setSequence(4);
                insertAfter(this.parent);
                // Set directly so that falling through into the action-0 reset below does not run
                // setAction again.
                this.action = 0;
                // fall through
            case 0:
            case 9:
                break;
            case 1:
                this.animator.setSequence(0);
                return;
            case 3:
                this.vx = 0;
                this.animator.setSequence(4);
                return;
            case 4:
                this.animator.setSequence(1);
                this.animator.setFrame(0);
                return;
            case 7:
                this.vx = 0;
                this.vy = 0;
                this.animator.setSequence(5);
                return;
            case 8:
                // Knockback lasts 15 frames, counted down in stepPlayer.
                this.counter = 15;
                this.animator.setSequence(1);
                this.animator.setFrame(2);
                return;
            case 11:
                this.vx = 0;
                this.animator.setSequence(3);
                return;
            default:
                return;
        }
        // Shared by spawn, stand (0) and action 9: stops all motion and shows sequence 2.
        this.vy = 0;
        this.vx = 0;
        this.animator.setSequence(2);
    }

    /**
     * Player per-frame control. Actions: 0 stand, 1 walk, 3/9 action
     * animations, 4 airborne, 7 special animation, 8 knockback, 11 while down
     * is held.
     */
    private void stepPlayer() {
        // Accelerations for this frame, added to the velocity after the action switch and before
        // friction and speed caps.
        int ax = 0;
        int ay = 0;
        // Bits 0x100 and 0x200 are the ground bits. Without either, every action except 7, 8 and 4
        // itself switches to airborne. Entering 4 this way keeps the current velocity.
        if (this.action != 7 && this.action != 8 && this.action != 4 && (this.flags & 768) == 0) {
            setAction(4);
        }
        switch (this.action) {
            case 0:
                this.animator.advance();
                // Both bits set (the boss defeat sets 0x3000) lock all standing input; only the
                // animation runs.
                if ((this.flags & 12288) == 12288) {
                    break;
                }
                if ((GameCanvas.keysDown & 1) != 0) {
                    // Jump: vy becomes -12 px per frame, and a held direction adds a horizontal
                    // push. Gravity of 512 per airborne frame brings vy to 0 after 6 frames.
                    this.vy = -3072;
                    if ((GameCanvas.keysDown & 2) != 0) {
                        ax = -2048;
                    } else if ((GameCanvas.keysDown & 4) != 0) {
                        ax = 2048;
                    }
                    setAction(4);
                } else if ((GameCanvas.keysDown & 8) != 0) {
                    setAction(11);
                } else if ((GameCanvas.keysPressed & 16) != 0) {
                    ax = 0;
                    if ((this.flags & 16384) == 0) {
                        setAction(3);
                    } else {
                        setAction(9);
                    }
                }
                // Checked after jump, down and attack, so a held direction with no wall on that
                // side also switches to walking in the same frame.
                if (((GameCanvas.keysDown & 2) != 0 && (this.flags & 1024) == 0)
                        || ((GameCanvas.keysDown & 4) != 0 && (this.flags & 2048) == 0)) {
                    ax = (GameCanvas.keysDown & 2) != 0 ? -2048 : 2048;
                    setAction(1);
                    break;
                }
                break;
            case 1:
                this.animator.advance();
                if ((GameCanvas.keysDown & 4) != 0) {
                    // Walking into a wall, or holding a direction while still moving the other
                    // way, zeroes vx; that leaves ax at 0, and the check below drops back to
                    // standing.
                    if ((this.flags & 2048) == 0 && this.vx >= 0) {
                        ax = 2048;
                    } else {
                        this.vx = 0;
                    }
                } else if ((GameCanvas.keysDown & 2) != 0) {
                    if ((this.flags & 1024) == 0 && this.vx <= 0) {
                        ax = -2048;
                    } else {
                        this.vx = 0;
                    }
                }
                if (ax == 0) {
                    setAction(0);
                    break;
                } else if ((GameCanvas.keysDown & 1) != 0) {
                    this.vy = -3072;
                    setAction(4);
                    break;
                } else if ((GameCanvas.keysDown & 8) != 0) {
                    ax = 0;
                    setAction(11);
                    break;
                } else if ((GameCanvas.keysPressed & 16) != 0) {
                    ax = 0;
                    if ((this.flags & 16384) == 0) {
                        setAction(3);
                        break;
                    } else {
                        setAction(9);
                        break;
                    }
                } else {
                    break;
                }
            case 3:
            case 9:
                // advance() returning true is treated as the end of the sequence, which ends the
                // action.
                if (this.animator.advance()) {
                    setAction(0);
                    break;
                }
                break;
            case 4:
                // Landing: when falling or still with a ground bit set, the player walks if moving
                // and stands if not.
                if (this.vy >= 0 && (this.flags & 768) != 0) {
                    this.vy = 0;
                    setAction((this.vx != 0 ? 1 : 0));
                    break;
                } else {
                    // Holds the last frame of the jump sequence instead of looping.
                    if (this.animator.frame < this.animator.frameCount - 1) {
                        this.animator.advance();
                    }
                    // Air control is a quarter of ground acceleration (512 instead of 2048), with
                    // gravity 512 per frame.
                    if ((GameCanvas.keysDown & 4) != 0 && (this.flags & 2048) == 0) {
                        ax = 512;
                    } else if ((GameCanvas.keysDown & 2) != 0 && (this.flags & 1024) == 0) {
                        ax = -512;
                    }
                    ay = 512;
                    break;
                }
            default:
                break;
            case 7:
                if (this.animator.advance()) {
                    this.cooldown = 40;
                    setAction(0);
                    break;
                }
                break;
            case 8:
                // Knockback pushes against the facing direction at 8 px per frame while gravity
                // keeps pulling, until the 15-frame counter ends.
                if ((this.flags & 1) != 0) {
                    this.vx = 2048;
                } else {
                    this.vx = -2048;
                }
                ay = 512;
                this.counter--;
                if (this.counter == 0) {
                    setAction(0);
                    break;
                }
                break;
            case 11:
                if ((GameCanvas.keysDown & 8) == 0) {
                    setAction(0);
                }
                break;
        }
        this.vx += ax;
        this.vy += ay;
        // Friction of 64 per frame comes before the caps. Example: walking adds 2048 to vx 2048,
        // giving 4096, then 4032 after friction, then 2048 after the cap, so top speed is reached
        // in one frame.
        this.vx = approach(this.vx, 0, 64);
        if (this.vx > 2048) {
            this.vx = 2048;
        } else if (this.vx < -2048) {
            this.vx = -2048;
        }
        // Falling is capped at 16 px per frame and rising at -16 px per frame.
        if (this.vy > 0x1000) {
            this.vy = 0x1000;
        } else if (this.vy < -4096) {
            this.vy = -4096;
        }
        // The special action 7 ignores tiles, keeping its position while its animation plays.
        if (this.action != 7) {
            updateTileCollision();
        }
        // Facing follows this frame's acceleration only; coasting or standing keeps the old
        // facing.
        if (ax > 0) {
            this.flags &= 0xfffffffe;
        } else if (ax < 0) {
            this.flags |= 1;
        }
        // 0x4000 is consumed every frame. The overlay gets action 1 (shown) only on frames where
        // canHitPlayer marked contact, and action 0 (hidden) otherwise.
        if ((this.flags & 16384) != 0) {
            this.flags &= 0xffffbfff;
            this.parent.setAction(1);
        } else {
            this.parent.setAction(0);
        }
    }

    /** Shows frame {@code args[0] - 1}. */
    private void applyFrame() {
        // args[0] is 1-based: 1 shows frame 0.
        this.animator.setFrame(this.args[0] - 1);
    }

    private void initSpring() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                break;
        }
    }

    /** Bounces a falling player that lands on this actor. */
    private void stepSpring() {
        switch (this.action) {
            case -1:
                // Bounces only a player above the spring's y, overlapping it and falling, throwing
                // it up at 16 px per frame; action 1 plays the spring's animation once and then
                // rearms it.
                if (LevelScene.player.y < this.y && collidesWith(LevelScene.player) && LevelScene.player.vy > 0) {
                    LevelScene.player.vy = -4096;
                    LevelScene.player.setAction(4);
                    setAction(1);
                    return;
                }
                break;
            case 1:
                if (this.animator.advance()) {
                    setAction(-1);
                }
                break;
        }
    }

    /** Starts a transition to the destination in {@code args} when the player touches it. */
    private void stepExit() {
        this.animator.advance();
        // transitionArg2 must be 0 for a transition to start, and starting one sets it to half the
        // screen height, so repeated contact cannot restart it. The player's health is copied to
        // displayHealth first.
        if (GameCanvas.transitionArg2 == 0 && canHitPlayer()) {
            GameCanvas.displayHealth = LevelScene.player.health;
            GameCanvas.transitionMode = 3;
            // args[0] is a byte, so values above 127 arrive negative.
            GameCanvas.transitionDest = 0 + this.args[0];
            GameCanvas.transitionArg1 = this.args[1];
            GameCanvas.transitionArg2 = GameCanvas.screenHeight >> 1;
        }
    }

    /**
     * Enemy holding a projectile (type 37) that it creates on spawn; action 5
     * knocks the enemy away.
     */
    private void initPatrol() {
        // Patrol entry code. Action -1 builds the held shot, 1 walks, 3 throws and 5 is knocked
        // away.
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                // The shot is both partner, so syncChild holds it at the hand, and parent, a
                // reference that stays after stepPatrol clears partner on release. Inserted before
                // this actor.
                this.partner = new Actor(37);
                this.parent = this.partner;
                syncChild();
                this.parent.setAction(-1);
                this.parent.flags = this.flags & 1;
                this.parent.animator.setSequence(1);
                insertBefore(this.parent);
                this.vx = 0;
                return;
            case 1:
                this.animator.setSequence(1);
                this.parent.animator.setSequence(3);
                this.counter = 20;
                return;
            case 3:
                this.animator.setSequence(2);
                this.parent.animator.setSequence(4);
                this.counter = 20;
                this.vx = 0;
                return;
            case 5:
                // Faces opposite to the player's facing, which means towards the player, then
                // flies in the player's facing direction: a player facing right sends it right at
                // 2 px per frame, and upward.
                this.flags &= 0xfffffffe;
                this.flags |= (LevelScene.player.flags & 1) ^ 1;
                this.flags |= 2;
                this.animator.setSequence(3);
                // stepPatrol gives a released shot sequence 2; a shot whose phase is not 2 is
                // still held and is removed with the patrol.
                if (this.parent.animator.phase != 2) {
                    this.parent.unlink();
                }
                if ((this.flags & 1) == 0) {
                    this.vx = -512;
                } else {
                    this.vx = 512;
                }
                this.vy = -4096;
                return;
            default:
                return;
        }
    }

    /** Patrols around its start position and throws its projectile when the player is ahead. */
    private void stepPatrol() {
        // Contact with an attacking player (action 3) knocks the patrol away from any action,
        // including while already in 5, which re-runs the entry code.
        if (collidesWith(LevelScene.player) && LevelScene.player.action == 3) {
            setAction(5);
        }
        switch (this.action) {
            case -1:
                this.animator.advance();
                // Waits out counter (10 after a throw) before deciding between throwing and
                // patrolling.
                this.counter--;
                if (this.counter > 0) {
                    return;
                } else if (hasTargetAhead(GameCanvas.screenWidth >> 1, false)) {
                    setAction(3);
                    return;
                } else {
                    setAction(1);
                    return;
                }
            case 1:
                this.animator.advance();
                if (hasTargetAhead(GameCanvas.screenWidth >> 1, false)) {
                    setAction(3);
                    return;
                }
                // args[0] is read as unsigned 0..255: a byte of -56 becomes 200 px of patrol range
                // each side of startX.
                int range = this.args[0];
                if (range < 0) {
                    range += 256;
                }
                int range2 = range << 8;
                if ((this.flags & 1) == 0) {
                    // Turns 3 px before the limit. Example: startX 100 px with range 40 turns once
                    // x + 3 exceeds 140 px.
                    if (this.x + 768 > this.startX + range2) {
                        this.flags |= 1;
                    }
                } else if (this.x - 768 < this.startX - range2) {
                    this.flags ^= 1;
                }
                // Walks at 3 px per frame and keeps the held shot's facing matched.
                if ((this.flags & 1) == 0) {
                    this.vx = 768;
                    this.partner.flags &= 0xfffffffe;
                    return;
                } else {
                    this.vx = -768;
                    this.partner.flags |= 1;
                    return;
                }
            case 3:
                if (this.animator.advance()) {
                    this.counter = 10;
                    setAction(-1);
                    return;
                }
                // Once the throw passes frame 0 the shot is released (action 1, flying sequence 2)
                // and partner is cleared so it is no longer dragged along; this runs only once per
                // throw.
                if (this.partner != null && this.animator.frame > 0) {
                    this.partner.setAction(1);
                    this.partner.animator.setSequence(2);
                    syncChild();
                    this.partner = null;
                    return;
                }
                return;
            case 5:
                // Knocked patrols keep accelerating upward by 2 px per frame per frame and are
                // unlinked once off-screen.
                if (isOnScreen()) {
                    this.vy -= 512;
                    return;
                } else {
                    unlink();
                    return;
                }
            default:
                return;
        }
    }

    /** Stationary shooter: action 1 creates a projectile of type 37 or 38 ({@code args[0]}). */
    private void initCannon() {
        // Cannon entry code. A new shot is created on every firing: args[0] of 0 picks type 37,
        // anything else type 38. It is inserted after the cannon and takes the cannon's facing.
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                return;
            case 1:
                this.animator.setSequence(1);
                int shotType;
                if (this.args[0] == 0) {
                    shotType = 37;
                } else {
                    shotType = 38;
                }
                this.partner = new Actor(shotType);
                this.parent = this.partner;
                syncChild();
                this.parent.flags = this.flags & 1;
                this.parent.setAction(-1);
                this.parent.animator.setSequence(0);
                insertAfter(this.parent);
                break;
            default:
                break;
        }
    }

    private void stepCannon() {
        switch (this.action) {
            case -1:
                this.animator.advance();
                // Waits out counter (20 after each shot) before looking for the player.
                if (--this.counter > 0) {
                    return;
                }
                // Range ahead is 128 px, or 32 px when args[0] is 1; only the player's x is
                // checked, not its height.
                int reach = 32768;
                if (this.args[0] == 1) {
                    reach = 8192;
                }
                if ((this.flags & 1) == 0) {
                    if (LevelScene.player.x > this.x && LevelScene.player.x < this.x + reach) {
                        setAction(1);
                        return;
                    }
                    break;
                }
                if (LevelScene.player.x < this.x && LevelScene.player.x > this.x - reach) {
                    setAction(1);
                    return;
                }
                break;
            case 1:
                if (this.animator.advance()) {
                    this.counter = 20;
                    setAction(-1);
                    return;
                }
                // Releases the shot once the firing animation passes frame 0, then drops partner
                // so the shot flies free.
                if (this.partner != null && this.animator.frame > 0) {
                    this.partner.setAction(1);
                    this.partner = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shot entry code. Action 1 launches with phase 0 diagonally down at 16 px per frame on each
     * axis, or straight ahead otherwise, mirrored by the facing bit. Action 5 stops it and gives
     * it 8 frames of blinking before removal.
     */
    private void initShot() {
        switch (this.action) {
            case -1:
                return;
            case 1:
                this.flags |= 2;
                if (this.animator.phase == 0) {
                    this.vy = 0x1000;
                    this.vx = 0x1000;
                } else {
                    this.vx = 0x1000;
                    this.vy = 0;
                }
                if ((this.flags & 1) != 0) {
                    this.vx = -this.vx;
                    return;
                }
                return;
            case 5:
                this.vy = 0;
                this.vx = 0;
                this.counter = 8;
                this.cooldown = 8;
                return;
            default:
                return;
        }
    }

    private void stepShot() {
        switch (this.action) {
            case 1:
                if (this.animator.phase == 0) {
                    // In phase 0 the horizontal speed drops by 1 px per frame each frame, so after
                    // 16 frames the shot falls straight down.
                    this.vx = approach(this.vx, 0, 256);
                }
                // Damages the player without knockback; the player's own cooldown limits this to
                // one hit per 20 frames.
                if (collidesWith(LevelScene.player)) {
                    LevelScene.player.takeHit(1, false, this.flags);
                }
                // Any nonzero tile under the shot's centre stops it.
                if (GameCanvas.level.getTileFlag(this.x >> 8, this.y >> 8) != 0) {
                    setAction(5);
                    return;
                }
                return;
            case 5:
                this.counter--;
                if (this.counter == 0) {
                    unlink();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Entry code for type 38: action 1 drops it straight down at 12 px per frame, and action 5
     * stops it with an 8-frame blinking fade and sequence 1.
     */
    private void stepDrift() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                return;
            case 1:
                this.flags |= 2;
                this.vx = 0;
                this.vy = 0x0c00;
                return;
            case 5:
                this.vy = 0;
                this.vx = 0;
                this.counter = 8;
                this.cooldown = 8;
                this.animator.setSequence(1);
                return;
            default:
                return;
        }
    }

    /**
     * Per-frame code for type 38: while falling it animates and hurts the player on contact, and
     * action 5 counts down 8 frames before unlinking.
     */
    private void stepRide2() {
        switch (this.action) {
            case -1:
                return;
            case 1:
                this.animator.advance();
                if (collidesWith(LevelScene.player)) {
                    LevelScene.player.takeHit(1, false, this.flags);
                }
                // Looks one step ahead, so the shot stops before update would move it into the
                // tile.
                if (GameCanvas.level.getTileFlag(this.x >> 8, (this.y + this.vy) >> 8) != 0) {
                    this.y += this.vy;
                    this.y = this.y - this.y % 16 + 0x0100;
                    setAction(5);
                    return;
                }
                return;
            case 5:
                this.counter--;
                if (this.counter == 0) {
                    unlink();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Type 10 entry code, gated on GameCanvas.stage. Spawn creates a type-39 marker only on stages
     * 3 and 5; on stage 4 it clears bits 4 and 8 of parent, unfreezing and showing it.
     */
    private void initGuide() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage != 3 && GameCanvas.stage != 5) {
                    if (GameCanvas.stage == 4) {
                        this.parent.flags &= ~0xc;
                        return;
                    }
                    break;
                }
                this.partner = new Actor(39);
                insertBefore(this.partner);
                return;
            case 0:
                // Talking removes the marker and opens the stage's panel.
                this.partner.unlink();
                this.partner = null;
                if (GameCanvas.stage == 3) {
                    LevelScene.showPanel(4);
                    return;
                }
                if (GameCanvas.stage == 5) {
                    LevelScene.showPanel(6);
                    return;
                }
                break;
            case 1:
                // Action 1 ends the talk and advances the stage; on stage 3 it also reveals
                // parent.
                if (GameCanvas.stage == 3) {
                    this.parent.flags &= ~0xc;
                }
                GameCanvas.stage++;
                break;
            default:
                break;
        }
    }

    private void stepGuide() {
        this.animator.advance();
        switch (this.action) {
            case -1:
                // With a marker, waits for the player to interact. Without one, it re-runs spawn
                // on stage 3 so a marker appears once the stage reaches 3.
                if (this.partner != null) {
                    if (canHitPlayer()) {
                        setAction(0);
                        return;
                    }
                    return;
                } else if (GameCanvas.stage == 3) {
                    setAction(-1);
                    return;
                } else {
                    return;
                }
            case 0:
                // Waits until LevelScene.busy clears before finishing the talk.
                if (LevelScene.busy) {
                    return;
                }
                setAction(1);
                return;
            default:
                return;
        }
    }

    /**
     * Entry code for type 11, keyed on stage and parent's type. Spawn shows itself with a marker
     * on stage 3 beside a type-4 parent or on stage 11 beside a type-7 parent. On later stages it
     * hides a type-4 parent together with itself, or on stage 12 reveals and unfreezes the parent.
     */
    private void stepBounceBack() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage == 3 && this.parent.type == 4
                        || GameCanvas.stage == 11 && this.parent.type == 7) {
                    this.flags &= ~8;
                    this.partner = new Actor(39);
                    insertBefore(this.partner);
                    return;
                }
                if (GameCanvas.stage > 3 && this.parent != null) {
                    if (this.parent.type == 4) {
                        this.parent.flags |= 8;
                        this.flags |= 8;
                        return;
                    }
                    if (GameCanvas.stage == 12) {
                        this.parent.flags &= 0xfffffff3;
                        return;
                    }
                }
                return;
            case 0:
                this.partner.unlink();
                this.partner = null;
                if (GameCanvas.stage == 11) {
                    // 0x3fffffff means bits 0 to 29 of relicMask are all set; anything less picks
                    // panel 15.
                    if (GameCanvas.relicMask == 0x3fffffff) {
                        LevelScene.showPanel(14);
                        return;
                    }
                    LevelScene.showPanel(15);
                    return;
                }
                LevelScene.showPanel(3);
                return;
            // Finishing on stage 11 reveals the parent and advances the stage; on any other stage
            // it hides the parent.
            case 1:
                if (GameCanvas.stage == 11) {
                    this.parent.flags &= 0xfffffff3;
                    GameCanvas.stage++;
                    return;
                }
                this.parent.flags |= 8;
                return;
            default:
                return;
        }
    }

    private void stepDefend() {
        switch (this.action) {
            case -1:
                // Without a marker, stages 3 and 11 re-run spawn to recreate it.
                if (this.partner == null) {
                    if (GameCanvas.stage != 3 && GameCanvas.stage != 11) {
                        return;
                    } else {
                        setAction(-1);
                        return;
                    }
                } else if (canHitPlayer()) {
                    setAction(0);
                    return;
                } else {
                    return;
                }
            case 0:
                if (LevelScene.busy) {
                    return;
                }
                // Stage 11 with relics still missing returns to spawn, so the talk can be repeated
                // later.
                if (GameCanvas.stage == 3) {
                    setAction(1);
                    return;
                } else if (GameCanvas.stage == 11) {
                    if (GameCanvas.relicMask == 0x3fffffff) {
                        setAction(1);
                        return;
                    } else {
                        setAction(-1);
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Brute entry code. Action 4 (knocked up) sets health to 0 so stepBrute stops reacting to
     * attacks, and 5 puts it back at startY, clears bits 4 and 8 on any parent, and shows sequence
     * 4.
     */
    private void initBrute() {
        switch (this.action) {
            case -1:
                this.health = 1;
                this.animator.setSequence(0);
                this.counter = 10;
                this.vx = 0;
                return;
            case 1:
                this.animator.setSequence(1);
                return;
            case 2:
                this.vx = 0;
                this.vy = 2048;
                return;
            case 3:
                this.animator.setSequence(2);
                this.vx = 0;
                return;
            case 4:
                this.health = 0;
                this.animator.setSequence(3);
                this.vx = 0;
                this.vy = -2048;
                return;
            case 5:
                if (this.parent != null) {
                    this.parent.flags &= ~0xc;
                }
                this.flags |= 2;
                this.animator.setSequence(4);
                this.y = this.startY;
                this.vy = 0;
                break;
            default:
                break;
        }
    }

    /** Walks around its start position and strikes a nearby player; knocked up when attacked. */
    private void stepBrute() {
        // Any attack contact while health is nonzero knocks the brute up, from whatever action it
        // was in.
        if (this.health != 0 && collidesWith(LevelScene.player) && LevelScene.player.action == 3) {
            setAction(4);
        }
        switch (this.action) {
            case -1:
                this.animator.advance();
                // Waits out counter (10 at spawn) before looking around; it reaches the check only
                // on the frame counter becomes 0.
                if (--this.counter != 0) {
                    return;
                }
                // Notices the player within 64 px on either side at a matching height.
                if (hasTargetAhead(64, true)) {
                    setAction(3);
                    return;
                }
                setAction(1);
                return;
            case 1:
                this.animator.advance();
                // Turns to face the player before striking.
                if (hasTargetAhead(64, true)) {
                    if (LevelScene.player.x > this.x) {
                        if ((this.flags & 1) != 0) {
                            this.flags ^= 1;
                        }
                    } else if ((this.flags & 1) == 0) {
                        this.flags |= 1;
                    }
                    setAction(3);
                    return;
                }
                // Same unsigned patrol range as the patrol type, at 2 px per frame with a 2 px
                // margin before turning.
                int range = this.args[0];
                if (range < 0) {
                    range += 256;
                }
                int reach = range << 8;
                if ((this.flags & 1) == 0) {
                    if (this.x + 512 > this.startX + reach) {
                        this.flags |= 1;
                    }
                } else if (this.x - 512 < this.startX - reach) {
                    this.flags ^= 1;
                }
                if ((this.flags & 1) == 0) {
                    this.vx = 512;
                    return;
                }
                this.vx = -512;
                return;
            case 2:
                // Falls, speeding up by 4 px per frame each frame, until it drops below startY.
                if (this.y > this.startY) {
                    setAction(5);
                    return;
                }
                this.vy += 1024;
                return;
            case 3:
                if (this.animator.advance()) {
                    setAction(-1);
                    return;
                }
                // The blow lands only after frame 4 and knocks the player back; the player's
                // cooldown limits it to one hit per 20 frames.
                if (this.animator.frame > 4 && collidesWith(LevelScene.player)) {
                    LevelScene.player.takeHit(1, true, this.flags);
                    return;
                }
                break;
            case 4:
                // Rises, speeding up by 2 px per frame each frame while drifting against its
                // facing, until 64 px above startY, then drops.
                if (this.y < this.startY - 16384) {
                    setAction(2);
                    return;
                }
                if ((this.flags & 1) == 0) {
                    this.vx -= 256;
                } else {
                    this.vx += 256;
                }
                this.vy -= 512;
                return;
            case 5: {
                boolean finished = this.animator.advance();
                // Once sequence 4 finishes it switches to sequence 5. A brute with a parent is
                // unlinked as soon as it is off-screen.
                if (this.animator.phase == 4 && finished) {
                    this.animator.setSequence(5);
                }
                if (this.parent != null && !isOnScreen()) {
                    unlink();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Entry code for type 13. From stage 3 on it uses sequence 1; on stages 1, 2 and 7 it spawns a
     * marker and the talk opens a panel for that stage. Finishing toggles the parent's freeze and
     * hidden bits on stages 1 and 7, and otherwise advances the stage.
     */
    private void stepFlyBy() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage > 2) {
                    this.animator.setSequence(1);
                }
                if (GameCanvas.stage == 1 || GameCanvas.stage == 2 || GameCanvas.stage == 7) {
                    this.partner = new Actor(39);
                    insertBefore(this.partner);
                    return;
                }
                return;
            case 0:
                this.partner.unlink();
                this.partner = null;
                if (GameCanvas.stage == 1) {
                    LevelScene.showPanel(1);
                    return;
                } else if (GameCanvas.stage == 2) {
                    this.animator.setSequence(1);
                    LevelScene.showPanel(2);
                    return;
                } else if (GameCanvas.stage == 7) {
                    LevelScene.showPanel(8);
                    return;
                } else {
                    return;
                }
            case 1:
                if (GameCanvas.stage == 1 || GameCanvas.stage == 7) {
                    this.parent.flags ^= 12;
                    return;
                } else {
                    GameCanvas.stage++;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Per-frame code for type 13, following the same marker, talk and finish pattern as stepGuide,
     * with stage 1 recreating the marker.
     */
    private void stepWatch() {
        this.animator.advance();
        switch (this.action) {
            case -1:
                if (this.partner != null) {
                    if (canHitPlayer()) {
                        setAction(0);
                        return;
                    }
                    return;
                } else if (GameCanvas.stage == 1) {
                    setAction(-1);
                    return;
                } else {
                    return;
                }
            case 0:
                if (LevelScene.busy) {
                    return;
                }
                setAction(1);
                return;
            default:
                return;
        }
    }

    /**
     * Entry code for type 14. On stage 8, spawn shows panel 10 and starts spawning walkers; on any
     * other stage it goes straight to the ending action 5.
     */
    private void initDrill() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage == 8) {
                    LevelScene.showPanel(10);
                    setAction(1);
                    return;
                }
                setAction(5);
                return;
            case 0:
                this.partner = new Actor(39);
                insertBefore(this.partner);
                return;
            case 1: {
                this.counter = 60;
                // Each entry into action 1 spawns a walker 1 px above parent, facing left, whose
                // waypoint chain starts at parent's parent, and restarts the 60-frame spawn timer.
                Actor walker = new Actor(20);
                walker.x = this.parent.x;
                walker.y = this.parent.y - 256;
                walker.flags = 3;
                walker.parent = this.parent.parent;
                walker.setAction(-1);
                insertBefore(walker);
                return;
            }
            case 5:
                if (this.partner != null) {
                    this.partner.unlink();
                    this.partner = null;
                }
                LevelScene.showPanel(11);
                break;
            default:
                break;
        }
    }

    private void stepDrill() {
        switch (this.action) {
            case 0:
                if (canHitPlayer()) {
                    setAction(5);
                    return;
                }
                break;
            case 1:
                // While parent keeps bit 8 (hidden) set, walkers keep coming every 60 frames. Once
                // parent is revealed, the stage advances and the marker appears.
                if ((this.parent.flags & 8) == 0) {
                    GameCanvas.stage++;
                    setAction(0);
                    return;
                }
                if (--this.counter == 0) {
                    setAction(1);
                    return;
                }
                break;
            case 5:
                // After the panel closes, the stage advances and a transition to destination 1
                // starts.
                if (LevelScene.busy) {
                    return;
                }
                GameCanvas.stage++;
                GameCanvas.displayHealth = LevelScene.player.health;
                GameCanvas.transitionMode = 3;
                GameCanvas.transitionDest = 1;
                GameCanvas.transitionArg2 = GameCanvas.screenHeight >> 1;
                break;
            default:
                break;
        }
    }

    /**
     * Boss entry code. Spawn sets 150 hit points, sets action 4 directly and falls through to
     * panel 13 like action 4 itself; stepBoss leaves action 4 once LevelScene.busy clears.
     */
    private void initBoss() {
        switch (this.action) {
            case -1:
                this.flags |= 2;
                this.health = 150;
                this.action = 4;
                break;
            case 0:
                this.animator.setSequence(0);
                this.vx = 0;
                this.counter = 40;
                return;
            case 1:
                this.animator.setSequence(3);
                this.counter = 20;
                return;
            case 2:
                // The charge copies the player's facing bit, so the boss charges the way the
                // player is facing at 8 px per frame.
                this.flags &= ~1;
                this.flags |= LevelScene.player.flags & 1;
                if ((this.flags & 1) == 0) {
                    this.vx = 2048;
                    return;
                }
                this.vx = -2048;
                return;
            case 3:
                this.animator.setSequence(1);
                this.counter = 20;
                return;
            case 4:
                break;
            case 5:
                // Defeat forces the player to stand and sets both 0x3000 bits, locking standing
                // input, while the boss is thrown up at 16 px per frame.
                LevelScene.player.setAction(0);
                LevelScene.player.flags |= 0x3000;
                this.animator.setSequence(4);
                if ((this.flags & 1) == 0) {
                    this.vx = 512;
                } else {
                    this.vx = -512;
                }
                this.vy = -4096;
                return;
            case 6:
                LevelScene.showPanel(16);
                return;
            case 8:
                this.animator.setSequence(2);
                this.counter = 60;
                return;
            default:
                return;
        }
        LevelScene.showPanel(13);
    }

    private void stepBoss() {
        this.animator.advance();
        // Stomp: the player overlaps while falling with y no more than 16 px below the top of the
        // boss's bounds. The player bounces up, the boss takes 4 damage (its 20-frame cooldown
        // limits repeats), and an idle boss becomes stunned.
        if (this.action != 8 && collidesWith(LevelScene.player) && LevelScene.player.vy > 0
                && LevelScene.player.y <= this.y - (this.animator.boundsHeight << 8) + 4096) {
            LevelScene.player.vy = -4096;
            LevelScene.player.setAction(4);
            takeHit(4, false, 0);
            if (this.action == 0) {
                setAction(8);
            }
        }
        switch (this.action) {
            case 0:
                if (--this.counter == 0) {
                    setAction(1);
                    return;
                }
                break;
            case 1:
                if ((this.flags & 1) == 0) {
                    // Paces up to 256 + args[0] px from startX, since the shift applies to the
                    // sum. Here a clear facing bit moves left, and each turn calls vibrate(2000L).
                    if (this.x - 2048 < this.startX - (256 + this.args[0] << 8)) {
                        this.flags |= 1;
                        GameCanvas.level.vibrate(2000L);
                    }
                } else if (this.x + 2048 > this.startX + (256 + this.args[0] << 8)) {
                    this.flags ^= 1;
                    GameCanvas.level.vibrate(2000L);
                }
                if ((this.flags & 1) == 0) {
                    this.vx = -2048;
                } else {
                    this.vx = 2048;
                }
                // Pacing lasts counter frames (20) before the boss stops for 40 frames.
                if (--this.counter == 0) {
                    setAction(0);
                    return;
                }
                break;
            case 2:
                // The charge slows by 1 px per frame each frame: from 2048 it stops after 8
                // frames, then recovers for 20 frames.
                if ((this.flags & 1) == 0) {
                    this.vx -= 256;
                } else {
                    this.vx += 256;
                }
                // Both branches add deceleration of the opposite sign to vx. The charge ends when
                // vx reaches 0 from either side.
                if ((this.flags & 1) == 0 ? this.vx <= 0 : this.vx >= 0) {
                    this.vx = 0;
                    setAction(3);
                    return;
                }
                break;
            case 3:
                if (--this.counter == 0) {
                    setAction(1);
                    return;
                }
                break;
            case 4:
                if (LevelScene.busy) {
                    return;
                }
                setAction(0);
                return;
            case 5:
                // After defeat it rises, speeding up by 2 px per frame each frame, until
                // off-screen, then shows panel 16.
                if (isOnScreen()) {
                    this.vy -= 512;
                    return;
                }
                setAction(6);
                return;
            case 6:
                // Once the final panel closes, a mode 5 transition to destination 1 is set on each
                // frame.
                if (LevelScene.busy) {
                    return;
                }
                GameCanvas.transitionMode = 5;
                GameCanvas.transitionArg2 = 0;
                GameCanvas.transitionDest = 1;
                break;
            case 8:
                // While stunned, an attack deals 20 damage and starts a charge; an attack at zero
                // health defeats the boss. If not attacked, the stun ends after 60 frames with a
                // charge.
                if (collidesWith(LevelScene.player) && LevelScene.player.action == 3) {
                    if (this.health > 0) {
                        takeHit(20, false, 0);
                        setAction(2);
                        return;
                    }
                    setAction(5);
                    return;
                }
                if (this.health > 0 && --this.counter == 0) {
                    setAction(2);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entry code for type 16. It spawns a marker on stages 6, 8 and 10, and the talk opens panel
     * 7, 9 or 12. Finishing toggles parent's freeze and hidden bits on stage 8; on other stages it
     * advances the stage.
     */
    private void initQuestGiver() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage != 6 && GameCanvas.stage != 8 && GameCanvas.stage != 10) {
                    return;
                }
                this.partner = new Actor(39);
                insertBefore(this.partner);
                return;
            case 0:
                this.partner.unlink();
                this.partner = null;
                if (GameCanvas.stage == 6) {
                    LevelScene.showPanel(7);
                    return;
                }
                if (GameCanvas.stage == 8) {
                    LevelScene.showPanel(9);
                    return;
                }
                if (GameCanvas.stage == 10) {
                    LevelScene.showPanel(12);
                    return;
                }
                break;
            case 1:
                if (GameCanvas.stage == 8) {
                    this.parent.flags ^= 0xc;
                    return;
                }
                GameCanvas.stage++;
                break;
            default:
                break;
        }
    }

    /**
     * Without a marker it only animates; spawn is never re-run here.
     */
    private void stepQuestGiver() {
        this.animator.advance();
        switch (this.action) {
            case -1:
                if (this.partner != null) {
                    if (canHitPlayer()) {
                        setAction(0);
                        return;
                    }
                    return;
                }
                return;
            case 0:
                if (LevelScene.busy) {
                    return;
                }
                setAction(1);
                return;
            default:
                return;
        }
    }

    /**
     * Entry code for type 17. It spawns a marker only on stage 4; the talk opens panel 5, and
     * finishing advances the stage and starts a transition to destination 0 with the player's
     * health saved.
     */
    private void initMessenger() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage != 4) {
                    return;
                }
                this.partner = new Actor(39);
                insertBefore(this.partner);
                return;
            case 0:
                this.partner.unlink();
                this.partner = null;
                LevelScene.showPanel(5);
                return;
            case 1:
                GameCanvas.stage++;
                GameCanvas.displayHealth = LevelScene.player.health;
                GameCanvas.transitionMode = 3;
                GameCanvas.transitionDest = 0;
                GameCanvas.transitionArg2 = GameCanvas.screenHeight >> 1;
                break;
            default:
                break;
        }
    }

    private void stepMessenger() {
        this.animator.advance();
        switch (this.action) {
            case -1:
                if (this.partner == null) {
                    return;
                }
                if (canHitPlayer()) {
                    setAction(0);
                    return;
                }
                break;
            case 0:
                if (LevelScene.busy) {
                    return;
                }
                setAction(1);
                break;
            default:
                break;
        }
    }

    /**
     * Pulling the lever toggles its parent's hidden bit and calls vibrate(1000L).
     */
    private void initLever() {
        switch (this.action) {
            case 0:
                this.parent.flags ^= 8;
                GameCanvas.level.vibrate(1000L);
                return;
            default:
                return;
        }
    }

    /**
     * After one pull it plays its animation to the last frame and holds it; there is no way back
     * to -1, so it works once.
     */
    private void stepLever() {
        switch (this.action) {
            case -1:
                if (canHitPlayer()) {
                    setAction(0);
                    return;
                }
                return;
            case 0:
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Entry code for type 19. On stage 0, spawn opens panel 0; otherwise the actor ends up hidden
     * unless it has a parent and the stage is 10 or more. Action 0 advances stage 0 to 1.
     */
    private void stepOrbit() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage == 0) {
                    LevelScene.showPanel(0);
                    return;
                }
                if (this.parent != null || GameCanvas.stage == 0) {
                    if (this.parent == null || GameCanvas.stage >= 10) {
                        return;
                    }
                    this.flags |= 8;
                    return;
                }
                this.flags |= 8;
                return;
            case 0:
                if (GameCanvas.stage == 0) {
                    GameCanvas.stage++;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * On stage 0, waits for LevelScene.busy to clear, then runs action 0.
     */
    private void stepClimb() {
        switch (this.action) {
            case -1:
                if (GameCanvas.stage == 0) {
                    if (LevelScene.busy) {
                        return;
                    }
                    setAction(0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /** Walks between the waypoints chained through {@link #parent}, hurting the player on contact. */
    private void initWalker() {
        // Walks at 4 px per frame in its facing direction; re-entered after each waypoint so the
        // velocity follows the new facing.
        switch (this.action) {
            case -1:
                if ((this.flags & 1) == 0) {
                    this.vx = 1024;
                } else {
                    this.vx = -1024;
                }
                this.vy = 0;
                break;
            default:
                break;
        }
    }

    private void stepWalker() {
        this.animator.advance();
        // Gravity adds 2 px per frame each frame, capped at 16 px per frame, and resets to 0
        // whenever a ground bit is set.
        if (this.vy >= 0 && (this.flags & 0x300) != 0) {
            this.vy = 0;
        } else {
            this.vy += 512;
        }
        if (this.vy > 4096) {
            this.vy = 4096;
        }
        updateTileCollision();
        // Contact hurts the player without knockback.
        if (collidesWith(LevelScene.player)) {
            LevelScene.player.takeHit(1, false, this.flags);
        }
        // Reaching the current waypoint moves on to the next one in parent's chain and turns back.
        // The walker unlinks itself at the end of the chain, and setAction(-1) restores the
        // walking speed that tile collision may have zeroed.
        if (collidesWith(this.parent)) {
            this.parent = this.parent.parent;
            if (this.parent == null) {
                unlink();
                return;
            }
            this.flags ^= 1;
            setAction(-1);
        }
    }

    /** Pickup: hidden when already collected, otherwise shows sequence {@code args[0]}. */
    private void initPickup() {
        // args[0] is the kind and args[1] the bit index. Kind 0 checks keyFlagsB and kind 2 checks
        // relicMask; an already-collected pickup is frozen and hidden (12).
        switch (this.action) {
            case -1:
                if ((this.args[0] == 0 && (GameCanvas.keyFlagsB & (1 << this.args[1])) != 0)
                        || (this.args[0] == 2
                                && (GameCanvas.relicMask & (1 << this.args[1])) != 0)) {
                    this.flags |= 12;
                    return;
                }
                this.animator.setSequence(this.args[0]);
                return;
            case 5:
                // After collection the pickup rises at 12 px per frame.
                this.vy = -3072;
                this.flags |= 2;
                return;
            default:
                return;
        }
    }

    /** Pickup collection: applies the effect selected by {@code args[0]}. */
    private void stepPickup() {
        this.animator.advance();
        switch (this.action) {
            case -1:
                if (!collidesWith(LevelScene.player)) {
                    return;
                }
                // Kind 0 sets the key bit and saves progress, 1 starts the player's special action
                // 7, 2 sets the relic bit, and 3 refills health to 4 and the HUD to 100. args[1]
                // must be 0..31 for the shift.
                switch (this.args[0]) {
                    case 0:
                        GameCanvas.keyFlagsB |= 1 << this.args[1];
                        GameCanvas.saveProgress();
                        break;
                    case 1:
                        LevelScene.player.setAction(7);
                        break;
                    case 2:
                        GameCanvas.relicMask |= 1 << this.args[1];
                        break;
                    case 3:
                        LevelScene.player.health = 4;
                        GameCanvas.displayHealth = 4;
                        LevelScene.hudValues[3] = 100;
                        break;
                }
                // Kind 1 disappears at once; the others rise and fade.
                if (this.args[0] == 1) {
                    unlink();
                    return;
                } else {
                    setAction(5);
                    return;
                }
            case 5:
                // The rise slows by 2 px per frame each frame, so from -3072 it stops and unlinks
                // after 6 frames.
                this.vy = approach(this.vy, 0, 512);
                if (this.vy == 0) {
                    unlink();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void initDoor() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                break;
            default:
                break;
        }
    }

    /** Moves the player to the linked door ({@link #parent}) on contact. */
    private void stepDoor() {
        // Spawn falls straight into action 0 on the first update.
        switch (this.action) {
            case -1:
                setAction(0);
                return;
            case 0:
                // Teleports only while this door has bit 8 set and its parent is another door. The
                // player is put at the target door's position and made to stand, and the target is
                // sent back to -1, which returns to 0 on its next update.
                if (this.parent != null && this.parent.type == 4 && (this.flags & 8) != 0 && canHitPlayer()) {
                    LevelScene.player.x = this.parent.x;
                    LevelScene.player.y = this.parent.y;
                    LevelScene.player.setAction(0);
                    this.parent.setAction(-1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entry code for the overlay type 44: action 0 hides and freezes it, so update stops moving
     * it; action 1 shows it and places it at once.
     */
    private void stepRelease() {
        switch (this.action) {
            case 0:
                this.flags |= 12;
                return;
            case 1:
                this.flags &= 0xfffffff3;
                attachToParent();
                return;
            default:
                return;
        }
    }

    /**
     * Positions this overlay on a side of its parent's frame chosen by its
     * current sequence, then advances the animation.
     */
    private void attachToParent() {
        // Returns quietly when there is no parent or the parent has no animator.
        if (this.parent == null || this.parent.animator == null) {
            return;
        }
        // phase selects the side: 0 right edge and 1 left edge at mid-height, 2 top centre, 3
        // bottom centre, 4 directly above the anchor. Example: frameWidth 32, anchorX 16,
        // frameHeight 40, anchorY 40 puts phase 0 at 16 px right of and 20 px above the parent's
        // position.
        switch (this.animator.phase) {
            case 0:
                if ((this.parent.flags & 1) == 0) {
                    this.x = this.parent.x + ((this.parent.animator.frameWidth - this.parent.animator.anchorX) << 8);
                } else {
                    this.x = this.parent.x + (this.parent.animator.anchorX << 8);
                }
                this.y = this.parent.y + (((this.parent.animator.frameHeight >> 1) - this.parent.animator.anchorY) << 8);
                break;
            case 1:
                if ((this.parent.flags & 1) == 0) {
                    this.x = this.parent.x - (this.parent.animator.anchorX << 8);
                } else {
                    this.x = this.parent.x + ((this.parent.animator.anchorX - this.parent.animator.frameWidth) << 8);
                }
                this.y = this.parent.y + (((this.parent.animator.frameHeight >> 1) - this.parent.animator.anchorY) << 8);
                break;
            case 2:
                if ((this.parent.flags & 1) == 0) {
                    this.x = this.parent.x + ((((this.parent.animator.frameWidth >> 1) - this.parent.animator.anchorX) << 8));
                } else {
                    this.x = this.parent.x + (((this.parent.animator.anchorX - (this.parent.animator.frameWidth >> 1))) << 8);
                }
                this.y = this.parent.y - (this.parent.animator.anchorY << 8);
                break;
            case 3:
                if ((this.parent.flags & 1) == 0) {
                    this.x = this.parent.x + ((((this.parent.animator.frameWidth >> 1) - this.parent.animator.anchorX) << 8));
                } else {
                    this.x = this.parent.x + (((this.parent.animator.anchorX - (this.parent.animator.frameWidth >> 1))) << 8);
                }
                this.y = this.parent.y + ((this.parent.animator.frameHeight - this.parent.animator.anchorY) << 8);
                break;
            case 4:
                this.x = this.parent.x;
                this.y = this.parent.y - (this.parent.animator.anchorY << 8);
                break;
        }
        this.animator.advance();
    }

    /**
     * Entry code for type 34, the moving base the hook hangs from.
     */
    private void stepSpawnWave() {
        switch (this.action) {
            case -1:
                // The shift applies to the negated hitLeft, placing the sprite's left edge at x =
                // 0; y is 175 px above the screen bottom.
                this.x = 0 - this.animator.hitLeft() << 8;
                this.y = GameCanvas.screenHeight - 175 << 8;
                // Drifts at 60/256 px per frame.
                this.vx = 60;
                // The hook is inserted after this actor and linked to it before its own entry code
                // runs, which needs parent.
                Actor hook = new Actor(36);
                insertAfter(hook);
                hook.parent = this;
                hook.setAction(-1);
                LevelScene.elapsedTicks = 0;
                setAction(1);
                return;
            case 1:
                return;
            case 5:
            case 6:
                LevelScene.elapsedTicks = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Per-frame controller for type 34. It needs 3 catches in hudValues[5] on stage 1 and 5 on
     * other stages; hudValues[0] counts remaining attempts.
     */
    private void stepBossMove() {
        switch (this.action) {
            case 1:
                int needed;
                if (GameCanvas.stage == 1) {
                    needed = 3;
                } else {
                    needed = 5;
                }
                // While hudValues[0] is still 10, only the tick-based hints are shown.
                if (LevelScene.hudValues[0] == 10) {
                    switch (LevelScene.elapsedTicks) {
                        case 1:
                            GameCanvas.showMessage(GameCanvas.getText(101), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            break;
                        case 2:
                            GameCanvas.showMessage(GameCanvas.getText(102), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            break;
                    }
                } else if (LevelScene.hudValues[5] >= needed) {
                    GameCanvas.stage++;
                    setAction(5);
                } else if (LevelScene.hudValues[0] <= 0) {
                    setAction(6);
                }
                // Reverses at the screen edges: its hitbox must stay between screen x 0 and 180
                // px.
                if ((((this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft) + this.animator.hitLeft() < 0)
                        || ((((this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft) + this.animator.hitRight() > 180))) {
                    this.vx *= -1;
                }
                // Bobs vertically: vy moves by 4 per frame between -60 and 60, so one full swing
                // takes 30 frames.
                if (this.counter == 0) {
                    this.vy -= 4;
                    if (this.vy <= -60) {
                        this.counter = 1;
                        return;
                    }
                    return;
                }
                this.vy += 4;
                if (this.vy >= 60) {
                    this.counter = 0;
                    return;
                }
                return;
            default:
                return;
            case 5:
                // Winning sets a mode 3 transition to destination 0 on each frame.
                GameCanvas.transitionMode = 3;
                GameCanvas.transitionDest = 0;
                GameCanvas.transitionArg2 = GameCanvas.screenHeight >> 1;
                return;
            case 6:
                // On a loss, waits 10 ticks, then resets the page, shows message 103 and moves on
                // to the transition.
                if (LevelScene.elapsedTicks == 10) {
                    GameCanvas.resetPage();
                    GameCanvas.showMessage(GameCanvas.getText(103), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    setAction(5);
                    return;
                }
                return;
        }
    }

    /**
     * Fish entry code. Spawn picks the hook as parent and a free lane, 1 starts a crossing, 2 is
     * hooked, 4 escapes and 5 is caught.
     */
    private void initFish() {
        switch (this.action) {
            case -1:
                // The fish's parent is the first type-36 actor found (the hook), and its parent in
                // turn is the boat the hook hangs from.
                this.parent = LevelScene.findByType(36);
                this.vy = 0;
                this.vx = 0;
                this.flags &= 0xfffffffe;
                this.flags |= 2;
                this.x = -this.animator.hitRight() << 8;
                // Lanes are 30 px apart starting 200 px down. Example: screen height 320 and frame
                // height 20 give (320 - 20 - 200) / 30 = 3, so lane 0 to 3 and a y of 200 to 290
                // px.
                int lane = GameCanvas.randomRange(0, (GameCanvas.screenHeight - this.animator.frameHeight - 200) / 30);
                this.startY = (lane * 30 + 200) << 8;
                boolean found = false;
                // pick a lane not used by another actor of this type
                while (!found) {
                    // Each clash with another fish's lane moves 30 px down, wrapping to 200 px
                    // when the sprite would pass the bottom, and the whole list is scanned again.
                    found = true;
                    for (Actor actor2 = this.next; actor2 != this; actor2 = actor2.next) {
                        if (actor2.type == 35 && this.startY == actor2.startY) {
                            this.startY += 0x1e << 8;
                            if (this.startY + (this.animator.frameHeight << 8) > GameCanvas.screenHeight << 8) {
                                this.startY = 200 << 8;
                            }
                            found = false;
                            break;
                        }
                    }
                }
                this.y = this.startY;
                this.health = 100;
                setAction(0);
                return;
            case 0:
                // Waits 40 to 70 frames off-screen before crossing.
                this.counter = GameCanvas.randomRange(40, 70);
                return;
            case 1:
                this.vy = GameCanvas.randomRange(-50, 50);
                this.counter = GameCanvas.randomRange(0, 1);
                this.animator.setSequence(0);
                return;
            case 2:
                // Hooked: the overlay is attached to the fish with a sequence chosen by facing.
                // The fish dashes at 12.5 px per frame, right when its facing bit is clear, and
                // the hook starts its 300-frame time limit.
                Actor actor3 = LevelScene.findByType(44);
                actor3.parent = this;
                actor3.setAction(1);
                if ((this.flags & 1) == 0) {
                    actor3.animator.setSequence(1);
                    this.vx = 3200;
                } else {
                    actor3.animator.setSequence(0);
                    this.vx = -3200;
                }
                this.parent.setAction(0);
                return;
            case 4:
                // Escaping: the fish swims off at 800, the hook is freed (action 1), the overlay
                // is hidden and resistance is reset to 100.
                this.vx = (this.flags & 1) == 0 ? 800 : -800;
                this.parent.setAction(1);
                LevelScene.findByType(44).setAction(0);
                this.health = 100;
                return;
            case 5:
                this.animator.setSequence(1);
                this.vy = 0;
                this.vx = 0;
                Actor activeObjects = LevelScene.findByType(44);
                // Caught: the overlay moves to the boat (the hook's parent) with sequence 2.
                activeObjects.parent = this.parent.parent;
                activeObjects.animator.setSequence(2);
                // args[0] sets the pause range between dashes. When args[0] - 2 is positive, every
                // fish gets it, so later fish pause for shorter times. Example: 10 becomes 8 for
                // all fish.
                byte ready = (byte) (this.args[0] - 2);
                if (ready > 0) {
                    for (Actor actor4 = LevelScene.objectList.next; actor4 != LevelScene.objectList; actor4 = actor4.next) {
                        if (actor4.type == 35) {
                            actor4.args[0] = ready;
                        }
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Crosses the screen, latches onto the hook ({@link #parent}) and pulls;
     * pushing away from it drains {@link #health} until it is caught.
     */
    private void stepFish() {
        switch (this.action) {
            case 0:
                // When the wait ends, the fish enters from a random side at 600 to 800 (about 2.3
                // to 3.1 px per frame), facing its motion.
                this.counter--;
                if (this.counter <= 0) {
                    if (GameCanvas.randomRange(0, 1) == 0) {
                        this.x = -(this.animator.frameWidth << 8);
                        this.vx = GameCanvas.randomRange(600, 800);
                        this.flags &= 0xfffffffe;
                    } else {
                        this.x = (GameCanvas.screenWidth + this.animator.frameWidth) << 8;
                        this.vx = -GameCanvas.randomRange(600, 800);
                        this.flags |= 1;
                    }
                    setAction(1);
                }
                break;
            case 1: {
                int dx = this.parent.x - this.x;
                int dy = this.parent.y - this.y;
                if (isOnScreen()) {
                    // Bites only while the hook is in phase 1, within 20 px horizontally and 8 px
                    // vertically, and with the hook ahead in the direction of travel.
                    if (this.parent.animator.phase == 1 && Math.abs(dx) < 0x1400 && Math.abs(dy) < 0x0800
                            && ((this.flags & 1) == 0 && dx >= 0 || (this.flags & 1) != 0 && dx <= 0)) {
                        boolean moving = false;
                        // Any actor in action 2 or 5 blocks the bite, so only one fish is hooked
                        // or being landed at a time.
                        for (Actor actor = LevelScene.objectList.next; actor != LevelScene.objectList; actor = actor.next) {
                            if (actor.action == 2 || actor.action == 5) {
                                moving = true;
                                break;
                            }
                        }
                        if (!moving) {
                            int side = this.parent.x - this.x >> 8;
                            // Steers so that the remaining frames reach the hook's height: frames
                            // = |dx / vx| and vy = dy / frames. Example: dx 5120, vx 640 and dy
                            // 1024 give 8 frames and vy 128.
                            if (this.vx != 0 && Math.abs((this.parent.x - this.x) / this.vx) != 0) {
                                this.vy = (this.parent.y - this.y) / Math.abs((this.parent.x - this.x) / this.vx);
                            } else {
                                this.vy = 0;
                                this.y = this.parent.y;
                            }
                            // Hooks once the next step reaches or passes the hook, detected by a
                            // sign change of the pixel distance, and snaps x onto it.
                            if (((this.parent.x - (this.x + this.vx)) >> 8) * side <= 0) {
                                this.x = this.parent.x;
                                this.vy = 0;
                                setAction(2);
                            }
                        }
                    } else {
                        this.vy = 0;
                    }
                } else if ((this.vx > 0 && this.x > GameCanvas.screenWidth << 8)
                        || (this.vx < 0 && this.x < 0)) {
                    setAction(-1);
                }
                this.animator.advance();
                break;
            }
            case 2: {
                if (this.vx != 0) {
                    // The boat is parent.parent. A dash keeps going until it passes the boat's x,
                    // then brakes by 800 per frame to a stop and waits args[0] to 2 * args[0]
                    // frames.
                    if (this.vx > 0 && this.x > this.parent.parent.x) {
                        this.vx -= 800;
                        if (this.vx < 0) {
                            this.vx = 0;
                        }
                    } else if (this.vx < 0 && this.x < this.parent.parent.x) {
                        this.vx += 800;
                        if (this.vx > 0) {
                            this.vx = 0;
                        }
                    }
                    if (this.vx == 0) {
                        this.counter = GameCanvas.randomRange(this.args[0],
                                this.args[0] << 1);
                    }
                } else {
                    this.counter--;
                    if (this.counter == 0) {
                        // After the pause it dashes back towards the boat's side, so the fish
                        // swings back and forth beneath it, with the overlay sequence following
                        // the direction.
                        if (this.parent.parent.x > this.x) {
                            LevelScene.findByType(44).animator.setSequence(1);
                            this.vx = 3200;
                        } else {
                            LevelScene.findByType(44).animator.setSequence(0);
                            this.vx = -3200;
                        }
                    }
                }
                // The hook's 300-frame limit ran out. The fish escapes, one attempt is used, and
                // bit 0 of hudValues[4] allows message 116 only once.
                if (this.parent.counter <= 0) {
                    setAction(4);
                    if ((LevelScene.hudValues[4] & 1) != 0) {
                        LevelScene.hudValues[4] = LevelScene.hudValues[4]
                                & 0xfffffffe;
                        GameCanvas.showMessage(GameCanvas.getText(116),
                                GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                    }
                    LevelScene.hudValues[0]--;
                    this.parent.animator.setSequence(0);
                } else {
                    // Only the direction opposite the fish's facing pulls: left against a fish
                    // facing right, right against one facing left. Holding both, neither or the
                    // wrong one recovers 5 per frame up to 100, but a resistance of 0 never
                    // recovers.
                    boolean left = (GameCanvas.keysDown & 2) != 0;
                    boolean right = (GameCanvas.keysDown & 4) != 0;
                    boolean pullLeft = (this.flags & 1) == 0 && left;
                    boolean pullRight = (this.flags & 1) != 0 && right;
                    if (left == right || (!pullLeft && !pullRight)) {
                        if (this.health != 0) {
                            this.health += 5;
                            if (this.health > 100) {
                                this.health = 100;
                            }
                        }
                    } else {
                        // Correct pulling drains 2 per frame: from 100, 50 frames land the fish
                        // and the hook starts reeling up (action 1).
                        this.health -= 2;
                        if (this.health <= 0) {
                            this.health = 0;
                            setAction(5);
                            this.parent.setAction(1);
                        }
                    }
                }
                // The hook is dragged to where the fish will be after update adds velocity.
                this.parent.x = this.x + this.vx;
                this.parent.y = this.y + this.vy;
                this.animator.advance();
                break;
            }
            case 4: {
                // The escape speed decays by 300 per frame away from the boat; once it is no more
                // than 800 the fish resumes crossing with its last vx.
                int av = approach(Math.abs(this.vx), 0, 300);
                if (av > 800) {
                    this.vx = this.x > this.parent.parent.x ? av : -av;
                } else {
                    setAction(1);
                }
                this.animator.advance();
                break;
            }
            case 5:
                // A caught fish rides the hook and holds the last frame. Bit 1 of hudValues[4]
                // allows message 117 once.
                this.x = this.parent.x;
                this.y = this.parent.y;
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                } else if ((LevelScene.hudValues[4] & 2) != 0) {
                    LevelScene.hudValues[4] = LevelScene.hudValues[4]
                            & 0xfffffffd;
                    GameCanvas.showMessage(GameCanvas.getText(117),
                            GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                }
                // When the hook reaches the boat's height, the catch counts, an attempt is used,
                // the fish respawns and the overlay is hidden.
                if (this.y == this.parent.parent.y) {
                    LevelScene.hudValues[5]++;
                    LevelScene.hudValues[0]--;
                    setAction(-1);
                    LevelScene.findByType(44).setAction(0);
                }
                break;
            default:
                break;
        }
        // Facing follows the sign of vx after every action; zero speed keeps the facing.
        if (this.vx > 0) {
            this.flags &= 0xfffffffe;
        } else if (this.vx < 0) {
            this.flags |= 1;
        }
    }

    private void initHook() {
        switch (this.action) {
            case -1:
                this.x = this.parent.x;
                // Starts halfway between the boat's y and the screen bottom: ((H << 8) + parent.y)
                // >> 1.
                this.y = (GameCanvas.screenHeight << 8) + this.parent.y >> 1;
                setAction(1);
                this.animator.setSequence(1);
                return;
            case 0:
                // Sets the 300-frame limit counted down in stepHook's action 0, which a hooked
                // fish checks.
                this.counter = 300;
                return;
            default:
                return;
        }
    }

    /** Hook on a line hanging from {@link #parent}; up/down move it while in action 1. */
    private void stepHook() {
        switch (this.action) {
            case 0:
                this.counter--;
                return;
            case 1:
                // Up and down move the hook at about 2 px per frame (500/256); down stops before
                // the screen bottom, and with no key it follows the boat's bob.
                if ((GameCanvas.keysDown & 1) != 0) {
                    this.vy = -500;
                } else if ((GameCanvas.keysDown & 8) != 0 && this.y + 500 < GameCanvas.screenHeight << 8) {
                    this.vy = 500;
                } else {
                    this.vy = this.parent.vy;
                }
                // The hook cannot rise above the boat; it snaps to the boat's y and shows sequence
                // 1.
                if (this.y + this.vy < this.parent.y) {
                    this.vy = 0;
                    this.y = this.parent.y;
                    this.animator.setSequence(1);
                }
                // Closes the horizontal gap to the boat by 100/256 px per frame: a gap of 1000
                // becomes 900. While waiting in action 0 the hook is moved by the hooked fish
                // instead.
                this.x = this.parent.x - approach(this.parent.x - this.x, 0, 100);
                return;
            default:
                this.x = this.parent.x - approach(this.parent.x - this.x, 0, 100);
                return;
        }
    }

    /**
     * Crane entry code: every entry into spawn creates a new type-49 claw linked to this crane.
     */
    private void initCrane() {
        switch (this.action) {
            case -1: {
                this.animator.setSequence(0);
                Actor claw = new Actor(49);
                claw.parent = this;
                claw.setAction(-1);
                insertBefore(claw);
                return;
            }
            case 1:
                this.animator.setSequence(1);
                break;
            default:
                break;
        }
    }

    private void stepCrane() {
        switch (this.action) {
            case -1: {
                // Key 16 fires; the frame shows which third of the screen the crane's parent is
                // in.
                if ((GameCanvas.keysDown & 0x10) != 0) {
                    setAction(1);
                }
                int third = (GameCanvas.screenWidth << 8) / 3;
                if (this.parent.x < third) {
                    this.animator.setFrame(0);
                    return;
                }
                if (this.parent.x > third << 1) {
                    this.animator.setFrame(2);
                    return;
                }
                this.animator.setFrame(1);
                return;
            }
            case 1:
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                    return;
                }
                // After the firing animation it returns to spawn, whose entry code creates a fresh
                // claw.
                setAction(-1);
                break;
            default:
                break;
        }
    }

    private void initShip() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                this.vx = 0;
                return;
            case 1:
                this.animator.setSequence(1);
                break;
            default:
                break;
        }
    }

    /** Steered with the direction keys inside the screen bounds. */
    private void stepShip() {
        switch (this.action) {
            case -1:
                if ((GameCanvas.keysDown & 2) != 0) {
                    // Velocity eases by 1 px per frame each frame towards ±4 px per frame, or
                    // towards 0 when no key is held.
                    this.vx = approach(this.vx, -1024, 256);
                } else if ((GameCanvas.keysDown & 4) != 0) {
                    this.vx = approach(this.vx, 1024, 256);
                } else {
                    this.vx = approach(this.vx, 0, 256);
                }
                if ((GameCanvas.keysDown & 1) != 0) {
                    this.vy = approach(this.vy, -1024, 256);
                } else if ((GameCanvas.keysDown & 8) != 0) {
                    this.vy = approach(this.vy, 1024, 256);
                } else {
                    this.vy = approach(this.vy, 0, 256);
                }
                // Clamps x to the screen width and y between 36 px and 176 px above the bottom.
                // This runs before update adds this frame's velocity.
                this.x = clamp(this.x, 0, GameCanvas.screenWidth << 8);
                this.y = clamp(this.y, 9216, GameCanvas.screenHeight - 176 << 8);
                break;
            default:
                break;
        }
    }

    private void initClaw() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                // Makes the claw the player's partner, so the player's syncChild holds it at the
                // attach point while it waits.
                this.parent = LevelScene.player;
                LevelScene.player.partner = this;
                LevelScene.player.syncChild();
                return;
            case 1:
                // Launch: the target becomes the player's parent and the claw is released from the
                // player.
                this.parent = LevelScene.player.parent;
                LevelScene.player.partner = null;
                return;
            case 8:
                this.animator.setSequence(1);
                break;
            default:
                break;
        }
    }

    private void stepClaw() {
        // When the player enters action 1, the claw launches. The target's position becomes the
        // claw's destination, and the launch point is stored in the target's startX and startY.
        if (this.action == -1 && LevelScene.player.action == 1) {
            setAction(1);
            this.startX = this.parent.x;
            this.startY = this.parent.y;
            this.parent.startX = this.x;
            this.parent.startY = this.y;
        }
        switch (this.action) {
            case -1:
                return;
            case 1:
                if (collidesWith(LevelScene.player.parent.parent)) {
                    setAction(8);
                } else {
                    // Frame 4 at the target down to 0 at launch: 4 - (5 * remaining / total).
                    // Example: total 100 px with 60 px remaining gives 1280 * 60 / 100 = 768, >> 8
                    // = 3, so frame 1.
                    int frame = 4 - (1280 * Math.abs(this.y - this.startY) / Math.abs(this.parent.startY - this.startY) >> 8);
                    if (frame < 0) {
                        frame = 0;
                    }
                    if (frame > 4) {
                        frame = 4;
                    }
                    this.animator.setFrame(frame);
                }
                // Covers one-eighth of the remaining distance per frame, so an 80 px gap closes by
                // 10 px.
                this.x = approach(this.x, this.startX, Math.abs(this.startX - this.x) >> 3);
                this.y = approach(this.y, this.startY, Math.abs(this.startY - this.y) >> 3);
                // Within 1 px of the destination without a hit, the claw is removed.
                if (Math.abs(this.startX - this.x) >> 8 <= 1 && Math.abs(this.startY - this.y) >> 8 <= 1) {
                    unlink();
                    return;
                }
                break;
            case 8:
                // On a hit, the claw is removed and the player's parent's parent takes 1 damage
                // without knockback and enters action 8.
                unlink();
                LevelScene.player.parent.parent.takeHit(1, false, 0);
                LevelScene.player.parent.parent.setAction(8);
                break;
            default:
                break;
        }
    }

    /**
     * Balloon entry code. Spawn and action 1 set the targets to the current position, which makes
     * stepBalloon pick new random targets on the next frame.
     */
    private void initBalloon() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                break;
            case 1:
                break;
            case 5:
                this.counter = 0;
                return;
            case 8:
                // Each hit moves to the next sequence; a hit in phase 2 or later sends it away
                // (action 5).
                if (this.animator.phase < 2) {
                    this.animator.setSequence(this.animator.phase + 1);
                    setAction(1);
                    return;
                }
                setAction(5);
                return;
            default:
                return;
        }
        this.startX = this.x;
        this.startY = this.y;
    }

    /** Drifts between random targets; in action 5 it speeds up and leaves the screen. */
    private void stepBalloon() {
        this.animator.advance();
        // startX and startY serve as targets. approach clamps exactly onto them, so equality means
        // a target was reached and a new random one is picked.
        if (this.x == this.startX) {
            this.startX = GameCanvas.randomRange(0, GameCanvas.screenWidth << 8);
            // Here a clear facing bit is used when the new target is to the left.
            if (this.x > this.startX) {
                this.flags &= ~1;
            } else {
                this.flags |= 1;
            }
        }
        if (this.y == this.startY) {
            this.startY = GameCanvas.randomRange(9216, GameCanvas.screenHeight - 176 << 8);
        }
        int speed;
        if (this.action == 5) {
            // Leaving speeds up from 3 px per frame: counter 40 gives 768 + (5 << 8) = 2048. After
            // 40 frames the target is set two screen widths away, and once the balloon is
            // off-screen a transition to destination 6 is set.
            speed = 768 + (this.counter >> 3 << 8);
            if (this.counter < 40) {
                this.counter++;
            } else {
                this.startX = GameCanvas.screenWidth << 8 << 1;
                if (!isOnScreen()) {
                    GameCanvas.transitionMode = 5;
                    GameCanvas.transitionDest = 6;
                    GameCanvas.transitionArg2 = 0;
                    return;
                }
            }
        } else {
            speed = 768;
        }
        this.x = approach(this.x, this.startX, speed);
        this.y = approach(this.y, this.startY, speed);
    }

    private void initBumper() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                break;
            default:
                break;
        }
    }

    private void stepBumper() {
        switch (this.action) {
            case -1:
                // Touching its parent plays the hit sequence once and then switches to action 5.
                if (collidesWith(this.parent)) {
                    setAction(8);
                    return;
                }
                break;
            case 8:
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                    return;
                }
                setAction(5);
                break;
            default:
                break;
        }
    }

    /**
     * Racer entry code. Action 5 decides the result, shows the flag and restarts the tick count.
     */
    private void initRacer() {
        switch (this.action) {
            case -1:
                this.animator.setSequence(0);
                setAction(1);
                this.sortedByY = 1;
                this.vx = 2048;
                this.counter = 0;
                return;
            case 1:
                LevelScene.elapsedTicks = 0;
                return;
            case 5: {
                // the race is won only if no rival got further from its start
                Actor rival = LevelScene.findByType(53);
                // Starts at 1 and drops to 0 as soon as one type-53 actor has a larger x - startX
                // than this racer; findNext walks the remaining actors of that type.
                LevelScene.hudValues[5] = 1;
                do {
                    if (rival.x - rival.startX > this.x - this.startX) {
                        LevelScene.hudValues[5] = 0;
                    }
                } while ((rival = LevelScene.findNext(rival)) != null);
                LevelScene.findByType(33).setAction(2);
                this.vy = 0;
                LevelScene.elapsedTicks = 0;
                break;
            }
            default:
                break;
        }
    }

    /** Player racer: right boosts while the boost gauge lasts, up/down change lane. */
    private void stepRacer() {
        switch (this.action) {
            case -1:
                return;
            case 1: {
                // Shows message 97 at tick 10.
                if (LevelScene.elapsedTicks == 10) {
                    GameCanvas.showMessage(GameCanvas.getText(97), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                }
                this.animator.advance();
                // Holding right drains the gauge by 4 per frame and boosts to 12 px per frame
                // while it lasts; released, it refills by 2 per frame. A full gauge lasts 25
                // frames and refills in 50.
                if ((GameCanvas.keysDown & 4) != 0) {
                    LevelScene.hudValues[4] = approach(LevelScene.hudValues[4], 0, 4);
                    if (LevelScene.hudValues[4] > 0) {
                        this.vx = 3072;
                    } else {
                        this.vx = 2048;
                    }
                } else {
                    LevelScene.hudValues[4] = approach(LevelScene.hudValues[4], 100, 2);
                    this.vx = 2048;
                }
                // The speedometer eases by 6 per frame towards vx as a percentage of 3072: 2048
                // shows 66.
                LevelScene.hudValues[2] = approach(LevelScene.hudValues[2], this.vx * 100 / 3072, 6);
                if ((GameCanvas.keysDown & 1) != 0) {
                    this.vy = -2048;
                } else if ((GameCanvas.keysDown & 8) != 0) {
                    this.vy = 2048;
                } else {
                    this.vy = 0;
                }
                // Lane changes at 8 px per frame are allowed only while the next y stays 5 to 50
                // px above the screen bottom.
                int nextY = this.y + this.vy;
                if (nextY >= GameCanvas.screenHeight - 50 << 8 && nextY <= GameCanvas.screenHeight - 5 << 8) {
                    break;
                }
                this.vy = 0;
                return;
            }
            case 5: {
                this.animator.advance();
                // Tick 10 shows the win or loss message (a loss also resets the page). Later ticks
                // either set a transition to destination 3 or request a restart.
                if (LevelScene.elapsedTicks == 10) {
                    if (LevelScene.hudValues[5] == 1) {
                        GameCanvas.showMessage(GameCanvas.getText(23), GameCanvas.screenWidth - 20,
                                GameCanvas.screenHeight - 20, true);
                        return;
                    }
                    GameCanvas.resetPage();
                    GameCanvas.showMessage(GameCanvas.getText(24), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                if (LevelScene.elapsedTicks > 10) {
                    if (LevelScene.hudValues[5] == 1) {
                        GameCanvas.transitionMode = 5;
                        GameCanvas.transitionDest = 3;
                        GameCanvas.transitionArg2 = 0;
                        return;
                    }
                    LevelScene.hudValues[5] = 0;
                    LevelScene.restartRequested = true;
                }
                break;
            }
            default:
                break;
        }
    }

    private void initRival() {
        switch (this.action) {
            case -1:
                // counter's value on entry picks the sequence; it is then reset to 0. The start
                // frame is random.
                this.animator.setSequence(this.counter);
                this.animator.setFrame(GameCanvas.randomRange(0, 5));
                setAction(1);
                this.sortedByY = 1;
                this.counter = 0;
                return;
            case 1:
                // startX is reused as this rival's target speed.
                this.startX = 2048;
                this.vx = 2048;
                break;
            default:
                break;
        }
    }

    /** Changes speed at random intervals and stays within range of the player. */
    private void stepRival() {
        switch (this.action) {
            case -1:
                return;
            case 1: {
                this.animator.advance();
                // At the target speed it waits counter frames, then picks a new target of 7 to 11
                // px per frame and a new wait of 10 to 30 frames; otherwise it eases by 1 px per
                // frame each frame.
                if (this.vx == this.startX) {
                    if (this.counter <= 0) {
                        this.startX = GameCanvas.randomRange(1792, 2816);
                        this.counter = GameCanvas.randomRange(10, 30);
                    } else {
                        this.counter--;
                    }
                } else {
                    this.vx = approach(this.vx, this.startX, 256);
                }
                // Kept within 100 px behind and 50 px ahead of the player.
                this.x = clamp(this.x, LevelScene.player.x - 25600, LevelScene.player.x + 12800);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runner entry code. Spawn starts off the right edge at 6 px per frame carrying a type-23
     * partner, which is hidden (0xa includes bit 8) and synced to its hand.
     */
    private void initRunner() {
        switch (this.action) {
            case -1:
                this.x = GameCanvas.screenWidth << 8;
                this.score = 0;
                this.vx = 1536;
                this.partner = new Actor(23);
                insertBefore(this.partner);
                this.partner.parent = this;
                syncChild();
                this.partner.flags |= 0xa;
                this.partner.setAction(-1);
                setAction(1);
                return;
            case 0:
                // Aiming: the view focuses on the partner and the partner starts its angle swing;
                // message 106 is shown on the first attempt (hudValues[0] == 3).
                LevelScene.setFocus(this.partner, false);
                this.partner.setAction(0);
                if (LevelScene.hudValues[0] == 3) {
                    GameCanvas.showMessage(GameCanvas.getText(106), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                break;
            case 1:
                LevelScene.elapsedTicks = 0;
                return;
            case 3:
                this.animator.setSequence(2);
                // Throw: the partner is launched and released.
                this.partner.setAction(1);
                this.partner = null;
                return;
            case 6: {
                // Foul: the camera follows the first type-33 flag, which starts its action 2.
                Actor flag = LevelScene.findByType(33);
                LevelScene.camera.follow(flag, false);
                flag.setAction(2);
                LevelScene.elapsedTicks = 0;
                break;
            }
            case 9:
                if (LevelScene.hudValues[0] == 3) {
                    GameCanvas.showMessage(GameCanvas.getText(105), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /** Run-up: timed presses on the meter (type 29) speed it up until the throw line. */
    private void stepRunner() {
        switch (this.action) {
            case 0:
                // Only a press mask of exactly 16 counts; pressing another key in the same frame
                // is ignored.
                if (GameCanvas.keysPressed == 16) {
                    setAction(3);
                    return;
                }
                break;
            case 1: {
                if (LevelScene.hudValues[0] == 3) {
                    // On the first attempt, ticks 1, 2 and 10 show messages; 1 and 2 include 12000
                    // and 16000, the thresholds stepThrow checks.
                    switch (LevelScene.elapsedTicks) {
                        case 1:
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(98))
                                    .append(GameCanvas.formatNumber(12000)).append(GameCanvas.getText(112))
                                    .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                            break;
                        case 2:
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(99))
                                    .append(GameCanvas.formatNumber(16000)).append(GameCanvas.getText(112))
                                    .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                            break;
                        case 10:
                            GameCanvas.showMessage(GameCanvas.getText(104), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            break;
                        default:
                            break;
                    }
                }
                if (LevelScene.elapsedTicks == 11) {
                    // At tick 11 a timing bar is created, linked both ways and inserted before the
                    // runner. Its spawn code already moves it to action 1.
                    this.parent = new Actor(29);
                    this.parent.parent = this;
                    insertBefore(this.parent);
                    this.parent.setAction(-1);
                    this.parent.setAction(1);
                }
                // At 1900 px the run-up ends in action 9; before that the speedometer shows vx
                // against 3072, so 1536 shows 50.
                if (this.x >= 486400) {
                    setAction(9);
                } else {
                    LevelScene.hudValues[2] = 100 * this.vx / 3072;
                    Actor finish = LevelScene.findByType(27);
                    if (this.parent != null) {
                        // A good press (bar action 7) adds 0.5 px per frame; a miss (6) adds
                        // nothing. Either way the bar is reset to 1. Speed stays between 6 and 12
                        // px per frame, so twelve good presses take 1536 to 3072.
                        if (this.parent.action == 7) {
                            this.vx += 128;
                            this.parent.setAction(1);
                        } else if (this.parent.action == 6) {
                            this.parent.setAction(1);
                        }
                        this.vx = clamp(this.vx, 1536, 3072);
                        // Once the first type-27 actor is visible, the bar is removed.
                        if (finish.isOnScreen()) {
                            this.parent.setAction(5);
                            this.parent = null;
                        }
                    }
                }
                this.animator.advance();
                return;
            }
            case 2:
                // After the throw it slows by 200 per frame; under 512 it stops, becoming a foul
                // past 2300 px and returning to aiming otherwise.
                this.vx -= 200;
                if (this.vx < 512) {
                    this.vx = 0;
                    if (this.x > 588800) {
                        setAction(6);
                        return;
                    }
                    setAction(0);
                    return;
                }
                break;
            case 3:
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                    return;
                }
                break;
            case 6: {
                this.animator.advance();
                if (LevelScene.elapsedTicks == 20) {
                    GameCanvas.showMessage(GameCanvas.getText(111), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                // After tick 20 the partner is put into action 5 each frame.
                if (LevelScene.elapsedTicks > 20) {
                    this.partner.setAction(5);
                }
                break;
            }
            case 9:
                // Before 2300 px a press plants: the throw pose shows, the partner is shown at
                // frame 2, action 2 is set directly without entry code, and the run speed is saved
                // for the launch. Passing 2300 px without a press is a foul.
                if (this.x < 588800) {
                    this.animator.advance();
                    if (GameCanvas.keysPressed == 16) {
                        this.animator.setSequence(1);
                        this.partner.animator.setFrame(2);
                        syncChild();
                        this.partner.flags &= ~8;
                        this.action = 2;
                        this.savedSpeed = this.vx;
                        return;
                    }
                    break;
                }
                setAction(6);
                return;
            default:
                break;
        }
    }

    private void initThrow() {
        switch (this.action) {
            case -1: {
                this.animator.setFrame(4);
                // The shadow is inserted before the last type-31 actor found scanning backwards
                // from the list's tail, and is linked to this object.
                Actor shadow = new Actor(24);
                for (Actor other = LevelScene.objectList.prev; other != LevelScene.objectList; other = other.prev) {
                    if (other.type == 31) {
                        other.insertBefore(shadow);
                        break;
                    }
                }
                shadow.parent = this;
                shadow.setAction(-1);
                return;
            }
            case 0:
                LevelScene.elapsedTicks = 0;
                return;
            case 1: {
                this.counter = 0;
                Actor emitter = new Actor(26);
                insertAfter(emitter);
                emitter.parent = this;
                // Sparks are stored with lifetimes of 2 to 4 frames and are created in front of
                // this object.
                emitter.spawnSegments(4, 2, 4);
                this.startX = this.x;
                this.startY = this.y;
                // The saved run speed becomes a launch speed: 3072 >> 8 = 12, times 100 = 1200.
                this.savedSpeed = (this.parent.savedSpeed >> 8) * 100;
                // The 0..90 swing angle is halved and offset: 0 becomes 23, 40 becomes 43 and 90
                // becomes 68.
                this.launchAngle = clamp((this.launchAngle >> 1) + 23, 23, 68);
                // lift peaks at 45 degrees and shrinks towards both ends. Example: an angle of 68
                // gives lift 22, and 23 also gives lift 22.
                int lift = 45 - Math.abs(this.launchAngle - 45);
                // Example: speed 1200 at angle 43 with lift 43 gives vx = 1200 * 47 * 43 >> 8 =
                // 9473 (about 37 px per frame) and vy = -8667.
                this.vx = this.savedSpeed * (90 - this.launchAngle) * lift >> 8;
                this.vy = -(this.savedSpeed * this.launchAngle * lift >> 8);
                return;
            }
            case 5:
                LevelScene.elapsedTicks = 0;
                break;
            default:
                break;
        }
    }

    /** Flight angle in degrees, in 10-degree steps, from the velocity slope; negative while falling. */
    private int launchAngle() {
        // With vx 0 the slope defaults to the last threshold, 567, which gives 90 degrees.
        int slope = slopeThresholds[slopeThresholds.length - 1];
        if (this.vx != 0) {
            // Example: vx 1000 and vy -500 give slope 50, which matches step 2 (36) and so 30
            // degrees. A leftward vx gives a negative slope that matches no step, so the angle is
            // 0.
            slope = Math.abs(this.vy) * 100 / this.vx;
        }
        int angle = 0;
        for (int step = slopeThresholds.length - 1; step >= 0; step--) {
            if (slope >= slopeThresholds[step]) {
                angle = (step + 1) * 10;
                break;
            }
        }
        if (this.vy > 0) {
            angle *= -1;
        }
        return angle;
    }

    private void stepThrow() {
        switch (this.action) {
            case 0:
                // The swing runs counter 1 to 18 as angle steps 1..9 and then 8..0, times 10
                // degrees, with the step shown in hudValues[1]. After 54 ticks it throws by itself
                // at 0 or 10 degrees.
                if (LevelScene.elapsedTicks < 54) {
                    if (++this.counter > 18) {
                        this.counter = 1;
                    }
                    this.launchAngle = this.counter > 9 ? 9 - (this.counter - 9) : this.counter;
                    LevelScene.hudValues[1] = this.launchAngle;
                    this.launchAngle *= 10;
                    return;
                }
                this.launchAngle = GameCanvas.randomRange(0, 1);
                LevelScene.hudValues[1] = this.launchAngle;
                this.launchAngle *= 10;
                this.parent.setAction(3);
                return;
            case 1: {
                // Gravity adds 170 per frame.
                this.vy += 170;
                this.counter += 2;
                // The frame follows the flight angle: 90 degrees gives frame 0 and 0 gives 4;
                // frames outside the sequence are skipped.
                int frame = (180 - (launchAngle() + 90)) / 20;
                if (frame >= 0 && frame < this.animator.frameCount) {
                    this.animator.setFrame(frame);
                }
                // The score is 5 points per pixel of the front edge past 2300 px: 100 px past
                // gives 500. Negative distances count as 0, and the best score is kept in
                // hudValues[5].
                this.score = this.x + (this.animator.hitRight() << 8) - 588800;
                this.score = this.score * 100 * 5 / 25600;
                if (this.score < 0) {
                    this.score = 0;
                }
                if (this.score > LevelScene.hudValues[5]) {
                    LevelScene.hudValues[5] = this.score;
                }
                // The ground line is 30 px above the level bottom, less hitBottom. A landing on
                // frame 2 or later with frameId at most 5 slides on frame 4; any other landing
                // stops dead.
                if (this.y + this.vy > GameCanvas.level.height() - 30 - this.animator.hitBottom() << 8) {
                    this.vy = 0;
                    setAction(2);
                    if (this.animator.frame >= 2 && this.animator.frameId <= 5) {
                        this.animator.setFrame(4);
                    } else {
                        this.vx = 0;
                    }
                    this.y = GameCanvas.level.height() - 30 - this.animator.hitBottom() << 8;
                    this.parent = null;
                    return;
                }
                break;
            }
            case 2:
                // The slide loses 5 px per frame each frame while vy alternates between -700 and
                // 700.
                this.vx -= 1280;
                if (this.vx <= 0) {
                    this.vx = 0;
                    this.vy = 0;
                    setAction(5);
                    return;
                }
                if (this.vy > 0) {
                    this.vy = -700;
                    return;
                }
                this.vy = 700;
                return;
            case 5:
                // The result runs one step per tick. 1 shows the score. 2 uses an attempt and
                // requests a restart if any remain. 3 shows the qualifying message at 12000 or
                // more, otherwise resets the page and shows message 110. 4 saves progress at 16000
                // or more. 5 either transitions to destination 2 or resets attempts to 3 and the
                // best score to 0.
                switch (LevelScene.elapsedTicks) {
                    case 1:
                        GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(107))
                                .append(GameCanvas.formatNumber(this.score)).append(GameCanvas.getText(112))
                                .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                        return;
                    case 2:
                        LevelScene.hudValues[0]--;
                        if (LevelScene.hudValues[0] > 0) {
                            LevelScene.restartRequested = true;
                            return;
                        }
                        return;
                    case 3:
                        if (LevelScene.hudValues[5] >= 12000) {
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(108))
                                    .append(GameCanvas.formatNumber(LevelScene.hudValues[5]))
                                    .append(GameCanvas.getText(112)).toString(), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            return;
                        }
                        GameCanvas.resetPage();
                        GameCanvas.showMessage(GameCanvas.getText(110), GameCanvas.screenWidth - 20,
                                GameCanvas.screenHeight - 20, true);
                        return;
                    case 4:
                        if (LevelScene.hudValues[5] >= 16000) {
                            GameCanvas.saveProgress();
                            GameCanvas.showMessage(GameCanvas.getText(109), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            return;
                        }
                        return;
                    case 5:
                        if (LevelScene.hudValues[5] >= 12000) {
                            GameCanvas.transitionDest = 2;
                            GameCanvas.transitionMode = 5;
                            GameCanvas.transitionArg2 = 0;
                            return;
                        }
                        LevelScene.hudValues[0] = 3;
                        LevelScene.hudValues[5] = 0;
                        LevelScene.restartRequested = true;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void initShadow() {
        if (this.animator == null) {
            return;
        }
        this.animator.setSequence(0);
        // The shadow sits at the thrown object's x on the ground line, 30 px above the level
        // bottom.
        this.x = this.parent.x;
        this.y = GameCanvas.level.height() - 30 << 8;
    }

    private void stepShadow() {
        if (this.animator == null) {
            return;
        }
        if (this.parent != null && this.parent.animator != null) {
            this.animator.setSequence(0);
            // Copies the thrown object's frameId as its own frame when that index exists, and
            // follows its x.
            if (this.parent.animator.frameId >= 0 && this.parent.animator.frameId < this.animator.frameCount) {
                this.animator.setFrame(this.parent.animator.frameId);
            }
            this.x = this.parent.x;
        }
    }

    /** Removes all sparks (type 25); action 5 removes this emitter too. */
    private void initSparkEmitter() {
        switch (this.action) {
            case -1: {
                Actor spark;
                // Removes every type-25 actor in the list, including sparks of other emitters, by
                // searching again after each unlink.
                while ((spark = LevelScene.findByType(25)) != null) {
                    spark.unlink();
                }
                break;
            }
            case 5: {
                Actor spark;
                while ((spark = LevelScene.findByType(25)) != null) {
                    spark.unlink();
                }
                unlink();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Stores this emitter's spark lifetime range and count in {@link #points}
     * and creates {@code count} sparks in front of its parent.
     */
    private void spawnSegments(int count, int minLife, int maxLife) {
        // points holds the lifetime range and count. Sparks go in front of the emitter's parent,
        // so parent must be set before this is called; without one the sparks are created but
        // never linked.
        this.points = new int[3];
        this.points[0] = minLife;
        this.points[1] = maxLife;
        this.points[2] = count;
        for (int i = 0; i < this.points[2]; i++) {
            Actor b = new Actor(25);
            b.points = new int[4];
            if (this.parent != null) {
                this.parent.insertBefore(b);
                b.parent = this;
                b.setAction(-1);
            }
        }
    }

    /** Restarts a spark at a random point inside the emitter owner's hitbox. */
    private void initSpark() {
        if (this.parent != null && this.parent.parent != null && this.parent.parent.animator != null) {
            // Lifetime is random between the emitter's minimum and maximum; both ends of the line
            // start at one random point inside the owner's hitbox.
            this.counter = GameCanvas.randomRange(this.parent.points[0], this.parent.points[1]);
            this.points[0] = this.points[1] = GameCanvas.randomRange(
                    this.parent.parent.x + (this.parent.parent.animator.hitLeft() << 8),
                    this.parent.parent.x + (this.parent.parent.animator.hitRight() << 8));
            this.points[2] = this.points[3] = GameCanvas.randomRange(
                    this.parent.parent.y + (this.parent.parent.animator.hitTop() << 8),
                    this.parent.parent.y + (this.parent.parent.animator.hitBottom() << 8));
        }
    }

    private void stepSpark() {
        if (this.parent != null && this.parent.parent != null) {
            // At the end of its life the spark restarts at a new point.
            if (--this.counter <= 0) {
                setAction(-1);
                return;
            }
            // Only the first end moves with the owner, so the line stretches from the spark's
            // start to the owner's motion and draws as a streak.
            this.points[0] += this.parent.parent.vx;
            this.points[2] += this.parent.parent.vy;
            return;
        }
        // A spark without an emitter, or an emitter without an owner, unlinks itself.
        unlink();
    }

    /** Sends a type-52 player that passes this marker into action 5. */
    private void stepFinishLine() {
        // Type 0x34 is the racer; the first frame it passes this x it is sent into its result
        // action 5.
        if (LevelScene.player.type == 0x34 && LevelScene.player.x > this.x && LevelScene.player.action != 5) {
            LevelScene.player.setAction(5);
        }
    }

    /** Timing bar: creates its moving marker (type 30); action 5 removes both. */
    private void initTimingBar() {
        switch (this.action) {
            case -1:
                // The bar sits 15 px above the level bottom.
                this.y = GameCanvas.level.height() - 15 << 8;
                this.flags |= 2;
                Actor marker = new Actor(30);
                insertAfter(marker);
                this.parent = marker;
                this.parent.setAction(-1);
                this.parent.y = this.y;
                // The marker moves 3 px per frame; the bar keeps it as parent.
                this.parent.savedSpeed = 768;
                this.animator.setSequence(0);
                setAction(1);
                return;
            case 5:
                this.parent.setAction(5);
                unlink();
                return;
            default:
                return;
        }
    }

    /** Moves the marker across the bar and judges presses while it is over the bar's centre. */
    private void stepTimingBar() {
        switch (this.action) {
            case 1:
                this.animator.setSequence(0);
                // The press window is where marker and bar overlap: score + markerW/2 > -barW/2
                // and score - markerW/2 < barW/2. Example: bar width 20 and marker width 6 open
                // from -13 to 13 px.
                if (this.parent.score + (this.parent.animator.frameWidth >> 1 << 8) > -(this.animator.frameWidth >> 1 << 8)
                        && this.parent.score - (this.parent.animator.frameWidth >> 1 << 8) < this.animator.frameWidth >> 1 << 8) {
                    this.animator.setSequence(1);
                    // A press inside the window while the marker is in action 1 is a hit (7 for
                    // both). The marker then stays in 7, so each sweep judges one press.
                    if (GameCanvas.keysPressed == 16 && this.parent.action == 1) {
                        this.parent.setAction(7);
                        setAction(7);
                    }
                    break;
                }
                // Past 40 px the marker restarts from -40 px through its spawn code, and the bar
                // reports a miss.
                if (this.parent.score > 10240) {
                    this.parent.setAction(-1);
                    setAction(6);
                    break;
                }
                if (GameCanvas.keysPressed == 16 && this.parent.action == 1) {
                    this.parent.setAction(6);
                    setAction(6);
                }
                break;
            default:
                break;
        }
        // The bar is kept at the horizontal centre of the screen in world coordinates, and the
        // marker at bar x plus its offset.
        this.parent.score += this.parent.savedSpeed;
        this.x = LevelScene.scrollX - LevelScene.panelLeft + (GameCanvas.screenWidth >> 1) << 8;
        this.parent.x = this.x + this.parent.score;
    }

    private void initMarker() {
        switch (this.action) {
            case -1:
                // The marker starts 40 px left of the bar's centre; each hit adds 150 to its
                // speed.
                this.score = -10240;
                this.animator.setSequence(0);
                setAction(1);
                return;
            case 5:
                unlink();
                break;
            case 6:
                this.animator.setSequence(1);
                return;
            case 7:
                this.savedSpeed += 150;
                this.animator.setSequence(2);
                return;
            default:
                break;
        }
    }

    private void stepCounter() {
        // Each time the counter falls behind the left scroll edge, it jumps ahead by startX and
        // adds startY to its score.
        if (this.x <= LevelScene.scrollX << 8) {
            this.x += this.startX;
            this.score += this.startY;
        }
    }

    /** Draws {@link #score} right-aligned as digit tiles. */
    private void drawScore(Graphics g) {
        // Digits are drawn right to left from x, each digitWidth further left. Example: 305 draws
        // 5, 0, 3; zero or negative values draw nothing.
        int px = (this.x >> 8) - LevelScene.scrollX + LevelScene.panelLeft;
        int py = (this.y >> 8) - LevelScene.scrollY + LevelScene.panelTop;
        int value = this.score;
        if (value > 0) {
            this.animator.setDigit(value % 10);
            this.animator.drawAt(g, px, py);
            px -= this.animator.digitWidth;
            while ((value /= 10) != 0) {
                this.animator.setDigit(value % 10);
                this.animator.drawAt(g, px, py);
                px -= this.animator.digitWidth;
            }
        }
    }

    private void initJumper() {
        // counter is cleared on every entry, before the action is dispatched.
        this.counter = 0;
        switch (this.action) {
            case -1:
                this.x = GameCanvas.screenWidth << 8;
                this.vx = 1536;
                setAction(1);
                return;
            case 0:
                // Takeoff: the run speed is saved, the jumper stops and the tick count restarts
                // for the angle swing.
                this.savedSpeed = this.vx;
                this.vx = 0;
                this.counter = 0;
                LevelScene.elapsedTicks = 0;
                this.animator.setSequence(1);
                if (LevelScene.hudValues[0] == 3) {
                    GameCanvas.showMessage(GameCanvas.getText(106), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                break;
            case 1:
                this.animator.setSequence(0);
                return;
            case 4: {
                this.animator.setSequence(2);
                Actor emitter = new Actor(26);
                // Sparks with lifetimes of 2 to 4 frames are spawned before this jumper.
                insertBefore(emitter);
                emitter.parent = this;
                emitter.spawnSegments(5, 2, 4);
                this.counter = 0;
                this.startX = this.x;
                this.startY = this.y;
                this.savedSpeed = (this.savedSpeed >> 8) * 100;
                this.launchAngle = clamp((this.launchAngle >> 1) + 23, 23, 68);
                int lift = 45 - Math.abs(this.launchAngle - 45);
                this.vx = this.savedSpeed * (90 - this.launchAngle) * lift >> 8;
                // Same launch formula as the throw, with vy halved: speed 1200 at angle 43 gives
                // vx 9473 and vy -4334.
                this.vy = -(this.savedSpeed * this.launchAngle * lift >> 8) >> 1;
                return;
            }
            case 5:
                this.animator.setSequence(3);
                // A scoring landing sends the first type-33 flag forward. A flag that is
                // off-screen is first placed one screen width, less its own width, behind the
                // jumper.
                if (this.score > 0) {
                    Actor flag = LevelScene.findByType(33);
                    flag.setAction(1);
                    if (!flag.isOnScreen()) {
                        flag.x = this.x - (GameCanvas.screenWidth - flag.animator.frameWidth << 8);
                        return;
                    }
                }
                break;
            case 6: {
                this.animator.setSequence(3);
                Actor flag = LevelScene.findByType(33);
                LevelScene.camera.follow(flag, false);
                flag.setAction(2);
                LevelScene.elapsedTicks = 0;
                break;
            }
            case 9:
                if (LevelScene.hudValues[0] == 3) {
                    GameCanvas.showMessage(GameCanvas.getText(105), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void stepJumper() {
        switch (this.action) {
            case 0:
                // Same triangle swing as the throw; key 16 jumps, and after 54 ticks it jumps by
                // itself.
                if (LevelScene.elapsedTicks < 54) {
                    if (++this.counter > 18) {
                        this.counter = 1;
                    }
                    this.launchAngle = this.counter > 9 ? 9 - (this.counter - 9) : this.counter;
                    LevelScene.hudValues[1] = this.launchAngle;
                    this.launchAngle *= 10;
                } else {
                    this.launchAngle = GameCanvas.randomRange(0, 1);
                    LevelScene.hudValues[1] = this.launchAngle;
                    this.launchAngle *= 10;
                    setAction(4);
                    return;
                }
                if (GameCanvas.keysPressed == 16) {
                    setAction(4);
                    return;
                }
                break;
            case 1: {
                if (LevelScene.hudValues[0] == 3) {
                    switch (LevelScene.elapsedTicks) {
                        case 1:
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(98))
                                    .append(GameCanvas.formatNumber(1200)).append(GameCanvas.getText(112))
                                    .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                            break;
                        case 2:
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(99))
                                    .append(GameCanvas.formatNumber(1600)).append(GameCanvas.getText(112))
                                    .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                            break;
                        case 10:
                            GameCanvas.showMessage(GameCanvas.getText(104), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            break;
                        default:
                            break;
                    }
                }
                // At tick 11 a timing bar is created exactly as in the runner; the thresholds in
                // the messages are 1200 and 1600.
                if (LevelScene.elapsedTicks == 11) {
                    this.parent = new Actor(29);
                    this.parent.parent = this;
                    insertBefore(this.parent);
                    this.parent.setAction(-1);
                    this.parent.setAction(1);
                }
                // The takeoff zone starts past 2000 px (512000) and ends at 1900 px (486400) here,
                // so runners past 1900 px go to action 9.
                if (this.x > 486400) {
                    setAction(9);
                    return;
                }
                LevelScene.hudValues[2] = 100 * this.vx / 3072;
                Actor finish = LevelScene.findByType(27);
                if (this.parent != null) {
                    if (this.parent.action == 7) {
                        this.vx += 128;
                        this.parent.setAction(1);
                    } else if (this.parent.action == 6) {
                        this.parent.setAction(1);
                    }
                    this.vx = clamp(this.vx, 1536, 3072);
                    if (finish.isOnScreen()) {
                        this.parent.setAction(5);
                        this.parent = null;
                    }
                }
                this.animator.advance();
                return;
            }
            case 4:
                // Rising, the animation stops 3 frames before the end; falling, it plays to the
                // last frame. Landing means dropping below the takeoff height.
                this.vy += 170;
                if (this.vy < 0) {
                    if (this.animator.frame < this.animator.frameCount - 3) {
                        this.animator.advance();
                    }
                } else if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                }
                if (this.y > this.startY) {
                    this.y = this.startY;
                    this.vy = 0;
                    this.vx = 0;
                    setAction(5);
                }
                // The score is one point per pixel past 2000 px: landing at 2150 px scores 150.
                this.score = this.x - 512000;
                this.score = this.score * 100 * 1 / 25600;
                if (this.score < 0) {
                    this.score = 0;
                }
                if (this.score > LevelScene.hudValues[5]) {
                    LevelScene.hudValues[5] = this.score;
                    return;
                }
                break;
            case 5: {
                Actor flag = LevelScene.findByType(33);
                // The result ticks run only once the flag is at rest (action 0); until then
                // elapsedTicks is held at 0.
                if (flag.action == 0) {
                    switch (LevelScene.elapsedTicks) {
                        case 1:
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(107))
                                    .append(GameCanvas.formatNumber(this.score)).append(GameCanvas.getText(112))
                                    .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                            break;
                        case 2:
                            LevelScene.hudValues[0]--;
                            if (LevelScene.hudValues[0] > 0) {
                                LevelScene.restartRequested = true;
                            }
                            break;
                        case 3:
                            if (LevelScene.hudValues[5] >= 1200) {
                                GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(108))
                                        .append(GameCanvas.formatNumber(LevelScene.hudValues[5]))
                                        .append(GameCanvas.getText(112)).toString(), GameCanvas.screenWidth - 20,
                                        GameCanvas.screenHeight - 20, true);
                                break;
                            }
                            GameCanvas.resetPage();
                            GameCanvas.showMessage(GameCanvas.getText(110), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            break;
                        case 4:
                            if (LevelScene.hudValues[5] >= 1600) {
                                GameCanvas.saveProgress();
                                GameCanvas.showMessage(GameCanvas.getText(109), GameCanvas.screenWidth - 20,
                                        GameCanvas.screenHeight - 20, true);
                            }
                            break;
                        case 5:
                            if (LevelScene.hudValues[5] >= 1200) {
                                GameCanvas.transitionMode = 5;
                                GameCanvas.transitionDest = 5;
                                GameCanvas.transitionArg2 = 0;
                                break;
                            }
                            LevelScene.hudValues[0] = 3;
                            LevelScene.hudValues[5] = 0;
                            LevelScene.restartRequested = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    LevelScene.elapsedTicks = 0;
                }
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                    return;
                }
                break;
            }
            case 6:
                // Foul: slows by 1 px per frame each frame, shows message 111 at tick 20, then
                // moves to the result action.
                this.vx = approach(this.vx, 0, 256);
                if (LevelScene.elapsedTicks == 20) {
                    GameCanvas.showMessage(GameCanvas.getText(111), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                } else if (LevelScene.elapsedTicks > 20) {
                    setAction(5);
                }
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                }
                break;
            case 9:
                // Before 2000 px a press starts the takeoff; running past it is a foul.
                if (this.x < 512000) {
                    this.animator.advance();
                    if (GameCanvas.keysPressed == 16) {
                        setAction(0);
                        return;
                    }
                    break;
                }
                setAction(6);
                return;
            default:
                break;
        }
    }

    private void initFlag() {
        switch (this.action) {
            case -1:
                setAction(0);
                return;
            case 0:
                this.vy = 0;
                this.vx = 0;
                this.animator.setSequence(0);
                return;
            case 1:
                // Action 1 slides the flag right at 4 px per frame.
                this.vx = 1024;
                this.animator.setSequence(6);
                return;
            case 2:
                this.counter = 30;
                this.animator.setSequence(3);
                return;
            case 6:
                this.counter = 20;
                this.animator.setSequence(0);
                break;
            default:
                break;
        }
    }

    private void stepFlag() {
        switch (this.action) {
            case 1:
                // Stops once x reaches the parent's x plus the hitRight of the first type-28
                // actor.
                if (this.x >= this.parent.x + (LevelScene.findByType(28).animator.hitRight() << 8)) {
                    setAction(0);
                }
                break;
            case 2:
                // Waves for 30 frames, then idles for 20 before returning to rest.
                if (--this.counter <= 0) {
                    setAction(6);
                }
                break;
            case 6:
                if (--this.counter <= 0) {
                    setAction(0);
                }
                break;
            default:
                break;
        }
        this.animator.advance();
    }

    private void initThrower() {
        switch (this.action) {
            case -1:
                // The projectile is hidden (0xa includes bit 8) and synced to the thrower's hand
                // until thrown.
                this.partner = new Actor(41);
                insertBefore(this.partner);
                syncChild();
                this.partner.flags |= 0xa;
                this.partner.setAction(-1);
                this.animator.setSequence(0);
                setAction(1);
                return;
            case 0:
                this.vx = 0;
                // Aiming: the launch speed is 120 per good press, so 12 presses give 1440; the
                // counter is then reused for the angle swing.
                this.savedSpeed = this.counter * 120;
                LevelScene.elapsedTicks = 0;
                this.counter = 0;
                LevelScene.findByType(42).setAction(0);
                if (LevelScene.hudValues[0] == 3) {
                    GameCanvas.showMessage(GameCanvas.getText(106), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                return;
            case 1:
                this.counter = 0;
                this.animator.setSequence(0);
                break;
            case 3: {
                this.animator.setSequence(1);
                LevelScene.setFocus(this.partner, false);
                Actor target = LevelScene.findByType(42);
                // At release the target's x is stored in the player's startX, and the projectile
                // gets the speed, the angle and its current position as launch point.
                LevelScene.player.startX = target.x;
                this.partner.savedSpeed = this.savedSpeed;
                this.partner.launchAngle = this.launchAngle;
                this.partner.startX = this.partner.x;
                this.partner.startY = this.partner.y;
                this.partner.setAction(1);
                this.partner = null;
                return;
            }
            case 5:
                break;
            case 9:
                // Running past the target doubles the speed.
                this.vx <<= 1;
                break;
            default:
                return;
        }
        // Actions 1, 5 and 9 restart the tick count.
        LevelScene.elapsedTicks = 0;
    }

    private void stepThrower() {
        switch (this.action) {
            case 0:
                if (this.animator.frame < this.animator.frameCount - 1) {
                    this.animator.advance();
                }
                // Same triangle angle swing, auto-throwing after 54 ticks.
                if (LevelScene.elapsedTicks < 54) {
                    if (++this.counter > 18) {
                        this.counter = 1;
                    }
                    this.launchAngle = this.counter > 9 ? 9 - (this.counter - 9) : this.counter;
                    LevelScene.hudValues[1] = this.launchAngle;
                    this.launchAngle *= 10;
                } else {
                    this.launchAngle = GameCanvas.randomRange(0, 1);
                    LevelScene.hudValues[1] = this.launchAngle;
                    this.launchAngle *= 10;
                    setAction(3);
                    return;
                }
                if (GameCanvas.keysPressed == 16) {
                    setAction(3);
                    return;
                }
                break;
            case 1:
                if (LevelScene.hudValues[0] == 3) {
                    switch (LevelScene.elapsedTicks) {
                        case 1:
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(98))
                                    .append(GameCanvas.formatNumber(21000)).append(GameCanvas.getText(112))
                                    .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                            break;
                        case 2:
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(99))
                                    .append(GameCanvas.formatNumber(25500)).append(GameCanvas.getText(112))
                                    .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                            break;
                        case 10:
                            GameCanvas.showMessage(GameCanvas.getText(104), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            break;
                        default:
                            break;
                    }
                }
                if (LevelScene.elapsedTicks == 11) {
                    this.parent = new Actor(29);
                    this.parent.parent = this;
                    insertBefore(this.parent);
                    this.parent.setAction(-1);
                    this.parent.setAction(1);
                }
                // Good presses (bar action 7) add one to the count; misses are ignored. Both reset
                // the bar. The count stays between 0 and 12 and shows as a percentage in
                // hudValues[2].
                if (this.parent != null) {
                    if (this.parent.action == 7) {
                        this.counter++;
                        this.parent.setAction(1);
                    } else if (this.parent.action == 6) {
                        this.parent.setAction(1);
                    }
                }
                this.counter = clamp(this.counter, 0, 12);
                LevelScene.hudValues[2] = 100 * this.counter / 12;
                if (this.animator.frame == 0) {
                    // Press count 0..12 selects one of the power sequences starting at 2, the full
                    // count the last one. Example: 6 sequences with counter 6 gives power 2,
                    // sequence 4 and vx 30.
                    int power = (this.animator.sequenceCount() - 2) * this.counter / 12;
                    this.animator.setSequence(Math.min(2 + power, this.animator.sequenceCount() - 1));
                    this.vx = 15 * power;
                }
                // Animation pauses while phase is 2.
                if (this.animator.phase != 2) {
                    this.animator.advance();
                    return;
                }
                break;
            case 5: {
                if (LevelScene.elapsedTicks == 10) {
                    this.partner.setAction(5);
                }
                this.animator.advance();
                break;
            }
            case 9: {
                // Message 105 is shown at tick 20 on the first attempt; after that a key-16 press
                // starts aiming.
                if (LevelScene.elapsedTicks == 20) {
                    if (LevelScene.hudValues[0] == 3) {
                        GameCanvas.showMessage(GameCanvas.getText(105), GameCanvas.screenWidth - 20,
                                GameCanvas.screenHeight - 20, true);
                    }
                } else if (LevelScene.elapsedTicks > 20 && GameCanvas.keysPressed == 16) {
                    setAction(0);
                }
                this.animator.advance();
                return;
            }
            default:
                break;
        }
    }

    private void initTarget() {
        switch (this.action) {
            case -1:
                // The flag is placed at the target's attach point and remembers that spot as its
                // line anchor.
                this.partner = new Actor(33);
                insertBefore(this.partner);
                syncChild();
                this.partner.startX = this.partner.x;
                this.partner.startY = this.partner.y;
                this.partner.setAction(-1);
                setAction(1);
                break;
            default:
                break;
        }
    }

    private void stepTarget() {
        switch (this.action) {
            case 1:
                // Reacts while the player is past the target's right edge, choosing by the current
                // frame. Frame 0 sends the player to 9 and removes its bar; frame 1 sends the
                // player to 5, waves the flag and stops this check. stepFrame runs after each
                // reaction.
                if (LevelScene.player.x > this.x + (this.animator.hitRight() << 8)) {
                    if (this.animator.frame == 0) {
                        LevelScene.player.setAction(9);
                        LevelScene.player.parent.setAction(5);
                    } else if (this.animator.frame == 1) {
                        LevelScene.player.setAction(5);
                        this.partner.setAction(2);
                        setAction(0);
                    }
                    this.animator.stepFrame();
                }
                break;
            default:
                break;
        }
    }

    private void initProjectile() {
        switch (this.action) {
            case -1:
                // The projectile's parent is the first type-42 target.
                this.parent = LevelScene.findByType(42);
                this.animator.setSequence(0);
                return;
            case 1: {
                this.flags &= ~8;
                this.animator.setSequence(1);
                this.counter = 0;
                Actor emitter = new Actor(26);
                insertAfter(emitter);
                emitter.parent = this;
                emitter.spawnSegments(4, 2, 4);
                // Starts from the launch point the thrower stored. savedSpeed is already scaled
                // (120 per press), so no rescaling is done here.
                this.x = this.startX;
                this.y = this.startY;
                this.launchAngle = clamp((this.launchAngle >> 1) + 23, 23, 68);
                int lift = 45 - Math.abs(this.launchAngle - 45);
                this.vx = this.savedSpeed * (90 - this.launchAngle) * lift >> 8;
                this.vy = -(this.savedSpeed * this.launchAngle * lift >> 8);
                return;
            }
            case 5:
                LevelScene.elapsedTicks = 0;
                break;
            default:
                break;
        }
    }

    /** Flies under gravity and bounces on the ground until it stops, scoring the distance. */
    private void stepProjectile() {
        switch (this.action) {
            case 1:
                this.vy += 170;
                // On each ground contact the bounce keeps a quarter of vy reversed and half of vx
                // (1001 becomes 501). The first contact records the best score, and the first
                // type-26 emitter is removed.
                if (this.y + this.vy > GameCanvas.level.height() - 30 - this.animator.hitBottom() << 8) {
                    if (this.counter == 0) {
                        this.counter = 1;
                        if (this.score > LevelScene.hudValues[5]) {
                            LevelScene.hudValues[5] = this.score;
                        }
                    }
                    this.vy = -this.vy >> 2;
                    this.vx -= this.vx >> 1;
                    Actor emitter;
                    if ((emitter = LevelScene.findByType(26)) != null) {
                        emitter.setAction(5);
                    }
                    // Bounces of 170 or less end vertical motion; vx of 2 or less ends the throw.
                    if (Math.abs(this.vy) <= 170) {
                        this.vy = 0;
                        this.animator.setSequence(0);
                    }
                    if (this.vx <= 2) {
                        setAction(5);
                    }
                    this.y = GameCanvas.level.height() - 30 - this.animator.hitBottom() << 8;
                    break;
                }
                // Scores 5 points per pixel from the launch point, only until the first contact.
                if (this.counter == 0) {
                    this.score = this.x - this.startX;
                    this.score = this.score * 100 * 5 / 25600;
                    if (this.score < 0) {
                        this.score = 0;
                    }
                }
                break;
            case 5:
                // Same per-tick result sequence as the throw, with thresholds 21000 and 25500 and
                // a transition to destination 4.
                switch (LevelScene.elapsedTicks) {
                    case 1:
                        GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(107))
                                .append(GameCanvas.formatNumber(this.score)).append(GameCanvas.getText(112))
                                .toString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20, true);
                        break;
                    case 2:
                        LevelScene.hudValues[0]--;
                        if (LevelScene.hudValues[0] > 0) {
                            LevelScene.restartRequested = true;
                        }
                        break;
                    case 3:
                        if (LevelScene.hudValues[5] >= 21000) {
                            GameCanvas.showMessage(new StringBuffer().append(GameCanvas.getText(108))
                                    .append(GameCanvas.formatNumber(LevelScene.hudValues[5]))
                                    .append(GameCanvas.getText(112)).toString(), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                            break;
                        }
                        GameCanvas.resetPage();
                        GameCanvas.showMessage(GameCanvas.getText(110), GameCanvas.screenWidth - 20,
                                GameCanvas.screenHeight - 20, true);
                        break;
                    case 4:
                        if (LevelScene.hudValues[5] >= 25500) {
                            GameCanvas.saveProgress();
                            GameCanvas.showMessage(GameCanvas.getText(109), GameCanvas.screenWidth - 20,
                                    GameCanvas.screenHeight - 20, true);
                        }
                        break;
                    case 5:
                        if (LevelScene.hudValues[5] >= 21000) {
                            GameCanvas.transitionMode = 5;
                            GameCanvas.transitionDest = 4;
                            GameCanvas.transitionArg2 = 0;
                            break;
                        }
                        LevelScene.hudValues[0] = 3;
                        LevelScene.hudValues[5] = 0;
                        LevelScene.restartRequested = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        this.animator.advance();
    }

    private void initCheckpoint() {
        switch (this.action) {
            case -1:
                this.flags |= 2;
                return;
            case 0:
                // Each pass counts in hudValues[5] except while x still equals startX.
                if (this.x != this.startX) {
                    LevelScene.hudValues[5]++;
                }
                break;
            default:
                break;
        }
    }

    private void stepCheckpoint() {
        switch (this.action) {
            case -1:
                // The player passing arms the count; once the checkpoint leaves the screen it
                // jumps forward by score (24.8) and rearms.
                if (LevelScene.player.x > this.x) {
                    setAction(0);
                    return;
                }
                break;
            case 0:
                if (!isOnScreen()) {
                    this.x += this.score;
                    setAction(-1);
                }
                break;
            default:
                break;
        }
    }

    private void initScooter() {
        switch (this.action) {
            case -1:
                // Starts at 8 px per frame.
                this.vx = 2048;
                this.flags |= 2;
                this.sortedByY = 1;
                return;
            case 0: {
                // Only the player's scooter (0x80) reacts: it freezes and hides every actor in the
                // chain starting at parent's parent, skipping the direct parent.
                if ((this.flags & 0x80) == 0) {
                    return;
                }
                Actor follower = this.parent;
                while ((follower = follower.parent) != null) {
                    follower.flags |= 0xc;
                }
                break;
            }
            case 1:
                this.vy = 0;
                // At the finish the camera stops following. health 1 records a win: the current
                // rival (parent) has no further parent and is behind.
                LevelScene.camera.follow(null, true);
                if (this.parent.parent == null && this.parent.x < this.x) {
                    this.health = 1;
                    return;
                }
                this.health = 0;
                return;
            case 2:
                this.vx = 0;
                this.counter = 30;
                return;
            case 5:
                if (this.health == 1) {
                    GameCanvas.showMessage(GameCanvas.getText(114), GameCanvas.screenWidth - 20,
                            GameCanvas.screenHeight - 20, true);
                    return;
                }
                GameCanvas.showMessage(GameCanvas.getText(115), GameCanvas.screenWidth - 20,
                        GameCanvas.screenHeight - 20, true);
                break;
            default:
                break;
        }
    }

    /** Player-controlled scooter (flag 0x80): right boosts, up/down steer within the road. */
    private void stepScooterPlayer() {
        switch (this.action) {
            case 0: {
                int speed;
                // Cruise speed is 8 px per frame, dropping to 4 while blinking or when
                // hudValues[3] is 0.
                if (this.cooldown == 0 && LevelScene.hudValues[3] != 0) {
                    speed = 2048;
                } else {
                    speed = 1024;
                }
                // Right adds 8 px per frame and drains the gauge by 1 per frame; otherwise it
                // refills by 1 every other tick. A full gauge boosts for 100 frames and refills in
                // 200.
                if ((GameCanvas.keysDown & 4) != 0 && LevelScene.hudValues[4] > 0) {
                    LevelScene.hudValues[4]--;
                    speed += 2048;
                } else if (LevelScene.hudValues[4] < 100 && (LevelScene.tickCount & 1) == 0) {
                    LevelScene.hudValues[4]++;
                }
                // Speed eases by 0.5 px per frame each frame.
                this.vx = approach(this.vx, speed, 128);
                if ((GameCanvas.keysDown & 1) != 0) {
                    this.vy = -512;
                } else if ((GameCanvas.keysDown & 8) != 0) {
                    this.vy = 512;
                } else {
                    this.vy = 0;
                }
                // Steering at 2 px per frame is allowed only while the next row stays within 80 px
                // of the screen bottom.
                int row = this.y + this.vy >> 8;
                if (row >= GameCanvas.screenHeight - 80 && row <= GameCanvas.screenHeight) {
                    break;
                }
                this.vy = 0;
                return;
            }
            case 1:
                // After the finish it coasts off-screen, waits 30 frames and then shows the
                // result.
                if (!isOnScreen()) {
                    setAction(2);
                    return;
                }
                break;
            case 2:
                if (--this.counter == 0) {
                    setAction(5);
                    return;
                }
                break;
            case 5:
                // After the message closes, a win sets a transition to destination 7; a loss
                // resets the page and requests a restart.
                if (!GameCanvas.messageShowing) {
                    if (this.health == 1) {
                        GameCanvas.transitionMode = 5;
                        GameCanvas.transitionDest = 7;
                        GameCanvas.transitionArg2 = 0;
                        return;
                    }
                    GameCanvas.resetPage();
                    LevelScene.restartRequested = true;
                }
                break;
            default:
                break;
        }
    }

    /** Computer scooter: keeps pace behind the player and hands over to {@link #parent} off-screen. */
    private void stepScooterChaser() {
        switch (this.action) {
            case -1:
                // Once the player has passed this chaser and it is off-screen, it hides and
                // freezes itself. Its parent is shown one screen width ahead of the player and
                // becomes the player's current rival.
                if (this.parent != null && LevelScene.player.x > this.x && !isOnScreen()) {
                    this.flags |= 0xc;
                    this.parent.flags &= ~0xc;
                    this.parent.x = LevelScene.player.x + (GameCanvas.screenWidth << 8);
                    LevelScene.player.parent = this.parent;
                }
                if (LevelScene.player.x > this.x) {
                    // The last chaser in the chain is pulled up to one screen width behind the
                    // player, then accelerates by 0.5 px per frame each frame to 14 px per frame.
                    if (this.parent == null && this.x < LevelScene.player.x - (GameCanvas.screenWidth << 8)) {
                        this.x = LevelScene.player.x - (GameCanvas.screenWidth << 8);
                    }
                    this.vx = approach(this.vx, 3584, 128);
                    return;
                }
                // Ahead of the player it eases by 0.25 px per frame each frame towards 7 px per
                // frame.
                this.vx = approach(this.vx, 1792, 64);
                break;
            default:
                break;
        }
    }

    private void stepScooter() {
        this.animator.advance();
        // Bit 0x80 selects between the player's control and the computer chaser.
        if ((this.flags & 0x80) != 0) {
            stepScooterPlayer();
            return;
        }
        stepScooterChaser();
    }

    private void initPowerUp() {
        switch (this.action) {
            case -1:
                this.sortedByY = 1;
                this.flags |= 2;
                // Drifts right at 1 px per frame.
                this.vx = 256;
                return;
            case 2:
                // Phase 0 refills hudValues[3], 1 refills the boost gauge, and 2 sets the player's
                // cooldown to 40, which slows the player's scooter and makes it blink. The sprite
                // then switches to phase + 3 and flies up and to the left.
                switch (this.animator.phase) {
                    case 0:
                        LevelScene.hudValues[3] = 100;
                        break;
                    case 1:
                        LevelScene.hudValues[4] = 100;
                        break;
                    case 2:
                        LevelScene.player.cooldown = 40;
                        break;
                    default:
                        break;
                }
                this.animator.setSequence(this.animator.phase + 3);
                this.vx = -1792;
                this.vy = -7168;
                break;
            default:
                break;
        }
    }

    private void stepPowerUp() {
        this.animator.advance();
        switch (this.action) {
            case -1:
                if (collidesWith(LevelScene.player)) {
                    setAction(2);
                    return;
                }
                // Uncollected, it is removed once at or behind the left scroll edge; collected,
                // once above the top scroll edge.
                if (this.x <= LevelScene.scrollX << 8) {
                    unlink();
                    return;
                }
                break;
            case 2:
                if (this.y <= LevelScene.scrollY << 8) {
                    unlink();
                }
                break;
            default:
                break;
        }
    }
}
