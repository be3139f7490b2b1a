package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.RectF;

import java.util.HashMap;

/**
 * The iterative layout algorithm for composite layouts.
 */

final class TableLayout extends IterativeLayout {

	/**
	 * The constraint sets of the children, keyed by child node.
	 */

	public HashMap<AnimationNode, ConstraintSet> pageMap = new HashMap<AnimationNode, ConstraintSet>( );

	/**
	 * Cache of the layout parameters.
	 */

	private LayoutSpec measureCache = new LayoutSpec();

	/**
	 * The node layout, which is recreated on each primary pass.
	 */

	private NodeLayout rowIndex;

	/**
	 * Creates a composite layout animation node.
	 *
	 * @param context
	 *            the render context
	 */

	public TableLayout( RenderContext2 context ) {
		super( context );
	}

	@Override
	public void resolveMarkers( ) {
		super.resolveMarkers( );

		// Create constraints for each child and add them to
		// this node's timeline.

		ConstraintGraph timeline = getAnimations( );
		// There is one constraint set per child, keyed by that child, and each adds its
		// constraints to this node's timeline.
		for (AnimationNode child : getChildNodes( ))
		{
			ConstraintSet pc = new ConstraintSet( this, child, getContext( ) );
			NodeUtils.put( pageMap, child, pc );
			pc.addTo( timeline );
		}
	}

	@Override
	public void collectText( OrderedMap<String> rawText ) {
		measureCache.load( rawText );
	}

	@Override
	protected void prepare( ) {
		// Read the layout information.

		measureCache.getAspectRule().applyRatio( getStartMarker( ), getEndMarker( ), getContext( ) );
	}

	@Override
	protected void runPrimary( ) {
		// The guide relations only matter while the children are added. Rolling back discards
		// them, and only rowIndex keeps the result.
		int pos = getContext( ).getRelationResolver( ).mark( );

		// HashMap order is unspecified, so the guides must not depend on the order they are
		// applied in.
		for (ConstraintSet pc : pageMap.values( ))
			pc.applyGuides( );
		getAnimations( ).solve( );
		rowIndex = new NodeLayout( pageMap );
		for (AnimationNode child : getChildNodes( ))
		{
			rowIndex.addNode( child );
		}
		getContext( ).getRelationResolver( ).rollback( pos );
	}

	@Override
	protected boolean isDone( ) {
		// This layout never ends after the primary pass.
		return false;
	}

	@Override
	protected boolean needsRetry( ) {
		// A retry is needed only when the laid-out bounds do not contain the marker size.
		if (rowIndex.contains( getSize( ) ))
			return false;
		return true;
	}

	@Override
	protected void runSecondary( ) {
		getContext( ).getErrorReporter().logScalingAlgorithm( this, rowIndex.getBounds( ).getSize( ),
				getSize( ) );
		// Shrink while keeping the aspect ratio, solve, then commit the shrunk layout.
		rowIndex.shrinkToFit( getSize( ), measureCache.getAspectRule().keepsRatio( ) );
		getAnimations( ).solve( );
		rowIndex.commit( );
	}

	@Override
	protected void onComplete( ) {
		rowIndex.visitNodes( getContext( ).getErrorReporter() );
	}

	@Override
	protected void finishPass( ) {
		rowIndex.normalize( );
		rowIndex.commit( );
	}

	@Override
	protected long resultValue( ) {
		return rowIndex.getBounds( ).getSize( );
	}

	@Override
	public void onTime( long newOffset ) {
		// The extent is aligned inside a rectangle at the origin whose size is newOffset.
		setOffset( measureCache.getAlignment().align( getExtent( ),
				new RectF( 0, newOffset ) ).getLocation( ) );
	}

}
