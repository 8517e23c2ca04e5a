import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cut-scene scripts (runScriptStep) and the story, played from a new game: the prologue's cartoons 1
 * to 3 (camera, talk, moves, hide/show, waits, popups, the dimmed help and task boxes of commands 18
 * and 34, the choice, the story text), the two tutorials, the chapter marker of the hub (25,4),
 * the effects and transitions, the pictures the right soft key skips, the boss and the ending that
 * returns to the title. The tests share one game and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldScriptTest {

    @BeforeClass
    public static void start() {
        World.toTitle();
    }

    /** Walks from the hub's start column to the chapter marker on column 25 and over its bar, northward. */
    static void crossMarker(int row) {
        World.goTo(0, 25, row + 2, 0);
        World.walk(Play.UP, () -> World.bool("cartoonRunning"));
    }

    /**
     * The prologue: cartoon 1 (talk, moves, the artifact and the level reset of ts.say 20, the dimmed
     * boxes) chains on to cartoon 2 (choice, story) and cartoon 3, whose end starts the artifact tutorial.
     */
    @Test
    public void a_theNewGameScriptRunsThroughTheProloguesThreeCutScenes() {
        World.pressUntil(Play.FIRE, () -> Play.num("screenState") != 3);
        World.pressUntil(Play.SOFT_RIGHT, () -> Play.num("screenState") == 5);
        assertEquals(1, Game.chapter);
        World.runScript();
        assertTrue(World.seen.toString(), World.seen.contains("state 10"));
        assertTrue(World.seen.contains("box 获得神器【八卦图】！"));
        assertTrue(World.seen.contains("box 修为尽失，一切从头开始。"));
        assertEquals(1, Game.currentStage.getLevel());
        assertTrue("command 18", World.seen.contains("dimmed " + GraphicsUtil.readStringResource("/say/help.say", 0)));
        assertTrue("command 34", World.seen.contains("dimmed " + GraphicsUtil.readStringResource("/say/rw.say", 0)));
        assertFalse("command 17 ends the dimming", World.bool("isSpeaking"));
        assertTrue(ArtifactMenu.unlocked[0]);
        assertTrue(World.seen.contains("state 17"));
        assertTrue(World.seen.contains("state 16"));
        assertTrue(World.seen.contains("box " + GraphicsUtil.readStringResource("/say/ts.say", 1)));
        assertTrue(World.seen.contains("box " + GraphicsUtil.readStringResource("/say/ts.say", 2)));
        assertEquals(4, Game.chapter);
        assertEquals(1, Play.num("sceneId"));
        assertTrue(Game.tutorialActive);
    }

    /** The artifact tutorial starts with the new game's gold, so its upgrade of 八卦图 goes through. */
    @Test
    public void b_theArtifactTutorialUpgradesWithTheNewGamesGoldThenTheAchievementTutorialRuns() {
        assertEquals(500, Game.currentStage.gold);
        World.followTutorial(0, 5);
        assertEquals("upgraded 八卦图", 2, ArtifactMenu.levels[0]);
        assertTrue(Game.currentStage.achievementsDone[0]);
        assertEquals("获得成就【法宝初现】", World.box());
        World.closeBox();
        assertTrue("closing the award starts tutorial 1", Game.tutorialActive);
        World.followTutorial(1, 6);
        assertTrue("reward claimed", AchievementState.rewardsClaimed[0]);
        Play.await(World::walking, 5000);
        assertFalse(Game.tutorialActive);
    }

    @Test
    public void c_chapterFourPlaysEffectsAndPicturesUpToTheBossAndTheEnding() {
        World.trained();
        crossMarker(4);
        World.runScript();
        assertTrue(World.seen.toString(), World.seen.contains("effect 17"));
        assertTrue(World.seen.contains("effect 18"));
        assertTrue(World.seen.contains("effect 31"));
        assertTrue(World.seen.contains("picture"));
        assertTrue(World.seen.contains("battle"));
        assertTrue(World.seen.contains("effect 99"));
        assertTrue("the ending", World.seen.contains("state 16"));
        Play.await(() -> Play.num("screenState") == 3, 20000);
    }
}
