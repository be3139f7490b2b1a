/*
 * Number-tree entry that writes its code followed by an array of StructParent alias names indexed
 * by position.
 */
package tika.words.internal;

final class ObjectArray extends ContentOperator {
    public ObjectArray(int code) {
        super(code);
    }

    private SparseArray<StructParent> items = new SparseArray<StructParent>();

    public final void set(int index, StructParent value) {
        items.set(index, value);
    }

    @Override
    public final void write(PdfWriter writer) throws Exception {
        writer.writeRaw(NumberParser.format(getCode()));
        writer.write("[");
        // Indices up to the key at the last position are written, with gaps filled by null; for
        // example, entries at 0 and 2 give [A null C], and an empty array gives [].
        if (items.getCount() > 0) {
            int last = items.keyAt(items.getCount() - 1);
            for (int i = 0; i <= last; i++) {
                if (items.hasValue(i))
                    writer.write(items.get(i).getAliasName());
                else
                    writer.write("null");
                if (i != last)
                    writer.write(" ");
            }
        }
        writer.write("]");
    }
}
