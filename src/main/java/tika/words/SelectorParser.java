/*
 * Reads one token list at a time by recursive descent: parse stores the tokens, namespace registry
 * and a position in fields, then parseSequence reads a leading compound selector followed by
 * combinators, each wrapping another compound. Every parse method returns null at the first
 * unexpected token and each caller passes that null straight up, so any error makes parse return
 * null. Token kinds are compared as plain integers, with 37 reported past the end, and pseudo
 * names are looked up by their position in PSEUDO_NAMES.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

/**
 * Parses CSS selector syntax into {@link Selector} instances.
 */
final class SelectorParser
{
	/**
	 * Per-call state that each parse call resets; position only moves forward and never passes
	 * tokens.getCount().
	 */
	private TokenList tokens;
	private int position;
	private NamespaceRegistry namespaces;

	/**
	 * Returns null for a null or empty query. Otherwise the whole list is consumed or null is
	 * returned, because parseCombinators keeps reading until the end marker.
	 */
	final Selector parse(MediaQuery query, NamespaceRegistry namespaces)
	{
		tokens = query;
		this.namespaces = namespaces;
		position = 0;

		if (tokens == null || position >= tokens.getCount())
		{
			return null;
		}

		return parseSequence();
	}

	/**
	 * The first compound and every combinator's compound except the last are checked with
	 * allowsEmptyMatch; for three compounds a, b, c joined by combinators, a and b are checked but
	 * c is not. A lone compound is returned unwrapped without this check.
	 */
	private Selector parseSequence()
	{
		Selector2 compound;
		if ((compound = parseCompound()) == null)
		{
			return null;
		}

		ArrayList<Combinator> combinators;
		if ((combinators = parseCombinators()) == null)
		{
			return null;
		}

		if (combinators.size() > 0)
		{
			if (compound.allowsEmptyMatch())
			{
				return null;
			}

			for (int i = 0; i < combinators.size() - 1; i++)
			{
				Combinator combinator;
				combinator = combinators.get(i);
				if (combinator.getSelector().allowsEmptyMatch())
				{
					return null;
				}
			}

			return new ComplexSelector(compound, combinators);
		}

		return compound;
	}

	private ArrayList<Combinator> parseCombinators()
	{
		Combinator combinator;

		ArrayList<Combinator> combinators = new ArrayList<Combinator>();

		// Each pass must start on 18, 26, 27 or 28. An 18 directly before 26, 27 or 28 is dropped,
		// so that pair reads as the second token's combinator; an 18 alone becomes the descendant
		// combinator. An 18 at the very end sends parseDescendant into parseCompound at the end
		// marker, which fails.
		while (peekType() != 37)
		{
			switch (peekType())
			{
				case 26:
				case 27:
				case 28:
				{
					break;
				}

				case 18:
				{
					if (peekNextType() == 26 ||
						peekNextType() == 27 ||
						peekNextType() == 28)
					{
						skipWhitespace();
					}
					break;
				}

				default:
				{
					return null;
				}
			}

			switch (peekType())
			{
				case 18:
				{
					combinator = parseDescendant();
					break;
				}

				case 26:
				{
					combinator = parseAdjacent();
					break;
				}

				case 27:
				{
					combinator = parseChild();
					break;
				}

				case 28:
				{
					combinator = parseSibling();
					break;
				}

				default:
				{
					combinator = null;
					break;
				}
			}

			if (combinator == null)
			{
				return null;
			}

			CollectionUtil.addItem(combinators, combinator);
		}

		return combinators;
	}

	/**
	 * parseAdjacent, parseChild and parseSibling share one shape: consume their own type, skip one
	 * 18, then read a compound.
	 */
	private AdjacentCombinator parseAdjacent()
	{
		if (expect(26) == null)
		{
			return null;
		}

		skipWhitespace();

		Selector2 compound;
		if ((compound = parseCompound()) == null)
		{
			return null;
		}

		return new AdjacentCombinator(compound);
	}

	private ChildCombinator parseChild()
	{
		if (expect(27) == null)
		{
			return null;
		}

		skipWhitespace();

		Selector2 compound;
		if ((compound = parseCompound()) == null)
		{
			return null;
		}

		return new ChildCombinator(compound);
	}

	private AdjacentSiblingCombinator parseSibling()
	{
		if (expect(28) == null)
		{
			return null;
		}

		skipWhitespace();

		Selector2 compound;
		if ((compound = parseCompound()) == null)
		{
			return null;
		}

		return new AdjacentSiblingCombinator(compound);
	}

	/**
	 * No whitespace skip follows here because the 18 is the combinator itself, so a second 18 in a
	 * row makes parseCompound fail.
	 */
	private DescendantCombinator parseDescendant()
	{
		if (expect(18) == null)
		{
			return null;
		}

		Selector2 compound;
		if ((compound = parseCompound()) == null)
		{
			return null;
		}

		return new DescendantCombinator(compound);
	}

	/**
	 * A leading selector with nothing after it is returned as is, even a pseudo-element; otherwise
	 * only the last element escapes the PseudoSelector check, so a pseudo-element is allowed only
	 * at the end.
	 */
	private Selector2 parseCompound()
	{
		AbstractTokenBase leading, prev;
		Selector2 last;

		if ((leading = parseLeading()) == null)
		{
			return null;
		}

		ArrayList<AbstractTokenBase> simpleSelectors;

		if ((simpleSelectors = parseSimpleSelectors()) == null)
		{
			return null;
		}

		if (simpleSelectors.size() == 0)
		{
			return leading;
		}

		simpleSelectors.add(0, leading);

		last = simpleSelectors.get(simpleSelectors.size() - 1);

		// Builds a right-nested chain from the back: leading a with simple selectors b and c
		// becomes CompoundSelector(a, CompoundSelector(b, c)).
		for (int i = simpleSelectors.size() - 2; i >= 0; i--)
		{
			prev = simpleSelectors.get(i);

			if (prev instanceof PseudoSelector)
			{
				return null;
			}

			last = new CompoundSelector(prev, last);
		}

		return last;
	}

	private ArrayList<AbstractTokenBase> parseSimpleSelectors()
	{
		ArrayList<AbstractTokenBase> result = new ArrayList<AbstractTokenBase>();

		// Stops without consuming at 18, 26, 27, 28 or the end marker; only types 6, 7, 12, 15 and
		// 24 may start a simple selector, and any other token fails the whole compound. An empty
		// list is a valid result.
		while (peekType() != 26 &&
			   peekType() != 27 &&
			   peekType() != 28 &&
			   peekType() != 18 &&
			   peekType() != 37)
		{
			switch (peekType())
			{
				case 6:
				case 7:
				case 12:
				case 15:
				case 24:
				{
					break;
				}

				default:
				{
					return null;
				}
			}

			AbstractTokenBase selector;

			if ((selector = parseSimpleSelector()) == null)
			{
				return null;
			}

			CollectionUtil.addItem(result, selector);
		}

		return result;
	}

	private AbstractTokenBase parseSimpleSelector()
	{
		switch (peekType())
		{
			case 6:
			{
				return parseHash();
			}

			case 7:
			{
				return parseClass();
			}

			case 12:
			{
				return parseAttribute();
			}

			case 15:
			{
				return parsePseudo();
			}

			case 24:
			{
				return parseNegation();
			}
		}

		return null;
	}

	/**
	 * Types 20, 0 and 25 start a type selector, possibly with a namespace; anything else must be a
	 * simple selector, so a compound may begin without an element name.
	 */
	private AbstractTokenBase parseLeading()
	{
		switch (peekType())
		{
			case 20:
			case 0:
			case 25:
			{
				return parseTypeSelector();
			}
		}

		return parseSimpleSelector();
	}

	/**
	 * Reads 24, an argument and a closing 9, with one optional 18 on each side of the argument.
	 * Pseudo-element arguments are rejected, and since parseNegationArgument has no case for 24,
	 * negations do not nest.
	 */
	private NotPseudo parseNegation()
	{
		if (expect(24) == null)
		{
			return null;
		}

		skipWhitespace();

		AbstractTokenBase argument;

		if ((argument = parseNegationArgument()) == null)
		{
			return null;
		}

		if (argument instanceof PseudoSelector)
		{
			return null;
		}

		skipWhitespace();

		if (expect(9) == null)
		{
			return null;
		}

		return new NotPseudo(argument);
	}

	private AbstractTokenBase parseNegationArgument()
	{
		switch (peekType())
		{
			case 20:
			case 0:
			case 25:
			{
				return parseTypeSelector();
			}

			case 6:
			{
				return parseHash();
			}

			case 7:
			{
				return parseClass();
			}

			case 12:
			{
				return parseAttribute();
			}

			case 15:
			{
				return parsePseudo();
			}
		}

		return null;
	}

	/**
	 * After the 15 token, an identifier naming one of the first four PSEUDO_NAMES entries (before,
	 * after, first-line, first-letter) becomes a pseudo-element even after a single 15; a second
	 * 15 forces pseudo-element parsing, which fails for any other name; type 23 starts a
	 * functional pseudo-class.
	 */
	private AbstractTokenBase parsePseudo()
	{
		if (expect(15) == null)
		{
			return null;
		}

		switch (peekType())
		{
			case 0:
			{
				Token identifier = peekToken();

				switch (PSEUDO_NAMES.indexOf(MessageFormatter.toLower(identifier.getText())))
				{
					case 0:
					case 1:
					case 2:
					case 3:
					{
						return parsePseudoElement();
					}
				}

				return parseIdentPseudo();
			}

			case 15:
			{
				advance();
				return parsePseudoElement();
			}

			case 23:
			{
				return parseFunctionalPseudo();
			}
		}

		return null;
	}

	private AbstractTokenBase parseFunctionalPseudo()
	{
		Token token;

		if ((token = expect(23)) == null)
		{
			return null;
		}

		skipWhitespace();

		TokenList args = new TokenList();

		boolean hadExpr = false;
		// Collects argument tokens up to a 9 or the end. An 18 is kept only right after a non-18
		// token, so two 18s in a row fail, while a single 18 just before the 9 is accepted and
		// kept in args; reaching the end without a 9 fails in the expect below.
		for (;;)
		{
			if (peekType() == 9 ||
				peekType() == 37)
			{
				break;
			}
			else if (peekType() == 18)
			{
				if (!hadExpr)
				{
					return null;
				}

				args.add(peekToken());
				advance();

				hadExpr = false;
			}
			else
			{
				args.add(peekToken());
				advance();

				hadExpr = true;
			}
		}

		if (expect(9) == null)
		{
			return null;
		}

		return createFunctionalPseudo(token.getText(), args);
	}

	/**
	 * Dispatches on the name's position in PSEUDO_NAMES: 4 uses LangArgumentParser, and 5 to 8
	 * share NthParser and differ only in the class built; any other name, or an argument parser
	 * returning null, yields null.
	 */
	private static AbstractTokenBase createFunctionalPseudo(String name, TokenList args)
	{
		switch (PSEUDO_NAMES.indexOf(MessageFormatter.toLower(name)))
		{
			case 4:
			{
				String lang;
				if ((lang = new LangArgumentParser(args).parseLanguage()) == null)
				{
					return null;
				}

				return new LangPseudo(lang);
			}

			case 5:
			{
				NthFormula formula;
				if ((formula = new NthParser(args).parseFormula()) == null)
				{
					return null;
				}
				return new NthChildPseudo(formula);
			}

			case 6:
			{
				NthFormula formula;
				if ((formula = new NthParser(args).parseFormula()) == null)
				{
					return null;
				}
				return new NthLastChildPseudo(formula);
			}

			case 7:
			{
				NthFormula formula;
				if ((formula = new NthParser(args).parseFormula()) == null)
				{
					return null;
				}
				return new NthOfTypePseudo(formula);
			}

			case 8:
			{
				NthFormula formula;
				if ((formula = new NthParser(args).parseFormula()) == null)
				{
					return null;
				}
				return new NthLastOfTypePseudo(formula);
			}
		}

		return null;
	}

	/**
	 * Plain pseudo-classes sit at positions 9 to 17; positions 11 to 14 reuse the nth classes with
	 * a fixed NthFormula(0, 1), so first-child is built as NthChildPseudo and last-of-type as
	 * NthLastOfTypePseudo. Unknown names yield null.
	 */
	private AbstractTokenBase parseIdentPseudo()
	{
		Token token;

		if ((token = expect(0)) == null)
		{
			return null;
		}

		String pseudo = MessageFormatter.toLower(token.getText());

		switch (PSEUDO_NAMES.indexOf(pseudo))
		{
			case 9:
			{
				return new RootPseudoClass();
			}

			case 10:
			{
				return new EmptyPseudoClass();
			}

			case 11:
			{
				return new NthChildPseudo(new NthFormula(0, 1));
			}

			case 12:
			{
				return new NthLastChildPseudo(new NthFormula(0, 1));
			}

			case 13:
			{
				return new NthOfTypePseudo(new NthFormula(0, 1));
			}

			case 14:
			{
				return new NthLastOfTypePseudo(new NthFormula(0, 1));
			}

			case 15:
			{
				return new OnlyChildPseudo();
			}

			case 16:
			{
				return new OnlyOfTypePseudo();
			}

			case 17:
			{
				return new LinkPseudoRule();
			}
		}

		return null;
	}

	private AbstractTokenBase parsePseudoElement()
	{
		Token t;

		if ((t = expect(0)) == null)
		{
			return null;
		}

		String pseudo = MessageFormatter.toLower(t.getText());
		int kind;

		switch (PSEUDO_NAMES.indexOf(pseudo))
		{
			case 0:
			{
				kind = 1;
				break;
			}

			case 1:
			{
				kind = 2;
				break;
			}

			case 2:
			{
				kind = 4;
				break;
			}

			case 3:
			{
				kind = 3;
				break;
			}

			default:
			{
				return null;
			}
		}

		return new PseudoSelector(kind, pseudo);
	}

	/**
	 * The attribute namespace defaults to NamespacePrefix.INSTANCE rather than the registry
	 * default used for type selectors, and the attribute name is lower-cased.
	 * parseAttributeOperator leaves the closing 13 to the expect below; when it returns null, this
	 * method returns null whatever follows.
	 */
	private AbstractTokenBase parseAttribute()
	{
		if (expect(12) == null)
		{
			return null;
		}

		skipWhitespace();

		NamespaceResolver namespace;
		if ((namespace = parseNamespace(NamespacePrefix.INSTANCE)) == null)
		{
			return null;
		}

		Token identifier;
		if ((identifier = expect(0)) == null)
		{
			return null;
		}

		skipWhitespace();

		String attributeName = MessageFormatter.toLower(identifier.getText());

		AbstractTokenBase result = parseAttributeOperator(namespace, attributeName);
		if (expect(13) == null)
		{
			return null;
		}

		return result;
	}

	private AbstractTokenBase parseAttributeOperator(NamespaceResolver namespace, String attributeName)
	{
		switch (peekType())
		{
			case 13:
			{
				return new AttributePresentSelector(namespace, attributeName);
			}

			// The operator type is saved before advance because reading the value moves the
			// position; 30 builds an equals selector, 31 word, 32 dash-match, 33 prefix, 34 suffix
			// and 35 substring. One 18 is skipped on each side of the value.
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			{
				int type = peekType();

				advance();

				skipWhitespace();

				String value;

				if ((value = parseAttributeValue()) == null)
				{
					return null;
				}

				skipWhitespace();

				switch (type)
				{
					case 30:
					{
						return new AttributeEqualsSelector(namespace, attributeName, value);
					}

					case 33:
					{
						return new AttributePrefixSelector(namespace, attributeName, value);
					}

					case 34:
					{
						return new AttributeSuffixSelector(namespace, attributeName, value);
					}

					case 35:
					{
						return new AttributeSubstringSelector(namespace, attributeName, value);
					}

					case 31:
					{
						return new AttributeWordSelector(namespace, attributeName, value);
					}

					case 32:
					{
						return new AttributeDashMatchSelector(namespace, attributeName, value);
					}
				}

				return null;
			}
		}

		return null;
	}

	/**
	 * Only a type 0 or 14 token counts as a value, and its text is returned as is, without
	 * lower-casing.
	 */
	private String parseAttributeValue()
	{
		Token t = peekToken();

		switch (t.getType())
		{
			case 0:
			case 14:
			{
				advance();
				return t.getText();
			}
		}

		return null;
	}

	/**
	 * A type 6 token becomes a ClassSelector2 and a type 7 token a ClassSelector, each built from
	 * the raw token text.
	 */
	private ClassSelector2 parseHash()
	{
		Token token;
		if ((token = expect(6)) == null)
		{
			return null;
		}

		return new ClassSelector2(token.getText());
	}

	private AbstractTokenBase parseClass()
	{
		Token token;

		if ((token = expect(7)) == null)
		{
			return null;
		}

		return new ClassSelector(token.getText());
	}

	/**
	 * Namespace parsing runs first and may consume a prefix and its 25; then 0 gives an element
	 * selector with a lower-cased name and 20 a universal selector. Any other token after the
	 * namespace yields null.
	 */
	private AbstractTokenBase parseTypeSelector()
	{
		NamespaceResolver namespace;

		if ((namespace = parseNamespace(namespaces.getDefaultNamespace())) == null)
		{
			return null;
		}

		switch (peekType())
		{
			case 0:
			{
				Token identifierToken = peekToken();
				advance();

				String element = MessageFormatter.toLower(identifierToken.getText());
				return new ElementSelector(namespace, element);
			}

			case 20:
			{
				advance();
				return new UniversalSelector(namespace);
			}
		}

		return null;
	}

	/**
	 * Consumes nothing unless a prefix is present. A 0 or 20 followed by 25 is a prefix: an
	 * identifier is looked up in the registry, giving null when unregistered, 20 means any
	 * namespace, and both tokens are consumed. A 0 or 20 without 25 returns the default, a bare 25
	 * gives NamespacePrefix.INSTANCE, and any other start returns null.
	 */
	private NamespaceResolver parseNamespace(NamespaceResolver defaultNamespace)
	{
		String namespacePrefix;

		switch (peekType())
		{
			case 0:
			case 20:
			{
				boolean isNamespace = (peekNextType() == 25);

				if (isNamespace)
				{
					NamespaceResolver namespace;

					if (peekType() == 0)
					{
						namespacePrefix = peekToken().getText();

						if ((namespace = this.namespaces.getNamespace(namespacePrefix)) == null)
						{
							return null;
						}
					}
					else
					{
						namespace = AnyNamespace.INSTANCE;
					}

					advance();
					advance();

					return namespace;
				}
				else
				{
					return defaultNamespace;
				}
			}

			case 25:
			{
				advance();
				return NamespacePrefix.INSTANCE;
			}
		}

		return null;
	}

	/**
	 * Stops at the count, so reading past the end keeps reporting type 37 and loops waiting for it
	 * terminate.
	 */
	private void advance()
	{
		if (position < tokens.getCount())
		{
			position++;
		}
	}

	/**
	 * Advances only on a match, so a failed expect leaves the position unchanged.
	 */
	private Token expect(int type)
	{
		Token token;

		if ((token = peekToken()).getType() != type)
		{
			return null;
		}

		advance();

		return token;
	}

	/**
	 * Skips at most one 18 token.
	 */
	private void skipWhitespace()
	{
		if (peekType() == 18)
		{
			advance();
		}
	}

	private int peekType()
	{
		if (position < tokens.getCount())
		{
			return tokens.get(position).getType();
		}

		// Type 37 marks the end of the token list.
		return 37;
	}

	/**
	 * Past the end a new token of type 37 is returned, so callers can call getType without a null
	 * check.
	 */
	private Token peekToken()
	{
		if (position < tokens.getCount())
		{
			return tokens.get(position);
		}

		return new Token("", 37);
	}

	/**
	 * Looks one token ahead without moving, giving 37 when that token is past the end.
	 */
	private int peekNextType()
	{
		if (position + 1 < tokens.getCount())
		{
			return tokens.get(position + 1).getType();
		}

		return 37;
	}

	/**
	 * The switches in this class compare against positions in this list, so inserting or
	 * reordering names changes which selector each name builds.
	 */
	private static final KeywordTable PSEUDO_NAMES = new KeywordTable(
		"before",
		"after",
		"first-line",
		"first-letter",
		"lang",
		"nth-child",
		"nth-last-child",
		"nth-of-type",
		"nth-last-of-type",
		"root",
		"empty",
		"first-child",
		"last-child",
		"first-of-type",
		"last-of-type",
		"only-child",
		"only-of-type",
		"link");
}
