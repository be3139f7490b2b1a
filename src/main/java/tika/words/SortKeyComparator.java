/*
 * Orders strings by a weight per character, so that 32 listed symbols sort before digits and
 * letters and letters compare without regard to case. Callers use it through the shared ORDER
 * instance.
 */
package tika.words;

import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;

import java.util.Comparator;

final class SortKeyComparator implements Comparator {
    private SortKeyComparator() {
    }

    @Override
    public final int compare(Object str1, Object str2) {
        return SortKeyComparator.compareStrings((String)str1, (String)str2);
    }

    /**
     * Strings that are equal by areEqual give 0, and null sorts before any non-null string.
     * Otherwise the first pair of characters whose weights differ decides. If no pair differs, the
     * shorter string sorts first, so "ab" against "abc" gives -1.
     */
    private static int compareStrings(String left, String right) {
        if (CollectionUtil.areEqual(left, right))
            return 0;

        if (left == null)
            return -1;
        if (right == null)
            return 1;

        for (int i = left.length(), j = right.length(), i1 = 0, i2 = 0; i1 < i && i2 < j; i1++, i2++) {
            int left_pos;
            int right_pos;
            if ((left_pos = sortWeight(left.charAt(i1))) != (right_pos = sortWeight(right.charAt(i2))))
                return left_pos - right_pos;
        }

        return left.length() - right.length();
    }

    // Symbols sort first in table order, then digits and letters case-insensitively.
    private static int sortWeight(char ch) {
        // A symbol missing from the table gets weight 0, the same as the first symbol in the
        // table.
        if (!Character.isLetterOrDigit(ch)) {
            int i;
            return !ChangeSet.isMissingValue(i = symbolIndex.get(ch)) ? i : 0;
        }

        // Letters and digits come after all table entries. Weight = table size + (lower-cased char
        // − '0'), so '0' gives 32, and both 'a' and 'A' give 32 + 49 = 81.
        return symbolIndex.getCount() + (Character.toLowerCase(ch) - 48);
    }

    static Comparator<String> ORDER = new SortKeyComparator();
    private static ChangeSet symbolIndex;
    static {
        int[] symbols = new int[] { 33, 34, 35, 36, 37, 38, 40, 41, 42, 44, 46, 47, 58, 59, 63, 64, 91, 92, 39, 45, 93, 94, 95, 96, 123, 124, 125, 126, 43, 60, 61, 62 };
        symbolIndex = new ChangeSet();
        int[] symbol_array = symbols;
        // Each symbol's weight is its position in the array, because the count grows by one with
        // each put of a distinct code.
        for (int i = 0; i < 32; i++) {
            int symbol = symbol_array[i];
            ChangeSet charIndex = symbolIndex;
            charIndex.put(symbol, charIndex.getCount());
        }
    }
}
