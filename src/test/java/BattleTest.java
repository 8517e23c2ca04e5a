import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Random battles (screenState 46) on a new game: the hero is set down beside the roaming monster of
 * scene 2 with moveToTile, the monster catches him in updateWorld, the white flash leads to the battle, and
 * the battle is fought with the keys. The tests share one game; a lost battle is in BossBattleTest.
 */
public class BattleTest {

    /** BattleScreen's phases. */
    static final int HELP = 0, MENU = 1, SKILL = 2, ITEM = 3, TARGET = 4, END = 8;

    @BeforeClass
    public static void start() {
        Play.toTitle();
    }

    @Before
    public void walkingInTheWorld() {
        Play.await(() -> Play.num("screenState") == 3 || walking(), 30000);
        if (Play.num("screenState") == 3)
            World.newGame();
    }

    /** A battle that a test left running is fought to its end with the plain attack. */
    @After
    public void fightToTheEnd() {
        long end = System.currentTimeMillis() + 30000;
        while (Play.num("screenState") == 46 && Play.get("battleScreen") != null && System.currentTimeMillis() < end) {
            int phase = phase();
            if (phase == MENU && (Integer) battle("commandIndex") != 0)
                press(Play.LEFT);
            else if (phase == HELP || phase == MENU || phase == TARGET || phase == END)
                press(Play.FIRE);
            else if (phase == SKILL || phase == ITEM)
                press(Play.SOFT_RIGHT);
            else
                Play.sleep(50);
        }
    }

    static boolean walking() {
        return Play.num("screenState") == 5 && Play.num("gameState") == 11 && !(Boolean) Play.get("cartoonRunning") && !Game.inputLocked;
    }

    static void press(int key) {
        MenuTest.press(key);
    }

    static void call(String name, Object... args) {
        World.call(name, args);
    }

    static Object battle(String name) {
        try {
            Field f = BattleScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(Play.get("battleScreen"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int phase() {
        return (Integer) battle("phase");
    }

    static Enemy[] enemies() {
        return (Enemy[]) battle("enemies");
    }

    static void awaitPhase(int phase) {
        Play.await(() -> phase() == phase, 10000);
    }

    /** Paints a frame as the host does; a fault in the battle's paint shows up as an exception there. */
    static void paint() {
        Play.game.paint(Image.createImage(240, 320).getGraphics());
    }

    /**
     * Sets the hero down two tiles from the roaming monster of scene 2 (it stands at tile 3, 10) and
     * waits for the catch, the flash and the battle's command menu. The monster stays away 300 ticks
     * after a catch unless the hero has gone through a door, so the hero first leaves by scene 2's door.
     */
    static void caughtInSceneTwo() {
        if (Play.get("respawnTimers") != null) {
            call("moveToTile", 2, 7, 16, 1);
            Play.await(() -> walking() && Play.num("sceneId") == 2, 10000);
            for (int i = 0; i < 20 && Play.get("respawnTimers") != null; i++) {
                Play.game.keyPressed(Play.DOWN);
                Play.sleep(250);
                Play.game.keyReleased(Play.DOWN);
            }
            Play.await(BattleTest::walking, 10000);
        }
        call("moveToTile", 2, 5, 10, 2);
        Play.await(() -> (Boolean) Play.get("caught"), 10000);
        assertEquals(5, Play.num("screenState"));
        Play.await(() -> Play.num("screenState") == 46, 10000);
        awaitPhase(MENU);
        paint();
    }

    /** How many 紫金丹 (item 0, the first HP potion) the hero holds. */
    static int potions() {
        Equipment[] items = Game.currentStage.inventory.items;
        for (int i = 0; items != null && i < items.length; i++)
            if (items[i].index == 0)
                return items[i].count;
        return 0;
    }

    /** Attacks (5 on 【攻】, 5 on the first target) until the result shows. */
    static void fight() {
        long end = System.currentTimeMillis() + 30000;
        while (Play.num("screenState") == 46 && phase() != END) {
            assertTrue(System.currentTimeMillis() < end);
            if (phase() == MENU)
                command(0);
            else if (phase() == TARGET || phase() == HELP)
                press(Play.FIRE);
            else
                Play.sleep(50);
        }
    }

    /** From the command menu: moves to command index and picks it. */
    static void command(int index) {
        while ((Integer) battle("commandIndex") != index)
            press(Play.RIGHT);
        press(Play.FIRE);
    }

    @Test
    public void roamingMonsterCatchesTheHeroIntoARandomBattleOfTheSceneTable() {
        caughtInSceneTwo();
        assertFalse(Play.game.fixedBattle);
        assertEquals(2, enemies().length);
        for (Enemy e : enemies()) {
            assertEquals(GameDataTables.enemyNames[1], e.name);
            assertEquals(5, e.level);
        }
    }

    @Test
    public void attackLowersTheChosenEnemysHp() {
        caughtInSceneTwo();
        command(0);
        assertEquals(TARGET, phase());
        press(Play.RIGHT);
        int hp = enemies()[1].hp;
        press(Play.FIRE);
        assertTrue(enemies()[1].hp < hp);
    }

    @Test
    public void skillCostsItsMpAndHitsTheTarget() {
        caughtInSceneTwo();
        int mp = Game.currentStage.getMagic();
        command(1);
        assertEquals(SKILL, phase());
        CropStats skill = Game.currentStage.activeSlots[0];
        paint();
        press(Play.FIRE);
        press(Play.FIRE);
        assertEquals(mp - skill.cost, Game.currentStage.getMagic());
        assertTrue(enemies()[0].hp < enemies()[0].maxHp);
    }

    /** 飞剑诀 (skill 1) hits every enemy, as its text says, so it asks for no target. */
    @Test
    public void allEnemySkillHitsEveryEnemyWithoutATarget() {
        World.trained();
        caughtInSceneTwo();
        command(1);
        press(Play.DOWN);
        assertEquals(1, Game.currentStage.activeSlots[1].id);
        press(Play.FIRE);
        assertNotEquals(TARGET, phase());
        assertTrue(enemies()[0].hp < enemies()[0].maxHp);
        assertTrue(enemies()[1].hp < enemies()[1].maxHp);
    }

    @Test
    public void skillWithTooLittleMpOnlySaysSo() {
        caughtInSceneTwo();
        Game.currentStage.setMagic(1);
        command(1);
        press(Play.FIRE);
        assertEquals(SKILL, phase());
        assertEquals("真气不足", battle("message"));
        assertEquals(1, Game.currentStage.getMagic());
        assertEquals(enemies()[0].maxHp, enemies()[0].hp);
        assertEquals(enemies()[1].maxHp, enemies()[1].hp);
    }

    @Test
    public void potionRestoresHpAndIsUsedUp() {
        caughtInSceneTwo();
        int potions = potions();
        Game.currentStage.inventory.add(0, 1);
        Game.currentStage.setLife(100);
        command(2);
        assertEquals(ITEM, phase());
        paint();
        press(Play.FIRE);
        assertEquals(100 + Game.currentStage.computeMaxLife() / 4, Game.currentStage.getLife());
        assertEquals(potions, potions());
    }

    @Test
    public void winPaysGoldAndExperienceCountsTheWinAndReturnsToTheMap() {
        World.trained();
        caughtInSceneTwo();
        int gold = Game.currentStage.gold;
        int need = Game.currentStage.getExpToNext();
        int wins = Game.battlesWon;
        fight();
        assertFalse((Boolean) battle("battleLost"));
        assertEquals(gold + 35, Game.currentStage.gold);
        assertEquals(need - 2 * 20, Game.currentStage.getExpToNext());
        assertEquals(wins + 1, Game.battlesWon);
        paint();
        press(Play.FIRE);
        Play.await(BattleTest::walking, 10000);
        assertEquals(2, Play.num("sceneId"));
    }
}
