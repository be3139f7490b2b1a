package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.OrderedMap;

final class LayoutOptions {
	/**
	 * Keys missing from d keep their current values, except bkPtFixedVal, which is reread every
	 * call with default 2 and range 1 to 32766. An unknown grDir or flowDir key throws
	 * IllegalStateException.
	 */
	public final void applyOptions(OrderedMap<String> d) {
		if (d.containsKey("bkpt"))
			this.breakpoint = Alignments.parseBreakpoint(d.get("bkpt"));
		this.bkPtFixedVal = NodeUtils.getIntInRange(d, "bkPtFixedVal", 2, 1, 32766);
		if (d.containsKey("off"))
			this.offset = Alignments.parseOffset(d.get("off"));
		if (d.containsKey("contDir"))
			this.contDirection = Alignments.parseContainerDirection(d.get("contDir"));
		if (d.containsKey("grDir"))
			this.growDirection = GrowDirection.forName(d.get("grDir"));
		if (d.containsKey("flowDir"))
			this.flowDirection = FlowDirection.forName(d.get("flowDir"));
		if (d.containsKey("nodeHorzAlign"))
			this.nodeHorzAlign = Alignments.parseHorizontalAlignment(d.get("nodeHorzAlign"));
		if (d.containsKey("nodeVertAlign"))
			this.nodeVertAlign = Alignments.parseVerticalAlignment(d.get("nodeVertAlign"));
		// layoutData is replaced on every call, whatever keys d holds.
		this.layoutData = Alignment.load(d);
	}

	public final int getBreakpoint() {
		return this.breakpoint;
	}

	public final int getBkPtFixedVal() {
		return this.bkPtFixedVal;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final int getContDirection() {
		return this.contDirection;
	}

	public final GrowDirection getGrowDirection() {
		return this.growDirection;
	}

	public final FlowDirection getFlowDirection() {
		return this.flowDirection;
	}

	public final int getNodeHorzAlign() {
		return this.nodeHorzAlign;
	}

	public final int getNodeVertAlign() {
		return this.nodeVertAlign;
	}

	public final Alignment getLayoutData() {
		return this.layoutData;
	}

	private int breakpoint = 1;

	private int bkPtFixedVal = 2;

	private int offset = 1;

	private int contDirection = 1;

	private GrowDirection growDirection = new FixedGrow();

	private FlowDirection flowDirection = new RowFlow();

	private int nodeHorzAlign = 0;

	private int nodeVertAlign = 1;

	private Alignment layoutData;
}
