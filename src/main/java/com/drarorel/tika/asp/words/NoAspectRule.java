/*
 * Rule for a zero ratio: it reports no kept ratio and leaves both variables untouched.
 */
package com.drarorel.tika.asp.words;

final class NoAspectRule extends AspectRule {
    @Override
    public final boolean keepsRatio() {
        return false;
    }

    @Override
    public final void applyRatio(SolverVariable hRatio, SolverVariable vRatio, RenderContext2 renderer) {
    }
}
