/*
 * Runs the map-walking side of a MIDP game canvas: it loads a tile map resource, tests where the
 * player may step, scrolls the view with the player, and reacts to doors, pickups and trigger
 * zones. Key presses only latch static flags such as actionPressed or upPressed; the movement and
 * trigger methods read those flags on later calls. The camera offsets cameraX2/cameraY2, the map
 * grids filled by loadMap and the sprites and effects arrays are shared by all the movement,
 * collision and trigger methods. loadMap must run before any walkability or scroll test, because
 * those divide by tileWidth and tileHeight and index mapAttributes.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static boolean fields are input latches; keyPressed only ever sets them to true, so whatever
 * consumes them must reset them itself.
 */
public final class Game extends Canvas implements Runnable {
	/**
	 * Screen size in pixels; canScrollToward, scrollView, isOnScreen and loadMap all take their
	 * view limits from these two values.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * While true, keyPressed drops every key except the hidden-state keys; placePlayerAtSprite and
	 * resetPlayerToSprite set it back to false.
	 */
	public static boolean dirty = false;
	private String[] names = null;
	static boolean musicOn = false;
	private int sceneId = 0;
	private static int tickCount = 0;
	private static int gameState = -1;
	public static int selectedIndex = 0;
	static boolean confirmPressed = false;
	static boolean backPressed = false;
	static boolean actionPressed = false;
	static boolean upPressed = false;
	static boolean downPressed = false;
	static boolean leftPressed = false;
	static boolean rightPressed = false;
	private static boolean keyStarHeld = false;
	private static boolean keyHashHeld = false;
	private static boolean anyKeyHeld = false;
	static boolean actionHeld = false;
	private static boolean key1Held = false;
	private static boolean key3Held = false;
	private static boolean key7Held = false;
	private static boolean key9Held = false;
	private int spriteCount;
	private static int effectCount;
	private Actor player = null;
	/**
	 * Fixed capacities: spriteCount and effectCount must stay at or below 100, or the scan loops
	 * index past the arrays.
	 */
	private Actor[] sprites = new Actor[100];
	private HitBox[] effects = new HitBox[100];
	private ActorView[] actors = new ActorView[50];
	static boolean paused = false;
	private static SpriteAnim attackSprite = null;
	private static boolean hidden = false;
	private static boolean confirmPending = false;
	private boolean blocked;
	private static boolean flipped = false;
	/**
	 * Map scroll offsets in pixels, kept between the difference of screen size and map size and 0,
	 * so their negation is the map coordinate of the view's top-left corner.
	 */
	private int cameraX2;
	private int cameraY2;
	private Image imgFont;
	private int layerCount;
	private Image bgTile;
	private Image imgAvatar;
	private Graphics mapGraphics;
	private Graphics backBuffer;
	private int mapCols;
	private int mapRows;
	private int tileWidth;
	private int tileHeight;
	private int hitHeight;
	/**
	 * Indexed [layer][col][row]; loadMap fills both from row-major file data.
	 */
	private byte[][][] collisionLayer;
	private byte[][][] overlayLayer;
	/**
	 * Indexed [col][row]; any nonzero value marks a tile that isWalkable accepts.
	 */
	private int[][] mapAttributes;
	private boolean isHidden;
	private int hp;
	private int mp;
	private int[][] collisionMap;
	private boolean inDialog;
	private boolean autoMoving;
	private int autoMoveSteps;
	/**
	 * Story progress counter; doors and triggers compare it against fixed thresholds to decide
	 * whether a move is allowed.
	 */
	static int chapter = 0;

	/**
	 * Runs only in scene 70 and, for every active effect, tests the player's box against trigger
	 * kinds 2 to 10 in order; the first kind that matches picks the effect frame (kind minus one)
	 * and, when action was pressed, either moves the player to a fixed scene, tile and direction
	 * or shows a locked message if chapter is too low. With no match the effect returns to frame
	 * 0.
	 */
	private void updateTriggers2() {
		if (this.sceneId == 70) {
			int left = 0;
			int top = 0;
			if (this.player != null) {
				// Converts the player's centre position into the top-left corner that collidesWith
				// receives, e.g. posX 100 with width 20 gives left 90.
				left = this.player.posX - (this.player.width >> 1);
				top = this.player.posY - (this.player.height >> 1);
			}

			for (int index = 0; index < effectCount; index++) {
				if (this.effects[index].active) {
					if (this.effects[index].collidesWith(left, top, this.player, 2)) {
						this.effects[index].setFrame(1);
						if (actionPressed) {
							// Input is reset before the move or dialog so the same press is not
							// handled again on the next pass.
							resetInput();
							if (chapter >= 17) {
								this.moveToTile(13, 6, 23, 0);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 3)) {
						this.effects[index].setFrame(2);
						if (actionPressed) {
							resetInput();
							if (chapter >= 23) {
								this.moveToTile(16, 20, 28, 0);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 4)) {
						this.effects[index].setFrame(3);
						if (actionPressed) {
							resetInput();
							// Kind 4 has no chapter gate and always moves the player.
							this.moveToTile(12, 17, 18, 2);
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 5)) {
						this.effects[index].setFrame(4);
						if (actionPressed) {
							resetInput();
							if (chapter >= 50) {
								this.moveToTile(41, 3, 6, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 6)) {
						this.effects[index].setFrame(5);
						if (actionPressed) {
							resetInput();
							if (chapter >= 34) {
								this.moveToTile(23, 3, 10, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 7)) {
						this.effects[index].setFrame(6);
						if (actionPressed) {
							resetInput();
							if (chapter >= 50) {
								this.moveToTile(38, 3, 20, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 8)) {
						this.effects[index].setFrame(7);
						if (actionPressed) {
							resetInput();
							if (chapter >= 50) {
								this.moveToTile(29, 27, 22, 2);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 9)) {
						this.effects[index].setFrame(8);
						if (actionPressed) {
							resetInput();
							if (chapter >= 25) {
								this.moveToTile(19, 21, 28, 0);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else if (this.effects[index].collidesWith(left, top, this.player, 10)) {
						this.effects[index].setFrame(9);
						if (actionPressed) {
							resetInput();
							if (chapter >= 50) {
								this.moveToTile(34, 3, 17, 3);
							} else {
								this.showDialog("时机未到\n未开启", false);
							}
						}
					} else {
						this.effects[index].setFrame(0);
					}
				}
			}
		}
	}

	/**
	 * Tests the box the player would occupy after one step in its facing direction against nearby
	 * sprites. Returns false only when the first overlapping sprite has type 0 or less, which
	 * blocks the move; it returns true when nothing overlaps or when the overlapped sprite has a
	 * positive type. A type 64 sprite acts as a door: it either moves the player to its target
	 * scene, tile and direction or sets blocked and shows a refusal when a chapter gate applies.
	 */
	private boolean checkInteractions() {
		int left = this.player.posX - (this.player.width >> 1);
		int top = this.player.posY - (this.player.height >> 1);
		// Direction 0 shifts the box up, 1 down, 2 left and 3 right, each by the actor's speed on
		// that axis.
		switch (this.player.direction) {
			case 0:
				top -= this.player.speedY;
				break;
			case 1:
				top += this.player.speedY;
				break;
			case 2:
				left -= this.player.speedX;
				break;
			case 3:
				left += this.player.speedX;
		}

		boolean clear = true;

		for (int index = 0; index < this.spriteCount; index++) {
			if (this.sprites[index] != null) {
				if (this.sprites[index].enabled) {
					if (this.isOnScreen(this.sprites[index])) {
						// Types 2, 3 and 4 are never tested here, so they never block or trigger
						// anything.
						if (this.sprites[index].type != 3 && this.sprites[index].type != 4 && this.sprites[index].type != 2) {
							// Distance in whole tiles; sprites 20 or more tiles away on either
							// axis are skipped, e.g. a 330-pixel gap with 16-pixel tiles gives 20
							// and is ignored.
							int dx = Math.abs(this.sprites[index].posX - this.player.posX) / this.tileWidth;
							int dy = Math.abs(this.sprites[index].posY - this.player.posY) / this.tileHeight;
							if (this.sprites[index].id != this.player.id) {
								if (dx < 20) {
									if (dy < 20) {
										if (this.sprites[index].overlaps(left, top, this.player)) {
											clear = false;
										}

										if (!clear) {
											if (this.sprites[index].type > 0) {
												// type 64 is a door leading to another scene
												if (this.sprites[index].type == 64) {
													// Crossing from scene 11 to 12 clears flipped and
													// the reverse crossing sets it, whether or not the
													// move below is later refused.
													if (this.sceneId == 11
															&& this.sprites[index].targetScene == 12) {
														flipped = false;
													}

													if (this.sceneId == 12
															&& this.sprites[index].targetScene == 11) {
														flipped = true;
													}

													// Each gate pairs a current scene, a target scene
													// and a chapter test; chapters 59 and 67 block only
													// on an exact match, the others while chapter is
													// below the threshold.
													if (chapter <= 30 && this.sceneId == 8 && this.sprites[index].targetScene == 28) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 27 && this.sceneId == 19 && this.sprites[index].targetScene == 20) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 40 && this.sceneId == 23 && this.sprites[index].targetScene == 26) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 51 && this.sceneId == 29 && this.sprites[index].targetScene == 31) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 54 && this.sceneId == 29 && this.sprites[index].targetScene == 70) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter == 59 && this.sceneId == 17 && this.sprites[index].targetScene == 18) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter < 67 && this.sceneId == 41 && this.sprites[index].targetScene == 44) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else if (chapter == 67 && this.sceneId == 42 && this.sprites[index].targetScene == 43) {
														this.blocked = true;
														this.showDialog("目前无法进入", false);
													} else {
														this.moveToTile(this.sprites[index].targetScene,
																this.sprites[index].targetX,
																this.sprites[index].targetY,
																this.sprites[index].targetDirection);
													}

													// The collision map is dropped after every door
													// contact, including refused ones.
													this.collisionMap = null;
												}

												return true;
											}

											// A non-positive type blocks the step; the scan ends
											// at the first overlap, so sprites later in the array
											// are not tested.
											return false;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// No overlapping sprite was found, so the step is free.
		return true;
	}

	/**
	 * Uses the same one-step look-ahead box as checkInteractions, but skips types 88, 1, 2, 3 and
	 * 4 and records which pickup-style sprite the player is touching. Returns false at the first
	 * overlap and true when nothing overlaps. Every matching case also sets action 3 on
	 * sprites[0].
	 */
	private boolean checkPickups() {
		int left = this.player.posX - (this.player.width >> 1);
		int top = this.player.posY - (this.player.height >> 1);
		switch (this.player.direction) {
			case 0:
				top -= this.player.speedY;
				break;
			case 1:
				top += this.player.speedY;
				break;
			case 2:
				left -= this.player.speedX;
				break;
			case 3:
				left += this.player.speedX;
		}

		boolean clear = true;

		for (int index = 0; index < this.spriteCount; index++) {
			if (this.sprites[index] != null) {
				if (this.sprites[index].enabled) {
					if (this.isOnScreen(this.sprites[index])) {
						if (this.sprites[index].type != 88) {
							if (this.sprites[index].type != 1 && this.sprites[index].type != 3 && this.sprites[index].type != 4 && this.sprites[index].type != 2) {
								int dx = Math.abs(this.sprites[index].posX - this.player.posX) / this.tileWidth;
								int dy = Math.abs(this.sprites[index].posY - this.player.posY) / this.tileHeight;
								if (this.sprites[index].id != this.player.id) {
									if (dx < 20) {
										if (dy < 20) {
											if (this.sprites[index].overlaps(left, top, this.player)) {
												clear = false;
											}

											if (!clear) {
												// Type 65 is handled only while its state is 0;
												// besides the touch fields it copies the sprite's
												// rewardType into RewardScreen.
												if (this.sprites[index].type == 65) {
													if (this.sprites[index].state == 0) {
														this.player.touching = true;
														this.player.touchedType = this.sprites[index].type;
														this.player.touchedIndex = index;
														RewardScreen.rewardType = this.sprites[index].rewardType;
														this.sprites[index].touching = true;
														this.sprites[0].setAction(3);
													}
												}

												// Types 66 and 68 record the touched index as well
												// as the type; the else branch covers remaining
												// types from 1 to 54 and records only the type.
												if (this.sprites[index].type == 66 || this.sprites[index].type == 68) {
													if (this.sprites[index].state == 0) {
														this.player.touching = true;
														this.player.touchedType = this.sprites[index].type;
														this.player.touchedIndex = index;
														this.sprites[index].touching = true;
														this.sprites[0].setAction(3);
													}
												} else if (this.sprites[index].type != 63
														&& this.sprites[index].type != 64
														&& this.sprites[index].type != 56
														&& this.sprites[index].type != 1
														&& this.sprites[index].type != 3
														&& this.sprites[index].type != 4
														&& this.sprites[index].type != 2
														&& this.sprites[index].type > 0
														&& this.sprites[index].type <= 54) {
													// This branch leaves touchedIndex unchanged, so it
													// may still hold an index from an earlier touch.
													this.player.touching = true;
													this.player.touchedType = this.sprites[index].type;
													this.sprites[index].touching = true;
													this.sprites[0].setAction(3);
												}

												return false;
											}

											// Any nearby sprite that does not overlap clears the
											// player's touch fields, so a touch recorded in an
											// earlier call survives only while that sprite is
											// still overlapped and is found first.
											this.player.touching = false;
											this.sprites[index].touching = false;
											this.player.touchedIndex = 0;
											this.player.touchedType = 0;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Moves the actor's box one step in its facing direction and returns true only if the box
	 * stays inside the map and all nine probe points, which are the four corners, the four edge
	 * midpoints and the centre, fall on walkable tiles. For example, with 16-pixel tiles, left 30
	 * and width 20, the probes fall in tile columns 30/16=1, 40/16=2 and 50/16=3.
	 */
	private boolean isAreaFree(Actor actor) {
		int left = actor.posX - (actor.width >> 1);
		int top = actor.posY - (actor.height >> 1);
		int w = actor.width;
		int h = actor.height;
		switch (actor.direction) {
			case 0:
				top -= actor.speedY;
				break;
			case 1:
				top += actor.speedY;
				break;
			case 2:
				left -= actor.speedX;
				break;
			case 3:
				left += actor.speedX;
		}

		// the moved box must stay inside the map and every probe point must be walkable
		if (left >= 0
				&& top >= 0
				&& left + w < this.mapCols * this.tileWidth
				&& top + h < this.mapRows * this.tileHeight) {
			// The chain returns false at the first probe that fails; only when the first eight
			// pass does the centre probe decide the result.
			return !this.isWalkable((left + (w >> 1)) / this.tileWidth, top / this.tileHeight)
					? false
					: (!this.isWalkable(
					(left + (w >> 1)) / this.tileWidth, (top + h) / this.tileHeight)
					? false
					: (!this.isWalkable(
					left / this.tileWidth, (top + (h >> 1)) / this.tileHeight)
					? false
					: (!this.isWalkable(
					(left + w) / this.tileWidth, (top + (h >> 1)) / this.tileHeight)
					? false
					: (!this.isWalkable(left / this.tileWidth, top / this.tileHeight)
					? false
					: (!this.isWalkable((left + w) / this.tileWidth, top / this.tileHeight)
					? false
					: (!this.isWalkable((left + w) / this.tileWidth, (top + h) / this.tileHeight)
					? false
					: (!this.isWalkable(
					left / this.tileWidth, (top + h) / this.tileHeight)
					? false
					: this.isWalkable((left + (w >> 1)) / this.tileWidth,
					(top + (h >> 1)) / this.tileHeight))))))));
		} else {
			return false;
		}
	}

	/**
	 * Compares the actor against the view rectangle in map coordinates, widened horizontally by
	 * boundsWidth on both sides and at the bottom by boundsHeight, with no margin at the top. A
	 * null actor counts as off screen.
	 */
	private boolean isOnScreen(Actor actor) {
		return actor != null
				&& actor.posX + actor.boundsWidth / 2 > -this.cameraX2 - actor.boundsWidth
				&& actor.posY + actor.height / 2 > -this.cameraY2
				&& actor.posX - actor.boundsWidth / 2 < -this.cameraX2 + screenWidth + actor.boundsWidth
				&& actor.posY - actor.height / 2 < -this.cameraY2 + screenHeight + actor.boundsHeight;
	}

	/**
	 * Out-of-range tile coordinates count as not walkable, so callers may pass indices just past
	 * the map edge.
	 */
	private boolean isWalkable(int x, int y) {
		return x >= 0
				&& x < this.mapCols
				&& y >= 0
				&& y < this.mapRows
				&& this.mapAttributes[x][y] != 0
				&& this.mapAttributes[x][y] != 0;
	}

	/**
	 * Resets the camera and the player's positions, then places the player at the first sprite of
	 * the given type and faces it down. If no sprite has that type, positionPlayer receives (0,
	 * 0).
	 */
	private void placePlayerAtSprite(int type) {
		int spriteX = 0;
		int spriteY = 0;
		this.cameraY2 = 0;
		this.cameraX2 = 0;
		this.player.posX = 0;
		this.player.posY = 0;
		this.player.screenX = 0;
		this.player.screenY = 0;

        // Only the first matching sprite in array order is used.
        for (int i = 0; i < this.spriteCount; i++) {
            if (this.sprites[i] != null && this.sprites[i].type == type) {
                spriteX = this.sprites[i].posX;
                spriteY = this.sprites[i].posY;
                break;
            }
        }
		positionPlayer(spriteX, spriteY);
		dirty = false;
		this.player.direction = 1;
	}

	/**
	 * Works like placePlayerAtSprite but also sets isHidden and, during an automatic move, counts
	 * one more step in autoMoveSteps.
	 */
	private void resetPlayerToSprite(int type) {
		int spriteX = 0;
		int spriteY = 0;
		this.cameraY2 = 0;
		this.cameraX2 = 0;
		this.player.posX = 0;
		this.player.posY = 0;
		this.player.screenX = 0;
		this.player.screenY = 0;
		this.isHidden = true;

        for (int i = 0; i < this.spriteCount; i++) {
            if (this.sprites[i] != null && this.sprites[i].type == type) {
                spriteX = this.sprites[i].posX;
                spriteY = this.sprites[i].posY;
                break;
            }
        }
		this.positionPlayer(spriteX, spriteY);
		dirty = false;
		this.player.direction = 1;
		if (this.autoMoving) {
			this.autoMoveSteps++;
		}
	}

	/**
	 * Scrolls the view by one pixel and moves the player with it when the player is at or past the
	 * screen centre toward dir and the camera still has room; otherwise the player steps within
	 * the screen bounds without scrolling.
	 */
	private void scrollViewAndMove(int dir) {
		if (this.canScrollToward(dir)) {
			if (this.scrollView(dir, 1, 1)) {
				this.player.stepWithView(dir);
			} else {
				this.player.stepWithin(dir, 0, 0, screenWidth, screenHeight);
			}
		} else {
			this.player.stepWithin(dir, 0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * Same decision as scrollViewAndMove, but the camera moves by the player's speed on each axis
	 * and the player uses its animated move calls.
	 */
	private void scrollViewAndAnimate(int dir) {
		if (this.canScrollToward(dir)) {
			if (this.scrollView(dir, this.player.speedX, this.player.speedY)) {
				this.player.moveWithView(dir);
			} else {
				this.player.moveWithin(dir, 0, 0, screenWidth, screenHeight);
			}
		} else {
			this.player.moveWithin(dir, 0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * Returns true when the player has reached the screen centre on the side it is moving toward.
	 * The vertical test measures from 30 pixels above screenY, e.g. with screenHeight 320 and
	 * screenY 200, py is 170, which is at least 160, so a downward scroll is allowed. Unknown
	 * directions always return true.
	 */
	private boolean canScrollToward(int dir) {
		int px = this.player.screenX;
		int py = this.player.screenY - 30;
		int cx = screenWidth / 2;
		int cy = screenHeight / 2;
		if (dir == 3) {
			return px >= cx;
		} else if (dir == 2) {
			return px <= cx;
		} else if (dir == 1) {
			return py >= cy;
		} else if (dir == 0) {
			return py <= cy;
		} else {
			return true;
		}
	}

	/**
	 * Moves the camera toward dir by the given step and clamps it between screen size minus map
	 * size and 0. Returns false, leaving the camera unchanged, when it is already at that limit.
	 * For example, rows 40 and tileHeight 16 give a 640-pixel map and a lower limit of
	 * 320-640=-320; at -318 a downward step of 4 gives -322, which is clamped to -320. When the
	 * map is smaller than the screen, the lower limit is positive, so down and right always return
	 * false.
	 */
	private boolean scrollView(int dir, int stepX, int stepY) {
		switch (dir) {
			case 0:
				if (this.cameraY2 >= 0) {
					return false;
				}

				this.cameraY2 = this.cameraY2 + stepY;
				if (this.cameraY2 > 0) {
					this.cameraY2 = 0;
				}

				return true;
			case 1:
				if (this.cameraY2 <= screenHeight - this.mapRows * this.tileHeight) {
					return false;
				}

				this.cameraY2 = this.cameraY2 - stepY;
				if (this.cameraY2 < screenHeight - this.mapRows * this.tileHeight) {
					this.cameraY2 = screenHeight - this.mapRows * this.tileHeight;
				}

				return true;
			case 2:
				if (this.cameraX2 >= 0) {
					return false;
				}

				this.cameraX2 = this.cameraX2 + stepX;
				if (this.cameraX2 > 0) {
					this.cameraX2 = 0;
				}

				return true;
			case 3:
				if (this.cameraX2 <= screenWidth - this.mapCols * this.tileWidth) {
					return false;
				}

				this.cameraX2 = this.cameraX2 - stepX;
				if (this.cameraX2 < screenWidth - this.mapCols * this.tileWidth) {
					this.cameraX2 = screenWidth - this.mapCols * this.tileWidth;
				}

				return true;
			default:
				return true;
		}
	}

	/**
	 * Reads a map resource laid out as a text header, four size bytes, the tile layers and then
	 * the overlay layers, and fills the layer arrays, mapAttributes and the view buffers. Any
	 * exception is printed and swallowed, which leaves the fields that were already assigned in
	 * place.
	 */
	private void loadMap(String path) {
		this.isHidden = true;
		this.hitHeight = 0;

		try {
			StringBuffer buffer = new StringBuffer();
			byte[] oneByte = new byte[1];
			String[] layerNames = new String[6];
			boolean reading = false;
			InputStream in;
			// Half the available byte count caps the header scan, so the header must end with '^'
			// before that point.
			int length = (in = this.getClass().getResourceAsStream(path))
					.available()
					/ 2;

			// header: names between '$' and '#', terminated by '^'
			int index;
			// Each name is the text between '$' and '#'. The '#' test runs before the append and
			// the '$' test after it, so neither marker becomes part of a name. hitHeight counts
			// the names, at most six, the size of layerNames.
			for (index = 0; index < length; index++) {
				in.read(oneByte);
				if (new String(oneByte).equals("^")) {
					break;
				}

				if (new String(oneByte).equals("#")) {
					reading = false;
					layerNames[this.hitHeight++] = buffer.toString();
					buffer = new StringBuffer();
				}

				if (reading) {
					buffer.append(new String(oneByte));
				}

				if (new String(oneByte).equals("$")) {
					reading = true;
					buffer = new StringBuffer();
				}
			}

			// Every name except the last one is kept as an image name.
			String[] mapNames = new String[this.hitHeight - 1];

			for (index = 0; index < mapNames.length; index++) {
				mapNames[index] = layerNames[index];
			}

			// Each size field is a single unsigned byte from read(), so the column count, row
			// count and tile size are each at most 255.
			this.mapCols = in.read();
			this.mapRows = in.read();
			this.tileWidth = in.read();
			this.tileHeight = in.read();
			// hitHeight tile blocks of cols*rows bytes follow, then hitHeight-1 overlay blocks of
			// the same size.
			byte[][] tileBytes = new byte[this.hitHeight][this.mapCols * this.mapRows];

			for (index = 0; index < tileBytes.length; index++) {
				in.read(tileBytes[index]);
			}

			byte[][] overlayBytes = new byte[this.hitHeight - 1][this.mapCols * this.mapRows];

			for (index = 0; index < overlayBytes.length; index++) {
				in.read(overlayBytes[index]);
			}

			in.close();
			this.collisionLayer = new byte[this.hitHeight - 1][this.mapCols][this.mapRows];
			this.overlayLayer = new byte[this.hitHeight - 1][this.mapCols][this.mapRows];
			this.mapAttributes = new int[this.mapCols][this.mapRows];

			int pos;
			int row;
			for (index = 0; index < this.collisionLayer.length; index++) {
				pos = 0;

				// File data is row-major, but the arrays are stored [col][row], so byte pos maps
				// to column pos % cols and row pos / cols.
				for (row = 0; row < this.mapRows; row++) {
					for (int col = 0; col < this.mapCols; col++) {
						this.collisionLayer[index][col][row] = tileBytes[index][pos++];
					}
				}
			}

			for (index = 0; index < this.overlayLayer.length; index++) {
				pos = 0;

				for (row = 0; row < this.mapRows; row++) {
					for (int col = 0; col < this.mapCols; col++) {
						this.overlayLayer[index][col][row] = overlayBytes[index][pos++];
					}
				}
			}

			index = 0;

			// The last tile block becomes mapAttributes; its signed bytes widen to int, and only
			// zero counts as blocked in isWalkable.
			for (row = 0; row < this.mapRows; row++) {
				for (int col = 0; col < this.mapCols; col++) {
					this.mapAttributes[col][row] = tileBytes[this.hitHeight - 1][index++];
				}
			}

			this.cameraX2 = 0;
			this.cameraY2 = 0;
			// hp and mp hold how many tiles cover the screen, plus one whenever the quotient is
			// nonzero, e.g. 240/16=15 gives hp 16.
			if (screenWidth / this.tileWidth == 0) {
				this.hp = screenWidth / this.tileWidth;
			} else {
				this.hp = screenWidth / this.tileWidth + 1;
			}

			if (screenHeight / this.tileHeight == 0) {
				this.mp = screenHeight / this.tileHeight;
			} else {
				this.mp = screenHeight / this.tileHeight + 1;
			}

			// Both buffers are created only once and reused for later maps, so their size comes
			// from the first map's tile counts.
			if (this.bgTile == null) {
				// Addition binds tighter than the shift, so with hp 16 the width is (16+1)<<4 =
				// 272 pixels.
				this.bgTile = Image.createImage(this.hp + 1 << 4, this.mp + 1 << 4);
			}

			if (this.imgAvatar == null) {
				this.imgAvatar = Image.createImage(this.hp + 1 << 4, this.tileHeight);
			}

			this.mapGraphics = this.bgTile.getGraphics();
			this.backBuffer = this.imgAvatar.getGraphics();
			String[] imageNames = mapNames;
			Game game = this;
			game.clearMapImage();
			game.layerCount = imageNames.length;
			// Only the first image name is loaded, from "/map/<name>.png", after the old image is
			// released.
			game.imgFont = GraphicsUtil.loadImage("/map/" + imageNames[0] + ".png");
			System.gc();
		} catch (Exception e) {
			Exception caught = e;
			e.printStackTrace();
		}
	}

	/**
	 * Drops the loaded map image and its layer count and asks for garbage collection before the
	 * next image is loaded.
	 */
	private void clearMapImage() {
		this.imgFont = null;
		this.layerCount = 0;
		System.gc();
	}

	/**
	 * Translates key codes into the static input flags, using the MIDP numeric codes (48 to 57, 35
	 * for '#', 42 for '*') and the negative device codes for soft and direction keys. While
	 * hidden, only '5' or the -5 code are read; they clear hidden and set musicOn from
	 * confirmPending, which is then cleared.
	 */
	public final void keyPressed(int keyCode) {
		if (hidden) {
			if (keyCode == 53 || keyCode == -5) {
				hidden = false;
				if (confirmPending) {
					musicOn = true;
					confirmPending = false;
				} else {
					musicOn = false;
				}
			}

		} else if (!dirty) {
			// anyKeyHeld and the other flags are only set here and never cleared in this method.
			anyKeyHeld = true;
			switch (keyCode) {
				case -22:
				case -11:
				case -7:
				case 22:
					backPressed = true;
					break;
				case -21:
				case -6:
				case 21:
					confirmPressed = true;
					break;
				case -5:
				case 53:
					actionPressed = true;
					break;
				case -4:
				case 54:
					// Direction keys are ignored during an automatic move or a dialog, except when
					// gameState is 17.
					if (!this.autoMoving && !this.inDialog || gameState == 17) {
						rightPressed = true;
					}
					break;
				case -3:
				case 52:
					if (!this.autoMoving && !this.inDialog || gameState == 17) {
						leftPressed = true;
					}
					break;
				case -2:
				case 56:
					if (!this.autoMoving && !this.inDialog || gameState == 17) {
						downPressed = true;
					}
					break;
				case -1:
				case 50:
					if (!this.autoMoving && !this.inDialog || gameState == 17) {
						upPressed = true;
					}
					break;
				case 35:
					keyHashHeld = true;
					break;
				case 42:
					keyStarHeld = true;
					break;
				case 48:
					actionHeld = true;
					break;
				case 49:
					key1Held = true;
					break;
				case 51:
					key3Held = true;
					break;
				case 55:
					key7Held = true;
					break;
				case 57:
					key9Held = true;
			}

		}
	}

}
