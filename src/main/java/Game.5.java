/*
 * A full-screen canvas that drives the game from its own thread. run() loops forever: it bumps an
 * animation counter every 100 ms and, every 50 ms, advances whichever screen screenState selects
 * (gameState picks the sub-screen), then asks for a repaint. Input arrives through static flags
 * such as confirmPressed and backPressed, which each tick reads. Screens change only through
 * setState, setState2 and setMenuState, so code that reads screenState and gameState sees them
 * change between ticks. drawInfoPage and drawLoading paint a paged text list and a loading bar
 * from the same shared fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

    /**
     * Screen size, 240x320 by default; layout here derives positions from these values.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static boolean dirty = false;
    /**
     * Wrapped lines shown page by page in drawInfoPage; run() fills this in state 2.
     */
    String[] labels = null;
    private String[] names = null;
    static boolean musicOn = false;
    private int sceneId = 0;
    private static int tickCounter = 0;
    private String[] labels2 = null;
    /**
     * Top-level screen selector that run() switches on; -1 matches no case, so nothing is
     * dispatched until a state is set.
     */
    private static int screenState = -1;
    /**
     * Sub-screen selector, read mainly while screenState is 5 (gameplay) or 46 (battle).
     */
    private static int gameState = -1;
    /**
     * Frame counter bumped every 50 ms tick and wrapped back to 0 after 999; state 7 also resets
     * it to pace its steps.
     */
    public static int frameTick = 0;
    static boolean confirmPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    static boolean upPressed = false;
    static boolean downPressed = false;
    static boolean actionHeld = false;
    private static Font font;
    static boolean dialogOpen2 = false;
    private Menu inputHandler = null;
    private static SpriteAnim attackSprite = null;
    private static Image[] cgImages = null;
    private Image backdropImage = null;
    private Image imgBar = null;
    private Image cornerImage2 = null;
    private Image bubbleImage = null;
    private Image backImage = null;
    private Image dialogImage = null;
    /**
     * Fade amount used by drawFadeBars: the drawn alpha is 255 minus this value, so 0 draws opaque
     * black.
     */
    static int fadeAlpha = 0;
    private int offsetY = 0;
    private String[] itemNames = null;

    private void drawInfoPage(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawPanel(graphics, uiImages, 0, 0, screenWidth, screenHeight);
        // Title centred near the top (anchor 17 is TOP|HCENTER), with an arrow on each side set
        // out from the centre by the title's width plus 10 px.
        Util.drawOutlinedText(graphics, GameStrings.equipmentLabels[labelIndex], screenWidth >> 1, 10, 1525021, 7535032, 17);
        Util.drawTransformedImage(graphics, arrowImage, (byte) 4, (screenWidth >> 1) - 10 - font.stringWidth(GameStrings.equipmentLabels[labelIndex]), 12);
        Util.drawTransformedImage(graphics, arrowImage, (byte) 7, (screenWidth >> 1) + 10 + font.stringWidth(GameStrings.equipmentLabels[labelIndex]), 12);
        graphics.setColor(0);
        int n13 = 0;
        if (labels != null) {
            if (cameraY < labels.length / rowsPerPage) {
                for (int i = n13 + cameraY * rowsPerPage; i < n13 + cameraY * rowsPerPage + rowsPerPage; ++i) {
                    // Each line sits 22 px below the last, starting at y=32 and counted from the
                    // top of the current page.
                    graphics.drawString(labels[i], 20, 32 + (i - cameraY * rowsPerPage) * 22, 0);
                }
            } else {
                for (int i = n13 + cameraY * rowsPerPage; i < n13 + cameraY * rowsPerPage + labels.length % rowsPerPage; ++i) {
                    graphics.drawString(labels[i], 20, 32 + (i - cameraY * rowsPerPage) * 22, 0);
                }
            }
        }
        // When hasMoreText is set, a short label is drawn in the bottom-left corner.
        if (hasMoreText) {
            Util.drawOutlinedText(graphics, "更多", 20, screenHeight - 25, 1525021, 7535032, 0);
        }
    }
    private int choiceIndex;
    /**
     * Progress counter for screen state 7, which run() raises by one per tick up to 120.
     */
    private int cgIndex;
    private int lastDirection;

    /**
     * Fills a row buffer of translucent black and draws it one pixel row at a time from top to top
     * + height, always starting at x=0.
     */
    public static final void drawFadeBars(Graphics graphics, int x, int y, int top, int width, int height) {
        int i = 0;
        int j = width;
        int[] arrayOfInt = new int[j * 4];
        for (int k = 0; k < j; k++) {
            // Alpha works out to 255 - fadeAlpha; for example, fadeAlpha 55 gives alpha 200 on
            // colour 0, a mostly opaque black.
            int m = 128 - (-127 + fadeAlpha);
            int n = i | m << 24;
            arrayOfInt[k] = n;
            arrayOfInt[k] = n;
            arrayOfInt[k] = n;
            arrayOfInt[k] = n;
        }
        // Each drawRGB call covers one row, so the band is built from height single-row strips.
        for (int row = top; row < top + height; row++) {
            int rows;
            graphics.drawRGB(arrayOfInt, 0, width, 0, row, width, (rows = top + height - (row - top)) > 1 ? 1 : rows, true);
        }
    }
    private static boolean hidden = false;
    private boolean battleStarted;
    /**
     * Rows per info page: the 320-pixel height minus 60 px of margins, divided by the 22 px line
     * height, gives 11.
     */
    private static int rowsPerPage = (320 - 60) / 22;
    private boolean hasMoreText;
    private int labelIndex;
    private int cameraY;
    private boolean exitRequested;
    static AchievementState currentStage;
    private BattleScreen animator;
    boolean isBusy;
    private ShopPanel dialogScene;
    /**
     * Handshake for states 30/31: while it is 0 the shop scene runs, and once it becomes 1, run()
     * releases the scene and returns to gameState 11.
     */
    public static int dialogTick = 0;
    private static GameMenuScreen dataLoader = null;
    public static Image[] uiImages = null;
    public static Image arrowImage = null;
    private int animTick;
    private boolean autoPlay;
    private boolean autoMoving;
    private int autoMoveSteps;
    /**
     * Per-step state for the auto-move and choice-dialog flow that gameState 16 and 17 drive.
     */
    private String messageText;
    static int chapter = 0;
    private int descIndex;
    private int descLines;
    private int descOffset;
    private String[][] dialogPages;
    private String[] dialogQuestion;
    private int choiceCount;

    private void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (itemNames != null) {
            graphics.setColor(16777215);
            for (int i = 0; i < itemNames.length; ++i) {
                // The x margin centres a width of (screenWidth / charWidth - 2) characters. With a
                // width of 240 and charWidth 12 that is 18 characters, or 216 px, so x = 12; each
                // item sits 20 px below the previous one, starting at y=50.
                drawTextLine(graphics, itemNames[i], (screenWidth - (screenWidth / Util.charWidth - 2) * Util.charWidth) / 2, 50 + i * 20, -1, 16711680, itemNames[i].length());
            }
        }
        graphics.setColor(16777215);
        // The number of trailing dots cycles 1, 2, 3 with tickCounter % 3; anchor 36 is
        // BOTTOM|LEFT.
        if (tickCounter % 3 == 0) {
            graphics.drawString("加载中.", screenWidth / 2 - Util.charWidth, screenHeight - 50, 36);
        }
        if (tickCounter % 3 == 1) {
            graphics.drawString("加载中..", screenWidth / 2 - Util.charWidth, screenHeight - 50, 36);
        }
        if (tickCounter % 3 == 2) {
            graphics.drawString("加载中...", screenWidth / 2 - Util.charWidth, screenHeight - 50, 36);
        }

        int n8 = 0xb5bdc8;
        graphics.setColor(n8);
        // Three-pixel track for the progress bar, 40 px above the bottom edge.
        graphics.fillRect(0, screenHeight - 40, screenWidth, 3);

        n8 = 0x6cff;
        graphics.setColor(n8);
        // Bar width grows by a tenth of the screen per tickCounter step, so it is full at 10; at 5
        // on a 240-wide screen it is 120 px. Values above 10 draw past the right edge.
        graphics.fillRect(0, screenHeight - 40, screenWidth * tickCounter / 10, 2);

        n8 = 0x45a3;
        graphics.setColor(n8);
        // A one-pixel line under the two-pixel fill, giving the bar two shades.
        graphics.fillRect(0, 2 + (screenHeight - 40), screenWidth * tickCounter / 10, 1);
    }

    /**
     * Never returns; each pass yields first, then checks two timers against the wall clock, so
     * work happens only when enough time has passed and not on every pass.
     */
    public final void run() {
        long n = 0L;
        long n2 = 0L;
        while (true) {
            Thread.yield();
            try {
                // Slow animation clock: one step per 100 ms, kept in the range 0 to 999.
                if (System.currentTimeMillis() - n2 >= 100L) {
                    n2 = System.currentTimeMillis();
                    ++animTick;
                    if (animTick > 999) {
                        animTick = 0;
                    }
                }
                // Logic tick every 50 ms; all screen updates and repaint requests happen inside
                // this block.
                if (System.currentTimeMillis() - n >= 50L) {
                    n = System.currentTimeMillis();
                    // While hidden is set, no screen logic runs; the menu state is forced to 0 on
                    // each tick instead.
                    if (hidden) {
                        setMenuState(0);
                    } else {
                        // Picks the backdrop and bar images for the current screen before updating
                        // it. Only menu sub-states 2 to 4 show the bubble bar, and only sub-state
                        // 4 adds the corner backdrop.
                        switch (screenState) {
                            default:
                                backdropImage = null;
                                imgBar = null;
                                break;
                            case 3:
                                if (gameState == 0) {
                                    backdropImage = null;
                                    imgBar = null;
                                }
                                if (gameState == 1) {
                                    backdropImage = null;
                                    imgBar = null;
                                }
                                if (gameState == 2) {
                                    backdropImage = null;
                                    imgBar = bubbleImage;
                                }
                                if (gameState == 3) {
                                    backdropImage = null;
                                    imgBar = bubbleImage;
                                }
                                if (gameState == 4) {
                                    backdropImage = cornerImage2;
                                    imgBar = bubbleImage;
                                }
                                break;
                            case 5:
                                switch (gameState) {
                                    case 11:
                                        backdropImage = null;
                                        imgBar = null;
                                        break;
                                    case 12:
                                        backdropImage = null;
                                        imgBar = null;
                                        break;
                                    case 14:
                                        backdropImage = null;
                                        imgBar = null;
                                        break;
                                    case 15:
                                        backdropImage = null;
                                        imgBar = null;
                                        break;
                                    case 17:
                                        backdropImage = null;
                                        imgBar = null;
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
                                Menu menu = inputHandler;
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
                                            playSound();
                                            musicOn = true;
                                            ++menu.stage;
                                            menu.timer = 0;
                                        }
                                        if (backPressed) {
                                            playSound();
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
                                setMenuState(3);
                                break;
                            }
                            case 1:
                                // The same music on/off choice as stage 1 above, without the timed
                                // stages; either answer goes straight to loading.
                                if (confirmPressed) {
                                    playSound();
                                    musicOn = true;
                                    setState(2);
                                }
                                if (backPressed) {
                                    playSound();
                                    musicOn = false;
                                    setState(2);
                                }
                                break;
                            case 2:
                                // Loading screen: the steps run within one tick, with repaintFrame
                                // called between them, and the tick ends by moving to state 3.
                                isBusy = false;
                                repaintFrame();
                                clearSprites();
                                repaintFrame();
                                // Menu images are reloaded on every entry: m0 is a JPEG, and m1 to
                                // m9 are PNGs named by their index.
                                cgImages = new Image[10];
                                cgImages[0] = Util.loadImage("/menu/m0.jpg");
                                int i = 1;
                                while (i < cgImages.length) {
                                    cgImages[i] = Util.loadImage(new StringBuffer().append("/menu/m").append(i).append(".png").toString());
                                    ++i;
                                }
                                repaintFrame();
                                repaintFrame();
                                repaintFrame();
                                // These shared images load only when still null, so they are kept
                                // across later returns to state 2.
                                if (dialogImage == null) {
                                    dialogImage = Util.loadImage("/j11.png");
                                }
                                repaintFrame();
                                repaintFrame();
                                // Text is wrapped to 30 px inside each side for the info page and
                                // 15 px for the second block.
                                labels = Util.wrapText(GameStrings.skillTexts[0], screenWidth - 60);
                                names = Util.wrapText("游戏名称：醉仙侠2\n发行商：示例发行\n提供商：EXAMPLEGAME\n客服电话：010-55550000\n客服信箱：\nservice@support.example\n公司网站：www.publisher.example",
                                        screenWidth - 30);
                                repaintFrame();
                                repaintFrame();
                                if (uiImages == null) {
                                    uiImages = new Image[3];
                                    i = 0;
                                    while (i < uiImages.length) {
                                        uiImages[i] = Util.loadImage(new StringBuffer().append("/ui/dkk").append(i).append(".png").toString());
                                        ++i;
                                    }
                                }
                                repaintFrame();
                                if (arrowImage == null) {
                                    arrowImage = Util.loadImage("/ui/jt2.png");
                                }
                                setState(3);
                                break;
                            case 3:
                                update3();
                                break;
                            case 4:
                                startGame();
                                break;
                            case 5:
                                // Gameplay: setMenuState(1) is applied on every tick, then
                                // gameState picks the sub-screen update.
                                setMenuState(1);
                                switch (gameState) {
                                    default:
                                        break;
                                    case 10:
                                        // While dirty is set, state 10 does nothing and waits for
                                        // it to clear.
                                        if (!dirty) {
                                            update();
                                            update2();
                                        }
                                        break;
                                    case 11:
                                        update2();
                                        break;
                                    case 12:
                                        dataLoader.handleInput();
                                        break;
                                    case 14:
                                        updateInteraction();
                                        break;
                                    case 15:
                                        RewardScreen.applyReward();
                                        break;
                                    case 16:
                                        // Sub-state 16 acts only on the back key. A descIndex of 0
                                        // to 9 resets the effect, moves one step on and returns to
                                        // play (11); 60 clears all auto-move flags and reloads
                                        // through state 2; any other value stays here.
                                        if (backPressed) {
                                            playSound();
                                            switch (descIndex) {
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
                                                    ++autoMoveSteps;
                                                    gameState = 11;
                                                    break;
                                                case 60:
                                                    battleStarted = false;
                                                    autoMoving = false;
                                                    dirty = false;
                                                    autoMoveSteps = 0;
                                                    autoPlay = false;
                                                    lastDirection = 1;
                                                    setState(2);
                                                    break;
                                            }
                                        }
                                        break;
                                    // Choice dialog: up and down move the cursor descOffset, kept
                                    // between 0 and the last entry of dialogPages.
                                    case 17:
                                        boolean answered = false;
                                        if (upPressed) {
                                            playSound();
                                            --descOffset;
                                            if (descOffset < 0) {
                                                descOffset = 0;
                                            }
                                        }
                                        if (downPressed) {
                                            playSound();
                                            ++descOffset;
                                            if (descOffset > dialogPages.length - 1) {
                                                descOffset = dialogPages.length - 1;
                                            }
                                        }
                                        if (actionPressed || confirmPressed) {
                                            playSound();
                                            // The chosen answer decides how many steps
                                            // autoMoveSteps advances, and descLines picks the rule
                                            // set. For example, with descLines 5 the third option
                                            // (descOffset 2) adds 16.
                                            switch (descLines) {
                                                case 5:
                                                    if (descOffset == 0) {
                                                        ++autoMoveSteps;
                                                    }
                                                    if (descOffset == 1) {
                                                        autoMoveSteps += 9;
                                                    }
                                                    if (descOffset == 2) {
                                                        autoMoveSteps += 16;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 10:
                                                    if (descOffset == 1) {
                                                        ++choiceCount;
                                                    }
                                                    ++autoMoveSteps;
                                                    answered = true;
                                                    break;
                                                case 11:
                                                    if (descOffset == 0) {
                                                        ++choiceCount;
                                                    }
                                                    ++autoMoveSteps;
                                                    answered = true;
                                                    break;
                                                case 12:
                                                    if (descOffset == 2) {
                                                        ++choiceCount;
                                                    }
                                                    // choiceCount keeps a tally of certain answers
                                                    // across dialogs. If picking option 2 here brings it
                                                    // from 2 to 3, the jump becomes 3 steps instead of
                                                    // 1.
                                                    if (choiceCount < 3) {
                                                        ++autoMoveSteps;
                                                    } else {
                                                        autoMoveSteps += 3;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 13:
                                                    // Only option 1 counts here and moves one step; any
                                                    // other option moves four.
                                                    if (descOffset == 1) {
                                                        ++choiceCount;
                                                        ++autoMoveSteps;
                                                    } else {
                                                        autoMoveSteps += 4;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 14:
                                                    if (descOffset == 0) {
                                                        ++choiceCount;
                                                    }
                                                    // Here the threshold is 2: once the tally reaches 2,
                                                    // the step is 2 instead of 1.
                                                    if (choiceCount < 2) {
                                                        ++autoMoveSteps;
                                                    } else {
                                                        autoMoveSteps += 2;
                                                    }
                                                    answered = true;
                                                    break;
                                                case 15:
                                                    if (descOffset == 0) {
                                                        ++choiceCount;
                                                    }
                                                    ++autoMoveSteps;
                                                    answered = true;
                                                    break;
                                                // For a descLines value with no case, answered stays
                                                // false and the dialog stays open.
                                                default:
                                                    break;
                                            }
                                        }
                                        if (answered) {
                                            // Dialog data is dropped only after an answer, and
                                            // play resumes at sub-state 11.
                                            dialogPages = null;
                                            dialogQuestion = null;
                                            gameState = 11;
                                        }
                                        break;
                                    case 20:
                                        updateSubState();
                                        break;
                                    case 30:
                                    case 31:
                                        // State 30 updates the shop scene each tick, while 31 only
                                        // waits; in both, a dialogTick of 1 tears the scene down
                                        // and returns to sub-state 11.
                                        if (dialogTick == 0) {
                                            if (gameState != 31) {
                                                dialogScene.update();
                                            }
                                        } else if (dialogTick == 1) {
                                            dialogTick = 0;
                                            dialogScene.release();
                                            dialogScene = null;
                                            setState2(11);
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
                                setMenuState(1);
                                // Timed display: cgIndex climbs to 120, and choiceIndex moves on
                                // each time frameTick passes 20 (then restarts at 0) until it
                                // reaches 6.
                                if (cgIndex < 120) {
                                    ++cgIndex;
                                }
                                if (choiceIndex != 6 && frameTick > 20) {
                                    ++choiceIndex;
                                    frameTick = 0;
                                }
                                // Back leaves at any time, marking the exit and going to state 4.
                                if (backPressed) {
                                    playSound();
                                    exitRequested = true;
                                    setState(4);
                                }
                                break;
                            case 46:
                                // Battle screen: the animator updates only while gameState is 11.
                                setMenuState(2);
                                if (gameState == 11) {
                                    animator.update();
                                }
                                break;
                            case 47:
                                // The result is read before animator is set to null below, which
                                // ends the battle screen's hold on it.
                                boolean battleLost = animator.battleLost;
                                // Attack is raised to at least 1 after a battle, so it is never
                                // left at zero or below.
                                if (currentStage.getAttack() <= 0) {
                                    currentStage.setAttack(1);
                                }
                                animator = null;
                                // After a loss: if isBusy is not set, or the chapter is not 11, go
                                // back to state 2. Only a loss while busy in chapter 11 starts the
                                // cartoon and refreshes stats. After a win while busy, the cartoon
                                // starts; all paths that don't return to state 2 go on to state 4.
                                if (battleLost) {
                                    if (!isBusy) {
                                        setState(2);
                                        break;
                                    }
                                    isBusy = false;
                                    if (chapter != 11) {
                                        setState(2);
                                        break;
                                    }
                                    startCartoon(chapter);
                                    currentStage.refreshStats();
                                } else if (isBusy) {
                                    isBusy = false;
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
                        ((Canvas) this).repaint();
                    } else if (!autoMoving) {
                        ((Canvas) this).repaint();
                        ((Canvas) this).serviceRepaints();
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
}
