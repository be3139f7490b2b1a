/*
 * Defines stroke-dasharray with DefaultValue.DEFAULT as its default. A lone none keyword maps to
 * that default. Any other non-empty list is accepted only if every term has value type 3, 4, 5 or
 * 7.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class StrokeDashArrayProperty extends AttributeDefinition {
    StrokeDashArrayProperty() {
        super("stroke-dasharray", true, DefaultValue.DEFAULT);
    }

    @Override
    protected final CssPropertyValue parseValue(ValueList values) {
        // An empty list gives null.
        if (values.getCount() != 1 || !values.get(0).matches(CssValue.NONE)) {
            if (values.getCount() > 0) {
                boolean valid = true;
                ValueList lengths = new ValueList();

                for (CssValue item : values) {
                    // One term of any other type rejects the whole list.
                    if (item.getValueType() != 3 && item.getValueType() != 4 && item.getValueType() != 5 && item.getValueType() != 7) {
                        valid = false;
                        break;
                    }

                    // type 7 entries are accepted but not kept
                    if (item.getValueType() != 7) {
                        lengths.add(item);
                    }
                }

                return valid ? new DefaultValue(lengths) : null;
            } else {
                return null;
            }
        } else {
            return DefaultValue.DEFAULT;
        }
    }

    @Override
    final CssDeclaration parse(ValueList values, int index, boolean important, RefInt consumed) {
        // Reports zero values consumed and returns no declaration, whatever the input.
        consumed.set(0);
        return null;
    }
}
