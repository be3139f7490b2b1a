package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

/**
 * Writes the text of one paragraph as Markdown.
 */
final class ParagraphTextWriter {
    ParagraphTextWriter(Paragraph paragraph, MarkdownVisitor context)
            throws Exception {
        this.paragraph = paragraph;
        this.context = context;

        previousWriter = this.context.getCurrentParagraph();

        state = new SpanTracker(buffer);
        processStyles();

        if (shouldMergeWithPrevious()) {
            appendText(ControlChar.LINE_BREAK, true);
        }
    }

    final void write() throws Exception {
        if (buffer.getCount() == 0) {
            CollectionUtil.append(buffer.nextBuilder(), "");
        }

        prepareListLabel();

        if (hasListPrefix()) {
            writeBlockOpen();
        }

        writeLines();

        if (hasListPrefix()) {
            writeBlockClose();
        }

        if (isTitle) {
            writeTable();
        }
    }

    final void appendRun(Run run) {
        if (!preformatted && !hasListPrefix()) {
            state.visit(run);
        }

        if (run != null) {
            appendText(TextExportVisitor.getRunText(run), true);
        }
    }

    final void appendText(String text, boolean escapeChars) {
        if (!StringUtil.isNotNullOrEmpty(text)) {
            return;
        }

        if (text.charAt(0) == '`' && state.isInlineCodeOpen()) {
            CollectionUtil.append(buffer.nextBuilder(), " ");
        }

        /*
         Scan through the string character by character, deciding how
         each character is output. In some cases, characters are discarded
         and not written directly.
         */

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
            case '\f':
                if (context.getMarkdownOptions().getForcePageBreaks()) {
                    CollectionUtil.append(buffer.nextBuilder(),
                            ControlChar.PAGE_BREAK);
                }
                break;

            case '\u000b':
                buffer.advance();
                break;

            default:
                if (!CharUtils.isSpaceChar(ch)) {
                    // Check if the current string builder already has text...
                    if (buffer.nextBuilder().length() > 0
                            && StringUtil.isWhitespace(buffer.nextBuilder())) {
                        // ...and wrap it as inline code
                        wrapInlineCode();
                    }

                    state.openUnmatched();

                    // Escape the character if it could be part of a pattern
                    if ((escapeChars
                            && (isInPreformattedOrTitle()
                            || state.hasInlineCodeState())
                            == false)
                            && MarkdownUtils.isEmphasisChar(ch)) {
                        buffer.nextBuilder().append('\\');
                    }
                }

                buffer.nextBuilder().append(CharEscaperUtils.escape(ch));
                break;
            }
        }
    }

    private boolean isInPreformattedOrTitle() {
        return hasListPrefix() || preformatted;
    }

    private void processStyles() throws Exception {
        // Collect style information from the paragraph
        Style style;
        for (style = paragraph.getParagraphStyle(0);
                style != null;
                style = style.getBaseStyle()) {
            switch (MarkdownUtils.styleCategory(style)) {
            case 14:
                headingStyle = style;
                break;

            case 21:
                listStyle = style;
                break;

            case 20:
                preformatted = true;
                break;

            case 15:
                isTitle = true;
                break;

            case 16:
                text.append('>');

                // Space only after the last quote marker
                int nextCategory = 0;
                if ((nextCategory =
                        MarkdownUtils.styleCategory(style.getBaseStyle()))
                        != 16)
                    text.append(' ');

                ++quoteDepth;
                break;

            case 22:
            case 23:
                // Remember where the first list label starts
                if (getListLabelList().size() == 0)
                    listIndent = text.length();

                String label = buildListLabel(style.getParagraphFormatting());

                // Adds the current label to the overall label array;
                CollectionUtil.append(text, label);
                if (label.length() > 0) {
                    CollectionUtil.addItem(getListLabelList(), label);
                }

                // Take the start number from the style's list if not known yet
                List list;
                if (listStartAt == 0 &&
                        (list = style.getStyleList()) != null) {
                    int nestingLevel =
                            (Integer) style.getParagraphFormatting().getAttribute(1110);

                    listStartAt = list.getListLevels().get(nestingLevel)
                            .getStartAt();
                }
                break;

            default:  // Just skip
            }
        }

        ListLevel listLevel;
        if (listStartAt == 0 &&
                (listLevel = paragraph.findListLevel(false)) != null) {
            listStartAt = listLevel.getStartAt();
        }

        updateListLabels();
    }

    private void writeLines() throws Exception {
        for (int i = 0; i < buffer.getCount(); i++) {
            StringBuilder builder = buffer.getBuilder(i);

            writeLine(builder);

            if (paragraph.isListItem() && i > getLastLineIndex()) {
                writeListIndent(builder);
            }

            if (text.length() == 0 && builder.length() > 0) {
                writeEscapedLine(builder);
            }

            CollectionUtil.appendContent(context.getOutput(), builder);

            if (isHeading()) {
                if (paragraph.isInCell()) {
                    boolean closeTag = false;
                    writeHeadingTag(closeTag);
                } else if (!isTitle) {
                    writeHeadingSuffix();
                }
            }

            if (i < buffer.getCount() - 1) {
                // There are more lines to write: write line break
                String br =
                        paragraph.isInCell() ? "<br>" : getParagraphBreak();

                CollectionUtil.append(context.getOutput(), br);
            }

            if (hasListLabel() && i == getLastLineIndex()) {
                // Blank out the label text for the following lines
                for (int c = 0; c < getListLabelText().length() - 1; c++) {
                    text.setCharAt(labelStart + c, ' ');
                }
            }
        }
    }

    private void prepareListLabel() throws Exception {
        if (paragraph.isListItem()) {
            updateListLabels();

            if (previousWriter != null
                    && previousWriter.paragraph.isListItem()) {
                // Previous paragraph is a list item: apply indent
                applyListIndent(previousWriter.listIndent);
            }

            appendListLabel();
        }

        writeParagraphPrefix();
    }

    private void updateListLabels() throws Exception {
        int newLevel = countListLabels();

        if (previousWriter != null && previousWriter.paragraph.isListItem()) {
            // Previous paragraph is a list item: prepare label array
            for (int i = 0; i < newLevel; ++i) {
                getListLabels()[i] = previousWriter.getListLabels()[i] == null
                        ? ""
                        : MessageFormatter.repeat(
                        ' ', previousWriter.getListLabels()[i].length());
            }
        }

        for (int i = newLevel; i < getListLabelList().size(); ++i) {
            getListLabels()[i] = getListLabelList().get(i);
        }

        if (hasListLabel()) {
            getListLabels()[paragraph.getFormatting().getListLevel()] =
                    getListLabelText();
        }
    }

    private void writeLine(StringBuilder line) throws Exception {
        if (StringUtil.isWhitespace(line)) {
            String unescapedText;

            if (hasListLabel()) {
                // exclude the list label text
                int prefixLength = text.length() - getListLabelText().length();
                unescapedText = text.substring(0, 0 + prefixLength);
            } else {
                unescapedText = text.toString();
            }

            CollectionUtil.append(
                    context.getOutput(),
                    StringUtil.trimEnd(unescapedText));
        } else {
            CollectionUtil.appendContent(context.getOutput(), text);
        }
    }

    private void writeBlockOpen() {
        if (paragraph.isInCell()) {
            return;
        }

        CollectionUtil.appendContent(context.getOutput(), text);
        CollectionUtil.append(context.getOutput(), "~~~");

        if (getListPrefixText().length() > 0) {
            context.getOutput().append(' ');
        }

        CollectionUtil.append(context.getOutput(), getListPrefixText());

        CollectionUtil.append(context.getOutput(), getParagraphBreak());
    }

    private void writeBlockClose() {
        if (paragraph.isInCell()) {
            return;
        }

        CollectionUtil.append(context.getOutput(), getParagraphBreak());
        CollectionUtil.appendContent(context.getOutput(), text);
        CollectionUtil.append(context.getOutput(), "~~~");
    }

    private void writeTable() throws Exception {
        if (paragraph.isInCell()) {
            return;
        }

        CollectionUtil.append(context.getOutput(), getParagraphBreak());

        // Replace the label text, if any, with spaces
        if (hasListLabel()) {
            for (int c = 0; c < getListLabelText().length() - 1; c++) {
                text.setCharAt(labelStart + c, ' ');
            }
        }

        CollectionUtil.appendContent(context.getOutput(), text);

        CollectionUtil.appendRepeated(
                context.getOutput(),
                MarkdownUtils.headingChar(getHeadingLevelForTable()),
                buffer.getMaxLength());
    }

    private void writeHeadingTag(boolean open) {
        isHeading();

        String tagPattern = open ? "<h{0}>" : "</h{0}>";
        CollectionUtil.append(
                context.getOutput(),
                MessageFormatter.format(tagPattern, getHeadingLevel()));
    }

    private void writeHeadingMarker() {
        CollectionUtil.appendRepeated(text, '#', getHeadingLevel());
        text.append(' ');
    }

    private void writeIndent() {
        CollectionUtil.appendRepeated(text, ' ', 4);
    }

    private void writeParagraphPrefix() {
        if (preformatted) {
            writeIndent();
        } else if (isHeading()) {
            if (paragraph.isInCell()) {
                writeHeadingTag(true);
            } else {
                if (hasMultipleLines()) {
                    isTitle = true;
                }

                if (isTitle == false) {
                    writeHeadingMarker();
                }
            }
        }
    }

    private String buildListLabel(FrameProperties formatting)
            throws Exception {
        int listId;
        if ((listId = formatting.getListId()) != 0) {
            boolean isBullet;
            List listTable = context.getDocument().getLists().findListById(listId);

            // Number style 23 marks a bulleted list
            isBullet = listTable.getListDefinition().getLevels().get(0)
                    .getNumberStyle() == 23;

            if (paragraph.isInCell() && !isBullet) {
                // In a table cell use the paragraph's own list label
                context.updateListLabels();
                return MessageFormatter.format("{0} ",
                        paragraph.getListLabel().getLabelString());
            }

            // If the isBullet flag is false, we want to use the correct (nested) label.
            // If the isBullet flag is true, we want to use the first ListLevel.
            ListLevel level = isBullet ?
                    listTable.getListDefinition().getLevels().get(0) :
                    listTable.getListDefinition().getLevels().get(formatting.getListLevel());

            if (level.getNumberFormat().length() > 0) {
                char delim = level.getNumberFormat().charAt(
                        level.getNumberFormat().length() - 1);

                int priority = isBullet ?
                        MarkdownUtils.openDelimiterPriority(delim) :
                        MarkdownUtils.closeDelimiterPriority(delim);

                String numberText = isBullet
                        ? ""
                        : NumberParser.intToString(level.getStartAt());

                return MessageFormatter.format("{0}{1} ", numberText,
                        MarkdownUtils.listMarkerChar(priority));
            }
        }

        return "";
    }

    private void writeListIndent(StringBuilder line) {
        if (MarkdownUtils.isOrderedListStart(line)) {
            if ((line.charAt(0) != '1') ||
                    !MarkdownUtils.isOrderedMarker(line.charAt(1))) {
                // Only a '1' followed by a marker gets the indentation
                return;
            }
        } else if (!MarkdownUtils.isBulletListStart(line)) {
            return;
        }

        CollectionUtil.appendRepeated(context.getOutput(), ' ', 4);
    }

    private void appendListLabel() throws Exception {
        labelStart = text.length();
        CollectionUtil.append(text, getListLabelText());

        if (listIndent == -1) {
            listIndent = labelStart;
        }
    }

    private void applyListIndent(int indentPosition) throws Exception {
        // Apply list prefixes according to the current list level
        paragraph.isListItem();

        int levelCount = countListLabels();
        if (levelCount <= 0)
            return;

        listIndent = indentPosition;

        for (int i = 0; i < levelCount; ++i) {
            String previousLabel = getListLabels()[i];
            if (previousLabel != null) {
                StringUtil.isNullOrWhitespace(previousLabel);
            }

            String repl = paragraph.isInCell() ? "&emsp;" : getListLabels()[i];
            text.insert(listIndent, repl);
            labelStart += repl.length();
        }
    }

    private int countListLabels() throws Exception {
        int delta = paragraph.getFormatting().getListLevel() -
                getListLabelList().size();
        if (!hasListLabel()) {
            // Paragraph has no label of its own: count one more level
            ++delta;
        }

        return Math.max(0, delta);
    }

    private void writeHeadingSuffix() {
        isHeading();

        String suffix;

        suffix = MessageFormatter.format(
                " {0}",
                MessageFormatter.repeat('#', getHeadingLevel()));

        if (StringUtil.endsWith(buffer.getBuilder(getLastLineIndex()),
                suffix)) {
            CollectionUtil.append(context.getOutput(), suffix);
        }
    }

    private void writeEscapedLine(StringBuilder line) {
        int len = line == null ? 0 : line.length();

        if (hasListPrefix() || isHorizontalRule()
                || paragraph.isInCell()) {
            return;
        }

        StringUtil.trim(line);
        if (line.length() == 0) {
            return;
        }

        ElementCounter element =
                getEscaper().findMatch(line.toString(), 0);

        switch (element.getType()) {
        case 12:
            break;

        default:
            context.getOutput().append('\\');
            break;
        }
    }

    private void wrapInlineCode() {
        if (!hasListPrefix() && preformatted == false) {
            // Open an inline code span before the text
            buffer.nextBuilder().insert(0, '`');

            // Append a second tick to close the inline code span
            buffer.nextBuilder().append('`');
        }
    }

    private String getParagraphBreak() {
        return context.getMarkdownOptions().getParagraphBreak();
    }

    private boolean isHorizontalRule() {
        if (paragraph == null || paragraph.getFirstChild() == null) {
            return false;
        } else if (paragraph.getFirstChild().getNodeType() == 18) {
            // The first child is a shape
            Shape shape = (Shape) paragraph.getFirstChild();
            ShapeFormat format = shape.getShapeProps().getHorizontalRuleFormat();
            if (format == null) {
                return false;
            }

            return format.getOn();
        }
        return false;
    }

    private boolean isOrderedList() {
        paragraph.isListItem();

        int listId = paragraph.getFormatting().getListId();
        List listTable = context.getDocument().getLists().
                findListById(listId);

        int styleId =
                listTable.getListDefinition().getLevels().get(0).getNumberStyle();

        if (styleId == 0) return true;

        return false;
    }

    private boolean hasListLabel() throws Exception {
        if (getListLabelText().length() > 0
                && !StringUtil.isNullOrWhitespace(getListLabelText()))
            return true;
        return false;
    }

    private boolean isHeading() {
        return getHeadingLevel() > 0;
    }

    private boolean hasListPrefix() {
        return listStyle != null;
    }

    private int firstNonEmptyLabelIndex() {
        for (int i = 0; i < getListLabels().length; i++) {
            if (!StringUtil.isNullOrWhitespace(getListLabels()[i])) {
                return i;
            }
        }

        return -1;
    }

    private String[] getListLabels() {
        if (listLabels == null) {
            listLabels = new String[9];
        }

        return listLabels;
    }

    private String getListPrefixText() {
        if (!hasListPrefix()) {
            return "";
        }
        if (listSuffix == null) {
            /* The style's name after its first ten characters,
               without a leading dot.
             */
            int startIndex = 10;
            String name = listStyle.getName();
            if (startIndex < name.length()
                    && name.charAt(startIndex) == '.')
                startIndex++;

            listSuffix = name.substring(startIndex,
                    startIndex + (name.length() - startIndex));
        }

        return listSuffix;
    }

    private String getListLabelText() throws Exception {
        // Returns the list label text of the current paragraph
        if (listLabel == null) {
            listLabel = buildListLabel(paragraph.getFormatting());
            if (listLabel.length() > 0) {
                if (StringUtil.isNullOrWhitespace(listLabel))
                    listLabel = "";
            }
        }

        return listLabel;
    }

    private int getHeadingLevel() {
        if (headingStyle != null) {
            return headingStyle.getStyleIdentifier();
        }

        return 0;
    }

    private int getHeadingLevelForTable() {
        if (isTitle) {
            return Math.min(Math.max(getHeadingLevel(), 1), 2);
        }

        return 0;
    }

    private ByteMatcher getEscaper() {
        if (escaper == null) {
            escaper = new ByteMatcher();
        }
        return escaper;
    }

    private ArrayList<String> getListLabelList() {
        if (listLabelList == null) {
            listLabelList = new ArrayList<String>();
        }

        return listLabelList;
    }

    private int getLastLineIndex() {
        if (buffer.getCount() <= 1) {
            return buffer.getCount() - 1;
        }

        if (StringUtil.isWhitespace(
                buffer.getBuilder(0))) {
            return 1;
        }

        return 0;
    }

    private boolean hasMultipleLines() {
        return buffer.getCount() > 2 ||
                (buffer.getCount() == 2 &&
                        !StringUtil.isWhitespace(
                                buffer.getBuilder(0)));
    }

    private boolean shouldMergeWithPrevious() throws Exception {
        if (previousWriter == null) {
            return false;
        } else if (paragraph.isInCell()
                || previousWriter.paragraph.isInCell()) {
            return false;
        } else if (paragraph.isSeparatorParagraph()) {
            return false;
        } else if (previousWriter.paragraph.isSeparatorParagraph()) {
            return false;
        } else if (isHeading() || previousWriter.isHeading()) {
            return false;
        } else if (quoteDepth > previousWriter.quoteDepth) {
            return false;
        } else if (previousWriter.isHorizontalRule()) {
            return false;
        } else if (hasListPrefix()) {
            return false;
        } else if (previousWriter.preformatted) {
            return false;
        } else if (previousWriter.paragraph.isListItem()) {
            if (this.isHorizontalRule()) {
                return false;
            }

            if (paragraph.isListItem()) {
                if (isOrderedList() && previousWriter.isOrderedList()) {
                    if (firstNonEmptyLabelIndex()
                            > previousWriter.firstNonEmptyLabelIndex()) {
                        if (listStartAt != 1) {
                            return true;
                        }
                    }
                }

                if (hasListLabel() || countListLabels() == 0) {
                    return false;
                }
            }
        }

        return true;
    }

    private Paragraph paragraph;
    private StringBuilderList buffer = new StringBuilderList();
    private MarkdownVisitor context;

    private ParagraphTextWriter previousWriter;
    private int listIndent = -1, labelStart;

    private String listLabel, listSuffix;
    private Style listStyle, headingStyle;
    private int listStartAt, quoteDepth = -1;
    private boolean preformatted, isTitle;
    private StringBuilder text = new StringBuilder();

    private ArrayList<String> listLabelList;
    private String[] listLabels;

    private ByteMatcher escaper;
    private SpanTracker state;
}
