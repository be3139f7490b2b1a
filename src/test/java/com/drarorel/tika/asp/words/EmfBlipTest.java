package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.jupiter.api.Test;

/** The EMF blip record of an OfficeArt stream. */
class EmfBlipTest {
    @Test
    void writesBackAnEmfItHasRead() throws Exception {
        // A header record (EMF signature at offset 40) and an end-of-file record.
        ByteBuffer emf = ByteBuffer.allocate(108).order(ByteOrder.LITTLE_ENDIAN);
        emf.putInt(1).putInt(88).putInt(0).putInt(0).putInt(99).putInt(99).putInt(0).putInt(0).putInt(2540).putInt(2540);
        emf.putInt(0x464D4520).putInt(0x10000).putInt(108).putInt(2).putShort((short) 1).putShort((short) 0);
        emf.putInt(0).putInt(0).putInt(0).putInt(1024).putInt(768).putInt(320).putInt(240);
        emf.putInt(14).putInt(20).putInt(0).putInt(16).putInt(20);
        ByteBuffer record = ByteBuffer.allocate(166).order(ByteOrder.LITTLE_ENDIAN);
        record.putShort((short) (0x3D4 << 4)).putShort((short) 0xF01A).putInt(158).put(new byte[16]);
        record.putInt(108).putInt(0).putInt(0).putInt(100).putInt(100).putInt(2540).putInt(2540).putInt(108);
        record.put((byte) 0xFE).put((byte) 0xFE).put(emf.array());

        OfficeArtRecord blip = OfficeArtUtils.readRecord(new BinaryReader(new ByteBuffer2(record.array())), null);
        ByteBuffer2 written = new ByteBuffer2();
        blip.writeRecord(new OfficeArtOutput(new LittleEndianWriter(written), null));

        BlipRecord back = (BlipRecord) OfficeArtUtils.readRecord(new BinaryReader(new ByteBuffer2(written.toByteArray())), null);
        assertArrayEquals(emf.array(), back.getImageBytes());
    }
}
