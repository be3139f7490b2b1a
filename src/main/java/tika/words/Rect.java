/*
 * Mutable holder of four integer edges, each defaulting to zero.
 */
package tika.words;

final class Rect
{
	int left;
	int right;
	int top;
	int bottom;
}
