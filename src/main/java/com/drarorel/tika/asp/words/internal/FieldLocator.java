/*
 * Builds a fresh DecimalFormat on each call, with an empty pattern and the symbols of a locale.
 * Callers apply their own pattern afterwards, and because no instance is shared, one caller's
 * pattern never reaches another.
 */
package com.drarorel.tika.asp.words.internal;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Makes the number formats that value formatting applies its patterns to: a new DecimalFormat,
 * with no pattern yet, whose separators and symbols are those of a culture.
 */
public final class FieldLocator {
    private FieldLocator() {
    }

    /** A number format with the symbols of the calling thread's current culture. */
    public static DecimalFormat create() {
        // The locale comes from FormatterFactory's current culture, so results depend on the
        // thread that calls.
        return forLocale(FormatterFactory.getCurrent().getLocale());
    }

    /** A number format with the symbols of the locale. */
    public static DecimalFormat forLocale(Locale locale) {
        return new DecimalFormat("", DecimalFormatSymbols.getInstance(locale));
    }
}
