/*
 * Replaces a field's result in a fixed order: execute optionally takes a format applier from the
 * field's format, ensures a separator, clears area 1, lets the subclass write the new result into
 * it, then formats area 1 with that applier.
 */
package com.drarorel.tika.asp.words;

abstract class FieldResultCommand {
    private Field field;
    private boolean applyFormat;

    protected FieldResultCommand(final Field field) {
        // The one-argument form always reapplies formatting after the new result is written.
        this(field, true);
    }

    protected FieldResultCommand(final Field field, final boolean applyFormat) {
        this.field = field;
        this.applyFormat = applyFormat;
    }

    /**
     * The format applier is obtained before the old result is removed. It is applied to area 1
     * only after executeOperation has written the new result.
     */
    final void execute()
            throws Exception {
        FieldFormatApplier nodeVisitor = this.applyFormat ? this.field.getFormat().buildFormatters().getFormatApplier() : null;

        // The separator is ensured before area 1 is removed, so the new result has a place to go.
        this.field.ensureSeparator(true);

        this.field.remove(1);

        executeOperation();

        if (nodeVisitor != null) nodeVisitor.apply(this.field.getAreaRange(1));
    }

    protected abstract void executeOperation()
            throws Exception;

    protected final Field getField() {
        return this.field;
    }
}
