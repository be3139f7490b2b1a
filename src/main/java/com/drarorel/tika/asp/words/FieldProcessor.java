package com.drarorel.tika.asp.words;

/**
 * A processor in a FieldHandlerChain. matchField can be asked to include nested fields.
 * onStageCompleted and matchField may throw.
 */
interface FieldProcessor {
    void onStageCompleted(int stage) throws Exception;

    FieldMatch matchField(Field field, boolean includeNested) throws Exception;

    void onFieldHost(FieldHost host, int stage);
}
