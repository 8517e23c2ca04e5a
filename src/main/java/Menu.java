import javax.microedition.lcdui.Graphics;

/**
 * The start-up sequence shown in screenState 0. Game's run() advances stage and timer;
 * stage 1 asks whether the music is to be on, the other stages are timed blank screens.
 */
public class Menu {

    Game game;
    int stage;
    int timer;

    public Menu(Game game, int stage) {
        this.game = game;
        this.stage = stage;
    }

    public void paint(Graphics graphics) {
        int w = Game.screenWidth;
        int h = Game.screenHeight;
        graphics.setColor(0);
        graphics.fillRect(0, 0, w, h);
        if (stage != 1)
            return;
        // The same question as screenState 1: left soft key answers yes, right soft key no.
        graphics.setColor(16777215);
        graphics.drawString("\u5f00\u542f\u97f3\u4e50\u5417\uff1f", w >> 1, (h >> 1) - 11, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("\uff08\u5173\u95ed\u97f3\u4e50\u6e38\u620f\u66f4\u52a0\u6d41\u7545\uff09", w >> 1, (h >> 1) + 11, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("\u662f", 0, h, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("\u5426", w, h, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
