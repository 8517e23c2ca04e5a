/*
 * Keeps the stats for a party of roles: a table of base attributes per role, decoded from a
 * bundled binary resource, and one changeable row per owned role holding level, hp and other
 * progress values. Each stat getter finds the role's row by scanning the id column, then adds the
 * base attribute to level times a per-level growth attribute, plus a shared bonus field where one
 * applies. addRole grows the row array and the member list by copying, loads that role's
 * attributes and fills the first free party slot. removeRole undoes only the party changes.
 * Attributes are indexed by role id, so loadStats must have run for an id before its stats are
 * read.
 */
import java.io.InputStream;

public final class RoleTable {

	// base attributes of each role, read from the role data resource
	int [] []attributes = null;
	String [] roleNames = null;
	
	int [] counters = {0 , 0 , 0 , 0};
	// one row per owned role: id, level, hp, energy, star level, rank, then eight slots that start unset (-1)
	int [] [] roles = null;
	int spare = 0;
	int spare2 = 0;
	int pending = 0;
	
	int hpBonus = 0;
	int speedBonus = 0;
	int dodgeBonus = 0;
	int defenseBonus = 0;
	/**
	 * Three party slots where -1 marks an empty slot; slot 0 holds the main role.
	 */
	int [] partySlots = {0 , -1 , -1};
	int [] partyMembers = null;
	public static int [] defaultFlags = {0 , 0 , 1};
	private String [] role_names = {"\u53f6\u51cc\u98ce" , "\u5a9a\u513f" , "\u590f\u96ea" , "\u7075\u6e58"};

	/**
	 * Both entries are -1, the same unset marker used by the party slots and the eight trailing
	 * row slots.
	 */
	public static int [] newUnsetPair () {
		int [] rst = new int [2];
		rst [0] = -1;
		rst [1] = -1;
		return rst;
	}
	public final  int getAttack(int roleid)
	{
		final int index = findRowIndex(roleid);
		// Attack is base column 1 plus level times growth column 12; for example base 10, growth 3
		// and level 20 give 10 + 60 = 70.
		return this.attributes[roleid] [1] + this.roles[index] [1] * this.attributes[roleid] [12];
		
	}
	public final  int getDefense(int roleid)
	{
		final int index = findRowIndex(roleid);
		return this.defenseBonus + this.attributes[roleid] [6] + this.roles[index] [1] * this.attributes[roleid] [17];
	}
	public final  int getSpeed(int roleid)
	{
		final int index = findRowIndex(roleid);
		return this.speedBonus + this.attributes[roleid] [5] + this.roles[index] [1] * this.attributes[roleid] [16];
	}
	public final int getAttackBase(int roleid)
	{
		final int index = findRowIndex(roleid);
		return this.attributes[roleid] [2] + this.roles[index] [1] * this.attributes[roleid] [11 + 2];
	}
	public final int getCritRate(int roleid)
	{
		final int index = findRowIndex(roleid);
		return this.attributes[roleid] [7] + this.roles[index] [1] * this.attributes[roleid] [10 + 8];
	}
	public final  int getDodge(int roleid)
	{
		final int index = findRowIndex(roleid);
		return this.dodgeBonus + this.attributes[roleid] [3] + this.roles [index] [1] * this.attributes[roleid] [14];
	}
	RoleTable()
	{
		this.attributes = new int [5] [25];
		roleNames = new String [5];
		
		// Each row has 14 columns: id, level, hp, energy, star level, rank and eight unset slots.
		roles = new int [1] [1 + 5 + 8];
		
		loadStats("/role_data" , 0);
		
		partySlots[0] = 0;// the first role is the main role
		
		roles  [0] [0] = 0;
		roles  [0] [1] = 0;
		// At level 0 this is only base hp plus hpBonus; the setLevel call below recomputes it.
		roles  [0] [2] = calcHp(0);
		roles  [0] [4] = 0;
		roles  [0] [5] = 0;
		roles [0] [6] = -1;
		roles [0] [7] = -1;
		roles [0] [8] = -1;
		roles [0] [9] = -1;
		roles [0] [10] = -1;
		roles [0] [11] = -1;
		roles [0] [12] = -1;
		roles [0] [13] = -1;
		
		partyMembers = new int [1];
		partyMembers [0] = 0;
		
		// Raises the main role to level 20, and setLevel refreshes its hp to match.
		this.setLevel (0 , 20);
	}
	public final void addRole (int id)
	{
		// Rows are copied out before reallocating one row larger, so the new role's row index
		// equals item.length.
		int [] [] item = new int [roles.length] [roles [0].length];
		
		for (int i = 0; i < item.length; i++)
			for (int j = 0; j < item [0].length; j++)
				item [i] [j] = roles [i] [j];
		
		roles = null;
		
		roles = new int [item.length + 1] [item [0].length];
		
		for (int i = 0; i < item.length; i++)
		{
			for (int j = 0; j < item [0].length; j++)
				roles [i] [j] = item [i] [j];
		}
		
		// This role's attributes must be loaded before calcHp reads them two lines below.
		loadStats("/role_data" , id);
		
		roles  [item.length] [0] = id;
		roles  [item.length] [1] = 0;
		roles  [item.length] [2] = calcHp(id);
		roles  [item.length] [4] = 0;
		roles  [item.length] [5] = 0;
		roles [item.length] [6] = -1;
		roles [item.length] [7] = -1;
		roles [item.length] [8] = -1;
		roles [item.length] [9] = -1;
		roles [item.length] [10] = -1;
		roles [item.length] [11] = -1;
		roles [item.length] [12] = -1;
		roles [item.length] [13] = -1;
		
		final int roleid = id;
		
		{
			// If the id is already a member, the method returns before any slot is assigned, but
			// the new row stays appended.
			if (partyMembers != null)
			{
				for (int i = 0; i < partyMembers.length; i++)
					if (partyMembers [i] == roleid)
						return;// already a member
				
				int [] temp = new int [partyMembers.length];
				
				for (int i = 0; i < partyMembers.length; i++)
					temp [i] = partyMembers [i];
				
				partyMembers = null;
				
				partyMembers = new int [temp.length + 1];
				
				for (int i = 0; i < temp.length; i++)
					partyMembers [i] = temp [i];
				
				partyMembers [temp.length] = roleid;
			}
			else
			{
				partyMembers = new int [1];
				partyMembers [0] = roleid;
			}
			
			// put the role into the first free party slot
			for (int i = 0; i < partySlots.length; i++)
			{
				if (partySlots [i] == -1)
				{
					partySlots [i] = roleid;
					break;
				}
			}
			return;
		}
		
	}
	public final void removeRole(int roleid)
	{
		{
			if (partyMembers != null)
			{
				int idx = 0;
				boolean flag = false;
				
				for (int i = 0; i < partyMembers.length; i++)
				{
					if (partyMembers [i] == roleid)
					{
						idx = i;
						flag = true;
						break;
					}
				}
				if (flag)
				{
					int [] temp = new int [partyMembers.length-1];
					
					// Copies every member but the one at idx; for members [0, 2, 3], removing 2
					// (idx 1) gives [0, 3].
					for (int i = 0; i < temp.length; i++)
					{
						if (i < idx)
							temp [i] = partyMembers [i];
						else
						{
							temp [i] = partyMembers [i + 1];
						}
					}
					partyMembers = null;
					partyMembers = new int [temp.length];
					for (int i = 0; i < temp.length; i++)
						partyMembers [i] = temp [i];
				}
				
				// Only the first slot holding the id is cleared; the role's row and attributes
				// stay in place.
				for (int i = 0; i < partySlots.length; i++)
				{
					if (partySlots [i] == roleid)
					{
						partySlots [i] = -1;
						break;
					}
				} 
				// When partyMembers is null the method returns without touching the slots.
				return;
			}
			return;
		}
	}
	/**
	 * Scans the id column in row order and returns the first match.
	 */
	private  int findRowIndex(int roleid) // position of the role id in roles, -1 if absent
	{
		for (int i = 0; i < this.roles.length; i++)
		{
			if (this.roles[i] [0] == roleid)
			{
				return i;
			}
		}
		return -1;
	}
	
	public final  int getLevel(int roleid)
	{
		final int index = findRowIndex(roleid);
		return roles[index] [1];
	}
	public final  void setLevel(int roleid , int lvl)
	{
		final int row = findRowIndex(roleid);
		roles [row] [1] = lvl;
		
		// Unlike setLevelRaw, this also resets hp to the full value for the new level.
		this.setHp(roleid , this.calcHp(roleid));
	}
	public final  void setLevelRaw(int roleid , int lvl)
	{
		final int row = findRowIndex(roleid);
		roles [row] [1] = lvl;
	}
	public final  int getHp(int roleid)
	{
		final int index = findRowIndex(roleid);
		return roles[index] [2];
	}
	public final  void setHp(int roleid , int hp)
	{
		final int row = findRowIndex(roleid);
		roles [row] [2] = hp;
	}
	
	public final  void setEnergy(int roleid , int e)
	{
		final int row = findRowIndex(roleid);
		roles [row] [3] = e;
	}
	public final  int getStarLevel(int roleid)
	{
		final int index = findRowIndex(roleid);
		return roles[index] [4];
	}
	public final  void setStarLevel(int roleid , int st_lvl)
	{
		final int row = findRowIndex(roleid);
		roles [row] [4] = st_lvl;
	}
	public final  int getRank(int roleid)
	{
		final int index = findRowIndex(roleid);
		return roles[index] [5];
	}
	public final  void setRank(int roleid , int rank)
	{
		final int row = findRowIndex(roleid);
		roles [row] [5] = rank;
	}
	public final int getExpToNextLevel(int roleid)
	{
		final int row = findRowIndex(roleid);
		// Needed experience is 4 times (level + 1) squared; level 20 gives 4 × 441 = 1764.
		return 4 * (roles[row] [1] + 1) * (roles[row] [1] + 1);
	}
	public final  int calcHp(int roleid)
	{
		final int index = findRowIndex(roleid);
		// Hp is base column 4 plus level times growth column 15, plus hpBonus.
		return this.attributes[roleid] [4] + this.roles[index] [1] * this.attributes[roleid] [10 + 5] + this.hpBonus;
	}
	public final void loadStats(String addr , int role_order)
	{
		// header: record count and number of two-byte values per record
		try
		{
			byte [] index = new byte [2];
			InputStream datIS = this.getClass().getResourceAsStream(addr);
			int p = 0;
			roleNames [role_order] = GraphicsUtil.readStringResource("role_name" , role_order);
			// The name from the built-in array replaces the value just read from the text table.
			roleNames [role_order] = this.role_names[role_order];
			datIS.read(index);
			// The header gives the record count and the values per record; each value takes two
			// bytes, hence the shift. Every record is read in order, so the stream reaches the
			// wanted one.
			byte [] [] content = new byte [index [0]] [index [1] << 1];
			for (int i = 0; i < content.length; i++)
				datIS.read(content [i]);
			
			int [] current = new int [content[role_order].length];
			
			for (int i = 0; i < current.length; i++)
				current [i] = content[role_order] [i];
			
			// each attribute is stored as a pair: high part shifted by 7, then the low part
			for (int i = 0; i < current.length; i++)
				{
					// Attribute p comes from bytes 2p and 2p+1: the even byte shifted left by 7
					// plus the odd byte, so bytes 1 and 5 give 128 + 5 = 133.
					if (i % 2 == 0)
						this.attributes[role_order] [p] = (current [i] << 7);
					if (i % 2 == 1)
					{
						this.attributes[role_order] [p] = this.attributes[role_order] [p] + current [i];
						p++;
					}
				}
			datIS.close();
			
		}
		catch (Exception e)
		{
			// Any failure is only printed, which can leave this role's attribute row partly filled
			// or unfilled.
			e.printStackTrace();
		}
	}
}
