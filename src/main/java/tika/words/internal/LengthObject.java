/*
 * Indirect PDF object whose whole body is one integer, the stream length that PdfStream fills in
 * only after it has written the stream data.
 */
package tika.words.internal;

public final class LengthObject extends PdfObject {
    LengthObject(WriterContext context) {
        super(context);
    }
    private int length;

    final void setLength(int value) {
        length = value;
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        writer.writeRaw(NumberParser.format(length));
    }
}
