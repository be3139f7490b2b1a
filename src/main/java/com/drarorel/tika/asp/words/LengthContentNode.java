/*
 * A Token passed 4 as its kind, holding a parsed number and its unit. The original matched text
 * goes to Token, while getText returns the adjusted text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Describes a length: a number with its unit.
 */ 
final class LengthContentNode extends Token {

    private double value;
    private String unit;
    private String text;

    /**
     * Here the original is the raw regex match, and the adjusted text is the number followed by
     * the unescaped unit, as LengthElementParser builds them.
     */
    LengthContentNode(String original, String adjusted, double value, String units) {
        super(original, 4);
        MessageFormatter.isNullOrEmpty(units);

        this.value = value;
        this.unit = units;
        this.text = adjusted;
    }

    final double getValue() {
        return value;
    }

    final String getUnit() {
        return unit;
    }
    
    @Override
    final String getText() {
        return text;
    }
}
