package com.drarorel.tika.asp.words;

/**
 * Fill of type 3 with no state beyond FillBase.
 */
final class NonVisualPictureProps extends FillBase {

    @Override
    final int getType() {
        return 3;
    }

}
