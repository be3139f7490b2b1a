/*
 * Supplies the run properties NodeUtils.getRunProperties reads from the field's start node with
 * argument 1, looking the start up again on each call.
 */
package tika.words;

final class FieldRangeProvider implements StyleSupplier {
    FieldRangeProvider(Field field) {
        this.field = field;
    }

    @Override
    public final RunProperties2 getRange() {
        FieldStart start = field.getStart();
        return NodeUtils.getRunProperties(start, 1);
    }

    private Field field;
}
