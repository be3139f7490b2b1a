/*
 * Base for readers that step through indexed entries by position. init places a cursor at a start
 * position, and processAt hands each consecutive entry at the given position to the subclass's
 * process, advancing but never past the last entry. init must run first, because the other methods
 * use the cursor it creates.
 */
package tika.words;

import tika.words.internal.IndexCursor;
import tika.words.internal.IndexSource;

abstract class PositionedReader {

    final void init(DocumentLoader document, IndexSource source, int position) {
        this.document = document;
        this.cursor = source.createCursor(position);
    }

    final int getPosition() {
        return this.cursor.getPosition();
    }

    /**
     * Processes every entry located at the given position.
     */
    final void processAt(int position) throws Exception {
        while (this.cursor.getPosition() == position) {
            process(document, this.cursor.getIndex());
            if (this.cursor.isLast()) {
                break;
            }
            this.cursor.moveNext();
        }
    }

    protected abstract void process(DocumentLoader document, int targetIndex) throws Exception;

    private IndexCursor cursor;
    private DocumentLoader document;

}
