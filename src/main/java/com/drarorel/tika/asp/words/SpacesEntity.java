package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

class SpacesEntity extends SpanEntity
{
	private SpacesEntity()
	{
	}
	
	SpacesEntity(int length)
	{
		setLength(length);
	}

	@Override
	final int getNodeKind()
	{
		return 10754;
	}
			
	@Override
	final String getText()
	{
		return getSpaces(length);
	}
	
	/**
	 * Lengths 0..9 return a shared string from the cache. Longer runs build a new string on each
	 * call.
	 */
	static String getSpaces(int length)
	{
		if (length < spaceCache.length)
			return spaceCache[length];
		return MessageFormatter.repeat(' ', length);
	}	
	
	@Override
	final int getLength()
	{
		return length;
	}
	
	@Override
	final boolean isCharacter()
	{
		return true;
	}
	
	/**
	 * Out-of-range values are clamped: -5 becomes 0 and 40000 becomes 32767.
	 */
	final void setLength(int value)
	{
		if (value < 0)
			length = 0;
		else if (value > Short.MAX_VALUE)
			length = Short.MAX_VALUE;
		else
			length = (short)value;
	}
	
	@Override
	final SpanEntity split(int position) throws Exception
	{
		// The measurer divides the frames between this node and the new one at the position. Only
		// then are this node's effect flags cleared and the new node linked in after it.
		SpacesEntity newNode = new SpacesEntity();

		getTextShaper().mergeFrames(this, newNode, position);

		setSpacing(0);
		
		replaceWith(newNode);

		return newNode;
	}
	
	@Override
	final boolean mergeFollowing(boolean isRtl) throws Exception
	{
		if (!canMergeWith(2048, isRtl))
			return false;

		// Merging happens before unlink, because it reads getPrevious(). The cast relies on
		// canMerge having accepted the previous span.
		getTextShaper().mergeFramePair(this, (SpacesEntity)getPrevious());
		mergeWithNext();
		return true;
	}
	
	@Override
	final int getPositionWidth(int cellPadding) throws Exception
	{
		// One space width, scaled, plus the extra and padding widths.
		int result = computeWidthFor(getSpaceWidth(), 1);
		result += getSpacing();
		result += getPaddingFor(cellPadding);

		return result;
	}

	/**
	 * Determines the width of the node.
	 */
	@Override
	final int measureTextWidth() throws Exception
	{
		// A breakable run is measured as the font space width times the count, for example 50 × 3
		// = 150. Other runs go through the measurer.
		if (isLineBreakable())
		{
			int count = getContext().getResolvedFont().getCharWidthRounded(32);
			return count * length;
		}

		return getTextShaper().measureItem(this);
	}	
	
	/**
	 * Determines the number of characters represented by the node.
	 */
	@Override
	final int getTextLength()
	{
		return length;
	}
	
	/**
	 * Determines the width of the single space character for this node.
	 */
	final int getSpaceWidth() throws Exception
	{
		if (isLineBreakable())
			return getContext().getResolvedFont().getCharWidthRounded(32);

		return  getContext().getResolvedFont().getCharWidthRounded(' ');
	}

	@Override
	final int getScaling() throws Exception
	{
		if (!hasJustifyRatio() && isLineBreakable() && getContext().getSnapToGrid())
			return(int) (getContext().getGridCharSpacing() * getContext().getResolvedFont().getWidthScale());
		else
			return super.getScaling();
	}

	@Override
	final int getExtraSpacing() throws Exception
	{
		if (getExtensionSpan() == null
			&& isLineBreakable()
			&& getContext().getSnapToGrid())
		{
			// Integer division: a pitch of 300 gives 300 + 150 plus the spacing adjust, and the
			// adjust is counted twice for a double-byte space.
			return getContext().getGridPitch() + getContext().getGridPitch() / 2 + getDocGridSpacing() * ((isUnbalancedDoubleWidth()) ? 2 : 1);
		}
		else
			return super.getExtraSpacing();
	}
	
	/**
	* Returns true meaning this span can soft break at end of it.
	*/
	@Override
	final boolean supportsSpacing()
	{
		return true;
	}	
	
	/**
	 * Allocates a copy of the current span.
	 */
	@Override
	final SpanEntity copy() throws Exception
	{
		SpacesEntity newNode = new SpacesEntity(length);
		copyBaseTo(newNode);
		return newNode;
	}
	
	@Override
	final boolean isHiddenFont() throws Exception
	{
		if (getKindMask() == 5121)
			return true;
		return false;
	}
	
	/**
	 * Returns true when this node can be broken at the end for purposes of line breaking.
	 * The result is computed once and cached in the span flags.
	 */
	/**
	 * True for a run of fixed spaces (not line breakable), whose width comes from measuring the
	 * characters rather than from the font's space width times the count.
	 */
	final boolean needsMeasure() throws Exception
	{
		return !isLineBreakable();
	}

	final boolean isLineBreakable() throws Exception
	{
		// Flag 1024 marks the result as computed, and flag 2048 holds it. After the first call the
		// stored value is returned and the font, line and paragraph are not checked again.
		if (!hasFlag((short) 1024))
		{
			boolean singleSpaceLineBreakable = ((!getContext().getResolvedFont().getFont().isMonospaced() &&
				isBalancedDoubleWidth())
				&&
				(!isComplexScript())
					);

			setFlag((short) 2048, singleSpaceLineBreakable);
			setFlag((short) 1024, true);
		}
		return hasFlag((short) 2048);
	}	
	
	@Override
	final boolean isBalancedDoubleWidth() throws Exception
	{
		if (getParentNode() == null)
			return false;

		if (!getSettings().getBalanceSingleByteDoubleByteWidth())
			return false;

		// A space is not breakable when all of these hold: it is not the first span of its row, it
		// has no Far East locale or its paragraph word-wraps, trailing-space wrapping is off or
		// not allowed here, it is a single space, and none of effect flags 14 are set.
		if (!isSelfAnchored()
			&& (!NodeUtils.isFarEastLocale(getContext().getLocaleIdFarEast())
				|| ((LayoutParagraphFormat)getLineBox().getFrameProps()).getWordWrap())
			&& (!getSettings().getWrapTrailingSpaces() || !isWrapAllowed())
			&& isSingleSpace()
			&& !hasNeighborOfKind(14))
		{
			return false;
		}

		return true;
	}	

	@Override
	final boolean isUnbalancedDoubleWidth() throws Exception
	{
		// && binds tighter than ||. So the result is true whenever a line exists and the balance
		// option is off, or when grid, single space, no flag 2 and not first in row all hold.
		if (getParentNode() != null
			&& (!getSettings().getBalanceSingleByteDoubleByteWidth()
				|| getContext().getSnapToGrid()
				&& isSingleSpace()
				&& !hasNeighborOfKind(2)
				&& !isSelfAnchored()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True when this span is the first span of its row.
	 */
	private boolean isSelfAnchored() throws Exception
	{
		// Throws ClassCastException if the container is not a LineNode.
		LineNode row = (LineNode)getContainer();
		if (row.findFirstSpan(true, true) == this)
			return true;
		return false;
	}
	
	/**
	 * Gets a value representing this span's leading space in twips.
	 */
	final int getLeadingWidth(int effectRound) throws Exception
	{
		if (getExtensionSpan() != null)
			return 0;

		if (hasNeighborOfKind(8))
			return 0;

		int result = 0;

		boolean balanceSingleByteDoubleByteWidth = getSettings().getBalanceSingleByteDoubleByteWidth();
		boolean foldSingleByteDoubleByteWidth = !balanceSingleByteDoubleByteWidth;
		switch (effectRound)
		{
		case 1:
			if (foldSingleByteDoubleByteWidth || (isSingleSpace()
				&& !hasNeighborOfKind(6)))
			{
				// Rounds up, so a width of 10 gives 3. Any effectRound other than 1 or 2 gives 0.
				result = (int)Math.ceil(getWidth() / 4.0);
			}
			break;
		case 2:
			if (foldSingleByteDoubleByteWidth || isSingleSpace())
			{
				boolean force2007Style = balanceSingleByteDoubleByteWidth && !getContext().getSnapToGrid();
				result = CharMapper.getCompressedWidth(getWidth(), getContext().getResolvedFont(), force2007Style);
			}
			break;
		}
		return result;
	}

	/**
	 * Gets a value representing this span's trailing space in twips.
	 */
	final int getTrailingWidth(int rounding) throws Exception
	{
		if (getExtensionSpan() != null || hasNeighborOfKind(8) 
			|| rounding == 2)
			return 0;

		int result = 0;
		boolean foldSingleByteDoubleByteWidth = !getSettings().getBalanceSingleByteDoubleByteWidth();

		if (foldSingleByteDoubleByteWidth || (isSingleSpace()
			&& !hasNeighborOfKind(6)))
		{
			// Truncates, so a width of 11 gives 5.
			result = (getWidth() / 2);
		}
		return result;
	}	

	/**
	 * True when the current spaces node represents a single character only.
	 */
	private boolean isSingleSpace() throws Exception
	{
		return (length == 1 && !hasNeighborOfKind(1));
	}

	private boolean isWrapAllowed() throws Exception
	{
		getSettings().getWrapTrailingSpaces();

		// Wrapping is never allowed at a line end. Otherwise effect flag 16 decides.
		if (isLastChild())
			return false;

		return hasNeighborOfKind(16);
	}	

	/**
	 * Returns true when this span cannot be broken at the end of a line.
	 */
	@Override
	final boolean isTextRun() throws Exception
	{
		return !isLineBreakable();
	}
	
	@Override
	final int getTextWidth()
	{
		return 1517910393;
	}	


	/**
	 * Stored as a short and kept within 0..Short.MAX_VALUE by setLength. It starts at 1, so a node
	 * made by the private constructor is one space long until its length is set.
	 */
	private short length = 1;

	// Cached strings of 0 to 9 spaces.
	private static String[] spaceCache = new String[10];
	static
	{
		for (int i = 0; i < spaceCache.length; i++)
			spaceCache[i] = MessageFormatter.repeat(' ', i);
	}	
	
}
