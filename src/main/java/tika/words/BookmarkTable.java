package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

import java.util.ArrayList;

/**
 * Bookmark names, start entries and end entries, each keyed by character position; nameIndex maps
 * a name to its start position.
 */
final class BookmarkTable
{

    BookmarkTable()
    {
    }

    /**
     * Strings are read first, because the second pass takes the name for each start from this
     * list. Word 6/95 uses a different string layout.
     */
    BookmarkTable(DocumentModel documentModel, StreamReader br) throws Exception
    {
        DocumentModel documentModel1 = documentModel;
        if( DocumentModel.isWord6Or95(documentModel.version))
        {
            StringListWriter.readStrings(br, documentModel.documentOptions.bookmarkStringsRef, nameList);
        }
        else
        {
            StringListWriter.readStringsFromRecord(br, documentModel.documentOptions.bookmarkStringsRef, nameList);
        }

        br.getBaseStream().seekTo(documentModel.documentOptions.bookmarkStartsRef.first, 0);
        // Entries here only create unnamed BookmarkName placeholders in names. They must exist
        // before the next pass, which looks them up by index. That pass reads 4 bytes per entry.
        IntArrayUtil.readIndexed(br, documentModel.documentOptions.bookmarkStartsRef.second, 0, new BookmarkStartCallback(this), "Plcfbkl");

        BookmarkNameCallback nameCallback = new BookmarkNameCallback(this);

        br.getBaseStream().seekTo(documentModel.documentOptions.bookmarkNamesRef.first, 0);
        IntArrayUtil.readIndexed(br, documentModel.documentOptions.bookmarkNamesRef.second, 4, nameCallback, "Plcfbkf");

        // Names displaced from already-named placeholders go to the remaining unnamed ones, in
        // order.
        nameCallback.fillMissingNames();

        nameList.size();
        starts.size();
        nameList.size();
        names.size();
        // Sentinel end positions
        starts.add(Integer.MAX_VALUE);
        names.add(Integer.MAX_VALUE);
        markUsed(documentModel);
    }

    /**
     * For each start inside [0, ccpFtn), an end outside that range is pulled back to the range end
     * minus one. If getEnd() is 500, the end becomes 499.
     */
    private void markUsed(DocumentModel documentModel)
    {
        TextRange range = new TextRange(0, documentModel.ccpFtn);
        for(int i = 0; i < starts.size(); i++)
        {
            if(range.contains(getStartIndex(i)))
            {
                BookmarkEntry entry = getStart(i);
                int nameIndex = entry.getNameIndex();
                if(!range.contains(getNameIndex(nameIndex)))
                {
                    names.setValue(nameIndex, range.getEnd() - 1);
                }
            }
        }

    }

    /**
     * Writes strings, then starts, then names. As in the reader, bookmarkNamesRef holds start data
     * and bookmarkStartsRef holds end positions, so keep both sides in step.
     */
    final void write(DocumentModel documentModel, final StreamWriter stream, int fcMax) throws Exception
    {
        nameList.size();
        starts.size();
        nameList.size();
        names.size();
        documentModel.documentOptions.bookmarkStringsRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.bookmarkStringsRef.second = StringListWriter.writeStringList(stream, nameList);
        documentModel.documentOptions.bookmarkNamesRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.bookmarkNamesRef.second = writeStarts(stream, fcMax);
        documentModel.documentOptions.bookmarkStartsRef.first = (int) stream.getBaseStream().getPosition();
        documentModel.documentOptions.bookmarkStartsRef.second = writeNames(stream, fcMax);
    }

    /**
     * Positions from other are shifted by fcStart. Starts go first because addName finds its start
     * by name.
     */
    final void appendFrom(BookmarkTable other, int fcStart)
    {
        for(int i = 0; i < other.starts.size(); i++)
        {
            int startIndex = other.getStartIndex(i);
            BookmarkEntry entry = other.getStart(i);
            addStart(fcStart + startIndex, entry.getName(), entry.getColumn());
        }

        for(int i = 0; i < other.names.size(); i++)
        {
            addName(fcStart + other.getNameIndex(i), other.getNameAt(i).getName());
        }

    }

    private int getStartIndex(int index)
    {
        return starts.getIndex(index);
    }

    private int getNameIndex(int index)
    {
        return names.getIndex(index);
    }

    private BookmarkEntry getStart(int index)
    {
        return starts.get(index);
    }

    private BookmarkName getNameAt(int index)
    {
        return names.get(index);
    }

    /**
     * Column is stored as unsigned 16 bits, so -1 becomes 65535. The name index stays -1 until
     * addName links an end.
     */
    final void addStart(int startFc, String name, int col)
    {
        CollectionUtil.add(nameList, name);
        int index = starts.put(startFc, new BookmarkEntry(name, -1, (short)col & 0xFFFF));
        nameIndex.add(name, index);
    }

    /**
     * Needs a start with the same name added earlier; that start's name index is pointed at the
     * new end entry.
     */
    final void addName(int endFc, String name)
    {
        int index = names.put(endFc, new BookmarkName(name));
        BookmarkEntry entry = getStart(indexOfName(name));
        entry.setNameIndex(index);
    }

    static final class BookmarkStartCallback implements CellWriter2
    {
        public BookmarkStartCallback(BookmarkTable owner)
        {
            this.owner = owner;
        }

        @Override
        public final void visit(StreamReader reader, int idx, int cb)
        {
            owner.names.put(idx, new BookmarkName());
        }

        private BookmarkTable owner;
    }

    static final class BookmarkNameCallback implements CellWriter2
    {
        public BookmarkNameCallback(BookmarkTable owner)
        {
            this.owner = owner;
        }

        @Override
        public final void visit(StreamReader reader, int idx, int cb) throws Exception
        {
            // The name is chosen by how many starts were read so far, so the string order must
            // match the start order.
            String s = (String)owner.nameList.get(owner.starts.size());
            short nameIndex = reader.readShort();
            short col = reader.readShortValue();
            BookmarkEntry entry = new BookmarkEntry(s, nameIndex, col & 0xFFFF);
            owner.starts.put(idx, entry);
            // nameIndex must refer to an existing placeholder. If that placeholder is already
            // named, its old name is queued for fillMissingNames.
            BookmarkName bookmark = owner.getNameAt(nameIndex);
            if(bookmark.getName() != null)
            {
                CollectionUtil.add(pendingNames, bookmark.getName());
            }

            bookmark.setName(s);
        }

        /**
         * Stops once no unnamed placeholder remains; any leftover names are dropped.
         */
        final void fillMissingNames()
        {
            for(int i = 0; i < pendingNames.size(); i++)
            {
                BookmarkName bookmark = findUnnamed();
                if(bookmark == null)
                {
                    return;
                }
                bookmark.setName(pendingNames.get(i));
            }

        }

        private BookmarkName findUnnamed()
        {
            for(int i = 0; i < owner.getNames().size(); i++)
            {
                BookmarkName bookmark = (BookmarkName)owner.getNames().get(i);
                if(bookmark.getName() == null)
                {
                    return bookmark;
                }
            }

            return null;
        }

        private ArrayList<String> pendingNames = new ArrayList<String>();
        private BookmarkTable owner;
    }

    /**
     * Layout is N positions, then fcMax, then a name index and a column for each entry. An empty
     * list writes nothing and returns length 0.
     */
    private int writeStarts(final StreamWriter stream, int fcMax) throws Exception
    {
        if(starts.size() == 0)
        {
            return 0;
        }

        long pos = stream.getBaseStream().getPosition();
        for(int i = 0; i < starts.size(); i++)
        {
            stream.writeInt(getStartIndex(i));
        }

        stream.writeInt(fcMax);
        for(int i = 0; i < starts.size(); i++)
        {
            BookmarkEntry entry = getStart(i);
            stream.writeShort((short)entry.getNameIndex());
            stream.writeShortValue((short)entry.getColumn());
        }

        return (int)(stream.getBaseStream().getPosition() - pos);
    }

    /**
     * N positions plus fcMax: three names take 16 bytes. An empty list writes nothing.
     */
    private int writeNames(final StreamWriter stream, int fcMax) throws Exception
    {
        if(names.size() == 0)
        {
            return 0;
        }

        long pos = stream.getBaseStream().getPosition();
        for(int i = 0; i < names.size(); i++)
        {
            stream.writeInt(getNameIndex(i));
        }

        stream.writeInt(fcMax);
        return (int)(stream.getBaseStream().getPosition() - pos);
    }

    /**
     * Returns -1 for a name never added.
     */
    private int indexOfName(String name)
    {
        int index = 0;
        if(PresetTypeMap.isMissing(index = nameIndex.get(name)))
        {
            return -1;
        } else
        {
            return index;
        }
    }

    final ObjectList<BookmarkEntry> getStarts()
    {
        return starts;
    }

    final ObjectList<BookmarkName> getNames()
    {
        return names;
    }

    private ArrayList<String> nameList = new ArrayList<String>();
    private ObjectList<BookmarkEntry> starts = new ObjectList<BookmarkEntry>(0);
    private ObjectList<BookmarkName> names = new ObjectList<BookmarkName>(0);
    private PresetTypeMap nameIndex = new PresetTypeMap(false);
}
