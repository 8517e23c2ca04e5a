/**
 * Holds a private copy of a sprite placed at the origin. While active is set, its collision boxes,
 * shifted by offsetX and offsetY, are tested against an actor's rectangle.
 */
public final class HitBox {
  int offsetX;
  int offsetY;
  int cullSize;
  boolean active;
  SpriteAnim sprite;

  public HitBox(SpriteAnim source, int action) {
    this.sprite = new SpriteAnim(source);
    this.sprite.setPosition(0, 0);
    this.sprite.setAction(action);
    this.sprite.setFrame(0);
    this.cullSize = this.sprite.getBoxWidth(0);
    this.active = true;
  }

  public final void setAction(int action) {
    if(this.sprite.action != action) {
      this.sprite.setAction(action);
      this.sprite.setFrame(0);
    }

  }

  public final boolean collidesWith(int x, int y, Actor target, int box) {
    try {
      int boxX = this.sprite.getBoxX(box);
      int boxY = this.sprite.getBoxY(box);
      int boxWidth = this.sprite.getBoxWidth(box);
      int boxHeight = this.sprite.getBoxHeight(box);
      if(!this.active) {
        return false;
      }

      // Strict comparisons make touching edges miss: a box ending at x 10 and a target starting at
      // 10 fail the second test. Exceptions from the box lookups also give false.
      return boxX + this.offsetX < x + target.width && boxX + boxWidth + this.offsetX > x && boxY + this.offsetY < y + target.height && boxY + boxHeight + this.offsetY > y;
    } catch (Exception e) {
      return false;
    }
  }
}
