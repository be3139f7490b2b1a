/*
 * Converts stroke settings into compact numeric codes and fixed-point shorts, and matches a page
 * width and height against a table of standard sizes. Cap and join values are translated through
 * switch tables. Dash lengths are converted to shorts and padded to an even count. findPaperSize
 * returns the first table index whose size matches within a 2 mm tolerance.
 */
package tika.words.internal;

final class PdfPrimitives
{
    static short toShortFixed(float value)
    {
        return CollectionUtil.floatToShort(value);
    }

    static byte getEndCapCode(StrokeStyle geometry)
    {
        byte code;

        // Several source values share a code: 1 and 17 give 2, 2 and 18 give 1, 3 stays 3, and any
        // unlisted value such as 5 falls to 2.
        switch (geometry.getEndCap())
        {
            case 0:
            case 16:
            case 19:
            case 20:
            case 240:
            case 0xFF:
                code = 0;
                break;
            case 1:
            case 17:
                code = 2;
                break;
            case 2:
            case 18:
                code = 1;
                break;
            case 3:
                code = 3;
                break;
            default:
                code = 2;
                break;
        }
        return code;
    }

    static byte getJoinCode(StrokeStyle geometry)
    {
        byte code;

        // 0 and 3 give 0, 1 and 2 are swapped into 2 and 1, and every other value gives 3.
        switch (geometry.getLineJoin())
        {

            case 0:
            case 3:
                code = 0;
                break;
            case 1:
                code = 2;
                break;
            case 2:
                code = 1;
                break;
            default:
                code = 3;
                break;
        }
        return code;
    }

    static short[] toShortDashArray(StrokeStyle geometry)
    {
        short[] array;
        // Expects a non-null dash pattern. A length of 3, such as [3, 2, 1], yields four shorts
        // ending in 0.
        int length = geometry.getDashPattern().length;
        int dimension = length % 2 == 1 ? length + 1 : length;
        array = new short[dimension];
        for (int i = 0; i < length; i++)
        {
            array[i] = CollectionUtil.floatToShort(geometry.getDashPattern()[i]);
        }
        if (length != dimension)
        {
            array[length] = 0;
        }
        return array;
    }

    // Index 19 is never compared and is returned when no size matches.
    static int findPaperSize(int width, int height, boolean flag)
    {
        int type = 0, index;
        long packed;

        for (index = 0; index < paperSizes.length; index++)
        {
            if (index == 19)
            {
                type = 19;
                continue;
            }
            packed = paperSizes[index];
            // Packed entries keep the width in the low 32 bits and the height in the high 32; the
            // flag is passed through to sizesMatch unchanged.
            if (CollectionUtil.sizesMatch(
                IntSize.of((int) packed, (int) (packed >>> 32)),
                IntSize.of(width, height), flag,
                paperTolerance
            )) return index;
        }
        // Reached only when no entry matched, by which time the loop has passed index 19 and set
        // type to 19.
        return type;
    }

    private static int paperTolerance = CollectionUtil.millimetersToUnits(2d);

    /**
     * Index 13 is never assigned, so it stays 0 and is compared as a zero-by-zero size.
     */
    private static long[] paperSizes = new long[20];
    static
    {
        paperSizes[0] = CollectionUtil.inchesToSize(8.5, 11);
        paperSizes[1] = CollectionUtil.inchesToSize(8.5, 14);
        paperSizes[2] = CollectionUtil.millimetersToSize(210, 297);
        paperSizes[3] = CollectionUtil.inchesToSize(7.25, 10.5);
        paperSizes[4] = CollectionUtil.inchesToSize(17, 11);
        paperSizes[5] = CollectionUtil.millimetersToSize(297, 420);
        paperSizes[6] = CollectionUtil.inchesToSize(4.1, 9.5);
        paperSizes[7] = CollectionUtil.inchesToSize(3.875, 7.5);
        paperSizes[8] = CollectionUtil.millimetersToSize(162, 229);
        paperSizes[9] = CollectionUtil.millimetersToSize(110, 220);
        paperSizes[10] = CollectionUtil.millimetersToSize(257, 364);
        paperSizes[11] = CollectionUtil.millimetersToSize(182, 257);
        paperSizes[12] = CollectionUtil.millimetersToSize(176, 250);
        paperSizes[14] = CollectionUtil.millimetersToSize(100, 148);
        paperSizes[15] = CollectionUtil.millimetersToSize(200, 148);
        paperSizes[16] = CollectionUtil.millimetersToSize(148, 210);
        paperSizes[17] = CollectionUtil.millimetersToSize(105, 148);
        paperSizes[18] = CollectionUtil.millimetersToSize(128, 182);
    }
}
