/*
 * Splits a drawing canvas in two by a bit mask: the visitor collects every block whose index
 * shares a bit with the mask as matched, and every other visited node kind as other. splitByMask
 * then detaches the matched blocks, copies the remaining tree as the first result, strips the
 * other nodes from the original and appends the matched blocks back to their parents, so the
 * original object becomes the second result.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.Annotation;
import com.drarorel.tika.asp.words.internal.BookmarkName;
import com.drarorel.tika.asp.words.internal.CompositeNode2;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DrawingRun;
import com.drarorel.tika.asp.words.internal.FieldEnd;
import com.drarorel.tika.asp.words.internal.FieldStart;
import com.drarorel.tika.asp.words.internal.Heading;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageUtil;
import com.drarorel.tika.asp.words.internal.LabelNode;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.ValueNode;

final class ContentFilter extends ImageUtil
{
	// The first entry holds the content without the matching nodes, the second one the matching nodes only.
	static DrawCanvas[] splitByMask(DrawCanvas source, int mask) throws Exception
	{
		ContentFilter splitter;
		splitter = new ContentFilter(mask);
		
		source.accept(splitter);
		
		DrawCanvas[] collections;
		collections = new DrawCanvas[2];
		
		// With no matches, the source is returned unchanged as the first entry, the second is
		// null, and no copy is made.
		if (splitter.matchedItems.size() == 0)
		{
			collections[0] = source;
			collections[1] = null;
		}
		else
		{
			CompositeNode2[] parts;
			Drawable part;
			parts = new CompositeNode2[splitter.matchedItems.size()];
			
			for (int i = 0; i < splitter.matchedItems.size(); i++)
			{
				part = splitter.matchedItems.get(i);
				// Each parent is recorded so the node can be put back after the copy.
				parts[i] = part.getParent();
				parts[i].removeAt(parts[i].indexOf(part));
			}
			
			// Copying after the matched nodes are out keeps them out of the first entry; the copy
			// must happen before detachAll, which removes all other nodes from the original.
			collections[0] = (DrawCanvas) source.copy();
			detachAll(splitter.otherItems);
			
			for (int i = 0; i < splitter.matchedItems.size(); i++)
				parts[i].append(splitter.matchedItems.get(i));
			
			collections[1] = source;
		}
		
		return collections;
	}
	
	private static void detachAll(ArrayList<Drawable> items)
	{
		Drawable item;
		int index;
		
		for (Drawable value : items)
		{
			item = value;
			
			// Nodes without a parent are skipped, as are nodes their parent no longer lists.
			if (item == null || item.getParent() == null)
				continue;
			
			if ((index = item.getParent().indexOf(item)) < 0)
				continue;
			
			item.getParent().removeAt(index);
		}
	}
	
	@Override
	public final boolean visitBlock(ValueNode run)
	{
		// Example: mask 6 (binary 110) matches a block with index 4 or 3 but not 1 or 8.
		if ((this.mask & run.getIndex()) != 0)
		{
			NodeUtils.add(this.matchedItems, run);
			return false;
		}
		else
			return true;
	}
	
	@Override
	public final void visitRun(BookmarkName run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitMath(DrawingRun run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitNote(LabelNode run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitFieldEnd(FieldEnd run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitField(FieldStart run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitAnnotation(Annotation run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitRow(ImageCanvasSource run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitHeading(Heading run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	@Override
	public final void visitTable(ShapeNode run)
	{
		NodeUtils.add(this.otherItems, run);
	}
	
	private ContentFilter(int mask)
	{
		this.otherItems = new ArrayList<Drawable>();
		this.matchedItems = new ArrayList<Drawable>();
		
		this.mask = mask;
	}
	
	private ArrayList<Drawable> otherItems;
	
	private ArrayList<Drawable> matchedItems;
	
	private int mask;
}
