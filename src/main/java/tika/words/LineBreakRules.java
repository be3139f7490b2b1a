/*
 * Answers line-break questions at a RangeCursor position, with kinsoku checks switched by the
 * paragraph owner's isKinsokuEnabled flag. Each check copies the cursor and finds the nearest
 * visible node on one or both sides. It then tests those characters against two cached sets:
 * leadingChars for the character before a break and trailingChars for the one after. Each set is
 * cached with the locale it was built for and rebuilt when a checked node's locale differs, so an
 * instance carries mutable state between calls.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class LineBreakRules {
	/**
	 * Both sets start null with locales 0. getLocaleId never returns 0, so a set is always rebuilt
	 * before it is first read.
	 */
	private String leadingChars;
	private String trailingChars;
	private int leadingLocale;
	private int trailingLocale;
	/**
	 * Custom strings from the settings, either both null or both non-null.
	 */
	private String leadingSource;
	private String trailingSource;
	private int defaultLocale;
	private boolean useAltTrailing;
	private boolean useAltRules;

	LineBreakRules(LineBreakSettings settings) {
		this.trailingSource = StringUtil.hasText(settings.getTrailingChars()) ? settings.getTrailingChars() : null;
		this.leadingSource = StringUtil.hasText(settings.getLeadingChars()) ? settings.getLeadingChars() : null;
		// If only one custom string is given, the other becomes empty rather than null. The
		// default locale then uses the custom pair instead of a built-in table for the missing
		// side.
		if (this.leadingSource == null && this.trailingSource != null) {
			this.leadingSource = "";
		}
		if (this.trailingSource == null && this.leadingSource != null) {
			this.trailingSource = "";
		}
		this.defaultLocale = settings.getDefaultLocale();
		this.useAltTrailing = settings.isUseAltTrailing();
		this.useAltRules = settings.getUseAltKinsokuLineBreakRules();
	}

	/**
	 * Returns false when either side has no visible character, when the leading node has type 9754
	 * or either node has type 9753, or when isHangingPair fails. Otherwise it returns true, unless
	 * kinsoku is on and checkKinsokuPair blocks the pair.
	 */
	final boolean canBreakWithin(RangeCursor position) throws Exception {
		TableRow row = position.currentNode().getParagraph();
		boolean kinsokuEnabled = ((CellProperties) row.getOwner2()).isKinsokuEnabled();
		RangeCursor leadingCursor = new RangeCursor(position);
		// Copies keep the caller's cursor in place; the leading search may stop on the current
		// node itself.
		boolean hasLeading = this.seekPreviousVisible(leadingCursor, true);
		RangeCursor trailingCursor = new RangeCursor(position);
		boolean hasTrailing = this.seekNextVisible(trailingCursor);
		if (!hasLeading || !hasTrailing) {
			return false;
		}
		ChunkIndex leadingChunk = leadingCursor.getReadOnlyIndex();
		ChunkIndex trailingChunk = trailingCursor.getReadOnlyIndex();
		if (leadingChunk.getNode().getTypeCode() == 9754) {
			return false;
		}
		if (leadingChunk.getNode().getTypeCode() == 9753 || trailingChunk.getNode().getTypeCode() == 9753) {
			return false;
		}
		if (!isHangingPair(leadingChunk.getNode(), trailingChunk.getNode())) {
			return false;
		}
		// With kinsoku off, the checks above decide alone and no character set is consulted or
		// rebuilt.
		if (!kinsokuEnabled) {
			return true;
		}
		if (this.checkKinsokuPair(leadingChunk, trailingChunk)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns checkKinsokuPair's result directly, so true means a side blocks. A side with no
	 * visible neighbour is passed as null and never blocks.
	 */
	final boolean canBreakAroundPunct(RangeCursor position) throws Exception {
		TableRow row = position.currentNode().getParagraph();
		boolean kinsokuEnabled = ((CellProperties) row.getOwner2()).isKinsokuEnabled();
		if (!kinsokuEnabled) {
			return false;
		}
		RangeCursor leadingCursor = new RangeCursor(position);
		boolean hasLeading = this.seekPreviousVisible(leadingCursor, true);
		RangeCursor trailingCursor = new RangeCursor(position);
		boolean hasTrailing = this.seekNextVisible(trailingCursor);
		return this.checkKinsokuPair(hasLeading ? leadingCursor.getReadOnlyIndex() : null,
				hasTrailing ? trailingCursor.getReadOnlyIndex() : null);
	}

	/**
	 * Looks only strictly before position and returns true when that previous visible node is a
	 * kinsoku type whose character is in leadingChars. Returns false if kinsoku is off or nothing
	 * visible precedes.
	 */
	final boolean canBreakBeforeChar(RangeCursor position) throws Exception {
		TableRow row = position.currentNode().getParagraph();
		boolean kinsokuEnabled = ((CellProperties) row.getOwner2()).isKinsokuEnabled();
		if (!kinsokuEnabled) {
			return false;
		}
		RangeCursor cursor = new RangeCursor(position);
		if (this.seekPreviousVisible(cursor, false)) {
			return this.checkKinsokuSingle(cursor.getReadOnlyIndex(), 1);
		}
		return false;
	}

	/**
	 * Tests the node at position itself against trailingChars, without skipping past invisible
	 * nodes as the other checks do.
	 */
	final boolean canBreakAtLineStart(RangeCursor position) throws Exception {
		TableRow row = position.currentNode().getParagraph();
		boolean kinsokuEnabled = ((CellProperties) row.getOwner2()).isKinsokuEnabled();
		if (!kinsokuEnabled) {
			return false;
		}
		isVisibleChar(position.currentNode());
		return this.checkKinsokuSingle(position.getReadOnlyIndex(), 0);
	}

	/**
	 * Tests the next visible node after position against trailingChars; false if none follows.
	 */
	final boolean canBreakAtLineEnd(RangeCursor position) throws Exception {
		TableRow row = position.currentNode().getParagraph();
		boolean kinsokuEnabled = ((CellProperties) row.getOwner2()).isKinsokuEnabled();
		if (!kinsokuEnabled) {
			return false;
		}
		RangeCursor cursor = new RangeCursor(position);
		if (this.seekNextVisible(cursor)) {
			return this.checkKinsokuSingle(cursor.getReadOnlyIndex(), 0);
		}
		return false;
	}

	/**
	 * Returns true when the leading node is a kinsoku type found in leadingChars, or the trailing
	 * one is found in trailingChars. For example, with sets built for 2052 and useAltRules off,
	 * leadingChars holds '(' so a leading '(' blocks. Locales are refreshed first, so each set
	 * matches its node.
	 */
	private boolean checkKinsokuPair(ChunkIndex leading, ChunkIndex trailing) throws Exception {
		boolean leadingMatch = leading != null && isKinsokuChar(leading.getNode());
		boolean trailingMatch = trailing != null && isKinsokuChar(trailing.getNode());
		this.updateLocales(leadingMatch ? leading.getNode() : null, trailingMatch ? trailing.getNode() : null);
		boolean leadingBlocked = leadingMatch && !this.isNotLeading(leading.getCharacter());
		boolean trailingBlocked = trailingMatch && !this.isNotTrailing(trailing.getCharacter());
		if (!leadingBlocked && !trailingBlocked) {
			return false;
		}
		return true;
	}

	/**
	 * side 1 selects the leading locale and set; any other value selects the trailing ones.
	 */
	private boolean checkKinsokuSingle(ChunkIndex index, int side) throws Exception {
		if (!isKinsokuChar(index.getNode())) {
			return false;
		}
		SpanEntity node = index.getNode();
		char ch = index.getCharacter();
		this.updateLocale(node, side);
		if (side == 1) {
			if (!this.isNotLeading(ch)) {
				return true;
			}
			return false;
		}
		if (!this.isNotTrailing(ch)) {
			return true;
		}
		return false;
	}

	/**
	 * Always moves at least once, then past invisible nodes; false when the cursor runs out.
	 */
	private static boolean seekNextVisible(RangeCursor cursor) throws Exception {
		boolean moved;
		for (moved = cursor.moveNext(); moved && !isVisibleChar(cursor.currentNode()); moved = cursor.moveNext()) {
		}
		return moved;
	}

	/**
	 * includeCurrent lets a visible current node count without moving; otherwise moves back past
	 * invisible nodes and returns false at the start.
	 */
	private static boolean seekPreviousVisible(RangeCursor cursor, boolean includeCurrent) throws Exception {
		boolean moved;
		if (includeCurrent && isVisibleChar(cursor.currentNode())) {
			return true;
		}
		while ((moved = cursor.movePrevious()) && !isVisibleChar(cursor.currentNode())) {
		}
		return moved;
	}

	/**
	 * True only when at least one node is a kinsoku type, at least one is marked deleted, and the
	 * two are not both of a CJK content kind.
	 */
	private static boolean isHangingPair(SpanEntity leading, SpanEntity trailing) throws Exception {
		if (!isKinsokuChar(leading) && !isKinsokuChar(trailing)) {
			return false;
		}
		if (!leading.isDeleted() && !trailing.isDeleted()) {
			return false;
		}
		if (NodeUtils.isCjkCode(leading.getContentKind()) && NodeUtils.isCjkCode(trailing.getContentKind())) {
			return false;
		}
		return true;
	}

	/**
	 * A transparent run counts as visible only when its properties' wrap-trailing-spaces flag is
	 * set; type code 0 is never visible.
	 */
	private static boolean isVisibleChar(SpanEntity node) throws Exception {
		boolean wrapTrailing = node.getProperties().getWrapTrailSpaces();
		boolean visible = node.getTypeCode() != 0 && (!node.isTransparentRun() || wrapTrailing);
		if (visible) {
			return true;
		}
		return false;
	}

	/**
	 * Only these three type codes are checked against the sets; any other node never blocks.
	 */
	private static boolean isKinsokuChar(SpanEntity node) throws Exception {
		if (node.getTypeCode() == 9217 || node.getTypeCode() == 11284 || node.getTypeCode() == 11285) {
			return true;
		}
		return false;
	}

	/**
	 * A far-east locale of 0 is replaced by 1041 when PunctuationTables finds kana in the text and
	 * by 2052 otherwise.
	 */
	private static int getLocaleId(SpanEntity node) throws Exception {
		if (node.getContext().getLocaleIdFarEast() == 0) {
			if (PunctuationTables.containsKana(node.getText())) {
				return 1041;
			}
			return 2052;
		}
		return node.getContext().getLocaleIdFarEast();
	}

	/**
	 * A null side keeps its current locale. A change on either side rebuilds both sets, including
	 * the side whose locale stayed the same.
	 */
	private void updateLocales(SpanEntity leading, SpanEntity trailing) throws Exception {
		int leadId = leading == null ? this.leadingLocale : getLocaleId(leading);
		int trailId = trailing == null ? this.trailingLocale : getLocaleId(trailing);
		if (this.isLocaleChanged(leadId, trailId)) {
			this.leadingLocale = leadId;
			this.trailingLocale = trailId;
			this.leadingChars = this.buildCharSet(this.leadingLocale, this.leadingSource, true);
			this.trailingChars = this.buildCharSet(this.trailingLocale, this.trailingSource, false);
		}
	}

	/**
	 * Rebuilds only the chosen side's set, and only when that side's locale differs.
	 */
	private void updateLocale(SpanEntity node, int side) throws Exception {
		int localeId = getLocaleId(node);
		if (this.isLocaleChangedFor(localeId, side)) {
			if (side == 1) {
				this.leadingLocale = localeId;
				this.leadingChars = this.buildCharSet(this.leadingLocale, this.leadingSource, true);
			} else {
				this.trailingLocale = localeId;
				this.trailingChars = this.buildCharSet(this.trailingLocale, this.trailingSource, false);
			}
		}
	}

	/**
	 * The custom string is used only for defaultLocale with useAltTrailing off and a non-null
	 * base. useAltTrailing on sends even the default locale to the built-in tables. Locales
	 * NodeUtils accepts get a table chosen by id and side. Any other locale gets the empty string,
	 * which blocks nothing.
	 */
	private String buildCharSet(int localeId, String base, boolean leading) {
		String chars = "";
		String string = chars;
		if (localeId == this.defaultLocale && !this.useAltTrailing && base != null) {
			string = base;
		} else if (NodeUtils.isCjkRange(localeId) || NodeUtils.isCjkCode(localeId)) {
			switch (localeId) {
				// The trailing side comes from getKanaChars, which depends on useAltTrailing
				// rather than useAltRules.
				case 17:
				case 1041: {
					string = leading ? "$([\\{"
							+ "" + '\u00a3'
							+ '\u00a5'
							+ '\u2018'
							+ "" + '\u201c'
							+ '\u3008'
							+ '\u300a'
							+ "" + '\u300c'
							+ '\u300e'
							+ '\u3010'
							+ '\u3014'
							+ '\uff04'
							+ '\uff08'
							+ "" + '\uff3b'
							+ '\uff5b'
							+ '\uff62'
							+ '\uffe1'
							+ "" + '\uffe5'
						: this.getKanaChars();
					break;
				}
				// Roles are swapped from the case above: the leading side comes from a helper and
				// the trailing side is inline.
				case 18:
				case 1042: {
					string = leading ? this.getOpenerCharsSimple()
							: "!%),.:;?]}" + '\u00a2'
								+ '\u00b0'
								+ '\u2019'
								+ "" + '\u201d'
								+ '\u2032'
								+ '\u2033'
								+ '\u2103'
								+ '\u3009'
								+ '\u300b'
								+ "" + '\u300d'
								+ '\u300f'
								+ '\u3011'
								+ '\u3015'
								+ '\uff01'
								+ '\uff05'
								+ '\uff09'
								+ "" + '\uff0c'
								+ '\uff0e'
								+ '\uff1a'
								+ '\uff1b'
								+ '\uff1f'
								+ '\uff3d'
								+ '\uff5d'
								+ "" + '\uffe0';
					break;
				}
				// These ids return directly and are the only users of getCloserCharsSimple; the
				// others break to the final return.
				case 1028:
				case 3076:
				case 5124: {
					return leading ? "([{" + '\u00a3' + '\u00a5'
							+ '\u2018'
							+ '\u201c'
							+ '\u2035'
							+ '\u3008'
							+ '\u300a'
							+ '\u300c'
							+ '\u300e'
							+ '\u3010'
							+ '\u3014'
							+ '\u301d'
							+ '\ufe35'
							+ '\ufe37'
							+ '\ufe39'
							+ '\ufe3b'
							+ '\ufe3d'
							+ '\ufe3f'
							+ '\ufe41'
							+ '\ufe43'
							+ '\ufe59'
							+ '\ufe5b'
							+ '\ufe5d'
							+ '\uff08'
							+ '\uff5b' : this.getCloserCharsSimple();
				}
				case 2052:
				case 4100: {
					return leading ? this.getOpenerChars() : this.getCloserChars();
				}
				default:
					break;
			}
		}
		return string;
	}

	/**
	 * useAltRules selects a shorter table that, among other differences, lacks '$'.
	 */
	private String getOpenerChars() {
		if (this.useAltRules) {
			return "([{" + '\u00b7'
				+ '\u2018'
				+ "" + '\u201c'
				+ '\u3008'
				+ '\u300a'
				+ "" + '\u300c'
				+ '\u300e'
				+ '\u3010'
				+ '\u3014'
				+ '\u3016'
				+ "" + '\uff08'
				+ '\uff0e'
				+ '\uff3b'
				+ '\uff5b'
				+ '\uffe1'
				+ "" + '\uffe5';
		}
		return "$([{" + '\u00a3'
			+ '\u00a5'
			+ '\u00b7'
			+ "" + '\u2018'
			+ '\u201c'
			+ '\u3008'
			+ '\u300a'
			+ '\u300c'
			+ "" + '\u300e'
			+ '\u3010'
			+ '\u3014'
			+ '\u3016'
			+ '\u301d'
			+ "" + '\ufe59'
			+ '\ufe5b'
			+ '\ufe5d'
			+ '\uff04'
			+ '\uff08'
			+ "" + '\uff0e'
			+ '\uff3b'
			+ '\uff5b'
			+ '\uffe1'
			+ "" + '\uffe5';
	}

	/**
	 * The alternate table lacks '%' and '>', among other differences.
	 */
	private String getCloserChars() {
		if (this.useAltRules) {
			return "!),.:;?]}" + '\u00a8'
				+ '\u00b7'
				+ "" + '\u02c7'
				+ '\u02c9'
				+ '\u2015'
				+ '\u2016'
				+ "" + '\u2019'
				+ '\u201d'
				+ '\u2026'
				+ '\u2236'
				+ '\u3001'
				+ "" + '\u3002'
				+ '\u3003'
				+ '\u3009'
				+ '\u300b'
				+ '\u300d'
				+ "" + '\u300f'
				+ '\u3011'
				+ '\u3015'
				+ '\u3017'
				+ '\uff01'
				+ "" + '\uff02'
				+ '\uff07'
				+ '\uff09'
				+ '\uff0c'
				+ '\uff0e'
				+ "" + '\uff1a'
				+ '\uff1b'
				+ '\uff1f'
				+ '\uff3d'
				+ '\uff40'
				+ "" + '\uff5c'
				+ '\uff5d'
				+ '\uff5e'
				+ '\uffe0';
		}
		return "!%),.:;>?]}" + '\u00a2'
			+ '\u00a8'
			+ '\u00b0'
			+ "" + '\u00b7'
			+ '\u02c7'
			+ '\u02c9'
			+ '\u2015'
			+ '\u2016'
			+ "" + '\u2019'
			+ '\u201d'
			+ '\u2026'
			+ '\u2030'
			+ '\u2032'
			+ '\u2033'
			+ '\u203a'
			+ '\u2103'
			+ '\u2236'
			+ "" + '\u3001'
			+ '\u3002'
			+ '\u3003'
			+ '\u3009'
			+ '\u300b'
			+ '\u300d'
			+ "" + '\u300f'
			+ '\u3011'
			+ '\u3015'
			+ '\u3017'
			+ '\u301e'
			+ "" + '\ufe36'
			+ '\ufe3a'
			+ '\ufe3e'
			+ '\ufe40'
			+ '\ufe44'
			+ "" + '\ufe5a'
			+ '\ufe5c'
			+ '\ufe5e'
			+ '\uff01'
			+ '\uff02'
			+ "" + '\uff05'
			+ '\uff07'
			+ '\uff09'
			+ '\uff0c'
			+ '\uff0e'
			+ "" + '\uff1a'
			+ '\uff1b'
			+ '\uff1f'
			+ '\uff3d'
			+ '\uff40'
			+ "" + '\uff5c'
			+ '\uff5d'
			+ '\uff5e'
			+ '\uffe0';
	}

	/**
	 * The alternate table drops U+FE57 and U+FF3D and is otherwise identical.
	 */
	private String getCloserCharsSimple() {
		if (this.useAltRules) {
			return "!),.:;?]}" + '\u00a2'
				+ '\u00b7'
				+ "" + '\u2013'
				+ '\u2014'
				+ '\u2019'
				+ '\u201d'
				+ "" + '\u2022'
				+ '\u2025'
				+ '\u2026'
				+ '\u2027'
				+ '\u2032'
				+ "" + '\u2574'
				+ '\u3001'
				+ '\u3002'
				+ '\u3009'
				+ '\u300b'
				+ "" + '\u300d'
				+ '\u300f'
				+ '\u3011'
				+ '\u3015'
				+ '\u301e'
				+ "" + '\ufe30'
				+ '\ufe31'
				+ '\ufe33'
				+ '\ufe34'
				+ '\ufe36'
				+ '\ufe38'
				+ '\ufe3a'
				+ '\ufe3c'
				+ '\ufe3e'
				+ '\ufe40'
				+ '\ufe42'
				+ '\ufe44'
				+ '\ufe4f'
				+ '\ufe50'
				+ '\ufe51'
				+ '\ufe52'
				+ '\ufe54'
				+ '\ufe55'
				+ '\ufe56'
				+ '\ufe5a'
				+ '\ufe5c'
				+ '\ufe5e'
				+ '\uff01'
				+ '\uff09'
				+ '\uff0c'
				+ '\uff0e'
				+ '\uff1a'
				+ '\uff1b'
				+ '\uff1f'
				+ '\uff5c'
				+ '\uff5d'
				+ '\uff64';
		}
		return "!),.:;?]}" + '\u00a2'
			+ '\u00b7'
			+ "" + '\u2013'
			+ '\u2014'
			+ '\u2019'
			+ '\u201d'
			+ "" + '\u2022'
			+ '\u2025'
			+ '\u2026'
			+ '\u2027'
			+ '\u2032'
			+ "" + '\u2574'
			+ '\u3001'
			+ '\u3002'
			+ '\u3009'
			+ '\u300b'
			+ "" + '\u300d'
			+ '\u300f'
			+ '\u3011'
			+ '\u3015'
			+ '\u301e'
			+ "" + '\ufe30'
			+ '\ufe31'
			+ '\ufe33'
			+ '\ufe34'
			+ '\ufe36'
			+ '\ufe38'
			+ '\ufe3a'
			+ '\ufe3c'
			+ '\ufe3e'
			+ '\ufe40'
			+ '\ufe42'
			+ '\ufe44'
			+ '\ufe4f'
			+ '\ufe50'
			+ '\ufe51'
			+ '\ufe52'
			+ '\ufe54'
			+ '\ufe55'
			+ '\ufe56'
			+ '\ufe57'
			+ '\ufe5a'
			+ '\ufe5c'
			+ '\ufe5e'
			+ '\uff01'
			+ '\uff09'
			+ '\uff0c'
			+ '\uff0e'
			+ '\uff1a'
			+ '\uff1b'
			+ '\uff1f'
			+ '\uff3d'
			+ '\uff5c'
			+ '\uff5d'
			+ '\uff64';
	}

	/**
	 * The alternate table is a superset, adding characters from U+3041–U+30FC and U+FF67–U+FF70.
	 */
	private String getKanaChars() {
		if (this.useAltTrailing) {
			return "!%),.:;?]}" + '\u00a2'
				+ '\u00b0'
				+ "" + '\u2019'
				+ '\u201d'
				+ '\u2030'
				+ '\u2032'
				+ "" + '\u2033'
				+ '\u2103'
				+ '\u3001'
				+ '\u3002'
				+ "" + '\u3005'
				+ '\u3009'
				+ '\u300b'
				+ '\u300d'
				+ '\u300f'
				+ "" + '\u3011'
				+ '\u3015'
				+ '\u3041'
				+ '\u3043'
				+ '\u3045'
				+ "" + '\u3047'
				+ '\u3049'
				+ '\u3063'
				+ '\u3083'
				+ '\u3085'
				+ "" + '\u3087'
				+ '\u308e'
				+ '\u309b'
				+ '\u309c'
				+ '\u309d'
				+ "" + '\u309e'
				+ '\u30a1'
				+ '\u30a3'
				+ '\u30a5'
				+ '\u30a7'
				+ "" + '\u30a9'
				+ '\u30c3'
				+ '\u30e3'
				+ '\u30e5'
				+ '\u30e7'
				+ "" + '\u30ee'
				+ '\u30f5'
				+ '\u30f6'
				+ '\u30fb'
				+ '\u30fc'
				+ "" + '\u30fd'
				+ '\u30fe'
				+ '\uff01'
				+ '\uff05'
				+ '\uff09'
				+ "" + '\uff0c'
				+ '\uff0e'
				+ '\uff1a'
				+ '\uff1b'
				+ '\uff1f'
				+ "" + '\uff3d'
				+ '\uff5d'
				+ '\uff61'
				+ '\uff63'
				+ '\uff64'
				+ "" + '\uff65'
				+ '\uff67'
				+ '\uff68'
				+ '\uff69'
				+ '\uff6a'
				+ "" + '\uff6b'
				+ '\uff6c'
				+ '\uff6d'
				+ '\uff6e'
				+ '\uff6f'
				+ "" + '\uff70'
				+ '\uff9e'
				+ '\uff9f'
				+ '\uffe0';
		}
		return "!%),.:;?]}" + '\u00a2'
			+ '\u00b0'
			+ "" + '\u2019'
			+ '\u201d'
			+ '\u2030'
			+ '\u2032'
			+ "" + '\u2033'
			+ '\u2103'
			+ '\u3001'
			+ '\u3002'
			+ "" + '\u3005'
			+ '\u3009'
			+ '\u300b'
			+ '\u300d'
			+ '\u300f'
			+ "" + '\u3011'
			+ '\u3015'
			+ '\u309b'
			+ '\u309c'
			+ '\u309d'
			+ "" + '\u309e'
			+ '\u30fb'
			+ '\u30fd'
			+ '\u30fe'
			+ '\uff01'
			+ "" + '\uff05'
			+ '\uff09'
			+ '\uff0c'
			+ '\uff0e'
			+ '\uff1a'
			+ "" + '\uff1b'
			+ '\uff1f'
			+ '\uff3d'
			+ '\uff5d'
			+ '\uff61'
			+ "" + '\uff63'
			+ '\uff64'
			+ '\uff65'
			+ '\uff9e'
			+ '\uff9f'
			+ '\uffe0';
	}

	/**
	 * The alternate table lacks '$', U+FF62, U+FFE1 and U+FFE5; both contain a backslash.
	 */
	private String getOpenerCharsSimple() {
		if (this.useAltRules) {
			return "([\\{" + '\u00a3'
				+ '\u00a5'
				+ '\u2018'
				+ "" + '\u201c'
				+ '\u3008'
				+ '\u300a'
				+ "" + '\u300c'
				+ '\u300e'
				+ '\u3010'
				+ '\u3014'
				+ '\uff04'
				+ "" + '\uff08'
				+ '\uff3b'
				+ '\uff5b'
				+ '\uffe6';
		}
		return "$([\\{" + '\u00a3'
			+ '\u00a5'
			+ '\u2018'
			+ "" + '\u201c'
			+ '\u3008'
			+ '\u300a'
			+ "" + '\u300c'
			+ '\u300e'
			+ '\u3010'
			+ '\u3014'
			+ '\uff04'
			+ "" + '\uff08'
			+ '\uff3b'
			+ '\uff5b'
			+ '\uff62'
			+ '\uffe1'
			+ "" + '\uffe5'
			+ '\uffe6';
	}

	private boolean isLocaleChanged(int lead, int trail) {
		if (lead == this.leadingLocale && trail == this.trailingLocale) {
			return false;
		}
		return true;
	}

	/**
	 * role 1 compares against leadingLocale, any other value against trailingLocale.
	 */
	private boolean isLocaleChangedFor(int locale, int role) {
		if (role == 1) {
			if (locale != this.leadingLocale) {
				return true;
			}
			return false;
		}
		if (locale != this.trailingLocale) {
			return true;
		}
		return false;
	}

	/**
	 * True when ch is absent, so callers negate it to mean the break is blocked.
	 */
	private boolean isNotTrailing(char ch) {
		if (this.trailingChars.indexOf(ch) == -1) {
			return true;
		}
		return false;
	}

	private boolean isNotLeading(char ch) {
		if (this.leadingChars.indexOf(ch) == -1) {
			return true;
		}
		return false;
	}
}
