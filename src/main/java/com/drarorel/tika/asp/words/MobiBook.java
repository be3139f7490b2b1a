/*
 * Reads a MOBI book from a stream. parse must be called before any getter: it reads the record
 * table, takes the text encoding, image start and extra-data flags from record 0, and loads EXTH
 * metadata when flagged. It then joins the text records, with their trailing entries removed, and
 * decompresses them when needed. getRecord later reads image records on demand from the same
 * stream through the saved record offsets, so the stream must stay open.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BigEndianReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.io.ByteArrayOutputStream;

/**
 * A MOBI book: a Palm database whose record 0 holds the PalmDOC header, the MOBI header and the
 * optional EXTH header, followed by the text records (the book's HTML, uncompressed or PalmDOC
 * compressed) and the image records. All numbers are big-endian.
 */
final class MobiBook
{
    MobiBook(InputSource stream)
    {
        this.stream = stream;
    }

    /**
     * Reads the database header, record 0 and the text. Encrypted books and books compressed with
     * anything but PalmDOC are refused.
     */
    final void parse() throws Exception
    {
        // Reading starts at the beginning whatever the stream's position was.
        this.stream.setPosition(0L);
        BigEndianReader reader = new BigEndianReader(this.stream);
        this.header = new MobiHeader();
        if (!this.header.readHeader(reader))
            throw new IllegalStateException("The file is not a MOBI book.");
        // The offset table must be read before readRecord can be used.
        this.header.readRecordOffsets(reader);

        byte[] record0 = readRecord(0);
        // 16 bytes is the PalmDOC header, and the reads below go up to offset 14.
        if (record0.length < 16)
            throw new IllegalStateException("Invalid MOBI header record.");
        // PalmDOC header: compression, unused, text length, text record count, record size,
        // encryption, unused.
        int compression = readUInt16(record0, 0);
        int textLength = readInt32(record0, 4);
        int textRecordCount = readUInt16(record0, 8);
        int encryption = readUInt16(record0, 12);
        if (encryption != 0)
            throw new IllegalStateException("Encrypted MOBI books are not supported.");

        // MOBI header at offset 16: "MOBI", header length, type, text encoding, ...
        int mobiHeaderLength = 0;
        int extraDataFlags = 0;
        // The default puts the images right after the text. For example, 10 text records give
        // index 11.
        this.firstImageIndex = textRecordCount + 1;
        if (record0.length >= 32 && readInt32(record0, 16) == 0x4D4F4249) // "MOBI"
        {
            mobiHeaderLength = readInt32(record0, 20);
            // The text encoding is at offset 12 of the MOBI header, which is offset 28 of the
            // record.
            this.header.textEncoding = readInt32(record0, 28);
            // Each read needs both the declared header length and the actual record to reach the
            // field, so a short header keeps the default.
            if (mobiHeaderLength >= 0x60 && record0.length >= 16 + 0x60)
                this.firstImageIndex = readInt32(record0, 16 + 0x5C);
            if (mobiHeaderLength >= 0xE4 && record0.length >= 16 + 0xE4)
                extraDataFlags = readUInt16(record0, 16 + 0xE2);

            // Bit 6 of the EXTH flags tells that an EXTH header follows the MOBI header.
            if (record0.length >= 16 + 0x74 && (readInt32(record0, 16 + 0x70) & 0x40) != 0)
            {
                BigEndianReader exth = new BigEndianReader(new ByteBuffer2(record0));
                // The EXTH header starts right after the MOBI header, at the declared length past
                // the PalmDOC header.
                exth.getBaseStream().setPosition(16L + mobiHeaderLength);
                this.extraHeader.read(exth);
            }
        }
        else
        {
            // Without a MOBI header, code page 1252 is assumed.
            this.header.textEncoding = 1252;
        }

        // A negative text length is clamped to 0, since ByteArrayOutputStream rejects a negative
        // capacity.
        ByteArrayOutputStream text = new ByteArrayOutputStream(Math.max(textLength, 0));
        // The loop also stops at the end of the record table, so a count larger than the table
        // reads only the records that exist.
        for (int i = 1; i <= textRecordCount && i < this.header.recordOffsets.length; i++)
        {
            byte[] record = readRecord(i);
            // Trailing entries are removed before the bytes are copied or decompressed, so they
            // never reach the text.
            int size = getTextSize(record, extraDataFlags);
            switch (compression)
            {
                // 1 means uncompressed and 2 PalmDOC.
                case 1:
                    text.write(record, 0, size);
                    break;
                case 2:
                    decompressPalmDoc(record, size, text);
                    break;
                default:
                    // The check happens per record, so a book with no text records passes with any
                    // compression value.
                    throw new IllegalStateException(MessageFormatter.format("Unsupported MOBI compression {0}.", compression));
            }
        }

        byte[] bytes = text.toByteArray();
        // For example, a text length of 4000 with 4096 decoded bytes keeps 4000. A length of 0, a
        // negative one or a larger one keeps every decoded byte.
        int length = textLength > 0 && textLength < bytes.length ? textLength : bytes.length;
        this.text = new ByteBuffer2(bytes, 0, length);
    }

    /**
     * The book's HTML text, decompressed.
     */
    final InputSource getText()
    {
        return this.text;
    }

    /**
     * The database header, with the text encoding of the MOBI header (a code page).
     */
    final MobiHeader getMobiHeader()
    {
        return this.header;
    }

    /**
     * The EXTH metadata; without an EXTH header it holds no records.
     */
    final ExthHeader getExtraHeader()
    {
        return this.extraHeader;
    }

    /**
     * The bytes of an image record by its 1-based number among the image records (the recindex
     * of the book's HTML): 1 is the first image record.
     */
    final byte[] getRecord(int number) throws Exception
    {
        // For example, with firstImageIndex 12, number 1 reads record 12 and number 3 reads record
        // 14.
        return readRecord(this.firstImageIndex + number - 1);
    }

    /**
     * The bytes of the database record at index: from its offset to the next record's offset, or
     * to the end of the file for the last record.
     */
    private byte[] readRecord(int index) throws Exception
    {
        int[] offsets = this.header.recordOffsets;
        if (index < 0 || index >= offsets.length)
            throw new IllegalStateException(MessageFormatter.format("MOBI record {0} does not exist.", index));

        // Offsets are stored unsigned, so they are masked to keep values above 0x7FFFFFFF
        // positive.
        long start = offsets[index] & 0xFFFFFFFFL;
        long end = index + 1 < offsets.length ? offsets[index + 1] & 0xFFFFFFFFL : this.stream.length();
        if (end < start || end > this.stream.length())
            throw new IllegalStateException("Invalid MOBI record offsets.");

        byte[] bytes = new byte[(int) (end - start)];
        this.stream.setPosition(start);
        int read = 0;
        // A single read may return fewer bytes than asked for, so reading repeats until the record
        // is full. Running out of data fails instead of returning a short record.
        while (read < bytes.length)
        {
            int count = this.stream.read(bytes, read, bytes.length - read);
            if (count <= 0)
                throw new IllegalStateException("Unexpected end of the MOBI file.");
            read += count;
        }
        return bytes;
    }

    /**
     * The size of a text record without its trailing entries: each flag bit above bit 0 adds an
     * entry whose size is written backwards at the record's end; bit 0 adds the multibyte overlap,
     * whose size is in the low two bits of the last byte left.
     */
    private static int getTextSize(byte[] record, int flags)
    {
        int size = record.length;
        // Bits are taken from bit 1 upward, and each entry is cut from what remains of the
        // record's end. Stopping at size 0 keeps the index from going below the start.
        for (int bits = flags >> 1; bits != 0 && size > 0; bits >>= 1)
        {
            if ((bits & 1) != 0)
                size -= getTrailingEntrySize(record, size);
        }
        if ((flags & 1) != 0 && size > 0)
            size -= (record[size - 1] & 3) + 1;
        // A record shorter than its trailing entries gives 0, not a negative size.
        return Math.max(size, 0);
    }

    /**
     * A size written backwards before end: 7 bits per byte, the first byte (the one nearest the
     * start) marked by its high bit.
     */
    private static int getTrailingEntrySize(byte[] record, int end)
    {
        int result = 0;
        int shift = 0;
        int pos = end;
        while (pos > 0)
        {
            // For example, if the two bytes before end are 0x81 then 0x05, 0x05 gives 5, and 0x81
            // adds 1 shifted by 7 and stops the loop, giving 133.
            int value = record[--pos] & 0xFF;
            result |= (value & 0x7F) << shift;
            shift += 7;
            // The shift limit ends the read after four bytes even when no high bit is seen.
            if ((value & 0x80) != 0 || shift >= 28)
                break;
        }
        return result;
    }

    /**
     * PalmDOC LZ77: bytes 0x01-0x08 copy that many literals, 0x00 and 0x09-0x7F are themselves,
     * 0x80-0xBF with the next byte give an 11-bit distance and a length of 3 to 10, and 0xC0-0xFF
     * are a space followed by the byte xor 0x80.
     */
    private static void decompressPalmDoc(byte[] data, int size, ByteArrayOutputStream out)
    {
        // Decompressed text is usually larger than its input, so the buffer starts at eight times
        // the input and doubles when it runs short.
        byte[] buffer = new byte[Math.max(size * 8, 16)];
        int length = 0;
        int i = 0;
        while (i < size)
        {
            int c = data[i++] & 0xFF;
            // 10 bytes is the most that a back-reference or a space pair writes, so those cases
            // need no check of their own.
            if (length + 10 > buffer.length)
                buffer = java.util.Arrays.copyOf(buffer, buffer.length * 2);

            if (c >= 1 && c <= 8)
            {
                // A literal run cut short by the end of the data copies only the bytes that are
                // there.
                for (int n = 0; n < c && i < size; n++)
                {
                    if (length >= buffer.length)
                        buffer = java.util.Arrays.copyOf(buffer, buffer.length * 2);
                    buffer[length++] = data[i++];
                }
            }
            else if (c < 0x80)
            {
                buffer[length++] = (byte) c;
            }
            else if (c < 0xC0)
            {
                if (i >= size)
                    break;
                // The mask drops the two marker bits. For example, 0x80 followed by 0x4A gives
                // distance 9 and count 2 + 3 = 5.
                int pair = ((c << 8) | (data[i++] & 0xFF)) & 0x3FFF;
                int distance = pair >> 3;
                int count = (pair & 7) + 3;
                // A distance of 0, or one reaching back before the output's start, skips the token
                // and writes nothing.
                if (distance == 0 || distance > length)
                    continue;
                // The copy goes byte by byte, so when the distance is smaller than the count, the
                // bytes just written are repeated. With distance 1 and count 4, one byte is
                // written four times.
                for (int n = 0; n < count; n++, length++)
                    buffer[length] = buffer[length - distance];
            }
            else
            {
                // For example, 0xE1 writes a space and then 0x61.
                buffer[length++] = ' ';
                buffer[length++] = (byte) (c ^ 0x80);
            }
        }
        out.write(buffer, 0, length);
    }

    private static int readUInt16(byte[] data, int offset)
    {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    private static int readInt32(byte[] data, int offset)
    {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private final InputSource stream;
    private MobiHeader header;
    /**
     * With no EXTH header in the book, getExtraHeader still returns a header with an empty record
     * array, not null.
     */
    private final ExthHeader extraHeader = createEmptyExtraHeader();
    private InputSource text;
    /**
     * Set only by parse, so getRecord depends on parse having run.
     */
    private int firstImageIndex;

    private static ExthHeader createEmptyExtraHeader()
    {
        ExthHeader header = new ExthHeader();
        header.records = new ExthRecord[0];
        return header;
    }
}
