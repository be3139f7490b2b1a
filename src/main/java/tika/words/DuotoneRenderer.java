/*
 * Draws a duotone effect, resolving both colors against the theme and the given context node on
 * each call. visitRow either fills solid, keying out the first color, or installs one color map
 * from the first color to the second. applyTransform swaps a segment matching the first color for
 * the second.
 */
package tika.words;

import tika.words.internal.ColorMap;
import tika.words.internal.ColorValue;
import tika.words.internal.ContentContext;
import tika.words.internal.Predicate;
import tika.words.internal.ShapeWrapper;

final class DuotoneRenderer extends BaseEffect {

    public DuotoneRenderer(DuotoneEffect effect, ColorContext theme) {
        super(theme);
        this.duotone = effect;
    }

    @Override
    public final void visitRow(ContentContext ctx, int lum, ContextNode node) {
        var firstColor = firstColor(node);
        var secondColor = secondColor(node);
        // Only the value 5 takes the solid-fill path; every other lum value uses the color map.
        if (lum == 5)
            fillSolid(ctx, firstColor, secondColor);
        else {
            ColorMap[] colorMaps = { new ColorMap(firstColor, secondColor) };
            ctx.getImageAttributes().setColorMaps(colorMaps);
        }
    }

    @Override
    protected final ShapeWrapper applyTransform(ShapeWrapper ctx, ContextNode node) {

        ColorValue newColor;
        var color = ctx.getSegment();
        // Segments of any other color pass through unchanged.
        newColor = !ColorValue.areEqual(color, firstColor(node)) ? color : secondColor(node);
        return new ShapeWrapper(newColor);
    }

    private static void fillSolid(ContentContext ctx, ColorValue firstColor, ColorValue secondColor) {
        ctx.getImageAttributes().setColorKey(new Predicate(firstColor, 10));
        ctx.fill(secondColor);
    }

    private ColorValue firstColor(ContextNode node) {
        var color = duotone.getFirstColor().resolve(theme, node);
        if (!duotone.hasAlpha())
            color = new ColorValue(255, color);
        return color;
    }

    private ColorValue secondColor(ContextNode node) {
        return duotone.getSecondColor().resolve(theme, node);
    }

    @Override
    public final int getDepth() {
        return 2;
    }

    private DuotoneEffect duotone;
}
