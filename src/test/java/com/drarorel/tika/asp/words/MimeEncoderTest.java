/*
 * Feeds the quoted-printable encoder one 76-character line ending in CR CR LF and checks that the
 * 76 characters come out first and unchanged.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.drarorel.tika.asp.words.internal.BufferedWriter2;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;

/** Quoted-printable and base64 encoding of MHTML parts. */
class MimeEncoderTest {
    @Test
    void encodesAFullLineEndingInCrCrLf() throws Exception {
        ByteBuffer2 out = new ByteBuffer2();
        BufferedWriter2 writer = new BufferedWriter2(out);
        // 76 is the longest encoded line that quoted-printable allows, and the extra CR before CR
        // LF is the case being checked.
        byte[] text = ("x".repeat(76) + "\r\r\n").getBytes(StandardCharsets.ISO_8859_1);

        new MimeEncoder(writer).encodeQuotedPrintable(new ByteBuffer2(text));
        // The writer buffers its output, so it is flushed before the underlying buffer is read.
        writer.flush();

        assertTrue(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("x".repeat(76)));
    }
}
