/*
 * Path command that only moves the pen: rendering stores the measured point as the value later
 * read by getFlags and adds nothing to the subpath. Serialising writes the single point inside an
 * a:moveTo element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Subpath;

/**
 * Path command a:moveTo: starts a new figure at its point. Rendering draws nothing; it only makes
 * the point the start of the next segment. The renderer ends the current subpath at a move that
 * follows drawn points.
 */
final class MoveTo implements PathSegment, Cloneable {
    /**
     * Leaves point null until setPoint is called.
     */
    MoveTo() {
    }

    MoveTo(NumPair point) {
        this.point = point;
    }

    @Override
    public final PathSegment duplicate() {
        // The point is copied, so the two commands never share a mutable pair.
        MoveTo copy = (MoveTo) memberwiseClone();
        if (this.point != null)
            copy.point = this.point.copy();
        return copy;
    }

    @Override
    public final void render(PathWriter context, Subpath subpath) {
        // The measured value replaces whatever setFlags held before, so the next drawing command
        // starts from here.
        context.setFlags(context.measure(this.point));
    }

    @Override
    public final void visit(XmlWriter writer) {
        writer.writeStartElement("a:moveTo");
        writer.writePoint(this.point);
        writer.closeElementNamed("a:moveTo");
    }

    final NumPair getPoint() {
        return this.point;
    }

    final void setPoint(NumPair value) {
        this.point = value;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private NumPair point;
}
