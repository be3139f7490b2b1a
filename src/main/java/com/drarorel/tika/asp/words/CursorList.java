package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import java.util.ArrayList;

/**
 Provides a list like behaviour with a cursor that can be moved and used to
 insert objects or delete the current object at the cursor location.

 */
/* package */ final class CursorList<T> implements Cloneable
{
    /**
     Creates a new CursorList with zero objects and a cursor set to -1 (no object).
     */
    public CursorList()
    {
        mItems = new ArrayList<>();
        mCursor = -1;
    }

    /**
     Inserts the specified object before the current object in the list and moves the
     cursor by one so that it stays on the current object.

     If the list was empty, inserts the object the same way as insertAfterCursor.
     */
    public final void
    insertAndAdvance(T obj)
    {
        // On an empty list the cursor is -1, which checkCursor would reject. The object goes
        // through insertAfterCursor instead, and the cursor stays at -1.
        if (mItems.size() == 0)
        {
            insertAfterCursor(obj);
            return;
        }

        checkCursor();
        // Example: with the cursor at 2, the object goes to index 2 and the cursor moves to 3,
        // still on the same current object.
        mItems.add(mCursor, obj);
        mCursor++;
    }

    /**
     Inserts the specified object after the current object in the list.

     If the list was empty and had no current cursor, inserts the object but does not set the cursor.
     To set the cursor to the newly inserted object, call moveTo(object).
     */
    final void insertAfterCursor(T obj)
    {
        // This test holds both when the cursor is on the last item and when the list is empty with
        // the cursor at -1; both cases append.
        if (mCursor == mItems.size() - 1)
        {
            NodeUtils.addItem(mItems, obj);
            return;
        }

        mItems.add(mCursor + 1, obj);
    }

    /**
     Removes the current object from the list. The cursor is decremented by one
     if it is past the end of the list afterwards.
     */
    final void removeCurrent()
    {
        checkCursor();
        Object current = mItems.get(mCursor);
        mItems.remove(current);

        // Removing the last item moves the cursor back by one; removing the only item leaves it at
        // -1.
        if (mCursor > mItems.size() - 1)
            mCursor--;
    }

    /**
     Gets the current index position of the cursor. Zero-based.
     */
    final int getIndex()
    {
        return mCursor;
    }

    /**
     Gets the current number of elements in the list.
     */
    final int getCount()
    {
        return mItems.size();
    }

    /**
     Gets an object at the specified index.

     You cannot use this method to change the order of objects in the list by simply
     changing the list - use insertAfterCursor, removeCurrent etc.
     */
    final T get(int index)
    {
        return mItems.get(index);
    }

    /**
     Moves the cursor to the specified object.
     Returns true if the move is successful, false otherwise.
     */
    final boolean moveTo(T obj)
    {
        // indexOf finds the first equal object, so with duplicates the cursor goes to the earliest
        // one.
        int index = mItems.indexOf(obj);
        if (index == -1)
            return false;

        mCursor = index;
        return true;
    }

    private void checkCursor()
    {
        if (mCursor < 0 || mCursor >= mItems.size())
            throw new IllegalStateException("There is no current object.");
    }

    private ArrayList<T> mItems;
    private int mCursor;
}
