/*
 * Writes a PEM block to a buffered Writer: a BEGIN line with the type, any header lines followed
 * by a blank line, the content Base64-encoded in lines of 64 characters, and an END line. Output
 * stays in the buffer until it is flushed or closed.
 */
package tika.words.internal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public final class PemWriter
        extends BufferedWriter {
    private char[] buffer;

    public PemWriter(Writer writer) {
        super(writer);
        // The buffer length sets the body line width, and writeBody reuses the buffer for every
        // line.
        this.buffer = new char[64];
        String diagnostic;
        if((diagnostic = Diagnostics.getValue()) != null) {
            diagnostic.length();
        }
    }

    public final void writeObject(ObjectGenerator objGen)
            throws IOException {
        // generate may throw PemGenerationException, which propagates before anything is written.
        PemObject obj = objGen.generate();
        this.writeHeader(obj.getType());
        if(!obj.getHeaders().isEmpty()) {
            for (PemHeader hdr : (List<PemHeader>) obj.getHeaders()) {
                this.write((String) null);
                this.write(": ");
                this.write((String) null);
                this.newLine();
            }
            // A blank line separates the headers from the body and is written only when headers
            // exist.
            this.newLine();
        }
        this.writeBody(obj.getContent());
        this.writeFooter(obj.getType());
    }

    // Writes the Base64 form of the content in lines of at most buffer.length characters.
    private void writeBody(byte[] content)
            throws IOException {
        byte[] encoded = Base64Encoder2.encode(content);
        // With 100 encoded bytes this writes a 64-character line and then a 36-character line;
        // empty content writes no body lines.
        for (int index = 0; index < encoded.length; index += this.buffer.length) {
            int i;
            for (i = 0; i != this.buffer.length && index + i < encoded.length; i++) {
                this.buffer[i] = (char) encoded[index + i];
            }
            this.write(this.buffer, 0, i);
            this.newLine();
        }
    }

    private void writeHeader(String type)
            throws IOException {
        this.write("-----BEGIN " + type + "-----");
        this.newLine();
    }

    private void writeFooter(String type)
            throws IOException {
        this.write("-----END " + type + "-----");
        this.newLine();
    }

}
