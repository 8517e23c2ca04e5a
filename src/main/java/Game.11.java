/*
 * Handles key-release flags, background MIDI playback, save slots in the record store and
 * '@'-marked text drawing, and keeps a growable table of id/value pairs in collisionMap. The key
 * flags are static booleans that keyReleased clears one at a time and resetKeys clears all at
 * once. playMusic uses lastState to avoid restarting the track already playing. saveGame and
 * loadGame share a byte layout, so they must write and read the same fields in the same order.
 * Both expect currentStage to exist, which newGame provides.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas implements Runnable {
   public static int Gamemode = 0;
   private static int nowNpcCp = 0;

   private static Font font;
   private static SpriteAnim attackSprite = null;

   private Image cornerImage2 = null;
   private Image bubbleImage = null;

   private int lastDirection;
   private boolean battleStarted;

   private static Player bgm;
   /**
    * Default canvas size in pixels (240 by 320).
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;

   private String[] names = null;

   /**
    * Track id of the player now loaded in bgm, or -1 when none is loaded; playMusic compares
    * against it so repeated calls with the same id do nothing.
    */
   private static int lastState = -1;

   /**
    * When false, playMusic releases any player and returns without playing anything.
    */
   static boolean musicOn = false;

   private int sceneId = 0;

   /**
    * One entry per save slot, set by checkSaveSlot to whether that slot's store holds a record.
    */
   boolean[] flagsArray;

    /**
     * Must be non-null before loadGame or saveGame runs, because both read and write its fields
     * directly; newGame creates a fresh instance.
     */
    static AchievementState currentStage;


    /**
     * Rows of [id, value]; null stands for an empty table, and addCollisionEntry and
     * removeCollisionEntry keep that convention.
     */
    private int[][] collisionMap;

    static int fadeTimer = 0;

    private int animFrame;

    static int chapter = 0;


    private int descIndex;

    static boolean isAlert = false;
    static boolean isWarned = false;
    static int battleTurn = 0;
    private static int collectCount = 0;

    static int roundCount = 0;
    /**
     * saveGame writes sceneId into this array at the slot index, and attributes[0] into
     * actionLimits, so both need at least slot+1 entries.
     */
    int[] actionCounts;
    int[] actionLimits;

   public final void keyReleased(int key) {
      // Any key release ends autoAdvance, whichever key it was.
      autoAdvance = false;
      // Codes 48–57, 35 and 42 are the MIDP Canvas codes for the digit keys, '#' and '*'; the
      // negative codes are device-specific and are grouped with the digit key that does the same
      // job.
      switch(key) {
         case -22:
         case -11:
         case -7:
         case 22:
            backPressed = false;
            break;
         case -21:
         case -6:
         case 21:
            confirmPressed = false;
            break;
         case -5:
         case 53:
            actionPressed = false;
            break;
         case -4:
         case 54:
            rightPressed = false;
            break;
         case -3:
         case 52:
            leftPressed = false;
            break;
         case -2:
         case 56:
            downPressed = false;
            break;
         case -1:
         case 50:
            upPressed = false;
            break;
         case 35:
            hashPressed = false;
            break;
         case 42:
            dialogOpen3 = false;
            break;
         case 48:
            actionHeld = false;
            break;
         case 49:
            drawBorder = false;
            break;
         case 51:
            bagOpen = false;
            break;
         case 55:
            isMenuOpen = false;
            break;
         case 57:
            isPlayingBgm = false;
      }

   }

   /**
    * Clears every key flag at once and also zeroes fadeTimer, which keyReleased never touches; use
    * it when a screen change must drop any keys still held.
    */
   public static void resetKeys() {
      fadeTimer = 0;
      confirmPressed = false;
      backPressed = false;
      actionPressed = false;
      upPressed = false;
      downPressed = false;
      leftPressed = false;
      rightPressed = false;
      dialogOpen3 = false;
      hashPressed = false;
      autoAdvance = false;
      actionHeld = false;
      drawBorder = false;
      bagOpen = false;
      isMenuOpen = false;
      isPlayingBgm = false;
   }

   /**
    * Input flags; keyReleased sets each back to false when its key comes up.
    */
   static boolean confirmPressed = false;
   static boolean backPressed = false;
   static boolean actionPressed = false;
   static boolean upPressed = false;
   static boolean downPressed = false;
   static boolean leftPressed = false;
   static boolean rightPressed = false;
   private static boolean dialogOpen3 = false;
   private static boolean hashPressed = false;
   private static boolean autoAdvance = false;
   static boolean actionHeld = false;
   private static boolean drawBorder = false;
   private static boolean bagOpen = false;
   private static boolean isMenuOpen = false;
   private static boolean isPlayingBgm = false;

   // Track 111 stops the current music; track 3 (logo) plays once, the others loop.
   private void playMusic(int i) {
      // When music is on, only track 111 gets the early stop-and-return; every other id goes on to
      // the track switch below.
      if(musicOn) {
         try {
            if(i == 111 && bgm != null) {
               // 400 and 300 are the MMAPI Player.STARTED and PREFETCHED states. A started player
               // is stopped and closed, and one that is only prefetched gives back its resources.
               if(bgm.getState() == 400) {
                  bgm.stop();
                  bgm.close();
               }

               if(bgm.getState() == 300) {
                  bgm.deallocate();
               }

               // Resetting lastState makes the next call with any real track id load a new player.
               lastState = -1;
               return;
            }
         } catch (Exception e) {
            System.out.println("e");
            e.printStackTrace();
         }
      } else {
         try {
            // With music turned off, any player is released and bgm is dropped, so turning music
            // back on always builds a new player.
            if(bgm != null) {
               if(bgm.getState() == 400) {
                  bgm.stop();
                  bgm.close();
               }

               if(bgm.getState() == 300) {
                  bgm.deallocate();
               }

               lastState = -1;
               bgm = null;
            }
         } catch (Exception e) {
            System.out.println("@@eee2@@");
            e.printStackTrace();
         }

         return;
      }

      // Asking for the track already loaded does nothing, so this can be called every frame
      // without restarting the music.
      if(lastState != i) {
         try {
            // When lastState is -1 the old player was already released, so it is not stopped again
            // here.
            if(bgm != null && lastState != -1) {
               if(bgm.getState() == 400) {
                  bgm.stop();
                  bgm.close();
               }

               if(bgm.getState() == 300) {
                  bgm.deallocate();
                  bgm.close();
               }
            }

            // Ids 0–3 pick a MIDI resource; any other id leaves bgm as it was, and lastState is
            // still set to that id below.
            switch(i) {
              case 0:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/music/menu.mid"), "audio/midi");
                 break;
              case 1:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/music/game.mid"), "audio/midi");
                 break;
              case 2:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/music/battle.mid"), "audio/midi");
                 break;
              case 3:
                 bgm = Manager.createPlayer(getClass().getResourceAsStream("/logo.mid"), "audio/midi");
            }

            if(bgm != null) {
               bgm.realize();
               bgm.prefetch();
               // Loop count 1 plays track 3 once; -1 repeats the other tracks without end.
               if(i == 3) {
                  bgm.setLoopCount(1);
               } else {
                  bgm.setLoopCount(-1);
               }

               bgm.start();
            }

            lastState = i;
         } catch (Exception e) {
            System.out.println("playSound  \u65b9\u6cd5\u5f02\u5e38      " + e);
            e.printStackTrace();
            // After a failure lastState is cleared so the next call tries to load the track again.
            lastState = -1;
         }

      }
   }

   /**
    * Reads record 1 of the "wwtw"+slot store in exactly the order saveGame writes it. The store is
    * created if it does not exist, and an empty store loads nothing. Any exception is swallowed,
    * so a short record leaves the fields read before the failure replaced and the rest unchanged.
    */
   public final void loadGame(int slot) {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore("wwtw" + slot, true)).getNumRecords() > 0) {
            ByteArrayInputStream byteStream;
            DataInputStream in = new DataInputStream(byteStream = new ByteArrayInputStream(store.getRecord(1)));
            // initialStates has no length prefix; exactly three ints are read, so the array
            // saveGame writes must also hold three.
            AchievementState.initialStates = new int[3];

            int i;
            int k;
            for(i = 0; i < AchievementState.initialStates.length; ++i) {
               AchievementState.initialStates[i] = in.readInt();
            }

            // Variable-length arrays are stored as an int length followed by that many elements.
            AchievementState.slotLevels = new int[in.readInt()];

            for(i = 0; i < AchievementState.slotLevels.length; ++i) {
               AchievementState.slotLevels[i] = in.readInt();
            }

            AchievementState.unlockedItems = new boolean[in.readInt()];

            for(i = 0; i < AchievementState.unlockedItems.length; ++i) {
               AchievementState.unlockedItems[i] = in.readBoolean();
            }

            AchievementState.seenItems = new boolean[in.readInt()];

            for(i = 0; i < AchievementState.seenItems.length; ++i) {
               AchievementState.seenItems[i] = in.readBoolean();
            }

            currentStage.attributes = new int[in.readInt()];

            for(i = 0; i < currentStage.attributes.length; ++i) {
               currentStage.attributes[i] = in.readInt();
            }

            // A true value means groupIds was null at save time, so no group data follows in the
            // record.
            ProgressData.ready = in.readBoolean();
            DialogScreen.unlockedFlags = new boolean[in.readInt()];

            for(i = 0; i < DialogScreen.unlockedFlags.length; ++i) {
               DialogScreen.unlockedFlags[i] = in.readBoolean();
            }

            DialogScreen.seenFlags = new boolean[in.readInt()];

            for(i = 0; i < DialogScreen.seenFlags.length; ++i) {
               DialogScreen.seenFlags[i] = in.readBoolean();
            }

            ArtifactMenu.unlocked = new boolean[in.readInt()];

            for(i = 0; i < ArtifactMenu.unlocked.length; ++i) {
               ArtifactMenu.unlocked[i] = in.readBoolean();
            }

            ArtifactMenu.levels = new int[in.readInt()];

            for(i = 0; i < ArtifactMenu.levels.length; ++i) {
               ArtifactMenu.levels[i] = in.readInt();
            }

            // The group ids are only stored when they existed at save time.
            if(!ProgressData.ready) {
               // Jagged array, stored as the row count and then each row's length and values; for
               // example {{4,7},{9}} is stored as the ints 2, 2, 4, 7, 1, 9.
               currentStage.inventory.groupIds = new int[in.readInt()][];

               for(i = 0; i < currentStage.inventory.groupIds.length; ++i) {
                  currentStage.inventory.groupIds[i] = new int[in.readInt()];

                  for(k = 0; k < currentStage.inventory.groupIds[i].length; ++k) {
                     currentStage.inventory.groupIds[i][k] = in.readInt();
                  }
               }
            }

            // These three flag grids have no length prefix; they are rebuilt at 70×5, 70×3 and
            // 70×2, so the arrays saved must have the same shape or every later field is misread.
            RewardScreen.flags = new boolean[70][5];

            for(i = 0; i < RewardScreen.flags.length; ++i) {
               k = 0;

               while(k < RewardScreen.flags[i].length) {
                  RewardScreen.flags[i][k] = in.readBoolean();
                  ++k;
               }
            }

            ProgressData.triFlags = new boolean[70][3];

            for(i = 0; i < ProgressData.triFlags.length; ++i) {
               k = 0;

               while(k < ProgressData.triFlags[i].length) {
                  ProgressData.triFlags[i][k] = in.readBoolean();
                  ++k;
               }
            }

            ProgressData.duoFlags = new boolean[70][2];

            for(i = 0; i < ProgressData.duoFlags.length; ++i) {
               k = 0;

               while(k < ProgressData.duoFlags[i].length) {
                  ProgressData.duoFlags[i][k] = in.readBoolean();
                  ++k;
               }
            }

            // states has no length prefix either; initStates must create an array as long as the
            // one that was saved.
            ProgressData.initStates();

            for(i = 0; i < ProgressData.states.length; ++i) {
               ProgressData.states[i] = in.readInt();
            }

            // Scalar fields come last, in the same order as the writes at the end of saveGame.
            sceneId = in.readInt();
            currentStage.gold = in.readInt();
            currentStage.turnCount = in.readInt();
            currentStage.inBattle = in.readBoolean();
            chapter = in.readInt();
            battleStarted = in.readBoolean();
            roundCount = in.readInt();
            animFrame = in.readInt();
            FlagState.flag = in.readBoolean();
            isAlert = in.readBoolean();
            isWarned = in.readBoolean();
            battleTurn = in.readInt();
            collectCount = in.readInt();
            in.close();
            byteStream.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Resets progress counters and flag tables and replaces currentStage with a fresh instance. No
    * store is touched, so saved slots stay as they are until saveGame writes over one.
    */
   public final void newGame() {
      lastDirection = 1;
      chapter = 0;
      descIndex = 0;
      sceneId = 0;
      RewardScreen.resetFlags();
      ProgressData.resetTriFlags();
      ProgressData.resetDuoFlags();
      ProgressData.initStates();
      currentStage = new AchievementState();
      System.gc();
   }

   public final void saveGame(int slot) {
      try {
         // Called first, before any state is copied into the record.
         this.syncHeroPosition();
         // ready records whether groupIds is absent, which tells loadGame whether group data was
         // written.
         if(currentStage.inventory.groupIds == null) {
            ProgressData.ready = true;
         } else {
            ProgressData.ready = false;
         }

         this.actionCounts[slot] = this.sceneId;
         this.actionLimits[slot] = currentStage.attributes[0];
         RecordStore store = RecordStore.openRecordStore("wwtw" + slot, true);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteStream);

         int i;
         int k;
         // No length is written for initialStates, which is why loadGame reads a fixed three ints.
         for(i = 0; i < AchievementState.initialStates.length; ++i) {
            out.writeInt(AchievementState.initialStates[i]);
         }

         out.writeInt(AchievementState.slotLevels.length);

         for(i = 0; i < AchievementState.slotLevels.length; ++i) {
            out.writeInt(AchievementState.slotLevels[i]);
         }

         out.writeInt(AchievementState.unlockedItems.length);

         for(i = 0; i < AchievementState.unlockedItems.length; ++i) {
            out.writeBoolean(AchievementState.unlockedItems[i]);
         }

         out.writeInt(AchievementState.seenItems.length);

         for(i = 0; i < AchievementState.seenItems.length; ++i) {
            out.writeBoolean(AchievementState.seenItems[i]);
         }

         out.writeInt(currentStage.attributes.length);

         for(i = 0; i < currentStage.attributes.length; ++i) {
            out.writeInt(currentStage.attributes[i]);
         }

         out.writeBoolean(ProgressData.ready);
         out.writeInt(DialogScreen.unlockedFlags.length);

         for(i = 0; i < DialogScreen.unlockedFlags.length; ++i) {
            out.writeBoolean(DialogScreen.unlockedFlags[i]);
         }

         out.writeInt(DialogScreen.seenFlags.length);

         for(i = 0; i < DialogScreen.seenFlags.length; ++i) {
            out.writeBoolean(DialogScreen.seenFlags[i]);
         }

         out.writeInt(ArtifactMenu.unlocked.length);

         for(i = 0; i < ArtifactMenu.unlocked.length; ++i) {
            out.writeBoolean(ArtifactMenu.unlocked[i]);
         }

         out.writeInt(ArtifactMenu.levels.length);

         for(i = 0; i < ArtifactMenu.levels.length; ++i) {
            out.writeInt(ArtifactMenu.levels[i]);
         }

         if(!ProgressData.ready) {
            out.writeInt(currentStage.inventory.groupIds.length);

            for(i = 0; i < currentStage.inventory.groupIds.length; ++i) {
               out.writeInt(currentStage.inventory.groupIds[i].length);

               for(k = 0; k < currentStage.inventory.groupIds[i].length; ++k) {
                  out.writeInt(currentStage.inventory.groupIds[i][k]);
               }
            }
         }

         for(k = 0; k < RewardScreen.flags.length; ++k) {
            i = 0;

            while(i < RewardScreen.flags[k].length) {
               out.writeBoolean(RewardScreen.flags[k][i]);
               ++i;
            }
         }

         for(k = 0; k < ProgressData.triFlags.length; ++k) {
            i = 0;

            while(i < ProgressData.triFlags[k].length) {
               out.writeBoolean(ProgressData.triFlags[k][i]);
               ++i;
            }
         }

         for(k = 0; k < ProgressData.duoFlags.length; ++k) {
            i = 0;

            while(i < ProgressData.duoFlags[k].length) {
               out.writeBoolean(ProgressData.duoFlags[k][i]);
               ++i;
            }
         }

         for(k = 0; k < ProgressData.states.length; ++k) {
            out.writeInt(ProgressData.states[k]);
         }

         out.writeInt(this.sceneId);
         out.writeInt(currentStage.gold);
         out.writeInt(currentStage.turnCount);
         out.writeBoolean(currentStage.inBattle);
         out.writeInt(chapter);
         out.writeBoolean(battleStarted);
         out.writeInt(roundCount);
         out.writeInt(animFrame);
         out.writeBoolean(FlagState.flag);
         out.writeBoolean(isAlert);
         out.writeBoolean(isWarned);
         out.writeInt(battleTurn);
         out.writeInt(collectCount);
         byte[] data = byteStream.toByteArray();

         // The first addRecord into a new store gets record id 1, the id loadGame reads and later
         // saves overwrite with setRecord.
         if(store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         out.close();
         byteStream.close();
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Opening with create set to true makes an empty store for an unused slot, so that slot then
    * reads as empty.
    */
   public final void checkSaveSlot(int slot) {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore("wwtw" + slot, true)).getNumRecords() > 0) {
            this.flagsArray[slot] = true;
         } else {
            this.flagsArray[slot] = false;
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   // Draws the first count characters; an '@' marks the next character for red highlighting.
   private static void drawMarkupText(Graphics g, String text, int x, int y, int color, int borderColor, int markColor, int anchor, int count) {
      if(count < 0) {
         count = 0;
      }

      if(count > text.length()) {
         count = text.length();
      }

      g.setFont(font);
      int oldColor = g.getColor();
      String drawn = "";
      int marked = 0;

      for(int i = 0; i < count; ++i) {
         String ch;
         if((ch = text.substring(i, i + 1)).equals("@")) {
            marked = 1;
         } else {
            // Each character is placed by how many visible characters come before it, which is the
            // length of drawn, not by its index in text.
            GraphicsUtil.drawOutlinedText(g, ch, GraphicsUtil.charWidth * drawn.length() + x, y, 12115, 1035179, 0);
            if(marked != 0) {
               GraphicsUtil.drawOutlinedText(g, ch, GraphicsUtil.charWidth * drawn.length() + x, y, 7208960, 16711680, 0);
               marked = 0;
            }

            drawn = drawn + ch;
         }
      }

      g.setColor(oldColor);
   }

   // Draws the first count characters in color; an '@' marks the next character for red highlighting.
   private static void drawColoredText(Graphics g, String text, int x, int y, int color, int style, int count) {
      if(count < 0) {
         count = 0;
      }

      if(count > text.length()) {
         count = text.length();
      }

      g.setFont(font);
      int oldColor = g.getColor();
      g.setColor(color);
      String drawn = "";
      int marked = 0;

      for(int i = 0; i < count; ++i) {
         String ch;
         if((ch = text.substring(i, i + 1)).equals("@")) {
            marked = 1;
         } else {
            g.drawString(ch, GraphicsUtil.charWidth * drawn.length() + x, y, 0);
            if(marked != 0) {
               g.setColor(16711680);
               g.drawString(ch, GraphicsUtil.charWidth * drawn.length() + x, y, 0);
               g.setColor(color);
               marked = 0;
            }

            drawn = drawn + ch;
         }
      }

      // Puts back the caller's color, which may differ from the color argument.
      g.setColor(oldColor);
   }

   /**
    * Changes the value in the first row whose id matches; nothing happens if the table is null or
    * no row matches.
    */
   private void setCollisionFlag(int id, int value) {
      if(this.collisionMap != null) {
         for(int i = 0; i < this.collisionMap.length; ++i) {
            if(this.collisionMap[i][0] == id) {
               this.collisionMap[i][1] = value;
               return;
            }
         }
      }

   }

   /**
    * Appends a row by copying the table into an array one row longer, so each add costs time in
    * proportion to the table size. Ids are not checked, so adding an id already present makes a
    * second row that setCollisionFlag and removeCollisionEntry never reach while the first row
    * remains. Example: [[5,1]] with (8,0) added becomes [[5,1],[8,0]].
    */
   private void addCollisionEntry(int id, int value) {
      if(this.collisionMap == null) {
         this.collisionMap = new int[1][2];
         this.collisionMap[0][0] = id;
         this.collisionMap[0][1] = value;
      } else {
         int[][] copy = new int[this.collisionMap.length][2];

         int i;
         for(i = 0; i < copy.length; ++i) {
            System.arraycopy(this.collisionMap[i], 0, copy[i], 0, 2);
         }

         this.collisionMap = null;
         this.collisionMap = new int[copy.length + 1][2];

         for(i = 0; i < copy.length; ++i) {
            System.arraycopy(copy[i], 0, this.collisionMap[i], 0, 2);
         }

         this.collisionMap[copy.length][0] = id;
         this.collisionMap[copy.length][1] = value;
      }

   }

   /**
    * Removes the first row whose id matches, shifting the rows after it down by one. Example:
    * removing 8 from [[5,1],[8,0],[9,2]] finds index 1 and leaves [[5,1],[9,2]].
    */
   private void removeCollisionEntry(int id) {
      if(this.collisionMap != null) {
         int index = 0;
         boolean found = false;

         for(int i = 0; i < this.collisionMap.length; ++i) {
            if(this.collisionMap[i][0] == id) {
               found = true;
               index = i;
               break;
            }
         }

         if(found) {
            // Removing the last row sets the table to null rather than to an empty array, which is
            // the form addCollisionEntry checks for.
            if(this.collisionMap.length == 1) {
               this.collisionMap = null;
            } else {
               int[][] copy = new int[this.collisionMap.length - 1][2];

               int i;
               for(i = 0; i < copy.length; ++i) {
                  if(i < index) {
                     System.arraycopy(this.collisionMap[i], 0, copy[i], 0, 2);
                  } else if(i >= index) {
                     System.arraycopy(this.collisionMap[i + 1], 0, copy[i], 0, 2);
                  }
               }

               this.collisionMap = null;
               this.collisionMap = new int[copy.length][2];

               for(i = 0; i < this.collisionMap.length; ++i) {
                  System.arraycopy(copy[i], 0, this.collisionMap[i], 0, 2);
               }

            }
         }
      }
   }
}
