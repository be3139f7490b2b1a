package tika.words;

import java.util.ArrayList;
import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.StringUtil;

/// <summary>
/// Collects the entries of one category per long citation, optionally limited to a bookmark range.
/// </summary>
final class EntryBuilder extends FieldVisitorBase
{
    /// <summary>
    /// Records per bookmark the value of the designated sequence field in effect at its start.
    /// </summary>
    static final class PageNumberTracker extends FieldVisitorBase
    {
        /**
         * Returns null when no sequence identifier is given. Otherwise it walks the whole document
         * once, so each bookmark's value is known before the main walk asks for it.
         */
        static PageNumberTracker build(Document d, String seqId, FieldUpdater2 fieldResolver)
        {
            if (seqId == null) return null;
            PageNumberTracker tracker =
                new PageNumberTracker(seqId, fieldResolver);
            tracker.visitNode(d);
            return tracker;
        }

        private PageNumberTracker(String seqId, FieldUpdater2 fieldResolver)
        {
            sequenceName = seqId;
            this.fieldResolver = fieldResolver;
        }

        @Override
        public final int visitBookmarkStart(BookmarkStart sym) throws Exception
        {
            // The value comes from the last matching sequence field completed before this bookmark
            // start. It is 0 if none has been seen yet.
            int page = pageOfSequence(sequenceName, sequence, fieldResolver);
            pages.set(sym.getName(), page);
            return super.visitBookmarkStart(sym);
        }

        @Override
        protected final void onFieldComplete() throws Exception
        {
            switch (currentFieldType())
            {
            case 12: //FieldSeq.TypeId:
                FieldSeq field = (FieldSeq)currentField();
                // Sequence fields with another identifier are ignored, and a later matching field
                // replaces an earlier one.
                if (!MessageFormatter.areEqual(field.getSequenceIdentifier(), sequenceName)) break;
                sequence = field;
                break;
            }
        }

        /**
        /// <summary>
        /// Specifies the sequence to search in.
        /// </summary>
        */
        private String sequenceName;
        private FieldUpdater2 fieldResolver;

        /**
        /// <summary>
        /// Last matching sequence field seen.
        /// </summary>
        */
        private FieldSeq sequence;

        /**
        /// <summary>
        /// Tracks the sequence value per bookmark.
        /// </summary>
        */
        private PresetTypeMap pages = new PresetTypeMap(false);

        /**
        /// <summary>
        /// Returns the sequence value recorded for a bookmark, or 0 if not found.
        /// </summary>
        */
        final int pageFor(String bookmark)
        {
            int page = pages.get(bookmark);
            // A bookmark that was never recorded yields the map's minimum marker. It is reported
            // as 0, the same as having no sequence field before it.
            if (PresetTypeMap.isMinValue(page)) return 0;
            return page;
        }
    }

    /**
    /// <summary>
    /// Collects the entries of a category and returns them per long citation.
    /// </summary>
    */
    static ArrayList<IndexEntries> build(Document rootNode, String category, Bookmark range,
        String seqId, FieldUpdater2 fieldResolver) throws Exception
    {
        EntryBuilder builder = new EntryBuilder(rootNode, category, range, seqId, fieldResolver);
        builder.visitNode(rootNode);
        return builder.entries.getValues();
    }

    private EntryBuilder(Document rootNode, String category, Bookmark range, String seqId, FieldUpdater2 fieldResolver)
    {
        document = rootNode;
        this.category = category;
        bookmark = range;
        sequenceName = seqId;
        this.fieldResolver = fieldResolver;
        // Without a range, every field is collected from the start. With a range, collection
        // begins at that range's start bookmark.
        bookmarkFound = bookmark == null;
        // The tracker walk runs first because a range switch may name a bookmark that appears
        // later than the field using it.
        pageTracker = PageNumberTracker.build(rootNode, sequenceName, fieldResolver);
    }

    /**
    /// <summary>
    /// Entries per long citation.
    /// </summary>
    */
    private AttributeKeyMap<String, IndexEntries> entries =
        new AttributeKeyMap<String, IndexEntries>();

    private Document document;
    private String category;
    /**
    /// <summary>
    /// Inspected range, null for document without a specific bookmark range.
    /// </summary>
    */
    private Bookmark bookmark;
    private String sequenceName;
    private FieldUpdater2 fieldResolver;
    private PageNumberTracker pageTracker;

    /**
    /// <summary>
    /// Denotes whether entries are collected: no bookmark range is given or its start has been passed.
    /// </summary>
    */
    private boolean bookmarkFound;

    @Override
    public final int visitBookmarkStart(BookmarkStart sym)
    {
        // Once set, the flag stays true. It is set only by the very start node of the range,
        // compared by reference, and not by another node with the same name.
        bookmarkFound = bookmarkFound || isStartBookmark(sym);
        return 0;
    }

    private boolean isStartBookmark(Node node)
    {
        if (bookmark != null && node == bookmark.getBookmarkStart())
        {
            return true;
        }
        return false;
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd sym) throws Exception
    {
        // Only the end node of the range yields 2. Every other bookmark end yields 0, and so does
        // every bookmark when no range is given.
        if (isEndBookmark(sym))
        {
            return 2;
        }
        return 0;
    }

    private boolean isEndBookmark(Node node) throws Exception
    {
        if (bookmark != null && node == bookmark.getBookmarkEnd())
        {
            return true;
        }
        return false;
    }

    /**
    /// <summary>
    /// Last matching sequence field seen.
    /// </summary>
    */
    private FieldSeq sequence;

    @Override
    protected final void onFieldComplete() throws Exception
    {
        switch (currentFieldType())
        {
        case 12: //FieldSeq.TypeId:
            visitSequence((FieldSeq)currentField());
            break;

        case 74: //FieldTA.TypeId:
            addFieldEntry((FieldTA)currentField());
            break;
        }
    }

    private void addFieldEntry(FieldTA field) throws Exception
    {
        // Fields before the range start add nothing.
        if (!bookmarkFound) return;

        String author = field.getLongCitation();
        if (MessageFormatter.isNullOrEmpty(author)) return;
        // Fields with an empty long citation or another category add nothing.
        if (!MessageFormatter.areEqual(field.getEntryCategory(), category)) return;

        IndexEntries entry = entryFor(author, field);
        applyField(entry, field);
    }

    private IndexEntries entryFor(String author, FieldTA field)
    throws Exception
    {
        // The first field for a citation creates the entry and fixes its key range. Later fields
        // with the same citation only add page references.
        IndexEntries entry = CollectionUtil.getValue(entries, author);
        if (entry == null)
        {
            NodeRange2 authorRange = field.getLongCitationRange();
            entry = new IndexEntries(authorRange);
            entries.put(author, entry);
        }
        return entry;
    }

    private void applyField(IndexEntries i, FieldTA field) throws Exception
    {
        boolean bold = field.isBold();
        boolean italic = field.isItalic();

        // Without a page-range switch, the reference is the page on which the field itself starts.
        if (!field.hasPageRangeSwitch())
            i.addSingle(bold, italic, pageOfStart(field), startPage());
        else
        {
            String bookmark = field.getPageRangeBookmarkName();
            BookmarkEntity p = StringUtil.hasValue(bookmark)?
                document.getPageLayout().getBookmarkEntity(bookmark) :
                null;
            // A missing or unknown bookmark name becomes an error entry that carries the field's
            // own start page.
            if (p == null)
            {
                i.addError(bold, italic, pageOfStart(field), startPage());
                return;
            }
            int start = FieldEntity.getPageNumber(p);
            // Here the page numbers come from the bookmark, not from the field position.
            int end = FieldEntity.getPageNumber(p.getEndEntity());
            // This uses the sequence value in effect at the bookmark start, which can differ from
            // the value current at this field.
            int pageNumber = trackedPage(bookmark);
            // A bookmark starting and ending on one page gives a single entry. For example, pages
            // 7 and 7 yield 7 rather than a range 7 to 7.
            if (start == end) i.addSingle(bold, italic, start, pageNumber);
            else i.addRange(bold, italic, start, end, pageNumber);
        }
    }

    /// <summary>
    /// Returns the value of the current designated sequence field.
    /// </summary>
    private int startPage() throws Exception
    {
        return pageOfSequence(sequenceName, sequence, fieldResolver);
    }

    /**
     * Shared by builder and tracker so both compute values the same way. Integer.MIN_VALUE tells
     * IndexEntries to keep no numbered entries.
     */
    private static int pageOfSequence(String seqId, FieldSeq sequence, FieldUpdater2 fieldResolver)
    throws Exception
    {
        // min value: no sequence is tracked; 0: no matching sequence field seen yet
        if (seqId == null) return Integer.MIN_VALUE;
        if (sequence == null) return 0;

        IntLiteral i = CollectionUtil.as(
            fieldResolver.getFieldTree().getResult(sequence),
            IntLiteral.class);
        // A result that is not an integer literal counts as 0.
        if (i == null) return 0;
        // The double is truncated toward zero. For example, 3.0 gives 3 and 3.7 gives 3.
        return (int)i.asDouble();
    }

    /**
    /// <summary>
    /// Returns the tracked sequence value for a bookmark, or min value if no
    /// sequence is tracked.
    /// </summary>
    */
    private int trackedPage(String bookmark)
    {
        // Integer.MIN_VALUE is the marker that IndexEntries.addEntry treats as "keep no numbered
        // entry".
        if (pageTracker == null) return Integer.MIN_VALUE;
        return pageTracker.pageFor(bookmark);
    }

    /// <summary>
    /// Returns the page number where an index field starts.
    /// </summary>
    private int pageOfStart(FieldTA field)
    throws Exception
    {
        FieldEntity fe = document.getPageLayout().getEntity(field.getStart());
        return FieldEntity.getPageNumber(fe);
    }

    private void visitSequence(FieldSeq field) throws Exception
    {
        // As in the tracker, the most recently completed matching sequence field is the current
        // one.
        if (sequenceName == null) return;
        if (!MessageFormatter.areEqual(field.getSequenceIdentifier(), sequenceName)) return;
        sequence = field;
    }
}
