/*
 * Converts shape attribute values between raw integers and the short text forms used in shape
 * markup. Lengths in EMUs become points, inches or millimetres, fixed-point numbers become
 * decimals with unit suffixes, and booleans become "t" or "f". Margins, tab stops and point lists
 * are joined with separators. A second group puts a compressed payload behind a 512-byte header
 * and a signature prefix, and matching helpers remove them again. Every member is static and the
 * only shared state is the signature table.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.ImageParams;
import tika.words.internal.IntDecoder;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

/**
 * Shape attribute formatting and parsing helpers.
 */
final class WordArtFormat
{
    /**
     * Each comma-separated part is parsed as a double and then rounded, so "1.6,2" gives {2, 2}.
     */
    static int[] parseIntList(String raw)
    {
        String[] parts = MessageFormatter.split(raw, ',');
        int[] result = new int[parts.length];

        for (int i = 0; i < parts.length; ++i)
        {
            double value = NumberParser.parseDouble(parts[i]);
            result[i] = (int) MathUtil2.round(value);
        }

        return result;
    }


    /**
     * 12700 EMUs make one point, so 914400 EMUs become 72 points, which inchesOrPoints writes in
     * inches.
     */
    static String emuToPoints(int emu)
    {
        return inchesOrPoints(emu / EMUS_PER_POINT);
    }


    /**
     * 36000 EMUs make one millimetre; zero gives "0" and any other value gets an "mm" suffix.
     */
    static String emuToMillimeters(int emu)
    {
        return mmString(emu / EMUS_PER_MILLIMETER);
    }


    static String shapeName(ShapeBase shape)
    {
        return StringUtil.hasText(shape.getName()) ? shape.getName() : StyleValues.shapeIdString(shape);
    }


    /**
     * Reads keys 129 to 132 in order and writes a comma after each one, so a missing key leaves an
     * empty slot and later values keep their positions; values are EMUs converted as in
     * emuToPoints.
     */
    static String marginsString(FloatArrayMap<Object> margins)
    {
        StringBuilder sb = new StringBuilder();

        for (int key = 129; key <= 132; ++key)
        {
            Object value = margins.get(key);
            if (value != null)
            {
                int margin = (((Integer) value).intValue());
                CollectionUtil.append(sb, inchesOrPoints(margin / EMUS_PER_POINT));
            }

            sb.append(',');
        }

        return MessageFormatter.trimEndChar(sb.toString(), ',');
    }


    static String nullableIntString(Object value)
    {
        if (value == null)
            return null;

        int number = ((Integer) value).intValue();
        return fixedPointString(number, true);
    }


    static String intString(int value)
    {
        return fixedPointString(value, true);
    }


    /**
     * Multiples of 16384 are read as 16.16 fixed point and printed as decimals: 32768 gives 0.5
     * and 65536 gives 1. Other values print raw, with an "f" suffix when asIntegerUnit is set, so
     * 100 gives "100f".
     */
    static String fixedPointString(int value, boolean asIntegerUnit)
    {
        if (value == 0)
            return "0";

        if (value % 16384 == 0)
        {
            return NumberParser.formatDouble(value / 65536.0);
        }
        else
        {
            if (asIntegerUnit)
                return Integer.toString(value) + "f";

            return Integer.toString(value);
        }
    }


    /**
     * Returns null when the value equals the default, so only non-default flags are written; true
     * against a false default gives "t".
     */
    static String optionalBoolString(Object value, boolean defaultValue)
    {
        boolean b = ((Boolean) value).booleanValue();
        return b != defaultValue ? (boolLetter(b)) : null;
    }


    static String boolString(Object value)
    {
        if (value == null)
            return null;

        boolean b = ((Boolean) value).booleanValue();
        return boolLetter(b);
    }


    private static String boolLetter(boolean value)
    {
        return value ? "t" : "f";
    }


    /**
     * Whole 16.16 values print as integers, so 131072 gives 2. 98304 is 1.5, so it prints in raw
     * form with an "fd" suffix.
     */
    static String fixed16Dot16String(int value)
    {
        double number = value / 65536.0;
        if (number == MathUtil2.round(number))
            return NumberParser.formatInt((int)number);

        return NumberParser.formatInt(value) + "fd";
    }


    /**
     * Each stop adds "position name;". The position is 0 for index 0, 1 for an index equal to the
     * last array slot, and the index passed through fixedPointString otherwise. The final ";" is
     * cut off, and an empty array gives "".
     */
    static String tabStopsString(BindingPair[] stops, StringCodec formatter)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < stops.length; ++i)
        {
            int offset = stops[i].index;
            ColorValue alignment = stops[i].binding;

            if (offset == 0)
                CollectionUtil.append(sb, MessageFormatter.format("{0} {1};", 0, formatter.getNameOf(alignment)));
            else if (offset == stops.length - 1)
                CollectionUtil.append(sb, MessageFormatter.format("{0} {1};", 1, formatter.getNameOf(alignment)));
            else
                CollectionUtil.append(sb, MessageFormatter.format("{0} {1};", fixedPointString(offset, true), formatter.getNameOf(alignment)));
        }

        if (sb.length() > 0)
            return sb.substring(0, sb.length() - 1);

        return "";
    }


    /**
     * The low 32 bits are written first and the high 32 bits second, so (5L << 32) | 3 prints as
     * "3,5".
     */
    static String pairString(long pair)
    {
        return MessageFormatter.format("{0},{1}", NumberParser.formatInt((int) pair), NumberParser.formatInt((int) (pair >> 32)));
    }


    static String pointString(double x, double y, boolean asInches)
    {
        return MessageFormatter.format("{0},{1}", doubleString(x, asInches), doubleString(y, asInches));
    }


    static String optionalDoubleString(Object value, boolean asInches)
    {
        return value != null ? doubleString(((Double) value).doubleValue(), asInches) : null;
    }


    /**
     * With asInches the value is taken as points and goes through inchesOrPoints; otherwise it is
     * rounded to a whole number.
     */
    static String doubleString(double value, boolean asInches)
    {
        return asInches ? (inchesOrPoints(value)) : NumberParser.formatInt(MathUtil.roundToInt(value));
    }


    /**
     * Whole multiples of 72 points are written in inches, so 144 becomes 2 with an "in" suffix;
     * any other nonzero value stays in points with a "pt" suffix.
     */
    private static String inchesOrPoints(double value)
    {
        if (value == 0)
            return "0";

        if (value % 72.0 == 0)
            return NumberParser.formatDouble(value / 72.0) + "in";

        return NumberParser.formatDouble(value) + "pt";
    }


    private static String mmString(double value)
    {
        if (value == 0)
            return "0";

        return NumberParser.formatFixed(value) + "mm";
    }


    static String percentString(int value)
    {
        if (value == 0)
            return "0";

        return NumberParser.formatInt(value) + "%";
    }


    /**
     * A null or invisible border gives an empty string instead of a colour name.
     */
    static String borderString(Border border, StringCodec formatter)
    {
        if (border != null && border.isVisible())
            return formatter.getNameOf(border.getColorValue());

        return "";
    }


    private static final double EMUS_PER_POINT = 12700.0f;
    private static final double EMUS_PER_MILLIMETER = 36000.00000000001;


    /**
     * The divisor 16384 << 10 is 2^24 = 16777216, so 8388608 becomes 0.5.
     */
    static String fixedFraction(int value)
    {
        double number = value / (double)(16384 << 10);
        return NumberParser.formatFraction(number);
    }


    /**
     * The inverse of fixedFraction: "0.5" becomes 8388608 after rounding.
     */
    static int parseFixed(String value)
    {
        double number = NumberParser.parseDouble(value);
        return MathUtil.roundToInt(number * (16384 << 10));
    }


    /**
     * After trimChar removes '#', TextEncoding turns the text into bytes and IntDecoder reads the
     * integer from those bytes.
     */
    static int readCompressedInt(String encoded)
    {
        encoded = MessageFormatter.trimChar(encoded, '#');
        byte[] buffer = TextEncoding.getInstance().getBytes(encoded);

        IntDecoder reader = new IntDecoder();
        int value = reader.decode(buffer);
        return value;
    }


    /**
     * Writes the type-name characters as single bytes, then the payload length, six bounds values
     * read from the payload, a zero int and a marker short. The payload follows the header, and
     * prependSignature compresses the whole buffer.
     */
    static byte[] wrapWithHeader(byte[] compressedData) throws Exception
    {
        ByteBuffer2 stream = new ByteBuffer2();
        StreamWriter output = new StreamWriter(stream);

        // 512-byte header ahead of the data
        String typeName = "MSOFFICE9.0";
        for (int i = 0; i < typeName.length(); ++i)
            output.writeByte((byte) typeName.charAt(i));
        output.writeInt(compressedData.length);

        ImageParams meta = EndRecordLocator.readParams(compressedData);
        output.writeUInt(meta.getLeft());
        output.writeUInt(meta.getTop());
        output.writeUInt(meta.getRight());
        output.writeUInt(meta.getBottom());
        output.writeUInt(meta.getWidth());
        output.writeUInt(meta.getHeight());

        output.writeInt(0);
        output.writeShort((short) 0xFE00);
        // The pad count assumes 45 bytes have been written so far: 11 name bytes, 4 for the
        // length, 24 for six uints, 4 for the zero and 2 for the short. This puts the payload at
        // offset 512.
        for (int i = 0; i < 512 - 45; ++i)
            output.writeByte((byte) 0);

        output.writeBytes(compressedData);

        byte[] result = stream.toByteArray();
        return prependSignature(result);
    }


    /**
     * Reverses wrapWithHeader. It decompresses when the signature is present and then drops the
     * first 512 bytes, so the data must hold at least 512 bytes after that step.
     */
    static byte[] stripHeader(byte[] data) throws Exception
    {
        data = gunzipIfNeeded(data);

        byte[] result = new byte[data.length - 512];
        ArrayUtil2.copy(data, 512, result, 0, result.length);
        return result;
    }


    /**
     * The data is compressed first and the ten-byte gzipMagic prefix is copied in front of it, so
     * hasGzipMagic recognises the output.
     */
    static byte[] prependSignature(byte[] data) throws Exception
    {
        data = CollectionUtil.compress(data, 0);

        byte[] result = new byte[data.length + gzipMagic.length];
        System.arraycopy(data, 0, result, gzipMagic.length, data.length);

        for (int i = 0; i < gzipMagic.length; ++i)
            result[i] = gzipMagic[i];

        return result;
    }


    /**
     * Only four bytes are checked, but all ten prefix bytes are skipped before decompressing; data
     * without the prefix is returned unchanged.
     */
    static byte[] gunzipIfNeeded(byte[] data) throws Exception
    {
        if (hasGzipMagic(data))
        {
            ByteBuffer2 stored = new ByteBuffer2(data, 10, data.length - 10);
            return CollectionUtil.decompress(stored, 0, 0);
        }

        return data;
    }


    /**
     * Each point is written as x, sep1, y, sep2, and the final sep2 is deleted; with ',' and ' ',
     * two points give "1,2 3,4".
     */
    static String joinPairs(Point2[] points, char sep1, char sep2)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < points.length; ++i)
        {
            Point2 pt = points[i];
            CollectionUtil.append(result, attributeString(pt.getX()));
            result.append(sep1);
            CollectionUtil.append(result, attributeString(pt.getY()));
            result.append(sep2);
        }

        result.delete(result.length() - 1, result.length());

        return result.toString();
    }


    static String attributeString(FlaggedValue2 memberValue)
    {
        if (memberValue.isMarked())
            return "@" + NumberParser.formatInt(memberValue.getValue());
        else
            return NumberParser.formatInt(memberValue.getValue());
    }


    /**
     * Reads attribute 325 as a point array. For each coordinate of the first two points, a
     * positive value picks the sum y1 + x2 or x1 + y2, and any other value picks y1 or x1. A
     * missing attribute or fewer than two points gives an empty array.
     */
    static double[] textInsetRect(ShapeBase shape, double x1, double y1, double x2, double y2)
    {
        Point2[] rect = (Point2[]) shape.fetchShapeAttr(325);

        if (rect != null && rect.length >= 2)
        {
            return new double[] {
                    rect[0].getX().getValue() > 0 ? y1 + x2 : y1,
                    rect[0].getY().getValue() > 0 ? x1 + y2 : x1,
                    rect[1].getX().getValue() > 0 ? y1 + x2 : y1,
                    rect[1].getY().getValue() > 0 ? x1 + y2 : x1 };
        }

        return new double[0];
    }


    /**
     * Ids 0, 24 to 31 and 136 to 175 return useDefaultList, and every other id returns false, so
     * no id is known when useDefaultList is false.
     */
    static boolean isKnownProperty(int id, boolean useDefaultList)
    {
        switch (id)
        {
            case 0:

            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:

            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
                return useDefaultList;
            default:
                return false;
        }
    }


    /**
     * Needs at least four bytes and compares them with the start of gzipMagic; null or shorter
     * arrays give false.
     */
    private static boolean hasGzipMagic(byte[] data)
    {
        if (data != null && data.length >= 4)
        {
            for (int i = 0; i < 4; ++i)
                if (data[i] != gzipMagic[i])
                    return false;

            return true;
        }

        return false;
    }


    private static byte[] gzipMagic = new byte[] { 0x1F, (byte) 0x8B, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x0B };
}
