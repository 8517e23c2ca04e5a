/*
 * Holds the hero's level, current life and magic, experience still needed and four equipped items.
 * It derives maximum life and magic, attack, defense, critical, evasion and a further HP figure
 * from a shared base-stat table, with per-level scaling, equipment bonuses and flat boosts while
 * Game.isAlert is set. Construction runs initialize, which resets the static slot levels and
 * achievement flags and builds the equipment, crop slot, inventory, task and artifact objects,
 * then equips items and sets level 80. The compute methods look items up in equippedItems by the
 * indices in attributes[4..7], so the two must agree; setEquippedItem and rebuildEquippedItems
 * update both.
 */
import java.util.Vector;

public final class AchievementState {
	int[] baseStats = null;
	public static int equipSlotCount = 4;
	/**
	 * Type id for each of the six crop slots; rebuildActiveSlots only pushes a new level into an
	 * existing slot whose id still matches its entry here.
	 */
	private static int[] slotTypes = {0, 1, 2, 3, 4, 5};
	/**
	 * Static, so shared by every instance; -1 marks a slot inactive, which leaves only slot 0
	 * active at the start, and initialize replaces it on each construction.
	 */
	public static int[] slotLevels = {0, -1, -1, -1, -1, -1};
	/**
	 * Static and null until the first construction, when initialize sizes this and rewardsClaimed
	 * to one flag per entry in GameDataTables.achievementTitles.
	 */
	public static boolean[] achievementsDone = null;
	public static boolean[] rewardsClaimed = null;
	/**
	 * Index 0 is level, 1 current life (HP), 2 current magic (MP), 3 experience still needed for the
	 * next level, and 4-7 hold the item index for each of the four equipment slots.
	 */
	int[] attributes = null;
	public CharacterInfo[] equippedItems = null;
	public Inventory inventory = null;
	public DialogScreen taskScreen = null;
	public ArtifactMenu artifactMenu = null;
	int gold = 0;
	int turnCount = 0;
	boolean needsRefresh = false;
	boolean inBattle = false;
	/**
	 * While Game.isAlert is set, attackBonus is added to maximum life, defenseBonus to maximum
	 * magic, speedBonus to attack, and critBonusPercent is taken as a percentage of critical.
	 */
	private static int attackBonus = 300;
	private static int defenseBonus = 200;
	private static int speedBonus = 50;
	private static int critBonusPercent = 5;
	public CropStats[] slots = null;
	public CropStats[] activeSlots = null;
	public static int[] heroStart = {0, 0, 1};
	/**
	 * Starting item index per equipment slot; the constructor adds 7 to each, equipping 7, 17, 27
	 * and 37.
	 */
	int[] slotFirstItemIds = {0, 10, 20, 30};

	/**
	 * initialize must run first because it creates taskScreen. The constructor then equips items 7,
	 * 17, 27 and 37 and sets level 80, which refills life and magic and resets the experience needed.
	 */
	AchievementState() {
		inBattle = false;
		initialize();
		// gold is still 0 here, so a new instance always starts with 500.
		gold += 500;
		turnCount = 0;
		needsRefresh = false;
		taskScreen.initEntries();
		for (int i = 0; i < 4; i++) {
			setEquippedItem(i, slotFirstItemIds[i] + 7);
		}
		// At level 80 computeLevelExp gives 20 * 80 - 30 = 1570 experience to the next level.
		updateLevel(80);
	}

	private void initialize() {
		// Assigns a new static array rather than clearing the old one, so any other holder of the
		// old array keeps its values.
		slotLevels = new int[6];
		for (int i = 0; i < slotLevels.length; i++) {
			slotLevels[i] = -1;
		}
		slotLevels[0] = 0;
		achievementsDone = new boolean[GameDataTables.achievementTitles.length];
		for (int i = 0; i < achievementsDone.length; i++) {
			achievementsDone[i] = false;
		}
		rewardsClaimed = new boolean[GameDataTables.achievementTitles.length];
		for (int i = 0; i < rewardsClaimed.length; i++) {
			rewardsClaimed[i] = false;
		}
		baseStats = new int[14];
		attributes = new int[8];
		slots = null;
		activeSlots = null;
		// Replaces the fresh 14-element array with the table itself, not a copy, so a write to
		// baseStats changes GameDataTables.heroBaseStats too.
		baseStats = GameDataTables.heroBaseStats;
		equippedItems = new CharacterInfo[equipSlotCount];
		for (int i = 0; i < equippedItems.length; i++) {
			equippedItems[i] = new CharacterInfo(-1);
		}
		// slots is null at this point, so all six slots are built from slotTypes and slotLevels.
		this.rebuildActiveSlots();
		attributes[0] = 1;
		attributes[3] = 0;
		// attributes[7] gets 20 and attributes[6] gets 30; the constructor then overwrites all
		// four indices.
		attributes[4] = slotFirstItemIds[0];
		attributes[5] = slotFirstItemIds[1];
		attributes[7] = slotFirstItemIds[2];
		attributes[6] = slotFirstItemIds[3];
		// Must follow the item indices above and come before computeMaxLife, which finds item
		// bonuses through equippedItems.
		this.rebuildEquippedItems();
		attributes[1] = computeMaxLife();
		attributes[2] = computeMaxMagic();
		inventory = new Inventory();
		taskScreen = new DialogScreen();
		artifactMenu = new ArtifactMenu();
	}

	/**
	 * Refills life and magic to the maximums for the new level and sets the experience needed from
	 * computeLevelExp.
	 */
	public final void updateLevel(int level) {
		attributes[0] = level;
		attributes[1] = computeMaxLife();
		attributes[2] = computeMaxMagic();
		attributes[3] = computeLevelExp();
	}

	/**
	 * Refills life and magic to their current maximums; level and experience stay as they are.
	 */
	public final void refreshStats() {
		attributes[1] = computeMaxLife();
		attributes[2] = computeMaxMagic();
	}

	/**
	 * Rebuilds all four CharacterInfo objects from attributes[4..7]; needed after those indices
	 * are written directly.
	 */
	public final void rebuildEquippedItems() {
		equippedItems = null;
		equippedItems = new CharacterInfo[equipSlotCount];
		for (int i = 0; i < equippedItems.length; i++) {
			equippedItems[i] = new CharacterInfo(attributes[i + 4]);
		}
	}

	/**
	 * Writes the index, then rebuilds only that slot's CharacterInfo. An out-of-range i throws
	 * inside the try and is only printed to standard output, so the caller gets no error.
	 */
	public final void setEquippedItem(int i, int itemIndex) {
		try {
			attributes[i + 4] = itemIndex;
			equippedItems[i] = null;
			equippedItems[i] = new CharacterInfo(attributes[i + 4]);
		} catch (Exception ex) {
			System.out.println(new StringBuffer()
					.append("\u4e3b\u89d2\u7c7b\u6362\u88c5\u5907\u51fd\u6570\u51fa\u9519")
					.append(ex).toString());
		}
	}

	/**
	 * Creates missing slots, pushes slotLevels into existing slots whose id matches slotTypes,
	 * then copies slots with level 0 or above into activeSlots in slot order. With slotLevels {0,
	 * -1, -1, -1, -1, -1}, activeSlots holds slot 0 alone.
	 */
	public final void rebuildActiveSlots() {
		Vector vector = new Vector<Object>();
		if (slots == null) {
			slots = new CropStats[6];
		}
		for (int i = 0; i < 6; i++) {
			if (slots[i] == null) {
				slots[i] = new CropStats(slotTypes[i], slotLevels[i]);
			} else if (slots[i].id == slotTypes[i]) {
				slots[i].level = slotLevels[i];
				slots[i].refresh();
			}
		}
		for (int j = 0; j < slots.length; j++) {
			if (slots[j] != null && slots[j].level >= 0) {
				vector.addElement(slots[j]);
			}
		}
		activeSlots = new CropStats[vector.size()];
		for (int k = 0; k < activeSlots.length; k++) {
			activeSlots[k] = (CropStats) vector.elementAt(k);
		}
	}

	/**
	 * Refills magic only; life is left unchanged.
	 */
	public final void refreshMagic() {
		attributes[2] = computeMaxMagic();
	}

	/**
	 * Kind 2 with lifePercent and manaPercent both at 100 resets life and magic to their maximums.
	 * Otherwise lifePercent and manaPercent are percentages of the maximum, added and capped at it.
	 * With a maximum life of 400, lifePercent 25 and current life 350, the gain is 100
	 * and the result is capped at 400. Kinds 0 and 1 act only while life is above 0 and
	 * exactly one of lifePercent or manaPercent is nonzero. Other kinds do nothing.
	 */
	public final void applyItemEffect(Equipment equipment) {
		if (equipment.kind == 0 || equipment.kind == 1 || equipment.kind == 2) {
			if (equipment.kind == 2) {
				if (equipment.lifePercent == 100 && equipment.manaPercent == 100) {
					attributes[1] = computeMaxLife();
					attributes[2] = computeMaxMagic();
				} else {
					int life = getLife();
					int maxLife = computeMaxLife();
					int lifeGain = maxLife * equipment.lifePercent / 100;
					attributes[1] = clampAdd(life, lifeGain, maxLife);
					int magic = getMagic();
					int maxMagic = computeMaxMagic();
					int magicGain = maxMagic * equipment.manaPercent / 100;
					attributes[2] = clampAdd(magic, magicGain, maxMagic);
				}
			} else if (getLife() > 0) {
				if (equipment.lifePercent > 0 && equipment.manaPercent == 0) {
					int life = getLife();
					int maxLife = computeMaxLife();
					int lifeGain = maxLife * equipment.lifePercent / 100;
					attributes[1] = clampAdd(life, lifeGain, maxLife);
				} else if (equipment.lifePercent == 0 && equipment.manaPercent > 0) {
					int magic = getMagic();
					int maxMagic = computeMaxMagic();
					int magicGain = maxMagic * equipment.manaPercent / 100;
					attributes[2] = clampAdd(magic, magicGain, maxMagic);
				}
			}
		}
	}

	/**
	 * Keeps current HP and MP (attributes 1 and 2) between 0 and their maximums, computeMaxLife and
	 * computeMaxMagic.
	 */
	public final void clampStats() {
		attributes[1] = Math.max(0, Math.min(attributes[1], computeMaxLife()));
		attributes[2] = Math.max(0, Math.min(attributes[2], computeMaxMagic()));
	}

	/**
	 * Caps only from above. For example, value 390, amount -500 and max 400 give -110.
	 */
	private static int clampAdd(int value, int amount, int max) {
		int result;
		if (value + amount >= max) {
			result = max;
		} else {
			result = value + amount;
		}
		return result;
	}

	/**
	 * Returns the first slot whose item has this index, or -1 if none does, the index is negative
	 * or equippedItems is null. If two slots hold the same index, both resolve to the first, so
	 * that item's bonus is counted twice.
	 */
	private int findEquippedIndex(int itemIndex) {
		int i = -1;
		if (equippedItems == null || itemIndex < 0) {
			return -1;
		}
		for (int j = 0; j < equippedItems.length; ++j) {
			if (equippedItems[j].index == itemIndex) {
				i = j;
				break;
			}
		}
		return i;
	}

	public final int getLevel() {
		return attributes[0];
	}

	public final void setLevel(final int level) {
		attributes[0] = level;
	}

	public final int getLife() {
		return attributes[1];
	}

	public final void setLife(final int life) {
		attributes[1] = life;
	}

	public final int getMagic() {
		return attributes[2];
	}

	public final void setMagic(final int magic) {
		attributes[2] = magic;
	}

	public final int getExpToNext() {
		return attributes[3];
	}

	public final void setExpToNext(final int exp) {
		attributes[3] = exp;
	}

	public final int computeLevelExp() {
		// Level 1 needs 2, level 0 or below needs 1 and higher levels need 20 * level - 30; level
		// 5, for example, needs 70.
		return (attributes[0] > 1) ? (20 * attributes[0] - 30) : ((attributes[0] == 1) ? 2 : 1);
	}

	public final int computeMaxLife() {
		// Each stat pairs a base entry with a per-level entry seven places later (0 with 7, 1 with
		// 8, and so on); every slot with a non-negative item index then adds that item's bonus.
		int total = baseStats[0] + attributes[0] * baseStats[7];
		for (int i = 0; i < equipSlotCount; ++i) {
			final int equippedIndex;
			if ((equippedIndex = this.findEquippedIndex(attributes[i + 4])) >= 0) {
				final CharacterInfo characterInfo = equippedItems[equippedIndex];
				total += characterInfo.life;
			}
		}
		// Flat bonus added only while the paid extra Game.isAlert (read from the "sms" store) is set.
		if (Game.isAlert) {
			total += attackBonus;
		}
		return total;
	}

	public final int computeMaxMagic() {
		int total = baseStats[1] + attributes[0] * baseStats[8];
		for (int i = 0; i < equipSlotCount; ++i) {
			final int equippedIndex;
			if ((equippedIndex = findEquippedIndex(attributes[i + 4])) >= 0) {
				final CharacterInfo characterInfo = equippedItems[equippedIndex];
				total += characterInfo.magic;
			}
		}
		if (Game.isAlert) {
			total += defenseBonus;
		}
		return total;
	}

	public final int computeAttack() {
		int total = baseStats[2] + attributes[0] * baseStats[9];
		for (int i = 0; i < equipSlotCount; ++i) {
			final int equippedIndex;
			if ((equippedIndex = this.findEquippedIndex(attributes[i + 4])) >= 0) {
				final CharacterInfo characterInfo = equippedItems[equippedIndex];
				total += characterInfo.attack;
			}
		}
		if (Game.isAlert) {
			total += speedBonus;
		}
		return total;
	}

	public final int computeDefense() {
		int total = baseStats[3] + attributes[0] * baseStats[10];
		for (int i = 0; i < equipSlotCount; ++i) {
			final int equippedIndex;
			if ((equippedIndex = this.findEquippedIndex(attributes[i + 4])) >= 0) {
				final CharacterInfo characterInfo = equippedItems[equippedIndex];
				total += characterInfo.defense;
			}
		}
		return total;
	}

	public final int computeCritical() {
		int total = baseStats[4] + attributes[0] * baseStats[11];
		for (int i = 0; i < equipSlotCount; ++i) {
			final int equippedIndex;
			if ((equippedIndex = this.findEquippedIndex(attributes[i + 4])) >= 0) {
				final CharacterInfo characterInfo = equippedItems[equippedIndex];
				total += characterInfo.critical;
			}
		}
		if (Game.isAlert) {
			// Adds 5 percent of the total, truncated: 60 becomes 63, and a total under 20 gains
			// nothing.
			total += total * critBonusPercent / 100;
		}
		return total;
	}

	public final int computeEvasion() {
		int total = baseStats[5] + attributes[0] * baseStats[12];
		for (int i = 0; i < equipSlotCount; ++i) {
			final int equippedIndex;
			if ((equippedIndex = this.findEquippedIndex(attributes[i + 4])) >= 0) {
				final CharacterInfo characterInfo = equippedItems[equippedIndex];
				total += characterInfo.dodge;
			}
		}
		return total;
	}

	public final int computeMaxHp() {
		// Unlike the other stats, this one ignores equipment and the boost.
		return baseStats[6] + attributes[0] * baseStats[13];
	}

	/**
	 * Points baseStats back at the shared table, undoing any reassignment of the field.
	 */
	public final void reloadBaseStats() {
		baseStats = GameDataTables.heroBaseStats;
	}

}
