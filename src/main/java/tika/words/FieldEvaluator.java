/*
 * Evaluates FieldSeq fields (type 12) and FieldXE fields (type 4) while a document's fields are
 * updated. The first request lazily runs three walks over the root document: a detector pass, a
 * pass collecting referenced bookmark names, and a tracking pass. The tracking pass numbers every
 * sequence and records, for each FieldXE and referenced bookmark, the position of the latest
 * counted FieldSeq, and resolve answers from those tables afterwards. prepare on a FieldIndex
 * (type 8) stores the sequence name that FieldXE lookups read. ensureBookmark fills in ranges for
 * bookmarks the walk did not record.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringMap;
import tika.words.internal.StringUtil;
import tika.words.internal.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class FieldEvaluator implements FieldEvaluationHandler {
    FieldEvaluator(Field field) {
        field.isUpdateSuppressed();
        this.updater = field.getUpdater();
        this.document = field.getStart().getRootDocument();
        // Captured once here; canEvaluate compares it with the update mode current at each call.
        this.nestedAllowed = this.updater.getUpdateMode() == 3;
    }

    @Override
    public final Object placeholder(Field field) {
        return null;
    }

    @Override
    public final EvaluatedValue resolve(Field field) throws Exception {
        switch (field.getType()) {
            case 4:
                if (field.isUpdateSuppressed())
                    return null;
                if (!canEvaluate())
                    return null;
                ensureTracker();
                return this.tracker.evaluateXe((FieldXE)field);
            case 12:
                ensureTracker();
                return this.tracker.evaluateSeq((FieldSeq)field);
        }
        return null;
    }

    @Override
    public final void prepare(Field field) throws Exception {
        if (!canEvaluate())
            return;
        if (field.getType() != 8)
            return;
        FieldIndex index = (FieldIndex)field;
        index.hasSequenceName();
        ensureTracker();
        this.tracker.setSequenceName(index.getSequenceName());
    }

    /**
     * Does nothing before the tracker exists; afterwards it computes and caches a range for a
     * bookmark the scan left unfilled.
     */
    final void ensureBookmark(String bookmarkName) throws Exception {
        if (this.tracker == null)
            return;
        this.tracker.computeBookmarkRange(bookmarkName);
    }

    /**
     * The walks run in this order. The detector decides whether FieldXE fields are tracked, which
     * needs update mode 3 and a valid index field naming a sequence. The collector then gathers
     * the bookmark names referenced, and the tracker records positions only for those names.
     */
    private void ensureTracker() {
        if (this.tracker != null)
            return;
        boolean seqFound;
        if (seqFound = (this.updater.getUpdateMode() == 3))
            seqFound = (new SeqFieldDetector(this.document, this.updater)).wasSequenceFound();
        BookmarkCollector collector = new BookmarkCollector(this.document, this.updater, seqFound);
        this.tracker = new FieldPositionTracker(this.document, this.updater, seqFound, collector.getBookmarkRanges());
    }

    /**
     * True when the mode was 3 at construction or is now below 3. For example, mode 2 always
     * passes, while mode 4 passes only if the evaluator was built in mode 3.
     */
    private boolean canEvaluate() {
        if (this.nestedAllowed)
            return true;
        if (this.updater.getUpdateMode() < 3)
            return true;
        return false;
    }

    // Maps an outline level (1..9) to a single bit; other levels give 0.
    private static int toFlagBit(int headingLevel) {
        // Level n gives 2^(n-1), for example level 3 gives 4, so the bits for levels 1..n together
        // form the mask 2^n - 1.
        switch (headingLevel) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 8;
            case 5:
                return 16;
            case 6:
                return 32;
            case 7:
                return 64;
            case 8:
                return 128;
            case 9:
                return 256;
        }
        return 0;
    }

    /**
     * Null until ensureTracker runs; it then holds every numbering table used by resolve, prepare
     * and ensureBookmark.
     */
    private FieldPositionTracker tracker;

    private FieldUpdateContext updater;

    private Document document;

    private boolean nestedAllowed;

    /**
     * Pre-pass that registers each wanted bookmark name with a null range. A name is wanted if it
     * is referenced by a valid FieldSeq with a bookmark name, or, when sequences are tracked, by a
     * matching FieldXE whose page-range bookmark resolves. The keys tell FieldPositionTracker
     * which bookmarks to record.
     */
    static final class BookmarkCollector extends FieldWalker {
        BookmarkCollector(Document document, FieldUpdateContext updater, boolean trackSequences) {
            this.bookmarkRanges = new StringMap<IntRange>(false);
            this.updater = updater;
            this.trackSequences = trackSequences;
            visitDocument(document);
        }

        @Override
        protected final void onFieldComplete() throws Exception {
            switch (currentFieldType()) {
                case 12:
                    collectSeqBookmark((FieldSeq)currentField());
                    return;
                case 4:
                    if (!this.trackSequences)
                        return;
                    collectXeBookmark((FieldXE)currentField());
                    return;
            }
        }

        private void collectSeqBookmark(FieldSeq seq) throws Exception {
            if (!StringUtil.hasText(seq.getBookmarkName()))
                return;
            if (seq.isInvalid(this.updater))
                return;
            addBookmark(seq.getBookmarkName());
        }

        private void collectXeBookmark(FieldXE xe) throws Exception {
            if (!xe.matchesEntry(null))
                return;
            if (!xe.hasPageRangeBookmarkName())
                return;
            if (xe.getPageRangeBookmark(null) == null)
                return;
            addBookmark(xe.getPageRangeBookmarkName());
        }

        private void addBookmark(String bookmarkName) {
            // The null value only marks the name as wanted; a repeated name rewrites the same
            // entry.
            this.bookmarkRanges.set(bookmarkName, null);
        }

        final StringMap<IntRange> getBookmarkRanges() {
            return this.bookmarkRanges;
        }

        private FieldUpdateContext updater;

        private boolean trackSequences;

        private StringMap<IntRange> bookmarkRanges;
    }

    /**
     * One document walk that numbers FieldSeq fields and keeps sequenceFields, the counted fields
     * in document order, as a shared index space. FieldXE starts and bookmark ends map to the
     * index of the latest counted field before them, and evaluation later walks back from such an
     * index to find a value.
     */
    static final class FieldPositionTracker extends FieldWalker {
        FieldPositionTracker(Document document, FieldUpdateContext updater, boolean trackSequences, StringMap<IntRange> bookmarkRanges) {
            this.fieldValues = new HashMap<>();
            this.updater = updater;
            this.trackSequences = trackSequences;
            this.bookmarkRanges = bookmarkRanges;
            this.xeValues = new HashMap<FieldStart, Integer>();
            // ensureTracker passes the collector's map, which its constructor always creates, so
            // there the list always exists; lastSeqIndex and findSeqValue depend on it.
            this.sequenceFields = (trackSequences || bookmarkRanges != null) ? new ArrayList<FieldSeq>() : null;
            scanDocument(document);
        }

        private void scanDocument(Document document) {
            // Counters, keyed by sequence identifier, exist only during the walk; the numbers they
            // produce stay in fieldValues.
            this.sequenceCounters = new StringMap<SequenceCounter>(false);
            visitDocument(document);
            this.sequenceCounters = null;
        }

        @Override
        protected final void onFieldComplete() throws Exception {
            switch (currentFieldType()) {
                case 12:
                    recordSeq((FieldSeq)currentField());
                    return;
                case 4:
                    if (!this.trackSequences)
                        return;
                    recordXe((FieldXE)currentField());
                    return;
            }
        }

        private void recordSeq(FieldSeq seq) throws Exception {
            // A FieldSeq with a bookmark name only refers to another number, so it is neither
            // counted nor indexed.
            if (StringUtil.hasText(seq.getBookmarkName()))
                return;
            if (seq.isInvalid(this.updater))
                return;
            SequenceCounter counter = this.sequenceCounters.get(seq.getSequenceIdentifier());
            if (counter == null) {
                counter = new SequenceCounter();
                this.sequenceCounters.set(seq.getSequenceIdentifier(), counter);
            }
            // Each identifier has its own counter. For example, Figure, Table, Figure gives Figure
            // 1, Table 1, Figure 2, stored by field start.
            counter.applySeq(seq);
            this.fieldValues.put(seq.getStart(), counter.getCount());
            if (this.sequenceFields != null)
                CollectionUtil.add(this.sequenceFields, seq);
        }

        private void recordXe(FieldXE xe) throws Exception {
            if (!xe.matchesEntry(null))
                return;
            // Stores the index of the latest counted FieldSeq before this entry, or -1 if none; it
            // is resolved later against the name set by prepare.
            this.xeValues.put(xe.getStart(), lastSeqIndex());
        }

        @Override
        public final int visitBookmarkStart(BookmarkStart bookmarkStart) {
            storeBookmarkStart(bookmarkStart);
            return 0;
        }

        private void storeBookmarkStart(BookmarkStart bookmarkStart) {
            // Only names gathered by BookmarkCollector are recorded; the start stores the current
            // last index as the first bound.
            if (!this.bookmarkRanges.containsKey(bookmarkStart.getName()))
                return;
            this.bookmarkRanges.set(bookmarkStart.getName(), new IntRange(lastSeqIndex()));
        }

        @Override
        public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) {
            storeBookmarkEnd(bookmarkEnd);
            return 0;
        }

        private void storeBookmarkEnd(BookmarkEnd bookmarkEnd) {
            IntRange range = this.bookmarkRanges.get(bookmarkEnd.getName());
            // Null means the name is not wanted or its start was not seen yet, so this end is
            // ignored.
            if (range == null)
                return;
            range.getFlag();
            this.bookmarkRanges.set(bookmarkEnd.getName(), new IntRange(range
                        .getValue(), lastSeqIndex()));
        }

        @Override
        public final int visitParagraphStart(Paragraph paragraph) {
            markParagraph(paragraph);
            return 0;
        }

        private void markParagraph(Paragraph paragraph) {
            // Every active counter notes the paragraph's outline-level bit, so a later
            // heading-level reset can see headings since its counter's last field.
            for (SequenceCounter counter : this.sequenceCounters.values())
                counter.noteParagraph(paragraph);
        }

        /**
         * Invalid fields give null. Range-aware fields locate a matching FieldSeq through the
         * resolver; the rest read their own value or their bookmark's value.
         */
        final EvaluatedValue evaluateSeq(FieldSeq seq) throws Exception {
            if (seq.isInvalid(this.updater))
                return null;
            if (seq.isRangeAware())
                return evaluateSeqSearch(seq);
            return evaluateSeqRef(seq);
        }

        private EvaluatedValue evaluateSeqRef(FieldSeq seq) throws Exception {
            int lookup;
            if (StringUtil.hasText(seq.getBookmarkName())) {
                IntRange range = lookupRange(this.bookmarkRanges, seq
                        .getBookmarkName(), seq
                        .getSequenceIdentifier());
                if (range == null)
                    return null;
                // The second bound is the value of the last same-identifier field at or before the
                // bookmark end.
                lookup = range.getSecondary();
            } else {
                // A field skipped during the scan has no entry and reads as -1.
                lookup = getFieldValue(this.fieldValues, seq.getStart());
            }
            return wrapValue(lookup);
        }

        private EvaluatedValue evaluateSeqSearch(FieldSeq seq) throws Exception {
            SequenceFinder finder = new SequenceFinder(seq
                    .getSequenceIdentifier());
            seq.getUpdater().getResolver().find(seq
                    .getStart(), finder);
            // No match in the searched range gives the number 0 rather than null.
            if (finder.getMatch() == null)
                return new IntLiteral(0);
            return evaluateSeqRef(finder.getMatch());
        }

        /**
         * Without a usable page-range bookmark, the entry gets a single number: the value of the
         * nearest sequenceName field at or before its recorded index. With one, it gets an
         * IntRange of such values taken at the bookmark's two ends.
         */
        final EvaluatedValue evaluateXe(FieldXE xe) throws Exception {
            if (!xe.matchesEntry(null))
                return null;
            if (!xe.hasPageRangeBookmarkName())
                return wrapValue(
                        lookupValue(this.xeValues, xe.getStart(), this.sequenceName));
            if (xe.getPageRangeBookmark(null) == null)
                return wrapValue(
                        lookupValue(this.xeValues, xe.getStart(), this.sequenceName));
            return lookupRange(this.bookmarkRanges, xe
                    .getPageRangeBookmarkName(), this.sequenceName);
        }

        private IntRange lookupRange(StringMap<IntRange> ranges, String bookmarkName, String identifier) throws Exception {
            IntRange range;
            if ((range = ranges.get(bookmarkName)) == null)
                return null;
            // Both stored bounds are indexes into sequenceFields; each becomes the value of the
            // nearest field at or before it with the given identifier.
            int first = findSeqValue(range.getValue(), identifier);
            int second = findSeqValue(range.getSecondary(), identifier);
            return new IntRange(first, second);
        }

        private int findSeqValue(int startIndex, String identifier) throws Exception {
            // Walks backward from startIndex; a negative start or no matching identifier yields 0.
            // For example, with [Figure=1, Table=1, Figure=2], start 1 and identifier figure skips
            // Table and returns 1.
            for (int i = startIndex; i >= 0; i--) {
                FieldSeq fs = this.sequenceFields.get(i);
                if (StringUtil.equalsIgnoreCase(fs.getSequenceIdentifier(), identifier)) {
                    int first = getFieldValue(this.fieldValues, fs.getStart());
                    return first;
                }
            }
            return 0;
        }

        private int lookupValue(Map<FieldStart, Integer> values, FieldStart start, String identifier) throws Exception {
            // An entry never recorded gets -1, which findSeqValue turns into 0.
            int i = CollectionUtil.getOrDefault(values, start, Integer.valueOf(-1)).intValue();
            return findSeqValue(i, identifier);
        }

        private static int getFieldValue(Map<FieldStart, Integer> values, FieldStart start) {
            return CollectionUtil.getOrDefault(values, start, Integer.valueOf(-1)).intValue();
        }

        private static EvaluatedValue wrapValue(int value) {
            return new IntLiteral(value);
        }

        final void setSequenceName(String sequenceName) {
            this.sequenceName = sequenceName;
        }

        private int lastSeqIndex() {
            // Is -1 when no FieldSeq has been counted yet.
            return this.sequenceFields.size() - 1;
        }

        /**
         * Only names without a non-null range are computed, so ranges recorded during the walk are
         * kept. The end bound is the last field ending before the bookmark end. The start bound is
         * the last field ending before the bookmark start, capped at the end bound.
         */
        final void computeBookmarkRange(String bookmarkName) throws Exception {
            IntRange range;
            if ((range = this.bookmarkRanges.get(bookmarkName)) != null)
                return;
            Bookmark bookmark = this.updater.getBookmark(bookmarkName);
            int end = findSeqIndexBefore(bookmark.getBookmarkEnd(),
                    lastSeqIndex());
            int start = findSeqIndexBefore(bookmark.getBookmarkStart(), end);
            this.bookmarkRanges.set(bookmarkName, new IntRange(start, end));
        }

        private int findSeqIndexBefore(Node node, int maxIndex) {
            // Scans down from the smaller of maxIndex and the last index and returns the first
            // field whose end precedes node, or -1.
            int end = Math.min(maxIndex, lastSeqIndex());
            for (int i = end; i >= 0; i--) {
                FieldSeq fs = this.sequenceFields.get(i);
                if (Node.isNodeBefore(fs.getEnd(), node))
                    return i;
            }
            return -1;
        }

        /**
         * Per-identifier state: the current number, which starts at 0, and the outline-level bits
         * of paragraphs seen since the last field, which applySeq clears.
         */
        static final class SequenceCounter {
            private SequenceCounter() {}

            final void applySeq(FieldSeq seq) throws Exception {
                int next = computeNextValue(seq);
                this.count = next;
                this.seenLevels = 0;
            }

            /**
             * Checks run in order. An explicit reset number wins, using its absolute value; then a
             * heading reset gives 1; then the count switch repeats the current number; otherwise
             * the number goes up by one. For a reset at level 2 the mask is 1|2 = 3, so a level-1
             * or level-2 heading since the last field restarts at 1, but a level-3 heading (bit 4)
             * does not.
             */
            private int computeNextValue(FieldSeq seq) throws Exception {
                if (seq.isResetNumberSet())
                    return Math.abs(seq.getResetNumberOption().getValue());
                int levelBit;
                if (this.seenLevels != 0 && seq.isResetHeadingLevelSet()
                        && (levelBit = FieldEvaluator.toFlagBit(seq.getResetHeadingLevelOption().getValue())) != 0
                        && (this.seenLevels & (levelBit - 1 | levelBit)) != 0)
                    return 1;
                if (seq.hasCountSwitch())
                    return this.count;
                return this.count + 1;
            }

            final void noteParagraph(Paragraph paragraph) {
                int level = FieldEvaluator.toFlagBit(paragraph
                        .getParagraphAttributes()
                        .getOutlineLevel());
                this.seenLevels |= level;
            }

            final int getCount() {
                return this.count;
            }

            private int count;

            private int seenLevels;
        }

        private FieldUpdateContext updater;

        private boolean trackSequences;

        private ArrayList<FieldSeq> sequenceFields;

        private StringMap<IntRange> bookmarkRanges;

        private HashMap<FieldStart, Integer> xeValues;

        private HashMap<FieldStart, Integer> fieldValues;

        private StringMap<SequenceCounter> sequenceCounters;

        private String sequenceName;
    }

    /**
     * Matcher handed to the resolver. Each matches call walks its range for FieldSeq fields with
     * this identifier whose entity paragraph is the target, and only the latest call's result is
     * kept.
     */
    static final class SequenceFinder implements RangeMatcher {
        SequenceFinder(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public final boolean matches(NodeRange range, TextContainer target) throws Exception {
            this.match = (new SequenceSearchVisitor(this.identifier, target))
                .findMatch(range);
            return (this.match != null);
        }

        final FieldSeq getMatch() {
            return this.match;
        }

        private String identifier;

        private FieldSeq match;

        static final class SequenceSearchVisitor extends FieldWalker {
            SequenceSearchVisitor(String identifier, TextContainer target) {
                // Passes 12 to the walker; onFieldComplete casts every completed field to
                // FieldSeq.
                super(new int[] { 12 });
                this.identifier = identifier;
                this.target = target;
            }

            final FieldSeq findMatch(NodeRange range) throws Exception {
                visitRange(range);
                return this.match;
            }

            @Override
            protected final void onFieldComplete() throws Exception {
                FieldSeq fs = (FieldSeq)currentField();
                if (!TextUtil.matchesName(fs.getSequenceIdentifier(), this.identifier))
                    return;
                FieldEntity entity;
                if ((entity = (FieldEntity)this.target.getOwner().getEntityMap().get(fs.getStart())) == null)
                    return;
                if (entity.getParagraph() != this.target)
                    return;
                // Later hits in the range overwrite earlier ones, so the last one wins.
                this.match = fs;
            }

            private TextContainer target;

            private FieldSeq match;

            private String identifier;
        }
    }

    /**
     * Document pass that reports whether any FieldIndex (type 8) names a sequence without an
     * error; ensureTracker uses this to decide whether FieldXE fields are tracked.
     */
    static final class SeqFieldDetector extends FieldWalker {
        SeqFieldDetector(Document document, FieldUpdateContext updater) {
            this.updater = updater;
            visitDocument(document);
        }

        @Override
        protected final void onFieldComplete() throws Exception {
            if (currentFieldType() != 8)
                return;
            FieldIndex index = (FieldIndex)currentField();
            if (!index.hasSequenceName())
                return;
            if (index.hasError(this.updater))
                return;
            this.sequenceFound = true;
        }

        final boolean wasSequenceFound() {
            return this.sequenceFound;
        }

        private boolean sequenceFound;

        private FieldUpdateContext updater;
    }
}
