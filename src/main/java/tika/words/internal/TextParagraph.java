package tika.words.internal;

import java.util.ArrayList;

/**
 * Presents one string to the layout code as a whole document with one paragraph and one run. The
 * object serves as its own paragraph, run, format, style and counter. Its settings come from the
 * metafile header and its sizes from the supplied font. getParagraphs and getRuns each return a
 * new one-element list holding this object.
 */
final class TextParagraph implements StyleSource, TextRun, ParagraphFormat, Paragraph2, Counter, Section {
    public TextParagraph(String text, MetafileHeader2 paragraph, FillStyle style,
                         SizedFont pageStyle, boolean bold) {
        this.text = text;
        this.paragraph = paragraph;
        this.style = style;
        this.pageStyle = pageStyle;
        this.bold = bold;
        // The default spacing measure is built from the header's aspect value.
        this.tabStops = new SpacingMeasure(paragraph.getAspect());
    }

    @Override
    public final ArrayList<Paragraph2> getParagraphs() {
        ArrayList<Paragraph2> paragraphs = new ArrayList<Paragraph2>(1);
        CollectionUtil.addTo(paragraphs, this);
        return paragraphs;
    }

    @Override
    public final Counter getCounter() {
        return this;
    }

    @Override
    public final int getCount() {
        return mapLineRule(paragraph.getUnits());
    }

    private int mapLineRule(int rule) {
        // Rules 0 and 2 swap results when flag two is set. Rule 0 gives 2 with the flag and 0
        // without; rule 2 gives 0 with it and 2 without. Rule 1 is always 1.
        switch (rule) {
            case 0:
                return paragraph.isFlagTwo() ? 2 : 0;

            case 1:
                return 1;

            case 2:
                return paragraph.isFlagTwo() ? 0 : 2;

            default:
                // Other values map to 0
                return 0;
        }
    }

    @Override
    public final ArrayList<StyledNode> getRuns() {
        ArrayList<StyledNode> runs = new ArrayList<StyledNode>(1);
        CollectionUtil.addTo(runs,  this);
        return runs;
    }

    @Override
    public final ParagraphFormat getFormat() {
        return this;
    }

    @Override
    public final int getAlignment() {
        return mapAlignment(paragraph.getMode());
    }

    private static int mapAlignment(int mode) {
        // Modes 0 to 2 pass through unchanged, so this switch only keeps the result inside that
        // range.
        switch (mode) {
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                // Invalid values fall back to alignment mode 0
                return 0;
        }
    }

    @Override
    public final double getLeftMargin() {
        // Margins scale with the font size in points. For example, a header scaleX of 0.5 with a
        // 12-point font gives a left margin of 6; the right margin uses scaleY the same way.
        return paragraph.getScaleX() * pageStyle.getSizePoints();
    }

    @Override
    public final double getRightMargin() {
        return paragraph.getScaleY() * pageStyle.getSizePoints();
    }

    @Override
    public final ContentMeasurer getFirstLineIndent() {
        // The first-line indent uses a fixed factor of 1.0, while space before and after use 0.0,
        // regardless of the header.
        return new ScaleAdjuster(1.0);
    }

    @Override
    public final ContentMeasurer getSpaceBefore() {
        return new ScaleAdjuster(0.0);
    }

    @Override
    public final ContentMeasurer getSpaceAfter() {
        return new ScaleAdjuster(0.0);
    }

    @Override
    public final StyleSource getStyle() {
        return this;
    }

    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final Measurer getDefaults() {
        return tabStops;
    }

    @Override
    public final ColorValue getForeground() {
        // Only a style that wraps an inline colour, a ShapeWrapper, supplies its colour; a style
        // taken from the style table falls back to DEFAULT_KEY.
        return style instanceof ShapeWrapper ? ((ShapeWrapper)style).getSegment() : ColorValue.DEFAULT_KEY;
    }

    @Override
    public final ColorValue getBackground() {
        return ColorValue.BLACK_KEY;
    }

    @Override
    public final SizedFont createStyle() {
        return pageStyle;
    }

    @Override
    public final boolean isBold() {
        return bold;
    }

    private String text;
    private MetafileHeader2 paragraph;
    private FillStyle style;
    private SizedFont pageStyle;
    private boolean bold;
    private SpacingMeasure tabStops;
}
