/*
 * Runs the in-game menu: an eight-slot column that slides in and out, and eight pages behind it.
 * The status, skills, equipment, inventory, achievement and system pages are drawn and driven
 * here; pages 5 and 6 are handed to the stage's task screen and artifact menu. screenState picks
 * the page that paint and handleInput serve. subMode, itemStep and dialogState track the popup or
 * step inside a page, and itemCursor with pageOffset track the selected list row. Most of this
 * state is static, so the static setScreen can switch pages for the tutorial code. On each call,
 * handleInput first lets a pending message overlay swallow input, then runs tutorial steps if the
 * tutorial is active, and otherwise routes keys to the current page.
 */
import javax.microedition.lcdui.Graphics;

//以下内容为主界面菜单//
public final class GameMenuScreen {
	/**
	 * Game instance used for save slots, help lines, dialogs and game state changes.
	 */
	private Game host;
	/**
	 * 0 is the sliding slot menu; 1 to 8 are pages, each one more than the slot index that opens
	 * it. Static so setScreen can change it.
	 */
	static int screenState = 0;
	/**
	 * Selected slot in the slot menu, kept in 0..7 by wrapping in both directions.
	 */
	private int cursorIndex = 0;
	/**
	 * Becomes true once every slot has slid in; only then do keys move the slot cursor.
	 */
	private boolean opened = false;
	/**
	 * Set by back on the slot menu. animateTransition then slides the slots out and finally calls
	 * host.setGameState(11).
	 */
	private boolean closing = false;
	/**
	 * Each entry starts at -60 and moves 20 pixels per animation call, so a slot needs three calls
	 * to reach 0 or to get back to -60.
	 */
	private int[] slotOffsets = null; //八个菜单项的水平偏移量动画，菜单滑入/滑出的动画效果
	/**
	 * Holds one more entry than slotOffsets: slot idx switches flag idx + 1, which chains the
	 * slide from slot to slot, and flag 0 starts or stops the chain.
	 */
	private boolean[] slotVisible = null; //每个菜单项的可见性，控制菜单项的出现和隐藏
	private static int inventoryTab = 0; //背包标签页（0或1）
	/**
	 * Selected row on the equipment page, wrapped within 0..3 and moved only while subMode is 0.
	 */
	private static int equipCursor = 0; 
	/**
	 * Index of the first visible row in a scrolling list. The skills, inventory, achievement and
	 * system pages all share it, and setScreen resets it.
	 */
	private static int pageOffset = 0;
	/**
	 * Row of the highlight inside the visible window. The selected entry is always itemCursor +
	 * pageOffset.
	 */
	private static int itemCursor = 0; 
	static boolean messageShowing = false; //是否显示消息浮层
	/**
	 * Set to 0 for plain notices, 1 when gold is short and 2 when the player level is too low.
	 */
	static int messageKind = 0;
	/**
	 * Drawn centred in the overlay while messageShowing is true, and set to null when the overlay
	 * is dismissed.
	 */
	static String messageText;
	private static byte maxVisibleRows = 4; //物品列表可见行数（4行/页）
	/**
	 * Choice in a two-option popup: 0 is the first option (upgrade, or use item) and 1 the second.
	 */
	private int subCursor = 0;
	private int helpScrollLine = 0; //帮助文本的滚动行
	/**
	 * Order matters: handleSystemInput maps selected index 0 to 4 onto save, load, help, music and
	 * return to main menu.
	 */
	private String[] menuLabels = {"保存进度", "读取进度", "游戏帮助", "音乐开关", "返回主菜单"};
	/**
	 * Inventory item flow: 0 browse, 1 choose use or sell, 2 confirm use, 3 confirm sale, 4 bars
	 * shown after a use.
	 */
	private static int itemStep = 0;
	/**
	 * Skill and equipment flow: 0 browse, 1 option popup, 2 upgrade confirmation. paintInventory
	 * reads it too, to show the row arrow.
	 */
	private static int subMode = 0;
	/**
	 * System page flow: 0 list, 2 save slot picker, 20 save confirmation, 3 load slot picker, 30
	 * load confirmation, 40 return-to-main-menu confirmation, 50 help text.
	 */
	private static int dialogState = 0;
	private static int pendingFlag = 0;

	/**
	 * Game.currentStage must already be set, because resetState calls into its task screen and
	 * artifact menu.
	 */
	GameMenuScreen(Game host) {
		this.host = host;
		resetState();
	}

	/**
	 * Puts the slot menu back at the start of its slide-in and clears every page cursor and
	 * sub-step, so a reopened menu starts fresh.
	 */
	private void resetState() {
		screenState = 0;
		cursorIndex = 0;
		opened = false;
		closing = false;
		// All eight slots start fully off screen to the left; slide-in moves them toward 0.
		slotOffsets = new int[8];
		for (int i = 0; i < slotOffsets.length; i++)
			slotOffsets[i] = -60;
		slotVisible = new boolean[9];
		for (int i = 0; i < slotVisible.length; i++)
			slotVisible[i] = false;
		// Only flag 0 is on, so on the first animation call slot 0 alone starts moving and the
		// cascade builds from it.
		slotVisible[0] = true;
		// Task dialogue and artifact menu state are reset together with this menu, so pages 5 and
		// 6 also start fresh.
		Game.currentStage.taskScreen.loadDialogue();
		Game.currentStage.artifactMenu.reset();
		itemCursor = 0;
		pageOffset = 0;
		inventoryTab = 0;
		pendingFlag = 0;
		equipCursor = 0;
		inventoryTab = 0;
		itemCursor = 0;
		pageOffset = 0;
		itemStep = 0;
		subMode = 0;
		dialogState = 0;
	}

	public final void paint(Graphics graphics) {
		// Centres a 176x208 panel. On a 240x320 screen, for example, x = 32 and y = 56.
		int x = (Game.screenWidth - 176) / 2;
		int y = (Game.screenHeight - 208) / 2;
		// Every page draws these three badge images behind its panel; the slot menu draws none.
		if (screenState != 0) {
			graphics.drawImage(Game.badgeImages[1], x - 11, y - 28, 0);
			graphics.drawImage(Game.badgeImages[2], x + 33, y - 50, 0);
			graphics.drawImage(Game.badgeImages[0], x, y, 0);
		}
		switch (screenState) {
			case 0:
				// Eight slots 28 pixels apart make a 224-pixel column, centred on the screen
				// height.
				int top = (Game.screenHeight - 224) / 2;
				// Unselected slots are drawn first so the selected one, drawn last with its own
				// image and shifted 7 pixels right, lies on top.
				for (int slot = 0; slot < 8; slot++) {
					if (slot != cursorIndex) {
						graphics.drawImage(Game.imgEnemies[0], -6 + slotOffsets[slot], top + slot * 28, 0);
						// The frame index equals the slot number, so each slot shows its own label
						// cell from imgEnemies[2].
						GraphicsUtil.drawFrame(graphics, Game.imgEnemies[2], 7 + slotOffsets[slot], top + slot * 28 + 6, 28, 14, slot);
					}
				}
				graphics.drawImage(Game.imgEnemies[1], 1 + slotOffsets[cursorIndex], top + 28 * cursorIndex, 0);
				GraphicsUtil.drawFrame(graphics, Game.imgEnemies[2], 14 + slotOffsets[cursorIndex], top + 28 * cursorIndex + 6, 28, 14, cursorIndex);
				break;
			case 1:
				// Status page: six stat rows in two columns, plus level, life, magic and
				// experience bars on the right.
				graphics.drawImage(Game.imgShield, x + 141, y + 184, 0);
				graphics.drawImage(Game.gameUiImages[0], x + 5, y + 5, 0);
				graphics.drawImage(Game.gameUiImages[1], x, y, 0);
				GraphicsUtil.drawIconFrame(graphics, Game.gameUiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
				graphics.drawImage(Game.gameUiImages[4], x + 90 - 10, y + 9, 0);
				graphics.drawImage(Game.rowImage, x + 4, y + 97, 0);
				// Frame indexes 0 to 5 pick the label cell of each stat row: 0, 2, 4 for the left
				// column and 1, 3, 5 for the right.
				GraphicsUtil.drawFrame(graphics, Game.gameUiImages[3], x + 4 + 13, y + 97 + 7, 27, 13, 0);
				GraphicsUtil.drawNumberString(graphics, "" + Game.currentStage.computeAttack(), Game.imgPotions[1], x + 4 + 42, y + 97 + 11);
				graphics.drawImage(Game.rowImage, x + 4, y + 125, 0);
				GraphicsUtil.drawFrame(graphics, Game.gameUiImages[3], x + 4 + 13, y + 125 + 7, 27, 13, 2);
				GraphicsUtil.drawNumberString(graphics, "" + Game.currentStage.computeCritical(), Game.imgPotions[1], x + 4 + 42, y + 125 + 11);
				graphics.drawImage(Game.rowImage, x + 4, y + 152, 0);
				GraphicsUtil.drawFrame(graphics, Game.gameUiImages[3], x + 4 + 13, y + 152 + 7, 27, 13, 4);
				GraphicsUtil.drawNumberString(graphics, "" + Game.currentStage.computeMaxHp(), Game.imgPotions[1], x + 4 + 42, y + 152 + 11);
				graphics.drawImage(Game.rowImage, x + 89, y + 97, 0);
				GraphicsUtil.drawFrame(graphics, Game.gameUiImages[3], x + 89 + 13, y + 97 + 7, 27, 13, 1);
				GraphicsUtil.drawNumberString(graphics, "" + Game.currentStage.computeDefense(), Game.imgPotions[1], x + 89 + 42, y + 97 + 11);
				graphics.drawImage(Game.rowImage, x + 89, y + 125, 0);
				GraphicsUtil.drawFrame(graphics, Game.gameUiImages[3], x + 89 + 13, y + 125 + 7, 27, 13, 3);
				GraphicsUtil.drawNumberString(graphics, "" + Game.currentStage.computeEvasion(), Game.imgPotions[1], x + 89 + 42, y + 125 + 11);
				graphics.drawImage(Game.rowImage, x + 89, y + 152, 0);
				GraphicsUtil.drawFrame(graphics, Game.gameUiImages[3], x + 89 + 13, y + 152 + 7, 27, 13, 5);
				// The sixth row has no number; isAlert picks which of two images, 16 or 17,
				// appears in its place.
				if (Game.isAlert == false) {
					graphics.drawImage(Game.gameUiImages[16], x + 89 + 13 + 28, y + 152 + 7, 0);
				} else {
					graphics.drawImage(Game.gameUiImages[17], x + 89 + 13 + 28, y + 152 + 7, 0);
				}
				GraphicsUtil.drawNumberString(graphics, "" + Game.currentStage.getLevel(), Game.imgPotions[1], x + 130 - 10, y + 12);
				graphics.drawImage(Game.cancelImage, x + 124 - 10, y + 32, 0);
				// The clip width is the fill length: 43 * current / max, truncated. Life 50 of 200
				// gives 43 * 50 / 200 = 10 pixels, so only the first 10 pixels of the two 2-pixel
				// stripes show.
				graphics.setClip(x + 124 + 1 - 10, y + 32 + 1, 43 * Game.currentStage.getLife() / Game.currentStage.computeMaxLife(), 4);
				graphics.setColor(16744584);
				graphics.fillRect(x + 124 + 1 - 10, y + 32 + 1, 43, 2);
				graphics.setColor(14484556);
				graphics.fillRect(x + 124 + 1 - 10, y + 32 + 3, 43, 2);
				// Clearing the clip is needed here; otherwise the next bar and the rest of the
				// page would be cut to this bar's rectangle.
				GraphicsUtil.resetClip(graphics);
				graphics.drawImage(Game.cancelImage, x + 124 - 10, y + 54, 0);
				graphics.setClip(x + 124 + 1 - 10, y + 54 + 1, 43 * Game.currentStage.getMagic() / Game.currentStage.computeMaxMagic(), 4);
				graphics.setColor(9567741);
				graphics.fillRect(x + 124 + 1 - 10, y + 54 + 1, 43, 2);
				graphics.setColor(1166079);
				graphics.fillRect(x + 124 + 1 - 10, y + 54 + 3, 43, 2);
				GraphicsUtil.resetClip(graphics);
				graphics.drawImage(Game.cancelImage, x + 124 - 10, y + 76, 0);
				// The experience bar uses getExpToNext over computeLevelExp, the same pair that is
				// printed as text below.
				graphics.setClip(x + 124 + 1 - 10, y + 76 + 1, 43 * Game.currentStage.getExpToNext() / Game.currentStage.computeLevelExp(), 4);
				graphics.setColor(16634725);
				graphics.fillRect(x + 124 + 1 - 10, y + 76 + 1, 43, 2);
				graphics.setColor(16362266);
				graphics.fillRect(x + 124 + 1 - 10, y + 76 + 3, 43, 2);
				GraphicsUtil.resetClip(graphics);
				// The text values are drawn after all three bars, so they lie over the bar
				// graphics.
				GraphicsUtil.drawNumberString(graphics, Game.currentStage.getLife() + "/" + Game.currentStage.computeMaxLife(), Game.imgPotions[2], x + 124 - 10, y + 39);
				GraphicsUtil.drawNumberString(graphics, Game.currentStage.getMagic() + "/" + Game.currentStage.computeMaxMagic(), Game.imgPotions[2], x + 124 - 10, y + 61);
				GraphicsUtil.drawNumberString(graphics, Game.currentStage.getExpToNext() + "/" + Game.currentStage.computeLevelExp(), Game.imgPotions[2], x + 124 - 10, y + 83);
				break;
			case 2:
				paintSkills(graphics, x, y);
				break;
			case 3:
				paintEquipment(graphics, x, y);
				break;
			case 4:
				paintInventory(graphics, x, y);
				break;
			case 5:
				Game.currentStage.taskScreen.drawDialogue(graphics, x, y);
				break;
			case 6:
				Game.currentStage.artifactMenu.render(graphics, x, y);
				break;
			case 7:
				paintAchievements(graphics, x, y);
				break;
			case 8:
				paintSystemPage(graphics, x, y);
		}
		// Gold and its coin sprite are shown on every page except the slot menu and the system page.
		if (screenState != 0 && screenState != 8) {
			GraphicsUtil.drawSymbolString(graphics, "" + (Game.currentStage.gold), Game.imgPotions[3], x + 80, y + 188);
			Game.effectSprite.draw(graphics, x + 65, y + 192);
		}
		// Drawn last so the message panel covers whatever page is under it.
		if (messageShowing) {
			// The panel is one text line plus 6 pixels tall; the text starts 3 pixels below its
			// top.
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 6, 9481585);
			graphics.setColor(0);
			graphics.drawString(messageText, Game.screenWidth / 2, y + 104 - 33 + 3, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Achievement page: four rows 32 pixels apart (row << 5), a status mark per row, and the
	 * selected achievement's goal and reward in the text box below.
	 */
	private void paintAchievements(Graphics graphics, int x, int y) {
		graphics.drawImage(Game.imgArmor, x + 6, y + 184, 0);
		if (!messageShowing) {
			graphics.drawImage(Game.imgShield, x + 141, y + 184, 0);
		}
		graphics.drawImage(Game.gameUiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.gameUiImages[2], x + 5, y + 7, 26, 25, 8);
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		for (int row = 0; row < 4; row++) {
			graphics.drawImage(Game.gameUiImages[7], x + 32, y + 20 + (row << 5), 0);
		}
		graphics.drawImage(Game.gameUiImages[6], x + 32, y + 20 + (itemCursor << 5), 0);
		// With fewer than four achievements only that many rows get titles, though all four row
		// backgrounds are still drawn.
		int shown = GameDataTables.achievementTitles.length > 4 ? 4 : GameDataTables.achievementTitles.length;
		for (int row = 0; row < shown; row++) {
			graphics.setColor(-1);
			graphics.drawString(GameDataTables.achievementTitles[row + pageOffset], x + 32 + 56, y + 20 + (row << 5) + 5, Graphics.HCENTER | Graphics.TOP);
			// A claimed reward shows finishImage. A finished but unclaimed one shows hintImage.
			// Unfinished ones show no mark.
			if (AchievementState.rewardsClaimed[row + pageOffset])
				graphics.drawImage(Game.finishImage, x + 32 + 130, y + 20 + (row << 5) + 5, Graphics.TOP | Graphics.RIGHT);
			else if (AchievementState.achievementsDone[row + pageOffset])
				graphics.drawImage(Game.hintImage, x + 32 + 130, y + 20 + (row << 5) + 5, Graphics.TOP | Graphics.RIGHT);
		}
		// The scroll bar gets the absolute selected index and the full count, so it tracks the
		// whole list and not just the window.
		Game.drawVerticalProgress(graphics, itemCursor + pageOffset, GameDataTables.achievementTitles.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
		Game.drawScrollingText(graphics, 0, "【完成条件】" + GameDataTables.achievementGoals[itemCursor + pageOffset] + "；【奖励】" + GameDataTables.rewardItems[itemCursor + pageOffset], x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
		// The row arrow is hidden while a message is up, so it does not appear over the overlay.
		if (subMode == 0 && !messageShowing) {
			graphics.drawImage(Game.gameUiImages[8], x + 125, y + 30 + (itemCursor << 5), 0);
		}
	}

	/**
	 * System page input, driven by dialogState. Each sub-state reads only its own keys and moves
	 * to the next state or back.
	 */
	private void handleSystemInput() {
		if (dialogState == 0) {
			// Up moves the highlight first; only at the top visible row does it scroll the window.
			// At the very top it pins both to 0.
			if (Game.upPressed) {
				Game.resetKeys();
				if (itemCursor > 0) {
					itemCursor--;
					return;
				}
				if (pageOffset > 0) {
					pageOffset--;
					return;
				}
				itemCursor = 0;
				pageOffset = 0;
				return;
			}
			if (Game.downPressed) {
				Game.resetKeys();
				// With five labels and five visible rows, pageOffset never grows. At itemCursor 4
				// the test 4 + 0 < 4 fails, so down stops on the last entry.
				int visibleCount = menuLabels.length > 5 ? 5 : menuLabels.length;
				if (itemCursor >= visibleCount - 1) {
					if (itemCursor + pageOffset < menuLabels.length - 1)
						pageOffset++;
				} else if (itemCursor + pageOffset < menuLabels.length - 1)
					itemCursor++;
				return;
			}
			if (Game.backPressed) {
				Game.resetKeys();
				// Leaving through setScreen also zeroes these; they are set again here explicitly.
				setScreen(0);
				pageOffset = 0;
				itemCursor = 0;
				return;
			}
			if (Game.confirmPressed || Game.actionPressed) {
				Game.resetKeys();
				switch (itemCursor + pageOffset) {
					case 0:
						// The picker opens on slot 0, and all three slots are rescanned before it
						// is shown, so labels and levels match storage.
						host.archiveCursor = 0;
						for (int slot = 0; slot < 3; slot++)
							host.checkSaveSlot(slot);
						dialogState = 2;
						host.loadData();
						break;
					case 1:
						host.archiveCursor = 0;
						for (int slot = 0; slot < 3; slot++)
							host.checkSaveSlot(slot);
						dialogState = 3;
						host.loadData();
						break;
					case 2:
						// Help text is wrapped to eight character widths, and paintSystemPage centres it
						// on that same width.
						host.helpLines = GraphicsUtil.wrapText(GameStrings.helpTopicTexts[3], GraphicsUtil.charWidth << 3);
						dialogState = 50;
						helpScrollLine = 0;
						break;
					case 3:
						// Flips Game.musicOn and reports the new setting in the overlay.
						if (Game.musicOn) {
							Game.musicOn = false;
							messageText = "音乐关闭";
						} else {
							Game.musicOn = true;
							messageText = "音乐开启";
						}
						messageShowing = true;
						messageKind = 0;
						break;
					case 4:
						// Asks first; the switch only happens on confirm in state 40.
						dialogState = 40;
				}
			}
		} else if (dialogState == 2) {
			// The slot picker wraps through 0..2 in both directions.
			if (Game.upPressed) {
				Game.resetKeys();
				host.archiveCursor--;
				if (host.archiveCursor < 0)
					host.archiveCursor = 2;
			} else if (Game.downPressed) {
				Game.resetKeys();
				host.archiveCursor++;
				if (host.archiveCursor > 2)
					host.archiveCursor = 0;
			} else if (Game.confirmPressed || Game.actionPressed) {
				Game.resetKeys();
				// Confirm only moves on to the yes/no step; nothing is written until state 20 is
				// confirmed.
				dialogState = 20;
			} else if (Game.backPressed) {
				Game.resetKeys();
				dialogState = 0;
			}
		} else if (dialogState == 20) {
			if (Game.confirmPressed || Game.actionPressed) {
				Game.resetKeys();
				// The slot is written first, then saveData runs, then every slot is rescanned, so
				// the next picker shows the new save.
				host.saveGame(host.archiveCursor);
				host.saveData();
				for (int slot = 0; slot < 3; slot++)
					host.checkSaveSlot(slot);
				messageText = "存档成功";
				messageShowing = true;
				messageKind = 0;
				dialogState = 0;
			} else if (Game.backPressed) {
				Game.resetKeys();
				dialogState = 2;
			}
		} else if (dialogState == 3) {
			if (Game.upPressed) {
				Game.resetKeys();
				host.archiveCursor--;
				if (host.archiveCursor < 0)
					host.archiveCursor = 2;
			} else if (Game.downPressed) {
				Game.resetKeys();
				host.archiveCursor++;
				if (host.archiveCursor > 2)
					host.archiveCursor = 0;
			} else if (Game.confirmPressed || Game.actionPressed) {
				Game.resetKeys();
				dialogState = 30;
			} else if (Game.backPressed) {
				Game.resetKeys();
				dialogState = 0;
			}
		} else if (dialogState == 30) {
			if (Game.confirmPressed || Game.actionPressed) {
				Game.resetKeys();
				// An empty slot shows a notice and returns to the list instead of loading.
				if (host.slotUsed[host.archiveCursor]) {
					// Progress is reset before loadGame, then the inventory is rebuilt and the
					// screen refreshed before leaving the menu with host.setState(4).
					host.resetProgress();
					host.loadGame(host.archiveCursor);
					Game.rebuildInventory();
					Game.refreshScreen();
					host.setState(4);
				} else {
					messageText = "没有存档";
					messageShowing = true;
					messageKind = 0;
					dialogState = 0;
				}
			} else if (Game.backPressed) {
				Game.resetKeys();
				dialogState = 3;
			}
		} else if (dialogState == 40) {
			if (Game.confirmPressed || Game.actionPressed) {
				Game.resetKeys();
				// Confirmed: leaves for host state 2. Back returns to the list.
				host.setState(2);
			} else if (Game.backPressed) {
				Game.resetKeys();
				dialogState = 0;
			}
		} else if (dialogState == 50) {
			// Up and down keep helpScrollLine within 0..helpLines.length - 1, so the last line can
			// scroll up to the top of the area.
			if (Game.backPressed) {
				Game.resetKeys();
				dialogState = 0;
			} else if (Game.upPressed) {
				Game.resetKeys();
				if (helpScrollLine > 0)
					helpScrollLine--;
			} else if (Game.downPressed) {
				Game.resetKeys();
				if (helpScrollLine < host.helpLines.length - 1)
					helpScrollLine++;
			}
		}
	}

	/**
	 * Draws the system list, then at most one sub-dialog chosen by dialogState over it. In help
	 * mode (50) the list is replaced by scrolling text.
	 */
	private void paintSystemPage(Graphics graphics, int x, int y) {
		if (dialogState != 50) {
			graphics.drawImage(Game.imgArmor, x + 6, y + 184, 0);
		}
		if (!messageShowing) {
			graphics.drawImage(Game.imgShield, x + 141, y + 184, 0);
		}
		graphics.drawImage(Game.gameUiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.gameUiImages[2], x + 5, y + 7, 26, 25, 6);
		// Visible rows are capped at five; the bound check on each row below keeps a shorter list
		// safe.
		int shown = menuLabels.length > 5 ? 5 : menuLabels.length;
		if (dialogState != 50) {
			for (int row = 0; row < shown; row++) {
				graphics.drawImage(Game.gameUiImages[7], x + 32, y + 23 + row * 30, 0);
			}
			graphics.drawImage(Game.gameUiImages[6], x + 32, y + 23 + itemCursor * 30, 0);
			for (int row = 0; row < shown; row++) {
				if (row + pageOffset < menuLabels.length) {
					graphics.setColor(-1);
					graphics.drawString(menuLabels[row + pageOffset], x + 32 + 56, y + 23 + row * 30 + 5, Graphics.HCENTER | Graphics.TOP);
				}
			}
			Game.drawVerticalProgress(graphics, itemCursor + pageOffset, menuLabels.length, x + 32 + 112 + 23, y + 23, 4, 150);
		}
		// The row arrow shows only in the plain list state and when no message is up.
		if (dialogState == 0 && !messageShowing) {
			graphics.drawImage(Game.gameUiImages[8], x + 125, y + 33 + itemCursor * 30, 0);
		}
		if (dialogState == 2 || dialogState == 3) {
			// Each of the three slots takes two text lines (place and level), so the box is 6
			// lines plus 6 pixels of padding.
			int boxHeight = 6 + 6 * GraphicsUtil.lineSpacing;
			int boxX = Game.screenWidth / 2 - 80;
			int boxY = Game.screenHeight / 2 - boxHeight / 2;
			Game.drawColoredPanel(graphics, Game.uiImages, boxX, boxY, 160, boxHeight, 9481585);
			graphics.setColor(14668671);
			// The highlight band is two lines tall and offset by two lines per slot index; slot 2
			// starts 4 * lineSpacing below the box's text top.
			graphics.fillRect(boxX + 3, boxY + 3 + 2 * GraphicsUtil.lineSpacing * host.archiveCursor, 154, 2 * GraphicsUtil.lineSpacing);
			for (int row = 0; row < 3; row++) {
				if (host.slotUsed[row]) {
					graphics.setColor(0);
					// Saved scene ids below 60 index Game.levelNames, and higher ones index
					// Game.regionNames from 0.
					if (host.slotSceneIds[row] < 60) {
						graphics.drawString("" + Game.levelNames[host.slotSceneIds[row]], Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
					} else {
						graphics.drawString("" + Game.regionNames[host.slotSceneIds[row] - 60], Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
					}
					// The second line of a used slot shows the hero level saved with it.
					graphics.drawString("人物等级：" + host.slotHeroLevels[row], Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing, Graphics.HCENTER | Graphics.TOP);
				} else {
					graphics.setColor(0);
					// An empty slot has one line, moved down half a line so it sits in the middle
					// of its two-line band.
					graphics.drawString("无存档", Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing / 2, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		// States 20, 30 and 40 share the same one-line question panel and differ only in the text.
		if (dialogState == 20) {
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 8, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否存档？", Game.screenWidth / 2, y + 104 - 33 + 4, Graphics.HCENTER | Graphics.TOP);
		}
		if (dialogState == 30) {
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 8, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否读档？", Game.screenWidth / 2, y + 104 - 33 + 4, Graphics.HCENTER | Graphics.TOP);
		}
		if (dialogState == 40) {
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 8, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否返回主菜单？", Game.screenWidth / 2, y + 104 - 33 + 4, Graphics.HCENTER | Graphics.TOP);
		}
		if (dialogState == 50) {
			graphics.setColor(0);
			graphics.drawString("游戏帮助", Game.screenWidth / 2, y + 13, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(-1);
			// The clip keeps scrolled help lines inside the 130-pixel text area. Each step of
			// helpScrollLine shifts every line up by one line height.
			graphics.setClip(x, y + 35, 176, 130);
			if (host.helpLines != null) {
				for (int row = 0; row < host.helpLines.length; row++) {
					// The column starts where an eight-character line is centred: with charWidth
					// 12 that is (176 - 96) / 2 = 40 pixels in. Each line moves up by
					// helpScrollLine line heights.
					graphics.drawString(host.helpLines[row], x + (176 - 8 * GraphicsUtil.charWidth) / 2, y + 35 + row * GraphicsUtil.lineSpacing - helpScrollLine * GraphicsUtil.lineSpacing, 0);
				}
			}
			Game.drawVerticalProgress(graphics, helpScrollLine, host.helpLines.length, x + 32 + 112 + 23, y + 35, 4, 130);
		}
	}

	//菜单按键操作
	public final void handleInput() {
		// While a message is shown, every other key is swallowed. Confirm or action closes it, and
		// in the tutorial also checks whether the current lesson has been completed.
		if (messageShowing) {
			if (Game.confirmPressed || Game.actionPressed) {
				Game.resetKeys();
				messageShowing = false;
				messageText = null;
				if (Game.tutorialActive) {
					// The lesson counts as done once artifact 0 reaches level 2 (chapter 0), or
					// once the first achievement reward is claimed (chapter 1); the step then
					// advances past the lesson.
					if (Game.tutorialChapter == 0 && ArtifactMenu.levels[0] >= 2) {
						host.showDialog("干得好！看来你已经学会了【神器】的操作！", false);
						Game.tutorialStep = Game.tutorialStep + 1;
					}
					if (Game.tutorialChapter == 1 && AchievementState.rewardsClaimed[0]) {
						host.showDialog("干得好！看来你已经学会了【成就】的操作！", false);
						Game.tutorialStep = Game.tutorialStep + 1;
					}
				}
			}
			return;
		}
		// Tutorial handling applies only after the slide-in has finished. Before that, input falls
		// through so animateTransition can open the menu. Once it applies, the normal page
		// dispatch below is skipped.
		if (Game.tutorialActive && opened) {
			switch (Game.tutorialChapter) {
				case 0:
					// Step 2 only posts the prompt and advances, so the next call lets the player
					// move the slot cursor.
					if (Game.tutorialStep == 2) {
						messageText = "进入【神器】菜单";
						messageShowing = true;
						messageKind = 0;
						Game.tutorialStep = Game.tutorialStep + 1;
						return;
					}
					if (Game.tutorialStep == 3) {
						if (Game.upPressed) {
							Game.resetKeys();
							--cursorIndex;
							if (cursorIndex < 0) {
								cursorIndex = 7;
							}
						} else if (Game.downPressed) {
							Game.resetKeys();
							++cursorIndex;
							if (cursorIndex > 7) {
								cursorIndex = 0;
							}
						} else if (Game.confirmPressed || Game.actionPressed) {
							Game.resetKeys();
							// Only slot 5, which opens screen 6 (the artifact menu), is accepted.
							// Any other choice, or back, repeats the prompt.
							if (cursorIndex == 5) {
								GameMenuScreen.setScreen(cursorIndex + 1);
								Game.tutorialStep = Game.tutorialStep + 1;
								return;
							}
							messageText = "进入【神器】菜单";
							messageShowing = true;
							messageKind = 0;
							return;
						} else if (Game.backPressed) {
							Game.resetKeys();
							messageText = "进入【神器】菜单";
							messageShowing = true;
							messageKind = 0;
							return;
						}
					}
					if (Game.tutorialStep == 4) {
						messageText = "升级【八卦图】";
						messageShowing = true;
						messageKind = 0;
						Game.tutorialStep = Game.tutorialStep + 1;
						return;
					}
					// At step 5 only the artifact menu gets input. Any other step falls out with no
					// effect.
					if (Game.tutorialStep != 5) break;
					// In this step the artifact menu gets its tutorial input routine instead of
					// its normal handleInput.
					Game.currentStage.artifactMenu.handleTutorialInput();
					return;
				case 1:
					if (Game.tutorialStep == 2) {
						messageText = "进入【成就】菜单";
						messageShowing = true;
						messageKind = 0;
						Game.tutorialStep = Game.tutorialStep + 1;
						return;
					}
					if (Game.tutorialStep == 3) {
						if (Game.upPressed) {
							Game.resetKeys();
							--cursorIndex;
							if (cursorIndex < 0) {
								cursorIndex = 7;
							}
						} else if (Game.downPressed) {
							Game.resetKeys();
							++cursorIndex;
							if (cursorIndex > 7) {
								cursorIndex = 0;
							}
						} else if (Game.confirmPressed || Game.actionPressed) {
							Game.resetKeys();
							// Only slot 6, which opens screen 7 (achievements), is accepted,
							// mirroring chapter 0.
							if (cursorIndex == 6) {
								GameMenuScreen.setScreen(cursorIndex + 1);
								Game.tutorialStep = Game.tutorialStep + 1;
								return;
							}
							messageText = "进入【成就】菜单";
							messageShowing = true;
							messageKind = 0;
							return;
						} else if (Game.backPressed) {
							Game.resetKeys();
							messageText = "进入【成就】菜单";
							messageShowing = true;
							messageKind = 0;
							return;
						}
					}
					if (Game.tutorialStep == 4) {
						messageText = "领取成就的奖励";
						messageShowing = true;
						messageKind = 0;
						Game.tutorialStep = Game.tutorialStep + 1;
						return;
					}
					// Step 5 repeats the achievement page's up, down and claim logic so the player
					// can claim a reward inside the tutorial.
					if (Game.tutorialStep == 5) {
						if (Game.upPressed) {
							Game.resetKeys();
							if (itemCursor > 0) {
								itemCursor--;
								return;
							}
							if (pageOffset > 0) {
								pageOffset--;
								return;
							}
							itemCursor = 0;
							pageOffset = 0;
						} else if (Game.downPressed) {
							Game.resetKeys();
							int visibleRows = GameDataTables.achievementTitles.length > 4 ? 4 : GameDataTables.achievementTitles.length;
							if (itemCursor >= visibleRows - 1) {
								if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1) {
									pageOffset++;
									return;
								}
							} else if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1)
								itemCursor++;
						} else if (Game.backPressed) {
							Game.resetKeys();
							messageText = "领取成就的奖励";
							messageShowing = true;
							return;
						} else if (Game.confirmPressed || Game.actionPressed) {
							Game.resetKeys();
							// As on the normal achievement page, a claimed reward is checked first.
							if (AchievementState.rewardsClaimed[itemCursor + pageOffset]) {
								messageText = "奖励已领取";
								messageShowing = true;
								messageKind = 0;
							} else if (!AchievementState.achievementsDone[itemCursor + pageOffset]) {
								messageText = "成就尚未完成";
								messageShowing = true;
								messageKind = 0;
							} else {
								messageText = "获得" + GameDataTables.rewardItems[itemCursor + pageOffset];
								messageShowing = true;
								messageKind = 0;
								AchievementState.rewardsClaimed[itemCursor + pageOffset] = true;
								// Same payout rule as on the achievement page: an empty reward row
								// pays gold parsed from rewardItems; otherwise the item id and
								// count are added to the inventory.
								if (GameDataTables.achievementRewards[itemCursor + pageOffset].length == 0)
									Game.currentStage.gold += Integer.parseInt(GameDataTables.rewardItems[itemCursor + pageOffset].substring(2));
								else
									Game.currentStage.inventory.add(GameDataTables.achievementRewards[itemCursor + pageOffset][0], GameDataTables.achievementRewards[itemCursor + pageOffset][1]);
								return;
							}
						}
					}
					break;
			}
			// The tutorial path ends here, so neither the effect sprite update nor the page
			// handlers below run in this call.
			return;
		}
		// The coin sprite drawn next to the gold total is animated once per call, outside the
		// tutorial.
		Game.effectSprite.update();
		switch (screenState) {
			case 0:
				// On the slot menu, animateTransition both runs the slide and reads the slot keys.
				animateTransition();
				break;
			case 1:
				// The status page only reacts to back; confirm is consumed so it does nothing.
				if (Game.confirmPressed || Game.actionPressed) {
					Game.resetKeys();
				} else if (Game.backPressed) {
					Game.resetKeys();
					setScreen(0);
				}
				break;
			case 2:
				// Cursor movement is allowed only while no popup is open; the selected skill is
				// slots[itemCursor + pageOffset].
				if (subMode == 0) {
					if (Game.upPressed) {
						Game.resetKeys();
						if (itemCursor == 0) {
							if (pageOffset == 0)
								itemCursor = 0;
							else
								pageOffset--;
						} else {
							itemCursor--;
						}
					} else if (Game.downPressed) {
						Game.resetKeys();
						// A null slots array leaves count at 0, which sets itemCursor to -1.
						int count = 0;
						if (Game.currentStage.slots != null)
							count = Game.currentStage.slots.length > 4 ? 4 : Game.currentStage.slots.length;
						// At the bottom visible row, down scrolls the window while entries remain
						// below. With 6 skills and 4 rows, itemCursor 3 and pageOffset 2 reaches
						// the last entry.
						if (itemCursor >= count - 1) {
							itemCursor = count - 1;
							if (Game.currentStage.slots != null) {
								if (itemCursor + pageOffset < Game.currentStage.slots.length - 1)
									++pageOffset;
							}
						} else {
							++itemCursor;
						}
					}
				}
				// Confirm walks forward: browsing opens the popup (0 to 1), the popup either
				// refuses a capped skill or moves to confirmation (1 to 2), and confirmation tries
				// to buy.
				if (Game.confirmPressed || Game.actionPressed) {
					Game.resetKeys();
					if (subMode == 2) {
						// Level -1 marks an unlearned skill; learning it sets the stored level to
						// 0. Each change to AchievementState.slotLevels is followed by
						// rebuildActiveSlots so the stage's slots reflect it.
						if (Game.currentStage.slots[itemCursor + pageOffset].level == -1) {
							if (Game.currentStage.slots[itemCursor + pageOffset].upgradeCost <= Game.currentStage.gold) {
								// With the paid extra isWarned only the gold cost applies. Otherwise the
								// player level must also reach the skill's learning level (learnLevel).
								if (Game.isWarned) {
									Game.currentStage.gold -= Game.currentStage.slots[itemCursor + pageOffset].upgradeCost;
									AchievementState.slotLevels[itemCursor + pageOffset] = 0;
									Game.currentStage.rebuildActiveSlots();
									messageText = "升级成功";
									messageShowing = true;
									messageKind = 0;
									subMode = 0;
								} else if (Game.currentStage.getLevel() >= Game.currentStage.slots[itemCursor + pageOffset].learnLevel) {
									Game.currentStage.gold -= Game.currentStage.slots[itemCursor + pageOffset].upgradeCost;
									AchievementState.slotLevels[itemCursor + pageOffset] = 0;
									Game.currentStage.rebuildActiveSlots();
									messageText = "升级成功";
									messageShowing = true;
									messageKind = 0;
									subMode = 0;
								} else {
									messageText = "人物等级不够";
									messageShowing = true;
									messageKind = 2;
									subMode = 0;
								}
							} else {
								messageText = "金钱不够";
								messageShowing = true;
								messageKind = 1;
								subMode = 0;
							}
						} else if (Game.isWarned) {
							if (Game.currentStage.slots[itemCursor + pageOffset].level < Game.currentStage.slots[itemCursor + pageOffset].levelCap) {
								if (Game.currentStage.slots[itemCursor + pageOffset].upgradeCost <= Game.currentStage.gold) {
									Game.currentStage.gold -= Game.currentStage.slots[itemCursor + pageOffset].upgradeCost;
									AchievementState.slotLevels[itemCursor + pageOffset]++;
									Game.currentStage.rebuildActiveSlots();
									messageText = "升级成功";
									messageShowing = true;
									messageKind = 0;
									subMode = 0;
								} else {
									messageText = "金钱不够";
									messageShowing = true;
									messageKind = 1;
									subMode = 0;
								}
							}
						} else if (Game.currentStage.getLevel() >= Game.currentStage.slots[itemCursor + pageOffset].learnLevel) {
							if (Game.currentStage.slots[itemCursor + pageOffset].level < Game.currentStage.slots[itemCursor + pageOffset].levelCap) {
								if (Game.currentStage.slots[itemCursor + pageOffset].upgradeCost <= Game.currentStage.gold) {
									Game.currentStage.gold -= Game.currentStage.slots[itemCursor + pageOffset].upgradeCost;
									AchievementState.slotLevels[itemCursor + pageOffset]++;
									Game.currentStage.rebuildActiveSlots();
									messageText = "升级成功";
									messageShowing = true;
									messageKind = 0;
									subMode = 0;
								} else {
									messageText = "金钱不够";
									messageShowing = true;
									messageKind = 1;
									subMode = 0;
								}
							}
						} else {
							messageText = "人物等级不够";
							messageShowing = true;
							messageKind = 2;
							subMode = 0;
						}
					} else if (subMode == 1) {
						// A capped skill is refused at the popup, so the confirmation step is
						// reached only for skills below levelCap.
						if (Game.currentStage.slots[itemCursor + pageOffset].level >= Game.currentStage.slots[itemCursor + pageOffset].levelCap) {
							messageText = "已达到最大等级";
							messageShowing = true;
							messageKind = 0;
							subMode = 0;
						} else if (subCursor == 0) {
							subMode = 2;
						} else if (subCursor == 1) {
							subMode = 0;
							subCursor = 0;
						}
					} else if (subMode == 0) {
						subMode = 1;
					}
				} else if (Game.backPressed) {
					// Back unwinds one step at a time: confirmation to popup, popup to list, list
					// to the slot menu.
					Game.resetKeys();
					if (subMode == 0) {
						Game.resetKeys();
						setScreen(0);
						pageOffset = 0;
						itemCursor = 0;
					} else if (subMode == 1) {
						subCursor = 0;
						subMode = 0;
					} else if (subMode == 2) {
						subMode = 1;
					}
				}
				break;
			case 3:
				// The four equipment rows wrap and move only while browsing.
				if (Game.upPressed) {
					Game.resetKeys();
					if (subMode == 0)
						if (--equipCursor < 0) {
							equipCursor = 3;
						}
				} else if (Game.downPressed) {
					Game.resetKeys();
					if (subMode == 0)
						if (++equipCursor > 3) {
							equipCursor = 0;
						}
				} else if (Game.confirmPressed || Game.actionPressed) {
					Game.resetKeys();
					if (subMode == 2) {
						// A required level (CharacterInfo.level) of 100 or more marks a maxed item. Sub-mode
						// 1 refuses it, and sub-mode 2 does nothing for it.
						if (Game.currentStage.equippedItems[equipCursor].requiredLevel < 100) {
							if (Game.isWarned) {
								if (Game.currentStage.equippedItems[equipCursor].cost <= Game.currentStage.gold) {
									Game.currentStage.gold -= Game.currentStage.equippedItems[equipCursor].cost;
									// An upgrade replaces the slot's item with the one whose index
									// is one higher, after paying its cost.
									Game.currentStage.setEquippedItem(equipCursor, Game.currentStage.equippedItems[equipCursor].index + 1);
									messageText = "升级成功";
									messageShowing = true;
									messageKind = 0;
									subMode = 0;
								} else {
									messageText = "金钱不够";
									messageShowing = true;
									messageKind = 1;
									subMode = 0;
								}
							} else if (Game.currentStage.getLevel() >= Game.currentStage.equippedItems[equipCursor].requiredLevel) {
								if (Game.currentStage.equippedItems[equipCursor].cost <= Game.currentStage.gold) {
									Game.currentStage.gold -= Game.currentStage.equippedItems[equipCursor].cost;
									Game.currentStage.setEquippedItem(equipCursor, Game.currentStage.equippedItems[equipCursor].index + 1);
									messageText = "升级成功";
									messageShowing = true;
									messageKind = 0;
									subMode = 0;
								} else {
									messageText = "金钱不够";
									messageShowing = true;
									messageKind = 1;
									subMode = 0;
								}
							} else {
								messageText = "人物等级不够";
								messageShowing = true;
								messageKind = 2;
								subMode = 0;
							}
						}
					} else if (subMode == 0) {
						// Opening the popup always starts on its first option.
						subMode = 1;
						subCursor = 0;
					} else if (subMode == 1) {
						if (Game.currentStage.equippedItems[equipCursor].requiredLevel >= 100) {
							messageText = "达到最高等级";
							messageShowing = true;
							messageKind = 0;
							subMode = 0;
						} else if (subCursor == 0) {
							subMode = 2;
							subCursor = 0;
						} else if (subCursor == 1) {
							subMode = 0;
							subCursor = 0;
						}
					}
				} else if (Game.backPressed) {
					Game.resetKeys();
					if (subMode == 0) {
						Game.resetKeys();
						setScreen(0);
						pageOffset = 0;
						itemCursor = 0;
					} else if (subMode == 1) {
						subMode = 0;
					} else if (subMode == 2) {
						subMode = 1;
					}
				}
				break;
			case 4:
				if (itemStep == 0) {
					// Left and right switch between the two tabs only while browsing, and each
					// switch resets the list position.
					if (Game.leftPressed) {
						Game.resetKeys();
						if (--inventoryTab < 0)
							inventoryTab = 1;
						pageOffset = 0;
						itemCursor = 0;
					} else if (Game.rightPressed) {
						Game.resetKeys();
						if (++inventoryTab > 1)
							inventoryTab = 0;
						pageOffset = 0;
						itemCursor = 0;
					} else if (Game.backPressed) {
						Game.resetKeys();
						if (itemStep == 0) {
							Game.resetKeys();
							setScreen(0);
							pageOffset = 0;
							itemCursor = 0;
						}
					}
				}
				switch (inventoryTab) {
					case 0:
						// Browsing needs a non-null items array; confirm opens the use/sell choice
						// for the selected item.
						if (itemStep == 0 && Game.currentStage.inventory.items != null) {
							moveCursorWithin(Game.currentStage.inventory.items.length);
							if (Game.actionPressed || Game.confirmPressed) {
								Game.resetKeys();
								itemStep = 1;
								subCursor = 0;
							}
						}
						// Up and down wrap subCursor between use (0) and sell (1).
						if (itemStep == 1) {
							if (Game.upPressed) {
								Game.resetKeys();
								--subCursor;
								if (subCursor < 0) {
									subCursor = 1;
								}
							} else if (Game.downPressed) {
								Game.resetKeys();
								++subCursor;
								if (subCursor > 1) {
									subCursor = 0;
								}
							} else if (Game.actionPressed || Game.confirmPressed) {
								Game.resetKeys();
								if (subCursor == 0) {
									// Kind 6 is used at once, with no confirmation: its count is
									// added to attributes[2], the current shortfall of magic below
									// its maximum is subtracted, and clampStats runs before one
									// unit is removed.
									if (Game.currentStage.inventory.items[itemCursor + pageOffset].kind == 6) {
										Game.currentStage.attributes[2] += Game.currentStage.inventory.items[itemCursor + pageOffset].count;
										Game.currentStage.attributes[2] -= Game.currentStage.computeMaxMagic() - Game.currentStage.getMagic();
										Game.currentStage.clampStats();
										// Items are removed by their own index field, one at a
										// time. The cursor goes back to the top because the list
										// can shrink.
										Game.currentStage.inventory.remove(Game.currentStage.inventory.items[itemCursor + pageOffset].index, 1);
										itemStep = 0;
										itemCursor = 0;
										pageOffset = 0;
									} else {
										// Other kinds wait for confirmation in step 2; selling
										// goes to step 3.
										itemStep = 2;
									}
								} else {
									itemStep = 3;
								}
							} else if (Game.backPressed) {
								Game.resetKeys();
								// Back from the choice returns to browsing on the first tab, at
								// the top of the list.
								inventoryTab = 0;
								itemStep = 0;
								itemCursor = 0;
								pageOffset = 0;
							}
						}
						if (itemStep == 2) {
							if (Game.actionPressed || Game.confirmPressed) {
								Game.resetKeys();
								// Kind 0 is used only while life is above 0, and kind 1 only while
								// magic is above 0. Any other kind, or a failed check, leaves the
								// step unchanged.
								if (Game.currentStage.inventory.items[itemCursor + pageOffset].kind == 0) {
									if (Game.currentStage.getLife() > 0) {
										Game.currentStage.applyItemEffect(Game.currentStage.inventory.items[itemCursor + pageOffset]);
										Game.currentStage.inventory.remove(Game.currentStage.inventory.items[itemCursor + pageOffset].index, 1);
										// Step 4 keeps the life and magic bars on screen until the
										// next confirm, which returns to browsing.
										itemStep = 4;
										itemCursor = 0;
										pageOffset = 0;
									}
								} else if (Game.currentStage.inventory.items[itemCursor + pageOffset].kind == 1 && Game.currentStage.getMagic() > 0) {
									Game.currentStage.applyItemEffect(Game.currentStage.inventory.items[itemCursor + pageOffset]);
									Game.currentStage.inventory.remove(Game.currentStage.inventory.items[itemCursor + pageOffset].index, 1);
									itemStep = 4;
									itemCursor = 0;
									pageOffset = 0;
								}
							} else if (Game.backPressed) {
								Game.resetKeys();
								itemStep = 1;
							}
						}
						if (itemStep == 4 && (Game.actionPressed || Game.confirmPressed)) {
							Game.resetKeys();
							itemStep = 0;
							itemCursor = 0;
							pageOffset = 0;
						}
						if (itemStep == 3) {
							if (Game.actionPressed || Game.confirmPressed) {
								Game.resetKeys();
								// Any item sells for a fixed 10 gold, the price paintInventory
								// prints in the sale box.
								Game.currentStage.gold += 10;
								Game.currentStage.inventory.remove(Game.currentStage.inventory.items[itemCursor + pageOffset].index, 1);
								itemStep = 0;
								itemCursor = 0;
								pageOffset = 0;
							} else if (Game.backPressed) {
								Game.resetKeys();
								inventoryTab = 0;
								itemStep = 1;
							}
						}
						break;
					case 1:
						// The second tab only scrolls; it has no use or sell actions.
						if (itemStep == 0 && Game.currentStage.inventory.specialItems != null) {
							moveCursorWithin(Game.currentStage.inventory.specialItems.length);
						}
						break;
				}
				break;
			case 5:
				Game.currentStage.taskScreen.handleInput();
				break;
			case 6:
				Game.currentStage.artifactMenu.handleInput();
				break;
			case 7:
				// Achievement list input: scrolling works as in moveCursorWithin but with a window
				// of four rows.
				if (Game.upPressed) {
					Game.resetKeys();
					if (itemCursor > 0) {
						itemCursor--;
						return;
					}
					if (pageOffset > 0) {
						pageOffset--;
						return;
					}
					itemCursor = 0;
					pageOffset = 0;
				} else if (Game.downPressed) {
					Game.resetKeys();
					int visibleRows = GameDataTables.achievementTitles.length > 4 ? 4 : GameDataTables.achievementTitles.length;
					if (itemCursor >= visibleRows - 1) {
						if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1) {
							pageOffset++;
							return;
						}
					} else if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1)
						itemCursor++;
				} else if (Game.backPressed) {
					Game.resetKeys();
					setScreen(0);
					pageOffset = 0;
					itemCursor = 0;
				} else if (Game.confirmPressed || Game.actionPressed) {
					Game.resetKeys();
					// A claimed reward is checked before completion, so a claimed achievement
					// always reports already claimed.
					if (AchievementState.rewardsClaimed[itemCursor + pageOffset]) {
						messageText = "奖励已领取";
						messageShowing = true;
						messageKind = 0;
					} else if (!AchievementState.achievementsDone[itemCursor + pageOffset]) {
						messageText = "成就尚未完成";
						messageShowing = true;
						messageKind = 0;
					} else {
						messageText = "获得" + GameDataTables.rewardItems[itemCursor + pageOffset];
						messageShowing = true;
						messageKind = 0;
						AchievementState.rewardsClaimed[itemCursor + pageOffset] = true;
						// achievementRewards gives the item id and count for each achievement, indexed the
						// same way as achievementTitles. An empty row is a gold reward of the amount that
						// rewardItems names ("金钱3000" pays 3000).
						if (GameDataTables.achievementRewards[itemCursor + pageOffset].length == 0)
							Game.currentStage.gold += Integer.parseInt(GameDataTables.rewardItems[itemCursor + pageOffset].substring(2));
						else
							Game.currentStage.inventory.add(GameDataTables.achievementRewards[itemCursor + pageOffset][0], GameDataTables.achievementRewards[itemCursor + pageOffset][1]);
					}
				}
				break;
			case 8:
				handleSystemInput();
		}
	}

  // 菜单项滑入/滑出动画，滑入完成后处理选项按键
	private void animateTransition() {
		if (closing) {
			// The flag scan runs before the slide loop, so the menu closes on the call after the
			// last flag is cleared.
			int anyShown = 0;
			for (int idx = 0; idx < slotVisible.length; idx++)
				if (slotVisible[idx]) {
					anyShown = 1;
				}
			// A hidden slot slides left 20 pixels per call until it reaches -60. Once it passes
			// -20, the next slot's flag is cleared and that slot starts moving in the same loop.
			// Back clears flag 0: slot 0 goes 0 to -20, then -40, which releases slot 1.
			for (int idx = 0; idx < slotOffsets.length; idx++) {
				if (!slotVisible[idx]) {
					if (slotOffsets[idx] > -60)
						slotOffsets[idx] -= 20;
				}
				if (slotOffsets[idx] < -20)
					slotVisible[idx + 1] = false;
			}
			if (anyShown == 0) {
				Game.resetKeys();
				host.setGameState(11);
			}
			return;
		}
		if (!opened) {
			// Any cleared flag keeps the menu from counting as opened; all nine flags must be set,
			// flag 8 by slot 7.
			int anyHidden = 0;
			for (int idx = 0; idx < slotVisible.length; idx++) {
				if (!slotVisible[idx])
					anyHidden = 1;
			}
			// A visible slot moves right 20 per call. Once it passes -40 the next flag is set and
			// that slot moves in the same loop. Slot 0 goes -60, -40, -20: on the second call slot
			// 1 starts at once, so slots come in one step behind each other.
			for (int idx = 0; idx < slotOffsets.length; idx++) {
				if (slotVisible[idx] && slotOffsets[idx] < 0)
					slotOffsets[idx] += 20;
				if (slotOffsets[idx] > -40)
					slotVisible[idx + 1] = true;
			}
			if (anyHidden == 0)
				opened = true;
			return;
		}
		if (Game.upPressed) {
			Game.resetKeys();
			cursorIndex--;
			if (cursorIndex < 0) {
				cursorIndex = 7;
			}
		} else if (Game.downPressed) {
			Game.resetKeys();
			cursorIndex++;
			if (cursorIndex > 7) {
				cursorIndex = 0;
			}
		} else if (Game.confirmPressed || Game.actionPressed) {
			Game.resetKeys();
			// Slot n opens page n + 1, for example slot 5 opens the artifact page (6).
			setScreen(cursorIndex + 1);
		} else if (Game.backPressed) {
			Game.resetKeys();
			closing = true;
			slotVisible[0] = false;
		}
	}

	/**
	 * Every switch resets the list cursor and window. Only the equipment and inventory pages also
	 * reset their own sub-state; the other pages keep theirs.
	 */
	public static void setScreen(int screen) {
		itemCursor = 0;
		pageOffset = 0;
		switch (screen) {
			case 3:
				subMode = 0;
				equipCursor = 0;
				break;
			case 4:
				itemStep = 0;
				inventoryTab = 0;
		}
		screenState = screen;
	}

	/**
	 * Draws the life and magic bars with the same fill rule as the status page, at x + 124 without
	 * its 10-pixel shift. Only a 32x45 window of gameUiImages[4] is shown: rows 20 to 64 of the
	 * image.
	 */
	private void paintStatusBars(Graphics graphics, int x, int y) {
		graphics.setClip(x + 90, y + 9 + 20, 32, 45);
		graphics.drawImage(Game.gameUiImages[4], x + 90, y + 9, 0);
		GraphicsUtil.resetClip(graphics);
		graphics.drawImage(Game.cancelImage, x + 124, y + 32, 0);
		graphics.setClip(x + 124 + 1, y + 32 + 1, 43 * Game.currentStage.getLife() / Game.currentStage.computeMaxLife(), 4);
		graphics.setColor(16744584);
		graphics.fillRect(x + 124 + 1, y + 32 + 1, 43, 2);
		graphics.setColor(14484556);
		graphics.fillRect(x + 124 + 1, y + 32 + 3, 43, 2);
		GraphicsUtil.resetClip(graphics);
		graphics.drawImage(Game.cancelImage, x + 124, y + 54, 0);
		graphics.setClip(x + 124 + 1, y + 54 + 1, 43 * Game.currentStage.getMagic() / Game.currentStage.computeMaxMagic(), 4);
		graphics.setColor(9567741);
		graphics.fillRect(x + 124 + 1, y + 54 + 1, 43, 2);
		graphics.setColor(1166079);
		graphics.fillRect(x + 124 + 1, y + 54 + 3, 43, 2);
		GraphicsUtil.resetClip(graphics);
		GraphicsUtil.drawNumberString(graphics, Game.currentStage.getLife() + "/" + Game.currentStage.computeMaxLife(), Game.imgPotions[2], x + 124, y + 39);
		GraphicsUtil.drawNumberString(graphics, Game.currentStage.getMagic() + "/" + Game.currentStage.computeMaxMagic(), Game.imgPotions[2], x + 124, y + 61);
	}

	/**
	 * Equipment page: one row per equipment slot with the item name, the selected item's
	 * description below, and the upgrade popup or confirmation on top.
	 */
	private void paintEquipment(Graphics graphics, int x, int y) {
		graphics.drawImage(Game.imgArmor, x + 6, y + 184, 0);
		if (!messageShowing) {
			graphics.drawImage(Game.imgShield, x + 141, y + 184, 0);
		}
		graphics.drawImage(Game.gameUiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.gameUiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		for (int row = 0; row < AchievementState.equipSlotCount; row++) {
			graphics.drawImage(Game.gameUiImages[7], x + 32, y + 20 + (row << 5), 0);
		}
		graphics.drawImage(Game.gameUiImages[6], x + 32, y + 20 + (equipCursor << 5), 0);
		for (int row = 0; row < AchievementState.equipSlotCount; row++) {
			graphics.setColor(-1);
			graphics.drawString(Game.currentStage.equippedItems[row].displayName, x + 32 + 56, y + 20 + (row << 5) + 5, Graphics.HCENTER | Graphics.TOP);
		}
		if (subMode == 0 && !messageShowing) {
			graphics.drawImage(Game.gameUiImages[8], x + 130, y + 30 + (equipCursor << 5), 0);
		}
		// The description follows equipCursor, not itemCursor, since this page has no scrolling
		// window.
		Game.drawScrollingText(graphics, 0, GameDataTables.describeEquipment(Game.currentStage.equippedItems[equipCursor]), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
		if (subMode == 1 && !messageShowing) {
			int boxTop = y + 104 - 44;
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 52, 9481585);
			graphics.setColor(0);
			if (subCursor == 0)
				graphics.setColor(16711680);
			graphics.drawString("提升等级", Game.screenWidth / 2, boxTop + 4 + 11, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(Game.gameUiImages[8], Game.screenWidth / 2 + 40, boxTop + 11 + subCursor * 22 + 11, 0);
		}
		if (subMode == 2) {
			int boxTop = y + 104 - 55;
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 74, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否升级装备？", Game.screenWidth / 2, boxTop + 4, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(16711680);
			// With isWarned the box shows only the gold cost, matching the purchase rule;
			// otherwise it shows both the level and the gold requirement.
			if (Game.isWarned) {
				graphics.drawString("（需要" + Game.currentStage.equippedItems[equipCursor].cost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 33, Graphics.HCENTER | Graphics.TOP);
			} else {
				graphics.drawString("（需要人物" + Game.currentStage.equippedItems[equipCursor].requiredLevel + "级）", Game.screenWidth / 2, boxTop + 4 + 22, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("（需要" + Game.currentStage.equippedItems[equipCursor].cost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 44, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Skills page: up to four skills from the current window, each with its next level or a
	 * max-level mark, and the selected skill's effect text below.
	 */
	private void paintSkills(Graphics graphics, int x, int y) {
		graphics.drawImage(Game.imgArmor, x + 6, y + 184, 0);
		if (!messageShowing) {
			graphics.drawImage(Game.imgShield, x + 141, y + 184, 0);
		}
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		for (int row = 0; row < 4; row++) {
			graphics.drawImage(Game.gameUiImages[7], x + 32, y + 20 + (row << 5), 0);
		}
		graphics.drawImage(Game.gameUiImages[6], x + 32, y + 20 + (itemCursor << 5), 0);
		int shown = Game.currentStage.slots.length > 4 ? 4 : Game.currentStage.slots.length;
		for (int row = 0; row < shown; row++) {
			graphics.setColor(-1);
			graphics.drawString(Game.currentStage.slots[row + pageOffset].displayName, x + 32 + 56, y + 20 + (row << 5) + 5, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(Game.gameUiImages[10], x + 32 + 116, y + 20 + 4 + (row << 5), 0);
			// Below the cap the displayed number is level + 1: an unlearned skill (-1) shows 0 and
			// level 2 shows 3. At the cap, gameUiImages[11] replaces the number.
			if (Game.currentStage.slots[row + pageOffset].level < Game.currentStage.slots[row + pageOffset].levelCap) {
				GraphicsUtil.drawSymbolString(graphics, "" + (Game.currentStage.slots[row + pageOffset].level + 1), Game.imgPotions[3], x + 32 + 116 + 4, y + 20 + 4 + 13 + (row << 5));
			} else {
				graphics.drawImage(Game.gameUiImages[11], x + 32 + 116 - 3, y + 20 + 4 + 13 + (row << 5), 0);
			}
		}
		Game.drawVerticalProgress(graphics, itemCursor + pageOffset, Game.currentStage.slots.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
		Game.drawScrollingText(graphics, 0, GameDataTables.describeSkillEffect(Game.currentStage.slots[itemCursor + pageOffset], false), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
		if (subMode == 0 && !messageShowing) {
			graphics.drawImage(Game.gameUiImages[8], x + 125, y + 30 + (itemCursor << 5), 0);
		}
		// Unlike the other pages, the frame is drawn after the list, so it lies over the row
		// graphics.
		graphics.drawImage(Game.gameUiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.gameUiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
		if (subMode == 1 && !messageShowing) {
			int boxTop = y + 104 - 44;
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 52, 9481585);
			graphics.setColor(0);
			if (subCursor == 0)
				graphics.setColor(16711680);
			graphics.drawString("提升等级", Game.screenWidth / 2, boxTop + 4 + 11, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(Game.gameUiImages[8], Game.screenWidth / 2 + 40, boxTop + 11 + subCursor * 22 + 11, 0);
		}
		if (subMode == 2) {
			int boxTop = y + 104 - 55;
			Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 74, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否升级技能？", Game.screenWidth / 2, boxTop + 4, Graphics.HCENTER | Graphics.TOP);
			graphics.setColor(16711680);
			if (Game.isWarned) {
				graphics.drawString("（需要" + Game.currentStage.slots[itemCursor + pageOffset].upgradeCost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 33, Graphics.HCENTER | Graphics.TOP);
			} else {
				graphics.drawString("（需要人物" + Game.currentStage.slots[itemCursor + pageOffset].learnLevel + "级）", Game.screenWidth / 2, boxTop + 4 + 22, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("（需要" + Game.currentStage.slots[itemCursor + pageOffset].upgradeCost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 44, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Inventory page with two tabs: normal items (tab 0) with the use/sell flow, and special items
	 * (tab 1), which can only be browsed.
	 */
	private void paintInventory(Graphics graphics, int x, int y) {
		int[] tabX = {46, 104};
		if (!messageShowing && itemStep != 4) {
			graphics.drawImage(Game.imgShield, x + 141, y + 184, 0);
		}
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		graphics.setColor(14999201);
		graphics.fillRect(x + 4, y + 4, 168, 17);
		graphics.setColor(8221017);
		graphics.fillRect(x + 4 + 1, y + 4 + 1, 166, 15);
		graphics.drawImage(Game.gameUiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.gameUiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
		// Each tab image is clipped to 26x13. The selected tab is redrawn 13 pixels higher, so the
		// clip shows image rows 13 to 25 instead of 0 to 12.
		graphics.setClip(x + tabX[0], y + 6, 26, 13);
		graphics.drawImage(Game.gameUiImages[12], x + tabX[0], y + 6, 0);
		graphics.setClip(x + tabX[1], y + 6, 26, 13);
		graphics.drawImage(Game.gameUiImages[13], x + tabX[1], y + 6, 0);
		if (inventoryTab == 0) {
			graphics.setClip(x + tabX[0], y + 6, 26, 13);
			graphics.drawImage(Game.gameUiImages[12], x + tabX[0], y + 6 - 13, 0);
		}
		if (inventoryTab == 1) {
			graphics.setClip(x + tabX[1], y + 6, 26, 13);
			graphics.drawImage(Game.gameUiImages[13], x + tabX[1], y + 6 - 13, 0);
		}
		// The clip must be cleared here, or all later drawing would be limited to the last tab
		// rectangle.
		GraphicsUtil.resetClip(graphics);
		switch (inventoryTab) {
			case 0:
				if (Game.currentStage.inventory.items != null) {
					// At most maxVisibleRows rows are drawn; the bound check below covers a window
					// that runs past the end.
					int shown = Game.currentStage.inventory.items.length > maxVisibleRows ? maxVisibleRows : Game.currentStage.inventory.items.length;
					for (int row = 0; row < shown; row++) {
						graphics.drawImage(Game.gameUiImages[7], x + 32, y + 23 + row * 30, 0);
					}
					graphics.drawImage(Game.gameUiImages[6], x + 32, y + 23 + itemCursor * 30, 0);
					for (int row = 0; row < shown; row++) {
						if (row + pageOffset < Game.currentStage.inventory.items.length) {
							graphics.setColor(-1);
							graphics.drawString(Game.currentStage.inventory.items[row + pageOffset].displayName, x + 32 + 56, y + 23 + row * 30 + 5, Graphics.HCENTER | Graphics.TOP);
							// The stack size is printed as "*" followed by the count, at the lower
							// right of each row.
							GraphicsUtil.drawNumberString(graphics, "*" + Game.currentStage.inventory.items[row + pageOffset].count, Game.imgPotions[1], x + 32 + 110 + 4, y + 23 + 4 + 13 + row * 30);
						}
					}
					Game.drawVerticalProgress(graphics, itemCursor + pageOffset, Game.currentStage.inventory.items.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
					Game.drawScrollingText(graphics, 0, GameDataTables.describeItem(Game.currentStage.inventory.items[itemCursor + pageOffset]), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
					if (subMode == 0 && !messageShowing) {
						graphics.drawImage(Game.gameUiImages[8], x + 125, y + 33 + itemCursor * 30, 0);
					}
					if (itemStep == 1) {
						int boxTop = y + 104 - 44;
						Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 52, 9481585);
						graphics.setColor(0);
						if (subCursor == 0)
							graphics.setColor(16711680);
						graphics.drawString("使用物品", Game.screenWidth / 2, boxTop + 4, Graphics.HCENTER | Graphics.TOP);
						graphics.setColor(0);
						if (subCursor == 1)
							graphics.setColor(16711680);
						graphics.drawString("出售物品", Game.screenWidth / 2, boxTop + 4 + 22, Graphics.HCENTER | Graphics.TOP);
						graphics.drawImage(Game.gameUiImages[8], Game.screenWidth / 2 + 40, boxTop + 11 + subCursor * 22, 0);
					}
					// After use (step 4) and while confirming (step 2), the popup shows the
					// current life and magic bars.
					if (itemStep == 2 || itemStep == 4) {
						int boxTop = y + 104 - 44;
						Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 52, 9481585);
						paintStatusBars(graphics, x - 18 + 8 - x, boxTop + 32 - y);
					}
					if (itemStep == 3) {
						int boxTop = y + 104 - 44;
						Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 52, 9481585);
						graphics.setColor(0);
						graphics.drawString("是否出售？", Game.screenWidth / 2, boxTop + 4, Graphics.HCENTER | Graphics.TOP);
						// The second line sits one lineSpacing below the question.
						graphics.drawString("出售价格10", Game.screenWidth / 2, GraphicsUtil.lineSpacing + boxTop + 4, Graphics.HCENTER | Graphics.TOP);
					}
					graphics.drawImage(Game.imgArmor, x + 6, y + 184, 0);
				} else if (itemStep == 2 || itemStep == 4) {
					graphics.drawImage(Game.imgArmor, x + 6, y + 184, 0);
					int boxTop = y + 104 - 44;
					Game.drawColoredPanel(graphics, Game.uiImages, x + 8, boxTop, 160, 52, 9481585);
					paintStatusBars(graphics, x - 18 + 8 - x, boxTop + 32 - y);
				} else {
					graphics.setColor(0);
					graphics.drawString("无", Game.screenWidth / 2, y + 60, Graphics.HCENTER | Graphics.TOP);
				}
				break;
			case 1:
				// The special-item tab draws like tab 0 but with no popups, since input for it
				// only scrolls.
				if (Game.currentStage.inventory.specialItems != null) {
					int shown = Game.currentStage.inventory.specialItems.length > maxVisibleRows ? maxVisibleRows : Game.currentStage.inventory.specialItems.length;
					for (int row = 0; row < shown; row++) {
						graphics.drawImage(Game.gameUiImages[7], x + 32, y + 23 + row * 30, 0);
					}
					graphics.drawImage(Game.gameUiImages[6], x + 32, y + 23 + itemCursor * 30, 0);
					for (int row = 0; row < shown; row++) {
						if (row + pageOffset < Game.currentStage.inventory.specialItems.length) {
							graphics.setColor(-1);
							graphics.drawString(Game.currentStage.inventory.specialItems[row + pageOffset].displayName, x + 32 + 56, y + 23 + row * 30 + 5, Graphics.HCENTER | Graphics.TOP);
							GraphicsUtil.drawNumberString(graphics, "*" + Game.currentStage.inventory.specialItems[row + pageOffset].count, Game.imgPotions[1], x + 32 + 110 + 4, y + 23 + 4 + 13 + row * 30);
						}
					}
					Game.drawVerticalProgress(graphics, itemCursor + pageOffset, Game.currentStage.inventory.specialItems.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
					Game.drawScrollingText(graphics, 0, GameDataTables.describeItem(Game.currentStage.inventory.specialItems[itemCursor + pageOffset]), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
					if (subMode == 0 && !messageShowing) {
						graphics.drawImage(Game.gameUiImages[8], x + 125, y + 33 + itemCursor * 30, 0);
					}
					graphics.drawImage(Game.imgArmor, x + 6, y + 184, 0);
				} else {
					graphics.setColor(0);
					graphics.drawString("无", Game.screenWidth / 2, y + 60, Graphics.HCENTER | Graphics.TOP);
				}
		}
	}

	/**
	 * Shared up/down scrolling for the inventory tabs, with a window of maxVisibleRows. With count
	 * 6: cursor 3 and page 0, down gives page 1 (entry 4), then page 2 (entry 5), then stops.
	 */
	private static void moveCursorWithin(int count) {
		if (Game.upPressed) {
			Game.resetKeys();
			if (itemCursor > 0) {
				itemCursor--;
				return;
			}
			if (pageOffset > 0) {
				pageOffset--;
				return;
			}
			itemCursor = 0;
			pageOffset = 0;
		} else if (Game.downPressed) {
			Game.resetKeys();
			// With fewer entries than the window, the last row is count - 1, so down stops at the
			// last entry without scrolling.
			int maxRows = count > maxVisibleRows ? maxVisibleRows : count;
			if (itemCursor >= maxRows - 1) {
				if (itemCursor + pageOffset < count - 1) {
					pageOffset++;
					return;
				}
			} else if (itemCursor + pageOffset < count - 1)
				itemCursor++;
		}
	}
}
