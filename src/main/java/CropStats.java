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
	private int baseDamagePercent;
	private int baseMpCost;
	private int damagePercentStep;
	private int mpCostGrowth;
	/** 学习所需人物等级*/
	int learnLevel;
	int levelCap;

	int damagePercent;

	/** 消耗的真气值*/
	int cost;

	int hitCount;

	int waterNeed;

	/** 升级价格基值*/
	private int upgradeCostBase;
	/** 升级价格成长值*/
	private int upgradeCostStep;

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
			this.name = GameDataTables.skillNames[skillId];
			this.rawStats = GameDataTables.skillParams[skillId];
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
		baseDamagePercent = rawStats[index++];
		baseMpCost = rawStats[index++];
		damagePercentStep = rawStats[index++];
		mpCostGrowth = rawStats[index++];
		learnLevel = rawStats[index++];
		levelCap = rawStats[index++];
		hitCount = rawStats[index++];
		waterNeed = rawStats[index++];
		upgradeCostBase = rawStats[index++];
		upgradeCostStep = rawStats[index++];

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
	    // Linear in level. With baseDamagePercent 10, damagePercentStep 3 and level 2, this gives 16.
	    damagePercent=baseDamagePercent+level*damagePercentStep;
	    // Percentage growth with integer division. With baseMpCost 50, mpCostGrowth 20 and level
	    // 2, this gives 50*140/100 = 70.
	    cost=baseMpCost*(100+mpCostGrowth*level)/100;
        // Price of the next level. With upgradeCostBase 100, upgradeCostStep 50 and level 2, this gives
        // 100 + 3*50 = 250.
        upgradeCost = upgradeCostBase + (level + 1) * upgradeCostStep;
        costText = "消耗"+this.cost+"真气";
	}

}
