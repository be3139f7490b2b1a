/*
 * Represents a run of space characters whose count is stored as a short between 0 and 32767; the
 * text comes from a cache of 0 to 9 spaces or is built on demand. needsMeasure decides the width:
 * when it is set, every space takes the font's wide-character width and grid rules apply, and
 * otherwise the revision style supplies the width. Splitting and merging move float data through
 * the revision style. Neighbour checks and the container's edge span decide the indents on each
 * side.
 */
package gti.cn.tika.words;

class SpacesEntity extends SpanEntity

{
	
	private SpacesEntity(){}
	
	SpacesEntity(int length)
	{
		setLength(length);
	}
	
	@Override
	final int getTypeCode()
	{
		return 10754;
	}
	
	@Override
	final String getText()
	{
		return spaces(length);
	}
	
	static String spaces(int count)
	{
		// A count of 3 is served from the cache, while 12 is built with repeat; clamping keeps
		// length from going negative.
		if(count < spaceCache.length)return spaceCache[count];
		else return tika.words.internal.MessageFormatter.repeat(' ', count);	
	}
	
	@Override
	final int getLength()
	{
		return length;
	}
	
	@Override
	final boolean isSplittable()
	{
		return true;
	}
	
	
	final void setLength(int length)
	{
		// For example, 40000 is stored as 32767 and -5 as 0.
		if(length < 0)this.length = 0;
		else if(length > 32767)this.length = 32767;
		else this.length = (short)length;
	}
	
	@Override
	final SpanEntity splitAt(int splitPos) throws Exception
	{
		// The new part starts with length 1 and receives float data from splitPos on; this part's
		// extra spacing is reset.
		SpacesEntity newPart = new SpacesEntity();	
		getRevisionStyle().copyFloatRange(
				this, newPart, splitPos);
		setExtraSpacing(0);
		setNextPart(newPart);
		return newPart;
	}
	
	@Override
	final boolean allowSplit(boolean option) throws Exception
	{
		// Merging requires the next sibling to be a SpacesEntity, because the cast below fails
		// otherwise.
		if(!canMergeWith(2048, option))return false;
		SpacesEntity next = (SpacesEntity)getNextSibling();
		getRevisionStyle().copyFloats(
				this, next);
		
		mergeWithNext();
		return true;
	}
	
	@Override
	final int getOffsetAt(int passing) throws Exception
	{
		int charCount = 1;
		// Offset for a single character: the spacing width for one char plus extra spacing plus
		// the adjustment for passing.
		return 
		 computeWidth(getCachedSpacing(), charCount) +	
		 getExtraSpacing() +
		 getOffsetAdjust(passing);
	}
	
	
	
	@Override
	final int computeTextWidth() throws Exception
	{
		if(needsMeasure())
		{
			// For example, a wide width of 200 and a length of 3 give 600.
			return getContext().getFont().getWideCharWidth() * length;
		}
		else return getRevisionStyle().getCount(this);
	}
	
	@Override
	final int getTextLength()
	{
		return length;
	}
	
	final int getCachedSpacing() throws Exception
	{
		// Per-space width is the wide-character width when measured, and otherwise the font width
		// of code 32, the space character.
		if(needsMeasure())
		return getContext().getFont().getWideCharWidth();
		else return getContext().getFont().getCharWidth(32);
	}
	
	@Override
	final int getBaseLevel() throws Exception
	{
		if(!getPartType2() && needsMeasure())
		{
			if(getContext().hasGrid())
			{
				return (int)(getContext().getBaseLevel() * getContext().getFont().getScaleFactor());
			}
			else return super.getBaseLevel();
		}
		else return super.getBaseLevel();
	}
	
	@Override
	final int computeSpacing() throws Exception
	{
		if(getStyleSource() == null && needsMeasure())
		{
			// On a grid the spacing is 1.5 times the merged width plus the grid offset, doubled
			// when there is a trailing edge: 200 + 100 + 2 * 10 = 320.
			if(!getContext().hasGrid())return super.computeSpacing();
			else return getContext().getMergedWidth() + 
			getContext().getMergedWidth() / 2 +
			getGridOffset() * (hasTrailingEdge() ? 2 : 1);
		}
		else return super.computeSpacing();
	}
	
	@Override
	final boolean supportsSpacing()
	{
		return true;
	}
	
	@Override
	final SpanEntity getNextPart2() throws Exception
	{
		SpacesEntity copy = new SpacesEntity(length);
		copyTo(copy);
		return copy;
	}
	
	@Override
	final boolean isFirstInLine() throws Exception
	{
		return 5121 == getTextCode();
	}
	
	// flag 1024 marks that the result kept in flag 2048 has been computed
	final boolean needsMeasure() throws Exception
	{
		if(!getFlag((short)1024))		
		{
			// Measured when the font is not fixed-width, a leading character applies and there is
			// no custom width; because the result is cached, later changes to these inputs are not
			// seen.
			setFlag(
					(short)2048, 
					!getContext().getFont().getFontInfo().isFixedWidth() &&
					hasLeadingCharacter() &&
					!hasCustomWidth());
			setFlag((short)1024, true);
		}
		return getFlag((short)2048);
	}

	@Override
	final boolean hasLeadingCharacter() throws Exception
	{
		// False without a parent or when width balancing is off; otherwise false only for a single
		// char without neighbour match 14 on the listed paths.
		if(getParentNode() == null)return false;
		boolean hole = !getProperties().getBalanceSingleByteDoubleByteWidth();
			if(hole)
			{
				return false;
			}
			
		if(!isOwnedByCurrent())
		{
			boolean farEast = NodeUtils.isFarEastLocale(getContext().getLocaleIdFarEast());
			if(!farEast || ((CellProperties)getParagraph().getFormat()).getWordWrap())
			{
				if(!getProperties().isAutoSpace() || !checkZoomFlag())
				{
					if(hasSingleChar() && !hasNeighborMatch(14))return false;
				}				
			}			
		}
		return true;
	}
	
	@Override
	final boolean hasTrailingEdge() throws Exception
	{
		if(getParentNode() == null)
		{
			return false;
		}
		else 
		{
			// With balancing on, no trailing edge when there is no grid, no single char, neighbour
			// match 2, or when this is the container's edge span.
			if(getProperties().getBalanceSingleByteDoubleByteWidth() &&
				(!getContext().hasGrid() || 
			     !hasSingleChar() ||
				 hasNeighborMatch(2) ||
				 isOwnedByCurrent()))
			{
				return false;
			}
							
		}
		return true;
	}
	
	private boolean isOwnedByCurrent() throws Exception
	{
		BorderBox box = (BorderBox)getContainer();
		if(box.getEdgeSpan(true, true) == this)
		{
			return true;
		}
		return false;
	}
	
	final int getBorderOffset(int side) throws Exception
	{
		if(getStyleSource() != null)return 0;
		if(hasNeighborMatch(8))return 0;
		int indent = 0;
		boolean stuff = getProperties().getBalanceSingleByteDoubleByteWidth();
		boolean unbalanced = !stuff;
		switch(side)
		{
		default: return indent; 
		case 1:
			{
				if(unbalanced || 
				  (hasSingleChar() && !hasNeighborMatch(6)))
				{
					// Side 1 adds a quarter of the width, rounded up: a width of 10 gives 3.
					double val =
							0.25 * getWidth3();
					       indent = (int)Math.ceil(val);					
				}
			}
			break;
		case 2:
			{
				if(unbalanced || hasSingleChar())
				{
					boolean balance = 
						stuff && !getContext().hasGrid();
					// Side 2 asks computeOffset, balancing only when balance is on and there is no
					// grid; other sides add nothing.
					indent = tika.words.internal.CharEscaperUtils.computeOffset(
					 getWidth3(), getContext().getFont(), balance);
				}
			}
			break;
		}		
		return indent;
	}
	
	final int getIndent(int side) throws Exception
	{
		if(getStyleSource() == null && !hasNeighborMatch(8))
		{
			switch(side)
			{
			case 2: return 0;
			default:
				
			 int val = 0;
			 
			boolean stuff = 
					!getProperties().getBalanceSingleByteDoubleByteWidth();
			if(stuff || (hasSingleChar() && !hasNeighborMatch(6)))
			{
				// Half the width under integer division, so a width of 7 gives 3; side 2 always
				// gets 0.
				val = getWidth3() / 2;
			}
			return val;
			}		
		}
		return 0;
	}
	
	private boolean hasSingleChar() throws Exception
	{
		// A single char means length 1 with no neighbour match 1.
		return 
		  length == 1 && !hasNeighborMatch(1);
	}
	
	private boolean checkZoomFlag() throws Exception
	{
		getProperties().isAutoSpace();
		if(!isSplittableFlag())
		{
			return hasNeighborMatch(16);
		}
		return false;
	}
	

	@Override
	final boolean isRevisionAware() throws Exception
	{
		// Revision-aware exactly when the run is not measured.
		if(!needsMeasure()) return true;
		else return false;
	}
	
	@Override
	final int getHashCode()
	{
		return
				1517910393;
	}

	private short length = 1;
	
	private static String[] spaceCache;

static
{
	// The cache holds strings of 0 to 9 spaces, indexed by count.
	spaceCache = new String[10];
	for(int i = 0; i < spaceCache.length; i++)
	{
		spaceCache[i] = tika.words.internal.MessageFormatter.repeat(' ', i);	
	}
}
	
}
