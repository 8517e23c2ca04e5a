/** 技能对象，记录每个招式的一系列属性。
 *
 */
public final class CropStats
{
	/** 技能名称*/
	private String name = null;
	

	/** 原始数据*/
	private int[] rawStats = new int[20];

	/** 技能序号*/
	int id;

	/** 当前技能等级*/
	int level;

	/** 基本消耗*/
	int baseCost;
	/** 基本施放时间*/
	int baseTime;
	private int baseIncome;
	private int baseCapacity;
	private int capacityStep;
	private int incomeStep;
	/** 最大等级*/
	int maxLevel;
	int unlockLevel;

	int consumption;

	/** 消耗的真气值*/
	int cost;

	int slotCount;

	int waterNeed;

	/** 升级价格基值*/
	private int costStep;
	/** 升级价格成长值*/
	private int costMultiplier;

	/** 升级价格*/
	int upgradeCost;

	/** 临界点技能属性*/
	int[] minValues;

	/** 极限技能属性*/
	int[] maxValues;

	/** 显示用名称*/
	String displayName = null;
	/** 显示消耗信息*/
	String costText = null;

	/**
	 * 根据技能号和技能等级来创建技能记录
	 * 
	 * @param skillId 技能号
	 * @param level 技能等级
	 */
	CropStats(int skillId, int level)
	{
		this.id = skillId;
		this.level = level;
		// A negative id skips the table lookup. rawStats then stays the zeroed 20-entry array, so
		// every stat loads as 0 and name stays null.
		if (skillId >= 0)//从技能库中查詢技能數值
		{
			int i = skillId;
			this.name = GameDataTables.skillNames[i];
			this.rawStats = GameDataTables.skillParams[i];
		}
		loadStats();
	}

	/** 把数据表里的数据转换为技能属性*/
	private void loadStats()
	{
		// Reads the fields in a fixed order that must match the layout of the skillParams rows: 12
		// scalars, then 2 pairs of max and min values, 16 entries in all.
		int index = 0;
		this.displayName = name;

		//技能參數
		baseCost = rawStats[index++];
		baseTime = rawStats[index++];
		baseIncome = rawStats[index++];
		baseCapacity = rawStats[index++];
		capacityStep = rawStats[index++];
		incomeStep = rawStats[index++];
		maxLevel = rawStats[index++];
		unlockLevel = rawStats[index++];
		slotCount = rawStats[index++];
		waterNeed = rawStats[index++];
		costStep = rawStats[index++];
		costMultiplier = rawStats[index++];

		//临界/极限技能參數
		maxValues = new int[2];
		minValues = new int[2];
		// The max and min values are interleaved: max0, min0, max1, min1.
		for (int i = 0; i < maxValues.length; i++)
		{
			maxValues[i] = rawStats[index++];
			minValues[i] = rawStats[index++];
		}

		// rawStats is dropped after loading, so loadStats cannot run a second time. refresh only
		// uses the copied fields.
		rawStats = null;
		//计算信息
		refresh();
	}

	/** 根据技能等级，把技能数值计算出来*/
	public final void refresh()
	{
	    // Linear in level. With baseIncome 10, capacityStep 3 and level 2, this gives 16.
	    consumption=baseIncome+level*capacityStep;
	    // Percentage growth with integer division. With baseCapacity 50, incomeStep 20 and level
	    // 2, this gives 50*140/100 = 70.
	    cost=baseCapacity*(100+incomeStep*level)/100;
        // Price of the next level. With costStep 100, costMultiplier 50 and level 2, this gives
        // 100 + 3*50 = 250.
        upgradeCost = costStep + (level + 1) * costMultiplier;
        costText = "消耗"+this.cost+"真气";
	}

}
