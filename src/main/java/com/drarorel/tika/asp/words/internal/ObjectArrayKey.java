/*
 * Composite key over a fixed-length object array. Keys are equal when their lengths match and
 * every slot matches under NodeUtils.objectsEqual.
 */
package com.drarorel.tika.asp.words.internal;

class ObjectArrayKey {

    private Object[] values;

    ObjectArrayKey(int size) {
        values = new Object[size];
    }

    @Override
    public boolean equals(Object obj) {

        ObjectArrayKey key = NodeUtils.castOrNull(obj, ObjectArrayKey.class);
        if(key == null)
            return false;

        if(key.values.length != values.length)
            return false;

        for(int i = 0; i < values.length; i++)
            if(!NodeUtils.objectsEqual(key.values[i], values[i]))
                return false;

        return true;

    }

    /**
     * Null slots add 0; for slots a and b the result is a.hashCode() * 31 + b.hashCode().
     * getValues returns the live array, so changing a slot changes the hash.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        for(int i = 0; i < values.length; i++) {
            Object value = values[i];
            hashCode = hashCode * 31 + (value != null ? value.hashCode() : 0);
        }
        return hashCode;
    }

    final Object[] getValues() {
        return values;
    }
}
