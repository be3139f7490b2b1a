/*
 * Typed view of data-point properties. Each getter reads one fixed id, from 40 to 55, and unboxes
 * it. The constructor also wraps the same property set in a DataLabelStyle.
 */
package com.drarorel.tika.asp.words;

final class DataPointStyle extends StyleAccessor {
	public DataPointStyle(OdfChartPropertySet dataset) {
		super(dataset);
		new DataLabelStyle(dataset);
	}

	/**
	 * int , 在图表中绘制的符号的大小。
	 */
	final int getSymbolSize() {
		return ((Integer) getProperty(40)).intValue();
	}

	/**
	 * int , 用于绘制系列中线条的线条样式。
	 */
	final int getLineStyle() {
		return ((Integer) getProperty(48)).intValue();
	}

	/**
	 * int , 系列的填充样式。
	 */
	final int getFillStyle() {
		return ((Integer) getProperty(53)).intValue();
	}

	/**
	 * int , 系列的填充颜色。
	 */
	final int getFillColor() {
		return ((Integer) getProperty(54)).intValue();
	}

	/**
	 * double , 绘图颜色的不透明度。
	 */
	final double getOpacity() {
		return ((Double) getProperty(55)).doubleValue();
	}
}
