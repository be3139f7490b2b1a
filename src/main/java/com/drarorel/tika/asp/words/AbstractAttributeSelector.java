package com.drarorel.tika.asp.words;

abstract class AbstractAttributeSelector extends AbstractTermBase {
    /**
     * Every attribute selector shares specificity (0, 1, 0), the same weight a class selector
     * carries in CSS.
     */
    private static Version SPECIFICITY = new Version(0, 1, 0);

    @Override
    final Version getSpecificity() {
        return SPECIFICITY;
    }
}
