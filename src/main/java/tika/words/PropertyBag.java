/*
 * Stores values in an int-indexed FloatArrayMap, where index 0 holds the head and index 1 holds
 * the name.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;

final class PropertyBag {

    final void setAt(int index, Object value) {
        values.set(index, value);
    }

    final Object getAt(int index) {
        return values.get(index);
    }

    final HeadValue getHead() {
        // An unset slot yields null; a value of another type stored there with setAt makes the
        // cast throw ClassCastException.
        if (!values.isSet(0))
            return null;

        return (HeadValue) values.get(0);
    }

    final String getName() {
        if (!values.isSet(1))
            return null;

        return (String) values.get(1);
    }

    private FloatArrayMap<Object> values = new FloatArrayMap<Object>();

}
