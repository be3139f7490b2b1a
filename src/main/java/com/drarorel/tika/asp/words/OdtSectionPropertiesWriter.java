/*
 * Turns a Section's column settings into the style:section-properties element of its ODT section
 * style, through the writer that the OdtWriter context currently provides. writeSection always
 * writes the element, and writeColumns adds a style:columns child to it only when there is more
 * than one column.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes the style:section-properties of an ODT section style: the text columns of the section,
 * the inverse of OdfSectionPropertiesReader and PageLayoutPropertiesReader.readColumns. Equal columns are a
 * count and a gap; unequal ones list each column with its relative width (in twips, followed by
 * '*') and indents that split the spacing after a column evenly between it and the next one. A line
 * between the columns becomes a column separator.
 */
final class OdtSectionPropertiesWriter
{
    OdtSectionPropertiesWriter(OdtWriter context)
    {
        this.context = context;
    }

    final void writeSection(Section section)
    {
        SectionFormat props = section.getSectionProperties();
        OdfXmlWriter writer = context.getXmlWriter();

        writer.writeStartElement("style:section-properties");
        int count = props.getColumnsCount();
        // With a count of one or less the section-properties element is written empty.
        if (count > 1)
            writeColumns(props, count, writer);
        writer.closeElementNamed("style:section-properties");
    }

    private void writeColumns(SectionFormat props, int count, OdfXmlWriter writer)
    {
        writer.writeStartElement("style:columns");
        writer.writeAttributeIfNotEmpty("fo:column-count", Integer.toString(count));

        ColumnCollection columns = props.getColumnCollection();
        // A missing or empty column collection is treated as equal width even when isEqualWidth is
        // false, so the per-column loop below never runs on a null collection.
        boolean equalWidth = props.isEqualWidth() || columns == null || columns.getCount() == 0;
        if (equalWidth)
            writer.writeAttributeIfNotEmpty("fo:column-gap", context.formatMeasureWithUnit(props.getColumnSpacing()));

        if (props.isLineBetween())
        {
            writer.writeStartElement("style:column-sep");
            // The separator's width and color are fixed values and do not come from the section.
            writer.writeAttributeIfNotEmpty("style:width", context.formatMeasureWithUnit(15));
            writer.writeAttributeIfNotEmpty("style:color", "#000000");
            writer.closeElementNamed("style:column-sep");
        }

        if (!equalWidth)
        {
            int previousSpacing = 0;
            for (int i = 0; i < columns.getCount(); i++)
            {
                TextColumn column = columns.get(i);
                boolean last = i == columns.getCount() - 1;
                // For example, three columns 2000 wide with spacing after of 400 and 600 give
                // these values: column 1 has start 0, end 200 and rel-width 2200*; column 2 has
                // start 200, end 300 and rel-width 2500*; column 3 has start 300, end 0 and
                // rel-width 2300*.
                int startIndent = previousSpacing / 2;
                // The last column's spacing after is ignored, so no indent is added past the final
                // column.
                int spacing = last ? 0 : column.getSpaceAfterTwips();
                // Subtracting half, rather than taking half, puts the odd twip on the end indent.
                // So 401 splits into an end of 201 and a next start of 200, and the two still add
                // up to the spacing.
                int endIndent = spacing - spacing / 2;
                previousSpacing = spacing;

                writer.writeStartElement("style:column");
                writer.writeAttributeIfNotEmpty("style:rel-width",
                        Integer.toString(column.getWidthTwips() + startIndent + endIndent) + "*");
                writer.writeAttributeIfNotEmpty("fo:start-indent", context.formatMeasureWithUnit(startIndent));
                writer.writeAttributeIfNotEmpty("fo:end-indent", context.formatMeasureWithUnit(endIndent));
                writer.closeElementNamed("style:column");
            }
        }
        writer.closeElementNamed("style:columns");
    }

    private final OdtWriter context;
}
