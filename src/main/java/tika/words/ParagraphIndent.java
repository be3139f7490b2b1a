package tika.words;

import tika.words.internal.MessageFormatter;

// Encapsulates information about paragraph indentation.
final class ParagraphIndent
{
    private double leftMargin;

    private double leftPadding;

    private double indent;

    private int listPosition = 0;

    private boolean hasLeftMargin;

    private boolean hasLeftPadding;

    private boolean hasIndent;

    private double trailingSpace;

    private boolean hasListPosition;

    private double labelWidth;

    private double labelOverhang;

    private ParagraphIndent()
    {
    }

    /**
     * Writes margin and padding adjusted for the border, text-indent only if set, and
     * list-style-position only when it is not outside (0).
     */
    final void applyTo(PropertySet3 properties, int borderWidth, boolean isOverride)
    {
        MarginShorthand margin = new MarginShorthand();
        margin.setLeft(leftMargin);
        margin.setHasLeft(hasLeftMargin);

        margin = margin.adjustTop(borderWidth, isOverride);
        margin.writeTo(properties);

        PaddingStyle padding = new PaddingStyle();
        padding.setLeft(leftPadding);
        padding.setHasLeft(hasLeftPadding);

        padding = padding.getAt(borderWidth, isOverride);
        padding.writeTo(properties);

        if (hasIndent)
            properties.addScaled("text-indent", indent, 4);

        // Outside (0) is not written.
        if (hasListPosition && listPosition != 0)
            properties.addLiteral("list-style-position", listPositionName());

        // When overriding, right-align the text unless an alignment is already set.
        if (isOverride && properties.getValueBox("text-align") == null)
            properties.addLiteral("text-align", "right");
    }

    /**
     * Gets the left margin.
     *
     * @return the left margin
     */
    final double getLeftMargin()
    {
        return leftMargin;
    }

    /**
     * Sets the left margin.
     *
     * @param value the left margin
     */
    final void setLeftMargin(double value)
    {
        leftMargin = value;
        hasLeftMargin = true;
    }

    /**
     * Gets the left padding.
     *
     * @return the left padding
     */
    final double getLeftPadding()
    {
        return leftPadding;
    }

    /**
     * Sets the left padding.
     *
     * @param value the left padding
     */
    private void setLeftPadding(double value)
    {
        leftPadding = value;
        hasLeftPadding = true;
    }

    /**
     * Sets the indent.
     *
     * @param value the indent
     */
    private void setIndent(double value)
    {
        indent = value;
        hasIndent = true;
    }

    /**
     * Sets the list position.
     *
     * @param value the list position
     */
    private void setListPosition(int value)
    {
        listPosition = value;
        hasListPosition = true;
    }

    /**
     * Gets the trailing space.
     *
     * @return the trailing space
     */
    final double getTrailingSpace()
    {
        return trailingSpace;
    }

    /**
     * Gets the labelWidth.
     *
     * @return the labelWidth
     */
    final double getLabelWidth()
    {
        return labelWidth;
    }

    /**
     * Derives CSS indents from the paragraph's level-1 label metrics.
     */
    static ParagraphIndent fromParagraph(Paragraph paragraph, boolean innerMargin, boolean hasTabStop)
    {
        ListLabelMetrics labelMetrics = ListLabelMetrics.forParagraphLevel(paragraph, 1);

        ParagraphIndent me = new ParagraphIndent();
        me.labelWidth = measureLabel(paragraph, labelMetrics);
        // A negative label position means the label overhangs the margin by that amount.
        if (labelMetrics.getLabelPosition() < 0.0)
          me.labelOverhang = -labelMetrics.getLabelPosition();

        // Measure the space between the end of the label and the tab position.
        double padding = labelMetrics.getTabPosition()
                         - (labelMetrics.getLabelPosition() + me.labelWidth);

        if (innerMargin)
        {
            padding -= 5.0;
        }
        else if (hasTabStop)
            padding -= 5.0;

        if (padding < 0.0)
          padding = 0.0;

        // The tab position is at the left indent.
        boolean outdent = Math.abs(labelMetrics.getTabPosition() - labelMetrics.getLeftIndent()) < 1.0;

        // The gap moves into padding and the margin shrinks by the same amount, so the text edge
        // stays at the left indent.
        if (innerMargin && outdent)
        {
            me.setListPosition(0);
            me.setLeftPadding(padding);
            me.setLeftMargin(labelMetrics.getLeftIndent() - padding);
            me.setIndent(0.0);

            me.trailingSpace = 0.0;
        }
        else
        {
            me.setListPosition((outdent) ? 0 : 1);
            me.setLeftPadding(0.0);
            me.setLeftMargin(labelMetrics.getLeftIndent());
            me.setIndent(labelMetrics.getLabelPosition() - labelMetrics.getLeftIndent());

            me.trailingSpace = padding;
        }

        return me;
    }

    static ParagraphIndent ofParagraph(Paragraph paragraph)
    {
        return ofParagraphLevel(paragraph, 1);
    }

    /**
     * The label gap here comes straight from the metrics' tab extra, not from a measurement.
     */
    static ParagraphIndent ofParagraphLevel(Paragraph paragraph, int level)
    {
        ListLabelMetrics labelMetrics = ListLabelMetrics.forParagraphLevel(paragraph, level);

        ParagraphIndent me = new ParagraphIndent();
        me.setLeftPadding(0.0);
        me.setLeftMargin(labelMetrics.getLeftIndent());
        me.setIndent(labelMetrics.getLabelPosition() - labelMetrics.getLeftIndent());

        me.trailingSpace = labelMetrics.getTabExtra();
        me.labelWidth = labelMetrics.getLabelWidth();

        return me;
    }

    final double getLabelOverhang()
    {
        return labelOverhang;
    }

    /**
     * Gets a <c>listPosition</c> name.
     *
     * @return a list-position name
     */
    private String listPositionName()
    {
        // Values outside 0–2 throw.
        switch (listPosition)
        {
            case 0:
                return "outside";
            case 1:
                return "inside";
            case 2:
                return "inherit";
        }

        throw new IllegalArgumentException();
    }

    private static double measureLabel(Paragraph paragraph, ListLabelMetrics labelMetrics)
    {
        if (labelMetrics.isLabelText())
            return labelMetrics.getLabelWidth();

        ListLabelInfo labelInfo = ListLabelInfo.forParagraph(paragraph);
        String labelString = labelInfo.getLabelString();

        // A label ending in ')' is measured as if it ended in '.'.
        if (labelString.length() > 1 && labelString.charAt(labelString.length() - 1) == ')')
        {
            labelString = MessageFormatter.remove(labelString, labelString.length() - 1, 1);
            labelString += '.';
        }

        return labelMetrics.measureString(labelString);
    }
}
