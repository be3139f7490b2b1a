/*
 * Base for calendars whose subclasses supply the date arithmetic (year, month, day, eras, leap
 * years, building dates). This class keeps the shared parts: the default date range, a read-only
 * flag that mutators check, and cloning that yields a writable copy. It also maps the calendar id
 * to a base id and caches the result. Because getCalendarId returns -1 here, getBaseCalendarId
 * throws unless a subclass overrides it with an id from 0 to 23.
 */
package tika.words.internal;

public abstract class Calendar2 implements Cloneable {

    public DateTimeValue getMinDate() {
        return DateTimeValue.MIN_VALUE;
    }

    public DateTimeValue getMaxDate() {
        return DateTimeValue.MAX_VALUE;
    }

    protected Calendar2() {}

    public int getCalendarId() {
        return -1;
    }

    int getCalendarIdValue() {
        return getCalendarId();
    }

    /**
     * Object.clone makes a shallow field copy, so the copy shares any objects the source refers
     * to. Clearing readOnly on the copy lets its mutators pass checkReadOnly, while the source
     * keeps its own flag.
     */
    public final Object cloneMutable() {
        var clone = memberwiseClone();
        var calendar = (Calendar2) clone;
        calendar.readOnly = false;
        return clone;
    }

    /**
     * Guard called by mutators such as setTwoDigitYearMax; it throws when readOnly is set.
     */
    final void checkReadOnly() {
        if (readOnly) {
            throw new IllegalStateException("InvalidOperation_ReadOnly");
        }
    }

    /// Maps the calendar id to its base calendar id; the result is cached.
    final int getBaseCalendarId() {
        // -1 marks the value as not yet computed, so after one successful mapping the switch is
        // not run again for this instance. Id 0 maps to 0, id 3 to 4, and ids 1, 2 and 4 to 23 map
        // to 1. An id outside 0 to 23, including the default -1, throws and leaves the cache at
        // -1, so the next call throws again.
        if (baseCalendarId == -1) {
            switch (getCalendarIdValue()) {
                case 0:
                    baseCalendarId = 0;
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23: {
                    baseCalendarId = 1;
                    break;
                }
                case 3:
                    baseCalendarId = 4;
                    break;
                default: {
                    throw new IllegalArgumentException("BaseCalendarID");
                }
            }
        }
        return baseCalendarId;
    }

    /// Return the year number in the date.
    public abstract int getYear(DateTimeValue date);

    public abstract int getMonth(DateTimeValue date);

    /// Returns the day-of-month part of the specified date in this calendar.
    public abstract int getDayOfMonth(DateTimeValue date);

    public abstract int[] getEras();

    public abstract int getDayOfYear(DateTimeValue date);

    public abstract int getDaysInMonth(DateTimeValue date);

    public abstract boolean isLeapYear(int year, int era);

    /// Constructs a date value from the specified year, month, day, hour, minute, second, millisecond and era.
    public abstract DateTimeValue toDateTime(int year, int month, int day, int hour, int minute, int second, int millisecond, int era);

    /// Like toDateTime with a millisecond of zero; returns MIN_VALUE if that fails.
    final DateTimeValue toDateTimeOrMin(int year, int month, int day, int hour, int minute, int second, int millisecond, int era) {
        // Any exception from toDateTime, such as one for an out-of-range argument, becomes the
        // MIN_VALUE result instead of propagating.
        try {
            return toDateTime(year, month, day, hour, minute, second, 0, era);
        } catch (Exception e) {
            return DateTimeValue.MIN_VALUE;
        }
    }

    public void setTwoDigitYearMax(int value) {
        checkReadOnly();
    }

    /**
     * Hour must be 0 to 23, minute and second 0 to 59, and millisecond 0 to 999. Each millisecond
     * adds 10000 ticks, so 500 ms adds 5,000,000 to the hour-minute-second ticks.
     */
    static long timeToTicks(int hour, int minute, int second, int millisecond) {
        if (hour < 0 || hour >= 24 || minute < 0 || minute >= 60 || second < 0 || second >= 60) {
            throw new IllegalArgumentException("ArgumentOutOfRange_BadHourMinuteSecond");
        }

        if (millisecond < 0 || millisecond >= 1000) {
            throw new IllegalArgumentException("ArgumentOutOfRange_Range");
        }

        return Duration.hmsToTicks(hour, minute, second) + (millisecond * 10000L);
    }

    private Object memberwiseClone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Since we are cloneable, this shouldn't happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sentinel -1 means getBaseCalendarId has not cached a value yet.
     */
    private int baseCalendarId = -1;
    /**
     * Starts false, and cloneMutable sets it to false on every copy.
     */
    private boolean readOnly = false;
}
