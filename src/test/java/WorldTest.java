/*
 * Plays the world of a new game through the keys, on one game shared by every test, so the tests
 * run in name order and later ones depend on earlier ones. The class setup reaches the title and
 * runs the prologue and both tutorials through World, leaving the hero walking in scene 1. Each
 * test then places the hero with World.goTo, which calls moveToTile while the game is paused and
 * waits until he can walk again. Gold, opened chests, the inventory and achievements carry over
 * between tests.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The world of a new game (screenState 5): walking, talking, doors and the gate, chests, the big map
 * and the iceberg, played with the keys on the shipped data (walkthrough: a new game ends in scene 1,
 * whose door leads to scene 0, the hub; its doors on row 27 lead to scenes 2, 3, 11, 19 and 70). The tests share one game and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    @BeforeClass
    public static void start() {
        World.toTitle();
        // newGame must start on the title screen (screenState 3) that toTitle waits for.
        World.newGame();
    }

    @Test
    public void a_arrowsWalkScrollAndAreBlockedAndTheArrowPointsAtTheMarker() {
        // the prologue leaves the hero in scene 1; its door leads to the hub
        assertEquals(1, Play.num("sceneId"));
        // Leaving screenState 5 shows that the door's transition has begun; the next line waits
        // for the reload to finish in the hub.
        World.walk(Play.DOWN, () -> Play.num("screenState") != 5);
        Play.await(() -> World.walking() && Play.num("sceneId") == 0, 20000);
        assertEquals("昆仑", Game.levelNames[0]);
        // the chapter-4 marker (25,4) is off screen to the right: the blinking arrow points right
        World.goTo(0, 14, 6, 3);
        Play.await(() -> World.bool("showArrow"), 3000);
        assertEquals(3, Play.num("arrowDirection"));
        int x = World.player().x, cam = Play.num("mapOffsetX");
        // Walking right until the arrow hides must move the hero right and lower mapOffsetX as the
        // map scrolls.
        World.walk(Play.RIGHT, () -> !World.bool("showArrow"));
        assertTrue(World.player().x > x);
        assertTrue("the camera follows", Play.num("mapOffsetX") < cam);
        // the wall block at columns 32..34, rows 14..16 stops the hero
        World.goTo(0, 29, 15, 3);
        // 31 * 16 = 496 assumes 16-pixel tiles, so the wall's column 32 starts at 512.
        World.walk(Play.RIGHT, () -> World.player().x >= 31 * 16);
        // A raw press is used because walk asserts that its goal is reached, and a blocked hero
        // never reaches one; after 600 ms his x plus half his width must still be at most 512.
        Play.game.keyPressed(Play.RIGHT);
        Play.sleep(600);
        Play.game.keyReleased(Play.RIGHT);
        assertTrue(World.player().x + World.player().width / 2 <= 32 * 16);
    }

    @Test
    public void b_fiveFacingTheWizardOpensHisBubbleAndPagesIt() {
        World.goTo(0, 13, 14, 2);
        World.use(Play.LEFT, 5);
        Play.await(() -> Play.num("gameState") == 10, 3000);
        assertNotNull("the name bar in the bitmap font", Play.get("speakerNameImage"));
        String[] lines = (String[]) Play.get("dialogLines");
        String said = GraphicsUtil.readStringResource("/say/5.say", 0);
        // Only the first four characters are compared, since the text is split into lines and a
        // line may end early.
        assertEquals(said.substring(0, 4), lines[0].substring(0, 4));
        assertTrue(lines.length > 2);
        // the text types in; 5 shows the next page, the left soft key closes the last
        Play.await(() -> ((int[]) Play.get("charProgress"))[1] == lines[1].length(), 5000);
        World.pressUntil(Play.FIRE, () -> Play.num("lineIndex") == 2);
        // A new page has begun typing once charProgress[0] is above zero.
        Play.await(() -> ((int[]) Play.get("charProgress"))[0] > 0, 3000);
        World.pressUntil(Play.SOFT_LEFT, () -> Play.num("gameState") == 11);
        assertFalse(World.bool("inDialog"));
    }

    @Test
    public void c_doorsChangeSceneAndTheGateRefusesAndStepsBack() {
        World.goTo(0, 6, 25, 1);
        World.walk(Play.DOWN, () -> Play.num("screenState") != 5);
        Play.await(() -> World.walking(), 20000);
        assertEquals(2, Play.num("sceneId"));
        assertEquals("四神洞二", Game.levelNames[2]);
        World.goTo(0, 24, 25, 1);
        World.walk(Play.DOWN, () -> Play.num("screenState") != 5);
        Play.await(() -> World.walking() && Play.num("sceneId") == 19, 20000);
        // The gate refuses with a message box, which is gameState 14.
        World.walk(Play.UP, () -> Play.num("gameState") == 14);
        assertEquals("目前无法进入", World.box());
        // y is read before the box closes so the step back can be measured after blocked clears.
        int y = World.player().y;
        World.closeBox();
        Play.await(() -> !World.bool("blocked"), 3000);
        assertTrue("one step back", World.player().y > y);
        assertEquals(19, Play.num("sceneId"));
    }

    @Test
    public void d_aChestPaysOnceAndStaysOpenAfterTheSceneReloads() {
        World.goTo(0, 14, 15, 1);
        int gold = Game.currentStage.gold;
        World.use(Play.DOWN, 65);
        Play.await(() -> Play.num("gameState") == 15, 3000);
        World.pressUntil(Play.FIRE, () -> Play.num("gameState") == 11);
        // The chest pays exactly 200.
        assertEquals(gold + 200, Game.currentStage.gold);
        assertTrue(RewardScreen.pickupTaken[0][0]);
        // goTo reloads the scene, so the chest's action value of 1 comes from the saved pickup
        // flag rather than from the earlier opening.
        World.goTo(0, 14, 15, 1);
        assertEquals("opened", 1, World.actor(65).action);
        // Held for 400 ms against the opened chest, the hero must stay above it; 5 then must
        // neither open a screen nor pay.
        Play.game.keyPressed(Play.DOWN);
        Play.sleep(400);
        Play.game.keyReleased(Play.DOWN);
        assertTrue("the chest blocks", World.player().y < World.actor(65).y);
        World.press(Play.FIRE);
        Play.sleep(300);
        assertEquals(11, Play.num("gameState"));
        assertEquals(gold + 200, Game.currentStage.gold);
    }

    @Test
    public void e_theTenthChestGrantsTheCollectorAchievement() {
        World.goTo(11, 5, 10, 3);
        // With 9 chests already counted, this chest is the tenth.
        World.set("collectCount", 9);
        World.use(Play.RIGHT, 65);
        Play.await(() -> Play.num("gameState") == 15, 3000);
        // The achievement box opens only after the reward screen has been left.
        World.pressUntil(Play.FIRE, () -> Play.num("gameState") != 15);
        Play.await(() -> Play.num("gameState") == 14, 3000);
        assertEquals("获得成就" + GameDataTables.achievementTitles[22], World.box());
        assertEquals("打开10个宝箱", GameDataTables.achievementGoals[22]);
        World.closeBox();
    }

    /** How many 淬火玄石 (item 4) the hero holds. */
    static int stones() {
        int n = 0;
        // A null items array means none are held and gives 0; counts are added over every slot
        // holding item 4.
        for (int i = 0; Game.currentStage.inventory.items != null && i < Game.currentStage.inventory.items.length; i++)
            if (Game.currentStage.inventory.items[i].index == 4)
                n += Game.currentStage.inventory.items[i].count;
        return n;
    }

    @Test
    public void f_theIcebergNeedsFourStonesThenGivesItsArtifactForGood() {
        // Depends on test e, which opened the right chest of scene 11; the left one must still be
        // closed.
        assertTrue("the right chest of scene 11 was opened", RewardScreen.pickupTaken[11][1]);
        assertFalse(RewardScreen.pickupTaken[11][0]);
        World.goTo(11, 7, 8, 0);
        World.use(Play.UP, 68);
        Play.await(() -> Play.num("gameState") == 14, 3000);
        assertEquals("是否要融化冰山？（消耗4个淬火玄石）", World.box());
        // The first try, with too few stones, must be refused.
        World.press(Play.FIRE);
        Play.await(() -> World.box().equals("缺少足够的淬火玄石"), 3000);
        World.closeBox();
        // the left chest holds the other three stones
        World.goTo(11, 5, 10, 2);
        World.use(Play.LEFT, 65);
        Play.await(() -> Play.num("gameState") == 15, 3000);
        World.pressUntil(Play.FIRE, () -> Play.num("gameState") == 11);
        // Stones are counted after the left chest so the check below can show that exactly four
        // are used.
        int stones = stones();
        World.goTo(11, 7, 8, 0);
        World.use(Play.UP, 68);
        Play.await(() -> Play.num("gameState") == 14, 3000);
        World.press(Play.FIRE);
        Play.await(() -> World.box().equals("获得【神器】定海珠"), 3000);
        assertTrue(ArtifactMenu.unlocked[2]);
        assertEquals("four stones are used", stones - 4, stones());
        World.closeBox();
        // A second box, the achievement, follows the artifact box.
        Play.await(() -> Play.num("gameState") == 14, 3000);
        assertEquals("获得成就" + GameDataTables.achievementTitles[17], World.box());
        World.closeBox();
        // After a reload the iceberg actor is gone.
        World.goTo(11, 7, 8, 0);
        assertNull("melted for good", World.actor(68));
    }

    @Test
    public void g_fiveOnTheBigMapTravelsOrSaysTheLocationIsNotOpen() {
        World.goTo(0, 30, 25, 1);
        World.walk(Play.DOWN, () -> Play.num("screenState") != 5);
        Play.await(() -> World.walking() && Play.num("sceneId") == 70, 20000);
        // y below 170 places the hero on a location that is not open yet.
        World.walk(Play.UP, () -> World.player().y < 170);
        World.press(Play.FIRE);
        Play.await(() -> Play.num("gameState") == 14, 3000);
        assertEquals("时机未到未开启", World.box());
        World.closeBox();
        World.walk(Play.RIGHT, () -> World.player().x > 400);
        World.walk(Play.UP, () -> World.player().y < 80);
        // 5 is pressed until the scene changes, because travelling reloads the scene; this
        // location leads to scene 12.
        World.pressUntil(Play.FIRE, () -> Play.num("sceneId") != 70);
        Play.await(() -> World.walking(), 20000);
        assertEquals(12, Play.num("sceneId"));
    }
}
