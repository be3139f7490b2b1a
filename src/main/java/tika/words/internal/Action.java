/*
 * Writes a PDF action dictionary: the fixed /Type and /S entries come first, then each subclass
 * adds its own entries before the dictionary closes.
 */
package tika.words.internal;

abstract class Action {
    final void writeAction(PdfWriter writer) throws Exception {

        writer.write("<<");
        writer.writeEntry("/Type", "/Action");
        writer.writeEntry("/S", "/" + getActionType());
        writeEntries(writer);
        writer.write(">>");
    }

    abstract String getActionType();

    abstract void writeEntries(PdfWriter writer) throws Exception;
}
