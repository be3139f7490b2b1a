/*
 * Inserts the stored shape at the field end, between opening a handle on the field's host and
 * disposing it in finally. A null shape inserts nothing, but the handle is still opened and
 * closed.
 */
package tika.words;

final class ShapeField extends FieldResult {
    private Shape shape;

    ShapeField(Field field, Shape shape) {
        super(field);
        this.shape = shape;
    }

    @Override
    final void apply() throws Exception {
        tika.words.internal.DisposableNode handle = getField().getHost().openHandle();

        try {
            DocumentBuilder builder;

            (builder = new DocumentBuilder(getDocument())).moveTo(getField().getEnd());
            if (shape != null)
                builder.insertNode(shape);
        } finally {
            handle.dispose();
        }
    }
};
