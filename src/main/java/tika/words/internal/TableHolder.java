/*
 * Pairs a UniqueSet of objects, created with the holder and returned as is, with a flag that
 * starts false.
 */
package tika.words.internal;

final class TableHolder {
    final UniqueSet<Object> getTable() {
        return table;
    }

    final boolean isFlagged() {
        return flagged;
    }

    final void setFlagged(boolean val) {
        flagged = true;
    }

    private UniqueSet<Object> table = new UniqueSet<Object>();
    private boolean flagged;
}
