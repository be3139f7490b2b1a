/*
 * Inserts a field's closing nodes through a DocumentBuilder: a separator only when
 * FieldTypes.kindOf gives kind 2, then an end node told whether that separator exists, so the
 * separator step must run first. Both nodes stay readable through the getters afterwards.
 */
package tika.words;

final class FieldBlockBuilder implements BlockBuildable {
    FieldBlockBuilder(int fieldType) {
        this.fieldType = fieldType;
    }

    final FieldSeparator getSeparator() {
        return separator;
    }

    final FieldEnd getEnd() {
        return end;
    }

    @Override
    public final void buildBlock(DocumentBuilder builder) throws Exception {
        insertSeparator(builder);
        insertEnd(builder);
    }

    private void insertSeparator(DocumentBuilder builder) throws Exception {
        // Kinds 0 and 1 clear the separator; any other kind throws before the end node is
        // inserted.
        switch (FieldTypes.kindOf(fieldType)) {
            case 0:
            case 1:
                separator = null;
                return;
            case 2:
                this.separator = new FieldSeparator(builder.getDocument(), new RunProperties2(), fieldType);
                builder.insertNode(separator);
                return;
        }
        throw new IllegalArgumentException();
    }

    private void insertEnd(DocumentBuilder builder) throws Exception {
        end = new FieldEnd(builder.getDocument(), new RunProperties2(), fieldType, separator != null);
        builder.insertNode(end);
    }

    private FieldSeparator separator;
    private FieldEnd end;
    private int fieldType;
}
