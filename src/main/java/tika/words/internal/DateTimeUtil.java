package tika.words.internal;

/**
 * Utility for creating DateTime values and converting them to and from ticks.
 */
public final class DateTimeUtil {

    /**
     * Creates a DateTime object initialized with the specified date, hour and minute; the second and
     * millisecond are not used. Returns a fallback value if the values don't correspond to a valid date or time.
     *
     * @param year             An integer representing a year.
     * @param month            An integer representing a month.
     * @param day              An integer representing a day.
     * @param hour             An integer representing an hour.
     * @param minute           An integer representing a minute.
     * @param second           Not used.
     * @param millisecond      Not used.
     * @return A DateTime object initialized to the specified year, month, day, hour and minute, or the fallback value if parameters don't represent valid DateTime.
     */
    public static DateTimeValue create(int year, int month, int day, int hour, int minute, int second,
                                 int millisecond) {

        // The second and millisecond are replaced with 0, and the kind is 0.
        return tryCreate(year, month, day, hour, minute, 0, 0, 0);
    }

    /**
     * Creates a DateTime object of kind 2 initialized with the specified date and time; the millisecond
     * is not used. Returns a fallback value if the values don't correspond to a valid date or time.
     *
     * @param year             An integer representing a year.
     * @param month            An integer representing a month.
     * @param day              An integer representing a day.
     * @param hour             An integer representing an hour.
     * @param minute           An integer representing a minute.
     * @param second           An integer representing a second.
     * @param millisecond      Not used.
     * @return A DateTime object initialized to the specified year, month, day, hour, minute and second, or the fallback value if parameters don't represent valid DateTime.
     */
    public static DateTimeValue createWithKind(int year, int month, int day, int hour, int minute, int second,
                                        int millisecond) {
        // The second is kept, the millisecond is replaced with 0, and the kind is 2.
        return tryCreate(year, month, day, hour, minute, second, 0, 2);
    }

    /**
     * Converts number of ticks to DateTime value.
     *
     * @param ticks The ticks to convert to DateTime.
     * @param paramName Name of the parameter to use in the case of exception.
     * @return DateTime value.
     */
    public static DateTimeValue fromTicks(long ticks, String paramName) {
        // Negative ticks are rejected before the offset is added.
        if (ticks < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + paramName);
        }

        // The same offset is subtracted in toTicks, so the two round-trip. For example, 0 ticks
        // becomes 504911232000000000 ticks of kind 1.
        return new DateTimeValue(ticks + 504911232000000000L, 1L);
    }


    /**
     * Converts DateTime value to ticks value.
     *
     * @param dateTime The DateTime value to convert.
     * @param paramName Name of the parameter to use in the case of exception.
     * @return Ticks value.
     */
    public static long toTicks(DateTimeValue dateTime, String paramName) {
        // Any value earlier than the offset gives negative ticks and throws.
        long ticks = dateTime.getTicks() - 504911232000000000L;
        if (ticks < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + paramName);
        }

        return ticks;
    }

    /**
     * Gets the current system date and time.
     *
     * @return DateTime value representing the current date and time.
     */
    public static DateTimeValue now() {
        return DateTimeValue.now();
    }

    /**
     * Converts a date/time value to UTC.
     *
     * @param dateTime A date/time value.
     * @return date/time value in UTC.
     */
    public static DateTimeValue toUtc(DateTimeValue dateTime) {
        return dateTime.toUniversalTime();
    }

    /**
     * Converts a date/time value to local time.
     *
     * @param dateTime A date/time value.
     * @return date/time value in local time.
     */
    public static DateTimeValue toLocal(DateTimeValue dateTime) {
        return dateTime.toLocalTime();
    }

    private static DateTimeValue tryCreate(int year, int month, int day, int hour,
                                                int minute, int second, int millisecond, long kind) {
        // Any exception from the constructor is swallowed, so invalid parts give FALLBACK_VALUE
        // instead of an error.
        try {
            return new DateTimeValue(year, month, day, hour, minute, second, millisecond, kind);
        } catch (Exception e) {
            return DateTimeValue.FALLBACK_VALUE;
        }
    }

    private static boolean initialized = false;

    private static DateTimeValue defaultDate = new DateTimeValue(2006, 1, 5, 19, 9, 1);

}
