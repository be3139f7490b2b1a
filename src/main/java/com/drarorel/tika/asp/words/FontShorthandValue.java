/*
 * Holds a parsed font shorthand as six parts, where everything but size and family may be null,
 * and writes them back as CSS text. The term list given to the base class holds the non-null parts
 * in order. appendTermsTo adds the slash and spaces the shorthand syntax needs.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FontShorthandValue extends CssPropertyValue {
	private CssValue fontStyle;
	private CssValue fontVariant;
	private CssValue fontWeight;
	private CssValue fontSize;
	private CssValue lineHeight;
	private CssValue fontFamily;

	FontShorthandValue(CssValue fontStyle, CssValue fontVariant,
			CssValue fontWeight, CssValue fontSize, CssValue lineHeight,
			CssValue fontFamily) {
		super(
				buildTerms(fontStyle, fontVariant, fontWeight, fontSize, lineHeight,
						fontFamily));

		this.fontStyle = fontStyle;
		this.fontVariant = fontVariant;
		this.fontWeight = fontWeight;
		this.fontSize = fontSize;
		this.lineHeight = lineHeight;
		this.fontFamily = fontFamily;
	}

	/**
	 * Builds a value with only size and family set.
	 */
	FontShorthandValue(CssValue fontSize, CssValue fontFamily) {
		this(null, null, null, fontSize, null, fontFamily);
	}

	/**
	 * Style, variant and weight are joined by single spaces. Then come size, an optional slash
	 * with line height, a space and the family. For example, italic, 12pt, 14pt and Arial give
	 * italic 12pt/14pt Arial. Size and family are appended without a null check.
	 */
	@Override
	protected final void appendTermsTo(StringBuilder sb) {
		boolean valueAppended = false;
		if (this.fontStyle != null) {
			this.fontStyle.appendTo(sb);
			valueAppended = true;
		}
		if (this.fontVariant != null) {
			if (valueAppended) {
				NodeUtils.append(sb, " ");
			}

			this.fontVariant.appendTo(sb);
			valueAppended = true;
		}
		if (this.fontWeight != null) {
			if (valueAppended) {
				NodeUtils.append(sb, " ");
			}

			this.fontWeight.appendTo(sb);
			valueAppended = true;
		}
		if (valueAppended) {
			NodeUtils.append(sb, " ");
		}

		this.fontSize.appendTo(sb);

		if (this.lineHeight != null) {
			NodeUtils.append(sb, "/");
			this.lineHeight.appendTo(sb);
		}

		NodeUtils.append(sb, " ");
		this.fontFamily.appendTo(sb);
	}

	/**
	 * Unlike the written text, this list has no slash term between size and line height.
	 */
	private static ValueList buildTerms(CssValue fontStyle,
			CssValue fontVariant, CssValue fontWeight, CssValue fontSize,
			CssValue lineHeight, CssValue fontFamily) {
		ValueList value = new ValueList();
		if (fontStyle != null) {
			value.add(fontStyle);
		}
		if (fontVariant != null) {
			value.add(fontVariant);
		}
		if (fontWeight != null) {
			value.add(fontWeight);
		}

		value.add(fontSize);
		if (lineHeight != null) {
			value.add(lineHeight);
		}

		value.add(fontFamily);
		return value;
	}
}
