/*
 * Holds a list of ShapeGroup children plus optional VheaTable and BorderSet property objects, each
 * created on its first get. deepClone starts from a shallow clone, then gives the clone its own
 * copy of every set property object. It also rebuilds the child list from copies, so each copied
 * child points back to the clone through appendChild.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/** <p>结构定义</p>
  <p>用于描述文档内容父节点信息</p>*/
final class ElementContainer implements Cloneable {
	private ArrayList<ShapeGroup> children;
	private VheaTable sectionProperties;
	private BorderSet charProperties;

	final ElementContainer deepClone() {
		ElementContainer m = (ElementContainer) memberwiseClone();
		if (charProperties != null)
			m.charProperties = charProperties.copy();
		if (sectionProperties != null)
			m.sectionProperties = sectionProperties.deepClone();

		if (children != null) {
			// A fresh list is needed because the shallow clone still shares this container's list,
			// and appending into that list would change the original too.
			m.children = new ArrayList<>(children.size());
			for (ShapeGroup j : children)
				m.appendChild(j.copy());
		}
		return m;
	}

	final void appendChild(ShapeGroup entity) {
		// Points the child back at this container before adding it.
		entity.setShape(this);
		NodeUtils.addToList(getChildren(), entity);
	}

	final BorderSet getCharProperties() {
		if (charProperties == null)
			charProperties = new BorderSet();
		return charProperties;
	}

	final VheaTable getSectionProperties() {
		if (sectionProperties == null)
			sectionProperties = new VheaTable();
		return sectionProperties;
	}

	final void setSectionProperties(VheaTable sectionProperties) {
		this.sectionProperties = sectionProperties;
	}

	final ArrayList<ShapeGroup> getChildren()
	{
		if (children == null)
			children = new ArrayList<>();

		return children;
	}

	private Object memberwiseClone()
	{
		Object result;
		try {
			result = clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
