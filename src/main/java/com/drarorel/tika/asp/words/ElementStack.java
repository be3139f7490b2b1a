/*
 * Maintains an ordered stack of HtmlDomElement entries in which one shared sentinel object marks
 * scope boundaries. pushElement, findElement and clearToScopeMarker work only on entries above the
 * most recent marker, and they recognise the marker by identity. The index-based methods work on
 * the raw list with the markers included, and getElementAt reports a marker slot as null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class ElementStack {
	// Keeps at most three identical elements above the last scope marker; the earliest of them is dropped.
	final void pushElement(HtmlDomElement element)
	{
		int identicalNodes = 0;
		HtmlDomElement nodeToKill = null;
		// Walks down from the top and stops at the latest marker or at the third match, so
		// nodeToKill ends as the deepest of the matches found.
		for (int i = this.elements.size() - 1; i >= 0 && this.elements.get(i) != ElementStack.SCOPE_MARKER && identicalNodes < 3; --i) {
			HtmlDomElement node1 = this.elements.get(i);
			if (MessageFormatter.areEqual(node1.getName(), element.getName()) && MessageFormatter.areEqual(node1.getNamespace(), element.getNamespace()) && node1.getAttributeMap().sameAttributes(element.getAttributeMap())) {
				++identicalNodes;
				nodeToKill = node1;
			}
		}
		// For example, given [marker, a, a, a] and pushing another equal a, the loop matches
		// indices 3, 2 and 1, removes index 1, and then appends the new element, which leaves
		// three equal entries again.
		if (identicalNodes >= 3) {
			this.elements.remove(nodeToKill);
		}
		NodeUtils.addItem(this.elements, element);
	}
	final void removeElement(HtmlDomElement element)
	{
		this.elements.remove(element);
	}
	final void insertElement(int index, HtmlDomElement element)
	{
		this.elements.add(index, element);
	}
	final void setElementAt(int index, HtmlDomElement value)
	{
		this.elements.set(index, value);
	}
	final int indexOfElement(HtmlDomElement element)
	{
		return this.elements.indexOf(element);
	}
	final void pushScopeMarker()
	{
		NodeUtils.addItem(this.elements, ElementStack.SCOPE_MARKER);
	}
	final void clearToScopeMarker()
	{
		int index;
		// Drops the latest marker together with everything above it; if there is no marker, the
		// whole stack is emptied.
		if ((index = this.elements.lastIndexOf(ElementStack.SCOPE_MARKER)) >= 0) {
			NodeUtils.removeRange(this.elements, index, this.elements.size() - index);
		}
		else {
			this.elements.clear();
		}
	}
	final HtmlDomElement findElement(String name)
	{
		// Matches on name only, ignoring namespace and attributes, and never looks past the latest
		// marker; it returns null when nothing in that scope matches.
		for (int i = this.elements.size() - 1; i >= 0 && this.elements.get(i) != ElementStack.SCOPE_MARKER; --i) {
			HtmlDomElement node;
			if (MessageFormatter.areEqual((node = this.elements.get(i)).getName(), name)) {
				return node;
			}
		}
		return null;
	}
	final int getCount()
	{
		return this.elements.size();
	}
	final HtmlDomElement getElementAt(int index)
	{
		// Marker slots read as null, so callers that walk the stack by index must handle null.
		return (this.elements.get(index) != ElementStack.SCOPE_MARKER) ? this.elements.get(index) : null;
	}
	
	private ArrayList<HtmlDomElement> elements = new ArrayList<HtmlDomElement>();
	/**
	 * One shared instance is compared by identity, so an ordinary element that happens to have the
	 * same name is never mistaken for a marker.
	 */
	private static HtmlDomElement SCOPE_MARKER = new HtmlDomElement("ScopeMarker");
}
