/*
 * Base of the field results: each keeps its field and writes that field's result in apply.
 */
package tika.words;

abstract class FieldResult {
    private Field field;

    protected FieldResult(Field field) {
        this.field = field;
    }

    abstract void apply() throws Exception;

    protected final Document getDocument() {
        return field.getStart().getMainDocument();
    }

    protected final Field getField() {
        return field;
    }
};
