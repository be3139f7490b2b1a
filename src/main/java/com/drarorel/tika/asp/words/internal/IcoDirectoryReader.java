/*
 * Reads an ICO directory from a binary stream and decodes each entry whose data starts with a
 * 40-byte bitmap header into an IcoEntry holding palette, pixel and optional mask bytes. For each
 * record it saves the directory position, seeks to the entry's data, reads it, and seeks back so
 * the next record is read in sequence. Entries with other header sizes are skipped, and the PNG
 * exception is thrown only when no entry was decoded.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class IcoDirectoryReader {
    public IcoDirectoryReader(BinaryReader reader) {
        this.reader = reader;
    }

    public final ArrayList<IcoEntry> readEntries() throws Exception {
        // The first two 16-bit header fields are read and not checked; the third is the entry
        // count.
        reader.readInt16();
        reader.readInt16();

        short entryCount = reader.readInt16();

        boolean hasPngEntry = false;

        ArrayList<IcoEntry> result = new ArrayList<IcoEntry>(entryCount);
        for (int entry = 0; entry < entryCount; entry++) {
            int width = (reader.readByte() & 0xFF);
            // A stored byte of 0 means 256.
            width = width == 0 ? 256 : width;
            int height = (reader.readByte() & 0xFF);
            height = height == 0 ? 256 : height;

            int numColors = (reader.readByte() & 0xFF);

            reader.readByte();

            short numColorPlanes = reader.readInt16();

            short bitsPerPixel = reader.readInt16();

            int imageDataSize = reader.readInt32();

            int imageDataOffset = reader.readInt32();
            // Position after the 16-byte directory record, restored before the next record is
            // read.
            long positionSave = reader.getBaseStream().position();

            reader.getBaseStream().setPosition(imageDataOffset);

            int headerSize = reader.readInt32();
            // Only a 40-byte header is decoded; any other value marks the entry as PNG and skips
            // it.
            if (headerSize != 40) {
                hasPngEntry = true;
                reader.getBaseStream().setPosition(positionSave);
                continue;
            }

            int imageWidth = reader.readInt32();
            int imageHeight = reader.readInt32();
            short numColorPlanes2 = reader.readInt16();

            short bitsPerPixel2 = reader.readInt16();
            int compression = reader.readInt32();
            int imageSize = reader.readInt32();

            int resHorizontal = reader.readInt32();
            int resVertical = reader.readInt32();

            int numColors2 = reader.readInt32();

            int importantColors = reader.readInt32();

            // Bytes left in this entry after the header; the color table, pixel and mask sizes are
            // each checked against it, so a bad size throws instead of overreading.
            long dataAvailable = (long) imageDataSize - headerSize;
            long colorTableSize = ImageUtils.computeDataSize(compression, bitsPerPixel2, numColors2);
            if (colorTableSize < 0 || colorTableSize > dataAvailable)
                throw new IllegalStateException("Invalid ICO color table size.");
            byte[] colorTable = reader.readBytes((int) colorTableSize);

            // For width 32 at 32 bits per pixel this is 32*32*32/8 = 4096 bytes.
            long pixelBytes = (long) imageWidth * imageWidth * bitsPerPixel2 / 8;
            if (imageWidth < 0 || pixelBytes < 0 || pixelBytes > dataAvailable - colorTable.length)
                throw new IllegalStateException("Invalid ICO image data size.");
            int imageSize2 = (int) pixelBytes;
            byte[] colorValues = reader.readBytes(imageSize2);

            byte[] mask = null;
            // A height of twice the width means a 1-bit mask follows the pixels, e.g. 32*32/8 =
            // 128 mask bytes.
            boolean hasMask = imageHeight == imageWidth << 1;
            if (hasMask) {
                long maskBytes = (long) imageWidth * imageWidth / 8;
                if (maskBytes > dataAvailable - colorTable.length)
                    throw new IllegalStateException("Invalid ICO mask size.");
                int maskSize = (int) maskBytes;

                int remained = imageDataSize - headerSize - colorTable.length;
                if (remained != imageSize2 + maskSize) {
                    // Moves by the difference so the mask is read from the last maskSize bytes of
                    // the entry's data.
                    reader.getBaseStream().setPosition(
                            reader.getBaseStream().position() + (remained - (imageSize2 + maskSize)));
                }

                mask = reader.readBytes(maskSize);
            }

            IcoImageData imageData = new IcoImageData(headerSize, numColorPlanes2, bitsPerPixel2, compression,
                    resHorizontal, resVertical, numColors2, importantColors, colorTable, colorValues, mask);
            reader.getBaseStream().setPosition(positionSave);

            NodeUtils.add(result, new IcoEntry(width, height, imageDataSize, numColors, numColorPlanes, bitsPerPixel,
                    imageData));
        }

        if (hasPngEntry && result.size() == 0)
            throw new UnsupportedOperationException("A PNG image was encountered in the ICO file.");

        return result;
    }

    private BinaryReader reader = null;
}
