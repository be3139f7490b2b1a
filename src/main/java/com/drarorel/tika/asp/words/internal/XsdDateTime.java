/*
 * Formats a DateValue as the lexical form of xs:date, xs:time or xs:dateTime. The constructor maps
 * the requested DateTimeType to an integer type code and derives a zone code from the value's
 * kind; other types fall back to the dateTime form with a logged warning. toString then assembles
 * the date, a 'T' and the time as needed into fixed-width char arrays and adds trimmed fractional
 * seconds. It appends 'Z' only for the Zulu zone.
 */
package com.drarorel.tika.asp.words.internal;

final class XsdDateTime
 {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);

        // Time and Date codes pick one part each, and every other code gives the full
        // CCYY-MM-DDThh:mm:ss form. The zone suffix is added last in all three cases.
        if (typeCode == DateTimeTypeCode.Time) {
            appendTime(sb);
        } else if (typeCode == DateTimeTypeCode.Date) {
            appendDate(sb);
        } else
        {
            appendDate(sb);
            sb.append('T');
            appendTime(sb);
        }
        appendZone(sb);

        return sb.toString();
    }

    private void appendZone(StringBuilder sb) {
        // Unspecified produces no suffix. No offset text is ever written because the constructor
        // never yields the west or east zone codes.
        if (zoneCode == TimeZoneCode.Zulu)
            sb.append('Z');
    }

    private void appendDate(StringBuilder sb) {
        // The index constants place the dashes at 4 and 7, the month at 5 and the day at 8 in a
        // 10-char array. The year always takes exactly four digits, so year 5 becomes 0005 and a
        // five-digit year keeps only its last four digits.
        char[] s = new char[dateLength];

        writeDigits(s, 0, dateTime.getYear(), 4);
        s[yearDashIndex] = '-';
        writeTwoDigits(s, monthStartIndex, dateTime.getMonth());
        s[monthDashIndex] = '-';
        writeTwoDigits(s, dayStartIndex, dateTime.getDay());

        sb.append(s);
    }

    private void appendTime(StringBuilder sb) {
        // Hours, minutes and seconds fill an 8-char array with colons at 2 and 5. Fractional
        // seconds follow only when nonzero.
        char[] s = new char[timeLength];

        writeTwoDigits(s, 0, dateTime.getHour());
        s[hourColonIndex] = ':';
        writeTwoDigits(s, minuteStartIndex, dateTime.getMinute());
        s[minuteColonIndex] = ':';
        writeTwoDigits(s, secondStartIndex, dateTime.getSecond());

        sb.append(s);

        int fraction = fractionValue();
        if (fraction != 0) {
            // Drop trailing zeros of the fractional seconds
            int significantDigitCount = fractionDigitsLimit;
            // Fraction 1250000 with a limit of 7 loses four zeros and leaves 125 in three digits,
            // giving .125. Fraction 5 keeps all seven digits as .0000005. The loop ends because
            // fraction is known to be nonzero.
            while (fraction % 10 == 0) {
                significantDigitCount--;
                fraction /= 10;
            }
            char[] fs = new char[significantDigitCount + 1];

            fs[0] = '.';
            writeDigits(fs, 1, fraction, significantDigitCount);
            sb.append(fs);
        }
    }

    private static void writeDigits(char[] s, int pos, int value, int digitCount) {
        // Fills right to left, taking the lowest decimal digit each time. Once value reaches 0 the
        // remaining leading positions get '0', and digits beyond digitCount are dropped. value
        // must be non-negative for this to yield digit characters.
        while (digitCount-- != 0) {
            s[pos + digitCount] = (char)('0' + value % 10);
            value /= 10;
        }
    }

    private static void writeTwoDigits(char[] s, int pos, int value) {
        // Assumes 0 to 99, so 7 becomes 07.
        s[pos] = (char)('0' + value / 10);
        s[pos + 1] = (char)('0' + value % 10);
    }

    private int fractionValue() {
        // Subtracting the ticks of the same moment truncated to whole seconds leaves only the
        // sub-second part, which the int cast relies on being small.
        return (int)(dateTime.getTicks() - new DateValue(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()).getTicks());
    }

    private final DateValue dateTime;
    private final int typeCode;
    private final int zoneCode;

    enum DateTimeType
     {
        DateTime,
        Time,
        Date,
        GYearMonth,
        GYear,
        GMonthDay,
        GDay,
        GMonth,
        AllXsd
    }

    XsdDateTime(DateValue dateTimeValue, DateTimeType type) {
        if (dateTimeValue == null) {
            throw new IllegalArgumentException("dateTime");
        }

        this.dateTime = dateTimeValue;
        this.typeCode = toTypeCode(type);
        // Kind 1 maps to Zulu; kind 0 and every other kind map to Unspecified.
        if (dateTimeValue.getKind() == 0) {
            this.zoneCode = TimeZoneCode.Unspecified;
        } else if (dateTimeValue.getKind() == 1) {
            this.zoneCode = TimeZoneCode.Zulu;
        } else {
            this.zoneCode = TimeZoneCode.Unspecified;
        }

    }

    private static int toTypeCode(DateTimeType type) {
        int result;
        // Only Date, Time and DateTime have their own codes. The g-types and AllXsd hit the
        // default and render as a full dateTime.
        switch (type) {
            case Date:
                result = DateTimeTypeCode.Date;
                break;
            case Time:
                result = DateTimeTypeCode.Time;
                break;
            case DateTime:
                result = DateTimeTypeCode.DateTime;
                break;
            default:
                result = DateTimeTypeCode.DateTime;
                Log.warn("The default DateTimeTypeCode.DateTime is used but the code " + type + ". Please implement the absent functionality");
                break;
        }
        return result;
    }

    /**
     * Lengths and indexes are derived from pattern strings; for example, minuteColonIndex is 2 + 1
     * + 2 = 5.
     */
    private static final int timeLength = "hh:mm:ss".length();
    private static final int dateLength = "CCYY-MM-DD".length();
    private static final int yearDashIndex = "CCYY".length();
    private static final int monthStartIndex = yearDashIndex + 1;
    private static final int monthDashIndex = monthStartIndex + "MM".length();
    private static final int dayStartIndex = monthDashIndex + 1;
    private static final int hourColonIndex = "hh".length();
    private static final int minuteStartIndex = hourColonIndex + 1;
    private static final int minuteColonIndex = minuteStartIndex + "mm".length();
    private static final int secondStartIndex = minuteColonIndex + 1;
    /**
     * Number of fractional digits written before trailing zeros are trimmed.
     */
    private static short fractionDigitsLimit = 7;

    static final class TimeZoneCode {
        public static final int Unspecified = 1;
        public static final int Zulu = 2;
        public static final int LocalWestOfZulu = 3;
        public static final int LocalEastOfZulu = 4;

        private static final int[] allZoneCodes = {TimeZoneCode.Unspecified, TimeZoneCode.Zulu, TimeZoneCode.LocalWestOfZulu, TimeZoneCode.LocalEastOfZulu};
    }

    static final class DateTimeTypeCode {
        public static final int DateTime = 1;
        public static final int Time = 2;
        public static final int Date = 3;
        public static final int GYearMonth = 4;
        public static final int GYear = 5;
        public static final int GMonthDay = 6;
        public static final int GDay = 7;
        public static final int GMonth = 8;

        public static int[] allCodesCopy() {
            // Returns a clone, so callers cannot change the shared code array.
            return allCodes.clone();
        }

        private static final int[] allCodes = {DateTimeTypeCode.DateTime, DateTimeTypeCode.Time, DateTimeTypeCode.Date, DateTimeTypeCode.GYearMonth, DateTimeTypeCode.GYear, DateTimeTypeCode.GMonthDay, DateTimeTypeCode.GDay, DateTimeTypeCode.GMonth};
    }
}
