/*
 * Holds a text span between a start and an end position, built through the base span constructor.
 */
package tika.words;

final class FindRange extends TextSpan {
	FindRange(int startPos, int endPos, DataRecord provider) {
		super(startPos, endPos);
	}
}
