/*
 * Collects the page references of one index entry and turns them into formatted runs. Parts are
 * added as single pages, page ranges or invalid-bookmark errors. Each part goes into a plain list
 * and, when a sequence value is given, also into a list of parts tagged with that value. Adding
 * drops an item equal to the last one and lets a range replace a single page it starts on. toRuns
 * then emits either one "passim" run or the parts joined by separators, with adjacent text of
 * equal run properties merged into one run.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;

final class ReferenceEntry {
    /**
     * The argument is stored as the entry's style and is only handed back by getStyle.
     */
    ReferenceEntry(CursorRange fieldTA) {
        this.style = fieldTA;
        this.parts = new ArrayList<>();
    }

    final CursorRange getStyle() {
        return this.style;
    }

    final ArrayList<Run> toRuns(DocumentBase document, boolean passim, String separator, String sequenceSeparator, String rangeSeparator) throws Exception {
        // A single "passim" run replaces all pages only when it is asked for and isMergeable
        // agrees. Otherwise the tagged list is printed whenever any part had a sequence value, so
        // its pages carry their sequence prefix.
        if (passim && this.isMergeable()) {
            return passimRuns(document);
        } else {
            ReferenceEntry.RunBuilder builder = new ReferenceEntry.RunBuilder(document);
            if (this.indexedParts == null) {
                appendRuns(builder, this.parts, separator, rangeSeparator, sequenceSeparator);
            } else {
                appendRuns(builder, this.indexedParts, separator, rangeSeparator, sequenceSeparator);
            }

            return builder.getRuns();
        }
    }

    // True when at least five distinct references remain, so the entry can be shown as "passim".
    private boolean isMergeable() {
        if (this.parts.size() < 5) {
            return false;
        } else {
            // Counts adjacent pairs where a single page and an error part share a page, in either
            // order; exact repeats never get here because addMerged drops them. Example: six parts
            // with one such pair give 6 - 1 = 5, which qualifies.
            int duplicateStarts = 0;
            ReferenceEntry.EntryPart previous;
            ReferenceEntry.EntryPart current = this.parts.get(0);

            for (int i = 1; i < this.parts.size(); ++i) {
                previous = current;
                current = this.parts.get(i);
                if (sameStart(current, previous) || sameStart(previous, current)) {
                    ++duplicateStarts;
                }
            }

            int distinctEnd = this.parts.size() - duplicateStarts;
            return distinctEnd >= 5;
        }
    }

    private static boolean sameStart(ReferenceEntry.EntryPart current, ReferenceEntry.EntryPart previous) {
        SinglePagePart singlePagePart;
        InvalidBookmarkPart invalidBookmarkPart;
        // Matches only a SinglePagePart paired with an InvalidBookmarkPart on the same page; any
        // other combination of types is false.
        return (singlePagePart = NodeUtils.safeCast(current, SinglePagePart.class)) != null && (invalidBookmarkPart = NodeUtils.safeCast(previous, InvalidBookmarkPart.class)) != null ? singlePagePart.getPage() == invalidBookmarkPart.getPage() : false;
    }

    private static ArrayList<Run> passimRuns(DocumentBase base) {
        ArrayList<Run> runs = new ArrayList<>();
        NodeUtils.addToList(runs, new Run(base, "passim"));
        return runs;
    }

    private static <T extends ReferenceEntry.PartProvider> void appendRuns(ReferenceEntry.RunBuilder builder, ArrayList<T> list, String separator, String rangeSeparator, String sequenceSeparator) throws Exception {
        for (int i = 0; i < list.size(); ++i) {
            ReferenceEntry.IndexedPart indexedPart;
            // An IndexedPart is unwrapped to its part; for a plain part indexedPart stays null, so
            // formatPage prints the bare number.
            ReferenceEntry.EntryPart part = (indexedPart = NodeUtils.safeCast(list.get(i), ReferenceEntry.IndexedPart.class)) != null ? indexedPart.getWrappedPart() : NodeUtils.safeCast(list.get(i), ReferenceEntry.EntryPart.class);
            if (i != 0) {
                // Separators go only between items and carry no style, so next to unstyled pages
                // they merge into the same run; pages 3 and 5–7 with ", " and "-" become the
                // single run text "3, 5-7".
                builder.appendText(separator, (RunAttrCollection) null);
            }

            ReferenceEntry.SinglePagePart singlePart;
            if ((singlePart = NodeUtils.safeCast(part, ReferenceEntry.SinglePagePart.class)) != null) {
                builder.appendStyled(formatPage(indexedPart, sequenceSeparator, singlePart.getPage()), singlePart.isBold(), singlePart.isItalic());
            } else {
                ReferenceEntry.PageRangePart rangePart;
                if ((rangePart = NodeUtils.safeCast(part, ReferenceEntry.PageRangePart.class)) != null) {
                    // The start and end of a range keep their own bold and italic flags, which can
                    // differ once addMerged has absorbed a preceding single page.
                    builder.appendStyled(formatPage(indexedPart, sequenceSeparator, rangePart.getStartPage()), rangePart.isStartBold(), rangePart.isStartItalic());
                    builder.appendText(rangeSeparator, (RunAttrCollection) null);
                    builder.appendStyled(formatPage(indexedPart, sequenceSeparator, rangePart.getEndPage()), rangePart.isEndBold(), rangePart.isEndItalic());
                } else {
                    ReferenceEntry.InvalidBookmarkPart invalidPart;
                    if ((invalidPart = NodeUtils.safeCast(part, ReferenceEntry.InvalidBookmarkPart.class)) != null) {
                        // The message is bold while the page after it uses the part's own
                        // formatting, so the two form separate runs unless the part is bold and
                        // not italic.
                        builder.appendText("Error! Not a valid bookmark in entry on page ", boldStyle);
                        builder.appendStyled(formatPage(indexedPart, sequenceSeparator, invalidPart.getPage()), invalidPart.isBold(), invalidPart.isItalic());
                    }
                }
            }
        }

    }

    private static String formatPage(ReferenceEntry.IndexedPart part, String sequenceSeparator, int page) {
        // With index 2, separator ":" and page 15 this gives "2:15"; without an index it gives
        // "15".
        return part == null ? Integer.toString(page) : part.getIndex() + sequenceSeparator + page;
    }

    final void addSingle(boolean bold, boolean italic, int startPage, int pageNumber) {
        this.addPart(new ReferenceEntry.SinglePagePart(bold, italic, startPage), pageNumber);
    }

    final void addRange(boolean bold, boolean italic, int startPage, int endPage, int pageNumber) {
        this.addPart(new ReferenceEntry.PageRangePart(bold, italic, startPage, endPage), pageNumber);
    }

    final void addError(boolean bold, boolean italic, int page, int pageNumber) {
        this.addPart(new ReferenceEntry.InvalidBookmarkPart(bold, italic, page), pageNumber);
    }

    private void addPart(ReferenceEntry.EntryPart part, int pageNumber) {
        // The same part object goes into both lists, so a change to its start flags during one
        // merge is also seen through the other list.
        addMerged(this.parts, part);
        // Integer.MIN_VALUE means there is no sequence value; the tagged list is created lazily on
        // the first part that has one.
        if (pageNumber != Integer.MIN_VALUE) {
            if (this.indexedParts == null) {
                this.indexedParts = new ArrayList<>();
            }

            addMerged(this.indexedParts, new ReferenceEntry.IndexedPart(pageNumber, part));
        }

    }

    private static <T extends ReferenceEntry.PartProvider> void addMerged(ArrayList<T> list, T elem) {
        Object last = list.size() == 0 ? null : list.get(list.size() - 1);
        // A part equal to the last one is dropped. Equality compares pages, plus the index for
        // tagged parts, but not bold or italic, so the first occurrence's formatting is kept.
        if (last == null || !last.equals(elem)) {
            ReferenceEntry.SinglePagePart memberPart;
            ReferenceEntry.PageRangePart mergePart;
            // A range whose start page equals the preceding single page replaces it and takes that
            // page's bold and italic for its start; for tagged parts the two must also share an
            // index. Example: a bold single page 4 followed by range 4–6 leaves 4–6 with a bold
            // start. The reverse order is not merged.
            if (last != null && (memberPart = NodeUtils.safeCast(((ReferenceEntry.PartProvider) last).getPart(), ReferenceEntry.SinglePagePart.class)) != null && (mergePart = NodeUtils.safeCast(((ReferenceEntry.PartProvider) elem).getPart(), ReferenceEntry.PageRangePart.class)) != null && memberPart.getPage() == mergePart.getStartPage()
                    && (!(last instanceof ReferenceEntry.IndexedPart) || ((ReferenceEntry.IndexedPart) last).getIndex() == ((ReferenceEntry.IndexedPart) elem).getIndex())) {
                mergePart.setStartBold(memberPart.isBold());
                mergePart.setStartItalic(memberPart.isItalic());
                list.set(list.size() - 1, elem);
            } else {
                list.add(elem);
            }

        }
    }

    /**
     * Returns one of the shared static collections, or null when neither flag is set; appendText
     * turns null into an empty collection.
     */
    protected static RunAttrCollection styleFor(boolean bold, boolean italic) {
        if (bold && italic) {
            return boldItalicStyle;
        } else if (bold) {
            return boldStyle;
        } else {
            return italic ? italicStyle : null;
        }
    }

    private CursorRange style;
    private ArrayList<ReferenceEntry.EntryPart> parts;
    private ArrayList<ReferenceEntry.IndexedPart> indexedParts;

    static final class RunBuilder {
        RunBuilder(DocumentBase base) {
            this.base = base;
        }

        final void appendStyled(String text, boolean bold, boolean italic) throws Exception {
            this.appendText(text, ReferenceEntry.styleFor(bold, italic));
        }

        final void appendText(String text, RunAttrCollection style) throws Exception {
            if (style == null) {
                style = new RunAttrCollection();
            }

            Run last;
            // Text whose properties equal those of the last run is appended to that run instead of
            // starting a new one, which keeps the output to fewer runs.
            if (this.runs.size() > 0 && (last = this.runs.get(this.runs.size() - 1)).getRunProperties().isEqualTo(style)) {
                last.setText(last.getText() + text);
            } else {
                NodeUtils.addToList(this.runs, new Run(this.base, text, style));
            }

        }

        final ArrayList<Run> getRuns() {
            return this.runs;
        }

        private DocumentBase base;
        private ArrayList<Run> runs = new ArrayList<>();
    }

    private static class InvalidBookmarkPart extends ReferenceEntry.EntryPart {
        InvalidBookmarkPart(boolean bold, boolean italic, int page) {
            this.bold = bold;
            this.italic = italic;
            this.page = page;
        }

        final int getPage() {
            return this.page;
        }

        final boolean isBold() {
            return this.bold;
        }

        final boolean isItalic() {
            return this.italic;
        }

        @Override
        public int hashCode() {
            return this.page;
        }

        @Override
        public boolean equals(Object other) {
            if (NodeUtils.referenceEquals(null, other)) {
                return false;
            } else if (NodeUtils.referenceEquals(this, other)) {
                return true;
            } else {
                return other.getClass() != this.getClass() ? false : this.samePage((ReferenceEntry.InvalidBookmarkPart) other);
            }
        }

        private boolean samePage(ReferenceEntry.InvalidBookmarkPart other) {
            return this.page == other.page;
        }

        private int page;
        private boolean bold;
        private boolean italic;
    }

    private static class PageRangePart extends ReferenceEntry.EntryPart {
        PageRangePart(boolean bold, boolean italic, int startPage, int endPage) {
            // The chained assignment first sets all four flags to bold; the next line then sets
            // both italic flags, so start and end begin with the same formatting.
            this.endItalic = this.endBold = this.startItalic = this.startBold = bold;
            this.endItalic = this.startItalic = italic;

            this.startPage = startPage;
            this.endPage = endPage;
        }

        final int getStartPage() {
            return this.startPage;
        }

        final int getEndPage() {
            return this.endPage;
        }

        final boolean isStartBold() {
            return this.startBold;
        }

        final void setStartBold(boolean bold) {
            this.startBold = bold;
        }

        final boolean isStartItalic() {
            return this.startItalic;
        }

        final void setStartItalic(boolean italic) {
            this.startItalic = italic;
        }

        final boolean isEndBold() {
            return this.endBold;
        }

        final boolean isEndItalic() {
            return this.endItalic;
        }

        @Override
        public int hashCode() {
            // Hash and equality use only the two pages, so ranges that differ only in formatting
            // count as equal. Example: pages 1 and 2 give 397 ^ 2 = 399.
            return this.startPage * 397 ^ this.endPage;
        }

        @Override
        public boolean equals(Object other) {
            if (NodeUtils.referenceEquals(null, other)) {
                return false;
            } else if (NodeUtils.referenceEquals(this, other)) {
                return true;
            } else {
                return other.getClass() != this.getClass() ? false : this.samePages((ReferenceEntry.PageRangePart) other);
            }
        }

        private boolean samePages(ReferenceEntry.PageRangePart other) {
            return this.startPage == other.startPage && this.endPage == other.endPage;
        }

        private int startPage;
        private int endPage;
        private boolean startBold;
        private boolean startItalic;
        private boolean endBold;
        private boolean endItalic;
    }

    private static class SinglePagePart extends ReferenceEntry.EntryPart {
        SinglePagePart(boolean bold, boolean italic, int page) {
            this.bold = bold;
            this.italic = italic;

            this.page = page;
        }

        final int getPage() {
            return page;
        }

        final boolean isBold() {
            return this.bold;
        }

        final boolean isItalic() {
            return this.italic;
        }

        @Override
        public int hashCode() {
            // As with the other parts, the formatting flags play no role in hash or equality.
            return this.page;
        }

        @Override
        public boolean equals(Object other) {
            if (NodeUtils.referenceEquals(null, other)) {
                return false;
            } else if (NodeUtils.referenceEquals(this, other)) {
                return true;
            } else {
                return other.getClass() != this.getClass() ? false : this.samePage((ReferenceEntry.SinglePagePart) other);
            }
        }

        private boolean samePage(ReferenceEntry.SinglePagePart other) {
            return this.page == other.page;
        }

        private int page;
        private boolean bold;
        private boolean italic;
    }

    /**
     * Lets addMerged and appendRuns read the underlying part the same way from plain and tagged
     * list items; a plain part returns itself.
     */
    private abstract static class EntryPart implements ReferenceEntry.PartProvider {
        private EntryPart() {
        }

        @Override
        public final ReferenceEntry.EntryPart getPart() {
            return this;
        }
    }

    interface PartProvider {
        ReferenceEntry.EntryPart getPart();
    }

    /**
     * Pairs a part with the sequence value given when it was added; appendRuns prints that value
     * before each of the part's page numbers.
     */
    private static class IndexedPart implements ReferenceEntry.PartProvider {
        IndexedPart(int index, ReferenceEntry.EntryPart part) {
            this.index = index;
            this.part = part;
        }

        final int getIndex() {
            return this.index;
        }

        final ReferenceEntry.EntryPart getWrappedPart() {
            return this.part;
        }

        @Override
        public final ReferenceEntry.EntryPart getPart() {
            return this.part;
        }

        @Override
        public int hashCode() {
            return this.index * 397 ^ this.part.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            if (NodeUtils.referenceEquals(null, other)) {
                return false;
            } else if (NodeUtils.referenceEquals(this, other)) {
                return true;
            } else {
                // Requires the class to be exactly IndexedPart, and equality also needs the same
                // index and equal wrapped parts.
                return other.getClass() != ReferenceEntry.IndexedPart.class ? false : this.sameIndexAndPart((ReferenceEntry.IndexedPart) other);
            }
        }

        private boolean sameIndexAndPart(ReferenceEntry.IndexedPart other) {
            return this.index == other.index && NodeUtils.areEqual(this.part, other.part);
        }

        private int index;
        private ReferenceEntry.EntryPart part;
    }

    /**
     * These collections are shared by all entries and returned by styleFor; the bold-italic one
     * sets both attributes that the other two set singly.
     */
    private static RunAttrCollection boldStyle = createBoldStyle();
    private static RunAttrCollection italicStyle = createItalicStyle();
    private static RunAttrCollection boldItalicStyle = createBoldItalicStyle();

    private static RunAttrCollection createBoldStyle() {
        RunAttrCollection result = new RunAttrCollection();
        result.set(60, BoolEx.TRUE);
        return result;
    }

    private static RunAttrCollection createItalicStyle() {
        RunAttrCollection result = new RunAttrCollection();
        result.set(70, BoolEx.TRUE);
        return result;
    }

    private static RunAttrCollection createBoldItalicStyle() {
        RunAttrCollection result = new RunAttrCollection();
        result.set(60, BoolEx.TRUE);
        result.set(70, BoolEx.TRUE);
        return result;
    }
}
