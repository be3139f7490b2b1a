/*
 * Checks that the DrawingML complement colour transform leaves alpha unchanged.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarorel.tika.asp.words.internal.Color2;
import org.junit.jupiter.api.Test;

/** The DrawingML comp colour transform. */
class HueComplementModifierTest {
    @Test
    void complementKeepsAlpha() {
        // The input's first component, 128, is read back as alpha after the transform.
        assertEquals(128, new HueComplementModifier().convertText(new Color2(128, 255, 0, 0)).getAlpha());
    }
}
