/*
 * Token for a number with a unit, as LengthParser produces it. It keeps the parsed number, the
 * normalized unit and rebuilt text, while the raw match goes to the base token.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class UnitValue extends Token {
    private double number;
    private String unit;
    private String text;

    UnitValue(String raw, String text, double number, String unit) {
        super(raw, 4);
        StringUtil.isNotEmpty(unit);
        this.number = number;
        this.unit = unit;
        this.text = text;
    }

    final double getNumber() {
        return this.number;
    }

    final String getUnit() {
        return this.unit;
    }

    @Override
    final String getText() {
        // Returns the rebuilt number-plus-unit text, not the raw string passed to the base.
        return this.text;
    }
}
