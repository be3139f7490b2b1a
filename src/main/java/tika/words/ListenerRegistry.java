/*
 * Keeps OpenableSource listeners in four numbered slots, each list created on first use, and opens
 * every listener of one slot in insertion order when that slot is notified.
 */
package tika.words;

import java.util.ArrayList;

final class ListenerRegistry
{
    // Each slot keeps at most one listener per element class.
    final boolean addListener(int slot, OpenableSource listener)
    {
        ArrayList<OpenableSource> listeners;

        if ((listeners = getListeners(slot)) == null)
        {
            listeners = new ArrayList<OpenableSource>();
            slots[slot] = listeners;
        }
        else
        {
            for (OpenableSource l : listeners)
            {
                // Returns false and leaves the list unchanged.
                if (listener.getElementClass() == l.getElementClass()) return false;
            }
        }

        tika.words.internal.CollectionUtil.add(listeners, listener);
        return true;
    }

    final void notifyListeners(int slot) throws Exception
    {
        ArrayList<OpenableSource> listeners;

        // A slot that was never used has no list, so notifying it does nothing.
        if ((listeners = getListeners(slot)) == null) return;

        for (OpenableSource openable : listeners)
        {
            openable.open();
        }
    }

    private ArrayList<OpenableSource> getListeners(int slot)
    {
        return (ArrayList<OpenableSource>)slots[slot];
    }

    private Object[] slots = new Object[SLOT_COUNT];

    /**
     * Slot indexes run from 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static int SLOT_COUNT = 0x00000004;
}
