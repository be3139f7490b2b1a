/*
 * Static helpers for raw image bytes, grouped in sections. Recognition tests signatures in a fixed
 * order in getImageType, and most other predicates build on it; readImageInfo dispatches on that
 * type to a header reader per format, each turning header fields into an ImageInfo of frame and
 * dots per inch. The metafile helpers add or strip the 22-byte placeable WMF header and the
 * 512-byte PICT file header, and the bitmap helpers wrap DIBs into BMP files or WMF records
 * through the nested WmfBuilder. Decoding goes through ImageIO or Bitmap, and three stock PNGs are
 * built once and cached in static fields under the class lock.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Recognises image data by its signature, reads the size and resolution from its header, and
 * makes the small conversions the readers and writers need (packed DIBs to BMP files, placeable
 * WMF headers, placeholder pictures).
 * <p>
 * Formats are ImageTypes keys: 2 EMF, 3 WMF, 4 PICT, 5 JPEG, 6 PNG, 7 BMP, 8 TIFF, 9 GIF and 43
 * ICO; 0 stands for data that is not recognised.
 */
public final class ImageUtils
{
    private ImageUtils()
    {
    }

    /**
     * Equal to the ImageTypes keys, so a value from getImageType can go straight to
     * ImageTypes.getContentType.
     */
    static final int UNKNOWN = 0;
    static final int EMF = 2;
    static final int WMF = 3;
    static final int PICT = 4;
    static final int JPEG = 5;
    static final int PNG = 6;
    static final int BMP = 7;
    static final int TIFF = 8;
    static final int GIF = 9;
    static final int ICO = 43;

    /** The key that opens an Aldus placeable WMF header. */
    static final int PLACEABLE_KEY = 0x9AC6CDD7;
    /** The size of the placeable WMF header. */
    static final int PLACEABLE_HEADER_SIZE = 22;
    /** The size of the file header before a PICT picture. */
    static final int PICT_FILE_HEADER_SIZE = 512;
    /** The size of the BMP file header before the DIB. */
    static final int BMP_FILE_HEADER_SIZE = 14;

    /**
     * The resolution assumed when a header gives none, and the pixel density of the PNGs rendered
     * from metafiles.
     */
    private static final double DEFAULT_RESOLUTION = 96.0;
    /**
     * Divides pixels per metre into dots per inch: 3780 / 39.37 is about 96.01.
     */
    private static final double INCHES_PER_METER = 39.37007874015748;

    // ---------------------------------------------------------------------------------------
    // Recognition

    /**
     * The format of the image data, or 0 when the data is empty or not recognised.
     */
    public static int getImageType(byte[] bytes)
    {
        // Four bytes are the least any test needs; the longer minimums below keep each header
        // reader inside the array.
        if (bytes == null || bytes.length < 4)
        {
            return UNKNOWN;
        }
        // Metafiles are tested first, before any bitmap signature.
        if (isEmf(bytes))
        {
            return EMF;
        }
        if (isWmf(bytes))
        {
            return WMF;
        }
        // 24 bytes cover the signature and the IHDR width and height that readPngInfo reads at 16
        // and 20.
        if (isPng(bytes) && bytes.length >= 24)
        {
            return PNG;
        }
        if ((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8 && (bytes[2] & 0xFF) == 0xFF)
        {
            return JPEG;
        }
        // GIF width and height sit at 6 and 8, hence at least 10 bytes.
        if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8' && bytes.length >= 10)
        {
            return GIF;
        }
        // 26 bytes hold the file header and the width and height fields of either info header size
        // that readDibInfo reads.
        if (bytes[0] == 'B' && bytes[1] == 'M' && bytes.length >= BMP_FILE_HEADER_SIZE + 12)
        {
            return BMP;
        }
        // The byte order mark "II" or "MM" followed by 42 in that order; 8 bytes include the
        // offset of the first IFD.
        if (bytes.length >= 8 && ((bytes[0] == 'I' && bytes[1] == 'I' && bytes[2] == 42 && bytes[3] == 0)
                || (bytes[0] == 'M' && bytes[1] == 'M' && bytes[2] == 0 && bytes[3] == 42)))
        {
            return TIFF;
        }
        if (isIcon(bytes))
        {
            return ICO;
        }
        // PICT comes last because its only mark is a version opcode at offset 10 or 522, weaker
        // than the signatures above; data matching an earlier test never counts as PICT.
        if (getPictOffset(bytes) >= 0)
        {
            return PICT;
        }
        return UNKNOWN;
    }

    /**
     * True when the data is in a format that is recognised.
     */
    public static boolean isImage(byte[] bytes)
    {
        return getImageType(bytes) != UNKNOWN;
    }

    /**
     * True for data in no recognised format, which cannot be drawn.
     */
    public static boolean isUnsupportedImage(byte[] bytes)
    {
        return getImageType(bytes) == UNKNOWN;
    }

    /**
     * True for a Windows metafile, enhanced (EMF) or not (WMF, with or without a placeable header).
     */
    public static boolean isMetafile(byte[] bytes)
    {
        return isEmf(bytes) || isWmf(bytes);
    }

    /**
     * True for a Macintosh PICT picture that still has its 512-byte file header.
     */
    public static boolean isHeaderedMetafile(byte[] bytes)
    {
        return getPictOffset(bytes) == PICT_FILE_HEADER_SIZE;
    }

    public static boolean isPng(byte[] bytes)
    {
        return bytes != null && bytes.length >= 8
                && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G'
                && bytes[4] == 0x0D && bytes[5] == 0x0A && bytes[6] == 0x1A && bytes[7] == 0x0A;
    }

    /**
     * True for a Windows icon file: reserved 0, type 1 and at least one image entry.
     */
    public static boolean isIcon(byte[] bytes)
    {
        // A 6-byte directory header, then 16 bytes per entry; all entries must fit, so a count of
        // 2 needs 38 bytes.
        if (bytes == null || bytes.length < 6 + 16)
        {
            return false;
        }
        int count = readUInt16LE(bytes, 4);
        return readUInt16LE(bytes, 0) == 0 && readUInt16LE(bytes, 2) == 1 && count > 0
                && bytes.length >= 6 + 16 * count;
    }

    /**
     * True for a packed DIB: a bitmap info header without the BMP file header, as RTF and the
     * OfficeArt DIB blips hold bitmaps.
     */
    public static boolean isCompressed(byte[] bytes)
    {
        return isPackedDib(bytes, 0);
    }

    /**
     * True for a metafile that does nothing but draw one whole bitmap, which ImageDecoder.toBmp
     * unwraps.
     */
    public static boolean canDecodeToBmp(byte[] bytes) throws Exception
    {
        // Builds an ImageDecoder over the data only when it is a metafile, so other data returns
        // false without parsing.
        return isMetafile(bytes) && new ImageDecoder(bytes).holdsSingleBitmap();
    }

    static boolean isEmf(byte[] bytes)
    {
        // 88 bytes reach the reference device sizes at 72 to 84 that readEmfInfo reads; record
        // type 1 and the signature at 40 mark the EMF header.
        return bytes != null && bytes.length >= 88 && readInt32LE(bytes, 0) == 1
                && readInt32LE(bytes, 40) == 0x464D4520;
    }

    static boolean isWmf(byte[] bytes)
    {
        return hasPlaceableHeader(bytes) || isWmfHeader(bytes, 0);
    }

    static boolean hasPlaceableHeader(byte[] bytes)
    {
        // The 22-byte placeable header plus an 18-byte standard header behind it; only the key is
        // compared, not the checksum or the header behind it.
        return bytes != null && bytes.length >= PLACEABLE_HEADER_SIZE + 18
                && readInt32LE(bytes, 0) == PLACEABLE_KEY;
    }

    private static boolean isWmfHeader(byte[] bytes, int offset)
    {
        if (bytes == null || bytes.length < offset + 18)
        {
            return false;
        }
        int type = readUInt16LE(bytes, offset);
        int headerSize = readUInt16LE(bytes, offset + 2);
        int version = readUInt16LE(bytes, offset + 4);
        // The header size counts 16-bit words, 9 words being the 18 bytes checked above.
        return (type == 1 || type == 2) && headerSize == 9 && (version == 0x0100 || version == 0x0300);
    }

    private static boolean isPackedDib(byte[] bytes, int offset)
    {
        if (bytes == null || bytes.length < offset + 12)
        {
            return false;
        }
        int headerSize = readInt32LE(bytes, offset);
        // A 12-byte core header keeps 16-bit width and height, so planes and bit count sit at 8
        // and 10; the longer headers have 32-bit sizes and put them at 12 and 14.
        if (headerSize == 12)
        {
            int planes = readUInt16LE(bytes, offset + 8);
            int bitCount = readUInt16LE(bytes, offset + 10);
            return planes == 1 && isValidBitCount(bitCount);
        }
        // Only the known info header sizes are accepted, so arbitrary data rarely passes for a
        // packed DIB.
        if (headerSize != 40 && headerSize != 52 && headerSize != 56 && headerSize != 64
                && headerSize != 108 && headerSize != 124)
        {
            return false;
        }
        if (bytes.length < offset + 16)
        {
            return false;
        }
        int planes = readUInt16LE(bytes, offset + 12);
        int bitCount = readUInt16LE(bytes, offset + 14);
        // A bit count of 0 is accepted for the longer headers only, never for a core header.
        return planes == 1 && (isValidBitCount(bitCount) || bitCount == 0);
    }

    private static boolean isValidBitCount(int bitCount)
    {
        return bitCount == 1 || bitCount == 4 || bitCount == 8 || bitCount == 16 || bitCount == 24
                || bitCount == 32;
    }

    /**
     * Where the PICT picture starts in the data: 0 for a bare picture, 512 behind its file
     * header, -1 when the data is no PICT. A picture starts with its size and frame (10 bytes) and
     * then the version opcode: 0x1101 for version 1, 0x0011 0x02FF for version 2.
     */
    private static int getPictOffset(byte[] bytes)
    {
        if (bytes == null)
        {
            return -1;
        }
        // Offset 512 is tried first, so a headered file whose bytes also happen to match at 0 is
        // still reported with its header.
        if (isPictAt(bytes, PICT_FILE_HEADER_SIZE))
        {
            return PICT_FILE_HEADER_SIZE;
        }
        return isPictAt(bytes, 0) ? 0 : -1;
    }

    private static boolean isPictAt(byte[] bytes, int offset)
    {
        // Needs the 10 bytes of size and frame plus the 4 bytes a version 2 opcode takes.
        if (bytes.length < offset + 14)
        {
            return false;
        }
        int v = offset + 10;
        if ((bytes[v] & 0xFF) == 0x11 && (bytes[v + 1] & 0xFF) == 0x01)
        {
            return true;
        }
        return bytes[v] == 0x00 && (bytes[v + 1] & 0xFF) == 0x11 && (bytes[v + 2] & 0xFF) == 0x02
                && (bytes[v + 3] & 0xFF) == 0xFF;
    }

    /**
     * Formats that are re-encoded before output: bitmaps held as plain pixel arrays or in
     * containers the writers do not embed as they are (BMP, TIFF, GIF, ICO).
     */
    public static boolean isDirectFormat(int imageType)
    {
        switch (imageType)
        {
            case BMP:
            case TIFF:
            case GIF:
            case ICO:
                return true;
            default:
                return false;
        }
    }

    /**
     * The content type of the image data. Data in no recognised format gets the type of the
     * image decoder that reads it, or an empty string when none does.
     */
    public static String detectContentType(byte[] bytes) throws Exception
    {
        // Recognised formats map straight to their ImageTypes content type, e.g. PNG to
        // "image/png", without decoding.
        int type = getImageType(bytes);
        if (type != UNKNOWN)
        {
            return ImageTypes.getContentType(type);
        }
        ImageReader reader = findReader(bytes);
        if (reader == null)
        {
            return "";
        }
        try
        {
            // The first MIME type the reader's provider lists; a reader without a provider, or a
            // provider listing none, gives an empty string.
            String[] mimeTypes = reader.getOriginatingProvider() != null
                    ? reader.getOriginatingProvider().getMIMETypes() : null;
            return mimeTypes != null && mimeTypes.length > 0 ? mimeTypes[0] : "";
        }
        finally
        {
            reader.dispose();
        }
    }

    /**
     * True for image data in no recognised format that an image decoder still reads: such data is
     * converted to PNG before it is kept.
     */
    public static boolean needsConversion(byte[] bytes) throws Exception
    {
        // Recognised formats never count here, even those re-encoded elsewhere; empty data is
        // never probed.
        if (bytes == null || bytes.length == 0 || getImageType(bytes) != UNKNOWN)
        {
            return false;
        }
        ImageReader reader = findReader(bytes);
        if (reader == null)
        {
            return false;
        }
        reader.dispose();
        return true;
    }

    /**
     * True for data that must be converted before a picture can hold it: data in no recognised
     * format, and packed DIBs.
     */
    public static boolean requiresConversion(byte[] bytes) throws Exception
    {
        return isCompressed(bytes) || needsConversion(bytes);
    }

    /**
     * True when the data has to be normalized before it is kept: a format other than the ones a
     * picture keeps as they are (EMF, WMF, PICT, JPEG, PNG, ICO), or a picture behind a file header.
     */
    public static boolean needsNormalization(byte[] bytes)
    {
        // Kept formats need it only when getRepairInfo finds a picture at 512; BMP, TIFF, GIF and
        // unrecognised data always need it.
        switch (getImageType(bytes))
        {
            case EMF:
            case WMF:
            case PICT:
            case JPEG:
            case PNG:
            case ICO:
                return needsRepair(bytes);
            default:
                return true;
        }
    }

    private static ImageReader findReader(byte[] bytes) throws Exception
    {
        // The probe stream is closed as soon as a reader is chosen, so the returned reader has no
        // input; the caller sets one if it needs to read and must dispose the reader.
        ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        if (stream == null)
        {
            return null;
        }
        Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
        stream.close();
        return readers.hasNext() ? readers.next() : null;
    }

    // ---------------------------------------------------------------------------------------
    // Size and resolution

    /**
     * The size and resolution the header of the image tells. Data in no recognised format is
     * measured by decoding it; data nothing can read gets an empty size at 96 dpi.
     */
    public static ImageInfo readImageInfo(byte[] bytes) throws Exception
    {
        return readImageInfo(bytes, getImageType(bytes));
    }

    /**
     * The size and resolution of image data whose format is already known.
     */
    public static ImageInfo readImageInfo(byte[] bytes, int imageType) throws Exception
    {
        switch (imageType)
        {
            case EMF:
                return readEmfInfo(bytes);
            case WMF:
                return readWmfInfo(bytes);
            case PICT:
                return readPictInfo(bytes);
            case JPEG:
                return readJpegInfo(bytes);
            case PNG:
                return readPngInfo(bytes);
            case BMP:
                return readDibInfo(BMP, bytes, BMP_FILE_HEADER_SIZE);
            case GIF:
                return ImageInfo.create(GIF, readUInt16LE(bytes, 6), readUInt16LE(bytes, 8),
                        DEFAULT_RESOLUTION, DEFAULT_RESOLUTION);
            case TIFF:
                return readTiffInfo(bytes);
            case ICO:
                return readIconInfo(bytes);
            default:
                return readDecodedInfo(bytes);
        }
    }

    private static ImageInfo readDecodedInfo(byte[] bytes) throws Exception
    {
        if (bytes != null && bytes.length > 0)
        {
            // findReader closed its probe stream, so a fresh stream is made here;
            // seek-forward-only and ignore-metadata let the reader skip metadata, and only image 0
            // is measured.
            ImageReader reader = findReader(bytes);
            if (reader != null)
            {
                ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
                try
                {
                    reader.setInput(stream, true, true);
                    return ImageInfo.create(UNKNOWN, reader.getWidth(0), reader.getHeight(0),
                            DEFAULT_RESOLUTION, DEFAULT_RESOLUTION);
                }
                finally
                {
                    reader.dispose();
                    stream.close();
                }
            }
        }
        return ImageInfo.create(UNKNOWN, 0, 0, DEFAULT_RESOLUTION, DEFAULT_RESOLUTION);
    }

    private static ImageInfo readPngInfo(byte[] bytes)
    {
        // IHDR is the first chunk, so its width and height are at 16 and 20; getImageType required
        // 24 bytes for them.
        int width = readInt32BE(bytes, 16);
        int height = readInt32BE(bytes, 20);
        double hRes = DEFAULT_RESOLUTION;
        double vRes = DEFAULT_RESOLUTION;
        // Walk the chunks up to the image data for the physical pixel size.
        int pos = 8;
        while (pos + 8 <= bytes.length)
        {
            int length = readInt32BE(bytes, pos);
            // The long sum keeps a huge length from overflowing; a negative length or a chunk past
            // the end ends the walk and leaves 96 dpi.
            if (length < 0 || pos + 12 + (long) length > bytes.length)
            {
                break;
            }
            String type = new String(bytes, pos + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            if ("pHYs".equals(type) && length >= 9)
            {
                // Pixels per unit are unsigned 32-bit values; 3780 per metre gives 3780 / 39.37 =
                // 96.01 dpi.
                long ppuX = readInt32BE(bytes, pos + 8) & 0xFFFFFFFFL;
                long ppuY = readInt32BE(bytes, pos + 12) & 0xFFFFFFFFL;
                // Unit 1 is the metre; unit 0 gives only the aspect ratio.
                if (bytes[pos + 16] == 1)
                {
                    hRes = ppuX / INCHES_PER_METER;
                    vRes = ppuY / INCHES_PER_METER;
                }
                break;
            }
            // pHYs must come before the image data, so the walk stops at IDAT or IEND.
            if ("IDAT".equals(type) || "IEND".equals(type))
            {
                break;
            }
            // A chunk is its 4-byte length, 4-byte type, the data and a 4-byte CRC: 12 bytes plus
            // the data.
            pos += 12 + length;
        }
        return ImageInfo.create(PNG, width, height, hRes, vRes);
    }

    private static ImageInfo readJpegInfo(byte[] bytes)
    {
        int width = 0;
        int height = 0;
        double hRes = DEFAULT_RESOLUTION;
        double vRes = DEFAULT_RESOLUTION;
        // Starts after the SOI marker the type test already saw.
        int pos = 2;
        while (pos + 4 <= bytes.length)
        {
            // Bytes that do not start a marker are skipped one at a time, and extra 0xFF fill
            // bytes before a marker code are passed over the same way.
            if ((bytes[pos] & 0xFF) != 0xFF)
            {
                pos++;
                continue;
            }
            int marker = bytes[pos + 1] & 0xFF;
            if (marker == 0xFF)
            {
                pos++;
                continue;
            }
            // SOI, TEM and RST0 to RST7 carry no length field, so only their two marker bytes are
            // skipped.
            if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7))
            {
                pos += 2;
                continue;
            }
            // EOI or the start of scan ends the search; if no frame header came before, width and
            // height stay 0.
            if (marker == 0xD9 || marker == 0xDA)
            {
                break;
            }
            // The segment length counts its own two bytes but not the marker, so the next marker
            // is 2 + length bytes on.
            int length = readUInt16BE(bytes, pos + 2);
            int data = pos + 4;
            if (marker == 0xE0 && length >= 14 && data + 12 <= bytes.length
                    && bytes[data] == 'J' && bytes[data + 1] == 'F' && bytes[data + 2] == 'I'
                    && bytes[data + 3] == 'F' && bytes[data + 4] == 0)
            {
                // After "JFIF" and its zero come the 2-byte version, the unit byte at 7 and the
                // 16-bit densities at 8 and 10.
                int units = bytes[data + 7] & 0xFF;
                int xDensity = readUInt16BE(bytes, data + 8);
                int yDensity = readUInt16BE(bytes, data + 10);
                // Units 1 are dots per inch, 2 dots per centimetre; 0 gives only the aspect ratio.
                if (units == 1 && xDensity > 0 && yDensity > 0)
                {
                    hRes = xDensity;
                    vRes = yDensity;
                }
                else if (units == 2 && xDensity > 0 && yDensity > 0)
                {
                    // Dots per centimetre times 2.54: a density of 118 gives 299.72 dpi.
                    hRes = xDensity * 2.54;
                    vRes = yDensity * 2.54;
                }
            }
            else if (isStartOfFrame(marker) && data + 5 <= bytes.length)
            {
                // The frame header starts with the sample precision byte, then height and width;
                // the walk stops at the first frame.
                height = readUInt16BE(bytes, data + 1);
                width = readUInt16BE(bytes, data + 3);
                break;
            }
            pos += 2 + length;
        }
        return ImageInfo.create(JPEG, width, height, hRes, vRes);
    }

    private static boolean isStartOfFrame(int marker)
    {
        // 0xC4, 0xC8 and 0xCC fall in the frame marker range but are excluded.
        return marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
    }

    /**
     * Reads a DIB whose info header starts at the offset (14 in a BMP file, 0 in a packed DIB).
     */
    private static ImageInfo readDibInfo(int imageType, byte[] bytes, int offset)
    {
        int headerSize = readInt32LE(bytes, offset);
        // A core header has 16-bit width and height and no resolution fields, so it always gets 96
        // dpi.
        if (headerSize == 12)
        {
            return ImageInfo.create(imageType, readUInt16LE(bytes, offset + 4),
                    readUInt16LE(bytes, offset + 6), DEFAULT_RESOLUTION, DEFAULT_RESOLUTION);
        }
        // A negative height marks a top-down DIB; the absolute value is the size either way.
        int width = Math.abs(readInt32LE(bytes, offset + 4));
        int height = Math.abs(readInt32LE(bytes, offset + 8));
        double hRes = DEFAULT_RESOLUTION;
        double vRes = DEFAULT_RESOLUTION;
        // Pixels per metre sit at 24 and 28 of the info header; 2835 gives 72 dpi, and zero or
        // negative values keep 96.
        if (bytes.length >= offset + 32)
        {
            int xPelsPerMeter = readInt32LE(bytes, offset + 24);
            int yPelsPerMeter = readInt32LE(bytes, offset + 28);
            if (xPelsPerMeter > 0 && yPelsPerMeter > 0)
            {
                hRes = xPelsPerMeter / INCHES_PER_METER;
                vRes = yPelsPerMeter / INCHES_PER_METER;
            }
        }
        return ImageInfo.create(imageType, width, height, hRes, vRes);
    }

    private static ImageInfo readTiffInfo(byte[] bytes)
    {
        // The first byte, 'I' or 'M', fixes the byte order for every later read.
        boolean little = bytes[0] == 'I';
        int ifd = readInt32(bytes, 4, little);
        int width = 0;
        int height = 0;
        double xRes = 0.0;
        double yRes = 0.0;
        int unit = 2;
        // Only the first IFD is read: a 2-byte count, then 12-byte entries; an entry running past
        // the end stops the scan.
        if (ifd > 0 && ifd + 2 <= bytes.length)
        {
            int count = readUInt16(bytes, ifd, little);
            for (int i = 0; i < count; i++)
            {
                int entry = ifd + 2 + i * 12;
                if (entry + 12 > bytes.length)
                {
                    break;
                }
                int tag = readUInt16(bytes, entry, little);
                int fieldType = readUInt16(bytes, entry + 2, little);
                switch (tag)
                {
                    case 256:
                        width = readTiffInt(bytes, entry, fieldType, little);
                        break;
                    case 257:
                        height = readTiffInt(bytes, entry, fieldType, little);
                        break;
                    case 282:
                        // A rational's 8 bytes do not fit the 4-byte value field, so the field
                        // holds the offset of the value.
                        xRes = readTiffRational(bytes, readInt32(bytes, entry + 8, little), little);
                        break;
                    case 283:
                        yRes = readTiffRational(bytes, readInt32(bytes, entry + 8, little), little);
                        break;
                    case 296:
                        unit = readTiffInt(bytes, entry, fieldType, little);
                        break;
                    default:
                        break;
                }
            }
        }
        // Unit 3 is the centimetre; 2, the default, the inch; 1 no absolute unit.
        if (unit == 3)
        {
            xRes *= 2.54;
            yRes *= 2.54;
        }
        else if (unit == 1)
        {
            xRes = 0.0;
            yRes = 0.0;
        }
        // Without resolution tags, or with unit 1, the resolution passed on stays 0 rather than
        // 96.
        return ImageInfo.create(TIFF, width, height, xRes, yRes);
    }

    private static int readTiffInt(byte[] bytes, int entry, int fieldType, boolean little)
    {
        // SHORT values sit in the first two bytes of the value field, LONG values fill it.
        return fieldType == 3 ? readUInt16(bytes, entry + 8, little) : readInt32(bytes, entry + 8, little);
    }

    private static double readTiffRational(byte[] bytes, int offset, boolean little)
    {
        if (offset < 0 || offset + 8 > bytes.length)
        {
            return 0.0;
        }
        long numerator = readInt32(bytes, offset, little) & 0xFFFFFFFFL;
        long denominator = readInt32(bytes, offset + 4, little) & 0xFFFFFFFFL;
        // Unsigned numerator over denominator, 0 when the denominator is 0: 300 over 1 gives
        // 300.0.
        return denominator == 0 ? 0.0 : (double) numerator / denominator;
    }

    /**
     * Reads only the first directory entry, at offset 6, whose width and height are single bytes;
     * further entries are ignored.
     */
    private static ImageInfo readIconInfo(byte[] bytes)
    {
        // The first entry gives the size; 0 stands for 256.
        int width = bytes[6] & 0xFF;
        int height = bytes[7] & 0xFF;
        return ImageInfo.create(ICO, width == 0 ? 256 : width, height == 0 ? 256 : height,
                DEFAULT_RESOLUTION, DEFAULT_RESOLUTION);
    }

    /**
     * A placeable WMF tells its frame in logical units and how many make an inch. A WMF without
     * that header is measured by its window extent, taken at 96 units per inch.
     */
    private static ImageInfo readWmfInfo(byte[] bytes)
    {
        // Signed 16-bit left, top, right and bottom at 6 to 12 and units per inch at 14; a frame
        // from 0 to 1440 at 1440 per inch is one inch wide.
        if (hasPlaceableHeader(bytes))
        {
            int left = readInt16LE(bytes, 6);
            int top = readInt16LE(bytes, 8);
            int right = readInt16LE(bytes, 10);
            int bottom = readInt16LE(bytes, 12);
            int inch = readUInt16LE(bytes, 14);
            return ImageInfo.createMetafile(WMF, left, top, right, bottom, inch, inch);
        }
        // Without the placeable header the window is taken as pixels at 96 dpi; a WMF that never
        // sets its window passes a 0 by 0 frame.
        int[] window = findWmfWindow(bytes, 0);
        return ImageInfo.createMetafile(WMF, window[0], window[1], window[0] + window[2],
                window[1] + window[3], DEFAULT_RESOLUTION, DEFAULT_RESOLUTION);
    }

    /**
     * The window origin and extent (x, y, width, height) the records of a WMF set, the last of
     * each winning.
     */
    private static int[] findWmfWindow(byte[] bytes, int offset)
    {
        int[] window = new int[4];
        // The header size in words at offset 2 locates the first record; a standard 9-word header
        // puts it at byte 18.
        int headerWords = readUInt16LE(bytes, offset + 2);
        int pos = offset + headerWords * 2;
        while (pos + 6 <= bytes.length)
        {
            long size = (readInt32LE(bytes, pos) & 0xFFFFFFFFL) * 2;
            int function = readUInt16LE(bytes, pos + 4);
            // META_EOF, a record shorter than its 6-byte head, or one running past the data ends
            // the walk.
            if (function == 0 || size < 6 || pos + size > bytes.length)
            {
                break;
            }
            // The parameters of SetWindowOrg and SetWindowExt come y first.
            if (function == 0x020B && size >= 10)
            {
                window[1] = readInt16LE(bytes, pos + 6);
                window[0] = readInt16LE(bytes, pos + 8);
            }
            else if (function == 0x020C && size >= 10)
            {
                // Extents may be negative to flip an axis; the absolute values give the size.
                window[3] = Math.abs(readInt16LE(bytes, pos + 6));
                window[2] = Math.abs(readInt16LE(bytes, pos + 8));
            }
            pos += (int) size;
        }
        return window;
    }

    /**
     * An EMF tells its bounds in device pixels and its frame in hundredths of a millimetre; the
     * reference device's size in pixels and millimetres gives its resolution.
     */
    private static ImageInfo readEmfInfo(byte[] bytes)
    {
        int frameLeft = readInt32LE(bytes, 24);
        int frameTop = readInt32LE(bytes, 28);
        int frameRight = readInt32LE(bytes, 32);
        int frameBottom = readInt32LE(bytes, 36);
        int devicePixelsX = readInt32LE(bytes, 72);
        int devicePixelsY = readInt32LE(bytes, 76);
        int deviceMillimetersX = readInt32LE(bytes, 80);
        int deviceMillimetersY = readInt32LE(bytes, 84);
        // Device pixels per millimetre times 25.4: 1920 pixels over 508 mm gives 96 dpi; missing
        // or non-positive sizes keep 96.
        double hRes = deviceMillimetersX > 0 && devicePixelsX > 0
                ? devicePixelsX * 25.4 / deviceMillimetersX : DEFAULT_RESOLUTION;
        double vRes = deviceMillimetersY > 0 && devicePixelsY > 0
                ? devicePixelsY * 25.4 / deviceMillimetersY : DEFAULT_RESOLUTION;
        // The frame is in 0.01 mm; converted to device pixels it gives the picture's frame.
        int left = (int) Math.round(frameLeft / 2540.0 * hRes);
        // Example: a frame from 0 to 2540 at 96 dpi becomes 0 to 96 device pixels.
        int top = (int) Math.round(frameTop / 2540.0 * vRes);
        int right = (int) Math.round(frameRight / 2540.0 * hRes);
        int bottom = (int) Math.round(frameBottom / 2540.0 * vRes);
        if (right == left && bottom == top)
        {
            // No frame: the bounds, which are inclusive, stand in for it.
            left = readInt32LE(bytes, 8);
            top = readInt32LE(bytes, 12);
            // Bounds of 0 to 99 thus make a 100-pixel frame.
            right = readInt32LE(bytes, 16) + 1;
            bottom = readInt32LE(bytes, 20) + 1;
        }
        return ImageInfo.createMetafile(EMF, left, top, right, bottom, hRes, vRes);
    }

    /**
     * A PICT frame is in points (72 per inch); a version 2 extended header gives the resolution
     * and the source rectangle instead.
     */
    private static ImageInfo readPictInfo(byte[] bytes)
    {
        int offset = getPictOffset(bytes);
        // The frame follows the 2-byte size field as big-endian top, left, bottom and right, in
        // points.
        int top = readInt16BE(bytes, offset + 2);
        int left = readInt16BE(bytes, offset + 4);
        int bottom = readInt16BE(bytes, offset + 6);
        int right = readInt16BE(bytes, offset + 8);
        double hRes = 72.0;
        double vRes = 72.0;
        // The extended header follows the 4-byte version 2 opcode at offset 10, so it starts 14
        // bytes into the picture.
        int header = offset + 14;
        // Opcode 0x0C00 with version -2 marks the extended header; 26 bytes hold it through its
        // source rectangle.
        if (bytes.length >= header + 26 && readUInt16BE(bytes, header) == 0x0C00
                && readInt16BE(bytes, header + 2) == -2)
        {
            // Resolutions are 16.16 fixed point: 0x00480000 / 65536 gives 72.0.
            double xRes = readInt32BE(bytes, header + 6) / 65536.0;
            double yRes = readInt32BE(bytes, header + 10) / 65536.0;
            if (xRes > 0 && yRes > 0)
            {
                hRes = xRes;
                vRes = yRes;
                // The source rectangle is at that resolution, so it replaces the point frame read
                // above; a non-positive resolution keeps the point frame at 72.
                top = readInt16BE(bytes, header + 14);
                left = readInt16BE(bytes, header + 16);
                bottom = readInt16BE(bytes, header + 18);
                right = readInt16BE(bytes, header + 20);
            }
        }
        return ImageInfo.createMetafile(PICT, left, top, right, bottom, hRes, vRes);
    }

    // ---------------------------------------------------------------------------------------
    // Metafile headers

    /**
     * True for a WMF without a placeable header, which does not tell its size.
     */
    public static boolean needsImageInfo(byte[] bytes)
    {
        return !hasPlaceableHeader(bytes) && isWmfHeader(bytes, 0);
    }

    /**
     * Gives a WMF without a placeable header one that places the frame of the info at its
     * resolution: the info's bounds become the frame in logical units, its horizontal resolution
     * the number of units per inch. Other data is returned as it is.
     */
    public static byte[] applyImageInfo(byte[] bytes, ImageInfo info) throws Exception
    {
        if (!needsImageInfo(bytes))
        {
            return bytes;
        }
        // The placeable header's units-per-inch field is 16 bits and must not be 0, so 96.4 dpi
        // becomes 96, and anything below 1 becomes 1.
        int inch = (int) Math.round(info.getHorizontalResolution());
        inch = Math.max(1, Math.min(0xFFFF, inch));
        ByteBuffer2 stream = new ByteBuffer2();
        LittleEndianWriter writer = new LittleEndianWriter(stream);
        // The original bytes follow unchanged, so the result is 22 bytes longer.
        writePlaceableHeader(writer, info.getLeft(), info.getTop(), info.getRight(), info.getBottom(), inch);
        writer.writeBytes(bytes);
        return stream.toByteArray();
    }

    private static void writePlaceableHeader(LittleEndianWriter writer, int left, int top, int right,
            int bottom, int inch) throws Exception
    {
        // Ten 16-bit words in file order: the key's low word first, a handle of 0, the frame, the
        // units per inch and 4 reserved bytes.
        int[] words = {
                PLACEABLE_KEY & 0xFFFF, PLACEABLE_KEY >>> 16, 0,
                left & 0xFFFF, top & 0xFFFF, right & 0xFFFF, bottom & 0xFFFF, inch & 0xFFFF, 0, 0 };
        // The checksum is the XOR of those ten words, written as the eleventh to complete the 22
        // bytes.
        int checksum = 0;
        for (int word : words)
        {
            checksum ^= word;
        }
        for (int word : words)
        {
            writer.writeShort(word);
        }
        writer.writeShort(checksum);
    }

    /**
     * The bytes of a metafile as the OfficeArt metafile blips keep them: a WMF loses its placeable
     * header, whose content the blip header holds; other data is returned as it is.
     */
    public static byte[] prepareMetafile(byte[] bytes)
    {
        if (hasPlaceableHeader(bytes))
        {
            // Once stripped, readWmfInfo no longer sees the frame and falls back to the window
            // extent, so measure before stripping.
            return Arrays.copyOfRange(bytes, PLACEABLE_HEADER_SIZE, bytes.length);
        }
        return bytes;
    }

    /**
     * The picture data as RTF writes it: a WMF without its placeable header, a PICT without its
     * file header; other data as it is.
     */
    public static byte[] getRtfPictureData(byte[] bytes)
    {
        // The PICT file header is tested before the placeable header; data with neither comes back
        // as the same array.
        if (isHeaderedMetafile(bytes))
        {
            return Arrays.copyOfRange(bytes, PICT_FILE_HEADER_SIZE, bytes.length);
        }
        return prepareMetafile(bytes);
    }

    /**
     * Where the picture proper starts in the data: behind the 512-byte file header of a PICT file,
     * else at 0.
     */
    public static int getRepairInfo(byte[] bytes)
    {
        return isHeaderedMetafile(bytes) ? PICT_FILE_HEADER_SIZE : 0;
    }

    /**
     * True when the picture proper does not start at the beginning of the data.
     */
    public static boolean needsRepair(byte[] bytes)
    {
        return getRepairInfo(bytes) > 0;
    }

    /**
     * The data from the offset getRepairInfo gave on.
     */
    public static byte[] repair(byte[] bytes, int offset)
    {
        // An offset of 0 or less returns the same array, not a copy.
        if (offset <= 0)
        {
            return bytes;
        }
        return Arrays.copyOfRange(bytes, offset, bytes.length);
    }

    /**
     * The text of the comment records of a metafile (MFCOMMENT escapes of a WMF, GDI comments of an
     * EMF), in order, each up to its first zero character. Data that is no metafile has none.
     */
    public static ArrayList<String> splitParts(byte[] bytes)
    {
        ArrayList<String> parts = new ArrayList<String>();
        if (isEmf(bytes))
        {
            int pos = 0;
            while (pos + 8 <= bytes.length)
            {
                int type = readInt32LE(bytes, pos);
                long size = readInt32LE(bytes, pos + 4) & 0xFFFFFFFFL;
                // EMF record sizes count bytes, unlike WMF; 8 bytes are the type and size alone.
                if (size < 8 || pos + size > bytes.length)
                {
                    break;
                }
                // EMR_GDICOMMENT: the data size, then the data.
                if (type == 70 && size >= 12)
                {
                    // The announced data size is capped at what the record holds after its 12
                    // bytes of type, size and data size.
                    int length = (int) Math.min(readInt32LE(bytes, pos + 8) & 0xFFFFFFFFL, size - 12);
                    parts.add(readAnsiString(bytes, pos + 12, length));
                }
                // Type 14 ends the metafile; records after it are ignored.
                if (type == 14)
                {
                    break;
                }
                pos += (int) size;
            }
        }
        else if (isWmf(bytes))
        {
            int offset = hasPlaceableHeader(bytes) ? PLACEABLE_HEADER_SIZE : 0;
            // Records start after the standard header, whose size in words sits at offset 2 of
            // that header, behind any placeable header.
            int pos = offset + readUInt16LE(bytes, offset + 2) * 2;
            while (pos + 6 <= bytes.length)
            {
                long size = (readInt32LE(bytes, pos) & 0xFFFFFFFFL) * 2;
                int function = readUInt16LE(bytes, pos + 4);
                if (function == 0 || size < 6 || pos + size > bytes.length)
                {
                    break;
                }
                // META_ESCAPE with the MFCOMMENT escape (15): the byte count, then the bytes.
                if (function == 0x0626 && size >= 10 && readUInt16LE(bytes, pos + 6) == 15)
                {
                    // The 16-bit byte count, capped at what remains after the record's 10 bytes of
                    // head, escape and count.
                    int length = (int) Math.min(readUInt16LE(bytes, pos + 8), size - 10);
                    parts.add(readAnsiString(bytes, pos + 10, length));
                }
                pos += (int) size;
            }
        }
        return parts;
    }

    private static String readAnsiString(byte[] bytes, int offset, int length)
    {
        int end = offset;
        // Stops at the first zero byte or at the length; ISO-8859-1 turns each byte into one
        // character, so no byte is rejected.
        while (end < offset + length && bytes[end] != 0)
        {
            end++;
        }
        return new String(bytes, offset, end - offset, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------------------------------
    // Bitmaps

    /**
     * Reads a packed DIB of the given length and returns it as a BMP file.
     */
    public static byte[] readBitmap(BinaryReader reader, int length) throws Exception
    {
        // readBytes fails on a short stream before any wrapping happens.
        return dibToBmp(readBytes(reader, length));
    }

    /**
     * Reads exactly count bytes; a negative count or too few bytes left is an error.
     */
    public static byte[] readBytes(BinaryReader reader, int count) throws Exception
    {
        if (count < 0)
        {
            throw new IllegalStateException("Invalid record length.");
        }
        byte[] bytes = reader.readBytes(count);
        if (bytes.length != count)
        {
            throw new IllegalStateException("Unexpected end of stream.");
        }
        return bytes;
    }

    /**
     * A BMP file for a packed DIB: the 14-byte file header with the offset of the pixels, then
     * the DIB.
     */
    static byte[] dibToBmp(byte[] dib) throws Exception
    {
        int headerSize = readInt32LE(dib, 0);
        // Pixels start after the file header, info header and colour table: a 40-byte header at 8
        // bits with no colour count gives 14 + 40 + 1024 = 1078.
        int bitsOffset = BMP_FILE_HEADER_SIZE + headerSize + getColorTableSize(dib);
        ByteBuffer2 stream = new ByteBuffer2();
        LittleEndianWriter writer = new LittleEndianWriter(stream);
        writer.writeByte((byte) 'B');
        writer.writeByte((byte) 'M');
        writer.writeInt(BMP_FILE_HEADER_SIZE + dib.length);
        // Two reserved 16-bit fields, both 0.
        writer.writeInt(0);
        // An offset past the data is capped at the file length, so it never points beyond the
        // file.
        writer.writeInt(Math.min(bitsOffset, BMP_FILE_HEADER_SIZE + dib.length));
        writer.writeBytes(dib);
        return stream.toByteArray();
    }

    /**
     * The size of the colour table (and bit masks) between the info header and the pixels of a
     * packed DIB.
     */
    static int getColorTableSize(byte[] dib)
    {
        int headerSize = readInt32LE(dib, 0);
        if (headerSize == 12)
        {
            int bitCount = readUInt16LE(dib, 10);
            // Core headers use 3-byte colour entries and always a full table: 8 bits give 768
            // bytes.
            return bitCount <= 8 ? (1 << bitCount) * 3 : 0;
        }
        int bitCount = readUInt16LE(dib, 14);
        int compression = readInt32LE(dib, 16);
        // The colour count at 32 is read only when the data reaches it; otherwise the full table
        // is assumed.
        int colorsUsed = dib.length >= 36 ? readInt32LE(dib, 32) : 0;
        long size = computeDataSize(compression, (short) bitCount, colorsUsed);
        // Version 4 and 5 headers hold the masks themselves.
        if ((compression == 3 || compression == 6) && headerSize > 40)
        {
            // Example: a 108-byte header with compression 3 at 16 bits gets 12 from
            // computeDataSize, less 12, so 0.
            size -= compression == 3 ? 12 : 16;
        }
        return (int) Math.max(0, size);
    }

    /**
     * The size in bytes of the colour table of a DIB with a BITMAPINFOHEADER: the bit masks of
     * BI_BITFIELDS (3) or BI_ALPHABITFIELDS (6), then four bytes per colour; a bitmap of up to 8
     * bits per pixel that names no colour count has a full table.
     */
    public static long computeDataSize(int compression, short bitsPerPixel, int numColors)
    {
        long size = 0;
        if (compression == 3)
        {
            size += 12;
        }
        else if (compression == 6)
        {
            size += 16;
        }
        // The count is treated as unsigned; 4 bits with count 0 get 16 entries, 64 bytes, while 24
        // bits with count 0 get none.
        long colors = numColors & 0xFFFFFFFFL;
        if (colors == 0 && bitsPerPixel > 0 && bitsPerPixel <= 8)
        {
            colors = 1L << bitsPerPixel;
        }
        return size + colors * 4;
    }

    /**
     * Reads the DIB of an icon entry and returns it as a BMP file. The DIB of an icon is twice as
     * high as the icon, for the colour bits and the transparency mask after them; the BMP keeps the
     * colour bits only. A 32-bit icon keeps its alpha channel; others are opaque.
     */
    public static byte[] readIconBitmap(BinaryReader reader, int length, int width, int height) throws Exception
    {
        byte[] dib = readBytes(reader, length);
        int headerSize = readInt32LE(dib, 0);
        // Core headers are wrapped unchanged, mask and doubled height included.
        if (headerSize < 40)
        {
            return dibToBmp(dib);
        }
        int bitCount = readUInt16LE(dib, 14);
        // A positive width in the DIB overrides the argument; the height argument is always used,
        // since the DIB's own height is doubled.
        int dibWidth = readInt32LE(dib, 4);
        if (dibWidth > 0)
        {
            width = dibWidth;
        }
        int colorTable = getColorTableSize(dib);
        // Rows pad to 4 bytes: 16 pixels at 4 bits give (64 + 31) / 32 * 4 = 8, so a 16 by 16 icon
        // keeps 128 bytes of colour bits.
        int stride = ((width * bitCount + 31) / 32) * 4;
        int bitsLength = stride * height;
        int available = dib.length - headerSize - colorTable;
        // Capped at the bytes actually present after the header and colour table, and never
        // negative.
        bitsLength = Math.max(0, Math.min(bitsLength, available));
        byte[] result = new byte[headerSize + colorTable + bitsLength];
        System.arraycopy(dib, 0, result, 0, headerSize + colorTable);
        System.arraycopy(dib, headerSize + colorTable, result, headerSize + colorTable, bitsLength);
        // Rewriting the height makes the BMP as high as the icon, not twice as high, and the mask
        // bytes after the colour bits are dropped.
        writeInt32LE(result, 4, width);
        writeInt32LE(result, 8, height);
        // Image size: only the colour bits remain.
        writeInt32LE(result, 20, bitsLength);
        return dibToBmp(result);
    }

    /**
     * A BMP file for the bits of a device-dependent bitmap, as RTF \wbitmap holds them: rows of
     * widthBytes bytes from the top, planes of bitsPerPixel bits each. One and eight bit bitmaps get
     * a black to white grey scale, four bit ones the standard VGA colours.
     */
    public static byte[] createBmp(int width, int height, int pixelsPerMeterX, int pixelsPerMeterY,
            int planes, int bitsPerPixel, int widthBytes, byte[] bits) throws Exception
    {
        // Planes multiply the bits per pixel, with 0 or fewer planes counting as one; products
        // other than 1, 4, 8, 16, 24 or 32 are rejected.
        int bitCount = Math.max(1, planes) * bitsPerPixel;
        if (!isValidBitCount(bitCount))
        {
            throw new IllegalArgumentException("Unsupported bitmap format.");
        }
        // BMP rows pad to 4 bytes: width 10 at 1 bit gives a stride of 4.
        int stride = ((width * bitCount + 31) / 32) * 4;
        int[] palette = createPalette(bitCount);
        int paletteSize = palette.length * 4;
        // File header 14, info header 40, then 4 bytes per palette colour: 8 bits give 14 + 40 +
        // 1024 = 1078.
        int bitsOffset = BMP_FILE_HEADER_SIZE + 40 + paletteSize;
        int imageSize = stride * height;
        ByteBuffer2 stream = new ByteBuffer2();
        LittleEndianWriter writer = new LittleEndianWriter(stream);
        writer.writeByte((byte) 'B');
        writer.writeByte((byte) 'M');
        writer.writeInt(bitsOffset + imageSize);
        writer.writeInt(0);
        writer.writeInt(bitsOffset);
        writer.writeInt(40);
        writer.writeInt(width);
        writer.writeInt(height);
        writer.writeShort(1);
        writer.writeShort(bitCount);
        writer.writeInt(0);
        writer.writeInt(imageSize);
        writer.writeInt(pixelsPerMeterX);
        writer.writeInt(pixelsPerMeterY);
        // The colours-used field names the palette length, 0 for 16, 24 and 32 bits, which have
        // none.
        writer.writeInt(palette.length);
        writer.writeInt(0);
        for (int color : palette)
        {
            writer.writeInt(color);
        }
        // The device bitmap runs from the top down, a BMP from the bottom up.
        byte[] row = new byte[stride];
        // At most one stride is copied per row: a widthBytes of 10 with a stride of 4 drops the
        // last 6 bytes, a smaller one leaves zero padding.
        int rowBytes = Math.min(stride, Math.max(0, widthBytes));
        for (int y = height - 1; y >= 0; y--)
        {
            Arrays.fill(row, (byte) 0);
            int start = y * widthBytes;
            // Rows beyond the end of a short bits array are written as zeros.
            int count = Math.max(0, Math.min(rowBytes, bits.length - start));
            if (start < bits.length && count > 0)
            {
                System.arraycopy(bits, start, row, 0, count);
            }
            writer.writeBytes(row);
        }
        return stream.toByteArray();
    }

    private static int[] createPalette(int bitCount)
    {
        // 1 bit gives black then white, 8 bits 256 greys with i in each channel, and 16 bits and
        // more no palette.
        switch (bitCount)
        {
            case 1:
                return new int[] { 0x000000, 0xFFFFFF };
            case 4:
                return new int[] {
                        0x000000, 0x800000, 0x008000, 0x808000, 0x000080, 0x800080, 0x008080, 0xC0C0C0,
                        0x808080, 0xFF0000, 0x00FF00, 0xFFFF00, 0x0000FF, 0xFF00FF, 0x00FFFF, 0xFFFFFF };
            case 8:
            {
                int[] palette = new int[256];
                for (int i = 0; i < 256; i++)
                {
                    palette[i] = (i << 16) | (i << 8) | i;
                }
                return palette;
            }
            default:
                return new int[0];
        }
    }

    /**
     * A WMF that draws the bitmap, as RTF writes a BMP: a placeable header at the bitmap's
     * resolution, the window set to its pixel size and one StretchDIB record.
     */
    public static byte[] convertToWmf(byte[] bmp) throws Exception
    {
        if (getImageType(bmp) != BMP)
        {
            throw new IllegalArgumentException("Only BMP images can be converted to WMF.");
        }
        ImageInfo info = readImageInfo(bmp, BMP);
        int width = info.getWidthPixels();
        int height = info.getHeightPixels();
        // The DIB is the BMP minus its 14-byte file header, which the StretchDIB record carries as
        // it is.
        byte[] dib = Arrays.copyOfRange(bmp, BMP_FILE_HEADER_SIZE, bmp.length);
        // The units per inch follow the bitmap's horizontal resolution clamped to 1..65535, so the
        // WMF keeps the bitmap's printed size.
        int inch = Math.max(1, Math.min(0xFFFF, (int) Math.round(info.getHorizontalResolution())));

        WmfBuilder wmf = new WmfBuilder();
        wmf.record(0x0103, 8);                          // SetMapMode(MM_ANISOTROPIC)
        wmf.record(0x020B, 0, 0);                       // SetWindowOrg
        // WMF parameters come in reverse order, y before x, so the extent is written height first.
        wmf.record(0x020C, height, width);              // SetWindowExt
        // StretchDIB: raster operation SRCCOPY, colour usage, source and destination rectangles.
        int[] parameters = { 0x0020, 0x00CC, 0, height, width, 0, 0, height, width, 0, 0 };
        // The raster operation's two words low first, colour usage 0, then source height, width, y
        // and x, then destination height, width, y and x; both rectangles cover the whole bitmap.
        wmf.record(0x0F43, parameters, dib);

        ByteBuffer2 stream = new ByteBuffer2();
        LittleEndianWriter writer = new LittleEndianWriter(stream);
        // The frame equals the pixel size: a 200-pixel-wide bitmap at 96 dpi becomes a WMF 200 /
        // 96 inch wide.
        writePlaceableHeader(writer, 0, 0, width, height, inch);
        writer.writeBytes(wmf.toByteArray());
        return stream.toByteArray();
    }

    /**
     * A WMF without a placeable header that frames a picture of the given size in twips: the
     * window is the size, and a grey rectangle outlines it.
     */
    public static byte[] createPlaceholderWmf(int widthTwips, int heightTwips) throws Exception
    {
        // Clamped to 1..32767 because window extents are signed 16-bit values.
        int width = Math.max(1, Math.min(0x7FFF, widthTwips));
        int height = Math.max(1, Math.min(0x7FFF, heightTwips));
        WmfBuilder wmf = new WmfBuilder();
        wmf.record(0x0103, 8);                          // SetMapMode(MM_ANISOTROPIC)
        wmf.record(0x020B, 0, 0);                       // SetWindowOrg
        wmf.record(0x020C, height, width);              // SetWindowExt
        // CreatePenIndirect: solid, width 1, grey (COLORREF 0x00808080 as two words).
        wmf.record(0x02FA, 0, 1, 0, 0x8080, 0x0080);
        // Objects take table indices in creation order, so the pen is 0 and the brush 1.
        wmf.record(0x012D, 0);                          // SelectObject(pen)
        // CreateBrushIndirect: BS_NULL, so the rectangle is not filled.
        wmf.record(0x02FC, 1, 0, 0, 0);
        wmf.record(0x012D, 1);                          // SelectObject(brush)
        // Right and bottom are one less than the extent, so the outline stays inside the window.
        wmf.record(0x041B, height - 1, width - 1, 0, 0); // Rectangle(bottom, right, top, left)
        return wmf.toByteArray();
    }

    /**
     * Collects the records of a WMF and writes them after the header, with the size and the
     * largest record filled in and the end-of-file record added.
     */
    private static final class WmfBuilder
    {
        private final ByteArrayOutputStream records = new ByteArrayOutputStream();
        /**
         * Starts at 3, the size of the end-of-file record toByteArray adds.
         */
        private int maxRecordWords = 3;
        /**
         * Counts the pen and brush creation records for the header's object count.
         */
        private int objectCount;

        void record(int function, int... parameters)
        {
            record(function, parameters, null);
        }

        void record(int function, int[] parameters, byte[] data)
        {
            int dataLength = data == null ? 0 : data.length;
            // 3 words for size and function, one per parameter, and the data rounded up to whole
            // words: a 41-byte DIB adds 21 words and one zero pad byte.
            int words = 3 + parameters.length + (dataLength + 1) / 2;
            maxRecordWords = Math.max(maxRecordWords, words);
            if (function == 0x02FA || function == 0x02FC)
            {
                objectCount++;
            }
            writeInt(words);
            writeShort(function);
            for (int parameter : parameters)
            {
                writeShort(parameter);
            }
            if (data != null)
            {
                records.write(data, 0, data.length);
                if ((data.length & 1) != 0)
                {
                    records.write(0);
                }
            }
        }

        /**
         * Each call appends another end-of-file record to the same buffer, so it is called once
         * per builder.
         */
        byte[] toByteArray()
        {
            // The end-of-file record.
            writeInt(3);
            writeShort(0);
            byte[] body = records.toByteArray();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // The total counts the 9-word header and every record including the end one: a body of
            // only the end record gives 9 + 3 = 12 words.
            int totalWords = 9 + body.length / 2;
            // Header words: type 1, header size 9, version 0x0300, the total size as low and high
            // words, the object count, the largest record as low and high words, and 0 members.
            int[] header = { 1, 9, 0x0300, totalWords & 0xFFFF, totalWords >>> 16, objectCount,
                    maxRecordWords & 0xFFFF, maxRecordWords >>> 16, 0 };
            for (int word : header)
            {
                result.write(word & 0xFF);
                result.write((word >>> 8) & 0xFF);
            }
            result.write(body, 0, body.length);
            return result.toByteArray();
        }

        private void writeShort(int value)
        {
            records.write(value & 0xFF);
            records.write((value >>> 8) & 0xFF);
        }

        private void writeInt(int value)
        {
            // 32-bit values go low word first, as the WMF size fields are stored.
            writeShort(value & 0xFFFF);
            writeShort(value >>> 16);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Decoding and conversion

    /**
     * True when the picture has transparent or translucent pixels. Metafiles and data that does
     * not decode have none.
     */
    public static boolean hasTransparency(byte[] bytes) throws Exception
    {
        // Cheap header checks come first, so only data whose header allows transparency is
        // decoded.
        if (bytes == null || isMetafile(bytes) || getPictOffset(bytes) >= 0 || !hasAlphaChannel(bytes))
        {
            return false;
        }
        BufferedImage image;
        try
        {
            // A decode failure counts as no transparency instead of propagating.
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        }
        catch (Exception e)
        {
            return false;
        }
        if (image == null || !image.getColorModel().hasAlpha())
        {
            return false;
        }
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                // Any pixel with alpha below 255 answers true at once; a fully opaque image is
                // scanned to its last pixel.
                if ((image.getRGB(x, y) >>> 24) != 0xFF)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the header allows transparent pixels: PNG with an alpha channel or a transparent
     * colour, GIF, TIFF, icons and BMP of 32 bits.
     */
    private static boolean hasAlphaChannel(byte[] bytes)
    {
        switch (getImageType(bytes))
        {
            case PNG:
            {
                // The IHDR colour type is at 25: 4 is grey with alpha, 6 colour with alpha; other
                // types may still carry transparency in a tRNS chunk.
                int colorType = bytes.length > 25 ? bytes[25] & 0xFF : 0;
                return colorType == 4 || colorType == 6 || containsChunk(bytes, "tRNS");
            }
            case BMP:
                // Only info headers of 40 bytes or more at 32 bits qualify; core headers never do.
                return readInt32LE(bytes, BMP_FILE_HEADER_SIZE) >= 40
                        && readUInt16LE(bytes, BMP_FILE_HEADER_SIZE + 14) == 32;
            case GIF:
            case TIFF:
            case ICO:
                return true;
            case UNKNOWN:
                // Unrecognised but non-empty data might be any decodable format, so the answer is
                // left to decoding.
                return bytes != null && bytes.length > 0;
            default:
                return false;
        }
    }

    private static boolean containsChunk(byte[] bytes, String name)
    {
        int pos = 8;
        while (pos + 8 <= bytes.length)
        {
            int length = readInt32BE(bytes, pos);
            if (length < 0)
            {
                return false;
            }
            String type = new String(bytes, pos + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            if (name.equals(type))
            {
                return true;
            }
            // tRNS comes before the image data, so the walk stops at IDAT or IEND.
            if ("IDAT".equals(type) || "IEND".equals(type))
            {
                return false;
            }
            pos += 12 + length;
        }
        return false;
    }

    /**
     * True when a wrap outline cannot be traced from the picture's pixels, so that its bounds serve
     * as the outline: metafiles, data that does not decode and pictures without transparency.
     */
    public static boolean useBoundsAsWrap(byte[] bytes)
    {
        // The same header tests hasTransparency starts with, without decoding; a header allowing
        // transparency gives false here even when every pixel turns out opaque.
        return bytes == null || isMetafile(bytes) || getPictOffset(bytes) >= 0 || !hasAlphaChannel(bytes);
    }

    /**
     * The picture as a PNG: a format the decoder reads is decoded and encoded again.
     */
    public static byte[] convertToSupportedFormat(byte[] bytes) throws Exception
    {
        return encodePng(bytes);
    }

    /**
     * Data in a format that is not kept as it is, converted to PNG. The content type names the
     * format in the error when the data does not decode.
     */
    public static byte[] convert(byte[] bytes, String contentType) throws Exception
    {
        try
        {
            return encodePng(bytes);
        }
        catch (Exception e)
        {
            // The message names the given content type, and the decode failure is kept as the
            // cause.
            throw new IllegalStateException("Cannot convert image of type '" + contentType + "'.", e);
        }
    }

    private static byte[] encodePng(byte[] bytes) throws Exception
    {
        // The bitmap and the stream are released in finally blocks, even when saving fails.
        Bitmap bitmap = new Bitmap(bytes);
        try
        {
            ByteBuffer2 stream = new ByteBuffer2();
            try
            {
                bitmap.save(stream, PNG);
                return stream.toByteArray();
            }
            finally
            {
                stream.close();
            }
        }
        finally
        {
            bitmap.dispose();
        }
    }

    /**
     * Renders a metafile to a PNG of its own size at 96 dpi.
     */
    public static byte[] convertToPng(byte[] metafile) throws Exception
    {
        ImageInfo info = readImageInfo(metafile);
        float widthPoints = (float) info.getWidthPoints();
        float heightPoints = (float) info.getHeightPoints();
        // Points become pixels at 96 dpi, rounded up and at least 1: 72 points give 96 pixels,
        // 10.5 points give 14.
        int width = Math.max(1, (int) Math.ceil(widthPoints * DEFAULT_RESOLUTION / 72.0));
        int height = Math.max(1, (int) Math.ceil(heightPoints * DEFAULT_RESOLUTION / 72.0));

        // The canvas source spans the picture from 0,0 at its size in points; setScale below maps
        // those points to pixels.
        ImageCanvasSource source = new ImageCanvasSource(FixedPoint.pack(0.0F, 0.0F),
                FloatUtil.packFloats(widthPoints, heightPoints), metafile);
        Bitmap bitmap = new Bitmap(width, height, (float) DEFAULT_RESOLUTION, (float) DEFAULT_RESOLUTION);
        try
        {
            GraphicsContext context = new GraphicsContext(bitmap);
            try
            {
                context.initialize();
                context.enableAntiAliasing();
                context.setScale((float) (DEFAULT_RESOLUTION / 72.0));
                LayoutRenderer renderer = new LayoutRenderer(null,
                        new RenderOptions(FontManager.getInstance()), null);
                renderer.render(source, context);
            }
            finally
            {
                context.dispose();
            }
            ByteBuffer2 stream = new ByteBuffer2();
            try
            {
                bitmap.save(stream, PNG);
                return stream.toByteArray();
            }
            finally
            {
                stream.close();
            }
        }
        finally
        {
            bitmap.dispose();
        }
    }

    /**
     * Renders the metafile in the stream, from its start, to a PNG.
     */
    public static byte[] convertToPng(InputSource stream) throws Exception
    {
        // Rewinding first means a stream already read still yields the whole metafile.
        stream.setPosition(0L);
        return convertToPng(NodeUtils.readAllBytes(stream));
    }

    // ---------------------------------------------------------------------------------------
    // Stock pictures

    private static byte[] noImageBytes;
    /**
     * Built on first request and kept for the life of the class; only the synchronized getters
     * write them.
     */
    private static byte[] blankImageBytes;
    private static byte[] bulletImageBytes;

    /**
     * The picture that stands in for one that is missing or cannot be read: a white square with a
     * grey frame and a red cross, as a PNG.
     */
    public static synchronized byte[] getNoImageBytes() throws Exception
    {
        // Built once under the class lock; callers get the cached array itself, so changing it
        // changes the picture that later callers and isPlaceholder see.
        if (noImageBytes == null)
        {
            final int size = 40;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            try
            {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, size, size);
                g.setColor(Color.GRAY);
                g.drawRect(0, 0, size - 1, size - 1);
                g.setColor(new Color(0xD0, 0x10, 0x10));
                g.setStroke(new BasicStroke(3.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                // The cross runs from 12 to 27 on both axes, inset equally from each side of the
                // 40-pixel square.
                g.drawLine(12, 12, size - 13, size - 13);
                g.drawLine(size - 13, 12, 12, size - 13);
            }
            finally
            {
                g.dispose();
            }
            noImageBytes = toPng(image);
        }
        return noImageBytes;
    }

    /**
     * A stream over the placeholder picture.
     */
    public static InputSource createNoImageStream() throws Exception
    {
        return new ByteBuffer2(getNoImageBytes());
    }

    /**
     * True when the data is the placeholder picture.
     */
    public static boolean isPlaceholder(byte[] bytes) throws Exception
    {
        // Compares content with the cached placeholder, which the first call builds.
        return bytes != null && Arrays.equals(bytes, getNoImageBytes());
    }

    /**
     * A fully transparent one-pixel PNG.
     */
    public static synchronized byte[] createBlankImage() throws Exception
    {
        if (blankImageBytes == null)
        {
            // A new TYPE_INT_ARGB image starts all zero, so its one pixel is fully transparent.
            blankImageBytes = toPng(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
        }
        return blankImageBytes;
    }

    /**
     * The picture of a new picture bullet: a black dot on a transparent square, as a PNG stream.
     */
    public static synchronized InputSource getDefaultBulletImage() throws Exception
    {
        if (bulletImageBytes == null)
        {
            final int size = 16;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            try
            {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(Color.BLACK);
                // A 10-pixel circle inset 3 pixels on each side.
                g.fillOval(3, 3, size - 6, size - 6);
            }
            finally
            {
                g.dispose();
            }
            bulletImageBytes = toPng(image);
        }
        // Each call gets a new stream over the shared cached bytes.
        return new ByteBuffer2(bulletImageBytes);
    }

    private static byte[] toPng(BufferedImage image) throws Exception
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer handles the format.
        if (!ImageIO.write(image, "png", output))
        {
            throw new IllegalStateException("No PNG encoder is available.");
        }
        return output.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    // Byte order helpers

    static int readUInt16LE(byte[] b, int offset)
    {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8);
    }

    static int readInt16LE(byte[] b, int offset)
    {
        // The cast to short sign-extends: 0xFFFF gives -1.
        return (short) readUInt16LE(b, offset);
    }

    static int readInt32LE(byte[] b, int offset)
    {
        // Each byte is masked before shifting, so sign extension of a lower byte cannot set higher
        // bits.
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) | ((b[offset + 2] & 0xFF) << 16)
                | ((b[offset + 3] & 0xFF) << 24);
    }

    static void writeInt32LE(byte[] b, int offset, int value)
    {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >>> 8);
        b[offset + 2] = (byte) (value >>> 16);
        b[offset + 3] = (byte) (value >>> 24);
    }

    static int readUInt16BE(byte[] b, int offset)
    {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    static int readInt16BE(byte[] b, int offset)
    {
        return (short) readUInt16BE(b, offset);
    }

    static int readInt32BE(byte[] b, int offset)
    {
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
                | (b[offset + 3] & 0xFF);
    }

    private static int readUInt16(byte[] b, int offset, boolean little)
    {
        // Picks the byte order found in a TIFF header.
        return little ? readUInt16LE(b, offset) : readUInt16BE(b, offset);
    }

    private static int readInt32(byte[] b, int offset, boolean little)
    {
        return little ? readInt32LE(b, offset) : readInt32BE(b, offset);
    }
}
