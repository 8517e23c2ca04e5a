/*
 * Checks three table-driven rules without a running game: inventory merging, sorting and removal,
 * crop skill values by level, and reward messages built from an index.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

    @Test
    public void inventoryMergesIdsSortsCategoriesAndRemovesOnlyWhatIsHeld() {
        Inventory inv = new Inventory();
        inv.add(0, 2);
        inv.add(4, 3);
        inv.add(0, 1);
        assertEquals(2, inv.entries.length);
        // Adding id 0 twice merges into one entry, so its count is 2 + 1 = 3.
        assertEquals(3, inv.entries[0][1]);
        assertEquals(1, inv.basicItems.length);
        assertEquals(4, inv.specialItems[0].index);
        // Asking for 5 while 3 are held fails and leaves the count at 3.
        assertFalse(inv.remove(4, 5));
        assertEquals(3, inv.entries[1][1]);
        assertFalse(inv.remove(4, 1));
        assertTrue(inv.remove(4, 2));
        assertEquals(1, inv.entries.length);
        assertTrue(inv.remove(0, 3));
        // Removing the last entry leaves entries null, not an empty array.
        assertNull(inv.entries);
    }

    @Test
    public void skillValuesAndUpgradeCostGrowWithLevel() {
        CropStats skill = new CropStats(0, 2);
        // At level 2: 30 + 20 = 50 percent damage, cost 50 * 160 / 100 = 80 (the number in
        // costText) and upgrade cost 100 + 3 * 100 = 400.
        assertEquals(30 + 2 * 10, skill.damagePercent);
        assertEquals(50 * (100 + 30 * 2) / 100, skill.cost);
        assertEquals(100 + 3 * 100, skill.upgradeCost);
        assertEquals("消耗80真气", skill.costText);
    }

    @Test
    public void rewardsComeFromTheEquipmentTable() {
        Reward gold = new Reward(0);
        assertEquals(0, gold.type);
        assertEquals("得到金钱：100", gold.message);
        Reward item = new Reward(2);
        assertEquals(2, item.amount);
        assertEquals("得到物品：紫金丹X2", item.message);
        // A negative index still yields a money reward, of 0.
        assertEquals("得到金钱：0", new Reward(-1).message);
    }
}
