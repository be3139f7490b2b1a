/*
 * Holds an optional DmlColor and makes copies whose color is duplicated, not shared with the
 * original; an element with no color counts as empty.
 */
package com.drarorel.tika.asp.words;

abstract class CopyableElement implements Cloneable {
    final DmlColor getFormatData() {
        return formatData;
    }

    final void setFormatData(DmlColor formatData) {
        this.formatData = formatData;
    }

    CopyableElement copy() {
        // Field-by-field clone that shares references, so only formatData is replaced below; the
        // class implements Cloneable, so the catch only wraps the checked exception.
        CopyableElement copy = (CopyableElement) memberwiseClone();
        if (this.formatData != null) {
            copy.formatData = this.formatData.copy();
        }
        return copy;
    }

    private DmlColor formatData;

    final boolean isEmpty() {
        return formatData == null;
    }

    private Object memberwiseClone() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
