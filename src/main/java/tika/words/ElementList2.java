/*
 * An ordered list of DocumentProperties2 that can be iterated, counted and read by index.
 * Additions go through CollectionUtil.addItem rather than straight to the backing ArrayList.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ElementList2 implements Iterable<DocumentProperties2> {
    @Override
    public final Iterator<DocumentProperties2> iterator() {
        return items.iterator();
    }

    final int getCount() {
        return items.size();
    }

    /**
     * ArrayList.get checks the index and throws IndexOutOfBoundsException outside 0 to getCount()
     * - 1.
     */
    final DocumentProperties2 get(int index) {
        return items.get(index);
    }

    final void add(DocumentProperties2 item) {
        tika.words.internal.CollectionUtil.addItem(items, item);
    }

    private ArrayList<DocumentProperties2> items = new ArrayList<>();
}
