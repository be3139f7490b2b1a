/*
 * Makes an element block-level and picks its bullet from how many ol, ul, dir or menu ancestors
 * enclose it. It also sets a custom -aw-padding-start length of 40.
 */
package com.drarorel.tika.asp.words;

final class ListStyleApplier extends PresentationalRule {
	@Override
	protected final void applyRule(StyledElement element, PropertyMapBuilder target) {
		target.replace(new StyleProperty("display", CssValue.BLOCK));

		int numberOfListParents = 0;
		XmlNode parent = element.getParent();
		// Counting stops at two because two or more enclosing lists all map to square. For
		// example, an element with one enclosing ul gets circle.
		while (parent != null && numberOfListParents < 2) {
			if ("ol".equals(parent.getTagName()) || "ul".equals(parent.getTagName())
					|| "dir".equals(parent.getTagName()) || "menu".equals(parent.getTagName())) {
				numberOfListParents++;
			}
			parent = parent.getParent();
		}

		CssValue listStyleType;
		switch (numberOfListParents) {
		case 0:
			listStyleType = CssValue.DISC;
			break;
		case 1:
			listStyleType = CssValue.CIRCLE;
			break;
		default:
			listStyleType = CssValue.SQUARE;
			break;
		}

		target.replace(new StyleProperty("list-style-type", listStyleType));
		target.replace(new StyleProperty("-aw-padding-start", new CssLength(40.0, 6)));
	}
}
