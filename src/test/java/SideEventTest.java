import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The side events (cut-scenes 102-106 and 100) from a new game, played with the keys on the hub's
 * NPCs (row 22: 54, 52, 45, 43, 44, 53), the ferry (50) and the keeper (47) and villager 49 of scene 69
 * behind the hub's door at (36,27).
 */
public class SideEventTest {

    /** Plays the running event: 5 on talk and boxes, and the given answer on each quiz in turn. */
    static void play(int... answers) {
        World.seen.clear();
        int next = 0;
        long end = System.currentTimeMillis() + 60000;
        Play.await(() -> World.bool("cartoonRunning"), 5000);
        while (World.scripted() || World.settled()) {
            assertTrue("the event ends", System.currentTimeMillis() < end);
            int state = Play.num("gameState");
            if (state == 14)
                World.seen.add(World.box());
            if (state == 17 && Play.num("choiceCursor") < answers[next])
                World.press(Play.DOWN);
            else if (state == 17) {
                World.press(Play.FIRE);
                next++;
            } else if (state == 10 || state == 14)
                World.press(Play.FIRE);
            Play.sleep(50);
        }
        assertEquals("quizzes asked", answers.length, next);
    }

    /** Talks to the NPC of a type on row 22, from below. */
    static void talk(int col, int type) {
        World.goTo(0, col, 24, 0);
        World.use(Play.UP, type);
    }

    static String said() {
        StringBuilder s = new StringBuilder();
        for (String line : (String[]) Play.get("dialogLines"))
            s.append(line);
        return s.toString();
    }

    static boolean has(int item) {
        for (Equipment e : Game.currentStage.inventory.items)
            if (e != null && e.index == item)
                return true;
        return false;
    }

    /** The ferry below both ticket halves: variant 0, and the hero walks on from where he stands. */
    static void ferry() {
        talk(12, 50);
        Play.await(() -> Play.num("gameState") == 10, 3000);
        assertEquals(GraphicsUtil.readStringResource("/say/50.say", 0), said());
        int x = World.player().x, y = World.player().y;
        World.pressUntil(Play.FIRE, World::walking);
        assertEquals(x, World.player().x);
        assertEquals(y, World.player().y);
    }

    /** Talks to an NPC of scene 69 until its yes/no box asks the question. */
    static void ask(int col, int type, String question) {
        World.goTo(69, col, 7, 0);
        World.use(Play.UP, type);
        Play.await(() -> Play.num("gameState") == 10, 3000);
        World.pressUntil(Play.FIRE, () -> Play.num("gameState") == 14);
        assertEquals(question, World.box());
    }

    @Test
    public void theSideEventsRunFromANewGameToTheirRewardsAndTasks() {
        World.toTitle();
        World.newGame();
        ferry();
        // 54: a wrong answer ends the quiz with nothing; three right answers give the ticket
        talk(4, 54);
        play(0, 0, 2);
        assertTrue(World.seen.isEmpty());
        assertFalse(has(24));
        talk(4, 54);
        play(1, 0, 2);
        assertTrue(World.seen.contains("获得船票（上）"));
        assertTrue(has(24));
        talk(4, 54);
        Play.await(() -> Play.num("gameState") == 10, 3000);
        assertEquals(GraphicsUtil.readStringResource("/say/54.say", 5), said());
        World.pressUntil(Play.FIRE, World::walking);
        ferry();
        // 52: two right answers
        talk(8, 52);
        play(1, 0);
        assertTrue(World.seen.contains("获得小法力凝露"));
        assertTrue(has(23));
        // 45 asks, 43 and 44 tell, 45 rewards; then 53 teaches
        talk(16, 45);
        play(0);
        assertEquals(1, ProgressData.states[45]);
        talk(20, 43);
        World.pressUntil(Play.FIRE, World::walking);
        talk(28, 44);
        World.pressUntil(Play.FIRE, World::walking);
        assertEquals(2, ProgressData.states[43]);
        assertEquals(2, ProgressData.states[44]);
        talk(16, 45);
        play();
        assertTrue(World.seen.contains("获得通灵宝玉"));
        assertTrue(has(26));
        talk(34, 53);
        play();
        assertTrue(World.seen.contains("获得化生两仪技能"));
        assertTrue(Game.currentStage.inBattle);
        // the task page shows the last task opened
        MenuTest.page(4);
        StringBuilder task = new StringBuilder();
        for (String line : (String[]) MenuTest.field(Game.currentStage.taskScreen, "sayLines"))
            task.append(line);
        assertEquals(GraphicsUtil.readStringResource("/say/127.say", 3).replace("\n", ""), task.toString());
        MenuTest.leave();
        // scene 69 through the hub's door: the keeper (47) and villager 49 ask; "no" steps back, "yes" plays the chapter's cut-scene
        World.goTo(0, 36, 25, 1);
        World.walk(Play.DOWN, () -> Play.num("screenState") != 5);
        Play.await(() -> World.walking() && Play.num("sceneId") == 69, 20000);
        ask(7, 47, "是否挑战神兽？");
        int y = World.player().y;
        World.pressUntil(Play.SOFT_RIGHT, () -> Play.num("gameState") != 14);
        Play.await(() -> World.player().y > y, 3000);
        ask(11, 49, "是否返回七夕城？");
        assertEquals("准备好回去了吗？", said());
        int y49 = World.player().y;
        World.pressUntil(Play.SOFT_RIGHT, () -> Play.num("gameState") != 14);
        Play.await(() -> World.player().y > y49, 3000);
        ask(11, 49, "是否返回七夕城？");
        World.pressUntil(Play.FIRE, () -> World.bool("cartoonRunning"));
    }
}
