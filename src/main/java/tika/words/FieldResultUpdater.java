/*
 * Rebuilds a field's result. If formatting is enabled, the format applier is taken first. The
 * field is then locked, remove(1) is called, and the subclass writes the new result in
 * updateResult. Finally the applier is run on the node at position 1.
 */
package tika.words;

abstract class FieldResultUpdater {
    protected FieldResultUpdater(Field field) {
        this(field, true);
    }

    protected FieldResultUpdater(Field field, boolean applyFormat) {
        this.field = field;
        this.applyFormat = applyFormat;
    }

    final void updateFieldResult() throws Exception {
        FormatApplier applier = this.applyFormat ? this.field
            .getFormat()
            .getFormatInfo()
            .getFormatApplier() : null;
        this.field.setLocked(true);
        this.field.remove(1);
        updateResult();
        if (applier == null)
            return;
        applier.apply(this.field.getNodeAt(1));
    }

    protected abstract void updateResult() throws Exception;

    protected final Field getField() {
        return this.field;
    }

    private Field field;

    private boolean applyFormat;
}
