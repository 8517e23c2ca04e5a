/*
 * Builds game scenes and moves things around in them. startGame resets or keeps progress, reads a
 * scene script into the messages and logEntries vectors, and loads the map whose name the script
 * supplies. loadScene then turns each script record into one of three things: an actor in
 * actorCaches, a static hit box in actorStatics, or a pickup. AchievementState.initialStates
 * carries a start x, y and facing across scene changes: syncHeroPosition and moveToTile write it,
 * and loadScene reads it back. After clearSprites, the first actor loadScene places lands in slot
 * 0, and updateCamera, syncSpritesWithHero and startGame read that slot for the player's position
 * and frame. The movement helpers set the shared static key flags and move fields, and moveSprite
 * chooses between scrolling the view and moving the actor on screen.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

    // Screen dimensions
    public static int SCREEN_WIDTH = 240;
    public static int SCREEN_HEIGHT = 320;

    // Display flags
    public static boolean dirty = false;

    String[] labels = null;

    private String[] names = null;
    /**
     * The start position in 16-pixel units, computed in loadScene and passed to the sweep call in
     * startGame; for example, x 224 gives 14.
     */
    private int pageIndex = 0;
    private int pageOffset = 0;

    private int sceneId = 0;
    private static int transitionCounter = 0;
    private String[] labels2 = null;

    /**
     * startGame sets this to 11 when loading begins.
     */
    private static int gameState = -1;

    public static int tick = 0;

    static boolean keyFire = false;
    // Direction key flags
    static boolean keyUp = false;
    static boolean keyDown = false;
    static boolean keyLeft = false;
    static boolean keyRight = false;
    static boolean keyL = false;

    /**
     * Number of used slots in actorCaches. New actors are appended at this index, and only
     * clearSprites resets it. The array has 100 slots, so a scene must yield at most 100 actors.
     */
    private int actorCount;
    /**
     * Count of filled actorStatics slots; because it is static it is shared by every Game
     * instance, and only clearSprites resets it.
     */
    private static int staticCount;

    private static int cacheImgsCount = 0;
    private static Image[] cacheSpriteImgs = new Image[100];

    private Actor player = null;
    private Actor[] actorCaches = new Actor[100]; // Active sprites
    private HitBox[] actorStatics = new HitBox[100]; // Static sprites

    /**
     * Creature views added by addCreature, at most 50. A hidden view with the same id is reused
     * before a new slot is taken.
     */
    private ActorView[] actorViews = new ActorView[50];
    private int actorViewCount = 0;
    static boolean dialogOpen2 = false;

    private static Image defaultBg = null;

    private Image[] buttonImg = null;

    private SpriteAnim spriteTxs = null; // spr texiao effects
    private SpriteAnim spriteFlash = null; // spr flash effects
    private SpriteAnim spriteBattleEffect = null; // /battle/shan sprite
    private Image initTitle = null;

    private SpriteAnim spriteDefaultCat = null;

    private SpriteAnim spriteTxs1 = null;

    private static SpriteAnim altGroup = null;

    private int delayCounter = 0;
    static int showTitle = 0;
    private int cartoonIndex = 1;
    private Image dialog6 = null;
    private int sj_14 = 0;
    private int sj_15 = 0;

    private int[] sceneOrder; // scene id per chapter
    private int choiceIndex;
    private int lastDirection;
    private boolean deathPending;
    private boolean isFighting;
    private boolean altSprites;
    private boolean battleStarted;
    private boolean dialogOpen;

    private boolean buttonPressed;
    private boolean isStunned;
    private boolean hasKey;
    private int damage;
    private int hitCount;
    private int critCount;
    private int choiceIndex2;
    private String heroName;
    private Vector messages;
    private Vector logEntries;
    /**
     * Computed once at class load from SCREEN_HEIGHT: (320 - 60) / 22 = 11 rows, using integer
     * division.
     */
    private static int rowsPerPage = (SCREEN_HEIGHT - 60) / 22;

    private int cameraX;
    private int cameraY;
    private boolean exitRequested;

    private static boolean flipped = false;
    private int cameraX2;
    private int cameraY2;

    private int tileHeight;
    private int hitHeight;
    private int tileSize; // tile size in pixels
    static AchievementState achievementState;
    private boolean autoMoving;

    private int autoMoveSteps;
    private String dialogText;
    static int chapter = 0;
    private int animTimer;
    static boolean altPose = false;
    static int battleTurn = 0;
    private static int collectCount = 0;
    static int roundCount = 0;

    /**
     * Saves the slot-0 actor's x, y and action into initialStates; loadScene later reads these
     * back as the start position and frame.
     */
    private void syncHeroPosition() {
        AchievementState.initialStates[0] = actorCaches[0].x;
        AchievementState.initialStates[1] = actorCaches[0].y;
        AchievementState.initialStates[2] = actorCaches[0].action;
    }

    /**
     * Undoes what setMoveDirection sets: the fighting flag and the three stored values. The key
     * flags that setMoveDirection raised are left as they are.
     */
    private void clearMoveTarget() {
        isFighting = false;
        damage = 0;
        hitCount = 0;
        critCount = 0;
    }

    /**
     * Starts a directed move. damage and hitCount record the player's position at the start,
     * critCount is set to 1, and the key flag for the direction is raised.
     */
    private void setMoveDirection(int direction, int steps) {
        damage = player.x;
        hitCount = player.y;
        critCount = 1;
        dirty = true;
        isFighting = true;

        //跟随方向按键
        if (direction == 0) {
            keyUp = true;
        }
        if (direction == 1) {
            keyDown = true;
        }
        if (direction == 2) {
            keyLeft = true;
        }
        // A direction outside 0..3 raises no key flag, but the move is still marked as started.
        if (direction == 3) {
            keyRight = true;
        }
    }

    /**
     * Gives a scripted move to every actor whose type equals spriteId and which is not already
     * running one. Actors that are mid-move are skipped, so a second call cannot restart them.
     * Each matching actor records its current position as the move start. With autoMoving set,
     * autoMoveSteps counts the matches; for example, two matches add 2.
     */
    private void activateSprites(int spriteId, int moveType, int steps, boolean paused) {
        // Both flags are cleared even when no actor matches.
        altSprites = false;
        battleStarted = false;

        for (int cx = 0; cx < actorCount; cx++) {
            if (actorCaches[cx] != null && actorCaches[cx].type == spriteId && !actorCaches[cx].scriptMoving) {
                actorCaches[cx].moveFinished = false;
                actorCaches[cx].moveStartX = actorCaches[cx].x;
                actorCaches[cx].moveStartY = actorCaches[cx].y;
                dirty = true;

                //设置为暂停动作
                actorCaches[cx].paused = paused;

                //设置移动动作
                actorCaches[cx].moveType = moveType;
                actorCaches[cx].moveSteps = steps;
                //需要执行移动脚本
                actorCaches[cx].scriptMoving = true;
                if (autoMoving) {
                    autoMoveSteps++;
                }
            }
        }
    }

    /**
     * Moves an actor at 4 pixels per step in a direction 0..3 (up, down, left, right, as in
     * setMoveDirection). Once the actor has reached the middle of the screen in that direction,
     * scrollView is tried. If it returns true, the actor steps in world space. If it returns
     * false, or the actor has not yet reached the middle, setBounds moves the actor on screen
     * within SCREEN_WIDTH by SCREEN_HEIGHT.
     */
    private void moveSprite(Actor a, int direction) {
        a.speedX = 4;
        a.speedY = 4;

        // Check whether the actor is past the screen centre in the move direction
        int actorX = a.screenX;
        // The check uses a point 30 pixels above screenY. For example, screenY 190 gives 160,
        // exactly half of 320, which counts as centred for both up and down.
        int actorY = a.screenY - 30;
        int halfWidth = SCREEN_WIDTH >> 1;
        int halfHeight = SCREEN_HEIGHT >> 1;
        boolean inBounds;
        // For right (3), with a half width of 120, screenX 150 tries to scroll and screenX 100
        // moves on screen. The other directions mirror this, and an unknown direction always tries
        // to scroll.
        if (direction == 3) {
            inBounds = (actorX < halfWidth) ? false : true;
        } else if (direction == 2) {
            inBounds = (actorX > halfWidth) ? false : true;
        } else if (direction == 1) {
            inBounds = (actorY < halfHeight) ? false : true;
        } else if (direction == 0) {
            inBounds = (actorY > halfHeight) ? false : true;
        } else {
            inBounds = true;
        }
        if (inBounds) {
            // Scroll the view if possible, otherwise move the actor on screen
            if (this.scrollView(direction, a.speedX, a.speedY)) {
                a.stepToward(direction);
            } else {
                a.setBounds(direction, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            }
        } else {
            a.setBounds(direction, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }
    }

    /**
     * Counts the type-65 actors in slots 0 through scanLimit inclusive and sets the flag numbered
     * count minus one. For example, if those slots hold three type-65 actors,
     * RewardScreen.flags[flagIndex][2] is set. Passing the marked actor's own slot as scanLimit
     * counts that actor too, so the flag index is its position among type-65 actors; at least one
     * must match.
     */
    private void markNpcFlag(int flagIndex, int scanLimit) {
        int npcCount = 0;
        for (int i = 0; i < scanLimit + 1; ++i) {
            if (actorCaches[i] != null && actorCaches[i].type == 65) {
                ++npcCount;
            }
        }
        // A null row leaves every flag for that index unchanged.
        if (RewardScreen.flags[flagIndex] != null) {
            RewardScreen.flags[flagIndex][npcCount - 1] = true;
        }
    }

    /**
     * Counts the same way as markNpcFlag but for type-68 actors, and writes to
     * ProgressData.duoFlags. loadScene skips a type-68 script entry whose duoFlags bit is set, so
     * a marked trigger is not rebuilt when the scene loads again.
     */
    private void markTriggerFlag(int flagIndex, int scanLimit) {
        int triggerCount = 0;
        for (int i = 0; i < scanLimit + 1; ++i) {
            if (actorCaches[i] != null && actorCaches[i].type == 68) {
                ++triggerCount;
            }
        }
        if (ProgressData.duoFlags[flagIndex] != null) {
            ProgressData.duoFlags[flagIndex][triggerCount - 1] = true;
        }
    }

    /**
     * Picks the slot-0 actor's frame from the player's facing: facing + 12 in a started battle
     * with altPose, facing + 8 in a battle otherwise, and facing + 4 outside battle. For example,
     * facing 2 outside battle gives frame 6. Nothing changes while deathPending is set.
     */
    private void updateCamera() {
        if (!deathPending) {
            if (battleStarted) {
                if (altPose) {
                    actorCaches[0].setFrame(player.facing + 12);
                } else {
                    actorCaches[0].setFrame(player.facing + 8);
                }
            } else if (!flipped) {
                actorCaches[0].setFrame(player.facing + 4);
            } else {
                actorCaches[0].setFrame(player.facing + 4);
            }
        }
    }

    //同步主角位置，并且移动辅助位置
    private void syncSpritesWithHero() {
        // Every type-101 actor is placed on the slot-0 actor, one unit further down in y. All
        // slots below actorCount must be non-null, because type is read without a null check.
        for (int i = 0; i < actorCount; ++i) {
            if (actorCaches[i].type == 101) {
                actorCaches[i].x = actorCaches[0].x;
                actorCaches[i].y = actorCaches[0].y + 1;

            }
        }
    }

    /**
     * Enters dialog state 14 with the given text. interruptible is stored in dialogOpen, and
     * choiceIndex2 (the timeout) is 0. The three dialog methods differ only in the flags and
     * timeout they store.
     */
    public final void showDialog(String boxLabel, boolean interruptible) {
        dialogOpen = interruptible;
        buttonPressed = false;
        isStunned = false;
        hasKey = false;
        dialogText = boxLabel;
        choiceIndex2 = 0;
        setState2(14);
    }

    /**
     * Timed variant: dialogOpen is false, buttonPressed is true, and the timeout is kept in
     * choiceIndex2.
     */
    private void showTimedDialog(String boxLabel, boolean interruptible, int timeout) {
        dialogOpen = false;
        buttonPressed = true;
        isStunned = false;
        hasKey = false;
        dialogText = boxLabel;
        choiceIndex2 = timeout;
        setState2(14);
    }

    /**
     * Like showDialog, but with dialogOpen set and a timeout stored in choiceIndex2.
     */
    private void showInterruptibleDialog(String boxLabel, boolean interruptible, int timeout) {
        dialogOpen = true;
        buttonPressed = false;
        isStunned = false;
        hasKey = false;
        dialogText = boxLabel;
        choiceIndex2 = timeout;
        setState2(14);
    }

    /**
     * Square of the x offset to the player. Added to squaredDy it gives the squared distance
     * without a square root; for example, offsets 3 and 4 give 9 + 16 = 25. The product overflows
     * int for offsets above 46340.
     */
    private int squaredDx(Actor a) {
        return (a.x - player.x) * (a.x - player.x);
    }

    private int squaredDy(Actor a) {
        return (a.y - player.y) * (a.y - player.y);
    }

    /**
     * Builds the scene's objects from the parsed script. It first places a type-1 actor at the
     * position in initialStates, reusing an inactive type-1 slot or appending a new one;
     * wasAutoWalk makes that actor start inactive. It then walks messages and logEntries in step:
     * entry i of messages is a 5-character resource name, and entry i of logEntries holds its 12
     * numbers, the first of which selects the kind. Coordinates are stored in two 7-bit parts as
     * hi * 128 + lo.
     */
    private void loadScene(boolean wasAutoWalk) {
        int startDir = AchievementState.initialStates[2];
        int startX = AchievementState.initialStates[0];
        int startY = AchievementState.initialStates[1];

        // Place the type-1 actor at the saved start position, reusing an inactive slot if one exists
        int found = 0;
        Actor actor = new Actor(1, spriteTxs1);
        actor.active = (wasAutoWalk ? false : true);
        actor.x = startX;
        actor.y = startY;
        actor.homeX = startX;
        actor.homeY = startY;
        actor.setFrame(startDir);

        // After clearSprites, actorCount is 0, so this loop does nothing and the actor lands in
        // slot 0.
        for (int actor_i = 0; actor_i < actorCount; ++actor_i) {
            if (actorCaches[actor_i].type != 1 || actorCaches[actor_i].active) continue;
            actorCaches[actor_i] = actor;
            actorCaches[actor_i].slot = actorCount;
            found = 1;
            break;
        }
        if (found == 0) {
            actor.slot = actorCount;
            actorCaches[actorCount++] = actor;
        }
        // Converts the start pixels to tiles at 16 pixels per tile; for example, 224 / 16 = 14.
        this.pageIndex = AchievementState.initialStates[0] / 16;
        this.pageOffset = AchievementState.initialStates[1] / 16;

        // Each per-kind counter advances for every entry of its kind, whether that entry is loaded
        // or skipped, so it indexes the scene's flag row in file order.
        int pickupIndex = 0;
        int uniqueIndex = 0;
        int triggerIndex = 0;
        for (int spriteI = 0; spriteI < messages.size(); ++spriteI) {
            String object = (String)messages.elementAt(spriteI);
            int[] objectInfo;

            // Kind 0 is a plain active actor, built from /scene/ resources at the decoded
            // position. For example, parts 1 and 96 give 1 * 128 + 96 = 224.
            if ((objectInfo = (int[])logEntries.elementAt(spriteI))[0] == 0) {
                int spriteImg2 = (objectInfo[1] << 7) + objectInfo[2];
                int spriteImg1 = (objectInfo[3] << 7) + objectInfo[4];
                int spriteAction = objectInfo[5];
                SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/scene/").append(object).append(".sprite").toString(), new StringBuffer().append("/scene/").append(object).append(".png").toString());
                Actor actor2;
                (actor2 = new Actor(spriteAnim)).x = spriteImg2;
                actor2.y = spriteImg1;
                actor2.setFrame(spriteAction);
                actor2.active = true;
                actor2.slot = actorCount;

                actorCaches[actorCount++] = actor2;

            }
            // Kind 1 is a static HitBox, positioned by offset rather than by x and y, and kept in
            // actorStatics instead of actorCaches.
            if (objectInfo[0] == 1) {
                int spriteAction = objectInfo[5];
                int spriteImg2 = (objectInfo[1] << 7) + objectInfo[2];
                int spriteImg1 = (objectInfo[3] << 7) + objectInfo[4];
                SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/scene/").append(object).append(".sprite").toString(), new StringBuffer().append("/scene/").append(object).append(".png").toString());
                HitBox hitBox;
                (hitBox = new HitBox(spriteAnim, spriteAction)).offsetX = spriteImg2;
                hitBox.offsetY = spriteImg1;
                hitBox.setFrame(spriteAction);
                hitBox.active = true;
                actorStatics[staticCount++] = hitBox;
            }

            // Kind 2 is a pickup. Its state (1 or 0) comes from RewardScreen.flags for this scene
            // and pickup index, and it is passed along with value 6 of the entry.
            if(objectInfo[0]==2) {
                if (RewardScreen.flags[sceneId][pickupIndex])
                {
                    this.addSceneObject(object, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], 1, objectInfo[6]);
                } else
                    this.addSceneObject(object, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], 0, objectInfo[6]);
                ++pickupIndex;
            }

            // Kind 3 is a type-64 actor that carries link values. Value 7 is used as is, while
            // values 8-9 and 10-11 are decoded as 7-bit pairs.
            if(objectInfo[0]==3) {
                int spriteImg2 = (objectInfo[1] << 7) + objectInfo[2];
                int spriteImg1 = (objectInfo[3] << 7) + objectInfo[4];
                int spriteAction = objectInfo[5];
                int charWidth = objectInfo[7];
                int charHeight = (objectInfo[8] << 7) + objectInfo[9];
                int npcsp = (objectInfo[10] << 7) + objectInfo[11];
                int ii = objectInfo[6];

                SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/scene/").append(object).append(".sprite").toString(), new StringBuffer().append("/scene/").append(object).append(".png").toString());
                Actor actor2;
                (actor2 = new Actor(spriteAnim)).type = 64;
                actor2.x = spriteImg2;
                actor2.y = spriteImg1;
                actor2.linkId = charWidth;
                actor2.linkX = charHeight;
                actor2.linkY = npcsp;
                actor2.setFrame(spriteAction);
                actor2.active = true;
                actor2.variant = ii;
                actor2.slot = actorCount;

                actorCaches[actorCount++] = actor2;

            }

            // Kind 4 is a character whose type is value 6 and whose chapter tag is value 7. Types
            // 63, 66 and 68 go through addNpc, and 66 and 68 are dropped once their ProgressData
            // flag is set. Types 0 and 1 are never built here.
            if (objectInfo[0] == 4) {
                if (objectInfo[6] == 63) {
                    addNpc(object, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], objectInfo[5], objectInfo[6], objectInfo[7]);
                } else if (objectInfo[6] == 66) {  //特殊的npc，完成过一次的，就不再出现
                    if (!ProgressData.triFlags[sceneId][uniqueIndex]) {
                        addNpc(object, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], objectInfo[5], objectInfo[6], objectInfo[7]);
                    }
                    ++uniqueIndex;

                } else if (objectInfo[6] == 68) {  //触发的点，如果触发过一次，那么就不再触发了
                    if (!ProgressData.duoFlags[sceneId][triggerIndex]) {
                        addNpc(object, (objectInfo[1] << 7) + objectInfo[2], (objectInfo[3] << 7) + objectInfo[4], objectInfo[5], objectInfo[6], objectInfo[7]);
                    }
                    ++triggerIndex;
                } else {
                    if ((objectInfo[6] != 1) && (objectInfo[6] != 0)) {
                        int spriteImg2 = (objectInfo[1] << 7) + objectInfo[2];
                        int spriteImg1 = (objectInfo[3] << 7) + objectInfo[4];
                        int spriteAction = objectInfo[5];
                        int charJob = objectInfo[6];

                        int jj = objectInfo[7];
                        // progressState is looked up in ProgressData.states by the actor's type,
                        // so every type used here must be below that array's length.
                        int kk = ProgressData.states[objectInfo[6]];
                        SpriteAnim spriteAnim = new SpriteAnim(new StringBuffer().append("/npc/").append(object).append(".sprite").toString(), new StringBuffer().append("/npc/").append(object).append(".png").toString());
                        Actor actor2;
                        (actor2 = new Actor(charJob, spriteAnim)).progressState = kk;
                        actor2.x = spriteImg2;
                        actor2.y = spriteImg1;
                        actor2.homeX = spriteImg2;
                        actor2.homeY = spriteImg1;
                        actor2.setFrame(spriteAction);

                        // Types 88 and 56 get a 20 by 20 trigger area and are active only in the
                        // chapter named by their tag. Only type 88 keeps the tag.
                        if (actor2.type == 88) {
                            actor2.triggerWidth = 20;
                            actor2.triggerHeight = 20;
                            actor2.chapterTag = jj;
                            if (jj == chapter) {
                                actor2.active = true;
                                actor2.permanent = false;
                            } else {
                                actor2.active = false;
                                actor2.permanent = false;
                            }

                        }
                        else if (actor2.type == 56) {
                            actor2.triggerWidth = 20;
                            actor2.triggerHeight = 20;
                            if (jj == chapter) {
                                actor2.active = true;
                                actor2.permanent = false;
                            } else {
                                actor2.active = false;
                                actor2.permanent = false;
                            }
                        } else {
                            // For other types, tag 0 means always active and permanent. Types 65,
                            // 64, 63 and 51 with a nonzero tag start inactive. The rest are active
                            // only from chapter 2 onward and while the tag is at least the current
                            // chapter; for example, tag 5 is shown in chapters 2 to 5.
                            if (jj == 0) {  // 0 means always shown
                                actor2.active = true;
                                actor2.permanent = true;
                            } else if (actor2.type != 65 && actor2.type != 64 && actor2.type != 63 && actor2.type != 51) {
                                if (chapter <= 1 || jj < chapter) {
                                    actor2.active = false;
                                    actor2.permanent = false;
                                } else {
                                    actor2.active = true;
                                    actor2.permanent = false;
                                }
                            } else {
                                actor2.active = false;
                                actor2.permanent = false;
                            }
                        }

                        actor2.slot = actorCount;
                        actorCaches[actorCount++] = actor2;
                    }
                }
            }

        }

    }

    /**
     * Empties both actor arrays and their counts after calling clearActors. loadScene relies on
     * actorCount being 0 so that its first actor goes into slot 0.
     */
    private void clearSprites() {
        clearActors();
        for (int i = 0; i < actorCaches.length; ++i) {
            actorCaches[i] = null;
        }
        actorCount = 0;
        for (int i = 0; i < actorStatics.length; ++i) {
            actorStatics[i] = null;
        }
        staticCount = 0;
    }

    /**
     * Adds a creature view at a world position, using sprite set cq10, cq11 or cq12 for ids 4, 5
     * and 3; any other id gets no sprite. A hidden view with the same id is replaced before a new
     * slot is taken, so repeatedly adding a hidden creature does not grow actorViews.
     */
    private void addCreature(int id, int worldX, int worldY) {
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
        view.worldX = worldX;
        view.worldY = worldY;
        view.setLevel(0);
        boolean creatureAdded = false;
        for (int vx = 0; vx < actorViewCount; ++vx) {
            if (actorViews[vx].id != id || actorViews[vx].visible) continue;
            actorViews[vx] = view;
            creatureAdded = true;
            break;
        }
        if (!creatureAdded) {
            actorViews[actorViewCount++] = view;
        }
    }

    /**
     * Builds a scene from scratch: clears the actors, loads the shared effect sprites, parses the
     * scene script, loads the images and map, places the scene objects and then the player, and
     * finally enters state 5. Any exception is printed and the method returns, leaving gameState
     * at 11 with state 5 never set.
     */
    private void startGame() {
        try {
            deathPending = false;
            flipped = false;
            dirty = true;
            showTitle = 0;
            gameState = 11;
            clearSprites();
            repaintFrame();
            buttonImg = new Image[1];
            buttonImg[0] = Tools.Create_Img("/game_ui/uichu.png");
            // New game: resets the chapter counters and every flag store, takes the scene from
            // sceneOrder for chapter 1, starts at pixel 224, 224, and starts the cartoon for the
            // chapter.
            if (exitRequested) {
                exitRequested = false;

                chapter = 1;
                battleTurn = 0;
                collectCount = 0;
                roundCount = 0;
                RewardScreen.resetFlags();
                ProgressData.resetTriFlags();
                ProgressData.resetDuoFlags();
                DialogScreen.resetFlags();
                ArtifactMenu.initUnlocks();
                ProgressData.initStates();
                FlagState.resetFlag();
                achievementState = new AchievementState();
                resetEffect();
                battleStarted = false;
                int sceneNumber = sceneOrder[chapter];
                this.sceneId = sceneNumber;
                this.lastDirection = Actor.defaultFacing;
                AchievementState.initialStates[0] = 224;
                AchievementState.initialStates[1] = 224;
                AchievementState.initialStates[2] = this.lastDirection;
                startCartoon(chapter);

            }
            repaintFrame();
            spriteTxs1 = new SpriteAnim("/npc/lingf.sprite", "/npc/lingf.png");
            spriteTxs = null;
            spriteTxs = new SpriteAnim("/spr/texiao.sprite", "/spr/texiao.png");
            spriteFlash = null;
            spriteFlash = new SpriteAnim("/spr/flash.sprite", "/spr/flash.png");
            spriteBattleEffect = null;
            spriteBattleEffect = new SpriteAnim("/battle/shan.sprite", "/battle/shan.png");
            spriteDefaultCat = new SpriteAnim("/sjb/cq0.sprite", "/sjb/cq0.png");
            // Scenes 3 and 11 load an extra sprite set into the static altGroup; other scenes
            // leave whatever it already held.
            if (sceneId == 3 || sceneId == 11) {
                altGroup = new SpriteAnim("/spr/zhufa.sprite", "/spr/zhufa.png");
            }
            String string = "/map/";
            heroName = null;
            repaintFrame();
            messages = new Vector();
            logEntries = new Vector();
            // These scene and chapter pairs load the _nc variant of the script; for example, scene
            // 8 up to chapter 12 reads /map/map8_nc.scene instead of /map/map8.scene.
            if (sceneId == 8 && chapter <= 12 || sceneId == 9 && chapter <= 14 || sceneId == 15 && chapter <= 21
                    || sceneId == 19 && chapter <= 25 || sceneId == 19 && chapter == 61 || sceneId == 18 && chapter == 29
                    || sceneId == 7 && chapter == 31 || sceneId == 18 && chapter == 33 || sceneId == 24 && chapter == 35
                    || sceneId == 46 && chapter == 39 || sceneId == 27 && chapter == 41 || sceneId == 33 && chapter == 51) {
                loadSceneScript(new StringBuffer().append(string).append("map").append(sceneId).append("_nc.scene").toString());
            } else {
                loadSceneScript(new StringBuffer().append(string).append("map").append(sceneId).append(".scene").toString());
            }
            loadImages();
            repaintFrame();
            // heroName is the header text the script parser collected before its first record, so
            // the script must be read before the map; for example, a header of abc loads
            // /map/abc.map.
            loadMap(new StringBuffer().append(string).append(heroName).append(".map").toString());
            repaintFrame();
            if (this.sceneId == 70) {
                initTitle = Tools.Create_Img("/scene/mapback.jpg");
            }
            // loadScene needs messages and logEntries filled and initialStates set, so it runs
            // only after the script has been parsed.
            loadScene(this.autoMoving);
            repaintFrame();
            int tileX = this.pageIndex;
            int tileY = this.pageOffset;

            player = new Actor(0);
            if (autoMoving) {
                sweepXSteps(tileX, tileY);
            } else {
                sweepXPadded(tileX, tileY);
            }

            // The player takes its position from slot 0 after the sweep, because slot 0 holds the
            // actor loadScene placed first.
            player.x = actorCaches[0].x;
            player.y = actorCaches[0].y;
            //同步主角位置，并且移动辅助位置
            syncSpritesWithHero();


            if (this.sceneId == 70) {
                this.player.facing = 1;
            } else {
                this.player.facing = this.lastDirection;
            }

            // Facings 4 to 7 fold onto 0 to 3 (for example, 6 becomes 2) before updateCamera adds
            // its own frame offset.
            if (this.player.facing > 3) {
                this.player.facing -= 4;
            }

            this.updateCamera();
            repaintFrame();
            this.animTimer = 0;
            this.heroName = null;
            repaintFrame();
            this.resetPlayer();
            repaintFrame();
            repaintFrame();
            dirty = false;
            this.setState(5);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Reads a scene resource one byte at a time, up to available(). Text before the first '<'
     * becomes heroName, and a '*' discards what has been collected so far. Each '<' is followed by
     * a 5-byte name, added to messages, and then 12 bytes copied into an int array, added to
     * logEntries. After the first record, any byte that is not a '<' is ignored.
     */
    private void loadSceneScript(String string) {
        StringBuffer stringBuffer = new StringBuffer();
        boolean bl2 = true;
        byte[] byArray = new byte[1];
        byte[] byArray2 = new byte[5];
        byte[] byArray3 = new byte[12];
        int[] nArray3 = new int[12];
        try {
            InputStream inputStream = this.getClass().getResourceAsStream(string);
            bl2 = true;
            for (int available = inputStream.available(), pos = 0; pos < available; ++pos) {
                inputStream.read(byArray);
                if (new String(byArray).equals("<")) {
                    if (bl2) {
                        heroName = stringBuffer.toString();
                    }
                    inputStream.read(byArray2);
                    // pos also counts the bytes taken by the record, so the loop stops at the end
                    // of the stream.
                    pos += byArray2.length;
                    messages.addElement(new String(byArray2));
                    bl2 = false;
                    stringBuffer = new StringBuffer();
                    inputStream.read(byArray3);
                    for (int k = 0; k < byArray3.length; ++k) {
                        // Bytes are copied as signed values, so a byte above 127 reads as
                        // negative; coordinate parts in 0..127, as split in loadScene, read
                        // unchanged.
                        nArray3[k] = byArray3[k];
                    }
                    pos += byArray3.length;
                    logEntries.addElement(nArray3);
                    // Fresh arrays are made for every record because the vectors keep references;
                    // reusing the same arrays would make every entry show the last record.
                    byArray2 = new byte[5];
                    byArray3 = new byte[12];
                    nArray3 = new int[12];
                }
                if (bl2) {
                    if (new String(byArray).equals("*")) {
                        stringBuffer = new StringBuffer();
                        continue;
                    }
                    stringBuffer.append(new String(byArray));
                }
            }
            inputStream.close();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Stores the target tile as pixels in initialStates for the next loadScene; for example,
     * column 14 with a tileSize of 16 gives x 224. It then records the facing, enters state 4 and
     * sets the destination scene.
     */
    private void moveToTile(int destScene, int tileCol, int tileRow, int direction) {
        this.lastDirection = direction;
        AchievementState.initialStates[0] = tileCol * tileSize;
        AchievementState.initialStates[1] = tileRow * tileSize;
        setState(4);
        this.sceneId = destScene;
    }

}
