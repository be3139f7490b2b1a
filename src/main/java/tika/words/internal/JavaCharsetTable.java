/*
 * Numbers every charset the running JVM offers and maps between those ids and the charsets'
 * display names. It creates an entry on each lookup instead of keeping a prebuilt table.
 */
package tika.words.internal;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class JavaCharsetTable extends CharsetTableBase {
    JavaCharsetTable() {
        // JVM charsets get ids starting at 65536
        int id = 65536;

        // Ids follow the order of Charset.availableCharsets, which is sorted by canonical name, so
        // they vary by JVM. Every id is above 57011, the largest code page in CodePageTable.
        for (Charset charset : Charset.availableCharsets().values()) {
            String name = charset.displayName();

            namesById.put(id, name);
            idsByName.put(name, id);

            id++;
        }
    }

    @Override
    public final TextEncoding findEntry(int id) {
        if (namesById.containsKey(id)) {
            return new BasicCharsetEntry(new CharsetInfo(id, namesById.get(id)));
        }

        return null;
    }

    @Override
    public final Integer findId(String name) {
        return idsByName.get(name);
    }

    @Override
    protected final Map<Integer, TextEncoding> buildEntries() {
        return Collections.emptyMap();
    }

    private final Map<Integer, String> namesById = new HashMap<Integer, String>();
    /**
     * Case-insensitive, so findId("utf-8") finds a charset whose display name is UTF-8.
     */
    private final Map<String, Integer> idsByName = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
}
