/*
 * Reads bytes from an OutputSink, where a read result of 0 marks the end, and writes them to an
 * EncodingWriter as quoted-printable or base64 lines. Quoted-printable builds each line in the
 * 78-char lineBuffer, with lineLength counting the chars used, and allows 76 columns of content
 * before a soft-break '=' is added. Base64 keeps unencoded leftover bytes at the front of the byte
 * buffer. Its 4152 bytes fit a 4096-byte read after at most 56 leftover bytes.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EncodingWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;

/**
 * MIME 编码器：支持 quoted-printable 和 base64 编码
 *
 */
final class MimeEncoder {

    private EncodingWriter writer;
    private byte[] buffer;
    private char[] lineBuffer;
    private int lineLength;

    MimeEncoder(EncodingWriter writer) {
        this.writer = writer;
        this.buffer = new byte[4152];
        this.lineBuffer = new char[78];
    }

    /**
     * Each byte is written only once the byte after it is known, because wrapping and whitespace
     * choices depend on whether a CR comes next. i3 is the number of columns left out of 76.
     */
    final void encodeQuotedPrintable(OutputSink outputSink) throws Exception {
        int b = outputSink.read(this.buffer, 0, 4096);
        if (b != 0) {
            this.lineLength = 0;
            boolean hasMore = true;
            int start = 1;
            byte b2 = this.buffer[0];
            while (true) {
                for (int i = start; i < b; i++) {
                    byte next = this.buffer[i];
                    int i3 = 76 - this.lineLength;
                    // Printable bytes 33 to 126 other than '=' are copied as they are. With one
                    // column left, a soft break comes first unless a CR follows.
                    if ((255 & b2) > 32 && b2 != 61 && (255 & b2) < 127) {
                        if (i3 <= 1 && (next & 255) != 13) {
                            softBreak();
                        }
                        appendChar(b2);
                    } else if ((b2 & 255) == 13) {
                        // A CR past column 76 leaves no room for a following CR or LF.
                        if (i3 < 0) {
                            softBreak();
                        }
                        appendChar(b2);
                    } else if ((b2 & 255) == 10) {
                        // The LF ends the line, and write sends the buffer unchanged, so the
                        // input's own line ending is kept.
                        appendChar(b2);
                        flush();
                    } else if ((b2 & 255) == 32 || (b2 & 255) == 9) {
                        // A space or tab before a CR is encoded so that no line ends in
                        // whitespace. Otherwise, with two columns left it is written and then the
                        // line is broken; with one column left the break comes first.
                        if ((next & 255) == 13) {
                            if (i3 < 3) {
                                softBreak();
                            }
                            appendEncoded(b2);
                        } else {
                            switch (i3) {
                                case 1:
                                    softBreak();
                                    appendChar(b2);
                                    break;
                                case 2:
                                    appendChar(b2);
                                    softBreak();
                                    break;
                                default:
                                    appendChar(b2);
                                    break;
                            }
                        }
                    } else {
                        // An escape needs three columns, plus a fourth for the soft-break '='
                        // unless a CR follows. At lineLength 73, byte 0x80 followed by 'A'
                        // therefore breaks first.
                        if (i3 < 3 || (i3 == 3 && (next & 255) != 13)) {
                            softBreak();
                        }
                        appendEncoded(b2);
                    }
                    b2 = next;
                }
                if (!hasMore) {
                    break;
                }
                start = 0;
                b = outputSink.read(this.buffer, 0, 4096);
                if (b == 0) {
                    // 输入结束：补一个 CR 以处理最后一个字节
                    hasMore = false;
                    b = 1;
                    // This CR only serves as lookahead for the last real byte; the loop stops
                    // before it is written.
                    this.buffer[0] = 13;
                }
            }
            if (this.lineLength != 0) {
                emitLine();
            }
        }
    }

    private void appendChar(byte b) {
        this.lineBuffer[this.lineLength++] = (char) (b & 255);
    }

    private void appendEncoded(byte b) {
        this.lineBuffer[this.lineLength++] = '=';
        char[] a = StringUtil.toHexChars(b);
        this.lineBuffer[this.lineLength++] = a[0];
        this.lineBuffer[this.lineLength++] = a[1];
    }

    private void flush() throws Exception {
        this.writer.write(this.lineBuffer, 0, this.lineLength);
        this.lineLength = 0;
    }

    private void emitLine() throws Exception {
        this.writer.writeLine(this.lineBuffer, 0, this.lineLength);
        this.lineLength = 0;
    }

    private void softBreak() throws Exception {
        this.lineBuffer[this.lineLength++] = '=';
        emitLine();
    }

    /**
     * Each 57 bytes become one line of 76 chars. A first read of 4096 bytes gives 71 lines (4047
     * bytes) and moves 49 bytes to the front for the next read. The final, shorter remainder forms
     * the last line.
     */
    final void encodeBase64(OutputSink outputSink) throws Exception {
        int b;
        int i = 0;
        while (true) {
            b = outputSink.read(this.buffer, i, 4096);
            if (b == 0) {
                break;
            }
            b += i;
            // 每 57 字节编码为一行
            int i2 = b / 57;
            if (i2 != 0) {
                int offset = 0;
                for (int i3 = i2; --i3 >= 0; ) {
                    this.writer.writeTextLine(CollectionUtil.toBase64(this.buffer, offset, 57));
                    offset += 57;
                }
                i = b - offset;
                ArrayUtil2.copy(this.buffer, offset, this.buffer, 0, i);
            } else {
                i = b;
            }
        }
        if (i > 0) {
            this.writer.writeTextLine(CollectionUtil.toBase64(this.buffer, 0, i));
        }
    }
}
