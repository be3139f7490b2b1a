/*
 * Stores a GUID as 16 bytes in storage order and converts it to and from text and java.util.UUID.
 * Parsing strips optional braces or parentheses and hyphens and reads 32 hex digits in text order.
 * The STORAGE_ORDER permutation then places each digit byte, reversing the first three fields.
 * Formatting reads the bytes back through the same permutation, so text survives a parse and
 * format round trip, apart from letter case. Equality and hashing go by the byte contents only,
 * and EMPTY, with all bits zero, is what isEmpty compares against.
 */
package com.drarorel.tika.asp.words.internal;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

/**
 * A 128-bit class or object identifier (GUID). The byte form is the storage layout used by
 * compound files and OLE: the first three fields little-endian, the last eight bytes as they are.
 * The text form is the usual 8-4-4-4-12 hex groups.
 */
public final class ClassId {
    //region Construction

    /**
     * Takes the 16 bytes of the storage layout.
     */
    public ClassId(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes");
        }

        if (bytes.length != 16) {
            throw new IllegalArgumentException("A class id takes 16 bytes.");
        }

        // The array is cloned, so later changes to the caller's array cannot alter this id.
        this.bytes = bytes.clone();
    }

    /**
     * Parses the text forms "N" (32 digits), "D" (hyphenated), "B" (in braces) and "P" (in
     * parentheses), in either case.
     */
    public ClassId(String text) {
        this(parse(text));
    }

    public static ClassId fromUuid(UUID value) {
        if (value == null) {
            // A null UUID maps to EMPTY rather than to null or an exception.
            return EMPTY;
        }

        // Going through the UUID's hyphenated text applies the same byte reordering as string
        // parsing.
        return new ClassId(parse(value.toString()));
    }

    public static UUID toUuid(ClassId value) {
        // UUID.fromString reads big-endian text, so the hyphenated form is the bridge between the
        // two byte orders.
        return value == null ? null : UUID.fromString(value.format("D"));
    }

    /**
     * A new random (version 4) id.
     */
    public static ClassId newId() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        // The version nibble sits in the high nibble of the third field, which is stored
        // little-endian, and the variant bits in the first byte of the last eight.
        b[7] = (byte) ((b[7] & 0x0F) | 0x40);
        // Byte 7 is the high byte of the third field as stored. Byte 8 is the first byte of the
        // trailing eight, so the mask and set give variant bits 10.
        b[8] = (byte) ((b[8] & 0x3F) | 0x80);
        return new ClassId(b);
    }

    private static byte[] parse(String text) {
        if (text == null) {
            throw new NullPointerException("text");
        }

        // Because stripping does not depend on the length, a brace- or parenthesis-wrapped
        // 32-digit string is also accepted.
        String s = text.trim();
        if (s.length() >= 2 && (s.charAt(0) == '{' && s.charAt(s.length() - 1) == '}'
                || s.charAt(0) == '(' && s.charAt(s.length() - 1) == ')')) {
            s = s.substring(1, s.length() - 1);
        }

        // Exactly 36 characters is taken as the hyphenated form; hyphens in any other positions
        // are rejected rather than skipped.
        if (s.length() == 36) {
            if (s.charAt(8) != '-' || s.charAt(13) != '-' || s.charAt(18) != '-' || s.charAt(23) != '-') {
                throw new IllegalArgumentException("Unrecognized class id format: " + text);
            }
            // Removing the four hyphens leaves the 32 digits that the length check below requires.
            s = s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18) + s.substring(19, 23) + s.substring(24);
        }

        if (s.length() != 32) {
            throw new IllegalArgumentException("Unrecognized class id format: " + text);
        }

        byte[] digits = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Character.digit returns -1 for any non-hex character, in either case, which the
            // check below turns into a format error.
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Unrecognized class id format: " + text);
            }
            digits[i] = (byte) ((hi << 4) | lo);
        }

        // Text order is big-endian for every field; the first three fields are stored reversed.
        byte[] b = new byte[16];
        for (int i = 0; i < 16; i++) {
            // For example, text digits 00 11 22 33 44 55 66 77 88 ... are stored as 33 22 11 00 55
            // 44 77 66 88 ...; the last eight bytes keep their text order.
            b[STORAGE_ORDER[i]] = digits[i];
        }
        return b;
    }

    //endregion

    //region Conversion

    /**
     * The 16 bytes of the storage layout, as a copy.
     */
    public byte[] toByteArray() {
        return bytes.clone();
    }

    /**
     * "N" gives 32 digits, "D" (also null or empty) the hyphenated groups, "B" those in braces and
     * "P" in parentheses. Digits are lower case.
     */
    public String format(String format) {
        // A capacity of 38 fits the longest form: 36 hyphenated characters plus two brackets.
        StringBuilder sb = new StringBuilder(38);
        boolean hyphens = true;
        char open = 0;
        char close = 0;

        // Only the first character of format is examined, so a null or empty format falls through
        // to the hyphenated "D" layout.
        if (format != null && format.length() > 0) {
            switch (Character.toUpperCase(format.charAt(0))) {
                case 'N':
                    hyphens = false;
                    break;
                case 'D':
                    break;
                case 'B':
                    open = '{';
                    close = '}';
                    break;
                case 'P':
                    open = '(';
                    close = ')';
                    break;
                default:
                    throw new IllegalArgumentException("Unknown class id format: " + format);
            }
        }

        if (open != 0) {
            sb.append(open);
        }

        for (int i = 0; i < 16; i++) {
            // Hyphens go before text bytes 4, 6, 8 and 10, which produces the 8-4-4-4-12 digit
            // groups.
            if (hyphens && (i == 4 || i == 6 || i == 8 || i == 10)) {
                sb.append('-');
            }
            // The permutation is the inverse of the step in parse, so the output digits come out
            // in big-endian text order.
            int v = bytes[STORAGE_ORDER[i]] & 0xFF;
            sb.append(HEX[v >> 4]).append(HEX[v & 0x0F]);
        }

        if (close != 0) {
            sb.append(close);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return format("D");
    }

    //endregion

    //region Equality

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean areEqual(ClassId a, ClassId b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean isEmpty() {
        // Compares against the all-zero instance with equals, so any other id whose bytes are all
        // zero is empty too.
        return equals(EMPTY);
    }

    @Override
    public boolean equals(Object obj) {
        // Only another ClassId with the same 16 bytes is equal; the array contents are compared,
        // not the array identity.
        return obj instanceof ClassId && Arrays.equals(bytes, ((ClassId) obj).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    //endregion

    private final byte[] bytes;

    /**
     * Storage index of each byte in text order.
     */
    private static final int[] STORAGE_ORDER = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * All zero bits.
     */
    public static final ClassId EMPTY = new ClassId(new byte[16]);
}
