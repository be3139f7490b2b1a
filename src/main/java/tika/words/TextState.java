/*
 * Holds mutable per-text values: x and y, the dx and dy offsets, font size and family, baseline,
 * opacity, letter spacing, the text itself, a matrix, a clip path list and two markers. Each field
 * has one getter and one setter. Setters store the value as given, with no range check, copy or
 * validation, and there is no constructor logic, so numbers start at 0 and references at null
 * until set. No field depends on another, so setters may be called in any order.
 */
package tika.words;

import tika.words.internal.Matrix;
import tika.words.internal.PathList;

final class TextState {

    final float getX() {
        return this.x;
    }

    final void setX(float value) {
        this.x = value;
    }

    final float getY() {
        return this.y;
    }

    final void setY(float value) {
        this.y = value;
    }

    final float getDx() {
        return this.dx;
    }

    final void setDx(float value) {
        this.dx = value;
    }

    final float getDy() {
        return this.dy;
    }

    final void setDy(float value) {
        this.dy = value;
    }

    final float getFontSize() {
        return this.fontSize;
    }

    final void setFontSize(float value) {
        this.fontSize = value;
    }

    final float getBaseline() {
        return this.baseline;
    }

    final void setBaseline(float value) {
        this.baseline = value;
    }

    final float getOpacity() {
        return this.opacity;
    }

    final void setOpacity(float value) {
        this.opacity = value;
    }

    final float getLetterSpacing() {
        return this.letterSpacing;
    }

    final void setLetterSpacing(float value) {
        this.letterSpacing = value;
    }

    final String getFontFamily() {
        return this.fontFamily;
    }

    final void setFontFamily(String value) {
        this.fontFamily = value;
    }

    final String getText() {
        return this.text;
    }

    final void setText(String value) {
        this.text = value;
    }

    /**
     * Despite its name, this accessor returns a Matrix, not a color.
     */
    final Matrix getFill() {
        return this.fill;
    }

    final void setFill(Matrix value) {
        this.fill = value;
    }

    /**
     * Null means no clip path has been set.
     */
    final PathList getClip() {
        return this.clip;
    }

    final void setClip(PathList value) {
        this.clip = value;
    }

    final Marker getBefore() {
        return this.before;
    }

    final void setBefore(Marker value) {
        this.before = value;
    }

    final Marker getAfter() {
        return this.after;
    }

    final void setAfter(Marker value) {
        this.after = value;
    }

    private float x;
    private float y;
    private float dx;
    private float dy;
    private float fontSize;
    private float baseline;
    /**
     * Opacity is stored exactly as set, with no clamping to the range 0 to 1.
     */
    private float opacity;
    private float letterSpacing;
    private String fontFamily;
    private String text;
    private Matrix fill;
    private PathList clip;
    private Marker before;
    private Marker after;
}
