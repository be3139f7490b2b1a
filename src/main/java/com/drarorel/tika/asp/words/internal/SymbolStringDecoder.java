/*
 * Decodes symbol-font text one character per byte, while its fallback decodes with code page 1252.
 */
package com.drarorel.tika.asp.words.internal;

final class SymbolStringDecoder extends StringDecoder {
    @Override
    public final String decode(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length);
        // each byte is mapped into the private use area starting at U+F000
        for (int k = 0; k < bytes.length; k++) {
            // The mask makes the byte unsigned first, so 0x41 gives U+F041 and the negative byte
            // 0xFF gives U+F0FF.
            out.append((char) ((bytes[k] & 0xff) + 61440));
        }
        return out.toString();
    }

    @Override
    public final int getByteCount(int count) {
        // Every character counts as one byte, whatever the argument.
        return 1;
    }

    @Override
    public final String decodeFallback(byte[] bytes) {
        return Encodings.getEncoding(1252).getString(bytes);
    }
}
