/*
 * Serializes three optional parts of a binary Word document into streams the caller supplies: form
 * field data into the data stream, and paragraph groups and a frameset tree into the table stream.
 * The two table-stream writers write at the writer's current position. They then store their start
 * offset and byte length into a pair of the DocumentModel, so a FIB serialized before these calls
 * would miss those pairs. All methods are static and keep no state between calls.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Pieces of the binary document that DocumentWriter writes into its data and table streams: the
 * data of a legacy form field, and the paragraph groups (HTML divisions) and the web frameset with
 * their FIB pairs.
 */
final class DocWriterHelper
{
    private DocWriterHelper()
    {
    }

    /**
     * The data of a form field at the data stream position its field start points at: a
     * NilPICFAndBinData, that is the size of the whole record, the header size 0x44 and the rest
     * of an empty picture header, then the FFData of the field (FormFieldDataEncoder).
     */
    static void writeFormFieldData(FormField formField, LittleEndianWriter dataWriter) throws Exception
    {
        // The FFData is encoded first because its length is needed for the size field written
        // ahead of it.
        byte[] data = FormFieldDataEncoder.encodeField(formField).toByteArray();
        // The size counts the 0x44-byte header plus the FFData, so a 30-byte FFData gives 98.
        dataWriter.writeInt(PICTURE_HEADER_SIZE + data.length);
        dataWriter.writeShort((short) PICTURE_HEADER_SIZE);
        // The int and short just written take 6 bytes, so 0x44 - 6 = 62 zero bytes complete the
        // header and the FFData starts exactly 0x44 bytes into the record.
        dataWriter.writeBytes(new byte[PICTURE_HEADER_SIZE - 6]);
        dataWriter.writeBytes(data);
    }

    /**
     * The paragraph groups of the document (the HTML divisions paragraphs refer to by
     * sprmPIpgp), as NodeUtils.applyRevisionOptions reads them, at the second pair of the
     * FIB's 2002 block. Nothing is written, and the pair stays empty, when there are none.
     * <p>
     * The array: the count (4 bytes), then for each group its id and its parent's id (0 at the
     * top), its options (1 block quote, 2 body division), a reserved word, its left, right, top
     * and bottom margins in twips (4 bytes each) and its left, top, right and bottom borders
     * (Brc80).
     */
    static void writeRevisionData(DocumentModel fib, LittleEndianWriter tableWriter, BlockRegistry groups)
            throws Exception
    {
        // A null registry is treated like an empty one, and the FIB pair is left untouched.
        if (groups == null || groups.getCount() == 0)
            return;

        // The offset is taken before the count is written, so the recorded pair covers the whole
        // array, count included.
        int start = (int) tableWriter.getBaseStream().position();
        tableWriter.writeInt(groups.getCount());
        for (int i = 0; i < groups.getCount(); i++)
        {
            WebDivision group = groups.getAt(i);
            ParagraphAttrCollection attributes = group.getAttributes();
            tableWriter.writeInt(group.getId());
            tableWriter.writeInt(group.getParentId());
            // Both shorts are narrowed by a cast, keeping only the low 16 bits of the value; the
            // second word is always zero.
            tableWriter.writeShort((short) group.getHeight());
            tableWriter.writeShort((short) 0);
            for (int key : GROUP_MARGIN_KEYS)
            {
                Object margin = attributes.getOwn(key);
                // A missing or non-Integer margin is written as 0, which keeps every group entry
                // at exactly four margin ints.
                tableWriter.writeInt(margin instanceof Integer ? (Integer) margin : 0);
            }
            for (int key : GROUP_BORDER_KEYS)
            {
                Border border = (Border) attributes.getOwn(key);
                // A missing border is written as one zero int. With all four missing, an entry is
                // 4+4+2+2+16+16 = 44 bytes, and a single such group gives a 48-byte array.
                if (border == null)
                    tableWriter.writeInt(0);
                else
                    NodeUtils.writeBorder(border, tableWriter, true);
            }
        }
        fib.checkerInfo.secondGroup.first = start;
        // The length is measured from the stream position rather than computed, so it stays
        // correct whatever size writeBorder emits.
        fib.checkerInfo.secondGroup.second = (int) tableWriter.getBaseStream().position() - start;
    }

    /**
     * The web frameset of the document (frames page), as NodeUtils.readFrameset reads it, at the
     * seventh pair of the FIB's 2000 block (RgDofr). Nothing is written when the document has no
     * frameset, or when the raw records of a loaded document (its aux bytes) already stand at
     * that pair.
     * <p>
     * One record for each frame of the tree, a frameset before its children. A record starts with
     * its size in bytes, children excluded (4 bytes), and its type (4 bytes: DOFRT_FRAMESET for a
     * frameset with children, DOFRT_FRAME for a frame), then: the number of children (2 bytes), how
     * they are laid out (2 bytes: 0 rows, 1 columns, 2 none), the unit of the size (2 bytes: 0 a
     * bare number, 1 pixels, 2 percent, 3 relative) and the size (4 bytes), the frame border (2
     * bytes: 1 shown), its width in twips (4 bytes) and its colour (4 bytes, ARGB), the flags (2
     * bytes: 1 no resizing, 2 linked to its file), the margin width and height in pixels (4 bytes
     * each), the scroll bars (2 bytes: 0 auto, 1 always, 2 never), and last the title, the name
     * and the source file name, each as its length in characters (2 bytes, 0xFFFF for none) and
     * its UTF-16LE characters.
     */
    static void writeFrameset(DocumentModel fib, LittleEndianWriter tableWriter, Attachment frameset)
            throws Exception
    {
        // A positive length in the pair means the records are already stored there, so writing
        // them again would duplicate them.
        if (frameset == null || fib.supplementalInfo.seventhFlag.second > 0)
            return;

        int start = (int) tableWriter.getBaseStream().position();
        // The whole tree is written in one recursive pass, so the length stored below covers every
        // nested record.
        writeFrameRecord(tableWriter, frameset);
        fib.supplementalInfo.seventhFlag.first = start;
        fib.supplementalInfo.seventhFlag.second = (int) tableWriter.getBaseStream().position() - start;
    }

    private static void writeFrameRecord(LittleEndianWriter tableWriter, Attachment frame) throws Exception
    {
        byte[] title = encodeFrameString(frame.getTitle());
        byte[] name = encodeFrameString(frame.getName());
        byte[] fileName = encodeFrameString(frame.getFileName());
        // Only frames that have children are written as framesets; a frame with an empty child
        // list becomes DOFRT_FRAME with a zero count.
        boolean isFrameset = frame.hasChildren();

        // The fixed fields below are seven ints and six shorts, 28 + 12 = 40 bytes, matching
        // FRAME_RECORD_SIZE. Only the strings are added, so title "Top" with no name or file name
        // gives 40 + 8 + 2 + 2 = 52.
        tableWriter.writeInt(FRAME_RECORD_SIZE + title.length + name.length + fileName.length);
        tableWriter.writeInt(isFrameset ? DOFRT_FRAMESET : DOFRT_FRAME);
        tableWriter.writeShort(isFrameset ? frame.getChildren().size() : 0);
        tableWriter.writeShort(frame.getOffset());
        tableWriter.writeShort(frame.getLevel());
        tableWriter.writeInt(frame.getStep());
        tableWriter.writeShort(frame.getScale());
        tableWriter.writeInt(frame.getExtent());
        tableWriter.writeInt(frame.getKind());
        // Locked sets bit 1 and hidden sets bit 2, so a frame that is both writes 3.
        tableWriter.writeShort((frame.isLocked() ? 1 : 0) | (frame.isHidden() ? 2 : 0));
        tableWriter.writeInt(frame.getSize());
        tableWriter.writeInt(frame.getCount());
        tableWriter.writeShort(frame.getPosition());
        tableWriter.writeBytes(title);
        tableWriter.writeBytes(name);
        tableWriter.writeBytes(fileName);

        // Children follow their parent's strings, depth first, which is why the parent's size
        // leaves them out.
        if (isFrameset)
        {
            for (Attachment child : frame.getChildren())
                writeFrameRecord(tableWriter, child);
        }
    }

    /** A string of a frame record: its length in characters (0xFFFF for none), then UTF-16LE. */
    private static byte[] encodeFrameString(String text)
    {
        if (text == null)
            return new byte[] {(byte) 0xFF, (byte) 0xFF};
        // Truncating to 0xFFFE characters keeps the length from ever equalling the 0xFFFF marker
        // for a missing string.
        if (text.length() > 0xFFFE)
            text = text.substring(0, 0xFFFE);
        byte[] chars = text.getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
        byte[] result = new byte[2 + chars.length];
        // The length is stored low byte first, and since it counts UTF-16 units it equals
        // chars.length / 2. For "Top" the result is 03 00 followed by six UTF-16LE bytes.
        result[0] = (byte) text.length();
        result[1] = (byte) (text.length() >>> 8);
        System.arraycopy(chars, 0, result, 2, chars.length);
        return result;
    }

    /** Record types of the frameset records: a frameset with children, and a frame. */
    static final int DOFRT_FRAMESET = 1;
    static final int DOFRT_FRAME = 2;

    /** The size of a frame record without its strings, its size and type included. */
    static final int FRAME_RECORD_SIZE = 40;

    /** The deepest nesting of framesets a reader follows. */
    static final int MAX_FRAME_DEPTH = 64;

    /** The size of a picture header (PICF), which the form field data record starts with. */
    private static final int PICTURE_HEADER_SIZE = 0x44;

    /** The margins of a paragraph group: left, right, top and bottom (marLeft ... marBottom). */
    static final int[] GROUP_MARGIN_KEYS = {1592, 1593, 1594, 1595};

    /** The borders of a paragraph group: left, top, right and bottom. */
    static final int[] GROUP_BORDER_KEYS = {1360, 1350, 1380, 1370};
}
