/*
 * Holds a row style's property collection and repeat count as plain mutable fields with getters
 * and setters; no value is checked here.
 */
package com.drarorel.tika.asp.words;

/**
 * Information about a table row style
 */
class TableRowStyle extends FamilyStyle {
    final PropertyCollection getProperties() {
        return properties;
    }

    final void setProperties(PropertyCollection value) {
        // The collection is stored as given, not copied, so later changes by the caller show
        // through this style.
        properties = value;
    }

    /**
     * Starts null. Readers check it before merging attributes into it.
     */
    private PropertyCollection properties;

    final int getRepeatCount() {
        return repeatCount;
    }

    final void setRepeatCount(int value) {
        repeatCount = value;
    }

    /**
     * Defaults to 0 until set.
     */
    private int repeatCount = 0;
}
