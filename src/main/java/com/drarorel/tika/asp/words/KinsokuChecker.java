/*
 * Decides whether a line may break around a cursor position, under kinsoku rules for East Asian
 * text. Each query finds the nearest visible nodes on either side of the cursor, then tests their
 * characters against a head set (checked on the character before a break) and a tail set (checked
 * on the character after it). The two sets depend on the locale of the nodes they test. They are
 * cached in fields and rebuilt only when that locale changes, so queries share state and the
 * instance is not meant for concurrent use. Only nodes of three specific kinds take part in the
 * character checks.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class KinsokuChecker {
	private int mode;
	private boolean smallKana;
	private boolean useAltRules;

	/**
	 * Locales start at 0, and getLocaleOf never returns 0, so the first check always builds the
	 * character sets.
	 */
	private int headLocale;
	private int tailLocale;
	private String headChars;
	private String tailChars;
	private String headText;
	private String tailText;

	/**
	 * When only one custom list is set, the other becomes an empty string rather than null. For
	 * the custom locale that side then matches no characters instead of falling back to a built-in
	 * list.
	 */
	KinsokuChecker(DocumentLayoutProperties settings) {

		this.tailText = StringUtil2.isNotEmpty( settings.getNoLineBreaksBefore() )
			? settings.getNoLineBreaksBefore()
			: null;

		this.headText = StringUtil2.isNotEmpty( settings.getNoLineBreaksAfter() )
			? settings.getNoLineBreaksAfter()
			: null;

		if(this.headText == null && this.tailText != null)
			this.headText = "";

		if(this.tailText == null && this.headText != null)
			this.tailText = "";

		this.mode = settings.getNoLineBreaksLocale();
		this.smallKana = settings.isStrictKinsoku();

		this.useAltRules = settings.getUseAltKinsokuLineBreakRules();
	}

	/**
	 * Returns false when there is no visible node on either side, when the previous node is of
	 * kind 9754, when either side is of kind 9753, or when isBoundaryBetween rejects the pair.
	 * Otherwise the result is true, unless the paragraph uses kinsoku and a character set forbids
	 * the break.
	 */
	final boolean canBreakAt(SpanCursor cursor) throws Exception {
		LineBoxNode rTemp;
		boolean rFollows = ((LayoutParagraphFormat)(rTemp = cursor.getCurrentNode().getLineBox()).getFrameProps()).isKinsoku();

		SpanCursor rBackward;
		// The current node counts as the left side when it is visible.
		boolean rFoundBackward = seekPreviousVisible(
			rBackward = new SpanCursor(cursor),
			true
		);
		SpanCursor rForward;
		boolean rFoundForward = seekNextVisible(
			rForward = new SpanCursor(cursor)
		);
		if(!rFoundBackward || !rFoundForward) {
			return false;
		}

		NodePosition rPair = rBackward.getReadOnlyPosition();
		NodePosition rPair2 = rForward.getReadOnlyPosition();

		if(rPair.getNode().getNodeKind() == 9754) {
			return false;
		}

		if(rPair.getNode().getNodeKind() == 9753 || rPair2.getNode().getNodeKind() == 9753) {
			return false;
		}

		if(!isBoundaryBetween(rPair.getNode(), rPair2.getNode())) {
			return false;
		}

		if(!rFollows) {
			return true;
		}

		if(!isKinsokuBreak(rPair, rPair2)) {
			return true;
		}

		return false;	
	}
	/**
	 * Returns false when the paragraph does not use kinsoku. Otherwise returns true when the left
	 * visible character is in the head set or the right one is in the tail set; a missing side is
	 * passed as null and never matches.
	 */
	final boolean canEndLine(SpanCursor cursor) throws Exception {
		LineBoxNode rTemp;
		boolean rFollows = ((LayoutParagraphFormat)(rTemp = cursor.getCurrentNode().getLineBox()).getFrameProps()).isKinsoku();
		if(!rFollows) {
			return false;
		}

		SpanCursor rBackward;
		boolean rFoundBackward = seekPreviousVisible(
			rBackward = new SpanCursor(cursor),
			true
		);
		SpanCursor rForward;
		boolean rFoundForward = seekNextVisible(
			rForward = new SpanCursor(cursor)
		);
		return isKinsokuBreak(
			rFoundBackward ? rBackward.getReadOnlyPosition() : null,
			rFoundForward ? rForward.getReadOnlyPosition() : null
		);
	}
	/**
	 * Unlike the other queries, this one looks strictly before the current node, then tests that
	 * character against the head set (side 1).
	 */
	final boolean canStartLine(SpanCursor cursor) throws Exception {
		LineBoxNode rTemp;
		boolean rFollows = ((LayoutParagraphFormat)(rTemp = cursor.getCurrentNode().getLineBox()).getFrameProps()).isKinsoku();
		if(!rFollows) {
			return false;
		}

		SpanCursor rBackward;
		if(seekPreviousVisible(rBackward = new SpanCursor(cursor), false)) {
			return isKinsokuAt(rBackward.getReadOnlyPosition(), 1);
		}
		return false;
	}
	/**
	 * Tests the character at the cursor itself against the tail set (side 0).
	 */
	final boolean canBreakFollowing(SpanCursor cursor) throws Exception {
		LineBoxNode rTemp;
		boolean rFollows = ((LayoutParagraphFormat)(rTemp = cursor.getCurrentNode().getLineBox()).getFrameProps()).isKinsoku();
		if(!rFollows) {
			return false;
		}

		isVisible(cursor.getCurrentNode());
		return isKinsokuAt(cursor.getReadOnlyPosition(), 0);
	}
	/**
	 * Tests the next visible character after the cursor against the tail set.
	 */
	final boolean canBreakPreceding(SpanCursor cursor) throws Exception {
		LineBoxNode rTemp;
		boolean rFollows = ((LayoutParagraphFormat)(rTemp = cursor.getCurrentNode().getLineBox()).getFrameProps()).isKinsoku();
		if(!rFollows) {
			return false;
		}

		SpanCursor rForward;
		if(seekNextVisible( rForward = new SpanCursor(cursor) )) {
			return isKinsokuAt(rForward.getReadOnlyPosition(), 0);
		}
		return false;
	}
	/**
	 * A side is tested only when its node is one of the special punctuation kinds. Locales are
	 * refreshed only for those sides, and a null node keeps its cached locale.
	 */
	private boolean isKinsokuBreak(NodePosition left, NodePosition right) throws Exception {
		boolean flag = left != null && isSpecialPunct( left.getNode() );
		boolean flag2 = right != null && isSpecialPunct( right.getNode() );

		this.updateLocales(
			flag  
				? left.getNode()  
				: null,
			flag2 
				? right.getNode() 
				: null
			);

		// The short-circuit means headChars is only read when the left side qualified, which is
		// exactly when updateLocales has built it.
		boolean flag3 = flag && !isNotHeadChar(left.getCharacter());
		boolean flag4 = flag2 && !isNotTailChar(right.getCharacter());

		if(!flag3 && !flag4) {
			return false;
		}
		return true;
	}
	/**
	 * side 1 checks the head set, and any other value checks the tail set.
	 */
	private boolean isKinsokuAt(NodePosition position, int side) throws Exception {
		if(!isSpecialPunct( position.getNode() )) {
			return false;
		}
		DocumentNode node = position.getNode();
		char character = position.getCharacter();
		this.updateLocale(node, side);
		if(side == 0x01) {
			if(!isNotHeadChar(character)) {
				return true;
			}
			return false;
		}
		if(!isNotTailChar(character)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false once the cursor runs past the end. The cursor is left on the last node it
	 * reached, so callers work on a copy.
	 */
	private static boolean seekNextVisible(SpanCursor cursor) throws Exception {
		boolean rNext = cursor.moveNext();
		while(rNext && !isVisible(cursor.getCurrentNode())) {
			rNext = cursor.moveNext();
		}
		return rNext;
	}
	/**
	 * With includeCurrent true and a visible current node, the cursor stays put and the method
	 * returns true. Otherwise it steps back until it finds a visible node, or returns false at the
	 * start.
	 */
	private static boolean seekPreviousVisible(SpanCursor cursor, boolean includeCurrent) throws Exception {
		if(!includeCurrent || !isVisible(cursor.getCurrentNode())) {
			boolean rPrevious;
			while(rPrevious = cursor.movePrevious()) {
				if(isVisible(cursor.getCurrentNode()))
					break;
			}
			return rPrevious;
		}
		return true;
	}
	/**
	 * A boundary needs at least one special punctuation node, at least one node with separator
	 * kind 2, and not both nodes in a Chinese far-east locale.
	 */
	private static boolean isBoundaryBetween(DocumentNode node1, DocumentNode node2) throws Exception {
		if(!isSpecialPunct(node1) && !isSpecialPunct(node2)) {
			return false;
		}
		if(!node1.isSeparatorWithKind2() && !node2.isSeparatorWithKind2()) {
			return false;
		}
		if(NodeUtils.isChineseLocale( node1.getContext().getLocaleIdFarEast() ) && NodeUtils.isChineseLocale( node2.getContext().getLocaleIdFarEast() )) {
			return false;
		}
		return true;
	}

	// Whitespace only counts as visible when trailing spaces are wrapped.
	private static boolean isVisible(DocumentNode node) throws Exception {
		// Node kind 0 is never visible, whatever the wrap setting.
		boolean showTrailSpaces = node.getSettings().getWrapTrailSpaces();
		return node.getNodeKind() != 0 && (!node.isBreakLike() || showTrailSpaces);
	}

	private static boolean isSpecialPunct(DocumentNode node) throws Exception {
		return node.getNodeKind() == 9217 ||
				node.getNodeKind() == 11284 ||
				node.getNodeKind() == 11285 ?
				true : false;
	}
	/**
	 * When a node has no far-east locale, text containing kana is treated as 0x411 and any other
	 * text as 0x804.
	 */
	private static int getLocaleOf(DocumentNode node) throws Exception {
		if(node.getContext().getLocaleIdFarEast() == 0) {
			if(CharTypes.containsKana( node.getText() ))
				return 0x411;
			else
				return 0x804;
		}
		return node.getContext().getLocaleIdFarEast();
	}
	/**
	 * Both sets are rebuilt when either locale differs, which keeps headChars and tailChars
	 * consistent with the cached pair.
	 */
	private void updateLocales(DocumentNode left, DocumentNode right) throws Exception {

		int newHead = left == null ? this.headLocale : getLocaleOf(left);
		int newTail = right == null ? this.tailLocale : getLocaleOf(right);

		if(this.localesChanged(newHead, newTail)) {
			this.headLocale = newHead;
			this.tailLocale = newTail;
			this.headChars = this.getKinsokuChars(this.headLocale, this.headText, true);
			this.tailChars = this.getKinsokuChars(this.tailLocale, this.tailText, false);
		}
	}
	/**
	 * Refreshes only the side being checked, leaving the other cached set as it is.
	 */
	private void updateLocale(DocumentNode node, int side) throws Exception {
		int newLocale = getLocaleOf(node);
		if(this.localeChanged(newLocale, side)) {
			if(side == 1) {
				this.headLocale = newLocale;
				this.headChars = this.getKinsokuChars(this.headLocale, this.headText, true);
			} else {
				this.tailLocale = newLocale;
				this.tailChars = this.getKinsokuChars(this.tailLocale, this.tailText, false);
			}
		}
	}
	/**
	 * The custom text wins only when the locale equals the configured mode, strict kinsoku is off
	 * and the text is not null. Locales outside the switch, or outside the far-east and Chinese
	 * groups, get an empty set, so no character blocks a break for them.
	 */
	private String getKinsokuChars(int locale, String text, boolean head_kinsoku) {
		String rChars = "";
		if(locale == mode && !smallKana && text != null) {
			rChars = text;
		} else if(NodeUtils.isFarEastLocale(locale) || NodeUtils.isChineseLocale(locale)) {
			switch(locale) {
				case 0x12:
				case 0x412:
					rChars = head_kinsoku
						? getOpeningWithCurrency()
						: "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2032\u2033\u2103\u3009\u300b\u300d\u300f\u3011\u3015\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uffe0";
					break;
				case 0x804:
				case 0x1004:
					rChars = head_kinsoku
						? getOpeningChars()
						: getClosingChars();
					break;
				case 0x11:
				case 0x411:
					rChars = head_kinsoku
						? "$([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b\uff5b\uff62\uffe1\uffe5"
						: getJapaneseKinsoku();
					break;
				case 0x404:
				case 0xC04:
				case 0x1404:
					rChars = head_kinsoku
						? "([{\u00a3\u00a5\u2018\u201c\u2035\u3008\u300a\u300c\u300e\u3010\u3014\u301d\ufe35\ufe37\ufe39\ufe3b\ufe3d\ufe3f\ufe41\ufe43\ufe59\ufe5b\ufe5d\uff08\uff5b"
						: getTrailingChars();
					break;
			}
		}
		return rChars;
	}

	/**
	 * useAltRules selects between two built-in lists. getClosingChars, getTrailingChars and
	 * getOpeningWithCurrency follow the same pattern.
	 */
	private String getOpeningChars() {
		return useAltRules ?
			"([{\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\uff08\uff0e\uff3b\uff5b\uffe1\uffe5"
			: "$([{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5" ;
	}
	private String getClosingChars() { 
		return useAltRules ?
			 "!),.:;?]}\u00a8\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\uff01\uff02\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0"
			: "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0";
	}
	private String getTrailingChars() {
		return useAltRules ?
			"!),.:;?]}\u00a2\u00b7\u2013\u2014\u2019\u201d\u2022\u2025\u2026\u2027\u2032\u2574\u3001\u3002\u3009\u300b\u300d\u300f\u3011\u3015\u301e\ufe30\ufe31\ufe33\ufe34\ufe36\ufe38\ufe3a\ufe3c\ufe3e\ufe40\ufe42\ufe44\ufe4f\ufe50\ufe51\ufe52\ufe54\ufe55\ufe56\ufe5a\ufe5c\ufe5e\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff5c\uff5d\uff64" 
			: "!),.:;?]}\u00a2\u00b7\u2013\u2014\u2019\u201d\u2022\u2025\u2026\u2027\u2032\u2574\u3001\u3002\u3009\u300b\u300d\u300f\u3011\u3015\u301e\ufe30\ufe31\ufe33\ufe34\ufe36\ufe38\ufe3a\ufe3c\ufe3e\ufe40\ufe42\ufe44\ufe4f\ufe50\ufe51\ufe52\ufe54\ufe55\ufe56\ufe57\ufe5a\ufe5c\ufe5e\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5c\uff5d\uff64";
	}

	/**
	 * The strict setting (smallKana) selects the first of the two lists.
	 */
	private String getJapaneseKinsoku() {
		return smallKana
			? "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2030\u2032\u2033\u2103\u3001\u3002\u3005\u3009\u300b\u300d\u300f\u3011\u3015\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u309b\u309c\u309d\u309e\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u30fb\u30fc\u30fd\u30fe\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uff61\uff63\uff64\uff65\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\uff70\uff9e\uff9f\uffe0"
			: "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2030\u2032\u2033\u2103\u3001\u3002\u3005\u3009\u300b\u300d\u300f\u3011\u3015\u309b\u309c\u309d\u309e\u30fb\u30fd\u30fe\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uff61\uff63\uff64\uff65\uff9e\uff9f\uffe0";
	}

	private String getOpeningWithCurrency() {
		return useAltRules ?
			"([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b\uff5b\uffe6"
			: "$([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b\uff5b\uff62\uffe1\uffe5\uffe6";
	}
	private boolean localesChanged(int newHeadLocale, int newTailLocale) {
		return newHeadLocale != this.headLocale || newTailLocale != this.tailLocale;
	}
	/**
	 * side 1 compares against the head locale, and any other side against the tail locale.
	 */
	private boolean localeChanged(int newLocale, int side) {
		return side == 1
			? newLocale != this.headLocale
			: newLocale != this.tailLocale;
	}
	/**
	 * tailChars must already have been built by updateLocale or updateLocales; before that it is
	 * null.
	 */
	private boolean isNotTailChar(char c) {
		return this.tailChars.indexOf(c) == -1;
	}
	private boolean isNotHeadChar(char c) {
		return this.headChars.indexOf(c) == -1;
	}
}
