/*
 * A GenericBase of FontKey elements, built only through a size.
 */
package tika.words.internal;

final class CellRow extends GenericBase<FontKey> {
    CellRow(int size) {
        super(size);
    }
}
