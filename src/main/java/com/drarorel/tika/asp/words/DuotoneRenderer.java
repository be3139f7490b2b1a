/*
 * Applies a DuotoneEffect to an image, resolving both effect colours against the element context
 * on each call. writeRow sets either a colour map or a channel with a fallback colour on the
 * shape, and transformColor swaps single values the same way; both colours must be set on the
 * effect first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorChannel;
import com.drarorel.tika.asp.words.internal.ColorMap;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.ValueNode3;

final class DuotoneRenderer extends AbstractEffect {

    public DuotoneRenderer(DuotoneEffect effect, ColorContext parent) {
        super(parent);
        this.effect = effect;
    }

    @Override
    public final void writeRow(ImageShape shape, int level,
                               ElementContext colorContext) {

        com.drarorel.tika.asp.words.internal.Color2 color = resolveFirst(colorContext);
        com.drarorel.tika.asp.words.internal.Color2 altColor = resolveSecond(colorContext);

        // Level 5 writes color1 as a ColorChannel with argument 10 and color2 as the shape's
        // fallback colour; every other level maps color1 to color2.
        if (level == 5) {
            writeFallback(shape, color, altColor);
        } else {
            ColorMap[] maps = new ColorMap[] {
                    new ColorMap(color, altColor)
            };
            shape.getAttributes().setColorMaps(maps);
        }
    }

    /**
     * Only values equal to the resolved first colour, alpha included, are replaced: a non-opaque
     * #80FF0000 resolves to #FFFF0000, so an input of #80FF0000 passes through unchanged.
     */
    @Override
    protected final ValueNode3 transformColor(ValueNode3 input,
                                              ElementContext colorContext) {
        com.drarorel.tika.asp.words.internal.Color2 c = input.getValue();

        if (com.drarorel.tika.asp.words.internal.Color2.areEqual(c, resolveFirst(colorContext))) {
            c = resolveSecond(colorContext);
        }

        return new ValueNode3(c);
    }

    private static void writeFallback(ImageShape shape, com.drarorel.tika.asp.words.internal.Color2 color1,
                                      com.drarorel.tika.asp.words.internal.Color2 color2) {
        shape.getAttributes().setOutputChannel(new ColorChannel(color1, 10));
        shape.setFallbackColor(color2);
    }

    /**
     * A non-opaque effect keeps the RGB and sets alpha to 255; an opaque one keeps the resolved
     * alpha.
     */
    private com.drarorel.tika.asp.words.internal.Color2 resolveFirst(ElementContext colorContext) {
        com.drarorel.tika.asp.words.internal.Color2 color = effect.getColor1().resolve(resources, colorContext);

        if (!effect.isOpaque()) {
            color = new com.drarorel.tika.asp.words.internal.Color2(255, color);
        }

        return color;
    }

    private com.drarorel.tika.asp.words.internal.Color2 resolveSecond(ElementContext colorContext) {
        return effect.getColor2().resolve(resources, colorContext);
    }

    @Override
    public final int getDepth() {
        return 2;
    }

    private DuotoneEffect effect;
}
