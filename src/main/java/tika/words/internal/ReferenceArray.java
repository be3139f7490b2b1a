/*
 * Ordered list of indirect-reference strings written as a PDF array with each entry followed by a
 * space, so references a and b come out as [a b ] and an empty list as [].
 */
package tika.words.internal;

import java.util.ArrayList;

final class ReferenceArray {
    final void writeTo(PdfWriter writer) throws Exception {
        writer.write("[");
        for (int i = 0; i < references.size(); i++) {
            writer.write(references.get(i));
            writer.write(" ");
        }
        writer.write("]");
    }
    private ArrayList<String> references = new ArrayList<String>();

    final void add(String reference) {
        CollectionUtil.addTo(references, reference);
    }

    final int getCount() {
        return references.size();
    }

    final String get(int index) {
        return references.get(index);
    }


}
