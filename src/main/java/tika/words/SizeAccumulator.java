/*
 * Holds a width and height pair: add grows both, mergeMax takes the larger of each, and copy gives
 * a separate instance.
 */
package tika.words;

final class SizeAccumulator {
   /**
    * Both sides grow by the same amount, so (3, 5) plus 2 becomes (5, 7).
    */
   final void add(double dw) {
      this.width += dw;
      this.height += dw;
   }

   final void mergeMax(SizeAccumulator value) {
      this.width = Math.max(this.width, value.width);
      this.height = Math.max(this.height, value.height);
   }

   final SizeAccumulator copy() {
      SizeAccumulator res = new SizeAccumulator();
      res.width = this.width;
      res.height = this.height;
      return res;
   }

   final double getWidth() {
      return this.width;
   }

   final void setWidth(double value) {
      this.width = value;
   }

   final double getHeight() {
      return this.height;
   }

   final void setHeight(double value) {
      this.height = value;
   }

   private double width;
   private double height;
}
