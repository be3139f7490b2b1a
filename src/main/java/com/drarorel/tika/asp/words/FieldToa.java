package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

    /**
     * A {@link Field} subclass that represents a TOA field.
     */
    public class FieldToa extends Field implements  SwitchedField
    {
        /**
         * Each failed check returns its message as the field result and stops there. Nothing is
         * written to the document in those cases.
         */
        @Override
        final FieldCommand createResult() throws Exception
        {
            Bookmark b = null;
            if (this.hasBookmarkSwitch())
            {
                String bookmarkName = this.getBookmarkName();

                // An empty name passes this check. findBookmark then returns null for it, so the
                // result reads "Bookmark not defined".
                if (bookmarkName == null)
                    return new TextWriteCommand(this, "Error! No bookmark name given.");

                b = this.findBookmark(bookmarkName);
                if (b == null)
                    return new TextWriteCommand(this, "Error! Bookmark not defined.");
            }

            // Any parsed value of zero or below, for example "\c 0", produces the category error.
            int category = IntParser.parseInt(this.getEntryCategory());

            if (category <= 0)
                return new TextWriteCommand(this, "Error! Category number not found.");

            String sequenceName = this.getSequenceName();

            // The deferred task is registered before the entries are collected. It stays
            // registered even when no entries are found afterwards.
            if (sequenceName != null)
                this.getFieldContext().applyTask(new DeferredAddTask(this.getFieldContext(), new FieldResultResolver(this)));

            // The category is passed on as the raw switch text, not as the parsed number.
            ArrayList<ReferenceEntry> refs = ReferenceCollector.collect(this.getStart().getMainDocument(), this.getEntryCategory(), b, sequenceName, getFieldContext());
            if (refs.size() == 0)
                return new TextWriteCommand(this, "No table of authorities entries found.");

            // The scope is disposed even if writing the heading or the entries throws.
            BitSource scope = this.getOwner().acquireLock();
            try
            {
                DocumentBuilder builder = IndexFieldHelper.createFieldBuilder(this);
                writeHeading(category, builder);
                writeEntries(refs, builder);
            }
            finally
            {
                scope.dispose();
            }

            return new NoOpCommand(this);
        }

        private void writeHeading(int category, DocumentBuilder builder) throws Exception
        {
            if (!this.getUseHeading())
                return;

            // The heading is looked up by the parsed category number.
            String heading = this.getStart().getMainDocument().getFieldOptions().getToaCategoriesOrDefault().get(category);
            // The heading takes style identifier 46 (TOA heading) and each entry 44 (table of authorities).
            IndexFieldHelper.applyFieldStyle(this, builder, 46);
            IndexFieldHelper.ensureTabStop(builder, null);
            builder.write(heading);
        }

        private void writeEntries(Iterable<ReferenceEntry> refs, DocumentBuilder builder) throws Exception
        {
            boolean usePassim = this.getUsePassim();
            // Defaults apply only when a switch is absent. A given value passes through
            // StringUtil2.truncate with a limit of 15, and an empty value stays empty.
            String entrySeparator = orDefault(this.getEntrySeparator(), "\t");
            String pageSeparator = orDefault(this.getPageNumberListSeparator(), ", ");
            String sequenceSeparator = orDefault(this.getSequenceSeparator(), "-");
            String rangeSeparator = orDefault(this.getPageRangeSeparator(), "–");

            NodeMapper normalizer;
            // A single normalizer instance is shared by every entry of this table.
            normalizer = new InlineStyleMerger(this.getStart().getDocument().getStyles(), this.getRemoveEntryFormatting());

            for(ReferenceEntry r : refs)
                writeEntry(builder, r, normalizer, usePassim, entrySeparator, pageSeparator, sequenceSeparator, rangeSeparator);
        }

        private void writeEntry(DocumentBuilder builder, ReferenceEntry refEntry, NodeMapper normalizer, boolean usePassim, String entrySeparator, String pageSeparator, String sequenceSeparator, String rangeSeparator) throws Exception
        {
            IndexFieldHelper.applyFieldStyle(this, builder, 44);
            IndexFieldHelper.ensureTabStop(builder, null);

            ChainedNodeProcessor processor = new ChainedNodeProcessor();
            processor.add(new FieldAwareNodeVisitor(refEntry.getStyle(), true));
            processor.add(normalizer);

            // The marker run is a temporary anchor for relocating the entry text. It is removed
            // after the page-number runs are inserted.
            Node marker = IndexFieldHelper.appendRun(builder);
            NodeRelocator.relocateRange(refEntry.getStyle(), marker, processor, null, true);
            builder.write(entrySeparator);

            for(Run r : refEntry.toRuns(builder.getDocument(), usePassim, pageSeparator, sequenceSeparator, rangeSeparator))
                builder.insertNode(r);

            marker.remove();
        }

        /**
         * Only null selects the default. An empty string is kept as it is.
         */
        private static String orDefault(String str, String defaultValue)
        {
            return str == null ? defaultValue : StringUtil2.truncate(str, 15);
        }


        private Bookmark findBookmark(String name)
        {
            // An empty name gives null, which the caller reports as an undefined bookmark.
            if (MessageFormatter.areEqual(name, ""))
                return null;

            Document doc = this.getStart().getMainDocument();
            Bookmark b = doc.getRange().getBookmarks().get(name);
            if (b == null)
                return null;

            // Skip bookmarks whose start has no ancestor of node type 3.
            if (b.getBookmarkStart().getAncestor(NodeType.BODY) == null)
                return null;

            return b;
        }

        @Override
        @ReservedForInternalUse
        @Deprecated
        public int getSwitchType(String switchName)
        {
            // The indices follow switchNames: \f, \p and \h give 1, the next seven switches give
            // 2, and an unknown name gives 0.
            switch (switchNames.indexOf(switchName))
            {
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
                default:
                    return 0;
            }
        }


        /**
         * Gets the bookmark name.
         */
        public String getBookmarkName() throws Exception {
            return this.getFieldCodeInfo().getText("\\b", false);
        }

        /**
         * Sets the bookmark name.
         */
        public void setBookmarkName(String value) throws Exception {
            this.getFieldCodeInfo().setText("\\b", value);
        }

        private boolean hasBookmarkSwitch() throws Exception {
            return this.getFieldCodeInfo().isKnown("\\b");
        }

        /**
         * Gets the entry category.
         *
         * @return The entry category.
         */
        public String getEntryCategory() throws Exception {
            return this.getFieldCodeInfo().getText("\\c", false);
        }

        /**
         * Sets the entry category.
         *
         * @param value The entry category.
         */
        public void setEntryCategory(String value) throws Exception {
            this.getFieldCodeInfo().setIntegerSwitch("\\c", value);
        }

        /**
         * Gets the separator between a chapter number (or letter) and the sequence number.
         */
        public String getSequenceSeparator() throws Exception {
            return this.getFieldCodeInfo().getText("\\d", false);
        }

        /**
         * Sets the separator between a chapter number (or letter) and the sequence number.
         */
        public void setSequenceSeparator(String value) throws Exception {
            this.getFieldCodeInfo().setText("\\d", value);
        }

        /**
         * Gets the separator between an entry and its page numbers.
         */
        public String getEntrySeparator() throws Exception {
            return this.getFieldCodeInfo().getText("\\e", false);
        }

        /**
         * Sets the separator between an entry and its page numbers.
         */
        public void setEntrySeparator(String value) throws Exception {
            this.getFieldCodeInfo().setText("\\e", value);
        }

        /**
         * Remove applied formatting from the table of authorities entry.
         *
         * @return <c>true</c> if the switch is present.
         */
        public boolean getRemoveEntryFormatting() throws Exception {
            return this.getFieldCodeInfo().isKnown("\\f");
        }

        /**
         * Remove applied formatting from the table of authorities entry.
         *
         * @param value <c>true</c> if the switch is present.
         */
        public void setRemoveEntryFormatting(boolean value) throws Exception {
            this.getFieldCodeInfo().setSwitchValue("\\f", value);
        }

        /**
         * Gets the character placed between the beginning and ending page of a page range.
         */
        public String getPageRangeSeparator() throws Exception {
            return this.getFieldCodeInfo().getText("\\g", false);
        }

        /**
         * Sets the character placed between the beginning and ending page of a page range.
         */
        public void setPageRangeSeparator(String value) throws Exception {
            this.getFieldCodeInfo().setText("\\g", value);
        }

        /**
         * Gets whether the category heading is included.
         *
         * @return <c>true</c> if the switch is present.
         */
        public boolean getUseHeading() throws Exception {
            return this.getFieldCodeInfo().isKnown("\\h");
        }

        /**
         * Sets whether the category heading is included.
         *
         * @param value <c>true</c> if the switch is present.
         */
        public void setUseHeading(boolean value) throws Exception {
            this.getFieldCodeInfo().setSwitchValue("\\h", value);
        }

        /**
         * Gets the separator between page numbers.
         */
        public String getPageNumberListSeparator() throws Exception {
            return this.getFieldCodeInfo().getText("\\l", false);
        }

        /**
         * Sets the separator between page numbers.
         */
        public void setPageNumberListSeparator(String value) throws Exception {
            this.getFieldCodeInfo().setText("\\l", value);
        }

        /**
         * Gets whether passim is used for entries.
         *
         * @return <c>true</c> if the switch is present.
         */
        public boolean getUsePassim() throws Exception {
            return this.getFieldCodeInfo().isKnown("\\p");
        }

        /**
         * Sets whether passim is used for entries.
         *
         * @param value <c>true</c> if the switch is present.
         */
        public void setUsePassim(boolean value) throws Exception {
            this.getFieldCodeInfo().setSwitchValue("\\p", value);
        }

        /**
         * Gets the sequence name.
         *
         * @return The sequence name.
         */
        public String getSequenceName() throws Exception {
            return this.getFieldCodeInfo().getText("\\s", false);
        }

        /**
         * Sets the sequence name.
         *
         * @param value The sequence name.
         */
        public void setSequenceName(String value) throws Exception {
            this.getFieldCodeInfo().setText("\\s", value);
        }


        /**
         * getSwitchType depends on this order, so reordering entries changes the switch types.
         */
        private static final KeywordTable switchNames = new KeywordTable(
                "\\f",
                "\\p",
                "\\h",
                "\\b",
                "\\c",
                "\\d",
                "\\e",
                "\\g",
                "\\l",
                "\\s"
        );

    }
