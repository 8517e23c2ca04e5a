import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Utility class for 2D graphics operations including image drawing,
 * text rendering, sprite frames and resource loading.
 */
public final class GraphicsUtil {

    /** Shared random number generator */
    private static Random random = new Random();

    /** Character width in pixels */
    static int charWidth = 18;

    /** Line spacing in pixels */
    static int lineSpacing = 20;

    public GraphicsUtil() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Generates a random integer between lower and upper (inclusive).
     */
    public static int randomInt(int lower, int upper) {
        // The unsigned shift clears the sign bit, so the modulo result is never negative. For
        // example, randomInt(0, 100) gives a value from 0 to 100, which is 101 possible values.
        return ((random.nextInt() >>> 1) % (upper - lower + 1)) + lower;
    }

    /**
     * Draws one frame of a vertical sprite strip.
     */
    public static void drawFrame(Graphics g, Image img, int x, int y, int width, int height, int frame) {
        g.setClip(x, y, width, height);
        // The image is shifted up by frame * height, so only that frame shows through the clip.
        // For example, frame 2 with height 20 draws the strip at y - 40.
        g.drawImage(img, x, y - frame * height, 0);
        resetClip(g);
    }

    /**
     * Draws a 26x25 icon frame from horizontal strip.
     */
    public static void drawIconFrame(Graphics g, Image img, int x, int y, int width, int height, int frame) {
        // The clip is fixed at 26x25 and the width and height arguments are ignored, so every
        // frame is 26 px apart.
        g.setClip(x, y, 26, 25);
        g.drawImage(img, x - frame * 26, y, 0);
        resetClip(g);
    }

    /**
     * Draws text with outline (outline color + fill color).
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
        // Draw outline in 4 directions
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        // Draw the actual text
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Renders a numeric string using a digit sprite sheet.
     * @param digits digit sprite sheet image (14 glyphs wide)
     */
    public static void drawNumberString(Graphics g, String str, Image digits, int x, int y) {
        int glyph = 0;
        int digitHeight = digits.getHeight();
        // The sheet holds 14 glyph cells: 0-9 are digits, then 10='/', 11='+', 12='-', 13='*'.
        int digitWidth = digits.getWidth() / 14;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '/')
                glyph = 10;
            else if (str.charAt(i) == '+')
                glyph = 11;
            else if (str.charAt(i) == '-')
                glyph = 12;
            else if (str.charAt(i) == '*')
                glyph = 13;
            else
                glyph = str.charAt(i) - 48;
            g.setClip(x + i * digitWidth, y, digitWidth, digitHeight);
            // The sheet is shifted so that cell number glyph lands in clip cell i. For example,
            // drawing '3' at i=1 places the sheet at x - 2*digitWidth.
            g.drawImage(digits, x + ((i - glyph) * digitWidth), y, 0);
            resetClip(g);
        }
    }

    /**
     * Renders a numeric string using digit sprite sheet (variant).
     * @param digits digit sprite sheet image (10 glyphs wide)
     */
    public static void drawSymbolString(Graphics g, String str, Image digits, int x, int y) {
        int glyph = 0;
        int digitHeight = digits.getHeight();
        // This sheet has only 10 cells, yet symbols still map to cells 10 and 11, which lie past
        // its width.
        int digitWidth = digits.getWidth() / 10;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '/' || str.charAt(i) == '+' || str.charAt(i) == '*')
                glyph = 10;
            else if (str.charAt(i) == '%' || str.charAt(i) == '-' || str.charAt(i) == '#')
                glyph = 11;
            else
                glyph = str.charAt(i) - 48;
            g.setClip(x + i * digitWidth, y, digitWidth, digitHeight);
            g.drawImage(digits, x + ((i - glyph) * digitWidth), y, 0);
            resetClip(g);
        }
    }

    /**
     * Resets the clipping region to full screen.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Wraps text into lines fitting within displayWidth pixels.
     * Handles newlines and the zero-width '@' marker.
     */
    public static String[] wrapText(String text, int displayWidth) {
        // w starts at minus one char width, so the first line holds one extra character. Later
        // lines restart at w = 0.
        int w = -charWidth, lineStart = 0, charW = 0;
        Vector lines = new Vector();
        // The trailing newline forces the last line to be flushed inside the loop.
        text = text + '\n';
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '*' && text.charAt(i) != '#' && text.charAt(i) != '(' && text.charAt(i) != ')')
                charW = charWidth;
            // This condition is always true, because a character cannot equal both '(' and ')'. So
            // every character except '@' counts as a full char width.
            if (text.charAt(i) == '*' || text.charAt(i) == '#' || text.charAt(i) != '(' || text.charAt(i) != ')')
                charW = charWidth;
            // '@' takes no width
            if (text.charAt(i) == '@')
                charW = 0;

            w += charW;

            if (w >= displayWidth || text.charAt(i) == '\n') {
                // When the break comes right after '@', the marker is left out of this line and
                // carried to the start of the next one.
                if (text.charAt(i - 1) == '@') {
                    String line = text.substring(lineStart, i - 1);
                    lines.addElement(new String(line));
                    lineStart = i - 1;
                    if (text.charAt(i) == '\n')
                        lineStart++;
                } else {
                    lines.addElement(new String(text.substring(lineStart, i)));
                    lineStart = i;
                    if (text.charAt(i) == '\n')
                        lineStart++;
                }
                w = 0;
            }
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++)
            result[i] = (String) lines.elementAt(i);
        return result;
    }

    /**
     * Loads an image from resources.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Draws an image with a transform.
     * Values 0-7 are passed on as MIDP Sprite transform constants; any other value draws untransformed.
     */
    public static void drawTransformedImage(Graphics g, Image img, byte transform, int x, int y) {
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        int transId = 0;
        switch (transform) {
            case 0: transId = 0; break;
            case 1: transId = 1; break;
            case 2: transId = 2; break;
            case 3: transId = 3; break;
            case 4: transId = 4; break;
            case 5: transId = 5; break;
            case 6: transId = 6; break;
            case 7: transId = 7; break;
            default: transId = 0; break;
        }
        g.drawRegion(img, 0, 0, imgWidth, imgHeight, transId, x, y, 0);
    }

    /**
     * Reads a string resource from a .say file.
     * @param path resource path
     * @param index index of the string in the file
     * @return the string at index, or null on error
     */
    public static String readStringResource(String path, int index) {
        try {
            // The resource file format is an int count followed by that many UTF strings. An index
            // out of range lands in the catch block and returns null.
            InputStream is = iApp.instance.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            String[] strings = new String[dis.readInt()];
            for (int i = 0; i < strings.length; i++)
                strings[i] = dis.readUTF();
            dis.close();
            return strings[index];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rolls a random percentage: returns true if random(0,100) is below chance * 100 / scale.
     */
    public static boolean rollPercent(int chance, int scale) {
        if (chance < 0)
            chance = 0;
        // For example, rollPercent(30, 60) gives percent 50, and randomInt returns 0-100, so the
        // chance is 50 in 101. A scale of 0 throws an ArithmeticException.
        int percent = (chance * 100) / scale;
        return randomInt(0, 100) < percent;
    }

    /**
     * Renders a small numeric string (13-char sprite sheet).
     */
    public static void drawSmallNumberString(Graphics g, String str, Image digits, int x, int y) {
        int glyph = 0;
        int digitHeight = digits.getHeight();
        // The small sheet has 13 cells: 0-9 are digits, then '/', '+', '-', with no '*'.
        int digitWidth = digits.getWidth() / 13;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '/')
                glyph = 10;
            else if (str.charAt(i) == '+')
                glyph = 11;
            else if (str.charAt(i) == '-')
                glyph = 12;
            else
                glyph = str.charAt(i) - 48;
            g.setClip(x + i * digitWidth, y, digitWidth, digitHeight);
            g.drawImage(digits, x + ((i - glyph) * digitWidth), y, 0);
            resetClip(g);
        }
    }

    /**
     * Draws a framed panel: tiled top/bottom edges, tiled side walls
     * and the four corners with transformed copies.
     * @param frameTiles frame images: [0] corner, [1] horizontal edge, [2] vertical edge
     * @param panelX panel X
     * @param panelY panel Y
     * @param panelW panel width
     * @param panelH panel height
     */
    public static void drawPanel(Graphics g, Image[] frameTiles, int panelX, int panelY, int panelW, int panelH) {
        // The clip is always 160 px wide, even when width is later narrowed to the screen.
        g.setClip(panelX, panelY, 160, panelH);
        int borderW = frameTiles[0].getWidth();
        int borderH = frameTiles[0].getHeight();
        int topH = frameTiles[1].getHeight();
        int width = 160;
        int height = panelH;
        if (160 > Game.screenWidth)
            width = Game.screenWidth;
        // Height is clamped to at least 32 px and at most the screen height.
        if (panelH <= 32)
            height = 32;
        else if (panelH > Game.screenHeight)
            height = Game.screenHeight;

        // Draw top and bottom edges (tiled every 16px)
        for (int i = 0; i < width / 16; i++) {
            g.drawImage(frameTiles[1], panelX + i * 16, panelY, 0);
            drawTransformedImage(g, frameTiles[1], (byte) Sprite.TRANS_MIRROR_ROT180, panelX + i * 16, (panelY + height) - topH);
        }
        if (width % 16 != 0) {
            // The last tile is moved left so it ends exactly at the panel edge. For example, width
            // 150 places it at panelX + 134.
            g.drawImage(frameTiles[1], (panelX + 16 * (width / 16)) - (16 - width % 16), panelY, 0);
            drawTransformedImage(g, frameTiles[1], (byte) Sprite.TRANS_MIRROR_ROT180, (panelX + 16 * (width / 16)) - (16 - width % 16), (panelY + height) - topH);
        }

        // Draw left and right walls (tiled every 16px)
        for (int i = 0; i < height / 16; i++) {
            g.drawImage(frameTiles[2], panelX, panelY + (i << 4), Graphics.TOP | Graphics.LEFT);
            // Transform 2 mirrors the wall tile for the right side. Its x offset uses the edge
            // height topH, not the wall width.
            drawTransformedImage(g, frameTiles[2], (byte) Sprite.TRANS_MIRROR, (panelX + width) - topH, panelY + (i << 4));
        }
        if (height % 16 != 0) {
            g.drawImage(frameTiles[2], panelX, (panelY + ((height / 16) << 4)) - (16 - height % 16), Graphics.TOP | Graphics.LEFT);
            drawTransformedImage(g, frameTiles[2], (byte) Sprite.TRANS_MIRROR, (panelX + width) - topH, (panelY + ((height / 16) << 4)) - (16 - height % 16));
        }

        // Draw corners (transformed copies)
        g.drawImage(frameTiles[0], panelX, panelY, 0);
        drawTransformedImage(g, frameTiles[0], (byte) Sprite.TRANS_MIRROR, (panelX + width) - borderW, panelY);
        drawTransformedImage(g, frameTiles[0], (byte) Sprite.TRANS_MIRROR_ROT180, panelX, (panelY + height) - borderH);
        drawTransformedImage(g, frameTiles[0], (byte) Sprite.TRANS_ROT180, (panelX + width) - borderW, (panelY + height) - borderH);
    }

    /**
     * Draws text with a 1px border in each direction.
     */
    public static void drawShadowText(Graphics g, String text, int x, int y, int shadowColor, int textColor, int anchor) {
        g.setColor(shadowColor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y, anchor);
        g.setColor(shadowColor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
        // Unlike drawOutlinedText, this method resets the clip afterwards and draws the outline
        // straight down rather than diagonally.
        resetClip(g);
    }
}
