/*
 * Walks the records of a WMF held by an ImageDecoder, from the decoder's start offset, and joins
 * the EMF chunks carried in its comment escapes into one array. extractEmbedded is the only entry
 * point, and the two little-endian readers serve it. The joined bytes must both match the size the
 * first chunk announces and open with an EMF header, otherwise the result is null.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;

/**
 * Reads the enhanced metafile (EMF) a Windows metafile (WMF) may carry for applications that can
 * draw it: [MS-WMF] 2.3.6.4 META_ESCAPE_ENHANCED_METAFILE. The EMF is split over META_ESCAPE
 * records with the MFCOMMENT escape, each holding the identifier "WMFC", comment type 1, version
 * 0x10000, the chunk counts and one chunk of the EMF.
 */
final class ImageStreamReader
{
    private ImageStreamReader()
    {
    }

    /**
     * The embedded EMF of a WMF, or null when the data is no WMF, carries none, or the chunks do
     * not add up to the size they announce.
     */
    static byte[] extractEmbedded(ImageDecoder decoder)
    {
        if (decoder == null || !decoder.isWmf())
            return null;
        byte[] data = decoder.getImageBytes();
        int pos = decoder.getStartOffset();
        ByteArrayOutputStream emf = null;
        long expectedSize = -1;

        // Every record: size in 16-bit words (4 bytes), function (2 bytes), parameters.
        while (pos + 6 <= data.length)
        {
            long words = readUInt32(data, pos);
            int function = readUInt16(data, pos + 4);
            // Record sizes count 16-bit words, so a record of 22 words spans 44 bytes; size is a
            // long so that a huge word count cannot overflow before the bounds test.
            long size = words * 2;
            // A record shorter than its own 6-byte head, or one running past the data, ends the
            // walk; whatever was collected so far is still judged below.
            if (size < 6 || pos + size > data.length)
                break;
            if (function == 0x0000)
                break; // META_EOF

            // 44 bytes are the record head plus the escape fields up to EmfSize, so every field
            // read below lies inside the record.
            if (function == 0x0626 && size >= 6 + 4 + 34)
            {
                int p = pos + 6;
                int escape = readUInt16(data, p);
                if (escape == 0x000F && readUInt32(data, p + 4) == 0x43464D57L
                        && readUInt32(data, p + 8) == 1 && readUInt32(data, p + 12) == 0x00010000L)
                {
                    // ByteCount(2) Identifier(4) CommentType(4) Version(4) Checksum(2) Flags(4)
                    // CommentRecordCount(4) CurrentRecordSize(4) RemainingBytes(4) EmfSize(4)
                    long chunkSize = readUInt32(data, p + 26);
                    long emfSize = readUInt32(data, p + 34);
                    int chunkStart = p + 38;
                    // A chunk claiming more bytes than its record holds rejects the whole EMF
                    // instead of copying past the record.
                    if (chunkStart + chunkSize > pos + size)
                        return null;
                    // Only the first chunk's EmfSize sets the expected total; the initial capacity
                    // is capped at the data length, so a huge announced size cannot allocate a
                    // huge buffer.
                    if (emf == null)
                    {
                        emf = new ByteArrayOutputStream((int) Math.min(emfSize, data.length));
                        expectedSize = emfSize;
                    }
                    emf.write(data, chunkStart, (int) chunkSize);
                }
            }
            // The cast is in range because size was checked against data.length above.
            pos += (int) size;
        }

        // With no chunk the stream stays null; chunks summing to another size than announced, e.g.
        // 3000 bytes of 4096, also give null.
        if (emf == null || emf.size() != expectedSize)
            return null;
        byte[] result = emf.toByteArray();
        // An EMF starts with the EMR_HEADER record (type 1) and the " EMF" signature at 40.
        if (result.length < 44 || readUInt32(result, 0) != 1 || readUInt32(result, 40) != 0x464D4520L)
            return null;
        return result;
    }

    private static int readUInt16(byte[] b, int i)
    {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
    }

    private static long readUInt32(byte[] b, int i)
    {
        return ((b[i] & 0xFFL)) | ((b[i + 1] & 0xFFL) << 8) | ((b[i + 2] & 0xFFL) << 16) | ((b[i + 3] & 0xFFL) << 24);
    }
}
