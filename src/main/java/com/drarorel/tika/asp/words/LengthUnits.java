package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Lengths are a number followed by a two-letter unit from UNIT_NAMES. For example, "12.5pt" splits
 * into 12.5 and "pt".
 */
final class LengthUnits {
    /**
     * Converts a length string with a unit to an integer length; invalid input gives 0.
     */
    static int parseIntLength(String value) {
        // Validation ensures that every unit reaching the switch is in the table.
        if (!isValidLength(value)) {
            return 0;
        }

        double number = extractNumber(value);
        String unit = extractUnit(value);

        switch (UNIT_NAMES.indexOf(unit)) {
            case 0:
                return NodeUtils.fromInches(number);
            case 1:
                return NodeUtils.fromPoints(number);
            case 2:
                return NodeUtils.fromCentimeters(number);
            case 3:
                // A pica is 12 points and a pixel is 0.75 points. For example, "2pc" converts as
                // 24 points.
                return NodeUtils.fromPoints(number * 12.0);
            case 4:
                return NodeUtils.fromPoints(number * 0.75);
            default:
                // Only "mm" (index 5) reaches here after validation.
                return NodeUtils.fromMillimeters(number);
        }
    }

    static double toCentimeters(String value) {
        if (!isValidLength(value)) {
            return 0.0;
        }

        double number = extractNumber(value);
        String unit = extractUnit(value);

        switch (UNIT_NAMES.indexOf(unit)) {
            case 0:
                // For example, 1 inch is 2.54 cm, and "15mm" below gives 1.5.
                return number * 2.54;
            case 1:
                return NodeUtils.pointsToCentimeters(number);
            case 2:
                return number;
            case 3:
                return NodeUtils.pointsToCentimeters(number) * 12.0;
            case 4:
                return NodeUtils.pointsToCentimeters(number) * 0.75;
            default:
                return number / 10.0;
        }
    }

    static double toPoints(String value) {
        if (!isValidLength(value)) {
            return 0.0;
        }

        double number = extractNumber(value);
        String unit = extractUnit(value);

        switch (UNIT_NAMES.indexOf(unit)) {
            case 0:
                return number * 72.0;
            case 1:
                return number;
            // The cm case (index 2) falls to the default.
            case 3:
                return number * 12.0;
            case 4:
                return number * 0.75;
            case 5:
                // This is 72 / 25.4 points per millimetre. The default uses ten times that per
                // centimetre.
                return number * 2.834645669291339;
            default:
                return number * 28.34645669291339;
        }
    }

    static int toIntPoints(String value) {
        return NodeUtils.pointsToInt(LengthUnits.toPoints(value));
    }

    /**
     * Extracts a width in the {@code <n>*} format.
     */
    static int parseRelativeWidth(String value) {
        // For example, "3*" gives 3. Integer.MIN_VALUE marks a value without the star.
        if (!value.endsWith("*")) {
            return Integer.MIN_VALUE;
        }

        return IntParser.parseInt(MessageFormatter.trimEnd(value, '*'));
    }

    /**
     * Parses a value in the form of a percentage.
     */
    static double parsePercent(String value) {
        // For example, "50%" gives 50.0. A value without "%" gives NaN.
        if (value.endsWith("%")) {
            return IntParser.parseDouble(value.replace("%", ""));
        }

        return Double.NaN;
    }

    /**
     * Applies a length from the XML reader: a percentage goes to the descriptor,
     * any other value is stored in the collection as an integer length.
     */
    static void applyLength(String value, TextBoxProperties descriptor, RunAttrCollection collection,
            int mappingId) {
        if (value.endsWith("%")) {
            // A percentage is stored as a plain number via setRotation, not converted to a length.
            descriptor.setRotation(IntParser.parseDouble(value.replace("%", "")));
        } else {
            collection.set(mappingId, LengthUnits.toIntLength(value));
        }
    }

    /**
     * Parses a length value. Understands dimensionless inputs.
     */
    static int toIntLength(String input) {
        // When no measurement unit is present, the length is expressed in points.
        if (IntParser.isNumber(input)) {
            // For example, "12" is read as "12pt".
            input = MessageFormatter.format("{0}pt", input);
        }

        return NodeUtils.fromPoints(toPoints(input));
    }

    private static String extractUnit(String value) {
        return value.substring(value.length() - 2, value.length() - 2 + 2);
    }

    private static double extractNumber(String value) {
        return IntParser.parseDouble(value.substring(0, 0 + (value.length() - 2)));
    }

    /**
     * Does basic sanity checks on a length string: it needs a number and a known unit.
     */
    static boolean isValidLength(String value) {
        // At least three characters leave room for one character before the two-letter unit, so
        // "pt" alone is rejected. The number part is not checked here.
        if (!(StringUtil2.isNotEmpty(value) && value.length() >= 3)) {
            return false;
        }

        // There are at least 3 characters.
        String units = value.substring(value.length() - 2, value.length() - 2 + 2);

        switch (UNIT_NAMES.indexOf(units)) {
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

    private static final KeywordTable UNIT_NAMES
            = new KeywordTable("in", "pt", "cm", "pc", "px", "mm");
}
