/*
 * Stores a span as one long tick count. Every factory converts its input to ticks, and the
 * fractional ones go through whole milliseconds first. The getters convert back by dividing.
 * Equality and hashing use the tick count alone, so spans built in different ways but with the
 * same ticks are equal.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * An immutable time span counted in ticks of 100 nanoseconds, the unit {@link DateValue} uses.
 * It serves as a duration value and as the timeout of a connection.
 */
public final class ConnectionConfig {
    /**
     * Minute and hour sizes in ticks, built up from the DateValue second so that every unit agrees
     * with it.
     */
    private static final long TICKS_PER_MINUTE = 60L * DateValue.TICKS_PER_SECOND;
    private static final long TICKS_PER_HOUR = 60L * TICKS_PER_MINUTE;

    private final long ticks;

    private ConnectionConfig(long ticks) {
        this.ticks = ticks;
    }

    /**
     * A span of the given days, hours, minutes and seconds; each part may be negative.
     */
    public ConnectionConfig(int days, int hours, int minutes, int seconds) {
        // Parts are added with their signs, so (1, -2, 0, 0) gives a span of 22 hours.
        this(days * DateValue.TICKS_PER_DAY + hours * TICKS_PER_HOUR + minutes * TICKS_PER_MINUTE
                + seconds * DateValue.TICKS_PER_SECOND);
    }

    public static ConnectionConfig fromTotal(long ticks) {
        return new ConnectionConfig(ticks);
    }

    /**
     * A span of the given hours. Fractions are kept to the nearest millisecond, so 12.5 gives 12
     * hours and 30 minutes.
     */
    public static ConnectionConfig toDuration(double hours) {
        return fromMilliseconds(hours * 3600000.0);
    }

    public static ConnectionConfig fromMinutes(double minutes) {
        return fromMilliseconds(minutes * 60000.0);
    }

    public static ConnectionConfig fromSeconds(double seconds) {
        return fromMilliseconds(seconds * 1000.0);
    }

    public static ConnectionConfig fromMillis(long milliseconds) {
        return new ConnectionConfig(milliseconds * DateValue.TICKS_PER_MILLISECOND);
    }

    /**
     * Whole milliseconds of the span; the rest of a millisecond is dropped.
     */
    public static long toMillis(ConnectionConfig span) {
        return span.ticks / DateValue.TICKS_PER_MILLISECOND;
    }

    private static ConnectionConfig fromMilliseconds(double milliseconds) {
        // Checked first because Math.round maps NaN to 0, which would quietly give an empty span.
        if (Double.isNaN(milliseconds))
            throw new IllegalArgumentException("The time span value cannot be NaN.");
        // Math.round rounds half up, so 1.5 ms becomes 2 ms and -1.5 ms becomes -1 ms.
        return new ConnectionConfig(Math.round(milliseconds) * DateValue.TICKS_PER_MILLISECOND);
    }

    public long getTicks() {
        return ticks;
    }

    public long totalTicks() {
        return ticks;
    }

    /**
     * The whole days of the span; a negative span gives a negative count.
     */
    public int getDays() {
        // Division truncates toward zero, so minus 36 hours gives minus 1 day, not minus 2.
        return (int) (ticks / DateValue.TICKS_PER_DAY);
    }

    public double getTotalMinutes() {
        // Not rounded: 90 seconds gives 1.5.
        return (double) ticks / TICKS_PER_MINUTE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConnectionConfig && ((ConnectionConfig) obj).ticks == ticks;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ticks);
    }
}
