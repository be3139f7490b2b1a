/*
 * Builds the parser, style-sheet and layout objects from four settings kept for the factory's
 * life: a render mode, a rule priority, a default color and a renderBorders flag. One FontInfo is
 * created per factory and handed to the context, inheritance and resolver objects it builds, so
 * those all share it. The other parts are made fresh on each call. getInstance lazily creates one
 * shared factory with render mode 0.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collection;

final class ParserFactory {

	ParserFactory() {
		this(0);
	}

	ParserFactory(int renderMode) {
		this(renderMode, 0, tika.words.internal.ColorValue.DEFAULT, false);
	}

	ParserFactory(int renderMode, int rulePriority, tika.words.internal.ColorValue defaultColor, boolean renderBorders) {
		this.flags = renderMode;
		this.mode = rulePriority;
		this.counter = new FontInfo(this.flags);
		this.defaultStyle = defaultColor;
		this.strict = renderBorders;
	}

	final StylesheetCollector createParser(String encoding, ResourceResolver resolver) {
		return new StylesheetCollector(encoding, resolver, this.createContext(), createTokenizer());
	}

	final StyleTracker createStyleSheet(Collection<RuleGroup> stylesheet) {
		return new StyleTracker(stylesheet, this.createSelectorFactory(), this.createErrorHandler(), new RuleCascade(), this.createRuleSet(), this.createRuleFilter(), this.createMatcherFactory(), this.flags, this.defaultStyle);
	}

	final DisplayRules createDocumentBuilder() {
		return new DisplayRules(this);
	}

	final LayoutContext createResult(ArrayList<RuleGroup> elements, ArrayList<PageRule2> pageRules, String baseUrl, String uri, StyleTracker styleSheet, boolean renderBorders) {
		return new LayoutContext(elements, pageRules, baseUrl, uri, styleSheet, this.createDocumentBuilder(), new RevisionTracker2(), styleSheet.getStyleFactory(), this.createMatcherFactory(), this.createOutputOptions(), renderBorders);
	}

	final FontInfo getCounter() {
		return this.counter;
	}

	/**
	 * The volatile field lets the unlocked first check see a fully built factory. The second check
	 * inside the lock stops two threads that both saw null from each creating one.
	 */
	static ParserFactory getInstance() {
		// Simple double-checked locking
		if (_instance == null)
			synchronized (LOCK) {
				if (_instance == null)
					_instance = new ParserFactory(0);
			}

		return _instance;
	}

	private static StylesheetParser createTokenizer() {
		return new StylesheetParser(new CssTokenizer());
	}

	private StyleLookup createSelectorFactory() {
		return new StyleLookup(createTokenizer(), this.createContext());
	}

	private GlyphBuilder createContext() {
		return new GlyphBuilder(new SelectorParser(), this.counter);
	}

	private AttributeStyler createRuleFilter() {
		return new AttributeStyler(this.mode);
	}

	private StyleInheritance createRuleSet() {
		return new StyleInheritance(this.counter);
	}

	private StyleResolver createMatcherFactory() {
		return new StyleResolver(this.counter, this.strict);
	}

	private BoxContext createOutputOptions() {
		// Bit 2 of the rule priority turns line preservation off: a priority of 2 gives false, and
		// 0 gives true.
		boolean preserveLines = ((this.mode & 2) == 0);
		return new BoxContext(this.flags, preserveLines, this.strict);
	}

	private HtmlElementConverter createErrorHandler() {
		return new HtmlElementConverter(this.flags, this.mode);
	}

	private int flags;
	private int mode;
	private FontInfo counter;
	private tika.words.internal.ColorValue defaultStyle;
	private boolean strict;

	private static volatile ParserFactory _instance;
	private static Object LOCK = new Object();
}
