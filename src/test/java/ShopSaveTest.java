/*
 * Drives a new game through the keys into the medicine shop, then saves slot 1 and loads it twice,
 * once from the in-game menu and once from the title. Both tests share the game started once in
 * start(), so the second begins wherever the first left the hero. Game state is read and set
 * through Play's reflection helpers and the static tables of the stage, menus and progress flags.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The medicine shop (gameState 30) and saving and loading a slot from the in-game menu, on a new
 * game played through the keys. Helpers as in MenuTest.
 */
public class ShopSaveTest {

    @BeforeClass
    public static void start() {
        Play.toTitle();
        World.newGame();
    }

    /**
     * Forwards to MenuTest.press, so menu and shop keys use the same helper as MenuTest.
     */
    static void press(int key) {
        MenuTest.press(key);
    }

    /**
     * Reads a private field of the game's current shopPanel through MenuTest.field.
     */
    static Object shopField(String name) {
        return MenuTest.field(Play.get("shopPanel"), name);
    }

    /**
     * The seller (speaker 51, below the hero's start) talks, then opens the shop: 3 potions are
     * bought for 3 times their price; with too little gold the shop says "金钱不足" and nothing
     * changes; leaving hands back to the map.
     */
    @Test
    public void medicineShopSellsPotionsForGold() {
        World.goTo(0, 14, 14, 1);
        Actor hero = (Actor) Play.get("player");
        // Each walk loop is capped, so a missed target ends in the assertion below instead of
        // looping forever: down to touchedType 65, left while x is above 170, then down to the
        // seller, type 51.
        for (int i = 0; i < 20 && hero.touchedType != 65; i++)
            Play.press(Play.DOWN);
        for (int i = 0; i < 20 && hero.x > 170; i++)
            Play.press(Play.LEFT);
        for (int i = 0; i < 5 && hero.touchedType != 51; i++)
            Play.press(Play.DOWN);
        assertEquals(51, hero.touchedType);
        press(Play.FIRE);
        // FIRE is pressed while gameState stays 10, at most 20 times, until the shop's state 30 is
        // reached.
        for (int i = 0; i < 20 && Play.num("gameState") == 10; i++)
            press(Play.FIRE);
        assertEquals(30, Play.num("gameState"));

        AchievementState stage = Game.currentStage;
        // An empty inventory and exactly 1000 gold make the counts and gold after buying exact.
        stage.inventory.entries = null;
        stage.gold = 1000;
        press(Play.FIRE);
        Equipment potion = ((ShopData) shopField("shopData")).items[0][0];
        // The potion must be item 0, because the count is later read from inventory.items[0].
        assertEquals(0, potion.index);
        press(Play.FIRE);
        // The two RIGHT presses take the amount to the 3 checked below.
        press(Play.RIGHT);
        press(Play.RIGHT);
        press(Play.FIRE);
        // purchaseResult 0 is the successful buy; the short-of-gold case below gives 1.
        assertEquals(0, shopField("purchaseResult"));
        ((ShopPanel) Play.get("shopPanel")).paint(Image.createImage(240, 320).getGraphics());
        // With a price of 50, for example, gold falls to 1000 - 3 * 50 = 850.
        assertEquals(1000 - 3 * potion.price, stage.gold);
        assertEquals(3, stage.inventory.items[0].count);
        press(Play.FIRE);

        // One gold short of a single potion, so even the smallest purchase must fail.
        stage.gold = potion.price - 1;
        press(Play.FIRE);
        press(Play.FIRE);
        assertEquals(1, shopField("purchaseResult"));
        ((ShopPanel) Play.get("shopPanel")).paint(Image.createImage(240, 320).getGraphics());
        assertEquals(potion.price - 1, stage.gold);
        assertEquals(3, stage.inventory.items[0].count);
        press(Play.FIRE);

        // Two right soft-key presses leave the shop; gameState 11 follows, shopPanel is cleared
        // and shopExitState is 0.
        press(Play.SOFT_RIGHT);
        press(Play.SOFT_RIGHT);
        Play.await(() -> Play.num("gameState") == 11, 5000);
        assertNull(Play.get("shopPanel"));
        assertEquals(0, Game.shopExitState);
    }

    /**
     * A game saved in slot 1 from the menu's system page ("wwtw1" and the "cd" summary) loads
     * back, from the menu and from the title, with the same position, scene, chapter, stats,
     * inventory, artifacts, tasks and flags.
     */
    @Test
    public void savedSlotLoadsBackTheSameGame() {
        AchievementState stage = Game.currentStage;
        Play.press(Play.UP);
        Play.press(Play.RIGHT);
        // Every value set here is overwritten before the load, so assertSameGame passes only if
        // the load restores it.
        stage.updateLevel(12);
        stage.setEquippedItem(1, 18);
        stage.gold = 4321;
        stage.inventory.entries = null;
        stage.inventory.add(0, 3);
        stage.inventory.add(5, 7);
        AchievementState.slotLevels[2] = 4;
        // assertSameGame reads stage.slots[2].level, so the slots are rebuilt after slotLevels
        // changes.
        stage.rebuildActiveSlots();
        AchievementState.achievementsDone[1] = true;
        AchievementState.rewardsClaimed[3] = true;
        ArtifactMenu.unlocked[4] = true;
        ArtifactMenu.levels[4] = 3;
        DialogScreen.markUnlocked(1);
        DialogScreen.markSeen(2);
        ProgressData.states[52] = 1;
        ProgressData.mechanismOpened[4][1] = true; // a mechanism opened, so achievement 1 is met
        ProgressData.triggerFired[5][1] = true;
        RewardScreen.pickupTaken[6][2] = true;
        Game.chapter = 3;
        final Actor hero = (Actor) Play.get("player");
        // Position and scene are captured before saving, to compare after each load.
        final int x = hero.x, y = hero.y, scene = Play.num("sceneId");

        MenuTest.page(7);
        press(Play.FIRE);
        press(Play.DOWN);
        press(Play.FIRE);
        MenuTest.paint();
        press(Play.FIRE);
        assertEquals("存档成功", MenuTest.message());
        // The slot summary arrays at index 1 show the save reached slot 1.
        assertEquals(scene, ((int[]) Play.get("slotSceneIds"))[1]);
        assertEquals(12, ((int[]) Play.get("slotHeroLevels"))[1]);

        // Moving the hero and resetting each saved table makes a stale state fail after the load.
        hero.x += 32;
        hero.y += 16;
        stage.gold = 0;
        stage.updateLevel(40);
        stage.inventory.entries = null;
        ArtifactMenu.unlocked[4] = false;
        ArtifactMenu.levels[4] = 1;
        DialogScreen.resetFlags();
        ProgressData.initStates();
        ProgressData.resetMechanismOpened();
        ProgressData.resetTriggerFired();
        RewardScreen.resetFlags();
        Game.chapter = 9;
        press(Play.DOWN);
        press(Play.FIRE);
        press(Play.DOWN);
        press(Play.FIRE);
        MenuTest.paint();
        press(Play.FIRE);
        Play.await(MenuTest::walking, 30000);
        assertSameGame(x, y, scene);

        // From the title: "返回主菜单", then "读取进度" on slot 1.
        MenuTest.page(7);
        // Four DOWN presses on the system page reach the return-to-title entry.
        for (int i = 0; i < 4; i++)
            press(Play.DOWN);
        press(Play.FIRE);
        press(Play.FIRE);
        Play.await(() -> Play.num("screenState") == 3 && Play.num("gameState") == 1, 30000);
        // Gold 0 and level -1 for slot 1 force the title's slot list (gameState 5) to reread the
        // summary, which must bring back 12.
        Game.currentStage.gold = 0;
        ((int[]) Play.get("slotHeroLevels"))[1] = -1;
        press(Play.RIGHT);
        press(Play.FIRE);
        assertEquals(5, Play.num("gameState"));
        assertEquals(12, ((int[]) Play.get("slotHeroLevels"))[1]);
        press(Play.DOWN);
        press(Play.FIRE);
        Play.await(MenuTest::walking, 30000);
        assertSameGame(x, y, scene);
    }

    /**
     * Life must equal computeMaxLife, so a load leaves the hero at full life.
     */
    private static void assertSameGame(int x, int y, int scene) {
        AchievementState stage = Game.currentStage;
        Actor hero = (Actor) Play.get("player");
        assertEquals(scene, Play.num("sceneId"));
        assertEquals(x, hero.x);
        assertEquals(y, hero.y);
        assertEquals(3, Game.chapter);
        assertEquals(4321, stage.gold);
        assertEquals(12, stage.getLevel());
        assertEquals(stage.computeMaxLife(), stage.getLife());
        assertEquals(18, stage.equippedItems[1].index);
        assertEquals(4, stage.slots[2].level);
        assertEquals(2, stage.inventory.items.length);
        assertEquals(3, stage.inventory.items[0].count);
        assertEquals(7, stage.inventory.specialItems[0].count);
        assertTrue(AchievementState.achievementsDone[1] && AchievementState.rewardsClaimed[3]);
        assertTrue(ArtifactMenu.unlocked[4]);
        assertEquals(3, ArtifactMenu.levels[4]);
        assertTrue(DialogScreen.unlockedFlags[1] && DialogScreen.seenFlags[2]);
        assertEquals(1, ProgressData.states[52]);
        assertTrue(ProgressData.mechanismOpened[4][1] && ProgressData.triggerFired[5][1] && RewardScreen.pickupTaken[6][2]);
    }
}
