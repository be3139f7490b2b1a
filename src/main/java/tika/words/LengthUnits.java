/*
 * Parses length strings that end in a two-letter unit (in, pt, cm, pc, px, mm) and converts them
 * to points, centimeters or the integer lengths produced by CollectionUtil. Each converter first
 * calls isValidLength and returns zero for text it rejects. It then splits the text into the
 * number before the suffix and the suffix itself. Star values, percent values and bare numbers
 * taken as points have their own parsers.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class LengthUnits {
    /**
     * Positions are the case labels in the converters, so the order must stay in step with them.
     */
    private static final KeywordTable unitNames = new KeywordTable(
            "in",
            "pt",
            "cm",
            "pc",
            "px",
            "mm");

    /**
     * Example: "2cm" goes to fromCentimeters(2.0), and "10px" goes to fromPoints(7.5) because a
     * pixel counts as 0.75 point; mm is the remaining valid suffix.
     */
    static int toIntLength(String text) {
        if (!isValidLength(text)) {
            return 0;
        }
        double pointsValue = numberPart(text);
        String unitData = unitSuffix(text);
        switch (unitNames.indexOf(unitData)) {
            case 0:
                return CollectionUtil.fromInches(pointsValue);
            case 1:
                return CollectionUtil.fromPoints(pointsValue);
            case 2:
                return CollectionUtil.fromCentimeters(pointsValue);
            case 3:
                return CollectionUtil.fromPoints(pointsValue * 12.0);
            case 4:
                return CollectionUtil.fromPoints(pointsValue * 0.75);
            default:
                return CollectionUtil.fromMillimeters(pointsValue);
        }
    }

    static double toCentimeters(String text) {
        if (!isValidLength(text)) {
            return 0.0;
        }
        double pointsValue = numberPart(text);
        String unitString = unitSuffix(text);
        switch (unitNames.indexOf(unitString)) {
            case 0:
                return pointsValue * 2.54;
            case 1:
                return CollectionUtil.pointsToCentimeters(pointsValue);
            case 2:
                return pointsValue;
            case 3:
                // A pica counts as 12 points, so "1pc" gives the centimeters of one point times
                // 12.
                return CollectionUtil.pointsToCentimeters(pointsValue) * 12.0;
            case 4:
                return CollectionUtil.pointsToCentimeters(pointsValue) * 0.75;
            default:
                // Millimeters divide by ten: "25mm" gives 2.5.
                return pointsValue / 10.0;
        }
    }

    static double toPoints(String text) {
        if (!isValidLength(text)) {
            return 0.0;
        }
        double pointsValue = numberPart(text);
        String unitName = unitSuffix(text);
        switch (unitNames.indexOf(unitName)) {
            case 0:
                return pointsValue * 72.0;
            case 1:
                return pointsValue;
            case 2:
            default:
                // 28.346... points per centimeter is 72 divided by 2.54, and the mm case below is
                // a tenth of it; for example "2.5cm" gives about 70.87.
                return pointsValue * 28.34645669291339;
            case 3:
                return pointsValue * 12.0;
            case 4:
                return pointsValue * 0.75;
            case 5:
                return pointsValue * 2.834645669291339;
        }
    }

    static int toRoundedPoints(String text) {
        return CollectionUtil.roundToInt(toPoints(text));
    }

    /**
     * Returns Integer.MIN_VALUE when there is no trailing star; otherwise trailing stars are
     * trimmed and the rest is parsed, so "3*" gives 3.
     */
    static int parseStarValue(String text) {
        if (!text.endsWith("*")) {
            return Integer.MIN_VALUE;
        }
        String cleaned = MessageFormatter.trimEnd(text, '*');
        return NumberParser.parseInt(cleaned);
    }

    /**
     * Every % sign is removed before parsing, so "50%" gives 50.0; text not ending in % gives NaN.
     */
    static double parsePercent(String text) {
        if (text.endsWith("%")) {
            String cleaned = text.replace("%", "");
            return NumberParser.parseDouble(cleaned);
        }
        return Double.NaN;
    }

    /**
     * A percent such as "25%" goes to setIndentWidth on the properties as 25.0, while any other
     * text becomes an integer length stored under propertyId.
     */
    static void setPercentOrLength(String text, ParagraphProperties3 targetProps, PropertyCollection2 targetCollection, int propertyId) {
        if (text.endsWith("%")) {
            double percentValue = NumberParser.parseDouble(text.replace("%", ""));
            targetProps.setIndentWidth(percentValue);
        } else {
            int length = parseLengthToInt(text);
            targetCollection.set(propertyId, length);
        }
    }

    static int parseLengthToInt(String text) {
        // A bare number is taken as points: "12" becomes "12pt" before conversion.
        if (NumberParser.isNumeric(text)) {
            text = MessageFormatter.format("{0}pt", text);
        }
        double lengthValue = toPoints(text);
        return CollectionUtil.pointsToLength(lengthValue);
    }

    /**
     * Takes the last two characters; it is reached only from the converters after isValidLength
     * has passed.
     */
    private static String unitSuffix(String s) {
        return s.substring(s.length() - 2, s.length() - 2 + 2);
    }

    private static double numberPart(String text) {
        return NumberParser.parseDouble(text.substring(0, 0 + (text.length() - 2)));
    }

    static boolean isValidLength(String text) {
        // At least three characters are required so that one character precedes the suffix; "pt"
        // alone is rejected.
        if (StringUtil.hasText(text) && text.length() >= 3) {
            String suffix = text.substring(text.length() - 2, text.length() - 2 + 2);
            switch (unitNames.indexOf(suffix)) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
