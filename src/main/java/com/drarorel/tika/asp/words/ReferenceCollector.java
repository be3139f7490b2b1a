/*
 * Gathers the page references of TA fields for one entry category, optionally only those inside a
 * given bookmark, and groups them by long citation into ReferenceEntry objects. collect builds the
 * visitor. When a sequence name is given, the visitor's constructor first runs BookmarkPageIndex
 * over the whole document to record the current SEQ value at every bookmark start. The visitor
 * then walks the document itself. During that walk, SEQ fields with the matching identifier update
 * the remembered sequence, and each qualifying TA field adds a single page, a page range or an
 * error part to its entry. The entries are returned as the map's value list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.StringUtil;

import java.util.ArrayList;

final class ReferenceCollector extends FieldMatchingVisitor {
    private ReferenceCollector(Document document, String entryCategory, Bookmark bookmark, String sequenceName, FieldUpdater context) {
        this.document = document;
        this.entryCategory = entryCategory;
        this.bookmark = bookmark;
        this.sequenceName = sequenceName;
        this.context = context;

        // With no bookmark every TA field counts; otherwise collection stays off until the
        // bookmark's start node is visited.
        this.inBookmark = this.bookmark == null;
        // Built before the main walk so that page-range bookmarks can be looked up while entries
        // are filled; it is null when there is no sequence name.
        this.pageIndex = BookmarkPageIndex.create(document, this.sequenceName, this.context);
    }

    static ArrayList<ReferenceEntry> collect(Document document, String entryCategory, Bookmark bookmark, String sequenceName, FieldUpdater context) {
        ReferenceCollector visitor = new ReferenceCollector(document, entryCategory, bookmark, sequenceName, context);
        visitor.acceptNode(document);
        return visitor.entries.getValueList();
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart node) {
        // Once on, the flag stays on; later bookmark starts cannot reset it.
        this.inBookmark = this.inBookmark || this.isStartOfBookmark(node);
        return 0;
    }

    private boolean isStartOfBookmark(Node node) {
        return this.bookmark != null && node == this.bookmark.getBookmarkStart();
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd node) throws Exception {
        // Returns 2 at the restricting bookmark's end and 0 for every other bookmark end,
        // including all of them when no bookmark was given.
        return this.isEndOfBookmark(node) ? 2 : 0;
    }

    private boolean isEndOfBookmark(Node node) throws Exception {
        return this.bookmark != null && node == this.bookmark.getBookmarkEnd();
    }

    @Override
    protected final void onFieldMatched() throws Exception {
        switch (this.getCurrentFieldType()) {
            // Fields of this type are cast to FieldSeq and only update the remembered sequence;
            // they never add to an entry.
            case 12:
                this.captureSequence((FieldSeq) this.getCurrentField());
                break;
            case 74:
                this.collectEntry((FieldTA) this.getCurrentField());
        }

    }

    private void collectEntry(FieldTA fieldTA) throws Exception {
        // A TA field is kept only inside the bookmark range, and only with a non-empty long
        // citation and an entry category equal to the requested one.
        if (this.inBookmark) {
            String longCitation;
            if (!MessageFormatter.isNullOrEmpty(longCitation = fieldTA.getLongCitation())) {
                if (MessageFormatter.areEqual(fieldTA.getEntryCategory(), this.entryCategory)) {
                    this.fillEntry(this.getOrCreateEntry(longCitation, fieldTA), fieldTA);
                }
            }
        }
    }

    private ReferenceEntry getOrCreateEntry(String key, FieldTA template) throws Exception {
        // Entries are keyed by the citation string; the first field seen for a key supplies the
        // entry's long citation value, and later ones only add parts.
        ReferenceEntry entry = NodeUtils.getOrNull(this.entries, key);
        if (entry == null) {
            entry = new ReferenceEntry(template.getLongCitationValue());
            this.entries.put(key, entry);
        }
        return entry;
    }

    private void fillEntry(ReferenceEntry entry, FieldTA fieldTA) throws Exception {
        boolean propertyBold = fieldTA.isBold();
        boolean propertyItalic = fieldTA.isItalic();
        if (fieldTA.hasPageRangeSwitch()) {
            BookmarkMarker bookmarkEntity;
            String bm;
            // With a page-range switch and a bookmark that is found, the bookmark entity gives the
            // start page and its parent the end page: pages 4 and 4 give single page 4, while 4
            // and 7 give range 4–7.
            if ((bookmarkEntity = StringUtil2.isNotEmpty(bm = fieldTA.getPageRangeBookmarkName()) ? this.document.getPageLayoutOrBuild().findBookmarkEntity(bm) : null) != null) {
                int startPage = FieldEntity.getPageNumber(bookmarkEntity);
                int endPage = FieldEntity.getPageNumber(bookmarkEntity.getParent());
                // The sequence value here is the one recorded at the bookmark's start by the
                // index, not the SEQ value current at the TA field.
                int sequencePage = this.getBookmarkPage(bm);
                if (startPage == endPage) {
                    entry.addSingle(propertyBold, propertyItalic, startPage, sequencePage);
                } else {
                    entry.addRange(propertyBold, propertyItalic, startPage, endPage, sequencePage);
                }
            } else {
                // An empty bookmark name or a bookmark not found in the layout records an error
                // part on the TA field's own page.
                entry.addError(propertyBold, propertyItalic, this.getStartPage(fieldTA), this.getSequenceValue());
            }
        } else {
            entry.addSingle(propertyBold, propertyItalic, this.getStartPage(fieldTA), this.getSequenceValue());
        }

    }

    private int getSequenceValue() throws Exception {
        return lookupSequence(this.sequenceName, this.sequence, this.context);
    }

    /**
     * Returns Integer.MIN_VALUE when no sequence is wanted, which ReferenceEntry.addPart treats as
     * having no index. Returns 0 when no matching SEQ field has been seen yet or its result is not
     * an IntegerValue. Otherwise it returns the evaluated number truncated to int, so 3.0 gives 3.
     */
    private static int lookupSequence(String sequenceName, FieldSeq sequence, FieldUpdater context) throws Exception {
        if (sequenceName == null) {
            return Integer.MIN_VALUE;
        } else if (sequence == null) {
            return 0;
        } else {
            IntegerValue value = NodeUtils.safeCast(context.getFieldContext().evaluate(sequence), IntegerValue.class);
            return value == null ? 0 : (int) value.asDouble();
        }
    }

    /**
     * Integer.MIN_VALUE when there is no index, matching what lookupSequence gives for a missing
     * sequence name.
     */
    private int getBookmarkPage(String bookmarkName) {
        return this.pageIndex == null ? Integer.MIN_VALUE : this.pageIndex.getPage(bookmarkName);
    }

    private int getStartPage(FieldTA fieldTA) throws Exception {
        FieldEntity field;
        return FieldEntity.getPageNumber(field = this.document.getPageLayoutOrBuild().findEntity(fieldTA.getStart()));
    }

    /**
     * Keeps only the latest SEQ field with the requested identifier, so each TA field gets the
     * sequence that precedes it in document order.
     */
    private void captureSequence(FieldSeq fieldSeq) throws Exception {
        if (this.sequenceName != null) {
            if (MessageFormatter.areEqual(fieldSeq.getSequenceIdentifier(), this.sequenceName)) {
                this.sequence = fieldSeq;
            }
        }
    }

    private Document document;
    private String entryCategory;
    private Bookmark bookmark;
    private String sequenceName;
    private FieldUpdater context;
    private ChangeMap<String, ReferenceEntry> entries = new ChangeMap<>();
    private BookmarkPageIndex pageIndex;
    private boolean inBookmark;
    private FieldSeq sequence;

    /**
     * Maps each bookmark name to the sequence value current at that bookmark's start, using the
     * same latest-matching-SEQ rule as the outer class.
     */
    static final class BookmarkPageIndex extends FieldMatchingVisitor {
        private BookmarkPageIndex(String sequenceName, FieldUpdater context) {
            this.sequenceName = sequenceName;
            this.context = context;
        }

        static BookmarkPageIndex create(Document document, String sequenceName, FieldUpdater context) {
            if (sequenceName == null) {
                return null;
            } else {
                BookmarkPageIndex index = new BookmarkPageIndex(sequenceName, context);
                index.acceptNode(document);
                return index;
            }
        }

        @Override
        public final int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception {
            // The value is read before the super call, so it reflects only SEQ fields that come
            // earlier in document order.
            int seqValue = ReferenceCollector.lookupSequence(this.sequenceName, this.sequence, this.context);
            this.pageByBookmark.set(bookmarkStart.getName(), seqValue);
            return super.visitBookmarkStart(bookmarkStart);
        }

        @Override
        protected final void onFieldMatched() throws Exception {
            if (this.getCurrentFieldType() == 12) {
                FieldSeq s;
                if (MessageFormatter.areEqual((s = (FieldSeq) this.getCurrentField()).getSequenceIdentifier(), this.sequenceName)) {
                    this.sequence = s;
                }
            }
        }

        final int getPage(String bookmarkName) {
            int pageNumber = this.pageByBookmark.get(bookmarkName);
            // Bookmarks never seen map to 0, the same value lookupSequence gives before any SEQ
            // field.
            return IdMap.isMissing(pageNumber) ? 0 : pageNumber;
        }

        private IdMap pageByBookmark = new IdMap(false);
        private String sequenceName;
        private FieldUpdater context;
        private FieldSeq sequence;
    }
}
