/*
 * Computes integer results for sequence fields (FieldSeq, type 12) and page-range fields (FieldXE,
 * type 4), and takes a sequence name from index fields (FieldIndex, type 8) through update. The
 * first evaluate or update that needs it builds a SequenceResolver. initResolver may first run
 * SequenceFlagScanner; then BookmarkRangeCollector gathers the bookmark names these fields refer
 * to. The resolver then walks the document once, numbering sequence fields with one
 * SequenceCounter per identifier and recording bookmark ranges as indexes into its list of
 * numbered fields. Later calls only read these tables, so the results reflect the document as it
 * was when the resolver was built.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class FieldResultResolver
        implements FieldEvaluator {
    private FieldUpdater settings;
    private Document rootNode;
    /**
     * Built lazily by initResolver and then reused for every later call.
     */
    private FieldResultResolver.SequenceResolver resolver;
    /**
     * True when this object was constructed during pass 3; see canEvaluate.
     */
    private boolean legacyMode;

    FieldResultResolver(final Field owner) {
        if (owner.hasOwner()) ;

        this.settings = owner.getFieldContext();
        this.rootNode = owner.getStart().getMainDocument();

        this.legacyMode = (this.settings.getCurrentPass() == 3);
    }

    @Override
    public final Object getFieldValue(final Field owner) {
        // Always null; results are produced through evaluate.
        return null;
    }

    @Override
    public final Value evaluate(final Field owner)
            throws Exception {
        // Page-range fields are resolved only when canEvaluate allows, while sequence fields are
        // resolved in any pass; other types give null.
        switch (owner.getType()) {
            case 4:
                if (owner.hasOwner()) return null;

                if (!canEvaluate()) return null;

                initResolver();

                return this.resolver.resolvePageRangeField((FieldXE) owner);
            case 12:
                initResolver();

                return this.resolver.resolveSequenceField((FieldSeq) owner);
        }
        return null;
    }

    @Override
    public final void update(final Field owner)
            throws Exception {
        if (!canEvaluate()) return;
        // Only index fields (type 8) get through. Their sequence name becomes the name that
        // resolvePageRangeField looks up, so this must run before page-range fields are evaluated
        // for that name to apply.
        if (owner.getType() != 8) return;

        FieldIndex fieldIndex = (FieldIndex) owner;
        if (fieldIndex.hasSequenceName()) ;

        initResolver();

        this.resolver.setSequenceName(fieldIndex.getSequenceName());
    }

    /**
     * Does nothing until the resolver exists, so ranges can only be added after a first evaluate
     * or update has built it.
     */
    final void ensureBookmarkRange(final String bookmarkName)
            throws Exception {
        if (this.resolver == null) return;

        this.resolver.ensureBookmarkRange(bookmarkName);
    }

    private void initResolver() {
        if (this.resolver != null) return;

        // Page-range tracking is considered only in pass 3, and then only if the scanner finds a
        // qualifying index field; otherwise needSeq stays false.
        boolean needSeq = this.settings.getCurrentPass() == 3;
        if (needSeq) {
            FieldResultResolver.SequenceFlagScanner sequenceFlagScanner = new FieldResultResolver.SequenceFlagScanner(this.rootNode, this.settings);

            needSeq = sequenceFlagScanner.isSequenceNeeded();
        }

        FieldResultResolver.BookmarkRangeCollector bookmarkRangeCollector = new FieldResultResolver.BookmarkRangeCollector(this.rootNode, this.settings, needSeq);

        // The collector runs first and fills the map with the names to watch, using null values;
        // the resolver's own walk then replaces those values with ranges.
        this.resolver = new FieldResultResolver.SequenceResolver(this.rootNode, this.settings, needSeq, bookmarkRangeCollector.getBookmarks());
    }

    private boolean canEvaluate() {
        /**
         * in legacy mode everything is allowed
         */
        return (this.legacyMode) || (this.settings.getCurrentPass() < 3);
    }

    /**
     * Maps levels 1 to 9 to the bit 1 << (level - 1), e.g. 3 to 4 and 9 to 256; any other number
     * gives 0, meaning no bit.
     */
    private static int bitFlagFor(final int headingLevelNumber) {
        switch (headingLevelNumber) {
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
     * Walks the document from its constructor and reports whether any index field (type 8) has a
     * sequence name and no validation error under these settings.
     */
    static final class SequenceFlagScanner
            extends FieldMatchingVisitor {
        private FieldUpdater settings;
        private boolean sequenceNeeded;

        SequenceFlagScanner(final Document rootNode, final FieldUpdater settings) {
            this.settings = settings;
            acceptNode(rootNode);
        }

        @Override
        protected final void onFieldMatched()
                throws Exception {
            if (getCurrentFieldType() != 8) return;

            FieldIndex fieldSeq = (FieldIndex) getCurrentField();
            if (!fieldSeq.hasSequenceName()) return;

            if (fieldSeq.hasValidationError(this.settings)) return;

            this.sequenceNeeded = true;
        }

        final boolean isSequenceNeeded() {
            return this.sequenceNeeded;
        }
    }

    /**
     * Walk-time tables: sequences lists numbered sequence fields in document order; sequenceIndex
     * maps each one's FieldStart to its number; pageRangeIndex maps each page-range field's start
     * to the list index of the last sequence field before it; bookmarks maps watched names to
     * list-index ranges.
     */
    static final class SequenceResolver
            extends FieldMatchingVisitor {
        private FieldUpdater settings;
        private EndMarkerMap<SequenceRangeValue> bookmarks;
        private boolean trackRanges;
        private HashMap<FieldStart, Integer> pageRangeIndex;
        private HashMap<FieldStart, Integer> sequenceIndex;
        private ArrayList<FieldSeq> sequences;
        private String sequenceName;
        private EndMarkerMap<FieldResultResolver.SequenceResolver.SequenceCounter> sequenceCounters;

        SequenceResolver(final Document rootNode, final FieldUpdater settings, boolean trackRanges, final EndMarkerMap<SequenceRangeValue> bookmarks) {
            this.sequenceIndex = new HashMap<>();

            this.settings = settings;
            this.trackRanges = trackRanges;
            this.bookmarks = bookmarks;
            // Page-range positions are kept only when trackRanges is set; the list is created
            // whenever bookmarks is non-null, which holds for the map initResolver passes in from
            // BookmarkRangeCollector.
            this.pageRangeIndex = (trackRanges ? new HashMap<>() : null);
            this.sequences = ((!trackRanges) && (bookmarks == null) ? null : new ArrayList<>());

            initSequenceCounters(rootNode);
        }

        private void initSequenceCounters(final Document rootNode) {
            // The counters exist only during this walk; afterward each field's number lives in
            // sequenceIndex and the counters are dropped.
            this.sequenceCounters = new EndMarkerMap<>(false);

            acceptNode(rootNode);

            this.sequenceCounters = null;
        }

        @Override
        protected final void onFieldMatched()
                throws Exception {
            switch (getCurrentFieldType()) {
                case 12:
                    recordSequence((FieldSeq) getCurrentField());
                    break;
                case 4:
                    if (this.trackRanges) recordPageRange((FieldXE) getCurrentField());

                default:
            }
        }

        private void recordSequence(final FieldSeq seq)
                throws Exception {
            // Fields with a bookmark name are not numbered here, since resolveSequence handles
            // them through the bookmark ranges. Invalid fields are skipped as well, so they get
            // neither a number nor a list slot.
            if (StringUtil2.isNotEmpty(seq.getBookmarkName())) return;

            if (seq.isInvalid(this.settings)) return;

            // There is one counter per sequence identifier, created on first use, so separate
            // sequences count independently.
            FieldResultResolver.SequenceResolver.SequenceCounter r = this.sequenceCounters.get(seq.getSequenceIdentifier());
            if (r == null) {
                r = new FieldResultResolver.SequenceResolver.SequenceCounter();
                this.sequenceCounters.put(seq.getSequenceIdentifier(), r);
            }
            r.applySequence(seq);

            // Entry i of sequences always has its number in sequenceIndex, because both are
            // written here together.
            this.sequenceIndex.put(seq.getStart(), r.getValue());

            if (this.sequences != null) NodeUtils.addItem(this.sequences, seq);
        }

        private void recordPageRange(final FieldXE pageRange)
                throws Exception {
            if (!pageRange.isValidFor(null)) return;

            // Records the index of the last numbered field before this page-range field, or -1 if
            // there is none yet.
            this.pageRangeIndex.put(pageRange.getStart(), lastSequenceIndex());
        }

        @Override
        public final int visitBookmarkStart(final BookmarkStart marker) {
            registerBookmarkStart(marker);

            return 0;
        }

        private void registerBookmarkStart(final BookmarkStart marker) {
            // Only names the collector registered are tracked; the start replaces the null
            // placeholder with a one-value range holding the current last index.
            if (!this.bookmarks.containsKey(marker.getName())) return;

            this.bookmarks.put(marker.getName(), new SequenceRangeValue(lastSequenceIndex()));
        }

        @Override
        public final int visitBookmarkEnd(final BookmarkEnd marker) {
            registerBookmarkEnd(marker);

            return 0;
        }

        private void registerBookmarkEnd(final BookmarkEnd marker) {
            // A null means the name is unwatched or its start has not been met yet, and the end is
            // then ignored; otherwise the range becomes the start's getValue plus the current last
            // index.
            SequenceRangeValue range = this.bookmarks.get(marker.getName());
            if (range == null) return;
            if (range.isSingle()) ;

            this.bookmarks.put(marker.getName(), new SequenceRangeValue(range.getValue(), lastSequenceIndex()));
        }

        @Override
        public final int visitParagraphStart(final Paragraph paragraph) {
            advanceParagraph(paragraph);

            return 0;
        }

        private void advanceParagraph(final Paragraph paragraph) {
            // Every counter learns of each paragraph, so a later field with a heading-level reset
            // can see which style bits have occurred since that counter's previous number.
            for (FieldResultResolver.SequenceResolver.SequenceCounter r : this.sequenceCounters.values()) {
                r.addParagraphFlag(paragraph);
            }
        }

        final Value resolveSequenceField(final FieldSeq sequence)
                throws Exception {
            if (sequence.isInvalid(this.settings)) return null;
            // Fields inside a table are resolved through resolveFromScan instead of the tables
            // built by the walk.
            if (sequence.isInsideTable()) return resolveFromScan(sequence);

            return resolveSequence(sequence);
        }

        private Value resolveSequence(final FieldSeq sequence)
                throws Exception {
            int index;
            if (StringUtil2.isNotEmpty(sequence.getBookmarkName())) {
                // With a bookmark name, the result is getExtra of the bookmark's range after
                // computeRange converts its indexes into this identifier's numbers, and an
                // unwatched bookmark gives null. Without one, the result is the number recorded
                // for this field, or -1 if the walk skipped it.
                SequenceRangeValue range = computeRange(this.bookmarks, sequence.getBookmarkName(), sequence.getSequenceIdentifier());
                if (range == null) return null;
                index = range.getExtra();
            } else {
                index = valueOrMinusOne(this.sequenceIndex, sequence.getStart());
            }
            return toFieldResult(index);
        }

        private Value resolveFromScan(final FieldSeq sequence)
                throws Exception {
            // Searches from this field's start, through the handler, for a field with the same
            // identifier in the same paragraph context. If none is found the result is 0;
            // otherwise it is that field's own result.
            FieldResultResolver.SequenceFinder finder = new FieldResultResolver.SequenceFinder(sequence.getSequenceIdentifier());
            sequence.getFieldContext().getHandler().applyToStart(sequence.getStart(), finder);
            if (finder.getMatch() == null) return new IntegerValue(0);

            return resolveSequence(finder.getMatch());
        }

        final Value resolvePageRangeField(final FieldXE pageRange)
                throws Exception {
            if (!pageRange.isValidFor(null)) return null;

            // A named bookmark that exists uses its range for sequenceName; otherwise the field's
            // recorded position is used.
            if (pageRange.hasPageRangeBookmarkName()) {
                if (pageRange.getPageRangeBookmark(null) != null) {
                    return computeRange(this.bookmarks, pageRange.getPageRangeBookmarkName(), this.sequenceName);
                }
            }

            // Without tracking, pageRangeIndex is null and lookupIndex passes -1, for which
            // findSequenceIndex returns 0.
            int index = lookupIndex(this.pageRangeIndex, pageRange.getStart(), this.sequenceName);
            return toFieldResult(index);
        }

        private SequenceRangeValue computeRange(final EndMarkerMap<SequenceRangeValue> bookmarkRanges, final String bookmarkName, final String sequenceName)
                throws Exception {
            SequenceRangeValue range = bookmarkRanges.get(bookmarkName);
            if (range == null) return null;

            // Both ends are list indexes; each becomes the number of the nearest field at or
            // before it that has the requested identifier.
            int i = findSequenceIndex(range.getValue(), sequenceName);
            int j = findSequenceIndex(range.getExtra(), sequenceName);

            return new SequenceRangeValue(i, j);
        }

        private int findSequenceIndex(final int index, final String sequenceName)
                throws Exception {
            // Example: for the list [Fig 1, Tab 1, Fig 2], index 2 and name Tab, entry 2 is
            // skipped and entry 1 gives 1. No match down to 0, or a negative index, gives 0.
            for (int i = index; i >= 0; i--) {
                FieldSeq candidate = this.sequences.get(i);
                if (!MessageFormatter.areEqual(candidate.getSequenceIdentifier(), sequenceName)) continue;

                return valueOrMinusOne(this.sequenceIndex, candidate.getStart());
            }
            return 0;
        }

        private int lookupIndex(final Map<FieldStart, Integer> indices, final FieldStart seqStart, final String sequenceName)
                throws Exception {
            int index = (indices == null) ? -1 : valueOrMinusOne(indices, seqStart);
            return findSequenceIndex(index, sequenceName);
        }

        private static int valueOrMinusOne(final Map<FieldStart, Integer> indices, final FieldStart start) {
            return NodeUtils.getOrDefault(indices, start, Integer.valueOf(-1)).intValue();
        }

        private static Value toFieldResult(final int value) {
            return new IntegerValue(value);
        }

        final void setSequenceName(final String value) {
            this.sequenceName = value;
        }

        /**
         * Gives -1 while no sequence field has been recorded.
         */
        private int lastSequenceIndex() {
            return this.sequences.size() - 1;
        }

        /**
         * An existing range is kept; a missing name or a null placeholder is computed from
         * positions. i is the last field ending before the bookmark end, and j is the last field
         * at or before i ending before the bookmark start; either is -1 when none qualifies.
         */
        final void ensureBookmarkRange(final String bookmarkName)
                throws Exception {
            SequenceRangeValue range = this.bookmarks.get(bookmarkName);
            if (range != null) return;

            Bookmark bookmark = this.settings.getBookmark(bookmarkName);
            int i = findBookmarkIndex(bookmark.getBookmarkEnd(), lastSequenceIndex());
            int j = findBookmarkIndex(bookmark.getBookmarkStart(), i);

            this.bookmarks.put(bookmarkName, new SequenceRangeValue(j, i));
        }

        private int findBookmarkIndex(final Node node, final int startAt) {
            // Scans backward from startAt, capped at the list's last index, for the first field
            // whose end isBeforeInDocument the node.
            int startPos = Math.min(startAt, lastSequenceIndex());
            for (int i = startPos; i >= 0; i--) {
                if (!Node.isBeforeInDocument((this.sequences.get(i)).getEnd(), node)) continue;

                return i;
            }

            return -1;
        }

        /**
         * Running state for one sequence identifier: value is the last number given, and flags
         * holds the style bits seen since then.
         */
        static final class SequenceCounter {
            private int value;
            private int flags;

            final void applySequence(final FieldSeq seq)
                    throws Exception {
                int nextValue = computeNext(seq);
                this.value = nextValue;
                // Clearing flags means only paragraphs after this field can trigger the next
                // heading-level reset.
                this.flags = 0;
            }

            private int computeNext(final FieldSeq seq)
                    throws Exception {
                // An explicit reset number wins and is taken as its absolute value: -5 gives 5.
                if (seq.hasResetNumber()) return Math.abs(seq.getResetNumberOperand().getIntValue());

                if (this.flags != 0) {
                    if (seq.hasResetHeadingLevel()) {
                        int headingLevelNumber = seq.getResetHeadingLevelOperand().getIntValue();

                        int bitFlag = FieldResultResolver.bitFlagFor(headingLevelNumber);
                        // The mask covers the level's own bit and all lower bits: level 2 gives 2
                        // | 1 = 3, so a paragraph with style 1 or 2 since the last number restarts
                        // the count at 1. Levels outside 1 to 9 never reset.
                        if ((bitFlag != 0) && ((this.flags & (bitFlag | bitFlag - 1)) != 0)) return 1;
                    }
                }

                // With hasCaptionSwitch the current value repeats; otherwise it advances by one,
                // so the first field of a new counter gets 1.
                return (seq.hasCaptionSwitch()) ? this.value : this.value + 1;
            }

            final void addParagraphFlag(final Paragraph paragraph) {
                // Only style identifiers 1 to 9 add a bit, because bitFlagFor gives 0 for all
                // others.
                int headingLevelNumber = paragraph.getParagraphFormat().getStyleIdentifier();
                int x = FieldResultResolver.bitFlagFor(headingLevelNumber);

                this.flags |= x;
            }

            final int getValue() {
                return this.value;
            }
        }
    }

    /**
     * Walks the document from its constructor and registers, with null values, two kinds of
     * bookmark names: those named by valid sequence fields, and, when trackRanges is set, those
     * named by valid page-range fields whose bookmark exists.
     */
    static final class BookmarkRangeCollector
            extends FieldMatchingVisitor {
        private FieldUpdater settings;
        private EndMarkerMap<SequenceRangeValue> bookmarks;
        private boolean trackRanges;

        BookmarkRangeCollector(final Document rootNode, final FieldUpdater settings, boolean trackRanges) {
            this.bookmarks = new EndMarkerMap<>(false);

            this.settings = settings;
            this.trackRanges = trackRanges;

            acceptNode(rootNode);
        }

        @Override
        protected final void onFieldMatched()
                throws Exception {
            switch (getCurrentFieldType()) {
                case 12:
                    recordSequence((FieldSeq) getCurrentField());
                    break;
                case 4:
                    if (this.trackRanges) recordPageRange((FieldXE) getCurrentField());

            }
        }

        private void recordSequence(final FieldSeq sequence)
                throws Exception {
            if (!StringUtil2.isNotEmpty(sequence.getBookmarkName())) return;
            if (sequence.isInvalid(this.settings)) return;

            putBookmark(sequence.getBookmarkName());
        }

        private void recordPageRange(final FieldXE pageRange)
                throws Exception {
            if (!pageRange.isValidFor(null)) return;
            if (!pageRange.hasPageRangeBookmarkName()) return;
            if (pageRange.getPageRangeBookmark(null) == null) return;

            putBookmark(pageRange.getPageRangeBookmarkName());
        }

        private void putBookmark(final String bookmarkName) {
            // Null is a placeholder that SequenceResolver fills when it meets the bookmark start;
            // a repeated name just overwrites.
            this.bookmarks.put(bookmarkName, null);
        }

        final EndMarkerMap<SequenceRangeValue> getBookmarks() {
            return this.bookmarks;
        }
    }

    /**
     * NodeMatcher that, for each range it is given, looks for a sequence field with the given
     * identifier that belongs to the given paragraph context.
     */
    static final class SequenceFinder
            implements NodeMatcher {
        private FieldSeq match;
        private String sequenceIdentifier;

        SequenceFinder(final String sequenceIdentifier) {
            this.sequenceIdentifier = sequenceIdentifier;
        }

        @Override
        public final boolean matches(final CursorRange range, final ParagraphEntity context)
                throws Exception {
            FieldResultResolver.SequenceFinder.SequenceMatcher matcher = new FieldResultResolver.SequenceFinder.SequenceMatcher(this.sequenceIdentifier, context);

            // A fresh matcher is made per call, so match reflects only the latest range checked.
            this.match = matcher.findIn(range);

            return this.match != null;
        }

        final FieldSeq getMatch() {
            return this.match;
        }

        static final class SequenceMatcher
                extends FieldMatchingVisitor {
            private FieldSeq match;
            private String sequenceIdentifier;
            private ParagraphEntity context;

            SequenceMatcher(final String sequenceIdentifier, final ParagraphEntity context) {
                super(new int[]{12});

                this.sequenceIdentifier = sequenceIdentifier;
                this.context = context;
            }

            final FieldSeq findIn(final CursorRange range)
                    throws Exception {
                walkRange(range);

                return this.match;
            }

            @Override
            protected final void onFieldMatched()
                    throws Exception {
                FieldSeq sequence = (FieldSeq) getCurrentField();
                // A field counts only if its identifier matches and its entity from
                // getFieldsByChar, via asSection, is this same context; a later match overwrites
                // an earlier one.
                if (!MessageFormatter.areEqual(sequence.getSequenceIdentifier(), this.sequenceIdentifier)) return;

                FieldEntity fieldParagraph = (FieldEntity) this.context.getOwnerDocument().getFieldsByChar().get(sequence.getStart());
                if (fieldParagraph == null) return;
                if (fieldParagraph.asSection() != this.context) return;

                this.match = sequence;
            }
        }
    }
}
