package com.drarorel.tika.asp.words;

final class RadarChartGroup extends ChartGroupBase implements ChartAxisPair {
   @Override
   final int getChartType() {
      return 5;
   }

   /**
    * Slots 0 and 1 must hold Integers; a missing value fails on unboxing.
    */
   private int getFirstIndex() {
      return (Integer)this.getChartData().getRawValue(0);
   }

   private int getSecondIndex() {
      return (Integer)this.getChartData().getRawValue(1);
   }

   @Override
   public final ChartAxis getPrimaryAxis() {
      // The second index is passed first; swapping the arguments changes which axis is found.
      return this.getContainer().findAxisById(this.getSecondIndex(), this.getFirstIndex());
   }

   @Override
   public final ChartAxis getValueAxis() {
      return this.getContainer().getAxis(this.getSecondIndex());
   }

   final int getMode() {
      return (Integer)this.getChartData().getRawValue(32);
   }
}
