/*
 * forRatio maps a ratio that DoubleUtil.isZero accepts to a rule that does nothing, and any other
 * ratio to a FixedAspectRule.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * 边界形状规则
 */
abstract class AspectRule {
    public static AspectRule forRatio(float ratio) {
        return DoubleUtil.isZero(ratio) ? new NoAspectRule() : new FixedAspectRule(ratio);
    }

    public abstract void applyRatio(SolverVariable width, SolverVariable height, RenderContext2 renderer);

    public abstract boolean keepsRatio();
}
