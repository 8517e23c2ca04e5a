/**
 * Represents a reward (gold or item).
 */
public final class Reward {

    private int[] values = null; // row of GameDataTables.rewardTable
    public int type = 0;    // 奖励类型：0=金币，其他=物品
    public int amount = 0;  // 数量
    public int itemId = 0;  // 物品ID
    public String message = null; // 奖励消息文本

    /**
     * Creates a reward from the equipment stats table.
     * @param idx index in rewardTable, or negative for an empty gold reward
     */
    Reward(int idx) {
        // The placeholder of three zeros makes a negative idx produce a gold reward of 0.
        values = new int[3];
        type = 0;
        amount = 0;
        itemId = 0;

        if (idx >= 0)
            values = GameDataTables.rewardTable[idx];

        type = values[0];
        amount = values[1];
        itemId = values[2];

        if (type == 0) {
            // Gold reward
            message = (new StringBuffer()).append("得到金钱：").append(amount).toString();
        } else {
            // Item reward
            Equipment eq = new Equipment(itemId, amount);
            message = (new StringBuffer()).append("得到物品：").append(eq.displayName).append("X").append(eq.count).toString();
        }
    }
}
