/*
 * Mutable holder for one field's boundary spans (start, separator, end and result), their indices,
 * field range, bookmark reference, flags and lock state. Nothing is derived except two things: the
 * lock state, copied from the start span when the object is built, and whether a result index has
 * been set.
 */
package tika.words;

final class FieldProperties {

	/**
	 * Lock state can later be overridden through setLocked.
	 */
	public FieldProperties(Span start) {
		m_locked = start.isLocked();
	}

	/**
	 * 域属性
	 */
	private Span m_startNode, m_endNode, m_separatorNode;
	/**
	 * Only m_resultIndex gets a sentinel: Integer.MIN_VALUE means unset. The start and end indices
	 * default to 0, which cannot be told apart from a real zero.
	 */
	private int m_startIndex, m_endIndex, m_resultIndex = Integer.MIN_VALUE;
	private FieldRange m_fieldRange;
	private Shape2 m_bookmarkRef;

	private Span m_resultNode;
	final Span getStartNode() {
		return m_startNode;
	}

	final void setStartNode(Span m_startNode) {
		this.m_startNode = m_startNode;
	}

	final Span getSeparatorNode() {
		return m_separatorNode;
	}

	final void setSeparatorNode(Span m_separatorNode) {
		this.m_separatorNode = m_separatorNode;
	}

	final Span getEndNode() {
		return m_endNode;
	}

	final void setEndNode(Span m_endNode) {
		this.m_endNode = m_endNode;
	}

	final int getStartIndex() {
		return m_startIndex;
	}

	final void setStartIndex(int m_startIndex) {
		this.m_startIndex = m_startIndex;
	}

	final int getEndIndex() {
		return m_endIndex;
	}

	final void setEndIndex(int m_endIndex) {
		this.m_endIndex = m_endIndex;
	}

	final int getResultIndex() {
		return m_resultIndex;
	}

	final void setResultIndex(int m_resultIndex) {
		this.m_resultIndex = m_resultIndex;
	}

	/**
	 * For example, setResultIndex(0) makes this true, and passing Integer.MIN_VALUE makes it false
	 * again.
	 */
	final boolean hasResultIndex() {
		return m_resultIndex != Integer.MIN_VALUE;
	}

	final Span getResultNode() {
		return m_resultNode;
	}

	final void setResultNode(Span m_resultNode) {
		this.m_resultNode = m_resultNode;
	}

	final Shape2 getBookmarkRef() {
		return m_bookmarkRef;
	}

	final void setBookmarkRef(Shape2 m_bookmarkRef) {
		this.m_bookmarkRef = m_bookmarkRef;
	}

	final FieldRange getFieldRange() {
		return m_fieldRange;
	}

	final void setFieldRange(FieldRange m_fieldRange) {
		this.m_fieldRange = m_fieldRange;
	}

	final int getFlags() {
		return m_flags;
	}

	final void setFlags(int m_flags) {
		this.m_flags = m_flags;
	}

	/**
	 * 域是否被锁定
	 */
	final boolean isLocked() {
		return m_locked;
	}

	final void setLocked(boolean locked) {
		m_locked = locked;
	}

	private int m_flags;
	private boolean m_locked;
}
