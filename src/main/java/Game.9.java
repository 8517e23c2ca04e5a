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
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Game extends Canvas implements Runnable {
    /**
     * Default screen size; rowsPerPage below is derived from screenHeight, so it is recomputed
     * before each paging use.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean dirty = false;
    String[] labels = null;
    private String[] names = null;
    /**
     * pageIndex and pageOffset are both reset to 0 before a save slot is loaded.
     */
    private int pageIndex = 0;
    private int pageOffset = 0;
    static boolean musicOn = false;
    /**
     * Index of the highlighted main-menu entry; left and right wrap it across both ends of
     * GameStrings.mainMenuLabels.
     */
    private int frameTick2 = 0;
    private static int tickCounter = 0;
    private String[] labels2 = null;
    private int fadeLevel = 0;
    /**
     * Starts at -1, which no block in updateMenu handles; 0 is transient and becomes 1 within the
     * same call.
     */
    private static int gameState = -1;
    private iApp app = null;
    /**
     * Key flags read by updateMenu on each pass; confirm and action are treated alike almost
     * everywhere.
     */
    static boolean confirmPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    static boolean leftPressed = false;
    static boolean rightPressed = false;
    static boolean actionHeld = false;
    private int spriteCount;
    /**
     * Entries below cachedImageCount in the two parallel arrays are valid, and the count doubles
     * as the next free slot.
     */
    private static int cachedImageCount = 0;
    private static String[] cachedImageKeys = new String[100];
    private static Image[] cachedImages = new Image[100];
    private Actor player = null;
    /**
     * spriteCount is the next free index here and also the id given to each new actor.
     */
    private Actor[] sprites = new Actor[100];
    static boolean dialogOpen2 = false;
    private static SpriteAnim attackSprite = null;
    private Image cornerImage2 = null;
    private Image backImage = null;
    private int offsetY = 0;
    private int choiceIndex;
    /**
     * Selected save slot in state 5, wrapping over 0..2.
     */
    int mode;
    private boolean blocked;
    /**
     * With the default height, (320 - 60) / 22 = 260 / 22 = 11 rows per page.
     */
    private static int rowsPerPage = (screenHeight - 60) / 22;
    private boolean hasMoreText;
    private int listIndex;
    private boolean hasMorePages;
    /**
     * cameraX is the page shown in the name list (state 3), and cameraY is the page shown in the
     * skill text (state 2).
     */
    private int cameraX;
    private int cameraY;
    private boolean exitRequested;
    private int mapCols;
    private int mapRows;
    private int tileWidth;
    private int tileHeight;
    private static Player bgm;
    /**
     * Kept in 0..100 in steps of 5 by the settings state.
     */
    private int volume;
    /**
     * Per-slot marker, indexed by mode, saying whether a slot may be loaded.
     */
    boolean[] flagsArray;
    /**
     * Rows of {actor id, trigger flag}; an NPC whose id matches a row starts inactive and takes
     * that flag.
     */
    private int[][] collisionMap;
    /**
     * Compared against an actor's scriptId in isTriggeredBy.
     */
    static int chapter = 0;

    /**
     * Each state is a separate if, checked in this order, so state 0 falls straight into the state
     * 1 handling in the same call with the same key flags.
     */
    private void updateMenu() {
        resetLayer(0);
        if(gameState == 0) {
            dirty = false;
            gameState = 1;
        }
        if(gameState == 1) {
            if(leftPressed) {
                playKeySound();
                --frameTick2;
                if(frameTick2 < 0) {
                    frameTick2 = GameStrings.mainMenuLabels.length - 1;
                }
            }
            if(rightPressed) {
                playKeySound();
                ++frameTick2;
                if(frameTick2 > GameStrings.mainMenuLabels.length - 1) {
                    frameTick2 = 0;
                }
            }
            // Back acts only when offsetY is 1 or 2; the exit check for 2 comes before the move
            // from 1 to 2, so one press arms but never also exits.
            if(backPressed) {
                playKeySound();
                if(offsetY == 2) {
                    try {
                        // The player is stopped, deallocated and closed in that order before
                        // destroyApp, and only while musicOn; any exception is swallowed, and the
                        // menu stays in state 1.
                        if(musicOn) {
                            bgm.stop();
                            bgm.deallocate();
                            bgm.close();
                        }
                        this.app.destroyApp(false);
                    } catch(Exception exception) {
                    }
                }
                if(offsetY == 1) {
                    offsetY = 2;
                }
            }
            if(actionPressed || confirmPressed) {
                playKeySound();
                // Entries: 0 new game, 1 load picker, 2 skill pages, 3 name list, 4 external
                // platform request then exit, 5 settings, 6 cycles offsetY.
                switch(frameTick2) {
                    case 0:
                        // setState is called twice, with 4 and then 6, and choiceIndex is reset
                        // between the calls.
                        this.exitRequested = true;
                        setState(4);
                        choiceIndex = 0;
                        setState(6);
                        break;
                    case 1:
                        gameState = 5;
                        loadData();
                        // The slot picker always opens on the first slot.
                        mode = 0;
                        break;
                    case 2:
                        listIndex = 0;
                        resetScrollState();
                        // Text is wrapped to screenWidth - 60, which is 180 pixels at the default
                        // width.
                        labels = GraphicsUtil.wrapText(GameStrings.skillTexts[listIndex], screenWidth - 60);
                        gameState = 2;
                        break;
                    case 3:
						Game game = this;
                        rowsPerPage = (screenHeight - 60) / 22;
                        game.hasMorePages = false;
                        // More than one page exists only when the names exceed rowsPerPage: with
                        // 11 rows, 11 names give 10 / 11 = 0, while 12 give 1. Both branches start
                        // on page 0.
                        if((game.names.length - 1) / rowsPerPage > 0) {
                            game.hasMorePages = true;
                            game.cameraX = 0;
                        } else {
                            game.hasMorePages = false;
                            game.cameraX = 0;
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
                            ((MIDlet)this.app).platformRequest("http://games.example/more");
                            this.app.destroyApp(false);
                        } catch(Exception exception) {
                        }
                        break;
                    case 5:
                        gameState = 4;
                        break;
                    case 6:
                        // offsetY toggles between 0 and 1, and the early return skips every later
                        // state block in this call; at 2 it behaves like the exit entry.
                        if(offsetY == 0) {
                            offsetY = 1;
                            return;
                        }
                        if(offsetY == 1) {
                            offsetY = 0;
                            return;
                        }
                        if(offsetY == 2) {
                            try {
                                if(musicOn) {
                                    bgm.stop();
                                    bgm.deallocate();
                                    bgm.close();
                                }
                                ((MIDlet)this.app).platformRequest("http://games.example/more");
                                this.app.destroyApp(false);
                            } catch(Exception exception) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if(gameState == 5) {
			Game game = this;
            if(upPressed) {
                playKeySound();
                game.mode--;
                if(game.mode < 0) {
                    game.mode = 2;
                }
            }
            if(downPressed) {
                playKeySound();
                game.mode++;
                if(game.mode > 2) {
                    game.mode = 0;
                }
            }
            if(confirmPressed || actionPressed) {
                playKeySound();
                // Loading happens only for a marked slot: page fields are reset, then
                // resetForLoad, loadSlot, partitionSprites and setState(4) run in that order. An
                // empty slot shows a dialog with a false flag instead.
                if(game.flagsArray[game.mode]) {
                    game.pageIndex = 0;
                    game.pageOffset = 0;
                    game.resetForLoad();
                    game.loadSlot(game.mode);
                    partitionSprites();
                    game.setState(4);
                } else {
                    game.showDialog("\u6ca1\u6709\u5b58\u6863", false);
                }
            } else
            if(backPressed) {
                playKeySound();
                gameState = 1;
            }
        }
        if(gameState == 2) {
			Game game = this;
            rowsPerPage = (screenHeight - 60) / 22;
            // Confirm advances the page and wraps after the last one: 25 lines at 11 rows give
            // pages 0..2, since 24 / 11 = 2.
            if(game.hasMoreText && confirmPressed) {
                playKeySound();
                game.cameraY++;
                if(game.cameraY > (game.labels.length - 1) / rowsPerPage) {
                    game.cameraY = 0;
                }
            }
            // Left, right and back are an else-if chain, so only one acts per pass; switching
            // entries rewraps the text and returns to page 0.
            if(leftPressed) {
                playKeySound();
                game.listIndex--;
                if(game.listIndex < 0) {
                    game.listIndex = GameStrings.skillTexts.length - 1;
                }
                game.labels = GraphicsUtil.wrapText(GameStrings.skillTexts[game.listIndex], screenWidth - 60);
                game.resetScrollState();
            } else
            if(rightPressed) {
                playKeySound();
                game.listIndex++;
                if(game.listIndex > GameStrings.skillTexts.length - 1) {
                    game.listIndex = 0;
                }
                game.labels = GraphicsUtil.wrapText(GameStrings.skillTexts[game.listIndex], screenWidth - 60);
                game.resetScrollState();
            } else
            if(backPressed) {
                playKeySound();
                gameState = 1;
            }
        }
        if(gameState == 3) {
			Game game = this;
            rowsPerPage = (screenHeight - 60) / 22;
            // The name list pages the same way as the skill text, wrapping cameraX back to 0 after
            // the last page.
            if(game.hasMorePages && confirmPressed) {
                playKeySound();
                game.cameraX++;
                if(game.cameraX > (game.names.length - 1) / rowsPerPage) {
                    game.cameraX = 0;
                }
            }
            if(backPressed) {
                playKeySound();
                gameState = 1;
            }
        }
        if(gameState == 4) {
			Game game = this;
            if(backPressed) {
                playKeySound();
                gameState = 1;
            }
            // Only the musicOn flag flips here; the bgm player is not started or stopped.
            if(confirmPressed || actionPressed) {
                playKeySound();
                if(musicOn) {
                    musicOn = false;
                } else {
                    musicOn = true;
                }
            }
            // Right adds 5 and stays at 100 once there. Left subtracts 5 from 10 and above and
            // clamps lower values to 0, so 10 becomes 5 and 5 becomes 0.
            if(rightPressed) {
                playKeySound();
                if(game.volume < 100) {
                    game.volume += 5;
                } else {
                    game.volume = 100;
                }
            }
            if(leftPressed) {
                playKeySound();
                if(game.volume >= 10) {
                    game.volume -= 5;
                } else {
                    game.volume = 0;
                }
            }
        }
        if(gameState == 6) {
			Game game = this;
            if(backPressed) {
                playKeySound();
                gameState = 1;
            }
            // Confirm in state 6 releases the music and exits the application, the same way the
            // back exit does.
            if(confirmPressed || actionPressed) {
                playKeySound();
                try {
                    if(musicOn) {
                        bgm.stop();
                        bgm.deallocate();
                        bgm.close();
                    }
                    game.app.destroyApp(false);
                } catch(Exception exception) {
                }
            }
        }
        // State 14 hands the whole pass to updateInteraction.
        if(gameState == 14) {
            updateInteraction();
        }
    }

    /**
     * Increments the global tick, then serviceRepaints blocks until the queued repaint has been
     * painted, so the returned count refers to a finished frame.
     */
    private int repaintFrame() {
        ++tickCounter;
        this.repaint();
        serviceRepaints();
        return tickCounter;
    }

    /**
     * Requires labels to be set; paging is on only when the lines exceed one page, and the page
     * always returns to 0.
     */
    private void resetScrollState() {
        rowsPerPage = (screenHeight - 60) / 22;
        hasMoreText = false;
        cameraY = 0;
        if((labels.length - 1) / rowsPerPage > 0) {
            hasMoreText = true;
            return;
        }
        hasMoreText = false;
    }

    /**
     * Drops both arrays, requests garbage collection, then starts over with empty 100-slot arrays.
     * Images already handed to callers remain referenced by them.
     */
    private static void clearImageCache() {
        cachedImageKeys = null;
        cachedImages = null;
        System.gc();
        cachedImageKeys = new String[100];
        cachedImages = new Image[100];
        cachedImageCount = 0;
    }

    /**
     * Linear search with an exact compareTo match; on a miss the image is loaded, appended and
     * returned. resName must be non-null, or compareTo throws.
     */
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

    /**
     * Loads /npc/<name>.sprite and /npc/<name>.png. The id is taken before spriteCount increments,
     * so collisionMap ids must follow the order of creation; the first matching row deactivates
     * the NPC and ends the scan.
     */
    private void addNpc(String name, int x, int y, int dir, int kind, int speed) {
        SpriteAnim anim = new SpriteAnim((new StringBuffer()).append("/npc/").append(name).append(".sprite").toString(), (new StringBuffer()).append("/npc/").append(name).append(".png").toString());
        Actor sprite;
        (sprite = new Actor(anim)).kind = kind;
        sprite.x = x;
        sprite.y = y;
        sprite.spawnX = x;
        sprite.spawnY = y;
        sprite.speed = speed;
        sprite.setDirection(dir);
        sprite.id = spriteCount;
        sprites[spriteCount++] = sprite;
        sprite.active = true;
        sprite.triggerFlag = 0;
        if(collisionMap != null) {
            for(int i = 0; i < collisionMap.length; i++) {
                if(collisionMap[i][0] == sprite.id) {
                    sprite.active = false;
                    sprite.triggerFlag = collisionMap[i][1];
                    return;
                }
            }
        }
    }

    /**
     * Scene objects get kind 65, read /scene/ resources and pass state to setDirection; they skip
     * the collisionMap lookup, so they always start active.
     */
    private void addSceneObject(String name, int x, int y, int state, int layer) {
        SpriteAnim anim = new SpriteAnim((new StringBuffer()).append("/scene/").append(name).append(".sprite").toString(), (new StringBuffer()).append("/scene/").append(name).append(".png").toString());
        Actor sprite;
        (sprite = new Actor(anim)).kind = 65;
        sprite.x = x;
        sprite.y = y;
        sprite.layer = layer;
        sprite.setDirection(state);
        sprite.active = true;
        sprite.id = spriteCount;
        sprites[spriteCount++] = sprite;
    }

    /**
     * Calls scrollViewAndAnimate enough times to cover the pixel distance, first direction 3 then
     * direction 1: 2 tiles of 16 at stepX 4 take 8 calls. stepX and stepY must be positive for the
     * loops to end.
     */
    private void sweepXSteps(int sx, int sy) {
        for(int i = 0; i < sx * tileWidth; i += this.player.stepX) {
            scrollViewAndAnimate(3);
        }
        for(int i = 0; i < sy * tileHeight; i += this.player.stepY) {
            scrollViewAndAnimate(1);
        }
    }

    /**
     * Adds 8 pixels to each leg: 2 tiles of 16 at stepX 4 become 40 / 4 = 10 calls.
     */
    private void sweepXPadded(int sx, int sy) {
        for(int i = 0; i < sx * tileWidth + 8; i += this.player.stepX) {
            scrollViewAndAnimate(3);
        }
        for(int i = 0; i < sy * tileHeight + 8; i += this.player.stepY) {
            scrollViewAndAnimate(1);
        }
    }

    /**
     * Here sx and sy are plain call counts, one scrollViewAndMove per unit.
     */
    private void sweepCounted(int sx, int sy) {
        for(int i = 0; i < sx; i++) {
            scrollViewAndMove(3);
        }
        for(int i = 0; i < sy; i++) {
            scrollViewAndMove(1);
        }
    }

    /**
     * Projects the player's top-left corner one step ahead. It passes only when chapter equals
     * targetChapter and the projected coordinate has reached the sprite's position on the side
     * chosen by triggerDir: 0 and 1 compare y, 2 and 3 compare x.
     */
    private boolean isTriggeredBy(Actor sprite, int targetChapter, int triggerDir) {
        int px = player.x - (player.width >> 1);
        int py = player.y - (player.height >> 1);
        switch(player.direction) {
            case 0:
                py -= player.stepY;
                break;
            case 1:
                py += player.stepY;
                break;
            case 2:
                px -= player.stepX;
                break;
            case 3:
                px += player.stepX;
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

    /**
     * The top 16 pixels and the map edges are off-limits. Nine points (corners, edge midpoints and
     * centre) of the projected box must all be walkable before actors are checked.
     */
    private boolean canMoveToTarget() {
        int px = this.player.x - (this.player.width >> 1);
        int py = this.player.y - (this.player.height >> 1);
        switch(this.player.direction) {
            case 0:
                py -= this.player.stepY;
                break;
            case 1:
                py += this.player.stepY;
                break;
            case 2:
                px -= this.player.stepX;
                break;
            case 3:
                px += this.player.stepX;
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
            if(this.sprites[i] != null && this.sprites[i].active && isOnScreen(this.sprites[i]) && (this.sprites[i]).kind != 3 && (this.sprites[i]).kind != 4 && (this.sprites[i]).kind != 2 && (this.sprites[i]).kind != 88) {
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
                        if(this.sprites[i].kind > 4) {
                            if(this.sprites[i].kind == 65 && this.sprites[i].state == 0) {
                                return false;
                            }
                            if(this.sprites[i].kind == 66) {
                                return false;
                            }
                            if(this.sprites[i].kind == 68) {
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
            if(sprites[i] == null || !sprites[i].active || !isOnScreen(sprites[i]) || !((sprites[i]).kind == 88 && (sprites[i]).id != player.id)) {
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

    /**
     * Runs the same bounds test and trigger scan as canMoveToTarget, without the tile and actor
     * blocking; it returns false only when the projected step leaves the map.
     */
    private boolean checkEncounter() {
        int px = this.player.x - (this.player.width >> 1);
        int py = this.player.y - (this.player.height >> 1);
        switch(this.player.direction) {
            case 0:
                py -= this.player.stepY;
                break;
            case 1:
                py += this.player.stepY;
                break;
            case 2:
                px -= this.player.stepX;
                break;
            case 3:
                px += this.player.stepX;
                break;
        }
        if(px < 0 || py < 16 || px + this.player.width >= this.mapCols * this.tileWidth || py + this.player.height >= this.mapRows * this.tileHeight) {
            return false;
        }
        for(int i = 0; i < spriteCount; i++) {
            if(sprites[i] == null || !sprites[i].active || !isOnScreen(sprites[i]) || !((sprites[i]).kind == 88 && (sprites[i]).id != player.id)) {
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
}
