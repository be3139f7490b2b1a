/*
 * Takes its display range from AutoNumHelper, and getDisplayResult reads text from that range
 * whenever it is not null.
 */
package com.drarorel.tika.asp.words;

/**
 * Represents the AUTONUMOUT field.
 * */
public class FieldAutoNumOut extends Field {
    @Override
    final CursorRange getDisplayRange() throws Exception {
        return AutoNumHelper.resolveValue(this);
    }
}
