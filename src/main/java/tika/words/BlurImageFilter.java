/*
 * Replaces a canvas with a blurred bitmap of it. The canvas is rendered to bytes, the BlurEffect
 * settings become an effect applied to that bitmap, and the resulting image is placed in a new
 * canvas centered over the original bounds. When the context's DML effects rendering mode is 0, or
 * the measured bounds have zero width or height, the input canvas is returned unchanged.
 */
package tika.words;

import tika.words.internal.BitmapSurface;
import tika.words.internal.Canvas2;
import tika.words.internal.CanvasNode;
import tika.words.internal.ContentContext;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ImageParams;
import tika.words.internal.ImageSource;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class BlurImageFilter extends AbstractRenderStep {
   public BlurImageFilter(BlurEffect effect, RenderContext context) {
      super(context);
      this.blurParams = effect;
   }

   @Override
   public final Canvas2 transform(Canvas2 canvas) throws Exception {
      return this.getContext().getDmlEffectsRenderingMode() == 0 ? canvas : this.blurImage(canvas);
   }

   private Canvas2 blurImage(Canvas2 canvas) throws Exception {
      Rect bounds;
      if (!MathUtil.isZero((bounds = this.getScratchBuffer().measureBounds((CanvasNode)canvas)).getWidth()) && !MathUtil.isZero(bounds.getHeight())) {
         byte[] imageBytes;
         BitmapSurface bitmap = new BitmapSurface(this.renderBytes(canvas));

         try {
            ContentContext ctx = new ContentContext(bitmap);
            BaseEffect effect = NodeUtils.createEffect(this.blurParams.getParams(), this.getContext().getTheme());
            effect.visitRow(ctx, 6, null);
            imageBytes = ctx.getImageBytes();
         } finally {
            // Runs in finally, so the bitmap is disposed even if building or applying the effect
            // throws.
            bitmap.dispose();
         }

         ImageParams info;
         Canvas2 result;
         // Width and height are the image info sizes divided by the context's inverse scale. The
         // low 32 bits of the packed key hold the width, as the next lines read it back.
         long measurementKey = PackedFloatPair.packFloats((float)(info = EndRecordLocator.readImageInfo(imageBytes)).getWidthPoints() / this.getContext().getScaleInverse(), (float)info.getHeightPoints() / this.getContext().getScaleInverse());
         // Center the blurred image over the original bounds
         float left = bounds.getLeft();
         // Example: left 10, width 100 and blurred width 120 give 10 - (120 - 100) / 2 = 0, so the
         // extra size spreads evenly on both sides; top works the same way with heights.
         left -= (Float.intBitsToFloat((int)measurementKey) - bounds.getWidth()) / 2.0F;
         float top = bounds.getTop();
         top -= (PackedFloatPair.unpackY(measurementKey) - bounds.getHeight()) / 2.0F;
         (result = new Canvas2()).add(new ImageSource(PackedPoint.packFloats(left, top), measurementKey, imageBytes));
         return result;
      } else {
         return canvas;
      }
   }

   private BlurEffect blurParams;
}
