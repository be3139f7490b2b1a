package com.drarorel.tika.asp.words;

/**
 * Applies the run attributes of a conditional style to the target.
 */
final class ConditionalBorderApplier extends ConditionalStyleBase {

    /**
     * Missing styles are ignored. Run attributes are applied and then merged into the target.
     */
    @Override
    protected final void applyStyleFlag(int flag) {
        ConditionalStyle style = this.styleOptions
                .getConditionalStyle(flag);

        if (style == null) {
            return;
        }
        if (style.hasRunAttrs()) {
            style.getRunAttrs().copyAllWithDefaultsTo(this.target);

            style.getRunAttrs().mergeTo(this.target);
        }
    }
}
