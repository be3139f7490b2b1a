package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;
import java.util.Iterator;

class ListLabelBuilder
{
	interface LabelSink
	{
		void appendChar(char v);

		void appendString(String v);

		int getLength();

		void setLength(int v);
	}

	static final class LabelTextSink implements LabelSink
	{
		private LabelTextSink()
		{
		}

		@Override
		public final String toString()
		{
			return mBuffer.toString();
		}

		@Override
		public final void appendChar(char v)
		{
			mBuffer.append(v);
		}

		@Override
		public final void appendString(String v)
		{
			CollectionUtil.append(mBuffer, v);
		}

		@Override
		public final int getLength()
		{
			return mBuffer.length();
		}

		@Override
		public final void setLength(int v)
		{
			mBuffer.setLength(v);
		}

		private StringBuilder mBuffer = new StringBuilder();
	}

	static final class LabelListSink implements LabelSink
	{
		private LabelListSink()
		{
		}

		final String[] toArray()
		{
			return mStrings.toArray(new String[0]);
		}

		@Override
		public final void appendChar(char v)
		{
			CollectionUtil.add(mStrings, Character.toString(v));
		}

		@Override
		public final void appendString(String v)
		{
			CollectionUtil.add(mStrings, v);
		}

		@Override
		public final int getLength()
		{
			return mStrings.size();
		}

		// The parts are never trimmed.
		@Override
		public final void setLength(int v)
		{
		}

		private ArrayList<String> mStrings = new ArrayList<String>();
	}

	static final class PassThroughFilter implements CharacterScanner
	{
		static CharacterScanner mInstance = new PassThroughFilter();

		private PassThroughFilter()
		{
		}

		@Override
		public final void onAppend(int offset){}

		@Override
		public final boolean shouldInclude(char c)
		{
			return true;
		}

		@Override
		public final int adjustLength(int length)
		{
			return length;
		}
	}

	static boolean applyListFormat(Paragraph para, ListCounterRegistry context, int pass)
	{
		int mode = getLabelMode(para, pass);

		int listID = (Integer)para.fetchAttribute(1120, (pass));

		List list =
			para
				.getDocument()
				.getLists()
				.getListByListId(listID);

		if (list == null)
		{
			mode = 3;
		}

		boolean itemOK = mode != 3;

		if (itemOK)
		{
			ListCounterState state =
				context.advanceFor(list, (Integer)para.fetchAttribute(1110, (pass)));

			state.setLocaleId(para.getParagraphBreakFont().getLocaleId());

			if (mode == 1)
			{
				String []prefix = buildLabelStrings(state, false);
				String []suffix = buildLabelStrings(state, true);
				para
					.getListLabel()
					.setLabelParts(prefix, suffix, state.copy(), (pass));

				if (pass == 0)
				{
					para
						.getListLabel()
						.setLabelParts(prefix, suffix, state.copy(), (1));
				}

				return true;
			}
		}

		para.clearListLabel(pass);

		if (pass == 0)
		{
			para.clearListLabel(1);
		}

		return itemOK;
	}

	// 1: numbered with a visible label, 2: counted without a label, 3: not numbered.
	private static int getLabelMode(Paragraph paragraph, int pass)
	{
		if (((pass) == (1))
			&& paragraph.isDeleteRevision())
		{
			return 3;
		}

		if (((pass) == (0))
			&& paragraph.isInsertRevision())
		{
			return 3;
		}

		if ((Integer)paragraph.fetchAttribute(1120, (pass)) != 0
			&& (!paragraph.isInCell()
				|| !paragraph.getParentCellNode().getCellLayout().isLabelSuppressed()))
		{
			int mode = scanParagraphText(paragraph);

			if (mode == 0)
			{
				mode = paragraph.isEndOfSection()
					&& !paragraph.isEndOfDocument() && !NodeUtils.isTextContainer(paragraph.getParentNode())
					? 3
					: 1;
			}

			return mode;
		}

		return 3;
	}

	private static int scanParagraphText(Paragraph paragraph)
	{
		int status = 0;

		Iterator<Node> nodeIt = (paragraph).iterator();

		for (Node node = nodeIt.hasNext() ? nodeIt.next() : null; node != null; node = nodeIt.hasNext() ? nodeIt.next() : null)
		{
			switch (node.getNodeType())
			{
				case 9:
				case 10:
					continue;
				case NodeType.RUN:
				{
					String text = ((Run)node).getText();

					if (StringUtil.hasText(text))
					{
						if (isSplitAtParaMark(paragraph)
							|| hasNonFormFeed(text))
						{
							return 1;
						}

						status = 2;
					}

					continue;
				}
				default:
					return 1;
			}
		}

		return status;
	}

	private static boolean isSplitAtParaMark(Paragraph paragraph)
	{
		if (paragraph.isInCell())
		{
			return true;
		}

		if (((paragraph).getDocument()).getThemeHolder().compatibilityOptions
			.getSplitPgBreakAndParaMark())
		{
			return true;
		}

		return false;
	}

	private static boolean hasNonFormFeed(String s)
	{
		for (int i = 0; i < s.length(); ++i)
		{
			char ch = s.charAt(i);

			if (ch != '\u000c')
			{
				return true;
			}
		}

		return false;
	}

	private static String[] buildLabelStrings(ListCounterState state, boolean isSeparator)
	{
		RefInt refInt = new RefInt(0);
		String []value = formatLevelParts(state, state.getListLevel(), null, isSeparator, (refInt));
		refInt.get();

		return value;
	}

	static String buildLabelText(ListCounterState state, int level, CharacterScanner scanner, String listSeparator)
	{
		StringBuilder label = new StringBuilder();
		int limit = (state.getCurrentLevel() + 1);

		for (int lvl = state.getCurrentLevel(); lvl >= level; --lvl)
		{
			if (lvl < limit && isLevelShown(state, lvl))
			{
				ListLevel listLevel = state.getLevelAt(lvl);

				RefInt refInt = new RefInt(0);
				String value = formatLevelText(state, listLevel, scanner, (refInt));
				int levelUnfiltered = refInt.get();

				if (value.endsWith(".") && label.length() > 0
					&& label.charAt(0) == '(')
				{
					value = MessageFormatter.truncate(value, (value.length() - 1));
				}

				if (!MessageFormatter.isNullOrEmpty(listSeparator) && label.length() != 0)
				{
					label.insert(0, listSeparator);
				}

				label.insert(0, value);

				if (levelUnfiltered < limit)
				{
					limit = levelUnfiltered;
				}
			}
		}

		return label.toString();
	}

	private static boolean isLevelShown(ListCounterState state, int level)
	{
		int levels = ((1 << 9) - 1) >> (9 - level);

		if (CollectionUtil.hasFlag(state.getLevelMask(), (1 << level)))
		{
			return true;
		}

		if ((state.getLevelMask() & levels) == 0)
		{
			return true;
		}

		return false;
	}

	private static String formatLevelText(ListCounterState state, ListLevel listLevel, CharacterScanner scanner, RefInt forcedLevel)
	{
		String []text = formatLevelParts(state, listLevel, scanner, false, forcedLevel);

		return ArrayUtil.concat(text);
	}

	private static String[] formatLevelParts(ListCounterState state, ListLevel listLevel, CharacterScanner scanner, boolean forSeparator, RefInt forcedLevel)
	{
		LabelListSink writer = newListSink();
		forcedLevel.set(appendLevelFormat(writer, state, listLevel, scanner, forSeparator));
		return writer.toArray();
	}

	private static int appendLevelFormat(LabelSink x, ListCounterState state, ListLevel listLevel, CharacterScanner scanner, boolean forSeparator)
	{
		if (scanner == null) { scanner = PassThroughFilter.mInstance; }

		int forcedLevel = listLevel.getLevelIndex();

		for (int index = 0; index < listLevel.getNumberFormat().length(); ++index)
		{
			char element = listLevel.getNumberFormat().charAt(index);
			int category = Character.getType(element);

			// Format characters are skipped, except the soft hyphen.
			if (category != 16/*Character.FORMAT*/ || element == '\u00ad' /*SoftHyphen*/)
			{
				if (ListLevel.isValidLevelIndex(element))
				{
					ListLevel levelTemplate = state.getLevelAt(element);

					if (isNumberedStyle(levelTemplate.getNumberStyle()))
					{
						String

						text = formatNumberAt(state, listLevel, element, forSeparator);
						if (text.length() > 0)
						{
							x.appendString(text);

							scanner.onAppend(x.getLength());
						}

						if (forcedLevel > (int)element)
						{
							forcedLevel = (int)element;
						}
					}
				}
				else

				if (!forSeparator && scanner.shouldInclude(element))
				{
					x.appendChar(element);
				}
			}
		}

		x.setLength(scanner.adjustLength(x.getLength()));

		return forcedLevel;
	}

	private static String formatNumberAt(ListCounterState state, ListLevel listLevel, int levelIndex, boolean forSeparator)
	{
		int number = state.getNumber(levelIndex);

		ListLevel levelTemplate = state.getLevelAt(levelIndex);

		if (levelTemplate.hasPicture())
		{
			return "";
		}

		int style = levelTemplate.getNumberStyle();

		if (style == 23)
		{
			return levelTemplate.getNumberFormat();
		}

		if (forSeparator || (listLevel.isLegal()
			&& isNumberedStyle(style)
			&& style != 22))
		{
			style = 0;
		}

		return NumberFormats.formatLong(number, style, levelTemplate.getSymbolText(), true, state.getLocaleId());
	}

	static String buildLabel(ListCounterState state, CharacterScanner chrfilt)
	{
		ListLabelBuilder.LabelTextSink dest = newTextSink();
		appendLevelFormat(dest, state, (state).getListLevel(), (chrfilt), false);
		return dest.toString();
	}

	private static ListLabelBuilder.LabelTextSink newTextSink()
	{
		return new LabelTextSink();
	}

	private static ListLabelBuilder.LabelListSink newListSink()
	{
		return new LabelListSink();
	}

	static boolean isNumberedStyle(int style)
	{
		return style != 255 && style != 23;
	}

	// Cleared when a cell spans several rows or columns.
	private boolean mFlagged = true;

	ListLabelBuilder() { }

	void updateLabel(Binding tableNode) throws Exception
	{
		tableNode.getSettings().isLayoutEnabled();

		if (!tableNode.getSettings().isLayoutEnabled())
		{
			return;
		}

		if (mLabelInfo == null)
		{
			loadLabelInfo(tableNode);
		}

		if (tableNode.isFailed()) { return; }

		try
		{
			TableLayout.layoutTable(tableNode, mLabelInfo);

			if (mFlagged)
			{
				tableNode.getLayoutNode().setType(5);
			}
			else
			{
				tableNode.isNested();
				tableNode.getLayoutNode().setType(3);
			}
		}
		catch (LayoutStateException e)
		{
			tableNode.markFailed();
		}

		mLabelInfo = null;
	}

	private WidthList mLabelInfo;

	WidthList loadLabelInfo(Binding tableNode) throws Exception
	{
		tableNode.getSettings().isLayoutEnabled();

		if (!tableNode.getSettings().isLayoutEnabled())
		{
			return null;
		}

		if (!canUpdateLabels(tableNode))
		{
			tableNode.markFailed();
			return null;
		}

		try
		{
			mLabelInfo = NodeUtils.createWidthList(tableNode);
		}
		catch (LayoutStateException e)
		{
			tableNode.markFailed();
			mLabelInfo = null;
		}

		return mLabelInfo;
	}

	private boolean canUpdateLabels(Binding tableNode) throws Exception
	{
		if (tableNode.isFailed()) { return false; }

		if (tableNode.getDocumentInfo().getOriginalLoadFormat() == 50
			|| tableNode.getDocumentInfo().getOriginalLoadFormat() == 51)
		{
			return false;
		}

		if (!tableNode.getSettings().isCellLayoutEnabled())
		{
			return false;
		}

		boolean hasSpecialOwner = false;

		if (tableNode.getSettings().getWidth().isAuto() || (tableNode.getSettings().getWidth()).isRelative())
		{
			hasSpecialOwner = ((BranchNode)((Container)((ElementHolder)tableNode.getFirstChild()).getContainer()).getOwner()).getKind() == 2048;
		}

		if (hasSpecialOwner)
		{
			return false;
		}

		if (tableNode.isNested()
			&& tableNode.getOuter().isFailed())
		{
			return false;
		}

		if (!hasLayoutConflict(tableNode) && !tableNode.isFailed())
		{
			return true;
		}

		return false;
	}

	private boolean hasLayoutConflict(Binding table) throws Exception
	{
		for (ElementHolder thisLevel = (ElementHolder)table.getFirstChild(); thisLevel != null; thisLevel = (ElementHolder)thisLevel.getNextSibling())
		{
			for (TableCellNode cell = (TableCellNode)thisLevel.getFirstChild(); cell != null; cell = (TableCellNode)cell.getNextSibling())
			{
				if (!cell.getCellState().isSkipped())
				{
					if (((IndentProps)cell.getProperties()).getRowSpan() > 1
						|| ((IndentProps)cell.getProperties()).getColumnsCount() > 1)
					{
						if (table.isNested())
						{
							return true;
						}

						mFlagged = false;
					}

					if (!((IndentProps)cell.getProperties()).isSimpleLayout())
					{
						return true;
					}

					if (((IndentProps)cell.getProperties()).getFitText())
					{
						return true;
					}

					switch (((IndentProps)cell.getProperties()).getOrientation())
					{
						case 1:
						case 3:
						case 4:
						case 5:
						case 7:
							return true;
					}

					for (LayoutNode3 currentRow = cell.getFirstChild(); currentRow != null; currentRow = currentRow.getNextSibling())
					{
						if (currentRow.getNodeKind() == 4)
						{
							if (((Binding)currentRow).getOffset() == Integer.MIN_VALUE)
							{
								return true;
							}
						}
						else
						{
							if (currentRow.getNodeKind() == 32)
							{
								if (hasPendingBreak((TableRowNode)currentRow))
								{
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	private static boolean hasPendingBreak(TableRowNode row) throws Exception
	{
		if (((CellProperties)row.getProperties()).hasListLabel())
		{
			ListLevel2 markLabelTemplate = ((CellProperties)row.getProperties()).getListLabel();

			if (markLabelTemplate.getTrailingCharacter() == 1)
			{
				return true;
			}

			if (markLabelTemplate.getAlignment() != 0)
			{
				return true;
			}
		}

		boolean preserveSpaces = false;

		for (int tabPosition : ((CellProperties)row.getProperties()).getTabStops().getPositions())
		{
			if (tabPosition != 0)
			{
				preserveSpaces = true; break;
			}
		}

		boolean supports2007 = (row.getDocumentInfo().isModernLayout())
			|| row.getDocumentInfo().getCompatibilityVersion() >= 14;

		Span recoveryEnd = row.getLastSpan();

		Span stop = (Span)recoveryEnd.getNext();

		Span current = row.getFirstSpan();

		while (current != null && current != stop)
		{
			if (current.getSpanType() == 12803)
			{
				if ((current.getSubType() != 5121) && (preserveSpaces))
				{
					return true;
				}

				if (((TabRun)current).hasLeader())
				{
					return true;
				}
			}

			boolean forceBreak = supports2007 && current.hasLineBreak();

			if (forceBreak)
			{
				return true;
			}

			if (current.getSpanType() == 25604)
			{
				if (NodeUtils.getShapeKind(current) == 4)
				{
					return true;
				}

				if (isHiddenRun((InlineShape)current))
				{
					return true;
				}
			}

			current.getSpanType();

			if (current instanceof FootnoteNode)
			{
				return true;
			}

			if ((current.getRunProperties().getBorder()).isVisible())
			{
				return true;
			}

			if ((row.getDocumentInfo()).usesLegacyLayout())
			{
				if (NodeRange4.isObjectType(current.getSpanType()) && (current.isCollapsed()))
				{
					return true;
				}
			}

			current = (Span)current.getNext();
		}

		return false;
	}

	private static boolean isHiddenRun(InlineShape r)
	{
		boolean shouldIgnoreVanish = (r.getLayoutContext().getRenderOptions().ignoresHidden());

		if (shouldIgnoreVanish)
		{
			return false;
		}

		return r.getCharFormat().isVanished();
	}
}
