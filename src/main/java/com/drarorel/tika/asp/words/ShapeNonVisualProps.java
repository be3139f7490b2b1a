/*
 * A subclass of NonVisualPropsBase whose only behaviour is reporting option type 4.
 */
package com.drarorel.tika.asp.words;

/**
 * Fixed option type 4. It adds no state, so copy() reproduces it fully.
 */
final class ShapeNonVisualProps extends NonVisualPropsBase {
    @Override
    final int getOptionType() {
        return 4;
    }
}
