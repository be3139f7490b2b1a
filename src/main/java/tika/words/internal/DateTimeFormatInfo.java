/*
 * Holds the patterns, separators and AM/PM designators used to format dates and times for one
 * culture. CultureInfoReader fills an instance through the package-private setters, each of which
 * stores a single value. For the list-valued patterns the setter keeps an array, and the getter
 * returns its first entry. One shared invariant instance, with fixed English names and patterns,
 * is built once in the static initializer.
 */
package tika.words.internal;

final class DateTimeFormatInfo {
    /**
     * For these three lists the getters return only the first entry. The invariant instance holds
     * two short date patterns, but only "MM/dd/yyyy" is returned.
     */
    private String[] shortDatePatterns;
    private String[] longDatePatterns;
    private String[] yearMonthPatterns;
    private String monthDayPattern;
    private String[] monthNames;
    private String[] abbreviatedMonthNames;

    private String longTimePattern;
    private String shortTimePattern;

    private String dateSeparator;
    private String timeSeparator;

    private String fullDateTimePattern;
    private String pmDesignator;
    private String amDesignator;
    private String rfc1123Pattern;
    private String sortableDateTimePattern;
    private String universalSortablePattern;

    /**
     * Replaces the whole list with a one-entry array, dropping any other entries.
     */
    final void setLongDatePattern(String value) {
        longDatePatterns = new String[] { value };
    }

    /**
     * An empty list gives null. The array must have been set by the setter or the static
     * initializer, since a new instance leaves it unassigned; the short date and year-month
     * getters work the same way.
     */
    final String getLongDatePattern() {
        if (longDatePatterns.length > 0) {
            return longDatePatterns[0];
        }
        return null;
    }

    /**
     * The time patterns are single strings, unlike the date pattern lists.
     */
    final void setLongTimePattern(String value) {
        longTimePattern = value;
    }

    final String getLongTimePattern() {
        return longTimePattern;
    }

    final void setShortDatePattern(String value) {
        shortDatePatterns = new String[] { value };
    }

    final String getShortDatePattern() {
        if (shortDatePatterns.length > 0) {
            return shortDatePatterns[0];
        }
        return null;
    }

    final void setShortTimePattern(String value) {
        shortTimePattern = value;
    }

    public final String getShortTimePattern() {
        return shortTimePattern;
    }

    final void setMonthDayPattern(String value) {
        monthDayPattern = value;
    }

    final String getMonthDayPattern() {
        return monthDayPattern;
    }

    final void setYearMonthPattern(String value) {
        yearMonthPatterns = new String[] { value };
    }

    final String getYearMonthPattern() {
        if (yearMonthPatterns.length > 0) {
            return yearMonthPatterns[0];
        }
        return null;
    }

    final void setDateSeparator(String value) {
        dateSeparator = value;
    }

    public final String getDateSeparator() {
        return dateSeparator;
    }

    final void setTimeSeparator(String value) {
        timeSeparator = value;
    }

    public final String getTimeSeparator() {
        return timeSeparator;
    }

    final void setFullDateTimePattern(String value) {
        fullDateTimePattern = value;
    }

    public final String getFullDateTimePattern() {
        return fullDateTimePattern;
    }

    final void setPMDesignator(String value) {
        pmDesignator = value;
    }

    public final String getPMDesignator() {
        return pmDesignator;
    }

    final void setAMDesignator(String value) {
        amDesignator = value;
    }

    public final String getAMDesignator() {
        return amDesignator;
    }

    final void setRfc1123Pattern(String value) {
        rfc1123Pattern = value;
    }

    public final String getRfc1123Pattern() {
        return rfc1123Pattern;
    }

    final void setSortableDateTimePattern(String value) {
        sortableDateTimePattern = value;
    }

    public final String getSortableDateTimePattern() {
        return sortableDateTimePattern;
    }

    final void setUniversalSortablePattern(String value) {
        universalSortablePattern = value;
    }

    public final String getUniversalSortablePattern() {
        return universalSortablePattern;
    }

    public static DateTimeFormatInfo getInvariantInfo() {
        return invariantInfo;
    }

    /**
     * Every getInvariantInfo call returns this same object, and CultureInfo2 stores it in its
     * invariant culture. A setter call on it is therefore seen by every user.
     */
    private static final DateTimeFormatInfo	invariantInfo;

    static {
        var invariant = new DateTimeFormatInfo();

        invariant.shortDatePatterns = new String[] {
            "MM/dd/yyyy",
            "yyyy-MM-dd"
        };

        invariant.longDatePatterns = new String[] {
            "dddd, dd MMMM yyyy"
        };
        invariant.yearMonthPatterns = new String[] {
            "yyyy MMMM"
        };

        invariant.monthDayPattern = "MMMM dd";

        var eraNames = new String[] { "A.D." };
        var abbreviatedEraNames = new String[] { "AD" };
        var abbreviatedEnglishEraNames = new String[] { "AD" };

        var dayNames = new String[] {
            "Sunday",
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday"
        };

        var abbreviatedDayNames = new String[] {
            "Sun",
            "Mon",
            "Tue",
            "Wed",
            "Thu",
            "Fri",
            "Sat"
        };

        var shortestDayNames = new String[] {
            "Su",
            "Mo",
            "Tu",
            "We",
            "Th",
            "Fr",
            "Sa"
        };

        // Twelve month names followed by one empty entry, making 13; the abbreviated list has the
        // same shape.
        invariant.monthNames = new String[] {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December",
            MessageFormatter.EMPTY
        };

        invariant.abbreviatedMonthNames = new String[] {
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec",
            MessageFormatter.EMPTY
        };

        invariant.amDesignator = "AM";
        invariant.pmDesignator = "PM";
        invariant.dateSeparator = "/";
        invariant.fullDateTimePattern = "dddd, dd MMMM yyyy HH:mm:ss";
        invariant.longTimePattern = "HH:mm:ss";
        // Single-quoted parts such as ':' and 'GMT' are literal text in these patterns.
        invariant.rfc1123Pattern = "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'";
        invariant.shortTimePattern = "HH:mm";
        invariant.sortableDateTimePattern = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";
        invariant.universalSortablePattern = "yyyy'-'MM'-'dd HH':'mm':'ss'Z'";
        invariant.timeSeparator = ":";

        // Assigned only after every field is set, because a static final field takes exactly one
        // assignment.
        invariantInfo = invariant;
    }
}
