/*
 * Wraps a document part as an item of the layout tree and walks parts and lines, handing each item
 * to a LayoutTreeVisitor. processNodes follows a chain of parts, making a ParagraphLayoutEntity
 * for part type 32 and a RowNode otherwise. After each accept it continues from the entity's
 * nextEntity, so leaving that null ends the walk. processElements builds, for each line with a
 * shape, an entity whose transform comes from the line's bounds and rotation, brackets it with
 * enterRow and leaveRow, and visits each part from the line's start through its end. Offsets come
 * from the source's coordinates divided by 1000 until set explicitly.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

class LayoutEntity {
	DocumentPart nextEntity;
	DocumentPart source;

	LayoutEntity(DocumentPart source) {
		this.source = source;
	}

	void accept(LayoutTreeVisitor visitor) throws Exception {

	}

	long getLength() throws Exception {
		// Packs start and end offsets into one long; setPosition unpacks such a value.
		return FixedPoint.pack(getStartOffset(), getEndOffset());
	}

	void setPosition(long position) {
		int startColumn;
		// The low 32 bits are read as the bits of a float for the start offset; FixedPoint.getY
		// supplies the end offset.
		setStartOffset(Float.intBitsToFloat(startColumn = (int) position));
		setEndOffset(FixedPoint.getY(position));
	}

	float getStartOffset() throws Exception {
		// An explicitly set offset wins; otherwise the source's left is scaled down by 1000, e.g.
		// 12500 gives 12.5.
		if (startOffset != null) {
			return (float) startOffset;
		}
		return source.getLeft() / 1000.0f;
	}

	final void setStartOffset(float value) {
		startOffset = value;
	}

	float getEndOffset() throws Exception {
		if (endOffset != null) {
			return (float) endOffset;
		}
		return source.getTop() / 1000.0f;
	}

	final void setEndOffset(float value) {
		endOffset = value;
	}

	float getRight() throws Exception {
		// Right and bottom return the source's width and height with the same scaling, so getRect
		// is built from position and size.
		return source.getWidth() / 1000.0f;
	}

	float getBottom() throws Exception {
		return source.getHeight() / 1000.0f;
	}

	final RectF getRect() throws Exception {

		return new RectF(getStartOffset(), getEndOffset(), getRight(), getBottom());
	}

	RectF getBounds() throws Exception {
		return bounds;
	}

	final boolean hasBounds() throws Exception {
		// bounds stays RectF.EMPTY unless processElements computed it for a line of shape type
		// 21537.
		return !getBounds().equals(RectF.EMPTY);
	}

	final Transform getMatrix() {
		return matrix;
	}

	final void setMatrix(Transform value) {
		matrix = value;
	}

	static void processNodes(LayoutTreeVisitor visitor, DocumentPart node) throws Exception {
		while (node != null) {
			DocumentPart resolved;
			// A node drawn with its floater is replaced by the next match, and the check repeats
			// on that node before any entity is made.
			if ((resolved = resolveRedirect(node)) != node) {
				node = resolved;
				continue;
			}
			LayoutEntity entity;
			switch (node.getPartType()) {
			case 32:
				entity = new ParagraphLayoutEntity(node);
				break;
			default:
				entity = new RowNode(node);
				break;
			}
			entity.accept(visitor);
			node = entity.nextEntity;
		}
	}

	static void processElements(LayoutTreeVisitor visitor, Iterable<ColumnSource> nodes) throws Exception {
		// A null sequence visits nothing. Lines with no shape, or with shape type 25604, are
		// skipped.
		if (nodes == null) {
			return;
		}
		Iterator<ColumnSource> lines = nodes.iterator();
		while (lines.hasNext()) {
			ColumnSource line = lines.next();
			if (((!line.hasShape()) || (line.getShapeType()) == (25604))) {
				continue;
			}
			LayoutEntity entity = new LayoutEntity(line.getStart());
			entity.matrix = new Transform();
			// The line must be measured before its bounds are read.
			if (!line.isMeasured()) {
				line.measure();
			}
			RectF bounds = com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(line.getBounds(false));
			// Orientation 3 rotates by -90 and shifts down by the height; any other rotated
			// orientation turns by 90 and shifts right by the width. For a 100-wide box that shift
			// is (100, 0). The translation to the box origin is applied after either.
			if (line.getFormat().isRotated()) {
				float angle = (line.getFormat().getOrientation() == 3 ? -90 : 90);
				entity.matrix.rotate(angle, 1);
				if (angle > 0.0F) {
					entity.matrix.translate(bounds.getWidth(), 0.0F, 1);
				} else {
					entity.matrix.translate(0.0F, bounds.getHeight(), 1);
				}
			}
			entity.matrix.translate(bounds.getX(), bounds.getY(), 1);
			if ((line.getShapeType()) == 21537) {
				entity.bounds = computeBounds(line, entity.matrix);
			}
			visitor.enterRow(entity);
			line.getEnd().hasStory();
			line.getStart().hasStory();
			line.getEnd();

			// The walk runs up to the node after the line's end, so the end node itself is
			// visited.
			ElementNode end = ((ElementNode) line.getEnd()).getNextNode();
			ElementNode start = (ElementNode) line.getStart();
			LayoutEntity entity2;
			long position;
			while (start != end) {
				position = com.drarorel.tika.asp.words.internal.NodeUtils
						.toFloatPoint(com.drarorel.tika.asp.words.internal.NodeUtils.makePoint(start.getLeft(), start.getTop()));
				switch ((line.getShapeType())) {
				// Shape type 21595 makes the whole line one RowNode, and setting start to end
				// stops the loop after it.
				case 21595:
					entity2 = new RowNode(start);
					start = end;
					break;
				case 25604:
					throw new IllegalStateException();
				default: {
					ElementNode tail;
					if (start.getPartType() == 32) {
						entity2 = new ParagraphLayoutEntity(start);
						// A paragraph jumps past its owner's last child. A box climbs through row
						// and column to the last child of the column's tail row and resumes after
						// it.
						tail = (ElementNode) start.getOwner().getLastChild();
					} else {
						entity2 = new RowNode(start);
						BoxLayout child = (BoxLayout) start;
						RowBox parent = (RowBox) child.getOwner();
						Column grandParent = (Column) parent.getOwner();
						RowBox greatGrandParent = (RowBox) grandParent.getTail();
						tail = (BoxLayout) greatGrandParent.getLastChild();
					}
					start = tail.getNextNode();
				}
				}
				entity2.setPosition(position);
				entity2.accept(visitor);
			}
			visitor.leaveRow(entity);
		}
	}

	private RectF bounds = RectF.EMPTY;

	private Object startOffset;
	private Object endOffset;
	private Transform matrix;

	private static RectF computeBounds(ColumnSource line, Transform matrix) throws Exception {
		boolean noProof = line.getFormat().isRotated();
		// A leading width of Integer.MIN_VALUE is taken as 0.
		float leadingWidth = (line.getLeadingWidth() == 0x80000000 ? 0 : line.getLeadingWidth() / 1000.0f);
		float hangingIndent = 0;
		float firstLineIndent = 0;
		if (!line.isMeasured()) {
			line.measure();
		}
		RectF bounds = com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(line.getBounds(false));
		RectF boundsRow = com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(line.getContentBounds());
		// Only rotated lines map both rectangles through the matrix and add indents, which
		// requires the line to be a FloatLayoutItem.
		if (noProof) {
			bounds = matrix.transformRect(bounds);
			boundsRow = matrix.transformRect(boundsRow);
			firstLineIndent = ((FloatLayoutItem) line).getFirstLineIndent() / 1000.0f;
			hangingIndent = ((FloatLayoutItem) line).getHangingIndent() / 1000.0f;
		}
		// The result is relative to the line bounds. For example, bounds x 10, content x 15 and
		// first-line indent 2 give x 3. The width grows by both indents before inflating by 0.4
		// and 0.6.
		return RectF.inflate(
				new RectF(boundsRow.getX() - bounds.getX() - firstLineIndent,
						boundsRow.getY() - bounds.getY() + leadingWidth, boundsRow.getWidth() + firstLineIndent + hangingIndent,
						boundsRow.getHeight()),
				0.4F, 0.6F);
	}

	final int getStoryType() {
		return source.getParentNode().getStoryType();
	}

	/** A node laid out in a floater (a frame) is drawn with the floater: the walk goes past it. */
	private static DocumentPart resolveRedirect(DocumentPart node) {
		return node instanceof ElementNode && ((ElementNode) node).getFloater() != null ? ((SpanNavigator) node.getContainer()).nextMatch(node) : node;
	}

	final boolean isFrameLike() {
		return source instanceof ListPart || source instanceof NoteArea || source instanceof ShadingStyleContext;
	}

	static int getCutState(DocumentPart source) {
		// Returns 1 when the container is not a StoryEntity or has no cursor, 3 when the story
		// contains the source, and 2 otherwise.
		StoryEntity story;
		if ((story = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(source.getContainer(),
				StoryEntity.class)) == null || !story.hasCursor()) {
			return 1;
		}
		if (story.contains(source)) {
			return 3;
		}
		return 2;
	}
}
