/*
 * Base for layout elements that sit in a tree. The root, settings and page properties are reached
 * by walking parent nodes up to the root, while messages travel up the owner chain.
 */
package tika.words;

abstract class PageElement
{

	abstract boolean isFlagged();

	abstract void setFlagged(boolean flag);

	/**
	 * Recurses through the parents. getParentNode returns null by default, so an unattached
	 * element has no root, and it must be attached before calling getSettings, setSettings or
	 * getProperties.
	 */
	PageLayoutModel getRoot() {
		if(getParentNode() == null)
			return null;
		else
			return getParentNode().getRoot();
	}

	NodeBase getParentNode() {
		return null;
	}

	void setParentNode(NodeBase parent) {
	}

	void dispatch(Object source, Instruction message) {
		if(null != getOwner()) {
			getOwner().dispatch(source, message);
		}
	}

	void handleAsyncMessage(Object source, Instruction message) throws Exception {
		throw new UnsupportedOperationException("Async message not handled.");
	}

	NodeWriter getOwner() {
		return owner;
	}

	void setOwner(NodeWriter owner) {
		this.owner = owner;
	}

	SaveLayoutState getSettings() {
		return getRoot().getSettings();
	}

	void setSettings(SaveLayoutState settings) {
		getRoot().setSettings(settings);
	}

	final PageProperties getProperties() {
		return (PageProperties)getRoot().getBodyLayout().getOwner2();
	}

	static void notifyPageLayout(PageElement elem, int type) throws Exception {
		if (elem == null || elem.getRoot() == null)
			return;
		elem.getRoot().fireCallback(elem, new PageLayoutCallbackArgs(type));
	}

	/**
	 * The walk starts at this element's owner rather than the element itself. A null ancestor
	 * gives false, because the loop stops at the first null owner.
	 */
	final boolean hasAncestor(NodeWriter ancestor) {
		for (NodeWriter node = getOwner(); node != null; node = node.getOwner()) {
			if (node == ancestor)
				return true;
		}
		return false;
	}

	private NodeWriter owner;
}
