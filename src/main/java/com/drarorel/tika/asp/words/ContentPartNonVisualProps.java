/*
 * Non-visual properties variant that reports option type 5 and adds nothing to its base class.
 */
package com.drarorel.tika.asp.words;

/**
 * Fixed option type 5. It adds no state, so copy() reproduces it fully.
 */
final class ContentPartNonVisualProps extends NonVisualPropsBase {
    @Override
    final int getOptionType() {
        return 5;
    }
}
