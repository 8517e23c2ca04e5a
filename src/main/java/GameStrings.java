/**
 * Centralized Chinese text constants for the game.
 */
public final class GameStrings {

    /**
     * The constructor is package-private, and the class only holds static arrays, so nothing needs
     * an instance of it.
     */
    GameStrings() {
    }

    // ── 提示信息 / Hint Texts ──────────────────────────
    static final String[] hintTexts = {
        "时间槽：当时间槽涨满，游戏将【失败】。",                         // "Time slot: when the time slot fills up, the game is [lost]."
        "此处是我们出的手势，*键、0键、#键分别对应手势石头，剪刀，布。",  // "Our gesture here; the *, 0 and # keys map to rock, scissors, paper."
        "此处是对方手势。全部消除后，游戏将【胜利】。",                   // "Opponent's gestures here. Clear them all to [win]."
        "下面是我方对应获胜的手势"                                          // "Below are our gestures that win against them"
    };

    // ── 主菜单 / Main Menu Labels ─────────────────────
    static final String[] mainMenuLabels = {
        "新游戏",    // "New Game"
        "继续游戏",  // "Continue"
        "游戏帮助",  // "Help"
        "游戏关于",  // "About"
        "游戏设置",  // "Settings"
        "更多游戏",  // "More Games"
        "退出游戏"   // "Exit Game"
    };

    // ── 游戏菜单 / Game Menu Items ─────────────────────
    static {
        // Built but not stored anywhere
        String[] gameMenuItems = {
            "返回游戏",    // "Return to Game"
            "操作说明",    // "Controls Guide"
            "游戏设置",    // "Settings"
            "保存退出",    // "Save & Quit"
            "退出游戏"     // "Quit Game"
        };
    }

    // ── 帮助标签 / Help Topic Tabs ─────────────
    static final String[] helpTopicLabels = {
        "装备升级",  // "Equipment Upgrade"
        "战斗选项",  // "Battle Options"
        "战斗说明",  // "Battle Instructions"
        "游戏操作",  // "Game Controls"
        "特殊道具",  // "Special Items"
        "神器说明"   // "Artifact Guide"
    };

    // ── 帮助说明 / Help Topic Texts ─────────────────
    static final String[] helpTopicTexts = {
        // Equipment upgrade
        "游戏中主角达到等级要求可以通过【金钱】升级自身装备。",
        // Battle options
        "【攻】：近身攻击,装备神器后有几率触发特殊神器效果。\n【技】：威力大于普通攻击的进攻方式，通过升级，威力巨大，但是会消耗更多的魔法。\n【物】：己方所拥有的各种药品都在这里。\n【商】：战斗中的商店可以保证提供一些必要的药品。",
        // Battle instructions
        "角色普通攻击有几率触发装配【神器】后的神器效果，配合高等级神器，可以完成群体秒杀效果，技能级别可以通过【金钱】升级，升级后威力巨大。",
        // Game controls
        "数字键5和确定键对话，左软键功能菜单。\n数字键2、8、4、6或上下左右导航键分别为向上、下、左、右移动。",
        // Special items
        "【淬火玄石】：用于融化冰山，取出其中的神器。\n【幻彩石】：用于满级神器的通灵。",
        // Artifact guide
        "神器的获得：用足够的【淬火玄石】融化冰山，即可获得对应神器。\n神器的升级：通过【金钱】可以将神器升至满级，每升一级神器效果触发几率提升。\n神器的通灵：满级神器可以通过【幻彩石】通灵，有一定几率获得通灵神器。通灵神器威力巨大。"
    };

    static {
        // Built but not stored anywhere
        String[] itemNames2 = {"", "", "", ""};
    }

    // ── 游戏提示 / Gameplay Tips ─────────────────────
    static final String[] gameplayTips = {
        "幻彩石可以让满级的神器通灵。",          // "The rainbow stone can awaken a max-level artifact."
        "满级神器通灵后威力无穷。",              // "An awakened max-level artifact has boundless power."
        "冰山中藏有上古神器，拥有足够的淬火玄石可以融化冰山。", // "Ancient artifacts lie in icebergs; enough tempering stones melt them."
        "敌人级别过高时切勿冒险挑战。",           // "Don't challenge enemies whose level is too high."
        "东瀛岛需要凑齐四张仙岛图碎片才能进入。",  // "Entering the eastern island needs four island map pieces."
        "获得成就别忘了去成就菜单领取奖励。",      // "Claim achievement rewards in the achievement menu."
        "有的宝箱中藏有珍贵道具，千万不要错过！",  // "Some chests contain precious items."
        "注意多存档，尤其在剧情触发前。"           // "Save often, especially before story events."
    };

    // ── 商店语 / Shop Texts ───────────────────────────
    static final String[] shopTexts = {
        "神兵利器应有尽有！",         // "Every fine weapon you could want!"
        "我卖的都是世界上最好的装备，客官！",  // "I sell only the best equipment in the world!"
        "各种@仙@丹@妙@药，应有尽有！",  // "All kinds of elixirs and medicines!"
        "客官住店吗？1000金一晚上，20级以下免费。",  // "An inn stay costs 1000 gold a night, free for low levels."
        "要是有好的装备，不来强化就太可惜了"   // "It would be a pity not to enhance good equipment."
    };
}
