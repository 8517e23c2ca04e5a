import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Display;

/** Helpers of the world tests (issue 9): a new game played with the keys, and the game's own calls. */
class World {

    /** Starts the MIDlet and answers the music question with "no"; a key that a slow tick missed is pressed again. */
    static void toTitle() {
        Play.start();
        Play.await(() -> Play.num("screenState") == 0 && ((Menu) Play.get("startupSequence")).stage == 1, 30000);
        pressUntil(Play.SOFT_RIGHT, () -> Play.num("screenState") == 3 && Play.num("gameState") == 1);
    }

    /**
     * New game from the title: 5, the right soft key skips the opening, then the prologue (cartoons 1 to 3)
     * is played to its end and the two tutorials that it starts are followed.
     */
    static void newGame() {
        pressUntil(Play.FIRE, () -> Play.num("screenState") != 3);
        pressUntil(Play.SOFT_RIGHT, () -> Play.num("screenState") == 5);
        runScript();
        assertEquals(4, Game.chapter);
        followTutorial(0, 5);
        closeBox();
        followTutorial(1, 6);
        Play.await(World::walking, 5000);
    }

    /** What a running script showed, sampled each round of runScript. */
    static Set<String> seen = new HashSet<String>();

    /** Plays the running script to its end as a player: 5 on talk, boxes and choices, the right soft key on story and pictures. */
    static void runScript() {
        seen.clear();
        long end = System.currentTimeMillis() + 90000;
        Play.await(() -> bool("cartoonRunning"), 5000);
        while (scripted() || settled()) {
            assertTrue("the script ends", System.currentTimeMillis() < end);
            int screen = Play.num("screenState"), state = Play.num("gameState");
            if (screen == 3)
                return;
            if (bool("isCgShowing"))
                seen.add("picture");
            if (bool("effectRunning"))
                seen.add("effect " + ((int[]) Play.get("effectParams"))[0]);
            if (screen == 46)
                seen.add("battle");
            if (screen == 5 && state == 14)
                seen.add((bool("isSpeaking") ? "dimmed " : "box ") + box());
            if (screen == 5 && (state == 10 || state == 16 || state == 17))
                seen.add("state " + state);
            if (bool("isCgShowing") && Play.num("cgTimer") > 10 || screen == 5 && state == 16)
                press(Play.SOFT_RIGHT);
            else if (screen == 46 || screen == 5 && (state == 10 || state == 14 || state == 17))
                press(Play.FIRE);
            Play.sleep(50);
        }
    }

    static boolean scripted() {
        return bool("cartoonRunning") || bool("caught") || !walking();
    }

    /** Waits a tick of the game loop (a script that starts the next one is briefly not running) and asks again. */
    static boolean settled() {
        tick();
        return scripted();
    }

    static void tick() {
        int tick = Play.num("animTick");
        Play.await(() -> Play.num("animTick") != tick, 3000);
    }

    /** Follows a tutorial's prompts: the left soft key opens the menu, the cursor goes to the asked slot, 5 does the rest. */
    static void followTutorial(int chapter, int slot) {
        long end = System.currentTimeMillis() + 60000;
        while (Game.tutorialActive && Game.tutorialChapter == chapter) {
            assertTrue("tutorial " + chapter + " ends", System.currentTimeMillis() < end);
            int state = Play.num("gameState");
            if (state == 11 && Game.tutorialStep == 1)
                press(Play.SOFT_LEFT);
            else if (state == 12 && !GameMenuScreen.messageShowing && Game.tutorialStep == 3 && (Integer) MenuTest.field(MenuTest.menu(), "cursorIndex") != slot)
                press(Play.DOWN);
            else if (state == 12 || state == 14)
                press(Play.FIRE);
            Play.sleep(50);
        }
    }

    /** The hero of a player who has fought on after the prologue's level reset: level 40, every skill learned, HP and MP full. */
    static void trained() {
        for (int k = 0; k < AchievementState.slotLevels.length; k++)
            AchievementState.slotLevels[k] = Math.max(0, AchievementState.slotLevels[k]);
        Game.currentStage.rebuildActiveSlots();
        Game.currentStage.updateLevel(40);
    }

    static boolean walking() {
        return Play.num("screenState") == 5 && Play.num("gameState") == 11 && !bool("cartoonRunning") && !Game.inputLocked
                && Play.get("player") != null;
    }

    /** Presses a key and holds it until the game has taken it (or a second passed), so that a slow tick cannot lose it. */
    static void press(int key) {
        Play.game.keyPressed(key);
        long end = System.currentTimeMillis() + 1000;
        while ((Game.actionPressed || Game.confirmPressed || Game.backPressed || bool("starPressed") || bool("hashPressed")
                || bool("key0Held") || Game.upPressed || Game.downPressed) && System.currentTimeMillis() < end)
            Play.sleep(10);
        Play.game.keyReleased(key);
        Play.sleep(60);
    }

    static void pressUntil(int key, Play.Condition c) {
        for (int i = 0; !c.holds(); i++) {
            assertTrue("key " + key + " had no effect", i < 40);
            press(key);
            Play.sleep(150);
        }
    }

    /** Holds an arrow until the condition holds; a key that the game cleared (a reload resets the keys) is pressed again. */
    static void walk(int key, Play.Condition until) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!until.holds()) {
                assertTrue("walked " + key + " to the goal", System.currentTimeMillis() < end);
                if (!(key == Play.UP ? Game.upPressed : key == Play.DOWN ? Game.downPressed : key == Play.LEFT ? Game.leftPressed
                        : Game.rightPressed))
                    Play.game.keyPressed(key);
                Play.sleep(20);
            }
        } finally {
            Play.game.keyReleased(key);
        }
        Play.sleep(100);
    }

    /** Closes the message box on screen with 5 (it takes keys after 30 ticks). */
    static void closeBox() {
        Play.await(() -> Play.num("gameState") == 14, 5000);
        Object lines = Play.get("messageLines");
        pressUntil(Play.FIRE, () -> Play.num("gameState") != 14 || Play.get("messageLines") != lines);
    }

    /** Runs a method of the game while the host has paused it (hideNotify), then resumes with 5. */
    static Object call(String name, Object... args) {
        Display.getDisplay(iApp.instance).setCurrent(Play.game);
        Play.await(() -> bool("paused"), 3000);
        int tick = Play.num("animTick");
        Play.await(() -> Play.num("animTick") != tick, 3000);
        try {
            for (Method m : Game.class.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(Play.game, args);
                }
            throw new AssertionError("no method " + name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            Play.game.keyPressed(53);
            Play.game.keyReleased(53);
        }
    }

    /** Sets the hero down at a tile of a scene through moveToTile, as a door does, and waits until he can walk. */
    static void goTo(int scene, int col, int row, int facing) {
        call("moveToTile", scene, col, row, facing);
        Play.sleep(200);
        Play.await(() -> walking() && Play.num("sceneId") == scene, 20000);
        tick(); // the game loop is past the reload
    }

    static void set(String name, Object value) {
        try {
            Field f = Game.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(Play.game, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static boolean bool(String name) {
        return (Boolean) Play.get(name);
    }

    static Actor player() {
        return (Actor) Play.get("player");
    }

    /** The first actor of a type in the scene. */
    static Actor actor(int type) {
        Actor[] sprites = (Actor[]) Play.get("sprites");
        for (int i = 0; i < Play.num("spriteCount"); i++)
            if (sprites[i] != null && sprites[i].type == type)
                return sprites[i];
        return null;
    }

    /** The text of the message box, its lines joined. */
    static String box() {
        StringBuilder s = new StringBuilder();
        for (String line : (String[]) Play.get("messageLines"))
            s.append(line);
        return s.toString();
    }

    /** Walks toward a thing until the hero touches it (faces it), then presses 5. */
    static void use(int key, int type) {
        walk(key, () -> player().touching && player().touchedType == type);
        press(Play.FIRE);
    }
}
