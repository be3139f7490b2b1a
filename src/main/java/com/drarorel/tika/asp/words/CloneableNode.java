/*
 * Holds one condition branch of a diagram layout together with its child layout items. The fields
 * are filled through the setters, and deepCopy gives an independent copy of the branch.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;

/**
 * An if branch of a diagram layout choose: the axis selection and the condition (func, arg, op,
 * val) it tests, and the layout content that applies when the condition holds.
 */
final class CloneableNode extends BaseNode implements Cloneable {

	CloneableNode() {
		// The axis selection is made once and is final, so it is changed through the returned
		// object rather than replaced.
		adjustments = new AxisSelector();
	}

	final String getName() {
		return name;
	}

	final void setName(String value) {
		name = value;
	}

	/** The points the condition looks at (axis, ptType, st, cnt, step, hideLastTrans). */
	final AxisSelector getAdjustments() {
		return adjustments;
	}

	/** The func attribute, as Alignments.parseFunction gives it. */
	final int getFunction() {
		return function;
	}

	final void setFunction(int value) {
		function = value;
	}

	/** The arg attribute, as Alignments.parseArgument gives it. */
	final int getArgument() {
		return argument;
	}

	final void setArgument(int value) {
		argument = value;
	}

	/** The op attribute, as Alignments.parseConditionOperator gives it. */
	final int getOperator() {
		return operator;
	}

	final void setOperator(int value) {
		operator = value;
	}

	/** The val attribute, kept as written. */
	final String getValue() {
		return value;
	}

	final void setValue(String value) {
		this.value = value;
	}

	final ArrayList<DiagramLayoutItem> getChildren() {
		return children;
	}

	final void setChildren(ArrayList<DiagramLayoutItem> value) {
		children = value;
	}

	/** The copy shares the condition and gets its own copies of the children and extensions. */
	final CloneableNode deepCopy() {
		CloneableNode copy;
		try {
			// clone copies the fields as they are, so the copy shares the name, the value and the
			// same AxisSelector object with the original.
			copy = (CloneableNode) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		// The child list is replaced with copies made by each item's copy method, so changes to
		// the copy's children leave the original's alone.
		copy.children = new ArrayList<DiagramLayoutItem>(children.size());
		for (DiagramLayoutItem child : children) {
			NodeUtils.addItem(copy.children, child.copy());
		}
		copy.setExtensions(copyExtensions());
		return copy;
	}

	private String name;
	private final AxisSelector adjustments;
	private int function;
	private int argument;
	private int operator;
	private String value;
	private ArrayList<DiagramLayoutItem> children;
}
