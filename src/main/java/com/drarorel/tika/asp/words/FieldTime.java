package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * Represents the TIME field.
 */
public class FieldTime extends Field {
    @Override
    final FieldCommand createResult() {
        // The result uses the current time: despite its name, getLastSavedTime returns the time read
        // at its first call (the document keeps it), not the last-saved property.
        DateField date = new DateField(this.getStart().getMainDocument().getLastSavedTime());
        return new TextFieldCommand(this, date);
    }

    @Override
    final String getSubstituteText() {
        return IntParser.defaultDateFormat();
    }
}
