/*
 * Wraps one image's bytes and reads their type and header once in the constructor, so later
 * queries do not parse again. getStartOffset finds the first WMF record. findWmfBitmap and
 * findEmfBitmap walk the records from there, accepting only state records and exactly one bitmap
 * blit whose source rectangle covers the whole DIB, and they return that DIB. toBmp and
 * holdsSingleBitmap both build on those walks, which run afresh on every call.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * The image data a metafile renderer plays: the bytes, their format and header, and where the
 * records start. It also unwraps a metafile that only carries a bitmap.
 */
public class ImageDecoder
{
    /**
     * The reference device metafiles are made for, in pixels, packed with StreamUtil.packSize
     * (width in the low 32 bits, height in the high 32 bits).
     */
    public static final long screenSize = StreamUtil.packSize(1024, 768);

    public ImageDecoder(byte[] imageBytes) throws Exception
    {
        if (imageBytes == null)
        {
            throw new NullPointerException("imageBytes");
        }
        this.imageBytes = imageBytes;
        this.imageType = ImageUtils.getImageType(imageBytes);
        // The type must be read first, because readImageInfo is given it.
        this.header = ImageUtils.readImageInfo(imageBytes, imageType);
    }

    public final byte[] getImageBytes()
    {
        return imageBytes;
    }

    /**
     * The format of the data, an ImageTypes key.
     */
    public final int getImageType()
    {
        return imageType;
    }

    public final boolean isWmf()
    {
        return imageType == ImageUtils.WMF;
    }

    public final boolean isEmf()
    {
        return imageType == ImageUtils.EMF;
    }

    /**
     * What the header tells of the picture's size and resolution.
     */
    public final ImageInfo getHeader()
    {
        return header;
    }

    /**
     * The picture's frame in its own units.
     */
    public final Rect getBounds()
    {
        return Rect.fromBounds(header.getLeft(), header.getTop(), header.getRight(), header.getBottom());
    }

    /**
     * A new stream over the data, at its start.
     */
    public final InputSource getSource()
    {
        // Each call gives a fresh stream that starts at offset 0, so readers never share a
        // position.
        return new ByteBuffer2(imageBytes);
    }

    /**
     * Where the records start: behind the placeable and standard headers of a WMF, at 0 for an
     * EMF, whose header is its first record.
     */
    public final int getStartOffset()
    {
        if (isWmf())
        {
            int offset = ImageUtils.hasPlaceableHeader(imageBytes) ? ImageUtils.PLACEABLE_HEADER_SIZE : 0;
            // The standard header stores its own size in 16-bit words at its offset 2. Example:
            // with no placeable header and a size word of 9, the first record starts at byte 18.
            return offset + ImageUtils.readUInt16LE(imageBytes, offset + 2) * 2;
        }
        return 0;
    }

    /**
     * The bitmap the data holds, as a BMP file: a packed DIB gets its file header, a metafile that
     * does nothing but draw one whole bitmap gives that bitmap. Null for anything else.
     */
    public final byte[] toBmp() throws Exception
    {
        if (ImageUtils.isCompressed(imageBytes))
        {
            return ImageUtils.dibToBmp(imageBytes);
        }
        // Data that is neither a metafile nor accepted by isCompressed gives null without any
        // record walk.
        byte[] dib = isEmf() ? findEmfBitmap() : isWmf() ? findWmfBitmap() : null;
        return dib == null ? null : ImageUtils.dibToBmp(dib);
    }

    /**
     * True when the data is a metafile that does nothing but draw one whole bitmap.
     */
    final boolean holdsSingleBitmap()
    {
        // Runs the full record walk each time and builds the DIB only to test it for null.
        return (isEmf() ? findEmfBitmap() : isWmf() ? findWmfBitmap() : null) != null;
    }

    // WMF records that only set state, which a bitmap-only metafile may hold.
    private static final int[] WMF_STATE_RECORDS = {
            0x001E, 0x0035, 0x00F7, 0x0102, 0x0103, 0x0104, 0x0105, 0x0106, 0x0107, 0x0127, 0x012D,
            0x012E, 0x0149, 0x01F0, 0x0201, 0x0209, 0x020B, 0x020C, 0x020D, 0x020E, 0x0231, 0x0234,
            0x02FA, 0x02FB, 0x02FC, 0x0416, 0x0626 };

    // EMF records that only set state.
    private static final int[] EMF_STATE_RECORDS = {
            9, 10, 11, 12, 17, 18, 19, 20, 21, 22, 24, 25, 30, 33, 34, 35, 36, 37, 38, 39, 40, 70, 98, 115 };

    private static boolean contains(int[] values, int value)
    {
        for (int v : values)
        {
            if (v == value)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The DIB of the one StretchDIB, DIBStretchBlt or DIBBitBlt record of a WMF that draws the whole
     * bitmap, when the other records only set state; else null.
     */
    private byte[] findWmfBitmap()
    {
        byte[] b = imageBytes;
        int pos = getStartOffset();
        byte[] found = null;
        // The walk stops once fewer than six bytes remain, which is the size of a record's size
        // and function fields; whatever was found so far is returned.
        while (pos + 6 <= b.length)
        {
            // The size field counts 16-bit words. Masking to unsigned before doubling keeps a huge
            // value from going negative, so the bounds check below catches it.
            long size = (ImageUtils.readInt32LE(b, pos) & 0xFFFFFFFFL) * 2;
            int function = ImageUtils.readUInt16LE(b, pos + 4);
            // A zero function ends the walk before its size is checked, so that last record is
            // accepted with any size.
            if (function == 0)
            {
                break;
            }
            // Requiring at least six bytes also guarantees the walk advances, so a zero size
            // cannot loop forever.
            if (size < 6 || pos + size > b.length)
            {
                return null;
            }
            int dibOffset;
            int srcX;
            int srcY;
            int srcWidth;
            int srcHeight;
            switch (function)
            {
                case 0x0F43: // StretchDIB: rop(4) usage srcH srcW ySrc xSrc destH destW yDst xDst
                    // Parameters begin at pos + 6, after the size and function fields, and each
                    // case's DIB offset is where its listed fields end.
                    dibOffset = pos + 28;
                    srcHeight = ImageUtils.readInt16LE(b, pos + 12);
                    srcWidth = ImageUtils.readInt16LE(b, pos + 14);
                    srcY = ImageUtils.readInt16LE(b, pos + 16);
                    srcX = ImageUtils.readInt16LE(b, pos + 18);
                    break;
                case 0x0B41: // DIBStretchBlt: rop(4) srcH srcW ySrc xSrc destH destW yDst xDst
                    dibOffset = pos + 26;
                    srcHeight = ImageUtils.readInt16LE(b, pos + 10);
                    srcWidth = ImageUtils.readInt16LE(b, pos + 12);
                    srcY = ImageUtils.readInt16LE(b, pos + 14);
                    srcX = ImageUtils.readInt16LE(b, pos + 16);
                    break;
                case 0x0940: // DIBBitBlt: rop(4) ySrc xSrc height width yDst xDst
                    dibOffset = pos + 22;
                    srcY = ImageUtils.readInt16LE(b, pos + 10);
                    srcX = ImageUtils.readInt16LE(b, pos + 12);
                    srcHeight = ImageUtils.readInt16LE(b, pos + 14);
                    srcWidth = ImageUtils.readInt16LE(b, pos + 16);
                    break;
                default:
                    // Any record that is neither a listed blit nor a state record disqualifies the
                    // whole metafile.
                    if (!contains(WMF_STATE_RECORDS, function))
                    {
                        return null;
                    }
                    pos += (int) size;
                    continue;
            }
            // A second bitmap, or a blit without one, is more than a wrapped bitmap.
            if (found != null || dibOffset + 40 > pos + size)
            {
                return null;
            }
            // The DIB runs from the end of the parameters to the end of the record.
            byte[] dib = Arrays.copyOfRange(b, dibOffset, (int) (pos + size));
            if (!coversWholeBitmap(dib, srcX, srcY, srcWidth, srcHeight))
            {
                return null;
            }
            found = dib;
            pos += (int) size;
        }
        return found;
    }

    /**
     * The DIB of the one StretchDIBits, StretchBlt or BitBlt record of an EMF that draws the whole
     * bitmap, when the other records only set state; else null.
     */
    private byte[] findEmfBitmap()
    {
        byte[] b = imageBytes;
        int pos = 0;
        byte[] found = null;
        // EMF records are walked from offset 0, each with a 32-bit type followed by a 32-bit size
        // in bytes.
        while (pos + 8 <= b.length)
        {
            int type = ImageUtils.readInt32LE(b, pos);
            long size = ImageUtils.readInt32LE(b, pos + 4) & 0xFFFFFFFFL;
            // A size under 8 would not move pos past the record header, so this check also keeps
            // the walk from stalling. It runs before the type 14 test, so even the stopping record
            // must fit in the data.
            if (size < 8 || pos + size > b.length)
            {
                return null;
            }
            if (type == 14)
            {
                break;
            }
            long bmiOffset;
            long bmiSize;
            long bitsOffset;
            long bitsSize;
            int srcX;
            int srcY;
            int srcWidth;
            int srcHeight;
            switch (type)
            {
                // Type 1 records are skipped and are treated neither as state nor as drawing.
                case 1:
                    pos += (int) size;
                    continue;
                case 81: // EMR_STRETCHDIBITS
                    // A shorter record gives null rather than reads past its end.
                    if (size < 80)
                    {
                        return null;
                    }
                    srcX = ImageUtils.readInt32LE(b, pos + 32);
                    srcY = ImageUtils.readInt32LE(b, pos + 36);
                    srcWidth = ImageUtils.readInt32LE(b, pos + 40);
                    srcHeight = ImageUtils.readInt32LE(b, pos + 44);
                    bmiOffset = ImageUtils.readInt32LE(b, pos + 48) & 0xFFFFFFFFL;
                    bmiSize = ImageUtils.readInt32LE(b, pos + 52) & 0xFFFFFFFFL;
                    bitsOffset = ImageUtils.readInt32LE(b, pos + 56) & 0xFFFFFFFFL;
                    bitsSize = ImageUtils.readInt32LE(b, pos + 60) & 0xFFFFFFFFL;
                    break;
                case 76: // EMR_BITBLT
                case 77: // EMR_STRETCHBLT
                    if (size < 100)
                    {
                        return null;
                    }
                    srcX = ImageUtils.readInt32LE(b, pos + 44);
                    srcY = ImageUtils.readInt32LE(b, pos + 48);
                    bmiOffset = ImageUtils.readInt32LE(b, pos + 84) & 0xFFFFFFFFL;
                    bmiSize = ImageUtils.readInt32LE(b, pos + 88) & 0xFFFFFFFFL;
                    bitsOffset = ImageUtils.readInt32LE(b, pos + 92) & 0xFFFFFFFFL;
                    bitsSize = ImageUtils.readInt32LE(b, pos + 96) & 0xFFFFFFFFL;
                    // Only a StretchBlt record of at least 108 bytes carries its own source
                    // extent. Otherwise the fields at offsets 32 and 36 serve as the source width
                    // and height.
                    if (type == 77 && size >= 108)
                    {
                        srcWidth = ImageUtils.readInt32LE(b, pos + 100);
                        srcHeight = ImageUtils.readInt32LE(b, pos + 104);
                    }
                    else
                    {
                        srcWidth = ImageUtils.readInt32LE(b, pos + 32);
                        srcHeight = ImageUtils.readInt32LE(b, pos + 36);
                    }
                    break;
                default:
                    if (!contains(EMF_STATE_RECORDS, type))
                    {
                        return null;
                    }
                    pos += (int) size;
                    continue;
            }
            // The offsets are relative to the record start and are held as unsigned longs, so the
            // sums cannot overflow, and both parts must stay inside this record. A header under 12
            // bytes is too short for coversWholeBitmap to read.
            if (found != null || bmiSize < 12 || bmiOffset + bmiSize > size || bitsOffset + bitsSize > size)
            {
                return null;
            }
            // The DIB is the header followed directly by the pixel bits. Example: a record of size
            // 200 with the header at 80 for 40 bytes and the bits at 120 for 80 bytes gives a
            // 120-byte DIB, and both end checks land exactly on 200.
            byte[] dib = new byte[(int) (bmiSize + bitsSize)];
            System.arraycopy(b, (int) (pos + bmiOffset), dib, 0, (int) bmiSize);
            System.arraycopy(b, (int) (pos + bitsOffset), dib, (int) bmiSize, (int) bitsSize);
            if (!coversWholeBitmap(dib, srcX, srcY, srcWidth, srcHeight))
            {
                return null;
            }
            found = dib;
            pos += (int) size;
        }
        return found;
    }

    private static boolean coversWholeBitmap(byte[] dib, int srcX, int srcY, int srcWidth, int srcHeight)
    {
        if (dib.length < 12)
        {
            return false;
        }
        int width;
        int height;
        // A header of size 12 keeps unsigned 16-bit width and height at offsets 4 and 6. Larger
        // headers keep signed 32-bit values at 4 and 8, where a negative height marks rows stored
        // top-down.
        if (ImageUtils.readInt32LE(dib, 0) == 12)
        {
            width = ImageUtils.readUInt16LE(dib, 4);
            height = ImageUtils.readUInt16LE(dib, 6);
        }
        else
        {
            width = Math.abs(ImageUtils.readInt32LE(dib, 4));
            height = Math.abs(ImageUtils.readInt32LE(dib, 8));
        }
        // Example: a 100 by -50 DIB drawn from source 0, 0 with extent 100 by 50 counts as
        // covered. A source x of 10, or an extent of 100 by 40, does not.
        return srcX == 0 && srcY == 0 && Math.abs(srcWidth) == width && Math.abs(srcHeight) == height;
    }

    private final byte[] imageBytes;
    private final int imageType;
    private final ImageInfo header;
}
