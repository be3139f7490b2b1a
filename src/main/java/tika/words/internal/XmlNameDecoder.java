/*
 * Decodes _xHHHH_ escapes in XML names back to characters and caches each decoded result under its
 * input in a static map.
 */
package tika.words.internal;

import java.util.HashMap;
import java.util.Map;

public final class XmlNameDecoder {
    private static Map<String, String> decodeCache = new HashMap<>();

    public static String decodeName(String name) {
        String s;
        if ((s = decodeCache.get(name)) == null) {
            s = decodeChars(name);
            decodeCache.put(name, s);
        }
        return s;
    }

    /**
     * Needs an underscore, then x or X, then a second underscore six places after the first;
     * otherwise it keeps the first character and retries on the rest. Example: a_x0041_b gives a
     * plus decodeEscape of x0041_b, which is aAb.
     */
    public static String decodeChars(String name) {
        if (name == null || name.length() == 0)
            return name;
        int i;
        if ((i = name.indexOf('_')) == -1 || i + 6 >= name.length())
            return name;
        if (name.charAt(i + 1) == 'X' || name.charAt(i + 1) == 'x') {
            if (name.charAt(i + 6) == '_')
                return name.substring(0, i) + decodeEscape(name.substring(i + 1));
        }
        return name.charAt(0) + decodeChars(name.substring(1));
    }

    /**
     * Reads the four characters after the x as hex; if they do not parse, it keeps the x and
     * decodes what follows.
     */
    private static String decodeEscape(String escapedString) {
        if (escapedString == null || escapedString.length() < 6)
            return escapedString;
        char ch;
        try {
            ch = (char) Integer.parseInt(escapedString.substring(1, 5), 16);
        } catch (Exception ignored) {
            return escapedString.charAt(0) + decodeChars(escapedString.substring(1));
        }
        if (escapedString.length() == 6)
            return String.valueOf(ch);
        return ch + decodeChars(escapedString.substring(6));
    }
}
