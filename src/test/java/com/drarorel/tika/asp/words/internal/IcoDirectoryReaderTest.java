/*
 * Builds a one-image ICO file in a little-endian buffer and reads it through IcoDirectoryReader.
 * It checks that the entry's pixel data and AND mask come back as separate arrays holding the
 * right bytes.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class IcoDirectoryReaderTest {
    @Test
    void keepsPixelsAndMaskApart() throws Exception {
        // One 8x8 32-bit entry: 40-byte header, 256 pixel bytes of 0x11, then an 8-byte mask of 0x22.
        ByteBuffer ico = ByteBuffer.allocate(22 + 40 + 256 + 8).order(ByteOrder.LITTLE_ENDIAN);
        // ICONDIR header: reserved 0, type 1, one image. The offset 22 written below is this
        // 6-byte header plus one 16-byte directory entry.
        ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);
        // Directory entry: width and height 8, no palette, reserved byte, 1 plane, 32 bits per
        // pixel, 304 bytes of data at offset 22.
        ico.put((byte) 8).put((byte) 8).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32)
                .putInt(40 + 256 + 8).putInt(22);
        // In the BITMAPINFOHEADER the height is 16, twice 8, because an icon bitmap counts the
        // pixel rows and the mask rows together. The image size of 264 covers both.
        ico.putInt(40).putInt(8).putInt(16).putShort((short) 1).putShort((short) 32).putInt(0).putInt(256 + 8)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        byte[] pixels = new byte[256];
        Arrays.fill(pixels, (byte) 0x11);
        byte[] mask = new byte[8];
        Arrays.fill(mask, (byte) 0x22);
        ico.put(pixels).put(mask);

        IcoImageData image = new IcoDirectoryReader(new BinaryReader(new ByteBuffer2(ico.array()))).readEntries()
                .get(0).getImage();
        assertEquals(Arrays.toString(pixels), Arrays.toString(image.getPixelData()));
        assertEquals(Arrays.toString(mask), Arrays.toString(image.getAndMask()));
    }
}
