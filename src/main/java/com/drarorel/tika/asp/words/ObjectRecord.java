/*
 * Property record backed by a PropertyMap with numbered slots, where slot 2 holds
 * ChartShapeProperties and slot 3 an EndMarkerMap. Each new record pushes, as the head of its
 * store, a RecordSnapshot of the static default record, whose slots 0 to 3 are set at class load.
 * A snapshot exposes its target's store as a list node and yields its successor by deep-copying
 * the target through copy().
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.IntList2;

final class ObjectRecord implements Cloneable {
    ObjectRecord() {
        // While the default record itself is being built, defaultRecord is still null, so that
        // snapshot has a null target and getList returns null.
        addChange(defaultRecord);
    }

    final void addChange(ObjectRecord paramObjectRecord) {
        this.store.setHead(new RecordSnapshot(paramObjectRecord));
    }

    /**
     * Deep-copies the store, the ChartShapeProperties in slot 2 and the EndMarkerMap in slot 3. Values
     * in other slots are shared with the original.
     */
    final ObjectRecord copy() {
        ObjectRecord localObjectRecord = (ObjectRecord) memberwiseClone();
        localObjectRecord.store = this.store.clone2();
        ChartShapeProperties localShapeProperties3 = (ChartShapeProperties) getValue(2);
        if (localShapeProperties3 != null) {
            localObjectRecord.setValue(2, localShapeProperties3.copy());
        }
        EndMarkerMap localEndMarkerMap = (EndMarkerMap) getValue(3);
        if (localEndMarkerMap != null) {
            localObjectRecord.setValue(3, BaseNode.cloneExtensions(localEndMarkerMap));
        }
        return localObjectRecord;
    }

    final void setValue(int paramInt, Object paramObject) {
        this.store.setItem(paramInt, paramObject);
    }

    final Object getRawValue(int paramInt) {
        return this.store.getRawItem(paramInt);
    }

    final Object getValue(int paramInt) {
        return this.store.getItem(paramInt);
    }

    final void clear() {
        this.store.clearAll();
        // Besides clearing the slots, also drops the store's next-list link.
        this.store.setNext((NodeArrayList) null);
    }

    final int getCount() {
        return this.store.getCount();
    }

    final boolean isValid() {
        // Index 15 is marked for removal only when slot 2 is missing or empty; removeIndices'
        // result is returned as is.
        IntList2 localIntList2 = new IntList2();
        ChartShapeProperties localShapeProperties3 = (ChartShapeProperties) getValue(2);
        if ((localShapeProperties3 == null) || (localShapeProperties3.isEmpty())) {
            localIntList2.add(15); }
        return this.store.removeIndices(localIntList2.toArray(), null);
    }

    /**
     * Each record owns its store; copy() replaces it in the clone with clone2().
     */
    private NodeArrayList store = new PropertyMap();
    /**
     * Template record whose snapshot heads every other record's store; it is built in the static
     * block below.
     */
    private static ObjectRecord defaultRecord;

    static {
        (defaultRecord = new ObjectRecord()).setValue(0, 0);
        // Slot 0 was set to 0 just before; slot 2 gets a fresh ChartShapeProperties and slot 3 is
        // set to null.
        defaultRecord.setValue(1, 7);
        defaultRecord.setValue(2, new ChartShapeProperties());
        defaultRecord.setValue(3, null);
    }

    /**
     * Wraps one record so its store can be reached as a ListNode.
     */
    static final class RecordSnapshot
            implements ListNode, Cloneable {
        RecordSnapshot(ObjectRecord paramObjectRecord) {
            this.target = paramObjectRecord;
        }

        @Override
        public final NodeArrayList getList() {
            return this.target != null ? this.target.store : null;
        }

        @Override
        public final ListNode getNextNode() {
            // The successor is a clone of this snapshot pointing at a deep copy, so changes
            // through it do not reach the original target.
            RecordSnapshot localRecordSnapshot = (RecordSnapshot) memberwiseClone();
            if (this.target != null) {
                localRecordSnapshot.target = this.target.copy(); }
            return localRecordSnapshot;
        }

        private ObjectRecord target;

        private Object memberwiseClone() {
            try {
                return clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
