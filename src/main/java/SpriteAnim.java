import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: frames cut from one png sheet, played in actions.
 *
 * The .sprite file holds big-endian signed 16-bit numbers (DataInputStream.readShort):
 * <pre>
 *   frameCount
 *   frameCount x { sx, sy, w, h          rectangle of the png sheet
 *                  ox, oy                where the frame's top-left is drawn, relative to the anchor
 *                  boxCount
 *                  boxCount x { bx, by, bw, bh }   collision boxes, relative to the anchor }
 *   actionCount
 *   actionCount x { stepCount
 *                   stepCount x { frame, delay }   delay in game ticks (>= 1) }
 * </pre>
 * An action index past actionCount shows action 0.
 */
public final class SpriteAnim {

    /** Sheet shared by all copies. */
    private Image sheet;

    /** Per frame: sx, sy, w, h, ox, oy. */
    private int[][] frames;

    /** Per frame: bx, by, bw, bh for each box. */
    private int[][] boxes;

    /** Per action: frame, delay for each step. */
    private int[][] actions;

    /** Current action. */
    public int action;

    /** Ticks the current step has been shown. */
    public int frameTick;

    /** True once the current action has shown its last step for its delay. */
    public boolean done;

    /** Current step within the action. */
    private int step;

    private int posX, posY;

    public SpriteAnim(String spritePath, String pngPath) {
        frames = new int[0][];
        boxes = new int[0][];
        actions = new int[0][];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spritePath));
            int[][] f = new int[in.readShort()][];
            int[][] b = new int[f.length][];
            for (int i = 0; i < f.length; i++) {
                f[i] = readShorts(in, 6);
                b[i] = readShorts(in, in.readShort() * 4);
            }
            int[][] a = new int[in.readShort()][];
            for (int i = 0; i < a.length; i++) {
                a[i] = readShorts(in, in.readShort() * 2);
            }
            in.close();
            frames = f;
            boxes = b;
            actions = a;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sheet = Game.getCachedImage(pngPath);
    }

    /**
     * Shares the frames, actions and sheet of src, with its own playback state.
     */
    public SpriteAnim(SpriteAnim src) {
        sheet = src.sheet;
        frames = src.frames;
        boxes = src.boxes;
        actions = src.actions;
        action = src.action;
        step = src.step;
        frameTick = src.frameTick;
        done = src.done;
        posX = src.posX;
        posY = src.posY;
    }

    private static int[] readShorts(DataInputStream in, int count) throws java.io.IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    private int[] steps(int a) {
        if (a < 0 || a >= actions.length) {
            a = 0;
        }
        return a < actions.length ? actions[a] : new int[0];
    }

    /** Frame shown by the current step, or -1 when the action has none. */
    private int currentFrame() {
        int[] s = steps(action);
        return step * 2 < s.length ? s[step * 2] : -1;
    }

    /**
     * Restarts at the first step of action a.
     */
    public void setAction(int a) {
        action = a;
        step = 0;
        frameTick = 0;
        done = false;
    }

    /**
     * Jumps to step n of the current action.
     */
    public void setFrame(int n) {
        int count = steps(action).length / 2;
        step = n < count ? n : count - 1;
        if (step < 0) {
            step = 0;
        }
        frameTick = 0;
    }

    /**
     * One game tick: the step advances once it has been shown for its delay. The last step stays
     * shown and sets done.
     */
    public void update() {
        int[] s = steps(action);
        if (step * 2 >= s.length) {
            done = true;
            return;
        }
        frameTick++;
        if (frameTick >= s[step * 2 + 1]) {
            if ((step + 1) * 2 < s.length) {
                step++;
                frameTick = 0;
            } else {
                done = true;
            }
        }
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Draws the current frame anchored at (x, y).
     */
    public void draw(Graphics g, int x, int y) {
        drawFrame(g, currentFrame(), x + posX, y + posY);
    }

    /**
     * Draws the first frame of action a at (x, y), leaving the playback state as it is.
     */
    public void paint(Graphics g, int x, int y, int a) {
        int[] s = steps(a);
        if (s.length > 0) {
            drawFrame(g, s[0], x + posX, y + posY);
        }
    }

    private void drawFrame(Graphics g, int f, int x, int y) {
        if (sheet == null || f < 0 || f >= frames.length) {
            return;
        }
        int[] r = frames[f];
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        x += r[4];
        y += r[5];
        g.clipRect(x, y, r[2], r[3]);
        g.drawImage(sheet, x - r[0], y - r[1], Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /** Value k (0 x, 1 y, 2 width, 3 height) of box n of the current frame; 0 when missing. */
    private int box(int n, int k) {
        int f = currentFrame();
        if (f < 0 || f >= boxes.length || n < 0 || n * 4 >= boxes[f].length) {
            return 0;
        }
        return boxes[f][n * 4 + k];
    }

    public int getBoxX(int n) {
        return box(n, 0);
    }

    public int getBoxY(int n) {
        return box(n, 1);
    }

    public int getBoxWidth(int n) {
        return box(n, 2);
    }

    public int getBoxHeight(int n) {
        return box(n, 3);
    }

    private int frameValue(int f, int k) {
        return f >= 0 && f < frames.length ? frames[f][k] : 0;
    }

    public int getFrameWidth(int f) {
        return frameValue(f, 2);
    }

    public int getFrameHeight(int f) {
        return frameValue(f, 3);
    }

    public int getFrameOffsetX(int f) {
        return frameValue(f, 4);
    }

    public int getFrameOffsetY(int f) {
        return frameValue(f, 5);
    }
}
