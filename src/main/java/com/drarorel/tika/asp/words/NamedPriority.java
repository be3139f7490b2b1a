/*
 * A mutable holder that pairs a text label with an integer priority, without validation; until
 * set, the label is null and the priority is 0.
 */
package com.drarorel.tika.asp.words;

final class NamedPriority {
    final String getLabel() {
        return label;
    }

    final void setLabel(String text) {
        label = text;
    }

    final int getPriority() {
        return priority;
    }

    final void setPriority(int num) {
        priority = num;
    }

    private String label;
    private int priority;
}
