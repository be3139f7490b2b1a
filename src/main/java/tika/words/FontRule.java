/*
 * Parses the font shorthand into its longhand declarations and builds a shorthand value back from
 * them. match accepts a lone system font keyword. Otherwise it finds font-size by scanning from
 * the right, takes an optional slash and line-height, then font-family at the same position. The
 * terms before the size may match style, variant and weight in any order. getChildRules caches the
 * six child rules in shorthand order.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;

/// <summary>
/// Rule for Font
/// </summary>

final class FontRule extends ShorthandProperty
{
    ///Creates font rule
    ///@param fontP Font property values
    FontRule(FontInfo fontP)
    {
        super("font", true);
        fontProperties = fontP;
    }
    private FontInfo fontProperties;

    ///Builds from properties
    ///@param source Source properties
    ///<returns>New value created</returns>
    @Override
    protected final PropertyValue buildFromProperties(CssDeclarations source)
    {
        // The font-size and font-family declarations must be present in source, because their
        // values are read without a null check. The other four become null when absent.
        FontStyleRule fsRule = fontProperties.getFontStyle();
        Segment2D sgStyle = source.getDeclaration(fsRule.getName());
        FontSizeRule fzRule = fontProperties.getFontSize();
        Segment2D sgSize = source.getDeclaration(fzRule.getName());
        FontFamilyRule ffRule = fontProperties.getFontFamily();
        Segment2D sgFamily = source.getDeclaration(ffRule.getName());
        VariantRule fvRule = fontProperties.getFontVariant();
        Segment2D sgVariant = source.getDeclaration(fvRule.getName());
        WeightRule fwRule = fontProperties.getFontWeight();
        Segment2D sgWeight = source.getDeclaration(fwRule.getName());

        LineHeightRule linRule = fontProperties.getLineHeight();
        Segment2D sgLine = source.getDeclaration(linRule.getName());

        return new FontShorthand(sgStyle != null ? sgStyle.getValue().getFirstTerm() : null, sgVariant != null ? sgVariant.getValue().getFirstTerm() : null, sgWeight != null ? sgWeight.getValue().getFirstTerm() : null, sgSize.getValue().getFirstTerm(), sgLine != null ? sgLine.getValue().getFirstTerm() : null, sgFamily.getValue().getFirstTerm());
    }


    ///<summary>
    ///Gets children
    ///</summary>
    @Override
    protected final SymbolHandle[] getChildRules()
    {
        // Built once and cached; only font-size and font-family are wrapped with true.
        if (childRules != null) 	return childRules;
        childRules = new SymbolHandle[6];
        childRules[0] = new SymbolHandle(fontProperties.getFontStyle(), false);
        childRules[1] = new SymbolHandle(fontProperties.getFontVariant(), false);
        childRules[2] = new SymbolHandle(fontProperties.getFontWeight(), false);
        childRules[3] = new SymbolHandle(fontProperties.getFontSize(), true);
        childRules[4] = new SymbolHandle(fontProperties.getLineHeight(), false);
        childRules[5] = new SymbolHandle(fontProperties.getFontFamily(), true);
        return childRules;
    }
    private SymbolHandle[] childRules;
    ///<summary>
    ///Matches the set
    ///</summary>
    ///@param terms Set to match
    ///@param required IS required
    ///<returns>Declarations</returns>
    @Override
    protected final CssDeclarations match(RenderContext3 terms, boolean required)
    {
        if (terms.getCount() == 0) 	return null;
        else 	if (terms.getCount() == 1)
        {
            // A single system font keyword yields empty declarations; any other single term falls
            // through to the general parse.
            CssDeclarations map = matchFontNames(terms.get(0));
            if (map != null) 	return map;
        }
        RenderContext3 main = new RenderContext3(terms);
        CopyOnWritePropertyMap fontGroup = new CopyOnWritePropertyMap();
        int matchedcount = 0;
        Segment2D directName = null;
        int pos = -1;
        // The scan runs backwards and stops at the first position where font-size matches, so the
        // rightmost size wins. A term right after a slash, or one of type 3, is never tried as the
        // size.
        for (int Nterms = main.getCount() - 1; Nterms >= 0; Nterms--)
        {
            ItemSink terms1 = Nterms > 0 ? (ItemSink) main.get(Nterms - 1) : null;
            if (!(Nterms > 0 && terms1.matchesValue(ItemSink.SLASH)) && (main.get(Nterms)).getType() != 3)
            {
                RefInt mc = new RefInt(matchedcount);
                directName = fontProperties.getFontSize().matchFamily(main, Nterms, required, mc);
                matchedcount = mc.get();
                if (directName != null)
                {
                    fontGroup.add(directName);
                    pos = Nterms;
                    // Removing at the same index repeatedly drops the matched run, because later
                    // terms shift down into pos.
                    for (int i = 0; i < matchedcount; i++)
                        main.removeAt(pos);
                    break;
                }
            }
        }
        if (directName == null) 	return null;
        // The family is needed at pos, so a size that was the last term fails here.
        if (pos > main.getCount() - 1) 	return null;
        // Take [italic, bold, 12pt, /, 1.5, Arial] with the size matched at index 2 as one term.
        // The slash now sits at index 2, and it and the line-height are removed, leaving Arial at
        // index 2 for the family. Without a slash, line-height gets its default.
        if (main.get(pos).matchesValue(ItemSink.SLASH))
        {
            main.removeAt(pos);
            if (pos > main.getCount() - 1) 	return null;
            RefInt mc = new RefInt(matchedcount);
            directName = fontProperties.getLineHeight().matchFamily(main, pos, required, mc);
            matchedcount = mc.get();
            if (directName == null) 	return null;
            fontGroup.add(directName);
            for (int i = 0; i < matchedcount; i++)
                main.removeAt(pos);
        }
        else fontGroup.replace(fontProperties.getLineHeight().createDefault(required));
        if (pos > main.getCount() - 1) 	return null;
        RefInt mcount = new RefInt(matchedcount);
        directName = fontProperties.getFontFamily().matchFamily(main, pos, required, mcount);
        matchedcount = mcount.get();
        if (directName == null) 	return null;
        fontGroup.add(directName);
        for (int i = 0; i < matchedcount; i++)
            main.removeAt(pos);
        // Whatever remains lies before the size and must be filled by style, variant and weight,
        // each used at most once.
        ArrayList<Property2> pending = new ArrayList<Property2>();
        CollectionUtil.export(pending, fontProperties.getFontStyle());
        CollectionUtil.export(pending, fontProperties.getFontVariant());
        CollectionUtil.export(pending, fontProperties.getFontWeight());
        for (int i = 0; i < pending.size() && main.getCount() != 0; i++)
        {
            Property2 rule = pending.get(i);
            mcount.set(matchedcount);
            directName = rule.matchFamily(main, 0, required, mcount);
            matchedcount = mcount.get();
            if (directName != null)
            {
                fontGroup.replace(directName);
                pending.remove(i);
                for (int p = 0; p < matchedcount; p++)
                    main.removeAt(0);
                // A matched rule leaves pending and i becomes -1, so the next pass restarts with
                // the first remaining rule against the new front term. The loop ends when no terms
                // remain or a full pass matches nothing.
                i = -1;
            }
        }
        // Any term that no rule consumed rejects the whole shorthand.
        if (main.getCount() != 0) 	return null;
        // Rules that matched nothing get their default, so every child has a declaration in the
        // result.
        for (Property2 segment : pending)
            fontGroup.replace(segment.createDefault(required));
        return fontGroup.toImmutable();
    }

    //Matches font names
    //@param nb Value
    //<returns>Returns CSS declarations</returns>
    private static CssDeclarations matchFontNames(ItemSink nb)
    {
        // Any other term returns null, so match goes on to parse it as a regular shorthand.
        if (nb.matchesValue(ItemSink.CAPTION) || nb.matchesValue(ItemSink.ICON) ||
                nb.matchesValue(ItemSink.MENU) || nb.matchesValue(ItemSink.MESSAGE_BOX) ||
                nb.matchesValue(ItemSink.SMALL_CAPTION) || nb.matchesValue(ItemSink.STATUS_BAR))
            return CssDeclarations.EMPTY; //system font keyword
        return null;
    }
}
