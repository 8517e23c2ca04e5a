import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the title menu: the two-step confirm overlay, then the MIDlet ends. */
public class TitleExitTest {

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
        Play.hold(Play.LEFT, () -> Play.num("mainMenuCursor") == 6);
        Play.hold(Play.FIRE, () -> Play.num("exitConfirmStep") == 1);
        Play.hold(Play.SOFT_LEFT, () -> Play.num("exitConfirmStep") == 0);
        Play.hold(Play.FIRE, () -> Play.num("exitConfirmStep") == 1);
        Play.hold(Play.SOFT_RIGHT, () -> Play.num("exitConfirmStep") == 2);
        assertNotNull(MIDletBridge.getMIDletContext(iApp.instance));
        Play.hold(Play.SOFT_RIGHT, () -> MIDletBridge.getMIDletContext(iApp.instance) == null);
    }
}
