/*
 * Writes a type 2 pattern whose inline shading is axial (type 2), extended past both ends and in
 * RGB. Its colors come from a SampledFunction built from the same RectShape, which is written as a
 * separate child object. matchesStyle lets callers decide whether an existing pattern can serve a
 * new style: the style must be a RectShape with the same matrix and the same shading attributes.
 */
package tika.words.internal;

final class ShadingPattern extends PdfObject implements Processor {
    ShadingPattern(WriterContext context, RectShape shadingSpec, Matrix matrix)
            throws Exception {
        super(context);
        this.shadingSpec = shadingSpec;
        this.matrix = matrix;
        function = SampledFunction.create(getContext(), this.shadingSpec);
    }
    private RectShape shadingSpec;
    private Matrix matrix;
    private FunctionBase function;

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        writer.write("<<");
        writer.writeEntry("/Type", "/Pattern");
        writer.writeIntEntry("/PatternType", 2);
        writer.write("/Shading");
        writer.write("<<");
        writer.writeIntEntry("/ShadingType", 2);
        writer.writeEntry("/Extend", new boolean[]{true, true});
        writer.writeEntry("/ColorSpace", ColorSpace.getRgb().getPdfName());
        long[] values;
        // Each packed coordinate holds x as float bits in its low 32 bits and y read by unpackY,
        // so the two points give the /Coords values x0 y0 x1 y1.
        values = CollectionUtil.getCoords(this.shadingSpec);
        writer.writeEntry("/Coords",
                new float[]{Float.intBitsToFloat((int) values[0]),
                        PackedPoint.unpackY(values[0]),
                        Float.intBitsToFloat((int) values[1]),
                        PackedPoint.unpackY(values[1])});
        writer.writeEntry("/Function", function.getAliasName());
        writer.write(">>");
        writer.writeEntry("/Matrix", matrix);
        writer.write(">>");
    }

    @Override
    protected final void visitChildren(ContentWriter visitor) throws Exception {
        function.accept(visitor);
    }

    @Override
    public final boolean matchesStyle(FillStyle style, Matrix matrix) {
        RectShape shape;
        if ((shape = CollectionUtil.cast(style, RectShape.class)) == null)
            return false;
        if (!Matrix.sameAs(matrix, this.matrix))
            return false;
        return sameShading(this.shadingSpec, shape);
    }

    /**
     * Two shapes match only if their stroke and fill colors, rectangle, color stops, x and y
     * arrays and index all agree.
     */
    private static boolean sameShading(RectShape first, RectShape second) {
        if (!ColorValue.sameColor(first.getStrokePaint(), second.getStrokePaint()))
            return false;
        if (!ColorValue.sameColor(first.getFillPaint(), second.getFillPaint()))
            return false;
        if (!first.getRect().equals(second.getRect()))
            return false;
        if (!sameFunctions(first.getContours(), second.getContours()))
            return false;
        if (!ArrayUtil.sameValues(first.getXs(), second.getXs()))
            return false;
        if (!ArrayUtil.sameValues(first.getYs(), second.getYs()))
            return false;
        if (first.getIndex() != second.getIndex())
            return false;
        return true;
    }

    private static boolean sameFunctions(ColorStop[] first, ColorStop[] second) {
        // Two null stop arrays count as equal, one null does not, and arrays of different lengths
        // never match.
        if (first == second) return true;
        if (first == null || second == null) return false;
        if (first.length != second.length) return false;
        for (int i = 0; i < first.length; i++) {
            if (!ColorStop.sameStop(first[i], second[i]))
                return false;
        }
        return true;
    }
}
