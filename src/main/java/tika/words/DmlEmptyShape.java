/*
 * Marker type with no members, detected by DmlTypedShape.hasEmptyContent using instanceof.
 */
package tika.words;

class DmlEmptyShape extends CloneableBase {
}
