/*
 * The text is passed to CssValue with value type 0 and also kept in its own field, which getValue
 * returns.
 */
package com.drarorel.tika.asp.words;

/**
 * A CSS keyword term (value type 0), such as "none" or "bold". It is written as its bare text.
 */
final class StringValue extends CssValue {
    private String text;

    StringValue(String text) {
        super(0, text);
        this.text = text;
    }

    final String getValue() {
        return this.text;
    }
}
