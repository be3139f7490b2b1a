/*
 * PDF /Pages node listing the page references added through addKid; /Count is written as the
 * number of kids, the same value getCount() returns.
 */
package tika.words.internal;

public final class PageTree extends PdfObject {
    PageTree(WriterContext context) {
        super(context);
    }

    private ReferenceArray kids = new ReferenceArray();

    final void addKid(String name) {
        kids.add(name);
    }

    final String getFirstKid() {
        // Returns an empty string rather than failing when no page has been added.
        if (kids.getCount() == 0)
            return "";
        return kids.get(0);
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        writer.write("<<");
        writer.writeEntry("/Type", "/Pages");
        writer.writeIntEntry("/Count", kids.getCount());
        writer.write("/Kids");
        kids.writeTo(writer);
        writer.write(">>");
    }

    final int getCount() {
        return kids.getCount();
    }
}
