/*
 * Computes the tick values for an automatically scaled numeric chart axis. initBounds reads fixed
 * or free ends from the axis scaling and takes the first and last point values as the data range,
 * then normalizes that range and picks a step. adjust then rounds the ends to the step, counts and
 * builds ticks, and checks whether the labels fit the axis metrics, moving to the next coarser
 * 1-2-5 step for up to four attempts. All state lives in the instance fields, so initBounds must
 * run first, and each attempt changes minValue, maxValue and majorUnit3 in place.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.NumericLimits;
import tika.words.internal.PackedFloatPair;

final class AutoAxisScale extends AxisScale
{
   AutoAxisScale(ChartAxis axis)
   {
      super(axis);
   }

   @Override
   protected final DataPoint[] adjust(DataPoint[] points) throws Exception
   {
      this.initBounds(points);
      DataPoint[] ticks = null;

      for(int attempt = 0; attempt < 4; ++attempt)
      {
         // The first attempt uses loose, padded ends unless the value-axis flag is set; every
         // later attempt uses tight ends.
         boolean tight = attempt != 0 || this.axis.isValueAxisFlag();
         this.adjustEnds(tight);
         // A free max with data no larger than one step becomes exactly one step, e.g. dataMax 3
         // and step 5 give maxValue 5.
         if(!this.maxFixed && this.axis.isValueAxisFlag() && this.dataMax <= this.majorUnit3)
         {
            this.maxValue = this.majorUnit3;
         }

         int tickCount;

         // computeTickCount may rescale majorUnit3 as a side effect, so it must run before the
         // decimals are derived from the step.
         if((tickCount = this.computeTickCount()) <= 11 || this.needsManualTicks())
         {
            // With 11 ticks on a loose attempt, expandBounds may widen the ends, and the count is
            // taken again for the new range.
            if(tickCount > 10 && !tight)
            {
               this.expandBounds();
               tickCount = this.computeTickCount();
            }

            // Takes the decimals of both step and start so rounding keeps both exact, e.g. step
            // 0.25 and min 0.1 give max(2, 1) = 2.
            int decimals = Math.max(countDecimals(this.majorUnit3), countDecimals(this.minValue));
            // The last regular tick value is passed so buildTicks can tell whether a fixed max
            // still needs its own tick.
            ticks = this.buildTicks(tickCount, this.tickValue(tickCount - 1, decimals), decimals);
            if(this.isSolutionAcceptable(ticks, attempt))
            {
               return ticks;
            }
         }

         // Retry with the next coarser step
         this.majorUnit3 = nextNiceStep(this.majorUnit3);
      }

      return ticks;
   }

   private void expandBounds()
   {
      // Grows an end by one step when its gap to the data is nonzero, at most 0.4 of a step, and
      // the end is free; e.g. max 100, dataMax 96, step 20 gives 4/20 = 0.2, so max becomes 120.
      double maxGap = Math.abs(this.maxValue - this.dataMax);
      double minGap = Math.abs(this.minValue - this.dataMin);
      boolean growMax = !MathUtil.isZero(maxGap) && maxGap / this.majorUnit3 <= 0.4D && !this.maxFixed;
      boolean growMin = !MathUtil.isZero(minGap) && minGap / this.majorUnit3 <= 0.4D && !this.minFixed;
      this.maxValue += growMax?this.majorUnit3:0.0D;
      this.minValue -= growMin?this.majorUnit3:0.0D;
   }

   /**
    * An explicit major unit or fixed spacing is accepted at once; only otherwise are the labels
    * measured against the axis.
    */
   private boolean isSolutionAcceptable(DataPoint[] ticks, int attempt) throws Exception
   {
      if(this.majorUnitAuto)
      {
         return true;
      }
      else if(this.axis.isSpacingFixed())
      {
         return true;
      }
      else
      {
         return this.fitsLabelSpace(ticks, attempt);
      }
   }

   /**
    * When a fixed max lies beyond the last regular tick, one extra tick holding maxValue is
    * appended at index count; a regular tick overshooting a fixed max is clamped to maxValue, and
    * every other tick is formatted with the axis format code and display unit divisor.
    */
   private DataPoint[] buildTicks(int count, double lastValue, int decimals)
   {
      DataPoint[] ticks;
      if(this.maxFixed && lastValue < this.maxValue)
      {
         ticks = new DataPoint[count + 1];
         ticks[count] = new NumericValueNode(count, this.maxValue, false);
      }
      else
      {
         ticks = new DataPoint[count];
      }

      for(int index = 0; index < count; ++index)
      {
         double value = this.tickValue(index, decimals);
         if(this.maxFixed && value > this.maxValue)
         {
            ticks[index] = new NumericValueNode(index, this.maxValue, false);
         }
         else
         {
            ticks[index] = new FormattedNumber2(index, value, this.axis.getFormatCode(), this.axis.getDisplayUnit().getDivisor());
         }
      }

      return ticks;
   }

   private int computeTickCount()
   {
      int spacing = this.axis.getTickLabelSpacingIsAuto()?1:this.axis.getTickLabelSpacing();
      int count;
      // Whole steps across the range plus one, e.g. 0 to 100 in steps of 10 gives 11; the quotient
      // is clamped before the cast so huge ranges cannot overflow int.
      int rawCount = count = (int)MathUtil2.clamp(Math.abs(this.maxValue - this.minValue) / this.majorUnit3, 0, NumericLimits.UPPER_BOUND) + 1;
      count = clampCount(count, spacing);
      // If clampCount changed the count, the step is recomputed as range / count so the ticks
      // still span from min to max.
      this.majorUnit3 = count != rawCount?(this.maxValue - this.minValue) / (double)count:this.majorUnit3;
      return count;
   }

   private double tickValue(int index, int decimals)
   {
      // Rounding to the chosen decimals keeps results such as 0.1 + 0.2 from carrying float noise
      // into the labels.
      return MathUtil2.roundTo(this.minValue + this.majorUnit3 * (double)index, decimals);
   }

   @Override
   protected final double fallbackCrossing() throws Exception
   {
      // The axis crosses at max when the whole range is at or below zero, at min when it is at or
      // above zero, and at 0 otherwise, e.g. -5 to 10 gives 0.
      return this.getMax() <= 0.0D?this.getMax():(this.getMin() >= 0.0D?this.getMin():0.0D);
   }

   private boolean fitsLabelSpace(DataPoint[] ticks, int attempt) throws Exception
   {
      // Labels stack along height for the value-axis kind and run along width for the other kind.
      double available = this.axis.isValueAxisKind()?this.axis.getMetrics().getHeight():this.axis.getMetrics().getWidth();
      return available >= this.measureLabels(ticks, attempt);
   }

   private double measureLabels(DataPoint[] ticks, int attempt) throws Exception
   {
      long packedSize;
      // The axis returns both label dimensions packed in one long: height is unpacked as the Y
      // half, width is read from the low 32 bits.
      float labelHeight = PackedFloatPair.unpackY(packedSize = this.axis.measureLabels(ticks, attempt));
      float labelWidth = Float.intBitsToFloat((int)packedSize);
      int visibleCount = 0;
      DataPoint[] all = ticks;
      int length = ticks.length;

      // Only visible ticks take up space, so hidden ones are left out of the count.
      for(int index = 0; index < length; ++index)
      {
         DataPoint point;
         if((point = all[index]).isVisible())
         {
            ++visibleCount;
         }
      }

      return this.computeSpan(labelHeight, visibleCount, labelWidth);
   }

   private double computeSpan(float labelHeight, int visibleCount, float labelWidth) throws Exception
   {
      double span;
      if(this.axis.isValueAxisKind())
      {
         // The value-axis kind stacks one label height per visible tick plus one spare slot and
         // adds padding of 152400; a compact layout with the value-axis flag drops both.
         boolean compact = this.axis.isValueAxisFlag() && this.axis.getDocumentContext().hasCompactLayout();
         float padding = compact?0.0F:152400.0F;
         double stacked = labelHeight * (visibleCount + (compact?0:1));
         span = CollectionUtil.roundValue(stacked) + padding;
      }
      else
      {
         // Property 8 of the text formatting is read as an Angle; null or zero rotation takes the
         // unrotated branch.
         Angle rotation = (Angle)this.axis.getTextFormatting().getProperties().getProperty(8);
         double total = labelWidth * (visibleCount + (this.axis.isValueAxisFlag()?1:0));
         if(rotation != null && !MathUtil.isZero(rotation.toRadians()))
         {
            // Rotated labels are projected onto the axis by the cosine of the angle, so the width
            // sum shrinks as the angle grows.
            span = total * Math.cos(rotation.toRadians());
         }
         else
         {
            span = total + this.getLabelFactor();
         }
      }

      return span;
   }

   // Empirical label spacing multipliers chosen by axis width
   private float getLabelFactor() throws Exception
   {
      float axisWidth = this.axis.getMetrics().getWidth();
      float labelHeight = this.axis.getDefaultLabelHeight();
      float factor;
      // Thresholds are checked from widest down and the first match wins; the factor does not grow
      // with width, e.g. 2,450,000 gives 12.1 while 2,600,000 gives 5.7.
      if(axisWidth > 4400000.0F)
      {
         factor = 5.0F;
      }
      else if(axisWidth > 3700000.0F)
      {
         factor = 3.72F;
      }
      else if(axisWidth > 3500000.0F)
      {
         factor = 3.28F;
      }
      else if(axisWidth > 3400000.0F)
      {
         factor = 2.9F;
      }
      else if(axisWidth > 2550000.0F)
      {
         factor = 5.7F;
      }
      else if(axisWidth > 2500000.0F)
      {
         factor = 12.2F;
      }
      else if(axisWidth > 2400000.0F)
      {
         factor = 12.1F;
      }
      else if(axisWidth > 2000000.0F)
      {
         factor = 5.8F;
      }
      else if(axisWidth > 1800000.0F)
      {
         factor = 7.8F;
      }
      else if(axisWidth > 1500000.0F)
      {
         factor = 3.0F;
      }
      else if(axisWidth > 1400000.0F)
      {
         factor = 6.0F;
      }
      else if(axisWidth > 1100000.0F)
      {
         factor = 3.87F;
      }
      else if(axisWidth > 1070000.0F)
      {
         factor = 4.5F;
      }
      else if(axisWidth > 500000.0F)
      {
         factor = 3.87F;
      }
      else
      {
         factor = 5.0F;
      }

      return labelHeight * factor;
   }

   /**
    * Rounds each free end outward to a step multiple through computeStart. The max is done first,
    * and computing the min then reads the new max as its opposite end. For narrow linear-auto
    * ranges the end on the data side takes the data bound on tight attempts, and the exact flag is
    * inverted.
    */
   private void adjustEnds(boolean tight)
   {
      if(!this.maxFixed)
      {
         boolean useData = this.isLinearAuto() && this.dataMax >= 0.0D;
         boolean exact = useData?!tight:tight;
         this.maxValue = this.computeStart(true, useData && tight?this.dataMax:this.maxValue, exact);
      }

      if(!this.minFixed)
      {
         boolean useData = this.isLinearAuto() && this.dataMax < 0.0D;
         boolean exact = useData?!tight:tight;
         this.minValue = this.computeStart(false, useData && tight?this.dataMin:this.minValue, exact);
      }

   }

   private void initBounds(DataPoint[] points)
   {
      this.minFixed = !this.axis.getScaling().getMinimum().isAuto();
      this.maxFixed = !this.axis.getScaling().getMaximum().isAuto();
      this.majorUnitAuto = !this.axis.getMajorUnitIsAuto();
      this.minValue = this.minFixed ? this.axis.getScaling().getMinimum().getValue() : points[0].getValue();
      this.maxValue = this.maxFixed ? this.axis.getScaling().getMaximum().getValue() : points[points.length - 1].getValue();
      this.dataMax = this.maxValue;
      this.dataMin = this.minValue;
      // With auto spacing enabled and a max of exactly 1, the max is locked.
      if(this.axis.isAutoSpacingEnabled() && MathUtil.areEqual(this.maxValue, 1.0D))
      {
         this.maxFixed = true;
      }

      // Order matters: each step reads the bounds and fixed flags left by the one before,
      // chooseMajorUnit needs the final ends, and padRange needs the chosen step.
      this.fillMissingBounds();
      this.fixReversedRange();
      this.handleZeroCrossing();
      this.defaultZeroRange();
      // With custom layout, a min strictly between 0 and 1 is scaled to two decimals and fixed,
      // e.g. 0.456 is scaled to 45.6, rounded by MathUtil2.round and divided by 100.
      if(this.axis.isCustomLayoutEnabled() && this.minValue < 1.0D && this.minValue > 0.0D)
      {
         this.minValue = roundTo2Decimals(this.minValue, 2.0D);
         this.minFixed = true;
      }

      this.chooseMajorUnit();
      this.padRange();
   }

   private void padRange()
   {
      // Widens only narrow ranges outside the special chart types. With an explicit step and a
      // positive max, the min drops by the whole steps in half the data range, e.g. data 100 to
      // 110 with step 2 gives 10/4 truncated to 2 steps, so the min drops by 4.
      if(this.isNarrowRange() && !this.isSpecialScale())
      {
         if(this.majorUnitAuto)
         {
            double halfSteps = (double)((int)(this.getDataRange() / (2.0D * this.majorUnit3)));
            this.shiftBounds(0.0D, halfSteps);
         }
         else if(this.axis.isValueAxisKind())
         {
            this.pickNiceUnitFine();
         }
         else if(this.axis.getCrossAxis().getType() != 2)
         {
            this.shiftBounds(0.0D, 2.0D);
         }
      }
   }

   private void chooseMajorUnit()
   {
      // An explicit unit is taken from the axis, narrow linear-auto ranges use pickNiceUnit, and
      // all else uses niceStep, asking for an exact fit when the max is fixed or the value-axis
      // flag is set without fixed spacing.
      if(this.majorUnitAuto)
      {
         this.majorUnit3 = this.axis.getMajorUnit();
      }
      else if(this.isLinearAuto())
      {
         this.pickNiceUnit();
      }
      else
      {
         this.majorUnit3 = niceStep(this.minValue, this.maxValue, this.maxFixed || this.axis.isValueAxisFlag() && !this.axis.isSpacingFixed());
      }
   }

   private void defaultZeroRange()
   {
      // An all-zero range becomes a fixed 0 to 1.
      if(MathUtil.isZero(this.maxValue) && MathUtil.isZero(this.minValue))
      {
         this.minFixed = this.maxFixed = true;
         this.maxValue = 1.0D;
      }

   }

   private void handleZeroCrossing()
   {
      // Equal ends anchor one side at zero: 5 and 5 become 0 to 5, and -3 and -3 become -3 to 0; 0
      // and 0 set min to 0 here, and defaultZeroRange then widens it.
      if(MathUtil.areEqual(this.minValue, this.maxValue))
      {
         if(this.minValue >= 0.0D)
         {
            this.minValue = 0.0D;
            this.minFixed = true;
         }
         else
         {
            this.maxValue = 0.0D;
            this.maxFixed = true;
         }
      }

   }

   private void fixReversedRange()
   {
      // Applies only with an explicit step and exactly one fixed end; the free end is set one
      // major unit from the fixed one, e.g. fixed min 10, free max 4 and unit 2 give max 12, and
      // both ends become fixed.
      if(this.minValue > this.maxValue && this.majorUnitAuto && this.minFixed != this.maxFixed)
      {
         this.maxValue = this.maxFixed ? this.maxValue : this.minValue + this.axis.getMajorUnit();
         this.minValue = this.minFixed ? this.minValue : this.maxValue - this.axis.getMajorUnit();
         this.minFixed = this.maxFixed = true;
      }

   }

   // Moves the bound away from zero by farSteps and the other one by nearSteps
   private void shiftBounds(double farSteps, double nearSteps)
   {
      // Every call in this class passes non-negative counts, so the range only widens; e.g. max
      // 50, step 5 and shiftBounds(1, 2) give max 55 and lower the min by 10.
      if(this.maxValue > 0.0D)
      {
         this.maxValue += this.majorUnit3 * farSteps;
         this.minValue -= this.majorUnit3 * nearSteps;
      }
      else
      {
         this.maxValue += this.majorUnit3 * nearSteps;
         this.minValue -= this.majorUnit3 * farSteps;
      }

   }

   /**
    * Tries powers from one above to one below the rounded log10 of the range; each power starts at
    * power/10 and is scaled by 5, 2 or 1 when the ratio exceeds 4, 2 or 1. E.g. range 50: power 3
    * gives ratio 0.157, which is skipped; power 2 gives ratio 1.575, so the step is 10. If none
    * matches, the step stays at the last base tried.
    */
   private void pickNiceUnit()
   {
      int exponent = (int)MathUtil2.round(Math.log10(this.getDataRange()));

      for(int power = exponent + 1; power >= exponent - 1; --power)
      {
         double scale = Math.pow(10.0D, (double)power);
         double threshold = 0.31746031747D * scale;
         this.majorUnit3 = scale / 10.0D;
         double ratio;
         if(!((ratio = this.getDataRange() / threshold) < 1.0D))
         {
            int[] multipliers;
            int length = (multipliers = new int[] {4, 2, 1}).length;

            for(int index = 0; index < length; ++index)
            {
               int multiplier = multipliers[index];
               if(ratio > (double)multiplier)
               {
                  this.majorUnit3 *= (double)(multiplier == 4?5:multiplier);
                  return;
               }
            }
         }
      }

   }

   /**
    * Compares range over its nearest power of ten against six descending thresholds for each
    * multiplier from 10 down to 1; the first one exceeded picks the shift, and none leaves the
    * bounds unchanged. E.g. range 50 gives ratio 0.5, which only beats 0.4652 at multiplier 1, so
    * shiftBounds(1, 2) runs.
    */
   private void pickNiceUnitFine()
   {
      double scale = Math.pow(10.0D, (double)((int)MathUtil2.round(Math.log10(this.getDataRange()))));
      double ratio = this.getDataRange() / scale;
      int[] multipliers;
      int length = (multipliers = new int[] {10, 5, 4, 2, 1}).length;

      for(int index = 0; index < length; ++index)
      {
         int multiplier = multipliers[index];
         if(ratio > 0.465199999D * (double)multiplier)
         {
            this.shiftBounds(1.0D, 2.0D);
            return;
         }

         if(ratio > 0.404998666D * (double)multiplier)
         {
            this.shiftBounds(0.0D, 2.0D);
            return;
         }

         if(ratio > 0.372093023D * (double)multiplier)
         {
            this.shiftBounds(1.0D, 1.0D);
            return;
         }

         if(ratio > 0.31746031747D * (double)multiplier)
         {
            this.shiftBounds(0.0D, 1.0D);
            return;
         }

         if(ratio > 0.300000001D * (double)multiplier)
         {
            this.shiftBounds(0.0D, 3.0D);
            return;
         }

         if(ratio > 0.279069767D * (double)multiplier)
         {
            this.shiftBounds(1.0D, multiplier == 5?1.0D:2.0D);
            return;
         }
      }

   }

   private void fillMissingBounds()
   {
      // Skipped for narrow ranges. Otherwise a free positive min drops to 0, or, when the step is
      // explicit and the max fixed, to extendedBound; a free negative max is handled the same way.
      // Either end is then marked fixed.
      if(!this.isNarrowRange())
      {
         if(!this.minFixed && this.minValue > 0.0D)
         {
            this.minValue = !this.axis.getMajorUnitIsAuto() && !this.axis.getScaling().getMaximum().isAuto()?this.extendedBound(true):0.0D;
            this.minFixed = true;
         }

         if(!this.maxFixed && this.maxValue < 0.0D)
         {
            this.maxValue = !this.axis.getMajorUnitIsAuto() && !this.axis.getScaling().getMinimum().isAuto()?this.extendedBound(false):0.0D;
            this.maxFixed = true;
         }
      }

   }

   private double extendedBound(boolean forMin)
   {
      double bound = forMin ? this.axis.getScaling().getMaximum().getValue() : this.axis.getScaling().getMinimum().getValue();
      // Steps back whole major units covering the fixed bound, e.g. max 17 and unit 5 give
      // ceil(3.4) = 4 units, so 20, and a min of -3.
      double span = Math.abs(Math.ceil(bound / this.axis.getMajorUnit())) * this.axis.getMajorUnit();
      return bound + span * (forMin?-1.0D:1.0D);
   }

   private static double roundTo2Decimals(double value, double digits)
   {
      double scale = Math.pow(10.0D, 2.0D);
      return MathUtil2.round((value *= scale)) / scale;
   }

   private static int countDecimals(double value)
   {
      // Whole numbers from 1 up need no decimals; other values are multiplied by growing powers of
      // ten until integral, capped at 9, e.g. 0.25 becomes 2.5 and then 25, giving 2.
      if(value >= 1.0D && MathUtil.isZero(value - (double)((int)value)))
      {
         return 0;
      }
      else
      {
         int digits = 0;

         double scaled;
         for(scaled = value; !MathUtil.areEqual(scaled, MathUtil2.round(scaled)) && digits < 9; scaled = value * Math.pow(10.0D, (double)digits))
         {
            ++digits;
         }

         return digits;
      }
   }

   private double computeStart(boolean upper, double current, boolean exact)
   {
      // Targets the data bound when the opposite end is fixed and nonzero, else the current value;
      // a zero target returns 0. Starts from the opposite fixed end, or 0, plus whole steps
      // truncated toward it, then steps outward until passing the limit. E.g. upper, min 0,
      // current 96, step 20, exact, without the value-axis flag: start 80, limit 1.05 * 96 =
      // 100.8, so the result is 120.
      double opposite = upper?this.minValue:this.maxValue;
      boolean oppositeFixed = upper?this.minFixed:this.maxFixed;
      double dataBound = upper?this.dataMax:this.dataMin;
      double target;
      if(MathUtil.isZero(target = oppositeFixed && !MathUtil.isZero(opposite)?dataBound:current))
      {
         return 0.0D;
      }
      else
      {
         double direction = (double)(upper?1:-1);
         double origin = oppositeFixed?opposite:0.0D;
         int steps = (int)((target - origin) / this.majorUnit3);
         double value = origin + this.majorUnit3 * (double)steps;
         double limit;
         if(MathUtil.isZero(opposite) && exact && !this.axis.isValueAxisFlag())
         {
            limit = 1.05D * dataBound;
         }
         else
         {
            limit = target + direction * (exact?0.0D:this.edgePadding(this.majorUnit3));
         }

         // The comparison is strict, so a value landing exactly on the limit stops there.
         while(direction * value < direction * limit)
         {
            value += direction * this.majorUnit3;
         }

         return value;
      }
   }

   private double edgePadding(double step)
   {
      // Counts the steps between fixed-or-data bounds and pads linearly in that count, e.g. range
      // 100 and step 20 give 5 steps, 0.0475 * 5 + 0.0058 = 0.2433, so 4.866.
      double lower = this.minFixed ? this.minValue : this.dataMin;
      double upper = this.maxFixed ? this.maxValue : this.dataMax;
      int steps = Math.abs((int)MathUtil2.round((upper - lower) / step));
      return step * paddingFactor(steps);
   }

   private static double paddingFactor(int steps)
   {
      return 0.0475D * (double)steps + 0.0058D;
   }

   private static double nextNiceStep(double step)
   {
      // Steps through the 1-2-5 sequence by leading digit: 10 becomes 20, 20 becomes 50, and any
      // other leading digit jumps to the next power, e.g. 50 or 70 becomes 100.
      double scale = Math.pow(10.0D, (double)((int)Math.floor(Math.log10(step))));
      int leading = (int)(step / scale);
      double next;
      if(leading == 1)
      {
         next = scale * 2.0D;
      }
      else if(leading == 2)
      {
         next = scale * 5.0D;
      }
      else
      {
         next = scale * 10.0D;
      }

      return next;
   }

   private static double niceStep(double min, double max, boolean exactFit)
   {
      double range = Math.abs(max - min);
      int exponent = (int)Math.log10(range);
      // The exponent from the truncated log10 drops by one when range times its power is below 1,
      // e.g. 0.05 gives -1 and then -2.
      if(range * Math.pow(10.0D, (double)exponent) < 1.0D)
      {
         --exponent;
      }

      if(exponent < 0)
      {
         range = MathUtil2.roundTo(range, Math.abs(exponent) + 1);
      }

      double scale = Math.pow(10.0D, (double)exponent);
      double mantissa = range / scale;
      double step;
      // E.g. range 50 gives scale 10 and mantissa 5: an exact fit returns range / 10 = 5,
      // otherwise [5, 10) gives 10; a mantissa outside 1 to 10 also falls back to range / 10.
      if(!exactFit || !MathUtil.areEqual(mantissa, 1.0D) && !MathUtil.areEqual(mantissa, 2.0D) && !MathUtil.areEqual(mantissa, 5.0D))
      {
         if(mantissa >= 1.0D && mantissa < 2.0D)
         {
            step = 2.0D * (scale / 10.0D);
         }
         else if(mantissa >= 2.0D && mantissa < 5.0D)
         {
            step = 5.0D * (scale / 10.0D);
         }
         else if(mantissa >= 5.0D && mantissa < 10.0D)
         {
            step = 10.0D * (scale / 10.0D);
         }
         else
         {
            step = range / 10.0D;
         }
      }
      else
      {
         step = range / 10.0D;
      }

      return step;
   }

   private boolean isSpecialScale()
   {
      // Chart types 6 and 15 count as special; a missing chart does not.
      return this.axis.getChart() != null && (this.axis.getChart().getChartType() == 6 || this.axis.getChart().getChartType() == 15);
   }

   private boolean isNarrowRange()
   {
      // Any fixed end rules this out except on special scales. Otherwise the data must be all
      // positive with the max within 20% of the min, e.g. 100 to 115, or the negative mirror of
      // that; 100 to 130 is not narrow.
      if((this.minFixed || this.maxFixed) && !this.isSpecialScale())
      {
         return false;
      }
      else if(MathUtil.isZero(this.getDataRange()))
      {
         return false;
      }
      else
      {
         return this.dataMin > 0.0D && this.dataMax <= this.dataMin * 1.2D || this.dataMax < 0.0D && this.dataMin >= this.dataMax * 1.2D;
      }
   }

   private double getDataRange()
   {
      return Math.abs(this.dataMax - this.dataMin);
   }

   private boolean isLinearAuto()
   {
      return this.isNarrowRange() && this.axis.isValueAxisKind() && !this.isSpecialScale() && !this.majorUnitAuto;
   }

   private boolean needsManualTicks()
   {
      // Data that crosses zero, a narrow range, auto spacing, or any explicit unit, max or min
      // lets more than 11 ticks through.
      if(this.dataMin < 0.0D && this.dataMax > 0.0D)
      {
         return true;
      }
      else if(this.isNarrowRange())
      {
         return true;
      }
      else if(this.axis.isAutoSpacingEnabled())
      {
         return true;
      }
      else
      {
         return !this.axis.getMajorUnitIsAuto() || !this.axis.getScaling().getMaximum().isAuto() || !this.axis.getScaling().getMinimum().isAuto();
      }
   }

   private boolean minFixed;
   private boolean maxFixed;
   // true when the major unit is set explicitly
   private boolean majorUnitAuto;
   /**
    * Current axis ends, changed during setup and again on every attempt.
    */
   private double minValue;
   private double maxValue;
   /**
    * Current tick step; computeTickCount may rescale it and each failed attempt coarsens it.
    */
   private double majorUnit3;
   /**
    * Snapshot of the ends read in initBounds before any normalization; a fixed end here holds the
    * scaling value, not the data.
    */
   private double dataMax;
   private double dataMin;
}
