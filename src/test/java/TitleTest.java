import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title menu's entries that keep the MIDlet running, each driven through the keys from the
 * title (screenState 3, gameState 1). The tests share one MIDlet; each starts on the menu's first
 * entry.
 */
public class TitleTest {

    @BeforeClass
    public static void start() {
        Play.toTitle();
    }

    /** A test that went into the game comes back to the title as the game menu does: setState(2). */
    @Before
    public void onTitle() {
        if (Play.num("screenState") != 3 || Play.num("gameState") != 1)
            whilePaused(() -> {
                Play.game.setState(2);
                // The cartoon's key blocks, as the story screen clears them before its setState(2).
                Game.inputLocked = false;
                set("cartoonRunning", false);
                set("inDialog", false);
            });
        Play.await(() -> Play.num("screenState") == 3 && Play.num("gameState") == 1, 20000);
        settle();
        assertEquals(0, Play.num("mainMenuCursor"));
    }

    private static void move(int key, int choice) {
        Play.hold(key, () -> Play.num("mainMenuCursor") == choice);
    }

    private static void entry(int index, int gameState) {
        for (int i = 1; i <= index; i++)
            move(Play.RIGHT, i);
        Play.hold(Play.FIRE, () -> Play.num("gameState") == gameState);
    }

    /** Waits until the game loop starts a new pass, so that the tick under way has ended. */
    private static void settle() {
        int tick = Play.num("animTick");
        Play.await(() -> Play.num("animTick") != tick, 3000);
    }

    /** Pauses the game as the host does (hideNotify), runs the action on the idle game, and resumes with 5. */
    private static void whilePaused(Runnable action) {
        Display.getDisplay(iApp.instance).setCurrent(Play.game);
        Play.await(() -> (Boolean) Play.get("paused"), 3000);
        settle();
        action.run();
        Play.hold(53, () -> !(Boolean) Play.get("paused"));
    }

    private static void set(String name, boolean value) {
        try {
            java.lang.reflect.Field f = Game.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(Play.game, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** New game: the opening, then the first scene with cartoon 1; the load shows a tip and the bar. */
    @Test
    public void newGamePlaysTheOpeningThenTheFirstScene() {
        final boolean[] loading = new boolean[1];
        Thread sampler = new Thread(() -> {
            while (!Thread.interrupted()) {
                if (Play.num("screenState") == 4 && Play.get("tipLines") != null && Play.num("tickCounter") > 0)
                    loading[0] = true;
                Thread.yield();
            }
        });
        sampler.setDaemon(true);
        sampler.start();
        Play.hold(Play.FIRE, () -> Play.num("screenState") == 7);
        for (Object frame : (Object[]) Play.get("cgFrames"))
            assertNotNull(frame);
        Play.await(() -> Play.num("cgFramesShown") >= 2, 5000);
        assertTrue(Play.num("cgScrollX") > 20);
        assertEquals(7, Play.num("screenState"));
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("screenState") != 7);
        Play.await(() -> Play.num("screenState") == 5, 20000);
        sampler.interrupt();
        assertTrue("a loading screen with a tip and the bar", loading[0]);
        assertEquals(1, Game.chapter);
        assertEquals(0, Play.num("sceneId"));
        assertTrue((Boolean) Play.get("cartoonRunning"));
        Play.await(() -> Play.num("cartoonStep") > 0 || Play.num("gameState") == 10, 5000);
    }

    /** Continue: an empty slot says "没有存档"; a slot the game saved lists its place and level from "cd" and loads. */
    @Test
    public void continueListsTheSlotsAndLoadsASavedGame() {
        entry(1, 5);
        assertFalse(((boolean[]) Play.get("slotUsed"))[0]);
        Play.hold(Play.FIRE, () -> Play.num("gameState") == 14);
        assertEquals("\u6ca1\u6709\u5b58\u6863", ((String[]) Play.get("messageLines"))[0]);
        Play.hold(Play.FIRE, () -> Play.num("gameState") == 1);
        move(Play.LEFT, 0);

        // A game to save: the first scene, with some gold, saved as the game menu saves it.
        Play.hold(Play.FIRE, () -> Play.num("screenState") == 7);
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("screenState") != 7);
        Play.await(() -> Play.num("screenState") == 5, 20000);
        final int level = Game.currentStage.attributes[0];
        whilePaused(() -> {
            Game.currentStage.gold = 4321;
            Play.game.saveGame(2);
            Play.game.saveData();
        });
        onTitle();

        // The picker reads the place and level from "cd".
        int[] places = (int[]) Play.get("slotSceneIds");
        int[] levels = (int[]) Play.get("slotHeroLevels");
        places[2] = -1;
        levels[2] = -1;
        entry(1, 5);
        assertTrue(((boolean[]) Play.get("slotUsed"))[2]);
        assertEquals(0, places[2]);
        assertEquals(level, levels[2]);
        Play.hold(Play.UP, () -> Play.num("archiveCursor") == 2);
        Game.currentStage.gold = 0;
        Play.hold(Play.FIRE, () -> Play.num("screenState") != 3);
        Play.await(() -> Play.num("screenState") == 5, 20000);
        assertEquals(4321, Game.currentStage.gold);
        assertEquals(0, Play.num("sceneId"));
        assertEquals(1, Game.chapter);
    }

    /** Help: six topics, left/right change them, the left soft key turns the page, the right one goes back. */
    @Test
    public void helpTurnsTopicsAndPages() {
        entry(2, 2);
        assertEquals(6, GameStrings.helpTopicTexts.length);
        assertEquals(0, Play.num("listIndex"));
        Play.hold(Play.LEFT, () -> Play.num("listIndex") == 5);
        Play.hold(Play.RIGHT, () -> Play.num("listIndex") == 0);
        Play.hold(Play.RIGHT, () -> Play.num("listIndex") == 1);
        assertTrue((Boolean) Play.get("hasMoreText"));
        Play.hold(Play.SOFT_LEFT, () -> Play.num("infoPage") == 1);
        Play.hold(Play.SOFT_LEFT, () -> Play.num("infoPage") == 0);
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("gameState") == 1);
        // Opened again, help shows topic 0, which has one page, whatever topic was read last.
        Play.hold(Play.FIRE, () -> Play.num("gameState") == 2);
        assertFalse((Boolean) Play.get("hasMoreText"));
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("gameState") == 1);
        move(Play.LEFT, 1);
        move(Play.LEFT, 0);
    }

    /** About: the text turns its pages with the left soft key; the right one goes back. */
    @Test
    public void aboutTurnsPages() {
        entry(3, 3);
        assertTrue(((String[]) Play.get("aboutLines")).length > 0);
        assertTrue((Boolean) Play.get("hasMorePages"));
        Play.hold(Play.SOFT_LEFT, () -> Play.num("aboutPage") == 1);
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("gameState") == 1);
        move(Play.LEFT, 2);
        move(Play.LEFT, 1);
        move(Play.LEFT, 0);
    }

    /** Settings: 5 turns the music on and off, and the menu music follows. */
    @Test
    public void settingsTurnMusicOnAndOff() {
        entry(5, 4);
        assertFalse(Game.musicOn);
        Play.hold(Play.FIRE, () -> Game.musicOn);
        Play.await(() -> Play.get("bgm") != null && ((Player) Play.get("bgm")).getState() == Player.STARTED, 5000);
        Play.hold(Play.FIRE, () -> !Game.musicOn);
        Play.await(() -> Play.get("bgm") == null, 5000);
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("gameState") == 1);
        move(Play.RIGHT, 6);
        move(Play.RIGHT, 0);
    }

    /**
     * Pause: hideNotify (the host sets the canvas current again, as MicroEmulator does when its
     * window is restored) pauses the game and the music; 5 resumes both.
     */
    @Test
    public void hideNotifyPausesAndFiveResumes() {
        entry(5, 4);
        Play.hold(Play.FIRE, () -> Game.musicOn);
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("gameState") == 1);
        Play.await(() -> Play.get("bgm") != null, 5000);
        Display.getDisplay(iApp.instance).setCurrent(Play.game);
        Play.await(() -> (Boolean) Play.get("paused"), 3000);
        assertFalse(Game.musicOn);
        Play.await(() -> Play.get("bgm") == null, 5000);
        Play.press(Play.RIGHT);
        assertEquals(5, Play.num("mainMenuCursor"));
        Play.hold(53, () -> !(Boolean) Play.get("paused"));
        assertTrue(Game.musicOn);
        Play.await(() -> Play.get("bgm") != null, 5000);
        Play.hold(Play.FIRE, () -> Play.num("gameState") == 4);
        Play.hold(Play.FIRE, () -> !Game.musicOn);
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("gameState") == 1);
        move(Play.RIGHT, 6);
        move(Play.RIGHT, 0);
    }
}
