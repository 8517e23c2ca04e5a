import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the host starts it, and it shows the one Game canvas.
 */
public class iApp extends MIDlet {

    // GraphicsUtil reads resources through this instance.
    static iApp instance;
    private Game game = null;

    public iApp() {
        instance = this;
    }

    // Called on the first start and again after every pause; the canvas is built only once.
    protected void startApp() {
        if (game == null)
            game = new Game(this);
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    // Public and free of checked exceptions: Game calls it to end the program.
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
