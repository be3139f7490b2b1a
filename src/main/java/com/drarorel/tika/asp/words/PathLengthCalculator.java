/*
 * Measures the length of a subpath by summing line polylines and cubic curve lengths in visiting
 * order. Gaps between consecutive segments also count: the distance from the previous segment's
 * end to the next segment's start is added. For a line (0,0)-(3,0) followed by a line starting at
 * (3,4), the gap adds 4.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ResultVisitor;
import com.drarorel.tika.asp.words.internal.Subpath;

final class PathLengthCalculator implements ResultVisitor {
   private float length;
   private long lastPoint;
   private boolean hasLastPoint;
   private PathLengthCalculator() {
      this.lastPoint = 0;
   }

   /**
    * Each call uses a fresh calculator, so no state carries over between measurements.
    */
   static float measureLength(Subpath subpath) throws Exception {
      PathLengthCalculator calculator = new PathLengthCalculator();
      return calculator.measure(subpath);
   }

   private float measure(Subpath subpath) throws Exception {
      this.length = 0;
      this.hasLastPoint = false;
      subpath.accept((ResultVisitor)this);
      return this.length;
   }

   @Override
   public final void visitSubpath(Subpath subpath) {
   }

   @Override
   public final void visitSubpathEnd(Subpath subpath) {
   }

   @Override
   public final void visitLine(LinePath path) {
      // A line with no points is skipped entirely. A one-point line adds only the gap from the
      // previous end and becomes the new last point.
      if (path.getValues().getCount() != 0) {
         if (this.hasLastPoint) {
            this.length += NodeUtils.distance(this.lastPoint, path.getValues().get(0));
         }
         for (int i = 0; i < path.getValues().getCount() - 1; ++i) {
            this.length += NodeUtils.distance(path.getValues().get(i), path.getValues().get(i + 1));
         }
         this.lastPoint = path.getValues().get(path.getValues().getCount() - 1);
         this.hasLastPoint = true;
      }
   }

   @Override
   public final void visitCurve(CurveSegment curve) {
      if (this.hasLastPoint) {
         this.length += NodeUtils.distance(this.lastPoint, curve.getStart());
      }
      // The curve's own length comes from NodeUtils.bezierLength over its start, two control
      // points and end.
      this.length += (float)NodeUtils.bezierLength(curve.getStart(), curve.getControl1(), curve.getControl2(), curve.getEnd());
      this.lastPoint = curve.getEnd();
      this.hasLastPoint = true;
   }
}
