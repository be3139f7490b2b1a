/*
 * Bundles three ints and a payload that sort border entries. The constructor sets the fields once,
 * and nothing in the class changes them afterwards.
 */
package com.drarorel.tika.asp.words;

/**
 * Level, group and order plus a payload, combined by the comparators into one weighted number
 * (group first, then level, then order).
 */
final class BorderSortKey {

    /**
     * Argument order is level, group, order, unlike the group-first weighting in the comparators.
     */
    BorderSortKey(int level, int group, int order, Object value) {
        this.level = level;
        this.group = group;
        this.order = order;
        this.value = value;
    }

    final int getLevel() {
        return this.level;
    }

    final int getGroup() {
        return this.group;
    }

    final int getOrder() {
        return this.order;
    }

    /**
     * The payload is returned exactly as passed, neither copied nor checked.
     */
    final Object getValue() {
        return this.value;
    }

    private int level;
    private int group;
    private int order;
    private Object value;
}
