/*
 * Stores the typed options of a chart series layout in a PropertyMap indexed by id. A static
 * defaults instance holds one value for each id from 0 to 12. Every new instance puts a
 * PropertyMapHandle that names the defaults object at the head of its list. The typed getters read
 * through getItem, while get reads through getRawItem. deepCopy clones the list and then replaces
 * the three ids that hold mutable objects, so a copy can be changed without touching its source.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Holds property values keyed by integer ids 0 to 12. Each instance's list head is a handle that
 * points at the shared defaults map.
 */
final class SeriesLayoutProperties implements Cloneable {
    SeriesLayoutProperties() {
        // While the static block builds defaults, the field is still null, so the defaults map
        // itself gets a handle with no owner.
        setOwner(defaults);
    }

    /**
     Returns a new instance of {@link SeriesLayoutProperties} which has the same values as this instance.
     */
    final SeriesLayoutProperties deepCopy() {
        // The shallow clone shares the property list, so the list is replaced with its own clone
        // before anything else.
        SeriesLayoutProperties map = (SeriesLayoutProperties) memberwiseClone();
        map.properties = properties.clone2();

        // Option 8 - clone the property bag.
        PropertyBag pb = (PropertyBag) get(8);
        // Ids 8, 11 and 12 hold mutable objects and are replaced with copies. Null entries are
        // left as they are.
        if (pb != null)
            map.set(8, pb.copy());

        // Option 11 - clone a list of integers
        // inside an ArrayList<Integer>.
        ArrayList<Integer> tabsList =
                (ArrayList<Integer>) get(11);
        // For example, a list [720, 1440] is copied into a new list holding two new Integer
        // values, so adding a tab to the copy leaves this list with two.
        if (tabsList != null) {
            // Each element is unboxed, so a null entry in the list throws NullPointerException.
            ArrayList<Integer> clonedList = new ArrayList<Integer>();
            for (Integer value : tabsList)
                NodeUtils.addToList(clonedList, (Object) Integer.valueOf(value.intValue()));

            map.set(11, clonedList);
        }

        // Option 12 - clone the end marker map.
        EndMarkerMap tabs = (EndMarkerMap) get(12);
        if (tabs != null)
            map.set(12, BaseNode.cloneExtensions(tabs));

        return map;
    }

    private void setOwner(SeriesLayoutProperties owner) {
        // Replaces the head of this instance's own list. The constructor calls it after the field
        // initializer has created the list, so the list is never null here.
        properties.setHead(new PropertyMapHandle(owner));
    }

    final void set(int id, Object value) {
        properties.setItem(id, value);
    }

    private Object getRaw(int id) {
        return properties.getItem(id);
    }

    final Object get(int id) {
        return properties.getRawItem(id);
    }

    /**
     Gets the number of properties set.
     */
    final int getCount() {
        return properties.getCount();
    }

    /**
     * These casts unbox, so an id whose value is null throws NullPointerException. The defaults
     * give ids 4 to 7 booleans and id 10 the value 1.
     */
    /**
     * Id 3, the mean line of a box and whisker series.
     */
    final boolean showMeanLine() {
        return (Boolean) getRaw(3);
    }

    final boolean isOption4() {
        return (Boolean) getRaw(4);
    }

    final boolean isOption5() {
        return (Boolean) getRaw(5);
    }

    final boolean isOption6() {
        return (Boolean) getRaw(6);
    }

    final int getOption10() {
        return (Integer) getRaw(10);
    }

    final boolean isOption7() {
        return (Boolean) getRaw(7);
    }

    final PropertyBag getOption8() {
        return (PropertyBag) getRaw(8);
    }

    /**
     The list of property IDs and their values.
     */
    private NodeArrayList properties = new PropertyMap();

    /**
     * Shared by every instance through the handle at the head of its list.
     */
    private static SeriesLayoutProperties defaults;

    static {
        defaults = new SeriesLayoutProperties();
        // Ids 0 and 1 default to the Integer 0, and ids 2, 8, 9, 11 and 12 to null, so on a fresh
        // instance deepCopy finds nothing to copy at 8, 11 and 12.
        defaults.set(0, 0);
        defaults.set(1, 0);
        defaults.set(2, null);
        defaults.set(3, Boolean.FALSE);
        defaults.set(4, Boolean.TRUE);
        defaults.set(5, Boolean.TRUE);
        defaults.set(6, Boolean.TRUE);
        defaults.set(7, Boolean.FALSE);
        defaults.set(8, null);
        defaults.set(9, null);
        defaults.set(10, 1);
        defaults.set(11, null);
        defaults.set(12, null);
    }

    final static class PropertyMapHandle implements ListNode, Cloneable {
        /**
         Initializes a new instance of {@link PropertyMapHandle} using the specified value set as the owner.
         */
        PropertyMapHandle(SeriesLayoutProperties owner) {
            this.owner = owner;
        }

        /**
         Gets the handle's owning collection.
         */
        @Override
        public final NodeArrayList getList() {
            // The defaults object's own handle has no owner, so it names no list.
            return owner != null ? owner.properties : null;
        }

        /**
         Creates a cloned copy of the node's value.
         */
        @Override
        public final ListNode getNextNode() {
            // A handle with no owner, such as the one on the defaults map, is cloned without
            // copying any map.
            PropertyMapHandle map = (PropertyMapHandle) memberwiseClone();
            // For a handle made by the constructor the owner is the defaults object, so the clone
            // gets its own deep copy of the defaults instead of sharing them.
            if (owner != null)
                map.owner = owner.deepCopy();
            return map;
        }

        private Object memberwiseClone() {
            try {
                // Both classes implement Cloneable, so clone does not throw here and the catch is
                // never reached.
                return clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         The owning value.
         */
        private SeriesLayoutProperties owner;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
