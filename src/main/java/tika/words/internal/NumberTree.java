/*
 * PDF number-tree object written as a single /Nums array built from ContentOperator entries keyed
 * by each operator's code. Each operator writes its own key and value into the array. nextNumber
 * is a counter kept here for callers and plays no part in writing.
 */
package tika.words.internal;

final class NumberTree extends PdfObject {
    public NumberTree(WriterContext context) {
        super(context);
    }

    private SparseArray<ContentOperator> entries = new SparseArray<ContentOperator>();

    public final void add(ContentOperator op) {
        // The operator's own code is the sort key, so callers must give each entry a distinct
        // code.
        entries.set(op.getCode(), op);
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        writer.write("<</Nums [");
        for (int i = 0; i < entries.getCount(); i++) {
            ContentOperator op;
            (op = entries.valueAt(i)).write(writer);
            if (i != entries.getCount())
                writer.write(" ");
        }
        writer.write("]>>");
    }

    public final int getNextNumber() {
        return nextNumber;
    }

    public final void setNextNumber(int nextNumber) {
        this.nextNumber = nextNumber;
    }
    private int nextNumber;


}
