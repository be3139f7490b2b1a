package tika.words;

/**
 * Represents the entire data model for a single diagram data file.
 */

final class DiagramData extends AbstractExtensible {
	/**
	 * Returns all of the points.
	 * 
	 * @return array of points
	 */

	final DiagramPart[] getPoints() {
		// Returns the stored array itself. The navigator scans it on every lookup.
		return points;
	}

	final void setPoints(DiagramPart[] points) {
		this.points = points;
	}

	/**
	 * Gets the list of connections.
	 * 
	 * @return array of connections
	 */

	final Connection[] getConnections() {
		return conns;
	}

	final void setConnections(Connection[] conns) {
		this.conns = conns;
	}

	/**
	 * Gets any shape information found.
	 * 
	 * @return the shape information
	 */

	final ShapeBase getShape() {
		return shape;
	}

	final void setShape(ShapeBase shape) {
		this.shape = shape;
	}

	/**
	 * Checks if this diagram has been flagged as a presentation diagram.
	 * 
	 * @return true if it has been flagged, false if not
	 */

	final boolean hasPresentationFlag() {
		return hasPresentation;
	}

	/**
	 * Marks that this diagram is a presentation diagram. The argument is ignored.
	 * 
	 * @param b ignored
	 */

	final void markPresentation(boolean b) {
		// The flag can only be set to true and is never cleared.
		hasPresentation = true;
	}

	final ShapeHolder getStyleSet() {
		return styleSet;
	}

	final void setStyleSet(ShapeHolder styleSet) {
		this.styleSet = styleSet;
	}

	final PropertyHolder2 getLayoutSet() {
		return layoutSet;
	}

	final void setLayoutSet(PropertyHolder2 layoutSet) {
		this.layoutSet = layoutSet;
	}

	final boolean hasStyleFlag() {
		return hasStyle;
	}

	final void setHasStyle(boolean hasStyle) {
		this.hasStyle = hasStyle;
	}

	/**
	 * The list of points.
	 */

	private DiagramPart[] points;

	/**
	 * The list of connections.
	 */

	private Connection[] conns;

	private ShapeBase shape;

	/**
	 * Boolean flag set to true if the graphic is a presentation diagram.
	 */

	private boolean hasPresentation;

	private ShapeHolder styleSet;
	private boolean hasStyle;

	private PropertyHolder2 layoutSet;
}
