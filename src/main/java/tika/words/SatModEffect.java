/*
 * Colour effect, type 24, that scales saturation by its value and is written as a satMod guide.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.HslColor;

final class SatModEffect extends GuideValue {
   @Override
   public final ColorValue apply(ColorValue color) {
      HslColor hsl = new HslColor(color);
      // Multiplicative: a saturation of 0.5 with a value of 0.8 becomes 0.4, while hue, lightness
      // and alpha carry over.
      double saturation = hsl.getSaturation() * this.getValue();
      return new ColorValue(color.getAlpha(), HslColor.hslToRgb(hsl.getHue(), saturation, hsl.getLightness()));
   }

   @Override
   public final int getEffectType() {
      return 24;
   }

   @Override
   protected final GuideValue createInstance() {
      return new SatModEffect();
   }

   @Override
   public final void write(String prefix, DocumentWriter writer) {
      this.writeGuide("satMod", prefix, this.getValue(), writer);
   }
}
