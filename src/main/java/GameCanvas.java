/*
 * Runs the whole game on one full-screen canvas. A background thread requests repaints without
 * pause, and paint dispatches on the static state code to draw the logo, splash, menus, story,
 * loading, play, level-up, game-over, win and score screens, switching state when frame timers run
 * out or game conditions are met. keyPressed routes keys by the same state code and changes shared
 * fields that the next paint reads, so input and drawing meet only through those fields. During
 * play, renderGame draws into an offscreen buffer: wrapped background, map tiles with their
 * collision and pickup rules, enemies, ice shots, then the rising snow and status bar on screen.
 * Images load lazily per screen and are nulled to free memory, and scores and one saved game are
 * kept in a RecordStore as "name*level:score" and "level*health:score" text.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Runnable supplies the endless repaint loop started by the constructor, and CommandListener
 * receives the OK command of the name entry box shown after a high score.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

	ElvesHunter midlet;
	/**
	 * Each instruction is padded with spaces to exactly 30 characters, which is the wrap width
	 * drawText uses on the help screen (state 7), so the wrap breaks at the last padding space and
	 * every instruction starts on its own line.
	 */
	static String helpText = "Press 1: Jump Left Up.        Press 3: Jump Right Up.       Press 5 : Fire ice.           Press 6 : Move Right.         Press 4 : Move Left.";
	String pendingMessage = null;
	private static String rowLevelText; //level text of the score row being drawn
	private static String rowScoreText; //score text of the score row being drawn
	private static int highScoreLevel = 0;
	int cooldownTimer = 0;
	int unusedCounterB = 0;
	int lineCount; //lines written by the last drawText call
	int unusedCounterC = 0;
	int flashStep = 0;
	int score = 0;
	int scrollX = 0; //x coordinate for background image
	int sledX; //sledge x position
	int sledY; //sledge y position
	int unusedCounterH = 0;
	int bombTimer = 0;
	int shotCount = 0; //shots fired since the last reset
	int attackTimer = 0;
	int unusedCounterM = 1;
	int giftFrame = 0; //frame counter for the moving sledge
	int introFrame = 0;
	int levelIntroFrame = 0;
	int introTicks = 0;
	int loadingStep = 0;
	/**
	 * loadNextLoadingStep loads something for steps 0 to 6, and the loading loops run while
	 * loadingStep <= loadSteps, so a full load makes 8 calls, the last one a no-op that only
	 * pushes loadingStep to 8.
	 */
	int loadSteps = 7; //number of assets to load
	int panX; //left-right motion
	int panY; //top-bottom motion
	int scrollDelta = 0;
	int popX; //pop-up score's XPOS
	int popY; //pop-up score's YPOS
	/**
	 * Largest lineCount any drawText call has reached; drawText is the only code that writes it.
	 */
	static int maxLineCount;
	static int unusedCounterI = 0;
	static int giftOffset = 0; //sledge offset once all gifts are loaded
	static int lastRemovedIndex = -1; //index of the last removed enemy
	static int giftSoundCount = 0; //gift collected sound counter
	/**
	 * Used directly as the width in pixels of the health bar drawn by drawPowerBar; paint switches
	 * to the game over screen once it reaches 0 or less.
	 */
	static int health = 100; //current health (100%)
	static int enemyCount = 0;
	String playerName = "Player";
	private int fontHeight;
	private char[] glyphChars;
	private byte[] glyphWidths;
	private int[] glyphOffsets;
	public int[] levelScores = new int[10];
	public Image fontImage = null;
	public int[] tileCounts = new int[15];
	private final int softKeyLeft = -6; //left soft key's key code
	private final int softKeyRight = -7; //right soft key's key code

	private long startTime = 0L;
	private long unusedTimeW = 0L;
	private long bestScore = 0L; //score of the best entry
	private long levelStartMillis = 0L;
	private long nowMillis = 0L;
	private long elapsedSeconds = 0L;
	private long unusedTimeE = 0L;
	private long pauseMillis = 0L;
	private long unusedTimeM = 0L;
	private long baseSeconds = 0L;
	private long unusedTimeQ = 0L;
	private long unusedTimeN = 0L;

	public static int viewWidth; //width of viewport
	public static int viewHeight; //height of viewport
	public static int canvasHeight;
	public static int canvasWidth;

	public static int resetCounterA = 0;
	public static int resetCounterB;
	public static int resetCounterC;

	private static RecordStore recordStore = null; //record store for high scores and saved game

	/**
	 * Screen codes used by paint and keyPressed: 0 logo, 1 splash, 2 main menu, 3 win, 4 play, 6
	 * sound options, 7 help, 10 credits, 11 in-game menu, 13 loading, 14 story, 15 no saved game,
	 * 16 level up, 18 high scores, 19 game over.
	 */
	public static int state = 0; //current screen
	public static int unusedCounterO = 0;

	int stateTimer = 0; //counts the frames in each state
	int frameTick = 0;
	/**
	 * startLevel fills all five slots with 'g'; picking up gift 'a' to 'e' writes that letter into
	 * slot 0 to 4, and the sled tile reads these slots to decide which gifts end up loaded.
	 */
	public char[] collectedLetters = new char[5]; //collected gifts
	boolean gamePaused = false; //a game is running in the background
	boolean healthFlash = false; //whether the health bar is flashing
	boolean jumping = false;
	boolean sledFound = false;
	boolean sledOpened = false;
	boolean throwingIce = false;
	boolean attackLock = false;
	boolean attacking = false;
	boolean jumpingLeft = false;
	boolean jumpingRight = false;
	boolean falling = false;
	public boolean collectedA = false;
	public boolean jumpActive = false;
	public boolean lowJump = false;
	public boolean collectedB = false;
	public boolean collectedC = false;
	public boolean collectedD = false;
	public boolean firing = false;
	public boolean shotGoingRight = false;
	public boolean shotGoingLeft = false;
	public boolean collectedE = false;
	private boolean unusedFlag = false;
	private boolean loaded = false;
	static public boolean carryingGift = false;
	static public boolean showMenu = false;
	static public boolean giftCompleted = false;
	static public boolean popVisible = false; //whether the pop-up score is visible
	static public boolean saveOffered = false; //whether the save option is offered
	static public boolean popComplete = false;
	static public boolean nextLevelReady = false;
	static public boolean soundEnabled = false;
	/**
	 * Selected main menu row. Row 0 (continue) is reachable only while gamePaused is set;
	 * otherwise navigation wraps within 1 to 7.
	 */
	byte menuIndex = 1;
	private static TextBox nameBox;
	private static Command okCommand;

	Image splashImage = null;
	Image logoImage = null;
	Image bonusImage = null;
	Image snowStrip = null;
	Image menuText = null;
	Image creditsImage = null;
	Image menuBackground = null;
	Image menuTextSelected = null;
	Image missionBackground = null;
	Image missionText = null;
	Image treeImage = null;
	Image elfWalkImage = null;
	Image fireStrip = null;
	Image gameWinImage = null;
	static Image offscreenImage; //buffer image
	static Image statusBar = null;
	static Image numberFont = null;
	boolean soundOn = true; //sound on/off flag
	protected boolean mapDirty = false;
	/**
	 * Indexed [row][column]. loadLevelObjects and the pickup code overwrite cells in place, so a
	 * level must be reloaded from the resource to restore its objects.
	 */
	char[][] levelMap;
	int level = 1; //current level
	int pushX = 0; //horizontal push from a stopper tile
	private int mapColumns;
	private int mapRows;
	private int tileWidth;
	private int tileHeight;
	/**
	 * Set by setTileSize to the map's column and row counts; computeVisibleRange clamps the drawn
	 * tile range to them.
	 */
	private int maxColumn;
	private int maxRow;
	/**
	 * World offset in pixels subtracted from every tile position, so raising cameraX shifts the
	 * map left on screen and the player appears to move right.
	 */
	private int cameraX;
	private int cameraY;
	private int firstColumn;
	private int firstRow;
	private int endColumn;
	private int endRow;
	private int tileX;
	private int tileY;
	boolean hidden = false;
	/**
	 * Starts at 1 and is cleared at the end of every renderGame call, so walk and jump keys do
	 * nothing until the first game frame has been drawn.
	 */
	int busy = 1;
	private Player introPlayer;
	private Player giftPlayer;
	private Player levelUpPlayer;
	private Player gameOverPlayer;
	private Player gameWinPlayer;
	Parallax parallax;
	public int jumpStartX;
	private int jumpStartY;
	public int jumpDX;
	public int jumpDY;
	public int walkTargetX;
	public int walkDX;
	public boolean walkLeftBlocked = false;
	public boolean walkRightBlocked = false;
	/**
	 * Cleared whenever a walk starts and set again by checkLandingTile; while it is false
	 * renderGame calls fall() once per frame.
	 */
	boolean onGround = true;
	int jumpCurrentY = 0;
	int jumpGroundY = 0;
	boolean walking;
	boolean jumpStarted;
	/**
	 * 0 for no jump, 1 or 2 as passed to startWalk; updateJump runs for both values, but only mode
	 * 2 moves the camera through stepJump.
	 */
	int jumpMode;
	boolean scrolling = false;
	boolean jumpBlocked = false;
	Thread loopThread;
	/**
	 * Counts the dragCamera calls of the current walk; while it is non-zero, new left and right
	 * presses are ignored by handleKeyAction.
	 */
	int keyHoldCount;
	public Image spareImage = null;
	public Image buttonsImage;
	public Image backgroundImage;
	public Image tileStrip;
	public Image signImage = null;
	public Image giftStrip;
	public Image sledImage;
	Graphics bufferGraphics;
	/**
	 * Slot 0 holds the player sprite created by loadLevelObjects from the 'H' map cell.
	 */
	Sprite[] players = new Sprite[1];
	/**
	 * Only the first enemyCount slots are live; removing a dead enemy moves the last live one into
	 * its slot.
	 */
	Sprite[] enemies = new Sprite[10];
	boolean keyHeld;
	int visibleCount;
	int frameRender;
	boolean unusedFlagM = false;
	public int floorY; //top of the rising snow
	/**
	 * Sum of the camera's vertical moves since the last drawSnow call; drawSnow adds it to floorY
	 * and then zeroes it, which keeps the snow fixed in world space while the camera moves.
	 */
	public int scrollVelocity = 0;
	public int menuPage = 0;
	/**
	 * Story page shown in state 14, kept between 1 and 3 by the up and down keys.
	 */
	byte storyPage = 1;
	int popFrameCount = 0;
	int popTimer;
	int blinkCounter = 0; //frame of the blinking gift

	public GameCanvas(ElvesHunter midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;

		canvasWidth = getWidth();
		canvasHeight = getHeight();
		try {
			// If this fails, glyphChars stays null, glyphIndex then throws inside drawLineText's
			// try block, and text is silently not drawn.
			loadGlyphs("/12.bin");
		} catch (Exception e) {
		}

		parallax = new Parallax(canvasWidth, canvasHeight);
		viewWidth = canvasWidth;
		viewHeight = canvasHeight;

		// Started last so that the canvas size, viewport and parallax are set before the first
		// repaint request arrives.
		startThread();
	}

	/**
	 * Requests repaints in an endless loop. Thread.sleep(0) yields no real delay, so the frame
	 * rate is set by how fast the platform services repaint requests, and the thread has no exit
	 * condition.
	 */
	public void run() {
		while (true) {
			try {
				Thread.sleep(0);
				this.repaint();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns null instead of throwing when the resource cannot be read, so callers that draw the
	 * result fail later inside their own try blocks.
	 */
	public Image loadImage(String fName) {
		Image img = null;
		try {
			img = Image.createImage(fName);
		} catch (Exception ex) {
		}

		return img;
	}

	/**
	 * Called when the canvas leaves the screen. A running game is moved to the main menu with
	 * gamePaused set, so the Continue row (index 0) becomes available.
	 */
	protected void hideNotify() {
		loadMenuImages();

		//Pause the game:
		if (state == 4) {
			gamePaused = true;
			state = 2;
		}
		this.repaint();
	}

	/**
	 * Each branch draws one screen for the current state; the timed screens count paint calls in
	 * stateTimer and request another repaint so their timers keep moving.
	 */
	public void paint(Graphics g) {
		if (state == 0) { //logo screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, viewWidth, viewHeight);

			if (logoImage == null)
				logoImage = loadImage("/logo.png");

			// stateTimer counts paint calls; at 50 calls the logo gives way to the splash screen.
			stateTimer++;
			g.drawImage(logoImage, viewWidth / 2, viewHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

			if (stateTimer >= 50) {
				state = 1;
				// The record store is opened and seeded here, before any menu can read scores or
				// the saved game; the intro music starts at the same moment.
				openRecordStore();
				playSound(0);
				stateTimer = 0;
				logoImage = null;

				System.gc();
				splashImage = loadImage("/Splash_Elves-Hunter.png");
			}

			this.repaint();
		} else if (state == 1) { //splash screen
			stateTimer++;
			g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (stateTimer >= 90) {
				state = 2;
				// Marks the start time that renderGame subtracts from the current time when it
				// computes elapsedSeconds.
				levelStartMillis = System.currentTimeMillis();
				stateTimer = 0;
				splashImage = null;
				System.gc();
				loadMenuImages();
			}
			this.repaint();
		} else if ((state == 2) || (state == 11)) { //main menu
			g.setColor(255, 155, 200);
			drawMainMenu(g);
		} else if (state == 14) { //story screen
			drawIntroText(g);
		} else if (state == 4) { //the game
			renderGame(g);

			// Levels 1 to 4 end on the level up screen (16), and level 5 ends on the win screen
			// (3). nextLevelReady stays set for state 16 until the right soft key there clears it.
			if (level < 5) {
				if (nextLevelReady) {
					loadMissionImages();
					unloadGameImages();
					state = 16;
					playSound(2);
				}
			} else if (nextLevelReady) { //last level
				loadMissionImages();
				unloadGameImages();
				state = 3;
				playSound(4);
				nextLevelReady = false;
			}
			// The game is lost when health runs out or when the snow surface reaches the player's
			// feet; with y 100 and height 30, a floorY of 130 or less ends the game. This check
			// runs after the level check, so it overrides a level change made in the same frame.
			if (health <= 0 || this.floorY <= (players[0].y + players[0].height)) {
				loadMissionImages();
				unloadGameImages();
				state = 19;
				playSound(3);
			}
		} else if (state == 13) { //loading screen
			// Loads one asset group per frame so the progress boxes fill visibly; play starts once
			// loadingStep passes loadSteps, eight frames after loadingStep was reset.
			drawLoadingScreen(g);
			loadNextLoadingStep();
			if (loadingStep > loadSteps)
				state = 4;
		} else if (state == 6) { //sound options
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawSoundMenu(g);
			drawClipped(g, canvasWidth - 17, canvasHeight - 13, buttonsImage, 0, 0, 17, 13);
		} else if (state == 7) { //help screen
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawHelpScreen(g);
			drawClipped(g, canvasWidth - 17, canvasHeight - 13, buttonsImage, 0, 0, 17, 13);
		} else if (state == 10) { //credits screen
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawCreditsScreen(g);
		} else if (state == 16) { //level up screen
			drawLevelIntro(g);

			// The save button is drawn only until the player saves once on this screen; startLevel
			// sets saveOffered again for the next level.
			if (saveOffered) {
				drawClipped(g, 0, canvasHeight - 13, buttonsImage, 53, 0, 27, 13);
			}

			drawClipped(g, canvasWidth - 17, canvasHeight - 13, buttonsImage, 0, 0, 17, 13);
		} else if (state == 18) { //high score screen
			try {
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			drawHighScores(g);

			// bestScore was refreshed from record 1 by drawHighScores just above, so the left
			// button (reset scores) appears only when the top entry has a positive score.
			if (bestScore > 0)
				drawClipped(g, 0, canvasHeight - 14, buttonsImage, 38, 14, 32, 12);

			drawClipped(g, canvasWidth - 29, canvasHeight - 13, buttonsImage, 81, 0, 29, 13);
		} else if (state == 19) { //game over screen
			drawGameOverScreen(g);
			drawClipped(g, canvasWidth - 17, canvasHeight - 13, buttonsImage, 0, 0, 17, 13);
		} else if (state == 3) { //game win screen
			drawWinScreen(g);
			drawClipped(g, canvasWidth - 17, canvasHeight - 13, buttonsImage, 0, 0, 17, 13);
		} else if (state == 15) { //no saved game screen
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawNoGameMessage(g);
			drawClipped(g, canvasWidth - 30, canvasHeight - 13, buttonsImage, 81, 0, 29, 13);
		}
	}

	/**
	 * Centres the message with drawText mode 0 halfway down the screen; returns false if drawing
	 * threw.
	 */
	public boolean drawNoGameMessage(Graphics g) {
		boolean bOut = false;

		try {
			drawText("No game to load", g, 0, 0, canvasHeight / 2);
			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * Loads only the images that are still null, so it can be called on every return to the menu.
	 * createImage throws, so a failure leaves the later images unloaded; buttonsImage goes through
	 * loadImage and becomes null instead.
	 */
	private boolean loadMenuImages() {
		boolean bOut = false;

		try {
			if (menuText == null)
				menuText = Image.createImage("/menu_text.png");

			if (menuTextSelected == null)
				menuTextSelected = Image.createImage("/menu_text_selected.png");

			if (menuBackground == null)
				menuBackground = Image.createImage("/mb.png");

			if (signImage == null)
				signImage = Image.createImage("/sc.png");

			if (buttonsImage == null)
				buttonsImage = loadImage("/butns.png");

			if (creditsImage == null)
				creditsImage = Image.createImage("/cr.png");

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * Keeps buttonsImage and creditsImage, which the game and other screens still draw.
	 */
	private boolean unloadMenuImages() {
		boolean bOut = false;

		try {
			menuText = null;
			menuTextSelected = null;
			menuBackground = null;
			signImage = null;

			bOut = true;
		} catch (Exception ex) {
		}
		System.gc();

		return bOut;
	}

	/**
	 * Reads the proportional font table: an int count, then count pairs of a char and a width
	 * byte, then an int length followed by a data block that is skipped. Glyph offsets are the
	 * running sum of widths into the single-row strip /12.png; widths 5, 3, 6 give offsets 0, 5,
	 * 8.
	 */
	public boolean loadGlyphs(String fName) throws IOException {
		boolean bOut = false;

		InputStream is = null;
		try {
			is = fName.getClass().getResourceAsStream(fName);
			DataInputStream ddis = new DataInputStream(is);

			int tLength = ddis.readInt();
			glyphChars = new char[tLength];
			glyphWidths = new byte[tLength];
			glyphOffsets = new int[tLength];

			for (int i = 0; i < tLength; i++) {
				glyphChars[i] = ddis.readChar();
				glyphWidths[i] = ddis.readByte();
			}

			//skip the embedded data block
			int skipLength = ddis.readInt();
			ddis.read(new byte[skipLength], 0, skipLength);

			try {
				fontImage = Image.createImage("/12.png");
			} catch (Exception ex) {
			}

			if (fontImage != null) {
				fontHeight = fontImage.getHeight();

				// Offsets are filled only when the strip image loaded, because drawLineText needs
				// both the image and the offsets to draw anything.
				int pos = 0;
				for (int i = 0; i < tLength; i++) {
					glyphOffsets[i] = pos;
					pos += glyphWidths[i];
				}
			}

			bOut = true;
		} catch (Exception ex) {
		}
		// Closed in a separate try so the stream is released even after a read failure; a null
		// stream makes close throw, and that is caught here.
		try {
			is.close();
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * Each menu row is a horizontal band of the menuText sheet, centred by its own width at y = 36
	 * + 12 * row. Unselected rows come from menuText, and the selected row is drawn from
	 * menuTextSelected at the same place.
	 */
	private void drawMainMenu(Graphics g) {
		try {
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawClipped(g, 0, canvasHeight - 13, buttonsImage, 18, 0, 34, 13);

			int firstLineY = 36;
			int lineSpacing = 12; //the intervals between menu lines

			// Row 0 is drawn only while a game is paused, matching the navigation range in
			// keyPressed.
			if (gamePaused && menuIndex != 0) {
				drawRegion(g, (canvasWidth - 58) / 2, firstLineY, menuText, 0, 0, 58, 10);
			}
			if (menuIndex != 1) {
				drawRegion(g, (canvasWidth - 67) / 2, firstLineY + lineSpacing, menuText, 0, 11, 67, 10);
			}
			if (menuIndex != 2) {
				drawRegion(g, (canvasWidth - 71) / 2, firstLineY + (2 * lineSpacing), menuText, 0, 22, 71, 10);
			}
			if (menuIndex != 3) {
				drawRegion(g, (canvasWidth - 54) / 2, firstLineY + (3 * lineSpacing), menuText, 0, 33, 54, 12);
			}
			if (menuIndex != 4) {
				drawRegion(g, (canvasWidth - 69) / 2, firstLineY + (4 * lineSpacing), menuText, 0, 46, 69, 12);
			}
			if (menuIndex != 5) {
				drawRegion(g, (canvasWidth - 28) / 2, firstLineY + (5 * lineSpacing), menuText, 0, 59, 28, 12);
			}
			if (menuIndex != 6) {
				drawRegion(g, (canvasWidth - 58) / 2, firstLineY + (6 * lineSpacing), menuText, 0, 72, 58, 10);
			}
			if (menuIndex != 7) {
				drawRegion(g, (canvasWidth - 23) / 2, firstLineY + (7 * lineSpacing), menuText, 0, 83, 23, 10);
			}

			// Draws the highlighted version of the selected row over the same position, using the
			// same band coordinates as the plain row.
			switch (menuIndex) {
			case 0:
				drawRegion(g, (canvasWidth - 58) / 2, firstLineY, menuTextSelected, 0, 0, 58, 10);
				break;
			case 1:
				drawRegion(g, (canvasWidth - 67) / 2, firstLineY + lineSpacing, menuTextSelected, 0, 11, 67, 10);
				break;
			case 2:
				drawRegion(g, (canvasWidth - 71) / 2, firstLineY + (2 * lineSpacing), menuTextSelected, 0, 22, 71, 10);
				break;
			case 3:
				drawRegion(g, (canvasWidth - 54) / 2, firstLineY + (3 * lineSpacing), menuTextSelected, 0, 33, 54, 12);
				break;
			case 4:
				drawRegion(g, (canvasWidth - 69) / 2, firstLineY + (4 * lineSpacing), menuTextSelected, 0, 46, 69, 12);
				break;
			case 5:
				drawRegion(g, (canvasWidth - 28) / 2, firstLineY + (5 * lineSpacing), menuTextSelected, 0, 59, 28, 12);
				break;
			case 6:
				drawRegion(g, (canvasWidth - 58) / 2, firstLineY + (6 * lineSpacing), menuTextSelected, 0, 72, 58, 10);
				break;
			case 7:
				drawRegion(g, (canvasWidth - 23) / 2, firstLineY + (7 * lineSpacing), menuTextSelected, 0, 83, 23, 10);
				break;
			default:
				break;
			}
			this.repaint();
		} catch (Exception e) {
		}
	}

	/**
	 * Keys are interpreted per state. Codes -1 and -2 act as up and down, -3 and -4 as left and
	 * right, and -5 as select, alongside the number keys and the two soft keys.
	 */
	protected void keyPressed(int keyCode) {
		switch (state) {
		case 2: //main menu
			switch (keyCode) {
			case softKeyLeft:
			case -5:
			case Canvas.KEY_NUM5:
				stopSound(0);
				selectMenuItem();
				break;
			case -2:
			case Canvas.KEY_NUM8:
				menuIndex++;
				// Wraps over 0 to 7 while a game is paused and over 1 to 7 otherwise; from row 7
				// with no paused game, pressing down gives 8, which becomes 1.
				if (gamePaused && menuIndex >= 8) {
					menuIndex = 0;
					break;
				}
				if (!gamePaused && menuIndex >= 8)
					menuIndex = 1;
				break;
			case -1:
			case Canvas.KEY_NUM2:
				menuIndex--;
				if (gamePaused && menuIndex < 0) {
					menuIndex = 7;
					break;
				}
				if (!gamePaused && menuIndex < 1)
					menuIndex = 7;
				break;
			default:
				break;
			}
			break;

		case 3: //game win screen
			switch (keyCode) {
			case softKeyRight:
				stopSound(4);
				unloadMissionImages();
				loadMenuImages();
				openRecordStore();

				// A score that beats any stored entry opens the name box, whose OK command later
				// saves the score and shows state 18; otherwise the player returns straight to the
				// main menu.
				if (isHighScore()) {
					showNameInput();
					state = 18;
				} else {
					loadMenuImages();
					gamePaused = false;
					state = 2;
				}

				health = 100;
				menuIndex = 1;
				players[0].bullX = 0;
				players[0].bullY = 0;
				break;
			default:
				break;
			}
			break;

		case 4: //game
			switch (keyCode) {
			// Pausing frees the game images and selects Continue; selectMenuItem reloads them
			// before play resumes.
			case softKeyRight:
				unloadGameImages();
				loadMenuImages();
				gamePaused = true;
				menuIndex = 0;
				state = 11;
				break;

			case -5:
			case Canvas.KEY_NUM5:
				try {
					// No shot can be thrown while a gift is carried. A new shot position is set
					// only when no shot is in flight: 14 px below the player's top and 15 px to
					// the left or 42 px to the right of x, depending on facing.
					if (!carryingGift) {
						if (!firing) {
							players[0].bullY = players[0].y + 14;
							switch (players[0].direction) {
							case -1: //facing left
								players[0].bullX = players[0].x - 15;
								break;
							case 1: //facing right
								players[0].bullX = players[0].x + 42;
								break;
							default:
								break;
							}
						}
						// firing, which makes renderGame draw and test the shot, is set only when
						// the player is not hurt, but the attack timer starts either way.
						shotCount++;
						throwingIce = true;
						if (!players[0].hurt) {
							firing = true;
						}
						attacking = true;
						players[0].effectVisible = true;
						attackLock = true;
					}
				} catch (Exception ex) {
				}

				// The shot's travel direction is latched on the first throw and cleared when the
				// shot hits an enemy.
				if (!shotGoingRight && !shotGoingLeft) {
					switch (players[0].direction) {
					case -1:
						shotGoingLeft = true;
						break;
					case 1:
						shotGoingRight = true;
						break;
					default:
						break;
					}
				}
				break;

			default:
				handleKeyAction(keyCode);
				break;
			}
			break;

		case 6: //sound options
			handleSoundKey(keyCode);
			this.repaint();
			break;

		case 7: //help screen
			switch (keyCode) {
			case softKeyRight:
				state = 2;
				giftStrip = null;
				break;
			default:
				break;
			}
			this.repaint();
			break;

		case 10: //credits screen
			switch (keyCode) {
			case softKeyRight:
				state = 2;
				break;
			default:
				break;
			}
			this.repaint();
			break;

		case 11: //in-game menu
			switch (keyCode) {
			case softKeyLeft:
			case -5:
			case Canvas.KEY_NUM5:
				selectMenuItem();
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (menuIndex >= 7) {
					menuIndex = 0;
					break;
				}
				menuIndex++;
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (menuIndex <= 0) {
					menuIndex = 7;
					break;
				}
				menuIndex--;
				break;
			default:
				break;
			}
			this.repaint();
			break;

		case 14: //story screen
			switch (keyCode) {
			case softKeyRight:
				// Starts a new game from level 1: resets level variables, builds the level, then
				// hands over to the loading screen (13), which loads the assets over the next
				// frames.
				unloadMenuImages();
				resetLevelVars();
				startLevel();
				loadingStep = 0;
				state = 13;
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (storyPage < 3)
					storyPage++;
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (storyPage > 1)
					storyPage--;
				break;
			default:
				break;
			}
			break;

		case 15: //no saved game screen
			switch (keyCode) {
			case softKeyRight:
				state = 2;
				break;
			default:
				break;
			}
			break;

		case 16: //level up screen
			switch (keyCode) {
			case softKeyRight:
				unloadMissionImages();
				// All assets are loaded in this frame instead of through the loading screen, then
				// the level number advances and the next level is built.
				loadingStep = 0;

				do
					loadNextLoadingStep();
				while (loadingStep <= loadSteps);

				stopSound(2);
				level++;
				nextLevelReady = false;

				// After level 5 the state is left unchanged, because paint sends the last level to
				// the win screen instead of this one.
				if (level < 6) {
					startLevel();
					state = 4;
				}
				break;

			case softKeyLeft:
			case -5:
			case Canvas.KEY_NUM5:
				// Saves level + 1 so a loaded game resumes at the level that is about to start;
				// the flag blocks a second save on the same screen.
				if (saveOffered) {
					saveRecord(level + 1, health, score);
					saveOffered = false;
				}
				this.repaint();
				break;

			default:
				break;
			}
			this.repaint();
			break;

		case 18: //high score screen
			switch (keyCode) {
			case softKeyRight:
				state = 2;
				break;
			case softKeyLeft:
				resetRecords();
				break;
			default:
				break;
			}
			break;

		case 19: //game over screen
			switch (keyCode) {
			case softKeyRight:
				unloadMissionImages();
				loadingStep = 0;

				do
					loadNextLoadingStep();
				while (loadingStep <= loadSteps);

				stopSound(3);

				// If the record store cannot be opened, neither branch runs and the game over
				// screen stays up; on a high score the name box takes over and commandAction shows
				// the scores.
				if (openRecordStore()) {
					if (isHighScore()) {
						showNameInput();
					} else {
						menuIndex = 1;
						gamePaused = false;
						loadMenuImages();
						state = 2;
						startLevel();
					}
				}
				health = 100;
				menuIndex = 1;
				players[0].bullX = 0;
				players[0].bullY = 0;
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * There are only two options, so any up or down key flips soundOn; the right soft key returns
	 * to the main menu.
	 */
	private boolean handleSoundKey(int keyCode) {
		boolean bOut = false;

		try {
			switch (keyCode) {
			case softKeyRight:
				state = 2;
				break;

			case -2:
			case -1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM8:
				soundOn = !soundOn;
				break;
			default:
				break;
			}
			bOut = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bOut;
	}

	/**
	 * Continue (0) and load (2) both load every asset in this frame before play needs them; new
	 * game (1) goes to the story screen first.
	 */
	public void selectMenuItem() {
		switch (menuIndex) {
		case 0: //continue
			gamePaused = false;
			loadingStep = 0;

			do
				loadNextLoadingStep();
			while (loadingStep <= loadSteps);

			state = 4;
			this.repaint();
			return;

		case 1: //new game
			menuIndex = 0;
			state = 14;
			this.repaint();
			return;

		case 2: //load game
			loadingStep = 0;

			do
				loadNextLoadingStep();
			while (loadingStep <= loadSteps);
			// loadSavedGame decides between the no saved game screen (15) and play (4).
			loadSavedGame();
			this.repaint();
			return;

		case 3:
			state = 6; //sound options
			this.repaint();
			return;

		case 4:
			openRecordStore();
			state = 18; //scores
			this.repaint();
			return;

		case 5:
			state = 7; //help
			this.repaint();
			return;

		case 6:
			state = 10; //credits
			return;

		case 7:
			midlet.exitGame();
			return;

		default:
			return;
		}
	}

	/**
	 * Draws the w by h rectangle at (x2, y2) of a sprite sheet to (x1, y1) by clipping to the
	 * destination and offsetting the whole image; for a source at (0, 30) drawn to (5, 5) the
	 * image is placed at (5, -25). The clip is reset to the viewport afterwards.
	 */
	public static void drawClipped(Graphics g, int x1, int y1, Image im, int x2, int y2, int w, int h) {
		try {
			g.setClip(x1, y1, w, h);
			g.drawImage(im, x1 - x2, y1 - y2, 0);
			g.setClip(0, 0, viewWidth, viewHeight);
		} catch (Exception e) {
		}
	}

	// Check if two rectangles intersect
	protected boolean rectOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		// Per axis, the rectangles overlap when either start lies inside the other's span, with
		// right and bottom edges excluded: x1 = 0 with width 10 and x2 = 10 does not overlap.
		boolean bOut = false;
		if ((((x2 >= x1) && (x2 < x1 + width1)) || ((x1 >= x2) && (x1 < x2 + width2)))
				&& (((y2 >= y1) && (y2 < y1 + height1)) || ((y1 >= y2) && (y1 < y2 + height2)))) {
			bOut = true;
		}
		return bOut;
	}

	/**
	 * Builds the MIDI player for one sound number from a JAR resource and sets soundOn and
	 * soundEnabled on every call; if creation throws, soundOn is turned off, which silences later
	 * playSound calls.
	 */
	public boolean createPlayer(int mediaNumber) {
		boolean bOut = false;
		soundOn = true;
		soundEnabled = true;

		try {
			String fileType = "audio/midi";

			switch (mediaNumber) {
			case 0:
				introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/Intro.mid"), fileType);
				break;
			case 1:
				giftPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/gift collected.mid"), fileType);
				break;
			case 2:
				levelUpPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/LevelUp.mid"), fileType);
				break;
			case 3:
				gameOverPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/GameOver.mid"), fileType);
				break;
			case 4:
				gameWinPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/GameWin.mid"), fileType);
				break;
			default:
				break;
			}

			bOut = true;
		} catch (Exception e) {
			soundOn = false;
		}

		return bOut;
	}

	/**
	 * All players are closed first so at most one sound plays, then a fresh player is created and
	 * started. With sound off nothing plays and the call still reports success.
	 */
	public boolean playSound(int mediaNumber) {
		boolean bOut = false;

		if (soundOn) {
			try {
				// Closing before creating means the player fields hold only the sound most
				// recently started.
				closePlayers();

				createPlayer(mediaNumber);

				switch (mediaNumber) {
				case 0:
					if (introPlayer.getState() != Player.STARTED)
						introPlayer.start();
					break;
				case 1:
					if (giftPlayer.getState() != Player.STARTED)
						giftPlayer.start();
					break;
				case 2:
					if (levelUpPlayer.getState() != Player.STARTED)
						levelUpPlayer.start();
					break;
				case 3:
					if (gameOverPlayer.getState() != Player.STARTED)
						gameOverPlayer.start();
					break;
				case 4:
					if (gameWinPlayer.getState() != Player.STARTED)
						gameWinPlayer.start();
					break;
				default:
					if (introPlayer.getState() != Player.STARTED)
						introPlayer.start();
					break;
				}
				bOut = true;
			} catch (Exception e) {
			}
		} else
			bOut = true;

		return bOut;
	}

	/**
	 * Does nothing until some player has been created (soundEnabled). Stopping a sound whose
	 * player is null throws inside the try and returns false.
	 */
	public boolean stopSound(int mediaNumber) {
		boolean bOut = false;

		if (soundEnabled) {
			try {
				switch (mediaNumber) {
				case 1:
					if (giftPlayer.getState() == Player.STARTED)
						giftPlayer.stop();
					break;
				case 2:
					if (levelUpPlayer.getState() == Player.STARTED)
						levelUpPlayer.stop();
					break;
				case 3:
					if (gameOverPlayer.getState() == Player.STARTED)
						gameOverPlayer.stop();
					break;
				case 4:
					if (gameWinPlayer.getState() == Player.STARTED)
						gameWinPlayer.stop();
					break;
				default:
					if (introPlayer.getState() == Player.STARTED)
						introPlayer.stop();
					break;
				}
				bOut = true;
			} catch (Exception e) {
			}
		}

		return bOut;
	}

	/**
	 * Each player is closed in its own try, so a null or failing player does not keep the others
	 * open.
	 */
	public boolean closePlayers() {
		boolean bOut = false;

		try {
			try {
				introPlayer.close();
				introPlayer = null;
			} catch (Exception ex) {
			}

			try {
				giftPlayer.close();
				giftPlayer = null;
			} catch (Exception ex) {
			}

			try {
				levelUpPlayer.close();
				levelUpPlayer = null;
			} catch (Exception ex) {
			}

			try {
				gameOverPlayer.close();
				gameOverPlayer = null;
			} catch (Exception ex) {
			}

			try {
				gameWinPlayer.close();
				gameWinPlayer = null;
			} catch (Exception ex) {
			}

			bOut = true;
		} catch (Exception ex) {
			introPlayer = null;
			giftPlayer = null;
			levelUpPlayer = null;
			gameOverPlayer = null;
			gameWinPlayer = null;
		}

		return bOut;
	}

	/**
	 * Replaces the canvas with a text box prefilled with the last name and limited to 6
	 * characters; commandAction restores the canvas when OK is pressed.
	 */
	public boolean showNameInput() { //Shows the text box for the player to enter a name
		boolean bOut = false;

		try {
			okCommand = new Command("OK", Command.OK, 1);

			nameBox = new TextBox("ENTER NAME", playerName, 6, TextField.ANY);
			nameBox.addCommand(okCommand);

			nameBox.setCommandListener(this);

			this.midlet.display.setCurrent(nameBox);
			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	public void commandAction(Command command, Displayable displayable) {
		//Text input complete
		if ((command == okCommand) && (displayable == nameBox)) {
			// The record store is reopened before saveScores, and again afterwards because
			// saveScores closes it while drawHighScores in state 18 reads it directly.
			playerName = nameBox.getString();

			try {
				recordStore = null;
				System.gc();

				openRecordStore();

				saveScores(playerName);
				openRecordStore();

				gamePaused = false;
				loadMenuImages();
				state = 18;
				menuIndex = 1;
			} catch (Exception e) {
			}

			midlet.display.setCurrent(this);
			this.repaint();
		}
	}

	/**
	 * Loads one asset group per call and advances loadingStep only when no exception was thrown.
	 * Step 2 is guarded by sledImage, which step 6 loads, so the elf and fire strips are reloaded
	 * whenever a pass starts after unloadGameImages cleared sledImage.
	 */
	private boolean loadNextLoadingStep() {
		boolean bOut = false;

		try {
			switch (loadingStep) {
			case 0:
				if (backgroundImage == null)
					backgroundImage = Image.createImage("/bg1.png");
				break;
			case 1:
				if (tileStrip == null)
					tileStrip = Image.createImage("/tiles-strip.png");
				break;
			case 2:
				if (sledImage == null) {
					elfWalkImage = Image.createImage("/elf-walk.png");
					fireStrip = Image.createImage("/fstrip.png");
				}
				break;
			case 3:
				if (numberFont == null) {
					numberFont = Image.createImage("/fns.png");
					statusBar = Image.createImage("/statusbar.png");
				}
				break;
			case 4:
				if (giftStrip == null)
					giftStrip = loadImage("/gift_strip.png");
				break;
			case 5:
				if (snowStrip == null)
					snowStrip = loadImage("/snow-strip.png");
				break;
			case 6:
				if (sledImage == null)
					sledImage = loadImage("/sld.png");
				break;
			default:
				break;
			}

			loadingStep++;

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * Draws loadSteps empty 6x6 boxes 8 px apart and fills one 5x5 box for each completed step; on
	 * a 128 px wide canvas the first box starts at x = 64 - 50 + 4 + 7 = 25.
	 */
	private boolean drawLoadingScreen(Graphics g) {
		boolean bOut = false;

		try {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvasWidth, canvasHeight);

			g.setColor(0, 0, 0);

			int imgCurPosX = 4;
			for (int i = 0; i < loadSteps; i++) {
				g.drawRect(canvasWidth / 2 - 50 + imgCurPosX + 7, canvasHeight / 2 - 50 + 69 - 1, 6, 6);
				imgCurPosX += 8;
			}

			int progCurPosX = 5;

			g.setColor(0, 228, 255);
			for (int i = 0; i < loadingStep; i++) {
				g.fillRect(canvasWidth / 2 - 50 + progCurPosX + 7, canvasHeight / 2 - 50 + 69, 5, 5);
				progCurPosX += 8;
			}

			g.setColor(255, 0, 0);
			g.drawString("Loading....", canvasWidth / 2 - 25, canvasHeight - 50, 0);

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * The elf walk and fire strips are left loaded; the other game images are released and
	 * collected.
	 */
	public boolean unloadGameImages() {
		boolean bOut;

		try {
			backgroundImage = null;
			tileStrip = null;
			snowStrip = null;
			giftStrip = null;
			statusBar = null;
			sledImage = null;
			numberFont = null;

			bOut = true;
			System.gc();
		} catch (Exception ex) {
			bOut = false;
		}
		return bOut;
	}

	/**
	 * Builds the frame in the offscreen buffer: sky, wrapped background, tiles with their
	 * collision checks, enemies, player and shot. It then updates hits, falling, walking, jumping
	 * and thaw timers, copies the buffer to the screen, and draws the sled, snow and status bar
	 * directly on the screen.
	 */
	public void renderGame(Graphics g) {
		// The buffer is created on the first game frame and reused afterwards.
		if (bufferGraphics == null) {
			try {
				offscreenImage = Image.createImage(canvasWidth, canvasHeight);
				bufferGraphics = offscreenImage.getGraphics();
			} catch (Exception ex) {
			}
		}
		bufferGraphics.setColor(155, 206, 254);
		bufferGraphics.fillRect(0, 0, viewWidth, viewHeight);

		if (!hidden) {
			if (jumping)
				stateTimer++;

			nowMillis = System.currentTimeMillis();
			elapsedSeconds = ((nowMillis - levelStartMillis) / 1000) + baseSeconds;

			try {
				// Keeps scrollX in (-canvasWidth, 0] so two copies of the background drawn side by
				// side cover the view: with a 128 px canvas, 10 becomes -118 and -128 becomes 0.
				if (scrollX <= -canvasWidth)
					scrollX = 0;

				if (scrollX > 0)
					scrollX = -(canvasWidth - scrollX);

				bufferGraphics.drawImage(backgroundImage, scrollX, 0, Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawImage(backgroundImage, canvasWidth + scrollX, 0, Graphics.TOP | Graphics.LEFT);
			} catch (Exception ex) {
			}

			// Must run before drawTiles, which iterates only over the rows and columns computed
			// here.
			computeVisibleRange();
			try {
				drawTiles(bufferGraphics);
				parallax.draw(bufferGraphics);
				int i = 0;

				try {
					for (; i < enemyCount; i++)
						enemies[i].draw(bufferGraphics);
					// panX and panY collect the camera moves made by scrollView since the previous
					// frame; they are cleared once the enemies have been drawn, before this
					// frame's movement starts.
					panX = 0;
					panY = 0;
				} catch (Exception ex) {
				}

				players[0].draw(bufferGraphics);

				if (firing)
					players[0].drawShot(bufferGraphics);

				scrollDelta = 0;

				try {
					for (i = 0; i < enemyCount; i++) {
						// Hit test of the 7x7 shot against the 19x28 enemy box. A hit ends the
						// shot, counts one hit, freezes the enemy and restarts its thaw timer.
						if (!enemies[i].dead && firing) {
							if (players[0].direction == 1 && rectOverlap(enemies[i].x, enemies[i].y, 19, 28,
									players[0].bullX, players[0].bullY, 7, 7)) {
								enemies[i].hitCount++;
								firing = false;
								players[0].bullX = 0;
								players[0].bullY = 0;
								shotGoingRight = false;
								enemies[i].frozen = true;
								enemies[i].effectVisible = true;

								enemies[i].frozenTimer = 0;

								players[0].bullX = players[0].x + 18;
							}

							if (players[0].direction == -1 && rectOverlap(enemies[i].x, enemies[i].y, 19, 28,
									players[0].bullX, players[0].bullY, 7, 7)) {
								enemies[i].hitCount++;
								firing = false;
								enemies[i].frozen = true;
								enemies[i].effectVisible = true;
								shotGoingLeft = false;

								enemies[i].frozenTimer = 0;
								players[0].bullX = players[0].x - 18;
							}
						}
					}

					for (i = 0; i < enemyCount; i++) {
						if (!enemies[i].dead && enemies[i].frozen) {
							if (enemies[i].effectVisible)
								enemies[i].drawFrozen(bufferGraphics, enemies[i].x + panX, enemies[i].y + 14,
										enemies[i].hitCount);

							// The fifth hit kills. The explosion is drawn 60 times into the buffer
							// within this one frame, and the last live enemy moves into slot i, so
							// that enemy is not examined again until the next frame.
							if (enemies[i].hitCount > 4) {
								enemies[i].dead = true;
								enemies[i].hitCount = 0;
								enemies[i].hidden = true;
								while (bombTimer < 60) {
									enemies[i].drawExplosion(bufferGraphics, enemies[i].x, enemies[i].y - 28);
									bombTimer++;
								}
								bombTimer = 0;

								lastRemovedIndex = i;
								if (lastRemovedIndex != -1) {
									enemyCount--;
									enemies[i] = enemies[enemyCount];
									shotCount = 0;
								}
							}
						}
					}
				} catch (Exception ex) {
				}

				// Touching an enemy that is neither frozen nor dead marks the player as hurt;
				// frozen enemies are harmless.
				for (i = 0; i < enemyCount; i++) {
					try {
						if (!enemies[i].frozen && !enemies[i].dead && !players[0].hurt
								&& rectOverlap(enemies[i].x, enemies[i].y, 19, 28, players[0].x,
										players[0].y, players[0].width, players[0].height)) {
							players[0].hurt = true;
						}
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
			}

			// checkLandingTile, run during drawTiles, sets onGround when the player stands on a
			// tile; otherwise the player falls one step this frame.
			if (!onGround) {
				falling = true;
				fall();
			}

			if (walking)
				dragCamera(walkTargetX, walkDX);

			// A stopper tile pushes the camera; enemies are shifted the opposite way so they keep
			// their world position, and the background moves by a third of the push.
			if (pushX != 0) {
				cameraX += pushX;

				for (int i = 0; i < enemyCount; i++)
					enemies[i].x -= pushX;

				scrollX -= pushX / 3;
				pushX = 0;
			}

			if (jumpMode == 2 || jumpMode == 1)
				updateJump();

			// An attack lasts 20 frames after the throw (unless a gift is carried); then gift
			// pickups and another attack are allowed again.
			if (attacking) {
				attackTimer++;

				if (attackTimer > 20 && !carryingGift) {
					players[0].canCollect = true;
					attackLock = false;
					throwingIce = false;
					attackTimer = 0;
					attacking = false;
					shotCount = 0;
				}
			}

			// A frozen enemy thaws after 50 frames and is nudged 2 px in its walking direction.
			for (int i = 0; i < enemyCount; i++) {
				if (enemies[i].frozen) {
					enemies[i].frozenTimer++;

					if (enemies[i].frozenTimer > 50) {
						switch (enemies[i].direction) {
						case 0:
							enemies[i].x = enemies[i].x - 2;
							break;
						case 1:
							enemies[i].x = enemies[i].x + 2;
							break;
						default:
							break;
						}

						enemies[i].frozen = false;
						enemies[i].hitCount = 0;
						enemies[i].frozenTimer = 0;
					}
				}
			}
		}

		// Enables the walk and jump keys, which wait for busy to be 0.
		busy = 0;
		System.gc();

		// The sled, snow and status bar are drawn on the screen graphics after the buffer, so they
		// appear on top of the world.
		g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (giftCompleted)
			drawMovingSled(g, sledX, sledY);

		drawSnow(g);

		// Status bar: score label at top left with the score digits at x 42, level label at top
		// right with its digit, then the health icon and bar at the bottom.
		drawClipped(g, 5, 5, statusBar, 0, 0, 30, 14);
		drawNumber(g, Integer.toString(score).toCharArray(), 42, 7);
		drawClipped(g, canvasWidth - 50, 5, statusBar, 0, 15, 30, 14);
		drawNumber(g, Integer.toString(level).toCharArray(), canvasWidth - 15, 7);

		drawClipped(g, 0, canvasHeight - 22, statusBar, 0, 30, 21, 13);

		drawClipped(g, 29, 22, statusBar, 69, 1, 9, 11);

		g.setColor(255, 0, 0);
		drawPowerBar(g, 25, canvasHeight - 16);

		// The pop-up rises 4 px per frame and hides after 21 frames, 84 px above the tile where
		// the gift was picked up.
		if (popVisible) {
			drawPopUpScore(g, popX, popY);
			popTimer++;
			popFrameCount++;
			popY -= 4;

			if (popTimer > 20) {
				popVisible = false;
				popComplete = false;
				popX = 0;
				popY = 0;
				popTimer = 0;
			}
		}
	}

	//handles the in-game key actions
	public boolean handleKeyAction(int keyCode) {
		// Walk keys start a walk only when the first frame has been drawn and no walk is in
		// progress. Right passes steps -3 and -5, which raise cameraX and shift the world left;
		// left passes +3 and +5.
		boolean bOut = true;

		switch (keyCode) {
		case softKeyRight:
			switch (state) {
			case 11:
				pauseMillis = System.currentTimeMillis();
				gamePaused = true;
				menuIndex = 0;
				this.repaint();
				return bOut;

			default:
				this.repaint();
				return bOut;
			}

		case -4:
		case Canvas.KEY_NUM6:
			// keyHoldCount is reset when a walk ends, so holding the key relies on keyRepeated
			// calls to keep an existing walk going instead of starting new ones.
			if (busy == 0 && keyHoldCount == 0) {
				try {
					startWalk(1, -3, -5, false, true, true, 0);
				} catch (Exception ex) {
				}
			}
			break;

		case -3:
		case Canvas.KEY_NUM4:
			if (busy == 0 && keyHoldCount == 0) {
				try {
					startWalk(-1, 3, 5, true, false, true, 0);
				} catch (Exception ex) {
				}
			}
			break;

		// The jump only moves the player (jumpMode 2) when the player already faces that way;
		// otherwise the key just sets jumping and restarts the jump frame count.
		case Canvas.KEY_NUM1: //left top jump
			if (!jumping) {
				stateTimer = 0;

				if (busy == 0 && !scrolling) {
					try {
						if (players[0].direction == -1)
							startWalk(-1, 0, 0, false, false, false, 2);
					} catch (Exception ex) {
					}
					jumpStarted = false;
				}
				jumping = true;
			}
			break;

		case Canvas.KEY_NUM3: //right top jump
			if (!jumping) {
				stateTimer = 0;

				if (busy == 0 && !scrolling) {
					try {
						if (players[0].direction == 1)
							startWalk(1, 0, 0, false, false, false, 2);
					} catch (Exception ex) {
					}
					jumpStarted = false;
				}
				jumping = true;
			}
			break;

		default:
			break;
		}

		this.repaint();

		return bOut;
	}

	/**
	 * Ignored while a fall or jump is scrolling the camera. A walk sets onGround false so gravity
	 * runs until a landing tile resets it, and it uses the larger step when the key is being held.
	 */
	public boolean startWalk(int moveDir, int step, int heldStep, boolean walkLBlocked, boolean walkRBlocked,
			boolean allowScrolling, int jumpKind) {
		boolean bOut = false;

		if (scrolling) {
			bOut = true;
		} else {
			players[0].direction = moveDir;
			try {
				walkLeftBlocked = walkLBlocked;
				walkRightBlocked = walkRBlocked;

				// An existing walk keeps its original step; only the blocked flags and jumpMode
				// are replaced. A plain walk passes jumpKind 0, which cancels a jump mode.
				if (allowScrolling) {
					onGround = false;
					if (!walking) {
						walkTargetX = keyHeld ? heldStep : step;
						walkDX = 0;
						walking = true;
					}
				}

				jumpMode = jumpKind;
			} catch (Exception ex) {
				bOut = true;
			}
		}

		return bOut;
	}

	/**
	 * Marks the key as held so dragCamera keeps the current walk going and new walks use the
	 * larger step.
	 */
	public void keyRepeated(int keyCode) {
		keyHeld = true;

		switch (keyCode) {
		case -4:
		case -3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM6:
			handleKeyAction(keyCode);
			break;
		default:
			break;
		}
	}

	public void keyReleased(int keyCode) {
		keyHeld = false;
	}

	/**
	 * Moves the camera by (ndX, ndY) and advances the walk animation. A walk runs for at least
	 * three counted calls and then ends on the next call unless the key is held. fall() also calls
	 * this, so falling during a walk advances the same count.
	 */
	public boolean dragCamera(int ndX, int ndY) {
		boolean bOut = false;

		// A walk with positive walkTargetX (leftward) stops when walkRightBlocked is set, and a
		// negative one stops when walkLeftBlocked is set, as a stopper tile sets them; the camera
		// still moves by ndX on this call.
		if ((walkTargetX > 0 && walkRightBlocked) || (walkTargetX < 0 && walkLeftBlocked)) {
			walking = false;
			keyHoldCount = 0;
			players[0].frame = 0;
		}

		if (walking) {
			if (keyHoldCount >= 3) {
				if (!keyHeld) {
					walking = false;
					keyHoldCount = 0;
					players[0].frame = 0;
				} else
					setPlayerFrame(players[0].frame + 1, players, 0);
			} else {
				keyHoldCount++;
				setPlayerFrame(players[0].frame + 1, players, 0);
			}

			onGround = false;
			scrollView(cameraX - ndX, cameraY - ndY);
		} else
			scrollView(cameraX - ndX, cameraY - ndY);

		return bOut;
	}

	/**
	 * Moves the camera to (newX, newY) and adds the change to the per-frame deltas that the
	 * enemies, background and snow read.
	 */
	public final boolean scrollView(int newX, int newY) {
		boolean bOut = false;

		// panX grows when the camera moves left, matching the direction the world shifts on
		// screen.
		panX = panX + cameraX - newX;
		panY = panY + cameraY - newY;
		scrollVelocity = scrollVelocity + cameraY - newY;
		scrollDelta = scrollDelta + cameraY - newY;

		// The background moves at half the world speed for depth; moving the camera from 100 to
		// 103 gives panX -3 and scrollX -1, because integer division truncates toward zero.
		scrollX += panX / 2;

		// Store the camera's new position:
		cameraX = newX;
		cameraY = newY;

		return bOut;
	}

	/**
	 * Runs all three checks without short-circuiting so the side effects of each (landing, push,
	 * flags) happen whichever one matches.
	 */
	public boolean checkTileCollision(int cTileX, int cTileY, char tileType) {
		boolean bOut = false;

		if (checkLandingTile(cTileX, cTileY, tileType))
			bOut = true;

		if (checkSideCollision(cTileX, cTileY, tileType))
			bOut = true;

		if (checkHitVertical(cTileX, cTileY, tileType))
			bOut = true;

		return bOut;
	}

	/**
	 * Facing left, the probe zone starts 17 px right of the tile and a hit pushes the camera by
	 * +6, which shifts the world right and pushes the player away from the tile; facing right, the
	 * zone starts 20 px left of the tile and the push is -10.
	 */
	public boolean checkSideCollision(int cTileX, int cTileY, char tileType) {
		boolean bOut = false;

		switch (players[0].direction) {
		case -1:
			bOut = checkPlayerHit(tileType, true, false, 6, 10, cTileX + 17, cTileY);
			break;

		case 1:
			bOut = checkPlayerHit(tileType, false, true, -10, 10, cTileX - 20, cTileY);
			break;

		default:
			break;
		}

		return bOut;
	}

	/**
	 * The player's x plus xOffset must lie within one tile width of pPosX, and the player's top
	 * must lie inside the tile or the player must span its top edge. With 12 px tiles and a zone
	 * at 67, x from 57 to 69 matches. Only 'S' tiles set the push; other tiles just report the
	 * overlap.
	 */
	public boolean checkPlayerHit(char tileType, boolean rightBlocked, boolean leftBlocked, int push, int xOffset,
			int pPosX, int pPosY) {
		boolean bOut = false;

		if ((players[0].x + xOffset >= pPosX) && (players[0].x + xOffset <= pPosX + this.tileWidth)
				&& (((players[0].y >= pPosY) && (players[0].y <= pPosY + this.tileHeight))
						|| ((players[0].y <= pPosY) && ((players[0].y + players[0].height) > pPosY)))) {
			switch (tileType) {
			case 'S': //Stopper tile
				walkRightBlocked = rightBlocked;
				walkLeftBlocked = leftBlocked;
				if (scrolling)
					jumpBlocked = true;

				pushX = push;
				bOut = true;
				break;

			default:
				bOut = true;
				break;
			}
		}

		return bOut;
	}

	//checks whether the player stands on the tile
	public boolean checkLandingTile(int cTileX, int cTileY, char tileType) {
		// Landing needs the player's bottom minus half a tile to equal the tile's y exactly, and x
		// within the threshold either side. The equality is exact, so a vertical move that steps
		// past that alignment does not land on this tile.
		boolean bOut = false;
		int landingThreshold;

		switch (tileType) {
		case '1':
		case '4':
		case '9':
			landingThreshold = this.tileWidth;
			cTileX += 10;
			break;

		default:
			landingThreshold = this.tileWidth / 2;
			break;
		}

		// Tiles '1', '4' and '9' use a full tile width of tolerance around a point shifted 10 px
		// right; all others use half a tile.
		if ((players[0].x > (cTileX - landingThreshold)) && (players[0].x <= (cTileX + landingThreshold))
				&& ((players[0].y + players[0].height) - (this.tileHeight / 2) == cTileY)) {
			switch (tileType) {
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'C':
			case 'M':
				break;

			// The cases fall through on purpose: P, R, X, L and S all clear jumpActive, stopping
			// the jump drift in fall(), and then land. Gift, sled and health tiles land without
			// touching jumpActive.
			case 'P':
				jumpActive = false;
			case 'R':
			case 'X':
				jumpActive = false;
			case 'L':
			case 'S':
				jumpActive = false;
				break;

			// Any other tile reports a hit without landing, so the player keeps falling through
			// it.
			default:
				return true;
			}

			scrolling = false;

			if (jumpingLeft)
				jumpingLeft = false;

			if (jumpingRight)
				jumpingRight = false;

			if (falling)
				falling = false;

			onGround = true;
			// stateTimer counts frames since the jump began, so the jump animation survives the
			// first 10 frames even if a landing tile is touched.
			if (jumping && stateTimer > 10) {
				jumping = false;
				setPlayerFrame(0, players, 0);
				stateTimer = 0;
				this.repaint();
			}
			bOut = true;
		}

		return bOut;
	}

	/**
	 * Resets only the progress that a new game restarts; level content is rebuilt separately by
	 * startLevel.
	 */
	public boolean resetLevelVars() {
		level = 1;
		loadingStep = 0;
		loadSteps = 7;
		health = 100;
		score = 0;
		storyPage = 1;

		return true;
	}

	/**
	 * Rebuilds the current level from scratch. The order matters: the map must load before
	 * setTileSize reads its size, and the camera must be placed before loadLevelObjects converts
	 * map cells to screen positions.
	 */
	public void startLevel() {
		try {
			collectedA = false;
			collectedB = false;
			collectedC = false;
			collectedD = false;
			collectedE = false;
			jumping = false;
			sledFound = false;
			sledOpened = false;
			throwingIce = false;
			attackLock = false;
			attacking = false;
			jumpingLeft = false;
			jumpingRight = false;
			falling = false;
			nextLevelReady = false;
			saveOffered = true;
			shotGoingRight = false;
			shotGoingLeft = false;

			// The snow starts below the bottom of the screen
			floorY = canvasHeight + 50;
			// The snow starts 50 px below the screen, and drawSnow raises it over time.
			introFrame = 0;
			for (int i = 0; i < collectedLetters.length; i++)
				collectedLetters[i] = 'g';

			enemyCount = 0;

			// Each step is wrapped separately so a failing step does not skip the resets that
			// follow.
			try {
				loadLevelMap(level);
			} catch (Exception ex) {
			}

			try {
				setTileSize(12, 12, mapColumns, mapRows, viewWidth + 40, viewHeight + 20);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				setLevelStart(level);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				loadLevelObjects(level);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				players[0].canCollect = true;
				for (int i = 0; i < enemyCount; i++) {
					enemies[i].frozen = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			giftFrame = 0;
			carryingGift = false;
			onGround = false;
			giftCompleted = false;

			panX = 0;
			panY = 0;

			resetCounterA = 0;
			resetCounterB = 0;
			resetCounterC = 0;

			frameTick = 0;

			jumpCurrentY = 0;
			jumpStartX = 0;
			jumpStartY = 0;
			jumpGroundY = 0;

			scrollDelta = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Converts object cells into sprites placed in screen coordinates relative to the current
	 * camera. With 12 px tiles and cameraX 25, an elf in column 5 starts at x = 60 - 25 = 35.
	 */
	public boolean loadLevelObjects(int levelNumber) {
		boolean bOut = false;
		try {
			for (int row = 0; row < this.mapRows; row++) {
				for (int col = 0; col < this.mapColumns; col++) {
					switch (levelMap[row][col]) {
					case '2': //Elf
						try {
							// The elf sits one tile plus 6 px above its cell, and the cell becomes
							// plain floor. An eleventh elf would overflow the 10-slot array; that
							// throw is caught and the cell stays '2'.
							enemies[enemyCount] = new Elf(col * this.tileWidth - this.cameraX,
									row * this.tileHeight - this.cameraY - this.tileHeight - 6, 19, 28, this);
							levelMap[row][col] = 'P'; //remove from map
							enemyCount++;
						} catch (Exception e) {
						}
						break;

					case 'H': //Santa
						// The player starts three tiles minus 5 px right of the 'H' cell and 12 px
						// above it; the cell is cleared to '.'.
						players[0] = new Santa(col * this.tileWidth - this.cameraX + 3 * this.tileWidth - 5,
								row * this.tileHeight - 12 - this.cameraY, viewWidth, viewHeight, this);
						levelMap[row][col] = '.';
						break;

					default:
						break;
					}
				}
			}

			mapDirty = false;
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * Every level starts with the camera at (25, 90); other level numbers leave the camera where
	 * it is.
	 */
	public boolean setLevelStart(int lvlNumber) {
		boolean bOut = false;

		cameraX = 25;

		switch (lvlNumber) {
		case 1:
			cameraY = 90;
			break;
		case 2:
			cameraY = 90;
			break;
		case 3:
			cameraY = 90;
			break;
		case 4:
			cameraY = 90;
			break;
		case 5:
			cameraY = 90;
			break;
		default:
			break;
		}

		return bOut;
	}

	/**
	 * Reads the level text resource line by line, splitting at carriage returns; the line feed
	 * that follows lands at the start of the next line and is removed by trim(). Lines are skipped
	 * until one starts with "Level N"; then "col=" sets the column count and "row=" sets the row
	 * count.
	 */
	public int loadLevelMap(int levelNumber) {
		String header = "Level " + levelNumber;
		String[] lines = null;

		enemyCount = 0;

		try {
			InputStream is = getClass().getResourceAsStream("/levelData.udi");
			if (is == null)
				throw new Exception("File Does Not Exist");

			InputStreamReader isr = new InputStreamReader(is);
			StringBuffer sb = new StringBuffer();
			int linesLeft = 0;
			int lineIndex = 0;
			boolean levelFound = false;
			int i;

			// Reading ends at end of stream or when the last expected map line has been stored.
			while ((i = isr.read()) > -1) {
				sb.append((char) i);
				//a row is complete at the carriage return
				if (i != 13)
					continue;

				String s = sb.toString().trim();
				sb = new StringBuffer();

				//skip everything before the selected level's header
				if (!s.startsWith(header) && !levelFound)
					continue;

				// Once the header has matched, every following line is processed, including the
				// header line itself, which matches neither key and is not stored.
				levelFound = true;

				if (s.startsWith("col")) {
					mapColumns = Integer.parseInt(s.substring(s.indexOf("=") + 1));
				} else if (s.startsWith("row")) {
					// Reserves rows + 1 lines and stores that many lines after the row entry; only
					// the first rows lines are copied into the map. With row=3, four lines are
					// read and three are used.
					int rows = Integer.parseInt(s.substring(s.indexOf("=") + 1));
					mapRows = rows;
					linesLeft = rows + 1;
					lines = new String[linesLeft];
					continue;
				}

				if (linesLeft > 0) {
					lines[lineIndex] = s;
					lineIndex++;
				}
				if (--linesLeft == 0)
					break;
			}
			isr.close();
		} catch (Exception e) {
		}

		System.gc();

		// Cells are copied line by line; a line shorter than mapColumns throws, and the remaining
		// cells keep the default char value, which matches no tile case and draws nothing.
		levelMap = new char[mapRows][mapColumns];
		try {
			for (int x = 0; x < mapRows; x++) {
				for (int y = 0; y < mapColumns; y++) {
					levelMap[x][y] = lines[x].charAt(y);
				}
			}
		} catch (Exception ex) {
		}

		return 1;
	}

	/**
	 * Draws each visible cell and runs its collision and pickup rules in the same pass, so tile
	 * interaction only happens for cells inside the visible range.
	 */
	public boolean drawTiles(Graphics g) {
		boolean bOut = false;

		try {
			for (int y = this.firstRow; y < this.endRow; y++) {
				frameRender++;
				visibleCount = 0;

				for (int x = this.firstColumn; x < this.endColumn; x++) {
					visibleCount++;
					// Screen position of the current tile
					tileX = (x * this.tileWidth) - this.cameraX;
					// Screen position of the cell: its world position minus the camera offset.
					tileY = (y * this.tileHeight) - this.cameraY;

					if ((y >= 0) && (x >= 0)) {
						switch (levelMap[y][x]) {
						// 'A' and 'B' are invisible triggers: touching 'A' makes the next jump
						// rise 12 px instead of 48, and touching 'B' restores the full height.
						case 'A':
							if (checkTileCollision(tileX, tileY, levelMap[y][x])) {
								lowJump = true;
							}
							break;

						case 'B':
							if (checkTileCollision(tileX, tileY, levelMap[y][x])) {
								lowJump = false;
							}
							break;

						// The sled tile: the sled is drawn 25 px above it, and its position is
						// stored in sledX and sledY for drawMovingSled.
						case 'C': //Sledge tile
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);

							checkTileCollision(tileX, tileY, levelMap[y][x]);
							if (!giftCompleted)
								drawClipped(g, tileX, tileY - 25, sledImage, 0, 0, 63, 25);

							sledX = tileX;
							sledY = tileY - 25;

							// Touching the sled with gifts picked up marks every gift whose letter
							// has been collected as loaded and ends carrying.
							if (rectOverlap(players[0].x, players[0].y, players[0].width, players[0].height, tileX,
									tileY - 25, 63, 25)) {
								if (collectedLetters[0] == 'a') {
									collectedA = true;
								}
								if (collectedLetters[1] == 'b') {
									collectedB = true;
								}
								if (collectedLetters[2] == 'c') {
									collectedC = true;
								}
								if (collectedLetters[3] == 'd') {
									collectedD = true;
								}
								if (collectedLetters[4] == 'e') {
									collectedE = true;
								}

								players[0].carrying = false;
								players[0].canCollect = true;
								carryingGift = false;

								sledFound = true;
								sledOpened = true;
							}

							// Loaded gifts are drawn at fixed spots on the sled; once all five are
							// loaded they move with giftOffset.
							if (sledFound || players[0].canCollect) {
								if (collectedLetters[0] == 'a' && players[0].canCollect && collectedA) {
									if (giftCompleted) {
										drawClipped(g, tileX + giftOffset + 40, tileY - 20, giftStrip, 32, 0, 8, 12);
										drawClipped(g, sledX + giftOffset, sledY, sledImage, 0, 0, 63, 25);
									} else {
										drawClipped(g, tileX + 40, tileY - 20, giftStrip, 32, 0, 8, 12);
										drawClipped(g, sledX, sledY, sledImage, 0, 0, 63, 25);
									}
								}

								if (collectedLetters[1] == 'b' && players[0].canCollect && collectedB) {
									if (giftCompleted) {
										drawClipped(g, tileX + giftOffset + 30, tileY - 20, giftStrip, 23, 0, 9, 12);
										drawClipped(g, sledX + giftOffset, sledY, sledImage, 0, 0, 63, 25);
									} else {
										drawClipped(g, tileX + 30, tileY - 20, giftStrip, 23, 0, 9, 12);
										drawClipped(g, sledX, sledY, sledImage, 0, 0, 63, 25);
									}
								}

								if (collectedLetters[2] == 'c' && players[0].canCollect && collectedC) {
									if (giftCompleted) {
										drawClipped(g, tileX + giftOffset + 20, tileY - 20, giftStrip, 13, 1, 10, 11);
										drawClipped(g, sledX + giftOffset, sledY, sledImage, 0, 0, 63, 25);
									} else {
										drawClipped(g, tileX + 20, tileY - 20, giftStrip, 13, 1, 10, 11);
										drawClipped(g, sledX, sledY, sledImage, 0, 0, 63, 25);
									}
								}

								if (collectedLetters[3] == 'd' && players[0].canCollect && collectedD) {
									if (giftCompleted) {
										drawClipped(g, tileX + giftOffset + 10, tileY - 20, giftStrip, 41, 2, 10, 10);
										drawClipped(g, sledX + giftOffset, sledY, sledImage, 0, 0, 63, 25);
									} else {
										drawClipped(g, tileX + 10, tileY - 20, giftStrip, 41, 2, 10, 10);
										drawClipped(g, sledX, sledY, sledImage, 0, 0, 63, 25);
									}
								}

								if (collectedLetters[4] == 'e' && players[0].canCollect && collectedE) {
									if (giftCompleted) {
										drawClipped(g, tileX + giftOffset + 5, tileY - 20, giftStrip, 0, 0, 12, 12);
										drawClipped(g, sledX + giftOffset, sledY, sledImage, 0, 0, 63, 25);
									} else {
										drawClipped(g, tileX + 5, tileY - 20, giftStrip, 0, 0, 12, 12);
										drawClipped(g, sledX, sledY, sledImage, 0, 0, 63, 25);
									}
								}
							}

							// With all five loaded, giftOffset grows 5 per frame while the tile is
							// visible; after 9 frames it passes 40 (5, 10, ... 45), the level ends
							// and the offset resets.
							if (collectedA && collectedB && collectedC && collectedD && collectedE) {
								giftCompleted = true;
								giftOffset += 5;
							}

							if (giftOffset > 40) {
								nextLevelReady = true;
								giftOffset = 0;
							}
							break;

						case 'L': //Left Tile
							drawClipped(g, tileX, tileY, tileStrip, 0, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							break;

						// Restores health to 100 and starts the bar flash when health is below
						// 100; the gift is consumed on touch even at full health.
						case 'M': //health gift
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);

							drawBlinkingGift(g, tileX, tileY - 12);

							if (rectOverlap(players[0].x, players[0].y, players[0].width, players[0].height, tileX,
									tileY - 12, 8, 12)) {
								if (health < 100) {
									healthFlash = true;
									health = 100;
								}
								levelMap[y][x] = 'P';
							}
							break;

						case 'P':
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							break;

						case 'R': //Right Tile
							drawClipped(g, tileX, tileY, tileStrip, 26, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							break;

						case 'S': //Stopper Tile
							drawClipped(g, tileX, tileY, tileStrip, 39, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							break;

						case 'X': //Stopper Tile
							drawClipped(g, tileX, tileY, tileStrip, 39, 0, 12, 12);
							// 'X' is drawn like 'S' but tested 1 px further left.
							checkTileCollision(tileX - 1, tileY, levelMap[y][x]);
							break;

						case 'Z': //Blank Tile
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							break;

						case 'a':
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							drawClipped(g, tileX, tileY - 12, giftStrip, 32, 0, 8, 12);

							// A gift is picked up only when the player may collect, carries
							// nothing and is not mid-attack; the cell turns into plain floor, so
							// the pickup happens only once.
							if (rectOverlap(players[0].x, players[0].y, players[0].width, players[0].height, tileX,
									tileY - 12, 8, 12) && players[0].canCollect && !carryingGift && !attackLock) {
								levelMap[y][x] = 'P';
								players[0].carrying = true;
								carryingGift = true;
								players[0].giftType = 'a';

								popX = tileX;
								popY = tileY;

								playSound(1);

								// Counts gift pickups; after more than 30 the gift sound is
								// stopped and the count restarts.
								giftSoundCount++;
								if (giftSoundCount > 30) {
									stopSound(1);
									giftSoundCount = 0;
								}

								collectedLetters[0] = 'a';
								score += 250;
								popVisible = true;
							}
							break;

						case 'b':
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							drawClipped(g, tileX, tileY - 12, giftStrip, 23, 0, 9, 12);

							if (rectOverlap(players[0].x, players[0].y, players[0].width, players[0].height, tileX,
									tileY - 12, 9, 12) && players[0].canCollect && !carryingGift && !attackLock) {
								levelMap[y][x] = 'P';
								players[0].carrying = true;
								carryingGift = true;
								players[0].giftType = 'b';

								popX = tileX;
								popY = tileY;

								playSound(1);

								giftSoundCount++;
								if (giftSoundCount > 30) {
									stopSound(1);
									giftSoundCount = 0;
								}

								score += 250;
								collectedLetters[1] = 'b';
								popVisible = true;
							}
							break;

						case 'c':
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							drawClipped(g, tileX, tileY - 11, giftStrip, 13, 1, 10, 11);

							if (rectOverlap(players[0].x, players[0].y, players[0].width, players[0].height, tileX,
									tileY - 12, 10, 11) && players[0].canCollect && !carryingGift && !attackLock) {
								levelMap[y][x] = 'P';
								players[0].carrying = true;
								carryingGift = true;
								players[0].giftType = 'c';

								popX = tileX;
								popY = tileY;

								playSound(1);

								giftSoundCount++;
								if (giftSoundCount > 30) {
									stopSound(1);
									giftSoundCount = 0;
								}

								score += 250;
								collectedLetters[2] = 'c';
								popVisible = true;
							}
							break;

						case 'd':
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							drawClipped(g, tileX, tileY - 11, giftStrip, 41, 2, 10, 10);

							if (rectOverlap(players[0].x, players[0].y, players[0].width, players[0].height, tileX,
									tileY - 12, 10, 10) && players[0].canCollect && !carryingGift && !attackLock) {
								players[0].carrying = true;
								levelMap[y][x] = 'P';
								carryingGift = true;
								players[0].giftType = 'd';

								popX = tileX;
								popY = tileY;

								playSound(1);

								giftSoundCount++;
								if (giftSoundCount > 30) {
									stopSound(1);
									giftSoundCount = 0;
								}

								score += 250;
								collectedLetters[3] = 'd';
								popVisible = true;
							}
							break;

						case 'e':
							drawClipped(g, tileX, tileY, tileStrip, 13, 0, 12, 12);
							checkTileCollision(tileX, tileY, levelMap[y][x]);
							drawClipped(g, tileX, tileY - 14, giftStrip, 0, 0, 12, 12);

							if (rectOverlap(players[0].x, players[0].y, players[0].width, players[0].height, tileX,
									tileY - 14, 12, 12) && players[0].canCollect && !carryingGift && !attackLock) {
								levelMap[y][x] = 'P';
								players[0].carrying = true;
								carryingGift = true;
								players[0].giftType = 'e';

								popX = tileX;
								popY = tileY;

								playSound(1);

								giftSoundCount++;
								if (giftSoundCount > 30) {
									stopSound(1);
									giftSoundCount = 0;
								}

								score += 500;
								collectedLetters[4] = 'e';
								popVisible = true;
							}
							break;

						default:
							break;
						}
					}
				}
			}
			// The counters are reset on every exit path, including exceptions.
			if (hidden) {
				visibleCount = 0;
				frameRender = 0;
				return bOut;
			}
		} catch (Exception ex) {
			visibleCount = 0;
			frameRender = 0;
		}
		visibleCount = 0;
		frameRender = 0;

		return bOut;
	}

	/**
	 * Computes the tile range to draw with a 2-tile margin, clamped to the map; with cameraX 25,
	 * 12 px tiles and a 128 px view, the columns run from 0 to (25 + 128) / 12 + 2 = 14.
	 */
	public boolean computeVisibleRange() {
		boolean bOut = false;

		firstColumn = this.cameraX / tileWidth - 2;
		firstRow = this.cameraY / tileHeight - 2;
		endColumn = (Math.abs(this.cameraX) + viewWidth) / this.tileWidth + 2;
		endRow = (Math.abs(this.cameraY) + viewHeight) / this.tileHeight + 2;

		if (endColumn > this.maxColumn)
			endColumn = this.maxColumn;

		if (endRow > this.maxRow)
			endRow = this.maxRow;

		if (firstColumn < 0)
			firstColumn = 0;

		if (firstRow < 0)
			firstRow = 0;

		return bOut;
	}

	/**
	 * Stores the tile size and the map bounds used for clamping; the view size arguments are not
	 * stored.
	 */
	public boolean setTileSize(int tWidth, int tHeight, int nColumns, int nRows, int vWidth, int vHeight) {
		boolean bOut = false;

		this.tileWidth = tWidth;
		this.tileHeight = tHeight;

		this.maxColumn = nColumns;
		this.maxRow = nRows;

		return bOut;
	}

	/**
	 * Moves the world up 6 px per frame, which shows the player falling. While jumpActive, facing
	 * left gives jumpDX 6, which lowers cameraX so the world shifts right and the player keeps
	 * moving left; facing right is the mirror.
	 */
	public boolean fall() {
		boolean bOut = false;

		scrolling = true;
		//while jumping, drift against the facing direction
		if (jumpActive) {
			switch (players[0].direction) {
			case -1: //facing left
				jumpDX = 6;
				lowJump = false;
				break;

			case 1: //facing right
				jumpDX = -6;
				lowJump = false;
				break;

			default:
				break;
			}
		} else
			jumpDX = 0;

		jumpDY = -6;

		dragCamera(jumpDX, jumpDY);

		return bOut;
	}

	/**
	 * The first call records the start and the apex, 48 px up or 12 px with lowJump. Later calls
	 * in mode 2 climb 6 px per frame, so from cameraY 90 the apex 42 is reached after 8 steps.
	 */
	public boolean updateJump() {
		boolean bOut = false;

		scrolling = true;

		if (!jumpStarted) {
			jumpStartX = cameraX;
			jumpStartY = cameraY;
			jumpCurrentY = cameraY;

			if (lowJump)
				jumpGroundY = cameraY - 12;
			else
				jumpGroundY = cameraY - 48;

			jumpStarted = true;
		} else if (jumpMode == 2) {
			switch (players[0].direction) {
			case -1: //facing left
				stepJump(6, 6);
				jumpingLeft = true;
				break;

			case 1: //facing right
				stepJump(-6, 6);
				jumpingRight = true;
				break;

			default:
				break;
			}
		}
		return bOut;
	}

	/**
	 * Moves the camera 6 px up and deltaX sideways each call until the apex. There jumpMode drops
	 * to 0 and onGround stays false, so fall() brings the player down from the next frame.
	 */
	public boolean stepJump(int deltaX, int deltaY) {
		boolean bOut = false;

		// Equality is exact; the 48 and 12 px heights are multiples of the 6 px step, so the apex
		// is hit exactly.
		if (jumpCurrentY != jumpGroundY) {
			jumpActive = true;

			jumpCurrentY -= deltaY;
			if (!jumpBlocked)
				jumpStartX -= deltaX;

			jumpBlocked = false;

			scrollView(jumpStartX, jumpCurrentY);
			setPlayerFrame(5, players, 0);
		} else { //reached the top of the jump
			// jumpBlocked, set by a stopper tile during a jump, cancels one horizontal step and is
			// cleared after each step.
			onGround = false;
			jumpStarted = false;
			jumpMode = 0;
			setPlayerFrame(5, players, 0);
		}

		return bOut;
	}

	/**
	 * Reports a vertical hit on 'L' or 'R' tiles during a jump; it changes no state.
	 */
	public boolean checkHitVertical(int cTileX, int cTileY, char tileType) {
		boolean bOut = false;

		if (jumpMode == 2) {
			bOut = checkStomp(0, tileWidth, tileType, cTileX, cTileY);
		} else if (jumpMode == 1) {
			bOut = checkStomp(tileWidth / 2, tileWidth, tileType, cTileX, cTileY);
		}

		return bOut;
	}

	public boolean checkStomp(int stateK, int tileDummy, char tileType, int pPosX, int pPosY) {
		boolean bOut = false;

		// The test requires the player's x to equal the tile's x exactly and the top to lie within
		// the tile below its top edge; the first two parameters are not read.
		if ((players[0].x >= pPosX) && (players[0].x <= pPosX) && (players[0].y <= pPosY + tileHeight)
				&& (players[0].y > pPosY)) {
			switch (tileType) {
			case 'L':
			case 'R':
				bOut = true;
				break;

			default:
				break;
			}
		}

		return bOut;
	}

	/**
	 * While jumping, sprite 0 is forced to frame 4. Otherwise a sprite on its last frame wraps to
	 * 0 (with 4 frames, frame 3 becomes 0), and a request for frame 5 is shown as frame 0.
	 */
	public void setPlayerFrame(int k, Sprite[] sprites, int status) {
		if (jumping)
			sprites[0].frame = 4;
		else if (sprites[status].frame >= sprites[status].frames.length - 1)
			sprites[status].frame = 0;
		else {
			if (k == 5)
				k = 0;
			sprites[status].frame = k;
		}
	}

	/**
	 * Draws 13 rows of 5 px lines, moving right for the first six rows and back left afterwards,
	 * giving a right-pointing arrow 13 px tall with its tip at the seventh row.
	 */
	public boolean drawArrow(Graphics g, int x, int y) {
		int i = 0;

		int lineLength = 5;
		int xPos = x, yPos = y;

		try {
			g.setColor(196, 125, 56);

			while (i <= 12) {
				g.drawLine(xPos, yPos, xPos + lineLength, yPos);

				if (i > 5)
					xPos--;
				else
					xPos++;

				yPos += 1;
				i++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return true;
	}

	public boolean drawSoundMenu(Graphics g) {
		boolean bOut = false;

		try {
			drawRegion(g, (canvasWidth / 2) - 27, (canvasHeight / 2) - 45, menuTextSelected, 0, 33, 54, 12);

			// The arrow marks ON only while sound is on and some player has been created;
			// otherwise it marks OFF.
			if (soundOn && soundEnabled) {
				drawText("SOUND ON", g, 1, 38, 58);
				drawText("SOUND OFF", g, 1, 38, 83);

				drawArrow(g, 22, 59);
			} else {
				drawText("SOUND ON", g, 1, 38, 58);
				drawText("SOUND OFF", g, 1, 38, 83);

				drawArrow(g, 22, 84);
			}

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * The gift strip is loaded here for the blinking health gift sample; leaving the help screen
	 * nulls it, and the loading steps load it again before play.
	 */
	public boolean drawHelpScreen(Graphics g) {
		boolean bOut = false;
		try {
			if (giftStrip == null)
				giftStrip = loadImage("/gift_strip.png");
			drawRegion(g, canvasWidth - 82, (canvasHeight / 2) - 50, menuTextSelected, 0, 59, 28, 12);
			drawText(helpText, g, 1, 8, 45);

			drawBlinkingGift(g, 8, 122);
			drawText("Increase Santa's Life", g, 1, 20, 120);

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	public void drawCreditsScreen(Graphics g) {
		try {
			drawRegion(g, canvasWidth - 90, (canvasHeight / 2) - 50, menuTextSelected, 0, 72, 58, 10);

			drawText("Frostline Studio is a company dedicated to making fun games.   For more details Log on to ", g, 1,
					12, 48);

			g.drawImage(creditsImage, 5, 120, Graphics.TOP | Graphics.LEFT);

			drawClipped(g, canvasWidth - 20, canvasHeight - 15, buttonsImage, 0, 0, 17, 13);
		} catch (Exception e) {
		}
	}

	/**
	 * Called once from the constructor; the thread runs run() for the rest of the MIDlet's life.
	 */
	public void startThread() {
		loopThread = new Thread(this);
		loopThread.start();
	}

	/**
	 * Moves the snow surface with the camera and raises it 1 px every 15 frames, so it rises 10 px
	 * over 150 frames. The strip is then repeated every 10 px down to the bottom of the screen to
	 * fill everything below the surface.
	 */
	public void drawSnow(Graphics g) {
		try {
			floorY += scrollVelocity;

			if (frameTick % 15 == 0)
				floorY--;

			g.drawImage(snowStrip, scrollX, floorY - 5, Graphics.TOP | Graphics.LEFT);
			g.drawImage(snowStrip, canvasWidth + scrollX, floorY - 5, Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
		}

		for (int i = 0; i <= canvasHeight; i += 10) {
			g.drawImage(snowStrip, scrollX, floorY - 5 + i, Graphics.TOP | Graphics.LEFT);
			g.drawImage(snowStrip, canvasWidth + scrollX, floorY - 5 + i, Graphics.TOP | Graphics.LEFT);
		}

		// frameTick counts snow frames for the rise rate, and scrollVelocity is consumed here so
		// the next frame adds only its own camera motion.
		frameTick++;
		scrollVelocity = 0;
	}

	/**
	 * Works like drawClipped but resets the clip to the whole canvas and reports failure to the
	 * caller.
	 */
	public boolean drawRegion(Graphics g, int dx, int dy, Image img, int x, int y, int w, int h) {
		boolean bOut = true;

		try {
			g.setClip(dx, dy, w, h);
			g.drawImage(img, dx - x, dy - y, 0);
			g.setClip(0, 0, canvasWidth, canvasHeight);
		} catch (Exception ex) {
			bOut = false;
		}

		return bOut;
	}

	//draws the sledge moving away once all gifts are loaded
	public void drawMovingSled(Graphics g, int xPos, int yPos) {
		// Draws the sled at its tile position and again shifted by giftOffset. Every call advances
		// giftFrame, and on the 30th call giftOffset grows by 1 and the count restarts; all cases
		// draw the same image.
		drawClipped(g, xPos, yPos - 25, sledImage, 0, 0, 63, 25);

		switch (giftFrame) {
		case 0:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 1:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 2:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 3:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 4:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 5:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 6:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 7:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 8:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 9:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 10:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 11:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 12:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 13:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 14:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 15:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 16:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 17:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 18:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 19:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 20:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 21:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 22:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 23:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 24:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 25:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 26:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 27:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		case 28:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame++;
			break;
		// The 30th frame (index 29) is the one that moves the sled, alongside the 5 px per frame
		// that drawTiles adds.
		case 29:
			drawClipped(g, xPos + giftOffset, yPos - 25, sledImage, 0, 0, 63, 25);
			giftFrame = 0;
			giftOffset++;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws one of three story pages with wrap width 23, page markers from signImage, and the soft
	 * button sprite; the right soft key starts the game from any page.
	 */
	public boolean drawIntroText(Graphics g) {
		boolean bOut;

		try {
			try {
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			} catch (Exception ex) {
			}

			switch (storyPage) {
			case 1:
				drawText("It is Xmas time again, folks! Santa is out, getting ready to distribute the Xmas gifts. It is snowing heavily and Santa needs your assistance.",
						g, 1, 9, 30);
				drawRegion(g, (canvasWidth / 2) - 5, canvasHeight - 8, signImage, 11, 2, 10, 5);
				drawClipped(g, canvasWidth - 28, canvasHeight - 18, buttonsImage, 71, 14, 27, 16);
				break;

			case 2:
				drawText("Help Santa to load the gifts onto his sledge, keeping the evil Elves away, who are hellbent to take away the gifts. Freeze the Elves and collect all",
						g, 1, 9, 30);
				drawRegion(g, (canvasWidth / 2) - 5, canvasHeight - 14, signImage, 1, 1, 10, 5);
				drawRegion(g, (canvasWidth / 2) - 5, canvasHeight - 8, signImage, 11, 2, 10, 5);
				drawClipped(g, canvasWidth - 28, canvasHeight - 18, buttonsImage, 71, 14, 27, 16);
				break;

			case 3:
				drawText("the gifts before everything gets buried under the snow.  Best of Luck & Merry Xmas!", g, 1, 9,
						30);
				drawRegion(g, (canvasWidth / 2) - 5, canvasHeight - 14, signImage, 1, 1, 10, 5);
				drawClipped(g, canvasWidth - 20, canvasHeight - 15, buttonsImage, 0, 0, 17, 13);
				break;

			default:
				break;
			}

			bOut = true;
		} catch (Exception ex) {
			bOut = false;
		}
		return bOut;
	}

	//draws the health meter
	public void drawPowerBar(Graphics g, int xPos, int yPos) {
		// The outline is health pixels wide and the fill health - 1, so the bar shrinks with
		// health: at 60 health it is 60 px wide with 59 px of fill.
		g.setColor(255, 255, 255);
		g.drawRect(xPos, yPos, health, 5);

		// During a flash, flashStep counts frames: the fill is red on steps 2 and 6, white on the
		// other steps, and the flash ends at step 8.
		if (healthFlash) {
			flashStep++;
			switch (flashStep) {
			case 2:
				g.setColor(255, 0, 0);
				break;
			case 4:
				g.setColor(255, 255, 255);
				break;
			case 6:
				g.setColor(255, 0, 0);
				break;
			case 8:
				g.setColor(255, 255, 255);
				healthFlash = false;
				flashStep = 0;
				break;
			default:
				break;
			}
		} else {
			g.setColor(255, 0, 0);
		}
		g.fillRect(xPos + 1, yPos + 1, health - 1, 4);
	}

	//saves "level*health:score" to the saved game slot
	public boolean saveRecord(int nextLevel, int healthLeft, int scoreReached) {
		boolean bOut = false;

		try {
			openRecordStore();

			// The arguments 3, 80 and 750 produce "3*80:750" in record 4.
			String record = nextLevel + "*" + healthLeft + ":" + scoreReached;
			byte[] data = record.getBytes();

			try {
				recordStore.setRecord(4, data, 0, data.length);
				bOut = true;
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		}
		return bOut;
	}

	//opens the record store, creating the three score slots and the saved game slot
	public boolean openRecordStore() {
		// Closes any handle left open by an earlier call, so repeated calls do not stack open
		// handles.
		int i = 0;
		boolean bOut;
		String initStr = "Player*0:0";

		try {
			recordStore.closeRecordStore(); //closes the one left open, so it stays opened once
		} catch (Exception e) {
		}
		try {
			recordStore = RecordStore.openRecordStore("bb", true);

			// A new store is seeded in order, so record IDs 1 to 3 hold the score table and ID 4
			// holds the saved game. Level 20 in record 4 is the value loadSavedGame treats as no
			// saved game.
			if (recordStore.getNumRecords() == 0) {
				for (int slot = 1; slot <= 3; slot++)
					recordStore.addRecord(initStr.getBytes(), 0, initStr.length());

				String emptySave = "20*0:0";
				recordStore.addRecord(emptySave.getBytes(), 0, emptySave.length());
			}

			bOut = true;
		} catch (Exception e) {
			bOut = false;
		}

		return bOut;
	}

	/**
	 * Returns the raw record as text in the platform's default encoding; a failure is swallowed
	 * and the initial buffer is returned instead.
	 */
	public static String readRecord(int recID) {
		byte[] recData = new byte[20];

		try {
			recData = recordStore.getRecord(recID);
		} catch (Exception ex) {
		}

		return new String(recData);
	}

	/**
	 * Parses "level*health:score" from record 4, so "3*80:750" restores level 3, health 80 and
	 * score 750. Level 20 shows the no saved game screen; otherwise every asset is loaded and the
	 * level is built before play starts.
	 */
	public boolean loadSavedGame() {
		boolean bOut = false;

		try {
			openRecordStore();

			// Format: level*health:score
			String record = readRecord(4);

			try {
				recordStore.closeRecordStore();
			} catch (Exception ex) {
			}

			// Any malformed record makes substring or parseInt throw, which leaves the state
			// unchanged and returns false.
			int starAt = record.indexOf('*');
			int colonAt = record.indexOf(':');
			String levelText = record.substring(0, starAt);
			String healthText = record.substring(starAt + 1, colonAt);
			String scoreText = record.substring(colonAt + 1);
			int savedLevel = Integer.parseInt(levelText);
			int savedHealth = Integer.parseInt(healthText);
			int savedScore = Integer.parseInt(scoreText);

			if (savedLevel == 20) { //no saved game
				state = 15;
				bOut = true;
			} else {
				level = savedLevel;
				health = savedHealth;
				score = savedScore;

				unloadMenuImages();
				loadingStep = 0;

				do
					loadNextLoadingStep();
				while (loadingStep <= loadSteps);

				startLevel();

				state = 4;
			}

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	//level up screen
	private boolean drawLevelIntro(Graphics g) {
		// The tree alternates between frames 1 and 2 every three paints. The mission text blinks,
		// showing for the first 29 paints of each 61-paint cycle, and nothing is drawn for the
		// tree while introFrame is still 0.
		boolean bOut = false;

		int xpos = (canvasWidth - 66) / 2;
		int ypos = (canvasHeight / 2) - 50;

		try {
			g.drawImage(missionBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			switch (introFrame) {
			case 1:
				drawRegion(g, xpos, ypos, treeImage, 0, 0, 66, 99);
				break;

			case 2:
				drawRegion(g, xpos, ypos, treeImage, 67, 0, 66, 99);
				break;

			default:
				break;
			}

			levelIntroFrame++;

			if (levelIntroFrame < 30)
				drawRegion(g, (canvasWidth - 107) / 2, (canvasHeight - 51) / 2, missionText, 0, 97, 107, 51);

			if (levelIntroFrame > 60)
				levelIntroFrame = 0;

			introTicks++;

			if (introTicks > 2) {
				introFrame++;
				introTicks = 0;
			}

			if (introFrame > 2)
				introFrame = 1;

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * Loads its images lazily, including the win image, then draws the game over banner.
	 */
	private boolean drawGameOverScreen(Graphics g) {
		boolean bOut = false;

		try {
			if (missionBackground == null)
				missionBackground = Image.createImage("/gbg.png");

			if (missionText == null)
				missionText = Image.createImage("/gtxt.png");

			if (gameWinImage == null)
				gameWinImage = Image.createImage("/gWin.png");

			g.drawImage(missionBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			drawRegion(g, 3, 55, missionText, 0, 0, 121, 55);
			bOut = true;
		} catch (Exception ex) {
		}
		return bOut;
	}

	/**
	 * Plays a seven-frame animation that advances every three paints and then holds frame 6,
	 * reached after 18 paints; introFrame starts where startLevel or the level intro left it.
	 */
	private boolean drawWinScreen(Graphics g) {
		boolean bOut = false;

		try {
			int xPos = 54;
			int yPos = 27;

			if (gameWinImage == null)
				gameWinImage = Image.createImage("/gWin.png");

			g.drawImage(missionBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			drawRegion(g, 13, 74, missionText, 0, 55, 102, 41);

			switch (introFrame) {
			case 0:
				drawRegion(g, xPos + 12, yPos + 34, gameWinImage, 0, 34, 30, 18);
				break;
			case 1:
				drawRegion(g, xPos + 12, yPos + 32, gameWinImage, 31, 32, 29, 20);
				break;
			case 2:
				drawRegion(g, xPos + 13, yPos + 28, gameWinImage, 61, 27, 30, 25);
				break;
			case 3:
				drawRegion(g, xPos + 6, yPos + 10, gameWinImage, 91, 9, 36, 43);
				break;
			case 4:
				drawRegion(g, xPos, yPos, gameWinImage, 128, 0, 42, 52);
				break;
			case 5:
				drawRegion(g, xPos - 2, yPos + 11, gameWinImage, 170, 10, 45, 42);
				break;
			case 6:
				drawRegion(g, xPos + 1, yPos + 7, gameWinImage, 215, 6, 42, 46);
				break;
			default:
				break;
			}

			introTicks++;

			if (introTicks > 2) {
				introFrame++;
				introTicks = 0;
			}

			if (introFrame > 6)
				introFrame = 6;

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	//breaks the string into lines and draws them with the bitmap font
	public boolean drawText(String str, Graphics g, int lrdirection, int xPos, int yPos) {
		// Wraps text to a character width chosen by screen: 23 on the story and credits screens,
		// 30 on help, canvasWidth / 7 elsewhere. Lines are drawn 14 px apart, and lineCount holds
		// the number drawn.
		boolean bOut = false;
		char[] chArr = str.toCharArray();

		int lengthOfEachLine;
		if ((state != 14) && (state != 10)) {
			if (state == 7)
				lengthOfEachLine = 30;
			else
				lengthOfEachLine = canvasWidth / 7;
		} else
			lengthOfEachLine = 23;

		int lastSpaceColumn = 0;
		int lastSpaceIndex = 0;
		int charsRead = 0;
		boolean endOfStringReached = false;
		boolean lastSpaceFound = true;
		int charIndex = 0;

		lineCount = 0;

		int lineY = yPos;

		char[] chArrLine = new char[lengthOfEachLine];
		char[] oldLine = new char[lengthOfEachLine];

		try {
			while (true) {
				int column = 0;

				//Add each character one after other:
				while (column < lengthOfEachLine) {
					// Fills the line buffer with up to the wrap width of characters, remembering
					// the last space and its position in the string.
					if (charIndex > chArr.length - 1) {
						charsRead = column;
						endOfStringReached = true;
						break;
					}

					chArrLine[column] = chArr[charIndex];

					if (chArrLine[column] == ' ') {
						lastSpaceColumn = column;
						lastSpaceIndex = charIndex;
						lastSpaceFound = true;
					}
					column++;
					charIndex++;
				}

				// The last chunk of the string is drawn as is.
				if (endOfStringReached) {
					for (int j = 0; j < charsRead; j++)
						oldLine[j] = chArrLine[j];
				} else if (lastSpaceFound) { //break the line at the last space
					// Breaks before the last space and restarts reading right after it, so the
					// space itself is dropped.
					for (int j = 0; j < lastSpaceColumn; j++)
						oldLine[j] = chArrLine[j];

					charIndex = lastSpaceIndex + 1;
				} else { //no space in the line, hyphenate
					// Without a space, width - 1 characters are kept and a hyphen added; charIndex
					// steps back one so the dropped character starts the next line.
					int j;
					for (j = 0; j < lengthOfEachLine - 1; j++)
						oldLine[j] = chArrLine[j];

					oldLine[j] = '-';
					charIndex--;
				}

				// The buffer is cleared to spaces after each line so the shorter next line does
				// not keep old characters; trim() then removes the padding.
				String oneLine = new String(oldLine);
				for (int i = 0; i < lengthOfEachLine; i++)
					oldLine[i] = ' ';

				lineCount++;

				String s = oneLine.trim();

				if (lineCount > maxLineCount)
					maxLineCount = lineCount;

				// Centred lines estimate 7 px per character and add 15 px; left lines start at
				// xPos.
				switch (lrdirection) {
				case 0: //centre
					drawLineText(s, g, ((canvasWidth - (s.length() * 7)) / 2) + 15, lineY);
					lineY += 14;
					break;

				case 1: //left
					drawLineText(s, g, xPos, lineY);
					lineY += 14;
					break;

				default:
					break;
				}

				if (endOfStringReached)
					return bOut;

				lastSpaceFound = false;
			}
		} catch (Exception ex) {
		}

		return bOut;
	}

	/**
	 * Looks up every character, skips characters missing from the font without advancing, and
	 * draws each glyph from its offset and width in the font strip, advancing by that width.
	 */
	public boolean drawLineText(String str, Graphics g, int x, int y) {
		boolean bOut = false;

		try {
			int length = str.length();

			int[] spr = new int[length];
			for (int i = 0; i < length; i++) {
				int index = glyphIndex(str.charAt(i));
				spr[i] = index;
			}

			int dx = 0;
			for (int i = 0; i < spr.length; i++) {
				int charValue = spr[i];
				if (charValue != -1) {
					drawRegion(g, x + dx, y, fontImage, glyphOffsets[charValue], 0, glyphWidths[charValue], fontHeight);
					dx += glyphWidths[charValue];
				}
			}

			bOut = true;
		} catch (Exception ex) {
		}
		return bOut;
	}

	/**
	 * Linear search returning the first matching glyph or -1.
	 */
	private int glyphIndex(char ch) {
		int i = 0;
		boolean found = false;

		while (!found && i < glyphChars.length) {
			if (glyphChars[i] == ch)
				found = true;
			else
				i++;
		}

		if (!found)
			i = -1;

		return i;
	}

	//inserts the new entry and keeps the best three, ordered by level then score
	public boolean saveScores(String name) {
		// Reads the three stored entries, appends the new one as a fourth, sorts by level
		// descending and then by score within the same level, and writes back the top three,
		// dropping the last. Stored (2,500), (1,900), (1,0) plus new (3,100) become (3,100),
		// (2,500), (1,900).
		boolean bOut = false;

		int[] levels = new int[10];
		long[] scores = new long[10];
		String[] entries = new String[10];

		if (name.trim().length() == 0)
			name = "Player";

		// An empty or blank name is saved as "Player".
		String entry = name + "*" + level + ":" + score;

		try {
			int i;
			for (i = 0; i < 3; i++) {
				String record = readRecord(i + 1);
				int colonAt = record.indexOf(':');
				int starAt = record.indexOf('*');
				String scoreText = record.substring(colonAt + 1);
				String levelText = record.substring(starAt + 1, colonAt);

				scores[i] = Integer.parseInt(scoreText);
				levels[i] = Integer.parseInt(levelText);
				entries[i] = record;
			}

			// After the loop i is 3, so the new entry fills the fourth slot of the arrays.
			scores[i] = score;
			levels[i] = level;
			entries[i] = entry;

			// Exchange sort by level, swapping whenever the earlier level is not greater, which
			// leaves levels in descending order with equal levels next to each other.
			for (int a = 0; a < 4; a++) {
				for (int b = a + 1; b < 4; b++) {
					if (levels[a] <= levels[b]) {
						int tmp = levels[a];
						levels[a] = levels[b];
						levels[b] = tmp;

						long lTmp = scores[a];
						scores[a] = scores[b];
						scores[b] = lTmp;

						String strTmp = entries[a];
						entries[a] = entries[b];
						entries[b] = strTmp;
					}
				}
			}

			// Within equal levels, entries are reordered so higher scores come first; pairs with
			// different levels are left alone.
			for (int c = 0; c < 4; c++) {
				for (int d = c + 1; d < 4; d++) {
					if ((scores[c] <= scores[d]) && (levels[c] == levels[d])) {
						int tmp = levels[c];
						levels[c] = levels[d];
						levels[d] = tmp;

						long lTmp = scores[c];
						scores[c] = scores[d];
						scores[d] = lTmp;

						String strTmp = entries[c];
						entries[c] = entries[d];
						entries[d] = strTmp;
					}
				}
			}

			for (i = 0; i < 3; i++) {
				byte[] recData = entries[i].getBytes();
				recordStore.setRecord(i + 1, recData, 0, recData.length);
			}

			// Closes the store, which is why callers reopen it before reading the scores again.
			recordStore.closeRecordStore();

			bOut = true;
		} catch (Exception ex) {
		}

		return bOut;
	}

	//resetRecords: erase all high scores
	public boolean resetRecords() {
		boolean bOut;

		String entry = "Player*0:0"; //default entry
		try {
			// Opens the store and overwrites only records 1 to 3, so the saved game in record 4
			// survives a score reset.
			recordStore = RecordStore.openRecordStore("bb", true);

			for (int i = 1; i <= 3; i++)
				recordStore.setRecord(i, entry.getBytes(), 0, entry.length());

			bOut = true;
		} catch (Exception ex) {
			bOut = false;
		}

		return bOut;
	}

	public boolean isHighScore() {
		// True when the current score is greater than any of the three stored scores, that is,
		// greater than the lowest one; any parse failure returns false. The store must already be
		// open.
		boolean bOut = false;

		try {
			for (int j = 1; j <= 3; j++) {
				String record = readRecord(j);
				int starAt = record.indexOf('*');
				int colonAt = record.indexOf(':');
				String levelText = record.substring(starAt + 1, colonAt);
				String scoreText = record.substring(colonAt + 1);

				Integer.parseInt(levelText);
				long highestScore = Integer.parseInt(scoreText);

				if (score > highestScore)
					bOut = true;
			}
		} catch (Exception ex) {
			bOut = false;
		}

		return bOut;
	}

	//draws the score board
	public boolean drawHighScores(Graphics g) {
		boolean bOut;

		// Header row at startIndex + h/8, first entry at startIndex + h/4, then a step of h/8 - 3:
		// for a 160 px tall canvas the header is at 46 and the entries at 66, 83 and 100.
		int startIndex = canvasHeight / 6;

		drawRegion(g, canvasWidth - 99, 30, menuTextSelected, 0, 46, 69, 12);
		drawText("Name", g, 1, 7, startIndex + (canvasHeight / 8));
		drawText("Level", g, 1, 50, startIndex + (canvasHeight / 8));
		drawText("Score", g, 1, 90, startIndex + (canvasHeight / 8));

		try {
			for (int j = 1; j <= 3; j++) {
				byte[] recData = recordStore.getRecord(j);
				String record = new String(recData);
				int starAt = record.indexOf('*');
				int colonAt = record.indexOf(':');
				String name = record.substring(0, starAt);
				rowLevelText = record.substring(starAt + 1, colonAt);
				rowScoreText = record.substring(colonAt + 1);

				// Keeps the top entry's level and score; paint uses bestScore to decide whether to
				// show the reset button.
				if (j == 1) { //the best
					highScoreLevel = Integer.parseInt(rowLevelText);
					bestScore = Integer.parseInt(rowScoreText);
				}

				drawText(name, g, 1, 7, startIndex + (canvasHeight / 4));
				drawText(rowLevelText, g, 1, 58, startIndex + (canvasHeight / 4));
				drawText(rowScoreText, g, 1, 90, startIndex + (canvasHeight / 4));
				startIndex += (canvasHeight / 8) - 3;
			}
			bOut = true;
		} catch (Exception ex) {
			bOut = true;
		}

		return bOut;
	}

	//draws the pop-up score of the collected gift
	public void drawPopUpScore(Graphics g, int xPos, int yPos) {
		try {
			// Digits are taken from the number strip at 8 px per digit, as in drawNumber: gifts a
			// to d show a leading glyph from x 80 followed by 2, 5, 0, matching their 250 points,
			// and 'e' shows 5, 0, 0 for its 500.
			switch (players[0].giftType) {
			case 'a':
			case 'b':
			case 'c':
			case 'd':
				drawClipped(g, xPos - 16, yPos, numberFont, 80, 0, 8, 10);
				drawClipped(g, xPos - 8, yPos, numberFont, 16, 0, 8, 10);
				drawClipped(g, xPos, yPos, numberFont, 40, 0, 8, 10);
				drawClipped(g, xPos + 8, yPos, numberFont, 0, 0, 8, 10);
				break;

			case 'e':
				drawClipped(g, xPos - 16, yPos, numberFont, 80, 0, 8, 10);
				drawClipped(g, xPos - 8, yPos, numberFont, 40, 0, 8, 10);
				drawClipped(g, xPos, yPos, numberFont, 0, 0, 8, 10);
				drawClipped(g, xPos + 8, yPos, numberFont, 0, 0, 8, 10);
				break;

			default:
				break;
			}

			// Overlays a second figure, 1 0 0 0 after the same leading glyph, when popComplete is
			// set.
			if (popComplete) {
				drawClipped(g, xPos - 16, yPos, numberFont, 80, 0, 8, 10);
				drawClipped(g, xPos - 8, yPos, numberFont, 8, 0, 8, 10);
				drawClipped(g, xPos, yPos, numberFont, 0, 0, 8, 10);
				drawClipped(g, xPos + 8, yPos, numberFont, 0, 0, 8, 10);
				drawClipped(g, xPos + 16, yPos, numberFont, 0, 0, 8, 10);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws a string of digit characters from the number strip, 8 px per digit: a digit d is taken
	 * from x = (d % 10) * 8 and y = (d / 10) * 10, so digits 0 to 9 all come from the top row.
	 * "250" is drawn from source x 16, 40 and 0 at pX, pX + 8 and pX + 16.
	 */
	public static boolean drawNumber(Graphics g, char[] pScoreT, int pX, int pY) {
		int unit = 8;
		int cols = 10;
		int rows = 10;

		boolean bOut = false;
		int i, numeral, sx, sy;
		try {
			// The condition increments i before the body runs, so the body reads index i - 1.
			for (i = 0; i++ < pScoreT.length;) {
				numeral = pScoreT[i - 1] - '0';
				sx = numeral % cols * unit;
				sy = numeral / cols * rows;
				try {
					g.setClip(pX, pY, unit, rows);
					g.drawImage(numberFont, pX - sx, pY - sy, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, canvasWidth, canvasHeight);
					bOut = true;
				} catch (Exception ex) {
				}
				pX += unit;
			}
			bOut = true;
		} catch (Exception ex) {
		}
		return bOut;
	}

	/**
	 * Alternates between two 9x12 gift frames on each call; the counter is shared, so two health
	 * gifts visible in the same frame show opposite frames.
	 */
	public void drawBlinkingGift(Graphics g, int xPos, int yPos) {
		switch (blinkCounter) {
		case 0:
			drawClipped(g, xPos, yPos, giftStrip, 52, 0, 9, 12);
			blinkCounter = 1;
			break;

		case 1:
			drawClipped(g, xPos, yPos, giftStrip, 62, 0, 9, 12);
			blinkCounter = 0;
			break;

		default:
			break;
		}
	}

	/**
	 * Loads lazily through loadImage, which returns null instead of throwing, so this always
	 * reports success.
	 */
	public boolean loadMissionImages() {
		boolean bOut;

		try {
			if (treeImage == null)
				treeImage = loadImage("/tree.png");

			if (missionBackground == null)
				missionBackground = loadImage("/gbg.png");

			if (missionText == null)
				missionText = loadImage("/gtxt.png");

			bOut = true;
		} catch (Exception ex) {
			bOut = true;
		}

		return bOut;
	}

	/**
	 * The win image is not cleared, so a later win or game over screen reuses it.
	 */
	public boolean unloadMissionImages() {
		boolean bOut;

		try {
			treeImage = null;
			missionBackground = null;
			missionText = null;

			bOut = true;
		} catch (Exception ex) {
			bOut = true;
		}

		return bOut;
	}
}
