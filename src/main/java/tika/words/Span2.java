/*
 * Holds a start and an end position set once at construction.
 */
package tika.words;

final class Span2
{
	Span2(int start, int end) {
		m_start = start;
		m_end = end;
	}
	final int getStart() {
		return m_start;
	}
	final int getEnd() {
		return m_end;
	}
	private int m_start, m_end;
}
