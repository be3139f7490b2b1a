/*
 * Wraps a BorderCollection: the four side borders and the visibility check are read from it on
 * each call, while a bounds rectangle and a dirty flag are held here and only changed through
 * their setters; bounds starts as Rect.EMPTY and dirty starts as false.
 */
package tika.words;

import tika.words.internal.Rect;

final class BorderSet3 {
	 BorderSet3(BorderCollection borders) {
		  this.borders = borders;
	 }

	 final Border getLeftBorder() throws Exception {
		  return this.borders.getLeft();
	 }

	 final Border getRightBorder() throws Exception {
		  return this.borders.getRight();
	 }

	 final Border getTopBorder() throws Exception {
		  return this.borders.getTop();
	 }

	 final Border getBottomBorder() throws Exception {
		  return this.borders.getBottom();
	 }

	 final Rect getBounds() {
		  return this.bounds;
	 }

	 final void setBounds(Rect value) {
		  this.bounds = value;
	 }

	 final boolean isDirty() {
		  return this.dirty;
	 }

	 final void setDirty(boolean value) {
		  this.dirty = value;
	 }

	 final boolean isVisible() {
		  return this.borders.isVisible();
	 }

	 private BorderCollection borders;
	 private Rect bounds = Rect.EMPTY;
	 private boolean dirty;
}
