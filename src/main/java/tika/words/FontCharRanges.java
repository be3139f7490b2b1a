/*
 * Answers whether a named font covers a Unicode code point. Each font has a table of code point
 * ranges, and fonts without a table of their own use a shared default table. Every table is a flat
 * array of (start, count) pairs. containsChar scans the pairs in order and returns true on the
 * first range that holds the point. The per-font tables are filled once, in the static
 * initializer.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;

final class FontCharRanges
{
    /**
     * Font names are matched exactly as map keys, so any difference in case or spacing falls back
     * to the default table.
     */
    static boolean containsChar(String fontName, int codePoint)
    {
        // Test against different ranges of supported Unicode code points
        int[] unicodeRanges = rangesByFont.containsKey(fontName) ?
            rangesByFont.get(fontName) : defaultRanges;
        
        // Test whether the character exists in any supported blocks
        for (int i = 0; i < unicodeRanges.length; i += 2)
        {
            // A pair covers start through start + count - 1 inclusive; e.g. the pair 4352, 256
            // covers 4352 to 4607, so 4607 matches and 4608 does not.
            if (codePoint >= unicodeRanges[i] && codePoint <= (unicodeRanges[i] + unicodeRanges[i + 1] - 1))
                return true;
        }
        return false;
    }
    
    /**
     * Initial capacity 2 fits the two fonts registered below; lookups call containsKey and then
     * get.
     */
    private static HashMap<String, int[]> rangesByFont = new HashMap<String, int[]>(2);
    static
    {
        // Each array must have an even length, because the scan reads index i + 1 for every even i
        // and an odd length would read past the end.
        CollectionUtil.put(rangesByFont, "MS Gothic", new int[]
        {
            167, 1, 746, 2, 4053, 4, 4352, 256, 6390, 10, 8214, 1, 8216, 2, 8220, 2, 8224, 2,
            8240, 2, 8251, 2, 8258, 1, 8260, 1, 8263, 3, 8273, 1, 8448, 34, 8483, 22, 8544, 41,
            8658, 1, 8660, 1, 8718, 1, 8960, 32, 8994, 7, 9003, 112, 9216, 35, 9252, 219, 9600,
            123, 9728, 20, 9750, 2, 9760, 80, 9985, 4, 9990, 4, 9996, 28, 10025, 35, 10061, 1,
            10063, 4, 10070, 1, 10072, 7, 10081, 7, 10102, 30, 11124, 2, 11158, 2, 11194, 3,
            11209, 1, 11218, 26, 11248, 16, 11904, 352, 12272, 16, 12289, 579, 12870, 1, 12880,
            28080, 42125, 3, 42183, 9, 42540, 20, 43360, 32, 44032, 11264, 56319, 2, 63744, 512,
            65040, 16, 65072, 64, 65280, 97, 65504, 8, 65532, 2
        });

        CollectionUtil.put(rangesByFont, "Calibri Light", new int[]
        {
            4352, 256, 8251, 1, 8544, 30, 9003, 24, 9216, 35, 9252, 1, 9280, 11, 9332, 118, 9600,
            16, 9620, 2, 11904, 26, 11931, 89, 12032, 214, 12272, 12, 12289, 63, 12353, 86, 12441,
            103, 12549, 41, 12593, 94, 12688, 40, 12736, 36, 12784, 47, 12832, 36, 12880, 71, 12952,
            1, 12954, 221, 13179, 6715, 19968, 20950, 43360, 29, 44032, 11172, 55216, 23, 55243, 49,
            63744, 302, 64048, 62, 65040, 10, 65072, 35, 65108, 19, 65128, 4, 65281, 96, 65504, 7
        });
    }

    // Ranges used for fonts without their own list
    private static int[] defaultRanges = {
        4352, 256, 9003, 23, 9216, 35, 9252, 1, 9280, 11, 9332, 118, 9602, 2, 9605, 3, 9609, 3,
        9613, 3, 9620, 2, 11904, 26, 11931, 89, 12032, 214, 12272, 12, 12289, 63, 12353, 86,
        12441, 103, 12549, 41, 12593, 94, 12688, 40, 12736, 36, 12784, 47, 12832, 36, 12880, 71,
        12952, 1, 12954, 221, 13179, 6715, 19968, 20950, 43360, 29, 44032, 11172, 55216, 23, 55243, 49,
        63744, 302, 64048, 62, 65040, 10, 65072, 35, 65108, 19, 65128, 4, 65281, 96, 65504, 7
    };
}
