/*
 * Reports option type 2; all other behavior comes unchanged from NonVisualPropsBase.
 */
package com.drarorel.tika.asp.words;

/**
 * Fixed option type 2. It adds no state, so copy() reproduces it fully.
 */
final class GroupShapeNonVisualProps extends NonVisualPropsBase {
    @Override
    final int getOptionType() {
        return 2;
    }
}
