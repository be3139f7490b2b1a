/*
 * Carries seven optional values for one item, two Long fields, a Double, a Boolean and three
 * strings, each with a plain getter and setter that store and return it without checks. Every
 * field is boxed, so null stands for a value never set, and a caller unboxing one must check
 * first, since unboxing null throws NullPointerException.
 */
package com.drarorel.tika.asp.words;

final class ItemInfo {

    private Long count;
    private Long total;
    private String label;
    /**
     * Kept apart from count and total; setRatio stores any value and nothing recomputes it from
     * them.
     */
    private Double ratio;
    private String name;
    private String description;
    private Boolean enabled;

    public final Long getCount() {
        return count;
    }

    public final void setCount(Long value) {
        count = value;
    }

    public final Long getTotal() {
        return total;
    }

    public final void setTotal(Long value) {
        total = value;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String value) {
        label = value;
    }

    public final Double getRatio() {
        return ratio;
    }

    public final void setRatio(Double value) {
        ratio = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String value) {
        description = value;
    }

    public final Boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(Boolean value) {
        enabled = value;
    }
}
