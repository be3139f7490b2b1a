/*
 * Mutable holder for one ShadingReference, which is null until set.
 */
package com.drarorel.tika.asp.words;

class ElementHolder {
    private ShadingReference element;

    final ShadingReference getElement() {
        return element;
    }

    final void setElement(ShadingReference element) {
        this.element = element;
    }
}
