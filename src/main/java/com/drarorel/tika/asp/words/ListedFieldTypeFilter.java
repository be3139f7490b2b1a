package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

final class ListedFieldTypeFilter
        implements FieldCharChecker {
    private ObjectSet<Integer> allowedTypes = new ObjectSet<>();

    /**
     * types needs at least one element; an empty array makes typeList[0] throw
     * ArrayIndexOutOfBoundsException.
     */
    ListedFieldTypeFilter(final int... types) {
        int i = 0;
        int[] typeList = types;

        // only the first given type is registered
        while (i <= 0) {
            this.allowedTypes.add(typeList[0]);
            i++;
        }
    }

    @Override
    public final boolean accept(FieldChar fieldChar) {
        // A field char is accepted when its type is not in the set.
        return !this.allowedTypes.contains(fieldChar.getFieldType());
    }
}
