package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class IcoDirectoryReader {
    public IcoDirectoryReader(BinaryReader reader) {
        this.reader = reader;
    }

    /**
     * The two leading shorts are skipped before the entry count. A negative count makes the
     * ArrayList constructor throw.
     */
    public final ArrayList<IcoEntry> readEntries() throws Exception {
        reader.readShort();
        reader.readShort();

        short entryCount = reader.readShort();

        boolean hasPngEntry = false;

        ArrayList<IcoEntry> result = new ArrayList<IcoEntry>(entryCount);
        for (int entry = 0; entry < entryCount; entry++) {
            // A stored size of 0 means 256.
            int width = (reader.readByte() & 0xFF);
            width = width == 0 ? 256 : width;
            int height = (reader.readByte() & 0xFF);
            height = height == 0 ? 256 : height;

            int numColors = (reader.readByte() & 0xFF);

            reader.readByte();

            short numColorPlanes = reader.readShort();

            short bitsPerPixel = reader.readShort();

            int imageDataSize = reader.readInt();

            int imageDataOffset = reader.readInt();
            // Each entry's image is read out of place. The directory position is saved here and
            // restored before the next entry.
            long positionSave = reader.getStream().position();

            reader.getStream().setPosition(imageDataOffset);

            int headerSize = reader.readInt();
            // Only 40-byte bitmap headers are decoded; other entries are skipped as PNG.
            if (headerSize != 40) {
                hasPngEntry = true;
                reader.getStream().setPosition(positionSave);
                continue;
            }

            int imageWidth = reader.readInt();
            int imageHeight = reader.readInt();
            short numColorPlanes2 = reader.readShort();

            short bitsPerPixel2 = reader.readShort();
            int compression = reader.readInt();
            int imageSize = reader.readInt();

            int resHorizontal = reader.readInt();
            int resVertical = reader.readInt();

            int numColors2 = reader.readInt();

            int importantColors = reader.readInt();

            // Each size is checked against the entry's remaining bytes before reading, so a bad
            // size throws instead of reading past the entry.
            long dataAvailable = (long) imageDataSize - headerSize;
            long colorTableSize = ImageUtils.computeDataSize(compression, bitsPerPixel2, numColors2);
            if (colorTableSize < 0 || colorTableSize > dataAvailable)
                throw new IllegalStateException("Invalid ICO color table size.");
            byte[] colorTable = reader.readBytes((int) colorTableSize);

            long pixelBytes = (long) imageWidth * imageWidth * bitsPerPixel2 / 8;
            if (imageWidth < 0 || pixelBytes < 0 || pixelBytes > dataAvailable - colorTable.length)
                throw new IllegalStateException("Invalid ICO image data size.");
            int imageSize2 = (int) pixelBytes;
            byte[] colorValues = reader.readBytes(imageSize2);

            byte[] mask = null;
            // A height of twice the width marks a 1-bit mask after the pixels; a 32-pixel width
            // gives a 128-byte mask.
            boolean hasMask = imageHeight == imageWidth << 1;
            if (hasMask) {
                long maskBytes = (long) imageWidth * imageWidth / 8;
                if (maskBytes > dataAvailable - colorTable.length)
                    throw new IllegalStateException("Invalid ICO mask size.");
                int maskSize = (int) maskBytes;

                // Extra bytes before the mask are skipped, so the mask is read from the entry's
                // tail.
                int remained = imageDataSize - headerSize - colorTable.length;
                if (remained != imageSize2 + maskSize) {
                    reader.getStream().setPosition(
                            reader.getStream().position() + (remained - (imageSize2 + maskSize)));
                }

                mask = reader.readBytes(maskSize);
            }

            IcoImageData imageData = new IcoImageData(headerSize, numColorPlanes2, bitsPerPixel2, compression,
                    resHorizontal, resVertical, numColors2, importantColors, colorTable, mask, colorValues);
            reader.getStream().setPosition(positionSave);

            NodeUtils.add(result, new IcoEntry(width, height, imageDataSize, numColors, numColorPlanes, bitsPerPixel,
                    imageData));
        }

        // Throws only when every entry was skipped as PNG.
        if (hasPngEntry && result.size() == 0)
            throw new UnsupportedOperationException("A PNG image was encountered in the ICO file.");

        return result;
    }

    private BinaryReader reader = null;
}
