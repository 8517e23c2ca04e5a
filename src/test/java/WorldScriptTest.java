import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cut-scene scripts (runScriptStep) and the story, played from a new game: cartoon 1 (camera, talk,
 * moves, hide/show, waits, popups, the dimmed help and task boxes of commands 18 and 34), the chapter
 * markers of the hub (25,12), (25,8) and (25,4) with the choice, the story text, the two tutorials,
 * the effects and transitions, the pictures the right soft key skips, the boss and the ending that
 * returns to the title. The tests share one game and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldScriptTest {

    @BeforeClass
    public static void start() {
        World.toTitle();
    }

    /** What a running script showed, sampled each round of runScript. */
    static Set<String> seen = new HashSet<String>();

    /** Plays the running script to its end as a player: 5 on talk, boxes and choices, the right soft key on story and pictures. */
    static void runScript() {
        seen.clear();
        long end = System.currentTimeMillis() + 90000;
        Play.await(() -> World.bool("autoMoving"), 5000);
        while (World.bool("autoMoving") || World.bool("caught") || !World.walking()) {
            assertTrue("the script ends", System.currentTimeMillis() < end);
            int screen = Play.num("screenState"), state = Play.num("gameState");
            if (screen == 3)
                return;
            if (World.bool("isCgShowing"))
                seen.add("picture");
            if (World.bool("effectRunning"))
                seen.add("effect " + ((int[]) Play.get("effectParams"))[0]);
            if (screen == 46)
                seen.add("battle");
            if (screen == 5 && state == 14)
                seen.add((World.bool("isSpeaking") ? "dimmed " : "box ") + World.box());
            if (screen == 5 && (state == 10 || state == 16 || state == 17))
                seen.add("state " + state);
            if (World.bool("isCgShowing") && Play.num("cgTimer") > 10 || screen == 5 && state == 16)
                World.press(Play.SOFT_RIGHT);
            else if (screen == 46 || screen == 5 && (state == 10 || state == 14 || state == 17))
                World.press(Play.FIRE);
            Play.sleep(50);
        }
    }

    /** Walks from the hub's start column to the chapter marker on column 25 and over its bar, northward. */
    static void crossMarker(int row) {
        World.goTo(0, 25, row + 2, 0);
        World.walk(Play.UP, () -> World.bool("autoMoving"));
    }

    @Test
    public void a_theNewGameScriptRunsToItsEnd() {
        World.pressUntil(Play.FIRE, () -> Play.num("screenState") != 3);
        World.pressUntil(Play.SOFT_RIGHT, () -> Play.num("screenState") == 5);
        assertEquals(1, Game.chapter);
        runScript();
        assertTrue(seen.toString(), seen.contains("state 10"));
        assertTrue(seen.contains("box 获得神器【八卦图】！"));
        assertTrue("command 18", seen.contains("dimmed " + GraphicsUtil.readStringResource("/say/help.say", 0)));
        assertTrue("command 34", seen.contains("dimmed " + GraphicsUtil.readStringResource("/say/rw.say", 0)));
        assertFalse("command 17 ends the dimming", World.bool("isSpeaking"));
        assertTrue(ArtifactMenu.unlocked[0]);
        assertEquals(2, Game.chapter);
        Actor wizard = World.actor(5);
        assertTrue("moved there and back", wizard.active && wizard.x == wizard.homeX);
    }

    @Test
    public void b_chapterTwoAsksAChoiceAndTellsTheStory() {
        crossMarker(12);
        runScript();
        assertTrue(seen.toString(), seen.contains("state 17"));
        assertTrue(seen.contains("state 16"));
        assertTrue(seen.contains("box " + GraphicsUtil.readStringResource("/say/ts.say", 1)));
        assertEquals(3, Game.chapter);
    }

    static Object menu(String name) {
        try {
            Field f = GameMenuScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(Play.get("menuScreen"));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Follows a tutorial's prompts: the left soft key opens the menu, the cursor goes to the asked slot, 5 does the rest. */
    static void followTutorial(int chapter, int slot) {
        long end = System.currentTimeMillis() + 60000;
        while (Game.tutorialActive && Game.tutorialChapter == chapter) {
            assertTrue("tutorial " + chapter + " ends", System.currentTimeMillis() < end);
            int state = Play.num("gameState");
            if (state == 11 && Game.tutorialStep == 1)
                World.press(Play.SOFT_LEFT);
            else if (state == 12 && !GameMenuScreen.messageShowing && Game.tutorialStep == 3 && (Integer) menu("cursorIndex") != slot)
                World.press(Play.DOWN);
            else if (state == 12 || state == 14)
                World.press(Play.FIRE);
            Play.sleep(50);
        }
    }

    @Test
    public void c_chapterThreeStartsTheArtifactThenTheAchievementTutorial() {
        crossMarker(8);
        runScript();
        assertEquals(4, Game.chapter);
        assertTrue(Game.tutorialActive);
        followTutorial(0, 5);
        assertEquals("upgraded 八卦图", 2, ArtifactMenu.levels[0]);
        assertTrue(Game.currentStage.unlockedItems[0]);
        assertEquals("获得成就【法宝初现】", World.box());
        World.closeBox();
        assertTrue("closing the award starts tutorial 1", Game.tutorialActive);
        followTutorial(1, 6);
        assertTrue("reward claimed", AchievementState.seenItems[0]);
        Play.await(World::walking, 5000);
        assertFalse(Game.tutorialActive);
    }

    @Test
    public void d_chapterFourPlaysEffectsAndPicturesUpToTheBossAndTheEnding() {
        crossMarker(4);
        runScript();
        assertTrue(seen.toString(), seen.contains("effect 17"));
        assertTrue(seen.contains("effect 18"));
        assertTrue(seen.contains("effect 31"));
        assertTrue(seen.contains("picture"));
        assertTrue(seen.contains("battle"));
        assertTrue(seen.contains("effect 99"));
        assertTrue("the ending", seen.contains("state 16"));
        Play.await(() -> Play.num("screenState") == 3, 20000);
    }
}
