/*
 * Holds a named byte buffer that is filled through its Document2 output, and writes it into
 * another Document2 either as a full entry or as a name reference. writeOnce writes the full entry
 * at most once per instance, and later calls write nothing.
 */
package tika.words.internal;

class ResourceEntry {
    private String name;
    private ByteBuffer2 buffer = new ByteBuffer2();
    private Document2 output = new Document2(buffer);
    private boolean written;

    ResourceEntry(String name) throws Exception {
        this.name = name;
    }

    final Document2 getOutput() {
        return output;
    }

    final String getName() {
        return name;
    }

    void writeEntry(Document2 document) throws Exception {
        document.writeName(name);
        document.writeOperator((byte) 0x8B);
        document.writeByte((byte) '[');
        // The declared length is the buffer length plus 16, cast to int.
        document.writeInt((int) (buffer.getLength() + 16));
        document.writeOperator((byte) 0x8C);
        document.writeByte((byte) '\\');
        document.writeBytes(buffer);
        document.writeByte((byte) ']');
    }

    final void writeOnce(Document2 document) throws Exception {
        if (written) {
            return;
        }
        writeEntry(document);
        written = true;
    }

    final void writeReference(Document2 document) throws Exception {
        document.writeName(name);
        document.writeOperator((byte) 0x8B);
        document.writeByte((byte) '^');
    }
}
