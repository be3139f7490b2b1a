/*
 * Parses the "border" shorthand into style, width and color longhands for all four sides, and
 * combine folds four matching side shorthands back into one "border" declaration. parse hands one
 * working term list to collectSides three times, in style, width, color order. Each call removes
 * the terms it consumes, so the shorthand parses only when every term is used by one of the three
 * groups. getSymbols lists the same twelve longhands that parse fills, and borders supplies every
 * property object used.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

final class BorderAttr extends RepeatingValueParser
{
    /**
     * Source of the side longhand property objects; set once in the constructor.
     */
    private CssPropertySet borders;

    /**
     * Twelve handles built on the first getSymbols call and returned on every later call.
     */
    private SymbolHandle[] cachedAttrs;

    BorderAttr(CssPropertySet borders)
    {
        super("border", false);
        this.borders = borders;
    }

    @Override
    final void combine(CopyOnWritePropertyMap map)
    {
        // Looks up the four side declarations by the names of the side properties from borders.
        Declaration top = map.getProperty(borders.getBorderTop().getName());
        Declaration right = map.getProperty(borders.getBorderRight().getName());
        Declaration bottom = map.getProperty(borders.getBorderBottom().getName());
        Declaration left = map.getProperty(borders.getBorderLeft().getName());

        // Folding needs all four sides; with any one missing the map is left as it is.
        if (top == null || right == null || bottom == null || left == null)
        {
            return;
        }

        // Each side is compared with top, so all four values must be equal; e.g. top and right
        // "1px solid red" but left "2px solid red" leaves the map unchanged.
        if (!top.getValue().equalsValue(right.getValue()) || !top.getValue().equalsValue(bottom.getValue()) ||
            !top.getValue().equalsValue(left.getValue()))
        {
            return;
        }

        // A mix of important and normal sides cannot be written as one declaration, so that case
        // also returns without change.
        if (top.isImportant() != right.isImportant() || top.isImportant() != bottom.isImportant() ||
            top.isImportant() != left.isImportant())
        {
            return;
        }

        top.getValue();
        right.getValue();
        bottom.getValue();
        left.getValue();

        // The four side entries are removed before the single shorthand is put in, so the map
        // keeps only the "border" entry for these sides.
        map.remove(top.getName());
        map.remove(right.getName());
        map.remove(bottom.getName());
        map.remove(left.getName());

        LinearGradient value = (LinearGradient) top.getValue();
        // The shorthand takes its value from top, which equals the other three here, and top's
        // importance.
        map.replace(new Property(getName(), new LinearGradient(value, (byte) 0), top.isImportant()));
    }

    /**
     * Parses the property value and returns a list of instances representing the corresponding longhand properties
     * that this property expands to (or null if doesn't expand)
     */
    @Override
    protected final CssDeclarations parse(RenderContext3 terms, boolean legacyAutoHandling)
    {
        // An empty value expands to nothing, so null is returned.
        if (terms.getCount() == 0)
        {
            return null;
        }

        CopyOnWritePropertyMap map = new CopyOnWritePropertyMap();
        // Working list built from terms; each collectSides call removes from it the terms it uses.
        RenderContext3 remaining = new RenderContext3(terms);
        CssDeclarations sides;
        // Style is matched first; the result holds either the parsed side values or whatever
        // defaults parseDefault gives, and overwrites matching map entries.
        if ((sides = collectSides(borders.getBorderTopStyle(), borders.getBorderRightStyle(), borders.getBorderBottomStyle(),
                borders.getBorderLeftStyle(), remaining, legacyAutoHandling)).getCount() != 0)
        {
            map.replaceAll(sides);
        }

        // Width uses the default width longhands from borders, the same ones listed in getSymbols.
        if ((sides = collectSides(borders.getDefaultBorderTopWidth(), borders.getDefaultBorderRightWidth(),
                borders.getDefaultBorderBottomWidth(), borders.getDefaultBorderLeftWidth(), remaining, legacyAutoHandling))
                .getCount() != 0)
        {
            map.replaceAll(sides);
        }

        if ((sides = collectSides(borders.getBorderTopColor(), borders.getBorderRightColor(), borders.getBorderBottomColor(),
                borders.getBorderLeftColor(), remaining, legacyAutoHandling)).getCount() != 0)
        {
            map.replaceAll(sides);
        }

        // Any term left over belongs to none of the three groups; e.g. "1px solid red blue" still
        // holds "blue" after the color group took "red", and the whole shorthand is rejected with
        // null.
        if (remaining.getCount() == 0)
        {
            return map.toImmutable();
        }
        return null;
    }

    /**
     * Finds the first term that propertyT1 accepts and moves the terms it consumed out of terms.
     * It then gives those same terms to the other three side properties through parseRest, so one
     * value sets all four sides. When no term matches, the four properties' non-null defaults are
     * returned instead.
     */
    private static CssDeclarations collectSides(FamilyRule propertyT1, FamilyRule propertyT2,
                                                FamilyRule propertyT3, FamilyRule propertyT4, RenderContext3 terms, boolean hackMode)
    {
        CopyOnWritePropertyMap map = new CopyOnWritePropertyMap();

        int i;
        Declaration declaration;
        FamilyRule property;
        for (i = 0; i < terms.getCount(); i++)
        {
            // parseAt reports through consumed how many terms, starting at i, make up the value.
            RefInt consumed = new RefInt(0);
            declaration = propertyT1.parseAt(terms, i, hackMode, consumed);
            int count = consumed.get();

            if (declaration != null)
            {
                RenderContext3 taken = new RenderContext3();

                // Removing at i repeatedly takes consecutive terms, since each removal shifts the
                // next term down to index i; e.g. count 2 at i=0 moves terms 0 and 1 into taken in
                // order.
                while (count != 0)
                {
                    taken.add(terms.get(i));
                    terms.removeAt(i);
                    --count;
                }

                map.replace(declaration);

                FamilyRule[] rest = new FamilyRule[] { propertyT2, propertyT3, propertyT4 };

                // The loop index i is reused here; the method returns right after this loop, so
                // the outer scan never resumes.
                for (i = 0; i < 3; i++)
                {
                    map.replaceAll(rest[i].parseRest(taken, hackMode));
                }

                return map.toImmutable();
            }
        }

        // Only reached when no term matched, so nothing has been removed from terms.
        FamilyRule[] propertyTs = new FamilyRule[] { propertyT1, propertyT2, propertyT3, propertyT4 };

        for (i = 0; i < 4; i++)
        {
            if ((declaration = (property = propertyTs[i]).parseDefault(hackMode)) != null)
            {
                map.replace(declaration);
            }
        }

        return map.toImmutable();
    }

    @Override
    protected final PropertyValue extractValue(CssDeclarations declarations)
    {
        return null;
    }

    @Override
    protected final SymbolHandle[] getSymbols()
    {
        if (cachedAttrs != null)
        {
            return cachedAttrs;
        }

        // Three groups of four, style then width then color, each in top, right, bottom, left
        // order; style handles carry true, width and color handles false.
        cachedAttrs = new SymbolHandle[] {
                new SymbolHandle(borders.getBorderTopStyle(), true),
                new SymbolHandle(borders.getBorderRightStyle(), true),
                new SymbolHandle(borders.getBorderBottomStyle(), true),
                new SymbolHandle(borders.getBorderLeftStyle(), true),
                new SymbolHandle(borders.getDefaultBorderTopWidth(), false),
                new SymbolHandle(borders.getDefaultBorderRightWidth(), false),
                new SymbolHandle(borders.getDefaultBorderBottomWidth(), false),
                new SymbolHandle(borders.getDefaultBorderLeftWidth(), false),
                new SymbolHandle(borders.getBorderTopColor(), false),
                new SymbolHandle(borders.getBorderRightColor(), false),
                new SymbolHandle(borders.getBorderBottomColor(), false),
                new SymbolHandle(borders.getBorderLeftColor(), false) };
        return cachedAttrs;
    }
}
