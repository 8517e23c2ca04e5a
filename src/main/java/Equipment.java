/**
 * Represents an equippable item with stats.
 */
public final class Equipment {

    private String name = "";
    String displayName = "";
    int kind = 0;
    int price = 0;
    int lifePercent = 0;
    int manaPercent = 0;
    int count = 0;
    int index = 0;
    private int[] values = new int[5]; // row of GameDataTables.itemStats

    /**
     * Constructs equipment by index.
     * @param index equipment index (negative leaves name and stats empty)
     * @param level level or count stored with the item
     */
    Equipment(int index, int count) {
        // The index is stored even when it is negative, so callers can still read the requested
        // slot back.
        this.index = index;
        this.count = count;

        // A negative index skips the table lookups. The name stays "" and every stat comes from
        // the zero-filled default array.
        if (index >= 0) {
            this.name = GameDataTables.itemNames[index];
            // This line shares the table row rather than copying it, and values[4] is never read
            // here.
            this.values = GameDataTables.itemStats[index];
        }

        // The description is set to the name, which is what Reward puts into its message.
        this.displayName = name;
        this.kind = values[0];
        this.price = values[1];
        this.lifePercent = values[2];
        this.manaPercent = values[3];
    }
}
