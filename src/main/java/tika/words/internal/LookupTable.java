/*
 * Declares finding an index for a key within a list of items.
 */
package tika.words.internal;

import java.util.ArrayList;

public interface LookupTable {
    int lookupIndex(ArrayList<Item> items, String key) throws Exception;
}
