/*
 * Carries per-cell border state: four SideSpec edges, row and column spans, flag values fixed at
 * construction, and a settable dirty flag.
 */
package com.drarorel.tika.asp.words;

final class BorderSpec {
	/**
	 * One shared edge instance, used by the no-argument constructor and returned by getEdge for an
	 * unknown index.
	 */
	private static SideSpec defaultEdge = new SideSpec(Defaults.EMPTY, 1, true);

	private SideSpec topEdge;
	private SideSpec rightEdge;
	private SideSpec bottomEdge;
	private SideSpec leftEdge;

	private int rowSpan;
	private int colSpan;

	private boolean enabled;
	private boolean locked;
	private boolean hidden;
	private boolean visible;
	private boolean readOnly;
	private boolean dirty;

	BorderSpec() {
		// Defaults: not locked, not hidden, enabled, not visible, read-only, with all four edges
		// set to the shared default.
		this(defaultEdge, defaultEdge, defaultEdge, defaultEdge, false, false, true, false, true);
	}

	BorderSpec(SideSpec topEdge, SideSpec rightEdge, SideSpec bottomEdge,
			SideSpec leftEdge, boolean locked, boolean hidden, boolean enabled,
			boolean visible, boolean readOnly) {
		this.topEdge = topEdge;
		this.rightEdge = rightEdge;
		this.bottomEdge = bottomEdge;
		this.leftEdge = leftEdge;

		// Spans start at 1 whichever constructor runs; only the setters change them, and they
		// accept any value.
		this.rowSpan = 1;
		this.colSpan = 1;

		this.locked = locked;
		this.hidden = hidden;
		this.enabled = enabled;
		this.visible = visible;
		this.readOnly = readOnly;
	}

	final int getRowSpan() {
		return this.rowSpan;
	}

	final void setRowSpan(int value) {
		this.rowSpan = value;
	}

	final int getColSpan() {
		return this.colSpan;
	}

	final void setColSpan(int value) {
		this.colSpan = value;
	}

	final boolean isEnabled() {
		return this.enabled;
	}

	final boolean isLocked() {
		return this.locked;
	}

	final boolean isHidden() {
		return this.hidden;
	}

	final boolean isVisible() {
		return this.visible;
	}

	final boolean isReadOnly() {
		return this.readOnly;
	}

	final boolean isDirty() {
		return this.dirty;
	}

	final void setDirty(boolean value) {
		this.dirty = value;
	}

	/**
	 * Index 0 to 3 selects top, right, bottom, left; any other index falls back to the shared
	 * default edge instead of throwing.
	 */
	final SideSpec getEdge(int i) {
		switch (i) {
		case 0:
			return this.topEdge;
		case 1:
			return this.rightEdge;
		case 2:
			return this.bottomEdge;
		case 3:
			return this.leftEdge;
		}
		return defaultEdge;
	}
}
