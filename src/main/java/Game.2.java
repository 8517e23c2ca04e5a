/*
 * Draws every screen of the game on an MIDP Canvas and rebuilds the shared inventory from saved
 * entries. paint first checks the static hidden flag for a pause view, then dispatches on the
 * static screenState and, for screenState 3, on gameState. After that it overlays the offsetY
 * dialog, the two bottom-corner images and an optional full blackout. Other code only sets these
 * fields, so what is shown depends entirely on their values when the next repaint runs.
 * partitionSprites is a static helper that sorts the items in the shared gameData inventory into
 * three category arrays.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {
   /**
    * Every layout position below is computed from these two values, so changing them moves all
    * screens together.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   private String[] names = null;
   static boolean musicOn = false;
   private int sceneId = 0;
   private int frameTick2 = 0;
   /**
    * frameTick is advanced only in the pause branch and wraps from 1000 back to 0.
    */
   private static int tickCounter = 0;
   private String[] labels2 = null;
   private static int screenState = -1;
   private static int gameState = -1;
   public static int frameTick = 0;
   private static Font font;
   private Menu inputHandler = null;
   private static Image cornerImage = null;
   private static Image[] cgImages = null;
   private Image backdropImage = null;
   private Image imgBar = null;
   private Image dialogImage = null;
   private boolean cartoonLoaded = false;
   private Image bubbleImage2 = null;
   private int offsetY = 0;
   private int choiceIndex;
   private int cgIndex;
   private Image[] cgFrames;
   int mode;
   private static boolean hidden = false;
   private boolean blinkDirection;
   /**
    * The value swings by 2 per frame: starting from the defaults (false, 0), the first frame goes
    * to -2, the direction flips, and then it climbs 0, 2, 4, 6 and falls 4, 2, 0.
    */
   private byte blinkAlpha;
   private int tileHeight;
   boolean[] flagsArray;
   static AchievementState gameData;
   private BattleScreen animator;
   public static Image[] uiImages = null;
   private String[] menuItems;
   /**
    * The save panel indexes this array with actionCounts[slot] - 60, so only counts 60 to 70 are
    * valid; a count of 68 shows entry 8.
    */
   public static final String[] regionNames = new String[]{"", "", "", "", "", "", "", "", "\u65e0\u971c\u57ce\u7ed3\u754c",
         "\u5357\u5317\u4e4b\u6781", "\u5927\u5730\u56fe"};
   int[] actionCounts;
   int[] actionLimits;

   protected final void paint(Graphics graphics) {
      graphics.setFont(font);
      // pause screen with a blinking prompt
      if (hidden) {
         // The counter advances only while paused, so the blink timing starts where it last
         // stopped.
         ++frameTick;
         if (frameTick > 999) {
            frameTick = 0;
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         graphics.drawString("\u6e38\u620f\u6682\u505c", screenWidth >> 1, screenHeight / 2 - 44, 1 | 16);
         // frameTick % 15 runs 0 to 14, so the prompt shows for 11 of every 15 repaints and is
         // hidden for 4.
         if (frameTick % 15 <= 10) {
            graphics.drawString("\u63095\u952e\u7ee7\u7eed", screenWidth / 2, screenHeight - 30, 1 | 16);
         }
         return;
      }

      switch (screenState) {
      case 0:
         this.inputHandler.paint(graphics);
         break;
      case 1:
         String question = "\u5f00\u542f\u97f3\u4e50\u5417\uff1f";
         String hint = "\uff08\u5173\u95ed\u97f3\u4e50\u6e38\u620f\u66f4\u52a0\u6d41\u7545\uff09";
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.setColor(16777215);
         graphics.drawString(question, screenWidth >> 1, (screenHeight >> 1) - 11, 1 | 16);
         graphics.drawString(hint, screenWidth >> 1, (screenHeight >> 1) + 11, 1 | 16);
         graphics.setColor(16777215);
         // Anchor 32|4 pins the text to the bottom-left corner, and 32|8 pins the next label to
         // the bottom-right, above the two soft keys.
         graphics.drawString("\u662f", 0, screenHeight, 32 | 4);
         graphics.drawString("\u5426", screenWidth, screenHeight, 32 | 8);
         break;
      case 2:
      case 4:
      case 6:
      case 45:
         this.drawLoading(graphics);
         break;
      case 3:
         // arrows swing back and forth between 0 and 6
         if (this.blinkDirection) {
            this.blinkAlpha += 1 << 1;
            if (this.blinkAlpha >= 1 + 2 + 1 + 2) {
               this.blinkDirection = false;
            }
         } else {
            this.blinkAlpha -= 1 << 1;
            if (this.blinkAlpha <= 0) {
               this.blinkDirection = true;
            }
         }

         if (gameState == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(cgImages[0], 0, 0, 0);
            graphics.drawImage(cgImages[1], screenWidth / 2, 64 + 31 + 12, 16 | 1);
         }

         if (gameState == 1) {
            graphics.drawImage(cgImages[0], 0, 0, 0);
            graphics.drawImage(cgImages[1], screenWidth / 2, 64 + 31 + 12, 16 | 1);
            // The left arrow moves right by blinkAlpha, and the mirrored copy (transform 2) moves
            // left by the same amount, so the pair pulses toward and away from each other.
            graphics.drawImage(cgImages[2], screenWidth / 2 - 45 - 34 + this.blinkAlpha, 128 + 99 + 50, 0);
            GraphicsUtil.drawTransformedImage(graphics, cgImages[2], (byte)2, screenWidth / 2 + 45 + 8 - this.blinkAlpha, 128 + 99 + 50);
            // frameTick2 picks the frame after the three fixed images, so cgImages must hold at
            // least frameTick2 + 4 entries.
            graphics.drawImage(cgImages[this.frameTick2 + 3], screenWidth / 2, 128 + 99 + 48, 16 | 1);
         }

         if (gameState == 5) {
            // Three slots, each two text lines tall, plus 3 pixels of padding above and below give
            // 6 + 6 * lineSpacing.
            int panelHeight = 6 + 6 * GraphicsUtil.lineSpacing;
            // The panel is 160 wide and starts 80 left of centre, so it is horizontally centred;
            // the 154-wide highlight leaves the 3-pixel border on each side.
            int panelX = screenWidth / 2 - 60 - 10 - 10;
            int panelY = screenHeight / 2 - panelHeight / 2;
            drawColoredPanel(graphics, uiImages, panelX, panelY, 160, panelHeight, 16449435);
            graphics.setColor(9876112);
            // mode is the selected slot; with lineSpacing 16 and mode 2, the highlight starts 67
            // pixels below panelY.
            graphics.fillRect(panelX + 3, panelY + 3 + (GraphicsUtil.lineSpacing << 1) * this.mode, 154, GraphicsUtil.lineSpacing << 1);

            for (int slot = 0; slot < 3; ++slot) {
               if (this.flagsArray[slot]) {
                  graphics.setColor(0);
                  // Counts below 60 name an entry in levelNames; higher counts fall through to
                  // regionNames.
                  if (this.actionCounts[slot] < 60) {
                     graphics.drawString("" + levelNames[this.actionCounts[slot]], screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing, 1 | 16);
                  } else {
                     graphics.drawString("" + regionNames[this.actionCounts[slot] - 60], screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing, 1 | 16);
                  }

                  graphics.drawString("\u4eba\u7269\u7b49\u7ea7\uff1a" + this.actionLimits[slot], screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing, 1 | 16);
               } else {
                  graphics.setColor(0);
                  // An empty slot has one line of text, so it is lowered by half a line to sit
                  // centred in its two-line band.
                  graphics.drawString("\u65e0\u5b58\u6863", screenWidth / 2, panelY + 3 + (slot << 1) * GraphicsUtil.lineSpacing + GraphicsUtil.lineSpacing / 2, 1 | 16);
               }
            }
         }

         if (gameState == 2) {
            this.drawInfoPage(graphics);
         }

         if (gameState == 3) {
            this.paintAbout(graphics);
         }

         if (gameState == 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawPanel(graphics, uiImages, 0, 0, screenWidth, screenHeight);
            GraphicsUtil.drawOutlinedText(graphics, "\u6e38\u620f\u8bbe\u7f6e", screenWidth >> 1, 10, 1525021, 7535032, 1 | 16);
            graphics.setColor(2820611);
            if (musicOn) {
               graphics.drawString("\u6e38\u620f\u97f3\u6548\uff1a\u5f00", screenWidth / 2, 60, 1 | 16);
            } else {
               graphics.drawString("\u6e38\u620f\u97f3\u6548\uff1a\u5173", screenWidth / 2, 60, 1 | 16);
            }
         }

         if (gameState == 6) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(-1);
            graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", screenWidth / 2, screenHeight / 2 - 11, 1 | 16);
            graphics.drawString("\u662f", 0, screenHeight, 32 | 4);
            graphics.drawString("\u5426", screenWidth, screenHeight, 32 | 8);
         }

         if (gameState == 14) {
            GraphicsUtil.resetClip(graphics);
            // The panel height is 5 pixels of padding, 22 pixels per menu item, then 5 more: three
            // items give 76.
            this.drawPanelMenu(graphics, 20, screenHeight / 2 - 32, screenWidth - 40, 5 + this.menuItems.length * 22 + 5);
         }

         // full-screen confirmation dialog; offsetY - 1 selects the variant
         if (this.offsetY > 0) {
            // This overlay is checked after all the gameState branches and fills the screen black,
            // so it hides whatever they drew. Only offsetY 1 and 2 draw anything besides that
            // black fill.
            int dialogStep = this.offsetY - 1;
            Image dialog = this.dialogImage;
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (dialogStep == 0) {
               graphics.setColor(-1);
               graphics.drawString("\u786e\u5b9a\u9000\u51fa", screenWidth / 2, screenHeight / 2 - 11, 1 | 16);
               graphics.setColor(16711680);
               graphics.drawString("\u5426", 0, screenHeight - 22, 0);
               graphics.setColor(65280);
               graphics.drawString("\u662f", screenWidth - 20, screenHeight - 22, 0);
            }

            if (dialogStep == 1) {
               // The image variant reads dialogImage's height, so dialogImage must be loaded
               // before offsetY is set to 2.
               graphics.drawImage(dialog, screenWidth / 2, screenHeight / 2 - dialog.getHeight() / 2, 1 | 16);
               graphics.setColor(65280);
               graphics.drawString("\u786e\u5b9a", 0, screenHeight - 22, 0);
               graphics.setColor(16711680);
               graphics.drawString("\u9000\u51fa", screenWidth - 40, screenHeight - 22, 0);
            }
         }
         break;
      case 5:
         this.paintScene(graphics);
         break;
      case 7:
         int[] xPositions = new int[]{16, 54, 88, 126, 164, 200};
         int[] yPositions = new int[]{38, 61, 38, 61, 61, 61};
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         // cgFrames[6] is the background, scrolled left by cgIndex pixels.
         graphics.drawImage(this.cgFrames[6], 0 - this.cgIndex, 0, 0);
         // choiceIndex reveals the overlay frames one by one, each at its own fixed position: 1
         // shows frame 0, and 3 shows frames 0 to 2, up to all six at 6.
         if (this.choiceIndex > 0) {
            graphics.drawImage(this.cgFrames[0], xPositions[0], yPositions[0], 0);
         }

         if (this.choiceIndex >= 2) {
            graphics.drawImage(this.cgFrames[1], xPositions[1], yPositions[1], 0);
         }

         if (this.choiceIndex >= 3) {
            graphics.drawImage(this.cgFrames[2], xPositions[2], yPositions[2], 0);
         }

         if (this.choiceIndex >= 4) {
            graphics.drawImage(this.cgFrames[3], xPositions[3], yPositions[3], 0);
         }

         if (this.choiceIndex >= 5) {
            graphics.drawImage(this.cgFrames[4], xPositions[4], yPositions[4], 0);
         }

         if (this.choiceIndex >= 6) {
            graphics.drawImage(this.cgFrames[5], xPositions[5], yPositions[5], 0);
         }

         GraphicsUtil.resetClip(graphics);
         graphics.drawImage(cornerImage, screenWidth, screenHeight, 32 | 8);
         break;
      case 46:
         this.animator.paint(graphics);
         break;
      case 47:
         this.drawLoading(graphics);
         break;
      default:
         break;
      }

      GraphicsUtil.resetClip(graphics);
      // Both corner images are inset 15 pixels from the side and 4 from the bottom, and they are
      // drawn after the screen content so they stay on top. They are skipped when gameState is 12.
      if (gameState != 12) {
         if (this.backdropImage != null) {
            graphics.drawImage(this.backdropImage, 15, screenHeight - this.backdropImage.getHeight() - 4, 0);
         }

         if (this.imgBar != null) {
            graphics.drawImage(this.imgBar, screenWidth - this.imgBar.getWidth() - 15, screenHeight - this.imgBar.getHeight() - 4, 0);
         }
      }

      // When cartoonLoaded is set, every screen is blanked except loading states 2, 4, 6 and 45.
      // Because this fill runs last, it also covers the corner images.
      if (this.cartoonLoaded && screenState != 4 && screenState != 2 && screenState != 6 && screenState != 45) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
      }

   }

   /**
    * Refreshes base stats, active slots and equipped items. It then turns inventory.entries into
    * Equipment objects and sorts them by strength. Values 0, 1, 2, 3 and 6 go to basicItems, 4 to
    * toolItems and 5 to armorItems, and any other value is kept only in items. For example,
    * strengths 4, 0, 5, 4 give category counts of 1, 2 and 1.
    */
   public static void partitionSprites() {
      gameData.reloadBaseStats();
      gameData.rebuildActiveSlots();
      gameData.rebuildEquippedItems();
      Inventory inventory;
      (inventory = gameData.inventory).items = null;
      if (inventory.entries != null) {
         for (int i = 0; i < inventory.categoryCounts.length; ++i) {
            inventory.categoryCounts[i] = 0;
         }

         // Each entry row supplies the two Equipment constructor arguments from columns 0 and 1.
         inventory.items = new Equipment[inventory.entries.length];

         // first pass: count items per category
         for (int i = 0; i < inventory.items.length; ++i) {
            inventory.items[i] = new Equipment(inventory.entries[i][0], inventory.entries[i][1]);
            if (inventory.items[i].strength != 0 && inventory.items[i].strength != 1 && inventory.items[i].strength != 2 && inventory.items[i].strength != 3 && inventory.items[i].strength != 6) {
               if (inventory.items[i].strength == 4) {
                  inventory.categoryCounts[1]++;
               } else if (inventory.items[i].strength == 5) {
                  inventory.categoryCounts[2]++;
               }
            } else {
               inventory.categoryCounts[0]++;
            }
         }

         // An array is allocated only for a non-empty category. An empty category keeps whatever
         // array the field held before.
         if (inventory.categoryCounts[0] != 0) {
            inventory.basicItems = new Equipment[inventory.categoryCounts[0]];
         }

         if (inventory.categoryCounts[1] != 0) {
            inventory.toolItems = new Equipment[inventory.categoryCounts[1]];
         }

         if (inventory.categoryCounts[2] != 0) {
            inventory.armorItems = new Equipment[inventory.categoryCounts[2]];
         }

         // The counts are zeroed again so they can serve as write cursors in the second pass; when
         // it ends they hold each category's size once more.
         for (int i = 0; i < inventory.categoryCounts.length; ++i) {
            inventory.categoryCounts[i] = 0;
         }

         // second pass: fill the per-category arrays
         for (int i = 0; i < inventory.items.length; ++i) {
            if (inventory.items[i].strength != 0 && inventory.items[i].strength != 1 && inventory.items[i].strength != 2 && inventory.items[i].strength != 3 && inventory.items[i].strength != 6) {
               if (inventory.items[i].strength == 4) {
                  inventory.toolItems[inventory.categoryCounts[1]++] = inventory.items[i];
               } else if (inventory.items[i].strength == 5) {
                  inventory.armorItems[inventory.categoryCounts[2]++] = inventory.items[i];
               }
            } else {
               inventory.basicItems[inventory.categoryCounts[0]++] = inventory.items[i];
            }
         }
      }

   }
}
