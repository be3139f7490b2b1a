/*
 * Gathers the page references for one long citation and renders them as formatted runs. addSingle,
 * addRange and addError append each reference to the plain list. When the sequence value is not
 * Integer.MIN_VALUE they also append it to a numbered list. Both go through addMerged, which drops
 * an immediate repeat and lets a range absorb a preceding single reference on its start page.
 * toRuns then renders either one passim run or every reference joined by separators, using the
 * numbered list whenever it exists, and RunBuilder joins neighbouring text with matching
 * properties into one run.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;

/// <summary>
/// Page references collected for one long citation.
/// </summary>
final class IndexEntries
{
    /**
    /// <summary>
    /// Gives the entry an item refers to.
    /// </summary>
    */
    interface Keyed
    {
        /**
         * Lets addMerged and appendEntries treat bare keys and numbered wrappers alike: an
         * EntryKey returns itself, an IndexedEntry returns the key it wraps.
         */
        EntryKey key();
    }

    /**
    /// <summary>
    /// Initializes a new author entry for an originating range. 
    /// </summary>
    */
    IndexEntries(NodeRange2 range)
    {
        key = range;
        entries = new ArrayList<EntryKey>();
    }

    /**
    /// <summary>
    /// Returns the range that is associated with these entries.
    /// </summary>
    */
    final NodeRange2 getKey()
    {
        return key;
    }

    /**
    /// <summary>
    /// Range associated with the entries.
    /// </summary>
    */
    private NodeRange2 key;

    /**
    /// <summary>
    /// Returns the index entries as a buffer of run objects.
    /// </summary>
    /// <param name="passim">If true, the list may contain a 'passim' instead of a
    /// complete list of entries.</param>
    */
    final ArrayList<Run> toRuns(DocumentBase ancestor, boolean passim,
        String intra, String pageSep, String level)
    throws Exception
    {
        // The passim test always reads the plain list, even when the numbered list is the one
        // rendered.
        if (passim && hasRepetitiveEntries())
        {
            // One passim run stands in for every reference, with no separators or styles.
            return passimRuns(ancestor);
        }

        RunBuilder b = new RunBuilder(ancestor);

        // The numbered list exists as soon as any reference carried a sequence value; it holds the
        // same key objects as the plain list, each paired with its number.
        if (indexedEntries == null) appendEntries(b, entries, intra, level, pageSep);
        else appendEntries(b, indexedEntries, intra, level, pageSep);

        return b.getRuns();
    }

    /**
    /// <summary>
    /// Denotes whether there are at least five entries, not counting adjacent
    /// single and error entries on the same page.
    /// </summary>
    */
    private boolean hasRepetitiveEntries()
    {
        final int Max = 4;
        // Fewer than five references can never qualify, so the pair scan is skipped.
        if (entries.size() < Max+1) return false;

        EntryKey last = entries.get(0);
        int passims = 0;
        for (int i = 1; i < entries.size(); i++)
        {
            EntryKey entry = entries.get(i);
            // A neighbouring pair counts when one is a single and the other an error reference on
            // the same page, in either order, since sameBookmark only matches single-then-error.
            // Example: S3, E3, S5, R7-9, S11, S12 has six items and one such pair, leaving five,
            // so passim is used.
            if (sameBookmark(entry, last) || sameBookmark(last, entry)) passims++;
            last = entry;
        }
        if (entries.size() - passims >= Max+1) return true;
        return false;
    }

    /**
     * True only when b1 is a single and b2 an error reference with the same page; every other
     * pairing gives false.
     */
    private static boolean sameBookmark(EntryKey b1, EntryKey b2)
    {
        SingleEntry es = CollectionUtil.as(b1, SingleEntry.class);
        ErrorEntry eb = CollectionUtil.as(b2, ErrorEntry.class);
        if (es == null || eb == null) return false;
        return es.getLevel() == eb.getLevel();
    }

    /**
    /// <summary>
    /// Output a single passim run for the entries.
    /// </summary>
    */
    private static ArrayList<Run> passimRuns(DocumentBase ancestor)
    {
        ArrayList<Run> list = new ArrayList<Run>();
        CollectionUtil.add(list, new Run(ancestor, "passim"));
        return list;
    }

    /**
     * Writes each item as styled text, putting intra between items and the level string between
     * the two ends of a range.
     */
    private static <T extends Keyed> void appendEntries(RunBuilder b, ArrayList<T> entries,
        String intra, String level, String pageSep) throws Exception
    {
        for(int i=0; i<entries.size(); i++)
        {
            IndexedEntry i0 = CollectionUtil.as(entries.get(i), IndexedEntry.class);
            // For a numbered item the wrapped key decides the layout and i0 supplies the number;
            // for a plain item i0 stays null.
            EntryKey e = i0 == null? CollectionUtil.as(entries.get(i), EntryKey.class) : i0.getKey();
            if (i != 0) b.addText(intra, null);
            SingleEntry s = CollectionUtil.as(e, SingleEntry.class);
            if (s != null)
            {
                b.addStyled(entryText(i0, pageSep, s.getLevel()), s.isBold(), s.isItalic());
            }
            else
            {
                RangeEntry r = CollectionUtil.as(e, RangeEntry.class);
                if (r != null)
                {
                    b.addStyled(entryText(i0, pageSep, r.getStart()), r.isStartBold(), r.isStartItalic());
                    b.addText(level, null);
                    b.addStyled(entryText(i0, pageSep, r.getEnd()), r.isEndBold(), r.isEndItalic());
                }
                else
                {
                    ErrorEntry err = CollectionUtil.as(e, ErrorEntry.class);
                    if (err != null)
                    {
                        // The fixed error text takes errorStyle, the same properties styleFor
                        // returns for bold alone, while the page after it keeps the reference's
                        // own style.
                        b.addText("Error! Not a valid bookmark in entry on page ", errorStyle);
                        b.addStyled(entryText(i0, pageSep, err.getLevel()), err.isBold(), err.isItalic());
                    }
                }
            }
        }
    }

    /**
     * Without a numbered wrapper the text is the page alone; with one it is number, pageSep and
     * page, so number 2, separator - and page 14 give 2-14.
     */
    private static String entryText(IndexedEntry i0, String pageSep, int pageIndex)
    {
        if (i0 == null) return Integer.toString(pageIndex);
        return i0.getIndex() + pageSep + pageIndex;
    }

    /**
     * level is the page from the field, pageIndex the sequence value or Integer.MIN_VALUE when no
     * sequence is tracked.
     */
    final void addSingle(boolean bold, boolean italic, int level, int pageIndex)
    {
        addEntry(new SingleEntry (bold, italic, level), pageIndex);
    }

    final void addRange(boolean bold, boolean italic, int level1, int level2, int pageIndex)
    {
        addEntry(new RangeEntry(bold, italic, level1, level2), pageIndex);
    }

    final void addError(boolean bold, boolean italic, int index, int pageIndex)
    {
        addEntry(new ErrorEntry(bold, italic, index), pageIndex);
    }

    private void addEntry(EntryKey key, int pageIndex)
    {
        // Every reference reaches the plain list, which the passim test reads. The same key object
        // may also enter the numbered list, so a start style set on a range by one addMerged call
        // shows in both lists.
        addMerged(entries, key);

        // min value: no sequence is tracked, so no numbered entry is kept
        if (pageIndex == Integer.MIN_VALUE) return;
        // Created lazily, so null tells toRuns that no reference carried a sequence value.
        if (indexedEntries == null) indexedEntries = new ArrayList<IndexedEntry>();
        addMerged(indexedEntries, new IndexedEntry(pageIndex, key));
    }

    private static <T extends Keyed> void addMerged(ArrayList<T> list, T next)
    {
        //skips a repeat of the last item; a range starting on the page of a preceding single entry replaces it
        Object prev = list.size() == 0? null : list.get(list.size() - 1);
        // Equality uses page values and exact class and ignores bold and italic, so a second
        // single on page 5 in another style is dropped and the first style stays; numbered items
        // must also share their number.
        if (prev == null || !prev.equals(next))
        {
            if (prev != null)
            {
                // Keys are compared here, so for numbered items the replacement happens even when
                // the two sequence numbers differ.
                SingleEntry s1 = CollectionUtil.as(((Keyed)prev).key(), SingleEntry.class);
                RangeEntry s2 = CollectionUtil.as(((Keyed)next).key(), RangeEntry.class);
                // Example: single page 7 in bold, then range 7 to 9 in plain, leaves one range 7
                // to 9 whose start is bold and whose end is plain.
                if (s1 != null && s2 != null && s1.getLevel() == s2.getStart())
                {
                    s2.setStartBold(s1.isBold());
                    s2.setStartItalic(s1.isItalic());
                    // The range takes the single's slot instead of being appended, so the page is
                    // listed once.
                    list.set(list.size() - 1, next);
                    return;
                }
            }
            list.add(next);
        }
    }

    /**
    /// <summary>
    /// Entry instances without sequence numbers.
    /// </summary>
    */
    private ArrayList<EntryKey> entries;

    /**
    /// <summary>
    /// Entry instances with sequence numbers, null until one is added.
    /// </summary>
    */
    private ArrayList<IndexedEntry> indexedEntries;

    /**
     * The private constructor limits subclasses to this class, and SingleEntry, RangeEntry and
     * ErrorEntry are the kinds the type tests in appendEntries and addMerged handle.
     */
    private abstract static class EntryKey implements Keyed
    {
        private EntryKey()
        {
        }

        @Override
        public final EntryKey key()
        {
            return this;
        }
    }

    /**
     * Bold and italic are kept for output but left out of equality and the hash.
     */
    private static class SingleEntry extends EntryKey
    {
        SingleEntry(boolean bold, boolean italic, int level)
        {
            this.bold = bold;
            this.italic = italic;
            this.level = level;
        }

        final int getLevel()
        {
            return level;
        }

        final boolean isBold()
        {
            return bold;
        }

        final boolean isItalic()
        {
            return italic;
        }

        /**
        /// <summary>
        /// Page number of the entry.
        /// </summary>
        */
        private int level;
        private boolean bold, italic;

        @Override
        public int hashCode()
        {
            return level;
        }

        @Override
        public boolean equals(Object o)
        {
            if (CollectionUtil.referenceEquals(null, o)) return false;
            if (CollectionUtil.referenceEquals(this, o)) return true;
            if (o.getClass() != getClass()) return false;
            // At this point "other" is guaranteed to be non-null and a SingleEntry:
            return isEqual((SingleEntry)o);
        }

        private boolean isEqual(SingleEntry other)
        {
            return level == other.level;
        }
    }

    /**
     * Start and end carry separate styles so that addMerged can give the start the style of a
     * single it absorbs while the end keeps the style the range was created with.
     */
    private static class RangeEntry extends EntryKey
    {
        RangeEntry(boolean bold, boolean italic, int level1, int level2)
        {
            this.startBold = this.endBold = bold;
            this.startItalic = this.endItalic = italic;
            start = level1;
            end = level2;
        }

        final int getStart()
        {
            return start;
        }

        final int getEnd()
        {
            return end;
        }

        final boolean isStartBold()
        {
            return startBold;
        }

        final void setStartBold(boolean value)
        {
            startBold = value;
        }

        final boolean isStartItalic()
        {
            return startItalic;
        }

        final void setStartItalic(boolean value)
        {
            startItalic = value;
        }

        final boolean isEndBold()
        {
            return endBold;
        }

        final boolean isEndItalic()
        {
            return endItalic;
        }

        /**
        /// <summary>
        /// First page of the range.
        /// </summary>
        */
        private int start;
        /**
        /// <summary>
        /// Last page of the range.
        /// </summary>
        */
        private int end;
        private boolean startBold, startItalic;
        private boolean endBold, endItalic;

        @Override
        public int hashCode()
        {
            // Multiplication binds tighter than XOR, so this is (start * 397) ^ end; for 7 to 9
            // that is 2779 ^ 9 = 2770.
            return start * 397 ^ end;
        }

        @Override
        public boolean equals(Object o)
        {
            if (CollectionUtil.referenceEquals(null, o)) return false;
            if (CollectionUtil.referenceEquals(this, o)) return true;
            if (o.getClass() != getClass()) return false;
            // At this point "other" is guaranteed to be non-null and a RangeEntry:
            return isEqual((RangeEntry)o);
        }

        private boolean isEqual(RangeEntry other)
        {
            return start == other.start && end == other.end;
        }
    }

    /**
     * Made when the page-range bookmark is not found; level holds the page where the field starts
     * and is shown after the fixed error text.
     */
    private static class ErrorEntry extends EntryKey
    {
        ErrorEntry(boolean bold, boolean italic, int index)
        {
            this.bold = bold;
            this.italic = italic;
            level = index;
        }

        final int getLevel()
        {
            return level;
        }

        final boolean isBold()
        {
            return bold;
        }

        final boolean isItalic()
        {
            return italic;
        }

        /**
        /// <summary>
        /// Page number of the entry.
        /// </summary>
        */
        private int level;
        private boolean bold, italic;

        @Override
        public int hashCode()
        {
            return level;
        }

        @Override
        public boolean equals(Object o)
        {
            if (CollectionUtil.referenceEquals(null, o)) return false;
            if (CollectionUtil.referenceEquals(this, o)) return true;
            if (o.getClass() != getClass()) return false;
            // At this point "other" is guaranteed to be non-null and an ErrorEntry:
            return isEqual((ErrorEntry)o);
        }

        private boolean isEqual(ErrorEntry other)
        {
            return level == other.level;
        }
    }

    /**
     * Equality needs the same number and an equal key, and the class test is exact.
     */
    private static class IndexedEntry implements Keyed
    {
        IndexedEntry(int i, EntryKey key)
        {
            index = i;
            this.key = key;
        }

        final int getIndex()
        {
            return index;
        }

        final EntryKey getKey()
        {
            return key;
        }

        private int index;
        private EntryKey key;

        @Override
        public final EntryKey key()
        {
            return key;
        }

        @Override
        public int hashCode()
        {
            return index * 397 ^ key.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            if (CollectionUtil.referenceEquals(null, o)) return false;
            if (CollectionUtil.referenceEquals(this, o)) return true;
            if (o.getClass() != IndexedEntry.class) return false;
            // At this point "other" is guaranteed to be non-null and an IndexedEntry:
            return isEqual((IndexedEntry)o);
        }

        private boolean isEqual(IndexedEntry other)
        {
            return index == other.index && CollectionUtil.objectEquals(key, other.key);
        }
    }

    /**
    /// <summary>
    /// Returns the cached <see cref="RunProperties2"/> instance for the formatting, or null for none.
    /// </summary>
    */
    protected static RunProperties2 styleFor(boolean bold, boolean italic)
    {
        // Bold and italic give combinedStyle, bold alone errorStyle, italic alone secondaryStyle,
        // and neither null, which addText turns into new default properties.
        return bold? italic? combinedStyle : errorStyle : italic? secondaryStyle : null;
    }

    static final class RunBuilder
    {
        RunBuilder(DocumentBase ancestor)
        {
            document = ancestor;
        }

        private DocumentBase document;

        final void addStyled(String text, boolean bold, boolean italic)
        throws Exception
        {
            addText(text, styleFor(bold, italic));
        }

        final void addText(String text, RunProperties2 runProperties) throws Exception
        {
            if (runProperties == null) runProperties = new RunProperties2();
            Run run;
            // Text whose properties match the last run's is appended to it, so plain pages and
            // separators coalesce: 3, then a comma separator, then 5, all unstyled, become one
            // run.
            if (runs.size() > 0 && (run = runs.get(runs.size() - 1)).getRunPr().hasSameAttrs(runProperties))
            {
                run.setText(run.getText() + text);
                return;
            }
            CollectionUtil.add(runs, new Run(document, text, runProperties));
        }

        private ArrayList<Run> runs = new ArrayList<Run>();

        final ArrayList<Run> getRuns()
        {
            return runs;
        }
    }

    /**
     * Built once when the class loads; styleFor returns these same instances on every call.
     */
    private static RunProperties2 errorStyle = createErrorStyle();

    private static RunProperties2 createErrorStyle()
    {
        RunProperties2 style = new RunProperties2();
        style.setAttr(60, BoolEx.TRUE);
        return style;
    }

    private static RunProperties2 secondaryStyle = createSecondaryStyle();

    private static RunProperties2 createSecondaryStyle()
    {
        RunProperties2 style = new RunProperties2();
        style.setAttr(70, BoolEx.TRUE);
        return style;
    }

    private static RunProperties2 combinedStyle = createCombinedStyle();

    private static RunProperties2 createCombinedStyle()
    {
        RunProperties2 style = new RunProperties2();
        style.setAttr(60, BoolEx.TRUE);
        // Sets both attributes that errorStyle and secondaryStyle set one each.
        style.setAttr(70, BoolEx.TRUE);
        return style;
    }
}
