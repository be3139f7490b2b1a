/*
 * Walks a document tree depth-first one character at a time and turns each node into text: a run
 * gives its own text, a paragraph gives a paragraph break when it is left, and any other node
 * gives one marker character or nothing. moveNext steps through currentText, and when that text is
 * used up advanceNode moves to the first child, the next sibling or the parent, with lastParent
 * recording whose children have already been entered. The flag and value methods report on the
 * node under the cursor, mostly through NodeMapper chart lookups. The nested cursors read font and
 * shape data for the current run and can split that run at the cursor, moving the iterator into
 * the split-off part so iteration goes on there.
 */
package tika.words;

import tika.words.internal.FontStyle;
import tika.words.internal.Rect;
import tika.words.internal.ShapeFormat;
import tika.words.internal.StringUtil;
import tika.words.internal.TokenSource;
import tika.words.internal.Tokenizer;

final class NodeCharIterator implements Tokenizer
{
	private Document document;
	private NodeMapper nodeNavigator;

	/**
	 * Stays null until the first moveNext, which starts the walk at the document node.
	 */
	private Node currentNode;
	private String currentText;
	private int textIndex;
	private boolean finished;
	/**
	 * The composite whose children have already been entered; when the walk comes back up to it,
	 * its children are not entered again.
	 */
	private Node lastParent;

	NodeCharIterator(Document document, NodeMapper nodeNavigator)
	{
		this.document = document;
		this.nodeNavigator = nodeNavigator;
	}

	// Stand-in text for nodes that are neither paragraphs nor runs
	private static String placeholderText = Character.toString((char) 0xffff);

	@Override
	public final TokenSource currentToken()
	{
		if (isRunNode())
			return new ForwardRunCursor(this);
		return null;
	}

	@Override
	public final TokenSource nextToken()
	{
		if (isRunNode())
			return new BackwardRunCursor(this);
		return null;
	}

	/**
	 * Always builds a forward cursor, so the current node must be a run or a paragraph, or the
	 * cast in the RunCursor constructor throws ClassCastException.
	 */
	@Override
	public final TokenSource peekToken()
	{
		return new ForwardRunCursor(this);
	}

	/**
	 * True only for a run that NodeUtils places inside a shape; paragraphs and all other nodes
	 * give false.
	 */
	private boolean isRunNode()
	{
		switch (currentNode.getNodeType())
		{
			default:
				return false;
			case NodeType.RUN:
				return NodeUtils.isInsideShape(currentNode);
			case NodeType.PARAGRAPH:
				return false;
		}
	}

	/**
	 * Once finished is set, every later call returns false. Example: for run text "ab" the index
	 * goes -1, 0, 1; the next call fails the bounds test and advanceNode runs, and nodes with
	 * empty text are passed over by the loop.
	 */
	@Override
	public final boolean moveNext()
	{
		try
		{
			if (finished)
				return false;
			if (currentNode == null)
				setCurrentNode(document, false);
			while (true)
			{
				if (textIndex + 1 < currentText.length())
				{
					textIndex++;
					return true;
				}
				if (!advanceNode())
					break;
			}
			finished = true;
			return false;
		} catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Example: on first reaching a paragraph it becomes lastParent and the walk goes to its first
	 * run. After the last run the walk climbs back to the paragraph with end text, so its break is
	 * emitted. The next call finds currentNode equal to lastParent, tries a wrapper, then moves
	 * lastParent up and continues to the sibling or parent.
	 */
	private boolean advanceNode() throws Exception
	{
		if (currentNode.isComposite())
		{
			if (currentNode != lastParent)
			{
				lastParent = currentNode;
				CompositeNode composite = (CompositeNode) currentNode;
				if (composite.hasChildNodes())
				{
					setCurrentNode(composite.getFirstChild(), false);
					return true;
				}
				// A composite with no children is set again at its end, so the next call takes the
				// branch for an already-entered node.
				setCurrentNode(composite, true);
				return true;
			} else
			{
				Node wrapped;
				if ((wrapped = nodeNavigator.getOrCreateWrapper(currentNode)) != null)
				{
					lastParent = wrapped.getParentNode();
					setCurrentNode(wrapped, false);
					return true;
				}
				lastParent = lastParent.getParentNode();
			}
		}
		Node wrapped;
		// When NodeMapper maps the current node to another node, the walk continues from that node
		// and its parent.
		if ((wrapped = NodeMapper.getWrappedNode(currentNode)) != null)
		{
			currentNode = wrapped;
			lastParent = wrapped.getParentNode();
		}
		Node sibling;
		if ((sibling = currentNode.getNextSibling()) != null)
		{
			setCurrentNode(sibling, false);
			return true;
		}
		Node parent;
		if ((parent = currentNode.getParentNode()) != null)
		{
			// Coming up to the parent uses end text, so a paragraph yields its break only on the
			// way out.
			setCurrentNode(parent, true);
			return true;
		}
		return false;
	}

	private void setCurrentNode(Node node, boolean atEnd)
	{
		currentNode = node;
		currentText = extractText(node, atEnd);
		// -1 makes the next moveNext read index 0.
		textIndex = -1;
	}

	private static String extractText(Node node, boolean endControl)
	{
		switch (node.getNodeType())
		{
			default:
				if (!NodeUtils.isSkippable(node))
					return placeholderText;
				else
					return "";
			case NodeType.PARAGRAPH:
				if (endControl)
					return ControlChar.PARAGRAPH_BREAK;
				else
					return "";
			case NodeType.RUN:
				return node.getText();
		}
	}

	@Override
	public final boolean isEndOfInput()
	{
		Node parent;
		return (parent = NodeUtils.getParentShape(currentNode)) != null;
	}

	@Override
	public final boolean isSkipped()
	{
		return NodeMapper.isDateSdt(currentNode);
	}

	/**
	 * isDigit, isWhitespace and isLetter only test whether NodeMapper finds a chart title, an axis
	 * title or a series for the current node.
	 */
	@Override
	public final boolean isDigit()
	{
		return NodeMapper.getTitleOfChart(currentNode) != null;
	}

	@Override
	public final boolean isWhitespace()
	{
		return NodeMapper.getAxisTitle(currentNode) != null;
	}

	@Override
	public final boolean isLetter()
	{
		return NodeMapper.getSeries(currentNode) != null;
	}

	@Override
	public final boolean isQuote()
	{
		ChartSeries series;
		return (series = NodeMapper.getSeries(currentNode)) != null
				&& series.usesPlotCategories();
	}

	@Override
	public final boolean isEscape()
	{
		ChartSeries series;
		return (series = NodeMapper.getSeries(currentNode)) != null
				&& series.usesPlotValues();
	}

	@Override
	public final String getTokenText()
	{
		ChartTitle title;
		if ((title = NodeMapper.getTitleOfChart(currentNode)) != null)
			return title.getText();
		return null;
	}

	/**
	 * Returns -1 when the current node maps to no chart node; otherwise the chart node is cast to
	 * Shape.
	 */
	@Override
	public final int getLine()
	{
		Node chartNode;

		if ((chartNode = NodeMapper.getChartNode(currentNode)) == null)
			return -1;

		return NodeUtils.getChartIndex((Shape) chartNode);
	}

	@Override
	public final int getColumn()
	{
		ChartSeries series;
		if ((series = NodeMapper.getSeries(currentNode)) == null)
			return -1;

		Node chartNode;
		return NodeUtils.getSeriesIndex((Shape) (chartNode = NodeMapper.getChartNode(currentNode)), series);
	}

	@Override
	public final Object getValue()
	{
		return NodeMapper.getChartNode(currentNode);
	}

	/**
	 * Requires a prior moveNext that returned true, so textIndex is at least 0. Quote-like
	 * characters become '"' and dash-like ones become '-'.
	 */
	@Override
	public final char currentChar()
	{
		char ch = currentText.charAt(textIndex);
		if (StringUtil.isQuote(ch))
			return '"';
		if (StringUtil.isDash(ch))
			return '-';
		return ch;
	}

	/**
	 * Records the iterator's run, or its paragraph, and its textIndex when the cursor is created;
	 * readValue may later move both the cursor and the iterator.
	 */
	abstract static class RunCursor implements TokenSource
	{
		private NodeCharIterator owner;
		private Run currentRun;
		private Paragraph paragraph;
		private int runOffset;

		/**
		 * For a run the paragraph is taken as the run's parent; otherwise the current node is
		 * treated as the paragraph and currentRun stays null.
		 */
		protected RunCursor(NodeCharIterator iterator)
		{
			Node source = iterator.currentNode;
			boolean matchedAsRun = source.getNodeType() == NodeType.RUN;
			if (!matchedAsRun)
				source.getNodeType();
			if (matchedAsRun)
			{
				NodeUtils.isInsideShape(source);
				currentRun = (Run) source;
				paragraph = (Paragraph) currentRun.getParentNode();
			} else
			{
				int index = iterator.textIndex;
				paragraph = (Paragraph) source;
			}
			this.owner = iterator;
			this.runOffset = iterator.textIndex;
		}

		/**
		 * Needs currentRun, so the cursor must have been created on a run.
		 */
		@Override
		public final FontStyle nextToken()
		{
			FontStyle style = new FontStyle();
			style.setAlignment(getAlignmentCode());
			style.setColor(currentRun.getFont().getColor());
			style.setFontName(currentRun.getFont().getName());
			style.setFontSize((float) currentRun.getFont().getSize());
			style.setStyleFlags(currentRun.getFont().getStyleFlags());
			return style;
		}

		/**
		 * Left maps to 0, center to 1, right to 2, and any other alignment to 3.
		 */
		private int getAlignmentCode()
		{
			switch (currentRun.getParentParagraph().getFormatting().getAlignment())
			{
				default:
					return 3;
				case ParagraphAlignment.LEFT:
					return 0;
				case ParagraphAlignment.CENTER:
					return 1;
				case ParagraphAlignment.RIGHT:
					return 2;
			}
		}

		@Override
		public final ShapeFormat peekToken()
		{
			Shape shape = (Shape) NodeUtils.getParentShape(currentRun);
			ShapeFormat format = new ShapeFormat();
			// The fill color is copied only when the fill type is 0.
			if (shape.getFill().getFillType() == 0)
				format.setFillColor(shape.getFillColor());
			Rect bounds;
			bounds = shape.getBoundsInPointsRect();
			format.setOpacity(bounds.getHeight());
			format.setStrokeWidth(bounds.getWidth());
			return format;
		}

		@Override
		public final Object readValue() throws Exception
		{
			// A cursor made on a paragraph returns the paragraph itself.
			if (currentRun == null)
				return paragraph;
			// Moves forward through sibling runs until runOffset falls inside one. Example: runs
			// "abc","de" with offset 4 go to "de" at offset 1.
			for (; runOffset >= currentRun.getText().length();
					runOffset -= currentRun.getText().length(),
					currentRun = (Run) currentRun.getNextSibling())
				;
			if (!needsSplit())
				return currentRun;
			Run remainder = (Run) currentRun.deepClone(false);
			paragraph.insertAfter(remainder, currentRun);
			// The remainder's text must be read before the current run is cut short on the next
			// line.
			remainder.setText(currentRun.getText().substring(getSplitOffset()));
			currentRun.setText(currentRun.getText().substring(0, 0 + getSplitOffset()));
			// Example: the iterator is at index 3 of "hello" and the split is at 2. The run
			// becomes "he" and the iterator moves to "llo" at index 1, which still points at the
			// same 'l'.
			if (owner.currentNode == currentRun && owner.textIndex >= getSplitOffset())
			{
				owner.currentNode = remainder;
				owner.currentText = remainder.getText();
				owner.textIndex -= currentRun.getText().length();
			}
			setCursorRun(remainder);
			return currentRun;
		}

		protected abstract void setCursorRun(Run run);

		protected abstract boolean needsSplit();

		protected abstract int getSplitOffset();

		protected final Run getCurrentRun()
		{
			return currentRun;
		}

		protected final void setCurrentRun(Run run)
		{
			currentRun = run;
		}

		protected final int getRunOffset()
		{
			return runOffset;
		}

		protected final void setRunOffset(int offset)
		{
			runOffset = offset;
		}
	}

	/**
	 * Splits just before the cursor character and moves to the remainder, so readValue returns the
	 * run that starts at that character. Example: "hello" at offset 2 returns "llo" at offset 0.
	 */
	final static class ForwardRunCursor extends RunCursor
	{
		ForwardRunCursor(NodeCharIterator iterator)
		{
			super(iterator);
		}

		@Override
		protected final void setCursorRun(Run run)
		{
			setCurrentRun(run);
			setRunOffset(0);
		}

		@Override
		protected final boolean needsSplit()
		{
			return getRunOffset() != 0;
		}

		@Override
		protected final int getSplitOffset()
		{
			return getRunOffset();
		}
	}

	/**
	 * Splits just after the cursor character and keeps the first part, so readValue returns the
	 * run that ends at that character. Example: "hello" at offset 2 returns "hel" with the offset
	 * at its last index, 2.
	 */
	final static class BackwardRunCursor extends RunCursor
	{
		BackwardRunCursor(NodeCharIterator iterator)
		{
			super(iterator);
			iterator.currentNode.getNodeType();
		}

		@Override
		protected final void setCursorRun(Run run)
		{
			setRunOffset(getCurrentRun().getText().length() - 1);
		}

		@Override
		protected final boolean needsSplit()
		{
			return getRunOffset() != getCurrentRun().getText().length() - 1;
		}

		@Override
		protected final int getSplitOffset()
		{
			return getRunOffset() + 1;
		}
	}
}
