/*
 * A shape whose style is looked up by its parent's chart index in a static registry that holds one
 * entry, under key 1.
 */
package tika.words;

final class StyleFactory
extends ShapeBase2 {

	private static StyleRegistry factory = new StyleRegistry();

	static {
		factory.register( 1, new StyleEntry2( null, null, null ) );
	}

	StyleFactory( RenderContext3 parent ) {
		super( parent );
		setShapeStyle( factory.findStyle( parent.getChartIndex() ) );
	}
}
