/*
 * Builds and refreshes the result of a table-of-contents or table-of-figures field from its
 * switches, and exposes those switches as typed getters and setters. During buildResult,
 * createState parses the \l, \n, \o, \f, \t and \x switches into a TocState that is linked into
 * the field only until buildEntries disposes it. buildEntries then gathers entries through
 * TocBuilder and, for each entry, writes a bookmark, a styled paragraph, the copied entry text
 * (optionally inside a HYPERLINK field) and a PAGEREF field. updatePageNumbers only re-evaluates
 * the PAGEREF fields already in the result, and refreshNestedTocs re-applies a character style
 * inside every nested field of this kind.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DisposableNode;
import tika.words.internal.HashSetCollection;
import tika.words.internal.ItemCollection;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.StringSplitOptions;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

public class FieldToc extends Field implements TocFieldOptions, SwitchedField
{
    /**
     * Parsed switch state; non-null only while buildEntries runs, because the TocState constructor
     * sets it and dispose clears it, so every getter that reads it must be called within that
     * window.
     */
    private TocState state;
    /**
     * Set by insertTrailingParagraph; buildResult reads it after a successful build and removes
     * that paragraph again.
     */
    private boolean extraParagraphAdded;
    /**
     * Set when the field start is not preceded only by markers; it stops insertTrailingParagraph
     * from running, and nothing in this class clears it.
     */
    private boolean rangeUnresolved;

    /**
     * 更新目录字段中所有的页码引用
     */
    public boolean updatePageNumbers() throws Exception {
        // 只扫描分隔符到字段结束之间的结果区域
        FieldRange entryRange = new FieldRange(getSeparator(), true, getEnd(), true);

        // First pass only checks, so nothing is updated unless every type 37 field in the result
        // has a valid bookmark: one bad reference returns false with the result left as it was.
        for (Node node : entryRange) {
            // Only field-start nodes (type 22) lead to a field; every other node in the range is
            // skipped.
            if (node.getNodeType() != 22)
                continue;

            Field field = ((FieldStart) node).getField();
            // Type 37 fields are cast to FieldPageRef; other field types in the result are
            // ignored.
            if ((field.getType() != 37) || ((FieldPageRef) field).isBookmarkValid())
                continue;

            // 如果有页码引用字段引用了无效的书签，就不再更新
            return false;
        }

        // 遍历并更新所有的Field 37
        for (Node node : entryRange) {
            // Second pass runs only after the check succeeded, updating each type 37 field in
            // document order.
            if (node.getNodeType() != 22)
                continue;

            Field field = ((FieldStart) node).getField();
            if (field.getType() != 37)
                continue;

            // 更新页码
            field.update();
        }

        return true;
    }

    /**
     * Returns the TocState as a DisposableNode; because the constructor already stored it in
     * toc.state, the caller owns it and must dispose it to unlink it from the field.
     */
    private static DisposableNode createState(FieldToc toc) throws Exception {

        TocState state = new TocState(toc);

        // 获取使用的层级范围
        applyLevelSwitch(state, toc, state.getEntryRange(), "\\l");
        // Each range switch fills its own ValueRange; a parse failure on any of \l, \n or \o marks
        // the whole state invalid.
        applyLevelSwitch(state, toc, state.getPageNumberOmitRange(), "\\n");
        applyLevelSwitch(state, toc, state.getHeadingRange(), "\\o");

        // 获取条目类型标识符
        state.setEntryType(FieldUtils.firstCharCode(toc.getSwitchParser().getSwitchValue("\\f", false)));
        // Without \f and without \l, the entry range is reset so no level limit from TC entries
        // applies.
        if (!toc.getIncludeTocEntryFields() && toc.getSwitchParser().findSwitch("\\l") == null) {
            state.getEntryRange().reset();
        }

        parseCustomStyles(state, toc);

        // Stored in the state so writeEntry can pass it to the tab trimmer without reparsing the
        // switch.
        state.setPreserveLineBreaks(toc.getSwitchParser().isKnown("\\x"));

        return state;
    }

    /**
     * Does nothing when the switch is not known or has no value; otherwise the range parses the
     * switch's formatted text.
     */
    private static void applyLevelSwitch(TocState state, Field toc, ValueRange range, String switchName)
            throws Exception {
        if (!toc.getSwitchParser().isKnown(switchName)) {
            return;
        }

        FieldResult2 switchValue = toc.getSwitchParser().findSwitch(switchName);
        if (switchValue == null)
            return;

        // The invalid flag is sticky: once any earlier switch failed, later successful parses
        // cannot clear it, and parseRange is not even called.
        boolean invalid = state.isRangeInvalid() || !range.parseRange(switchValue.getFormattedText(true));
        state.setRangeInvalid(invalid);
    }

    private static void parseCustomStyles(TocState state, FieldToc toc) throws Exception {
        // The document's custom separator wins; when it is empty, the list separator character
        // from NumberParser is used instead.
        String separator = toc.getStart().getMainDocument().getFieldOptions().getCustomTocStyleSeparator();
        if (!StringUtil.hasText(separator)) {
            separator = Character.toString(NumberParser.getListSeparator());
        }

        // Every \t occurrence is processed, each with its own level counter, so styles from
        // separate \t switches restart numbering at 1.
        for (Object obj : toc.getSwitchParser().getAllSwitchValues("\\t")) {
            String descriptor = (String) obj;
            if (!StringUtil.hasText(descriptor))
                continue;

            // Empty pieces are dropped, so "Heading A,,2" with a comma separator yields ["Heading
            // A", "2"].
            String[] pairs = MessageFormatter.split(descriptor, new String[] {separator}, StringSplitOptions.REMOVE_EMPTY_ENTRIES);
            parseStyleLevels(state, toc, pairs);
        }
    }

    /**
     * Pairs a style name with the following token when that token is a valid level digit;
     * otherwise existing styles get consecutive levels from a counter starting at 1. Example
     * "Heading A,2,Quote": i=0 reads "2" as valid, skips it, adds Heading A at 2 and sets the
     * counter to 9; i=2 is the last token, so Quote is added at level 1.
     */
    private static void parseStyleLevels(TocState state, Field toc, String[] pairs) {
        int level = 1;

        for (int i = 0; i < pairs.length; i++) {
            String styleName = MessageFormatter.trim(pairs[i]);
            // Both the given name and its alternate form are registered, so a lookup by either
            // spelling finds the same level.
            String styleNameNoSpaces = StyleNameUtil.getAlternateName(styleName);

            // A trailing name without a following token is always registered at level 1, whatever
            // the counter holds.
            if (i == pairs.length - 1) {
                addEntryLevels(state, styleName, styleNameNoSpaces, 1);
                return;
            }

            int parsedLevel = NumberParser.parseInt(MessageFormatter.trim(pairs[i + 1]));
            if (ValueRange.isValidDigit(parsedLevel)) {
                // Consumes the level token so it is not read as a style name on the next
                // iteration.
                i++;
                level = 9;
            } else if (toc.getStart().getDocument().getStyles().get(styleName) != null
                    || (styleNameNoSpaces != null && toc.getStart().getDocument().getStyles().get(styleNameNoSpaces) != null)) {
                // 未给出层次时按顺序分配
                parsedLevel = level;
                // The counter stops at 9, so tenth and later unnumbered styles all share level 9.
                if (level < 9) {
                    level++;
                }
            }

            // A name whose next token is no valid digit and that matches no document style under
            // either spelling is skipped here.
            if (ValueRange.isValidDigit(parsedLevel)) {
                addEntryLevels(state, styleName, styleNameNoSpaces, parsedLevel);
            }
        }
    }

    private static void addEntryLevels(TocState state, String entryName, String altEntryName, int level) {
        addStyleLevel(state, entryName, level);
        addStyleLevel(state, altEntryName, level);
    }

    /**
     * Null or empty names (for example a missing alternate name) are ignored, and an existing
     * mapping is never overwritten, so the first level given for a style wins.
     */
    private static void addStyleLevel(TocState state, String styleName, int level) {
        if (MessageFormatter.isNullOrEmpty(styleName))
            return;

        if (!state.getStyleLevels().containsKey(styleName)) {
            state.getStyleLevels().add(styleName, level);
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getLevelForCustomStyle(Paragraph para, Style style) throws Exception {
        if (getUseParagraphOutlineLevel()) {
            int value = HeadingLevelResolver.getParagraphLevel(para);
            if (!ValueRange.isValidDigit(value))
                return -1;
        }

        // Tries the style's name first, then each alias, returning the first level that
        // PresetTypeMap does not mark as missing.
        int level = state.getStyleLevels().get(style.getName());
        if (!PresetTypeMap.isMissing(level))
            return level;

        String[] names = style.getAliasesCore();
        for (String name : names) {
            level = state.getStyleLevels().get(name);
            if (!PresetTypeMap.isMissing(level))
                return level;
        }

        // -1 means the style is not one of the \t custom styles.
        return -1;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getSkipTables() {
        return false;
    }

    @Override
    final int getFieldCategory() {
        return 2;
    }

    @Override
    final FieldResult buildResult() throws Exception {
        // Bookmarks referenced by fields already in the old result are removed first, so entries
        // written afterwards can get fresh bookmarks.
        removeDuplicateBookmarks();

        // The scope is disposed in finally, so it closes whether buildEntries returns a result,
        // returns null or throws.
        final DisposableNode scope = getScopeOwner().openScope();
        try {
            // A non-null result is an error or text result and is returned before any
            // trailing-paragraph cleanup; null means entries were written.
            FieldResult resut = buildEntries();
            if (resut != null)
                return resut;
        }
        finally {
            scope.dispose();
        }

        // Only on success is the paragraph added by insertTrailingParagraph removed again.
        if (extraParagraphAdded) {
            removeTrailingParagraph();
        }

        return new NoopField(this);
    }

    private FieldResult buildEntries() throws Exception {
        // 创建目录状态，结束时释放
        final DisposableNode state = createState(this);
        try {
            DocumentBuilder builder = FieldUtils.beginField(this);

            if (!getStart().precededOnlyByMarkers())
                rangeUnresolved = true;

            // Checked after createState so any failed \l, \n or \o switch ends the build with this
            // message before anything is written.
            if (this.state.isRangeInvalid())
                return new TextField(this, "Error! Not a valid heading level range.");

            // 查找结束位置所在段落的标题层次
            int level = new HeadingLevelResolver(this).resolveLevel(getEnd().getParentParagraph());

            // 如果起始和结束不在同一段落，且该层次在标题范围内
            // 需要在字段结束位置之后插入一个段落
            if ((getStart().getParentParagraph() != getEnd().getParentParagraph()) &&
                    (this.getHeadingLevelRangeParsed().isInRange(level)) &&
                    !rangeUnresolved) {
                // Only when the field spans paragraphs, the end paragraph's level falls in the
                // heading range and the start is not marked unresolved.
                insertTrailingParagraph(builder);
            }

            ArrayList entries = TocBuilder.build(getStart().getMainDocument(), this);
            // No entries gives the error text from getErrorMessage, which distinguishes a bad \b
            // bookmark from an empty table.
            if (entries.size() == 0) {
                return new TextField(this, getErrorMessage());
            }

            getUpdateContext().updateWith(new ListLabelUpdater(getStart().getMainDocument()));
            getUpdateContext().updateWithLevel(new PageLayoutUpdater(getStart().getMainDocument()), 3);
            // True means at least one entry was inserted; null then tells buildResult to keep the
            // written result.
            if (insertEntries(builder, entries)) {
                return null;
            }

            return new TextField(this, getErrorMessage());

        } finally {
            state.dispose();
        }
    }

    @Override
    final void clearInlineFormatting() {
        // Removes run property 50 from every inline in the result range whose font style
        // identifier is 85; other inlines are left untouched.
        for (Object obj : getNodeRange(1)) {
            Node node = (Node) obj;
            Inline inline = CollectionUtil.safeCast(node, Inline.class);
            if (inline == null) {
                continue;
            }

            if (inline.getFont().getStyleIdentifier() == 85) {
                inline.getRunPr().remove(50);
            }
        }
    }

    /**
     * Collects fields of types 37, 88 and 12 from the result range, and for each distinct
     * non-empty bookmark name removes the matching bookmark from the update context once.
     */
    private void removeDuplicateBookmarks() throws Exception {
        ArrayList fields = FieldWalker.collectFields(
                getNodeRange(1), true,
                37, 88, 12);

        if (fields.size() == 0)
            return;

        ItemCollection names = new HashSetCollection(fields.size());
        for (Object field1 : fields) {
            Field field = (Field) field1;
            String name = getBookmarkNameOf(field);

            // The name must be non-empty and reported as new by the set, so a repeated name does
            // not trigger a second lookup.
            if (!MessageFormatter.isNullOrEmpty(name)
                    && names.add(name)) {
                Bookmark bookmarek = getUpdateContext().getBookmark(name);
                // A name with no bookmark in the update context is skipped silently.
                if (bookmarek == null)
                    continue;

                bookmarek.remove();
            }
        }
    }

    /**
     * Maps each collected field type to the property holding its bookmark name; for type 88 that
     * is the hyperlink sub-address. Any other type throws, which removeDuplicateBookmarks cannot
     * reach because it only collects these three types.
     */
    private static String getBookmarkNameOf(Field field) throws Exception {
        switch (field.getType()) {
            case 12:
                return ((FieldSeq) field).getBookmarkName();
            case 37:
                return ((FieldPageRef) field).getBookmarkName();
            case 88:
                return ((FieldHyperlink) field).getSubAddress();
            default:
                throw new IllegalArgumentException();
        }
    }

    private boolean insertEntries(DocumentBuilder builder, ArrayList<OutlineEntry> entries) throws Exception {
        String[] styleNames = getStyleNames();
        // Sorted once per build and reused for every entry's bookmark-name check.
        ArrayUtil2.sort(styleNames);

        boolean any = false;
        for (OutlineEntry entry : entries) {
            // insertEntry is called before the || so that it runs for every entry; with any first,
            // short-circuiting would skip all entries after the first success.
            any = insertEntry(builder, styleNames, entry) || any;
        }

        return any;
    }

    private String[] getStyleNames() {
        // Collects nodes of types 9 and 10 anywhere in the document and keeps their names, so
        // generated bookmark names can avoid them.
        NodeCollection styles = getStart().getDocument().getChildNodesOfTypes(new int[] {9, 10}, true);
        String[] names = new String[styles.getCount()];

        for (int i = 0; i < styles.getCount(); i++) {
            names[i] = ((Named) styles.get(i)).getName();
        }
        return names;
    }

    /**
     * Returns false without writing anything when the entry cannot place its bookmark; otherwise
     * writes one styled paragraph with text, optional hyperlink and page number, and returns true.
     */
    private boolean insertEntry(DocumentBuilder builder, String[] styleNames, OutlineEntry entry) throws Exception {
        String name = generateBookmarkName(styleNames);
        FieldRange fieldRange = entry.insertBookmark(name);
        if (fieldRange == null)
            return false;

        // Tables of figures always use style id 35; contents entries map levels 1 to 9 onto ids 19
        // to 27.
        int styleId = getStyleIdForLevel(entry.getLevel(), isTableOfFigures());

        // The end paragraph's properties are cloned before styling the entry paragraph and
        // restored afterwards, so its formatting is the same after the entry is written.
        PropertyCollection2 lastParaProps = (PropertyCollection2) getEnd().getParentParagraph().getParaPr().deepClone();

        FieldUtils.applyFieldStyle(this, builder, styleId);
        FieldUtils.prepareEntryParagraph(getStart().getMainDocument(), builder.getCurrentParagraph());

        getEnd().getParentParagraph().setParaPr(lastParaProps);

        builder.resetRunAttrs();
        // A placeholder run gives the text copy and optional hyperlink a fixed anchor in the new
        // paragraph.
        Node run = FieldUtils.appendRun(builder);
        Node hyperlink = wrapInHyperlink(run, builder, name);

        writeEntry(entry, fieldRange, hyperlink);

        // The builder must move past the text or hyperlink end before writing, so the tab and page
        // number follow the entry text rather than precede it.
        builder.moveTo(hyperlink);
        builder.resetRunAttrs();

        writeEntryPageNumber(builder, entry, name);

        // 把之前的Run节点移除掉
        run.remove();
        return true;
    }

    private void insertTrailingParagraph(DocumentBuilder builder) throws Exception {
        // Without a node after the field end there is nowhere to split, so no paragraph is added
        // and the flag stays false.
        if (getEnd().getNextSibling() == null)
            return;

        builder.moveTo(getEnd().getNextSibling());

        // The current paragraph's properties are cloned before writeln and given to the new
        // paragraph, which keeps the original formatting after the field.
        PropertyCollection2 paraProperties = (PropertyCollection2)
                builder.getCurrentParagraph().getParaPr().deepClone();

        builder.writeln();
        builder.getCurrentParagraph().setParaPr(paraProperties);

        Paragraph newParagraph = builder.getCurrentParagraph();
        // The builder moves back to the paragraph before the break, whose paragraph and break-font
        // formatting are cleared; the new paragraph is then synced with it.
        builder.moveTo(builder.getCurrentParagraph().getPreviousSiblingSkippingMarkers());

        builder.getParagraphFormat().clearFormatting();
        builder.getCurrentParagraph().getParagraphBreakFont().clearFormatting();

        newParagraph.syncFormattingWith(builder.getCurrentParagraph());

        // Records the insertion so buildResult can undo it after a successful build.
        extraParagraphAdded = true;
    }

    private void removeTrailingParagraph() throws Exception {
        if (getEnd().getParentParagraph().getNextSibling() == null)
            return;

        // Skips markers to reach the paragraph after the field end; when it has content, a mode 2
        // range removal is used from its first child instead of deleting the whole paragraph.
        Paragraph paragraph = (Paragraph) getEnd().getParentParagraph().getNextSiblingSkippingMarkers();
        if (paragraph.hasChildNodes()) {
            NodeRemover.removeRangeInMode(paragraph, true, paragraph.getFirstChild(), false, 2);
        } else {
            paragraph.remove();
        }
    }

    private Node wrapInHyperlink(Node run, DocumentBuilder builder, String bookmarkName) throws Exception {
        if (getInsertHyperlinks()) {
            builder.moveTo(run);
            // Inserts a field at the run such as HYPERLINK \l "_Toc7" with empty result and
            // returns its end node, so entry text is written before that end; without \h the bare
            // run is the destination.
            return builder.insertField(MessageFormatter.format(" HYPERLINK \\l \"{0}\" ", bookmarkName), "").getEnd();
        }

        return run;
    }

    private void writeEntry(OutlineEntry entry, FieldRange sourceRange, Node destNode) throws Exception {
        // Rules run in order on each copied run: TC entries first keep only their result range,
        // then tabs and line breaks are trimmed, then entry style formatting is applied.
        ChainedRule rules = new ChainedRule();

        FieldTC tc = CollectionUtil.safeCast(entry, FieldTC.class);
        if (tc != null)
            rules.addRule(new FieldAwareRunProcessor(tc.getResultRange(), true));

        TabRunTrimmer tabRemover = new TabRunTrimmer(
                getPreserveTabs(), state.getPreserveLineBreaks(), entry.getLevel(), isTableOfFigures());
        rules.addRule(tabRemover);

        NodeReplacer entryFormatter = createEntryFormatter(entry);
        rules.addRule(entryFormatter);

        FieldRange labelRange = entry.getLabelRange();
        if (labelRange != null) {
            // An entry label, when present, is written before the copied entry text using the same
            // rules.
            DocumentSplitter.formatNode(labelRange, destNode, rules);
        }

        CompositeListener listener = new CompositeListener();
        // Nested fields are updated and formatted with the same entry formatter, nodes of types 28
        // and 27 are unwrapped and top-level math is flattened while copying.
        listener.addListener(new NestedFieldUpdater(this, new TocNodeVisitor(entryFormatter)));
        listener.addListener(new Unwrapper(28, 27));
        listener.addListener(new MathUnwrapper());

        DocumentSplitter.formatCopyWith(
                sourceRange, destNode, rules, listener, new FieldTypeSetFilter(84));
        // Called after the copy so the trimmer can finish its work once it has seen every run.
        tabRemover.finish();
    }

    private void writeEntryPageNumber(DocumentBuilder builder, OutlineEntry entry, String bookmarkName) throws Exception {
        FieldUtils.addRightTab(builder, getStart().getParentParagraph());

        // Page numbers are omitted when \n is given and covers the entry's level, or when the
        // entry itself asks for it; the second line just ORs the two conditions.
        boolean omit = isPageNumberOmittingLevelRangeSpecified() && state.getPageNumberOmitRange().isInRange(entry.getLevel());
        omit = !omit && !entry.getOmitPageNumber() ? false : true;

        if (omit)
            return;

        // Only the first character of \p is used, so "..." writes a single "."; an empty or absent
        // \p writes a tab.
        builder.write(StringUtil.hasText(getEntrySeparator()) ? Character.toString(getEntrySeparator().charAt(0)) : ControlChar.TAB);
        if (!MessageFormatter.isNullOrEmpty(getPrefixedSequenceIdentifier())) {
            // With \s "Chapter" and bookmark _Toc5 this writes SEQ Chapter _Toc5 \* ARABIC
            // followed by the first character of \d, or "-" when \d is empty.
            builder.insertField(MessageFormatter.format(" SEQ {0} {1} \\* ARABIC ", getPrefixedSequenceIdentifier(), bookmarkName), "?");
            builder.write(StringUtil.hasText(getSequenceSeparator())
                    ? Character.toString(getSequenceSeparator().charAt(0)) : "-");

            // When a FieldEvaluator is present in the update context's field tree, it ensures the
            // bookmark exists.
            FieldEvaluator evaluator = (FieldEvaluator) getUpdateContext().getFieldTree().findByType(FieldEvaluator.class);
            if (evaluator != null)
                evaluator.ensureBookmark(bookmarkName);
        }

        // The PAGEREF field with \h targets the entry's own bookmark; "?" is its initial result
        // text.
        builder.insertField(MessageFormatter.format(" PAGEREF {0} \\h ", bookmarkName), "?");
        getUpdateContext().setFormatString(bookmarkName);
    }

    private String getErrorMessage() throws Exception {
        // A known \b switch whose bookmark cannot be resolved yields one of two bookmark errors,
        // chosen by whether the switch was found with a source range without content.
        if (isBookmarkRangeSpecified() && getRangeBookmark() == null) {
            FieldResult2 range = getSwitchParser().findSwitch("\\b");
            boolean undefined = range != null && !range.getSourceRange().hasContent();
            return undefined ? "Error! Bookmark not defined." : "Error! No bookmark name given.";
        }

        return !isTableOfFigures() ? "No table of contents entries found." : "No table of figures entries found.";
    }

    private NodeReplacer createEntryFormatter(OutlineEntry entry) throws Exception {
        int styleId = getStyleIdForLevel(entry.getLevel(), false);

        // With \h the default style is applied to the copied runs; otherwise properties are copied
        // through InheritedPropertyCopier, both using the level's contents style id.
        if (getInsertHyperlinks())
            return new DefaultStyleApplier(styleId, getStart().getDocument().getStyles());

        return new InheritedPropertyCopier(styleId, getStart().getDocument().getStyles());
    }

    /**
     * Draws "_Toc" plus the main document's next unique id, for example "_Toc12", and draws again
     * while the name equals a style name.
     */
    private String generateBookmarkName(String[] styleNames) {
        String name;

        while (true) {
            name = MessageFormatter.format("_Toc{0}", getStart().getMainDocument().nextUniqueId2());
            boolean found = ArrayUtil.indexOf(styleNames, name) >= 0;
            ArrayUtil2.binarySearch(styleNames, name, 0, styleNames.length);
            if (!found)
                break;
        }

        return name;
    }

    /**
     * Level 3 gives 21, level 9 gives 27, and levels outside 1 to 9 such as 0 or 10 fall back to
     * 19; captionBased returns 35 whatever the level.
     */
    static int getStyleIdForLevel(int level, boolean captionBased) {
        if (captionBased)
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
            default:
                return 19;
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        switch (SWITCHES.indexOf(switchName)) {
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

            default:
                return 0;
        }
    }

    /**
     * Walks every field from start and calls applyHeadingStyle on each type 13 field, cast to
     * FieldToc.
     */
    static void refreshNestedTocs(Node start) throws Exception {
        for (Object obj : FieldWalker.collectAllFields(start)) {
            Field field = (Field) obj;
            if (field.getType() == 13) {
                ((FieldToc) field).applyHeadingStyle();
            }
        }
    }

    /**
     * Inlines in the result whose font style has identifier 85 get that identifier set on the font
     * itself, so it is stored directly on the run.
     */
    private void applyHeadingStyle() throws Exception {
        NodeIterator iter = new NodeIterator(getNodeRange(1));

        while (iter.advance(true, true)) {
            Inline inline = CollectionUtil.safeCast(iter.getCurrentNode(), Inline.class);
            if (inline == null || inline.getFont().getStyle().getStyleIdentifierCore() != 85) {
                continue;
            }

            inline.getFont().setStyleIdentifier(85);
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ValueRange getHeadingLevelRangeParsed() {
        // Reads the parsed state, so it is valid only while buildEntries holds a TocState.
        return state.getHeadingRange();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ValueRange getTocEntryLevelRange() {
        return state.getEntryRange();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getIncludeTocEntryFields() throws Exception {
        // Inclusion of TC entry fields depends only on whether \f is known, not on its value.
        return getSwitchParser().isKnown("\\f");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getEntryTypeCore() {
        return state.getEntryTypeCore();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isHeadingLevelRangeSpecified() throws Exception {
        return getSwitchParser().isKnown("\\o");
    }

    @Deprecated
    public boolean isPageNumberOmittingLevelRangeSpecified() throws Exception {
        return getSwitchParser().isKnown("\\n");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isEntryLevelRangeSpecified() throws Exception {
        return getSwitchParser().isKnown("\\l");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean getAreCustomStylesSpecified() throws Exception {
        return getSwitchParser().isKnown("\\t");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isTableOfFigures() throws Exception {
        // Either \a or \c makes the field a table of figures, which changes style ids and the
        // empty-result message.
        return getSwitchParser().isKnown("\\a")
                || getSwitchParser().isKnown("\\c");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isBookmarkRangeSpecified() throws Exception {
        return getSwitchParser().isKnown("\\b");
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Bookmark getRangeBookmark() throws Exception {
        // The bookmark named by \b is looked up in the main document and discarded when its start
        // or end has no ancestor of type 3.
        Document doc = getStart().getMainDocument();
        Bookmark bookmark = null;
        if (getBookmarkName() != null) {
            bookmark = doc.getRange().getBookmarks().get(getBookmarkName());
        }

        if (bookmark != null &&
                (bookmark.getBookmarkStart().getAncestor(3) == null
                        || bookmark.getBookmarkEnd().getAncestor(3) == null)) {
            bookmark = null;
        }

        return bookmark;
    }

    public String getBookmarkName() throws Exception {
        // Each string property reads its switch's value through getSwitchValue and writes it
        // through setSwitchValue; the boolean properties only test or set whether the switch is
        // present.
        return this.getSwitchParser().getSwitchValue("\\b", false);
    }

    public void setBookmarkName(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\b", value);
    }

    @Override
    public String getTableOfFiguresLabel() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\c", false);
    }

    public void setTableOfFiguresLabel(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\c", value);
    }

    @Override
    public String getCaptionlessTableOfFiguresLabel() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\a", false);
    }

    public void setCaptionlessTableOfFiguresLabel(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\a", value);
    }

    public String getSequenceSeparator() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\d", false);
    }

    public void setSequenceSeparator(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\d", value);
    }

    public String getEntryIdentifier() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\f", false);
    }

    public void setEntryIdentifier(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\f", value);
    }

    public boolean getInsertHyperlinks() throws Exception {
        return this.getSwitchParser().isKnown("\\h");
    }

    public void setInsertHyperlinks(boolean value) throws Exception {
        this.getSwitchParser().setSwitch("\\h", value);
    }

    public String getEntryLevelRange() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\l", false);
    }

    public void setEntryLevelRange(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\l", value);
    }

    public String getPageNumberOmittingLevelRange() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\n", false);
    }

    public void setPageNumberOmittingLevelRange(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\n", value);
    }

    public String getHeadingLevelRange() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\o", false);
    }

    public void setHeadingLevelRange(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\o", value);
    }

    public String getEntrySeparator() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\p", false);
    }

    public void setEntrySeparator(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\p", value);
    }

    public String getPrefixedSequenceIdentifier() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\s", false);
    }

    public void setPrefixedSequenceIdentifier(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\s", value);
    }

    public String getCustomStyles() throws Exception {
        return this.getSwitchParser().getSwitchValue("\\t", false);
    }

    public void setCustomStyles(String value) throws Exception {
        this.getSwitchParser().setSwitchValue("\\t", value);
    }

    @Override
    public boolean getUseParagraphOutlineLevel() throws Exception {
        return this.getSwitchParser().isKnown("\\u");
    }

    public void setUseParagraphOutlineLevel(boolean value) throws Exception {
        this.getSwitchParser().setSwitch("\\u", value);
    }

    public boolean getPreserveTabs() throws Exception {
        return this.getSwitchParser().isKnown("\\w");
    }

    public void setPreserveTabs(boolean value) throws Exception {
        this.getSwitchParser().setSwitch("\\w", value);
    }

    public boolean getPreserveLineBreaks() throws Exception {
        return this.getSwitchParser().isKnown("\\x");
    }

    public void setPreserveLineBreaks(boolean value) throws Exception {
        this.getSwitchParser().setSwitch("\\x", value);
    }

    public boolean getHideInWebLayout() throws Exception {
        return this.getSwitchParser().isKnown("\\z");
    }

    public void setHideInWebLayout(boolean value) throws Exception {
        this.getSwitchParser().setSwitch("\\z", value);
    }

    /**
     * Lets NestedFieldUpdater apply the entry formatter to each visited node, replacing the node
     * with itself.
     */
    static final class TocNodeVisitor implements NodeHandler {
        // 用于替换节点的条目格式化器
        private NodeReplacer entryFormatter;

        public TocNodeVisitor(NodeReplacer entryFormatter) {
            this.entryFormatter = entryFormatter;
        }

        @Override
        public final void visit(Node node) throws Exception {
            entryFormatter.replaceNode(node, node, false, null);
        }
    }

    /**
     * Collects nodes of type 35 as OfficeMath, keeping only top-level ones so nested math is
     * handled by recursion rather than collected twice.
     */
    static final class MathUnwrapper extends NodeCollector {
        MathUnwrapper() {
            super(35);
        }

        @Override
        protected final void addNode(Node node, Node range) {
            OfficeMath math = (OfficeMath) node;
            if (!math.isTopLevel())
                return;

            super.addNode(node, range);
        }

        @Override
        protected final void collect(Node node) throws Exception {
            unwrapMath((OfficeMath) node);
        }

        /**
         * When the math can hold a Run, all descendant nodes of type 21 become its direct children
         * in order; otherwise each direct child math is flattened the same way.
         */
        private static void unwrapMath(OfficeMath math) throws Exception {
            if (math.canContain(new Run(math.getDocument()))) {
                Node[] nodes = math.getChildNodes(21, true).toArray();
                math.removeAllChildren();
                for (Node node : nodes) {
                    math.appendChild(node);
                }
            } else {
                for (Object obj : math.getChildNodes(35, false)) {
                    unwrapMath((OfficeMath) obj);
                }
            }
        }
    }

    /**
     * Holds the parsed ranges, entry type, line-break flag and custom style levels for one build,
     * and owns the link from the field to itself.
     */
    static final class TocState implements DisposableNode {
        private ValueRange headingRange;
        private ValueRange entryRange;
        private ValueRange pageNumberOmitRange;
        private boolean rangeInvalid;
        private int entryType;
        private boolean preserveLineBreaks;
        private PresetTypeMap styleLevels;
        private FieldToc toc;

        TocState(FieldToc toc) {
            this.toc = toc;
            headingRange = new ValueRange();
            entryRange = new ValueRange();
            pageNumberOmitRange = new ValueRange();
            styleLevels = new PresetTypeMap(false);

            // Linking in the constructor makes the state visible to the field's getters before
            // createState returns.
            toc.state = this;
        }

        // 进入目录的标题层次
        final ValueRange getHeadingRange() {
            return headingRange;
        }

        // 目录条目的层次
        final ValueRange getEntryRange() {
            return entryRange;
        }

        // 省略了页码的层次
        final ValueRange getPageNumberOmitRange() {
            return pageNumberOmitRange;
        }

        // 范围是否无效
        final boolean isRangeInvalid() {
            return rangeInvalid;
        }

        final void setRangeInvalid(boolean value) {
            rangeInvalid = value;
        }

        final int getEntryTypeCore() {
            return entryType;
        }

        final void setEntryType(int value) {
            entryType = value;
        }

        final boolean getPreserveLineBreaks() {
            return preserveLineBreaks;
        }

        final void setPreserveLineBreaks(boolean value) {
            preserveLineBreaks = value;
        }

        final PresetTypeMap getStyleLevels() {
            return styleLevels;
        }

        @Override
        public final void dispose() {
            // Unlinks the state, so the field's range and entry-type getters cannot be used after
            // a build ends.
            toc.state = null;
        }
    }

    /**
     * Order matters: getSwitchType maps positions 0 to 4 and 5 to 15 to different switch types.
     */
    private static final KeywordTable SWITCHES = new KeywordTable(
            "\\h",
            "\\u",
            "\\w",
            "\\x",
            "\\z",
            "\\a",
            "\\b",
            "\\c",
            "\\d",
            "\\f",
            "\\l",
            "\\n",
            "\\o",
            "\\p",
            "\\s",
            "\\t");
}
