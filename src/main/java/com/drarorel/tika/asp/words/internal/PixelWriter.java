/*
 * Swaps a bitmap's image for one whose pixels live in a byte array this object owns, so code can
 * read and write raw RGBA bytes and the bitmap sees each change at once. The constructor builds
 * the array, wraps it in a raster and colour model, copies the old pixels across and installs the
 * new image. After that, read, write, writePixel and direct use of getBuffer all touch the same
 * bytes.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Direct access to the pixels of a Bitmap as one byte array, four bytes a pixel in R, G, B, A
 * order, rows top to bottom (the layout the OpenGL calls read and write with RGBA /
 * UNSIGNED_BYTE). The bitmap's image is replaced by one over the same array, so what is written
 * to the buffer is what the bitmap then draws and saves.
 */
public final class PixelWriter
{
    private static final int BYTES_PER_PIXEL = 4;

    PixelWriter(Bitmap bitmap)
    {
        BufferedImage source = bitmap.getImage();
        int width = source.getWidth();
        int height = source.getHeight();
        // Four bytes for every pixel: a 10 x 5 image gives 200 bytes.
        this.buffer = new byte[width * height * BYTES_PER_PIXEL];

        // A pixel stride of 4, a row stride of width * 4 and band offsets 0 to 3 put red, green,
        // blue and alpha in consecutive bytes, with each row straight after the last, so pixel (x,
        // y) starts at byte (y * width + x) * 4.
        PixelInterleavedSampleModel sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height,
                BYTES_PER_PIXEL, width * BYTES_PER_PIXEL, new int[] { 0, 1, 2, 3 });
        WritableRaster raster = Raster.createWritableRaster(sampleModel, new DataBufferByte(this.buffer, this.buffer.length), null);
        // Alpha is present and not premultiplied, so the colour bytes hold the plain colour
        // whatever the alpha.
        ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        BufferedImage image = new BufferedImage(colorModel, raster, false, null);

        // The current pixels are copied in, then the bitmap works on the array from here on.
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // setRGB converts the packed ARGB value through the colour model into the four
                // bytes, so the copy also reorders the channels to R, G, B, A.
                image.setRGB(x, y, source.getRGB(x, y));
            }
        }
        bitmap.setImage(image);
    }

    /**
     * The pixel bytes; writing into the array changes the bitmap.
     */
    public byte[] getBuffer()
    {
        return this.buffer;
    }

    /**
     * The number of bytes, four for each pixel.
     */
    public int getLength()
    {
        return this.buffer.length;
    }

    public byte read(int index)
    {
        return this.buffer[index];
    }

    public void write(int index, byte value)
    {
        this.buffer[index] = value;
    }

    /**
     * Sets the pixel at pixelIndex (row * width + column) from its four channels.
     */
    public void writePixel(int pixelIndex, byte alpha, byte red, byte green, byte blue)
    {
        // Example: pixel index 12 (row 1, column 2 of a 10-wide image) starts at byte 48, and
        // alpha lands in byte 51 even though it is the first argument.
        int offset = pixelIndex * BYTES_PER_PIXEL;
        this.buffer[offset] = red;
        this.buffer[offset + 1] = green;
        this.buffer[offset + 2] = blue;
        this.buffer[offset + 3] = alpha;
    }

    private final byte[] buffer;
}
