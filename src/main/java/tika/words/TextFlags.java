/*
 * Holds the two switches that RangeTextExtractor reads.
 */
package tika.words;

final class TextFlags {
    public TextFlags() {
    }

    final boolean getIncludeFields() {
        return this.includeFields;
    }

    final void setIncludeFields(boolean value) {
        this.includeFields = value;
    }

    final boolean getIncludeHidden() {
        return this.includeHidden;
    }

    final void setIncludeHidden(boolean value) {
        this.includeHidden = value;
    }

    /**
     * By default, field nesting is not tracked and hidden text is included.
     */
    private boolean includeFields = false;
    private boolean includeHidden = true;
}
