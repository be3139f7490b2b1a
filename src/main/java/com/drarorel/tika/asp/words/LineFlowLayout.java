/*
 * Flows the child nodes into one LayoutLine, fits it to the container size, and spreads the items.
 * collectText fills flowParams, and prepare lets the linear direction set up each child against
 * the container size. runPrimary then builds lineBuilder, which every later hook dereferences, so
 * it must run first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.RectF;

final class LineFlowLayout extends IterativeLayout {

	public LineFlowLayout(RenderContext2 cm) {
		super(cm);
	}

	@Override
	public final void resolveMarkers() {
		super.resolveMarkers();
		getAnimations().getIndexed(30);
	}

	@Override
	public final void collectText(OrderedMap<String> opts) {
		flowParams.readAttributes(opts);
	}

	@Override
	protected final void prepare() {
		for (AnimationNode node : getChildNodes()) {
			flowParams.getLinearDirection().prepareNode(node, getSize(), getContext().getRelationResolver());
		}
	}

	@Override
	protected final void runPrimary() {
		lineBuilder = new LayoutLine(flowParams, getContext().getRelationResolver());
		for (AnimationNode node : getChildNodes()) {
			lineBuilder.add(node);
		}
	}

	@Override
	protected final boolean isDone() {
		return lineBuilder.isEmpty();
	}

	@Override
	protected final boolean needsRetry() {
		// A retry is requested whenever the line's extent does not fit within the container size.
		return !lineBuilder.fitsWithin(getSize());
	}

	@Override
	protected final void runSecondary() {
		// The logged extent is the one before fitTo changes the line; rendering happens only after
		// fitting.
		getContext().getErrorReporter().logScalingAlgorithm(this, lineBuilder.computeExtent(), getSize());
		lineBuilder.fitTo(getSize());
		lineBuilder.render();
	}

	@Override
	protected final void finishPass() {
		lineBuilder.spreadItems();
	}

	@Override
	protected final long resultValue() {
		return lineBuilder.computeExtent();
	}

	@Override
	public final void onTime(long timepoint) {
		// Aligns this layout's own extent inside a rectangle at the origin sized by timepoint, and
		// uses the aligned location as the offset.
		RectF where = flowParams.getLayoutData().align(getExtent(), new RectF(0L, timepoint));
		setOffset(where.getLocation());
	}

	private LayoutStyle flowParams = new LayoutStyle();
	private LayoutLine lineBuilder;
}
