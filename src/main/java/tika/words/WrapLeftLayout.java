/*
 * Layout used for non-absolute containers. Its vertical moves only consider obstacles contained in
 * the bounds-sized rectangle at the candidate y, and a downward move is limited to one bounds
 * height per step. Many combinations of type code, alignment and wrap mode refuse vertical moves
 * outright. When a step gives up, it keeps the y it reached but returns x to the bounds' left
 * edge.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect2;

final class WrapLeftLayout extends FloatingWrapLayout {

   WrapLeftLayout(Builder context, Rect2 bounds) throws Exception {
      super(context, bounds);
   }

   @Override /*FloatingWrapLayout*/
   protected final IntRange computeTopRange(ParagraphEntity container) throws Exception {
      // For horizontalRelativeTo 2 on a positioned, non-nested context, the primary range runs
      // from the type-2 ancestor's left plus its spacing before, to its right minus its end
      // offset.
      if (getContext().getFloaterProperties().getHorizontalRelativeTo() == 2 &&
          getContext().isPositioned() &&
          !getContext().isNested()) {
         ContainerEntity part = (ContainerEntity)getContext().getNode().findAncestorOfType(2);

         return new IntRange(part.getLeft() + part.getSpacingBefore(),
                             part.getRight() - part.getOffsetEnd());
      }

      return super.computeTopRange(container);
   }

   @Override /*FloatingWrapLayout*/
   protected final IntRange computeBottomRange(ParagraphEntity container) throws Exception {
      IntRange range = null;
      if (getContext().getTypeCode() == 25604) {
         if (getContext().isNested()) {
            // Nested 25604 contexts in wrap modes 0 to 2 shift both indents by the high 32 bits of
            // the container's translated offset.
            long offsetOverall = getContext().getContainer().getTranslatedOffset();
            switch (getWrapMode()) {
            case 0:
            case 1:
            case 2:
               range = new IntRange(container.getLeftIndent(false) - (int) (offsetOverall >> 32),
                                    container.getRightIndent(false) - (int) (offsetOverall >> 32));
               break;
            default:
               break;
            }
         } else {
            // Modes 0, 1 and 4 to 7 reuse the context's start range.
            switch (getWrapMode()) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
               range = getContext().getStartRange();
               break;
            case 2:
               if (getContext().isPositioned()) {
                  range = new IntRange(container.getLeftIndent(false),container.getRightIndent(false));
                  break;
               }
               StoryEntity  story;
               story = (StoryEntity) getContext().getNode()
                                                 .findAncestorOfType(1024);
               // An unpositioned mode 2 context gets a range only under a header: half the
               // container height plus the top paragraph spacing, floored at zero; e.g. height 40
               // and spacing -5 give (0, 20).
               if (story.isHeader()) {
                  int gutter = container.getHeight() / 2;
                  int offset = gutter +
                               Math.max(0, ((BlockProperties) ((ChainRoot) container.getOwner())
                                                 .getBlockProperties()).getParagraphSpacingTop());
                  range = new IntRange(0, offset);
               }
               break;
            default:
               break;
            }
         }
      } else if (!getContext().isNested()) {
         switch (getWrapMode()) {
         case 0:
         case 1:
            range = getContext().getStartRange();
            break;
         case 2:
            if (getContext().getTypeCode() == 21537) {
               range = getContext().getEndRange();
            }
            break;
         default:
            break;
         }
      }

      return range;
   }

   @Override /*FloatingWrapLayout*/
   protected final boolean fitsAbove(int otherX) {
      if (getContext().getTypeCode() == 25604) {
         return false;
      }

      // Leftward moves need horizontal alignment 3 and are never allowed for type code 25604;
      // after that, the base margin check applies.
      if (getContext().getFloaterProperties().getHorizontalAlignment() != 3) {
         return false;
      }

      return super.fitsAbove(otherX);
   }

   @Override /*FloatingWrapLayout*/
   protected final int clampEnd(int otherX) {
      IntRange range = computeRange(otherX);

      // Caps the downward move at one bounds height: with y 100 and height 30, a contained
      // obstacle ending at 160 gives 130 and one ending at 120 gives 120. With no contained
      // obstacle the span ends at y itself, so y does not change.
      return Math.min(range.getEnd(), otherX + getBoundsHeight());
   }

   /*
    * Vertical span of the obstacles crossing the bounds moved to y.
    */
   private IntRange computeRange(int y) {
      // min starts at the rectangle's bottom and max at its top, so with no contained obstacle the
      // result is (bottom, top); otherwise min becomes the smallest top and max the largest bottom
      // among contained obstacles.
      Rect2 area = new Rect2(getBounds()
                                 .getX(),
                             y,
                                 getBoundsWidth(),
                                 getBoundsHeight());

      int max = area.getY();
      int min = area.getMaxY();

      for (Rect2 bounds : getObstacles()) {
         if (area.contains(bounds)) {
            max = Math.max(max, bounds.getMaxY());
            min = Math.min(min, bounds.getMinY());
         }
      }

      area.getY();
      area.getMaxY();

      IntRange range;
      range = new IntRange(min,max);
      return range;
   }

   @Override /*FloatingWrapLayout*/
   protected final boolean canPlaceAt(int position, int otherX) {

      // Only position, the current y, is read here, not otherX; it is tested against the bounds'
      // top and then against the alternate range's end.
      if (position < getBounds().getY()) {
         return false;
      }

      if (getContext().getTypeCode() == 25604 &&
          getContext().getFloaterProperties()
                      .getWrapMode() == 3) {
         return false;
      }

      if (getContext().getFloaterProperties().getVerticalAlignment() == 3) {
         return false;
      }

      if (!hasAlternateRange()) {
         return true;
      }

      position += getBoundsHeight();

      IntRange range = getAlternateRange();

      if (position <= range.getEnd()) {
         return true;
      }

      return false;
   }

   @Override /*FloatingWrapLayout*/
   protected final int previousFreeY(int maxY) {
      // Example: with bounds top 100, height 30 and a contained obstacle whose top is 115, the
      // span starts at 115 and the result is 115 - 30 = 85; with no contained obstacle the start
      // is 130 and the result is 100.
      maxY = getBounds().getY() < maxY ? getBounds().getY() : maxY;

      IntRange range = computeRange(maxY);

      int y = Math.max(range.getStart(), maxY);

      y -= getBoundsHeight();
      return y;
   }

   @Override /*FloatingWrapLayout*/
   protected final boolean canPlaceAbove(int position, int y) {
      // Only a context outside type code 25604, with vertical alignment 3, wrap mode 0 or 1 and an
      // alternate range, can move up, and then only when the range's start is at or before
      // position.
      if (getContext().getTypeCode() == 25604) {
         return false;
      }

      if (getContext().getFloaterProperties().getVerticalAlignment() != 3) {
         return false;
      }

      if (getWrapMode() == 0 ||
          getWrapMode() == 1) {
         if (hasAlternateRange()) {
            IntRange range  = getAlternateRange();
            int start = range.getStart();

            if (start <= position) {
               return true;
            }

            return false;
         }
      }

      return false;
   }

   @Override /*FloatingWrapLayout*/
   protected final long resolvePosition(long pos) {
      // Keeps the y reached so far and puts x back at the bounds' left edge.
      int x = getBounds().getX();

      return CollectionUtil.pack(x, (int) (pos >> 32));
   }

}
