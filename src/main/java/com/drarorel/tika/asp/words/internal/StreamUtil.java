package com.drarorel.tika.asp.words.internal;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copies and packed sizes. A packed size holds the width in the low 32 bits and the height
 * in the high 32 bits, as ints; a packed float size holds them as float bits, as FixedPoint does.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    public static long packSize(int width, int height) {
        return ((long) height << 32) | (width & 0xFFFFFFFFL);
    }

    /** Whole parts of the width and height, packed. */
    public static long packSize(double width, double height) {
        return packSize((int) width, (int) height);
    }

    public static int getWidth(long size) {
        return (int) size;
    }

    public static int getHeight(long size) {
        return (int) (size >> 32);
    }

    public static boolean isEmpty(long size) {
        return size == 0;
    }

    public static Dimension toDimension(long size) {
        return new Dimension(getWidth(size), getHeight(size));
    }

    public static long fromDimension(Dimension dimension) {
        return packSize(dimension.width, dimension.height);
    }

    /** The packed int size as a packed float size. */
    public static long toSizeF(long size) {
        return FixedPoint.pack(getWidth(size), getHeight(size));
    }

    /** Copies the rest of the input to the output. */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        input.transferTo(output);
    }

    /** Copies the source from its current position to its end into the output. */
    public static void copy(InputSource source, OutputStream output) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
            output.write(buffer, 0, n);
        }
    }

    /** Copies the rest of the input into the destination at its current position. */
    public static void copy(InputStream input, InputSource destination) throws Exception {
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer, 0, buffer.length)) > 0; ) {
            destination.write(buffer, 0, n);
        }
    }

    /** The letter as an index heading shows it: upper case. */
    public static char headingKey(char c) {
        return Character.toUpperCase(c);
    }

    /** True where a line may break: white space other than the no-break spaces, and zero width space. */
    public static boolean isBreakChar(char c) {
        return c == '\u200B' || Character.isWhitespace(c) && c != '\u00A0' && c != '\u2007' && c != '\u202F';
    }

    /** True for a char that ends a word: neither a letter nor a digit. */
    public static boolean isBoundaryChar(char c) {
        return !Character.isLetterOrDigit(c);
    }

    /** True for a char without a strong text direction of its own. */
    public static boolean isNeutralChar(char c) {
        byte direction = Character.getDirectionality(c);
        return direction != Character.DIRECTIONALITY_LEFT_TO_RIGHT && direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                && direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /** True for punctuation that separates: a space, dash, connector or other punctuation. */
    public static boolean isSeparatorChar(char c) {
        int type = Character.getType(c);
        return Character.isSpaceChar(c) || type == Character.DASH_PUNCTUATION || type == Character.CONNECTOR_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }

    public static String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
}
