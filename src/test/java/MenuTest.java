import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu (gameState 12) on a new game, each page driven through the keys from the world:
 * the left soft key opens the menu, the right one goes back a step. The tests share one game and
 * each starts with the hero walking in the first scene.
 */
public class MenuTest {

    @BeforeClass
    public static void start() {
        Play.toTitle();
        World.newGame();
    }

    static boolean walking() {
        return Play.num("screenState") == 5 && Play.num("gameState") == 11 && !(Boolean) Play.get("cartoonRunning") && !Game.inputLocked;
    }

    @Before
    public void walkingInTheWorld() {
        if (Play.num("gameState") == 12) {
            GameMenuScreen.messageShowing = false;
            Play.game.setGameState(11);
        }
        Play.await(() -> Play.num("screenState") == 3 || walking(), 30000);
        if (Play.num("screenState") == 3)
            World.newGame();
    }

    /**
     * Presses a key and holds it until the game has taken it (the handler clears its flag), so a
     * slow tick cannot lose it; every menu handler takes a key once.
     */
    static void press(int key) {
        Play.game.keyPressed(key);
        long end = System.currentTimeMillis() + 5000;
        while ((Game.actionPressed || Game.confirmPressed || Game.backPressed || Game.upPressed || Game.downPressed
                || Game.leftPressed || Game.rightPressed) && System.currentTimeMillis() < end)
            Play.sleep(10);
        Play.game.keyReleased(key);
        Play.sleep(60);
    }

    static GameMenuScreen menu() {
        return (GameMenuScreen) Play.get("menuScreen");
    }

    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the menu with the left soft key, waits for the slots to slide in, and opens a page. */
    static void page(int slot) {
        press(Play.SOFT_LEFT);
        Play.await(() -> Play.num("gameState") == 12 && (Boolean) field(menu(), "opened"), 15000);
        for (int i = 0; i < slot; i++)
            press(Play.DOWN);
        press(Play.FIRE);
        assertEquals(slot + 1, GameMenuScreen.screenState);
        paint();
    }

    /** Paints the menu as Game.drawGame does; a fault in a page's paint fails the test. */
    static void paint() {
        menu().paint(Image.createImage(240, 320).getGraphics());
    }

    /** Reads the message the page shows and closes it with 5. */
    static String message() {
        assertTrue(GameMenuScreen.messageShowing);
        paint();
        String text = GameMenuScreen.messageText;
        press(Play.FIRE);
        assertFalse(GameMenuScreen.messageShowing);
        return text;
    }

    /** The right soft key goes back to the slots, and once more slides them out to the world. */
    static void leave() {
        press(Play.SOFT_RIGHT);
        assertEquals(0, GameMenuScreen.screenState);
        press(Play.SOFT_RIGHT);
        Play.await(() -> Play.num("gameState") == 11, 5000);
        assertNull(Play.get("menuScreen"));
    }

    /** Status: level, HP/MP/EXP bars and the stat rows of the player's stats; right soft leaves. */
    @Test
    public void statusPageShowsTheStatsAndTheMenuLeaves() {
        Game.currentStage.setLife(Game.currentStage.computeMaxLife() / 2);
        page(0);
        leave();
    }

    /**
     * Skills: learn and upgrade for gold at the player's level; too little gold or level says so
     * and changes nothing. The levels are those after the story's "装备复原" (ts.say 20): level 1,
     * only the first skill learned.
     */
    @Test
    public void skillsLearnAndUpgradeForGoldAndLevel() {
        AchievementState stage = Game.currentStage;
        stage.updateLevel(1);
        AchievementState.slotLevels = new int[] {0, -1, -1, -1, -1, -1};
        stage.rebuildActiveSlots();
        stage.gold = stage.slots[0].upgradeCost;
        page(1);
        press(Play.FIRE);
        press(Play.FIRE);
        paint();
        press(Play.FIRE);
        assertEquals("升级成功", message());
        assertEquals(1, AchievementState.slotLevels[0]);
        assertEquals(1, stage.slots[0].level);
        assertEquals(0, stage.gold);

        press(Play.FIRE);
        press(Play.FIRE);
        press(Play.FIRE);
        assertEquals("金钱不够", message());
        assertEquals(1, stage.slots[0].level);

        // The second skill is learned at level 5 (CropStats.learnLevel).
        press(Play.DOWN);
        stage.gold = stage.slots[1].upgradeCost;
        press(Play.FIRE);
        press(Play.FIRE);
        press(Play.FIRE);
        assertEquals("人物等级不够", message());
        assertEquals(-1, stage.slots[1].level);
        stage.updateLevel(stage.slots[1].learnLevel);
        press(Play.FIRE);
        press(Play.FIRE);
        press(Play.FIRE);
        assertEquals("升级成功", message());
        assertEquals(0, stage.slots[1].level);
        assertEquals(0, stage.gold);
        leave();
    }

    /**
     * Equipment: each of the four pieces moves to the next item for its gold at its level; too
     * little level or gold says so and changes nothing.
     */
    @Test
    public void equipmentUpgradesEachPieceForGoldAndLevel() {
        AchievementState stage = Game.currentStage;
        page(2);
        for (int piece = 0; piece < 4; piece++) {
            CharacterInfo before = stage.equippedItems[piece];
            stage.updateLevel(before.requiredLevel - 1);
            stage.gold = before.cost;
            press(Play.FIRE);
            press(Play.FIRE);
            paint();
            press(Play.FIRE);
            assertEquals("人物等级不够", message());
            stage.updateLevel(before.requiredLevel);
            stage.gold = before.cost - 1;
            press(Play.FIRE);
            press(Play.FIRE);
            press(Play.FIRE);
            assertEquals("金钱不够", message());
            assertSame(before, stage.equippedItems[piece]);
            stage.gold = before.cost;
            press(Play.FIRE);
            press(Play.FIRE);
            press(Play.FIRE);
            assertEquals("升级成功", message());
            assertEquals(before.index + 1, stage.equippedItems[piece].index);
            assertEquals(before.index + 1, stage.attributes[4 + piece]);
            assertEquals(0, stage.gold);
            press(Play.DOWN);
        }
        leave();
    }

    /**
     * Items: a potion restores HP and is used up; selling pays 10 gold, for the row chosen even after
     * backing out of the confirmation; materials have their own tab.
     */
    @Test
    public void itemsUsePotionSellAndMaterialsTab() {
        AchievementState stage = Game.currentStage;
        stage.inventory.entries = null;
        stage.inventory.add(0, 2);
        stage.inventory.add(4, 3);
        int max = stage.computeMaxLife();
        stage.setLife(1);
        stage.gold = 0;
        page(3);
        press(Play.FIRE);
        paint();
        press(Play.FIRE);
        press(Play.FIRE);
        paint();
        assertEquals(1 + max * 25 / 100, stage.getLife());
        assertEquals(1, stage.inventory.items[0].count);
        press(Play.FIRE);

        press(Play.DOWN);
        press(Play.FIRE);
        press(Play.DOWN);
        press(Play.FIRE);
        paint();
        press(Play.SOFT_RIGHT);
        press(Play.FIRE);
        press(Play.FIRE);
        assertEquals(10, stage.gold);
        assertEquals(2, stage.inventory.entries.length);
        assertEquals(2, stage.inventory.items[1].count);

        press(Play.RIGHT);
        paint();
        assertEquals(1, stage.inventory.specialItems.length);
        assertEquals(2, stage.inventory.specialItems[0].count);
        leave();
    }

    /** Tasks: the page shows the text of the task that is open, from /say/127.say. */
    @Test
    public void taskPageShowsTheOpenTask() {
        DialogScreen.markUnlocked(2);
        page(4);
        String[] lines = (String[]) field(Game.currentStage.taskScreen, "sayLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
            text.append(lines[i]);
        assertEquals(GraphicsUtil.readStringResource("/say/127.say", 2).replace("\n", ""), text.toString());
        leave();
    }

    /** Artifacts: an open one is upgraded for 500 gold a level; a locked one says so. */
    @Test
    public void artifactsUpgradeForGoldAndLockedOnesSaySo() {
        ArtifactMenu.unlocked[0] = true;
        ArtifactMenu.unlocked[1] = false;
        ArtifactMenu.levels[0] = 1;
        Game.currentStage.gold = 499;
        page(5);
        press(Play.FIRE);
        press(Play.FIRE);
        paint();
        press(Play.FIRE);
        assertEquals("金钱不够", message());
        assertEquals(1, ArtifactMenu.levels[0]);
        Game.currentStage.gold = 500;
        press(Play.FIRE);
        press(Play.FIRE);
        press(Play.FIRE);
        assertEquals("升级成功", message());
        assertEquals(2, ArtifactMenu.levels[0]);
        assertEquals(0, Game.currentStage.gold);
        press(Play.DOWN);
        press(Play.FIRE);
        assertEquals("此神器未开启", message());
        leave();
    }

    /** Achievements: a met one pays its reward once, an item or gold; an unmet one says so. */
    @Test
    public void achievementsPayTheirRewardOnce() {
        AchievementState stage = Game.currentStage;
        stage.inventory.entries = null;
        stage.gold = 0;
        AchievementState.achievementsDone[0] = true;
        AchievementState.rewardsClaimed[0] = false;
        AchievementState.achievementsDone[5] = true;
        AchievementState.rewardsClaimed[5] = false;
        AchievementState.achievementsDone[1] = false;
        page(6);
        press(Play.FIRE);
        assertEquals("获得淬火玄魄x2", message());
        assertEquals(4, stage.inventory.items[0].index);
        assertEquals(2, stage.inventory.items[0].count);
        press(Play.FIRE);
        assertEquals("奖励已领取", message());
        assertEquals(2, stage.inventory.items[0].count);
        press(Play.DOWN);
        press(Play.FIRE);
        assertEquals("成就尚未完成", message());
        for (int i = 1; i < 5; i++)
            press(Play.DOWN);
        press(Play.FIRE);
        assertEquals("获得金钱3000", message());
        assertEquals(3000, stage.gold);
        press(Play.FIRE);
        assertEquals("奖励已领取", message());
        assertEquals(3000, stage.gold);
        leave();
    }

    /** System: help text scrolls, music turns off and on, and "返回主菜单" goes back to the title. */
    @Test
    public void systemHelpMusicAndBackToTitle() {
        page(7);
        press(Play.DOWN);
        press(Play.DOWN);
        press(Play.FIRE);
        paint();
        assertTrue(Play.game.helpLines.length > 1);
        press(Play.DOWN);
        assertEquals(1, field(menu(), "helpScrollLine"));
        press(Play.SOFT_RIGHT);

        boolean music = Game.musicOn;
        press(Play.DOWN);
        press(Play.FIRE);
        assertEquals(music ? "音乐关闭" : "音乐开启", message());
        assertEquals(!music, Game.musicOn);
        press(Play.FIRE);
        message();
        assertEquals(music, Game.musicOn);

        press(Play.DOWN);
        press(Play.FIRE);
        paint();
        press(Play.FIRE);
        Play.await(() -> Play.num("screenState") == 3 && Play.num("gameState") == 1, 30000);
    }
}
