/*
 * FieldCharChecker that accepts a field char only when FieldTypes.getTypeCode maps its field type
 * to nonzero; one shared instance.
 */
package com.drarorel.tika.asp.words;

final class NonZeroFieldTypeFilter
        implements FieldCharChecker {
    private NonZeroFieldTypeFilter() {
    }

    @Override
    public final boolean accept(FieldChar fieldChar) {
        return FieldTypes.getTypeCode(fieldChar.getFieldType()) != 0;
    }

    static FieldCharChecker instance
            = new NonZeroFieldTypeFilter();
}
