package com.drarorel.tika.asp.words.internal;

abstract class StringDecoder {
    public static StringDecoder forCodePage(int codePage) {
        // Code page 2 selects the symbol decoder. Other values are normalized, with 1252 passed as
        // the default.
        if(codePage != 2)
        {
            int resolved;
            resolved = NodeUtils.normalize(codePage, 1252);
            return new CodePageStringDecoder(Encodings.getEncoding(resolved));
        }
        return new SymbolStringDecoder();
    }


    public abstract String decode(byte[] bytes);

    public abstract int getByteCount(int count);

    public abstract String decodeFallback(byte[] bytes);
}
