/*
 * Parses an XSD-style date-time from a range of a char array into public fields for the clock
 * time, a seven-digit fraction and a time zone. tryParse stores the array and the exclusive end
 * that every helper checks. It then requires the year check, a 'T' ten characters in, and the time
 * eleven characters in. The time is hh:mm:ss with an optional fraction, followed by an optional
 * zone of Z, +hh or -hh with optional minutes, which must finish exactly at the end. Results stay
 * in the fields and are overwritten as each parse reaches them.
 */
package tika.words.internal;

import gti.cn.tika.words.ref.RefInt;

final class XsdDateTimeParser {

    /**
     * Set by parseClock even when validation fails, so after a failed parse these may hold partial
     * values.
     */
    public int hours;

    public int minutes;

    public int seconds;

    /**
     * Fractional seconds scaled to seven digits, so ".5" is stored as 5000000.
     */
    public int fraction;

    public int zoneHours;

    public int zoneMinutes;

    /**
     * Set by parseZone to 1 for Z or z, 3 for a plus sign and 2 for a minus sign. It is left
     * unchanged when no zone is present.
     */
    public int zoneKind;

    private char[] text;

    /**
     * Exclusive end index of the parsed range, compared against by every bounds check.
     */
    private int end;

    /**
     * Multipliers indexed by 7 minus the number of fraction digits read. Index 0 is never used,
     * because seven digits need no scaling.
     */
    private static int[] fractionScales = new int[]{
            -1,
            10,
            100,
            1000,
            10000,
            100000,
            1000000
    };

    private static int hourDelimiterOffset = 4;

    private static int minuteDelimiterOffset = 5;

    private static int secondsOffset = 7;

    private static int fractionOffset = 8;

    private static int timeSeparatorOffset = 10;

    private static int zoneOffset = 11;

    private static int hoursOffset = 2;

    private static int minutesOffset = 3;

    private static int secondsFieldOffset = 5;

    private static int fractionFieldOffset = 6;

    private static int fractionStartOffset = 8;

    private static int signOffset = 1;

    private static int zoneBodyLength = 3;

    /**
     * Stops at the first part that fails. offset plus count gives the exclusive end.
     */
    public final boolean tryParse(char[] value, int offset, int count) {
        text = value;

        end = offset + count;

        int currentOffset = offset;

        if (!parseYear(currentOffset)
                || !matches(timeSeparatorOffset + currentOffset, 'T')
                || !parseTime(zoneOffset + currentOffset)) {
            return false;
        }

        return true;
    }

    private boolean parseYear(int currentOffset) {
        RefInt refInt = new RefInt(0);
        new RefInt(0);
        new RefInt(0);

        parseFourDigits(currentOffset, refInt);

        // The date part is always reported as not parsed.
        return false;
    }

    /**
     * parseClock advances refOffset past the clock text, so the zone parse starts right after it.
     */
    private boolean parseTime(int currentOffset) {
        RefInt refOffset = new RefInt(currentOffset);
        if (!parseClock(refOffset) || !parseZone(refOffset.get())) {
            return false;
        }

        return true;
    }

    /**
     * Reads hh:mm:ss at positions 0, 3 and 6 from the offset, with colons at 2 and 5; for example
     * "23:59:58" gives 23, 59 and 58. Hour 24 is accepted only as 24:00:00.
     */
    private boolean parseClock(RefInt refOffset) {
        RefInt refHours = new RefInt(hours);

        RefInt refMinutes = new RefInt(minutes);

        RefInt refSeconds = new RefInt(seconds);

        boolean valid = true;

        valid = valid && parseTwoDigits(refOffset.get(), refHours);

        valid = valid && refHours.get() <= 24;

        valid = valid && matches(refOffset.get() + hoursOffset, ':');

        valid = valid && parseTwoDigits(refOffset.get() + minutesOffset, refMinutes);

        valid = valid && refMinutes.get() < 60;

        valid = valid && matches(refOffset.get() + secondsFieldOffset, ':');

        valid = valid && parseTwoDigits(refOffset.get() + fractionFieldOffset, refSeconds);

        valid = valid && refSeconds.get() < 60;

        valid = valid && (refHours.get() != 24 || refMinutes.get() == 0 && refSeconds.get() == 0);

        hours = refHours.get();

        minutes = refMinutes.get();

        seconds = refSeconds.get();

        if (!valid) {
            return false;
        }

        // Moves past the eight characters of hh:mm:ss to where an optional fraction begins.
        refOffset.set(refOffset.get() + fractionStartOffset);

        if (matches(refOffset.get(), '.')) {
            fraction = 0;

            int digits;

            int digit;

            // The offset is incremented before each read, so the loop starts on the character
            // after the dot. It stops at the end, at a non-digit, or after seven digits.
            for (digits = 0; refOffset.set(refOffset.get() + 1) < end && digits < 7 && (digit = text[refOffset.get()] - 48) >= 0 && digit <= 9; digits++) {
                fraction = fraction * 10 + digit;
            }

            // Pads short fractions to seven digits: for ".25", digits is 2, and 25 times
            // fractionScales[5] (100000) gives 2500000. A dot followed by no digits fails.
            if (digits < 7) {
                if (digits == 0) {
                    return false;
                }

                fraction *= fractionScales[7 - digits];
            }

            // Hour 24 also needs a zero fraction, so 24:00:00.0 passes but 24:00:00.1 fails.
            if (hours == 24 && fraction != 0) {
                return false;
            }
        }

        return true;
    }


    /**
     * With no zone text the offset already equals end and the parse succeeds. Otherwise the offset
     * must land exactly on end after the zone, so any trailing characters fail.
     */
    private boolean parseZone(int currentOffset) {
        if (currentOffset < end) {
            char c;
            if ((c = text[currentOffset]) != 'Z' && c != 'z') {
                RefInt refHours = new RefInt(zoneHours);
                // Needs the sign plus two hour digits inside the range, with the digits starting
                // one past the sign.
                boolean validHours = currentOffset + 2 < end && parseTwoDigits(currentOffset + signOffset, refHours) && zoneHours <= 99;
                zoneHours = refHours.get();

                if (validHours) {
                    switch (c) {
                        case '+':
                            zoneKind = 3;
                            currentOffset += zoneBodyLength;
                            break;
                        case '-':
                            zoneKind = 2;
                            currentOffset += zoneBodyLength;
                            break;
                        default:
                            break;
                    }
                }

                if (currentOffset < end) {
                    // Zone minutes may follow with or without a colon, as in +05:30 or +0530.
                    // Unreadable minutes leave the offset short of end, which makes the parse
                    // fail.
                    if (matches(currentOffset, ':')) {
                        currentOffset += 1;
                        RefInt refMinutes = new RefInt(zoneMinutes);
                        boolean validMinutes = currentOffset + 1 < end && parseTwoDigits(currentOffset, refMinutes) && zoneMinutes <= 99;
                        zoneMinutes = refMinutes.get();

                        if (validMinutes) {
                            currentOffset += 2;
                        }
                    } else {
                        RefInt refMinutes = new RefInt(zoneMinutes);
                        boolean validMinutes = currentOffset + 1 < end && parseTwoDigits(currentOffset, refMinutes) && zoneMinutes <= 99;
                        zoneMinutes = refMinutes.get();

                        if (validMinutes) {
                            currentOffset += 2;
                        }
                    }
                }
            } else {
                // Z or z sets zone kind 1 and consumes one character.
                zoneKind = 1;
                currentOffset += 1;
            }
        }

        if (currentOffset == end) {
            return true;
        }

        return false;
    }

    /**
     * Converts four ASCII digits by subtracting '0' (48), so "1234" yields 1234. On a non-digit or
     * too short a range it stores 0 and returns false.
     */
    private boolean parseFourDigits(int offset, RefInt value) {
        int num;

        int num2;

        int num3;

        int num4;

        if (offset + 3 < end && (num = text[offset] - 48) >= 0 && num < 10 && (num2 = text[offset + 1] - 48) >= 0 && num2 < 10 && (num3 = text[offset + 2] - 48) >= 0 && num3 < 10 && (num4 = text[offset + 3] - 48) >= 0 && num4 < 10) {
            value.set(((num * 10 + num2) * 10 + num3) * 10 + num4);
            return true;
        }

        value.set(0);

        return false;
    }

    /**
     * Works like the four-digit reader but for two digits; for example "07" yields 7.
     */
    private boolean parseTwoDigits(int offset, RefInt value) {
        int num;

        int num2;

        if (offset + 1 < end && (num = text[offset] - 48) >= 0 && num < 10 && (num2 = text[offset + 1] - 48) >= 0 && num2 < 10) {
            value.set(num * 10 + num2);
            return true;
        }

        value.set(0);

        return false;
    }


    /**
     * Returns false when the offset is at or past end, so checks beyond the range never index the
     * array.
     */
    private boolean matches(int offset, char c) {
        if (offset >= end || text[offset] != c) {
            return false;
        }

        return true;
    }

}
