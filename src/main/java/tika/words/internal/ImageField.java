/*
 * Static helpers here copy raster data into a byte buffer, draw and rescale images, convert colour
 * component values and pack component bytes into integer pixels. They also read typed tag values
 * from an EndianDataReader and reduce them to ints or int arrays. Instances carry a field type, a
 * target that is decoded when given in encoded form, an arguments string and an index, and `copy`
 * duplicates all four. Every visitor hook on instances is empty. The static groups share no state;
 * the tag readers only agree on which array type each type code yields.
 */
package tika.words.internal;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageField
{
    /**
     * Walks every element of a copy of the image's raster buffer and writes it out as bytes. A
     * 16-bit buffer yields two bytes per element, high byte first, so 0x1234 becomes 0x12, 0x34.
     * Any other buffer type keeps only the low 8 bits of each element. The colour model's bit
     * depth is passed through in the result.
     */
    static ParsedResult extractPixelData(BufferedImage image)
    {
        int pixelSize = image.getColorModel().getPixelSize();

        Raster raster = image.getData();

        DataBuffer dataBuffer = raster.getDataBuffer();
        boolean bufferIs16Bit = dataBuffer.getDataType() == DataBuffer.TYPE_USHORT;
        // A 16-bit buffer needs twice as many bytes as elements, hence the shift by one.
        byte[] rawBuffer = bufferIs16Bit ? new byte[dataBuffer.getSize() << 1] : new byte[dataBuffer.getSize()];
        int rawBufferIndex = 0;
        for (int i = 0; i < dataBuffer.getSize(); ++i)
        {
            int value = dataBuffer.getElem(i);
            if (bufferIs16Bit)
            {
                rawBuffer[rawBufferIndex++] = (byte)(value >> 8);
                rawBuffer[rawBufferIndex++] = (byte)value;
            }
            else
            {
                rawBuffer[rawBufferIndex++] = (byte)value;
            }
        }

        return new ParsedResult(
            rawBuffer,
            new byte[0],
            false,
            2,
            pixelSize,
            null);
    }

    /**
     * Maps the source rectangle onto the destination rectangle by their corner coordinates,
     * stretching as needed. The hints ask for speed but bilinear interpolation. Any exception is
     * logged as a warning and not rethrown, so callers get no sign of failure. The graphics
     * context is disposed in every case.
     */
    static void drawRegion(BufferedImage sourceImage, Rect2 sourceRect, BufferedImage destinationImage, Rect2 destinationRect)
    {
        Graphics2D graphics = destinationImage.createGraphics();
        try
        {
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.drawImage(sourceImage,
                            destinationRect.getX1(), destinationRect.getY1(), destinationRect.getX2(), destinationRect.getY2(),
                            sourceRect.getX1(), sourceRect.getY1(), sourceRect.getX2(), sourceRect.getY2(),
                            null);
        }
        catch ( Exception ex)
        {
            Exception x = ex;
            LogHelper.logWarningThrowable(ex);
        }
        finally
        {
            graphics.dispose();
        }
    }

    /**
     * Redraws the image at its own size into a new TYPE_INT_ARGB image, so the result is always
     * ARGB.
     */
    static BufferedImage copyImage(BufferedImage image, int newType)
    {
        BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = newImage.createGraphics();
        g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
        g.dispose();
        return newImage;
    }

    /**
     * Negative sizes are treated by magnitude, and a zero width or height returns the input
     * untouched. An exact size match only converts to ARGB when needed. If either axis shrinks or
     * stays the same, the work goes to CollectionUtil.resize. For example, 100x50 to 200x40 gives
     * ratios 2.0 and 0.8 and takes that path. Only growth on both axes reaches the stepwise or
     * bilinear upscalers.
     */
    static BufferedImage scaleImage(BufferedImage image, int destWidth, int destHeight, boolean stepwise)
    {
        BufferedImage originalImage = image;
        int targetWidth = Math.abs(destWidth);
        int targetHeight = Math.abs(destHeight);

        if (targetWidth == 0 || targetHeight == 0)
            return originalImage;

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        if (imageWidth == targetWidth && imageHeight == targetHeight)
        {
            if (image.getType() != BufferedImage.TYPE_INT_ARGB)
                image = copyImage(image, BufferedImage.TYPE_INT_ARGB);
            return image;
        }

        // Float division keeps fractional ratios: 150 / 100 gives 1.5, where integer division
        // would give 1.
        float xRatio = targetWidth / (float)imageWidth;
        float yRatio = targetHeight / (float)imageHeight;

        if (xRatio <= 1 || yRatio <= 1)
            return CollectionUtil.resize(originalImage, targetWidth, targetHeight);


        //we need to scale-up the image.


        if (stepwise)
            return scaleStepwise(originalImage, BufferedImage.TYPE_INT_ARGB, targetWidth, targetHeight);
        else
            return scaleBilinear(originalImage, BufferedImage.TYPE_INT_ARGB, targetWidth, targetHeight);
    }

    /**
     * Upscales in a single bilinear draw onto a new ARGB image of the exact target size.
     */
    private static BufferedImage scaleBilinear(BufferedImage image, int type, int w, int h)
    {
        BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = newImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return newImage;
    }

    /**
     * Doubles both sides with plain draws while both doubled sizes are still below the target,
     * then does one final bilinear draw to the exact size. For 100x100 to 500x500, the passes give
     * 200x200 and 400x400. The next candidate, 800, is not below 500, so the last draw takes
     * 400x400 to 500x500. The loop stops as soon as either axis would reach its target.
     */
    private static BufferedImage scaleStepwise(BufferedImage image, int type, int targetW, int targetH)
    {
        if (image.getWidth() == targetW && image.getHeight() == targetH)
            return image;

        int w = image.getWidth() << 1;
        int h = image.getHeight() << 1;
        while ((w < targetW && h < targetH))
        {
            BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = newImage.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            image = newImage;
            w = w << 1;
            h = h << 1;
        }
        BufferedImage newImage = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = newImage.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawImage(image, 0, 0, targetW, targetH, null);
        g.dispose();
        return newImage;
    }

    /**
     * Rewrites the first four entries in place, so the array must hold at least four values. Each
     * colour becomes (255 - alpha) * (255 - c) / 255, truncated, and alpha becomes 255. For
     * example, c = 55 with alpha = 55 gives 200 * 200 / 255 = 156. Alpha 255 zeroes every colour.
     */
    static void compositeOverWhite(int[] components)
    {
        int r = components[0];
        int g = components[1];
        int b = components[2];
        int alpha = components[3];
        float factor = 255F - alpha;
        components[0] = (int)(factor * (255F - r) / 255F);
        components[1] = (int)(factor * (255F - g) / 255F);
        components[2] = (int)(factor * (255F - b) / 255F);
        components[3] = 255;
    }

    /**
     * Widens 5- and 6-bit values by c * 256 / max and caps the result at 255: 31 maps to 256,
     * which is capped to 255, and 15 maps to 123. 16-bit values keep only the high byte, so 0xABCD
     * gives 0xAB. 8-bit values pass through, and any other width throws.
     */
    static int scaleComponent(int c, int pdfBitsPerComponent)
    {
        switch (pdfBitsPerComponent)
        {
            case 5:
                return (int)Math.min(c * 256.0 / 31, 255);
            case 6:
                return (int)Math.min(c * 256.0 / 63, 255);
            case 8:
                return c;
            case 16:
                //use only the 8 most significant bits of the value: bits 8-15
                return (c >> 8) & 0xff;
            default:
                break;
        }
        throw new UnsupportedOperationException("Don't know how to handle this color component size.");
    }

    /**
     * Writes straight into the image's backing int array, so the image changes in place. Only 3-
     * or 4-component images over an int buffer are accepted. The source rows are padded to 4-byte
     * boundaries. Within each row, only whole pixels inside width times components are read, and
     * the padding is skipped. componentBytes must reach the last row's pixels, or indexing fails.
     */
    static void setPixels(BufferedImage image, byte[] componentBytes, int pdfBitsPerPixel)
    {
        int imageComponents = image.getColorModel().getNumComponents();
        if (imageComponents != 3 && imageComponents != 4)
            throw new UnsupportedOperationException("setPixels doesn't support BufferedImage type=" +
                    image.getType() + " raster=" + image.getRaster() + " pixelFormat=" + pdfBitsPerPixel);

        int imageDataType = image.getRaster().getDataBuffer().getDataType();
        if (imageDataType != DataBuffer.TYPE_INT)
            throw new UnsupportedOperationException("setPixels doesn't support dataType=" + imageDataType);

        int[] dest = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
        int exactImageWidth = image.getWidth();
        int lastLineIndex = image.getHeight() - 1;
        int exactBytesInRow = exactImageWidth * imageComponents;
        int bitsPerPixel = CollectionUtil.getBitsPerPixel(pdfBitsPerPixel);

        // Width 3 at 24 bits per pixel gives 72 bits, (72 + 31) / 32 = 3 words, so 12 bytes per
        // row with 3 bytes of padding after the 9 data bytes.
        int bytesPerRow = 4 * ((bitsPerPixel * exactImageWidth + 31) / 32);//row byte counts are padded up to full DWords
        int destIndex = 0;
        // The fourth slot starts at 0xff and is only overwritten for 4-component images, so
        // 3-component pixels come out with 0xff in the top byte.
        int[] pixelVector = new int[]{0, 0, 0, 0xff};

        for (int rowIndex = 0; rowIndex <= lastLineIndex; ++rowIndex)
        {
            int rowOffset = rowIndex * bytesPerRow;
            for (int columnIndex = 0; columnIndex < bytesPerRow && columnIndex + imageComponents <= exactBytesInRow; columnIndex += imageComponents)
            {
                int pixelOffset = rowOffset + columnIndex;
                for (int i = 0; i < imageComponents; ++i)
                    pixelVector[i] = componentBytes[pixelOffset + i] & 0xff;

                int component1 = pixelVector[0] & 0xff;
                int component2 = pixelVector[1] & 0xff;
                int component3 = pixelVector[2] & 0xff;
                int component4 = pixelVector[3] & 0xff;

                // The first source byte lands in bits 0-7 and the fourth in bits 24-31. Output
                // pixels are written consecutively with no row padding.
                dest[destIndex++] = component4 << 24 | component3 << 16 | component2 << 8 | component1;
            }
        }
    }

    /**
     * Leaves every field at its default: null field type, target and arguments, not encoded, and
     * index 0.
     */
    public ImageField() { }

    /**
     * Every visitor hook does nothing, and visit(ValueNode) always returns true.
     */
    public void visit(PageContext context) throws Exception { }
    public void endVisit(PageContext context) throws Exception { }
    public void visit(Canvas2 canvas) throws Exception { }
    public void endVisit(Canvas2 canvas) throws Exception { }
    public void visit(LayoutNode node) throws Exception { }
    public void visit(ShapeElement shapeElement) throws Exception { }
    public void visit(ImageSource imageSource) throws Exception { }
    public void visit(Bookmark bookmark) throws Exception { }
    public void visit(Heading heading) throws Exception { }
    public void visit(WordInfo word) throws Exception { }
    public void visit(TextFieldModel textField) throws Exception { }
    public void visit(FlaggedEntry  entry) throws Exception { }
    public void visit(ListEntry listItem) throws Exception { }
    public boolean visit(ValueNode value) throws Exception { return true; }
    public void visit(BooleanAttrValue value) throws Exception { }
    public void endVisit(BooleanAttrValue value) throws Exception { }
    public void visit(ScopedNode node) throws Exception { }
    public void endVisit(ScopedNode node) throws Exception { }

    /**
     * Caps the first allocation, so a large declared count only grows storage as values are
     * actually read. A count of 100000 grows 8192, 16384, 32768, 65536, 100000.
     */
    private static final int READ_CHUNK = 8192;

    private static int initialCapacity(int count)
    {
        // A negative count is rejected before any allocation.
        if (count < 0)
            throw new IllegalArgumentException("Invalid tag value count: " + count);
        return Math.min(count, READ_CHUNK);
    }

    private static int grow(int length, int count)
    {
        // Doubles the length but never beyond count. The long product avoids int overflow once
        // length passes 2^30.
        return (int)Math.min((long)length * 2, count);
    }

    /**
     * Fills the whole current array before growing it. The final array therefore has exactly count
     * bytes, and a zero count returns an empty array without touching the stream.
     */
    private static byte[] readBytes(EndianDataReader stream, int count) throws Exception
    {
        byte[] raw = new byte[initialCapacity(count)];
        int filled = 0;
        while (filled < count)
        {
            if (filled == raw.length)
                raw = Arrays.copyOf(raw, grow(raw.length, count));
            int n = raw.length - filled;
            stream.readFully(raw, filled, n);
            filled += n;
        }
        return raw;
    }

    /**
     * Dispatches on the type code and reads count values into the array type shown in each case.
     * Every growable array ends up with exactly count entries, because growth is capped at count.
     * An unknown code prints a message and returns null.
     */
    public static Object readTagValue(EndianDataReader stream, int type, int count) throws Exception
    {
        Object newValue = null;
        int i = 0;
        switch (type)
        {
            case 1: //BYTE Short integer
            case 6: //SBYTE Signed byte
            case 7: //UNDEFINED Byte
            {
                byte[] raw = readBytes(stream, count);
                newValue = raw;
                break;
            }
            // Splits the bytes on NUL terminators, and runs of NULs yield no empty strings.
            // Reaching count closes a trailing unterminated string, and raw is never indexed at or
            // past count. "AB\0\0C" with count 5 gives ["AB", "C"]. Bytes are decoded with the
            // platform default charset.
            case 2: //ASCII String
            {
                byte[] raw = readBytes(stream, count);
                List<String> stringList = new ArrayList<String>();
                boolean done = false;
                boolean inString = false;
                int start = 0;
                for (int idx = 0; !done; idx++)
                {
                    if (idx >= count || raw[idx] == 0)
                    {
                        if (inString)
                        {
                            String newString = new String(raw, start, idx - start);
                            stringList.add(newString);
                            inString = false;
                        }
                    }
                    else
                    {
                        if (!inString)
                        {
                            inString = true;
                            start = idx;
                        }
                    }
                    done = (idx > count);
                }
                String[] returns = null;
                int numReturns = stringList.size();
                if (numReturns != 0)
                {
                    returns = new String[numReturns];
                    for (int idx = 0; idx < numReturns; idx++)
                    {
                        returns[idx] = stringList.get(idx);
                    }
                }
                else
                {
                    // No strings found, including a count of 0 or all NULs, still yields one empty
                    // string rather than an empty array.
                    returns = new String[]{""};
                }
                newValue = returns;
                break;
            }
            case 3: //SHORT Unsigned short
            {
                // Unsigned 16-bit values are stored in char[], which keeps 0..65535 without sign.
                char[] data = new char[initialCapacity(count)];
                for (int k = 0; k < count; k++)
                {
                    if (k == data.length)
                        data = Arrays.copyOf(data, grow(data.length, count));
                    data[k] = (char)stream.readUnsignedShort();
                }
                newValue = data;
                break;
            }
            // Both codes read unsigned 32-bit values, widened to long so they stay non-negative.
            case 4: //LONG Unsigned int
            case 13: //FLONG
            {
                long[] data = new long[initialCapacity(count)];
                for (int k = 0; k < count; k++)
                {
                    if (k == data.length)
                        data = Arrays.copyOf(data, grow(data.length, count));
                    data[k] = stream.readUnsignedInt();
                }
                newValue = data;
                break;
            }
            case 5: //RATIONAL
            {
                // Each entry is a fresh {numerator, denominator} pair read as two unsigned ints.
                long[][] ratValue = new long[initialCapacity(count)][];
                for (i = 0; i < count; i++)
                {
                    if (i == ratValue.length)
                        ratValue = Arrays.copyOf(ratValue, grow(ratValue.length, count));
                    long numerator = stream.readUnsignedInt();
                    long denominator = stream.readUnsignedInt();
                    ratValue[i] = new long[]{numerator, denominator};
                }
                newValue = ratValue;
                break;
            }
            case 8: //SSHORT Short
            {
                short[] data = new short[initialCapacity(count)];
                for (i = 0; i < count; i++)
                {
                    if (i == data.length)
                        data = Arrays.copyOf(data, grow(data.length, count));
                    data[i] = stream.readShort();
                }
                newValue = data;
                break;
            }
            case 9: //SLONG Int
            {
                int[] data = new int[initialCapacity(count)];
                for (i = 0; i < count; i++)
                {
                    if (i == data.length)
                        data = Arrays.copyOf(data, grow(data.length, count));
                    data[i] = stream.readInt();
                }
                newValue = data;
                break;
            }
            case 10: //SRATIONAL
            {
                // Each entry is a fresh signed {numerator, denominator} pair.
                int[][] ratValue = new int[initialCapacity(count)][];
                for (i = 0; i < count; i++)
                {
                    if (i == ratValue.length)
                        ratValue = Arrays.copyOf(ratValue, grow(ratValue.length, count));
                    int numerator = stream.readInt();
                    int denominator = stream.readInt();
                    ratValue[i] = new int[]{numerator, denominator};
                }
                newValue = ratValue;
                break;
            }
            case 11: //FLOAT
            {
                float[] data = new float[initialCapacity(count)];
                for (i = 0; i < count; i++)
                {
                    if (i == data.length)
                        data = Arrays.copyOf(data, grow(data.length, count));
                    data[i] = stream.readFloat();
                }
                newValue = data;
                break;
            }
            case 12: //DOUBLE
            {
                double[] data = new double[initialCapacity(count)];
                for (i = 0; i < count; i++)
                {
                    if (i == data.length)
                        data = Arrays.copyOf(data, grow(data.length, count));
                    data[i] = stream.readDouble();
                }
                newValue = data;
                break;
            }
            default:
                System.out.println("BAD TAG VALUE: " + type);
                break;
        }
        return newValue;
    }

    /**
     * Expects the int[][] that readTagValue builds for SRATIONAL.
     */
    public static int[] getIntPair(int index, Object value)
    {
        return ((int[][])value)[index];
    }

    /**
     * Expects the long[][] that readTagValue builds for RATIONAL.
     */
    public static long[] getLongPair(int index, Object value)
    {
        return ((long[][])value)[index];
    }

    // return only first component.
    public static int getIntValue(int index, int type, Object value)
    {
        // Casts value to the array type readTagValue produced for the code and reads element 0. An
        // empty array therefore fails. BYTE/UNDEFINED are masked to 0..255, while SBYTE keeps its
        // sign. ASCII parses the first string as a double and truncates, so "12.9" gives 12.
        // LONG/FLONG above Integer.MAX_VALUE wrap when narrowed. Rationals divide in double and
        // truncate: 7/2 gives 3. A zero denominator yields Infinity, or NaN for 0/0, which casts
        // to Integer.MAX_VALUE or 0. An unknown code throws ClassCastException.
        switch (type)
        {
            case 1: //BYTE Short integer
            case 7: //UNDEFINED Byte
                return ((byte[])value)[0] & 0xFF;
            case 2: //ASCII String
                String[] data = (String[])value;
                return (int)Double.parseDouble(data[0]);
            case 3: //SHORT Unsigned short
                return ((char[])value)[0] & 0xFFFF;
            case 4: //LONG Unsigned int
            case 13: //FLONG
                return (int)((long[])value)[0];
            case 5: //RATIONAL
            {
                long[] lns = getLongPair(0, value);
                return (int)((double)lns[0] / lns[1]);
            }
            case 6: //SBYTE Signed byte
                return ((byte[])value)[0];
            case 8: //SSHORT Short
                return ((short[])value)[0];
            case 9: //SLONG Int
                return ((int[])value)[0];
            case 10: //SRATIONAL
            {
                int[] i = getIntPair(0, value);
                return (int)((double)i[0] / i[1]);
            }
            case 11: //FLOAT
                return (int)((float[])value)[0];
            case 12: //DOUBLE
                return (int)((double[])value)[0];
            default:
                throw new ClassCastException();
        }
    }

    /**
     * Returns an int[] as the same array, not a copy. char[] is zero-extended and short[]
     * sign-extended, so 0xFFFF becomes 65535 from char[] but -1 from short[].
     */
    public static int[] toIntArray(Object value)
    {
        if (value instanceof int[])
        {
            return (int[])value;
        }
        else if (value instanceof char[])
        {
            char[] source = (char[])value;
            int[] returnValue = new int[source.length];
            for (int i = 0; i < source.length; i++)
            {
                returnValue[i] = source[i] & 0xFFFF;
            }
            return returnValue;
        }
        else if (value instanceof short[])
        {
            short[] source = (short[])value;
            int[] returnValue = new int[source.length];
            for (int i = 0; i < source.length; i++)
            {
                returnValue[i] = source[i];
            }
            return returnValue;
        }
        throw new ClassCastException("Data not char[], short[], or int[]!");
    }
    private Rect fieldType;
    private boolean encoded;
    private String target;
    private String arguments;
    /**
     * Only changed through setIndex, and carried over by copy.
     */
    private int index;

    /**
     * An encoded target has its first character dropped and the rest run through
     * Bookmark.decodeName, and encoded records this. Other targets are stored as given.
     */
    public ImageField(Rect fieldType, String target, String arguments)
    {
        this.fieldType = Rect.DEFAULT;
        this.fieldType = fieldType;
        if (FileNameUtils.isEncodedName(target))
        {
            this.encoded = true;
            this.target = Bookmark.decodeName(target.substring(1));
        }
        else
        {
            this.encoded = false;
            this.target = target;
        }
        this.arguments = arguments;
    }

    /**
     * Takes an already-decoded target, so copy does not decode it a second time.
     */
    private ImageField(Rect fieldType, boolean encoded, String target, String arguments)
    {
        this.fieldType = Rect.DEFAULT;
        this.fieldType = fieldType;
        this.encoded = encoded;
        this.target = target;
        this.arguments = arguments;
    }

    /**
     * The copy shares the same fieldType reference and keeps the index.
     */
    public ImageField copy()
    {
        ImageField newField = new ImageField(fieldType, encoded, target, arguments);
        newField.setIndex(index);
        return newField;
    }

    public Rect getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(Rect value)
    {
        fieldType = value;
    }

    public boolean isEncoded()
    {
        return encoded;
    }

    public String getTarget()
    {
        return target;
    }

    public String getArguments()
    {
        return arguments;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int newIndex)
    {
        index = newIndex;
    }
}
