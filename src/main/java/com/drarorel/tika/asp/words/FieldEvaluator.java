/*
 * Evaluates a Field to a Value, reads its value as an Object, or updates it.
 */
package com.drarorel.tika.asp.words;

interface FieldEvaluator {
    Value evaluate(Field field) throws Exception;

    Object getFieldValue(Field field);

    void update(Field field) throws Exception;
}
