/*
 * Pairs one or more selectors with a PropertySet. The StyleBlock constructors call build() on the
 * block first, and toCssText renders the rule back as CSS text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class RuleSet {
	
	private CssSelector[] items;
	private PropertySet style;

	RuleSet(CssSelector item, PropertySet style) {
		this(new CssSelector[] { item }, style);
	}
	
	RuleSet(CssSelector[] items, PropertySet style) {
		this.items = items;
		this.style = style;
	}

	RuleSet(CssSelector node, StyleBlock style) {
		this(node, style.build());
	}

	RuleSet(CssSelector[] items, StyleBlock styleBlock) {
		this(items, styleBlock.build());
	}

	final CssSelector[] getItems() { return items; }
	final PropertySet getStyle() { return style; }

	/**
	 * Joins each selector's minified CSS with ", ". The joined text and
	 * style.applyRules().toCssText() are then passed as the two arguments of the format pattern.
	 */
	final String toCssText() {
		boolean first = true;
		StringBuilder selector = new StringBuilder();
		for (final CssSelector item : items) {
			if (!first) {
				NodeUtils.append(selector, ", ");
			}
			first = false;
			NodeUtils.append(selector, item.toCss(true));
		}
		return MessageFormatter.format("{0} {{ {1} }}", selector, style.applyRules().toCssText());
	}
}
