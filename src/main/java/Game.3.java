/*
 * Renders one frame of a tile-mapped game screen on a MIDP Canvas: a scrolling tile map, animated
 * map effects, depth-sorted sprites, and then UI layers chosen by a static game-state code.
 * drawGame keeps an off-screen map buffer one tile larger than the view. On a full redraw it
 * paints every visible tile of every layer; otherwise it shifts the buffer by one tile and paints
 * only the newly exposed column or row, using lastTileX and lastTileY to know which tile sits at
 * the buffer origin. Camera offsets, sprite and effect arrays, dialog lines and flags such as
 * inCutscene, spotlight and flashing are set elsewhere and read here each frame. Some drawing
 * steps also change state: the flash counter moves toward state 45, dialog and CG display clear
 * inputEnabled, and a CG skip advances cgIndex.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that also implements Runnable; the instance fields hold per-frame drawing state, while
 * the static ones (screen size, gameState, frame counters, shared images) are shared with other
 * code through the class.
 */
public final class Game extends Canvas implements Runnable {
    /**
     * Default logical screen size in pixels; layout below is computed from these values, for
     * example the top name panel at x = (240 - 90) >> 1 = 75.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * drawGame clears this on every frame a dialog is drawn or the CG skip prompt is up; in this
     * method only a CG skip during a cutscene sets it back to true.
     */
    public static boolean inputEnabled = false;
    String[] textLines = null;
    static boolean hasNewMessage = false;
    private int sceneId = 0;
    private static int globalCounter = 0;
    private int lineIndex;
    private String[] dialogLines = null;
    private int speakerSide = 0;
    /**
     * Mode code read by drawGame: 10 dialog, 12 info panel, 14 popup box, 15 sub-screen, 16
     * scrolling text, 17 paged list, 20 world map, 30 and 31 system menu; it starts at -1.
     */
    private static int gameState = -1;
    /**
     * Frame counter read by the blink test of the edge arrow.
     */
    public static int frameTick = 0;
    static boolean skipPressed = false;
    static boolean musicOn = false;
    private int spriteCount;
    private static int effectCount;
    /**
     * Its nameIndex picks the name shown in the top panel, and 0 there suppresses the panel.
     */
    private Sprite player = null;
    /**
     * Fixed capacity of 100; drawing scans only the first spriteCount slots, and slot 0 gets
     * special layering through playerOnTop.
     */
    private Sprite[] sprites = new Sprite[100];
    /**
     * Up to 100 map effects, drawn before the sprites from slot 0 to effectCount - 1; null slots
     * are skipped.
     */
    private MapObject[] effects = new MapObject[100];
    public static int dialogTick = 0;
    static int menuTick = 0;
    private static Image letterboxImage = null;
    private static Animation arrowSprite = null;
    private Image panelImage = null;
    private Image[] softkeyImages = null;
    private Image wholeMapImage = null;
    /**
     * Frames the current CG has been on screen; the skip prompt appears once this passes 10.
     */
    private int cgTimer = 0;
    private Image speakerNameImage = null;
    private int idleTimer = 0;
    private int selectedIndex;
    private int arrowDirection;
    private boolean showArrow;
    private int targetIndex;
    private boolean playerOnTop;
    /**
     * A world position x is drawn at x + cameraX, so the view's left edge is at world x -cameraX
     * and moving right makes cameraX more negative.
     */
    private int cameraX;
    private int cameraY;
    private Image tileset;
    private int layerCount;
    /**
     * Off-screen image holding viewCols + 1 by viewRows + 1 tiles, starting at tile (lastTileX,
     * lastTileY), and drawn to the screen with a sub-tile offset.
     */
    private Image mapBuffer;
    /**
     * Scratch image used to move bands of mapBuffer by one tile, so the buffer is copied through
     * it and never onto itself.
     */
    private Image stripBuffer;
    private Graphics mapGraphics;
    private Graphics stripGraphics;
    private int mapCols;
    private int mapRows;
    private int tileWidth;
    private int tileHeight;
    /**
     * Tile index by [layer][column][row]; negative values mean no tile, so a byte allows tile
     * numbers 0 to 127.
     */
    private byte[][][] tileLayers;
    /**
     * Same shape as tileLayers; a value of 1, 2 or 3 selects a transformed draw, and any other
     * value selects a plain one.
     */
    private byte[][][] tileFlips;
    private int tileSize;
    /**
     * When true, the next frame repaints the whole buffer and then clears the flag; the
     * incremental path shifts by exactly one tile, so a larger camera jump needs this flag to
     * repaint correctly.
     */
    private boolean redrawMap;
    private int viewCols;
    private int viewRows;
    /**
     * Tile column and row at the mapBuffer origin after the last paint; comparing them with the
     * current camera tile decides which incremental shift runs.
     */
    private int lastTileX;
    private int lastTileY;
    /**
     * Typing progress for the two dialog lines on screen: index 0 for the upper line and 1 for the
     * lower.
     */
    private int[] charProgress;
    private boolean flashing;
    /**
     * Frames of the current flash; it is reset to 0 on any frame where flashing is off.
     */
    private int flashCount;
    private GameMenu systemMenu;
    public static int menuPage = 0;
    private static InfoPanel infoPanel = null;
    public static Image[] uiImages = null;
    private Image portraitImage;
    private static Image dialogBoxImage = null;
    static Image nameBoxImage = null;
    private boolean spotlight;
    private static boolean isCgShowing = false;
    private int spotlightId;
    private int spotlightId2;
    private boolean showEmote;
    private int emoteTargetId;
    private boolean inCutscene;
    private boolean hideLetterbox;
    private int cgIndex;
    private String[] popupLines;
    private boolean showOverlay;
    private Image cgImage;
    private int[] overlayArgs;
    /**
     * How far the cutscene bars have slid in: the top row is drawn at y = -32 + offset and the
     * bottom row at screenHeight - offset.
     */
    private int letterboxOffset;
    private Animation cgSprite;
    private int listSelection;
    private String[][] listPages;
    private String[] listTitles;
    /**
     * Indexed by sceneId - 60 for scenes 60 and above; for example, sceneId 68 selects index 8.
     */
    public static final String[] regionNames = {"", "", "", "", "", "", "", "", "无霜城结界", "南北之极", "大地图"};

    /**
     * Paints one frame back to front (map, effects, sorted sprites, overlays, then state-specific
     * UI), so anything drawn later covers earlier layers; an exception ends the frame where it was
     * thrown.
     */
    private void drawGame(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            GfxUtil.resetClip(g);
            if (this.redrawMap) {
                // rebuild the whole map buffer
                for (int layer = 0; layer < this.layerCount; layer++) {
                    Image image = this.tileset;
                    // Tile at the left screen edge: with cameraX = -50 and tileSize 16, 50 / 16
                    // gives column 3.
                    int startCol = -this.cameraX / this.tileSize;
                    int startRow = -this.cameraY / this.tileSize;
                    // The extra column and row cover the partly visible tiles at the far edges
                    // when the camera is not tile-aligned.
                    int endCol = startCol + this.viewCols + 1;
                    int endRow = startRow + this.viewRows + 1;
                    // Tiles per row of the tileset image, used to turn a tile index into a source
                    // position.
                    int tilesPerRow = this.tileset.getWidth() / this.tileSize;
                    for (int row = startRow; row < endRow; row++) {
                        int drawY = (row - startRow) * this.tileSize;
                        // Cells outside the map are skipped and keep whatever the buffer held
                        // before; they are not cleared here.
                        if (row >= 0 && row < this.mapRows) {
                            for (int col = startCol; col < endCol; col++) {
                                if (col >= 0 && col < this.mapCols) {
                                    int drawX = (col - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][col][row];
                                    byte flip = this.tileFlips[layer][col][row];
                                    if (tile >= 0) {
                                        // The clip limits drawing to one tile cell, so drawing the
                                        // whole tileset shifted by the source position shows only
                                        // the wanted tile.
                                        this.mapGraphics.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                                        // Example: a 128-pixel-wide tileset of 16-pixel tiles has
                                        // 8 tiles per row, so tile 19 comes from srcX = 3 * 16 =
                                        // 48 and srcY = 2 * 16 = 32.
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        // For flip 1 the source y is measured from the tileset's
                                        // bottom edge, for flip 2 the source x from its right
                                        // edge, and for 3 both, which places the tile correctly in
                                        // a tileset mirrored vertically, horizontally or both.
                                        if (flip == 1) {
                                            GfxUtil.drawTransformed(this.mapGraphics, image, (byte) 1, drawX - srcX,
                                                    drawY - (image.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GfxUtil.drawTransformed(this.mapGraphics, image, (byte) 2,
                                                    drawX - (image.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GfxUtil.drawTransformed(this.mapGraphics, image, (byte) 3,
                                                    drawX - (image.getWidth() - srcX - this.tileSize),
                                                    drawY - (image.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(image, drawX - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Records the buffer origin so the next frame's incremental path can compare
                    // the camera against it.
                    this.lastTileX = startCol;
                    this.lastTileY = startRow;
                }
                this.redrawMap = false;
            } else {
                // shift the map buffer by one tile and draw only the new column or row
                int startCol = -this.cameraX / this.tileSize;
                int startRow = -this.cameraY / this.tileSize;
                // The same tile counts as a full redraw; lastCol and lastRow are the far-edge
                // tiles that become exposed on a move right or down.
                int cols = this.viewCols + 1;
                int rows = this.viewRows + 1;
                int lastRow = startRow + rows - 1;
                int lastCol = startCol + cols - 1;
                int tilesPerRow = this.tileset.getWidth() / this.tileSize;
                // Removes any single-tile clip left on mapGraphics so the band copies cover the
                // whole buffer.
                this.mapGraphics.setClip(0, 0, this.mapBuffer.getWidth(), this.mapBuffer.getHeight());
                // Only one of the four shifts runs per frame; if the camera crossed a tile
                // boundary on both axes, the horizontal shift runs now and the vertical one on the
                // next frame, because lastTileY stays unchanged.
                if (this.lastTileX < startCol) {
                    // Camera moved right by one tile: each row band is copied into the strip one
                    // tile to the left and written back, which moves the buffer contents left.
                    for (int row = this.viewRows; row >= 0; row--) {
                        int stripY = row * this.tileWidth;
                        // The strip is filled first so no pixels from an earlier band stay in it.
                        this.stripGraphics.fillRect(0, 0, this.stripBuffer.getWidth(), this.stripBuffer.getHeight());
                        this.stripGraphics.drawImage(this.mapBuffer, -this.tileWidth, -stripY, 0);
                        this.mapGraphics.drawImage(this.stripBuffer, 0, stripY, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        // Only the rightmost buffer column, lastCol, is repainted, and nothing is
                        // drawn when it lies outside the map.
                        if (lastCol >= 0 && lastCol < this.mapCols) {
                            for (int row = startRow; row < startRow + rows; row++) {
                                if (row >= 0 && row < this.mapRows) {
                                    int drawY = (row - startRow) * this.tileSize;
                                    int drawX = (lastCol - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][lastCol][row];
                                    byte flip = this.tileFlips[layer][lastCol][row];
                                    if (tile >= 0) {
                                        this.mapGraphics.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 1, drawX - srcX,
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 2,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 3,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, drawX - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileX = startCol;
                } else if (this.lastTileX > startCol) {
                    for (int row = this.viewRows; row >= 0; row--) {
                        this.stripGraphics.drawImage(this.mapBuffer, 0, -(row * this.tileSize), 0);
                        this.mapGraphics.drawImage(this.stripBuffer, this.tileWidth, row * this.tileSize, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        if (startCol >= 0 && startCol < this.mapCols) {
                            for (int row = startRow; row < startRow + rows; row++) {
                                if (row >= 0 && row < this.mapRows) {
                                    int drawY = (row - startRow) * this.tileSize;
                                    byte tile = this.tileLayers[layer][startCol][row];
                                    byte flip = this.tileFlips[layer][startCol][row];
                                    if (tile >= 0) {
                                        // The new column always sits at buffer x 0, so the clip
                                        // and offsets use 0 where the other branches use drawX.
                                        this.mapGraphics.setClip(0, drawY, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 1, 0 - srcX,
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 2,
                                                    0 - (this.tileset.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 3,
                                                    0 - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, 0 - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileX = startCol;
                } else if (this.lastTileY < startRow) {
                    for (int row = 1; row <= this.viewRows; row++) {
                        this.stripGraphics.fillRect(0, 0, this.stripBuffer.getWidth(), this.stripBuffer.getHeight());
                        this.stripGraphics.drawImage(this.mapBuffer, 0, -row * this.tileHeight, 0);
                        this.mapGraphics.drawImage(this.stripBuffer, 0, (row - 1) * this.tileHeight, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        if (lastRow >= 0 && lastRow < this.mapRows) {
                            for (int col = startCol; col < startCol + cols; col++) {
                                if (col >= 0 && col < this.mapCols) {
                                    int drawY = (lastRow - startRow) * this.tileSize;
                                    int drawX = (col - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][col][lastRow];
                                    byte flip = this.tileFlips[layer][col][lastRow];
                                    if (tile >= 0) {
                                        this.mapGraphics.setClip(drawX, drawY, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 1, drawX - srcX,
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 2,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize), drawY - srcY);
                                        } else if (flip == 3) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 3,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    drawY - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, drawX - srcX, drawY - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileY = startRow;
                } else if (this.lastTileY > startRow) {
                    for (int row = this.viewRows; row >= 0; row--) {
                        this.stripGraphics.fillRect(0, 0, this.stripBuffer.getWidth(), this.stripBuffer.getHeight());
                        this.stripGraphics.drawImage(this.mapBuffer, 0, -(row * this.tileSize), 0);
                        this.mapGraphics.drawImage(this.stripBuffer, 0, (row + 1) * this.tileSize, 0);
                    }
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        if (startRow >= 0 && startRow < this.mapRows) {
                            for (int col = startCol; col < startCol + cols; col++) {
                                if (col >= 0 && col < this.mapCols) {
                                    int drawX = (col - startCol) * this.tileSize;
                                    byte tile = this.tileLayers[layer][col][startRow];
                                    byte flip = this.tileFlips[layer][col][startRow];
                                    if (tile >= 0) {
                                        this.mapGraphics.setClip(drawX, 0, this.tileWidth, this.tileHeight);
                                        int srcX = tile % tilesPerRow * this.tileSize;
                                        int srcY = tile / tilesPerRow * this.tileSize;
                                        if (flip == 1) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 1, drawX - srcX,
                                                    0 - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else if (flip == 2) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 2,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize), 0 - srcY);
                                        } else if (flip == 3) {
                                            GfxUtil.drawTransformed(this.mapGraphics, this.tileset, (byte) 3,
                                                    drawX - (this.tileset.getWidth() - srcX - this.tileSize),
                                                    0 - (this.tileset.getHeight() - srcY - this.tileSize));
                                        } else {
                                            this.mapGraphics.drawImage(this.tileset, drawX - srcX, 0 - srcY, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.lastTileY = startRow;
                }
            }
            // Sub-tile offset of the buffer: cameraX = -50 with tileSize 16 gives -50 + 3 * 16 =
            // -2, so the buffer is drawn 2 pixels left of the screen edge.
            int bufferX = this.cameraX + -this.cameraX / this.tileSize * this.tileSize;
            int bufferY = this.cameraY + -this.cameraY / this.tileSize * this.tileSize;
            g.drawImage(this.mapBuffer, bufferX, bufferY, 0);
            // In scene 70 a single whole-map image is drawn over the tile buffer at the camera
            // offset.
            if (this.sceneId == 70) {
                g.drawImage(this.wholeMapImage, this.cameraX, this.cameraY, 0);
            }
            GfxUtil.resetClip(g);
            for (int i = 0; i < effectCount; i++) {
                if (this.effects[i] != null) {
                    MapObject obj = this.effects[i];
                    // An effect counts as off screen only when the square of side size around (x,
                    // y) lies wholly past one screen edge; with cameraX = -100, an effect at x 90
                    // with size 20 ends at 100 and is culled.
                    boolean outside = obj.x + obj.size / 2 <= -this.cameraX || obj.y + obj.size / 2 <= -this.cameraY
                            || obj.x - obj.size / 2 >= -this.cameraX + screenWidth
                            || obj.y - obj.size / 2 >= -this.cameraY + screenHeight;
                    // Scene 70 draws every visible effect without culling.
                    if ((this.sceneId == 70 || !outside) && this.effects[i].visible) {
                        MapObject shown = this.effects[i];
                        if (shown.visible) {
                            shown.anim.draw(g, shown.x + this.cameraX, shown.y + this.cameraY);
                        }
                    }
                }
            }
            // collect on-screen sprites and sort them by y so lower ones are drawn on top
            int visibleCount = 0;
            // Sized from spriteCount on every frame; only the first visibleCount entries are
            // filled.
            int[] order = new int[this.spriteCount];
            int[] depth = new int[this.spriteCount];
            // order keeps the original slot numbers, so slot 0 can still be recognised after
            // sorting.
            for (int i = 0; i < depth.length; i++) {
                if (isOnScreen(this.sprites[i])) {
                    depth[visibleCount] = this.sprites[i].y;
                    order[visibleCount] = i;
                    visibleCount++;
                }
            }
            // Exchange sort by ascending y: sprites with a smaller y are drawn first, and those
            // with a larger y cover them.
            for (int i = 0; i < visibleCount; i++) {
                for (int k = i + 1; k < visibleCount; k++) {
                    if (depth[i] > depth[k]) {
                        int tmpDepth = depth[i];
                        depth[i] = depth[k];
                        depth[k] = tmpDepth;
                        int tmpIndex = order[i];
                        order[i] = order[k];
                        order[k] = tmpIndex;
                    }
                }
            }
            for (int i = 0; i < visibleCount; i++) {
                if (this.sprites[order[i]] != null && this.sprites[order[i]].visible) {
                    Sprite sprite = this.sprites[order[i]];
                    // During a cutscene, sprites with ids 63, 64, 101, 65 and 56 are hidden; id 65
                    // with status 1 is hidden at all times.
                    if ((!this.inCutscene || sprite.id != 63) && (!this.inCutscene || sprite.id != 64)
                            && (!this.inCutscene || sprite.id != 101) && (!this.inCutscene || sprite.id != 65)
                            && (!this.inCutscene || sprite.id != 56) && (sprite.id != 65 || sprite.status != 1)) {
                        // Slot 0 and id 101 are drawn in this pass only when playerOnTop is false;
                        // otherwise they wait for the later pass. Id 88 is drawn only outside
                        // cutscenes.
                        if (order[i] != 0 && sprite.id != 101) {
                            if (sprite.id != 88) {
                                sprite.draw(g, this.cameraX, this.cameraY);
                            } else if (!this.inCutscene) {
                                sprite.draw(g, this.cameraX, this.cameraY);
                            }
                        } else if (!this.playerOnTop) {
                            sprite.draw(g, this.cameraX, this.cameraY);
                        }
                        // For an active sprite with id 1 to 63 that is not in the excluded list,
                        // outside cutscenes and menu states 30 and 31, a 90 by 26 panel is drawn
                        // centred at the top with the name chosen by the player's nameIndex.
                        if (sprite.id != 63 && sprite.id != 64 && sprite.id != 56 && sprite.id != 1 && sprite.id != 3
                                && sprite.id != 4 && sprite.id != 2 && sprite.id != 65 && sprite.id != 127
                                && sprite.id != 66 && sprite.id != 68 && sprite.id > 0 && sprite.id <= 63
                                && sprite.active && !this.inCutscene && this.player.nameIndex != 0
                                && gameState != 30 && gameState != 31) {
                            drawPanel(g, uiImages, (screenWidth - 90) >> 1, 0, 90, 26);
                            g.setColor(0);
                            // Anchor 17 is TOP | HCENTER, so the name is centred on screenWidth /
                            // 2.
                            g.drawString(Texts.names[this.player.nameIndex], screenWidth >> 1, 3, 17);
                        }
                        // Outside cutscenes, sprite id 1 gets a bubble while the player is active,
                        // in addition to any sprite flagged with showBubble or showMark.
                        if (!this.inCutscene && sprite.id == 1 && this.player.active) {
                            sprite.drawBubble(g, sprite.x + this.cameraX, sprite.y + this.cameraY - sprite.height);
                        }
                        if (sprite.showBubble || sprite.showMark) {
                            sprite.drawBubble(g, sprite.x + this.cameraX, sprite.y + this.cameraY - sprite.height);
                        }
                    }
                }
            }
            // A second pass after all other sprites, so slot 0 and id 101 overlap everything; slot
            // 0 gets the emote bubble only when showEmote is set and emoteTargetId equals its id.
            if (this.playerOnTop) {
                for (int i = 0; i < visibleCount; i++) {
                    if (order[i] == 0 || this.sprites[order[i]].id == 101) {
                        Sprite sprite = this.sprites[order[i]];
                        sprite.draw(g, this.cameraX, this.cameraY);
                        if (order[i] == 0 && this.showEmote && this.emoteTargetId == sprite.id) {
                            sprite.drawBubble(g, sprite.x + this.cameraX, sprite.y + this.cameraY - sprite.height);
                        }
                    }
                }
            }
            // Black covers everything drawn so far; a spotlight id of 0 or less disables that
            // slot, and any sprite with showBubble still gets its bubble.
            if (this.spotlight) {
                // darken everything and draw only the highlighted sprites
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                for (int i = 0; i < visibleCount; i++) {
                    if (this.sprites[order[i]] != null && this.sprites[order[i]].visible) {
                        Sprite sprite = this.sprites[order[i]];
                        if (this.spotlightId > 0 && sprite.id == this.spotlightId) {
                            sprite.draw(g, this.cameraX, this.cameraY);
                        }
                        if (this.spotlightId2 > 0 && sprite.id == this.spotlightId2) {
                            sprite.draw(g, this.cameraX, this.cameraY);
                        }
                        if (sprite.showBubble) {
                            sprite.drawBubble(g, sprite.x + this.cameraX, sprite.y + this.cameraY - sprite.height);
                        }
                    }
                }
            }
            if (!this.inCutscene) {
                // blinking arrow at the screen edge
                if (this.showArrow && frameTick % 20 > 3) {
                    if (this.arrowDirection == 0) {
                        arrowSprite.draw(g, screenWidth / 2, 80);
                    }
                    if (this.arrowDirection == 1) {
                        arrowSprite.draw(g, screenWidth / 2, screenHeight - 80);
                    }
                    if (this.arrowDirection == 2) {
                        arrowSprite.draw(g, 20, screenHeight / 2);
                    }
                    if (this.arrowDirection == 3) {
                        arrowSprite.draw(g, screenWidth - 20, screenHeight / 2);
                    }
                }
            }
            GfxUtil.resetClip(g);
            if (!this.inCutscene) {
                if (gameState != 20 && gameState != 12) {
                    // Anchor 36 is BOTTOM | LEFT, which puts the softkey image in the lower-left
                    // corner; it is hidden on the world map and the info panel.
                    g.drawImage(this.softkeyImages[0], 2, screenHeight - 2, 36);
                }
            }
            if (!this.inCutscene && gameState != 20) {
                // scene name written vertically in the top-left corner
                if (this.sceneId != 70) {
                    // Each character is drawn alone, 20 pixels below the one before, so the name
                    // reads top to bottom; scene 70 shows no name.
                    if (this.sceneId < 60) {
                        for (int i = 0; i < sceneNames[this.sceneId].length(); i++) {
                            GfxUtil.drawOutlinedText(g,
                                    new StringBuffer().append("").append(sceneNames[this.sceneId].charAt(i)).toString(), 1,
                                    1 + i * 20, 0, 16777215, 0);
                        }
                    } else {
                        // Scenes 60 and above take their name from regionNames; sceneId 68, for
                        // example, uses index 8.
                        for (int i = 0; i < regionNames[this.sceneId - 60].length(); i++) {
                            GfxUtil.drawOutlinedText(g,
                                    new StringBuffer().append("").append(regionNames[this.sceneId - 60].charAt(i)).toString(),
                                    1, 1 + i * 20, 0, 16777215, 0);
                        }
                    }
                }
            }
            if (gameState == 14) {
                GfxUtil.resetClip(g);
                // The popup box grows with the text: three lines give a height of 3 * fontHeight +
                // 8, with the top 32 pixels above mid-screen.
                drawBox(g, 20, screenHeight / 2 - 32, screenWidth - 40, this.popupLines.length * GfxUtil.fontHeight + 8);
            }
            if (gameState == 12) {
                infoPanel.draw(g);
            }
            if (gameState == 30 || gameState == 31) {
                // Menus are drawn only while menuPage is 0.
                if (gameState == 31) {
                    if (menuPage == 0) {
                    }
                } else if (menuPage == 0) {
                    this.systemMenu.draw(g);
                }
            }
            if (gameState == 15) {
                SubScreen.draw(g);
            }
            if (gameState == 17) {
                drawList(g, this.listPages.length, this.listSelection, this.listTitles, this.listPages);
            }
            if (gameState == 20) {
                drawWorldMap(g);
            }
            if (this.showOverlay) {
                // Only the first overlay argument is passed, so overlayArgs must be non-null
                // whenever showOverlay is set.
                drawOverlay(g, this.overlayArgs[0]);
            }
            GfxUtil.resetClip(g);
            // flashCount rises before the test, so frames with odd counts end white and even
            // counts end black; at 12 the state becomes 45, and further counts while flashing
            // stays on do not trigger it again.
            if (this.flashing) {
                // alternate white and black frames, then change state
                this.flashCount++;
                g.setColor(16777215);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (this.flashCount % 2 == 0) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (this.flashCount == 12) {
                    setGameState(45);
                }
            } else {
                this.flashCount = 0;
            }
            if (this.inCutscene && !this.hideLetterbox) {
                // letterbox bars at top and bottom
                GfxUtil.resetClip(g);
                // screenWidth / 16 bar images of 16 pixels span the width (240 / 16 = 15); a width
                // that is not a multiple of 16 leaves a gap at the right.
                for (int i = 0; i < screenWidth / 16; i++) {
                    g.drawImage(letterboxImage, i * 16, -32 + this.letterboxOffset, 0);
                }
                for (int i = 0; i < screenWidth / 16; i++) {
                    // The bottom row uses transform 3 and is anchored top-left at screenHeight -
                    // offset, so it slides up as the offset grows.
                    GfxUtil.drawTransformed(g, letterboxImage, (byte) 3, i * 16, screenHeight - this.letterboxOffset);
                }
            }
            if (gameState == 16) {
                drawScrollText(g);
            }
            if (gameState == 10) {
                // dialog box with portrait and two lines of text
                g.setClip(0, 0, screenWidth, screenHeight);
                // Top of the text area: 320 - 50 = 270 at the default height; the name box sits 27
                // + 1 pixels above it, at y 242.
                int boxTop = screenHeight - 50;
                // speakerSide 1 puts the portrait on the right (anchor 40, BOTTOM | RIGHT, at
                // screenWidth + 20, so its right 20 pixels fall off screen) and the name box on
                // the left; any other value mirrors this.
                if (this.speakerSide == 1) {
                    if (this.portraitImage != null) {
                        g.drawImage(this.portraitImage, screenWidth + 20, screenHeight - 45, 40);
                    }
                    g.drawImage(dialogBoxImage, 0, screenHeight, 36);
                    g.drawImage(nameBoxImage, 1, screenHeight - 50 - 1 - 27, 0);
                    if (this.speakerNameImage != null) {
                        g.drawImage(this.speakerNameImage, 42, screenHeight - 50 - 1 - 27 + 7, 17);
                    }
                } else {
                    if (this.portraitImage != null) {
                        g.drawImage(this.portraitImage, 0, screenHeight - 45, 36);
                    }
                    g.drawImage(dialogBoxImage, 0, screenHeight, 36);
                    g.drawImage(nameBoxImage, screenWidth - 84, screenHeight - 50 - 1 - 27, 0);
                    if (this.speakerNameImage != null) {
                        g.drawImage(this.speakerNameImage, screenWidth - 84 + 41, screenHeight - 50 - 1 - 27 + 7, 17);
                    }
                }
                // Centres a row of screenWidth / charWidth - 1 characters: with charWidth 12, 19 *
                // 12 = 228 and textX = (240 - 228) / 2 = 6.
                int textX = (screenWidth - (screenWidth / GfxUtil.charWidth - 1) * GfxUtil.charWidth) / 2;
                // Two lines show while another line follows lineIndex, one line shows on the last
                // line, and none show once lineIndex is past the end.
                if (this.lineIndex < this.dialogLines.length - 1) {
                    drawTypedText(g, this.dialogLines[this.lineIndex], textX, boxTop + 4, 0, 16711680, this.charProgress[0]);
                    drawTypedText(g, this.dialogLines[this.lineIndex + 1], textX, boxTop + 4 + GfxUtil.fontHeight, 0,
                            16711680, this.charProgress[1]);
                } else if (this.lineIndex == this.dialogLines.length - 1) {
                    drawTypedText(g, this.dialogLines[this.lineIndex], textX, boxTop + 4, 0, 16711680, this.charProgress[0]);
                }
                // Input stays disabled on every frame the dialog is drawn.
                inputEnabled = false;
            }
            // The CG screen covers all earlier layers with black and then draws the image at the
            // origin.
            if (isCgShowing) {
                GfxUtil.resetClip(g);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(this.cgImage, 0, 0, 0);
                this.cgTimer++;
                // The skip prompt and the skip check begin only after 10 frames, so an earlier
                // skip press has no effect here; anchor 40 puts the prompt in the bottom-right
                // corner.
                if (this.cgTimer > 10) {
                    GfxUtil.drawOutlinedText(g, "按右软键跳过", screenWidth - 5, screenHeight - 5, 14125633, 16777215, 40);
                    inputEnabled = false;
                    // skipCg runs first; only during a cutscene is the image dropped, input
                    // re-enabled, cgIndex advanced and the timer reset.
                    if (skipPressed) {
                        skipCg();
                        if (this.inCutscene) {
                            this.cgImage = null;
                            inputEnabled = true;
                            this.cgSprite = null;
                            this.cgIndex++;
                            this.cgTimer = 0;
                        }
                    }
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
