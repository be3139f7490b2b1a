/*
 * Reads background-color once, from a property set or a declaration, and later writes it into a
 * Shading. Only a type-2 colour is stored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class ShadingApplier {
    private Color2 color;
    private boolean hasColor;

    ShadingApplier(PropertySet propertySet) {
        this(propertySet.get("background-color"));
    }

    ShadingApplier(CssDeclaration backgroundColorProperty) {
        // No declaration leaves hasColor false, so apply then does nothing.
        if (backgroundColorProperty == null) {
            return;
        }
        backgroundColorProperty.getValue().getCount();
        CssValue nb = backgroundColorProperty.getValue().getFirstTerm();
        if (nb.getValueType() == 2) {
            this.hasColor = true;
            this.color = ((ColorValue) nb).getColor();
        }
    }

    final void apply(Shading shading) {
        if (this.hasColor) {
            shading.setTexture(0);
            shading.setBackgroundPatternColorData(this.color);
        }
    }
}
