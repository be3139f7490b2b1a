package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Gets names of all needed fonts to build document structure.
 */
final class FontNameCollector extends PropertyVisitor {
	/**
	 * Visits the specified document and collects the names of the fonts it uses.
	 * @param tree the property tree need to be collected.
	 * @param fontNames the collection that receives the font names, or null.
	 * @throws Exception 
	 */
	final void collect(DocumentBase tree, ItemCollection<String> fontNames) throws Exception {
		// The theme must be set before visiting, because visitNode resolves font names and applies
		// the theme with it.
		theme = tree.getThemeOrNull();
		this.fontNames = fontNames;
		tree.accept(this);
		// With a null collection the visit still applies the theme to every node, but no names,
		// including the default fonts, are collected.
		if (this.fontNames != null) {
			addDefaultFonts();
		}
	}

	/**
	 * Visits a node that contains collection of formatting properties.
	 * 
	 * @param properties
	 * The node that contains collection of formatting properties.
	 */
	@Override
	protected final void visitNode(RunAttrCollection properties) {
		if (properties == null)
			return;

		if (fontNames != null) {
			addFontNames(properties);
			// Fonts of a linked style are collected too, because the node may render with them.
			if (properties.hasAttrCollection()) {
				addFontNames((RunAttrCollection) properties.getAttrCollection().getRevisionProps());
			}
		}

		// The theme is applied to every visited node, whether or not names are being collected.
		TableHelper.applyThemeToProperties(properties, theme);
	}

	/**
	 * Adds default fonts of theme or properties.
	 */
	private void addDefaultFonts() {
		if (theme != null) {
			for (int key : RunAttrCollection.FONT_PROPS_DEFAULTS) {
				String value = theme.getFontName(key);
				if (StringUtil2.isNotEmpty(value)) {
					fontNames.add(value);
				}
			}
		}
		// The default font name is always added, even when there is no theme.
		fontNames.add(RunAttrCollection.getDefaultName());
		NodeUtils.collectFontPair(RunAttrCollection.getDefaultAttr(270), RunAttrCollection.getDefaultAttr(230));
		NodeUtils.collectFontPair(RunAttrCollection.getDefaultAttr(235), RunAttrCollection.getDefaultAttr(230));
		NodeUtils.collectFontPair(RunAttrCollection.getDefaultAttr(240), RunAttrCollection.getDefaultAttr(230));
	}

	/**
	 * Adds used font names in the specified collection.
	 * 
	 * @param properties
	 *            The formatting properties.
	 */
	private void addFontNames(RunAttrCollection properties) {
		for (int key : RunAttrCollection.FONT_NAME_KEYS) {
			FontRef font = (FontRef) properties.get(key);
			// Unset font keys are skipped. Theme font references are resolved to actual names.
			if (font != null) {
				fontNames.add(FontRef.resolveName(font, theme));
			}
		}
	}

	private ItemCollection<String> fontNames;
	private Theme theme;
}
