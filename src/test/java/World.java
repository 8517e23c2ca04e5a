import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

/** Helpers of the world tests (issue 9): a new game played with the keys, and the game's own calls. */
class World {

    /** Starts the MIDlet and answers the music question with "no"; a key that a slow tick missed is pressed again. */
    static void toTitle() {
        Play.start();
        Play.await(() -> Play.num("screenState") == 0 && ((Menu) Play.get("inputHandler")).stage == 1, 30000);
        pressUntil(Play.SOFT_RIGHT, () -> Play.num("screenState") == 3 && Play.num("gameState") == 1);
    }

    /** New game from the title: 5, the right soft key skips the opening, then cartoon 1 is paged with 5 to its end. */
    static void newGame() {
        pressUntil(Play.FIRE, () -> Play.num("screenState") != 3);
        pressUntil(Play.SOFT_RIGHT, () -> Play.num("screenState") == 5);
        long end = System.currentTimeMillis() + 60000;
        while (!walking()) {
            assertTrue("cartoon 1 ends", System.currentTimeMillis() < end);
            if (Play.num("gameState") == 10 || Play.num("gameState") == 14)
                press(Play.FIRE);
            Play.sleep(50);
        }
        assertEquals(2, Game.chapter);
    }

    static boolean walking() {
        return Play.num("screenState") == 5 && Play.num("gameState") == 11 && !bool("autoMoving") && !Game.dirty
                && Play.get("player") != null;
    }

    /** Presses a key and holds it until the game has taken it (or a second passed), so that a slow tick cannot lose it. */
    static void press(int key) {
        Play.game.keyPressed(key);
        long end = System.currentTimeMillis() + 1000;
        while ((Game.actionPressed || Game.confirmPressed || Game.backPressed || bool("starPressed") || bool("hashPressed")
                || bool("actionHeld") || Game.upPressed || Game.downPressed) && System.currentTimeMillis() < end)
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
        Play.await(() -> bool("hidden"), 3000);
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
        int tick = Play.num("animTick");
        Play.await(() -> Play.num("animTick") != tick, 3000); // the game loop is past the reload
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
