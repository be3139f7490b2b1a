package tika.words;

/**
 * Composite node that never holds children. canContain rejects every node, and accept returns true
 * without visiting.
 */
final class EmptyCompositeNode extends CompositeNode {
	@Override
	final public int getNodeType( )
		{ return 37; }

	@Override
	final public boolean accept( DocumentVisitor visitor )
		{ return true; }

	@Override
	final int getVisitorPreAction( DocumentVisitor visitor )
		{ return 1; }

	@Override
	final int getVisitorPostAction( DocumentVisitor visitor )
		{ return 1; }

	@Override
	final boolean canContain( Node node )
		{ return false; }
}
