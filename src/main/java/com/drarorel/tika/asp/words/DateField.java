/*
 * Wraps a DateValue as a field result of type 4, either parsed from text or given directly, and
 * renders it through a date-time picture. format gives a custom IFieldResultFormatter the first
 * chance, then falls back to formatPicture. formatPicture scans the picture left to right and
 * checks, in this order, for quoted text, AM/PM markers and runs of one repeated letter. asString
 * takes the same path with the culture's short date picture.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.ref.Ref;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * A date and time field result (type 4), such as the result of DATE, TIME, CREATEDATE, PRINTDATE
 * or SAVEDATE, or a merge field that holds a date. It is not a number, so the numeric formats
 * leave it alone and only the date-time picture (\@) formats it.
 */
final class DateField extends Value {
    DateField(DateValue value) {
        this.value = value;
    }

    /**
     * The date the text gives, or null when the text is no date.
     */
    static DateField parse(String text) {
        Ref<DateValue> result = new Ref<DateValue>(null);
        // When tryParse returns false, the result is null and the Ref is never read.
        if (DateValue.tryParse(text, null, 0, result)) {
            return new DateField(result.get());
        }
        return null;
    }

    @Override
    final int getType() {
        return 4;
    }

    /**
     * A custom result formatter gets the first say; when it gives null, the picture is applied
     * here in the current culture.
     */
    @Override
    final String format(String picture, int calendarType, IFieldResultFormatter formatter) {
        if (formatter != null) {
            String result = formatter.formatDateTime(DateValue.toDate(this.value), picture, calendarType);
            if (result != null) {
                return result;
            }
        }
        return formatPicture(this.value, picture, CurrentThreadSettings.getLocale());
    }

    /**
     * The short date of the current culture.
     */
    @Override
    final String asString() {
        return formatPicture(this.value, IntParser.getDatePicture(), CurrentThreadSettings.getLocale());
    }

    /**
     * Applies a date-time picture: d, dd (day), ddd, dddd (weekday name), M, MM (month), MMM, MMMM
     * (month name), y, yy (two-digit year), yyy, yyyy (year), h, hh (12-hour clock), H, HH (24-hour
     * clock), m, mm (minutes), s, ss (seconds), and AM/PM, am/pm, A/P or a/p. The letters d, y and s
     * may also be upper case. Text in single quotes is copied without its quotes; any other
     * character is copied as it stands.
     */
    static String formatPicture(DateValue date, String picture, Locale locale) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < picture.length()) {
            char c = picture.charAt(i);
            // A quote with no closing partner copies the rest of the picture. Two quotes in a row
            // produce nothing, so a literal quote cannot be written this way.
            if (c == '\'') {
                int end = picture.indexOf('\'', i + 1);
                if (end < 0) {
                    end = picture.length();
                }
                sb.append(picture, i + 1, end);
                i = end + 1;
                continue;
            }
            // Markers are checked before letter runs, so the 'm' in "am/pm" is never read as
            // minutes. A lone 'A' that starts no marker is copied as text.
            int marker = ampmLength(picture, i);
            if (marker > 0) {
                appendAmPm(sb, date.getHour() < 12, picture.substring(i, i + marker));
                i += marker;
                continue;
            }
            // A run takes in every repeat of the same character, so "dddd" is one field, not four,
            // and a run of a non-field character such as ':' is copied whole.
            int run = 1;
            while (i + run < picture.length() && picture.charAt(i + run) == c) {
                run++;
            }
            // Example, 14:05 with picture "h:mm AM/PM": h gives 2, ':' is copied, mm gives 05, the
            // space is copied and the marker gives PM, so the result is "2:05 PM".
            if (!appendField(sb, date, c, run, locale)) {
                sb.append(picture, i, i + run);
            }
            i += run;
        }
        return sb.toString();
    }

    /**
     * Appends one run of a field letter; false when the letter is no field.
     */
    private static boolean appendField(StringBuilder sb, DateValue date, char letter, int run, Locale locale) {
        switch (letter) {
            case 'd':
            case 'D':
                // A run of three gives the locale's short weekday name, four or more the full
                // name. The weekday is computed from the year, month and day.
                if (run <= 2) {
                    appendNumber(sb, date.getDay(), run);
                } else {
                    DayOfWeek day = LocalDate.of(date.getYear(), date.getMonth(), date.getDay()).getDayOfWeek();
                    sb.append(day.getDisplayName(run == 3 ? TextStyle.SHORT : TextStyle.FULL, locale));
                }
                return true;
            case 'M':
                if (run <= 2) {
                    appendNumber(sb, date.getMonth(), run);
                } else {
                    sb.append(Month.of(date.getMonth()).getDisplayName(run == 3 ? TextStyle.SHORT : TextStyle.FULL, locale));
                }
                return true;
            case 'y':
            case 'Y':
                // Up to two letters give the last two digits of the year, padded to two, so 2007
                // gives 07. Three or more give the year padded to four digits.
                if (run <= 2) {
                    appendNumber(sb, date.getYear() % 100, 2);
                } else {
                    appendNumber(sb, date.getYear(), 4);
                }
                return true;
            case 'h': {
                // Hours 0 and 12 both show as 12 on the 12-hour clock.
                int hour = date.getHour() % 12;
                // A run longer than two still pads to two digits, so "hhh" acts as "hh"; the same
                // holds for H, m and s.
                appendNumber(sb, hour == 0 ? 12 : hour, Math.min(run, 2));
                return true;
            }
            case 'H':
                appendNumber(sb, date.getHour(), Math.min(run, 2));
                return true;
            case 'm':
                appendNumber(sb, date.getMinute(), Math.min(run, 2));
                return true;
            case 's':
            case 'S':
                appendNumber(sb, date.getSecond(), Math.min(run, 2));
                return true;
            default:
                return false;
        }
    }

    private static void appendNumber(StringBuilder sb, int number, int digits) {
        String text = Integer.toString(number);
        // Pads with leading zeros up to digits but never truncates, so 5 with two digits gives
        // "05" and a five-digit year stays whole.
        for (int i = text.length(); i < digits; i++) {
            sb.append('0');
        }
        sb.append(text);
    }

    /**
     * The length of the AM/PM marker that starts at the index (5 for "AM/PM", 3 for "A/P", either
     * case), or 0 when none starts there.
     */
    private static int ampmLength(String picture, int index) {
        // The match ignores case, so "am/pm" and "Am/Pm" are markers too.
        if (picture.regionMatches(true, index, "AM/PM", 0, 5)) {
            return 5;
        }
        if (picture.regionMatches(true, index, "A/P", 0, 3)) {
            return 3;
        }
        return 0;
    }

    /**
     * The marker is written in the case it is given in: "AM/PM" gives "AM", "am/pm" gives "am",
     * "A/P" gives "A".
     */
    private static void appendAmPm(StringBuilder sb, boolean morning, String marker) {
        String text;
        if (marker.length() == 5) {
            text = morning ? "AM" : "PM";
        } else {
            text = morning ? "A" : "P";
        }
        // Only the case of the marker's first character counts, so "aM/PM" gives lower-case
        // output.
        sb.append(Character.isLowerCase(marker.charAt(0)) ? text.toLowerCase(Locale.ROOT) : text);
    }

    private final DateValue value;
}
