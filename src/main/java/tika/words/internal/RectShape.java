/*
 * Describes a rectangle with a stroke paint and a fill paint on top of Outline. It rejects
 * rectangles of zero width or height at construction and rejects null paints in the setters.
 */
package tika.words.internal;

public class RectShape extends Outline {
    public RectShape(FloatRect rect, ColorValue strokePaint, ColorValue fillPaint) {
        super(3);
        // Only a size of exactly 0 fails, and the check runs before any field is set.
        if (rect.getHeight() == 0 || rect.getWidth() == 0)
            throw new IllegalArgumentException(MessageFormatter.format("Rectangle '{0}' cannot have a width or height equal to 0.", rect));

        this.setRect(rect);
        this.setStrokePaint(strokePaint);
        this.setFillPaint(fillPaint);
    }

    public RectShape(FloatRect rect) {
        // Both paints default to ColorValue.BLACK_KEY.
        this(rect, ColorValue.BLACK_KEY, ColorValue.BLACK_KEY);
    }

    public final FloatRect getRect() {
        return rect;
    }

    public final void setRect(FloatRect rect) {
        this.rect = rect;
    }

    public final ColorValue getStrokePaint() {
        return this.strokePaint;
    }

    public final void setStrokePaint(ColorValue value) {
        if (value == null)
            throw new NullPointerException("value");
        this.strokePaint = value;
    }

    public final ColorValue getFillPaint() {
        return this.fillPaint;
    }

    public final void setFillPaint(ColorValue value) {
        if (value == null)
            throw new NullPointerException("value");
        this.fillPaint = value;
    }

    @Override
    public final void applyTransform(Transform tc) throws Exception {
        // Both paints go through the transform's style mapping before Outline applies its own part
        // of the transform.
        this.strokePaint = tc.transformStyle(this.strokePaint);
        this.fillPaint = tc.transformStyle(this.fillPaint);

        super.applyTransform(tc);
    }

    private ColorValue strokePaint = ColorValue.BLACK_KEY;
    private ColorValue fillPaint = ColorValue.BLACK_KEY;
    private FloatRect rect = FloatRect.EMPTY;
}
