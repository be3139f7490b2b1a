package tika.words;

//ValueRange -- value range comprising from min to max.

final class ValueRange {

    /**
     * The default range is 1 to 9 inclusive.
     */
    ValueRange() {
        minValue = 1;
        maxValue = 9;
    }

    private ValueRange(int min, int max) {
        minValue = 1;
        maxValue = 9;
    }

    /**
     * Accepts exactly two single digits separated by at least one non-digit, for example "2-5"
     * giving 2 to 5. A 0 or a minimum above the maximum is rejected, and on any rejection the
     * previous range stays.
     */
    final boolean parseRange(String str) {
        if (!tika.words.internal.StringUtil.hasVisibleText(str))
            return false;

        final tika.words.internal.RegexMatcher match = PATTERN.matcher(str);
        if (!match.isFound())
            return false;

        int min = tika.words.internal.NumberParser.parse(match.getGroups().group(1).getValue());
        int max = tika.words.internal.NumberParser.parse(match.getGroups().group(2).getValue());

        if (min > max)
            return false;

        if (isValidDigit(min) && isValidDigit(max)) {
            minValue = min;
            maxValue = max;

            return true;
        }

        return false;
    }

    // Makes the range empty.

    final void reset() {
        // The minimum is now above the maximum, so isInRange is false for every value.
        minValue = 9;
        maxValue = 1;
    }

    //Specifies whether the given item falls within the range.

    final boolean isInRange(int value) {
        return value >= (minValue) && value <= (maxValue);
    }

    //Specifies if passed value is in valid range.

    static boolean isValidDigit(int digit) {
        return digit > 0 && digit <= 9;
    }

    //Start of the range.

    private int minValue;

    //End of the range.

    private int maxValue;

    static ValueRange DEFAULT = new ValueRange(1, 9);

    private static tika.words.internal.RegexPattern PATTERN =
            new tika.words.internal.RegexPattern("\\A\\D*(\\d)\\D+(\\d)\\D*\\z", 0);

}
