/*
 * Story of type 1 that keeps its nodes as ChainNode in an ElementList, plus first and last
 * pointers. relink places a new node in the list beside its existing siblings and moves an end
 * pointer when the node sits just outside it. removeChildNode pulls the end pointers inward before
 * dropping the node from the list. Both clear flagged state afterwards. getRange yields null and
 * getPages is refused.
 */
package tika.words;

import java.util.ArrayList;

/** 以链表方式保存节点的故事 */
final class LinkedStory extends StoryBlock {

	/**创建LinkedStory实例
	 * @param layout 拥有此故事的文档布局*/
	LinkedStory(DocumentLayout layout) {
		super(layout);
	}

	@Override
	final int getStoryType() {
		return 1;
	}

	@Override
	final DocumentNode getFirstChild() {
		return firstElement;
	}

	@Override
	final void setFirstElement(DocumentNode element) {
		this.firstElement = (ChainNode) element;
	}

	@Override
	final DocumentNode getLastChild() {
		return lastElement;
	}

	@Override
	final void setLastElement(DocumentNode element) {
		this.lastElement = (ChainNode) element;
	}

	@Override
	final BlockPart getRange(DocumentNode element) {
		return null;
	}

	@Override
	final void relink(DocumentNode first, DocumentNode second,
			DocumentNode newNode, boolean bool) {
		newNode.validate();
		newNode.getContainer();
		ChainNode node = (ChainNode) newNode;
		// In an empty story the new node becomes both first and last; otherwise it becomes first
		// only when its next sibling is the current first.
		if (null != (ChainNode) this.firstElement) {
			if (node.getNextSibling() == (ChainNode) firstElement) {
				setFirstElement(node);
			}
		} else {
			setFirstElement(node);
		}

		if (null != (ChainNode) this.lastElement) {
			if (node.getPrevSibling() == (ChainNode) lastElement) {
				setLastElement(node);
			}
		} else {
			setLastElement(node);
		}

		// List order follows the sibling links: before the next sibling, else after the previous
		// one, else after the list's current position.
		if ((ChainNode) node.getNextSibling() != null) {
			this.elements.moveTo((ChainNode) node.getNextSibling());
			this.elements.insertBefore(node);
		} else if ((ChainNode) node.getPrevSibling() != null) {
			this.elements.moveTo((ChainNode) node.getPrevSibling());
			this.elements.insertAfter(node);
		} else {
			this.elements.insertAfter(node);
		}

		this.clearFlagged();
	}

	@Override
	final void removeChildNode(DocumentNode node) {
		// A removed end is replaced by its neighbour, so removing a node with no siblings leaves
		// both ends null.
		if ((ChainNode) this.firstElement == node) {
			this.setFirstElement((ChainNode) ((ChainNode) this.firstElement)
					.getNextSibling());
		}

		if ((ChainNode) this.lastElement == node) {
			this.setLastElement((ChainNode) ((ChainNode) this.lastElement)
					.getPrevSibling());
		}

		// The list entry is dropped only when moveTo reports it found the node.
		if (this.elements.moveTo((ChainNode) node)) {
			this.elements.removeCurrent();
		}

		this.clearFlagged();
	}

	@Override
	final void removeNode(LayoutNode3 layoutNode) throws Exception {
		ChainRoot root = (ChainRoot) layoutNode;
		NodeUtils.checkNode(root);
		if (null != root.getLinkedContent()) {
			root.getLinkedContent();
			root.getTrailingContent();

			// Empty linked content is removed; otherwise the story's first node is attached to the
			// previous root.
			if (root.getLinkedContent().isEmpty()) {
				root.getLinkedContent().remove();
			} else {
				((ChainRoot) root.getPrevNode()).getLinkedContent();
				root.getLinkedContent();
				((ChainNode) this.firstElement).attachTo((ChainRoot) root
						.getPrevNode());
			}
		}

		root.canRemoveChildren();
		super.removeNode(layoutNode);
	}

	@Override
	final ArrayList<DocumentNode> getPages(DocumentNode first,
			DocumentNode end) {
		throw new IllegalStateException("Use GetPages instead.");
	}

	final ElementList<ChainNode> getElements() {
		return this.elements;
	}

	final ChainNode getFirst() {
		return (ChainNode) this.firstElement;
	}

	@Override
	final boolean isComplex() {
		return true;
	}

	private ElementList<ChainNode> elements = new ElementList<ChainNode>();
	private ChainNode firstElement;
	private ChainNode lastElement;

}
