/*
 * Holds one tab stop's position in points, with its alignment and leader. It is built either from
 * a TabStop or from a bare position marked as a default stop with zero alignment and leader.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;

final class TabStopInfo
{
   private double position; // position in points
   private int alignment;
   private int leader;
   private boolean defaultStop;

   TabStopInfo(TabStop tabStop)
   {
      this.position = toPoints(tabStop.getPosition());
      this.alignment = tabStop.getAlignment();
      this.leader = tabStop.getLeader();
      this.defaultStop = false;
   }

   TabStopInfo(double position)
   {
      this.position = toPoints(position);
      this.alignment = 0;
      this.leader = 0;
      this.defaultStop = true;
   }

   final int getAlignment()
   {
      return alignment;
   }

   final double getPosition()
   {
      return position;
   }

   final int getLeader()
   {
      return leader;
   }

   final boolean isDefaultStop()
   {
      return defaultStop;
   }

   /**
    * Converts through twips, narrows the result with MathUtil.toShort, then divides by 20; a
    * length that becomes 1440 twips yields 72.0 points.
    */
   private static double toPoints(double d)
   {
      int twips = CollectionUtil.toTwips(d);
      short clamped = MathUtil.toShort(twips);
      return clamped / 20.0;
   }
}
