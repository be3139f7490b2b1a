package com.drarorel.tika.asp.words;

/**
 * matchField can be asked to include nested fields. processField and matchField may throw.
 */
interface FieldProcessor {
    void processField(int fieldIndex) throws Exception;

    FieldMatch matchField(Field field, boolean includeNested) throws Exception;

    void applyAt(FieldNode3 start, int fieldIndex);
}
