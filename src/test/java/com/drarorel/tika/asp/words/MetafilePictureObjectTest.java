/*
 * Writes a metafile picture through a little-endian writer, reads the bytes back with
 * PresentationObject.read, writes the result again and compares the two byte arrays.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import org.junit.jupiter.api.Test;

/** The metafile picture of an OLE presentation stream. */
class MetafilePictureObjectTest {
    @Test
    void readsBackThePictureItWrote() throws Exception {
        byte[] written = write(new MetafilePictureObject(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}));

        // read is told no type, so the written bytes alone must lead it to an object that writes
        // the same output.
        PresentationObject read = PresentationObject.read(new BinaryReader(new ByteBuffer2(written)));

        assertArrayEquals(written, write(read));
    }

    /**
     * Both sides of the comparison are produced by this one helper, each into a fresh buffer.
     */
    private static byte[] write(PresentationObject presentation) throws Exception {
        ByteBuffer2 buffer = new ByteBuffer2();
        presentation.write(new LittleEndianWriter(buffer));
        return buffer.toByteArray();
    }
}
