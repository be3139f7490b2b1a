/*
 * Wraps one node so that a block builder inserts it through insertNode.
 */
package tika.words;

final class NodeItem implements BlockBuildable {
	private Node node;
	
	NodeItem(Node node) {
		this.node = node;
	}

	@Override
	public final void buildBlock(DocumentBuilder builder) throws Exception  {
		builder.insertNode(node);
	}
}
