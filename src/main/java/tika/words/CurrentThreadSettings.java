/*
 * Gets and sets the culture and time zone through static calls that all go to Culture; a Locale is
 * first wrapped in a CalendarFactory.
 */
package tika.words;

import tika.words.internal.CalendarFactory;
import tika.words.internal.Culture;

import java.util.Locale;
import java.util.TimeZone;

public final class CurrentThreadSettings
{
	private CurrentThreadSettings() {}

	public static Locale getLocale()
	{
		return Culture.getCurrent().getLocale();
	}

	public static void setLocale(String localeName)
	{
		Culture.setCurrentByName(localeName);
	}

	public static void setLocale(Locale locale)
	{
		Culture.setCurrent(new CalendarFactory(locale));
	}

	public static TimeZone getTimeZone()
	{
		return Culture.getTimeZone();
	}

	public static void setTimeZone(TimeZone timeZone)
	{
		Culture.setTimeZone(timeZone);
	}
}
