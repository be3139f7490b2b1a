/*
 * Represents a color named by a stored text value plus transforms. It produces no base color of
 * its own and compares and hashes on the value together with the inherited state.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ValueColor extends DmlColor {

    @Override
    public final DmlColor copy() {
        // The copy shares the value string and gets the transforms through copyTransformsTo.
        ValueColor color = new ValueColor();
        color.value = value;

        copyTransformsTo(color);

        return color;
    }

    @Override
    protected final com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext ctx) {
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // value is compared with NodeUtils.areEqual only after super.equals accepts obj.
        if (!super.equals(obj))
            return false;

        ValueColor color = (ValueColor) obj;

        return NodeUtils.areEqual(color.value, value);
    }

    @Override
    public final int hashCode() {
        // A null value contributes 0, so two colors with null values and equal base state hash
        // alike.
        return super.hashCode() ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public final int getKind() {
        return 7;
    }

    private String value;

    final String getValue() {
        return value;
    }

    final void setValue(String value) {
        this.value = value;
    }
}
