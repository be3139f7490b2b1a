/*
 * Holds an axis label's border shape properties, which start as a new ChartShapeProperties, and
 * copies the label with a borders object of its own.
 */
package com.drarorel.tika.asp.words;

/**
 * 界轴标签格式
 */
final class AxisLabelFormat extends BaseNode implements Cloneable {
	/**
	 * 获取当前坐标轴标签格式的一份拷贝
	 */
	final AxisLabelFormat copy() {
		AxisLabelFormat clone = (AxisLabelFormat) this.memberwiseClone();
		// The field-by-field clone shares borders with the original, so a non-null one is replaced
		// by its own copy.
		if (this.borders != null)
			clone.borders = this.borders.copy();
		clone.setExtensions(this.getExtensions());

		return clone;
	}

	/**
	 * 获取坐标轴标签四周边宽模式
	 */
	final ChartShapeProperties getBorders() {
		return this.borders;
	}

	private Object memberwiseClone() {
		try {
			return this.clone();
		}
		catch (CloneNotSupportedException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private ChartShapeProperties borders = new ChartShapeProperties();
}
