/*
 * Holds the geometry read from one SVG shape element as plain mutable fields. These are floats for
 * position, size, radii and a line's second end, raw strings for the points list and path data,
 * and object references for the transform, clip path and markers. Nothing is parsed, derived or
 * validated here. Each getter returns the last value given to its setter, so the order in which
 * the fields are filled does not matter.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.Transform;

/**
* Geometry attributes read from an SVG shape element (position, size, radii, points, path, markers).
*/
final class SvgShapeAttributes {
	/**
	 * Gets the x-coordinate.
	 * @return Horizontal position.
	 */
	final float getX() {
		// Returns 0 until setX is called, so an unset x cannot be told apart from an explicit 0;
		// the same holds for every float getter here.
		return x;
	}

	/**
	 * Sets the x-coordinate.
	 * @param value Horizontal position.
	 */
	final void setX(float value) {
		this.x = value;
	}

	/**
	 * Gets the y-coordinate.
	 * @return Vertical position.
	 */
	final float getY() {
		return y;
	}

	/**
	 * Sets the y-coordinate.
	 * @param value Vertical position.
	 */
	final void setY(float value) {
		this.y = value;
	}

	/**
	 * Gets the width.
	 * @return Width.
	 */
	final float getWidth() {
		return width;
	}

	/**
	 * Sets the width.
	 * @param value Width.
	 */
	final void setWidth(float value) {
		this.width = value;
	}

	/**
	 * Gets the height.
	 * @return Height.
	 */
	final float getHeight() {
		return height;
	}

	/**
	 * Sets the height.
	 * @param value Height.
	 */
	final void setHeight(float value) {
		this.height = value;
	}

	/**
	 * Gets the horizontal radius (rx or r).
	 * @return Horizontal radius.
	 */
	final float getRx() {
		// One value covers both rx and a shared r, so which one it holds depends only on what the
		// caller stored.
		return rx;
	}

	/**
	 * Sets the horizontal radius (rx or r).
	 * @param value Horizontal radius.
	 */
	final void setRx(float value) {
		this.rx = value;
	}

	/**
	 * Gets the vertical radius (ry or r).
	 * @return Vertical radius.
	 */
	final float getRy() {
		return ry;
	}

	/**
	 * Sets the vertical radius (ry or r).
	 * @param value Vertical radius.
	 */
	final void setRy(float value) {
		this.ry = value;
	}

	/**
	 * Gets the x-coordinate of a line's end (x2).
	 * @return End x-coordinate.
	 */
	final float getX2() {
		return x2;
	}

	/**
	 * Sets the x-coordinate of a line's end (x2).
	 * @param value End x-coordinate.
	 */
	final void setX2(float value) {
		this.x2 = value;
	}

	/**
	 * Gets the y-coordinate of a line's end (y2).
	 * @return End y-coordinate.
	 */
	final float getY2() {
		return y2;
	}

	/**
	 * Sets the y-coordinate of a line's end (y2).
	 * @param value End y-coordinate.
	 */
	final void setY2(float value) {
		this.y2 = value;
	}

	/**
	 * Gets the points of a polyline or polygon.
	 * @return Points attribute text.
	 */
	final String getPoints() {
		// Returns null until setPoints is called, and the text comes back unparsed.
		return points;
	}

	/**
	 * Sets the points of a polyline or polygon.
	 * @param value Points attribute text.
	 */
	final void setPoints(String value) {
		this.points = value;
	}

	/**
	 * Gets the path data (d).
	 * @return Path data text.
	 */
	final String getPathData() {
		// Returns null until setPathData is called, and the text is returned exactly as given.
		return pathData;
	}

	/**
	 * Sets the path data (d).
	 * @param value Path data text.
	 */
	final void setPathData(String value) {
		this.pathData = value;
	}

	/**
	 * Gets the transform.
	 * @return Transform.
	 */
	final Transform getTransform() {
		// Returns null when no transform was set, so a caller must check for null before applying
		// it.
		return transform;
	}

	/**
	 * Sets the transform.
	 * @param value Transform.
	 */
	final void setTransform(Transform value) {
		this.transform = value;
	}

	/**
	 * Gets the clip path geometry.
	 * @return Clip path geometry.
	 */
	final Path getClipPath() {
		// Returns null until a clip path is set.
		return clipPath;
	}

	/**
	 * Sets the clip path geometry.
	 * @param value Clip path geometry.
	 */
	final void setClipPath(Path value) {
		this.clipPath = value;
	}

	/**
	 * Gets the start marker.
	 * @return Start marker.
	 */
	final Marker getStartMarker() {
		// Returns null when no start marker was set; the end marker getter behaves the same way.
		return startMarker;
	}

	/**
	 * Sets the start marker.
	 * @param value Start marker.
	 */
	final void setStartMarker(Marker value) {
		this.startMarker = value;
	}

	/**
	 * Gets the end marker.
	 * @return End marker.
	 */
	final Marker getEndMarker() {
		return endMarker;
	}

	/**
	 * Sets the end marker.
	 * @param value End marker.
	 */
	final void setEndMarker(Marker value) {
		this.endMarker = value;
	}

	/**
	 * Every field starts at 0 or null. No setter checks its argument, so negative, NaN or null
	 * values are stored as given.
	 */
	private float x;
	private float y;

	private float width;
	private float height;

	/**
	 * rx and ry are stored apart from x and y. This class never combines them, so any use of the
	 * radii is up to the caller.
	 */
	private float rx;
	private float ry;

	/**
	 * x2 and y2 carry no unit or range in this class. A zero value is stored like any other
	 * value.
	 */
	private float x2;
	private float y2;

	/**
	 * The points and path data are independent strings, and setting one never changes the other.
	 */
	private String points;
	private String pathData;

	/**
	 * The transform, geometry and marker objects are kept by reference without copying. A change made
	 * through a returned object is therefore seen by every holder of this style.
	 */
	private Transform transform;
	private Path clipPath;
	private Marker startMarker;
	private Marker endMarker;
}
