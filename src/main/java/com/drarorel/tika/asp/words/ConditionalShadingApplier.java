package com.drarorel.tika.asp.words;

/**
 * Applies the paragraph attributes of a conditional style to the target.
 */
final class ConditionalShadingApplier extends ConditionalStyleBase {

    /**
     * Missing styles, or styles without paragraph attributes, leave the target unchanged.
     */
    @Override
    protected final void applyStyleFlag(int flag) {
        ConditionalStyle style = this.styleOptions
                .getConditionalStyle(flag);

        if (style == null) {
            return;
        }
        if (style.hasParaAttrs()) {
            style.getParaAttrs().copyAllTo(this.target);
        }
    }
}
