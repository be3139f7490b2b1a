package com.drarorel.tika.asp.words;

/**
 * Applies the shading and cell attributes of a conditional style to the target.
 */
final class ConditionalFontApplier extends ConditionalStyleBase {

    /**
     * Shading is applied before cell attributes, each only if present. Missing styles are skipped.
     */
    @Override
    protected final void applyStyleFlag(int flag) {
        ConditionalStyle style = this.styleOptions
                .getConditionalStyle(flag);

        if (style == null) {
            return;
        }
        if (style.hasShadingAttrs()) {
            style.getShadingAttrs().copyAllWithDefaultsTo(this.target);
        }
        if (style.hasCellAttrs()) {
            style.getCellAttrs().copyAllWithDefaultsTo(this.target);
        }
    }
}
