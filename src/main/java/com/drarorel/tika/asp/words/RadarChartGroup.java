/*
 * Reads a radar chart group's axis ids and style from raw chart-data slots, and resolves the axes
 * through the container.
 */
package com.drarorel.tika.asp.words;

final class RadarChartGroup extends ChartGroupBase implements ChartAxisPair {
   @Override
   final int getChartType() {
      return 5;
   }

   /**
    * Slots 0 and 1 must hold Integers; a missing value fails on unboxing.
    */
   private int getPrimaryAxisId() {
      return (Integer)this.getChartData().getRawValue(0);
   }

   private int getValueAxisId() {
      return (Integer)this.getChartData().getRawValue(1);
   }

   @Override
   public final ChartAxis getPrimaryAxis() {
      // The value axis id is passed first; swapping the arguments changes which axis is found.
      return this.getContainer().findAxisById(this.getValueAxisId(), this.getPrimaryAxisId());
   }

   @Override
   public final ChartAxis getValueAxis() {
      // Unlike getPrimaryAxis, this looks up the value axis id alone.
      return this.getContainer().getAxis(this.getValueAxisId());
   }

   final int getRadarStyle() {
      // The renderer reads this style on every check: 0 means filled, 1 means marker, and anything
      // else is neither.
      return (Integer)this.getChartData().getRawValue(32);
   }
}
