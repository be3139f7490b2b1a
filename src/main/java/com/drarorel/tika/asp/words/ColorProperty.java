/*
 * Base for color properties: no default value, and only value type 2 (read elsewhere as
 * ColorValue) or transparent accepted.
 */
package com.drarorel.tika.asp.words;

abstract class ColorProperty
        extends PropertyDescriptor {

    protected ColorProperty(String name) {
        super(name, false, null);
    }

    @Override
    protected final boolean accepts(CssValue item) {
        return item.getValueType() == 2
                || item.matches(CssValue.TRANSPARENT);
    }
}
