/*
 * Gives the width left for paragraph content: the column width minus the paragraph's left and
 * right margins, e.g. 500 − 36 − 18 = 446.
 */
package tika.words.internal;

final class ContentWidth implements Measure {

   private boolean isFirst = true;
   private double availableWidth;
   private double initialWidth;

   public ContentWidth(ParagraphFormat paraFormat, double columnWidth) {
      this.availableWidth = columnWidth
              - paraFormat.getLeftMargin()
              - paraFormat.getRightMargin();
      this.initialWidth = this.availableWidth;
   }

   @Override
   public final double measure() {
      // Only the very first call returns initialWidth; the flag is cleared before returning.
      if (this.isFirst) {
         this.isFirst = false;
         return this.initialWidth;
      }
      return this.availableWidth;
   }

}
