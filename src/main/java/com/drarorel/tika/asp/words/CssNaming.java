/*
 * Collects the CSS of an HTML export: page rules, font faces and rule sets build up in lists while
 * the exporter runs, and style classes are handed out on demand. classNameFor derives a unique
 * identifier for each style index and remembers it. addDefaultRules then turns every class handed
 * out so far into a rule built from the style's paragraph and run formatting, and toCssText joins
 * everything into text. addDefaultRules covers only the classes requested before it runs, so
 * classes named later need another call to get their rules.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The style sheet of an HTML export: the CSS class names handed out for the document's styles
 * and the rules collected while exporting (page rules, font faces, list counters, the style
 * classes). Class names are made unique across the whole sheet.
 * <p>
 * Classes are written only when the style sheet is not inline (CssStyleSheetType 0 writes every
 * style into the style attribute instead).
 */
final class CssNaming {
	private final Document document;
	private final HtmlSaveOptions options;
	private final ShadingStack shadingStack;
	/** Rules in the order they were added; also the cascade source of CssStyleResolver. */
	private final ArrayList<RuleSet> rules = new ArrayList<RuleSet>();
	private final ArrayList<ResolvedPageRule> pageRules = new ArrayList<ResolvedPageRule>();
	private final ArrayList<FontFaceRule> fontFaces = new ArrayList<FontFaceRule>();
	/** Names in use, lower case (CSS class matching is case-insensitive in quirks mode). */
	private final HashSet<String> usedNames = new HashSet<String>();
	/** Style index -> class name handed out for it, in order of first use. */
	private final Map<Integer, String> styleClasses = new java.util.LinkedHashMap<Integer, String>();
	/**
	 * Marks the styles that addDefaultRules has already handled, including those that gave no
	 * rule, so a repeat call handles only newly named styles.
	 */
	private final Map<Integer, Boolean> styleRulesAdded = new HashMap<Integer, Boolean>();

	CssNaming(Document document, HtmlSaveOptions options, ShadingStack shadingStack) {
		this.document = document;
		this.options = options;
		this.shadingStack = shadingStack;
	}

	/** Style classes are used for every sheet type but the inline one (0). */
	final boolean isEnabled() {
		return options.getCssStyleSheetType() != 0;
	}

	/** The class attribute value of a class name: the name behind the option's prefix. */
	final String toCssClass(String className) {
		String prefix = options.getCssClassNamePrefix();
		// An empty prefix leaves the name as it is; with prefix "aw", the class "Heading1" becomes
		// "awHeading1".
		return StringUtil2.isNotEmpty(prefix) ? prefix + className : className;
	}

	/**
	 * The class name of the style with the given index, made from the style's name (a valid CSS
	 * identifier, unique in the sheet); the same style always gets the same name. Null when the
	 * document has no such style.
	 */
	final String classNameFor(int styleIndex) {
		String name = styleClasses.get(styleIndex);
		if (name != null)
			return name;
		// Looked up with the same flag that addDefaultRules uses, so both see the same style; a
		// missing style is not remembered and is looked up again on the next call.
		Style style = document.getStyles().getByIndex(styleIndex, true);
		if (style == null)
			return null;
		name = uniqueName(toIdentifier(style.getName()));
		styleClasses.put(styleIndex, name);
		return name;
	}

	/** The given name, or the name followed by the first number 1, 2, ... not yet used. */
	final String uniqueName(String name) {
		String result = name;
		int index = 1;
		// Names are compared in lower case, so "Normal" and "normal" collide: when "normal" and
		// "normal1" are both taken, another "normal" becomes "normal2".
		while (usedNames.contains(result.toLowerCase())) {
			result = name + index;
			index++;
		}
		usedNames.add(result.toLowerCase());
		return result;
	}

	final void addRule(RuleSet rule) {
		rules.add(rule);
	}

	/** Same as addRule (the name the list writer uses). */
	final void register(RuleSet rule) {
		addRule(rule);
	}

	final void addPageRule(ResolvedPageRule rule) {
		pageRules.add(rule);
	}

	final void addFontFaces(FontFaceRule[] faces) {
		if (faces == null)
			return;
		for (FontFaceRule face : faces)
			fontFaces.add(face);
	}

	final Collection<RuleSet> getRules() {
		return rules;
	}

	/** The rules the style resolver cascades over: the same live list. */
	final Collection<RuleSet> getRuleSources() {
		return rules;
	}

	final java.util.List<ResolvedPageRule> getPageRules() {
		return pageRules;
	}

	final java.util.List<FontFaceRule> getFontFaces() {
		return fontFaces;
	}

	/**
	 * Adds the rules of the styles that were given a class: the paragraph and font formatting
	 * of each such style under its class selector. Each style's rule is added once.
	 */
	final void addDefaultRules() throws Exception {
		FontFamilyResolver fonts = new FontFamilyResolver(document, options);
		// Entries are copied first, and the flag is set before the lookup, so a style that is
		// missing or gives no declarations is not visited again on a later call.
		for (Map.Entry<Integer, String> entry : new ArrayList<Map.Entry<Integer, String>>(styleClasses.entrySet())) {
			if (styleRulesAdded.containsKey(entry.getKey()))
				continue;
			styleRulesAdded.put(entry.getKey(), Boolean.TRUE);
			Style style = document.getStyles().getByIndex(entry.getKey(), true);
			if (style == null)
				continue;
			StyleBlock block;
			if (style.getType() == StyleType.PARAGRAPH) {
				ParagraphAttrCollection paraAttrs = new ParagraphAttrCollection();
				// Same selection flags as the document's default style (HtmlNodeExporter).
				style.applyParaAttrs(paraAttrs, 65);
				// Only paragraph styles get paragraph formatting; other types start from an empty
				// block and receive run formatting alone.
				block = NodeUtils.frameStyleFor(paraAttrs, true, options.getExportRoundtripInformation());
			} else {
				block = new StyleBlock();
			}
			RunAttrCollection runAttrs = new RunAttrCollection();
			style.applyRunAttrs(runAttrs, 33);
			NodeUtils.applyFont(runAttrs, block, true, fonts, shadingStack, document.getThemeOrNull(), options.getExportRoundtripInformation());
			// A style that produces no declarations adds no empty rule.
			if (block.getCount() == 0)
				continue;
			// The selector uses the prefixed class, the same form toCssClass writes into elements.
			addRule(new RuleSet(GlyfCompiler.classSelector(toCssClass(entry.getValue())), block));
		}
	}

	/** Writes the sheet as CSS text: font faces, page rules, then the rules. */
	final String toCssText() {
		StringBuilder css = new StringBuilder();
		// Each entry ends with CRLF, and with nothing collected the result is an empty string.
		for (FontFaceRule face : fontFaces)
			css.append(face.toCss()).append("\r\n");
		for (ResolvedPageRule page : pageRules)
			css.append(page.toCssString()).append("\r\n");
		for (RuleSet rule : rules)
			css.append(rule.toCssText()).append("\r\n");
		return css.toString();
	}

	/** A CSS identifier made of the name's letters, digits, '-' and '_' (others dropped). */
	private static String toIdentifier(String name) {
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				// Character.isLetterOrDigit also accepts non-ASCII letters, so accented names keep
				// them.
				if (Character.isLetterOrDigit(c) || c == '-' || c == '_')
					sb.append(c);
			}
		}
		// A name that is empty after filtering or that starts with a digit or '-' gets the
		// "awstyle" prefix, so "1 List" becomes "awstyle1List" and an empty name becomes
		// "awstyle".
		if (sb.length() == 0 || Character.isDigit(sb.charAt(0)) || sb.charAt(0) == '-')
			sb.insert(0, "awstyle");
		return sb.toString();
	}
}
