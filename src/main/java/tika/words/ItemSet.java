/*
 * Keeps an ordered list of field resolvers and forwards lookups and field application to them. The
 * list is created lazily on the first add and set back to null when the last element is removed,
 * so a null list means the set is empty.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ItemSet implements Iterable<FieldResolver3> {
    private ArrayList<FieldResolver3> items;

    final void add(FieldResolver3 value) {
        if (!hasItems())
            items = new ArrayList<FieldResolver3>();
        tika.words.internal.CollectionUtil.add(items, value);
    }

    final void remove(FieldResolver3 value) {
        if (!hasItems())
            return;
        items.remove(value);
        if (items.size() == 0)
            items = null;
    }

    /**
     * Asks each resolver in list order and returns the first non-null binding; null when none
     * matches or the set is empty.
     */
    final ResultValue findBinding(Field filed) throws Exception {
        if (hasItems()) {
            ResultValue b;
            for (FieldResolver3 n : items) {
                if ((b = n.findBinding(filed)) != null)
                    return b;
            }
        }
        return null;
    }

    final Object findValue(Field filed) {
        if (hasItems()) {
            Object v;
            for (FieldResolver3 n : items) {
                if ((v = n.findValue(filed)) != null)
                    return v;
            }
        }
        return null;
    }

    /**
     * Unlike the lookups, every resolver receives the field; an exception from one stops the rest.
     */
    final void applyField(Field field) throws Exception {
        if(hasItems())
        {
            for (FieldResolver3 n : items)
                n.applyField(field);
        }
    }

    //for iteration
    @Override
    public final Iterator<FieldResolver3> iterator() {
        // Returns an empty iterator rather than null, so for-each loops over an empty set simply
        // do nothing.
        if (hasItems())
            return items.iterator();
        else
            return tika.words.internal.IteratorUtil.emptyIterator();
    }

    private boolean hasItems() {
        if (items != null)
            return true;
        return false;
    }
}
