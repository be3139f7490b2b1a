package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * A group of selectors that share one style.
 */
final class RuleSet {
	
	private ContentNode2[] items;
	private PropertySet style;

	RuleSet(ContentNode2 item, PropertySet style) {
		this(new ContentNode2[] { item }, style);
	}
	
	RuleSet(ContentNode2[] items, PropertySet style) {
		this.items = items;
		this.style = style;
	}

	RuleSet(ContentNode2 node, StyleBlock style) {
		this(node, style.build());
	}

	RuleSet(ContentNode2[] items, StyleBlock styleBlock) {
		this(items, styleBlock.build());
	}

	final ContentNode2[] getItems() { return items; }
	final PropertySet getStyle() { return style; }

	/**
	 * Joins the selectors with ", " in their original order, then appends the style's CSS text,
	 * which is produced after applyRules().
	 */
	final String toCssText() {
		boolean first = true;
		StringBuilder selector = new StringBuilder();
		for (final ContentNode2 item : items) {
			if (!first) {
				NodeUtils.append(selector, ", ");
			}
			first = false;
			NodeUtils.append(selector, item.toCss(true));
		}
		return MessageFormatter.format("{0} {{ {1} }}", selector, style.applyRules().toCssText());
	}
}
