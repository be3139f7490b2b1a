/*
 * Descriptor for page with an auto default, accepting values of type 0 except the inherit keyword.
 */
package com.drarorel.tika.asp.words;

final class PageKeyword extends PropertyDescriptor {
    PageKeyword() {
        super("page", false, CssValue.AUTO);
    }

    @Override
    protected final boolean accepts(CssValue value) {
        if (value.getValueType() == 0 && !value.matches(CssValue.INHERIT)) {
            return true;
        }

        return false;
    }
}
