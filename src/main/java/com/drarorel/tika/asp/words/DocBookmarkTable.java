/*
 * Holds a document's bookmarks as three structures that must stay in step: name strings in start
 * order, start entries keyed by position, and end entries keyed by position, each start pointing
 * at its end by list index. The reading constructor fills them from the table stream in passes
 * (strings, unnamed end placeholders, then starts that name their placeholder), adds sentinel
 * positions and clamps ends in the footnote range. When building from a model, addStart must come
 * before the addName of the same bookmark. write emits strings, starts and ends and records each
 * table's offset and length in the fib, and appendFrom merges another table with shifted
 * positions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;

/**
 * Bookmark names, start entries and end entries, each keyed by character position; nameIndex maps
 * a name to its start position.
 */
final class DocBookmarkTable
{

    /**
     * Empty table for the writer, filled only through addStart, addName and appendFrom.
     */
    DocBookmarkTable()
    {
    }

    /**
     * Strings are read first, because the second pass takes the name for each start from this
     * list. Word 6/95 uses a different string layout.
     */
    DocBookmarkTable(DocumentModel fib, BinaryReader reader) throws Exception
    {
        DocumentModel documentModel1 = fib;
        if( DocumentModel.isWord6Or95(fib.nFib))
        {
            StringListRecord.readFrom(reader, fib.docInfo.bookmarkStringsRef, nameList);
        }
        else
        {
            StringListRecord.readAllFrom(reader, fib.docInfo.bookmarkStringsRef, nameList);
        }

        reader.getBaseStream().seek(fib.docInfo.bookmarkStartsRef.first, 0);
        // Entries here only create unnamed FontName placeholders in names. They must exist
        // before the next pass, which looks them up by index. That pass reads 4 bytes per entry.
        ArrayStreamUtil.readEntries(reader, fib.docInfo.bookmarkStartsRef.second, 0, new BookmarkStartCallback(this), "Plcfbkl");

        // Kept in a variable because fillMissingNames needs the names this callback queued while
        // the starts were read.
        BookmarkNameCallback nameCallback = new BookmarkNameCallback(this);

        reader.getBaseStream().seek(fib.docInfo.bookmarkNamesRef.first, 0);
        ArrayStreamUtil.readEntries(reader, fib.docInfo.bookmarkNamesRef.second, 4, nameCallback, "Plcfbkf");

        // Names displaced from already-named placeholders go to the remaining unnamed ones, in
        // order.
        nameCallback.fillMissingNames();

        nameList.size();
        starts.getCount();
        nameList.size();
        names.getCount();
        // Sentinel end positions
        starts.add(Integer.MAX_VALUE);
        // Both lists get Integer.MAX_VALUE as their closing position; withPosition carries it
        // over, while write emits fcMax in its place, so the sentinel itself is never written.
        names.add(Integer.MAX_VALUE);
        // Runs last because it follows each start's name index into names, which needs every start
        // and placeholder in place.
        markUsed(fib);
    }

    /**
     * For each start inside [0, ccpFtn), an end outside that range is pulled back to the range end
     * minus one. If ccpFtn is 500, the end becomes 499.
     */
    private void markUsed(DocumentModel fib)
    {
        int rangeEnd = fib.ccpFtn;
        for(int i = 0; i < starts.getCount(); i++)
        {
            // getStartIndex returns the start's character position; getNameIndex below likewise
            // returns the position of the end that nameIndex points at.
            int startCp = getStartIndex(i);
            if(startCp >= 0 && startCp < rangeEnd)
            {
                BookmarkStartEntry entry = getStart(i);
                int nameIndex = entry.getNameIndex();
                int endCp = getNameIndex(nameIndex);
                if(!(endCp >= 0 && endCp < rangeEnd))
                {
                    // withPosition returns a new list, so names is replaced rather than changed;
                    // the loop reads starts only, so the replacement does not disturb it.
                    names = withPosition(names, nameIndex, rangeEnd - 1);
                }
            }
        }

    }

    /**
     * A copy of list whose entry at index stands at cp; the other entries and the trailing
     * positions without an item keep theirs.
     */
    private static ObjectList<FontName> withPosition(ObjectList<FontName> list, int index, int cp)
    {
        ObjectList<FontName> result = new ObjectList<FontName>(0);
        for(int i = 0; i < list.getCount(); i++)
        {
            // The item at index keeps its object; only its position changes.
            result.add(i == index ? cp : list.getPositionAt(i), list.get(i));
        }
        // Positions past the last item, such as the Integer.MAX_VALUE sentinel, are copied without
        // an item so the position count stays the same.
        for(int i = list.getCount(); i < list.getPositionCount(); i++)
        {
            result.add(list.getPositionAt(i));
        }
        return result;
    }

    /**
     * Writes strings, then starts, then names. As in the reader, bookmarkNamesRef holds start data
     * and bookmarkStartsRef holds end positions, so keep both sides in step.
     */
    final void write(DocumentModel fib, final LittleEndianWriter stream, int fcMax) throws Exception
    {
        nameList.size();
        starts.getCount();
        nameList.size();
        names.getCount();
        // Each offset is taken just before its table is written, so the call order fixes the
        // layout; an empty starts or names list still records the current position as its offset,
        // with length 0.
        fib.docInfo.bookmarkStringsRef.first = (int) stream.getBaseStream().position();
        fib.docInfo.bookmarkStringsRef.second = StringListRecord.writeList(stream, nameList);
        fib.docInfo.bookmarkNamesRef.first = (int) stream.getBaseStream().position();
        fib.docInfo.bookmarkNamesRef.second = writeStarts(stream, fcMax);
        fib.docInfo.bookmarkStartsRef.first = (int) stream.getBaseStream().position();
        fib.docInfo.bookmarkStartsRef.second = writeNames(stream, fcMax);
    }

    /**
     * Positions from other are shifted by fcStart. Starts go first because addName finds its start
     * by name.
     */
    final void appendFrom(DocBookmarkTable other, int fcStart)
    {
        // With fcStart 1000, a start at 5 in other lands at 1005.
        for(int i = 0; i < other.starts.getCount(); i++)
        {
            int startIndex = other.getStartIndex(i);
            BookmarkStartEntry entry = other.getStart(i);
            // getColumn returns the stored unsigned value, which addStart casts through short and
            // masks again, so it comes back unchanged.
            addStart(fcStart + startIndex, entry.getName(), entry.getColumn());
        }

        for(int i = 0; i < other.names.getCount(); i++)
        {
            // The end is linked through this table's nameIndex, so other's name indexes are
            // rebuilt here rather than copied; the entry's name must match a start added in the
            // loop above.
            addName(fcStart + other.getNameIndex(i), other.getNameAt(i).getName());
        }

    }

    private int getStartIndex(int index)
    {
        return starts.getPositionAt(index);
    }

    private int getNameIndex(int index)
    {
        return names.getPositionAt(index);
    }

    private BookmarkStartEntry getStart(int index)
    {
        return starts.get(index);
    }

    private FontName getNameAt(int index)
    {
        return names.get(index);
    }

    /**
     * Column is stored as unsigned 16 bits, so -1 becomes 65535. The name index stays -1 until
     * addName links an end.
     */
    final void addStart(int startFc, String name, int column)
    {
        NodeUtils.add(nameList, name);
        starts.add(startFc, new BookmarkStartEntry(name, -1, (short)column & 0xFFFF));
        int index = starts.getCount() - 1;
        // addName later finds the start by this list index.
        nameIndex.add(name, index);
    }

    /**
     * Needs a start with the same name added earlier; that start's name index is pointed at the
     * new end entry.
     */
    final void addName(int endFc, String name)
    {
        names.add(endFc, new FontName(name));
        int index = names.getCount() - 1;
        BookmarkStartEntry entry = getStart(indexOfName(name));
        // The end's list index becomes the name index that writeStarts emits for the start.
        entry.setNameIndex(index);
    }

    static final class BookmarkStartCallback implements CellWriter
    {
        public BookmarkStartCallback(DocBookmarkTable owner)
        {
            this.owner = owner;
        }

        @Override
        public final void load(BinaryReader reader, int idx, int cb)
        {
            // Reads nothing from the stream: only idx, the entry's position, is kept, with an
            // unnamed placeholder.
            owner.names.add(idx, new FontName());
        }

        private DocBookmarkTable owner;
    }

    static final class BookmarkNameCallback implements CellWriter
    {
        public BookmarkNameCallback(DocBookmarkTable owner)
        {
            this.owner = owner;
        }

        @Override
        public final void load(BinaryReader reader, int idx, int cb) throws Exception
        {
            // The name is chosen by how many starts were read so far, so the string order must
            // match the start order.
            String s = owner.nameList.get(owner.starts.getCount());
            // Both values are signed shorts: nameIndex selects the placeholder below, and the
            // column is widened to unsigned, so -1 is kept as 65535.
            short nameIndex = reader.readInt16();
            short column = reader.readInt16();
            BookmarkStartEntry entry = new BookmarkStartEntry(s, nameIndex, column & 0xFFFF);
            // Adding the start after taking its name moves the count on, so the next call takes
            // the next string.
            owner.starts.add(idx, entry);
            // nameIndex must refer to an existing placeholder. If that placeholder is already
            // named, its old name is queued for fillMissingNames.
            FontName bookmark = owner.getNameAt(nameIndex);
            if(bookmark.getName() != null)
            {
                NodeUtils.add(pendingNames, bookmark.getName());
            }

            // The placeholder takes this start's name whether or not it had one.
            bookmark.setName(s);
        }

        /**
         * Stops once no unnamed placeholder remains; any leftover names are dropped.
         */
        final void fillMissingNames()
        {
            // Names go out in the order they were displaced; findUnnamed rescans from the first
            // placeholder each time, so the earliest unnamed one is filled first.
            for(int i = 0; i < pendingNames.size(); i++)
            {
                FontName bookmark = findUnnamed();
                if(bookmark == null)
                {
                    return;
                }
                bookmark.setName(pendingNames.get(i));
            }

        }

        private FontName findUnnamed()
        {
            for(int i = 0; i < owner.getNames().getCount(); i++)
            {
                FontName bookmark = owner.getNames().get(i);
                if(bookmark.getName() == null)
                {
                    return bookmark;
                }
            }

            return null;
        }

        /**
         * Names displaced in load, in the order they were displaced.
         */
        private ArrayList<String> pendingNames = new ArrayList<String>();
        private DocBookmarkTable owner;
    }

    /**
     * Layout is N positions, then fcMax, then a name index and a column for each entry. An empty
     * list writes nothing and returns length 0.
     */
    private int writeStarts(final LittleEndianWriter stream, int fcMax) throws Exception
    {
        if(starts.getCount() == 0)
        {
            return 0;
        }

        // The length is measured from here, so it covers positions, fcMax and entries: N starts
        // take 4N + 4 + 4N bytes, for example 20 bytes for two.
        long pos = stream.getBaseStream().position();
        for(int i = 0; i < starts.getCount(); i++)
        {
            stream.writeInt(getStartIndex(i));
        }

        // fcMax takes the place of the closing position.
        stream.writeInt(fcMax);
        for(int i = 0; i < starts.getCount(); i++)
        {
            BookmarkStartEntry entry = getStart(i);
            // Both values keep only their low 16 bits; a column of 65535 is written back as the
            // same bits.
            stream.writeShort((short)entry.getNameIndex());
            stream.writeShort((short)entry.getColumn());
        }

        return (int)(stream.getBaseStream().position() - pos);
    }

    /**
     * N positions plus fcMax: three names take 16 bytes. An empty list writes nothing.
     */
    private int writeNames(final LittleEndianWriter stream, int fcMax) throws Exception
    {
        if(names.getCount() == 0)
        {
            return 0;
        }

        long pos = stream.getBaseStream().position();
        for(int i = 0; i < names.getCount(); i++)
        {
            stream.writeInt(getNameIndex(i));
        }

        stream.writeInt(fcMax);
        return (int)(stream.getBaseStream().position() - pos);
    }

    /**
     * Returns -1 for a name never added.
     */
    private int indexOfName(String name)
    {
        int index = 0;
        // IdMap.isMissing tells an absent name from a stored index; the assignment inside the test
        // keeps the looked-up value for the return.
        if(IdMap.isMissing(index = nameIndex.get(name)))
        {
            return -1;
        } else
        {
            return index;
        }
    }

    final ObjectList<BookmarkStartEntry> getStarts()
    {
        return starts;
    }

    final ObjectList<FontName> getNames()
    {
        return names;
    }

    /**
     * Bookmark names in start order; the reading constructor picks the name for each start by the
     * current start count.
     */
    private ArrayList<String> nameList = new ArrayList<String>();
    /**
     * Start entries keyed by start position; each links to an end through its name index.
     */
    private ObjectList<BookmarkStartEntry> starts = new ObjectList<BookmarkStartEntry>(0);
    /**
     * End entries keyed by end position; when read, each begins unnamed and is named by the start
     * that points at it.
     */
    private ObjectList<FontName> names = new ObjectList<FontName>(0);
    /**
     * Name to index in starts; only addStart fills it, so a table read from a file leaves it
     * empty.
     */
    private IdMap nameIndex = new IdMap(false);
}
