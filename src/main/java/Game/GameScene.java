/*
 * Runs one level of the game. buildLayers reads the level's row of levelTable and up to two
 * layerTable rows into parallel per-layer arrays, then calls loadLevel, which builds a circular
 * doubly linked actor list around a sentinel and places the level's actors. Each tick, update
 * handles the pause menu, per-level spawn rules, actor updates and camera easing. render draws the
 * back layers, the actors (in list order or sorted by Y), the front layers, the HUD and the menu.
 * State is shared through static fields such as actorHead, mainActor, camera, cameraX/cameraY and
 * hudValues, so other code can read and change it.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene
{
	/**
	 * When false, update pins cameraX between leftLimit and rightLimit; levels 0, 1, 2, 3 and 5
	 * set it true in loadLevel.
	 */
	private boolean freeScroll;
	public static Camera camera;
	/**
	 * Top-left of the view in whole pixels, recomputed by update from the camera; loadLevel sets
	 * -1, which makes render skip drawing until the next update.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * Half the difference between screen and view size; the constructor makes the view equal to
	 * the screen, so both margins come out 0.
	 */
	public static int marginY;
	public static int marginX;
	/**
	 * Used for the camera clamp limits in update and for the vertical shift of tiled layers in
	 * drawLayers.
	 */
	public static int viewWidth;
	public static int viewHeight;
	/**
	 * Both are reset by buildLayers and counted up in update only while no dialog is open;
	 * tickCounter paces the level 3 gauge drain and the level 5 spawns.
	 */
	public static int frameCounter;
	public static int tickCounter;
	/**
	 * Countdown for level 3 spawns; a spawn happens when it reaches exactly 0, and the spawn
	 * refills it with randomRange(20, 30).
	 */
	private static int spawnTimer;
	/**
	 * Sentinel of the circular doubly linked actor list, made with id -1 by loadLevel; every list
	 * walk stops when it comes back to this node.
	 */
	public static GameCanvas2 actorHead;
	/**
	 * Actor the camera follows and the per-level logic in update tests.
	 */
	public static GameCanvas2 mainActor;
	/**
	 * When true, render draws actors with sortedByY == 1 in order of posY; levels 3 and 5 set it.
	 */
	private boolean depthSorted = false;
	/**
	 * Parallel per-layer arrays indexed by layer and filled by buildLayers; drawLayers checks
	 * image, then colour, then animation, and draws the first one present.
	 */
	private static Image[] tileImages = null;
	private static Animation[] tileAnims = null;
	/**
	 * Auto-scroll offset in 8.8 fixed point, reduced by scrollSpeeds each time the layer is drawn.
	 */
	private static int[] scrollOffsets = null;
	private static int[] scrollSpeeds = null;
	/**
	 * Screen y of the layer's bottom before the camera shift; for colour layers it is the bottom
	 * edge of the band.
	 */
	private static int[] layerY = null;
	/**
	 * Percent of cameraX by which a tiled layer scrolls (100 moves with the camera, 0 stays
	 * fixed); gradient layers use it as the band height in pixels instead.
	 */
	private static int[] parallaxPercent = null;
	/**
	 * -1 means no colour; a layerColorEnd other than -1 makes the fill a gradient, with
	 * layerColorEnd at the top and layerColor at the bottom.
	 */
	private static int[] layerColor = null;
	private static int[] layerColorEnd = null;
	/**
	 * Layers below this index are drawn behind the actors, the rest in front of them.
	 */
	private static int backLayerCount;
	
	/**
	 * Number of gap/kind pairs in each hudSlots row after its first entry.
	 */
	private static final int HUD_SLOTS = 3;
	
	/**
	 * Each row is a run of six-int items: kind (0 image, 1 solid colour, 2 animation, 3 gradient),
	 * two ids or colours, a height adjustment that buildLayers subtracts from the running y, the
	 * parallax or band value, and the scroll speed.
	 */
	private static final int[][] layerTable = new int[][] {
		{0, 145,-1, 0,100,  0, 0, 143,-1,16,100,  0, 3,13487615,9605887,       0, 10,  0},
		{0, -1, -1,24,  0,  0, 0,  -1,-1,9, 80,   0, 0,-1,      -1,      46, 70,  0, 0, -1,-1,51, 10, 0, 0, -1,-1, 0, 10,   0, 1,  7050446, -1,  0,  0,  0},
		{0, -1, -1,-75,100, 0, 1,3449522,-1,0,100,0,  2,-1,      -1,      7,100, -37,0,  -1,-1,12,100,  0, 0, -1,-1,51, 80, 0, 3,13487615,9605887,  0, 10, 0},
		{0, -1, -1,101, 0,  0, 2,-1,  -1,0, 100, 112},
		{0, 144,-1,0, 100,  0, 0,143,-1,16, 100,0,  3,13487615,9605887,0, 10, 0},
		{0, 150,-1,0, 100,  0, 0,149,-1,7,  100,0,  3,13487615,9605887,0, 10, 0},
		{0, 156,-1,46,  0,  0, 3,13487615,9605887,0,10, 0},
	};
	
	/**
	 * Values read by the HUD in render: indices 0 and 5 are shown as counts, 2, 3 and 4 as gauge
	 * percents, and 1 as an icon frame.
	 */
	public static int[] hudValues = new int[6];
	/**
	 * Each row holds the frame for HUD animation 0, then three pairs of x gap and slot kind; kind
	 * -1 leaves the slot empty, but its gap still moves later slots.
	 */
	private static int[][] hudSlots = new int[][] {
		{ 0,26, 1,49, 5,34, 3},
		{ 1,31, 0,42, 2,28, 4},
		{ 2,31, 0,42, 2,28, 4},
		{ 2,40, 0,60, 5,36,-1},
		{ 1,27, 4,53, 6,36,-1},
		{ 1,27,-1,40,-1,36,-1},
		{ 2,27, 1,33, 7,42, 8}
	};
	
	/**
	 * Created again by buildLayers; each HUD element reuses it by switching animation and frame
	 * before painting.
	 */
	private static Animation hudIcon;
	/**
	 * Row of hudSlots for the current level; -1 hides the whole HUD.
	 */
	private static int hudIndex;

	/**
	 * Seven ints per level, read from levelIndex * 7; entries 4, 5 and 6 are the HUD row, the back
	 * layer row and the front layer row, with -1 meaning none. Level 1, for example, reads entries
	 * 11 to 13: HUD row 2, back row 0 and no front row.
	 */
	private static int[] levelTable = new int[] { -1, -1, -1, -1, 1, 0, -1,-1,-1,-1,-1,2,0, -1,-1,-1,-1,-1,1,4, -1,-1, -1,-1,-1,0,5,  -1, -1,-1, -1,-1,-1,6, -1,-1,-1,-1,-1,3,0, -1 };
	/**
	 * menuIndex 0 to 3 is the highlighted row; 80, 81 and 82 are text pages opened from rows 2, 3
	 * and 1.
	 */
	private boolean menuOpen;
	private boolean savedDialogOpen;
	private int menuIndex;
	/**
	 * Soft key icons and dialog flag saved when the menu opens and restored when row 0 is chosen.
	 */
	private int savedLeftIcon;
	private int savedRightIcon;
	private String[] menuLines;
	/**
	 * When set, update drops the actor list and runs loadLevel again for GameScreen.levelIndex.
	 */
	public static boolean reloadPending;

	/**
	 * Draws the layers from end - 1 down to start, so layers placed higher by buildLayers are
	 * painted first and lower ones over them; an end of -1 means up to the last layer.
	 */
	private void drawLayers(Graphics g, int start, int end)
	{
		if (tileImages == null)
			return;

		if (end == -1)
			end = tileImages.length;

		for (int i = end - 1; i >= start; i--)
		{
			int y;
			
			if (tileImages[i] != null)
			{
				// Offsets are 8.8 fixed point; a negative one is wrapped by one screen width, and
				// one past the image width is wrapped by one image width.
				scrollOffsets[i] -= scrollSpeeds[i];
				if (scrollOffsets[i] < 0)
					scrollOffsets[i] += (GameScreen.screenWidth << 8);
				else if (scrollOffsets[i] > (tileImages[i].getWidth() << 8))
					scrollOffsets[i] -= (tileImages[i].getWidth() << 8);

				// Because viewHeight equals the screen height, this is -cameraY.
				y = GameScreen.screenHeight - (cameraY + viewHeight);
					
				// The start x is the negated scroll amount modulo the tile width. For example,
				// cameraX 300, parallax 50, offset 0 and width 128 give -(150 % 128) = -22, so
				// tiles are drawn at -22, 106 and 234 on a 240-pixel screen.
				for (int x = -((cameraX * parallaxPercent[i] / 100 + (scrollOffsets[i] >> 8))) % tileImages[i].getWidth(); x < GameScreen.screenWidth; x += tileImages[i].getWidth())
					g.drawImage(tileImages[i], x, layerY[i] + y, Graphics.BOTTOM | Graphics.LEFT);
			}
			else if (layerColor[i] != -1)
			{
				// The band runs from the next layer's y (the layer stacked above) down to this
				// layer's y; the last layer in the range fills from the top of the screen.
				int bandTop = ((i + 1 < end) ? layerY[i + 1] : 0);

				if (layerColorEnd[i] != -1)
				{
					int elemY;
					int elementHeight;
					
					int r0;
					int g0;
					int b0;
					int rd;
					int gd;
					int bd;
					
					int topColor = layerColorEnd[i];
					int bottomColor = layerColor[i];
					// Example: layerY 100, bandTop 0 and a band height of 10 give ten bands, and
					// the band at step 50 is halfway between topColor and bottomColor.
					int colorSteps = layerY[i] - bandTop;
					int curStep = 0;
					
					elemY = bandTop;
					r0 = ((topColor >> 16) & 255);
					g0 = ((topColor >> 8) & 255);
					b0 = (topColor & 255);
					
					rd = ((bottomColor >> 16) & 255) - r0;
					gd = ((bottomColor >> 8) & 255) - g0;
					bd = ((bottomColor) & 255) - b0;
					
					elementHeight = colorSteps;
					
					// Vertical gradient drawn in bands of parallaxPercent[i] pixels
					for (; curStep < elementHeight; curStep += parallaxPercent[i])
					{
						// Each channel is scaled by the full difference times step over total
						// height, so the last band stops one band short of bottomColor.
						g.setColor(r0 + rd * curStep / elementHeight, g0 + gd * curStep / elementHeight, b0 + bd * curStep / elementHeight);
						g.fillRect(0, elemY + curStep, GameScreen.screenWidth, parallaxPercent[i]);
					}
				}
				else
				{
					g.setColor(layerColor[i]);
					// A plain colour fills from bandTop to the screen bottom; lower layers, drawn
					// later, paint over the part below.
					g.fillRect(0, bandTop, GameScreen.screenWidth, GameScreen.screenHeight - bandTop);
				}
			}
			else if(tileAnims[i] != null)
			{
				// Same wrapping as image layers, with the animation's anchorX used as the tile
				// width.
				scrollOffsets[i] -= scrollSpeeds[i];
				
				if(scrollOffsets[i] < 0)
					scrollOffsets[i] += (GameScreen.screenWidth << 8);
				else if(scrollOffsets[i] > (tileAnims[i].anchorX << 8))
					scrollOffsets[i] -= (tileAnims[i].anchorX << 8);
				
				y = GameScreen.screenHeight - (cameraY + viewHeight);
				
				// Tiles are drawn anchorY above the layer line and one anchorX apart.
				for(int x = -((cameraX * parallaxPercent[i] / 100 + (scrollOffsets[i] >> 8))) % (tileAnims[i].anchorX);x < GameScreen.screenWidth;x += tileAnims[i].anchorX)
					tileAnims[i].paintFrame(g, x, layerY[i] + y - tileAnims[i].anchorY);
				
				// The animation advances once per draw, so its speed follows the render rate.
				tileAnims[i].advance();
			}
		}
	}

	/**
	 * Fills percent of the icon's box width, left to right, in 2-pixel strips, stepping the colour
	 * from colorA towards colorB; the vertical place and height come from the icon's offsetY,
	 * boxTop and boxBottom.
	 */
	private static void drawGauge(Graphics g, int x, int y, Animation icon, int colorA, int colorB, int percent)
	{
		int gaugeWidth;
		int gaugeHeight;
		int fillWidth;
		int fillX;
		
		int rd;
		int gd;
		int bd;
		int r0;
		int g0;
		int b0;
		int rc;
		int gc;
		int bc;
		
		gaugeWidth = icon.boxRight - icon.boxLeft;
		gaugeHeight = icon.boxBottom - icon.boxTop;
		// Example: a box width of 40 and percent 50 give fillWidth 20, which takes ten strips; the
		// last strip is narrowed when fillWidth is odd.
		fillWidth = (percent * (icon.boxRight - icon.boxLeft) / 100);
		
		rd = ((colorB >> 16) & 255) - ((colorA >> 16) & 255);
		gd = ((colorB >> 8) & 255) - ((colorA >> 8) & 255);
		bd = ((colorB & 255) - (colorA & 255));

		// The step per strip is the channel difference over half the width, so a full gauge of
		// width / 2 strips comes near colorB; a width of 40 and a red rise of 200 give 10 per
		// strip.
		rc = rd / (gaugeWidth / 2);
		gc = gd / (gaugeWidth / 2);
		bc = bd / (gaugeWidth / 2);
			
		g0 = ((colorA >> 8) & 255);
		b0 = (colorA & 255);

		r0 = ((colorA >> 16) & 255);
		g.setColor(colorA);
		
		for (fillX = 0; fillX < fillWidth; fillX += 2)
		{
			int gaugeCurWidth = 2;
			
			if (fillX + gaugeCurWidth >= fillWidth)
				gaugeCurWidth = fillWidth - fillX;
				
			g.fillRect(x + icon.offsetX + icon.boxLeft + fillX, 0 + icon.offsetY + icon.boxTop, gaugeCurWidth, gaugeHeight);
				
			// A channel stops changing once the next step would leave 0..255.
			if ((r0 + rc) >= 0 && (r0 + rc) < 256)
				r0 += rc;
			if ((g0 + gc) >= 0 && (g0 + gc) < 256)
				g0 += gc;
			if ((b0 + bc) >= 0 && (b0 + bc) < 256)
				b0 += bc;
				
			g.setColor(r0, g0, b0);
		}
	}

	/**
	 * The view covers the full screen, so the margins are 0 and the camera gets the screen size.
	 */
	public GameScene()
	{
		viewWidth = GameScreen.screenWidth;
		viewHeight = GameScreen.screenHeight;
		marginX = (GameScreen.screenWidth - viewWidth) >> 1;
		marginY = (GameScreen.screenHeight - viewHeight) >> 1;
		camera = new Camera(viewWidth, viewHeight);
	}

	public static int getScreenHeight()
	{
		return GameScreen.screenHeight;
	}

	/**
	 * Drops the actor list by clearing the sentinel's links and nulling actorHead, unloads every
	 * resource table entry and the HUD animation, then asks for garbage collection. actorHead is
	 * null afterwards, so update and render must not walk the list until loadLevel builds a new
	 * one.
	 */
	public static void releaseResources()
	{
		{
			GameCanvas2 head;
			
			head = actorHead;
			// Java reads actorHead for the field targets before the assignments run, so the old
			// sentinel's next and prev are cleared before the field becomes null.
			actorHead = actorHead.prev = actorHead.next = null;
			head.prev = head.next = null;
		}
		
		for (int i = 0; i < ResourceRef.table.length; i++)
		{
			if (ResourceRef.table[i] != null)
				ResourceRef.table[i].unload();
		}

		hudIcon = null;
		System.gc();
	}

	/**
	 * Uses the sentinel as anchor, with attachBefore false, and gets the same resource loading as
	 * createActor.
	 */
	private static GameCanvas2 addActor(int id)
	{
		return createActor(id, actorHead, false);
	}

	/**
	 * Returns null, loading nothing, when id is past tableSize or its entry is null. Otherwise it
	 * loads the id's own resource and the extra ones listed for it, then links the new actor next
	 * to anchor: before it when attachBefore is true, after it otherwise.
	 */
	private static GameCanvas2 createActor(int id, GameCanvas2 anchor, boolean attachBefore)
	{
		if (id >= ResourceRef.tableSize)
			return null;

		if (ResourceRef.table[id] == null)
			return null;

		ResourceRef.table[id].load();
		
		// Load the resources this actor depends on
		switch (id)
		{
			case 10:
			case 11:
			case 13:
			case 14:
			case 16:
			case 17:
			case 19:
				// Ids 10, 11, 13, 14, 16, 17 and 19 load 39 and then fall through to also load 44,
				// as id 0 does.
				ResourceRef.table[39].load();
				// fall through
			case 0:
				ResourceRef.table[44].load();
				break;

			case 9:
				ResourceRef.table[37].load();
				ResourceRef.table[38].load();
				break;

			case 22:
				ResourceRef.table[23].load();
				// Entry 24 is optional here; the other entries are loaded without a null check.
				if (ResourceRef.table[24] != null)
					ResourceRef.table[24].load();
				ResourceRef.table[29].load();
				ResourceRef.table[30].load();
				break;

			case 29:
				ResourceRef.table[30].load();
				break;

			case 32:
				ResourceRef.table[29].load();
				ResourceRef.table[30].load();
				break;

			case 34:
				ResourceRef.table[36].load();
				break;

			case 40:
				ResourceRef.table[41].load();
				ResourceRef.table[42].load();
				ResourceRef.table[29].load();
				ResourceRef.table[30].load();
				ResourceRef.table[33].load();
				break;

			case 45:
			case 52:
				ResourceRef.table[46].load();
				break;

			case 47: 
				ResourceRef.table[49].load();
				break;

			default:
				break;
		}

		GameCanvas2 actor = new GameCanvas2(id);

		if (attachBefore)
			anchor.insertBefore(actor);
		else
			anchor.insertAfter(actor);

		return actor;
	}

	/**
	 * Makes actor the main actor, sets its 0x80 flag and hands it to the camera; instant is passed
	 * on to Camera.follow.
	 */
	public static void followTarget(GameCanvas2 actor, boolean instant)
	{
		mainActor = actor;
		actor.flags |= 0x80;
		camera.follow(actor, instant);
	}

	/**
	 * Each marker gets posX stepped by xStep from baseX, score stepped by yStep from 0, and a posY
	 * of baseY from the screen bottom in 8.8.
	 */
	private void spawnDistanceMarkers(int baseX, int xStep, int baseY, int yStep, int count, GameCanvas2 parent)
	{
		for (int i = 0; i < count; i++)
		{
			// Markers are inserted before the parent and spaced xStep apart. With a 240-pixel
			// screen the callers' count is (480 << 8) / (75 << 8) = 6.
			GameCanvas2 marker = createActor(31, parent, true);

			// Every marker gets the same start values: for level 0 (xStep 19200, yStep 5, count 6)
			// startX is 115200 and startY is 30, while posX runs from baseX to baseX + 96000 and
			// score from 0 to 25.
			marker.startX = xStep * count;
			marker.startY = yStep * count;

			marker.posX = baseX + i * xStep;
			marker.score = i * yStep;
			marker.posY = (GameScreen.screenHeight << 8) + baseY;
		}
	}

	/**
	 * Resets the camera and menu flags, builds a fresh sentinel, places the actors for levelIndex
	 * in 8.8 positions, and last calls setPhase(-1) on every actor from the tail back to the head.
	 */
	private void loadLevel(int levelIndex)
	{
		// -1 makes render skip drawing until update recomputes cameraX from the camera.
		cameraY = -1;
		cameraX = -1;
		menuOpen = false;
		reloadPending = false;

		{
			GameCanvas2 head;
			
			// A lone sentinel that points to itself both ways is the empty list that every walk
			// expects.
			head = actorHead = new GameCanvas2(-1);
			actorHead.next = actorHead.prev = actorHead;
			head.next = head.prev = actorHead;
		}

		int startIndex;
		
		startIndex = levelIndex * 7;
		GameCanvas2 actor;
		
		switch(levelIndex)
		{
			case 0:
			{
				freeScroll = true;
				hudValues[2] = 0;
				hudValues[1] = 0;

				mainActor = addActor(22);

				GameCanvas2 line = createActor(28, mainActor, true);
				// 27600 << 4 equals 1725 << 8, so the line stands 1725 pixels along; the marker
				// below sits at 1425 pixels.
				line.posX = 27600 << 4;
				line.posY = (GameScreen.screenHeight << 8);

				GameCanvas2 marker = createActor(27, mainActor, true);
				marker.posX = 22800 << 4;
				marker.posY = (GameScreen.screenHeight << 8);

				GameCanvas2 spark = addActor(33);
				// The spark starts at the line's right and top edges, and startX/startY keep that
				// spot.
				spark.posX = spark.startX = line.posX + (line.animation.getRight() << 8);
				spark.posY = spark.startY = line.posY + (line.animation.getTop() << 8);

				spawnDistanceMarkers(line.posX, 75 << 8, -45 << 8, 5, ((GameScreen.screenWidth << 1) << 8) / (75 << 8), line);

				mainActor.posX = (GameScreen.screenWidth >> 1) << 8;
				// The shift binds after the subtraction: (screenHeight - anchorY / 2) << 8, which
				// is half the line's anchor height above the bottom.
				mainActor.posY = GameScreen.screenHeight - (line.animation.anchorY >> 1) << 8;
				mainActor.flags |= 2;

				camera.follow(mainActor, true);
				break;
			}
			
			case 1:
			{
				mainActor = addActor(32);
				freeScroll = true;
				
				hudValues[2] = 0;
				hudValues[1] = 0;
				
				GameCanvas2 line = createActor(28, mainActor, true);
				line.posX = 1500 << 8;
				line.posY = (GameScreen.screenHeight << 8);

				GameCanvas2 marker = createActor(27, mainActor, true);
				// 19 * 19200 equals 1425 << 8, the same marker spot as in level 0, while this
				// level's line stands at 1500 pixels.
				marker.posX = 19 * 19200;
				marker.posY = (GameScreen.screenHeight << 8);

				GameCanvas2 spark = addActor(33);
				spark.posX = spark.startX = line.posX + (line.animation.getRight() << 8);
				spark.posY = spark.startY = line.posY + (line.animation.getTop() << 8);
				spark.parent = mainActor;
				spark.flags |= 2;

				spawnDistanceMarkers(line.posX, 75 << 8, -45 << 8, 1, ((GameScreen.screenWidth << 1) << 8) / (75 << 8), line);

				mainActor.posX = (GameScreen.screenWidth >> 1) << 8;
				mainActor.posY = GameScreen.screenHeight - (line.animation.anchorY >> 1) << 8;
				mainActor.flags |= 2;

				camera.follow(mainActor, true);
				break;
			}
			
			case 2:
			{
				freeScroll = true;
				hudValues[2] = 0;
				hudValues[1] = 0;

				mainActor = addActor(40);
				// 30 pixels above the screen bottom and one screen width along.
				mainActor.posY = (GameScreen.screenHeight << 8) - 30 * 256;
				mainActor.posX = GameScreen.screenWidth << 8;

				// Actor 42 is built directly, so createActor's resource loading does not run for
				// it; its resource was loaded when actor 40 was created.
				actor = new GameCanvas2(42);
				mainActor.insertBefore(actor);
				actor.posX = mainActor.posX;
				actor.posY = mainActor.posY;

				spawnDistanceMarkers(actor.posX, 75 << 8, -45 << 8, 5, ((GameScreen.screenWidth << 1) << 8) / (75 << 8), actor);

				camera.follow(mainActor, true);
				break;
			}
				
			case 3:
			{
				freeScroll = true;
				depthSorted = true;

				hudValues[4] = 100;
				hudValues[3] = 100;
				hudValues[5] = 0;

				GameCanvas2 racer = addActor(45);
				racer.animation.selectAnimation(0);
				racer.setPosition(90, GameScreen.screenHeight - 30);
				followTarget(racer, true);

				// Three more racers go at x 240, 390 and 540, with y 45, 15 and 45 pixels above
				// the bottom; each earlier racer's parent becomes the next one, forming a chain
				// from the followed racer.
				for (int y = 0; y < 3; y++)
				{
					GameCanvas2 previous = racer;

					racer = addActor(45);
					racer.animation.selectAnimation(y + 1);
					racer.setPosition(240 + y * 150, GameScreen.screenHeight - 60 + 15 + ((y & 1) * 30));
					previous.parent = racer;
				}

				actor = addActor(54);
				// 540 is also the mainActor x at which update starts level 3's gauge drain and
				// spawns.
				actor.setPosition(640 - 100, GameScreen.screenHeight);
				actor.score = 1344000;
				
				// Speed 7 makes the camera close 1/128 of the x gap per tick, until update lowers
				// it to 2.
				camera.speed = 7;
				camera.setPosition(640 + 50, 240 - 30);
				// mainActor here is the first actor 45, set by followTarget above, not the current
				// value of racer.
				camera.follow(mainActor, false);
				// limit is the x lead that update adds to or takes from the target; 13440 is 52.5
				// pixels in 8.8.
				camera.limit = 13440;
				break;
			}

			case 4:
			{
				followTarget(addActor(47), true);
				mainActor.posX = (GameScreen.screenWidth >> 1) << 8;
				mainActor.posY = ((GameScreen.screenHeight << 8) - 9 * 256);

				GameCanvas2 binder = createActor(48, mainActor, true);
				// Three quarters of half the screen width in 8.8, which is 90 pixels on a
				// 240-pixel screen; 11904 is y 46.5 pixels.
				binder.posX = ((((GameScreen.screenWidth >> 1) << 8) * 3) >> 2);
				binder.posY = 11904;
				// The parent links chain mainActor to binder, and binder and sidekick to sheet.
				mainActor.parent = binder;

				GameCanvas2 sheet = createActor(50, binder, true);
				sheet.posX = ((((GameScreen.screenWidth >> 1) << 8) * 3) >> 2);
				sheet.posY = 11904;
				sheet.flags |= 2;
				sheet.setPhase(1);
				binder.parent = sheet;

				GameCanvas2 sidekick = createActor(51, sheet, true);
				sidekick.posX = (GameScreen.screenWidth >> 1) << 8;
				sidekick.posY = (GameScreen.screenHeight - 137) << 8;
				sidekick.parent = sheet;

				GameScreen.showDialog(GameScreen.loadString(65), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
				break;
			}

			case 5:
			{
				freeScroll = true;
				depthSorted = true;
				
				hudValues[2] = 0;
				hudValues[4] = 100;
				
				mainActor = addActor(52);
				
				mainActor.posX = (GameScreen.screenWidth >> 1) << 8;
				mainActor.posY = (GameScreen.screenHeight << 8) - 1920;
				
				camera.follow(mainActor, true);

				GameCanvas2 binder = null;
				
				for (int i = 0; i < 1; i++)
				{
					binder = createActor(53, mainActor, true);

					binder.timer = 0;
					// 1920 is 7.5 pixels, so the binder starts just ahead of mainActor, 16.5
					// pixels (4224) above the bottom.
					binder.startX = binder.posX = mainActor.posX + 1920;
					binder.startY = binder.posY = (GameScreen.screenHeight << 8) - 4224;
					binder.flags |= 2;
				}
				
				GameCanvas2 sheet = addActor(27);
				
				sheet.posX = GameScreen.screenWidth * 256;
				sheet.posY = GameScreen.screenHeight << 8;

				GameCanvas2 finishLine = addActor(28);

				// The finish line sits 9000 pixels past the sheet, which itself starts one screen
				// width along.
				finishLine.posX = sheet.posX + 9000 * 256;
				finishLine.posY = GameScreen.screenHeight << 8;
				finishLine.flags |= 2;
				
				GameCanvas2 cycle = addActor(33);
				
				cycle.parent = mainActor;
				cycle.posX = cycle.startX = finishLine.posX + (finishLine.animation.getRight() << 8);
				cycle.posY = cycle.startY = finishLine.posY + (finishLine.animation.getTop() << 8);

				// A count of 1 places a single marker at sheet.posX, 30 pixels above the bottom,
				// inserted before finishLine.
				spawnDistanceMarkers(sheet.posX, 1200 * 256, -30 * 256, 200, 1, finishLine);
				
				GameScreen.showDialog(GameScreen.loadString(61), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
				break;
			}
				
			case 11:
			{
				followTarget(addActor(34), false);

				for (int i = 0; i < 2; i++)
				{
					actor = addActor(35);
					// Each actor 35 gets a two-byte buffer whose first byte is 20.
					actor.buffer = new byte[2];
					actor.buffer[0] = 20;
				}

				actor = createActor(44, mainActor, true);
				actor.setPhase(0);
				break;
			}

			default:
			{
				hudValues[3] = GameScreen.maxLives * 100 / 4;

				int[] levelRow = new int[] {
						levelTable[startIndex],
						levelTable[startIndex + 1],
						levelTable[startIndex + 2],
						levelTable[startIndex + 3]
				};

				break;
			}
		}

		// Walks from the tail backwards, so every actor, including those given a phase above, gets
		// setPhase(-1) as its last phase call here.
		actor = actorHead.prev;
		
		while (actor != actorHead)
		{
			actor.setPhase(-1);
			actor = actor.prev;
		}
	}

	/**
	 * Reads the level's row of levelTable, creates the HUD animation and the per-layer arrays from
	 * the back row and then the front row, calls loadLevel, and sets the level's starting
	 * hudValues. Layers stack upward: y starts at the screen height and each item subtracts its
	 * height before the next layer.
	 */
	public final void buildLayers(int levelIndex)
	{
		int rowStart;
		
		rowStart = levelIndex * 7;
		hudIndex = levelTable[4 + rowStart];
		
		hudIcon = new Animation(129, 107);

		int layerCountA;
		int layerCountB;
		int imageId;
		int y;
		int layer;
		int item;
		int layerTypeA;
		int layerTypeB;
		
		layerTypeA = levelTable[5 + rowStart];
		layerTypeB = levelTable[6 + rowStart];
		
		layerCountA = 0;
		layerCountB = 0;
		
		// Each item takes six ints, so layerTable row 0 (18 ints) gives three layers and row 2 (36
		// ints) gives six.
		if (layerTypeA >= 0)
			layerCountA = layerTable[layerTypeA].length / 6;

		if (layerTypeB >= 0)
			layerCountB = layerTable[layerTypeB].length / 6;

		backLayerCount = layerCountA;
		if ((layerCountA + layerCountB) > 0)
		{
			// The arrays are reallocated only when the level has at least one layer.
			tileImages = new Image[layerCountA + layerCountB];
			tileAnims = new Animation[layerCountA + layerCountB];
			scrollOffsets = new int[layerCountA + layerCountB];
			layerY = new int[layerCountA + layerCountB];
			scrollSpeeds = new int[layerCountA + layerCountB];
			parallaxPercent = new int[layerCountA + layerCountB];
			layerColor = new int[layerCountA + layerCountB];
			layerColorEnd = new int[layerCountA + layerCountB];
		}

		y = GameScreen.screenHeight;
		item = 0;
		
		for (layer = 0; layer < (layerCountA + layerCountB); layer++)
		{
			// The front layers start at the bottom of the screen again
			if (layer == layerCountA)
			{
				item = 0;
				
				layerTypeA = layerTypeB;
				y = GameScreen.screenHeight;
			}

			// item counts within the current row: offset item*6 is the kind, +1 and +2 are ids or
			// colours, +3 is the height adjustment, +4 is the parallax or band value, and +5 is
			// the scroll speed.
			parallaxPercent[layer] = layerTable[layerTypeA][4 + (item * 6)];
			scrollSpeeds[layer] = layerTable[layerTypeA][5 + (item * 6)];
			scrollOffsets[layer] = 0;
			layerY[layer] = y;
			layerColor[layer] = -1;
			layerColorEnd[layer] = -1;
			tileImages[layer] = null;
			tileAnims[layer] = null;
			
			switch (layerTable[layerTypeA][item * 6])
			{
				case 0:
					if ((imageId = layerTable[layerTypeA][1 + (item * 6)]) != -1)
					{
						tileImages[layer] = GameScreen.loadImage(imageId);
						// In row 0, image 145 sits at the screen bottom and image 143 on its top.
						// y then drops by image 143's height minus 16, so the gradient above fills
						// from the screen top to 16 pixels below 143's top, and 143 is painted
						// over that part.
						y -= tileImages[layer].getHeight() - layerTable[layerTypeA][3 + (item * 6)];
					}
					else
					{
						tileImages[layer] = null;
						y -= (layerTable[layerTypeA][3 + (item * 6)]);
					}
					break;
					
				case 1:
					layerColor[layer] = layerTable[layerTypeA][1 + (item * 6)];
					tileImages[layer] = null;
					y -= (layerTable[layerTypeA][3 + (item * 6)]);
					break;
					
				case 2:
					if (layerTable[layerTypeA][1 + (item * 6)] != -1)
					{
						if (layerTable[layerTypeA][2 + (item * 6)] != -1)
						{
							// Both ids are needed; without them the layer has no content and y
							// stays put.
							tileAnims[layer] = new Animation(layerTable[layerTypeA][1 + (item * 6)], layerTable[layerTypeA][2 + (item * 6)]);
							
							tileAnims[layer].selectAnimation(0);
							
							y -= (tileAnims[layer].anchorY - (layerTable[layerTypeA][3 + (item * 6)]));
						}
					}
					break;
					
				case 3:
					layerColor[layer] = layerTable[layerTypeA][1 + (item * 6)];
					layerColorEnd[layer] = layerTable[layerTypeA][2 + (item * 6)];
					tileImages[layer] = null;
					y -= (layerTable[layerTypeA][3 + (item * 6)]);
					break;
			}
			
			item++;
		}

		loadLevel(levelIndex);

		tickCounter = 0;
		frameCounter = 0;

		// Starting counters per level; hudValues not set here keep their earlier values, including
		// those set in loadLevel.
		switch(levelIndex)
		{
		case 0:
			hudValues[0] = 3;
			hudValues[5] = 0;
			break;
		case 1:
			hudValues[0] = 3;
			hudValues[5] = 0;
			break;
		case 2:
			hudValues[0] = 3;
			hudValues[5] = 0;
			break;
		case 3:
			hudValues[0] = 0;
			break;
		case 11:
			hudValues[0] = 10;
			hudValues[5] = 0;
			hudValues[4] = 3;
			break;
		}
	}

	/**
	 * Per-tick step. While the menu is open, only menu keys are handled. Otherwise it may open the
	 * menu, reload the level, run the level's spawn rules, update the actors unless a dialog is
	 * open, and then ease and clamp the camera.
	 */
	public final void update()
	{
		if (menuOpen)
		{
			GameScene scene;
			
			scene = this;
			
			// Rows 0 to 3 wrap around with bits 1 and 8; on the text pages (80 and above) those
			// keys do nothing.
			if (scene.menuIndex < 80)
			{
				if ((GameScreen.keysPressed & 1) != 0)
				{
					scene.menuIndex--;

					if (scene.menuIndex < 0)
						scene.menuIndex = 3;
				}
				else if ((GameScreen.keysPressed & 8) != 0)
				{
					scene.menuIndex++;

					if (scene.menuIndex > 3)
						scene.menuIndex = 0;
				}
			}

			// Bit 0x10 or 0x20 confirms. Row 0 resumes with the saved soft keys and dialog, rows 1
			// to 3 open their text page, pages 80 and 81 change GameScreen.state, and page 82
			// turns sound on, saves and returns to row 1.
			if ((GameScreen.keysPressed & 0x30) != 0)
			{
				GameScreen.softKeyLeftIcon = 0;
				GameScreen.softKeyRightIcon = -1;
				
				switch(scene.menuIndex)
				{
					case 0:
						GameScreen.softKeyLeftIcon = scene.savedLeftIcon;
						GameScreen.softKeyRightIcon = scene.savedRightIcon;
						GameScreen.dialogOpen = scene.savedDialogOpen;
						scene.menuOpen = false;
						break;
					case 1:
						scene.menuLines = GameScreen.wrapText(GameScreen.loadString(2), GameScreen.screenWidth);
						GameScreen.softKeyRightIcon = 4;
						scene.menuIndex = 82;
						break;
					case 2:
						scene.menuLines = GameScreen.wrapText(GameScreen.loadString(6), GameScreen.screenWidth);
						GameScreen.softKeyRightIcon = 4;
						scene.menuIndex = 80;
						break;
					case 3: 
						scene.menuLines = GameScreen.wrapText(GameScreen.loadString(20), GameScreen.screenWidth);
						GameScreen.softKeyRightIcon = 4;
						scene.menuIndex = 81;
						break;
					case 80:
						GameScreen.softKeyLeftIcon = -1;
						GameScreen.state = 0x2;
						GameScreen.nextScreen = 0x4;
						break;
					case 81:
						GameScreen.state = 0x7;
						break;
					case 82:
						GameScreen.setSoundEnabled(true);
						GameScreen.saveGame();
						scene.menuIndex = 1;
						break;
				}
				
				return;
			}
			else if ((GameScreen.keysPressed & 0x40) != 0)
			{
				// Bit 0x40 backs out of a page to the row that opened it, and on page 82 turns
				// sound off; on rows 0 to 3 it only resets the soft key icons.
				GameScreen.softKeyLeftIcon = 0;
				GameScreen.softKeyRightIcon = -1;
				
				switch(scene.menuIndex)
				{
					case 80:
						scene.menuIndex = 2;
						break;
					case 81:
						scene.menuIndex = 3;
						break;
					case 82:
						GameScreen.setSoundEnabled(false);
						GameScreen.saveGame();
						scene.menuIndex = 1;
						break;
				}
			}

			return;
		}
		else if (GameScreen.softKeyRightIcon == 2)
		{
			// The menu opens only when the right soft key shows icon 2 and bit 0x40 is pressed.
			if ((GameScreen.keysPressed & 0x40) != 0)
			{
				// An open dialog is hidden while the menu is open. The saved values are restored on
				// row 0.
				menuOpen = true;
				menuIndex = 0;
				savedDialogOpen = GameScreen.dialogOpen;
				GameScreen.dialogOpen = false;
				savedLeftIcon = GameScreen.softKeyLeftIcon;
				savedRightIcon = GameScreen.softKeyRightIcon;
			    GameScreen.softKeyLeftIcon = 0;
				GameScreen.softKeyRightIcon = -1;
				return;
			}
		}

		// The old sentinel is unlinked as in releaseResources before loadLevel makes a new one;
		// resources stay loaded.
		if (reloadPending)
		{
			{
				GameCanvas2 head;
				
				head = actorHead;
				actorHead = actorHead.prev = actorHead.next = null;
				head.prev = head.next = null;
			}
			loadLevel(GameScreen.levelIndex);
		}

		switch (GameScreen.levelIndex)
		{
		case 3:
			// Once mainActor is 540 pixels along and no dialog is open, gauge 3 drops by 1 on even
			// ticks, so from 100 it empties in 200 ticks.
			if (mainActor.posX >= 540 << 8 && !GameScreen.dialogOpen)
			{
				if ((tickCounter & 1) == 0)
				{
					if (hudValues[3] > 0)
						hudValues[3] -= 1;
				}

				// Phase -1 takes the else branch, which speeds the camera up (shift 2), moves
				// mainActor to phase 0 and arms spawnTimer.
				if (mainActor.phase != -1)
				{
					spawnTimer--;
					if (spawnTimer == 0)
					{						
						int y = GameScreen.randomRange(0, 3);

						GameCanvas2 binder = addActor(46);

						// Spawns one screen width ahead of mainActor, on a row 60 - 15*y pixels
						// above the bottom.
						binder.setPosition((mainActor.posX >> 8) + GameScreen.screenWidth, GameScreen.screenHeight - 60 + y * 15);

						binder.animation.selectAnimation(GameScreen.randomRange(0, 2));

						binder.setPhase(-1);

						spawnTimer = GameScreen.randomRange(20, 30);
					}

					// When hudValues[5] reaches 5 during phase 0, counter 0 goes up and mainActor
					// moves to phase 1, so the count happens once per phase change.
					if (hudValues[5] == 5 && mainActor.phase == 0)
					{
						hudValues[0]++;
						mainActor.setPhase(1);
					}
				}
				else
				{
					camera.speed = 2;
					mainActor.setPhase(0);
					spawnTimer = GameScreen.randomRange(20, 30);

					if (hudValues[0] == 0)
						GameScreen.showDialog(GameScreen.loadString(75), GameScreen.screenWidth - 15, GameScreen.screenHeight - 15, true);
				}
			}
			break;
		
		case 5:
			// Spawns every 200 ticks once mainActor has passed the first screen width, not while a
			// dialog holds the tick counter.
			if (tickCounter % 200 == 0 && mainActor.posX > (GameScreen.screenWidth << 8) && !GameScreen.dialogOpen)
			{
				GameCanvas2 binder = addActor(46);
				
				binder.posX = mainActor.posX + (GameScreen.screenWidth << 8);
				binder.posY = (GameScreen.screenHeight - GameScreen.randomRange(5, 40)) << 8;
				binder.animation.selectAnimation(1);
				binder.setPhase(-1);
			}
			break;
		}

		if (GameScreen.dialogOpen)
		{
			// Only an exact key state of 16, with no other bits set, closes the dialog.
			if (GameScreen.keysPressed == 16)
				GameScreen.dialogOpen = false;
		}
		else
		{
			// Walks from tail to head; an actor updates when it is on screen or when flag 2 keeps
			// it active off screen.
			GameCanvas2 binder = actorHead.prev;
			
			while (binder != actorHead)
			{
				if (binder.isOnScreen() || (binder.flags & 2) != 0)
					binder.update();

				binder = binder.prev;
			}
			
			tickCounter++;
			++frameCounter;
		}

		Camera cam;
		
		cam = camera;
		
		// Ease the camera towards its target
		if (cam.target != null)
		{
			int targetX;
			int targetY;

			// Flag 1 on the target flips the side on which limit is applied.
			targetX = cam.target.posX + ((cam.target.flags & 1) != 0 ? -cam.limit : cam.limit);
			targetY = cam.target.posY;

			if (cam.target.velY > 0)
				targetY += cam.target.velY << 2;

			// The shift binds after the subtraction, so the camera closes the gap >> speed per
			// tick: a 50-pixel gap (12800) with speed 2 moves 3200, which is 12.5 pixels. The
			// arithmetic shift rounds down, so small positive gaps stop moving while small
			// negative ones still step by -1.
			cam.x += targetX - cam.x >> cam.speed;
			cam.y += targetY - cam.y >> 2;
		}

		// Converts the 8.8 camera to whole pixels and moves from the centre to the top-left
		// corner.
		cameraX = (camera.x >> 8) - camera.centerX;
		cameraY = (camera.y >> 8) - camera.centerY;

		int leftLimit;
		int rightLimit;
		int topLimit;
		int bottomLimit;
		
		leftLimit = 0;
		// With the view the size of the screen, as the constructor sets it, both ranges are 0..0,
		// so cameraY always ends at 0, and cameraX does too unless freeScroll is set.
		rightLimit = GameScreen.screenWidth - viewWidth;
		
		topLimit = 0;
		bottomLimit = GameScreen.screenHeight - viewHeight;

		if (!freeScroll)
		{
			if (cameraX < leftLimit)
				cameraX = leftLimit;

			if (cameraX > rightLimit)
				cameraX = rightLimit;
		}

		if (cameraY < topLimit)
			cameraY = topLimit;

		if (cameraY > bottomLimit)
			cameraY = bottomLimit;
	}

	/**
	 * Covers the whole screen. Rows 0 to 3 show four centred labels with a bar behind the selected
	 * one; pages show menuLines centred as a block.
	 */
	private void drawMenu(Graphics g)
	{
		int y;
		
		g.setColor(2692629);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

		if(menuIndex < 80)
		{
			// Four rows are centred: a screen height of 320 and a line height of 20 put the first
			// row at y 120.
			y = (GameScreen.screenHeight - (GameScreen.lineHeight << 2)) >> 1;
			
			String s = null;
			
			for (int i = 0; i < 4; i++)
			{
				switch (i)
				{
					case 0: s = GameScreen.loadString(21); break;
					// Row 1's label ends with one of two strings, chosen by
					// GameScreen.soundEnabled.
					case 1: s = GameScreen.loadString(22) + GameScreen.loadString(26) + " "; if(GameScreen.soundEnabled) s += GameScreen.loadString(14); else s += GameScreen.loadString(13); break;
					case 2: s = GameScreen.loadString(11); break;
					case 3: s = GameScreen.loadString(19); break;
				}
				
				if(i == menuIndex)
				{
					g.setColor(16751632);
					g.fillRect(0, y - GameScreen.lineSpacing, GameScreen.screenWidth, GameScreen.lineStep);
				}
				
				GameScreen.drawText(g, s, (GameScreen.screenWidth - GameScreen.textWidth(s)) >> 1, y);
				y += GameScreen.lineHeight;
			}
		}
		else
		{
			y = (GameScreen.screenHeight - (GameScreen.lineHeight * menuLines.length)) >> 1;
	
			for (int i = 0; i < menuLines.length; i++)
			{
				GameScreen.drawText(g, menuLines[i], (GameScreen.screenWidth - GameScreen.textWidth(menuLines[i])) >> 1, y);
				y += GameScreen.lineHeight;
			}
		}
	}

	/**
	 * Draws back layers, actors, front layers, the HUD and then the menu over everything; nothing
	 * is drawn while cameraX is -1.
	 */
	public final void render(Graphics g)
	{
		if (cameraX == -1)
			return;

		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		drawLayers(g, 0, backLayerCount);
		
		// Levels 6 and 7 draw type 2 actors before the others; the list-order path below skips
		// type 2.
		if(GameScreen.levelIndex == 6 || GameScreen.levelIndex == 7)
		{
			GameCanvas2 actor;
			
			for (actor = actorHead.next; actor != actorHead; actor = actor.next)
			{
				if(actor.type == 2)
					actor.draw(g);
			}
		}
		
		if (depthSorted)
		{
			int count = 0;
			GameCanvas2 actor;
			
			for (actor = actorHead.next; actor != actorHead; actor = actor.next)
			{
				// Actors not sorted by y are drawn first in list order. The others follow,
				// sorted by y.
				if (actor.sortedByY != 1)
					actor.draw(g);
				else
					count++;
			}
			
			int height;
			int nextHeight;
			
			// The start value is two screens in 8.8 fixed point, above any on-screen y. The
			// minimum is taken over all actors, sorted by y or not.
			for (height = GameScreen.screenHeight << (1 + 8), actor = actorHead; (actor = actor.next) != actorHead;)
			{
				if (actor.posY < height)
					height = actor.posY;
			}
			
			// Then the actors sorted by y, in order of their Y position
			do
			{
				// Each pass draws the sorted actors at exactly height and finds the smallest
				// larger posY, so actors with equal heights are drawn in one pass in list order.
				// The loop runs count + 1 times: sorted actors at 100, 200 and 200 take passes at
				// 100 and 200, then two empty passes.
				nextHeight = GameScreen.screenHeight << (1 + 8);
				
				for (actor = actorHead.next; actor != actorHead; actor = actor.next)
				{
					if (actor.sortedByY == 1)
					{
						if (actor.posY == height)
							actor.draw(g);
						else if (actor.posY < nextHeight && actor.posY > height)
							nextHeight = actor.posY;
					}
				}
				height = nextHeight;
			}
			while (--count >= 0);
		}
		else
		{
			GameCanvas2 actor;
			
			for (actor = actorHead; (actor = actor.next) != actorHead;)
			{
				if(actor.type != 2)
					actor.draw(g);
			}
		}

		drawLayers(g, backLayerCount, -1);

		// The HUD paints animation 0 at the right edge with the lives text beside it, then three
		// slots whose x starts at screenWidth - boxX and adds each row gap.
		if (hudIndex != -1)
		{
			int sid;
			int sid2;
			int leftPad;
			
			leftPad = 0;
			hudIcon.selectAnimation(leftPad);
			// leftPad is reused: here it is 0 as the animation number and row index, later it is
			// the frame of a slot's icon.
			hudIcon.selectFrame(hudSlots[hudIndex][leftPad]);
			hudIcon.paintFrame(g, GameScreen.screenWidth, 0);

			GameScreen.drawText(g, "x" + GameScreen.lives, GameScreen.screenWidth + hudIcon.attachX, hudIcon.attachY);

			int currentX;
			
			currentX = GameScreen.screenWidth - hudIcon.boxX;

			for (int i = 0; i < HUD_SLOTS; i++)
			{
				currentX += hudSlots[hudIndex][1 + (i << 1)];
				
				sid = hudSlots[hudIndex][2 + (i << 1)];
				leftPad = 0;
				
				// The slot kind picks the icon animation (sid2) and frame. For row 1 (levels 0 and
				// 2) this gives a gauge of hudValues[2] after a gap of 31, a kind 2 icon with
				// frame hudValues[1] after 42 more, and "x" plus hudValues[0] after 28 more.
				switch (sid)
				{
					case 0:
						sid2 = 1;
						leftPad = 1;
						break;

					case 1:
						sid2 = 1;
						leftPad = 2;
						break;

					case 2:
						sid2 = 2;
						leftPad = hudValues[1];
						break;

					case 3:
						sid2 = 3;
						break;

					case 4:
						sid2 = 4;
						break;

					case 5:
						sid2 = 1;
						leftPad = 0;
						break;

					case 6:
						sid2 = 7;
						break;

					case 7:
						sid2 = 5;
						break;

					case 8:
						sid2 = 6;
						break;

					default:
						sid2 = -1;
						break;
				}
				
				if (sid2 != -1)
				{
					hudIcon.selectAnimation(sid2);
					hudIcon.selectFrame(leftPad);
					hudIcon.paintFrame(g, currentX, 0);
				}

				String s = null;
				switch(sid)
				{
					case 0:
						drawGauge(g, currentX, 0, hudIcon, 0x02D45E, 0x029FCE, hudValues[2]);
						break;
					case 1:
						drawGauge(g, currentX, 0, hudIcon, 0xFF0000, 0x00FC39, hudValues[3]);
						break;
					case 3:
						s = hudValues[5] + "/5";
						break;
					case 4:
						s = "x" + hudValues[0];
						break;
					case 5:
						drawGauge(g, currentX, 0, hudIcon, 0x02D45E, 0x029FCE, hudValues[4]);
						break;
					case 6:
						s = "x" + hudValues[5];
						break;
					case 7:
						// Counts the set bits of the 32-bit GameScreen.coins.
						int coinCount = 0;
						for(int f = 0;f < 32;f++)
						{
							if((GameScreen.coins & (1 << f)) != 0)
								coinCount++;
						}
						s = "x" + coinCount;
						break;
					case 8:
						s = GameScreen.hintCount + "/4";
						break;
				}
				
				if (sid2 != -1 && s != null)
				{
					// Text goes at a fixed y of 18, placed from currentX by the icon's duration
					// and boxRight.
					GameScreen.drawText(g, s, (currentX - hudIcon.duration) + hudIcon.boxRight, 18);
				}
			}
		}

		if (menuOpen)
			drawMenu(g);
	}

	/**
	 * Returns the first actor of the type in list order from the sentinel, or null when none
	 * matches.
	 */
	public static GameCanvas2 findActorByType(int type)
	{
		GameCanvas2 actor;
		
		for (actor = actorHead; (actor = actor.next) != actorHead;)
			if (actor.type == type)
				return actor;

		return null;
	}

	/**
	 * Searches forward from the actor after the given one and stops at the sentinel without
	 * wrapping, so repeated calls visit each actor of that type once.
	 */
	public static GameCanvas2 findNextOfType(GameCanvas2 actor)
	{
		GameCanvas2 current;
		byte type;
		
		type = actor.type;
		
		for(current = actor.next;current != actorHead;current = current.next)
		{
			if(current.type == type)
				return current;
		}
		
		return null;
	}
}
