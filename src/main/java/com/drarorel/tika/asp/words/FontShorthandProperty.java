/*
 * Splits the font shorthand into six longhands and builds it back. parseTerms anchors on the font
 * size, found by scanning from the right. It then reads an optional slash and line height, then
 * the family right after them, and finally matches style, variant and weight in any order among
 * the remaining terms; longhands not given get defaults. buildValue goes the other way, reading
 * the longhands from a set into a FontShorthandValue.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;

final class FontShorthandProperty extends AbstractShorthandProperty {
	private PropertyRegistry properties;
	/**
	 * Built on the first call to getSubProperties and reused after that.
	 */
	private ShapeFinder[] cachedChildren;

	FontShorthandProperty(PropertyRegistry properties) {
		super("font", true);
		this.properties = properties;
	}

	/**
	 * Size and family are read without a null check, so the set must hold both. Style, variant,
	 * weight and line height become null when missing and are then left out of the written value.
	 */
	@Override
	protected final CssPropertyValue buildValue(PropertySet properties) {
		FontStyleProperty fontStyle = this.properties.getFontStyle();
		CssDeclaration fontStyleProperty = properties.get(fontStyle.getName());
		FontSizeProperty fontSize = this.properties.getFontSize();
		CssDeclaration fontSizeProperty = properties.get(fontSize.getName());
		FontFamilyProperty fontFamily = this.properties.getFontFamily();
		CssDeclaration fontFamilyProperty = properties.get(fontFamily.getName());
		FontVariantProperty fontVariant = this.properties.getFontVariant();
		CssDeclaration fontVariantProperty = properties.get(fontVariant.getName());
		FontWeightProperty fontWeight = this.properties.getFontWeight();
		CssDeclaration fontWeightProperty = properties.get(fontWeight.getName());
		LineHeightRule lineHeight = this.properties.getLineHeight();
		CssDeclaration lineHeightProperty = properties.get(lineHeight
				.getName());

		return new FontShorthandValue(
				fontStyleProperty != null ? fontStyleProperty.getValue()
						.getFirstTerm() : null,
				fontVariantProperty != null ? fontVariantProperty.getValue()
						.getFirstTerm() : null,
				fontWeightProperty != null ? fontWeightProperty.getValue()
						.getFirstTerm() : null, fontSizeProperty.getValue()
						.getFirstTerm(),
				lineHeightProperty != null ? lineHeightProperty.getValue()
						.getFirstTerm() : null, fontFamilyProperty.getValue()
						.getFirstTerm());
	}

	@Override
	protected final ShapeFinder[] getSubProperties() {
		// Entries follow the order FontShorthandValue writes terms in; only size and family are
		// built with true.
		if (this.cachedChildren != null) {
			return this.cachedChildren;
		}
		this.cachedChildren = new ShapeFinder[] {
				new ShapeFinder(this.properties.getFontStyle(), false),
				new ShapeFinder(this.properties.getFontVariant(), false),
				new ShapeFinder(this.properties.getFontWeight(), false),
				new ShapeFinder(this.properties.getFontSize(), true),
				new ShapeFinder(this.properties.getLineHeight(), false),
				new ShapeFinder(this.properties.getFontFamily(), true) };

		return this.cachedChildren;
	}

	@Override
	protected final PropertySet parseTerms(ValueList inputList,
			boolean allowUnknownProperties) {
		PropertySet systemFont;
		if (inputList.getCount() == 0) {
			return null;
		}
		// A single term may be a system font keyword, which needs no further parsing.
		if ((inputList.getCount() == 1)
				&& ((systemFont = systemFontValue(inputList.get(0))) != null)) {
			return systemFont;
		}
		ValueList list = new ValueList(inputList);
		PropertyMapBuilder builder = new PropertyMapBuilder();
		int consumed = 0;
		RefInt ref = new RefInt(consumed);
		CssDeclaration property = null;
		int startPosition = -1;
		// Finds the rightmost position where a font size parses, skipping type 3 terms and any
		// term right after a slash. Its terms are then removed, so startPosition points at
		// whatever followed the size.
		for (int position = list.getCount() - 1; position >= 0; position--)
			if (((position <= 0) || (!list.get(position - 1).matches(CssValue.SLASH)))
					&& (list.get(position).getValueType() != 3)) {
				ref.set(consumed);
				property = this.properties.getFontSize().parse(list, position,
						allowUnknownProperties, ref);
				consumed = ref.get();
				if (property != null) {
					builder.add(property);
					startPosition = position;

					for (int i = 0; i < consumed; i++) {
						list.removeAt(startPosition);
					}
					break;
				}
			}
		if (property == null) {
			return null;
		}
		// Nothing may end right after the size, since a family must still follow.
		if (startPosition > list.getCount() - 1) {
			return null;
		}
		// A slash right after the size brings in a line height at the same index; without one,
		// line height is set to its default.
		if (list.get(startPosition).matches(CssValue.SLASH)) {
			list.removeAt(startPosition);
			if (startPosition > list.getCount() - 1) {
				return null;
			}
			ref.set(consumed);
			CssDeclaration lineHeight = this.properties.getLineHeight().parse(list,
					startPosition, allowUnknownProperties, ref);
			consumed = ref.get();
			if (lineHeight == null) {
				return null;
			}
			builder.add(lineHeight);
			for (int i = 0; i < consumed; i++)
				list.removeAt(startPosition);
		} else {
			builder.replace(this.properties.getLineHeight().createDefaultValue(
					allowUnknownProperties));
		}
		if (startPosition > list.getCount() - 1) {
			return null;
		}
		// For example, italic 12pt/14pt Arial leaves only italic here if each of those parses
		// takes one term.
		ref.set(consumed);
		CssDeclaration family = this.properties.getFontFamily().parse(list,
				startPosition, allowUnknownProperties, ref);
		int probe = ref.get();
		if (family == null) {
			return null;
		}
		builder.add(family);
		for (int i = 0; i < probe; i++) {
			list.removeAt(startPosition);
		}
		// Each pending longhand is tried at index 0; a match is removed from the pending list and
		// the search restarts from the first one left.
		ArrayList pendingProperties = new ArrayList();
		NodeUtils.addItem(pendingProperties, this.properties.getFontStyle());
		NodeUtils.addItem(pendingProperties, this.properties.getFontVariant());
		NodeUtils.addItem(pendingProperties, this.properties.getFontWeight());

		int index = 0;
		while ((index < pendingProperties.size()) && (list.getCount() != 0)) {
			PropertyDescriptor currentProperty = (PropertyDescriptor) pendingProperties
					.get(index);
			ref.set(probe);
			CssDeclaration parsed = currentProperty.parse(list, 0,
					allowUnknownProperties, ref);
			probe = ref.get();
			if (parsed != null) {
				builder.replace(parsed);
				pendingProperties.remove(index);
				for (int i = 0; i < probe; i++) {
					list.removeAt(0);
				}
				index = 0;
			} else {
				index++;
			}
		}
		// A term that no pending longhand could take makes the whole shorthand invalid.
		if (list.getCount() != 0) {
			return null;
		}
		for (int i = 0; i < pendingProperties.size(); i++) {
			PropertyDescriptor currentProperty = (PropertyDescriptor) pendingProperties
					.get(i);
			builder.replace(currentProperty
					.createDefaultValue(allowUnknownProperties));
		}
		return builder.build();
	}

	// A lone system font keyword stands for the whole shorthand.
	private static PropertySet systemFontValue(CssValue term) {
		if ((term.matches(CssValue.CAPTION))
				|| (term.matches(CssValue.ICON))
				|| (term.matches(CssValue.MENU))
				|| (term.matches(CssValue.MESSAGE_BOX))
				|| (term.matches(CssValue.SMALL_CAPTION))
				|| (term.matches(CssValue.STATUS_BAR))) {
			// The empty set serves as a non-null result that carries no longhands.
			return PropertySet.EMPTY;
		}
		return null;
	}
}
