package com.drarorel.tika.asp.words;

/**
 * Fill of type 1 with no state beyond FillBase.
 */
final class SolidFill extends FillBase {

    @Override
    final int getType() {
        return 1;
    }

}
