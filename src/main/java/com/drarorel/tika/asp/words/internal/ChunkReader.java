/*
 * Loads bytes from an InputSource into a growing buffer, starting where the source stood at
 * construction. It detects the text encoding unless one is given, skips any leading byte signature
 * it recognises, and decodes the rest into a string that callers consume one char at a time.
 * readChar spends a char budget, 1024 by default, and unreadChar gives one back. When the decoded
 * text runs out, the buffer is enlarged, refilled from the start position and decoded again in
 * full.
 */
package com.drarorel.tika.asp.words.internal;

public final class ChunkReader {

    /**
     * Tried from the last entry back to the first. Entry 0 is empty and matches any buffer, so the
     * search stops there at the latest. Only entry 5 counts toward bomLength.
     */
    private static byte[][] signatures = new byte[][]{
        ArrayUtils.EMPTY_BYTE_ARRAY,
        ByteSignatures.SIGNATURE_C, 
        ByteSignatures.SIGNATURE_D,
        ByteSignatures.SIGNATURE_A,
        ByteSignatures.SIGNATURE_B,
        ByteSignatures.SIGNATURE_E,
        ByteSignatures.SIGNATURE_F
    };

    private InputSource source;
    private long startPosition;
    private int bomLength;
    private byte[] buffer = ArrayUtils.EMPTY_BYTE_ARRAY;
    private int bufferLength;
    private String decoded;
    private int charIndex;
    private int matchLength;
    private int signatureIndex = 0;
    private int limit;
    private boolean unlimited = true;
    private Encodings encoding;
    
    public ChunkReader(InputSource source) throws Exception {
        this(source, null);
    }

    /**
     * The start position is captured before charset detection, and readAllBytes seeks back to it,
     * so detection does not shift where the buffer begins.
     */
    public ChunkReader(InputSource source, Encodings encodings) throws Exception {
        applyLimit();
        this.source = source;
        this.startPosition = source.position();
        this.encoding = (encodings != null) ? encodings : CharsetDetector.detectCharset(this.source);
        refillBuffer();
        findBufferMatch();
        decoded = this.encoding.getString(buffer, matchLength, bufferLength - matchLength);
    }

    public final void flushOutput() throws Exception {
        // Leaves the source just past the signature from entry 5, or at the start position when no
        // such signature was found.
        source.setPosition(startPosition + bomLength);
    }

    /**
     * Compares raw buffer bytes, read unsigned, with the chars of value. Only chars up to 255 can
     * match, and any signature bytes take part; for example, byte 0xC3 equals char 195.
     */
    public final boolean startsWithString(String value) {
        
        if(bufferLength < value.length())
            return false;

        for(int i = 0; i < value.length(); i++)
            if((buffer[i] & 0xff) != value.charAt(i))
                return false;

        return true;
    
    }

    public final boolean startsWithBytes(byte[] value) {

        if(bufferLength < value.length)
            return false;

        for(int i = 0; i < value.length; i++)
            if(buffer[i] != value[i])
                return false;

        return true;

    }

    public final void resetToMark() throws Exception {
        resetStream();
        decoded = encoding.getString(buffer, matchLength, bufferLength - matchLength);
    }

    public final void rewindBuffer() throws Exception {
        resetStream();
        this.decoded = encoding.getString(buffer, matchLength, bufferLength - matchLength);
    }

    /**
     * Resets the budget to 1024 only while unlimited is true. After disableLimit it does nothing
     * until resetStream or rewindToStart set unlimited again.
     */
    public final void applyLimit() {
        if(unlimited)
            limit = 1024;
    }

    /**
     * Searches only the first 512 decoded chars, or fewer when the text is shorter.
     */
    public final boolean contains(String value) {
        
        if(MessageFormatter.indexOf(
            decoded,
            value,
            0,
            Math.min(decoded.length(), 512)
            ) != -1)
            
            return true;

        return false;

    }

    public final void disableLimit() {
        unlimited = false;
    }

    /**
     * Returns '\0' once the budget is spent or the text is exhausted, so a real NUL in the text
     * looks the same as the end.
     */
    public final char readChar() throws Exception {
        
        if(!hasMoreChars())
            return '\0';

        limit--;
        return decoded.charAt(charIndex++);

    }

    public final void unreadChar() {
        limit++;
        charIndex--;
    }

    /**
     * Moves only the char cursor and resets the budget; the source position, buffer and decoded
     * text stay as they are.
     */
    public final void rewindToStart() {
        charIndex = 0;
        unlimited = true;
        applyLimit();
    }

    /**
     * The budget is checked first, so a spent budget ends reading even with text left. At the end
     * of the text one refill is tried, and the whole enlarged buffer is decoded again from the
     * signature end, so charIndex still points into the same text.
     */
    public final boolean hasMoreChars() throws Exception {

        decoded.length();
        
        if(limit <= 0)
            return false;
        if(charIndex < decoded.length())
            return true;
        if(!isBufferFull() && refillBuffer())
            decoded = encoding.getString(buffer, matchLength, bufferLength - matchLength);
        if(charIndex < decoded.length())
            return true;

        return false;

    }

    public final InputSource getStream() {
        return source;
    }

    /**
     * True when the last fill left the buffer partly empty, meaning the source had no more bytes.
     * The initial empty buffer has length 0 and holds 0 bytes, so the first refill goes ahead.
     */
    private boolean isBufferFull() {
        if(this.bufferLength != this.buffer.length)
            return true;
        return false;
    }

    public final Encodings getDecoder() {
        return this.encoding; 
    }

    public final int getPosition() {
        return this.charIndex;
    }

    /**
     * Sets decoded to null and keeps the buffer; resetToMark and rewindBuffer decode it again
     * straight after.
     */
    public final void resetStream() throws Exception {
        this.source.setPosition(startPosition);
        this.decoded = null;
        this.charIndex = 0;
        this.unlimited = true;
        applyLimit();
    }

    /**
     * The buffer size goes 512, then 2048, then 8192, and so on, and every byte is reread from the
     * start position. Returns true only if more bytes arrived than before.
     */
    private boolean refillBuffer() throws Exception {
        
        if(isBufferFull())
            return false;
        
        int previousLength = bufferLength;
        buffer = new byte[(buffer.length == 0) ? 512 : buffer.length << 2];
        readAllBytes();

        if(this.bufferLength > previousLength)
            return true;
        
        return false;

    }

    private void readAllBytes() throws Exception {

        source.setPosition(startPosition);
        bufferLength = 0;
        int read;
        
        while((read = source.read(
            buffer,
            bufferLength,
            buffer.length - bufferLength
            )) != 0)

        
            bufferLength += read;

    }

    /**
     * A buffer shorter than SIGNATURE_E keeps matchLength 0, so decoding skips nothing. Otherwise
     * matchLength is the length of the first signature found in the backward scan.
     */
    private void findBufferMatch() {

        if(bufferLength < ByteSignatures.SIGNATURE_E.length)
            return;

        signatureIndex = signatures.length - 1;

        for(; signatureIndex >= 0; signatureIndex--) {

            byte[] signature = signatures[signatureIndex];
            int i = 0;
            matchLength = signature.length;

            for(; i < matchLength; i++)
                if(signature[i] != buffer[i])
                    break;

            if(i == matchLength)
                break;

        }

        bomLength = (signatureIndex != 5) ? 0 : matchLength;

    }

}
