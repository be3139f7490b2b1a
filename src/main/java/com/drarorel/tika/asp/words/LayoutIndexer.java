/*
 * Keeps per-story layout bookkeeping for a DocumentLayout while spans are laid out and deleted.
 * layoutStory and layoutRange send each span to a FieldMatcher created lazily for its story. They
 * also record role-2 field entities by field char in the layout's map and sort shape spans into
 * floating and inline sets. deleteNode reverses this, also deleting dependent runs of preceding
 * spans and handing a linked shape's text to a neighbour. flushLayouts, also run by
 * finishDocument, flushes the main story's matcher first, then the others, then chains shapes into
 * linked sequences and drops the matchers.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class LayoutIndexer {
	LayoutIndexer(DocumentLayout model)
	{
		this.storyContainer = model;
	}

	/**
	 * The story is resolved once per range and cached in range.pending, so later calls for the
	 * same range skip resolveStory; the range's start node opens the run that ends at span.
	 */
	final void layoutStory(NodeRange range, SpanEntity span) throws Exception
	{
		StoryRangeBase story = range.pending;
		if (story == null) {
			story = resolveStory(range);
			range.pending = story;
		}

		layoutRange(story, (SpanEntity) range.getStartNode(), span);
	}

	final void layoutRange(StoryRangeBase story, SpanEntity start, SpanEntity end) throws Exception
	{
		// One matcher serves every range of the same story until flushLayouts discards the map.
		FieldMatcher layout = getLayout(story);
		layout.insertRange(start, end);
		// Only the end span is registered and checked for a shape; the start node is handled by
		// insertRange alone.
		registerField(end);
		collectShape(end);
	}

	 private void registerField(SpanEntity span)
	  {
	    if ((span instanceof FieldEntity)) {
	    	
	      switch (((FieldEntity)span).getRole())
	      {
	      case 2:
	        // Fields whose story chain ends in a header or footer are not put in the map.
	        if (!isDetachedStory(span)) {
	          this.storyContainer.getFieldsByChar().put(((FieldEntity)span).getFieldChar(), span);
	        }
	      }
	    }
	  }

	private void collectShape(SpanEntity span)
			throws Exception
	{
		// 25604 is the kind that unlinkNode also treats as a ShapeEntity, so the cast below holds
		// for it.
		if (span.getNodeKind() != 25604) {
			return;
		}

		ShapeEntity shapeEntity = (ShapeEntity)span;
		Shape shape = NodeUtils.asType(shapeEntity.getNode(), Shape.class);

		// Entities whose node is not a Shape are tracked in neither set.
		if (shape == null) {
			return;
		}
		// Markup language 1 goes to the floating set, chained by id in linkFloatingShapes; every
		// other value goes to the inline set, chained by offsets.
		if (shape.getMarkupLanguage() == 1)
			this.floatingShapes.add(shapeEntity);
		else
			this.inlineShapes.add(shapeEntity);
	}

	final void deleteNode(SpanEntity span)
			throws Exception
	{
		// Dependent spans are unlinked and deleted before the span itself is removed from its
		// story's matcher.
		unlinkNode(span);

		FieldMatcher layout = getLayout(span.getParentNode());
		layout.remove(span);
	}

	/**
	 * Can recurse into deleteNode through flushPrecedingNodes, for note references in the main
	 * story and for comment markers of type 3.
	 */
	private void unlinkNode(SpanEntity span)
			throws Exception
	{
		span.hasContainer();

		if ((span instanceof FieldEntity)) {
			
			switch (((FieldEntity)span).getRole())
			{
			case 2:
				// Undoes registerField, but without the header/footer check, so removal is tried
				// for any role-2 field.
				NodeUtils.removeKey(this.storyContainer.getFieldsByChar(),  ((FieldEntity)span).getFieldChar());
			}
		}
		if ((span.getParentNode().isMainStory()) && (span.hasPreviousInContainer())) {
			if ((span instanceof NoteReferenceEntity)) {
				flushPrecedingNodes(span.getChildNodes());
			}
			else if (((span instanceof BreakMarker)) && (NodeKinds.isParagraphKind(span.getNodeKind())))
			{
				// A paragraph break in the main story clears the list links of the paragraphs in
				// its section.
				detachFromList((SectionStory)span.getOwner().getSection());
			}

		}

		cleanupNode(span);

		if (span.getNodeKind() == 25604)
			removeShape((ShapeEntity)span);
	}

	private static void cleanupNode(SpanEntity span)
			throws Exception
	{
		// Only comment markers with a preceding span in their container go on; of those, marker
		// type 3 deletes the run of spans ahead of its children.
		if ((!(span instanceof SpanComment)) || (!span.hasPreviousInContainer())) {
			return;
		}
		if ((!span.getParentNode().isMainStory()) && 
				(!span.getParentNode().isHeaderFooterStory()) && 
				(span.getParentNode().getStoryType() != StoryType.TEXTBOX) && 
				(span.getParentNode().getStoryType() != StoryType.ENDNOTES)) {
			span.getParentNode().getStoryType();
		}

		if (((SpanComment)span).getMarkerType() != 3) {
			return;
		}

		flushPrecedingNodes(span.getChildNodes());
	}

	private void removeShape(ShapeEntity shapeEntity)
			throws Exception
	{
		// Both sets are checked, so removal needs no knowledge of the shape's markup language.
		if (this.floatingShapes.contains(shapeEntity)) {
			this.floatingShapes.remove(shapeEntity);
		}
		if (this.inlineShapes.contains(shapeEntity)) {
			this.inlineShapes.remove(shapeEntity);
		}

		// Indexed fields in the shape's own text story are dropped from the char map with the
		// shape; without a text story the list is empty.
		ArrayList fieldChars = collectFieldChars(shapeEntity);
		for (int i = 0; i < fieldChars.size(); i++) {
			NodeUtils.removeKey(this.storyContainer.getFieldsByChar(), fieldChars.get(i));
		}

		if (shapeEntity.isInLayout()) {
			clearFrameText(shapeEntity);
		}

		// A linked shape hands its text over to a neighbouring shape of the chain before it is unlinked.
		if ((shapeEntity.getNextLinked() != null) || (shapeEntity.getPreviousLinked() != null))
		{
			// With no paint info returned, only the chain links are repaired below.
			ShadingStyleContext textCursor = shapeEntity.getOrCreatePaintInfo(false);
			if (textCursor != null)
			{
				if (!textCursor.isEmpty()) {
					// Text goes forward to the next frame when there is one, replacing its first
					// child and setting its last child only if it had none; otherwise it goes back
					// to the previous frame, which keeps its first child when set.
					if (textCursor.getNext() != null) {
						if (((ShadingStyleContext)textCursor.getNext()).getLastChild() == null) {
							((ShadingStyleContext)textCursor.getNext()).setLastChild(textCursor.getLastChild());
						}
						((ShadingStyleContext)textCursor.getNext()).setFirstChild(textCursor.getFirstChild());
						// Every node reached from the moved first child is reparented, so the
						// receiving frame owns the run before process(5) runs on it.
						for (DocumentPart cursor = textCursor.getFirstChild(); cursor != null; cursor = cursor.getNext())
						{
							cursor.setContainer((ShadingStyleContext)textCursor.getNext());
						}
						textCursor.getNext().process(5);
					}
					else
					{
						if (((ShadingStyleContext)textCursor.getPrevious()).getFirstChild() == null) {
							((ShadingStyleContext)textCursor.getPrevious()).setFirstChild(textCursor.getFirstChild());
						}
						((ShadingStyleContext)textCursor.getPrevious()).setLastChild(textCursor.getLastChild());
						for (DocumentPart cursor = textCursor.getLastChild(); cursor != null; cursor = cursor.getPrevious())
						{
							cursor.setContainer((ShadingStyleContext)textCursor.getPrevious());
						}
						textCursor.getPrevious().process(5);
					}
					// The emptied frame's owner is marked inactive once its text has moved.
					textCursor.getOwner().setActive(false);
				}
				textCursor.remove();
				shapeEntity.resetPaintInfo((ShadingStyleContext) null);
			}

			// Neighbours are joined directly, so removing B from A-B-C leaves A-C, and the removed
			// shape keeps no links.
			if (shapeEntity.getPreviousLinked() != null) {
				shapeEntity.getPreviousLinked().setNextLinked(shapeEntity.getNextLinked());
			}
			if (shapeEntity.getNextLinked() != null) {
				shapeEntity.getNextLinked().setPreviousLinked(shapeEntity.getPreviousLinked());
			}
			shapeEntity.setPreviousLinked(null);
			shapeEntity.setNextLinked(null);
		}
	}

	/**
	 * Where the floating items around a span are collected: 4 when the span stands in a table
	 * cell (a container of part type 16), else 3, its paragraph's page.
	 */
	private static int getContainerKind(SpanEntity span)
	{
		return span.findAncestor(16) != null ? 4 : 3;
	}

	/**
	 * Picks the collector by getContainerKind and removes the span from it; a missing paragraph,
	 * frame or collector leaves nothing to do.
	 */
	private static void clearFrameText(SpanEntity span)
			throws Exception
	{
		Object collector = null;
		switch (getContainerKind(span))
		{
		case 3:
			LineBoxNode paragraph = span.getLineBox();
			if (paragraph != null)
				collector = paragraph.getSpanCollector(false);
			break;
		case 4:
			ResizableEntity frame = (ResizableEntity)span.findAncestor(16);
			if (frame != null) {
				collector = frame.getOrCreateShading(false);
			}
			break;
		}
		if (collector != null)
			((SpanCollector)collector).removeSpan(span);
	}

	private static ArrayList<FieldChar> collectFieldChars(ShapeEntity shapeEntity) throws Exception
	{
		StoryRange textStory = shapeEntity.getStoryRange(false);

		ArrayList fieldChars = new ArrayList();
		if (textStory != null) {
			ArrayList groups = DocumentLayout.collectFieldRuns(textStory);
			for (int i = 0; i < groups.size(); i++) {
				ArrayList group = (ArrayList)((ArrayList<?>) groups).get(i);
				for (int j = 0; j < group.size(); j++) {
					FieldEntity field = (FieldEntity)((ArrayList<?>) group).get(j);
					// Only field types that FieldTypes reports as indexed contribute a char.
					if (FieldTypes.isIndexed(field.getFieldType())) {
						NodeUtils.addItem(fieldChars, field.getFieldChar());
					}
				}
			}
		}
		return fieldChars;
	}

	/**
	 * Follows each StoryRange's source up to a story that is not a range, so a field nested in
	 * ranges under a header or footer still counts as detached.
	 */
	private static boolean isDetachedStory(SpanEntity span)
	{
		if (span != null) {
			span.getParentNode();
		}
		StoryRangeBase story = span.getParentNode();
		while ((story instanceof StoryRange)) {
			story = ((StoryRange)story).getSource().getParentNode();
		}

		return story instanceof HeaderFooterStory;
	}

	final void flushLayouts()
			throws Exception
	{
		// Without a matcher map there has been no layoutRange or deleteNode since the last flush,
		// and shape linking is skipped too.
		if (!hasLayouts())
			return;

		// The main story's matcher is flushed before all others, which follow in map order.
		FieldMatcher mainLayout = NodeUtils.getValue(this.storyLayouts, this.storyContainer.getMainStory());

		if (mainLayout != null) {
			mainLayout.flush();
		}
		for (FieldMatcher layout : this.storyLayouts.values()) {
			if ((layout == null) || (layout == mainLayout)) continue;
			layout.flush();
		}

		linkFloatingShapes();
		linkInlineShapes();
		// Dropping the map makes the next getLayout start fresh matchers.
		this.storyLayouts = null;
	}

	 private void linkFloatingShapes()
	  {
	    // Holds either the shape entity of an id or, for a pending link, the id of the shape that points to it.
	    IdMap2 shapesById = new IdMap2();
	    Iterator iterator = this.floatingShapes.iterator();
	    while (iterator.hasNext()) {
	      ShapeEntity shapeEntity = (ShapeEntity)iterator.next();
	      Shape shape = (Shape)shapeEntity.getNode();
	      int id = shape.getId();

	      Object entry;
	      // An Integer entry means an earlier shape named this id as its next link, so that shape
	      // becomes this one's predecessor.
	      if ((entry = shapesById.get(id)) instanceof Integer) {
	        ShapeEntity previous = (ShapeEntity)shapesById.get(((Integer)entry).intValue());
	        previous.setNextLinked(shapeEntity);
	        shapeEntity.setPreviousLinked(previous);
	      }
	      // A shape already stored under the id is kept, so with duplicate ids the first shape
	      // wins.
	      if (!(entry instanceof SpanEntity)) {
	        shapesById.set(id, shapeEntity);
	      }

	      // Example: A (id 5, next 7) then B (id 7): A stores 7 -> 5; B finds 5, links A to B and
	      // replaces the entry with B. In the reverse order, B is stored under 7 and A finds it
	      // directly here.
	      if ((entry = shapesById.get(shape.getOutlineAttr())) instanceof ShapeEntity) {
	        ShapeEntity next = (ShapeEntity)entry;
	        next.setPreviousLinked(shapeEntity);
	        shapeEntity.setNextLinked(next);
	      }
	      else if (shape.getOutlineAttr() != 0) {
	        shapesById.containsKey(shape.getOutlineAttr());
	        shapesById.set(shape.getOutlineAttr(), id);
	      }
	    }
	  }
	
	private void linkInlineShapes()
	{
		IdMap2 groups = new IdMap2();

		Iterator iterator = this.inlineShapes.iterator();
		while (iterator.hasNext()) {
			ShapeEntity shapeEntity = (ShapeEntity)iterator.next();
			Shape shape = (Shape)shapeEntity.getNode();
			if (!shape.hasOffset()) {
				continue;
			}
			// A shape with a positive offsetX names its group by that value and takes key
			// Integer.MIN_VALUE; the others join the group named by their offsetY, keyed by
			// offsetZ. Example: offsetX 9, plus two shapes with offsetY 9 and offsetZ 2 and 1, all
			// land in group 9.
			int groupId = shape.getOffsetX() > 0 ? shape.getOffsetX() : shape.getOffsetY();
			if (!groups.containsKey(groupId)) {
				groups.add(groupId, new IntKeyMap());
			}

			IntKeyMap group = (IntKeyMap)groups.get(groupId);
			int order = shape.getOffsetX() > 0 ? Integer.MIN_VALUE : shape.getOffsetZ();

			group.set(order, shapeEntity);
		}

		for (IntKeyMap group : (Iterable<IntKeyMap>) groups.values()) {
			ShapeEntity current;
			ShapeEntity next;
			// Values are linked pairwise in the map's index order; a single-member group gets no
			// links.
			if (group.getCount() > 1)
			{
				for (int k = 0; k < group.getCount() - 1; k++) {
					current = (ShapeEntity)group.getValueAt(k);
					next = (ShapeEntity)group.getValueAt(k + 1);
					current.setNextLinked(next);
					next.setPreviousLinked(current);
				}
			}
		}
	}

	final void finishDocument(DocumentPart cursor) throws Exception
	{
		// Layouts are flushed and shapes linked before notes are relinked and the main story is
		// drained from cursor.
		flushLayouts();

		relinkRanges(this.storyContainer.getFootnoteStory());
		relinkRanges(this.storyContainer.getEndnoteStory());

		this.storyContainer.getMainStory().drain(cursor);

		markStoryDirty(2);
		markStoryDirty(3);
		markStoryDirty(4);
	}

	final StateStack getTracker()
	{
		return this.tracker;
	}
	final void setTrackerLevel(int level)
	{
		this.tracker.setLevel(level);
	}
	final void clearTracker()
	{
		this.tracker.clear();
	}

	final DocumentLayout getStoryContainer()
	{
		return this.storyContainer;
	}

	private void markStoryDirty(int storyType)
	{
		// A null result leaves nothing to mark.
		StoryRangeBase story = this.storyContainer.getOrCreateStory(storyType, false);
		if (story != null)
			story.setActive(true);
	}

	private boolean hasLayouts()
	{
		return this.storyLayouts != null;
	}

	private StoryRangeBase resolveStory(NodeRange range) throws Exception
	{
		// A start node already placed in a story decides the story, whatever the range's story
		// type.
		if ((range.getStartNode() != null) && (range.getStartNode().getParentNode() != null)) {
			return range.getStartNode().getParentNode();
		}
		switch (range.getStoryType()) {
		case 1:
			return this.storyContainer.getMainStory();
		case 2:
			return this.storyContainer.getFootnoteStory();
		case 3:
			return this.storyContainer.getEndnoteStory();
		case 4:
			return this.storyContainer.getCommentStory();
		// Types 5 to 11 need an end node: 5 uses that node's own story range, and 6 to 11 a header
		// or footer of its section.
		case 5:
			NodeUtils.checkNotNull(range.getEndNode(), "position");
			return range.getEndNode().getStoryRange(true);
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			NodeUtils.checkNotNull(range.getEndNode(), "position");

			range.getEndNode().asSection();
			return range
					.getEndNode()
					.asSection()
					.getHeaderFooterStory(this.storyContainer, range.getStoryType(), true);
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			return this.storyContainer.getSeparatorStories().getByType(range.getStoryType());
		}
		// Any other story type is rejected.
		throw new IllegalStateException("Unexpected story type.");
	}

	private FieldMatcher getLayout(StoryRangeBase story
	)
	{
		// The map is created lazily and set back to null by flushLayouts; each story gets one
		// matcher.
		if (this.storyLayouts == null) {
			this.storyLayouts = new HashMap();
		}

		FieldMatcher layout;
		if ((layout = NodeUtils.getValue(this.storyLayouts, story)) == null) {
			layout = new FieldMatcher(story);
			NodeUtils.putValue(this.storyLayouts, story, layout);
		}

		return layout;
	}

	private static void flushPrecedingNodes(StoryBase node
	)
			throws Exception
	{
		// Starting at the node's last child, spans are gathered backwards until a block-start span
		// or the first span; the block start itself is not gathered.
		ListCursor cursor = node.getParentNode().getRangeCursor().copy();
		cursor.moveTo(((SpanEntity)node.getLastChild()).getIndex());

		ArrayList spans = new ArrayList();
		do {
			NodeUtils.addItem(spans, cursor.getCurrent());
		}
		while ((cursor.movePrevious()) && 
				(!NodeKinds.isBlockStartKind(((SpanEntity)cursor.getCurrent()).getNodeKind())));

		// Deletion goes through the owner document's indexer, in reverse of gathering, so from the
		// earliest span to the last child; each delete can recurse.
		LayoutIndexer indexer = node.getOwnerDocument().getStoryLayout();
		for (int i = spans.size() - 1; i >= 0; i--) {
			indexer.deleteNode((SpanEntity)spans.get(i));
		}
	}

	private static void detachFromList(SectionStory paragraph)
	{
		// Clears the list links of every paragraph in this section, skips paragraphs of other
		// sections and stops at the first one owned by the following section.
		for (ParagraphEntity entity = paragraph.getStartContainer(); entity != null; entity = (ParagraphEntity)entity.getNext()) {
			if (entity.getSection() == paragraph) {
				entity.setPreviousInList(null);
				entity.setNextInList(null);
			}
			else
			{
				SectionStory owner = entity.getSection();
				if (owner != paragraph.getNext()) continue;
				return;
			}
		}
	}

	private void relinkRanges(StoryRangeBase story)
			throws Exception
	{
		// The story's children are cast to NoteLayoutStory, so it is expected to hold only such nodes.
		NoteLayoutStory fieldChar;
		if (story.getStoryType() != StoryType.FOOTNOTES) {
			story.getStoryType();
		}
		// Nothing to do for an empty note story or when the main story's first and last child
		// coincide.
		if ((story.getFirstChild() == null) || (this.storyContainer.getMainStory().getFirstChild() == this.storyContainer.getMainStory().getLastChild())) {
			return;
		}
		for (StoryBase node = (StoryBase)story.getTail(); node != null; node = (StoryBase)node.getNext()) {
			fieldChar = (NoteLayoutStory)node;
			DocumentPart endCursor = fieldChar.getLastChild();
			ContainerEntity  startContainer = (ContainerEntity)fieldChar.getStartNode().findAncestor(2);
			ContainerEntity  endContainer = (ContainerEntity)endCursor.findAncestor(2);
			// The first note whose start and end share a container, or whose containers lack a
			// story, ends the whole walk, not just that note.
			if ((startContainer == endContainer) || (!startContainer.hasStory()) || (!endContainer.hasStory())) {
				return;
			}
			// Otherwise the note's last child moves into the story built for the start container.
			endCursor.insertTo(((NoteStoryBase)fieldChar.getParentNode()).build(startContainer, true));
		}
	}

	private StateStack tracker = new StateStack();
	private DocumentLayout storyContainer;
	/**
	 * Matchers per story, null from flushLayouts until the next getLayout.
	 */
	private HashMap<StoryRangeBase, FieldMatcher> storyLayouts;
	  /**
	   * Filled by collectShape, trimmed by removeShape and read by the link methods at each flush.
	   */
	  private ObjectSet<ShapeEntity> floatingShapes = new ObjectSet();

	  private ObjectSet<ShapeEntity> inlineShapes = new ObjectSet();
}
