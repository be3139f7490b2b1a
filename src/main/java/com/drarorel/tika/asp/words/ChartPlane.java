/*
 * Declares what a chart plane offers its callers: resetting its state, computing long offsets from
 * x and y, per-series values and indices, setting bounds, layout, applyLayout and render, text
 * measuring, and read-only geometry. That geometry covers surface, root, offsets, size, scale,
 * padding, spacing, rotation, row and column counts and the minimum and maximum values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * The computation and layout steps (setBounds, layout, applyLayout, render, reset and the offset
 * and series methods) may throw checked exceptions. The plain getters, getSlot, getSlotAt,
 * getSeriesIndices and containsNode cannot throw them.
 */
interface ChartPlane {
	void reset() throws Exception;

	long computeOffset(double x, double y) throws Exception;

	/**
	 * Differs from computeOffset only by the extra round flag.
	 */
	long computeOffsetRounded(double x, double y, boolean round) throws Exception;

	long[] getSeriesValues(ChartSeries series) throws Exception;

	int[] getSeriesIndices(ChartSeries series);

	long getRangeLimit() throws Exception;

	void setBounds(float left, float top, float width, float height) throws Exception;

	void layout() throws Exception;

	void applyLayout() throws Exception;

	void render() throws Exception;

	RectF getSurface();

	Transform getSlot(int row, int column);

	Transform getSlotAt(int index);

	float measureText(int index, int start, int end) throws Exception;

	boolean containsNode(RectF bounds);

	RectF getRoot();

	float getOffsetX();

	float getOffsetY();

	float getWidth();

	float getHeight();

	float getScaleX();

	float getScaleY();

	int getColumnCount();

	float getPadding();

	float getSpacing();

	long getTimestamp();

	Perspective3D getLayoutInfo();

	float getRotation();

	int getIndex();

	int getRowCount();

	ChartValuePoint[] getSections() throws Exception;

	float getMinValue();

	float getMaxValue();
}
