package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.ConstantIndexer;
import tika.words.internal.DisposableNode;
import tika.words.internal.FieldValueCell;
import tika.words.internal.KeywordTable;
import tika.words.internal.LookupTable;
import tika.words.internal.StringBuilderUtil;
import tika.words.internal.StringTrimmer;
import tika.words.internal.StringUtil;

/**
 * Represents an INDEX field.
 */
public class FieldIndex extends Field implements TypeLookup {
    /**
     * Holds the settings and builder only while update2 generates entries. Every helper that reads
     * context runs inside that window and expects it to be non-null.
     */
    private ParseContext2 context;

    /**
     * Inserts the entries into the range where the index will start.
     */
    @Override
    final FieldUpdater3 update2() throws Exception {

        ParseError error;
        // parseSettings returns an object carrying the error, the parsed settings and the
        // bookmark. When there is an error, the field result becomes just the message text.
        if ((error = parseSettings(getUpdater())).hasError()) {
            return new TextField(this, error.getErrorMessage());
        }

        // A bookmark switch whose bookmark is missing or outside a body has already returned an
        // error above. So here the bookmark is non-null whenever settings.hasBookmark() is true.
        IndexSettings settings = error.getSource();
        FieldCodeNode root;
        if (settings.hasBookmark()) {
            Bookmark bookmark = error.getBookmark();
            root = FieldCodeNode.fromRange(settings, new NodeRange2(bookmark.getBookmarkStart(), false, bookmark.getBookmarkEnd(), false));
        } else {
            root = FieldCodeNode.fromDocument(settings, this.getStart().getDocument());
        }

        // An empty entry tree produces this fixed message rather than an empty result.
        if (!root.hasChildren()) {
            return new TextField(this, "No index entries found.");
        }

        // Runs before any entry is built, because insertPageNumbers looks sequence values up in
        // the updater's field tree when a sequence name is set.
        insertSequenceField(settings);
        // The scope is released in the finally block even when generation throws.
        DisposableNode disposable = getScope().acquire();
        try {
            DocumentBuilder builder = FieldUtils.beginField(this);
            // These placeholders are only overwritten and only read back when the columns switch
            // is present.
            final int UNSPECIFIED = 0;
            int columnCount = UNSPECIFIED, gap = UNSPECIFIED;
            if (settings.hasColumns()) {
                /// Temporarily use the specified number of columns when generating the field.
                SectionProperties sectionProps;
                // The current section's column count and spacing are saved before the section
                // break below changes them, so they can be put back afterwards.
                columnCount = (sectionProps = builder.getCurrentSection().getSectionProperties()).getColumnsCount();
                gap = sectionProps.getColumnSpacing();

                // This call applies the requested column count in a new section, with a spacing of
                // 720. Its name describes only the second call below.
                restoreColumns(builder, settings.getColumns(), 720);
            }

            // Created after the column section break, so the builder used for entries already sits
            // in the new section.
            context = new ParseContext2(settings, builder);
            // A null start run makes every top-level entry begin its own paragraph. Nesting starts
            // at level 1.
            insertEntries(null, root, 1);
            context = null;

            if (settings.hasColumns()) {
                /// Restore the original number of columns.
                builder.moveTo(getEnd());
                restoreColumns(builder, columnCount, gap);
            }
        } finally {
            disposable.dispose();
        }

        return new NoopField(this);
    }

    /**
     * Checks if the field can be updated.
     */
    private ParseError parseSettings(FieldUpdater2 updater) throws Exception {
        String error = null;
        IndexSettings source = null;
        Bookmark bookmark = null;

        // The location check comes first. IndexSettings is only constructed when the field start
        // lies inside a body.
        if (!isAllowedLocation(this.getStart())) {
            error = "Error! Index not allowed in footnote, endnote, header, footer, or comment.";
        } else if ((source = new IndexSettings(this)).hasLetterRange()
                && !source.hasValidLetterRange()) {
            error = "Error! Not a valid range of characters.";
        } else if (source.hasBookmark()) {
            // A bookmark that starts outside a body is treated like a missing one and gets the
            // same message.
            if ((bookmark = updater.getBookmark(source.getBookmarkName())) != null
                    && !isAllowedLocation(bookmark.getBookmarkStart())) {
                bookmark = null;
            }

            if (bookmark == null) {
                error = "Error! Bookmark not defined.";
            }
        }

        // On success the error text is null. When the location check fails, source and bookmark
        // are both null.
        return new ParseError(error, source, bookmark);
    }

    /**
     * @param node The node to check.
     * @return True if the node is located in a valid body of the document, False otherwise.
     */
    private static boolean isAllowedLocation(Node node) {
        // Nodes in footnotes, endnotes, headers, footers or comments have no BODY ancestor and are
        // rejected.
        if (node.findAncestorOfType(NodeType.BODY) != null) {
            return true;
        }

        return false;
    }

    /**
     * Evaluates this field through the updater when a sequence name is set.
     */
    private void insertSequenceField(IndexSettings settings) throws Exception {
        if (!settings.hasSequenceName()) {
            return;
        }

        // Evaluates this field once through the updater, then removes it from the updater's field
        // tree.
        OnceTask task = new OnceTask(getUpdater(), new FieldEvaluator(this));
        getUpdater().run(task);

        getUpdater().getFieldTree().removeFrom(this);
    }

    /**
     * Inserts a section break and sets the number of columns and their spacing.
     */
    private static void restoreColumns(DocumentBuilder builder, int columnCount, int gap) throws Exception {
        // The column settings below apply to the section that begins at this break.
        builder.insertSectionBreak(0);
        SectionProperties sectionProps;
        (sectionProps = builder.getCurrentSection().getSectionProperties()).setColumnsCount(columnCount);
        sectionProps.setColumnSpacing(gap);
    }

    /**
     * Inserts all the index entries and their sub-entries.
     */
    private void insertEntries(Node startRun, FieldCodeNode codeNode, int level) throws Exception {
        if (!codeNode.hasChildren()) {
            return;
        }

        // Letter headings appear only for top-level entries, and only when the heading switch is
        // set.
        final boolean useHeadings = level == 1 && context.getSource().hasHeading();
        // Levels above 9 throw here. Because the children check above comes first, a leaf at level
        // 10 returns quietly, while a level-10 node with children fails the whole update.
        final int subentryStyleId = getSubentryStyleId(level);

        // '\0' makes the first lettered entry get a heading, unless its index letter is itself
        // '\0'.
        char lastLetter = '\0';
        for (int i = 0; i < codeNode.getChildCount(); i++) {
            String name;
            int letterIndex;
            // A child name with no letter is not written as an entry and gets no heading. Its own
            // children are written one level deeper under the same start run.
            if ((letterIndex = StringUtil.findLetterIndex(name = codeNode.getChildName(i))) == -1) {
                insertEntries(startRun, codeNode.getChild(i), level + 1);
                continue;
            }

            if (useHeadings) {
                char letter = CharUtils.toIndexLetter(name.charAt(letterIndex));
                // A heading is emitted whenever the index letter differs from that of the previous
                // lettered entry at this level.
                if (lastLetter != letter) {
                    insertLetterHeading(letter);
                    lastLetter = letter;
                }
            }

            insertEntry(startRun, codeNode, level, i, subentryStyleId);
        }
    }

    /**
     * @param level The level of an entry.
     * @return The Index X style id, where X is the level of the entry.
     */
    private static int getSubentryStyleId(int level) {
        // Levels map one to one onto the styles Index 1 to Index 9.
        switch (level) {
            case 1:
                return StyleIdentifier.INDEX_1;
            case 2:
                return StyleIdentifier.INDEX_2;
            case 3:
                return StyleIdentifier.INDEX_3;
            case 4:
                return StyleIdentifier.INDEX_4;
            case 5:
                return StyleIdentifier.INDEX_5;
            case 6:
                return StyleIdentifier.INDEX_6;
            case 7:
                return StyleIdentifier.INDEX_7;
            case 8:
                return StyleIdentifier.INDEX_8;
            case 9:
                return StyleIdentifier.INDEX_9;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: subentryLevel");
        }
    }

    /**
     * Inserts the heading for the specified letter.
     */
    private void insertLetterHeading(char letter) throws Exception {
        FieldUtils.applyFieldStyle(this, context.getBuilder(), StyleIdentifier.INDEX_HEADING);
        FieldUtils.addRightTab(context.getBuilder(), null);

        Paragraph paragraph = context.getBuilder().getCurrentParagraph();
        FieldUtils.setDefaultRunAttributes(context.getBuilder().getDocument(), paragraph);
        // Keep-with-next keeps the heading on the same page as the first entry that follows it.
        paragraph.getParagraphAttrs().setKeepWithNext(true);

        String heading = context.getSource().formatHeading(letter);
        TextInserter.insertText(this, context.getBuilder(), heading);
    }

    /**
     * Inserts the specified index entry into the destination field's result.
     * <p/>
     * If startRun is null, a new paragraph is started for the entry.
     */
    private void insertEntry(Node startRun, FieldCodeNode codeNode, int level, int index, int subEntryStyleId) throws Exception {
        // With no start run, a fresh styled paragraph is opened and a placeholder run is appended.
        // The builder is moved onto that run, so the entry text goes in relative to it.
        if (startRun == null) {
            /// Beginning of a paragraph.
            FieldUtils.applyFieldStyle(this, context.getBuilder(), subEntryStyleId);
            FieldUtils.addRightTab(context.getBuilder(), null);
            startRun = FieldUtils.appendRun(context.getBuilder());
            context.getBuilder().moveTo(startRun);
        }

        FieldCodeNode subentry = codeNode.getChild(index);
        if (context.getSource().getRunSubentriesOnSameLine()) {
            // Run-in mode separators: ": " goes before the first level-2 subentry when the parent
            // has no page numbers, and "; " goes before every other non-top-level entry. For
            // example, "Fruit: apple; pear".
            if (index == 0 && level == 2 && !codeNode.hasFields()) {
                TextInserter.insertText(this, context.getBuilder(), ": ");
            } else if (level != 1) {
                TextInserter.insertText(this, context.getBuilder(), "; ");
            }
        }

        // Captured before copying. The node after it, or the paragraph's first child when startRun
        // was first, is the first node that applyFormatting inserts.
        Node before = startRun.getPreviousSibling();
        applyFormatting(subentry.getRange(), startRun, subEntryStyleId);

        Node after = before != null ? before.getNextSibling() : startRun.getParentNode().getFirstChild();

        /// Remove whitespace-only runs at the boundaries of the inserted range (after, beginEntry)
        /// and trim the outermost runs that remain.
        Node beginEntry = startRun.getPreviousSibling();
        // Leading whitespace is trimmed going forward from the first inserted run, and trailing
        // whitespace going backward from the last.
        removeEmptyRuns(after, beginEntry, true);
        removeEmptyRuns(beginEntry, after, false);

        insertPageNumbers(startRun, subentry, subEntryStyleId);

        // Without run-in, the placeholder is dropped and null is passed down, so each subentry
        // opens its own paragraph.
        if (!context.getSource().getRunSubentriesOnSameLine()) {
            /// Treat any subentries as a separate paragraph.
            startRun.remove();
            startRun = null;
        }

        insertEntries(startRun, subentry, level + 1);

        // In run-in mode, deeper levels keep writing before the same placeholder run. Only the
        // top-level call removes it, after all its subentries are in place.
        if (level == 1 && context.getSource().getRunSubentriesOnSameLine()) {
            /// Remove the last run after the whole read-in entry has been processed.
            startRun.remove();
        }
    }

    /**
     * Applies a series of node operations to the input range and inserts the formatted
     * copy before the given anchor node.
     */
    private void applyFormatting(NodeRange2 range, Node anchor, int defaultStyle) throws Exception {
        // The filters are chained in array order: spacing first, then style merging against the
        // document's styles.
        NodeReplacer[] filters = new NodeReplacer[2];
        filters[0] = new SpacingFilter(range);
        filters[1] = new StyleMerger2(defaultStyle, this.getStart().getDocument().getStyles());

        EntryInserter.insertInto(range, new ChainedRule(filters), anchor);
    }

    /**
     * Removes whitespace-only runs, walking from the first node in the given direction up to the last node,
     * and trims the first run that contains other text.
     */
    private static void removeEmptyRuns(Node first, Node last, boolean forward) throws Exception {
        Node current = first;
        // The walk stops at the first node that is not a run.
        while (current.getNodeType() == NodeType.RUN) {
            Run run = (Run) current;
            // The sibling is taken before removal, because a removed run no longer has siblings to
            // step to.
            current = current.getAdjacentSibling(forward);
            if (!StringUtil.isNullOrWhiteSpace(run.getText())) {
                // The first run with real text is trimmed only on the side facing the walk, and
                // the walk stops there.
                run.setText(forward ? StringTrimmer.trimStart(run.getText())
                        : StringTrimmer.trimEnd(run.getText()));
                return;
            }

            run.remove();
            // Stops after removing the last node, so the walk never passes the other boundary.
            if (run == last) {
                return;
            }
        }
    }

    /**
     * Copies a node range before an anchor. Inline nodes are cloned in order, and paragraph or row
     * boundaries are each turned into a single space run.
     */
    static final class EntryInserter {
        private Run pendingRun;
        private Run rowRun;
        private Row currentRow;
        private Node currentEntry;
        private Node anchorRun;
        private NodeRange2 settings;
        private NodeReplacer formatter;
        private Node anchor;
        private DocumentBase document;

        /**
         * The section, body and paragraph are never attached to the document. They only give the
         * scratch run a complete parent chain for the copy.
         */
        private EntryInserter(NodeRange2 settings, NodeReplacer formatter, Node anchor) throws Exception {
            DocumentBase document = anchor.getDocument();
            Run run = new Run(document);
            Paragraph paragraph = new Paragraph(document);
            Body body = new Body(document);
            Section section;
            (section = new Section(document)).appendChild(body);
            body.appendChild(paragraph);
            paragraph.appendChild(run);

            this.document = document;
            anchorRun = run;
            this.anchor = anchor;
            this.settings = settings;
            this.formatter = formatter;
        }

        public static void insertInto(NodeRange2 range, NodeReplacer formatter, Node anchor) throws Exception {
            EntryInserter helper;
            (helper = new EntryInserter(range, formatter, anchor)).process();
        }

        private void process() throws Exception {
            NodeRange2 range;
            // A null result means nothing was copied, so nothing is inserted.
            if ((range = DocumentSplitter.formatCopyDepth(this.settings, this.anchorRun, this.formatter, null, true, NodeType.CELL)) == null) {
                return;
            }

            /// Merge the resulting node range into the existing document by checking for
            /// paragraph or row boundaries.
            for (Node node : range) {
                // Descendants of an inline node already cloned whole are skipped, so they are not
                // inserted twice.
                if (isSameAsCurrent(node)) {
                    continue;
                }

                switch (node.getNodeType()) {
                    case NodeType.ROW:
                        handleRow((Row) node);
                        break;
                    case NodeType.PARAGRAPH:
                        handleParagraph((Paragraph) node);
                        break;
                    default:
                        // Nodes other than rows, paragraphs and inline nodes are dropped.
                        if (node instanceof InlineContext) {
                            handleSpecialNode(node);
                        }
                        break;
                }
            }
        }

        /**
         * Handles a paragraph that needs to be merged into the result of the destination
         * field.
         */
        private void handleParagraph(Paragraph paragraph) throws Exception {
            // A paragraph outside the current row ends that row. The row's space run is inserted
            // first.
            if (this.currentRow != null && paragraph.getParentRow() != this.currentRow) {
                // The paragraph is outside the current row, so flush the row run first.
                flushRowRun();
            }
            flushParagraphRun();
            // The space for a paragraph break is only inserted when a later paragraph or row
            // arrives. process never flushes after its loop, so the copied text gets no trailing
            // space.
            this.pendingRun = new Run(this.document, " ", paragraph.getParagraphBreakRunAttrs());
        }

        /**
         * Handles a row that needs to be merged into the result of the destination field.
         */
        private void handleRow(Row row) throws Exception {
            flushParagraphRun();
            flushRowRun();
            // A row is likewise marked by one pending space run.
            this.rowRun = new Run(document, " ");
            this.currentRow = row;
        }

        /**
         * Handles a node from the input range that needs to be preserved in the destination.
         */
        private void handleSpecialNode(Node entry) throws Exception {
            this.currentEntry = entry;
            // A deep clone is inserted, and the copied range's node stays where it is.
            insertNode(entry.deepClone(true));
        }

        /**
         * Checks if the node is part of an already processed
         * node that is being preserved in the destination.
         */
        private boolean isSameAsCurrent(Node node) {
            if (this.currentEntry == null) {
                return false;
            }

            if (!node.hasAncestor(this.currentEntry)) {
                return false;
            }

            return true;
        }

        /**
         * Inserts the node that represent the current paragraph.
         */
        private void flushParagraphRun() throws Exception {
            if (this.pendingRun == null) {
                return;
            }

            insertNode(this.pendingRun);
            this.pendingRun = null;
        }

        /**
         * Inserts the node that represent the current row.
         */
        private void flushRowRun() throws Exception {
            if (this.rowRun == null) {
                return;
            }

            insertNode(this.rowRun);
            this.currentRow = null;
            this.rowRun = null;
        }

        private void insertNode(Node node) throws Exception {
            // Each node goes directly before the anchor, so inserted nodes keep their order.
            this.anchor.getParentNode().insertBefore(node, this.anchor);
        }
    }

    /**
     * Inserts the page numbers for the index entry.
     */
    private void insertPageNumbers(Node anchor, FieldCodeNode subentry, int defaultStyle) throws Exception {
        if (!subentry.hasFields()) {
            return;
        }

        // The flag selects the separator. Off means the \e separator for the first number, and
        // each appended number turns it on so later ones use the \l list separator.
        context.disableFlag();

        IndexEntryInfo target;
        FieldPosition field;

        int lastTopNumber = -1, lastBottomNumber = -1;

        for (FieldPosition entry : subentry.getFields()) {
            // Entries with a page number replacement are written afterwards by
            // insertCrossReferences.
            if ((target = (field = entry).getAnchor()).hasPageNumberReplacement()) {
                continue;
            }

            // Without a sequence name both stay 0, and appendSequenceNumber ignores them.
            int first = 0, last = 0;
            if (context.getSource().hasSequenceName()) {
                ResultValue value = this.getUpdater().getFieldTree().lookup(field.getField());
                if (field.hasEnd()) {
                    // A field with an end yields a pair: the value for the start and the secondary
                    // value for the end.
                    IntOperand range = (IntOperand) value;
                    first = range.getValue();
                    last = range.getSecondary();
                } else {
                    first = (int) value.asDouble();
                }
            }

            // A new start index or sequence value ends the previous group. The -1 initial values
            // force this on the first entry, where the flush finds no pending target and does
            // nothing.
            if (field.getStartIndex() != lastTopNumber || first != lastBottomNumber) {
                this.flushPendingEntry(lastBottomNumber);
                lastTopNumber = field.getStartIndex();
                lastBottomNumber = first;
            }

            // Entries without a page-range bookmark, and collapsed ones, become the pending target
            // only when none is pending. Repeats are therefore written once.
            if (!target.hasPageRangeBookmarkName() || field.isCollapsed()) {
                if (!context.hasTarget()) {
                    context.setTarget(field);
                }
                continue;
            }

            if (field.hasEnd()) {
                insertPageRange(field, first, last);
            } else {
                // The bookmark is named, but the field has no end. The pending entry is written
                // first, then the error text.
                this.flushPendingEntry(first);
                insertBookmarkError(field, first);
            }
        }

        // Writes the last pending entry.
        this.flushPendingEntry(lastBottomNumber);
        // Cross references follow all page numbers of the entry.
        insertCrossReferences(anchor, subentry, defaultStyle);
    }

    /**
     * Flushes the pending entry, if any, using the specified sequence number.
     */
    private void flushPendingEntry(int topNumber) throws Exception {
        if (!context.hasTarget()) {
            return;
        }

        StringBuilder separator = createSeparatorBuilder();
        FieldPosition field = context.getTarget();
        // With no replacement argument, the last group's sequence value is used.
        appendSequenceNumber(separator, null, field, field.getStartIndex(), topNumber);

        appendPageNumbers(separator, field);
    }

    /**
     * Inserts a page range from the pending entry, or else the specified field, to the end of the specified field.
     */
    private void insertPageRange(FieldPosition field, int first, int last) throws Exception {
        FieldPosition target;
        if (context.hasTarget()) {
            target = context.getTarget();
        } else {
            target = field;
        }

        StringBuilder separator = createSeparatorBuilder();
        appendSequenceNumber(separator, null, target, target.getStartIndex(), first);
        appendText(separator, context.getSource().getPageRangeSeparator(), target.getAnchor(), null);
        appendSequenceNumber(separator, null, field, field.getEndIndex(), last);

        appendPageNumbers(separator, field);
    }

    /**
     * Inserts an error message where the end bookmark of a page range was not found.
     */
    private void insertBookmarkError(FieldPosition field, int first) throws Exception {
        StringBuilder separator = createSeparatorBuilder();
        // Writes the separator with no bold or italic before the error text.
        flushFormatted(separator, (IndexEntryInfo) null);

        ContentNode2 content;
        RunProperties2 previous = context.getBuilder().getCurrentRunAttrs();
        (content = context.getBuilder()).setRunAttr(60, BoolEx.TRUE);

        if (context.getBuilder().getDocument().getFieldOptions().isBidiTextSupportedOnUpdate()) {
            content.setRunAttr(250, BoolEx.TRUE);
        }

        TextInserter.insertText(this, context.getBuilder(), "Error! Not a valid bookmark in entry on page ");
        context.getBuilder().setCurrentRunAttrs(previous, false);

        appendSequenceNumber(separator, null, field, field.getStartIndex(), first);
        appendPageNumbers(separator, field);
    }

    /**
     * @return The StringBuilder object precalculated with the page separator value.
     */
    private StringBuilder createSeparatorBuilder() {
        String separator;
        // The flag chooses between the list separator and the page-number separator, as set up in
        // insertPageNumbers.
        if (context.getFlag()) {
            separator = context.getSource().getPageNumberListSeparator();
        } else {
            separator = context.getSource().getPageNumberSeparator();
        }

        return new StringBuilder(separator);
    }

    /**
     * Inserts the buffered page numbers with the formatting of the specified field.
     */
    private void appendPageNumbers(StringBuilder separator, FieldPosition field) throws Exception {
        flushFormatted(separator, field.getAnchor());
        context.enableFlag();
    }

    /**
     * Appends the SEQ field result to the entry.
     */
    private void appendSequenceNumber(StringBuilder builder, IndexEntryInfo formatting,
                                      FieldPosition field, int number, int replacement) throws Exception {
        // The number is formatted through the entry's field. With a sequence name, the text
        // becomes value, \d separator, then page: for value 3, separator "-" and page "12" it
        // reads "3-12".
        String first = field.getField().formatNumber(number);
        String topValue;

        if (context.getSource().hasSequenceName()) {
            topValue = Integer.toString(replacement);
        } else {
            topValue = first;
        }

        appendText(builder, topValue, null, field.getAnchor());
        if (context.getSource().hasSequenceName()) {
            StringBuilderUtil.append(builder, context.getSource().getSequenceSeparator());
            StringBuilderUtil.append(builder, first);
        }
    }

    /**
     * Appends formatted text to the entry.
     */
    private void appendText(StringBuilder builder, String text, IndexEntryInfo target, IndexEntryInfo source) throws Exception {
        // When bold or italic differ between source and target, the text buffered so far is
        // written out with the target's formatting before the new text is appended.
        if (isBold(source) != isBold(target)
                || isItalic(source) != isItalic(target)) {
            flushFormatted(builder, target);
        }

        StringBuilderUtil.append(builder, text);
    }

    /**
     * Inserts the current content of the specified StringBuilder object and formatting to the actual document.
     * <p/>
     * After the text is inserted, the buffer will be cleared.
     */
    private void flushFormatted(StringBuilder builder, IndexEntryInfo definition) throws Exception {
        // An empty buffer writes nothing.
        if (builder.length() == 0) {
            return;
        }

        String text = builder.toString();
        // The buffer is cleared before inserting, so callers can keep appending to it.
        builder.setLength(0);

        boolean bold = isBold(definition);
        boolean italic = isItalic(definition);
        if (!(bold || italic)) {
            TextInserter.insertText(this, context.getBuilder(), text);
            return;
        }

        // The builder's attributes are restored afterwards, so the toggles affect only this text.
        RunProperties2 previous = context.getBuilder().getCurrentRunAttrs();
        boolean supportsBidi = context.getBuilder().getDocument().getFieldOptions().isBidiTextSupportedOnUpdate();

        if (bold) {
            setRunFlag(context.getBuilder(), 60);
        }

        if (italic) {
            setRunFlag(context.getBuilder(), 70);
        }

        // The extra attributes are set only when the document's field options support bidi text on
        // update.
        if (bold && supportsBidi) {
            setRunFlag(context.getBuilder(), 250);
        }

        if (italic && supportsBidi) {
            setRunFlag(context.getBuilder(), 260);
        }

        TextInserter.insertText(this, context.getBuilder(), text);
        context.getBuilder().setCurrentRunAttrs(previous, false);
    }

    /**
     * Checks whether the specified entry is bold.
     */
    private static boolean isBold(IndexEntryInfo entry) {
        if (entry == null || !entry.isBold()) {
            return false;
        }

        return true;
    }

    /**
     * Checks whether the specified entry is italic.
     */
    private static boolean isItalic(IndexEntryInfo entry) {
        if (entry == null || !entry.isItalic()) {
            return false;
        }

        return true;
    }

    /**
     * Inverts the value of the specified run formatting entry on the document builder's current runs.
     */
    private static void setRunFlag(ContentNode2 builder, int runAttr) throws Exception {
        // Negates the current value rather than setting it, so an attribute that is already on is
        // turned off.
        builder.setRunAttr(runAttr, ((BoolEx) NodeUtils.getRunAttribute(builder, runAttr)).negate());
    }

    /**
     * Inserts any cross references of the sub-entry.
     */
    private void insertCrossReferences(Node anchor, FieldCodeNode entry, int defaultStyle) throws Exception {
        // Only nested entries carry cross references.
        if (!entry.isNested()) {
            return;
        }

        // Fields are walked from last to first.
        for (int i = entry.getFields().size() - 1; i >= 0; i--) {
            FieldPosition field;
            if ((field = entry.getFields().get(i)).getAnchor().hasPageNumberReplacement()) {
                insertCrossReference(anchor, field.getAnchor(), defaultStyle);
            }
        }
    }

    /**
     * Inserts a separator followed by the formatted cross reference.
     */
    private void insertCrossReference(Node anchor, IndexEntryInfo key, int defaultStyle) throws Exception {
        String separator;
        // Separator precedence: the list separator once a number has been written, then \e when
        // present, otherwise \k.
        if (context.getFlag()) {
            separator = context.getSource().getPageNumberListSeparator();
        } else if (hasPageNumberSeparator()) {
            separator = context.getSource().getPageNumberSeparator();
        } else {
            separator = context.getSource().getCrossReferenceSeparator();
        }

        TextInserter.insertText(this, context.getBuilder(), separator);
        applyFormatting(key.getPageRange(), anchor, defaultStyle);
        context.enableFlag();
    }

    /**
     * @return the bidi mode of the current INDEX field.
     */
    @Override
    final LookupTable getBidiMode() {
        Section section;
        // Assumes the field start lies inside a Section.
        return ConstantIndexer.of((section = (Section) getStart().getAncestor(NodeType.SECTION)).getSectionProperties().getBidi());
    }

    /**
     * @param updater The field updater used to access the fields and bookmarks in the document.
     */
    final boolean hasError(FieldUpdater2 updater) throws Exception {
        ParseError settings;
        // Re-parses the switches on every call. Nothing is cached.
        return (settings = parseSettings(updater)).hasError();
    }

    /**
     * @param switchName The name of the switch to get the type of.
     * @return A value that specifies the type of the switch with the specified name.
     */
    @ReservedForInternalUse
    @Override
    @Deprecated
    public int getSwitchType(String switchName) {
        // 1 marks the boolean switches \r and \y, which are set with setSwitch. 2 marks switches
        // that carry a value. Any other name gives 0. The case numbers are positions in
        // switchNames, so both lists must change together.
        switch (switchNames.indexOf(switchName)) {
            case 0: /// \r
            case 1: /// \y
                return 1;

            case 2: /// \b
            case 3: /// \c
            case 4: /// \d
            case 5: /// \e
            case 6: /// \f
            case 7: /// \g
            case 8: /// \h
            case 9: /// \k
            case 10: /// \l
            case 11: /// \p
            case 12: /// \s
            case 13: /// \z
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Specifies the name of the bookmark whose range the index is built from.
     */
    public String getBookmarkName() throws Exception {
        return getSwitches().getSwitchValue("\\b", false);
    }

    /**
     * Specifies the name of the bookmark whose range the index is built from.
     */
    public void setBookmarkName(String value) throws Exception {
        getSwitches().setSwitchValue("\\b", value);
    }

    /**
     * Specifies the number of columns into which to format the index.
     */
    public String getNumberOfColumns() throws Exception {
        return getSwitches().getSwitchValue("\\c", false);
    }

    /**
     * Specifies the number of columns into which to format the index.
     */
    public void setNumberOfColumns(String value) throws Exception {
        // The column count is stored as an integer switch, unlike the other value switches.
        getSwitches().setIntSwitchValue("\\c", value);
    }

    /**
     * @return A value indicating whether the index field has the \c switch.
     */
    final boolean hasNumberOfColumns() throws Exception {
        return getSwitches().isKnown("\\c");
    }

    /**
     * @return The value of the \c switch as a cell.
     */
    final FieldValueCell getNumberOfColumnsOption() throws Exception {
        return getSwitches().getSwitchAsCell("\\c");
    }

    /**
     * Specifies the separator placed between the sequence number and the page number.
     */
    public String getSequenceSeparator() throws Exception {
        return getSwitches().getSwitchValue("\\d", false);
    }

    /**
     * Specifies the separator placed between the sequence number and the page number.
     */
    public void setSequenceSeparator(String value) throws Exception {
        getSwitches().setSwitchValue("\\d", value);
    }

    /**
     * Specifies the separator placed between an index entry and its page number.
     */
    public String getPageNumberSeparator() throws Exception {
        return getSwitches().getSwitchValue("\\e", false);
    }

    /**
     * Specifies the separator placed between an index entry and its page number.
     */
    public void setPageNumberSeparator(String value) throws Exception {
        getSwitches().setSwitchValue("\\e", value);
    }

    /**
     * @return A value indicating whether the index field has the \e switch.
     */
    public boolean hasPageNumberSeparator() throws Exception {
        return getSwitches().isKnown("\\e");
    }

    /**
     * Specifies the entry type of the index entries the index is built from.
     */
    public String getEntryType() throws Exception {
        return getSwitches().getSwitchValue("\\f", false);
    }

    /**
     * Specifies the entry type of the index entries the index is built from.
     */
    public void setEntryType(String value) throws Exception {
        getSwitches().setSwitchValue("\\f", value);
    }

    /**
     * Specifies the separator placed between the first and the last page number of a page range.
     */
    public String getPageRangeSeparator() throws Exception {
        return getSwitches().getSwitchValue("\\g", false);
    }

    /**
     * Specifies the separator placed between the first and the last page number of a page range.
     */
    public void setPageRangeSeparator(String value) throws Exception {
        getSwitches().setSwitchValue("\\g", value);
    }

    /**
     * Specifies the heading placed before each group of entries that start with the same letter.
     */
    public String getHeading() throws Exception {
        return getSwitches().getSwitchValue("\\h", false);
    }

    /**
     * Specifies the heading placed before each group of entries that start with the same letter.
     */
    public void setHeading(String value) throws Exception {
        getSwitches().setSwitchValue("\\h", value);
    }

    /**
     * Specifies the separator placed between an index entry and its cross reference.
     */
    public String getCrossReferenceSeparator() throws Exception {
        return getSwitches().getSwitchValue("\\k", false);
    }

    /**
     * Specifies the separator placed between an index entry and its cross reference.
     */
    public void setCrossReferenceSeparator(String value) throws Exception {
        getSwitches().setSwitchValue("\\k", value);
    }

    /**
     * Specifies the separator placed between the page numbers of an index entry.
     */
    public String getPageNumberListSeparator() throws Exception {
        return getSwitches().getSwitchValue("\\l", false);
    }

    /**
     * Specifies the separator placed between the page numbers of an index entry.
     */
    public void setPageNumberListSeparator(String value) throws Exception {
        getSwitches().setSwitchValue("\\l", value);
    }

    /**
     * Specifies the range of letters to use in creating the index.
     */
    public String getLetterRange() throws Exception {
        return getSwitches().getSwitchValue("\\p", false);
    }

    /**
     * Specifies the range of letters to use in creating the index.
     */
    public void setLetterRange(String value) throws Exception {
        getSwitches().setSwitchValue("\\p", value);
    }

    /**
     * Specifies that every subentry in an index entry is to be placed on the same line as the preceding higher-level index entry.
     */
    public boolean getRunSubentriesOnSameLine() throws Exception {
        return getSwitches().isKnown("\\r");
    }

    /**
     * Specifies that every subentry in an index entry is to be placed on the same line as the preceding higher-level index entry.
     */
    public void setRunSubentriesOnSameLine(boolean value) throws Exception {
        getSwitches().setSwitch("\\r", value);
    }

    /**
     * Specifies the name of the sequence whose numbers are included with the page numbers.
     */
    public String getSequenceName() throws Exception {
        return getSwitches().getSwitchValue("\\s", false);
    }

    /**
     * Specifies the name of the sequence whose numbers are included with the page numbers.
     */
    public void setSequenceName(String value) throws Exception {
        getSwitches().setSwitchValue("\\s", value);
    }

    /**
     * @return A value indicating whether the index field has the \s switch.
     */
    public boolean hasSequenceName() throws Exception {
        return getSwitches().isKnown("\\s");
    }

    /**
     * Specifies whether to sort the index using the Yomi text of the entries.
     */
    public boolean getUseYomi() throws Exception {
        return getSwitches().isKnown("\\y");
    }

    /**
     * Specifies whether to sort the index using the Yomi text of the entries.
     */
    public void setUseYomi(boolean value) throws Exception {
        getSwitches().setSwitch("\\y", value);
    }

    /**
     * Specifies the language identifier used for the index.
     */
    public String getLanguageId() throws Exception {
        return getSwitches().getSwitchValue("\\z", false);
    }

    /**
     * Specifies the language identifier used for the index.
     */
    public void setLanguageId(String value) throws Exception {
        getSwitches().setSwitchValue("\\z", value);
    }

    // The switch names of this field, in the order used by getSwitchType.
    private static final KeywordTable switchNames = new KeywordTable("\\r",
            "\\y", "\\b", "\\c", "\\d",
            "\\e", "\\f", "\\g", "\\h",
            "\\k", "\\l", "\\p",
            "\\s", "\\z");
}
