/*
 * Append-only list of ValueSource items that keeps insertion order and can be iterated and
 * counted.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ItemList3 implements Iterable<ValueSource>
{
    final void add(ValueSource item) { tika.words.internal.CollectionUtil.add(items, item); }
    @Override
    public final Iterator<ValueSource> iterator() { return items.iterator(); }
    final int getCount() { return items.size(); }

	private ArrayList<ValueSource> items = new ArrayList<ValueSource>();
}
