/*
 * Concrete NonVisualPropsBase whose only override reports a constant option type.
 */
package com.drarorel.tika.asp.words;

/**
 * Fixed option type 3. It adds no state, so copy() reproduces it fully.
 */
final class PictureNonVisualProps extends NonVisualPropsBase {
    @Override
    final int getOptionType() {
        return 3;
    }
}
