/*
 * Runs the artifact upgrade screen for five artifacts: a list showing three rows at a time, a
 * description panel, and a dialog that spends gold to raise an artifact's level. The static arrays
 * unlocked and levels hold progress shared by all instances, and initUnlocks must fill them before
 * reset, input or render read them. menuState moves from 0 (browsing) to 1 (option menu) to 2
 * (purchase confirmation) and back. Each input handler acts on one key, clears the keys, and
 * rewraps lines through describe whenever the selection or a level changes.
 */
import javax.microedition.lcdui.Graphics;

public final class ArtifactMenu {
	/**
	 * These are parallel tables indexed by artifact type 0 to 4, and the shown value is base +
	 * increment × level. Type 0 gives 15 + 5 = 20 at level 1 and 50 at its maximum of 7, and type
	 * 3 runs from 20 to 120.
	 */
	private static String[] artifactNames = new String[] { "八卦图", "诛仙剑", "定海珠", "风火珠", "翻天印" };
	private static int[] baseValues = new int[] { 15, 15, 15, 10, 15 };
	private static int[] valueIncrements = new int[] { 5, 5, 5, 10, 5 };
	private static int[] maxLevels = new int[] { 7, 7, 7, 11, 7 };
	/**
	 * Holds the wrapped description of the selected artifact; it stays null until reset runs, and
	 * render loops over it.
	 */
	private String[] lines = null;

	static boolean[] unlocked = null;

	static int[] levels = null;
	/**
	 * 0 is browsing the list, 1 is the option menu and 2 is the upgrade confirmation.
	 */
	private int menuState = 0;
	/**
	 * cursorRow is the visible row, 0 to 2, and pageOffset is how many entries are scrolled past;
	 * their sum is the selected artifact, 0 to 4.
	 */
	private int pageOffset = 0;
	private int cursorRow = 0;
	private int optionIndex = 0;

	ArtifactMenu() {
	}

	final void reset() {
		this.menuState = 0;
		this.pageOffset = 0;
		this.cursorRow = 0;
		// Text is wrapped to four character widths, the same width render gives the description
		// panel.
		this.lines = GraphicsUtil.wrapText(describe(0), GraphicsUtil.charWidth << 2);
	}

	/**
	 * Tutorial variant: the back key shows a prompt instead of leaving, and state 1 has no up or
	 * down handling, so optionIndex stays 0 and confirming always opens the purchase dialog.
	 */
	final void handleTutorialInput() {
		if (this.menuState == 0) {
			if (!Game.actionPressed && !Game.confirmPressed) {
				if (Game.backPressed) {
					Game.resetKeys();
					GameMenuScreen.messageText = "升级【八卦图】";
					GameMenuScreen.messageShowing = true;
				} else if (Game.upPressed) {
					Game.resetKeys();
					// Up moves the highlight first and scrolls only from the top row; at the very
					// top both values clamp to 0.
					if (this.cursorRow <= 0) {
						if (this.pageOffset <= 0) {
							this.cursorRow = 0;
							this.pageOffset = 0;
						} else {
							--this.pageOffset;
						}
					} else {
						--this.cursorRow;
					}

					this.lines = GraphicsUtil.wrapText(describe(this.cursorRow + this.pageOffset), GraphicsUtil.charWidth << 2);
				} else if (Game.downPressed) {
					Game.resetKeys();
					// Down moves the highlight to row 2 and then scrolls; the sum below 4 stops at
					// the last artifact, so row 2 at offset 2 selects index 4 and goes no further.
					if (this.cursorRow >= 2) {
						if (this.cursorRow + this.pageOffset < 4) {
							++this.pageOffset;
						}
					} else if (this.cursorRow + this.pageOffset < 4) {
						++this.cursorRow;
					}

					this.lines = GraphicsUtil.wrapText(describe(this.cursorRow + this.pageOffset), GraphicsUtil.charWidth << 2);
				}
			} else {
				Game.resetKeys();
				if (!unlocked[this.pageOffset + this.cursorRow]) {
					GameMenuScreen.messageText = "此神器未开启";
					GameMenuScreen.messageShowing = true;
					this.menuState = 0;
				} else {
					this.menuState = 1;
					this.optionIndex = 0;
				}
			}
		}

		// States are tested in sequence, so a key press that changes the state is handled only
		// once because resetKeys runs first.
		if (this.menuState == 1) {
			if (Game.actionPressed || Game.confirmPressed) {
				Game.resetKeys();
				// An artifact at its maximum level never reaches state 2, so the increment there
				// cannot pass maxLevels.
				if (levels[this.pageOffset + this.cursorRow] < maxLevels[this.pageOffset + this.cursorRow]) {
					if (this.optionIndex == 0) {
						this.menuState = 2;
					} else if (this.optionIndex == 1) {
						this.menuState = 0;
						this.optionIndex = 0;
					}
				} else {
					GameMenuScreen.messageText = "达到最高等级";
					GameMenuScreen.messageShowing = true;
					this.menuState = 0;
				}
			} else if (Game.backPressed) {
				Game.resetKeys();
				this.menuState = 0;
			}
		}

		if (this.menuState == 2) {
			if (Game.actionPressed || Game.confirmPressed) {
				Game.resetKeys();
				// The cost is 500 times the current level: 500 gold from level 1 to 2, 3000 from 6
				// to 7. Gold equal to the cost is enough.
				if (500 * levels[this.pageOffset + this.cursorRow] <= Game.currentStage.gold) {
					Game.currentStage.gold -= 500 * levels[this.pageOffset + this.cursorRow];
					levels[this.pageOffset + this.cursorRow]++;
					this.lines = GraphicsUtil.wrapText(describe(this.pageOffset + this.cursorRow), GraphicsUtil.charWidth << 2);
					GameMenuScreen.messageText = "升级成功";
					GameMenuScreen.messageShowing = true;
					GameMenuScreen.messageKind = 0;
					this.menuState = 0;
					// Returning keeps the not-enough-gold message below from overwriting the
					// success message.
					return;
				}

				GameMenuScreen.messageText = "金钱不够";
				GameMenuScreen.messageShowing = true;
				GameMenuScreen.messageKind = 1;
				this.menuState = 0;
			} else if (Game.backPressed) {
				Game.resetKeys();
				// Back from the confirmation returns to the option menu, not to the list.
				this.menuState = 1;
			}
		}

	}

	/**
	 * Full variant: the right soft key leaves via GameMenuScreen.setScreen(0) after resetting the
	 * cursor, and state 1 cycles between two options.
	 */
	final void handleInput() {
		if (this.menuState == 0) {
			if (Game.actionPressed || Game.confirmPressed) {
				Game.resetKeys();
				if (!unlocked[this.pageOffset + this.cursorRow]) {
					GameMenuScreen.messageText = "此神器未开启";
					GameMenuScreen.messageShowing = true;
					this.menuState = 0;
				} else {
					this.menuState = 1;
					this.optionIndex = 0;
				}
			} else if (Game.backPressed) {
				Game.resetKeys();
				this.menuState = 0;
				this.pageOffset = 0;
				this.cursorRow = 0;
				// The cursor is reset before switching screens, so the next visit starts at the
				// first artifact.
				GameMenuScreen.setScreen(0);
			} else if (Game.upPressed) {
				Game.resetKeys();
				if (this.cursorRow <= 0) {
					if (this.pageOffset <= 0) {
						this.cursorRow = 0;
						this.pageOffset = 0;
					} else {
						--this.pageOffset;
					}
				} else {
					--this.cursorRow;
				}

				this.lines = GraphicsUtil.wrapText(describe(this.cursorRow + this.pageOffset), GraphicsUtil.charWidth << 2);
			} else if (Game.downPressed) {
				Game.resetKeys();
				if (this.cursorRow >= 2) {
					if (this.cursorRow + this.pageOffset < 4) {
						++this.pageOffset;
					}
				} else if (this.cursorRow + this.pageOffset < 4) {
					++this.cursorRow;
				}

				this.lines = GraphicsUtil.wrapText(describe(this.cursorRow + this.pageOffset), GraphicsUtil.charWidth << 2);
			}
		}

		if (this.menuState == 1) {
			if (Game.actionPressed || Game.confirmPressed) {
				Game.resetKeys();
				if (levels[this.pageOffset + this.cursorRow] < maxLevels[this.pageOffset + this.cursorRow]) {
					if (this.optionIndex == 0) {
						this.menuState = 2;
					} else if (this.optionIndex == 1) {
						this.menuState = 0;
						this.optionIndex = 0;
					}
				} else {
					GameMenuScreen.messageText = "达到最高等级";
					GameMenuScreen.messageShowing = true;
					this.menuState = 0;
				}
			} else if (Game.backPressed) {
				Game.resetKeys();
				this.menuState = 0;
			} else if (Game.upPressed) {
				Game.resetKeys();
				// optionIndex wraps between 0 and 1 in both directions.
				--this.optionIndex;
				if (this.optionIndex < 0) {
					this.optionIndex = 1;
				}
			} else if (Game.downPressed) {
				Game.resetKeys();
				++this.optionIndex;
				if (this.optionIndex > 1) {
					this.optionIndex = 0;
				}
			}
		}

		if (this.menuState == 2) {
			if (Game.actionPressed || Game.confirmPressed) {
				Game.resetKeys();
				if (500 * levels[this.pageOffset + this.cursorRow] <= Game.currentStage.gold) {
					Game.currentStage.gold -= 500 * levels[this.pageOffset + this.cursorRow];
					levels[this.pageOffset + this.cursorRow]++;
					this.lines = GraphicsUtil.wrapText(describe(this.pageOffset + this.cursorRow), GraphicsUtil.charWidth << 2);
					GameMenuScreen.messageText = "升级成功";
					GameMenuScreen.messageShowing = true;
					GameMenuScreen.messageKind = 0;
					this.menuState = 0;
					return;
				}

				GameMenuScreen.messageText = "金钱不够";
				GameMenuScreen.messageShowing = true;
				GameMenuScreen.messageKind = 1;
				this.menuState = 0;
			} else if (Game.backPressed) {
				Game.resetKeys();
				this.menuState = 1;
			}
		}

	}

	/**
	 * Draws three list slots 57 pixels apart from startY + 8, the description panel beside them,
	 * then the dialog for the current menuState on top.
	 */
	final void render(Graphics g, int startX, int startY) {
		g.drawImage(Game.imgArmor, startX + 6, startY + 184, 0);
		if (!GameMenuScreen.messageShowing) {
			g.drawImage(Game.imgShield, startX + 141, startY + 184, 0);
		}

		g.drawImage(Game.gameUiImages[9], startX + 12, startY + 8, 0);
		g.drawImage(Game.gameUiImages[9], startX + 12, startY + 8 + 57, 0);
		g.drawImage(Game.gameUiImages[9], startX + 12, startY + 8 + 57 + 57, 0);
		g.setColor(14273972);
		g.fillRect(startX + 80, startY + 9, 16 + (GraphicsUtil.charWidth << 2), 168);
		g.setColor(16711680);
		// The panel's text area is four character widths, so an offset of two centers the name.
		g.drawString(artifactNames[this.pageOffset + this.cursorRow], startX + 80 + (GraphicsUtil.charWidth << 1), startY + 9 + 4, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0);

		for (int i = 0; i < this.lines.length; i++) {
			g.drawString(this.lines[i], startX + 80 + 8, startY + 9 + 4 + GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing * i, 0);
		}

		// Only the visible entries pageOffset to pageOffset + 2 are drawn.
		for (int i = 0; i < 3; i++) {
			if (unlocked[this.pageOffset + i]) {
				// Unlocked icons sit five entries after the locked ones in Game.imgBoots.
				g.drawImage(Game.imgBoots[this.pageOffset + i + 5], startX + 12, startY + 8 + i * 57, 0);
				g.drawImage(Game.gameUiImages[10], startX + 12 + 3, startY + 8 + 41 + i * 57, 0);
				// At the maximum level an image replaces the level number.
				if (levels[this.pageOffset + i] == maxLevels[this.pageOffset + i]) {
					g.drawImage(Game.gameUiImages[11], startX + 12 + 23, startY + 8 + 44 + i * 57, 0);
				} else {
					GraphicsUtil.drawSymbolString(g, "" + levels[this.pageOffset + i], Game.imgPotions[3], startX + 12 + 23, startY + 8 + 42 + i * 57);
				}
			} else {
				g.drawImage(Game.imgBoots[this.pageOffset + i], startX + 12, startY + 8 + i * 57, 0);
			}
		}

		g.drawImage(Game.gameUiImages[8], startX + 12 + 33, startY + 8 + 57 * this.cursorRow + 38, 0);
		Game.drawVerticalProgress(g, this.pageOffset + this.cursorRow, 5, startX + 72, startY + 10, 4, 166);
		g.drawImage(Game.gameUiImages[1], startX, startY, 0);
		GraphicsUtil.drawIconFrame(g, Game.gameUiImages[2], startX + 5, startY + 7, 26, 25, 5);
		int menuY;
		// The option dialog hides while a message shows; the confirmation dialog does not.
		if (this.menuState == 1 && !GameMenuScreen.messageShowing) {
			menuY = startY + 104 - 44;
			Game.drawColoredPanel(g, Game.uiImages, startX + 8, menuY, 160, 52, 9481585);
			g.setColor(0);
			if (this.optionIndex == 0) {
				g.setColor(16711680);
			}

			g.drawString("提升等级", Game.screenWidth / 2, menuY + 4 + 11, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(Game.gameUiImages[8], Game.screenWidth / 2 + 40, menuY + 11 + this.optionIndex * 22 + 11, 0);
		}

		if (this.menuState == 2) {
			menuY = startY + 104 - 44;
			Game.drawColoredPanel(g, Game.uiImages, startX + 8, menuY, 160, 52, 9481585);
			g.setColor(0);
			g.drawString("是否升级神器？", Game.screenWidth / 2, menuY + 4, Graphics.HCENTER | Graphics.TOP);
			g.setColor(16711680);
			// Shows the same 500 × level cost that the confirm step charges.
			g.drawString("（需要" + 500 * levels[this.pageOffset + this.cursorRow] + "金钱）", Game.screenWidth / 2, menuY + 4 + 22, Graphics.HCENTER | Graphics.TOP);
		}

	}

	/**
	 * Replaces both arrays so that all five artifacts are locked at level 1.
	 */
	public static void initUnlocks() {
		unlocked = null;
		unlocked = new boolean[5];

		for (int i = 0; i < unlocked.length; i++) {
			unlocked[i] = false;
		}

		levels = null;
		levels = new int[5];

		for (int i = 0; i < levels.length; i++) {
			levels[i] = 1;
		}

	}

	public static int getValue(int type) {
		return baseValues[type] + valueIncrements[type] * levels[type];
	}

	/**
	 * Locked types get a fixed text. Unlocked ones show their current value plus, below maxLevels,
	 * the gain per upgrade, worded as speed for type 3 and as percent chance for the rest.
	 */
	private static String describe(int type) {
		String text = null;
		if (unlocked[type]) {
			if (type == 0) {
				text = "普通攻击有" + (baseValues[type] + valueIncrements[type] * levels[type]) + "%几率攻击全体敌人。";
			}

			if (type == 1) {
				text = "普通攻击有" + (baseValues[type] + valueIncrements[type] * levels[type]) + "%几率对敌人发动秒杀。";
			}

			if (type == 2) {
				text = "受到攻击后有" + (baseValues[type] + valueIncrements[type] * levels[type]) + "%几率发动反击。";
			}

			if (type == 3) {
				text = "增加自身速度" + (baseValues[type] + valueIncrements[type] * levels[type]) + "。";
			}

			if (type == 4) {
				text = "受到伤害有" + (baseValues[type] + valueIncrements[type] * levels[type]) + "%几率转化为人物生命。";
			}

			if (levels[type] < maxLevels[type]) {
				if (type == 0 || type == 1 || type == 2 || type == 4) {
					text = text + "升级提升" + valueIncrements[type] + "%几率。";
				}

				if (type == 3) {
					text = text + "升级提升" + valueIncrements[type] + "速度。";
				}
			} else {
				text = text + "已达到最高级。";
			}
		} else {
			text = "未开启";
		}

		return text;
	}
}
