/*
 * Lays out the runs of a row and computes the rectangles a comment span covers. processElement
 * visits one ParagraphLayout3 per distinct run owner between exitRun and enterRun calls.
 * getRunRects clamps either span end that lies outside the placer's paragraph to a boundary found
 * through findBoundary and findNeighbor, builds one rectangle per border box, then inserts
 * rectangles for marked runs in following cells. Positions are packed longs with x in the low and
 * y in the high 32 bits.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ItemList;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;
import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;

final class RowLayout extends ShapeLayout5 {
	RowLayout(LayoutEntityList entity) {
		super(entity);
	}

	@Override
	final void processElement(ElementVisitor2 visitor) throws Exception {
		visitor.exitRun(this);
		BorderBox prevRun = null;

		LayoutEntityList list = (LayoutEntityList)element;
		RunIterator runs = new RunIterator(list);
		while (runs.moveNext() && runs.getCurrentRun() != list.getSection()) {
			if (prevRun != null) {
				// runs sharing the owner of the last visited run are skipped
				if ((LineOwner)runs.getCurrentRun().getParent() == (LineOwner)prevRun.getParent()) {
					continue;
				}
			}
			prevRun = runs.getCurrentRun();
			ParagraphLayout3 paragraph = new ParagraphLayout3(runs.getCurrentRun());
			// Packs the run's left edge as x and the iterator's current position as y.
			paragraph.setPosition(
				CollectionUtil.toPoint(CollectionUtil.packLong(
				    runs.getCurrentRun().getLeft(), runs.getCurrentPosition())));
			paragraph.accept(visitor);
		}
		visitor.enterRun(this);
	}

	@Override
	final Rect getShapeRect() throws Exception {
		return new Rect(0.0f, 0.0f, getRight(), getBottom());
	}

	final ItemList getRunRects(BalloonPlacer placer) throws Exception {
		CommentEntity info = getRunInfo();
		SpanEntity left = info.getFirstSpan();
		SpanEntity right = info.getLastSpan();

		// A span with no first span is drawn as one rectangle for its container box.
		if (left == null) {
			return buildSingleRun(info);
		}

		ParagraphEntity section1 = left.findSection();
	    // An end outside the placer's paragraph is replaced by the first span found searching
	    // forward; the right end below searches backward.
	    if (section1 != (ParagraphEntity)placer.element) {
			left = findBoundary(placer, true);
		}

		info.getLastSpan();
		ParagraphEntity section2 = right.findSection();
		if (section2 != (ParagraphEntity)placer.element) {
			right = findBoundary(placer, false);
		}

		left.findSection();
		right.findSection();

		ItemList rects = new ItemList();
		rects.addAll(buildRects(left, right));

		ArrayList<Container> others = findRuns(info.getFirstSpan(), placer);
		if (others != null) {
			if (others.size() > 0) {
				ItemList moreRects = buildRunRects(info.getFirstSpan(), others);
				rects.getCount();
				// The extra rectangles go before the last one, so [A, B, C] plus [X] becomes [A,
				// B, X, C].
				rects.insertAll(rects.getCount() - 1, moreRects);
			}
		}

		return rects;
	}

	/**
	 * Uses the container box's position and height; with a leading gap inside a table,
	 * adjustOffset may replace both, returning the position and passing the height back through
	 * the RefInt.
	 */
	private ItemList buildSingleRun(CommentEntity info) throws Exception {
		BorderBox box = (BorderBox) info.getContainer();
		int height = box.getHeightValue();
		long pos = getPosition(info);

		ResizableEntity root = box.findTable();
		if (info.hasLeadingGap()) {
			if (root != null) {
				RefInt hRef = new RefInt(height);
				pos = adjustOffset(pos, box, root, hRef);
				height = hRef.get();
			}
		}

		return new ItemList(new Rect[] {
			CollectionUtil.toRect(new Rect2((int)pos, (int)(pos >> 32), info.getWidth(), height)) });
	}

	private long adjustOffset(long pos, BorderBox box, ResizableEntity floater, RefInt hRef) throws Exception {
		TableCellNode row = (TableCellNode)floater.getParent();
		ElementHolder rowHolder = (ElementHolder)row.getParent();
		RowProperties properties = rowHolder.getCellFormat();

		// Only a hidden row format changes anything; otherwise position and height stay as given.
		if (!properties.isHidden()) {
			return pos;
		}

		box = BorderBox.resolveBox(box);
		// Outside part type 16, only the height is taken from the resolved box.
		if (box.getContainer().getPartType() != 16) {
			hRef.set(box.getHeightValue());
			return pos;
		}

		Binding current = (Binding)rowHolder.getParent();
		if (current.isMerged()) {
			if (box.getContainer().getParent() == current.getParent()) {
				hRef.set(box.getHeight());
				return getPosition(box);
			}
		}

		ResizableEntity rowEntity = (ResizableEntity)box.getContainer();
		long someBit = getPosition((Container)rowEntity.getContainer());

		int left;
		// x comes from the enclosing cell's left edge when the binding is neither enabled nor
		// merged, else from the container position; y comes from the container position in both
		// cases.
		if (!current.getProps().isEnabled() && !current.isMerged()) {
			left = ((TableCell)box.findAncestorOfType(2)).getLeft();
		} else {
			left = (int)someBit;
		}

		hRef.set(box.getContainer().getHeight());

		Binding prev = (Binding)((ElementHolder)((TableCellNode)box.getContainer().getParent()).getParent()).getParent();
		if (prev != null) {
			// Height collapses to zero when the current owner's format is hidden and the box lies
			// under a different binding.
			if (((ElementHolder)current.getOwnerHolder()).getCellFormat().isHidden()) {
				if (prev != current) {
					hRef.set(0);
				}
			}
		}

		return CollectionUtil.packLong(left, (int)(someBit >> 32));
	}

	/**
	 * True when there is no last span or the last span lies in the placer's paragraph.
	 */
	final boolean isFirstRun(BalloonPlacer placer) {
		CommentEntity info = getRunInfo();
		if (info.getLastSpan() == null) {
			return true;
		}
		ParagraphEntity section1 = info.getLastSpan().findSection();
		if (section1 == (ParagraphEntity)placer.element) {
			return true;
		}
		return false;
	}

	final boolean isLastRun(BalloonPlacer placer) {
		CommentEntity info = getRunInfo();
		if (info.getFirstSpan() == null) {
			return true;
		}
		ParagraphEntity section = info.getFirstSpan().findSection();
		return section == (ParagraphEntity)placer.element;
	}

	final boolean hasTrailingGap() {
		CommentEntity info = getRunInfo();
		return info.hasTrailingGap();
	}

	final boolean hasLeadingGap() {
		CommentEntity info = getRunInfo();
		return info.hasLeadingGap();
	}

	private CommentEntity getRunInfo() {
		return ((CommentsPart)element.getParent()).getCommentsNode();
	}

	private ItemList buildRunRects(SpanEntity start, ArrayList<Container> runs) throws Exception {
		if (runs != null) {
			runs.size();
		}

		ItemList rects = new ItemList();
		// Walks border boxes from the start span's box along getNextBorder until null, adding one
		// rectangle per collected run for each box.
		for (BorderBox box = (BorderBox)start.getContainer(); box != null; box = box.getNextBorder()) {
			SpanEntity endSpan = box.getFirstChild() != null ? (SpanEntity)box.getLastChild() : null;
			int lastSpanType = ((SpanEntity)box.getLastChild()).getTypeCode();
			// Boxes ending in span type 21586 or 21595 add no rectangles.
			if (lastSpanType == 21586) {
				continue;
			}
			if (lastSpanType == 21595) {
				continue;
			}

			Container root = (Container)((ResizableEntity)box.getContainer()).getContainer();
			// Stops at the first box whose root is not in a cell group, keeping the rectangles
			// already built.
			if (!((ElementHolder)root.getParent()).isCellGroup()) {
				return rects;
			}

			long pos = getPosition(root);
			long pos2 = getPosition(runs.get(0));
			int i = ((Binding)((ElementHolder)root.getParent()).getParent()).getColumnIndex();

			SpanEntity spanStart = box == start.getContainer() ? start : (SpanEntity)box.getFirstChild();
			long spanStartPos = getPosition(spanStart);
			// y is the first run's y minus the column index plus the span's offset below its root;
			// e.g. run y 800, index 2, span y 1050 and root y 1000 give 848.
			int baseY = (int)(pos2 >> 32) - i + ((int)(spanStartPos >> 32) - (int)(pos >> 32));

			for (Container run : runs) {
				// Each run shifts the span's x by its offset from the root; all the rectangles
				// share the span's height and a width from the span start to the box's last
				// child's right edge.
				int offs = (int)run.getTranslatedOffset() - (int)pos;
				rects.add(CollectionUtil.toRect(new Rect2(
					(int)spanStartPos + offs, baseY,
					((SpanEntity)box.getLastChild()).getRight() - spanStart.getLeft(),
					spanStart.getHeight())));
			}
		}
		return rects;
	}

	/**
	 * Returns null when the span is not in a table or that table's body is not a cell group.
	 * Otherwise it collects marked first-child runs of later sibling cells in the placer's
	 * paragraph, stopping at a cell whose first child is not a Container or belongs to another
	 * binding.
	 */
	private static ArrayList<Container> findRuns(SpanEntity start, BalloonPlacer placer) {
		ResizableEntity floater = start.findTable();
		if (floater != null) {
			ElementHolder body = (ElementHolder)((Container)floater.getContainer()).getParent();
			if (body.isCellGroup()) {
				TableCell cell = (TableCell)((Container)floater.getContainer()).findAncestorOfType(2);
				ArrayList<Container> runs = new ArrayList<Container>();
				while ((cell = (TableCell)cell.getNextSibling()) != null) {
					ParagraphEntity post = (ParagraphEntity)cell.getContainer();
					if (post != (ParagraphEntity)placer.element) {
						continue;
					}
					Container run = CollectionUtil.castNode((LayoutNode2)cell.getFirstChild(), Container.class);
					if (run == null) {
						break;
					}
					ElementHolder runBody = (ElementHolder)run.getParent();
					if ((Binding)runBody.getParent() != (Binding)body.getParent()) {
						break;
					}
					if (run.isMarked()) {
						CollectionUtil.addItem(runs, run);
					}
				}
				return runs;
			}
		}
		return null;
	}

	private ItemList buildRects(SpanEntity start, SpanEntity end) throws Exception {
		ItemList rects = new ItemList();
		for (BorderBox box = (BorderBox)start.getContainer(); box != null; box = box.getNextBorder()) {
			SpanEntity endSpan = box.getFirstChild() != null ? (SpanEntity)box.getLastChild() : null;
			int lastSpanType = ((SpanEntity)box.getLastChild()).getTypeCode();
			// Boxes ending in those span types are skipped, but the end check below still runs, so
			// the walk stops at the end span's box.
			if (lastSpanType != 21586 && lastSpanType != 21595) {
				SpanEntity startSpan = box == start.getContainer() ? start : (SpanEntity)box.getFirstChild();
				endSpan = box == end.getContainer() ? end : (SpanEntity)box.getLastChild();
				long pos = getPosition(startSpan);
				rects.add(CollectionUtil.toRect(new Rect2((int)pos, (int)(pos >> 32),
				    endSpan.getRight() - startSpan.getLeft(), startSpan.getHeight())));
			}
			if (box == end.getContainer()) {
				break;
			}
		}
		return rects;
	}

	private SpanEntity findBoundary(BalloonPlacer placer, boolean forward) throws Exception {
		// Defaults to the paragraph's first or last cell, replaced by a neighbor of the span's
		// table entity when one exists.
		BlockContainer start = forward ? (TableCell)((ParagraphEntity)placer.element).getFirstChild() :
									(TableCell)((ParagraphEntity)placer.element).getLastChild();

		ResizableEntity floater = forward ? getRunInfo().getFirstSpan().findTable() :
											getRunInfo().getLastSpan().findTable();
		if (floater != null) {
			ResizableEntity neigh = findNeighbor(placer, floater, forward);
			if (neigh != null) {
				start = neigh;
			}
		}

		BorderBox box = start.findNodeByKind(forward, true);
		return forward ? (SpanEntity)box.getFirstChild() : (SpanEntity)box.getLastChild();
	}

	/**
	 * Steps through siblings in the given direction. At the end of a merged binding it climbs to
	 * the enclosing container; otherwise it moves to the next or previous row cell's start or end
	 * child, returning null when none remains. Floating entities and those outside the placer's
	 * paragraph are skipped, and empty parts are passed over.
	 */
	private static ResizableEntity findNeighbor(BalloonPlacer placer, ResizableEntity root, boolean forward) {
		ResizableEntity current = root;
		while (true) {
			ResizableEntity previous = current;
			current = forward ? (ResizableEntity)current.getNextSibling() : (ResizableEntity)current.getPrevSibling();
			if (current == null) {
				Binding binding = (Binding)((ElementHolder)((TableCellNode)previous.getParent()).getParent()).getParent();
				if (binding.isMerged()) {
					current = (ResizableEntity)((Container)previous.getContainer()).getContainer();
					continue;
				}

				TableCellNode cell = forward ? ((TableCellNode)previous.getParent()).getNextRowCell() :
								 ((TableCellNode)previous.getParent()).getPreviousRowCell();
				if (cell == null) {
					return null;
				}
				current = forward ? cell.getStartChild() : cell.getEndChild();
			}
			if (current.isFloating()) {
				continue;
			}
			ParagraphEntity post = current.findSection();
			if (post != (ParagraphEntity)placer.element) {
				continue;
			}
			while (current.isEmpty()) {
				current = forward ? (ResizableEntity)current.getNextPart() : (ResizableEntity)current.getPrevPart();
			}
			return current;
		}
	}

	// x is held in the low and y in the high 32 bits of the result
	private static long getPosition(Cursor e) throws Exception {
		return Cursor.translate(e, 0L, 1, true, false);
	}
}
