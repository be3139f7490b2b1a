/*
 * Holds two flags for one border: whether it is visible and whether it is inherited.
 */
package tika.words;

final class BorderFlags {
	boolean visible, inherited;
}
