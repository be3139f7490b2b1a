package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// Represents a collection of <c>SdtListItem</c> objects.
/// </summary>
public class SdtListItemCollection implements Cloneable, Iterable<SdtListItem> {
    SdtListItemCollection() {
    }

    /// <summary>
    /// Allows iterating over the elements of the list with a <c>for each</c> statement.
    /// </summary>
    @Override
    public Iterator<SdtListItem> iterator() {
        return mItems.iterator();
    }

    /// <summary>
    /// Adds a new item to the end of this SdtListItem collection.
    /// </summary>
    /// <param name="item">The item to be added.</param>
    public void add(SdtListItem item) {
        // Adding the same item twice is not prevented here.
        tika.words.internal.CollectionUtil.addToList(mItems, item);
    }

    /// <summary>
    /// Removes the <c>SdtListItem</c> from the specified position in the collection.
    /// </summary>
    /// <param name="index">Position of the list item to be removed from the collection.</param>
    public void removeAt(int index) {
        mItems.remove(index);
        if (index == mSelectedIndex) {
            mSelectedIndex = -1;
        } else if (index < mSelectedIndex) {
            mSelectedIndex--;
        }
    }

    /// <summary>
    /// Removes all items from this SdtListItem collection.
    /// </summary>
    public void clear() {
        mItems.clear();
        mSelectedIndex = -1;
    }

    final SdtListItemCollection deepCopy() {
        // The clone still shares the source's mItems, so it must get its own list before items are
        // added. Otherwise the copies would be appended to the original.
        SdtListItemCollection collection = (SdtListItemCollection) memberwiseClone();
        collection.mItems = new ArrayList<SdtListItem>(mItems.size());
        for (int i = 0; i < mItems.size(); i++) {
            // Items are copied in the same order, so the copied mSelectedIndex still points at the
            // matching item.
            collection.add(get(i).deepCopy());
        }
        return collection;
    }

    /**
     * Returns the first item whose value matches, or -1 when none does.
     */
    final int indexOfValue(String value) {
        for (int i = 0; i < getCount(); i++) {
            if (tika.words.internal.MessageFormatter.areEqual(get(i).getValue(), value)) {
                return i;
            }
        }
        return -1;
    }

    /// <summary>
    /// Gets or sets the selected drop-down list or combo box item.
    /// </summary>
    /// <remarks>
    /// <para>
    /// This property can have a <c>null</c> value. A <c>null</c> value corresponds to no item
    /// from the list being selected.
    /// </para>
    /// <para>
    /// A non-<c>null</c> value can only be assigned if it is contained in this collection.
    /// </para>
    /// </remarks>
    public SdtListItem getSelectedValue() {
        // -1 is the "nothing selected" marker.
        if (mSelectedIndex != -1) {
            return get(mSelectedIndex);
        }
        return null;
    }

    public void setSelectedValue(SdtListItem value) {
        if (value == null) {
            mSelectedIndex = -1;
            return;
        }
        // SdtListItem does not override equals, so this matches the same instance only. A new item
        // with equal text is rejected. If an instance appears twice, its first position is
        // selected.
        if (mItems.contains(value)) {
            mSelectedIndex = mItems.indexOf(value);
            return;
        }
        throw new IllegalArgumentException("Can not find such LastValue in this collection.");
    }

    final String getSelectionKey() {
        return mSelectionKey;
    }

    final void setSelectionKey(String value) {
        mSelectionKey = value;
    }

    /// <summary>
    /// Gets the <c>SdtListItem</c> at the specified position in the collection.
    /// </summary>
    /// <param name="index">The position in the collection to get the item.</param>
    /// <returns>The <c>SdtListItem</c> at the specified position in the collection.</returns>
    public SdtListItem get(int index) {
        return mItems.get(index);
    }

    /// <summary>
    /// Gets the number of items in the collection.
    /// </summary>
    /// <returns>The number of items in the collection.</returns>
    public int getCount() {
        return mItems.size();
    }

    final int getSelectedIndex() {
        return mSelectedIndex;
    }

    private int mSelectedIndex = -1;
    private ArrayList<SdtListItem> mItems = new ArrayList<SdtListItem>();
    private String mSelectionKey;

    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
