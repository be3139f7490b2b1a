/*
 * Represents a colour given by name, with an alternate hex text used when the name is unknown;
 * copying, equality and emptiness all work on the name held in value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TextNode extends DmlColor {
	@Override
	protected final com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext context) {
		com.drarorel.tika.asp.words.internal.Color2 ss;
		// For example, a name the table does not know gives EMPTY, so a non-empty altText is
		// parsed as hex instead; if altText is empty too, the result stays EMPTY.
		if (com.drarorel.tika.asp.words.internal.Color2.areEqual(ss = com.drarorel.tika.asp.words.internal.NamedColorTable.fromName(value), com.drarorel.tika.asp.words.internal.Color2.EMPTY))
			ss = getAltText().length() > 0 ? HexColorSpec.parse(getAltText()) : com.drarorel.tika.asp.words.internal.Color2.EMPTY;
		return ss;
	}

	@Override
	public final DmlColor copy() {
		TextNode copy = new TextNode();
		copy.value = value;
		copy.setAltText(getAltText());
		copyTransformsTo(copy);
		return copy;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		TextNode other = (TextNode) obj;
		// altText plays no part here or in hashCode, so two nodes that differ only in their
		// fallback text are equal.
		return NodeUtils.areEqual(other.value, value);
	}

	@Override
	public final int hashCode() {
		return super.hashCode() ^ (value == null ? 0 : value.hashCode());
	}

	@Override
	public final int getKind() {
		return 6;
	}

	/** 获取值 */
	final String getValue() {
		return value;
	}

	/**
	 * 设置值
	 * 
	 * @param value
	 *            值
	 */
	final void setValue(String value) {
		this.value = value;
	}

	/** 获取替换文本. */
	final String getAltText() {
		if (altText == null) {
			// Null is turned into "" when read, so resolveBase and copy never see a null fallback
			// text.
			altText = "";
		}
		return altText;
	}

	/**
	 * 设置替换文本.
	 * 
	 * @param altText
	 */
	final void setAltText(String altText) {
		this.altText = altText;
	}

	@Override
	final boolean isEmpty() {
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(value))
			return true;
		return false;
	}

	private String value = "";
	private String altText;
}
