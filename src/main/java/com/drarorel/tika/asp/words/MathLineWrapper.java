/*
 * Splits a math expression into rows no wider than a limit by replacing a node's children with a
 * single MatrixLayout whose cells are the rows. Children are walked in order, and state in the
 * fields is shared across calls: plain elements wait in a buffer and at most one fitted element
 * waits as pending, so held-back elements can move together to the next row when a later child
 * overflows. Stretchable children too wide to fit are opened and their own children placed
 * instead. Any MathTextElement child first forces row breaks, then each row is wrapped separately.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import java.util.ArrayList;

final class MathLineWrapper
{
	private MathLineWrapper(float maxWidth)
	{
		this.maxWidth = maxWidth;
	}

	/**
	 * With a NaN maxWidth, needsWrap returns false, so no group is wrapped.
	 */
	static void wrap(MathNode node, float maxWidth) throws Exception
	{
		MathLineWrapper wrapper = new MathLineWrapper(maxWidth);
		if (hasBreak(node))
			wrapper.wrapWithBreaks(node);
		else
			wrapper.wrapGroup(node);
	}

	/**
	 * A leading or trailing break leaves an empty cell, and a cell that is wrapped ends up holding
	 * a nested MatrixLayout of its own.
	 */
	private void wrapWithBreaks(MathNode node) throws Exception
	{
		OfficeMath document = node.getMath();
		MathContext createContext = node.getContext();
		MatrixLayout matrixLayout = new MatrixLayout(createContext, document);
		MathNode currentNode = new MathNode(createContext, document);
		matrixLayout.addChild(currentNode);
		for (MathNode k : node.getChildren())
		{
			MathNode j = k;
			// Each MathTextElement child ends the current row and is not kept; the rows between them
			// are wrapped separately.
			if (j instanceof MathTextElement)
			{
				wrapGroup(currentNode);
				currentNode = new MathNode(createContext, document);
				matrixLayout.addChild(currentNode);

			}
			else
			{
				currentNode.addChild(j);
			}
		}
		wrapGroup(currentNode);
		node.getChildren().clear();
		node.getChildren().add(matrixLayout);
	}

	private void wrapGroup(MathNode node) throws Exception
	{
		if (!needsWrap(node)) return;

		OfficeMath document = node.getMath();
		MathContext createContext = node.getContext();
		MatrixLayout matrixLayout = new MatrixLayout(createContext, document);
		MathNode currentNode = new MathNode(createContext, document);
		// Only the first row starts at this offset and later rows start at 0; each new row's
		// starting width is taken from the first cell's offset until a row overflows and that
		// offset is reset to 0.
		currentNode.setAlignOffset(60.0F);
		matrixLayout.addChild(currentNode);
		float currentWidth = 0.0F;
		// The buffer and pending fields need no reset here, because every completed group ends
		// with drainBuffer(..., true), which empties them.
		hasRelation = false;

		for (MathNode child : node.getChildren())
		{
			currentWidth = measureAndPlace(currentWidth, child, matrixLayout, true);
		}

		drainBuffer(matrixLayout.getLastCell(), true);
		node.getChildren().clear();
		node.getChildren().add(matrixLayout);
	}

	/**
	 * A child is placed whole if it fits in the remaining width or cannot stretch; otherwise its
	 * children are placed one by one with flag false, so only top-level children trigger the early
	 * row break below.
	 */
	private float measureAndPlace(float currentWidth, MathNode child, MatrixLayout matrixLayout, boolean flag) {
		if ((currentWidth + child.box.getWidth() < maxWidth) || (!child.isStretchable())) {
			currentWidth = placeElement(currentWidth, child, matrixLayout);
			return currentWidth;
		}
		// Before a too-wide top-level child is opened, the buffered elements move to a new row
		// while the pending element stays held for what follows.
		if ((currentWidth > 0.0F) && (getBufferedWidth() > 0.0F) && (flag) && (pendingElement != null))
		{
			MathNode breakCell = new MathNode(matrixLayout.getContext(), matrixLayout.getMath());
			breakCell.setAlignOffset(0.0F);
			matrixLayout.addChild(breakCell);
			currentWidth = matrixLayout.getFirstCell().getAlignOffset() + drainBuffer(breakCell, false);
		}
		for (MathNode node : child.getChildren())
			currentWidth = measureAndPlace(currentWidth, node, matrixLayout, false);
		 return currentWidth;
	}

	private float placeElement(float currentWidth, MathNode child, MatrixLayout matrixLayout)
	{
		OfficeMath document = matrixLayout.getMath();
		MathContext createContext = matrixLayout.getContext();
		MathNode currentNode = matrixLayout.getFirstCell();
		MathNode currentCell = matrixLayout.getLastCell();
		float f1;
		// Example with maxWidth 100 and a first offset of 60: currentWidth 50, buffer 10, pending
		// 20 and child 30 give 110. Since 80 < 100 and a pending element exists, the buffer joins
		// the current row (f1 = 60); 60 + 20 + 30 > 100, so a new row gets the pending element (f2
		// = 80), and the child takes the row to 110, which resets the first offset to 0.
		if (currentWidth + getBufferedWidth() + child.box.getWidth() > maxWidth)
		{
			float f2;
			if ((currentWidth + getBufferedWidth() < maxWidth) && (pendingElement != null))
			{
				f1 = currentWidth + drainBuffer(currentCell, false);
			}
			else
			{
				currentCell = new MathNode(createContext, document);
				currentCell.setAlignOffset(0.0F);
				matrixLayout.addChild(currentCell);
				f1 = currentNode.getAlignOffset() + drainBuffer(currentCell, false);
			}
			if (f1 + pendingWidth + child.box.getWidth() > maxWidth)
			{
				currentCell = new MathNode(createContext, document);
				currentCell.setAlignOffset(0.0F);
				matrixLayout.addChild(currentCell);
				f2 = currentNode.getAlignOffset() + drainBuffer(currentCell, true);
			}
			else
			{
				f2 = f1 + drainBuffer(currentCell, true);
			}
			currentCell.addChild(child);
			currentWidth = f2 + child.box.getWidth();
			if (maxWidth < currentWidth)
			{
				currentNode.setAlignOffset(0.0F);
			}
			hasRelation = false;
		} else {
			// Fitted children, and any child after a relation operator, are held back; any other
			// child flushes everything held into the current row.
			if ((child.isFitted()) || (hasRelation))
			{
				addElement(child);
			}
			else
			{
				f1 = currentWidth + drainBuffer(currentCell, true);
				currentCell.addChild(child);
				currentWidth = f1 + child.box.getWidth();
			}
		}
		return currentWidth;
	}

	// Moves the buffered elements into the cell and returns the width they occupy.
	private float drainBuffer(MathNode targetCell, boolean flag)
	{
		float f = bufferWidth;
		for (MathNode k : buffer)
			targetCell.addChild(k);

		buffer.clear();
		bufferWidth = 0.0F;
		if ((flag) && (pendingElement != null))
		{
			targetCell.addChild(pendingElement);
			pendingElement = null;
			f += pendingWidth;
			pendingWidth = 0.0F;
		}
		return f;
	}

	/**
	 * The previous pending element is demoted into the buffer, so the pending slot holds only the
	 * most recent fitted element.
	 */
	private void addElement(MathNode element)
	{
		if (pendingElement != null)
		{
			NodeUtils.addToList(buffer, pendingElement);
			pendingElement = null;
			bufferWidth += pendingWidth;
			pendingWidth = 0.0F;
		}
		if (element.isFitted())
		{
			pendingElement = element;
			pendingWidth = element.box.getWidth();
			hasRelation |= containsOperator(element);
		}
		else
		{
			NodeUtils.addToList(buffer, element);
			bufferWidth += element.box.getWidth();
		}
	}

	/**
	 * Only the first MathTextRun found is checked, against a set of relation symbols such as =, <
	 * and ≤.
	 */
	private static boolean containsOperator(MathNode e) {
		MathTextRun textRunE;
		if ((textRunE = NodeUtils.getFirstOfType(e, MathTextRun.class)) != null) {
			String text = textRunE.getText();
			if (operatorPattern.isMatch(text))
				return true;
		}
		return false;
	}

	/**
	 * Lays out each child as a side effect, so the top-level box widths used during placement are
	 * current.
	 */
	private boolean needsWrap(MathNode node) throws Exception {
		if (Float.isNaN(maxWidth))
			return false;
		if (node.getChildren().size() <= 1) return false;
		float totalWidth = 0.0F;
		for (MathNode m : node.getChildren()) {
			m.layout();
			totalWidth += m.box.getWidth();
		}
		if (totalWidth > maxWidth) return true;
		return false;
	}

	private static boolean hasBreak(MathNode group) {
		for (MathNode child : group.getChildren()) {
			if (child instanceof MathTextElement)
				return true;
		}
		return false;
	}

	private float getBufferedWidth()
	{
		return bufferWidth + pendingWidth;
	}

	private float maxWidth = Float.NaN;
	private ArrayList<MathNode> buffer = new ArrayList<>();
	/**
	 * Its width is kept apart in pendingWidth so drainBuffer can move the buffer while leaving
	 * this element held.
	 */
	private MathNode pendingElement;
	private float pendingWidth;
	private float bufferWidth;
	/**
	 * Once set, every fitting child is buffered rather than placed until the next overflow clears
	 * it.
	 */
	private boolean hasRelation;
	private static RegexPattern operatorPattern = new RegexPattern("[<=>≃≄≇≈≉≊≠≡≢≤≥≦≧≪≫]", 0);
}
