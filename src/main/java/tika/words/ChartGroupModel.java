/*
 * Chart group of type 6 whose axes and style come from fixed chart data slots 0, 1 and 33; the
 * style code is turned into line and standard flags for rendering.
 */
package tika.words;

final class ChartGroupModel extends ChartGroup2 implements ChartAxes {
   @Override
   final int getChartType() {
      return 6;
   }

   private int getIndexA() {
      return (Integer)this.getChartData().getItem(0);
   }

   private int getIndexB() {
      return (Integer)this.getChartData().getItem(1);
   }

   @Override
   public final ChartAxis getPrimaryAxis() {
      // Passes item 1 before item 0 to findAxis.
      return this.getContext().findAxis(this.getIndexB(), this.getIndexA());
   }

   @Override
   public final ChartAxis getCategoryAxis() {
      return this.getContext().findCategoryAxis(this.getIndexB());
   }

   private int getStyle() {
      return (Integer)this.getChartData().getItem(33);
   }

   final boolean isStyleStandard() {
      switch(this.getStyle()) {
      case 2:
      case 3:
         return false;
      default:
         return true;
      }
   }

   /**
    * Style 2 gives line but not standard, style 5 gives both, and style 3 gives neither.
    */
   final boolean isStyleLine() {
      switch(this.getStyle()) {
      case 1:
      case 2:
      case 5:
         return true;
      default:
         return false;
      }
   }
}
