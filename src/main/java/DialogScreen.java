import javax.microedition.lcdui.Graphics;

/**
 * Manages task entries, task flags and the dialogue text screen.
 */
public final class DialogScreen {

    private DialogEntry[] entries = null;
    private String[] sayLines = null;
    static boolean[] unlockedFlags = null;
    static boolean[] seenFlags = null;
    private int selectedIndex = 0;
    private int scrollOffset = 0;
    private int tickCounter = 0;
    private int pageIndex = 0;
    private static byte styleId = 4;

    DialogScreen() {
    }

    /**
     * Loads the dialogue strings from the say file.
     */
    final void loadDialogue() {
        scrollOffset = 0;
        selectedIndex = 0;
        try {
            // /say/127.say holds the five tasks' texts; the page shows the highest task that
            // markUnlocked has opened (task 0 before any).
            int dialogueIndex = 0;
            for (int i = 0; i < unlockedFlags.length; i++)
                if (unlockedFlags[i])
                    dialogueIndex = i;
            sayLines = GraphicsUtil.wrapText(
                GraphicsUtil.readStringResource("/say/127.say", dialogueIndex), 6 * GraphicsUtil.charWidth);
        } catch (Exception e) {
            // If the resource or wrapping fails, a single empty line is shown instead of leaving
            // sayLines null.
            sayLines = new String[1];
            sayLines[0] = "";
        }
    }

    /**
     * Resets the dialogue screen and returns to screen 0 when the back key was pressed.
     */
    final void handleInput() {
        // State is cleared only when the back key was pressed, and the clear happens before
        // leaving for screen 0.
        if (Game.backPressed) {
            Game.resetKeys();
            scrollOffset = 0;
            selectedIndex = 0;
            tickCounter = 0;
            pageIndex = 0;
            GameMenuScreen.setScreen(0);
        }
    }

    /**
     * Draws the dialogue screen with its icon and wrapped text.
     */
    final void drawDialogue(Graphics g, int x, int y) {
        if (!GameMenuScreen.messageShowing)
            g.drawImage(Game.imgShield, x + 141, y + 184, 0);
        g.drawImage(Game.gameUiImages[1], x, y, 0);
        // screenState - 1 selects the icon frame, so states start at 1. A state of 0 would draw at
        // a negative frame.
        GraphicsUtil.drawIconFrame(g, Game.gameUiImages[2], x + 5, y + 7, 26, 25, GameMenuScreen.screenState - 1);
        GraphicsUtil.resetClip(g);
        g.setColor(0xffffff);
        if (sayLines != null) {
            for (int i = 0; i < sayLines.length; i++)
                g.drawString(sayLines[i], x + 35, y + 30 + GraphicsUtil.lineSpacing * i, 0);
        }
        g.setColor(0);
    }

    /**
     * Resets the task completion flags.
     */
    public static void resetFlags() {
        unlockedFlags = null;
        // Both flag arrays hold 5 entries, matching the 5 DialogEntry objects. markUnlocked and
        // markSeen throw if the index is outside 0-4 or if resetFlags has not run yet.
        unlockedFlags = new boolean[5];
        for (int i = 0; i < unlockedFlags.length; i++)
            unlockedFlags[i] = false;
        seenFlags = null;
        seenFlags = new boolean[5];
        for (int i = 0; i < seenFlags.length; i++)
            seenFlags[i] = false;
    }

    /**
     * Marks a task as completed.
     * @param idx task index
     */
    public static void markUnlocked(int idx) {
        unlockedFlags[idx] = true;
    }

    /**
     * Marks a task as viewed/reviewed.
     */
    public static void markSeen(int idx) {
        seenFlags[idx] = true;
    }

    /**
     * Initializes all 5 DialogEntry objects.
     */
    public final void initEntries() {
        // If any entry fails to construct, the error is only logged, and the rest of the array
        // stays null.
        try {
            entries = null;
            entries = new DialogEntry[5];
            for (int i = 0; i < entries.length; i++)
                entries[i] = new DialogEntry(i);
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("添加任务出错").append(e).toString());
        }
    }
}
