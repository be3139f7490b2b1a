/*
 * Ties a source vertex to a target vertex by a factor on one axis: useY selects left values,
 * otherwise top values are used. apply leaves the source alone and returns false while the target
 * value is infinite, or while a finite source satisfies |source| ≤ |target × factor|. Otherwise it
 * sets the source to target × factor, hides the source if the target is hidden, and returns true.
 */
package tika.words;

final class RelationConstraint {
  private BoxShape source;
  private boolean useY;
  private float factor;
  private BoxShape target;

  public RelationConstraint(final BoxShape source, final BoxShape target, final float factor, final boolean useY) {
    this.source = source;
    this.target = target;
    this.factor = factor;
    this.useY = useY;
  }

  public final BoxShape getFirstVariable() {
    return this.source;
  }

  public final BoxShape getSecondVariable() {
    return this.target;
  }

  public final float getFactor() {
    return this.factor;
  }

  private boolean isBounded() {
    if (Float.isInfinite(this.selectValue(this.target))) {
      return true;
    }
    if (Float.isInfinite(this.selectValue(this.source))) {
      return false;
    }
    return Math.abs(this.selectValue(this.source)) <= Math.abs(this.selectValue(this.target) * this.factor);
  }

  /**
   * Example: source 7, target 3, factor 2; 7 > 6, so the source becomes 6 and apply returns true.
   */
  public final boolean apply() {
    if (this.isBounded()) {
      return false;
    }
    if (this.useY) {
      this.source.setLeft(this.target.getLeft() * this.factor);
    }
    else {
      this.source.setTop(this.target.getTop() * this.factor);
    }
    if (this.target.isHidden()) {
      this.source.setHidden(true);
    }
    return true;
  }

  private float selectValue(final BoxShape box) {
    return this.useY ? box.getLeft() : box.getTop();
  }
}
