/*
 * Lays out the child nodes along a path, with breaking set by the breakpoint option, then scales
 * and positions them. resolveMarkers captures the scale variable and collectText fills
 * layoutParams. runPrimary builds breakLayout, and every later hook dereferences it, so runPrimary
 * must run first. Scale and extent suggestions go back through the relation resolver, and
 * finishPass writes each node's final offset.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.RectF;

final class BreakpointLineLayout extends IterativeLayout {

	public BreakpointLineLayout(RenderContext2 cm) {
		super(cm);
	}

	@Override
	public final void resolveMarkers() {
		super.resolveMarkers();
		// The stored scale variable is read by runPrimary and applyScale, so this must run before
		// either.
		scale = getAnimations().getIndexed(30);
		getAnimations().getIndexed(1);
		getAnimations().getIndexed(4);
		getAnimations().getIndexed(15);
	}

	@Override
	public final void collectText(OrderedMap<String> opts) {
		layoutParams.applyOptions(opts);
	}

	// An unbounded size only allows layout in breakpoint mode 1.
	@Override
	protected final boolean shouldLayout() {
		// getSize packs two floats: the int cast keeps the low 32 bits as the first axis, and
		// unpackY reads the second; either being infinite counts as unbounded.
		boolean infinite = Float.isInfinite(Float.intBitsToFloat((int) getSize()))
				|| Float.isInfinite(FloatUtil.unpackY(getSize()));
		if (isOtherBreakType() && infinite) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isOtherBreakType() {
		return layoutParams.getBreakpoint() != 1;
	}

	@Override
	protected final void runPrimary() {
		float scale = this.scale.getValue();
		// The walker starts from the current scale value and the container size mapped into flow
		// coordinates; the child count matters only for breakpoint 0.
		breakLayout = createBreakLayout(layoutParams.getFlowDirection().mapStart(getSize()), getChildNodes().size(), scale);
		for (AnimationNode node : getChildNodes()) {
			LayoutNode n = new LayoutNode(node, layoutParams.getFlowDirection().mapStart(node.getExtent()));
			breakLayout.extend(n);
		}
	}

	@Override
	protected final boolean isDone() {
		return breakLayout.getPath().computeBounds().isEmpty();
	}

	@Override
	protected final boolean needsRetry() {
		return breakLayout.isScaledDown();
	}

	@Override
	protected final void runSecondary() {
		applyScale(breakLayout.getPath().getScale());
		registerLines(breakLayout);
	}

	@Override
	protected final void finishPass() {
		positionRuns(breakLayout.getPath());
	}

	@Override
	protected final long resultValue() {
		return computeEndOffset(breakLayout.getPath());
	}

	private void applyScale(float scale) {
		// This multiplies rather than replaces: with the variable at 0.8 and a path scale of 0.5,
		// the resolver is offered 0.4.
		getContext().getRelationResolver().suggestValue(this.scale.getValue() * scale, this.scale);
	}

	private PathWalker createBreakLayout(long rcp, int linesLength, float scale) {
		// Breakpoint 1 gives an unbounded walker. Breakpoint 0 caps it at the ceiling square root
		// of the child count, so 10 children give 4. Breakpoint 2 uses the fixed value from the
		// options. Any other value throws.
		switch (layoutParams.getBreakpoint()) {
		case 1:
			return new ExpandingPathWalker(rcp, layoutParams.getContDirection(), layoutParams.getOffset(), scale);
		case 0:
			return new BoundedPathWalker(rcp, layoutParams.getContDirection(), layoutParams.getOffset(), scale,
					ceilSqrt(linesLength));
		case 2:
			return new BoundedPathWalker(rcp, layoutParams.getContDirection(), layoutParams.getOffset(), scale,
					layoutParams.getBkPtFixedVal());
		default:
			throw new IllegalStateException("Unexpected breakpoint parameter.");
		}
	}

	/**
	 * Linear search for the smallest i with i*i >= len; a len of zero or less returns 1.
	 */
	private static int ceilSqrt(int len) {
		for (int i = 1; i <= len; i++) {
			if (len <= i * i) {
				return i;
			}
		}
		return 1;
	}

	private void registerLines(PathWalker pathWalker) {
		for (LayoutNode ent : pathWalker.getPath().getItems()) {
			long ext = layoutParams.getFlowDirection().mapEnd(ent.getPackedExtent());
			getContext().getRelationResolver().suggestExtent(ext, ent.getNode());
		}
	}

	private void positionRuns(Path path) {
		RectF bbox = path.computeBounds();
		bbox = layoutParams.getFlowDirection().transform(bbox);
		// The bounds origin is negated so that adding it moves the layout to start at zero: bounds
		// at (-5, 3) give an offset of (5, -3).
		long offs = FloatUtil.packFloats(-bbox.getX(), -bbox.getY());
		NodeAlignment align = layoutParams.getFlowDirection().alignmentFor(layoutParams.getNodeHorzAlign(),
				layoutParams.getNodeVertAlign());
		for (LayoutSegment seg : path.getSnakes()) {
			for (LayoutNode ent : seg.getNodes()) {
				// Overflowing nodes get no new offset and keep their previous one.
				if (ent.isOverflowing()) {
					continue;
				}
				RectF nodeBounds = new RectF(ent.getPacked(), ent.getPackedExtent());
				// Nodes are aligned within their segment's height while still in flow coordinates,
				// then transformed and grown against the overall bounds.
				nodeBounds = align.align(nodeBounds, seg.getBounds().getHeight());
				nodeBounds = layoutParams.getFlowDirection().transform(nodeBounds);
				nodeBounds = layoutParams.getGrowDirection().grow(nodeBounds, bbox);
				nodeBounds = new RectF(
						FixedPoint.pack(nodeBounds.getX() + Float.intBitsToFloat((int) offs),
								nodeBounds.getY() + FloatUtil.unpackY(offs)),
						nodeBounds.getSize());
				ent.getNode().setOffset(nodeBounds.getLocation());
			}
		}
	}

	private long computeEndOffset(Path path) {
		RectF bbox = path.computeBounds();
		bbox = layoutParams.getFlowDirection().transform(bbox);
		// Only the size of the transformed bounds is returned, not its location.
		return bbox.getSize();
	}

	@Override
	public final void onTime(long timepoint) {
		// Aligns this layout's own extent inside a rectangle at the origin whose size is
		// timepoint, and takes the aligned location as the offset.
		RectF where = layoutParams.getLayoutData().align(getExtent(), new RectF(0L, timepoint));
		setOffset(where.getLocation());
	}

	private LayoutOptions layoutParams = new LayoutOptions();
	private PathWalker breakLayout;
	private SolverVariable scale;
}
