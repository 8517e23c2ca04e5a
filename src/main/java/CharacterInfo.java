/*
 * Decodes one record of a packed resource table into named upgrade stats and composes a display
 * text from them. The constructor calls loadData, which fills a temporary array and reads the name
 * from a string resource for the same record. It then copies slots 1 to 8 into fields. A negative
 * index skips loading, leaving every stat zero and the name empty.
 */
import java.io.InputStream;

public final class CharacterInfo {
  private String name = "";
  private int[] data = null;
  String displayName = null;
  int requiredLevel = 0;
  int life = 0;
  int magic = 0;
  int attack = 0;
  int defense = 0;
  int critical = 0;
  int dodge = 0;
  int cost = 0;
  int index = 0;
  String description = "";

  CharacterInfo(int index) {
    this.data = new int[9];
    this.index = index;
    if(index >= 0) {
      this.loadData("/zb_data", index);
    }

    this.displayName = this.name;
    this.requiredLevel = this.data[1];
    this.life = this.data[2];
    this.magic = this.data[3];
    this.attack = this.data[4];
    this.defense = this.data[5];
    this.critical = this.data[6];
    this.dodge = this.data[7];
    this.cost = this.data[8];
    // The raw array is dropped once its values are copied into fields; slot 0 is never read.
    this.data = null;
    this.description = "";
    // Each positive stat adds a labeled entry, so life 30 and attack 5 append 【生命】+30，【攻击】+5，
    // after the name.
    this.description = this.description + this.displayName + "：";
    if(this.life > 0) {
      this.description = this.description + "【生命】+" + this.life + "，";
    }

    if(this.magic > 0) {
      this.description = this.description + "【法术】+" + this.magic + "，";
    }

    if(this.attack > 0) {
      this.description = this.description + "【攻击】+" + this.attack + "，";
    }

    if(this.defense > 0) {
      this.description = this.description + "【防御】+" + this.defense + "，";
    }

    if(this.critical > 0) {
      this.description = this.description + "【暴击】+" + this.critical + "，";
    }

    if(this.dodge > 0) {
      this.description = this.description + "【闪避】+" + this.dodge + "，";
    }

    if(this.requiredLevel < 100) {
      this.description = this.description + "升级需要人物" + this.requiredLevel + "级，" + this.cost + "金钱。";
    } else {
      this.description = this.description + "达到最高级。";
    }

  }

  private void loadData(String path, int record) {
    try {
      byte[] header = new byte[2];
      InputStream in = this.getClass().getResourceAsStream(path);
      int valueIndex = 0;
      this.name = GraphicsUtil.readStringResource("zb_name", record);
      in.read(header);
      // Header byte 0 gives the row count and byte 1 the values per row, at two bytes per value,
      // so nine values make 18-byte rows.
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
          // Bytes 2 and 5 decode as 2 << 7 plus 5, which is 261.
          this.data[valueIndex] = bytes[i] << 7;
        }

        if(i % 2 == 1) {
          this.data[valueIndex] += bytes[i];
          ++valueIndex;
        }
      }

      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
