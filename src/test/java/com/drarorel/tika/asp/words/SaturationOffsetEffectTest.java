/*
 * Checks the DrawingML saturation offset transform on a neutral gray.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarorel.tika.asp.words.internal.Color2;
import org.junit.jupiter.api.Test;

/** The DrawingML satOff colour transform. */
class SaturationOffsetEffectTest {
    @Test
    void grayGetsTheOffsetAloneOnEveryChannel() {
        SaturationOffsetEffect effect = new SaturationOffsetEffect();
        effect.setValue(0.2);
        // Gray 128 with saturation 0.2 at hue 0 is (153, 102, 102).
        Color2 result = effect.convertText(Color2.fromRgb(128, 128, 128));

        // Compared with 128, red rises by 25 while green and blue each fall by 26, so both of
        // those channels end at the same value.
        assertEquals(153, result.getRed());
        assertEquals(102, result.getGreen());
        assertEquals(102, result.getBlue());
    }
}
