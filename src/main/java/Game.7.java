/*
 * Runs the per-frame logic of a tile-based canvas game from eval(), which is shown here as a
 * single tick. Each tick handles a capsize respawn, grants achievements, updates triggers and
 * effects, and advances every sprite. Sprite updates cover scripted 4-pixel moves, the off-screen
 * monster arrow, and catch-or-patrol monsters. The tick then branches. In scripted mode
 * (autoMoving) it runs the next script step. Otherwise it turns the static key flags into hero
 * movement, tutorial steps or interactions. Last, it converts a tile target into simulated key
 * presses and times a scripted hold; waits that finish add to autoMoveSteps.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Per-scene state lives in instance fields, while the key flags, tutorial progress and achievement
 * counters are static and shared by every instance.
 */
public final class Game extends Canvas implements Runnable {
   
    /**
     * Default screen size in pixels; it also feeds the static rowsPerPage computation below.
     */
    public static int screenWidth = 240; 
    public static int screenHeight = 320;  
    /**
     * Cleared to false on a capsize respawn, whenever a scripted sprite move reaches its
     * tolerance, and when an isFighting slide ends.
     */
    public static boolean dirty = false;   //移动控制
    String[] labels =null;
    private String[] names=null;
    private int sceneId=0;
    private static int tickCounter = 0;

	private String[] labels2 = null;
	private int fadeLevel = 0; 
	/**
	 * Starts at -1; eval skips every achievement check while it is 14 and skips the hero-control
	 * block while it is 10.
	 */
	private static int gameState = -1;
	/**
	 * eval resets this to 0 at tutorial step 6 and waits for it to exceed 5 at step 7; monsters
	 * with behavior 1 or 2 reset their facing while it equals 1.
	 */
	public static int frameTick = 0;
    private iApp app = null;
    /**
     * Key flags are read by eval and consumed through clearInput(); the moveActive block in eval
     * also writes the direction flags to fake key presses.
     */
    static boolean confirmPressed = false;   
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
	private int spriteCount;
	private static int effectCount;
	private static int cachedImageCount = 0;
    private Actor player = null;
	/**
	 * Fixed capacity of 100; only indexes below spriteCount are visited. Index 0 is the hero's
	 * visible sprite, copied from player each free-mode tick.
	 */
	private Actor[] sprites = new Actor[100];
	private int actorCount = 0; 
	private static Font font;
	public static int charHeight = 0;
    static boolean tutorialActive = false;
	static int eventCount = 0;
	static int eventIndex = 0;
	private static Image background = null;
	/**
	 * eval selects one of its animations 0 to 11 to point at the nearest state-56 monster.
	 */
	private static SpriteAnim attackSprite = null;
	private Image backdropImage = null;
	private Image cornerImage2 = null;
	private Image  bubbleImage= null;
	private SpriteAnim cameraTarget = null;
	private Image backImage = null;
	/**
	 * sprites[0].animSet is switched between this and altGroup, depending on whether the hero
	 * stands on a tile whose attribute is 1.
	 */
	private SpriteAnim effectSprite2 = null;
	private static SpriteAnim altGroup = null;
	private int dropCount = 0;   
	private int dragStartX = 0;
	private int cartoonSpeed = 0x1; 
    private Image bubbleImage2 = null;
	private int offsetY = 0;
    private int choiceIndex;
	private int cameraX;
	private int lastDirection; 
	/**
	 * deathPending is cleared together with the isFighting slide fields below.
	 */
	private boolean deathPending; 
	private boolean capsizePending;
	/**
	 * Side of the player a state-56 monster is on: 0 above, 1 below, 2 left, 3 right, matching the
	 * movement directions used for sprites.
	 */
	private int arrowDirection;
	/**
	 * Set true only while an active state-56 monster lies outside the screen area inset by 30
	 * pixels; set false when it is inside or when no such monster exists.
	 */
	private boolean hasEnemyNear;
	/**
	 * While true, the hero's slide ends once he is critCount*5 pixels from hitCount (vertical
	 * facing) or from damage (horizontal facing).
	 */
	private boolean isFighting;
	private int damage;
	private int hitCount;
	private int critCount;
	/**
	 * Chooses BATTLE_* states instead of walk and idle states for scripted, non-reversed sprite
	 * moves.
	 */
	private boolean altSprites;
	/**
	 * When true, direction keys use RUN or BATTLE poses at speed 8 gated by checkEncounter(), and
	 * state-63 monsters neither catch nor chase.
	 */
	private boolean battleStarted;
	private boolean dialogOpen; 
    private boolean isStunned;
	private boolean hasKey;
	private boolean meltIce;
    private int choiceIndex2;    
	private Vector logEntries;
	/**
	 * Evaluated once at class load from the initial screenHeight: (320 - 60) / 22 = 11 in integer
	 * division; later changes to screenHeight do not update it.
	 */
	private static int rowsPerPage = (screenHeight - 60) / 22;
	private int logScrollOffset = 0;  
	private int pendingCount = 0;
	private static boolean flipped = false;
    /**
     * The camera offsets are stored negated, so the visible left and top edges are -cameraX2 and
     * -cameraY2.
     */
    private int cameraX2;
	private int cameraY2;   
	private int layerCount;
	private int mapCols;     
    private int mapRows;  
	/**
	 * The hero's tile is player.x / tileWidth and player.y / tileHeight, used as the column and
	 * row indexes into mapAttributes.
	 */
	private int tileWidth;
	
	private int tileHeight;
 	/**
 	 * Indexed [column][row]; a value of 1 marks tiles that switch the hero to the altGroup
 	 * animation set.
 	 */
 	private int[][] mapAttributes;
	/**
	 * Pixel size used for capsize respawn points and for converting targetX and targetY tile
	 * coordinates in the moveActive block.
	 */
	private int tileSize; 
    static AchievementState currentStage;
	/**
	 * Set when a state-63 monster touches the hero; while true, eval skips achievements, hero
	 * input, pickups and further catches.
	 */
	private boolean caught;
	boolean chasing;
  	/**
  	 * With holdActive set, the hold ends once animTick exceeds followActorId, and that end counts
  	 * as a finished script step.
  	 */
  	private int animTick;    
	private boolean holdActive;
	private int followActorId;
	/**
	 * Both fields are reset when a paused sprite's animation finishes in scripted mode.
	 */
	private boolean attackActive;  
    private int attackFrames;
	/**
	 * autoMoving selects scripted mode; autoMoveSteps counts completed waits (finished animations,
	 * reached tile targets, elapsed holds).
	 */
	private boolean autoMoving;
	private int autoMoveSteps;
	/**
	 * Tile-coordinate target that eval walks the hero toward by setting direction key flags, x
	 * first and then y.
	 */
	private boolean moveActive;
	private int targetX;
	private int targetY;
	private String dialogText;
	/**
	 * While true, eval does not call runScriptStep() in scripted mode.
	 */
	private boolean effectRunning; 
	/**
	 * Achievements 6 to 9 require chapter above 8 as well as a level threshold.
	 */
	static int chapter = 0;
	static boolean altPose = false;
	/**
	 * Achievements 3, 4 and 5 unlock at 10, 50 and 500.
	 */
	static int battleTurn = 0;
	/**
	 * Incremented once per collected type-65 object; achievement 25 unlocks at 10.
	 */
	private static int collectCount = 0;

	/**
	 * Ticks one frame. The order matters: the capsize reset, achievements, triggers and effects
	 * come first, then sprite updates, then scripted or free hero control, and finally the
	 * tile-target and hold timers.
	 */
	private void eval() {
		// Any exception skips the rest of this tick after its stack trace is printed; state
		// already changed in the tick stays changed.
		try {
			// Waits until sprites[0] is idle so the capsize animation finishes first. The hero
			// then respawns at a fixed tile for the scene, for example (10, 56) tiles in scene 3,
			// which is (160, 896) pixels with a tileSize of 16.
			if (capsizePending && sprites[0].isIdle()) { 
				capsizePending=false;
				dirty = false;
				if (sceneId == 3) { 
					setSpriteOffset(1, 10 * tileSize, 56 * tileSize); 
					placePlayerAtSprite(1); 

					resetPlayerToSprite(1); 
				}
				if (sceneId == 11) { 
					setSpriteOffset(1, 20 * tileSize, 30 * tileSize); 
					placePlayerAtSprite(1); 
					resetPlayerToSprite(1); 
				}
				showDialog("船翻了\n重新开始", false); 
			}
			// Each achievement is tested only while its unlockedItems entry is false, so it fires
			// once. No achievement is checked during scripted movement or after a catch.
			if (!autoMoving && !caught) {
				
			   	if(!currentStage.unlockedItems[1]&&gameState!=14)
				{
					// Achievement 1 is granted as soon as any entry in the two-dimensional
					// MapFlags.flags is true.
					for (int lineIndex = 0; lineIndex < MapFlags.flags.length; lineIndex++) { 
						for(int colIndex=0;colIndex<MapFlags.flags[lineIndex].length;colIndex++)
						if (MapFlags.flags[lineIndex][colIndex])
						{ 
							currentStage.unlockedItems[1]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[1], false, 2);			
						}
					}
				}
				// Achievement 2 is granted for reaching the top five tile rows of scene 3, meaning
				// player.y below 5 * tileSize.
				if(!currentStage.unlockedItems[2]&&gameState!=14&& sceneId == 3 &&player.y<5*tileSize)
				{
							currentStage.unlockedItems[2]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[2], false, 2);
				}
				if(!currentStage.unlockedItems[3]&&gameState!=14&&battleTurn >= 10)
				{
							currentStage.unlockedItems[3]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[3], false, 2);
				}
				if(!currentStage.unlockedItems[4]&&gameState!=14&&battleTurn >= 50)
				{
							currentStage.unlockedItems[4]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[4], false, 2);
				}
				if(!currentStage.unlockedItems[5]&&gameState!=14&&battleTurn >= 500)
				{
							currentStage.unlockedItems[5]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[5], false, 2);
				}
			
				// Level thresholds 10, 20, 40 and 70 map to achievements 6 to 9, and all of them
				// also need chapter above 8.
				if(!currentStage.unlockedItems[6]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=10 )
				{
							currentStage.unlockedItems[6]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[6], false, 2);
				}
				if(!currentStage.unlockedItems[7]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=20 )
				{
							currentStage.unlockedItems[7]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[7], false, 2);
				}
				if(!currentStage.unlockedItems[8]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=40 )
				{
							currentStage.unlockedItems[8]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[8], false, 2);
				}
				if(!currentStage.unlockedItems[9]&&chapter>8&&gameState!=14&&currentStage.getLevel()>=70 )
				{
							currentStage.unlockedItems[9]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[9], false, 2);
				}
				// Gold thresholds 5000, 50000 and 99999 map to achievements 10 to 12.
				if(!currentStage.unlockedItems[10]&&gameState!=14&&currentStage.gold>=5000 )
				{
							currentStage.unlockedItems[10]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[10], false, 2);
				}
				if(!currentStage.unlockedItems[11]&&gameState!=14&&currentStage.gold>=50000 )
				{
							currentStage.unlockedItems[11]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[11], false, 2);
				}
				if(!currentStage.unlockedItems[12]&&gameState!=14&&currentStage.gold>=99999 )
				{
							currentStage.unlockedItems[12]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[12], false, 2);
				}
				if(!currentStage.unlockedItems[13]&&gameState!=14)
				{
					// Achievement 13 is granted when at least one slot's level has reached its
					// unlockLevel.
					for (int lineIndex = 0; lineIndex < currentStage.slots.length; lineIndex++) {  
						if (currentStage.slots[lineIndex].level >= currentStage.slots[lineIndex].unlockLevel) {
							currentStage.unlockedItems[13]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[13], false, 2);			
						}
					}
				}
				if(!currentStage.unlockedItems[14]&&gameState!=14)
				{
					// fullRow records that some slot is still below its unlockLevel, so
					// achievement 14 needs every slot to have reached it. An empty slots array
					// grants it immediately.
					boolean fullRow = false; 
				
					for (int lineIndex = 0; lineIndex < currentStage.slots.length; lineIndex++) {  
						if (currentStage.slots[lineIndex].level < currentStage.slots[lineIndex].unlockLevel) {
							fullRow = true;
						}
					}
					if(!fullRow)
					{
							currentStage.unlockedItems[14]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[14], false, 2);
					}
				}
				// Artifact flags 2, 3 and 1 map to achievements 17, 18 and 19 respectively.
				if(!currentStage.unlockedItems[17]&&gameState!=14&&ArtifactMenu.unlocked[2])
				{
							currentStage.unlockedItems[17]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[17], false, 2);
				}
				if(!currentStage.unlockedItems[18]&&gameState!=14&&ArtifactMenu.unlocked[3])
				{
								currentStage.unlockedItems[18]=true;
								showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[18], false, 2);
				}
				if(!currentStage.unlockedItems[19]&&gameState!=14&&ArtifactMenu.unlocked[1])
				{
								currentStage.unlockedItems[19]=true;
								showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[19], false, 2);
				}
				if(!currentStage.unlockedItems[20]&&gameState!=14)
				{
					// Achievement 20 needs an armor item with index 5 at level 30 or more; a null
					// armorItems array skips the scan, leaving fullRow false.
					boolean fullRow = false; 
				
					if(currentStage.inventory.armorItems!=null)
					for (int lineIndex = 0; lineIndex < currentStage.inventory.armorItems.length; lineIndex++) {  
						if (currentStage.inventory.armorItems[lineIndex].index == 5&& currentStage.inventory.armorItems[lineIndex].level >=30) {
							fullRow = true;
						}
					}
					if(fullRow)
					{
							currentStage.unlockedItems[20]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[20], false, 2);
					}
				}
				if(!currentStage.unlockedItems[22]&&gameState!=14)
				{
					// Here fullRow marks a still-locked artifact, so achievement 22 needs every
					// ArtifactMenu.unlocked entry to be true.
					boolean fullRow = false; 
				
					for (int lineIndex = 0; lineIndex < ArtifactMenu.unlocked.length; lineIndex++) {  
						if (!ArtifactMenu.unlocked[lineIndex]) {
							fullRow = true;
						}
					}
					if(!fullRow)
					{
							currentStage.unlockedItems[22]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[22], false, 2);
					}
				}
				 
				if(!currentStage.unlockedItems[25]&&gameState!=14&&collectCount>=10)
				{
							currentStage.unlockedItems[25]=true;
							showTimedDialog("获得成就\n"+GameDataTables.achievementTitles[25], false, 2);
				}
			}
			
			// Triggers and effects run before sprites move, so sprites act on this tick's trigger
			// results.
			updateTriggers();
			updateEffects();
			boolean hasActiveMonster = false;
			// Active state-56 monsters drive the off-screen arrow. Every active sprite is updated
			// unless paused, and a sprite flagged moving is stepped through its scripted move.
			for (int index = 0; index <spriteCount; index++) {
				if (sprites[index] != null) {
					
					if (sprites[index].active) { 
						if (sprites[index].state == 56) {
							hasActiveMonster = true;
							Actor actor=sprites[index];
							if (actor.active) {
	 							boolean isOnScreen = false; 
								// Checks the monster against the visible area shrunk by 30 pixels
								// on each side. With cameraX2 = -100 and a width of 240, the
								// monster counts as visible when its x, plus or minus half its
								// hitbox width, lies between 130 and 310.
								if (actor != null && actor.x + actor.hitboxWidth / 2 > -cameraX2+30
										  && actor.y + actor.hitboxWidth / 2 > -cameraY2+30
										  && actor.x - actor.hitboxWidth / 2 <-cameraX2 + screenWidth-30
										  && actor.y - actor.hitboxHeight / 2 <-cameraY2 + screenHeight-30) {
									isOnScreen = true;
								}
								if(isOnScreen)			
									hasEnemyNear = false;
								else
									hasEnemyNear = true;
	
								// The monster's quadrant relative to the player, plus whichever of
								// squaredDx and squaredDy is larger, picks arrowDirection and a
								// base animation. The alternate animation (2, 5, 8 or 11) is used
								// when the other axis is within 40 pixels. For example, a monster
								// up-left of the player with squaredDx larger and y within 40
								// pixels gives direction 2 and animation 2.
								if (actor.x < player.x) {
									if (actor.y < player.y) {
										if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=2;
										attackSprite.setAnim(0);
										if(Math.abs(actor.y-player.y)<40)
										attackSprite.setAnim(2);
										}else
										{arrowDirection=0;
										attackSprite.setAnim(3);
										if(Math.abs(actor.x-player.x)<40)
										attackSprite.setAnim(5);
										}
									}else
									{if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=2;
										attackSprite.setAnim(1);
										if(Math.abs(actor.y-player.y)<40)
										attackSprite.setAnim(2);
										}else
										{arrowDirection=1;
										attackSprite.setAnim(9);
										if(Math.abs(actor.x-player.x)<40)
										attackSprite.setAnim(11);
										}
									}
								} else {
									if (actor.y < player.y) {
										if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=3;
										attackSprite.setAnim(6);
										if(Math.abs(actor.y-player.y)<40)
										attackSprite.setAnim(8);
										}else
										{arrowDirection=0;
										attackSprite.setAnim(4);
										if(Math.abs(actor.x-player.x)<40)
										attackSprite.setAnim(5);
										}
									} else {
										if(squaredDx(actor)>squaredDy(actor))
										{arrowDirection=3;
										attackSprite.setAnim(7);
										if(Math.abs(actor.y-player.y)<40)
										attackSprite.setAnim(8);
										}else
										{arrowDirection=1;
										attackSprite.setAnim(10);
										if(Math.abs(actor.x-player.x)<40)
										attackSprite.setAnim(11);
										}
									}
								}
							}
						}
						if(!sprites[index].paused)
					        sprites[index].update();
						// A scripted move steps 4 pixels per tick. Vertical moves stop once |y -
						// targetPos| reaches tolerance, horizontal moves once |x - startPos| does.
						// From startPos 100 with tolerance 32 moving right, x reaches 132 after
						// eight steps and the ninth tick stops. Stopping zeroes the move fields,
						// clears dirty and sets an idle or battle pose.
						if (sprites[index].moving)
							if (!sprites[index].reversed) {
								
								if (sprites[index].direction == 0) {
									
									if (Math.abs(sprites[index].y - sprites[index].targetPos) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										dirty = false; 
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										 sprites[index].tolerance=0;
										if(!altSprites)
										{
										sprites[index].setState(Actor.IDLE_UP);
										
										}else
										sprites[index].setState(Actor.BATTLE_UP);
									} else {
										sprites[index].y -= 4; 
										if(!altSprites)
										  sprites[index].setState (0);
										else
										   sprites[index].setState (Actor.BATTLE_UP);
										// With notify set, each step also moves the hero in the
										// same direction, so he travels with the sprite.
										if(sprites[index].notify)moveSprite(player,0); 
									}
								} 
								if (sprites[index].direction == 1) {
									
									if (Math.abs(sprites[index].y - sprites[index].targetPos) >= sprites[index].tolerance) {
									
										 sprites[index].moving = false;
										dirty = false;
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										sprites[index].tolerance=0;
										if(!altSprites)
										{
										sprites[index].setState(Actor.IDLE_DOWN);
										
										}else
										sprites[index].setState(Actor.BATTLE_DOWN);
									} else {
										sprites[index].y += 4; 
										 if(!altSprites) 
										sprites[index].setState(Actor.WALK_DOWN);
										else
										sprites[index].setState(Actor.BATTLE_DOWN);
										if(sprites[index].notify)moveSprite(player,1); 
									}
								} 
								if (sprites[index].direction == 2) {
								
									if (Math.abs(sprites[index].x - sprites[index].startPos) >= sprites[index].tolerance) { 
										 sprites[index].moving = false; 
										dirty = false; 
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										sprites[index].tolerance=0;
										if(!altSprites)
									sprites[index].setState(Actor.IDLE_LEFT);
										else
									sprites[index].setState(Actor.BATTLE_LEFT);	
									} else {
										sprites[index].x -= 4; 
										 if(!altSprites) 
										sprites[index].setState(Actor.WALK_LEFT);
										else
										sprites[index].setState(Actor.BATTLE_LEFT);
										if(sprites[index].notify)moveSprite(player,2); 
									}
								} if (sprites[index].direction == 3) {
									
									if (Math.abs(sprites[index].x - sprites[index].startPos) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										dirty = false; 
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										sprites[index].tolerance=0;
										if(!altSprites)
											sprites[index].setState(Actor.IDLE_RIGHT);
										else
											sprites[index].setState(Actor.BATTLE_RIGHT);
									} else {
										sprites[index].x += 4; 
										 if(!altSprites) 
										sprites[index].setState(Actor.WALK_RIGHT);
										else
										sprites[index].setState(Actor.BATTLE_RIGHT);
										if(sprites[index].notify)moveSprite(player,3); 
									}
								} 
							}else
							{
								// reversed movement keeps the current animation
								if (sprites[index].direction == 0) {
									
									// Same stop rule as the non-reversed up move, but the sprite's
									// state is never changed.
									if (Math.abs(sprites[index].y - sprites[index].targetPos) >= sprites[index].tolerance) {
									
										 sprites[index].moving = false; 
										dirty = false; 
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										sprites[index].tolerance=0;
									} else {
										sprites[index].y -= 4; 
										
										if(sprites[index].notify)moveSprite(player,0); 
									}
								} 
								if (sprites[index].direction == 1) {
									
									if (Math.abs(sprites[index].y - sprites[index].targetPos) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										dirty = false; 
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										sprites[index].tolerance=0;
										
									} else {
										sprites[index].y += 4; 
										if(sprites[index].notify)moveSprite(player,1); 
									}
								} 
								if (sprites[index].direction == 2) {
									
									if (Math.abs(sprites[index].x - sprites[index].startPos) >= sprites[index].tolerance) { 
										 sprites[index].moving = false; 
										dirty = false; 
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										sprites[index].tolerance=0;
										
									} else {
										sprites[index].x -= 4; 
										 
										if(sprites[index].notify)moveSprite(player,2); 
									}
								}if (sprites[index].direction == 3) {
									
									if (Math.abs(sprites[index].x - sprites[index].startPos) >= sprites[index].tolerance) { 
										sprites[index].moving = false; 
										dirty = false; 
										sprites[index].startPos=0; 
										sprites[index].targetPos=0;
										sprites[index].tolerance=0;
										
									} else {
										sprites[index].x += 4; 
										
										if(sprites[index].notify)moveSprite(player,3); 
									}
								} 	
							}
						
					}
					
					// A state-63 monster touching the hero starts a catch. Within 30 pixels it
					// chases at speed 5; otherwise it patrols at speed 2 around its home. While
					// inactive it counts idleTimer until it respawns.
					if (sprites[index].state == 63&&!caught&&!autoMoving) { //等待战斗
						Actor actor= sprites[index];
						Actor m1=actor;
						 Game game=this;
						 // Squared distance in pixels, compared with 30 * 30 = 900; for example an
						 // offset of (20, 20) gives 800, which triggers a chase.
						 int x2=(m1.x - game.player.x) * (m1.x - game.player.x)
								  + (m1.y - game.player.y)
											  * (m1.y -game.player.y);
						if (actor.state == 63) {
							if (actor.active) {
								boolean enabled = false;  
		    					// The overlap test is given the hero's top-left corner, computed
		    					// from his centre minus half his sprite size.
		    					enabled = actor.overlaps(game.player.x - (game.player.spriteWidth >> 1),
											  game.player.y - (game.player.spriteHeight >> 1), game.player);
								// A catch calls placeSprite with the monster's idle timer,
								// deactivates the monster, stops chasing, sets caught and resyncs
								// the hero; battleStarted prevents repeat catches.
								if (enabled&&!game.battleStarted) { 
									game.placeSprite(actor.id, actor.idleTimer);
									actor.active = false;
									game.chasing = false;
									game.caught = true;
									game.syncHeroPosition();
								}
								if(x2<30*30&&!game.battleStarted)
								{ 
									actor.speedX=5;
									actor.speedY=5;
			 						actor.chase(game.player);
									if (game.isAreaFree(actor))
										actor.attack();
									
								} else { 
									actor.speedX=2;
									actor.speedY=2;
									
									// Behavior 1 patrols horizontally and behavior 2 vertically,
									// attacking while isAreaFree holds and reversing facing (2 and
									// 3, or 0 and 1) when it does not.
									if(actor.behavior==1){
										if(frameTick==1)actor.facing=2;
										if (game.isAreaFree(actor) ) 
										{
											actor.attack();
										}else
										if (actor.facing == 2 )
											actor.facing = 3;
									   else if (actor.facing == 3 )
										  actor.facing = 2;
									}
									else
									if(actor.behavior==2){
										if(frameTick==1)
										actor.facing=0;
										if (game.isAreaFree(actor) ) {
											actor.attack();
										}else
										if (actor.facing == 0)
											actor.facing = 1;
										else if (actor.facing == 1 )
										  actor.facing = 0;	
									}
									// Leash of 30 pixels around home: a monster that strays
									// further is turned back. The vertical checks come last and
									// win, so x = homeX + 40 with y = homeY - 35 ends facing 1.
									if(actor.x>actor.homeX+30)
									actor.facing=2;
									if(actor.x<actor.homeX-30)
									actor.facing=3;
									if(actor.y>actor.homeY+30)
									actor.facing=0;
									if(actor.y<actor.homeY-30)
									actor.facing=1;
									// facing doubles as the state id, so 0 to 3 select the four
									// directional states.
									actor.setState(actor.facing);
								}
								  
							} else {
								// A caught, inactive monster is repositioned every tick from
								// idleTimer. Once the count passes 300, that is on tick 301, it
								// returns home active and restoreSprite is called.
								actor.idleTimer++;
								game.moveSpriteTo(actor.id,actor.idleTimer);
								if(actor.idleTimer>300)
								{
									actor.idleTimer=0;
									actor.active=true;
									actor.x=actor.homeX;
									actor.y=actor.homeY;
									game.restoreSprite(actor.id);
								}
								
							} 
						}
					}
					
				}
			}
			
			if(!hasActiveMonster)	hasEnemyNear=false;
				
			// In scripted mode keys only turn the hero. repaint() followed by serviceRepaints()
			// paints the frame before the next script step runs.
			if (autoMoving) {
				if (upPressed) {
					player.setDirection((byte) 0);
					setState(0);
				} else if (downPressed) {
					player.setDirection((byte) 1);
					setState(1);
				} else if (leftPressed) {
					player.setDirection((byte) 2);
					setState(2);
				} else if (rightPressed) {
					player.setDirection((byte) 3);
					setState(3);
				}
				repaint();
				serviceRepaints();
				
				if(!effectRunning)
				runScriptStep();
				// Every active sprite, paused or not, gets update() here. A paused sprite is
				// released when its animation finishes, and if it had a target that release counts
				// as one script step.
				for (int index = 0; index < spriteCount; index++) {
					if (sprites[index] != null)
						if( sprites[index].active)
						{
							if(sprites[index].paused)
							{
								Actor actor=sprites[index];
								if(actor.animation!=null&&actor.animation.finished)
								{
									actor.paused=false;
									attackActive=false;
									attackFrames=0;
									if(actor.hasTarget)
										if(autoMoving)
								       autoMoveSteps++;
								}
									
							}
							
							
							sprites[index].update();
						}
				} 
			} else {
				// Free mode: interaction checks, tile-attribute animation swap, the isFighting
				// slide, the tutorial, then key handling. Pickups and interactions are checked
				// even while gameState is 10.
				updateInteraction();
				if (player != null&&!caught) {
					
					if(gameState!=10) 
					{
						sprites[0].x = player.x; 
						sprites[0].y = player.y;  
					
						// A hero position outside the map makes this lookup throw, and the outer
						// catch then skips the rest of the tick.
						int tileX = player.x / tileWidth;
						int tileY =  player.y / tileHeight;
						if ( mapAttributes[tileX][tileY] == 1) {
							flipped = true;
							sprites[0].animSet = altGroup;
						} else {
							sprites[0].animSet = effectSprite2;
							flipped = false;
						}
						if(isFighting)
						{
							// All four facings end the slide the same way once the hero has moved
							// critCount*5 pixels along his axis; with critCount 3 that is 15
							// pixels from the recorded start.
							if(player.facing==0&&Math.abs(player.y-hitCount)>=critCount*5)
							{
								isFighting=false;
								dirty=false;
							 	damage=0; 
							 	hitCount=0;
							 	critCount=0;
								deathPending=false;
								clearInput();
							}
							if(player.facing==1&&Math.abs(player.y-hitCount)>=critCount*5)
							{
								isFighting=false;
								dirty=false;
							 	damage=0; 
							 	hitCount=0;
							 	critCount=0;
								deathPending=false;
								clearInput();
							}
							if(player.facing==2&&Math.abs(player.x-damage)>=critCount*5)
							{
								isFighting=false;
								dirty=false;
							 	damage=0; 
							 	hitCount=0;
							 	critCount=0;
								deathPending=false;
								clearInput();
							}
							if(player.facing==3&&Math.abs(player.x-damage)>=critCount*5)
							{
								isFighting=false;
								dirty=false;
							 	damage=0; 
							 	hitCount=0;
							 	critCount=0;
								deathPending=false; 
								clearInput();
							}
						}
							
						lastDirection=player.facing;
				
						// eventCount picks the tutorial script and eventIndex is its progress;
						// only steps 0, 1, 6 and 7 act in this method.
						if(tutorialActive)
						{
							switch (eventCount) {
							
							case 0:
							
								if (eventIndex == 0) {
									
									showDialog("点击【左软键】打开游戏菜单", false);
									eventIndex++;
								} else if (eventIndex == 1) {
									
									// Confirm opens state 12 and advances the step, while
									// autoAdvance shows the prompt again and stays on step 1.
									if (confirmPressed) {
										clearInput();
											setState2(12);
										
										eventIndex++;
									} else if( autoAdvance) {
										clearInput();
										 showDialog("点击【左软键】打开游戏菜单", false);
									}
								}
								 // Step 6 starts a short wait; step 7 fires only after frameTick
								 // exceeds 5, then grants item 0 and ends the tutorial.
								 if (eventIndex == 6) {
									eventIndex++;
									frameTick=0;
								} else if (eventIndex == 7&&frameTick>5) {
									showTimedDialog("获得成就\n【法宝初现】", false, 0);
									currentStage.unlockedItems[0]=true;
									tutorialActive = false;
								}
								break;
							case 1: 
								if (eventIndex == 0) {
									 
									showDialog("打开【成就】菜单\n完成的成就可以领取【奖励】", false);
									eventIndex++;
								} else if (eventIndex == 1) {
									
									if (confirmPressed) {
										clearInput();
											setState2(12);
										
										eventIndex++;
									} else if( autoAdvance) {
										clearInput();
										 showDialog("点击【左软键】打开游戏菜单", false);
									}
								}
								 // Tutorial 1 ends at step 6 without the timed award.
								 if (eventIndex == 6) {
									eventIndex++;
									frameTick=0;
									tutorialActive = false;
								}
									break;
								
							default:
								break;
							}	
						}else	
						{ if (confirmPressed) {
							clearInput();
								setState2(12);
							
						} else		  if (dialogOpen3) {
									
									clearInput();
																		 
								}else if (hashPressed) { 
									
									clearInput();
								} else if (actionHeld) { 
									
									clearInput();
								} else if (drawBorder) { 
									
									clearInput();
								} else if (bagOpen) { 
									
									clearInput();
								} else if (isMenuOpen) { 
									
									clearInput();
								} else if (isPlayingBgm) { 
									
									clearInput();
								} else if (upPressed) {
							player.setDirection((byte) 0);
							if(!battleStarted)
							{ 
								// Sets the same animation on the group not currently assigned to
								// sprites[0], keeping both groups' frames aligned for the next
								// tile swap.
								if (flipped ) {
									 
									sprites[0].setState(0);
									effectSprite2.setAnim(0);
								} else {
									 
									sprites[0].setState(0);
									if (altGroup != null) 
										altGroup.setAnim(0);
									
								}
								
								// Walking moves at speed 5 only when canMoveToTarget() allows it;
								// in battle, checkEncounter() gates a speed of 8.
								if(canMoveToTarget()) { 
							player.speedX=5;
							player.speedY=5;
							setState(0);
								}
							}else			
						{ 
							if(altPose) 
							sprites[0].setState(Actor.RUN_UP);
							else
							sprites[0].setState(Actor.BATTLE_UP);
	    					if(checkEncounter()) { 
							player.speedX=8;
							player.speedY=8;
							setState(0);
								}
								
							}
							 
						} else if (downPressed) {
							player.setDirection((byte) 1);
							if(!battleStarted)
							{
								if (flipped ) {
									 
									sprites[0].setState(Actor.WALK_DOWN);
									effectSprite2.setAnim(Actor.WALK_DOWN);
							}else {
									 
									sprites[0].setState(Actor.WALK_DOWN);
									if (altGroup != null) 
										altGroup.setAnim(Actor.WALK_DOWN);
									
								
								}
								if(canMoveToTarget()) { 
								
							player.speedX=5;
							player.speedY=5;
							setState(1);
								} 
									}else
								{ if(altPose) 
									sprites[0].setState(Actor.RUN_DOWN);
								else
									sprites[0].setState(Actor.BATTLE_DOWN);
    								if(checkEncounter()) { 
									player.speedX=8;
									player.speedY=8;
									setState(1);
									}
								
								}
								
						   
						} else if (leftPressed) {
							player.setDirection((byte) 2);
							if(!battleStarted)
							{ 
								if (flipped ) {
									 
									sprites[0].setState(Actor.WALK_LEFT);
									effectSprite2.setAnim(Actor.WALK_LEFT);
								} else { 
									sprites[0].setState(Actor.WALK_LEFT);
									if (altGroup != null) 
										altGroup.setAnim(Actor.WALK_LEFT);
									
								}
								
							if (canMoveToTarget()) { 
							player.speedX=5;
							player.speedY=5;
							setState(2);
								} 
								}else
								{ if(altPose) 
									sprites[0].setState(Actor.RUN_LEFT);
								else
									sprites[0].setState(Actor.BATTLE_LEFT);
									if(checkEncounter()) { 
									player.speedX=8;
									player.speedY=8;
									setState(2);
									}
								
								}
							
						} else if (rightPressed) { 
							player.setDirection((byte) 3);
					
							if(!battleStarted)
							{ 
								if (flipped ) { 
									
									sprites[0].setState  ( Actor.WALK_RIGHT);
									effectSprite2.setAnim	 ( Actor.WALK_RIGHT)  ;
							}else {
									
									sprites[0].setState( Actor.WALK_RIGHT);
									if (altGroup != null)
									altGroup.setAnim(Actor.WALK_RIGHT);
								 
								}	
							if(canMoveToTarget()) { 
							player.speedX=5;
							player.speedY=5;
							setState(3);
								}
								
							} else {
								if(altPose) 
									sprites[0].setState(Actor.RUN_RIGHT);
								else
									sprites[0].setState(Actor.BATTLE_RIGHT);
								if(checkEncounter()) { 
								player.speedX=8;
								player.speedY=8;
								setState(3);
								}
								
								
							}
						
						} else if (actionPressed) { 
							clearInput();
							// interactType 65 collects an object, 66 and 68 open a yes/no dialog,
							// and most other types from 5 to 55 start a dialogue.
							if(player.interactable)
							{
								
								
								if(player.interactType==65) {
									// stateFlag 1 marks an already collected object, so each one
									// counts toward collectCount only once.
									if(sprites[player.targetIndex].stateFlag!=1)
									{
										sprites[player.targetIndex].setState(1);
									
										markNpcFlag(sceneId,player.targetIndex);
										collectCount++;
										setState2(15);
									}
								}else
								if(player.interactType==66) 
								{  
									int index=0;
									int index2=1;
		     						
									String dialogText="是否要打开机关？";
									// The dialog flags hasKey and meltIce tell the state-14
									// handler which action a yes answer performs; choiceIndex2
									// starts on the first option.
									this.dialogOpen = true;
									this.isStunned = false;
									this.hasKey = true;
									this.meltIce = false;
									this.dialogText = dialogText;
									this.choiceIndex2 = 0;
									setState2(14);
									
									} 	
								else
								if(player.interactType==68) {
									int index=0;
									int index2=1;
									
									String dialogText="是否要融化冰山？\n（消耗4个淬火玄石）";
									this.dialogOpen = true;
									this.isStunned = false;
									this.hasKey = false;
									this.meltIce = true;
									this.dialogText = dialogText;
									this.choiceIndex2 = 0;
									setState2(14);
									
									} else if (player.interactType
											!= 63 && player.interactType != 64 && player.interactType != 56 && player.interactType != 1 && player.interactType != 3 && player.interactType != 4&&player.interactType != 2&&player.interactType > 0&&player.interactType <= 56)
									startDialogue(player.interactType, 0);
							} 
						} else { 
							 updateCamera();
						} 
						// Re-syncs after this tick's movement so sprites[0] and the hero-following
						// sprites draw at the hero's new position; this runs only outside the
						// tutorial.
						sprites[0].x = player.x; 
						sprites[0].y = player.y;    
						syncSpritesWithHero();  
					}}
					checkPickups();
					checkInteractions();
				}}
				// Runs in both modes. A target tile column to the right of the hero, for example
				// tile 8 against player.x 100 with tileSize 16 (tile 6), sets rightPressed. Rows
				// are handled only after the column matches. On arrival input is cleared, the hero
				// is reset and a script step is counted.
				if(moveActive)
				{
					int targetX=this.targetX;
					int targetY=this.targetY;
					int m1=targetX;
					 Game game=this;
					if(m1 >game.player.x/game.tileSize)
					{
						rightPressed=true;
					}
				else
					if (m1<game.player.x/game.tileSize)
					{
						leftPressed=true;
					}else
					{
						rightPressed=false;
						leftPressed=false;
						if(targetY >game.player.y/game.tileSize)
						{
							downPressed=true;
						}else
							if (targetY<game.player.y/game.tileSize)
							{
								upPressed=true;	
							}else{
								
								clearInput();
								game.resetPlayer();
								if(autoMoving)
							{autoMoveSteps++;
							}
						}}
				}
					// Ends a scripted hold once animTick exceeds followActorId, resetting both
					// fields and counting a step when in scripted mode.
					if(holdActive)
					{
						if(animTick>followActorId)
						{
							if(autoMoving)
									autoMoveSteps++;
							animTick=0;
							holdActive=false;
							followActorId=0;}
						}
					   
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} 
 
}
