package com.drarorel.tika.asp.words;

/**
 * Layout stage that places the text body of a connector shape using
 * geometry supplied by a {@link ShapeSource}.
 */

final class LineLayout extends BulletLayoutStage {

	/**
	 * Source of the connector geometry.
	 */

	private ShapeSource lineSource;

	/**
	 * Constructs a line layout node.
	 *
	 * @param context
	 *            the render context
	 */

	public LineLayout( RenderContext2 context ) {
		super( context );
	}

	@Override
	protected DmlShape selectLayoutSource( ) {
		// Each call builds a new shape parented to the root shape.
		DmlShape shapeToLayout = new DmlShape( 0 );
		shapeToLayout.attachShape( getContext( ).getRootShape( ) );
		return shapeToLayout;
	}

	@Override
	protected ShapeTransform computeBulletPlacement( DmlShape shape ) {
		// setSource must have been called first; PageLayout does this just before playing this
		// node.
		return lineSource.createFrame( getExtent( ) );
	}

	@Override
	protected TextLayoutRequest createLayoutRequest( ) {
		// Uses the same source as computeBulletPlacement, so setSource must come first here too.
		return new TextLayoutRequest( this, new InsetValues( getAnimations( ) ),
				lineSource.createLabel( getExtent( ) ) );
	}

	public final void emit( DmlShape shape ) {
		styleBullets( shape );
		// A shape without a text body only gets bullet styling and no frame.
		if (shape.getTxBody( ) != null)
			shape.getTxBody( ).setRunProps( computeBulletPlacement( shape ) );
	}

	/**
	 * Sets the line connector source used by this layout node.
	 *
	 * @param source
	 *            the source of the connector geometry
	 */

	public final void setSource( ShapeSource source ) {
		this.lineSource = source;
	}
}
