package com.drarorel.tika.asp.words.internal;

abstract class StringDecoder {
    public static StringDecoder forCodePage(int codePage) {
        // The value is a font character set: 2 (symbol) selects the symbol decoder, any other maps
        // to the code page of its character set, 1252 when it has none of its own.
        if(codePage != 2)
        {
            int resolved;
            resolved = CharsetUtil.toCodePage(codePage, 1252);
            return new CodePageStringDecoder(Encodings.getEncoding(resolved));
        }
        return new SymbolStringDecoder();
    }


    public abstract String decode(byte[] bytes);

    public abstract int getByteCount(int count);

    public abstract String decodeFallback(byte[] bytes);
}
