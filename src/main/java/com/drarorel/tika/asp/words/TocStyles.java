/*
 * Builds seven fixed style sets when the class loads, keyed 0 to 6, each with attribute
 * collections for style identifiers 10 to 18 and 33. It can copy one set onto a document's styles,
 * or find which set those styles already match. Sets 1 to 6 get level attributes and indents
 * through setupStyleSet and differ mainly in the entry for style 33; set 0 gets indents and line
 * spacing only. apply writes clones of each entry's two collections into the matching Style, while
 * findMatchingStyleId reads each Style back through the two AttributeReader classes and compares
 * only the keys each entry stores.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Predefined formatting sets for the styles with identifiers 10 to 18 and 33.
 */
final class TocStyles
{
    /// <summary>
    /// Style sets by choice number; choice 0 is the default set.
    /// </summary>
    private static Map<Integer, StyleSet> styleSets;

    /**
     * Runs once at class load; nothing else writes to the map, so apply and findMatchingStyleId
     * only ever see keys 0 to 6.
     */
    static
    {
        styleSets = new HashMap<Integer, StyleSet>();
        styleSets.put(1, createTocStyle1());
        styleSets.put(2, createTocStyle2());
        styleSets.put(3, createTocStyle3());
        styleSets.put(4, createTocStyle4());
        styleSets.put(5, createTocStyle5());
        styleSets.put(6, createTocStyle6());
        styleSets.put(0, createDefaultStyle());
    }

    private static StyleSet createTocStyle1()
    {
        StyleSet styleSet;

        styleSet = new StyleSet();
        // Size 18 goes only to entries 10 to 18, because the bulk setters skip 33; entry 33 gets
        // its own size, 26, below.
        setupStyleSet(styleSet, 18);

        StyleEntry tocStyleEntry = styleSet.getEntries().get(33).withNumbering()
            .withFontSize(26)
            .withColor(131076);

        tocStyleEntry.getFontAttrs().setAlignment(1);
        tocStyleEntry.getFontAttrs().setSpaceBefore(240);
        tocStyleEntry.getFontAttrs().setSpaceAfter(120);

        return styleSet;
    }

    private static StyleSet createTocStyle2()
    {
        StyleSet styleSet;

        styleSet = new StyleSet();
        setupStyleSet(styleSet, 18);

        StyleEntry tocStyleEntry = styleSet.getEntries().get(33).withNumbering()
            .withColor(65540);

        tocStyleEntry.getFontAttrs().setAlignment(1);
        tocStyleEntry.getFontAttrs().setSpaceBefore(240);
        tocStyleEntry.getFontAttrs().setSpaceAfter(120);

        // One Border object is set on all four sides, so the sides share a single instance.
        Border b = new Border();

        b.setLineStyle(3);
        b.setLineWidth(0.75d);
        b.setShadow(true);

        tocStyleEntry.getFontAttrs().setTopBorder(b);
        tocStyleEntry.getFontAttrs().setRightBorder(b);
        tocStyleEntry.getFontAttrs().setLeftBorder(b);
        tocStyleEntry.getFontAttrs().setBottomBorder(b);

        return styleSet;
    }

    private static StyleSet createTocStyle3()
    {
        StyleSet styleSet;

        styleSet = new StyleSet();
        setupStyleSet(styleSet, 18);

        // Unlike sets 1, 2 and 4, this entry also calls withIndent, which sets attribute 70; it
        // has no alignment and only a top border.
        StyleEntry tocStyleEntry = styleSet.getEntries().get(33).withNumbering().withIndent().withFontSize(26).withColor(131076);

        tocStyleEntry.getFontAttrs().setSpaceBefore(360);
        tocStyleEntry.getFontAttrs().setSpaceAfter(240);

        Border topBorder = new Border();

        topBorder.setLineStyle(1);
        topBorder.setLineWidth(1.5d);

        tocStyleEntry.getFontAttrs().setTopBorder(topBorder);

        return styleSet;
    }

    private static StyleSet createTocStyle4()
    {
        StyleSet styleSet;

        styleSet = new StyleSet();
        setupStyleSet(styleSet, 18);

        StyleEntry tocStyleEntry = styleSet.getEntries().get(33).withNumbering().withFontSize(28).withColor(65540);

        tocStyleEntry.getFontAttrs().setLeftIndent(140);
        tocStyleEntry.getFontAttrs().setSpaceBefore(240);
        tocStyleEntry.getFontAttrs().setSpaceAfter(120);

        return styleSet;
    }

    private static StyleSet createTocStyle5()
    {
        StyleSet styleSet;

        styleSet = new StyleSet();
        // Sets 5 and 6 pass 20 instead of 18, so their level entries differ from those of sets 1
        // to 4 in key 190, which matching compares.
        setupStyleSet(styleSet, 20);

        StyleEntry tocStyleEntry = styleSet.getEntries().get(33).withNumbering().withIndent().withFontSize(20)
            .withColor(131076);

        tocStyleEntry.getFontAttrs().setSpaceBefore(120);
        tocStyleEntry.getFontAttrs().setSpaceAfter(120);

        return styleSet;
    }

    private static StyleSet createTocStyle6()
    {
        StyleSet styleSet;

        styleSet = new StyleSet();
        setupStyleSet(styleSet, 20);

        // This is the only set whose entry 33 skips withNumbering, so attribute 60 is not stored
        // for it.
        StyleEntry tocStyleEntry = styleSet.getEntries().get(33)
            .withFontSize(20)
            .withColor(131076);

        tocStyleEntry.getFontAttrs().setSpaceAfter(0);

        return styleSet;
    }

    /// <summary>
    /// Default style set, choice 0.
    /// </summary>
    private static StyleSet createDefaultStyle()
    {
        StyleSet styleSet;

        styleSet = new StyleSet();
        // The default set skips setLevelAttrs, so its level entries carry no size or theme fonts,
        // only indents and line spacing.
        setIndentLevels(styleSet);

        styleSet.setFontAttr(1650,
            new LineSpacing(240, 2));

        // Entry 33 sets all four font references here, including the far-east one that withColor
        // leaves out.
        StyleEntry tocStyleEntry = styleSet.getEntries().get(33).withNumbering();

        tocStyleEntry.getParagraphAttrs().setAsciiFont(FontRef.ofThemeFont(65540));
        tocStyleEntry.getParagraphAttrs().setFarEastFont(FontRef.ofThemeFont(65539));
        tocStyleEntry.getParagraphAttrs().setOtherFont(FontRef.ofThemeFont(65540));
        tocStyleEntry.getParagraphAttrs().setBidiFont(FontRef.ofThemeFont(65538));

        return styleSet;
    }

    private static void setupStyleSet(StyleSet styleSet, int fontSize)
    {
        setLevelAttrs(styleSet, fontSize);
        setIndentLevels(styleSet);
    }

    private static void setLevelAttrs(StyleSet styleSet, int fontSize)
    {
        // Font size and theme fonts for every level entry.
        styleSet.setParagraphAttr(190, fontSize);
        // Keys 190 and 350 get the same size, but matching ignores 350 and the three theme-font
        // keys, so of these only 190 is compared.
        styleSet.setParagraphAttr(350, fontSize);
        styleSet.setParagraphAttr(230, FontRef.ofThemeFont(131076));
        styleSet.setParagraphAttr(240, FontRef.ofThemeFont(131076));
        styleSet.setParagraphAttr(270, FontRef.ofThemeFont(131076));
    }

    private static void setIndentLevels(StyleSet styleSet)
    {
        // Matching ignores key 1170 but compares key 1220.
        styleSet.setFontAttr(1170, -220);
        styleSet.setFontAttr(1220, 0);

        // Each level is indented 220 more than the one before, 220 times (identifier minus 9):
        // style 10 gets 220, style 14 gets 5 times 220 = 1100, style 18 gets 1980.
        styleSet.getEntries().get(10).getFontAttrs().setLeftIndent(220);
        styleSet.getEntries().get(11).getFontAttrs().setLeftIndent(440);
        styleSet.getEntries().get(12).getFontAttrs().setLeftIndent(660);
        styleSet.getEntries().get(13).getFontAttrs().setLeftIndent(880);
        styleSet.getEntries().get(14).getFontAttrs().setLeftIndent(1100);
        styleSet.getEntries().get(15).getFontAttrs().setLeftIndent(1320);
        styleSet.getEntries().get(16).getFontAttrs().setLeftIndent(1540);
        styleSet.getEntries().get(17).getFontAttrs().setLeftIndent(1760);
        styleSet.getEntries().get(18).getFontAttrs().setLeftIndent(1980);
    }

    static void apply(Document doc, int choice)
    {
        // choice must be a key from 0 to 6; any other value gives null here, and the loop below
        // then throws NullPointerException.
        StyleSet styleSet = TocStyles.styleSets.get(choice);

        for (Entry<Integer, StyleEntry> entry : styleSet.getEntries().entrySet())
        {
            Style st = doc.getStyles().getByStyleIdentifier(entry.getKey());
            // The style's run properties take the entry's RunAttrCollection and its paragraph
            // properties take the ParagraphAttrCollection. Each gets a deepClone, so the
            // collections held in the static map, which every call shares, are not handed to the
            // document.
            st.setRunProps((RunAttrCollection)entry.getValue().getParagraphAttrs().deepClone());
            st.setParagraphProps((ParagraphAttrCollection)entry.getValue().getFontAttrs().deepClone());
        }
    }

    /// <summary>
    /// Returns 0 if no choice match.
    /// </summary>
    static int findMatchingStyleId(Document doc)
    {
        // If the document matches more than one set, the first found in the HashMap's iteration
        // order is returned.
        for (Entry<Integer, StyleSet> kv : styleSets.entrySet())
        {
            // Choice 0 is never matched.
            if (kv.getKey() != 0)
            {
                if (matches(doc, kv.getValue()))
                {
                    return kv.getKey();
                }
            }
        }

        // Zero is both the default set's key and the result when nothing matches, so a caller
        // cannot tell these apart.
        return 0;
    }

    private static boolean matches(DocumentBase doc, TocStyles.StyleSet styleSet)
    {
        // Compare every attribute of each entry with the document style, ignoring the listed keys.
        for (Entry<Integer, StyleEntry> entry : styleSet.getEntries().entrySet())
        {
            // All ten entries must match their styles on both collections; a single differing key
            // returns false.
            Style st = doc.getStyles().getByStyleIdentifier(entry.getKey());

            // Because the theme-font keys and 350 are excluded, sets with size 18 and sets with
            // size 20 are told apart here by key 190, among other keys.
            if (!attrsMatch(new TocStyles.ParagraphAttributeReader(st), entry.getValue().getParagraphAttrs(), new int[] { 230, 240, 270, 350, 250, 260 }))
            {
                return false;
            }

            if (!attrsMatch(new TocStyles.FontAttributeReader(st), entry.getValue().getFontAttrs(), new int[] { 1160, 1170 }))
            {
                return false;
            }

        }

        return true;
    }

    private static boolean attrsMatch(TocStyles.AttributeReader reader, AttrCollection attrs, int[] excluded)
    {
        // Loops over the keys stored in the entry, not the style's keys, so extra attributes on
        // the document style never cause a mismatch.
        for (int i = 0; i < attrs.getCount(); i++)
        {
            int k = attrs.keyAt(i);

            if (ArrayUtil.indexOf(excluded, k, 0, excluded.length) == -1)
            {
                // Under the equals contract, a null from the reader counts as a mismatch.
                if (!attrs.get(k).equals(reader.getAttribute(k)))
                {
                    return false;
                }
            }
        }

        return true;
    }

    final static class StyleSet
    {
        /**
         * Each set gets exactly ten empty entries: 33 and 10 to 18.
         */
        StyleSet()
        {
            // Entry for style 33, which the bulk setters skip.
            entries.put(33, new StyleEntry());

            // Entries for styles 10 to 18.
            for (int i = 10; i <= 18; i++)
            {
                entries.put(i, new StyleEntry());
            }
        }

        /// <summary>
        /// Style attributes by style identifier.
        /// </summary>
        private Map<Integer, TocStyles.StyleEntry> entries = new HashMap<Integer, TocStyles.StyleEntry>();

        final Map<Integer, StyleEntry> getEntries()
        {
            return entries;
        }

        /// <summary>
        /// Sets a value in the paragraph attributes of every entry except 33.
        /// </summary>
        final void setParagraphAttr(int attr, Object value)
        {
            for (Entry<Integer, StyleEntry> entry : entries.entrySet())
            {
                if (entry.getKey() != 33)
                {
                    entry.getValue().getParagraphAttrs().set(attr, value);
                }
            }
        }

        /// <summary>
        /// Sets a value in the font attributes of every entry except 33.
        /// </summary>
        final void setFontAttr(int attr, Object value)
        {
            for (Entry<Integer, StyleEntry> entry : entries.entrySet())
            {
                if (entry.getKey() != 33)
                {
                    entry.getValue().getFontAttrs().set(attr, value);
                }
            }
        }
    }

    /// <summary>
    /// Defines style attributes to be applied for a TOC style.
    /// </summary>
    final static class StyleEntry
    {
        StyleEntry()
        {
            paragraphAttrs = new RunAttrCollection();
            fontAttrs = new ParagraphAttrCollection();
        }

        /// <summary>
        /// Character formatting attributes.
        /// </summary>
        private RunAttrCollection paragraphAttrs;

        final RunAttrCollection getParagraphAttrs()
        {
            return paragraphAttrs;
        }

        /// <summary>
        /// Paragraph formatting attributes.
        /// </summary>
        private ParagraphAttrCollection fontAttrs;

        final ParagraphAttrCollection getFontAttrs()
        {
            return fontAttrs;
        }

        /// <summary>
        /// Sets attribute 60 and its companion flag.
        /// </summary>
        final StyleEntry withNumbering()
        {
            paragraphAttrs.set(60, BoolEx.TRUE);
            paragraphAttrs.setBoldBi(BoolEx.TRUE);

            return this;
        }

        /// <summary>
        /// Sets attribute 70 and its companion flag.
        /// </summary>
        final StyleEntry withIndent()
        {
            paragraphAttrs.set(70, BoolEx.TRUE);
            paragraphAttrs.setItalicBi(BoolEx.TRUE);

            return this;
        }

        /// <summary>
        /// Sets the font size, including the bidi size.
        /// </summary>
        final StyleEntry withFontSize(int fontSize)
        {
            paragraphAttrs.setSize(fontSize);
            paragraphAttrs.setSizeBi(fontSize);

            return this;
        }

        /// <summary>
        /// Sets three of the font references to the given theme font.
        /// </summary>
        final StyleEntry withColor(int themeSettingId)
        {
            // The far-east reference is left unset by this method.
            paragraphAttrs.setAsciiFont(FontRef.ofThemeFont(themeSettingId));
            paragraphAttrs.setOtherFont(FontRef.ofThemeFont(themeSettingId));
            paragraphAttrs.setBidiFont(FontRef.ofThemeFont(themeSettingId));

            return this;
        }
    }

    /**
     * Lets attrsMatch read a Style's value for a key the same way, whichever collection is being
     * compared.
     */
    interface AttributeReader
    {
        abstract Object getAttribute(int index);
    }

    final static class ParagraphAttributeReader implements TocStyles.AttributeReader
    {
        public ParagraphAttributeReader(Style owner)
        {
            this.style = owner;
        }

        private Style style;

        @Override
        public final Object getAttribute(int index)
        {
            // Pairs with the entry's RunAttrCollection during matching; the value is
            // Style.resolveAttr with true as its second argument.
            return style.resolveAttr(index, true);
        }
    }

    final static class FontAttributeReader implements TocStyles.AttributeReader
    {
        public FontAttributeReader(Style owner)
        {
            this.style = owner;
        }

        private Style style;

        @Override
        public final Object getAttribute(int index)
        {
            // If the style has an effective paragraph value, it is returned; otherwise the
            // document's default paragraph attribute for that key is. A key the style lacks
            // therefore compares against the default.
            if (style.getEffectiveParaAttr(index, 1) != null)
            {
                return style.getEffectiveParaAttr(index, 1);
            }
            else
            {
                return style.getStyles().getDefaultParagraphAttributes().getValueOrDefault(index);
            }
        }
    }

}
