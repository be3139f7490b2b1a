package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

final class ListedFieldTypeFilter
        implements FieldCharChecker {
    private ObjectSet<Integer> allowedTypes = new ObjectSet<>();

    /**
     * types may be empty; then no type is registered.
     */
    ListedFieldTypeFilter(final int... types) {
        int i = 0;
        int[] typeList = types;

        // every given type is registered
        while (i < typeList.length) {
            this.allowedTypes.add(typeList[i]);
            i++;
        }
    }

    @Override
    public final boolean accept(FieldChar fieldChar) {
        // A field char is accepted when its type is not in the set.
        return !this.allowedTypes.contains(fieldChar.getFieldType());
    }
}
