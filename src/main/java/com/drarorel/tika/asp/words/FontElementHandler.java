/*
 * Maps a legacy font element's color, face and size attributes to the CSS properties color,
 * font-family and font-size, replacing any earlier values for them.
 */
package com.drarorel.tika.asp.words;

final class FontElementHandler extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder properties) {
		final var color = CssValueReader.parseColor(element.getAttributeValue("color", null));
		// An attribute that is missing or does not parse leaves its property unchanged.
		if (color != null) {
			properties.replace(new StyleProperty("color", color));
		}

		final String face = element.getAttributeValue("face", null);
		// A face made only of whitespace is ignored entirely.
		if ((face != null) && !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(
				com.drarorel.tika.asp.words.internal.MessageFormatter.trim(face), "")) {
			// Face is split on commas, and blank entries are dropped. For example, "Arial, ,
			// serif" gives two families.
			final var names = com.drarorel.tika.asp.words.internal.MessageFormatter.split(face, ',');
			final var families = new ValueList();
			final var nameArray = names;
			final var count = names.length;
			for (var i = 0; i < count; i++) {
				final var name = com.drarorel.tika.asp.words.internal.MessageFormatter.trim(nameArray[i]);
				if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(name)) {
					families.add(CssValueReader.fromKeywordOrString(name));
				}
			}

			properties.replace(new StyleProperty("font-family", new FontValueList(families)));
		}

		final var size = CssValueReader.parseFontSize(element.getAttributeValue("size", null));
		if (size != null) {
			properties.replace(new StyleProperty("font-size", size));
		}

		return;
	}
}
