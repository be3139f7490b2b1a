/*
 * Presents a story part as a table cell to a layout visitor: accept brackets a walk of the story's
 * children between enterCell and leaveCell. Its geometry divides the source's values by 1000 and
 * returns 0 when there is no source. Its bounds take their width from the parent paragraph passed
 * at construction.
 */
package com.drarorel.tika.asp.words;

final class RowRun extends LayoutEntity {
	
	RowRun(DocumentPart node, ParagraphEntity parent)
	{
		super( node);
		range = parent;
	}
	

	@Override
	final float getStartOffset()
	{
		float offsetX = 0;
		if (source == (null))
		{
			return (offsetX);
		}
		offsetX = source.getLeft();
		offsetX /= 1000.0;
		return (offsetX);
	}
	/**
	 * Reports the source's width, not a right edge coordinate; getBottom likewise reports the
	 * height.
	 */
	@Override
	final float getRight() throws Exception
	{
		float right = 0;
		if (source == (null))
		{
			return (right);
		}
		right = source.getWidth();
		right /= 1000.0;
		return (right);
	}
	
	@Override
	final float getEndOffset() throws Exception
	{
		float offsetY = 0;
		if (source == (null))
		{
			return (offsetY);
		}
		offsetY = source.getTop();
		offsetY /= 1000f;
		return (offsetY);
	}

	@Override
	final float getBottom() throws Exception
	{
		float bottom = 0;
		if (source == (null))
		{
			return (bottom);
		}
		bottom = source.getHeight();
		bottom /= 1000f;
		return (bottom);
	}

	@Override
	final com.drarorel.tika.asp.words.internal.RectF getBounds() throws Exception
	{
		float offsetY = 0;
		// Example: left 15000, parent width 500000 and height 20000 give the bounds (-15, 0, 500,
		// 20).
		float offsetX = -getStartOffset();

		int width = this.range.getWidth();
		float right = width / 1000f;
		float bottom = getBottom();
		
		return new com.drarorel.tika.asp.words.internal.RectF( offsetX, offsetY, right, bottom);
	}

	@Override
	final void accept(LayoutTreeVisitor visitor) throws Exception
	{
		if (source == (null))
		{
			return ;
		}

		// The cast requires the source of a cell to be a StoryEntity; isHeader relies on the same
		// cast.
		StoryEntity para = (StoryEntity)source;

		visitor.enterCell( this);
		
		processNodes( visitor, para.getFirstChild());
		
		visitor.leaveCell( this);
		return ;
	}
	
	final boolean isHeader()
	{
		StoryEntity para = (StoryEntity)source;
		return (para.isHeader());
	}
	private ParagraphEntity range;

}
