package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.Transform;

/**
* Holds position, size, font, paint and marker settings for a text element.
*/
final class SvgShapeAttributes {
	/**
	 * Gets the x-coordinate.
	 * @return Horizontal position.
	 */
	final float getX() {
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
	 * Gets the horizontal offset.
	 * @return Horizontal offset.
	 */
	final float getDx() {
		return dx;
	}

	/**
	 * Sets the horizontal offset.
	 * @param value Horizontal offset.
	 */
	final void setDx(float value) {
		this.dx = value;
	}

	/**
	 * Gets the vertical offset.
	 * @return Vertical offset.
	 */
	final float getDy() {
		return dy;
	}

	/**
	 * Sets the vertical offset.
	 * @param value Vertical offset.
	 */
	final void setDy(float value) {
		this.dy = value;
	}

	/**
	 * Gets the font size.
	 * @return Font size.
	 */
	final float getFontSize() {
		return fontSize;
	}

	/**
	 * Sets the font size.
	 * @param value Font size.
	 */
	final void setFontSize(float value) {
		this.fontSize = value;
	}

	/**
	 * Gets the letter spacing.
	 * @return Letter spacing.
	 */
	final float getLetterSpacing() {
		return letterSpacing;
	}

	/**
	 * Sets the letter spacing.
	 * @param value Letter spacing.
	 */
	final void setLetterSpacing(float value) {
		this.letterSpacing = value;
	}

	/**
	 * Gets the font family.
	 * @return Font family name.
	 */
	final String getFontFamily() {
		return fontFamily;
	}

	/**
	 * Sets the font family.
	 * @param value Font family name.
	 */
	final void setFontFamily(String value) {
		this.fontFamily = value;
	}

	/**
	 * Gets the font name.
	 * @return Font name.
	 */
	final String getFontName() {
		return fontName;
	}

	/**
	 * Sets the font name.
	 * @param value Font name.
	 */
	final void setFontName(String value) {
		this.fontName = value;
	}

	/**
	 * Gets the fill paint transform.
	 * @return Fill paint transform.
	 */
	final Transform getFillPaint() {
		return fillPaint;
	}

	/**
	 * Sets the fill paint transform.
	 * @param value Fill paint transform.
	 */
	final void setFillPaint(Transform value) {
		this.fillPaint = value;
	}

	/**
	 * Gets the stroke paint geometry.
	 * @return Stroke paint path geometry.
	 */
	final Path getStrokePaint() {
		return strokePaint;
	}

	/**
	 * Sets the stroke paint geometry.
	 * @param value Stroke paint path geometry.
	 */
	final void setStrokePaint(Path value) {
		this.strokePaint = value;
	}

	/**
	 * Gets the first marker.
	 * @return First marker.
	 */
	final Marker getFirstShape() {
		return firstShape;
	}

	/**
	 * Sets the first marker.
	 * @param value First marker.
	 */
	final void setFirstShape(Marker value) {
		this.firstShape = value;
	}

	/**
	 * Gets the second marker.
	 * @return Second marker.
	 */
	final Marker getSecondShape() {
		return secondShape;
	}

	/**
	 * Sets the second marker.
	 * @param value Second marker.
	 */
	final void setSecondShape(Marker value) {
		this.secondShape = value;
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
	 * dx and dy are stored apart from x and y. This class never combines them, so any offsetting
	 * is up to the caller.
	 */
	private float dx;
	private float dy;

	/**
	 * Font size and letter spacing carry no unit or range in this class. A zero font size is
	 * stored like any other value.
	 */
	private float fontSize;
	private float letterSpacing;

	/**
	 * The family and name are independent strings, and setting one never changes the other.
	 */
	private String fontFamily;
	private String fontName;

	/**
	 * The paint, geometry and marker objects are kept by reference without copying. A change made
	 * through a returned object is therefore seen by every holder of this style.
	 */
	private Transform fillPaint;
	private Path strokePaint;
	private Marker firstShape;
	private Marker secondShape;
}
