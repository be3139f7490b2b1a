package com.drarorel.tika.asp.words.internal;

/**
 * 字节到字符串的解码器基类。
 */
abstract class TextDecoder {
    /**
     * 根据 platform id 和 encoding id 选择解码器。
     * <p>
     * 支持 {@code platform = 0}、{@code platform = 1 / encoding 0,1,2,3,25}（代码页 1252）
     * 以及 {@code platform = 3 / encoding 1,10,0}；
     * {@code platform = 3, encoding = 3} 使用 {@link Gb2312Decoder}。
     *
     * @param platformId platform 标识
     * @param encodingId encoding id
     * @return 对应的解码器；不支持时返回 null
     */
    public static TextDecoder forEncoding(int platformId, int encodingId) {
        // Platform 0 maps to Unicode whatever its encodingId.
        if (platformId == 0)
            return new SingleByteDecoder(Encodings.getUnicode());
        if (platformId == 1 && (encodingId == 0 || encodingId == 1 || encodingId == 2 || encodingId == 3 || encodingId == 25))
            return new SingleByteDecoder(Encodings.getEncoding(1252));
        if (platformId == 3 && (encodingId == 1 || encodingId == 10 || encodingId == 0))
            return new SingleByteDecoder(Encodings.getUnicode());
        // Platform 3 with any encoding other than 0, 1, 3 or 10 returns null, as does every
        // platform above 3. Callers must handle null.
        if (platformId == 3 && encodingId == 3)
            return new Gb2312Decoder();
        return null;
    }

    /**
     * 将 {@code data} 解码为字符串。
     */
    public abstract String decode(byte[] data);
}
