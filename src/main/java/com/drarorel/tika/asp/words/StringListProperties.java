/*
 * Adds a list of strings to an effect style reference and copies that list into a separate array
 * when the element is copied.
 */
package com.drarorel.tika.asp.words;

final class StringListProperties extends EffectStyleRef {
    @Override
    final CopyableElement copy() {
        StringListProperties x = (StringListProperties) super.copy();

        // A null array stays null in the copy. Otherwise the copy gets its own array holding the
        // same strings.
        if (values != null) {
            x.values = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                x.values[i] = values[i];
            }
        }

        return x;
    }

    final String[] getValues() {
        return values;
    }

    final void setValues(String[] value) {
        values = value;
    }

    private String[] values;
}
