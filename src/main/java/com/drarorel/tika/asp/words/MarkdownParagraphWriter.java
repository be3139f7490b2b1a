package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class MarkdownParagraphWriter implements CellContentWriter
{
	MarkdownParagraphWriter(Paragraph paragraph, MarkdownVisitor context)
			throws Exception
	{
		this.paragraph = paragraph;
		this.context = context;
		this.previousConverter = this.context.getParagraphState();

		this.lineState = new DelimiterRunManager(textBuffer);

		scanStyles();

		if (shouldMergeWith())
		{
			String text = ControlChar.LINE_BREAK;
			appendText(text, true);
		}
	}

	@Override
	public final void finish() throws Exception
	{
		if (textBuffer.getCount() == 0)
		{
			com.drarorel.tika.asp.words.internal.NodeUtils
					.append(textBuffer.ensureCurrentBuilder(), "");
		}

		writeLinePrefix();

		if (isBullet())
		{
			writeStartBlock();
		}

		writeLines();

		if (isBullet())
		{
			writeEndBlock();
		}

		if (preformatted)
		{
			writeFooter();
		}
	}

	final void appendRun(Run run)
	{
		if (!codeBlock)
		{
			if (!isBullet())
			{
				lineState.processRun(run);
			}
		}

		if (run != null)
		{
			String text = TextExporterBase.getRunText(run);

			appendText(text, true);
		}

	}

	final void appendText(String text, boolean escape)
	{
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text))
		{
			return;
		}

		// Keep a backtick from merging with an open code span.
		if (text.charAt(0) == '`')
		{
			if (lineState.isInCodeSpan())
			{
				com.drarorel.tika.asp.words.internal.NodeUtils
						.append(textBuffer.ensureCurrentBuilder(), " ");
			}
		}

		for (int i = 0; i < text.length(); i++)
		{
			switch (text.charAt(i))
			{
			case '\u000b':
				textBuffer.advance();
				break;

			case '\f':
				if (context.getMarkdownOptions().getForcePageBreaks())
				{
					com.drarorel.tika.asp.words.internal.NodeUtils.append(
							textBuffer.ensureCurrentBuilder(),
							ControlChar.PAGE_BREAK);
				}
				break;

			default:
				if (!com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(text.charAt(i)))
				{
					if (textBuffer.ensureCurrentBuilder().length() > 0)
					{
						if (com.drarorel.tika.asp.words.internal.StringUtil2
								.isWhitespace(textBuffer.ensureCurrentBuilder()))
						{
							wrapCode();
						}
					}

					lineState.openPendingItems();

					if (escape)
					{
						boolean isEscapable = isSpecialLine()
								|| lineState.isCodeSpanOpen();
						if (!isEscapable)
						{
							if (MarkdownUtils.isEmphasisChar(text.charAt(i)))
							{
								textBuffer.ensureCurrentBuilder().append('\\');
							}
						}
					}
				}
				textBuffer.ensureCurrentBuilder()
						.append(com.drarorel.tika.asp.words.internal.CharMapper
								.map(text.charAt(i)));
				break;
			}
		}
	}

	private boolean isSpecialLine()
	{
		return isBullet() || codeBlock;
	}

	private void scanStyles() throws Exception
	{
		// Walk the paragraph style and all styles it is based on.
		for (Style s = paragraph.getParagraphStyle(0); s != null; s = s.getBasedOnStyle())
		{
			switch (MarkdownUtils.styleToNodeType(s))
			{
			case 14:
				headingStyle = s;
				break;

			case 15:
				preformatted = true;
				break;

			case 16:
				line.append('>');
				if (MarkdownUtils.styleToNodeType(s
						.getBasedOnStyle()) != 16)
				{
					line.append(' ');
				}
				quoteDepth++;
				break;

			case 20:
				codeBlock = true;
				break;

			case 21:
				bulletStyle = s;
				break;

			case 22:
			case 23:
				if (getLabelParts().size() == 0)
				{
					listStart = line.length();
				}

				String label = numberLabel(s.getParagraphProps());

				com.drarorel.tika.asp.words.internal.NodeUtils.append(line, label);

				if (label.length() > 0)
				{
					com.drarorel.tika.asp.words.internal.NodeUtils
							.addItem(getLabelParts(), label);
				}

				if (listStartAt == 0)
				{
					List list = s.getAssociatedList();
					if (list != null)
					{
						int levelIndex = (Integer) s.getParagraphProps()
								.get(1110);

						listStartAt = list.getListLevels().get(levelIndex)
								.getStartAt();
					}
				}
				break;
			}
		}

		if (listStartAt == 0)
		{
			ListLevel listLevel = paragraph.getListLevel(false);
			if (listLevel != null)
			{
				listStartAt = listLevel.getStartAt();
			}
		}

		updateListLabels();
	}

	private void writeLines() throws Exception
	{
		for (int i = 0; i < textBuffer.getCount(); i++)
		{
			StringBuilder currentLine = textBuffer.getBuilder(i);

			writeLine(currentLine);

			if (paragraph.isListItem())
			{
				if (i > lastLineIndex())
				{
					writeNumberIndent(currentLine);
				}
			}

			if (line.length() == 0)
			{
				if (currentLine.length() > 0)
				{
					escapeLeadingMarker(currentLine);
				}
			}

			com.drarorel.tika.asp.words.internal.NodeUtils.appendBuilder(
					context.getCurrentBuffer(), currentLine);

			if (isHeading())
			{
				if (paragraph.isInCell())
				{
					if (i == textBuffer.getCount() - 1)
					{
						writeHeadingTag(false);
					}
				}
				else
				{
					if (!preformatted)
					{
						writeClosingHashes();
					}
				}
			}

			if (i < textBuffer.getCount() - 1)
			{
				com.drarorel.tika.asp.words.internal.NodeUtils
						.append(context.getCurrentBuffer(), paragraph.isInCell()
								? "<br>" : getParagraphBreak());
			}

			// After the first line, blank out the label so later lines are only indented.
			if (hasLabel())
			{
				if (i == lastLineIndex())
				{
					for (int charIndex = 0; charIndex < label().length()
							- 1; charIndex++)
					{
						line.setCharAt(labelEnd + charIndex, ' ');
					}
				}
			}
		}
	}

	private void writeLinePrefix() throws Exception
	{
		if (paragraph.isListItem())
		{
			updateListLabels();

			if (previousConverter != null)
			{
				if (previousConverter.paragraph.isListItem())
				{
					insertLabels(previousConverter.listStart);
				}
			}

			appendLabel();
		}

		writePrefix();
	}

	private void updateListLabels() throws Exception
	{
		int newLabels = countLabels();

		if (previousConverter != null)
		{
			if (previousConverter.paragraph.isListItem())
			{
				for (int i = 0; i < newLabels; i++)
				{
					labelArray()[i] = previousConverter.labelArray()[i] == null
							? ""
							: com.drarorel.tika.asp.words.internal.MessageFormatter
									.repeat(' ',
											previousConverter.labelArray()[i]
													.length());
				}
			}
		}

		for (int i = newLabels; i < getLabelParts().size(); i++)
		{
			labelArray()[i] = getLabelParts().get(i);
		}

		if (hasLabel())
		{
			labelArray()[paragraph.getParagraphProperties().getListLevel()] = label();
		}
	}

	private void writeLine(StringBuilder currentLine) throws Exception
	{
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isWhitespace(currentLine))
		{
			String escapedLine = hasLabel() ? line.substring(0,
					line.length() - label().length()) : line.toString();

			com.drarorel.tika.asp.words.internal.NodeUtils.append(context
					.getCurrentBuffer(),
					com.drarorel.tika.asp.words.internal.MessageFormatter
							.trimEnd(escapedLine));
		}
		else
		{
			com.drarorel.tika.asp.words.internal.NodeUtils
					.appendBuilder(context.getCurrentBuffer(), line);
		}
	}

	private void writeStartBlock()
	{
		if (paragraph.isInCell())
		{
			return;
		}

		com.drarorel.tika.asp.words.internal.NodeUtils.appendBuilder(
				context.getCurrentBuffer(), line);
		com.drarorel.tika.asp.words.internal.NodeUtils
				.append(context.getCurrentBuffer(), "~~~");

		if (bulletText().length() > 0)
		{
			context.getCurrentBuffer().append(' ');
		}

		com.drarorel.tika.asp.words.internal.NodeUtils
				.append(context.getCurrentBuffer(), bulletText());

		com.drarorel.tika.asp.words.internal.NodeUtils
				.append(context.getCurrentBuffer(), getParagraphBreak());

	}

	private void writeEndBlock()
	{
		if (paragraph.isInCell())
		{
			return;
		}

		com.drarorel.tika.asp.words.internal.NodeUtils
				.append(context.getCurrentBuffer(), getParagraphBreak());
		com.drarorel.tika.asp.words.internal.NodeUtils.appendBuilder(
				context.getCurrentBuffer(), line);
		com.drarorel.tika.asp.words.internal.NodeUtils
				.append(context.getCurrentBuffer(), "~~~");
	}

	private void writeFooter() throws Exception
	{
		if (paragraph.isInCell())
		{
			return;
		}

		com.drarorel.tika.asp.words.internal.NodeUtils
				.append(context.getCurrentBuffer(), getParagraphBreak());

		if (hasLabel())
		{
			for (int i = 0; i < label().length() - 1; i++)
			{
				line.setCharAt(labelEnd + i, ' ');
			}
		}

		com.drarorel.tika.asp.words.internal.NodeUtils.appendBuilder(
				context.getCurrentBuffer(), line);

		com.drarorel.tika.asp.words.internal.NodeUtils.appendRepeated(
				context.getCurrentBuffer(),
				MarkdownUtils.setextHeadingChar(headingClass()),
				textBuffer.getMaxLength());
	}

	private void writeHeadingTag(boolean open)
	{
		isHeading();

		com.drarorel.tika.asp.words.internal.NodeUtils.append(
				context.getCurrentBuffer(),
				com.drarorel.tika.asp.words.internal.MessageFormatter.format(
						open ? "<h{0}>" : "</h{0}>", headingLevel()));
	}

	private void writeHashPrefix()
	{

		com.drarorel.tika.asp.words.internal.NodeUtils.appendRepeated(line, '#',
				headingLevel());

		line.append(' ');
	}

	private void writeIndent()
	{
		com.drarorel.tika.asp.words.internal.NodeUtils.appendRepeated(line, ' ', 4);
	}

	private void writePrefix()
	{
		if (codeBlock)
		{
			writeIndent();
		}
		else
		{
			if (isHeading())
			{
				if (paragraph.isInCell())
				{
					writeHeadingTag(true);
				}
				else
				{
					if (hasMultipleLines())
					{
						preformatted = true;
					}

					if (!preformatted)
					{
						writeHashPrefix();
					}
				}
			}
		}
	}

	private String numberLabel(ParagraphAttrCollection props) throws Exception
	{
		int listId = props.getListId();
		if (listId == 0)
		{
			return "";
		}
		List list = context.getDocument().getLists().getListByListId(listId);

		boolean isBullet = list.getListDefinition().getLevelCollection().get(0)
				.getNumberStyle() == 23;

		if (paragraph.isInCell() && !isBullet)
		{
			context.updateListLabels();

			String listLabel = paragraph.getListLabel().getLabelString();

			return com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0} ",
					listLabel);
		}

		ListLevel listLevel = isBullet ? list.getListDefinition().getLevelCollection().get(0)
				: list.getListDefinition().getLevelCollection().get(props.getListLevel());

		if (listLevel.getNumberFormat().length() > 0)
		{
			char delimiter = listLevel.getNumberFormat()
					.charAt(listLevel.getNumberFormat().length() - 1);

			int listStyle = isBullet
					? MarkdownUtils.openingDelimiterPriority(delimiter)
					: MarkdownUtils.closingDelimiterPriority(delimiter);

			String number = isBullet ? ""
					: com.drarorel.tika.asp.words.internal.IntParser
							.formatNumber(listLevel.getStartAt());

			return com.drarorel.tika.asp.words.internal.MessageFormatter.format(
					"{0}{1} ", number, MarkdownUtils.listMarkerChar(listStyle));
		}
		return "";
	}

	private void writeNumberIndent(StringBuilder lineBuffer)
	{
		if (MarkdownUtils.isOrderedListStart(lineBuffer))
		{
			if (lineBuffer.charAt(0) != '1'
					|| !MarkdownUtils.isOrderedListDelimiter(lineBuffer.charAt(1)))
			{
				return;
			}
		}
		else
		{
			if (!MarkdownUtils.isBulletListStart(lineBuffer))
			{
				return;
			}
		}

		com.drarorel.tika.asp.words.internal.NodeUtils.appendRepeated(
				context.getCurrentBuffer(), ' ', 4);
	}

	private void appendLabel() throws Exception
	{
		labelEnd = line.length();

		com.drarorel.tika.asp.words.internal.NodeUtils.append(line, label());

		if (listStart == -1)
		{
			listStart = labelEnd;
		}
	}

	private void insertLabels(int listStart) throws Exception
	{
		paragraph.isListItem();

		int newLabels = countLabels();

		if (newLabels <= 0)
		{
			return;
		}

		this.listStart = listStart;

		for (int i = 0; i < newLabels; i++)
		{
			if (labelArray()[i] != null)
			{
				com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(labelArray()[i]);
			}

			String label = paragraph.isInCell() ? "&emsp;"
					: labelArray()[i];

			line.insert(this.listStart, label);

			labelEnd += label.length();
		}
	}

	private int countLabels() throws Exception
	{
		int listLevel = paragraph.getParagraphProperties().getListLevel();

		int countFromListLevel = listLevel - getLabelParts().size();
		int countFromCurrentLabel;

		if (!hasLabel())
		{
			countFromCurrentLabel = 1;
		}
		else
		{
			countFromCurrentLabel = 0;
		}

		return Math.max(0, countFromListLevel + countFromCurrentLabel);
	}

	private void writeClosingHashes()
	{
		isHeading();

		String closingHash = com.drarorel.tika.asp.words.internal.MessageFormatter
				.format(" {0}", com.drarorel.tika.asp.words.internal.MessageFormatter
						.repeat('#', headingLevel()));

		if (com.drarorel.tika.asp.words.internal.StringUtil2.endsWith(
				textBuffer.getBuilder(lastLineIndex()).toString(), closingHash, false))
		{
			com.drarorel.tika.asp.words.internal.NodeUtils.append(
					context.getCurrentBuffer(), closingHash);
		}
	}

	private void escapeLeadingMarker(StringBuilder lineBuffer)
	{
		if (lineBuffer != null)
		{
			lineBuffer.length();
		}

		if (isBullet() || isHorizontalRule() || paragraph.isInCell())
		{
			return;
		}

		com.drarorel.tika.asp.words.internal.StringUtil2.trim(lineBuffer);

		if (lineBuffer.length() == 0)
		{
			return;
		}
		MarkdownNode node = getTokenizer().find(lineBuffer.toString(), 0);

		// Escape the line start unless it would be read as plain text anyway.
		if (node.getType() == 12)
		{
			return;
		}

		context.getCurrentBuffer().append('\\');
	}

	private void wrapCode()
	{
		if (isBullet() || codeBlock)
		{
			return;
		}

		textBuffer.ensureCurrentBuilder().insert(0, '`');
		textBuffer.ensureCurrentBuilder().append('`');
	}

	private String getParagraphBreak()
	{
		return context.getMarkdownOptions().getParagraphBreak();
	}

	private boolean isHorizontalRule()
	{
		if (paragraph == null)
		{
			return false;
		}

		if ((paragraph.getFirstChild() != null)
				&& (paragraph.getFirstChild().getNodeType() == NodeType.SHAPE))
		{
			Shape shape = (Shape) paragraph.getFirstChild();

			HorizontalRuleAttributes shapeAttrs = shape.getLayoutDelegate()
					.getImageData();

			if (shapeAttrs == null)
			{
				return false;
			}

			return shapeAttrs.getOn();
		}

		return false;
	}

	private boolean isNumericList()
	{
		paragraph.isListItem();

		int listId = paragraph.getParagraphProperties().getListId();

		return context.getDocument().getLists().getListByListId(listId)
				.getListLevels().get(0)
				.getNumberStyle() == 0;
	}

	private boolean hasLabel() throws Exception
	{
		return (label().length() > 0)
				&& !com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(label());
	}

	private boolean isHeading()
	{
		return headingLevel() > 0;
	}

	private boolean isBullet()
	{
		return bulletStyle != null;
	}

	private int firstEmptyLabelIndex()
	{
		for (int i = 0; i < labelArray().length; i++)
		{
			if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(labelArray()[i]))
			{
				return i;
			}
		}

		return -1;
	}

	private String[] labelArray()
	{
		if (labels == null)
		{
			labels = new String[9];
		}

		return labels;
	}

	private String bulletText()
	{
		if (!isBullet())
		{
			return "";
		}

		if (labelCache == null)
		{
			// The text following the fixed-length style name prefix and an optional dot.
			String styleName = bulletStyle.getName();
			int iStart = 10;
			if (iStart < styleName.length())
			{
				if (styleName.charAt(iStart) == '.')
				{
					iStart++;
				}
			}
			labelCache = styleName.substring(iStart,
					iStart + (styleName.length() - iStart));
		}

		return labelCache;
	}

	private String label() throws Exception
	{
		if (listLabel == null)
		{
			listLabel = numberLabel(paragraph.getParagraphProperties());

			if (listLabel.length() > 0
					&& com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(listLabel))
			{
				listLabel = "";
			}
		}

		return listLabel;
	}

	private int headingLevel()
	{
		if (headingStyle != null)
		{
			return headingStyle.getStyleIdentifier();
		}
		return 0;
	}

	private int headingClass()
	{
		if (preformatted)
		{
			return Math.min(Math.max(headingLevel(), 1), 2);
		}
		return 0;
	}

	private ByteCodeCache getTokenizer()
	{
		if (tokenizer == null)
		{
			tokenizer = new ByteCodeCache();
		}
		return tokenizer;
	}

	private ArrayList<String> getLabelParts()
	{
		if (labelParts == null)
		{
			labelParts = new ArrayList<String>();
		}
		return labelParts;
	}

	private int lastLineIndex()
	{
		if (textBuffer.getCount() <= 1)
		{
			return textBuffer.getCount() - 1;
		}

		return com.drarorel.tika.asp.words.internal.StringUtil2
				.isWhitespace(textBuffer.getBuilder(0)) ? 1 : 0;
	}

	private boolean hasMultipleLines()
	{
		return (textBuffer.getCount() > 2) || ((textBuffer
				.getCount() == 2) && !com.drarorel.tika.asp.words.internal.StringUtil2
						.isWhitespace(textBuffer.getBuilder(0)));
	}

	private boolean shouldMergeWith() throws Exception
	{
		if (previousConverter == null)
		{
			return false;
		}

		if (paragraph.isInCell() || previousConverter.paragraph.isInCell())
		{
			return false;
		}

		if (paragraph.isFramed()
				|| previousConverter.paragraph.isFramed())
		{
			return false;
		}

		if (isHeading() || previousConverter.isHeading())
		{
			return false;
		}

		if (quoteDepth > previousConverter.quoteDepth)
		{
			return false;
		}

		if (previousConverter.isHorizontalRule())
		{
			return false;
		}

		if (isBullet())
		{
			return false;
		}

		if (previousConverter.codeBlock)
		{
			return false;
		}

		if (previousConverter.paragraph.isListItem())
		{
			if (isHorizontalRule())
			{
				return false;
			}

			if (paragraph.isListItem())
			{
				if (isNumericList() && previousConverter.isNumericList())
				{
					if (firstEmptyLabelIndex() > previousConverter
							.firstEmptyLabelIndex())
					{
						if (listStartAt != 1)
						{
							return true;
						}
					}
				}

				if (hasLabel() || countLabels() == 0)
				{
					return false;
				}
			}
		}

		return true;
	}

	private LineBuilderStack textBuffer = new LineBuilderStack();
	private MarkdownVisitor context;
	private MarkdownParagraphWriter previousConverter;
	private int listStart = -1;
	private String listLabel;
	private Style headingStyle;
	private Style bulletStyle;
	private String labelCache;
	private int quoteDepth = -1;
	private boolean codeBlock;
	private boolean preformatted;
	private int labelEnd;
	private StringBuilder line = new StringBuilder();
	private int listStartAt;
	private ArrayList<String> labelParts;
	private String[] labels;
	private ByteCodeCache tokenizer;
	private DelimiterRunManager lineState;
	private Paragraph paragraph;

}
