/*
 * Formats date fields on a Hijri calendar, spelling day-of-week and month names in Latin
 * transliteration. acceptsField limits the 'd' and 'M' pattern letters to at most two repeats and
 * accepts every other letter. formatValue turns 'd' into a day name and 'M' into a month name,
 * both read through the engine, and throws for any other letter. The default format is a shared
 * factory for the ar-SA locale.
 */
package tika.words;

import tika.words.internal.CalendarFactory;
import tika.words.internal.DateTimeValue;
import tika.words.internal.FontSources;
import tika.words.internal.HijriCalendar;

final class HijriDateFormat extends DateFieldFormatter {
    public HijriDateFormat() {
        super(new HijriCalendar());
    }

    @Override
    protected final boolean acceptsField(char c, int l) {
        switch (c) {
            case 'd':
            case 'M':
                // So 'd' and 'dd' pass, while 'ddd' or 'MMMM' are refused.
                return l <= 2;
        }
        return true;
    }

    @Override
    protected final CalendarFactory createDefaultFormat() {
        return calendar;
    }

    private static CalendarFactory calendar = FontSources.newLocale("ar-SA");


    @Override
    protected final String formatValue(DateTimeValue value, char c, int l) {
        switch (c) {
            case 'd': return this.formatDayName(value);
            case 'M': return this.formatMonthName(value);
            default: throw new IllegalArgumentException();
        }
    }

    private String formatDayName(DateTimeValue value) {
        int day = this.getEngine().getDayOfWeek(value);
        // Days are zero-based, from 0 for AlAhad to 6 for AsSabt; any other value reaches the
        // exception.
        switch (day) {
            case 0: return "AlAhad";
            case 1: return "AlEthnien";
            case 2: return "AthThulatha";
            case 3: return "AlArbia'a";
            case 4: return "AlKhamis";
            case 5: return "AlJumaa";
            case 6: return "AsSabt";
        }
        throw new IllegalArgumentException();
    }

    private String formatMonthName(DateTimeValue value) {
        int month = this.getEngine().getMonth(value);
        // Months are one-based, 1 to 12, unlike the day index above; anything else throws.
        switch (month) {
            case 1: return "Muharram";
            case 2: return "Safar";
            case 3: return "Rabi' Awwal";
            case 4: return "Rabi' Thani";
            case 5: return "Jamada El Oula";
            case 6: return "Jamada El Thaniah";
            case 7: return "Rajab";
            case 8: return "Sha'ban";
            case 9: return "Ramadan";
            case 10: return "Shawwal";
            case 11: return "Thoul Ki'dah";
            case 12: return "Thoul Hijjah";
        }
        throw new IllegalArgumentException();
    }
}
