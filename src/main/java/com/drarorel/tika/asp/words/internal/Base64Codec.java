package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

public final class Base64Codec {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    private static final int[] DECODE_TABLE = new int[256];

    // Initialize decode map; the padding character maps to 0
    static {
        Arrays.fill(DECODE_TABLE, -1);
        int len = ALPHABET.length;
        for (int i = 0; i < len; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        DECODE_TABLE['='] = 0;
    }

    private static char[] encodeChars(byte[] source, int sourceOff, int sourceLen, boolean lineBreaks) {

        if ((source == null) || (source.length == 0)) {
            return new char[0];
        }

        int tripleLen = sourceLen / 3 * 3;
        int endPointSize = ((sourceLen - 1) / 3 + 1) << 2;
        int linebreaksSize = lineBreaks ? ((endPointSize - 1) / 76 << 1) : 0;
        char[] destination = new char[endPointSize + linebreaksSize];

        int sourcePnt = sourceOff;
        int destPnt = 0;
        int destLen = 0;
        while (sourcePnt < sourceOff + tripleLen) {
            int inputBuffer = (source[sourcePnt++] & 0xff) << 16 | (source[sourcePnt++] & 0xff) << 8
                    | source[sourcePnt++] & 0xff;

            destination[destPnt++] = ALPHABET[inputBuffer >>> 18 & 0x3f];
            destination[destPnt++] = ALPHABET[inputBuffer >>> 12 & 0x3f];
            destination[destPnt++] = ALPHABET[inputBuffer >>> 6 & 0x3f];
            destination[destPnt++] = ALPHABET[inputBuffer & 0x3f];

            if (lineBreaks && (++destLen == 19) && (destPnt < (endPointSize - 2))) {
                destLen = 0;
                destination[destPnt++] = '\r';
                destination[destPnt++] = '\n';
            }
        }

        int extraBytes = sourceLen - tripleLen;
        if (extraBytes > 0) {
            int inputBuffer = (source[sourceOff + tripleLen] & 0xff) << 10
                    | (extraBytes == 2 ? (source[sourceOff + sourceLen - 1] & 0xff) << 2 : 0);

            destination[endPointSize - 4] = ALPHABET[inputBuffer >>> 12];
            destination[endPointSize - 3] = ALPHABET[inputBuffer >>> 6 & 0x3f];
            destination[endPointSize - 2] = extraBytes == 2 ? ALPHABET[inputBuffer & 0x3f] : '=';
            destination[endPointSize - 1] = '=';
        }

        return destination;
    }

    /*
     * 将输入缓冲区中的一整段数据编码为没有换行的 Base64 数字。
     */
    public static String encode(byte[] src, boolean lineBreaks) {

        return encodeRange(src, 0, src.length, false);
    }

    /*
     * 将输入缓冲区中的一些数据编码为 Base64 数字，由 lineBreaks 决定是否插入换行符。
     */
    public static String encodeRange(byte[] src, int srcOffset, int srcSize, boolean lineBreaks) {
        return new String(encodeChars(src, srcOffset, srcSize, lineBreaks));
    }

    /*
     * Decode a string from base64 format.
     * 
     * @param str a base64 encoded string
     * 
     * @return a newly allocated byte array with the resulting binary data
     */
    public static byte[] decode(char[] str, int strLength) {
        while (strLength > 0) {
            char c = str[strLength - 1];
            if ((c == ' ') || (c == '\n') || (c == '\r') || (c == '\u0009'))
                strLength--;
            else
                break;
        }
        byte[] result = new byte[decodedLength(str, strLength)];

        decodeChunks(str, strLength, result, result.length);
        return result;
    }

    /*
     * Compute the decoded length of a base64 string.
     * 
     * @param str a base64 encoded string
     * 
     * @return the number of bytes the string decodes to
     */
    private static int decodedLength(char[] str, int strLength) {
        int usefulLength = strLength;
        int numPadding = 0;

        for (int i = 0; i < strLength; i++) {
            int c = str[i];
            if (c <= 32) {
                usefulLength--;
            } else if (c == '=') {
                usefulLength--;
                numPadding++;
            }
        }

        if (numPadding != 0) {
            switch (numPadding) {
            case 1:
                numPadding = 2;
                break;
            case 2:
                numPadding = 1;
                break;
            default:
                throw new NumberFormatException("Format_BadBase64Char");
            }
        }
        return (usefulLength / 4) * 3 + numPadding;
    }

    /**
     * Decode a string from base64 format.
     * 
     * @param str         a base64 encoded string
     * @param strLength   length of string
     * @param result      the destination array for the resulting binary data
     * @param resultCount the capacity of the destination array
     * 
     * @return the number of valid destination bytes were decoded, or -1 if the
     *         destination array is too small
     */
    private static int decodeChunks(char[] str, int strLength, byte[] result, int resultCount) {

        long chunk = 0XFF;

        final int shift = 6;
        boolean end = false;
        int i = 0;
        int j = 0;
        while (i < strLength) {
            char c = str[i++];
            int p;

            if ((c - 'A') >= 0 && (c - 'A') <= 25)
                p = c - 'A';
            else if ((c - 'a') >= 0 && (c - 'a') <= 25)
                p = c - 'G';
            else if ((c - '0') >= 0 && (c - '0') <= 9)
                p = c + 4;
            else if ('+' == c)
                p = 62;
            else if ('/' == c)
                p = 63;
            else if ((c == '\r') || (c == '\n') || (c == ' ') || (c == '\u0009'))
                continue;
            else if (c == '=') {
                end = true;
                break;
            } else {
                throw new NumberFormatException("Format_BadBase64Char");
            }
            chunk = (chunk << shift) | p;
            if ((chunk & 0x80000000) != 0L) {
                if (resultCount - j < 3) {
                    return -1;
                }
                result[j] = (byte) (chunk >>> 16);
                result[j + 1] = (byte) (0x100 + (chunk >>> 8));
                result[j + 2] = (byte) (0x100 + (chunk));
                chunk = 0XFF;
                j += 3;

            }
        }
        // padding was reached: flush the remaining partial group
        if (end) {
            if (i == strLength) {
                chunk <<= shift;
                if ((chunk & 0x80000000) != 0L) {
                    if (resultCount - j < 2)
                        return -1;
                    else {
                        result[j++] = (byte) ((chunk >>> 16) + 0x100);
                        result[j++] = (byte) ((chunk >>> 8) + 0x100);
                    }
                    chunk = 0XFF;
                } else
                    throw new NumberFormatException("Format_BadBase64CharArrayLength");
            } else {

                while ((i < strLength - 1) && ((str[i] == ' ') || (str[i] == '\n') || (str[i] == '\r')
                        || (str[i] == '\u0009'))) {
                    i++;
                }
                if ((i == strLength - 1) && (str[i] == '=')) {
                    chunk = (chunk << (2 * shift));
                    if ((chunk & 0x80000000) != 0L) {
                        if (resultCount - j <= 0)
                            return -1;
                        else
                            result[j++] = (byte) ((chunk >>> 16) + 0x100);
                    } else
                        throw new NumberFormatException("Format_BadBase64CharArrayLength");
                    chunk = 0XFF;
                } else
                    throw new NumberFormatException("Format_BadBase64Char");
            }
        }

        if (chunk == 0XFF)
            return j;
        else
            throw new NumberFormatException("Format_BadBase64CharArrayLength");
    }

}
