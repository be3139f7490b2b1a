/*
 * Describes background-repeat, which defaults to repeat and accepts only repeat, repeat-x,
 * repeat-y and no-repeat; anything else is rejected.
 */
package com.drarorel.tika.asp.words;

final class BackgroundRepeatProperty extends PropertyDescriptor {
    BackgroundRepeatProperty() {
        super("background-repeat", false, CssValue.REPEAT);
    }

    @Override
    protected final boolean accepts(CssValue nb) {
        if (nb.matches(CssValue.REPEAT) || nb.matches(CssValue.REPEAT_X) || nb.matches(CssValue.REPEAT_Y) || nb.matches(CssValue.NO_REPEAT)) {
            return true;
        }
        return false;
    }
}
