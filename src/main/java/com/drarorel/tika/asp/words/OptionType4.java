package com.drarorel.tika.asp.words;

/**
 * Fixed option type 4. It adds no state, so copy() reproduces it fully.
 */
final class OptionType4 extends OptionBase {
    @Override
    final int getOptionType() {
        return 4;
    }
}
