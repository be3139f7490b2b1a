/*
 * Base type for a test on attribute value text, with its rendered text.
 */
package com.drarorel.tika.asp.words;

abstract class AttributeValueTest {
    protected AttributeValueTest() {
    }

    abstract boolean matches(String value);

    abstract String getText();
}
