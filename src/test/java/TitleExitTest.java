import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the title menu: the two-step confirm overlay, then the MIDlet ends. */
public class TitleExitTest {

    /** Holds the key until its effect shows, so that a slow tick cannot miss it. */
    static void hold(int key, Play.Condition effect) {
        Play.game.keyPressed(key);
        try {
            Play.await(effect, 5000);
        } finally {
            Play.game.keyReleased(key);
        }
        Play.sleep(60);
    }

    /** The title, once setState(3) has ended: the game loop has started a new pass. */
    static void toTitle() {
        Play.toTitle();
        int tick = Play.num("animTick");
        Play.await(() -> Play.num("animTick") != tick, 3000);
        assertNotNull(MIDletBridge.getMIDletContext(iApp.instance));
    }

    @Test
    public void exitConfirmsTwiceThenEndsTheMIDlet() {
        toTitle();
        hold(Play.LEFT, () -> Play.num("choiceOffset") == 6);
        hold(Play.FIRE, () -> Play.num("offsetY") == 1);
        hold(Play.SOFT_LEFT, () -> Play.num("offsetY") == 0);
        hold(Play.FIRE, () -> Play.num("offsetY") == 1);
        hold(Play.SOFT_RIGHT, () -> Play.num("offsetY") == 2);
        assertNotNull(MIDletBridge.getMIDletContext(iApp.instance));
        hold(Play.SOFT_RIGHT, () -> MIDletBridge.getMIDletContext(iApp.instance) == null);
    }
}
