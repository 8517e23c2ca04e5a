/**
 * Builds a shop's stock from its type. The constructor runs initItems once. It fills groupIds with
 * item numbers, one row per group, and fills items with one Equipment per number, so items[g][i]
 * is built from groupIds[g][i]. Types 0 and 1 each get one group of four items. TYPE_VIP and any
 * other value leave both arrays null, so a caller must check the type before indexing them.
 */
public final class ShopData
{

   public final static byte TYPE_MEDICINE = 0;
   public final static byte TYPE_VIP = 2;

   /**
    * 容器标识编号
    */
   public int            groupIds[][]    = null;

   /**
    * 每个容器中的商品对象
    */
   public Equipment  items[][]             = null;

   /**
    * 商店种类
    */
   public int            shopType         = 0;
  
   ShopData(int shopType)
   {
      this.shopType = shopType;
      groupIds = null;
      items = null;
      initItems();
   }

   /**
    * 根据类型初始化物品
    */
   private void initItems()
   {
       groupIds = null;
      switch (shopType)
      {
          case TYPE_MEDICINE:
        	  groupIds = new int[][]
            {
 		                 { 0, 1, 2, 3 }
            };
 		                     
             items = null;
             items = new Equipment[groupIds.length][];
             // All rows are allocated before the nested loop fills them. Each row is as long as
             // its group's list of numbers, which keeps items and groupIds the same shape.
             for (int i = 0; i < groupIds.length; i++)
             {
                items[i] = new Equipment[groupIds[i].length];
             }
             for (int i = 0; i < groupIds.length; i++)
             {
                for (int j = 0; j < groupIds[i].length; j++)
                {
                   items[i][j] = new Equipment( groupIds[i][j],0);
                }
             }
             break;

      case 1:
          groupIds = new int[][]
                                {
           		                 { 0, 1, 2, 3 }
                                };
           		                     
                   items = null;
                   items = new Equipment[groupIds.length][];
                   for (int i = 0; i < groupIds.length; i++)
                   {
                      items[i] = new Equipment[groupIds[i].length];
                   }
                   for (int i = 0; i < groupIds.length; i++)
                   {
                      for (int j = 0; j < groupIds[i].length; j++)
                      {
                         items[i][j] = new Equipment(groupIds[i][j],0);
                      }
                   }
                   break;

       case TYPE_VIP:
                    groupIds = null;
                    items = null;
    	            break;
    	   
      default:
                    break;
      }
   }
}
