/*
 * Turns a relative VML color into a concrete opaque color by looking up its base color on the
 * shape and applying the encoded operation to it. resolveColor asks baseColor for the base, and
 * for a shadow base baseColor reads shape attribute 513 and calls resolveColor again, so a
 * relative shadow color is resolved in turn.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Resolves the VML colors that are given relative to another color of the same shape, such as
 * "fill darken(128)" or "line lighten(200)". ColorConverter reads these into a Color2 with alpha
 * 239: red holds the base (240 fill, 241 line or fill, 242 line, 243 shadow), green the operation
 * (1 darken, 2 lighten, 3 add) and blue the amount. Any other color is returned as it is.
 */
final class ShapeColorResolver
{
    private ShapeColorResolver()
    {
    }

    /** The VML default shadow color, used when a shadow color refers to itself. */
    private static final Color2 DEFAULT_SHADOW = new Color2(0xFF808080);

    static Color2 resolveColor(Color2 color, Shape shape)
    {
        // Base codes above 243 pass this check, but baseColor returns null for them, so they also
        // come back unchanged.
        if (color == null || color.isEmpty() || color.getAlpha() != 239 || color.getRed() < 240)
            return color;

        Color2 base = baseColor(color.getRed(), shape);
        // With no base color set there is nothing to apply the operation to, so the encoded value
        // is returned as it is.
        if (base == null || base.isEmpty())
            return color;

        int amount = color.getBlue();
        // Every result is built with alpha 255, so it is opaque whatever the alpha of the base.
        switch (color.getGreen())
        {
            case 1:
                // darken(n) scales each component by n / 255.
                return new Color2(255, darken(base.getRed(), amount), darken(base.getGreen(), amount),
                        darken(base.getBlue(), amount));
            case 2:
                // lighten(n) scales the distance to white by n / 255.
                return new Color2(255, lighten(base.getRed(), amount), lighten(base.getGreen(), amount),
                        lighten(base.getBlue(), amount));
            case 3:
                // add(n) adds n to each component, up to 255.
                return new Color2(255, Math.min(255, base.getRed() + amount), Math.min(255, base.getGreen() + amount),
                        Math.min(255, base.getBlue() + amount));
            default:
                // An unknown operation code gives the base color without change.
                return base;
        }
    }

    private static Color2 baseColor(int type, Shape shape)
    {
        switch (type)
        {
            case 240:
                return shape.getFill().getForeColorInternal();
            case 241:
                // The line color while the shape is stroked, the fill color otherwise.
                return shape.getStroke().getOn() ? shape.getStroke().getColorSpec() : shape.getFill().getForeColorInternal();
            case 242:
                return shape.getStroke().getColorSpec();
            case 243:
            {
                Color2 shadow = (Color2) shape.fetchShapeAttr(513);
                // A shadow color given relative to the shadow itself has nothing to start from.
                if (shadow != null && shadow.getAlpha() == 239 && shadow.getRed() == 243)
                    return DEFAULT_SHADOW;
                // A shadow relative to the fill or line ends after one more step, because bases
                // 240 to 242 never recurse and the self-reference was caught above.
                return resolveColor(shadow, shape);
            }
            default:
                return null;
        }
    }

    /**
     * Integer division rounds down, for example component 200 with darken(128) gives 200*128/255 =
     * 100.
     */
    private static int darken(int component, int amount)
    {
        return component * amount / 255;
    }

    private static int lighten(int component, int amount)
    {
        // For example component 100 with lighten(128) gives 255 - 155*128/255 = 255 - 77 = 178.
        return 255 - (255 - component) * amount / 255;
    }
}
