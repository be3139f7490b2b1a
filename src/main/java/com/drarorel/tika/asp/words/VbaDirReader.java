/*
 * Reads VBA directory stream records from a BinaryReader. Records begin with a 2-byte id, and most
 * carry a 4-byte size. Strings are an int length followed by that many bytes, decoded with the
 * codec given through setCodec or with Unicode for the optional record. setCodec must run before
 * any string read that uses it, since readString and readTaggedString decode with that field.
 * peekUShort lets callers branch on the next id without consuming it.
 */
package com.drarorel.tika.asp.words;

import java.io.ByteArrayOutputStream;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class VbaDirReader {
    private BinaryReader input;
    private Encodings codec;

    VbaDirReader(BinaryReader source) {
        this.input = source;
    }

    final Encodings getCodec() {
        return this.codec;
    }

    final void setCodec(Encodings value) {
        this.codec = value;
    }

    /**
     * Reads and discards the 2-byte id and 4-byte size, then returns the 4-byte value; expectedId
     * is not read.
     */
    final int skipShortAndInt(int expectedId) throws Exception {
        this.input.readUInt16();
        this.input.readInt32();
        return this.input.readInt32();
    }

    final int readCount() throws Exception {
        return this.input.readInt32();
    }

    /**
     * Like skipShortAndInt but the value after the header is 2 bytes wide.
     */
    final short readShortAfterSkip(int expectedId) throws Exception {
        this.input.readUInt16();
        this.input.readInt32();
        return this.input.readInt16();
    }

    final short readShort() throws Exception {
        return this.input.readInt16();
    }

    final short readUShort() throws Exception {
        return this.input.readUInt16();
    }

    final int readInt() throws Exception {
        return this.input.readUInt32();
    }

    final byte[] readBytes(int count) throws Exception {
        return this.input.readBytes(count);
    }

    final String readTaggedString(int expectedId) throws Exception {
        return readStringAfterSkip(expectedId, this.codec);
    }

    /**
     * Only the id is skipped here, because string records carry their byte length in place of a
     * separate size.
     */
    private String readStringAfterSkip(int expectedId, Encodings codepage) throws Exception {
        this.input.readUInt16();
        return readEncodedString(codepage);
    }

    final String readString() throws Exception {
        return readEncodedString(this.codec);
    }

    private String readEncodedString(Encodings codepage) throws Exception {
        int length = this.input.readInt32();
        byte[] bytes = readBytesInChunks(length);
        return codepage.getString(bytes);
    }

    private static final int READ_CHUNK_SIZE = 4096;

    // Reads the bytes in pieces so that the declared length does not decide the allocation up front.
    private byte[] readBytesInChunks(int count) throws Exception {
        // A negative length is rejected with IllegalArgumentException before any read.
        if (count < 0)
            throw new IllegalArgumentException("Invalid string length in VBA dir stream: " + count);
        if (count <= READ_CHUNK_SIZE)
            return this.input.readBytes(count);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int remaining = count;
        // For example, a count of 10000 is read as 4096, 4096 and 1808 bytes.
        while (remaining > 0) {
            int requested = Math.min(remaining, READ_CHUNK_SIZE);
            byte[] chunk = this.input.readBytes(requested);
            buffer.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
            // A short chunk ends the loop, so the result may hold fewer bytes than count.
            if (chunk.length < requested)
                break;
        }
        return buffer.toByteArray();
    }

    private String readOptionalString(int expectedId, Encodings codepage) throws Exception {
        // If the next id differs, nothing is consumed and the empty string is returned.
        return (peekUShort() == expectedId) ? readStringAfterSkip(expectedId, codepage) : "";
    }

    /**
     * The primary record is always read; for example, primary "Ref1" with no following 62 record
     * gives "Ref1", while a non-empty 62 record wins over it.
     */
    final String readStringOrDefault(int primaryId, int fallbackId) throws Exception {
        String result = readStringAfterSkip(primaryId, this.codec);
        String fallback = readOptionalString(fallbackId, Encodings.getUnicode());
        return MessageFormatter.isNullOrEmpty(fallback) ? result : fallback;
    }

    // Reads the next record id and steps back so it is not consumed.
    final int peekUShort() throws Exception {
        // The mask keeps the id in 0 to 65535, so ids of 32768 or more still compare equal to
        // positive ints.
        int value = this.input.readUInt16() & 0xFFFF;
        // Stepping back needs a seekable base stream.
        this.input.getBaseStream().setPosition(this.input.getBaseStream().position() - 2L);
        return value;
    }

    /**
     * Consumes the id and size header, leaving the value to the caller.
     */
    final void skipShortAndIntNoResult(int expectedId) throws Exception {
        this.input.readUInt16();
        this.input.readInt32();
    }
}
