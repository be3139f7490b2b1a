/*
 * Turns parsed rule structures into RuleGroup and PageRule2 objects. Selector lists go through the
 * SelectorParser, and each declaration is looked up by lower-cased name in the StyleSheet, parsed
 * into terms and resolved into CssDeclarations. scopeRule later rewrites relative url values
 * against a base path and re-resolves only the declarations it changed. A null return means the
 * rule produced no selectors, terms or declarations.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class RuleBuilder
{
	private SelectorParser selectorParser;
	private StyleSheet propertyTable;

	RuleBuilder(SelectorParser parser, StyleSheet propertyTable)
	{
		this.selectorParser = parser;
		this.propertyTable = propertyTable;
	}

	/**
	 * Selectors are read from getMediaQueries and declarations from getSelectors; the style is
	 * built even when no selector parses, and null is returned in that case.
	 */
	final RuleGroup buildRule(
		StyleRule rule,
		NamespaceRegistry namespaces)
	{
		Selector[] selectors = buildSelectors(rule.getMediaQueries(), namespaces);

		CssDeclarations styles;

		styles = buildStyle(rule.getSelectors());

		if (selectors.length == 0)
		{
			return null;
		}

		return new RuleGroup(selectors, styles);
	}

	/**
	 * Returns null unless at least one term and at least one declaration were produced.
	 */
	final PageRule2 buildDeclaration(PageRule rule)
	{
		TermList2 properties = buildProperties(rule.getSelectors());

		CssDeclarations styles = buildStyle(rule.getStyleRules());

		if (properties.getCount() == 0 || styles.getCount() == 0)
		{
			return null;
		}

		return new PageRule2(properties, styles);
	}

	/**
	 * Later declarations for a property replace earlier ones through replaceAll, so source order
	 * decides; the map is frozen with toImmutable at the end.
	 */
	final CssDeclarations buildStyle(RuleList rules)
	{
		CopyOnWritePropertyMap properties;

		properties = new CopyOnWritePropertyMap();

		for (StyleRule2 rule : rules)
		{
			TermList args;
			CssDeclarations styles;
			AbstractStyle resolver;

			resolver = this.propertyTable.getStyle(
				MessageFormatter.toLower(rule.getSelector().getText()));

			// font-family alone is parsed with parseValueList; every other property uses
			// parseList.
			if ("font-family".equals(resolver.getName()))
			{
				args = CssValueParser.parseValueList(rule.getDeclarations());
			}
			else
			{
				args = CssValueParser.parseList(rule.getDeclarations());
			}

			// A declaration with no parsed terms is skipped, and one whose resolver returns null
			// adds nothing.
			if (args.getCount() == 0)
			{
				continue;
			}

			styles = resolver.resolveValue(args, rule.isImportant());
			if (styles != null)
			{
				properties.replaceAll(styles);
			}
		}

		return properties.toImmutable();
	}

	/**
	 * Returns the same rule object when isNotEmpty rejects baseUri, when baseUri is ".", or when
	 * no url value fails FileNameUtils.isAbsolute; otherwise it copies the style and rewrites each
	 * such url with FileNameUtils.combine(baseUri, path).
	 */
	final RuleGroup scopeRule(RuleGroup rule, String baseUri)
	{
		if (!StringUtil.isNotEmpty(baseUri))
		{
			return rule;
		}

		if (".".equals(baseUri))
		{
			return rule;
		}

		if (!hasVariableReference(rule))
		{
			return rule;
		}

		CopyOnWritePropertyMap properties = new CopyOnWritePropertyMap(rule.getStyle());

		for (Declaration value : rule.getStyle())
		{
			boolean mutated = false;
			TermList terms = new TermList();

			for (int i = 0; i < value.getValue().getCount(); i++)
			{
				CssValue term;
				term = value.getValue().get(i);
				UrlValue vt;

				if ((vt = CollectionUtil.asType(term, UrlValue.class)) != null)
				{
					String path = vt.getValue();

					if (!FileNameUtils.isAbsolute(path))
					{
						path = FileNameUtils.combine(baseUri, path);

						term = CssValueParser.urlTerm(path);
						mutated = true;
					}
				}

				terms.add(term);
			}

			// Declarations whose url values were all absolute stay as copied; a changed one is
			// re-resolved by its name, and only the declaration of that same name is written back
			// with putKeepFlags.
			if (mutated)
			{
				AbstractStyle resolver;
				resolver = this.propertyTable.getStyle(value.getName());

				CssDeclarations styles;
				styles = resolver.resolveValue(terms, value.isImportant());

				properties.putKeepFlags(styles.getDeclaration(value.getName()));
			}
		}

		return new RuleGroup(rule.getSelectors(), properties.toImmutable());
	}

	private Selector[] buildSelectors(
		MediaQueryCollection queries,
		NamespaceRegistry namespaces)
	{
		ArrayList<Selector> selectors = new ArrayList<Selector>();

		for (MediaQuery query : queries)
		{
			Selector selector;

			selector = selectorParser.parse(query, namespaces);
			if (selector == null)
			{
				continue;
			}

			CollectionUtil.addItem(selectors, selector);
		}

		return selectors.toArray(new Selector[0]);
	}

	/**
	 * An empty collection first gets a default MediaQuery added, so the caller's collection is
	 * changed and one term can still be looked up; queries for which findTerm returns null are
	 * skipped.
	 */
	private static TermList2 buildProperties(MediaQueryCollection queries)
	{
		TermList2 result = new TermList2();

		if (queries.getCount() == 0)
		{
			queries.addQuery(new MediaQuery());
		}

		Term term;

		for (MediaQuery query : queries)
		{
			term = TermParser.findTerm(query);

			if (term == null)
			{
				continue;
			}

			result.add(term);
		}

		return result;
	}

	/**
	 * True as soon as any declaration holds a UrlValue whose value isAbsolute rejects, the same
	 * test scopeRule uses to pick what to rewrite.
	 */
	private static boolean hasVariableReference(RuleGroup rule)
	{
		UrlValue vt;

		for (Declaration value : rule.getStyle())
		{
			for (int i = 0; i < value.getValue().getCount(); i++)
			{
				if ((vt = CollectionUtil.asType(
					value.getValue().get(i),
					UrlValue.class)) != null)
				{
					if (!FileNameUtils.isAbsolute(vt.getValue()))
					{
						return true;
					}
				}
			}
		}

		return false;
	}
}
