/*
 * Enforces a fixed width-to-height ratio by constraining whichever side exceeds it.
 */
package com.drarorel.tika.asp.words;

final class FixedAspectRule extends AspectRule {
    /**
     * 初始化
     */
    public FixedAspectRule(float ratio) {
        this.ratio = ratio;
    }

    private float ratio;

    @Override
    public final boolean keepsRatio() {
        return true;
    }

    @Override
    public final void applyRatio(SolverVariable hRatio, SolverVariable vRatio, RenderContext2 renderer) {
        // Infinite sides are left unconstrained.
        if (Float.isInfinite(hRatio.getValue()) || Float.isInfinite(vRatio.getValue())) {
            return;
        }

        // With ratio 2, width 100 and height 30: 100 > 60, so width is constrained to 60. With
        // height 80 instead, height is constrained to 100 / 2 = 50.
        if (hRatio.getValue() > vRatio.getValue() * this.ratio) {
            renderer.getRelationResolver().constrain(vRatio.getValue() * this.ratio, hRatio);
        } else {
            renderer.getRelationResolver().constrain(hRatio.getValue() / this.ratio, vRatio);
        }
    }
}
