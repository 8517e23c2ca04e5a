/*
 * Loads a monochrome bitmap font from the resource fontName + ".kdmf" and draws strings pixel by
 * pixel. loadFont must run before drawText. drawText finds each character in charSet, copies its
 * glyphHeight × glyphRowBytes bytes into glyphBuffer, and drawGlyph plots each set bit as a
 * one-pixel line. Characters below 127 advance by spacing and the others by the first stored
 * width.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	private int dataSize;
	private int glyphHeight;
	private int glyphRowBytes;
	private int charCount;
	private String charSet = "";
	private int spacing;
	private int[] charWidths;
	private int[] glyphData;
	private int[] glyphBuffer;
	private int bytesPerGlyph;

	public BitmapFont() {
		new Random();
	}

	// File layout: height, row bytes, char count (16 bit), chars, spacing, two widths, glyph bitmaps
	public final void loadFont(String fontName) {
		try {
			InputStream is = getClass().getResourceAsStream("/" + fontName + ".kdmf");
			DataInputStream dis = new DataInputStream(is);

			glyphHeight = is.read();
			glyphRowBytes = is.read();
			bytesPerGlyph = glyphHeight * glyphRowBytes;
			glyphBuffer = new int[bytesPerGlyph];

			// The character count is a 16-bit big-endian value.
			charCount = (is.read() << 8) + is.read();
			dataSize = charCount * glyphHeight * glyphRowBytes;

			for (int i = 0; i < charCount; i++) {
				// readChar takes two bytes from the same stream, so these reads stay in file order
				// with the plain reads around them.
				char c = dis.readChar();
				charSet = charSet + c;
			}

			spacing = is.read();

			charWidths = new int[2];
			for (int i = 0; i < 2; i++) {
				charWidths[i] = is.read();
			}

			glyphData = new int[dataSize];
			for (int i = 0; i < dataSize; i++) {
				glyphData[i] = is.read();
			}

			is.close();
		} catch (Exception e) {
			// On any failure the trace is printed and the fields keep whatever had been read.
			e.printStackTrace();
		}

	}

	public final void drawText(Graphics g, String text, int x, int y, int outlineColor) {
		int length = text.length();
		int offset = 0;
		int textWidth = textWidth(text);

		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			int index = charSet.indexOf(ch);
			// Unknown characters use the last glyph
			if (index == -1) {
				System.arraycopy(glyphData, (charCount - 1) * bytesPerGlyph, glyphBuffer, 0, bytesPerGlyph);
			} else {
				System.arraycopy(glyphData, index * bytesPerGlyph, glyphBuffer, 0, bytesPerGlyph);
			}

			if (ch < 127) {
				drawGlyph(g, x + offset, y);
				offset += spacing;
			} else {
				drawGlyph(g, x + offset, y);
				offset += charWidths[0];
			}
		}

	}

	private int textWidth(String text) {
		int length = text.length();
		int width = 0;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) < 127) {
				width += spacing;
			} else {
				width += charWidths[0];
			}
		}
		return width;
	}

	private void drawGlyph(Graphics g, int x, int y) {
		for (int row = 0; row < glyphHeight; row++) {
			for (int col = 0; col < glyphRowBytes; col++) {
				// Each byte holds 8 pixels, most significant bit first
				for (int b = 0; b < 8; b++) {
					// Here 128 >> b is evaluated before &, so b = 0 tests the leftmost pixel; for
					// example, a byte 0xA0 lights pixels 0 and 2 of its group of eight.
					if ((glyphBuffer[row * glyphRowBytes + col] & 128 >> b) != 0) {
						int px = x + (col << 3) + b;
						int py = y + row;
						g.drawLine(px, py, px, py);
					}
				}
			}
		}

	}
}
