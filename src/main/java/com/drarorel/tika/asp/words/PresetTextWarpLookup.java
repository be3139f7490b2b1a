/*
 * Maps a preset text warp name to its definition line from a bundled XML resource, loaded once on
 * first use. getDefinitions uses double-checked locking on a volatile map. Loading skips two
 * header lines and keys each later line by the text between its first < and >. It stops at the
 * closing root tag or at the end of input. filter wraps any loading exception in a
 * RuntimeException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.InputSourceReader;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.HashMap;

final class PresetTextWarpLookup implements StringFilter {
    @Override
    public final String filter(String value) {
        try {
            return NodeUtils.lookup(PresetTextWarpLookup.getDefinitions(), value);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    private static HashMap<String, String> loadTextWarpDefinitions() throws Exception {
        String name = "Aspose.Words.Resources.PresetTextWarpDefinitions.xml";
        InputSourceReader reader = new InputSourceReader(FontUtil.loadResource(name, Document.class));
        try {
            HashMap<String, String> defs = new HashMap<String, String>(190);
            PresetTextWarpLookup.skipHeaderLines(reader);
            String line;
            // A null line means end of input, so a file without the closing tag still yields every
            // line read.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("</presetTextWarpDefinitions>")) break;
                String key = PresetTextWarpLookup.extractKey(line);
                NodeUtils.put(defs, key, line);
            }
            return defs;
        }
        finally {
            reader.close();
        }
    }
    // Returns the name of the first tag on the line
    private static String extractKey(String line) {
        int i = line.indexOf("<");
        // For "<warp1>", i is 0 and length is 6 - 0 - 1 = 5, giving "warp1".
        int length = line.indexOf(">") - i - 1;
        return line.substring(i + 1, i + 1 + length);
    }
    private static void skipHeaderLines(InputSourceReader reader) throws Exception {
        reader.readLine();
        reader.readLine();
    }
    private static HashMap<String, String> getDefinitions() throws Exception {
        if (PresetTextWarpLookup.definitions == null) {
            synchronized (lock) {
                // Re-checks under the lock so that only one thread loads the map. The volatile
                // write makes the fully built map visible to other threads.
                if (PresetTextWarpLookup.definitions == null) {
                    definitions = PresetTextWarpLookup.loadTextWarpDefinitions();
                }
            }
        }
        return PresetTextWarpLookup.definitions;
    }
    private static volatile HashMap<String, String> definitions;
    private static Object lock = new Object();
}
