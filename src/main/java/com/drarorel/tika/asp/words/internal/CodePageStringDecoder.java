/*
 * Decodes bytes with one fixed code-page encoding, and its fallback is that same decoding.
 * getByteCount asks the encoding how many bytes the given value, taken as a char, needs.
 */
package com.drarorel.tika.asp.words.internal;

final class CodePageStringDecoder extends StringDecoder {
    public CodePageStringDecoder(Encodings encoding) {
        charset = encoding;
    }

    @Override
    public final String decode(byte[] bytes) {
        return charset.getString(bytes);
    }

    @Override
    public final int getByteCount(int count) {
        return charset.getByteCount(NodeUtils.toChar(count));
    }

    @Override
    public final String decodeFallback(byte[] bytes) {
        return decode(bytes);
    }

    private Encodings charset;
}
