package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

/**
 * Stack of open elements divided into scopes by one shared marker object. Searches from the top
 * stop at the nearest marker.
 */
final class ElementStack2 {
	/// <summary>
	/// Push an element onto the stack.
	/// </summary>
	/// <param name="item">item is the element to push onto the stack.</param>
	final void pushElement(Element4 item) {
		// At most three equal elements are kept per scope. If three already match, the earliest of
		// them is dropped before the push, so the count stays at three.
		int matchingElements = 0;
		// Keep track of an element to remove.
		Element4 earliestMatchingItem = null;

		// Traverse backwards until a scope marker is reached,
		// and see if it contains 3 or more elements that match item.
		for (int i = elements.size() - 1; i >= 0; i--) {
			if (elements.get(i) == scopeMarker)
				break;

			// If 3 or more elements match item, remove the earliest.
			if (StringUtil.areEqual(elements.get(i).getName(), item.getName())
					&& StringUtil.areEqual(elements.get(i).getNamespace(), item.getNamespace())
					&& elements.get(i).getAttributes().isEqualTo(item.getAttributes())) {
				matchingElements++;
				earliestMatchingItem = elements.get(i);
			}

			// Scanning from the top, the third match found is the earliest of the three nearest,
			// which is the one removed.
			if (matchingElements >= 3)
				break;
		}

		if (matchingElements >= 3)
			elements.remove(earliestMatchingItem);

		CollectionUtil.add(elements, item);
	}

	final void removeElement(Element4 item) {
		elements.remove(item);
	}

	final void insertElement(int index, Element4 item) {
		elements.add(index, item);
	}

	final void setElement(int index, Element4 item) {
		elements.set(index, item);
	}

	final int indexOfElement(Element4 item) {
		return elements.indexOf(item);
	}

	final void addScopeMarker() {
		CollectionUtil.add(elements, scopeMarker);
	}

	final void clearToScopeMarker() {
		// Removes the last marker and everything above it. With no marker present, the whole stack
		// is cleared.
		int lastIndex = elements.lastIndexOf(scopeMarker);
		if (lastIndex >= 0) {
			CollectionUtil.removeRange(elements, lastIndex,
					elements.size() - lastIndex);
			return;
		}
		elements.clear();
	}

	final Element4 findByName(String name) {
		for (int i = elements.size() - 1; i >= 0; i--) {
			if (elements.get(i) == scopeMarker)
				break;

			if (StringUtil.areEqual(elements.get(i).getName(), name)) {
				return elements.get(i);
			}
		}
		return null;
	}

	final int getCount() {
		return elements.size();
	}

	final Element4 getElement(int index) {
		// The marker is never handed out. Its slot reads as null.
		if (elements.get(index) != scopeMarker)
			return elements.get(index);
		else
			return null;
	}

	private ArrayList<Element4> elements = new ArrayList<Element4>();
	/**
	 * Static, so every stack shares the same marker. It is compared by reference only.
	 */
	private static Element4 scopeMarker = new Element4("ScopeMarker");
}
