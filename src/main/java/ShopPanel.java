/*
 * Runs a shop screen as a small state machine held in mode: 0 is the welcome menu, 1 the item
 * list, 2 the quantity dialog and 3 the purchase result. handleInput reads the key flags on Game,
 * resets them, and then changes mode or edits the cursor, scroll and count fields. paint draws
 * from those same fields on every frame. A purchase checks the 99-item cap against the inventory
 * and the total price against the stage's gold, then adds the items and subtracts the gold.
 * Leaving the shop is signalled through Game.shopExitState, and release drops the images and the
 * stock.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ShopPanel
{
    /**
     * The absolute item shown is items[groupIndex][itemIndex + scrollOffset]. itemIndex is the row
     * inside the visible window and scrollOffset is the first item in that window.
     */
    private int       groupIndex   = 0;
    private int       itemIndex    = 0;
    private int            scrollOffset    = 0;
    /**
     * buyCount stays between 1 and 99 minus the amount already owned; the left and right keys in
     * mode 2 keep it in that range.
     */
    private int            buyCount    = 1;

    /**
     * Width added to the result popup in mode 3. It grows by 30 per frame there and is set back to
     * 0 whenever the list cursor or group changes.
     */
    private int           slideOffset    = 0;


    private int           menuIndex      = 0;
    
    /**
     * listTopY is the first row's y offset from the panel top, and rows sit rowHeight pixels
     * apart.
     */
    private int listTopY=37;
    private int rowHeight=24;
    
    /**
     * Number of list rows shown at once. Longer groups scroll through a window of this size.
     */
    private static byte visibleRows=5;

    private static final  String[] menuLabels={ "购买商品","退出商店" };
    private Image[]       images  = null;

    private ShopData      shopData         = null;

    private Game   canvas        = null;

    private int           mode             = 0;
    
    /**
     * Outcome of the last purchase, shown in mode 3: 0 means bought and 1 means not enough gold.
     */
    private int purchaseResult = 0;
    
    /**
     * Size of the list panel, used to centre it and to place its corner icons.
     */
    private int panelWidth=176;
    private int panelHeight=208;

    /**
     * A VIP shop has no items array, so it skips the first-item description and starts straight in
     * mode 1 without showing the menu.
     */
    ShopPanel(Game canvas, Image[] images,int shopType)
    {
       this.canvas = canvas;
       this.images = images;
       shopData = new ShopData(shopType);
       if(shopType!=ShopData.TYPE_VIP)
       {
           GraphicsUtil.wrapText(GameDataTables.describeItem(shopData.items[0][0]),100);
           mode = 0;
    	}else{
    		GraphicsUtil.loadImage("/spr/vip.png");
    		mode=1;
    	}
       slideOffset = 0;
    }

    /**
     * 绘制商店面板
     * 
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g)
    {
       int px,py;
       int i;
       switch(mode)
       {
       case 0:
           // One 25-pixel row per label plus two rows for the title. With two labels this gives 15
           // + 25*4 = 115.
           int windowH = 15 + 25 * (menuLabels.length + 2);
       
            py = Game.screenHeight / 2 - windowH / 2 + 10;
            Game.drawColoredPanel(g,Game.uiImages,Game.screenWidth/2-75,Game.screenHeight/2-windowH/2,150,windowH,0xdcd094);
            g.setColor(0xcad99f);
            g.fillRect(Game.screenWidth/2-75+5,Game.screenHeight/2-windowH/2+5,140,27);
            g.setColor(0);
            g.drawString( "欢迎光临",Game.screenWidth/2,py,Graphics.HCENTER | Graphics.TOP);
            Game.drawTiledRow(g,Game.uiImages[1],Game.screenWidth/2-75+4,Game.screenHeight/2-windowH/2+32,142);
            // Moves below the 27-pixel title band so the menu rows start under the divider.
            py+=30;
            
           g.setColor(0xb0a068);
           // The highlight follows menuIndex at 25-pixel steps and starts 2 pixels above its
           // label, because labels are drawn at +5 and the bar at +3.
           g.fillRect(Game.screenWidth/2-75+4,py+menuIndex*25+5-2,142,24);
           for (i = 0; i < menuLabels.length; i++){
               g.setColor(0x5c4838);
               g.drawString( menuLabels[i],Game.screenWidth/2,py+i*25+5,Graphics.HCENTER | Graphics.TOP);
           }
           break;   
       default:
    	   
        // Centres the 176x208 list panel. The button image sits 22 pixels above it.
        px=Game.screenWidth/2-panelWidth/2;
        py=Game.screenHeight/2-panelHeight/2;
           
           g.drawImage(canvas.buttonImages[0],px,py-22,0);
           Game.drawColoredPanel(g,Game.uiImages,px,py,168+8,200+8,0xdcd094);
           
           g.setColor(0xcad99f);
           g.fillRect(px+5,py+5,168-2,25);
       
           g.setColor(0x955704);
           g.fillRect(px+5,py+189,168-2,12+2);
           
           Game.drawTiledRow(g,Game.uiImages[1],px+4,py+30,168);           
           Game.drawTiledRow(g,Game.uiImages[1],px+4,py+180+4,168);
          
          g.setColor(0);  
          g.drawString("购买药品",Game.screenWidth/2,py+4,Graphics.HCENTER | Graphics.TOP);
          
           
   	   // The dialog in modes 2 and 3 draws its own corner icons, so the panel's icons are hidden
   	   // then.
   	   if(mode != 2 && mode != 3)
   	   {
   	        g.drawImage(Game.imgArmor,px+7,py+panelHeight-7,Graphics.BOTTOM | Graphics.LEFT);
   	        g.drawImage(Game.imgShield,px+panelWidth-7,py+panelHeight-6,Graphics.BOTTOM | Graphics.RIGHT);
   	   }
        
     
        // Shows the stage's current gold in the footer band at py+189.
        GraphicsUtil.drawNumberString(g,""+Game.currentStage.gold,Game.imgPotions[0],px + 75,py+184+8);
     
        // The item list is drawn only for medicine shops.
        if(shopData.shopType==ShopData.TYPE_MEDICINE)
        {
              g.setColor(0xb0a068);
              // The highlight uses the window-relative itemIndex. For row 2 it starts at 37 + 2*24
              // = 85 pixels below the panel top.
              g.fillRect(px+5,listTopY + itemIndex * rowHeight+py,168-2,rowHeight);

              // With more items than visible rows, draws a window of visibleRows items starting at
              // scrollOffset. Otherwise draws every item, and scrollOffset stays 0 because downPressed
              // only scrolls past the last visible row.
              if(shopData.items[groupIndex].length>visibleRows)
              {
                  for (i = 0; i < visibleRows; i++)
                  {
                      g.setColor(0x5c4838);
                      // The expression price*10/10 is integer arithmetic and gives back price
                      // unchanged, for example 35*10/10 = 35. It is used as the price, and the
                      // same form is repeated wherever price is computed.
                      g.drawString(
                          shopData.items[groupIndex][scrollOffset+i].displayName+"："+
                          (shopData.items[groupIndex][scrollOffset+i].price*10/10),
                          Game.screenWidth / 2 ,listTopY + i * rowHeight+py+1,Graphics.HCENTER | Graphics.TOP);
                  }
              }
              else
              {
                  for (i = 0; i < shopData.items[groupIndex].length; i++)
                  {
                      g.setColor(0x5c4838);
                      g.drawString(
                          shopData.items[groupIndex][scrollOffset+i].displayName+"："+
                          (shopData.items[groupIndex][scrollOffset+i].price*10/10),
                          Game.screenWidth / 2, listTopY + i * rowHeight+py+1,Graphics.HCENTER | Graphics.TOP);
                  }
              }
           
             // The progress bar uses the absolute position out of the group's full length, so it
             // keeps moving while the window scrolls.
             Game.drawVerticalProgress(g, itemIndex+scrollOffset, shopData.items[groupIndex].length, px+176-9, py+36, 4,127-4);
        }            
        
        g.setColor(0xb0a068);
      // The description strip is an outer bar with a darker fill 1 pixel inside it. It is 24
      // pixels tall and ends at the divider at py+184.
      g.fillRect(px+4,py+184-24,168,24);

      g.setColor(0x684034);
      g.fillRect(px+4,py+184+1-24,168,23);  
     
      // Clips to the strip, 6 pixels in from each side, so marquee text does not spill over the
      // panel.
      g.setClip(px+6,py+184-24,panelWidth-12,24);
      // Only text wider than the panel scrolls. The estimate is character count times fontCharWidth,
      // the width of one wide glyph: with 12, 15 characters give 180 > 176, so that text scrolls.
      if(GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]).length()*Game.fontCharWidth>panelWidth)
      {
      	 // Moves the shared marquee 2 pixels each frame and wraps it to 0 once it has passed the
      	 // full text width. The counter lives on Game, so other screens using it share the
      	 // same offset.
      	 if((Game.marqueeOffset+=2)>GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]).length()*Game.fontCharWidth)Game.marqueeOffset=0;
          g.setColor(0xe4ecdc);
      	// The text starts at screen centre and moves left by marqueeOffset. Its y is
      	// listTopY+5+5*rowHeight+2 = 164 below the panel top, inside the strip from 160 to 184.
      	g.drawString(GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]),Game.screenWidth / 2-Game.marqueeOffset,listTopY+5 + 5 *rowHeight + py+2, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
          g.setColor(0xe4ecdc);
      	g.drawString(GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]), (Game.screenWidth >> 1), listTopY+5 + 5 * rowHeight + py+2, Graphics.HCENTER | Graphics.TOP);
 
      }
      // Restores the full-screen clip so the dialog drawn next is not cut off.
      g.setClip(0,0,Game.screenWidth,Game.screenHeight);
      
        // Modes 2 and 3 both draw the quantity dialog over the list, so the result popup in mode 3
        // appears on top of it.
        if (mode == 2||mode == 3){
       
              // Centres the 120x125 dialog.
              px = (Game.screenWidth >> 1)-60;
              py = (Game.screenHeight >> 1)-67; 

            
              GraphicsUtil.resetClip(g);
              
             
              Game.drawPanel(g,images,  px,py,120,125);
              
              if(shopData.shopType==ShopData.TYPE_MEDICINE)
              {
              	  GraphicsUtil.drawShadowText(g,
                          shopData.items[groupIndex][itemIndex + scrollOffset].displayName,(Game.screenWidth >> 1), py+20-15,0x732712,0xffffff,Graphics.HCENTER | Graphics.TOP);
              // Separator line under the item name.
              g.setColor(0);g.drawLine(px+12,py+20-15+27,px+120-12,py+20-15+27);
              
              // Shows the chosen count over the most that can still be bought. Owning 10 gives
              // "1/89".
              g.drawString(""+buyCount+"/"+(99-getOwnedCount(groupIndex,itemIndex+scrollOffset)),(Game.screenWidth >> 1),py+20-10+27,Graphics.HCENTER | Graphics.TOP);    
              
              // Arrows shift 1 pixel every 4 frames (frameTick/4 % 2), which makes them bob to
              // hint that left and right change the count.
              g.drawImage(Game.arrowImage,px+10+(Game.frameTick/4 % 2), py+20-10+27+5, 0);
              
              // The mirrored right arrow shifts in the opposite direction to the left one.
              GraphicsUtil.drawTransformedImage(g, Game.arrowImage, (byte) Sprite.TRANS_MIRROR, (px+120-10-8)-(Game.frameTick/4 % 2), py+20-10+27+5);
 
              GraphicsUtil.drawShadowText(g,"总价：",(Game.screenWidth-120>>1)+10+7,py+20+54,0x732712,0xffffff,Graphics.TOP | Graphics.LEFT);
              // Total price is unit price times count, for example 35 * 3 = 105.
              GraphicsUtil.drawShadowText(g,""+(shopData.items[groupIndex][itemIndex + scrollOffset].price*10/10*buyCount),(Game.screenWidth+120>>1)-15,py+20+54,0x732712,0xffffff,Graphics.TOP | Graphics.RIGHT);
              
              g.drawImage(Game.imgArmor,px+4,py+135+0-10-4,Graphics.BOTTOM | Graphics.LEFT);
              g.drawImage(Game.imgShield,px+120-4,py+135+0-10-4,Graphics.BOTTOM | Graphics.RIGHT);
              }
           
            }
       if (mode == 3){ 
       
              switch(purchaseResult)
              {
              case 0:
            	  // The popup widens by 30 per frame. From 0 it goes 30, 60, 90, 120, 150, then
            	  // the next frame clamps it to 136, for a final width of 176.
            	  if (slideOffset >= 136)slideOffset = 136;
                  else {slideOffset += 30;}
                  Game.drawPanel(g,images, Game.screenWidth / 2 - (40 + slideOffset) / 2, Game.screenHeight / 2 - 16, 40 + slideOffset, 32);
                  g.setColor(0);
                  g.drawString("购买成功", Game.screenWidth / 2,  Game.screenHeight / 2 - 16 + 5,Graphics.HCENTER | Graphics.TOP);
                  break;
              case 1:
            	  if (slideOffset >= 136)slideOffset = 136;
                  else { slideOffset += 30;}
                  Game.drawPanel(g,images, Game.screenWidth / 2 - (40 + slideOffset) / 2, Game.screenHeight / 2 - 16, 40 + slideOffset, 32);
                  g.setColor(0);
                  g.drawString("金钱不足", Game.screenWidth / 2,  Game.screenHeight / 2 - 16+5,Graphics.HCENTER | Graphics.TOP);
                  break;
              // Any other result value draws nothing.
              default:
                  break;
              }
    	   }
           
       }

    }

    /**
     * 返回某物品已有的数量
     * 
     * @param groupIndex
     *            int 物品组
     * @param itemIndex
     *            int 物品在组中的序号
     * @return int 已有数量，没有则为0
     */
    private int getOwnedCount(int groupIndex, int itemIndex)
    {
       // Searches the inventory for an entry whose index matches the item's index and returns that
       // entry's count. It returns 0 when the list is null or holds no match.
       int id = shopData.items[groupIndex][itemIndex].index;
       if (Game.currentStage.inventory.items != null)
       {
          for (int i = 0; i < Game.currentStage.inventory.items.length; i++)
          {
             if (Game.currentStage.inventory.items[i].index == id)
             {
                return Game.currentStage.inventory.items[i].count;
             }
          }
       }
       return 0;
    }

    /**
     * 按当前模式处理按键输入。
     */
    public final void handleInput()
    {
    	
    	int i;
       switch (mode)
       {
       //菜单
       case 0:    	   
    	    if (Game.upPressed)
    	    {
                Game.resetKeys();
                menuIndex--;
                // The cursor stops at the first label.
                if (menuIndex <= 0)
                   menuIndex = 0;
             }
         
          if (Game.downPressed)
                       {
                          Game.resetKeys();
                          menuIndex++;
                          // The cursor stops at the last label.
                          if ((menuIndex) >= (menuLabels.length-1))
                             menuIndex = (menuLabels.length-1);
                       }
          // Back resets list state and sets Game.shopExitState to 1, which leaves the shop without going
          // through mode 1.
          if(Game.backPressed)
          {
        	  
        	          Game.resetKeys();
                  itemIndex=0;
                  scrollOffset= 0;
                  groupIndex = 0;
                  buyCount = 1;
                  Game.shopExitState =1;
                  
          }
          // Choosing the first label opens the list with a fresh cursor. Choosing the second does
          // the same exit as back, except that groupIndex is kept.
          if (Game.confirmPressed || Game.actionPressed)
                       {
                	   Game.resetKeys();
                       if (menuIndex == 0)
                       {
                    	               mode = 1;
                                      itemIndex = 0;
                                      scrollOffset = 0;
                                      buyCount = 1;  
                       }
                       else if (menuIndex == 1)
                       {
                                       itemIndex=0;
                                      scrollOffset= 0;
                                      buyCount = 1;
                                      Game.shopExitState =1;
                       }
                       }
                      
                       break;                  
          
    	   
       //道具或VIP
       case 1:
    	    // Confirm is checked before the navigation keys in the same call, so it opens the
    	    // dialog for the item selected before any move.
    	    if (Game.confirmPressed ||Game.actionPressed)
            {
    	        Game.resetKeys();
            	if(shopData.shopType==ShopData.TYPE_MEDICINE)buyCount=1;
                mode = 2;
            }
        
         if (Game.upPressed)
            {
                Game.resetKeys();
                // At the top row the window scrolls up if it can; at the very first item the
                // cursor stays put.
                if (itemIndex == 0)
                {
                	if(scrollOffset==0)itemIndex = 0;
                	else scrollOffset--;
                }
                else itemIndex--;           
                slideOffset = 0;
                // Passes the newly selected description to wrapText with width 180, as every
                // cursor or group change does.
                if(shopData.shopType==ShopData.TYPE_MEDICINE) GraphicsUtil.wrapText(GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]),180);
            }
         if (Game.downPressed)
            {
               Game.resetKeys();
               // Window size is the smaller of visibleRows and the group length. With 8 items the
               // cursor stops at row 4 and scrollOffset rises to 3, which reaches item 7. With 4
               // items it stops at row 3 and no scrolling happens.
               i=(shopData.groupIds[groupIndex].length>visibleRows?visibleRows:shopData.groupIds[groupIndex].length);
               if (itemIndex >= i-1)
               {
            	   itemIndex = i-1;
            	   if((itemIndex + scrollOffset) < shopData.groupIds[groupIndex].length-1)scrollOffset++;
               }
               else
               itemIndex++;           
               slideOffset = 0;
               if(shopData.shopType==ShopData.TYPE_MEDICINE) GraphicsUtil.wrapText(GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]),180);
            }
         // 切换容器
         if (Game.leftPressed)
            {
                Game.resetKeys();
                // Wraps around, so left from group 0 goes to the last group. The cursor resets
                // because groups differ in length.
                groupIndex--;
                if (groupIndex < 0)
                   groupIndex = shopData.groupIds.length - 1;            
                itemIndex = 0;
                scrollOffset = 0;
                slideOffset = 0;
                if(shopData.shopType==ShopData.TYPE_MEDICINE) GraphicsUtil.wrapText(GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]),180);
            }
            if (Game.rightPressed)
            {
               Game.resetKeys();
               groupIndex++;
               if (groupIndex > shopData.groupIds.length - 1)
                  groupIndex = 0;             
               itemIndex = 0;
               scrollOffset = 0;
               slideOffset = 0;
               if(shopData.shopType==ShopData.TYPE_MEDICINE) GraphicsUtil.wrapText(GameDataTables.describeItem(shopData.items[groupIndex][itemIndex + scrollOffset]),180);
            }
      
         // Back returns to the menu and keeps the current group.
         if (Game.backPressed)
         {
            Game.resetKeys();
            itemIndex=0;
            scrollOffset= 0;
            buyCount = 1;
            mode=0;
         }
         
         break;
       case 2:
    	   if (Game.confirmPressed ||Game.actionPressed)
       		{
    	        Game.resetKeys();
    	        if(shopData.shopType==ShopData.TYPE_MEDICINE){
    	        	 // A count past the 99 cap buys nothing and the dialog stays open.
    	        	 if(buyCount>99-getOwnedCount(groupIndex,itemIndex + scrollOffset)) break;
    	        	 // Gold is checked against the full total. On success the items are added
    	        	 // before the gold is taken.
    	        	 if(shopData.items[groupIndex][itemIndex + scrollOffset].price*10/10 * buyCount<=Game.currentStage.gold){
	    	             Game.currentStage.inventory.add(shopData.items[groupIndex][itemIndex + scrollOffset].index, buyCount);
	    	                Game.currentStage.gold -= shopData.items[groupIndex][itemIndex + scrollOffset].price*10/10* buyCount;
	    	                purchaseResult=0;
	    	        	 }else{
	    	        		 purchaseResult=1;
	    	        		 }
    	        }
    	        // Mode 3 is entered after any confirm that passes the cap check. For shops that
    	        // are not medicine shops, purchaseResult keeps its last value.
    	        mode=3;
       		}
    	   if (Game.leftPressed)
           {
    	        Game.resetKeys();
               if(shopData.shopType==ShopData.TYPE_MEDICINE)
               {
            	             // The count never drops below 1.
            	             if (buyCount >1)
                                buyCount--;
               }
               
           }
           if (Game.rightPressed)
           {
               Game.resetKeys();
               if(shopData.shopType==ShopData.TYPE_MEDICINE)
               {
            	             // The count stops at 99 minus the amount owned. Owning 97 allows at
            	             // most 2.
            	             if (buyCount < 99-getOwnedCount(groupIndex,itemIndex + scrollOffset))
                                buyCount++;
               }
               
           }
    	   // Back closes the dialog without buying.
    	   if (Game.backPressed)
    	   {
    	     Game.resetKeys();
    	     mode=1;
    	   }
    	   break;
       case 3:
    	   // Dismissing the result returns to the list and clears the not-enough-gold flag.
    	   if (Game.confirmPressed ||Game.actionPressed)
       		{
    	        Game.resetKeys();
    	        mode=1;
    	        if(purchaseResult==1)purchaseResult=0;
       		}
    	   
    	   break;
       }

    }

    /**
     * After release, shopData is null, so paint and handleInput must not run on this panel again.
     */
    public final void release(){

    	           images  = null;
                          shopData         = null; 
                          System.gc();
         
    }

}
