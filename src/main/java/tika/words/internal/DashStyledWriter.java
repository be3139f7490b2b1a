/*
 * Writes shapes either through DashedWriter, passing the dash style, page width and dash pattern
 * taken from the shape's geometry, or through CollectionUtil when the inherited dashed flag is
 * off.
 */
package tika.words.internal;

import java.util.ArrayList;

final class DashStyledWriter extends ShapeWriterBase
{
    DashStyledWriter(final ShapeElement shape, final TextStyle style) {
        super(shape, style);
        // dashStyle and pageWidth are read once here; later changes to the geometry's values are
        // not seen.
        this.dashStyle = shape.getGeometry().getDashStyle();
        this.pageWidth = shape.getGeometry().getPageWidth();
        this.dashPattern = shape.getGeometry().getDashPattern();
    }
    
    @Override
    protected final void writeShapes(final ArrayList<ShapeElement> writer, final ShapeElement attributes) throws Exception {
        if (this.dashed) {
            DashedWriter.write(writer, attributes, this.dashStyle, this.pageWidth, this.dashPattern);
        }
        else {
            CollectionUtil.write(writer, attributes);
        }
    }
    
    @Override
    protected final void writePolylines(final ArrayList<Polyline> writer, final ArrayList<Polyline> paths) {
    }
    
    private int dashStyle;
    private int pageWidth;
    private float[] dashPattern;
}
