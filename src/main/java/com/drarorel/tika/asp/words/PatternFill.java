package com.drarorel.tika.asp.words;

/**
 * Fill of type 2 with no state beyond FillBase.
 */
final class PatternFill extends FillBase {

    @Override
    final int getType() {
        return 2;
    }

}
