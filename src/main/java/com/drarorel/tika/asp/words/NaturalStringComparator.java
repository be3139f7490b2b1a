package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Comparator;

/**
 * Compares strings naturally: punctuation first in a fixed order, then digits
 * and letters, ignoring case.
 */
final class NaturalStringComparator implements Comparator {
    /**
     * Shared comparator instance.
     */
    static Comparator<String> INSTANCE = new NaturalStringComparator();
    /**
     * Maps each punctuation char to its place in the fixed order, from 0 to 31.
     */
    private static IntMap punctuationOrder;

    static {
        int[] PUNCTUATION_ORDER = {
                (int) '!', (int) '"', (int) '#', (int) '$',
                (int) '%', (int) '&', (int) '(', (int) ')',
                (int) '*', (int) ',', (int) '.', (int) '/',
                (int) ':', (int) ';', (int) '?', (int) '@',
                (int) '[', (int) '\\', (int) '\'', (int) '-',
                (int) ']', (int) '^', (int) '_', (int) '`',
                (int) '{', (int) '|', (int) '}', (int) '~',
                (int) '+', (int) '<', (int) '=', (int) '>'
        };

        punctuationOrder = new IntMap();

        for (int c : PUNCTUATION_ORDER) {
            // The count is read before the put, so '!' gets 0, '"' gets 1 and '>' gets 31.
            punctuationOrder.put(c, punctuationOrder.getCount());
        }
    }

    // This is a singleton.
    private NaturalStringComparator() {
    }

    private static int compareStrings(String a, String b) {
        if (NodeUtils.stringsEqual(a, b)) {
            return 0;
        }

        if (a == null) {
            return -1;
        }

        if (b == null) {
            return 1;
        }

        int ai = 0, bi = 0;
        // Compares weights up to the shorter length. If one string is a prefix of the other, the
        // shorter sorts first, so "ab" comes before "abc".
        for (int i1 = a.length(), i2 = b.length(); ai < i1 && bi < i2; ai++, bi++) {
            int aw = collationWeight(a.charAt(ai));
            int bw = collationWeight(b.charAt(bi));
            if (aw != bw) {
                return aw - bw;
            }
        }

        return a.length() - b.length();
    }

    /**
     * Digits and letters come after all 32 punctuation weights. For example, '0' is 32, '9' is 41,
     * and both 'a' and 'A' are 81.
     */
    private static int collationWeight(char c) {
        if (!Character.isLetterOrDigit(c)) {
            // Punctuation outside the table, and chars such as space, get weight 0 and tie with
            // '!'.
            int weight = punctuationOrder.get(c);
            if (IntMap.isMissing(weight)) {
                weight = 0;
            }
            return weight;
        }

        // Numbers and letters are sorted by character code after all punctuation.
        // Ignore case during comparison.
        return Character.toLowerCase(c) - '0' + punctuationOrder.getCount();
    }

    /**
     * Compares two strings with the natural string comparison; null sorts first.
     */
    @Override
    public final int compare(Object x, Object y) {
        return compareStrings((String) x, (String) y);
    }
}
