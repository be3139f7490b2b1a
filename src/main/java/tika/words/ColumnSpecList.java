/*
 * Holds an ordered list of AlignmentProperties. Each added value goes in as the result of its
 * copy() rather than as the caller's reference. setCount resizes the list by trimming entries from
 * the end or by appending default entries.
 */
package tika.words;

import java.util.ArrayList;

final class ColumnSpecList {
    /**
     * Builds the new list through add, which calls copy() again on each entry it receives.
     */
    final ColumnSpecList copy() {
        ColumnSpecList dst = new ColumnSpecList();
        for (int i = 0; i < items.size(); i++)
            dst.add(get(i).copy(), 1);
        return dst;
    }

    final void add(AlignmentProperties value) {
        add(value, 1);
    }

    final void add(AlignmentProperties value, int count) {
        for (int i = 0; i < count; i++)
            tika.words.internal.CollectionUtil.add(items, value.copy());
    }

    private void removeAt(int index) {
        items.remove(index);
    }

    private void removeLast() {
        removeAt(items.size() - 1);
    }

    /**
     * The sign of count picks the direction. With 5 items and value 3, count is 2 and the last two
     * entries are removed. With value 7, count is -2 and two default entries are appended.
     */
    final void setCount(int value) {
        int count = items.size() - value;
        if (count > 0) {
            for (int i = 0; i < count; i++)
                removeLast();
        } else if (count < 0)
            for (int i = count; i < 0; i++)
                add(new AlignmentProperties(), 1);
    }

    final AlignmentProperties get(int index) {
        return items.get(index);
    }

    final int getCount() {
        return items.size();
    }

    private ArrayList<AlignmentProperties> items = new ArrayList<AlignmentProperties>();
}
