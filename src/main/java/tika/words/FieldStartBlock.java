/*
 * Builds a FieldStart of the given field type with a new PropertyCollection2 and inserts it
 * through the builder; getStart returns null until buildBlock has run.
 */
package tika.words;

final class FieldStartBlock implements BlockBuildable {
    private FieldStart start;
    private int fieldType;
    
    FieldStartBlock(int fieldType) {
        this.fieldType = fieldType;
    }
    
    final FieldStart getStart() {
        return this.start;
    }
    
    @Override
    public final void buildBlock(DocumentBuilder builder)
            throws Exception {
        this.start = new FieldStart(
                builder.getDocument(),
                new PropertyCollection2(),
                fieldType);
        
        builder.insertNode(this.start);
    }
}
