/*
 * Collects comment marks, comment text starts, authors and commented ranges while a document is
 * written, and turns them into the binary comment tables at write time. The load constructor fills
 * the same plexes from the table stream instead. During saving, addComment, addTextStart,
 * addRangeStart and addRangeEnd may be called as the writer meets them, but write must come last.
 * Only write pairs range starts with ends, stamps each reference's tag and rebuilds the range
 * plexes. The comment id is the key that joins a reference's ATRD, its range and its bookmark
 * name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The comment (annotation) tables of the binary format, in the FIB entries that follow the
 * footnote ones (see FootnoteTable): the reference plex PlcfandRef (the position of each comment
 * mark with its 30-byte ATRD: author initials, author index, the tag of its range), the text
 * plex PlcfandTxt (where each comment's text starts in the comment story), the author names
 * (GrpXstAtnOwners), and the commented ranges as annotation bookmarks: their names (SttbfAtnBkmk,
 * carrying the tags), starts (PlcfAtnBkf) and ends (PlcfAtnBkl).
 */
final class CommentTables
{
    /**
     * Starts the empty tables of a document being saved (the save state is not needed: the tables
     * are built from the calls of the writer).
     */
    CommentTables(DocumentShapeState request)
    {
    }

    /**
     * Reads the comment tables of a loaded document: the plexes as stored and the author names.
     */
    CommentTables(DocumentModel document, BinaryReader table) throws Exception
    {
        this((DocumentShapeState) null);
        CodecState info = document.docInfo;
        // Each plex is read from the same FIB entry that write records it in.
        this.referenceTable.read(table, info.slot1R);
        this.commentItems.read(table, info.slot1Q);
        this.rangeStartTable.read(table, info.slot1f);
        this.rangeEndTable.read(table, info.slot1e);
        readAuthors(table, info.slot1l);
    }

    /** The reference plex: a position per comment mark, closed by the end of the text. */
    final RangeList getReferenceTable()
    {
        return this.referenceTable;
    }

    /** The starts of the commented ranges, closed by the end of the main text. */
    final RangeList getRangeStartTable()
    {
        return this.rangeStartTable;
    }

    /** The ends of the commented ranges, closed by the end of the main text. */
    final RangeList getRangeEndTable()
    {
        return this.rangeEndTable;
    }

    /** The text plex: where the text of each comment starts in the comment story. */
    final RangeList getCommentItems()
    {
        return this.commentItems;
    }

    /** The author names the comments refer to by index. */
    final ArrayList<String> getAuthors()
    {
        return this.authors;
    }

    /**
     * Adds the mark of a comment at character position cp, with its initials and author.
     */
    final void addComment(int cp, Comment comment)
    {
        // A missing author is stored as "" and shares one author index with every other comment
        // that has no author.
        String author = comment.getAuthor() == null ? "" : comment.getAuthor();
        // Authors are deduplicated by exact string equality. With authors ["A"], a comment by "B"
        // gets index 1 and is appended, and a later comment by "A" gets index 0.
        int authorIndex = this.authors.indexOf(author);
        if (authorIndex < 0)
        {
            authorIndex = this.authors.size();
            this.authors.add(author);
        }
        // The reference's tag stays -1 until write decides whether this comment has a complete
        // range.
        this.referenceTable.add(cp, new CommentReference(comment.getInitial(), authorIndex, comment.getId()));
    }

    /** Adds the position in the comment story where the text of the comment just added starts. */
    final void addTextStart(int cp)
    {
        // Pairs with the comment added last, so the nth text start belongs to the nth reference;
        // entries in this plex carry no data.
        this.commentItems.add(cp, null);
    }

    /** Notes the start of the range of comment id at character position cp. */
    final void addRangeStart(int cp, int id)
    {
        // Only the first start seen for an id counts; a later start with the same id is ignored.
        if (!this.rangeStarts.containsKey(id))
            this.rangeStarts.put(id, cp);
    }

    /** Notes the end of the range of comment id at character position cp. */
    final void addRangeEnd(int cp, int id)
    {
        // Likewise, only the first end seen for an id is kept.
        if (!this.rangeEnds.containsKey(id))
            this.rangeEnds.put(id, cp);
    }

    /**
     * Writes the comment tables to the table stream and records where they are in the FIB.
     * Nothing is written for a document without comments. A range is written only when both its
     * start and its end were met; its tag is the comment id, which the comment's ATRD refers to.
     */
    final void write(DocumentModel document, LittleEndianWriter table) throws Exception
    {
        // Without any reference, no bytes are written and the FIB entries are left as they were.
        if (this.referenceTable.getCount() == 0)
            return;

        ArrayList<Range> ranges = new ArrayList<Range>();
        // Walks the ids in hash order, which does not matter because buildRangeTables sorts the
        // list. Only ids with both a start and an end become ranges, so a start without an end, or
        // an end without a start, is dropped.
        for (Integer id : this.rangeStarts.keySet())
        {
            Integer end = this.rangeEnds.get(id);
            if (end != null)
                ranges.add(new Range(id, this.rangeStarts.get(id), end));
        }
        // Gives each ATRD its own comment id as tag when that id has a complete range, so the tag
        // matches the one written in that range's bookmark name; otherwise the tag is -1.
        for (int i = 0; i < this.referenceTable.getCount(); i++)
        {
            CommentReference reference = (CommentReference) this.referenceTable.get2(i);
            reference.tag = this.rangeStarts.containsKey(reference.id) && this.rangeEnds.containsKey(reference.id)
                    ? reference.id : -1;
        }
        // Must run before writeBookmarkNames, because it sorts ranges by start in place and the
        // bookmark names have to follow the order of the start plex.
        buildRangeTables(ranges);

        CodecState info = document.docInfo;
        // Each table is written at the current stream position, which becomes its FIB offset; the
        // byte count returned by the write call becomes its length.
        info.slot1R.first = position(table);
        info.slot1R.second = this.referenceTable.writeItems(table);
        info.slot1Q.first = position(table);
        info.slot1Q.second = this.commentItems.writeItems(table);
        info.slot1l.first = position(table);
        info.slot1l.second = writeAuthors(table);
        // Bookmark names and range plexes are written only when at least one range is complete;
        // otherwise their FIB entries are not touched.
        if (ranges.size() > 0)
        {
            info.slot1k.first = position(table);
            info.slot1k.second = writeBookmarkNames(table, ranges);
            info.slot1f.first = position(table);
            info.slot1f.second = this.rangeStartTable.writeItems(table);
            info.slot1e.first = position(table);
            info.slot1e.second = this.rangeEndTable.writeItems(table);
        }
    }

    /**
     * Fills the range plexes from the complete ranges: the starts in position order with the
     * index of each range's end (FBKF), the ends in position order. The closing position the
     * writer added to each plex is kept last.
     */
    private void buildRangeTables(ArrayList<Range> ranges)
    {
        // The closing positions are read before clear() discards them. With an empty start plex,
        // the start limit is 0; with an empty end plex, the end limit falls back to the start
        // limit.
        int startLimit = this.rangeStartTable.getPositionCount() > 0 ? this.rangeStartTable.getLastCp() : 0;
        int endLimit = this.rangeEndTable.getPositionCount() > 0 ? this.rangeEndTable.getLastCp() : startLimit;
        this.rangeStartTable.clear();
        this.rangeEndTable.clear();
        if (ranges.size() == 0)
            return;

        ArrayList<Range> byEnd = new ArrayList<Range>(ranges);
        // Ends are ordered by position, with ties broken by id, and each range records its index
        // in that order. For range 3 spanning 10 to 50 and range 1 spanning 20 to 30, the end plex
        // becomes 30, 50, then the limit, so range 1 gets end index 0 and range 3 gets end index
        // 1.
        Collections.sort(byEnd, (a, b) -> a.end != b.end ? Integer.compare(a.end, b.end) : Integer.compare(a.id, b.id));
        for (int i = 0; i < byEnd.size(); i++)
        {
            byEnd.get(i).endIndex = i;
            this.rangeEndTable.add(byEnd.get(i).end);
        }
        this.rangeEndTable.add(endLimit);

        // Sorts the caller's list in place by start, with ties broken by id. In the example above,
        // the start plex becomes 10 with FBKF 1, then 20 with FBKF 0, then the limit, and write
        // later emits the bookmark names in this same order: 3, then 1.
        Collections.sort(ranges, (a, b) -> a.start != b.start ? Integer.compare(a.start, b.start) : Integer.compare(a.id, b.id));
        for (Range range : ranges)
            this.rangeStartTable.add(range.start, new RangeStart(range.endIndex));
        this.rangeStartTable.add(startLimit);
    }

    /**
     * SttbfAtnBkmk: an extended string table of empty names, each with its 10-byte ATNBE (bmc
     * 0x0100, the tag, the old tag -1), in the order of the range starts.
     */
    private static int writeBookmarkNames(LittleEndianWriter table, ArrayList<Range> rangesByStart) throws Exception
    {
        long start = table.getBaseStream().position();
        // The header is the marker, the count of names and the size of each entry's extra data. In
        // all, 6 bytes plus 12 per range, so two ranges take 30 bytes.
        table.writeShort(0xFFFF);
        table.writeShort(rangesByStart.size());
        table.writeShort(10);
        for (Range range : rangesByStart)
        {
            // Each name has length 0, so an entry is just the 2-byte length followed by the
            // 10-byte ATNBE.
            table.writeShort(0);
            table.writeShort(0x0100);
            // The tag is the comment id, the same value write stamps into the ATRD of that
            // comment.
            table.writeInt(range.id);
            table.writeInt(-1);
        }
        return (int) (table.getBaseStream().position() - start);
    }

    /** GrpXstAtnOwners: each author name as an Xst (a 16-bit length, then the characters). */
    private int writeAuthors(LittleEndianWriter table) throws Exception
    {
        long start = table.getBaseStream().position();
        for (String author : this.authors)
        {
            // Each name takes 2 bytes plus 2 per character, so "AB" adds 6 bytes; the method
            // returns the total in bytes.
            table.writeShort(author.length());
            for (int i = 0; i < author.length(); i++)
                table.writeShort(author.charAt(i));
        }
        return (int) (table.getBaseStream().position() - start);
    }

    private void readAuthors(BinaryReader table, PartRef ref) throws Exception
    {
        // A missing or empty entry leaves the author list empty.
        if (ref.second <= 0)
            return;
        table.getBaseStream().setPosition(ref.first);
        long end = (long) ref.first + ref.second;
        // Reads names until fewer than 2 bytes remain before the end, so a single trailing byte is
        // not taken as a length.
        while (table.getBaseStream().position() + 2 <= end)
        {
            // The mask keeps the length unsigned, so lengths from 0x8000 up stay positive.
            int length = table.readUInt16() & 0xFFFF;
            StringBuilder name = new StringBuilder(length);
            for (int i = 0; i < length; i++)
                name.append((char) (table.readUInt16() & 0xFFFF));
            this.authors.add(name.toString());
        }
    }

    private static int position(LittleEndianWriter table) throws Exception
    {
        // FIB offsets are 32-bit values, so the long position is narrowed to int.
        return (int) table.getBaseStream().position();
    }

    /**
     * ATRD (the Word 97 part): the initials as an Xst of at most 9 characters padded to 20 bytes,
     * the author index, two unused words and the tag of the comment's range (-1 for none).
     */
    private static final class CommentReference implements ListEntry
    {
        CommentReference(String initials, int authorIndex, int id)
        {
            // Null initials are stored as "", so writeContent always has a string to measure.
            this.initials = initials == null ? "" : initials;
            this.authorIndex = authorIndex;
            this.id = id;
        }

        @Override
        public final void writeContent(LittleEndianWriter writer) throws Exception
        {
            // Only the first 9 characters are kept, and shorter initials are padded with zero
            // characters. For "AB", the entry holds length 2, 'A', 'B' and seven zeros.
            int length = Math.min(this.initials.length(), 9);
            writer.writeShort(length);
            for (int i = 0; i < 9; i++)
                writer.writeShort(i < length ? this.initials.charAt(i) : 0);
            writer.writeShort(this.authorIndex);
            writer.writeShort(0);
            writer.writeShort(0);
            // Total 30 bytes: 2 for the length, 18 for the characters, 2 for the author index, 4
            // for the unused words and 4 for the tag. This matches the entry size the reference
            // plex is created with.
            writer.writeInt(this.tag);
        }

        private final String initials;
        private final int authorIndex;
        private final int id;
        /**
         * -1 until write stamps it.
         */
        private int tag = -1;
    }

    /** FBKF of a range start: the index of its end in PlcfAtnBkl, and no column flags. */
    private static final class RangeStart implements ListEntry
    {
        RangeStart(int endIndex)
        {
            this.endIndex = endIndex;
        }

        @Override
        public final void writeContent(LittleEndianWriter writer) throws Exception
        {
            // 4 bytes per entry, matching the entry size the start plex is created with.
            writer.writeShort(this.endIndex);
            writer.writeShort(0);
        }

        private final int endIndex;
    }

    private static final class Range
    {
        Range(int id, int start, int end)
        {
            this.id = id;
            this.start = start;
            this.end = end;
        }

        final int id;
        final int start;
        final int end;
        /**
         * Set by buildRangeTables while ordering by end, and read afterwards when the start plex
         * is filled.
         */
        int endIndex;
    }

    /**
     * Entries of 30 bytes, the size of one ATRD.
     */
    private final RangeList referenceTable = new RangeList(30);
    /**
     * Positions only; addTextStart adds entries without data.
     */
    private final NullRecord commentItems = new NullRecord();
    private final RangeList rangeStartTable = new RangeList(4);
    private final NullRecord rangeEndTable = new NullRecord();
    private final ArrayList<String> authors = new ArrayList<String>();
    /**
     * Keyed by comment id; this map holds the first start seen for each id, and rangeEnds holds
     * the first end.
     */
    private final HashMap<Integer, Integer> rangeStarts = new HashMap<Integer, Integer>();
    private final HashMap<Integer, Integer> rangeEnds = new HashMap<Integer, Integer>();
}
