/*
 * Layout chain node of layout type 1 that acts as its own parent and rejects added children.
 * dispatch queues messages in a CommandQueue created on first use. drainQueue flushes that queue
 * and walks the children, repeating until no entries remain. convert and convertSimple append a
 * story holding a new TableRow for a character entity. renumberLines assigns line numbers to the
 * cells of those rows from each story's numbering properties.
 */
package tika.words;

abstract class NodeBase extends NodeChain
{
	NodeBase(DocumentLayout root1)
	{
		root = root1;
	}

	@Override
	final int getLayoutType()
	{
		return 1;
	}

	@Override
	final void updateLayout()
	{
	}

	@Override
	final void addChild(LayoutNode3 child)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Queues the payload with its message type, creating the queue on the first dispatch.
	 */
	@Override
	final void dispatch(Object payload, Instruction messageType)
	{
		messageType.getHandler();
		if (buffer == null)
			buffer = new CommandQueue();
		Object[] messageArgs = { messageType.getKind(), messageType.getIndex() };
		buffer.enqueue(payload, messageType);
	}

	@Override
	final DocumentLayout getRoot()
	{
		return root;
	}

	@Override
	final NodeBase getParentNode()
	{
		return this;
	}

	/**
	 * Only a positive count is reset, so the initial -1 survives a reset made before the first
	 * drain.
	 */
	final void resetLoopCount()
	{
		if (loopCount > 0)
			loopCount = 0;
	}

	/**
	 * Throws once a counter exceeds 100000, so a pass that never ends becomes an
	 * IllegalStateException.
	 */
	private static void checkLoopLimit(int iteration)
	{
		if (iteration > 100000)
			throw new IllegalStateException("Infinite loop detected.");
	}

	/**
	 * Flushes queued messages and processes children, repeating while entries remain queued.
	 * Layout option 2 is set for the duration and reset in finally, even when a limit check
	 * throws.
	 */
	final boolean drainQueue(DocumentNode stop)
		throws Exception
	{
		if (getStoryType() != 4 && getStoryType() != 2)
			getStoryType();
		Object[] traceArgs = { this };
		try
		{
			setLayoutOption(2);
			do
			{
				if (hasPendingEntries())
				{
					NodeBase _currentChain = this;
					buffer.flush();
				}
				// A flagged chain skips child processing. The chain is flagged only after a pass
				// runs past the last child, not when it halts at stop.
				if (!isFlagged())
				{
					checkLoopLimit(++loopCount);
					int fallbackRestarts = 0;
					ElementProcessor processor = new ElementProcessor();
					DocumentNode node = getFirstChild();
					boolean reachedStop = false;
					while (node != null && !reachedStop)
					{
						// The child just before stop is still processed, and the walk ends after
						// it.
						reachedStop = stop != null && node.getNextSibling() == stop;
						processor.process(node);
						// A child left without a story restarts the walk from the first child,
						// with restarts counted separately against the same 100000 limit.
						if (!node.hasStory())
						{
							// Start again from the first child.
							checkLoopLimit(++fallbackRestarts);
							node = getFirstChild();
							reachedStop = false;
							continue;
						}
						node.isFlagged();
						node = node.getNextSibling();
					}

					if (node == null)
						setFlagged(true);
				}
			} while (hasPendingEntries());
			Object[] resultArgs = { this, hasPendingEntries() ? " with messages remaining" : "" };
			return hasPendingEntries();
		}
		finally
		{
			resetLayoutOptions();
		}
	}

	final int getLoopCount()
	{
		return loopCount;
	}

	/**
	 * Resolves entity and adds a TableRow. An empty chain gets a new story holding the row.
	 * Otherwise the entity is attached to the last non-removed boundary before the cursor's last
	 * position, and the row is appended to the tail story. For complex chains the story takes the
	 * entity's primary ref and the next entity is converted recursively, while the first row is
	 * returned.
	 */
	TableRow convert(CharNode entity)
		throws Exception
	{
		entity.resolve();
		if (getStoryType() != 4 && getStoryType() != 3)
			getStoryType();
		Story3 story;
		TableRow row = new TableRow();
		if (isEmptyList())
		{
			story = Story3.create(getStoryType());
			insertBetween(null, null, story);
			story.insertBetween(null, null, row);
		}
		else
		{
			getCursor().moveLast();
			NodeCursor3 previousCursor = getCursor().copy();
			previousCursor.movePrevious();
			CharNode prevBoundary = (CharNode)previousCursor.currentNonRemoved();
			prevBoundary.attach(entity);
			NodeBase _currentChain = this;
			story = (Story3)getTail();
			story.insertBetween(story.getTail(), null, row);
		}
		row.setLeftEdge(entity.getLeftEdge());
		if (isComplex())
		{
			story.setPrimaryRef(entity.getPrimaryRef());
			convert(entity.getNextEntity());
		}
		return row;
	}

	/**
	 * Always starts a new story at the tail that holds just the new row.
	 */
	protected final TableRow convertSimple(CharNode entity)
		throws Exception
	{
		entity.resolve();
		if (getStoryType() != 4 && getStoryType() != 3 && getStoryType() != 2 && getStoryType() != 12 && getStoryType() != 13 && getStoryType() != 14 && getStoryType() != 15 && getStoryType() != 16)
			getStoryType();
		Story3 story = Story3.create(getStoryType());
		insertBetween(getTail(), null, story);
		TableRow row = new TableRow();
		story.insertBetween(null, null, row);
		row.setLeftEdge(entity.getLeftEdge());
		return row;
	}

	abstract int getStoryType();

	boolean isActive()
	{
		return true;
	}

	boolean isComplex()
	{
		return false;
	}

	boolean isFixed()
	{
		return false;
	}

	final NodeCursor3 getCursor()
	{
		if (cursor == null)
			cursor = new NodeCursor3();
		return cursor;
	}

	/**
	 * Non-complex chains have every line number cleared. Otherwise the count carries across
	 * stories. It restarts from a story's starting number on the first numbered story or under
	 * restart mode 1, and under restart mode 0 also whenever the cell's paragraph changes. Stories
	 * with a count-by of 0 or less, non-row nodes and rows with numbering suppressed are cleared.
	 */
	final void renumberLines()
		throws Exception
	{
		if (!isComplex())
		{
			clearLineNumbers(this);
			return;
		}
		int lastCount = -1;
		ParagraphEntity previousParent = null;
		NodeBase _currentChain = this;
		for (Story3 _story = (Story3)getHead(); _story != null; _story = (Story3)_story.getPrevNode())
		{
			SectionLayout _currentStory = (SectionLayout)_story;
			SectionLayout _tmp = _currentStory;
			SectionLayout _tmp1 = _currentStory;
			NodeProperties _story_props = (NodeProperties)_currentStory.getOwner2();
			if (_story_props.getLineNumberCountBy() <= 0)
			{
				clearLineNumbers(_story);
			} else
			{
				if (lastCount < 0 || _story_props.getLineNumberRestartMode() == 1)
					lastCount = _story_props.getLineStartingNumber();
				for (LayoutNode3 _row = _story.getHead(); _row != null; _row = _row.getPrevNode())
				{
					if (_row.getLayoutType() == 32)
					{
						TableRow row = (TableRow)_row;
						TableRow _tmp2 = row;
						TableRow _tmp3 = row;
						if (!((CellProperties)row.getOwner2()).isLineNumberingSuppressed())
						{
							for (BorderBox cell = _tmp2.getLeftEdgeCell(); cell != null; cell = (BorderBox)cell.getNextSibling())
							{
								ParagraphEntity paragraph = (ParagraphEntity)cell.getContainer().getContainer();
								if (previousParent != paragraph && _story_props.getLineNumberRestartMode() == 0)
									lastCount = _story_props.getLineStartingNumber();
								previousParent = paragraph;
								boolean hasNestedTable = cell.isSplit() && cell.isContinued();
								BorderBox _nestedCell = cell;
								boolean specialRegion = CharKindTable.hasFlag256(cell.getCharSource(true, true).getCharKind());
								// A negative value keeps the count but hides the number.
								cell.setLineNumber((lastCount % _story_props.getLineNumberCountBy() == 0 && !hasNestedTable && !specialRegion ? 1 : -1) * lastCount);
								// Split, continued cells repeat the count instead of using up a
								// number.
								if (!hasNestedTable)
									lastCount++;
								BorderBox _tmp4 = cell;
							}
							continue;
						}
					}
					clearLineNumbers(_row);
				}

			}
			Story3 _previousStory = _story;
		}

	}

	private boolean hasPendingEntries()
	{
		return buffer != null && !buffer.isEmpty();
	}

	/**
	 * Sets -1 on every cell of a row, or recurses through a chain's children starting from its
	 * head.
	 */
	private static void clearLineNumbers(LayoutNode3 startNode)
	{
		if (startNode.getLayoutType() == 32)
		{
			for (BorderBox cell = ((TableRow)startNode).getLeftEdgeCell(); cell != null;)
			{
				cell.setLineNumber(-1);
				BorderBox _tmp = cell;
				cell = (BorderBox)cell.getNextSibling();
			}

			return;
		}
		if (startNode instanceof NodeChain)
		{
			NodeChain parent = (NodeChain)startNode;
			for (LayoutNode3 child = parent.getHead(); child != null;)
			{
				clearLineNumbers(child);
				child = child.getPrevNode();
			}

		}
	}

	private DocumentLayout root;

	private NodeCursor3 cursor;

	private CommandQueue buffer;
	/**
	 * Starts at -1 and is raised by each processing pass in drainQueue.
	 */
	private int loopCount = -1;
}
