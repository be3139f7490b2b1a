/*
 * Stateless static helpers used across the code. They cover stream reading and copying over
 * InputSource, and unit conversions between pixels, millimetres and twips. They also cover packed
 * points, colour channels with sRGB gamma, CSS text, type codes and explicit conversions for
 * expressions, and reflective invocation. Finally, they render a DrawCanvas to PNG and build a
 * duotone ColorMatrix. No method keeps state between calls.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Point;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers for streams, units and colour channels that NodeUtils does not cover.
 */
public final class CommonUtil {
    private CommonUtil() {
    }

    //region Streams

    /**
     * True when at least count bytes remain between the reader's position and the end of its
     * stream.
     */
    public static boolean hasRemaining(BinaryReader reader, int count) throws Exception {
        InputSource stream = reader.getBaseStream();
        // A position past the end gives a negative remainder, and so false for any positive count.
        return stream.length() - stream.position() >= count;
    }

    /**
     * Undoes the XOR masking of stored binary data (the project data of a WordML editdata.mso
     * record): each byte is XORed with a byte of the 32-bit key, taken little-endian and cycling
     * through its four bytes, step key bytes on per data byte. The input is left unchanged.
     */
    public static byte[] decode(byte[] data, int key, int step) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The product is taken as a long so that i * step cannot overflow int; with step 1 the
            // key bytes cycle 0, 1, 2, 3, and with step 2 only bytes 0 and 2 are used.
            int keyByte = (int) (((long) i * step) % 4);
            // The unsigned shift brings the chosen key byte to the bottom, and the byte cast keeps
            // only the low 8 bits of the XOR; with key 0x11223344, i 1 and step 1, the byte 0x33
            // is used.
            result[i] = (byte) (data[i] ^ (key >>> (8 * keyByte)));
        }
        return result;
    }

    /**
     * Reads up to count bytes from the current position. Near the end of the stream the result is
     * shorter than count.
     */
    public static byte[] readBytes(InputSource stream, int count) throws Exception {
        byte[] buffer = new byte[count];
        int total = 0;

        while (total < count) {
            // read may return fewer bytes than asked, so the loop keeps asking until count is
            // reached or read reports no more data with 0 or less.
            int read = stream.read(buffer, total, count - total);
            if (read <= 0) {
                break;
            }
            total += read;
        }

        // A full buffer is returned without copying; only a short read is trimmed into a new
        // array.
        if (total == count) {
            return buffer;
        }

        byte[] result = new byte[total];
        System.arraycopy(buffer, 0, result, 0, total);
        return result;
    }

    /**
     * The whole content of the stream, from its start; the position is left as it was.
     */
    public static byte[] readAllBytes(InputSource stream) throws Exception {
        long position = stream.position();
        // The stream is rewound because the content is read from its start, and the finally
        // restores the caller's position even when reading throws; the length is cast to int, so
        // the whole stream must fit in one array.
        stream.setPosition(0);

        try {
            return readBytes(stream, (int) stream.length());
        } finally {
            stream.setPosition(position);
        }
    }

    /**
     * Copies from the source's current position to its end into the target at its position.
     */
    public static void copyStream(InputSource source, InputSource target) throws Exception {
        // One 8192-byte buffer is reused for every chunk.
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        int read;

        // The loop stops at the first read that returns 0 or less, and neither stream's position
        // is reset afterwards.
        while ((read = source.read(buffer, 0, buffer.length)) > 0) {
            target.write(buffer, 0, read);
        }
    }

    /**
     * Writes the text as UTF-8 at the stream's position.
     */
    public static void writeString(String text, InputSource stream) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        stream.write(bytes, 0, bytes.length);
    }

    /**
     * Decodes count UTF-8 bytes starting at offset.
     */
    public static String newString(byte[] bytes, int offset, int count) {
        return new String(bytes, offset, count, StandardCharsets.UTF_8);
    }

    /**
     * The two bytes of the value, low byte first.
     */
    public static byte[] toBytes(short value) {
        // 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    //endregion

    //region Units

    /**
     * Pixels at the given resolution to millimetres.
     */
    public static double scaleExtent(int pixels, float dpi) {
        // 96 pixels at 96 dpi make one inch, which is 25.4 mm.
        return pixels * MILLIMETERS_PER_INCH / dpi;
    }

    /**
     * Pixels at the given resolution to micrometres.
     */
    public static double scaleOffset(int pixels, float dpi) {
        // 1 pixel at 96 dpi is about 264.58 micrometres.
        return pixels * MILLIMETERS_PER_INCH * 1000.0 / dpi;
    }

    /**
     * Pixels at the given resolution to whole twips (1440 per inch).
     */
    public static int pixelsToUnits(int pixels, double dpi) {
        // 100 pixels at 96 dpi give 1500 twips.
        return DoubleUtil.roundToInt(pixels / dpi * 1440.0);
    }

    /**
     * Rounds a font size to the nearest half point, the step a size is stored in.
     */
    public static double toFontSize(double size) {
        // 10.3 doubles to 20.6, which rounds to 21 and halves back to 10.5.
        return DoubleUtil.roundToInt(size * 2.0) / 2.0;
    }

    /**
     * Rounds to the given number of decimals, halves to even.
     */
    public static double roundTo(double value, int decimals) {
        // NaN and the infinities are returned unchanged, because BigDecimal.valueOf cannot
        // represent them and would throw.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }

        // valueOf goes through Double.toString, so the decimal text is what gets rounded: 2.665
        // gives 2.66 and 2.675 gives 2.68 at 2 decimals.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_EVEN).doubleValue();
    }

    //endregion

    //region Points

    /**
     * Unpacks x from the low 32 bits and y from the high 32 bits.
     */
    public static Point toPoint(long packed) {
        // The int cast keeps the low 32 bits and the arithmetic shift brings the high 32 bits
        // down, so negative coordinates survive the round trip; 0x0000000500000003 gives (3, 5).
        return new Point((int) packed, (int) (packed >> 32));
    }

    /**
     * Packs x into the low 32 bits and y into the high 32 bits.
     */
    public static long fromPoint(Point point) {
        return NodeUtils.packPoint(point.x, point.y);
    }

    /**
     * The axis of a linear gradient for a PDF axial shading: from the left to the right edge of
     * its rectangle (the pattern matrix turns it to the gradient's angle), packed as FixedPoint
     * start and end points.
     */
    public static long[] coordinates(RectangleShape2 gradient) {
        RectF rect = gradient.getRectangle();
        // Both points lie on the top edge, so the axis is horizontal in the rectangle's own frame.
        return new long[] {FixedPoint.pack(rect.getLeft(), rect.getTop()), FixedPoint.pack(rect.getRight(), rect.getTop())};
    }

    /** A canvas with something to draw: it holds at least one node. */
    public static boolean isRenderable(DrawCanvas canvas) {
        return canvas != null && canvas.getCount() > 0;
    }

    /**
     * The canvas drawn as a transparent PNG image at {@code dpi}: the given bounds, in points, are
     * mapped onto an image of bounds * dpi / 72 pixels (at least 1 x 1), with the fonts' default
     * resolver.
     */
    public static byte[] renderToBytes(DrawCanvas canvas, RectF bounds, float dpi) throws Exception {
        // There are 72 points per inch, so at 144 dpi the scale is 2 and a 100 x 50 point area
        // becomes a 200 x 100 pixel image.
        float scale = dpi / 72.0f;
        // ceil keeps partial pixels, and the minimum of 1 avoids a zero size, which BufferedImage
        // rejects.
        int width = Math.max(1, (int) Math.ceil(bounds.getWidth() * scale));
        int height = Math.max(1, (int) Math.ceil(bounds.getHeight() * scale));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            // The scale is applied before the translate, so the bounds' origin moves to the image
            // corner in point units, and the renderer below then draws at scale 1 in points.
            g.scale(scale, scale);
            g.translate(-bounds.getX(), -bounds.getY());
            // The size passed is the bounds' size in points, packed as a FixedPoint, drawn at
            // offset 0, 0.
            new LayoutRenderer((FontFactory) null).renderAtScale(canvas,
                    FixedPoint.pack(bounds.getWidth(), bounds.getHeight()), g, 0.0f, 0.0f, 1.0f);
        } finally {
            // The finally releases the graphics context even when rendering throws.
            g.dispose();
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A layout point (x in the low, y in the high 32 bits, in thousandths of a point) as a
     * FixedPoint in points.
     */
    public static long packCoords(long packed) {
        // x 12500 and y 3000 become 12.5 and 3.0 points.
        return FixedPoint.pack((int) packed / 1000.0f, (int) (packed >> 32) / 1000.0f);
    }

    //endregion

    //region Drawing nodes

    /**
     * True when the node has a transform of its own.
     */
    public static boolean hasSpacing(ScopedNode node) {
        return node.getTransform() != null;
    }

    /**
     * True when the node has path data of its own.
     */
    public static boolean hasGeometry(ScopedNode node) {
        return node.getPathData() != null;
    }

    //endregion

    //region Colour channels

    /**
     * A 0..255 channel as a fraction of 0.0..1.0.
     */
    public static double byteToFraction(int value) {
        return value / 255.0;
    }

    /**
     * A 0.0..1.0 fraction as a rounded 0..255 channel; values outside the range are clamped.
     */
    public static int fractionToByte(double value) {
        // 0.2 gives 51, and 1.3 is clamped to 1.0 and gives 255.
        return DoubleUtil.roundToInt(DoubleUtil.clamp(value, 0.0, 1.0) * 255.0);
    }

    /**
     * A gamma-encoded 0..255 sRGB channel as a linear 0.0..1.0 intensity.
     */
    public static double toUnitValue(int channel) {
        double value = channel / 255.0;
        // This is the piecewise sRGB decoding curve, linear below 0.04045 and a 2.4 power above;
        // 128 gives about 0.216.
        return value <= 0.04045 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }

    /**
     * A linear 0.0..1.0 intensity as a gamma-encoded 0..255 sRGB channel, clamped to the range.
     */
    public static int toChannelValue(double value) {
        value = DoubleUtil.clamp(value, 0.0, 1.0);
        // This is the inverse curve: 0.216 encodes back to about 0.502, so toUnitValue followed by
        // this method returns 128.
        double encoded = value <= 0.0031308 ? value * 12.92 : 1.055 * Math.pow(value, 1.0 / 2.4) - 0.055;
        return fractionToByte(encoded);
    }

    //endregion

    //region CSS text

    /**
     * A linear transform as CSS text "matrix(a, b, c, d, e, f)" with the given number of decimals.
     * With commas false the values are separated by spaces only, as SVG allows.
     */
    public static String formatMatrix(Transform matrix, int decimals, boolean commas) {
        String separator = commas ? ", " : " ";
        StringBuilder sb = new StringBuilder("matrix(");
        // CSS order is a, b, c, d, e, f: the first column (M00, M10), then the second column (M01,
        // M11), then the translation.
        float[] values = {matrix.getM00(), matrix.getM10(), matrix.getM01(), matrix.getM11(), matrix.getTx(), matrix.getTy()};
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(IntParser.formatDecimal(values[i], decimals));
        }
        return sb.append(')').toString();
    }

    /**
     * A rectangle as CSS clip text "rect(top, right, bottom, left)" in points with the given
     * number of decimals.
     */
    public static String rectToString(RectF rect, int decimals) {
        // The clip order is top, right, bottom, left, going clockwise from the top.
        return "rect(" + IntParser.formatDecimal(rect.getTop(), decimals) + "pt, "
                + IntParser.formatDecimal(rect.getRight(), decimals) + "pt, "
                + IntParser.formatDecimal(rect.getBottom(), decimals) + "pt, "
                + IntParser.formatDecimal(rect.getLeft(), decimals) + "pt)";
    }

    //endregion

    //region Types

    /**
     * The type code of a class, in the numbering TypeDescriptor reads (the common runtime type
     * codes): 0 for none, 1 for any other object, 3 boolean, 4 char, 5 byte, 7 short, 9 int,
     * 11 long, 13 float, 14 double, 15 decimal, 16 date and time, 18 string. Primitive classes and
     * their wrappers give the same code.
     */
    public static int kindOf(Class c) {
        if (c == null)
            return 0;
        if (c == Boolean.class || c == boolean.class)
            return 3;
        if (c == Character.class || c == char.class)
            return 4;
        if (c == Byte.class || c == byte.class)
            return 5;
        if (c == Short.class || c == short.class)
            return 7;
        if (c == Integer.class || c == int.class)
            return 9;
        if (c == Long.class || c == long.class)
            return 11;
        if (c == Float.class || c == float.class)
            return 13;
        if (c == Double.class || c == double.class)
            return 14;
        if (c == BigDecimal.class)
            return 15;
        // Any subclass of java.util.Date, such as java.sql.Timestamp, counts as a date.
        if (c == DateValue.class || java.util.Date.class.isAssignableFrom(c))
            return 16;
        if (c == String.class)
            return 18;
        // Every other class, including arrays, enums and number classes such as BigInteger, gets
        // code 1.
        return 1;
    }

    /**
     * Whether an explicit conversion takes a value of fromType to toType: an implicit one
     * (NodeUtils.canConvert), or one between any two number types or char (which may lose
     * precision or range).
     */
    static boolean canConvert(TypeDescriptor fromType, TypeDescriptor toType) {
        if (NodeUtils.canConvert(fromType, toType))
            return true;
        // Char takes part here through its code 4, so char to a number type and back is allowed
        // even where no implicit conversion exists.
        return isNumberOrChar(fromType.getTypeCode()) && isNumberOrChar(toType.getTypeCode());
    }

    /**
     * The value converted explicitly from fromType to toType (canConvert tells whether it can be):
     * a value the target type already takes stays as it is; numbers and chars are converted to the
     * number type of the target, truncating as a cast does.
     */
    static Object convert(Object value, TypeDescriptor fromType, TypeDescriptor toType) {
        // null, and a value that is already of the target's primitive class, are returned
        // unchanged.
        if (value == null || toType.getPrimitiveType().isInstance(value))
            return value;
        int to = toType.getTypeCode();
        // Only numbers and chars are converted here, and only to a number or char target; anything
        // else throws ClassCastException naming both value classes.
        if (!isNumberOrChar(to) || !(value instanceof Number || value instanceof Character))
            throw new ClassCastException(MessageFormatter.format("Can not convert a value of type '{0}' to type '{1}'.",
                    fromType.getValueClass(), toType.getValueClass()));
        // A char is widened to its int code first, so 'A' converted to double gives 65.0.
        Number number = value instanceof Character ? Integer.valueOf((Character) value) : (Number) value;
        switch (to) {
            case 4:
                // Narrowing truncates as a cast does: 300 to byte gives 44, and 3.9 to int gives
                // 3.
                return (char) number.intValue();
            case 5:
                return number.byteValue();
            case 7:
                return number.shortValue();
            case 9:
                return number.intValue();
            case 11:
                return number.longValue();
            case 13:
                return number.floatValue();
            case 14:
                return number.doubleValue();
            default:
                // Any other target code becomes a BigDecimal built from the number's text, so a
                // double keeps its shortest decimal form: 0.1 gives 0.1, not the exact binary
                // value.
                return number instanceof BigDecimal ? number : new BigDecimal(number.toString());
        }
    }

    /**
     * Calls a bound member with the values of the argument expressions: a constructor makes a new
     * instance, a method is called on instance (null for a static one), and a member without
     * arguments is read through its provider.
     */
    static Object invoke(Indexer member, Object instance, Expression[] arguments) throws Exception {
        // All arguments are evaluated first, left to right, before the binding is examined; a null
        // array means no arguments.
        Object[] values = new Object[arguments == null ? 0 : arguments.length];
        for (int i = 0; i < values.length; i++)
            values[i] = arguments[i].evaluateValue();
        Object binding = member.getInternalBinding();
        // Reflective calls wrap an exception thrown by the member in InvocationTargetException.
        if (binding instanceof java.lang.reflect.Constructor)
            return ((java.lang.reflect.Constructor<?>) binding).newInstance(values);
        if (binding instanceof java.lang.reflect.Method)
            return ((java.lang.reflect.Method) binding).invoke(instance, values);
        // A member bound to neither a constructor nor a method can only be read, so passing it
        // arguments throws.
        if (values.length == 0)
            return member.getValue(instance);
        throw new ConsistencyFailure(MessageFormatter.format("Can not invoke a member of type '{0}' with arguments.",
                member.getTarget().getValueClass()));
    }

    /**
     * Invokes the value an expression evaluated to, a function, with the value of the argument;
     * a value of any other kind can not be invoked.
     */
    @SuppressWarnings("unchecked")
    static Object invoke(Object target, Expression expression, TypeDescriptor argument) throws Exception {
        // Only java.util.function.Function values can be invoked, and the argument's value is
        // their single input.
        if (target instanceof java.util.function.Function)
            return ((java.util.function.Function<Object, Object>) target).apply(argument.getValue());
        throw new ConsistencyFailure(MessageFormatter.format("A value of type '{0}' can not be invoked.",
                expression.getValueClass()));
    }

    private static boolean isNumberOrChar(int typeCode) {
        // Code 4 is char, and NodeUtils decides which codes count as numeric.
        return typeCode == 4 || NodeUtils.isNumericCode(typeCode);
    }

    /**
     * The colour matrix of a duotone effect: each pixel's luminance (0.299 R + 0.587 G + 0.114 B,
     * from 0 to 1) picks a colour on the line from the first colour (black pixels) to the second
     * (white pixels); the pixel's alpha is kept. Rows and offsets follow ColorMatrix (row vector
     * [r, g, b, a, 1] in 0-255, offsets in row 4 scaled by 255).
     */
    public static ColorMatrix createMatrix(Color2 first, Color2 second) {
        float[][] m = new float[5][5];
        int[] from = { first.getRed(), first.getGreen(), first.getBlue() };
        int[] to = { second.getRed(), second.getGreen(), second.getBlue() };
        for (int j = 0; j < 3; j++) {
            float range = (to[j] - from[j]) / 255.0f;
            // The luminance weights are multiplied by each channel's range: for a white pixel the
            // weights sum to 1, so the output is the first colour plus the range, which is the
            // second colour; for a black pixel only the offset row remains, which is the first
            // colour.
            m[0][j] = 0.299f * range;
            m[1][j] = 0.587f * range;
            m[2][j] = 0.114f * range;
            m[4][j] = from[j] / 255.0f;
        }
        // Alpha passes through unchanged, and m[4][4] keeps the constant 1 of the row vector.
        m[3][3] = 1.0f;
        m[4][4] = 1.0f;
        return new ColorMatrix(m);
    }

    //endregion

    private static final int COPY_BUFFER_SIZE = 8192;
    private static final double MILLIMETERS_PER_INCH = 25.4;
}
