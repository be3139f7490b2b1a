/*
 * A quadratic Bezier path segment made of two NumPair points. render measures both points into
 * long values and appends a CurveSegment built from the context's getFlags value and those two
 * values. It then passes the second point's value to setFlags. visit writes both points inside an
 * a:quadBezTo element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Subpath;

final class QuadBezierTo implements PathSegment, Cloneable {
   QuadBezierTo(NumPair[] pair) {
      // Only the first two entries are read. A null entry becomes a default NumPair, and an array
      // with fewer than two entries throws.
      this.startPoint = pair[0] != null ? pair[0] : new NumPair();
      this.endPoint = pair[1] != null ? pair[1] : new NumPair();
   }

   @Override
   public final PathSegment duplicate() {
      QuadBezierTo copy;
      (copy = (QuadBezierTo)this.memberwiseClone()).startPoint = this.startPoint != null ? this.startPoint.copy() : null;
      copy.endPoint = this.endPoint != null ? this.endPoint.copy() : null;
      return copy;
   }

   @Override
   public final void render(PathWriter context, Subpath path) {
      long pc = context.measure(this.startPoint);
      long p = context.measure(this.endPoint);
      // getFlags must be read before setFlags overwrites it, because the segment takes the earlier
      // value as its first argument.
      CurveSegment segment = new CurveSegment(context.getFlags(), pc, p);
      NodeUtils.add(path.getSegments(), segment);
      // The next segment rendered with this context starts from this end value.
      context.setFlags(p);
   }

   @Override
   public final void visit(XmlWriter writer) {
      writer.writeStartElement("a:quadBezTo");
      writer.writePoint(this.startPoint);
      writer.writePoint(this.endPoint);
      writer.closeElementNamed("a:quadBezTo");
   }

   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   private NumPair startPoint;
   private NumPair endPoint;
}
