package tika.words;

final class ChildNodesHolder {
	
	/**
	 * One shared, always-empty child collection, since its node can contain nothing.
	 */
	static NodeCollection childNodes = new EmptyCompositeNode( ).getChildNodes( );
}
