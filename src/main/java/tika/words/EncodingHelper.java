package tika.words;

import tika.words.internal.TextEncoding;

final class EncodingHelper {
    static TextEncoding getEncoding(boolean isUnicode) {
        if (isUnicode)
            return unicodeEncoding;
        else
            return ansiEncoding;
    }

    static int byteLength(String str) {
        int length = str.length();
        return (length + 1) << 1;
    }

    static int charLength(String str) {
        return str.length() + 1;
    }

    private static TextEncoding unicodeEncoding;
    private static TextEncoding ansiEncoding = TextEncoding.fromCodePage(1252);
    static {
        unicodeEncoding = TextEncoding.create(1200, new StringTextSource(), new FormatPattern("\u0001"));
    }
}
