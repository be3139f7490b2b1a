package com.drarorel.tika.asp.words;

final class Encodings {
    // ANSI encoding (code page 1252)
    private static com.drarorel.tika.asp.words.internal.TextEncoding ansiEncoding = com.drarorel.tika.asp.words.internal.TextEncoding
            .forCodePage(1252);
    // Unicode encoding (code page 1200)

    private static com.drarorel.tika.asp.words.internal.TextEncoding unicodeEncoding = com.drarorel.tika.asp.words.internal
            .TextEncoding.create(1200, new StringScanner(), new ReplacementFallback("\u0001"));

    static com.drarorel.tika.asp.words.internal.TextEncoding getEncoding(boolean unicode) {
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
