/*
 * Pairs a style name with an ElementHolder that leads on to a ShadingReference. Both are set
 * independently and may be null.
 */
package com.drarorel.tika.asp.words;

final class StyleReference {
    private String styleName;
    private ElementHolder styleRef;

    final String getStyleName() {
        return styleName;
    }

    final void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    final ElementHolder getStyleRef() {
        return styleRef;
    }

    final void setStyleRef(ElementHolder styleRef) {
        this.styleRef = styleRef;
    }
}
