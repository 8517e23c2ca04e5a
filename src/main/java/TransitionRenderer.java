import javax.microedition.lcdui.Graphics;

public final class TransitionRenderer {
	/**
	 * Shared by every effect and by drawTiledFrame, so only one transition can run at a time. It
	 * carries over between calls and returns to 0 when an effect finishes.
	 */
	private static int step;

	/**
	 * Draws one frame of the chosen effect, advances step and returns whether more frames remain.
	 * size must be nonzero for types 0-6 and step2 nonzero for type 7, or the integer division
	 * throws. An unknown type draws nothing and returns isPlaying unchanged.
	 */
	public static boolean drawEffectFrame(Graphics g, boolean isPlaying,
			boolean isReverse, int effectType, int x, int y, int width,
			int height, int color, int step2, int size) {
		switch (effectType) {
		case 0: {
			// every frame keeps the effect running until it completes
			isPlaying = true;
			int count = height / size;
			int width2;
			if (isReverse) {
				// Reverse shrinks each band from size toward 0 as step grows.
				width2 = size - step * step2;
			} else {
				width2 = step * step2;
			}
			g.setClip(x, y, width, height);
			for (int i = 0; i < count; i++) {
				fillColorRect(g, x, y + i * size, width, width2, color);
			}
			if (step * step2 < size) {
				step++;
			} else {
				step = 0;
				isPlaying = false;
			}
			break;
		}
		case 1: {
			isPlaying = true;
			int width3 = width / size;
			int height2;
			if (isReverse) {
				height2 = size - step * step2;
			} else {
				height2 = step * step2;
			}
			g.setClip(x, y, width, height);
			for (int k = 0; k < width3; k++) {
				fillColorRect(g, x + k * size, y, height2, height, color);
			}
			if (step * step2 < size) {
				step++;
			} else {
				step = 0;
				isPlaying = false;
			}
			break;
		}
		case 2: {
			isPlaying = true;
			int count2 = height / size;
			int height3 = 0;
			g.setClip(x, y, width, height);
			if (isReverse) {
				int yOff = size;
				int yOff2 = size / 2;
				int j = 0;
				while (j < count2) {
					// Row j starts j frames late. Until then its height is negative, fillRect
					// draws nothing, and the rows sweep in one after another.
					yOff = size - (step - j) * step2;
					fillColorRect(g, x, y + yOff2 + j * size - yOff / 2, width,
							yOff, color);
					j++;
				}
			} else {
				// Forward rows grow outward from the middle of each band, starting at the bottom.
				// Reverse rows start at the top.
				int yOff2 = height - size / 2;
				int yOff3 = 0;
				int j2 = 0;
				while (j2 < count2) {
					yOff3 = (step - j2) * step2;
					fillColorRect(g, x, y + yOff2 - j2 * size - yOff3 / 2, width,
							yOff3, color);
					j2++;
				}
			}
			// Ends only once the last row, which started count2 frames late, has reached full
			// size.
			if ((step - count2) * step2 >= size) {
				step = 0;
				isPlaying = false;
			} else {
				step++;
			}

			break;
		}
		case 3: {
			isPlaying = true;
			int count3 = width / size;
			int width4 = 0;
			g.setClip(x, y, width, height);
			if (isReverse) {
				int width5 = size;
				int widthOne2 = size / 2;
				int k2 = 0;
				while (k2 < count3) {
					width5 = size - (step - k2) * step2;
					fillColorRect(g, x + widthOne2 + k2 * size - width5 / 2, y,
							width5, height, color);
					k2++;
				}
			} else {
				int widthOne3 = width - size / 2;
				for (int l = 0; l < count3; l++) {
					width4 = (step - l) * step2;
					fillColorRect(g, x + widthOne3 - l * size - width4 / 2, y,
							width4, height, color);
				}
			}
			if ((step - count3) * step2 >= size) {
				step = 0;
				isPlaying = false;
			} else {
				step++;
			}
			break;
		}
		case 4: {
			isPlaying = true;
			int count4 = width / size;
			int heightCount = height / size;
			// Centres the grid. With width 100 and size 30 there are 3 columns and a 5-pixel
			// margin on each side. The loops run count+1 times so the partial cell at the edge is
			// covered.
			int leftOver = -(count4 * size - width) / 2;
			int upOver = -(heightCount * size - height) / 2;
			int length;
			if (isReverse) {
				length = size - step * step2;
				if (length % 2 == 1) {
					length++;
				}
			} else {
				// Rounded down to even so that length/2 centres each line exactly. With step2 3
				// and step 3 this gives 8, not 9.
				length = step * step2 / 2 * 2;
			}
			g.setClip(x, y, width, height);
			for (int i2 = 0; i2 < count4 + 1; i2++) {
				fillColorRect(g, x + leftOver + i2 * size - length / 2, y,
						length, height, color);
			}
			for (int i3 = 0; i3 < heightCount + 1; i3++) {
				fillColorRect(g, x, y + upOver + i3 * size - length / 2, width,
						length, color);
			}
			if ((step - count4) * step2 >= size) {
				step = 0;
				isPlaying = false;
			} else {
				step++;
			}
			break;
		}
		case 5:
			isPlaying = drawTiledFrame(g, x, y, width, height, 0, size, step2,
					color, isReverse, true);
			break;
		case 6:
			isPlaying = drawTiledFrame(g, x, y, width, height, 1, size, step2,
					color, isReverse, true);
			break;
		case 7: {
			isPlaying = true;
			int alpha;
			if (isReverse) {
				// Each frame adds 255/step2, truncated. With step2 10 that is 25 per frame. Values
				// outside 0-255 are clamped below.
				alpha = (step2 - step) * (255 / step2);
			} else {
				alpha = step * (255 / step2);
			}
			if (alpha < 0) {
				alpha = 0;
			}
			if (alpha > 255) {
				alpha = 255;
			}
			// Alpha goes into the top byte, which -16777216 masks. color is ORed in, so pass it
			// with a zero top byte.
			int colorWithAlpha = color | alpha << 24 & -16777216;
			// Full alpha uses a plain fillRect. Partial alpha needs drawRGB with alpha processing,
			// which builds a width*height array every frame. Zero alpha draws nothing.
			if ((colorWithAlpha & -16777216) == -16777216) {
				fillColorRect(g, x, y, width, height, colorWithAlpha);
			} else if ((colorWithAlpha & -16777216) != 0) {
				int[] colors = new int[width * height];
				for (int i4 = 0; i4 < colors.length; i4++) {
					colors[i4] = colorWithAlpha;
				}
				g.drawRGB(colors, 0, width, x, y, width, height, true);
			}
			if (isReverse ? alpha <= 0 : alpha >= 255) {
				step = 0;
				isPlaying = false;
			} else {
				step++;
			}
			break;
		}
		}
		return isPlaying;
	}

	/**
	 * Grows squares tile by tile. s 0 sweeps by column, s 1 by row. One extra tile in each
	 * direction covers the partial edge. Returns false at once, without advancing step, when
	 * isPlaying is false.
	 */
	private static boolean drawTiledFrame(Graphics g, int x, int y, int width,
			int height, int s, int size, int step2, int color,
			boolean isReverse, boolean isPlaying) {
		if (!isPlaying) {
			return false;
		}
		int sx = 0;
		int sy = 0;
		int length = 0;
		int widthCount = (width / size) + 1;
		int heightCount = (height / size) + 1;
		if (s != 1) {
			sx = widthCount;
			sy = heightCount;
		} else if (s == 1) {
			sx = heightCount;
			sy = widthCount;
		}
		g.setClip(x, y, width, height);
		if (isReverse) {
			int widthOne2 = size / 2;
			for (int j = 0; j < sx; j++) {
				for (int k = 0; k < sy; k++) {
					length = size - (step - j) * step2;
					if (s == 0) {
						fillColorRect(g, x + widthOne2 + j * size - length / 2,
								y + widthOne2 + k * size - length / 2, length,
								length, color);
					} else if (s == 1) {
						fillColorRect(g, x + widthOne2 + k * size - length / 2,
								y + widthOne2 + j * size - length / 2, length,
								length, color);
					}
				}
			}
		} else {
			int widthOne3 = width - size / 2;
			int heightOne3 = height - size / 2;
			for (int j2 = 0; j2 < sx; j2++) {
				length = (step - j2) * step2;
				for (int k2 = 0; k2 < sy; k2++) {
					if (s == 0) {
						fillColorRect(g, x + widthOne3 - j2 * size - length / 2,
								y + heightOne3 - k2 * size - length / 2,
								length, length, color);
					} else if (s == 1) {
						fillColorRect(g, x + widthOne3 - k2 * size - length / 2,
								y + heightOne3 - j2 * size - length / 2, length,
								length, color);
					}
				}
			}
		}
		// Finishes only when both the sweep direction and the cross direction have passed full
		// size.
		if ((step - sx) * step2 >= size && (step - sy) * step2 >= size) {
			step = 0;
			isPlaying = false;
		} else {
			step++;
		}
		return isPlaying;
	}

	private static void fillColorRect(Graphics g, int x, int y, int width,
			int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
}
