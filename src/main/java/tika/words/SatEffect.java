/*
 * Colour effect, type 23, that replaces a colour's saturation with its own value while keeping
 * hue, lightness and the original alpha, and writes itself as a sat guide.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.HslColor;

final class SatEffect extends GuideValue {
   @Override
   public final ColorValue apply(ColorValue color) {
      HslColor hsl = new HslColor(color);
      hsl.setSaturation(this.getValue());
      return new ColorValue(color.getAlpha(), hsl.toRgb());
   }

   @Override
   public final int getEffectType() {
      return 23;
   }

   @Override
   protected final GuideValue createInstance() {
      return new SatEffect();
   }

   @Override
   public final void write(String prefix, DocumentWriter writer) {
      this.writeGuide("sat", prefix, this.getValue(), writer);
   }
}
