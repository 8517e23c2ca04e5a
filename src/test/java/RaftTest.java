import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The raft run of scene 3 (water rows 5..54, whirlpools of type 67, the far bank rows 1..4): the water
 * swaps the hero's sprite set, an active whirlpool capsizes him and he starts again on the south bank,
 * and the far bank grants the achievement. The tests share one game and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaftTest {

    @BeforeClass
    public static void start() {
        World.toTitle();
        World.newGame();
    }

    static Actor hero() {
        return ((Actor[]) Play.get("sprites"))[0];
    }

    @Test
    public void a_theWaterSwapsTheHerosSpriteSet() {
        World.goTo(0, 12, 25, 1);
        World.walk(Play.DOWN, () -> Play.num("screenState") != 5);
        Play.await(() -> World.walking() && Play.num("sceneId") == 3, 20000);
        assertEquals("arrives on the south bank", 56 * 16, World.player().y);
        Play.await(() -> Play.get("heroWalkSprite") == hero().animation, 3000); // set on the first tick after the reload
        World.walk(Play.UP, () -> World.bool("onRaft"));
        assertSame("the raft", Play.get("raftSprite"), hero().animation);
    }

    @Test
    public void b_anActiveWhirlpoolCapsizesTheRaftAndTheHeroStartsAgain() {
        World.goTo(3, 6, 47, 0);
        Actor whirlpool = World.actor(67);
        assertTrue(whirlpool.touches(World.player()));
        Play.await(() -> World.bool("capsizePending"), 15000);
        assertEquals("the raft capsizes", 8, hero().action);
        Play.await(() -> Play.num("gameState") == 14, 5000);
        assertEquals("船翻了重新开始", World.box());
        assertEquals(10 * 16, World.player().x);
        assertEquals(56 * 16, World.player().y);
        assertEquals(World.player().y, hero().y);
        World.closeBox();
        int y = World.player().y;
        World.walk(Play.UP, () -> World.player().y < y - 20);
    }

    @Test
    public void c_theFarBankGrantsTheAchievement() {
        World.goTo(3, 10, 8, 0);
        World.walk(Play.UP, () -> Play.num("gameState") == 14);
        assertTrue(World.player().y < 5 * 16);
        assertEquals("获得成就" + GameDataTables.achievementTitles[2], World.box());
        assertTrue(Game.currentStage.achievementsDone[2]);
        World.closeBox();
    }
}
