/*
 * Evaluates geometry values against a base size scaled to the size set by setOffset, and renders
 * or resolves shapes through a RenderContext2 whose bounds it temporarily moves to the origin.
 * setOffset must run before evaluate or measure give non-zero results, since the scale factors
 * start at 0. setOffset also resets the stored offset that measure can substitute for certain
 * points.
 */
package tika.words;

import tika.words.internal.MathUtil2;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.RenderResult;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;

final class ShapeRenderContext implements DrawingContext {
   private RenderContext2 shapeSource;

   public ShapeRenderContext(double width, double height, BorderStyle factory, FormatSource renderer, RenderContext2 shapeSource, SizeParser scale) {
      this.baseWidth = width;
      this.baseHeight = height;
      this.imageFactory = factory;
      this.shapeRenderer = renderer;
      this.shapeSource = shapeSource;
      this.units = scale;
   }

   @Override
   public final void setOffset(double width, double height) {
      // -1 keeps the base size
      this.width = width == -1.0D ? this.baseWidth : width;
      this.height = height == -1.0D ? this.baseHeight : height;
      // Scale is base size over current size, e.g. base 200 and width 100 give 2. A zero or
      // negative size gives 0, so evaluate returns 0 instead of dividing by zero.
      if (this.width > 0.0D) {
         this.scaleX = this.baseWidth / this.width;
      } else {
         this.scaleX = 0.0D;
      }

      if (this.height > 0.0D) {
         this.scaleY = this.baseHeight / this.height;
      } else {
         this.scaleY = 0.0D;
      }

      this.offset = 0L;
   }

   @Override
   public final long measure(Point2 point) {
      long expr = PackedPoint.packFloats((float)this.evaluate(point.getX(), true), (float)this.evaluate(point.getY(), false));
      // For x values xl, xr, xt or xb, a result inside the base rectangle is replaced by the
      // offset stored through setLength, which setOffset resets to 0.
      if (("xl".equals(point.getX().getValue()) || "xr".equals(point.getX().getValue()) || "xt".equals(point.getX().getValue()) || "xb".equals(point.getX().getValue())) && (new Rect(0.0F, 0.0F, (float)this.baseWidth, (float)this.baseHeight)).contains(expr)) {
         expr = this.offset;
      }

      return expr;
   }

   @Override
   public final double evaluate(NumericValue2 value, boolean width) {
      // Evaluates the value with the unit parser, multiplies it by the axis scale and rounds it
      // through MathUtil2.round.
      return MathUtil2.round(value.evaluate(this.units) * (width ? this.scaleX : this.scaleY));
   }

   @Override
   public final StrokeStyle getCanvas() throws Exception {
      if (this.shapeSource == null) {
         return this.renderInternal();
      } else {
         Rect area = this.shapeSource.getBounds();

         try {
            // Bounds are moved to the origin with the same size for rendering and restored in
            // finally, even if rendering throws.
            this.shapeSource.setBounds(new Rect(0.0F, 0.0F, area.getWidth(), area.getHeight()));
            return this.renderInternal();
         } finally {
            this.shapeSource.setBounds(area);
         }
      }
   }

   private StrokeStyle renderInternal() throws Exception {
      StrokeStyle canvas = this.imageFactory.createShape(this.shapeSource, false);
      // Once markFlagged has run, a non-null shape gets alignment 2.
      if (this.flagged && canvas != null) {
         canvas.setAlignment(2);
      }

      return canvas;
   }

   @Override
   public final RenderResult createState(ContextNode info, ShapeElement context) throws Exception {
      // Saves data style, shape and bounds, swaps in the given ones with origin bounds, resolves
      // through the renderer and restores all three in finally.
      ContextNode oldInfo = this.shapeSource.getDataStyle();
      ShapeElement oldContext = this.shapeSource.getShape();
      Rect oldBounds = this.shapeSource.getBounds();

      try {
         this.shapeSource.setDataStyle(info);
         this.shapeSource.setShape(context);
         this.shapeSource.setBounds(new Rect(0.0F, 0.0F, oldBounds.getWidth(), oldBounds.getHeight()));
         return this.shapeRenderer.resolve(this.shapeSource);
      } finally {
         this.shapeSource.setDataStyle(oldInfo);
         this.shapeSource.setShape(oldContext);
         this.shapeSource.setBounds(oldBounds);
      }
   }

   @Override
   public final double getMinX() {
      return this.baseWidth;
   }

   @Override
   public final double getMinY() {
      return this.baseHeight;
   }

   @Override
   public final long getLength() {
      return this.offset;
   }

   @Override
   public final void setLength(long value) {
      this.offset = value;
   }

   @Override
   public final SizeParser getScale() {
      return this.units;
   }

   public final RenderContext2 getShapeSource() {
      return this.shapeSource;
   }

   private BorderStyle imageFactory;

   @Override
   public final boolean isClipped() {
      return this.flagged;
   }

   // Always sets the flag, whatever the argument.
   public final void markFlagged(boolean flagged) {
      this.flagged = true;
   }

   private double scaleX;
   private double scaleY;
   private double baseWidth;
   private double baseHeight;
   private double width;
   private double height;
   private long offset = 0L;
   private FormatSource shapeRenderer;
   private SizeParser units;
   private boolean flagged;
}
