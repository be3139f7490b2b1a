/*
 * Mutable set of layout settings for one grid position: its column and row indices, span count,
 * preferred width, wrap, resize and lock switches, width limits, and left and right border
 * accumulators. Setters store values exactly as given with no checks, so callers own their
 * consistency.
 */
package tika.words;

final class LayoutSettings {
	final int getColumnIndex() {
		return m_columnIndex;
	}

	final void setColumnIndex(int m_columnIndex) {
		this.m_columnIndex = m_columnIndex;
	}

	final int getRowIndex() {
		return m_rowIndex;
	}

	final void setRowIndex(int m_rowIndex) {
		this.m_rowIndex = m_rowIndex;
	}

	final int getSpanCount() {
		return m_spanCount;
	}

	final void setSpanCount(int m_spanCount) {
		this.m_spanCount = m_spanCount;
	}

	final PreferredWidth getPreferredWidth() {
		return m_preferredWidth;
	}

	final void setPreferredWidth(PreferredWidth m_preferredWidth) {
		this.m_preferredWidth = m_preferredWidth;
	}

	final boolean isWrapText() {
		return m_wrapText;
	}

	final void setWrapText(boolean m_wrapText) {
		this.m_wrapText = m_wrapText;
	}

	final boolean isResizable() {
		return m_resizable;
	}

	final void setResizable(boolean m_resizable) {
		this.m_resizable = m_resizable;
	}

	final boolean isLocked() {
		return m_locked;
	}

	final void setLocked(boolean m_locked) {
		this.m_locked = m_locked;
	}

	final double getMinWidth() {
		return m_minWidth;
	}

	final void setMinWidth(double m_minWidth) {
		this.m_minWidth = m_minWidth;
	}

	final double getMaxWidth() {
		return m_maxWidth;
	}

	final void setMaxWidth(double m_maxWidth) {
		this.m_maxWidth = m_maxWidth;
	}

	final SizeAccumulator getLeftBorder() {
		return m_leftBorder;
	}

	final void setLeftBorder(SizeAccumulator m_leftBorder) {
		this.m_leftBorder = m_leftBorder;
	}

	final SizeAccumulator getRightBorder() {
		return m_rightBorder;
	}

	final void setRightBorder(SizeAccumulator m_rightBorder) {
		this.m_rightBorder = m_rightBorder;
	}

	/**
	 * Column index.
	 */
	private int m_columnIndex;

	/**
	 * Row index.
	 */
	private int m_rowIndex;

	/**
	 * Defaults to 0 until set, so an unset span count reads as zero rather than one.
	 */
	private int m_spanCount;

	private PreferredWidth m_preferredWidth;

	/**
	 * Text wraps and size may change unless a caller turns these off; the lock starts off.
	 */
	private boolean m_wrapText = true;
	private boolean m_resizable = true;
	private boolean m_locked = false;

	/**
	 * Both width limits start at 0, and nothing keeps the minimum at or below the maximum.
	 */
	private double m_minWidth = 0;
	private double m_maxWidth = 0;
	/**
	 * Border accumulators and preferred width stay null until set, so their getters may return
	 * null.
	 */
	private SizeAccumulator m_leftBorder;
	private SizeAccumulator m_rightBorder;
}
