import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.sound.midi.*;

/**
 * Writes the non-world placeholder resources into src/main/resources: the bitmap font, the
 * string tables, the equipment and enemy tables, single-colour images and minimal MIDI files.
 * Run by hand from the repository root:  java -Dfile.encoding=UTF-8 tools/MakeAssets.java
 */
public class MakeAssets {
    static final Path OUT = Paths.get("src/main/resources");
    static int colourIndex = 0;

    public static void main(String[] args) throws Exception {
        font();
        strings();
        tables();
        images();
        for (String m : new String[] {"/music/menu.mid", "/music/game.mid", "/music/battle.mid", "/logo.mid"})
            midi(m);
    }

    static OutputStream out(String path) throws IOException {
        Path p = OUT.resolve(path.startsWith("/") ? path.substring(1) : path);
        Files.createDirectories(p.getParent());
        return new BufferedOutputStream(Files.newOutputStream(p));
    }

    /** BitmapFont layout: height, row bytes, u16 count, chars, ASCII advance, two widths, 1-bit rows. */
    static void font() throws IOException {
        String src = new String(Files.readAllBytes(Paths.get("src/main/java/GameDataTables.java")), "UTF-8");
        Matcher m = Pattern.compile("characterNames\\s*=\\s*\\{([^}]*)\\}").matcher(src);
        m.find();
        TreeSet<Character> chars = new TreeSet<>();
        for (char c : m.group(1).replaceAll("[\",\\s]", "").toCharArray())
            chars.add(c);
        chars.remove('?');
        StringBuilder set = new StringBuilder(" ");
        for (char c : chars)
            set.append(c);
        set.append('?'); // the last glyph is drawn for characters the font lacks
        try (DataOutputStream o = new DataOutputStream(out("/xmd.kdmf"))) {
            o.write(12);
            o.write(2);
            o.writeShort(set.length());
            o.writeChars(set.toString());
            o.write(6);
            o.write(12);
            o.write(12);
            for (char c : set.toString().toCharArray())
                for (int row = 0; row < 12; row++)
                    o.writeShort(c == ' ' ? 0 : glyphRow(c, row));
        }
    }

    /** An 11x12 box; inside it the 16 bits of the character code as a 4x4 grid of 2x2 dots. */
    static int glyphRow(char c, int row) {
        if (row == 0 || row == 11)
            return 0xFFE0;
        int bits = 0x8000 | 0x0020;
        int j = (row - 2) / 2;
        if (row >= 2 && row <= 9)
            for (int k = 0; k < 4; k++)
                if ((c >> (j * 4 + k) & 1) != 0)
                    bits |= 0x3 << (14 - 2 - 2 * k);
        return bits;
    }

    /** GraphicsUtil.readStringResource layout: int count, then that many writeUTF strings. */
    static void say(String path, String... lines) throws IOException {
        try (DataOutputStream o = new DataOutputStream(out(path))) {
            o.writeInt(lines.length);
            for (String s : lines)
                o.writeUTF(s);
        }
    }

    static void strings() throws IOException {
        String[] tips = {"前方道路崎岖，小心前行。", "此处似乎有什么机关。", "天色已晚，先找个地方歇息吧。", "四周一片寂静。", "远处传来一阵怪声。"};
        String[] ts = new String[90];
        for (int i = 0; i < ts.length; i++)
            ts[i] = tips[i % tips.length];
        ts[10] = "获得神器【八卦图】！";
        ts[20] = "修为尽失，一切从头开始。";
        ts[40] = "获得白虎牙。";
        ts[43] = "交出白虎牙，获得轩辕书信。";
        ts[44] = "交出轩辕书信。";
        ts[62] = "获得司南。";
        ts[72] = "获得青龙鳞。";
        ts[89] = "交出柴胡。";
        say("/say/ts.say", ts);
        say("/say/help.say",
            "按方向键行走，按5键与人交谈或调查。",
            "按左软键打开游戏菜单，可查看状态、技能、装备和物品。",
            "战斗中【攻】普通攻击，【技】使用技能，【物】使用物品，【商】购买物品。",
            "走到宝箱前按5键即可打开宝箱。",
            "机关门需要破解手势机关才能打开。",
            "乘坐竹筏时要避开漩涡，到达对岸即可通过。",
            "在大地图上按5键前往所选的地点。",
            "在游戏菜单的系统页中可以保存进度。");
        say("/say/rw.say",
            "任务：去村中找巫师问话。",
            "任务：寻找离开村子的路。",
            "任务：击败拦路的怪物。",
            "任务：找到机关门的破解之法。",
            "任务：乘竹筏渡过河流。",
            "任务：前往大地图上的下一处地点。");
        say("/say/127.say",
            "【船票】\n帮海底人寻回船票（上）。",
            "【法力凝露】\n替少女寻来小法力凝露。",
            "【通灵宝玉】\n打听通灵宝玉的下落。",
            "【化生两仪】\n向使者学习化生两仪。",
            "【神兽】\n挑战传说中的神兽。");
        for (int i = 0; i < 10; i++)
            say("/say/story" + i + ".say", "第" + (i + 1) + "段旁白：旅途仍在继续，前方还有新的考验。");
        say("/say/story60.say", "一切终归平静。\n全剧终。");
        String[] kinds = {"甲", "袍", "靴", "佩"};
        String[] grades = {"布", "锦", "羊皮", "皮", "精钢", "华光", "凡神", "辟邪", "金银", "天龙"};
        String[] names = new String[41];
        for (int i = 0; i < 40; i++)
            names[i] = grades[i % 10] + kinds[i / 10];
        names[40] = "妖刀";
        say("zb_name", names);
    }

    /** Stat tables: s8 records, s8 values per record, then each value as (v >> 7, v & 127). */
    static void table(String path, int[][] rows) throws IOException {
        try (OutputStream o = out(path)) {
            o.write(rows.length);
            o.write(rows[0].length);
            for (int[] r : rows)
                for (int v : r) {
                    o.write(v >> 7);
                    o.write(v & 127);
                }
        }
    }

    static void tables() throws IOException {
        // id, level needed to upgrade (100 = highest grade), life, magic, attack, defense, critical, dodge, cost
        int[][] zb = new int[41][];
        for (int id = 0; id < 41; id++) {
            int g = id % 10 + 1, s = id / 10;
            zb[id] = new int[] {id, g == 10 || id == 40 ? 100 : 10 * g - 9, s == 0 ? 20 * g : 0, s == 1 ? 20 * g : 0,
                s == 2 ? 5 * g : 0, s == 3 ? 5 * g : 0, 2 * g, 2 * g, 50 * g};
        }
        table("/zb_data", zb);
        // id, base hp, base attack, defense, speed, (unused), exp, hp growth, attack growth
        int[][] enemy = new int[40][];
        for (int id = 0; id < 40; id++)
            enemy[id] = new int[] {id, 30 + 10 * id, 25 + 2 * id, 2 + id, 5 + id, 0, 10 + 5 * id, 5, 1};
        table("/enemy_data", enemy);
    }

    static void png(String path, int w, int h) throws IOException {
        float hue = (colourIndex++ * 0.618034f) % 1f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(hue, 0.35f + 0.2f * (colourIndex % 3), 0.95f - 0.15f * (colourIndex / 3 % 3));
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        try (OutputStream o = out(path)) {
            ImageIO.write(img, path.endsWith(".jpg") ? "jpg" : "png", o);
        }
    }

    static void pngs(String prefix, int from, int to, int w, int h) throws IOException {
        for (int i = from; i <= to; i++)
            png(prefix + i + ".png", w, h);
    }

    static void images() throws IOException {
        // soft-key labels, corner label, letterbox tile
        png("/ui/qdin.png", 32, 18);
        png("/ui/fh.png", 32, 18);
        png("/ajjx.png", 64, 16);
        png("/yp.png", 16, 32);
        // title: background, logo, arrow, the seven menu labels, exit picture, panel pieces, help arrow
        png("/menu/m0.jpg", 240, 320);
        png("/menu/m1.png", 180, 60);
        png("/menu/m2.png", 24, 20);
        pngs("/menu/m", 3, 9, 96, 24);
        png("/j11.png", 160, 80);
        pngs("/ui/dkk", 0, 2, 16, 16);
        png("/ui/jt2.png", 10, 10);
        // new-game intro panels and the scrolled background (also the scene-70 map image)
        pngs("/cg/cg", 0, 5, 34, 180);
        png("/scene/mapback.jpg", 480, 480);
        png("/cg/cg10.jpg", 240, 320);
        png("/cg/cg20.jpg", 240, 320);
        // map entry: menu soft key, dialog box and name box, menu and battle UI
        png("/game_ui/uichu.png", 32, 18);
        png("/game_ui/t0.png", 240, 50);
        png("/game_ui/t1.png", 84, 27);
        png("/game_ui/s0.png", 50, 26);
        png("/game_ui/s1.png", 56, 26);
        png("/game_ui/s2.png", 28, 112);
        png("/game_ui/b0.png", 176, 208);
        png("/game_ui/b1.png", 198, 28);
        png("/game_ui/b2.png", 110, 22);
        int[][] x = {{70, 86}, {36, 39}, {234, 25}, {27, 78}, {30, 80}, {16, 16}, {112, 26}, {112, 26}, {10, 10},
            {50, 50}, {24, 22}, {20, 8}, {26, 26}, {26, 26}, {16, 16}, {16, 16}, {16, 13}, {16, 13}, {16, 16}};
        for (int i = 0; i < x.length; i++)
            png("/game_ui/x" + i + ".png", x[i][0], x[i][1]);
        png("/game_ui/yes.png", 32, 18);
        png("/game_ui/no.png", 32, 18);
        pngs("/game_ui/n", 0, 2, 112, 11); // 14-cell digit strips
        png("/game_ui/n3.png", 70, 9);     // 10-cell digit strip
        png("/game_ui/cao.png", 45, 6);     // HP/MP/EXP bar frame (43x4 fill inside)
        png("/game_ui/row.png", 85, 27);    // status-page stat row
        pngs("/sq/s", 0, 9, 50, 50);
        png("/game_ui/lq.png", 28, 16);
        png("/game_ui/finish.png", 28, 16);
        png("/bag_ui/jt.png", 8, 10);
        pngs("/ui/kkk", 0, 2, 176, 22);
        pngs("/game_ui/head", 0, 3, 80, 100);
        png("/spr/vip.png", 16, 16);
        // hand minigame: three key pictures, timer icon, right label, bar, title, left label
        pngs("/sjb/c", 0, 2, 30, 30);
        png("/sjb/c3.png", 30, 24);
        png("/sjb/c4.png", 40, 20);
        png("/sjb/c5.png", 240, 7);
        png("/sjb/c6.png", 100, 24);
        png("/sjb/c7.png", 40, 20);
    }

    /** A type-0 file with one track holding one short note. */
    static void midi(String path) throws Exception {
        Sequence seq = new Sequence(Sequence.PPQ, 96);
        Track t = seq.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 48));
        try (OutputStream o = out(path)) {
            MidiSystem.write(seq, 0, o);
        }
    }
}
