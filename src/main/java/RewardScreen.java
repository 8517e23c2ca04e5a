import javax.microedition.lcdui.Graphics;

/**
 * Handles reward screen rendering and application.
 */
public final class RewardScreen {

    /** Currently created reward */
    private static Reward reward = null;

    /** Row of the reward table used by createReward */
    static int rewardIndex = 0;

    /** boolean[70][5] flags */
    static boolean[][] pickupTaken = null;

    /**
     * Creates the reward for the current table row.
     */
    static void createReward() {
        // The reward is rebuilt from rewardIndex on every call. Reward treats a negative value as
        // an empty gold reward.
        reward = null;
        reward = new Reward(rewardIndex);
    }

    /**
     * Initializes the flags array (70 x 5).
     */
    static void resetFlags() {
        // A new array is already all false. The loop below only restates that.
        pickupTaken = new boolean[70][5];
        for (int i = 0; i < pickupTaken.length; i++) {
            for (int j = 0; j < pickupTaken[i].length; j++)
                pickupTaken[i][j] = false;
        }
    }

    /**
     * Draws the reward notification screen.
     */
    static void drawRewardScreen(Graphics g) {
        // This assumes createReward has already run, because a null reward would throw here.
        String title = reward.message;
        int width = Game.screenWidth - 10;
        int height = 35;
        int y = (Game.screenHeight >> 1) - 15;
        GraphicsUtil.resetClip(g);
        Game.drawPanel(g, Game.uiImages, 5, y, width, height);
        g.setColor(0);
        g.drawString(title, Game.screenWidth >> 1, y + 7, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Applies the reward to the player (gold or item).
     */
    static void applyReward() {
        // Either the confirm or the select key applies the reward once. The keys are cleared first
        // so the same press is not reused in state 11.
        if (Game.confirmPressed || Game.actionPressed) {
            Game.resetKeys();
            if (reward.type == 0)
                Game.currentStage.gold += reward.amount;
            else
                Game.currentStage.inventory.add(reward.itemId, reward.amount);
            Game.instance.setGameState(11);
        }
    }
}
