/*
 * Converts between bytes and standard Base64 text. encodeToString and encodeRangeToString both go
 * through encodeBytes, which emits four alphabet characters per three input bytes, pads a final
 * one- or two-byte group with '=', and can insert CRLF after every 76 characters. decode reverses
 * this in two passes over the same characters: it trims trailing whitespace, decodedLength sizes
 * the output from the count of non-whitespace characters and '=' signs, and decodeInto then fills
 * that array. Malformed input surfaces as NumberFormatException from either pass.
 */
package tika.words.internal;

import java.util.Arrays;

/**
 * Base64编解码
 */
public final class Base64Codec {

    /**
     * Base64字符表
     */
    private final static char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Reverse lookup of BASE64_ALPHABET indexed by character code: each alphabet character maps to
     * its 6-bit value, '=' maps to 0, and every other code in 0..255 stays -1.
     */
    private final static int[] DECODE_TABLE = new int[256];
    static {
        Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0, iS = BASE64_ALPHABET.length; i < iS; i++)
            DECODE_TABLE[BASE64_ALPHABET[i]] = i;
        DECODE_TABLE['='] = 0;
    }

    /**
     * 将字节数组转变成相应的字符数组
     *
     * @param in            待转换的字节数组
     * @param iOff          字节数组起始偏移量
     * @param iLen          字节长度
     * @param lineSeparator 是否分割字符
     * @return 返回字符数组
     */
    private static char[] encodeBytes(byte[] in, int iOff, int iLen, boolean lineSeparator) {
        if (in == null || in.length == 0)
            return new char[0];

        // Example: iLen 5 gives evenLen 3, so the loop encodes one full group and leaves two bytes
        // for the padded tail.
        int evenLen = iLen / 3 * 3; //完整的三字节组所占的长度
        // Shift binds looser than +, so this is ((iLen - 1) / 3 + 1) * 4, four characters per
        // started group; iLen 5 gives (4 / 3 + 1) * 4 = 8.
        int charCount = (iLen - 1) / 3 + 1 << 2; //不含换行符的输出字符数
        // Adds two chars (CR, LF) for each full 76-char line that is followed by more output;
        // charCount 152 gives 151 / 76 = 1 break and oLen 154, while charCount 76 gives none.
        int oLen = charCount + (lineSeparator ? ((charCount - 1) / 76 << 1) : 0); //输出数组的长度
        int ip = iOff;
        int op = 0;
        int key;
        char out[] = new char[oLen];
        //Base64的每个字符的表的索引
        int d1;
        int d2;
        int d3;
        int linewrap = 0;
        //三个字节一组进行转换
        while (ip < iOff + evenLen) {
            d1 = in[ip++] & 0xff; //第一个字节
            d2 = in[ip++] & 0xff; //第二个字节
            d3 = in[ip++] & 0xff; //第三个字节
            key = d1 << 16 | d2 << 8 | d3;
            //把获取到的24个bit，分成四份，然后对应到指定的字符表中寻找相应的字符
            out[op++] = BASE64_ALPHABET[key >>> 18 & 0x3f];
            out[op++] = BASE64_ALPHABET[key >>> 12 & 0x3f];
            out[op++] = BASE64_ALPHABET[key >>> 6 & 0x3f];
            out[op++] = BASE64_ALPHABET[key & 0x3f];
            //需要分割时每76个字符插入一个换行符
            if (lineSeparator && ++linewrap == 19 && op < oLen - 2) {
                out[op++] = '\r';
                out[op++] = '\n';
                linewrap = 0;
            }
        }
        //剩余的一个或两个字节，以=补齐
        int b0;
        // The tail of b0 bytes is written into the last four slots of out, which the line-break
        // test above leaves free.
        if ((b0 = iLen - evenLen) > 0) {
            // Shifting the first leftover byte left by 10 puts its top six bits at 12..17 and its
            // low two bits at 10..11, so key >>> 12 and key >>> 6 pick them out; byte 0x4D gives
            // key 0x13400, characters 19 ('T') and 16 ('Q'), then "==".
            d1 = (in[iOff + evenLen] & 0xff) << 10;
            // The second byte shifted by 2 fills bits 2..9, so its low four bits land in the third
            // character with two zero bits below them.
            d2 = (b0 == 2) ? ((in[iOff + iLen - 1] & 0xff) << 2) : 0;
            key = d1 | d2;
            out[oLen - 4] = BASE64_ALPHABET[key >>> 12];
            out[oLen - 3] = BASE64_ALPHABET[key >>> 6 & 0x3f];
            out[oLen - 2] = (b0 == 2) ? BASE64_ALPHABET[key & 0x3f] : '=';
            out[oLen - 1] = '=';
        }
        return out;
    }

    /**
     * 编码为不带换行符的字符串
     *
     * @param in 待编码的字节数组
     * @param b  未使用，始终不插入换行符
     * @return 编码后的base64字符串
     */
    public static String encodeToString(byte[] in, boolean b) {
        return encodeRangeToString(in, 0, in.length, false);
    }

    /**
     * 将一段字节数组转变成Base64编码的字符串
     *
     * @param in            待编码的字节数组
     * @param iOff          字节数组的起始偏移量
     * @param iLen          字节长度
     * @param lineSeparator 是否需要分隔符
     * @return 编码后的字符串
     */
    public static String encodeRangeToString(byte[] in, int iOff, int iLen, boolean lineSeparator) {
        return new String(encodeBytes(in, iOff, iLen, lineSeparator));
    }

    /**
     * 解码base64字符
     *
     * @param in   编码后的base64字符
     * @param iLen base64字符串的长度
     * @return 解码后的字节数组
     */
    public static byte[] decode(char[] in, int iLen) {
        int idx;
        //去掉末尾的空白字符
        for (idx = iLen; idx > 0; idx--) {
            char ch = in[idx - 1];
            // Only space, LF, CR and tab are trimmed from the end, so idx is the length up to the
            // last other character; an all-whitespace array gives idx 0 and an empty result.
            if (ch == 0x20 || ch == 0xa || ch == 0xd || ch == 0x9)
                continue;
            break;
        }
        // Two passes over the same idx characters: the first sizes the array, and the second
        // writes into it with bytes.length as its capacity.
        byte[] bytes = new byte[decodedLength(in, idx)];
        decodeInto(in, idx, bytes, bytes.length);
        return bytes;
    }

    /**
     * 计算解码后的字节数
     *
     * @param inString 字符串
     * @param iOff     字符的个数
     * @return 返回数组大小
     */
    private static int decodedLength(char[] inString, int iOff) {
        long truncatedEqual = 0l;
        int decodedLen = iOff;
        for (int i = 0; i < iOff; ++i) {
            //Ignore white space
            if ((inString[i] & 0xffffffffl) <= 0x20) {
                --decodedLen;
                continue;
            }
            if ((inString[i] & 0xffffffffl) == 61) {
                --decodedLen;
                truncatedEqual++;
            }
        }

        // Maps the '=' count to the bytes carried by the last group: none means full groups only,
        // one '=' adds 2 bytes, two add 1, and three or more throw. "TWE=" leaves 3 counted chars,
        // 3 / 4 * 3 + 2 = 2 bytes; "TQ==" leaves 2, giving 0 + 1 = 1.
        switch (truncatedEqual == 0 ? 0 : truncatedEqual == 1 ?
                2 : truncatedEqual == 2 ? 1 : -1) {
            case 2:
                return (decodedLen / 4) * 3 + 2;
            case 1:
                return (decodedLen / 4) * 3 + 1;
            case 0:
                break;
            default:
                throw new NumberFormatException("Format_BadBase64Char");
        }

        return (decodedLen / 4) * 3;
    }

    /**
     * 执行解码操作并填充输出数组
     *
     * @param input   编码字符串
     * @param iOff    输入字符的个数
     * @param output  输出数组
     * @param oBuffer 输出数组的有效字节数
     * @return -1：输出数组空间不足；否则返回写入的字节数
     */
    private static int decodeInto(char[] input, int iOff, byte[] output, int oBuffer) {
        int inCounter = 0;
        int outCounter = 0;
        boolean eof = false;
        // buffer starts with 0xff as a sentinel. Each character shifts it left 6 bits, and after
        // the fourth character the sentinel's top bit reaches bit 31, which the mask test below
        // reads as a complete 24-bit group; masking with 0xffffffff keeps the value within 32
        // bits.
        long buffer = 0xffl;
        while (true) {
            if (inCounter >= iOff) {
                //输入已全部读完，没有遇到等号
                eof = true;
                break;
            }
            long currentCode = input[inCounter] & 0xffffffffl;
            inCounter++;
            long currentValue;
            // Each branch turns an alphabet character into its 6-bit value using unsigned range
            // checks: 'a' minus 'G' is 26, and subtracting 0xfffffffc modulo 2^32 adds 4, so '0'
            // becomes 52.
            if (((currentCode - 'A') & 0xffffffffl) <= 25l) {
                currentValue = (currentCode - 'A') & 0xffffffffl;
            } else if (((currentCode - 'a') & 0xffffffffl) <= 25l) {
                currentValue = (currentCode - 'G') & 0xffffffffl;
            } else if (((currentCode - '0') & 0xffffffffl) <= 9l) {
                currentValue = (currentCode - 0xfffffffcl) & 0xffffffffl;
            } else if ('+' == currentCode) { // Plus
                currentValue = 0x3e;
            } else if ('/' == currentCode) { // Slash
                currentValue = 0x3f;
            } else if (0xd == currentCode || 0xa == currentCode || // CR or LF
                    0x20 == currentCode || 0x9 == currentCode) { // Space or (Horizontal) tab
                // Whitespace is skipped
                continue;
            } else if ('=' == currentCode) {
                //现在是一个等号
                break;
            } else {
                throw new NumberFormatException("Format_BadBase64Char");
            }
            //Append character code value to buffer
            buffer = (buffer << 6 | currentValue) & 0xffffffffl;
            //初始的0xff被移到最高位时，说明已攒够四个字符（24位）
            if ((buffer & ~0x7fffffffl & 0xffffffffl) != 0l) {
                // The (byte) casts below keep the low eight bits, so >>> 16, >>> 8 and no shift
                // pick the three data bytes and drop the sentinel above bit 23; the + 0x100 does
                // not change those bits.
                if (oBuffer - outCounter < 3) {
                    //Not enough room to write three bytes
                    return -1;
                }
                //写入三个字节，24位，移位到一个字节
                output[outCounter++] = (byte) (buffer >>> 16);
                output[outCounter++] = (byte) ((buffer >>> 8) + 0x100l);
                output[outCounter++] = (byte) (buffer + 0x100l);
                //重置缓冲区标志
                buffer = 0xffl;
            }
        }
        // Reached only by a '=' break; the characters before it must form a group of three (one
        // '=' as the last character) or a group of two (then only whitespace and a final '=' may
        // follow).
        if (!eof) {
            // The '=' was the last character. Shifting six more bits lifts the sentinel to bit 31
            // only when exactly three characters were pending, and those 18 bits yield two bytes.
            if (inCounter == iOff) {
                //只有一个等号
                if (((buffer <<= 6) & ~0x7fffffffl & 0xffffffffl) == 0l) {
                    throw new NumberFormatException("Format_BadBase64CharArrayLength");
                }
                //输出两个字节
                if (oBuffer - outCounter < 2) {
                    //放不下两个字节
                    return -1;
                }
                output[outCounter++] = (byte) ((buffer >>> 16) + 0x100);
                output[outCounter++] = (byte) ((buffer >>> 8) + 0x100);
                buffer = 0xffl;
            } else {
                // Skips whitespace after the first '=' up to the final position, which must then
                // hold the second '='.
                while (inCounter < iOff - 1) {
                    char cFiller = input[inCounter];
                    if (cFiller == ' ' || cFiller == 0xa || cFiller == 0xd || cFiller == 0x9) {
                        inCounter++;
                        continue;
                    }
                    break;
                }
                //最后一个字符必须是第二个等号
                if (inCounter != iOff - 1 || input[inCounter] != '=') {
                    throw new NumberFormatException("Format_BadBase64Char");
                }

                // A 12-bit shift sets bit 31 only when exactly two characters preceded the
                // padding; the single output byte is their top eight bits.
                if (((buffer <<= 12) & ~0x7fffffffl & 0xffffffffl) == 0l) {
                    throw new NumberFormatException("Format_BadBase64CharArrayLength");
                }
                //输出一个字节
                if (oBuffer - outCounter <= 0) {
                    return -1;
                }
                output[outCounter++] = (byte) ((buffer >>> 16) + 0x100);
                buffer = 0xffl;
            }
        }

        // Anything other than the bare sentinel here means the input ended mid-group without
        // padding; e.g. "TWE" with no '=' leaves three pending characters and is rejected.
        if (buffer != 0xffl) {
            throw new NumberFormatException("Format_BadBase64CharArrayLength");
        }
        return outCounter;
    }
}
