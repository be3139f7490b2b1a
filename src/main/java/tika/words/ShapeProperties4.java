/*
 * Wraps a PropertyTable in a record whose type depends on the complex flag and whose header
 * instance carries the property count.
 */
package tika.words;

import tika.words.internal.StreamReader;

/**
 * Contains list of shape properties.
 */
final class ShapeProperties4 extends OfficeArtRecord {
    ShapeProperties4() {
        this(false);
    }

    ShapeProperties4(boolean complex) {
        super (complex ? 61730 : 61451, 3);
    }

    final PropertyTable getProperties() {
        return children;
    }

    @Override
    protected final void readBody(StreamReader reader) throws Exception {
        // Clearing first keeps a repeated read from adding to earlier properties. The header
        // instance gives the number of properties to read.
        children.clear();
        this.children.readProperties(reader, getHeader().getInstance(), getWarningCallback());
    }

    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception {
        getHeader().setInstance(this.children.getCount());
        children.write(writer.getStream());
    }

    private PropertyTable children = new PropertyTable();
}
