/*
 * Reports option type 1; all other behavior comes unchanged from NonVisualPropsBase.
 */
package com.drarorel.tika.asp.words;

/**
 * Fixed option type 1. It adds no state, so copy() reproduces it fully.
 */
final class GraphicFrameNonVisualProps extends NonVisualPropsBase {
    @Override
    final int getOptionType() {
        return 1;
    }
}
