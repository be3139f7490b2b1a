/*
 * Pairs a label with a DateValue. Both are mutable and null until set, with no checks or
 * conversion.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

final class ShadingReference {
    private String label;
    private DateValue shading;

    final String getLabel() {
        return label;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final DateValue getShading() {
        return shading;
    }

    final void setShading(DateValue shading) {
        this.shading = shading;
    }
}
