package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;

/**
 * Responsible for writing list items and taking care of explicit numbering for XAML.
 */
final class ListWriter extends ParagraphHandler2
{
    /**
     * Initializes a new instance of the <see cref="ListWriter"/> class.
     *
     * @param writer The XML writer used to write XAML.
     * @param runWriter The run writer used to write bullet character.
     */
    ListWriter(XmlWriter3 writer, RunWriter runWriter)
    {
        this.xmlWriter = writer;
        this.runWriter = runWriter;
    }

    final void openList()
    {
        if (this.listId != 0)
        {
            // Close the list item.
            this.xmlWriter.endRawElementNamed("ListItem");
        }
    }

    final void closeList()
    {
        this.closeList2();
    }

    /**
     * Writes formatted list item.
     * 
     * @param paragraph The paragraph to write.
     * @param frameProp The frame properties of the paragraph.
     * @param destLevel The destination level.
     */
    @Override
    protected final void writeListItem(Paragraph paragraph, FrameProperties frameProp, int destLevel) throws Exception
    {
        // Assume single-item list by default.
        boolean beginList = true;

        // XAML list requires all items to be wrapped up.
        int listId = paragraph.getListFormat().getListId();
        ListLevel listLevel = ListLabelInfo.forParagraph(paragraph).getListLevel();
        int levelIndex = listLevel.getLevelIndex();
        if (listId != 0 && listId == this.listId && this.listLevel == levelIndex)
        {
            beginList = false;
        }

        if (beginList)
        {
            this.closeList2();

            this.listId = listId;
            this.listLevel = levelIndex;
            this.xmlWriter.startElement("List");
            NodeUtils.writeListProps(this.xmlWriter, paragraph);
        }

        this.xmlWriter.startElement("ListItem");
        NodeUtils.writeListItemProps(this.xmlWriter, paragraph);
        this.xmlWriter.startElement("Paragraph");
        NodeUtils.writeParagraphFormat(this.xmlWriter, paragraph);
    }

    /**
     * Writes a paragraph with its list label written as text.
     * 
     * @param paragraph The paragraph to write.
     */
    @Override
    protected final void writeParagraph(Paragraph paragraph, FrameProperties frameProp, int destLevel, boolean allowEmpty) throws Exception
    {
        this.xmlWriter.startElement("Paragraph");

        NodeUtils.writeParagraphProps(this.xmlWriter, paragraph);

        this.runWriter.writeRun(paragraph.getListLabel().getFont(),
            paragraph.getListLabel().getText(),
            3);
        this.writeBullet(paragraph);
    }

    @Override
    protected final boolean isListParagraph(Paragraph paragraph, FrameProperties frame)
    {
        ListLevel listLevel = paragraph.getListLevelFor(false);
        String format = ListFormatting.numberFormatName(listLevel);
        if (MessageFormatter.isEqual(format, ""))
        {
            // Empty labels are not handled by the ListWriter. They are
            // exported using normal Paragraph XML elements.
        }
        else if ((listLevel.getLevelIndex() == 0) || !ListFormatting.isDecimal(format))
        {
            if (needsLabel(listLevel.getNumberFormat()) ||
                ListFormatting.isBullet(format))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the number format is empty or holds only a bare level placeholder.
     *
     * @param label The number format.
     */
    private static boolean needsLabel(String label)
    {
        return !StringUtil.hasText(label) ||
            "\u0000".equals(label) ||
            "\u0000.".equals(label) ||
            "\u0000)".equals(label);
    }

    private void closeList2()
    {
        if (this.listId != 0)
        {
            this.xmlWriter.endRawElementNamed("List");
            this.listId = 0;
            this.listLevel = 0;
        }
    }
    
    /**
     * Writes spaces (or a tab) approximating the text indent after the label.
     * 
     * @param paragraph The paragraph.
     */
    private void writeBullet(Paragraph paragraph)
    {
        ParagraphIndents listInfo = ParagraphIndents.fromParagraph(paragraph);
        int textIndent = (int)(listInfo.getTextIndent() / measureBulletWidth(paragraph));
        this.runWriter.writeRun(paragraph.getParagraphMark().getFont(), 
                spacesFor(textIndent), 
                3);
    }

    /**
     * Returns the width of a space character in the paragraph mark font.
     * 
     * @param paragraph The paragraph.
     * @return The width in points.
     */
    private static double measureBulletWidth(Paragraph paragraph)
    {
        Font font = paragraph.getParagraphMark().getFont();

        SizedFont sizedFont = paragraph.getDocument().getDocumentProperties()
            .getSizedFont(font.getName(), (float)font.getSize(), font.getStyleBits());
        return sizedFont.measureTextPoints(" ");
    }

    /**
     * Represents spaces for a text indent, or a tab if eight or more spaces would be needed.
     * 
     * @param computedTextIndent The text indent measured in space widths.
     * @return A tab for eight or more spaces, that many spaces otherwise, or nothing
     * if there is no space to export.
     */
    private static String spacesFor(int computedTextIndent)
    {
        if (computedTextIndent > 0)
        {
            if (computedTextIndent >= 8)
                return "\t";

            return MessageFormatter.repeat(' ', computedTextIndent);
        }

        return "";
    }

    // Private members.
    /// <summary>
    /// The XML writer used to write XAML
    /// </summary>
    private XmlWriter3 xmlWriter;
    /// <summary>
    /// The run writer used to write bullet character.
    /// </summary>
    private RunWriter runWriter;
    /// <summary>
    /// The list id of the last written item, or 0. Used to group items into one list.
    /// </summary>
    private int listId;
    /// <summary>
    /// The level of the last written item, or 0. Used to group items into one list.
    /// </summary>
    private int listLevel;
}
