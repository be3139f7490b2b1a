/*
 * Builds the result of a table-of-contents or table-of-figures field from its switches.
 * createResult removes bookmarks named by fields in the old result, then buildState parses the
 * switches into a TocState and TocCollector gathers outline entries from the main document. For
 * each entry, insertEntry adds a generated _Toc bookmark, a styled paragraph holding the relocated
 * entry text, an optional HYPERLINK, an optional SEQ prefix and a PAGEREF field. The TocState sits
 * in the settings field only between buildState and its dispose, so the members reading settings
 * rely on a build being in progress. updatePageNumbers later refreshes the PAGEREF fields already
 * in the result.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.BitSource;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.SplitFlags;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.Iterator;

public class FieldToc extends Field implements TocOptions, SwitchedField {
    /**
     * Works in two passes over the nodes from the separator to the end. The first pass returns
     * false if any type-37 field (handled as FieldPageRef) has no defined bookmark page, so
     * nothing is updated unless every such field can be. The second pass updates each of them.
     */
    public boolean updatePageNumbers() throws Exception {
        CursorRange entriesRange = new CursorRange(getSeparator(), true, getEnd(), true);
        for (Node n : entriesRange) {
            Field pageRefField;
            // The cast to FieldPageRef happens only after the type check, because && stops at the
            // first false test.
            if (n.getNodeType() == NodeType.FIELD_START && (pageRefField = ((FieldStart) n).getField()).getType() == 37
                    && !((FieldPageRef) pageRefField).isBookmarkPageDefined())
                return false;
        }
        for (Node n : entriesRange) {
            Field pageRefField;
            if (n.getNodeType() == NodeType.FIELD_START && (pageRefField = ((FieldStart) n).getField()).getType() == 37)
                pageRefField.update();
        }
        return true;
    }

    @Override
    final int getFieldKind() {
        return 2;
    }

    @Override
    final FieldCommand createResult() throws Exception {
        // Bookmarks referenced by SEQ, PAGEREF and HYPERLINK fields in the current result are
        // removed before new entries are built.
        removeFieldBookmarks();
        // insertParagraphAfterEnd sets this flag during buildEntries; the trailing paragraph is
        // removed below only when it is set.
        this.paragraphInserted = false;
        // The owner's lock is disposed in finally, so it is released even when buildEntries
        // throws.
        BitSource lifeSpan = getOwner().acquireLock();
        try {
            FieldCommand r;
            // A non-null command is an error or empty-result message and is returned as is, so the
            // trailing-paragraph removal below is not reached on that path.
            if ((r = buildEntries()) != null)
                return r;
        } finally {
            lifeSpan.dispose();
        }
        if (paragraphInserted)
            removeTrailingParagraph();
        // Entries have already been written into the document, so no further result text is
        // needed.
        return new NoOpCommand(this);
    }

    private FieldCommand buildEntries() throws Exception {
        // buildState stores the TocState in this.settings. Disposing it in finally sets settings
        // back to null, even on early returns.
        BitSource lifeSpan = buildState(this);
        try {
            DocumentBuilder builder = IndexFieldHelper.createFieldBuilder(this);
            // Once set, needsSeparator stops the paragraph insertion below.
            if (!getStart().precedingSiblingsMatch())
                needsSeparator = true;
            // rangeInvalid is set when any of the \l, \n or \o arguments fails to parse.
            if (this.settings.isRangeInvalid())
                return new TextWriteCommand(this, "Error! Not a valid heading level range.");
            OutlineLevelResolver resolver;
            // Outline level of the paragraph that holds the field end. A paragraph is inserted
            // after the end only when the field spans more than one paragraph, that level lies in
            // the \o range and no separator is needed.
            int resultPrefixLevel = (resolver = new OutlineLevelResolver(this)).resolveLevel(getEnd().getParentParagraph());
            if (getStart().getParentParagraph() != getEnd().getParentParagraph() &&
                    getHeadingLevelRangeParsed().isInRange(resultPrefixLevel) &&
                    !this.needsSeparator)
                insertParagraphAfterEnd(builder);
            ArrayList<OutlineEntry> entries;
            // An empty entry list produces the message from getEmptyResultMessage instead of
            // entries.
            if ((entries = TocCollector.collectEntries(getStart().getMainDocument(), this)).size() == 0)
                return new TextWriteCommand(this, getEmptyResultMessage());
            getFieldContext().applyTask(new ListLabelsUpdate(getStart().getMainDocument()));
            // List labels and page layout are updated through the field context; the layout task
            // is queued for pass 3.
            getFieldContext().applyTaskAtPass(new PageLayoutUpdate(
                        getStart().getMainDocument()),
                    3);
            // insertEntries is false when no entry could be inserted, for example when every
            // insertBookmark returned null; that case also yields the empty-result message.
            if (insertEntries(builder, entries))
                return null;
            return new TextWriteCommand(this, getEmptyResultMessage());
        } finally {
            lifeSpan.dispose();
        }
    }

    /**
     * Switch order matters: \l, \n and \o are parsed in that sequence, and an earlier failure
     * blocks the later ones. The returned state must be disposed by the caller to clear
     * owner.settings.
     */
    private static BitSource buildState(FieldToc owner) throws Exception {
        TocState state = new TocState(owner);
        applyLevelSwitch(state, owner, state.getEntryLevels(), "\\l");
        applyLevelSwitch(state, owner, state.getPageNumberOmitLevels(), "\\n");
        applyLevelSwitch(state, owner, state.getHeadingLevels(), "\\o");
        // Only the first character of the \f text is kept, as a character code.
        state.setEntryTypeCore(IndexFieldHelper.firstCharCode(owner.getFieldCodeInfo().getText("\\f", false)));
        // Without \f and without an \l argument, the entry-level range is reset.
        if (!owner.getIncludeTocEntryFields() && owner.getFieldCodeInfo().getArgument("\\l") == null)
            state.getEntryLevels().resetRange();
        addCustomStyles(state, owner);
        state.setPreserveLineBreaks(owner.getFieldCodeInfo().isKnown("\\x"));
        return state;
    }

    /**
     * Does nothing unless the switch is present and has an argument. rangeInvalid is sticky: once
     * true, isRangeInvalid short-circuits, so later ranges are not parsed and the flag stays true.
     * Example: if "\l" holds text that parseRange rejects, the \n and \o ranges are left unparsed.
     */
    private static void applyLevelSwitch(TocState state, Field owner, DigitRange range, String switchName) throws Exception {
        ArgumentEntry opt;
        if (owner.getFieldCodeInfo().isKnown(switchName) && (opt = owner.getFieldCodeInfo().getArgument(switchName)) != null) {
            boolean invalidValue;
            if (state.isRangeInvalid() || !range.parseRange(opt.getProcessedText(true))) {
                invalidValue = true;
            } else {
                invalidValue = false;
            }
            state.setRangeInvalid(invalidValue);
        }
    }

    private static void addCustomStyles(TocState state, FieldToc owner) throws Exception {
        String separator;
        // The document's custom separator is used when non-empty; otherwise the list separator
        // character from IntParser is used.
        if (!StringUtil2.isNotEmpty(separator = owner.getStart().getMainDocument().getFieldOptions().getCustomTocStyleSeparator()))
            separator = Character.toString(IntParser.getListSeparator());
        Iterable<String> customStyles = owner.getFieldCodeInfo().getValues("\\t");
        // Each \t occurrence is split on its own, and empty pieces are dropped, so doubled
        // separators add no names.
        for (String tValue : customStyles) {
            String customStylePairs;
            if (StringUtil2.isNotEmpty(customStylePairs = tValue))
                addStyleLevels(state, owner, MessageFormatter.split(customStylePairs, new String[] { separator }, SplitFlags.REMOVE_EMPTY_ENTRIES));
        }
    }

    /**
     * A style name followed by a valid digit takes that digit as its level; the digit is consumed
     * and the running level jumps to 9. A name without a number gets the running level only if the
     * style or its alternate exists, and the running level then grows by one up to 9. The last
     * element always gets level 1. Example: ["A","2","B","C"] gives A level 2 and B level 9 (if B
     * exists), then C level 1.
     */
    private static void addStyleLevels(TocState state, Field owner, String[] customStyles) {
        int level = 1;
        for (int i = 0; i < customStyles.length; i++) {
            String styleName;
            String alternateName = StyleAliasUtil.getAlternateName(styleName = MessageFormatter.trim(customStyles[i]));
            // The last element is assigned level 1 and ends the loop, whatever the running level
            // is.
            if (i == customStyles.length - 1) {
                addLevelPair(state, styleName, alternateName, 1);
                return;
            }
            // A number following a style name gives that style's level explicitly.
            int localLevel;
            if (DigitRange.isValidDigit(localLevel = IntParser.parse(MessageFormatter.trim(customStyles[i + 1])))) {
                i++;
                level = 9;
            } else if (owner.getStart().getDocument().getStyles().get(styleName) != null || (alternateName != null && owner
                    .getStart().getDocument().getStyles().get(alternateName) != null)) {
                localLevel = level;
                if (level < 9)
                    level++;
            }
            // When the next item is not a digit and the style is unknown, localLevel still holds
            // the failed parse result, so this test skips the name.
            if (DigitRange.isValidDigit(localLevel))
                addLevelPair(state, styleName, alternateName, localLevel);
        }
    }

    /**
     * The style name and its alternate name get the same level.
     */
    private static void addLevelPair(TocState state, String styleName, String altName, int level) {
        addLevel(state, styleName, level);
        addLevel(state, altName, level);
    }

    private static void addLevel(TocState state, String styleName, int level) {
        // A null or empty alternate name is silently skipped.
        if (MessageFormatter.isNullOrEmpty(styleName))
            return;
        // The first level given to a name wins; later duplicates are ignored.
        if (!state.getStyleLevels().containsKey(styleName))
            state.getStyleLevels().add(styleName, level);
    }

    /**
     * If the field end is the last node of its paragraph, nothing is done. Otherwise writeln
     * splits the paragraph at the node after the end, so the text following the field moves into a
     * new paragraph. That paragraph keeps a clone of the original paragraph properties. The
     * paragraph holding the field end is then cleared and takes the formatting copied from the new
     * paragraph.
     */
    private void insertParagraphAfterEnd(DocumentBuilder builder) throws Exception {
        if (getEnd().getNextSibling() == null)
            return;
        builder.moveTo(getEnd().getNextSibling());
        // The properties are cloned before writeln so that they can be put back on the new
        // paragraph after the split.
        ParagraphAttrCollection downlevelRevisionAttrs = (ParagraphAttrCollection) builder.getCurrentParagraph().getParagraphProperties().deepClone();
        builder.writeln();
        builder.getCurrentParagraph().setParagraphProperties(downlevelRevisionAttrs);
        Paragraph tocParagraphStart = builder.getCurrentParagraph();
        // Steps back to the paragraph that holds the field end, skipping markup nodes.
        builder.moveTo(builder.getCurrentParagraph().getPreviousNonMarkupSibling());
        builder.getParagraphFormat().clearFormatting();
        builder.getCurrentParagraph().getParagraphBreakFont().clearFormatting();
        tocParagraphStart.copyFormattingTo(builder.getCurrentParagraph());
        this.paragraphInserted = true;
    }

    /**
     * Undoes insertParagraphAfterEnd when the field result was written. A following paragraph with
     * children goes through NodeRemover.removeRangeJoined; an empty one is removed outright. If
     * nothing follows the end's paragraph, nothing changes.
     */
    private void removeTrailingParagraph() throws Exception {
        if (getEnd().getParentParagraph().getNextSibling() == null)
            return;
        Paragraph trailingParagraph;
        if ((trailingParagraph = (Paragraph)getEnd().getParentParagraph().getNextNonMarkupSibling()).hasChildNodes()) {
            NodeRemover.removeRangeJoined(trailingParagraph, true, trailingParagraph
                    .getFirstChild(), false, 2);
        } else {
            trailingParagraph.remove();
        }
    }

    /**
     * Collects every field under the given node and calls applyStyleToRuns on each type-13 field,
     * which the code treats as FieldToc.
     */
    static void updateNestedTocs(Node tocFieldRange) throws Exception {
        ArrayList<Field> fields = FieldMatchingVisitor.collectAllFields(tocFieldRange);
        for (Field field : fields) {
            if (field.getType() == 13)
                ((FieldToc)field).applyStyleToRuns();
        }
    }

    /**
     * Walks the result area (range 1). Any inline whose style's previous identifier is 85 gets
     * style identifier 85 set again; prepareUpdate works on the same identifier.
     */
    private void applyStyleToRuns() throws Exception {
        RangeNodeIterator walker = new RangeNodeIterator(getAreaRange(1));
        while (walker.search(true, true)) {
            Inline inline;
            if ((inline = NodeUtils.asType(walker.getCurrentNode(), Inline.class)) != null && inline.getFont()
                    .getStyle().getPreviousStyleIdentifier() == 85)
                inline.getFont().setStyleIdentifier(85);
        }
    }

    private void removeFieldBookmarks() throws Exception {
        ArrayList<Field> bookmarkFields;
        // The types passed here (37, 88, 12) match the three cases of getFieldBookmarkName, which
        // throws for any other type.
        if ((bookmarkFields = FieldMatchingVisitor.collectFieldsInRange(getAreaRange(1), true, 37, 88, 12)).size() == 0)
            return;
        // The set removes duplicate names, so each bookmark is looked up and removed once, even
        // when several fields name it.
        ItemCollection<String> bookmarkNames = new ObjectSet<String>(bookmarkFields.size());
        for (Field field : bookmarkFields) {
            String name;
            if (!MessageFormatter.isNullOrEmpty(name = getFieldBookmarkName(field)) && bookmarkNames.add(name)) {
                Bookmark b;
                if ((b = getFieldContext().getBookmark(name)) != null)
                    b.remove();
            }
        }
    }

    /**
     * SEQ and PAGEREF fields give their bookmark name; a hyperlink gives its sub-address.
     */
    private static String getFieldBookmarkName(Field field) throws Exception {
        switch (field.getType()) {
            case 12:
                return ((FieldSeq)field).getBookmarkName();
            case 37:
                return ((FieldPageRef)field).getBookmarkName();
            case 88:
                return ((FieldHyperlink)field).getSubAddress();
        }
        throw new IllegalArgumentException();
    }

    private boolean insertEntries(DocumentBuilder builder, ArrayList<OutlineEntry> entries) throws Exception {
        String[] existingBookmarks;
        // The names are sorted because generateBookmarkName finds collisions with a binary search.
        ArrayUtil.sort(existingBookmarks = getBookmarkNames());
        boolean result = false;
        for (OutlineEntry entry : entries)
            result = (insertEntry(builder, existingBookmarks, entry) || result);
        return result;
    }

    private String[] getBookmarkNames() {
        NodeCollection nodes;
        // Collects the names of all nodes of types 9 and 10 in the whole document, searching
        // deeply, and reads them through NamedItem.
        String[] overlappingNames = new String[(nodes = getStart().getDocument().getChildNodesByTypes(new int[] { 9, 10 }, true)).getCount()];
        for (int i = 0; i < nodes.getCount(); i++)
            overlappingNames[i] = ((NamedItem)nodes.get(i)).getName();
        return overlappingNames;
    }

    private boolean insertEntry(DocumentBuilder builder, String[] bookmarks, OutlineEntry entry) throws Exception {
        // A name is generated even if insertBookmark then fails, so that id is used up.
        String name = generateBookmarkName(bookmarks);
        CursorRange labelRange;
        if ((labelRange = entry.insertBookmark(name)) == null)
            return false;
        int styleId = getLevelStyleId(entry.getLevel(), isTableOfFigures());
        // The end paragraph's properties are saved before the field style and run attributes are
        // applied, then restored right after, so only the entry paragraph keeps the level style.
        ParagraphAttrCollection insertionAttrs = (ParagraphAttrCollection) getEnd().getParentParagraph().getParagraphProperties().deepClone();
        IndexFieldHelper.applyFieldStyle(this, builder, styleId);
        IndexFieldHelper.applyFieldRunAttrs(getStart().getMainDocument(), builder.getCurrentParagraph());
        getEnd().getParentParagraph().setParagraphProperties(insertionAttrs);
        builder.clearCurrentRunAttrs();
        // appendRun gives a temporary anchor node. The hyperlink, entry text and page number are
        // placed around it, and it is removed at the end.
        Node hyperlinkParent = IndexFieldHelper.appendRun(builder);
        Node displaySegment = insertHyperlinkField(hyperlinkParent, builder, name);
        // The entry text is relocated to displaySegment, which is the hyperlink field's end under
        // \h or the anchor otherwise. The builder then moves there to write the page number.
        writeEntry(entry, labelRange, displaySegment);
        builder.moveTo(displaySegment);
        builder.clearCurrentRunAttrs();
        writeEntryPageNumber(builder, entry, name);
        hyperlinkParent.remove();
        return true;
    }

    private void writeEntryPageNumber(DocumentBuilder builder, OutlineEntry entry, String name) throws Exception {
        // The tab stop is ensured even for entries whose page number is omitted.
        IndexFieldHelper.ensureTabStop(builder, getStart().getParentParagraph());
        // Precedence is (A && B) || C: the page number is omitted if \n is present and the level
        // lies in its range, or if the entry itself asks for it.
        if (isPageNumberOmittingLevelRangeSpecified() && this.settings.getPageNumberOmitLevels().isInRange(entry.getLevel()) || entry
                .getOmitPageNumber())
            return;
        // Only the first character of \p is used; without \p a tab separates the text from the
        // number.
        builder.write(StringUtil2.isNotEmpty(getEntrySeparator()) ?
                Character.toString(getEntrySeparator().charAt(0)) : ControlChar.TAB);
        if (!MessageFormatter.isNullOrEmpty(getPrefixedSequenceIdentifier())) {
            // Example: with \s "Chapter" and name "_Toc5" this inserts " SEQ Chapter _Toc5 \*
            // ARABIC " with "?" as its placeholder result, then the first character of \d or "-".
            builder.insertField(MessageFormatter.format(" SEQ {0} {1} \\* ARABIC ", new Object[] { getPrefixedSequenceIdentifier(),
                            name }),  "?");
            builder.write(
                    StringUtil2.isNotEmpty(getSequenceSeparator()) ?
                        Character.toString(getSequenceSeparator().charAt(0)) : "-");
            FieldResultResolver sfcPass;
            // The bookmark range is ensured only when a FieldResultResolver is found in the field
            // context.
            if ((sfcPass = (FieldResultResolver)getFieldContext().getFieldContext().find(FieldResultResolver.class)) != null)
                sfcPass.ensureBookmarkRange(name);
        }
        // Example: for "_Toc5" this inserts " PAGEREF _Toc5 \h ", which updatePageNumbers
        // refreshes later.
        builder.insertField(MessageFormatter.format(" PAGEREF {0} \\h ", new Object[] { name }),  "?");
        getFieldContext().setSourceName(name);
    }

    private Node insertHyperlinkField(Node anchorNode, DocumentBuilder builder, String bookmarkName) throws Exception {
        // With \h, the hyperlink is inserted at the anchor with an empty result, and its end node
        // becomes the destination for the entry text. Without \h, the anchor itself is the
        // destination.
        if (getInsertHyperlinks()) {
            builder.moveTo(anchorNode);
            Field hyperlinkField;
            return (hyperlinkField = builder.insertField(MessageFormatter.format(" HYPERLINK \\l \"{0}\" ", new Object[] { bookmarkName }),
                    "")).getEnd();
        }
        return anchorNode;
    }

    /**
     * One processor chain serves both relocations. For a FieldTC entry it limits processing to the
     * field's text range; TabRunTrimmer then handles tabs and line breaks by \w, \x, level and
     * figure mode, and the style mapper comes last. The entry's own label range, if any, is moved
     * first. The bookmarked range follows, with listeners that update nested fields, unwrap
     * composites and flatten math; finish is called after both moves.
     */
    private void writeEntry(OutlineEntry entry, CursorRange labelRange, Node destination) throws Exception {
        ChainedNodeProcessor cleaner = new ChainedNodeProcessor();
        FieldTC tcField;
        if ((tcField = NodeUtils.asType(entry, FieldTC.class)) != null) {
            CursorRange entryRange = tcField.getTextRange();
            cleaner.add(new FieldAwareNodeVisitor(entryRange, true));
        }
        TabRunTrimmer runCleaner = new TabRunTrimmer(getPreserveTabs(), this.settings.getPreserveLineBreaks(), entry.getLevel(), isTableOfFigures());
        cleaner.add(runCleaner);
        NodeMapper mapper = createEntryFormatter(entry);
        cleaner.add(mapper);
        CursorRange labelRange2;
        if ((labelRange2 = entry.getLabelRange()) != null)
            NodeRelocator.relocate(labelRange2, destination, cleaner);
        CompositeNodeListener composite = new CompositeNodeListener();
        composite.add(new NestedFieldUpdater(this, new TocEntryVisitor(mapper)));
        composite.add(new CompositeUnwrapper(28, 27));
        composite.add(new MathFlattener());
        NodeRelocator.relocateRange(labelRange, destination, cleaner, composite, new ListedFieldTypeFilter(84));
        runCleaner.finish();
    }

    /**
     * Collects OfficeMath nodes through the base collector and flattens only the top-level ones;
     * nested ones are reached by recursion in flattenMath.
     */
    static final class MathFlattener extends NodeCollector {
        MathFlattener() {
            super(35);
        }

        @Override
        protected final void collect(Node node, Node root) {
            if (!((OfficeMath)node).isTopLevel())
                return;
            super.collect(node, root);
        }

        @Override
        protected final void processNode(Node node) throws Exception {
            OfficeMath mathNode = (OfficeMath)node;
            flattenMath(mathNode);
        }

        private static void flattenMath(OfficeMath mathNode) throws Exception {
            // If a Run may sit directly in this math node, every descendant run replaces all its
            // children in document order. Otherwise the method recurses into direct OfficeMath
            // children. The array is taken before removeAllChildren so that the runs survive the
            // detach.
            if (mathNode.isValidChild(new Run(mathNode.getDocument()))) {
                Node[] children = mathNode.getChildNodes(NodeType.RUN, true).toArray();
                mathNode.removeAllChildren();
                for (Node child : children)
                    mathNode.appendChild(child);
            } else {
                Iterator i = mathNode.getChildNodes(NodeType.OFFICE_MATH, false).iterator();
                while (i.hasNext()) {
                    OfficeMath nestedMathNode = (OfficeMath)i.next();
                    flattenMath(nestedMathNode);
                }
            }
        }
    }

    @Override
    final void prepareUpdate() {
        // Removes run property 50 from each inline in the result area whose style identifier is
        // 85.
        for (Iterator<Node> iterator = getAreaRange(1).iterator(); iterator.hasNext(); ) {
            Inline styledInline;
            if ((styledInline = NodeUtils.asType(iterator.next(), Inline.class)) != null && styledInline.getFont()
                    .getStyleIdentifier() == 85)
                styledInline.getRunProperties().remove(50);
        }
    }

    private NodeMapper createEntryFormatter(OutlineEntry entry) throws Exception {
        // false is passed here, so the mapper uses the level style even for tables of figures,
        // while insertEntry's paragraph style uses 35.
        int styleId = getLevelStyleId(entry.getLevel(), false);
        // With \h, CharStyleApplier is used; otherwise InlineStyleMapper is used, both with the
        // same level style.
        if (getInsertHyperlinks()) {
            return new CharStyleApplier(styleId, getStart().getDocument().getStyles());
        }
        return new InlineStyleMapper(styleId, getStart().getDocument().getStyles());
    }

    private String getEmptyResultMessage() throws Exception {
        String message;
        // A \b switch whose bookmark cannot be resolved produces a bookmark error instead of the
        // entries message. A missing or empty argument gives "No bookmark name given"; any other
        // value gives "Bookmark not defined".
        if (isBookmarkRangeSpecified() && getRangeBookmark() == null) {
            ArgumentEntry bookmarkEntry;
            if (((bookmarkEntry = getFieldCodeInfo().getArgument("\\b")) == null || bookmarkEntry.ensureValue().getLength() == 0)) {
                message = "Error! No bookmark name given.";
            } else {
                message = "Error! Bookmark not defined.";
            }
        } else {
            message = !isTableOfFigures() ? "No table of contents entries found." : "No table of figures entries found.";
        }
        return message;
    }

    /**
     * Builds "_Toc" plus the main document's next id value and repeats until the name is not found
     * by binary search. existingBookmarks must therefore stay sorted; insertSorted keeps each
     * candidate in sorted order within the array's fixed length.
     */
    private String generateBookmarkName(String[] existingBookmarks) {
        String candidateName;
        boolean isOverlapping;
        do {
            candidateName = MessageFormatter.format("_Toc{0}", new Object[] {
                        getStart().getMainDocument().nextIdValue() });
            isOverlapping = (ArrayUtils.binarySearch(existingBookmarks, candidateName) >= 0);
            ArrayUtil.insertSorted(existingBookmarks, candidateName, 0, existingBookmarks.length);
        } while (isOverlapping);
        return candidateName;
    }

    /**
     * A table of figures always uses 35. Levels 1 to 9 map to 19 through 27, which is level + 18;
     * for example, level 4 gives 22. Any other level falls back to 19.
     */
    static int getLevelStyleId(int level, boolean isTableOfFigures) {
        if (isTableOfFigures)
            return 35;
        switch (level) {
            case 1:
                return 19;
            case 2:
                return 20;
            case 3:
                return 21;
            case 4:
                return 22;
            case 5:
                return 23;
            case 6:
                return 24;
            case 7:
                return 25;
            case 8:
                return 26;
            case 9:
                return 27;
        }
        return 19;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchString) {
        switch (knownSwitches.indexOf(switchString)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return 1;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return 2;
        }
        return 0;
    }

    @Deprecated
    public boolean isPageNumberOmittingLevelRangeSpecified() throws Exception {
        // Checks only that \n is present, not that its range parsed.
        return getFieldCodeInfo().isKnown("\\n");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public DigitRange getHeadingLevelRangeParsed() {
        // Reads settings, which is set only while buildState's TocState is alive.
        return this.settings.getHeadingLevels();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public DigitRange getTocEntryLevelRange() {
        return this.settings.getEntryLevels();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getEntryTypeCore() {
        return this.settings.getEntryTypeCore();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isHeadingLevelRangeSpecified() throws Exception {
        return getFieldCodeInfo().isKnown("\\o");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isEntryLevelRangeSpecified() throws Exception {
        return getFieldCodeInfo().isKnown("\\l");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isTableOfFigures() throws Exception {
        // Either \a or \c makes this a table of figures.
        return (getFieldCodeInfo().isKnown("\\a") || getFieldCodeInfo().isKnown("\\c"));
    }

    public String getBookmarkName() throws Exception {
        return getFieldCodeInfo().getText("\\b", false);
    }

    public void setBookmarkName(String value) throws Exception {
        getFieldCodeInfo().setText("\\b", value);
    }

    @Override
    public String getTableOfFiguresLabel() throws Exception {
        return getFieldCodeInfo().getText("\\c", false);
    }

    public void setTableOfFiguresLabel(String value) throws Exception {
        getFieldCodeInfo().setText("\\c", value);
    }

    @Override
    public String getCaptionlessTableOfFiguresLabel() throws Exception {
        return getFieldCodeInfo().getText("\\a", false);
    }

    public void setCaptionlessTableOfFiguresLabel(String value) throws Exception {
        getFieldCodeInfo().setText("\\a", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isBookmarkRangeSpecified() throws Exception {
        return getFieldCodeInfo().isKnown("\\b");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Bookmark getRangeBookmark() throws Exception {
        // Looks up the bookmark named by \b in the main document. It is treated as undefined
        // unless both its start and its end have a Body ancestor.
        Document doc = getStart().getMainDocument();
        Bookmark entryRange = null;
        if (getBookmarkName() != null)
            entryRange = doc.getRange().getBookmarks().get(getBookmarkName());
        if (entryRange != null &&
                (
                entryRange.getBookmarkStart().getAncestor(NodeType.BODY) == null || entryRange.getBookmarkEnd().getAncestor(NodeType.BODY) == null))
            entryRange = null;
        return entryRange;
    }

    public String getSequenceSeparator() throws Exception {
        return getFieldCodeInfo().getText("\\d", false);
    }

    public void setSequenceSeparator(String value) throws Exception {
        getFieldCodeInfo().setText("\\d", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getIncludeTocEntryFields() throws Exception {
        return getFieldCodeInfo().isKnown("\\f");
    }

    public String getEntryIdentifier() throws Exception {
        return getFieldCodeInfo().getText("\\f", false);
    }

    public void setEntryIdentifier(String value) throws Exception {
        getFieldCodeInfo().setText("\\f", value);
    }

    public boolean getInsertHyperlinks() throws Exception {
        return getFieldCodeInfo().isKnown("\\h");
    }

    public void setInsertHyperlinks(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\h", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getSkipTables() {
        return false;
    }

    public String getEntryLevelRange() throws Exception {
        return getFieldCodeInfo().getText("\\l", false);
    }

    public void setEntryLevelRange(String value) throws Exception {
        getFieldCodeInfo().setText("\\l", value);
    }

    public String getPageNumberOmittingLevelRange() throws Exception {
        return getFieldCodeInfo().getText("\\n", false);
    }

    public void setPageNumberOmittingLevelRange(String value) throws Exception {
        getFieldCodeInfo().setText("\\n", value);
    }

    public String getHeadingLevelRange() throws Exception {
        return getFieldCodeInfo().getText("\\o", false);
    }

    public void setHeadingLevelRange(String value) throws Exception {
        getFieldCodeInfo().setText("\\o", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getAreCustomStylesSpecified() throws Exception {
        return getFieldCodeInfo().isKnown("\\t");
    }

    public String getEntrySeparator() throws Exception {
        return getFieldCodeInfo().getText("\\p", false);
    }

    public void setEntrySeparator(String value) throws Exception {
        getFieldCodeInfo().setText("\\p", value);
    }

    public String getPrefixedSequenceIdentifier() throws Exception {
        return getFieldCodeInfo().getText("\\s", false);
    }

    public void setPrefixedSequenceIdentifier(String value) throws Exception {
        getFieldCodeInfo().setText("\\s", value);
    }

    public String getCustomStyles() throws Exception {
        return getFieldCodeInfo().getText("\\t", false);
    }

    public void setCustomStyles(String value) throws Exception {
        getFieldCodeInfo().setText("\\t", value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getLevelForCustomStyle(Paragraph paragraph, Style styleToLookUp) throws Exception {
        if (getUseParagraphOutlineLevel() && !DigitRange.isValidDigit(OutlineLevelResolver.getOutlineLevelOf(paragraph)))
            return -1;
        int customLevel;
        if (!IdMap.isMissing(
                customLevel = this.settings.getStyleLevels().get(styleToLookUp
                .getName())))
            return customLevel;
        for (String alias : styleToLookUp.splitAliases()) {
            if (!IdMap.isMissing(customLevel = this.settings.getStyleLevels().get(alias)))
                return customLevel;
        }
        return -1;
    }

    @Override
    public boolean getUseParagraphOutlineLevel() throws Exception {
        return getFieldCodeInfo().isKnown("\\u");
    }

    public void setUseParagraphOutlineLevel(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\u", value);
    }

    public boolean getPreserveTabs() throws Exception {
        return getFieldCodeInfo().isKnown("\\w");
    }

    public void setPreserveTabs(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\w", value);
    }

    public boolean getPreserveLineBreaks() throws Exception {
        return getFieldCodeInfo().isKnown("\\x");
    }

    public void setPreserveLineBreaks(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\x", value);
    }

    public boolean getHideInWebLayout() throws Exception {
        return getFieldCodeInfo().isKnown("\\z");
    }

    public void setHideInWebLayout(boolean value) throws Exception {
        getFieldCodeInfo().setSwitchValue("\\z", value);
    }

    static final class TocEntryVisitor implements NodeCallback {
        /**
         * Forwards each visited node to the mapper, with the node as both source and target.
         */
        public TocEntryVisitor(NodeMapper walker) {
            this.mapper = walker;
        }

        @Override
        public final void walk(Node node) throws Exception {
            this.mapper.mapNode(node, node, false, null);
        }

        private NodeMapper mapper;
    }

    /**
     * Per-build switch state. The constructor installs it as the owner's settings, and dispose
     * clears them again.
     */
    static final class TocState implements BitSource {
        TocState(FieldToc owner) {
            this.owner = owner;
            this.headingLevels = new DigitRange();
            this.entryLevels = new DigitRange();
            this.pageNumberOmitLevels = new DigitRange();
            // Maps style names to levels from \t; addLevel keeps the first level given to each
            // name.
            this.styleLevels = new IdMap(false);
            owner.settings = this;
        }

        final DigitRange getHeadingLevels() {
            return this.headingLevels;
        }

        final DigitRange getEntryLevels() {
            return this.entryLevels;
        }

        final DigitRange getPageNumberOmitLevels() {
            return this.pageNumberOmitLevels;
        }

        final boolean isRangeInvalid() {
            return this.rangeInvalid;
        }

        final void setRangeInvalid(boolean value) {
            this.rangeInvalid = value;
        }

        final int getEntryTypeCore() {
            return this.entryTypeCore;
        }

        final void setEntryTypeCore(int value) {
            this.entryTypeCore = value;
        }

        final boolean getPreserveLineBreaks() {
            return this.preserveLineBreaks;
        }

        final void setPreserveLineBreaks(boolean value) {
            this.preserveLineBreaks = value;
        }

        final IdMap getStyleLevels() {
            return this.styleLevels;
        }

        @Override
        public final void dispose() {
            this.owner.settings = null;
        }

        private boolean preserveLineBreaks;

        private int entryTypeCore;

        private IdMap styleLevels;

        private boolean rangeInvalid;

        private DigitRange pageNumberOmitLevels;

        private DigitRange entryLevels;

        private DigitRange headingLevels;

        private FieldToc owner;
    }

    /**
     * Non-null only between buildState and the dispose of its TocState.
     */
    private TocState settings;

    /**
     * The order of entries sets the result of getSwitchType, so inserting a switch shifts later
     * indices.
     */
    private static final KeywordTable knownSwitches = new KeywordTable(new String[] { "\\h", "\\u", "\\w", "\\x", "\\z", "\\a", "\\b", "\\c", "\\d", "\\f", "\\l", "\\n", "\\o", "\\p", "\\s", "\\t" });

    /**
     * Set by insertParagraphAfterEnd and reset at the start of each createResult.
     */
    private boolean paragraphInserted;

    /**
     * Set when the field start fails precedingSiblingsMatch; it blocks insertParagraphAfterEnd.
     */
    private boolean needsSeparator;
}
