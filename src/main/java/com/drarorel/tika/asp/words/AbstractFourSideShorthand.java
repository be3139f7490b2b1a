/*
 * Base for shorthands built from four side longhands, ordered top, right, bottom, left by the
 * getters that subclasses supply. parseTerms widens one to four values to four and hands each slot
 * to its side's ShapeFinder. buildValue reads the four longhand values back into a FourSideValue.
 * Both rely on getSubProperties returning the sides in that fixed order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

abstract class AbstractFourSideShorthand extends AbstractShorthandProperty {
    /**
     * Filled on the first getSubProperties call and reused after that.
     */
    private ShapeFinder[] cachedValues;

    protected AbstractFourSideShorthand(String name) {
        super(name, false);
    }

    @Override
    protected final CssPropertyValue buildValue(PropertySet properties) {
        properties.getCount();
        return new FourSideValue(properties.get(this.getTop().getSourceName()).getValue(), properties.get(this.getRight().getSourceName()).getValue(), properties.get(this.getBottom().getSourceName()).getValue(), properties.get(this.getLeft().getSourceName()).getValue());
    }

    @Override
    protected final PropertySet parseTerms(ValueList values, boolean important) {
        if (values.getCount() != 0 && values.getCount() <= 4) {
            PropertyMapBuilder builder = new PropertyMapBuilder();
            ShapeFinder[] subProperties = this.getSubProperties();
            // expand one to three values into top, right, bottom, left
            if ((values = new ValueList(values)).getCount() == 1) {
                // Example: "1px" becomes [1px, 1px], then [1px, 1px, 1px], then [1px, 1px, 1px,
                // 1px]; "1 2 3" gains a copy of index 1 and becomes [1, 2, 3, 2].
                values.add(values.get(0));
            }

            if (values.getCount() == 2) {
                values.add(values.get(0));
            }

            if (values.getCount() == 3) {
                values.add(values.get(1));
            }

            // Side i is parsed at index i of the widened list, and one failing side rejects the
            // whole shorthand.
            for(int i = 0; i < 4; ++i) {
                RefInt consumed = new RefInt(0);
                PropertySet expanded = subProperties[i].find(values, i, important, consumed);
                consumed.get();
                if (expanded == null) {
                    return null;
                }

                builder.replaceAll(expanded);
            }

            return builder.build();
        } else {
            return null;
        }
    }

    @Override
    protected final ShapeFinder[] getSubProperties() {
        if (this.cachedValues != null) {
            return this.cachedValues;
        } else {
            this.cachedValues = new ShapeFinder[]{this.getTop(), this.getRight(), this.getBottom(), this.getLeft()};
            return this.cachedValues;
        }
    }

    protected abstract ShapeFinder getTop();

    protected abstract ShapeFinder getRight();

    protected abstract ShapeFinder getBottom();

    protected abstract ShapeFinder getLeft();
}
