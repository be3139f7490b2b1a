/*
 * Turns a Gregorian DateValue into a day count with LocalDate and shifts it to count from 1
 * Muharram AH 1. fromEpochDay then estimates the year and the month by formula and takes the day
 * as the remainder. Each getter repeats the whole conversion.
 */
package com.drarorel.tika.asp.words.internal;

import java.time.LocalDate;

/**
 * The tabular (arithmetic) Hijri calendar of Windows and .NET: 30-year cycles with leap years 2,
 * 5, 7, 10, 13, 16, 18, 21, 24, 26 and 29, months of alternately 30 and 29 days with a 30th day
 * added to Dhu al-Hijjah in leap years, and 1 Muharram AH 1 on 18 July 622 (proleptic Gregorian).
 * Days of the week run from 0 (Sunday) to 6.
 */
public final class HijriCalendar implements DateCalendar
{
    private static final long EPOCH_DAY = LocalDate.of(622, 7, 18).toEpochDay();

    @Override
    public int getDayOfWeek(DateValue date)
    {
        // 1970-01-01 was a Thursday (4).
        return (int) Math.floorMod(toEpochDay(date) + 4, 7L);
    }

    @Override
    public int getYear(DateValue date)
    {
        return fromEpochDay(toEpochDay(date))[0];
    }

    /**
     * The month, 1 (Muharram) to 12 (Dhu al-Hijjah).
     */
    @Override
    public int getMonth(DateValue date)
    {
        return fromEpochDay(toEpochDay(date))[1];
    }

    @Override
    public int getDayOfMonth(DateValue date)
    {
        return fromEpochDay(toEpochDay(date))[2];
    }

    public boolean isLeapYear(int year)
    {
        // Year 2 gives 14 + 22 = 36, remainder 6 < 11, so it is a leap year; year 3 gives 47,
        // remainder 17, so it is a common year.
        return Math.floorMod(14L + 11L * year, 30L) < 11;
    }

    public int getDaysInMonth(int year, int month)
    {
        if (month == 12 && isLeapYear(year))
            return 30;
        return month % 2 == 1 ? 30 : 29;
    }

    private static long toEpochDay(DateValue date)
    {
        return LocalDate.of(date.getYear(), date.getMonth(), date.getDay()).toEpochDay();
    }

    /**
     * Days from the epoch (0 for 1 Muharram AH 1) to the first day of the month.
     */
    private static long daysBefore(int year, int month)
    {
        // floorDiv(6 × month - 1, 11) equals month / 2, the number of 30-day months already
        // passed. floorDiv(3 + 11 × year, 30) counts the leap days before the year, which is 0 for
        // years 1 and 2.
        return 29L * (month - 1) + Math.floorDiv(6L * month - 1, 11L) + (year - 1) * 354L
                + Math.floorDiv(3L + 11L * year, 30L);
    }

    private static int[] fromEpochDay(long epochDay)
    {
        long days = epochDay - EPOCH_DAY;
        // The mean year is 10631 / 30 days; the 10646 offset places day 0 in year 1.
        int year = (int) Math.floorDiv(30L * days + 10646L, 10631L);
        long priorDays = days - daysBefore(year, 1);
        int month = (int) Math.floorDiv(11L * priorDays + 330L, 325L);
        // The clamp keeps the month estimate within 1 to 12 before the day is derived from it.
        if (month < 1)
            month = 1;
        if (month > 12)
            month = 12;
        int day = (int) (days - daysBefore(year, month)) + 1;
        return new int[] { year, month, day };
    }
}
