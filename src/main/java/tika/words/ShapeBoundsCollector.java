/*
 * Computes the combined bounding rectangle of shape elements by loading them onto a canvas and
 * visiting it. Each visited element is copied with its stroke geometry cleared before measuring,
 * and its bounds are unioned into a running rectangle. The result lives in a field, so each call
 * builds a fresh collector.
 */
package tika.words;

final class ShapeBoundsCollector extends tika.words.internal.ImageField {
   private tika.words.internal.Rect bounds;

   static tika.words.internal.Rect collectBounds(tika.words.internal.ShapeElement[] elements) throws Exception {
      tika.words.internal.Canvas2 canvas = new tika.words.internal.Canvas2();
      canvas.addElements(elements);
      return collectBoundsFrom(canvas);
   }

   static tika.words.internal.Rect collectBoundsFrom(tika.words.internal.Canvas2 canvas) throws Exception {
      ShapeBoundsCollector collector = new ShapeBoundsCollector();
      return collector.collect(canvas);
   }

   private tika.words.internal.Rect collect(tika.words.internal.Canvas2 canvas) throws Exception {
      this.bounds = tika.words.internal.Rect.EMPTY;
      canvas.accept(this);
      return this.bounds;
   }

   @Override
   public final void visit(tika.words.internal.ShapeElement element) throws Exception {
      tika.words.internal.ShapeElement copy = element.copy();
      copy.setGeometry((tika.words.internal.StrokeStyle)null);
      tika.words.internal.Rect elementBounds = this.converter.computeBounds((tika.words.internal.Glyph2)copy);
      // EMPTY means no bounds yet, so the first element's rectangle replaces it and the empty
      // starting value is never unioned in.
      this.bounds = tika.words.internal.Rect.areEqual(this.bounds, tika.words.internal.Rect.EMPTY)
            ? elementBounds
            : tika.words.internal.Rect.union(this.bounds, elementBounds);
      super.visit(element);
   }

   private tika.words.internal.ShapeBuilder converter = new tika.words.internal.ShapeBuilder();
}
