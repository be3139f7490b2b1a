package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.FormatterFactory;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The class is used to manage settings of the current thread where its properties and
 * methods are executed.
 */
public final class CurrentThreadSettings
{
    /**
     * Static access only, so no instances are made.
     */
    private CurrentThreadSettings()
    {
    }


    public static Locale getLocale()
    {
        return FormatterFactory.getCurrent().getLocale();
    }


    /**
     * Sets the locale by its name.
     * 
     * @param localeName Locale name.
     */
    public static void setLocale(String localeName)
    {
        FormatterFactory.setLocale(localeName);
    }


    /**
     * Replaces the current settings object with one built from the locale. The String overload
     * instead hands the name to FormatterFactory.setLocale.
     */
    public static void setLocale(Locale locale)
    {
        FormatterFactory.setCurrent(new ColorValue(locale));
    }


    public static TimeZone getTimeZone()
    {
        return FormatterFactory.getTimeZone();
    }


    public static void setTimeZone(TimeZone timeZone)
    {
        FormatterFactory.setTimeZone(timeZone);
    }
}
