import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fixed battle that ends a chapter: the chain of cut-scenes runs on to cartoon 9, whose last row
 * (command 10, mode 2) raises the chapter, sets levelId and the catch, and the white flash leads to the
 * boss. At the level that the prologue leaves the boss wins and the game goes back to the title; a
 * trained hero wins and the story goes on. Uses BattleTest's helpers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossBattleTest {

    @BeforeClass
    public static void start() {
        Play.toTitle();
        World.newGame();
    }

    /** Plays the chain of cut-scenes as a player until the boss battle's help shows. */
    static void toTheBoss() {
        boolean caught = false;
        long end = System.currentTimeMillis() + 60000;
        while (Play.num("screenState") != 46) {
            assertTrue(System.currentTimeMillis() < end);
            caught |= (Boolean) Play.get("caught");
            if ((Boolean) Play.get("isCgShowing"))
                Play.press(Play.SOFT_RIGHT);
            else if (Play.num("screenState") == 5 && Play.num("gameState") == 14)
                Play.press(Play.FIRE);
            else
                Play.sleep(10);
            assertTrue(Game.chapter <= 10);
        }
        assertTrue(caught);
        assertTrue(Play.game.fixedBattle);
        assertEquals(10, Game.chapter);
        assertEquals(10, Play.num("levelId"));
        Enemy[] enemies = BattleTest.enemies();
        assertEquals(1, enemies.length);
        assertEquals(GameDataTables.enemyNames[23], enemies[0].name);
        // the first fixed battle of a game opens with the battle help
        BattleTest.awaitPhase(BattleTest.HELP);
        BattleTest.paint();
        BattleTest.press(Play.FIRE);
    }

    @Test
    public void a_atTheProloguesLevelTheBossWinsAndTheGameGoesBackToTheTitle() {
        assertEquals(1, Game.currentStage.getLevel());
        World.goTo(0, 25, 6, 0);
        World.walk(Play.UP, () -> World.bool("cartoonRunning"));
        toTheBoss();
        BattleTest.fight();
        assertTrue((Boolean) BattleTest.battle("battleLost"));
        BattleTest.paint();
        BattleTest.press(Play.FIRE);
        Play.await(() -> Play.num("screenState") == 3, 20000);
    }

    @Test
    public void b_aTrainedHeroWinsAndTheNextCutSceneStarts() {
        World.newGame();
        World.trained();
        Game.chapter = 8;
        BattleTest.call("startCartoon", 8);
        toTheBoss();
        int gold = Game.currentStage.gold;
        int wins = Game.battlesWon;
        BattleTest.fight();
        assertEquals(gold + 10, Game.currentStage.gold);
        assertEquals(wins + 1, Game.battlesWon);
        BattleTest.press(Play.FIRE);
        Play.await(() -> Play.num("screenState") == 5 && (Boolean) Play.get("cartoonRunning"), 10000);
        assertFalse(Play.game.fixedBattle);
    }
}
