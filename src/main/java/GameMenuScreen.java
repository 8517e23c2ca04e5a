import javax.microedition.lcdui.Graphics;

//以下内容为主界面菜单//
public final class GameMenuScreen {
	private Game host;
	/**
	 * 0 is the sliding slot menu. 1 to 8 are the pages opened from slots 0 to 7, as dispatched in
	 * paint and handleInput.
	 */
	static int screenState = 0;
	private int cursorIndex = 0;
	private boolean opened = false;
	private boolean closing = false;
	private int[] slotOffsets = null; //八个菜单项的水平偏移量动画，菜单滑入/滑出的动画效果
	private boolean[] slotVisible = null; //每个菜单项的可见性，控制菜单项的出现和隐藏
	private static int equipTab = 0; //背包标签页（0或1）
	private static int equipCursor = 0; 
	private static int pageOffset = 0;
	/**
	 * itemCursor is the highlighted row inside the visible window, and pageOffset is the first
	 * list entry shown. The selected entry is always itemCursor + pageOffset.
	 */
	private static int itemCursor = 0; 
	static boolean messageShowing = false; //是否显示消息浮层
	static int messageKind = 0;
	static String messageText;
	private static byte maxVisibleRows = 4; //物品列表可见行数（4行/页）
	private int subCursor = 0;
	/**
	 * This holds the first help line shown while dialogState is 50. It ranges from 0 to
	 * helpLines.length - 1.
	 */
	private int archiveSlot = 0; //帮助文本的滚动行
	private String[] menuLabels = {"保存进度", "读取进度", "游戏帮助", "音乐开关", "返回主菜单"};
	/**
	 * On the item tab, 0 is the list and 1 is the use/sell choice. 2 confirms use, 3 confirms
	 * sale, and 4 shows the bars after use.
	 */
	private static int skillStep = 0;
	/**
	 * On the skill and equipment pages, 0 is the list, 1 is the action box and 2 is the upgrade
	 * confirmation. Back steps one level up.
	 */
	private static int subMode = 0;
	/**
	 * In the system page, 0 is the option list, 2 and 3 pick a save or load slot, and 20 and 30
	 * confirm them. 40 confirms returning to the main menu and 50 shows help text.
	 */
	private static int dialogState = 0;
	private static int pendingFlag = 0;

	GameMenuScreen(Game host) {
		this.host = host;
		resetState();
	}

	private void resetState() {
		screenState = 0;
		cursorIndex = 0;
		opened = false;
		closing = false;
		// All slots start at -60, fully off to the left. Only slot 0 starts visible, so the
		// opening cascade begins with the first slot.
		slotOffsets = new int[8];
		for (int i = 0; i < slotOffsets.length; i++)
			slotOffsets[i] = -60;
		// Nine flags are kept for eight slots because the animation always writes the entry after
		// the slot it is moving.
		slotVisible = new boolean[9];
		for (int i = 0; i < slotVisible.length; i++)
			slotVisible[i] = false;
		slotVisible[0] = true;
		Game.player.artifactMenu.reset();
		Game.player.trigramMenu.reset();
		itemCursor = 0;
		pageOffset = 0;
		equipTab = 0;
		pendingFlag = 0;
		equipCursor = 0;
		equipTab = 0;
		itemCursor = 0;
		pageOffset = 0;
		skillStep = 0;
		subMode = 0;
		dialogState = 0;
	}

	public final void paint(Graphics graphics) {
		// The page is laid out for 176×208 and centred. On a smaller screen x and y go negative.
		int x = (Game.screenWidth - 176) / 2;
		int y = (Game.screenHeight - 208) / 2;
		if (screenState != 0) {
			graphics.drawImage(Game.frameImages[1], x - 11, y - 28, 0);
			graphics.drawImage(Game.frameImages[2], x + 33, y - 50, 0);
			graphics.drawImage(Game.frameImages[0], x, y, 0);
		}
		switch (screenState) {
			case 0:
				// The slot column is 8 × 28 = 224 pixels tall, so it is centred on 224 instead of
				// 208.
				int top = (Game.screenHeight - 224) / 2;
				for (int slot = 0; slot < 8; slot++) {
					if (slot != cursorIndex) {
						graphics.drawImage(Game.slotImages[0], -6 + slotOffsets[slot], top + slot * 28, 0);
						GraphicsUtil.drawFrame(graphics, Game.slotImages[2], 7 + slotOffsets[slot], top + slot * 28 + 6, 28, 14, slot);
					}
				}
				// The selected slot is drawn last and 7 pixels further right, so it stands out
				// over the others.
				graphics.drawImage(Game.slotImages[1], 1 + slotOffsets[cursorIndex], top + 28 * cursorIndex, 0);
				GraphicsUtil.drawFrame(graphics, Game.slotImages[2], 14 + slotOffsets[cursorIndex], top + 28 * cursorIndex + 6, 28, 14, cursorIndex);
				break;
			case 1:
				graphics.drawImage(Game.hintImage, x + 141, y + 184, 0);
				graphics.drawImage(Game.uiImages[0], x + 5, y + 5, 0);
				graphics.drawImage(Game.uiImages[1], x, y, 0);
				GraphicsUtil.drawIconFrame(graphics, Game.uiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
				graphics.drawImage(Game.uiImages[4], x + 90 - 10, y + 9, 0);
				graphics.drawImage(Game.rowImage, x + 4, y + 97, 0);
				GraphicsUtil.drawFrame(graphics, Game.uiImages[3], x + 4 + 13, y + 97 + 7, 27, 13, 0);
				GraphicsUtil.drawNumberString(graphics, "" + Game.player.getFood(), Game.fonts[1], x + 4 + 42, y + 97 + 11);
				graphics.drawImage(Game.rowImage, x + 4, y + 125, 0);
				GraphicsUtil.drawFrame(graphics, Game.uiImages[3], x + 4 + 13, y + 125 + 7, 27, 13, 2);
				GraphicsUtil.drawNumberString(graphics, "" + Game.player.getWood(), Game.fonts[1], x + 4 + 42, y + 125 + 11);
				graphics.drawImage(Game.rowImage, x + 4, y + 152, 0);
				GraphicsUtil.drawFrame(graphics, Game.uiImages[3], x + 4 + 13, y + 152 + 7, 27, 13, 4);
				GraphicsUtil.drawNumberString(graphics, "" + Game.player.getStone(), Game.fonts[1], x + 4 + 42, y + 152 + 11);
				graphics.drawImage(Game.rowImage, x + 89, y + 97, 0);
				GraphicsUtil.drawFrame(graphics, Game.uiImages[3], x + 89 + 13, y + 97 + 7, 27, 13, 1);
				GraphicsUtil.drawNumberString(graphics, "" + Game.player.getMetal(), Game.fonts[1], x + 89 + 42, y + 97 + 11);
				graphics.drawImage(Game.rowImage, x + 89, y + 125, 0);
				GraphicsUtil.drawFrame(graphics, Game.uiImages[3], x + 89 + 13, y + 125 + 7, 27, 13, 3);
				GraphicsUtil.drawNumberString(graphics, "" + Game.player.getHerb(), Game.fonts[1], x + 89 + 42, y + 125 + 11);
				graphics.drawImage(Game.rowImage, x + 89, y + 152, 0);
				GraphicsUtil.drawFrame(graphics, Game.uiImages[3], x + 89 + 13, y + 152 + 7, 27, 13, 5);
				if (Game.statusIconOn == false) {
					graphics.drawImage(Game.uiImages[16], x + 89 + 13 + 28, y + 152 + 7, 0);
				} else {
					graphics.drawImage(Game.uiImages[17], x + 89 + 13 + 28, y + 152 + 7, 0);
				}
				GraphicsUtil.drawNumberString(graphics, "" + Game.player.getLevel(), Game.fonts[1], x + 130 - 10, y + 12);
				graphics.drawImage(Game.barImage, x + 124 - 10, y + 32, 0);
				// The clip width scales the 43-pixel bar. For example, 30 of 60 HP gives 21
				// pixels. A max of 0 would divide by zero.
				graphics.setClip(x + 124 + 1 - 10, y + 32 + 1, 43 * Game.player.getHp() / Game.player.getMaxHp(), 4);
				graphics.setColor(16744584);
				graphics.fillRect(x + 124 + 1 - 10, y + 32 + 1, 43, 2);
				graphics.setColor(14484556);
				graphics.fillRect(x + 124 + 1 - 10, y + 32 + 3, 43, 2);
				GraphicsUtil.resetClip(graphics);
				graphics.drawImage(Game.barImage, x + 124 - 10, y + 54, 0);
				graphics.setClip(x + 124 + 1 - 10, y + 54 + 1, 43 * Game.player.getMp() / Game.player.getMaxMp(), 4);
				graphics.setColor(9567741);
				graphics.fillRect(x + 124 + 1 - 10, y + 54 + 1, 43, 2);
				graphics.setColor(1166079);
				graphics.fillRect(x + 124 + 1 - 10, y + 54 + 3, 43, 2);
				GraphicsUtil.resetClip(graphics);
				graphics.drawImage(Game.barImage, x + 124 - 10, y + 76, 0);
				graphics.setClip(x + 124 + 1 - 10, y + 76 + 1, 43 * Game.player.getExp() / Game.player.getMaxExp(), 4);
				graphics.setColor(16634725);
				graphics.fillRect(x + 124 + 1 - 10, y + 76 + 1, 43, 2);
				graphics.setColor(16362266);
				graphics.fillRect(x + 124 + 1 - 10, y + 76 + 3, 43, 2);
				GraphicsUtil.resetClip(graphics);
				GraphicsUtil.drawNumberString(graphics, Game.player.getHp() + "/" + Game.player.getMaxHp(), Game.fonts[2], x + 124 - 10, y + 39);
				GraphicsUtil.drawNumberString(graphics, Game.player.getMp() + "/" + Game.player.getMaxMp(), Game.fonts[2], x + 124 - 10, y + 61);
				GraphicsUtil.drawNumberString(graphics, Game.player.getExp() + "/" + Game.player.getMaxExp(), Game.fonts[2], x + 124 - 10, y + 83);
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
				Game.player.artifactMenu.render(graphics, x, y);
				break;
			case 6:
				Game.player.trigramMenu.render(graphics, x, y);
				break;
			case 7:
				paintAchievements(graphics, x, y);
				break;
			case 8:
				paintHelp(graphics, x, y);
		}
		// Gold and the hud are shown on every page except the slot menu and the system page.
		if (screenState != 0 && screenState != 8) {
			GraphicsUtil.drawSymbolString(graphics, "" + (Game.player.gold), Game.fonts[3], x + 80, y + 188);
			Game.hud.draw(graphics, x + 65, y + 192);
		}
		if (messageShowing) {
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 6, 9481585);
			graphics.setColor(0);
			graphics.drawString(messageText, Game.screenWidth / 2, y + 104 - 33 + 3, 17);
		}
	}

	private void paintAchievements(Graphics graphics, int x, int y) {
		graphics.drawImage(Game.footerImage, x + 6, y + 184, 0);
		if (!messageShowing) {
			graphics.drawImage(Game.hintImage, x + 141, y + 184, 0);
		}
		graphics.drawImage(Game.uiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.uiImages[2], x + 5, y + 7, 26, 25, 8);
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		for (int row = 0; row < 4; row++) {
			graphics.drawImage(Game.uiImages[7], x + 32, y + 20 + (row << 5), 0);
		}
		graphics.drawImage(Game.uiImages[6], x + 32, y + 20 + (itemCursor << 5), 0);
		// Only the first four titles are drawn, offset by pageOffset. The rows below are indexed
		// with the same sum.
		int shown = GameDataTables.achievementTitles.length > 4 ? 4 : GameDataTables.achievementTitles.length;
		for (int row = 0; row < shown; row++) {
			graphics.setColor(-1);
			graphics.drawString(GameDataTables.achievementTitles[row + pageOffset], x + 32 + 56, y + 20 + (row << 5) + 5, 17);
			// A claimed reward shows the done icon. A met but unclaimed goal shows the other icon,
			// and an unmet goal shows none.
			if (AchievementState.rewardClaimed[row + pageOffset])
				graphics.drawImage(Game.doneIcon, x + 32 + 130, y + 20 + (row << 5) + 5, 24);
			else if (AchievementState.goalMet[row + pageOffset])
				graphics.drawImage(Game.lockIcon, x + 32 + 130, y + 20 + (row << 5) + 5, 24);
		}
		Game.drawScrollBar(graphics, itemCursor + pageOffset, GameDataTables.achievementTitles.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
		Game.drawTextBlock(graphics, 0, "【完成条件】" + GameDataTables.achievementGoals[itemCursor + pageOffset] + "；【奖励】" + GameDataTables.rewardItems[itemCursor + pageOffset], x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
		if (subMode == 0 && !messageShowing) {
			graphics.drawImage(Game.uiImages[8], x + 125, y + 30 + (itemCursor << 5), 0);
		}
	}

	private void handleArchiveInput() {
		if (dialogState == 0) {
			if (Game.keyUp) {
				Game.consumeKey();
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
			if (Game.keyDown) {
				Game.consumeKey();
				// The system options use a five-row window. All five labels fit, so only
				// itemCursor moves here.
				int visibleCount = menuLabels.length > 5 ? 5 : menuLabels.length;
				if (itemCursor >= visibleCount - 1) {
					if (itemCursor + pageOffset < menuLabels.length - 1)
						pageOffset++;
				} else if (itemCursor + pageOffset < menuLabels.length - 1)
					itemCursor++;
				return;
			}
			if (Game.keyBack) {
				Game.consumeKey();
				setScreen(0);
				pageOffset = 0;
				itemCursor = 0;
				return;
			}
			if (Game.keyOk || Game.keyFire) {
				Game.consumeKey();
				switch (itemCursor + pageOffset) {
					case 0:
						// Save and load both start the slot cursor at 0 and refresh all three
						// slots before the chooser opens.
						host.archiveCursor = 0;
						for (int slot = 0; slot < 3; slot++)
							host.refreshSlot(slot);
						dialogState = 2;
						host.openArchive();
						break;
					case 1:
						host.archiveCursor = 0;
						for (int slot = 0; slot < 3; slot++)
							host.refreshSlot(slot);
						dialogState = 3;
						host.openArchive();
						break;
					case 2:
						// Help text is wrapped to eight character widths, and paintHelp centres it
						// on that same width.
						host.helpLines = GraphicsUtil.wrapText(GameStrings.skillTexts[3], GraphicsUtil.charWidth << 3);
						dialogState = 50;
						archiveSlot = 0;
						break;
					case 3:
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
						dialogState = 40;
				}
			}
		} else if (dialogState == 2) {
			if (Game.keyUp) {
				Game.consumeKey();
				// The slot chooser wraps over the three save slots, 0 to 2.
				host.archiveCursor--;
				if (host.archiveCursor < 0)
					host.archiveCursor = 2;
			} else if (Game.keyDown) {
				Game.consumeKey();
				host.archiveCursor++;
				if (host.archiveCursor > 2)
					host.archiveCursor = 0;
			} else if (Game.keyOk || Game.keyFire) {
				Game.consumeKey();
				dialogState = 20;
			} else if (Game.keyBack) {
				Game.consumeKey();
				dialogState = 0;
			}
		} else if (dialogState == 20) {
			if (Game.keyOk || Game.keyFire) {
				Game.consumeKey();
				host.saveToSlot(host.archiveCursor);
				host.refreshArchive();
				for (int slot = 0; slot < 3; slot++)
					host.refreshSlot(slot);
				messageText = "存档成功";
				messageShowing = true;
				messageKind = 0;
				dialogState = 0;
			} else if (Game.keyBack) {
				Game.consumeKey();
				dialogState = 2;
			}
		} else if (dialogState == 3) {
			if (Game.keyUp) {
				Game.consumeKey();
				host.archiveCursor--;
				if (host.archiveCursor < 0)
					host.archiveCursor = 2;
			} else if (Game.keyDown) {
				Game.consumeKey();
				host.archiveCursor++;
				if (host.archiveCursor > 2)
					host.archiveCursor = 0;
			} else if (Game.keyOk || Game.keyFire) {
				Game.consumeKey();
				dialogState = 30;
			} else if (Game.keyBack) {
				Game.consumeKey();
				dialogState = 0;
			}
		} else if (dialogState == 30) {
			if (Game.keyOk || Game.keyFire) {
				Game.consumeKey();
				// An empty slot shows a message instead of loading. A used slot is loaded and
				// leaves the menu through game state 4.
				if (host.slotUsed[host.archiveCursor]) {
					host.beginLoad();
					host.loadFromSlot(host.archiveCursor);
					Game.restoreArchive();
					Game.refreshScreen();
					host.setGameState(4);
				} else {
					messageText = "没有存档";
					messageShowing = true;
					messageKind = 0;
					dialogState = 0;
				}
			} else if (Game.keyBack) {
				Game.consumeKey();
				dialogState = 3;
			}
		} else if (dialogState == 40) {
			if (Game.keyOk || Game.keyFire) {
				Game.consumeKey();
				host.setGameState(2);
			} else if (Game.keyBack) {
				Game.consumeKey();
				dialogState = 0;
			}
		} else if (dialogState == 50) {
			if (Game.keyBack) {
				Game.consumeKey();
				dialogState = 0;
			} else if (Game.keyUp) {
				Game.consumeKey();
				if (archiveSlot > 0)
					archiveSlot--;
			} else if (Game.keyDown) {
				Game.consumeKey();
				// Scrolling stops when the last help line reaches the top of the view.
				if (archiveSlot < host.helpLines.length - 1)
					archiveSlot++;
			}
		}
	}

	private void paintHelp(Graphics graphics, int x, int y) {
		if (dialogState != 50) {
			graphics.drawImage(Game.footerImage, x + 6, y + 184, 0);
		}
		if (!messageShowing) {
			graphics.drawImage(Game.hintImage, x + 141, y + 184, 0);
		}
		graphics.drawImage(Game.uiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.uiImages[2], x + 5, y + 7, 26, 25, 6);
		int shown = menuLabels.length > 5 ? 5 : menuLabels.length;
		if (dialogState != 50) {
			for (int row = 0; row < shown; row++) {
				graphics.drawImage(Game.uiImages[7], x + 32, y + 23 + row * 30, 0);
			}
			graphics.drawImage(Game.uiImages[6], x + 32, y + 23 + itemCursor * 30, 0);
			for (int row = 0; row < shown; row++) {
				if (row + pageOffset < menuLabels.length) {
					graphics.setColor(-1);
					graphics.drawString(menuLabels[row + pageOffset], x + 32 + 56, y + 23 + row * 30 + 5, 17);
				}
			}
			Game.drawScrollBar(graphics, itemCursor + pageOffset, menuLabels.length, x + 32 + 112 + 23, y + 23, 4, 150);
		}
		if (dialogState == 0 && !messageShowing) {
			graphics.drawImage(Game.uiImages[8], x + 125, y + 33 + itemCursor * 30, 0);
		}
		if (dialogState == 2 || dialogState == 3) {
			int boxHeight = 6 + 6 * GraphicsUtil.lineSpacing;
			int boxX = Game.screenWidth / 2 - 80;
			int boxY = Game.screenHeight / 2 - boxHeight / 2;
			Game.drawPanelBox(graphics, Game.panelImage, boxX, boxY, 160, boxHeight, 9481585);
			graphics.setColor(14668671);
			// The highlight covers two text lines per slot, which matches the six-line box height.
			graphics.fillRect(boxX + 3, boxY + 3 + 2 * GraphicsUtil.lineSpacing * host.archiveCursor, 154, 2 * GraphicsUtil.lineSpacing);
			for (int row = 0; row < 3; row++) {
				if (host.slotUsed[row]) {
					graphics.setColor(0);
					// Levels below 60 index rankNames, and higher ones index rankNamesExtra from
					// 0.
					if (host.slotLevels[row] < 60) {
						graphics.drawString("" + Game.rankNames[host.slotLevels[row]], Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing, 17);
					} else {
						graphics.drawString("" + Game.rankNamesExtra[host.slotLevels[row] - 60], Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing, 17);
					}
					graphics.drawString("人物等级：" + host.slotCharNames[row], Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing, 17);
				} else {
					graphics.setColor(0);
					graphics.drawString("无存档", Game.screenWidth / 2, boxY + 3 + row * 2 * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing / 2, 17);
				}
			}
		}
		if (dialogState == 20) {
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 8, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否存档？", Game.screenWidth / 2, y + 104 - 33 + 4, 17);
		}
		if (dialogState == 30) {
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 8, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否读档？", Game.screenWidth / 2, y + 104 - 33 + 4, 17);
		}
		if (dialogState == 40) {
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, y + 104 - 33, 160, GraphicsUtil.lineSpacing + 8, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否返回主菜单？", Game.screenWidth / 2, y + 104 - 33 + 4, 17);
		}
		if (dialogState == 50) {
			graphics.setColor(0);
			graphics.drawString("游戏帮助", Game.screenWidth / 2, y + 13, 17);
			graphics.setColor(-1);
			// The clip keeps scrolled help lines inside the 130-pixel text area. Each step of
			// archiveSlot shifts every line up by one line height.
			graphics.setClip(x, y + 35, 176, 130);
			if (host.helpLines != null) {
				for (int row = 0; row < host.helpLines.length; row++) {
					graphics.drawString(host.helpLines[row], x + (176 - 8 * GraphicsUtil.charWidth) / 2, y + 35 + row * GraphicsUtil.lineSpacing - archiveSlot * GraphicsUtil.lineSpacing, 0);
				}
			}
			Game.drawScrollBar(graphics, archiveSlot, host.helpLines.length, x + 32 + 112 + 23, y + 35, 4, 130);
		}
	}

	//菜单按键操作
	public final void handleInput() {
		// While a message is up, it swallows all input until OK or Fire dismisses it. Tutorial
		// progress is checked on dismissal so the praise message replaces the one just closed.
		if (messageShowing) {
			if (Game.keyOk || Game.keyFire) {
				Game.consumeKey();
				messageShowing = false;
				messageText = null;
				if (Game.tutorialActive) {
					if (Game.tutorialChapter == 0 && ArtifactMenu.levels[0] >= 2) {
						host.showMessage("干得好！看来你已经学会了【神器】的操作！", false);
						Game.tutorialStep = Game.tutorialStep + 1;
					}
					if (Game.tutorialChapter == 1 && AchievementState.rewardClaimed[0]) {
						host.showMessage("干得好！看来你已经学会了【成就】的操作！", false);
						Game.tutorialStep = Game.tutorialStep + 1;
					}
				}
			}
			return;
		}
		// Once the menu has opened, the tutorial takes over input completely and always returns.
		// Steps 2 and 4 only show a prompt and advance, so each prompt costs one extra call.
		if (Game.tutorialActive && opened) {
			switch (Game.tutorialChapter) {
				case 0:
					if (Game.tutorialStep == 2) {
						messageText = "进入【神器】菜单";
						messageShowing = true;
						messageKind = 0;
						Game.tutorialStep = Game.tutorialStep + 1;
						return;
					}
					if (Game.tutorialStep == 3) {
						if (Game.keyUp) {
							Game.consumeKey();
							--cursorIndex;
							if (cursorIndex < 0) {
								cursorIndex = 7;
							}
						} else if (Game.keyDown) {
							Game.consumeKey();
							++cursorIndex;
							if (cursorIndex > 7) {
								cursorIndex = 0;
							}
						} else if (Game.keyOk || Game.keyFire) {
							Game.consumeKey();
							// In chapter 0 only slot 5, which opens screen 6, moves the tutorial
							// on. Any other choice or Back just repeats the prompt.
							if (cursorIndex == 5) {
								GameMenuScreen.setScreen(cursorIndex + 1);
								Game.tutorialStep = Game.tutorialStep + 1;
								return;
							}
							messageText = "进入【神器】菜单";
							messageShowing = true;
							messageKind = 0;
							return;
						} else if (Game.keyBack) {
							Game.consumeKey();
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
					// At step 5 only the trigram menu gets input. Any other step falls out with no
					// effect.
					if (Game.tutorialStep != 5) break;
					Game.player.trigramMenu.handleInput();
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
						if (Game.keyUp) {
							Game.consumeKey();
							--cursorIndex;
							if (cursorIndex < 0) {
								cursorIndex = 7;
							}
						} else if (Game.keyDown) {
							Game.consumeKey();
							++cursorIndex;
							if (cursorIndex > 7) {
								cursorIndex = 0;
							}
						} else if (Game.keyOk || Game.keyFire) {
							Game.consumeKey();
							// In chapter 1 only slot 6, which opens screen 7, is accepted.
							if (cursorIndex == 6) {
								GameMenuScreen.setScreen(cursorIndex + 1);
								Game.tutorialStep = Game.tutorialStep + 1;
								return;
							}
							messageText = "进入【成就】菜单";
							messageShowing = true;
							messageKind = 0;
							return;
						} else if (Game.keyBack) {
							Game.consumeKey();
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
					if (Game.tutorialStep == 5) {
						if (Game.keyUp) {
							Game.consumeKey();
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
						} else if (Game.keyDown) {
							Game.consumeKey();
							int visibleRows = GameDataTables.achievementTitles.length > 4 ? 4 : GameDataTables.achievementTitles.length;
							if (itemCursor >= visibleRows - 1) {
								if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1) {
									pageOffset++;
									return;
								}
							} else if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1)
								itemCursor++;
						} else if (Game.keyBack) {
							Game.consumeKey();
							messageText = "领取成就的奖励";
							messageShowing = true;
							return;
						} else if (Game.keyOk || Game.keyFire) {
							Game.consumeKey();
							// Unlike the normal achievement page, this path does not check
							// rewardClaimed first.
							if (!AchievementState.goalMet[itemCursor + pageOffset]) {
								messageText = "成就尚未完成";
								messageShowing = true;
								messageKind = 0;
							} else {
								messageText = "获得" + GameDataTables.rewardItems[itemCursor + pageOffset];
								messageShowing = true;
								messageKind = 0;
								AchievementState.rewardClaimed[itemCursor + pageOffset] = true;
								Game.player.inventory.addItem(GameDataTables.dropRules[itemCursor + pageOffset][0], GameDataTables.dropRules[itemCursor + pageOffset][1]);
								return;
							}
						}
					}
					break;
			}
			return;
		}
		Game.hud.showDescription();
		switch (screenState) {
			case 0:
				animateTransition();
				break;
			case 1:
				if (Game.keyOk || Game.keyFire) {
					Game.consumeKey();
				} else if (Game.keyBack) {
					Game.consumeKey();
					setScreen(0);
				}
				break;
			case 2:
				if (subMode == 0) {
					if (Game.keyUp) {
						Game.consumeKey();
						if (itemCursor == 0) {
							if (pageOffset == 0)
								itemCursor = 0;
							else
								pageOffset--;
						} else {
							itemCursor--;
						}
					} else if (Game.keyDown) {
						Game.consumeKey();
						// A null skills array leaves count at 0, which sets itemCursor to -1.
						int count = 0;
						if (Game.player.skills != null)
							count = Game.player.skills.length > 4 ? 4 : Game.player.skills.length;
						// The cursor stops on the last of at most four visible rows. Further Down
						// presses scroll pageOffset while more skills remain.
						if (itemCursor >= count - 1) {
							itemCursor = count - 1;
							if (Game.player.skills != null) {
								if (itemCursor + pageOffset < Game.player.skills.length - 1)
									++pageOffset;
							}
						} else {
							++itemCursor;
						}
					}
				}
				// OK is read whatever the sub-mode, but Up and Down move the list only in sub-mode
				// 0. Choosing a row opens the action box, confirming the box opens the upgrade
				// dialog, and confirming that tries the upgrade.
				if (Game.keyOk || Game.keyFire) {
					Game.consumeKey();
					if (subMode == 2) {
						// A level of -1 is treated as a skill not yet learned. Paying sets its
						// upgrade entry to 0 instead of adding 1.
						if (Game.player.skills[itemCursor + pageOffset].level == -1) {
							if (Game.player.skills[itemCursor + pageOffset].upgradeCost <= Game.player.gold) {
								// With payWithGold only the gold cost applies. Otherwise the
								// player level must also reach requiredLevel.
								if (Game.payWithGold) {
									Game.player.gold -= Game.player.skills[itemCursor + pageOffset].upgradeCost;
									AchievementState.upgradeLevels[itemCursor + pageOffset] = 0;
									Game.player.recalcStats();
									messageText = "升级成功";
									messageShowing = true;
									messageKind = 0;
									subMode = 0;
								} else if (Game.player.getLevel() >= Game.player.skills[itemCursor + pageOffset].requiredLevel) {
									Game.player.gold -= Game.player.skills[itemCursor + pageOffset].upgradeCost;
									AchievementState.upgradeLevels[itemCursor + pageOffset] = 0;
									Game.player.recalcStats();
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
						} else if (Game.payWithGold) {
							if (Game.player.skills[itemCursor + pageOffset].level < Game.player.skills[itemCursor + pageOffset].maxLevel) {
								if (Game.player.skills[itemCursor + pageOffset].upgradeCost <= Game.player.gold) {
									Game.player.gold -= Game.player.skills[itemCursor + pageOffset].upgradeCost;
									AchievementState.upgradeLevels[itemCursor + pageOffset]++;
									Game.player.recalcStats();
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
						} else if (Game.player.getLevel() >= Game.player.skills[itemCursor + pageOffset].requiredLevel) {
							if (Game.player.skills[itemCursor + pageOffset].level < Game.player.skills[itemCursor + pageOffset].maxLevel) {
								if (Game.player.skills[itemCursor + pageOffset].upgradeCost <= Game.player.gold) {
									Game.player.gold -= Game.player.skills[itemCursor + pageOffset].upgradeCost;
									AchievementState.upgradeLevels[itemCursor + pageOffset]++;
									Game.player.recalcStats();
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
						// The max-level check runs before the upgrade dialog opens, so a maxed
						// skill never reaches sub-mode 2.
						if (Game.player.skills[itemCursor + pageOffset].level >= Game.player.skills[itemCursor + pageOffset].maxLevel) {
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
				} else if (Game.keyBack) {
					Game.consumeKey();
					if (subMode == 0) {
						Game.consumeKey();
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
				// Equipment has four fixed rows, 0 to 3, with wrap-around and no paging.
				if (Game.keyUp) {
					Game.consumeKey();
					if (subMode == 0)
						if (--equipCursor < 0) {
							equipCursor = 3;
						}
				} else if (Game.keyDown) {
					Game.consumeKey();
					if (subMode == 0)
						if (++equipCursor > 3) {
							equipCursor = 0;
						}
				} else if (Game.keyOk || Game.keyFire) {
					Game.consumeKey();
					if (subMode == 2) {
						// A requiredLevel of 100 or more marks a maxed item. Sub-mode 1 refuses
						// it, and sub-mode 2 does nothing for it.
						if (Game.player.equipments[equipCursor].requiredLevel < 100) {
							if (Game.payWithGoldEquip) {
								if (Game.player.equipments[equipCursor].upgradeCost <= Game.player.gold) {
									Game.player.gold -= Game.player.equipments[equipCursor].upgradeCost;
									Game.player.setEquipLevel(equipCursor, Game.player.equipments[equipCursor].level + 1);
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
							} else if (Game.player.getLevel() >= Game.player.equipments[equipCursor].requiredLevel) {
								if (Game.player.equipments[equipCursor].upgradeCost <= Game.player.gold) {
									Game.player.gold -= Game.player.equipments[equipCursor].upgradeCost;
									Game.player.setEquipLevel(equipCursor, Game.player.equipments[equipCursor].level + 1);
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
						subMode = 1;
						subCursor = 0;
					} else if (subMode == 1) {
						if (Game.player.equipments[equipCursor].requiredLevel >= 100) {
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
				} else if (Game.keyBack) {
					Game.consumeKey();
					if (subMode == 0) {
						Game.consumeKey();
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
				// Tab switching and Back only work at the list step. Changing tab always resets
				// the list to its top.
				if (skillStep == 0) {
					if (Game.keyLeft) {
						Game.consumeKey();
						if (--equipTab < 0)
							equipTab = 1;
						pageOffset = 0;
						itemCursor = 0;
					} else if (Game.keyRight) {
						Game.consumeKey();
						if (++equipTab > 1)
							equipTab = 0;
						pageOffset = 0;
						itemCursor = 0;
					} else if (Game.keyBack) {
						Game.consumeKey();
						if (skillStep == 0) {
							Game.consumeKey();
							setScreen(0);
							pageOffset = 0;
							itemCursor = 0;
						}
					}
				}
				switch (equipTab) {
					case 0:
						if (skillStep == 0 && Game.player.inventory.items != null) {
							moveCursorWithin(Game.player.inventory.items.length);
							if (Game.keyFire || Game.keyOk) {
								Game.consumeKey();
								skillStep = 1;
								subCursor = 0;
							}
						}
						if (skillStep == 1) {
							if (Game.keyUp) {
								Game.consumeKey();
								--subCursor;
								if (subCursor < 0) {
									subCursor = 1;
								}
							} else if (Game.keyDown) {
								Game.consumeKey();
								++subCursor;
								if (subCursor > 1) {
									subCursor = 0;
								}
							} else if (Game.keyFire || Game.keyOk) {
								Game.consumeKey();
								if (subCursor == 0) {
									// Items of type 6 are used at once from the choice box. Every
									// other type goes to the confirmation at step 2.
									if (Game.player.inventory.items[itemCursor + pageOffset].type == 6) {
										Game.player.mp += Game.player.inventory.items[itemCursor + pageOffset].amount;
										Game.player.mp -= Game.player.getMaxMp() - Game.player.getMp();
										Game.player.clampStats();
										Game.player.inventory.removeItem(Game.player.inventory.items[itemCursor + pageOffset].id, 1);
										skillStep = 0;
										itemCursor = 0;
										pageOffset = 0;
									} else {
										skillStep = 2;
									}
								} else {
									skillStep = 3;
								}
							} else if (Game.keyBack) {
								Game.consumeKey();
								equipTab = 0;
								skillStep = 0;
								itemCursor = 0;
								pageOffset = 0;
							}
						}
						if (skillStep == 2) {
							if (Game.keyFire || Game.keyOk) {
								Game.consumeKey();
								// Type 0 is used only while HP is above 0, and type 1 only while
								// MP is above 0. Any other type, or a failed check, leaves the
								// dialog open.
								if (Game.player.inventory.items[itemCursor + pageOffset].type == 0) {
									if (Game.player.getHp() > 0) {
										Game.player.useItem(Game.player.inventory.items[itemCursor + pageOffset]);
										Game.player.inventory.removeItem(Game.player.inventory.items[itemCursor + pageOffset].id, 1);
										skillStep = 4;
										itemCursor = 0;
										pageOffset = 0;
									}
								} else if (Game.player.inventory.items[itemCursor + pageOffset].type == 1 && Game.player.getMp() > 0) {
									Game.player.useItem(Game.player.inventory.items[itemCursor + pageOffset]);
									Game.player.inventory.removeItem(Game.player.inventory.items[itemCursor + pageOffset].id, 1);
									skillStep = 4;
									itemCursor = 0;
									pageOffset = 0;
								}
							} else if (Game.keyBack) {
								Game.consumeKey();
								skillStep = 1;
							}
						}
						// Step 4 only waits for OK or Fire, then returns to the top of the list.
						if (skillStep == 4 && (Game.keyFire || Game.keyOk)) {
							Game.consumeKey();
							skillStep = 0;
							itemCursor = 0;
							pageOffset = 0;
						}
						if (skillStep == 3) {
							if (Game.keyFire || Game.keyOk) {
								Game.consumeKey();
								// Selling always pays a flat 10 gold and removes one unit,
								// matching the price shown in paintInventory.
								Game.player.gold += 10;
								Game.player.inventory.removeItem(Game.player.inventory.items[itemCursor + pageOffset].id, 1);
								skillStep = 0;
								itemCursor = 0;
								pageOffset = 0;
							} else if (Game.keyBack) {
								Game.consumeKey();
								equipTab = 0;
								skillStep = 1;
								itemCursor = 0;
								pageOffset = 0;
							}
						}
						break;
					case 1:
						if (skillStep == 0 && Game.player.inventory.materials != null) {
							moveCursorWithin(Game.player.inventory.materials.length);
						}
						break;
				}
				break;
			case 5:
				Game.player.artifactMenu.handleInput();
				break;
			case 6:
				Game.player.trigramMenu.handleInputFull();
				break;
			case 7:
				// Up moves the cursor first and scrolls only at the top row. At the very top it is
				// clamped to 0.
				if (Game.keyUp) {
					Game.consumeKey();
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
				} else if (Game.keyDown) {
					Game.consumeKey();
					int visibleRows = GameDataTables.achievementTitles.length > 4 ? 4 : GameDataTables.achievementTitles.length;
					// On the last visible row, Down scrolls instead of moving, until the last
					// achievement is selected.
					if (itemCursor >= visibleRows - 1) {
						if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1) {
							pageOffset++;
							return;
						}
					} else if (itemCursor + pageOffset < GameDataTables.achievementTitles.length - 1)
						itemCursor++;
				} else if (Game.keyBack) {
					Game.consumeKey();
					setScreen(0);
					pageOffset = 0;
					itemCursor = 0;
				} else if (Game.keyOk || Game.keyFire) {
					Game.consumeKey();
					// A claimed reward is checked before the goal, so a reward can be claimed only
					// once.
					if (AchievementState.rewardClaimed[itemCursor + pageOffset]) {
						messageText = "奖励已领取";
						messageShowing = true;
						messageKind = 0;
					} else if (!AchievementState.goalMet[itemCursor + pageOffset]) {
						messageText = "成就尚未完成";
						messageShowing = true;
						messageKind = 0;
					} else {
						messageText = "获得" + GameDataTables.rewardItems[itemCursor + pageOffset];
						messageShowing = true;
						messageKind = 0;
						AchievementState.rewardClaimed[itemCursor + pageOffset] = true;
						// dropRules gives the item id and count for each achievement, indexed the
						// same way as achievementTitles.
						Game.player.inventory.addItem(GameDataTables.dropRules[itemCursor + pageOffset][0], GameDataTables.dropRules[itemCursor + pageOffset][1]);
					}
				}
				break;
			case 8:
				handleArchiveInput();
		}
	}

  // 菜单项滑入/滑出动画，滑入完成后处理选项按键
	private void animateTransition() {
		// The closing animation runs to completion and ignores keys. Only when no slot is still
		// visible does it hand control to state 11.
		if (closing) {
			int anyShown = 0;
			for (int idx = 0; idx < slotVisible.length; idx++)
				if (slotVisible[idx]) {
					anyShown = 1;
				}
			for (int idx = 0; idx < slotOffsets.length; idx++) {
				if (!slotVisible[idx]) {
					if (slotOffsets[idx] > -60)
						slotOffsets[idx] -= 20;
				}
				// Once a slot has slid far enough left, the next slot is hidden, so the slots
				// close one after another. slotVisible has one more entry than slotOffsets, so idx
				// + 1 stays in range for the last slot.
				if (slotOffsets[idx] < -20)
					slotVisible[idx + 1] = false;
			}
			// anyShown was counted before this call's offsets moved. So the hand-off happens one
			// call after the last slot was hidden.
			if (anyShown == 0) {
				Game.consumeKey();
				host.enterState(11);
			}
			return;
		}
		// While opening, offsets rise by 20 per call from -60 to 0, which takes three calls per
		// slot. Key input is ignored until every slot has become visible.
		if (!opened) {
			int anyHidden = 0;
			for (int idx = 0; idx < slotVisible.length; idx++) {
				if (!slotVisible[idx])
					anyHidden = 1;
			}
			for (int idx = 0; idx < slotOffsets.length; idx++) {
				if (slotVisible[idx] && slotOffsets[idx] < 0)
					slotOffsets[idx] += 20;
				// Once a slot is past -40, the next slot is marked visible and starts sliding on
				// the next call. This cascade is why slotVisible has nine entries for eight slots.
				if (slotOffsets[idx] > -40)
					slotVisible[idx + 1] = true;
			}
			// opened only turns true on a call that starts with all nine flags set. Menu keys are
			// handled from the call after that.
			if (anyHidden == 0)
				opened = true;
			return;
		}
		// Cursor keys wrap over the eight slots, 0 to 7. OK opens screen cursorIndex + 1, so slot
		// 0 maps to screen 1 and slot 7 to screen 8.
		if (Game.keyUp) {
			Game.consumeKey();
			cursorIndex--;
			if (cursorIndex < 0) {
				cursorIndex = 7;
			}
		} else if (Game.keyDown) {
			Game.consumeKey();
			cursorIndex++;
			if (cursorIndex > 7) {
				cursorIndex = 0;
			}
		} else if (Game.keyOk || Game.keyFire) {
			Game.consumeKey();
			setScreen(cursorIndex + 1);
		} else if (Game.keyBack) {
			Game.consumeKey();
			// Hiding slot 0 starts the cascade. The closing loop then hides each following slot in
			// turn.
			closing = true;
			slotVisible[0] = false;
		}
	}

	/**
	 * This is static so the tutorial and other classes can switch screens. It always resets the
	 * shared list cursor and page. Screens 3 and 4 also reset their own sub-state.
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
				skillStep = 0;
				equipTab = 0;
		}
		screenState = screen;
	}

	/**
	 * Bars are drawn relative to x and y. The callers pass offsets already shifted into the pop-up
	 * box.
	 */
	private void paintStatusBars(Graphics graphics, int x, int y) {
		graphics.setClip(x + 90, y + 9 + 20, 32, 45);
		graphics.drawImage(Game.uiImages[4], x + 90, y + 9, 0);
		GraphicsUtil.resetClip(graphics);
		graphics.drawImage(Game.barImage, x + 124, y + 32, 0);
		graphics.setClip(x + 124 + 1, y + 32 + 1, 43 * Game.player.getHp() / Game.player.getMaxHp(), 4);
		graphics.setColor(16744584);
		graphics.fillRect(x + 124 + 1, y + 32 + 1, 43, 2);
		graphics.setColor(14484556);
		graphics.fillRect(x + 124 + 1, y + 32 + 3, 43, 2);
		GraphicsUtil.resetClip(graphics);
		graphics.drawImage(Game.barImage, x + 124, y + 54, 0);
		graphics.setClip(x + 124 + 1, y + 54 + 1, 43 * Game.player.getMp() / Game.player.getMaxMp(), 4);
		graphics.setColor(9567741);
		graphics.fillRect(x + 124 + 1, y + 54 + 1, 43, 2);
		graphics.setColor(1166079);
		graphics.fillRect(x + 124 + 1, y + 54 + 3, 43, 2);
		GraphicsUtil.resetClip(graphics);
		GraphicsUtil.drawNumberString(graphics, Game.player.getHp() + "/" + Game.player.getMaxHp(), Game.fonts[2], x + 124, y + 39);
		GraphicsUtil.drawNumberString(graphics, Game.player.getMp() + "/" + Game.player.getMaxMp(), Game.fonts[2], x + 124, y + 61);
	}

	private void paintEquipment(Graphics graphics, int x, int y) {
		graphics.drawImage(Game.footerImage, x + 6, y + 184, 0);
		if (!messageShowing) {
			graphics.drawImage(Game.hintImage, x + 141, y + 184, 0);
		}
		graphics.drawImage(Game.uiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.uiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		for (int row = 0; row < AchievementState.equipCount; row++) {
			graphics.drawImage(Game.uiImages[7], x + 32, y + 20 + (row << 5), 0);
		}
		graphics.drawImage(Game.uiImages[6], x + 32, y + 20 + (equipCursor << 5), 0);
		for (int row = 0; row < AchievementState.equipCount; row++) {
			graphics.setColor(-1);
			graphics.drawString(Game.player.equipments[row].name, x + 32 + 56, y + 20 + (row << 5) + 5, 17);
		}
		if (subMode == 0 && !messageShowing) {
			graphics.drawImage(Game.uiImages[8], x + 130, y + 30 + (equipCursor << 5), 0);
		}
		Game.drawTextBlock(graphics, 0, GameDataTables.describeEquipment(Game.player.equipments[equipCursor]), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
		if (subMode == 1 && !messageShowing) {
			int boxTop = y + 104 - 44;
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 52, 9481585);
			graphics.setColor(0);
			if (subCursor == 0)
				graphics.setColor(16711680);
			graphics.drawString("提升等级", Game.screenWidth / 2, boxTop + 4 + 11, 17);
			graphics.drawImage(Game.uiImages[8], Game.screenWidth / 2 + 40, boxTop + 11 + subCursor * 22 + 11, 0);
		}
		if (subMode == 2) {
			int boxTop = y + 104 - 55;
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 74, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否升级装备？", Game.screenWidth / 2, boxTop + 4, 17);
			graphics.setColor(16711680);
			if (Game.payWithGoldEquip) {
				graphics.drawString("（需要" + Game.player.equipments[equipCursor].upgradeCost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 33, 17);
			} else {
				graphics.drawString("（需要人物" + Game.player.equipments[equipCursor].requiredLevel + "级）", Game.screenWidth / 2, boxTop + 4 + 22, 17);
				graphics.drawString("（需要" + Game.player.equipments[equipCursor].upgradeCost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 44, 17);
			}
		}
	}

	private void paintSkills(Graphics graphics, int x, int y) {
		graphics.drawImage(Game.footerImage, x + 6, y + 184, 0);
		if (!messageShowing) {
			graphics.drawImage(Game.hintImage, x + 141, y + 184, 0);
		}
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		for (int row = 0; row < 4; row++) {
			graphics.drawImage(Game.uiImages[7], x + 32, y + 20 + (row << 5), 0);
		}
		graphics.drawImage(Game.uiImages[6], x + 32, y + 20 + (itemCursor << 5), 0);
		int shown = Game.player.skills.length > 4 ? 4 : Game.player.skills.length;
		for (int row = 0; row < shown; row++) {
			graphics.setColor(-1);
			graphics.drawString(Game.player.skills[row + pageOffset].name, x + 32 + 56, y + 20 + (row << 5) + 5, 17);
			graphics.drawImage(Game.uiImages[10], x + 32 + 116, y + 20 + 4 + (row << 5), 0);
			if (Game.player.skills[row + pageOffset].level < Game.player.skills[row + pageOffset].maxLevel) {
				GraphicsUtil.drawSymbolString(graphics, "" + (Game.player.skills[row + pageOffset].level + 1), Game.fonts[3], x + 32 + 116 + 4, y + 20 + 4 + 13 + (row << 5));
			} else {
				graphics.drawImage(Game.uiImages[11], x + 32 + 116 - 3, y + 20 + 4 + 13 + (row << 5), 0);
			}
		}
		Game.drawScrollBar(graphics, itemCursor + pageOffset, Game.player.skills.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
		Game.drawTextBlock(graphics, 0, GameDataTables.describeSkillEffect(Game.player.skills[itemCursor + pageOffset], false), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
		if (subMode == 0 && !messageShowing) {
			graphics.drawImage(Game.uiImages[8], x + 125, y + 30 + (itemCursor << 5), 0);
		}
		// The frame is drawn after the list, so it overlaps the rows.
		graphics.drawImage(Game.uiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.uiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
		if (subMode == 1 && !messageShowing) {
			int boxTop = y + 104 - 44;
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 52, 9481585);
			graphics.setColor(0);
			if (subCursor == 0)
				graphics.setColor(16711680);
			graphics.drawString("提升等级", Game.screenWidth / 2, boxTop + 4 + 11, 17);
			graphics.drawImage(Game.uiImages[8], Game.screenWidth / 2 + 40, boxTop + 11 + subCursor * 22 + 11, 0);
		}
		if (subMode == 2) {
			int boxTop = y + 104 - 55;
			Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 74, 9481585);
			graphics.setColor(0);
			graphics.drawString("是否升级技能？", Game.screenWidth / 2, boxTop + 4, 17);
			graphics.setColor(16711680);
			if (Game.payWithGold) {
				graphics.drawString("（需要" + Game.player.skills[itemCursor + pageOffset].upgradeCost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 33, 17);
			} else {
				graphics.drawString("（需要人物" + Game.player.skills[itemCursor + pageOffset].requiredLevel + "级）", Game.screenWidth / 2, boxTop + 4 + 22, 17);
				graphics.drawString("（需要" + Game.player.skills[itemCursor + pageOffset].upgradeCost + "金钱）", Game.screenWidth / 2, boxTop + 4 + 44, 17);
			}
		}
	}

	private void paintInventory(Graphics graphics, int x, int y) {
		int[] tabX = {46, 104};
		if (!messageShowing && skillStep != 4) {
			graphics.drawImage(Game.hintImage, x + 141, y + 184, 0);
		}
		graphics.setColor(14273972);
		graphics.fillRect(x + 5, y + 147, 166, 34);
		graphics.setColor(14999201);
		graphics.fillRect(x + 4, y + 4, 168, 17);
		graphics.setColor(8221017);
		graphics.fillRect(x + 4 + 1, y + 4 + 1, 166, 15);
		graphics.drawImage(Game.uiImages[1], x, y, 0);
		GraphicsUtil.drawIconFrame(graphics, Game.uiImages[2], x + 5, y + 7, 26, 25, screenState - 1);
		// The tab images are two-frame strips 13 pixels tall. Drawing 13 pixels higher inside the
		// clip shows the selected frame for the active tab.
		graphics.setClip(x + tabX[0], y + 6, 26, 13);
		graphics.drawImage(Game.uiImages[12], x + tabX[0], y + 6, 0);
		graphics.setClip(x + tabX[1], y + 6, 26, 13);
		graphics.drawImage(Game.uiImages[13], x + tabX[1], y + 6, 0);
		if (equipTab == 0) {
			graphics.setClip(x + tabX[0], y + 6, 26, 13);
			graphics.drawImage(Game.uiImages[12], x + tabX[0], y + 6 - 13, 0);
		}
		if (equipTab == 1) {
			graphics.setClip(x + tabX[1], y + 6, 26, 13);
			graphics.drawImage(Game.uiImages[13], x + tabX[1], y + 6 - 13, 0);
		}
		GraphicsUtil.resetClip(graphics);
		switch (equipTab) {
			case 0:
				// A null list shows "无", except that after a use the bars are still drawn, since
				// the item may have been the last one.
				if (Game.player.inventory.items != null) {
					int shown = Game.player.inventory.items.length > maxVisibleRows ? maxVisibleRows : Game.player.inventory.items.length;
					for (int row = 0; row < shown; row++) {
						graphics.drawImage(Game.uiImages[7], x + 32, y + 23 + row * 30, 0);
					}
					graphics.drawImage(Game.uiImages[6], x + 32, y + 23 + itemCursor * 30, 0);
					for (int row = 0; row < shown; row++) {
						if (row + pageOffset < Game.player.inventory.items.length) {
							graphics.setColor(-1);
							graphics.drawString(Game.player.inventory.items[row + pageOffset].name, x + 32 + 56, y + 23 + row * 30 + 5, 17);
							GraphicsUtil.drawNumberString(graphics, "*" + Game.player.inventory.items[row + pageOffset].count, Game.fonts[1], x + 32 + 110 + 4, y + 23 + 4 + 13 + row * 30);
						}
					}
					Game.drawScrollBar(graphics, itemCursor + pageOffset, Game.player.inventory.items.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
					Game.drawTextBlock(graphics, 0, GameDataTables.describeMedicineEffect(Game.player.inventory.items[itemCursor + pageOffset]), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
					// The skill-page subMode is read here, so the arrow on the item list follows
					// that page's state.
					if (subMode == 0 && !messageShowing) {
						graphics.drawImage(Game.uiImages[8], x + 125, y + 33 + itemCursor * 30, 0);
					}
					if (skillStep == 1) {
						int boxTop = y + 104 - 44;
						Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 52, 9481585);
						graphics.setColor(0);
						if (subCursor == 0)
							graphics.setColor(16711680);
						graphics.drawString("使用物品", Game.screenWidth / 2, boxTop + 4, 17);
						graphics.setColor(0);
						if (subCursor == 1)
							graphics.setColor(16711680);
						graphics.drawString("出售物品", Game.screenWidth / 2, boxTop + 4 + 22, 17);
						graphics.drawImage(Game.uiImages[8], Game.screenWidth / 2 + 40, boxTop + 11 + subCursor * 22, 0);
					}
					if (skillStep == 2 || skillStep == 4) {
						int boxTop = y + 104 - 44;
						Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 52, 9481585);
						paintStatusBars(graphics, x - 18 + 8 - x, boxTop + 32 - y);
					}
					if (skillStep == 3) {
						int boxTop = y + 104 - 44;
						Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 52, 9481585);
						graphics.setColor(0);
						graphics.drawString("是否出售？", Game.screenWidth / 2, boxTop + 4, 17);
						graphics.drawString("出售价格10", Game.screenWidth / 2, GraphicsUtil.lineSpacing + boxTop + 4, 17);
					}
					graphics.drawImage(Game.footerImage, x + 6, y + 184, 0);
				} else if (skillStep == 2 || skillStep == 4) {
					graphics.drawImage(Game.footerImage, x + 6, y + 184, 0);
					int boxTop = y + 104 - 44;
					Game.drawPanelBox(graphics, Game.panelImage, x + 8, boxTop, 160, 52, 9481585);
					paintStatusBars(graphics, x - 18 + 8 - x, boxTop + 32 - y);
				} else {
					graphics.setColor(0);
					graphics.drawString("无", Game.screenWidth / 2, y + 60, 17);
				}
				break;
			case 1:
				if (Game.player.inventory.materials != null) {
					int shown = Game.player.inventory.materials.length > maxVisibleRows ? maxVisibleRows : Game.player.inventory.materials.length;
					for (int row = 0; row < shown; row++) {
						graphics.drawImage(Game.uiImages[7], x + 32, y + 23 + row * 30, 0);
					}
					graphics.drawImage(Game.uiImages[6], x + 32, y + 23 + itemCursor * 30, 0);
					for (int row = 0; row < shown; row++) {
						if (row + pageOffset < Game.player.inventory.materials.length) {
							graphics.setColor(-1);
							graphics.drawString(Game.player.inventory.materials[row + pageOffset].name, x + 32 + 56, y + 23 + row * 30 + 5, 17);
							GraphicsUtil.drawNumberString(graphics, "*" + Game.player.inventory.materials[row + pageOffset].count, Game.fonts[1], x + 32 + 110 + 4, y + 23 + 4 + 13 + row * 30);
						}
					}
					Game.drawScrollBar(graphics, itemCursor + pageOffset, Game.player.inventory.materials.length, x + 32 + 112 + 23, y + 20 + 3, 4, 120);
					Game.drawTextBlock(graphics, 0, GameDataTables.describeMedicineEffect(Game.player.inventory.materials[itemCursor + pageOffset]), x + 5 + 1, y + 147 + 6, 164, GraphicsUtil.lineSpacing);
					if (subMode == 0 && !messageShowing) {
						graphics.drawImage(Game.uiImages[8], x + 125, y + 33 + itemCursor * 30, 0);
					}
					graphics.drawImage(Game.footerImage, x + 6, y + 184, 0);
				} else {
					graphics.setColor(0);
					graphics.drawString("无", Game.screenWidth / 2, y + 60, 17);
				}
		}
	}

	/**
	 * This is shared paging for lists of count entries shown maxVisibleRows at a time. For
	 * example, with 6 entries the cursor stops on row 3 and pageOffset can reach 2.
	 */
	private static void moveCursorWithin(int count) {
		if (Game.keyUp) {
			Game.consumeKey();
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
		} else if (Game.keyDown) {
			Game.consumeKey();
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
