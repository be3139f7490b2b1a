package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * Represents the TIME field.
 */
public class FieldTime extends Field {
    @Override
    final FieldCommand createResult() {
        // The result uses the main document's last-saved time, not the current time.
        DateField date = new DateField(this.getStart().getMainDocument().getLastSavedTime());
        return new TextFieldCommand(this, date);
    }

    @Override
    final String getSubstituteText() {
        return IntParser.defaultDateFormat();
    }
}
