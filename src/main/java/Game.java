/*
 * Builds the game's full-screen canvas and the shared state its screens run on: input flags, scene
 * and event progress, map and battle data, UI images and static lookup tables. The constructor
 * sets every per-instance default, publishes itself through the static instance field, loads a
 * bitmap font and a few always-needed images, and selects state 0. It then starts a worker thread
 * on this Runnable and loads role settings. Much of the state is static, so other classes can read
 * the key flags and images without a reference to the canvas. releaseImages lets go of the
 * per-scene sprites and images.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * A Canvas that is also the Runnable for the thread the constructor starts, so drawing state and
 * thread state live in the same object.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * Fixed defaults rather than values read from the device; rowsPerPage and menuY are computed
     * from screenHeight when the class or an instance is set up.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean dirty = false;
    String[] labels = null;
    private String[] names = null;
    private int pageIndex = 0;
    private int pageOffset = 0;
    static boolean musicOn = false;
    private int choiceIndex = 0;
    private int choiceOffset = 0;
    /**
     * Static, so it keeps counting across screens and is not reset by constructing a new canvas.
     */
    private static int globalTimer = 0;
    private int lineCount;
    private String[] textLines = null;
    private int lineIndex = 0;
    /**
     * Both pending values start at -1 instead of 0; lastState below also starts at -1.
     */
    private static int pendingState = -1;
    private static int pendingEvent = -1;
    public static int dialogTick = 0;
    private iApp app = null;
    /**
     * Static key flags, one per logical key, that any class can read without holding the canvas.
     */
    static boolean confirmPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    static boolean leftPressed = false;
    static boolean rightPressed = false;
    private static boolean dialogOpen3 = false;
    private static boolean hashPressed = false;
    private static boolean autoAdvance = false;
    static boolean key1Held = false;
    private static boolean key3Held = false;
    private static boolean key7Held = false;
    private static boolean key9Held = false;
    private static boolean extraKeyHeld = false;
    private int viewX;
    private static int loadStep;
    private static int loadProgress = 0;
    /**
     * resourceNames and resourceImages are both fixed at 100 entries and share one static index
     * space, so an index must stay below 100 in both.
     */
    private static String[] resourceNames = new String[100];
    private static Image[] resourceImages = new Image[100];
    private ActorView player = null;
    /**
     * Fixed capacity of 100 actors and 100 map objects; actorCount tracks how much of the actor
     * array is in use.
     */
    private ActorView[] actors = new ActorView[100];
    private MapObject[] mapObjects = new MapObject[100];
    /**
     * Room for at most 50 event triggers.
     */
    private EventTrigger[] triggers = new EventTrigger[50];
    private int actorCount = 0;
    private static Font font;
    public static int charHeight = 0;
    /**
     * Set in the constructor, so it holds the most recently constructed canvas.
     */
    static Game instance;
    /**
     * Static and created in the constructor, which at once loads the "xmd" font into it.
     */
    private static BitmapFont saveStore;
    static boolean eventActive = false;
    static int currentEvent = 0;
    static int eventStep = 0;
    private Menu inputHandler = null;
    private static Image cornerImage = null;
    private static Image background = null;
    private static SpriteAnim attackSprite = null;
    private static Image[] cgImages = null;
    private Image backdropImage = null;
    private Image imgBar = null;
    private Image cornerImage2 = null;
    private Image bubbleImage = null;
    private Image[] buttonImages3 = null;
    private SpriteAnim cameraTarget = null;
    private SpriteAnim bounceSprite = null;
    private SpriteAnim dodgeSprite = null;
    private Image backImage = null;
    private SpriteAnim cq0Sprite = null;
    private SpriteAnim effectSprite2 = null;
    private static SpriteAnim altGroup = null;
    private Image dialogImage = null;
    private boolean cartoonLoaded = false;
    private int dropCount = 0;
    private boolean isDragging = false;
    private boolean hasDragged = false;
    private int dragStartX = 0;
    int stage = 0;
    static int sceneCounter = 0;
    private int cartoonSpeed = 1;
    private Image bubbleImage2 = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private String[] mapHints = null;
    private String[] itemNames = null;
    private int[] sceneOrder;
    private int sceneId;
    private int cgIndex;
    private Image[] cgFrames;
    private int lastDirection;
    int mode;
    private static boolean menuShownGlobal = false;
    private static boolean pausedGlobal = false;
    private boolean blocked;
    private boolean deathPending;
    private int arrowDirection;
    private boolean hasEnemyNear;
    private boolean isFighting;
    private int damage;
    private int hitCount;
    private int critCount;
    private boolean altSprites;
    private boolean battleStarted;
    private boolean dialogOpen;
    private boolean buttonPressed;
    private boolean isStunned;
    private boolean hasKey;
    private int choiceIndex2;
    private String heroName;
    private Vector messages;
    private Vector logEntries;
    /**
     * Worked once, in static initialisation, from the default screenHeight: (320 - 60) / 22 = 260
     * / 22 = 11 rows in integer division. A later change to screenHeight does not recompute it.
     */
    private static int rowsPerPage = (screenHeight - 60) / 22;
    private boolean hasMoreText;
    private int rowIndex;
    private boolean hasMorePages;
    private int cameraX;
    private int cameraY;
    private boolean blinkDirection;
    private byte keyState;
    private boolean exitRequested;
    private static boolean suspended = false;
    private int cameraX2;
    private int cameraY2;
    private Image imgFont;
    private int layerCount;
    private Image bgTile;
    private Image imgAvatar;
    private Graphics mapGraphics;
    private Graphics backBuffer;
    private int mapCols;
    private int mapRows;
    private int tileWidth;
    private int tileHeight;
    private int hitHeight;
    private byte[][][] collisionLayer;
    private byte[][][] tileLayers;
    private int[][] mapAttributes;
    private int tileSize;
    private boolean isHidden;
    private int hp;
    private int mp;
    private int maxHp;
    private int maxMp;
    private static Player musicPlayer;
    private static int lastState = -1;
    private int volume;
    boolean[] flagsArray;
    private int[] actionData;
    static AchievementState currentStage;
    private BattleScreen animator;
    private boolean caught;
    private boolean isSaving;
    private int bossIndex;
    private int[][] collisionMap;
    // Per-entry tables, indexed alike (50 entries each)
    private static int[][] effectTable = {{0}, {0}, {1}, {2}, {1}, {0}, {3}, {0}, {0}, {4, 5}, {5, 4}, {0}, {0}, {6, 7}, {6, 7},
            {6, 7}, {0}, {0}, {0}, {8, 2}, {9, 2}, {8, 9}, {8, 9}, {10, 11}, {12}, {12}, {13}, {13}, {0}, {14}, {14},
            {14}, {14, 15}, {14}, {16, 17}, {18, 2}, {16, 2}, {0}, {19}, {19}, {19}, {20}, {21}, {0}, {20}, {20}, {0},
            {0}, {0}, {0}};
    /**
     * typeTable, rangeTable, costTable, levelTable and powerTable below share one index with
     * effectTable, so entry i of each describes the same thing. Any new entry must be added at the
     * same position in all six.
     */
    private static int[] typeTable = {0, 2, 2, 2, 2, 0, 2, 0, 0, 2, 2, 0, 0, 2, 3, 2, 0, 0, 0, 2, 2, 2, 2, 2, 3, 3, 2, 2, 0,
            3, 3, 3, 3, 3, 3, 3, 3, 0, 3, 3, 3, 3, 3, 0, 3, 3, 0, 0, 0, 0};
    private static int[] rangeTable = {0, 1, 1, 1, 1, 0, 1, 0, 0, 2, 2, 0, 0, 2, 2, 2, 0, 0, 0, 2, 2, 2, 2, 2, 1, 1, 1, 1, 0,
            1, 1, 1, 2, 1, 2, 2, 2, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 0};
    private static int[] costTable = {0, 20, 20, 20, 20, 0, 1, 0, 0, 3, 5, 0, 0, 7, 9, 11, 0, 0, 0, 13, 15, 17, 19, 21, 23,
            25, 27, 29, 0, 31, 33, 35, 37, 39, 45, 50, 55, 0, 60, 65, 70, 75, 80, 0, 85, 90, 0, 0, 0, 0};
    private static int[] levelTable = {0, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 0,
            3, 3, 3, 3, 3, 4, 5, 5, 0, 6, 6, 7, 7, 8, 0, 8, 9, 0, 0, 0, 0};
    private static int[] powerTable = {0, 35, 35, 40, 45, 0, 10, 0, 0, 12, 15, 0, 0, 14, 14, 15, 0, 0, 0, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 0, 40, 40, 40, 40, 50, 60, 65, 70, 0, 90, 90, 90, 100, 110, 0, 120, 130, 0, 0, 0, 0};
    boolean menuShown;
    boolean hintShown;
    private int spriteCount2;
    private Effect currentEffect;
    public static int score = 0;
    private static GameMenuScreen menuScreen = null;
    public static Image[] uiImages = null;
    public Image[] buttonImages;
    private Image avatarImage;
    public static Image arrowImage = null;
    public static Image finishImage = null;
    private static Image bottomBarImage = null;
    static Image imgTreasure = null;
    static Image[] imgEnemies = null;
    static Image[] badgeImages = null;
    static Image[] buttonImages2 = null;
    static Image imgArmor = null;
    static Image imgShield = null;
    static Image[] imgPotions = null;
    static Image cancelImage = null;
    static Image[] imgBoots = null;
    static SpriteAnim effectSprite = null;
    public static Image imgSmog = null;
    static int effectTimer = 0;
    private int animFrame;
    private int[][] attrMap;
    private int animTick;
    private boolean isSpeaking;
    private boolean autoPlay;
    private static boolean isCgShowing = false;
    private int highlightType;
    private int prevSlot;
    private boolean holdActive;
    private int followActorId;
    private boolean attackActive;
    private int attackTimer;
    private boolean inDialog;
    private boolean finished;
    private boolean autoMoving;
    private boolean isCancelled;
    private int autoMoveSteps;
    private int eventId;
    private boolean bonusActive;
    private int bonus;
    private int bonusRate;
    private String[] menuItems;
    private String dialogText;
    private int[] menuXs;
    private int menuY;
    private int menuStep;
    private int menuCount;
    private int[] menuTexts;
    private int sequenceIndex;
    private boolean failed;
    private int delay;
    private boolean timerRunning;
    private int elapsed;
    private int timeLimit;
    private int hold;
    private boolean flashFlag;
    private boolean helpOpen;
    private int effectCount2;
    private int effectIndex;
    private String[] helpLines;
    private Image[] charImages;
    private int effectStep;
    private boolean effectRunning;
    static int chapter = 0;
    private Image cgImage;
    private int[] choiceData;
    private int animTimer;
    private SpriteAnim portraitSprite;
    private String[] choiceLabels;
    private int dialogX;
    private int dialogY;
    private int dialogScroll;
    private String[][] dialogPages;
    private String[] dialogQuestion;
    private int choiceCount;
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
    public static final String[] regionNames = {"", "", "", "", "", "", "", "", "\u65e0\u971c\u57ce\u7ed3\u754c",
            "\u5357\u5317\u4e4b\u6781", "\u5927\u5730\u56fe"};
    public static boolean isDemo = false;
    public static boolean isRecording = false;
    static int loopCount = 1;
    static int roleId = 1;
    static boolean isAlert = false;
    static boolean isWarned = false;
    static boolean altPose = false;
    static int battleTurn = 0;
    private static int turnTimer = 0;
    static int roundCount = 0;
    int[] actionCounts;
    int[] actionLimits;

    /**
     * Turns on event processing, records which event runs and resets eventStep to 0, so the event
     * always starts at its first step even if an earlier event stopped partway.
     */
    private static void startEvent(int newEvent) {
        eventActive = true;
        currentEvent = newEvent;
        eventStep = 0;
    }

    /**
     * Every field is first set by its initializer and then assigned again below. The static event
     * fields are reset too, because they outlive any single canvas.
     */
    public Game(iApp iapp) {
        // Local coordinate pairs; pointsX[i] goes with pointsY[i].
        int[] pointsX = {40, 50, 30, 90, 80};
        int[] pointsY = {145, 110, 180, 125, 165};
        // sceneOrder is a list of scene numbers. Values repeat, so the same scene can appear at
        // more than one position.
        sceneOrder = new int[]{70, 0, 0, 1, 2, 3, 4, 4, 5, 6, 6, 7, 8, 8, 9, 11, 11, 12, 12, 13, 13, 15, 15, 16, 18, 19, 19,
                22, 22, 18, 28, 7, 12, 18, 23, 24, 24, 25, 25, 46, 23, 27, 27, 12, 29, 30, 30, 30, 30, 30, 30, 33, 33,
                30, 36, 37, 37, 16, 18, 25, 25, 19, 38, 40, 40, 43, 42, 45, 45, 4};
        sceneId = 0;
        cgIndex = 0;
        cgFrames = null;
        lastDirection = 0;
        mode = 0;
        blocked = false;
        deathPending = false;
        arrowDirection = 0;
        hasEnemyNear = false;
        isFighting = false;
        damage = 0;
        hitCount = 0;
        critCount = 0;
        altSprites = false;
        battleStarted = false;
        dialogOpen = false;
        buttonPressed = false;
        isStunned = false;
        hasKey = false;
        choiceIndex2 = 0;
        heroName = null;
        messages = null;
        logEntries = null;
        hasMoreText = false;
        rowIndex = 0;
        hasMorePages = false;
        cameraX = 0;
        cameraY = 0;
        blinkDirection = true;
        exitRequested = false;
        cameraX2 = 0;
        cameraY2 = 0;
        imgFont = null;
        layerCount = 0;
        bgTile = null;
        imgAvatar = null;
        mapCols = 0;
        mapRows = 0;
        tileWidth = 0;
        tileHeight = 0;
        hitHeight = 0;
        // Tiles default to 16 pixels; tileWidth and tileHeight start at 0 on their own and are
        // separate from this value.
        tileSize = 16;
        isHidden = false;
        // Volume starts at 100, taken here as full level.
        volume = 100;
        // flagsArray, choiceData, actionCounts and actionLimits each start with three entries, so
        // code indexing them must stay within 0 to 2.
        flagsArray = (new boolean[] {
            false, false, false
        });
        actionData = null;
        caught = false;
        isSaving = false;
        bossIndex = 0;
        collisionMap = null;
        menuShown = false;
        hintShown = false;
        spriteCount2 = 0;
        currentEffect = null;
        buttonImages = null;
        avatarImage = null;
        attrMap = null;
        animTick = 0;
        isSpeaking = false;
        autoPlay = false;
        highlightType = -1;
        prevSlot = -1;
        holdActive = false;
        followActorId = 0;
        attackActive = false;
        attackTimer = 0;
        inDialog = false;
        finished = false;
        autoMoving = false;
        isCancelled = false;
        autoMoveSteps = 0;
        eventId = 0;
        bonusActive = false;
        bonus = 0;
        bonusRate = 0;
        menuItems = null;
        dialogText = null;
        // Four menu x positions spaced 58 pixels apart (33, 91, 149, 207), for the default
        // 240-pixel width.
        menuXs = (new int[] {
            33, 91, 149, 207
        });
        // With the default height, 320 / 2 + 30 = 190 pixels down.
        menuY = screenHeight / 2 + 30;
        menuStep = 0;
        menuCount = 0;
        menuTexts = null;
        sequenceIndex = 0;
        failed = false;
        delay = 0;
        timerRunning = false;
        elapsed = 0;
        timeLimit = 0;
        hold = 0;
        flashFlag = false;
        helpOpen = false;
        effectCount2 = 0;
        effectIndex = 0;
        helpLines = null;
        charImages = null;
        effectStep = 0;
        effectRunning = false;
        cgImage = null;
        choiceData = (new int[] {
            0, 0, 0
        });
        animTimer = 0;
        portraitSprite = null;
        choiceLabels = null;
        dialogX = 0;
        dialogY = 0;
        dialogScroll = 0;
        dialogPages = null;
        dialogQuestion = null;
        choiceCount = 0;
        actionCounts = (new int[] {
            0, 0, 0
        });
        actionLimits = (new int[] {
            0, 0, 0
        });
        // The Menu is built before instance is assigned, but it receives this directly, so it
        // still has a reference to the canvas.
        inputHandler = new Menu(this, 0);
        // Published before the worker thread starts and before loadRoleSettings runs, so code on
        // either path can reach the canvas through Game.instance.
        instance = this;
        saveStore = new BitmapFont();
        saveStore.loadFont("xmd");
        // Full-screen mode is requested before the font and images are set up; screenWidth and
        // screenHeight keep their fixed defaults whatever the real size turns out to be.
        setFullScreenMode(true);
        app = iapp;
        // In MIDP terms this asks for the system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        // charHeight holds the advance width of a single wide glyph, not the value of
        // font.getHeight().
        charHeight = font.charWidth('\u4F1F');
        // These images, and attackSprite, are loaded once here and are not cleared by
        // releaseImages, so they stay available across scenes.
        cornerImage2 = GraphicsUtil.loadImage("/ui/qdin.png");
        bubbleImage = GraphicsUtil.loadImage("/ui/fh.png");
        cornerImage = GraphicsUtil.loadImage("/ajjx.png");
        background = GraphicsUtil.loadImage("/yp.png");
        attackSprite = new SpriteAnim("/sjt.sprite", "/sjt.png");
        // Overrides the 0 given a few lines above; the starting direction is 1.
        lastDirection = 1;
        // The static event fields are reset here so that no event survives from an earlier canvas.
        eventActive = false;
        currentEvent = 0;
        eventStep = 0;
        // The initial state is chosen before the thread starts, so it is already set when run()
        // begins on the new thread.
        setState(0);
        // The worker thread runs this object's run() method, at the same time as the remaining
        // constructor lines.
        Thread t = new Thread(this);
        t.start();
        // Runs last, after the thread has already started, so the thread's first pass may happen
        // before role settings are loaded.
        loadRoleSettings();
    }

    /**
     * Drops the references to the scene sprites and images.
     */
    private void releaseImages()
    {
        Game __this = this;
        // Only scene-level references are cleared. altGroup and cgImages are static, so clearing
        // them affects every user of those fields. Images loaded in the constructor, and fields
        // such as buttonImages, are left as they are.
        bubbleImage2 = null;
        effectSprite2 = null;
        cq0Sprite = null;
        altGroup = null;
        bgTile = null;
        cameraTarget = null;
        bounceSprite = null;
        dodgeSprite = null;
        backImage = null;
        imgAvatar = null;
        cgImages = null;
        buttonImages3 = null;
    }
}
