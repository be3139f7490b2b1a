package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.SparseArray;
import tika.words.internal.StringUtil;
import tika.words.internal.TextUtil;
import java.util.Iterator;

/** 	Represents an object that contains a TextFrame and other shape properties of a shape. */
public class TextBox {
	/**
	 * Gets or sets a value that specifies the internal left margin for
	 * TextFrame.
	 */
	public double getInternalMarginLeft() {
		return shape.getShapeProps().getInternalMarginLeft();
	}

	public void setInternalMarginLeft(double value) {
		shape.getShapeProps().setInternalMarginLeft(value);
	}

	/**
	 * Gets or sets a value that specifies the internal right margin for
	 * TextFrame.
	 */
	public double getInternalMarginRight() {
		return shape.getShapeProps().getInternalMarginRight();
	}

	public void setInternalMarginRight(double value) {
		shape.getShapeProps().setInternalMarginRight(value);
	}

	/**
	 * Gets or sets a value that specifies the internal top margin for
	 * TextFrame.
	 */
	public double getInternalMarginTop() {
		return shape.getShapeProps().getInternalMarginTop();
	}

	public void setInternalMarginTop(double value) {
		shape.getShapeProps().setInternalMarginTop(value);
	}

	/**
	 * Gets or sets a value that specifies the internal bottom margin for
	 * TextFrame.
	 */
	public double getInternalMarginBottom() {
		return shape.getShapeProps().getInternalMarginBottom();
	}

	public void setInternalMarginBottom(double value) {
		shape.getShapeProps().setInternalMarginBottom(value);
	}

	/** 	<p>Determines whether to resize shape to fit its text.</p> */
	public boolean getFitShapeToText() {
		return shape.getShapeProps().getFitShapeToText();
	}

	public void setFitShapeToText(boolean value) {
		shape.getShapeProps().setFitShapeToText(value);
	}

	/**
	 * Specifies the flow of text within this shape.
	 */
	public int getLayoutFlow() {
		return shape.getShapeProps().getLayoutFlow();
	}

	public void setLayoutFlow(int value) {
		shape.getShapeProps().setLayoutFlow(value);
	}

	/** 	<p>Specifies how text wraps inside this shape.</p> */
	public int getTextBoxWrapMode() {
		return shape.getShapeProps().getTextBoxWrapMode();
	}

	public void setTextBoxWrapMode(int value) {
		shape.getShapeProps().setTextBoxWrapMode(value);
	}

	/**
	 * Gets or sets the vertical alignment of the text.
	 */
	public int getVerticalAnchor() {
		return this.readAnchor();
	}

	/**
	 * Only TOP, MIDDLE and BOTTOM are stored; every other value, including the centered and
	 * baseline anchors, is written as TOP.
	 */
	public void setVerticalAnchor(int value) {
		switch (value) {
		case tika.words.TextBoxAnchor.TOP:
		case tika.words.TextBoxAnchor.MIDDLE:
		case tika.words.TextBoxAnchor.BOTTOM:
			this.writeAnchor(value);
			break;
		default:
			this.writeAnchor(tika.words.TextBoxAnchor.TOP);
			break;
		}
	}

	/**
	 * Checks whether the given textbox can be linked as the target of this textbox.
	 */
	public boolean isValidLinkTarget(TextBox target) {
		return StringUtil.isNullOrEmpty(this.validateLinkTarget(target));
	}

	/**
	 * Gets the textbox from the next shape where the text flows when it overflows the size of this textbox.
	 * @return If there is no successor, returns null.
	 */
	public TextBox getNext() {
		// The cached successor is reused only while it still links from this box. Otherwise every
		// shape in the document is scanned and the first match is kept, or null if none matches.
		if (!isChainedPair(this, this.nextBox)) {
			nextBox = null;

			ShapeCollection shapes = new ShapeCollection(shape.getDocument());

			for (Iterator it = shapes.iterator(); it.hasNext();) {
				Shape shp = (Shape) it.next();

				if (isSameLinkTarget(this.shape, shp)) {
					this.nextBox = shp.getTextBox();
					break;
				}
			}
		}

		return nextBox;
	}

	public void setNext(TextBox value) throws Exception {
		if (value == null) {
			breakForwardLink();
		} else {
			linkForward(value);
		}
	}

	/**
	 * Returns textbox from the previous shape from which text flows to this textbox when it overflows.
	 * <p>Please note that it can be determined only if the previous shape is in the same document.</p>
	 * @return If there is no predecessor, returns null. 
	 */
	public TextBox getPrevious() {
		// Same cache-then-scan rule as getNext, testing each shape as the predecessor of this one.
		if (!isChainedPair(this.previousBox, this)) {
			previousBox = null;

			ShapeCollection shapes = new ShapeCollection(this.shape.getDocument());

			for (Iterator it = shapes.iterator(); it.hasNext();) {
				Shape shp = (Shape) it.next();
				if (isSameLinkTarget(shp, this.shape)) {
					this.previousBox = shp.getTextBox();
					break;
				}
			}
		}

		return this.previousBox;
	}

	/**
	 * Breaks the link between two textboxes.
	 */
	public void breakForwardLink() throws Exception {
		// Markup language 0 links boxes through story offsets and depth indexes; other markup
		// keeps the link in shape attribute 138.
		if (this.shape.getMarkupLanguage() == 0) {
			verifyBreakParity();
		} else	{
			this.shape.removeShapeAttr(138);
		}
	}

	/**
	 * Gets a parent shape of this textbox.
	 */
	public Shape getParent() {
		return shape;
	}

	private Shape shape;

	TextBox(Shape parent) {
		shape = parent;
	}

	private TextBox nextBox, previousBox;

	final int readAnchor() {
		return shape.getShapeProps().getTextAnchor();
	}

	final void writeAnchor(int value) {
		shape.getShapeProps().setTextAnchor(value);
	}

	/**
	 * Splits the chain holding this shape into the part up to and including it and the part after
	 * it, each renumbered as its own chain.
	 */
	private void verifyBreakParity() throws Exception {
		SparseArray<ShapeBase> positions = new SparseArray<ShapeBase>();

		int mainStoryOffset = shape.getLeftOffset() > 0 ? shape.getLeftOffset() : shape.getTopOffset();

		// A shape with neither offset set is in no chain and has no link to break.
		if (mainStoryOffset <= 0) {
			return;
		}

		ShapeCollection shapes = new ShapeCollection(shape.getDocument());
		for (Iterator it = shapes.iterator(); it.hasNext();) {
			Shape shp = (Shape) it.next();

			// The head is keyed 0 and followers by their depth, so positions holds the chain in
			// order.
			if (shp.getTopOffset() == mainStoryOffset || shp.getLeftOffset() == mainStoryOffset) {
				positions.put(shp.getLeftOffset() > 0 ? 0 : shp.getDepthIndex(), shp);
			}
		}

		int currentIndex = shape.getLeftOffset() > 0 ? 0 : shape.getDepthIndex();

		// A lone shape has no link to break.
		if (positions.getCount() <= 1) {
			return;
		}

		// Example: four linked boxes with this one at index 1 become chains 0–1 and 2–3, each with
		// a fresh story id.
		assignChainShapes(positions, 0, currentIndex);
		if (currentIndex + 1 <= positions.getCount() - 1) {
			assignChainShapes(positions, currentIndex + 1, positions.getCount() - 1);
		}

		shape.removeShapeAttr(138);

		// Linked boxes whose first child shape has a text box are unlinked at that level too.
		Shape nextChild = (Shape) shape.getFirstChildShape();
		if (nextChild != null) {
			nextChild.getTextBox().breakForwardLink();
		}
	}

	private void assignChainShapes(SparseArray<ShapeBase> chain, int start, int end) throws Exception {
		// A one-shape part is left unlinked, with both offsets and the depth cleared to 0.
		if (start == end) {
			ShapeBase item = chain.get(start);

			item.setLeftOffset(0);
			item.setTopOffset(0);
			item.setDepthIndex(0);

			return;
		}

		// The head carries the new id in its left offset; followers carry it in their top offset
		// with depth 1, 2, 3 in order.
		int randomStoryType = this.shape.getDocument().generateTextBoxStoryId();

		ShapeBase mainItem = chain.get(start);
		mainItem.setLeftOffset(randomStoryType);
		mainItem.setTopOffset(0);
		mainItem.setDepthIndex(0);

		// The head gets an empty paragraph so it can still hold the chain's text.
		if (!mainItem.hasChildNodes()) {
			mainItem.appendChild(new Paragraph(this.shape.getDocument()));
		}

		for (int i = 1; i <= end - start; i++) {
			ShapeBase currentItem = chain.get(start + i);

			currentItem.setLeftOffset(0);
			currentItem.setTopOffset(randomStoryType);
			currentItem.setDepthIndex(i);
		}
	}

	/**
	 * False when either side is null.
	 */
	private static boolean isChainedPair(TextBox left, TextBox right) {
		return !CollectionUtil.isEitherNull(left, right) && isSameLinkTarget(left.getParent(), right.getParent());
	}

	static boolean isSameLinkTarget(Shape left, Shape right) {
		if (left.getMarkupLanguage() != right.getMarkupLanguage()) {
			return false;
		}

		// A shape with no document skips this check.
		if (left.getDocument() != null && left.getDocument() != right.getDocument()) {
			return false;
		}

		if (left.getMarkupLanguage() == 0) {
			int leftPos = left.getLeftOffset();
			int topPos = left.getTopOffset();

			// A shape with neither offset set heads no chain and is linked to nothing.
			if (leftPos <= 0 && topPos <= 0) {
				return false;
			}

			int mainStoryOffset = leftPos > 0 ? leftPos : topPos;
			// A head (left offset set) is followed by depth 1; a follower at depth d is followed
			// by depth d + 1 in the same story.
			int paritySearchDepth = leftPos > 0 ? 1 : left.getDepthIndex() + 1;

			return right.getTopOffset() == mainStoryOffset && right.getDepthIndex() == paritySearchDepth;
		} else	{
			// Outside markup language 0, the value read by getLineColor holds the target shape's
			// id.
			return left.getLineColor() == right.getId();
		}
	}

	private void linkForward(TextBox target) throws Exception {
		// Validation runs first, so a rejected target throws IllegalArgumentException before any
		// shape is changed.
		String errorMessage = validateLinkTarget(target);

		if (TextUtil.isNotNullOrEmpty(errorMessage)) {
			throw new IllegalArgumentException(errorMessage);
		}

		Shape source = this.shape;
		Shape destination = target.getParent();

		if (source.getMarkupLanguage() == 0) {
			int sourceStoryOffset = shape.getLeftOffset();
			int destinationStoryOffset = shape.getTopOffset();

			// A head passes its story to the target at depth 1, and a follower passes its story at
			// its own depth plus 1. An unlinked source first becomes the head of a new story.
			if (sourceStoryOffset > 0) {
				destination.setTopOffset(sourceStoryOffset);
				destination.setDepthIndex(1);
			} else if (destinationStoryOffset > 0) {
				destination.setTopOffset(destinationStoryOffset);
				destination.setDepthIndex(shape.getDepthIndex() + 1);
			} else {
				int randomStoryOffset = this.shape.getDocument().generateTextBoxStoryId();

				shape.setLeftOffset(randomStoryOffset);
				destination.setTopOffset(randomStoryOffset);
				destination.setDepthIndex(1);
			}

			// The target's content is cleared since its text now flows from the source.
			destination.removeAllChildren();

			TextBox sourceTextBox = getLinkedTextBox(source);
			TextBox destinationTextBox = getLinkedTextBox(destination);

			// First child shapes that both have text boxes are linked the same way.
			if (sourceTextBox != null && destinationTextBox != null) {
				sourceTextBox.setNext(destinationTextBox);
			}
		} else	{
			source.setLineColor(destination.getId());
		}
	}

	/**
	 * Returns an empty string when the link is allowed, else the first failing reason. For markup
	 * language 0 the checks repeat down through pairs of first child shapes until either side has
	 * none.
	 */
	private String validateLinkTarget(TextBox target) {
		TextBox current = this;

		do {
			Shape sr = current.shape;
			Shape ds = target.getParent();

			if (current.shape == null || target.getParent() == null) {
				return "Invalid target textbox.";
			}

			if (current.shape.getId() == ds.getId()) {
				return "Invalid target textbox.";
			}

			if (sr.getDocument() != null) {
				if (sr.getDocument() != ds.getDocument()) {
					return "Parent document of the linked textboxes must be the same.";
				}
			} else {
				return "Parent document of the linked textboxes must be the same.";
			}

			if (!canHoldText(sr)) {
				return "Please, make sure both shapes are able to store a text.";
			}

			if (!canHoldText(ds)) {
				return "Please, make sure both shapes are able to store a text.";
			}

			String destinationText = ds.getText();

			// A target whose text is empty or a single "\r" counts as empty.
			if (!StringUtil.areEqual(destinationText, "") && !"\r".equals(destinationText)) {
				return "Target textbox must be empty.";
			}

			if (sr.getMarkupLanguage() != ds.getMarkupLanguage()) {
				return "Source and target textboxes must use the same markup language (DML/VML).";
			}

			if (current.getNext() != null) {
				return "This textbox already has a link.";
			}

			if (target.getPrevious() != null) {
				return "Target textbox must not be a part of another linked chain.";
			}

			// Both shapes must agree on whether they have an ancestor of type 3 and of type 4.
			if (current.hasDifferentAncestor(ds, 3) || current.hasDifferentAncestor(ds, 4)) {
				return "Different story types of textboxes.";
			}

			if (current.shape.getMarkupLanguage() != 0) {
				return "";
			}

			TextBox currentNext = getLinkedTextBox(sr);
			TextBox targetNext = getLinkedTextBox(ds);

			if (currentNext == null || targetNext == null) {
				return "";
			}

			current = currentNext;
			target = targetNext;
		} while (true);
	}

	private static TextBox getLinkedTextBox(Shape shape) {
		if (shape.getFirstChildShape() == null) {
			return null;
		}

		return ((Shape) shape.getFirstChildShape()).getTextBox();
	}

	private boolean hasDifferentAncestor(ShapeBase second, int ancestorType) {
		boolean firstAncestor = this.shape.getAncestor(ancestorType) != null;
		boolean secondAncestor = second.getAncestor(ancestorType) != null;

		return secondAncestor != firstAncestor;
	}

	/**
	 * Shape type 202 or any child node lets a shape hold text.
	 */
	private static boolean canHoldText(ShapeBase shape) {
		return shape.getShapeType() == 202 || shape.hasChildNodes();
	}
}
