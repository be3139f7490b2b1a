/*
 * Answers Unicode property questions for single UTF-16 chars using only Character and
 * java.text.Normalizer. Direction and script come straight from Character, while decomposition,
 * composition and composition exclusion are read off NFD and NFC results. The combining class,
 * which neither API reports, is found by probing how NFD reorders the char against a sorted table
 * of reference marks, and is cached per char in a 65536-entry table. Surrogates are answered as
 * starters or as having no data, since a lone surrogate is not a whole character.
 */
package com.drarorel.tika.asp.words.internal;

import java.text.Normalizer;

/**
 * Unicode character classes the text layout asks for: the bidirectional category, the script
 * (Hebrew or Arabic), and the canonical combining class, decomposition and composition used to
 * bring marks into canonical order. The values come from the JDK's Unicode data.
 */
public final class CharClasses {
    private CharClasses() {
    }

    /**
     * The bidirectional category, numbered as Character.getDirectionality: 0 left to right, 1
     * right to left, 2 Arabic letter, 3 European number, 4 European separator, 5 European
     * terminator, 6 Arabic number, 7 common separator, 8 non-spacing mark, 9 boundary neutral, 10
     * paragraph separator, 11 segment separator, 12 white space, 13 other neutral, 14-18 the
     * embedding, override and pop controls. Unassigned characters give 13.
     */
    public static int getBidiCategory(char ch) {
        byte direction = Character.getDirectionality(ch);
        // Character reports unassigned code points as DIRECTIONALITY_UNDEFINED (-1); they are
        // folded into other neutral.
        return direction == Character.DIRECTIONALITY_UNDEFINED ? Character.DIRECTIONALITY_OTHER_NEUTRALS : direction;
    }

    /** A right to left letter (Hebrew and the like, or Arabic). */
    public static boolean isRightToLeft(char ch) {
        int category = getBidiCategory(ch);
        return category == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || category == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /** 1 for a Hebrew character, 2 for an Arabic one, 0 for any other. */
    public static int getScriptType(char ch) {
        if (Character.isSurrogate(ch))
            return 0;
        switch (Character.UnicodeScript.of(ch)) {
            case HEBREW:
                return 1;
            case ARABIC:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The canonical decomposition of the character, or null when it has none. The result is
     * already fully decomposed.
     */
    public static String getDecomposition(char ch) {
        if (Character.isSurrogate(ch))
            return null;
        String text = String.valueOf(ch);
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        // Example: U+00E9 normalizes to "e" followed by U+0301 and that string is returned; 'a' is
        // unchanged and gives null.
        return decomposed.equals(text) ? null : decomposed;
    }

    /**
     * 0 for a character that canonical composition can give (or that has no decomposition), 1 for
     * one excluded from composition (a singleton or a listed exclusion): composing its
     * decomposition does not give it back.
     */
    public static int getBoundaryClass(char ch) {
        // U+FFFF, the no-result value of composePair, is reported as 0.
        if (Character.isSurrogate(ch) || ch == '\uffff')
            return 0;
        String text = String.valueOf(ch);
        // A char that NFC changes cannot come out of composition. Example: U+212B normalizes to
        // U+00C5, so it gives 1.
        return Normalizer.normalize(text, Normalizer.Form.NFC).equals(text) ? 0 : 1;
    }

    /** The primary composite of a starter and a following character, or '\uffff' when there is none. */
    public static char composePair(char first, char second) {
        if (Character.isSurrogate(first) || Character.isSurrogate(second))
            return '\uffff';
        String composed = Normalizer.normalize(new String(new char[] {first, second}), Normalizer.Form.NFC);
        // Example: 'e' and U+0301 compose to U+00E9; 'a' and 'b' stay two chars and give U+FFFF.
        return composed.length() == 1 ? composed.charAt(0) : '\uffff';
    }

    /**
     * The canonical combining class: 0 for a starter, else the class that orders the mark
     * (220 below, 230 above ...). The JDK keeps the classes to itself, so the class is found by
     * seeing how canonical reordering moves the mark against marks of known class.
     */
    public static int getCombiningClass(char ch) {
        int cached = combiningClasses[ch];
        // -1 marks a char not yet computed; the table is filled on first request.
        if (cached < 0) {
            cached = computeCombiningClass(ch);
            combiningClasses[ch] = (short) cached;
        }
        return cached;
    }

    private static int computeCombiningClass(char ch) {
        if (Character.isSurrogate(ch))
            return 0;
        String decomposed = getDecomposition(ch);
        if (decomposed != null) {
            // A character with a decomposition orders as the first character of it.
            char first = decomposed.charAt(0);
            // A decomposition starting with the char itself would recurse forever, so that case
            // counts as a starter.
            return first == ch ? 0 : getCombiningClass(first);
        }
        int type = Character.getType(ch);
        // Only the three mark categories can have a nonzero class here; everything else is a
        // starter.
        if (type != Character.NON_SPACING_MARK && type != Character.COMBINING_SPACING_MARK
                && type != Character.ENCLOSING_MARK)
            return 0;
        // The reference marks are sorted by class; low becomes the number of them whose class is
        // below that of the character (0 for a starter, which never moves).
        int low = 0;
        int high = REFERENCE_MARKS.length;
        while (low < high) {
            int middle = (low + high) >>> 1;
            // sortsAfter(ch, ref) is true exactly when the class of ch is above that of ref.
            // Example: for a class-230 mark, low stops at index 48, the first reference of class
            // 230.
            if (sortsAfter(ch, REFERENCE_MARKS[middle]))
                low = middle + 1;
            else
                high = middle;
        }
        // In the example the class-230 reference does not move in front of the mark, so the mark
        // gets 230. When the reference at low does sort after ch, the class of ch lies strictly
        // between two reference classes, and the fallback keeps only the order: a class between
        // 132 and 202 gives 133.
        if (low < REFERENCE_MARKS.length && !sortsAfter(REFERENCE_MARKS[low], ch)) {
            // Neither moves the other: the class of that reference mark. With none below it the
            // character may also be a starter; a mark of the lowest class moves in front of the
            // highest reference mark, a starter does not.
            if (low > 0)
                return REFERENCE_CLASSES[low];
            return sortsAfter(REFERENCE_MARKS[REFERENCE_MARKS.length - 1], ch) ? REFERENCE_CLASSES[0] : 0;
        }
        // A class between the known ones (or above them all): ordered just above the last one
        // it passed.
        return low == 0 ? 0 : REFERENCE_CLASSES[low - 1] + 1;
    }

    /** True when canonical reordering puts second in front of first: first has the higher class. */
    private static boolean sortsAfter(char first, char second) {
        // The leading 'a' is a starter, so the pair is reordered on its own; the length test
        // rejects marks that decompose, and identical chars never swap.
        String text = new String(new char[] {'a', first, second});
        String reordered = Normalizer.normalize(text, Normalizer.Form.NFD);
        return first != second && reordered.length() == 3 && reordered.charAt(1) == second && reordered.charAt(2) == first;
    }

    /**
     * Sorted by ascending class and paired index for index with REFERENCE_CLASSES; the binary
     * search depends on that order.
     */
    private static final char[] REFERENCE_MARKS = {
            '\u0334', '\u093c', '\u3099', '\u094d', '\u05b0', '\u05b1', '\u05b2', '\u05b3', '\u05b4', '\u05b5',
            '\u05b6', '\u05b7', '\u05b8', '\u05b9', '\u05bb', '\u05bc', '\u05bd', '\u05bf', '\u05c1', '\u05c2',
            '\ufb1e', '\u064b', '\u064c', '\u064d', '\u064e', '\u064f', '\u0650', '\u0651', '\u0652', '\u0670',
            '\u0711', '\u0c55', '\u0c56', '\u0e38', '\u0e48', '\u0eb8', '\u0ec8', '\u0f71', '\u0f72', '\u0f74',
            '\u0327', '\u1dce', '\u031b', '\u302a', '\u0316', '\u059a', '\u302e', '\u05ae', '\u0300',
            '\u0315', '\u035c', '\u035d', '\u0345'};

    private static final int[] REFERENCE_CLASSES = {
            1, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
            26, 27, 28, 29, 30, 31, 32, 33, 34, 35,
            36, 84, 91, 103, 107, 118, 122, 129, 130, 132,
            202, 214, 216, 218, 220, 222, 224, 228, 230,
            232, 233, 234, 240};

    /**
     * One entry per char value; a short holds every class up to 255 as well as the -1 marker.
     */
    private static final short[] combiningClasses = new short[65536];

    static {
        java.util.Arrays.fill(combiningClasses, (short) -1);
    }
}
