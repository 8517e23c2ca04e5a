import javax.microedition.lcdui.Graphics;

/**
 * A map entity: the hero's controller (no sprite), the hero, NPCs, monsters, doors, chests and
 * triggers. x and y are the centre of its collision box. Directions are 0 up, 1 down, 2 left,
 * 3 right.
 */
public final class Actor {

    /** Action numbers: walk = facing, idle = facing + 4, battle = facing + 8, run = facing + 12. */
    public static final int WALK_UP = 0, WALK_DOWN = 1, WALK_LEFT = 2, WALK_RIGHT = 3;
    public static final int IDLE_UP = 4, IDLE_DOWN = 5, IDLE_LEFT = 6, IDLE_RIGHT = 7;
    public static final int BATTLE_UP = 8, BATTLE_DOWN = 9, BATTLE_LEFT = 10, BATTLE_RIGHT = 11;
    public static final int RUN_UP = 12, RUN_DOWN = 13, RUN_LEFT = 14, RUN_RIGHT = 15;

    /** Facing of a new game's hero. */
    static int defaultFacing = 1;

    public SpriteAnim animation;

    public int x, y;
    public int screenX, screenY;
    public int width, height;
    public int boundsWidth, boundsHeight;
    public int triggerWidth, triggerHeight;

    public int type;
    public int id;
    public int action;
    public boolean active;
    public boolean defaultVisible;
    public int progressState;
    public int behavior;
    public int idleTimer;
    public boolean triggered;
    public int shopType;
    public boolean showMarker, showBubble;

    public int speedX = 4, speedY = 4;
    public int facing = 1;
    public int homeX, homeY;

    public boolean touching;
    public int touchedType;
    public int touchedIndex;
    public int rewardIndex;
    public int targetScene, targetX, targetY, targetDirection;
    public int scriptId;

    /** Script commands 20/21: Game moves the actor 4 px a tick in direction until tolerance. */
    public boolean moving;
    public boolean independent;
    public boolean withPlayer;
    public int direction;
    public int tolerance;
    public int startX, startY;

    /** Script commands 7/30: update() walks moveSteps pixels in direction moveType. */
    public boolean scriptMoving;
    public boolean moveFinished;
    public int moveStartX, moveStartY;
    public int moveType;
    public int moveSteps;
    public boolean paused;
    public boolean hasTarget;

    /** Script commands 1/31 (moveTo): moveDx is the distance left to x's target. */
    public boolean activated;
    public int animFrame, animTimer, moveDx, moveDy;
    public boolean arrived;

    /**
     * The hero's controller: no sprite, a 16x16 box.
     */
    public Actor(int type) {
        this.type = type;
        width = 16;
        height = 16;
        boundsWidth = 16;
        boundsHeight = 16;
    }

    /**
     * Works on its own copy of the sprite. The collision box is box 0 of the shown frame, the
     * culling size that of frame 0.
     */
    public Actor(SpriteAnim anim) {
        animation = new SpriteAnim(anim);
        action = animation.action;
        width = animation.getBoxWidth(0);
        height = animation.getBoxHeight(0);
        boundsWidth = animation.getFrameWidth(0);
        boundsHeight = animation.getFrameHeight(0);
    }

    public Actor(int type, SpriteAnim anim) {
        this(anim);
        this.type = type;
    }

    /**
     * The sprite restarts only when its action changes, so this may be called every tick.
     */
    public void setAction(int a) {
        if (animation != null && animation.action != a) {
            animation.setAction(a);
        }
        action = a;
    }

    public void setDirection(int dir) {
        facing = dir;
    }

    /**
     * One tick: the sprite, then a move of script commands 7/30 and one started by moveTo.
     */
    public void update() {
        if (animation != null) {
            animation.update();
        }
        if (scriptMoving) {
            if (Math.abs(x - moveStartX) + Math.abs(y - moveStartY) >= moveSteps) {
                scriptMoving = false;
                moveFinished = true;
                setAction(moveType + 4);
            } else {
                step(moveType, speedX, speedY);
                setAction(moveType);
            }
        }
        if (moveDx != 0) {
            int dx = Math.abs(moveDx) < speedX ? moveDx : (moveDx < 0 ? -speedX : speedX);
            x += dx;
            moveDx -= dx;
            if (moveDx == 0) {
                arrived = true;
                moveFinished = true;
            }
        }
    }

    /** The current action has shown its last frame. */
    public boolean finished() {
        return animation == null || animation.done;
    }

    public boolean isIdle() {
        return finished();
    }

    /**
     * Does the mover's box with its top-left at (left, top) overlap this actor's box?
     */
    public boolean overlaps(int left, int top, Actor mover) {
        int boxX = x - (width >> 1);
        int boxY = y - (height >> 1);
        return left < boxX + width && left + mover.width > boxX && top < boxY + height && top + mover.height > boxY;
    }

    public boolean touches(Actor other) {
        return overlaps(other.x - (other.width >> 1), other.y - (other.height >> 1), other);
    }

    /**
     * Faces the target along the axis where it is further away.
     */
    public void faceToward(Actor target) {
        int dx = target.x - x;
        int dy = target.y - y;
        if (Math.abs(dx) > Math.abs(dy)) {
            facing = dx < 0 ? 2 : 3;
        } else {
            facing = dy < 0 ? 0 : 1;
        }
    }

    /**
     * One step in the facing, walking; the caller has checked that the step is free.
     */
    public void stepForward() {
        step(facing, speedX, speedY);
        setAction(facing);
    }

    /**
     * Starts a cut-scene move to x = value at speedX a tick; update() sets arrived on arrival.
     */
    public void moveTo(int value) {
        moveDx = value - x;
        arrived = moveDx == 0;
    }

    private void step(int dir, int sx, int sy) {
        if (dir == 0) {
            y -= sy;
        } else if (dir == 1) {
            y += sy;
        } else if (dir == 2) {
            x -= sx;
        } else if (dir == 3) {
            x += sx;
        }
    }

    /** The camera scrolled: the world position moves, the screen position stays. */
    public void moveWithView(int dir) {
        step(dir, speedX, speedY);
    }

    public void stepWithView(int dir) {
        step(dir, 1, 1);
    }

    public void moveWithin(int dir, int minX, int minY, int maxX, int maxY) {
        within(dir, speedX, speedY, minX, minY, maxX, maxY);
    }

    public void stepWithin(int dir, int minX, int minY, int maxX, int maxY) {
        within(dir, 1, 1, minX, minY, maxX, maxY);
    }

    /**
     * Moves the screen position, kept inside [minX, maxX) x [minY, maxY), and the world position
     * by as much as the screen one moved.
     */
    private void within(int dir, int sx, int sy, int minX, int minY, int maxX, int maxY) {
        int oldX = screenX;
        int oldY = screenY;
        int nx = oldX;
        int ny = oldY;
        if (dir == 0) {
            ny -= sy;
        } else if (dir == 1) {
            ny += sy;
        } else if (dir == 2) {
            nx -= sx;
        } else if (dir == 3) {
            nx += sx;
        }
        screenX = Math.max(minX, Math.min(maxX - 1, nx));
        screenY = Math.max(minY, Math.min(maxY - 1, ny));
        x += screenX - oldX;
        y += screenY - oldY;
    }

    public void draw(Graphics g, int camX, int camY) {
        if (animation != null) {
            animation.draw(g, x + camX, y + camY);
        }
    }

    /**
     * A small white speech bubble with three dots, centred at (sx, sy).
     */
    public void drawBubble(Graphics g, int sx, int sy) {
        g.setColor(0xFFFFFF);
        g.fillRoundRect(sx - 8, sy - 6, 16, 12, 6, 6);
        g.setColor(0);
        g.drawRoundRect(sx - 8, sy - 6, 16, 12, 6, 6);
        g.fillRect(sx - 5, sy - 1, 2, 2);
        g.fillRect(sx - 1, sy - 1, 2, 2);
        g.fillRect(sx + 3, sy - 1, 2, 2);
    }
}
