package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.HslColor;
import tika.words.internal.MessageFormatter;

/** Hue shift modifier. */
final class HueShiftModifier extends ColorTransformBase {

    /** Applies the modifier to a color. */
    @Override
    public final ColorValue apply(ColorValue baseColor) {
        HslColor hsl = new HslColor(baseColor);
        // The hue is shifted half a turn and wrapped: 0.7 becomes 1.2, then 0.2. An input of
        // exactly 0.5 gives 1.0, which is not wrapped.
        double hue = hsl.getHue() + 0.5D;
        if (hue > 1.0D) hue -= 1.0D;
        hsl.setHue(hue);
        return hsl.toRgb();
    }

    /** Creates a copy of the node. */
    @Override
    public final ContextNode getChild() {
        // No state is shown, so a fresh instance serves as the copy.
        return new HueShiftModifier();
    }

    /** Writes the property to docx. */
    @Override
    public final void setProperty(String text, DocxPartWriter writer) {
        // With text "a" the empty element written is "a:comp".
        writer.writeEmptyElement(MessageFormatter.format("{0}:comp", text));
    }

    @Override
    public final int getLevel() {
        return 6;
    }
}
