package tika.words;

public class NodeChangingArgs {

	/**
	 * Package-private. The values are set only here and have no setters, so handlers can read the
	 * event but not change it.
	 */
	NodeChangingArgs(Node node, Node oldParent, Node newParent, int action) {
		this.node = node;
		this.oldParent = oldParent;
		this.newParent = newParent;
		this.action = action;
	}

	/**
	* The node for which the event is raised.
	*/
	public Node getNode() {
		return node;
	}

	/**
	* A removed node's old parent node.
	*/
	public Node getOldParent() {
		return oldParent;
	}

	/**
	* An inserted node's new parent node.
	*/
	public Node getNewParent() {
		return newParent;
	}

	/**
	* The action that took place. Either insert or remove.
	*/
	public int getAction() {
		return action;
	}

	private Node node;
	private Node oldParent;
	private Node newParent;
	private int action;
}
