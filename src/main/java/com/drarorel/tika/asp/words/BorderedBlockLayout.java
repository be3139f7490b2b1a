/*
 * Base for laying out a paragraph's bordered block; subclasses implement layout. The constructor
 * gathers the owner's valid border and padding entries, then the container entities between the
 * owner's start and end nodes. Static helpers look at neighbouring entities of the same container
 * to set box edges and to decide whether a border applies. getBorderSpace adds footnote and
 * endnote space unless the owner's settings are locked.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

abstract class BorderedBlockLayout {

	BorderedBlockLayout( ParagraphEntity paragraph)
	{
		owner = paragraph;
		// Both calls read owner, so the assignment above must come first.
		borders = collectBorders();

		nodes = owner.collectNodes( owner.getStartNode(), owner.getEndNode());
	}

	static boolean isFirstOfKind(ContainerEntity e)
	{
		ContainerEntity span = (ContainerEntity)e.getPrevious();
		// Steps back over empty entities that share e's container. e counts as first only when no
		// non-empty entity of that container precedes it.
		while ((span != null) && (span.getContainer() == e.getContainer()) && (span.isEmpty()))
			span = (ContainerEntity)span.getPrevious();

		return !((span != null) && (span.getContainer() == e.getContainer()));
	}

	static com.drarorel.tika.asp.words.internal.Rect calcBox(ContainerEntity entity, int contentBottom) throws Exception
	{
		ContainerNode container = entity.getContainer();
		ContainerEntity nextEntity = (ContainerEntity)entity.getNext();

		// The box starts where the following entity of the same container ends
		int left = ((nextEntity != null) && (nextEntity.getContainer() == container)) ? nextEntity.getRight() : 0;

		// The first entity of its container extends to the container's (the paragraph's) right
		// edge; later ones stop at their own right edge.
		int right =  (isFirstOfKind( entity) ? container.getRight()
			: entity.getRight());

		// The height runs from the entity's top down to contentBottom. For example, top 100 and
		// contentBottom 160 give height 60, and left 0 with right 500 gives width 500.
		return new com.drarorel.tika.asp.words.internal.Rect( left, entity.getTop(), right - left, contentBottom - entity.getTop());
	}

	final int maxBorderWidth(com.drarorel.tika.asp.words.internal.Rect rect) throws Exception
	{
		int width = 0;
		for (ColumnSource field : borders)
		{
			// Only entries whose bounds intersect rect contribute, and the largest of their
			// bottoms is kept. The result is 0 when none intersect or the list is empty.
			if (rect.intersectsWith(field.getBounds(true)))
				width = Math.max( width, field.getBounds(true).getBottom());
		}

		return width;
	}

	static DocumentPart resolveTarget(DocumentPart document, DocumentPart currentCell) throws Exception
	{
		LineNode cell = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast( document, LineNode.class);
		if (cell != null)
		{
			// Only a LineNode whose first child has a flagged kind redirects to currentCell. Every
			// other case returns document as given.
			if (NodeKinds.isFlaggedKind( ((SpanEntity)cell.getFirstChild()).getNodeKind()))
				return currentCell;
		}
		return document;
	}
	
	final ArrayList<ColumnSource> getBorders()
	{
		return this.borders;
	}

	final ParagraphEntity getOwner()
	{
		return owner;
	}

	final ArrayList<ContainerEntity> getNodes()
	{
		return this.nodes;
	}

	final boolean isLocked()
	{
		return owner.getSettings().isLocked();
	}

	abstract void layout() throws Exception;

	private ArrayList<ColumnSource> collectBorders()
	{
		ArrayList<ColumnSource> result = new ArrayList<ColumnSource>();

		// Borders are added before padding, so the list keeps that order. A null layout from
		// either getter adds nothing.
		ColumnSourceList layout = owner.getOrCreateBorders( false);
		addBorders( result, layout);
		layout = owner.getOrCreatePadding( false);
		addBorders( result, layout);

		return result;
	}

	private static void addBorders(ArrayList<ColumnSource> items, ColumnSourceList layout){
		if (layout != null)
		{
			for (ColumnSource field : layout)
			{
				if (field.isValid())
					com.drarorel.tika.asp.words.internal.NodeUtils.addItem( items, field);
			}
		}		
	}

	final int getBorderSpace(ContainerEntity entity) throws Exception
	{
		// Locked settings give 0 regardless of which note parts exist.
		if (isLocked())
			return 0;

		int space = 0;
		if (entity.getFootnotePart() != null)
			space += entity.getFootnotePart().getSpace();
		if (entity.getEndnotePart() != null)
			space += entity.getEndnotePart().getSpace();
		return space;
	}

	static boolean allowsBorder(ContainerEntity e)
	{
		if ((e.getFootnotePart() == null) || e.getSettings().isLocked())
			return true;

		// This point is reached only with a footnote part and unlocked settings. The owner is then
		// cast to SectionStory, and the border is refused only when its line number gap is exactly
		// 1.
		return ((SectionStory)e.getOwner()).getSectionProps().getLineNumberGap() != 1;
	}

	private ArrayList<ColumnSource> borders;
	private ParagraphEntity owner;
	private ArrayList<ContainerEntity> nodes;
}
