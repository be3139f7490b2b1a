/*
 * Builds a WMF in memory whose one comment record carries a whole EMF, and checks that the
 * extractor returns exactly those EMF bytes.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/** The enhanced metafile a Windows metafile carries in its comment records. */
class ImageStreamReaderTest {
    @Test
    void extractsTheEmfOfAWmfComment() throws Exception {
        // A WMF: the standard header, one META_ESCAPE MFCOMMENT record holding a whole 48-byte EMF,
        // then META_EOF.
        byte[] emf = new byte[48];
        // Only two fields of the 48-byte EMF are set; the rest stays zero.
        ByteBuffer.wrap(emf).order(ByteOrder.LITTLE_ENDIAN).putInt(0, 1).putInt(40, 0x464D4520);
        // 18 header bytes, 44 bytes of the comment record before the EMF, the 48 EMF bytes and a
        // 6-byte end record make 116 bytes.
        ByteBuffer wmf = ByteBuffer.allocate(18 + 44 + emf.length + 6).order(ByteOrder.LITTLE_ENDIAN);
        // Sizes in the header count 16-bit words, hence the halving: the file is 116 / 2 = 58
        // words and the largest record 92 / 2 = 46.
        wmf.putShort((short) 1).putShort((short) 9).putShort((short) 0x0300).putInt(wmf.capacity() / 2)
                .putShort((short) 0).putInt((44 + emf.length) / 2).putShort((short) 0);
        // The record repeats its own size of 46 words, gives 34 + 48 = 82 bytes of escape data,
        // then carries the EMF length twice ahead of the EMF bytes.
        wmf.putInt((44 + emf.length) / 2).putShort((short) 0x0626).putShort((short) 0x000F)
                .putShort((short) (34 + emf.length)).putInt(0x43464D57).putInt(1).putInt(0x00010000)
                .putShort((short) 0).putInt(0).putInt(1).putInt(emf.length).putInt(0).putInt(emf.length).put(emf);
        // The closing record is 3 words long, the 6 bytes reserved in the capacity.
        wmf.putInt(3).putShort((short) 0);

        assertArrayEquals(emf, ImageStreamReader.extractEmbedded(new ImageDecoder(wmf.array())));
    }
}
