/*
 * Pairs a culture name with a java.util.Locale, built either from a name or from a Locale, and
 * converts to and from the public CultureInfo by name. forName keeps one shared instance per exact
 * name string in a concurrent cache, so "en-US" and "en_US" are separate entries whose locales are
 * equal. The invariant culture is a separate instance from the one the cache holds for the empty
 * name.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Globalization.CultureInfo;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A culture: the name a document or caller gives it (a language tag such as "en-US" or "he-IL")
 * and the Java locale that number and date formatting use for it. The invariant culture has the
 * empty name and the root locale. FormatterFactory holds the default and current ones.
 */
public final class ColorValue {
    /**
     * Culture by name; null or empty gives the invariant culture. Both "en-US" and "en_US" are
     * read as language en, region US.
     */
    public ColorValue(String name) {
        this.name = name == null ? "" : name;
        // Only the locale sees the underscore replaced; name keeps the text as given, so getName
        // of "en_US" is still "en_US".
        this.locale = this.name.isEmpty() ? Locale.ROOT : Locale.forLanguageTag(this.name.replace('_', '-'));
    }

    /**
     * Culture of a Java locale; its name is the locale's language tag, empty for the root locale.
     */
    public ColorValue(Locale locale) {
        this.locale = locale == null ? Locale.ROOT : locale;
        // Locale.US gives the name "en-US".
        this.name = Locale.ROOT.equals(this.locale) ? "" : this.locale.toLanguageTag();
    }

    /**
     * The shared culture of that name. Instances are cached by the exact name given.
     */
    public static ColorValue forName(String name) {
        String key = name == null ? "" : name;
        ColorValue culture = CACHE.get(key);
        if (culture == null) {
            // Two threads may both build an instance here; putIfAbsent keeps the first one stored
            // and the other thread takes that one, so every caller of the same name gets the same
            // object.
            culture = new ColorValue(key);
            ColorValue previous = CACHE.putIfAbsent(key, culture);
            if (previous != null) {
                culture = previous;
            }
        }
        return culture;
    }

    /**
     * The culture-independent culture: empty name, root locale.
     */
    public static ColorValue getInvariantCulture() {
        return INVARIANT;
    }

    /**
     * The public culture object of the same name; null gives null.
     */
    public static CultureInfo toCultureInfo(ColorValue culture) {
        // A new CultureInfo is created on each call.
        return culture == null ? null : new CultureInfo(culture.getName());
    }

    /**
     * The culture of a public culture object, by its name; null gives null.
     */
    public static ColorValue fromCultureInfo(CultureInfo culture) {
        // This goes through forName, so equal names give the same cached instance.
        return culture == null ? null : forName(culture.getName());
    }

    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        return name;
    }

    private final String name;
    private final Locale locale;

    private static final Map<String, ColorValue> CACHE = new ConcurrentHashMap<String, ColorValue>();
    private static final ColorValue INVARIANT = new ColorValue("");
}
