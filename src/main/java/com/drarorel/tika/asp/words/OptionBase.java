package com.drarorel.tika.asp.words;

abstract class OptionBase implements java.lang.Cloneable {
    abstract int getOptionType();

    /**
     * A shallow clone whose effects and format are then replaced by their own copies, so the copy
     * shares neither with the source. Null members stay null.
     */
    final OptionBase copy() {
        OptionBase result = (OptionBase)memberwiseClone();
        if (effects != null) result.setEffects(effects.copy());
        if (format != null) result.setFormat(format.copy());
        return result;
    }

    final FillBase getFormat() {
        return format;
    }
    final void setFormat(FillBase value) {
        format = value;
    }
    private FillBase format;

    final NonVisualDrawingProps getEffects() {
        return effects;
    }
    final void setEffects(NonVisualDrawingProps value) {
        effects = value;
    }
    private NonVisualDrawingProps effects;

    /**
     * The class implements Cloneable, so Object.clone does not throw here. The checked exception
     * is only wrapped.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (java.lang.CloneNotSupportedException e) {
            throw new java.lang.IllegalStateException(e);
        }
    }
}
