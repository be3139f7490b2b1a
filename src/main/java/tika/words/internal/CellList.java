/*
 * A GenericBase of CellRow elements that adds no members.
 */
package tika.words.internal;

final class CellList extends GenericBase<CellRow> {
}
