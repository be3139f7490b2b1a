/*
 * Finds the point at a fraction of a subpath's length using two passes over the same visitor
 * state. measureTotal walks with measuring off to sum the line lengths. pointAt then sets target
 * to that total times pos and walks again with measuring on, interpolating inside the first
 * segment where the walked distance reaches the target. Only line segments count: curves add
 * nothing, and gaps between separate lines are not measured.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ResultVisitor;
import com.drarorel.tika.asp.words.internal.Subpath;

final class PathPointFinder implements ResultVisitor {
   private boolean measuring;
   private boolean found;
   /**
    * Keeps its value between calls. If no segment reaches the target, for example with pos above 1
    * or no line of two or more points, pointAt returns the previous result or the initial 0.
    */
   private long point;
   private float walked;
   private float target;
   PathPointFinder() {
      this.point = 0;
   }

   @Override
   public final void visitSubpath(Subpath subpath) {
   }

   @Override
   public final void visitSubpathEnd(Subpath subpath) {
   }

   @Override
   public final void visitLine(LinePath linePath) {
      // Once the point is found during measuring, later lines are skipped so it is not
      // overwritten.
      if (!this.measuring || !this.found) {
         LongList values;
         if ((values = linePath.getValues()).getCount() < 2) {
            return;
         }

         for(int i = 1; i < values.getCount(); ++i) {
            long lastPt = values.get(i - 1);
            long pt = values.get(i);
            float d;
            this.walked += d = distance(lastPt, pt);
            if (this.measuring && this.walked >= this.target) {
               // For example, with total 10 and pos 0.25 the target is 2.5. A first segment
               // (0,0)-(4,0) raises walked to 4, and the offset along it is 4 − (4 − 2.5) = 2.5.
               // With pos 0 the first segment's start is returned.
               this.point = NodeUtils.pointAlong(lastPt, pt, d - (this.walked - this.target));
               this.found = true;
               return;
            }
         }

      }
   }

   @Override
   public final void visitCurve(CurveSegment curveSegment) {
   }

   private float measureTotal(Subpath subpath) throws Exception {
      this.reset();
      subpath.accept((ResultVisitor)this);
      float w = this.walked;
      this.reset();
      return w;
   }

   final long pointAt(Subpath subpath, float pos) throws Exception {
      this.target = this.measureTotal(subpath) * pos;
      this.begin();
      subpath.accept((ResultVisitor)this);
      return this.point;
   }

   /**
    * The x is read from the low 32 bits of each packed point as float bits, and the y from
    * FixedPoint.getY.
    */
   private static float distance(long first, long second) {
      float dx = Float.intBitsToFloat((int)second) - Float.intBitsToFloat((int)first);
      float dy = FixedPoint.getY(second) - FixedPoint.getY(first);
      return (float)Math.sqrt(dx * dx + dy * dy);
   }

   private void reset() {
      this.walked = 0;
      this.measuring = false;
      this.found = false;
   }

   private void begin() {
      this.walked = 0;
      this.measuring = true;
      this.found = false;
   }
}
