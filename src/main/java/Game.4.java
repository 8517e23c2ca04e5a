/*
 * Runs a timed hand-matching minigame on a MIDP Canvas, and also provides shared panel, dialog and
 * paging draw helpers. update() is a per-tick state machine with four phases: a two-entry start
 * menu (effectIndex), four help pages (helpOpen, effectCount2), then play, where a random sequence
 * of hand actors (ids 0–2) slides in from the right toward the queue positions in menuXs. During
 * play the player answers an arrived hand with one of three keys, which press button actors 3–5.
 * paintMenu draws whichever phase the same flags select, so update and paint must agree on
 * flashFlag, helpOpen and effectCount2. The static key flags and frameTick are shared with code
 * outside these methods; update zeroes frameTick to time hand spawns and end-of-round pauses.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields hold the screen size, key flags and shared images used by the static draw helpers;
 * instance fields hold the state of one minigame round.
 */
public final class Game extends Canvas implements Runnable {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean active = false;
    String[] labels = null;
    private String[] names = null;
    static boolean busy = false;
    private int sceneId = 0;
    private static int tickCounter = 0;
    private String[] labels2 = null;
    /**
     * update() zeroes this to start a wait: a new hand spawns when it equals 5, and end-of-round
     * dialogs wait until it exceeds 10. drawDialog also reads it to size the opening panel.
     */
    public static int frameTick = 0;
    /**
     * Per-tick key flags read by update(). Up and down move the menu cursor, confirm or action
     * accepts, and back leaves; star, actionHeld and hash pick button actors 4, 5 and 3.
     */
    static boolean confirmPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    private static boolean starPressed = false;
    private static boolean hashPressed = false;
    static boolean actionHeld = false;
    private Actor player = null;
    /**
     * Scene sprites indexed by Actor.spriteIndex. The success path disables the player's entry and
     * counts kind-66 entries up to it.
     */
    private Actor[] sprites = new Actor[100];
    /**
     * Minigame actors: ids 0–2 are incoming hands and 3–5 are the player's buttons. actorCount is
     * a high-water mark, so hidden slots stay in place and a new hand of the same id reuses one
     * before the array grows.
     */
    private ActorView[] actors = new ActorView[50];
    private int actorCount = 0;
    private static Font font;
    private static Image sharedImage = null;
    private static SpriteAnim sharedSprite = null;
    private Image image = null;
    private SpriteAnim handSprite = null;
    /**
     * Hand id (0–2) the player picked, computed in selectType as the button id minus 3.
     */
    private int selectedHand = 0;
    /**
     * isDragging marks a pick that is not yet judged. hasDragged marks a correct pick whose level
     * 6 clear animation is still playing, and it blocks further picks until that animation ends.
     */
    private boolean isDragging = false;
    private boolean hasDragged = false;
    private int hitCount = 0;
    private int mode;
    private boolean dialogOpen;
    private boolean buttonPressed;
    /**
     * Computed once at class load from the initial screenHeight: (320 - 60) / 22 = 11 rows of 22px
     * per About page. Later changes to screenHeight do not update it.
     */
    private static int rowsPerPage = (screenHeight - 60) / 22;
    private boolean hasMorePages;
    /**
     * cameraX is the About page index in paintAbout; cameraX2 and cameraY2 are the viewport offset
     * used by isOnScreen.
     */
    private int cameraX;
    private int cameraX2;
    private int cameraY2;
    private int layerCount;
    public static Image[] uiImages = null;
    static Image[] buttonImages2 = null;
    private String[] menuItems;
    /**
     * Target x for each queue position (stepCount); hands move toward a target only for positions
     * 0–3.
     */
    private int[] menuXs;
    /**
     * Baseline y; hands are placed and drawn 40px above it.
     */
    private int menuY;
    /**
     * Spawn phase: 0 builds the sequence, 1 spawns one hand per wait, and 2 or more spawns
     * nothing.
     */
    private int menuStep;
    /**
     * Number of hands in a round; the round is won when hold reaches it.
     */
    private int menuCount;
    /**
     * Random hand ids for the round, generated in phase 0 and spawned in order by sequenceIndex.
     */
    private int[] menuTexts;
    private int sequenceIndex;
    private boolean failed;
    /**
     * Failure reason set by update(): 0 after a wrong pick, 1 after elapsed reaches timeLimit. It
     * selects which failure dialog appears.
     */
    private int delay;
    /**
     * Set once hold reaches menuCount; this switches update() to the success branch.
     */
    private boolean isTalkDone;
    /**
     * Ticks played this round; drawProgressBar fills 182 * elapsed / timeLimit pixels.
     */
    private int elapsed;
    private int timeLimit;
    /**
     * Number of hands cleared so far this round.
     */
    private int hold;
    /**
     * False while the start menu or help is shown; set true when the first entry is confirmed, and
     * play begins.
     */
    private boolean flashFlag;
    private boolean helpOpen;
    /**
     * Current help page, 0–3, cycled by confirm.
     */
    private int effectCount2;
    /**
     * Start-menu cursor, 0 or 1.
     */
    private int effectIndex;
    private String[] helpLines;
    private Image[] charImages;

    /**
     * Returns false for null. Otherwise tests the view's frame box, widened by its frame offsets,
     * against a screen-sized viewport whose top-left is (-cameraX2, -cameraY2). Example with zero
     * camera and offsets and a 32px width: x = -31 passes, since the right edge 1 > 0, but x = -32
     * fails.
     */
    private boolean isOnScreen(final ActorView view) {
        return view != null && view.x + view.frameWidth + view.frameOffsetX > -Game.this.cameraX2 - view.frameOffsetX && view.y + view.frameHeight + view.frameOffsetY > -Game.this.cameraY2 && view.x + view.frameWidth < -Game.this.cameraX2 + Game.screenWidth + view.frameOffsetX && view.y + view.frameHeight < -Game.this.cameraY2 + Game.screenHeight + view.frameOffsetY;
    }

    /**
     * Black-fills the area between y 40 and screenHeight - 40, then draws either the game view or,
     * when helpOpen is set, the help layout chosen by effectCount2. Actors are painted in array
     * order with no camera offset, so later slots draw on top.
     */
    private void paintMenu(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 40, Game.screenWidth, Game.screenHeight - 80);
        if (!this.helpOpen) {
            for (int i = 0; i < this.actorCount; ++i) {
                if (this.actors[i] != null && this.actors[i].visible && this.isOnScreen(this.actors[i])) {
                    this.actors[i].paint(graphics, 0, 0);
                }
            }
            // Decorative bars at y 33 and 256, then the three button images 79px apart at y 224.
            graphics.drawImage(this.charImages[5], 0, 33, 0);
            graphics.drawImage(this.charImages[5], 0, 256, 0);
            graphics.drawImage(this.charImages[0], 26, 224, 0);
            graphics.drawImage(this.charImages[1], 105, 224, 0);
            graphics.drawImage(this.charImages[2], 184, 224, 0);
            // The progress bar at y 70 shows elapsed against timeLimit even before play starts.
            this.drawProgressBar(graphics, 70);
            if (this.flashFlag) {
                // During play, charImages[4] is anchored TOP|RIGHT (24) at the right edge.
                graphics.drawImage(this.charImages[4], Game.screenWidth - 4, 262, 24);
            }
            // Before play, a centred panel 80px wide and two lines tall (plus 8px) lists the two
            // entries. The entry at effectIndex is drawn red (0xFF0000), and a cursor image sits
            // 30px right of centre on its row; anchor 17 is TOP|HCENTER.
            if (!this.flashFlag) {
                final int n = 2 * Utils.lineSpacing + 8;
                drawPanel(graphics, Game.uiImages, (Game.screenWidth - 80) / 2, (Game.screenHeight - n) / 2, 80, n);
                graphics.setColor(0);
                if (this.effectIndex == 0) {
                    graphics.setColor(16711680);
                }
                graphics.drawString("\u5f00\u59cb", Game.screenWidth / 2, (Game.screenHeight - n) / 2 + 4, 17);
                graphics.setColor(0);
                if (this.effectIndex == 1) {
                    graphics.setColor(16711680);
                }
                graphics.drawString("\u5e2e\u52a9", Game.screenWidth / 2, (Game.screenHeight - n) / 2 + 4 + Utils.lineSpacing, 17);
                graphics.drawImage(Game.buttonImages2[8], Game.screenWidth / 2 + 30, (Game.screenHeight - n) / 2 + 10 + this.effectIndex * Utils.lineSpacing, 0);
            }
        }
        else {
            // Every help page shares the frame bars, images at both lower corners, and a title
            // image centred at y 37.
            graphics.drawImage(this.charImages[5], 0, 33, 0);
            graphics.drawImage(this.charImages[5], 0, 256, 0);
            graphics.drawImage(this.charImages[4], Game.screenWidth - 4, 262, 24);
            graphics.drawImage(this.charImages[7], 4, 262, 20);
            graphics.drawImage(this.charImages[6], Game.screenWidth / 2, 37, 17);
            // Page 0 shows the progress bar and text starting at y 110.
            if (this.effectCount2 == 0) {
                this.drawProgressBar(graphics, 85);
                if (this.helpLines != null) {
                    for (int i = 0; i < this.helpLines.length; ++i) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[i], Utils.charWidth, 110 + i * Utils.lineSpacing, 0);
                    }
                }
            }
            // Page 1 shows only the button actors (ids 3–5) and button images, with text from y
            // 70.
            if (this.effectCount2 == 1) {
                for (int i = 0; i < this.actorCount; ++i) {
                    if (this.actors[i] != null && this.actors[i].visible && this.isOnScreen(this.actors[i]) && (this.actors[i].id == 4 || this.actors[i].id == 5 || this.actors[i].id == 3)) {
                        this.actors[i].paint(graphics, 0, 0);
                    }
                }
                graphics.drawImage(this.charImages[0], 26, 224, 0);
                graphics.drawImage(this.charImages[1], 105, 224, 0);
                graphics.drawImage(this.charImages[2], 184, 224, 0);
                if (this.helpLines != null) {
                    for (int j = 0; j < this.helpLines.length; ++j) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[j], Utils.charWidth, 70 + j * Utils.lineSpacing, 0);
                    }
                }
            }
            // Page 2 shows one frame of each hand at fixed x 50, 105 and 160, 40px above menuY,
            // with text from y 180.
            if (this.effectCount2 == 2) {
                this.handSprite.paint(graphics, 50, this.menuY - 40, 1);
                this.handSprite.paint(graphics, 105, this.menuY - 40, 2);
                this.handSprite.paint(graphics, 160, this.menuY - 40, 0);
                if (this.helpLines != null) {
                    for (int k = 0; k < this.helpLines.length; ++k) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[k], Utils.charWidth, 180 + k * Utils.lineSpacing, 0);
                    }
                }
            }
            // Page 3 spreads the hands at 3/16, 8/16 and 13/16 of the screen width (x 45, 120 and
            // 195 on a 240px screen) and adds the button actors, with text from y 70.
            if (this.effectCount2 == 3) {
                this.handSprite.paint(graphics, 3 * Game.screenWidth / 16, this.menuY - 40, 1);
                this.handSprite.paint(graphics, 8 * Game.screenWidth / 16, this.menuY - 40, 2);
                this.handSprite.paint(graphics, 13 * Game.screenWidth / 16, this.menuY - 40, 0);
                for (int l = 0; l < this.actorCount; ++l) {
                    if (this.actors[l] != null && this.actors[l].visible && this.isOnScreen(this.actors[l]) && (this.actors[l].id == 4 || this.actors[l].id == 5 || this.actors[l].id == 3)) {
                        this.actors[l].paint(graphics, 0, 0);
                    }
                }
                if (this.helpLines != null) {
                    for (int n2 = 0; n2 < this.helpLines.length; ++n2) {
                        graphics.setColor(16777215);
                        graphics.drawString(this.helpLines[n2], Utils.charWidth, 70 + n2 * Utils.lineSpacing, 0);
                    }
                }
            }
        }
    }
    
    /**
     * Draws an icon at (5, n - 8), then a 182x4 bar at (40, n + 6): dark trough, filled part, then
     * outline. Multiplying before dividing keeps integer precision; for example, elapsed 50 of
     * timeLimit 200 fills 9100 / 200 = 45px. timeLimit must be non-zero.
     */
    private void drawProgressBar(final Graphics graphics, final int n) {
        graphics.drawImage(this.charImages[3], 5, n - 8, 0);
        graphics.setColor(5586953);
        graphics.fillRect(40, n + 6, 182, 4);
        graphics.setColor(16751683);
        graphics.fillRect(40, n + 6, 182 * this.elapsed / this.timeLimit, 4);
        graphics.setColor(12517384);
        graphics.drawRect(40, n + 6, 182, 4);
    }
    
    /**
     * Advances the minigame by one tick, choosing a branch by flags in this order: not started
     * (menu or help), failed, playing, won. Menu branches act on at most one key and return, so
     * one tick never both moves the cursor and confirms. Any exception is printed and the rest of
     * the tick is skipped.
     */
    private void update() {
        try {
            if (!this.flashFlag) {
                if (!this.helpOpen) {
                    if (Game.upPressed) {
                        playKeySound();
                        --this.effectIndex;
                        // The cursor wraps: up from 0 goes to 1, and down from 1 goes to 0.
                        if (this.effectIndex < 0) {
                            this.effectIndex = 1;
                        }
                        return;
                    }
                    if (Game.downPressed) {
                        playKeySound();
                        ++this.effectIndex;
                        if (this.effectIndex > 1) {
                            this.effectIndex = 0;
                        }
                        return;
                    }
                    if (Game.backPressed) {
                        playKeySound();
                        return;
                    }
                    if (!Game.confirmPressed && !Game.actionPressed) {
                        return;
                    }
                    playKeySound();
                    // Entry 0 starts play. Entry 1 opens help at page 0, with text wrapped to the
                    // screen width minus one character of margin on each side.
                    if (this.effectIndex == 0) {
                        this.flashFlag = true;
                    }
                    if (this.effectIndex == 1) {
                        this.helpOpen = true;
                        this.effectCount2 = 0;
                        this.helpLines = Utils.wrapText(GameTexts.hintTexts[this.effectCount2], Game.screenWidth - 2 * Utils.charWidth);
                    }
                }
                else {
                    // Back closes help and resets the page, so help reopens at page 0.
                    if (Game.backPressed) {
                        playKeySound();
                        this.helpOpen = false;
                        this.effectCount2 = 0;
                        return;
                    }
                    if (!Game.confirmPressed && !Game.actionPressed) {
                        return;
                    }
                    playKeySound();
                    // Confirm steps through pages 0→1→2→3→0 and rewraps that page's hint text.
                    ++this.effectCount2;
                    if (this.effectCount2 > 3) {
                        this.effectCount2 = 0;
                    }
                    this.helpLines = Utils.wrapText(GameTexts.hintTexts[this.effectCount2], Game.screenWidth - 2 * Utils.charWidth);
                }
            }
            else if (this.failed) {
                if (Game.frameTick > 10) {
                    if (this.delay == 0) {
                        this.showDialog("\u3010\u731c\u62f3\u9519\u8bef\u3011\n\u673a\u5173\u5f00\u542f\u5931\u8d25", false);
                    }
                    if (this.delay == 1) {
                        this.showDialog("\u3010\u65f6\u95f4\u7528\u5c3d\u3011\n\u673a\u5173\u5f00\u542f\u5931\u8d25", false);
                    }
                    this.clearActors();
                }
            }
            else if (!this.isTalkDone) {
                // The win check runs before this tick's movement.
                if (this.hold >= this.menuCount) {
                    Game.frameTick = 0;
                    this.isTalkDone = true;
                }
                // The timeout is checked on every play tick, even during spawning; reaching
                // timeLimit records failure reason 1.
                ++this.elapsed;
                if (this.elapsed >= this.timeLimit) {
                    this.failed = true;
                    Game.frameTick = 0;
                    this.delay = 1;
                }
                switch (this.menuStep) {
                    // Phase 0 draws menuCount random hand ids, resets the spawn index and timer,
                    // and moves on to phase 1.
                    case 0: {
                        this.menuTexts = new int[this.menuCount];
                        for (int i = 0; i < this.menuTexts.length; ++i) {
                            this.menuTexts[i] = Utils.randomInt(0, 2);
                        }
                        ++this.menuStep;
                        this.sequenceIndex = 0;
                        Game.frameTick = 0;
                        break;
                    }
                    case 1: {
                        // Phase 1: each time frameTick reaches 5, one hand spawns off the right
                        // edge at x = screenWidth + 50, y = menuY - 40, and frameTick restarts.
                        // Hands therefore arrive one per wait.
                        if (Game.frameTick == 5) {
                            if (this.sequenceIndex < this.menuTexts.length) {
                                final int n = this.menuTexts[this.sequenceIndex];
                                final int n2 = Game.screenWidth + 50;
                                final int n3 = this.menuY - 40;
                                final int n4 = n2;
                                final int n5 = n;
                                SpriteAnim sprite = null;
                                if (n5 == 0 || n5 == 1 || n5 == 2) {
                                    sprite = this.handSprite;
                                }
                                final ActorView actor;
                                (actor = new ActorView(n5, sprite)).visible = true;
                                actor.x = n4;
                                actor.y = n3;
                                actor.setLevel(n5);
                                boolean insert = false;
                                // reuse a hidden slot of the same kind before appending
                                for (int j = 0; j < this.actorCount; ++j) {
                                    if (this.actors[j].id == n5 && !this.actors[j].visible) {
                                        this.actors[j] = actor;
                                        insert = true;
                                        break;
                                    }
                                }
                                // If no hidden slot of that id exists, the hand is appended and
                                // actorCount grows.
                                if (!insert) {
                                    this.actors[this.actorCount++] = actor;
                                }
                                Game.frameTick = 0;
                            }
                            ++this.sequenceIndex;
                        }
                        // After the last spawn, phase 2 matches no case, so spawning stops.
                        if (this.sequenceIndex >= this.menuTexts.length) {
                            Game.frameTick = 0;
                            this.sequenceIndex = 0;
                            ++this.menuStep;
                            break;
                        }
                        break;
                    }
                }
                // Back abandons the round: actors are cleared and state 11 is requested, but the
                // rest of this tick still runs.
                if (Game.backPressed) {
                    playKeySound();
                    this.clearActors();
                    this.setState2(11);
                }
                // A new pick is accepted only when the previous one has been judged and any
                // correct-clear animation has ended.
                if (!this.hasDragged && !this.isDragging) {
                    if (Game.starPressed) {
                        playKeySound();
                        this.selectType(4);
                    }
                    else if (Game.actionHeld) {
                        playKeySound();
                        this.selectType(5);
                    }
                    else if (Game.hashPressed) {
                        playKeySound();
                        this.selectType(3);
                    }
                }
                // Queue positions are renumbered every tick from visible hands in array order.
                // When the front hand is hidden, each remaining hand moves up one position and
                // slides toward its next menuXs target.
                int stepIndex = 0;
                for (int k = 0; k < this.actorCount; ++k) {
                    if (this.actors[k] != null && this.actors[k].visible && (this.actors[k].id == 0 || this.actors[k].id == 1 || this.actors[k].id == 2)) {
                        this.actors[k].stepCount = stepIndex;
                        ++stepIndex;
                    }
                }
                for (int l = 0; l < this.actorCount; ++l) {
                    if (this.actors[l] != null && this.actors[l].visible) {
                        if (this.actors[l].visible) {
                            this.actors[l].animation.update();
                        }
                        // Button actors return to level 0 once their press animation (level 1, set
                        // by selectType) finishes.
                        if ((this.actors[l].id == 4 || this.actors[l].id == 5 || this.actors[l].id == 3) && this.actors[l].level == 1 && this.actors[l].animation.finished) {
                            this.actors[l].setLevel(0);
                        }
                        if (this.actors[l].id == 0 || this.actors[l].id == 1 || this.actors[l].id == 2) {
                            // Only positions 0–3 have targets; hands further back stay where they
                            // are until they move up.
                            if (this.actors[l].stepCount < 4) {
                                if (this.actors[l].x > this.menuXs[this.actors[l].stepCount]) {
                                    this.actors[l].flipped = false;
                                    // Moves left by half the remaining distance, at least 4px, and
                                    // snaps to the target once x is at or past it. Example from x
                                    // 290 to target 50: 170, 110, 80, 65, 58, 54, 50.
                                    this.actors[l].x -= ((Math.abs(this.actors[l].x - this.menuXs[this.actors[l].stepCount]) / 2 > 4) ? (Math.abs(this.actors[l].x - this.menuXs[this.actors[l].stepCount]) / 2) : 4);
                                }
                                else {
                                    // flipped is set once on arrival. A hand arriving at position
                                    // 0 switches to level id + 3.
                                    if (!this.actors[l].flipped) {
                                        this.actors[l].flipped = true;
                                        if (this.actors[l].stepCount == 0) {
                                            this.actors[l].setLevel(this.actors[l].id + 3);
                                        }
                                    }
                                    this.actors[l].x = this.menuXs[this.actors[l].stepCount];
                                }
                            }
                            // A pending pick is judged by the first arrived hand in array order. A
                            // matching id plays level 6 and blocks further picks; any other id
                            // plays level id + 7 and records failure reason 0. isDragging is
                            // cleared in both cases.
                            if (this.actors[l].flipped) {
                                if (this.isDragging) {
                                    if (this.actors[l].id == this.selectedHand) {
                                        this.actors[l].setLevel(6);
                                        this.hasDragged = true;
                                    }
                                    else {
                                        this.actors[l].setLevel(this.actors[l].id + 7);
                                        this.failed = true;
                                        Game.frameTick = 0;
                                        this.delay = 0;
                                    }
                                    this.isDragging = false;
                                }
                                // When the level 6 animation ends, the hand is hidden so its slot
                                // can be reused, picks are allowed again, and the cleared count
                                // grows.
                                if (this.actors[l].level == 6 && this.actors[l].animation.finished) {
                                    this.actors[l].visible = false;
                                    this.hasDragged = false;
                                    ++this.hold;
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
                    this.clearActors();
                    this.sprites[this.player.spriteIndex].enabled = false;
                    final int sceneId = this.sceneId;
                    final int spriteIndex = this.player.spriteIndex;
                    final Game game = this;
                    // Counts kind-66 sprites from index 0 through the player's own index to find
                    // which of the scene's such sprites this is; two found means flag index 1 is
                    // set. count - 1 is a valid index only when at least one is found, and nothing
                    // is recorded when triFlags[sceneId] is null.
                    int count = 0;
                    for (int n6 = 0; n6 < spriteIndex + 1; ++n6) {
                        if (game.sprites[n6] != null && game.sprites[n6].kind == 66) {
                            ++count;
                        }
                    }
                    if (ProgressData.triFlags[sceneId] != null) {
                        ProgressData.triFlags[sceneId][count - 1] = true;
                    }
                }
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Presses every visible button actor with id n (level 1 animation) and records hand n - 3 as
     * the pick: star→4→hand 1, actionHeld→5→hand 2, hash→3→hand 0. If no such button is visible,
     * nothing is picked.
     */
    private void selectType(final int n) {
        for (int i = 0; i < this.actorCount; ++i) {
            if (this.actors[i] != null && this.actors[i].visible && this.actors[i].id == n) {
                this.actors[i].setLevel(1);
                this.selectedHand = n - 3;
                this.isDragging = true;
            }
        }
    }
    
    /**
     * Fills a 16px-high strip of width n3 at (n, n2) with 16px tiles. One extra tile covers the
     * remainder and the clip trims it: n3 = 40 draws 3 tiles (48px) cut to 40. The clip is reset
     * on exit, so any clip set before the call is lost.
     */
    public static void drawTiledRow(final Graphics graphics, final Image image, final int n, final int n2, final int n3) {
        graphics.setClip(n, n2, n3, 16);
        for (int i = 0; i < 1 + n3 / 16; ++i) {
            graphics.drawImage(image, n + i * 16, n2, 0);
        }
        Utils.resetClip(graphics);
    }
    
    /**
     * Draws a framed box clipped to (n, n2, n3, n4). It fills the inside inset by 2px, tiles edges
     * every 16px (array[1] top and, transformed, bottom; array[2] left and, transformed, right),
     * and draws the corners from array[0] last so they cover the edge ends. Width 80 puts top
     * tiles at +16 to +64 and corners at +0 and +64. A height of exactly 16 puts the bottom pieces
     * at +8 instead of n4 - 16.
     */
    public static void drawPanel(final Graphics graphics, final Image[] array, final int n, final int n2, final int n3, final int n4) {
        graphics.setClip(n, n2, n3, n4);
        graphics.setColor(9481585);
        graphics.fillRect(n + 2, n2 + 2, n3 - 4, n4 - 4);
        for (int i = 1; i < n3 / 16; ++i) {
            graphics.drawImage(array[1], n + i * 16, n2, 0);
            if (n4 == 16) {
                Utils.drawTransformedImage(graphics, array[1], (byte)1, n + i * 16, n2 + 8);
            }
            else {
                Utils.drawTransformedImage(graphics, array[1], (byte)1, n + i * 16, n2 + n4 - 16);
            }
        }
        for (int j = 1; j < n4 / 16; ++j) {
            graphics.drawImage(array[2], n, n2 + (j << 4), 20);
            Utils.drawTransformedImage(graphics, array[2], (byte)2, n + n3 - 16, n2 + (j << 4));
        }
        graphics.drawImage(array[0], n, n2, 20);
        Utils.drawTransformedImage(graphics, array[0], (byte)2, n + n3 - 16, n2);
        if (n4 == 16) {
            Utils.drawTransformedImage(graphics, array[0], (byte)1, n, n2 + 8);
            Utils.drawTransformedImage(graphics, array[0], (byte)3, n + n3 - 16, n2 + 8);
        }
        else {
            Utils.drawTransformedImage(graphics, array[0], (byte)1, n, n2 + n4 - 16);
            Utils.drawTransformedImage(graphics, array[0], (byte)3, n + n3 - 16, n2 + n4 - 16);
        }
        Utils.resetClip(graphics);
    }
    
    /**
     * Uses the same frame layout as drawPanel, but fills with the caller's colour n5 instead of
     * the fixed one.
     */
    public static void drawColoredPanel(final Graphics graphics, final Image[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        graphics.setClip(n, n2, n3, n4);
        graphics.setColor(n5);
        graphics.fillRect(n + 2, n2 + 2, n3 - 4, n4 - 4);
        for (int i = 1; i < n3 / 16; ++i) {
            graphics.drawImage(array[1], n + i * 16, n2, 0);
            if (n4 == 16) {
                Utils.drawTransformedImage(graphics, array[1], (byte)1, n + i * 16, n2 + 8);
            }
            else {
                Utils.drawTransformedImage(graphics, array[1], (byte)1, n + i * 16, n2 + n4 - 16);
            }
        }
        for (int j = 1; j < n4 / 16; ++j) {
            graphics.drawImage(array[2], n, n2 + (j << 4), 20);
            Utils.drawTransformedImage(graphics, array[2], (byte)2, n + n3 - 16, n2 + (j << 4));
        }
        graphics.drawImage(array[0], n, n2, 20);
        Utils.drawTransformedImage(graphics, array[0], (byte)2, n + n3 - 16, n2);
        if (n4 == 16) {
            Utils.drawTransformedImage(graphics, array[0], (byte)1, n, n2 + 8);
            Utils.drawTransformedImage(graphics, array[0], (byte)3, n + n3 - 16, n2 + 8);
        }
        else {
            Utils.drawTransformedImage(graphics, array[0], (byte)1, n, n2 + n4 - 16);
            Utils.drawTransformedImage(graphics, array[0], (byte)3, n + n3 - 16, n2 + n4 - 16);
        }
        Utils.resetClip(graphics);
    }
    
    /**
     * Draws a 4px-wide track of height n6 at (n3, n4) and a 2px-wide thumb for item n of n2, at
     * offset (n6 - 2) * n / n2 with height (n6 - 2) / n2. Example n6 = 102, n2 = 5, n = 2: the
     * thumb starts at n4 + 41 and is 20px tall. n2 must be non-zero.
     */
    public static void drawVerticalProgress(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphics.setColor(8221017);
        graphics.fillRect(n3, n4, 4, n6);
        graphics.setColor(3457000);
        graphics.fillRect(n3 + 1, n4 + 1 + (n6 - 2) * n / n2, 2, (n6 - 2) / n2);
    }
    
    /**
     * With dialogOpen, draws a panel one line taller than n4 holding menuItems, with two choice
     * labels anchored BOTTOM|LEFT (36) and BOTTOM|RIGHT (40) on its last line. Otherwise the panel
     * grows with frameTick: 30% of n3 at 0 or below, 60% at 1, 90% at 2, centred in the span
     * 20..20+n3, then full width with text from 3. Example n3 = 200: widths 60, 120, 180 at x 90,
     * 60, 30.
     */
    private void drawDialog(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (this.dialogOpen) {
            drawPanel(graphics, Game.uiImages, 20, n2, n3, n4 + Utils.lineSpacing);
            graphics.setColor(0);
            for (int i = 0; i < this.menuItems.length; ++i) {
                graphics.drawString(this.menuItems[i], Game.screenWidth / 2, n2 + 4 + i * Utils.lineSpacing, 17);
            }
            graphics.drawString("\u662f", 23, n2 + n4 + Utils.lineSpacing - 3, 36);
            graphics.drawString("\u5426", 20 + n3 - 3, n2 + n4 + Utils.lineSpacing - 3, 40);
        }
        else if (Game.frameTick <= 0) {
            drawPanel(graphics, Game.uiImages, 20 + (n3 - n3 * 3 / 10) / 2, n2, n3 * 3 / 10, n4);
        }
        else if (Game.frameTick < 2) {
            drawPanel(graphics, Game.uiImages, 20 + (n3 - n3 * 6 / 10) / 2, n2, n3 * 6 / 10, n4);
        }
        else if (Game.frameTick < 3) {
            drawPanel(graphics, Game.uiImages, 20 + (n3 - n3 * 9 / 10) / 2, n2, n3 * 9 / 10, n4);
        }
        else {
            // buttonPressed adds 10px of height and an icon frame at the top-left.
            if (this.buttonPressed) {
                drawPanel(graphics, Game.uiImages, 20, n2, n3, n4 + 10);
            }
            else {
                drawPanel(graphics, Game.uiImages, 20, n2, n3, n4);
            }
            graphics.setColor(0);
            for (int j = 0; j < this.menuItems.length; ++j) {
                graphics.drawString(this.menuItems[j], Game.screenWidth / 2, n2 + 4 + j * Utils.lineSpacing, 17);
            }
            if (this.buttonPressed) {
                graphics.drawImage(Game.buttonImages2[1], 22, n2 + 2, 0);
                Utils.drawIconFrame(graphics, Game.buttonImages2[2], 27, n2 + 2 + 7, 26, 25, 8);
            }
        }
    }
    
    /**
     * Draws the About screen as one full-screen panel with an outlined title, then page cameraX of
     * names in 22px rows from y 32. Pages below names.length / rowsPerPage are full; the page
     * after them shows the remainder. Example with 25 names and 11 rows: pages 0 and 1 show 11
     * each, and page 2 shows 25 % 11 = 3 (indices 22–24). When names.length is an exact multiple,
     * that page shows nothing.
     */
    private void paintAbout(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        drawPanel(graphics, Game.uiImages, 0, 0, Game.screenWidth, Game.screenHeight);
        Utils.drawOutlinedText(graphics, "\u5173\u4e8e", Game.screenWidth >> 1, 10, 1525021, 7535032, 17);
        graphics.setColor(0);
        if (this.names != null) {
            if (this.cameraX < this.names.length / Game.rowsPerPage) {
                for (int i = 0 + this.cameraX * Game.rowsPerPage; i < 0 + this.cameraX * Game.rowsPerPage + Game.rowsPerPage; ++i) {
                    graphics.drawString(this.names[i], 10, 32 + (i - this.cameraX * Game.rowsPerPage) * 22, 0);
                }
            }
            else {
                for (int j = 0 + this.cameraX * Game.rowsPerPage; j < 0 + this.cameraX * Game.rowsPerPage + this.names.length % Game.rowsPerPage; ++j) {
                    graphics.drawString(this.names[j], 10, 32 + (j - this.cameraX * Game.rowsPerPage) * 22, 0);
                }
            }
        }
        // hasMorePages adds a page-turn hint at the bottom left.
        if (this.hasMorePages) {
            Utils.drawOutlinedText(graphics, "\u7ffb\u9875", 20, Game.screenHeight - 25, 1525021, 7535032, 0);
        }
    }
}
