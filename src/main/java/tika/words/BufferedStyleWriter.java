/*
 * Sends RTF writer output through one EncodingWriter over the given sink, which encodes with the
 * inherited ansiCharset. Characters and strings go through its encoding, prebuilt byte buffers are
 * written straight into its base stream, and flush pushes out whatever it still holds.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.EncodingWriter;
import tika.words.internal.OutputSink;

final class BufferedStyleWriter extends RtfWriterBase {
    BufferedStyleWriter(OutputSink output) throws Exception {
        this(output, 4096);
    }

    private BufferedStyleWriter(OutputSink output, int bufferCapacity) throws Exception {
        bufferedWriter = new EncodingWriter(output, ansiCharset, 4096);
    }

    @Override
    final void writeElement(ByteBuffer2 buffer) throws Exception {
        // The buffer's bytes skip the character encoding.
        buffer.writeInto(bufferedWriter.getBaseStream());
    }

    @Override
    final void writeChar(char value) throws Exception {
        bufferedWriter.writeChar(value);
    }

    @Override
    final void write(String text) throws Exception {
        bufferedWriter.write(text);
    }

    @Override
    final void flush() throws Exception {
        bufferedWriter.flush();
    }

    private EncodingWriter bufferedWriter;
}
