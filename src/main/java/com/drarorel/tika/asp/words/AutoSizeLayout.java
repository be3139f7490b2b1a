package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FloatUtil;

/**
 * Base class for layout stages that size the shape to its
 * content.
 */

abstract class AutoSizeLayout extends AnimationNode {

	/**
	 * Constructs a layout stage.
	 *
	 * @param context
	 *            the render context
	 */

	protected AutoSizeLayout( RenderContext2 context ) {
		super( context );
	}

	@Override
	protected void step() throws Exception {
		ConstraintGraph timeline = getAnimations();
		timeline.solve( );

		// Combine the two markers to compute the
		// new extent.

		float startMargin = Float.isInfinite( getStartMarker( ).getValue( ) ) ? 0
				: getStartMarker( ).getValue( );
		float endMargin = Float.isInfinite( getEndMarker( ).getValue( ) ) ? 0
				: getEndMarker( ).getValue( );
		setExtent( FloatUtil.packFloats( startMargin, endMargin ) );
		// A NaN margin is also packed into the extent, and then the marker itself is pinned to 0.
		if (DoubleUtil.isUndefined( startMargin ))
			getContext( ).getRelationResolver( ).suggestValue( 0, getStartMarker( ) );
		if (DoubleUtil.isUndefined( endMargin ))
			getContext( ).getRelationResolver( ).suggestValue( 0, getEndMarker( ) );

		// Solve again so that the values pinned to 0 reach dependent variables.
		timeline.solve( );
		setEnabled( true );
		setSelected( false );
	}
}
