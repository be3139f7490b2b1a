package com.drarorel.tika.asp.words;

final class Encodings {
    // ANSI encoding (code page 1252)
    private static com.drarorel.tika.asp.words.internal.Encodings ansiEncoding = com.drarorel.tika.asp.words.internal.Encodings
            .getEncoding(1252);
    // Unicode encoding (code page 1200)

    // Unencodable characters become "?" (StringScanner's text), as internal.Encodings does.
    private static com.drarorel.tika.asp.words.internal.Encodings unicodeEncoding = com.drarorel.tika.asp.words.internal
            .Encodings.getUnicode();

    static com.drarorel.tika.asp.words.internal.Encodings getEncoding(boolean unicode) {
        return unicode ? unicodeEncoding : ansiEncoding;
    }

    // Get null-terminated encoding size
    static int getNullTerminatedByteLength(String str) {
        // + 1 for the null terminator, two bytes per char
        return (str.length() + 1) << 1;
    }

    static int getNullTerminatedLength(String str) {
        return str.length() + 1;
    }
}
