/*
 * Reads and edits a chart element's number format through a provider that owns the format object.
 * Corrections are reported to the chart group when one is given.
 */
package tika.words;

import tika.words.internal.StringUtil;

/**
* 访问和操作图表元素的数字格式。
	 */
public class ChartNumberFormat {

	ChartNumberFormat(INumberFormatProvider provider, ChartGroup chart) {
		this.provider = provider;
		this.chart = chart;
	}

	private void addWarning(int warningType, String description) {
		if (chart != null) {
			chart.setText(268435456, description);
		}
	}

	private INumberFormatProvider provider;
	private ChartGroup chart;

	/**
	 * 继承的数字格式被替换为自己的格式。
	 */
	private void ensureNumFmt() {
		if (provider.isInherited()) {
			this.setNumFmt(new CellFormat2());
		}
	}

	/**
	 * 获取数字格式代码。
	 */
	public String getFormatCode() {
		return getNumFmt() != null ? getNumFmt().getRawFormatCode() : "";
	}

	/**
	 * 设置数字格式代码。
	 */
	public void setFormatCode(String value) {
		// The order is: take an own format first, then unlink (which resets the code to General),
		// then store the real code. A value without text becomes General and a warning is sent.
		ensureNumFmt();

		isLinkedToSource(false);

		if (StringUtil.hasText(value)) {
			getNumFmt().setFormatCode(value);
		} else {
			getNumFmt().setFormatCode("General");
			addWarning(268435456,
					"An empty string is incorrect NumberFormat, changed to General.");
		}
	}

	/**
	 * 获取数字格式是否链接到源。
	 */
	public boolean isLinkedToSource() {
		return isLinked();
	}

	/**
	 * 设置数字格式是否链接到源。
	 */
	public void isLinkedToSource(boolean value) {
		// Linking clears the code to empty, and unlinking sets it to General. A missing format
		// counts as linked, so unlinking creates one first.
		if (isLinked() == value) {
			return;
		}

		ensureNumFmt();
		if (getNumFmt() == null) {
			setNumFmt(new CellFormat2());
		}

		getNumFmt().setLinked(value);
		getNumFmt().setFormatCode(value ? "" : "General");
	}

	private boolean isLinked() {
		return getNumFmt() == null || getNumFmt().isLinked();
	}

	/**
	 * 访问图表数字格式。
	 */
	private CellFormat2 getNumFmt() {
		return provider.getNumFmt_INumberFormatProvider();
	}

	private void setNumFmt(CellFormat2 value) {
		provider.setNumFmt_INumberFormatProvider(value);
	}

}
