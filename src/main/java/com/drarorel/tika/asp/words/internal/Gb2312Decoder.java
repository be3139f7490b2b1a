/*
 * Decodes bytes as GB2312, except that even-length input with a zero at every even index is first
 * reduced to its odd-index bytes; for example 00 41 00 42 is decoded as 41 42.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * 用 "gb2312" 编码解码的 {@link TextDecoder}。
 * <p>
 * 若输入长度为偶数且偶数下标字节均为 0，先抽取奇数下标的字节再解码。
 */
final class Gb2312Decoder extends TextDecoder {
    @Override
    public final String decode(byte[] data) {
        byte[] r = data;
        // Empty input also passes this test and is decoded as an empty array.
        if (hasLeadingZeroBytes(data)) r = extractOddBytes(data);
        return Encodings.getEncoding(
                        "gb2312")
                .getString(r);
    }

    /**
     * 当字节长度为偶数且所有偶数下标字节都为 0 时返回 true。
     */
    private static boolean hasLeadingZeroBytes(byte[] data) {
        if (data.length % 2 == 1) return false;
        for (int i = 0; i < data.length; i++)
            if (i % 2 == 0 && data[i] != 0) return false;
        return true;
    }

    /**
     * 抽取奇数下标字节。
     */
    private static byte[] extractOddBytes(byte[] data) {
        byte[] r = new byte[data.length / 2];
        // Byte i of the result comes from index 2i+1.
        for (int i = 0; i < r.length; i++) r[i] = data[(i << 1) + 1];
        return r;
    }
}
