/*
 * Writes Word list paragraphs as nested HTML ul/ol and li elements, keeping one ListLabelState per
 * open list element on listStack with the innermost on top. writeListItem closes lists that are
 * deeper or have a different list id, opens a list when needed, ends the previous li and opens a
 * new one, then hands the paragraph to the node exporter. writeParagraph exports a paragraph and
 * then writes its list label text; when the original and revised labels differ, it writes them as
 * deleted and inserted markup. canContinueList decides from the label kind and the export option
 * whether a paragraph may be written as a list item at all. endListRun closes every list still
 * open.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

final class ListHtmlWriter extends AbstractParagraphHandler {
    private HtmlSaveOptions options;
    private BidiLangTracker listItemWriter;
    private PackageWriter htmlWriter;
    private ParagraphExporter runWriter;
    private TextRunWriter fontWriter;
    private RevisionMarkup revisionWriter;
    private CssNaming styleRegistry;
    private TocEntryCollector paragraphDecorator;
    /**
     * One entry per open ul or ol, innermost on top; each entry counts the li elements opened in
     * it, and closeListItem ends an li only when that count is above zero.
     */
    private ObjectStack<ListLabelState> listStack;
    /**
     * Set true when writeParagraph finishes and false when writeListItem finishes, so
     * isInsideParagraph reports which of the two ran last.
     */
    private boolean insideParagraph;
    private RangeMarkerDispatcher layoutTracker;
    /**
     * Counts lists that received CSS counter rules; each such list takes the next number, so the
     * third one is named from awlist3 and awlistcounter3, keeping names distinct for this writer.
     */
    private int listCounter;

    ListHtmlWriter(HtmlSaveOptions saveOptions, BidiLangTracker listItemWriter,
                   PackageWriter htmlWriter, ParagraphExporter runWriter,
                   TextRunWriter fontWriter, RevisionMarkup revisionWriter, CssNaming styleRegistry,
                   TocEntryCollector paragraphDecorator, RangeMarkerDispatcher layoutTracker) {
        options = saveOptions;
        this.listItemWriter = listItemWriter;
        this.htmlWriter = htmlWriter;
        this.runWriter = runWriter;
        this.fontWriter = fontWriter;
        this.revisionWriter = revisionWriter;
        this.styleRegistry = styleRegistry;
        this.paragraphDecorator = paragraphDecorator;
        listStack = new ObjectStack<>();
        this.layoutTracker = layoutTracker;
    }

    /**
     * Searches the whole stack, not only the top, for an open list with this list id; an empty
     * stack gives false.
     */
    private boolean containsListId(int listId) {
        Iterator<ListLabelState> iterator = listStack.iterator();
        ListLabelState list;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            list = iterator.next();
        } while (list.getListFormat().getListId() != listId);
        return true;
    }

    @Override
    final void endListItem() {
    }

    @Override
    final void endListRun() {
        while (listStack.size() > 0) {
            closeCurrentList();
        }
    }

    @Override
    protected final void writeListItem(Paragraph paragraph, ParagraphAttrCollection listFormat, int numberStyle) throws Exception {
        // currentListLevel is -1 with an empty stack, so any level of 0 or more makes levelDiff
        // positive and only the opening step below runs.
        int levelDiff = listFormat.getListLevel() - currentListLevel();
        if (levelDiff <= 0) {
            // Closes lists nested deeper than this item; with levels 0, 1 and 2 open and an item
            // at level 0, two lists close. If every open list is deeper, the stack empties and
            // currentListId becomes -1.
            while (currentListLevel() > listFormat.getListLevel()) {
                closeCurrentList();
            }

            // A different list id at the same level closes the current list and starts a new one,
            // so adjacent lists with different ids are not merged.
            if (listFormat.getListId() != currentListId()) {
                if (currentListId() != -1) {
                    closeCurrentList();
                }

                openList(paragraph, listFormat);
            }
        }

        // Recomputed because the steps above may have pushed a list at exactly this level. A
        // deeper item opens only one list tagged with its own level, so a jump from level 0 to
        // level 2 adds a single nested list, not two.
        levelDiff = listFormat.getListLevel() - currentListLevel();
        if (levelDiff > 0) {
            openList(paragraph, listFormat);
        }

        currentList();
        // Ends the previous li of this list before the new one opens; on a freshly opened list the
        // count is 0 and nothing is ended.
        closeListItem();

        htmlWriter.getTreeBuilder().openElement("li", 2);
        // The count is raised before exporting, which is what lets the next closeListItem call end
        // this li.
        currentList().setNumber(currentList().getNumber() + 1);
        if (paragraphDecorator != null) {
            paragraphDecorator.collectHeading(paragraph, listFormat);
        }

        listItemWriter.applyParagraph(paragraph, listFormat);
        htmlWriter.getNodeExporter().exportParagraph(paragraph, listFormat, currentList().isTextEmpty(), numberStyle, options.getExportRoundtripInformation());
        writeItemSpacing(paragraph);
        insideParagraph = false;
    }

    @Override
    protected final void writeParagraph(Paragraph paragraph, ParagraphAttrCollection paraFormat, int numberStyle, boolean writeSpacer) throws Exception {
        // Runs the paragraph exporter and dispatches pending range markers before any label text
        // is written.
        runWriter.export(paragraph, paraFormat, numberStyle, writeSpacer);
        layoutTracker.dispatchAll();
        ListLabelHelper label = ListLabelHelper.forParagraph(paragraph);
        boolean isNumbered = label.isNumbered();
        // The helper is built for the main level, so isNumbered reflects the revised label; with
        // roundtrip info on, the label is wrapped in a span marked -aw-import: yes, which is
        // closed after the spacer.
        if (options.getExportRoundtripInformation() && isNumbered) {
            htmlWriter.getTreeBuilder().openElement("span", 0);
            StyleBlock style = new StyleBlock();
            style.addProperty(new StyleProperty("-aw-import", CssValue.YES));
            htmlWriter.getTreeBuilder().addStyle(style.build());
        }

        // True only when both labels exist and their formatted texts differ; then both are
        // written, the original as a deletion and the revised one as an insertion.
        boolean splitPardonation = paragraph.hasRevisedListLabel()
                && paragraph.hasOriginalListLabel()
                && !MessageFormatter.areEqual(paragraph.getListLabel().formatRevisionLabelText(), paragraph.getListLabel().formatLabelText());
        boolean labelWritten = false;
        double trailingWidth = 0.0;
        double indentWidth = 0.0;
        ListIndent indent;
        // The original label (source 0) is written when the labels differ or only it exists; its
        // positive extra width seeds trailingWidth and its label width is kept for the split case.
        if (splitPardonation || paragraph.hasOriginalListLabel() && !paragraph.hasRevisedListLabel()) {
            writeBeforeLabel(paragraph, splitPardonation);
            indent = ListIndent.createForLevel(paragraph, 0);
            if (indent.getExtraWidth() > 0.0) {
                trailingWidth = indent.getExtraWidth();
            }

            indentWidth = indent.getLabelWidth();
            labelWritten = true;
        }

        // The revised label (source 1) is written when the labels differ or only it exists;
        // trailingWidth takes the larger extra width of the two.
        if (splitPardonation || !paragraph.hasOriginalListLabel() && paragraph.hasRevisedListLabel()) {
            writeAfterLabel(paragraph, splitPardonation);
            indent = ListIndent.createForLevel(paragraph, 1);
            trailingWidth = Math.max(trailingWidth, indent.getExtraWidth());
            labelWritten = true;
        }

        // Reached when both labels exist with equal text or neither exists; only a revised label
        // is written, as plain text, and the width still comes from source 1.
        if (!labelWritten) {
            if (paragraph.hasRevisedListLabel()) {
                label = ListLabelHelper.forParagraph(paragraph);
                writeLabelText(paragraph, label.createLabelFont(), label.getLabelString());
            }

            indent = ListIndent.createForLevel(paragraph, 1);
            trailingWidth = Math.max(trailingWidth, indent.getExtraWidth());
        }

        // For split labels the original label's width is subtracted: extra widths 18 and 24 with
        // an original label width of 10 give 24 - 10 = 14.
        if (splitPardonation) {
            trailingWidth -= indentWidth;
        }

        if (writeSpacer) {
            writeSpacer(paragraph, trailingWidth, false);
        }

        if (options.getExportRoundtripInformation() && isNumbered) {
            String tag = htmlWriter.getTreeBuilder().getCurrent().getName();
            htmlWriter.getTreeBuilder().endElement("span");
        }

        insideParagraph = true;
    }

    @Override
    protected final boolean canContinueList(Paragraph paragraph, ParagraphAttrCollection listFormat) {
        // Deleted paragraphs never continue a list.
        if (paragraph.isDeleteRevision()) {
            return false;
        } else {
            int levelDiff = listFormat.getListLevel() - currentListLevel();
            // newList is true when the item would go deeper or when its list id is not open
            // anywhere in the stack.
            int labelKind = getListLabelKind(paragraph, levelDiff > 0 || !containsListId(listFormat.getListId()));
            // Option 0 accepts only kind 2, option 2 accepts kinds 1 and 2, and option 1 or any
            // other value refuses every paragraph.
            switch (options.getExportListLabels()) {
                case 0:
                    return labelKind == 2;
                case 1:
                default:
                    return false;
                case 2:
                    return labelKind != 0;
            }
        }
    }

    private void openList(Paragraph paragraph, ParagraphAttrCollection listFormat) throws Exception {
        ListLabelHelper label = ListLabelHelper.forParagraph(paragraph);
        ListLevel listLevel = label.getListLevel();
        // Bullet levels become ul; other levels become ol, with a start attribute when the label
        // value is not 1 and layout is not updated, so a list beginning at 4 gets start="4".
        if (ListStyleHelper.isBulletLevel(listLevel)) {
            htmlWriter.getTreeBuilder().openElement("ul", 0);
        } else {
            htmlWriter.getTreeBuilder().openElement("ol", 0);
            int labelValue = label.getLabelValue();
            if (labelValue != 1 && !options.isLayoutUpdated()) {
                htmlWriter.getTreeBuilder().addAttribute("start", Integer.toString(labelValue));
            }
        }

        // The type attribute is written only when layout is not updated, the level has no shape
        // and the output is not HTML5.
        if (!options.isLayoutUpdated() && !listLevel.hasShape() && !options.isHtml5Version()) {
            CssListStyleType style = CssListStyleType.fromLevel(listLevel);
            htmlWriter.getTreeBuilder().addAttribute("type", style.getNumberFormat());
        }

        ListLabelState list = new ListLabelState(paragraph.getListFormat(), listFormat.getListLevel());
        // Multi-level numbers such as 1.2. are drawn with a CSS counter instead of the list
        // marker: the class rule resets the counter and hides the marker, and li elements with
        // that class increment the counter and print the label text around its value.
        if (isSimpleOrdinalLevel(listLevel)) {
            ++listCounter;
            String listCls = styleRegistry.uniqueName("awlist" + IntParser.toDecimal(listCounter));
            String listCounterName = "awlistcounter" + IntParser.toDecimal(listCounter);
            StyleBlock ruleSetStyle = new StyleBlock();
            ruleSetStyle.setValueList("counter-reset", createCounterReset(listCounterName, label.getLabelValue()));
            ruleSetStyle.setStringValue("list-style-type", "none");
            RuleSet listRules = new RuleSet(GlyfCompiler.classSelector(listCls), ruleSetStyle);
            styleRegistry.register(listRules);
            htmlWriter.getTreeBuilder().addAttribute("class", listCls);
            ruleSetStyle = new StyleBlock();
            ruleSetStyle.setStringValue("counter-increment", listCounterName);
            ruleSetStyle.setValueList("content", createCounterContent(listCounterName, label.getListLevel().getNumberFormat(), label.getLabelString()));
            SelectorChain selector = GlyfCompiler.element("li").chain(GlyfCompiler.classSelector(listCls));
            listRules = new RuleSet(selector, ruleSetStyle);
            styleRegistry.register(listRules);
            list.setText(listCounterName);
        }

        htmlWriter.getNodeExporter().exportListLabel(paragraph);
        listStack.push(list);
    }

    /**
     * CSS counters are incremented before they are shown, so the reset value is the start minus 1;
     * start 5 gives the counter name followed by 4, and the first item shows 5. A start of 1 or
     * less adds no number, so the counter resets to 0.
     */
    private static ValueList createCounterReset(String counterName, int startIndex) {
        ValueList input = new ValueList();
        input.add(new StringValue(counterName));
        if (startIndex > 1) {
            input.add(new CssNumberValue(startIndex - 1));
        }

        return input;
    }

    private static ValueList createCounterContent(String counterName, String format, String label) {
        String prefix = "";
        int offset = -1;

        int i;
        // Walks back from the end over the text after the last control character and collects it
        // into prefix; offset ends at that control character's index, or stays -1 when the format
        // ends with a control character.
        for (i = format.length() - 1; i >= 0 && !ListLevel.isControlChar(format.charAt(i)); --i) {
            offset = i - 1;
            prefix = format.charAt(i) + prefix;
        }

        String suffix = "";

        // Collects the text between the last two control characters into suffix; with offset -1
        // the loop starts at -2 and suffix stays empty.
        for (i = offset - 1; i >= 0 && !ListLevel.isControlChar(format.charAt(i)); --i) {
            suffix = format.charAt(i) + suffix;
        }

        // Strips prefix, this level's number (all its digits when a suffix separates it, else one
        // character), and suffix from the rendered label. For example, format "<c0>.<c1>)" with
        // label "1.13)" gives name "1", and the content becomes "1." counter ")".
        int end = label.length() - prefix.length() - 1;
        while (!MessageFormatter.areEqual(suffix, "") && end > 0 && Character.isDigit(label.charAt(end - 1)))
            --end;
        String name = label.substring(0, end - suffix.length());
        ValueList input = new ValueList();
        input.add(new QuotedStringTerm(name + suffix));
        input.add(new FunctionNode("counter", new StringValue(counterName)));
        if (!MessageFormatter.areEqual(prefix, "")) {
            input.add(new QuotedStringTerm(prefix));
        }

        return input;
    }

    private void closeCurrentList() {
        currentListLevel();
        closeListItem();

        if (!"ol".equals(htmlWriter.getTreeBuilder().getCurrent().getName())) {
            htmlWriter.getTreeBuilder().getCurrent().getName();
        }

        // closeElement ends the tree builder's current element, which after closeListItem should
        // be this list's ul or ol; the state is popped in the same step so the stack and the tree
        // stay in step.
        htmlWriter.getTreeBuilder().closeElement();
        listStack.pop();
    }

    private void writeSpacer(Paragraph paragraph, double extraWidth, boolean alwaysEmitContent) {
        // Zero or negative widths write nothing at all.
        if (extraWidth <= 0.0) {
            return;
        }

        // The width is capped at 1584 and turned into a rounded space count: 36 gives (int)(36 ×
        // 0.6857... + 0.5) = 25, and the cap limits the count to 1086.
        extraWidth = DoubleUtil.clamp(extraWidth, 0.0, 1584.0);
        int spaceCount = (int) (extraWidth * 0.6857142857142856 + 0.5);
        TreeBuilder builder = htmlWriter.getTreeBuilder();
        builder.openElement("span", 0);
        StyleBlock style = new StyleBlock();
        style.setFont(new CssLength(7.0, 4), new QuotedStringTerm("Times New Roman"));
        // With roundtrip info, item spacers are marked -aw-import: yes and label spacers with a
        // count above 1 are marked no; label spacers with a count of 0 or 1 get no mark.
        if (options.getExportRoundtripInformation()) {
            if (alwaysEmitContent || spaceCount > 1) {
                style.addProperty(new StyleProperty("-aw-import", alwaysEmitContent ? CssValue.YES : CssValue.NO));
            }
        }

        builder.addStyle(style.build());
        // Right-to-left paragraphs get an empty span with dir=rtl before the spaces.
        if (paragraph.getParagraphProperties().getBidi()) {
            builder.openElement("span", 0);
            builder.addAttribute("dir", "rtl");
            builder.endElement("span");
        }

        // The pre-decrement writes one fewer than spaceCount, so 25 gives 24 no-break spaces; a
        // count of 0 or 1 writes none, and the span then holds only the comment.
        while (--spaceCount > 0) {
            builder.addText("&#xa0;");
        }

        builder.addComment(" ");
        builder.endElement("span");
    }

    private void writeBeforeLabel(Paragraph paragraph, boolean emitContent) throws Exception {
        ListLabelHelper label = ListLabelHelper.forParagraphIndex(paragraph, 0);
        Font labelFont = label.createLabelFont();
        // Author and date come first from the paragraph mark's delete revision, then from the
        // paragraph's list id change; when neither exists, an anonymous deletion dated
        // DateValue.MIN_VALUE is opened only if emitContent is set.
        if (paragraph.getParagraphBreakRunProperties().hasDeleteRevision()) {
            revisionWriter.writeDeletion(true, options.getExportRoundtripInformation(), paragraph.getParagraphBreakRunProperties().getDeleteRevision().getAuthor(), paragraph.getParagraphBreakRunProperties().getDeleteRevision().getDateTime(), false);
            revisionWriter.applyDeletedEffect(labelFont, paragraph.getParagraphBreakRunProperties().getDeleteRevision().getAuthor(), emitContent);
        } else if (paragraph.getParagraphProperties().hasListIdChange()) {
            revisionWriter.writeDeletion(true, options.getExportRoundtripInformation(), paragraph.getParagraphProperties().getAttrCollection().getAuthor(), paragraph.getParagraphProperties().getAttrCollection().getDateTime(), false);
            revisionWriter.applyDeletedEffect(labelFont, paragraph.getParagraphProperties().getAttrCollection().getAuthor(), false);
        } else if (emitContent) {
            revisionWriter.writeDeletion(true, options.getExportRoundtripInformation(), "", DateValue.MIN_VALUE, true);
            revisionWriter.applyDeletedEffect(labelFont, "", true);
        }

        writeLabelText(paragraph, labelFont, label.getLabelString());
        // closeRevisionTags runs in every case, including when no deletion was opened.
        revisionWriter.closeRevisionTags();
    }

    private void writeAfterLabel(Paragraph paragraph, boolean emitContent) throws Exception {
        ListLabelHelper label = ListLabelHelper.forParagraphIndex(paragraph, 1);
        Font labelFont = label.createLabelFont();
        // Mirrors writeBeforeLabel for the revised label (source 1), using the insert revision and
        // insertion markup; here only the anonymous branch passes emitContent on to
        // applyInsertedEffect.
        if (paragraph.getParagraphBreakRunProperties().hasInsertRevision()) {
            revisionWriter.writeInsertion(true, options.getExportRoundtripInformation(), paragraph.getParagraphBreakRunProperties().getInsertRevision().getAuthor(), paragraph.getParagraphBreakRunProperties().getInsertRevision().getDateTime(), false);
            revisionWriter.applyInsertedEffect(labelFont, paragraph.getParagraphBreakRunProperties().getInsertRevision().getAuthor(), false);
        } else if (paragraph.getParagraphProperties().hasListIdChange()) {
            revisionWriter.writeInsertion(true, options.getExportRoundtripInformation(), paragraph.getParagraphProperties().getAttrCollection().getAuthor(), paragraph.getParagraphProperties().getAttrCollection().getDateTime(), false);
            revisionWriter.applyInsertedEffect(labelFont, paragraph.getParagraphProperties().getAttrCollection().getAuthor(), false);
        } else if (emitContent) {
            revisionWriter.writeInsertion(true, options.getExportRoundtripInformation(), "", DateValue.MIN_VALUE, true);
            revisionWriter.applyInsertedEffect(labelFont, "", true);
        }

        writeLabelText(paragraph, labelFont, label.getLabelString());
        revisionWriter.closeRevisionTags();
    }

    private void writeLabelText(Paragraph paragraph, Font font, String text) throws Exception {
        // The label font takes its bidi flag from the paragraph format before either path writes
        // text.
        font.setBidi(paragraph.getParagraphFormat().getBidi());
        if (options.getCssStyleSheetType() == 0) {
            fontWriter.appendText(text, font);
        } else {
            RunAttrCollection props = paragraph.getParagraphBreakRunProperties();
            // Otherwise a span carrying the paragraph mark's font is added when the mark's style
            // index is not 10 or the mark has attributes besides the keys in LIST_INDENT_STEPS.
            boolean exportSpan = props.getStyleIndex() != 10 || props.hasOtherAttrs(LIST_INDENT_STEPS);
            TreeBuilder builder = htmlWriter.getTreeBuilder();
            if (exportSpan) {
                builder.openElement("span", 0);
                htmlWriter.getNodeExporter().exportFont(paragraph.getParagraphBreakFont(), 3, 4, null);
            }

            fontWriter.appendText(text, font);
            if (exportSpan) {
                String tag = builder.getCurrent().getName();
                builder.endElement("span");
            }

        }
    }

    private void writeItemSpacing(Paragraph paragraph) {
        // Item spacers pass alwaysEmitContent as true, so with roundtrip info they are always
        // marked -aw-import: yes.
        ListIndent indent = ListIndent.createForParagraph(paragraph, currentList().isTextEmpty(), options.getPrettyFormat());
        writeSpacer(paragraph, indent.getExtraWidth(), true);
    }

    /**
     * Returns 0 for outline-level headings and 2 for levels with a shape or textual levels. It
     * returns 1 otherwise, and also when layout is updated and a new numbered list would start at
     * a value other than 1.
     */
    private int getListLabelKind(Paragraph paragraph, boolean newList) {
        ParagraphAttrCollection listFormat = paragraph.getParagraphProperties();
        ListLabelHelper label = ListLabelHelper.forParagraph(paragraph);
        ListLevel listLevel = label.getListLevel();
        if (CssValueParser.isOutlineLevelHeading(listFormat)) {
            return 0;
        } else if (listLevel.hasShape()) {
            return 2;
        } else if (options.isLayoutUpdated() && newList && label.getLabelValue() != 1 && ListNumberingProcessor.isNumberedStyle(listLevel.getNumberStyle())) {
            return 1;
        } else {
            return isTextualLevel(listLevel) ? 2 : 1;
        }
    }

    /**
     * One-character formats qualify only for the three listed characters when
     * StringUtil2.isSymbolFamily accepts them with the level's font. Two-character formats with
     * number styles 0 to 4 qualify when they are this level's own number followed by '.'. Longer
     * formats need an open list and a simple ordinal level.
     */
    private boolean isTextualLevel(ListLevel listLevel) {
        String format = listLevel.getNumberFormat();
        if (MessageFormatter.areEqual(format, "")) {
            return false;
        } else {
            FontRef fontName = (FontRef) listLevel.getRunAttrs().get(230);
            // A theme font or a missing font attribute gives a null family.
            String fontFamily = fontName != null && !fontName.isThemeFont() ? fontName.getName() : null;
            switch (format.length()) {
                case 1:
                    switch (format.charAt(0)) {
                        case 'o':
                        case '\uf0a7':
                        case '\uf0b7':
                            return StringUtil2.isSymbolFamily(String.valueOf(format.charAt(0)), fontFamily);
                        default:
                            return false;
                    }
                case 2:
                    switch (listLevel.getNumberStyle()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            return format
                                    .charAt(0) == listLevel.getLevelIndex() && format.charAt(1) == '.';
                        default:
                            return false;
                    }
                default:
                    return currentList() != null && isSimpleOrdinalLevel(listLevel);
            }
        }
    }

    /**
     * A level qualifies when its style is 0, its format is not empty, and its control characters
     * run 0, 1, 2 and so on in order, at least two of them, with this level being the last.
     * Controls 0 then 1 at level index 1 qualify; the same at level 0 does not, and neither do
     * controls 1 then 0.
     */
    private static boolean isSimpleOrdinalLevel(ListLevel listLevel) {
        if (listLevel.getNumberStyle() != 0) {
            return false;
        } else {
            String format = listLevel.getNumberFormat();
            if (MessageFormatter.areEqual(format, "")) {
                return false;
            } else {
                int deepestLevel = 0;

                int index;
                for (index = 0; index < format.length(); ++index) {
                    if (ListLevel.isControlChar(format.charAt(index))) {
                        // Each control character's code must equal the number of control
                        // characters seen before it.
                        if (format.charAt(index) != deepestLevel++) {
                            return false;
                        }
                    }
                }

                return deepestLevel > 1 && listLevel.getLevelIndex() == deepestLevel - 1;
            }
        }
    }

    private void closeListItem() {
        // An li is open only after writeListItem raised the list's count, so a list that was just
        // opened ends no li.
        if (currentList() != null && currentList().getNumber() > 0) {
            htmlWriter.getTreeBuilder().endElement("li");
            // Each li that is ended also pops one list margin from the node exporter.
            htmlWriter.getNodeExporter().popListMargin();
        }

    }

    final boolean isInsideParagraph() {
        return insideParagraph;
    }

    /**
     * Null when no list is open; currentListLevel and currentListId then return -1.
     */
    private ListLabelState currentList() {
        return listStack.size() > 0 ? listStack.peek() : null;
    }

    private int currentListLevel() {
        return currentList() != null ? currentList().getListLevel() : -1;
    }

    private int currentListId() {
        return currentList() != null ? currentList().getListFormat().getListId() : -1;
    }

    /**
     * Passed to hasOtherAttrs in writeLabelText as the attribute keys that are ignored when
     * deciding whether to add a font span.
     */
    private static int[] LIST_INDENT_STEPS = new int[]{30, 40, 50};
}
