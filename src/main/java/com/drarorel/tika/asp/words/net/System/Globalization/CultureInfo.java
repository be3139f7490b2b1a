/*
 * Wraps a culture name, turning null into the empty name, and can build one from the locale of the
 * current thread settings.
 */
package com.drarorel.tika.asp.words.net.System.Globalization;

import com.drarorel.tika.asp.words.CurrentThreadSettings;
import java.util.Locale;

/**
 * A culture, named by its language tag such as "en-US" or "he-IL". The invariant culture has the
 * empty name. Inside the engine a culture is held as an internal ColorValue of the same name.
 */
public class CultureInfo {
    public CultureInfo(String name) {
        this.name = name == null ? "" : name;
    }

    /**
     * The language tag; empty for the invariant culture.
     */
    public String getName() {
        return this.name;
    }

    /**
     * The culture of the current thread settings.
     */
    public static CultureInfo getDefault() {
        Locale locale = CurrentThreadSettings.getLocale();
        // A null or root locale gives the invariant empty name, and any other locale gives its
        // language tag: Locale.US gives "en-US".
        return new CultureInfo(locale == null || Locale.ROOT.equals(locale) ? "" : locale.toLanguageTag());
    }

    private final String name;
}
