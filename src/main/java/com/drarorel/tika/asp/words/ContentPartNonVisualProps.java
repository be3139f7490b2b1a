package com.drarorel.tika.asp.words;

/**
 * Fixed option type 5. It adds no state, so copy() reproduces it fully.
 */
final class ContentPartNonVisualProps extends OptionBase {
    @Override
    final int getOptionType() {
        return 5;
    }
}
