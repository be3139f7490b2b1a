/*
 * Holds three optional formats, any of which may be null; copy duplicates each one that is
 * present, and isEmpty reports whether none is set.
 */
package tika.words;

final class ErrorBars implements Cloneable {

    /**
     * clone() copies only the references, so each non-null format is replaced with its own copy to
     * keep the clone from sharing it with this object; null fields stay null in the clone.
     */
    final ErrorBars copy() {
        var clone = (ErrorBars) memberwiseClone();
        if (lineFormat != null) {
            clone.lineFormat = lineFormat.copy();
        }
        if (fillFormat != null) {
            clone.fillFormat = fillFormat.copy();
        }
        if (effectFormat != null) {
            clone.effectFormat = effectFormat.copy();
        }
        return clone;
    }

    final AbstractColor getLineFormat() {
        return lineFormat;
    }

    final void setLineFormat(AbstractColor value) {
        lineFormat = value;
    }

    final AbstractColor getFillFormat() {
        return fillFormat;
    }

    final void setFillFormat(AbstractColor value) {
        fillFormat = value;
    }

    final AbstractColor getEffectFormat() {
        return effectFormat;
    }

    final void setEffectFormat(AbstractColor value) {
        effectFormat = value;
    }

    /**
     * True only when all three formats are null; setting any one of them to a non-null value makes
     * it false.
     */
    public final boolean isEmpty() {
        return lineFormat == null && fillFormat == null && effectFormat == null;
    }

    private AbstractColor lineFormat;
    private AbstractColor fillFormat;
    private AbstractColor effectFormat;

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

}
