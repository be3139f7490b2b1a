/*
 * Moves a floating region so it stops overlapping the rectangles of its sibling content. It does
 * this by stepping a packed position until one step reports that it is finished. fitToRegion
 * builds a layout whose constructor gathers obstacle rectangles from the context's children, and
 * whose init then sets a primary range and an optional alternate range. Each advanceToFit step
 * finds the horizontal span of obstacles caught at the current position. It then tries, in order,
 * to jump past that span's right end, to land before its left start, or to go back to the bounds'
 * left edge and move vertically. Subclasses supply the vertical moves, the bottom range and the
 * fallback position.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect2;
import gti.cn.tika.words.ref.RefBoolean;

import java.util.ArrayList;

abstract class FloatingWrapLayout {

   private Builder            context;
   private Rect2                  bounds;
   /**
    * Rectangles of the children that shouldSkip let through, filled once by the constructor and
    * read by every blocked-range scan.
    */
   private Iterable<Rect2>        obstacles;
   /**
    * Set by init from computeTopRange; its end limits rightward jumps in fitsBeforeBottom and its
    * start limits leftward ones in fitsAbove.
    */
   private IntRange               primaryRange;
   /**
    * Null when the subclass returns no bottom range; subclasses test it through hasAlternateRange
    * before any vertical move.
    */
   private IntRange               alternateRange;

   /**
    * Moves the region until it no longer collides with the
    * obstacles around it. Positions are packed with x in the low
    * and y in the high 32 bits.
    */
   static Region fitToRegion(Builder context, Region r) throws Exception {
      r.isRectangular();
      Rect2       bounds = r.getBounds();

      // A region with a negative width or height is returned as it is, and no layout is built for
      // it.
      if (bounds.getWidth() < 0 || bounds.getHeight() < 0) {
	 return r;
      }

      // A zero-height region stays in place only when the context is a ShapeContext3; other
      // contexts still go through the layout.
      if (bounds.getHeight() == 0 && context instanceof ShapeContext3) {
	 return r;
      }
      FloatingWrapLayout layout = FloatingWrapLayout.createLayout(context,bounds);
      boolean result = false;
      long            key = r.getKey();
      RefBoolean      done;

      // Repeats steps until one sets the flag, and each step starts from the position the previous
      // one returned; the fresh flag is seeded with the last result, which is false while the loop
      // runs.
      do {
         done = new RefBoolean(result);
         key = layout.advanceToFit(key, done);
      } while (!(result = done.get()));
      // When the final position equals the starting key, the original region is returned without
      // calling translate.
      if (CollectionUtil.sameKey(key, r.getKey())) {
	 return r;
      }

      // x comes from the low 32 bits and y from the high 32 bits; e.g. a final x 120, y 40 for a
      // region at (100, 40) gives translate(20, 0).
      return r.translate((int) key - r.getX(), (int) (key >> 32) - r.getY());
   }

   protected FloatingWrapLayout(Builder context, Rect2 bounds) throws Exception {
      this.context = context;
      this.bounds = bounds;

      ArrayList<Rect2> blocked = new ArrayList<>();

      for (Builder sc : this.context.getChildren()) {

	 if (shouldSkip(sc)) {
	    continue;
	 }
	 sc.isVisible();

	 Region region = sc.getRegion();
	 region.isRectangular();
	 Rect2       bounds2 = region.getBounds();
	 // Only rectangles with non-negative width and height become obstacles.
	 if (0 <= bounds2.getWidth() && 0 <= bounds2.getHeight()) {
  	    CollectionUtil.addRect(blocked, bounds2);
	 }
      }

      this.obstacles = blocked;
   }

   private static FloatingWrapLayout createLayout(Builder context, Rect2 bounds) throws Exception {
      FloatingWrapLayout layout = context.getContainer()
                                         .getProperties()
                                         .isAbsolute() ?
                                       new WrapInlineLayout(context, bounds) :
                                       new WrapLeftLayout(context, bounds);

      // init runs after the constructor and calls the overridable range methods, so both ranges
      // are set before any advanceToFit reads them.
      layout.init();
      return layout;
   }

   private long advanceToFit(long startingPosition, RefBoolean done) {
      IntRange range = getBlockedRange(startingPosition);

      // A span of length zero or less means nothing blocks the rectangle at this position, so the
      // step ends and keeps the position.
      done.set(range.getLength() <= 0);
      if (done.get()) {
	 return startingPosition;
      }

      long position = startingPosition;
      int x0 = (int) position;
      int y = (int) (position >> 32);

      int x1 = range.getEnd();
      int x;

      // First choice is to move right so the left edge sits at the end of the blocked span,
      // provided the result still ends inside the primary range.
      if (fitsBeforeBottom(x0,x1)) {
	 x = x1;
      } else {

	 // Try the position before the blocked range.

	 x1 = adjustForOffset(position,range.getStart());

	 if (fitsAbove(x1)) {
	    x = x1;
	 } else {

	    // Neither side fits: go back to the left edge
	    // and move vertically instead.

	    x = getBounds().getX();
	    // clampEnd proposes a new y; if canPlaceAt rejects it, previousFreeY proposes another, and
	    // if canPlaceAbove rejects that too the step is finished.
	    int y1 = clampEnd(y);

	    if (canPlaceAt(y,y1)) {
	       y = y1;
	    } else {
	       y1 = previousFreeY(y);
	       if (canPlaceAbove(y,y1)) {
		  y = y1;
	       } else {
		  done.set(true);
	       }
	    }
	 }
      }

      // Reached with the flag set only after the vertical search failed, because an unblocked
      // position already returned above; the subclass then picks the position.
      if (done.get()) {
	 position = resolvePosition(position);
      } else {
	 position = CollectionUtil.pack(x, y);
      }
      return position;
   }

   protected IntRange computeTopRange(ParagraphEntity container) throws Exception {
      return this.context.getDefaultRange();
   }

   protected abstract IntRange computeBottomRange(ParagraphEntity container) throws Exception;


   private void init() throws Exception {
      ParagraphEntity section = context.getNode().findSection();

      primaryRange = computeTopRange(section);
      alternateRange = computeBottomRange(section);
   }

   /**
    * Example: with x 100 in y, width 50 and bottom margin 10 the result is 140, which fits a
    * primary range ending at 150; an x left of the bounds is rejected outright.
    */
   private boolean fitsBeforeBottom(int x, int y) {
      if (x < bounds.getX()) {
	 return false;
      }

      int height = y + bounds.getWidth() -
                   context.getBottomMargin();

      return height <= primaryRange.getEnd();
   }

   /**
    * Returns the x that puts the rectangle's right edge at the start of the blocked span; e.g.
    * start 200 and width 50 give 150. When the current x is right of the bounds, the span is first
    * rescanned from the bounds' left edge at the same y, so its start includes obstacles between
    * the two.
    */
   private int adjustForOffset(long pos, int y0) {
      int x0 = bounds.getX();
      if (x0 < (int) pos) {
	 IntRange range = getBlockedRange(CollectionUtil.pack(x0, (int) (pos >> 32)));

	 y0 = range.getStart();
      }

      y0 = y0 - bounds.getWidth();
      bounds.getX();

      return y0;
   }

   /**
    * Horizontal span, from the smallest left edge to the largest right edge, of the obstacles that
    * a bounds-sized rectangle at pos contains. With no such obstacle the range runs from the
    * rectangle's right edge back to its left edge, so it is inverted.
    */
   private IntRange getBlockedRange(long pos) {
      Rect2 area = new Rect2((int) pos,
                                 (int) (pos >> 32),
                                 bounds.getWidth(),
                                 bounds.getHeight());

      int y0 = area.getMaxX();
      int y1 = (int) pos;

      for (Rect2 r : this.getObstacles()) {
	 if (area.contains(r)) {
	    y0 = Math.min(y0,r.getX());
	    y1 = Math.max(y1,r.getMaxX());
	 }
      }

      return new IntRange(y0,y1);
   }

   /*
    *  Override in a subclass to decide if the position
    * before the blocked range can be used.
    */
   protected boolean fitsAbove(int y) {
      // A leftward x is accepted when it plus the top margin is at or after the primary range's
      // start.
      if (primaryRange.getStart() <= y + context.getTopMargin()) {
	 return true;
      }

      return false;
   }

   protected abstract int clampEnd(int otherX);

   protected abstract boolean canPlaceAt(int position, int y);

   /**
    * @param maxY the maximum Y coordinate.
    * @return the resulting Y coordinate.
    */
   protected abstract int previousFreeY(int maxY);

   protected abstract boolean canPlaceAbove(int position, int y);

   protected abstract long resolvePosition(long pos);

   /**
    * A true result keeps the child out of the obstacle list: null children, invisible children,
    * and children that overlaps accepts.
    */
   private boolean shouldSkip(Builder context) {
      if (context == null) {
	 return true;
      }

      if (!context.isVisible()) {
	 return true;
      }

      return overlaps(this.context,context);
   }

   private static boolean overlaps(Builder context, Builder nested) {
      context.refresh();
      nested.refresh();
      context.getContainer();
      nested.getContainer();
      // The context is never one of its own obstacles.
      if (context == nested) {
	 return true;
      }

      // The 1024-type ancestor decides the branch: the context's first, then the child's with the
      // arguments swapped, and otherwise the overlap flags of both.
      StoryEntity   story1 = (StoryEntity)(context.getNode()
                                                   .findAncestorOfType(1024));

      if (story1 != null) {
	 return overlapsHeader(context,story1,nested);
      }
      StoryEntity   story2 = (StoryEntity)(nested.getNode()
                                                   .findAncestorOfType(1024));

      if (story2 != null) {
	 return isBlocked(nested,context);
      }

      if (context.getFloaterProperties().getAllowOverlap() &&
	  nested.getFloaterProperties().getAllowOverlap()) {
	 return true;
      }

      return false;
   }

   /**
    * A child under the same ancestor is skipped only when both sides allow overlap, a child under
    * a different one is always skipped, and a child under none goes to isBlocked.
    */
   private static boolean overlapsHeader(Builder context, StoryEntity story, Builder nested) {
      context.getNode()
             .findAncestorOfType(1024);

      StoryEntity otherStory = (StoryEntity)(nested.getNode()
                                .findAncestorOfType(1024));

      if (otherStory == story) {
	 if (context.getFloaterProperties().getAllowOverlap() &&
	     nested.getFloaterProperties().getAllowOverlap()) {
	    return true;
	 }
         return false;

      }

      if (otherStory != null) {
	 return true;
      }

      return isBlocked(context,nested);

   }

   private static boolean isBlocked(Builder wrapping, Builder other) {
      wrapping.getNode()
              .findAncestorOfType(1024);

      other.getNode()
           .findAncestorOfType(1024);

      // Returns false, which makes the other builder an obstacle, only when the wrapping builder
      // wraps and the other neither allows overlap nor passes isFloatingWrap.
      if (wrapping.isWrapping()) {
	 if (!other.getFloaterProperties().getAllowOverlap() &&
             !(isFloatingWrap(other))) {
	    return false;
	 }

      }

      return true;
   }

   private static boolean isFloatingWrap(Builder fitting) {
      fitting.getNode().findAncestorOfType(1024);

      // True only when the type code differs from 25604 and the wrap mode is 2.
      if (fitting.getTypeCode() != 25604) {
	 if (fitting.getFloaterProperties().getWrapMode() == 2) {
	    return true;
	 }
      }

      return false;
   }

   /**
    * @return the wrap mode of the floater
    */
   protected final int getWrapMode() {
      return context.getFloaterProperties().getWrapMode();
   }

   /**
    * @return whether an alternate range is set
    */
   protected final boolean hasAlternateRange() {
      return alternateRange != null;
   }

   /**
    * @return the context
    */
   protected final Builder getContext() {
      return context;
   }

   /**
    * @return the bounds
    */
   protected final Rect2 getBounds() {
      return bounds;
   }

   /**
    * @return the width of the bounds
    */
   protected final int getBoundsWidth() {
      return bounds.getWidth();
   }

   /**
    * @return the height of the bounds
    */
   protected final int getBoundsHeight() {
      return bounds.getHeight();
   }

   /**
    * @return the obstacles
    */
   protected final Iterable<Rect2> getObstacles() {
      return obstacles;
   }

   /**
    * @return the alternateRange
    */
   protected final IntRange getAlternateRange() {
      return alternateRange;
   }
}
