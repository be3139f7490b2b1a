package tika.words;

import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Writes the opening HTML for a paragraph: an optional wrapper div for hanging indents, then the
 * paragraph element with its CSS. endParagraph closes both, inner first.
 */
final class ParagraphExporter
{
    ParagraphExporter(final Document document, final ExportSession context, final HtmlSaveOptions options, final NavPointCollector extraHandler, final BidiTracker styleWriter, final ShadingStack cssWriter) {
        this.context = context;
        this.saveOptions = options;
        this.extraHandler = extraHandler;
        this.styleWriter = styleWriter;
        this.styleBuilder = new FontFamilyResolver(document, options);
        this.cssWriter = cssWriter;
    }
    
    /**
     * When b is false the element is still written but hidden with display:none; n decides in
     * applyListIndent whether the wrapper takes the paragraph's margins.
     */
    final void exportParagraph(final Paragraph paragraph, final FrameProperties frame, final int n, final boolean b) throws Exception {
        PropertySet3 propertySet3 = this.context.getStyleWriter().buildParagraphAttrs(paragraph, frame, n);
        final ListLabelInfo forParagraph;
        if ((forParagraph = ListLabelInfo.forParagraph(paragraph)).hasListLabel()) {
            final int paragraphDirection = CssValueUtils.paragraphDirection(paragraph);
            final ParagraphIndent ofParagraph = ParagraphIndent.ofParagraph(paragraph);
            final PropertySet3 set = propertySet3;
            final int n2 = paragraphDirection;
            final boolean b2 = paragraph.getParagraphFormat().getBidi();
            ofParagraph.applyTo(set, n2, b2);
            // The -aw- list properties are written only for round-trip export; an empty styles or
            // values string adds no property.
            if (this.saveOptions.getExportRoundtripInformation()) {
                propertySet3.add(new Property("-aw-import", ItemSink.IMPORT_KEYWORD));
                final ListLevel listLevel = forParagraph.getListLevel();
                propertySet3.add(new Property("-aw-list-level-number", new NumberValue(listLevel.getLevelIndex())));
                propertySet3.add(new Property("-aw-list-number-format", new QuotedString(encodeNumberFormat(listLevel.getNumberFormat()))));
                String value;
                if (StringUtil.isNotEmpty(value = numberStyles(forParagraph))) {
                    propertySet3.add(new Property("-aw-list-number-styles", new QuotedString(value)));
                }
                if (StringUtil.isNotEmpty(value = numberValues(forParagraph))) {
                    propertySet3.add(new Property("-aw-list-number-values", new QuotedString(value)));
                }
                ParagraphCssUtils.applyListStyle(propertySet3, paragraph, this.styleBuilder, this.cssWriter, ofParagraph, true, this.saveOptions.getExportRoundtripInformation());
            }
        }
        // The wrapper is opened before the paragraph element so it encloses it; listDiv is kept so
        // endParagraph knows to close it.
        if (needsListWrapper(paragraph, propertySet3)) {
            this.context.getHtmlBuilder().openElement("div", 0);
            this.context.getHtmlBuilder().getCurrentNode().setIndexValue(4);
            this.listDiv = this.context.getHtmlBuilder().getCurrentNode();
            // Must run before writeAttributes below, because it moves margins, borders and
            // background out of propertySet3.
            this.applyListIndent(paragraph, propertySet3, n);
        }
        final String headingTagName = HtmlDocumentExporter.headingTagName(frame.getStyleId());
        this.context.getHtmlBuilder().openElement(headingTagName, 2);
        this.currentDiv = this.context.getHtmlBuilder().getCurrentNode();
        if (this.extraHandler != null) {
            this.extraHandler.collect(paragraph, frame);
        }
        this.styleWriter.applyParagraphBidi(paragraph, frame);
        this.context.getStyleWriter().setCurrentNode(paragraph);
        if (!b) {
            // Added before the attributes are written; adding it later would not reach the output.
            propertySet3.addLiteral("display", "none");
        }
        this.context.getStyleWriter().writeAttributes(propertySet3);
    }
    
    final void endParagraph() {
        this.context.getHtmlBuilder().getCurrentNode();
        this.context.getHtmlBuilder().closeElement();
        this.currentDiv = null;
        if (this.listDiv != null) {
            this.context.getHtmlBuilder().getCurrentNode();
            this.context.getHtmlBuilder().closeNamedElement("div");
            this.listDiv = null;
        }
    }
    
    // a hanging indent needs a wrapper unless background and borders are all at their defaults
    private static boolean needsListWrapper(final Paragraph paragraph, final PropertySet3 set) {
        // A first-line indent of zero or more never needs a wrapper.
        if (paragraph.getParagraphFormat().getFirstLineIndent() >= 0.0) {
            return false;
        }
        final Segment2D[] borderStripStyles;
        for (int length = (borderStripStyles = ParagraphExporter.borderStripStyles).length, i = 0; i < length; ++i) {
            final Segment2D segment2D;
            if (!set.getValueBox((segment2D = borderStripStyles[i]).getName()).equalsValue(segment2D.getValue())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Replaces each character with code 0 to 8 in the number format, which stands for a list
     * level, with CssUtils.toPercentFormat of that level.
     */
    private static String encodeNumberFormat(final String s) {
        final StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < 9; ++i) {
            CollectionUtil.replace(sb, MessageFormatter.repeat((char)i, 1), CssUtils.toPercentFormat(i));
        }
        return sb.toString();
    }
    
    /**
     * Collects the number style of every level the format refers to, plus the paragraph's own
     * level, once each. The output lists them in level order 0 to 8, not in format order: a format
     * referring to levels 1 then 0 yields level 0's style first.
     */
    private static String numberStyles(final ListLabelInfo listLabelInfo) {
        final ChangeSet set = new ChangeSet();
        final List list = listLabelInfo.getList();
        final ListLevel listLevel = listLabelInfo.getListLevel();
        final String numberFormat = listLevel.getNumberFormat();
        for (int i = 0; i < numberFormat.length(); ++i) {
            final char char1;
            if (ListLevel.isValidLevelIndex(char1 = numberFormat.charAt(i)) && !set.containsKey(char1)) {
                set.put(char1, list.getListLevels().get(char1).getNumberStyle());
            }
        }
        final int levelIndex = listLevel.getLevelIndex();
        if (!set.containsKey(levelIndex)) {
            set.put(levelIndex, listLevel.getNumberStyle());
        }
        final StringBuilder sb = new StringBuilder();
        for (int j = 0; j < 9; ++j) {
            if (set.containsKey(j)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                CollectionUtil.append(sb, SdtEnumParser.numberStyleToString(set.get(j)));
            }
        }
        return sb.toString();
    }
    
    /**
     * The label parts are counted over every numbered reference, repeats included, but only a
     * level's first reference is stored. With references to levels 0, 1, 0, part 0 goes to level
     * 0, part 1 to level 1 and part 2 is skipped. getLabelParts must hold at least one entry per
     * numbered reference.
     */
    private static String numberValues(final ListLabelInfo listLabelInfo) {
        final FloatArrayMap floatArrayMap = new FloatArrayMap();
        final List list = listLabelInfo.getList();
        final ListLevel listLevel = listLabelInfo.getListLevel();
        final String numberFormat = listLevel.getNumberFormat();
        int n = 0;
        for (int i = 0; i < numberFormat.length(); ++i) {
            final char char1;
            if (ListLevel.isValidLevelIndex(char1 = numberFormat.charAt(i)) && ListLabelBuilder.isNumberedStyle(list.getListLevels().get(char1).getNumberStyle())) {
                if (!floatArrayMap.containsKey(char1)) {
                    floatArrayMap.put(char1, listLabelInfo.getLabelParts()[n]);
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
                CollectionUtil.append(sb, (String)floatArrayMap.get(j));
            }
        }
        return sb.toString();
    }
    
    /**
     * For n == 0 the wrapper takes the paragraph's margins with the left one moved by the negative
     * first-line indent; otherwise the wrapper gets zero margins. The paragraph itself then gets
     * the opposite amount: with a first-line indent of -18, the wrapper's left margin drops by 18
     * and the paragraph's margin gets 18 as its last value.
     */
    private void applyListIndent(final Paragraph paragraph, final PropertySet3 set, final int n) {
        paragraph.getParagraphFormat().getFirstLineIndent();
        final PropertySet3 set2 = new PropertySet3();
        MarginShorthand margins;
        if (n == 0) {
            final PropertySet3 set3 = set;
            margins = new MarginShorthand(set3).adjustLeft(CssValueUtils.paragraphDirection(paragraph), paragraph.getParagraphFormat().getBidi());
            margins.setLeft(margins.getLeft() + paragraph.getParagraphFormat().getFirstLineIndent());
            margins = margins.adjustTop(CssValueUtils.paragraphDirection(paragraph), paragraph.getParagraphFormat().getBidi());
        }
        else {
            margins = new MarginShorthand(0.0, 0.0, 0.0, 0.0);
        }
        margins.writeTo(set2);
        new MarginShorthand(0.0, 0.0, 0.0, -paragraph.getParagraphFormat().getFirstLineIndent()).adjustTop(CssValueUtils.paragraphDirection(paragraph), paragraph.getParagraphFormat().getBidi()).writeTo(set);
        // Snapshot taken after the margins are written, so the loops below read stable values
        // while they edit set.
        final CssDeclarations set4 = set.toSheet();
        // move non-default background, border and padding values to the wrapper
        final Segment2D[] borderFullStyles;
        for (int length = (borderFullStyles = ParagraphExporter.borderFullStyles).length, i = 0; i < length; ++i) {
            final Segment2D segment2D;
            final Segment2D declaration;
            if (!(declaration = set4.getDeclaration((segment2D = borderFullStyles[i]).getName())).getValue().equalsValue(segment2D.getValue())) {
                set2.add(declaration);
                // The paragraph is reset to the default so the background or border is drawn only
                // once, on the wrapper.
                set.add(segment2D);
            }
        }
        final String[] borderStyleNames;
        for (int length2 = (borderStyleNames = ParagraphExporter.borderStyleNames).length, j = 0; j < length2; ++j) {
            final String s;
            Segment2D segment2D2;
            // The -aw- border properties move whenever present, whatever their value.
            if ((segment2D2 = set4.getDeclaration(s = borderStyleNames[j])) != null) {
                set2.add(segment2D2);
                set.remove(s);
            }
        }
        // Written while the wrapper is still the current node, before the paragraph element is
        // opened.
        this.context.getStyleWriter().writeAttributes(set2);
    }
    
    private ExportSession context;
    private HtmlSaveOptions saveOptions;
    private NavPointCollector extraHandler;
    private BidiTracker styleWriter;
    private FontFamilyResolver styleBuilder;
    private ShadingStack cssWriter;
    private ElementNode5 listDiv;
    private ElementNode5 currentDiv;
    private static Segment2D[] borderStripStyles;
    private static Segment2D[] borderFullStyles;
    private static String[] borderStyleNames;
    
    static {
        // Default values to compare against: a property equal to its default stays on the
        // paragraph. The strip list checks only background and border styles; the full list adds
        // colours, widths and padding.
        ParagraphExporter.borderStripStyles = new Segment2D[] { new Property("background-color", ItemSink.COLOR_KEYWORD), new Property("border-top-style", ItemSink.BORDER_STYLE_KEYWORD), new Property("border-right-style", ItemSink.BORDER_STYLE_KEYWORD), new Property("border-bottom-style", ItemSink.BORDER_STYLE_KEYWORD), new Property("border-left-style", ItemSink.BORDER_STYLE_KEYWORD) };
        ParagraphExporter.borderFullStyles = new Segment2D[] { new Property("background-color", ItemSink.COLOR_KEYWORD), new Property("border-top-color", ItemSink.COLOR_KEYWORD), new Property("border-top-style", ItemSink.BORDER_STYLE_KEYWORD), new Property("border-top-width", ItemSink.BORDER_WIDTH_KEYWORD), new Property("border-right-color", ItemSink.COLOR_KEYWORD), new Property("border-right-style", ItemSink.BORDER_STYLE_KEYWORD), new Property("border-right-width", ItemSink.BORDER_WIDTH_KEYWORD), new Property("border-bottom-color", ItemSink.COLOR_KEYWORD), new Property("border-bottom-style", ItemSink.BORDER_STYLE_KEYWORD), new Property("border-bottom-width", ItemSink.BORDER_WIDTH_KEYWORD), new Property("border-left-color", ItemSink.COLOR_KEYWORD), new Property("border-left-style", ItemSink.BORDER_STYLE_KEYWORD), new Property("border-left-width", ItemSink.BORDER_WIDTH_KEYWORD), new Property("padding-top", new LengthValue2(0.0, 4)), new Property("padding-right", new LengthValue2(0.0, 4)), new Property("padding-bottom", new LengthValue2(0.0, 4)), new Property("padding-left", new LengthValue2(0.0, 4)) };
        ParagraphExporter.borderStyleNames = new String[] { "-aw-border-top-style", "-aw-border-top-width", "-aw-border-right-style", "-aw-border-right-width", "-aw-border-bottom-style", "-aw-border-bottom-width", "-aw-border-left-style", "-aw-border-left-width" };
    }
}
