package com.drarorel.tika.asp.words;

/**
 * Fixed option type 2. It adds no state, so copy() reproduces it fully.
 */
final class OptionType2 extends OptionBase {
    @Override
    final int getOptionType() {
        return 2;
    }
}
