/*
 * Keeps a set of style flags, a base index, a limit and a list of style entries, and can refill
 * that list from two fixed tables. `resetToDefault` and `resetToTableStyle` each clear the list
 * and add their own leading identifiers. Both then share `initDefaults`, which adds identifiers
 * 156 to 266. `matches` tests whether one entry's settings equal this object's five stored values,
 * so an entry is compared against the current flags rather than against the list. `copy`
 * deep-copies the style list, so a copy can be reset or edited without touching the original.
 */
package tika.words;

final class TableStyleOptions2 implements Cloneable {
	private boolean firstRowStyle;
	private boolean lastRowStyle;
	/**
	 * With these defaults, a fresh instance has the first- and last-column flags true, the row
	 * flags false and base index 99.
	 */
	private boolean firstColumnStyle = true;
	private int baseStyleIndex = 99;
	private boolean lastColumnStyle = true;
	/**
	 * The default of 267 is one above the highest identifier either reset adds (266).
	 */
	private int styleLimit = 267;
	/**
	 * Starts empty and stays empty until one of the reset methods runs.
	 */
	private StyleList3 styles = new StyleList3();

	TableStyleOptions2 copy() {
		// `Object.clone` copies the primitive fields but would share the style list, so the list
		// is replaced with its own deep copy.
		TableStyleOptions2 copy = (TableStyleOptions2)this.memberwiseClone();
		copy.styles = this.styles.copy();
		return copy;
	}

	public final boolean matches(StyleEntry5 entry) {
		// Pairs each entry value with the field at the same position: custom with first row,
		// semi-hidden with last row, quick-style with first column, UI priority with base index,
		// and locked with last column. All five must be equal.
		return entry.isCustom() == this.firstRowStyle && entry.isSemiHidden() == this.lastRowStyle && entry.isQuickStyle() == this.firstColumnStyle && entry.getUiPriority() == this.baseStyleIndex && entry.isLocked() == this.lastColumnStyle;
	}

	boolean isFirstRow() {
		return this.firstRowStyle;
	}

	void setFirstRow(boolean value) {
		this.firstRowStyle = value;
	}

	boolean isLastRow() {
		return this.lastRowStyle;
	}

	void setLastRow(boolean value) {
		this.lastRowStyle = value;
	}

	boolean isFirstColumn() {
		return this.firstColumnStyle;
	}

	void setFirstColumn(boolean value) {
		this.firstColumnStyle = value;
	}

	int getBaseStyleIndex() {
		return this.baseStyleIndex;
	}

	void setBaseStyleIndex(int value) {
		this.baseStyleIndex = value;
	}

	boolean isLastColumn() {
		return this.lastColumnStyle;
	}

	void setLastColumn(boolean value) {
		this.lastColumnStyle = value;
	}

	int getStyleLimit() {
		return this.styleLimit;
	}

	void setStyleLimit(int value) {
		this.styleLimit = value;
	}

	StyleList3 getStyles() {
		return this.styles;
	}

	void resetToDefault() {
		// Unlike `resetToTableStyle`, this method also resets the base index and both column
		// flags. The row flags and the limit are left as they are.
		this.baseStyleIndex = 0;
		this.firstColumnStyle = false;
		this.lastColumnStyle = false;
		this.styles.clear();
		// The leading identifiers here all have priority 0 and end up semi-hidden.
		this.addStyle(0, 0, false, false, true);
		this.addStyle(1, 0, false, false, true);
		this.addStyle(2, 0, true, true, true);
		this.addStyle(3, 0, true, true, true);
		this.addStyle(4, 0, true, true, true);
		this.addStyle(5, 0, true, true, true);
		this.addStyle(6, 0, true, true, true);
		this.addStyle(7, 0, true, true, true);
		this.addStyle(8, 0, true, true, true);
		this.addStyle(9, 0, true, true, true);
		this.addStyle(34, 0, true, true, true);
		this.addStyle(62, 0, false, false, true);
		this.addStyle(74, 0, false, false, true);
		this.addStyle(87, 0, false, false, true);
		this.addStyle(88, 0, false, false, true);
		this.initDefaults();
	}

	void resetToTableStyle() {
		// Leaves every scalar field untouched and rebuilds only the list, with per-identifier
		// priorities in place of the zeros used by `resetToDefault`.
		this.styles.clear();
		this.addStyle(0, 0, false, false, true);
		this.addStyle(1, 9, false, false, true);
		this.addStyle(2, 9, true, true, true);
		this.addStyle(3, 9, true, true, true);
		this.addStyle(4, 9, true, true, true);
		this.addStyle(5, 9, true, true, true);
		this.addStyle(6, 9, true, true, true);
		this.addStyle(7, 9, true, true, true);
		this.addStyle(8, 9, true, true, true);
		this.addStyle(9, 9, true, true, true);
		// Identifiers 19 to 27 are added as quick-style and not semi-hidden, unlike the group
		// above them.
		this.addStyle(19, 39, true, true, false);
		this.addStyle(20, 39, true, true, false);
		this.addStyle(21, 39, true, true, false);
		this.addStyle(22, 39, true, true, false);
		this.addStyle(23, 39, true, true, false);
		this.addStyle(24, 39, true, true, false);
		this.addStyle(25, 39, true, true, false);
		this.addStyle(26, 39, true, true, false);
		this.addStyle(27, 39, true, true, false);
		this.addStyle(34, 35, true, true, true);
		this.addStyle(62, 10, false, false, true);
		this.addStyle(65, 1, true, true, false);
		this.addStyle(74, 11, false, false, true);
		this.addStyle(87, 22, false, false, true);
		this.addStyle(88, 20, false, false, true);
		this.addStyle(154, 59, false, false, false);
		// Runs last, after the identifiers specific to this reset, just as in `resetToDefault`.
		this.initDefaults();
	}

	private void initDefaults() {
		// Each call adds one entry with custom fixed to false, so every identifier from 156 to 266
		// is present after either reset.
		this.addStyle(156, 99, true, false, false);
		this.addStyle(157, 1, false, false, true);
		this.addStyle(158, 60, false, false, false);
		this.addStyle(159, 61, false, false, false);
		this.addStyle(160, 62, false, false, false);
		this.addStyle(161, 63, false, false, false);
		this.addStyle(162, 64, false, false, false);
		this.addStyle(163, 65, false, false, false);
		this.addStyle(164, 66, false, false, false);
		this.addStyle(165, 67, false, false, false);
		this.addStyle(166, 68, false, false, false);
		this.addStyle(167, 69, false, false, false);
		this.addStyle(168, 70, false, false, false);
		this.addStyle(169, 71, false, false, false);
		this.addStyle(170, 72, false, false, false);
		this.addStyle(171, 73, false, false, false);
		// From 158 on, priorities run in blocks that climb from 60 and wrap back to 60 after 73
		// (the first block stops at 65), broken only by the entries at 178 to 181.
		this.addStyle(172, 60, false, false, false);
		this.addStyle(173, 61, false, false, false);
		this.addStyle(174, 62, false, false, false);
		this.addStyle(175, 63, false, false, false);
		this.addStyle(176, 64, false, false, false);
		this.addStyle(177, 65, false, false, false);
		this.addStyle(178, 99, true, false, false);
		this.addStyle(179, 34, false, false, true);
		this.addStyle(180, 29, false, false, true);
		this.addStyle(181, 30, false, false, true);
		this.addStyle(182, 66, false, false, false);
		this.addStyle(183, 67, false, false, false);
		this.addStyle(184, 68, false, false, false);
		this.addStyle(185, 69, false, false, false);
		this.addStyle(186, 70, false, false, false);
		this.addStyle(187, 71, false, false, false);
		this.addStyle(188, 72, false, false, false);
		this.addStyle(189, 73, false, false, false);
		this.addStyle(190, 60, false, false, false);
		this.addStyle(191, 61, false, false, false);
		this.addStyle(192, 62, false, false, false);
		this.addStyle(193, 63, false, false, false);
		this.addStyle(194, 64, false, false, false);
		this.addStyle(195, 65, false, false, false);
		this.addStyle(196, 66, false, false, false);
		this.addStyle(197, 67, false, false, false);
		this.addStyle(198, 68, false, false, false);
		this.addStyle(199, 69, false, false, false);
		this.addStyle(200, 70, false, false, false);
		this.addStyle(201, 71, false, false, false);
		this.addStyle(202, 72, false, false, false);
		this.addStyle(203, 73, false, false, false);
		this.addStyle(204, 60, false, false, false);
		this.addStyle(205, 61, false, false, false);
		this.addStyle(206, 62, false, false, false);
		this.addStyle(207, 63, false, false, false);
		this.addStyle(208, 64, false, false, false);
		this.addStyle(209, 65, false, false, false);
		this.addStyle(210, 66, false, false, false);
		this.addStyle(211, 67, false, false, false);
		this.addStyle(212, 68, false, false, false);
		this.addStyle(213, 69, false, false, false);
		this.addStyle(214, 70, false, false, false);
		this.addStyle(215, 71, false, false, false);
		this.addStyle(216, 72, false, false, false);
		this.addStyle(217, 73, false, false, false);
		this.addStyle(218, 60, false, false, false);
		this.addStyle(219, 61, false, false, false);
		this.addStyle(220, 62, false, false, false);
		this.addStyle(221, 63, false, false, false);
		this.addStyle(222, 64, false, false, false);
		this.addStyle(223, 65, false, false, false);
		this.addStyle(224, 66, false, false, false);
		this.addStyle(225, 67, false, false, false);
		this.addStyle(226, 68, false, false, false);
		this.addStyle(227, 69, false, false, false);
		this.addStyle(228, 70, false, false, false);
		this.addStyle(229, 71, false, false, false);
		this.addStyle(230, 72, false, false, false);
		this.addStyle(231, 73, false, false, false);
		this.addStyle(232, 60, false, false, false);
		this.addStyle(233, 61, false, false, false);
		this.addStyle(234, 62, false, false, false);
		this.addStyle(235, 63, false, false, false);
		this.addStyle(236, 64, false, false, false);
		this.addStyle(237, 65, false, false, false);
		this.addStyle(238, 66, false, false, false);
		this.addStyle(239, 67, false, false, false);
		this.addStyle(240, 68, false, false, false);
		this.addStyle(241, 69, false, false, false);
		this.addStyle(242, 70, false, false, false);
		this.addStyle(243, 71, false, false, false);
		this.addStyle(244, 72, false, false, false);
		this.addStyle(245, 73, false, false, false);
		this.addStyle(246, 60, false, false, false);
		this.addStyle(247, 61, false, false, false);
		this.addStyle(248, 62, false, false, false);
		this.addStyle(249, 63, false, false, false);
		this.addStyle(250, 64, false, false, false);
		this.addStyle(251, 65, false, false, false);
		this.addStyle(252, 66, false, false, false);
		this.addStyle(253, 67, false, false, false);
		this.addStyle(254, 68, false, false, false);
		this.addStyle(255, 69, false, false, false);
		this.addStyle(256, 70, false, false, false);
		this.addStyle(257, 71, false, false, false);
		this.addStyle(258, 72, false, false, false);
		this.addStyle(259, 73, false, false, false);
		// The closing entries leave the 60 to 73 pattern and use their own priorities and flags.
		this.addStyle(260, 19, false, false, true);
		this.addStyle(261, 21, false, false, true);
		this.addStyle(262, 31, false, false, true);
		this.addStyle(263, 32, false, false, true);
		this.addStyle(264, 33, false, false, true);
		this.addStyle(265, 37, true, true, false);
		this.addStyle(266, 39, true, true, true);
	}

	private void addStyle(int styleIdentifier, int uiPriority, boolean quickStyle, boolean locked, boolean semiHidden) {
		// The argument order differs from the constructor. For example, `addStyle(2, 0, true,
		// true, true)` gives identifier 2, custom false, semi-hidden true, quick-style true,
		// priority 0 and locked true.
		this.styles.put(new StyleEntry5(styleIdentifier, false, semiHidden, quickStyle, uiPriority, locked));
	}
	
	/**
	 * The class implements `Cloneable`, so the wrapped `CloneNotSupportedException` is not
	 * expected to occur.
	 */
	private Object memberwiseClone() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
