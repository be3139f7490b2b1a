/*
 * Describes a shape made of a rectangle with a stroke colour and a fill colour. Construction
 * rejects a rectangle with zero width or height, the style setters reject null, and applyTransform
 * maps both colours through the transformer before the base class transform runs.
 */
package com.drarorel.tika.asp.words.internal;

public class RectangleShape2 extends AbstractShape {

    /**
     * Field initializers set both styles to Color2.EMPTY before this body runs.
     */
    public RectangleShape2(RectF rect, Color2 strokeStyle, Color2 fillStyle) {
        super(3);
        // Only an exact zero is tested, e.g. a rectangle 0 wide and 5 high throws
        // IllegalArgumentException.
        if (rect.getHeight() == 0 || rect.getWidth() == 0) {
            throw new IllegalArgumentException(MessageFormatter.format("Rectangle \'{0}\' cannot have a width or height equal to 0.", rect));
        } else {
            RectF k1 = rect;
            RectangleShape2 se = this;
            this.rectangle = k1;
            // Going through the setters applies their null checks, so a null style fails
            // construction with NullPointerException.
            this.setStrokeStyle(strokeStyle);
            this.setFillStyle(fillStyle);
            return;
        }
    }

    public RectangleShape2(RectF rect) {
        this(rect, Color2.EMPTY, Color2.EMPTY);
    }

    public final RectF getRectangle() {
        return rectangle;
    }

    public final void setRectangle(RectF rectangle) {
        this.rectangle = rectangle;
    }

    public final Color2 getStrokeStyle() {
        return strokeStyle;
    }

    public final void setStrokeStyle(Color2 strokeStyle) {
        if (strokeStyle == null) {
            throw new NullPointerException("value");
        } else {
            this.strokeStyle = strokeStyle;
            return;
        }
    }

    private Color2 strokeStyle = Color2.EMPTY;

    public final Color2 getFillStyle() {
        return fillStyle;
    }

    public final void setFillStyle(Color2 fillStyle) {
        if (fillStyle == null) {
            throw new NullPointerException("value");
        } else {
            this.fillStyle = fillStyle;
            return;
        }
    }

    private Color2 fillStyle = Color2.EMPTY;

    @Override
    public final void applyTransform(Transformer n) {
        // Both colours are replaced by the transformer's results before super.applyTransform
        // handles the rest.
        this.strokeStyle = n.transform(this.strokeStyle);
        this.fillStyle = n.transform(this.fillStyle);
        super.applyTransform(n);
    }

    private RectF rectangle = RectF.EMPTY;
}
