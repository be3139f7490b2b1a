/*
 * Implements the -aw-border shorthand over the four style and four width longhands held by the
 * shared StyleSheet. parse splits a term list into style declarations and then width declarations,
 * each spread over all four sides, and succeeds only if every term was used. resolveBorder works
 * the other way: when the four per-side properties carry equal values and the same importance, it
 * replaces them with one shorthand declaration. getLonghands lists the eight longhands, styles
 * first, and caches them.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

final class BorderShorthandProperty extends RepeatingValueParser
{
    private StyleSheet borders;

    BorderShorthandProperty(StyleSheet borders)
    {
        super("-aw-border", false);
        this.borders = borders;
    }

    @Override
    final void resolveBorder(CopyOnWritePropertyMap properties)
    {
        // Each side is looked up by its per-side property name; if any of the four is missing,
        // nothing is merged.
        Declaration top = properties.getProperty(borders.getAwBorderTop()
            .getName());
        Declaration right = properties.getProperty(borders
            .getAwBorderRight().getName());
        Declaration bottom = properties.getProperty(borders
            .getAwBorderBottom().getName());
        Declaration left = properties.getProperty(borders
            .getAwBorderLeft().getName());
        // All four values must be equal by equalsValue, and all four importance flags must agree;
        // otherwise the sides stay as separate declarations.
        if (top != null && right != null && bottom != null
            && left != null && top.getValue().equalsValue(
                right.getValue())
            && top.getValue().equalsValue(bottom.getValue())
            && top.getValue().equalsValue(left.getValue())
            && top.isImportant() == right.isImportant()
            && top.isImportant() == bottom.isImportant()
            && top.isImportant() == left.isImportant())
        {
            top.getValue();
            right.getValue();
            bottom.getValue();
            left.getValue();
            // The four side entries are removed before the shorthand is put in, so after a merge
            // the map holds the shorthand in their place.
            properties.remove(top.getName());
            properties.remove(right.getName());
            properties.remove(bottom.getName());
            properties.remove(left.getName());
            // The top value stands for all four because they were checked equal, and it is copied
            // into the new declaration.
            LinearGradient gradient = (LinearGradient)top.getValue();
            properties.replace(new Property(getName(), 
                new LinearGradient(gradient), top.isImportant()));
        }
    }

    @Override
    protected final CssDeclarations parse(TermList value, boolean quirksMode)
    {
        // An empty value is rejected with null.
        if (value.getCount() == 0)
            return null;
        CopyOnWritePropertyMap parsed = new CopyOnWritePropertyMap();
        // collectSides removes the terms it uses from this list, so whatever is left at the end is
        // the set of terms nobody accepted.
        TermList tempValue = new TermList(value);
        CssDeclarations styles;
        // Styles are tried before widths, so a term taken as a style is no longer there for the
        // width pass.
        if ((styles = collectSides(borders.getAwBorderTopStyle(),
            borders.getAwBorderRightStyle(), 
            borders.getAwBorderBottomStyle(), 
            borders.getAwBorderLeftStyle(), 
            tempValue, quirksMode)).getCount() != 0)
        {
            parsed.replaceAll(styles);
        }
        CssDeclarations widths;
        if ((widths = collectSides(borders.getAwBorderTopWidth(),
            borders.getAwBorderRightWidth(), 
            borders.getAwBorderBottomWidth(), 
            borders.getAwBorderLeftWidth(), 
            tempValue, quirksMode)).getCount() != 0)
        {
            parsed.replaceAll(widths);
        }
        // Leftover terms mean the value held something that is neither a style nor a width, so the
        // whole shorthand is rejected; for example, one style term plus one width term leaves
        // nothing and succeeds, but an extra term that neither pass accepts stays behind and gives
        // null.
        if (tempValue.getCount() == 0)
            return parsed.toImmutable();
        return null;
    }

    /**
     * Parses the family to four sides and removes used terms from 
     * value.
     */
    private static CssDeclarations collectSides(
        FamilyRule styleTop,
        FamilyRule styleRight,
        FamilyRule styleBottom,
        FamilyRule styleLeft, TermList value, boolean quirksMode)
    {
        CopyOnWritePropertyMap result = 
            new CopyOnWritePropertyMap();
        // Scans from the left for the first position where the top-side property can parse;
        // positions it cannot parse are skipped, not removed.
        for (int i = 0; i < value.getCount(); i++)
        {
            // parseAt reports through skip how many terms, starting at i, it used.
            RefInt skip = new RefInt(0);
            Declaration first = styleTop.parseAt(
                value, i, quirksMode, skip);
            if (first == null)
            {
                continue;
            }
            TermList removeList = new TermList();
            // Each used term moves from value into removeList; removing at i shifts the next term
            // into position i, so i stays fixed. Example: skip 2 moves value[i] and then the old
            // value[i+1].
            while (skip.get() != 0)
            {
                removeList.add(value.get(i));
                value.removeAt(i);
                skip.set(skip.get() - 1);
            }
            // The top declaration comes straight from parseAt, while the other three sides parse
            // the same removed terms again, so all four sides carry the same value.
            result.replace(first);
            FamilyRule[] sideProperties = new FamilyRule[]{styleRight,
                styleBottom, styleLeft};
            int j;
            for (j = 0; j < sideProperties.length; j++)
            {
                FamilyRule prop = sideProperties[j];
                result.replaceAll(prop.parseTerms( 
                    removeList, quirksMode));
            }
            // Only the first parseable run is taken, and any later terms are left in value for the
            // caller to see.
            return result.toImmutable();
        }
        // When no term parses, each side that has an initial declaration gets it, so the result
        // can be non-empty even though nothing was used.
        FamilyRule[] properties = new FamilyRule[]{styleTop,
            styleRight, styleBottom, styleLeft};
        int k;
        for (k = 0; k < properties.length; k++)
        {
            Declaration decl;
            FamilyRule prop;
            if ((decl = (prop = properties[k]).getInitialDeclaration( 
                quirksMode)) != null)
            {
                result.replace(decl);
            }
        }
        return result.toImmutable();
    }

    @Override
    protected final PropertyValue computeValue(
        CssDeclarations specifiedStyle)
    {
        // This shorthand has no computed value of its own, so null is returned.
        return null;
    }

    /**
     * Cache for getLonghands, filled on its first call.
     */
    private SymbolHandle[] longhands;

    @Override
    protected final SymbolHandle[] getLonghands()
    {
        if (longhands != null)
            return longhands;
        // Style longhands get the flag true and width longhands get false.
        longhands = new SymbolHandle[]{
            new SymbolHandle(borders.getAwBorderTopStyle(), 
                true),
            new SymbolHandle(borders.getAwBorderRightStyle(), 
                true),
            new SymbolHandle(borders.getAwBorderBottomStyle(), 
                true),
            new SymbolHandle(borders.getAwBorderLeftStyle(), 
                true),
            new SymbolHandle(borders.getAwBorderTopWidth(), 
                false),
            new SymbolHandle(borders.getAwBorderRightWidth(), 
                false),
            new SymbolHandle(borders.getAwBorderBottomWidth(), 
                false),
            new SymbolHandle(borders.getAwBorderLeftWidth(), 
                false)};
        return longhands;
    }
}
