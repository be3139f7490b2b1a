/*
 * Reads an aspect rule and an alignment from one string map; both getters return null until load
 * runs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;

/**
 * 布局信息
 */
final class LayoutSpec {
    /**
     * 加载布局信息.
     */
    public final void load(OrderedMap<String> d) {
        // A missing "ar" key defaults to 0.0, which yields the rule that does nothing.
        this.aspectRule = AspectRule.forRatio((float) ValueConverter.getDouble(d, "ar", 0.0));
        this.alignment = Alignment.load(d);
    }

    /**
     * 长宽比
     */
    public final AspectRule getAspectRule() {
        return this.aspectRule;
    }

    private AspectRule aspectRule;

    /**
     * 对齐方式
     */
    public final Alignment getAlignment() {
        return this.alignment;
    }

    private Alignment alignment;
}
