/*
 * Makes a new ShapeNode around a copy of the source's geometry. It can carry over the source's
 * stroke and fill, and it wraps any exception raised along the way in a RuntimeException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ShapeNode;

final class ShapeNodeCopier {
   /**
    * The path is always deep-cloned. copyGeometry decides whether the stroke is kept and
    * copyRenderState whether the fill is kept. Checked exceptions are rethrown unchecked.
    */
   static ShapeNode copy(ShapeNode shape, boolean copyGeometry, boolean copyRenderState) {
      try {
         ShapeNode copy = new ShapeNode(shape.getGeometry().copy());
         copy.setStroke(copyGeometry ? shape.getStroke() : null);
         copy.setFill(copyRenderState ? shape.getFill() : null);
         return copy;
      } catch (Exception ex) {
         throw new RuntimeException(ex);
      }
   }
}
