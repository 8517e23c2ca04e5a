/**
 * Holds the game's fixed lookup data as static arrays (names of characters, enemies, items and
 * skills; achievement titles, goals and rewards; numeric rows for items and skills; hero base
 * stats) and builds Chinese description text for items, skills and equipment. Several arrays are
 * parallel and must stay aligned by index: achievementTitles, achievementGoals, rewardItems and
 * achievementRewards line up entry for entry, as do itemNames with itemStats and skillNames with
 * skillParams. The static initializer fills the item, skill and hero arrays when the class loads,
 * so they are set before any method reads them. Each describe method reads one id field from its
 * argument and runs a chain of independent if tests, appending the sentence for the matching id;
 * the three methods share no state.
 */
public final class GameDataTables {
    /**
     * Index 0 is a two-space entry, and several names repeat (many 村民 entries, and 海底人 three
     * times), so lookups must go by index, never by name.
     */
    static final String[] characterNames = {"  ","叶凌风","云中子","小桃子","西陵晓月","巫师","卫兵","提示","树精","使者","神农氏","少女","青龙","女子","男子","老丈","九黎青年","海底人","鬼魅","公孙轩辕","公孙蓉蓉","恶蛟","蚩尤","海底长老","白虎","？？？","众人","冰块","机关","光球","路人甲","路人乙","翅膀","灵芝","海底人","海底人","巨蟒","冰女","村民","村民","村民","村民","村民","村民","村民","村民","村民","村民","村民","村民","村民","药店老板","村民","村民","村民","村民","村民"};
    /**
     * Entry i describes the same achievement as achievementGoals[i], rewardItems[i] and
     * achievementRewards[i]; all four arrays have 23 entries, so adding or removing one means
     * editing all four at the same position.
     */
    static final String[] achievementTitles = {"法宝初现","机关算尽","躲避高手","煞星下凡","疯狂杀戮","弑神","略有精通","小有所成","大家风范","独领风骚","第一桶金","家财万贯","富可敌国","一技之长","万法皆通","灵媒之客","万灵膜拜","攻守兼备","极速先锋","地狱使者","幻彩乐章","祝融火器","收集者"};
    static final String[] achievementGoals = {"激活第一件法宝","成功打开第一个机关门","通过第一个竹筏游戏","获得10场战斗胜利","获得50场战斗胜利","获得500场战斗胜利","人物升到10级","人物升到20级","人物升到40级","人物升到70级","人物金钱到达5000","人物金钱到达50000","人物金钱到达99999","人物一个技能升级到满级","人物全部技能满级","拥有一件通灵神器","所有神器都通灵","得到神器定海珠","得到神器风火珠","得到神器诛仙剑","收集30颗幻彩石","融化5座冰山","打开10个宝箱"};
    static final String[] rewardItems = {"淬火玄魄x2","幻彩石x2","万年青","逍遥露x2","幻彩石x2","金钱3000","淬火玄魄x3","金钱700","幻彩石x2","幻彩石x5","淬火玄魄x3","淬火玄魄x4","淬火玄魄x5","幻彩石x3","幻彩石x5","淬火玄魄x2","金钱5000","淬火玄魄x2","幻彩石x2","幻彩石x2","金钱2000","金钱2000","淬火玄魄x2"};
    /**
     * Names repeat (树精, 蚩尤 and 僵尸村民 each appear twice), so an enemy is identified by index rather
     * than by name.
     */
    static final String[] enemyNames = {"毒蛇","邪狼","机关人","眼镜蛇","九黎谋士","九黎武士","修道者","雪地狼","蟒蛇","野蛮人","饿狼","驯兽师","僵尸村民","青狼","海马战士","海蛇","女刺客","花花公子","冻死鬼","树精","蛮兵队长","禁卫军","妖魅","巨蟒","九黎青年","蚩尤","白虎","鬼魅","树精","虾战士","青龙","恶蛟","刺客","魑魅","蚩尤","僵尸村民","","","",""};
    static final String[] itemNames;
    static final int[][] itemStats;
    static final String[] skillNames;
    static final int[][] skillParams;
    static final int[] heroBaseStats;
    /**
     * Each non-empty row is {itemNames index, count} and matches the rewardItems text at the same
     * index, e.g. row 3 {3,2} is itemNames[3] 逍遥露 twice, shown as 逍遥露x2. Empty rows sit exactly
     * where rewardItems names a money reward (indices 5, 7, 16, 20, 21), so a reader must check a
     * row's length before indexing into it.
     */
    static final int[][] achievementRewards = {{4,2},{5,2},{1,1},{3,2},{5,2},new int[0],{4,3},new int[0],{5,2},{5,5},{4,3},{4,4},{4,5},{5,3},{5,5},{4,2},new int[0],{4,2},{5,2},{5,2},new int[0],new int[0],{4,2}};
    static final int[][] rewardTable = {{0,100,0},{0,200,0},{1,2,0},{2,2,1},{1,2,2},{2,2,3},{2,3,4},{1,1,4},{2,3,5},{1,1,5},{3,1,6},{3,1,7},{3,1,8},{3,1,9},{3,1,10},{1,1,11},{2,1,12}};

    static {
        // Positions 15 to 22 hold empty names so that later items keep their indices; describeItem
        // has no text for type 15 or above, so those items get an empty description.
        itemNames = new String[] { "紫金丹","万年青","醒神散","逍遥露","淬火玄石","幻彩石","仙岛图一","仙岛图二","仙岛图三","仙岛图四","司南","白虎牙","轩辕书信","青龙鳞","柴胡","","","","","","","","","小法力凝露","船票（上）","船票（下）","通灵宝玉" };
        // One row per itemNames entry: {category, price, HP percent, MP percent}; read by
        // Equipment.
        itemStats = new int[][] { { 0, 120, 25, 0 }, { 0, 820, 50, 0 }, { 1, 130, 0, 30 }, { 1, 650, 0, 60 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 }, { 5, 0, 0, 0 } };
        // skillParams has one row per skill name here (nine of each). describeSkillEffect writes
        // effect text only for ids 0 to 5, so the last three skills, whose parameter rows are
        // mostly zeros, get no effect sentence.
        skillNames = new String[] { "虹霓追汐", "飞剑诀", "幻灵舞斩", "万剑诀", "狂魔乱舞", "弑神剑决", "烈焰冲击", "尸爆", "双子飞弹" };
        skillParams = new int[][] { { 0, 1, 30, 50, 10, 30, 1, 9, 5, 1, 100, 100, 6, 13, -1, -1 }, { 0, 3, 30, 100, 10, 30, 5, 9, 5, 0, 100, 100, 3, 5, -1, -1 }, { 0, 1, 36, 200, 10, 10, 15, 9, 7, 2, 100, 100, -1, 14, -1, -1 }, { 0, 3, 250, 400, 10, 5, 20, 9, 1, 0, 100, 100, 1, 5, -1, -1 }, { 0, 1, 50, 400, 10, 5, 25, 9, 9, 2, 100, 100, -1, 15, -1, -1 }, { 0, 3, 50, 800, 10, 5, 30, 9, 9, 0, 100, 300, 0, 5, -1, -1 }, { 0, 1, 150, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2, -1, -1, -1 }, { 0, 1, 150, 0, 0, 0, 0, 0, 1, 0, 0, 0, 4, -1, -1, -1 }, { 0, 1, 150, 0, 0, 0, 0, 0, 1, 0, 0, 0, 5, -1, -1, -1 } };
        // The hero's seven base stats followed by their seven per-level gains; AchievementState
        // reads it as baseStats.
        heroBaseStats = new int[] { 210, 190, 20, 10, 150, 100, 20, 60, 45, 7, 5, 3, 3, 1 };
    }

    /**
     * Builds the description text for an item from item.index. The types 0 to 14 follow the order
     * of itemNames. Any other type gives back an empty string, never null.
     */
    static String describeItem(Equipment item) {
        // Only types 0 and 1 use lifePercent and only types 2 and 3 use manaPercent; the other
        // types have fixed text.
        int type = item.index;
        int lifePercent = item.lifePercent;
        int manaPercent = item.manaPercent;
        // The branches are separate if tests, not else-if, so every test runs, but a type can
        // match at most one, leaving res with at most one sentence.
        String res = "";
        // Example: type 0 with lifePercent 25 (the HP percent in itemStats row 0) gives
        // "回复生命25%，紫金入药，十分难得。".
        if (type == 0) {
            res = new StringBuffer().append(res).append("回复生命").append(lifePercent).
                    append("%，紫金入药，十分难得。").toString();
        }

        if (type == 1) {
            res = new StringBuffer().append(res).append("回复生命").append(lifePercent).
                    append("%，万年药引，大补异常。").toString();
        }

        // Example: type 2 with manaPercent 30 gives "回复法术30%，提神醒脑，可用于醒酒。".
        if (type == 2) {
            res = new StringBuffer().append(res).append("回复法术").append(manaPercent).
                    append("%，提神醒脑，可用于醒酒。").toString();
        }

        if (type == 3) {
            res = new StringBuffer().append(res).append("回复法术").append(manaPercent).
                    append("%，固本还原之灵物。").toString();
        }

        if (type == 4) {
            res = new StringBuffer().append(res).
                    append("极阳之物，可用于【融化】坚冰。").toString();
        }

        if (type == 5) {
            res = new StringBuffer().append(res).
                    append("采天地精华之石，可让凡器【通灵】。").toString();
        }

        // Types 6 to 9 are the four map pieces and share one sentence, so an edit here must be
        // repeated in the next three branches.
        if (type == 6) {
            res = new StringBuffer().append(res).
                    append("海外仙岛图，收集四张可以进入。").toString();
        }

        if (type == 7) {
            res = new StringBuffer().append(res).
                    append("海外仙岛图，收集四张可以进入。").toString();
        }

        if (type == 8) {
            res = new StringBuffer().append(res).
                    append("海外仙岛图，收集四张可以进入。").toString();
        }

        if (type == 9) {
            res = new StringBuffer().append(res).
                    append("海外仙岛图，收集四张可以进入。").toString();
        }

        if (type == 10) {
            res = new StringBuffer().append(res).
                    append("可以在大雾中识别方向。").toString();
        }

        // Types 11 and 13 share the same sentence.
        if (type == 11) {
            res = new StringBuffer().append(res).append("四神信物之一。").
                    toString();
        }

        if (type == 12) {
            res = new StringBuffer().append(res).
                    append("公孙轩辕给神农氏首领的信").toString();
        }

        if (type == 13) {
            res = new StringBuffer().append(res).append("四神信物之一。").
                    toString();
        }

        if (type == 14) {
            res = new StringBuffer().append(res).append("治疗瘟疫的妙药。").
                    toString();
        }

        return res;
    }

    // When effectOnly is false, the learning level and upgrade cost are prepended.
    static String describeSkillEffect(CropStats skill, boolean effectOnly) {
        // Learning text, if any, comes first and the effect sentence is appended after it, so the
        // order of the two blocks sets the order of the output.
        String text = "";
        int skillType = skill.id;
        int damagePercent = skill.damagePercent;
        if (!effectOnly) {
            // Below levelCap the upgrade cost is included; at or above levelCap it is left out. A
            // learnLevel of 0 is shown as 1. Example: learnLevel 0, level 1, levelCap 5,
            // upgradeCost 500 gives "1级可学习，继续升级需要500金钱。".
            if (skill.level < skill.levelCap)
                text = new StringBuffer().append(text).
                        append(skill.learnLevel == 0 ? 1 : skill.learnLevel).
                        append("级可学习，").
                        append("继续升级需要").append(skill.upgradeCost).
                        append("金钱。").toString();

            else {
                // At the cap only the learning level remains, e.g. learnLevel 12 gives "12级可学习。".
                text = new StringBuffer().append(text).
                        append(skill.learnLevel == 0 ? 1 : skill.learnLevel).
                        append("级可学习。").toString();
            }

        }
        // Even ids 0, 2 and 4 get single-target text and odd ids 1, 3 and 5 get all-enemies text;
        // any other id adds nothing, so with effectOnly true the result is then empty. Example: id
        // 1 with damagePercent 120 appends "对敌全体每击造成120%伤害。".
        if (skillType == 0) {
            text = new StringBuffer().append(text).
                    append("对敌单体每击造成").append(damagePercent).
                    append("%伤害。").toString();
        }

        if (skillType == 1) {
            text = new StringBuffer().append(text).
                    append("对敌全体每击造成").append(damagePercent).
                    append("%伤害。").toString();
        }

        if (skillType == 2) {
            text = new StringBuffer().append(text).
                    append("对敌单体每击造成").append(damagePercent).
                    append("%伤害。").toString();
        }

        if (skillType == 3) {
            text = new StringBuffer().append(text).
                    append("对敌全体每击造成").append(damagePercent).
                    append("%伤害。").toString();
        }

        if (skillType == 4) {
            text = new StringBuffer().append(text).
                    append("对敌单体每击造成").append(damagePercent).
                    append("%伤害。").toString();
        }

        if (skillType == 5) {
            text = new StringBuffer().append(text).
                    append("对敌全体每击造成").append(damagePercent).
                    append("%伤害。").toString();
        }

        return text;
    }

    /**
     * Returns equipment.description with the flavour sentence for its index appended; the field
     * itself is not changed, so repeated calls do not stack text. An index outside 0 to 40 returns
     * the description unchanged.
     */
    public static String describeEquipment(CharacterInfo equipment) {
        int id = equipment.index;
        String text = equipment.description;

        // Indices run in blocks of ten: 0 to 9 and 10 to 19 describe clothing, 20 to 29 footwear,
        // and 30 to 39 metal or jewellery pieces, with 40 as a single extra entry.
        if (id == 0) {
            text = new StringBuffer().append(text).
                    append("普通衣服，寻常百姓经常穿着。").toString();
        }

        if (id == 1) {
            text = new StringBuffer().append(text).
                    append("寻常衣服，做工精致。").toString();
        }

        if (id == 2) {
            text = new StringBuffer().append(text).
                    append("羊皮所制，保暖很好。").toString();
        }

        if (id == 3) {
            text = new StringBuffer().append(text).
                    append("上等皮革，比羊皮耐磨。").toString();
        }

        if (id == 4) {
            text = new StringBuffer().append(text).
                    append("精钢所制，防御力较高。").toString();
        }

        if (id == 5) {
            text = new StringBuffer().append(text).
                    append("华贵天成，人间名器。").toString();
        }

        if (id == 6) {
            text = new StringBuffer().append(text).
                    append("凡间神器，绝非凡品。").toString();
        }

        if (id == 7) {
            text = new StringBuffer().append(text).
                    append("辟邪驱魔，魔界名器。").toString();
        }

        if (id == 8) {
            text = new StringBuffer().append(text).
                    append("金银交错，仙界名器。").toString();
        }

        if (id == 9) {
            text = new StringBuffer().append(text).
                    append("天龙之魂，诛仙之物。").toString();
        }

        if (id == 10) {
            text = new StringBuffer().append(text).
                    append("普通衣服，丝质顺滑。").toString();
        }

        if (id == 11) {
            text = new StringBuffer().append(text).
                    append("舞女之饰，做工精致。").toString();
        }

        if (id == 12) {
            text = new StringBuffer().append(text).
                    append("蚕丝所制，清爽透气。").toString();
        }

        if (id == 13) {
            text = new StringBuffer().append(text).
                    append("绸缎精制，法力突出。").toString();
        }

        // Index 14 repeats the sentence of index 4.
        if (id == 14) {
            text = new StringBuffer().append(text).
                    append("精钢所制，防御力较高。").toString();
        }

        if (id == 15) {
            text = new StringBuffer().append(text).
                    append("月影朦胧，人间名器。").toString();
        }

        if (id == 16) {
            text = new StringBuffer().append(text).
                    append("凡间神器，绝非凡品。").toString();
        }

        if (id == 17) {
            text = new StringBuffer().append(text).
                    append("亦幻亦真，魔界名器。").toString();
        }

        if (id == 18) {
            text = new StringBuffer().append(text).
                    append("仙界神鸟之羽所制，仙界名器。").toString();
        }

        if (id == 19) {
            text = new StringBuffer().append(text).
                    append("天边晚霞幻化，灭魔之物。").toString();
        }

        if (id == 20) {
            text = new StringBuffer().append(text).
                    append("普通鞋子，市井可见。").toString();
        }

        if (id == 21) {
            text = new StringBuffer().append(text).
                    append("纯皮打造，穿着舒适。").toString();
        }

        if (id == 22) {
            text = new StringBuffer().append(text).
                    append("猛虎皮所制，十分吓人。").toString();
        }

        if (id == 23) {
            text = new StringBuffer().append(text).
                    append("薄底快靴，似能穿云而去。").toString();
        }

        if (id == 24) {
            text = new StringBuffer().append(text).
                    append("飞火流星，如飞虹而来。").toString();
        }

        if (id == 25) {
            text = new StringBuffer().append(text).
                    append("夜色闪闪，人间名器。").toString();
        }

        if (id == 26) {
            text = new StringBuffer().append(text).
                    append("月色蝶影，绝非凡品。").toString();
        }

        if (id == 27) {
            text = new StringBuffer().append(text).
                    append("天火祥云，魔界名器。").toString();
        }

        if (id == 28) {
            text = new StringBuffer().append(text).
                    append("夕阳之作，仙界名器。").toString();
        }

        // Index 29 and index 39 share the same sentence.
        if (id == 29) {
            text = new StringBuffer().append(text).
                    append("上古轩辕，人皇之物。").toString();
        }

        if (id == 30) {
            text = new StringBuffer().append(text).
                    append("低价金属，毫无价值。").toString();
        }

        if (id == 31) {
            text = new StringBuffer().append(text).
                    append("银饰精品，相对值钱。").toString();
        }

        if (id == 32) {
            text = new StringBuffer().append(text).
                    append("稀有金饰，价值不菲。").toString();
        }

        if (id == 33) {
            text = new StringBuffer().append(text).
                    append("四方朝贺，价值连城。").toString();
        }

        if (id == 34) {
            text = new StringBuffer().append(text).
                    append("风云际会，无价之宝。").toString();
        }

        if (id == 35) {
            text = new StringBuffer().append(text).
                    append("乾坤倒置，所向睥睨。").toString();
        }

        if (id == 36) {
            text = new StringBuffer().append(text).
                    append("摄人心神，绝非凡品。").toString();
        }

        if (id == 37) {
            text = new StringBuffer().append(text).
                    append("噬魂之物，魔界名器。").toString();
        }

        if (id == 38) {
            text = new StringBuffer().append(text).
                    append("玄乎奇幻，仙界名器。").toString();
        }

        if (id == 39) {
            text = new StringBuffer().append(text).
                    append("上古轩辕，人皇之物。").toString();
        }

        // Index 40 is the highest handled value; anything above it falls through to the return
        // with no text added.
        if (id == 40) {
            text = new StringBuffer().append(text).
                    append("三界之源，妖刀初现。").toString();
        }

        return text;
    }
}
