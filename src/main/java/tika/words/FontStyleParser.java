/*
 * Maps an embedded font style name to an integer code from 0 to 3. The lookup uses a static table
 * that the static initializer fills once with English, Finnish and Dutch style names. A name
 * missing from the table logs a warning through the reader context and yields 0.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

import java.util.HashMap;

final class FontStyleParser {
    static int parseStyle(String style, RtfReaderContext context) {
        RefInt val = new RefInt(0);
        // tryGetValue reports whether the key is present and writes the mapped value into val.
        boolean notFound = !tika.words.internal.CollectionUtil.tryGetValue(styleMap, style, val);
        int result = val.get();
        if (notFound) {
            context.warning2(65536, tika.words.internal.MessageFormatter.format("Invalid embedded font style name: {0}.", style));
            // On a miss the result is forced to 0, so the caller always gets a value from the
            // table's range 0 to 3.
            result = 0;
        }
        return result;
    }

    private static void addFinnishStyles() {
        tika.words.internal.CollectionUtil.put(styleMap, "normaali", 0);
        // The escapes spell a Finnish word with umlauts, matched exactly as written.
        tika.words.internal.CollectionUtil.put(styleMap, "s\u00e4\u00e4nn\u00f6llinen", 0);
        tika.words.internal.CollectionUtil.put(styleMap, "lihavoitu", 1);
        tika.words.internal.CollectionUtil.put(styleMap, "kursivoitu", 2);
        // Both the joined and the spaced forms of the combined style map to 3, so either spelling
        // is found.
        tika.words.internal.CollectionUtil.put(styleMap, "lihavoitukursivoitu", 3);
        tika.words.internal.CollectionUtil.put(styleMap, "lihavoitu kursivoitu", 3);
    }

    private static void addDutchStyles() {
        tika.words.internal.CollectionUtil.put(styleMap, "standaard", 0);
        tika.words.internal.CollectionUtil.put(styleMap, "gedurfd", 1);
        tika.words.internal.CollectionUtil.put(styleMap, "italiek", 2);
        tika.words.internal.CollectionUtil.put(styleMap, "gedurfd italiek", 3);
    }

    private static void addEnglishStyles() {
        tika.words.internal.CollectionUtil.put(styleMap, "normal", 0);
        tika.words.internal.CollectionUtil.put(styleMap, "regular", 0);
        tika.words.internal.CollectionUtil.put(styleMap, "bold", 1);
        tika.words.internal.CollectionUtil.put(styleMap, "italic", 2);
        tika.words.internal.CollectionUtil.put(styleMap, "bolditalic", 3);
        tika.words.internal.CollectionUtil.put(styleMap, "bold italic", 3);
    }

    /**
     * One shared static table for all callers. A later put with the same key would replace an
     * earlier one, but no key repeats across the three lists.
     */
    private static HashMap<String, Integer> styleMap = new HashMap<String, Integer>();

    static  {
        addEnglishStyles();
        addFinnishStyles();
        addDutchStyles();
    }
}
