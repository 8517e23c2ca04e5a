import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator does, with no window, and plays it through Game's own key
 * handlers.
 */
class Play {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    static Game game;

    static void start() {
        System.setProperty("java.awt.headless", "true");
        Thread t = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "iApp"});
            }
        };
        t.setDaemon(true);
        t.start();
        await(new Condition() {
            public boolean holds() {
                return Game.instance != null;
            }
        }, 20000);
        game = Game.instance;
    }

    /** Starts the MIDlet, answers the music question with "no" and waits for the title menu. */
    static void toTitle() {
        start();
        await(new Condition() {
            public boolean holds() {
                return num("screenState") == 0 && ((Menu) get("startupSequence")).stage == 1;
            }
        }, 20000);
        while (num("screenState") == 0 && ((Menu) get("startupSequence")).stage == 1)
            press(SOFT_RIGHT);
        await(new Condition() {
            public boolean holds() {
                return num("screenState") == 3 && num("gameState") == 1;
            }
        }, 60000);
    }

    /** Reads a field of the running game, private ones too. */
    static Object get(String name) {
        try {
            java.lang.reflect.Field f = Game.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String name) {
        return ((Integer) get(name)).intValue();
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        sleep(150);
        game.keyReleased(keyCode);
        sleep(100);
    }

    /** Holds the key until its effect shows, so that a slow tick cannot miss it. */
    static void hold(int key, Condition effect) {
        game.keyPressed(key);
        try {
            await(effect, 5000);
        } finally {
            game.keyReleased(key);
        }
        sleep(60);
    }

    static void await(Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
