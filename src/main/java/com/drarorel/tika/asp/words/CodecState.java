/*
 * Holds a long fixed sequence of PartRef entries plus two 32-bit counts, and moves them between a
 * BinaryReader and a LittleEndianWriter. readFrom and writeTo visit every field in one shared
 * order, so an instance read and then written gives back that sequence. readPartial and readTail
 * split the same walk into two calls that stop at slot0L. The has… and is…Positive queries look
 * only at the second field of chosen entries, and setLevel overwrites the first field of four
 * entries. All state lives in PartRef instances made once with the object, and each read refills
 * them in place.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Each PartRef is allocated when the object is built, so no entry is ever null. A query made
 * before any read sees whatever a fresh PartRef holds.
 */
final class CodecState
{
    /**
     * Fields are declared in the same order that readFrom and writeTo walk them, which is the
     * order the entries sit in the stream. Adding or moving one means changing both methods at the
     * same position, or every later entry shifts.
     */
    PartRef  slot1V = new PartRef();
    PartRef  slot1U = new PartRef(); // the style sheet (STSH)
    PartRef  slot1T = new PartRef();
    PartRef  slot1S = new PartRef();
    PartRef  slot1R = new PartRef();
    PartRef  slot1Q = new PartRef();
    PartRef  slot1P = new PartRef();
    private PartRef  slot1O = new PartRef();
    private PartRef  slot1N = new PartRef();
    PartRef  slot1M = new PartRef(); // the glossary entry names (SttbfGlsy)
    PartRef  slot1L = new PartRef(); // the glossary entry positions (PlcfGlsy)
    PartRef  headerTable = new PartRef(); // PlcfHdd: where the header and footer stories start
    PartRef  slot1J = new PartRef();
    PartRef  slot1I = new PartRef();
    private PartRef  slot1H = new PartRef();
    PartRef  slot1G = new PartRef();
    PartRef  slot1F = new PartRef();
    PartRef  slot1E = new PartRef();
    PartRef  slot1D = new PartRef();
    PartRef  slot1C = new PartRef();
    private PartRef  slot1B = new PartRef();
    PartRef  bookmarkStringsRef = new PartRef(); // SttbfBkmk: the bookmark names
    PartRef  bookmarkNamesRef = new PartRef(); // PlcfBkf: where bookmarks start
    PartRef  bookmarkStartsRef = new PartRef(); // PlcfBkl: where bookmarks end
    PartRef  slot1x = new PartRef(); // the customizations: toolbars, key maps, macro names (Tcg)
    private PartRef  slot1w = new PartRef();
    PartRef  slot1v = new PartRef(); // the Word 6 macro names (SttbfMcr), kept as raw bytes
    private PartRef  slot1u = new PartRef();
    private PartRef  slot1t = new PartRef();
    private PartRef  slot1s = new PartRef();
    private PartRef  slot1r = new PartRef();
    PartRef  slot1q = new PartRef();
    PartRef  slot1p = new PartRef();
    PartRef  slot1o = new PartRef();
    private PartRef  slot1n = new PartRef();
    private PartRef  slot1m = new PartRef();
    PartRef  slot1l = new PartRef();
    PartRef  slot1k = new PartRef();
    private PartRef  slot1j = new PartRef();
    private PartRef  slot1i = new PartRef();
    PartRef  slot1h = new PartRef();
    PartRef  slot1g = new PartRef();
    PartRef  slot1f = new PartRef();
    PartRef  slot1e = new PartRef();
    PartRef  slot1d = new PartRef();
    PartRef  slot1c = new PartRef();
    PartRef  slot1b = new PartRef();
    PartRef  slot1a = new PartRef();
    PartRef  slot19 = new PartRef();
    private PartRef  slot18 = new PartRef();
    PartRef  slot17 = new PartRef();
    PartRef  slot16 = new PartRef();
    private PartRef  slot15 = new PartRef();
    private PartRef  slot14 = new PartRef();
    PartRef  slot13 = new PartRef(); // the subdocument plex of a master document (PlcfWkb)
    private PartRef  slot12 = new PartRef();
    PartRef  slot11 = new PartRef();
    PartRef  slot10 = new PartRef();
    PartRef  slot0Z = new PartRef();
    PartRef  slot0Y = new PartRef();
    PartRef  slot0X = new PartRef();
    PartRef  slot0W = new PartRef(); // the embedded TrueType fonts (SttbTtmbd)
    private PartRef  slot0V = new PartRef();
    private PartRef  slot0U = new PartRef();
    private PartRef  slot0T = new PartRef();
    private PartRef  slot0S = new PartRef();
    private PartRef  slot0R = new PartRef();
    private PartRef  slot0Q = new PartRef();
    private PartRef  slot0P = new PartRef();
    private PartRef  slot0O = new PartRef();
    PartRef  slot0N = new PartRef(); // the routing slip
    private PartRef  slot0M = new PartRef();
    PartRef  slot0L = new PartRef();
    PartRef  slot0K = new PartRef();
    PartRef  slot0J = new PartRef();
    PartRef  slot0I = new PartRef();
    PartRef  slot0H = new PartRef();
    private PartRef  slot0G = new PartRef();
    private PartRef  slot0F = new PartRef();
    private PartRef  slot0E = new PartRef();
    private PartRef  slot0D = new PartRef();
    private PartRef  slot0C = new PartRef();
    private PartRef  slot0B = new PartRef();
    PartRef  slot0A = new PartRef(); // the glossary entry styles (SttbGlsyStyle, 4 extra bytes each)
    private PartRef  slot0z = new PartRef();
    private PartRef  slot0y = new PartRef();
    private PartRef  slot0x = new PartRef();
    /**
     * The two counts are plain ints, not entries. readFrom takes them with readInt32 between
     * slot0x and slot0u, and writeTo puts them back with writeInt at that same point, so they keep
     * their place in the sequence.
     */
    private int     primaryCount;
    private int      secondaryCount;
    private PartRef  slot0u = new PartRef();
    private PartRef  slot0t = new PartRef();
    private PartRef  slot0s = new PartRef();
    PartRef  slot0r = new PartRef(); // the list names (SttbListNames)
    PartRef  slot0q = new PartRef();
    
    /**
     * Returns true when slot15 or slot14 has a second value above zero, and false only when both
     * are zero or below. For example, slot15.second = 0 and slot14.second = 12 gives true.
     */
    final boolean hasPendingTables()
    {
        if (slot15.second <= 0 && slot14.second <= 0) return false;
        return true;
    }
    
    /**
     * Tests seven entries, slot0G through slot0B plus slot0q. Any one with second above zero makes
     * the result true, and only all seven at zero or below give false.
     */
    final boolean hasPendingRows()
    {
        if (slot0G.second <= 0 && slot0F.second <= 0 &&
            slot0E.second <= 0 && slot0D.second <= 0 &&
            slot0C.second <= 0 && slot0B.second <= 0 &&
            slot0q.second <= 0) return false;
        return true;
    }
    
    /**
     * Same any-positive test over slot1u, slot1t and slot1s, which are all read by readPartial as
     * well as readFrom.
     */
    final boolean hasPendingCells()
    {
        if (slot1u.second <= 0 && slot1t.second <= 0 && slot1s.second <= 0) return false;
        return true;
    }
    
    /**
     * Same test over slot0V, slot0z and slot0s. readTail reads a throwaway entry at slot0V's
     * position, and neither split read reaches slot0z or slot0s, so after readPartial plus
     * readTail all three still hold their earlier values.
     */
    final boolean hasPendingNotes()
    {
        if (slot0V.second <= 0 && slot0z.second <= 0 && slot0s.second <= 0) return false;
        return true;
    }
    
    /**
     * Each single-entry check is true only for a second value strictly above zero; zero and
     * negative values both give false.
     */
    final boolean isSlot1rPositive()
    {
        if (slot1r.second > 0) return true;
        return false;
    }
    
    /**
     * readTail reads a throwaway entry where slot12 sits, so when loading goes through readPartial
     * and readTail this reflects an earlier readFrom or a fresh default.
     */
    final boolean isSlot12Positive()
    {
         if (slot12.second > 0) return true;
         return false;
    }
    
    /**
     * slot0N is filled by both readFrom and readTail, so this check holds current data after
     * either loading path.
     */
    final boolean isSlot0NPositive()
    {
         if (slot0N.second > 0) return true;
         return false;
    }
    
    /**
     * slot0t comes after the two counts, so only readFrom fills it; readPartial and readTail never
     * reach it.
     */
    final boolean isSlot0tPositive()
    {
         if (slot0t.second > 0) return true;
         return false;
    }
    
    /**
     * slot0y comes after slot0L, so it too is set only by readFrom.
     */
    final boolean isSlot0yPositive()
    {
         if (slot0y.second > 0) return true;
         return false;
    }
    
    /**
     * slot0M is the second-to-last entry that readTail fills, so it is current after either
     * loading path.
     */
    final boolean isSlot0MPositive()
    {
         if (slot0M.second > 0) return true;
         return false;
    }
    
    /**
     * Reads every entry and both counts in declaration order. Each PartRef consumes its own part
     * of the stream, so one misplaced call shifts every later entry. Any exception from the reader
     * passes straight out, leaving fields read so far updated and the rest unchanged.
     */
    final void readFrom(BinaryReader reader) throws Exception
    {
        slot1V.readFrom(reader);
        slot1U.readFrom(reader);
        slot1T.readFrom(reader);
        slot1S.readFrom(reader);
        slot1R.readFrom(reader);
        slot1Q.readFrom(reader);
        slot1P.readFrom(reader);
        slot1O.readFrom(reader);
        slot1N.readFrom(reader);
        slot1M.readFrom(reader);
        slot1L.readFrom(reader);
        headerTable.readFrom(reader);
        slot1J.readFrom(reader);
        slot1I.readFrom(reader);
        slot1H.readFrom(reader);
        slot1G.readFrom(reader);
        slot1F.readFrom(reader);
        slot1E.readFrom(reader);
        slot1D.readFrom(reader);
        slot1C.readFrom(reader);
        slot1B.readFrom(reader);
        bookmarkStringsRef.readFrom(reader);
        bookmarkNamesRef.readFrom(reader);
        bookmarkStartsRef.readFrom(reader);
        slot1x.readFrom(reader);
        slot1w.readFrom(reader);
        slot1v.readFrom(reader);
        slot1u.readFrom(reader);
        slot1t.readFrom(reader);
        slot1s.readFrom(reader);
        slot1r.readFrom(reader);
        slot1q.readFrom(reader);
        slot1p.readFrom(reader);
        slot1o.readFrom(reader);
        slot1n.readFrom(reader);
        slot1m.readFrom(reader);
        slot1l.readFrom(reader);
        slot1k.readFrom(reader);
        slot1j.readFrom(reader);
        slot1i.readFrom(reader);
        slot1h.readFrom(reader);
        slot1g.readFrom(reader);
        slot1f.readFrom(reader);
        slot1e.readFrom(reader);
        slot1d.readFrom(reader);
        slot1c.readFrom(reader);
        slot1b.readFrom(reader);
        slot1a.readFrom(reader);
        slot19.readFrom(reader);
        slot18.readFrom(reader);
        slot17.readFrom(reader);
        slot16.readFrom(reader);
        slot15.readFrom(reader);
        slot14.readFrom(reader);
        slot13.readFrom(reader);
        slot12.readFrom(reader);
        slot11.readFrom(reader);
        slot10.readFrom(reader);
        slot0Z.readFrom(reader);
        slot0Y.readFrom(reader);
        slot0X.readFrom(reader);
        slot0W.readFrom(reader);
        slot0V.readFrom(reader);
        slot0U.readFrom(reader);
        slot0T.readFrom(reader);
        slot0S.readFrom(reader);
        slot0R.readFrom(reader);
        slot0Q.readFrom(reader);
        slot0P.readFrom(reader);
        slot0O.readFrom(reader);
        slot0N.readFrom(reader);
        slot0M.readFrom(reader);
        slot0L.readFrom(reader);
        slot0K.readFrom(reader);
        slot0J.readFrom(reader);
        slot0I.readFrom(reader);
        slot0H.readFrom(reader);
        slot0G.readFrom(reader);
        slot0F.readFrom(reader);
        slot0E.readFrom(reader);
        slot0D.readFrom(reader);
        slot0C.readFrom(reader);
        slot0B.readFrom(reader);
        slot0A.readFrom(reader);
        slot0z.readFrom(reader);
        slot0y.readFrom(reader);
        slot0x.readFrom(reader);
        primaryCount = reader.readInt32();
        secondaryCount = reader.readInt32();
        slot0u.readFrom(reader);
        slot0t.readFrom(reader);
        slot0s.readFrom(reader);
        slot0r.readFrom(reader);
        slot0q.readFrom(reader);
    }
    
    /**
     * Mirrors readFrom call for call, with the two ints at the same point. Writing right after a
     * read therefore emits the entries in the order they were read. A failure partway through
     * leaves the writer holding only the entries written up to that point.
     */
    final void writeTo(LittleEndianWriter writer) throws Exception
    {
        slot1V.writeTo(writer);
        slot1U.writeTo(writer);
        slot1T.writeTo(writer);
        slot1S.writeTo(writer);
        slot1R.writeTo(writer);
        slot1Q.writeTo(writer);
        slot1P.writeTo(writer);
        slot1O.writeTo(writer);
        slot1N.writeTo(writer);
        slot1M.writeTo(writer);
        slot1L.writeTo(writer);
        headerTable.writeTo(writer);
        slot1J.writeTo(writer);
        slot1I.writeTo(writer);
        slot1H.writeTo(writer);
        slot1G.writeTo(writer);
        slot1F.writeTo(writer);
        slot1E.writeTo(writer);
        slot1D.writeTo(writer);
        slot1C.writeTo(writer);
        slot1B.writeTo(writer);
        bookmarkStringsRef.writeTo(writer);
        bookmarkNamesRef.writeTo(writer);
        bookmarkStartsRef.writeTo(writer);
        slot1x.writeTo(writer);
        slot1w.writeTo(writer);
        slot1v.writeTo(writer);
        slot1u.writeTo(writer);
        slot1t.writeTo(writer);
        slot1s.writeTo(writer);
        slot1r.writeTo(writer);
        slot1q.writeTo(writer);
        slot1p.writeTo(writer);
        slot1o.writeTo(writer);
        slot1n.writeTo(writer);
        slot1m.writeTo(writer);
        slot1l.writeTo(writer);
        slot1k.writeTo(writer);
        slot1j.writeTo(writer);
        slot1i.writeTo(writer);
        slot1h.writeTo(writer);
        slot1g.writeTo(writer);
        slot1f.writeTo(writer);
        slot1e.writeTo(writer);
        slot1d.writeTo(writer);
        slot1c.writeTo(writer);
        slot1b.writeTo(writer);
        slot1a.writeTo(writer);
        slot19.writeTo(writer);
        slot18.writeTo(writer);
        slot17.writeTo(writer);
        slot16.writeTo(writer);
        slot15.writeTo(writer);
        slot14.writeTo(writer);
        slot13.writeTo(writer);
        slot12.writeTo(writer);
        slot11.writeTo(writer);
        slot10.writeTo(writer);
        slot0Z.writeTo(writer);
        slot0Y.writeTo(writer);
        slot0X.writeTo(writer);
        slot0W.writeTo(writer);
        slot0V.writeTo(writer);
        slot0U.writeTo(writer);
        slot0T.writeTo(writer);
        slot0S.writeTo(writer);
        slot0R.writeTo(writer);
        slot0Q.writeTo(writer);
        slot0P.writeTo(writer);
        slot0O.writeTo(writer);
        slot0N.writeTo(writer);
        slot0M.writeTo(writer);
        slot0L.writeTo(writer);
        slot0K.writeTo(writer);
        slot0J.writeTo(writer);
        slot0I.writeTo(writer);
        slot0H.writeTo(writer);
        slot0G.writeTo(writer);
        slot0F.writeTo(writer);
        slot0E.writeTo(writer);
        slot0D.writeTo(writer);
        slot0C.writeTo(writer);
        slot0B.writeTo(writer);
        slot0A.writeTo(writer);
        slot0z.writeTo(writer);
        slot0y.writeTo(writer);
        slot0x.writeTo(writer);
        writer.writeInt(primaryCount);
        writer.writeInt(secondaryCount);
        slot0u.writeTo(writer);
        slot0t.writeTo(writer);
        slot0s.writeTo(writer);
        slot0r.writeTo(writer);
        slot0q.writeTo(writer);
    }
    
    /**
     * Reads only the first 38 entries, slot1V through slot1k, in readFrom order, and leaves the
     * reader at the position where slot1j begins. readTail expects to start exactly there.
     */
    final void readPartial(BinaryReader reader) throws Exception
    {
        slot1V.readFrom(reader);
        slot1U.readFrom(reader);
        slot1T.readFrom(reader);
        slot1S.readFrom(reader);
        slot1R.readFrom(reader);
        slot1Q.readFrom(reader);
        slot1P.readFrom(reader);
        slot1O.readFrom(reader);
        slot1N.readFrom(reader);
        slot1M.readFrom(reader);
        slot1L.readFrom(reader);
        headerTable.readFrom(reader);
        slot1J.readFrom(reader);
        slot1I.readFrom(reader);
        slot1H.readFrom(reader);
        slot1G.readFrom(reader);
        slot1F.readFrom(reader);
        slot1E.readFrom(reader);
        slot1D.readFrom(reader);
        slot1C.readFrom(reader);
        slot1B.readFrom(reader);
        bookmarkStringsRef.readFrom(reader);
        bookmarkNamesRef.readFrom(reader);
        bookmarkStartsRef.readFrom(reader);
        slot1x.readFrom(reader);
        slot1w.readFrom(reader);
        slot1v.readFrom(reader);
        slot1u.readFrom(reader);
        slot1t.readFrom(reader);
        slot1s.readFrom(reader);
        slot1r.readFrom(reader);
        slot1q.readFrom(reader);
        slot1p.readFrom(reader);
        slot1o.readFrom(reader);
        slot1n.readFrom(reader);
        slot1m.readFrom(reader);
        slot1l.readFrom(reader);
        slot1k.readFrom(reader);
    }
    
    // Entries not kept are read into throwaway instances to skip them.
    final void readTail(BinaryReader reader) throws Exception
    {
        // Continues from where readPartial stopped and covers 35 entry positions ending with
        // slot0L, for 73 in all, the same count readFrom covers through slot0L. slot0K onward and
        // the two counts are never read here.
        slot1j.readFrom(reader);
        slot1i.readFrom(reader);
        // These two positions are where readFrom fills slot1h and slot1g. Reading them into new
        // instances advances the reader, but those fields keep the values they had before this
        // call.
        new PartRef().readFrom(reader);
        new PartRef().readFrom(reader);
        slot1f.readFrom(reader);
        slot1e.readFrom(reader);
        slot1d.readFrom(reader);
        slot1c.readFrom(reader);
        slot1b.readFrom(reader);
        slot1a.readFrom(reader);
        slot19.readFrom(reader);
        slot18.readFrom(reader);
        // This position belongs to slot17 in readFrom order; slot17 is left as it was.
        new PartRef().readFrom(reader);
        slot16.readFrom(reader);
        slot15.readFrom(reader);
        slot14.readFrom(reader);
        slot13.readFrom(reader);
        // Skips slot12's position, which is why isSlot12Positive does not see this stream's value
        // after a split read.
        new PartRef().readFrom(reader);
        slot11.readFrom(reader);
        slot10.readFrom(reader);
        slot0Z.readFrom(reader);
        slot0Y.readFrom(reader);
        slot0X.readFrom(reader);
        slot0W.readFrom(reader);
        // Skips slot0V's position, so slot0V, one of the entries hasPendingNotes tests, keeps its
        // prior value.
        new PartRef().readFrom(reader);
        slot0U.readFrom(reader);
        slot0T.readFrom(reader);
        slot0S.readFrom(reader);
        slot0R.readFrom(reader);
        slot0Q.readFrom(reader);
        slot0P.readFrom(reader);
        slot0O.readFrom(reader);
        slot0N.readFrom(reader);
        slot0M.readFrom(reader);
        slot0L.readFrom(reader);
    }
    
    /**
     * Writes the same value into the first field of slot1N, slot1H, slot1M and slot1L and leaves
     * their second fields alone. readFrom and readPartial also fill all four entries, so a later
     * read replaces what this sets, and call order decides which value stays.
     */
    final void setLevel(int level) {
        this.slot1N.first = level;
        this.slot1H.first = level;
        this.slot1M.first = level;
        this.slot1L.first = level;
    }
}
