package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;

import java.util.ArrayList;

/**
 * The base class for an animation node that makes use of iterative layout
 * algorithms.
 */

abstract class IterativeLayout extends AnimationNode {

	/**
	 * The size as determined by the margin markers. Used to align
	 * children. A non-positive component means the layout is empty.
	 */

	private long size = 0;

	/**
	 * Created once and never replaced, so getChildNodes never returns null.
	 */
	private ArrayList<AnimationNode> childNodes = new ArrayList<AnimationNode>( );

	/**
	 * Creates a composite layout node.
	 * 
	 * @param context
	 *            the render context
	 */

	protected IterativeLayout( RenderContext2 context ) {
		super( context );
	}

	/**
	 * Returns the size of this layout node as computed from the margin
	 * markers. This value can be used to align children.
	 * 
	 * @return the packed layout size
	 */

	public final long getSize( ) {
		return size;
	}

	@Override
	public final void draw( ShapeCollector renderer ) {
		super.draw( renderer );
		for (AnimationNode child : getChildNodes( ))
		{
			child.draw( renderer );
		}
	}

	/**
	 * Computes the layout for the node. If the primary pass does not fit,
	 * the work is rolled back and the layout is run again in reverse mode
	 * after the secondary pass.
	 *
	 * @throws Exception
	 */

	@Override
	protected final void step( ) throws Exception {
		// Combine the two markers to compute the
		// new extent.
		ConstraintGraph timeline = getAnimations( );
		timeline.solve( );
		// Packs the start and end marker values into one long. The low 32 bits hold the start
		// value's float bits and the high part holds the end value.
		size = FloatUtil.packFloats(
				getStartMarker( ).getValue( ),
				getEndMarker( ).getValue( ) );
		getContext( ).getErrorReporter().logStartLayout( this, size );
		setSelected( false );

		// An empty size, or a node that should not be laid out,
		// collapses to nothing.

		if (Float.intBitsToFloat( (int) size ) <= 0.0F
				|| FloatUtil.unpackY( size ) <= 0.0F || !shouldLayout( ))
		{
			finishEmpty( );
			return;
		}

		prepare( );

		// Run the primary layout pass.

		int mark = getContext( ).getRelationResolver( ).mark( );
		refreshChildren( );
		runPrimary( );
		// Ending here gives an empty extent even though phase A has already played the children.
		if (isDone( ))
		{
			finishEmpty( );
			return;
		}
		if (needsRetry( ))
		{
			// If the layout runs out of space, remove all the work
			// we've done and do it again.

			getContext( ).getRelationResolver( ).rollback( mark );
			// Reverse mode is set before the secondary pass and stays set for the repeated primary
			// pass.
			setSelected( true );
			runSecondary( );
			refreshChildren( );
			runPrimary( );
		}

		// finishPass runs before phase B, so children start against the finished layout.
		finishPass( );

		layoutPhaseB( );

		// If pending imports were processed, run the passes again.

		if (flushPending( ))
		{
			runPrimary( );
			finishPass( );
			layoutPhaseB( );
		}

		// Record the result and whether all children are done.

		setExtent( resultValue( ) );
		// Enabled only when every child is enabled. With no children this is true.
		setEnabled( allChildrenDone( ) );
		onComplete( );
		getContext( ).getErrorReporter().logLayoutFinished( this );
	}

	/**
	 * Checks that all children are marked as done.
	 *
	 * @return true if all children are done, false if any is not done
	 */

	private boolean allChildrenDone( ) {
		for (AnimationNode child : getChildNodes( ))
		{
			if (!child.isEnabled( ))
				return false;
		}
		return true;
	}

	/**
	 * Finish the case that the layout has no effect on rendering. Set
	 * the extent to empty and mark done.
	 */

	private void finishEmpty( ) {
		// An empty layout counts as done.
		setExtent( 0 );
		setEnabled( true );
		getContext( ).getErrorReporter().logLayoutFinished( this );
	}

	/**
	 * Update the child nodes to reflect the current proposed layout.
	 *
	 * @throws Exception
	 */

	private void refreshChildren( ) throws Exception {
		layoutPhaseA( );
		// The result is ignored; only step uses it to decide on an extra round.
		flushPending( );
	}

	/**
	 * Processes pending imports on both sides, running phase A again
	 * after each.
	 *
	 * @return true if any imports were processed, false if none
	 * @throws Exception
	 */

	private boolean flushPending( ) throws Exception {
		boolean imported = false;
		// The false side is processed before the true side, and phase A runs again after each so
		// the children see the imports.
		if (getAnimations( ).hasGroup( false ))
		{
			getAnimations( ).commitGroup( false );
			layoutPhaseA( );
			imported = true;
		}
		if (getAnimations( ).hasGroup( true ))
		{
			getAnimations( ).commitGroup( true );
			layoutPhaseA( );
			imported = true;
		}
		return imported;
	}

	/**
	 * Phase A plays all children. The resolver state is restored
	 * afterwards.
	 *
	 * @throws Exception
	 */

	private void layoutPhaseA( ) throws Exception {
		getContext( ).getErrorReporter().logLayingOutChildren( this );
		// Relations set while the children play are rolled back, so the resolver ends as it was
		// found.
		int pos = getContext( ).getRelationResolver( ).mark( );
		getAnimations( ).solve( );
		// Solve and begin a pass before any child plays.
		getAnimations( ).seedAll( );
		for (AnimationNode child : getChildNodes( ))
		{
			child.play( );
		}
		getContext( ).getRelationResolver( ).rollback( pos );
		getContext( ).getErrorReporter().onLayoutBegin( );
	}

	/**
	 * Phase B starts all children. The resolver state is restored
	 * afterwards.
	 *
	 * @throws Exception
	 */

	private void layoutPhaseB( ) throws Exception {
		getContext( ).getErrorReporter().logParentConstraints( this );
		// Same mark and rollback as phase A, so child onStart calls leave no relations behind.
		int pos = getContext( ).getRelationResolver( ).mark( );
		getAnimations( ).solve( );
		getAnimations( ).seedAll( );
		for (AnimationNode child : getChildNodes( ))
		{
			child.onStart( );
		}
		getContext( ).getRelationResolver( ).rollback( pos );
		getContext( ).getErrorReporter().onConstraintsEnd( );
	}

	/**
	 * Returns whether to perform layout on this node. The default
	 * implementation returns true.
	 *
	 * @return true to perform layout, false to skip it
	 */

	protected boolean shouldLayout( ) {
		return true;
	}

	/**
	 * Prepares the layout node before the layout passes run. The
	 * default implementation does nothing.
	 */

	protected void prepare( ) {
		// Default implementation does nothing
	}

	/**
	 * Runs the primary layout algorithm for this layout node.
	 */

	protected abstract void runPrimary( );

	/**
	 * Runs the secondary layout algorithm, used when the primary pass
	 * must be retried.
	 */

	protected abstract void runSecondary( );

	/**
	 * Determine if the layout ends after the primary pass.
	 *
	 * @return true to end the layout with an empty extent, false to
	 *         continue
	 */

	protected abstract boolean isDone( );

	/**
	 * Determine if the primary pass must be redone.
	 *
	 * @return true if a retry is needed, false if not
	 */

	protected abstract boolean needsRetry( );

	/**
	 * Perform any final steps to complete the layout.
	 */

	protected void onComplete( ) {
		// Default implementation does nothing
	}

	/**
	 * Complete a layout pass. The default implementation does nothing.
	 */

	protected void finishPass( ) {
		// Default implementation does nothing
	}

	/**
	 * Return the value to use as the node extent.
	 *
	 * @return the packed extent
	 */

	protected abstract long resultValue( );

	/**
	 * Returns the direct children of this parent.
	 * 
	 * @return the children list. Never null, but may be empty
	 */

	public final ArrayList<AnimationNode> getChildNodes( ) {
		return childNodes;
	}
}
