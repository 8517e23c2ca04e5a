/*
 * Runs one step of a scripted scene. attrMap is a table of rows, and autoMoveSteps is a cursor
 * that picks the row to run. runScriptStep scans the rows, finds the one whose index equals the
 * cursor, and dispatches on the command id to move actors, pan the camera, show dialogs, choices
 * or pictures, start effects, or end a chapter. While autoMoving is set, many commands advance the
 * cursor themselves, so the next row runs in the same scan. The others leave the cursor alone, and
 * the same row runs again on the next call until other code or a later pass moves it on. Static
 * flags such as dirty, chapter, frameTick, fadeAlpha and isCgShowing carry the results to the rest
 * of the game.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Extends Canvas (the screen drawing surface) and implements Runnable.
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Default screen size in pixels. rowsPerPage below is derived from screenHeight once, when the
     * class is initialised.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Cleared by every chapter-ending mode of command 10 and by command 4. Set by the
     * camera-target commands 2 and 9 and by actor moves 20 and 21.
     */
    public static boolean dirty = false;

    private String[] names = null;
    private int sceneId = 0;
    /**
     * Static, so its value is shared by every GameCanvas instance.
     */
    private static int tickCounter = 0;
    private String[] labels2 = null;

    /**
     * Reset to 0 by commands 16, 23 and 32 when they advance the script cursor during auto play.
     */
    public static int frameTick = 0;
    static boolean backPressed = false;

    static boolean upPressed = false;

    static boolean actionHeld = false;
    private int spriteCount;
    private static int cachedImageCount = 0;
    /**
     * Fixed capacity of 100 images, tracked by cachedImageCount.
     */
    private static Image[] cachedImages = new Image[100];

    private Actor player = null;

    /**
     * Fixed capacity of 100 slots. Only the first spriteCount entries are scanned by the script
     * commands, and those loops skip null slots except in command 25.
     */
    private Actor[] sprites = new Actor[100];
    private int actorCount = 0;

    private static Font font;

    static boolean dialogOpen2 = false;

    static int eventCount = 0;
    static int eventIndex = 0;

    private static Image background = null;

    private SpriteSet cameraTarget = null;

    private Image backImage = null;
    private SpriteSet effectSprite2 = null;

    private boolean cartoonLoaded = false;
    private int dragStartX = 0;
    static int fadeAlpha = 0;
    private int cartoonSpeed = 1;

    private Image bubbleImage2 = null;

    private int offsetX = 0;
    private int offsetY = 0;

    private int[] sceneOrder;
    private int choiceIndex;

    private int lastDirection;
    private int hitCount;
    private int critCount;
    private int stepCount;

    private boolean altSprites;

    private boolean battleStarted;
    private int choiceIndex2;
    private Vector logEntries;
    /**
     * Computed once at class load from the default height: (320 - 60) / 22 = 260 / 22, which
     * truncates to 11 rows. Later changes to screenHeight do not recompute it.
     */
    private static int rowsPerPage = (GameCanvas.screenHeight - 60) / 22;

    private int cameraX2;
    private int cameraY2;

    private int tileSize;
    private boolean isHidden;
    static Stage currentStage;
    private boolean caught;
    boolean isBusy;
    boolean chasing;
    private int levelId;
    /**
     * Column 0 selects the case in runScriptStep, and columns 1 to 3 are read only by the commands
     * that need them.
     */
    private int[][] attrMap; // script rows: command id followed by its arguments
    private int animTick;

    private boolean isSpeaking;
    private boolean autoPlay;
    private static boolean isCgShowing = false;
    private int highlightType;
    private int prevSlot;

    private boolean holdActive;
    private int followActorId;

    private boolean finished;
    /**
     * While true, commands that finish at once increment autoMoveSteps, so the scan in
     * runScriptStep goes on to the next row.
     */
    private boolean autoMoving;
    /**
     * Script cursor: the index of the attrMap row that runScriptStep will execute. Command 10
     * resets it to 0 in most of its modes.
     */
    private int autoMoveSteps;
    private int eventId;
    /**
     * Guard for commands 2 and 9: once set, later runs of those rows do not overwrite the camera
     * target held in bonus and bonusRate.
     */
    private boolean isPaused;
    /**
     * With bonusRate, a target in tile units: the pixel value divided by tileSize, truncated
     * toward zero.
     */
    private int bonus;
    private int bonusRate;

    private boolean effectRunning;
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
    private int[] choiceData;
    private int descIndex;
    private int descLines;
    private int descOffset;
    /**
     * Answer options for the choice screen, one wrapped line array per option. They are built by
     * command 13 together with dialogQuestion, which stays null for the question-less choice id 5.
     */
    private String[][] dialogPages;
    private String[] dialogQuestion;
    /**
     * Reset to 0 by some choice setups in command 13, and read by command 10 mode 10 to grant an
     * event reward only for a specific answer.
     */
    private int choiceCount;

    // Runs the script command whose row index matches the current step.
    private void runScriptStep() {
        // Every row is scanned, but only the row whose index equals autoMoveSteps runs. A command
        // may increment the cursor and then fall through to i++, and when it does, i equals the
        // new cursor on the next iteration. That row then runs in the same call, so a chain of
        // self-advancing commands completes in one pass. A row whose command id has no case here
        // (for example 14) does nothing and stays current.
        int i = 0;
        while (i < this.attrMap.length) {
            if (this.autoMoveSteps == i) {
                int i2;
                int i3;
                GameCanvas uVar; // this
                // Command id in column 0. Arguments follow in columns 1 to 3. uVar is only an
                // alias of this.
                switch (this.attrMap[i][0]) {
                    case 0:
                        // Command 0: every sprite with the actor id in column 1 is flagged
                        // triggered and put into action 3. The actor command in column 2 is then
                        // applied, as command 24 does alone. The cursor is not advanced here.
                        i2 = this.attrMap[i][1];
                        uVar = this;
                        for (i3 = 0; i3 < uVar.spriteCount; i3++) {
                            if (uVar.sprites[i3] != null && uVar.sprites[i3].actorId == i2) {
                                uVar.sprites[i3].triggered = true;
                                uVar.sprites[i3].setAction(3);
                            }
                        }

                        applyActorCommand(this.attrMap[i][1], this.attrMap[i][2]);
                        break;
                    case 1:
                        // Command 1 and command 31 both call setActorMotion and differ only in the
                        // final flag, true here.
                        setActorMotion(this.attrMap[i][1], this.attrMap[i][2], true);
                        break;
                    case 2:
                        // Command 2: sets a camera target given in pixels. With tileSize 24,
                        // arguments 240 and 120 give a target tile of bonus 10 and bonusRate 5. A
                        // tileSize of 0 would throw ArithmeticException.
                        i3 = this.attrMap[i][1];
                        int i4 = this.attrMap[i][2];
                        i2 = i3;
                        uVar = this;
                        // The isPaused guard makes the row idempotent while it stays current, so
                        // the target and step sizes are set only once.
                        if (!uVar.isPaused) {
                            uVar.isPaused = true;
                            uVar.bonus = i2 / uVar.tileSize;
                            uVar.bonusRate = i4 / uVar.tileSize;
                            // The player step is fixed at 12 pixels per move on both axes while
                            // the camera travels.
                            uVar.player.stepX = 12;
                            uVar.player.stepY = 12;
                            dirty = true;
                        }
                        break;
                    case 3:
                        i3 = this.attrMap[i][1];
                        uVar = this;
                        // Command 3: starts a hold that follows the actor id in column 1 and
                        // restarts animTick from 0. It is ignored while a hold is already active.
                        if (!uVar.holdActive) {
                            uVar.holdActive = true;
                            uVar.followActorId = i3;
                            uVar.animTick = 0;
                        }
                        break;
                    case 4:
                        i2 = this.attrMap[i][1];
                        i3 = this.attrMap[i][2];
                        uVar = this;
                        // Command 4: resets the camera and the player to the origin and hides the
                        // player. It then replays moves to reach the offset given in pixels by
                        // columns 1 and 2.
                        uVar.cameraY2 = 0;
                        cameraX2 = 0;
                        uVar.player.x = 0;
                        uVar.player.y = 0;
                        uVar.player.moveX = 0;
                        uVar.player.moveY = 0;
                        uVar.isHidden = true;
                        int i5 = i3;
                        int i6 = i2;
                        // movePlayer(3) is called once per stepX pixels of the X distance,
                        // rounding up. For a distance of 100 and a step of 12, i2 takes the values
                        // 0, 12, up to 96, which gives 9 calls. stepX and stepY must be positive
                        // or these loops never end.
                        for (i2 = 0; i2 < i6; i2 += uVar.player.stepX) {
                            uVar.movePlayer(3);
                        }

                        // Then movePlayer(1) is repeated in the same way for the Y distance in
                        // column 2.
                        for (i2 = 0; i2 < i5; i2 += uVar.player.stepY) {
                            uVar.movePlayer(1);
                        }
                        dirty = false;
                        // The player is left facing direction 1 after the replay. Unlike commands
                        // 2 and 3, this command advances the cursor when autoMoving is set.
                        this.player.facing = 1;
                        if (this.autoMoving) {
                            this.autoMoveSteps++;
                            break;
                        }
                        break;
                    case 5:
                        i3 = this.attrMap[i][1];
                        i4 = this.attrMap[i][2];
                        i2 = i3;
                        uVar = this;
                        i3 = 0;
                        // Command 5: applies mode column 2 to every sprite whose actorId equals
                        // column 1, then advances the cursor during auto play.
                        while (i3 < uVar.spriteCount) {
                            if (!(uVar.sprites[i3] == null || uVar.sprites[i3].actorId != i2)) {
                                uVar.sprites[i3].setMode(i4);
                            }
                            i3++;
                        }
                        if (this.autoMoving) {
                            this.autoMoveSteps++;
                            break;
                        }
                        break;
                    case 6:

                        // Command 6: ends speaking mode and shows entry column 1 from /say/ts.say
                        // as a dialog. The value -2 skips the dialog. The cursor is not advanced,
                        // so the dialog code is left to move the script on.
                        isSpeaking = false;
                        if (this.attrMap[i][1] != -2) {
                            showDialog(ResourceUtil.loadSay("/say/ts.say", attrMap[i][1]), false);
                            break;
                        }
                        break;
                    case 7:
                        // Command 7 and command 30 both call moveActorTo with the same three
                        // arguments and differ only in the final flag, true here.
                        moveActorTo(this.attrMap[i][1], this.attrMap[i][2], this.attrMap[i][3], true);
                        break;
                    case 8:

                        i2 = this.attrMap[i][1];
                        i3 = this.attrMap[i][2];
                        i4 = 0;
                        while (i4 < this.spriteCount) {
                            if (!(this.sprites[i4] == null || this.sprites[i4].actorId != i2)) {
                                // Command 8: column 2 set to 1 hides the matching actors and 0
                                // shows them. Any other value leaves their visibility unchanged.
                                if (i3 == 1) {
                                    this.sprites[i4].visible = false;
                                }
                                if (i3 == 0) {
                                    this.sprites[i4].visible = true;
                                }
                            }
                            i4++;
                        }
                        if (this.autoMoving) {
                            this.autoMoveSteps++;
                            break;
                        }
                        break;
                    case 9:
                        i2 = this.attrMap[i][1];
                        uVar = this;
                        // Command 9: like command 2, but the target tile comes from the pixel
                        // position of the first sprite with the given actor id. If no sprite
                        // matches, bonus and bonusRate keep their previous values but the camera
                        // still starts moving.
                        if (!uVar.isPaused) {
                            i3 = 0;
                            while (i3 < uVar.spriteCount) {
                                if (!(uVar.sprites[i3] == null || uVar.sprites[i3].actorId != i2)) {
                                    uVar.bonus = uVar.sprites[i3].x / uVar.tileSize;
                                    uVar.bonusRate = uVar.sprites[i3].y / uVar.tileSize;
                                    break;
                                }
                                i3++;
                            }

                            uVar.isPaused = true;
                            uVar.player.stepX = 12;
                            uVar.player.stepY = 12;
                            dirty = true;
                            break;
                        }
                        break;
                    case 10:
                        i3 = this.attrMap[i][1];
                        uVar = this;

                        this.isSpeaking = false;
                        // Command 10 ends the current script. Column 1 selects one of the end
                        // modes below. Every mode first stops speaking, resets the effect and
                        // hides all sprites with actor id 88.
                        uVar.resetEffect();
                        int i7 = 0;
                        while (i7 < this.spriteCount) {
                            if (!(this.sprites[i7] == null || this.sprites[i7].actorId != 88)) {
                                this.sprites[i7].visible = false;
                            }
                            i7++;
                        }
                        // Mode 0: stops auto play, restores each sprite's default visibility, and
                        // moves to the next chapter.
                        if (i3 == 0) {
                            uVar.autoMoving = false;
                            dirty = false;
                            this.autoMoveSteps = 0;
                            for (i4 = 0; i4 < this.spriteCount; i4++) {
                                if (this.sprites[i4] != null) {
                                    this.sprites[i4].visible = this.sprites[i4].defaultVisible;
                                }
                            }

                            chapter++;

                        } else if (i3 == 1) {
                            // Mode 1: stores the hero position, then sets a chapter-specific spawn
                            // point in pixels. For chapter 14 with tileSize 24, that gives 11 * 24
                            // = 264 and 13 * 24 = 312. Some chapters also pick sceneId.
                            uVar.syncHeroPosition();
                            if (chapter == 14) {
                                Stage.initialStates[0] = 11 * uVar.tileSize;
                                Stage.initialStates[1] = 13 * uVar.tileSize;
                            }
                            if (chapter == 15) {
                                Stage.initialStates[0] = 20 * uVar.tileSize;
                                Stage.initialStates[1] = 30 * uVar.tileSize;
                            }

                            if (chapter == 30) {
                                Stage.initialStates[0] = 8 * uVar.tileSize;
                                Stage.initialStates[1] = 9 * uVar.tileSize;
                                uVar.sceneId = 8;
                            }
                            if (chapter == 33) {
                                Stage.initialStates[0] = 4 * uVar.tileSize;
                                Stage.initialStates[1] = 21 * uVar.tileSize;
                                uVar.sceneId = 17;
                            }

                            if (chapter == 38) {
                                Stage.initialStates[0] = 15 * uVar.tileSize;
                                Stage.initialStates[1] = 16 * uVar.tileSize;
                                uVar.sceneId = 25;
                            }

                            if (chapter == 58) {
                                Stage.initialStates[0] = 4 * uVar.tileSize;
                                Stage.initialStates[1] = 21 * uVar.tileSize;
                                uVar.sceneId = 17;
                            }
                            if (chapter == 60) {
                                Stage.initialStates[0] = 22 * uVar.tileSize;
                                Stage.initialStates[1] = 18 * uVar.tileSize;
                                uVar.sceneId = 25;
                            }

                            if (chapter == 64) {
                                currentStage.inventory.addItem(14, 1);
                            }

                            // These checks run after the spawn checks, so chapter 13 does not
                            // receive chapter 14's spawn point. With the unconditional increment
                            // below, it jumps from 13 straight to 15.
                            if (chapter == 13) {
                                chapter++;
                            }

                            // startChapterEvent(0) runs while chapter is still 3, before the
                            // increment below.
                            if (chapter == 3) {
                                startChapterEvent(0);
                            }

                            uVar.autoPlay = false;
                            uVar.battleStarted = false;
                            uVar.autoMoving = false;
                            dirty = false;
                            this.autoMoveSteps = 0;
                            chapter++;
                            uVar.hitCount = 1;

                            // Leaves the scene through state 4 after all script flags are cleared.
                            uVar.setState(4);
                        } else {
                            // Mode 2: clears auto play, stores the hero position, and advances the
                            // chapter. It then sets levelId to the new chapter, with chasing off
                            // and caught on. Chapter 55 also resets the stage defense to 0 first.
                            if (i3 == 2) {
                                uVar.autoPlay = false;
                                uVar.autoMoving = false;
                                dirty = false;
                                this.autoMoveSteps = 0;
                                uVar.syncHeroPosition();
                                if (chapter == 55) {
                                    currentStage.setDefense(0);
                                }
                                uVar.isBusy = true;
                                chapter++;

                                uVar.levelId = chapter;
                                uVar.chasing = false;
                                uVar.caught = true;
                            } else {
                                if (i3 == 3) {
                                    // Mode 3: hides actor 88 again and clears the battle and auto
                                    // flags. The breaks below leave the command switch directly,
                                    // so this mode skips the finished = false at the end of
                                    // command 10.
                                    i3 = 0;

                                    while (i3 < uVar.spriteCount) {
                                        if (!(uVar.sprites[i3] == null || uVar.sprites[i3].actorId != 88)) {
                                            uVar.sprites[i3].visible = false;
                                        }
                                        i3++;
                                    }
                                    uVar.battleStarted = false;
                                    uVar.autoMoving = false;
                                    dirty = false;
                                    this.autoMoveSteps = 0;
                                    // At chapter 69 the script ends through state 2 and the
                                    // chapter is not advanced.
                                    if (chapter == 69) {
                                        uVar.setState(2);
                                        break;
                                    }
                                    chapter++;
                                    uVar.autoPlay = false;
                                    // Otherwise the chapter advances and its cutscene starts. The
                                    // player is placed at tile 6, 6 of the scene that sceneOrder
                                    // lists for the new chapter, so sceneOrder needs an entry for
                                    // that index.
                                    uVar.startCartoon(chapter);
                                    uVar.moveToTile(uVar.sceneOrder[chapter], 6, 6, 1);
                                    break;
                                } else {
                                    // Mode 4 does nothing beyond the common reset, and mode 5
                                    // stores the hero position and clears the script flags without
                                    // changing the chapter.
                                    if (i3 != 4) {
                                        if (i3 == 5) {
                                            uVar.syncHeroPosition();
                                            uVar.autoPlay = false;
                                            uVar.battleStarted = false;
                                            uVar.autoMoving = false;
                                            dirty = false;
                                            this.autoMoveSteps = 0;
                                        } else if (i3 == 10) {
                                            uVar.autoMoving = false;
                                            dirty = false;
                                            this.autoMoveSteps = 0;
                                            if (uVar.eventId == 100) {
                                                // Event 100 asks an interruptible yes or no question
                                                // instead of granting a reward.
                                                uVar.showInterruptibleDialog("是否挑战神兽？", true, 1);
                                            }

                                            if (uVar.eventId == 102 && uVar.choiceCount == 3) {
                                                // Each reward sets a GameFlags state, usually to -1,
                                                // and passes the same index to applySpriteSpeed. It
                                                // also marks an entry in Rewards, adds an item to
                                                // the stage inventory and announces it in a dialog.
                                                GameFlags.states[54] = -1;
                                                uVar.applySpriteSpeed(54);
                                                Rewards.markUnlocked(0);
                                                uVar.showDialog("获得船票（上）", false);
                                                currentStage.inventory.addItem(24, 1);
                                            }

                                            if (uVar.eventId == 103 && uVar.choiceCount == 2) {
                                                GameFlags.states[52] = -1;
                                                uVar.applySpriteSpeed(52);
                                                Rewards.markUnlocked(1);
                                                uVar.showDialog("获得小法力凝露", false);
                                                currentStage.inventory.addItem(23, 1);
                                            }

                                            if (uVar.eventId == 104 && uVar.choiceCount == 1) {
                                                Rewards.markProgress(2);
                                                // Event 104 increments state 45 and zeroes states 43
                                                // and 44, with no dialog or item.
                                                GameFlags.states[45]++;
                                                GameFlags.states[43] = 0;
                                                GameFlags.states[44] = 0;
                                                uVar.applySpriteSpeed(45);
                                            }

                                            if (uVar.eventId == 105) {

                                                GameFlags.states[45] = -1;
                                                uVar.applySpriteSpeed(45);
                                                GameFlags.states[53] = 0;
                                                uVar.applySpriteSpeed(53);
                                                Rewards.markUnlocked(2);
                                                uVar.showDialog("获得通灵宝玉", false);
                                                currentStage.inventory.addItem(26, 1);
                                            }

                                            if (uVar.eventId == 106) {
                                                GameFlags.states[53] = 2;
                                                uVar.applySpriteSpeed(53);
                                                Rewards.markUnlocked(3);
                                                // Event 106 grants a skill instead of an item. It
                                                // sets the stage to battle and rebuilds its active
                                                // slots from a null list.
                                                currentStage.inBattle = true;
                                                currentStage.slots = null;
                                                currentStage.rebuildActiveSlots();
                                                uVar.showDialog("获得化生两仪技能", false);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Reached by every command 10 mode except the two mode 3 exits above. None
                        // of the modes advance the cursor, which modes 0, 1, 2, 3, 5 and 10 reset
                        // to 0.
                        uVar.finished = false;
                        break;
                    case 11:
                        setSpriteOffset(this.attrMap[i][1], this.attrMap[i][2], this.attrMap[i][3]);
                        break;
                    case 12:
                        // Command 12: starts a screen effect with id column 1 and parameters
                        // columns 2 and 3, stored in choiceData. Effects 10 and 16 start from a
                        // full fade of 255 and effect 13 starts from 0. Other ids keep the current
                        // fadeAlpha.
                        cartoonLoaded = false;
                        i2 = this.attrMap[i][1];
                        i3 = this.attrMap[i][2];
                        i4 = this.attrMap[i][3];
                        i5 = i3;
                        i6 = i2;
                        uVar = this;
                        if (i6 == 10 || i6 == 16) {
                            GameCanvas.fadeAlpha = 255;
                        }

                        if (i6 == 13) {
                            GameCanvas.fadeAlpha = 0;
                        }
                        uVar.effectRunning = true;
                        uVar.choiceData[0] = i6;
                        uVar.choiceData[1] = i5;
                        uVar.choiceData[2] = i4;
                        break;
                    case 13:
                        i2 = this.attrMap[i][1];

                        uVar = this;
                        // Command 13: builds a choice screen for the id in column 1. The question
                        // and each answer are wrapped to a width of 160. Ids 10, 13 and 15 also
                        // reset choiceCount, and an id not listed leaves both the question and the
                        // answers null.
                        uVar.descLines = i2;
                        uVar.descOffset = 0;
                        uVar.dialogPages = null;
                        uVar.dialogQuestion = null;
                        switch (i2) {
                            case 5:
                                uVar.dialogQuestion = null;
                                uVar.dialogPages = new String[3][];
                                uVar.dialogPages[0] = ResourceUtil.wrapText("杀了他，不留后患。", 160);
                                uVar.dialogPages[1] = ResourceUtil.wrapText("师徒一场，放了他吧。", 160);
                                uVar.dialogPages[2] = ResourceUtil.wrapText("保险起见，废了他的修行。", 160);
                                break;
                            case 10:
                                uVar.choiceCount = 0;
                                uVar.dialogQuestion = ResourceUtil.wrapText("仙魔值有什么用？", 160);
                                uVar.dialogPages = new String[3][];
                                uVar.dialogPages[0] = ResourceUtil.wrapText("打酱油的。", 160);
                                uVar.dialogPages[1] = ResourceUtil.wrapText("无影的仙魔程度，影响最终秘宝开启。", 160);
                                uVar.dialogPages[2] = ResourceUtil.wrapText("装饰，没有什么特殊用途。", 160);
                                break;
                            case 11:
                                uVar.dialogQuestion = ResourceUtil.wrapText("哪个不是获得仙魔值的方法？", 160);
                                uVar.dialogPages = new String[3][];
                                uVar.dialogPages[0] = ResourceUtil.wrapText("对着手机大喊我要仙魔值。", 160);
                                uVar.dialogPages[1] = ResourceUtil.wrapText("在特殊场景杀怪或完成剧情选项。", 160);
                                uVar.dialogPages[2] = ResourceUtil.wrapText("在药品商人处购买仙缘果或者魔缘果。", 160);
                                break;
                            case 12:
                                uVar.dialogQuestion = ResourceUtil.wrapText("当仙值增长的时候，魔值会怎么样？", 160);
                                uVar.dialogPages = new String[3][];
                                uVar.dialogPages[0] = ResourceUtil.wrapText("一起增长。", 160);
                                uVar.dialogPages[1] = ResourceUtil.wrapText("一直不变。", 160);
                                uVar.dialogPages[2] = ResourceUtil.wrapText("将会减少。", 160);
                                break;
                            case 13:
                                uVar.choiceCount = 0;
                                uVar.dialogQuestion = ResourceUtil.wrapText("头上的标志怎么才能得到？", 160);
                                uVar.dialogPages = new String[2][];
                                uVar.dialogPages[0] = ResourceUtil.wrapText("打你一顿，直到你给我！", 160);
                                uVar.dialogPages[1] = ResourceUtil.wrapText("按3键进入VIP界面挑战成功。", 160);
                                break;
                            case 14:
                                uVar.dialogQuestion = ResourceUtil.wrapText("法力凝露有什么用处？", 160);
                                uVar.dialogPages = new String[2][];
                                uVar.dialogPages[0] = ResourceUtil.wrapText("使用技能消耗凝露值不消耗魔法值。", 160);
                                uVar.dialogPages[1] = ResourceUtil.wrapText("可以用来打酱油。", 160);
                                break;
                            case 15:
                                uVar.choiceCount = 0;
                                uVar.dialogQuestion = ResourceUtil.wrapText("帮陶先生找孙子？", 160);
                                uVar.dialogPages = new String[2][];
                                uVar.dialogPages[0] = ResourceUtil.wrapText("好。", 160);
                                uVar.dialogPages[1] = ResourceUtil.wrapText("不好。", 160);
                                break;
                        }

                        // All choice ids, listed or not, switch to state 17 for the choice screen.
                        uVar.setState2(17);
                        break;
                    case 15:
                        i3 = this.attrMap[i][1];
                        i4 = this.attrMap[i][2];
                        i2 = i3;
                        uVar = this;
                        cartoonLoaded = false;
                        // Command 15: records description index column 1 and starts effect column
                        // 2, with zeroed parameters, under state 16.
                        uVar.descIndex = i2;
                        uVar.lastDirection = 0;
                        uVar.effectRunning = true;
                        uVar.choiceData[0] = i4;
                        uVar.choiceData[1] = 0;
                        uVar.choiceData[2] = 0;
                        uVar.setState2(16);
                        break;
                    case 16:
                        uVar = this;
                        // Command 16: turns on auto play. While autoMoving is set, it also
                        // advances the cursor and restarts frameTick from 0.
                        autoPlay = true;
                        if (uVar.autoMoving) {
                            uVar.autoMoveSteps++;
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
                        showDialog(ResourceUtil.loadSay("/say/help.say", attrMap[i][1]), false);
                        break;
                    case 19:
                        // Command 19: places the player at the sprite with the actor id in column
                        // 1, then resets the player to that sprite.
                        placePlayerAtSprite(this.attrMap[i][1]);
                        resetPlayerToSprite(this.attrMap[i][1]);
                        break;
                    case 20:
                        i2 = this.attrMap[i][1];
                        i3 = this.attrMap[i][2];
                        i4 = this.attrMap[i][3];

                        uVar = this;
                        // Command 20: every idle sprite with the actor id in column 1 starts a
                        // move that carries the player along. It records its start position and
                        // takes column 2 and column 3 as travelX and travelY. Sprites already
                        // moving are skipped. During auto play, the cursor advances once for each
                        // sprite that starts.
                        altSprites = true;
                        uVar.battleStarted = true;
                        i7 = 0;
                        while (i7 < uVar.spriteCount) {
                            if (!(uVar.sprites[i7] == null || uVar.sprites[i7].actorId != i2 || uVar.sprites[i7].moving)) {
                                uVar.sprites[i7].independent = false;
                                uVar.sprites[i7].startX = uVar.sprites[i7].x;
                                uVar.sprites[i7].startY = uVar.sprites[i7].y;
                                uVar.placePlayerAtSprite(i2);
                                uVar.sprites[i7].travelX = i3;
                                uVar.sprites[i7].travelY = i4;
                                uVar.sprites[i7].withPlayer = true;
                                dirty = true;
                                uVar.sprites[i7].moving = true;
                                if (uVar.autoMoving) {
                                    uVar.autoMoveSteps++;
                                }
                            }
                            i7++;
                        }
                        break;
                    case 21:
                        i2 = this.attrMap[i][1];
                        i3 = this.attrMap[i][2];
                        i4 = this.attrMap[i][3];
                        i5 = 0;
                        // Command 21 reorders its arguments: i3 holds the actor id, i4 holds
                        // travelX and i6 holds travelY.
                        i6 = i4;
                        i4 = i3;
                        i3 = i2;
                        uVar = this;
                        // Mirror of command 20: the matching idle sprites move independently,
                        // without the player, and the battle and alternate sprite flags are
                        // cleared.
                        altSprites = false;
                        uVar.battleStarted = false;
                        i2 = 0;
                        while (i2 < uVar.spriteCount) {
                            if (!(uVar.sprites[i2] == null || uVar.sprites[i2].actorId != i3 || uVar.sprites[i2].moving)) {
                                uVar.sprites[i2].independent = true;
                                uVar.sprites[i2].startX = uVar.sprites[i2].x;
                                uVar.sprites[i2].startY = uVar.sprites[i2].y;
                                uVar.sprites[i2].withPlayer = false;
                                uVar.sprites[i2].travelX = i4;
                                uVar.sprites[i2].travelY = i6;
                                dirty = true;
                                uVar.sprites[i2].moving = true;
                                if (uVar.autoMoving) {
                                    uVar.autoMoveSteps++;
                                }
                            }
                            i2++;
                        }
                        break;
                    case 22:
                        uVar = this;
                        // Command 22: loads a full-screen picture only for chapters 6 and 9, and
                        // only if none is loaded. It then shows the picture. The cursor is not
                        // advanced, so the picture stays up until command 23 hides it.
                        if (chapter == 6 && uVar.cgImage == null) {
                            uVar.cgImage = ResourceUtil.loadImage("/cg/cg10.jpg");
                            uVar.lastDirection = 0;
                            uVar.dragStartX = 0;
                        }
                        if (chapter == 9 && uVar.cgImage == null) {
                            uVar.cgImage = ResourceUtil.loadImage("/cg/cg20.jpg");
                            uVar.lastDirection = 0;
                            uVar.dragStartX = 0;
                        }
                        uVar.cartoonLoaded = false;
                        isCgShowing = true;
                        break;
                    case 23:
                        uVar = this;
                        // Command 23: hides the picture and, during auto play, moves on and
                        // restarts frameTick.
                        isCgShowing = false;
                        if (uVar.autoMoving) {
                            uVar.autoMoveSteps++;
                            frameTick = 0;
                            break;
                        }
                        break;
                    case 24:
                        applyActorCommand(this.attrMap[i][1], this.attrMap[i][2]);
                        break;
                    case 25:
                        uVar = this;
                        // Command 25: a wait. It advances the cursor only once no sprite in the
                        // first spriteCount slots is moving, and it does so even when autoMoving
                        // is off. Otherwise the row stays current and is checked again on the next
                        // call.
                        i2 = 0;
                        for (i3 = 0; i3 < uVar.spriteCount; i3++) {
                            if (uVar.sprites[i3].moving) {
                                i2 = 1;
                            }
                        }

                        if (i2 == 0) {
                            uVar.autoMoveSteps++;
                            break;
                        }
                        break;
                    case 30:
                        moveActorTo(this.attrMap[i][1], this.attrMap[i][2], this.attrMap[i][3], false);
                        break;

                    case 31:
                        setActorMotion(this.attrMap[i][1], this.attrMap[i][2], false);
                        break;
                    case 32:
                        i2 = this.attrMap[i][1];
                        i3 = this.attrMap[i][2];

                        uVar = this;
                        autoPlay = true;
                        // Command 32: turns on auto play with highlight type column 1 and slot
                        // column 2. During auto play it advances the cursor and restarts
                        // frameTick.
                        uVar.highlightType = i2;
                        uVar.prevSlot = i3;
                        if (uVar.autoMoving) {
                            uVar.autoMoveSteps++;
                            frameTick = 0;
                            break;
                        }
                        break;
                    case 33:
                        clearPending();
                        break;
                    case 34:
                        isSpeaking = true;
                        showDialog(ResourceUtil.loadSay("/say/rw.say", attrMap[i][1]), false);
                        break;
                }
            }
            i++;
        }

    }

}
