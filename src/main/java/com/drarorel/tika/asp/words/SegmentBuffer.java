/*
 * Gathers runs of points into contour shapes, one shape per begun segment. beginSegment closes the
 * current shape and opens the next, appendPoints decodes packed points into a contour of the
 * current shape, and takeSegments returns every closed shape and starts over. Closing a shape
 * marks each contour whose vertices all pass NodeUtils.isInside against another contour, and
 * clears the mark on the rest. The fill style is applied when a shape begins, so it must be set
 * before that.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Vertex3D;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import java.util.ArrayList;

abstract class SegmentBuffer
{
   protected float originX;
   protected float originY;
   protected FillFormat2 style;
   protected StrokeStyle brush;
   private ArrayList<ContourShape> segments;
   private float lineWidth;
   /**
    * Null before the first segment and after takeSegments; flush stores it only while it is set.
    */
   private ContourShape currentSegment;

   protected SegmentBuffer(float originX, float originY)
   {
      this.originX = originX;
      this.originY = originY;
      this.segments = new ArrayList();
   }

   final void setStyle(FillFormat2 style)
   {
      this.style = style;
   }

   final void setBrush(StrokeStyle brush)
   {
      this.brush = brush;
   }

   final void beginLine(float lineWidth)
   {
      this.beginSegment(lineWidth, null, null);
   }

   final void beginSegment(float lineWidth, StrokeStyle stroke, FillFormat2 fill)
   {
      this.flush();
      this.lineWidth = lineWidth;
      this.currentSegment = new ContourShape(1, this.segments.size(), stroke, fill);
      this.currentSegment.applyStyle(this.style);
   }

   final void appendPoints(LongList values, boolean fillOpen)
   {
      Contour segment = new Contour(values.getCount(), fillOpen);

      for (int i = 0; i < values.getCount(); i++)
      {
         // the low 32 bits hold the x coordinate as raw float bits
         long packed = values.get(i);
         int x = (int)packed;
         // The z value is the width from the latest begin; vertices are built before the check
         // below, so an auto-started shape's points carry the earlier width, initially 0.
         segment.addVertex(new Vertex3D(Float.intBitsToFloat(x), FixedPoint.getY(packed), this.lineWidth));
      }

      if (this.currentSegment == null)
      {
         // Points arriving with no open shape start one of width 0 with no stroke or fill.
         this.beginSegment(0, null, null);
      }

      this.currentSegment.addContour(SegmentBuffer.dropClosingPoint(segment));
   }

   private void resolveSegment(ContourShape segment)
   {
      // One flag per contour, filled by markIntersections and then copied onto each contour.
      boolean[] touched = new boolean[segment.getCount()];
      SegmentBuffer.markIntersections(segment, touched);

      for (int i = 0; i < segment.getCount(); i++)
      {
         Contour path = segment.getContour(i);
         if (touched[i])
         {
            path.markTouched();
         }
         else
         {
            path.clearTouched();
         }
      }

   }

   /**
    * A contour already marked never serves as a container: if contour 0 contains 1, pass 0 marks 1
    * and pass 1 is skipped.
    */
   private static void markIntersections(ContourShape segment, boolean[] touched)
   {
      for (int i = 0; i < segment.getCount(); i++)
      {
         if (!touched[i])
         {
            Contour probe = segment.getContour(i);

            for (int j = 0; j < segment.getCount(); j++)
            {
               checkIntersection(i, j, touched, segment, probe);
            }
         }
      }

   }

   private static void checkIntersection(int i, int j, boolean[] touched, ContourShape segment, Contour probe)
   {
      if(i != j && !touched[j])
      {
         Contour ring;
         // An empty contour is never marked.
         if ((ring = segment.getContour(j)).getCount() == 0)
         {
            return;
         }
         touched[j] = NodeUtils.isInside(ring.getVertex(0), probe);
         
         // Only vertices are tested; the loop stops at the first one that fails, leaving the flag
         // false.
         for (int k = 1; k < ring.getCount() && touched[j]; k++)
         {
            touched[j] = NodeUtils.isInside(ring.getVertex(k), probe);
         }

      }
   }

   private static Contour dropClosingPoint(Contour path)
   {
      if(path.getCount() > 1)
      {
         Vertex3D first = path.getVertex(0);
         Vertex3D last = path.getVertex(path.getCount() - 1);
         // Exact float equality on x, y and z, so a nearly equal last point stays.
         if (first.getX() == last.getX() &&
             first.getY() == last.getY() && 
             first.getZ() == last.getZ())
         {
            path.removeAt(path.getCount() - 1);
         }
      }
      return path;
   }

   protected final ContourShape[] takeSegments()
   {
      this.flush();
      // Clearing it keeps a later flush from storing the same shape twice and makes the next
      // appendPoints start a new one.
      this.currentSegment = null;
      ContourShape[] drawingPaths = this.segments.toArray(new ContourShape[0]);
      // A fresh list, so the next takeSegments returns only shapes begun after this call.
      this.segments = new ArrayList();
      return drawingPaths;
   }

   private void flush()
   {
      if (this.currentSegment != null)
      {
         this.resolveSegment(this.currentSegment);
         NodeUtils.add(this.segments, this.currentSegment);
      }

   }
}
