/*
 * Walks an XML tree in document order and gathers CSS from style elements, from linked stylesheets
 * loaded through the ResourceLoader, and from base elements that change the base URL for elements
 * after them. Each stylesheet is parsed by the CssParser and handled inside its own pushed
 * ScopeState. Its rules are dispatched by type code: style rules become RuleSets through the
 * RuleFactory, page rules become ResolvedPageRules, and media and import rules recurse into the
 * same handling. collect must run before the getters, which return null until then.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class StylesheetCollector {
	StylesheetCollector(String baseUrl, ResourceLoader resourceLoader, RuleFactory factory, CssParser parser) {
		this.resourceLoader = resourceLoader;
		this.ruleBuilder = factory;
		this.stylesheetParser = parser;

		// importedUrls is never cleared by collect, so a URL loaded during one collect call is
		// skipped in every later call on this instance.
		this.importedUrls = new com.drarorel.tika.asp.words.internal.ObjectSet<String>();

		this.baseUrl = baseUrl;
		if (this.baseUrl == null) {
			this.baseUrl = "";
		}
	}
	private ArrayList<RuleSet> collectedRules;
	private boolean hasDeclarations;
	private ArrayList<ResolvedPageRule> pageRules;
	private ResourceLoader resourceLoader;
	private RuleFactory ruleBuilder;
	private CssParser stylesheetParser;

	/**
	 * 收集规则
	 * */
	final void collect(XmlNode node) throws Exception {
		this.collectedRules = new ArrayList<RuleSet>();
		this.pageRules = new ArrayList<ResolvedPageRule>();
		this.hasDeclarations = false;
		// Clearing the scope stack drops any scopes left over from a previous call that threw.
		this.scopeStack.clear();

		this.walkDocument(node);
		// Any namespace rule sets hasDeclarations, which skips the merge entirely.
		if (!this.hasDeclarations) {
			this.mergeRules();
		}
	}

	/**
	 * Splits each RuleSet into one RuleSet per selector, keyed by the selector's key. When a key
	 * repeats, the earlier set's properties are the starting point and the later set's properties
	 * are merged in. For example, a{color:red} followed by a{margin:0} yields one set for a
	 * holding both properties. The list is replaced only when at least one key repeated; otherwise
	 * the multi-selector sets are kept as parsed.
	 */
	private void mergeRules() {
		com.drarorel.tika.asp.words.internal.EndMarkerMap<RuleSet> map = new com.drarorel.tika.asp.words.internal.EndMarkerMap<RuleSet>();
		boolean changes = false;

		for (RuleSet i : this.collectedRules) {
			for (CssSelector j : i.getItems()) {
				CssSelector selector = j;
				String key = j.getKey();
				PropertySet propertySet;
				RuleSet temp;
				if ((temp = map.get(key)) != null) {
					// merge declarations
					PropertyMapBuilder buffer = new PropertyMapBuilder(temp.getStyle());
					buffer.mergeAll(i.getStyle());
					propertySet = buffer.build();
					changes = true;
				} else {
					propertySet = i.getStyle();
				}
				map.put(key, new RuleSet(selector, propertySet));
			}
		}
		if (changes == true) {
			this.collectedRules.clear();
			com.drarorel.tika.asp.words.internal.NodeUtils.addToList(this.collectedRules, map.values());
		}
	}

	/**
	 * Iterative preorder traversal. It goes to the first child, otherwise to the next sibling,
	 * otherwise climbs until an ancestor has a sibling. The root node itself is not dispatched.
	 */
	private void walkDocument(XmlNode node) throws Exception {
		XmlNode next, current = node.getFirstChild();

		while (current != null) {
			this.dispatchElement(current);

			if ((next = current.getFirstChild()) == null) {
				if ((next = current.getNextSibling()) == null) {
					XmlNode step = current.getParent();
					next = null;
					// Stopping at the root keeps the walk from moving on to the root's own
					// siblings.
					while (step != null && step != node) {
						if ((next = step.getNextSibling()) != null) {
							break;
						}
						step = step.getParent();
					}
				}
			}
			current = next;
		}
	}

	// fetch external stylesheet, parse it, and add to local style section
	private void importStylesheet(String baseUrl, String url) throws Exception {
		StringUtil2.isNotEmpty(url);

		// The resolved absolute URL is the deduplication key, so cyclic imports such as a
		// importing b importing a stop on the second visit.
		String key = StringUtil.resolveUrl(baseUrl, url);

		if (this.importedUrls.contains(key)) {
			return;
		}
		// The URL is recorded before loading, so a load that returns null is not retried.
		this.importedUrls.add(key);

		String style;
		if ((style = this.resourceLoader.loadResourceText(baseUrl, url)) == null) {
			return;
		}

		// The imported sheet's relative references resolve against its own location, not against
		// the importer's base.
		this.processStylesheet(style, StringUtil.getBaseUrl(key));
	}

	private void dispatchElement(XmlNode node) throws Exception {
		String prefix = node.getTagName();

		// Table indexes map to the cases: 0 is style, 1 is link, 2 is base, and any other tag
		// gives no case.
		switch (styleSourceTags.indexOf(prefix)) { 
			case 0:
				this.collectInlineStyle(node);
				break;
			case 1:
				this.collectLinkStylesheet(node);
				break;
			case 2:
				// gather base url for relative stylesheet references
				this.baseUrl = getAttr(node, "href");
				break;
			default:
				break;
		}
	}

	// get values from style-Node and parse the content into the style section
	private void collectInlineStyle(XmlNode node) throws Exception {
		// A missing type attribute defaults to text/css, so untyped style elements are processed.
		if (MessageFormatter.areEqual(node.getAttributeValue("type", "text/css"), "text/css")) {
			this.processStylesheet(node.getTextContent(), this.baseUrl);
		}
	}

	// get relevant attributes from link-Node and call importStylesheet for
	// imported stylesheet
	private void collectLinkStylesheet(XmlNode node) throws Exception {
		// Link必须拥有以下属性：
		// - type="text/css"
		// - rel="stylesheet"
		// - 不能有disabled
		// - media="..."（可选）

		if (MessageFormatter.areEqual(node.getAttributeValue("type", "text/css"), "text/css") &&
				MessageFormatter.areEqual(node.getAttributeValue("rel", ""), "stylesheet")) {
			// 获取disabled属性
			String styleDisabledAttr = node.resolvePrefix("disabled");
			if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(styleDisabledAttr, "")) {
				return;
			}

			// 尝试获取href属性
			String href = getAttr(node, "href");
			// An empty href, including a missing one, skips the link.
			if (href.length() > 0) {
				String media = getAttr(node, "media");

				TokenList mediaList = this.stylesheetParser.parseValueList(media);

				// media list defined?
				if (mediaMatchesScreen(mediaList)) {
					this.importStylesheet(this.baseUrl, href);
				}
			}
		}
	}

	private void processStylesheet(String styleString, String baseUrl) throws Exception {
		ScopeState scope;

		// 开启新环境
		scope = pushScope();

		try {
			ArrayList<CssRule> list = this.stylesheetParser.parseRules(styleString);

			for (CssRule i : list) {
				// 根据规则类型进行分派
				switch (i.getType()) {
					case 5:
						// after the first style rule, @import and namespace rules are ignored
						scope.setMediaMatched(true);
						this.processStyleRule((StyleRule)i, baseUrl);
						break;
					case 4:
						// Page and media rules leave the flag unset, so an @import after an @media
						// rule is still processed.
						this.processPageRule((PageRule)i);
						break;
					case 3:
						this.processMediaRule((MediaRule)i, baseUrl);
						break;
					case 1:
						if (!scope.isMediaMatched()) {
							// The import is handled recursively here, so its rules are added to
							// collectedRules before the rules that follow in this sheet.
							this.processImportRule((ImportRule)i, baseUrl);
						}
						break;
					case 2:
						if (!scope.isMediaMatched()) {
							this.processPropertyRule((NamespaceRule)i);
						}
						break;
					default:
						break;
				}
			}
		}
		// 弹出作用域
		finally {
			this.popScope();
		}
	}

	private void processMediaRule(MediaRule mediaRule, String baseUrl) {
		// screen rendering active?
		if (mediaMatchesScreen(mediaRule.getMediaList())) {
			for (StyleRule styleRule : mediaRule.getRules()) {
				this.processStyleRule(styleRule, baseUrl);
			}
		}
	}

	// test for occurence of allowed media-type
	private static boolean mediaMatchesScreen(TokenList mediaList) {
		boolean models;

		// empty list -> no restrictions
		if (mediaList.getCount() == 0) {
			return true;
		}

		// determine whether "all" or "screen" is listed
		models = false;

		for (Token m : mediaList) {
			if (MessageFormatter.areEqual(m.getText(),"all")||MessageFormatter.areEqual(m.getText(),"screen")) {
				models = true;
				break;
			}
		}

		return models;
	}

	private void processImportRule(ImportRule importRule, String baseUrl) throws Exception {
		// 1. The value must be string or url
		// 2. media filter
		if (importRule.getHref().getType() == 14 ||
				importRule.getHref().getType() == 5) {
			if (mediaMatchesScreen(importRule.getMediaList())) {
				this.importStylesheet(baseUrl, importRule.getHref().getText());
			}
		}
	}

	private void processPropertyRule(NamespaceRule aliasRule) {
		String prefix = aliasRule.getPrefix() != null ? aliasRule.getPrefix().getText() : "";
		aliasRule.getUri();

		// The prefix falls back to an empty string when absent. The namespace is stored in the
		// current scope only, so imported sheets, which get their own scope, do not see it.
		this.currentScope().getDeclarations().addNamespace(prefix, aliasRule.getUri().getText());
		this.hasDeclarations = true;
	}

	private void processStyleRule(StyleRule styleRule, String baseUrl) {
		RuleSet ruleSet;

		// A null result from buildRule drops the rule. resolveUrls returns the RuleSet that is
		// actually stored.
		if ((ruleSet = this.ruleBuilder.buildRule(styleRule, this.currentScope().getDeclarations())) != null) {
			ruleSet = this.ruleBuilder.resolveUrls(ruleSet, baseUrl);

			com.drarorel.tika.asp.words.internal.NodeUtils.addToList(this.collectedRules, ruleSet);
		}
	}

	private void processPageRule(PageRule pageRule) {
		ResolvedPageRule f;
		if ((f = this.ruleBuilder.buildPageRule(pageRule)) != null) {
			this.pageRules.add(f);
		}
	}

	private static String getAttr(XmlNode node, String attrName) {
		// Missing attributes give an empty string, and double quotes are encoded as %22.
		return node.getAttributeValue(attrName, "").replace("\"", "%22");
	}

	/**
	 * 匹配到选择器
	 * */
	final ArrayList<RuleSet> getCollectedRules() { return this.collectedRules; }
	final ArrayList<ResolvedPageRule> getPageRules() { return this.pageRules; }
	/**
	 * 历史环境栈
	 * */
	private ObjectStack<ScopeState> scopeStack = new ObjectStack<ScopeState>();

	/**
	 * 已加载的链接
	 * */
	private com.drarorel.tika.asp.words.internal.ObjectSet<String> importedUrls;

	private ScopeState pushScope() {
		ScopeState state = new ScopeState();

		this.scopeStack.push(state);
		return state;
	}

	private void popScope() {
		this.scopeStack.size();
		this.scopeStack.pop();
	}

	private ScopeState currentScope() {
		this.scopeStack.size();
		// Only valid while processStylesheet has a scope pushed, which holds for every caller.
		return this.scopeStack.peek();
	}

	private String baseUrl;
	/**
	 * The order of names fixes the switch indexes in dispatchElement.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable styleSourceTags = new com.drarorel.tika.asp.words.internal.KeywordTable("style", "link", "base");
}
