/*
 * Describes background-position as an x and y pair, both defaulting to the same default position.
 * parse reads one or two terms from a list starting at an index and reports through length how
 * many it used. parseValue builds a BackgroundPositionValue from a list of exactly one or two
 * accepted terms.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class BackgroundPositionProperty extends AttributeDefinition {
    BackgroundPositionProperty() {
        super("background-position", false, new BackgroundPositionValue(CssValue.DEFAULT_POSITION, CssValue.DEFAULT_POSITION));
    }

    @Override
    final CssDeclaration parse(ValueList nd, int index, boolean endExclusive, RefInt length) {
        // Length is reset first, so a null result always reports zero terms used.
        length.set(0);
        if (index >= nd.getCount()) {
            return null;
        }
        CssDeclaration matchedProperty = null;
        // Try a horizontal/vertical pair first, then a single horizontal value
        if (isHorizontalPosition(nd.get(index)) && index + 1 < nd.getCount() && isVerticalPosition(nd.get(index + 1)) && (matchedProperty = createProperty(new ValueList(nd.get(index), nd.get(index + 1)), endExclusive)) != null) {
            length.set(2);
        }
        // Example: "left bottom" uses both terms and sets length 2. "left left" fails the pair,
        // since left is not vertical, and falls back to "left" alone with length 1.
        if (matchedProperty == null && isHorizontalPosition(nd.get(index)) && (matchedProperty = createProperty(new ValueList(nd.get(index)), endExclusive)) != null) {
            length.set(1);
        }
        return matchedProperty;
    }

    @Override
    final CssDeclaration createDefaultValue(boolean defaultIsInOrigin) {
        return new StyleProperty(getName(), new BackgroundPositionValue(CssValue.INITIAL, CssValue.INITIAL), defaultIsInOrigin);
    }

    @Override
    protected final CssPropertyValue parseValue(ValueList nd) {
        BackgroundPositionValue backgroundPositionValue = null;
        switch (nd.getCount()) {
            case 1:
                if (!isHorizontalPosition(nd.get(0))) {
                    return null;
                }
                // A lone horizontal value gets center as its vertical part.
                return new BackgroundPositionValue(nd.get(0), CssValue.CENTER);
            case 2:
                if (isHorizontalPosition(nd.get(0)) && isVerticalPosition(nd.get(1))) {
                    return new BackgroundPositionValue(nd.get(0), nd.get(1));
                }
            // A failed two-term check falls through to here, so any list that is not one or two
            // fitting terms gives null.
            default:
                return backgroundPositionValue;
        }
    }

    private static boolean isHorizontalPosition(CssValue nb) {
        if (nb.getValueType() == 4 || nb.getValueType() == 5 || nb.matches(CssValue.LEFT) || nb.matches(CssValue.CENTER) || nb.matches(CssValue.RIGHT) || nb.getValueType() == 3) {
            return true;
        }
        return false;
    }

    private static boolean isVerticalPosition(CssValue nb) {
        if (nb.getValueType() == 4 || nb.getValueType() == 5 || nb.matches(CssValue.TOP) || nb.matches(CssValue.CENTER) || nb.matches(CssValue.BOTTOM) || nb.getValueType() == 3) {
            return true;
        }
        return false;
    }
}
