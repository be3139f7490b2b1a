package tika.words;

import java.util.ArrayList;

/**
 * Represents a TOA field.
 */
public class FieldToa extends Field implements SwitchedField {

    /**
     * {@inheritDoc}
     */
    @Override
    final FieldResult buildResult() throws Exception {
        // If using a bookmark for text, it must be present
        Bookmark bookmark = null;
        // With \b present, an empty or unknown bookmark name ends the update with an error.
        // Without \b, bookmark stays null when passed to EntryBuilder.build.
        if (hasBookmarkName()) {
            String bookmarkName = this.getBookmarkName();
            if (bookmarkName == null) {
                return new TextField(this, "Error! No bookmark name given.");
            }

            // getBookmark also returns null for an empty name and for a bookmark whose start has
            // no ancestor of node type 3. Those cases report the same "not defined" error.
            if ((bookmark = getBookmark(bookmarkName)) == null) {
                return new TextField(this, "Error! Bookmark not defined.");
            }
        }

        // Only a category above zero gets past this check. The parsed number is later used to look
        // up the heading, while the raw \c text is what goes to EntryBuilder.
        int category = tika.words.internal.NumberParser.parse(this.getEntryCategory());
        if (category <= 0)
            return new TextField(this, "Error! Category number not found.");

        // The \s task is queued before entries are collected, and the same task queue is then
        // handed to EntryBuilder.build.
        String sequenceName = this.getSequenceName();
        if (sequenceName != null) {
            final OnceTask sequenceTask = new OnceTask(getTaskQueue(), new FieldEvaluator(this));
            getTaskQueue().addTask(sequenceTask);
        }

        Iterable<IndexEntries> entries = EntryBuilder.build(this.getStart().getMainDocument(), this.getEntryCategory(),
                bookmark, sequenceName, getTaskQueue());

        // When there are no entries, a plain text message is returned and no heading is written.
        if (!entries.iterator().hasNext())
            return new TextField(this, "No table of authorities entries found.");

        // The handle is disposed in finally, so it is released even when writing the heading or
        // entries throws.
        tika.words.internal.DisposableNode controlHandle = getDocumentContext().acquire();
        try {
            DocumentBuilder builder = FieldUtils.beginField(this);

            // The heading is written before the entries, so it appears above them in the field
            // result.
            writeHeading(category, builder);

            writeEntries(entries, builder);
        } finally {
            controlHandle.dispose();
        }

        // The content was written through the builder, so the returned result adds nothing
        // further.
        return new NoopField(this);
    }

    private void writeHeading(int category, DocumentBuilder builder) throws Exception {
        if (!getUseHeading())
            return;

        // The heading is looked up by the parsed category number, so \c 3 reads the entry at 3 of
        // the document's category list.
        String heading = getStart().getMainDocument().getFieldOptions().getToaCategories().get(category);

        // The heading uses style 46, and writeEntry uses 44 for entries.
        FieldUtils.applyFieldStyle(this, builder, 46);
        FieldUtils.addRightTab(builder, null);
        builder.write(heading);
    }

    private void writeEntries(Iterable<IndexEntries> entries, DocumentBuilder builder) throws Exception {
        boolean usePassim = getUsePassim();

        // A separator falls back to its default only when its switch is absent. A given value is
        // kept but limited to 15 characters.
        String entrySeparator = valueOrDefault(getEntrySeparator(), ControlChar.TAB); // "\t"
        String pageSeparator = valueOrDefault(getPageNumberListSeparator(), ", ");
        String sequenceSeparator = valueOrDefault(getSequenceSeparator(), "-");
        String rangeSeparator = valueOrDefault(getPageRangeSeparator(), "\u2013");

        // A single merger is shared by every entry. The \f switch decides whether entry formatting
        // is removed.
        final InlineMerger merger = new InlineMerger(getStart().getDocument().getStyles(), getRemoveEntryFormatting());

        for (IndexEntries e : entries) {
            writeEntry(builder, e, merger, usePassim, entrySeparator, pageSeparator, sequenceSeparator, rangeSeparator);
        }
    }

    /**
     * Writes one entry: the styled citation text, the entry separator, then the entry's page
     * reference runs.
     */
    private void writeEntry(DocumentBuilder builder, IndexEntries entry, NodeReplacer merger, boolean usePassim,
                            String entrySeparator, String pageSeparator, String sequenceSeparator, String rangeSeparator) throws Exception {
        FieldUtils.applyFieldStyle(this, builder, 44);
        FieldUtils.addRightTab(builder, null);

        // Write the short citation entry.
        ChainedRule rule = new ChainedRule();
        rule.addRule(new FieldAwareRunProcessor(entry.getKey(), true));
        rule.addRule(merger);

        // The appended run is the target of formatCopy and must stay in place until the page
        // references are inserted. It is removed only at the end.
        Node controlHandle = FieldUtils.appendRun(builder);
        DocumentSplitter.formatCopy(entry.getKey(), controlHandle, rule, null, true);

        // And then write the rest of it.
        builder.write(entrySeparator);

        // Page reference runs are inserted in list order after the entry separator.
        ArrayList<Run> pageRefs = entry.toRuns(builder.getDocument(), usePassim, pageSeparator, sequenceSeparator, rangeSeparator);
        for (Run r : pageRefs) {
            builder.insertNode(r);
        }

        controlHandle.remove();
    }

    /**
     * A null value yields the default. Any other value is cut to 15 characters, so a 20-character
     * separator keeps only 15.
     */
    private static String valueOrDefault(String value, String defaultValue) {
        if (value == null)
            return defaultValue;

        // Separators are limited to 15 characters.
        return tika.words.internal.StringUtil.truncate(value, 15);
    }

    /**
     * Returns a bookmark instance that corresponds to the specified name.
     * Returns null if such a bookmark doesn't exist.
     */
    private Bookmark getBookmark(String name) {
        // Ignore empty names.
        if (tika.words.internal.MessageFormatter.equalsText(name, ""))
            return null;

        // Look up the bookmark. Ignore if the bookmark is not defined.
        Bookmark bookmark = getStart().getMainDocument().getRange().getBookmarks().get(name);
        if (bookmark == null)
            return null;

        // Ignore the bookmark if its start has no ancestor of node type 3.
        if (bookmark.getBookmarkStart().getAncestor(3) == null)
            return null;

        return bookmark;
    }

    /**
     * Returns field's switch type.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSwitchType(String switchName) {
        // The result depends on each name's position in SWITCHES, so reordering that table changes
        // it. \f, \p and \h give 1, \b through \s give 2, and an unlisted name gives 0.
        switch (SWITCHES.indexOf(switchName)) {
            case 0:
            case 1:
            case 2:
                return 1;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return 2;
        }

        return 0;
    }

    /**
     * Allows access to the contents of the \b switch of the field.
     */
    public String getBookmarkName() throws Exception {
        return getCodeInfo().getSwitchValue("\\b", false);
    }

    /**
     * Allows access to the contents of the \b switch of the field.
     */
    public void setBookmarkName(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\b", value);
    }

    /**
     * Checks whether the \b switch is specified on the field.
     */
    private boolean hasBookmarkName() throws Exception {
        // This only tests that \b is present. Its value can still be null, which buildResult
        // reports as an error.
        return getCodeInfo().isKnown("\\b");
    }

    /**
     * Allows access to the contents of the \c switch of the field.
     */
    public String getEntryCategory() throws Exception {
        return getCodeInfo().getSwitchValue("\\c", false);
    }

    /**
     * Allows access to the contents of the \c switch of the field.
     */
    public void setEntryCategory(String value) throws Exception {
        // Unlike the other value setters, this one stores \c through setIntSwitchValue.
        getCodeInfo().setIntSwitchValue("\\c", value);
    }

    /**
     * Allows access to the contents of the \d switch of the field.
     */
    public String getSequenceSeparator() throws Exception {
        return getCodeInfo().getSwitchValue("\\d", false);
    }

    /**
     * Allows access to the contents of the \d switch of the field.
     */
    public void setSequenceSeparator(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\d", value);
    }

    /**
     * Allows access to the contents of the \e switch of the field.
     */
    public String getEntrySeparator() throws Exception {
        return getCodeInfo().getSwitchValue("\\e", false);
    }

    /**
     * Allows access to the contents of the \e switch of the field.
     */
    public void setEntrySeparator(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\e", value);
    }

    /**
     * Allows access to the contents of the \f switch of the field.
     */
    public boolean getRemoveEntryFormatting() throws Exception {
        return getCodeInfo().isKnown("\\f");
    }

    /**
     * Allows access to the contents of the \f switch of the field.
     */
    public void setRemoveEntryFormatting(boolean value) throws Exception {
        getCodeInfo().setSwitch("\\f", value);
    }

    /**
     * Allows access to the contents of the \g switch of the field.
     */
    public String getPageRangeSeparator() throws Exception {
        return getCodeInfo().getSwitchValue("\\g", false);
    }

    /**
     * Allows access to the contents of the \g switch of the field.
     */
    public void setPageRangeSeparator(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\g", value);
    }

    /**
     * Allows access to the contents of the \h switch of the field.
     */
    public boolean getUseHeading() throws Exception {
        return getCodeInfo().isKnown("\\h");
    }

    /**
     * Allows access to the contents of the \h switch of the field.
     */
    public void setUseHeading(boolean value) throws Exception {
        getCodeInfo().setSwitch("\\h", value);
    }

    /**
     * Allows access to the contents of the \l switch of the field.
     */
    public String getPageNumberListSeparator() throws Exception {
        return getCodeInfo().getSwitchValue("\\l", false);
    }

    /**
     * Allows access to the contents of the \l switch of the field.
     */
    public void setPageNumberListSeparator(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\l", value);
    }

    /**
     * Allows access to the contents of the \p switch of the field.
     */
    public boolean getUsePassim() throws Exception {
        return getCodeInfo().isKnown("\\p");
    }

    /**
     * Allows access to the contents of the \p switch of the field.
     */
    public void setUsePassim(boolean value) throws Exception {
        getCodeInfo().setSwitch("\\p", value);
    }

    /**
     * Allows access to the contents of the \s switch of the field.
     */
    public String getSequenceName() throws Exception {
        return getCodeInfo().getSwitchValue("\\s", false);
    }

    /**
     * Allows access to the contents of the \s switch of the field.
     */
    public void setSequenceName(String value) throws Exception {
        getCodeInfo().setSwitchValue("\\s", value);
    }

    /**
     * Allows access to switch names and types.
     */
    private static final tika.words.internal.KeywordTable SWITCHES = new tika.words.internal.KeywordTable(
            "\\f",
            "\\p",
            "\\h",
            "\\b",
            "\\c",
            "\\d",
            "\\e",
            "\\g",
            "\\l",
            "\\s");

}
