package com.drarorel.tika.asp.words;

/**
 * Typed views over chart style properties by fixed id. Each getter unboxes its value, so a missing
 * id throws NullPointerException and a value stored under another type throws ClassCastException.
 * The ids must match the ones the property set is filled with. For example, id 35 must hold a
 * Double for getMinValue to work.
 */
final class ChartStyleProperties extends StyleAccessor {
	public ChartStyleProperties(OdfChartPropertySet dataset) {
		super(dataset);
	}

	/**
	 * int , 3D 图表中的深度值。
	 */
	final int getDepth() {
		return ((Integer) getProperty(3)).intValue();
	}

	/**
	 * double , 条形之间的间距。
	 */
	final double getGapWidth() {
		return ((Double) getProperty(4)).doubleValue();
	}

	/**
	 * boolean , 系列是否堆叠绘制。
	 */
	final boolean isStacked() {
		return ((Boolean) getProperty(11)).booleanValue();
	}

	/**
	 * int , 系列的重叠。
	 */
	final int getOverlap() {
		return ((Integer) getProperty(21)).intValue();
	}

	/**
	 * double , 系列线条的宽度。
	 */
	final double getLineWidth() {
		return ((Double) getProperty(26)).doubleValue();
	}

	/**
	 * int , 用于绘制系列中符号（或标记）的符号类型。
	 */
	final int getSymbolType() {
		return ((Integer) getProperty(27)).intValue();
	}

	/**
	 * double , 数值轴的最小值。
	 */
	final double getMinValue() {
		return ((Double) getProperty(35)).doubleValue();
	}

	/**
	 * double , 数值轴的最大值。
	 */
	final double getMaxValue() {
		return ((Double) getProperty(37)).doubleValue();
	}

	/**
	 * int , 轴的刻度线。
	 */
	final int getTickMarks() {
		return ((Integer) getProperty(39)).intValue();
	}

	/**
	 * boolean , 是否反转轴的方向。
	 */
	final boolean isReversed() {
		return ((Boolean) getProperty(43)).booleanValue();
	}

	/**
	 * Returns a value indicating whether to show the grid lines in the chart.
	 */
	final boolean isGridVisible() {
		return ((Boolean) getProperty(58)).booleanValue();
	}

	final boolean isLabelVisible() {
		return ((Boolean) getProperty(59)).booleanValue();
	}

	/**
	 * boolean , 数值轴是否使用对数刻度。
	 */
	final boolean isLogScale() {
		return ((Boolean) getProperty(60)).booleanValue();
	}

	/**
	 * boolean , 轴的刻度是否自动计算。
	 */
	final boolean isAutoScale() {
		return ((Boolean) getProperty(61)).booleanValue();
	}

	final boolean isSmoothed() {
		return ((Boolean) getProperty(65)).booleanValue();
	}
}
