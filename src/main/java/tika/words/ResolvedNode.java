/*
 * A solver vertex for one token that is not level 2, holding a left and a top value that start
 * infinite and are normalized by NodeUtils for the token's type on every set. Its entries are
 * child vertices supplied by ConstraintBuilder; getItems pairs each entry with the bottom value,
 * and getOwner combines their left values once the node is resolved. relayout and refresh form a
 * reset pair: refresh sets both values to infinity until relayout has run and to zero afterwards,
 * and always clears the hidden flag.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

class ResolvedNode implements SectionNode2 {
  private float startValue;
  private TextToken node;
  private ArrayList<LayoutVertex> entries;
  private Element2 parent;
  private boolean resolved;
  private boolean fixed;
  private float endValue;
  /**
   * True until relayout; refresh uses it to choose infinity or zero.
   */
  private boolean unbounded;

  public ResolvedNode(TextToken node, Element2 parent) {
    this.startValue = Float.POSITIVE_INFINITY;
    this.endValue = Float.POSITIVE_INFINITY;
    this.unbounded = true;
    this.node = node;
    this.parent = parent;
    this.entries = new ArrayList<LayoutVertex>();
  }

  @Override
  public final TextToken getBorder() {
    return this.node;
  }

  @Override
  public final int getType() {
    return this.node.getType();
  }

  @Override
  public final float getLeft() {
    return this.startValue;
  }

  @Override
  public final void setLeft(final float val) {
    this.startValue = NodeUtils.normalizeValue(this.node.getType(), val);
  }

  @Override
  public final float getTop() {
    return this.endValue;
  }

  @Override
  public final void setTop(final float val) {
    this.endValue = NodeUtils.normalizeValue(this.node.getType(), val);
  }

  /**
   * Falls back to the left value while top is infinite, so left 4 with an infinite top gives 4.
   */
  @Override
  public final float getBottom() {
    if (Float.isInfinite(this.endValue)) {
      return this.startValue;
    }
    return this.endValue;
  }

  @Override
  public final float getRight() {
    return Float.POSITIVE_INFINITY;
  }

  public final ArrayList<LayoutVertex> getEntries() {
    return this.entries;
  }

  /**
   * Has no effect; locking is recorded only through setLocked2.
   */
  @Override
  public final void setLocked(final boolean state) {
  }

  @Override
  public final Element2 getBorderStyle() {
    return this.parent;
  }

  @Override
  public final boolean isEnabled() {
    return this.resolved;
  }

  // Always marks the node as resolved, whatever the argument.
  @Override
  public final void setLocked2(final boolean state) {
    this.resolved = true;
  }

  @Override
  public final boolean isHidden() {
    return this.fixed;
  }

  @Override
  public final void setHidden(final boolean state) {
    this.fixed = state;
  }

  /**
   * Empty when the bottom value is infinite; otherwise one SimpleKeyframe per entry, each carrying
   * the same bottom value.
   */
  @Override
  public final ArrayList<Keyframe> getItems() {
    final ArrayList<Keyframe> list = new ArrayList<Keyframe>();
    final float minimum;
    if (Float.isInfinite(minimum = this.getBottom())) {
      return list;
    }
    for (final LayoutVertex req : this.entries) {
      CollectionUtil.add(list, new SimpleKeyframe(minimum, req));
    }
    return list;
  }

  /**
   * Null unless the node is resolved, an entry is hidden, and some entry has a finite left value.
   * Entry values combine by maximum if any entry reports isFixed, otherwise by minimum.
   */
  @Override
  public final ValueKeyframe getOwner() {
    if (!this.resolved) {
      return null;
    }
    if (!this.hasFixedEntry()) {
      return null;
    }
    final float value;
    if (Float.isInfinite(value = this.combineValues(this.hasFlexibleEntry()))) {
      return null;
    }
    return new ValueKeyframe(value, this);
  }

  private boolean hasFixedEntry() {
    for (final LayoutVertex req : this.entries) {
      if (req.isHidden()) {
        return true;
      }
    }
    return false;
  }

  private boolean hasFlexibleEntry() {
    for (final LayoutVertex req : this.entries) {
      if (req.isFixed()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Infinite left values are ignored, so empty or all-infinite entries give infinity; lefts 3, ∞
   * and 5 give 5 when taking the maximum and 3 otherwise.
   */
  private float combineValues(final boolean selectMax) {
    float bestValue = Float.POSITIVE_INFINITY;
    for (final LayoutVertex req : this.entries) {
      if (!Float.isInfinite(req.getLeft())) {
        if (Float.isInfinite(bestValue)) {
          bestValue = req.getLeft();
        }
        else {
          bestValue = selectMax ? Math.max(bestValue, req.getLeft()) : Math.min(bestValue, req.getLeft());
        }
      }
    }
    return bestValue;
  }

  @Override
  public final void relayout() {
    this.unbounded = false;
  }

  @Override
  public final void refresh() {
    this.setLeft(this.unbounded ? Float.POSITIVE_INFINITY : 0.0f);
    this.setTop(this.unbounded ? Float.POSITIVE_INFINITY : 0.0f);
    this.fixed = false;
  }
}
