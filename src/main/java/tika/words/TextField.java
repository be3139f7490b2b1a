/*
 * Writes the stored text in bold at the field end with a DocumentBuilder, inside a handle from the
 * field's host whose dispose runs in finally, even if writing throws.
 */
package tika.words;

final class TextField extends FieldResult {
    private String text;

    TextField(Field field, String text) {
        super(field);
        this.text = text;
    }

    @Override
    final void apply() throws Exception {
        tika.words.internal.DisposableNode handle = getField().getHost().openHandle();

        try {
            DocumentBuilder builder;

            (builder = new DocumentBuilder(getDocument())).moveTo(getField().getEnd());
            builder.setBold(true);
            builder.write(text);
        } finally {
            handle.dispose();
        }
    }
};
