/*
 * Keeps an array of TreeNode items in step with their prev and next links and their stored
 * indexes, and moves a position over it that skips items marked unset. Every insert or removal
 * goes through insertAt or remove. These relink the neighbours, shift the array and renumber the
 * items after the change, so array order, links and indexes agree. Cursors made by copy share the
 * array but not the position, so only the cursor making a change adjusts its own position.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * A cursor over an ordered list of TreeNode items. The items are kept in an array and also
 * chained through their previous and next links; each item's index is its position. Copies of a
 * cursor (copy) share the list and move independently.
 *
 * An item whose index has been cleared (isUnset) while still in the list counts as removed: moves
 * step over it, and getCurrentSkipped passes on to the next live item. A new cursor, and one that
 * was reset, stands before the first item.
 */
final class ListCursor
{
    /**
     * A cursor over a new, empty list.
     */
    ListCursor()
    {
        this.items = new ArrayList<TreeNode>();
        // -1 stands before the first item; the position may also reach the array size, which
        // getCurrent treats as no item.
        this.position = -1;
    }

    private ListCursor(ArrayList<TreeNode> items, int position)
    {
        this.items = items;
        this.position = position;
    }

    /**
     * A cursor over the same list, at the same place.
     */
    final ListCursor copy()
    {
        // The array is shared, not copied, so changes made through either cursor are seen by both.
        return new ListCursor(this.items, this.position);
    }

    /**
     * The number of live items.
     */
    final int size()
    {
        // Counts by a full scan on every call, because unset items stay in the array.
        int count = 0;
        for (TreeNode item : this.items)
        {
            if (!item.isUnset())
            {
                count++;
            }
        }

        return count;
    }

    final boolean isEmpty()
    {
        return size() == 0;
    }

    /**
     * True when the list holds more than one live item.
     */
    final boolean hasMultiple()
    {
        int count = 0;
        for (TreeNode item : this.items)
        {
            // Stops at the second live item instead of counting the whole list.
            if (!item.isUnset() && ++count > 1)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The item at the given position, live or not.
     */
    final TreeNode get(int index)
    {
        // Bounds are checked only by ArrayList.get, which throws for an index outside the array.
        return this.items.get(index);
    }

    /**
     * Appends the item at the end of the list; the cursor does not move.
     */
    final void add(TreeNode item)
    {
        insertAt(this.items.size(), item);
    }

    /**
     * Inserts the item after the current one, or at the start when the cursor stands before the
     * first item. The cursor does not move.
     */
    final void insertAfterCurrent(TreeNode item)
    {
        insertAt(this.position + 1, item);
    }

    /**
     * Inserts the item before the current one, or at the start when the cursor stands before the
     * first item. The cursor stays on its item.
     */
    final void insertBeforeCurrent(TreeNode item)
    {
        // With position 2 the item goes in at 2 and the current item moves to 3, so the position
        // follows it. At -1 the item goes in at 0 and the cursor stays before the first item.
        int at = Math.max(this.position, 0);
        insertAt(at, item);
        if (this.position >= 0)
        {
            this.position++;
        }
    }

    /**
     * Takes the item out of the list and clears its links and index. When this cursor stood on or
     * after it, it keeps its place among the remaining items, so moveNext goes on with the item
     * that followed. Other cursors over the list are not adjusted.
     */
    final void remove(TreeNode item)
    {
        int at = indexOf(item);
        if (at < 0)
        {
            return;
        }

        // The links are repaired before the array changes, so the neighbours point at each other.
        TreeNode prev = item.getPrevNode();
        TreeNode next = item.getNextNode();
        if (prev != null)
        {
            prev.setNextNode(next);
        }
        if (next != null)
        {
            next.setPrevNode(prev);
        }
        item.setPrevNode(null);
        item.setNextNode(null);
        this.items.remove(at);
        item.clearIndex();
        // Only the items after the gap need new indexes; those before it keep theirs.
        renumberFrom(at);
        // Example: at position 3, removing the item at 1 leaves position 2 on the same item.
        // Removing the item at 3 itself gives 2, so moveNext reaches the former item 4, now at 3.
        if (this.position >= at)
        {
            this.position--;
        }
    }

    /**
     * Takes the current item out of the list; the cursor then stands between the items before and
     * after it.
     */
    final void removeCurrent()
    {
        TreeNode current = getCurrent();
        if (current != null)
        {
            remove(current);
        }
    }

    /**
     * Moves to the item when it is a live item of this list; returns false otherwise and leaves
     * the cursor where it was.
     */
    final boolean tryMoveTo(TreeNode item)
    {
        int at = indexOf(item);
        // An item still in the array but unset is refused, unlike moveToNode, which accepts it.
        if (at < 0 || item.isUnset())
        {
            return false;
        }

        this.position = at;
        return true;
    }

    /**
     * Moves to the item, which must be in this list.
     */
    final void moveToNode(TreeNode item)
    {
        int at = indexOf(item);
        if (at < 0)
        {
            throw new IllegalArgumentException("The node is not in the list.");
        }

        this.position = at;
    }

    /**
     * Moves to the item at the given position; false when there is none.
     */
    final boolean moveTo(int index)
    {
        // Unlike moveNext, this accepts an unset item at that position.
        if (index < 0 || index >= this.items.size())
        {
            return false;
        }

        this.position = index;
        return true;
    }

    /**
     * Moves before the first item.
     */
    final void reset()
    {
        this.position = -1;
    }

    /**
     * Moves to the next live item; false at the end, where the cursor stays.
     */
    final boolean moveNext()
    {
        for (int at = this.position + 1; at < this.items.size(); at++)
        {
            if (!this.items.get(at).isUnset())
            {
                this.position = at;
                return true;
            }
        }

        return false;
    }

    /**
     * Moves to the previous live item; false at the start, where the cursor stays.
     */
    final boolean movePrevious()
    {
        // The min handles positions past the end, such as one left by getCurrentSkipped, so the
        // walk starts at the last item.
        for (int at = Math.min(this.position, this.items.size()) - 1; at >= 0; at--)
        {
            if (!this.items.get(at).isUnset())
            {
                this.position = at;
                return true;
            }
        }

        return false;
    }

    /**
     * True when the item the cursor stands on has been removed (unset) since the cursor moved to
     * it, so a walk over the list stops there.
     */
    final boolean isStopped()
    {
        TreeNode current = getCurrent();
        return current != null && current.isUnset();
    }

    /**
     * The item the cursor stands on, or null before the first item.
     */
    final TreeNode getCurrent()
    {
        if (this.position < 0 || this.position >= this.items.size())
        {
            return null;
        }

        return this.items.get(this.position);
    }

    /**
     * The item the cursor stands on; when that one has been removed, the cursor first moves on to
     * the next live item. Null when none is left.
     */
    final TreeNode getCurrentSkipped()
    {
        TreeNode current = getCurrent();
        while (current != null && current.isUnset())
        {
            // The position can run up to the array size, where getCurrent returns null and the
            // loop ends.
            this.position++;
            current = getCurrent();
        }

        return current;
    }

    /**
     * The live item after the current one, without moving; null when there is none.
     */
    final TreeNode getNext()
    {
        for (int at = this.position + 1; at < this.items.size(); at++)
        {
            if (!this.items.get(at).isUnset())
            {
                return this.items.get(at);
            }
        }

        return null;
    }

    private void insertAt(int at, TreeNode item)
    {
        // Inserting at the array size gives no next item, and inserting at 0 no previous one.
        TreeNode prev = at > 0 ? this.items.get(at - 1) : null;
        TreeNode next = at < this.items.size() ? this.items.get(at) : null;
        item.setPrevNode(prev);
        item.setNextNode(next);
        if (prev != null)
        {
            prev.setNextNode(item);
        }
        if (next != null)
        {
            next.setPrevNode(item);
        }
        this.items.add(at, item);
        item.setIndex(at);
        // The new item is indexed directly; the items shifted right get their new positions here.
        renumberFrom(at + 1);
    }

    /**
     * The position of the item, found through its index; -1 when it is not in this list.
     */
    private int indexOf(TreeNode item)
    {
        if (item == null)
        {
            return -1;
        }

        int index = item.getIndex();
        // The stored index is tried first and trusted only when the array holds this very item
        // there.
        if (index >= 0 && index < this.items.size() && this.items.get(index) == item)
        {
            return index;
        }

        // An unset item lost its index but may still be in the list.
        for (int at = 0; at < this.items.size(); at++)
        {
            if (this.items.get(at) == item)
            {
                return at;
            }
        }

        return -1;
    }

    /**
     * Gives the live items from the given position on their positions as index.
     */
    private void renumberFrom(int at)
    {
        for (int i = at; i < this.items.size(); i++)
        {
            // Unset items keep their cleared index, which is why indexOf falls back to a scan.
            TreeNode item = this.items.get(i);
            if (!item.isUnset())
            {
                item.setIndex(i);
            }
        }
    }

    private final ArrayList<TreeNode> items;
    private int position;
}
