/*
 * Runs one playable level. startLevel builds scrolling scenery layers from layerTable, picks a HUD
 * layout, and then either loads a tile map with an object stream or places a scripted set of
 * actors. Each update runs menu input, per-level spawn scripts, the actors, the dialogue panel,
 * the camera, shake and scroll clamping. Each render draws, in order, the first layer set, the
 * map, the actors, the second layer set, and then either the panel or the HUD, with the menu on
 * top. Most state is static and is shared with the actor and engine code. Actors live in a
 * circular doubly linked list whose head is a sentinel held in objectList. startLevel must run
 * before update, and render draws nothing until update has replaced the -1 scroll values that
 * setupLevel writes.
 */
package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class LevelScene
{
    /**
     * Stays null on levels whose levelTable row holds -1 resources, because only the default case
     * of setupLevel loads a map. getMapWidth and getMapHeight then fall back to the screen size.
     */
    private TileMap     map;
    /**
     * Packed two-bit tile flags, read through getTileFlag and loaded from the third resource of
     * the level row.
     */
    private byte[]      tileFlags;

    /**
     * When true, update does not clamp scrollX to the map width. The scripted levels 6 to 9 and 11
     * set it.
     */
    public boolean      freeScrollX;
    public boolean      freeScrollY;
    /**
     * Static so that the static setPlayer can steer it. Each LevelScene constructor replaces it
     * with one sized to the view.
     */
    public static Camera camera;

    private boolean     shaking;
    /**
     * Absolute engine time at which update stops jittering the scroll; shake sets it.
     */
    private long        shakeEndTime;

    /**
     * Top-left of the view in map pixels. setupLevel sets both to -1, and render returns at once
     * until update has computed real values.
     */
    public static int   scrollX;
    public static int   scrollY;
    /**
     * panelTop and viewHeight describe the play area between the panel bars. updatePanel grows
     * panelTop and shrinks viewHeight while the panel slides in, and reverses this while it slides
     * out.
     */
    public static int   panelTop;
    public static int   panelLeft;
    public static int   viewWidth;
    public static int   viewHeight;
    /**
     * Both counters are zeroed by startLevel and advance only on unpaused frames. Level 11 uses
     * frameCount to time laser spawns, and level 9 uses it to drain a gauge every second frame.
     */
    public static int   elapsedTicks;
    public static int   frameCount;
    /**
     * Frames left until the next wave actor on level 9. It is reloaded with Engine.random(20, 30)
     * after each spawn.
     */
    public static int   spawnCountdown;
    /**
     * Sentinel head of the circular actor list, created with type -1. Every walk starts at next or
     * prev and stops when it comes back round to this head.
     */
    public static Actor objectList;
    public static Actor player;
    /**
     * Set on levels 9 and 11. render then draws actors with sortedByY == 1 in increasing y order,
     * so that lower actors overlap higher ones.
     */
    private boolean     depthSorted = false;

    /**
     * Parallel arrays indexed by layer slot. Slots 0 to foregroundStart-1 come from the first
     * layer set of the level, and the rest from the second. Each slot uses one of three drawing
     * modes: an image in tileImages, a colour in layerColor (plus layerColorEnd for a gradient),
     * or a sprite in animations.
     */
    private static Image[]  tileImages     = null;
    private static Sprite[] animations    = null;
    private static int[]    scrollOffsets  = null;
    private static int[]    scrollSpeeds   = null;
    private static int[]    layerY         = null;
    private static int[]    parallaxPercent = null;
    private static int[]    layerColor     = null;
    private static int[]    layerColorEnd  = null;
    /**
     * Index of the first slot of the second layer set. render draws slots below it before the map
     * and the rest after the actors.
     */
    private static int      foregroundStart;

    // Six ints per layer: kind, image/sprite/colour, second sprite/colour,
    // height adjustment, parallax percent (band height for gradients), scroll speed
    private final static int[][] layerTable =
    { 
        {
            0,308,-1, 0,100,  0,   0,305,-1, 22,100,  0,   0,309,-1, 22, 80,  0,
            0,306,-1, 66, 60,  0,   0,301,-1, 46, 20,  0,   0,302,-1,  0, 10,  0,
            1,9747959,-1,  0,  0,    0
        },
        {
            0, -1,-1, 32,  0,   0,   0,248,-1, 13, 80,  0,   0,249,-1, 62, 70,  0,
            0,247,-1, 68, 10,   0,   0,246,-1,  0, 10,  0,    1,7050446,-1, 0,  0,   0
        },
        {
            0,283,-1,-130,100,  0,   1,3449522,-1,   0,100,  0,   2,285,221, 10, 100,  -50,
            0,286,-1, 16,100,  0,   0,281,-1, 68, 80,  0,   0,282,-1, 40, 60,  0,
            0,302,-1,  0,  0,  0,   1,9747959,-1,  0,  0,    0
        },
        {
            0, -1,-1,168,  0,  0,   2,284,220,  0,100,  150
        },
        {
            0,307,-1,  0,100,  0,   0,305,-1, 22,100,  0,   0,309,-1, 22, 80,  0,
            0,306,-1, 66, 60,  0,   0,301,-1, 46, 20,  0,   0,302,-1,  0, 10,  0,
            1,9747959,-1,  0,  0,    0
        },
        {
            0,315,-1,  0,100,  0,   0,313,-1, 10,100,  0,   0,314,-1, 88,100,  0,
            0,304,-1, 16, 60,  0,   0,303,-1,  0, 10,  0,    1,8833279,-1, 0,  0,   0
        },
        {
            0,321,-1, 62,  0,   0,   0,304,-1, 17,  0,  0,   0,303,-1,  0,100,150,1,8833279,-1, 0,0,0,
        }
    };

    /**
     * Turns one or two rows of layerTable into layer slots, six ints per entry. y starts at the
     * screen bottom. Each slot records the current y as its bottom edge, then moves y up by the
     * entry's height less its adjustment, so entries stack upwards. For example, a 40-pixel image
     * with adjustment 22 lifts the next slot by only 18 pixels, so the two overlap by 22. An entry
     * without an image moves y by the adjustment alone, as the 168 in set 3 does. Passing -1 for a
     * set contributes no slots.
     */
    private static void loadLayers(int fgLayer, int bgLayer)
    {
        int fgCount = 0;
        int bgCount = 0;
        if (fgLayer >= 0) fgCount = layerTable[fgLayer].length / 6;
        if (bgLayer >= 0) bgCount = layerTable[bgLayer].length / 6;
        foregroundStart = fgCount;

        // The arrays are reallocated only when at least one slot exists.
        if ((fgCount + bgCount) > 0)
        {
            tileImages     = new Image[fgCount + bgCount];
            animations     = new Sprite[fgCount + bgCount];
            scrollOffsets  = new int[fgCount + bgCount];
            layerY         = new int[fgCount + bgCount];
            scrollSpeeds   = new int[fgCount + bgCount];
            parallaxPercent = new int[fgCount + bgCount];
            layerColor     = new int[fgCount + bgCount];
            layerColorEnd  = new int[fgCount + bgCount];
        }

        int y = Engine.screenHeight;
        int tableIndex = fgLayer;
        int entry = 0;

        for (int i = 0; i < fgCount + bgCount; i++)
        {
            // Crossing into the second set restarts both the table row and the stacking from the
            // screen bottom.
            if (i == fgCount)
            {
                tableIndex = bgLayer;
                y = Engine.screenHeight;
                entry = 0;
            }

            // For gradient slots this column is the band height in pixels rather than a parallax
            // percentage.
            parallaxPercent[i] = layerTable[tableIndex][entry * 6 + 4];
            scrollSpeeds[i]    = layerTable[tableIndex][entry * 6 + 5];
            scrollOffsets[i]   = 0;
            layerY[i]     = y;
            // -1 marks "no colour", and drawLayers uses that to pick a slot's drawing mode.
            layerColor[i] = -1;
            layerColorEnd[i] = -1;
            tileImages[i]  = null;
            animations[i]  = null;

            int type = layerTable[tableIndex][entry * 6 + 0];
            switch (type)
            {
                case 0:
                    int imgRes;

                    if ((imgRes = layerTable[tableIndex][entry * 6 + 1]) != -1)
                    {
                        tileImages[i] = Engine.loadImage(imgRes);
                        // The image's height, less the adjustment, moves the next slot upwards.
                        y -= tileImages[i].getHeight() - layerTable[tableIndex][entry * 6 + 3];
                    }
                    else
                    {
                        tileImages[i] = null;
                        y -= layerTable[tableIndex][entry * 6 + 3];
                    }
                    break;

                case 1:
                    layerColor[i] = layerTable[tableIndex][entry * 6 + 1];
                    tileImages[i] = null;
                    y -= layerTable[tableIndex][entry * 6 + 3];
                    break;

                case 2:
    
                    if (layerTable[tableIndex][entry * 6 + 1] != -1 &&
                        layerTable[tableIndex][entry * 6 + 2] != -1)
                    {
                        // A sprite slot is only built when both sprite resource ids are present.
                        // Otherwise every field of the slot stays empty and drawLayers skips it.
                        animations[i] = new Sprite(layerTable[tableIndex][entry * 6 + 1],
                                                       layerTable[tableIndex][entry * 6 + 2]);
                        animations[i].setAnimation(0);
                        y -= animations[i].height - layerTable[tableIndex][entry * 6 + 3];
                    }
                    break;

                case 3:
                    // A gradient runs from layerColorEnd at its top to layerColor at its bottom.
                    layerColor[i]    = layerTable[tableIndex][entry * 6 + 1];
                    layerColorEnd[i] = layerTable[tableIndex][entry * 6 + 2];
                    tileImages[i]    = null;
                    y -= layerTable[tableIndex][entry * 6 + 3];
                    break;
            }

            entry++;
        }
    }

    /**
     * Draws slots start to last-1 from the highest index down, so the slot stacked furthest up is
     * painted first and slot start is painted last. An end of -1 means all slots. Scroll offsets
     * are kept in 1/256 pixel units. Each draw subtracts the slot's speed, so set 2's speed of -50
     * adds 50 per frame, about a fifth of a pixel.
     */
    private void drawLayers(Graphics g, int start, int end)
    {
        if (tileImages == null) return;

        int last = (end == -1) ? tileImages.length : end;

        for (int i = last - 1; i >= start; i--)
        {
            if (tileImages[i] != null)
            {
                // The offset wraps so that it stays roughly within one image width in fixed point.
                scrollOffsets[i] -= scrollSpeeds[i];
                if (scrollOffsets[i] < 0)
                    scrollOffsets[i] += (Engine.screenWidth << 8);
                else if (scrollOffsets[i] > (tileImages[i].getWidth() << 8))
                    scrollOffsets[i] -= (tileImages[i].getWidth() << 8);

                // Distance from the bottom of the view to the bottom of the map. Layers are
                // anchored to the map bottom, so scrolling up by 50 pixels pushes them 50 pixels
                // down.
                int yOff = getMapHeight() - (scrollY + viewHeight);

                // Java's unary minus binds before %, so the first x lies between -width+1 and 0.
                // Example: with scrollX 300, percent 60, offset 0 and a 128-pixel image, 180 % 128
                // gives a first tile at -52, then tiles at 76, 204 and so on. Percent 100 moves
                // with the map and percent 0 stays fixed.
                for (int x = -((scrollX * parallaxPercent[i]) / 100 + (scrollOffsets[i] >> 8)) % tileImages[i].getWidth();
                         x < Engine.screenWidth; x += tileImages[i].getWidth())
                {
                    g.drawImage(tileImages[i], x, layerY[i] + yOff, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            else if (layerColor[i] != -1)
            {
                // A colour slot fills from the bottom of the slot above it (or from the screen top
                // for the last slot) downwards. Slots with lower indices are drawn later, so they
                // paint over it. Colour fills ignore yOff.
                int topY = (i + 1 < last) ? layerY[i + 1] : 0;

                if (layerColorEnd[i] != -1)
                {
                    int c1 = layerColorEnd[i];
                    int c0 = layerColor[i];
                    int h  = layerY[i] - topY;
                    int r1 = (c1 & 0xFF0000) >> 16;
                    int g1 = (c1 & 0x00FF00) >> 8;
                    int b1 = (c1 & 0x0000FF);
                    int dr = ((c0 & 0xFF0000) >> 16) - r1;
                    int dg = ((c0 & 0x00FF00) >> 8) - g1;
                    int db = (c0 & 0x0000FF) - b1;
                    // Bands are drawn top to bottom, each band's colour taken at its top offset.
                    // For example, h 60 with band 10 gives six bands, and the last one uses 50/60
                    // of the colour difference.
                    for (int yy = 0; yy < h; yy += parallaxPercent[i])
                    {
                        g.setColor(r1 + (dr * yy) / h,
                                        g1 + (dg * yy) / h,
                                        b1 + (db * yy) / h);
                        g.fillRect(0, topY + yy, Engine.screenWidth, parallaxPercent[i]);
                    }
                }
                else
                {
                    g.setColor(layerColor[i]);
                    g.fillRect(0, topY, Engine.screenWidth, Engine.screenHeight - topY);
                }
            }
            else if (animations[i] != null)
            {
                scrollOffsets[i] -= scrollSpeeds[i];
                if (scrollOffsets[i] < 0)
                    scrollOffsets[i] += (Engine.screenWidth << 8);
                else if (scrollOffsets[i] > (animations[i].width << 8))
                    scrollOffsets[i] -= (animations[i].width << 8);

                int yOff = getMapHeight() - (scrollY + viewHeight);

                for (int x = -((scrollX * parallaxPercent[i]) / 100 + (scrollOffsets[i] >> 8)) % animations[i].width;
                         x < Engine.screenWidth; x += animations[i].width)
                {
                    animations[i].draw(g, x, layerY[i] + yOff - animations[i].height);
                }

                // The sprite advances one step for each draw, which means once per rendered frame.
                animations[i].advance();
            }
        }
    }

    private static Sprite  bannerSprite = null;
    /**
     * Row of hudLayout used by drawHud, or -1 when the level has no HUD, as on level 10.
     */
    private static int     hudIndex;

    /**
     * Values shown by drawHud. Slot 0 is an "x" count. Slot 1 is a frame number for icon 2. Slots
     * 2, 3 and 4 are gauge percentages. Slot 5 is a count shown as "n/5" or "xn". Level scripts in
     * setupLevel, startLevel and update write them.
     */
    public  static int[] hudValues = new int[6];

    /**
     * Seven ints per row: the frame of the HUD strip, then three pairs of x advance and element
     * type. Type -1 draws nothing. In row 0, {0,36,1,64,5,42,3} draws frame 0 with a red-to-green
     * gauge, another gauge 64 pixels further on, and a "/5" counter 42 pixels further still.
     */
    private static int[][] hudLayout =
    {
        { 0,36,1,64, 5,42, 3 }, { 1,36,0,56, 2,38, 4 },
        { 2,36,0,56, 2,38, 4 }, { 2,36,0,70, 5,48,-1 },
        { 1,36,4,54, 6,48,-1 }, { 1,36,-1,54,-1,48,-1 },
        { 2,36,1,48, 7,46, 8 }
    };

    // Seven ints per level: map image, map data, tile flags, object stream,
    // HUD layout, foreground layer set, background layer set
    private static int[] levelTable =
    {
        245,176,174,175, 6, 1,-1,
        245,179,177,178, 6, 1,-1,
        245,182,180,181, 6, 1,-1,
        245,185,183,184, 6, 1,-1,
        245,188,186,187, 6, 1,-1,
         -1, -1, -1, -1, 4, 2, 3,
         -1, -1, -1, -1, 1, 0,-1,
         -1, -1, -1, -1, 2, 0,-1,
         -1, -1, -1, -1, 1, 4,-1,
         -1, -1, -1, -1, 0, 5,-1,
         -1, -1, -1, -1,-1, 6,-1,
         -1, -1, -1, -1, 3, 0,-1
    };

    /**
     * Sets the HUD row for the new level. hudSprite is rebuilt even when index is -1, which keeps
     * later hudSprite reads working although drawHud returns early.
     */
    private static void setHudLevel(int index)
    {
        hudIndex = index;
        // Only levels 0 to 4 get a banner sprite. showPanelPage and updatePanel use it when a page
        // has flag 2, so pages with that flag only work on those levels.
        if (Engine.level >= 0 && Engine.level <= 4)
            bannerSprite = new Sprite(276, 215);
        hudSprite = new Sprite(244, 173);
    }

    /**
     * Drops both HUD sprites when the level is released.
     */
    private static void clearHud()
    {
        bannerSprite = null;
        hudSprite = null;
    }

    /**
     * Fills percent of the gauge frame's width in two-pixel columns, starting with color0 and
     * stepping each channel towards color2 so that the full blend spans half the frame width. A
     * channel stops stepping once the next step would leave 0 to 255. Example: width 40 at 50%
     * gives iw 20, step 20 and ten columns. For red 0xFF0000 to 0x00FC39, dr = -255/20, which is
     * -12 because integer division truncates.
     */
    private static void drawGauge(Graphics g, int x, int y, Sprite gauge, int color0, int color2, int percent)
    {
        int gw = (gauge.frameRight - gauge.frameLeft);
        int gh = (gauge.frameBottom - gauge.frameTop);
        int iw = percent * gw / 100;
        int step = gw / 2;

        int r2 = (color2 & 0xFF0000) >> 16;
        int g2 = (color2 & 0x00FF00) >> 8;
        int b2 = (color2 & 0x0000FF);
        int r0 = (color0 & 0xFF0000) >> 16;
        int g0 = (color0 & 0x00FF00) >> 8;
        int b0 = (color0 & 0x0000FF);

        int dr = (r2 - r0) / step;
        int dg = (g2 - g0) / step;
        int db = (b2 - b0) / step;

        int cr = r0, cg = g0, cb = b0;

        g.setColor(color0);
        for (int i = 0; i < iw; i += 2)
        {
            // When iw is odd the last column is one pixel wide. For iw 5, columns start at 0 and 2
            // with width 2, and at 4 with width 1.
            int wid = ((i + 2) < iw) ? 2 : (iw - i);
            g.fillRect(x + gauge.offsetX + gauge.frameLeft + i, y + gauge.offsetY + gauge.frameTop, wid, gh);
            if (cr + dr >= 0 && cr + dr < 256) cr += dr;
            if (cg + dg >= 0 && cg + dg < 256) cg += dg;
            if (cb + db >= 0 && cb + db < 256) cb += db;
            g.setColor(cr, cg, cb);
        }
    }

    /**
     * Draws the strip frame against the right screen edge, the lives count at the sprite's label
     * point, and then three slots walked left to right. Each slot's x is the running sum of the
     * advances from screenWidth - stripWidth. The first switch chooses the icon animation and
     * frame, and the second draws a gauge or builds a text. Text is only drawn when an icon was
     * chosen, and every type that sets text also sets an icon.
     */
    private void drawHud(Graphics g)
    {
        if (hudIndex == -1) return;

        hudSprite.setAnimation(0);
        hudSprite.setFrame(hudLayout[hudIndex][0]);
        hudSprite.draw(g, Engine.screenWidth, 0);

        Engine.drawText(g, "x" + Engine.lives, Engine.screenWidth + hudSprite.labelX, hudSprite.labelY);

        int  x   = Engine.screenWidth - hudSprite.stripWidth;
        int  vi  = 1;

        for (int i = 0; i < 3; i++)
        {
            x += hudLayout[hudIndex][vi++];

            int  icon = -1, val = 0;
            int  type = hudLayout[hudIndex][vi++];
            String text = null;

            switch (type)
            {
                case 0: icon = 1; val = 1; break;
                case 1: icon = 1; val = 2; break;
                case 2: icon = 2; val = hudValues[1]; break;
                case 3: icon = 3; break;
                case 4: icon = 4; break;
                case 5: icon = 1; val = 0; break;
                case 6: icon = 7; break;
                case 7: icon = 5; break;
                case 8: icon = 6; break;
            }

            if (icon != -1)
            {
                hudSprite.setAnimation(icon);
                hudSprite.setFrame(val);
                hudSprite.draw(g, x, 0);
            }

            switch (type)
            {
                case 0:
                    drawGauge(g, x, 0, hudSprite, 0x2D45E, 0x29FCE, hudValues[2]);
                    break;

                case 1:
                    drawGauge(g, x, 0, hudSprite, 0xFF0000, 0x00FC39, hudValues[3]);
                    break;

                case 3:
                    text = hudValues[5] + "/5";
                    break;

                case 4:
                    text = "x" + hudValues[0];
                    break;

                case 5:
                    drawGauge(g, x, 0, hudSprite, 0x2D45E, 0x29FCE, hudValues[4]);
                    break;

                case 6:
                    text = "x" + hudValues[5];
                    break;

                case 7:
                    // Counts the set bits of collectedFlags across all 32 positions. For example,
                    // 0b1011 gives 3.
                    int totalEmeralds = 0;
                    for (int k = 0; k < 32; k++)
                        if ((Engine.collectedFlags & (1 << k)) != 0) totalEmeralds++;
                    text = "x" + totalEmeralds;
                    break;

                case 8:
                    text = Engine.progress + "/4";
                    break;
            }

            if (icon != -1 && text != null)
            {
                // Text sits at the icon's right frame edge, on a fixed baseline row.
                Engine.drawText(g, text, x - hudSprite.originX + hudSprite.frameRight, 24);
            }
        }
    }

    public LevelScene()
    {
        // The view starts as the whole screen, so panelLeft and panelTop begin at 0.
        viewWidth   = Engine.screenWidth;
        viewHeight  = Engine.screenHeight;

        panelLeft   = (Engine.screenWidth - viewWidth) >> 1;
        panelTop    = (Engine.screenHeight - viewHeight) >> 1;
        camera      = new Camera(viewWidth, viewHeight);
        shaking     = false;
        shakeEndTime = -1;
    }

    /**
     * Used by layer anchoring, spawn positions and scroll clamping. Scripted levels without a map
     * use the screen height instead.
     */
    public final int getMapHeight()
    {
        return map != null ? map.getHeight() : Engine.screenHeight;
    }

    private int getMapWidth()
    {
        return map != null ? map.getWidth() : Engine.screenWidth;
    }

    /**
     * Tears the level down. player must still be set, because hidePanel writes player.flags.
     * Clearing panelFlags first makes hidePanel run its final part, which zeroes panelSlide and
     * moves panelTop and viewHeight. The loop then unloads the resources of every actor type, not
     * only those this level used.
     */
    public final void release()
    {
        panelFlags = 0;
        hidePanel();

        // Unlinks the sentinel and drops the list head.
        objectList.prev = objectList.next = null;
        objectList = null;
        tileFlags = null;

        if (map != null)
        {
            map.release();
            map = null;
        }

        for (int i = 0; i < Resources.typeData.length; i++)
        {
            if (Resources.typeData[i] != null)
            {
                Resources.typeData[i].unload();
            }
        }

        clearHud();
        System.gc();
    }

    /**
     * Every actor made this way is placed relative to the sentinel through insertBefore.
     */
    private Actor addObject(int type)
    {
        return createObject(type, objectList, false);
    }

    /**
     * Creates an actor of the given type and links it next to parent: after it when keepLast is
     * set, otherwise before it. Returns null, with nothing linked, when the type is out of range
     * or has no resource data. Before creating the actor it loads that type's resources and those
     * of the helper types it depends on.
     */
    private static Actor createObject(int type, Actor parent, boolean keepLast)
    {
        if (type >= Resources.typeCount)
        {
            return null;
        }

        if (Resources.typeData[type] == null)
        {
            return null;
        }

        Resources.typeData[type].load();

        switch (type)
        {
            case 10:
            case 11:
            case 13:
            case 14:
            case 16:
            case 17:
            case 19:
                Resources.typeData[39].load();
                // falls through: these types also need resource 44

            case 0:
                Resources.typeData[44].load();
                break;

            case 9:
                Resources.typeData[37].load();
                Resources.typeData[38].load();
                break;

            case 22:
                Resources.typeData[23].load();
                // Type 24 is loaded only if data for it exists, while the other helper types here
                // are loaded unconditionally.
                if (Resources.typeData[24] != null)
                {
                    Resources.typeData[24].load();
                }
                Resources.typeData[29].load();
                Resources.typeData[30].load();
                break;

            case 29:
                Resources.typeData[30].load();
                break;

            case 32:
                Resources.typeData[29].load();
                Resources.typeData[30].load();
                break;

            case 34:
                Resources.typeData[36].load();
                break;

            case 40:
                Resources.typeData[41].load();
                Resources.typeData[42].load();
                Resources.typeData[29].load();
                Resources.typeData[30].load();
                Resources.typeData[33].load();
                break;

            case 45:
            case 52:
                Resources.typeData[46].load();
                break;

            case 47:
                Resources.typeData[49].load();
                break;
        }

        Actor newObj = new Actor(type);

        if (keepLast)
        {
            parent.insertAfter(newObj);
        }
        else
        {
            parent.insertBefore(newObj);
        }

        return newObj;
    }

    /**
     * Starts a camera shake for ms milliseconds. A second call restarts the timer from the current
     * time instead of extending it.
     */
    public final void shake(long ms)
    {
        shaking        = true;
        shakeEndTime   = Engine.currentTime() + ms;
    }

    /**
     * Sets bit 0x80, the same bit loadLevelData reads in stored flags to pick the player, and
     * points the camera at the actor.
     */
    public static void setPlayer(Actor actor, boolean center)
    {
        player = actor;
        player.flags |= 0x80;
        camera.follow(actor, center);
    }

    // Two bits per 16x16 tile, four tiles per byte
    public final byte getTileFlag(int col, int row)
    {
        // Positions outside the map read as flag 0.
        if (col < 0 || row < 0 || col >= map.getWidth() || row >= map.getHeight()) return 0;

        // Coordinates are shifted down by 4 to select the 16-pixel tile. Example: col 40, row 20
        // on a map 320 wide gives tile row 1, tile column 2 and 20 tiles per row, so idx 22. That
        // is byte 5 at bit shift (22 & 3) << 1 = 4.
        int idx = (row >> 4) * (map.getWidth() >> 4) + (col >> 4);
        return (byte) ((tileFlags[idx >> 2] >> ((idx & 0x3) << 1)) & 0x3);
    }

    // Three ints per page: text id, portrait image id, flags
    private final static int[][] panelScript =
    {
        { 40, 130, 1 },
        { 57, 126, 1 },
        { 58, 126, 3 },
        { 52, 128, 0, 44, 131, 0, 49, 128, 0, 45, 131, 1 },
        { 46, 125, 1 },
        { 62, 124, 0, 42, 131, 0, 63, 124, 0 },
        { 47, 125, 3 },
        { 53, 133, 1 },
        { 59, 126, 1 },
        { 54, 133, 1 },
        { 60, 129, 1 },
        { 61, 129, 3 },
        { 55, 133, 1, 41, 130, 0, 56, 133, 1 },
        { 48, 127, 1 },
        { 51, 128, 3 },
        { 50, 128, 1 },
        { 43, 131, 0 },
    };

    /**
     * While true, update hands all input to updateMenu and render draws the menu over the scene.
     */
    public boolean menuOpen;

    /**
     * When set, the next update rebuilds the actor list through resetObjects.
     */
    public static boolean restartRequested;

    public static boolean panelOpen = false;

    /**
     * Slide progress from 0 to 40 in steps of 4. drawPanel only shows the portrait and text once
     * it reaches 40.
     */
    public static int     panelSlide = 0;
    /**
     * Index of the first wrapped line on screen. advancePanel moves it five lines at a time.
     */
    private static int     textScroll;
    private static int     pageIndex;
    /**
     * Row of panelScript being shown. Each page takes three ints of that row.
     */
    private static int     scriptId;
    private static Image   panelImage;
    private static String[] panelLines;
    /**
     * Bit 1 makes hidePanel leave the layout to the slide-out in updatePanel. Bit 2 marks a page
     * that, when it is the last one, shows the banner sprite before closing.
     */
    private static int     panelFlags;
    /**
     * True while the banner plays after the last page of a flag-2 script. updatePanel then waits
     * for the banner instead of reading keys.
     */
    private static boolean pageComplete;

    public boolean wasPaused;

    /**
     * Rows 0 to 3 are the list items. 80, 81 and 82 are text pages that expect confirm or back.
     */
    private int    menuCursor;
    private int    savedLeftSoftKey;
    private int    savedRightSoftKey;
    private String[] menuLines;

    private static Sprite  hudSprite;

    /**
     * Number of frames between laser spawns on level 11.
     */
    private final int ELAPSED_LIMIT = 200;

    /**
     * Adds count actors of type 31 after chain. Each is placed xPixelSpacing further along from
     * startX, at the map bottom shifted by yPixelOffset, and gets score i * baseAngle. Positions
     * are in 1/256 pixel units. For example, on level 7 the spacing 25600 is 100 pixels, and count
     * = (screenWidth * 512) / 25600 fills two screen widths: four segments for a 240-pixel screen.
     */
    private void spawnFormation(int startX, int xPixelSpacing, int yPixelOffset, int baseAngle, int count, Actor chain)
    {
        for (int i = 0; i < count; i++)
        {
            Actor seg = createObject(31, chain, true);
            seg.startX = xPixelSpacing * count;
            seg.startY = baseAngle * count;
            seg.x = (startX + i * xPixelSpacing);
            seg.score = i * baseAngle;
            seg.y = (getMapHeight() << 8) + yPixelOffset;
        }
    }

    /**
     * Rebuilds the actors of the current level. Layers and the HUD row are kept, because only
     * startLevel sets those.
     */
    private void resetObjects()
    {
        objectList.prev = objectList.next = null;
        objectList = null;
        setupLevel(Engine.level);
    }

    /**
     * Builds the actor list for a level: a fresh sentinel linked to itself, then either a scripted
     * layout for levels 5 to 11 or the map and object stream from levelTable. setAction(-1) is
     * then applied to every actor.
     */
    private void setupLevel(int id)
    {
        scrollY = scrollX = -1;

        menuOpen  = false;

        restartRequested = false;

        objectList = new Actor(-1);
        objectList.prev = objectList.next = objectList;

        // Row start in levelTable, which has seven ints per level.
        int ti = id * 7;

        switch (id)
        {
            // Four type-45 actors are linked in a chain where each one's parent is the one created
            // after it. The first one becomes the player.
            case 9:
            {
                freeScrollX   = true;
                depthSorted = true;

                hudValues[4] = hudValues[3] = 100;
                hudValues[5] = 0;

                Actor seg = addObject(45);
                seg.animator.setAnimation(0);
                seg.setPosition(120, Engine.screenHeight - 40);
                setPlayer(seg, true);

                for (int i = 0; i < 3; i++)
                {
                    Actor prev = seg;
                    seg = addObject(45);
                    seg.animator.setAnimation(i + 1);
                    seg.setPosition(320 + i * 200, Engine.screenHeight - 80 + 20 + (i & 1) * 40);
                    prev.parent = seg;
                }

                Actor blimp = addObject(54);
                blimp.setPosition(720, Engine.screenHeight);
                blimp.score = (3500 * 512);

                // The camera follows the player with a limit and a speed set here. update switches
                // it to mode 2 when the level's run begins.
                camera.mode = 7;
                camera.setLimit(920, 280);
                camera.follow(player, false);
                camera.speed = (35 * 512);

                break;
            }

            // The three arms are inserted after the player and carry flag 2. update's loop updates
            // actors with flag 2 even when they are off screen.
            case 11:
            {
                freeScrollX   = true;
                depthSorted = true;
                hudValues[2] = 0;
                hudValues[4] = 100;

                player = addObject(52);
                player.x = (Engine.screenWidth >> 1) << 8;
                player.y = (getMapHeight() << 8) - 2560;
                camera.follow(player, true);

                Object o = null;
                for (int i = 0; i < 3; i++)
                {
                    Actor arm = createObject(53, player, true);
                    arm.counter  = i;
                    // The arms start 10, 22 and 34 pixels ahead of the player (2560 + i * 3072 in
                    // 1/256 units) and rise 10 pixels each.
                    arm.startX = arm.x = player.x + 2560 + i * 3072;
                    arm.startY = arm.y = (getMapHeight() << 8) - 5632 - i * 2560;
                    arm.flags  |= 2;
                }

                Actor base = addObject(27);
                base.x = (Engine.screenWidth << 8);
                base.y = (getMapHeight() << 8);

                Actor wheel = addObject(28);
                wheel.x = base.x + 3072000;
                wheel.y = (getMapHeight() << 8);
                wheel.flags |= 2;

                Actor bolt = addObject(33);
                bolt.parent = player;
                // The bolt starts at the wheel's pivot, converted into the same 1/256 pixel units
                // as the wheel position.
                bolt.x = bolt.startX = wheel.x + (wheel.animator.getPivotX() << 8);
                bolt.y = bolt.startY = wheel.y + (wheel.animator.getPivotY() << 8);

                // Passing count 1 makes a single segment at the base's x.
                spawnFormation(base.x, 409600, -10240, 200, 1, wheel);
                Engine.showMessage(Engine.getText(96), Engine.screenWidth - 20, Engine.screenHeight - 20, true);
                break;
            }

            // Levels 6 and 7 build the same wheel, hub, trap and segment layout. On level 7 the
            // trap is parented to the player and updates off screen, and the segments use
            // baseAngle 1 instead of 5.
            case 7:
            {
                player = addObject(32);
                freeScrollX  = true;
                hudValues[2] = 0;
                hudValues[1] = 0;

                Actor wheel = createObject(28, player, true);
                wheel.x = 512000;
                wheel.y = (getMapHeight() << 8);

                Actor hub = createObject(27, player, true);
                hub.x = 486400;
                hub.y = (getMapHeight() << 8);

                Actor trap = addObject(33);
                trap.x = trap.startX = wheel.x + (wheel.animator.getPivotX() << 8);
                trap.y = trap.startY = wheel.y + (wheel.animator.getPivotY() << 8);
                trap.parent = player;
                trap.flags |= 2;

                spawnFormation(wheel.x, 25600, -15 * 1024, 1, (Engine.screenWidth << 1 << 8) / 25600, wheel);

                player.x = (Engine.screenWidth >> 1) << 8;
                // Raises the player by half the wheel sprite's height above the map bottom.
                player.y = (getMapHeight() - (wheel.animator.height >> 1)) << 8;
                player.flags |= 2;
                camera.follow(player, true);
                break;
            }

            case 6:
            {
                freeScrollX = true;
                hudValues[2] = 0;
                hudValues[1] = 0;

                player = addObject(22);

                Actor wheel = createObject(28, player, true);
                wheel.x = 588800;
                wheel.y = (getMapHeight() << 8);

                Actor hub = createObject(27, player, true);
                hub.x = 486400;
                hub.y = (getMapHeight() << 8);

                Actor trap = addObject(33);
                trap.x = trap.startX = wheel.x + (wheel.animator.getPivotX() << 8);
                trap.y = trap.startY = wheel.y + (wheel.animator.getPivotY() << 8);

                spawnFormation(wheel.x, 25600, -15 * 1024, 5, (Engine.screenWidth << 1 << 8) / 25600, wheel);

                player.x = (Engine.screenWidth >> 1) << 8;
                player.y = (getMapHeight() - (wheel.animator.height >> 1)) << 8;
                player.flags |= 2;
                camera.follow(player, true);
                break;
            }

            case 8:
            {
                freeScrollX       = true;

                hudValues[2]      = 0;
                hudValues[1]      = 0;

                player   = addObject(40);
                player.y   = (Engine.screenHeight << 8) - (10 * 1024);
                player.x   = Engine.screenWidth << 8;

                // Created with new Actor, not createObject. Its type 42 resources were already
                // loaded when createObject built the type-40 player.
                Actor propeller = new Actor(42);
                player.insertAfter(propeller);
                propeller.x = player.x;
                propeller.y   = player.y;

                spawnFormation(propeller.x, 25600, -15 * 1024, 5, (Engine.screenWidth << 1 << 8) / 25600, propeller);

                camera.follow(player, true);
                break;
            }

            case 10:
            {
                setPlayer(addObject(47), true);
                player.x = (Engine.screenWidth >> 1) << 8;
                player.y = (getMapHeight() << 8) - 3 * 1024;

                Actor rail = createObject(48, player, true);
                rail.x   = (Engine.screenWidth >> 1) << 8;
                // 62 * 1024 >> 2 is 62 pixels in 1/256 units. Parent links run from player to rail
                // to sub1, and sub2 also points at sub1.
                rail.y   = 62 * 1024 >> 2;
                player.parent = rail;

                Actor sub1 = createObject(50, rail, true);
                sub1.x   = (Engine.screenWidth >> 1) << 8;
                sub1.y   = 62 * 1024 >> 2;
                sub1.flags |= 2;
                sub1.setAction(1);
                rail.parent = sub1;

                Actor sub2 = createObject(51, sub1, true);
                sub2.x   = (Engine.screenWidth >> 1) << 8;
                // Because - binds tighter than <<, this is (screenHeight - 186) pixels in 1/256
                // units.
                sub2.y   = Engine.screenHeight - 186 << 8;
                sub2.parent = sub1;

                Engine.showMessage(Engine.getText(100), Engine.screenWidth - 20, Engine.screenHeight - 20, true);
                break;
            }

            case 5:
            {
                setPlayer(addObject(34), false);
                for (int i = 0; i < 2; i++)
                {
                    Actor rock = addObject(35);
                    rock.args = new byte[2];
                    rock.args[0] = 20;
                }

                Actor tornado = createObject(44, player, true);
                tornado.setAction(0);
                break;
            }

            default:
                // Health out of 4 becomes a percentage, so health 3 shows 75.
                hudValues[3] = (Engine.health * 100) / 4;
                // Passes the tile image, map data, tile flags and object stream ids of the level
                // row.
                loadLevelData(new int[] { levelTable[ti], levelTable[ti + 1], levelTable[ti + 2], levelTable[ti + 3] });
                break;
        }

        for (Actor obj = objectList.next; obj != objectList; obj = obj.next)
        {
            obj.setAction(-1);
        }
    }

    /**
     * Order matters. HUD and layers are set first, setupLevel then fills the actor list, and the
     * per-level hudValues are written last, so they override what setupLevel set. For example,
     * level 5 ends with hudValues[4] = 3.
     */
    public final void startLevel(int level)
    {
        int ti = level * 7;
        setHudLevel(levelTable[ti + 4]);
        loadLayers(levelTable[ti + 5], levelTable[ti + 6]);
        setupLevel(level);
        frameCount   = 0;
        elapsedTicks = 0;

        switch (level)
        {
            case 5: hudValues[0] = 10; hudValues[5] = 0; hudValues[4] = 3; break;
            case 6: hudValues[0] = 3;  hudValues[5] = 0; break;
            case 7: hudValues[0] = 3;  hudValues[5] = 0; break;
            case 8: hudValues[0] = 3;  hudValues[5] = 0; break;
            case 9: hudValues[0] = 0; break;
        }
    }

    /**
     * Walks backwards from the tail, so it returns the match nearest the end of the list, or null.
     */
    public static Actor findByType(int type)
    {
        for (Actor obj = objectList.prev; obj != objectList; obj = obj.prev)
        {
            if (obj.type == type) return obj;
        }
        return null;
    }

    /**
     * Searches only the actors before ref, nearest first. ref has to be in the list, or the walk
     * never meets the sentinel.
     */
    public static Actor findSameType(Actor ref)
    {
        byte type = ref.type;
        for (Actor obj = ref.prev; obj != objectList; obj = obj.prev)
        {
            if (obj.type == type) return obj;
        }
        return null;
    }

    /**
     * Stops the player with action 0 and flags 0x3000, which hidePanel clears again. Setting
     * rightSoftKey to -1 also keeps update from opening the menu while the panel is up.
     */
    public static void showPanel(int id)
    {
        player.setAction(0);
        player.flags |= 0x3000;
        scriptId = id;
        showPanelPage(0);
        pageComplete = false;
        panelOpen    = true;
        Engine.rightSoftKey     = -1;
    }

    private static void showPanelPage(int page)
    {
        pageIndex = page;
        textScroll  = 0;
        int offset   = pageIndex * 3;
        String panelText;
        // Wrap width leaves 60 pixels for the portrait plus a 10-pixel margin, matching the text x
        // of 60 in drawPanel.
        panelLines   = Engine.wrapText((panelText = Engine.getText(panelScript[scriptId][offset + 0])), Engine.screenWidth - 60 - 10);

        Engine.imageMode = 1;
        panelImage   = Engine.loadImage(panelScript[scriptId][offset + 1]);
        Engine.imageMode = 5;
        panelFlags   = panelScript[scriptId][offset + 2];

        // Flag 2 picks the banner animation from Engine.progress, and updatePanel later stores
        // that animation plus one back into Engine.progress.
        if ((panelFlags & 2) != 0)
        {
            bannerSprite.setAnimation(Engine.progress);
        }
    }

    /**
     * Clears the panel state and restores rightSoftKey 2, which lets update open the menu again.
     * Without flag 1 the layout is reset at once: a full slide-in added 80 to panelTop and took
     * 120 from viewHeight, in ten steps of 8 and 12, and the last lines undo that.
     */
    private static void hidePanel()
    {
        player.flags &= ~0x3000;

        if (panelLines != null)
        {
            for (int i = 0; i < panelLines.length; i++)
            {
                panelLines[i] = null;
            }
            panelLines = null;
        }

        panelImage = null;
        pageComplete = false;
        panelOpen = false;
        Engine.rightSoftKey = 2;

        if ((panelFlags & 1) != 0) return;

        panelSlide = 0;
        panelTop -= 80;
        viewHeight += 2 * 60;
    }

    /**
     * Shows the next five lines, then the next page, then closes. Example: with 12 lines,
     * textScroll goes 0, 5, 10, and the next press moves to the next page because 15 is not below
     * 12. On the last page of a flag-2 script the first press saves the state and starts the
     * banner instead of closing.
     */
    private static void advancePanel()
    {
        boolean nextPage = true;

        if (panelLines.length > 5 && (textScroll + 5) < panelLines.length)
        {
            textScroll += 5;
            nextPage            = false;
        }

        if (nextPage)
        {
            if ((pageIndex + 1) < (panelScript[scriptId].length / 3))
                showPanelPage(pageIndex + 1);
            else
            {
                if ((panelFlags & 2) != 0 && !pageComplete)
                {
                    pageComplete    = true;
                    Engine.returnState = Engine.state;
                    Engine.returnLevel = Engine.level;
                    Engine.saveState();
                }
                else hidePanel();
            }
        }
    }

    /**
     * Runs one of three phases: banner playback after a flag-2 script, slide-in and key handling
     * while open, or slide-out after closing. The slide-in takes ten frames to reach 40. Keys 0x50
     * are only read once the slide is complete.
     */
    private static void updatePanel()
    {
        if (pageComplete)
        {
            if (bannerSprite.advance())
            {
                // When the banner animation finishes, progress becomes the shown animation plus
                // one and the panel closes.
                Engine.progress = bannerSprite.currentAnimation + 1;
                hidePanel();
            }
        } else if (panelOpen)
        {
            if (panelSlide < 1*40)
            {
                panelSlide += 1*4;
                panelTop += 1*4 << 1;
                viewHeight -= 1*6 << 1;
            } else if ((Engine.keys & 0x50) != 0) advancePanel();
        } else
        {
            if (panelSlide > 0)
            {
                panelSlide -= 1*4;
                panelTop -= 1*4 << 1;
                viewHeight += 1*6 << 1;
            }
        }
    }

    /**
     * Fills the bars above and below the play area with one colour and tiles the border image
     * along both edges. Both bars use panelTop as their height. Portrait, text and banner appear
     * only when the panel is fully slid in.
     */
    private static void drawPanel(Graphics g)
    {
        g.setColor(0x291615);
        g.fillRect(0, 0, viewWidth, panelTop);
        g.fillRect(0, panelTop + viewHeight, viewWidth, panelTop);
        for (int x = 0; x < Engine.screenWidth; x += Engine.borderImage.getWidth())
        {
            g.drawImage(Engine.borderImage, x, panelTop, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Engine.borderImage, x, panelTop + viewHeight, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (panelOpen && panelSlide == 1*40)
        {
            if (pageComplete)
            {
                bannerSprite.draw(g, Engine.screenWidth >> 1, panelTop + (viewHeight >> 1));
                String continueText = Engine.getText(5);
                // The continue prompt is centred one line below the play area.
                Engine.drawText(g, continueText, (Engine.screenWidth - Engine.textWidth(continueText)) >> 1, panelTop + viewHeight + Engine.lineHeight);
            } else
            {
                Engine.softKeyIcon.setIcon(5);
                Engine.softKeyIcon.paint(g, viewWidth - Engine.softKeyIcon.iconWidth, Engine.screenHeight - Engine.softKeyIcon.iconHeight);
                g.drawImage(panelImage, 4, 4, Graphics.TOP | Graphics.LEFT);

                int y = 16;
                // At most five lines show, starting at textScroll.
                for (int line = 0; line < 5 && (textScroll + line) < panelLines.length; line++)
                {
                    Engine.drawText(g, panelLines[textScroll + line], 60, y);
                    y += Engine.lineHeight;
                }
            }
        }
    }

    /**
     * res holds the tile image, map data, tile flags and object stream ids. The stream starts with
     * a short count. Each record holds an unsigned byte type, short x and y, one ignored byte,
     * unsigned byte flags, a short parent index, a short argument length and the argument bytes.
     * Every field is read before addObject, so records of unknown types are still consumed. Any
     * failure becomes a RuntimeException.
     */
    private void loadLevelData(int[] res)
    {
        try
        {
            map = new TileMap(res[1], Engine.loadImage(res[0]), 16, 16);
            tileFlags = Engine.loadBytes(res[2]);

            DataInputStream in;
            short count = (in = Engine.openStream(res[3])).readShort();

            for (int i = 0; i < count; i++)
            {
                int type = in.readUnsignedByte();
                short x  = in.readShort();
                short y  = in.readShort();
                in.readByte();

                int flags   = in.readUnsignedByte();
                short vx    = in.readShort();
                short alen  = in.readShort();
                byte[] args = null;

                if (alen != 0)
                {
                    args = new byte[alen];
                    in.readFully(args);
                }

                Actor obj;
                if ((obj = addObject(type)) != null)
                {
                    obj.setPosition(x, y);
                    obj.flags = flags;
                    obj.args  = args;
                    // vx temporarily holds the stored parent index, with -1 meaning no parent,
                    // until the second pass below resolves it.
                    obj.vx = vx;

                    if ((flags & 0x80) != 0)
                    {
                        // The player keeps the engine's current health across map loads.
                        obj.health = Engine.health;
                        setPlayer(obj, true);
                    }
                }
            }
            in.close();

            // Resolve parent links stored as list positions
            for (Actor obj = objectList.next; obj != objectList; obj = obj.next)
            {
                if (obj.vx != -1)
                {
                    // The index counts actors in list order from the first one. For example, 2
                    // steps twice from objectList.next.
                    Actor link = objectList.next;
                    int idx2 = obj.vx;
                    while (idx2-- != 0) link = link.next;
                    obj.parent = link;
                }

                // The index has been used, so the real velocity starts at zero.
                obj.vx = 0;

                if (obj.type == 7)
                {
                    // An actor of type 7 whose second argument equals the saved checkpoint becomes
                    // the player's start position.
                    if (obj.args[1] == Engine.checkpoint)
                    {
                        player.x = obj.x;
                        player.y = obj.y;
                        camera.follow(player, true);
                    }
                }
            }

        }
        catch (Exception e) { throw new RuntimeException("Unable to load: " + e); }
    }

    /**
     * Up (bit 1) and down (bit 8) move between rows 0 to 3 with wraparound, but only in list mode.
     * Confirm (0x30) acts on the row or page. From rows 1 to 3 it opens a text page: 82, 80 or 81.
     * On page 82, confirm and back call setSound(true) and setSound(false), and both save and
     * return to row 1. Back (0x40) from pages 80 and 81 returns to rows 2 and 3.
     */
    private void updateMenu()
    {
        if (menuCursor < 80)
        {
            if ((Engine.keys & 1) != 0)
            {
                menuCursor--;
                if (menuCursor < 0) menuCursor = 3;
            }
            else if ((Engine.keys & 8) != 0)
            {
                menuCursor++;
                if (menuCursor > 3) menuCursor = 0;
            }
        }

        if ((Engine.keys & 0x30) != 0)
        {
            Engine.leftSoftKey  = 0;
            Engine.rightSoftKey = -1;
            switch (menuCursor)
            {
                case 0:
                    // Resuming restores the soft keys and the pause state saved when the menu
                    // opened.
                    Engine.leftSoftKey  = savedLeftSoftKey;
                    Engine.rightSoftKey = savedRightSoftKey;
                    Engine.paused       = wasPaused;
                    menuOpen = false;
                    return;

                case 1:
                    menuLines = Engine.wrapText(Engine.getText(2), Engine.screenWidth);
                    Engine.rightSoftKey = 4;
                    menuCursor = 82;
                    return;

                case 2:
                    menuLines = Engine.wrapText(Engine.getText(6), Engine.screenWidth);
                    Engine.rightSoftKey = 4;
                    menuCursor = 80;
                    return;

                case 3:
                    menuLines = Engine.wrapText(Engine.getText(20), Engine.screenWidth);
                    Engine.rightSoftKey = 4;
                    menuCursor = 81;
                    return;

                case 80:
                    Engine.leftSoftKey = -1;
                    Engine.state = 2;
                    Engine.menuIndex = 4;
                    return;

                case 81:
                    Engine.state = 7;
                    return;

                case 82:
                    Engine.setSound(true);
                    Engine.saveState();
                    menuCursor = 1;
                    break;
            }
            return;
        }

        if ((Engine.keys & 0x40) != 0)
        {
            Engine.leftSoftKey  = 0;
            Engine.rightSoftKey = -1;
            switch (menuCursor)
            {
                case 80:
                    menuCursor = 2;
                    return;

                case 81:
                    menuCursor = 3;
                    return;

                case 82:
                    Engine.setSound(false);
                    Engine.saveState();
                    menuCursor = 1;
                    break;
            }
        }
    }

    /**
     * Runs one frame. An open menu takes the whole frame. Otherwise key 0x40 opens the menu, but
     * only while rightSoftKey is 2, which rules out an open panel. After that come a pending
     * restart, the level scripts, the actors and panel when not paused, the camera, shake, scroll
     * clamping and finally the map scroll.
     */
    public final void update()
    {
        if (menuOpen)
        {
            updateMenu();
            return;
        }

        if (Engine.rightSoftKey == 2)
        {
            if ((Engine.keys & 0x40) != 0)
            {
                menuOpen  = true;
                menuCursor  = 0;
                wasPaused = Engine.paused;
                Engine.paused    = false;
                savedLeftSoftKey = Engine.leftSoftKey;
                savedRightSoftKey  = Engine.rightSoftKey;
                Engine.leftSoftKey  = 0;
                Engine.rightSoftKey  = -1;
                return;
            }
        }

        if (restartRequested) resetObjects();

        switch (Engine.level)
        {
            case 9:
                // 184320 is 720 pixels in 1/256 units, the same x where setupLevel places the
                // blimp.
                if (player.x >= 184320 && !Engine.paused)
                {
                    // Draining one point every second frame empties 100 in 200 frames.
                    if ((frameCount & 1) == 0 && hudValues[3] > 0) hudValues[3]--;

                    // The first frame past that point switches the camera to mode 2, moves the
                    // player to action 0 and starts the spawn countdown. The break ends the script
                    // for that frame.
                    if (player.action == -1)
                    {
                        camera.mode = 2;
                        player.setAction(0);
                        spawnCountdown = Engine.random(20, 30);
                        if (hudValues[0] == 0) Engine.showMessage(Engine.getText(113), Engine.screenWidth - 20, Engine.screenHeight - 20, true);
                        break;
                    }

                    if (--spawnCountdown == 0)
                    {
                        int row = Engine.random(0, 3);
                        Actor wave = addObject(46);
                        // Waves appear one screen ahead of the player, with each row 20 pixels
                        // lower.
                        wave.setPosition((player.x >> 8) + Engine.screenWidth, Engine.screenHeight - 80 + 20 * row);
                        wave.animator.setAnimation(Engine.random(0, 2));
                        wave.setAction(-1);
                        spawnCountdown = Engine.random(20, 30);
                    }

                    // Collecting 5 while in action 0 raises hudValues[0] once and moves the player
                    // to action 1, so the block does not repeat.
                    if (hudValues[5] == 5 && player.action == 0)
                    {
                        hudValues[0]++;
                        player.setAction(1);
                    }
                }
                break;

            case 11:
                if ((frameCount % ELAPSED_LIMIT) == 0 && player.x > (Engine.screenWidth << 8))
                {
                    Actor laser;
                    (laser = addObject(46)).x = player.x + (Engine.screenWidth << 8);
                    // Parsed as (screenHeight - random(5, 50)) << 8.
                    laser.y = Engine.screenHeight - Engine.random(5, 50) << 8;
                    laser.animator.setAnimation(1);
                    laser.setAction(-1);
                }
                break;
        }

        if (Engine.paused)
        {
            // Only a key state of exactly 16 unpauses. While paused, actors, the panel and the
            // frame counters stay frozen, but the camera and scroll still update.
            if (Engine.keys == 16) Engine.paused = false;
        } else
        {
            for (Actor obj = objectList.next; obj != objectList; obj = obj.next)
            {
                // Off-screen actors update only when they carry flag 2.
                if (obj.isOnScreen() || (obj.flags & 2) != 0)
                {
                    obj.update();
                }
            }
            updatePanel();
            frameCount++;
            elapsedTicks++;
        }

        camera.update();
        // The camera position is in 1/256 pixels, so it is shifted down and moved by the camera's
        // offset to get the top-left of the view.
        scrollX = (camera.x >> 8) - camera.offsetX;
        scrollY = (camera.y >> 8) - camera.offsetY;

        if (shaking)
        {
            if (Engine.currentTime() >= shakeEndTime)
            {
                shaking = false;
            } else
            {
                // Adds a small horizontal and a larger vertical random offset until shakeEndTime
                // passes. This happens after the camera step, so the shake does not build up from
                // frame to frame.
                scrollX += Engine.random(0, 4) - 2;
                scrollY += Engine.random(0, 20) - 10;
            }
        }

        // With a map 320 wide and a view 240 wide, scrollX is kept within 0 to 80. A map as wide
        // as the view pins it at 0.
        int mw = getMapWidth() - viewWidth;
        int mh = getMapHeight() - viewHeight;

        if (!freeScrollX)
        {
            if (scrollX < 0) scrollX = 0;
            if (scrollX > mw) scrollX = mw;
        }
        if (!freeScrollY)
        {
            if (scrollY < 0) scrollY = 0;
            if (scrollY > mh) scrollY = mh;
        }

        if (map != null) map.setScroll(scrollX, scrollY);
    }

    /**
     * Covers the whole screen. In list mode the four rows are centred vertically and the row at
     * menuCursor gets a highlight bar. On text pages the wrapped lines of menuLines are centred
     * instead.
     */
    private void drawMenu(Graphics g)
    {
        g.setColor(0x291615);
        g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);

        if (menuCursor < 80)
        {
            int y = (Engine.screenHeight - (Engine.lineHeight << 2)) >> 1;
            for (int i = 0; i < 4; i++)
            {
                String s = null;
                switch (i)
                {
                    case 0: s = Engine.getText(21); break;
                    case 1:
                        s = new StringBuffer()
                            .append(Engine.getText(22))
                            .append(Engine.getText(26))
                            .append(" ").toString();
                        // The sound row ends with one of two texts, chosen by the current sound
                        // setting.
                        if (Engine.soundEnabled)
                        {
                            s = s + Engine.getText(14);
                        }
                        else
                        {
                            s = s + Engine.getText(13);
                        }
                        break;
                    case 2: s = Engine.getText(11); break;
                    case 3: s = Engine.getText(19); break;
                }

                if (i == menuCursor)
                {
                    g.setColor(0xFF9C10);
                    g.fillRect(0, y - Engine.textAscent, Engine.screenWidth, Engine.highlightHeight);
                }

                Engine.drawText(g, s, (Engine.screenWidth - Engine.textWidth(s)) >> 1, y);
                y += Engine.lineHeight;
            }
        } else
        {
            int y = (Engine.screenHeight - (Engine.lineHeight * menuLines.length)) >> 1;
            for (int i = 0; i < menuLines.length; i++)
            {
                Engine.drawText(g, menuLines[i], (Engine.screenWidth - Engine.textWidth(menuLines[i])) >> 1, y);
                y += Engine.lineHeight;
            }
        }
    }

    /**
     * The first layer set is drawn behind the map and actors, and the second in front of them. For
     * example, level 5 draws set 2 behind and set 3 in front.
     */
    public final void render(Graphics g)
    {
        if (scrollX == -1) return;

        g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);

        drawLayers(g, 0, foregroundStart);

        // On levels 0 and 1, type-2 actors are drawn before the map so the tiles cover them. The
        // unsorted pass below skips type 2 so they are not drawn twice.
        if (Engine.level == 0 || Engine.level == 1) for (Actor obj = objectList.prev; obj != objectList; obj = obj.prev)
        {
            if (obj.type == 2) obj.draw(g);
        }

        if (map != null) map.draw(g);

        if (depthSorted)
        {
            // objCount sorted actors need at most that many passes, one per distinct y. The
            // do-while runs objCount + 1 times.
            int objCount = 0;
            // The first walk draws every actor not sorted by y in list order, counts the others
            // and records the smallest y as the first row for the sorted passes.
            int lowest     = (getMapHeight() << 1) << 8;

            for (Actor obj = objectList.prev; obj != objectList; obj = obj.prev)
            {
                if (obj.sortedByY != 1) obj.draw(g);
                else objCount++;
                // The smallest y of all actors becomes the starting row. Rows with no sorted actor
                // simply draw nothing.
                if (obj.y < lowest) lowest = obj.y;
            }

            // Draw depth-sorted actors from the top of the screen downwards
            do
            {
                // Twice the map height in 1/256 units acts as a value above any real y.
                int nextLow = (getMapHeight() << 1) << 8;
                for (Actor obj = objectList.prev; obj != objectList; obj = obj.prev)
                {
                    if (obj.sortedByY == 1)
                    {
                        // Every actor sorted by y that shares the current lowest y is drawn in the
                        // same pass, and nextLow becomes the smallest y strictly above it. Each pass
                        // therefore handles one distinct y value, and larger y draws later, on
                        // top.
                        if (obj.y == lowest) obj.draw(g);
                        else if (obj.y < nextLow && obj.y > lowest)
                            nextLow = obj.y;
                    }
                }
                lowest = nextLow;
            } while (--objCount >= 0);
        }
        else for (Actor obj = objectList.prev; obj != objectList; obj = obj.prev)
        {
            if (obj.type != 2) obj.draw(g);
        }

        drawLayers(g, foregroundStart, -1);

        // The panel bars replace the HUD for as long as any part of the panel is on screen.
        if (panelSlide > 0) drawPanel(g);
        else drawHud(g);

        // The menu is drawn last, so it covers everything else.
        if (menuOpen) drawMenu(g);
    }
}
