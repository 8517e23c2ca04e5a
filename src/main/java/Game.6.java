/*
 * Runs one screen of a game on an MIDP Canvas. It shows speech bubbles whose text is typed out two
 * lines at a time, switches between screen states and frees their resources, loads CG images,
 * handles confirm and back keys after a message or a choice, and steps animated effects and hazard
 * sprites. startDialogue fills labels2, lineIndex and charProgress. advanceDialogue then reads and
 * resets them on each tick, so startDialogue must run before advanceDialogue. The static key flags
 * are shared by every method here, and each handler clears them with clearInput after it acts on a
 * press. That way one press is never used twice.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are static, so input flags, screen size and timers hold one shared value for the
 * whole class rather than one per instance.
 */
public final class Game extends Canvas implements Runnable
{
    /**
     * The default screen size. Wrap widths are derived from the width, so a different value
     * changes where dialogue and tip lines break.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Set to true when a dialogue starts and when a hazard hits, so that the next frame redraws.
     */
    public static boolean dirty = false;
    String[] labels = null;
    private String[] names = null;
    /**
     * Cleared by hideNotify, which records in confirmPending whether it was on before.
     */
    static boolean musicOn = false;
    private int sceneId = 0;
    private int frameTick2 = 0;
    /**
     * Reset to zero by every setState call, and again by some of its cases.
     */
    private static int tickCounter = 0;
    /**
     * Index of the first of the two wrapped lines now shown. It moves in steps of two.
     */
    private int lineIndex;
    /**
     * The wrapped lines of the current dialogue. If reading or wrapping the text throws, it holds
     * a single empty line instead.
     */
    private String[] labels2 = null;
    /**
     * Holds the sayId of the open dialogue, so advanceDialogue can choose what happens when that
     * dialogue closes.
     */
    private int fadeLevel = 0;
    /**
     * Both states start at -1, so the first assignment always differs from the starting value.
     */
    private static int screenState = -1;
    private static int gameState = -1;
    /**
     * Counts frames in the current state. setState and the dialogue code reset it to zero, and
     * updateInteraction ignores keys until it passes 30.
     */
    public static int frameTick = 0;
    /**
     * These flags stay set until some handler calls clearInput. Every branch that acts on a press
     * clears them first, so one key press triggers one action.
     */
    static boolean confirmPressed = false;
    static boolean backPressed = false;
    static boolean actionPressed = false;
    static boolean otherKeyPressed = false;
    private static boolean anyKeyHeld = false;
    static boolean inputBlocked = false;
    /**
     * Number of used slots in sprites. Loops over sprites stop here, not at the array length.
     */
    private int spriteCount;
    private static int effectCount;
    private Actor player = null;
    /**
     * Fixed capacity of 100 sprites and 100 effects per scene.
     */
    private Actor[] sprites = new Actor[100];
    private HitBox[] effects = new HitBox[100];
    private static BitmapFont saveStore;
    static boolean pauseFlag = false;
    static int eventCount = 0;
    private Menu inputHandler = null;
    private static SpriteAnim activeAnim = null;
    private static Image[] cgImages = null;
    private Image radishImage = null;
    private Image soulImage = null;
    private Image bubbleImage = null;
    static int fadeAlpha = 0;
    /**
     * Number of characters revealed per dialogue tick. It is 1 normally and 6 after the player
     * presses a key before the text has finished.
     */
    private int cartoonSpeed = 1;
    private Image bubbleImage2 = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private String[] mapHints = null;
    private String[] itemNames = null;
    private int cgIndex;
    private Image[] cgFrames;
    private static boolean hidden = false;
    private static boolean confirmPending = false;
    private boolean hasKey;
    private boolean deathPending;
    private boolean dialogOpen;
    private boolean triggerOnClose;
    private boolean isStunned;
    private boolean buttonPressed;
    private int choiceIndex2;
    private int scrollX;
    private int scrollY;
    /**
     * Two reveal counters, one for each visible line. Index 0 is line lineIndex and index 1 is
     * line lineIndex+1.
     */
    private int[] charProgress;
    static PlotState currentStage;
    public static Image[] uiImages = null;
    public Image[] buttonImages;
    private Image avatarImage;
    public static Image arrowImage = null;
    public static Image hintImage = null;
    public static Image finishImage = null;
    static int fadeTimer = 0;
    /**
     * Indexed by autoMoveSteps. Column 1 holds the event code that updateInteraction applies when
     * a scripted message is dismissed.
     */
    private int[][] attrMap;
    private boolean isSpeaking;
    private boolean inDialog;
    private boolean autoMoving;
    /**
     * Counts scripted steps that are done. Both closing a dialogue and dismissing a message add
     * one while autoMoving is set.
     */
    private int autoMoveSteps;
    static int chapter = 0;

    /**
     * Opens a speech bubble for speaker sayId. It loads a portrait for a few speakers and renders
     * the speaker's name into a bar with a transparent background. It then chooses the text from
     * the say file variant or from progress flags, and for some ids it starts a cartoon instead of
     * showing text. Text has 6 chars on an example width to show how it wraps: if charWidth were
     * 12 on a 240-pixel screen, the bubble width would be (20 - 1) * 12 = 228 pixels.
     */
    private void startDialogue(int sayId, int variant)
    {
    	int bubbleW = (screenWidth / Tools.charWidth - 1) * Tools.charWidth;
    	
    	// With gameState 10 the call returns before touching any dialogue state, so a bubble that
    	// is already open keeps its text and progress.
    	if (gameState == 10)
    	{
    		return;
    	}
    	
    	bubbleImage2 = null;
    	cartoonSpeed = 1;
    	inDialog = true;
    	// A new pair of counters is created on each call. advanceDialogue reads this array, so it
    	// depends on this method having run first.
    	charProgress = new int[2];
    	
    	charProgress[0] = 0;
    	charProgress[1] = 0;
    	labels2 = null;
    	// This is read when the dialogue closes, which is why special ids such as 49, 50 and 51
    	// get their closing actions there.
    	fadeLevel = sayId;
    	
    	// Only speakers 1, 2, 4 and 20 get a portrait. For every other id the avatar stays null.
    	avatarImage = null;
    	
    	if (sayId == 1)
    	{
    		avatarImage = Tools.loadImage("/game_ui/head0.png");
    	}
    	
    	if (sayId == 2)
    	{
    		avatarImage = Tools.loadImage("/game_ui/head1.png");
    	}
    	
    	if (sayId == 4)
    	{
    		avatarImage = Tools.loadImage("/game_ui/head2.png");
    	}
    	
    	if (sayId == 20)
    	{
    		avatarImage = Tools.loadImage("/game_ui/head3.png");
    	}
    	
    	// The name comes from characterNames indexed by sayId, so sayId must lie inside that
    	// array.
    	String displayName = Characters.characterNames[sayId];
    	int nameBarHeight = -1;
    	
    	String text = displayName;
    	// The bar is 12 pixels per character plus 2 and always 14 pixels high. For example, a
    	// four-character name gives a 50 by 14 bar.
    	int nameBarWidth = 2 + 12 * displayName.length();
    	nameBarHeight = 14;
    	Image nameBar = Image.createImage(nameBarWidth, nameBarHeight);
    	Graphics g = nameBar.getGraphics();
    	
    	// the background colour is made transparent below, leaving only the text
    	g.setColor(199 << 16 | 237 << 8 | 204);
    	g.fillRect(0, 0, nameBarWidth, nameBarHeight);
    	g.setColor(-1);
    	
    	saveStore.drawText(g, text, 1, 1, 0);
    	int[] pixels = new int[nameBarWidth * nameBarHeight];
    	
    	nameBar.getRGB(pixels, 0, nameBarWidth, 0, 0, nameBarWidth, nameBarHeight);
    	
    	// getRGB returns opaque ARGB pixels. Masking with 0xFFFFFF keeps the colour but sets alpha
    	// to zero, and only pixels that exactly match the fill colour are changed. Anti-aliased
    	// edges of the text stay opaque.
    	for (int k = 0; k < pixels.length; k++)
    	{
    		if (((pixels[k]) & 0xFFFFFF) == (199 << 16 | 237 << 8 | 204))
    		{
    			pixels[k] = ((pixels[k]) & 0xFFFFFF);
    		}
    	}
    	
    	// processAlpha is true, so the pixels whose alpha was cleared really become transparent in
    	// the new image.
    	nameBar = Image.createRGBImage(pixels, nameBarWidth, nameBarHeight, true);
    	bubbleImage2 = nameBar;
    	// Input is cleared so the key that opened the dialogue is not also taken by
    	// advanceDialogue as a request to skip.
    	clearInput();
    	
    	try
    	{
    		// While a script runs, the caller's variant is used as given, and this test comes
    		// before every special sayId below.
    		if (autoMoving)
    		{
    			String content = Tools.readText("/say/" + sayId + ".say", variant);
    			
    			labels2 = Tools.wrapText(content, bubbleW);
    		}
    		else if (sayId == 51)
    		{
    			labels2 = Tools.wrapText(GameText.messages[2], bubbleW);
    		}
    		else if (sayId == 47)
    		{
    			// Only in scene 69 do these ids skip the bubble. The return also skips the
    			// frameTick reset and the setState2(10) call at the end.
    			if (sceneId == 69)
    			{
    				setState2(11);
    				startCartoonSilent(100);
    				return;
    			}
    		}
    		else if (sayId == 48)
    		{
    			if (sceneId == 69)
    			{
    				setState2(11);
    				startCartoonSilent(100);
    				return;
    			}
    		}
    		else if (sayId == 49)
    		{
    			labels2 = Tools.wrapText("准备好回去了吗？", bubbleW);
    		}
    		else if (sayId == 50)
    		{
    			// Counts inventory entries with index 24 or 25. The variant becomes 1 once two are
    			// found. A duplicate counts too, so two entries with index 24 also give 2.
    			int count = 0;
    			
    			if (currentStage.inventory.entries != null)
    			{
    				for (int k = 0; k < currentStage.inventory.entries.length; k++)
    				{
    					if (currentStage.inventory.entries[k].index == 24 || currentStage.inventory.entries[k].index == 25)
    					{
    						count++;
    					}
    				}
    			}
    			
    			if (count < 2)
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/50.say", 0), bubbleW);
    			}
    			else
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/50.say", 1), bubbleW);
    			}
    		}
    		else if (sayId == 52)
    		{
    			// When the progress entry is available, an unlock and a cartoon replace the text.
    			// Otherwise variant 4 is shown.
    			if (ProgressData.isAvailable(sayId))
    			{
    				DialogScreen.markUnlocked(1);
    				setState2(11);
    				startCartoonSilent(103);
    				return;
    			}
    			else
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 4), bubbleW);
    			}
    		}
    		else if (sayId == 53)
    		{
    			if (ProgressData.isAvailable(sayId))
    			{
    				DialogScreen.markUnlocked(3);
    				setState2(11);
    				startCartoonSilent(106);
    				return;
    			}
    			else if (ProgressData.states[sayId] == 2)
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 3), bubbleW);
    			}
    			else
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 0), bubbleW);
    			}
    		}
    		else if (sayId == 54)
    		{
    			if (ProgressData.isAvailable(sayId))
    			{
    				DialogScreen.markUnlocked(0);
    				setState2(11);
    				startCartoonSilent(102);
    				return;
    			}
    			else
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 5), bubbleW);
    			}
    		}
    		else if (sayId == 43)
    		{
    			// Ids 43 and 44 mark themselves done (state 2) the first time they are available.
    			// The sayId 45 branch below checks for that state on both of them.
    			if (ProgressData.isAvailable(sayId))
    			{
    				ProgressData.states[sayId] = 2;
    				applySpriteSpeed(sayId);
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 1), bubbleW);
    			}
    			else
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 0), bubbleW);
    			}
    		}
    		else if (sayId == 44)
    		{
    			if (ProgressData.isAvailable(sayId))
    			{
    				ProgressData.states[sayId] = 2;
    				applySpriteSpeed(sayId);
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 1), bubbleW);
    			}
    			else
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 0), bubbleW);
    			}
    		}
    		else if (sayId == 45)
    		{
    			// Three cases for id 45. State 0 plays cartoon 104. State 1 plays cartoon 105 only
    			// when 43 and 44 are both 2, and otherwise shows variant 2. Any other state shows
    			// variant 3.
    			if (ProgressData.states[sayId] == 0)
    			{
    				setState2(11);
    				startCartoonSilent(104);
    				return;
    			}
    			else if (ProgressData.states[sayId] == 1)
    			{
    				if (ProgressData.states[43] == 2 && ProgressData.states[44] == 2)
    				{
    					setState2(11);
    					startCartoonSilent(105);
    					return;
    				}
    				else
    				{
    					labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 2), bubbleW);
    				}
    			}
    			else
    			{
    				labels2 = Tools.wrapText(Tools.readText("/say/" + sayId + ".say", 3), bubbleW);
    			}
    		}
    		else if (sayId == 12)
    		{
    			labels2 = Tools.wrapText("快去完成你的任务吧！", bubbleW);
    		}
    		else
    		{
    			// Every id without a special case reads the caller's variant from its own say
    			// file.
    			String content = Tools.readText("/say/" + sayId + ".say", variant);
    			
    			labels2 = Tools.wrapText(content, bubbleW);
    		}
    	}
    	catch (Exception ex)
    	{
    		labels2 = new String[1];
    		labels2[0] = "";
    	}
    	
    	frameTick = 0;
    	lineIndex = 0;
    	
    	dirty = true;
    	setState2(10);
    }
    
    /**
     * Called once per tick while a bubble is open. It reveals the first visible line cartoonSpeed
     * characters at a time and then the second one. A key press either jumps to the next pair of
     * lines or, on the last page, closes the bubble and runs the closing action chosen by
     * fadeLevel.
     */
    private void advanceDialogue()
    {
    	try
    	{
    		if (charProgress[0] < labels2[lineIndex].length())
    		{
    			// Adding cartoonSpeed can overshoot the length, for example a count of 8 plus 6 on
    			// a 10-character line gives 14. The else branch pulls the count back to the length
    			// on the next tick, and every check below uses >=.
    			charProgress[0] += cartoonSpeed;
    		}
    		else
    		{
    			charProgress[0] = labels2[lineIndex].length();
    			
    			// The second line starts only after the first is fully shown, and only when a
    			// second line exists.
    			if (labels2.length > lineIndex + 1 && charProgress[0] == labels2[lineIndex].length())
    			{
    				if (charProgress[1] < labels2[lineIndex + 1].length())
    				{
    					charProgress[1] += cartoonSpeed;
    				}
    				else
    				{
    					charProgress[1] = labels2[lineIndex + 1].length();
    				}
    			}
    		}
    		
    		// Tests for the last page. With 5 lines, lineIndex 0 gives 1 >= 4, which is false, and
    		// lineIndex 4 gives 5 >= 4, which is true. With 4 lines, lineIndex 2 gives 3 >= 3,
    		// which is true. A single line is the last page at once.
    		if (lineIndex + 1 >= labels2.length - 1)
    		{
    			if (actionPressed || confirmPressed)
    			{
    				clearInput();
    				
    				if (charProgress[0] >= labels2[lineIndex].length() && (labels2.length <= lineIndex + 1 || charProgress[1] >= labels2[lineIndex + 1].length()))
    				{
    					frameTick = 0;
    					lineIndex = 0;
    					charProgress[0] = 0;
    					charProgress[1] = 0;
    					bubbleImage2 = null;
    					
    					// The markers of all used sprites are cleared, so no sprite stays
    					// highlighted after the bubble closes.
    					for (int k = 0; k < spriteCount; k++)
    					{
    						if (sprites[k] != null)
    						{
    							sprites[k].showMarker = false;
    						}
    					}
    					
    					inDialog = false;
    					
    					if (autoMoving)
    					{
    						autoMoveSteps++;
    					}
    					
    					// fadeLevel still holds the sayId the dialogue was opened with. Ids 51, 49
    					// and 50 each have their own follow-up, and every other id returns to
    					// state 11.
    					if (fadeLevel == 51)
    					{
    						setState2(30);
    					}
    					else if (fadeLevel == 49)
    					{
    						showInterruptibleDialog("是否返回七夕城？", true, 0);
    					}
    					else if (fadeLevel == 50)
    					{
    						// This repeats the item count from startDialogue. The move to scene 69
    						// happens only when the count is exactly 2, and otherwise no state
    						// change is made here.
    						int count = 0;
    						
    						if (currentStage.inventory.entries != null)
    						{
    							for (int k = 0; k < currentStage.inventory.entries.length; k++)
    							{
    								if (currentStage.inventory.entries[k].index == 24 || currentStage.inventory.entries[k].index == 25)
    								{
    									count++;
    								}
    							}
    						}
    						
    						if (count == 2)
    						{
    							DialogScreen.markUnlocked(4);
    							moveToTile(69, 9, 10, 2);
    						}
    					}
    					else
    					{
    						setState2(11);
    					}
    				}
    				else
    				{
    					// A press before the page has finished only speeds up the reveal to 6
    					// characters per tick. A second press is needed to move on.
    					cartoonSpeed = 6;
    				}
    			}
    		}
    		else if (actionPressed || confirmPressed)
    		{
    			clearInput();
    			
    			if (charProgress[0] >= labels2[lineIndex].length() && (labels2.length <= lineIndex + 1 || charProgress[1] >= labels2[lineIndex + 1].length()))
    			{
    				// The next page starts two lines later with both counters at zero and normal
    				// speed again.
    				lineIndex += 2;
    				charProgress[0] = 0;
    				charProgress[1] = 0;
    				cartoonSpeed = 1;
    			}
    			else
    			{
    				cartoonSpeed = 6;
    			}
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Stores the new screen state and repaints at once, before counters and input are reset. Each
     * case then frees or resets what that state needs. Cases 2, 4, 6 and 45 drop actors and cached
     * images, and cases 5 and 46 only delegate to setState2(11).
     */
    final void setState(int state)
    {
        screenState = state;
        repaint();
        // serviceRepaints blocks until the pending paint is done, so the frame for the new state
        // is drawn before the resources below are freed.
        serviceRepaints();
        frameTick = 0;
        tickCounter = 0;
        clearInput();
        int spare = 0;
        
        switch (state)
        {
        case 0:
            return;
            
        case 1:
            tickCounter = 0;
            cgImages = null;
            return;
            
        case 2:
            inputHandler = null;
            // gameState is set to 0 and then to 1, so it ends as 1.
            gameState = 0;
            fadeAlpha = 0;
            gameState = 1;
            labels = null;
            names = null;
            // A random tip is wrapped two characters narrower than the screen. For example, with a
            // 240-pixel width and 12-pixel characters it wraps at 216 pixels.
            int index = Tools.random(0, GameText.tips.length - 1);
            itemNames = Tools.wrapText(GameText.tips[index], (screenWidth / Tools.charWidth - 2) * Tools.charWidth);
            repaint();
            serviceRepaints();
            scrollX = 0;
            scrollY = 0;
            tickCounter = 0;
            spriteCount = 0;
            effectCount = 0;
            player = null;
            releaseImages();
            Game.clearImageCache();
            buttonImages = null;
            uiImages = null;
            arrowImage = null;
            fadeTimer = 0;
            return;
            
        case 3:
            offsetX = 0;
            offsetY = 0;
            frameTick2 = 0;
            
            // Refreshes the three slots, numbered 0 to 2.
            for (int k = 0; k < 3; k++)
            {
                updateSlot(k);
            }
            
            gameState = 1;
            return;
            
        case 4:
            inputHandler = null;
            gameState = 0;
            cgFrames = null;
            labels = null;
            names = null;
            mapHints = null;
            tickCounter = 0;
            player = null;
            spriteCount = 0;
            effectCount = 0;
            int index4 = Tools.random(0, GameText.tips.length - 1);
            itemNames = Tools.wrapText(GameText.tips[index4], (screenWidth / Tools.charWidth - 2) * Tools.charWidth);
            releaseImages();
            Game.clearImageCache();
            repaint();
            serviceRepaints();
            return;
            
        case 5:
            setState2(11);
            return;
            
        case 6:
            cgFrames = null;
            gameState = 0;
            mapHints = null;
            tickCounter = 0;
            player = null;
            spriteCount = 0;
            effectCount = 0;
            int index6 = Tools.random(0, GameText.tips.length - 1);
            itemNames = Tools.wrapText(GameText.tips[index6], (screenWidth / Tools.charWidth - 2) * Tools.charWidth);
            releaseImages();
            Game.clearImageCache();
            repaint();
            serviceRepaints();
            return;
            
        case 7:
            cgIndex = 0;
            gameState = 0;
            return;
            
        case 45:
            labels = null;
            names = null;
            mapHints = null;
            player = null;
            spriteCount = 0;
            effectCount = 0;
            hintImage = null;
            finishImage = null;
            clearMapImage();
            releaseImages();
            Game.clearImageCache();
            
            // State 45 nulls every element of both arrays, not only the used ones, so no reference
            // stays behind in a slot above the counts.
            for (int k = 0; k < effects.length; k++)
            {
                effects[k] = null;
            }
            
            effectCount = 0;
            
            for (int k = 0; k < sprites.length; k++)
            {
                sprites[k] = null;
            }
            
            spriteCount = 0;
            repaint();
            serviceRepaints();
            return;
            
        case 46:
            setState2(11);
            return;
            
        case 47:
            return;
            
        default:
            return;
        }
    }
    
    /**
     * Loads six CG images and the map background. repaintFrame is called between the loads, so the
     * screen keeps updating while the images load, and setState(7) then resets cgIndex to 0.
     */
    private void loadCgImages()
    {
        repaintFrame();
        repaintFrame();
        repaintFrame();
        cgFrames = new Image[7];
        
        // The loop stops one slot short, so cg0 to cg5 fill slots 0 to 5 and slot 6 is left for
        // the background.
        for (int k = 0; k < cgFrames.length - 1; k++)
        {
            cgFrames[k] = Tools.loadImage("/cg/cg" + k + ".png");
        }
        
        repaintFrame();
        cgFrames[6] = Tools.loadImage("/scene/mapback.jpg");
        repaintFrame();
        repaintFrame();
        repaintFrame();
        repaintFrame();
        repaintFrame();
        repaintFrame();
        setState(7);
    }
    
    /**
     * Handles keys after a message. When dialogOpen is set it is a yes/no choice: back marks a
     * refusal and confirm runs the choice, including trading stones for an artifact in scenes 11,
     * 14, 20 and 30. Otherwise, once the message has been shown for more than 30 frames, any key
     * dismisses it and applies the current script event. A refusal always ends with the player
     * stepped back one tile.
     */
    private void updateInteraction()
    {
        if (dialogOpen)
        {
            if (backPressed)
            {
                clearInput();
                // hasKey is used here as a refusal flag. It is checked after the confirm branch
                // and sends the player back one tile.
                hasKey = true;
            }
            else if (actionPressed || confirmPressed)
            {
                clearInput();
                hasKey = false;
                
                if (isStunned)
                {
                    if (choiceIndex2 == 0)
                    {
                        setState2(20);
                    }
                }
                else
                {
                    // When buttonPressed is false, confirming plays the cartoon for the current
                    // chapter and returns. The artifact checks are skipped.
                    if (!buttonPressed)
                    {
                        setState2(11);
                        startCartoon(chapter);
                        return;
                    }
                    
                    // The same exchange is used in four scenes. An inventory entry with index 4
                    // and a level of at least 4 loses 4 levels, the scene's artifact slot is
                    // unlocked, and the sprite is hidden, recorded and made non-solid. Without
                    // such an entry, or with a lower level, the shortage message is shown.
                    if (sceneId == 11)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.entries[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.entries[k].level >= 4)
                                    {
                                        currentStage.inventory.removeItem(currentStage.inventory.entries[k].index, 4);
                                        showDialog("获得【神器】\n定海珠", false);
                                        sprites[player.spriteIndex].visible = false;
                                        markTriggerFlag(sceneId, player.spriteIndex);
                                        ArtifactMenu.unlocked[2] = true;
                                        player.solid = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                    
                    if (sceneId == 14)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.entries[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.entries[k].level >= 4)
                                    {
                                        currentStage.inventory.removeItem(currentStage.inventory.entries[k].index, 4);
                                        showDialog("获得【神器】\n风火珠", false);
                                        sprites[player.spriteIndex].visible = false;
                                        markTriggerFlag(sceneId, player.spriteIndex);
                                        ArtifactMenu.unlocked[3] = true;
                                        player.solid = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                    
                    if (sceneId == 20)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.entries[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.entries[k].level >= 4)
                                    {
                                        currentStage.inventory.removeItem(currentStage.inventory.entries[k].index, 4);
                                        showDialog("获得【神器】\n翻天印", false);
                                        sprites[player.spriteIndex].visible = false;
                                        markTriggerFlag(sceneId, player.spriteIndex);
                                        ArtifactMenu.unlocked[4] = true;
                                        player.solid = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                    
                    if (sceneId == 30)
                    {
                        boolean has = false;
                        
                        if (currentStage.inventory.entries != null)
                        {
                            for (int k = 0; k < currentStage.inventory.entries.length; k++)
                            {
                                if (currentStage.inventory.entries[k].index == 4)
                                {
                                    has = true;
                                    
                                    if (currentStage.inventory.entries[k].level >= 4)
                                    {
                                        currentStage.inventory.removeItem(currentStage.inventory.entries[k].index, 4);
                                        showDialog("获得【神器】\n诛仙剑", false);
                                        sprites[player.spriteIndex].visible = false;
                                        markTriggerFlag(sceneId, player.spriteIndex);
                                        ArtifactMenu.unlocked[1] = true;
                                        player.solid = false;
                                    }
                                    else
                                    {
                                        showDialog("缺少足够的淬火玄石", false);
                                    }
                                }
                            }
                        }
                        
                        if (!has)
                        {
                            showDialog("缺少足够的淬火玄石", false);
                        }
                    }
                }
            }
            
            if (hasKey)
            {
                setState2(11);
                
                // The player takes one step against their facing: 2 and 3 swap, and 0 and 1 swap.
                // For example, a player facing 2 moves in direction 3, which backs them off the
                // tile that opened the prompt.
                if (player.direction == 2)
                {
                    setMoveDirection(3, 1);
                }
                else if (player.direction == 3)
                {
                    setMoveDirection(2, 1);
                }
                else if (player.direction == 0)
                {
                    setMoveDirection(1, 1);
                }
                else if (player.direction == 1)
                {
                    setMoveDirection(0, 1);
                }
            }
        }
        else
        {
            if (isSpeaking)
            {
                if (actionPressed || confirmPressed)
                {
                    clearInput();
                }
            }
            else
            {
                // The 30-frame wait stops a key that is still held from the previous screen from
                // dismissing the message at once.
                if (frameTick > 30 && anyKeyHeld)
                {
                    clearInput();
                    
                    if (!hasKey)
                    {
                        if (autoMoving)
                        {
                            // Applies the event code of the current script step. Code 10 unlocks
                            // artifact 0 and hides kind-68 sprites. Code 20 re-equips the four
                            // slots and resets the six slot levels to -1, except slot 0 which
                            // becomes 0. The codes 40, 43, 44, 62, 72 and 89 add, swap or remove
                            // single items.
                            if (attrMap[autoMoveSteps][1] == 10)
                            {
                                ArtifactMenu.unlocked[0] = true;
                                ProgressData.flags[1][0] = true;
                                
                                for (int k = 0; k < spriteCount; k++)
                                {
                                    if (sprites[k].kind == 68)
                                    {
                                        sprites[k].visible = false;
                                    }
                                }
                            }
                            
                            if (attrMap[autoMoveSteps][1] == 20)
                            {
                                for (int k = 0; k < 4; k++)
                                {
                                    currentStage.setEquippedItem(k, currentStage.positionOffsets[k]);
                                }
                                
                                currentStage.updateLevel(1);
                                PlotState.slotLevels = new int[6];
                                
                                for (int k = 0; k < PlotState.slotLevels.length; k++)
                                {
                                    PlotState.slotLevels[k] = -1;
                                }
                                
                                PlotState.slotLevels[0] = 0;
                                currentStage.rebuildActiveSlots();
                            }
                            
                            if (attrMap[autoMoveSteps][1] == 40)
                            {
                                currentStage.inventory.addItem(11, 1);
                            }
                            
                            if (attrMap[autoMoveSteps][1] == 43)
                            {
                                currentStage.inventory.removeItem(11, 1);
                                currentStage.inventory.addItem(12, 1);
                            }
                            
                            if (attrMap[autoMoveSteps][1] == 44)
                            {
                                currentStage.inventory.removeItem(12, 1);
                            }
                            
                            if (attrMap[autoMoveSteps][1] == 62)
                            {
                            	currentStage.inventory.addItem(10, 1);
                            }
                            
                            if (attrMap[autoMoveSteps][1] == 72)
                            {
                            	currentStage.inventory.addItem(13, 1);
                            }
                            
                            if (attrMap[autoMoveSteps][1] == 89)
                            {
                            	currentStage.inventory.removeItem(14, 1);
                            }
                            
                            // The step count is raised after the event is applied, so the next
                            // dismissal reads the next row of attrMap.
                            autoMoveSteps++;
                        }
                        
                        // When the message was shown from screen state 3, dismissing it goes to
                        // state 1 instead of back into the game.
                        if (screenState == 3)
                        {
                            setState2(1);
                            return;
                        }
                        
                        if (triggerOnClose && choiceIndex2 == 0)
                        {
                            triggerEvent(1);
                        }
                        
                        setState2(11);
                        return;
                    }
                    
                    setState2(11);
                    
                    if (player.direction == 2)
                    {
                        setMoveDirection(3, 1);
                    }
                    else if (player.direction == 3)
                    {
                        setMoveDirection(2, 1);
                    }
                    else if (player.direction == 0)
                    {
                        setMoveDirection(1, 1);
                    }
                    else if (player.direction == 1)
                    {
                        setMoveDirection(0, 1);
                    }
                }
            }
        }
    }
    
    /**
     * Clears input so no key stays pressed while the canvas is hidden. It then turns music off and
     * records in confirmPending whether music had been on.
     */
    protected final void hideNotify()
    {
        clearInput();
        hidden = true;
        
        if (musicOn)
        {
            confirmPending = true;
        }
        
        musicOn = false;
    }
    
    protected final void showNotify()
    {
    }
    
    /**
     * Advances the animation of each active effect among the first effectCount slots. Null or
     * inactive slots are skipped.
     */
    private void updateEffects()
    {
        for (int k = 0; k < effectCount; k++)
        {
            if (effects[k] != null && effects[k].active)
            {
                HitBox ca = effects[k];
                
                if (ca.active)
                {
                    ca.sprite.advance();
                }
            }
        }
    }
    
    /**
     * Runs a three-state cycle for visible kind-67 sprites. One randomly chosen index may start
     * the cycle each call, going from 0 to 1. State 1 moves to 2 when its animation finishes, and
     * state 2 returns to 0 when it finishes. The checks run one after another, so a sprite can go
     * from 1 to 2 and be tested as 2 in the same call.
     */
    private void updateTriggers()
    {
        int ctrlIndex = Tools.random(0, spriteCount - 1);
        
        for (int k = 0; k < spriteCount; k++)
        {
            if (sprites[k] != null && sprites[k].visible && sprites[k].kind == 67)
            {
                if (k == ctrlIndex && sprites[k].state == 0)
                {
                    sprites[k].setState(1);
                }
                
                if (sprites[k].state == 1 && sprites[k].finished())
                {
                    sprites[k].setState(2);
                }
                
                if (sprites[k].state == 2)
                {
                    if (sprites[k].finished())
                    {
                        sprites[k].setState(0);
                    }
                    
                    // Contact during state 2 sets sprites[0] to state 8 once. deathPending stops
                    // later contacts from setting it again.
                    if (!deathPending && sprites[k].touches(player))
                    {
                        sprites[0].setState(8);
                        clearInput();
                        dirty = true;
                        deathPending = true;
                    }
                }
            }
        }
    }
}
