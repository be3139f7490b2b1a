/*
 * Layout-definition item of kind 5 holding a name, a text, an AxisSelector and a list of child
 * items, and dispatched to LayoutDefVisitor.visitComment. copy clones this item and then copies
 * each child in turn, so the new item owns its own child list and child copies.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class DiagramForEach extends DiagramLayoutItem implements Cloneable {
	
	@Override
	final void accept(LayoutDefVisitor visitor) {
		visitor.visitComment(this);
	}

	@Override
	final int getKind() {
		return 5;
	}
	
	final String getName() {
		return name;
	}
	
	final void setName(String value) {
		name = value;
	}
	
	final String getText() {
		return text;
	}
	
	final void setText(String text) {
		this.text = text;
	}
	
	final AxisSelector getAdjustments() {
		return adjustments;
	}
	
	final ArrayList<DiagramLayoutItem> getChildren() {
		return children;
	}
	
	final void setChildren(ArrayList<DiagramLayoutItem> children) {
		this.children = children;
	}
	
	@Override
	final DiagramLayoutItem copy() {
		// children starts null and the constructor does not set it, so setChildren must supply a
		// list before copy reads its size.
		DiagramForEach copy = (DiagramForEach) memberwiseClone();
		copy.children = new ArrayList<DiagramLayoutItem>(children.size());
		
		for (DiagramLayoutItem child : children) {
			NodeUtils.addItem(copy.children, child.copy());
		}
		
		return copy;
	}
	
	private String name, text;
	private AxisSelector adjustments;
	private ArrayList<DiagramLayoutItem> children;
	
	@Override
	protected final Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	DiagramForEach() {
		adjustments = new AxisSelector();
	}

}
