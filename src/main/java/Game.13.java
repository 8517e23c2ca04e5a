/*
 * A MIDP Canvas that plays scripted scenes, runs full-screen and sprite effects frame by frame,
 * and sets up per-state screens. A scene script is read from a resource into cartoonSteps, rows of
 * four ints. cartoonStep points at the current row, and the helpers clearPending, endEffect,
 * activateSprites and setSpriteOffset each move it one row forward when a scene is running.
 * setState2 sets the screen state and creates what that state draws, such as wrapped message
 * lines, a shop panel, story lines or level images. drawEffect is called once per frame with an
 * effect type and keeps its progress in effectFrame, barHeight, fadeAlpha and currentEffect until
 * it calls endEffect. drawSubtitles needs state 16 to have filled storyLines first.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   /**
    * Cleared by states 11, 14, 16 and 17 in setState2 once their setup is complete.
    */
   public static boolean busy = false;
   private int mode = 0;
   private static int frameCount = 0;
   private String[] textLines = null;
   private static int currentState = -1;
   /**
    * Every call to setState2 sets this back to 0, so it counts time spent in the current state
    * only.
    */
   public static int stateTimer = 0;
   static boolean paused = false;
   static boolean muted = false;
   private int actorCount;
   private Actor player = null;
   /**
    * Holds up to 100 actors, but loops only visit indices below actorCount, and most of them skip
    * null slots.
    */
   private Actor[] actors = new Actor[100];
   /**
    * clearActors empties these 50 slots and resets viewCount. The actors array is not touched
    * there.
    */
   private ActorView[] views = new ActorView[50];
   private int viewCount = 0;
   static boolean ended = false;
   static int counter = 0;
   private static Image cornerIcon = null;
   private static SpriteAnim sharedSprite = null;
   private SpriteAnim effectSprite = null;
   private SpriteAnim hitSprite = null;
   private SpriteAnim magicSprite = null;
   private Image backImage = null;
   private SpriteAnim cursorSprite = null;
   private boolean fullCartoon = false;
   private int scrollX = 0;
   private int effectDelay = 0;
   static int fadeAlpha = 0;
   private int speedScale = 1;
   private Image titleImage = null;
   private int cameraX = 0;
   private int cameraY = 0;
   private String[] storyLines = null;
   private int storyScroll;
   private boolean skipped;
   private int effectX;
   private int effectY;
   private ShopPanel shopPanel;
   public static int shopCursor = 0;
   private static GameMenuScreen menuScreen = null;
   public static Image[] dialogImages = null;
   /**
    * Each row is {v0, v1, v2, v3} as parsed by loadCartoonData. The number of rows comes from the
    * script's count header.
    */
   private int[][] cartoonSteps;
   private boolean waiting;
   private boolean actorsMoving;
   private int activeType;
   private boolean cartoonDone;
   private boolean cartoonRunning;
   private boolean eventCartoon;
   /**
    * Index of the current script row. It is bumped whenever a blocking step finishes while
    * cartoonRunning is true, and reset to 0 by resetFlags and when a scene starts.
    */
   private int cartoonStep;
   private int eventId;
   private boolean playerBuffed;
   private int buffTimer;
   private int buffValue;
   private String[] messageLines;
   private String message;
   private int moveBlocking;
   private int levelCount;
   private int levelGoal;
   private int[] levelData;
   private boolean levelHit;
   private int levelX;
   private boolean levelMiss;
   private int levelY;
   private int levelTime;
   private int levelRound;
   private boolean levelStarted;
   private boolean levelEnded;
   private int levelScore;
   private int levelCombo;
   private String[] levelTexts;
   private Image[] levelImages;
   private int effectFrame;
   private boolean effectActive;
   private Image effectImage;
   private int[] effectParams;
   private int barHeight;
   private SpriteAnim currentEffect;
   private String[] effectText;
   private int storyIndex;

   /**
    * Ends a wait. Inside a running scene it also moves to the next script row and restarts
    * stateTimer, so the next step is timed from zero.
    */
   private void clearPending() {
      this.waiting = false;
      if (this.cartoonRunning) {
         ++this.cartoonStep;
         stateTimer = 0;
      }

   }

   /**
    * Stops the active effect and drops its sprite and text, so the next effect picks its own
    * sprite and action again. effectFrame is rewound only inside a scene. Outside a scene it keeps
    * counting until resetEffect clears it.
    */
   private void endEffect() {
      this.effectActive = false;
      if (this.cartoonRunning) {
         ++this.cartoonStep;
         this.effectFrame = 0;
      }

      this.currentEffect = null;
      this.effectText = null;
   }

   /**
    * Starts every not-yet-activated actor of actorType moving toward value. Setting activated
    * stops a later call from starting the same actor again. When flag is false the move does not
    * block the script, so each such actor advances cartoonStep at once. Blocking actors leave that
    * to code that watches their arrival.
    */
   private void activateSprites(int actorType, int value, boolean flag) {
      if (!this.actorsMoving) {
         this.actorsMoving = true;
      }

      for(int index = 0; index < this.actorCount; ++index) {
         if (this.actors[index] != null && this.actors[index].type == actorType && !this.actors[index].activated) {
            this.actors[index].activated = true;
            this.activeType = actorType;
            this.actors[index].blocking = flag;
            this.actors[index].moveTo(value);
            // With two matching non-blocking actors, cartoonStep goes up by two, one for each
            // actor.
            if (!flag && this.cartoonRunning) {
               ++this.cartoonStep;
            }
         }
      }

   }

   /**
    * Leaves the scene stopped at row 0. Both start methods call this before loading so that a
    * half-finished scene does not carry over.
    */
   private void resetFlags() {
      this.cartoonRunning = false;
      this.cartoonStep = 0;
   }

   /**
    * Starts a full scene. Every actor's animation and movement state is zeroed first, so no actor
    * carries an earlier move into the new script.
    */
   private void startCartoon(int cartoonId) {
      this.fullCartoon = true;
      this.prepareCartoon();
      this.skipped = false;

      for(int index = 0; index < this.actorCount; ++index) {
         if (this.actors[index] != null) {
            this.actors[index].animFrame = 0;
            this.actors[index].animTimer = 0;
            this.actors[index].moving = false;
            this.actors[index].moveDx = 0;
            this.actors[index].moveDy = 0;
            this.actors[index].arrived = false;
            this.actors[index].finished = false;
         }
      }

      // The order matters: flags are reset, the script is loaded, and only then is cartoonRunning
      // set. A failed load therefore still starts the scene, with whatever cartoonSteps held
      // before.
      this.resetFlags();
      this.loadCartoonData(cartoonId);
      this.cartoonRunning = true;
      this.cartoonDone = false;
      this.cartoonStep = 0;
      this.eventCartoon = false;
      clearKeys();
   }

   /**
    * Starts an event scene from script eventId. Unlike startCartoon it leaves actor animation and
    * movement as they are and marks the scene with eventCartoon.
    */
   private void startCartoonSilent(int eventId) {
      this.eventId = eventId;
      this.fullCartoon = false;
      this.prepareCartoon();
      this.resetFlags();
      this.loadCartoonData(eventId);
      this.cartoonRunning = true;
      this.cartoonDone = false;
      this.cartoonStep = 0;
      this.eventCartoon = true;
      clearKeys();
   }

   /**
    * Copies GameData.speeds[spriteId] into every enabled actor of that type. There is no null
    * check, so every slot below actorCount must hold an actor.
    */
   private void applySpriteSpeed(int spriteId) {
      for(int index = 0; index < this.actorCount; ++index) {
         if (this.actors[index].enabled && this.actors[index].type == spriteId) {
            this.actors[index].speed = GameData.speeds[spriteId];
         }
      }

   }

   /**
    * Clears any buff and puts the player's step size back to 4 pixels on both axes.
    */
   private void resetPlayer() {
      this.playerBuffed = false;
      this.buffTimer = 0;
      this.buffValue = 0;
      this.player.stepX = 4;
      this.player.stepY = 4;
   }

   /**
    * Resets all per-level counters and flags, then sets the goal and time limit. Only indices 0
    * and 1 set levelGoal and levelTime, so any other index keeps the values from the previous
    * level.
    */
   private void loadLevel(int levelIndex) {
      this.levelTexts = null;
      this.levelEnded = false;
      this.levelScore = 0;
      this.levelCombo = 0;
      this.levelStarted = false;
      this.levelRound = 0;
      this.levelX = 0;
      this.levelY = 0;
      this.levelHit = false;
      this.levelMiss = false;
      this.levelCount = 0;
      // Level 0 needs 4 and level 1 needs 12, both with a time of 400.
      if (levelIndex == 0) {
         this.levelGoal = 4;
         this.levelTime = 400;
      }

      if (levelIndex == 1) {
         this.levelGoal = 12;
         this.levelTime = 400;
      }

      this.levelData = null;
      // Always loads eight images, c0.png to c7.png, from the same folder, whatever the level
      // index.
      this.levelImages = new Image[8];

      for(int index = 0; index < this.levelImages.length; ++index) {
         this.levelImages[index] = Tools.loadImage("/sjb/c" + index + ".png");
      }

   }

   /**
    * Drops the views and the level images. actorCount and the actors array stay as they are.
    */
   private void clearActors() {
      for(int index = 0; index < this.views.length; ++index) {
         this.views[index] = null;
      }

      this.viewCount = 0;
      this.levelImages = null;
   }

   /**
    * Runs the one-time setup for a new state, then records it. currentState is assigned only after
    * the switch, so setup code still sees the previous state. States not listed only reset
    * stateTimer.
    */
   public final void setState2(int state) {
      stateTimer = 0;
      switch (state) {
         case 11:
            if (menuScreen != null) {
               menuScreen = null;
            }

            busy = false;
            break;
         case 12:
            menuScreen = new GameMenuScreen(this);
            break;
         case 14:
            // The three dialog images load once and are reused by later dialogs and by the shop
            // panels built in states 30 and 31.
            if (dialogImages == null) {
               dialogImages = new Image[3];

               for(int index = 0; index < dialogImages.length; ++index) {
                  dialogImages[index] = Tools.loadImage("/ui/dkk" + index + ".png");
               }
            }

            this.messageLines = null;
            if (this.message != null) {
               // The message is wrapped to screenWidth - 96, which is 144 px on a 240-wide screen.
               // Clearing message afterwards means the same text is not wrapped again on the next
               // entry.
               this.messageLines = Tools.wrapText(this.message, screenWidth - 96);
            }

            this.message = null;
            busy = false;
            break;
         case 15:
            RewardScreen.createReward();
            break;
         case 16:
            this.storyScroll = 0;
            this.storyLines = null;
            // The wrap width is a whole number of characters, two fewer than fit the screen. If
            // Tools.charWidth were 12, that would be (240 / 12 - 2) * 12 = 216 px.
            this.storyLines = Tools.wrapText(Tools.readStringResource("/say/story" + this.storyIndex + ".say", 0), (screenWidth / Tools.charWidth - 2) * Tools.charWidth);
            busy = false;
            break;
         case 17:
            busy = false;
            break;
         case 18:
            this.messageLines = null;
            if (this.message != null) {
               this.messageLines = Tools.wrapText(this.message, screenWidth - 96);
            }

            this.message = null;
            break;
         default:
            break;
         case 30:
            shopCursor = 0;
            this.shopPanel = new ShopPanel(this, dialogImages, this.player.shopType);
            break;
         case 31:
            shopCursor = 0;
            this.shopPanel = new ShopPanel(this, dialogImages, 2);
            break;
         case 20:
            // Three actor types are sent to 3/16, 8/16 and 13/16 of the width, which is x = 45,
            // 120 and 195 on a 240-wide screen. A non-zero moveBlocking makes these moves block
            // the script.
            this.activateSprites(4, 3 * screenWidth / 16, this.moveBlocking != 0);
            this.activateSprites(5, 8 * screenWidth / 16, this.moveBlocking != 0);
            this.activateSprites(3, 13 * screenWidth / 16, this.moveBlocking != 0);
            if (this.mode == 2) {
               this.loadLevel(0);
            }

            if (this.mode == 19) {
               this.loadLevel(1);
            }
      }

      // Set for every state, including ones with no setup case.
      currentState = state;
   }

   /**
    * Sets the draw offset of every actor of actorType. It always counts as one script step, even
    * when no actor matches.
    */
   private void setSpriteOffset(int actorType, int offX, int offY) {
      for(int index = 0; index < this.actorCount; ++index) {
         if (this.actors[index] != null && this.actors[index].type == actorType) {
            this.actors[index].offsetX = offX;
            this.actors[index].offsetY = offY;
         }
      }

      if (this.cartoonRunning) {
         ++this.cartoonStep;
      }

   }

   // Reads "<count>" followed by rows "~v,v,v,v|"; every byte in the file is shifted by 10.
   private void loadCartoonData(int cartoonId) {
      // Example after the shift: "<2>~1,2,3,4|~5,6,7,8|" gives cartoonSteps {{1,2,3,4},{5,6,7,8}}.
      // Any exception, such as a missing resource or a bad number, is printed and the rest of the
      // file is skipped.
      try {
         StringBuffer buffer = new StringBuffer();
         byte[] bytes = new byte[1];
         boolean inCount = false;
         boolean inValue = false;
         boolean inData = false;
         InputStream stream = this.getClass().getResourceAsStream("/cartoon/cartoon" + cartoonId + ".cartoon");
         // The file length is taken from available(), and the loop reads exactly that many single
         // bytes.
         int available = stream.available();
         int row = 0;
         int column = 0;
         int count = 0;

         for(int position = 0; position < available; ++position) {
            stream.read(bytes);
            bytes[0] -= 10;
            // '>' is checked before the count text is appended, so it is never added to the count.
            // If the count does not parse, count stays 0 and a zero-row array is made. The first
            // '|' then fails and is caught below.
            if (new String(bytes).equals(">")) {
               inCount = false;
               inData = true;

               try {
                  count = Integer.parseInt(buffer.toString());
               } catch (Exception ex) {
               }

               // Every row has room for four values. A row with a fifth value throws on its column
               // index.
               this.cartoonSteps = new int[count][4];
               buffer = new StringBuffer();
               bytes = new byte[1];
            }

            // After each check, bytes is replaced by a fresh zero byte. This keeps a marker that
            // was already handled from also matching a later check in the same pass.
            if (inCount) {
               buffer.append(new String(bytes));
               bytes = new byte[1];
            }

            // '<' opens the count. Checking it after the append keeps the '<' itself out of the
            // count buffer.
            if (new String(bytes).equals("<")) {
               inCount = true;
               buffer = new StringBuffer();
               bytes = new byte[1];
            }

            if (inData) {
               // '|' closes a row and stores its last value. After the final row, row >= count -
               // 1, the method returns and any bytes left in the file are never read.
               if (new String(bytes).equals("|")) {
                  inValue = false;
                  this.cartoonSteps[row][column] = Integer.parseInt(buffer.toString());
                  buffer = new StringBuffer();
                  column = 0;
                  if (row >= count - 1) {
                     return;
                  }

                  ++row;
               }

               // Inside a row, each ',' stores the buffered value in the next column. Any other
               // byte is appended as text, so spaces between values would break Integer.parseInt.
               if (inValue) {
                  if (new String(bytes).equals(",")) {
                     this.cartoonSteps[row][column++] = Integer.parseInt(buffer.toString());
                     buffer = new StringBuffer();
                  } else {
                     buffer.append(new String(bytes));
                  }
               }

               // '~' opens a row. It is checked after the inValue branch, and inValue is false at
               // that point, so the '~' is never added to a value.
               if (new String(bytes).equals("~")) {
                  inValue = true;
                  column = 0;
                  buffer = new StringBuffer();
               }

               bytes = new byte[1];
            }
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Draws one frame of effect type effectType and moves it forward. Each case keeps its own
    * progress and calls endEffect when done, so the caller must keep calling this every frame
    * until effectActive is cleared.
    */
   private void drawEffect(Graphics graphics, int effectType) {
      Tools.resetClip(graphics);
      switch (effectType) {
         case 1:
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            break;
         case 2:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            break;
         case 3:
            // Shake: even frames move by (-2, +2) and odd frames by (+2, -2). Over 12 frames, 0 to
            // 11 starting on an even frame, the net offset is back to zero.
            if (this.effectFrame % 2 == 0) {
               this.effectX -= 2;
               this.effectY += 2;
            } else {
               this.effectX += 2;
               this.effectY -= 2;
            }

            ++this.effectFrame;
            if (this.effectFrame > 11) {
               this.endEffect();
            }
            break;
         case 4:
            // Bar grows 8 px per frame: starting from 0, it takes 4 frames to reach 32.
            this.barHeight += 8;
            if (this.barHeight >= 32) {
               this.endEffect();
            }
            break;
         case 5:
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Flash: white every frame, covered by black on even frames. It ends after 11 frames,
            // when effectFrame goes past 10.
            if (this.effectFrame % 2 == 0) {
               graphics.setColor(0);
               graphics.fillRect(0, 0, screenWidth, screenHeight);
            }

            ++this.effectFrame;
            if (this.effectFrame > 10) {
               this.endEffect();
            }
            break;
         case 6:
         case 8:
         case 11:
         case 12:
         case 14:
         case 15:
         case 16:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 33:
            // effect type -> sprite action
            int[] actionMap = new int[]{0, 0, 0, 0, 0, 0, 1, 0, 24, 0, 0, 2, 22, 0, 21, 19, 17, 0, 0, 16, 15, 13, 11, 10, 6, 5, 4, 0, 8, 0, 0, 0, 0, 23, 0, 0, 0, 0, 0, 0};
            // The sprite and its action are chosen only on the first frame, while currentEffect is
            // null. The action comes from actionMap indexed by effectType, so type 12 uses action
            // 22 and type 19 uses action 16. Index 27 maps to 0 because it is a plain 0 entry in
            // the table.
            if (this.currentEffect == null) {
               this.currentEffect = this.effectSprite;
               this.currentEffect.setAction(actionMap[effectType]);
            }

            // Sprite effects draw at effectX/effectY plus effectParams[1] and [2]. effectParams
            // must hold at least three values before any of these types runs.
            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            // done is read after update(), so the frame that finishes the animation is still drawn
            // before the effect ends.
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
               return;
            }
            break;
         case 7:
            if (this.currentEffect == null) {
               this.currentEffect = this.hitSprite;
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
               return;
            }
            break;
         case 9:
            // Reverse of type 4: the bar shrinks 8 px per frame, so from 32 it closes in 4 frames.
            this.barHeight -= 8;
            if (this.barHeight <= 0) {
               this.endEffect();
            }
            break;
         case 10:
            this.fillFade(graphics, 0, 0, 0, screenWidth, screenHeight);
            // Fades step 10 per frame. Going from 255 down to 0 takes 26 frames, and from 0 up to
            // 255 also takes 26 frames.
            fadeAlpha -= 10;
            if (fadeAlpha <= 0) {
               this.endEffect();
            }
            break;
         case 13:
            this.fillFade(graphics, 0, 0, 0, screenWidth, screenHeight);
            fadeAlpha += 10;
            if (fadeAlpha >= 255) {
               this.endEffect();
            }
            break;
         case 17:
            // Bars are forced to full height before the transition. Transition.play is called each
            // frame and returning false ends the effect.
            this.barHeight = 32;
            int[] openParams = new int[]{3, 0, 0, 240, 320, 0, 3, 20};
            boolean running;
            if (!(running = Transition.play(graphics, true, true, openParams[0], openParams[1], openParams[2], openParams[3], openParams[4], openParams[5], openParams[6], openParams[7]))) {
               this.endEffect();
            }
            break;
         case 18:
            int[] closeParams = new int[]{3, 0, 0, 240, 320, 0, 3, 20};
            if (!(running = Transition.play(graphics, true, false, closeParams[0], closeParams[1], closeParams[2], closeParams[3], closeParams[4], closeParams[5], closeParams[6], closeParams[7]))) {
               this.endEffect();
            }
            break;
         case 29:
         case 30:
            // Type 29 uses action 1 and type 30 uses action 0 of the same sprite.
            int[] actions = new int[]{1, 0};
            if (this.currentEffect == null) {
               // Unlike the types that reuse effectSprite, hitSprite or magicSprite, these types
               // build a new SpriteAnim from resources on the first frame of each run.
               this.currentEffect = new SpriteAnim("/spr/chong.sprite", "/spr/chong.png");
               this.currentEffect.setAction(actions[effectType - 29]);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 31:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/baozh.sprite", "/spr/baozh.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 32:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/baoji.sprite", "/spr/baoji.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 34:
         case 35:
         case 36:
         case 37:
            // Types 34 to 37 map straight onto magicSprite actions 0 to 3.
            actionMap = new int[]{0, 1, 2, 3};
            if (this.currentEffect == null) {
               this.currentEffect = this.magicSprite;
               this.currentEffect.setAction(actionMap[effectType - 34]);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 38:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/wuya.sprite", "/spr/wuya.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 39:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/xue.sprite", "/spr/xue.png");
               this.currentEffect.setAction(0);
            }

            // This effect clears to black and draws at the screen centre, ignoring effectX,
            // effectY and effectParams.
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            this.currentEffect.draw(graphics, screenWidth / 2, screenHeight / 2);
            this.currentEffect.update();
            ++this.effectFrame;
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 50:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/bao.sprite", "/spr/bao.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            // Types 50 to 67 do not advance effectFrame. They end only when their sprite reports
            // done.
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 51:
         case 59:
         case 60:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/bao2.sprite", "/spr/bao2.png");
               if (effectType == 51) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 59) {
                  this.currentEffect.setAction(1);
               }

               if (effectType == 60) {
                  this.currentEffect.setAction(2);
               }
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 52:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/guangzhu.sprite", "/spr/guangzhu.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 53:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/shua.sprite", "/spr/shua.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 54:
         case 62:
         case 63:
         case 64:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/shuizhu.sprite", "/spr/shuizhu.png");
               if (effectType == 54) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 62) {
                  this.currentEffect.setAction(1);
               }

               if (effectType == 63) {
                  this.currentEffect.setAction(2);
               }

               if (effectType == 64) {
                  this.currentEffect.setAction(3);
               }
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 55:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/siwang.sprite", "/spr/siwang.png");
               this.currentEffect.setAction(0);
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 56:
         case 61:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/feng.sprite", "/spr/feng.png");
               if (effectType == 56) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 61) {
                  this.currentEffect.setAction(1);
               }
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 57:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/yanjing.sprite", "/spr/yanjing.png");
               this.currentEffect.setAction(0);
            }

            // Drawn at the screen centre with no offset from effectX, effectY or effectParams.
            this.currentEffect.draw(graphics, screenWidth / 2, screenHeight / 2);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 58:
         case 65:
         case 66:
         case 67:
            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/shan.sprite", "/spr/shan.png");
               if (effectType == 58) {
                  this.currentEffect.setAction(0);
               }

               if (effectType == 65) {
                  this.currentEffect.setAction(1);
               }

               if (effectType == 66) {
                  this.currentEffect.setAction(2);
               }

               if (effectType == 67) {
                  this.currentEffect.setAction(3);
               }
            }

            this.currentEffect.draw(graphics, this.effectX + this.effectParams[1], this.effectY + this.effectParams[2]);
            this.currentEffect.update();
            if (this.currentEffect.done) {
               this.endEffect();
               this.currentEffect = null;
            }
            break;
         case 99:
            String text = "欲知后事如何，\n请关注下部。";
            if (this.effectText == null) {
               // The text is wrapped only once per run. endEffect clears effectText, so the next
               // run wraps it again.
               this.effectText = Tools.wrapText(text, screenWidth - 40);
            }

            if (this.currentEffect == null) {
               this.currentEffect = new SpriteAnim("/spr/xy.sprite", "/spr/xy.png");
               this.currentEffect.setAction(0);
            }

            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // The sprite sits 40 px above the centre. Text lines are drawn 22 px apart starting 22
            // px above the centre, with anchor 17, which is HCENTER | TOP in MIDP Graphics.
            this.currentEffect.draw(graphics, screenWidth / 2, screenHeight / 2 - 40);
            this.currentEffect.update();
            graphics.setColor(-1);

            for(int line = 0; line < this.effectText.length; ++line) {
               graphics.drawString(this.effectText[line], screenWidth / 2, screenHeight / 2 - 22 + line * 22, 17);
            }

            ++this.effectFrame;
            // Lasts 41 frames, from effectFrame 0 until it goes past 40, provided effectFrame was
            // 0 at the start.
            if (this.effectFrame > 40) {
               this.endEffect();
               this.currentEffect = null;
            }
      }

   }

   /**
    * Clears all effect state, including effectFrame, which endEffect leaves as it is outside a
    * scene. It does not touch currentEffect, barHeight or fadeAlpha.
    */
   private void resetEffect() {
      this.effectImage = null;
      this.effectDelay = 0;
      this.effectFrame = 0;
      this.effectActive = false;
   }

   /**
    * Draws the story lines prepared by setState2(16) on a black screen. It throws instead of
    * drawing if that state has not filled storyLines.
    */
   private void drawSubtitles(Graphics graphics) {
      if (this.storyLines == null) {
         throw new NullPointerException("字幕没有加载进来");
      } else {
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);

         for(int line = 0; line < this.storyLines.length; ++line) {
            // Centres the same wrap width used in state 16. With charWidth 12 on a 240-wide
            // screen, that is (240 - 216) / 2 = 12.
            int textX = (screenWidth - (screenWidth / Tools.charWidth - 2) * Tools.charWidth) / 2;
            int centerY = screenHeight / 2;
            int lineCount = this.storyLines.length;
            // Centres the whole block vertically at 22 px per line. For three lines on a 320-high
            // screen, the y values are 160 - 33 + 0, 22 and 44, which gives 127, 149 and 171.
            int lineY = centerY - lineCount * 22 / 2 + line * 22;
            int color1 = 12115;
            int color2 = 1035179;
            int color3 = 7208960;
            int color4 = 16711680;
            int length = this.storyLines[line].length();
            this.drawSubtitleLine(graphics, this.storyLines[line], textX, lineY, color1, color2, color3, color4, length);
         }

         Tools.resetClip(graphics);
         // The clip is reset first so the icon is not cut off. Anchor 40 is BOTTOM | RIGHT, so the
         // icon sits in the bottom-right corner.
         graphics.drawImage(cornerIcon, screenWidth, screenHeight, 40);
      }
   }
}
