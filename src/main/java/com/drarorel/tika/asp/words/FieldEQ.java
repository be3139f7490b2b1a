/*
 * Renders an equation field as an OfficeMath tree. The field's first argument is scanned character
 * by character in parseArguments. Plain text becomes one run per character. Each top-level group
 * "(...)" that follows one or more backslash commands is passed to buildFromCommand, which picks a
 * builder from the first command. Builders parse each argument again through parseArguments, so
 * groups can nest to any depth. Every node created during one render shares the runProperties
 * field, which buildEquationNode sets before any parsing starts.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;
import java.util.Collection;

public class FieldEQ extends Field
{

	/**
	 * Only the first field-code argument is rendered; a missing one counts as empty text, which
	 * gives an empty run. The node is placed in a new paragraph that copies the paragraph
	 * properties of the field start, and the returned range begins and ends at that single node.
	 */
	@Override
	final CursorRange getDisplayRange() throws Exception
	{
		ArgumentEntry entry = getFieldCodeInfo().getArgumentAt(0);
		Node node = this.buildEquationNode((entry != null) ? entry.ensureValue() : ImmutableText.EMPTY);
		Paragraph paragraph = new Paragraph(getStart().getDocument(),
                (ParagraphAttrCollection)this.getStart().getParentParagraph().getParagraphProperties().deepClone(),new RunAttrCollection());
		paragraph.appendChild(node);
		return new CursorRange(node,node);
	}

	/**
	 * Returns an empty run for blank input. It returns a bold "Error!" run with the field start's
	 * formatting if anything throws. Otherwise it returns an outer OfficeMath whose one inner
	 * child holds the parsed nodes.
	 */
	private Node buildEquationNode(ImmutableText argument) throws Exception
	{
		try
		{
			ImmutableText trimmed;
			if ((trimmed = argument.trimmed()).getLength() <= 0)
			{
				return new Run(getStart().getDocument());
			}
			// This must be assigned before parseArguments runs, because every builder reads the
			// field for the formatting of each OfficeMath it creates, and nested parses reuse the
			// same clone.
			this.runProperties = (RunAttrCollection)getStart().getRunProperties().deepClone();
			OfficeMath officeMath = new OfficeMath(getStart().getDocument(),new MathPropsRoot(),this.runProperties);
			OfficeMath branch = new OfficeMath(getStart().getDocument(), new DefaultMathObject(), this.runProperties);
			officeMath.appendChild(branch);
			FieldEQ.appendAllNodes(branch, this.parseArguments(trimmed));
			officeMath.setConverted(true);
			return officeMath;
		}
		catch (Exception e)
		{
			Run run;
			(run = new Run(getStart().getDocument(), "Error!")).setRunProperties((RunAttrCollection)getStart().getRunProperties().deepClone());
			run.getFont().setBold(true);
			return run;
		}
	}

	/**
	 * Worked example with ',' as separator: "\f(1,2)" reads '\' and 'f' into the command "\f". '('
	 * flushes "\f" into commands and opens depth 1. '1' is buffered, and ',' closes the argument
	 * "1". ')' adds "2" and calls buildFromCommand(["\f"], ["1","2"]), which adds one fraction
	 * node to the result.
	 */
	private ArrayList<Node> parseArguments(ImmutableText command) throws Exception
	{
		ArrayList<Node> list = new ArrayList<Node>();
		if (command == null || command.getLength() == 0)
		{
			return list;
		}
		// stringBuilder holds the command being read and textBuilder the raw text of the open
		// group. commands and arguments collect finished tokens and top-level arguments. depth is
		// a stack of the open '(' characters, whose size is the nesting level.
		StringBuilder stringBuilder = new StringBuilder();
		TextBuilder textBuilder = new TextBuilder();
		ArrayList<String> commands = new ArrayList<String>();
		ArrayList<ImmutableText> arguments = new ArrayList<ImmutableText>();
		ArrayList<StyledChar> depth = new ArrayList<StyledChar>();
		for (int i = 0; i < command.getLength(); i++)
		{
			StyledChar styledChar = command.getUnit(i);
			// A backslash starts a command only at top level. Inside a group it is buffered as
			// text, so the nested command is parsed when that argument is parsed again.
			if (FieldEQ.isBackslash(styledChar.getCharacter()) && depth.size() == 0)
			{
				FieldEQ.collectText(styledChar, stringBuilder, commands);
			}
			else if (FieldEQ.isOpenParen(styledChar.getCharacter()))
			{
				FieldEQ.collectOpenGroup(styledChar, stringBuilder, commands, depth, textBuilder);
			}
			else if (FieldEQ.isCloseParen(styledChar.getCharacter()))
			{
				this.collectCloseGroup(styledChar, stringBuilder, commands, depth, textBuilder, arguments, list);
			}
			else if (FieldEQ.isArgSeparator(styledChar.getCharacter()) && depth.size() > 0)
			{
				FieldEQ.collectSeparator(styledChar, depth, textBuilder, arguments);
			}
			else
			{
				this.collectNestedChar(styledChar, stringBuilder, depth, textBuilder, list);
			}
		}
		return list;
	}

	/**
	 * Flushes the command in progress, trimmed, and starts a new one with the backslash, so
	 * "\a\al" yields the tokens "\a" and "\al".
	 */
	private static void collectText(StyledChar ch, StringBuilder command, Collection<String> out)
	{
		if (command.length() != 0)
		{
			out.add(MessageFormatter.trim(command.toString()));
			command.setLength(0);
		}
		command.append(ch.getCharacter());
	}

	private static void collectOpenGroup(StyledChar ch, StringBuilder command, Collection<String> out, Collection<StyledChar> depth, TextBuilder buffer)
	{
		// A command of length 1 is a lone backslash, so "\(" becomes a token such as the bracket
		// character after "\lc" instead of opening a group.
		if (command.length() == 1)
		{
			command.append(ch.getCharacter());
			return;
		}
		if (command.length() != 0 && depth.size() == 0)
		{
			out.add(MessageFormatter.trim(command.toString()));
			command.setLength(0);
		}
		// Only inner parentheses are copied to the buffer. The outermost '(' lives only on the
		// stack, and its style is reused if the group turns out to be plain text.
		if (depth.size() > 0)
		{
			buffer.appendUnit(ch);
		}
		depth.add(ch);
	}

    /**
     * Closing the outermost group finishes the last argument. Then it either builds math from the
     * pending commands, or, with none pending, re-emits the group as literal runs. For example, "(
     * a , b )" becomes runs '(' 'a' ',' 'b' ')', because the arguments were trimmed and the
     * separator is rebuilt with the ')' style.
     */
    private void collectCloseGroup(StyledChar ch, StringBuilder command, ArrayList<String> commands, ArrayList<StyledChar> depth, 
    		TextBuilder buffer, ArrayList<ImmutableText> arguments, Collection<Node> output) throws Exception
	{
		if (command.length() == 1)
		{
			command.append(ch.getCharacter());
			return;
		}
		if (depth.size() == 1)
		{
			arguments.add(buffer.toText().trimmed());
			buffer.clear();
			command.setLength(0);
			if (commands.size() !=0)
			{
				output.add(this.buildFromCommand(commands, arguments));
			}
			else
			{
				for (int k = 0; k < arguments.size(); k++)
				{
					if (k > 0)
					{
						buffer.appendChar(FieldEQ.getArgSeparator(), ch);
					}
					buffer.appendAll(arguments.get(k));
				}
				this.appendBracketedNodes(depth.get(0), buffer.toText(), ch, output);
				buffer.clear();
			}
			// Clearing both lists lets the next top-level group start with no leftover commands or
			// arguments.
			commands.clear();
			arguments.clear();
		}
		// An unmatched ')' at top level reaches here with an empty stack, and remove(-1) throws.
		// An inner ')' is put back into the buffer so the nested text keeps its parentheses.
		depth.remove(depth.size() - 1);
		if (depth.size() > 0)
		{
			buffer.appendUnit(ch);
		}
	}

	/**
	 * At depth 1 a separator ends the current argument. Deeper separators stay in the buffer, so
	 * the nested parse splits them itself.
	 */
	private static void collectSeparator(StyledChar ch, Collection<StyledChar> depth, TextBuilder buffer, Collection<ImmutableText> arguments)
	{
		if (depth.size() == 1)
		{
			arguments.add(buffer.toText().trimmed());
			buffer.clear();
			return;
		}
		buffer.appendUnit(ch);
	}

	/**
	 * Inside a group every character is buffered. At top level, while a command is being read,
	 * each character, including spaces and digits, extends the token, e.g. "\co2". Only top-level
	 * text with no command becomes a run.
	 */
	private void collectNestedChar(StyledChar ch, StringBuilder command, Collection<StyledChar> depth, TextBuilder buffer, Collection<Node> output)
	{
		if (depth.size() > 0)
		{
			buffer.appendUnit(ch);
			return;
		}
		if (command.length() != 0)
		{
			command.append(ch.getCharacter());
			return;
		}
		this.appendCharNode(ch, output);
	}

	/**
	 * One run per character, carrying that character's own style.
	 */
	private void appendCharNode(StyledChar ch, Collection<Node> output)
	{
		Run run;
		(run = new Run(getStart().getDocument(), Character.toString(ch.getCharacter()))).setRunProperties(ch.getStyle());
		output.add(run);
	}

	private void appendBracketedNodes(StyledChar bracket1, ImmutableText text, StyledChar bracket2, Collection<Node> output)
	{
		this.appendCharNode(bracket1, output);
		for (int i = 0; i < text.getLength(); i++)
		{
			this.appendCharNode(text.getUnit(i), output);
		}
		this.appendCharNode(bracket2, output);
	}

	/**
	 * Dispatch looks only at the first token, lowercased, against entries 0 to 9 of commandTable.
	 * Later tokens are options that builders match as written, so "\F" works as a command but
	 * "\AL" is not an option. Any other first token, such as "\q", throws.
	 */
	private OfficeMath buildFromCommand(ArrayList<String> commands, ArrayList<ImmutableText> arguments) throws Exception
	{
		switch (commandTable.indexOf(commands.get(0).toLowerCase()))
		{
		case 0:
			return this.buildArray(commands, arguments);
		case 1:
			return this.buildBracket(commands, arguments);
		case 2:
			return this.buildDisplacement();
		case 3:
			return this.buildFraction(arguments);
		case 4:
			return this.buildIntegral(commands, arguments);
		case 5:
			return this.buildList(arguments);
		case 6:
			return this.buildOverlay(arguments);
		case 7:
			return this.buildRadical(arguments);
		case 8:
			return this.buildScript(commands, arguments);
		case 9:
			return this.buildBox(commands, arguments);
		default:
			throw new IllegalArgumentException("Unexpected token.");
		}
	}

	/**
	 * Builds a matrix: options set alignment, column count and spacing, and the arguments then
	 * fill cells row by row.
	 */
	private OfficeMath buildArray(ArrayList<String> commands, ArrayList<ImmutableText> arguments) throws Exception
	{
		MathContainerProperties container = new MathContainerProperties();
		OfficeMath parent = new OfficeMath(getStart().getDocument(), container, this.runProperties);
		AlignmentProperties alignment = new AlignmentProperties();
		// columnCount starts at 1 and "\co" can only raise it; "\co" with no digits gives 0 and
		// leaves it at 1.
		int columnCount = 1;
		for (String s : commands)
		{
			RegexMatcher regex;
			// argumentPattern splits a token into name and number: "\co3" gives "\co" and 3, while
			// "\al" gives number 0.
			String value = MessageFormatter.trim((regex = FieldEQ.argumentPattern.match(s)).getGroups().getGroup(1).getValue());
			int number = StringUtil2.isNotEmpty(regex.getGroups().getGroup(2).getValue()) ? IntParser.parseInt(regex.getGroups().getGroup(2).getValue()) : 0;
			switch (FieldEQ.commandTable.indexOf(value))
			{
			case 10:
				// Whichever of \al, \ac and \ar comes last wins, and that single setting is copied
				// to every column.
				alignment.setHorizontalAlignment(1);
				break;
			case 11:
				alignment.setHorizontalAlignment(2);
				break;
			case 12:
				alignment.setHorizontalAlignment(3);
				break;
			case 13:
				columnCount = Math.max(columnCount, number);
				break;
			case 14:
				// The number goes through NodeUtils.toTwips into the spacing before, with the
				// spacing after fixed at 3; \hs does the same for gap and padding.
				container.setSpacingAfter(3);
				container.setSpacingBefore(NodeUtils.toTwips(number));
				break;
			case 15:
				container.setPadding(3);
				container.setGap(NodeUtils.toTwips(number));
				break;
			default:
				break;
			}
		}
		for (int i = 0; i < columnCount; i++)
		{
			MatrixColumnList props;
			(props = container.getProperties()).add(alignment.copy(),1);
		}
		container.setWidth(25);
		OfficeMath row = FieldEQ.appendGroup(parent, this.runProperties, false);
		int cellIndex = 0;
		// Cells fill rows left to right, so \co2 with five arguments gives rows of 2, 2 and 1
		// cells. Each cell's text is parsed again and may hold further commands.
		for (ImmutableText argument : arguments)
		{
			if (cellIndex >= columnCount)
			{
				row = FieldEQ.appendGroup(parent, this.runProperties, false);
				cellIndex = 0;
			}
			OfficeMath cell = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
			FieldEQ.appendAllNodes(cell, this.parseArguments(argument));
			row.appendChild(cell);
			cellIndex++;
		}
		return parent;
	}

	/**
	 * previous remembers the last \b, \rc, \lc or \bc, so the token after a side option can supply
	 * that side's delimiter character.
	 */
	private OfficeMath buildBracket(ArrayList<String> commands, ArrayList<ImmutableText> arguments)throws Exception
	{
		MathDelimiterProperties mathProperties = new MathDelimiterProperties();
        String previous = "";
		for (String text : commands)
		{
			switch (commandTable.indexOf(text))
			{
			case 16:
			case 17:
			case 18:
				// When a side option directly follows \b, both delimiters are cleared first so
				// only the sides given later show. For example, "\b\rc\}(x)" ends with '\0' open
				// and '}' close.
				if ("\\b".equals(previous))
				{
					mathProperties.setOpenChar('\0');
					mathProperties.setCloseChar('\0');
				}
				previous = text;
				break;
			// A token outside the table gives its character after the backslash to the side named
			// by previous. previous is not reset, so a later such token overrides the earlier one.
			default:
				switch (commandTable.indexOf(previous))
				{
				case 16:
					mathProperties.setCloseChar(text.charAt(1));
					break;
				case 17:
					mathProperties.setOpenChar(text.charAt(1));
					break;
				case 18:
					mathProperties.setOpenChar(text.charAt(1));
					mathProperties.setCloseChar(FieldEQ.getClosingBracket(text.charAt(1)));
					break;
				default:
					break;
				}
				break;
			case 1:
				previous = text;
				break;
			}
		}
		OfficeMath officeMath = new OfficeMath(getStart().getDocument(),mathProperties,this.runProperties);
		OfficeMath leaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8),this.runProperties);
		// Only the first argument is used.
		FieldEQ.appendAllNodes(leaf, this.parseArguments(arguments.get(0)));
		officeMath.appendChild(leaf);
		return officeMath;
	}

	/**
	 * The node carries only default flags; options and arguments are not read.
	 */
	private OfficeMath buildDisplacement()
	{
		return new OfficeMath(getStart().getDocument(),new OfficeMathFlags(),this.runProperties);
	}

	/**
	 * Fewer than two arguments makes get(1) throw; arguments past the second are ignored.
	 */
	private OfficeMath buildFraction(ArrayList<ImmutableText> arguments)throws Exception
	{
		OfficeMath officeMath = new OfficeMath(getStart().getDocument(),new MathScriptProperties(), this.runProperties);
		OfficeMath firstLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(12),this.runProperties);
		OfficeMath secondLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(11),this.runProperties);
		officeMath.appendChild(firstLeaf);
		officeMath.appendChild(secondLeaf);
		FieldEQ.appendAllNodes(firstLeaf, this.parseArguments(arguments.get(0)));
		FieldEQ.appendAllNodes(secondLeaf, this.parseArguments(arguments.get(1)));
		return officeMath;
	}

	 /**
	  * The defaults are index 1 and stretched. \su and \pr pick the summation and product signs,
	  * \in sets index 0, and \fc or \vc take the symbol from the next token.
	  */
	 private OfficeMath buildIntegral(ArrayList<String> commands, ArrayList<ImmutableText> arguments)throws Exception
	{
		MathNaryProperties mathNaryProperties = new MathNaryProperties();
		mathNaryProperties.setIndex(1);
         String previous = "";
		mathNaryProperties.setStretched(true);
		for (String text : commands)
		{
			switch (commandTable.indexOf(text))
			{
			case 19:
				mathNaryProperties.setCharacter('\u2211');
				break;
			case 20:
				mathNaryProperties.setCharacter('\u220f');
				break;
			case 21:
				mathNaryProperties.setIndex(0);
				break;
			case 22:
			case 23:
				previous = text;
				break;
			default:
				switch (commandTable.indexOf(previous))
				{
				// With "\fc\|" the symbol becomes '|' and is not stretched; \vc gives the same
				// symbol but stretched.
				case 22:
					mathNaryProperties.setCharacter(text.charAt(1));
					mathNaryProperties.setStretched(false);
					break;
				case 23:
					mathNaryProperties.setCharacter(text.charAt(1));
					mathNaryProperties.setStretched(true);
					break;
				default:
					break;
				}
				break;
			}
		}
		OfficeMath officeMath = new OfficeMath(getStart().getDocument(), mathNaryProperties,this.runProperties);
		OfficeMath firstLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(24), this.runProperties);
		OfficeMath secondLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(25), this.runProperties);
		OfficeMath thirdLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
		officeMath.appendChild(firstLeaf);
		officeMath.appendChild(secondLeaf);
		officeMath.appendChild(thirdLeaf);
		// Three arguments are required and are used in order; fewer make get throw.
		FieldEQ.appendAllNodes(firstLeaf, this.parseArguments(arguments.get(0)));
		FieldEQ.appendAllNodes(secondLeaf, this.parseArguments(arguments.get(1)));
		FieldEQ.appendAllNodes(thirdLeaf, this.parseArguments(arguments.get(2)));
		return officeMath;
	}

	/**
	 * Each argument becomes one leaf inside a delimiter whose open and close characters are spaces
	 * and whose separator matches getArgSeparator.
	 */
	private OfficeMath buildList(ArrayList<ImmutableText> arguments)throws Exception
	{
		MathDelimiterProperties mathProperties;
		(mathProperties = new MathDelimiterProperties()).setOpenChar(' ');
		mathProperties.setCloseChar(' ');
		mathProperties.setSeparatorChar(FieldEQ.getArgSeparator());
		OfficeMath officeMath = new OfficeMath(getStart().getDocument(),mathProperties,this.runProperties);
		for (ImmutableText text : arguments)
		{
			OfficeMath leaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
			officeMath.appendChild(leaf);
			FieldEQ.appendAllNodes(leaf, this.parseArguments(text));
		}
		return officeMath;
	}

	/**
	 * One column entry is added up front and one more per argument, so three arguments give four
	 * entries. All leaves go into the single flagged group.
	 */
	private OfficeMath buildOverlay(ArrayList<ImmutableText> arguments)throws Exception
	{
		MathContainerProperties container = new MathContainerProperties();
		MatrixColumnList props;
		(props = container.getProperties()).add(new AlignmentProperties(),1) ;
		OfficeMath parent;
		OfficeMath officeMath = FieldEQ.appendGroup(parent = new OfficeMath(getStart().getDocument(), container,this.runProperties), this.runProperties, true);
		AlignmentProperties template = new AlignmentProperties();
		for (ImmutableText text : arguments)
		{
			OfficeMath leaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
			officeMath.appendChild(leaf);
			props = container.getProperties();
			AlignmentProperties alignment = template.copy();
			props.add(alignment,1) ;
			FieldEQ.appendAllNodes(leaf, this.parseArguments(text));
		}
		return parent;
	}

	/**
	 * One argument fills a single leaf built with 8. Otherwise the first fills a leaf built with 7
	 * and the second a leaf built with 8, and any later arguments are ignored.
	 */
	private OfficeMath buildRadical(ArrayList<ImmutableText> arguments)throws Exception
	{
		OfficeMath officeMath = new OfficeMath(getStart().getDocument(), new AccentFilter(), this.runProperties);
		if (arguments.size() == 1)
		{
			OfficeMath leaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
			FieldEQ.appendAllNodes(leaf, this.parseArguments(arguments.get(0)));
			officeMath.appendChild(leaf);
		}
		else
		{
			OfficeMath degreeLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(7), this.runProperties);
			FieldEQ.appendAllNodes(degreeLeaf, this.parseArguments(arguments.get(0)));
			officeMath.appendChild(degreeLeaf);
			OfficeMath baseLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
			FieldEQ.appendAllNodes(baseLeaf, this.parseArguments(arguments.get(1)));
			officeMath.appendChild(baseLeaf);
		}
		return officeMath;
	}

	private OfficeMath buildScript(ArrayList<String> commands, ArrayList<ImmutableText> arguments)throws Exception
	{
		MathContainerProperties container = new MathContainerProperties();
		container.setSpacingAfter(3);
		MatrixColumnList columns = container.getProperties() ;
		columns.add(new AlignmentProperties(),1);
		OfficeMath parent;
		OfficeMath officeMath = FieldEQ.appendGroup(parent = new OfficeMath(getStart().getDocument(), container,this.runProperties), this.runProperties, false);
		OfficeMath upperLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
		officeMath.appendChild(upperLeaf);
		officeMath = FieldEQ.appendGroup(parent, this.runProperties, false);
		OfficeMath lowerLeaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
		officeMath.appendChild(lowerLeaf);
		for (String text : commands)
		{
			RegexMatcher regex;
			String value = MessageFormatter.trim((regex = FieldEQ.argumentPattern.match(text)).getGroups().getGroup(1).getValue());
			int number = StringUtil2.isNotEmpty(regex.getGroups().getGroup(2).getValue()) ? IntParser.parseInt(regex.getGroups().getGroup(2).getValue()) : 0;
			switch (FieldEQ.commandTable.indexOf(value))
			{
			case 24:
				FieldEQ.appendAllNodes(upperLeaf, this.parseArguments(arguments.get(0)));
				// The opposite leaf gets a single space styled from the filled leaf.
				// findRunProperties runs after the argument is appended, so it sees that content.
				FieldEQ.appendAllNodes(lowerLeaf, this.parseArguments(ImmutableText.of(" ", FieldEQ.findRunProperties(upperLeaf))));
				container.setSpacingBefore(NodeUtils.toTwips(number));
				break;
			case 25:
				FieldEQ.appendAllNodes(lowerLeaf, this.parseArguments(arguments.get(0)));
				FieldEQ.appendAllNodes(upperLeaf, this.parseArguments(ImmutableText.of(" ", FieldEQ.findRunProperties(lowerLeaf))));
				container.setSpacingBefore(NodeUtils.toTwips(number));
				break;
			default:
				break;
			}
		}
		return parent;
	}

	// Uses the formatting of the first run inside the leaf, falling back to the leaf's own.
	private static RunAttrCollection findRunProperties(OfficeMath scriptLeaf)
	{
		Run run;
		if ((run = (Run)scriptLeaf.getChild(NodeType.RUN, 0, true)) !=null)
		{
			return run.getRunProperties();
		} 
		return scriptLeaf.getRunPr();
	}

	/**
	 * All four flags start true, and each of \to, \bo, \le and \ri clears exactly one of them as
	 * coded. Only the first argument is used.
	 */
	private OfficeMath buildBox(ArrayList<String> commands, ArrayList<ImmutableText> arguments)throws Exception
	{
		MathRunProperties runProperties;
		(runProperties = new MathRunProperties()).setPlain(true);
		runProperties.setItalic(true);
		runProperties.setUnderlined(true);
		runProperties.setBold(true);
		for (String text : commands)
		{
			switch (FieldEQ.commandTable.indexOf(text))
			{
			case 28:
				runProperties.setBold(false);
				break;
			case 29:
				runProperties.setPlain(false);
				break;
			case 30:
				runProperties.setItalic(false);
				break;
			case 31:
				runProperties.setUnderlined(false);
				break;
			default:
				break;
			}
		}
		OfficeMath officeMath = new OfficeMath(getStart().getDocument(), runProperties, this.runProperties);
		OfficeMath leaf = new OfficeMath(getStart().getDocument(), new MathLeafProperties(8), this.runProperties);
		FieldEQ.appendAllNodes(leaf, this.parseArguments(arguments.get(0)));
		officeMath.appendChild(leaf);
		return officeMath;
	}

	/**
	 * Returns the new child rather than the parent so the caller can fill it as a row; the array
	 * and script builders pass false and the overlay builder passes true.
	 */
	private static OfficeMath appendGroup(OfficeMath parent, RunAttrCollection runPr, boolean hasFlag)throws Exception
	{
		MathFlaggedProperties flaggedProperties;
		(flaggedProperties = new MathFlaggedProperties()).setEnabled(hasFlag);
		OfficeMath officeMath = new OfficeMath(parent.getDocument(), flaggedProperties, runPr);
		parent.appendChild(officeMath);
		return officeMath;
	}

	private static void appendAllNodes(CompositeNode parent, ArrayList<Node> nodes)throws Exception
	{
		for (Node node : nodes)
		{
			parent.appendChild(node);
		}
	}

	/**
	 * Any other character maps to itself, so "\bc\|" draws '|' on both sides.
	 */
	private static char getClosingBracket(char ch)
	{
		switch (ch)
		{
		case '<':
			return '>';
		case '[':
			return ']';
		case '{':
			return '}';
		case '(':
			return ')';
		}
		return ch;
	}

	private static boolean isBackslash(char ch)
	{
		return ch == '\\';
	}

	private static boolean isOpenParen(char ch)
	{
		return ch == '(';
	}

	private static boolean isCloseParen(char ch)
	{
		return ch == ')';
	}

	private static boolean isArgSeparator(char ch)
	{
		return ch == FieldEQ.getArgSeparator();
	}

	// Arguments are separated by ';' when the decimal separator is a comma.
	private static char getArgSeparator()
	{
		if (IntParser.getDecimalSeparator() != ',')
		{
			return ',';
		}
		return ';';
	}

	/**
	 * Group 1 is the backslash plus non-digits and group 2 an optional digit run.
	 */
	private static RegexPattern argumentPattern = new RegexPattern("(\\\\[^\\d]+)(\\d+)?", 0);

	/**
	 * Shared by every node built in one render; buildEquationNode replaces it each time.
	 */
	private RunAttrCollection runProperties;

	/**
	 * Positions are the case numbers used by the builders, so inserting or reordering entries
	 * shifts every case.
	 */
	private static final KeywordTable commandTable = new KeywordTable(new String[]
	{
		"\\a",
		"\\b",
		"\\d",
		"\\f",
		"\\i",
		"\\l",
		"\\o",
		"\\r",
		"\\s",
		"\\x",
		"\\al",
		"\\ac",
		"\\ar",
		"\\co",
		"\\vs",
		"\\hs",
		"\\rc",
		"\\lc",
		"\\bc",
		"\\su",
		"\\pr",
		"\\in",
		"\\fc",
		"\\vc",
		"\\up",
		"\\do",
		"\\ai",
		"\\di",
		"\\to",
		"\\bo",
		"\\le",
		"\\ri"
	});
}
