/*
 * Base for OfficeArt records, each made of a RecordHeader3 and a body that the subclass defines.
 * Reading takes a header the caller has already parsed, lets the subclass parse the body, and only
 * warns when the byte count differs from the header length. Writing emits the header and then the
 * body, then rewrites the header with the measured body length.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.StreamReader;
import tika.words.internal.StringFormatter;

abstract class OfficeArtRecord {
    protected OfficeArtRecord(int type, int version) {
        this();
        this.header.setType(type);
        this.header.setVersion(version);
    }

    @Override
    public String toString() {
        return StringFormatter.format("{0}, Header:{1}, Data:{2}", new Object[]{getClass().getName(), this.header.toString(), ArrayUtil.toDisplayString(this.data)});
    }

    /**
     * The stream must sit at the start of the body; the header is not read here.
     */
    final void read(RecordHeader3 rh, StreamReader reader, IWarningCallback warningCallback) throws Exception {
        this.header = rh;
        this.warningCallback = warningCallback;
        int position = (int) reader.getStream().getPosition();
        readBody(reader);
        int totalRead = (int) reader.getStream().getPosition() - position;
        // A mismatch is reported through the callback, if there is one, and is otherwise ignored;
        // the stream is not repositioned.
        if (totalRead != this.header.getLength()) {
            warning(16777216, "Read wrong number of bytes from OfficeArt record, ignored.");
        }
    }

    final int write(RecordWriter2 writer) throws Exception {
        int position = (int) writer.getStream().getPosition();
        this.header.write(writer);
        int bodyPos = (int) writer.getStream().getPosition();
        writeBody(writer);
        int bodyEndPos = (int) writer.getStream().getPosition();
        // Rewrite the header once the body length is known.
        this.header.setLength(bodyEndPos - bodyPos);
        writer.getStream().seek((long) position, 0);
        this.header.write(writer);
        // Returning to the body end lets the next record be written after this one.
        writer.getStream().seek((long) bodyEndPos, 0);
        // Counts header and body bytes, unlike the length stored in the header, which covers the
        // body only.
        return bodyEndPos - position;
    }

    final RecordHeader3 getHeader() {
        return this.header;
    }

    protected abstract void readBody(StreamReader streamReader) throws Exception;

    protected abstract void writeBody(RecordWriter2 recordWriter2) throws Exception;

    private void warning(int warningType, String warningText) {
        if (this.warningCallback != null) {
            this.warningCallback.warning(new WarningInfo(16777216, 10, warningText));
        }
    }

    protected final IWarningCallback getWarningCallback() {
        return this.warningCallback;
    }

    protected OfficeArtRecord() {
        this.header = new RecordHeader3();
    }

    private RecordHeader3 header;
    private IWarningCallback warningCallback;
    private byte[] data;
    private static boolean DEBUG_MODE = false;
}
