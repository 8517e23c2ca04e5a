import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fixed battle that ends a chapter: the chain of cut-scenes from chapter 8 runs cartoon 9, whose
 * last row (command 10, mode 2) raises the chapter, sets levelId and the catch, and the white flash
 * leads to the boss. Uses BattleTest's helpers.
 */
public class BossBattleTest {

    @BeforeClass
    public static void start() {
        Play.toTitle();
        BattleTest.newGame();
    }

    @Test
    public void chapterEndingScriptStartsTheBossBattleAndAWinGoesOnToTheNextCutScene() {
        Game.chapter = 8;
        BattleTest.call("startCartoon", 8);
        boolean caught = false;
        long end = System.currentTimeMillis() + 30000;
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
        assertTrue(Play.game.isBusy);
        assertEquals(10, Game.chapter);
        assertEquals(10, Play.num("levelId"));
        Enemy[] enemies = BattleTest.enemies();
        assertEquals(1, enemies.length);
        assertEquals(GameDataTables.enemyNames[23], enemies[0].name);
        // the first fixed battle of a game opens with the battle help
        BattleTest.awaitPhase(BattleTest.HELP);
        BattleTest.paint();
        BattleTest.press(Play.FIRE);

        int gold = Game.currentStage.gold;
        int wins = Game.battleTurn;
        BattleTest.fight();
        assertEquals(gold + 10, Game.currentStage.gold);
        assertEquals(wins + 1, Game.battleTurn);
        BattleTest.press(Play.FIRE);
        Play.await(() -> Play.num("screenState") == 5 && (Boolean) Play.get("autoMoving"), 10000);
        assertFalse(Play.game.isBusy);
    }
}
