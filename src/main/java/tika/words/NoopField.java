/*
 * Field result whose apply leaves both the field and the document untouched.
 */
package tika.words;

final class NoopField extends FieldResult {
    NoopField(Field field) {
        super(field);
    }

    @Override
    final void apply() {
    }
};
