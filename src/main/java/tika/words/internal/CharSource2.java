/*
 * Decodes the start of a seekable OutputSink into text for scanning one character at a time. The
 * constructor records the stream position, picks a decoder, buffers bytes from that position,
 * matches a leading marker from BOMS and decodes the bytes after it. readChar walks the text under
 * a 1024-character budget. When the text runs out, hasMore enlarges the buffer, rereads from the
 * start and decodes again, keeping the character position.
 */
package tika.words.internal;

public final class CharSource2
{
    public CharSource2(final OutputSink stream) throws Exception {
        this(stream, null);
    }
    
    public CharSource2(final OutputSink stream, final TextEncoding decoder) throws Exception {
        this.buffer = ArrayUtil.EMPTY_BYTES;
        this.bomIndex = 0;
        this.unlimited = true;
        this.applyLimit();
        this.sink = stream;
        // Captured before charset detection; fillBuffer always seeks back here, so reading starts
        // at this offset whatever position detection leaves.
        this.startOffset = this.sink.position();
        this.charset = ((decoder != null) ? decoder : CharsetDetector.detectCharset(this.sink));
        this.refill();
        this.detectEncoding();
        // Decoding starts after the matched marker, so marker bytes never appear in text.
        this.text = this.charset.decode(this.buffer, this.bomLength, this.bufferLength - this.bomLength);
    }
    
    public final void flush() throws Exception {
        this.sink.seek(this.startOffset + this.prefixLength);
    }
    
    /**
     * Compares raw buffered bytes, marker included, as unsigned values against each char; for
     * example "AB" matches bytes 0x41 0x42.
     */
    public final boolean startsWithText(final String text) {
        if (this.bufferLength < text.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); ++i) {
            final int b = this.buffer[i] & 0xff;
            if (b != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }
    
    public final boolean startsWithBytes(final byte[] bytes) {
        if (this.bufferLength < bytes.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; ++i) {
            final byte b = this.buffer[i];
            if (b != bytes[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Seeks back and re-decodes the bytes already buffered without reading the stream again,
     * exactly as restart does.
     */
    public final void restart2() throws Exception {
        this.rewind();
        this.text = this.charset.decode(this.buffer, this.bomLength, this.bufferLength - this.bomLength);
    }
    
    public final void restart() throws Exception {
        this.rewind();
        this.text = this.charset.decode(this.buffer, this.bomLength, this.bufferLength - this.bomLength);
    }
    
    /**
     * Restores the 1024 budget only while the unlimited flag is set; after disableLimit a direct
     * call leaves limit unchanged, but reset and rewind set the flag first.
     */
    public final void applyLimit() {
        if (this.unlimited) {
            this.limit = 1024;
        }
    }
    
    public final boolean contains(final String value) {
        return MessageFormatter.indexOf(this.text, value, 0, Math.min(this.text.length(), 512)) != -1;
    }
    
    public final void disableLimit() {
        this.unlimited = false;
    }
    
    /**
     * Returns '\0' once the budget is spent or the stream is exhausted, the same value as a real
     * NUL in the text.
     */
    public final char readChar() throws Exception {
        if (!this.hasMore()) {
            return '\0';
        }
        --this.limit;
        return this.text.charAt(this.pos++);
    }
    
    /**
     * Must only follow a readChar that returned a character; nothing here checks bounds.
     */
    public final void unread() {
        ++this.limit;
        --this.pos;
    }
    
    public final void reset() {
        this.pos = 0;
        this.unlimited = true;
        this.applyLimit();
    }
    
    public final boolean hasMore() throws Exception {
        this.text.length();
        if (this.limit <= 0) {
            return false;
        }
        if (this.pos < this.text.length()) {
            return true;
        }
        // Rereads only while the last fill filled the whole buffer; text is re-decoded from the
        // start, so pos still indexes the same character.
        if (!this.isFullBuffer() && this.refill()) {
            this.text = this.charset.decode(this.buffer, this.bomLength, this.bufferLength - this.bomLength);
        }
        return this.pos < this.text.length();
    }
    
    public final OutputSink getSource() {
        return this.sink;
    }
    
    private boolean isFullBuffer() {
        return this.bufferLength != this.buffer.length;
    }
    
    public final TextEncoding getDecoder() {
        return this.charset;
    }
    
    public final int getPosition() {
        return this.pos;
    }
    
    public final void rewind() throws Exception {
        this.sink.seek(this.startOffset);
        this.text = null;
        this.pos = 0;
        this.unlimited = true;
        this.applyLimit();
    }
    
    /**
     * Starting from a zero-length buffer, sizes go 512, 2048, 8192 bytes; returns false when the
     * previous fill stopped short of the buffer length.
     */
    private boolean refill() throws Exception {
        if (this.isFullBuffer()) {
            return false;
        }
        final int old = this.bufferLength;
        this.buffer = new byte[(this.buffer.length == 0) ? 512 : (this.buffer.length << 2)];
        this.fillBuffer();
        return this.bufferLength > old;
    }
    
    private void fillBuffer() throws Exception {
        this.sink.seek(this.startOffset);
        this.bufferLength = 0;
        int read;
        // The whole prefix from startOffset is reread into the larger buffer; the loop ends when
        // read returns 0.
        while ((read = this.sink.read(this.buffer, this.bufferLength, this.buffer.length - this.bufferLength)) != 0) {
            this.bufferLength += read;
        }
    }
    
    private void detectEncoding() {
        // With fewer bytes than the index-5 marker, no marker is sought and bomLength and
        // prefixLength stay zero.
        if (this.bufferLength < CharsetMapper.fifthMarker.length) {
            return;
        }
        // Tries markers from the last entry down and keeps the first full match; with no match the
        // loop ends at bomIndex -1.
        for (this.bomIndex = CharSource2.BOMS.length - 1; this.bomIndex >= 0; --this.bomIndex) {
            final byte[] bom = CharSource2.BOMS[this.bomIndex];
            this.bomLength = bom.length;
            int j = 0;
            while (j < this.bomLength) {
                if (bom[j] != this.buffer[j]) {
                    break;
                }
                ++j;
            }
            if (j == this.bomLength) {
                break;
            }
        }
        // only the marker at index 5 is skipped when seeking back to the content
        this.prefixLength = ((this.bomIndex == 5) ? this.bomLength : 0);
    }
    
    private static byte[][] BOMS;
    private OutputSink sink;
    private long startOffset;
    private int prefixLength;
    private byte[] buffer;
    private int bufferLength;
    private String text;
    private int pos;
    private int bomLength;
    private int bomIndex;
    private int limit;
    private boolean unlimited;
    private TextEncoding charset;
    
    static {
        CharSource2.BOMS = new byte[][] { ArrayUtil.EMPTY_BYTES, CharsetMapper.firstMarker, CharsetMapper.secondMarker, CharsetMapper.thirdMarker, CharsetMapper.fourthMarker, CharsetMapper.fifthMarker, CharsetMapper.sixthMarker };
    }
}
