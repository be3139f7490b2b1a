/*
 * Base class for drawable text runs. It holds the bounds, name, fill and stroke colours and a
 * visibility flag that starts as true. getPosition packs the left x and bottom y of the bounds
 * into one long with FixedPoint.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class TextRun2 extends Drawable {
	public final long getPosition() {
		return FixedPoint.pack(bounds.getX(), bounds.getBottom());
	}

	public final RectF getBounds() {
		return bounds;
	}

    protected TextRun2(RectF bounds, String name, Color2 fillStyle, Color2 strokeStyle) {
        this.bounds = bounds;
        this.name = name;
        this.fillStyle = fillStyle;
        // An empty stroke style is replaced by Color2.BLACK; the fill style is kept as given.
        this.strokeStyle = strokeStyle.isEmpty() ? defaultStyle : strokeStyle;
    }

    public final void setBounds(RectF value) {
        bounds = value;
    }

    public final String getName() {
        return name;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean value) {
        visible = value;
    }

    public final Color2 getFillStyle() {
        return fillStyle;
    }

    public final Color2 getStrokeStyle() {
        return strokeStyle;
    }

    private RectF bounds;
    private String name;
    private boolean visible = true;
    private Color2 strokeStyle;
    private Color2 fillStyle;

    private static Color2 defaultStyle = Color2.BLACK;
}
