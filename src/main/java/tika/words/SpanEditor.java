/*
 * Edits the floating or anchored items kept by a layout owner: the paragraph's elements when the
 * owner is root level (part type 1), otherwise the owner's shading cache. collectRuns and
 * computeBounds start from one horizontal run across the layout bounds, cut it around each visible
 * item that meets the area, and track the lowest wrap bottom. refreshItem and collectAffected find
 * child cursors inside a region through checkContainer and queue them in pending. removeOrphans,
 * also reached through applyValue, later gives each queued cursor action 3 and empties the queue.
 * The deferred flag makes flushDeferredChanges run once until endDeferred clears it.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;
import tika.words.internal.Rect2;
import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;
import java.util.Iterator;

final class SpanEditor
{
	SpanEditor(CompositeLayoutEntity owner)
	{this.owner=owner;}

	final CompositeLayoutEntity getOwner()
	{return owner;}

	/**
	 * True only for a part-type-16 owner whose node is a vertical BlockNode; the casts assume such
	 * an owner is a ResizableEntity holding a BlockNode.
	 */
	final boolean isSingleEditable()
	{
		return
			owner.getPartType()==16 &&
			((BlockNode)((ResizableEntity)owner).getNode()).isVertical();
	}

	/**
	 * Returns false while deferred or tracking is on; otherwise it sets deferred, and the flag
	 * stays set even when a non-root owner returns false here. Items are refreshed in order up to
	 * the first one reporting done, then every pending cursor is acted on, so the result is true
	 * exactly when something was queued.
	 */
	final boolean flushDeferredChanges() throws Exception
	{
		if(isDeferredActive()) return false;
		deferred=true;

		isRootLevel();
		if(!isRootLevel()) return false;

		pending.size();
		Iterator iterator=getItems().iterator();
		Builder r;
		while(iterator.hasNext() && !(r=(Builder)iterator.next()).isDone())
			refreshItem(r,false);

		return removeOrphans(null)>0;
	}

	/**
	 * Enabled tracking makes the editor behave as if a deferred window were always open.
	 */
	private boolean isDeferredActive()
	{return deferred || owner.getSettings().isTrackingEnabled();}

	final void endDeferred()
	{deferred=false;}

	/**
	 * Same walk as flushDeferredChanges, without the deferred or root-level gate, and the orphan
	 * count is discarded.
	 */
	final void processAll() throws Exception
	{
		Iterator iterator=getItems().iterator();
		Builder r;
		while(iterator.hasNext() && !(r=(Builder)iterator.next()).isDone())
			refreshItem(r,false);

		removeOrphans(null);
	}

	final ElementList3 getItems()
	{
		return isRootLevel() ? ((ParagraphEntity)owner)
			.getElements() : ((ResizableEntity)owner).getShadingCache();
	}

	/**
	 * While deferred this returns 0. Otherwise it returns the first index matchesKind accepts, or
	 * the count when none match; a non-root owner with states [2,4,3] gives 1.
	 */
	final int findFirstMatch()
	{
		if(isDeferredActive()) return 0;

		for(int i=0; i<getItems().getCount(); i++)
			if(matchesKind(getItems().get(i))) return i;

		return getItems().getCount();
	}

	/**
	 * Pending cursors are acted on only when the list reports that the value was actually removed.
	 */
	final void applyValue(Object value) throws Exception
	{
		if(getItems().remove(value,this)) removeOrphans(null);
	}

	/**
	 * A cursor that lies under boundary is dropped without action, because pending is cleared in
	 * every case; with a null boundary every queued cursor gets action 3.
	 */
	final int removeOrphans(ContainerEntity boundary) throws Exception
	{
		int count=0;
		for(int i=0; i<pending.size(); i++)
		{
			Cursor child=pending.get(i);
			if(!isUnder(child,boundary)) { child.applyAction(3); count++; }
		}

		pending.clear();
		return count;
	}

	//  True when the boundary is reached by walking forward from the
	//  container that holds the child.
	private static boolean isUnder(Cursor child, ContainerEntity boundary)
	{
		if(boundary==null) return false;
		ContainerEntity a=(ContainerEntity)child.findAncestorOfType(2);
		// The walk starts at the ancestor's next part, so a child whose own type-2 ancestor is the
		// boundary is not counted as under it.
		while(a!=null && (a=(ContainerEntity)a.getNextPart())!=boundary) {}
		if(a==boundary) return true;
		return false;
	}

	final void clearPending()
	{
		pending.clear();
	}

	/**
	 * wrapBottom starts at 1073741823 and only falls. bottom is measured from layoutBounds.getY(),
	 * starts at the full height, and is cut back by clipToGaps. Floating items are tested against
	 * the floating band and all others against the main band; the result also records whether any
	 * floating item hit and how many items hit.
	 */
	final LinkLevel collectRuns(Rect2 layoutBounds, int top,
		int height, int floatingTop, int floatingHeight, int gap) throws Exception
	{
		ArrayList runs=new ArrayList();
		CollectionUtil.add(runs,new IntRange(layoutBounds.getX(),layoutBounds.getMaxX()));
		int wrapBottom=1073741823;
		int bottom=layoutBounds.getHeight();
		int left=layoutBounds.getX(),width=layoutBounds.getWidth();
		Region area=new Region(left,top,width,height);
		Region floatingArea=new Region(left,floatingTop,width,floatingHeight);
		boolean flag2=false;
		int count=0;

		for(int i=findFirstMatch(); i<getItems().getCount(); i++)
		{
			Builder r=getItems().get(i);

			r.validate();

			// For non-root owners getLimit is 1073741823, so only the hidden and visible tests can
			// skip an item.
			if(r.isHidden() || !r.isVisible() || r.getBounds().getMinY()>
				getLimit()) continue;
			Region bounds=r.computeRect(layoutBounds.getX(),layoutBounds.getWidth());
			Region[] intersect=NodeUtils.intersect(bounds,r.getStyle().
				isFloating() ? floatingArea : area);

			if(intersect!=null && intersect.length>0)
			{
				RefInt rf=new RefInt(wrapBottom);
				updateMinimum(r,bounds,intersect,rf);
				wrapBottom=rf.get();
				bottom=clipToGaps(runs,layoutBounds.getY(),bottom,intersect,r.getGap(),gap);
				flag2|=r.getStyle().isFloating(); count++;
			}
		}
		return new LinkLevel(runs,layoutBounds.getY(),bottom,wrapBottom,flag2,count);
	}

	/**
	 * A floating item with non-rectangular bounds uses the lowest bottom among its intersection
	 * pieces, and any other item uses its full bottom; pieces ending at 40 and 55 give 55, and a
	 * current value of 50 stays 50.
	 */
	private static void updateMinimum(Builder r, Region bounds,
		Region[] intersect, RefInt bottom)
	{
		int wrapBottom=0;

		if(r.getStyle().isFloating() && !bounds.isRectangular())
		{
			for(Region ex:intersect)
				if(wrapBottom<ex.getMaxY()) wrapBottom=ex.getMaxY();
		}
		else wrapBottom=bounds.getMaxY();
		bottom.set(Math.min(bottom.get(),wrapBottom));
	}

	/**
	 * vGap is height-1, and clipToGaps skips any region whose offset reaches the starting best
	 * (the height), so the d>vGap branch can never fire here. Every counted item therefore splits
	 * runs, and bottom never changes and is not returned.
	 */
	final ShiftableList computeBounds(Rect2 layoutBounds,
		int limit) throws Exception
	{
		Rect2 wrapArea=new Rect2(layoutBounds.getX(),layoutBounds.getY(),layoutBounds.getWidth(),layoutBounds.getHeight());
		int wrapBottom=1073741823;
		Rect2 bounds=Rect2.DEFAULT;
		ArrayList runs=new ArrayList();
		CollectionUtil.add(runs,new IntRange(layoutBounds.getX(),layoutBounds.getMaxX()));
		int bottom=layoutBounds.getHeight();
		int vGap=bottom-1;
		Region area=new Region(layoutBounds);

		// Root-level items must also fit inside a rectangle built from the paragraph's metrics,
		// with the available width capped at limit.
		if(isRootLevel())
		{
			ParagraphEntity p=(ParagraphEntity)owner;
			int width=Math.min(p.getAvailableWidth(false),limit);
			bounds=new Rect2(p.getSpacingBefore(),p.getBaseline(false),
				p.getInnerLeft()-p.getSpacingBefore(),width-p.getBaseline(false));
		}

		for(int i=findFirstMatch(); i<getItems().getCount(); i++)
		{
			Builder r=getItems().get(i);

			r.validate();
			if(r.isHidden() || !r.isVisible()) continue;
			Region bounds2=r.computeRect(area.getX(),area.getWidth());
			Region[] intersect=NodeUtils.intersect(bounds2,area);
			if(intersect==null || intersect.length<=0) continue;
			if(isRootLevel())
				if(!bounds.contains(r.getBounds().getBounds())) continue;

			boolean flag;
			//  Floating items that start inside the area only count while tracking.
			if(r.getStyle().isFloating() && !(bounds2.getY()<wrapArea.getY()))
				flag=owner.getSettings().isTrackingEnabled();
			else flag=true;
			// Non-floating items, and floating items starting above the wrap area, always count.
			if(flag)
			{
				wrapBottom=Math.min(wrapBottom,bounds2.getMaxY());
				bottom=clipToGaps(runs,layoutBounds.getY(),bottom,intersect,r.getGap(),vGap);
			}
		}
		return new ShiftableList(runs,wrapBottom);
	}

	/**
	 * Capacity is twice the count because each item adds at most its top and bottom. Items
	 * spanning 10..30 and 30..50 with boundaries 0 and 50 give [10,30]: 50 fails the strict test
	 * and the repeated 30 collapses.
	 */
	final IntList2 buildBreakPoints(int leftBoundary,
		int rightBoundary) throws Exception
	{
		IntList2 clist=new IntList2(getItems().getCount()<<1);
		for(Builder r:getItems())
		{
			r.validate();
			if(r.isHidden() || !r.isVisible()) continue;
			addIfInside(clist,r.getBounds().getMinY(),leftBoundary,rightBoundary);
			addIfInside(clist,r.getBounds().getMaxY(),leftBoundary,rightBoundary);
		}
		dedupSorted(clist);
		return clist;
	}

	private static void addIfInside(IntList2 clist, int x, int left,
		int right)
	{
		if(left<x && x<right) clist.add(x);
	}

	/**
	 * Walking backward keeps removeAt from shifting entries that have not been compared yet.
	 */
	private static void dedupSorted(IntList2 arr)
	{
		arr.sort();
		for(int i=arr.getCount()-1; i>0; i--)
		{
			if(arr.get(i)==arr.get(i-1)) arr.removeAt(i);
		}
	}

	/**
	 * Elements owned by another paragraph are collected: the last one is reattached to node, the
	 * first one's value is removed, and any shape's container is marked unlinked. Attached
	 * elements of this paragraph are detached instead. The result is true if a foreign element was
	 * found or a marked element was detached.
	 */
	final boolean tryDetach(BranchNode node) throws Exception
	{
		if(node.getPartType()==16) return false;

		ParagraphEntity p=node.findParagraph();
		if(p.getEntries(false)==null) return false;

		Builder switchItem=null,switchTarget=null;
		boolean vdelete=false;

		for(Object o:p.getElements())
		{
			Builder r=(Builder)o;
			if(r.isRemoved() || r.isHidden()) continue;
			boolean flag=p!=r.getOwnerNode().findParagraph();

			if(flag)
			{
				switchTarget=r;
				if(switchItem==null) switchItem=r;

				if(r.getValue() instanceof ShapeEntity)
					((BorderBox)((ShapeEntity)r.getValue()).getContainer()).
						setUnlinked(true);
			}
			else if(r.isAttached())
			{
				detachItem(r);
				if(r.isMarked()) vdelete=true;
			}
		}

		boolean flag=switchItem!=null;
		if(flag)
		{
			attachTo(node,switchTarget);
			applyValue(switchItem.getValue());
		}

		if(!flag && !vdelete) return false;

		return true;
	}

	/**
	 * The item's list is updated with the item before detach runs.
	 */
	private static void detachItem(Builder r)
	{
		r.getEntity().getContainer();
		r.getList().updateItem(r);
		r.detach();
	}

	/**
	 * A part-type-2 node hands the item to the item's own list when it has one; any other node
	 * takes the item itself.
	 */
	static void attachTo(BranchNode node, Builder r)
	{
		BranchNode target=node.getPartType()==2
			&& r.getList()!=null ? r.getList() : node;
		target.updateItem(r);
	}

	/**
	 * At most one item moves per call: the first one not under this owner's type-16 ancestor locks
	 * the owner's container, is inserted into the owner, and then has its value removed.
	 */
	final boolean moveFirstMatch() throws Exception
	{
		isRootLevel();
		ResizableEntity owner2=(ResizableEntity)owner;
		Builder toMove=null;

		for(Builder r:getItems())
		{
			if(toMove!=null) break;
			if(r.getOwnerNode().findAncestorOfType(16)!=owner2)
			{
				owner.getContainer().setLocked(true);
				toMove=r;
				owner2.insertFrom(toMove);
			}
		}

		boolean match=toMove!=null;
		if(match) applyValue(toMove.getValue());

		return match;
	}

	/**
	 * Acts only when the new cell's grandparent is a type-2 container that is last in its row.
	 * Visible items whose owner node is an ancestor of the cell are refreshed with an inflated
	 * region. If none are visible, the first hidden one moves into the previous sibling cell.
	 */
	final void handleSplit(ResizableEntity newCell) throws Exception
	{
		isRootLevel();
		if(newCell.getContainer().getContainer().getPartType()!=2) return;

		ContainerEntity table=(ContainerEntity)newCell.getContainer().getContainer();
		if(!table.isLastInRow()) return;

		Builder cellRef=null;
		boolean hit=false;

		for(Builder r:getItems())
		{
			if(!newCell.hasAncestor(r.getOwnerNode())) continue;
			if(r.isHidden())
			{
				if(cellRef==null) cellRef=r;
				continue;
			}

			r.setDirty(true);
			refreshItem(r,true);
			hit=true;
		}

		if(hit)
		{
			LayoutNode layoutNode=((Container)newCell.getContainer()).getLayoutNode();
			if(layoutNode!=null) table.canBeCell(layoutNode.getOwnerCursor());
			return;
		}

		if(cellRef!=null)
		{
			ResizableEntity newCell2=(ResizableEntity)newCell.getPrevSibling();
			newCell2.insertFrom(cellRef);
			applyValue(cellRef.getValue());
		}
	}

	/**
	 * At root level an item needs state 3 and either an active deferred window or done; at other
	 * levels it needs state 4.
	 */
	final boolean matchesKind(Builder r)
	{
		if(isRootLevel())
			if(r.getState()==3 && (isDeferredActive() ||
				r.isDone())) return true;
			else return false;
		if(r.getState()==4) return true;
		return false;
	}

	/**
	 * Result is the largest content width among kind-25604 items; it starts at 0, so it is 0 with
	 * no such items and never negative.
	 */
	final int maxIndex() throws Exception
	{
		int max=0;
		isRootLevel();

		for(Object o:getItems())
		{
			Builder r=(Builder)o;
			if(r.getKind()!=25604) continue;

			r.isVisible();
			max=Math.max(max,r.getContent().getWidth());
		}

		return max;
	}

	final int pendingCount()
	{return pending.size();}

	/**
	 * When inflated, the item's bounds grow on every side by getTolerance(10) before the search;
	 * any cursors found are only queued in pending.
	 */
	final void refreshItem(Builder r, boolean inflated) throws Exception
	{
		Region limit=r.getBounds();
		if(inflated)
		{
			int gap=CollectionUtil.getTolerance(10);
			limit=limit.inflate(gap,gap,gap,gap);
		}

		Object[] args={r,inflated ? "inflated " : "",inflated ? limit:r.getBounds()};
		if(!isRootLevel()) r.getState();
		collectAffected(limit,null);
	}

	/**
	 * At root level the walk stops right after the container holding exclusions. It skips empty
	 * children and those whose left or top is Integer.MIN_VALUE, and checks only children lying
	 * inside limit. The result is true if any check reports a hit.
	 */
	final boolean collectAffected(Region limit, Cursor exclusions) throws Exception
	{
		boolean rebuild=false;
		if(isRootLevel())
		{
			ParagraphEntity p=(ParagraphEntity)owner;
			ContainerEntity skip=(ContainerEntity)(exclusions!=null ?
				exclusions.findAncestorOfType(2) : null);

			for(ContainerEntity child=(ContainerEntity)p.getFirstChild();
				child!=null; child=child==skip ? null : (ContainerEntity)child.
				getNextPart())
			{
				if(child.isEmpty()) continue;
				boolean checkCont=child.getLeft()!=Integer.MIN_VALUE &&
					child.getTop()!=Integer.MIN_VALUE;

				if(checkCont)
				{
					if(limit.contains(new Rect2(child.getTranslatedOffset(),
						child.getSizeTwips())))
						rebuild|=checkContainer(child,limit,exclusions);
				}
				else if(child.getLeft()==Integer.MIN_VALUE) child.getTop();
			}
		}
		else
		rebuild|=checkContainer(owner,limit,exclusions);

		return rebuild;
	}

	private boolean isRootLevel() {return owner.getPartType()==1;}

	final int getLimit() throws Exception
	{
		return isRootLevel() ? ((ParagraphEntity)owner).
			getAvailableWidth(false) : 1073741823;
	}

	/**
	 * A child lying wholly inside one intersection piece is queued and sets state to 1. Reaching
	 * exclusions before any hit sets state to -1, and later hits cannot lift it. In that case the
	 * result depends on whether exclusions' range ends below limit's top.
	 */
	private boolean checkContainer(CompositeLayoutEntity owner,
		Region limit, Cursor exclusions) throws Exception
	{
		Rect2 inner=offsetRange(owner,new Rect2(owner.getSpacingBefore(),
			owner.getSpacingAfter(),owner.getInnerStart(),
			1073741823));

		Region[] intersection=NodeUtils.intersect(limit,new Region(inner));
		int state=0;

		for(Cursor child=owner.getFirstChild(); child!=null; child=child.
			getNextPart())
		{
			if(NodeUtils.isSkipped(child)) continue;
			if(!child.isFlagged() || isHiddenMark(child)) continue;

			Rect2 newRange=rangeOf(child,owner);
			if(intersection!=null)
			{
				for(Region t:intersection)
				{
					if(!t.contains(newRange)) continue;
					Object[] args={child,newRange.getMinX(),newRange.getMinY(),newRange.getMaxX(),newRange.getMaxY(),t};
					CollectionUtil.add(pending,child);
					if(state>=0) state=1;
					break;
				}
			}
			if(child==exclusions && state<=0) state=-1;
		}

		if(state<0)
		{
			Rect2 newRange=rangeOf(exclusions,owner);
			if(newRange.getMaxY()>limit.getY()) state=1;
		}
		if(state>0) return true;

		return false;
	}

	static boolean isHiddenMark(Cursor child) throws Exception
	{
		// Only part-type-32 borders qualify: a suppressed one always does, any other only through
		// isSpecialField.
		if(child.getPartType()!=32) return false;
		BorderBox border=(BorderBox)child;
		if(border.isSuppressed()) return true;
		return isSpecialField(border);
	}

	/**
	 * True only for a border that is both head and tail of a type-2 container that heads its row,
	 * whose chain root has a column count other than 1, and whose resolved type code is 21858.
	 */
	private static boolean isSpecialField(BorderBox border) throws Exception
	{
		if(border.getContainer().getPartType()!=2) return false;

		ContainerEntity contents=(ContainerEntity)border.getContainer();
		if(!border.isContainerHead() || !border.isContainerTail()) return false;

		if(((ColumnSettings)((ChainRoot)contents.getChainRoot()).
			getProperties()).getColumnsCount()==1) return false;

		if(!contents.isRowHead()) return false;

		if(border.resolve(true,true).getTypeCode()==21858)
			return true;
		return false;
	}

	private Rect2 rangeOf(Cursor child, CompositeLayoutEntity owner) throws Exception
	{
		int ascent;

		switch(child.getPartType())
		{
			case 8:
				Container booster=(Container)child;
				if(booster.isOpen())
				{
					ascent=child.getTop()-((Binding)((ElementHolder)
						booster.getHolderNode()).getBinding()).getIndentation();
				}
				else ascent=child.getTop();
				break;
			case 32:
				ascent=NodeUtils.measureBorder((BorderBox)child);
				break;
			default:
				ascent=child.getTop();
				break;
		}

		// descent is what was subtracted from top: with top 100 and indentation 20, ascent is 80
		// and descent 20, so the range starts 20 higher and is 20 taller, keeping its bottom.
		// Other cases give descent 0.
		int descent=child.getTop()-ascent;
		return offsetRange(owner,new Rect2(owner.getSpacingBefore(),
			owner.getSpacingAfter()+ascent,owner.getInnerStart(),child.getHeight()+descent));
	}

	//  The offset packs x in the low and y in the high 32 bits.
	private Rect2 offsetRange(CompositeLayoutEntity owner, Rect2 rect)
		throws Exception
	{
		// Non-root rectangles stay in owner-local coordinates. An offset of (3L<<32)|7 shifts a
		// root rectangle by 7 in x and 3 in y.
		if(!isRootLevel()) return rect;
		long offset=owner.getTranslatedOffset();
		return new Rect2(rect.getX()+(int)offset,rect.getY()+
			(int)(offset>>32),rect.getWidth(),rect.getHeight());
	}

	/**
	 * d is the region's top relative to min, and regions at or beyond the current best are
	 * ignored. An x-overlapping region further than vGap down lowers best to d; a nearer one
	 * splits the run. j moves by the split's change in run count, so an inserted right piece is
	 * not rescanned and a removed run does not skip its successor.
	 */
	private static int clipToGaps(ArrayList<IntRange> runs, int min,
		int max, Region[] exclude, int hGap, int vGap)
	{
		int best=max;
		for(Region s:exclude)
		for(int j=0; j<runs.size(); j++)
		{
			IntRange run=runs.get(j);
			int d=s.getY()-min;
			if(d>=best) continue;
			boolean doRange=s.getMaxX()>run.getStartIndex() &&
				run.getEndIndex()>s.getX();

			if(!doRange) continue;

			if(d>vGap)
			{
				if(d<best) best=d;
			}
			else
				j+=splitSegment(runs,j,s.getX(),s.getMaxX(),hGap);
		}

		return best;
	}

	//  Returns the change in the number of runs.
	private static int splitSegment(ArrayList<IntRange> runs, int i,
		int xRange,int xRange2, int hGap)
	{
		IntRange r2=runs.get(i);
		if(r2.getEndIndex()<=xRange || xRange2<=r2.getStartIndex()) return 0;

		IntRange left=IntRange.EMPTY;
		int leftSpace=xRange-r2.getStartIndex();
		if(leftSpace>hGap)
			left=new IntRange(r2.getStartIndex(),xRange);

		IntRange right=IntRange.EMPTY;
		int rightSpace=r2.getEndIndex()-xRange2;
		if(rightSpace>hGap)
			right=new IntRange(xRange2,r2.getEndIndex());

		int state;
		if(left.isEmpty() && right.isEmpty()) { runs.remove(i); state=-1; }
		else if(!left.isEmpty() && !right.isEmpty()) { runs.set(i,left); runs.add(i+1,right); state=1; }
		else
		{
			runs.set(i,left.isEmpty() ? right : left);
			runs.get(i).isEmpty();
			state=0;
		}
		return state;
	}

	/**
	 * Filled by checkContainer and emptied only by removeOrphans or clearPending.
	 */
	private ArrayList<Cursor> pending=new ArrayList<Cursor>();
	private CompositeLayoutEntity owner;
	/**
	 * Set by flushDeferredChanges and cleared only by endDeferred.
	 */
	private boolean deferred;
}
