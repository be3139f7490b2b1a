package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

/**
 * Draws a connector between two sibling layout nodes. The node finds the
 * two nodes to connect, picks the pair of connection points with the
 * shortest distance, and builds the connector geometry between them.
 */
final class PageLayout extends AutoSizeLayout {

	/**
	 * Line properties for the connector.
	 */

	private ConnectorProps pageParams = new ConnectorProps( );

	/**
	 * The layout node at the start of the connector, if any.
	 */

	private AnimationNode firstPage;

	/**
	 * The layout node at the end of the connector, if any.
	 */

	private AnimationNode lastPage;

	/**
	 * Decorator created from the connector parameters.
	 */

	private EdgeDecoratorBase pageResult;

	/**
	 * Layout node for the connector's text, if any.
	 */

	private LineLayout lineLayout;

	/**
	 * The connector geometry, computed in {@link #onStart()}.
	 */

	private ConnectorGeometry chunk;

	/**
	 * Length variable, raised to the connector distance when needed.
	 */

	private SolverVariable startRef;

	/**
	 * Constructs a connector layout node.
	 *
	 * @param context
	 *            the render context
	 */

	public PageLayout( RenderContext2 context ) {
		super( context );
	}

	@Override
	public final void resolveMarkers( ) {

		// Handle the extent markers as defined by the auto-size
		// logic from the parent.

		super.resolveMarkers( );
		// Only variable 8 is kept. It is the length that onStart compares with the connector
		// distance.
		SolverVariable variable = getAnimations( ).createIndexed( 8 );
		startRef = variable;

		// Register the other variables this node uses.

		getAnimations( ).createIndexed( 31 );
		getAnimations( ).createIndexed( 3 );
		getAnimations( ).createIndexed( 14 );
		getAnimations( ).createIndexed( 4 );
		getAnimations( ).createIndexed( 15 );
		getAnimations( ).createIndexed( 5 );
		getAnimations( ).createIndexed( 17 );
		getAnimations( ).createIndexed( 62 );
		getAnimations( ).createIndexed( 13 );
	}

	/**
	 * Loads the connector parameters from the given text map.
	 *
	 * @param rawText
	 *            contains the text
	 */

	@Override
	public final void collectText( OrderedMap<String> rawText ) {
		pageParams.load( rawText );
	}

	/**
	 * Creates the decorator for the connector from the parameters and
	 * the layer.
	 */

	public final void buildGrid( ) {
		pageResult = EdgeDecoratorBase.create( pageParams, getLayer( ) );
	}

	/**
	 * Locates the sibling layout nodes at both ends of the connector, if
	 * any. If a name is given in the connector parameters, it is used to
	 * match the node.
	 */

	public final void findPages( ArrayList<AnimationNode> siblings ) {
		if (getPoints( ).size( ) == 0)
			return;
		// Only the first child is looked at, and it must be a DiagramNode or the cast fails.
		DiagramNode dataNode = getPoints( ).get( 0 );
		// For other types both ends keep their earlier values, which are null unless set before.
		if (!isSplitType( dataNode.getType( ) ))
			return;
		firstPage = findPage( getContext( ).getDataMap( ).getSourcePoint( dataNode ),
				pageParams.getSrcNode( ), siblings );
		lastPage = findPage( getContext( ).getDataMap( ).getTargetPoint( dataNode ),
				pageParams.getDstNode( ), siblings );

	}

	/**
	 * Returns whether the given type is one this node connects.
	 * 
	 * @param connectorId
	 *            the type to check
	 * @return true for types 3 and 5, false otherwise
	 */

	private static boolean isSplitType( int connectorId ) {
		switch (connectorId)
		{
			case 3 :
			case 5 :
				return true;
		}
		return false;
	}

	/**
	 * Given a data node, find the layout node that represents it.
	 * 
	 * @param data
	 *            the data node to match
	 * @param name
	 *            the name of the node to be located, or null if no name match
	 *            needed
	 * @param siblings
	 *            the candidate layout nodes
	 * @return the layout node, or null if not found
	 */

	private static AnimationNode findPage( DiagramNode data, String name,
			ArrayList<AnimationNode> siblings ) {
		// With no data node there is no match, even if a sibling carries the requested name.
		if (data == null)
			return null;
		if (siblings.size( ) == 0)
			return null;
		// Matches are tried in priority order: name and data node, then name only, then data node
		// only. A blank name matches every node, so the third pass is reached only when a name is
		// given that no sibling carries.
		for (AnimationNode node : siblings)
		{
			if (matchesName( node, name ) && node.getBorder( ) == data)
				return node;
		}
		for (AnimationNode node : siblings)
		{
			if (matchesName( node, name ))
				return node;
		}
		for (AnimationNode node : siblings)
		{
			if (node.getBorder( ) == data)
				return node;
		}
		return null;
	}

	/**
	 * Handles the match of a parameter name component with the
	 * information in the layout node.
	 *
	 * @param node
	 *            the layout node
	 * @param name
	 *            the name component
	 * @return true if no name provided, or name matches, false otherwise
	 */

	private static boolean matchesName( AnimationNode node, String name ) {
		// A null or blank name places no restriction.
		if (!StringUtil2.isNotEmpty( name ))
			return true;
		return MessageFormatter.areEqual( node.getName( ), name );
	}

	@Override
	public final void draw( ShapeCollector renderer ) {
		// Nothing is drawn unless both ends were found.
		if (!hasBothPages( ))
			return;
		DmlShape sp = buildFirstChunk( );
		if (sp == null)
			return;
		if (lineLayout != null)
		{
			lineLayout.emit( sp );
			// The text frame gets the same parent origin shift as the shape frame.
			applyOffset( sp.getTxBody( ).getRunProps( ) );
		}
		this.paintShape( sp, renderer );
	}

	private DmlShape buildFirstChunk( ) {
		// chunk stays null until onStart has run with both ends present.
		if (chunk == null || chunk.isEmpty( ))
			return null;
		DmlShape shape = new DmlShape( 0 );
		shape.attachShape( getContext( ).getRootShape( ) );
		shape.setGeometry( chunk.getShape( ) );
		shape.setTransform( chunk.getBounds( ).copy( ) );
		applyOffset( shape.getTransform( ) );
		// A new decorator is built here; whether it decorated the shape selects the style variant.
		EdgeDecoratorBase decorator = EdgeDecoratorBase.create( pageParams, getLayer( ) );
		decorator.apply( shape );
		getContext( ).getShapeBuilder( ).applyFont( shape, getStyleName( ),
				decorator.isDecorated( ) );
		return shape;
	}

	private void applyOffset( ShapeTransform tx ) {
		// Connector coordinates are relative to the parent, so the parent's bounds origin is
		// added, converted with NodeUtils.toUnits.
		RectF bounds = getParent( ).computeBounds( );
		tx.setOffsetX( tx.getOffsetX( )
				+ NodeUtils.toUnits( bounds.getX( ) ) );
		tx.setOffsetY( tx.getOffsetY( )
				+ NodeUtils.toUnits( bounds.getY( ) ) );

	}

	@Override
	protected final void step( ) throws Exception {
		// Completion is reported only after the extent has been set.
		super.step( );
		getContext( ).getErrorReporter().logLayoutFinished( this );
	}

	@Override
	public final void onStart( ) throws Exception {
		// Without both ends chunk keeps its earlier value, and draw returns early anyway.
		if (!hasBothPages( ))
			return;

		// Pick the best combination of points for this
		// connector and compute the distance between them.

		PointPair endpoints = findMinimum( sumOffsets( firstPage ),
				sumOffsets( lastPage ) );

		// If the length is unset or shorter than the distance,
		// stretch it. Create the line geometry.

		getAnimations( ).solve( );
		// Solve first so that startRef holds its current value.
		float startV;
		// startRef is set to the distance when it is NaN or smaller than the distance. So with a
		// distance of 50, a value of 30 becomes 50 and a value of 80 stays 80.
		if (DoubleUtil.isUndefined( startV = ConnectorMath
				.valueOf( startRef ) )
				|| endpoints.getDistance( ) > startV)
		{
			getContext( ).getRelationResolver( ).suggestValue( endpoints.getDistance( ),
					startRef );
			// Solve again so that StyleMetrics reads values based on the new length.
			getAnimations( ).solve( );
		}
		chunk = ConnectorGeometry.create( endpoints,
				new StyleMetrics( getAnimations( ) ), pageParams, getLayer( ) );

		// Send the line geometry to the line layout, if defined,
		// so that the line layout can use it to position lines.

		notifyLineLayout( );
	}

	/**
	 * Send the line geometry information to the line layout node,
	 * if defined.
	 *
	 * @throws Exception
	 */

	private void notifyLineLayout( ) throws Exception {
		if (lineLayout == null)
			return;
		// The source must be set before play, because the line layout reads it while it lays out.
		getAnimations( ).seedAll( );
		lineLayout.setSource( chunk.getAnchor( ) );
		lineLayout.play( );
	}

	/**
	 * Sum the offsets for a node and all its parents up to, but
	 * excluding, the parent of this node.
	 * 
	 * @param node
	 *            the child node
	 * @return the summed offset together with the node's extent
	 */

	private RectF sumOffsets( AnimationNode node ) {
		long offsetX = 0;
		// The walk stops at this node's parent, so node must lie below it; otherwise getParent
		// eventually returns null and the loop fails.
		for (AnimationNode parent = node; parent != getParent( ); parent = parent
				.getParent( ))
		{
			// Adds the offsets one component at a time. The low 32 bits hold the float bits of the
			// first component. For example, offsets (2, 3) and (5, 1) sum to (7, 4).
			offsetX = FixedPoint
					.pack( Float.intBitsToFloat( (int) offsetX )
							+ Float.intBitsToFloat( (int) parent.getOffset( ) ),
							FixedPoint.getY( offsetX )
									+ FixedPoint.getY( parent.getOffset( ) ) );
		}
		return new RectF( offsetX, node.getExtent( ) );
	}

	private PointPair findMinimum( RectF startNodeOrigin,
			RectF endNodeOrigin ) {
		ArrayList<PointPair> points = new ArrayList<PointPair>( );
		// Every begin point is paired with every end point. Both lists need at least one entry, or
		// points.get(0) fails on the empty list.
		for (int begPt : pageParams.getBegPts( ))
		{
			for (int endPt : pageParams.getEndPts( ))
			{
				NodeUtils.add( points, ConnectorMath.measure( 
						startNodeOrigin, endNodeOrigin, begPt, endPt ) );
			}
		}

		// Find the minimum distance

		PointPair result = points.get( 0 );
		for (PointPair dist : points)
		{
			// With <= ties go to the pair that comes later in iteration order.
			if (dist.getDistance( ) <= result.getDistance( ))
				result = dist;
		}
		return result;
	}

	/**
	 * The line is complete when the decorator is done.
	 *
	 * @return true if the decorator is done, false if not
	 */

	public final boolean isComplete( ) {
		// pageResult is null until buildGrid has run.
		return pageResult.isDecorated( );
	}

	/**
	 * Checks whether the layout stage has both nodes needed to build
	 * a line.
	 * 
	 * @return true if both nodes are present, false if either is missing
	 */

	private boolean hasBothPages( ) {
		if (firstPage == null || lastPage == null)
			return false;
		return true;
	}

	/**
	 * Stores the line node used to position the connector's text.
	 * 
	 * @param lineLayout
	 *            the line layout node
	 */

	public final void setLineLayout( LineLayout lineLayout ) {
		this.lineLayout = lineLayout;
	}
}
