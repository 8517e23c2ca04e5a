/**
 * Represents an equippable item with stats.
 */
public final class Equipment {

    private String name = "";
    String description = "";
    int strength = 0;
    int agility = 0;
    int intellect = 0;
    int luck = 0;
    int level = 0;
    int index = 0;
    private int[] values = new int[5]; // row of GameDataTables.itemStats

    /**
     * Constructs equipment by index.
     * @param index equipment index (negative leaves name and stats empty)
     * @param level level or count stored with the item
     */
    Equipment(int index, int level) {
        // The index is stored even when it is negative, so callers can still read the requested
        // slot back.
        this.index = index;
        this.level = level;

        // A negative index skips the table lookups. The name stays "" and every stat comes from
        // the zero-filled default array.
        if (index >= 0) {
            this.name = GameDataTables.itemNames[index];
            // This line shares the table row rather than copying it, and values[4] is never read
            // here.
            this.values = GameDataTables.itemStats[index];
        }

        // The description is set to the name, which is what Reward puts into its message.
        this.description = name;
        this.strength = values[0];
        this.agility = values[1];
        this.intellect = values[2];
        this.luck = values[3];
    }
}
