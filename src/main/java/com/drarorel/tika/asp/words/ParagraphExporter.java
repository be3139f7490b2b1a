/*
 * Produces the HTML for one paragraph in two steps that must alternate: export builds the
 * paragraph's CSS through the node exporter, adds list indentation and, when roundtrip information
 * is on, -aw- list properties for numbered paragraphs, then opens the elements; finish closes
 * them. The listDiv and currentDiv fields carry the open elements from export to finish, so each
 * export needs its finish before the next one. The static helpers turn the list level's number
 * format, number styles and label parts into the strings those -aw- properties hold.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Writes the opening HTML for a paragraph: an optional wrapper div for hanging indents, then the
 * paragraph element with its CSS. finish closes both, inner first.
 */
final class ParagraphExporter
{
    ParagraphExporter(final Document document, final PackageWriter context, final HtmlSaveOptions options, final TocEntryCollector extraHandler, final BidiLangTracker styleWriter, final ShadingStack cssWriter) {
        this.context = context;
        this.saveOptions = options;
        this.extraHandler = extraHandler;
        this.styleWriter = styleWriter;
        this.styleBuilder = new FontFamilyResolver(document, options);
        this.cssWriter = cssWriter;
    }
    
    /**
     * n is passed to the style builder and to applyListIndent, where zero takes the wrapper
     * margins from the paragraph's CSS; b false still writes the paragraph but hides it with
     * display none.
     */
    final void export(final Paragraph paragraph, final ParagraphAttrCollection frame, final int n, final boolean b) throws Exception {
        StyleBlock propertySet3 = this.context.getNodeExporter().createParagraphStyle(paragraph, frame, n);
        final ListLabelHelper forParagraph;
        if ((forParagraph = ListLabelHelper.forParagraph(paragraph)).isNumbered()) {
            final int paragraphDirection = StyleValueHelper.getPageOrientation(paragraph);
            final ListIndent ofParagraph = ListIndent.createForLevel(paragraph, 1);
            final StyleBlock set = propertySet3;
            final int n2 = paragraphDirection;
            final boolean current = paragraph.getParagraphFormat().getBidi();
            ofParagraph.apply(set, n2, current);
            // With roundtrip information on, the level index, the encoded number format and the
            // per-level number styles and values are recorded as -aw- properties alongside the
            // list style.
            if (this.saveOptions.getExportRoundtripInformation()) {
                propertySet3.addProperty(new StyleProperty("-aw-import", CssValue.IMPORT_LIST_PARAGRAPH));
                final ListLevel listLevel = forParagraph.getListLevel();
                propertySet3.addProperty(new StyleProperty("-aw-list-level-number", new CssNumberValue(listLevel.getLevelIndex())));
                propertySet3.addProperty(new StyleProperty("-aw-list-number-format", new QuotedStringTerm(encodeNumberFormat(listLevel.getNumberFormat()))));
                String value;
                // An empty styles or values string adds no property.
                if (StringUtil2.isNotEmpty(value = numberStyles(forParagraph))) {
                    propertySet3.addProperty(new StyleProperty("-aw-list-number-styles", new QuotedStringTerm(value)));
                }
                if (StringUtil2.isNotEmpty(value = numberValues(forParagraph))) {
                    propertySet3.addProperty(new StyleProperty("-aw-list-number-values", new QuotedStringTerm(value)));
                }
                ListStyleHelper.applyListStyle(propertySet3, paragraph, this.styleBuilder, this.cssWriter, ofParagraph, true, this.saveOptions.getExportRoundtripInformation());
            }
        }
        // The wrapper is opened before the paragraph element so it encloses it; listDiv is kept so
        // finish knows to close it.
        if (needsListWrapper(paragraph, propertySet3)) {
            this.context.getTreeBuilder().openElement("div", 0);
            this.context.getTreeBuilder().getCurrent().setLevel(4);
            this.listDiv = this.context.getTreeBuilder().getCurrent();
            // Must run before writeStyle below, because it moves margins, borders and
            // background out of propertySet3.
            this.applyListIndent(paragraph, propertySet3, n);
        }
        final String headingTagName = HtmlExportVisitor.headingTag(frame.getStyleIndex());
        this.context.getTreeBuilder().openElement(headingTagName, 2);
        this.currentDiv = this.context.getTreeBuilder().getCurrent();
        if (this.extraHandler != null) {
            this.extraHandler.collectHeading(paragraph, frame);
        }
        this.styleWriter.applyParagraph(paragraph, frame);
        this.context.getNodeExporter().applyParagraphClass(paragraph);
        // A paragraph exported as not visible still gets its element and style, only with display
        // none.
        if (!b) {
            propertySet3.setStringValue("display", "none");
        }
        this.context.getNodeExporter().writeStyle(propertySet3);
    }
    
    /**
     * Closes the paragraph element first and then, if export opened one, the wrapper div; both
     * fields are cleared so the next export starts without an open wrapper.
     */
    final void finish() {
        this.context.getTreeBuilder().getCurrent();
        this.context.getTreeBuilder().closeElement();
        this.currentDiv = null;
        if (this.listDiv != null) {
            this.context.getTreeBuilder().getCurrent();
            this.context.getTreeBuilder().endElement("div");
            this.listDiv = null;
        }
    }
    
    // a hanging indent needs a wrapper unless background and borders are all at their defaults
    private static boolean needsListWrapper(final Paragraph paragraph, final StyleBlock set) {
        // Only a negative first-line indent, a hanging indent, can need a wrapper. Example: indent
        // -18 with border-left-style solid returns true; the same indent with all five properties
        // unset or at transparent and none returns false.
        if (paragraph.getParagraphFormat().getFirstLineIndent() >= 0.0) {
            return false;
        }
        final CssDeclaration[] borderStripStyles;
        for (int length = (borderStripStyles = ParagraphExporter.borderStripStyles).length, i = 0; i < length; ++i) {
            final CssDeclaration segment2D;
            // A property the paragraph does not set keeps its default.
            final CssPropertyValue value = set.getPropertyValue((segment2D = borderStripStyles[i]).getName());
            if (value != null && !value.equals(segment2D.getValue())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Replaces each character with code 0 to 8 in the number format, which stands for a list
     * level, with CssValueParser.toPercentFormat of that level.
     */
    private static String encodeNumberFormat(final String s) {
        final StringBuilder sb = new StringBuilder(s);
        // One pass per level 0 to 8, so every placeholder in the format is replaced whatever its
        // position.
        for (int i = 0; i < 9; ++i) {
            NodeUtils.replace(sb, MessageFormatter.repeat((char)i, 1), CssValueParser.toPercentFormat(i));
        }
        return sb.toString();
    }
    
    /**
     * Gathers a number style for each level placeholder in the format plus the paragraph's own
     * level, keeping the first entry per level, and joins them in level order 0 to 8 with spaces.
     * Example: placeholders for levels 0 and 2 at level 2 give the styles of levels 0 and 2, in
     * that order.
     */
    private static String numberStyles(final ListLabelHelper listLabelInfo) {
        final IntMap set = new IntMap();
        final List list = listLabelInfo.getList();
        final ListLevel listLevel = listLabelInfo.getListLevel();
        final String numberFormat = listLevel.getNumberFormat();
        for (int i = 0; i < numberFormat.length(); ++i) {
            final char char1;
            if (ListLevel.isValidLevel(char1 = numberFormat.charAt(i)) && !set.containsKey(char1)) {
                // The placeholder's char value is used directly as the level index into the list's
                // levels.
                set.add(char1, list.getListLevels().get(char1).getNumberStyle());
            }
        }
        final int levelIndex = listLevel.getLevelIndex();
        if (!set.containsKey(levelIndex)) {
            set.add(levelIndex, listLevel.getNumberStyle());
        }
        final StringBuilder sb = new StringBuilder();
        for (int j = 0; j < 9; ++j) {
            if (set.containsKey(j)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                NodeUtils.append(sb, SdtEnumParser.formatNumberStyle(set.get(j)));
            }
        }
        return sb.toString();
    }
    
    /**
     * Pairs each placeholder of a numbered style with the next label part, in format order, then
     * joins the values in level order 0 to 8. Example: placeholders for levels 1 then 0, both
     * numbered, with label parts "4" and "2", give level 1 "4" and level 0 "2", so the output is
     * "2 4".
     */
    private static String numberValues(final ListLabelHelper listLabelInfo) {
        final IdMap2 floatArrayMap = new IdMap2();
        final List list = listLabelInfo.getList();
        final ListLevel listLevel = listLabelInfo.getListLevel();
        final String numberFormat = listLevel.getNumberFormat();
        int n = 0;
        for (int i = 0; i < numberFormat.length(); ++i) {
            final char char1;
            if (ListLevel.isValidLevel(char1 = numberFormat.charAt(i)) && ListNumberingProcessor.isNumberedStyle(list.getListLevels().get(char1).getNumberStyle())) {
                if (!floatArrayMap.containsKey(char1)) {
                    // n counts every numbered placeholder, repeats included, so a repeated level
                    // still consumes a label part though only its first value is kept;
                    // placeholders of non-numbered styles advance nothing.
                    floatArrayMap.add(char1, listLabelInfo.getLabelParts()[n]);
                }
                ++n;
            }
        }
        final StringBuilder sb = new StringBuilder();
        for (int j = 0; j < 9; ++j) {
            if (floatArrayMap.containsKey(j)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                NodeUtils.append(sb, (String)floatArrayMap.get(j));
            }
        }
        return sb.toString();
    }
    
    /**
     * Splits a hanging indent between the wrapper div and the paragraph: the wrapper gets the
     * margins, the paragraph a margin of the negated first-line indent, and non-default
     * background, border and padding values move to the wrapper, whose style is written to the div
     * opened last.
     */
    private void applyListIndent(final Paragraph paragraph, final StyleBlock set, final int n) {
        paragraph.getParagraphFormat().getFirstLineIndent();
        final StyleBlock c2 = new StyleBlock();
        MarginSpacing margins;
        if (n == 0) {
            final StyleBlock set3 = set;
            // When n is zero, the wrapper's left margin is the paragraph's left margin, as
            // sideBottom gives it for the paragraph's orientation and direction, plus the negative
            // first-line indent: 36 with indent -18 gives 18; sideTop then converts the result
            // back.
            margins = new MarginSpacing(set3).sideBottom(StyleValueHelper.getPageOrientation(paragraph), paragraph.getParagraphFormat().getBidi());
            margins.setLeft(margins.getLeft() + paragraph.getParagraphFormat().getFirstLineIndent());
            margins = margins.sideTop(StyleValueHelper.getPageOrientation(paragraph), paragraph.getParagraphFormat().getBidi());
        }
        else {
            // Any other n gives the wrapper zero margins.
            margins = new MarginSpacing(0.0, 0.0, 0.0, 0.0);
        }
        margins.applyTo(c2);
        new MarginSpacing(0.0, 0.0, 0.0, -paragraph.getParagraphFormat().getFirstLineIndent()).sideTop(StyleValueHelper.getPageOrientation(paragraph), paragraph.getParagraphFormat().getBidi()).applyTo(set);
        // The snapshot is taken after the margin change, so the loops below read fixed values
        // while they alter set.
        final PropertySet set4 = set.build();
        // move non-default background, border and padding values to the wrapper
        final CssDeclaration[] borderFullStyles;
        for (int length = (borderFullStyles = ParagraphExporter.borderFullStyles).length, i = 0; i < length; ++i) {
            final CssDeclaration segment2D;
            final CssDeclaration declaration;
            // A non-default value moves to the wrapper and the paragraph's own value is reset to
            // the default.
            if ((declaration = set4.get((segment2D = borderFullStyles[i]).getName())) != null && !declaration.getValue().equals(segment2D.getValue())) {
                c2.addProperty(declaration);
                set.addProperty(segment2D);
            }
        }
        final String[] borderStyleNames;
        for (int length2 = (borderStyleNames = ParagraphExporter.borderStyleNames).length, j = 0; j < length2; ++j) {
            final String s;
            CssDeclaration segment2D2;
            // The -aw- border properties move whenever present, whatever their value, and are
            // removed from the paragraph rather than reset.
            if ((segment2D2 = set4.get(s = borderStyleNames[j])) != null) {
                c2.addProperty(segment2D2);
                set.remove(s);
            }
        }
        // Written while the wrapper div is still the current element, as export has not yet opened
        // the paragraph element.
        this.context.getNodeExporter().writeStyle(c2);
    }
    
    private PackageWriter context;
    private HtmlSaveOptions saveOptions;
    private TocEntryCollector extraHandler;
    private BidiLangTracker styleWriter;
    private FontFamilyResolver styleBuilder;
    private ShadingStack cssWriter;
    /**
     * The wrapper div opened by export, or null when none is open; finish uses it to decide
     * whether to close a div.
     */
    private Element listDiv;
    private Element currentDiv;
    /**
     * Defaults that needsListWrapper compares against: transparent background and no border style
     * on any side.
     */
    private static CssDeclaration[] borderStripStyles;
    /**
     * Defaults used by applyListIndent, adding border colors, widths and zero padding on each
     * side.
     */
    private static CssDeclaration[] borderFullStyles;
    /**
     * The -aw- border properties that applyListIndent moves whenever present.
     */
    private static String[] borderStyleNames;
    
    static {
        ParagraphExporter.borderStripStyles = new CssDeclaration[] { new StyleProperty("background-color", CssValue.TRANSPARENT), new StyleProperty("border-top-style", CssValue.NONE), new StyleProperty("border-right-style", CssValue.NONE), new StyleProperty("border-bottom-style", CssValue.NONE), new StyleProperty("border-left-style", CssValue.NONE) };
        ParagraphExporter.borderFullStyles = new CssDeclaration[] { new StyleProperty("background-color", CssValue.TRANSPARENT), new StyleProperty("border-top-color", CssValue.TRANSPARENT), new StyleProperty("border-top-style", CssValue.NONE), new StyleProperty("border-top-width", CssValue.MEDIUM), new StyleProperty("border-right-color", CssValue.TRANSPARENT), new StyleProperty("border-right-style", CssValue.NONE), new StyleProperty("border-right-width", CssValue.MEDIUM), new StyleProperty("border-bottom-color", CssValue.TRANSPARENT), new StyleProperty("border-bottom-style", CssValue.NONE), new StyleProperty("border-bottom-width", CssValue.MEDIUM), new StyleProperty("border-left-color", CssValue.TRANSPARENT), new StyleProperty("border-left-style", CssValue.NONE), new StyleProperty("border-left-width", CssValue.MEDIUM), new StyleProperty("padding-top", new CssLength(0.0, 4)), new StyleProperty("padding-right", new CssLength(0.0, 4)), new StyleProperty("padding-bottom", new CssLength(0.0, 4)), new StyleProperty("padding-left", new CssLength(0.0, 4)) };
        ParagraphExporter.borderStyleNames = new String[] { "-aw-border-top-style", "-aw-border-top-width", "-aw-border-right-style", "-aw-border-right-width", "-aw-border-bottom-style", "-aw-border-bottom-width", "-aw-border-left-style", "-aw-border-left-width" };
    }
}
