/*
 * Lets callers read the year, month, day and weekday of one DateValue in another calendar through
 * a single interface.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The fields of a date in one calendar (Hebrew, Hijri, ...), read from a Gregorian DateValue.
 * Days of the week run from 0 (Sunday) to 6; months are numbered from 1.
 */
public interface DateCalendar
{
    int getYear(DateValue date);

    int getMonth(DateValue date);

    int getDayOfMonth(DateValue date);

    int getDayOfWeek(DateValue date);
}
