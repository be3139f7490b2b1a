/*
 * Combines several independent jobs: empty visitor callbacks, pixel and colour conversion on
 * BufferedImage, image scaling, reading typed value arrays from a ByteOrderReader, and a small
 * link record made of a RectF, a target, an anchor and an index. Every image helper that allocates
 * an image builds it as TYPE_INT_ARGB. scaleImage picks progressive doubling, a single bilinear
 * pass, or NodeUtils.resizeImage. readTagValue turns a field type code and a count into a typed
 * array, which getIntValue, getIntPair, getLongPair and toIntArray read back later. When the link
 * constructor gets a hash link, it stores an internal, normalized bookmark target.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageUtil
{
    /**
     * Leaves every link field at its Java default: null type, target and anchor, mInternal false
     * and mIndex 0.
     */
    public ImageUtil()
    {
    }

    // Visitor callbacks; the default implementations do nothing.
    public void visitSection(PageCanvas pageCanvas) throws Exception{}
    public void leaveSection(PageCanvas pageCanvas) throws Exception{}

    public void visitParagraph(DrawCanvas paragraph) throws Exception{}
    public void leaveParagraph(DrawCanvas paragraph) throws Exception{}

    public void visitAnnotation(Annotation annotation) throws Exception{}

    public void visitFieldEnd(FieldEnd fieldEnd) throws Exception{ }
    public void visitField(FieldStart fieldStart) throws Exception{}
    public void visitRun(BookmarkName bookmarkName) throws Exception{}
    public void visitHeading(Heading heading) throws Exception{}
    public void visitNote(LabelNode footnote) throws Exception{}
    public void visitMath(DrawingRun run) throws Exception{ }
    /**
     * Among the callbacks, this is the one that returns a value, and by default it returns true.
     */
    public boolean visitBlock(ValueNode dataRun) throws Exception{ return true; }
    public void visitShape(Shape2 shape) throws Exception{}
    public void leaveShape(Shape2 shape) throws Exception{}

    public void visitSymbol(AttributedRun run) throws Exception{}
    public void leaveSymbol(AttributedRun run) throws Exception{}

    public void visitTable(ShapeNode table) throws Exception{ }
    public void visitRow(ImageCanvasSource row) throws Exception{ }

    /**
     * Maps one colour component of 5, 6, 8 or 16 bits onto 0..255. For 5 bits, 31 gives 256*31/31
     * = 256, which is clamped to 255, and 16 gives 132.1, truncated to 132. For 16 bits only the
     * high byte is kept, so 0xABCD becomes 0xAB. Any other size throws
     * UnsupportedOperationException.
     */
    static int scaleComponent(int value, int bitsPerComponent)
    {
        int destValue;

        switch (bitsPerComponent)
        {
            case 5:
                destValue = (int)Math.min(256.0 * value / 31, 255);
                break;
            case 6:
                destValue = (int)Math.min(256.0 * value / 63, 255);
                break;
            case 8:
                destValue = value;
                break;
            case 16:
                destValue = (value >> 8) & 0xff;
                break;
            default:
                throw new UnsupportedOperationException("Don't know how to handle this color component size.");
        }
        return (destValue);
    }


    /**
     * Copies rows of packed bytes into an int-backed image that has 3 or 4 components. The first
     * source byte of a pixel lands in the low byte of the int, and the third lands in bits 16 to
     * 23. Source rows start at multiples of lineLength, which is the row size in bits rounded up
     * to 32 and then given in bytes. For example, 24 bits per pixel and width 5 give
     * 4*((120+31)/32) = 16 bytes per row, of which 15 hold pixel data.
     */
    static void setPixels(BufferedImage image, byte[] pixels, int pixelFormat)
    {
        int components = image.getColorModel().getNumComponents(); // 3-RGB or 4-ARGB
        if (components != 3 && components != 4)
            throw new UnsupportedOperationException(
                    "setPixels doesn't support BufferedImage type=" + image.getType() +
                        " raster=" + image.getRaster() + " pixelFormat=" + pixelFormat);

        int imgType = image.getRaster().getDataBuffer().getDataType();
        if (imgType != DataBuffer.TYPE_INT)
            throw new UnsupportedOperationException(
                    "setPixels doesn't support dataType=" + imgType);

        int[] imgData = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        int width = image.getWidth();
        int height = image.getHeight();
        // Bytes per row of real pixel data; the inner loop stops here, so any row padding up to
        // lineLength is skipped.
        int stride = components * width;
        int lineLength = 4 * ((NodeUtils.getBitsPerPixel(pixelFormat) * width + 31) / 32);
        int offset = 0;
        // pix[3] starts at 255 and is never overwritten with three components, so those pixels
        // come out fully opaque.
        int[] pix = new int[]{0, 0, 0, 255};

        for (int y = 0; y < height; y++)
        {
            int idx = y * lineLength;
            int x = 0;
            while (x < lineLength && (x + components) <= stride)
            {
                int sidx = idx + x;
                for (int i = 0; i < components; i++)
                    pix[i] = (pixels[sidx + i]) & 0xff;
                // offset runs on across rows without gaps, so the destination gets exactly one int
                // per pixel in row order.
                imgData[offset++] = (pix[3] & 0xff) << 24 | (pix[2] & 0xff) << 16 |
                        (pix[1] & 0xff) << 8 | (pix[0] & 0xff);
                x += components;
            }
        }
    }

    static void cmykToRgb(int[] rgba)
    {
        // Converts CMYK components in place to RGB, scaling each inverted component by the inverted K.
        int k = rgba[3];
        // k is read before rgba[3] is overwritten below. For example, C=0, M=255, Y=255, K=0 gives
        // R=255, G=0, B=0.
        rgba[0] = (int)(((255.0f - k) * (255.0f - rgba[0])) / 255.0f);
        rgba[1] = (int)(((255.0f - k) * (255.0f - rgba[1])) / 255.0f);
        rgba[2] = (int)(((255.0f - k) * (255.0f - rgba[2])) / 255.0f);
        rgba[3] = 255;
    }

    /**
     * Scales the source rectangle onto the target rectangle, each given by its two corners. Any
     * exception is logged rather than rethrown, and the Graphics2D is disposed in every case.
     */
    static void drawImageRegion(BufferedImage source, Rect sourceRect, BufferedImage target, Rect targetRect)
    {
        Graphics2D g2d = target.createGraphics();
        try
        {
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            g2d.drawImage(source,
                    targetRect.getLeft(), targetRect.getTop(), targetRect.getRight(), targetRect.getBottom(),
                    sourceRect.getLeft(), sourceRect.getTop(), sourceRect.getRight(), sourceRect.getBottom(),
                    null);
        }
        catch (Exception ex)
        {
            Log.error(ex);
        }
        finally
        {
            g2d.dispose();
        }
    }



    /**
     * The result is always TYPE_INT_ARGB, whatever imageType says.
     */
    static BufferedImage copyImage(BufferedImage source, int imageType)
    {
        BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D sourceG = result.createGraphics();
        sourceG.drawImage(source, 0, 0, source.getWidth(), source.getHeight(), null);
        sourceG.dispose();
        return result;
    }


    /**
     * Negative sizes are taken as their absolute value, and a zero size returns the input
     * unchanged. Only growth in both dimensions takes the progressive or bilinear path; for
     * example, 100x50 to 300x100 (scales 3 and 2) grows, while 100x50 to 300x40 (height scale 0.8)
     * goes to NodeUtils.resizeImage.
     */
    static BufferedImage scaleImage(BufferedImage image, int destWidth, int destHeight, boolean allowProgressive)
    {
        BufferedImage progressive = image;
        destWidth = Math.abs(destWidth);
        destHeight = Math.abs(destHeight);
        if (destWidth == 0 || destHeight == 0)
            return progressive;

        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        // Avoid unnecesary copy
        if (srcWidth == destWidth && srcHeight == destHeight)
            return (image.getType() == BufferedImage.TYPE_INT_ARGB) ? image : copyImage(image, BufferedImage.TYPE_INT_ARGB);

        double widthScale = (float)destWidth / srcWidth;
        double heightScale = (float)destHeight / srcHeight;
        if (widthScale > 1.0f && heightScale > 1.0f)
            progressive = allowProgressive ? scaleProgressive(image, BufferedImage.TYPE_INT_ARGB, destWidth, destHeight)
                    : scaleBilinear(image, BufferedImage.TYPE_INT_ARGB, destWidth, destHeight);
        else
            progressive = NodeUtils.resizeImage(image, destWidth, destHeight);
        return progressive;
    }


    private static BufferedImage scaleBilinear(BufferedImage source, int imageType, int destWidth, int destHeight)
    {
        BufferedImage result = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D sourceG = result.createGraphics();
        sourceG.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        sourceG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        sourceG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        sourceG.drawImage(source, 0, 0, destWidth, destHeight, null);
        sourceG.dispose();
        return result;
    }


    /**
     * Doubles the image without rendering hints until the next doubling would reach either target
     * side, then makes one bilinear pass. For 100x50 to 500x300 it draws 200x100 and 400x200,
     * stops because 800 is not below 500, and scales 400x200 to 500x300.
     */
    private static BufferedImage scaleProgressive(BufferedImage source, int imageType, int destWidth, int destHeight)
    {
        if (source.getWidth() == destWidth && source.getHeight() == destHeight)
            return source;

        BufferedImage progressive = source;
        int w = source.getWidth() << 1;
        int h = source.getHeight() << 1;

        // Doubles the size step by step while both dimensions stay below the target.
        while (w < destWidth && h < destHeight)
        {
            BufferedImage newTarget = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D sourceG = newTarget.createGraphics();
            sourceG.drawImage(progressive, 0, 0, w, h, null);
            sourceG.dispose();
            w <<= 1;
            h <<= 1;
            progressive = newTarget;
        }

        BufferedImage result = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D sourceG = result.createGraphics();
        sourceG.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        sourceG.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        sourceG.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        sourceG.drawImage(progressive, 0, 0, destWidth, destHeight, null);
        sourceG.dispose();
        return result;
    }


    /**
     * Upper bound on the first allocation for a value array, however large the declared count is.
     */
    private static final int READ_CHUNK = 8192;

    /**
     * A negative count throws IOException; otherwise the first capacity is min(count, 8192), and a
     * count of zero gives an empty array.
     */
    private static int initialCapacity(int numValues) throws IOException
    {
        if (numValues < 0)
            throw new IOException("Invalid tag value count: " + numValues);
        return Math.min(numValues, READ_CHUNK);
    }

    /**
     * Doubles the capacity while that stays within numValues, and otherwise jumps straight to
     * numValues. With 20000 values the capacity goes 8192, 16384, 20000, so the final array is
     * exactly numValues long.
     */
    private static int grow(int length, int numValues)
    {
        return (length <= numValues / 2) ? length * 2 : numValues;
    }

    /**
     * Reads in pieces that fill the current buffer, so the array only grows once the data read so
     * far has filled it.
     */
    private static byte[] readBytes(ByteOrderReader br, int numValues) throws Exception
    {
        byte[] bv = new byte[initialCapacity(numValues)];
        int read = 0;
        while (read < numValues)
        {
            if (read == bv.length)
                bv = Arrays.copyOf(bv, grow(bv.length, numValues));
            // The remainder of the current buffer, but never more than the values still to read.
            int n = Math.min(numValues - read, bv.length - read);
            br.readFully(bv, read, n);
            read += n;
        }
        return bv;
    }

    /**
     * Type codes map to array types as follows: 1, 6 and 7 to bytes; 2 to strings; 3 to unsigned
     * 16-bit values as char; 8 to signed shorts; 4 and 13 to unsigned 32-bit values as long; 9 to
     * ints; 11 to floats; 12 to doubles; 5 to unsigned pairs as long[2]; and 10 to signed pairs as
     * int[2].
     */
    public static Object readTagValue(ByteOrderReader br, int fieldType, int numValues) throws Exception
    {
        Object value = null;

        switch (fieldType)
        {
            case 1:
            case 6:
            case 7:
                byte[] bv = readBytes(br, numValues);
                value = bv;
                break;

            case 3:
                char[] sv = new char[initialCapacity(numValues)];
                for (int i = 0; i < numValues; i++)
                {
                    // Each typed loop grows its array only when it is full, so the finished array
                    // holds exactly numValues entries.
                    if (i == sv.length)
                        sv = Arrays.copyOf(sv, grow(sv.length, numValues));
                    sv[i] = (char)(0xffff & br.readUnsignedShort());
                }
                value = sv;
                break;

            case 8:
                short[] ssv = new short[initialCapacity(numValues)];
                for (int i = 0; i < numValues; i++)
                {
                    if (i == ssv.length)
                        ssv = Arrays.copyOf(ssv, grow(ssv.length, numValues));
                    ssv[i] = br.readShort();
                }
                value = ssv;
                break;

            case 4:
            case 13:
                long[] lv = new long[initialCapacity(numValues)];
                for (int i = 0; i < numValues; i++)
                {
                    if (i == lv.length)
                        lv = Arrays.copyOf(lv, grow(lv.length, numValues));
                    lv[i] = br.readUnsignedInt();
                }
                value = lv;
                break;

            case 9:
                int[] iv = new int[initialCapacity(numValues)];
                for (int i = 0; i < numValues; i++)
                {
                    if (i == iv.length)
                        iv = Arrays.copyOf(iv, grow(iv.length, numValues));
                    iv[i] = br.readInt();
                }
                value = iv;
                break;

            case 11:
                float[] fv = new float[initialCapacity(numValues)];
                for (int i = 0; i < numValues; i++)
                {
                    if (i == fv.length)
                        fv = Arrays.copyOf(fv, grow(fv.length, numValues));
                    fv[i] = br.readFloat();
                }
                value = fv;
                break;

            case 12:
                double[] dv = new double[initialCapacity(numValues)];
                for (int i = 0; i < numValues; i++)
                {
                    if (i == dv.length)
                        dv = Arrays.copyOf(dv, grow(dv.length, numValues));
                    dv[i] = br.readDouble();
                }
                value = dv;
                break;

            case 5:
                long[][] rv = new long[initialCapacity(numValues)][];
                for (int i = 0; i < numValues; i++)
                {
                    if (i == rv.length)
                        rv = Arrays.copyOf(rv, grow(rv.length, numValues));
                    rv[i] = new long[2];
                    rv[i][0] = br.readUnsignedInt(); // numerator
                    rv[i][1] = br.readUnsignedInt(); // denominator
                }
                value = rv;
                break;

            case 10:
                int[][] irv = new int[initialCapacity(numValues)][];
                for (int i = 0; i < numValues; i++)
                {
                    if (i == irv.length)
                        irv = Arrays.copyOf(irv, grow(irv.length, numValues));
                    irv[i] = new int[2];
                    irv[i][0] = br.readInt(); // numerator
                    irv[i][1] = br.readInt(); // denominator
                }
                value = irv;
                break;

            case 2:
                // Splits the bytes into the zero-terminated strings they contain.
                byte[] tempValue = readBytes(br, numValues);
                List<String> stringList = new ArrayList<String>();
                int offset = 0, begin = 0;
                boolean collect = false;
                // offset goes one past the last byte, so a string not followed by a zero byte is
                // still closed. For example, 'a','b',0,0,'c' gives ["ab","c"], and runs of zeros
                // produce no empty strings.
                while (offset <= numValues)
                {
                    if (offset < numValues && tempValue[offset] != 0)
                    {
                        if (!collect)
                        {
                            collect = true;
                            begin = offset;
                        }
                    }
                    else
                    {
                        if (collect)
                        {
                            // The String(byte[], int, int) constructor decodes with the platform
                            // default charset.
                            stringList.add(new String(tempValue, begin, offset - begin));
                            collect = false;
                        }
                    }
                    offset++;
                }
                int listLen = stringList.size();
                String[] stringArray;
                if (listLen != 0)
                {
                    stringArray = new String[listLen];
                    for (int n = 0; n < listLen; n++)
                        stringArray[n] = stringList.get(n);
                }
                else
                {
                    // When no non-zero byte is found, the result is a single empty string, so the
                    // array is never empty.
                    stringArray = new String[1];
                    stringArray[0] = "";

                }
                value = stringArray;
                break;

            default:
                // An unknown type reads nothing from br and returns null.
                System.out.println("BAD TAG VALUE: " + fieldType);
        }
        return value;
    }


    /**
     * Returns the index-th pair of a type 10 value as {numerator, denominator}.
     */
    public static int[] getIntPair(int index, Object value)
    {
        return ((int[][])value)[index];
    }


    /**
     * Same as getIntPair, for the unsigned pairs of a type 5 value.
     */
    public static long[] getLongPair(int index, Object value)
    {
        return ((long[][])value)[index];
    }


    // Always reads the first value, whatever len is.
    public static int getIntValue(int len, int type, Object value)
    {
        // Byte types 1 and 7 are read unsigned, while 6 keeps its sign. Types 4 and 13 are cast
        // from long, so 4294967295 becomes -1. Pairs are divided as doubles and truncated, so 7/2
        // gives 3, and a zero denominator follows the double-to-int cast rules. Strings are parsed
        // as doubles. Any other type throws ClassCastException.
        switch (type)
        {
            case 1:
            case 7:
                return ((byte[])value)[0] & 0xff;
            case 3:
                return ((char[])value)[0] & 0xffff;
            case 8:
                return ((short[])value)[0];
            case 4:
            case 13:
                return (int)((long[])value)[0];
            case 9:
                return ((int[])value)[0];
            case 11:
                return (int)((float[])value)[0];
            case 12:
                return (int)((double[])value)[0];
            case 6:
                return ((byte[])value)[0];
            case 5:
            {
                long[] val = getLongPair(0, value);
                return (int)((double)val[0] / val[1]);
            }
            case 10:
            {
                int[] val = getIntPair(0, value);
                return (int)((double)val[0] / val[1]);
            }
            case 2:
            {
                String[] val = (String[])value;
                return (int)Double.parseDouble(val[0]);
            }
            default:
                throw new ClassCastException();
        }
    }


    /**
     * An int[] is returned as the same array, not a copy. char values are widened without sign and
     * short values with sign; any other input throws.
     */
    public static int[] toIntArray(Object input)
    {
        int[] result;
        if (input instanceof int[])
        {
            result = (int[])input;
        }
        else if (input instanceof char[])
        {
            char[] inChar = (char[])input;
            result = new int[inChar.length];
            for (int i = 0; i < inChar.length; i++)
                result[i] = inChar[i] & 0xffff;
        }
        else if (input instanceof short[])
        {
            short[] inShort = (short[])input;
            result = new int[inShort.length];
            for (int i = 0; i < inShort.length; i++)
                result[i] = (int)inShort[i];
        }
        else
            throw new ClassCastException("Data not char[], short[], or int[]!");
        return result;
    }


    /**
     * Link record state: mInternal is true when the target came from a hash link, and in that case
     * mTarget is the normalized bookmark name; otherwise it is the link as given.
     */
    private RectF mType;
    private boolean mInternal;
    private String mTarget;
    private String mAnchor;
    private int mIndex;

    /**
     * bitsPerComponent takes the colour model's total bits per pixel. The data comes from getData,
     * which is a copy of the raster.
     */
    static PixelData toPixelData(BufferedImage drawingImage)
    {
        int bitsPerComponent = drawingImage.getColorModel().getPixelSize();
        Raster raster = drawingImage.getData();
        DataBuffer dataBuffer = raster.getDataBuffer();
        // 16-bit elements are written as two bytes, high byte first.
        boolean data16 = (dataBuffer.getDataType() == DataBuffer.TYPE_USHORT);
        byte[] data;
        int offset = 0, elem;
        if (data16)
        {
            data = new byte[dataBuffer.getSize() << 1];
            for (int i = 0; i < dataBuffer.getSize(); i++)
            {
                // Each 16-bit element is written high byte first, so 0x1234 becomes 0x12, 0x34.
                elem = dataBuffer.getElem(i);
                data[offset++] = (byte)(elem >> 8);
                data[offset++] = (byte)elem;
            }
        }
        else
        {
            data = new byte[dataBuffer.getSize()];
            for (int i = 0; i < dataBuffer.getSize(); i++)
                data[offset++] = (byte)dataBuffer.getElem(i);
        }
        return new PixelData(data, new byte[0], false, 2, bitsPerComponent, null);
    }


    public ImageUtil(RectF type, String link, String anchor)
    {
        mType = RectF.EMPTY;
        mType = type;
        // For a hash link, substring(1) drops the first character before the name is normalized.
        if (StringUtil.isHashLink(link))
        {
            mInternal = true;
            mTarget = BookmarkName.normalize(link.substring(1));
        }
        else
        {
            mInternal = false;
            mTarget = link;
        }
        mAnchor = anchor;
    }


    /**
     * Keeps internal and link exactly as given, without hash detection or normalizing, so copy
     * reproduces the state unchanged.
     */
    private ImageUtil(RectF type, boolean internal, String link, String anchor)
    {
        mType = RectF.EMPTY;
        mType = type;
        mInternal = internal;
        mTarget = link;
        mAnchor = anchor;
    }

    /**
     * The copy shares the same RectF instance and also carries mIndex over.
     */
    public ImageUtil copy()
    {
        ImageUtil newLink = new ImageUtil(mType, mInternal, mTarget, mAnchor);
        newLink.setIndex(mIndex);
        return newLink;
    }


    public RectF getType()
    {
        return mType;
    }

    public void setType(RectF value)
    {
        mType = value;
    }

    public boolean isInternal()
    {
        return mInternal;
    }

    public String getTarget()
    {
        return mTarget;
    }

    public String getAnchor()
    {
        return mAnchor;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public void setIndex(int value)
    {
        mIndex = value;
    }
}
