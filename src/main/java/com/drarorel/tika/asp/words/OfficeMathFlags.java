/*
 * Reports type 22 and offers five setters, each writing one property key through setOrRemove with
 * the flag as its value.
 */
package com.drarorel.tika.asp.words;

/**
 * 数学标记
 */
final class OfficeMathFlags extends AbstractMathProperties {
    @Override
    final int getMathObjectType() {
        return 22;
    }

    /**
     * Unlike the other setters, this one passes the negated flag as the third argument, so true
     * gives (true, false) for key 15310.
     */
    final void setNoBreakBefore(boolean value) {
        setOrRemove(15310, value, !value);
    }

    final void setWrapIndent(boolean value) {
        setOrRemove(15320, value, value);
    }

    final void setCenterAlign(boolean value) {
        setOrRemove(15330, value, value);
    }

    final void setJustified(boolean value) {
        setOrRemove(15340, value, value);
    }

    final void setFitToWidth(boolean value) {
        setOrRemove(15450, value, value);
    }
}
