/*
 * Formats date patterns for the Hijri calendar by passing a HijriCalendar to DatePatternFormatter.
 * supports rejects runs of 'd' or 'M' longer than two letters and accepts every other symbol at
 * any length. formatFallback turns 'd' into a weekday name and 'M' into a month name, and throws
 * for any other symbol. createDescriptor hands out one static value built once from the "ar-SA"
 * tag, and every instance shares it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorValue;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.FontUtil;
import com.drarorel.tika.asp.words.internal.HijriCalendar;

final class HijriDateFormatter extends DatePatternFormatter<HijriCalendar>
{
    public HijriDateFormatter()
    {
        super(new HijriCalendar());
    }
    
    @Override
    protected final boolean supports(char symbol, int repeatCount)
    {
        // For example, "d" and "dd" return true and "ddd" returns false, while a symbol such as
        // 'y' returns true at any repeat count.
        switch (symbol) {
            case 'd': {
                if (repeatCount <= 2) {
                    return true;
                }
                return false;
            }
            case 'M': {
                if (repeatCount <= 2) {
                    return true;
                }
                return false;
            }
            default: {
                return true;
            }
        }
    }
    
    @Override
    protected final ColorValue createDescriptor()
    {
        return HijriDateFormatter.calendar;
    }
    
    @Override
    protected final String formatFallback(DateValue date, char symbol, int repeatCount)
    {
        // Only 'd' and 'M' have names to fall back on; any other symbol throws
        // IllegalArgumentException.
        switch (symbol) {
            case 'd': {
                return this.formatWeekday(date);
            }
            case 'M': {
                return this.formatMonth(date);
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    private String formatWeekday(DateValue date)
    {
        // The day-of-week value must lie in 0 to 6, with 0 mapping to the first name in the
        // sequence; any value outside that range throws.
        switch (this.getProvider().getDayOfWeek(date)) {
            case 0: {
                return "AlAhad";
            }
            case 1: {
                return "AlEthnien";
            }
            case 2: {
                return "AthThulatha";
            }
            case 3: {
                return "AlArbia'a";
            }
            case 4: {
                return "AlKhamis";
            }
            case 5: {
                return "AlJumaa";
            }
            case 6: {
                return "AsSabt";
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    private String formatMonth(DateValue date)
    {
        // Months are numbered from 1, so 1 gives "Muharram" and 12 gives "Thoul Hijjah"; 0 or 13
        // throws.
        switch (this.getProvider().getMonth(date)) {
            case 1: {
                return "Muharram";
            }
            case 2: {
                return "Safar";
            }
            case 3: {
                return "Rabi' Awwal";
            }
            case 4: {
                return "Rabi' Thani";
            }
            case 5: {
                return "Jamada El Oula";
            }
            case 6: {
                return "Jamada El Thaniah";
            }
            case 7: {
                return "Rajab";
            }
            case 8: {
                return "Sha'ban";
            }
            case 9: {
                return "Ramadan";
            }
            case 10: {
                return "Shawwal";
            }
            case 11: {
                return "Thoul Ki'dah";
            }
            case 12: {
                return "Thoul Hijjah";
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    private static ColorValue calendar;
    
    static {
        // Runs once when the class loads, so every formatter shares this one value.
        HijriDateFormatter.calendar = FontUtil.newLocale("ar-SA");
    }
}
