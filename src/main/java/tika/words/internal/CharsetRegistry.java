/*
 * Keeps a static list of lookup providers and answers id-to-encoding and name-to-id queries. It
 * asks each provider in registration order and returns the first non-null answer.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.List;

public abstract class CharsetRegistry {
    protected CharsetRegistry() {
    }

    public static synchronized void register(CharsetRegistry provider) {
        registry.add(provider);
    }

    public static TextEncoding lookupEntry(int id) {
        for (CharsetRegistry p : registry) {
            TextEncoding entry = p.findEntry(id);

            if (entry != null) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Returns -1 when no provider knows the name.
     */
    public static int lookupId(String name) {
        for (CharsetRegistry p : registry) {
            Integer integer = p.findId(name);

            if (integer != null) {
                return integer.intValue();
            }
        }

        return -1;
    }

    /**
     * A provider returns null for an unknown id or name, so the next provider is tried.
     */
    public abstract TextEncoding findEntry(int id);

    public abstract Integer findId(String name);

    private static final List<CharsetRegistry> registry = new ArrayList<CharsetRegistry>(3);
}
