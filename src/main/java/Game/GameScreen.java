/*
 * Runs the game as a state machine and provides shared helpers: a bitmap font with word wrapping,
 * a scrolling dialog box, MIDI sound control, key mapping and a record-store save slot. The
 * requested state is kept in state and the running one in lastState. When they differ, onUpdate
 * releases the old state's images and resource chunk, loads the new state's, and returns, so the
 * new state's logic starts on the next update. Key events become bitmasks that onUpdate turns into
 * one-update presses. onPaint draws the running state, then any open dialog, the black bars and
 * the soft key icons on top.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameBase {

	public static Asterix4 midlet;

	public static int screenWidth, screenHeight;
	private static boolean active = true;
	/**
	 * keyState holds the bits of keys currently held, set on press and cleared on release;
	 * keysPressed holds only the bits pressed since the previous update.
	 */
	public static int keyState, keysPressed;
	/**
	 * Bits of the most recent press not yet seen by onUpdate; a second press before the next
	 * update replaces the first.
	 */
	private static int keyPressedMask;
	/**
	 * Height in pixels of the black bars drawn at the top and bottom of the screen; in state 4 it
	 * shrinks on each update.
	 */
	public static int blackBarSize = 0;
	private static boolean paused;
	private static String[] pausedLines;
	private static MenuScreen menuScreen;
	public static GameScene levelScreen;
	/**
	 * With 1 the game opens with intro state 1, and state 0 then moves to menu state 2; any other
	 * value opens at state 0, which then moves to the state with that number.
	 */
	private static int introMode = 1;
	public static int levelIndex = 0;
	private static int coinsCollected = 0;
	private static int bonusPoints = 0;
	/**
	 * Set by state 0, by the last entry of a story row and by the game-over screen, just before
	 * they switch to state 2.
	 */
	public static int nextScreen = 2;
	/**
	 * The state whose resources are loaded and whose logic runs. Setting it to -1 forces onUpdate
	 * to enter the state again, which steps the intro; while it is -1, onShow and onHide do
	 * nothing.
	 */
	private static int lastState = -1;
	public static int state;
	/**
	 * Saved with the game. Story text 57 sets them to the current state and level, and a story row
	 * that ends in a state other than 4 resets returnState to -1.
	 */
	public static int returnState = -1;
	public static int returnLevel = 0;
	public static int lives = 4;
	public static int maxLives = 4;
	public static int hintCount = 0;
	private static int timeLeft = 0;
	public static int coins = 0;

	/**
	 * textScroll is the index of the first story line on screen; linesPerPage is how many lines
	 * fit below the header.
	 */
	private static int textScroll, linesPerPage;
	/**
	 * Start of the current 8-int entry in row levelIndex of storyTable; it advances in steps of 8.
	 */
	private static int entryOffset;
	/**
	 * Counts updates down after the last page is dismissed; when it reaches zero the story moves
	 * on.
	 */
	private static int pageTimer;
	private static Image headerImage = null;
	private static Image footerImage;
	private static int footerOffset;
	private static Image icon;
	/**
	 * Ids of the loaded story images, -1 for none, so showStoryEntry can skip reloading an image
	 * that has not changed.
	 */
	private static int headerIndex = -1;
	private static int footerIndex = -1;
	private static int iconIndex = -1;
	private static String[] pageLines;

	// Each story entry is 8 ints: text, header image, footer image, footer offset,
	// icon, sound, next state (-1 = next entry) and the value passed to that state.
	private static final int[][] storyTable = {{-1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1, 0,
			85, -1, -1, -1, -1, -1, -1, 0, -1, 104, -1, -1, -1, -1, -1, 0, 85, -1, -1, -1, -1, -1, -1, 0, 88, -1, -1,
			-1, -1, -1, -1, 0, 85, -1, -1, -1, -1, -1, -1, 0, 88, -1, -1, -1, -1, -1, -1, 0, 85, -1, -1, -1, -1, -1, -1,
			0, 86, -1, -1, -1, -1, -1, -1, 0, 85, -1, 4, 6},
			{40, -1, -1, 0, 88, -1, -1, -1, 41, -1, -1, 0, 85, -1, -1, -1, 42, -1, -1, 0, 88, -1, -1, -1, 43, -1, -1, 0,
			-1, 105, -1, -1, 44, -1, -1, 35, -1, -1, 4, 0}, {45, -1, -1, 35, -1, -1, 4, 5},
			{46, -1, -1, 35, -1, -1, 4, 2}, {47, -1, -1, 35, -1, -1, 4, 1},
			{48, -1, -1, 0, 86, -1, -1, -1, 49, -1, -1, 0, 90, -1, -1, -1, 50, -1, -1, 0, 86, -1, -1, -1, 51, -1, -1, 0,
			90, -1, -1, -1, 52, -1, -1, 0, 86, -1, -1, -1, 53, -1, -1, 0, 86, -1, -1, -1, 54, -1, -1, 0, 89, -1, -1, -1,
			55, -1, -1, 0, 88, -1, 4, 4}, {56, -1, -1, 0, 91, -1, -1, -1, 57, -1, -1, 0, -1, 106, 4, 3},
			{58, -1, -1, 0, 87, -1, -1, -1, 59, -1, -1, 0, -1, -1, -1, -1, 60, -1, -1, 0, -1, -1, 2, 4}};

	private static int offsetPos;
	/**
	 * Font table: three header shorts, then one index per char code pointing to that char's record
	 * in this same array; offsetPos marks where those per-char indexes begin.
	 */
	private static short[] offsets;
	private static Image glyphImage;
	private static int packMode;
	private static int spaceWidth;
	private static int charSpacing;

	public static int lineHeight;
	public static int lineSpacing;

	private static int lineGap;
	public static int lineStep;
	/**
	 * Scratch output of unpackGlyph, valid only for the char unpacked last.
	 */
	private static int glyphSrcY;
	private static int glyphSrcX;
	private static int glyphAdvance;
	private static int glyphHeight;
	private static int glyphOffsetY;
	private static final char[] punctuation = {':', '?', '!'};

	private int introStep = 0;
	private Image introSprite = null;
	private long introEndTime = 0L;
	private int introColor = 0;
	/**
	 * Triples of image id, background fill color and display time in milliseconds; introStep
	 * indexes the next triple.
	 */
	private int[] introQueue = {93, 16777215, 2000, 94, 16777215, 2000, 92, 16777215, 2000, 95, 16777215, 2000};
	public static boolean dialogOpen;

	private static Image dialogSideEdge;
	public static Image dialogTopEdge;
	private static int dialogWidth, dialogHeight;
	/**
	 * Number of dialog lines shown at once; dialogScroll is the index of the first one.
	 */
	private static int dialogVisibleLines;
	private static int dialogScroll;
	private static String[] dialogLines;

	public static boolean soundEnabled = false;
	private static boolean soundLoaded = false;
	private static boolean soundPlaying = false;
	private static int soundId = -1;
	/**
	 * Key codes that must arrive in this order on the menu; cheatIndex counts how many have
	 * matched so far.
	 */
	private static final int[] cheatCode = {'7','1','7','3','4','3','8','8'};
	private static int cheatIndex;
	public static boolean cheatUnlocked;
	private static Random random;
	/**
	 * Passed to every ResourceCache image and byte load; each state sets it before loading its own
	 * resources.
	 */
	private static int resourceMode = 0;
	public static int language = -1;
	private static Animation sprite;
	/**
	 * Part index of the sprite drawn at the bottom left or bottom right, or -1 for none. In story
	 * state, a right icon of 5 also means a page is waiting for a key.
	 */
	public static int softKeyLeftIcon = -1;
	public static int softKeyRightIcon = -1;

	/**
	 * Resets the saved counters for a fresh run and requests story state 5 for row 1 of
	 * storyTable; the switch happens on the next onUpdate.
	 */
	public static void newGame() {
		blackBarSize = 0;
		coinsCollected = 0;
		bonusPoints = 0;
		lives = 4;
		maxLives = 4;
		hintCount = 0;
		timeLeft = 0;
		coins = 0;
		state = 5;
		levelIndex = 1;
	}

	/**
	 * Caps lives at 4, so a call with 4 lives does nothing.
	 */
	public static void addLife() {
		if (lives < 4)
			lives++;
	}

	/**
	 * With lives above zero, a call spends one and refills maxLives to 4. With lives already at 0,
	 * it requests game-over state 6. Starting from 1 life, the first call leaves 0 lives in play
	 * and the second ends the game.
	 */
	public static void loseLife() {
		if (lives > 0) {
			lives--;
			maxLives = 4;
			return;
		}
		state = 6;
	}

	/**
	 * Does nothing while GameCanvas2.isHashBValid() returns true. Otherwise, after onHide has
	 * deactivated a running screen, it clears stale keys and reactivates; paused stays set, so the
	 * pause text shows until a key is pressed.
	 */
	public final void onShow() {
		if (GameCanvas2.isHashBValid()) return;
		if (!active && lastState != -1) {
			clearKeys();
			active = true;
		}
	}

	/**
	 * Ignored before any state has been entered, or when already inactive. The first hide stops
	 * the music, drops all keys and sets paused; onUpdate clears paused on the next key press.
	 */
	public final void onHide() {
		if (!active || lastState == -1)
			return;

		if (!paused) {
			stopSound();
			clearKeys();
			paused = true;
		}

		active = false;
	}


	/**
	 * Order matters here. The font header must be parsed before setLanguage wraps the pause text.
	 * ensureRecordStore must create record 1 before loadGame and saveGame, because both open the
	 * store without creating it.
	 */
	public GameScreen(Asterix4 midlet) {
		super(midlet);

		canvas.setFullScreenMode(true);

		ResourceCache.enableCache(0);

		GameScreen.midlet = midlet;
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();

		random = new Random(System.currentTimeMillis());

		resourceMode = 0;
		glyphImage = ResourceCache.loadImage(79, resourceMode);
		offsets = loadShortTable(78);
		offsetPos = 0;
		// The font table starts with three header shorts. After them offsetPos is 3, which is
		// where unpackGlyph starts indexing characters.
		packMode = offsets[offsetPos++];

		// Packed metrics: bits 0-7 are the line height, 8-11 the character spacing and 12-15 the
		// space width. For example, 0x2110 gives lineHeight 16, charSpacing 1 and spaceWidth 2.
		short metrics = offsets[offsetPos++];
		lineHeight = metrics & 255;
		charSpacing = (metrics >> 8) & 15;
		spaceWidth = (metrics >> 12) & 15;

		// The low byte is lineSpacing and the high byte is lineGap; lineStep is their sum.
		short spacing = offsets[offsetPos++];
		lineSpacing = spacing & 255;
		lineGap = (spacing >> 8) & 255;

		lineStep = lineSpacing + lineGap;

		ensureRecordStore();
		loadGame();
		// Writing straight back fills record 1 with the current values even on a first run, so
		// later hasSaveData checks find data once the write succeeds.
		saveGame();
		setLanguage(language);
		cheatUnlocked = false;
		cheatIndex = 0;

		if (introMode == 1) {
			state = 1;
		} else {
			state = 0;
		}
	}

	/**
	 * Inclusive at both ends: randomRange(2, 5) computes abs(n) % 4 + 2, which gives 2 to 5.
	 */
	public static int randomRange(int min, int max) {
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Maps a key code to direction and action bits: 1 up, 2 left, 4 right, 8 down, 16 fire, 32 for
	 * code -6, 64 for -7, 128 for '*' and 256 for '#'. Digits 1, 3, 7 and 9 give diagonals; '7'
	 * gives 10, which is left plus down. Other codes go through getGameAction, and a code with no
	 * listed action gives 1024. Code -10, or an exception from getGameAction, gives 0.
	 */
	private static int mapKeyCode(int key) {
		switch (key) {
		case -10:
			break;
		case -7:
			return 64;
		case -6:
			return 32;
		case 35:
			return 256;
		case 42:
			return 128;
		case 49:
			return 3;
		case 50:
			return 1;
		case 51:
			return 5;
		case 52:
			return 2;
		case 53:
			return 16;
		case 54:
			return 4;
		case 55:
			return 10;
		case 56:
			return 8;
		case 57:
			return 12;
		default:
			try {
				switch (canvas.getGameAction(key)) {
				case Canvas.UP:
					return 1;
				case Canvas.LEFT:
					return 2;
				case Canvas.RIGHT:
					return 4;
				case Canvas.DOWN:
					return 8;
				case Canvas.FIRE:
					return 16;
				default:
					return 1024;
				}
			} catch (Exception e) {
				break;
			}
		}
		return 0;
	}

	/**
	 * Clearing keyPressedMask as well as keyState stops a press made before a state change or
	 * pause from reaching what comes next.
	 */
	private static void clearKeys() {
		keyState = 0;
		keyPressedMask = 0;
		keysPressed = 0;
	}

	/**
	 * Each press ORs its bits into keyState and replaces keyPressedMask, so when several presses
	 * arrive between two updates, only the last is reported as a press.
	 */
	public final void onKeyPressed(int keyCode) {

		// secret cheat input on the main menu
		if (!cheatUnlocked && lastState == 2 && MenuScreen.state == 8) {
			if (keyCode == cheatCode[cheatIndex]) {
				cheatIndex++;
				if (cheatIndex == cheatCode.length)
					cheatUnlocked = true;
			} else
				cheatIndex = 0;
		}

		int key = mapKeyCode(keyCode);
		keyState |= key;
		keyPressedMask = key;
	}

	public final void onKeyReleased(int keyCode) {
		// Clears only the released key's bits; keyPressedMask is left for onUpdate to consume.
		keyState &= ~mapKeyCode(keyCode);
	}

	public final void onSizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * -1, the value when nothing was saved, is passed on as 0, but the language field itself keeps
	 * -1. The pause text is rewrapped because its line breaks depend on that language's strings.
	 */
	public static void setLanguage(int index) {
		if (index == -1) {
			index = 0;
		}
		ResourceCache.setLanguage(index);
		pausedLines = wrapText(loadString(18), screenWidth);
	}

	/**
	 * Writes eleven ints to record 1 in a fixed order that loadGame reads back the same way, so
	 * changing one means changing the other. Any failure, such as record 1 not existing yet, is
	 * swallowed and nothing is saved.
	 */
	public static synchronized void saveGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("game", false);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(language);
			dos.writeInt(soundEnabled ? 1 : 0);
			dos.writeInt(returnState);
			dos.writeInt(returnLevel);
			dos.writeInt(coinsCollected);
			dos.writeInt(bonusPoints);
			dos.writeInt(lives);
			dos.writeInt(maxLives);
			dos.writeInt(hintCount);
			dos.writeInt(timeLeft);
			dos.writeInt(coins);

			dos.flush();
			byte[] buffer = baos.toByteArray();
			rs.setRecord(1, buffer, 0, buffer.length);
			rs.closeRecordStore();
		} catch (Exception e) {}
	}

	/**
	 * Creates the store if needed and adds one empty record, which becomes record 1 in a new
	 * store, so saveGame can overwrite it later.
	 */
	private static synchronized void ensureRecordStore() {
		try {
			RecordStore rs = RecordStore.openRecordStore("game", true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(null, 0, 0);
			rs.closeRecordStore();
		} catch (Exception e) {}
	}

	/**
	 * A zero-length record 1 means nothing has been saved yet; any error also counts as no data.
	 */
	private static synchronized boolean hasSaveData() {
		boolean hasSaveData = false;
		try {
			RecordStore rs = RecordStore.openRecordStore("game", false);
			hasSaveData = rs.getRecordSize(1) != 0;
			rs.closeRecordStore();
		} catch (Exception e) {}
		return hasSaveData;
	}

	/**
	 * Leaves the fields unchanged when record 1 is empty. If the record is short, reading stops at
	 * the failing readInt and keeps the fields read before it. The result is true in every case.
	 */
	public static synchronized boolean loadGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("game", false);
			if (hasSaveData()) {
				byte[] buffer = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
				DataInputStream dis = new DataInputStream(bais);

				language = dis.readInt();
				soundEnabled = dis.readInt() == 1;
				returnState = dis.readInt();
				returnLevel = dis.readInt();
				coinsCollected = dis.readInt();
				bonusPoints = dis.readInt();
				lives = dis.readInt();
				maxLives = dis.readInt();
				hintCount = dis.readInt();
				timeLeft = dis.readInt();
				coins = dis.readInt();
			}
			rs.closeRecordStore();
		} catch (Exception e) {}

		return true;
	}

	public static void loadSound(int resId) {
		if (soundLoaded)
			return;
		// While a sound is loaded, further calls are ignored until releaseSound. A negative id
		// leaves soundLoaded false.
		if ((soundId = MidiPlayer.loadMidi(ResourceCache.loadBytes(resId, resourceMode))) < 0)
			return;

		soundLoaded = true;
	}

	public static void releaseSound() {
		if (!soundLoaded)
			return;
		MidiPlayer.releaseSound(soundId);
		soundLoaded = false;
	}

	/**
	 * Blocks the calling thread for up to five one-second sleeps while MidiPlayer.playSound keeps
	 * returning -2, so about five seconds at most.
	 */
	public static void playSound(boolean loop) {
		if (!soundEnabled || !soundLoaded || soundPlaying)
			return;
		// retry for a few seconds while the player reports it is busy
		for (int loops = 5; loops > 0 && MidiPlayer.playSound(soundId, false) == -2; loops--) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {}
		}
		// This is set even if every retry returned -2. stopSound stops the sound only when it is
		// set.
		soundPlaying = true;
	}

	public static void stopSound() {
		if (!soundPlaying)
			return;

		MidiPlayer.stopSound(soundId);

		soundPlaying = false;
	}

	/**
	 * Disabling stops a playing sound first; enabling does not start one, so playSound must still
	 * be called.
	 */
	public static void setSoundEnabled(boolean soundEnable) {
		if (!soundEnable)
			stopSound();
		soundEnabled = soundEnable;
	}

	/**
	 * Shows the entry at offs in row levelIndex, where offs is a multiple of 8. The icon loads
	 * with resourceMode 1 and the header and footer with mode 4, each only when its id differs
	 * from the cached one. A header id of -1 keeps the previous header, while a footer id of -1
	 * removes the footer. footerOffset is read only when the footer id changes. When a header is
	 * shown, this relies on dialogTopEdge having been loaded in state 0.
	 */
	private static void showStoryEntry(int offs) {
		resourceMode = 1;
		int id;
		if ((id = storyTable[levelIndex][offs + 4]) != iconIndex) {
			iconIndex = id;
			if (id == -1)
				icon = null;
			else
				icon = loadImage(id);
		}
		resourceMode = 4;
		if ((id = storyTable[levelIndex][offs + 1]) != -1 && id != headerIndex) {
			headerIndex = id;
			headerImage = loadImage(id);
		}
		if ((id = storyTable[levelIndex][offs + 2]) != footerIndex) {
			footerIndex = id;
			if (id == -1)
				footerImage = null;
			else
				footerImage = loadImage(id);
			footerOffset = storyTable[levelIndex][offs + 3];
		}

		int textId = storyTable[levelIndex][offs];
		String text = loadString(textId);

		// Text 57 gets string 5 appended, and the current state and level are saved as the return
		// point.
		if (textId == 57) {
			text += "\n\n" + loadString(5);
			returnState = state;
			returnLevel = levelIndex;
			saveGame();
		}

		// Leaves 20 pixels of margin, plus the icon's width and 2 more pixels when an icon is
		// shown.
		int maxTextWidth = screenWidth - 2 - 18;
		if (icon != null)
			maxTextWidth -= icon.getWidth() + 2;
		pageLines = wrapText(text, maxTextWidth);

		int snd = storyTable[levelIndex][offs + 5];
		if (snd != -1) {
			loadSound(snd);
			playSound(false);
		}
		textScroll = 0;
		pageTimer = 0;
		int height = 2;

		if (headerImage != null)
			height = 2 + ((dialogTopEdge.getHeight() << 1) + headerImage.getHeight());
		// Example: a 320 pixel screen with no header and lineHeight 16 fits (320 - 2) / 16 = 19
		// lines per page.
		linesPerPage = (screenHeight - height) / lineHeight;
		// Icon 5 marks a page waiting for a key; onUpdate clears it once the last page has been
		// dismissed.
		softKeyRightIcon = 5;
	}

	/**
	 * The resource begins with a short count followed by that many shorts; any read failure
	 * becomes a RuntimeException.
	 */
	private static short[] loadShortTable(int resId) {
		try {
			DataInputStream dis = openDataStream(resId);
			short[] shorts = new short[dis.readShort()];
			for (int i = 0; i < shorts.length; i++)
				shorts[i] = dis.readShort();

			dis.close();
			return shorts;
		}
		catch (Exception e) {
			throw new RuntimeException("Unable to load: " + e);
		}
	}

	// Unpacks the glyph metrics of a character from the font offset table.
	private static void unpackGlyph(int charCode) {
		// offsets[3 + charCode] holds the index of the char's record, so the table must cover
		// every char code that is measured or drawn. Results go into the static glyph fields,
		// which the caller must read before the next call.
		int info = offsets[offsetPos + charCode];
		if (packMode == 0) {
			// Mode 0 packs two shorts: bits 0-4 are the vertical offset, 5-9 the height, 10-14 the
			// advance, 15-23 the source x and 24-31 the source y. The offset is sign and
			// magnitude, so a field of 0x13 has bit 4 set and gives -3.
			int bits = offsets[info++] << 16 | offsets[info] & 65535;
			glyphOffsetY = bits & 31;
			if ((glyphOffsetY & 0x10) != 0)
				glyphOffsetY = -(glyphOffsetY & 0xf);
			glyphHeight = (bits >>= 5) & 31;
			glyphAdvance = (bits >>= 5) & 31;
			glyphSrcX = (bits >>= 5) & 511;
			glyphSrcY = bits >> 9 & 255;
			return;
		}
		// Other modes use three shorts. The last two hold a 9-bit sign-and-magnitude offset, a
		// 9-bit height and a 9-bit advance. The first two, shifted right by 11, hold a 12-bit
		// source x and a 9-bit source y.
		int bits = offsets[info + 1] << 16 | offsets[info + 2] & 65535;
		glyphOffsetY = bits & 511;
		if ((glyphOffsetY & 256) != 0)
			glyphOffsetY = -(glyphOffsetY & 255);
		glyphHeight = (bits >>= 9) & 511;
		glyphAdvance = bits >> 9 & 511;
		bits = (offsets[info] << 16 | offsets[info + 1] & 65535) >> 11;
		glyphSrcX = bits & 4095;
		glyphSrcY = bits >> 12 & 511;
	}

	/**
	 * Measures each char with the font and appends finished lines to one string with '\n'
	 * separators, then splits that string into lineCount + 1 entries. An explicit '\n' always
	 * breaks. When a line passes maxWidth, it breaks at the last space, dropping that space and
	 * resuming after it; with no space, it breaks before the char that overflowed. Empty text
	 * gives one empty line.
	 */
	public static String[] wrapText(String text, int maxWidth) {
		int lineCount = 0;
		String lines = "";
		int len = text.length();
		char[] chars = new char[len];
		text.getChars(0, len, chars, 0);
		int i = 0;
		int lineStart = 0;
		int lastSpace = -1;
		int lineWidth = 0;

		while (i < len) {
			int charWidth = 0;
			char ch = chars[i++];
			if (ch == ' ')
				charWidth = spaceWidth + charSpacing;
			else {
				unpackGlyph(ch);
				charWidth = glyphAdvance + charSpacing;
			}
			lineWidth += charWidth;
			if (ch == '\n') {
				lines = lines + text.substring(lineStart, i - 1) + '\n';
				lineStart = i;
				lastSpace = -1;
				lineWidth = 0;
				lineCount++;
			} else if (ch == ' ') {
				// keep a space before punctuation from being used as a break
				if (i < len) {
					char nextChar = chars[i];
					for (int k = 0; k < punctuation.length; k++) {
						if (nextChar == punctuation[k]) {
							// Only the chars copy is changed. Lines are cut from the original
							// text, so the output keeps a normal space. In "Who is it ?", the
							// space before '?' is not a break point, so '?' stays with "it" when
							// the line breaks at an earlier space.
							chars[i - 1] = '\u00A0';
							ch = '\u00A0';
							break;
						}
					}
				}
				if (ch != '\u00A0')
					lastSpace = i - 1;
			}
			if (lineWidth > maxWidth) {
				if (lastSpace == -1) {
					// Backing up one char moves the overflowing char to the start of the next
					// line.
					i--;
					lines = lines + text.substring(lineStart, i) + '\n';
				} else {
					lines = lines + text.substring(lineStart, lastSpace) + '\n';
					i = lastSpace + 1;
				}
				lineStart = i;
				lastSpace = -1;
				lineWidth = 0;
				lineCount++;
			}
		}
		lines = lines + text.substring(lineStart);
		String[] splitLines = new String[lineCount + 1];
		len = lines.length();
		chars = new char[len];
		lines.getChars(0, len, chars, 0);
		int k = 0;
		i = 0;
		lineStart = 0;
		// The second pass splits the joined string at each '\n'.
		while (i < len) {
			if (chars[i] == '\n') {
				splitLines[k++] = lines.substring(lineStart, i);
				i++;
				lineStart = i;
			} else
				i++;
		}
		splitLines[k] = lines.substring(lineStart);
		return splitLines;
	}

	/**
	 * Draws lines from index from up to to, stopping early at the end of the array, so to may
	 * exceed its length. Depending on the anchor, y is the top, bottom or vertical center, and
	 * each line is aligned horizontally using textWidth. Example with VCENTER: 3 lines of height
	 * 16 at y 160 give textHeight 48, so the first line is at 160 - 24 + 16 = 152.
	 */
	private static void drawTextLines(Graphics g, String[] lines, int from, int to, int x, int y, int anchor) {
		if (lines == null)
			return;
		// The first line sits one lineHeight below the computed top.
		int textHeight = (to - from) * lineHeight;
		int yy;
		if ((anchor & Graphics.BOTTOM) != 0)
			yy = y - textHeight + lineHeight;
		else if ((anchor & Graphics.VCENTER) != 0)
			yy = y - (textHeight >> 1) + lineHeight;
		else
			yy = y + lineHeight;
		for (int i = from; i < lines.length && i < to; i++) {
			int xx;
			if ((anchor & Graphics.RIGHT) != 0)
				xx = x - textWidth(lines[i]);
			else if ((anchor & Graphics.HCENTER) != 0)
				xx = x - (textWidth(lines[i]) >> 1);
			else
				xx = x;
			drawText(g, lines[i], xx, yy);
			yy += lineHeight;
		}
	}

	/**
	 * Adds advance plus charSpacing for each char, using spaceWidth for spaces and non-breaking
	 * spaces, then removes the spacing after the last char. With advances 5 and 6 and spacing 1,
	 * "ab" measures 6 + 7 - 1 = 12. An empty string gives -charSpacing.
	 */
	public static int textWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			int charWidth;
			if (ch != ' ' && ch != '\u00A0') {
				unpackGlyph(ch);
				charWidth = glyphAdvance + charSpacing;
			} else
				charWidth = spaceWidth + charSpacing;
			width += charWidth;
		}
		return width - charSpacing;
	}

	/**
	 * x moves by the same per-char widths that textWidth adds up, so measured and drawn text line
	 * up.
	 */
	public static void drawText(Graphics g, String text, int x, int y) {
		int len = text.length();
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			int charWidth = 0;
			if (ch != ' ' && ch != '\u00A0') {
				unpackGlyph(ch);
				// Every glyph is drawn one pixel above y plus its offset.
				drawClippedImage(g, glyphImage, glyphSrcX, glyphSrcY, glyphAdvance, glyphHeight, 0, x, y + glyphOffsetY - 1, 0);
				charWidth = glyphAdvance + charSpacing;
			} else
				charWidth = spaceWidth + charSpacing;
			x += charWidth;
		}
	}

	/**
	 * Needs both dialog edge images from state 0. The visible line count removes the top and
	 * bottom edges from the height, divides by lineHeight + 1 and keeps 2 lines of margin: height
	 * 120, edges of 8 and lineHeight 12 give 104 / 13 - 2 = 6. With autoSize, a shorter box is
	 * used when all lines plus one fit: 3 lines need 4 * 13 + 16 = 68, so the box shrinks to 68
	 * and shows all 3.
	 */
	public static void showDialog(String text, int width, int height, boolean autoSize) {
		dialogWidth = width;
		dialogHeight = height;

		int linesHeight = dialogHeight - (dialogTopEdge.getHeight() << 1);
		dialogVisibleLines = linesHeight / (lineHeight + 1) - 2;
		dialogLines = wrapText(text, dialogWidth - (dialogSideEdge.getWidth() << 1));
		dialogScroll = 0;
		if (autoSize) {
			int nlines = dialogLines.length + 1;
			height = nlines * (lineHeight + 1);
			height += (dialogTopEdge.getHeight() << 1);
			if (height < dialogHeight) {
				dialogHeight = height;
				dialogVisibleLines = dialogLines.length;
			}
		}
		dialogOpen = true;
	}

	/**
	 * While paused, only the pause text is drawn. Otherwise the running state is painted first,
	 * then the open dialog, the black bars and the soft key icons over it.
	 */
	public final void onPaint(Graphics g) {
		if (paused) {
			g.setColor(0x291615);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			drawTextLines(g, pausedLines, 0, pausedLines.length, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}

		switch (lastState) {
		case 1:
			g.setColor(introColor);
			g.fillRect(0, 0, screenWidth, screenHeight);
			if (introSprite != null)
				g.drawImage(introSprite, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 2:
			if (menuScreen != null)
				menuScreen.paint(g);
			break;
		case 4:
			if (levelScreen != null) {
				levelScreen.render(g);
			}
			break;
		case 5: {
			g.setColor(0x291615);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// Without a header, a story that fits on one page is centered vertically: 5 lines of
			// 16 on a 320 pixel screen start at (320 - 80) >> 1 = 120.
			int yy = 2;

			// The header sits between two rows of tiled top edges. The footer is anchored by its
			// bottom at the header's lower edge, raised by footerOffset.
			if (headerImage != null) {
				for (int x = 0; x < screenWidth; x += dialogTopEdge.getWidth())
					g.drawImage(dialogTopEdge, x, 2, Graphics.TOP | Graphics.LEFT);
				int y = 2 + dialogTopEdge.getHeight();
				g.drawImage(headerImage, screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
				y += headerImage.getHeight();

				if (footerImage != null)
					g.drawImage(footerImage, screenWidth >> 1, y - footerOffset, Graphics.BOTTOM | Graphics.HCENTER);
				for (int x = 0; x < screenWidth; x += dialogTopEdge.getWidth())
					g.drawImage(dialogTopEdge, x, y, Graphics.TOP | Graphics.LEFT);
				yy = y + dialogTopEdge.getHeight();
			} else if (linesPerPage > pageLines.length)
				yy = screenHeight - pageLines.length * lineHeight >> 1;
			// With an icon, the text starts to the right of it. The icon is centered vertically on
			// the screen when there is no header, and otherwise placed just below the header
			// frame.
			if (icon != null) {
				drawTextLines(g, pageLines, textScroll, textScroll + linesPerPage, icon.getWidth() + 4, yy, Graphics.TOP | Graphics.LEFT);
				yy += 2;
				if (headerImage == null) {
					g.drawImage(icon, 2, screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
					break;
				}
				g.drawImage(icon, 2, yy, Graphics.TOP | Graphics.LEFT);
				break;
			}
			drawTextLines(g, pageLines, textScroll, textScroll + linesPerPage, screenWidth >> 1, yy, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		case 6: {
			g.setColor(0x291615);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			String text = loadString(17);
			drawText(g, text, screenWidth - textWidth(text) >> 1, screenHeight >> 1);
			break;
		}
		default:
			break;
		}

		// The dialog box is centered. Its background and tiled edges are clipped to the box, then
		// the clip is reset to the full screen for the text and arrows.
		if (dialogOpen) {
			int dialogX = screenWidth - dialogWidth >> 1;
			int dialogY = screenHeight - dialogHeight >> 1;
			int dialogRight = dialogX + dialogWidth;
			int dialogBottom = dialogY + dialogHeight;
			g.setClip(dialogX, dialogY, dialogWidth, dialogHeight);
			g.setColor(0x291615);
			g.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
			if (dialogSideEdge != null) {
				for (int y = dialogY + dialogTopEdge.getHeight(); y < dialogBottom; y += dialogSideEdge.getHeight()) {
					g.drawImage(dialogSideEdge, dialogX, y, 0);
					g.drawImage(dialogSideEdge, dialogRight - dialogSideEdge.getWidth(), y, 0);
				}
			}
			if (dialogTopEdge != null) {
				for (int x = dialogX; x < dialogRight; x += dialogTopEdge.getWidth()) {
					g.drawImage(dialogTopEdge, x, dialogY, 0);
					g.drawImage(dialogTopEdge, x, dialogBottom - dialogTopEdge.getHeight(), 0);
				}
			}
			g.setClip(0, 0, screenWidth, screenHeight);

			int centerX = screenWidth >> 1;
			int centerY = screenHeight >> 1;
			// Scroll arrows appear only when the text has more lines than fit. When both
			// directions are possible, they are drawn 9 pixels left and right of center so they do
			// not overlap.
			if (dialogLines.length > dialogVisibleLines) {
				int arrowY = ((screenHeight + dialogHeight) >> 1) - dialogTopEdge.getHeight() - 1;
				int arrowX = (screenWidth - sprite.width) >> 1;
				boolean canScrollUp = dialogScroll > 0;
				boolean canScrollDown = dialogScroll < dialogLines.length - dialogVisibleLines;
				int offset = (canScrollUp && canScrollDown) ? 9 : 0;
				if (canScrollUp) {
					sprite.selectPart(3);
					sprite.paint(g, arrowX - offset, arrowY - sprite.height + 1);
				}
				if (canScrollDown) {
					sprite.selectPart(2);
					sprite.paint(g, arrowX + offset, arrowY - sprite.height + 1);
				}
				drawTextLines(g, dialogLines, dialogScroll, dialogScroll + dialogVisibleLines, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
			} else
				drawTextLines(g, dialogLines, dialogScroll, dialogScroll + dialogLines.length, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (blackBarSize > 0) {
			g.setColor(0x000000);
			// With an odd height, two bars of half the height would leave the middle row
			// uncovered; at 321 pixels the bars become 161 each and overlap there. This changes
			// blackBarSize itself.
			if (blackBarSize == (screenHeight >> 1) && (screenHeight & 1) != 0)
				blackBarSize++;
			g.fillRect(0, 0, screenWidth, blackBarSize);
			g.fillRect(0, screenHeight - blackBarSize, screenWidth, screenHeight);
		}

		if (softKeyLeftIcon != -1) {
			sprite.selectPart(softKeyLeftIcon);
			sprite.paint(g, 1, screenHeight - 1 - sprite.height);
		}

		if (softKeyRightIcon != -1) {
			sprite.selectPart(softKeyRightIcon);
			sprite.paint(g, screenWidth - 1 - sprite.width, screenHeight - 1 - sprite.height);
		}
	}

	/**
	 * openDataStream and loadImage use the current resourceMode, so a state must set it before
	 * loading; loadString always passes 0.
	 */
	public static DataInputStream openDataStream(int resId) {
		return new DataInputStream(new ByteArrayInputStream(ResourceCache.loadBytes(resId, resourceMode)));
	}

	public static Image loadImage(int resId) {
		return ResourceCache.loadImage(resId, resourceMode);
	}

	public static String loadString(int resId) {
		return ResourceCache.loadString(resId, 0);
	}

	/**
	 * Copies the sw by sh region at (sx, sy) of src to (x, y) by clipping to the target and
	 * drawing the whole image offset, then restores the caller's clip. offsetX 2 mirrors
	 * horizontally; any other value draws the region as it is.
	 */
	public static void drawClippedImage(Graphics g, Image src, int sx, int sy, int sw, int sh, int offsetX, int x, int y, int extraSpace) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		if (offsetX == 2) {
			// mirrored: draw one pixel column at a time from right to left
			int destWidth = sw - 1;
			int xx = x + destWidth;
			int yy = y - sy;
			int srcX = sx;
			while (destWidth >= 0) {
				g.setClip(xx, y, 1, sh);
				g.drawImage(src, xx - srcX, yy, 0);
				destWidth--;
				xx--;
				srcX++;
			}
		} else {
			g.setClip(x, y, sw, sh);
			g.drawImage(src, x - sx, y - sy, 0);
		}

		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Shows value as hundredths with two decimals: 1234 becomes "12.34", 42 becomes "0.42" and 5
	 * becomes "0.05".
	 */
	public static String formatDecimal(int value) {
		StringBuffer sb = new StringBuffer();
		sb.append(value);
		if (value >= 100)
			sb.insert(sb.length() - 2, '.');
		else if (value < 0)
			sb.insert(1, "0.");
		else
			sb.insert(0, value < 10 ? "0.0" : "0.");
		return sb.toString();
	}

	public static void start() {
		canvas.start(64, 1);
	}

	public static void pause() {
		canvas.stop();
	}

	public static void destroy() {
		canvas.stop();
	}

	/**
	 * On a state change, this update only swaps resources and returns, and the new state's logic
	 * runs from the next update. Otherwise it publishes the latest press, handles pause and dialog
	 * scrolling, then runs the active state.
	 */
	public final void onUpdate() {

		if (state != lastState) {
			// Releases what the old state loaded, along with its resource chunk.
			switch (lastState) {
			case 1:
				introSprite = null;
				ResourceCache.releaseChunk(2);
				break;
			case 2:
				if (menuScreen != null)
					MenuScreen.releaseResources();
				menuScreen = null;

				ResourceCache.releaseChunk(3);
				break;
			case 3:
			case 4:
				if (levelScreen != null) {
					GameScene.releaseResources();
					levelScreen = null;
				}
				// A switch to state 3 keeps chunk 5 loaded for the rebuilt level; any other target
				// releases it.
				if (state != 3) {
					ResourceCache.releaseChunk(5);
				}
				break;
			case 5:
				for (int i = 0; i < pageLines.length; i++)
					pageLines[i] = null;
				pageLines = null;
				icon = null;
				headerImage = null;
				footerImage = null;
				iconIndex = -1;
				headerIndex = -1;
				footerIndex = -1;
				ResourceCache.releaseChunk(4);
				break;
			default:
				break;
			}
			System.gc();

			// Any open dialog is closed by a state change.
			dialogOpen = false;
			lastState = state;
			switch (state) {
			// State 0 resets the MIDI player and loads the sprite and the dialog edge images that
			// painting and showDialog rely on later.
			case 0:
				MidiPlayer.releaseAll();
				MidiPlayer.allocate(1);
				soundLoaded = false;
				soundPlaying = false;
				MidiPlayer.applyVolume(30);
				resourceMode = 1;
				sprite = new Animation(81, 80);
				dialogSideEdge = loadImage(82);
				dialogTopEdge = loadImage(83);
				break;
			// Each entry into state 1 consumes one triple of introQueue: an image, a fill color,
			// and a display time added to the current time.
			case 1:
				resourceMode = 2;
				introSprite = loadImage(introQueue[introStep++]);
				introColor = introQueue[introStep++];
				introEndTime = System.currentTimeMillis() + introQueue[introStep++];
				break;
			case 2:
				resourceMode = 3;
				menuScreen = new MenuScreen();
				menuScreen.initialize();
				break;
			case 3:
				// State 3 is turned into 4 at once so a new GameScene is built for levelIndex;
				// lastState never stays 3.
				lastState = 4;
				state = 4;
				// fall through
			case 4:
				softKeyLeftIcon = -1;
				softKeyRightIcon = 2;
				resourceMode = 5;
				levelScreen = new GameScene();
				levelScreen.buildLayers(levelIndex);
				break;
			case 5:
				entryOffset = 0;
				showStoryEntry(0);
				softKeyLeftIcon = -1;
				break;
			case 6:
				softKeyLeftIcon = 0;
				softKeyRightIcon = -1;
				break;
			default:
				break;
			}
			clearKeys();
			System.gc();
			return;
		}

		// A press counts for one update: keysPressed takes the pending mask here, and the end of
		// this method clears the mask unless a newer press replaced it in the meantime.
		keysPressed = keyPressedMask;

		// The key that ends the pause is consumed and is not passed on to the state.
		if (paused) {
			if (keysPressed == 0)
				return;
			clearKeys();
			paused = false;
		}

		// Up (bit 1) and down (bit 8) scroll a dialog that has more lines than fit.
		if (dialogOpen && dialogLines.length > dialogVisibleLines) {
			if ((keysPressed & 1) != 0 && dialogScroll > 0)
				dialogScroll--;
			if ((keysPressed & 8) != 0 && dialogScroll < dialogLines.length - dialogVisibleLines)
				dialogScroll++;
		}

		switch (lastState) {
		case 0:
			if (introMode == 1) {
				state = 2;
			} else {
				state = introMode;
			}
			if (state == 2) {
				// A language of -1, its value when nothing was saved, selects nextScreen 2; any
				// other value selects 3.
				if (language == -1) {
					nextScreen = 2;
					break;
				}
				nextScreen = 3;
			}
			break;
		case 1:
			if (System.currentTimeMillis() >= introEndTime) {
				// lastState -1 makes the next update re-enter state 1 and load the next triple, so
				// 12 queue entries give 4 screens. When the queue is used up, state 0 follows.
				lastState = -1;
				if (introStep < introQueue.length) {
					state = 1;
					break;
				}
				state = 0;
			}
			break;
		case 2:
			if (menuScreen != null)
				menuScreen.update();
			break;
		case 4:
			if (levelScreen != null) {
				// The bars shrink by 32 pixels per update until they are gone; bars of 160 take
				// five updates.
				if (blackBarSize > 0 && (blackBarSize -= 32) < 0)
					blackBarSize = 0;
				levelScreen.update();
			}
			break;
		case 5:
			if (softKeyRightIcon == 5) {
				if ((keysPressed & 0x50) != 0) {
					boolean flag = true;
					if (pageLines.length > linesPerPage && textScroll + linesPerPage < pageLines.length) {
						textScroll += linesPerPage;
						flag = false;
					}
					if (flag) {
						softKeyRightIcon = -1;
						pageTimer = 10;
					}
				}
				break;
			}

			if (--pageTimer == 0) {
				stopSound();
				releaseSound();

				int nextState;
				// Field 6 decides what follows. -1 moves on to the next 8-int entry; 4 starts the
				// level given in field 7; any other state saves with returnState cleared and
				// passes field 7 as nextScreen. Row 2, {45, -1, -1, 35, -1, -1, 4, 5}, has one
				// entry that ends by playing level 5.
				if ((nextState = storyTable[levelIndex][entryOffset + 6]) != -1) {
					state = nextState;
					if (nextState == 4) {
						levelIndex = storyTable[levelIndex][entryOffset + 7];
						break;
					}
					returnState = -1;
					saveGame();
					nextScreen = storyTable[levelIndex][entryOffset + 7];
					break;
				}
				entryOffset += 8;
				showStoryEntry(entryOffset);
			}
			break;
		case 6:
			// On the game-over screen, only bit 32 (code -6) returns to the menu, with nextScreen
			// 4.
			if ((keysPressed & 0x20) != 0) {
				state = 2;
				nextScreen = 4;
			}
			break;
		case 7:
			stopSound();
			midlet.exitGame();
			break;
		default:
			break;
		}
		if (keysPressed == keyPressedMask) {
			keyPressedMask = 0;
		}
	}
}
