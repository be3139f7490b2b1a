package com.drarorel.tika.asp.words.internal;

/**
 * A date and time of day.
 */
public final class DateValue {
}
