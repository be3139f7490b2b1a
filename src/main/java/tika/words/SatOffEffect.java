/*
 * Colour effect, type 25, that adds its value to saturation and is written as a satOff guide.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.HslColor;
import tika.words.internal.MathUtil;

final class SatOffEffect extends GuideValue {
   @Override
   public final ColorValue apply(ColorValue color) {
      HslColor hsl = new HslColor(color);
      // Adding, for example, 0.1 to a saturation of 0.3 converts back to RGB with 0.4, keeping
      // hue, lightness and alpha.
      ColorValue shifted = new ColorValue(color.getAlpha(), HslColor.hslToRgb(hsl.getHue(), hsl.getSaturation() + this.getValue(), hsl.getLightness()));
      if (!MathUtil.isZero(hsl.getSaturation())) {
         return shifted;
      } else {
         // A fully desaturated source takes its last channel from a scaled offset.
         ColorValue scaled = HslColor.hslToRgb(hsl.getHue(), this.getValue() * 5.0, hsl.getLightness());
         return new ColorValue(shifted.getAlpha(), shifted.getRed(), shifted.getGreen(), scaled.getBlue());
      }
   }

   @Override
   public final int getEffectType() {
      return 25;
   }

   @Override
   protected final GuideValue createInstance() {
      return new SatOffEffect();
   }

   @Override
   public final void write(String prefix, DocumentWriter writer) {
      this.writeGuide("satOff", prefix, this.getValue(), writer);
   }
}
