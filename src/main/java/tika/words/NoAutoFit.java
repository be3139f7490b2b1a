/*
 * A marker with no members, which setFitShapeToText stores when fitting to text is turned off.
 */
package tika.words;

final class NoAutoFit extends CloneableBase {
}
