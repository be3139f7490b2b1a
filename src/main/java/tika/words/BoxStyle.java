/*
 * Holds the box layout settings read from an attribute map: breakpoint, fixed value, offset,
 * continue direction, grow and flow directions, node alignments and a sizer. readAttributes
 * replaces a setting only when its key is present, so the instance-initializer defaults survive
 * for absent keys. fixedValue and sizer are the exceptions and are recomputed on every call. The
 * getters then expose the current values.
 */
package tika.words;

import tika.words.internal.AttrMap;

final class BoxStyle {

	/**
	 * Calling this twice merges the two maps, with later keys winning. fixedValue and sizer are
	 * reassigned each time, whatever the map holds.
	 */
	public final void readAttributes(AttrMap<String> attrs) {
		if (attrs.contains("bkpt")) {
			breakpoint = EnumParser.parseBreakpoint(attrs.get("bkpt"));
		}
		
		// This is called whether or not the key is present, so fixedValue comes from
		// NodeUtils.readIntAttribute on every call.
		fixedValue = NodeUtils.readIntAttribute(attrs, "bkPtFixedVal", 2, 1, 32766);
		
		if (attrs.contains("off")) {
			offset = EnumParser.parseOffset(attrs.get("off"));
		}
		
		if (attrs.contains("contDir")) {
			continueDirection = EnumParser.parseContinueDirection(attrs.get("contDir"));
		}
		
		if (attrs.contains("grDir")) {
			growDirection = GrowDirection.parse(attrs.get("grDir"));
		}
		
		if (attrs.contains("flowDir")) {
			flowDirection = FlowDirection.parse(attrs.get("flowDir"));
		}
		
		if (attrs.contains("nodeHorzAlign")) {
			horzAlign = EnumParser.parseHorzAlign(attrs.get("nodeHorzAlign"));
		}
		
		if (attrs.contains("nodeVertAlign")) {
			vertAlign = EnumParser.parseVertAlign(attrs.get("nodeVertAlign"));
		}
		
		// Alignment.parse gets the whole map rather than a single value.
		sizer = Alignment.parse(attrs);
	}

	public final int getBreakpoint() {
		return breakpoint;
	}

	public final int getFixedValue() {
		return fixedValue;
	}

	public final int getOffset() {
		return offset;
	}

	public final int getContinueDirection() {
		return continueDirection;
	}

	public final GrowDirection getGrowDirection() {
		return growDirection;
	}
	
	public final FlowDirection getFlowDirection() {
		return flowDirection;
	}

	public final int getHorzAlign() {
		return horzAlign;
	}

	public final int getVertAlign() {
		return vertAlign;
	}

	public final Alignment getSizer() {
		return sizer;
	}

	private int breakpoint;
	private int fixedValue;
	private int offset;
	private int continueDirection;
	private GrowDirection growDirection;
	private FlowDirection flowDirection;
	private int horzAlign;
	private int vertAlign;
	private Alignment sizer;

	{
		// These defaults stand for any key readAttributes does not find. sizer has no default and
		// stays null until readAttributes runs.
		breakpoint = 1;
		fixedValue = 2;
		offset = 1;
		continueDirection = 1;
		growDirection = new NoGrow();
		flowDirection = new RowFlow();
		horzAlign = 0;
		vertAlign = 1;
	}
}
