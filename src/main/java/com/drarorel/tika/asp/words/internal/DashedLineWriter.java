/*
 * Writes a shape's outline nodes using the dash style, cap and pattern read once from the shape's
 * stroke at construction. The node overload passes them to DashWriter when the inherited useDashes
 * flag is set and otherwise uses NodeUtils; the path overload writes nothing.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class DashedLineWriter extends ShapeWriterBase {
    
    private int dashStyle;
    private int lineCap;
    private float[] dashPattern;
    
    DashedLineWriter(ShapeNode shape, TableBorders borders) {
        super(shape, borders);
        this.dashStyle = shape.getStroke().getDashStyle();
        this.lineCap = shape.getStroke().getDashCap();
        this.dashPattern = shape.getStroke().getDashPattern();
    }

    @Override
    protected final void write(ArrayList<ShapeNode> nodes, ShapeNode shape) throws Exception {
        if(useDashes)
            DashWriter.write(nodes, shape, dashStyle, lineCap, dashPattern);
        else
            NodeUtils.write(nodes, shape);
    }
    
    @Override
    protected final void write(ArrayList<LinePath> paths, ArrayList<LinePath> others) { }

}
