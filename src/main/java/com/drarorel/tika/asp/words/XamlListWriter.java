/*
 * Writes list paragraphs as nested XAML List, ListItem and Paragraph elements. listId and
 * listLevel record the List currently open, with listId 0 meaning none. writeListItem opens a new
 * List whenever the id or level changes, and closeList, reached through endListRun, closes it.
 * writeParagraph writes the list label text followed by a padding run derived from the paragraph's
 * indent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class XamlListWriter extends AbstractParagraphHandler {
    private XamlRunWriter runWriter;
    private WordXmlWriter xmlWriter;
    private int listId;
    private int listLevel;

    XamlListWriter(WordXmlWriter xmlWriter, XamlRunWriter runWriter) {
        this.xmlWriter = xmlWriter;
        this.runWriter = runWriter;
    }

    @Override
    final void endListItem() {
        // ListItem is closed only while a List is open, so after closeList this writes nothing.
        if (listId != 0) {
            xmlWriter.closeEmptyNamed("ListItem");
        }
    }

    @Override
    final void endListRun() {
        closeList();
    }

    @Override
    protected final void writeListItem(Paragraph paragraph, ParagraphAttrCollection paraProps,
                                       int paraIndex) throws Exception {
        int listId = paragraph.getListFormat().getListId();
        ListLevel paragraphLevel = ListLabelHelper.forParagraph(paragraph).getListLevel();
        int listLevel = paragraphLevel.getLevelIndex();

        // For example, items with list ids 5, 5, 7 at level 0 give one List for the first two
        // items and a new List for the third. A level change within list 5 also starts a new List.
        boolean isContinuedList = this.listId != 0 && this.listId == listId && this.listLevel == listLevel;
        boolean isNewList = !isContinuedList;

        if (isNewList) {
            closeList();
            this.listId = listId;
            this.listLevel = listLevel;

            xmlWriter.writeStartElement("List");
            NodeUtils.writeListProps(xmlWriter, paragraph);
        }

        xmlWriter.writeStartElement("ListItem");
        NodeUtils.writeListItemProps(xmlWriter, paragraph);

        // The Paragraph opened here stays open; XamlSaver.visitParagraphEnd closes it and then
        // calls endListItem.
        xmlWriter.writeStartElement("Paragraph");
        NodeUtils.writeParagraphContentProps(xmlWriter, paragraph);
    }

    @Override
    protected final void writeParagraph(Paragraph paragraph, ParagraphAttrCollection paraProps, int paraIndex, boolean inList) throws Exception {
        xmlWriter.writeStartElement("Paragraph");
        NodeUtils.writeParagraphProps(xmlWriter, paragraph);
        runWriter.writeRun(paragraph.getListLabel().getFont(), paragraph.getListLabel().getLabelString(), 3);
        writeLabelRun(paragraph);
    }

    @Override
    protected final boolean canContinueList(Paragraph paragraph, ParagraphAttrCollection paraProps) {
        ListLevel level = paragraph.getListLevel(false);
        String numberStyle = FormatStrings.numberStyleName(level);

        if (MessageFormatter.areEqual(numberStyle, ""))
            return false;

        // A decimal style below the top level is rejected. At index 0 it must still pass the
        // bullet tests below.
        if (level.getLevelIndex() != 0 && FormatStrings.isDecimalFormat(numberStyle))
            return false;

        return isBulletFormat(level.getNumberFormat()) || FormatStrings.isBulletFormat(numberStyle);
    }

    private static boolean isBulletFormat(String numberFormat) {
        // True for an empty format, or for a format that is the NUL character alone or followed by
        // '.' or ')'.
        return !StringUtil2.isNotEmpty(numberFormat)
                || "\0".equals(numberFormat)
                || "\0.".equals(numberFormat)
                || "\0)".equals(numberFormat);
    }

    private void closeList() {
        if (listId != 0) {
            xmlWriter.closeEmptyNamed("List");
            listId = 0;
            listLevel = 0;
        }
    }

    private void writeLabelRun(Paragraph paragraph) {
        ParagraphIndent indentInfo = ParagraphIndent.fromParagraph(paragraph);

        // The cast truncates: an 18pt text offset with a 4pt space gives 4 (from 4.5). A negative
        // offset gives a count of zero or below.
        int tabCount = (int) (indentInfo.getTextOffset() / measureSpaceWidth(paragraph));

        runWriter.writeRun(paragraph.getParagraphBreakFont(), tabsForIndent(tabCount), 3);
    }

    private static double measureSpaceWidth(Paragraph paragraph) {
        Font font = paragraph.getParagraphBreakFont();

        // The space is measured in the paragraph-break font at its size and bold/italic flags,
        // which is the same font the padding run is written in.
        ScaledFont scaledFont =
                paragraph.getDocument().getCustomProperties()
                        .createGlyphs(font.getName(), (float) font.getSize(), font.getBoldItalicFlags());

        return scaledFont.getTextWidthPoints(" ");
    }

    private static String tabsForIndent(int tabCount) {
        // Zero or fewer gives an empty string, 1 to 7 give that many spaces, and 8 or more
        // collapse to a single tab. For example, 4 gives four spaces and 10 gives one tab.
        return tabCount <= 0
                ? ""
                : tabCount >= 8
                ? "\t"
                : MessageFormatter.repeat(' ', tabCount);
    }
}
