/*
 * Decodes bytes with the Encodings object it was given and adds no preprocessing of its own.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * 将解码委托给给定 {@link Encodings} 的 {@link TextDecoder}。
 */
final class SingleByteDecoder extends TextDecoder {
    private Encodings charset;

    public SingleByteDecoder(Encodings charset) {
        this.charset = charset;
    }

    @Override
    public final String decode(byte[] data) {
        return charset.getString(data);
    }
}
