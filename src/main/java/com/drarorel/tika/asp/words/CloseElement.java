/*
 * A path segment that closes the current subpath when rendered and is written to XML as an empty
 * "a:close" element; it holds no state, so duplicate returns a plain shallow clone.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Subpath;

final class CloseElement implements PathSegment, Cloneable {

    @Override
    public final PathSegment duplicate() {
        return (CloseElement) memberwiseClone();
    }

    @Override
    public final void render(PathWriter context, Subpath subpath) {
        subpath.setClosed(true);
    }

    @Override
    public final void visit(XmlWriter writer) {
        writer.writeEmptyElement("a:close");
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
