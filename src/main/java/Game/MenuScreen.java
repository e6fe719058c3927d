/*
 * Runs the front-end menus as a numbered state machine. initialize reads the MG_* application
 * properties into implMode and enters GameScreen.nextScreen. setState rebuilds the items, dialogs,
 * sprites and soft-key icons for a state, update turns GameScreen.keysPressed into selection moves
 * or state changes, and paint draws the result. update and paint share an opening animation: paint
 * grows slideOffset and revealHeight each frame until they reach 0x5a and 0x2d, and until then
 * update handles no keys on screens that have items. The menus are left by writing
 * GameScreen.state, levelIndex and related fields, or by calling newGame, loadGame or exitGame.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state machine: setState builds each state's content, update handles keys and paint draws.
 * The state numbers are shared with GameScreen.nextScreen and GameScreen.state.
 */
public final class MenuScreen {

    /**
     * Optional bottom-aligned image set by setLogo; setState clears it, so only states that call
     * setLogo with a real id show one.
     */
    private Image logo;
    private int logoTimer;
    private int logoY;
    private Image background;
    /**
     * Eight reusable slots that addItem fills in order; itemCount says how many of them the
     * current state uses.
     */
    private MenuItem[] menuItems;
    /**
     * Row of the highlighted item, kept in 0..itemCount-1 by the wrap-around in update and reset
     * to 0 by layoutItems.
     */
    private int selectedIndex;
    /**
     * Highlighted row on the five-entry state 2 screen, kept in 0..4; on select it becomes
     * GameScreen.language.
     */
    private int cursorIndex;
    private Image tileImage = null;
    /**
     * Half-height of the bottom bar while it opens: paint adds 32 per frame up to 0x2d, and
     * layoutItems resets it to 0 so the bar reopens on each item screen.
     */
    private int revealHeight = 0;
    private Animation titleSprite = null;
    /**
     * Vertical slide of titleSprite, grown by 24 per paint up to 0x5a; only paint writes it and
     * nothing resets it, so the slide plays once per instance.
     */
    private int slideOffset = 0;
    /**
     * Set once playSound(false) has been issued, so update does not restart the music every frame.
     */
    private boolean musicStarted;
    /**
     * initialize derives this from MG_Impl, MG_PRODUCTS and MG_CATURI_LOG; it also decides whether
     * item 28 appears and which screen state 12 leads to.
     */
    private int implMode; //0 - none, 1 - wap, 2 - static
    /**
     * Wrapped lines of string 29, filled only for state 12 and drawn by the state 12 branch of
     * paint.
     */
    private String[] textLines = null;
    /**
     * Static frame counter for the scrolling background; it wraps at twice the image width inside
     * paint.
     */
    private static int scrollOffset = 0;

    public final void initialize() {
        int i;
        // All eight slots are created up front; addItem only rewrites their fields and never
        // allocates.
        menuItems = new MenuItem[8];
        for (i = 0; i < menuItems.length; i++) {
            menuItems[i] = new MenuItem(this);
        }
        titleSprite = new Animation(102, 97);
        tileImage = GameScreen.loadImage(98);
        GameScreen.loadSound(99);

        musicStarted = false;
        implMode = 0;
        // implMode stays 0 unless both MG_PRODUCTS and MG_Impl are present. "wap" needs
        // MG_CATURI_LOG for mode 1, "wapstatic" falls back to 2 without it, "static" gives 2, and
        // any other value leaves 0.
        String impl = GameScreen.midlet.getAppProperty("MG_Impl");
        String mgProducts = GameScreen.midlet.getAppProperty("MG_PRODUCTS");

        if (mgProducts != null && impl != null) {
            if (impl.equals("wap")) {
                if (GameScreen.midlet.getAppProperty("MG_CATURI_LOG") != null) {
                    implMode = 1;
                }
            } else if (impl.equals("wapstatic")) {
                if (GameScreen.midlet.getAppProperty("MG_CATURI_LOG") != null) {
                    implMode = 1;
                } else {
                    implMode = 2;
                }
            } else if (impl.equals("static")) {
                implMode = 2;
            }
        }
        // Must run last, because state 4 reads implMode when it builds the main menu.
        setState(GameScreen.nextScreen);

    }

    public static void releaseResources() {
        // Stops playback before releasing the sound.
        GameScreen.stopSound();
        GameScreen.releaseSound();
    }

    /**
     * Public and static, so other code can read the current menu state; setState is the only
     * writer shown here.
     */
    public static int state;
    /**
     * Read in update by states 2 and 3 to choose between returning to 6 or moving forward.
     */
    private static int previousState;
    private int spriteIndex;
    /**
     * Free-running sprites that update advances every frame and paint draws at a fixed position.
     */
    private Animation[] animSprites;
    private int cursorSpriteIndex;
    /**
     * Slot 0 draws each row of the state 2 list and slot 1 is the highlight drawn over the chosen
     * row.
     */
    private Animation[] cursorSprites;

    //Mini Sprite Functions
    private void addCursorSprite(int aseqId) {
        // Fills the next cursorSprites slot and moves the index on, so calling it more often than
        // the array length throws.
        cursorSprites[cursorSpriteIndex++].selectAnimation(aseqId);
    }

    //Item Layout Function
    private int itemCount;
    /**
     * Y position for the next addItem; each call moves it down by one lineHeight.
     */
    private int nextItemY;

    private void layoutItems(int count) {
        // Centres count rows on screenHeight - 65. Example: screenHeight 320, lineHeight 16, count
        // 4 gives 255 - (48 >> 1) = 231, so rows sit at 231, 247, 263 and 279.
        nextItemY = (GameScreen.screenHeight - 70 + 5) - ((count-1) * GameScreen.lineHeight >> 1);
        selectedIndex = 0;
        revealHeight = 0;
    }

    private void addItem(int textId) {
        // Skips the item, leaving itemCount and nextItemY unchanged, when
        // GameCanvas2.isHashFValid() is true or all eight slots are in use.
        if(GameCanvas2.isHashFValid() || itemCount == menuItems.length){
            return;
        }
        menuItems[itemCount].textId = textId;
        menuItems[itemCount].name = GameScreen.loadString(textId);
        // Subtraction binds before the shift, so this centres the text: width 240 and text width
        // 100 give x = 70.
        menuItems[itemCount].posX = GameScreen.screenWidth - GameScreen.textWidth(menuItems[itemCount].name) >> 1;
        menuItems[itemCount].posY = nextItemY;
        itemCount++;
        nextItemY += GameScreen.lineHeight;
    }

    //Logo image, aligned to the bottom of the screen

    private void setLogo(int imageId) {
        // -1 means no logo, which leaves the null set by setState in place.
        if(imageId == -1) return;
        logo = GameScreen.loadImage(imageId);
        logoTimer = 0;
        logoY = GameScreen.screenHeight - logo.getHeight();
    }

    //State Setup

    private void setState(int newState) {
        // previousState lets states 2 and 3 return to 6 when entered from it. Everything is
        // cleared first, so each case sets only what it uses, and the soft-key icons stay -1 unless
        // set.
        previousState = state;
        state = newState;
        logo = null;
        logoY = 0;
        logoTimer = 0;
        background = null;
        animSprites = null;
        cursorSprites = null;
        itemCount = 0;
        textLines = null;
        GameScreen.softKeyRightIcon = -1;
        GameScreen.softKeyLeftIcon = -1;
        GameScreen.dialogOpen = false;
        Image backImage;

        //Build menu items
        System.gc();
        // The gc calls around the switch let the images and sprites of the previous state be
        // reclaimed before new ones are loaded.
        switch (state) {
            case 2: // selection among five entries
                background = null;
                setLogo(100);
                Image logoFGImage = GameScreen.loadImage(101);
                // Both sprite arrays share one image and frame table. animSprites holds a single
                // instance playing animation 2, and cursorSprites holds the row sprite (animation
                // 0) and the highlight (animation 1).
                int[] frameData = Animation.loadFrames(96);
                int j = 1;
                spriteIndex = 0;
                animSprites = new Animation[j];
                for (int i = 0; i < j; i++) {
                    animSprites[i] = new Animation(logoFGImage, frameData);
                }
                animSprites[spriteIndex++].selectAnimation(2);
                cursorSpriteIndex = 0;
                cursorSprites = new Animation[2];
                for (int i = 0; i < cursorSprites.length; i++) {
                    cursorSprites[i] = new Animation(logoFGImage, frameData);
                }
                addCursorSprite(0);
                addCursorSprite(1);
                GameScreen.softKeyLeftIcon = 0;
                // The right icon appears only when entered from 6, because update accepts back on
                // this screen only in that case.
                if (previousState == 6) {
                    GameScreen.softKeyRightIcon = 1;
                }
                cursorIndex = GameScreen.language;
                // -1 means no language has been chosen yet, so the cursor starts on the first
                // entry.
                if (cursorIndex == -1) {
                    cursorIndex = 0;
                }
                break;

            case 3:
            case 9:
            case 11:
            case 13: // question dialogs
                String questionText;
                // Each question state shows its own string: 11 uses 6, 9 uses 20, 3 uses 2 and 13
                // uses 31.
                if (state == 11) {
                    questionText = GameScreen.loadString(6);
                } else if (state == 9) {
                    questionText = GameScreen.loadString(20);
                } else if (state == 3) {
                    questionText = GameScreen.loadString(2);
                } else {
                    questionText = GameScreen.loadString(31);
                }
                GameScreen.showDialog(questionText, GameScreen.screenWidth, GameScreen.screenHeight, false);
                GameScreen.softKeyLeftIcon = 0;
                GameScreen.softKeyRightIcon = 4;
                break;

            case 4: // main menu
                background = null;
                setLogo(-1);
                // The count must match the number of addItem calls below, or layoutItems centres
                // the list for the wrong number of rows.
                int newCount = 4;
                if(implMode != 0) newCount++;
                if(GameScreen.cheatUnlocked) newCount++;
                layoutItems(newCount);
                // These calls set the on-screen order only; update dispatches on textId, so rows
                // can be moved without changing update.
                addItem(16);
                if(GameScreen.cheatUnlocked) addItem(3);
                addItem(15);
                addItem(8);
                if(implMode != 0) addItem(28);
                addItem(19);
                GameScreen.softKeyLeftIcon = 0;
                break;

            case 5:
                background = null;
                setLogo(-1);
                layoutItems(2);
                addItem(4);
                addItem(0);
                GameScreen.softKeyLeftIcon = 0;
                GameScreen.softKeyRightIcon = 1;
                break;

            case 6:
                background = null;
                setLogo(-1);
                layoutItems(2);
                addItem(22);
                addItem(10);
                GameScreen.softKeyLeftIcon = 0;
                GameScreen.softKeyRightIcon = 1;
                break;

            case 7:
                GameScreen.showDialog(GameScreen.loadString(9), GameScreen.screenWidth, GameScreen.screenHeight, false);
                GameScreen.softKeyLeftIcon = 0;
                break;

            case 8: // version and about text
                String version = "v00.01.06\n\n";
                String aboutText = version + GameScreen.loadString(1);
                GameScreen.showDialog(aboutText, GameScreen.screenWidth, GameScreen.screenHeight,false);
                GameScreen.softKeyLeftIcon = 0;
                break;

            case 10:
                background = null;
                setLogo(-1);
                // With returnState -1 only item 7 is shown; otherwise item 21 is placed above it
                // and update uses it to resume.
                if (GameScreen.returnState == -1) {
                    layoutItems(1);
                } else {
                    layoutItems(2);
                    addItem(21);
                }
                addItem(7);
                GameScreen.softKeyLeftIcon = 0;
                GameScreen.softKeyRightIcon = 1;
                break;

            case 12:
                backImage = GameScreen.loadImage(103);
                background = backImage;
                // Wrapped three pixels narrower than the screen; paint centres each line again.
                textLines = GameScreen.wrapText(GameScreen.loadString(29), (GameScreen.screenWidth - 3));
                GameScreen.softKeyLeftIcon = 0;
                GameScreen.softKeyRightIcon = 1;
                break;

            case 14:
                String regExitText = GameScreen.loadString(30);
                GameScreen.showDialog(regExitText, GameScreen.screenWidth, GameScreen.screenHeight, false);
                GameScreen.softKeyLeftIcon = 0;
                break;

            case 15: // help topics
                background = null;
                setLogo(-1);
                // Uses all eight slots, so any further addItem here would be dropped.
                layoutItems(8);
                addItem(32);
                addItem(33);
                addItem(34);
                addItem(35);
                addItem(36);
                addItem(37);
                addItem(38);
                addItem(39);
                GameScreen.softKeyLeftIcon = 0;
                GameScreen.softKeyRightIcon = 1;
                break;
        }
        System.gc();
    }

    public final void update() {

        // Runs playSound(false) once, the first time a state of 4 or more is reached with sound
        // on. Turning sound off in state 3 clears the flag, so it can run again.
        if ((!musicStarted) && (state >= 4) && GameScreen.soundEnabled) {
            GameScreen.playSound(false);
            musicStarted = true;
        }

        if (itemCount > 0) {
            // Only paint's opening animation writes these two values. Until the bar is fully open,
            // update returns here and also skips the state switch, so no key, back included, is
            // handled.
            if (slideOffset != 0x5a || revealHeight != 0x2d) {
                return;
            }
            // Unlike the bit tests in the switch, these compare the whole mask, so the selection
            // moves only when down (8) or up (1) is the only key pressed.
            if (GameScreen.keysPressed == 8) {
                selectedIndex++;
                if (selectedIndex == itemCount) {
                    selectedIndex = 0;
                }
            } else if (GameScreen.keysPressed == 1) {
                selectedIndex--;
                if (selectedIndex == -1) {
                    selectedIndex = itemCount - 1;
                }
            }
        }
        if (animSprites != null) {
            for (int i = 0; i < animSprites.length; i++) {
                animSprites[i].advance();
            }
        }
        // key masks: 1 up, 8 down, 0x30 select, 0x40 back
        switch (state) {

            case 2:
                // Only the highlight sprite is animated; paint picks the row sprite's frame
                // directly.
                cursorSprites[1].advance();
                // Back is honoured only when entered from 6; on the first-run path 2 → 3 → 4 this
                // screen cannot be left except by selecting.
                if (GameScreen.keysPressed == 64 && previousState == 6) {
                    setState(6);
                } else if ((GameScreen.keysPressed & 1) != 0) {
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        cursorIndex = 4;
                    }
                } else if ((GameScreen.keysPressed & 8) != 0) {
                    cursorIndex++;
                    if (cursorIndex > 4) {
                        cursorIndex = 0;
                    }
                } else if ((GameScreen.keysPressed & 0x30) != 0) {
                    GameScreen.language = cursorIndex;
                    // Applied and saved immediately, so strings loaded by the next setState
                    // already use the new language.
                    GameScreen.setLanguage(cursorIndex);
                    GameScreen.saveGame();

                    // After setState(3) from here previousState becomes 2, so state 3 goes on to
                    // the main menu; entered from 6, both screens lead back to 6.
                    if (previousState == 6) {
                        setState(6);
                    } else {
                        setState(3);
                    }
                }
                break;


            case 3:
                boolean closeDialog = false;
                if ((GameScreen.keysPressed & 0x30) != 0) {
                    // Select answers yes, back answers no; both save the choice and leave the
                    // dialog.
                    GameScreen.setSoundEnabled(true);
                    closeDialog = true;
                } else if ((GameScreen.keysPressed & 0x40) != 0) {
                    GameScreen.setSoundEnabled(false);
                    // Cleared so that switching sound back on later lets update start the music
                    // again.
                    musicStarted = false;
                    closeDialog = true;
                }

                if (closeDialog) {
                    GameScreen.saveGame();

                    if (previousState == 6) {
                        setState(6);
                    } else {
                        setState(4);
                    }
                }
                break;


            case 4:
                // The main menu has no back action; only select is handled.
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                switch (menuItems[selectedIndex].textId) {
                    case 3:
                        setState(15);
                        break;
                    case 8:
                        setState(5);
                        break;
                    case 15:
                        setState(6);
                        break;
                    case 16:
                        setState(10);
                        break;
                    case 19:
                        setState(9);
                        break;
                    case 28:
                        setState(12);
                        break;
                }
                break;


            case 5:
                // This back test does not break, so the select test below is still evaluated in
                // the same frame.
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(4);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                switch (menuItems[selectedIndex].textId) {
                    case 0:
                        setState(8);
                        break;
                    case 4:
                        setState(7);
                        break;
                }
                break;


            case 6:
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(4);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                switch (menuItems[selectedIndex].textId) {
                    case 10:
                        setState(2);
                        break;
                    case 22:
                        setState(3);
                        break;
                }
                break;


            case 7:
            case 8:
                if ((GameScreen.keysPressed & 0x30) != 0) {
                    setState(5);
                }
                break;


            case 9:
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(4);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                // Leaves the menu by setting GameScreen's state to 7; the menu state itself is not
                // changed.
                GameScreen.state = 7;
                break;


            case 10:
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(4);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                // Item 21 restores the saved session: loadGame runs first, then returnState and
                // returnLevel become GameScreen.state and levelIndex, and blackBarSize is cleared.
                if (menuItems[selectedIndex].textId == 21) {
                    GameScreen.loadGame();
                    GameScreen.blackBarSize = 0;
                    GameScreen.state = GameScreen.returnState;
                    GameScreen.levelIndex = GameScreen.returnLevel;
                } else if (GameScreen.returnState == -1) {
                    GameScreen.newGame();
                } else {
                    setState(11);
                }
                break;


            case 11:
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(10);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                // Clearing returnState and saving removes the continue option on the next visit.
                GameScreen.newGame();
                GameScreen.returnState = -1;
                GameScreen.saveGame();
                break;


            case 12:
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(4);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                // implMode 2 shows the message in state 14, while mode 1 asks in state 13, which
                // opens MG_CATURI_LOG. Mode 0 never reaches here, because item 28 is only added
                // when implMode is not 0.
                if (implMode == 2) {
                    setState(14);
                    break;
                }
                setState(13);
                break;


            case 13:
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(4);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                // Sound is stopped before the platform request; any exception from the request is
                // ignored and the game exits either way.
                GameScreen.stopSound();
                try {
                    GameScreen.midlet.platformRequest(GameScreen.midlet.getAppProperty("MG_CATURI_LOG"));
                } catch (Exception e) {
                }
                GameScreen.midlet.exitGame();
                break;


            case 14:
                // State 14 has no back action; select returns to the main menu.
                if ((GameScreen.keysPressed & 0x30) != 0) {
                    setState(4);
                }
                break;


            case 15:
                if ((GameScreen.keysPressed & 0x40) != 0) {
                    setState(4);
                }
                if ((GameScreen.keysPressed & 0x30) == 0) {
                    break;
                }
                // These defaults are kept only for item 35; every other topic goes to state 5 with
                // its own levelIndex.
                GameScreen.state = 3;
                GameScreen.blackBarSize = GameScreen.screenHeight >> 1;
                // Topic order and levelIndex differ, so the index comes from this table and not
                // from selectedIndex: the third topic (34) opens level 4.
                switch (menuItems[selectedIndex].textId) {
                    case 32:
                        GameScreen.blackBarSize = 0;
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 0;
                        break;
                    case 33:
                        GameScreen.blackBarSize = 0;
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 1;
                        break;
                    case 34:
                        GameScreen.blackBarSize = 0;
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 4;
                        break;
                    case 35:
                        GameScreen.levelIndex = 11;
                        break;
                    case 36:
                        GameScreen.blackBarSize = 0;
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 3;
                        break;
                    case 37:
                        GameScreen.blackBarSize = 0;
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 6;
                        break;
                    case 38:
                        GameScreen.blackBarSize = 0;
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 2;
                        break;
                    case 39:
                        GameScreen.blackBarSize = 0;
                        GameScreen.state = 5;
                        GameScreen.levelIndex = 5;
                        break;
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        // Reset the clip first, because the bottom bar narrows it while drawing.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        //background

        if(state == 12){
            // State 12 layout: image centred 6 px from the top, then the wrapped text starting 18
            // px below the image.
            g.setColor(0x291615);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            int w = GameScreen.screenWidth >> 1;
            int h = 6;
            int logoIntroScroll = 0;
            g.drawImage(background, w, h + logoIntroScroll, Graphics.HCENTER | Graphics.TOP);
            h += background.getHeight();
            h += 18;

            for (int i = 0; i < textLines.length; i++) {
                String s = textLines[i];
                GameScreen.drawText(g, s, (GameScreen.screenWidth - GameScreen.textWidth(s)) >> 1, h);
                h += GameScreen.lineHeight;
            }

            //separator
            h = GameScreen.screenHeight - 70;
            for(int i = 0; i < GameScreen.screenWidth; i += GameScreen.dialogTopEdge.getWidth())
            	g.drawImage(GameScreen.dialogTopEdge, i, h, Graphics.LEFT | Graphics.TOP);
            h += GameScreen.dialogTopEdge.getHeight();

            // hh is one and a half lines. With lineHeight 16, hh is 24, the band is 40 px tall,
            // the text is drawn 24 px below its top, and the second edge falls at +40, right under
            // the band.
            int hh = GameScreen.lineHeight + (GameScreen.lineHeight >> 1);

            g.setColor(0xff9c10);
            g.fillRect(0, h, GameScreen.screenWidth, hh + GameScreen.lineHeight);
            h += hh;

            String text = GameScreen.loadString(28);
            GameScreen.drawText(g, text, (GameScreen.screenWidth - GameScreen.textWidth(text)) >> 1, h);
            h += GameScreen.lineHeight;

            for(int i = 0; i < GameScreen.screenWidth; i += GameScreen.dialogTopEdge.getWidth())
            	g.drawImage(GameScreen.dialogTopEdge, i, h, Graphics.LEFT | Graphics.TOP);

        } else if (background != null) {
            // Two-tone fill, each half taking screenHeight >> 1.
            g.setColor(145, 200, 254);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight >> 1);
            g.setColor(219, 237, 255);
            g.fillRect(0, GameScreen.screenHeight >> 1, GameScreen.screenWidth, GameScreen.screenHeight >> 1);
            // The counter wraps at twice the image width and is drawn at half its value, so the
            // strip moves one pixel every two frames. With width 100, x runs from 0 to -99.
            scrollOffset++;
            if (scrollOffset == (background.getWidth() << 1)) {
                scrollOffset = 0;
            }
            // Tiling starts at or left of x = 0 and continues until the screen width is covered.
            for (int i = -(scrollOffset >> 1); i < GameScreen.screenWidth; i += background.getWidth()) {

                int o = GameScreen.screenHeight >> 1;
                g.drawImage(background, i, o, Graphics.LEFT | Graphics.VCENTER);
            }
        } else {
            g.setColor(173, 214, 254);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        //Logo
        if (logo != null) {
            g.drawImage(logo, 0, logoY, Graphics.LEFT | Graphics.TOP);
        }
        //Sprite

        if (animSprites != null) {
            for (int i = 0; i < animSprites.length; i++) {
                animSprites[i].paintFrame(g, 0, GameScreen.screenHeight - 220);
            }
        }
        if (cursorSprites != null && state == 2) {
            // Five rows at x 67, starting at screenHeight - 190 and 30 px apart; with screenHeight
            // 320 they are at 130, 160, 190, 220 and 250.
            int w = 67;
            int h = GameScreen.screenHeight - 190;
            for (int i = 0; i < 5; i++) {
                // The row sprite shows frame i for row i, and the highlight is drawn over the row
                // equal to cursorIndex.
                cursorSprites[0].selectFrame(i);
                cursorSprites[0].paintFrame(g, w, h);
                if (i == cursorIndex) {
                    cursorSprites[1].paintFrame(g, w, h);
                }
                h += 30;
            }
        }
        //Bottom Bar
        if (itemCount > 0) {
            // The title box depends on the language; language -1 uses box 0.
            if (GameScreen.language != -1) {
                titleSprite.loadBox(GameScreen.language);
            } else {
                titleSprite.loadBox(0);
            }
            // Centred horizontally and lowered by slideOffset from -boxY. Starting at 0,
            // successive paints leave slideOffset at 24, 48, 72 and then 96, which is clamped to
            // 90.
            titleSprite.paintParts(g, (GameScreen.screenWidth - titleSprite.boxX) >> 1, slideOffset - titleSprite.boxY);
            slideOffset += 24;
            if (slideOffset > 0x5a) {
                slideOffset = 0x5a;
            }
            int h = GameScreen.screenHeight - 70;
            // The clip covers 2 * revealHeight rows around h = screenHeight - 70. The first paint
            // of a screen draws nothing (height 0), then 64 px, then 90 px once revealHeight is
            // clamped at 45.
            g.setClip(0, h - revealHeight, GameScreen.screenWidth, revealHeight << 1);
            for (int i = 0; i < GameScreen.screenWidth; i += tileImage.getWidth()) {
                for (int j = h - revealHeight; j < h + revealHeight; j += tileImage.getHeight()) {
                    g.drawImage(tileImage, i, j, Graphics.LEFT | Graphics.TOP);
                }
            }
            // A light line marks each edge of the bar, with a black line one pixel inside it.
            g.setColor(255, 235, 163);
            g.drawLine(0, h - revealHeight, GameScreen.screenWidth, h - revealHeight);
            g.drawLine(0, h + revealHeight - 1, GameScreen.screenWidth, h + revealHeight - 1);
            g.setColor(0);
            g.drawLine(0, h - revealHeight + 1, GameScreen.screenWidth, h - revealHeight + 1);
            g.drawLine(0, h + revealHeight - 2, GameScreen.screenWidth, h + revealHeight - 2);
            revealHeight += 32;
            if (revealHeight > 0x2d) {
                revealHeight = 0x2d;
            }
            // Restored so that the item text below is not clipped to the bar.
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
        //Menu items
        if (slideOffset != 0x5a || revealHeight != 0x2d) {
            return;
        }
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                int w = menuItems[i].posX;
                int h = menuItems[i].posY;
                if (i == selectedIndex) {
                    // The highlight band starts lineSpacing above the item's y and is lineStep
                    // tall, across the full width.
                    g.setColor(0xff9c10);
                    g.fillRect(0,
                            h - GameScreen.lineSpacing,
                            GameScreen.screenWidth,
                            GameScreen.lineStep);
                }
                GameScreen.drawText(g, menuItems[i].name, w, h);
            }
        }
    }
}
