/*
 * Looks up preset shape definitions by name from an XML resource that is loaded once and cached
 * for all instances. After two header lines are skipped, each line up to the closing root tag is
 * stored whole, keyed by the text of its first tag. lookup rethrows any load failure as a
 * RuntimeException.
 */
package tika.words;

import java.util.HashMap;
import java.util.Map;

final class ShapePresets2 implements ValueDecoder {
    private static Object LOCK = new Object();
    /**
     * volatile so the double-checked load in getPresets publishes the fully built map to other
     * threads.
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
        tika.words.internal.OutputSink stream = tika.words.internal.FontSources.loadResource("Aspose.Words.Resources.PresetShapeDefinitions.xml", Document.class);
        HashMap<String, String> presets;
        try {
            tika.words.internal.HtmlContentWriter reader = new tika.words.internal.HtmlContentWriter(stream);
            try {
                HashMap<String, String> map = new HashMap<>(190);
                skipHeader(reader);
                // Stops at end of stream or at the closing root tag, whichever comes first.
                for (String str = reader.readLine(); str != null && !str.startsWith("</presetShapeDefinitons>"); str = reader.readLine()) {
                    tika.words.internal.CollectionUtil.put(map, extractKey(str), str);
                }
                presets = map;
            } finally {
                // The reader and then the stream are closed in finally blocks, so they are
                // released even if reading fails.
                reader.close();
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return presets;
    }

    private static String extractKey(String str) {
        int indexOf = str.indexOf("<");
        // Takes the text from just after the first < up to the first >: for
        // "<ellipse><avLst/></ellipse>", < is at 0 and > at 8, giving "ellipse".
        return str.substring(indexOf + 1, (indexOf + 1) + ((str.indexOf(">") - indexOf) - 1));
    }

    private static void skipHeader(tika.words.internal.HtmlContentWriter reader) throws Exception {
        reader.readLine();
        reader.readLine();
    }

    private static Map<String, String> getPresets() throws Exception {
        // The unlocked read skips locking once loaded; the second check under the lock stops two
        // threads from both loading.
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
