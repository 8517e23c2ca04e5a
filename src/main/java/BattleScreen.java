import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The battle screen of screenState 46. initBattle builds it from rows of {enemy id, experience,
 * level}, the skipHelp flag and the gold reward, then calls setup, loadImages, initSprites and
 * syncEnemyFlags in that order. run() calls update once per tick while gameState is 11, and paint
 * draws it. The hero picks one of the four commands of the battle help text
 * (GameStrings.helpTopicTexts[1]): 【攻】 attack, 【技】 skill, 【物】 item and 【商】 shop, and then
 * every living enemy attacks once. The battle ends with setState(47), which reads battleLost.
 */
public final class BattleScreen {
	private static final String[] commandNames = {"【攻】", "【技】", "【物】", "【商】"};

	/** Phases of the battle; phase holds one of them. */
	private static final int PHASE_HELP = 0;
	private static final int PHASE_MENU = 1;
	private static final int PHASE_SKILL = 2;
	private static final int PHASE_ITEM = 3;
	private static final int PHASE_TARGET = 4;
	private static final int PHASE_SHOP = 5;
	private static final int PHASE_HERO = 6;
	private static final int PHASE_ENEMY = 7;
	private static final int PHASE_END = 8;

	/** Ticks that one attack is shown before the next turn. */
	private static final int ACT_TICKS = 14;

	/** Enemy actions: 0 stands, 1 attacks, 2 is hit. */
	private static final int ENEMY_STAND = 0;
	private static final int ENEMY_ATTACK = 1;
	private static final int ENEMY_HIT = 2;

	private Game game;
	/** Rows of {enemy id, experience, level}. */
	private int[][] enemyTable;
	/**
	 * False only in the first fixed battle after FlagState.flag was cleared; that battle starts
	 * with the battle help text.
	 */
	private boolean skipHelp;
	private int goldReward;
	/** True once the battle is decided and the result is shown. */
	boolean battleOver;
	/** Read by state 47: true when the hero's HP reached 0. */
	boolean battleLost;

	private AchievementState stats;
	private Enemy[] enemies;
	private boolean[] enemyAlive;
	private int aliveCount;
	private SpriteAnim heroSprite;
	private SpriteAnim[] enemySprites;
	private SpriteAnim hitSprite;

	private int phase;
	private int timer;
	private int commandIndex;
	private int listIndex;
	private int targetIndex;
	/** The enemy whose attack is being shown in PHASE_ENEMY. */
	private int actingEnemy;
	/** The skill the hero is about to use, or null for a plain attack. */
	private CropStats pendingSkill;
	private CropStats[] skillList;
	private Equipment[] potionList;
	private ShopPanel shop;
	private String[] helpLines;
	/** The four lines of the battle help text, one per command. */
	private String[] commandHelp;
	private boolean heroLunging;
	private String message;
	private int messageTimer;
	/** Damage texts: entries 0 to enemies.length - 1 belong to the enemies, the last to the hero. */
	private String[] popupText;
	private int[] popupTimer;
	private int hitX;
	private int hitY;
	private int hitTimer;
	private int expReward;
	private boolean leveledUp;

	BattleScreen(Game game, int[][] enemyTable, boolean skipHelp, int goldReward) {
		this.game = game;
		this.enemyTable = enemyTable;
		this.skipHelp = skipHelp;
		this.goldReward = goldReward;
		this.battleOver = false;
		this.battleLost = false;
	}

	/**
	 * Takes the hero's stats and builds the first enemyCount enemies from their rows; each enemy
	 * id is both the name index and the /enemy_data record.
	 */
	final void setup(AchievementState stats, int enemyCount) {
		this.stats = stats;
		enemies = new Enemy[enemyCount];
		enemyAlive = new boolean[enemyCount];
		for (int i = 0; i < enemyCount; i++) {
			enemies[i] = new Enemy(enemyTable[i][0], enemyTable[i][2], enemyTable[i][0]);
		}
		expReward = 0;
		for (int i = 0; i < enemyCount; i++) {
			expReward += enemyTable[i][1];
		}
		popupText = new String[enemyCount + 1];
		popupTimer = new int[enemyCount + 1];
		commandIndex = 0;
		targetIndex = 0;
		timer = 0;
		leveledUp = false;
		phase = skipHelp ? PHASE_MENU : PHASE_HELP;
	}

	/**
	 * Loads the hit flash that is drawn over whoever takes damage, and the battle help text.
	 */
	final void loadImages() {
		hitSprite = new SpriteAnim("/battle/shan.sprite", "/battle/shan.png");
		// wrapText counts GraphicsUtil.charWidth (18) a character; the small font's are narrower
		helpLines = GraphicsUtil.wrapText(GameStrings.helpTopicTexts[1], 290);
		commandHelp = GraphicsUtil.wrapText(GameStrings.helpTopicTexts[1], 1000);
	}

	/**
	 * Loads the hero's sprite set, standing in the battle pose facing left, and each enemy's pair
	 * from Game.getSpritePaths. An enemy without a pair is drawn as a plain box.
	 */
	final void initSprites() {
		heroSprite = new SpriteAnim("/npc/lingf.sprite", "/npc/lingf.png");
		heroSprite.setAction(Actor.BATTLE_LEFT);
		enemySprites = new SpriteAnim[enemies.length];
		for (int i = 0; i < enemies.length; i++) {
			String[] paths = Game.getSpritePaths(enemyTable[i][0]);
			if (paths[0].length() > 0) {
				enemySprites[i] = new SpriteAnim(paths[0], paths[1]);
				enemySprites[i].setAction(ENEMY_STAND);
			}
		}
	}

	/**
	 * Marks each enemy alive while its HP is above 0, counts them, and moves the target off a
	 * defeated enemy.
	 */
	final void syncEnemyFlags() {
		aliveCount = 0;
		for (int i = 0; i < enemies.length; i++) {
			enemyAlive[i] = enemies[i].hp > 0;
			if (enemyAlive[i]) {
				aliveCount++;
			}
		}
		if (aliveCount > 0 && !enemyAlive[targetIndex]) {
			targetIndex = nextAlive(targetIndex, 1);
		}
	}

	final void update() {
		timer++;
		for (int i = 0; i < popupTimer.length; i++) {
			if (popupTimer[i] > 0) {
				popupTimer[i]--;
			}
		}
		if (messageTimer > 0) {
			messageTimer--;
		}
		if (hitTimer > 0) {
			hitTimer--;
			hitSprite.update();
		}
		heroSprite.update();
		// actions play once; the hero's pose starts over
		if (heroSprite.done) {
			heroSprite.setAction(heroSprite.action);
		}
		for (int i = 0; i < enemySprites.length; i++) {
			if (enemySprites[i] != null) {
				enemySprites[i].update();
				// attack and hit actions play once, then the enemy stands again
				if (enemySprites[i].done) {
					enemySprites[i].setAction(ENEMY_STAND);
				}
			}
		}
		switch (phase) {
			case PHASE_HELP:
				if (okPressed()) {
					Game.resetKeys();
					phase = PHASE_MENU;
				}
				break;
			case PHASE_MENU:
				updateMenu();
				break;
			case PHASE_SKILL:
				updateSkillList();
				break;
			case PHASE_ITEM:
				updateItemList();
				break;
			case PHASE_TARGET:
				updateTarget();
				break;
			case PHASE_SHOP:
				// The shop leaves by setting the handshake to 1, as it does on the map (gameState 30).
				if (Game.shopExitState == 1) {
					Game.shopExitState = 0;
					shop.release();
					shop = null;
					phase = PHASE_MENU;
				} else {
					shop.handleInput();
				}
				break;
			case PHASE_HERO:
				if (timer >= ACT_TICKS) {
					heroSprite.setAction(Actor.BATTLE_LEFT);
					if (aliveCount == 0) {
						win();
					} else {
						actingEnemy = -1;
						nextEnemyTurn();
					}
				}
				break;
			case PHASE_ENEMY:
				if (timer >= ACT_TICKS) {
					if (stats.getLife() <= 0) {
						lose();
					} else if (aliveCount == 0) {
						win();
					} else {
						nextEnemyTurn();
					}
				}
				break;
			case PHASE_END:
				// keys pressed while the last blow was shown do not skip the result
				if (timer > ACT_TICKS && okPressed()) {
					Game.resetKeys();
					game.setState(47);
				}
				break;
		}
		if (aliveCount == 0 && phase == PHASE_MENU) {
			win();
		}
	}

	private static boolean okPressed() {
		return Game.actionPressed || Game.confirmPressed;
	}

	private void updateMenu() {
		if (Game.leftPressed || Game.upPressed) {
			Game.resetKeys();
			commandIndex = (commandIndex + commandNames.length - 1) % commandNames.length;
		} else if (Game.rightPressed || Game.downPressed) {
			Game.resetKeys();
			commandIndex = (commandIndex + 1) % commandNames.length;
		} else if (okPressed()) {
			Game.resetKeys();
			listIndex = 0;
			if (commandIndex == 0) {
				pendingSkill = null;
				chooseTarget();
			} else if (commandIndex == 1) {
				skillList = stats.activeSlots;
				if (skillList == null || skillList.length == 0) {
					showMessage("没有可用的技能");
				} else {
					phase = PHASE_SKILL;
				}
			} else if (commandIndex == 2) {
				potionList = collectPotions();
				if (potionList.length == 0) {
					showMessage("没有药品");
				} else {
					phase = PHASE_ITEM;
				}
			} else {
				Game.shopExitState = 0;
				shop = new ShopPanel(game, Game.uiImages, ShopData.TYPE_MEDICINE);
				phase = PHASE_SHOP;
			}
		}
	}

	private void updateSkillList() {
		if (Game.upPressed) {
			Game.resetKeys();
			listIndex = (listIndex + skillList.length - 1) % skillList.length;
		} else if (Game.downPressed) {
			Game.resetKeys();
			listIndex = (listIndex + 1) % skillList.length;
		} else if (Game.backPressed) {
			Game.resetKeys();
			phase = PHASE_MENU;
		} else if (okPressed()) {
			Game.resetKeys();
			CropStats skill = skillList[listIndex];
			if (stats.getMagic() < skill.cost) {
				showMessage("真气不足");
			} else {
				pendingSkill = skill;
				chooseTarget();
			}
		}
	}

	private void updateItemList() {
		if (Game.upPressed) {
			Game.resetKeys();
			listIndex = (listIndex + potionList.length - 1) % potionList.length;
		} else if (Game.downPressed) {
			Game.resetKeys();
			listIndex = (listIndex + 1) % potionList.length;
		} else if (Game.backPressed) {
			Game.resetKeys();
			phase = PHASE_MENU;
		} else if (okPressed()) {
			Game.resetKeys();
			Equipment potion = potionList[listIndex];
			int hp = stats.getLife();
			int mp = stats.getMagic();
			stats.applyItemEffect(potion);
			stats.inventory.remove(potion.index, 1);
			if (potion.kind == 0) {
				popup(enemies.length, "+" + (stats.getLife() - hp));
			} else {
				popup(enemies.length, "真气+" + (stats.getMagic() - mp));
			}
			// using an item takes the hero's turn
			heroLunging = false;
			timer = 0;
			phase = PHASE_HERO;
		}
	}

	private void updateTarget() {
		if (Game.leftPressed || Game.upPressed) {
			Game.resetKeys();
			targetIndex = nextAlive(targetIndex, -1);
		} else if (Game.rightPressed || Game.downPressed) {
			Game.resetKeys();
			targetIndex = nextAlive(targetIndex, 1);
		} else if (Game.backPressed) {
			Game.resetKeys();
			phase = pendingSkill == null ? PHASE_MENU : PHASE_SKILL;
		} else if (okPressed()) {
			Game.resetKeys();
			heroAct();
		}
	}

	/**
	 * A single-target action picks its enemy first when more than one is alive; skills with an
	 * odd id hit every enemy, as describeSkillEffect says.
	 */
	private void chooseTarget() {
		if (!enemyAlive[targetIndex]) {
			targetIndex = nextAlive(targetIndex, 1);
		}
		if (aliveCount > 1 && (pendingSkill == null || pendingSkill.id % 2 == 0)) {
			phase = PHASE_TARGET;
		} else {
			heroAct();
		}
	}

	/** The next living enemy from index in direction step, wrapping around. */
	private int nextAlive(int index, int step) {
		for (int k = 1; k <= enemies.length; k++) {
			int i = ((index + step * k) % enemies.length + enemies.length) % enemies.length;
			if (enemyAlive[i]) {
				return i;
			}
		}
		return index;
	}

	/** The HP and MP potions in the inventory (item categories 0 and 1). */
	private Equipment[] collectPotions() {
		Equipment[] items = stats.inventory.items;
		int count = 0;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if ((items[i].kind == 0 || items[i].kind == 1) && items[i].count > 0) {
					count++;
				}
			}
		}
		Equipment[] potions = new Equipment[count];
		count = 0;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if ((items[i].kind == 0 || items[i].kind == 1) && items[i].count > 0) {
					potions[count++] = items[i];
				}
			}
		}
		return potions;
	}

	/**
	 * Resolves the hero's attack or skill. A skill costs its MP (cost) and deals its damage
	 * percent (damagePercent) per hit, hitCount hits (5, 5, 7, 1, 9, 9 for skills 0-5). A plain
	 * attack may crit, and the unlocked artifacts 八卦图 (hit every enemy) and 诛仙剑 (instant
	 * kill) may trigger with their ArtifactMenu.getValue chance.
	 */
	private void heroAct() {
		int power = stats.computeAttack();
		if (pendingSkill != null) {
			stats.setMagic(stats.getMagic() - pendingSkill.cost);
			int hits = pendingSkill.hitCount < 1 ? 1 : pendingSkill.hitCount;
			for (int i = 0; i < enemies.length; i++) {
				if (enemyAlive[i] && (i == targetIndex || pendingSkill.id % 2 == 1)) {
					int total = 0;
					for (int k = 0; k < hits; k++) {
						total += damage(power, enemies[i].defense) * pendingSkill.damagePercent / 100;
					}
					hitEnemy(i, total, null);
				}
			}
			showMessage(pendingSkill.displayName);
		} else {
			boolean all = artifactTriggers(0);
			if (all) {
				showMessage("神器触发：攻击全体敌人");
			}
			for (int i = 0; i < enemies.length; i++) {
				if (enemyAlive[i] && (all || i == targetIndex)) {
					if (artifactTriggers(1)) {
						hitEnemy(i, enemies[i].hp, "秒杀");
					} else if (GraphicsUtil.rollPercent(stats.computeCritical(), 1000)) {
						hitEnemy(i, 2 * damage(power, enemies[i].defense), "暴击");
					} else {
						hitEnemy(i, damage(power, enemies[i].defense), null);
					}
				}
			}
		}
		syncEnemyFlags();
		heroSprite.setAction(Actor.RUN_LEFT);
		heroLunging = true;
		timer = 0;
		phase = PHASE_HERO;
	}

	/** Moves on to the next living enemy's attack, or back to the command menu after the last. */
	private void nextEnemyTurn() {
		int next = -1;
		for (int i = actingEnemy + 1; i < enemies.length; i++) {
			if (enemyAlive[i]) {
				next = i;
				break;
			}
		}
		if (next < 0) {
			phase = PHASE_MENU;
			return;
		}
		actingEnemy = next;
		enemyAttack(next);
		timer = 0;
		phase = PHASE_ENEMY;
	}

	/**
	 * One enemy attacks the hero. The hero may dodge; the unlocked artifacts 翻天印 (the damage
	 * heals instead) and 定海珠 (strike back) may trigger.
	 */
	private void enemyAttack(int i) {
		Enemy enemy = enemies[i];
		if (enemySprites[i] != null) {
			enemySprites[i].setAction(ENEMY_ATTACK);
		}
		int hero = enemies.length;
		if (GraphicsUtil.rollPercent(stats.computeEvasion(), 1000)) {
			popup(hero, "闪避");
			return;
		}
		int amount = damage(enemy.attack, stats.computeDefense());
		showHit(heroX(), heroY());
		if (artifactTriggers(4)) {
			stats.setLife(Math.min(stats.getLife() + amount, stats.computeMaxLife()));
			popup(hero, "+" + amount);
		} else {
			stats.setLife(Math.max(stats.getLife() - amount, 0));
			popup(hero, "-" + amount);
		}
		if (stats.getLife() > 0 && artifactTriggers(2)) {
			hitEnemy(i, damage(stats.computeAttack(), enemy.defense), "反击");
			syncEnemyFlags();
		}
	}

	private static int damage(int attack, int defense) {
		int amount = attack - defense / 2;
		if (amount < 1) {
			amount = 1;
		}
		return amount + GraphicsUtil.randomInt(0, amount / 8);
	}

	private void hitEnemy(int i, int amount, String note) {
		enemies[i].hp = Math.max(enemies[i].hp - amount, 0);
		popup(i, note == null ? "-" + amount : note + "-" + amount);
		if (enemySprites[i] != null) {
			enemySprites[i].setAction(ENEMY_HIT);
		}
		showHit(enemyX(i), enemyY(i));
	}

	/** True when artifact type is unlocked and its chance comes up. */
	private static boolean artifactTriggers(int type) {
		return ArtifactMenu.unlocked[type] && GraphicsUtil.rollPercent(ArtifactMenu.getValue(type), 100);
	}

	private void popup(int index, String text) {
		popupText[index] = text;
		popupTimer[index] = 20;
	}

	private void showHit(int x, int y) {
		hitX = x;
		hitY = y;
		hitTimer = 10;
		hitSprite.setAction(0);
	}

	private void showMessage(String text) {
		message = text;
		messageTimer = 30;
	}

	/**
	 * Pays the gold and experience the battle was given and counts the win in battlesWon. The
	 * experience still needed for the next level is getExpToNext (updateLevel sets it to
	 * computeLevelExp); each level reached refills HP and MP through updateLevel.
	 */
	private void win() {
		stats.gold += goldReward;
		int need = stats.getExpToNext() - expReward;
		while (need <= 0) {
			stats.updateLevel(stats.getLevel() + 1);
			need += stats.getExpToNext();
			leveledUp = true;
		}
		stats.setExpToNext(need);
		Game.battlesWon++;
		battleLost = false;
		battleOver = true;
		timer = 0;
		phase = PHASE_END;
	}

	private void lose() {
		battleLost = true;
		battleOver = true;
		timer = 0;
		phase = PHASE_END;
	}

	private int enemyX(int i) {
		int x = 60;
		if (phase == PHASE_ENEMY && i == actingEnemy) {
			x += lunge();
		}
		return x;
	}

	private int enemyY(int i) {
		return 80 + i * 50;
	}

	private int heroX() {
		int x = 180;
		if (phase == PHASE_HERO && heroLunging) {
			x -= lunge();
		}
		return x;
	}

	private int heroY() {
		return 130;
	}

	/** Steps 8 pixels a tick towards the other side, then back. */
	private int lunge() {
		int t = timer < ACT_TICKS / 2 ? timer : ACT_TICKS - timer;
		return t < 0 ? 0 : t * 8;
	}

	final void paint(Graphics g) {
		try {
			int w = Game.screenWidth;
			int h = Game.screenHeight;
			GraphicsUtil.resetClip(g);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0x28386c);
			g.fillRect(0, 0, w, h);
			g.setColor(0x4c6c3c);
			g.fillRect(0, 40, w, 180);
			for (int i = 0; i < enemies.length; i++) {
				if (!enemyAlive[i] && popupTimer[i] == 0) {
					continue;
				}
				int x = enemyX(i);
				int y = enemyY(i);
				if (enemySprites[i] != null) {
					enemySprites[i].draw(g, x, y);
				} else {
					g.setColor(0x8c2c2c);
					g.fillRect(x - 12, y - 32, 24, 32);
				}
				g.setColor(0xffffff);
				g.drawString(enemies[i].name + " " + enemies[i].hp + "/" + enemies[i].maxHp, x, y + 2, Graphics.HCENTER | Graphics.TOP);
			}
			if (phase == PHASE_TARGET) {
				int x = enemyX(targetIndex) + 30 + (timer / 3 % 2) * 3;
				int y = enemyY(targetIndex) - 16;
				g.setColor(0xffff00);
				g.fillTriangle(x, y, x + 10, y - 6, x + 10, y + 6);
			}
			heroSprite.draw(g, heroX(), heroY());
			if (hitTimer > 0) {
				hitSprite.draw(g, hitX, hitY - 16);
			}
			for (int i = 0; i < popupText.length; i++) {
				if (popupTimer[i] > 0) {
					int x = i < enemies.length ? enemyX(i) : heroX();
					int y = (i < enemies.length ? enemyY(i) : heroY()) - 48 - (20 - popupTimer[i]);
					g.setColor(0);
					g.drawString(popupText[i], x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
					g.setColor(popupText[i].charAt(0) == '+' || popupText[i].startsWith("真气") ? 0x40ff40 : 0xff4040);
					g.drawString(popupText[i], x, y, Graphics.HCENTER | Graphics.TOP);
				}
			}
			paintStatus(g, w, h);
			if (phase == PHASE_HELP) {
				paintBox(g, helpLines, -1);
			} else if (phase == PHASE_SKILL) {
				String[] rows = new String[skillList.length];
				for (int i = 0; i < rows.length; i++) {
					rows[i] = skillList[i].displayName + " " + (skillList[i].level + 1) + "级 " + skillList[i].costText;
				}
				paintBox(g, rows, listIndex);
			} else if (phase == PHASE_ITEM) {
				String[] rows = new String[potionList.length];
				for (int i = 0; i < rows.length; i++) {
					rows[i] = potionList[i].displayName + " x" + potionList[i].count;
				}
				paintBox(g, rows, listIndex);
			} else if (phase == PHASE_END) {
				String[] rows;
				if (battleLost) {
					rows = new String[] {"战斗失败"};
				} else if (leveledUp) {
					rows = new String[] {"战斗胜利", "获得金钱" + goldReward, "获得经验" + expReward, "等级提升"};
				} else {
					rows = new String[] {"战斗胜利", "获得金钱" + goldReward, "获得经验" + expReward};
				}
				paintBox(g, rows, -1);
			} else if (phase == PHASE_SHOP && Game.shopExitState == 0) {
				shop.paint(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GraphicsUtil.resetClip(g);
	}

	/** The bottom panel: level, HP, MP, gold, the four commands and a line of text. */
	private void paintStatus(Graphics g, int w, int h) {
		int top = h - 96;
		g.setColor(0xdcd094);
		g.fillRect(0, top, w, 96);
		g.setColor(0x5c4838);
		g.drawRect(1, top + 1, w - 3, 93);
		g.setColor(0);
		g.drawString(stats.getLevel() + "级  生命 " + stats.getLife() + "/" + stats.computeMaxLife(), 8, top + 6, Graphics.TOP | Graphics.LEFT);
		g.drawString("真气 " + stats.getMagic() + "/" + stats.computeMaxMagic() + "  金钱 " + stats.gold, 8, top + 24, Graphics.TOP | Graphics.LEFT);
		int cell = w / commandNames.length;
		for (int i = 0; i < commandNames.length; i++) {
			if (i == commandIndex && phase == PHASE_MENU) {
				g.setColor(0xb0a068);
				g.fillRect(i * cell + 4, top + 44, cell - 8, 20);
				g.setColor(0xff0000);
			} else {
				g.setColor(0x5c4838);
			}
			g.drawString(commandNames[i], i * cell + cell / 2, top + 46, Graphics.HCENTER | Graphics.TOP);
		}
		g.setColor(0xcad99f);
		g.fillRect((w - 164) / 2, top + 70, 164, 20);
		Game.drawScrollingText(g, 0, infoText(), (w - 164) / 2, top + 72, 164, 18);
	}

	/** The line under the commands: a message, else what the selection does. */
	private String infoText() {
		if (messageTimer > 0 && message != null) {
			return message;
		}
		if (phase == PHASE_SKILL) {
			return GameDataTables.describeSkillEffect(skillList[listIndex], true);
		}
		if (phase == PHASE_ITEM) {
			return GameDataTables.describeItem(potionList[listIndex]);
		}
		if (phase == PHASE_TARGET) {
			return enemies[targetIndex].name;
		}
		if (phase == PHASE_MENU) {
			return commandIndex < commandHelp.length ? commandHelp[commandIndex] : "";
		}
		return "";
	}

	/** A centred box of rows; the row at selected (if any) is highlighted. */
	private void paintBox(Graphics g, String[] rows, int selected) {
		int rowHeight = GraphicsUtil.lineSpacing;
		int boxW = 216;
		int boxH = rows.length * rowHeight + 16;
		int x = (Game.screenWidth - boxW) / 2;
		int y = Math.max((Game.screenHeight - 96 - boxH) / 2, 0);
		g.setColor(0xdcd094);
		g.fillRect(x, y, boxW, boxH);
		g.setColor(0x5c4838);
		g.drawRect(x, y, boxW - 1, boxH - 1);
		for (int i = 0; i < rows.length; i++) {
			if (i == selected) {
				g.setColor(0xb0a068);
				g.fillRect(x + 4, y + 8 + i * rowHeight, boxW - 8, rowHeight);
				g.setColor(0xff0000);
			} else {
				g.setColor(0);
			}
			g.drawString(rows[i], Game.screenWidth / 2, y + 10 + i * rowHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
