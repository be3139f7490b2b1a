/*
 * Looks up text warp preset definitions by name from an XML resource that is parsed once and
 * cached for all instances. After two skipped header lines, each line up to the closing root tag
 * is stored whole under the text between its first < and >. lookup rethrows load errors as
 * RuntimeException.
 */
package tika.words;

import java.util.HashMap;

final class TextWarpPresets implements ValueEncoder {
    private static Object LOCK = new Object();
    /**
     * volatile so threads that skip the lock in getPresets see the fully built map.
     */
    private static volatile HashMap<String, String> presetCache;

    @Override
    public final String lookup(String str) {
        try {
            return tika.words.internal.CollectionUtil.get(getPresets(), str);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static HashMap<String, String> loadPresets() throws Exception {
        tika.words.internal.HtmlContentWriter reader = new tika.words.internal.HtmlContentWriter(tika.words.internal.FontSources.loadResource("Aspose.Words.Resources.PresetTextWarpDefinitions.xml", Document.class));
        try {
            HashMap<String, String> presets = new HashMap<>(190);
            skipHeader(reader);
            while (true) {
                String readLine = reader.readLine();
                // Stops at end of stream or at the closing root tag, whichever comes first.
                if (readLine == null || readLine.startsWith("</presetTextWarpDefinitions>")) {
                    break;
                }
                tika.words.internal.CollectionUtil.put(presets, extractKey(readLine), readLine);
            }
            return presets;
        } finally {
            // Closing in finally releases the resource even if reading a line throws.
            reader.close();
        }
    }

    private static String extractKey(String str) {
        int indexOf = str.indexOf("<");
        // For "<textPlain>..." the key is "textPlain": the substring runs from just after < up to,
        // but not including, >.
        String str2 = str.substring(indexOf + 1, (indexOf + 1) + ((str.indexOf(">") - indexOf) - 1));
        return str2;
    }

    private static void skipHeader(tika.words.internal.HtmlContentWriter reader) throws Exception {
        reader.readLine();
        reader.readLine();
    }

    private static HashMap<String, String> getPresets() throws Exception {
        // Checked once without the lock and again inside it, so the map is built only once even
        // under concurrent first calls.
        if (presetCache == null) {
            synchronized (LOCK) {
                if (presetCache == null) {
                    presetCache = loadPresets();
                }
            }
        }
        return presetCache;
    }
}
