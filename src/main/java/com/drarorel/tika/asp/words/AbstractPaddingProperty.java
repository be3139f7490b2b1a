/*
 * Shared base for the per-side padding descriptors: it rejects negative or non-length values and
 * turns one CSS term into a size as a double. Subclasses call tryReadValue and apply the result
 * only when it reports success, so an unresolvable size never reaches a setter.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefDouble;

abstract class AbstractPaddingProperty extends PropertyDescriptor {
private boolean percentAllowed;

    protected AbstractPaddingProperty(String name, boolean allowPercent) {
        super(name, false, CssValue.ZERO);
        this.percentAllowed = allowPercent;
    }

    /**
     * Yields 0 unless the declaration holds exactly one term, and also when that single term
     * cannot be resolved.
     */
    static double readPaddingValue(CssPropertyValue declaration) {
        double padding = 0;
        if (declaration.getCount() == 1) {
            RefDouble paddingRef = new RefDouble(0);
            tryReadValue(declaration.getFirstTerm(), paddingRef);
            padding = paddingRef.get();
        }

        return padding;
    }

    protected static boolean tryReadValue(CssValue term, RefDouble val) {
        double value = StyleValueHelper.resolveSize(term);

        // -Double.MAX_VALUE marks a size that could not be resolved
        boolean isUnspecified = com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(value, -Double.MAX_VALUE);
        if (!isUnspecified) {
            val.set(value);
            return true;
        }

        val.set(0);
        return false;
    }

    @Override
    protected final boolean accepts(CssValue value) {
        boolean valid = value.getValueType() == 5 || value.isLength(this.percentAllowed);
        return valid && value.getNumericValue() >= 0;
    }
}
