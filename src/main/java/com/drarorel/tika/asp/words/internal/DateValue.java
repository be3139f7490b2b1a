/*
 * Represents a date and time as a count of 100-nanosecond ticks plus a kind flag, and converts it
 * to and from java.time, java.util.Date and Calendar, OLE Automation serial numbers and text.
 * Year, month and day are read by mapping the ticks to a LocalDateTime through an epoch-day
 * offset. Hour, minute, second and millisecond come straight from the tick count. Arithmetic
 * always returns new values, and each one passes through the checking constructor, so a result
 * outside years 1 to 9999 throws. Custom .NET-style patterns are translated into java.time
 * patterns before formatting or exact parsing.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.ref.Ref;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An immutable date and time of day in the proleptic Gregorian calendar, counted in ticks of 100
 * nanoseconds from 0001-01-01 00:00:00, together with a kind: 0 unspecified, 1 UTC, 2 local time.
 * Equality and ordering look at the ticks only. {@link #MIN_VALUE} also stands for "no date".
 */
public final class DateValue implements Comparable<DateValue> {
    /**
     * A tick is 100 ns, so 10,000 ticks make a millisecond, 10,000,000 a second and
     * 864,000,000,000 a day.
     */
    public static final long TICKS_PER_MILLISECOND = 10000L;

    public static final long TICKS_PER_SECOND = 1000L * TICKS_PER_MILLISECOND;

    public static final long TICKS_PER_DAY = 86400L * TICKS_PER_SECOND;

    /**
     * Used by the double-based adders and the OLE Automation conversions, which work in whole
     * milliseconds.
     */
    private static final long MILLIS_PER_DAY = 86400000L;

    private static final long MAX_TICKS = 3155378975999999999L;

    /**
     * Ticks of 1899-12-30, day 0 of the OLE Automation (spreadsheet serial) dates.
     */
    private static final long OA_EPOCH_TICKS = 599264352000000000L;

    /**
     * The epoch day of 0001-01-01 in java.time's count, where 1970-01-01 is day 0.
     */
    private static final long FIRST_EPOCH_DAY = LocalDate.of(1, 1, 1).toEpochDay();

    /**
     * 0001-01-01 00:00:00: the smallest date, and the date of a value that was never set.
     */
    public static final DateValue MIN_VALUE = new DateValue(0L, 0L);

    /**
     * 9999-12-31 23:59:59.9999999.
     */
    public static final DateValue MAX_VALUE = new DateValue(MAX_TICKS, 0L);

    /**
     * The smallest date, of kind unspecified.
     */
    public DateValue() {
        this(0L, 0L);
    }

    public DateValue(long ticks) {
        this(ticks, 0L);
    }

    public DateValue(long ticks, long kind) {
        // Every other constructor and every arithmetic method ends up here, so this is where
        // out-of-range results are rejected.
        if (ticks < 0L || ticks > MAX_TICKS) {
            throw new IllegalArgumentException("Ticks must be between DateTime.MinValue.Ticks and DateTime.MaxValue.Ticks.");
        }
        if (kind < 0L || kind > 2L) {
            throw new IllegalArgumentException("Invalid DateTimeKind value.");
        }
        this.ticks = ticks;
        this.kind = kind;
    }

    public DateValue(int year, int month, int day) {
        this(year, month, day, 0, 0, 0, 0, 0L);
    }

    public DateValue(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0, 0L);
    }

    /**
     * Fields out of their ranges, such as month 13 or February 30, throw
     * IllegalArgumentException.
     */
    public DateValue(int year, int month, int day, int hour, int minute, int second, int millisecond, long kind) {
        this(toTicks(year, month, day, hour, minute, second, millisecond), kind);
    }

    /**
     * The time fields are checked here, while month and day are checked by LocalDate.of, whose
     * exception is rewrapped. Example: 0001-01-02 01:00:00.005 gives 1 × 864,000,000,000 + 3,600 ×
     * 10,000,000 + 5 × 10,000 = 900,000,050,000 ticks.
     */
    private static long toTicks(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        if (year < 1 || year > 9999 || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0
                || second > 59 || millisecond < 0 || millisecond > 999) {
            throw new IllegalArgumentException("Year, Month, and Day parameters describe an un-representable DateTime.");
        }
        LocalDate date;
        try {
            date = LocalDate.of(year, month, day);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Year, Month, and Day parameters describe an un-representable DateTime.", e);
        }
        return (date.toEpochDay() - FIRST_EPOCH_DAY) * TICKS_PER_DAY
                + ((hour * 60L + minute) * 60L + second) * TICKS_PER_SECOND + millisecond * TICKS_PER_MILLISECOND;
    }

    /**
     * Nanoseconds below one tick are truncated by the division by 100. A date outside years 1 to
     * 9999 is rejected by the constructor.
     */
    private static DateValue fromLocalDateTime(LocalDateTime value, long kind) {
        long days = value.toLocalDate().toEpochDay() - FIRST_EPOCH_DAY;
        return new DateValue(days * TICKS_PER_DAY + value.toLocalTime().toNanoOfDay() / 100L, kind);
    }

    /**
     * The inverse of fromLocalDateTime: the whole days pick the date, and the remainder of the day
     * becomes nanoseconds.
     */
    private LocalDateTime toLocalDateTime() {
        LocalDate date = LocalDate.ofEpochDay(FIRST_EPOCH_DAY + this.ticks / TICKS_PER_DAY);
        return date.atStartOfDay().plusNanos(this.ticks % TICKS_PER_DAY * 100L);
    }

    public long getTicks() {
        return this.ticks;
    }

    /**
     * 0 unspecified, 1 UTC, 2 local time.
     */
    public long getKind() {
        return this.kind;
    }

    public int getYear() {
        return toLocalDateTime().getYear();
    }

    public int getMonth() {
        return toLocalDateTime().getMonthValue();
    }

    public int getDay() {
        return toLocalDateTime().getDayOfMonth();
    }

    /**
     * Every day starts at a multiple of TICKS_PER_DAY, so the time fields come from the ticks
     * alone, without any date conversion.
     */
    public int getHour() {
        return (int) (this.ticks / (3600L * TICKS_PER_SECOND) % 24L);
    }

    public int getMinute() {
        return (int) (this.ticks / (60L * TICKS_PER_SECOND) % 60L);
    }

    public int getSecond() {
        return (int) (this.ticks / TICKS_PER_SECOND % 60L);
    }

    public int getMillisecond() {
        return (int) (this.ticks / TICKS_PER_MILLISECOND % 1000L);
    }

    /**
     * 0 for Sunday through 6 for Saturday. 0001-01-01 was a Monday.
     */
    public int getDayOfWeek() {
        // Example: day 6 (0001-01-07) gives (6 + 1) % 7 = 0, a Sunday.
        return (int) ((this.ticks / TICKS_PER_DAY + 1L) % 7L);
    }

    /**
     * 1 for January 1st.
     */
    public int getDayOfYear() {
        return toLocalDateTime().getDayOfYear();
    }

    /**
     * The same day at midnight, of the same kind.
     */
    public DateValue getDate() {
        // Removing the remainder of the day leaves midnight of the same day.
        return new DateValue(this.ticks - this.ticks % TICKS_PER_DAY, this.kind);
    }

    /**
     * A month outside 1 to 12 makes LocalDate.of throw a DateTimeException.
     */
    public static int getDaysInMonth(int year, int month) {
        return LocalDate.of(year, month, 1).lengthOfMonth();
    }

    public static boolean isLeapYear(int year) {
        return LocalDate.of(year, 1, 1).isLeapYear();
    }

    /**
     * A sum outside the valid range throws IllegalArgumentException from the constructor.
     */
    public DateValue addTicks(long value) {
        return new DateValue(this.ticks + value, this.kind);
    }

    /**
     * Whole and fractional days, rounded to the millisecond.
     */
    public DateValue addDays(double value) {
        // Example: 0.5 days becomes 43,200,000 ms.
        return addMilliseconds(value * MILLIS_PER_DAY);
    }

    public DateValue addSeconds(double value) {
        return addMilliseconds(value * 1000.0);
    }

    public DateValue addMilliseconds(double value) {
        // Rounds half away from zero, so 1.5 becomes 2 and -1.5 becomes -2. Fractions below a
        // millisecond never reach the ticks.
        long millis = (long) (value + (value >= 0.0 ? 0.5 : -0.5));
        return addTicks(millis * TICKS_PER_MILLISECOND);
    }

    /**
     * A day past the end of the new month moves back to its last day: January 31 plus one month
     * is February 28 or 29.
     */
    public DateValue addMonths(int months) {
        // LocalDateTime does the month arithmetic and clamps the day. The time of day is kept.
        return fromLocalDateTime(toLocalDateTime().plusMonths(months), this.kind);
    }

    public DateValue addYears(int years) {
        return fromLocalDateTime(toLocalDateTime().plusYears(years), this.kind);
    }

    /**
     * The date moved by the time span.
     */
    public static DateValue add(DateValue date, ConnectionConfig span) {
        // Only the span's tick count is used.
        return date.addTicks(span.getTicks());
    }

    /**
     * The time span from the second date to the first.
     */
    public static ConnectionConfig subtract(DateValue first, DateValue second) {
        // The difference is negative when the second date is the later one.
        return ConnectionConfig.fromTotal(first.ticks - second.ticks);
    }

    /**
     * The same ticks with another kind; no time zone conversion takes place.
     */
    public static DateValue withKind(DateValue value, long kind) {
        return new DateValue(value.ticks, kind);
    }

    /**
     * The value, or the date of the given ticks when there is none.
     */
    public static DateValue valueOrDefault(DateValue value, long defaultTicks) {
        // A null value gives the default ticks with unspecified kind.
        return value != null ? value : new DateValue(defaultTicks);
    }

    public static boolean areEqual(DateValue first, DateValue second) {
        return first.ticks == second.ticks;
    }

    public static boolean lessThan(DateValue first, DateValue second) {
        return first.ticks < second.ticks;
    }

    public static boolean lessThanOrEqual(DateValue first, DateValue second) {
        return first.ticks <= second.ticks;
    }

    public static boolean greaterThan(DateValue first, DateValue second) {
        return first.ticks > second.ticks;
    }

    @Override
    public int compareTo(DateValue other) {
        return Long.compare(this.ticks, other.ticks);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DateValue && ((DateValue) obj).ticks == this.ticks;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.ticks);
    }

    /**
     * The current local time.
     */
    public static DateValue now() {
        // Uses the system clock and the default zone. Precision below one tick is dropped.
        return fromLocalDateTime(LocalDateTime.now(), 2L);
    }

    /**
     * A UTC or unspecified value read as UTC and moved to the local time zone. A local value is
     * returned as it is.
     */
    public DateValue toLocalTime() {
        if (this.kind == 2L) {
            return this;
        }
        // The wall time is pinned to UTC to get an instant, which is then shown in the system
        // zone.
        LocalDateTime local = LocalDateTime.ofInstant(toLocalDateTime().toInstant(ZoneOffset.UTC), ZoneId.systemDefault());
        return fromLocalDateTime(local, 2L);
    }

    /**
     * A local or unspecified value read as local time and moved to UTC. A UTC value is returned
     * as it is.
     */
    public DateValue toUniversalTime() {
        if (this.kind == 1L) {
            return this;
        }
        // ZonedDateTime.of moves a wall time in a daylight-saving gap forward, and gives a time in
        // an overlap the earlier offset.
        Instant instant = ZonedDateTime.of(toLocalDateTime(), ZoneId.systemDefault()).toInstant();
        return fromLocalDateTime(LocalDateTime.ofInstant(instant, ZoneOffset.UTC), 1L);
    }

    /**
     * The instant of a java.util.Date as a UTC value; null gives MIN_VALUE.
     */
    public static DateValue fromDate(Date date) {
        if (date == null) {
            return MIN_VALUE;
        }
        // The instant is shown in UTC, so the result does not depend on the system zone.
        return fromLocalDateTime(LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC), 1L);
    }

    public static DateValue fromCalendar(Calendar calendar) {
        return calendar == null ? MIN_VALUE : fromDate(calendar.getTime());
    }

    /**
     * The instant of this value; a local value is read in the local time zone, any other as UTC.
     * MIN_VALUE, which stands for no date, gives null.
     */
    public Date toDate() {
        // Zero ticks stand for no date whatever the kind.
        if (this.ticks == 0L) {
            return null;
        }
        Instant instant = this.kind == 2L
                ? ZonedDateTime.of(toLocalDateTime(), ZoneId.systemDefault()).toInstant()
                : toLocalDateTime().toInstant(ZoneOffset.UTC);
        return Date.from(instant);
    }

    public static Date toDate(DateValue value) {
        return value == null ? null : value.toDate();
    }

    /**
     * The date of an OLE Automation serial number: days since 1899-12-30 with the time of day as
     * the fraction. For negative numbers the fraction still counts forward from midnight, so
     * -1.25 is 1899-12-29 06:00.
     */
    public static DateValue fromOADate(double value) {
        // The negations make NaN fail both tests, so NaN throws too.
        if (!(value < 2958466.0) || !(value > -657435.0)) {
            throw new IllegalArgumentException("Not a legal OleAut date.");
        }
        // Rounds to the millisecond, half away from zero.
        long millis = (long) (value * MILLIS_PER_DAY + (value >= 0.0 ? 0.5 : -0.5));
        if (millis < 0L) {
            // For a negative serial, whole days count back but the fraction counts forward.
            // Example: -1.25 gives -108,000,000 ms with remainder -21,600,000, so millis becomes
            // -108,000,000 + 43,200,000 = -64,800,000. That is six hours into the day before day
            // 0.
            millis -= (millis % MILLIS_PER_DAY) * 2L;
        }
        // Shifts the count from the OLE epoch to the tick epoch.
        millis += OA_EPOCH_TICKS / TICKS_PER_MILLISECOND;
        return new DateValue(millis * TICKS_PER_MILLISECOND, 0L);
    }

    /**
     * The OLE Automation serial number of this date, the inverse of {@link #fromOADate}. A time
     * of day on its own (a date before 0001-01-02) counts as a time on 1899-12-30; MIN_VALUE gives
     * 0.
     */
    public double toOADate() {
        long value = this.ticks;
        if (value == 0L) {
            return 0.0;
        }
        // A value within the first day carries no date, so it is placed on day 0 of the OLE count
        // and yields a fraction between 0 and 1.
        if (value < TICKS_PER_DAY) {
            value += OA_EPOCH_TICKS;
        }
        long millis = (value - OA_EPOCH_TICKS) / TICKS_PER_MILLISECOND;
        // Undoes the fromOADate adjustment. Example: -64,800,000 ms has fraction -64,800,000, so
        // millis becomes -64,800,000 - 21,600,000 × 2 = -108,000,000, which is -1.25 days.
        // Negative whole days, with fraction 0, are left unchanged.
        if (millis < 0L) {
            long fraction = millis % MILLIS_PER_DAY;
            if (fraction != 0L) {
                millis -= (MILLIS_PER_DAY + fraction) * 2L;
            }
        }
        return (double) millis / MILLIS_PER_DAY;
    }

    /**
     * Parses the text as a W3C date or, failing that, as "MM/dd/yyyy [HH:mm[:ss]]". Text that is
     * neither throws IllegalArgumentException.
     */
    public static DateValue parse(String value) {
        // IntParser signals failure with the MIN_VALUE object itself, which is checked here by
        // reference.
        DateValue result = IntParser.parseDate(value, true);
        if (result == MIN_VALUE) {
            throw new IllegalArgumentException("String was not recognized as a valid DateTime.");
        }
        return result;
    }

    /**
     * Parses the text as {@link #parse(String)} does, without throwing. The provider and the
     * styles are not used. The result is stored in the holder, MIN_VALUE when the text is no date.
     */
    public static boolean tryParse(String text, Object provider, int styles, Ref<DateValue> result) {
        // The holder receives the parser's result even on failure, and that result is MIN_VALUE
        // then.
        DateValue parsed = IntParser.parseDate(text, true);
        result.set(parsed);
        return parsed != MIN_VALUE;
    }

    /**
     * Parses text that follows the custom date pattern exactly, such as "yyyy-MM-dd HH:mm". The
     * provider and the styles are not used: the invariant culture applies. The result is stored
     * in the holder, MIN_VALUE when the text does not match.
     */
    public static boolean tryParse(String text, String pattern, Object provider, int styles, Ref<DateValue> result) {
        // Resetting first means the holder holds MIN_VALUE on every path that returns false.
        result.set(MIN_VALUE);
        if (text == null || pattern == null || pattern.length() == 0) {
            return false;
        }
        try {
            // A malformed pattern makes ofPattern throw IllegalArgumentException. The catch turns
            // it into false, just as it does for text that does not match.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(toJavaPattern(pattern), Locale.ROOT)
                    .withResolverStyle(ResolverStyle.SMART);
            java.time.temporal.TemporalAccessor parsed = formatter.parse(text.trim());
            // Fields the pattern lacks take defaults: the current year, January and the 1st. A
            // pattern without time fields gives midnight.
            LocalDate date = parsed.isSupported(ChronoField.EPOCH_DAY)
                    ? LocalDate.ofEpochDay(parsed.getLong(ChronoField.EPOCH_DAY))
                    : LocalDate.of(
                            parsed.isSupported(ChronoField.YEAR) ? parsed.get(ChronoField.YEAR) : LocalDate.now().getYear(),
                            parsed.isSupported(ChronoField.MONTH_OF_YEAR) ? parsed.get(ChronoField.MONTH_OF_YEAR) : 1,
                            parsed.isSupported(ChronoField.DAY_OF_MONTH) ? parsed.get(ChronoField.DAY_OF_MONTH) : 1);
            long nanos = parsed.isSupported(ChronoField.NANO_OF_DAY) ? parsed.getLong(ChronoField.NANO_OF_DAY) : 0L;
            LocalDateTime value = date.atStartOfDay().plusNanos(nanos);
            if (parsed.isSupported(ChronoField.OFFSET_SECONDS)) {
                // A time zone in the text gives the UTC time.
                value = value.minusSeconds(parsed.getLong(ChronoField.OFFSET_SECONDS));
                // Example: 10:00 with offset +02:00 subtracts 7,200 seconds and stores 08:00 of
                // kind UTC. Text without an offset keeps the unspecified kind.
                result.set(fromLocalDateTime(value, 1L));
            } else {
                result.set(fromLocalDateTime(value, 0L));
            }
            return true;
        } catch (DateTimeParseException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Parses text that follows one of the custom date patterns exactly, trying them in order; text
     * that follows none throws IllegalArgumentException. The provider and the styles are not used.
     */
    public static DateValue parseExact(String text, String[] patterns, Object provider, int styles) {
        Ref<DateValue> result = new Ref<DateValue>(null);
        // Patterns are tried in array order and the first match wins. Each attempt resets the
        // shared holder.
        for (String pattern : patterns) {
            if (tryParse(text, pattern, provider, styles, result)) {
                return result.get();
            }
        }
        throw new IllegalArgumentException("String was not recognized as a valid DateTime.");
    }

    /**
     * Formats with a custom date pattern such as "dd.MM.yyyy HH:mm" or "MMMM d, yyyy", in the
     * invariant culture.
     */
    public String format(String pattern) {
        return format(pattern, Locale.ROOT);
    }

    /**
     * Formats with a custom date pattern, with month and day names of the given locale. The
     * pattern letters are those of .NET: d, dd, ddd, dddd, M to MMMM, y to yyyy, h, hh, H, HH, m,
     * mm, s, ss, f to fffffff, t, tt, and quoted or backslash-escaped literals.
     */
    public String format(String pattern, Locale locale) {
        // A null or empty pattern falls back to the general form.
        String javaPattern = toJavaPattern(pattern == null || pattern.length() == 0 ? "G" : pattern);
        LocalDateTime local = toLocalDateTime();
        // An offset is attached so that the zone letters z and K have something to print. UTC
        // values get UTC; any other kind gets the system zone's offset at that wall time.
        ZoneOffset offset = this.kind == 1L ? ZoneOffset.UTC : ZoneId.systemDefault().getRules().getOffset(local);
        return DateTimeFormatter.ofPattern(javaPattern, locale == null ? Locale.ROOT : locale).format(local.atOffset(offset));
    }

    /**
     * The invariant general form, "MM/dd/yyyy HH:mm:ss".
     */
    @Override
    public String toString() {
        return format("G");
    }

    /**
     * Turns a .NET custom date pattern into a java.time one. The standard patterns "d" and "G"
     * stand for the invariant short date and general date and time.
     */
    private static String toJavaPattern(String pattern) {
        // Only these two letters are treated as standard patterns. Any other single letter goes
        // through the custom mapping below.
        if ("d".equals(pattern)) {
            return "MM/dd/yyyy";
        }
        if ("G".equals(pattern)) {
            return "MM/dd/yyyy HH:mm:ss";
        }
        StringBuilder result = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            // Quoted text is collected as a literal, and a quote that is never closed runs to the
            // end of the pattern.
            if (c == '\'' || c == '"') {
                int end = pattern.indexOf(c, i + 1);
                if (end < 0) {
                    end = pattern.length();
                }
                literal.append(pattern, i + 1, end);
                i = end + 1;
                continue;
            }
            // A backslash makes the next character literal. A backslash at the very end falls
            // through and is kept as a literal itself.
            if (c == '\\' && i + 1 < pattern.length()) {
                literal.append(pattern.charAt(i + 1));
                i += 2;
                continue;
            }
            // Repeats of the same letter form one field, and the length of the run picks the java
            // field.
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
                run++;
            }
            String field = javaField(c, run);
            // Characters that are no pattern letter collect in the pending literal. Example:
            // "dd.MM.yyyy" becomes dd'.'MM'.'yyyy, because each dot is flushed in quotes before
            // the next field.
            if (field == null) {
                literal.append(pattern, i, i + run);
            } else {
                appendLiteral(result, literal);
                result.append(field);
            }
            i += run;
        }
        appendLiteral(result, literal);
        return result.toString();
    }

    private static String javaField(char c, int run) {
        switch (c) {
            case 'd':
                // Three letters give the short day name; four or more give the full name.
                return run == 1 ? "d" : run == 2 ? "dd" : run == 3 ? "EEE" : "EEEE";
            case 'M':
                return run == 1 ? "M" : run == 2 ? "MM" : run == 3 ? "MMM" : "MMMM";
            case 'y':
                // One or two y's give the two-digit year; three or more give the four-digit year.
                return run <= 2 ? "yy" : "yyyy";
            case 'h':
                return run == 1 ? "h" : "hh";
            case 'H':
                return run == 1 ? "H" : "HH";
            case 'm':
                return run == 1 ? "m" : "mm";
            case 's':
                return run == 1 ? "s" : "ss";
            case 'f':
            case 'F':
                // At most seven fraction digits are used, one per tick digit, and F is handled
                // like f.
                return "SSSSSSS".substring(0, Math.min(run, 7));
            // Both t and tt map to the full AM/PM marker.
            case 't':
                return "a";
            case 'z':
                // Fewer than three z's give a short numeric offset such as +02, and three or more
                // give the +02:00 form. K uses the form that prints Z for a zero offset.
                return run < 3 ? "x" : "xxx";
            case 'K':
                return "XXX";
            default:
                return null;
        }
    }

    /**
     * Single quotes inside the literal are doubled, because java.time reads '' as one quote. The
     * buffer is then cleared for the next literal.
     */
    private static void appendLiteral(StringBuilder result, StringBuilder literal) {
        if (literal.length() == 0) {
            return;
        }
        result.append('\'').append(literal.toString().replace("'", "''")).append('\'');
        literal.setLength(0);
    }

    private final long ticks;

    private final long kind;
}
