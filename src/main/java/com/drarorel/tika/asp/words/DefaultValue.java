/*
 * A CssPropertyValue subclass; its shared DEFAULT instance wraps CssValue.NONE through the private
 * constructor.
 */
package com.drarorel.tika.asp.words;

final class DefaultValue extends CssPropertyValue {
    private DefaultValue(CssValue value) {
        super(value);
    }

    DefaultValue(ValueList value) {
        super(value);
    }

    static DefaultValue DEFAULT = new DefaultValue(CssValue.NONE);
}
