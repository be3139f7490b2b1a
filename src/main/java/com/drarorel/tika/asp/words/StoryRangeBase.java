package com.drarorel.tika.asp.words;

/**
 * Layout node that holds the stories of a single story type.
 */
abstract class StoryRangeBase extends LinkedNodeList
{
    // Layout context that owns this range.
    private DocumentLayout storyContext;

    // Layout position within this range, created on first use.
    private ListCursor rangeCursor;

    //Container for messages waiting to be passed to this object.
    private DeferredQueue messageQueue;

    //Number of composing passes made by drain(); -1 until the first pass.
    private int loopCount = -1;

    StoryRangeBase(DocumentLayout storyContext)
    {
        this.storyContext = storyContext;
    }

    /** 
     * Returns the layout entity type of a story range. 
     */
    @Override
    final int getType()
    {
        return 1;
    }

    @Override
    final void onChanged()
    {
    }

    /** 
     * Not supported for a story range. 
     */
    @Override
    final void insertChild(LayoutTreeNode target)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Messages are only queued here; they take effect when drain() flushes the queue at the start
     * of a pass.
     */
    @Override
    final void forwardMessage(Object sender, FieldOperation parameters)
    {
        parameters.getHandler();

        //Create the message queue the first time we get a message.
        if (messageQueue == null) messageQueue = new DeferredQueue();

        Object[] messageArgs = new Object[] { parameters.getOpCode(), parameters.getIndex() };
        messageQueue.enqueue(sender, parameters);
    }

    @Override
    final DocumentLayout getOwnerDocument()
    {
        return storyContext;
    }

    @Override
    final StoryRangeBase getParentNode()
    {
        return this;
    }

    /**
     * Only a positive count is reset, so a range that has never been drained keeps reporting -1
     * from getLoopCount().
     */
    final void resetLoopCount()
    {
        if (loopCount > 0)
        {
            loopCount = 0;
        }
    }

    /**
     * Throws once a count passes 100000, which bounds both the passes of drain() and the restarts
     * within a single pass.
     */
    private static void checkLoopLimit(int loopCount) {
      if (loopCount > 100000) {
        throw new IllegalStateException("Infinite loop detected.");
      }
    }

    /**
     * Flushes queued messages and dispatches the children, repeating while a message is pending.
     * The style index stays at 2 for the whole call and is reset in the finally block, even when
     * dispatching throws.
     */
    final boolean drain(DocumentPart stopPart) throws Exception {
      // The story type check has no effect beyond its calls.
      if (getStoryType() != StoryType.COMMENTS && getStoryType() != StoryType.FOOTNOTES) {
        getStoryType();
      }
      Object[] debugArgs = new Object[] { this };

      try {
        setStyleIndex(2);

        // Repeat while messages are pending.
        do {
          if (hasPendingMessages()) {
            StoryRangeBase self = this;
            messageQueue.flush();
          }

          // Nothing to compose once the range is marked active.
          if (isActive()) {
            // In a do-while, continue jumps to the condition, so an active range loops again only
            // while new messages keep arriving.
            continue;
          }

          // The first pass checks 0 because loopCount starts at -1. The nth pass checks n - 1 and
          // leaves loopCount at n - 1.
          checkLoopLimit(1 + loopCount++);

          // Dispatch the children from the first one on; a child without a story restarts from the first child.
          int restartCount = 0;
          PartLayouter layouter = new PartLayouter();
          DocumentPart lastChild = getFirstChild();
          int stopReached = 0;

          while ((lastChild != null) && (stopReached == 0)) {
            boolean isSameLevel = (stopPart != null);
            // This is set before dispatching, so the child whose getPrevious() is stopPart is the
            // last one dispatched and stopPart itself is not. A null stopPart lets the walk run to
            // the end.
            stopReached = (isSameLevel && (lastChild.getPrevious() == stopPart)) ? 1 : 0;

            // Expand the next child.
            layouter.dispatch(lastChild);

            if (lastChild.hasStory()) {
              lastChild.isActive();
              lastChild = lastChild.getPrevious();
            } else {
              // Restarts are counted per pass. stopReached is cleared so the walk from the first
              // child can reach stopPart again.
              restartCount++;
              checkLoopLimit(restartCount);
              lastChild = getFirstChild();
              stopReached = 0;
            }
          }

          // All children were dispatched.
          if (lastChild == null) {
            setActive(true);
            continue;
          }
        } while (hasPendingMessages());

        // Report whether messages are still pending.
        debugArgs = new Object[] { this, hasPendingMessages() ? " with messages remaining" : "" };
        return hasPendingMessages();
      } finally {
        resetStyle();
      }
    }

    /**
     * Returns -1 until the first pass of drain().
     */
    final int getLoopCount()
    {
        return loopCount;
    }

    /**
     * Appends a new line for the given break to the last story of this range, creating the story when the range
     * has none.
     */
    LineBoxNode render(BreakMarker marker) throws Exception {
      marker.getNodeKind();
      if (getStoryType() != StoryType.COMMENTS && getStoryType() != StoryType.ENDNOTES) {
        getStoryType();
      }

      LineBoxNode last = new LineBoxNode();
      StoryBase endNode;
      // A non-empty range keeps its last story and appends the new line after that story's last
      // line.
      if (isListEmpty() == false) {
        getRangeCursor().hasMultiple();
        ListCursor listCursor = getRangeCursor().copy();
        listCursor.movePrevious();
        BreakMarker breakMarker = (BreakMarker) listCursor.getCurrentSkipped();

        breakMarker.moveTo(marker);
        endNode = (StoryBase) getTail();
        endNode.onInserted(endNode.getTail(), null, last);
      } else {
        // Start with a new story of this range's type.
        endNode = StoryBase.createForStoryType(getStoryType());
        onInserted(null, null, endNode);
        endNode.onInserted(null, null, last);
      }

      // Attach the break's annotation to the new line.
      last.setFrameProps(marker.getAnnotation());
      // Section and paragraph properties are copied only by ranges that override needsFinalize();
      // the base returns false.
      if (needsFinalize()) {
        endNode.setSectionProps(marker.getSectionProps());
        setFrameProps(marker.getParagraphProps());
      }
      return last;
    }

    /**
     * Unlike render(), this always starts a new story, even when the range already has stories.
     */
    protected final LineBoxNode renderPlain(BreakMarker marker) throws Exception {
      marker.getNodeKind();
      if (getStoryType() != StoryType.COMMENTS && getStoryType() != StoryType.ENDNOTES && getStoryType() != StoryType.FOOTNOTES && getStoryType() != StoryType.FOOTNOTE_SEPARATOR
          && getStoryType() != StoryType.FOOTNOTE_CONTINUATION_SEPARATOR && getStoryType() != StoryType.FOOTNOTE_CONTINUATION_NOTICE && getStoryType() != StoryType.ENDNOTE_SEPARATOR && getStoryType() != StoryType.ENDNOTE_CONTINUATION_SEPARATOR) {
        getStoryType();
      }

      // Append a new story after the last one.
      StoryBase appendedStory = StoryBase.createForStoryType(getStoryType());
      onInserted(getTail(), null, appendedStory);

      // Add an empty line.
      LineBoxNode res = new LineBoxNode();
      appendedStory.onInserted(null, null, res);

      // Attach the break's annotation.
      res.setFrameProps(marker.getAnnotation());
      return res;
    }

    abstract int getStoryType();

    /**
     * True for the range of the main text.
     */
    final boolean isMainStory() {
        return getStoryType() == StoryType.MAIN_TEXT;
    }

    /**
     * True for the range of a header or footer (story types 6 to 11).
     */
    final boolean isHeaderFooterStory() {
        return getStoryType() >= StoryType.EVEN_PAGES_HEADER && getStoryType() <= StoryType.FIRST_PAGE_FOOTER;
    }

    boolean isActive2() {
    	return true;
    }

    /**
     * Base default. When it is false, renumberLists() clears all line numbers instead of
     * numbering.
     */
    boolean needsFinalize() {
    	return false;
    } 

    boolean isLocked() {
      return false;
    }

    /**
     * Returns the range cursor, creating it on first use.
     */
    final ListCursor getRangeCursor() {
        if (rangeCursor == null) rangeCursor = new ListCursor();
        return rangeCursor;
    }

    /**
     * Numbers the cells of every line across the stories of this range. The count carries on from
     * story to story unless restart mode 1 takes a story's own starting number. Restart mode 0
     * resets it at every new paragraph.
     */
    final void renumberLists() throws Exception {
      if (!needsFinalize()) {
    	  clearLineNumbers(this);
    	  return;
      }

      LayoutSectionFormat sectionProps;
      int startNumber = -1;
      // Kept across lines and stories, so a paragraph spanning several lines is reset only once.
      ParagraphEntity pendingParagraph = null;
      StoryRangeBase self = this;
      StoryBase currentStory = (StoryBase) self.getHead();

      // Repeat for each story.
      while (currentStory != null) {
        SectionStory storyParagraph = (SectionStory) currentStory;

        // Skip re-numbering when line numbers not set.
    	sectionProps = (LayoutSectionFormat) (storyParagraph.getFrameProps());
        // A count-by of zero or less means this story is not numbered.
        if (sectionProps.getLineNumberCountBy() <= 0) {
        	clearLineNumbers(currentStory);
        } else {
          // Take the starting number for the first numbered story or when the restart mode asks for it.
          if ((startNumber < 0) || (sectionProps.getLineNumberRestartMode() == 1)) {
              startNumber = sectionProps.getLineStartingNumber();
          }
    
          // Repeat for each child.
          LayoutTreeNode childLayout = currentStory.getHead();
          while (childLayout != null) {
            // Not a line, or a line whose numbers are suppressed.
            if ((childLayout.getType() != 32) || ((LayoutParagraphFormat) ((LineBoxNode) childLayout).getFrameProps()).isSuppressLineNumbers()) {
              // Clear any existing line numbering for this layout.
              clearLineNumbers(childLayout);
            } else {
              // Repeat for each cell of the line.
              LineBoxNode line = (LineBoxNode) childLayout;
              LineNode currentCell = line.getHead();

              while (currentCell != null) {
                ParagraphEntity currentParagraph = (ParagraphEntity) currentCell.getContainer().getContainer();

                if (pendingParagraph != currentParagraph) {
                  if (sectionProps.getLineNumberRestartMode() == 0) {
                	  startNumber = sectionProps.getLineStartingNumber();
                  }

                  pendingParagraph = currentParagraph;
                }

                // A cell that is both first and wrapped doesn't advance the number.
                boolean isLineWrapped = currentCell.isFirstLine() && currentCell.isWrapped();

                // With count-by 5 and start 1, cells get -1, -2, -3, -4, 5, -6: only multiples of
                // the count-by are stored positive. Flagged break kinds still advance the count
                // but are always stored negated.
                boolean isFlagged = NodeKinds.isFlaggedKind(currentCell.findLastSpan(true, true).getNodeKind());
                // Numbers that are not shown are stored negated.
                currentCell.setLineNumber(
                    ((startNumber % sectionProps.getLineNumberCountBy() == 0) && !isLineWrapped && !isFlagged) ? startNumber : -startNumber);

                // A wrapped first cell shares the number of the cell before it, so the counter
                // does not advance.
                if (isLineWrapped == false) startNumber++;

                // Move on to the next cell.
                currentCell = (LineNode) currentCell.getPrevious();
              }
            }

            // getPrev() steps to the next child after the head, the same way getPrevious() steps
            // through cells.
            childLayout = childLayout.getPrev();
          }
        }

        // Repeat for next story.
        currentStory = (StoryBase) currentStory.getPrev();
      }
    }

    /**
     * Returns true if any messages are scheduled for delivery.
     */
    private boolean hasPendingMessages() 
    {
        return (messageQueue != null && !messageQueue.isEmpty());
    }

    /**
     * Clears line number data for layout objects. Recurses to go into child layout entities which can contain line objects.
     */
    private static void clearLineNumbers(LayoutTreeNode childLayout) {
      // Line: clear line number for all cells on the line.
      if (childLayout.getType() == 32) {
        LineBoxNode childLine = (LineBoxNode) childLayout;
        LineNode cell = childLine.getHead();

        while (cell != null) {
          // Every cell gets -1, whatever number it had.
          cell.setLineNumber(-1);
          cell = (LineNode) cell.getPrevious();
        }
      }
      // Anything else: attempt to find and clear lines in child objects.
      else if (childLayout instanceof LinkedNodeList) {
        LinkedNodeList subList = (LinkedNodeList) childLayout;
        LayoutTreeNode listChild = subList.getHead();

        while (listChild != null) {
          clearLineNumbers(listChild);
          listChild = listChild.getPrev();
        }
      }
    }
}
