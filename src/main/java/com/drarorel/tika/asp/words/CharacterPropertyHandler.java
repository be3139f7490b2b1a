/*
 * Receives RTF tokens through two entry points. applyValueProperty handles the words in
 * CONTROL_WORDS. applyFlagProperty checks bare words against the justification, tab leader and
 * font alignment tables of RtfKeywordTables, then FLAG_WORDS, then the background pattern table.
 * Both return false for a word they do not handle. Some words only set pending state for a later
 * word: \tqr, \tqc, \tqdec and the leader words wait for the next \tx or \tb, and \slmult edits
 * the spacing a preceding \sl wrote. Table depth lives in the context's property store, not in the
 * paragraph properties.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles the paragraph-formatting control words of RTF (\pard, \s, \q*, indents, spacing, line
 * spacing, keep and widow options, list membership, tabs, borders, shading, table nesting) and
 * writes them into the paragraph properties of the active destination, or of the destination
 * given to the second constructor. The keys are those ParagraphFormat reads: 1000 style, 1020
 * alignment, 1040 keep together, 1050 keep with next, 1060 page break before, 1110/1120 list level
 * and list, 1130 no line numbers, 1140 tabs, 1150/1160/1170 right, left and first-line indent in
 * twips (1155/1165/1175 in hundredths of a character), 1200-1230 spacing, 1280 outline level,
 * 1350-1400 borders (top, left, bottom, right, between, bar), 1460 shading, 1470 widow control,
 * 1650 line spacing.
 */
final class CharacterPropertyHandler extends PropertyHandler {

	/** Writes to the paragraph properties of the destination on top of the element stack. */
	CharacterPropertyHandler(RtfReaderState context) {
		super(context);
	}

	/** Writes to the paragraph properties of the given destination instead. */
	CharacterPropertyHandler(RtfReaderState context, ListFormatProvider destination) {
		super(context);
		this.destination = destination;
	}

	@Override
	protected final boolean applyValueProperty(RtfToken token) throws Exception {
		// In value-only mode no parameter word is handled here; bare words still are, since
		// applyFlagProperty does not check this.
		if (this.isValueOnly()) {
			return false;
		}
		switch (CONTROL_WORDS.indexOf(token.getName())) {
			case 0: // \s
				// The style number goes through lookupId before it is stored.
				this.getProps().setLocal(1000, this.getContext().lookupId(token.readParam(), 0));
				break;
			case 1: // \li
			case 2: // \lin
				// \li and \lin both set the left indent in twips as given; the later one in the
				// stream is written last.
				this.getProps().setLocal(1160, token.readParam());
				break;
			case 3: // \ri
			case 4: // \rin
				this.getProps().setLocal(1150, token.readParam());
				break;
			case 5: // \fi
				// A negative \fi gives a hanging first line, as the same key does in ChangeReader.
				this.getProps().setLocal(1170, token.readParam());
				break;
			case 6: // \culi
				this.getProps().setLocal(1165, token.readParam());
				break;
			case 7: // \curi
				this.getProps().setLocal(1155, token.readParam());
				break;
			case 8: // \cufi
				this.getProps().setLocal(1175, token.readParam());
				break;
			case 9: // \sb
				this.getProps().setLocal(1200, token.readParam());
				break;
			case 10: // \sa
				this.getProps().setLocal(1220, token.readParam());
				break;
			case 11: // \sbauto
				// For example, \sbauto1 stores true and \sbauto0 stores false.
				this.getProps().setLocal(1210, token.isNotZero());
				break;
			case 12: // \saauto
				this.getProps().setLocal(1230, token.isNotZero());
				break;
			case 13: // \lisb
				this.getProps().setLocal(1205, token.readParam());
				break;
			case 14: // \lisa
				this.getProps().setLocal(1225, token.readParam());
				break;
			case 15: // \sl
				// Must come before \slmult, which only edits the spacing already stored.
				this.readLineSpacing(token.readParam());
				break;
			case 16: // \slmult
				this.applyLineMultiple(token.isNotZero());
				break;
			case 17: // \outlinelevel
				this.getProps().setLocal(1280, token.readParam());
				break;
			case 18: // \ls
				this.getProps().setListId(token.readParam());
				break;
			case 19: // \ilvl
				this.getProps().setListLevel(token.readParam());
				break;
			case 20: // \tx
				// Uses the pending kind and leader, then addTab resets both.
				this.addTab(token.readParam(), this.tabAlignment);
				break;
			case 21: // \tb
				// A bar tab ignores any pending kind but still takes the pending leader, and both
				// are reset afterwards.
				this.addTab(token.readParam(), TabAlignment.BAR);
				break;
			case 22: // \shading
				// Shading words edit the one Shading stored under 1460, created on first use.
				NodeUtils.setShadingPercent(this.getShading(), token);
				break;
			case 23: // \cbpat
				NodeUtils.setBackgroundColor(this.getContext(), this.getShading(), token);
				break;
			case 24: // \cfpat
				NodeUtils.setForegroundColor(this.getContext(), this.getShading(), token);
				break;
			case 25: // \itap
				// \itap0 leaves the table; see setTableDepth.
				this.setTableDepth(token.readParam());
				break;
			case 26: // \hyphpar: hyphenation on (1) or off (0)
				// Inverted because 1410 means automatic hyphenation is suppressed: \hyphpar1
				// stores false and \hyphpar0 stores true.
				this.getProps().setLocal(1410, !token.isNotZero());
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	protected final boolean applyFlagProperty(RtfToken token) throws Exception {
		String name = token.getName();
		int value;
		// A result of Integer.MIN_VALUE is taken to mean the word is not in that table.
		if ((value = RtfKeywordTables.justificationCode(name)) != Integer.MIN_VALUE) {
			this.getProps().setLocal(1020, value);
			return true;
		}
		if ((value = RtfKeywordTables.tabLeaderCode(name)) != Integer.MIN_VALUE) {
			// Held until the next \tx or \tb.
			this.tabLeader = value;
			return true;
		}
		if ((value = RtfKeywordTables.fontAlignCode(name)) != Integer.MIN_VALUE) {
			this.getProps().setLocal(1510, value);
			return true;
		}
		switch (FLAG_WORDS.indexOf(name)) {
			case 0: // \pard
				// \pard also drops the table depth, so the paragraph is outside any table until
				// \intbl or \itap follows.
				this.resetState();
				this.getContext().getPropertyStore().clearDepthState();
				break;
			case 1: // \intbl
				// Sets depth 1 only when none is stored, so \itap2 before \intbl keeps depth 2.
				if (!this.getContext().getPropertyStore().hasDepthState()) {
					this.setTableDepth(1);
				}
				break;
			case 2: // \keep
				this.getProps().setLocal(1040, true);
				break;
			case 3: // \keepn
				this.getProps().setLocal(1050, true);
				break;
			case 4: // \pagebb
				this.getProps().setLocal(1060, true);
				break;
			case 5: // \widctlpar
				this.getProps().setLocal(1470, true);
				break;
			case 6: // \nowidctlpar
				this.getProps().setLocal(1470, false);
				break;
			case 7: // \noline
				this.getProps().setLocal(1130, true);
				break;
			case 8: // \rtlpar
				this.getProps().setLocal(1560, true);
				break;
			case 9: // \ltrpar
				this.getProps().setLocal(1560, false);
				break;
			case 10: // \contextualspace
				this.getProps().setLocal(1022, true);
				break;
			case 11: // \adjustright
				this.getProps().setLocal(1270, true);
				break;
			case 12: // \nosnaplinegrid
				// These words only switch their options off; nothing here writes true for 1260,
				// 1090 or 1080.
				this.getProps().setLocal(1260, false);
				break;
			case 13: // \aspalpha
				this.getProps().setLocal(1240, true);
				break;
			case 14: // \aspnum
				this.getProps().setLocal(1250, true);
				break;
			case 15: // \nooverflow
				this.getProps().setLocal(1090, false);
				break;
			case 16: // \nocwrap
				this.getProps().setLocal(1080, false);
				break;
			case 17: // \tqr
				this.tabAlignment = TabAlignment.RIGHT;
				break;
			case 18: // \tqc
				this.tabAlignment = TabAlignment.CENTER;
				break;
			case 19: // \tqdec
				this.tabAlignment = TabAlignment.DECIMAL;
				break;
			case 20: // \brdrt
				// Each border word passes the key that the context's readBorder writes under.
				this.getContext().readBorder(this.getProps(), 1350);
				break;
			case 21: // \brdrl
				this.getContext().readBorder(this.getProps(), 1360);
				break;
			case 22: // \brdrb
				this.getContext().readBorder(this.getProps(), 1370);
				break;
			case 23: // \brdrr
				this.getContext().readBorder(this.getProps(), 1380);
				break;
			case 24: // \brdrbtw
				this.getContext().readBorder(this.getProps(), 1390);
				break;
			case 25: // \brdrbar
				this.getContext().readBorder(this.getProps(), 1400);
				break;
			default:
				// Checked only after every named word, so a pattern word never shadows one of
				// them.
				if ((value = RtfKeywordTables.backgroundPatternCode(name)) != Integer.MIN_VALUE) {
					this.getShading().setTexture(value);
					return true;
				}
				return false;
		}
		return true;
	}

	/** Runs for \pard and at the start of a text destination: the paragraph properties go back to none. */
	final void resetState() throws Exception {
		// Clears the pending tab kind and leader as well, but not the table depth; only the \pard
		// branch clears that.
		this.getProps().clear();
		this.tabAlignment = TabAlignment.LEFT;
		this.tabLeader = TabLeader.NONE;
	}

	/**
	 * \sl: 0 is single (auto) spacing; a positive value is at least that many twips and a negative
	 * one exactly that many; a following \slmult1 turns a positive value into a multiple of 240.
	 */
	private void readLineSpacing(int value) throws Exception {
		LineSpacing spacing;
		if (value == 0) {
			// For example, \sl0 gives 240 multiple, \sl-240 gives exactly 240, and \sl360 gives at
			// least 360.
			spacing = new LineSpacing(240, LineSpacingRule.MULTIPLE);
		} else if (value < 0) {
			spacing = new LineSpacing(-value, LineSpacingRule.EXACTLY);
		} else {
			spacing = new LineSpacing(value, LineSpacingRule.AT_LEAST);
		}
		this.getProps().setLocal(1650, spacing);
	}

	private void applyLineMultiple(boolean multiple) throws Exception {
		// Only a value the paragraph holds itself is changed; with no \sl before it, \slmult does
		// nothing.
		LineSpacing spacing = (LineSpacing) this.getProps().getOwn(1650);
		if (spacing != null && spacing.getRule() != LineSpacingRule.EXACTLY) {
			// An exact value stays exact. For example, \sl360\slmult1 becomes 360 multiple, one
			// and a half lines of 240, and a later \slmult0 turns it back to at least.
			spacing.setRule(multiple ? LineSpacingRule.MULTIPLE : LineSpacingRule.AT_LEAST);
		}
	}

	/**
	 * Each \tx or \tb closes one tab stop with the kind and leader words read before it; both go
	 * back to left and none afterwards.
	 */
	private void addTab(int position, int alignment) throws Exception {
		// Created on the first tab and kept on the paragraph properties, so later tabs add to the
		// same collection.
		TabStopCollection tabs = this.getProps().getTabStops();
		if (tabs == null) {
			tabs = new TabStopCollection();
			this.getProps().setTabStops(tabs);
		}
		tabs.add(new TabStop(position, alignment, this.tabLeader));
		this.tabAlignment = TabAlignment.LEFT;
		this.tabLeader = TabLeader.NONE;
	}

	/** The table depth the paragraph belongs to (\intbl is 1, \itapN is N); 0 leaves the table. */
	private void setTableDepth(int depth) {
		// A depth of zero or below clears the stored depth.
		if (depth > 0) {
			this.getContext().getPropertyStore().setDepthState(depth);
		} else {
			this.getContext().getPropertyStore().clearDepthState();
		}
	}

	private Shading getShading() throws Exception {
		return NodeUtils.getOrCreateShading(this.getProps(), 1460);
	}

	private ParagraphAttrCollection getProps() throws Exception {
		return this.getDestination().getParagraphProperties();
	}

	private ListFormatProvider getDestination() {
		// With the first constructor the current element is looked up on every call, so the words
		// follow whatever destination is on top of the stack.
		return this.destination != null ? this.destination
			: this.getContext().getElementStack().getCurrent();
	}

	/**
	 * Null with the first constructor.
	 */
	private ListFormatProvider destination;

	/** The kind of the next tab stop: set by \tqr, \tqc, \tqdec, used by the next \tx. */
	private int tabAlignment = TabAlignment.LEFT;

	/** The leader of the next tab stop: set by \tldot and the like, used by the next \tx or \tb. */
	private int tabLeader = TabLeader.NONE;

	/** Words with a parameter; each position is a case label in applyValueProperty. */
	private static final KeywordTable CONTROL_WORDS = new KeywordTable("\\s", "\\li", "\\lin", "\\ri",
		"\\rin", "\\fi", "\\culi", "\\curi", "\\cufi", "\\sb", "\\sa", "\\sbauto", "\\saauto", "\\lisb",
		"\\lisa", "\\sl", "\\slmult", "\\outlinelevel", "\\ls", "\\ilvl", "\\tx", "\\tb", "\\shading",
		"\\cbpat", "\\cfpat", "\\itap", "\\hyphpar");

	/** Words without a parameter; each position is a case label in applyFlagProperty. */
	private static final KeywordTable FLAG_WORDS = new KeywordTable("\\pard", "\\intbl", "\\keep",
		"\\keepn", "\\pagebb", "\\widctlpar", "\\nowidctlpar", "\\noline", "\\rtlpar", "\\ltrpar",
		"\\contextualspace", "\\adjustright", "\\nosnaplinegrid", "\\aspalpha", "\\aspnum",
		"\\nooverflow", "\\nocwrap", "\\tqr", "\\tqc", "\\tqdec", "\\brdrt", "\\brdrl", "\\brdrb",
		"\\brdrr", "\\brdrbtw", "\\brdrbar");
}
