/*
 * Builds a WrapPolygon outline from a ShapeNode. A stroked shape is first replaced by offset
 * geometry that covers its stroke. If the shape has a visible stroke or fill, each subpath is
 * visited: line points are taken as they are, and curves are flattened into section start and
 * middle points plus a final end. At each subpath end the points are simplified and merged into
 * the result, which is then transformed by the source shape's transform and closed. Otherwise an
 * empty polygon is returned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.LineSegmentBase;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathOffsetter;
import com.drarorel.tika.asp.words.internal.ResultVisitor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.TriangleBuffer;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class PathWrapper implements ResultVisitor {
   private WrapPoints points;
   private WrapPolygon result;
   /**
    * Indices in points of the curve section midpoints for the current subpath; findCorners tests
    * only these points.
    */
   private IntList2 indices;
   private ShapeNodeCopier copier;
   PathWrapper() {
      this.copier = new ShapeNodeCopier();
   }

   static WrapPolygon build(ShapeNode shape) throws Exception {
      PathWrapper wrapper = new PathWrapper();
      return wrapper.buildPath(shape);
   }

   @Override
   public final void visitSubpath(Subpath subpath) {
      // Points and indices restart for every subpath, so the corner indices always refer to the
      // current point list.
      this.points = new WrapPoints();
      this.indices = new IntList2();
   }

   @Override
   public final void visitSubpathEnd(Subpath subpath) {
      this.simplifyPoints();
      this.result.addMerged(this.points);
   }

   @Override
   public final void visitLine(LinePath linePath) {
      this.points.appendAll(linePath.getValues());
   }

   @Override
   public final void visitCurve(CurveSegment curveSegment) {
      // For 3 sections this adds start0, mid0, start1, mid1, start2, mid2 and end2, which is 7
      // points. Each middle therefore has a neighbour on both sides, and at least one section is
      // required for the final getSectionEnd call.
      TriangleBuffer cache = new TriangleBuffer(curveSegment);

      for(int i = 0; i < cache.getCount(); ++i) {
         this.points.addPoint(cache.getSectionStart(i));
         this.points.addPoint(cache.getSectionMiddle(i));
         this.indices.add(this.points.size() - 1);
      }

      this.points.addPoint(cache.getSectionEnd(cache.getCount() - 1));
   }

   private WrapPolygon buildPath(ShapeNode srcShape) throws Exception {
      this.result = new WrapPolygon();
      ShapeNode source = this.offsetSource(srcShape);
      if (needsOutline(source)) {
         source.getGeometry().accept((ResultVisitor)this);
         // The transform comes from the original shape, not from the offset copy, and is applied
         // once after all subpaths are merged.
         if (srcShape.getTransform() != null) {
            this.result.transformAll(srcShape.getTransform());
         }

         this.result.setClosedAll(true);
         return this.result;
      } else {
         return new WrapPolygon(new WrapPoints());
      }
   }

   /**
    * An unstroked shape is returned as it is. Otherwise a copy with a black 1.0 stroke is offset
    * inward by half the stroke width; width 2 gives −1, and an open hairline gives −0.375. A
    * closed shape with zero width is returned as the unoffset copy. An open shape also gets the
    * outward offset joined on, using the original width, which is 0 for a hairline.
    */
   private ShapeNode offsetSource(ShapeNode shapeTree) throws Exception {
      if (shapeTree.getStroke() == null) {
         return shapeTree;
      } else {
         ShapeNode offsetSource = ShapeNodeCopier.copy(shapeTree, false, false);
         offsetSource.setStroke(new StrokeStyle(Color2.BLACK));
         offsetSource.getStroke().setWidth(1.0F);
         boolean closed = shapeTree.getFill() != null || shapeTree.getGeometry().endsClosed();
         // A zero stroke width is treated as a hairline of 0.75.
         float strokeWidth = shapeTree.getStroke().getWidth() == 0.0F ? 0.75F : shapeTree.getStroke().getWidth();
         if (closed && shapeTree.getStroke().getWidth() == 0.0F) {
            return offsetSource;
         } else {
            ShapeNode pathOffset = PathOffsetter.offset(offsetSource, -strokeWidth * 0.5F);
            return closed ? pathOffset : joinOffsets(shapeTree.getStroke().getWidth(), offsetSource, pathOffset);
         }
      }
   }

   /**
    * Offsets the copy outward by width/2 and deep-copies the result. Every subpath except the last
    * is appended to referenceOffset. The last subpath's segments are inserted in order at the
    * front of referenceOffset's first subpath. referenceOffset is changed in place and returned.
    */
   private static ShapeNode joinOffsets(float width, ShapeNode offsetSpecs, ShapeNode referenceOffset) throws Exception {
      ShapeNode specs = PathOffsetter.offset(offsetSpecs, width * 0.5F);
      specs = specs.deepCopy();

      for(int i = 0; i < specs.getGeometry().getCount(); ++i) {
         if (i == specs.getGeometry().getCount() - 1) {
            Subpath subpathXY = specs.getGeometry().getSubpaths().get(i);
            Subpath subpathYX = referenceOffset.getGeometry().getSubpaths().get(0);

            for(int j = 0; j < subpathXY.getCount(); ++j) {
               subpathYX.getSegments().add(j, subpathXY.getSegments().get(j));
            }
         } else {
            NodeUtils.addTo(referenceOffset.getGeometry().getSubpaths(), specs.getGeometry().getSubpaths().get(i));
         }
      }

      return referenceOffset;
   }

   private void simplifyPoints() {
      this.removeCorners();
      this.removeCollinear();
   }

   private void removeCorners() {
      IntList2 corners = this.findCorners();

      for(int i = 0; i < corners.getCount(); ++i) {
         // Corners are in ascending order, and each earlier removal shifts later points left by
         // one, so index i is subtracted. For example, corners [3, 5] remove index 3 and then
         // index 4.
         this.points.removeAt(corners.get(i) - i);
      }

   }

   private IntList2 findCorners() {
      IntList2 corners = new IntList2();

      for(int i = 0; i < this.indices.getCount(); ++i) {
         int pnt = this.indices.get(i);
         // All corners are collected before any removal, so the stored midpoint indices stay valid
         // during this scan.
         if (isTurn(this.points.get(pnt - 1).getPackedCoords(), this.points.get(pnt).getPackedCoords(), this.points.get(pnt + 1).getPackedCoords(), NodeUtils.toBoolean(this.points.getOrientation()))) {
            corners.add(pnt);
         }
      }

      return corners;
   }

   /**
    * turn holds when segment a–b does not contain m, and side holds when a lies to the right of b
    * in x. With leftTurn the result is true when exactly one of the two holds; otherwise it is
    * true when both or neither hold. The two orientations therefore give opposite answers for the
    * same three points.
    */
   private static boolean isTurn(long a, long m, long b, boolean leftTurn) {
      LineSegmentBase edge;
      boolean turn = !(edge = new LineSegmentBase(a, b)).contains(m);
      boolean side = Float.intBitsToFloat((int)a) - Float.intBitsToFloat((int)b) > 0.0F;
      if (leftTurn) {
         return turn ^ side;
      } else if (side && turn || !side && !turn) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Drops each point that equals the point before it, for indices 1 to count−2, so the last point
    * is never dropped in this loop. It then drops the last point if it repeats the first and more
    * than two points remain. For example, A, A, B, C, A becomes A, B, C, A and then A, B, C.
    */
   private void removeCollinear() {
      if (this.points.size() >= 2) {
         IntList2 triples = new IntList2();
         int count = this.points.size();

         for(int i = 1; i < count - 1; ++i) {
            if (NodeUtils.pointsEqual(this.points.get(i - 1).getPackedCoords(), this.points.get(i).getPackedCoords())) {
               triples.add(i);
            }
         }

         for(int i = 0; i < triples.getCount(); ++i) {
            this.points.removeAt(triples.get(i) - i);
         }

         if (this.points.size() > 2 && NodeUtils.pointsEqual(this.points.get(0).getPackedCoords(), this.points.get(this.points.size() - 1).getPackedCoords())) {
            this.points.removeAt(this.points.size() - 1);
         }

      }
   }

   /**
    * The stroke counts only when its own fill is visible; otherwise the shape's fill decides.
    */
   private static boolean needsOutline(ShapeNode shape) {
      if (shape.getStroke() != null && hasVisibleStroke(shape.getStroke().getFill())) {
         return true;
      } else {
         return hasVisibleStroke(shape.getFill());
      }
   }

   /**
    * A null fill is invisible. A fill with no ValueNode3 counts as visible. Otherwise the fill is
    * visible only when that colour's alpha is non-zero.
    */
   private static boolean hasVisibleStroke(FillFormat2 group) {
      if (group == null) {
         return false;
      } else {
         ValueNode3 param;
         return (param = NodeUtils.findOfType(group, ValueNode3.class)) == null || param.getValue().getAlpha() != 0;
      }
   }
}
