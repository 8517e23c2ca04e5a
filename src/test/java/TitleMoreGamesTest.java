import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** More games from the title menu: the host is asked to open the address, then the MIDlet ends. */
public class TitleMoreGamesTest {

    @Test
    public void moreGamesRequestsTheAddressThenEndsTheMIDlet() {
        final StringBuffer messages = new StringBuffer();
        Message.addListener((level, title, text, throwable) -> messages.append(title).append(text));
        TitleExitTest.toTitle();
        for (int i = 1; i <= 4; i++) {
            final int choice = i;
            Play.hold(Play.RIGHT, () -> Play.num("mainMenuCursor") == choice);
        }
        Play.hold(Play.FIRE, () -> MIDletBridge.getMIDletContext(iApp.instance) == null);
        Play.await(() -> messages.indexOf("http://games.example/more") >= 0, 5000);
    }
}
