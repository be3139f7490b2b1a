/*
 * Represents an arcTo path segment defined by height and width radii plus start and sweep angles.
 * draw evaluates these against the context scale and works back from the current pen position to
 * the ellipse's bounding box. It then adds an ArcDescriptor to the geometry path and moves the
 * context's position to the arc's end. applyTo writes the same four inputs as an a:arcTo element.
 * All four setters must be called before draw or applyTo, and duplicate copies only the radii, so
 * the angle objects stay shared.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.CoordinateUtil;
import tika.words.internal.GeometryPath;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class ArcPath implements Drawable, Cloneable {
    private NumericValue2 heightRadius;

    private NumericValue2 widthRadius;

    private NumberText startAngle;

    private NumberText sweepAngle;

    @Override
    public final Drawable duplicate() {
        var arc = (ArcPath)memberwiseClone();
        if (heightRadius != null)
            arc.heightRadius = heightRadius.copy();
        if (widthRadius != null)
            arc.widthRadius = widthRadius.copy();
        return arc;
    }

    @Override
    public final void draw(
        final DrawingContext context,
        final GeometryPath    path) {
        // An arc with either evaluated radius under one unit in magnitude adds nothing and leaves
        // the current position unchanged.
        if (Math.abs(heightRadius.evaluate(context.getScale())) < 1.0
            || Math.abs(widthRadius.evaluate(context.getScale())) < 1.0)
            return;
        double startAngleRatio = startAngle.toDouble(context.getScale());
        double sweepAngleRatio = sweepAngle.toDouble(context.getScale());
        // The packed current position is read first because it is the arc's start point.
        long origin = context.getLength();
        double heightRadiusRatio = heightRadius.evaluate(context.getScale());
        double widthRadiusRatio = widthRadius.evaluate(context.getScale());
        double heightRadius = context.evaluate(this.heightRadius, false);
        double widthRadius = context.evaluate(this.widthRadius, true);
        // Converts the start angle into the ellipse's parametric angle by dividing its sine by the
        // height ratio and its cosine by the width ratio; with equal ratios theta equals the start
        // angle.
        double theta = Math.atan2((1.0 / heightRadiusRatio) * Math.sin(
            startAngleRatio), (1.0 / widthRadiusRatio) * Math.cos(
                startAngleRatio));
        // The low 32 bits of the packed origin hold the float bits of its x coordinate.
        double rightChordX = Float.intBitsToFloat((int)origin) - widthRadius * Math.cos(
            theta);
        // rightChordX and rightChordY end up as the ellipse centre, the start point minus (w·cosθ,
        // h·sinθ). For example, a start at (100, 50) with radii 20 and 10 and a start angle of 0
        // gives centre (80, 50) and bounds (60, 40, 40, 20).
        rightChordX = CoordinateUtil.adjust(rightChordX);
        double rightChordY = PackedPoint.unpackY(origin) - heightRadius * Math.sin(
            theta);
        rightChordY = CoordinateUtil.adjust(rightChordY);
        var bounds = new Rect(
            (float)(rightChordX - widthRadius),
            (float)(rightChordY - heightRadius),
            (float)(widthRadius * 2.0),
            (float)(heightRadius * 2.0));
        // The angles go in as degrees, while the radius ratios stay as scale-evaluated values.
        var arc = new ArcDescriptor(bounds,
                                    MathUtil.radiansToDegrees(startAngleRatio),
                                    MathUtil.radiansToDegrees(sweepAngleRatio),
                                    widthRadiusRatio,
                                    heightRadiusRatio);
        path.addShape(arc);
        // Storing the arc's end position makes it the start point of the next segment.
        context.setLength(arc.getEndPosition());
    }

    @Override
    public final void applyTo(
        final DocxPartWriter writer) {
        // Writes the radii's stored values and the angle texts as given, not the scaled numbers
        // draw works with.
        writer.writeElement("a:arcTo", new Object[] {
            "hR", heightRadius.getValue(),
                "wR", widthRadius.getValue(),
            "stAng", startAngle.getText(),
            "swAng", sweepAngle.getText()});
    }

    final void setHeightRadius(
        final NumericValue2 value) {
        heightRadius = value;
    }

    final void setWidthRadius(
        final NumericValue2 value) {
        widthRadius = value;
    }

    final void setStartAngle(
        final NumberText value) {
        startAngle = value;
    }

    final void setSweepAngle(
        final NumberText value) {
        sweepAngle = value;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
