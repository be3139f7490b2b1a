/*
 * Parses a CFF font table into its separate pieces, can blank out unused glyph programs, and
 * serializes the pieces again with freshly computed offsets. parse reads the header and the four
 * leading INDEXes in sequence, then follows the Top DICT's offset operands to the CharStrings,
 * charset, Encoding, Private data and, for a CID-keyed font, the FDSelect and FDArray. Charset and
 * Encoding are kept as raw bytes, and remap edits charStrings in place. getBytes first works out
 * where every piece will land and writes those offsets into the Top DICT and Font DICTs, mutating
 * them. Only then does it write the pieces in the same order, so its two passes must stay in step.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The "CFF " table of an OpenType font (Compact Font Format 1.0): the header, the Name, Top DICT,
 * String and Global Subr INDEXes, and the structures the Top DICT points at (charset, Encoding,
 * CharStrings, Private DICT and its Subrs; for a CID-keyed font the FDSelect and the FDArray of
 * Font DICTs, each with its own Private DICT). A subset keeps the glyph indexes of the font (the
 * hmtx, cmap and post tables are copied whole) and replaces the charstrings of the glyphs not used
 * by an empty one. getBytes lays the table out again, so every offset of the DICTs is rewritten.
 */
public final class CffTable
{
    // Top DICT and Private DICT operators (two-byte operators are 1200 plus the second byte).
    private static final int OP_CHARSET = 15;
    private static final int OP_ENCODING = 16;
    private static final int OP_CHAR_STRINGS = 17;
    private static final int OP_PRIVATE = 18;
    private static final int OP_SUBRS = 19;
    private static final int OP_ROS = 1230;
    private static final int OP_FD_ARRAY = 1236;
    private static final int OP_FD_SELECT = 1237;

    /** Type 2 charstring of an unused glyph: endchar alone (the width is the default width). */
    private static final byte[] EMPTY_CHAR_STRING = { 14 };

    /**
     * Instances come only from parse, which fills every field it finds.
     */
    private CffTable()
    {
    }

    /**
     * Reads the table at the reader's current position.
     */
    public static CffTable parse(BigEndianReader reader) throws Exception
    {
        // seekTo positions are offsets from the start of the CFF data: the header size, and every
        // offset in the DICTs, is measured from there.
        CffInput input = new CffInput(reader);
        CffTable table = new CffTable();

        input.readUInt8(); // major
        input.readUInt8(); // minor
        short hdrSize = input.readUInt8();
        input.readUInt8(); // offSize
        // Jumping to hdrSize skips any header bytes beyond the four read.
        input.seekTo(hdrSize);

        // The Name, Top DICT, String and Global Subr INDEXes sit back to back, so each readIndex
        // must leave the input just past its INDEX.
        table.names = readIndex(input);
        byte[][] topDicts = readIndex(input);
        table.strings = readIndex(input);
        table.globalSubrs = readIndex(input);
        if (topDicts.length == 0)
            throw new IllegalStateException("CFF table has no Top DICT.");
        // Only the first Top DICT is parsed and kept; getBytes writes a Top DICT INDEX of exactly
        // one entry.
        table.topDict = CffDictCodec.parse(topDicts[0]);

        Object[] charStrings = table.topDict.getOperators().get(OP_CHAR_STRINGS);
        if (charStrings == null)
            throw new IllegalStateException("CFF table has no CharStrings.");
        input.seekTo(intOperand(charStrings, 0));
        table.charStrings = readIndex(input);
        // The glyph count is the number of charstrings; the charset and FDSelect reads and remap
        // all size themselves by it.
        int glyphCount = table.charStrings.length;

        Object[] charset = table.topDict.getOperators().get(OP_CHARSET);
        // Charset operand values 0 to 2 name predefined charsets that have no data in the table,
        // so only larger values are read as offsets. With no data kept, getBytes writes no charset
        // and leaves the operand as it was.
        if (charset != null && intOperand(charset, 0) > 2)
        {
            input.seekTo(intOperand(charset, 0));
            table.charset = readCharset(input, glyphCount);
        }

        Object[] encoding = table.topDict.getOperators().get(OP_ENCODING);
        // Encoding values 0 and 1 are likewise predefined and carry no data.
        if (encoding != null && intOperand(encoding, 0) > 1)
        {
            input.seekTo(intOperand(encoding, 0));
            table.encoding = readEncoding(input);
        }

        Object[] privateDict = table.topDict.getOperators().get(OP_PRIVATE);
        // readPrivate seeks on its own, so the order of these reads does not depend on the layout.
        if (privateDict != null)
            table.privateData = readPrivate(input, privateDict);

        if (table.isCidFont())
        {
            Object[] fdSelect = table.topDict.getOperators().get(OP_FD_SELECT);
            if (fdSelect != null)
            {
                input.seekTo(intOperand(fdSelect, 0));
                table.fdSelect = CffFdSelect.parse(input, glyphCount);
            }

            Object[] fdArray = table.topDict.getOperators().get(OP_FD_ARRAY);
            if (fdArray != null)
            {
                input.seekTo(intOperand(fdArray, 0));
                byte[][] fontDicts = readIndex(input);
                table.fontDicts = new CffDict[fontDicts.length];
                table.fontPrivates = new PrivateData[fontDicts.length];
                for (int i = 0; i < fontDicts.length; i++)
                {
                    table.fontDicts[i] = CffDictCodec.parse(fontDicts[i]);
                    Object[] fontPrivate = table.fontDicts[i].getOperators().get(OP_PRIVATE);
                    if (fontPrivate != null)
                        table.fontPrivates[i] = readPrivate(input, fontPrivate);
                }
            }
        }

        return table;
    }

    /**
     * A CID-keyed font: its Top DICT starts with the ROS operator.
     */
    public final boolean isCidFont()
    {
        return topDict.getOperators().containsKey(OP_ROS);
    }

    /**
     * The CID data of a CID-keyed font; null for a name-keyed font.
     */
    public final CidTable getCidTable()
    {
        // A new CidTable is built on each call, sharing the fontDicts array, so edits to its DICTs
        // reach this table.
        return isCidFont() ? new CidTable(fontDicts == null ? new CffDict[0] : fontDicts) : null;
    }

    /**
     * Keeps the charstrings of the glyphs used (the keys of usedGlyphs) and of .notdef; the others
     * become empty. The glyph indexes stay as they are.
     */
    public final void remap(IntKeyMap<Integer> usedGlyphs)
    {
        boolean[] keep = new boolean[charStrings.length];
        // Glyph 0, .notdef, is always kept whatever usedGlyphs holds.
        if (keep.length > 0)
            keep[0] = true;
        for (int i = 0; i < usedGlyphs.getCount(); i++)
        {
            int glyph = usedGlyphs.getKeyAt(i);
            // Keys outside the glyph range are ignored. Example: 5 glyphs with keys {2, 7}: keep
            // becomes [true, false, true, false, false], 7 is skipped, and glyphs 1, 3 and 4 get
            // the one-byte empty charstring.
            if (glyph >= 0 && glyph < keep.length)
                keep[glyph] = true;
        }
        for (int i = 0; i < charStrings.length; i++)
        {
            if (!keep[i])
                charStrings[i] = EMPTY_CHAR_STRING;
        }
    }

    /**
     * Writes the table to the stream.
     */
    public final void writeTo(InputSource stream) throws Exception
    {
        byte[] bytes = getBytes();
        stream.write(bytes, 0, bytes.length);
    }

    /**
     * The table laid out again: header, Name, Top DICT, String and Global Subr INDEXes, then
     * charset, Encoding, FDSelect, CharStrings, FDArray and the Private DICTs, each followed by
     * its Subrs.
     */
    public final byte[] getBytes() throws Exception
    {
        // Offset operands are always written in their 5-byte form, so the Top DICT has the same
        // size whatever offsets it holds: measure it once with the old values, then fill it in.
        int topDictSize = encodeDict(topDict).length;
        // The 4 is the header this method writes. Example: one 10-byte name gives an INDEX of 3 +
        // 2 + 10 = 15 bytes, a 40-byte Top DICT gives 45, and empty String and Global Subr INDEXes
        // give 2 each. The first piece after them therefore starts at 4 + 15 + 45 + 2 + 2 = 68.
        int offset = 4 + indexSize(names) + indexSize(new byte[][] { new byte[topDictSize] })
                + indexSize(strings) + indexSize(globalSubrs);

        // Each following block gets the running offset and then adds its own size; this order has
        // to match the writes further down exactly.
        if (charset != null)
        {
            setOperand(topDict, OP_CHARSET, offset);
            offset += charset.length;
        }
        if (encoding != null)
        {
            setOperand(topDict, OP_ENCODING, offset);
            offset += encoding.length;
        }
        if (fdSelect != null)
        {
            setOperand(topDict, OP_FD_SELECT, offset);
            offset += fdSelect.getSize();
        }
        // CharStrings is always present, since parse refuses a table without it.
        setOperand(topDict, OP_CHAR_STRINGS, offset);
        offset += indexSize(charStrings);

        byte[][] fontDictBytes = null;
        if (fontDicts != null)
        {
            setOperand(topDict, OP_FD_ARRAY, offset);
            fontDictBytes = new byte[fontDicts.length][];
            // The Font DICTs have fixed sizes too; their Private DICTs follow the FDArray.
            int fdArraySize = 0;
            byte[][] sized = new byte[fontDicts.length][];
            for (int i = 0; i < fontDicts.length; i++)
                sized[i] = encodeDict(fontDicts[i]);
            // The FDArray size is measured from Font DICTs still holding their old Private
            // operands, relying on the fixed operand size so that the re-encoded DICTs keep the
            // same length.
            fdArraySize = indexSize(sized);
            int privateOffset = offset + fdArraySize;
            for (int i = 0; i < fontDicts.length; i++)
            {
                if (fontPrivates[i] != null)
                {
                    byte[] privateBytes = fontPrivates[i].encode();
                    // The Private operator takes two operands, size then offset, matching how
                    // readPrivate reads them.
                    fontDicts[i].getOperators().put(OP_PRIVATE, new Object[] { privateBytes.length, privateOffset });
                    // Each Font Private DICT is followed by its own Subrs INDEX, so the next one
                    // starts after both.
                    privateOffset += privateBytes.length + (fontPrivates[i].subrs == null ? 0 : indexSize(fontPrivates[i].subrs));
                }
                fontDictBytes[i] = encodeDict(fontDicts[i]);
            }
            // The top-level Private DICT goes after all Font Private DICTs and their Subrs.
            offset = privateOffset;
        }

        byte[] privateBytes = null;
        if (privateData != null)
        {
            privateBytes = privateData.encode();
            topDict.getOperators().put(OP_PRIVATE, new Object[] { privateBytes.length, offset });
        }

        ByteBuffer2 buffer = new ByteBuffer2();
        BigEndianWriter writer = new BigEndianWriter(buffer);
        // Header: major version 1, minor 0, header size 4 (which is why the offsets above start at
        // 4), then offSize 4.
        writer.writeByte((byte) 1);
        writer.writeByte((byte) 0);
        writer.writeByte((byte) 4);
        writer.writeByte((byte) 4);
        writeIndex(writer, names);
        // The Top DICT is encoded again now that its offsets are final; its length must equal
        // topDictSize, or every offset computed above is off.
        writeIndex(writer, new byte[][] { encodeDict(topDict) });
        writeIndex(writer, strings);
        writeIndex(writer, globalSubrs);
        if (charset != null)
            writer.writeBytes(charset);
        if (encoding != null)
            writer.writeBytes(encoding);
        if (fdSelect != null)
            fdSelect.writeTo(new CffOutput(writer));
        writeIndex(writer, charStrings);
        if (fontDictBytes != null)
        {
            writeIndex(writer, fontDictBytes);
            // Font Private DICTs are written in FDArray order, the same order in which
            // privateOffset was advanced.
            for (PrivateData data : fontPrivates)
            {
                if (data != null)
                    data.writeTo(writer);
            }
        }
        // writeTo encodes the Private DICT again and appends its Subrs, matching the size and
        // offset set above.
        if (privateBytes != null)
            privateData.writeTo(writer);

        return buffer.toByteArray();
    }

    /**
     * The CID data of a CID-keyed font: its Font DICTs.
     */
    public static final class CidTable
    {
        CidTable(CffDict[] fdArray)
        {
            this.fdArray = fdArray;
        }

        /** The Font DICTs of the FDArray, in FD index order. */
        public CffDict[] getFdArray()
        {
            return fdArray;
        }

        private final CffDict[] fdArray;
    }

    /**
     * A Private DICT and the local Subrs INDEX its Subrs operator points at (relative to the
     * DICT's start). When laid out again the Subrs follow the DICT directly.
     */
    private static final class PrivateData
    {
        PrivateData(CffDict dict, byte[][] subrs)
        {
            this.dict = dict;
            this.subrs = subrs;
        }

        byte[] encode() throws Exception
        {
            if (subrs != null)
            {
                // The Subrs offset is an integer operand of fixed size: the DICT's own size.
                dict.getOperators().put(OP_SUBRS, new Object[] { 0 });
                // Example: if the DICT encodes to 30 bytes with the placeholder 0, Subrs becomes
                // 30, so the Subrs INDEX starts right after the DICT. encode changes the dict it
                // holds, and it runs again on every call.
                dict.getOperators().put(OP_SUBRS, new Object[] { encodeDict(dict).length });
            }
            return encodeDict(dict);
        }

        void writeTo(BigEndianWriter writer) throws Exception
        {
            // The DICT and its Subrs are written together, matching the size getBytes adds for
            // them.
            writer.writeBytes(encode());
            if (subrs != null)
                writeIndex(writer, subrs);
        }

        final CffDict dict;
        final byte[][] subrs;
    }

    private static PrivateData readPrivate(CffInput input, Object[] operands) throws Exception
    {
        int size = intOperand(operands, 0);
        int start = intOperand(operands, 1);
        input.seekTo(start);
        CffDict dict = CffDictCodec.parse(input.readBytes(size));
        byte[][] subrs = null;
        Object[] subrsOperand = dict.getOperators().get(OP_SUBRS);
        if (subrsOperand != null)
        {
            // The Subrs operand is an offset from the start of the Private DICT, not from the
            // start of the table.
            input.seekTo(start + intOperand(subrsOperand, 0));
            subrs = readIndex(input);
        }
        return new PrivateData(dict, subrs);
    }

    /**
     * An INDEX: count (Card16), offSize, count + 1 offsets (1-based) and the object data.
     */
    private static byte[][] readIndex(CffInput input) throws Exception
    {
        // The count is masked to 0..65535. An empty INDEX is only the two count bytes, with no
        // offSize and no offsets.
        int count = input.readUInt16() & 0xFFFF;
        if (count == 0)
            return new byte[0][];
        short offSize = input.readUInt8();
        int[] offsets = input.readOffsets(offSize, count + 1);
        // Offsets are 1-based, so the data is offsets[count] - 1 bytes long. Example: count 2 with
        // offsets [1, 4, 6] gives 5 data bytes, split into [0, 3) and [3, 5).
        byte[] data = input.readBytes(offsets[count] - 1);
        byte[][] items = new byte[count][];
        for (int i = 0; i < count; i++)
        {
            int from = offsets[i] - 1;
            int to = offsets[i + 1] - 1;
            items[i] = new byte[to - from];
            System.arraycopy(data, from, items[i], 0, to - from);
        }
        return items;
    }

    private static int indexSize(byte[][] items)
    {
        if (items.length == 0)
            return 2;
        int dataSize = 0;
        for (byte[] item : items)
            dataSize += item.length;
        // The count (2 bytes) and offSize (1 byte) make the 3; there are count + 1 offsets, each
        // wide enough for the largest one, dataSize + 1. Example: one 10-byte item gives 3 + 2 * 1
        // + 10 = 15.
        return 3 + (items.length + 1) * offsetSize(dataSize + 1) + dataSize;
    }

    private static void writeIndex(BigEndianWriter writer, byte[][] items) throws Exception
    {
        writer.writeShort(items.length);
        if (items.length == 0)
            return;
        int dataSize = 0;
        for (byte[] item : items)
            dataSize += item.length;
        // The offset width is derived exactly as indexSize derives it, so the written INDEX has
        // the size getBytes planned for.
        short offSize = (short) offsetSize(dataSize + 1);
        int[] offsets = new int[items.length + 1];
        offsets[0] = 1;
        for (int i = 0; i < items.length; i++)
            offsets[i + 1] = offsets[i] + items[i].length;
        CffOutput output = new CffOutput(writer);
        output.writeOffsetByte(offSize);
        output.writeOffsets(offsets, offSize);
        for (byte[] item : items)
            writer.writeBytes(item);
    }

    private static int offsetSize(int largestOffset)
    {
        // Example: a largest offset of 255 fits one byte; 256 needs two.
        if (largestOffset < 0x100)
            return 1;
        if (largestOffset < 0x10000)
            return 2;
        if (largestOffset < 0x1000000)
            return 3;
        return 4;
    }

    /**
     * The charset data: format 0 lists a SID per glyph but .notdef; formats 1 and 2 list ranges
     * (first SID and the number left, one or two bytes) until every glyph is covered.
     */
    private static byte[] readCharset(CffInput input, int glyphCount) throws Exception
    {
        long start = input.getStream().position();
        short format = input.readUInt8();
        int size;
        switch (format)
        {
            case 0:
                // Format 0 is the format byte plus a two-byte SID for every glyph but .notdef; a
                // glyph count of 0 still gives 1 byte.
                size = 1 + 2 * Math.max(0, glyphCount - 1);
                break;
            case 1:
            case 2:
            {
                // covered starts at 1 because .notdef is not listed. Example: 10 glyphs in format
                // 1, with ranges whose counts left are 4 and 3: covered goes 1, 6, 10, giving 2
                // ranges and 1 + 2 * 3 = 7 bytes.
                int covered = 1;
                int ranges = 0;
                while (covered < glyphCount)
                {
                    input.readUInt16();
                    int left = format == 1 ? input.readUInt8() : input.readUInt16() & 0xFFFF;
                    covered += left + 1;
                    ranges++;
                }
                size = 1 + ranges * (format == 1 ? 3 : 4);
                break;
            }
            default:
                throw new IllegalStateException("Unknown CFF charset format.");
        }
        // The data is only measured while reading; rewinding and reading it whole keeps the raw
        // bytes, which getBytes writes out unchanged.
        input.getStream().setPosition(start);
        return input.readBytes(size);
    }

    /**
     * The Encoding data: format 0 lists codes, format 1 ranges; the high bit of the format adds
     * supplements (code and SID).
     */
    private static byte[] readEncoding(CffInput input) throws Exception
    {
        long start = input.getStream().position();
        short format = input.readUInt8();
        int size;
        switch (format & 0x7F)
        {
            case 0:
                // Format 0: format byte, code count byte, then one byte per code.
                size = 2 + input.readUInt8();
                break;
            case 1:
                // Format 1: format byte, range count byte, then two bytes per range (first code
                // and count left).
                size = 2 + 2 * input.readUInt8();
                break;
            default:
                throw new IllegalStateException("Unknown CFF encoding format.");
        }
        if ((format & 0x80) != 0)
        {
            // The supplement block sits after the codes or ranges, as a count byte and three bytes
            // per supplement. Example: format 0x81 with 2 ranges and 1 supplement gives 2 + 4 = 6,
            // then 6 + 1 + 3 = 10 bytes.
            input.getStream().setPosition(start + size);
            size += 1 + 3 * input.readUInt8();
        }
        input.getStream().setPosition(start);
        return input.readBytes(size);
    }

    private static byte[] encodeDict(CffDict dict) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        CffDictCodec.writeDict(new BigEndianWriter(buffer), dict);
        return buffer.toByteArray();
    }

    private static void setOperand(CffDict dict, int operator, int value)
    {
        // Replaces all operands of the operator with the single value.
        dict.getOperators().put(operator, new Object[] { value });
    }

    private static int intOperand(Object[] operands, int index)
    {
        // Real operands are truncated to int by intValue.
        return ((Number) operands[index]).intValue();
    }

    private byte[][] names;
    private CffDict topDict;
    private byte[][] strings;
    private byte[][] globalSubrs;
    private byte[][] charStrings;
    /**
     * Raw charset bytes, or null when the Top DICT names a predefined charset or none at all.
     */
    private byte[] charset;
    private byte[] encoding;
    private CffFdSelect fdSelect;
    /**
     * The Private DICT of the Top DICT; getBytes places it last.
     */
    private PrivateData privateData;
    private CffDict[] fontDicts;
    private PrivateData[] fontPrivates;
}
