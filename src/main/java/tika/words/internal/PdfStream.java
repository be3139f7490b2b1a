/*
 * Base for PDF stream objects: content builds up in an in-memory buffer through the helper
 * writers, and writeBody emits the dictionary, the data (filtered and encoded where chosen) and
 * endstream. Subclasses hook in through beforeWrite, which can still add content, and writeExtra,
 * which adds dictionary entries ahead of /Length. /Length refers to a separate LengthObject whose
 * value is known only after the data is written. visitChildren, which hands that object on, relies
 * on writeBody having created it first.
 */
package tika.words.internal;

public class PdfStream extends PdfObject {
    public PdfStream(WriterContext context) throws Exception {
        super(context);
        reset();
    }

    private void reset() throws Exception {
        buffer = new ByteBuffer2();
        writer = new PdfWriter(buffer);
    }
    private ByteBuffer2 buffer;

    final OutputSink getBuffer() {
        return buffer;
    }

    private PdfWriter writer;

    final PdfWriter getWriter() {
        return writer;
    }
    private LengthObject lengthObject;

    final void write(String text) throws Exception {
        writer.write(text);
    }

    final void writeRaw(String text) throws Exception {
        writer.writeRaw(text);
    }

    final void writeKeyValue(String key, String value) throws Exception {
        // The key/value and reference helpers append a trailing space so that consecutive entries
        // stay separated.
        writer.writeKeyValue(key, value);
        writer.write(" ");
    }

    final void writeRefTriple(String a, String b, String c) throws Exception {
        writer.writeRefTriple(a, b, c);
        writer.write(" ");
    }

    final void write(byte[] data) throws Exception {
        write(data, 0, data.length);
    }

    final void write(byte[] data, int offset, int length) throws Exception {
        writer.write(data, offset, length);
    }

    final void writeByte(byte x) throws Exception {
        writer.writeByte(x);
    }

    final void writeNumber(long value) throws Exception {
        // the low 32 bits hold the x coordinate as float bits
        writer.writeFloat(Float.intBitsToFloat((int) value));
        writer.write(" ");
        writer.writeFloat(PackedPoint.unpackY(value));
    }

    final void writeFloats(float[] values) throws Exception {
        writer.writeFloats(values);
    }

    final void writeMatrix(Matrix value, String label) throws Exception {
        writer.writeMatrix(value);
        writer.write(" ");
        writer.write(label);
        writer.write(" ");
    }

    void writeExtra(PdfWriter writer) throws Exception {

    }

    protected void beforeWrite() throws Exception {

    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        try {
            // beforeWrite runs first, so content it appends is counted by createFilter's size
            // check and copied along with the rest.
            this.beforeWrite();
            writer.write("<<");
            lengthObject = new LengthObject(this.getContext());
            this.writeExtra(writer);
            writer.writeEntry("/Length", lengthObject.getAliasName());
            Filter filter;
            if ((filter = this.createFilter()) != null)
                filter.writeFilter(writer);
            writer.write(">>");
            writer.writeKeyword("stream");
            OutputSink output = writer.getBuffer();
            StreamEncoder encoder;
            // The filter wraps outermost, so data passes through the filter before the encoder;
            // the length is taken as the growth of the wrapped output's size while the buffer is
            // written.
            if ((encoder = this.createEncoder()) != null)
                output = encoder.wrap(output);
            if (filter != null)
                output = filter.createFilter(output);
            long start = output.size();
            output.write(buffer.toByteArray(), 0, (int) buffer.size());
            lengthObject.setLength((int) (output.size() - start));
            writer.write("\r\n");
            writer.write("endstream");
        } finally {
            // The buffer and writer are replaced even on failure, so a second write of the same
            // object emits an empty stream.
            this.reset();
        }
    }

    @Override
    protected void visitChildren(ContentWriter visitor) throws Exception {
        lengthObject.accept(visitor);
    }

    Filter createFilter() throws Exception {
        // Buffers under 200 bytes are left unfiltered; otherwise option value 0 means none, 1
        // run-length, 2 LZW and 3 Flate, and any other value throws.
        if (buffer.size() < 200L) {
            return null;
        }
        switch (getContext().getOptions().getTextCompression()) {
            case 0:
                return null;
            case 1:
                return new RunLengthFilter();
            case 2:
                return new LzwFilter();
            case 3:
                return new FlateFilter();
            default:
                throw new IllegalStateException("Unknown text compression filter type.");
        }
    }
}
