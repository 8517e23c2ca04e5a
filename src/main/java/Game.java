/*
 * Builds the game's full-screen canvas and the shared state its screens run on: input flags, scene
 * and event progress, map and battle data, UI images and static lookup tables. The constructor
 * sets every per-instance default, publishes itself through the static instance field, loads a
 * bitmap font and a few always-needed images, and selects state 0. It then starts a worker thread
 * on this Runnable and loads role settings. Much of the state is static, so other classes can read
 * the key flags and images without a reference to the canvas. releaseImages lets go of the
 * per-scene sprites and images.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * A Canvas that is also the Runnable for the thread the constructor starts, so drawing state and
 * thread state live in the same object.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * Fixed defaults rather than values read from the device; rowsPerPage and minigameBaseY are computed
     * from screenHeight when the class or an instance is set up.
     */
    /**
     * Every layout position below is computed from these two values, so changing them moves all
     * screens together.
     */
    /**
     * Default logical screen size in pixels; layout below is computed from these values, for
     * example the top name panel at x = (240 - 90) >> 1 = 75.
     */
    /**
     * Screen size, 240x320 by default; layout here derives positions from these values.
     */
    /**
     * The default screen size. Wrap widths are derived from the width, so a different value
     * changes where dialogue and tip lines break.
     */
    /**
     * Default screen size in pixels; it also feeds the static rowsPerPage computation below.
     */
    // Screen dimensions
    /**
     * Default screen size; rowsPerPage below is derived from screenHeight, so it is recomputed
     * before each paging use.
     */
    /**
     * Screen size in pixels; canScrollToward, scrollView, isOnScreen and loadMap all take their
     * view limits from these two values.
     */
    /**
     * Default canvas size in pixels (240 by 320).
     */
    /**
     * Logical screen size, set to 240 by 320 in the static initializer; drawScrollingText centres
     * short text at half of screenWidth.
     */
    /**
     * Default screen size in pixels. rowsPerPage below is derived from screenHeight once, when the
     * class is initialised.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * drawGame clears this on every frame a dialog is drawn or the CG skip prompt is up; in this
     * method only a CG skip during a cutscene sets it back to true.
     */
    /**
     * Set to true when a dialogue starts and when a hazard hits, so that the next frame redraws.
     */
    /**
     * Cleared to false on a capsize respawn, whenever a scripted sprite move reaches its
     * tolerance, and when an stepBackActive slide ends.
     */
    // Display flags
    /**
     * While true, keyPressed drops every key except the paused-state keys; placePlayerAtSprite and
     * resetPlayerToSprite set it back to false.
     */
    /**
     * Cleared by states 11, 14, 16 and 17 in setGameState once their setup is complete.
     */
    /**
     * Cleared by every chapter-ending mode of command 10 and by command 4. Set by the
     * camera-target commands 2 and 9 and by actor moves 20 and 21.
     */
    public static boolean inputLocked = false;
    /**
     * Wrapped lines shown page by page in drawInfoPage; run() fills this in state 2.
     */
    //移动控制
    String[] infoLines = null;
    private String[] aboutLines = null;
    /**
     * The start position in 16-pixel units, computed in loadScene and passed to the sweep call in
     * startGame; for example, x 224 gives 14.
     */
    /**
     * startTileX and startTileY are both reset to 0 before a save slot is loaded.
     */
    private int startTileX = 0;
    private int startTileY = 0;
    /**
     * Cleared by hideNotify, which records in musicWasOn whether it was on before.
     */
    /**
     * When false, playMusic releases any player and returns without playing anything.
     */
    static boolean musicOn = false;
    /**
     * Index into the per-scene encounter tables (sceneEnemyCounts, sceneEnemyIds, sceneEnemyChoices,
     * sceneEnemyExp, sceneEnemyLevels, sceneGold) that initBattle reads for random battles.
     */
    private int sceneId = 0;
    /**
     * Index of the highlighted main-menu entry; left and right wrap it across both ends of
     * GameStrings.mainMenuLabels.
     */
    private int mainMenuCursor = 0;
    /**
     * Static, so it keeps counting across screens and is not reset by constructing a new canvas.
     */
    /**
     * frameTick is advanced only in the pause branch and wraps from 1000 back to 0.
     */
    /**
     * Reset to zero by every setState call, and again by some of its cases.
     */
    /**
     * Static, so its value is shared by every Game instance.
     */
    private static int tickCounter = 0;
    /**
     * Index of the first of the two wrapped lines now shown. It moves in steps of two.
     */
    private int lineIndex;
    /**
     * The wrapped lines of the current dialogue. If reading or wrapping the text throws, it holds
     * a single empty line instead.
     */
    private String[] dialogLines = null;
    /**
     * Holds the sayId of the open dialogue, so advanceDialogue can choose what happens when that
     * dialogue closes.
     */
    private int speakerId = 0;
    /**
     * Both pending values start at -1 instead of 0; currentTrack below also starts at -1.
     */
    /**
     * Top-level screen selector that run() switches on; -1 matches no case, so nothing is
     * dispatched until a state is set.
     */
    /**
     * Both states start at -1, so the first assignment always differs from the starting value.
     */
    private static int screenState = -1;
    /**
     * Mode code read by drawGame: 10 dialog, 12 info panel, 14 popup box, 15 sub-screen, 16
     * scrolling text, 17 paged list, 20 world map, 30 and 31 system menu; it starts at -1.
     */
    /**
     * Sub-screen selector, read mainly while screenState is 5 (gameplay) or 46 (battle).
     */
    /**
     * Starts at -1; updateWorld skips every achievement check while it is 14 and skips the hero-control
     * block while it is 10.
     */
    /**
     * startGame sets this to 11 when loading begins.
     */
    /**
     * Starts at -1, which no block in updateMenu handles; 0 is transient and becomes 1 within the
     * same call.
     */
    private static int gameState = -1;
    /**
     * Frame counter read by the blink test of the edge arrow.
     */
    /**
     * updateMinigame() zeroes this to start a wait: a new hand spawns when it equals 5, and end-of-round
     * dialogs wait until it exceeds 10. drawDialog also reads it to size the opening panel.
     */
    /**
     * Frame counter bumped every 50 ms tick and wrapped back to 0 after 999; state 7 also resets
     * it to pace its steps.
     */
    /**
     * Counts frames in the current state. setState and the dialogue code reset it to zero, and
     * updateMessageBox ignores keys until it passes 30.
     */
    /**
     * updateWorld resets this to 0 at tutorial step 6 and waits for it to exceed 5 at step 7; monsters
     * with behavior 1 or 2 reset their facing while it equals 1.
     */
    /**
     * Every call to setGameState sets this back to 0, so it counts time spent in the current state
     * only.
     */
    /**
     * Reset to 0 by commands 16, 23 and 32 when they advance the script cursor during auto play.
     */
    public static int frameTick = 0;
    private iApp app = null;
    /**
     * Static key flags, one per logical key, that any class can read without holding the canvas.
     */
    /**
     * Per-tick key flags read by updateMinigame(). Up and down move the menu cursor, confirm or action
     * accepts, and back leaves; star, key0Held and hash pick button actors 4, 5 and 3.
     */
    /**
     * These flags stay set until some handler calls resetKeys. Every branch that acts on a press
     * clears them first, so one key press triggers one action.
     */
    /**
     * Key flags are read by updateWorld and consumed through resetKeys(); the moveActive block in updateWorld
     * also writes the direction flags to fake key presses.
     */
    /**
     * Key flags read by updateMenu on each pass; confirm and action are treated alike almost
     * everywhere.
     */
    /**
     * Input flags; keyReleased sets each back to false when its key comes up.
     */
    static boolean confirmPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    // Direction key flags
    static boolean upPressed = false;
    static boolean downPressed = false;
    static boolean leftPressed = false;
    static boolean rightPressed = false;
    private static boolean starPressed = false;
    private static boolean hashPressed = false;
    private static boolean anyKeyHeld = false;
    static boolean key0Held = false;
    private static boolean key1Held = false;
    private static boolean key3Held = false;
    private static boolean key7Held = false;
    private static boolean key9Held = false;
    /**
     * Number of used slots in sprites. Loops over sprites stop here, not at the array length.
     */
    /**
     * Number of used slots in sprites. New actors are appended at this index, and only
     * clearSprites resets it. The array has 100 slots, so a scene must yield at most 100 actors.
     */
    private int spriteCount;
    /**
     * Count of filled effects slots; because it is static it is shared by every Game
     * instance, and only clearSprites resets it.
     */
    private static int effectCount;
    /**
     * Entries below cachedImageCount in the two parallel arrays are valid, and the count doubles
     * as the next free slot.
     */
    private static int cachedImageCount = 0;
    /**
     * cachedImageKeys and cachedImages are both fixed at 100 entries and share one static index
     * space, so an index must stay below 100 in both.
     */
    private static String[] cachedImageKeys = new String[100];
    /**
     * Fixed capacity of 100 images, tracked by cachedImageCount.
     */
    private static Image[] cachedImages = new Image[100];
    /**
     * Its touchedType picks the name shown in the top panel, and 0 there suppresses the panel.
     */
    private Actor player = null;
    /**
     * Fixed capacity of 100 actors and 100 map objects; spriteCount tracks how much of the actor
     * array is in use.
     */
    /**
     * Fixed capacity of 100; drawing scans only the first spriteCount slots, and slot 0 gets
     * special layering through altSprites.
     */
    /**
     * Scene sprites indexed by Actor.touchedIndex. The success path disables the player's entry and
     * counts kind-66 entries up to it.
     */
    /**
     * Fixed capacity of 100 sprites and 100 effects per scene.
     */
    /**
     * Fixed capacity of 100; only indexes below spriteCount are visited. Index 0 is the hero's
     * visible sprite, copied from player each free-mode tick.
     */
    /**
     * spriteCount is the next free index here and also the id given to each new actor.
     */
    /**
     * Fixed capacities: spriteCount and effectCount must stay at or below 100, or the scan loops
     * index past the arrays.
     */
    /**
     * Holds up to 100 actors, but loops only visit indices below spriteCount, and most of them skip
     * null slots.
     */
    /**
     * Fixed capacity of 100 slots. Only the first spriteCount entries are scanned by the script
     * commands, and those loops skip null slots except in command 25.
     */
    private Actor[] sprites = new Actor[100];
    /**
     * Up to 100 map effects, drawn before the sprites from slot 0 to effectCount - 1; null slots
     * are skipped.
     */
    // Active sprites
    private HitBox[] effects = new HitBox[100];
    /**
     * Room for at most 50 event triggers.
     */
    /**
     * Minigame actors: ids 0–2 are incoming hands and 3–5 are the player's buttons. viewCount is
     * a high-water mark, so hidden slots stay in place and a new hand of the same id reuses one
     * before the array grows.
     */
    // Static sprites
    /**
     * Creature views added by addMinigameButton, at most 50. A hidden view with the same id is reused
     * before a new slot is taken.
     */
    /**
     * clearMinigame empties these 50 slots and resets viewCount. The actors array is not touched
     * there.
     */
    private ActorView[] views = new ActorView[50];
    private int viewCount = 0;
    private static Font font;
    /**
     * drawScrollingText uses this as the width of each character. It starts at 0, and while it
     * stays 0 no string counts as too wide, so all text is centred.
     */
    public static int fontCharWidth = 0;
    /**
     * Set in the constructor, so it holds the most recently constructed canvas.
     */
    static Game instance;
    /**
     * Static and created in the constructor, which at once loads the "xmd" font into it.
     */
    private static BitmapFont nameFont;
    static boolean tutorialActive = false;
    static int tutorialChapter = 0;
    static int tutorialStep = 0;
    private Menu startupSequence = null;
    private static Image cornerImage = null;
    private static Image letterboxImage = null;
    /**
     * updateWorld selects one of its animations 0 to 11 to point at the nearest state-56 monster.
     */
    private static SpriteAnim arrowSprite = null;
    private static Image[] titleImages = null;
    private Image leftSoftkeyImage = null;
    private Image rightSoftkeyImage = null;
    private Image confirmLabelImage = null;
    private Image backLabelImage = null;
    private Image[] softkeyImages = null;
    private SpriteAnim sceneEffectSprite = null;
    // spr texiao effects
    private SpriteAnim spriteFlash = null;
    // spr flash effects
    private SpriteAnim spriteBattleEffect = null;
    // /battle/shan sprite
    private Image wholeMapImage = null;
    private SpriteAnim handSprite = null;
    /**
     * sprites[0].animation is switched between this and raftSprite, depending on whether the hero
     * stands on a tile whose attribute is 1.
     */
    private SpriteAnim heroWalkSprite = null;
    private static SpriteAnim raftSprite = null;
    private Image dialogImage = null;
    private boolean screenBlanked = false;
    /**
     * Hand id (0–2) the player picked, computed in pickHand as the button id minus 3.
     */
    private int selectedHand = 0;
    /**
     * pickPending marks a pick that is not yet judged. pickMatched marks a correct pick whose level
     * 6 clear animation is still playing, and it blocks further picks until that animation ends.
     */
    private boolean pickPending = false;
    private boolean pickMatched = false;
    /**
     * Frames the current CG has been on screen; the skip prompt appears once this passes 10.
     */
    private int cgTimer = 0;
    int stage = 0;
    /**
     * Fade amount used by drawFadeBars: the drawn alpha is 255 minus this value, so 0 draws opaque
     * black.
     */
    static int fadeAlpha = 0;
    /**
     * Number of characters revealed per dialogue tick. It is 1 normally and 6 after the player
     * presses a key before the text has finished.
     */
    private int typingSpeed = 1;
    private Image speakerNameImage = null;
    private int offsetX = 0;
    private int exitConfirmStep = 0;
    private String[] storyLines = null;
    private String[] tipLines = null;
    private int[] sceneOrder;
    // scene id per chapter
    private int cgFramesShown;
    /**
     * Progress counter for screen state 7, which run() raises by one per tick up to 120.
     */
    private int cgScrollX;
    private Image[] cgFrames;
    private int lastDirection;
    /**
     * Selected save slot in state 5, wrapping over 0..2.
     */
    int archiveCursor;
    private static boolean paused = false;
    private static boolean musicWasOn = false;
    /**
     * blocked is cleared together with the stepBackActive slide fields below.
     */
    private boolean blocked;
    private boolean capsizePending;
    /**
     * Side of the player a state-56 monster is on: 0 above, 1 below, 2 left, 3 right, matching the
     * movement directions used for sprites.
     */
    private int arrowDirection;
    /**
     * Set true only while an active state-56 monster lies outside the screen area inset by 30
     * pixels; set false when it is inside or when no such monster exists.
     */
    private boolean showArrow;
    /**
     * While true, the hero's slide ends once he is stepBackSteps*5 pixels from stepBackStartY (vertical
     * facing) or from stepBackStartX (horizontal facing).
     */
    private boolean stepBackActive;
    private int stepBackStartX;
    private int stepBackStartY;
    private int stepBackSteps;
    /**
     * Chooses BATTLE_* states instead of walk and idle states for scripted, non-independent sprite
     * moves.
     */
    private boolean altSprites;
    /**
     * When true, direction keys use RUN or BATTLE poses at speed 8 gated by checkEncounter(), and
     * state-63 monsters neither catch nor chase.
     */
    private boolean battleStarted;
    private boolean yesNoDialog;
    private boolean achievementDialog;
    private boolean mechanismPrompt;
    private boolean meltIce;
    private int dialogTag;
    private String mapName;
    private Vector objectNames;
    private Vector objectRecords;
    /**
     * Worked once, in static initialisation, from the default screenHeight: (320 - 60) / 22 = 260
     * / 22 = 11 rows in integer division. A later change to screenHeight does not recompute it.
     */
    /**
     * Computed once at class load from the initial screenHeight: (320 - 60) / 22 = 11 rows of 22px
     * per About page. Later changes to screenHeight do not update it.
     */
    /**
     * Rows per info page: the 320-pixel height minus 60 px of margins, divided by the 22 px line
     * height, gives 11.
     */
    /**
     * Evaluated once at class load from the initial screenHeight: (320 - 60) / 22 = 11 in integer
     * division; later changes to screenHeight do not update it.
     */
    /**
     * Computed once at class load from screenHeight: (320 - 60) / 22 = 11 rows, using integer
     * division.
     */
    /**
     * With the default height, (320 - 60) / 22 = 260 / 22 = 11 rows per page.
     */
    /**
     * Computed once at class load from the default height: (320 - 60) / 22 = 260 / 22, which
     * truncates to 11 rows. Later changes to screenHeight do not recompute it.
     */
    private static int rowsPerPage = (screenHeight - 60) / 22;
    private boolean hasMoreText;
    private int listIndex;
    private boolean hasMorePages;
    /**
     * aboutPage is the About page index in paintAbout; mapOffsetX and mapOffsetY are the viewport offset
     * used by isOnScreen.
     */
    /**
     * aboutPage is the page shown in the name list (state 3), and infoPage is the page shown in the
     * skill text (state 2).
     */
    private int aboutPage;
    private int infoPage;
    private boolean arrowOffsetRising;
    /**
     * The value swings by 2 per frame: starting from the defaults (false, 0), the first frame goes
     * to -2, the direction flips, and then it climbs 0, 2, 4, 6 and falls 4, 2, 0.
     */
    private byte arrowOffset;
    private boolean newGamePending;
    private static boolean onRaft = false;
    /**
     * A world position x is drawn at x + mapOffsetX, so the view's left edge is at world x -mapOffsetX
     * and moving right makes mapOffsetX more negative.
     */
    /**
     * The camera offsets are stored negated, so the visible left and top edges are -mapOffsetX and
     * -mapOffsetY.
     */
    /**
     * Map scroll offsets in pixels, kept between the difference of screen size and map size and 0,
     * so their negation is the map coordinate of the view's top-left corner.
     */
    private int mapOffsetX;
    private int mapOffsetY;
    private Image tileset;
    private int layerCount;
    /**
     * Off-screen image holding viewCols + 1 by viewRows + 1 tiles, starting at tile (lastTileX,
     * lastTileY), and drawn to the screen with a sub-tile offset.
     */
    private Image mapBuffer;
    /**
     * Scratch image used to move bands of mapBuffer by one tile, so the buffer is copied through
     * it and never onto itself.
     */
    private Image stripBuffer;
    private Graphics mapGraphics;
    private Graphics stripGraphics;
    private int mapCols;
    private int mapRows;
    /**
     * The hero's tile is player.x / tileWidth and player.y / tileHeight, used as the column and
     * row indexes into mapAttributes.
     */
    private int tileWidth;
    private int tileHeight;
    private int layerNameCount;
    /**
     * Tile index by [layer][column][row]; negative values mean no tile, so a byte allows tile
     * numbers 0 to 127.
     */
    /**
     * Indexed [layer][col][row]; loadMap fills both from row-major file data.
     */
    private byte[][][] tileLayers;
    /**
     * Same shape as tileLayers; a value of 1, 2 or 3 selects a transformed draw, and any other
     * value selects a plain one.
     */
    private byte[][][] tileFlips;
    /**
     * Indexed [column][row]; a value of 1 marks tiles that switch the hero to the raftSprite
     * animation set.
     */
    /**
     * Indexed [col][row]; any nonzero value marks a tile that isWalkable accepts.
     */
    private int[][] mapAttributes;
    /**
     * Pixel size used for capsize respawn points and for converting targetX and targetY tile
     * coordinates in the moveActive block.
     */
    private int tileSize;
    /**
     * When true, the next frame repaints the whole buffer and then clears the flag; the
     * incremental path shifts by exactly one tile, so a larger camera jump needs this flag to
     * repaint correctly.
     */
    private boolean redrawMap;
    private int viewCols;
    private int viewRows;
    /**
     * Tile column and row at the mapBuffer origin after the last paint; comparing them with the
     * current camera tile decides which incremental shift runs.
     */
    private int lastTileX;
    private int lastTileY;
    private static Player bgm;
    /**
     * Track id of the player now loaded in bgm, or -1 when none is loaded; playMusic compares
     * against it so repeated calls with the same id do nothing.
     */
    private static int currentTrack = -1;
    /**
     * Kept in 0..100 in steps of 5 by the settings state.
     */
    private int volume;
    /**
     * Per-slot marker, indexed by mode, saying whether a slot may be loaded.
     */
    /**
     * One entry per save slot, set by checkSaveSlot to whether that slot's store holds a record.
     */
    boolean[] slotUsed;
    /**
     * Typing progress for the two dialog lines on screen: index 0 for the upper line and 1 for the
     * lower.
     */
    /**
     * Two reveal counters, one for each visible line. Index 0 is line lineIndex and index 1 is
     * line lineIndex+1.
     */
    private int[] charProgress;
    // tile size in pixels
    /**
     * Must be non-null before loadGame or saveGame runs, because both read and write its fields
     * directly; resetProgress creates a fresh instance.
     */
    /**
     * Passed to BattleScreen.setup each time a battle is built.
     */
    static AchievementState currentStage;
    /**
     * The BattleScreen built by initBattle; every call replaces it with a new one.
     */
    private BattleScreen battleScreen;
    /**
     * Set when a state-63 monster touches the hero; while true, updateWorld skips achievements, hero
     * input, pickups and further catches.
     */
    private boolean caught;
    /**
     * Flag handed to the BattleScreen constructor: always true for random battles, and true for
     * fixed battles only when FlagState.flag was already set.
     */
    private boolean skipBattleHelp;
    /**
     * Frames of the current flash; it is reset to 0 on any frame where flashing is off.
     */
    private int flashCount;
    /**
     * Rows of {actor id, trigger flag}; an NPC whose id matches a row starts inactive and takes
     * that flag.
     */
    /**
     * Rows of [id, value]; null stands for an empty table, and addRespawnTimer and
     * removeRespawnTimer keep that convention.
     */
    private int[][] respawnTimers;
    // Per-entry tables, indexed alike (50 entries each)
    private static int[][] sceneEnemyIds = {{0}, {0}, {1}, {2}, {1}, {0}, {3}, {0}, {0}, {4, 5}, {5, 4}, {0}, {0}, {6, 7}, {6, 7},
            {6, 7}, {0}, {0}, {0}, {8, 2}, {9, 2}, {8, 9}, {8, 9}, {10, 11}, {12}, {12}, {13}, {13}, {0}, {14}, {14},
            {14}, {14, 15}, {14}, {16, 17}, {18, 2}, {16, 2}, {0}, {19}, {19}, {19}, {20}, {21}, {0}, {20}, {20}, {0},
            {0}, {0}, {0}};
    /**
     * sceneEnemyIds above and sceneEnemyCounts, sceneEnemyChoices, sceneEnemyExp and
     * sceneEnemyLevels below share one index with sceneGold, so entry i of each describes the
     * same thing. Any new entry must be added at the same position in all six.
     */
    private static int[] sceneEnemyCounts = {0, 2, 2, 2, 2, 0, 2, 0, 0, 2, 2, 0, 0, 2, 3, 2, 0, 0, 0, 2, 2, 2, 2, 2, 3, 3, 2, 2, 0,
            3, 3, 3, 3, 3, 3, 3, 3, 0, 3, 3, 3, 3, 3, 0, 3, 3, 0, 0, 0, 0};
    private static int[] sceneEnemyChoices = {0, 1, 1, 1, 1, 0, 1, 0, 0, 2, 2, 0, 0, 2, 2, 2, 0, 0, 0, 2, 2, 2, 2, 2, 1, 1, 1, 1, 0,
            1, 1, 1, 2, 1, 2, 2, 2, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0};
    private static int[] sceneEnemyExp = {0, 20, 20, 20, 20, 0, 1, 0, 0, 3, 5, 0, 0, 7, 9, 11, 0, 0, 0, 13, 15, 17, 19, 21, 23,
            25, 27, 29, 0, 31, 33, 35, 37, 39, 45, 50, 55, 0, 60, 65, 70, 75, 80, 0, 85, 90, 0, 0, 0, 0};
    private static int[] sceneEnemyLevels = {0, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 0,
            3, 3, 3, 3, 3, 4, 5, 5, 0, 6, 6, 7, 7, 8, 0, 8, 9, 0, 0, 0, 0};
    private static int[] sceneGold = {0, 35, 35, 40, 45, 0, 10, 0, 0, 12, 15, 0, 0, 14, 14, 15, 0, 0, 0, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 0, 40, 40, 40, 40, 50, 60, 65, 70, 0, 90, 90, 90, 100, 110, 0, 120, 130, 0, 0, 0, 0};
    /**
     * Chooses the kind of battle: false builds a random encounter from the sceneId tables, true
     * builds the fixed roster and reward for levelId.
     */
    boolean fixedBattle;
    boolean chasing;
    /**
     * Selects the fixed enemy row and its reward when fixedBattle is true.
     */
    private int levelId;
    private ShopPanel shopPanel;
    /**
     * Handshake for states 30/31: while it is 0 the shop scene runs, and once it becomes 1, run()
     * releases the scene and returns to gameState 11.
     */
    public static int shopExitState = 0;
    private static GameMenuScreen menuScreen = null;
    /**
     * Static and loaded only while null, so the first Game to call loadImages fills it for all
     * instances and later calls keep it.
     */
    public static Image[] uiImages = null;
    /**
     * Per-instance, loaded by loadImages only while this instance's field is still null.
     */
    public Image[] buttonImages;
    private Image portraitImage;
    public static Image arrowImage = null;
    public static Image finishImage = null;
    private static Image dialogBoxImage = null;
    static Image nameBoxImage = null;
    static Image[] imgEnemies = null;
    static Image[] badgeImages = null;
    static Image[] gameUiImages = null;
    static Image imgArmor = null;
    static Image imgShield = null;
    static Image[] imgPotions = null;
    static Image cancelImage = null;
    static Image[] imgBoots = null;
    /**
     * Background of one stat row on the in-game menu's status page (GameMenuScreen).
     */
    static Image rowImage = null;
    static SpriteAnim effectSprite = null;
    public static Image hintImage = null;
    /**
     * Scroll offset in pixels for drawScrollingText; it is static, so all scrolling text shares
     * one offset.
     */
    static int marqueeOffset = 0;
    private int animFrame;
    /**
     * Indexed by cartoonStep. Column 1 holds the event code that updateMessageBox applies when
     * a scripted message is dismissed.
     */
    /**
     * Each row is {v0, v1, v2, v3} as parsed by loadCartoonData. The number of rows comes from the
     * script's count header.
     */
    /**
     * Column 0 selects the case in runScriptStep, and columns 1 to 3 are read only by the commands
     * that need them.
     */
    private int[][] cartoonSteps;
    /**
     * With holdActive set, the hold ends once animTick exceeds followActorId, and that end counts
     * as a finished script step.
     */
    // script rows: command id followed by its arguments
    private int animTick;
    private boolean isSpeaking;
    private boolean autoPlay;
    private static boolean isCgShowing = false;
    private int spotlightType;
    private int secondSpotlightType;
    private boolean holdActive;
    private int followActorId;
    /**
     * Both fields are reset when a paused sprite's animation finishes in scripted mode.
     */
    private boolean attackActive;
    private int attackFrames;
    private boolean inDialog;
    private boolean cartoonDone;
    /**
     * cartoonRunning selects scripted mode; cartoonStep counts completed waits (finished animations,
     * reached tile targets, elapsed holds).
     */
    /**
     * While true, commands that finish at once increment cartoonStep, so the scan in
     * runScriptStep goes on to the next row.
     */
    private boolean cartoonRunning;
    private boolean eventCartoon;
    /**
     * Counts scripted steps that are done. Both closing a dialogue and dismissing a message add
     * one while cartoonRunning is set.
     */
    /**
     * Index of the current script row. It is bumped whenever a blocking step finishes while
     * cartoonRunning is true, and reset to 0 by resetFlags and when a scene starts.
     */
    /**
     * Script cursor: the index of the cartoonSteps row that runScriptStep will execute. Command 10
     * resets it to 0 in most of its modes.
     */
    private int cartoonStep;
    private int eventId;
    /**
     * Tile-coordinate target that updateWorld walks the hero toward by setting direction key flags, x
     * first and then y.
     */
    /**
     * Guard for commands 2 and 9: once set, later runs of those rows do not overwrite the camera
     * target held in targetX and targetY.
     */
    private boolean moveActive;
    /**
     * With targetY, a target in tile units: the pixel value divided by tileSize, truncated
     * toward zero.
     */
    private int targetX;
    private int targetY;
    private String[] messageLines;
    /**
     * Per-step state for the auto-move and choice-dialog flow that gameState 16 and 17 drive.
     */
    private String dialogText;
    /**
     * Target x for each queue position (queueIndex); hands move toward a target only for positions
     * 0–3.
     */
    private int[] handSlotX;
    /**
     * Baseline y; hands are placed and drawn 40px above it.
     */
    private int minigameBaseY;
    /**
     * Spawn phase: 0 builds the sequence, 1 spawns one hand per wait, and 2 or more spawns
     * nothing.
     */
    private int spawnPhase;
    /**
     * Number of hands in a round; the round is won when handsCleared reaches it.
     */
    private int handsToClear;
    /**
     * Random hand ids for the round, generated in phase 0 and spawned in order by sequenceIndex.
     */
    private int[] handSequence;
    private int sequenceIndex;
    private boolean failed;
    /**
     * Failure reason set by updateMinigame(): 0 after a wrong pick, 1 after elapsed reaches timeLimit. It
     * selects which failure dialog appears.
     */
    private int failReason;
    /**
     * Set once handsCleared reaches handsToClear; this switches updateMinigame() to the success branch.
     */
    private boolean roundWon;
    /**
     * Ticks played this round; drawProgressBar fills 182 * elapsed / timeLimit pixels.
     */
    private int elapsed;
    private int timeLimit;
    /**
     * Number of hands cleared so far this round.
     */
    private int handsCleared;
    /**
     * False while the start menu or help is shown; set true when the first entry is confirmed, and
     * play begins.
     */
    private boolean minigameStarted;
    private boolean helpOpen;
    /**
     * Current help page, 0–3, cycled by confirm.
     */
    private int helpPage;
    /**
     * Start-menu cursor, 0 or 1.
     */
    private int startMenuCursor;
    String[] helpLines;
    private Image[] minigameImages;
    private int effectFrame;
    /**
     * While true, updateWorld does not call runScriptStep() in scripted mode.
     */
    private boolean effectRunning;
    /**
     * Achievements 6 to 9 require chapter above 8 as well as a level threshold.
     */
    /**
     * Compared against an actor's scriptId in isTriggeredBy.
     */
    /**
     * Story progress counter; doors and triggers compare it against fixed thresholds to decide
     * whether a move is allowed.
     */
    /**
     * Shared chapter counter. Command 10 advances it and uses it to pick spawn points, cutscenes
     * and scene order entries.
     */
    static int chapter = 0;
    private Image cgImage;
    /**
     * Written at indices 0 to 2 by commands 12 and 15, so it must be allocated with at least three
     * entries before those commands run.
     */
    private int[] effectParams;
    /**
     * How far the cutscene bars have slid in: the top row is drawn at y = -32 + offset and the
     * bottom row at screenHeight - offset.
     */
    private int letterboxOffset;
    private SpriteAnim currentEffect;
    private String[] effectText;
    private int storyId;
    private int choiceSetId;
    private int choiceCursor;
    /**
     * Answer options for the choice screen, one wrapped line array per option. They are built by
     * command 13 together with dialogQuestion, which stays null for the question-less choice id 5.
     */
    private String[][] choiceOptions;
    private String[] dialogQuestion;
    /**
     * Reset to 0 by some choice setups in command 13, and read by command 10 mode 10 to grant an
     * event reward only for a specific answer.
     */
    private int correctAnswers;
    /**
     * Static, final array of level names. Each name sits at a fixed index, so the order must not
     * change.
     */
    public static final String[] levelNames = {"\u6606\u4ed1", "\u56db\u795e\u6d1e\u4e00", "\u56db\u795e\u6d1e\u4e8c",
            "\u56db\u795e\u6d1e\u4e09", "\u56db\u795e\u6d1e\u56db", "\u7a7a\u4e2d\u98de\u884c", "\u6389\u843d\u5730",
            "\u59731\u5ba4\u5185", "\u86a9\u5c24\u4e3b\u57ce", "\u4e5d\u9ece\u91ce\u5916\u4e00",
            "\u4e5d\u9ece\u91ce\u5916\u4e8c", "\u6c34\u9762", "\u6574\u56fe", "\u5927\u96ea\u5c71\u4e00",
            "\u5927\u96ea\u5c71\u4e8c", "\u5927\u96ea\u5c71\u4e09", "\u8f69\u8f95\u57ce\u4e00",
            "\u8f69\u8f95\u57ce\u4e8c", "\u9ec4\u5e1d\u5ba4\u5185", "\u795e\u519c\u6d1e\u4e00",
            "\u795e\u519c\u6d1e\u4e8c", "\u795e\u519c\u6d1e\u4e09", "\u795e\u519c\u6d1e\u56db",
            "\u795e\u6728\u6797\u4e00", "\u6843\u56ed\u6751\u4e00", "\u6843\u56ed\u6751\u4e8c",
            "\u795e\u6728\u6797\u4e8c", "\u795e\u6728\u6797\u4e09", "\u86a9\u5c24\u623f", "\u6d77\u5e95\u4e00",
            "\u6d77\u5e95\u4e8c", "\u6d77\u5e95\u4e09", "\u6d77\u5e95\u56db", "\u6d77\u5e95\u4e94",
            "\u6781\u5bd2\u4e4b\u5730\u4e00", "\u6781\u5bd2\u4e4b\u5730\u4e8c", "\u6781\u5bd2\u4e4b\u5730\u4e09",
            "\u5927\u5a18\u5ba4\u5185", "\u4e1c\u701b\u5c9b\u4e00", "\u4e1c\u701b\u5c9b\u4e8c",
            "\u4e1c\u701b\u5c9b\u4e09", "\u5de8\u9e7f\u6218\u573a\u4e00", "\u9ec4\u5e1d\u5927\u8425",
            "\u9ec4\u5e1d\u5927\u5e10", "\u5de8\u9e7f\u6218\u573a\u4e8c", "\u5de8\u9e7f\u6218\u573a\u4e09",
            "\u6c11\u5c45"};
    /**
     * A second name list with its own indices, apart from levelNames.
     */
    /**
     * The save panel indexes this array with slotSceneIds[slot] - 60, so only counts 60 to 70 are
     * valid; a count of 68 shows entry 8.
     */
    /**
     * Indexed by sceneId - 60 for scenes 60 and above; for example, sceneId 68 selects index 8.
     */
    public static final String[] regionNames = {"", "", "", "", "", "", "", "", "\u65e0\u971c\u57ce\u7ed3\u754c",
            "\u5357\u5317\u4e4b\u6781", "\u5927\u5730\u56fe"};
    public static boolean isDemo = false;
    public static boolean isRecording = false;
    static int loopCount = 1;
    static int roleId = 1;
    static boolean isAlert = false;
    static boolean isWarned = false;
    static boolean altPose = false;
    /**
     * Achievements 3, 4 and 5 unlock at 10, 50 and 500.
     */
    static int battlesWon = 0;
    /**
     * Incremented once per collected type-65 object; achievement 25 unlocks at 10.
     */
    private static int collectCount = 0;
    static int roundCount = 0;
    /**
     * saveGame writes sceneId into this array at the slot index, and attributes[0] into
     * slotHeroLevels, so both need at least slot+1 entries.
     */
    int[] slotSceneIds;
    int[] slotHeroLevels;
    public static int Gamemode = 0;
    private static int nowNpcCp = 0;

    /**
     * Turns on event processing, records which tutorial runs and resets tutorialStep to 0, so the tutorial
     * always starts at its first step even if an earlier event stopped partway.
     */
    private static void startTutorial(int tutorialId) {
        tutorialActive = true;
        tutorialChapter = tutorialId;
        tutorialStep = 0;
    }

    /**
     * Every field is first set by its initializer and then assigned again below. The static event
     * fields are reset too, because they outlive any single canvas.
     */
    public Game(iApp iapp) {
        // sceneOrder is a list of scene numbers. Values repeat, so the same scene can appear at
        // more than one position.
        sceneOrder = new int[]{70, 0, 0, 1, 2, 3, 4, 4, 5, 6, 6, 7, 8, 8, 9, 11, 11, 12, 12, 13, 13, 15, 15, 16, 18, 19, 19,
                22, 22, 18, 28, 7, 12, 18, 23, 24, 24, 25, 25, 46, 23, 27, 27, 12, 29, 30, 30, 30, 30, 30, 30, 33, 33,
                30, 36, 37, 37, 16, 18, 25, 25, 19, 38, 40, 40, 43, 42, 45, 45, 4};
        cgFramesShown = 0;
        cgScrollX = 0;
        cgFrames = null;
        lastDirection = 0;
        archiveCursor = 0;
        blocked = false;
        capsizePending = false;
        arrowDirection = 0;
        showArrow = false;
        stepBackActive = false;
        stepBackStartX = 0;
        stepBackStartY = 0;
        stepBackSteps = 0;
        altSprites = false;
        battleStarted = false;
        yesNoDialog = false;
        achievementDialog = false;
        mechanismPrompt = false;
        meltIce = false;
        dialogTag = 0;
        mapName = null;
        objectNames = null;
        objectRecords = null;
        hasMoreText = false;
        listIndex = 0;
        hasMorePages = false;
        aboutPage = 0;
        infoPage = 0;
        arrowOffsetRising = true;
        newGamePending = false;
        mapOffsetX = 0;
        mapOffsetY = 0;
        tileset = null;
        layerCount = 0;
        mapBuffer = null;
        stripBuffer = null;
        mapCols = 0;
        mapRows = 0;
        tileWidth = 0;
        tileHeight = 0;
        layerNameCount = 0;
        // Tiles default to 16 pixels; tileWidth and tileHeight start at 0 on their own and are
        // separate from this value.
        tileSize = 16;
        redrawMap = false;
        // Volume starts at 100, taken here as full level.
        volume = 100;
        // slotUsed, effectParams, slotSceneIds and slotHeroLevels each start with three entries, so
        // code indexing them must stay within 0 to 2.
        slotUsed = (new boolean[] {
            false, false, false
        });
        charProgress = null;
        caught = false;
        skipBattleHelp = false;
        flashCount = 0;
        respawnTimers = null;
        fixedBattle = false;
        chasing = false;
        levelId = 0;
        shopPanel = null;
        buttonImages = null;
        portraitImage = null;
        cartoonSteps = null;
        animTick = 0;
        isSpeaking = false;
        autoPlay = false;
        spotlightType = -1;
        secondSpotlightType = -1;
        holdActive = false;
        followActorId = 0;
        attackActive = false;
        attackFrames = 0;
        inDialog = false;
        cartoonDone = false;
        cartoonRunning = false;
        eventCartoon = false;
        cartoonStep = 0;
        eventId = 0;
        moveActive = false;
        targetX = 0;
        targetY = 0;
        messageLines = null;
        dialogText = null;
        // Four menu x positions spaced 58 pixels apart (33, 91, 149, 207), for the default
        // 240-pixel width.
        handSlotX = (new int[] {
            33, 91, 149, 207
        });
        // With the default height, 320 / 2 + 30 = 190 pixels down.
        minigameBaseY = screenHeight / 2 + 30;
        spawnPhase = 0;
        handsToClear = 0;
        handSequence = null;
        sequenceIndex = 0;
        failed = false;
        failReason = 0;
        roundWon = false;
        elapsed = 0;
        timeLimit = 0;
        handsCleared = 0;
        minigameStarted = false;
        helpOpen = false;
        helpPage = 0;
        startMenuCursor = 0;
        helpLines = null;
        minigameImages = null;
        effectFrame = 0;
        effectRunning = false;
        cgImage = null;
        effectParams = (new int[] {
            0, 0, 0
        });
        letterboxOffset = 0;
        currentEffect = null;
        effectText = null;
        storyId = 0;
        choiceSetId = 0;
        choiceCursor = 0;
        choiceOptions = null;
        dialogQuestion = null;
        correctAnswers = 0;
        slotSceneIds = (new int[] {
            0, 0, 0
        });
        slotHeroLevels = (new int[] {
            0, 0, 0
        });
        // The Menu is built before instance is assigned, but it receives this directly, so it
        // still has a reference to the canvas.
        startupSequence = new Menu(this, 0);
        // Published before the worker thread starts and before loadRoleSettings runs, so code on
        // either path can reach the canvas through Game.instance.
        instance = this;
        nameFont = new BitmapFont();
        nameFont.loadFont("xmd");
        // Full-screen mode is requested before the font and images are set up; screenWidth and
        // screenHeight keep their fixed defaults whatever the real size turns out to be.
        setFullScreenMode(true);
        app = iapp;
        // In MIDP terms this asks for the system face, plain style and small size.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // fontCharWidth holds the advance width of a single wide glyph, not the value of
        // font.getHeight().
        fontCharWidth = font.charWidth('\u4F1F');
        // These images, and arrowSprite, are loaded once here and are not cleared by
        // releaseImages, so they stay available across scenes.
        confirmLabelImage = GraphicsUtil.loadImage("/ui/qdin.png");
        backLabelImage = GraphicsUtil.loadImage("/ui/fh.png");
        cornerImage = GraphicsUtil.loadImage("/ajjx.png");
        letterboxImage = GraphicsUtil.loadImage("/yp.png");
        arrowSprite = new SpriteAnim("/sjt.sprite", "/sjt.png");
        // Overrides the 0 given a few lines above; the starting direction is 1.
        lastDirection = 1;
        // The static event fields are reset here so that no event survives from an earlier canvas.
        tutorialActive = false;
        tutorialChapter = 0;
        tutorialStep = 0;
        // The initial state is chosen before the thread starts, so it is already set when run()
        // begins on the new thread.
        setState(0);
        // The worker thread runs this object's run() method, at the same time as the remaining
        // constructor lines.
        new Thread(this).start();
        // Runs last, after the thread has already started, so the thread's first pass may happen
        // before role settings are loaded.
        loadRoleSettings();
    }

    /**
     * Drops the references to the scene sprites and images.
     */
    private void releaseImages()
    {
        // Only scene-level references are cleared. raftSprite and titleImages are static, so clearing
        // them affects every user of those fields. Images loaded in the constructor, and fields
        // such as buttonImages, are left as they are.
        speakerNameImage = null;
        heroWalkSprite = null;
        handSprite = null;
        raftSprite = null;
        mapBuffer = null;
        sceneEffectSprite = null;
        spriteFlash = null;
        spriteBattleEffect = null;
        wholeMapImage = null;
        stripBuffer = null;
        titleImages = null;
        softkeyImages = null;
    }
    /*
     * Draws every screen of the game on an MIDP Canvas and rebuilds the shared inventory from saved
     * entries. paint first checks the static paused flag for a pause view, then dispatches on the
     * static screenState and, for screenState 3, on gameState. After that it overlays the exitConfirmStep
     * dialog, the two bottom-corner images and an optional full blackout. Other code only sets these
     * fields, so what is shown depends entirely on their values when the next repaint runs.
     * rebuildInventory is a static helper that sorts the items in the shared currentStage inventory into
     * three category arrays.
     */

    protected final void paint(Graphics graphics) {
      graphics.setFont(font);
      // pause screen with a blinking prompt
      if (paused) {
         // The counter advances only while paused, so the blink timing starts where it last
         // stopped.
         ++frameTick;
         if (frameTick > 999) {
            frameTick = 0;
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         graphics.drawString("\u6e38\u620f\u6682\u505c", screenWidth >> 1, screenHeight / 2 - 44, Graphics.HCENTER | Graphics.TOP);
         // frameTick % 15 runs 0 to 14, so the prompt shows for 11 of every 15 repaints and is
         // hidden for 4.
         if (frameTick % 15 <= 10) {
            graphics.drawString("\u63095\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
         }
         return;
      }

      switch (screenState) {
      case 0:
         this.startupSequence.paint(graphics);
         break;
      case 1:
         String question = "\u5f00\u542f\u97f3\u4e50\u5417\uff1f";
         String hint = "\uff08\u5173\u95ed\u97f3\u4e50\u6e38\u620f\u66f4\u52a0\u6d41\u7545\uff09";
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         graphics.drawString(question, screenWidth >> 1, (screenHeight >> 1) - 11, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString(hint, screenWidth >> 1, (screenHeight >> 1) + 11, Graphics.HCENTER | Graphics.TOP);
         graphics.setColor(16777215);
         // Anchor 32|4 pins the text to the bottom-left corner, and 32|8 pins the next label to
         // the bottom-right, above the two soft keys.
         graphics.drawString("\u662f", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         graphics.drawString("\u5426", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 2:
      case 4:
      case 6:
      case 45:
         this.drawLoading(graphics);
         break;
      case 3:
         // arrows swing back and forth between 0 and 6
         if (this.arrowOffsetRising) {
            this.arrowOffset += 1 << 1;
            if (this.arrowOffset >= 1 + 2 + 1 + 2) {
               this.arrowOffsetRising = false;
            }
         } else {
            this.arrowOffset -= 1 << 1;
            if (this.arrowOffset <= 0) {
               this.arrowOffsetRising = true;
            }
         }

         if (gameState == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(titleImages[0], 0, 0, 0);
            graphics.drawImage(titleImages[1], screenWidth / 2, 64 + 31 + 12, Graphics.HCENTER | Graphics.TOP);
         }

         if (gameState == 1) {
            graphics.drawImage(titleImages[0], 0, 0, 0);
            graphics.drawImage(titleImages[1], screenWidth / 2, 64 + 31 + 12, Graphics.HCENTER | Graphics.TOP);
            // The left arrow moves right by arrowOffset, and the mirrored copy (transform 2) moves
            // left by the same amount, so the pair pulses toward and away from each other.
            graphics.drawImage(titleImages[2], screenWidth / 2 - 45 - 34 + this.arrowOffset, 128 + 99 + 50, 0);
            GraphicsUtil.drawTransformedImage(graphics, titleImages[2], (byte) Sprite.TRANS_MIRROR, screenWidth / 2 + 45 + 8 - this.arrowOffset, 128 + 99 + 50);
            // mainMenuCursor picks the frame after the three fixed images, so titleImages must hold at
            // least mainMenuCursor + 4 entries.
            graphics.drawImage(titleImages[this.mainMenuCursor + 3], screenWidth / 2, 128 + 99 + 48, Graphics.HCENTER | Graphics.TOP);
         }

         if (gameState == 5) {
            // Three slots, each two text lines tall, plus 3 pixels of padding above and below give
            // 6 + 6 * lineSpacing.
            int panelHeight = 6 + 6 * GraphicsUtil.lineSpacing;
            // The panel is 160 wide and starts 80 left of centre, so it is horizontally centred;
            // the 154-wide highlight leaves the 3-pixel border on each side.
            int panelX = screenWidth / 2 - 60 - 10 - 10;
            int panelY = screenHeight / 2 - panelHeight / 2;
            drawColoredPanel(graphics, uiImages, panelX, panelY, 160, panelHeight, 16449435);
            graphics.setColor(9876112);
            // archiveCursor is the selected slot; with lineSpacing 16 and archiveCursor 2, the highlight starts 67
            // pixels below panelY.
            graphics.fillRect(panelX + 3, panelY + 3 + (GraphicsUtil.lineSpacing << 1) * this.archiveCursor, 154, GraphicsUtil.lineSpacing << 1);

            for (int slot = 0; slot < 3; ++slot) {
               if (this.slotUsed[slot]) {
                  graphics.setColor(0);
                  // Counts below 60 name an entry in levelNames; higher counts fall through to
                  // regionNames.
                  if (this.slotSceneIds[slot] < 60) {
                     graphics.drawString("" + levelNames[this.slotSceneIds[slot]], screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
                  } else {
                     graphics.drawString("" + regionNames[this.slotSceneIds[slot] - 60], screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
                  }

                  graphics.drawString("\u4eba\u7269\u7b49\u7ea7\uff1a" + this.slotHeroLevels[slot], screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
               } else {
                  graphics.setColor(0);
                  // An empty slot has one line of text, so it is lowered by half a line to sit
                  // centred in its two-line band.
                  graphics.drawString("\u65e0\u5b58\u6863", screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing / 2, Graphics.HCENTER | Graphics.TOP);
               }
            }
         }

         if (gameState == 2) {
            this.drawInfoPage(graphics);
         }

         if (gameState == 3) {
            this.paintAbout(graphics);
         }

         if (gameState == 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawPanel(graphics, uiImages, 0, 0, screenWidth, screenHeight);
            GraphicsUtil.drawOutlinedText(graphics, "\u6e38\u620f\u8bbe\u7f6e", screenWidth >> 1, 10, 1525021, 7535032, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(2820611);
            if (musicOn) {
               graphics.drawString("\u6e38\u620f\u97f3\u6548\uff1a\u5f00", screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
            } else {
               graphics.drawString("\u6e38\u620f\u97f3\u6548\uff1a\u5173", screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
            }
         }

         if (gameState == 6) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(-1);
            graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", screenWidth / 2, screenHeight / 2 - 11, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("\u662f", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("\u5426", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
         }

         if (gameState == 14) {
            GraphicsUtil.resetClip(graphics);
            // The panel height is 5 pixels of padding, 22 pixels per menu item, then 5 more: three
            // items give 76.
            this.drawDialog(graphics, 20, screenHeight / 2 - 32, screenWidth - 40, 5 + this.messageLines.length * 22 + 5);
         }

         // full-screen confirmation dialog; exitConfirmStep - 1 selects the variant
         if (this.exitConfirmStep > 0) {
            // This overlay is checked after all the gameState branches and fills the screen black,
            // so it hides whatever they drew. Only exitConfirmStep 1 and 2 draw anything besides that
            // black fill.
            int dialogStep = this.exitConfirmStep - 1;
            Image dialog = this.dialogImage;
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (dialogStep == 0) {
               graphics.setColor(-1);
               graphics.drawString("\u786e\u5b9a\u9000\u51fa", screenWidth / 2, screenHeight / 2 - 11, Graphics.HCENTER | Graphics.TOP);
               graphics.setColor(16711680);
               graphics.drawString("\u5426", 0, screenHeight - 22, 0);
               graphics.setColor(65280);
               graphics.drawString("\u662f", screenWidth - 20, screenHeight - 22, 0);
            }

            if (dialogStep == 1) {
               // The image variant reads dialogImage's height, so dialogImage must be loaded
               // before exitConfirmStep is set to 2.
               graphics.drawImage(dialog, screenWidth / 2, screenHeight / 2 - dialog.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
               graphics.setColor(65280);
               graphics.drawString("\u786e\u5b9a", 0, screenHeight - 22, 0);
               graphics.setColor(16711680);
               graphics.drawString("\u9000\u51fa", screenWidth - 40, screenHeight - 22, 0);
            }
         }
         break;
      case 5:
         this.drawGame(graphics);
         break;
      case 7:
         int[] xPositions = new int[]{16, 54, 88, 126, 164, 200};
         int[] yPositions = new int[]{38, 61, 38, 61, 61, 61};
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         // cgFrames[6] is the background, scrolled left by cgScrollX pixels.
         graphics.drawImage(this.cgFrames[6], 0 - this.cgScrollX, 0, 0);
         // cgFramesShown reveals the overlay frames one by one, each at its own fixed position: 1
         // shows frame 0, and 3 shows frames 0 to 2, up to all six at 6.
         if (this.cgFramesShown > 0) {
            graphics.drawImage(this.cgFrames[0], xPositions[0], yPositions[0], 0);
         }

         if (this.cgFramesShown >= 2) {
            graphics.drawImage(this.cgFrames[1], xPositions[1], yPositions[1], 0);
         }

         if (this.cgFramesShown >= 3) {
            graphics.drawImage(this.cgFrames[2], xPositions[2], yPositions[2], 0);
         }

         if (this.cgFramesShown >= 4) {
            graphics.drawImage(this.cgFrames[3], xPositions[3], yPositions[3], 0);
         }

         if (this.cgFramesShown >= 5) {
            graphics.drawImage(this.cgFrames[4], xPositions[4], yPositions[4], 0);
         }

         if (this.cgFramesShown >= 6) {
            graphics.drawImage(this.cgFrames[5], xPositions[5], yPositions[5], 0);
         }

         GraphicsUtil.resetClip(graphics);
         graphics.drawImage(cornerImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 46:
         this.battleScreen.paint(graphics);
         break;
      case 47:
         this.drawLoading(graphics);
         break;
      default:
         break;
      }

      GraphicsUtil.resetClip(graphics);
      // Both corner images are inset 15 pixels from the side and 4 from the bottom, and they are
      // drawn after the screen content so they stay on top. They are skipped when gameState is 12.
      if (gameState != 12) {
         if (this.leftSoftkeyImage != null) {
            graphics.drawImage(this.leftSoftkeyImage, 15, screenHeight - this.leftSoftkeyImage.getHeight() - 4, 0);
         }

         if (this.rightSoftkeyImage != null) {
            graphics.drawImage(this.rightSoftkeyImage, screenWidth - this.rightSoftkeyImage.getWidth() - 15, screenHeight - this.rightSoftkeyImage.getHeight() - 4, 0);
         }
      }

      // When screenBlanked is set, every screen is blanked except loading states 2, 4, 6 and 45.
      // Because this fill runs last, it also covers the corner images.
      if (this.screenBlanked && screenState != 4 && screenState != 2 && screenState != 6 && screenState != 45) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
      }

   }

    public static void rebuildInventory() {
      currentStage.reloadBaseStats();
      currentStage.rebuildActiveSlots();
      currentStage.rebuildEquippedItems();
      Inventory inventory;
      (inventory = currentStage.inventory).items = null;
      inventory.basicItems = null;
      inventory.toolItems = null;
      inventory.specialItems = null;
      if (inventory.entries != null) {
         for (int i = 0; i < inventory.categoryCounts.length; ++i) {
            inventory.categoryCounts[i] = 0;
         }

         // Each entry row supplies the two Equipment constructor arguments from columns 0 and 1.
         inventory.items = new Equipment[inventory.entries.length];

         // first pass: count items per category
         for (int i = 0; i < inventory.items.length; ++i) {
            inventory.items[i] = new Equipment(inventory.entries[i][0], inventory.entries[i][1]);
            if (inventory.items[i].kind != 0 && inventory.items[i].kind != 1 && inventory.items[i].kind != 2 && inventory.items[i].kind != 3 && inventory.items[i].kind != 6) {
               if (inventory.items[i].kind == 4) {
                  inventory.categoryCounts[1]++;
               } else if (inventory.items[i].kind == 5) {
                  inventory.categoryCounts[2]++;
               }
            } else {
               inventory.categoryCounts[0]++;
            }
         }

         // An array is allocated only for a non-empty category. An empty category stays null.
         if (inventory.categoryCounts[0] != 0) {
            inventory.basicItems = new Equipment[inventory.categoryCounts[0]];
         }

         if (inventory.categoryCounts[1] != 0) {
            inventory.toolItems = new Equipment[inventory.categoryCounts[1]];
         }

         if (inventory.categoryCounts[2] != 0) {
            inventory.specialItems = new Equipment[inventory.categoryCounts[2]];
         }

         // The counts are zeroed again so they can serve as write cursors in the second pass; when
         // it ends they hold each category's size once more.
         for (int i = 0; i < inventory.categoryCounts.length; ++i) {
            inventory.categoryCounts[i] = 0;
         }

         // second pass: fill the per-category arrays
         for (int i = 0; i < inventory.items.length; ++i) {
            if (inventory.items[i].kind != 0 && inventory.items[i].kind != 1 && inventory.items[i].kind != 2 && inventory.items[i].kind != 3 && inventory.items[i].kind != 6) {
               if (inventory.items[i].kind == 4) {
                  inventory.toolItems[inventory.categoryCounts[1]++] = inventory.items[i];
               } else if (inventory.items[i].kind == 5) {
                  inventory.specialItems[inventory.categoryCounts[2]++] = inventory.items[i];
               }
            } else {
               inventory.basicItems[inventory.categoryCounts[0]++] = inventory.items[i];
            }
         }
      }

   }

    /*
     * Renders one frame of a tile-mapped game screen on a MIDP Canvas: a scrolling tile map, animated
     * map effects, depth-sorted sprites, and then UI layers chosen by a static game-state code.
     * drawGame keeps an off-screen map buffer one tile larger than the view. On a full redraw it
     * paints every visible tile of every layer; otherwise it shifts the buffer by one tile and paints
     * only the newly exposed column or row, using lastTileX and lastTileY to know which tile sits at
     * the buffer origin. Camera offsets, sprite and effect arrays, dialog lines and flags such as
     * cartoonRunning, spotlight and caught are set elsewhere and read here each frame. Some drawing
     * steps also change state: the flash counter moves toward state 45, dialog and CG display clear
     * inputLocked, and a CG skip advances cartoonStep.
     */
    /*
     * A Canvas that also implements Runnable; the instance fields hold per-frame drawing state, while
     * the static ones (screen size, gameState, frame counters, shared images) are shared with other
     * code through the class.
     */

    private void drawGame(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            GraphicsUtil.resetClip(g);
            if (this.redrawMap) {
                // rebuild the whole map buffer
                for (int layer = 0; layer < this.layerCount; layer++) {
                    Image image = this.tileset;
                    // Tile at the left screen edge: with mapOffsetX = -50 and tileSize 16, 50 / 16
                    // gives column 3.
                    int startCol = -this.mapOffsetX / this.tileSize;
                    int startRow = -this.mapOffsetY / this.tileSize;
                    // The extra column and row cover the partly visible tiles at the far edges
                    // when the camera is not tile-aligned.
                    int endCol = startCol + this.viewCols + 1;
                    int endRow = startRow + this.viewRows + 1;
                    // Tiles per row of the tileset image, used to turn a tile index into a source
                    // position.
                    int tilesPerRow = this.tileset.getWidth() / this.tileSize;
                    for (int row = startRow; row < endRow; row++) {
                        int drawY = (row - startRow) * this.tileSize;
                        // Cells outside the map are skipped and keep whatever the buffer held
                        // before; they are not cleared here.
                        if (row >= 0 && row < this.mapRows) {
                            for (int col = startCol; col < endCol; col++) {
                                if (col >= 0 && col < this.mapCols) {
                                    int drawX = (col - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][col][row];
                                    byte flip = this.tileFlips[layer][col][row];
                                    if (tile >= 0) {
                                        // The clip limits drawing to one tile cell, so drawing the
                                        // whole tileset shifted by the source position shows only
                                        // the wanted tile.
                                        this.mapGraphics.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                                        // Example: a 128-pixel-wide tileset of 16-pixel tiles has
                                        // 8 tiles per row, so tile 19 comes from srcX = 3 * 16 =
                                        // 48 and srcY = 2 * 16 = 32.
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        // For flip 1 the source y is measured from the tileset's
                                        // bottom edge, for flip 2 the source x from its right
                                        // edge, and for 3 both, which places the tile correctly in
                                        // a tileset mirrored vertically, horizontally or both.
                                        if (flip == 1) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, image, (byte) Sprite.TRANS_MIRROR_ROT180, drawX - srcX,
                                                    drawY - (image.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, image, (byte) Sprite.TRANS_MIRROR,
                                                    drawX - (image.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, image, (byte) Sprite.TRANS_ROT180,
                                                    drawX - (image.getWidth() - srcX - this.tileSize),
                                                    drawY - (image.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(image, drawX - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Records the buffer origin so the next frame's incremental path can compare
                    // the camera against it.
                    this.lastTileX = startCol;
                    this.lastTileY = startRow;
                }
                this.redrawMap = false;
            } else {
                // shift the map buffer by one tile and draw only the new column or row
                int startCol = -this.mapOffsetX / this.tileSize;
                int startRow = -this.mapOffsetY / this.tileSize;
                // The same tile counts as a full redraw; lastCol and lastRow are the far-edge
                // tiles that become exposed on a move right or down.
                int cols = this.viewCols + 1;
                int rows = this.viewRows + 1;
                int lastRow = startRow + rows - 1;
                int lastCol = startCol + cols - 1;
                int tilesPerRow = this.tileset.getWidth() / this.tileSize;
                // Removes any single-tile clip left on mapGraphics so the band copies cover the
                // whole buffer.
                this.mapGraphics.setClip(0, 0, this.mapBuffer.getWidth(), this.mapBuffer.getHeight());
                // Only one of the four shifts runs per frame; if the camera crossed a tile
                // boundary on both axes, the horizontal shift runs now and the vertical one on the
                // next frame, because lastTileY stays unchanged.
                if (this.lastTileX < startCol) {
                    // Camera moved right by one tile: each row band is copied into the strip one
                    // tile to the left and written back, which moves the buffer contents left.
                    for (int row = this.viewRows; row >= 0; row--) {
                        int stripY = row * this.tileWidth;
                        // The strip is filled first so no pixels from an earlier band stay in it.
                        this.stripGraphics.fillRect(0, 0, this.stripBuffer.getWidth(), this.stripBuffer.getHeight());
                        this.stripGraphics.drawImage(this.mapBuffer, -this.tileWidth, -stripY, 0);
                        this.mapGraphics.drawImage(this.stripBuffer, 0, stripY, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        // Only the rightmost buffer column, lastCol, is repainted, and nothing is
                        // drawn when it lies outside the map.
                        if (lastCol >= 0 && lastCol < this.mapCols) {
                            for (int row = startRow; row < startRow + rows; row++) {
                                if (row >= 0 && row < this.mapRows) {
                                    int drawY = (row - startRow) * this.tileSize;
                                    int drawX = (lastCol - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][lastCol][row];
                                    byte flip = this.tileFlips[layer][lastCol][row];
                                    if (tile >= 0) {
                                        this.mapGraphics.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR_ROT180, drawX - srcX,
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_ROT180,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, drawX - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileX = startCol;
                } else if (this.lastTileX > startCol) {
                    for (int row = this.viewRows; row >= 0; row--) {
                        this.stripGraphics.drawImage(this.mapBuffer, 0, -(row * this.tileSize), 0);
                        this.mapGraphics.drawImage(this.stripBuffer, this.tileWidth, row * this.tileSize, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        if (startCol >= 0 && startCol < this.mapCols) {
                            for (int row = startRow; row < startRow + rows; row++) {
                                if (row >= 0 && row < this.mapRows) {
                                    int drawY = (row - startRow) * this.tileSize;
                                    byte tile = this.tileLayers[layer][startCol][row];
                                    byte flip = this.tileFlips[layer][startCol][row];
                                    if (tile >= 0) {
                                        // The new column always sits at buffer x 0, so the clip
                                        // and offsets use 0 where the other branches use drawX.
                                        this.mapGraphics.setClip(0, drawY, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR_ROT180, 0 - srcX,
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR,
                                                    0 - (this.tileset.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_ROT180,
                                                    0 - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, 0 - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileX = startCol;
                } else if (this.lastTileY < startRow) {
                    for (int row = 1; row <= this.viewRows; row++) {
                        this.stripGraphics.fillRect(0, 0, this.stripBuffer.getWidth(), this.stripBuffer.getHeight());
                        this.stripGraphics.drawImage(this.mapBuffer, 0, -row * this.tileHeight, 0);
                        this.mapGraphics.drawImage(this.stripBuffer, 0, (row - 1) * this.tileHeight, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        if (lastRow >= 0 && lastRow < this.mapRows) {
                            for (int col = startCol; col < startCol + cols; col++) {
                                if (col >= 0 && col < this.mapCols) {
                                    int drawY = (lastRow - startRow) * this.tileSize;
                                    int drawX = (col - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][col][lastRow];
                                    byte flip = this.tileFlips[layer][col][lastRow];
                                    if (tile >= 0) {
                                        this.mapGraphics.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR_ROT180, drawX - srcX,
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_ROT180,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, drawX - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileY = startRow;
                } else if (this.lastTileY > startRow) {
                    for (int row = this.viewRows; row >= 0; row--) {
                        this.stripGraphics.fillRect(0, 0, this.stripBuffer.getWidth(), this.stripBuffer.getHeight());
                        this.stripGraphics.drawImage(this.mapBuffer, 0, -(row * this.tileSize), 0);
                        this.mapGraphics.drawImage(this.stripBuffer, 0, (row + 1) * this.tileSize, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        if (startRow >= 0 && startRow < this.mapRows) {
                            for (int col = startCol; col < startCol + cols; col++) {
                                if (col >= 0 && col < this.mapCols) {
                                    int drawX = (col - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][col][startRow];
                                    byte flip = this.tileFlips[layer][col][startRow];
                                    if (tile >= 0) {
                                        this.mapGraphics.setClip(drawX, 0, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR_ROT180, drawX - srcX,
                                                    0 - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_MIRROR,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize), 0 - srcY);
                                        } else if (flip == 3) {
                                            GraphicsUtil.drawTransformedImage(this.mapGraphics, this.tileset, (byte) Sprite.TRANS_ROT180,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    0 - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, drawX - srcX, 0 - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileY = startRow;
                }
            }
            // Sub-tile offset of the buffer: mapOffsetX = -50 with tileSize 16 gives -50 + 3 * 16 =
            // -2, so the buffer is drawn 2 pixels left of the screen edge.
            int bufferX = this.mapOffsetX + -this.mapOffsetX / this.tileSize * this.tileSize;
            int bufferY = this.mapOffsetY + -this.mapOffsetY / this.tileSize * this.tileSize;
            g.drawImage(this.mapBuffer, bufferX, bufferY, 0);
            // In scene 70 a single whole-map image is drawn over the tile buffer at the camera
            // offset.
            if (this.sceneId == 70) {
                g.drawImage(this.wholeMapImage, this.mapOffsetX, this.mapOffsetY, 0);
            }
            GraphicsUtil.resetClip(g);
            for (int i = 0; i < effectCount; i++) {
                if (this.effects[i] != null) {
                    HitBox effect = this.effects[i];
                    // An effect counts as off screen only when the square of side size around (x,
                    // y) lies wholly past one screen edge; with mapOffsetX = -100, an effect at x 90
                    // with size 20 ends at 100 and is culled.
                    boolean outside = effect.offsetX + effect.cullSize / 2 <= -this.mapOffsetX || effect.offsetY + effect.cullSize / 2 <= -this.mapOffsetY
                            || effect.offsetX - effect.cullSize / 2 >= -this.mapOffsetX + screenWidth
                            || effect.offsetY - effect.cullSize / 2 >= -this.mapOffsetY + screenHeight;
                    // Scene 70 draws every visible effect without culling.
                    if ((this.sceneId == 70 || !outside) && this.effects[i].active) {
                        if (effect.active) {
                            effect.sprite.draw(g, effect.offsetX + this.mapOffsetX, effect.offsetY + this.mapOffsetY);
                        }
                    }
                }
            }
            // collect on-screen sprites and sort them by y so lower ones are drawn on top
            int visibleCount = 0;
            // Sized from spriteCount on every frame; only the first visibleCount entries are
            // filled.
            int[] order = new int[this.spriteCount];
            int[] depth = new int[this.spriteCount];
            // order keeps the original slot numbers, so slot 0 can still be recognised after
            // sorting.
            for (int i = 0; i < depth.length; i++) {
                if (isOnScreen(this.sprites[i])) {
                    depth[visibleCount] = this.sprites[i].y;
                    order[visibleCount] = i;
                    visibleCount++;
                }
            }
            // Exchange sort by ascending y: sprites with a smaller y are drawn first, and those
            // with a larger y cover them.
            for (int i = 0; i < visibleCount; i++) {
                for (int k = i + 1; k < visibleCount; k++) {
                    if (depth[i] > depth[k]) {
                        int tmpDepth = depth[i];
                        depth[i] = depth[k];
                        depth[k] = tmpDepth;
                        int tmpIndex = order[i];
                        order[i] = order[k];
                        order[k] = tmpIndex;
                    }
                }
            }
            for (int i = 0; i < visibleCount; i++) {
                if (this.sprites[order[i]] != null && this.sprites[order[i]].active) {
                    Actor sprite = this.sprites[order[i]];
                    // During a cutscene, sprites with ids 63, 64, 101, 65 and 56 are hidden; id 65
                    // with status 1 is hidden at all times.
                    if ((!this.cartoonRunning || sprite.type != 63) && (!this.cartoonRunning || sprite.type != 64)
                            && (!this.cartoonRunning || sprite.type != 101) && (!this.cartoonRunning || sprite.type != 65)
                            && (!this.cartoonRunning || sprite.type != 56) && (sprite.type != 65 || sprite.action != 1)) {
                        // Slot 0 and id 101 are drawn in this pass only when altSprites is false;
                        // otherwise they wait for the later pass. Id 88 is drawn only outside
                        // cutscenes.
                        if (order[i] != 0 && sprite.type != 101) {
                            if (sprite.type != 88) {
                                sprite.draw(g, this.mapOffsetX, this.mapOffsetY);
                            } else if (!this.cartoonRunning) {
                                sprite.draw(g, this.mapOffsetX, this.mapOffsetY);
                            }
                        } else if (!this.altSprites) {
                            sprite.draw(g, this.mapOffsetX, this.mapOffsetY);
                        }
                        // For an active sprite with id 1 to 63 that is not in the excluded list,
                        // outside cutscenes and menu states 30 and 31, a 90 by 26 panel is drawn
                        // centred at the top with the name chosen by the player's touchedType.
                        if (sprite.type != 63 && sprite.type != 64 && sprite.type != 56 && sprite.type != 1 && sprite.type != 3
                                && sprite.type != 4 && sprite.type != 2 && sprite.type != 65 && sprite.type != 127
                                && sprite.type != 66 && sprite.type != 68 && sprite.type > 0 && sprite.type <= 63
                                && sprite.touching && !this.cartoonRunning && this.player.touchedType != 0
                                && gameState != 30 && gameState != 31) {
                            drawPanel(g, uiImages, (screenWidth - 90) >> 1, 0, 90, 26);
                            g.setColor(0);
                            // Anchor 17 is TOP | HCENTER, so the name is centred on screenWidth /
                            // 2.
                            g.drawString(GameDataTables.characterNames[this.player.touchedType], screenWidth >> 1, 3, Graphics.HCENTER | Graphics.TOP);
                        }
                        // Outside cutscenes, sprite id 1 gets a bubble while the player is active,
                        // in addition to any sprite flagged with showBubble or showMarker.
                        if (!this.cartoonRunning && sprite.type == 1 && this.player.touching) {
                            sprite.drawBubble(g, sprite.x + this.mapOffsetX, sprite.y + this.mapOffsetY - sprite.height);
                        }
                        if (sprite.showBubble || sprite.showMarker) {
                            sprite.drawBubble(g, sprite.x + this.mapOffsetX, sprite.y + this.mapOffsetY - sprite.height);
                        }
                    }
                }
            }
            // A second pass after all other sprites, so slot 0 and id 101 overlap everything; slot
            // 0 gets the emote bubble only when holdActive is set and followActorId equals its id.
            if (this.altSprites) {
                for (int i = 0; i < visibleCount; i++) {
                    if ((order[i] == 0 || this.sprites[order[i]].type == 101) && this.sprites[order[i]].active
                            && (!this.cartoonRunning || this.sprites[order[i]].type != 101)) {
                        Actor sprite = this.sprites[order[i]];
                        sprite.draw(g, this.mapOffsetX, this.mapOffsetY);
                        if (order[i] == 0 && this.holdActive && this.followActorId == sprite.type) {
                            sprite.drawBubble(g, sprite.x + this.mapOffsetX, sprite.y + this.mapOffsetY - sprite.height);
                        }
                    }
                }
            }
            // Black covers everything drawn so far; a spotlight id of 0 or less disables that
            // slot, and any sprite with showBubble still gets its bubble.
            if (this.isSpeaking) {
                // darken everything and draw only the highlighted sprites
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                for (int i = 0; i < visibleCount; i++) {
                    if (this.sprites[order[i]] != null && this.sprites[order[i]].active) {
                        Actor sprite = this.sprites[order[i]];
                        if (this.spotlightType > 0 && sprite.type == this.spotlightType) {
                            sprite.draw(g, this.mapOffsetX, this.mapOffsetY);
                        }
                        if (this.secondSpotlightType > 0 && sprite.type == this.secondSpotlightType) {
                            sprite.draw(g, this.mapOffsetX, this.mapOffsetY);
                        }
                        if (sprite.showBubble) {
                            sprite.drawBubble(g, sprite.x + this.mapOffsetX, sprite.y + this.mapOffsetY - sprite.height);
                        }
                    }
                }
            }
            if (!this.cartoonRunning) {
                // blinking arrow at the screen edge
                if (this.showArrow && frameTick % 20 > 3) {
                    if (this.arrowDirection == 0) {
                        arrowSprite.draw(g, screenWidth / 2, 80);
                    }
                    if (this.arrowDirection == 1) {
                        arrowSprite.draw(g, screenWidth / 2, screenHeight - 80);
                    }
                    if (this.arrowDirection == 2) {
                        arrowSprite.draw(g, 20, screenHeight / 2);
                    }
                    if (this.arrowDirection == 3) {
                        arrowSprite.draw(g, screenWidth - 20, screenHeight / 2);
                    }
                }
            }
            GraphicsUtil.resetClip(g);
            if (!this.cartoonRunning) {
                if (gameState != 20 && gameState != 12) {
                    // Anchor 36 is BOTTOM | LEFT, which puts the softkey image in the lower-left
                    // corner; it is hidden on the world map and the info panel.
                    g.drawImage(this.softkeyImages[0], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            if (!this.cartoonRunning && gameState != 20) {
                // scene name written vertically in the top-left corner
                if (this.sceneId != 70) {
                    // Each character is drawn alone, 20 pixels below the one before, so the name
                    // reads top to bottom; scene 70 shows no name.
                    if (this.sceneId < 60) {
                        for (int i = 0; i < levelNames[this.sceneId].length(); i++) {
                            GraphicsUtil.drawOutlinedText(g,
                                    new StringBuffer().append("").append(levelNames[this.sceneId].charAt(i)).toString(), 1,
                                    1 + i * 20, 0, 16777215, 0);
                        }
                    } else {
                        // Scenes 60 and above take their name from regionNames; sceneId 68, for
                        // example, uses index 8.
                        for (int i = 0; i < regionNames[this.sceneId - 60].length(); i++) {
                            GraphicsUtil.drawOutlinedText(g,
                                    new StringBuffer().append("").append(regionNames[this.sceneId - 60].charAt(i)).toString(),
                                    1, 1 + i * 20, 0, 16777215, 0);
                        }
                    }
                }
            }
            if (gameState == 14) {
                GraphicsUtil.resetClip(g);
                // The popup box grows with the text: three lines give a height of 3 * lineSpacing +
                // 8, with the top 32 pixels above mid-screen.
                drawDialog(g, 20, screenHeight / 2 - 32, screenWidth - 40, this.messageLines.length * GraphicsUtil.lineSpacing + 8);
            }
            if (gameState == 12) {
                menuScreen.paint(g);
            }
            if (gameState == 30 || gameState == 31) {
                // Menus are drawn only while shopExitState is 0.
                if (gameState == 31) {
                    if (shopExitState == 0) {
                    }
                } else if (shopExitState == 0) {
                    this.shopPanel.paint(g);
                }
            }
            if (gameState == 15) {
                RewardScreen.drawRewardScreen(g);
            }
            if (gameState == 17) {
                drawOptionPanel(g, this.choiceOptions.length, this.choiceCursor, this.dialogQuestion, this.choiceOptions);
            }
            if (gameState == 20) {
                paintMinigame(g);
            }
            if (this.effectRunning) {
                // Only the first overlay argument is passed, so effectParams must be non-null
                // whenever effectRunning is set.
                drawEffect(g, this.effectParams[0]);
            }
            GraphicsUtil.resetClip(g);
            // flashCount rises before the test, so frames with odd counts end white and even
            // counts end black; at 12 the state becomes 45, and further counts while flashing
            // stays on do not trigger it again.
            if (this.caught) {
                // alternate white and black frames, then change state
                this.flashCount++;
                g.setColor(16777215);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (this.flashCount % 2 == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (this.flashCount == 12) {
                    setState(45);
                }
            } else {
                this.flashCount = 0;
            }
            if (this.cartoonRunning && !this.eventCartoon) {
                // letterbox bars at top and bottom
                GraphicsUtil.resetClip(g);
                // screenWidth / 16 bar images of 16 pixels span the width (240 / 16 = 15); a width
                // that is not a multiple of 16 leaves a gap at the right.
                for (int i = 0; i < screenWidth / 16; i++) {
                    g.drawImage(letterboxImage, i * 16, -32 + this.letterboxOffset, 0);
                }
                for (int i = 0; i < screenWidth / 16; i++) {
                    // The bottom row uses transform 3 and is anchored top-left at screenHeight -
                    // offset, so it slides up as the offset grows.
                    GraphicsUtil.drawTransformedImage(g, letterboxImage, (byte) Sprite.TRANS_ROT180, i * 16, screenHeight - this.letterboxOffset);
                }
            }
            if (gameState == 16) {
                drawSubtitles(g);
            }
            if (gameState == 10) {
                // dialog box with portrait and two lines of text
                g.setClip(0, 0, screenWidth, screenHeight);
                // Top of the text area: 320 - 50 = 270 at the default height; the name box sits 27
                // + 1 pixels above it, at y 242.
                int boxTop = screenHeight - 50;
                // speakerId 1 puts the portrait on the right (anchor 40, BOTTOM | RIGHT, at
                // screenWidth + 20, so its right 20 pixels fall off screen) and the name box on
                // the left; any other value mirrors this.
                if (this.speakerId == 1) {
                    if (this.portraitImage != null) {
                        g.drawImage(this.portraitImage, screenWidth + 20, screenHeight - 45, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    g.drawImage(dialogBoxImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(nameBoxImage, 1, screenHeight - 50 - 1 - 27, 0);
                    if (this.speakerNameImage != null) {
                        g.drawImage(this.speakerNameImage, 42, screenHeight - 50 - 1 - 27 + 7, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    if (this.portraitImage != null) {
                        g.drawImage(this.portraitImage, 0, screenHeight - 45, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.drawImage(dialogBoxImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(nameBoxImage, screenWidth - 84, screenHeight - 50 - 1 - 27, 0);
                    if (this.speakerNameImage != null) {
                        g.drawImage(this.speakerNameImage, screenWidth - 84 + 41, screenHeight - 50 - 1 - 27 + 7, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                // Centres a row of screenWidth / charWidth - 1 characters: with charWidth 12, 19 *
                // 12 = 228 and textX = (240 - 228) / 2 = 6.
                int textX = (screenWidth - (screenWidth / GraphicsUtil.charWidth - 1) * GraphicsUtil.charWidth) / 2;
                // Two lines show while another line follows lineIndex, one line shows on the last
                // line, and none show once lineIndex is past the end.
                if (this.lineIndex < this.dialogLines.length - 1) {
                    drawColoredText(g, this.dialogLines[this.lineIndex], textX, boxTop + 4, 0, 16711680, this.charProgress[0]);
                    drawColoredText(g, this.dialogLines[this.lineIndex + 1], textX, boxTop + 4 + GraphicsUtil.lineSpacing, 0,
                            16711680, this.charProgress[1]);
                } else if (this.lineIndex == this.dialogLines.length - 1) {
                    drawColoredText(g, this.dialogLines[this.lineIndex], textX, boxTop + 4, 0, 16711680, this.charProgress[0]);
                }
                // Input stays disabled on every frame the dialog is drawn.
                inputLocked = false;
            }
            // The CG screen covers all earlier layers with black and then draws the image at the
            // origin.
            if (isCgShowing) {
                GraphicsUtil.resetClip(g);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(this.cgImage, 0, 0, 0);
                this.cgTimer++;
                // The skip prompt and the skip check begin only after 10 frames, so an earlier
                // skip press has no effect here; anchor 40 puts the prompt in the bottom-right
                // corner.
                if (this.cgTimer > 10) {
                    GraphicsUtil.drawOutlinedText(g, "按右软键跳过", screenWidth - 5, screenHeight - 5, 14125633, 16777215, Graphics.BOTTOM | Graphics.RIGHT);
                    inputLocked = false;
                    // skipCg runs first; only during a cutscene is the image dropped, input
                    // re-enabled, cartoonStep advanced and the timer reset.
                    if (backPressed) {
                        skipCg();
                        if (this.cartoonRunning) {
                            this.cgImage = null;
                            inputLocked = true;
                            this.currentEffect = null;
                            this.cartoonStep++;
                            this.cgTimer = 0;
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /*
     * Runs a timed hand-matching minigame on a MIDP Canvas, and also provides shared panel, dialog and
     * paging draw helpers. updateMinigame() is a per-tick state machine with four phases: a two-entry start
     * menu (startMenuCursor), four help pages (helpOpen, helpPage), then play, where a random sequence
     * of hand actors (ids 0–2) slides in from the right toward the queue positions in handSlotX. During
     * play the player answers an arrived hand with one of three keys, which press button actors 3–5.
     * paintMinigame draws whichever phase the same flags select, so updateMinigame and paintMinigame must agree on
     * minigameStarted, helpOpen and helpPage. The static key flags and frameTick are shared with code
     * outside these methods; updateMinigame zeroes frameTick to time hand spawns and end-of-round pauses.
     */
    /*
     * Static fields hold the screen size, key flags and shared images used by the static draw helpers;
     * instance fields hold the state of one minigame round.
     */

    private boolean isOnScreen(final ActorView view) {
        return view != null && view.x + view.frameWidth + view.frameOffsetX > -this.mapOffsetX - view.frameOffsetX && view.y + view.frameHeight + view.frameOffsetY > -this.mapOffsetY && view.x + view.frameWidth < -this.mapOffsetX + Game.screenWidth + view.frameOffsetX && view.y + view.frameHeight < -this.mapOffsetY + Game.screenHeight + view.frameOffsetY;
    }

    private void paintMinigame(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 40, Game.screenWidth, Game.screenHeight - 80);
        if (!this.helpOpen) {
            for (int i = 0; i < this.viewCount; ++i) {
                if (this.views[i] != null && this.views[i].visible && this.isOnScreen(this.views[i])) {
                    this.views[i].paint(graphics, 0, 0);
                }
            }
            // Decorative bars at y 33 and 256, then the three button images 79px apart at y 224.
            graphics.drawImage(this.minigameImages[5], 0, 33, 0);
            graphics.drawImage(this.minigameImages[5], 0, 256, 0);
            graphics.drawImage(this.minigameImages[0], 26, 224, 0);
            graphics.drawImage(this.minigameImages[1], 105, 224, 0);
            graphics.drawImage(this.minigameImages[2], 184, 224, 0);
            // The progress bar at y 70 shows elapsed against timeLimit even before play starts.
            this.drawProgressBar(graphics, 70);
            if (this.minigameStarted) {
                // During play, minigameImages[4] is anchored TOP|RIGHT (24) at the right edge.
                graphics.drawImage(this.minigameImages[4], Game.screenWidth - 4, 262, Graphics.TOP | Graphics.RIGHT);
            }
            // Before play, a centred panel 80px wide and two lines tall (plus 8px) lists the two
            // entries. The entry at startMenuCursor is drawn red (0xFF0000), and a cursor image sits
            // 30px right of centre on its row; anchor 17 is TOP|HCENTER.
            if (!this.minigameStarted) {
                final int panelHeight = 2 * GraphicsUtil.lineSpacing + 8;
                drawPanel(graphics, Game.uiImages, (Game.screenWidth - 80) / 2, (Game.screenHeight - panelHeight) / 2, 80, panelHeight);
                graphics.setColor(0);
                if (this.startMenuCursor == 0) {
                    graphics.setColor(16711680);
                }
                graphics.drawString("\u5f00\u59cb", Game.screenWidth / 2, (Game.screenHeight - panelHeight) / 2 + 4, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0);
                if (this.startMenuCursor == 1) {
                    graphics.setColor(16711680);
                }
                graphics.drawString("\u5e2e\u52a9", Game.screenWidth / 2, (Game.screenHeight - panelHeight) / 2 + 4 + GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(Game.gameUiImages[8], Game.screenWidth / 2 + 30, (Game.screenHeight - panelHeight) / 2 + 10 + this.startMenuCursor * GraphicsUtil.lineSpacing, 0);
            }
        }
        else {
            // Every help page shares the frame bars, images at both lower corners, and a title
            // image centred at y 37.
            graphics.drawImage(this.minigameImages[5], 0, 33, 0);
            graphics.drawImage(this.minigameImages[5], 0, 256, 0);
            graphics.drawImage(this.minigameImages[4], Game.screenWidth - 4, 262, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(this.minigameImages[7], 4, 262, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.minigameImages[6], Game.screenWidth / 2, 37, Graphics.HCENTER | Graphics.TOP);
            // Page 0 shows the progress bar and text starting at y 110.
            if (this.helpPage == 0) {
                this.drawProgressBar(graphics, 85);
                if (this.helpLines != null) {
                    for (int i = 0; i < this.helpLines.length; ++i) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[i], GraphicsUtil.charWidth, 110 + i * GraphicsUtil.lineSpacing, 0);
                    }
                }
            }
            // Page 1 shows only the button actors (ids 3–5) and button images, with text from y
            // 70.
            if (this.helpPage == 1) {
                for (int i = 0; i < this.viewCount; ++i) {
                    if (this.views[i] != null && this.views[i].visible && this.isOnScreen(this.views[i]) && (this.views[i].id == 4 || this.views[i].id == 5 || this.views[i].id == 3)) {
                        this.views[i].paint(graphics, 0, 0);
                    }
                }
                graphics.drawImage(this.minigameImages[0], 26, 224, 0);
                graphics.drawImage(this.minigameImages[1], 105, 224, 0);
                graphics.drawImage(this.minigameImages[2], 184, 224, 0);
                if (this.helpLines != null) {
                    for (int j = 0; j < this.helpLines.length; ++j) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[j], GraphicsUtil.charWidth, 70 + j * GraphicsUtil.lineSpacing, 0);
                    }
                }
            }
            // Page 2 shows one frame of each hand at fixed x 50, 105 and 160, 40px above minigameBaseY,
            // with text from y 180.
            if (this.helpPage == 2) {
                this.handSprite.paint(graphics, 50, this.minigameBaseY - 40, 1);
                this.handSprite.paint(graphics, 105, this.minigameBaseY - 40, 2);
                this.handSprite.paint(graphics, 160, this.minigameBaseY - 40, 0);
                if (this.helpLines != null) {
                    for (int k = 0; k < this.helpLines.length; ++k) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[k], GraphicsUtil.charWidth, 180 + k * GraphicsUtil.lineSpacing, 0);
                    }
                }
            }
            // Page 3 spreads the hands at 3/16, 8/16 and 13/16 of the screen width (x 45, 120 and
            // 195 on a 240px screen) and adds the button actors, with text from y 70.
            if (this.helpPage == 3) {
                this.handSprite.paint(graphics, 3 * Game.screenWidth / 16, this.minigameBaseY - 40, 1);
                this.handSprite.paint(graphics, 8 * Game.screenWidth / 16, this.minigameBaseY - 40, 2);
                this.handSprite.paint(graphics, 13 * Game.screenWidth / 16, this.minigameBaseY - 40, 0);
                for (int l = 0; l < this.viewCount; ++l) {
                    if (this.views[l] != null && this.views[l].visible && this.isOnScreen(this.views[l]) && (this.views[l].id == 4 || this.views[l].id == 5 || this.views[l].id == 3)) {
                        this.views[l].paint(graphics, 0, 0);
                    }
                }
                if (this.helpLines != null) {
                    for (int i = 0; i < this.helpLines.length; ++i) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[i], GraphicsUtil.charWidth, 70 + i * GraphicsUtil.lineSpacing, 0);
                    }
                }
            }
        }
    }

    private void drawProgressBar(final Graphics graphics, final int y) {
        graphics.drawImage(this.minigameImages[3], 5, y - 8, 0);
        graphics.setColor(5586953);
        graphics.fillRect(40, y + 6, 182, 4);
        graphics.setColor(16751683);
        graphics.fillRect(40, y + 6, 182 * this.elapsed / this.timeLimit, 4);
        graphics.setColor(12517384);
        graphics.drawRect(40, y + 6, 182, 4);
    }

    private void updateMinigame() {
        try {
            if (!this.minigameStarted) {
                if (!this.helpOpen) {
                    if (Game.upPressed) {
                        resetKeys();
                        --this.startMenuCursor;
                        // The cursor wraps: up from 0 goes to 1, and down from 1 goes to 0.
                        if (this.startMenuCursor < 0) {
                            this.startMenuCursor = 1;
                        }
                        return;
                    }
                    if (Game.downPressed) {
                        resetKeys();
                        ++this.startMenuCursor;
                        if (this.startMenuCursor > 1) {
                            this.startMenuCursor = 0;
                        }
                        return;
                    }
                    if (Game.backPressed) {
                        resetKeys();
                        return;
                    }
                    if (!Game.confirmPressed && !Game.actionPressed) {
                        return;
                    }
                    resetKeys();
                    // Entry 0 starts play. Entry 1 opens help at page 0, with text wrapped to the
                    // screen width minus one character of margin on each side.
                    if (this.startMenuCursor == 0) {
                        this.minigameStarted = true;
                    }
                    if (this.startMenuCursor == 1) {
                        this.helpOpen = true;
                        this.helpPage = 0;
                        this.helpLines = GraphicsUtil.wrapText(GameStrings.hintTexts[this.helpPage], Game.screenWidth - 2 * GraphicsUtil.charWidth);
                    }
                }
                else {
                    // Back closes help and resets the page, so help reopens at page 0.
                    if (Game.backPressed) {
                        resetKeys();
                        this.helpOpen = false;
                        this.helpPage = 0;
                        return;
                    }
                    if (!Game.confirmPressed && !Game.actionPressed) {
                        return;
                    }
                    resetKeys();
                    // Confirm steps through pages 0→1→2→3→0 and rewraps that page's hint text.
                    ++this.helpPage;
                    if (this.helpPage > 3) {
                        this.helpPage = 0;
                    }
                    this.helpLines = GraphicsUtil.wrapText(GameStrings.hintTexts[this.helpPage], Game.screenWidth - 2 * GraphicsUtil.charWidth);
                }
            }
            else if (this.failed) {
                if (Game.frameTick > 10) {
                    if (this.failReason == 0) {
                        this.showDialog("\u3010\u731c\u62f3\u9519\u8bef\u3011\n\u673a\u5173\u5f00\u542f\u5931\u8d25", false);
                    }
                    if (this.failReason == 1) {
                        this.showDialog("\u3010\u65f6\u95f4\u7528\u5c3d\u3011\n\u673a\u5173\u5f00\u542f\u5931\u8d25", false);
                    }
                    this.clearMinigame();
                }
            }
            else if (!this.roundWon) {
                // The win check runs before this tick's movement.
                if (this.handsCleared >= this.handsToClear) {
                    Game.frameTick = 0;
                    this.roundWon = true;
                }
                // The timeout is checked on every play tick, even during spawning; reaching
                // timeLimit records failure reason 1.
                ++this.elapsed;
                if (this.elapsed >= this.timeLimit) {
                    this.failed = true;
                    Game.frameTick = 0;
                    this.failReason = 1;
                }
                switch (this.spawnPhase) {
                    // Phase 0 draws handsToClear random hand ids, resets the spawn index and timer,
                    // and moves on to phase 1.
                    case 0: {
                        this.handSequence = new int[this.handsToClear];
                        for (int i = 0; i < this.handSequence.length; ++i) {
                            this.handSequence[i] = GraphicsUtil.randomInt(0, 2);
                        }
                        ++this.spawnPhase;
                        this.sequenceIndex = 0;
                        Game.frameTick = 0;
                        break;
                    }
                    case 1: {
                        // Phase 1: each time frameTick reaches 5, one hand spawns off the right
                        // edge at x = screenWidth + 50, y = minigameBaseY - 40, and frameTick restarts.
                        // Hands therefore arrive one per wait.
                        if (Game.frameTick == 5) {
                            if (this.sequenceIndex < this.handSequence.length) {
                                final int handId = this.handSequence[this.sequenceIndex];
                                final int spawnX = Game.screenWidth + 50;
                                final int spawnY = this.minigameBaseY - 40;
                                SpriteAnim sprite = null;
                                if (handId == 0 || handId == 1 || handId == 2) {
                                    sprite = this.handSprite;
                                }
                                final ActorView actor;
                                (actor = new ActorView(handId, sprite)).visible = true;
                                actor.x = spawnX;
                                actor.y = spawnY;
                                actor.setAction(handId);
                                boolean reusedSlot = false;
                                // reuse a hidden slot of the same kind behind every visible
                                // one before appending, so the queue keeps its order
                                for (int j = this.viewCount - 1; j >= 0 && !this.views[j].visible; --j) {
                                    if (this.views[j].id == handId) {
                                        this.views[j] = actor;
                                        reusedSlot = true;
                                        break;
                                    }
                                }
                                // If no hidden slot of that id exists, the hand is appended and
                                // viewCount grows.
                                if (!reusedSlot) {
                                    this.views[this.viewCount++] = actor;
                                }
                                Game.frameTick = 0;
                            }
                            ++this.sequenceIndex;
                        }
                        // After the last spawn, phase 2 matches no case, so spawning stops.
                        if (this.sequenceIndex >= this.handSequence.length) {
                            Game.frameTick = 0;
                            this.sequenceIndex = 0;
                            ++this.spawnPhase;
                            break;
                        }
                        break;
                    }
                }
                // Back abandons the round: actors are cleared and state 11 is requested, but the
                // rest of this tick still runs.
                if (Game.backPressed) {
                    resetKeys();
                    this.clearMinigame();
                    this.setGameState(11);
                }
                // A new pick is accepted only when the previous one has been judged and any
                // correct-clear animation has ended.
                if (!this.pickMatched && !this.pickPending) {
                    if (Game.starPressed) {
                        resetKeys();
                        this.pickHand(4);
                    }
                    else if (Game.key0Held) {
                        resetKeys();
                        this.pickHand(5);
                    }
                    else if (Game.hashPressed) {
                        resetKeys();
                        this.pickHand(3);
                    }
                }
                // Queue positions are renumbered every tick from visible hands in array order.
                // When the front hand is hidden, each remaining hand moves up one position and
                // slides toward its next handSlotX target.
                int stepIndex = 0;
                for (int k = 0; k < this.viewCount; ++k) {
                    if (this.views[k] != null && this.views[k].visible && (this.views[k].id == 0 || this.views[k].id == 1 || this.views[k].id == 2)) {
                        this.views[k].queueIndex = stepIndex;
                        ++stepIndex;
                    }
                }
                for (int l = 0; l < this.viewCount; ++l) {
                    if (this.views[l] != null && this.views[l].visible) {
                        if (this.views[l].visible) {
                            this.views[l].animation.update();
                        }
                        // Button actors return to action 0 once their press animation (action 1, set
                        // by pickHand) finishes.
                        if ((this.views[l].id == 4 || this.views[l].id == 5 || this.views[l].id == 3) && this.views[l].action == 1 && this.views[l].animation.done) {
                            this.views[l].setAction(0);
                        }
                        if (this.views[l].id == 0 || this.views[l].id == 1 || this.views[l].id == 2) {
                            // Only positions 0–3 have targets; hands further back stay where they
                            // are until they move up.
                            if (this.views[l].queueIndex < 4) {
                                if (this.views[l].x > this.handSlotX[this.views[l].queueIndex]) {
                                    this.views[l].arrived = false;
                                    // Moves left by half the remaining distance, at least 4px, and
                                    // snaps to the target once x is at or past it. Example from x
                                    // 290 to target 50: 170, 110, 80, 65, 58, 54, 50.
                                    this.views[l].x -= ((Math.abs(this.views[l].x - this.handSlotX[this.views[l].queueIndex]) / 2 > 4) ? (Math.abs(this.views[l].x - this.handSlotX[this.views[l].queueIndex]) / 2) : 4);
                                }
                                else {
                                    // arrived is set once on arrival. A hand arriving at position
                                    // 0 switches to action id + 3.
                                    if (!this.views[l].arrived) {
                                        this.views[l].arrived = true;
                                        if (this.views[l].queueIndex == 0) {
                                            this.views[l].setAction(this.views[l].id + 3);
                                        }
                                    }
                                    this.views[l].x = this.handSlotX[this.views[l].queueIndex];
                                }
                            }
                            // A pending pick is judged by the first arrived hand in array order. A
                            // matching id plays action 6 and blocks further picks; any other id
                            // plays action id + 7 and records failure reason 0. pickPending is
                            // cleared in both cases.
                            if (this.views[l].arrived) {
                                if (this.pickPending) {
                                    if (this.views[l].id == this.selectedHand) {
                                        this.views[l].setAction(6);
                                        this.pickMatched = true;
                                    }
                                    else {
                                        this.views[l].setAction(this.views[l].id + 7);
                                        this.failed = true;
                                        Game.frameTick = 0;
                                        this.failReason = 0;
                                    }
                                    this.pickPending = false;
                                }
                                // When the action 6 animation ends, the hand is hidden so its slot
                                // can be reused, picks are allowed again, and the cleared count
                                // grows.
                                if (this.views[l].action == 6 && this.views[l].animation.done) {
                                    this.views[l].visible = false;
                                    this.pickMatched = false;
                                    ++this.handsCleared;
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Win pause: after frameTick passes 10, shows the success dialog, clears the
                // actors and disables the player's sprite.
                if (Game.frameTick > 10) {
                    this.showDialog("\u6210\u529f\u5f00\u542f\u673a\u5173", false);
                    this.clearMinigame();
                    this.sprites[this.player.touchedIndex].active = false;
                    final int spriteIndex = this.player.touchedIndex;
                    // Counts kind-66 sprites from index 0 through the player's own index to find
                    // which of the scene's such sprites this is; two found means flag index 1 is
                    // set. count - 1 is a valid index only when at least one is found, and nothing
                    // is recorded when mechanismOpened[sceneId] is null.
                    int count = 0;
                    for (int i = 0; i < spriteIndex + 1; ++i) {
                        if (this.sprites[i] != null && this.sprites[i].type == 66) {
                            ++count;
                        }
                    }
                    if (ProgressData.mechanismOpened[sceneId] != null) {
                        ProgressData.mechanismOpened[sceneId][count - 1] = true;
                    }
                }
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    private void pickHand(final int buttonId) {
        for (int i = 0; i < this.viewCount; ++i) {
            if (this.views[i] != null && this.views[i].visible && this.views[i].id == buttonId) {
                this.views[i].setAction(1);
                this.selectedHand = buttonId - 3;
                this.pickPending = true;
            }
        }
    }

    public static void drawTiledRow(final Graphics graphics, final Image image, final int x, final int y, final int width) {
        graphics.setClip(x, y, width, 16);
        for (int i = 0; i < 1 + width / 16; ++i) {
            graphics.drawImage(image, x + i * 16, y, 0);
        }
        GraphicsUtil.resetClip(graphics);
    }

    public static void drawPanel(final Graphics graphics, final Image[] borderImages, final int x, final int y, final int width, final int height) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(9481585);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
        for (int i = 1; i < width / 16; ++i) {
            graphics.drawImage(borderImages[1], x + i * 16, y, 0);
            if (height == 16) {
                GraphicsUtil.drawTransformedImage(graphics, borderImages[1], (byte) Sprite.TRANS_MIRROR_ROT180, x + i * 16, y + 8);
            }
            else {
                GraphicsUtil.drawTransformedImage(graphics, borderImages[1], (byte) Sprite.TRANS_MIRROR_ROT180, x + i * 16, y + height - 16);
            }
        }
        for (int j = 1; j < height / 16; ++j) {
            graphics.drawImage(borderImages[2], x, y + (j << 4), Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.drawTransformedImage(graphics, borderImages[2], (byte) Sprite.TRANS_MIRROR, x + width - 16, y + (j << 4));
        }
        graphics.drawImage(borderImages[0], x, y, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_MIRROR, x + width - 16, y);
        if (height == 16) {
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_MIRROR_ROT180, x, y + 8);
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_ROT180, x + width - 16, y + 8);
        }
        else {
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_MIRROR_ROT180, x, y + height - 16);
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_ROT180, x + width - 16, y + height - 16);
        }
        GraphicsUtil.resetClip(graphics);
    }

    public static void drawColoredPanel(final Graphics graphics, final Image[] borderImages, final int x, final int y, final int width, final int height, final int fillColor) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(fillColor);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
        for (int i = 1; i < width / 16; ++i) {
            graphics.drawImage(borderImages[1], x + i * 16, y, 0);
            if (height == 16) {
                GraphicsUtil.drawTransformedImage(graphics, borderImages[1], (byte) Sprite.TRANS_MIRROR_ROT180, x + i * 16, y + 8);
            }
            else {
                GraphicsUtil.drawTransformedImage(graphics, borderImages[1], (byte) Sprite.TRANS_MIRROR_ROT180, x + i * 16, y + height - 16);
            }
        }
        for (int j = 1; j < height / 16; ++j) {
            graphics.drawImage(borderImages[2], x, y + (j << 4), Graphics.TOP | Graphics.LEFT);
            GraphicsUtil.drawTransformedImage(graphics, borderImages[2], (byte) Sprite.TRANS_MIRROR, x + width - 16, y + (j << 4));
        }
        graphics.drawImage(borderImages[0], x, y, Graphics.TOP | Graphics.LEFT);
        GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_MIRROR, x + width - 16, y);
        if (height == 16) {
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_MIRROR_ROT180, x, y + 8);
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_ROT180, x + width - 16, y + 8);
        }
        else {
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_MIRROR_ROT180, x, y + height - 16);
            GraphicsUtil.drawTransformedImage(graphics, borderImages[0], (byte) Sprite.TRANS_ROT180, x + width - 16, y + height - 16);
        }
        GraphicsUtil.resetClip(graphics);
    }

    public static void drawVerticalProgress(final Graphics graphics, final int index, final int total, final int x, final int y, final int width, final int height) {
        graphics.setColor(8221017);
        graphics.fillRect(x, y, 4, height);
        graphics.setColor(3457000);
        graphics.fillRect(x + 1, y + 1 + (height - 2) * index / total, 2, (height - 2) / total);
    }

    private void drawDialog(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (this.yesNoDialog) {
            drawPanel(graphics, Game.uiImages, 20, y, width, height + GraphicsUtil.lineSpacing);
            graphics.setColor(0);
            for (int i = 0; i < this.messageLines.length; ++i) {
                graphics.drawString(this.messageLines[i], Game.screenWidth / 2, y + 4 + i * GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
            }
            graphics.drawString("\u662f", 23, y + height + GraphicsUtil.lineSpacing - 3, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("\u5426", 20 + width - 3, y + height + GraphicsUtil.lineSpacing - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
        else if (Game.frameTick <= 0) {
            drawPanel(graphics, Game.uiImages, 20 + (width - width * 3 / 10) / 2, y, width * 3 / 10, height);
        }
        else if (Game.frameTick < 2) {
            drawPanel(graphics, Game.uiImages, 20 + (width - width * 6 / 10) / 2, y, width * 6 / 10, height);
        }
        else if (Game.frameTick < 3) {
            drawPanel(graphics, Game.uiImages, 20 + (width - width * 9 / 10) / 2, y, width * 9 / 10, height);
        }
        else {
            // achievementDialog adds 10px of height and an icon frame at the top-left.
            if (this.achievementDialog) {
                drawPanel(graphics, Game.uiImages, 20, y, width, height + 10);
            }
            else {
                drawPanel(graphics, Game.uiImages, 20, y, width, height);
            }
            graphics.setColor(0);
            for (int j = 0; j < this.messageLines.length; ++j) {
                graphics.drawString(this.messageLines[j], Game.screenWidth / 2, y + 4 + j * GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
            }
            if (this.achievementDialog) {
                graphics.drawImage(Game.gameUiImages[1], 22, y + 2, 0);
                GraphicsUtil.drawIconFrame(graphics, Game.gameUiImages[2], 27, y + 2 + 7, 26, 25, 8);
            }
        }
    }

    private void paintAbout(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        drawPanel(graphics, Game.uiImages, 0, 0, Game.screenWidth, Game.screenHeight);
        GraphicsUtil.drawOutlinedText(graphics, "\u5173\u4e8e", Game.screenWidth >> 1, 10, 1525021, 7535032, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0);
        if (this.aboutLines != null) {
            if (this.aboutPage < this.aboutLines.length / Game.rowsPerPage) {
                for (int i = this.aboutPage * Game.rowsPerPage; i < this.aboutPage * Game.rowsPerPage + Game.rowsPerPage; ++i) {
                    graphics.drawString(this.aboutLines[i], 10, 32 + (i - this.aboutPage * Game.rowsPerPage) * 22, 0);
                }
            }
            else {
                for (int j = this.aboutPage * Game.rowsPerPage; j < this.aboutPage * Game.rowsPerPage + this.aboutLines.length % Game.rowsPerPage; ++j) {
                    graphics.drawString(this.aboutLines[j], 10, 32 + (j - this.aboutPage * Game.rowsPerPage) * 22, 0);
                }
            }
        }
        // hasMorePages adds a page-turn hint at the bottom left.
        if (this.hasMorePages) {
            GraphicsUtil.drawOutlinedText(graphics, "\u7ffb\u9875", 20, Game.screenHeight - 25, 1525021, 7535032, 0);
        }
    }

    /*
     * A full-screen canvas that drives the game from its own thread. run() loops forever: it bumps an
     * animation counter every 100 ms and, every 50 ms, advances whichever screen screenState selects
     * (gameState picks the sub-screen), then asks for a repaint. Input arrives through static flags
     * such as confirmPressed and backPressed, which each tick reads. Screens change only through
     * setState and setGameState, so code that reads screenState and gameState sees them
     * change between ticks. drawInfoPage and drawLoading paint a paged text list and a loading bar
     * from the same shared fields.
     */

    private void drawInfoPage(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(graphics, uiImages, 0, 0, screenWidth, screenHeight);
        // Title centred near the top (anchor 17 is TOP|HCENTER), with an arrow on each side set
        // out from the centre by the title's width plus 10 px.
        GraphicsUtil.drawOutlinedText(graphics, GameStrings.helpTopicLabels[listIndex], screenWidth >> 1, 10, 1525021, 7535032, Graphics.HCENTER | Graphics.TOP);
        GraphicsUtil.drawTransformedImage(graphics, arrowImage, (byte) Sprite.TRANS_MIRROR_ROT270, (screenWidth >> 1) - 10 - font.stringWidth(GameStrings.helpTopicLabels[listIndex]), 12);
        GraphicsUtil.drawTransformedImage(graphics, arrowImage, (byte) Sprite.TRANS_MIRROR_ROT90, (screenWidth >> 1) + 10 + font.stringWidth(GameStrings.helpTopicLabels[listIndex]), 12);
        graphics.setColor(0);
        if (infoLines != null) {
            if (infoPage < infoLines.length / rowsPerPage) {
                for (int i = infoPage * rowsPerPage; i < infoPage * rowsPerPage + rowsPerPage; ++i) {
                    // Each line sits 22 px below the last, starting at y=32 and counted from the
                    // top of the current page.
                    graphics.drawString(infoLines[i], 20, 32 + (i - infoPage * rowsPerPage) * 22, 0);
                }
            } else {
                for (int i = infoPage * rowsPerPage; i < infoPage * rowsPerPage + infoLines.length % rowsPerPage; ++i) {
                    graphics.drawString(infoLines[i], 20, 32 + (i - infoPage * rowsPerPage) * 22, 0);
                }
            }
        }
        // When hasMoreText is set, a short label is drawn in the bottom-left corner.
        if (hasMoreText) {
            GraphicsUtil.drawOutlinedText(graphics, "更多", 20, screenHeight - 25, 1525021, 7535032, 0);
        }
    }

    public static final void drawFadeBars(Graphics graphics, int x, int y, int top, int width, int height) {
        int color = 0;
        int[] rowPixels = new int[width * 4];
        for (int k = 0; k < width; k++) {
            // Alpha works out to 255 - fadeAlpha; for example, fadeAlpha 55 gives alpha 200 on
            // colour 0, a mostly opaque black.
            int alpha = 128 - (-127 + fadeAlpha);
            int argb = color | alpha << 24;
            rowPixels[k] = argb;
        }
        // Each drawRGB call covers one row, so the band is built from height single-row strips.
        for (int row = top; row < top + height; row++) {
            int rows;
            graphics.drawRGB(rowPixels, 0, width, 0, row, width, (rows = top + height - (row - top)) > 1 ? 1 : rows, true);
        }
    }

    private void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (tipLines != null) {
            graphics.setColor(16777215);
            for (int i = 0; i < tipLines.length; ++i) {
                // The x margin centres a width of (screenWidth / charWidth - 2) characters. With a
                // width of 240 and charWidth 12 that is 18 characters, or 216 px, so x = 12; each
                // item sits 20 px below the previous one, starting at y=50.
                drawColoredText(graphics, tipLines[i], (screenWidth - (screenWidth / GraphicsUtil.charWidth - 2) * GraphicsUtil.charWidth) / 2, 50 + i * 20, -1, 16711680, tipLines[i].length());
            }
        }
        graphics.setColor(16777215);
        // The number of trailing dots cycles 1, 2, 3 with tickCounter % 3; anchor 36 is
        // BOTTOM|LEFT.
        if (tickCounter % 3 == 0) {
            graphics.drawString("加载中.", screenWidth / 2 - GraphicsUtil.charWidth, screenHeight - 50, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (tickCounter % 3 == 1) {
            graphics.drawString("加载中..", screenWidth / 2 - GraphicsUtil.charWidth, screenHeight - 50, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (tickCounter % 3 == 2) {
            graphics.drawString("加载中...", screenWidth / 2 - GraphicsUtil.charWidth, screenHeight - 50, Graphics.BOTTOM | Graphics.LEFT);
        }

        graphics.setColor(0xb5bdc8);
        // Three-pixel track for the progress bar, 40 px above the bottom edge.
        graphics.fillRect(0, screenHeight - 40, screenWidth, 3);

        graphics.setColor(0x6cff);
        // Bar width grows by a tenth of the screen per tickCounter step, so it is full at 10; at 5
        // on a 240-wide screen it is 120 px. Values above 10 draw past the right edge.
        graphics.fillRect(0, screenHeight - 40, screenWidth * tickCounter / 10, 2);

        graphics.setColor(0x45a3);
        // A one-pixel line under the two-pixel fill, giving the bar two shades.
        graphics.fillRect(0, 2 + (screenHeight - 40), screenWidth * tickCounter / 10, 1);
    }

    public final void run() {
        long lastLogicTime = 0L;
        long lastAnimTime = 0L;
        while (true) {
            Thread.yield();
            try {
                // Slow animation clock: one step per 100 ms, kept in the range 0 to 999.
                if (System.currentTimeMillis() - lastAnimTime >= 100L) {
                    lastAnimTime = System.currentTimeMillis();
                    ++animTick;
                    if (animTick > 999) {
                        animTick = 0;
                    }
                }
                // Logic tick every 50 ms; all screen updates and repaint requests happen inside
                // this block.
                if (System.currentTimeMillis() - lastLogicTime >= 50L) {
                    lastLogicTime = System.currentTimeMillis();
                    // While paused is set, no screen logic runs; playMusic(0) is called on
                    // each tick instead.
                    if (paused) {
                        playMusic(0);
                    } else {
                        // Picks the backdrop and bar images for the current screen before updating
                        // it. Only menu sub-states 2 to 4 show the bubble bar, and only sub-state
                        // 4 adds the corner backdrop.
                        switch (screenState) {
                            default:
                                leftSoftkeyImage = null;
                                rightSoftkeyImage = null;
                                break;
                            case 3:
                                if (gameState == 0) {
                                    leftSoftkeyImage = null;
                                    rightSoftkeyImage = null;
                                }
                                if (gameState == 1) {
                                    leftSoftkeyImage = null;
                                    rightSoftkeyImage = null;
                                }
                                if (gameState == 2) {
                                    leftSoftkeyImage = null;
                                    rightSoftkeyImage = backLabelImage;
                                }
                                if (gameState == 3) {
                                    leftSoftkeyImage = null;
                                    rightSoftkeyImage = backLabelImage;
                                }
                                if (gameState == 4) {
                                    leftSoftkeyImage = confirmLabelImage;
                                    rightSoftkeyImage = backLabelImage;
                                }
                                break;
                            case 5:
                                switch (gameState) {
                                    case 11:
                                        leftSoftkeyImage = null;
                                        rightSoftkeyImage = null;
                                        break;
                                    case 12:
                                        leftSoftkeyImage = null;
                                        rightSoftkeyImage = null;
                                        break;
                                    case 14:
                                        leftSoftkeyImage = null;
                                        rightSoftkeyImage = null;
                                        break;
                                    case 15:
                                        leftSoftkeyImage = null;
                                        rightSoftkeyImage = null;
                                        break;
                                    case 17:
                                        leftSoftkeyImage = null;
                                        rightSoftkeyImage = null;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        // Main dispatch: each screenState value has its own per-tick update.
                        switch (screenState) {
                            default:
                                break;
                            case 0: {
                                // Splash and menu sequence: the timer counts ticks, and each stage
                                // advances after its wait and resets the timer. For example, stage
                                // 0 needs 11 ticks, about 550 ms, before stage 1.
                                Menu menu = startupSequence;
                                ++menu.timer;
                                switch (menu.stage) {
                                    default:
                                        break;
                                    case 0:
                                        if (menu.timer > 10) {
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        break;
                                    case 1:
                                        // Stage 1 waits without a time limit until the player
                                        // picks music on (confirm) or off (back).
                                        if (confirmPressed) {
                                            resetKeys();
                                            musicOn = true;
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        if (backPressed) {
                                            resetKeys();
                                            musicOn = false;
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        break;
                                    case 2:
                                        if (menu.timer > 10) {
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        break;
                                    case 3:
                                        if (menu.timer > 20) {
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        break;
                                    case 4:
                                        if (menu.timer > 7) {
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        break;
                                    case 5:
                                        if (menu.timer > 7) {
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        break;
                                    // The final stage hands off to the loading screen, state 2,
                                    // after 21 ticks.
                                    case 6:
                                        if (menu.timer > 20) {
                                            ++menu.stage;
                                            menu.timer = 0;
                                            menu.game.setState(2);
                                        }
                                        break;
                                }
                                // Runs on every tick of state 0, whatever stage the sequence is
                                // in.
                                playMusic(3);
                                break;
                            }
                            case 1:
                                // The same music on/off choice as stage 1 above, without the timed
                                // stages; either answer goes straight to loading.
                                if (confirmPressed) {
                                    resetKeys();
                                    musicOn = true;
                                    setState(2);
                                }
                                if (backPressed) {
                                    resetKeys();
                                    musicOn = false;
                                    setState(2);
                                }
                                break;
                            case 2:
                                // Loading screen: the steps run within one tick, with repaintFrame
                                // called between them, and the tick ends by moving to state 3.
                                fixedBattle = false;
                                repaintFrame();
                                clearSprites();
                                repaintFrame();
                                // Menu images are reloaded on every entry: m0 is a JPEG, and m1 to
                                // m9 are PNGs named by their index.
                                titleImages = new Image[10];
                                titleImages[0] = GraphicsUtil.loadImage("/menu/m0.jpg");
                                int i = 1;
                                while (i < titleImages.length) {
                                    titleImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("/menu/m").append(i).append(".png").toString());
                                    ++i;
                                }
                                repaintFrame();
                                repaintFrame();
                                repaintFrame();
                                // These shared images load only when still null, so they are kept
                                // across later returns to state 2.
                                if (dialogImage == null) {
                                    dialogImage = GraphicsUtil.loadImage("/j11.png");
                                }
                                repaintFrame();
                                repaintFrame();
                                // Text is wrapped to 30 px inside each side for the info page and
                                // 15 px for the second block.
                                infoLines = GraphicsUtil.wrapText(GameStrings.helpTopicTexts[0], screenWidth - 60);
                                aboutLines = GraphicsUtil.wrapText("游戏名称：醉仙侠2\n发行商：示例发行\n提供商：EXAMPLEGAME\n客服电话：010-55550000\n客服信箱：\nservice@support.example\n公司网站：www.publisher.example",
                                        screenWidth - 30);
                                repaintFrame();
                                repaintFrame();
                                if (uiImages == null) {
                                    uiImages = new Image[3];
                                    i = 0;
                                    while (i < uiImages.length) {
                                        uiImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("/ui/dkk").append(i).append(".png").toString());
                                        ++i;
                                    }
                                }
                                repaintFrame();
                                if (arrowImage == null) {
                                    arrowImage = GraphicsUtil.loadImage("/ui/jt2.png");
                                }
                                setState(3);
                                break;
                            case 3:
                                updateMenu();
                                break;
                            case 4:
                                startGame();
                                break;
                            case 5:
                                // Gameplay: playMusic(1) is called on every tick, then
                                // gameState picks the sub-screen update.
                                playMusic(1);
                                switch (gameState) {
                                    default:
                                        break;
                                    case 10:
                                        // While inputLocked is set, state 10 does nothing and waits for
                                        // it to clear.
                                        if (!inputLocked) {
                                            advanceDialogue();
                                            updateWorld();
                                        }
                                        break;
                                    case 11:
                                        updateWorld();
                                        break;
                                    case 12:
                                        menuScreen.handleInput();
                                        break;
                                    case 14:
                                        updateMessageBox();
                                        break;
                                    case 15:
                                        RewardScreen.applyReward();
                                        break;
                                    case 16:
                                        // Sub-state 16 acts only on the back key. A storyId of 0
                                        // to 9 resets the effect, moves one step on and returns to
                                        // play (11); 60 clears all auto-move flags and reloads
                                        // through state 2; any other value stays here.
                                        if (backPressed) {
                                            resetKeys();
                                            switch (storyId) {
                                                default:
                                                    break;
                                                case 0:
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                case 9:
                                                    resetEffect();
                                                    ++cartoonStep;
                                                    gameState = 11;
                                                    break;
                                                case 60:
                                                    battleStarted = false;
                                                    cartoonRunning = false;
                                                    inputLocked = false;
                                                    cartoonStep = 0;
                                                    autoPlay = false;
                                                    lastDirection = 1;
                                                    setState(2);
                                                    break;
                                            }
                                        }
                                        break;
                                    // Choice dialog: up and down move the cursor choiceCursor, kept
                                    // between 0 and the last entry of choiceOptions.
                                    case 17:
                                        boolean answered = false;
                                        if (upPressed) {
                                            resetKeys();
                                            --choiceCursor;
                                            if (choiceCursor < 0) {
                                                choiceCursor = 0;
                                            }
                                        }
                                        if (downPressed) {
                                            resetKeys();
                                            ++choiceCursor;
                                            if (choiceCursor > choiceOptions.length - 1) {
                                                choiceCursor = choiceOptions.length - 1;
                                            }
                                        }
                                        if (actionPressed || confirmPressed) {
                                            resetKeys();
                                            // The chosen answer decides how many steps
                                            // cartoonStep advances, and choiceSetId picks the rule
                                            // set. For example, with choiceSetId 5 the third option
                                            // (choiceCursor 2) adds 16.
                                            switch (choiceSetId) {
                                                case 5:
                                                    if (choiceCursor == 0) {
                                                        ++cartoonStep;
                                                    }
                                                    if (choiceCursor == 1) {
                                                        cartoonStep += 9;
                                                    }
                                                    if (choiceCursor == 2) {
                                                        cartoonStep += 16;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 10:
                                                    if (choiceCursor == 1) {
                                                        ++correctAnswers;
                                                    }
                                                    ++cartoonStep;
                                                    answered = true;
                                                    break;
                                                case 11:
                                                    if (choiceCursor == 0) {
                                                        ++correctAnswers;
                                                    }
                                                    ++cartoonStep;
                                                    answered = true;
                                                    break;
                                                case 12:
                                                    if (choiceCursor == 2) {
                                                        ++correctAnswers;
                                                    }
                                                    // correctAnswers keeps a tally of certain answers
                                                    // across dialogs. If picking option 2 here brings it
                                                    // from 2 to 3, the jump becomes 3 steps instead of
                                                    // 1.
                                                    if (correctAnswers < 3) {
                                                        ++cartoonStep;
                                                    } else {
                                                        cartoonStep += 3;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 13:
                                                    // Only option 1 counts here and moves one step; any
                                                    // other option moves four.
                                                    if (choiceCursor == 1) {
                                                        ++correctAnswers;
                                                        ++cartoonStep;
                                                    } else {
                                                        cartoonStep += 4;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 14:
                                                    if (choiceCursor == 0) {
                                                        ++correctAnswers;
                                                    }
                                                    // Here the threshold is 2: once the tally reaches 2,
                                                    // the step is 2 instead of 1.
                                                    if (correctAnswers < 2) {
                                                        ++cartoonStep;
                                                    } else {
                                                        cartoonStep += 2;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 15:
                                                    if (choiceCursor == 0) {
                                                        ++correctAnswers;
                                                    }
                                                    ++cartoonStep;
                                                    answered = true;
                                                    break;
                                                // For a choiceSetId value with no case, answered stays
                                                // false and the dialog stays open.
                                                default:
                                                    break;
                                            }
                                        }
                                        if (answered) {
                                            // Dialog data is dropped only after an answer, and
                                            // play resumes at sub-state 11.
                                            choiceOptions = null;
                                            dialogQuestion = null;
                                            gameState = 11;
                                        }
                                        break;
                                    case 20:
                                        updateMinigame();
                                        break;
                                    case 30:
                                    case 31:
                                        // State 30 updates the shop scene each tick, while 31 only
                                        // waits; in both, a shopExitState of 1 tears the scene down
                                        // and returns to sub-state 11.
                                        if (shopExitState == 0) {
                                            if (gameState != 31) {
                                                shopPanel.handleInput();
                                            }
                                        } else if (shopExitState == 1) {
                                            shopExitState = 0;
                                            shopPanel.release();
                                            shopPanel = null;
                                            setGameState(11);
                                        }
                                        break;
                                }
                                break;
                            case 45:
                                initBattle();
                                break;
                            case 6:
                                loadCgImages();
                                break;
                            case 7:
                                playMusic(1);
                                // Timed display: cgScrollX climbs to 120, and cgFramesShown moves on
                                // each time frameTick passes 20 (then restarts at 0) until it
                                // reaches 6.
                                if (cgScrollX < 120) {
                                    ++cgScrollX;
                                }
                                if (cgFramesShown != 6 && frameTick > 20) {
                                    ++cgFramesShown;
                                    frameTick = 0;
                                }
                                // Back leaves at any time, marking the exit and going to state 4.
                                if (backPressed) {
                                    resetKeys();
                                    newGamePending = true;
                                    setState(4);
                                }
                                break;
                            case 46:
                                // Battle screen: the battleScreen updates only while gameState is 11.
                                playMusic(2);
                                if (gameState == 11) {
                                    battleScreen.update();
                                }
                                break;
                            case 47:
                                // The result is read before battleScreen is set to null below, which
                                // ends the battle screen's hold on it.
                                boolean battleLost = battleScreen.battleLost;
                                // Attack is raised to at least 1 after a battle, so it is never
                                // left at zero or below.
                                if (currentStage.getLife() <= 0) {
                                    currentStage.setLife(1);
                                }
                                battleScreen = null;
                                // After a loss: if fixedBattle is not set, or the chapter is not 11, go
                                // back to state 2. Only a loss while busy in chapter 11 starts the
                                // cartoon and refreshes stats. After a win while busy, the cartoon
                                // starts; all paths that don't return to state 2 go on to state 4.
                                if (battleLost) {
                                    if (!fixedBattle) {
                                        setState(2);
                                        break;
                                    }
                                    fixedBattle = false;
                                    if (chapter != 11) {
                                        setState(2);
                                        break;
                                    }
                                    startCartoon(chapter);
                                    currentStage.refreshStats();
                                } else if (fixedBattle) {
                                    fixedBattle = false;
                                    startCartoon(chapter);
                                }
                                setState(4);
                                break;
                        }
                    }
                    // In gameplay sub-state 11 a repaint is requested only when not auto-moving,
                    // and then serviceRepaints forces it to finish before the next tick. Every
                    // other screen just queues a repaint.
                    if (screenState == 5 && gameState != 11 || screenState != 5) {
                        repaint();
                    } else if (!cartoonRunning) {
                        repaint();
                        serviceRepaints();
                    }
                    // frameTick wraps after 999 so it stays in the range 0 to 999.
                    if (++frameTick > 999) {
                        frameTick = 0;
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    /*
     * Runs one screen of a game on an MIDP Canvas. It shows speech bubbles whose text is typed out two
     * lines at a time, switches between screen states and frees their resources, loads CG images,
     * handles confirm and back keys after a message or a choice, and steps animated effects and hazard
     * sprites. startDialogue fills dialogLines, lineIndex and charProgress. advanceDialogue then reads and
     * resets them on each tick, so startDialogue must run before advanceDialogue. The static key flags
     * are shared by every method here, and each handler clears them with resetKeys after it acts on a
     * press. That way one press is never used twice.
     */
    /*
     * Most fields are static, so input flags, screen size and timers hold one shared value for the
     * whole class rather than one per instance.
     */

    private void startDialogue(int sayId, int variant)
    {
    	int bubbleW = (screenWidth / GraphicsUtil.charWidth - 1) * GraphicsUtil.charWidth;
    	
    	// With gameState 10 the call returns before touching any dialogue state, so a bubble that
    	// is already open keeps its text and progress.
    	if (gameState == 10)
    	{
    		return;
    	}
    	
    	speakerNameImage = null;
    	typingSpeed = 1;
    	inDialog = true;
    	// A new pair of counters is created on each call. advanceDialogue reads this array, so it
    	// depends on this method having run first.
    	charProgress = new int[2];
    	
    	charProgress[0] = 0;
    	charProgress[1] = 0;
    	dialogLines = null;
    	// This is read when the dialogue closes, which is why special ids such as 49, 50 and 51
    	// get their closing actions there.
    	speakerId = sayId;
    	
    	// Only speakers 1, 2, 4 and 20 get a portrait. For every other id the avatar stays null.
    	portraitImage = null;
    	
    	if (sayId == 1)
    	{
    		portraitImage = GraphicsUtil.loadImage("/game_ui/head0.png");
    	}
    	
    	if (sayId == 2)
    	{
    		portraitImage = GraphicsUtil.loadImage("/game_ui/head1.png");
    	}
    	
    	if (sayId == 4)
    	{
    		portraitImage = GraphicsUtil.loadImage("/game_ui/head2.png");
    	}
    	
    	if (sayId == 20)
    	{
    		portraitImage = GraphicsUtil.loadImage("/game_ui/head3.png");
    	}
    	
    	// The name comes from characterNames indexed by sayId, so sayId must lie inside that
    	// array.
    	String displayName = GameDataTables.characterNames[sayId];
    	int nameBarHeight = -1;
    	
    	// The bar is 12 pixels per character plus 2 and always 14 pixels high. For example, a
    	// four-character name gives a 50 by 14 bar.
    	int nameBarWidth = 2 + 12 * displayName.length();
    	nameBarHeight = 14;
    	Image nameBar = Image.createImage(nameBarWidth, nameBarHeight);
    	Graphics g = nameBar.getGraphics();
    	
    	// the background colour is made transparent below, leaving only the text
    	g.setColor(199 << 16 | 237 << 8 | 204);
    	g.fillRect(0, 0, nameBarWidth, nameBarHeight);
    	g.setColor(-1);
    	
    	nameFont.drawText(g, displayName, 1, 1, 0);
    	int[] pixels = new int[nameBarWidth * nameBarHeight];
    	
    	nameBar.getRGB(pixels, 0, nameBarWidth, 0, 0, nameBarWidth, nameBarHeight);
    	
    	// getRGB returns opaque ARGB pixels. Masking with 0xFFFFFF keeps the colour but sets alpha
    	// to zero, and only pixels that exactly match the fill colour are changed. Anti-aliased
    	// edges of the text stay opaque.
    	for (int k = 0; k < pixels.length; k++)
    	{
    		if (((pixels[k]) & 0xFFFFFF) == (199 << 16 | 237 << 8 | 204))
    		{
    			pixels[k] = ((pixels[k]) & 0xFFFFFF);
    		}
    	}
    	
    	// processAlpha is true, so the pixels whose alpha was cleared really become transparent in
    	// the new image.
    	speakerNameImage = Image.createRGBImage(pixels, nameBarWidth, nameBarHeight, true);
    	// Input is cleared so the key that opened the dialogue is not also taken by
    	// advanceDialogue as a request to skip.
    	resetKeys();
    	
    	try
    	{
    		// While a script runs, the caller's variant is used as given, and this test comes
    		// before every special sayId below.
    		if (cartoonRunning)
    		{
    			dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", variant), bubbleW);
    		}
    		else if (sayId == 51)
    		{
    			dialogLines = GraphicsUtil.wrapText(GameStrings.shopTexts[2], bubbleW);
    		}
    		else if (sayId == 47 && sceneId == 69)
    		{
    			// Only in scene 69 do these ids skip the bubble; elsewhere they read their own say
    			// file below. The return also skips the frameTick reset and the setGameState(10) call
    			// at the end.
    			if (sceneId == 69)
    			{
    				setGameState(11);
    				startCartoonSilent(100);
    				return;
    			}
    		}
    		else if (sayId == 48 && sceneId == 69)
    		{
    			if (sceneId == 69)
    			{
    				setGameState(11);
    				startCartoonSilent(100);
    				return;
    			}
    		}
    		else if (sayId == 49)
    		{
    			dialogLines = GraphicsUtil.wrapText("准备好回去了吗？", bubbleW);
    		}
    		else if (sayId == 50)
    		{
    			// Counts inventory entries with index 24 or 25. The variant becomes 1 once two are
    			// found. A duplicate counts too, so two entries with index 24 also give 2.
    			int count = 0;
    			
    			if (currentStage.inventory.entries != null)
    			{
    				for (int k = 0; k < currentStage.inventory.entries.length; k++)
    				{
    					if (currentStage.inventory.items[k].index == 24 || currentStage.inventory.items[k].index == 25)
    					{
    						count++;
    					}
    				}
    			}
    			
    			if (count < 2)
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/50.say", 0), bubbleW);
    			}
    			else
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/50.say", 1), bubbleW);
    			}
    		}
    		else if (sayId == 52)
    		{
    			// When the progress entry is available, an unlock and a cartoon replace the text.
    			// Otherwise variant 4 is shown.
    			if (ProgressData.isAvailable(sayId))
    			{
    				DialogScreen.markUnlocked(1);
    				setGameState(11);
    				startCartoonSilent(103);
    				return;
    			}
    			else
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 4), bubbleW);
    			}
    		}
    		else if (sayId == 53)
    		{
    			if (ProgressData.isAvailable(sayId))
    			{
    				DialogScreen.markUnlocked(3);
    				setGameState(11);
    				startCartoonSilent(106);
    				return;
    			}
    			else if (ProgressData.states[sayId] == 2)
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 3), bubbleW);
    			}
    			else
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 0), bubbleW);
    			}
    		}
    		else if (sayId == 54)
    		{
    			if (ProgressData.isAvailable(sayId))
    			{
    				DialogScreen.markUnlocked(0);
    				setGameState(11);
    				startCartoonSilent(102);
    				return;
    			}
    			else
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 5), bubbleW);
    			}
    		}
    		else if (sayId == 43)
    		{
    			// Ids 43 and 44 mark themselves done (state 2) the first time they are available.
    			// The sayId 45 branch below checks for that state on both of them.
    			if (ProgressData.isAvailable(sayId))
    			{
    				ProgressData.states[sayId] = 2;
    				applyProgressState(sayId);
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 1), bubbleW);
    			}
    			else
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 0), bubbleW);
    			}
    		}
    		else if (sayId == 44)
    		{
    			if (ProgressData.isAvailable(sayId))
    			{
    				ProgressData.states[sayId] = 2;
    				applyProgressState(sayId);
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 1), bubbleW);
    			}
    			else
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 0), bubbleW);
    			}
    		}
    		else if (sayId == 45)
    		{
    			// Three cases for id 45. State 0 plays cartoon 104. State 1 plays cartoon 105 only
    			// when 43 and 44 are both 2, and otherwise shows variant 2. Any other state shows
    			// variant 3.
    			if (ProgressData.states[sayId] == 0)
    			{
    				setGameState(11);
    				startCartoonSilent(104);
    				return;
    			}
    			else if (ProgressData.states[sayId] == 1)
    			{
    				if (ProgressData.states[43] == 2 && ProgressData.states[44] == 2)
    				{
    					setGameState(11);
    					startCartoonSilent(105);
    					return;
    				}
    				else
    				{
    					dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 2), bubbleW);
    				}
    			}
    			else
    			{
    				dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", 3), bubbleW);
    			}
    		}
    		else if (sayId == 12)
    		{
    			dialogLines = GraphicsUtil.wrapText("快去完成你的任务吧！", bubbleW);
    		}
    		else
    		{
    			// Every id without a special case reads the caller's variant from its own say
    			// file.
    			dialogLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/" + sayId + ".say", variant), bubbleW);
    		}
    	}
    	catch (Exception ex)
    	{
    		dialogLines = new String[1];
    		dialogLines[0] = "";
    	}
    	
    	frameTick = 0;
    	lineIndex = 0;
    	
    	inputLocked = true;
    	setGameState(10);
    }

    private void advanceDialogue()
    {
    	try
    	{
    		if (charProgress[0] < dialogLines[lineIndex].length())
    		{
    			// Adding typingSpeed can overshoot the length, for example a count of 8 plus 6 on
    			// a 10-character line gives 14. The else branch pulls the count back to the length
    			// on the next tick, and every check below uses >=.
    			charProgress[0] += typingSpeed;
    		}
    		else
    		{
    			charProgress[0] = dialogLines[lineIndex].length();
    			
    			// The second line starts only after the first is fully shown, and only when a
    			// second line exists.
    			if (dialogLines.length > lineIndex + 1 && charProgress[0] == dialogLines[lineIndex].length())
    			{
    				if (charProgress[1] < dialogLines[lineIndex + 1].length())
    				{
    					charProgress[1] += typingSpeed;
    				}
    				else
    				{
    					charProgress[1] = dialogLines[lineIndex + 1].length();
    				}
    			}
    		}
    		
    		// Tests for the last page. With 5 lines, lineIndex 0 gives 1 >= 4, which is false, and
    		// lineIndex 4 gives 5 >= 4, which is true. With 4 lines, lineIndex 2 gives 3 >= 3,
    		// which is true. A single line is the last page at once.
    		if (lineIndex + 1 >= dialogLines.length - 1)
    		{
    			if (actionPressed || confirmPressed)
    			{
    				resetKeys();
    				
    				if (charProgress[0] >= dialogLines[lineIndex].length() && (dialogLines.length <= lineIndex + 1 || charProgress[1] >= dialogLines[lineIndex + 1].length()))
    				{
    					frameTick = 0;
    					lineIndex = 0;
    					charProgress[0] = 0;
    					charProgress[1] = 0;
    					speakerNameImage = null;
    					
    					// The markers of all used sprites are cleared, so no sprite stays
    					// highlighted after the bubble closes.
    					for (int k = 0; k < spriteCount; k++)
    					{
    						if (sprites[k] != null)
    						{
    							sprites[k].showMarker = false;
    						}
    					}
    					
    					inDialog = false;
    					
    					if (cartoonRunning)
    					{
    						cartoonStep++;
    					}
    					
    					// speakerId still holds the sayId the dialogue was opened with. Ids 51, 49
    					// and 50 each have their own follow-up, and every other id returns to
    					// state 11.
    					if (speakerId == 51)
    					{
    						setGameState(30);
    					}
    					else if (speakerId == 49)
    					{
    						showYesNoDialog("是否返回七夕城？", true, 0);
    					}
    					else if (speakerId == 50)
    					{
    						// This repeats the item count from startDialogue. The move to scene 69
    						// happens when the count is 2 or more, as the ready text shows, and
    						// otherwise the game returns to state 11.
    						int count = 0;
    						
    						if (currentStage.inventory.entries != null)
    						{
    							for (int k = 0; k < currentStage.inventory.entries.length; k++)
    							{
    								if (currentStage.inventory.items[k].index == 24 || currentStage.inventory.items[k].index == 25)
    								{
    									count++;
    								}
    							}
    						}
    						
    						if (count >= 2)
    						{
    							DialogScreen.markUnlocked(4);
    							moveToTile(69, 9, 10, 2);
    						}
    						else
    						{
    							setGameState(11);
    						}
    					}
    					else
    					{
    						setGameState(11);
    					}
    				}
    				else
    				{
    					// A press before the page has finished only speeds up the reveal to 6
    					// characters per tick. A second press is needed to move on.
    					typingSpeed = 6;
    				}
    			}
    		}
    		else if (actionPressed || confirmPressed)
    		{
    			resetKeys();
    			
    			if (charProgress[0] >= dialogLines[lineIndex].length() && (dialogLines.length <= lineIndex + 1 || charProgress[1] >= dialogLines[lineIndex + 1].length()))
    			{
    				// The next page starts two lines later with both counters at zero and normal
    				// speed again.
    				lineIndex += 2;
    				charProgress[0] = 0;
    				charProgress[1] = 0;
    				typingSpeed = 1;
    			}
    			else
    			{
    				typingSpeed = 6;
    			}
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }

    final void setState(int state)
    {
        screenState = state;
        repaint();
        // serviceRepaints blocks until the pending paint is done, so the frame for the new state
        // is drawn before the resources below are freed.
        serviceRepaints();
        frameTick = 0;
        tickCounter = 0;
        resetKeys();
        
        switch (state)
        {
        case 0:
            return;
            
        case 1:
            tickCounter = 0;
            titleImages = null;
            return;
            
        case 2:
            startupSequence = null;
            // gameState is set to 0 and then to 1, so it ends as 1.
            gameState = 0;
            fadeAlpha = 0;
            gameState = 1;
            infoLines = null;
            aboutLines = null;
            // A random tip is wrapped two characters narrower than the screen. For example, with a
            // 240-pixel width and 12-pixel characters it wraps at 216 pixels.
            tipLines = GraphicsUtil.wrapText(GameStrings.gameplayTips[GraphicsUtil.randomInt(0, GameStrings.gameplayTips.length - 1)], (screenWidth / GraphicsUtil.charWidth - 2) * GraphicsUtil.charWidth);
            repaint();
            serviceRepaints();
            listIndex = 0;
            aboutPage = 0;
            tickCounter = 0;
            spriteCount = 0;
            effectCount = 0;
            player = null;
            releaseImages();
            Game.clearImageCache();
            buttonImages = null;
            uiImages = null;
            arrowImage = null;
            marqueeOffset = 0;
            return;
            
        case 3:
            offsetX = 0;
            exitConfirmStep = 0;
            mainMenuCursor = 0;
            
            // Refreshes the three slots, numbered 0 to 2.
            for (int k = 0; k < 3; k++)
            {
                checkSaveSlot(k);
            }
            
            gameState = 1;
            return;
            
        case 4:
            startupSequence = null;
            gameState = 0;
            cgFrames = null;
            infoLines = null;
            aboutLines = null;
            storyLines = null;
            tickCounter = 0;
            player = null;
            spriteCount = 0;
            effectCount = 0;
            tipLines = GraphicsUtil.wrapText(GameStrings.gameplayTips[GraphicsUtil.randomInt(0, GameStrings.gameplayTips.length - 1)], (screenWidth / GraphicsUtil.charWidth - 2) * GraphicsUtil.charWidth);
            releaseImages();
            Game.clearImageCache();
            repaint();
            serviceRepaints();
            return;
            
        case 5:
            setGameState(11);
            return;
            
        case 6:
            cgFrames = null;
            gameState = 0;
            storyLines = null;
            tickCounter = 0;
            player = null;
            spriteCount = 0;
            effectCount = 0;
            tipLines = GraphicsUtil.wrapText(GameStrings.gameplayTips[GraphicsUtil.randomInt(0, GameStrings.gameplayTips.length - 1)], (screenWidth / GraphicsUtil.charWidth - 2) * GraphicsUtil.charWidth);
            releaseImages();
            Game.clearImageCache();
            repaint();
            serviceRepaints();
            return;
            
        case 7:
            cgScrollX = 0;
            gameState = 0;
            return;
            
        case 45:
            infoLines = null;
            aboutLines = null;
            storyLines = null;
            player = null;
            spriteCount = 0;
            effectCount = 0;
            finishImage = null;
            hintImage = null;
            clearMapImage();
            releaseImages();
            Game.clearImageCache();
            
            // State 45 nulls every element of both arrays, not only the used ones, so no reference
            // stays behind in a slot above the counts.
            for (int k = 0; k < effects.length; k++)
            {
                effects[k] = null;
            }
            
            effectCount = 0;
            
            for (int k = 0; k < sprites.length; k++)
            {
                sprites[k] = null;
            }
            
            spriteCount = 0;
            repaint();
            serviceRepaints();
            return;
            
        case 46:
            setGameState(11);
            return;
            
        case 47:
            return;
            
        default:
            return;
        }
    }

    private void loadCgImages()
    {
        repaintFrame();
        repaintFrame();
        repaintFrame();
        cgFrames = new Image[7];
        
        // The loop stops one slot short, so cg0 to cg5 fill slots 0 to 5 and slot 6 is left for
        // the background.
        for (int k = 0; k < cgFrames.length - 1; k++)
        {
            cgFrames[k] = GraphicsUtil.loadImage("/cg/cg" + k + ".png");
        }
        
        repaintFrame();
        cgFrames[6] = GraphicsUtil.loadImage("/scene/mapback.jpg");
        repaintFrame();
        repaintFrame();
        repaintFrame();
        repaintFrame();
        repaintFrame();
        repaintFrame();
        setState(7);
    }

    private void updateMessageBox()
    {
        if (yesNoDialog)
        {
            if (backPressed)
            {
                resetKeys();
                // blocked is used here as a refusal flag. It is checked after the confirm branch
                // and sends the player back one tile.
                blocked = true;
            }
            else if (actionPressed || confirmPressed)
            {
                resetKeys();
                blocked = false;
                
                if (mechanismPrompt)
                {
                    if (dialogTag == 0)
                    {
                        setGameState(20);
                    }
                }
                else
                {
                    // When meltIce is false, confirming plays the cartoon for the current
                    // chapter and returns. The artifact checks are skipped.
                    if (!meltIce)
                    {
                        setGameState(11);
                        startCartoon(chapter);
                        return;
                    }
                    
                    // The same exchange is used in four scenes. An inventory entry with index 4
                    // and a level of at least 4 loses 4 levels, the scene's artifact slot is
                    // unlocked, and the sprite is hidden, recorded and made non-solid. Without
                    // such an entry, or with a lower level, the shortage message is shown.
                    if (sceneId == 11)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.items[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.items[k].count >= 4)
                                    {
                                        currentStage.inventory.remove(currentStage.inventory.items[k].index, 4);
                                        showDialog("获得【神器】\n定海珠", false);
                                        sprites[player.touchedIndex].active = false;
                                        markTriggerFlag(sceneId, player.touchedIndex);
                                        ArtifactMenu.unlocked[2] = true;
                                        player.touching = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                    
                    if (sceneId == 14)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.items[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.items[k].count >= 4)
                                    {
                                        currentStage.inventory.remove(currentStage.inventory.items[k].index, 4);
                                        showDialog("获得【神器】\n风火珠", false);
                                        sprites[player.touchedIndex].active = false;
                                        markTriggerFlag(sceneId, player.touchedIndex);
                                        ArtifactMenu.unlocked[3] = true;
                                        player.touching = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                    
                    if (sceneId == 20)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.items[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.items[k].count >= 4)
                                    {
                                        currentStage.inventory.remove(currentStage.inventory.items[k].index, 4);
                                        showDialog("获得【神器】\n翻天印", false);
                                        sprites[player.touchedIndex].active = false;
                                        markTriggerFlag(sceneId, player.touchedIndex);
                                        ArtifactMenu.unlocked[4] = true;
                                        player.touching = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                    
                    if (sceneId == 30)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.items[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.items[k].count >= 4)
                                    {
                                        currentStage.inventory.remove(currentStage.inventory.items[k].index, 4);
                                        showDialog("获得【神器】\n诛仙剑", false);
                                        sprites[player.touchedIndex].active = false;
                                        markTriggerFlag(sceneId, player.touchedIndex);
                                        ArtifactMenu.unlocked[1] = true;
                                        player.touching = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                }
            }
            
            if (blocked)
            {
                setGameState(11);
                
                // The player takes one step against their facing: 2 and 3 swap, and 0 and 1 swap.
                // For example, a player facing 2 moves in direction 3, which backs them off the
                // tile that opened the prompt.
                if (player.facing == 2)
                {
                    setMoveDirection(3, 1);
                }
                else if (player.facing == 3)
                {
                    setMoveDirection(2, 1);
                }
                else if (player.facing == 0)
                {
                    setMoveDirection(1, 1);
                }
                else if (player.facing == 1)
                {
                    setMoveDirection(0, 1);
                }
            }
        }
        else
        {
            if (isSpeaking)
            {
                if (actionPressed || confirmPressed)
                {
                    resetKeys();
                    // A script's help or task box (commands 18 and 34) closes on 5 or the left soft
                    // key and moves its script on; the screen stays dimmed until a later command
                    // (6, 10, 17 or 33) clears isSpeaking.
                    if (cartoonRunning)
                    {
                        cartoonStep++;
                    }
                    setGameState(11);
                }
            }
            else
            {
                // The 30-frame wait stops a key that is still held from the previous screen from
                // dismissing the message at once.
                if (frameTick > 30 && anyKeyHeld)
                {
                    resetKeys();
                    
                    if (!blocked)
                    {
                        if (cartoonRunning)
                        {
                            // Applies the event code of the current script step. Code 10 unlocks
                            // artifact 0 and hides kind-68 sprites. Code 20 re-equips the four
                            // slots and resets the six slot levels to -1, except slot 0 which
                            // becomes 0. The codes 40, 43, 44, 62, 72 and 89 add, swap or remove
                            // single items.
                            if (cartoonSteps[cartoonStep][1] == 10)
                            {
                                ArtifactMenu.unlocked[0] = true;
                                ProgressData.triggerFired[1][0] = true;
                                
                                for (int k = 0; k < spriteCount; k++)
                                {
                                    if (sprites[k].type == 68)
                                    {
                                        sprites[k].active = false;
                                    }
                                }
                            }
                            
                            if (cartoonSteps[cartoonStep][1] == 20)
                            {
                                for (int k = 0; k < 4; k++)
                                {
                                    currentStage.setEquippedItem(k, currentStage.slotFirstItemIds[k]);
                                }
                                
                                currentStage.updateLevel(1);
                                AchievementState.slotLevels = new int[6];
                                
                                for (int k = 0; k < AchievementState.slotLevels.length; k++)
                                {
                                    AchievementState.slotLevels[k] = -1;
                                }
                                
                                AchievementState.slotLevels[0] = 0;
                                currentStage.rebuildActiveSlots();
                            }
                            
                            if (cartoonSteps[cartoonStep][1] == 40)
                            {
                                currentStage.inventory.add(11, 1);
                            }
                            
                            if (cartoonSteps[cartoonStep][1] == 43)
                            {
                                currentStage.inventory.remove(11, 1);
                                currentStage.inventory.add(12, 1);
                            }
                            
                            if (cartoonSteps[cartoonStep][1] == 44)
                            {
                                currentStage.inventory.remove(12, 1);
                            }
                            
                            if (cartoonSteps[cartoonStep][1] == 62)
                            {
                            	currentStage.inventory.add(10, 1);
                            }
                            
                            if (cartoonSteps[cartoonStep][1] == 72)
                            {
                            	currentStage.inventory.add(13, 1);
                            }
                            
                            if (cartoonSteps[cartoonStep][1] == 89)
                            {
                            	currentStage.inventory.remove(14, 1);
                            }
                            
                            // The step count is raised after the event is applied, so the next
                            // dismissal reads the next row of cartoonSteps.
                            cartoonStep++;
                        }
                        
                        // When the message was shown from screen state 3, dismissing it goes to
                        // state 1 instead of back into the game.
                        if (screenState == 3)
                        {
                            setGameState(1);
                            return;
                        }
                        
                        if (achievementDialog && dialogTag == 0)
                        {
                            startTutorial(1);
                        }
                        
                        setGameState(11);
                        return;
                    }
                    
                    setGameState(11);
                    
                    if (player.facing == 2)
                    {
                        setMoveDirection(3, 1);
                    }
                    else if (player.facing == 3)
                    {
                        setMoveDirection(2, 1);
                    }
                    else if (player.facing == 0)
                    {
                        setMoveDirection(1, 1);
                    }
                    else if (player.facing == 1)
                    {
                        setMoveDirection(0, 1);
                    }
                }
            }
        }
    }

    protected final void hideNotify()
    {
        resetKeys();
        paused = true;
        
        if (musicOn)
        {
            musicWasOn = true;
        }
        
        musicOn = false;
    }

    protected final void showNotify()
    {
    }

    private void updateEffects()
    {
        for (int k = 0; k < effectCount; k++)
        {
            if (effects[k] != null && effects[k].active)
            {
                HitBox effect = effects[k];
                
                if (effect.active)
                {
                    effect.sprite.update();
                }
            }
        }
    }

    private void updateWhirlpools()
    {
        int chosenIndex = GraphicsUtil.randomInt(0, spriteCount - 1);
        
        for (int k = 0; k < spriteCount; k++)
        {
            if (sprites[k] != null && sprites[k].active && sprites[k].type == 67)
            {
                if (k == chosenIndex && sprites[k].action == 0)
                {
                    sprites[k].setAction(1);
                }
                
                if (sprites[k].action == 1 && sprites[k].finished())
                {
                    sprites[k].setAction(2);
                }
                
                if (sprites[k].action == 2)
                {
                    if (sprites[k].finished())
                    {
                        sprites[k].setAction(0);
                    }
                    
                    // Contact during state 2 sets sprites[0] to state 8 once. capsizePending stops
                    // later contacts from setting it again.
                    if (!capsizePending && sprites[k].touches(player))
                    {
                        sprites[0].setAction(8);
                        resetKeys();
                        inputLocked = true;
                        capsizePending = true;
                    }
                }
            }
        }
    }

    /*
     * Runs the per-frame logic of a tile-based canvas game from updateWorld(), which is shown here as a
     * single tick. Each tick handles a capsize respawn, grants achievements, updates triggers and
     * effects, and advances every sprite. Actor updates cover scripted 4-pixel moves, the off-screen
     * monster arrow, and catch-or-patrol monsters. The tick then branches. In scripted mode
     * (cartoonRunning) it runs the next script step. Otherwise it turns the static key flags into hero
     * movement, tutorial steps or interactions. Last, it converts a tile target into simulated key
     * presses and times a scripted hold; waits that finish add to cartoonStep.
     */
    /*
     * Per-scene state lives in instance fields, while the key flags, tutorial progress and achievement
     * counters are static and shared by every instance.
     */

    private void updateWorld() {
		// Any exception skips the rest of this tick after its stack trace is printed; state
		// already changed in the tick stays changed.
		try {
			// Waits until sprites[0] is idle so the capsize animation finishes first. The hero
			// then respawns at a fixed tile for the scene, for example (10, 56) tiles in scene 3,
			// which is (160, 896) pixels with a tileSize of 16.
			if (capsizePending && sprites[0].isIdle()) { 
				capsizePending=false;
				inputLocked = false;
				if (sceneId == 3) { 
					setSpritePosition(1, 10 * tileSize, 56 * tileSize); 
					placePlayerAtSprite(1); 

					resetPlayerToSprite(1); 
				}
				if (sceneId == 11) { 
					setSpritePosition(1, 20 * tileSize, 30 * tileSize); 
					placePlayerAtSprite(1); 
					resetPlayerToSprite(1); 
				}
				showDialog("船翻了\n重新开始", false); 
			}
			// Each achievement is tested only while its achievementsDone entry is false, so it fires
			// once. No achievement is checked during scripted movement or after a catch.
			if (!cartoonRunning && !caught) {
				
			   	if(!currentStage.achievementsDone[1]&&gameState!=14)
				{
					// Achievement 1 is granted as soon as any entry in the two-dimensional
					// ProgressData.mechanismOpened is true.
					for (int row = 0; row < ProgressData.mechanismOpened.length; row++) { 
						for(int col=0;col<ProgressData.mechanismOpened[row].length;col++)
						if (ProgressData.mechanismOpened[row][col])
						{ 
							currentStage.achievementsDone[1]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[1], false, 2);			
						}
					}
				}
				// Achievement 2 is granted for reaching the top five tile rows of scene 3, meaning
				// player.y below 5 * tileSize.
				if(!currentStage.achievementsDone[2]&&gameState!=14&& sceneId == 3 &&player.y<5*tileSize)
				{
							currentStage.achievementsDone[2]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[2], false, 2);
				}
				if(!currentStage.achievementsDone[3]&&gameState!=14&&battlesWon >= 10)
				{
							currentStage.achievementsDone[3]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[3], false, 2);
				}
				if(!currentStage.achievementsDone[4]&&gameState!=14&&battlesWon >= 50)
				{
							currentStage.achievementsDone[4]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[4], false, 2);
				}
				if(!currentStage.achievementsDone[5]&&gameState!=14&&battlesWon >= 500)
				{
							currentStage.achievementsDone[5]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[5], false, 2);
				}
			
				// Level thresholds 10, 20, 40 and 70 map to achievements 6 to 9, and all of them
				// also need chapter above 8.
				if(!currentStage.achievementsDone[6]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=10 )
				{
							currentStage.achievementsDone[6]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[6], false, 2);
				}
				if(!currentStage.achievementsDone[7]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=20 )
				{
							currentStage.achievementsDone[7]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[7], false, 2);
				}
				if(!currentStage.achievementsDone[8]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=40 )
				{
							currentStage.achievementsDone[8]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[8], false, 2);
				}
				if(!currentStage.achievementsDone[9]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=70 )
				{
							currentStage.achievementsDone[9]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[9], false, 2);
				}
				// Gold thresholds 5000, 50000 and 99999 map to achievements 10 to 12.
				if(!currentStage.achievementsDone[10]&&gameState!=14&&currentStage.gold>=5000 )
				{
							currentStage.achievementsDone[10]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[10], false, 2);
				}
				if(!currentStage.achievementsDone[11]&&gameState!=14&&currentStage.gold>=50000 )
				{
							currentStage.achievementsDone[11]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[11], false, 2);
				}
				if(!currentStage.achievementsDone[12]&&gameState!=14&&currentStage.gold>=99999 )
				{
							currentStage.achievementsDone[12]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[12], false, 2);
				}
				if(!currentStage.achievementsDone[13]&&gameState!=14)
				{
					// Achievement 13 is granted when at least one slot's level has reached its
					// levelCap.
					for (int k = 0; k < currentStage.slots.length; k++) {  
						if (currentStage.slots[k].level >= currentStage.slots[k].levelCap) {
							currentStage.achievementsDone[13]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[13], false, 2);			
						}
					}
				}
				if(!currentStage.achievementsDone[14]&&gameState!=14)
				{
					// anySlotBelow records that some slot is still below its levelCap, so
					// achievement 14 needs every slot to have reached it. An empty slots array
					// grants it immediately.
					boolean anySlotBelow = false; 
				
					for (int k = 0; k < currentStage.slots.length; k++) {  
						if (currentStage.slots[k].level < currentStage.slots[k].levelCap) {
							anySlotBelow = true;
						}
					}
					if(!anySlotBelow)
					{
							currentStage.achievementsDone[14]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[14], false, 2);
					}
				}
				// Artifact flags 2, 3 and 1 map to achievements 17, 18 and 19 respectively.
				if(!currentStage.achievementsDone[17]&&gameState!=14&&ArtifactMenu.unlocked[2])
				{
							currentStage.achievementsDone[17]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[17], false, 2);
				}
				if(!currentStage.achievementsDone[18]&&gameState!=14&&ArtifactMenu.unlocked[3])
				{
								currentStage.achievementsDone[18]=true;
								showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[18], false, 2);
				}
				if(!currentStage.achievementsDone[19]&&gameState!=14&&ArtifactMenu.unlocked[1])
				{
								currentStage.achievementsDone[19]=true;
								showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[19], false, 2);
				}
				if(!currentStage.achievementsDone[20]&&gameState!=14)
				{
					// Achievement 20 needs a special item with index 5 and a count of 30 or more; a null
					// specialItems array skips the scan, leaving itemFound false.
					boolean itemFound = false; 
				
					if(currentStage.inventory.specialItems!=null)
					for (int k = 0; k < currentStage.inventory.specialItems.length; k++) {  
						if (currentStage.inventory.specialItems[k].index == 5&& currentStage.inventory.specialItems[k].count >=30) {
							itemFound = true;
						}
					}
					if(itemFound)
					{
							currentStage.achievementsDone[20]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[20], false, 2);
					}
				}
				if(!currentStage.achievementsDone[22]&&gameState!=14)
				{
					// Here anyLocked marks a still-locked artifact, so achievement 22 needs every
					// ArtifactMenu.unlocked entry to be true.
					boolean anyLocked = false; 
				
					for (int k = 0; k < ArtifactMenu.unlocked.length; k++) {  
						if (!ArtifactMenu.unlocked[k]) {
							anyLocked = true;
						}
					}
					if(!anyLocked)
					{
							currentStage.achievementsDone[22]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[22], false, 2);
					}
				}
				 
				if(!currentStage.achievementsDone[22]&&gameState!=14&&collectCount>=10)
				{
							currentStage.achievementsDone[22]=true;
							showAchievementDialog("获得成就\n"+GameDataTables.achievementTitles[22], false, 2);
				}
			}
			
			// Triggers and effects run before sprites move, so sprites act on this tick's trigger
			// results.
			updateWhirlpools();
			updateEffects();
			boolean hasActiveMonster = false;
			// Active state-56 monsters drive the off-screen arrow. Every active sprite is updated
			// unless paused, and a sprite flagged moving is stepped through its scripted move.
			for (int index = 0; index <spriteCount; index++) {
				if (sprites[index] != null) {
					
					if (sprites[index].active) { 
						if (sprites[index].type == 56) {
							hasActiveMonster = true;
							Actor actor=sprites[index];
							if (actor.active) {
	 							boolean isOnScreen = false; 
								// Checks the monster against the visible area shrunk by 30 pixels
								// on each side. With mapOffsetX = -100 and a width of 240, the
								// monster counts as visible when its x, plus or minus half its
								// hitbox width, lies between 130 and 310.
								if (actor != null && actor.x + actor.boundsWidth / 2 > -mapOffsetX+30
										  && actor.y + actor.boundsHeight / 2 > -mapOffsetY+30
										  && actor.x - actor.boundsWidth / 2 <-mapOffsetX + screenWidth-30
										  && actor.y - actor.boundsHeight / 2 <-mapOffsetY + screenHeight-30) {
									isOnScreen = true;
								}
								if(isOnScreen)			
									showArrow = false;
								else
									showArrow = true;
	
								// The monster's quadrant relative to the player, plus whichever of
								// squaredDx and squaredDy is larger, picks arrowDirection and a
								// base animation. The alternate animation (2, 5, 8 or 11) is used
								// when the other axis is within 40 pixels. For example, a monster
								// up-left of the player with squaredDx larger and y within 40
								// pixels gives direction 2 and animation 2.
								if (actor.x < player.x) {
									if (actor.y < player.y) {
										if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=2;
										arrowSprite.setAction(0);
										if(Math.abs(actor.y-player.y)<40)
										arrowSprite.setAction(2);
										}else
										{arrowDirection=0;
										arrowSprite.setAction(3);
										if(Math.abs(actor.x-player.x)<40)
										arrowSprite.setAction(5);
										}
									}else
									{if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=2;
										arrowSprite.setAction(1);
										if(Math.abs(actor.y-player.y)<40)
										arrowSprite.setAction(2);
										}else
										{arrowDirection=1;
										arrowSprite.setAction(9);
										if(Math.abs(actor.x-player.x)<40)
										arrowSprite.setAction(11);
										}
									}
								} else {
									if (actor.y < player.y) {
										if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=3;
										arrowSprite.setAction(6);
										if(Math.abs(actor.y-player.y)<40)
										arrowSprite.setAction(8);
										}else
										{arrowDirection=0;
										arrowSprite.setAction(4);
										if(Math.abs(actor.x-player.x)<40)
										arrowSprite.setAction(5);
										}
									} else {
										if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=3;
										arrowSprite.setAction(7);
										if(Math.abs(actor.y-player.y)<40)
										arrowSprite.setAction(8);
										}else
										{arrowDirection=1;
										arrowSprite.setAction(10);
										if(Math.abs(actor.x-player.x)<40)
										arrowSprite.setAction(11);
										}
									}
								}
							}
						}
						if(!sprites[index].paused)
					        sprites[index].update();
						// A scripted move steps 4 pixels per tick. Vertical moves stop once |y -
						// startY| reaches tolerance, horizontal moves once |x - startX| does.
						// From startX 100 with tolerance 32 moving right, x reaches 132 after
						// eight steps and the ninth tick stops. Stopping zeroes the move fields,
						// clears inputLocked and sets an idle or battle pose.
						if (sprites[index].moving)
							if (!sprites[index].independent) {
								
								if (sprites[index].direction == 0) {
									
									if (Math.abs(sprites[index].y - sprites[index].startY) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										inputLocked = false; 
										sprites[index].startX=0; 
										sprites[index].startY=0;
										 sprites[index].tolerance=0;
										if(!altSprites)
										{
										sprites[index].setAction(Actor.IDLE_UP);
										
										}else
										sprites[index].setAction(Actor.BATTLE_UP);
									} else {
										sprites[index].y -= 4; 
										if(!altSprites)
										  sprites[index].setAction (Actor.WALK_UP);
										else
										   sprites[index].setAction (Actor.BATTLE_UP);
										// With withPlayer set, each step also moves the hero in the
										// same direction, so he travels with the sprite.
										if(sprites[index].withPlayer)moveSprite(player,0); 
									}
								} 
								if (sprites[index].direction == 1) {
									
									if (Math.abs(sprites[index].y - sprites[index].startY) >= sprites[index].tolerance) {
									
										 sprites[index].moving = false;
										inputLocked = false;
										sprites[index].startX=0; 
										sprites[index].startY=0;
										sprites[index].tolerance=0;
										if(!altSprites)
										{
										sprites[index].setAction(Actor.IDLE_DOWN);
										
										}else
										sprites[index].setAction(Actor.BATTLE_DOWN);
									} else {
										sprites[index].y += 4; 
										 if(!altSprites) 
										sprites[index].setAction(Actor.WALK_DOWN);
										else
										sprites[index].setAction(Actor.BATTLE_DOWN);
										if(sprites[index].withPlayer)moveSprite(player,1); 
									}
								} 
								if (sprites[index].direction == 2) {
								
									if (Math.abs(sprites[index].x - sprites[index].startX) >= sprites[index].tolerance) { 
										 sprites[index].moving = false; 
										inputLocked = false; 
										sprites[index].startX=0; 
										sprites[index].startY=0;
										sprites[index].tolerance=0;
										if(!altSprites)
									sprites[index].setAction(Actor.IDLE_LEFT);
										else
									sprites[index].setAction(Actor.BATTLE_LEFT);	
									} else {
										sprites[index].x -= 4; 
										 if(!altSprites) 
										sprites[index].setAction(Actor.WALK_LEFT);
										else
										sprites[index].setAction(Actor.BATTLE_LEFT);
										if(sprites[index].withPlayer)moveSprite(player,2); 
									}
								} if (sprites[index].direction == 3) {
									
									if (Math.abs(sprites[index].x - sprites[index].startX) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										inputLocked = false; 
										sprites[index].startX=0; 
										sprites[index].startY=0;
										sprites[index].tolerance=0;
										if(!altSprites)
											sprites[index].setAction(Actor.IDLE_RIGHT);
										else
											sprites[index].setAction(Actor.BATTLE_RIGHT);
									} else {
										sprites[index].x += 4; 
										 if(!altSprites) 
										sprites[index].setAction(Actor.WALK_RIGHT);
										else
										sprites[index].setAction(Actor.BATTLE_RIGHT);
										if(sprites[index].withPlayer)moveSprite(player,3); 
									}
								} 
							}else
							{
								// independent movement keeps the current animation
								if (sprites[index].direction == 0) {
									
									// Same stop rule as the non-independent up move, but the sprite's
									// state is never changed.
									if (Math.abs(sprites[index].y - sprites[index].startY) >= sprites[index].tolerance) {
									
										 sprites[index].moving = false; 
										inputLocked = false; 
										sprites[index].startX=0; 
										sprites[index].startY=0;
										sprites[index].tolerance=0;
									} else {
										sprites[index].y -= 4; 
										
										if(sprites[index].withPlayer)moveSprite(player,0); 
									}
								} 
								if (sprites[index].direction == 1) {
									
									if (Math.abs(sprites[index].y - sprites[index].startY) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										inputLocked = false; 
										sprites[index].startX=0; 
										sprites[index].startY=0;
										sprites[index].tolerance=0;
										
									} else {
										sprites[index].y += 4; 
										if(sprites[index].withPlayer)moveSprite(player,1); 
									}
								} 
								if (sprites[index].direction == 2) {
									
									if (Math.abs(sprites[index].x - sprites[index].startX) >= sprites[index].tolerance) { 
										 sprites[index].moving = false; 
										inputLocked = false; 
										sprites[index].startX=0; 
										sprites[index].startY=0;
										sprites[index].tolerance=0;
										
									} else {
										sprites[index].x -= 4; 
										 
										if(sprites[index].withPlayer)moveSprite(player,2); 
									}
								}if (sprites[index].direction == 3) {
									
									if (Math.abs(sprites[index].x - sprites[index].startX) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										inputLocked = false; 
										sprites[index].startX=0; 
										sprites[index].startY=0;
										sprites[index].tolerance=0;
										
									} else {
										sprites[index].x += 4; 
										
										if(sprites[index].withPlayer)moveSprite(player,3); 
									}
								} 	
							}
						
					}
					
					// A state-63 monster touching the hero starts a catch. Within 30 pixels it
					// chases at speed 5; otherwise it patrols at speed 2 around its home. While
					// inactive it counts idleTimer until it respawns.
					if (sprites[index].type == 63&&!caught&&!cartoonRunning) { //等待战斗
						Actor actor= sprites[index];
						 // Squared distance in pixels, compared with 30 * 30 = 900; for example an
						 // offset of (20, 20) gives 800, which triggers a chase.
						 int distSq=(actor.x - this.player.x) * (actor.x - this.player.x)
								  + (actor.y - this.player.y)
											  * (actor.y -this.player.y);
						if (actor.type == 63) {
							if (actor.active) {
								boolean touchesHero = false;  
		    					// The overlap test is given the hero's top-left corner, computed
		    					// from his centre minus half his sprite size.
		    					touchesHero = actor.overlaps(this.player.x - (this.player.width >> 1),
											  this.player.y - (this.player.height >> 1), this.player);
								// A catch calls addRespawnTimer with the monster's idle timer,
								// deactivates the monster, stops chasing, sets caught and resyncs
								// the hero; battleStarted prevents repeat catches.
								if (touchesHero&&!this.battleStarted) { 
									this.addRespawnTimer(actor.id, actor.idleTimer);
									actor.active = false;
									this.chasing = false;
									this.caught = true;
									this.syncHeroPosition();
								}
								if(distSq<30*30&&!this.battleStarted)
								{ 
									actor.speedX=5;
									actor.speedY=5;
			 						actor.faceToward(this.player);
									if (this.isAreaFree(actor))
										actor.stepForward();
									
								} else { 
									actor.speedX=2;
									actor.speedY=2;
									
									// Behavior 1 patrols horizontally and behavior 2 vertically,
									// attacking while isAreaFree holds and reversing facing (2 and
									// 3, or 0 and 1) when it does not.
									if(actor.behavior==1){
										if(frameTick==1)actor.facing=2;
										if (this.isAreaFree(actor) ) 
										{
											actor.stepForward();
										}else
										if (actor.facing == 2 )
											actor.facing = 3;
									   else if (actor.facing == 3 )
										  actor.facing = 2;
									}
									else
									if(actor.behavior==2){
										if(frameTick==1)
										actor.facing=0;
										if (this.isAreaFree(actor) ) {
											actor.stepForward();
										}else
										if (actor.facing == 0)
											actor.facing = 1;
										else if (actor.facing == 1 )
										  actor.facing = 0;	
									}
									// Leash of 30 pixels around home: a monster that strays
									// further is turned back. The vertical checks come last and
									// win, so x = homeX + 40 with y = homeY - 35 ends facing 1.
									if(actor.x>actor.homeX+30)
									actor.facing=2;
									if(actor.x<actor.homeX-30)
									actor.facing=3;
									if(actor.y>actor.homeY+30)
									actor.facing=0;
									if(actor.y<actor.homeY-30)
									actor.facing=1;
									// facing doubles as the state id, so 0 to 3 select the four
									// directional states.
									actor.setAction(actor.facing);
								}
								  
							} else {
								// A caught, inactive monster is repositioned every tick from
								// idleTimer. Once the count passes 300, that is on tick 301, it
								// returns home active and removeRespawnTimer is called.
								actor.idleTimer++;
								this.setRespawnTimer(actor.id,actor.idleTimer);
								if(actor.idleTimer>300)
								{
									actor.idleTimer=0;
									actor.active=true;
									actor.x=actor.homeX;
									actor.y=actor.homeY;
									this.removeRespawnTimer(actor.id);
								}
								
							} 
						}
					}
					
				}
			}
			
			if(!hasActiveMonster)	showArrow=false;
				
			// In scripted mode keys only turn the hero. repaint() followed by serviceRepaints()
			// paints the frame before the next script step runs.
			if (cartoonRunning) {
				if (upPressed) {
					player.setDirection(0);
					scrollViewAndAnimate(0);
				} else if (downPressed) {
					player.setDirection(1);
					scrollViewAndAnimate(1);
				} else if (leftPressed) {
					player.setDirection(2);
					scrollViewAndAnimate(2);
				} else if (rightPressed) {
					player.setDirection(3);
					scrollViewAndAnimate(3);
				}
				repaint();
				serviceRepaints();
				
				if(!effectRunning)
				runScriptStep();
				// Every active sprite, paused or not, gets update() here. A paused sprite is
				// released when its animation finishes, and if it had a target that release counts
				// as one script step.
				for (int index = 0; index < spriteCount; index++) {
					if (sprites[index] != null)
						if( sprites[index].active)
						{
							if(sprites[index].paused)
							{
								Actor actor=sprites[index];
								if(actor.animation!=null&&actor.animation.done)
								{
									actor.paused=false;
									attackActive=false;
									attackFrames=0;
									if(actor.hasTarget)
										if(cartoonRunning)
								       cartoonStep++;
								}
									
							}
							
							
							sprites[index].update();
						}
				} 
			} else {
				// Free mode: interaction checks, tile-attribute animation swap, the stepBackActive
				// slide, the tutorial, then key handling. Pickups and interactions are checked
				// even while gameState is 10.
				updateWorldMapEntrances();
				if (player != null&&!caught) {
					
					if(gameState!=10) 
					{
						sprites[0].x = player.x; 
						sprites[0].y = player.y;  
					
						// A hero position outside the map makes this lookup throw, and the outer
						// catch then skips the rest of the tick.
						int tileX = player.x / tileWidth;
						int tileY =  player.y / tileHeight;
						if ( mapAttributes[tileX][tileY] == 1) {
							onRaft = true;
							sprites[0].animation = raftSprite;
						} else {
							sprites[0].animation = heroWalkSprite;
							onRaft = false;
						}
						if(stepBackActive)
						{
							// All four facings end the slide the same way once the hero has moved
							// stepBackSteps*5 pixels along his axis; with stepBackSteps 3 that is 15
							// pixels from the recorded start.
							if(player.facing==0&&Math.abs(player.y-stepBackStartY)>=stepBackSteps*5)
							{
								stepBackActive=false;
								inputLocked=false;
							 	stepBackStartX=0; 
							 	stepBackStartY=0;
							 	stepBackSteps=0;
								blocked=false;
								resetKeys();
							}
							if(player.facing==1&&Math.abs(player.y-stepBackStartY)>=stepBackSteps*5)
							{
								stepBackActive=false;
								inputLocked=false;
							 	stepBackStartX=0; 
							 	stepBackStartY=0;
							 	stepBackSteps=0;
								blocked=false;
								resetKeys();
							}
							if(player.facing==2&&Math.abs(player.x-stepBackStartX)>=stepBackSteps*5)
							{
								stepBackActive=false;
								inputLocked=false;
							 	stepBackStartX=0; 
							 	stepBackStartY=0;
							 	stepBackSteps=0;
								blocked=false;
								resetKeys();
							}
							if(player.facing==3&&Math.abs(player.x-stepBackStartX)>=stepBackSteps*5)
							{
								stepBackActive=false;
								inputLocked=false;
							 	stepBackStartX=0; 
							 	stepBackStartY=0;
							 	stepBackSteps=0;
								blocked=false; 
								resetKeys();
							}
						}
							
						lastDirection=player.facing;
				
						// tutorialChapter picks the tutorial script and tutorialStep is its progress;
						// only steps 0, 1, 6 and 7 act in this method.
						if(tutorialActive)
						{
							switch (tutorialChapter) {
							
							case 0:
							
								if (tutorialStep == 0) {
									
									showDialog("点击【左软键】打开游戏菜单", false);
									tutorialStep++;
								} else if (tutorialStep == 1) {
									
									// Confirm opens state 12 and advances the step, while
									// anyKeyHeld shows the prompt again and stays on step 1.
									if (confirmPressed) {
										resetKeys();
											setGameState(12);
										
										tutorialStep++;
									} else if( anyKeyHeld) {
										resetKeys();
										 showDialog("点击【左软键】打开游戏菜单", false);
									}
								}
								 // Step 6 starts a short wait; step 7 fires only after frameTick
								 // exceeds 5, then grants item 0 and ends the tutorial.
								 if (tutorialStep == 6) {
									tutorialStep++;
									frameTick=0;
								} else if (tutorialStep == 7&&frameTick>5) {
									showAchievementDialog("获得成就\n【法宝初现】", false, 0);
									currentStage.achievementsDone[0]=true;
									tutorialActive = false;
								}
								break;
							case 1: 
								if (tutorialStep == 0) {
									 
									showDialog("打开【成就】菜单\n完成的成就可以领取【奖励】", false);
									tutorialStep++;
								} else if (tutorialStep == 1) {
									
									if (confirmPressed) {
										resetKeys();
											setGameState(12);
										
										tutorialStep++;
									} else if( anyKeyHeld) {
										resetKeys();
										 showDialog("点击【左软键】打开游戏菜单", false);
									}
								}
								 // Tutorial 1 ends at step 6 without the timed award.
								 if (tutorialStep == 6) {
									tutorialStep++;
									frameTick=0;
									tutorialActive = false;
								}
									break;
								
							default:
								break;
							}	
						}else	
						{ if (confirmPressed) {
							resetKeys();
								setGameState(12);
							
						} else		  if (starPressed) {
									
									resetKeys();
																		 
								}else if (hashPressed) { 
									
									resetKeys();
								} else if (key0Held) { 
									
									resetKeys();
								} else if (key1Held) { 
									
									resetKeys();
								} else if (key3Held) { 
									
									resetKeys();
								} else if (key7Held) { 
									
									resetKeys();
								} else if (key9Held) { 
									
									resetKeys();
								} else if (upPressed) {
							player.setDirection(0);
							if(!battleStarted)
							{ 
								// Sets the same animation on the group not currently assigned to
								// sprites[0], keeping both groups' frames aligned for the next
								// tile swap.
								if (onRaft ) {
									 
									sprites[0].setAction(Actor.WALK_UP);
									heroWalkSprite.setAction(Actor.WALK_UP);
								} else {
									 
									sprites[0].setAction(Actor.WALK_UP);
									if (raftSprite != null) 
										raftSprite.setAction(Actor.WALK_UP);
									
								}
								
								// Walking moves at speed 5 only when canMoveToTarget() allows it;
								// in battle, checkEncounter() gates a speed of 8.
								if(canMoveToTarget()) { 
							player.speedX=5;
							player.speedY=5;
							scrollViewAndAnimate(0);
								}
							}else			
						{ 
							if(altPose) 
							sprites[0].setAction(Actor.RUN_UP);
							else
							sprites[0].setAction(Actor.BATTLE_UP);
	    					if(checkEncounter()) { 
							player.speedX=8;
							player.speedY=8;
							scrollViewAndAnimate(0);
								}
								
							}
							 
						} else if (downPressed) {
							player.setDirection(1);
							if(!battleStarted)
							{
								if (onRaft ) {
									 
									sprites[0].setAction(Actor.WALK_DOWN);
									heroWalkSprite.setAction(Actor.WALK_DOWN);
							}else {
									 
									sprites[0].setAction(Actor.WALK_DOWN);
									if (raftSprite != null) 
										raftSprite.setAction(Actor.WALK_DOWN);
									
								
								}
								if(canMoveToTarget()) { 
								
							player.speedX=5;
							player.speedY=5;
							scrollViewAndAnimate(1);
								} 
									}else
								{ if(altPose) 
									sprites[0].setAction(Actor.RUN_DOWN);
								else
									sprites[0].setAction(Actor.BATTLE_DOWN);
    								if(checkEncounter()) { 
									player.speedX=8;
									player.speedY=8;
									scrollViewAndAnimate(1);
									}
								
								}
								
						   
						} else if (leftPressed) {
							player.setDirection(2);
							if(!battleStarted)
							{ 
								if (onRaft ) {
									 
									sprites[0].setAction(Actor.WALK_LEFT);
									heroWalkSprite.setAction(Actor.WALK_LEFT);
								} else { 
									sprites[0].setAction(Actor.WALK_LEFT);
									if (raftSprite != null) 
										raftSprite.setAction(Actor.WALK_LEFT);
									
								}
								
							if (canMoveToTarget()) { 
							player.speedX=5;
							player.speedY=5;
							scrollViewAndAnimate(2);
								} 
								}else
								{ if(altPose) 
									sprites[0].setAction(Actor.RUN_LEFT);
								else
									sprites[0].setAction(Actor.BATTLE_LEFT);
									if(checkEncounter()) { 
									player.speedX=8;
									player.speedY=8;
									scrollViewAndAnimate(2);
									}
								
								}
							
						} else if (rightPressed) { 
							player.setDirection(3);
					
							if(!battleStarted)
							{ 
								if (onRaft ) { 
									
									sprites[0].setAction  ( Actor.WALK_RIGHT);
									heroWalkSprite.setAction	 ( Actor.WALK_RIGHT)  ;
							}else {
									
									sprites[0].setAction( Actor.WALK_RIGHT);
									if (raftSprite != null)
									raftSprite.setAction(Actor.WALK_RIGHT);
								 
								}	
							if(canMoveToTarget()) { 
							player.speedX=5;
							player.speedY=5;
							scrollViewAndAnimate(3);
								}
								
							} else {
								if(altPose) 
									sprites[0].setAction(Actor.RUN_RIGHT);
								else
									sprites[0].setAction(Actor.BATTLE_RIGHT);
								if(checkEncounter()) { 
								player.speedX=8;
								player.speedY=8;
								scrollViewAndAnimate(3);
								}
								
								
							}
						
						} else if (actionPressed) { 
							resetKeys();
							// touchedType 65 collects an object, 66 and 68 open a yes/no dialog,
							// and most other types from 5 to 55 start a dialogue.
							if(player.touching)
							{
								
								
								if(player.touchedType==65) {
									// action 1 marks an already collected object, so each one
									// counts toward collectCount only once.
									if(sprites[player.touchedIndex].action!=1)
									{
										sprites[player.touchedIndex].setAction(1);
									
										markPickupFlag(sceneId,player.touchedIndex);
										collectCount++;
										setGameState(15);
									}
								}else
								if(player.touchedType==66) 
								{  
		     						
									// The dialog flags mechanismPrompt and meltIce tell the state-14
									// handler which action a yes answer performs; dialogTag
									// starts on the first option.
									this.yesNoDialog = true;
									this.achievementDialog = false;
									this.mechanismPrompt = true;
									this.meltIce = false;
									this.dialogText = "是否要打开机关？";
									this.dialogTag = 0;
									setGameState(14);
									
									} 	
								else
								if(player.touchedType==68) {
									
									this.yesNoDialog = true;
									this.achievementDialog = false;
									this.mechanismPrompt = false;
									this.meltIce = true;
									this.dialogText = "是否要融化冰山？\n（消耗4个淬火玄石）";
									this.dialogTag = 0;
									setGameState(14);
									
									} else if (player.touchedType
											!= 63 && player.touchedType != 64 && player.touchedType != 56 && player.touchedType != 1 && player.touchedType != 3 && player.touchedType != 4&&player.touchedType != 2&&player.touchedType > 0&&player.touchedType <= 56)
									startDialogue(player.touchedType, 0);
							} 
						} else { 
							 setHeroRestPose();
						} 
						// Re-syncs after this tick's movement so sprites[0] and the hero-following
						// sprites draw at the hero's new position; this runs only outside the
						// tutorial.
						sprites[0].x = player.x; 
						sprites[0].y = player.y;    
						syncSpritesWithHero();  
					}}
					checkPickups();
					checkInteractions();
				}}
				// Runs in both modes. A target tile column to the right of the hero, for example
				// tile 8 against player.x 100 with tileSize 16 (tile 6), sets rightPressed. Rows
				// are handled only after the column matches. On arrival input is cleared, the hero
				// is reset and a script step is counted.
				if(moveActive)
				{
					if(targetX >this.player.x/this.tileSize)
					{
						rightPressed=true;
					}
				else
					if (targetX<this.player.x/this.tileSize)
					{
						leftPressed=true;
					}else
					{
						rightPressed=false;
						leftPressed=false;
						if(targetY >this.player.y/this.tileSize)
						{
							downPressed=true;
						}else
							if (targetY<this.player.y/this.tileSize)
							{
								upPressed=true;	
							}else{
								
								resetKeys();
								this.resetPlayer();
								if(cartoonRunning)
							{cartoonStep++;
							}
						}}
				}
					// Ends a scripted hold once animTick exceeds followActorId, resetting both
					// fields and counting a step when in scripted mode.
					if(holdActive)
					{
						if(animTick>followActorId)
						{
							if(cartoonRunning)
									cartoonStep++;
							animTick=0;
							holdActive=false;
							followActorId=0;}
						}
					   
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /*
     * Builds game scenes and moves things around in them. startGame resets or keeps progress, reads a
     * scene script into the objectNames and objectRecords vectors, and loads the map whose name the script
     * supplies. loadScene then turns each script record into one of three things: an actor in
     * sprites, a static hit box in effects, or a pickup. AchievementState.heroStart
     * carries a start x, y and facing across scene changes: syncHeroPosition and moveToTile write it,
     * and loadScene reads it back. After clearSprites, the first actor loadScene places lands in slot
     * 0, and setHeroRestPose, syncSpritesWithHero and startGame read that slot for the player's position
     * and frame. The movement helpers set the shared static key flags and move fields, and moveSprite
     * chooses between scrolling the view and moving the actor on screen.
     */

    private void syncHeroPosition() {
        AchievementState.heroStart[0] = sprites[0].x;
        AchievementState.heroStart[1] = sprites[0].y;
        AchievementState.heroStart[2] = sprites[0].action;
    }

    private void clearStepBack() {
        stepBackActive = false;
        stepBackStartX = 0;
        stepBackStartY = 0;
        stepBackSteps = 0;
    }

    private void setMoveDirection(int direction, int steps) {
        stepBackStartX = player.x;
        stepBackStartY = player.y;
        stepBackSteps = 1;
        inputLocked = true;
        stepBackActive = true;

        //跟随方向按键
        if (direction == 0) {
            upPressed = true;
        }
        if (direction == 1) {
            downPressed = true;
        }
        if (direction == 2) {
            leftPressed = true;
        }
        // A direction outside 0..3 raises no key flag, but the move is still marked as started.
        if (direction == 3) {
            rightPressed = true;
        }
    }

    private void startScriptedMove(int spriteId, int moveType, int steps, boolean paused) {
        // Both flags are cleared even when no actor matches.
        altSprites = false;
        battleStarted = false;

        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i] != null && sprites[i].type == spriteId && !sprites[i].scriptMoving) {
                sprites[i].moveFinished = false;
                sprites[i].moveStartX = sprites[i].x;
                sprites[i].moveStartY = sprites[i].y;
                inputLocked = true;

                //设置为暂停动作
                sprites[i].paused = paused;

                //设置移动动作
                sprites[i].moveType = moveType;
                sprites[i].moveSteps = steps;
                //需要执行移动脚本
                sprites[i].scriptMoving = true;
                if (cartoonRunning) {
                    cartoonStep++;
                }
            }
        }
    }

    private void moveSprite(Actor actor, int direction) {
        actor.speedX = 4;
        actor.speedY = 4;

        // Check whether the actor is past the screen centre in the move direction
        int actorX = actor.screenX;
        // The check uses a point 30 pixels above screenY. For example, screenY 190 gives 160,
        // exactly half of 320, which counts as centred for both up and down.
        int actorY = actor.screenY - 30;
        int halfWidth = screenWidth >> 1;
        int halfHeight = screenHeight >> 1;
        boolean pastCentre;
        // For right (3), with a half width of 120, screenX 150 tries to scroll and screenX 100
        // moves on screen. The other directions mirror this, and an unknown direction always tries
        // to scroll.
        if (direction == 3) {
            pastCentre = (actorX < halfWidth) ? false : true;
        } else if (direction == 2) {
            pastCentre = (actorX > halfWidth) ? false : true;
        } else if (direction == 1) {
            pastCentre = (actorY < halfHeight) ? false : true;
        } else if (direction == 0) {
            pastCentre = (actorY > halfHeight) ? false : true;
        } else {
            pastCentre = true;
        }
        if (pastCentre) {
            // Scroll the view if possible, otherwise move the actor on screen
            if (this.scrollView(direction, actor.speedX, actor.speedY)) {
                actor.moveWithView(direction);
            } else {
                actor.moveWithin(direction, 0, 0, screenWidth, screenHeight);
            }
        } else {
            actor.moveWithin(direction, 0, 0, screenWidth, screenHeight);
        }
    }

    private void markPickupFlag(int flagIndex, int scanLimit) {
        int pickupCount = 0;
        for (int i = 0; i < scanLimit + 1; ++i) {
            if (sprites[i] != null && sprites[i].type == 65) {
                ++pickupCount;
            }
        }
        // A null row leaves every flag for that index unchanged.
        if (RewardScreen.pickupTaken[flagIndex] != null) {
            RewardScreen.pickupTaken[flagIndex][pickupCount - 1] = true;
        }
    }

    private void markTriggerFlag(int flagIndex, int scanLimit) {
        int triggerCount = 0;
        for (int i = 0; i < scanLimit + 1; ++i) {
            if (sprites[i] != null && sprites[i].type == 68) {
                ++triggerCount;
            }
        }
        if (ProgressData.triggerFired[flagIndex] != null) {
            ProgressData.triggerFired[flagIndex][triggerCount - 1] = true;
        }
    }

    private void setHeroRestPose() {
        if (!capsizePending) {
            if (battleStarted) {
                if (altPose) {
                    sprites[0].setAction(player.facing + Actor.RUN_UP);
                } else {
                    sprites[0].setAction(player.facing + Actor.BATTLE_UP);
                }
            } else if (!onRaft) {
                sprites[0].setAction(player.facing + Actor.IDLE_UP);
            } else {
                sprites[0].setAction(player.facing + Actor.IDLE_UP);
            }
        }
    }

    private void syncSpritesWithHero() {
        // Every type-101 actor is placed on the slot-0 actor, one unit further down in y. All
        // slots below spriteCount must be non-null, because type is read without a null check.
        for (int i = 0; i < spriteCount; ++i) {
            if (sprites[i].type == 101) {
                sprites[i].x = sprites[0].x;
                sprites[i].y = sprites[0].y + 1;

            }
        }
    }

    public final void showDialog(String boxLabel, boolean interruptible) {
        yesNoDialog = interruptible;
        achievementDialog = false;
        mechanismPrompt = false;
        meltIce = false;
        dialogText = boxLabel;
        dialogTag = 0;
        setGameState(14);
    }

    private void showAchievementDialog(String boxLabel, boolean interruptible, int tag) {
        yesNoDialog = false;
        achievementDialog = true;
        mechanismPrompt = false;
        meltIce = false;
        dialogText = boxLabel;
        dialogTag = tag;
        setGameState(14);
    }

    private void showYesNoDialog(String boxLabel, boolean interruptible, int tag) {
        yesNoDialog = true;
        achievementDialog = false;
        mechanismPrompt = false;
        meltIce = false;
        dialogText = boxLabel;
        dialogTag = tag;
        setGameState(14);
    }

    private int squaredDx(Actor actor) {
        return (actor.x - player.x) * (actor.x - player.x);
    }

    private int squaredDy(Actor actor) {
        return (actor.y - player.y) * (actor.y - player.y);
    }

    private void loadScene(boolean wasAutoWalk) {
        int startDir = AchievementState.heroStart[2];
        int startX = AchievementState.heroStart[0];
        int startY = AchievementState.heroStart[1];

        // Place the type-1 actor at the saved start position, reusing an inactive slot if one exists
        int found = 0;
        Actor actor = new Actor(1, heroWalkSprite);
        actor.active = (wasAutoWalk ? false : true);
        actor.x = startX;
        actor.y = startY;
        actor.homeX = startX;
        actor.homeY = startY;
        actor.setAction(startDir);

        // After clearSprites, spriteCount is 0, so this loop does nothing and the actor lands in
        // slot 0.
        for (int i = 0; i < spriteCount; ++i) {
            if (sprites[i].type != 1 || sprites[i].active) continue;
            sprites[i] = actor;
            sprites[i].id = spriteCount;
            found = 1;
            break;
        }
        if (found == 0) {
            actor.id = spriteCount;
            sprites[spriteCount++] = actor;
        }
        // Converts the start pixels to tiles at 16 pixels per tile; for example, 224 / 16 = 14.
        this.startTileX = AchievementState.heroStart[0] / 16;
        this.startTileY = AchievementState.heroStart[1] / 16;

        // Each per-kind counter advances for every entry of its kind, whether that entry is loaded
        // or skipped, so it indexes the scene's flag row in file order.
        int pickupIndex = 0;
        int uniqueIndex = 0;
        int triggerIndex = 0;
        for (int entryIndex = 0; entryIndex < objectNames.size(); ++entryIndex) {
            String name = (String)objectNames.elementAt(entryIndex);
            int[] objectInfo;

            // Kind 0 is a plain active actor, built from /scene/ resources at the decoded
            // position. For example, parts 1 and 96 give 1 * 128 + 96 = 224.
            if ((objectInfo = (int[])objectRecords.elementAt(entryIndex))[0] == 0) {
                int posX = (objectInfo[1] << 7) + objectInfo[2];
                int posY = (objectInfo[3] << 7) + objectInfo[4];
                int spriteAction = objectInfo[5];
                SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/scene/").append(name).append(".sprite").toString(), new StringBuffer().append("/scene/").append(name).append(".png").toString());
                Actor entryActor;
                (entryActor = new Actor(spriteAnim)).x = posX;
                entryActor.y = posY;
                entryActor.setAction(spriteAction);
                entryActor.active = true;
                entryActor.id = spriteCount;

                sprites[spriteCount++] = entryActor;

            }
            // Kind 1 is a static HitBox, positioned by offset rather than by x and y, and kept in
            // effects instead of sprites.
            if (objectInfo[0] == 1) {
                int spriteAction = objectInfo[5];
                int posX = (objectInfo[1] << 7) + objectInfo[2];
                int posY = (objectInfo[3] << 7) + objectInfo[4];
                SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/scene/").append(name).append(".sprite").toString(), new StringBuffer().append("/scene/").append(name).append(".png").toString());
                HitBox hitBox;
                (hitBox = new HitBox(spriteAnim, spriteAction)).offsetX = posX;
                hitBox.offsetY = posY;
                hitBox.setAction(spriteAction);
                hitBox.active = true;
                effects[effectCount++] = hitBox;
            }

            // Kind 2 is a pickup. Its state (1 or 0) comes from RewardScreen.flags for this scene
            // and pickup index, and it is passed along with value 6 of the entry.
            if(objectInfo[0]==2) {
                if (RewardScreen.pickupTaken[sceneId][pickupIndex])
                {
                    this.addSceneObject(name, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], 1, objectInfo[6]);
                } else
                    this.addSceneObject(name, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], 0, objectInfo[6]);
                ++pickupIndex;
            }

            // Kind 3 is a type-64 actor that carries link values. Value 7 is used as is, while
            // values 8-9 and 10-11 are decoded as 7-bit pairs.
            if(objectInfo[0]==3) {
                int posX = (objectInfo[1] << 7) + objectInfo[2];
                int posY = (objectInfo[3] << 7) + objectInfo[4];
                int spriteAction = objectInfo[5];
                int destScene = objectInfo[7];
                int destCol = (objectInfo[8] << 7) + objectInfo[9];
                int destRow = (objectInfo[10] << 7) + objectInfo[11];
                int destDirection = objectInfo[6];

                SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/scene/").append(name).append(".sprite").toString(), new StringBuffer().append("/scene/").append(name).append(".png").toString());
                Actor entryActor;
                (entryActor = new Actor(spriteAnim)).type = 64;
                entryActor.x = posX;
                entryActor.y = posY;
                entryActor.targetScene = destScene;
                entryActor.targetX = destCol;
                entryActor.targetY = destRow;
                entryActor.setAction(spriteAction);
                entryActor.active = true;
                entryActor.targetDirection = destDirection;
                entryActor.id = spriteCount;

                sprites[spriteCount++] = entryActor;

            }

            // Kind 4 is a character whose type is value 6 and whose chapter tag is value 7. Types
            // 63, 66 and 68 go through addNpc, and 66 and 68 are dropped once their ProgressData
            // flag is set. Types 0 and 1 are never built here.
            if (objectInfo[0] == 4) {
                if (objectInfo[6] == 63) {
                    addNpc(name, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], objectInfo[5], objectInfo[6], objectInfo[7]);
                } else if (objectInfo[6] == 66) {  //特殊的npc，完成过一次的，就不再出现
                    if (!ProgressData.mechanismOpened[sceneId][uniqueIndex]) {
                        addNpc(name, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], objectInfo[5], objectInfo[6], objectInfo[7]);
                    }
                    ++uniqueIndex;

                } else if (objectInfo[6] == 68) {  //触发的点，如果触发过一次，那么就不再触发了
                    if (!ProgressData.triggerFired[sceneId][triggerIndex]) {
                        addNpc(name, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], objectInfo[5], objectInfo[6], objectInfo[7]);
                    }
                    ++triggerIndex;
                } else {
                    if ((objectInfo[6] != 1) && (objectInfo[6] != 0)) {
                        int posX = (objectInfo[1] << 7) + objectInfo[2];
                        int posY = (objectInfo[3] << 7) + objectInfo[4];
                        int spriteAction = objectInfo[5];
                        int npcType = objectInfo[6];

                        int chapterTag = objectInfo[7];
                        // progressState is looked up in ProgressData.states by the actor's type,
                        // so every type used here must be below that array's length.
                        int progressState = ProgressData.states[objectInfo[6]];
                        SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/npc/").append(name).append(".sprite").toString(), new StringBuffer().append("/npc/").append(name).append(".png").toString());
                        Actor entryActor;
                        (entryActor = new Actor(npcType, spriteAnim)).progressState = progressState;
                        entryActor.x = posX;
                        entryActor.y = posY;
                        entryActor.homeX = posX;
                        entryActor.homeY = posY;
                        entryActor.setAction(spriteAction);

                        // Types 88 and 56 get a 20 by 20 trigger area and are active only in the
                        // chapter named by their tag. Only type 88 keeps the tag.
                        if (entryActor.type == 88) {
                            entryActor.triggerWidth = 20;
                            entryActor.triggerHeight = 20;
                            entryActor.scriptId = chapterTag;
                            if (chapterTag == chapter) {
                                entryActor.active = true;
                                entryActor.defaultVisible = false;
                            } else {
                                entryActor.active = false;
                                entryActor.defaultVisible = false;
                            }

                        }
                        else if (entryActor.type == 56) {
                            entryActor.triggerWidth = 20;
                            entryActor.triggerHeight = 20;
                            if (chapterTag == chapter) {
                                entryActor.active = true;
                                entryActor.defaultVisible = false;
                            } else {
                                entryActor.active = false;
                                entryActor.defaultVisible = false;
                            }
                        } else {
                            // For other types, tag 0 means always active and permanent. Types 65,
                            // 64, 63 and 51 with a nonzero tag start inactive. The rest are active
                            // only from chapter 2 onward and while the tag is at least the current
                            // chapter; for example, tag 5 is shown in chapters 2 to 5.
                            if (chapterTag == 0) {  // 0 means always shown
                                entryActor.active = true;
                                entryActor.defaultVisible = true;
                            } else if (entryActor.type != 65 && entryActor.type != 64 && entryActor.type != 63 && entryActor.type != 51) {
                                if (chapter <= 1 || chapterTag < chapter) {
                                    entryActor.active = false;
                                    entryActor.defaultVisible = false;
                                } else {
                                    entryActor.active = true;
                                    entryActor.defaultVisible = false;
                                }
                            } else {
                                entryActor.active = false;
                                entryActor.defaultVisible = false;
                            }
                        }

                        entryActor.id = spriteCount;
                        sprites[spriteCount++] = entryActor;
                    }
                }
            }

        }

    }

    private void clearSprites() {
        clearMinigame();
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }
        spriteCount = 0;
        for (int i = 0; i < effects.length; ++i) {
            effects[i] = null;
        }
        effectCount = 0;
    }

    private void addMinigameButton(int id, int worldX, int worldY) {
        SpriteAnim spriteAnim = null;
        if (id == 4) {
            spriteAnim = new SpriteAnim("/sjb/cq10.sprite", "/sjb/cq10.png");
        }
        if (id == 5) {
            spriteAnim = new SpriteAnim("/sjb/cq11.sprite", "/sjb/cq11.png");
        }
        if (id == 3) {
            spriteAnim = new SpriteAnim("/sjb/cq12.sprite", "/sjb/cq12.png");
        }
        ActorView view;
        (view = new ActorView(id, spriteAnim)).visible = true;
        view.x = worldX;
        view.y = worldY;
        view.setAction(0);
        boolean creatureAdded = false;
        for (int i = 0; i < viewCount; ++i) {
            if (views[i].id != id || views[i].visible) continue;
            views[i] = view;
            creatureAdded = true;
            break;
        }
        if (!creatureAdded) {
            views[viewCount++] = view;
        }
    }

    private void startGame() {
        try {
            capsizePending = false;
            onRaft = false;
            inputLocked = true;
            fadeAlpha = 0;
            gameState = 11;
            clearSprites();
            repaintFrame();
            softkeyImages = new Image[1];
            softkeyImages[0] = GraphicsUtil.loadImage("/game_ui/uichu.png");
            // New game: resets the chapter counters and every flag store, takes the scene from
            // sceneOrder for chapter 1, starts at pixel 224, 224, and starts the cartoon for the
            // chapter.
            if (newGamePending) {
                newGamePending = false;

                chapter = 1;
                battlesWon = 0;
                collectCount = 0;
                roundCount = 0;
                RewardScreen.resetFlags();
                ProgressData.resetMechanismOpened();
                ProgressData.resetTriggerFired();
                DialogScreen.resetFlags();
                ArtifactMenu.initUnlocks();
                ProgressData.initStates();
                FlagState.resetFlag();
                currentStage = new AchievementState();
                resetEffect();
                battleStarted = false;
                this.sceneId = sceneOrder[chapter];
                this.lastDirection = Actor.defaultFacing;
                AchievementState.heroStart[0] = 224;
                AchievementState.heroStart[1] = 224;
                AchievementState.heroStart[2] = this.lastDirection;
                startCartoon(chapter);

            }
            repaintFrame();
            heroWalkSprite = new SpriteAnim("/npc/lingf.sprite", "/npc/lingf.png");
            sceneEffectSprite = null;
            sceneEffectSprite = new SpriteAnim("/spr/texiao.sprite", "/spr/texiao.png");
            spriteFlash = null;
            spriteFlash = new SpriteAnim("/spr/flash.sprite", "/spr/flash.png");
            spriteBattleEffect = null;
            spriteBattleEffect = new SpriteAnim("/battle/shan.sprite", "/battle/shan.png");
            handSprite = new SpriteAnim("/sjb/cq0.sprite", "/sjb/cq0.png");
            // Scenes 3 and 11 load an extra sprite set into the static raftSprite; other scenes
            // leave whatever it already held.
            if (sceneId == 3 || sceneId == 11) {
                raftSprite = new SpriteAnim("/spr/zhufa.sprite", "/spr/zhufa.png");
            }
            String mapDir = "/map/";
            mapName = null;
            repaintFrame();
            objectNames = new Vector();
            objectRecords = new Vector();
            // These scene and chapter pairs load the _nc variant of the script; for example, scene
            // 8 up to chapter 12 reads /map/map8_nc.scene instead of /map/map8.scene.
            if (sceneId == 8 && chapter <= 12 || sceneId == 9 && chapter <= 14 || sceneId == 15 && chapter <= 21
                    || sceneId == 19 && chapter <= 25 || sceneId == 19 && chapter == 61 || sceneId == 18 && chapter == 29
                    || sceneId == 7 && chapter == 31 || sceneId == 18 && chapter == 33 || sceneId == 24 && chapter == 35
                    || sceneId == 46 && chapter == 39 || sceneId == 27 && chapter == 41 || sceneId == 33 && chapter == 51) {
                loadSceneScript(new StringBuffer().append(mapDir).append("map").append(sceneId).append("_nc.scene").toString());
            } else {
                loadSceneScript(new StringBuffer().append(mapDir).append("map").append(sceneId).append(".scene").toString());
            }
            loadImages();
            repaintFrame();
            // mapName is the header text the script parser collected before its first record, so
            // the script must be read before the map; for example, a header of abc loads
            // /map/abc.map.
            loadMap(new StringBuffer().append(mapDir).append(mapName).append(".map").toString());
            repaintFrame();
            if (this.sceneId == 70) {
                wholeMapImage = GraphicsUtil.loadImage("/scene/mapback.jpg");
            }
            // loadScene needs objectNames and objectRecords filled and heroStart set, so it runs
            // only after the script has been parsed.
            loadScene(this.cartoonRunning);
            repaintFrame();
            int tileX = this.startTileX;
            int tileY = this.startTileY;

            player = new Actor(0);
            if (cartoonRunning) {
                scrollToTile(tileX, tileY);
            } else {
                scrollToTileCentre(tileX, tileY);
            }

            // The player takes its position from slot 0 after the sweep, because slot 0 holds the
            // actor loadScene placed first.
            player.x = sprites[0].x;
            player.y = sprites[0].y;
            //同步主角位置，并且移动辅助位置
            syncSpritesWithHero();


            if (this.sceneId == 70) {
                this.player.facing = 1;
            } else {
                this.player.facing = this.lastDirection;
            }

            // Facings 4 to 7 fold onto 0 to 3 (for example, 6 becomes 2) before setHeroRestPose adds
            // its own frame offset.
            if (this.player.facing > 3) {
                this.player.facing -= 4;
            }

            this.setHeroRestPose();
            repaintFrame();
            this.letterboxOffset = 0;
            this.mapName = null;
            repaintFrame();
            this.resetPlayer();
            repaintFrame();
            repaintFrame();
            inputLocked = false;
            this.setState(5);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private void loadSceneScript(String path) {
        StringBuffer headerText = new StringBuffer();
        boolean inHeader = true;
        byte[] oneByte = new byte[1];
        byte[] nameBytes = new byte[5];
        byte[] valueBytes = new byte[12];
        int[] values = new int[12];
        try {
            InputStream inputStream = this.getClass().getResourceAsStream(path);
            for (int available = inputStream.available(), pos = 0; pos < available; ++pos) {
                inputStream.read(oneByte);
                if (new String(oneByte).equals("<")) {
                    if (inHeader) {
                        mapName = headerText.toString();
                    }
                    inputStream.read(nameBytes);
                    // pos also counts the bytes taken by the record, so the loop stops at the end
                    // of the stream.
                    pos += nameBytes.length;
                    objectNames.addElement(new String(nameBytes));
                    inHeader = false;
                    headerText = new StringBuffer();
                    inputStream.read(valueBytes);
                    for (int k = 0; k < valueBytes.length; ++k) {
                        // Bytes are copied as signed values, so a byte above 127 reads as
                        // negative; coordinate parts in 0..127, as split in loadScene, read
                        // unchanged.
                        values[k] = valueBytes[k];
                    }
                    pos += valueBytes.length;
                    objectRecords.addElement(values);
                    // Fresh arrays are made for every record because the vectors keep references;
                    // reusing the same arrays would make every entry show the last record.
                    nameBytes = new byte[5];
                    valueBytes = new byte[12];
                    values = new int[12];
                }
                if (inHeader) {
                    if (new String(oneByte).equals("*")) {
                        headerText = new StringBuffer();
                        continue;
                    }
                    headerText.append(new String(oneByte));
                }
            }
            inputStream.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    private void moveToTile(int destScene, int tileCol, int tileRow, int direction) {
        this.lastDirection = direction;
        AchievementState.heroStart[0] = tileCol * tileSize;
        AchievementState.heroStart[1] = tileRow * tileSize;
        setState(4);
        this.sceneId = destScene;
    }

    /*
     * Runs the title-screen menus and the overworld movement and trigger checks of a canvas-based
     * game. updateMenu is a state machine keyed on the static gameState, and each call reads the
     * static key flags for one pass. State 1 is the main menu, with the load-slot picker, scrolling
     * skill text, scrolling name list, sound settings, quit confirmation and interaction states
     * reached from it. Images are cached in parallel static arrays keyed by resource name, and actors
     * are appended to sprites, where spriteCount is both the next slot and the new actor's id.
     * Movement checks project the player one step in its facing direction, then test map bounds, tile
     * walkability, blocking actors and trigger actors.
     */

    private void updateMenu() {
        playMusic(0);
        if(gameState == 0) {
            inputLocked = false;
            gameState = 1;
        }
        if(gameState == 1) {
            if(leftPressed) {
                resetKeys();
                --mainMenuCursor;
                if(mainMenuCursor < 0) {
                    mainMenuCursor = GameStrings.mainMenuLabels.length - 1;
                }
            }
            if(rightPressed) {
                resetKeys();
                ++mainMenuCursor;
                if(mainMenuCursor > GameStrings.mainMenuLabels.length - 1) {
                    mainMenuCursor = 0;
                }
            }
            // Back acts only when exitConfirmStep is 1 or 2; the exit check for 2 comes before the move
            // from 1 to 2, so one press arms but never also exits.
            if(backPressed) {
                resetKeys();
                if(exitConfirmStep == 2) {
                    try {
                        // The player is stopped, deallocated and closed in that order before
                        // destroyApp, and only while musicOn; any exception is swallowed, and
                        // destroyApp still runs.
                        if(musicOn) {
                            bgm.stop();
                            bgm.deallocate();
                            bgm.close();
                        }
                    } catch(Exception exception) {
                    }
                    this.app.destroyApp(false);
                }
                if(exitConfirmStep == 1) {
                    exitConfirmStep = 2;
                }
            }
            if(actionPressed || confirmPressed) {
                resetKeys();
                // Entries: 0 new game, 1 load picker, 2 skill pages, 3 name list, 4 external
                // platform request then exit, 5 settings, 6 cycles exitConfirmStep.
                switch(mainMenuCursor) {
                    case 0:
                        // setState is called twice, with 4 and then 6, and cgFramesShown is reset
                        // between the calls.
                        this.newGamePending = true;
                        setState(4);
                        cgFramesShown = 0;
                        setState(6);
                        break;
                    case 1:
                        gameState = 5;
                        loadData();
                        // The slot picker always opens on the first slot.
                        archiveCursor = 0;
                        break;
                    case 2:
                        listIndex = 0;
                        // Text is wrapped to screenWidth - 60, which is 180 pixels at the default
                        // width.
                        infoLines = GraphicsUtil.wrapText(GameStrings.helpTopicTexts[listIndex], screenWidth - 60);
                        resetScrollState();
                        gameState = 2;
                        break;
                    case 3:
                        rowsPerPage = (screenHeight - 60) / 22;
                        this.hasMorePages = false;
                        // More than one page exists only when the aboutLines exceed rowsPerPage: with
                        // 11 rows, 11 aboutLines give 10 / 11 = 0, while 12 give 1. Both branches start
                        // on page 0.
                        if((this.aboutLines.length - 1) / rowsPerPage > 0) {
                            this.hasMorePages = true;
                            this.aboutPage = 0;
                        } else {
                            this.hasMorePages = false;
                            this.aboutPage = 0;
                        }
                        gameState = 3;
                        break;
                    case 4:
                        try {
                            if(musicOn) {
                                bgm.stop();
                                bgm.deallocate();
                                bgm.close();
                            }
                            this.app.platformRequest("http://games.example/more");
                        } catch(Exception exception) {
                        }
                        this.app.destroyApp(false);
                        break;
                    case 5:
                        gameState = 4;
                        break;
                    case 6:
                        // exitConfirmStep toggles between 0 and 1, and the early return skips every later
                        // state block in this call; at 2 it behaves like the exit entry.
                        if(exitConfirmStep == 0) {
                            exitConfirmStep = 1;
                            return;
                        }
                        if(exitConfirmStep == 1) {
                            exitConfirmStep = 0;
                            return;
                        }
                        if(exitConfirmStep == 2) {
                            try {
                                if(musicOn) {
                                    bgm.stop();
                                    bgm.deallocate();
                                    bgm.close();
                                }
                                this.app.platformRequest("http://games.example/more");
                            } catch(Exception exception) {
                            }
                            this.app.destroyApp(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if(gameState == 5) {
            if(upPressed) {
                resetKeys();
                this.archiveCursor--;
                if(this.archiveCursor < 0) {
                    this.archiveCursor = 2;
                }
            }
            if(downPressed) {
                resetKeys();
                this.archiveCursor++;
                if(this.archiveCursor > 2) {
                    this.archiveCursor = 0;
                }
            }
            if(confirmPressed || actionPressed) {
                resetKeys();
                // Loading happens only for a marked slot: page fields are reset, then
                // resetProgress, loadGame, rebuildInventory and setState(4) run in that order. An
                // empty slot shows a dialog with a false flag instead.
                if(this.slotUsed[this.archiveCursor]) {
                    this.startTileX = 0;
                    this.startTileY = 0;
                    this.resetProgress();
                    this.loadGame(this.archiveCursor);
                    rebuildInventory();
                    this.setState(4);
                } else {
                    this.showDialog("\u6ca1\u6709\u5b58\u6863", false);
                }
            } else
            if(backPressed) {
                resetKeys();
                gameState = 1;
            }
        }
        if(gameState == 2) {
            rowsPerPage = (screenHeight - 60) / 22;
            // Confirm advances the page and wraps after the last one: 25 lines at 11 rows give
            // pages 0..2, since 24 / 11 = 2.
            if(this.hasMoreText && confirmPressed) {
                resetKeys();
                this.infoPage++;
                if(this.infoPage > (this.infoLines.length - 1) / rowsPerPage) {
                    this.infoPage = 0;
                }
            }
            // Left, right and back are an else-if chain, so only one acts per pass; switching
            // entries rewraps the text and returns to page 0.
            if(leftPressed) {
                resetKeys();
                this.listIndex--;
                if(this.listIndex < 0) {
                    this.listIndex = GameStrings.helpTopicTexts.length - 1;
                }
                this.infoLines = GraphicsUtil.wrapText(GameStrings.helpTopicTexts[this.listIndex], screenWidth - 60);
                this.resetScrollState();
            } else
            if(rightPressed) {
                resetKeys();
                this.listIndex++;
                if(this.listIndex > GameStrings.helpTopicTexts.length - 1) {
                    this.listIndex = 0;
                }
                this.infoLines = GraphicsUtil.wrapText(GameStrings.helpTopicTexts[this.listIndex], screenWidth - 60);
                this.resetScrollState();
            } else
            if(backPressed) {
                resetKeys();
                gameState = 1;
            }
        }
        if(gameState == 3) {
            rowsPerPage = (screenHeight - 60) / 22;
            // The name list pages the same way as the skill text, wrapping aboutPage back to 0 after
            // the last page.
            if(this.hasMorePages && confirmPressed) {
                resetKeys();
                this.aboutPage++;
                if(this.aboutPage > (this.aboutLines.length - 1) / rowsPerPage) {
                    this.aboutPage = 0;
                }
            }
            if(backPressed) {
                resetKeys();
                gameState = 1;
            }
        }
        if(gameState == 4) {
            if(backPressed) {
                resetKeys();
                gameState = 1;
            }
            // Only the musicOn flag flips here; the bgm player is not started or stopped.
            if(confirmPressed || actionPressed) {
                resetKeys();
                if(musicOn) {
                    musicOn = false;
                } else {
                    musicOn = true;
                }
            }
            // Right adds 5 and stays at 100 once there. Left subtracts 5 from 10 and above and
            // clamps lower values to 0, so 10 becomes 5 and 5 becomes 0.
            if(rightPressed) {
                resetKeys();
                if(this.volume < 100) {
                    this.volume += 5;
                } else {
                    this.volume = 100;
                }
            }
            if(leftPressed) {
                resetKeys();
                if(this.volume >= 10) {
                    this.volume -= 5;
                } else {
                    this.volume = 0;
                }
            }
        }
        if(gameState == 6) {
            if(backPressed) {
                resetKeys();
                gameState = 1;
            }
            // Confirm in state 6 releases the music and exits the application, the same way the
            // back exit does.
            if(confirmPressed || actionPressed) {
                resetKeys();
                try {
                    if(musicOn) {
                        bgm.stop();
                        bgm.deallocate();
                        bgm.close();
                    }
                } catch(Exception exception) {
                }
                this.app.destroyApp(false);
            }
        }
        // State 14 hands the whole pass to updateMessageBox.
        if(gameState == 14) {
            updateMessageBox();
        }
    }

    private int repaintFrame() {
        ++tickCounter;
        this.repaint();
        serviceRepaints();
        return tickCounter;
    }

    private void resetScrollState() {
        rowsPerPage = (screenHeight - 60) / 22;
        hasMoreText = false;
        infoPage = 0;
        if((infoLines.length - 1) / rowsPerPage > 0) {
            hasMoreText = true;
            return;
        }
        hasMoreText = false;
    }

    private static void clearImageCache() {
        cachedImageKeys = null;
        cachedImages = null;
        System.gc();
        cachedImageKeys = new String[100];
        cachedImages = new Image[100];
        cachedImageCount = 0;
    }

    public static Image getCachedImage(String resName) {
        int index = -1;
        for(int i = 0; i < cachedImageCount; i++) {
            if(resName.compareTo(cachedImageKeys[i]) == 0) {
                index = i;
                break;
            }
        }
        if(index == -1) {
            cachedImageKeys[cachedImageCount] = resName;
            cachedImages[cachedImageCount] = GraphicsUtil.loadImage(resName);
            cachedImageCount++;
            return cachedImages[cachedImageCount - 1];
        } else {
            return cachedImages[index];
        }
    }

    private void addNpc(String name, int x, int y, int dir, int kind, int behavior) {
        SpriteAnim anim = new SpriteAnim((new StringBuffer()).append("/npc/").append(name).append(".sprite").toString(), (new StringBuffer()).append("/npc/").append(name).append(".png").toString());
        Actor sprite;
        (sprite = new Actor(anim)).type = kind;
        sprite.x = x;
        sprite.y = y;
        sprite.homeX = x;
        sprite.homeY = y;
        sprite.behavior = behavior;
        sprite.setAction(dir);
        sprite.id = spriteCount;
        sprites[spriteCount++] = sprite;
        sprite.active = true;
        sprite.idleTimer = 0;
        if(respawnTimers != null) {
            for(int i = 0; i < respawnTimers.length; i++) {
                if(respawnTimers[i][0] == sprite.id) {
                    sprite.active = false;
                    sprite.idleTimer = respawnTimers[i][1];
                    return;
                }
            }
        }
    }

    private void addSceneObject(String name, int x, int y, int state, int rewardIndex) {
        SpriteAnim anim = new SpriteAnim((new StringBuffer()).append("/scene/").append(name).append(".sprite").toString(), (new StringBuffer()).append("/scene/").append(name).append(".png").toString());
        Actor sprite;
        (sprite = new Actor(anim)).type = 65;
        sprite.x = x;
        sprite.y = y;
        sprite.rewardIndex = rewardIndex;
        sprite.setAction(state);
        sprite.active = true;
        sprite.id = spriteCount;
        sprites[spriteCount++] = sprite;
    }

    private void scrollToTile(int sx, int sy) {
        for(int i = 0; i < sx * tileWidth; i += this.player.speedX) {
            scrollViewAndAnimate(3);
        }
        for(int i = 0; i < sy * tileHeight; i += this.player.speedY) {
            scrollViewAndAnimate(1);
        }
    }

    private void scrollToTileCentre(int sx, int sy) {
        for(int i = 0; i < sx * tileWidth + 8; i += this.player.speedX) {
            scrollViewAndAnimate(3);
        }
        for(int i = 0; i < sy * tileHeight + 8; i += this.player.speedY) {
            scrollViewAndAnimate(1);
        }
    }

    private void scrollToPixel(int sx, int sy) {
        for(int i = 0; i < sx; i++) {
            scrollViewAndMove(3);
        }
        for(int i = 0; i < sy; i++) {
            scrollViewAndMove(1);
        }
    }

    private boolean isTriggeredBy(Actor sprite, int targetChapter, int triggerDir) {
        int px = player.x - (player.width >> 1);
        int py = player.y - (player.height >> 1);
        switch(player.facing) {
            case 0:
                py -= player.speedY;
                break;
            case 1:
                py += player.speedY;
                break;
            case 2:
                px -= player.speedX;
                break;
            case 3:
                px += player.speedX;
                break;
        }
        if(triggerDir == 0 && chapter == targetChapter && py <= sprite.y) {
            return true;
        }
        if(triggerDir == 1 && chapter == targetChapter && py >= sprite.y) {
            return true;
        }
        if(triggerDir == 2 && chapter == targetChapter && px <= sprite.x) {
            return true;
        }
        if(triggerDir == 3 && chapter == targetChapter && px >= sprite.x) {
            return true;
        }
        return false;
    }

    private boolean canMoveToTarget() {
        int px = this.player.x - (this.player.width >> 1);
        int py = this.player.y - (this.player.height >> 1);
        switch(this.player.facing) {
            case 0:
                py -= this.player.speedY;
                break;
            case 1:
                py += this.player.speedY;
                break;
            case 2:
                px -= this.player.speedX;
                break;
            case 3:
                px += this.player.speedX;
                break;
        }
        if(px < 0 || py < 16 || px + this.player.width >= this.mapCols * this.tileWidth || py + this.player.height >= this.mapRows * this.tileHeight) {
            return false;
        }
        if(!isWalkable((px + (this.player.width >> 1)) / this.tileWidth, py / this.tileHeight)) {
            return false;
        }
        if(!isWalkable((px + (this.player.width >> 1)) / this.tileWidth, (py + this.player.height) / this.tileHeight)) {
            return false;
        }
        if(!isWalkable(px / this.tileWidth, (py + (this.player.height >> 1)) / this.tileHeight)) {
            return false;
        }
        if(!isWalkable((px + this.player.width) / this.tileWidth, (py + (this.player.height >> 1)) / this.tileHeight)) {
            return false;
        }
        if(!isWalkable(px / this.tileWidth, py / this.tileHeight)) {
            return false;
        }
        if(!isWalkable((px + this.player.width) / this.tileWidth, py / this.tileHeight)) {
            return false;
        }
        if(!isWalkable((px + this.player.width) / this.tileWidth, (py + this.player.height) / this.tileHeight)) {
            return false;
        }
        if(!isWalkable(px / this.tileWidth, (py + this.player.height) / this.tileHeight)) {
            return false;
        }
        if(!isWalkable((px + (this.player.width >> 1)) / this.tileWidth, (py + (this.player.height >> 1)) / this.tileHeight)) {
            return false;
        }
        boolean canMove = true;
        for(int i = 0; i < spriteCount; i++) {
            // Kinds 2, 3, 4 and 88 never block; only on-screen, active actors within 20 tiles on
            // both axes, other than the player, are tested.
            if(this.sprites[i] != null && this.sprites[i].active && isOnScreen(this.sprites[i]) && (this.sprites[i]).type != 3 && (this.sprites[i]).type != 4 && (this.sprites[i]).type != 2 && (this.sprites[i]).type != 88) {
                int ax = Math.abs(this.sprites[i].x - this.player.x) / this.tileWidth;
                int ay = Math.abs(this.sprites[i].y - this.player.y) / this.tileHeight;
                if(this.sprites[i].id != this.player.id && ax < 20 && ay < 20) {
                    if(this.sprites[i].overlaps(px, py, this.player)) {
                        canMove = false;
                    }
                    // The first overlapping actor decides the result. Kinds 0 and 1 block, kind 65
                    // blocks only in state 0, kinds 66 and 68 block, and any other kind above 4
                    // allows the move at once, skipping the trigger scan.
                    if(!canMove) {
                        if(this.sprites[i].type > 4) {
                            if(this.sprites[i].type == 65 && this.sprites[i].action == 0) {
                                return false;
                            }
                            if(this.sprites[i].type == 66) {
                                return false;
                            }
                            if(this.sprites[i].type == 68) {
                                return false;
                            }
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        for(int i = 0; i < spriteCount; i++) {
            if(sprites[i] == null || !sprites[i].active || !isOnScreen(sprites[i]) || !((sprites[i]).type == 88 && (sprites[i]).id != player.id)) {
                continue;
            }
            // Both tables are indexed by scriptId and hold 70 entries, so scriptId must stay below
            // 70; requiredLevels only feeds the dialog text.
            int[] triggerDirs = {
                    0, 0, 0, 0, 0, 0, 3, 0, 0, 0,
                    0, 0, 1, 0, 2, 2, 0, 3, 0, 3,
                    0, 3, 0, 0, 0, 0, 0, 3, 0, 0,
                    0, 0, 3, 0, 3, 3, 0, 3, 3, 0,
                    2, 2, 0, 0, 0, 2, 0, 0, 0, 2,
                    0, 2, 0, 2, 3, 0, 0, 0, 0, 3,
                    0, 0, 3, 3, 0, 0, 0, 3, 0, 0
            };
            int[] requiredLevels = {
                    0, 0, 0, 0, 0, 0, 3, 0, 0, 0,
                    0, 0, 3, 0, 2, 2, 0, 8, 0, 3,
                    0, 15, 0, 0, 0, 0, 0, 20, 0, 0,
                    0, 0, 3, 0, 3, 25, 0, 3, 3, 0,
                    1, 33, 0, 0, 0, 35, 0, 0, 0, 40,
                    0, 43, 0, 2, 58, 0, 0, 0, 0, 3,
                    0, 0, 3, 74, 0, 0, 0, 99, 0, 0
            };
            int idx = sprites[i].scriptId;
            // The actor's scriptId is passed as targetChapter, so a trigger fires only when
            // chapter equals that scriptId; blocked suppresses all triggers.
            if(blocked || !isTriggeredBy(sprites[i], sprites[i].scriptId, triggerDirs[idx])) {
                continue;
            }
            // For the twelve listed ids a confirm dialog with the requiredLevels entry appears
            // instead, e.g. 8 for id 17; any other id starts its cartoon. The loop continues, so
            // several triggers can fire in one call.
            if(!(idx != 12 && idx != 17 && idx != 21 && idx != 27 && idx != 35 && idx != 41 && idx != 45 && idx != 49 && idx != 51 && idx != 54 && idx != 63 && idx != 67)) {
                showDialog((new StringBuffer()).append("\u4eba\u7269\u672a\u5230").append(requiredLevels[sprites[i].scriptId]).append("\u7ea7\uff0c\u672a\u5347\u7ea7\u88c5\u5907\u548c\u6280\u80fd\u5207\u52ff\u5c1d\u8bd5\u3002\n\u662f\u5426\u8981\u5c1d\u8bd5\uff1f").toString(), true);
                continue;
            }
            startCartoon(sprites[i].scriptId);
        }

        // True is returned whether or not a trigger fired.
        return true;
    }

    private boolean checkEncounter() {
        int px = this.player.x - (this.player.width >> 1);
        int py = this.player.y - (this.player.height >> 1);
        switch(this.player.facing) {
            case 0:
                py -= this.player.speedY;
                break;
            case 1:
                py += this.player.speedY;
                break;
            case 2:
                px -= this.player.speedX;
                break;
            case 3:
                px += this.player.speedX;
                break;
        }
        if(px < 0 || py < 16 || px + this.player.width >= this.mapCols * this.tileWidth || py + this.player.height >= this.mapRows * this.tileHeight) {
            return false;
        }
        for(int i = 0; i < spriteCount; i++) {
            if(sprites[i] == null || !sprites[i].active || !isOnScreen(sprites[i]) || !((sprites[i]).type == 88 && (sprites[i]).id != player.id)) {
                continue;
            }
            int[] triggerDirs = {
                    0, 0, 0, 0, 0, 0, 3, 0, 0, 0,
                    0, 0, 1, 0, 2, 2, 0, 3, 0, 3,
                    0, 3, 0, 0, 0, 0, 0, 3, 0, 0,
                    0, 0, 3, 0, 3, 3, 0, 3, 3, 0,
                    2, 2, 0, 0, 0, 2, 0, 0, 0, 2,
                    0, 2, 0, 2, 3, 0, 0, 0, 0, 3,
                    0, 0, 3, 3, 0, 0, 0, 3, 0, 0
            };
            int[] requiredLevels = {
                    0, 0, 0, 0, 0, 0, 3, 0, 0, 0,
                    0, 0, 3, 0, 2, 2, 0, 8, 0, 3,
                    0, 15, 0, 0, 0, 0, 0, 20, 0, 0,
                    0, 0, 3, 0, 3, 25, 0, 3, 3, 0,
                    1, 33, 0, 0, 0, 35, 0, 0, 0, 40,
                    0, 43, 0, 2, 58, 0, 0, 0, 0, 3,
                    0, 0, 3, 74, 0, 0, 0, 99, 0, 0
            };
            int idx = sprites[i].scriptId;
            if(blocked || !isTriggeredBy(sprites[i], sprites[i].scriptId, triggerDirs[idx])) {
                continue;
            }
            if(!(idx != 12 && idx != 17 && idx != 21 && idx != 27 && idx != 35 && idx != 41 && idx != 45 && idx != 49 && idx != 51 && idx != 54 && idx != 63 && idx != 67)) {
                showDialog((new StringBuffer()).append("\u4eba\u7269\u672a\u5230").append(requiredLevels[sprites[i].scriptId]).append("\u7ea7\uff0c\u672a\u5347\u7ea7\u88c5\u5907\u548c\u6280\u80fd\u5207\u52ff\u5c1d\u8bd5\u3002\n\u662f\u5426\u8981\u5c1d\u8bd5\uff1f").toString(), true);
                continue;
            }
            startCartoon(sprites[i].scriptId);
        }

        return true;
    }

    /*
     * Runs the map-walking side of a MIDP game canvas: it loads a tile map resource, tests where the
     * player may step, scrolls the view with the player, and reacts to doors, pickups and trigger
     * zones. Key presses only latch static flags such as actionPressed or upPressed; the movement and
     * trigger methods read those flags on later calls. The camera offsets mapOffsetX/mapOffsetY, the map
     * grids filled by loadMap and the sprites and effects arrays are shared by all the movement,
     * collision and trigger methods. loadMap must run before any walkability or scroll test, because
     * those divide by tileWidth and tileHeight and index mapAttributes.
     */
    /*
     * The static boolean fields are input latches; keyPressed only ever sets them to true, so whatever
     * consumes them must reset them itself.
     */

    private void updateWorldMapEntrances() {
		if (this.sceneId == 70) {
			int left = 0;
			int top = 0;
			if (this.player != null) {
				// Converts the player's centre position into the top-left corner that collidesWith
				// receives, e.g. x 100 with width 20 gives left 90.
				left = this.player.x - (this.player.width >> 1);
				top = this.player.y - (this.player.height >> 1);
			}

			for (int index = 0; index < effectCount; index++) {
				if (this.effects[index].active) {
					if (this.effects[index].collidesWith(left, top, this.player, 2)) {
						this.effects[index].setAction(1);
						if (actionPressed) {
							// Input is reset before the move or dialog so the same press is not
							// handled again on the next pass.
							resetKeys();
							if (chapter >= 17) {
								this.moveToTile(13, 6, 23, 0);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 3)) {
						this.effects[index].setAction(2);
						if (actionPressed) {
							resetKeys();
							if (chapter >= 23) {
								this.moveToTile(16, 20, 28, 0);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 4)) {
						this.effects[index].setAction(3);
						if (actionPressed) {
							resetKeys();
							// Kind 4 has no chapter gate and always moves the player.
							this.moveToTile(12, 17, 18, 2);
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 5)) {
						this.effects[index].setAction(4);
						if (actionPressed) {
							resetKeys();
							if (chapter >= 50) {
								this.moveToTile(41, 3, 6, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 6)) {
						this.effects[index].setAction(5);
						if (actionPressed) {
							resetKeys();
							if (chapter >= 34) {
								this.moveToTile(23, 3, 10, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 7)) {
						this.effects[index].setAction(6);
						if (actionPressed) {
							resetKeys();
							if (chapter >= 50) {
								this.moveToTile(38, 3, 20, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 8)) {
						this.effects[index].setAction(7);
						if (actionPressed) {
							resetKeys();
							if (chapter >= 50) {
								this.moveToTile(29, 27, 22, 2);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 9)) {
						this.effects[index].setAction(8);
						if (actionPressed) {
							resetKeys();
							if (chapter >= 25) {
								this.moveToTile(19, 21, 28, 0);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 10)) {
						this.effects[index].setAction(9);
						if (actionPressed) {
							resetKeys();
							if (chapter >= 50) {
								this.moveToTile(34, 3, 17, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else {
						this.effects[index].setAction(0);
					}
				}
			}
		}
	}

    private boolean checkInteractions() {
		int left = this.player.x - (this.player.width >> 1);
		int top = this.player.y - (this.player.height >> 1);
		// Direction 0 shifts the box up, 1 down, 2 left and 3 right, each by the actor's speed on
		// that axis.
		switch (this.player.facing) {
			case 0:
				top -= this.player.speedY;
				break;
			case 1:
				top += this.player.speedY;
				break;
			case 2:
				left -= this.player.speedX;
				break;
			case 3:
				left += this.player.speedX;
		}

		boolean clear = true;

		for (int index = 0; index < this.spriteCount; index++) {
			if (this.sprites[index] != null) {
				if (this.sprites[index].active) {
					if (this.isOnScreen(this.sprites[index])) {
						// Types 2, 3 and 4 are never tested here, so they never block or trigger
						// anything.
						if (this.sprites[index].type != 3 && this.sprites[index].type != 4 && this.sprites[index].type != 2) {
							// Distance in whole tiles; sprites 20 or more tiles away on either
							// axis are skipped, e.g. a 330-pixel gap with 16-pixel tiles gives 20
							// and is ignored.
							int dx = Math.abs(this.sprites[index].x - this.player.x) / this.tileWidth;
							int dy = Math.abs(this.sprites[index].y - this.player.y) / this.tileHeight;
							if (this.sprites[index].id != this.player.id) {
								if (dx < 20) {
									if (dy < 20) {
										if (this.sprites[index].overlaps(left, top, this.player)) {
											clear = false;
										}

										if (!clear) {
											if (this.sprites[index].type > 0) {
												// type 64 is a door leading to another scene
												if (this.sprites[index].type == 64) {
													// Crossing from scene 11 to 12 clears onRaft and
													// the reverse crossing sets it, whether or not the
													// move below is later refused.
													if (this.sceneId == 11
															&& this.sprites[index].targetScene == 12) {
														onRaft = false;
													}

													if (this.sceneId == 12
															&& this.sprites[index].targetScene == 11) {
														onRaft = true;
													}

													// Each gate pairs a current scene, a target scene
													// and a chapter test; chapters 59 and 67 block only
													// on an exact match, the others while chapter is
													// below the threshold.
													if (chapter <= 30 && this.sceneId == 8 && this.sprites[index].targetScene == 28) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 27 && this.sceneId == 19 && this.sprites[index].targetScene == 20) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 40 && this.sceneId == 23 && this.sprites[index].targetScene == 26) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 51 && this.sceneId == 29 && this.sprites[index].targetScene == 31) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 54 && this.sceneId == 29 && this.sprites[index].targetScene == 70) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter == 59 && this.sceneId == 17 && this.sprites[index].targetScene == 18) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 67 && this.sceneId == 41 && this.sprites[index].targetScene == 44) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter == 67 && this.sceneId == 42 && this.sprites[index].targetScene == 43) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else {
														this.moveToTile(this.sprites[index].targetScene,
																this.sprites[index].targetX,
																this.sprites[index].targetY,
																this.sprites[index].targetDirection);
													}

													// The collision map is dropped after every door
													// contact, including refused ones.
													this.respawnTimers = null;
												}

												return true;
											}

											// A non-positive type blocks the step; the scan ends
											// at the first overlap, so sprites later in the array
											// are not tested.
											return false;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// No overlapping sprite was found, so the step is free.
		return true;
	}

    private boolean checkPickups() {
		int left = this.player.x - (this.player.width >> 1);
		int top = this.player.y - (this.player.height >> 1);
		switch (this.player.facing) {
			case 0:
				top -= this.player.speedY;
				break;
			case 1:
				top += this.player.speedY;
				break;
			case 2:
				left -= this.player.speedX;
				break;
			case 3:
				left += this.player.speedX;
		}

		boolean clear = true;

		for (int index = 0; index < this.spriteCount; index++) {
			if (this.sprites[index] != null) {
				if (this.sprites[index].active) {
					if (this.isOnScreen(this.sprites[index])) {
						if (this.sprites[index].type != 88) {
							if (this.sprites[index].type != 1 && this.sprites[index].type != 3 && this.sprites[index].type != 4 && this.sprites[index].type != 2) {
								int dx = Math.abs(this.sprites[index].x - this.player.x) / this.tileWidth;
								int dy = Math.abs(this.sprites[index].y - this.player.y) / this.tileHeight;
								if (this.sprites[index].id != this.player.id) {
									if (dx < 20) {
										if (dy < 20) {
											if (this.sprites[index].overlaps(left, top, this.player)) {
												clear = false;
											}

											if (!clear) {
												// Type 65 is handled only while its state is 0;
												// besides the touch fields it copies the sprite's
												// rewardIndex into RewardScreen.
												if (this.sprites[index].type == 65) {
													if (this.sprites[index].action == 0) {
														this.player.touching = true;
														this.player.touchedType = this.sprites[index].type;
														this.player.touchedIndex = index;
														RewardScreen.rewardIndex = this.sprites[index].rewardIndex;
														this.sprites[index].touching = true;
														this.sprites[0].setAction(3);
													}
												}

												// Types 66 and 68 record the touched index as well
												// as the type; the else branch covers remaining
												// types from 1 to 54 and records only the type.
												if (this.sprites[index].type == 66 || this.sprites[index].type == 68) {
													if (this.sprites[index].action == 0) {
														this.player.touching = true;
														this.player.touchedType = this.sprites[index].type;
														this.player.touchedIndex = index;
														this.sprites[index].touching = true;
														this.sprites[0].setAction(3);
													}
												} else if (this.sprites[index].type != 63
														&& this.sprites[index].type != 64
														&& this.sprites[index].type != 56
														&& this.sprites[index].type != 1
														&& this.sprites[index].type != 3
														&& this.sprites[index].type != 4
														&& this.sprites[index].type != 2
														&& this.sprites[index].type > 0
														&& this.sprites[index].type <= 54) {
													// This branch leaves touchedIndex unchanged, so it
													// may still hold an index from an earlier touch.
													this.player.touching = true;
													this.player.touchedType = this.sprites[index].type;
													this.sprites[index].touching = true;
													this.sprites[0].setAction(3);
												}

												return false;
											}

											// Any nearby sprite that does not overlap clears the
											// player's touch fields, so a touch recorded in an
											// earlier call survives only while that sprite is
											// still overlapped and is found first.
											this.player.touching = false;
											this.sprites[index].touching = false;
											this.player.touchedIndex = 0;
											this.player.touchedType = 0;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return true;
	}

    private boolean isAreaFree(Actor actor) {
		int left = actor.x - (actor.width >> 1);
		int top = actor.y - (actor.height >> 1);
		int w = actor.width;
		int h = actor.height;
		switch (actor.facing) {
			case 0:
				top -= actor.speedY;
				break;
			case 1:
				top += actor.speedY;
				break;
			case 2:
				left -= actor.speedX;
				break;
			case 3:
				left += actor.speedX;
		}

		// the moved box must stay inside the map and every probe point must be walkable
		if (left >= 0
				&& top >= 0
				&& left + w < this.mapCols * this.tileWidth
				&& top + h < this.mapRows * this.tileHeight) {
			// The chain returns false at the first probe that fails; only when the first eight
			// pass does the centre probe decide the result.
			return !this.isWalkable((left + (w >> 1)) / this.tileWidth, top / this.tileHeight)
					? false
					: (!this.isWalkable(
					(left + (w >> 1)) / this.tileWidth, (top + h) / this.tileHeight)
					? false
					: (!this.isWalkable(
					left / this.tileWidth, (top + (h >> 1)) / this.tileHeight)
					? false
					: (!this.isWalkable(
					(left + w) / this.tileWidth, (top + (h >> 1)) / this.tileHeight)
					? false
					: (!this.isWalkable(left / this.tileWidth, top / this.tileHeight)
					? false
					: (!this.isWalkable((left + w) / this.tileWidth, top / this.tileHeight)
					? false
					: (!this.isWalkable((left + w) / this.tileWidth, (top + h) / this.tileHeight)
					? false
					: (!this.isWalkable(
					left / this.tileWidth, (top + h) / this.tileHeight)
					? false
					: this.isWalkable((left + (w >> 1)) / this.tileWidth,
					(top + (h >> 1)) / this.tileHeight))))))));
		} else {
			return false;
		}
	}

    private boolean isOnScreen(Actor actor) {
		return actor != null
				&& actor.x + actor.boundsWidth / 2 > -this.mapOffsetX - actor.boundsWidth
				&& actor.y + actor.height / 2 > -this.mapOffsetY
				&& actor.x - actor.boundsWidth / 2 < -this.mapOffsetX + screenWidth + actor.boundsWidth
				&& actor.y - actor.height / 2 < -this.mapOffsetY + screenHeight + actor.boundsHeight;
	}

    private boolean isWalkable(int x, int y) {
		return x >= 0
				&& x < this.mapCols
				&& y >= 0
				&& y < this.mapRows
				&& this.mapAttributes[x][y] != 0
				&& this.mapAttributes[x][y] != 0;
	}

    private void placePlayerAtSprite(int type) {
		int spriteX = 0;
		int spriteY = 0;
		this.mapOffsetY = 0;
		this.mapOffsetX = 0;
		this.player.x = 0;
		this.player.y = 0;
		this.player.screenX = 0;
		this.player.screenY = 0;

        // Only the first matching sprite in array order is used.
        for (int i = 0; i < this.spriteCount; i++) {
            if (this.sprites[i] != null && this.sprites[i].type == type) {
                spriteX = this.sprites[i].x;
                spriteY = this.sprites[i].y;
                break;
            }
        }
		scrollToPixel(spriteX, spriteY);
		inputLocked = false;
		this.player.facing = 1;
	}

    private void resetPlayerToSprite(int type) {
		int spriteX = 0;
		int spriteY = 0;
		this.mapOffsetY = 0;
		this.mapOffsetX = 0;
		this.player.x = 0;
		this.player.y = 0;
		this.player.screenX = 0;
		this.player.screenY = 0;
		this.redrawMap = true;

        for (int i = 0; i < this.spriteCount; i++) {
            if (this.sprites[i] != null && this.sprites[i].type == type) {
                spriteX = this.sprites[i].x;
                spriteY = this.sprites[i].y;
                break;
            }
        }
		this.scrollToPixel(spriteX, spriteY);
		inputLocked = false;
		this.player.facing = 1;
		if (this.cartoonRunning) {
			this.cartoonStep++;
		}
	}

    private void scrollViewAndMove(int dir) {
		if (this.canScrollToward(dir)) {
			if (this.scrollView(dir, 1, 1)) {
				this.player.stepWithView(dir);
			} else {
				this.player.stepWithin(dir, 0, 0, screenWidth, screenHeight);
			}
		} else {
			this.player.stepWithin(dir, 0, 0, screenWidth, screenHeight);
		}
	}

    private void scrollViewAndAnimate(int dir) {
		if (this.canScrollToward(dir)) {
			if (this.scrollView(dir, this.player.speedX, this.player.speedY)) {
				this.player.moveWithView(dir);
			} else {
				this.player.moveWithin(dir, 0, 0, screenWidth, screenHeight);
			}
		} else {
			this.player.moveWithin(dir, 0, 0, screenWidth, screenHeight);
		}
	}

    private boolean canScrollToward(int dir) {
		int px = this.player.screenX;
		int py = this.player.screenY - 30;
		int cx = screenWidth / 2;
		int cy = screenHeight / 2;
		if (dir == 3) {
			return px >= cx;
		} else if (dir == 2) {
			return px <= cx;
		} else if (dir == 1) {
			return py >= cy;
		} else if (dir == 0) {
			return py <= cy;
		} else {
			return true;
		}
	}

    private boolean scrollView(int dir, int stepX, int stepY) {
		switch (dir) {
			case 0:
				if (this.mapOffsetY >= 0) {
					return false;
				}

				this.mapOffsetY = this.mapOffsetY + stepY;
				if (this.mapOffsetY > 0) {
					this.mapOffsetY = 0;
				}

				return true;
			case 1:
				if (this.mapOffsetY <= screenHeight - this.mapRows * this.tileHeight) {
					return false;
				}

				this.mapOffsetY = this.mapOffsetY - stepY;
				if (this.mapOffsetY < screenHeight - this.mapRows * this.tileHeight) {
					this.mapOffsetY = screenHeight - this.mapRows * this.tileHeight;
				}

				return true;
			case 2:
				if (this.mapOffsetX >= 0) {
					return false;
				}

				this.mapOffsetX = this.mapOffsetX + stepX;
				if (this.mapOffsetX > 0) {
					this.mapOffsetX = 0;
				}

				return true;
			case 3:
				if (this.mapOffsetX <= screenWidth - this.mapCols * this.tileWidth) {
					return false;
				}

				this.mapOffsetX = this.mapOffsetX - stepX;
				if (this.mapOffsetX < screenWidth - this.mapCols * this.tileWidth) {
					this.mapOffsetX = screenWidth - this.mapCols * this.tileWidth;
				}

				return true;
			default:
				return true;
		}
	}

    private void loadMap(String path) {
		this.redrawMap = true;
		this.layerNameCount = 0;

		try {
			StringBuffer buffer = new StringBuffer();
			byte[] oneByte = new byte[1];
			String[] layerNames = new String[6];
			boolean reading = false;
			InputStream in;
			// Half the available byte count caps the header scan, so the header must end with '^'
			// before that point.
			int length = (in = this.getClass().getResourceAsStream(path))
					.available()
					/ 2;

			// header: names between '$' and '#', terminated by '^'
			int index;
			// Each name is the text between '$' and '#'. The '#' test runs before the append and
			// the '$' test after it, so neither marker becomes part of a name. layerNameCount counts
			// the names, at most six, the size of layerNames.
			for (index = 0; index < length; index++) {
				in.read(oneByte);
				if (new String(oneByte).equals("^")) {
					break;
				}

				if (new String(oneByte).equals("#")) {
					reading = false;
					layerNames[this.layerNameCount++] = buffer.toString();
					buffer = new StringBuffer();
				}

				if (reading) {
					buffer.append(new String(oneByte));
				}

				if (new String(oneByte).equals("$")) {
					reading = true;
					buffer = new StringBuffer();
				}
			}

			// Every name except the last one is kept as an image name.
			String[] imageNames = new String[this.layerNameCount - 1];

			for (index = 0; index < imageNames.length; index++) {
				imageNames[index] = layerNames[index];
			}

			// Each size field is a single unsigned byte from read(), so the column count, row
			// count and tile size are each at most 255.
			this.mapCols = in.read();
			this.mapRows = in.read();
			this.tileWidth = in.read();
			this.tileHeight = in.read();
			// layerNameCount tile blocks of cols*rows bytes follow, then layerNameCount-1 flip blocks of
			// the same size.
			byte[][] tileBytes = new byte[this.layerNameCount][this.mapCols * this.mapRows];

			for (index = 0; index < tileBytes.length; index++) {
				in.read(tileBytes[index]);
			}

			byte[][] flipBytes = new byte[this.layerNameCount - 1][this.mapCols * this.mapRows];

			for (index = 0; index < flipBytes.length; index++) {
				in.read(flipBytes[index]);
			}

			in.close();
			this.tileLayers = new byte[this.layerNameCount - 1][this.mapCols][this.mapRows];
			this.tileFlips = new byte[this.layerNameCount - 1][this.mapCols][this.mapRows];
			this.mapAttributes = new int[this.mapCols][this.mapRows];

			int pos;
			int row;
			for (index = 0; index < this.tileLayers.length; index++) {
				pos = 0;

				// File data is row-major, but the arrays are stored [col][row], so byte pos maps
				// to column pos % cols and row pos / cols.
				for (row = 0; row < this.mapRows; row++) {
					for (int col = 0; col < this.mapCols; col++) {
						this.tileLayers[index][col][row] = tileBytes[index][pos++];
					}
				}
			}

			for (index = 0; index < this.tileFlips.length; index++) {
				pos = 0;

				for (row = 0; row < this.mapRows; row++) {
					for (int col = 0; col < this.mapCols; col++) {
						this.tileFlips[index][col][row] = flipBytes[index][pos++];
					}
				}
			}

			index = 0;

			// The last tile block becomes mapAttributes; its signed bytes widen to int, and only
			// zero counts as blocked in isWalkable.
			for (row = 0; row < this.mapRows; row++) {
				for (int col = 0; col < this.mapCols; col++) {
					this.mapAttributes[col][row] = tileBytes[this.layerNameCount - 1][index++];
				}
			}

			this.mapOffsetX = 0;
			this.mapOffsetY = 0;
			// viewCols and viewRows hold how many tiles cover the screen, plus one whenever the quotient is
			// nonzero, e.g. 240/16=15 gives viewCols 16.
			if (screenWidth / this.tileWidth == 0) {
				this.viewCols = screenWidth / this.tileWidth;
			} else {
				this.viewCols = screenWidth / this.tileWidth + 1;
			}

			if (screenHeight / this.tileHeight == 0) {
				this.viewRows = screenHeight / this.tileHeight;
			} else {
				this.viewRows = screenHeight / this.tileHeight + 1;
			}

			// Both buffers are created only once and reused for later maps, so their size comes
			// from the first map's tile counts.
			if (this.mapBuffer == null) {
				// Addition binds tighter than the shift, so with viewCols 16 the width is (16+1)<<4 =
				// 272 pixels.
				this.mapBuffer = Image.createImage(this.viewCols + 1 << 4, this.viewRows + 1 << 4);
			}

			if (this.stripBuffer == null) {
				this.stripBuffer = Image.createImage(this.viewCols + 1 << 4, this.tileHeight);
			}

			this.mapGraphics = this.mapBuffer.getGraphics();
			this.stripGraphics = this.stripBuffer.getGraphics();
			this.clearMapImage();
			this.layerCount = imageNames.length;
			// Only the first image name is loaded, from "/map/<name>.png", after the old image is
			// released.
			this.tileset = GraphicsUtil.loadImage("/map/" + imageNames[0] + ".png");
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void clearMapImage() {
		this.tileset = null;
		this.layerCount = 0;
		System.gc();
	}

    public final void keyPressed(int keyCode) {
		if (paused) {
			if (keyCode == KEY_NUM5 || keyCode == -5) {
				paused = false;
				if (musicWasOn) {
					musicOn = true;
					musicWasOn = false;
				} else {
					musicOn = false;
				}
			}

		} else if (!inputLocked) {
			// anyKeyHeld and the other flags are only set here and never cleared in this method.
			anyKeyHeld = true;
			switch (keyCode) {
				case -22:
				case -11:
				case -7:
				case 22:
					backPressed = true;
					break;
				case -21:
				case -6:
				case 21:
					confirmPressed = true;
					break;
				case -5:
				case KEY_NUM5:
					actionPressed = true;
					break;
				case -4:
				case KEY_NUM6:
					// Direction keys are ignored during an automatic move or a dialog, except when
					// gameState is 17.
					if (!this.cartoonRunning && !this.inDialog || gameState == 17) {
						rightPressed = true;
					}
					break;
				case -3:
				case KEY_NUM4:
					if (!this.cartoonRunning && !this.inDialog || gameState == 17) {
						leftPressed = true;
					}
					break;
				case -2:
				case KEY_NUM8:
					if (!this.cartoonRunning && !this.inDialog || gameState == 17) {
						downPressed = true;
					}
					break;
				case -1:
				case KEY_NUM2:
					if (!this.cartoonRunning && !this.inDialog || gameState == 17) {
						upPressed = true;
					}
					break;
				case KEY_POUND:
					hashPressed = true;
					break;
				case KEY_STAR:
					starPressed = true;
					break;
				case KEY_NUM0:
					key0Held = true;
					break;
				case KEY_NUM1:
					key1Held = true;
					break;
				case KEY_NUM3:
					key3Held = true;
					break;
				case KEY_NUM7:
					key7Held = true;
					break;
				case KEY_NUM9:
					key9Held = true;
			}

		}
	}

    /*
     * Handles key-release flags, background MIDI playback, save slots in the record store and
     * '@'-marked text drawing, and keeps a growable table of id/value pairs in respawnTimers. The key
     * flags are static booleans that keyReleased clears one at a time and resetKeys clears all at
     * once. playMusic uses currentTrack to avoid restarting the track already playing. saveGame and
     * loadGame share a byte layout, so they must write and read the same fields in the same order.
     * Both expect currentStage to exist, which resetProgress provides.
     */

    public final void keyReleased(int key) {
      // Any key release ends anyKeyHeld, whichever key it was.
      anyKeyHeld = false;
      // Codes 48–57, 35 and 42 are the MIDP Canvas codes for the digit keys, '#' and '*'; the
      // negative codes are device-specific and are grouped with the digit key that does the same
      // job.
      switch(key) {
         case -22:
         case -11:
         case -7:
         case 22:
            backPressed = false;
            break;
         case -21:
         case -6:
         case 21:
            confirmPressed = false;
            break;
         case -5:
         case KEY_NUM5:
            actionPressed = false;
            break;
         case -4:
         case KEY_NUM6:
            rightPressed = false;
            break;
         case -3:
         case KEY_NUM4:
            leftPressed = false;
            break;
         case -2:
         case KEY_NUM8:
            downPressed = false;
            break;
         case -1:
         case KEY_NUM2:
            upPressed = false;
            break;
         case KEY_POUND:
            hashPressed = false;
            break;
         case KEY_STAR:
            starPressed = false;
            break;
         case KEY_NUM0:
            key0Held = false;
            break;
         case KEY_NUM1:
            key1Held = false;
            break;
         case KEY_NUM3:
            key3Held = false;
            break;
         case KEY_NUM7:
            key7Held = false;
            break;
         case KEY_NUM9:
            key9Held = false;
      }

   }

    public static void resetKeys() {
      marqueeOffset = 0;
      confirmPressed = false;
      backPressed = false;
      actionPressed = false;
      upPressed = false;
      downPressed = false;
      leftPressed = false;
      rightPressed = false;
      starPressed = false;
      hashPressed = false;
      anyKeyHeld = false;
      key0Held = false;
      key1Held = false;
      key3Held = false;
      key7Held = false;
      key9Held = false;
   }

    private void playMusic(int track) {
      // When music is on, only track 111 gets the early stop-and-return; every other id goes on to
      // the track switch below.
      if(musicOn) {
         try {
            if(track == 111 && bgm != null) {
               // A started player is stopped and closed, and one that is only prefetched gives
               // back its resources and is closed.
               if(bgm.getState() == Player.STARTED) {
                  bgm.stop();
                  bgm.close();
               }

               if(bgm.getState() == Player.PREFETCHED) {
                  bgm.deallocate();
                  bgm.close();
               }

               // Resetting currentTrack makes the next call with any real track id load a new player.
               currentTrack = -1;
               return;
            }
         } catch (Exception e) {
            System.out.println("e");
            e.printStackTrace();
         }
      } else {
         try {
            // With music turned off, any player is released and bgm is dropped, so turning music
            // back on always builds a new player.
            if(bgm != null) {
               if(bgm.getState() == Player.STARTED) {
                  bgm.stop();
                  bgm.close();
               }

               if(bgm.getState() == Player.PREFETCHED) {
                  bgm.deallocate();
                  bgm.close();
               }

               currentTrack = -1;
               bgm = null;
            }
         } catch (Exception e) {
            System.out.println("@@eee2@@");
            e.printStackTrace();
         }

         return;
      }

      // Asking for the track already loaded does nothing, so this can be called every frame
      // without restarting the music.
      if(currentTrack != track) {
         try {
            // When currentTrack is -1 the old player was already released, so it is not stopped again
            // here.
            if(bgm != null && currentTrack != -1) {
               if(bgm.getState() == Player.STARTED) {
                  bgm.stop();
                  bgm.close();
               }

               if(bgm.getState() == Player.PREFETCHED) {
                  bgm.deallocate();
                  bgm.close();
               }
            }

            // Ids 0–3 pick a MIDI resource; any other id leaves bgm as it was, and currentTrack is
            // still set to that id below.
            switch(track) {
              case 0:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/music/menu.mid"), "audio/midi");
                 break;
              case 1:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/music/game.mid"), "audio/midi");
                 break;
              case 2:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/music/battle.mid"), "audio/midi");
                 break;
              case 3:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/logo.mid"), "audio/midi");
            }

            if(bgm != null) {
               bgm.realize();
               bgm.prefetch();
               // Loop count 1 plays track 3 once; -1 repeats the other tracks without end.
               if(track == 3) {
                  bgm.setLoopCount(1);
               } else {
                  bgm.setLoopCount(-1);
               }

               bgm.start();
            }

            currentTrack = track;
         } catch (Exception e) {
            System.out.println("playSound  \u65b9\u6cd5\u5f02\u5e38      " + e);
            e.printStackTrace();
            // After a failure currentTrack is cleared so the next call tries to load the track again.
            currentTrack = -1;
         }

      }
   }

    public final void loadGame(int slot) {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore("wwtw" + slot, true)).getNumRecords() > 0) {
            ByteArrayInputStream byteStream;
            DataInputStream in = new DataInputStream(byteStream = new ByteArrayInputStream(store.getRecord(1)));
            // heroStart has no length prefix; exactly three ints are read, so the array
            // saveGame writes must also hold three.
            AchievementState.heroStart = new int[3];

            int i;
            int k;
            for(i = 0; i < AchievementState.heroStart.length; ++i) {
               AchievementState.heroStart[i] = in.readInt();
            }

            // Variable-length arrays are stored as an int length followed by that many elements.
            AchievementState.slotLevels = new int[in.readInt()];

            for(i = 0; i < AchievementState.slotLevels.length; ++i) {
               AchievementState.slotLevels[i] = in.readInt();
            }

            AchievementState.achievementsDone = new boolean[in.readInt()];

            for(i = 0; i < AchievementState.achievementsDone.length; ++i) {
               AchievementState.achievementsDone[i] = in.readBoolean();
            }

            AchievementState.rewardsClaimed = new boolean[in.readInt()];

            for(i = 0; i < AchievementState.rewardsClaimed.length; ++i) {
               AchievementState.rewardsClaimed[i] = in.readBoolean();
            }

            currentStage.attributes = new int[in.readInt()];

            for(i = 0; i < currentStage.attributes.length; ++i) {
               currentStage.attributes[i] = in.readInt();
            }

            // A true value means inventory.entries was null at save time, so no inventory data follows in the
            // record.
            ProgressData.inventoryEmpty = in.readBoolean();
            DialogScreen.unlockedFlags = new boolean[in.readInt()];

            for(i = 0; i < DialogScreen.unlockedFlags.length; ++i) {
               DialogScreen.unlockedFlags[i] = in.readBoolean();
            }

            DialogScreen.seenFlags = new boolean[in.readInt()];

            for(i = 0; i < DialogScreen.seenFlags.length; ++i) {
               DialogScreen.seenFlags[i] = in.readBoolean();
            }

            ArtifactMenu.unlocked = new boolean[in.readInt()];

            for(i = 0; i < ArtifactMenu.unlocked.length; ++i) {
               ArtifactMenu.unlocked[i] = in.readBoolean();
            }

            ArtifactMenu.levels = new int[in.readInt()];

            for(i = 0; i < ArtifactMenu.levels.length; ++i) {
               ArtifactMenu.levels[i] = in.readInt();
            }

            // The inventory entries are only stored when they existed at save time.
            if(!ProgressData.inventoryEmpty) {
               // Jagged array, stored as the row count and then each row's length and values; for
               // example {{4,7},{9}} is stored as the ints 2, 2, 4, 7, 1, 9.
               currentStage.inventory.entries = new int[in.readInt()][];

               for(i = 0; i < currentStage.inventory.entries.length; ++i) {
                  currentStage.inventory.entries[i] = new int[in.readInt()];

                  for(k = 0; k < currentStage.inventory.entries[i].length; ++k) {
                     currentStage.inventory.entries[i][k] = in.readInt();
                  }
               }
            }

            // These three flag grids have no length prefix; they are rebuilt at 70×5, 70×3 and
            // 70×2, so the arrays saved must have the same shape or every later field is misread.
            RewardScreen.pickupTaken = new boolean[70][5];

            for(i = 0; i < RewardScreen.pickupTaken.length; ++i) {
               k = 0;

               while(k < RewardScreen.pickupTaken[i].length) {
                  RewardScreen.pickupTaken[i][k] = in.readBoolean();
                  ++k;
               }
            }

            ProgressData.mechanismOpened = new boolean[70][3];

            for(i = 0; i < ProgressData.mechanismOpened.length; ++i) {
               k = 0;

               while(k < ProgressData.mechanismOpened[i].length) {
                  ProgressData.mechanismOpened[i][k] = in.readBoolean();
                  ++k;
               }
            }

            ProgressData.triggerFired = new boolean[70][2];

            for(i = 0; i < ProgressData.triggerFired.length; ++i) {
               k = 0;

               while(k < ProgressData.triggerFired[i].length) {
                  ProgressData.triggerFired[i][k] = in.readBoolean();
                  ++k;
               }
            }

            // states has no length prefix either; initStates must create an array as long as the
            // one that was saved.
            ProgressData.initStates();

            for(i = 0; i < ProgressData.states.length; ++i) {
               ProgressData.states[i] = in.readInt();
            }

            // Scalar fields come last, in the same order as the writes at the end of saveGame.
            sceneId = in.readInt();
            currentStage.gold = in.readInt();
            currentStage.turnCount = in.readInt();
            currentStage.inBattle = in.readBoolean();
            chapter = in.readInt();
            battleStarted = in.readBoolean();
            roundCount = in.readInt();
            animFrame = in.readInt();
            FlagState.battleHelpShown = in.readBoolean();
            isAlert = in.readBoolean();
            isWarned = in.readBoolean();
            battlesWon = in.readInt();
            collectCount = in.readInt();
            in.close();
            byteStream.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

    public final void resetProgress() {
      lastDirection = 1;
      chapter = 0;
      storyId = 0;
      sceneId = 0;
      RewardScreen.resetFlags();
      ProgressData.resetMechanismOpened();
      ProgressData.resetTriggerFired();
      ProgressData.initStates();
      currentStage = new AchievementState();
      System.gc();
   }

    public final void saveGame(int slot) {
      try {
         // Called first, before any state is copied into the record.
         this.syncHeroPosition();
         // ready records whether inventory.entries is absent, which tells loadGame whether inventory data was
         // written.
         if(currentStage.inventory.entries == null) {
            ProgressData.inventoryEmpty = true;
         } else {
            ProgressData.inventoryEmpty = false;
         }

         this.slotSceneIds[slot] = this.sceneId;
         this.slotHeroLevels[slot] = currentStage.attributes[0];
         RecordStore store = RecordStore.openRecordStore("wwtw" + slot, true);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteStream);

         int i;
         int k;
         // No length is written for heroStart, which is why loadGame reads a fixed three ints.
         for(i = 0; i < AchievementState.heroStart.length; ++i) {
            out.writeInt(AchievementState.heroStart[i]);
         }

         out.writeInt(AchievementState.slotLevels.length);

         for(i = 0; i < AchievementState.slotLevels.length; ++i) {
            out.writeInt(AchievementState.slotLevels[i]);
         }

         out.writeInt(AchievementState.achievementsDone.length);

         for(i = 0; i < AchievementState.achievementsDone.length; ++i) {
            out.writeBoolean(AchievementState.achievementsDone[i]);
         }

         out.writeInt(AchievementState.rewardsClaimed.length);

         for(i = 0; i < AchievementState.rewardsClaimed.length; ++i) {
            out.writeBoolean(AchievementState.rewardsClaimed[i]);
         }

         out.writeInt(currentStage.attributes.length);

         for(i = 0; i < currentStage.attributes.length; ++i) {
            out.writeInt(currentStage.attributes[i]);
         }

         out.writeBoolean(ProgressData.inventoryEmpty);
         out.writeInt(DialogScreen.unlockedFlags.length);

         for(i = 0; i < DialogScreen.unlockedFlags.length; ++i) {
            out.writeBoolean(DialogScreen.unlockedFlags[i]);
         }

         out.writeInt(DialogScreen.seenFlags.length);

         for(i = 0; i < DialogScreen.seenFlags.length; ++i) {
            out.writeBoolean(DialogScreen.seenFlags[i]);
         }

         out.writeInt(ArtifactMenu.unlocked.length);

         for(i = 0; i < ArtifactMenu.unlocked.length; ++i) {
            out.writeBoolean(ArtifactMenu.unlocked[i]);
         }

         out.writeInt(ArtifactMenu.levels.length);

         for(i = 0; i < ArtifactMenu.levels.length; ++i) {
            out.writeInt(ArtifactMenu.levels[i]);
         }

         if(!ProgressData.inventoryEmpty) {
            out.writeInt(currentStage.inventory.entries.length);

            for(i = 0; i < currentStage.inventory.entries.length; ++i) {
               out.writeInt(currentStage.inventory.entries[i].length);

               for(k = 0; k < currentStage.inventory.entries[i].length; ++k) {
                  out.writeInt(currentStage.inventory.entries[i][k]);
               }
            }
         }

         for(k = 0; k < RewardScreen.pickupTaken.length; ++k) {
            i = 0;

            while(i < RewardScreen.pickupTaken[k].length) {
               out.writeBoolean(RewardScreen.pickupTaken[k][i]);
               ++i;
            }
         }

         for(k = 0; k < ProgressData.mechanismOpened.length; ++k) {
            i = 0;

            while(i < ProgressData.mechanismOpened[k].length) {
               out.writeBoolean(ProgressData.mechanismOpened[k][i]);
               ++i;
            }
         }

         for(k = 0; k < ProgressData.triggerFired.length; ++k) {
            i = 0;

            while(i < ProgressData.triggerFired[k].length) {
               out.writeBoolean(ProgressData.triggerFired[k][i]);
               ++i;
            }
         }

         for(k = 0; k < ProgressData.states.length; ++k) {
            out.writeInt(ProgressData.states[k]);
         }

         out.writeInt(this.sceneId);
         out.writeInt(currentStage.gold);
         out.writeInt(currentStage.turnCount);
         out.writeBoolean(currentStage.inBattle);
         out.writeInt(chapter);
         out.writeBoolean(battleStarted);
         out.writeInt(roundCount);
         out.writeInt(animFrame);
         out.writeBoolean(FlagState.battleHelpShown);
         out.writeBoolean(isAlert);
         out.writeBoolean(isWarned);
         out.writeInt(battlesWon);
         out.writeInt(collectCount);
         byte[] data = byteStream.toByteArray();

         // The first addRecord into a new store gets record id 1, the id loadGame reads and later
         // saves overwrite with setRecord.
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         out.close();
         byteStream.close();
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

    public final void checkSaveSlot(int slot) {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore("wwtw" + slot, true)).getNumRecords() > 0) {
            this.slotUsed[slot] = true;
         } else {
            this.slotUsed[slot] = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

    private static void drawMarkupText(Graphics g, String text, int x, int y, int outlineColor, int fillColor, int markOutlineColor, int markFillColor, int count) {
      if(count < 0) {
         count = 0;
      }

      if(count > text.length()) {
         count = text.length();
      }

      g.setFont(font);
      int oldColor = g.getColor();
      String drawn = "";
      int marked = 0;

      for(int i = 0; i < count; ++i) {
         String ch;
         if((ch = text.substring(i, i + 1)).equals("@")) {
            marked = 1;
         } else {
            // Each character is placed by how many visible characters come before it, which is the
            // length of drawn, not by its index in text.
            GraphicsUtil.drawOutlinedText(g, ch, GraphicsUtil.charWidth * drawn.length() + x, y, 12115, 1035179, 0);
            if(marked != 0) {
               GraphicsUtil.drawOutlinedText(g, ch, GraphicsUtil.charWidth * drawn.length() + x, y, 7208960, 16711680, 0);
               marked = 0;
            }

            drawn = drawn + ch;
         }
      }

      g.setColor(oldColor);
   }

    private static void drawColoredText(Graphics g, String text, int x, int y, int color, int markColor, int count) {
      if(count < 0) {
         count = 0;
      }

      if(count > text.length()) {
         count = text.length();
      }

      g.setFont(font);
      int oldColor = g.getColor();
      g.setColor(color);
      String drawn = "";
      int marked = 0;

      for(int i = 0; i < count; ++i) {
         String ch;
         if((ch = text.substring(i, i + 1)).equals("@")) {
            marked = 1;
         } else {
            g.drawString(ch, GraphicsUtil.charWidth * drawn.length() + x, y, 0);
            if(marked != 0) {
               g.setColor(16711680);
               g.drawString(ch, GraphicsUtil.charWidth * drawn.length() + x, y, 0);
               g.setColor(color);
               marked = 0;
            }

            drawn = drawn + ch;
         }
      }

      // Puts back the caller's color, which may differ from the color argument.
      g.setColor(oldColor);
   }

    private void setRespawnTimer(int id, int value) {
      if(this.respawnTimers != null) {
         for(int i = 0; i < this.respawnTimers.length; ++i) {
            if(this.respawnTimers[i][0] == id) {
               this.respawnTimers[i][1] = value;
               return;
            }
         }
      }

   }

    private void addRespawnTimer(int id, int value) {
      if(this.respawnTimers == null) {
         this.respawnTimers = new int[1][2];
         this.respawnTimers[0][0] = id;
         this.respawnTimers[0][1] = value;
      } else {
         int[][] copy = new int[this.respawnTimers.length][2];

         int i;
         for(i = 0; i < copy.length; ++i) {
            System.arraycopy(this.respawnTimers[i], 0, copy[i], 0, 2);
         }

         this.respawnTimers = null;
         this.respawnTimers = new int[copy.length + 1][2];

         for(i = 0; i < copy.length; ++i) {
            System.arraycopy(copy[i], 0, this.respawnTimers[i], 0, 2);
         }

         this.respawnTimers[copy.length][0] = id;
         this.respawnTimers[copy.length][1] = value;
      }

   }

    private void removeRespawnTimer(int id) {
      if(this.respawnTimers != null) {
         int index = 0;
         boolean found = false;

         for(int i = 0; i < this.respawnTimers.length; ++i) {
            if(this.respawnTimers[i][0] == id) {
               found = true;
               index = i;
               break;
            }
         }

         if(found) {
            // Removing the last row sets the table to null rather than to an empty array, which is
            // the form addRespawnTimer checks for.
            if(this.respawnTimers.length == 1) {
               this.respawnTimers = null;
            } else {
               int[][] copy = new int[this.respawnTimers.length - 1][2];

               int i;
               for(i = 0; i < copy.length; ++i) {
                  if(i < index) {
                     System.arraycopy(this.respawnTimers[i], 0, copy[i], 0, 2);
                  } else if(i >= index) {
                     System.arraycopy(this.respawnTimers[i + 1], 0, copy[i], 0, 2);
                  }
               }

               this.respawnTimers = null;
               this.respawnTimers = new int[copy.length][2];

               for(i = 0; i < this.respawnTimers.length; ++i) {
                  System.arraycopy(copy[i], 0, this.respawnTimers[i], 0, 2);
               }

            }
         }
      }
   }

    /*
     * Builds battles and loads the shared art used to draw them. initBattle assembles an enemy table,
     * either at random from per-scene tables or from a fixed roster for the current level. It hands
     * that table, a gold reward and a saving flag to a new BattleScreen, runs that screen's setup
     * calls in a fixed order, and then switches to state 46. getSpritePaths maps an enemy type to a
     * pair of resource paths, loadImages fills the static image fields, and drawScrollingText draws a
     * line of text that scrolls when it is too wide for its box. Most image and timing fields are
     * static, so every Game instance shares them.
     */

    private void initBattle() {
        try {
            int[][] enemyTable = null;
            this.repaintFrame();
            this.repaintFrame();
            this.repaintFrame();
            if (!this.fixedBattle) {
                // random encounter: each row is {enemy id, experience, level}
                enemyTable = new int[Math.abs(sceneEnemyCounts[this.sceneId])][3];
                for (int i = 0; i < enemyTable.length; i++) {
                    // The enemy id is taken from sceneEnemyIds[sceneId] at a column drawn by
                    // GraphicsUtil.randomInt between 0 and the scene's group size minus 1, with
                    // Math.abs keeping the index non-negative. Every row shares the scene's
                    // experience and level, so only the id varies between enemies.
                    enemyTable[i][0] = sceneEnemyIds[this.sceneId][Math.abs(GraphicsUtil.randomInt(0, sceneEnemyChoices[this.sceneId] - 1))];
                    enemyTable[i][1] = Math.abs(sceneEnemyExp[this.sceneId]);
                    enemyTable[i][2] = sceneEnemyLevels[this.sceneId];
                }
                // Random encounters always pass skipBattleHelp as true.
                this.skipBattleHelp = true;
            } else {
                // fixed encounters by level
                switch (this.levelId) {
                    // Each listed level has one preset row of id, experience and level; levels 47
                    // and 48 repeat the level 46 row to give two and three identical enemies.
                    case 2: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 22;
                        enemyTable[0][1] = 80;
                        enemyTable[0][2] = 10;
                        break;
                    }
                    case 10: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 23;
                        enemyTable[0][1] = 2;
                        enemyTable[0][2] = 11;
                        break;
                    }
                    case 13: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 24;
                        enemyTable[0][1] = 3;
                        enemyTable[0][2] = 12;
                        break;
                    }
                    case 18: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 25;
                        enemyTable[0][1] = 7;
                        enemyTable[0][2] = 13;
                        break;
                    }
                    case 22: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 26;
                        enemyTable[0][1] = 15;
                        enemyTable[0][2] = 14;
                        break;
                    }
                    case 28: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 27;
                        enemyTable[0][1] = 20;
                        enemyTable[0][2] = 15;
                        break;
                    }
                    case 36: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 35;
                        enemyTable[0][1] = 25;
                        enemyTable[0][2] = 16;
                        break;
                    }
                    case 42: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 28;
                        enemyTable[0][1] = 33;
                        enemyTable[0][2] = 17;
                        break;
                    }
                    case 46: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 29;
                        enemyTable[0][1] = 35;
                        enemyTable[0][2] = 18;
                        break;
                    }
                    case 47: {
                        enemyTable = new int[2][3];
                        enemyTable[0][0] = 29;
                        enemyTable[0][1] = 35;
                        enemyTable[0][2] = 18;
                        enemyTable[1][0] = 29;
                        enemyTable[1][1] = 35;
                        enemyTable[1][2] = 18;
                        break;
                    }
                    case 48: {
                        enemyTable = new int[3][3];
                        enemyTable[0][0] = 29;
                        enemyTable[0][1] = 35;
                        enemyTable[0][2] = 18;
                        enemyTable[1][0] = 29;
                        enemyTable[1][1] = 35;
                        enemyTable[1][2] = 18;
                        enemyTable[2][0] = 29;
                        enemyTable[2][1] = 35;
                        enemyTable[2][2] = 18;
                        break;
                    }
                    case 50: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 30;
                        enemyTable[0][1] = 40;
                        enemyTable[0][2] = 19;
                        break;
                    }
                    case 52: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 31;
                        enemyTable[0][1] = 43;
                        enemyTable[0][2] = 20;
                        break;
                    }
                    case 56: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 32;
                        enemyTable[0][1] = 58;
                        enemyTable[0][2] = 21;
                        break;
                    }
                    case 64: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 33;
                        enemyTable[0][1] = 74;
                        enemyTable[0][2] = 22;
                        break;
                    }
                    case 68: {
                        enemyTable = new int[1][3];
                        enemyTable[0][0] = 34;
                        enemyTable[0][1] = 99;
                        enemyTable[0][2] = 23;
                        break;
                    }
                }
                // The first fixed battle after FlagState.flag is cleared runs with skipBattleHelp false
                // and sets the flag. Every later fixed battle then gets skipBattleHelp true until the
                // flag is cleared again.
                if (FlagState.battleHelpShown) {
                    this.skipBattleHelp = true;
                } else {
                    this.skipBattleHelp = false;
                    FlagState.battleHelpShown = true;
                }
            }
            this.repaintFrame();
            // Random battles take their gold from sceneGold[sceneId]; fixed battles take it
            // from the level switch below.
            if (!this.fixedBattle) {
                this.battleScreen = new BattleScreen(this, enemyTable, this.skipBattleHelp, sceneGold[this.sceneId]);
            } else {
                int reward = 0;
                // Rewards follow the same level list as the roster. Levels 46, 47 and 48 all pay
                // 45 whatever their enemy count, and level 56, for example, pays 120. A level with
                // no case leaves the reward at 0.
                switch (this.levelId) {
                    case 2: {
                        reward = 25;
                        break;
                    }
                    case 10: {
                        reward = 10;
                        break;
                    }
                    case 13: {
                        reward = 15;
                        break;
                    }
                    case 18: {
                        reward = 20;
                        break;
                    }
                    case 22: {
                        reward = 25;
                        break;
                    }
                    case 28: {
                        reward = 30;
                        break;
                    }
                    case 36: {
                        reward = 35;
                        break;
                    }
                    case 42: {
                        reward = 40;
                        break;
                    }
                    case 46:
                    case 47:
                    case 48: {
                        reward = 45;
                        break;
                    }
                    case 50: {
                        reward = 50;
                        break;
                    }
                    case 52: {
                        reward = 55;
                        break;
                    }
                    case 56: {
                        reward = 120;
                        break;
                    }
                    case 64: {
                        reward = 160;
                        break;
                    }
                    case 68: {
                        reward = 180;
                        break;
                    }
                }
                this.battleScreen = new BattleScreen(this, enemyTable, this.skipBattleHelp, reward);
            }
            this.battleScreen.battleOver = false;
            if (this.fixedBattle) {
                this.battleScreen.battleOver = false;
            }
            this.repaintFrame();
            // Per-battle fields are reset before setup, so values from the previous battle do not
            // carry over.
            this.caught = false;
            this.flashCount = 0;
            this.repaintFrame();
            // setup receives the number of rows, so level 48 passes 3 and a random scene passes
            // the absolute sceneEnemyCounts entry.
            this.battleScreen.setup(Game.currentStage, enemyTable.length);
            this.repaintFrame();
            this.battleScreen.loadImages();
            this.repaintFrame();
            this.battleScreen.initSprites();
            this.repaintFrame();
            this.battleScreen.syncEnemyFlags();
            this.repaintFrame();
            this.setState(46);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String[] getSpritePaths(final int enemyType) {
        final String[] paths = {"", ""};
        switch (enemyType) {
            case 0:
            case 3:
            case 8:
            case 15: {
                paths[0] = "/battle/act/x/she.sprite";
                paths[1] = "/battle/act/x/she.png";
                break;
            }
            case 1:
            case 7:
            case 10: {
                paths[0] = "/battle/act/x/lang.sprite";
                paths[1] = "/battle/act/x/lang.png";
                break;
            }
            case 2:
            case 21: {
                paths[0] = "/battle/act/x/mutouguai.sprite";
                paths[1] = "/battle/act/x/mutouguai.png";
                break;
            }
            case 4:
            case 6:
            case 17:
            case 24: {
                paths[0] = "/battle/act/x/xiaodao.sprite";
                paths[1] = "/battle/act/x/xiaodao.png";
                break;
            }
            case 5:
            case 9:
            case 20: {
                paths[0] = "/battle/act/x/zhangbao.sprite";
                paths[1] = "/battle/act/x/zhangbao.png";
                break;
            }
            case 11:
            case 16:
            case 32: {
                paths[0] = "/battle/act/x/nvcike.sprite";
                paths[1] = "/battle/act/x/nvcike.png";
                break;
            }
            case 12:
            case 18:
            case 35: {
                paths[0] = "/battle/act/x/jiangshi.sprite";
                paths[1] = "/battle/act/x/jiangshi.png";
                break;
            }
            case 13:
            case 26: {
                paths[0] = "/npc/baihu.sprite";
                paths[1] = "/npc/baihu.png";
                break;
            }
            case 14:
            case 29: {
                paths[0] = "/battle/act/x/haima.sprite";
                paths[1] = "/battle/act/x/haima.png";
                break;
            }
            case 19:
            case 28: {
                paths[0] = "/npc/npc18.sprite";
                paths[1] = "/npc/npc18.png";
                break;
            }
            case 22:
            case 27:
            case 33: {
                paths[0] = "/npc/gumei.sprite";
                paths[1] = "/npc/gumei.png";
                break;
            }
            case 23: {
                paths[0] = "/npc/juman.sprite";
                paths[1] = "/npc/juman.png";
                break;
            }
            case 25:
            case 34: {
                paths[0] = "/battle/act/wushi.sprite";
                paths[1] = "/battle/act/wushi.png";
                break;
            }
            case 30: {
                paths[0] = "/npc/qingl.sprite";
                paths[1] = "/npc/qingl.png";
                break;
            }
            case 31: {
                paths[0] = "/npc/ejiao.sprite";
                paths[1] = "/npc/ejiao.png";
                break;
            }
        }
        return paths;
    }

    private void loadImages() {
        Game.dialogBoxImage = GraphicsUtil.loadImage("/game_ui/t0.png");
        Game.nameBoxImage = GraphicsUtil.loadImage("/game_ui/t1.png");
        Game.imgEnemies = new Image[3];
        for (int i = 0; i < Game.imgEnemies.length; ++i) {
            Game.imgEnemies[i] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/s").append(i).append(".png").toString());
        }
        Game.badgeImages = new Image[3];
        for (int i = 0; i < Game.badgeImages.length; ++i) {
            Game.badgeImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/b").append(i).append(".png").toString());
        }
        Game.gameUiImages = new Image[19];
        for (int i = 0; i < Game.gameUiImages.length; ++i) {
            Game.gameUiImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/x").append(i).append(".png").toString());
        }
        Game.imgArmor = GraphicsUtil.loadImage("/game_ui/yes.png");
        Game.imgShield = GraphicsUtil.loadImage("/game_ui/no.png");
        Game.imgPotions = new Image[4];
        for (int i = 0; i < Game.imgPotions.length; ++i) {
            Game.imgPotions[i] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/n").append(i).append(".png").toString());
        }
        Game.cancelImage = GraphicsUtil.loadImage("/game_ui/cao.png");
        Game.imgBoots = new Image[10];
        for (int i = 0; i < Game.imgBoots.length; ++i) {
            Game.imgBoots[i] = GraphicsUtil.loadImage(new StringBuffer().append("/sq/s").append(i).append(".png").toString());
        }
        // Built from a definition file plus an image sheet, the same kind of pair that
        // getSpritePaths returns for enemies.
        Game.effectSprite = new SpriteAnim("/game_ui/jq.sprite", "/game_ui/jq.png");
        Game.hintImage = GraphicsUtil.loadImage("/game_ui/lq.png");
        Game.finishImage = GraphicsUtil.loadImage("/game_ui/finish.png");
        Game.rowImage = GraphicsUtil.loadImage("/game_ui/row.png");
        Game.arrowImage = GraphicsUtil.loadImage("/bag_ui/jt.png");
        if (Game.uiImages == null) {
            Game.uiImages = new Image[3];
            for (int i = 0; i < Game.uiImages.length; ++i) {
                Game.uiImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("/ui/dkk").append(i).append(".png").toString());
            }
        }
        if (this.buttonImages == null) {
            this.buttonImages = new Image[3];
            for (int i = 0; i < this.buttonImages.length; ++i) {
                this.buttonImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("/ui/kkk").append(i).append(".png").toString());
            }
        }
    }

    public static void drawScrollingText(final Graphics graphics, final int id, final String s, final int x, final int y, final int width, final int height) {
        graphics.setClip(x, y, 164, height);
        // text wider than the box scrolls; otherwise it is centred
        if (s.length() * Game.fontCharWidth > 164) {
            // Each call moves the text 3 pixels, so scroll speed depends on how often this is
            // called. The offset wraps once it passes text width plus 60. For 20 characters at
            // fontCharWidth 12 the limit is 300, so the 101st call reaches 303 and resets the offset
            // to 0.
            Game.marqueeOffset += 3;
            if (Game.marqueeOffset > s.length() * Game.fontCharWidth + 60) {
                Game.marqueeOffset = 0;
            }
            graphics.setColor(0);
            // Anchor 0 is top-left, so after a reset the text starts 60 pixels right of x and
            // slides left until it has passed the left edge of the box.
            graphics.drawString(s, x + 60 - Game.marqueeOffset, y, 0);
        }
        else {
            graphics.setColor(0);
            // Anchor 17 is top with horizontal centre, and the text is centred on the screen's
            // midpoint rather than on x, so the box should sit in the middle of the screen for
            // this to line up.
            graphics.drawString(s, Game.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        }
        // Drops the 164-pixel clip so later drawing is not cut off.
        GraphicsUtil.resetClip(graphics);
    }

    /*
     * A MIDP Canvas that plays scripted scenes, runs full-screen and sprite effects frame by frame,
     * and sets up per-state screens. A scene script is read from a resource into cartoonSteps, rows of
     * four ints. cartoonStep points at the current row, and the helpers clearPending, endEffect,
     * startScriptedMove and setSpritePosition each move it one row forward when a scene is running.
     * setGameState sets the screen state and creates what that state draws, such as wrapped message
     * lines, a shop panel, story lines or level images. drawEffect is called once per frame with an
     * effect type and keeps its progress in effectFrame, letterboxOffset, fadeAlpha and currentEffect until
     * it calls endEffect. drawSubtitles needs state 16 to have filled storyLines first.
     */

    private void clearPending() {
      this.isSpeaking = false;
      if (this.cartoonRunning) {
         ++this.cartoonStep;
         frameTick = 0;
      }

   }

    private void endEffect() {
      this.effectRunning = false;
      if (this.cartoonRunning) {
         ++this.cartoonStep;
         this.effectFrame = 0;
      }

      this.currentEffect = null;
      this.effectText = null;
   }

    private void moveActorsToX(int actorType, int destX, boolean hasTarget) {
      if (!this.autoPlay) {
         this.autoPlay = true;
      }

      for(int index = 0; index < this.spriteCount; ++index) {
         if (this.sprites[index] != null && this.sprites[index].type == actorType && !this.sprites[index].activated) {
            this.sprites[index].activated = true;
            this.spotlightType = actorType;
            this.sprites[index].hasTarget = hasTarget;
            this.sprites[index].moveTo(destX);
            // With two matching non-blocking actors, cartoonStep goes up by two, one for each
            // actor.
            if (!hasTarget && this.cartoonRunning) {
               ++this.cartoonStep;
            }
         }
      }

   }

    private void resetFlags() {
      this.cartoonRunning = false;
      this.cartoonStep = 0;
   }

    private void startCartoon(int cartoonId) {
      this.screenBlanked = true;
      this.prepareCartoon();
      this.blocked = false;

      for(int index = 0; index < this.spriteCount; ++index) {
         if (this.sprites[index] != null) {
            this.sprites[index].animFrame = 0;
            this.sprites[index].animTimer = 0;
            this.sprites[index].moving = false;
            this.sprites[index].moveDx = 0;
            this.sprites[index].moveDy = 0;
            this.sprites[index].arrived = false;
            this.sprites[index].moveFinished = false;
         }
      }

      // The order matters: flags are reset, the script is loaded, and only then is cartoonRunning
      // set. A failed load therefore still starts the scene, with whatever cartoonSteps held
      // before.
      this.resetFlags();
      this.loadCartoonData(cartoonId);
      this.cartoonRunning = true;
      this.cartoonDone = false;
      this.cartoonStep = 0;
      this.eventCartoon = false;
      resetKeys();
   }

    private void startCartoonSilent(int eventId) {
      this.eventId = eventId;
      this.screenBlanked = false;
      this.prepareCartoon();
      this.resetFlags();
      this.loadCartoonData(eventId);
      this.cartoonRunning = true;
      this.cartoonDone = false;
      this.cartoonStep = 0;
      this.eventCartoon = true;
      resetKeys();
   }

    private void applyProgressState(int actorType) {
      for(int index = 0; index < this.spriteCount; ++index) {
         if (this.sprites[index].active && this.sprites[index].type == actorType) {
            this.sprites[index].progressState = ProgressData.states[actorType];
         }
      }

   }

    private void resetPlayer() {
      this.moveActive = false;
      this.targetX = 0;
      this.targetY = 0;
      this.player.speedX = 4;
      this.player.speedY = 4;
   }

    private void setupMinigame(int levelIndex) {
      this.helpLines = null;
      this.helpOpen = false;
      this.helpPage = 0;
      this.startMenuCursor = 0;
      this.minigameStarted = false;
      this.handsCleared = 0;
      this.failReason = 0;
      this.elapsed = 0;
      this.failed = false;
      this.roundWon = false;
      this.spawnPhase = 0;
      // Level 0 needs 4 and level 1 needs 12, both with a time of 400.
      if (levelIndex == 0) {
         this.handsToClear = 4;
         this.timeLimit = 400;
      }

      if (levelIndex == 1) {
         this.handsToClear = 12;
         this.timeLimit = 400;
      }

      this.handSequence = null;
      // Always loads eight images, c0.png to c7.png, from the same folder, whatever the level
      // index.
      this.minigameImages = new Image[8];

      for(int index = 0; index < this.minigameImages.length; ++index) {
         this.minigameImages[index] = GraphicsUtil.loadImage("/sjb/c" + index + ".png");
      }

   }

    private void clearMinigame() {
      for(int index = 0; index < this.views.length; ++index) {
         this.views[index] = null;
      }

      this.viewCount = 0;
      this.minigameImages = null;
   }

    public final void setGameState(int state) {
      frameTick = 0;
      switch (state) {
         case 11:
            if (menuScreen != null) {
               menuScreen = null;
            }

            inputLocked = false;
            break;
         case 12:
            menuScreen = new GameMenuScreen(this);
            break;
         case 14:
            // The three dialog images load once and are reused by later dialogs and by the shop
            // panels built in states 30 and 31.
            if (uiImages == null) {
               uiImages = new Image[3];

               for(int index = 0; index < uiImages.length; ++index) {
                  uiImages[index] = GraphicsUtil.loadImage("/ui/dkk" + index + ".png");
               }
            }

            this.messageLines = null;
            if (this.dialogText != null) {
               // The message is wrapped to screenWidth - 96, which is 144 px on a 240-wide screen.
               // Clearing message afterwards means the same text is not wrapped again on the next
               // entry.
               this.messageLines = GraphicsUtil.wrapText(this.dialogText, screenWidth - 96);
            }

            this.dialogText = null;
            inputLocked = false;
            break;
         case 15:
            RewardScreen.createReward();
            break;
         case 16:
            this.cgFramesShown = 0;
            this.storyLines = null;
            // The wrap width is a whole number of characters, two fewer than fit the screen. If
            // GraphicsUtil.charWidth were 12, that would be (240 / 12 - 2) * 12 = 216 px.
            this.storyLines = GraphicsUtil.wrapText(GraphicsUtil.readStringResource("/say/story" + this.storyId + ".say", 0), (screenWidth / GraphicsUtil.charWidth - 2) * GraphicsUtil.charWidth);
            inputLocked = false;
            break;
         case 17:
            inputLocked = false;
            break;
         case 18:
            this.messageLines = null;
            if (this.dialogText != null) {
               this.messageLines = GraphicsUtil.wrapText(this.dialogText, screenWidth - 96);
            }

            this.dialogText = null;
            break;
         default:
            break;
         case 30:
            shopExitState = 0;
            this.shopPanel = new ShopPanel(this, uiImages, this.player.shopType);
            break;
         case 31:
            shopExitState = 0;
            this.shopPanel = new ShopPanel(this, uiImages, 2);
            break;
         case 20:
            // The three button views (ids 4, 5 and 3) are placed at 3/16, 8/16 and 13/16 of the
            // width, which is x = 45, 120 and 195 on a 240-wide screen, on the baseline minigameBaseY.
            this.addMinigameButton(4, 3 * screenWidth / 16, this.minigameBaseY);
            this.addMinigameButton(5, 8 * screenWidth / 16, this.minigameBaseY);
            this.addMinigameButton(3, 13 * screenWidth / 16, this.minigameBaseY);
            if (this.sceneId == 2) {
               this.setupMinigame(0);
            }

            if (this.sceneId == 19) {
               this.setupMinigame(1);
            }
      }

      // Set for every state, including ones with no setup case.
      gameState = state;
   }

    private void setSpritePosition(int actorType, int x, int y) {
      for(int index = 0; index < this.spriteCount; ++index) {
         if (this.sprites[index] != null && this.sprites[index].type == actorType) {
            this.sprites[index].x = x;
            this.sprites[index].y = y;
         }
      }

      if (this.cartoonRunning) {
         ++this.cartoonStep;
      }

   }

    private void loadCartoonData(int cartoonId) {
      // Example after the shift: "<2>~1,2,3,4|~5,6,7,8|" gives cartoonSteps {{1,2,3,4},{5,6,7,8}}.
      // Any exception, such as a missing resource or a bad number, is printed and the rest of the
      // file is skipped.
      try {
         StringBuffer buffer = new StringBuffer();
         byte[] bytes = new byte[1];
         boolean inCount = false;
         boolean inValue = false;
         boolean inData = false;
         InputStream stream = this.getClass().getResourceAsStream("/cartoon/cartoon" + cartoonId + ".cartoon");
         // The file length is taken from available(), and the loop reads exactly that many single
         // bytes.
         int available = stream.available();
         int row = 0;
         int column = 0;
         int count = 0;

         for(int position = 0; position < available; ++position) {
            stream.read(bytes);
            bytes[0] -= 10;
            // '>' is checked before the count text is appended, so it is never added to the count.
            // If the count does not parse, count stays 0 and a zero-row array is made. The first
            // '|' then fails and is caught below.
            if (new String(bytes).equals(">")) {
               inCount = false;
               inData = true;

               try {
                  count = Integer.parseInt(buffer.toString());
               } catch (Exception ex) {
               }

               // Every row has room for four values. A row with a fifth value throws on its column
               // index.
               this.cartoonSteps = new int[count][4];
               buffer = new StringBuffer();
               bytes = new byte[1];
            }

            // After each check, bytes is replaced by a fresh zero byte. This keeps a marker that
            // was already handled from also matching a later check in the same pass.
            if (inCount) {
               buffer.append(new String(bytes));
               bytes = new byte[1];
            }

            // '<' opens the count. Checking it after the append keeps the '<' itself out of the
            // count buffer.
            if (new String(bytes).equals("<")) {
               inCount = true;
               buffer = new StringBuffer();
               bytes = new byte[1];
            }

            if (inData) {
               // '|' closes a row and stores its last value. After the final row, row >= count -
               // 1, the method returns and any bytes left in the file are never read.
               if (new String(bytes).equals("|")) {
                  inValue = false;
                  this.cartoonSteps[row][column] = Integer.parseInt(buffer.toString());
                  buffer = new StringBuffer();
                  column = 0;
                  if (row >= count - 1) {
                     return;
                  }

                  ++row;
               }

               // Inside a row, each ',' stores the buffered value in the next column. Any other
               // byte is appended as text, so spaces between values would break Integer.parseInt.
               if (inValue) {
                  if (new String(bytes).equals(",")) {
                     this.cartoonSteps[row][column++] = Integer.parseInt(buffer.toString());
                     buffer = new StringBuffer();
                  } else {
                     buffer.append(new String(bytes));
                  }
               }

               // '~' opens a row. It is checked after the inValue branch, and inValue is false at
               // that point, so the '~' is never added to a value.
               if (new String(bytes).equals("~")) {
                  inValue = true;
                  column = 0;
                  buffer = new StringBuffer();
               }

               bytes = new byte[1];
            }
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

    private void drawEffect(Graphics graphics, int effectType) {
      GraphicsUtil.resetClip(graphics);
      switch (effectType) {
         case 1:
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            break;
         case 2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            break;
         case 3:
            // Shake: even frames move by (-2, +2) and odd frames by (+2, -2). Over 12 frames, 0 to
            // 11 starting on an even frame, the net offset is back to zero.
            if (this.effectFrame % 2 == 0) {
               this.mapOffsetX -= 2;
               this.mapOffsetY += 2;
            } else {
               this.mapOffsetX += 2;
               this.mapOffsetY -= 2;
            }

            ++this.effectFrame;
            if (this.effectFrame > 11) {
               this.endEffect();
            }
            break;
         case 4:
            // Bar grows 8 px per frame: starting from 0, it takes 4 frames to reach 32.
            this.letterboxOffset += 8;
            if (this.letterboxOffset >= 32) {
               this.endEffect();
            }
            break;
         case 5:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Flash: white every frame, covered by black on even frames. It ends after 11 frames,
            // when effectFrame goes past 10.
            if (this.effectFrame % 2 == 0) {
               graphics.setColor(0);
               graphics.fillRect(0, 0, screenWidth, screenHeight);
            }

            ++this.effectFrame;
            if (this.effectFrame > 10) {
               this.endEffect();
            }
            break;
         case 6:
         case 8:
         case 11:
         case 12:
         case 14:
         case 15:
         case 16:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 33:
            // effect type -> sprite action
            int[] actionMap = new int[]{0, 0, 0, 0, 0, 0, 1, 0, 24, 0, 0, 2, 22, 0, 21, 19, 17, 0, 0, 16, 15, 13, 11, 10, 6, 5, 4, 0, 8, 0, 0, 0, 0, 23, 0, 0, 0, 0, 0, 0};
            // The sprite and its action are chosen only on the first frame, while currentEffect is
            // null. The action comes from actionMap indexed by effectType, so type 12 uses action
            // 22 and type 19 uses action 16. Index 27 maps to 0 because it is a plain 0 entry in
            // the table.
            if (this.currentEffect == null) {
               this.currentEffect = this.sceneEffectSprite;
               this.currentEffect.setAction(actionMap[effectType]);
            }

            // Actor effects draw at mapOffsetX/mapOffsetY plus effectParams[1] and [2]. effectParams
            // must hold at least three values before any of these types runs.
            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            // done is read after update(), so the frame that finishes the animation is still drawn
            // before the effect ends.
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
               return;
            }
            break;
         case 7:
            if (this.currentEffect == null) {
               this.currentEffect = this.spriteFlash;
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
               return;
            }
            break;
         case 9:
            // Reverse of type 4: the bar shrinks 8 px per frame, so from 32 it closes in 4 frames.
            this.letterboxOffset -= 8;
            if (this.letterboxOffset <= 0) {
               this.endEffect();
            }
            break;
         case 10:
            this.drawFadeBars(graphics, 0, 0, 0, screenWidth, screenHeight);
            // Fades step 10 per frame. Going from 255 down to 0 takes 26 frames, and from 0 up to
            // 255 also takes 26 frames.
            fadeAlpha -= 10;
            if (fadeAlpha <= 0) {
               this.endEffect();
            }
            break;
         case 13:
            this.drawFadeBars(graphics, 0, 0, 0, screenWidth, screenHeight);
            fadeAlpha += 10;
            if (fadeAlpha >= 255) {
               this.endEffect();
            }
            break;
         case 17:
            // Bars are forced to full height before the transition. TransitionRenderer.drawEffectFrame is called each
            // frame and returning false ends the effect.
            this.letterboxOffset = 32;
            int[] openParams = new int[]{3, 0, 0, 240, 320, 0, 3, 20};
            if (!TransitionRenderer.drawEffectFrame(graphics, true, true, openParams[0], openParams[1], openParams[2], openParams[3], openParams[4], openParams[5], openParams[6], openParams[7])) {
               this.endEffect();
            }
            break;
         case 18:
            int[] closeParams = new int[]{3, 0, 0, 240, 320, 0, 3, 20};
            if (!TransitionRenderer.drawEffectFrame(graphics, true, false, closeParams[0], closeParams[1], closeParams[2], closeParams[3], closeParams[4], closeParams[5], closeParams[6], closeParams[7])) {
               this.endEffect();
            }
            break;
         case 29:
         case 30:
            // Type 29 uses action 1 and type 30 uses action 0 of the same sprite.
            int[] actions = new int[]{1, 0};
            if (this.currentEffect == null) {
               // Unlike the types that reuse sceneEffectSprite, spriteFlash or spriteBattleEffect, these types
               // build a new SpriteAnim from resources on the first frame of each run.
               this.currentEffect = new SpriteAnim("/spr/chong.sprite", "/spr/chong.png");
               this.currentEffect.setAction(actions[effectType - 29]);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 31:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/baozh.sprite", "/spr/baozh.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 32:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/baoji.sprite", "/spr/baoji.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 34:
         case 35:
         case 36:
         case 37:
            // Types 34 to 37 map straight onto spriteBattleEffect actions 0 to 3.
            actionMap = new int[]{0, 1, 2, 3};
            if (this.currentEffect == null) {
               this.currentEffect = this.spriteBattleEffect;
               this.currentEffect.setAction(actionMap[effectType - 34]);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 38:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/wuya.sprite", "/spr/wuya.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 39:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/xue.sprite", "/spr/xue.png");
               this.currentEffect.setAction(0);
            }

            // This effect clears to black and draws at the screen centre, ignoring mapOffsetX,
            // mapOffsetY and effectParams.
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.currentEffect.draw(graphics, screenWidth / 2, screenHeight / 2);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 50:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/bao.sprite", "/spr/bao.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            // Types 50 to 67 do not advance effectFrame. They end only when their sprite reports
            // done.
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 51:
         case 59:
         case 60:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/bao2.sprite", "/spr/bao2.png");
               if (effectType == 51) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 59) {
                  this.currentEffect.setAction(1);
               }

               if (effectType == 60) {
                  this.currentEffect.setAction(2);
               }
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 52:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/guangzhu.sprite", "/spr/guangzhu.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 53:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/shua.sprite", "/spr/shua.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 54:
         case 62:
         case 63:
         case 64:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/shuizhu.sprite", "/spr/shuizhu.png");
               if (effectType == 54) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 62) {
                  this.currentEffect.setAction(1);
               }

               if (effectType == 63) {
                  this.currentEffect.setAction(2);
               }

               if (effectType == 64) {
                  this.currentEffect.setAction(3);
               }
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 55:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/siwang.sprite", "/spr/siwang.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 56:
         case 61:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/feng.sprite", "/spr/feng.png");
               if (effectType == 56) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 61) {
                  this.currentEffect.setAction(1);
               }
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 57:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/yanjing.sprite", "/spr/yanjing.png");
               this.currentEffect.setAction(0);
            }

            // Drawn at the screen centre with no offset from mapOffsetX, mapOffsetY or effectParams.
            this.currentEffect.draw(graphics, screenWidth / 2, screenHeight / 2);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 58:
         case 65:
         case 66:
         case 67:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/shan.sprite", "/spr/shan.png");
               if (effectType == 58) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 65) {
                  this.currentEffect.setAction(1);
               }

               if (effectType == 66) {
                  this.currentEffect.setAction(2);
               }

               if (effectType == 67) {
                  this.currentEffect.setAction(3);
               }
            }

            this.currentEffect.draw(graphics, this.mapOffsetX + this.effectParams[1], this.mapOffsetY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 99:
            String text = "欲知后事如何，\n请关注下部。";
            if (this.effectText == null) {
               // The text is wrapped only once per run. endEffect clears effectText, so the next
               // run wraps it again.
               this.effectText = GraphicsUtil.wrapText(text, screenWidth - 40);
            }

            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/xy.sprite", "/spr/xy.png");
               this.currentEffect.setAction(0);
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // The sprite sits 40 px above the centre. Text lines are drawn 22 px apart starting 22
            // px above the centre, with anchor 17, which is HCENTER | TOP in MIDP Graphics.
            this.currentEffect.draw(graphics, screenWidth / 2, screenHeight / 2 - 40);
            this.currentEffect.update();
            graphics.setColor(-1);

            for(int line = 0; line < this.effectText.length; ++line) {
               graphics.drawString(this.effectText[line], screenWidth / 2, screenHeight / 2 - 22 + line * 22, Graphics.HCENTER | Graphics.TOP);
            }

            ++this.effectFrame;
            // Lasts 41 frames, from effectFrame 0 until it goes past 40, provided effectFrame was
            // 0 at the start.
            if (this.effectFrame > 40) {
               this.endEffect();
               this.currentEffect = null;
            }
      }

   }

    private void resetEffect() {
      this.cgImage = null;
      this.cgTimer = 0;
      this.effectFrame = 0;
      this.effectRunning = false;
   }

    private void drawSubtitles(Graphics graphics) {
      if (this.storyLines == null) {
         throw new NullPointerException("字幕没有加载进来");
      } else {
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);

         for(int line = 0; line < this.storyLines.length; ++line) {
            // Centres the same wrap width used in state 16. With charWidth 12 on a 240-wide
            // screen, that is (240 - 216) / 2 = 12.
            int textX = (screenWidth - (screenWidth / GraphicsUtil.charWidth - 2) * GraphicsUtil.charWidth) / 2;
            int centerY = screenHeight / 2;
            int lineCount = this.storyLines.length;
            // Centres the whole block vertically at 22 px per line. For three lines on a 320-high
            // screen, the y values are 160 - 33 + 0, 22 and 44, which gives 127, 149 and 171.
            int lineY = centerY - lineCount * 22 / 2 + line * 22;
            this.drawMarkupText(graphics, this.storyLines[line], textX, lineY, 12115, 1035179, 7208960, 16711680, this.storyLines[line].length());
         }

         GraphicsUtil.resetClip(graphics);
         // The clip is reset first so the icon is not cut off. Anchor 40 is BOTTOM | RIGHT, so the
         // icon sits in the bottom-right corner.
         graphics.drawImage(cornerImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }
   }

    /*
     * A game screen that draws a centred option menu and keeps two int arrays and some role settings
     * in MIDP record stores. drawOptionPanel sizes the panel from the number of option and label
     * lines, then draws the highlighted option with shadow text and the others in a plain colour.
     * loadData and saveData write slotSceneIds and then slotHeroLevels as ints in record 1 of store
     * "cd". Both arrays must already be allocated, and have the same lengths on load as on save.
     * loadRoleSettings restores the static role fields from record 1 of store "sms".
     */

    private static void drawOptionPanel(Graphics g, int optionCount, int selectedIndex, String[] label, String[][] buttons){
		int i;
		// Each option takes a 50-pixel slot. Label lines take 25 each plus a 10 margin. For
		// example, with 3 buttons and 2 label lines the height is 150 + 60 = 210, and on a
		// 320-high screen textY = 160 - 105 + 5 = 60.
		int optHeight = (25 * buttons.length << 1);		// 50 * buttons.length
		int lblHeight = 10;
		if(label != null)
			lblHeight = label.length * 25 + 10;
		int totalHeight = optHeight + lblHeight;	// 总高度
		int textY = screenHeight / 2 - totalHeight / 2 + 5;

		// The panel is 176 wide and centred; the divider below the label runs from 10 pixels
		// inside each edge.
		drawColoredPanel(g, uiImages, screenWidth / 2 - 176 / 2, screenHeight / 2 - totalHeight / 2, 176, totalHeight, 14668671);
		if(label != null){
			g.setColor(0);
			for (i = 0; i < label.length; i++)
				g.drawString(label[i], screenWidth / 2, textY + i * GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
			g.drawLine(-88 + (screenWidth / 2) + 10, textY + label.length * GraphicsUtil.lineSpacing + 3, 88 + (screenWidth / 2) - 10,
					textY + label.length * GraphicsUtil.lineSpacing + 3);
			// Option i starts 50*i below textY, pushed down by the label block. The highlighted one
			// is drawn first, and the loop below skips it so it is not drawn twice.
			for (i = 0; i < buttons[selectedIndex].length; i++) {
				GraphicsUtil.drawShadowText(g, buttons[selectedIndex][i], screenWidth / 2, textY + (selectedIndex << 1) * 25 + i * GraphicsUtil.lineSpacing
						+ label.length * 25, 6368602, 6736367, Graphics.HCENTER | Graphics.TOP);
			}
			for (i = 0; i < optionCount; i++)
				if (selectedIndex != i) {
					g.setColor(7361600);
					for (int j = 0; j < buttons[i].length; j++)
						g.drawString(buttons[i][j], screenWidth / 2, textY + (i << 1) * 25 + GraphicsUtil.lineSpacing * j + label.length * 25, Graphics.HCENTER | Graphics.TOP);
				}
		}else{
			// With no label, options are shifted down half a line to make up for the missing label
			// block.
			for (i = 0; i < buttons[selectedIndex].length; i++) {
				GraphicsUtil.drawShadowText(g, buttons[selectedIndex][i], screenWidth / 2, textY + (selectedIndex << 1) * 25 + i * GraphicsUtil.lineSpacing
						+ (GraphicsUtil.lineSpacing / 2), 6368602, 6736367, Graphics.HCENTER | Graphics.TOP);
			}

			for (i = 0; i < optionCount; i++)
				if (selectedIndex != i) {
					g.setColor(7361600);
					for (int j = 0; j < buttons[i].length; j++)
						g.drawString(buttons[i][j], screenWidth / 2, textY + (i << 1) * 25 + GraphicsUtil.lineSpacing * j + (GraphicsUtil.lineSpacing / 2), Graphics.HCENTER | Graphics.TOP);
				}
		}

	}

    public final void loadData(){
		try {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			RecordStore rs = RecordStore.openRecordStore("cd", true);
			// Opening with true creates the store if needed, so on first run it is empty and the
			// arrays keep their current values.
			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				// The read order must match saveData: all slotSceneIds, then all slotHeroLevels.
				for (int i = 0; i < slotSceneIds.length; i++)
					slotSceneIds[i] = dis.readInt();

				for (int i = 0; i < slotHeroLevels.length; i++)
					slotHeroLevels[i] = dis.readInt();

				dis.close();
				bais.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't load  cd");
		}
	}

    public final void saveData(){
		try {
			RecordStore rs = RecordStore.openRecordStore("cd", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 0; i < slotSceneIds.length; i++)
				dos.writeInt(slotSceneIds[i]);
			for (int i = 0; i < slotHeroLevels.length; i++)
				dos.writeInt(slotHeroLevels[i]);
			byte[] buf = baos.toByteArray();
			// A new store has no records, so addRecord creates record 1; after that setRecord
			// overwrites it.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, buf, 0, buf.length);
			else
				rs.addRecord(buf, 0, buf.length);
			dos.close();
			baos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't save  cd");
		}
	}

    public static void loadRoleSettings() {
		try {
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			RecordStore rs = RecordStore.openRecordStore("sms", true);
			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				// The order is fixed as roleId, loopCount, isAlert, isWarned, altPose. With an
				// empty store the field initialisers remain.
				roleId = dis.readInt();
				loopCount = dis.readInt();
				isAlert=dis.readBoolean();
				isWarned=dis.readBoolean();
				altPose=dis.readBoolean();
				dis.close();
				bais.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't load Role RMS");
		}
	}

    /*
     * Runs one step of a scripted scene. cartoonSteps is a table of rows, and cartoonStep is a cursor
     * that picks the row to run. runScriptStep scans the rows, finds the one whose index equals the
     * cursor, and dispatches on the command id to move actors, pan the camera, show dialogs, choices
     * or pictures, start effects, or end a chapter. While cartoonRunning is set, many commands advance the
     * cursor themselves, so the next row runs in the same scan. The others leave the cursor alone, and
     * the same row runs again on the next call until other code or a later pass moves it on. Static
     * flags such as inputLocked, chapter, frameTick, fadeAlpha and isCgShowing carry the results to the rest
     * of the game.
     */

    private void runScriptStep() {
        // Every row is scanned, but only the row whose index equals cartoonStep runs. A command
        // may increment the cursor and then fall through to i++, and when it does, i equals the
        // new cursor on the next iteration. That row then runs in the same call, so a chain of
        // self-advancing commands completes in one pass. A row whose command id has no case here
        // (for example 14) does nothing and stays current.
        int i = 0;
        while (i < this.cartoonSteps.length) {
            if (this.cartoonStep == i) {
                int i2;
                int i3;
                // Command id in column 0. Arguments follow in columns 1 to 3.
                switch (this.cartoonSteps[i][0]) {
                    case 0:
                        // Command 0: every sprite with the actor id in column 1 is flagged
                        // triggered and put into action 3. The actor command in column 2 is then
                        // applied, as command 24 does alone. The cursor is not advanced here.
                        i2 = this.cartoonSteps[i][1];
                        for (i3 = 0; i3 < this.spriteCount; i3++) {
                            if (this.sprites[i3] != null && this.sprites[i3].type == i2) {
                                this.sprites[i3].triggered = true;
                                this.sprites[i3].setAction(3);
                            }
                        }

                        startActorDialogue(this.cartoonSteps[i][1], this.cartoonSteps[i][2]);
                        break;
                    case 1:
                        // Command 1 and command 31 both call moveActorsToX and differ only in the
                        // final flag, true here.
                        moveActorsToX(this.cartoonSteps[i][1], this.cartoonSteps[i][2], true);
                        break;
                    case 2:
                        // Command 2: sets a camera target given in pixels. With tileSize 24,
                        // arguments 240 and 120 give a target tile of targetX 10 and targetY 5. A
                        // tileSize of 0 would throw ArithmeticException.
                        i3 = this.cartoonSteps[i][1];
                        int i4 = this.cartoonSteps[i][2];
                        i2 = i3;
                        // The moveActive guard makes the row idempotent while it stays current, so
                        // the target and step sizes are set only once.
                        if (!this.moveActive) {
                            this.moveActive = true;
                            this.targetX = i2 / this.tileSize;
                            this.targetY = i4 / this.tileSize;
                            // The player step is fixed at 12 pixels per move on both axes while
                            // the camera travels.
                            this.player.speedX = 12;
                            this.player.speedY = 12;
                            inputLocked = true;
                        }
                        break;
                    case 3:
                        i3 = this.cartoonSteps[i][1];
                        // Command 3: starts a hold that follows the actor id in column 1 and
                        // restarts animTick from 0. It is ignored while a hold is already active.
                        if (!this.holdActive) {
                            this.holdActive = true;
                            this.followActorId = i3;
                            this.animTick = 0;
                        }
                        break;
                    case 4:
                        i2 = this.cartoonSteps[i][1];
                        i3 = this.cartoonSteps[i][2];
                        // Command 4: resets the camera and the player to the origin and hides the
                        // player. It then replays moves to reach the offset given in pixels by
                        // columns 1 and 2.
                        this.mapOffsetY = 0;
                        mapOffsetX = 0;
                        this.player.x = 0;
                        this.player.y = 0;
                        this.player.screenX = 0;
                        this.player.screenY = 0;
                        this.redrawMap = true;
                        int i5 = i3;
                        int i6 = i2;
                        // scrollViewAndAnimate(3) is called once per player.speedX pixels of the X distance,
                        // rounding up. For a distance of 100 and a step of 12, i2 takes the values
                        // 0, 12, up to 96, which gives 9 calls. player.speedX and player.speedY must be positive
                        // or these loops never end.
                        for (i2 = 0; i2 < i6; i2 += this.player.speedX) {
                            this.scrollViewAndAnimate(3);
                        }

                        // Then scrollViewAndAnimate(1) is repeated in the same way for the Y distance in
                        // column 2.
                        for (i2 = 0; i2 < i5; i2 += this.player.speedY) {
                            this.scrollViewAndAnimate(1);
                        }
                        inputLocked = false;
                        // The player is left facing direction 1 after the replay. Unlike commands
                        // 2 and 3, this command advances the cursor when cartoonRunning is set.
                        this.player.facing = 1;
                        if (this.cartoonRunning) {
                            this.cartoonStep++;
                            break;
                        }
                        break;
                    case 5:
                        i3 = this.cartoonSteps[i][1];
                        i4 = this.cartoonSteps[i][2];
                        i2 = i3;
                        i3 = 0;
                        // Command 5: applies mode column 2 to every sprite whose type equals
                        // column 1, then advances the cursor during auto play.
                        while (i3 < this.spriteCount) {
                            if (!(this.sprites[i3] == null || this.sprites[i3].type != i2)) {
                                this.sprites[i3].setAction(i4);
                            }
                            i3++;
                        }
                        if (this.cartoonRunning) {
                            this.cartoonStep++;
                            break;
                        }
                        break;
                    case 6:

                        // Command 6: ends speaking mode and shows entry column 1 from /say/ts.say
                        // as a dialog. The value -2 skips the dialog. The cursor is not advanced,
                        // so the dialog code is left to move the script on.
                        isSpeaking = false;
                        if (this.cartoonSteps[i][1] != -2) {
                            showDialog(GraphicsUtil.readStringResource("/say/ts.say", cartoonSteps[i][1]), false);
                            break;
                        }
                        break;
                    case 7:
                        // Command 7 and command 30 both call startScriptedMove with the same three
                        // arguments and differ only in the final flag, true here.
                        startScriptedMove(this.cartoonSteps[i][1], this.cartoonSteps[i][2], this.cartoonSteps[i][3], true);
                        break;
                    case 8:

                        i2 = this.cartoonSteps[i][1];
                        i3 = this.cartoonSteps[i][2];
                        i4 = 0;
                        while (i4 < this.spriteCount) {
                            if (!(this.sprites[i4] == null || this.sprites[i4].type != i2)) {
                                // Command 8: column 2 set to 1 hides the matching actors and 0
                                // shows them. Any other value leaves their visibility unchanged.
                                if (i3 == 1) {
                                    this.sprites[i4].active = false;
                                }
                                if (i3 == 0) {
                                    this.sprites[i4].active = true;
                                }
                            }
                            i4++;
                        }
                        if (this.cartoonRunning) {
                            this.cartoonStep++;
                            break;
                        }
                        break;
                    case 9:
                        i2 = this.cartoonSteps[i][1];
                        // Command 9: like command 2, but the target tile comes from the pixel
                        // position of the first sprite with the given actor id. If no sprite
                        // matches, targetX and targetY keep their previous values but the camera
                        // still starts moving.
                        if (!this.moveActive) {
                            i3 = 0;
                            while (i3 < this.spriteCount) {
                                if (!(this.sprites[i3] == null || this.sprites[i3].type != i2)) {
                                    this.targetX = this.sprites[i3].x / this.tileSize;
                                    this.targetY = this.sprites[i3].y / this.tileSize;
                                    break;
                                }
                                i3++;
                            }

                            this.moveActive = true;
                            this.player.speedX = 12;
                            this.player.speedY = 12;
                            inputLocked = true;
                            break;
                        }
                        break;
                    case 10:
                        i3 = this.cartoonSteps[i][1];

                        this.isSpeaking = false;
                        // Command 10 ends the current script. Column 1 selects one of the end
                        // modes below. Every mode first stops speaking, resets the effect and
                        // hides all sprites with actor id 88.
                        this.resetEffect();
                        int i7 = 0;
                        while (i7 < this.spriteCount) {
                            if (!(this.sprites[i7] == null || this.sprites[i7].type != 88)) {
                                this.sprites[i7].active = false;
                            }
                            i7++;
                        }
                        // Mode 0: stops auto play, restores each sprite's default visibility, and
                        // moves to the next chapter.
                        if (i3 == 0) {
                            this.cartoonRunning = false;
                            inputLocked = false;
                            this.cartoonStep = 0;
                            for (i4 = 0; i4 < this.spriteCount; i4++) {
                                if (this.sprites[i4] != null) {
                                    this.sprites[i4].active = this.sprites[i4].defaultVisible;
                                }
                            }

                            chapter++;

                        } else if (i3 == 1) {
                            // Mode 1: stores the hero position, then sets a chapter-specific spawn
                            // point in pixels. For chapter 14 with tileSize 24, that gives 11 * 24
                            // = 264 and 13 * 24 = 312. Some chapters also pick sceneId.
                            this.syncHeroPosition();
                            if (chapter == 14) {
                                AchievementState.heroStart[0] = 11 * this.tileSize;
                                AchievementState.heroStart[1] = 13 * this.tileSize;
                            }
                            if (chapter == 15) {
                                AchievementState.heroStart[0] = 20 * this.tileSize;
                                AchievementState.heroStart[1] = 30 * this.tileSize;
                            }

                            if (chapter == 30) {
                                AchievementState.heroStart[0] = 8 * this.tileSize;
                                AchievementState.heroStart[1] = 9 * this.tileSize;
                                this.sceneId = 8;
                            }
                            if (chapter == 33) {
                                AchievementState.heroStart[0] = 4 * this.tileSize;
                                AchievementState.heroStart[1] = 21 * this.tileSize;
                                this.sceneId = 17;
                            }

                            if (chapter == 38) {
                                AchievementState.heroStart[0] = 15 * this.tileSize;
                                AchievementState.heroStart[1] = 16 * this.tileSize;
                                this.sceneId = 25;
                            }

                            if (chapter == 58) {
                                AchievementState.heroStart[0] = 4 * this.tileSize;
                                AchievementState.heroStart[1] = 21 * this.tileSize;
                                this.sceneId = 17;
                            }
                            if (chapter == 60) {
                                AchievementState.heroStart[0] = 22 * this.tileSize;
                                AchievementState.heroStart[1] = 18 * this.tileSize;
                                this.sceneId = 25;
                            }

                            if (chapter == 64) {
                                currentStage.inventory.add(14, 1);
                            }

                            // These checks run after the spawn checks, so chapter 13 does not
                            // receive chapter 14's spawn point. With the unconditional increment
                            // below, it jumps from 13 straight to 15.
                            if (chapter == 13) {
                                chapter++;
                            }

                            // startTutorial(0) runs while chapter is still 3, before the
                            // increment below.
                            if (chapter == 3) {
                                startTutorial(0);
                            }

                            this.autoPlay = false;
                            this.battleStarted = false;
                            this.cartoonRunning = false;
                            inputLocked = false;
                            this.cartoonStep = 0;
                            chapter++;
                            this.lastDirection = 1;

                            // Leaves the scene through state 4 after all script flags are cleared.
                            this.setState(4);
                        } else {
                            // Mode 2: clears auto play, stores the hero position, and advances the
                            // chapter. It then sets levelId to the new chapter, with chasing off
                            // and caught on. Chapter 55 also resets the hero's magic to 0 first.
                            if (i3 == 2) {
                                this.autoPlay = false;
                                this.cartoonRunning = false;
                                inputLocked = false;
                                this.cartoonStep = 0;
                                this.syncHeroPosition();
                                if (chapter == 55) {
                                    currentStage.setMagic(0);
                                }
                                this.fixedBattle = true;
                                chapter++;

                                this.levelId = chapter;
                                this.chasing = false;
                                this.caught = true;
                            } else {
                                if (i3 == 3) {
                                    // Mode 3: hides actor 88 again and clears the battle and auto
                                    // flags. The breaks below leave the command switch directly,
                                    // so this mode skips the cartoonDone = false at the end of
                                    // command 10.
                                    i3 = 0;

                                    while (i3 < this.spriteCount) {
                                        if (!(this.sprites[i3] == null || this.sprites[i3].type != 88)) {
                                            this.sprites[i3].active = false;
                                        }
                                        i3++;
                                    }
                                    this.battleStarted = false;
                                    this.cartoonRunning = false;
                                    inputLocked = false;
                                    this.cartoonStep = 0;
                                    // At chapter 69 the script ends through state 2 and the
                                    // chapter is not advanced.
                                    if (chapter == 69) {
                                        this.setState(2);
                                        break;
                                    }
                                    chapter++;
                                    this.autoPlay = false;
                                    // Otherwise the chapter advances and its cutscene starts. The
                                    // player is placed at tile 6, 6 of the scene that sceneOrder
                                    // lists for the new chapter, so sceneOrder needs an entry for
                                    // that index.
                                    this.startCartoon(chapter);
                                    this.moveToTile(this.sceneOrder[chapter], 6, 6, 1);
                                    break;
                                } else {
                                    // Mode 4 does nothing beyond the common reset, and mode 5
                                    // stores the hero position and clears the script flags without
                                    // changing the chapter.
                                    if (i3 != 4) {
                                        if (i3 == 5) {
                                            this.syncHeroPosition();
                                            this.autoPlay = false;
                                            this.battleStarted = false;
                                            this.cartoonRunning = false;
                                            inputLocked = false;
                                            this.cartoonStep = 0;
                                        } else if (i3 == 10) {
                                            this.cartoonRunning = false;
                                            inputLocked = false;
                                            this.cartoonStep = 0;
                                            if (this.eventId == 100) {
                                                // Event 100 asks an interruptible yes or no question
                                                // instead of granting a reward.
                                                this.showYesNoDialog("是否挑战神兽？", true, 1);
                                            }

                                            if (this.eventId == 102 && this.correctAnswers == 3) {
                                                // Each reward sets a ProgressData.states entry, usually to -1,
                                                // and passes the same index to applyProgressState. It
                                                // also marks a task entry in DialogScreen, adds an item to
                                                // the stage inventory and announces it in a dialog.
                                                ProgressData.states[54] = -1;
                                                this.applyProgressState(54);
                                                DialogScreen.markUnlocked(0);
                                                this.showDialog("获得船票（上）", false);
                                                currentStage.inventory.add(24, 1);
                                            }

                                            if (this.eventId == 103 && this.correctAnswers == 2) {
                                                ProgressData.states[52] = -1;
                                                this.applyProgressState(52);
                                                DialogScreen.markUnlocked(1);
                                                this.showDialog("获得小法力凝露", false);
                                                currentStage.inventory.add(23, 1);
                                            }

                                            if (this.eventId == 104 && this.correctAnswers == 1) {
                                                DialogScreen.markSeen(2);
                                                // Event 104 increments state 45 and zeroes states 43
                                                // and 44, with no dialog or item.
                                                ProgressData.states[45]++;
                                                ProgressData.states[43] = 0;
                                                ProgressData.states[44] = 0;
                                                this.applyProgressState(45);
                                            }

                                            if (this.eventId == 105) {

                                                ProgressData.states[45] = -1;
                                                this.applyProgressState(45);
                                                ProgressData.states[53] = 0;
                                                this.applyProgressState(53);
                                                DialogScreen.markUnlocked(2);
                                                this.showDialog("获得通灵宝玉", false);
                                                currentStage.inventory.add(26, 1);
                                            }

                                            if (this.eventId == 106) {
                                                ProgressData.states[53] = 2;
                                                this.applyProgressState(53);
                                                DialogScreen.markUnlocked(3);
                                                // Event 106 grants a skill instead of an item. It
                                                // sets the stage to battle and rebuilds its active
                                                // slots from a null list.
                                                currentStage.inBattle = true;
                                                currentStage.slots = null;
                                                currentStage.rebuildActiveSlots();
                                                this.showDialog("获得化生两仪技能", false);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Reached by every command 10 mode except the two mode 3 exits above. None
                        // of the modes advance the cursor, which modes 0, 1, 2, 3, 5 and 10 reset
                        // to 0.
                        this.cartoonDone = false;
                        break;
                    case 11:
                        setSpritePosition(this.cartoonSteps[i][1], this.cartoonSteps[i][2], this.cartoonSteps[i][3]);
                        break;
                    case 12:
                        // Command 12: starts a screen effect with id column 1 and parameters
                        // columns 2 and 3, stored in effectParams. Effects 10 and 16 start from a
                        // full fade of 255 and effect 13 starts from 0. Other ids keep the current
                        // fadeAlpha.
                        screenBlanked = false;
                        i2 = this.cartoonSteps[i][1];
                        i3 = this.cartoonSteps[i][2];
                        i4 = this.cartoonSteps[i][3];
                        i5 = i3;
                        i6 = i2;
                        if (i6 == 10 || i6 == 16) {
                            Game.fadeAlpha = 255;
                        }

                        if (i6 == 13) {
                            Game.fadeAlpha = 0;
                        }
                        this.effectRunning = true;
                        this.effectParams[0] = i6;
                        this.effectParams[1] = i5;
                        this.effectParams[2] = i4;
                        break;
                    case 13:
                        i2 = this.cartoonSteps[i][1];

                        // Command 13: builds a choice screen for the id in column 1. The question
                        // and each answer are wrapped to a width of 160. Ids 10, 13 and 15 also
                        // reset correctAnswers, and an id not listed leaves both the question and the
                        // answers null.
                        this.choiceSetId = i2;
                        this.choiceCursor = 0;
                        this.choiceOptions = null;
                        this.dialogQuestion = null;
                        switch (i2) {
                            case 5:
                                this.dialogQuestion = null;
                                this.choiceOptions = new String[3][];
                                this.choiceOptions[0] = GraphicsUtil.wrapText("杀了他，不留后患。", 160);
                                this.choiceOptions[1] = GraphicsUtil.wrapText("师徒一场，放了他吧。", 160);
                                this.choiceOptions[2] = GraphicsUtil.wrapText("保险起见，废了他的修行。", 160);
                                break;
                            case 10:
                                this.correctAnswers = 0;
                                this.dialogQuestion = GraphicsUtil.wrapText("仙魔值有什么用？", 160);
                                this.choiceOptions = new String[3][];
                                this.choiceOptions[0] = GraphicsUtil.wrapText("打酱油的。", 160);
                                this.choiceOptions[1] = GraphicsUtil.wrapText("无影的仙魔程度，影响最终秘宝开启。", 160);
                                this.choiceOptions[2] = GraphicsUtil.wrapText("装饰，没有什么特殊用途。", 160);
                                break;
                            case 11:
                                this.dialogQuestion = GraphicsUtil.wrapText("哪个不是获得仙魔值的方法？", 160);
                                this.choiceOptions = new String[3][];
                                this.choiceOptions[0] = GraphicsUtil.wrapText("对着手机大喊我要仙魔值。", 160);
                                this.choiceOptions[1] = GraphicsUtil.wrapText("在特殊场景杀怪或完成剧情选项。", 160);
                                this.choiceOptions[2] = GraphicsUtil.wrapText("在药品商人处购买仙缘果或者魔缘果。", 160);
                                break;
                            case 12:
                                this.dialogQuestion = GraphicsUtil.wrapText("当仙值增长的时候，魔值会怎么样？", 160);
                                this.choiceOptions = new String[3][];
                                this.choiceOptions[0] = GraphicsUtil.wrapText("一起增长。", 160);
                                this.choiceOptions[1] = GraphicsUtil.wrapText("一直不变。", 160);
                                this.choiceOptions[2] = GraphicsUtil.wrapText("将会减少。", 160);
                                break;
                            case 13:
                                this.correctAnswers = 0;
                                this.dialogQuestion = GraphicsUtil.wrapText("头上的标志怎么才能得到？", 160);
                                this.choiceOptions = new String[2][];
                                this.choiceOptions[0] = GraphicsUtil.wrapText("打你一顿，直到你给我！", 160);
                                this.choiceOptions[1] = GraphicsUtil.wrapText("按3键进入VIP界面挑战成功。", 160);
                                break;
                            case 14:
                                this.dialogQuestion = GraphicsUtil.wrapText("法力凝露有什么用处？", 160);
                                this.choiceOptions = new String[2][];
                                this.choiceOptions[0] = GraphicsUtil.wrapText("使用技能消耗凝露值不消耗魔法值。", 160);
                                this.choiceOptions[1] = GraphicsUtil.wrapText("可以用来打酱油。", 160);
                                break;
                            case 15:
                                this.correctAnswers = 0;
                                this.dialogQuestion = GraphicsUtil.wrapText("帮陶先生找孙子？", 160);
                                this.choiceOptions = new String[2][];
                                this.choiceOptions[0] = GraphicsUtil.wrapText("好。", 160);
                                this.choiceOptions[1] = GraphicsUtil.wrapText("不好。", 160);
                                break;
                        }

                        // All choice ids, listed or not, switch to state 17 for the choice screen.
                        this.setGameState(17);
                        break;
                    case 15:
                        i3 = this.cartoonSteps[i][1];
                        i4 = this.cartoonSteps[i][2];
                        i2 = i3;
                        screenBlanked = false;
                        // Command 15: records description index column 1 and starts effect column
                        // 2, with zeroed parameters, under state 16.
                        this.storyId = i2;
                        this.cgScrollX = 0;
                        this.effectRunning = true;
                        this.effectParams[0] = i4;
                        this.effectParams[1] = 0;
                        this.effectParams[2] = 0;
                        this.setGameState(16);
                        break;
                    case 16:
                        // Command 16: turns on auto play. While cartoonRunning is set, it also
                        // advances the cursor and restarts frameTick from 0.
                        autoPlay = true;
                        if (this.cartoonRunning) {
                            this.cartoonStep++;
                            frameTick = 0;
                            break;
                        }
                        break;
                    case 17:
                        clearPending();
                        break;
                    case 18:
                        // Command 18: places the player at sprite 1 and shows entry column 1 of
                        // /say/help.say in speaking mode. Command 34 does the same with
                        // /say/rw.say, but without moving the player.
                        placePlayerAtSprite(1);
                        isSpeaking = true;
                        showDialog(GraphicsUtil.readStringResource("/say/help.say", cartoonSteps[i][1]), false);
                        break;
                    case 19:
                        // Command 19: places the player at the sprite with the actor id in column
                        // 1, then resets the player to that sprite.
                        placePlayerAtSprite(this.cartoonSteps[i][1]);
                        resetPlayerToSprite(this.cartoonSteps[i][1]);
                        break;
                    case 20:
                        i2 = this.cartoonSteps[i][1];
                        i3 = this.cartoonSteps[i][2];
                        i4 = this.cartoonSteps[i][3];

                        // Command 20: every idle sprite with the actor id in column 1 starts a
                        // move that carries the player along. It records its start position and
                        // takes column 2 and column 3 as direction and tolerance. Sprites already
                        // moving are skipped. During auto play, the cursor advances once for each
                        // sprite that starts.
                        altSprites = true;
                        this.battleStarted = true;
                        i7 = 0;
                        while (i7 < this.spriteCount) {
                            if (!(this.sprites[i7] == null || this.sprites[i7].type != i2 || this.sprites[i7].moving)) {
                                this.sprites[i7].independent = false;
                                this.sprites[i7].startX = this.sprites[i7].x;
                                this.sprites[i7].startY = this.sprites[i7].y;
                                this.placePlayerAtSprite(i2);
                                this.sprites[i7].direction = i3;
                                this.sprites[i7].tolerance = i4;
                                this.sprites[i7].withPlayer = true;
                                inputLocked = true;
                                this.sprites[i7].moving = true;
                                if (this.cartoonRunning) {
                                    this.cartoonStep++;
                                }
                            }
                            i7++;
                        }
                        break;
                    case 21:
                        i2 = this.cartoonSteps[i][1];
                        i3 = this.cartoonSteps[i][2];
                        i4 = this.cartoonSteps[i][3];
                        i5 = 0;
                        // Command 21 reorders its arguments: i3 holds the actor id, i4 holds
                        // direction and i6 holds tolerance.
                        i6 = i4;
                        i4 = i3;
                        i3 = i2;
                        // Mirror of command 20: the matching idle sprites move independently,
                        // without the player, and the battle and alternate sprite flags are
                        // cleared.
                        altSprites = false;
                        this.battleStarted = false;
                        i2 = 0;
                        while (i2 < this.spriteCount) {
                            if (!(this.sprites[i2] == null || this.sprites[i2].type != i3 || this.sprites[i2].moving)) {
                                this.sprites[i2].independent = true;
                                this.sprites[i2].startX = this.sprites[i2].x;
                                this.sprites[i2].startY = this.sprites[i2].y;
                                this.sprites[i2].withPlayer = false;
                                this.sprites[i2].direction = i4;
                                this.sprites[i2].tolerance = i6;
                                inputLocked = true;
                                this.sprites[i2].moving = true;
                                if (this.cartoonRunning) {
                                    this.cartoonStep++;
                                }
                            }
                            i2++;
                        }
                        break;
                    case 22:
                        // Command 22: loads a full-screen picture only for chapters 6 and 9, and
                        // only if none is loaded. It then shows the picture. The cursor is not
                        // advanced, so the picture stays up until command 23 hides it.
                        if (chapter == 6 && this.cgImage == null) {
                            this.cgImage = GraphicsUtil.loadImage("/cg/cg10.jpg");
                            this.cgScrollX = 0;
                            this.cgTimer = 0;
                        }
                        if (chapter == 9 && this.cgImage == null) {
                            this.cgImage = GraphicsUtil.loadImage("/cg/cg20.jpg");
                            this.cgScrollX = 0;
                            this.cgTimer = 0;
                        }
                        this.screenBlanked = false;
                        isCgShowing = true;
                        break;
                    case 23:
                        // Command 23: hides the picture and, during auto play, moves on and
                        // restarts frameTick.
                        isCgShowing = false;
                        if (this.cartoonRunning) {
                            this.cartoonStep++;
                            frameTick = 0;
                            break;
                        }
                        break;
                    case 24:
                        startActorDialogue(this.cartoonSteps[i][1], this.cartoonSteps[i][2]);
                        break;
                    case 25:
                        // Command 25: a wait. It advances the cursor only once no sprite in the
                        // first spriteCount slots is moving, and it does so even when cartoonRunning
                        // is off. Otherwise the row stays current and is checked again on the next
                        // call.
                        i2 = 0;
                        for (i3 = 0; i3 < this.spriteCount; i3++) {
                            if (this.sprites[i3].moving) {
                                i2 = 1;
                            }
                        }

                        if (i2 == 0) {
                            this.cartoonStep++;
                            break;
                        }
                        break;
                    case 30:
                        startScriptedMove(this.cartoonSteps[i][1], this.cartoonSteps[i][2], this.cartoonSteps[i][3], false);
                        break;

                    case 31:
                        moveActorsToX(this.cartoonSteps[i][1], this.cartoonSteps[i][2], false);
                        break;
                    case 32:
                        i2 = this.cartoonSteps[i][1];
                        i3 = this.cartoonSteps[i][2];

                        autoPlay = true;
                        // Command 32: turns on auto play with highlight type column 1 and slot
                        // column 2. During auto play it advances the cursor and restarts
                        // frameTick.
                        this.spotlightType = i2;
                        this.secondSpotlightType = i3;
                        if (this.cartoonRunning) {
                            this.cartoonStep++;
                            frameTick = 0;
                            break;
                        }
                        break;
                    case 33:
                        clearPending();
                        break;
                    case 34:
                        isSpeaking = true;
                        showDialog(GraphicsUtil.readStringResource("/say/rw.say", cartoonSteps[i][1]), false);
                        break;
                }
            }
            i++;
        }

    }

    /**
     * Script commands 0 and 24: the actors whose type is actorId speak, in the say-file variant
     * that variant names. startDialogue ignores repeated calls while the bubble is open, and closing it
     * advances the script, so the row runs until the talk is over.
     */
    private void startActorDialogue(int actorId, int variant) {
        startDialogue(actorId, variant);
    }

    /**
     * Called before a cut-scene script is loaded: a step-back slide still running would
     * otherwise carry into the scene.
     */
    private void prepareCartoon() {
        clearStepBack();
    }

    /**
     * The right soft key over a full-screen picture: the key is used up and the picture hidden.
     */
    private void skipCg() {
        resetKeys();
        isCgShowing = false;
    }

    /**
     * Called by the in-game menu after a slot was loaded, before it leaves through screen state 4:
     * asks for the screen to be painted again.
     */
    static void refreshScreen() {
        instance.repaint();
    }
}
