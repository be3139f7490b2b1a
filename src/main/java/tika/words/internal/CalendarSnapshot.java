/*
 * Pairs an ordinal with a date built from year, month and day; the no-argument constructor leaves
 * both unset.
 */
package tika.words.internal;

final class CalendarSnapshot {

    public CalendarSnapshot() {}

    CalendarSnapshot(int ordinal, int year, int month, int day) {
        this.ordinal = ordinal;
        dateValue = new DateTimeValue(year, month, day);
    }

    int ordinal;

    DateTimeValue dateValue;
}
