/*
 * Computes a field's displayed result from its parsed code arguments, in order. Range and blank
 * arguments are copied as document content. An argument whose text is a character code (hex after
 * "0x", or decimal digits) becomes a one-character run styled like the field's source node. Any
 * other argument is copied too, except that a table in it is reduced to its cells' marker nodes.
 * All copies gather in a detached paragraph held by ParagraphBuilder. The first bad code stops the
 * walk and yields an error text instead of a range.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.Iterator;

final class FieldResultBuilder
{
	private Field m_field;
	/**
	 * Detached copy of the built result; stays null when an error was found or nothing was
	 * appended.
	 */
	private CursorRange m_resultRange;
	private ParagraphBuilder m_resultBuilder;
	/**
	 * Error text for the first failing character code, or null; reset at the start of each build.
	 */
	private String m_errorMessage;
	
	FieldResultBuilder(Field field)
	{
		int type;
		if (field.getType() != 35)
		{
			type = field.getType();
		}
		m_field = field;
	}
	
	/**
	 * Builds the result, then picks the command: the error text if a code failed, otherwise the
	 * copied range, or an empty string when no argument added anything.
	 */
	final FieldCommand evaluate()
		throws Exception
	{
		this.buildResult();
		
		if (this.m_errorMessage != null)
		{
			return new TextWriteCommand(this.m_field, this.m_errorMessage);
		}
		
		if (this.m_resultRange != null)
		{
			return new TextFieldCommand(this.m_field, new RangeSource(this.m_resultRange));
		}
		else
		{
			return new TextFieldCommand(this.m_field, "");
		}
	}
	
	private void buildResult()
		throws Exception
	{
		this.m_errorMessage = null;
		this.m_resultRange = null;
		
		this.m_field.getFieldCodeInfo().update();
		
		// Each build starts with a fresh builder hosted in a childless copy of the paragraph that
		// holds the field start.
		this.m_resultBuilder = new ParagraphBuilder(
			this.m_field.getStart().getDocument(),
			this.m_field.getStart().getParentParagraph());
		
		// The run properties of this source node style every character produced from a code.
		FieldSource source = new FormatSourceField(this.m_field);
		Inline sourceNode = source.getSourceNode();
		
		for (ArgumentEntry arg : this.m_field.getFieldCodeInfo().getArguments())
		{
			// Range and blank arguments skip code parsing and are copied whole.
			if (arg.isRangeArgument() || arg.isBlankArgument())
			{
				this.appendNodeRange(this.m_resultBuilder, arg);
				continue;
			}
			
			CharHolder result = new CharHolder();
			// 0 means a character was parsed, 1 that the text is no character code, and 2 to 4 are
			// errors turned into messages by errorMessageFor.
			int errorResult = FieldResultBuilder.parseCode(arg, result);
			
			switch (errorResult)
			{
				case 0:
					Run run = new Run(
						this.m_field.getStart().getDocument(),
						result.toString(),
						sourceNode.getRunProperties());
					
					this.m_resultBuilder.addNode(run);
					break;
				
				case 1:
					this.appendSegment(this.m_resultBuilder, arg);
					break;
				
				default:
					// The first error ends the build; m_resultRange stays null and evaluate
					// returns the error text.
					this.m_errorMessage = FieldResultBuilder.errorMessageFor(errorResult);
					return;
			}
		}
		
		// With nothing appended the range stays null and evaluate falls back to empty text.
		if (this.m_resultBuilder.isEmpty())
		{
			return;
		}
		
		this.m_resultRange = this.m_resultBuilder.buildRange();
	}
	
	/**
	 * When the argument's range holds a table, only the cells' marker nodes are copied, and
	 * nothing at all if the table would be the first content; otherwise the range is copied like a
	 * plain argument.
	 */
	private void appendSegment(ParagraphBuilder builder, ArgumentEntry arg)
		throws Exception
	{
		Table table = FieldResultBuilder.findTable(arg.getRange());
		
		if (table != null)
		{
			if (builder.isEmpty())
			{
				return;
			}
			
			this.appendTableCells(builder, table);
		}
		else
		{
			FieldResultBuilder.appendNodeRange(builder, arg);
		}
	}
	
	/**
	 * Returns the first table met while iterating the range's nodes, or null.
	 */
	private static Table findTable(CursorRange range)
	{
		for (Node node : range)
		{
			if (node.getNodeType() == NodeType.TABLE)
			{
				return (Table) node;
			}
		}
		
		return null;
	}
	
	/**
	 * Shallow-clones every MarkerNode in each cell, row by row and cell by cell, into one new
	 * paragraph, then appends that paragraph's children as a single range; a table with no marker
	 * nodes adds nothing.
	 */
	private void appendTableCells(ParagraphBuilder builder, Table table)
		throws Exception
	{
		Paragraph paragraph = new Paragraph(this.m_field.getStart().getDocument());
		
		Iterator<Row> itRows = table.getRows().iterator();
		while (itRows.hasNext())
		{
			Row row = itRows.next();
			for (Cell cell : row.getCells())
			{
				for (Node node : new CursorRange(cell, cell))
				{
					if (node instanceof MarkerNode)
					{
						paragraph.appendChild(node.deepClone(false));
					}
				}
			}
		}
		
		if (!paragraph.hasChildNodes())
		{
			return;
		}
		
		builder.appendRange(new CursorRange(paragraph.getFirstChild(), paragraph.getLastChild()));
	}
	
	/**
	 * After copying, a range argument looks up the copies of its first and last nodes in the
	 * builder's clone map and trims a quote character from their outer edges when those copies are
	 * runs.
	 */
	private static void appendNodeRange(ParagraphBuilder builder, ArgumentEntry arg)
			throws Exception
	{
		builder.appendRange(arg.getRange());

		if (!arg.isRangeArgument())
		{
			return;
		}

		Run startRun = NodeUtils.as(builder.getMapped(arg.getRange().getStartPosition().getNode()),
				Run.class);
		Run endRun = NodeUtils.as(builder.getMapped(arg.getRange().getEndPosition().getNode()),
				Run.class);

		FieldResultBuilder.trimEdgeChar(startRun, true);
		FieldResultBuilder.trimEdgeChar(endRun, false);
	}

	/**
	 * Drops the first or last character when it is the argument's quote. A null run or empty
	 * text is left untouched.
	 */
	private static void trimEdgeChar(Run run, boolean startEdge)
		throws Exception
	{
		if (run == null || MessageFormatter.isNullOrEmpty(run.getText()))
		{
			return;
		}

		// For text ab" of length 3 the end edge checks index 2, and removing it leaves ab.
		int index = startEdge ? 0 : run.getText().length() - 1;
		if (!FieldCodeTokenizer.isQuoteChar(run.getText().charAt(index)))
		{
			return;
		}

		run.setText(MessageFormatter.remove(run.getText(), index, 1));
	}
	
	/**
	 * Tries the hex form first and falls back to decimal only when the text does not start with
	 * "0x".
	 */
	private static int parseCode(ArgumentEntry arg, CharHolder result)
	{
		String code = arg.getProcessedText(true);
		int errorResult = FieldResultBuilder.parseHexPrefixed(code, result);
		
		if (errorResult != 1)
		{
			return errorResult;
		}
		
		return FieldResultBuilder.parseDecimal(code, result);
	}
	
	private static int parseHexPrefixed(String code, CharHolder result)
	{
		if (!StringUtil2.startsWith(code, "0x"))
		{
			return 1;
		}
		
		// Hex digits follow the two-character prefix; a bare "0x" is a digit-expected error.
		int offset = 2;
		if (code.length() == offset)
		{
			return 2;
		}
		
		// At most four hex digits are read: "0x41" reads "41", giving 65, which is 'A'; "0x12345"
		// reads only "1234".
		int length = offset + Math.min(code.length() - offset, 4);
		int value = IntParser.parseHex(code.substring(offset, length));
		
		return FieldResultBuilder.appendChar(value, 3, result);
	}
	
	private static int parseDecimal(String code, CharHolder result)
	{
		// Text that is not all digits is no character code, so the caller copies it as content
		// instead.
		if (!StringUtil2.isAllDigits(code))
		{
			return 1;
		}
		
		if (!StringUtil2.isDigit(code.charAt(0)))
		{
			return 1;
		}
		
		// Only the first three digits count: "65" gives 'A', while "0651" reads "065", also 65.
		int limit = Math.min(code.length(), 3);
		if (code.length() > limit)
		{
			code = code.substring(0, limit);
		}
		
		int value = IntParser.parseInt(code);
		return FieldResultBuilder.appendChar(value, 2, result);
	}
	
	/**
	 * Integer.MIN_VALUE from the parser counts as a failed parse and returns the caller's error
	 * code (3 for hex, 2 for decimal). A value that becomes a carriage return, such as decimal 13
	 * or 0x0D, gives code 4; otherwise the char is stored and 0 returned.
	 */
	private static int appendChar(int value, int errorResult, CharHolder result)
	{
		if (value == Integer.MIN_VALUE)
		{
			return errorResult;
		}
		
		result.setValue((char) value);
		if (result.getValue() == '\r')
		{
			return 4;
		}
		
		return 0;
	}
	
	/**
	 * Maps error codes 2 to 4 to their display text; any other code throws.
	 */
	private static String errorMessageFor(int errorResult)
	{
		switch (errorResult)
		{
			case 2:
				return "Error! Digit expected.";
			case 3:
				return "Error! Not a valid Hex digit.";
			case 4:
				return "Error! Cannot insert return character.";
			default:
				throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: errorResult");
		}
	}
	
	/**
	 * Mutable one-character out-parameter for the parse methods, starting as the zero char.
	 */
	static final class CharHolder
	{
		private char value;
		
		CharHolder()
		{
			this.value = (char) 0;
		}
		
		@Override
		public final String toString()
		{
			return Character.toString(this.value);
		}
		
		final char getValue()
		{
			return this.value;
		}
		
		final void setValue(char value)
		{
			this.value = value;
		}
	}
	
	/**
	 * Builds the result in a detached Section, Body and paragraph tree, inserting each copied
	 * range in front of a placeholder run. As a clone listener it records every source-to-copy
	 * pair both ways: forward for getMapped lookups, reverse for telling whether two copies share
	 * a source.
	 */
	static final class ParagraphBuilder implements NodePairListener
	{
		private DocumentBase document;
		private Node root;
		private Node anchor;
		private HashMap<Node, Node> forwardMap = new HashMap<>();
		private HashMap<Node, Node> reverseMap = new HashMap<>();
		/**
		 * Cleared by the first appendRange, even if that range contributed nothing.
		 */
		private boolean isEmpty;
		
		@Override
		public final void onNodeCloned(Node source, Node clone)
		{
			this.forwardMap.put(source, clone);
			this.reverseMap.put(clone, source);
		}
		
		final Node getMapped(Node source)
		{
			return NodeUtils.lookup(this.forwardMap, source);
		}
		
		final boolean isEmpty()
		{
			return this.isEmpty;
		}
		
		/**
		 * The model paragraph is cloned without its children; the empty anchor run stays last in
		 * it, so appended content keeps its order.
		 */
		ParagraphBuilder(DocumentBase document, Paragraph model)
			throws Exception
		{
			this.isEmpty = true;
			
			Run anchor = new Run(document);
			Paragraph paraClone = (Paragraph) model.deepClone(false);
			Body body = new Body(document);
			Section root = new Section(document);
			
			root.appendChild(body);
			body.appendChild(paraClone);
			paraClone.appendChild(anchor);
			
			this.anchor = anchor;
			this.document = document;
			this.root = root;
		}
		
		/**
		 * The node is put into a throwaway paragraph so it has a parent before being moved like
		 * any other one-node range.
		 */
		final void addNode(Node node)
			throws Exception
		{
			Paragraph para = new Paragraph(this.document);
			para.appendChild(node);
			
			this.appendRange(new CursorRange(node, node));
		}
		
		final void appendRange(CursorRange range)
			throws Exception
		{
			this.isEmpty = false;
			
			if (this.tryInsertMath(range))
			{
				return;
			}
			
			this.replaceRange(range, this.anchor);
		}
		
		/**
		 * Content whose two ends lie under the same top-most OfficeMath and share a parent is
		 * moved into copies of its math ancestors, so it keeps its math nesting. The temporary
		 * insertion run is removed afterwards. Returns false when either condition fails.
		 */
		private boolean tryInsertMath(CursorRange range)
			throws Exception
		{
			OfficeMath mathNode = ParagraphBuilder.commonMath(range);
			
			if (mathNode == null)
			{
				return false;
			}
			
			CompositeNode startParent = range.getStartPosition().getNode().getParentNode();
			CompositeNode endParent = range.getEndPosition().getNode().getParentNode();
			
			if (!NodeUtils.isSameNode(endParent, startParent))
			{
				return false;
			}
			
			Node anchor = this.wrapNodes(range.getStartPosition().getNode(), mathNode);
			this.replaceRange(range, anchor);
			
			anchor.remove();
			return true;
		}
		
		/**
		 * Returns the shared top-most OfficeMath of both ends, or null when they differ or neither
		 * end is inside math.
		 */
		private static OfficeMath commonMath(CursorRange range)
		{
			OfficeMath startMath = ParagraphBuilder.enclosingMath(range.getStartPosition().getNode());
			OfficeMath endMath = ParagraphBuilder.enclosingMath(range.getEndPosition().getNode());
			
			if (startMath == endMath)
			{
				return startMath;
			}
			
			return null;
		}
		
		private static OfficeMath enclosingMath(Node node)
		{
			CompositeNode parent = node.getAncestor(NodeType.OFFICE_MATH);
			
			if (parent == null)
			{
				return null;
			}
			
			return ((OfficeMath) parent).getTopMostOfficeMath();
		}
		
		/**
		 * Shallow-clones each ancestor from the node's parent up to and including root, nesting
		 * each copy in the next outer one, with a new empty run in the innermost copy. A run in
		 * math A inside top math B yields B' holding A' holding the run. The outer copy goes
		 * before the builder's anchor, and the inner run is returned as the insertion point. root
		 * must be an ancestor of node for the loop to stop.
		 */
		private Node wrapNodes(Node node, OfficeMath root)
			throws Exception
		{
			Node anchor = null;
			CompositeNode lastClone = null;
			
			CompositeNode parent = node.getParentNode();
			while (true)
			{
				// Cloning through this listener records each copy in both maps.
				CompositeNode clone = (CompositeNode) parent.deepCloneWith(false, this);
				if (anchor == null)
				{
					anchor = clone.appendChild(new Run(this.document));
				}
				
				if (lastClone != null)
				{
					clone.appendChild(lastClone);
				}
				
				lastClone = clone;
				if (parent == root)
				{
					break;
				}
				
				parent = parent.getParentNode();
			}
			
			this.anchor.getParentNode().insertBefore(lastClone, this.anchor);
			return anchor;
		}
		
		private void replaceRange(CursorRange range, Node anchor)
			throws Exception
		{
			NodeRelocator.relocate(range, anchor, null, this, 6);
		}
		
		/**
		 * Merges adjacent math copies, then returns a range covering the whole detached section.
		 */
		final CursorRange buildRange()
			throws Exception
		{
			this.removeRedundantMath();
			return new CursorRange(this.root, this.root);
		}

		/**
		 * Joins each collected OfficeMath into an OfficeMath right before it when both are copies
		 * of the same source or it is top level, then removes it once all its children moved.
		 * Nodes never recorded give null in the reverse map, so two such nodes count as sharing a
		 * source.
		 */
		private void removeRedundantMath()
			throws Exception
		{
			for (Node node : TypedNodeCollector.collect(new CursorRange(this.root, this.root), 35))
			{
				OfficeMath math = (OfficeMath) node;
				OfficeMath previous = NodeUtils.as(math.getPreviousSibling(), OfficeMath.class);

				if (previous == null)
				{
					continue;
				}

				if (this.reverseMap.get(math) != this.reverseMap.get(previous) && !math.isTopLevel())
				{
					continue;
				}

				if (ParagraphBuilder.moveChildren(math, previous))
				{
					math.remove();
				}
			}
		}

		/**
		 * Moves children from a snapshot, since each move changes the source's child list. It
		 * stops at the first child target rejects and returns false; children moved before that
		 * stay in target.
		 */
		private static boolean moveChildren(CompositeNode source, CompositeNode target)
			throws Exception
		{
			Node[] snapshot = source.getChildNodes().toArray();

			for (Node child : snapshot)
			{
				if (!target.isValidChild(child))
				{
					return false;
				}

				target.appendChild(child);
			}

			return true;
		}
	}
}
