/*
 * Converts a Gregorian DateValue to a Hebrew year, month, day and weekday through a fixed day
 * number. toFixed gives that day number, and newYear places 1 Tishrei of each year. fromFixed then
 * searches for the year and the month that contain the day. Months are counted from Nisan = 1
 * internally and renumbered from Tishrei only in getMonth. Every getter computes from scratch, and
 * the class keeps no state.
 */
package com.drarorel.tika.asp.words.internal;

import java.time.LocalDate;

/**
 * The Hebrew (Jewish) calendar, with the numbering of the Windows calendar Word uses: years
 * counted from the creation (AM), months numbered from Tishrei = 1, so that a leap year has Adar I
 * as month 6, Adar II as 7 and Elul as 13, and a common year Adar as 6 and Elul as 12. Days of the
 * week run from 0 (Sunday) to 6.
 * <p>
 * The arithmetic is that of Reingold and Dershowitz, Calendrical Calculations: the molad of
 * Tishrei with the four postponement rules.
 */
public final class HebrewFieldRules implements DateCalendar
{
    /**
     * Fixed day number (day 1 = 1 January 1 CE, proleptic Gregorian) of 1 Tishrei AM 1.
     */
    private static final long EPOCH = -1373427L;

    /**
     * Fixed day number of 1970-01-01.
     */
    private static final long UNIX_EPOCH_FIXED = 719163L;

    @Override
    public int getDayOfWeek(DateValue date)
    {
        // Fixed day 0 is a Sunday, so the remainder is the weekday itself: 1970-01-01 is fixed day
        // 719163, remainder 4, a Thursday.
        return (int) Math.floorMod(toFixed(date), 7L);
    }

    @Override
    public int getDayOfMonth(DateValue date)
    {
        return fromFixed(toFixed(date))[2];
    }

    /**
     * The month, 1 (Tishrei) to 12 or 13 (Elul).
     */
    @Override
    public int getMonth(DateValue date)
    {
        int[] hebrew = fromFixed(toFixed(date));
        int ccMonth = hebrew[1];
        // Calendrical Calculations counts from Nisan = 1 with Tishrei = 7.
        return ccMonth >= 7 ? ccMonth - 6 : ccMonth + monthsInYear(hebrew[0]) - 6;
    }

    @Override
    public int getYear(DateValue date)
    {
        return fromFixed(toFixed(date))[0];
    }

    /**
     * True for the 7 leap years of each 19-year cycle (3, 6, 8, 11, 14, 17, 19), which have a
     * thirteenth month. There is one era, so the era argument is ignored.
     */
    public boolean isLeapYear(int year, int era)
    {
        // For 5784, 7 × 5784 + 1 = 40489 = 19 × 2131, remainder 0, so it is a leap year; 5785
        // leaves remainder 7, so it is a common year.
        return Math.floorMod(7L * year + 1, 19L) < 7;
    }

    public int monthsInYear(int year)
    {
        return isLeapYear(year, 0) ? 13 : 12;
    }

    public int daysInYear(int year)
    {
        // Takes the difference of two consecutive new years, so every postponement is already
        // included: 353-355 days in a common year, 383-385 in a leap year.
        return (int) (newYear(year + 1) - newYear(year));
    }

    // ---------------------------------------------------------------------------------------

    private static long toFixed(DateValue date)
    {
        return LocalDate.of(date.getYear(), date.getMonth(), date.getDay()).toEpochDay() + UNIX_EPOCH_FIXED;
    }

    /**
     * Days from the epoch to the day of the molad of Tishrei of the year, with the first
     * postponement (no Rosh Hashanah on Sunday, Wednesday or Friday) applied.
     */
    private static long elapsedDays(int year)
    {
        // Counts the months from the epoch to Tishrei of the year, at 235 months per 19-year
        // cycle.
        long monthsElapsed = Math.floorDiv(235L * year - 234, 19L);
        long partsElapsed = 12084L + 13753L * monthsElapsed;
        long day = 29L * monthsElapsed + Math.floorDiv(partsElapsed, 25920L);
        return Math.floorMod(3L * (day + 1), 7L) < 3 ? day + 1 : day;
    }

    /**
     * The remaining postponements, which keep year lengths to 353-355 and 383-385 days.
     */
    private static int yearLengthCorrection(int year)
    {
        long ny0 = elapsedDays(year - 1);
        long ny1 = elapsedDays(year);
        long ny2 = elapsedDays(year + 1);
        // A 356-day year would be too long, so the next new year stays put and this one moves on
        // two days.
        if (ny2 - ny1 == 356)
            return 2;
        // A previous year of 382 days would be too short, so this new year moves on one day.
        if (ny1 - ny0 == 382)
            return 1;
        return 0;
    }

    private static long newYear(int year)
    {
        return EPOCH + elapsedDays(year) + yearLengthCorrection(year);
    }

    private boolean longMarheshvan(int year)
    {
        // Marheshvan and Kislev absorb the variation in year length: a 355- or 385-day year
        // lengthens Marheshvan, and a 353- or 383-day year shortens Kislev.
        int days = daysInYear(year);
        return days == 355 || days == 385;
    }

    private boolean shortKislev(int year)
    {
        int days = daysInYear(year);
        return days == 353 || days == 383;
    }

    /**
     * Days in a month numbered from Nisan = 1 (Adar = 12, Adar II = 13).
     */
    private int lastDayOfMonth(int year, int ccMonth)
    {
        switch (ccMonth)
        {
            case 2:
            case 4:
            case 6:
            case 10:
            case 13:
                return 29;
            case 12:
                return isLeapYear(year, 0) ? 30 : 29;
            case 8:
                return longMarheshvan(year) ? 30 : 29;
            case 9:
                return shortKislev(year) ? 29 : 30;
            default:
                return 30;
        }
    }

    private long fixedFromHebrew(int year, int ccMonth, int day)
    {
        long result = newYear(year) + day - 1;
        // Nisan to Elul come after Adar in a year that starts at Tishrei, so all the months from
        // Tishrei to the last month are added before Nisan onward.
        if (ccMonth < 7)
        {
            for (int m = 7; m <= monthsInYear(year); m++)
                result += lastDayOfMonth(year, m);
            for (int m = 1; m < ccMonth; m++)
                result += lastDayOfMonth(year, m);
        }
        else
        {
            for (int m = 7; m < ccMonth; m++)
                result += lastDayOfMonth(year, m);
        }
        return result;
    }

    /**
     * Year, month (from Nisan = 1) and day of a fixed day number.
     */
    private int[] fromFixed(long fixed)
    {
        // Estimates the year from the mean year of 35975351 / 98496 ≈ 365.2468 days; the loop
        // below only moves upward from one below this estimate.
        int approx = (int) Math.floorDiv((fixed - EPOCH) * 98496L, 35975351L) + 1;
        int year = approx - 1;
        while (newYear(year + 1) <= fixed)
            year++;
        // A day before 1 Nisan lies between Tishrei and Adar, so the search starts at month 7;
        // otherwise it starts at Nisan.
        int start = fixed < fixedFromHebrew(year, 1, 1) ? 7 : 1;
        int month = start;
        // Steps one month at a time, wrapping from the last month back to Nisan, until the date is
        // no later than the month's last day.
        while (fixed > fixedFromHebrew(year, month, lastDayOfMonth(year, month)))
            month = month == monthsInYear(year) ? 1 : month + 1;
        int day = (int) (fixed - fixedFromHebrew(year, month, 1)) + 1;
        return new int[] { year, month, day };
    }
}
