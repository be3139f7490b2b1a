/*
 * Limits a vertex's left value by a target magnitude: it is satisfied when the target is infinite
 * or |left| ≤ |target|, so left −3 with target 5 holds.
 */
package tika.words;

final class LimitConstraint {
  private BoxShape bound;
  private float target;

  public LimitConstraint(final BoxShape bound, final float offset) {
    this.bound = bound;
    this.target = offset;
  }

  public final BoxShape getTarget() {
    return this.bound;
  }

  public final float getLimit() {
    return this.target;
  }

  public final boolean isSatisfied() {
    return Float.isInfinite(this.target) || Math.abs(this.bound.getLeft()) <= Math.abs(this.target);
  }
}
