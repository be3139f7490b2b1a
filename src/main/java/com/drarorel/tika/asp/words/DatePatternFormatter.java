/*
 * Turns a date into text by walking a date-time picture from left to right. Quoted text and AM/PM
 * markers are handled first. After that, each run of one repeated character is copied as it
 * stands, formatted here, or handed to the subclass. format asks supports about every run of d, M,
 * y, h, H, m or s, and a subclass answers false for the runs it renders itself in formatFallback.
 * The provider given to the constructor supplies day, month, year and weekday, while hours,
 * minutes and seconds come straight from the DateValue. Names and designators follow the locale of
 * createDescriptor, which is asked again on every format call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.DateCalendar;
import com.drarorel.tika.asp.words.internal.DateValue;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Applies a date-time picture in a calendar other than the Gregorian one. The date fields (d, M,
 * y) are read from the calendar, the time fields (h, H, m, s, AM/PM) from the date itself. A
 * subclass says which letter runs it formats itself (supports gives false for them) and formats
 * those in formatFallback, e.g. the names of months and weekdays of its calendar.
 */
abstract class DatePatternFormatter<C extends DateCalendar>
{
    protected DatePatternFormatter(C provider)
    {
        this.provider = provider;
    }

    protected final C getProvider()
    {
        return provider;
    }

    /**
     * True when this class formats the run of count letters code; false sends it to
     * formatFallback.
     */
    protected abstract boolean supports(char code, int count);

    protected abstract String formatFallback(DateValue date, char code, int count);

    /**
     * The culture whose names and AM/PM designators the base fields use.
     */
    protected abstract ColorValue createDescriptor();

    /**
     * Text in single or double quotes is copied without its quotes, an AM/PM or A/P marker (either
     * case) gives the designator in the case it is given in, and any character that is no field
     * letter is copied as it stands.
     */
    final String format(DateValue date, String picture)
    {
        // The locale is looked up once per call and shared by every field and designator written
        // below.
        Locale locale = getLocale();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < picture.length())
        {
            char c = picture.charAt(i);
            if (c == '\'' || c == '"')
            {
                // An unmatched quote copies the rest of the picture; end + 1 then passes the
                // length and ends the loop.
                int end = picture.indexOf(c, i + 1);
                if (end < 0)
                    end = picture.length();
                sb.append(picture, i + 1, end);
                i = end + 1;
                continue;
            }
            // Markers are tested before runs are counted, so the A of "AM/PM" is never taken as a
            // run of its own. The test ignores case, so "am/pm" and "Am/Pm" match too.
            int marker = markerLength(picture, i);
            if (marker > 0)
            {
                // Any hour below 12 counts as morning, so hour 15 gives the PM designator and hour
                // 0 the AM one.
                appendDesignator(sb, date.getHour() < 12, picture.substring(i, i + marker), locale);
                i += marker;
                continue;
            }
            // Counts how often c repeats from i, so "dddd" gives run 4 and the field is formatted
            // once for the whole run.
            int run = 1;
            while (i + run < picture.length() && picture.charAt(i + run) == c)
                run++;
            // Characters that are not field letters, such as ':' or '-', are copied as a whole
            // run.
            if (!isFieldLetter(c))
                sb.append(picture, i, i + run);
            else if (supports(c, run))
                appendField(sb, date, c, run, locale);
            else
                sb.append(formatFallback(date, c, run));
            i += run;
        }
        return sb.toString();
    }

    private Locale getLocale()
    {
        // A null descriptor falls back to Locale.ROOT, so names and designators then come from the
        // root locale's symbols.
        ColorValue culture = createDescriptor();
        return culture == null ? Locale.ROOT : culture.getLocale();
    }

    private static boolean isFieldLetter(char c)
    {
        switch (c)
        {
            case 'd':
            case 'M':
            case 'y':
            case 'h':
            case 'H':
            case 'm':
            case 's':
                return true;
            default:
                return false;
        }
    }

    private void appendField(StringBuilder sb, DateValue date, char c, int count, Locale locale)
    {
        switch (c)
        {
            case 'd':
                // Runs of one or two give the number, so "d" writes 5 and "dd" writes 05. Longer
                // runs give the weekday name.
                if (count <= 2)
                    appendNumber(sb, provider.getDayOfMonth(date), count);
                else
                {
                    // DateFormatSymbols numbers the weekdays from 1 (Sunday).
                    DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
                    String[] names = count == 3 ? symbols.getShortWeekdays() : symbols.getWeekdays();
                    // The + 1 places the provider's weekday 0 on Sunday's slot 1. A run of exactly
                    // 3 picks the short names, and any longer run the full ones.
                    sb.append(names[provider.getDayOfWeek(date) + 1]);
                }
                break;
            case 'M':
                if (count <= 2)
                    appendNumber(sb, provider.getMonth(date), count);
                else
                {
                    DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
                    String[] names = count == 3 ? symbols.getShortMonths() : symbols.getMonths();
                    int month = provider.getMonth(date);
                    // A month outside 1 to the array length is written as a plain number instead
                    // of throwing. DateFormatSymbols month arrays have 13 entries, so month 13
                    // still reads the 13th name.
                    sb.append(month >= 1 && month <= names.length ? names[month - 1] : Integer.toString(month));
                }
                break;
            case 'y':
            {
                // For example, year 2005 with "yy" gives 5, padded to "05"; with "y" it gives "5";
                // with "yyyy" it gives "2005".
                int year = provider.getYear(date);
                // y and yy give the last two digits, longer runs the whole year.
                if (count <= 2)
                    appendNumber(sb, year % 100, count);
                else
                    appendNumber(sb, year, count);
                break;
            }
            case 'h':
            {
                // Folds the 0-23 hour onto a 12-hour clock: 0 and 12 both become 12, and 13
                // becomes 1. Runs longer than two still pad to only two digits.
                int hour = date.getHour() % 12;
                appendNumber(sb, hour == 0 ? 12 : hour, Math.min(count, 2));
                break;
            }
            case 'H':
                appendNumber(sb, date.getHour(), Math.min(count, 2));
                break;
            case 'm':
                appendNumber(sb, date.getMinute(), Math.min(count, 2));
                break;
            case 's':
                appendNumber(sb, date.getSecond(), Math.min(count, 2));
                break;
            default:
                sb.append(formatFallback(date, c, count));
        }
    }

    /**
     * Left-pads with zeros up to digits characters and never cuts a longer number: 7 with 3 gives
     * "007", and 2024 with 2 gives "2024".
     */
    private static void appendNumber(StringBuilder sb, int number, int digits)
    {
        String text = Integer.toString(number);
        for (int i = text.length(); i < digits; i++)
            sb.append('0');
        sb.append(text);
    }

    /**
     * 5 for "AM/PM", 3 for "A/P" (either case), 0 when no marker starts at the index.
     */
    private static int markerLength(String picture, int index)
    {
        if (picture.regionMatches(true, index, "AM/PM", 0, 5))
            return 5;
        if (picture.regionMatches(true, index, "A/P", 0, 3))
            return 3;
        return 0;
    }

    private static void appendDesignator(StringBuilder sb, boolean morning, String marker, Locale locale)
    {
        // Index 0 of getAmPmStrings is the AM text and index 1 the PM text. For "A/P" only the
        // first letter is kept. A lowercase first marker letter lowercases the text, and otherwise
        // the locale's own case stays, so "a/p" at 15:00 gives "p" when the PM text is "PM".
        String text = DateFormatSymbols.getInstance(locale).getAmPmStrings()[morning ? 0 : 1];
        if (marker.length() == 3 && text.length() > 0)
            text = text.substring(0, 1);
        sb.append(Character.isLowerCase(marker.charAt(0)) ? text.toLowerCase(locale) : text);
    }

    /**
     * Set once by the constructor; subclasses reach it through getProvider.
     */
    private final C provider;
}
