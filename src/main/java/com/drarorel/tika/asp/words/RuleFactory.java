/*
 * Builds rule objects from parsed stylesheet rules. Selectors come from the SelectorParser, and
 * declarations become a PropertySet through the PropertyRegistry. buildRule and buildPageRule both
 * go through buildStyle, and each returns null when its result would be empty. resolveUrls
 * rebuilds a RuleSet so that url values rejected by StringUtil.isUrl are resolved against a base
 * URL, and it hands back the original instance when nothing needs resolving.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class RuleFactory {
	
	private SelectorParser selectorParser;
	private PropertyRegistry propertyRegistry;

	RuleFactory(SelectorParser selectorParser, PropertyRegistry propertyRegistry) {
		this.selectorParser = selectorParser;
		this.propertyRegistry = propertyRegistry;
	}
	
	/**
	 * The style is built before the selector check, but the rule is still discarded (null) when no
	 * selector parsed.
	 */
	final RuleSet buildRule(StyleRule rule, NamespaceMap namespaceMap) {
		
		CssSelector[] selectors;
		PropertySet style;
		
		selectors = buildRules(rule.getMediaQueries(), namespaceMap);
		style = buildStyle(rule.getDeclarations());
		
		if (selectors.length == 0)
			return null;
		
		return new RuleSet(selectors, style);
	}

	/**
	 * A page rule needs at least one matcher and at least one property; otherwise the result is
	 * null.
	 */
	final ResolvedPageRule buildPageRule(PageRule pageRule) {
		
		MatchList selectors;
		PropertySet style;
		
		selectors = buildSelectorList(pageRule.getSelectors());
		style = buildStyle(pageRule.getDeclarations());
		
		if (selectors.getCount() == 0 || style.getCount() == 0)
			return null;
		
		return new ResolvedPageRule(selectors, style);
	}
	
	/**
	 * Lower-cases each declaration name and parses its value, font-family as a sequence and
	 * everything else as a list. The property then computes the declared values, which are merged
	 * with replaceAll in declaration order. Declarations with an empty value list or a null
	 * computed result add nothing.
	 */
	final PropertySet buildStyle(final RuleList declarations) {
		
		PropertyMapBuilder map = new PropertyMapBuilder();
		String name;
		Property property;
		ValueList terms;
		PropertySet declaredProperties;
		
		for (final Declaration item : declarations) {
			item.getName().getType();
			name = item.getName().getText();
			name = MessageFormatter.toLower(name);
			property = propertyRegistry.getOrCreateProperty(name);
			if ("font-family".equals(property.getName())) {
				terms = CssValueReader.parseSequence(item.getValue());
			} else {
				terms = CssValueReader.parseList(item.getValue());
			}
			if (terms.getCount() != 0) {
				if ((declaredProperties = property.computeValue(terms, item.isImportant())) != null) {
					map.replaceAll(declaredProperties);
				}
			}
		}

		return map.build();
	}

	final RuleSet resolveUrls(RuleSet selector, String baseUrl) {
		
		PropertyMapBuilder newStyle;
		Property definition;
		PropertySet declaredProperties;
		UrlValue url;
		ValueList newTerms;
		String resolvedUrl;
		boolean hasProperty;
		
		// Returns the argument itself, not a new RuleSet, when the base is empty or "." or no term
		// needs resolving.
		if (!StringUtil2.isNotEmpty(baseUrl) || ".".equals(baseUrl) || !hasRelativeUrl(selector)) {
			return selector;
		}
		
		// Seeded with the existing style so declarations without a relative url carry over into
		// the rebuilt style.
		newStyle = new PropertyMapBuilder(selector.getStyle());
		
		for (CssDeclaration property : selector.getStyle()) {
			
			hasProperty = false;
			newTerms = new ValueList();
			
			for (int i = 0; i < property.getValue().getCount(); i++) {
				CssValue term = property.getValue().getTerm(i);
				// A url term counts as relative when StringUtil.isUrl rejects its value. Only
				// those terms are rewritten; all other terms are kept in place, in their original
				// order.
				if ((url = NodeUtils.safeCast(term, UrlValue.class)) != null && !StringUtil.isUrl(url.getValue())) {
					resolvedUrl = StringUtil.resolveUrl(baseUrl, url.getValue());
					term = CssValueReader.fromUrl(resolvedUrl);
					hasProperty = true;
				}
				newTerms.add(term);
			}
			
			// Only declarations with at least one rewritten term are recomputed, and only the
			// entry under the declaration's own name is taken from the computed set and set into
			// the builder.
			if (hasProperty) {
				
				definition = propertyRegistry.getOrCreateProperty(property.getName());
				
				declaredProperties = definition.computeValue(newTerms, property.isImportant());
				
				declaredProperties.getCount();
				
				newStyle.set(declaredProperties.get(property.getName()));
			}
		}
		
		// The selector array is reused as is; only the style is rebuilt.
		return new RuleSet(selector.getItems(), newStyle.build());
	}
	
	/**
	 * Entries the parser rejects (null) are skipped, so the array can be shorter than the input or
	 * empty.
	 */
	private CssSelector[] buildRules(MediaQueryListCollection selectors, NamespaceMap namespaceMap) {
		
		ArrayList<CssSelector> selectorList = new ArrayList<CssSelector>();
		CssSelector selector;
		
		for (MediaQueryList selector2 : selectors) {
			if ((selector = selectorParser.parse(selector2, namespaceMap)) != null) {
				NodeUtils.addItem(selectorList, selector);
			}
		}
		
		return selectorList.toArray(new CssSelector[0]);
	}
	
	private static MatchList buildSelectorList(MediaQueryListCollection conditions) {
		
		MatchList matcherList = new MatchList();
		AttributeValueTest m;
		
		// An empty condition list gets one empty MediaQueryList added, so a page rule with no
		// selectors still gets one chance at a matcher. This adds to the caller's collection.
		if (conditions.getCount() == 0) {
			conditions.add(new MediaQueryList());
		}
		
		for (MediaQueryList condition : conditions) {
			
			m = MatcherChain.findMatch(condition);
			
			if (m != null)
				matcherList.add(m);
		}
		
		return matcherList;
	}

	/**
	 * Uses the same relative-url test as resolveUrls and returns on the first hit.
	 */
	private static boolean hasRelativeUrl(RuleSet ruleSet) {
		
		UrlValue url;
		
		for (CssDeclaration property : ruleSet.getStyle()) {
			for (int i = 0; i < property.getValue().getCount(); i++) {
				if ((url = NodeUtils.safeCast(property.getValue().getTerm(i), UrlValue.class)) != null && !StringUtil.isUrl(url.getValue())) {
					return true;
				}
			}
		}
		
		return false;
	}
}
