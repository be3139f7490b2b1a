/*
 * Removes each collected node but keeps its content: the current first child is moved in front of
 * the node until none remain, so children keep their order. Each collected node must be a
 * CompositeNode, and one with children also needs a parent.
 */
package tika.words;

final class Unwrapper extends NodeCollector {

	Unwrapper(int ...types) {
		super(types);
	}

	@Override
	protected final void collect(Node node) throws Exception {
		CompositeNode el = (CompositeNode) node;
		while (el.getFirstChild() != null) {
			el.getParentNode().insertBefore(el.getFirstChild(), el);
		}
		el.remove();
	}

}
