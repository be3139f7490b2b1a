/*
 * Non-visual properties variant that reports option type 0 and adds nothing to its base class.
 */
package com.drarorel.tika.asp.words;

/**
 * Fixed option type 0. It adds no state, so copy() reproduces it fully.
 */
final class ConnectorNonVisualProps extends NonVisualPropsBase {
    @Override
    final int getOptionType() {
        return 0;
    }
}
