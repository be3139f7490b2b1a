/*
 * Serves the culture and time zone for formatting from three static slots: one shared default
 * culture, created lazily from the JVM locale, and two thread-local overrides. getCurrent and
 * getTimeZone check the calling thread's slot first and fall back to the default culture or the
 * system time zone. Setting null clears the thread's slot, and setDefault changes what every
 * thread without its own culture sees.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the culture and time zone that number and date formatting use. The default culture is
 * shared by all threads; a thread may set its own current culture and time zone, and falls back to
 * the default culture and the system time zone until it does.
 */
public final class FormatterFactory {
    private FormatterFactory() {
    }

    /**
     * The shared culture, built from the JVM default locale on first use.
     */
    public static ColorValue getDefault() {
        // Reading the volatile field once into a local skips the lock whenever the culture already
        // exists.
        ColorValue culture = defaultCulture;
        if (culture == null) {
            synchronized (FormatterFactory.class) {
                // The second test inside the lock stops two threads that both saw null from each
                // building a culture.
                if (defaultCulture == null)
                    defaultCulture = new ColorValue(Locale.getDefault());
                culture = defaultCulture;
            }
        }
        return culture;
    }

    /**
     * Replaces the shared culture. Threads that set their own current culture keep it.
     */
    public static void setDefault(ColorValue culture) {
        synchronized (FormatterFactory.class) {
            // After setDefault(null), the next getDefault builds a fresh culture from the JVM
            // default locale.
            defaultCulture = culture;
        }
    }

    /**
     * The culture of the calling thread; the default culture while the thread has set none.
     */
    public static ColorValue getCurrent() {
        ColorValue culture = currentCulture.get();
        return culture != null ? culture : getDefault();
    }

    /**
     * Sets the culture of the calling thread. Null returns the thread to the default culture.
     */
    public static void setCurrent(ColorValue culture) {
        if (culture == null)
            currentCulture.remove();
        else
            currentCulture.set(culture);
    }

    /**
     * Sets the culture of the calling thread by its name, for example "en-US".
     */
    public static void setLocale(String localeName) {
        setCurrent(new ColorValue(localeName));
    }

    /**
     * The time zone of the calling thread; the system default while the thread has set none.
     */
    public static TimeZone getTimeZone() {
        TimeZone zone = currentTimeZone.get();
        // TimeZone.getDefault is read on every call, so a change to the system default zone is
        // seen at once by threads that set no zone of their own.
        return zone != null ? zone : TimeZone.getDefault();
    }

    /**
     * Sets the time zone of the calling thread. Null returns the thread to the system default.
     */
    public static void setTimeZone(TimeZone timeZone) {
        if (timeZone == null)
            currentTimeZone.remove();
        else
            currentTimeZone.set(timeZone);
    }

    private static volatile ColorValue defaultCulture;
    /**
     * Each thread sees only its own value, and a pooled thread keeps its culture until it is set
     * to null.
     */
    private static final ThreadLocal<ColorValue> currentCulture = new ThreadLocal<ColorValue>();
    private static final ThreadLocal<TimeZone> currentTimeZone = new ThreadLocal<TimeZone>();
}
