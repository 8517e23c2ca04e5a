/*
 * Creates an enemy whose combat stats scale with level. The constructor decodes one row of a
 * packed resource table into a nine-slot array and reads base values and per-level growth from it.
 * It then derives current hit points and attack from those values. The name comes from a shared
 * table, indexed separately from the data row.
 */
import java.io.InputStream;

public final class Enemy {
  public String name = null;
  private int[] stats = null;
  public int level = 0;
  public int hp = 0;
  public int maxHp = 0;
  public int attack = 0;
  public int defense = 0;
  public int speed = 0;
  private int baseHp = 0;
  private int baseAttack = 0;
  public int exp = 0;
  private int hpGrowth = 0;
  private int attackGrowth = 0;

  Enemy(int nameIndex, int level, int record) {
    this.stats = new int[9];
    this.name = null;
    this.level = 0;
    this.hp = 0;
    this.maxHp = 0;
    this.attack = 0;
    this.defense = 0;
    this.speed = 0;
    this.baseHp = 0;
    this.baseAttack = 0;
    this.exp = 0;
    this.hpGrowth = 0;
    this.attackGrowth = 0;
    this.level = level;
    // A negative name index skips both the name and the data load, so every stat stays zero, hp is
    // 0 and name stays null.
    if(nameIndex >= 0) {
      this.name = GameDataTables.enemyNames[nameIndex];
      this.loadData("/enemy_data", record);
    }

    this.baseHp = this.stats[1];
    this.baseAttack = this.stats[2];
    this.defense = this.stats[3];
    this.speed = this.stats[4];
    this.exp = this.stats[6];
    this.hpGrowth = this.stats[7];
    this.attackGrowth = this.stats[8];
    // Hit points start full: base 50, growth 8 and level 3 give 50 + 3 * 8 = 74 for both hp and
    // maxHp; attack scales the same way.
    this.hp = this.maxHp = this.baseHp + level * this.hpGrowth;
    this.attack = this.baseAttack + level * this.attackGrowth;
  }

  private void loadData(String path, int record) {
    try {
      byte[] header = new byte[2];
      InputStream in = this.getClass().getResourceAsStream(path);
      int valueIndex = 0;
      in.read(header);
      // The layout matches the character table: the header gives the row count and values per row,
      // at two bytes per value.
      byte[][] records = new byte[header[0]][header[1] << 1];

      for(int i = 0; i < records.length; ++i) {
        in.read(records[i]);
      }

      int[] bytes = new int[records[record].length];

      int i;
      for(i = 0; i < bytes.length; ++i) {
        bytes[i] = records[record][i];
      }

      // each value is stored as a high and a low 7-bit part
      for(i = 0; i < bytes.length; ++i) {
        if(i % 2 == 0) {
          this.stats[valueIndex] = bytes[i] << 7;
        }

        if(i % 2 == 1) {
          this.stats[valueIndex] += bytes[i];
          ++valueIndex;
        }
      }

      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
