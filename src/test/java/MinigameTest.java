import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hand-gesture minigame (gameState 20) behind the mechanism of scene 2 (7,4): the prompt, the
 * start/help panel, the hands sliding in, the answers *, 0 and #, the timer, failure, leaving with the
 * right soft key, and the win that opens the mechanism for good. The tests share one game and run in
 * name order; the win comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MinigameTest {

    @BeforeClass
    public static void start() {
        World.toTitle();
        World.newGame();
    }

    /** Faces the mechanism and presses 5: its yes/no prompt. */
    static void prompt() {
        World.goTo(2, 7, 6, 0);
        World.use(Play.UP, 66);
        Play.await(() -> Play.num("gameState") == 14, 3000);
        assertEquals("是否要打开机关？", World.box());
    }

    @Test
    public void a_theRightSoftKeySaysNoAndStepsBack() {
        prompt();
        int y = World.player().y;
        World.pressUntil(Play.SOFT_RIGHT, () -> Play.num("gameState") == 11);
        Play.await(() -> World.player().y > y, 3000);
        assertNotNull(World.actor(66));
    }

    /** Answers the prompt with 5 and waits for the start panel. */
    static void open() {
        prompt();
        World.pressUntil(Play.FIRE, () -> Play.num("gameState") == 20);
        assertEquals("the three buttons", 3, Play.num("viewCount"));
        assertFalse(World.bool("minigameStarted"));
    }

    /** The front hand once it has slid in: the queue's first visible hand that has arrived. */
    static ActorView front() {
        ActorView[] views = (ActorView[]) Play.get("views");
        for (int i = 0; i < Play.num("viewCount"); i++) {
            ActorView v = views[i];
            if (v != null && v.visible && v.id <= 2 && v.queueIndex == 0 && v.arrived && v.action == v.id + 3)
                return v;
        }
        return null;
    }

    static final int[] ANSWER = {'#', '*', '0'}; // paper, rock, scissors

    static void play() {
        World.pressUntil(Play.FIRE, () -> World.bool("minigameStarted"));
        Play.await(() -> front() != null, 5000);
    }

    @Test
    public void b_helpHasFourPagesAndTheRightSoftKeyClosesIt() {
        open();
        World.pressUntil(Play.DOWN, () -> Play.num("startMenuCursor") == 1);
        World.pressUntil(Play.FIRE, () -> World.bool("helpOpen"));
        for (int page = 1; page < 4; page++) {
            int p = page;
            World.pressUntil(Play.FIRE, () -> Play.num("helpPage") == p);
            assertArrayEquals(GraphicsUtil.wrapText(GameStrings.hintTexts[p], Game.screenWidth - 2 * GraphicsUtil.charWidth),
                    (String[]) Play.get("helpLines"));
        }
        World.pressUntil(Play.SOFT_RIGHT, () -> !World.bool("helpOpen"));
        World.pressUntil(Play.UP, () -> Play.num("startMenuCursor") == 0);
        play();
        World.pressUntil(Play.SOFT_RIGHT, () -> Play.num("gameState") == 11);
        assertNotNull("the mechanism stays", World.actor(66));
    }

    @Test
    public void c_aWrongHandFails() {
        open();
        play();
        World.press(ANSWER[(front().id + 1) % 3]);
        Play.await(() -> Play.num("gameState") == 14, 5000);
        assertEquals("【猜拳错误】机关开启失败", World.box());
        World.closeBox();
        assertNotNull(World.actor(66));
    }

    @Test
    public void d_theTimerRunningOutFails() {
        open();
        play();
        assertEquals(400, Play.num("timeLimit"));
        int elapsed = Play.num("elapsed");
        Play.await(() -> Play.num("elapsed") > elapsed, 3000);
        World.set("elapsed", 395);
        Play.await(() -> Play.num("gameState") == 14, 5000);
        assertEquals("【时间用尽】机关开启失败", World.box());
        World.closeBox();
    }

    @Test
    public void e_fourRightAnswersOpenTheMechanismForGood() {
        open();
        play();
        for (int hand = 0; hand < 4; hand++) {
            int cleared = hand;
            Play.await(() -> front() != null || Play.num("handsCleared") > cleared, 5000);
            World.press(ANSWER[front().id]);
            Play.await(() -> Play.num("handsCleared") > cleared, 3000);
        }
        Play.await(() -> Play.num("gameState") == 14, 5000);
        assertEquals("成功开启机关", World.box());
        assertTrue(ProgressData.mechanismOpened[2][0]);
        World.closeBox();
        Play.await(() -> Play.num("gameState") == 14, 3000);
        assertEquals("获得成就" + GameDataTables.achievementTitles[1], World.box());
        World.closeBox();
        World.goTo(2, 7, 6, 0);
        assertNull("opened for good", World.actor(66));
    }
}
