/*
 * Turns a DateValue into a FILETIME count. Null or MIN_VALUE gives 0 straight away. Otherwise the
 * date is moved to UTC, using its own kind, the system zone, or the given zone's offset. The 1601
 * epoch is then subtracted, and anything that would be negative becomes 0.
 */
package com.drarorel.tika.asp.words.internal;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Converts dates to the FILETIME of binary formats: 100-nanosecond intervals since
 * 1601-01-01 UTC, written as a 64-bit integer.
 */
public final class FileTimeUtil {
    private FileTimeUtil() {
    }

    /**
     * The FILETIME of a date. A UTC value is taken as it is; a local or unspecified one is read as
     * local time of the given zone (null: the system zone, as DateValue.toUniversalTime does) and
     * moved to UTC. A null date, MIN_VALUE and dates before 1601 give 0 (no time).
     */
    public static long toFileTime(DateValue date, ZoneId zone) {
        if (date == null || DateValue.areEqual(date, DateValue.MIN_VALUE)) {
            return 0L;
        }
        DateValue utc;
        // Kind 1 marks a value already in UTC, which is taken without conversion.
        if (date.getKind() == 1L) {
            utc = date;
        } else if (zone == null) {
            utc = date.toUniversalTime();
        } else {
            // Ticks are 100 ns, so the local ticks shift by the zone's offset at that local time.
            LocalDateTime local = LocalDateTime.ofEpochSecond(0, 0, ZoneOffset.UTC)
                    .plusNanos((date.getTicks() - UNIX_EPOCH_TICKS) * 100L);
            // ZonedDateTime.of resolves a local time that falls in a gap or overlap to a single
            // instant, using the zone's standard java.time rules.
            Instant instant = ZonedDateTime.of(local, zone).toInstant();
            // For example, a +02:00 offset gives 7200 s × 10,000,000 = 72,000,000,000 ticks, so a
            // local 12:00 becomes 10:00 UTC.
            long offsetTicks = (long) zone.getRules().getOffset(instant).getTotalSeconds() * TICKS_PER_SECOND;
            utc = new DateValue(date.getTicks() - offsetTicks, 1L);
        }
        long fileTime = utc.getTicks() - FILETIME_EPOCH_TICKS;
        // Dates before 1601 give a negative difference and are clamped to 0.
        return fileTime < 0 ? 0L : fileTime;
    }

    /** Ticks from 0001-01-01 to 1601-01-01, where FILETIME counts from. */
    private static final long FILETIME_EPOCH_TICKS = 504911232000000000L;

    /** Ticks from 0001-01-01 to 1970-01-01. */
    private static final long UNIX_EPOCH_TICKS = 621355968000000000L;

    private static final long TICKS_PER_SECOND = 10000000L;
}
