/*
 * Renders an elliptical arc segment: it evaluates the radii and angles against the writer's state,
 * finds the ellipse that passes through the current point at the start angle, appends that arc to
 * the subpath and stores its end point as the new current point. It can also duplicate itself and
 * write itself as an "a:arcTo" element; all four setters must have run before render or visit.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Subpath;

final class ArcToPath
        implements PathSegment, Cloneable {

    @Override
    public final PathSegment duplicate() {
        ArcToPath clone = (ArcToPath) memberwiseClone();
        // Only the radii get copies; the start and sweep angle objects stay shared between the
        // original and the clone.
        if (height != null) {
            clone.height = height.copy();
        }

        if (width != null) {
            clone.width = width.copy();
        }

        return clone;
    }

    @Override
    public final void render(PathWriter writer, Subpath subpath) {
        // A radius under one unit in magnitude draws nothing and leaves the current point
        // unchanged.
        if (Math.abs(height.evaluate(writer.getState())) < 1
                || Math.abs(width.evaluate(writer.getState())) < 1)
            return;

        double startAng = startAngle.evaluateSafe(writer.getState());
        double sweepAng = sweepAngle.evaluateSafe(writer.getState());

        long origin = writer.getFlags();
        double h2 = height.evaluate(writer.getState());
        double w2 = width.evaluate(writer.getState());

        double hr = writer.getValue(height, false);
        double wr = writer.getValue(width, true);

        // Turns the start angle into the ellipse's parametric angle by scaling sine and cosine by
        // the inverse radii, so the point found lies on the ellipse in that direction.
        double angle = Math.atan2(1.0 / h2 * Math.sin(startAng),
                1.0 / w2 * Math.cos(startAng));

        // the low 32 bits of the packed current point hold x as float bits
        double left = MathUtil.round(Float.intBitsToFloat((int) origin) - wr * Math.cos(angle));
        // Despite the names, left and top are the ellipse centre: the current point minus the
        // scaled radii along the parametric angle.
        double top = MathUtil.round(com.drarorel.tika.asp.words.internal.FixedPoint.getY(origin) - hr * Math.sin(angle));

        com.drarorel.tika.asp.words.internal.RectF rectangle = new RectF((float) (left - wr), (float) (top - hr), (float) (wr * 2), (float) (hr * 2));
        Arc arc = new Arc(rectangle, DoubleUtil.toFloat(startAng), DoubleUtil.toFloat(sweepAng), w2, h2);

        subpath.appendFrom(arc);
        // The arc's end point becomes the writer's current point for the next segment.
        writer.setFlags(arc.getEndPoint());
    }

    @Override
    public final void visit(XmlWriter xmlWriter) {
        xmlWriter.writeElementWithAttrs("a:arcTo", "hR", height.getValue(), "wR", width.getValue(), "stAng", startAngle.getText(), "swAng", sweepAngle.getText());
    }

    private NumValue height, width;

    private NumberValue startAngle, sweepAngle;

    final void setHeight(NumValue h) {
        this.height = h;
    }

    final void setWidth(NumValue w) {
        this.width = w;
    }

    final void setStartAngle(NumberValue angle) {
        this.startAngle = angle;
    }

    final void setSweepAngle(NumberValue angle) {
        this.sweepAngle = angle;
    }

    private Object memberwiseClone() {
        Object obj;
        try {
            obj = clone();
        } catch (CloneNotSupportedException exp) {
            throw new IllegalStateException(exp);
        }
        return obj;
    }

}
