/*
 * Draws one frame per call of a screen transition inside a clipped rectangle. The effects are
 * bands across the whole area, rows or columns growing one after another, a grid of lines, tiled
 * squares swept by column or by row, and a colour fade. Every effect shares the static frame
 * counter step; each call advances it and resets it to 0 when the effect ends, so the caller keeps
 * calling with the same arguments until false comes back. isReverse shrinks the shapes or fades
 * out instead of growing or fading in, size sets the band or tile pitch, and stepSize the growth
 * per frame.
 */
import javax.microedition.lcdui.Graphics;

public final class TransitionRenderer {
	/**
	 * Shared by every effect and only reset when one finishes, so an effect abandoned midway
	 * leaves the next one starting at that frame.
	 */
	private static int step;

	/**
	 * Draws one frame of the chosen effect, advances step and returns whether more frames remain.
	 * size must be nonzero for types 0-6 and stepSize nonzero for type 7, or the integer division
	 * throws. An unknown type draws nothing and returns isPlaying unchanged.
	 */
	public static boolean drawEffectFrame(Graphics g, boolean isPlaying,
			boolean isReverse, int effectType, int x, int y, int width,
			int height, int color, int stepSize, int size) {
		switch (effectType) {
		case 0: {
			// every frame keeps the effect running until it completes
			isPlaying = true;
			// With size 20 and stepSize 5, bands of 0, 5, 10, 15 and 20 pixels are drawn over five
			// frames, ending when step * stepSize reaches 20. Any rows below count * size are not
			// covered.
			int count = height / size;
			int bandHeight;
			if (isReverse) {
				bandHeight = size - step * stepSize;
			} else {
				bandHeight = step * stepSize;
			}
			g.setClip(x, y, width, height);
			for (int i = 0; i < count; i++) {
				fillColorRect(g, x, y + i * size, width, bandHeight, color);
			}
			if (step * stepSize < size) {
				step++;
			} else {
				step = 0;
				isPlaying = false;
			}
			break;
		}
		case 1: {
			isPlaying = true;
			// Same timing as case 0, with vertical bands size apart across the width.
			int columnCount = width / size;
			int bandWidth;
			if (isReverse) {
				bandWidth = size - step * stepSize;
			} else {
				bandWidth = step * stepSize;
			}
			g.setClip(x, y, width, height);
			for (int k = 0; k < columnCount; k++) {
				fillColorRect(g, x + k * size, y, bandWidth, height, color);
			}
			if (step * stepSize < size) {
				step++;
			} else {
				step = 0;
				isPlaying = false;
			}
			break;
		}
		case 2: {
			isPlaying = true;
			int rowCount = height / size;
			g.setClip(x, y, width, height);
			if (isReverse) {
				int shrinkingHeight = size;
				int halfSize = size / 2;
				int j = 0;
				while (j < rowCount) {
					// Row j lags j frames behind, so a row not yet started gets a height above
					// size and spreads into its neighbours, within the clip.
					shrinkingHeight = size - (step - j) * stepSize;
					fillColorRect(g, x, y + halfSize + j * size - shrinkingHeight / 2, width,
							shrinkingHeight, color);
					j++;
				}
			} else {
				// Rows grow from their centres, starting at the bottom row; a row not yet started
				// has a negative height, and fillRect draws nothing for it.
				int lastRowCentre = height - size / 2;
				int growingHeight = 0;
				int j = 0;
				while (j < rowCount) {
					growingHeight = (step - j) * stepSize;
					fillColorRect(g, x, y + lastRowCentre - j * size - growingHeight / 2, width,
							growingHeight, color);
					j++;
				}
			}
			// Ends only once the last row, which started rowCount frames late, has reached full
			// size.
			if ((step - rowCount) * stepSize >= size) {
				step = 0;
				isPlaying = false;
			} else {
				step++;
			}

			break;
		}
		case 3: {
			isPlaying = true;
			int columnCount = width / size;
			int growingWidth = 0;
			g.setClip(x, y, width, height);
			if (isReverse) {
				int shrinkingWidth = size;
				int halfSize = size / 2;
				int k = 0;
				while (k < columnCount) {
					shrinkingWidth = size - (step - k) * stepSize;
					fillColorRect(g, x + halfSize + k * size - shrinkingWidth / 2, y,
							shrinkingWidth, height, color);
					k++;
				}
			} else {
				// Columns grow from their centres, starting at the rightmost column, with the same
				// lag per column as the rows in case 2.
				int lastColumnCentre = width - size / 2;
				for (int l = 0; l < columnCount; l++) {
					growingWidth = (step - l) * stepSize;
					fillColorRect(g, x + lastColumnCentre - l * size - growingWidth / 2, y,
							growingWidth, height, color);
				}
			}
			if ((step - columnCount) * stepSize >= size) {
				step = 0;
				isPlaying = false;
			} else {
				step++;
			}
			break;
		}
		case 4: {
			isPlaying = true;
			int columnCount = width / size;
			int heightCount = height / size;
			// Centres the grid in the area. Width 100 and size 30 give 3 columns and a margin of
			// 5, and drawing columnCount + 1 lines puts one on each side.
			int leftOver = -(columnCount * size - width) / 2;
			int upOver = -(heightCount * size - height) / 2;
			int length;
			if (isReverse) {
				length = size - step * stepSize;
				// Odd lengths are rounded up to even, matching the even forward lengths, so length
				// / 2 centres each line.
				if (length % 2 == 1) {
					length++;
				}
			} else {
				// Rounded down to even so that length/2 centres each line exactly. With stepSize 3
				// and step 3 this gives 8, not 9.
				length = step * stepSize / 2 * 2;
			}
			g.setClip(x, y, width, height);
			for (int i = 0; i < columnCount + 1; i++) {
				fillColorRect(g, x + leftOver + i * size - length / 2, y,
						length, height, color);
			}
			for (int i = 0; i < heightCount + 1; i++) {
				fillColorRect(g, x, y + upOver + i * size - length / 2, width,
						length, color);
			}
			if ((step - columnCount) * stepSize >= size) {
				step = 0;
				isPlaying = false;
			} else {
				step++;
			}
			break;
		}
		// Both tiled variants pass isPlaying as true, so drawTiledFrame never takes its early
		// return from here.
		case 5:
			isPlaying = drawTiledFrame(g, x, y, width, height, 0, size, stepSize,
					color, isReverse, true);
			break;
		case 6:
			isPlaying = drawTiledFrame(g, x, y, width, height, 1, size, stepSize,
					color, isReverse, true);
			break;
		case 7: {
			isPlaying = true;
			int alpha;
			if (isReverse) {
				// Each frame adds 255/stepSize, truncated. With stepSize 10 that is 25 per frame. Values
				// outside 0-255 are clamped below.
				alpha = (stepSize - step) * (255 / stepSize);
			} else {
				alpha = step * (255 / stepSize);
			}
			if (alpha < 0) {
				alpha = 0;
			}
			if (alpha > 255) {
				alpha = 255;
			}
			// -16777216 is 0xFF000000, the alpha byte mask. Shifts bind tighter than & and |, so
			// alpha fills the top byte and is ORed into color; alpha bits already in color stay
			// set.
			int colorWithAlpha = color | alpha << 24 & -16777216;
			// Full alpha uses a plain fill, partial alpha blends a width * height pixel buffer
			// built each frame through drawRGB, and zero alpha draws nothing.
			if ((colorWithAlpha & -16777216) == -16777216) {
				fillColorRect(g, x, y, width, height, colorWithAlpha);
			} else if ((colorWithAlpha & -16777216) != 0) {
				int[] colors = new int[width * height];
				for (int i = 0; i < colors.length; i++) {
					colors[i] = colorWithAlpha;
				}
				g.drawRGB(colors, 0, width, x, y, width, height, true);
			}
			// Going forward with stepSize 10, alpha is 250 at step 10 and clamps to 255 at step
			// 11, which ends the fade.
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
	 * Grows squares tile by tile. sweep 0 sweeps by column, sweep 1 by row. One extra tile in each
	 * direction covers the partial edge. Returns false at once, without advancing step, when
	 * isPlaying is false.
	 */
	private static boolean drawTiledFrame(Graphics g, int x, int y, int width,
			int height, int sweep, int size, int stepSize, int color,
			boolean isReverse, boolean isPlaying) {
		if (!isPlaying) {
			return false;
		}
		int sweepCount = 0;
		int crossCount = 0;
		int length = 0;
		// The extra tile in each direction reaches into the partial edge, and the clip cuts off
		// what hangs over.
		int widthCount = (width / size) + 1;
		int heightCount = (height / size) + 1;
		if (sweep != 1) {
			sweepCount = widthCount;
			crossCount = heightCount;
		} else if (sweep == 1) {
			sweepCount = heightCount;
			crossCount = widthCount;
		}
		g.setClip(x, y, width, height);
		if (isReverse) {
			int halfSize = size / 2;
			for (int j = 0; j < sweepCount; j++) {
				for (int k = 0; k < crossCount; k++) {
					length = size - (step - j) * stepSize;
					if (sweep == 0) {
						fillColorRect(g, x + halfSize + j * size - length / 2,
								y + halfSize + k * size - length / 2, length,
								length, color);
					} else if (sweep == 1) {
						fillColorRect(g, x + halfSize + k * size - length / 2,
								y + halfSize + j * size - length / 2, length,
								length, color);
					}
				}
			}
		} else {
			// Forward tiles grow from the bottom-right tile centre, each column (or row) lagging
			// one frame behind the one before.
			int lastCentreX = width - size / 2;
			int lastCentreY = height - size / 2;
			for (int j = 0; j < sweepCount; j++) {
				length = (step - j) * stepSize;
				for (int k = 0; k < crossCount; k++) {
					if (sweep == 0) {
						fillColorRect(g, x + lastCentreX - j * size - length / 2,
								y + lastCentreY - k * size - length / 2,
								length, length, color);
					} else if (sweep == 1) {
						fillColorRect(g, x + lastCentreX - k * size - length / 2,
								y + lastCentreY - j * size - length / 2, length,
								length, color);
					}
				}
			}
		}
		// Ends only when the larger of the two counts has passed its lag and its last tile has
		// reached full size.
		if ((step - sweepCount) * stepSize >= size && (step - crossCount) * stepSize >= size) {
			step = 0;
			isPlaying = false;
		} else {
			step++;
		}
		return isPlaying;
	}

	/**
	 * MIDP setColor uses only the low 24 bits, so the alpha byte of an opaque fade colour has no
	 * effect here.
	 */
	private static void fillColorRect(Graphics g, int x, int y, int width,
			int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
}
