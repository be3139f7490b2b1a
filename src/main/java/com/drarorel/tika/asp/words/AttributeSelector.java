/*
 * Gives every attribute selector subclass the same fixed specificity, (0, 1, 0), held in one
 * static value.
 */
package com.drarorel.tika.asp.words;

abstract class AttributeSelector extends AbstractTermBase {
    @Override
    Version getSpecificity() {
        return specificity;
    }

    private static Version specificity;

    static {
        specificity = new Version(0, 1, 0);
    }
}
