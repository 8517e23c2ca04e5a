/*
 * Builds battles and loads the shared art used to draw them. initBattle assembles an enemy table,
 * either at random from per-scene tables or from a fixed roster for the current level. It hands
 * that table, a gold reward and a saving flag to a new BattleScreen, runs that screen's setup
 * calls in a fixed order, and then switches to state 46. getSpritePaths maps an enemy type to a
 * pair of resource paths, loadImages fills the static image fields, and drawScrollingText draws a
 * line of text that scrolls when it is too wide for its box. Most image and timing fields are
 * static, so every Game instance shares them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {
    /**
     * Logical screen size, set to 240 by 320 in the static initializer; drawScrollingText centres
     * short text at half of screenWidth.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static boolean dirty;
    /**
     * Index into the per-scene encounter tables (stateTypeTable, stateTable, stateGroupTable,
     * stateExpTable, stateLevelTable, stateGoldTable) that initBattle reads for random battles.
     */
    private int sceneId;
    private static int tickCounter;
    static boolean actionHeld;
    private static int effectCount;
    private static Font font;
    /**
     * drawScrollingText uses this as the width of each character. It starts at 0, and while it
     * stays 0 no string counts as too wide, so all text is centred.
     */
    public static int charHeight;
    /**
     * Passed to BattleScreen.setup each time a battle is built.
     */
    static AchievementState currentStage;
    /**
     * The BattleScreen built by initBattle; every call replaces it with a new one.
     */
    private BattleScreen animator;
    private boolean caught;
    /**
     * Flag handed to the BattleScreen constructor: always true for random battles, and true for
     * fixed battles only when FlagState.flag was already set.
     */
    private boolean isSaving;
    private int bossIndex;
    /**
     * Chooses the kind of battle: false builds a random encounter from the sceneId tables, true
     * builds the fixed roster and reward for levelId.
     */
    boolean isBusy;
    /**
     * Selects the fixed enemy row and its reward when isBusy is true.
     */
    private int levelId;
    /**
     * Static and loaded only while null, so the first Game to call loadImages fills it for all
     * instances and later calls keep it.
     */
    public static Image[] uiImages;
    /**
     * Per-instance, loaded by loadImages only while this instance's field is still null.
     */
    public Image[] buttonImages;
    public static Image arrowImage;
    public static Image finishImage;
    private static Image bottomBarImage;
    static Image imgTreasure;
    static Image[] imgEnemies;
    static Image[] badgeImages;
    static Image[] buttonImages2;
    static Image imgArmor;
    static Image imgShield;
    static Image[] imgPotions;
    static Image cancelImage;
    static Image[] imgBoots;
    static SpriteAnim effectSprite;
    public static Image hintImage;
    /**
     * Scroll offset in pixels for drawScrollingText; it is static, so all scrolling text shares
     * one offset.
     */
    static int fadeTimer;

    /**
     * Builds the enemy rows and reward, creates the BattleScreen, then calls setup with the stage
     * and enemy count, loadImages, initSprites and syncEnemyFlags in that order, with setState(46)
     * only at the end. The repaintFrame calls between steps redraw the screen during the load. Any
     * exception is printed and swallowed; because setState comes last in the try block, state 46
     * is never entered after a failure.
     */
    private void initBattle() {
        try {
            int[][] enemyTable = null;
            this.repaintFrame();
            this.repaintFrame();
            this.repaintFrame();
            if (!this.isBusy) {
                // random encounter: each row is {enemy id, experience, level}
                enemyTable = new int[Math.abs(stateTypeTable[this.sceneId])][3];
                for (int i = 0; i < enemyTable.length; i++) {
                    // The enemy id is taken from stateTable[sceneId] at a column drawn by
                    // GraphicsUtil.randomInt between 0 and the scene's group size minus 1, with
                    // Math.abs keeping the index non-negative. Every row shares the scene's
                    // experience and level, so only the id varies between enemies.
                    enemyTable[i][0] = stateTable[this.sceneId][Math.abs(GraphicsUtil.randomInt(0, stateGroupTable[this.sceneId] - 1))];
                    enemyTable[i][1] = Math.abs(stateExpTable[this.sceneId]);
                    enemyTable[i][2] = stateLevelTable[this.sceneId];
                }
                // Random encounters always pass isSaving as true.
                this.isSaving = true;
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
                // The first fixed battle after FlagState.flag is cleared runs with isSaving false
                // and sets the flag. Every later fixed battle then gets isSaving true until the
                // flag is cleared again.
                if (FlagState.flag) {
                    this.isSaving = true;
                } else {
                    this.isSaving = false;
                    FlagState.flag = true;
                }
            }
            this.repaintFrame();
            // Random battles take their gold from stateGoldTable[sceneId]; fixed battles take it
            // from the level switch below.
            if (!this.isBusy) {
                this.animator = new BattleScreen(this, enemyTable, this.isSaving, stateGoldTable[this.sceneId]);
            } else {
                final int[][] table = enemyTable;
                final boolean saving = this.isSaving;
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
                this.animator = new BattleScreen(this, table, saving, reward);
            }
            this.animator.battleOver = false;
            if (this.isBusy) {
                this.animator.battleOver = false;
            }
            this.repaintFrame();
            // Per-battle fields are reset before setup, so values from the previous battle do not
            // carry over.
            this.caught = false;
            this.bossIndex = 0;
            this.repaintFrame();
            // setup receives the number of rows, so level 48 passes 3 and a random scene passes
            // the absolute stateTypeTable entry.
            this.animator.setup(Game.currentStage, enemyTable.length);
            this.repaintFrame();
            this.animator.loadImages();
            this.repaintFrame();
            this.animator.initSprites();
            this.repaintFrame();
            this.animator.syncEnemyFlags();
            this.repaintFrame();
            this.setState(46);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns {sprite definition path, image path} for an enemy type. Several types share one pair
     * of files, so types 0, 3, 8 and 15 all get the same pair. A type with no case returns the
     * array with its initial values unchanged.
     */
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

    /**
     * Fills the static battle UI images from resources. Every call reloads them, except uiImages
     * and buttonImages, which load only while null. Indexed arrays build each path from a prefix,
     * the index and ".png", so buttonImages2[18] comes from "/game_ui/x18.png" and imgBoots[9]
     * from "/sq/s9.png".
     */
    private void loadImages() {
        Game.bottomBarImage = GraphicsUtil.loadImage("/game_ui/t0.png");
        Game.imgTreasure = GraphicsUtil.loadImage("/game_ui/t1.png");
        Game.imgEnemies = new Image[3];
        for (int i = 0; i < Game.imgEnemies.length; ++i) {
            Game.imgEnemies[i] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/s").append(i).append(".png").toString());
        }
        Game.badgeImages = new Image[3];
        for (int j = 0; j < Game.badgeImages.length; ++j) {
            Game.badgeImages[j] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/b").append(j).append(".png").toString());
        }
        Game.buttonImages2 = new Image[19];
        for (int k = 0; k < Game.buttonImages2.length; ++k) {
            Game.buttonImages2[k] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/x").append(k).append(".png").toString());
        }
        Game.imgArmor = GraphicsUtil.loadImage("/game_ui/yes.png");
        Game.imgShield = GraphicsUtil.loadImage("/game_ui/no.png");
        Game.imgPotions = new Image[4];
        for (int l = 0; l < Game.imgPotions.length; ++l) {
            Game.imgPotions[l] = GraphicsUtil.loadImage(new StringBuffer().append("/game_ui/n").append(l).append(".png").toString());
        }
        Game.cancelImage = GraphicsUtil.loadImage("/game_ui/cao.png");
        Game.imgBoots = new Image[10];
        for (int i2 = 0; i2 < Game.imgBoots.length; ++i2) {
            Game.imgBoots[i2] = GraphicsUtil.loadImage(new StringBuffer().append("/sq/s").append(i2).append(".png").toString());
        }
        // Built from a definition file plus an image sheet, the same kind of pair that
        // getSpritePaths returns for enemies.
        Game.effectSprite = new SpriteAnim("/game_ui/jq.sprite", "/game_ui/jq.png");
        Game.hintImage = GraphicsUtil.loadImage("/game_ui/lq.png");
        Game.finishImage = GraphicsUtil.loadImage("/game_ui/finish.png");
        Game.arrowImage = GraphicsUtil.loadImage("/bag_ui/jt.png");
        if (Game.uiImages == null) {
            Game.uiImages = new Image[3];
            for (int i3 = 0; i3 < Game.uiImages.length; ++i3) {
                Game.uiImages[i3] = GraphicsUtil.loadImage(new StringBuffer().append("/ui/dkk").append(i3).append(".png").toString());
            }
        }
        if (this.buttonImages == null) {
            this.buttonImages = new Image[3];
            for (int i4 = 0; i4 < this.buttonImages.length; ++i4) {
                this.buttonImages[i4] = GraphicsUtil.loadImage(new StringBuffer().append("/ui/kkk").append(i4).append(".png").toString());
            }
        }
    }

    /**
     * The clip is always 164 pixels wide starting at x, whatever width is passed, and the text
     * counts as too wide when its length times charHeight exceeds 164. With charHeight 12, 13
     * characters (156) are centred and 14 characters (168) scroll.
     */
    public static void drawScrollingText(final Graphics graphics, final int id, final String s, final int x, final int y, final int width, final int height) {
        graphics.setClip(x, y, 164, height);
        // text wider than the box scrolls; otherwise it is centred
        if (s.length() * Game.charHeight > 164) {
            // Each call moves the text 3 pixels, so scroll speed depends on how often this is
            // called. The offset wraps once it passes text width plus 60. For 20 characters at
            // charHeight 12 the limit is 300, so the 101st call reaches 303 and resets the offset
            // to 0.
            Game.fadeTimer += 3;
            if (Game.fadeTimer > s.length() * Game.charHeight + 60) {
                Game.fadeTimer = 0;
            }
            graphics.setColor(0);
            // Anchor 0 is top-left, so after a reset the text starts 60 pixels right of x and
            // slides left until it has passed the left edge of the box.
            graphics.drawString(s, x + 60 - Game.fadeTimer, y, 0);
        }
        else {
            graphics.setColor(0);
            // Anchor 17 is top with horizontal centre, and the text is centred on the screen's
            // midpoint rather than on x, so the box should sit in the middle of the screen for
            // this to line up.
            graphics.drawString(s, Game.screenWidth >> 1, y, 17);
        }
        // Drops the 164-pixel clip so later drawing is not cut off.
        GraphicsUtil.resetClip(graphics);
    }

    static {
        // Defaults used before anything else runs; charHeight stays 0 until something else sets
        // it.
        Game.screenWidth = 240;
        Game.screenHeight = 320;
        Game.dirty = false;
        Game.actionHeld = false;
        Game.effectCount = 0;
        Game.charHeight = 0;
        Game.fadeTimer = 0;
    }
}
