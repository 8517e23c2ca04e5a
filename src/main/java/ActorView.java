import javax.microedition.lcdui.Graphics;

/**
 * 人物界面对象，以及人物的动画
 */
public final class ActorView
{
	public int action;
	public int x, y;
	public boolean visible = false;
	public int id;

	public SpriteAnim animation = null;

	public int queueIndex = 0;

	public boolean arrived = false;

	int frameWidth = 0, frameHeight = 0, frameOffsetX = 0, frameOffsetY = 0;

	public ActorView(int id, SpriteAnim anim)
	{
		this.id = id;
		// Copies the animation so each view keeps its own frame state. The cached size and offsets
		// come from frame 0.
		animation = new SpriteAnim(anim);
		frameWidth=animation.getFrameWidth(0);
		frameHeight=animation.getFrameHeight(0);
		frameOffsetX=animation.getFrameOffsetX(0);
		frameOffsetY=animation.getFrameOffsetY(0);
	}

	/**
	 * Selects the animation action. The animation restarts from frame 0 only when the
	 * action changes, so calling this every frame does not freeze the animation.
	 */
	public final void setAction(int action)
	{
		if (this.action != action)
		{
			this.action = action;
			animation.setAction(action);
			animation.setFrame(0);
			animation.frameTick = 0;
		}
	}

	/**
	 * Draws at this view's own x and y. The ax and ay arguments are ignored.
	 */
	public final void paint(Graphics g, int ax, int ay)
	{
		if (!visible)
			return;

		animation.draw(g,x,y);
	}

}
