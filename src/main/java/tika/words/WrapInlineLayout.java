/*
 * Layout used for absolute containers. Its vertical moves look at obstacles that cross a
 * horizontal band, whatever their x position, and the alternate range limits how far down the
 * rectangle may go. When no move fits, it falls back to the key of the bounds.
 */
package tika.words;

import tika.words.internal.Rect2;

final class WrapInlineLayout extends FloatingWrapLayout {

   WrapInlineLayout(Builder context, Rect2 bounds) throws Exception {
      super(context, bounds);
   }

   @Override /*FloatingWrapLayout*/
   protected final IntRange computeTopRange(ParagraphEntity container) throws Exception {
      // Only a non-nested context with type code 25604 uses the trailing range; every other
      // context takes the default range.
      if (getContext().getTypeCode() == 25604 &&
          !getContext().isNested()) {
         return IntRange.trailingRange(container);
      }

      return super.computeTopRange(container);
   }

   @Override /*FloatingWrapLayout*/
   protected final IntRange computeBottomRange(ParagraphEntity container) throws Exception {
      // A null result leaves no alternate range, so canPlaceAt checks only the top of the bounds
      // and canPlaceAbove refuses.
      if (getContext().isNested()) {
         return null;
      }

      if (getContext().getTypeCode() == 21595) {
         if (!getContext().isPositioned()) {
            return null;
         }

         // Wrap mode 0 copies the context's end range, 1 uses the leading range, 2 spans from 0 to
         // the right indent, and other modes give none.
         switch (getWrapMode()) {
         case 0:
            IntRange range = getContext().getEndRange();
            return new IntRange(range.getStart(),range.getEnd());
         case 1:
            return IntRange.leadingRange(container);
         case 2:
            return new IntRange(0,container.getRightIndent(false));
         default:
            return null;
         }
      }

      if (getContext().getTypeCode() != 25604) {
         return null;
      }

      if (getWrapMode() == 1) {
         return IntRange.leadingRange(container);
      }

      if (!getContext().isPositioned()) {
         return null;
      }

      boolean multipleSides = getWrapMode() == 3 ||
                              getWrapMode() == 2;
      boolean wrapsText = FloatingPropertyData.wrapsText(getContext().getFloaterProperties().getWrapType());

      // Wrap mode 2 or 3 with a text-wrapping type gives no range; every other positioned 25604
      // case uses the leading range.
      if (multipleSides && wrapsText) {
         return null;
      }

      return IntRange.leadingRange(container);
   }

   @Override /*FloatingWrapLayout*/
   protected final int clampEnd(int otherX) {
      // Moves down to the smallest bottom among the crossing obstacles, or to Integer.MAX_VALUE
      // when none cross the band.
      return computeRange(otherX).getEnd();
   }

   /*
    * Vertical span of the obstacles crossing the band starting at y.
    */
   private IntRange computeRange(int y) {
      int y0 = Integer.MIN_VALUE;
      int y1 = Integer.MAX_VALUE;
      int y2 = y + getBoundsHeight();

      for (Rect2 bounds : getObstacles()) {

         // Half-open band test: with y 100 and height 20 the band is [100, 120); an obstacle from
         // 110 to 150 crosses it, giving start 110 and end 150.
         if (y < bounds.getMaxY() && bounds.getY() < y2) {
            y1 = Math.min(y1, bounds.getMaxY());
            y0 = Math.max(y0, bounds.getY());
         }
      }

      return new IntRange(y0,y1);
   }

   @Override /*FloatingWrapLayout*/
   protected final boolean canPlaceAt(int position, int otherX) {

      if (position < getBounds().getY()) {
         return false;
      }

      // The candidate's bottom must not pass the alternate range's end; e.g. 150 + 20 = 170 needs
      // an end of at least 170.
      if (hasAlternateRange()) {
         otherX += getBounds().getHeight();

         IntRange range = getAlternateRange();

         if (otherX <= range.getEnd()) {
            return true;
         }

         return false;
      }

      return true;
   }

   @Override /*FloatingWrapLayout*/
   protected final int previousFreeY(int maxY) {
      hasAlternateRange();

      IntRange range;
      // Scans from the smaller of the bounds' top and maxY.
      range=computeRange(getBounds().getY() < maxY ? getBounds().getY() : maxY);

      // The long arithmetic floors the result at Integer.MIN_VALUE: with no crossing obstacle the
      // start is Integer.MIN_VALUE, and subtracting the height in int would wrap to a large
      // positive value. With start 110 and height 20 the result is 90.
      int y = (int) Math.max((long) range.getStart() - getBoundsHeight(), Integer.MIN_VALUE);
      getBounds().getY();
      return y;

   }

   @Override /*FloatingWrapLayout*/
   protected final boolean canPlaceAbove(int position, int y) {
      if (!hasAlternateRange()) {
         return false;
      }

      IntRange range = getAlternateRange();

      // The candidate y is accepted when it is at or after the alternate range's start.
      if (y >= range.getStart()) {
         return true;
      }

      return false;
   }

   @Override /*FloatingWrapLayout*/
   protected final long resolvePosition(long pos) {
      return getBounds().getKey();
   }
}
