/*
 * Converts the command bar customization block between absolute and block-relative offsets.
 * patchStream walks the block in a table stream, copies its bytes and subtracts the block's stream
 * position from every delta offset; patchBytes walks a stored copy and adds a new write position
 * back. Both rely on findOffsets, which parses the block only as far as it must to learn where
 * each 4-byte offset sits, and skips controls and custom toolbars by their encoded sizes.
 * findOffsets sets the reader and start fields that the skip and read helpers use, so an instance
 * walks one block at a time and the helpers are valid only inside a walk.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;

import java.util.ArrayList;

/**
 * Moves the command bar customizations (the CTBWRAPPER, tag 0x12 of the customization block that
 * DocumentStructureReader and DocumentStructureWriter handle) between the table stream and the
 * document. Their toolbar deltas (TBDelta) point at their controls (TBC) by an absolute offset in
 * the table stream (fc); the document keeps the bytes with those offsets made relative to the
 * start of the block, so that they can be written back at any position.
 * <p>
 * The block: the tag 0x12 and reserved fields (16 bytes in all, with the customization count
 * and the size of the controls array), the controls array, then the customizations. A
 * customization is either a list of 18-byte toolbar deltas (a change to a built-in toolbar) or a
 * custom toolbar (CTB: its name, the toolbar and its five visual data entries, then its controls).
 */
final class FileOffsetRelocator
{
    /**
     * Reads the block that starts at the reader's position (its tag byte) and returns its bytes,
     * with the delta offsets relative to the block's start. The reader is left after the block.
     */
    final byte[] patchStream(BinaryReader reader) throws Exception
    {
        // start is taken before findOffsets moves the reader and end after it, so the byte count
        // covers exactly the block that was walked.
        long start = reader.getBaseStream().position();
        ArrayList<Integer> offsets = findOffsets(reader);
        long end = reader.getBaseStream().position();

        // The reader is rewound to copy the raw bytes, and the read leaves it after the block
        // again.
        reader.getBaseStream().setPosition(start);
        byte[] bytes = reader.readBytes((int) (end - start));
        for (int offset : offsets)
            addToInt(bytes, offset, (int) -start);
        return bytes;
    }

    /**
     * The bytes of a block kept by patchStream, with its delta offsets made absolute again for a
     * block written at position; null when there are no bytes or they are not such a block.
     */
    final byte[] patchBytes(byte[] bytes, int position) throws Exception
    {
        if (bytes == null || bytes.length == 0 || bytes[0] != TAG)
            return null;

        // The walk runs over the stored bytes, so the offsets come out relative to index 0. Only
        // fc fields were changed by patchStream, and the walk skips those, so every size it reads
        // is as it was in the stream.
        ArrayList<Integer> offsets = findOffsets(new BinaryReader(new ByteBuffer2(bytes)));
        // The clone leaves the stored bytes relative, so they can be patched again for another
        // position: a kept 0x200 written at 0x3000 becomes 0x3200.
        byte[] result = bytes.clone();
        for (int offset : offsets)
            addToInt(result, offset, position);
        return result;
    }

    /**
     * Walks the block and returns where its delta offsets (fc) stand, relative to its start.
     */
    private ArrayList<Integer> findOffsets(BinaryReader reader) throws Exception
    {
        this.reader = reader;
        // start is the position of the tag byte: 0 for a byte array, or the stream position for
        // patchStream. relativePosition is measured from it.
        this.start = reader.getBaseStream().position();
        ArrayList<Integer> offsets = new ArrayList<Integer>();

        reader.readByte(); // the tag, 0x12
        reader.readUInt16();
        reader.readByte();
        reader.readUInt16();
        reader.readUInt16();
        reader.readInt16(); // cbTBD
        // The mask keeps the count in the range 0 to 65535.
        int customizations = reader.readUInt16() & 0xffff;
        int controlsSize = reader.readInt32();

        // The controls the deltas point at.
        skip(controlsSize);

        // Each customization starts with a toolbar id, a word not used here and a delta count. A
        // nonzero id means a list of deltas, and zero means a custom toolbar follows.
        for (int i = 0; i < customizations; i++)
        {
            int toolbarId = reader.readInt32();
            reader.readUInt16();
            int deltas = reader.readUInt16() & 0xffff;
            if (toolbarId != 0)
            {
                for (int j = 0; j < deltas; j++)
                {
                    // opts, ibts, cidNext and cid come before the offset, the TBDE index and the
                    // control size after it.
                    offsets.add(relativePosition() + 10);
                    // Each delta is skipped whole at 18 bytes, so the fc itself is never read
                    // during the walk.
                    skip(DELTA_SIZE);
                }
            }
            else
            {
                // The delta count goes unused for a custom toolbar; its own control count decides
                // how far to read.
                readCustomToolbar();
            }
        }
        return offsets;
    }

    /**
     * CTB: the name (Xst), the size of the toolbar data, the toolbar (TB), five TBVisualData of
     * 20 bytes, the window index, two reserved words, then the controls.
     */
    private void readCustomToolbar() throws Exception
    {
        // The length counts UTF-16 characters, hence two bytes each.
        int nameLength = reader.readUInt16() & 0xffff;
        skip(nameLength * 2);
        reader.readInt32(); // cbTBData

        // TB: signature, version, cCL, ltbid, ltbtr, cRowsDefault, bFlags and the name.
        skip(1 + 1 + 2 + 4 + 4 + 2 + 2);
        skipWString();
        skip(5 * 20);

        reader.readInt32(); // iWCTBl
        reader.readUInt16();
        reader.readUInt16();
        // The control count is a signed int, and a negative value runs the loop zero times.
        int controls = reader.readInt32();
        for (int i = 0; i < controls; i++)
            readControl();
    }

    /**
     * TBC: its header, the command id unless the control is custom (tcid 1 or 0x1051), and its
     * data unless it is a separator (tct 0x16).
     */
    private void readControl() throws Exception
    {
        reader.readByte(); // bSignature
        reader.readByte(); // bVersion
        // Masking to 0..255 lets the flag tests and the comparisons with type codes such as 0x16
        // work for bytes above 127.
        int flags = reader.readByte() & 0xff;
        int type = reader.readByte() & 0xff;
        int id = reader.readUInt16() & 0xffff;
        reader.readInt32(); // tbct
        reader.readByte(); // bPriority
        if ((flags & 0x10) != 0)
            skip(4); // width and height

        if (id != 0x0001 && id != 0x1051)
            reader.readInt32();
        if (type == 0x16)
            return;

        // TBCGeneralInfo: the custom text, the description and tooltip, the extra information.
        int infoFlags = reader.readByte() & 0xff;
        // The bits choose the parts present: 0x1 the text, 0x2 the description and tooltip, 0x4
        // the extra information. A value of 0x5 reads the text and the extra information but no
        // tooltip.
        if ((infoFlags & 0x1) != 0)
            skipWString();
        if ((infoFlags & 0x2) != 0)
        {
            skipWString();
            skipWString();
        }
        if ((infoFlags & 0x4) != 0)
        {
            // TBCExtraInfo: help file, help context, tag, on action, parameter, tbcu and tbmg.
            skipWString();
            reader.readInt32();
            skipWString();
            skipWString();
            skipWString();
            skip(2);
        }

        switch (type)
        {
            case 0x01: // button
            case 0x10: // expanding grid
                readButtonData();
                break;
            case 0x0A: // popup
            case 0x0C: // button popup
            case 0x0D: // split button popup
            case 0x0E: // split button MRU popup
                // Only a value of 1 means a string follows; any other value ends the popup's data.
                if (reader.readInt32() == 1)
                    skipWString();
                break;
            case 0x02: // edit
            case 0x03: // drop-down
            case 0x04: // combo box
            case 0x06: // split drop-down
            case 0x09: // graphic drop-down
            case 0x14: // graphic combo
                // Only custom controls (id 1) carry combo data here; built-in ones end after their
                // general information.
                if (id == 0x0001)
                    readComboData();
                break;
            // Every other type ends after its general information in this walk.
            default:
                break;
        }
    }

    /**
     * TBCBSpecific: the flags, the custom icon and its mask, the button face and the accelerator.
     */
    private void readButtonData() throws Exception
    {
        int flags = reader.readByte() & 0xff;
        // Flag 0x08 brings two bitmaps, the icon and its mask; 0x10 brings a 2-byte face id; 0x04
        // brings a string.
        if ((flags & 0x08) != 0)
        {
            skipBitmap();
            skipBitmap();
        }
        if ((flags & 0x10) != 0)
            reader.readUInt16();
        if ((flags & 0x04) != 0)
            skipWString();
    }

    /**
     * TBCCDData: the items, the MRU count, the selection, the line count, the width and the text.
     */
    private void readComboData() throws Exception
    {
        // items is read signed, and a negative count reads no items.
        int items = reader.readInt16();
        for (int i = 0; i < items; i++)
            skipWString();
        skip(2 + 2 + 2 + 2);
        skipWString();
    }

    /**
     * TBCBitmap: its size field, then a device independent bitmap whose length is that of its
     * header, its colour table and its pixels.
     */
    private void skipBitmap() throws Exception
    {
        int size = reader.readInt32();
        // A zero size means no bitmap, so nothing follows the size field.
        if (size == 0)
            return;

        long bitmapStart = reader.getBaseStream().position();
        int headerSize = reader.readInt32();
        int width = reader.readInt32();
        int height = reader.readInt32();
        reader.readUInt16(); // planes
        int bitCount = reader.readUInt16() & 0xffff;
        int compression = reader.readInt32();
        int imageSize = reader.readInt32();
        reader.readInt32();
        reader.readInt32();
        int colorsUsed = reader.readInt32();

        // With no explicit colour count, a bitmap of 8 bits or fewer has a full palette: 4 bits
        // gives 16 entries, or 64 bytes. Deeper bitmaps have no palette.
        int colors = colorsUsed != 0 ? colorsUsed : (bitCount <= 8 ? 1 << bitCount : 0);
        // Compression 3 (bit fields) with a 40-byte header stores three 4-byte colour masks after
        // the header, 12 bytes in all.
        int masks = compression == 3 && headerSize == 40 ? 12 : 0;
        if (imageSize == 0)
            imageSize = ((width * bitCount + 31) / 32) * 4 * Math.abs(height);

        // The end of the bitmap is computed from its parts, counted from bitmapStart: header,
        // masks, palette and pixels.
        reader.getBaseStream().setPosition(bitmapStart + headerSize + masks + colors * 4L + imageSize);
    }

    /** WString: a count of characters in one byte, then the UTF-16 characters. */
    private void skipWString() throws Exception
    {
        int length = reader.readByte() & 0xff;
        // The count is in characters, so 5 characters skip 10 bytes after the count byte.
        skip(length * 2);
    }

    private void skip(int count) throws Exception
    {
        // Only the stream position moves, so the skipped bytes are never read.
        reader.getBaseStream().setPosition(reader.getBaseStream().position() + count);
    }

    private int relativePosition() throws Exception
    {
        return (int) (reader.getBaseStream().position() - start);
    }

    /** Adds delta to the little-endian int at offset. */
    private static void addToInt(byte[] bytes, int offset, int delta)
    {
        // The bytes are joined least significant first. The sum wraps on overflow like any int, so
        // subtracting start and later adding it back restores the value.
        int value = (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
        value += delta;
        // Each byte takes the low 8 bits of the shifted sum, writing the result back in the same
        // little-endian order.
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
        bytes[offset + 2] = (byte) (value >> 16);
        bytes[offset + 3] = (byte) (value >> 24);
    }

    /** The tag of the block, which the bytes kept start with. */
    private static final byte TAG = 0x12;

    /** TBDelta: opts, ibts, cidNext, cid, fc, CiTBDE and cbTBC. */
    private static final int DELTA_SIZE = 18;

    private BinaryReader reader;
    private long start;
}
