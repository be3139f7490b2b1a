/*
 * Holds an ordered list of Builder items that are matched by key identity rather than equals. Its
 * operations add or merge by key, drop items that report being gone, hidden or storyless, and cut
 * the list back from its end. Lookups by key first purge gone items, so findByKey, addOrMerge and
 * both remove methods can also shrink the list. Removal can record removed framed items in a
 * SpanEditor and invalidate their layout, while filter builds a separate filtered copy.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ElementList3 implements Iterable<Builder> {
    private ArrayList<Builder> items = new ArrayList<Builder>();

    @Override
    public final Iterator<Builder> iterator() {
        return items.iterator();
    }

    /**
     * Returns a new list of the non-null items that are neither gone nor
     * excluded.
     */
    static Iterable<Builder> filter(Iterable<Builder> iterable) {
        if (iterable == null)
            return null;

        ArrayList<Builder> list = new ArrayList<Builder>();
        for (Builder builder : iterable) {
            Builder shape;
            if ((shape = builder) == null
                    || shape.isGone()
                    || shape.isExcluded())
                continue;

            tika.words.internal.CollectionUtil.addItem(list, shape);
        }

        return list;
    }

    /**
     * Compares keys with ==, so an equal but distinct key object does not match. A null key
     * returns null without purging gone items.
     */
    final Builder findByKey(Object key) {
        if (key == null)
            return null;

        removeGone();

        for (Builder builder : items) {
            if (key == builder.getKey())
                return builder;
        }

        return null;
    }

    final int getCount() {
        return items.size();
    }

    /**
     * A second item whose key is already listed is not added: the listed item stays, and the two
     * frames are only compared when both items have frames. Null input is ignored.
     */
    final void addOrMerge(Builder item) throws Exception {
        if (item == null)
            return;

        Builder oldItem = findByKey(item.getKey());

        // First time processing this item, just add it to the list.
        if (oldItem == null) {
            tika.words.internal.CollectionUtil.addItem(items, item);
            oldItem = item;
        }

        Object[] args = {item, oldItem != item ? " again" : ""};

        if (oldItem != item && item.hasFrame() && oldItem.hasFrame())
            oldItem.getFrame().sameAs(item.getFrame());
    }

    final boolean remove(Object key, SpanEditor removedSpan1) throws Exception {
        return removeMatching(key, removedSpan1, true);
    }

    /**
     * Unlike remove, this resets the editor first and invalidates the layout of hidden items only.
     */
    final boolean removeFast(Object key, SpanEditor removedSpan1)
            throws Exception {
        removedSpan1.reset();
        return removeMatching(key, removedSpan1, false);
    }

    // Removes items from the end of the list back to and including the one with the key.
    private boolean removeMatching(Object key, SpanEditor removedSpan1,
                                   boolean computeRange) throws Exception {
        Builder lastItem = findByKey(key);
        boolean removed = lastItem != null;
        if (!removed)
            return false;

        // Walks backward so that removing index i leaves the lower indices valid, and every item
        // after the keyed one is removed too. Example: with A, B, C, D and B's key, D, C and B go
        // and A stays. Returns false without touching the list when no item has the key.
        // Uncommitted items with a frame are recorded in the editor, each removed item is
        // invalidated, and its first node's layout is invalidated when computeRange is set or the
        // item is hidden.
        for (int i = items.size() - 1; i >= 0; i--) {
            Builder builder1 = get(i);
            if (!builder1.isCommitted() && builder1.hasFrame())
                removedSpan1.recordRemoval(builder1, true);

            builder1.invalidate();
            if (computeRange || builder1.isHidden())
                builder1.getFirstNode().invalidateLayout(3);

            Object[] args = new Object[1];
            args[0] = builder1;

            items.remove(i);

            if (builder1.getKey() == key)
                break;
        }

        return true;
    }

    /**
     * Removes only the first item whose key is identical, without recording or invalidating it.
     * Breaking right after the removal keeps the for-each iterator from advancing over the changed
     * list.
     */
    final void removeByKey(Object key) {
        int index = 0;
        for (Builder item : items) {
            if (key == item.getKey()) {
                Object[] args = new Object[1];
                args[0] = item;

                items.remove(index);
                break;
            }
            ++index;
        }
    }

    /**
     * Iterates from the end so that removals do not shift the indices still to be visited.
     */
    private void removeGone() {
        for (int i = items.size() - 1; i >= 0; i--) {
            Builder lead;
            if ((lead = get(i)).isGone()) {
                Object[] args = new Object[1];
                args[0] = lead;

                items.remove(i);
            }
        }
    }

    final Builder get(int index) {
        return items.get(index);
    }

    /**
     * Returns the index of the first item whose node range contains node. An item's range runs
     * backward from its first node (or that node's container for type 25604) through preceding
     * cursors, stopping before the previous item's start. Returns the item count when nothing
     * matches. Example with two items: a node reached only behind the second item's start gives 1,
     * and an unknown node gives 2.
     */
    final int indexOfOwner(LayoutNode2 node) {
        int index = 0;
        Cursor cursor;
        for (cursor = null; index < items.size(); ++index) {
            Builder builder = items.get(index);
            Cursor parent = builder.getFirstNode();
            parent.getSource();

            if (builder.getTypeId() == 25604)
                parent = parent.getContainer();

            Cursor parent2;
            for (parent2 = parent; parent2 != null && parent2 != cursor; parent2 = parent2
                    .getPreceding()) {
                if (parent2 == node)
                    return index;
            }

            cursor = parent;
        }

        return index;
    }

    /**
     * Removes the items whose first node has no story or that are hidden, the opposite of the
     * findVisible test, and returns how many went.
     */
    final int removeHidden() {
        int removed = 0;
        for (int index = items.size() - 1; index >= 0; index--) {
            Builder lead;
            if (!(lead = get(index)).getFirstNode().hasStory() || lead.isHidden()) {
                items.remove(index);
                ++removed;
            }
        }

        return removed;
    }

    final boolean hasVisibleItem() {
        return findVisible() != null;
    }

    final Builder findVisible() {
        Builder result = null;
        for (Builder builder : items) {
            Builder shapeInfo;
            if ((shapeInfo = builder).getFirstNode().hasStory()
                    && !shapeInfo.isHidden()) {
                result = shapeInfo;
                break;
            }
        }

        return result;
    }

    /**
     * Once an item sharing builder's first node is met, the |= latch keeps invalid true, so that
     * item and every later one are invalidated while earlier ones are left alone. Example: for A,
     * B, C with B matching, B and C are invalidated.
     */
    final void invalidateSiblings(Builder builder) {
        boolean invalid = false;
        for (Builder item : items) {
            invalid |= item.getFirstNode() == builder.getFirstNode();
            if (invalid)
                item.invalidate();
        }
    }

    final void clear() {
        items.clear();
    }
}
