/*
 * Shared logic for shorthand properties whose meaning is a set of sub-property declarations.
 * computeValue expands a value list into those declarations. A lone inherit or initial keyword is
 * handled here; any other input goes to the subclass's parseTerms. combine goes the other way and
 * folds matching longhands in a builder back into one shorthand declaration, using the subclass's
 * buildValue. Both walk getSubProperties in its array order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class AbstractShorthandProperty extends Property {
    protected AbstractShorthandProperty(String name, boolean inherited) {
        super(name, inherited);
    }

    /**
     * An empty value list gives null, and so does a parse that yields no declarations, so callers
     * never receive an empty set.
     */
    @Override
    final PropertySet computeValue(ValueList input, boolean important) {
        PropertySet result;
        if (input.getCount() == 0) {
            result = null;
        } else if (input.getCount() == 1 && input.get(0).matches(CssValue.INHERIT)) {
            PropertyMapBuilder builder = new PropertyMapBuilder();
            ShapeFinder[] subProperties;
            int count = (subProperties = this.getSubProperties()).length;

            for(int i = 0; i < count; ++i) {
                ShapeFinder subProperty;
                PropertySet expanded = (subProperty = subProperties[i]).findFirst(important);
                builder.replaceAll(expanded);
            }

            result = builder.build();
        } else if (input.getCount() == 1 && input.get(0).matches(CssValue.INITIAL)) {
            PropertyMapBuilder builder = new PropertyMapBuilder();
            ShapeFinder[] subProperties;
            int count = (subProperties = this.getSubProperties()).length;

            for(int i = 0; i < count; ++i) {
                ShapeFinder subProperty;
                PropertySet expanded = (subProperty = subProperties[i]).findLast(important);
                if (expanded != null) {
                    builder.replaceAll(expanded);
                }
            }

            result = builder.build();
        } else {
            result = this.parseTerms(input, important);
        }

        if (result != null && result.getCount() != 0) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * True only when at least one sub-property appears in the set and every absent one reports
     * isEnabled false. For example, with four sides where only top is missing and top is enabled,
     * this returns false.
     */
    final boolean containsAll(PropertySet set) {
        ShapeFinder[] subProperties = this.getSubProperties();
        boolean anyFound = false;
        ShapeFinder[] items = subProperties;
        int count = subProperties.length;

        for(int i = 0; i < count; ++i) {
            ShapeFinder subProperty;
            if (set.get((subProperty = items[i]).getSourceName()) != null) {
                anyFound = true;
            } else if (subProperty.isEnabled()) {
                return false;
            }
        }

        return anyFound;
    }

    /**
     * Runs only when every sub-property is in the builder, there are at least two of them, and
     * their important flags and isIdentList results are each all true or all false. Otherwise the
     * builder is left as it was. For example, margin with two of four sides important stays as
     * four longhands.
     */
    void combine(PropertyMapBuilder builder) {
        ShapeFinder[] subProperties = this.getSubProperties();
        ArrayList found = new ArrayList(subProperties.length);
        int identListCount = 0;
        int importantCount = 0;

        for (int i = 0; i < subProperties.length; i++) {
            String name = subProperties[i].getSourceName();
            CssDeclaration property;
            // every sub-property must be present to collapse into the shorthand
            if ((property = builder.get(name)) == null) {
                return;
            }

            NodeUtils.add(found, property);
            if (property.isImportant()) {
                ++importantCount;
            }

            if (property.getValue().isIdentList()) {
                ++identListCount;
            }
        }

        if (found.size() > 1 && (importantCount == 0 || importantCount == found.size()) && (identListCount == 0 || identListCount == found.size())) {
            for (CssDeclaration property : (ArrayList<CssDeclaration>) found) {
                builder.remove(property.getName());
            }

            // The longhands are passed to buildValue in sub-property order, and the new
            // declaration is important exactly when all of them were.
            CssPropertyValue value = this.buildValue(new PropertySet(found));
            builder.replace(new StyleProperty(this.getName(), value, importantCount != 0));
        }
    }

    protected abstract CssPropertyValue buildValue(PropertySet properties);

    protected abstract PropertySet parseTerms(ValueList values, boolean important);

    protected abstract ShapeFinder[] getSubProperties();
}
