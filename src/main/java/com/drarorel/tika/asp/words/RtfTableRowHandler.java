/*
 * Turns RTF table-row control words into row properties while the reader parses a row definition.
 * The token's position in CONTROL_WORDS selects a case in applyValueProperty, and positions it
 * does not cover pass on to handleCellControl and then handleStyleToken. applyFlagProperty maps
 * alignment, position and anchor flags through TableFrameKeywords lookups. Values go to the
 * collection that getTableProperties picks: the current destination's table borders when the
 * context reports isInTable, the reader's row properties at the element stack depth recorded at
 * the row start, and otherwise a private fallback collection. Some words only store a pending
 * value for a later word to apply, and resetRowState zeroes several of these along with the style
 * index.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles RTF table row control words (\trowd, \trleft, \trgaph etc.)
 */
final class RtfTableRowHandler extends PropertyHandler {

	/**
	 * @param context the parent handler context
	 */
	RtfTableRowHandler(RtfReaderState context) {
		super(context);
	}

	/**
	 * Processes a row property token against the current property context.
	 * @param context the parsing token
	 * @return true if the context was modified, false otherwise
	 */
	@Override
	protected final boolean applyValueProperty(RtfToken context) throws Exception {
		// When isValueOnly() is true nothing is applied and false is returned, so the caller sees
		// the token as unhandled.
		if (isValueOnly()) {
			return false;
		}
		// Any index without a case in this switch goes to the default branch, which hands the
		// token to handleCellControl.
		switch (CONTROL_WORDS.indexOf(context.getName())) {
			case 0:
				// A row start found while a header/footer container is open closes that container
				// first, so the row is not added inside it.
				if (getContext().getContentSink().getContainer().getNodeType() == NodeType.HEADER_FOOTER) {
					getContext().getContentSink().endCurrentContainer();
				}
				// checkRowLimit must run before resetRowState, because the reset overwrites the
				// stored row count with the current element stack depth that the check compares
				// against.
				checkRowLimit();
				resetRowState();
				break;
			case 1:
				getContext().getPropertyStore().setLastRow(true);
				break;
			case 2:
				// The parameter goes both to the property store's row index and to table property
				// 5102.
				getContext().getPropertyStore().setRowIndexValue(context.readParam());
				getTableProperties().set(5102, context.readParam());
				break;
			case 3:
				getTableProperties().set(4340, context.readParam());
				break;
			case 4:
				getTableProperties().set(4240, context.isNotZero());
				break;
			case 5:
				getTableProperties().set(4040, Boolean.TRUE);
				break;
			case 6:
				getTableProperties().set(4360, Boolean.FALSE);
				break;
			case 7:
				getContext().readBorder(getTableProperties(), 4060);
				break;
			case 8:
				getContext().readBorder(getTableProperties(), 4080);
				break;
			case 9:
				getContext().readBorder(getTableProperties(), 4050);
				break;
			case 10:
				getContext().readBorder(getTableProperties(), 4070);
				break;
			case 11:
				getContext().readBorder(getTableProperties(), 4090);
				break;
			case 12:
				getContext().readBorder(getTableProperties(), 4100);
				break;
			case 13:
				getTableProperties().set(4210, context.readParam());
				break;
			case 14:
				getTableProperties().set(4270, context.readParam());
				break;
			case 15:
				getTableProperties().set(4220, context.readParam());
				break;
			case 16:
				getTableProperties().set(4280, context.readParam());
				break;
			case 17:
				// Stores the inverse of the parameter test, so a non-zero parameter gives false.
				getTableProperties().set(4350, !context.isNotZero());
				break;
			case 18:
				getTableProperties().set(4380, Boolean.FALSE);
				break;
			case 19:
				getTableProperties().set(4380, Boolean.TRUE);
				break;
			case 20:
				// One parameter sets the left and right margins to the same value.
				getTableProperties().setLeftMargin(context.readParam());
				getTableProperties().setRightMargin(context.readParam());
				break;
			case 21:
				// Value words only remember their number, and the matching unit word applies it
				// only when its own parameter is 3. Example: a value of 108 followed by a unit of
				// 3 sets the left margin to 108, while a unit of 0 leaves the margin unchanged. A
				// unit that comes first uses the value left from earlier, which is 0 after a row
				// reset.
				pendingLeftIndent = context.readParam();
				break;
			case 22:
				if (context.readParam() == 3) {
					getTableProperties().setLeftMargin(pendingLeftIndent);
				}
				break;
			case 23:
				pendingGapHalf = context.readParam();
				break;
			case 24:
				if (context.readParam() == 3) {
					getTableProperties().setRightMargin(pendingGapHalf);
				}
				break;
			case 25:
				pendingTopPad = context.readParam();
				break;
			case 26:
				if (context.readParam() == 3) {
					getTableProperties().setTopPad(pendingTopPad);
				}
				break;
			case 27:
				pendingBottomPad = context.readParam();
				break;
			case 28:
				if (context.readParam() == 3) {
					getTableProperties().setBottomPad(pendingBottomPad);
				}
				break;
			case 29: {
				PreferredWidth width;
				// Cases 29 to 32 combine this parameter with the width stored by cases 33 to 36.
				// Each writes 4290 only when the result is valid, so among several valid results
				// the last one processed wins.
				if ((width = PreferredWidth.create(context.readParam(), pendingWidthLeft)).isValid()) {
					getTableProperties().set(4290, width);
				}
				break;
			}
			case 30: {
				PreferredWidth width;
				if ((width = PreferredWidth.create(context.readParam(), pendingWidthTop)).isValid()) {
					getTableProperties().set(4290, width);
				}
				break;
			}
			case 31: {
				PreferredWidth width;
				if ((width = PreferredWidth.create(context.readParam(), pendingWidthRight)).isValid()) {
					getTableProperties().set(4290, width);
				}
				break;
			}
			case 32: {
				PreferredWidth width;
				if ((width = PreferredWidth.create(context.readParam(), pendingWidthBottom)).isValid()) {
					getTableProperties().set(4290, width);
				}
				break;
			}
			case 33:
				pendingWidthLeft = context.readParam();
				break;
			case 34:
				pendingWidthTop = context.readParam();
				break;
			case 35:
				pendingWidthRight = context.readParam();
				break;
			case 36:
				pendingWidthBottom = context.readParam();
				break;
			case 37:
				pendingCellSpacingEnd = context.readParam();
				// Both spacing cases rebuild 4230 from the start and end values, so the two words
				// give the same final pair in either order.
				getTableProperties().set(4230, PreferredWidth.create(pendingCellSpacingStart, pendingCellSpacingEnd));
				break;
			case 38:
				pendingCellSpacingStart = context.readParam();
				getTableProperties().set(4230, PreferredWidth.create(pendingCellSpacingStart, pendingCellSpacingEnd));
				break;
			case 39:
				getTableProperties().set(4260, context.readParam());
				break;
			case 40:
			// These words are consumed without effect, and returning true still reports them as
			// handled.
			case 42:
			case 50:
				break;
			case 41: {
				int value = context.readParam();
				// One parameter fills both 4250 and 4251.
				getTableProperties().set(4250, value);
				getTableProperties().set(4251, value);
				break;
			}
			case 43:
				getTableProperties().set(4120, RtfUtils.makeIndent(context.readParam()));
				break;
			case 44:
			case 45:
				getTableProperties().set(4170, context.readParam());
				break;
			case 46:
			case 47:
				getTableProperties().set(4190, context.readParam());
				break;
			case 48:
			case 49:
				getTableProperties().set(4005, context.readParam());
				break;
			case 51:
				applyBorderFlag(32);
				break;
			case 52:
				applyBorderFlag(64);
				break;
			case 53:
				applyBorderFlag(128);
				break;
			case 54:
				applyBorderFlag(256);
				break;
			case 55:
				applyBorderFlag(512);
				break;
			case 56:
				applyBorderFlag(1024);
				break;
			default:
				return handleCellControl(context);
		}
		return true;
	}

	/**
	 * Handles table style row and band tokens and reports unsupported row tokens.
	 * @param context the parsing token
	 * @return true if the context was modified, false otherwise
	 * @throws Exception if a parsing error occurs
	 */
	private boolean handleCellControl(RtfToken context) throws Exception {
		// Indexes 60 to 112 only produce a warning, and anything else goes on to handleStyleToken.
		switch (CONTROL_WORDS.indexOf(context.getName())) {
			case 57:
				// Resets the pending values and the style index as a row start does, but skips
				// checkRowLimit and the header/footer handling.
				resetRowState();
				break;
			case 58:
				getTableProperties().set(4500, context.readParam());
				break;
			case 59:
				getTableProperties().set(4510, context.readParam());
				break;
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94: 
			case 95:
			case 96:
			case 97:
			case 98:
			case 99:
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
				getContext().warnUnsupportedElement(context.getName());
				break;
			default:
				return handleStyleToken(context);
		}
		return true;
	}

	/**
	 * Handles property tokens relating to document-wide table styles.
	 * @param context the parsing token
	 * @return true if the style was modified, false otherwise
	 * @throws Exception if a parsing error occurs
	 */
	private boolean handleStyleToken(RtfToken context) throws Exception {
		// Outside a table style false is returned. Inside one, every token that reaches here
		// overwrites currentStyleIndex, so a name that parses to 0 clears an index set by an
		// earlier token.
		if (getCurrentTableStyle() != null) {
			currentStyleIndex = RtfUtils.parseTableStyleCell(context.getName());
			if (currentStyleIndex != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Processes a row flag property token against the current property context.
	 * @param context the parsing token
	 * @return true if the context was modified, false otherwise
	 */
	@Override
	protected final boolean applyFlagProperty(RtfToken context) throws Exception {
		int alignment;
		// Each lookup returns Integer.MIN_VALUE when the name is not one of its words. The lookups
		// run in this order, and the first match is stored and ends the method.
		if ((alignment = TableFrameKeywords.rowAlignFromName(context.getName())) != Integer.MIN_VALUE) {
			getTableProperties().set(5101, alignment);
			return true;
		}
		int hPos;
		if ((hPos = TableFrameKeywords.hPosFromName(context.getName())) != Integer.MIN_VALUE) {
			getTableProperties().set(4180, hPos);
			return true;
		}
		int vPos;
		if ((vPos = TableFrameKeywords.vPosFromName(context.getName())) != Integer.MIN_VALUE) {
			getTableProperties().set(4200, vPos);
			return true;
		}
		int hAnchor;
		if ((hAnchor = TableFrameKeywords.frameHAnchorFromName(context.getName())) != Integer.MIN_VALUE) {
			getTableProperties().set(4150, hAnchor);
			return true;
		}
		int vAnchor;
		if ((vAnchor = TableFrameKeywords.frameVAnchorFromName(context.getName())) != Integer.MIN_VALUE) {
			getTableProperties().set(4160, vAnchor);
			return true;
		}
		return false;
	}

	/**
	 * Validates the current row boundary against expected limits.
	 * @throws Exception if a parsing error occurs
	 */
	private void checkRowLimit() throws Exception {
		// Compares the row count stored at the last row start with the current depth plus one. For
		// example, a stored 5 at depth 3 gives 5 > 4 and finishes the row, while at depth 4 or
		// deeper nothing happens.
		if (getContext().getPropertyStore().getRowCount() > getContext().getElementStack().getCount() + 1) {
			getContext().getContentSink().finishRow();
		}
	}

	/**
	 * Resets the pending row values and the style index for the current row.
	 */
	private void resetRowState() {
		pendingLeftIndent = 0;
		pendingGapHalf = 0;
		pendingTopPad = 0;
		pendingBottomPad = 0;
		pendingCellSpacingEnd = 0;
		currentStyleIndex = 0;
		// Recording the current depth here lets getTableProperties send later values to the row
		// properties only while parsing stays at this depth.
		getContext().getPropertyStore().setRowCount(getContext().getElementStack().getCount());
	}

	/**
	 * Sets or clears a table style option flag.
	 * @param flag the option flag to apply
	 */
	private void applyBorderFlag(int flag) {
		// Without an existing 4140 the options start at 1536, which is 1024 | 512. Flags 512 and
		// 1024 are cleared and any other flag is set. For example, with no prior value, flag 32
		// gives 1568 and flag 1024 gives 512.
		int styleOptions = getTableProperties().containsKey(4140) ? getTableProperties().getStyleOptions() : 1536;
		int newOptions;
		if (flag == 1024 || flag == 512) {
			newOptions = (styleOptions & ~flag);
		}
		else {
			newOptions = styleOptions | flag;
		}
		getTableProperties().set(4140, newOptions);
	}

	/**
	 * Retrieves the internal index for the current cell style.
	 * @return the style index value
	 */
	final int getStyleIndex() {
		// Returns the value handleStyleToken last stored, which is 0 after a row reset.
		return currentStyleIndex;
	}

	/**
	 * Gets the current active style definition container.
	 * @return the appropriate style definition collection
	 */
	private TableStyle getCurrentTableStyle() {
		if (getContext().isInTable()) {
			// In a table context the style comes from the current destination, cast to
			// StyleDefinitionHandler.
			return ((StyleDefinitionHandler) getContext().getElementStack().getCurrent().getDestination()).getTableStyle();
		}
		return null;
	}

	/**
	 * Retrieves the property collection for the actively parsed row.
	 * @return the appropriate property collection
	 */
	private PropertyCollection getTableProperties() {
		if (getContext().isInTable()) {
			return ((StyleDefinitionHandler) getContext().getElementStack().getCurrent().getDestination()).getTableBorders();
		}
		// Outside a table context, values reach the row properties only at the element stack depth
		// recorded by resetRowState. At any other depth they go to fallbackProperties, which
		// nothing in this class reads.
		if (getContext().getElementStack().getCount() == getContext().getPropertyStore().getRowCount()) {
			return getContext().getPropertyStore().getRowProperties();
		}
		return fallbackProperties;
	}

	/**
	 * Receives values written away from the recorded row depth. It lasts as long as the handler
	 * and is not cleared between rows.
	 */
	private PropertyCollection fallbackProperties = new PropertyCollection();
	/**
	 * Values held until their unit word arrives, as described for cases 21 to 28.
	 */
	private int pendingLeftIndent;
	private int pendingGapHalf;
	private int pendingTopPad;
	private int pendingBottomPad;
	/**
	 * Widths used by cases 29 to 32. resetRowState does not zero them, so they carry over to later
	 * rows.
	 */
	private int pendingWidthLeft;
	private int pendingWidthTop;
	private int pendingWidthRight;
	private int pendingWidthBottom;
	/**
	 * This spacing pair is rebuilt into 4230 whenever either value changes, and only the end value
	 * is zeroed on a row reset.
	 */
	private int pendingCellSpacingEnd;
	private int pendingCellSpacingStart;
	private int currentStyleIndex;
	/**
	 * Each word's position in this list is its case number in the switches above, so inserting or
	 * reordering entries shifts every case after it.
	 */
	private static final KeywordTable CONTROL_WORDS = new KeywordTable("\\trowd", 
			"\\lastrow", "\\trleft", "\\tblind", "\\trautofit", "\\trhdr", "\\trkeep", "\\trbrdrl",
			"\\trbrdrr", "\\trbrdrt", "\\trbrdrb", "\\trbrdrh", "\\trbrdrv", "\\tdfrmtxtLeft",
			"\\tdfrmtxtRight", "\\tdfrmtxtTop", "\\tdfrmtxtBottom", "\\tabsnoovrlp",
			"\\ltrrow", "\\rtlrow", "\\trgaph", "\\trpaddl", "\\trpaddfl", "\\trpaddr",
			"\\trpaddfr", "\\trpaddt", "\\trpaddft", "\\trpaddb", "\\trpaddfb", "\\trspdfl",
			"\\trspdfr", "\\trspdft", "\\trspdfb", "\\trspdl", "\\trspdr", "\\trspdt",
			"\\trspdb", "\\trwWidth", "\\trftsWidth", "\\trwWidthA", "\\trftsWidthA",
			"\\trwWidthB", "\\trftsWidthB", "\\trrh", "\\tposx", "\\tposnegx", "\\tposy",
			"\\tposnegy", "\\ts", "\\yts", "\\tposyil", "\\tbllkhdrrows", "\\tbllklastrow",
			"\\tbllkhdrcols", "\\tbllklastcol", "\\tbllknorowband", "\\tbllknocolband",
			"\\tsrowd", "\\tscbandsh", "\\tscbandsv", "\\tbllkborder", "\\tbllkshading",
			"\\tbllkfont", "\\tbllkcolor", "\\tbllkbestfit", "\\taprtl",
			"\\trkeepfollow", "\\trpadob", "\\trpadol", "\\trpador", "\\trpadot",
			"\\trpadofb", "\\trpadofl", "\\trpadofr", "\\trpadoft", "\\trspob",
			"\\trspol", "\\trspor", "\\trspofb", "\\trspofl", "\\trspofr",
			"\\trspoft", "\\tblindtype", "\\trcbpat", "\\trcfpat", "\\trpat", "\\trshdng",
			"\\trbgbdiag", "\\trbgdcross", "\\trbgcross", "\\trbgdkbdiag", "\\trbgdkcross",
			"\\trbgdkdcross", "\\trbgdkhor", "\\trbgdkvert", "\\trbgfdiag",
			"\\trbghoriz", "\\trbgvert", "\\clshdngraw", "\\rawclbghoriz", "\\rawclbgvert",
			"\\rawclbgfdiag", "\\rawclbgbdiag", "\\rawclbgcross", "\\rawclbgdcross",
			"\\rawclbgdkhor", "\\rawclbgdkvert", "\\rawclbgdkfdiag", "\\rawclbgdkbdiag",
			"\\rawclbgdkcross", "\\rawclbgdkdcross", "\\clcfpatraw", "\\clcbpatraw");
}
