/*
 * Spreads the text of a sequence of spans evenly across a fixed width. justify finds the
 * contiguous justifiable spans around a starting span, splits the end span one character before
 * its end, and picks the target width from a fit-text cell or from the format's border.
 * computeRatios derives a scale percentage, a per-character gap and a leftover. applyFormatting
 * copies the first span's border spec onto the other spans. Each span in the range then receives
 * the range itself, so it can read those values. SpanIterator visits the spans from start to end,
 * skipping spans of kind 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MathUtil;

import java.util.Iterator;

final class JustifyRange implements Iterable<SpanEntity>
{
	static void justify(SpanEntity firstRun) throws Exception
	{
		SpanEntity lastRun;
		firstRun.getContext().clearCache();
		isJustifiable(firstRun.getNodeKind());
		if(!firstRun.hasBorder())
		{
			firstRun.isInFitTextCell();
		}
		firstRun.getExtensionSpan();
		SpanEntity startNode=findBoundary(firstRun,false);
		lastRun=findBoundary(firstRun,true);
		// An end span of more than one character is split one character before its end; if the
		// range is a single span, the start moves to the piece the split returns.
		if(lastRun.getTextLength()>1)
		{
			SpanEntity cell=(SpanEntity)lastRun.split(lastRun.getTextLength()-1);
			if(startNode==lastRun)
			{
				startNode=cell;
			}
		}
		int borderWidth=0;
		if(startNode.isInFitTextCell())
		{
			LineNode cell=(LineNode)startNode.getContainer();
			// In a fit-text cell the target is the cell width less 1000, floored at zero; e.g.
			// width 4500 gives 3500.
			borderWidth=Math.max(cell.getWidth()-1000,0);
		}
		else
		{
			borderWidth=startNode.getContext().getBorder().getColumn();
		}
		JustifyRange range=new JustifyRange(startNode,lastRun,borderWidth);
		range.computeRatios();
		range.applyFormatting();
		for(SpanEntity span:range)
		{
			span.setJustifyRange(range);
		}
	}
	static boolean canJustify(LineNode cell) throws Exception
	{
		return cell.isInFitTextCell() && hasJustifiableChild(cell);
	}
	static boolean isJustifiable(int nodeKind)
	{
		return com.drarorel.tika.asp.words.NodeKinds.isTextKind(nodeKind)|| nodeKind == 10754;
	}

	private JustifyRange(SpanEntity startNode,SpanEntity endNode,int borderWidth)
	{
		this.width=borderWidth;
		this.startNode=startNode;
		this.endNode=endNode;
	}
	final SpanEntity getStartNode()
	{
		return startNode;
	}
	final SpanEntity getEndNode()
	{
		return endNode;
	}
	final int getWidth()
	{
		return width;
	}
	final int getRatio()
	{
		isRatioUnset();
		return ratio;
	}
	final int getGapWidth()
	{
		return gapWidth;
	}
	final int getRemainder()
	{
		return remainder;
	}
	final boolean isRatioUnset()
	{
        return ratio == Integer.MIN_VALUE;
	}
	private BorderStyle getBorderStyle()
	{
		return startNode.getContext().getBorderSpec();
	}
	@Override
	public final Iterator<SpanEntity> iterator()
	{
		return new SpanIterator(startNode, endNode);
	}
	private void computeRatios() throws Exception
	{
		int totalWidth=0;
		int prefixedWidth=0;
		int textLength=0;
		// Sums unscaled widths, widths at each span's own scaling, and the character count over
		// the whole range.
		for(SpanEntity span:this)
		{
			totalWidth+=span.measureTextWidth();
			prefixedWidth+=scaleWidth(span,span.getScaling());
			textLength+=span.getTextLength();
		}
		int paddedWidth=0;
		// If the text fits at its own scaling, the ratio stays unset; if it fits unscaled, the
		// ratio is 100; otherwise it shrinks to width over total, at least 1.
		if(prefixedWidth<=width)
		{
			ratio=Integer.MIN_VALUE;
			paddedWidth=prefixedWidth;
		}
		else if(totalWidth<=width)
		{
			ratio=100;
			paddedWidth=totalWidth;
		}
		else
		{
			// Example: width 900 and total 1200 give 100*900/1200 = 75; the padded width is then
			// re-summed from each span scaled to 75.
			ratio=Math.max((int)(100*((float)width)/totalWidth),1);
			for(SpanEntity span:this)
			{
				paddedWidth+=scaleWidth(span,ratio);
			}
		}
		int padding=width-paddedWidth;
		if(textLength>1)
		{
			// Leftover space is shared among the textLength-1 gaps between characters; e.g.
			// padding 100 over 8 characters gives gap 14 and remainder 2.
			gapWidth=padding/(textLength-1);
			remainder=padding%(textLength-1);
		}
		else
		{
			// With a single character there is no gap, so all the padding goes to the remainder
			// and gapWidth stays 0.
			remainder=padding;
		}
	}
	private static int scaleWidth(SpanEntity span,int ratio) throws Exception
	{
		return MathUtil.scale(span.measureTextWidth(),ratio);
	}

	private void applyFormatting() throws Exception
	{
		BorderStyle border=getBorderStyle();
		if(border.equals(BorderStyle.emptyBorder))
		{
			return;
		}
		for(SpanEntity span:this)
		{
			// The start span already has this border spec, so only the other spans get a canonical
			// copy of their format carrying it.
			if(span!=startNode)
			{
				LayoutRunFormat format=LayoutRunFormat.copy(span.getContext());
				format.setBorderSpec(getBorderStyle());
				span.setContext(LayoutRunFormat.canonicalize(format));
			}
		}
	}
	private static SpanEntity findBoundary(SpanEntity start,boolean forward) throws Exception
	{
		SpanEntity current=start;
		int borderId=start.getContext().getBorder().getId();
		SpanEntity last=null;
		while(current!=null)
		{
			// Spans of kind 0 are passed over without ending the range or becoming its boundary.
			if(current.getNodeKind()!=0)
			{
				// A span ends the range when it is not justifiable, or when it lies outside a
				// fit-text cell and its border id differs from the start's.
				if(isBreakNode(current,borderId))
				{
					break;
				}
				else
				{
					last=current;
				}
			}
			if(forward)
			{
				current=(SpanEntity)current.getNext();
			}
			else
			{
				current=(SpanEntity)current.getPrevious();
			}
		}
		// Returns the farthest qualifying span in that direction, or null when the start span
		// itself is a break node.
		return last;
	}
	private static boolean isBreakNode(SpanEntity node,int borderId) throws Exception
	{
		return !(isJustifiable(node.getNodeKind())&&(node.isInFitTextCell()||node.getContext().getBorder().getId()==borderId));
	}
    private static boolean hasJustifiableChild(LineNode cell) throws Exception
    {
        SpanEntity span;

        // Scans the cell's spans in order; a tab found before any justifiable text rules
        // justification out.
        for(span=(SpanEntity)cell.getFirstChild();span!=null;span=(SpanEntity)span.getNextSibling())
        {

            if(span.getNodeKind()!=0)
            {
                if(NodeKinds.isTabKind(span.getNodeKind()))
                    return false;
                if(isJustifiable(span.getNodeKind()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cursor starts null: the first hasNext yields the start span, and later calls step
     * forward until endNode has been returned.
     */
    static final class SpanIterator implements Iterator
	{
		SpanIterator(SpanEntity span,SpanEntity endNode)
		{
			this.startNode=span;
			this.endNode=endNode;
		}
		@Override
		public final boolean hasNext()
		{
			try
			{
				if(current==null)
				{
					current=startNode;
					return true;
				}
				if(current==endNode)
				{
					return false;
				}
				// Skips spans of kind 0; because hasNext moves the cursor, next only returns it
				// and must follow a hasNext call.
				for(current=(SpanEntity)current.getNext();current.getNodeKind()==0;current=(SpanEntity)current.getNext());
				return true;
			}
			catch(Exception s)
			{
				throw new RuntimeException(s);
			}
		}
		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException();
		}
		@Override
		public final Object next()
		{
            return current;
        }
		
		private SpanEntity current;
		private SpanEntity startNode;
		private SpanEntity endNode;
	}
	
	private int width;
	private int ratio;
	private int gapWidth;
	private int remainder;
	private SpanEntity startNode;
	private SpanEntity endNode;

}
