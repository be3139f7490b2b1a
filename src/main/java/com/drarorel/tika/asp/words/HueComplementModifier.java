/*
 * A color modifier that turns a color's hue by half a turn in HSL space while keeping its alpha,
 * and writes itself as an empty comp element under the given prefix.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class HueComplementModifier extends TransformBase {
    @Override
    public final Color2 convertText(Color2 color) {
        HslColor hsl = new HslColor(color);
        double hue;
        // Hue is handled as a fraction of a turn. For example, 0.7 becomes 1.2 and wraps to 0.2,
        // while 0.5 becomes exactly 1.0 and is not wrapped.
        if ((hue = hsl.getHue() + 0.5) > 1.0) {
            hue -= 1.0;
        }
        hsl.setHue(hue);
        return new Color2(color.getAlpha(), hsl.toRgb());
    }

    @Override
    public final ElementContext getParentContext() {
        // The modifier holds no state, so a new instance serves as the copy.
        return new HueComplementModifier();
    }

    @Override
    public final void writeAttribute(String beta, XmlWriter gamma) {
        // For the prefix "a", this writes an empty a:comp element.
        gamma.writeEmptyElement(MessageFormatter.format("{0}:comp", beta));
    }

    @Override
    public final int getLevel() {
        return 6;
    }
}
