package com.drarorel.tika.asp.words.internal;

/**
 * Mirrors the graphics state already written to a content stream so repeated operators can be
 * skipped. Every operator written here updates the tracked state, and q/Q push and pop copies of
 * it, so the two stay in step. The isCached methods tell whether a value is already current; the
 * write methods write an operator only when it is not.
 */
public final class GraphicsStateWriter
{
    public GraphicsStateWriter()
    {
        reset();
    }

    /**
     * Replaces the tracked state with the PDF initial state, as at the start of a new content
     * stream. The saved-state stack is cleared too.
     */
    final void reset()
    {
        state = new GraphicsState();
        stateStack = new ObjectStack<GraphicsState>();
    }

    /**
     * Writes q and saves a copy of the tracked state.
     */
    final void saveState(ContentStream writer) throws Exception
    {
        writer.writeRaw("q");
        // A copy is pushed so that later in-place changes, such as CTM concatenation, leave the
        // saved state intact.
        stateStack.push(state.copy());
    }

    /**
     * Writes Q and returns to the state saved by the matching saveState.
     */
    final void restoreState(ContentStream writer) throws Exception
    {
        writer.writeRaw("Q");
        state = stateStack.pop();
    }

    /**
     * Writes a cm operator and concatenates the matrix to the tracked CTM.
     */
    final void writeMatrix(Transform matrix, ContentStream writer) throws Exception
    {
        writer.writeMatrix(matrix, "cm");
        // cm applies the new matrix before the current CTM.
        state.getCtm().multiply(matrix, Transform.PREPEND);
    }

    /**
     * Selects a pattern resource as the stroking or non-stroking colour. Patterns are drawn at full
     * alpha, so a partial alpha is reset first.
     */
    final void writePattern(String name, boolean stroke, ContentStream writer, PageResources resources)
            throws Exception
    {
        writeDefaultAlpha(writer, resources);
        // The Pattern colour space is set only when switching to it; the scn selecting the
        // pattern is always written.
        if (state.getColorSpace(stroke) != ColorSpace.getPattern())
        {
            state.setColorSpace(stroke, ColorSpace.getPattern());
            writer.writeKeyValue(ColorSpace.getPattern().getPdfName(), stroke ? "CS" : "cs");
        }
        state.setColor(stroke, null);
        writer.writeKeyValue("/" + name, stroke ? "SCN" : "scn");
    }

    /**
     * Sets both alphas back to 1; nothing is written when they already are.
     */
    final void writeDefaultAlpha(ContentStream writer, PageResources resources) throws Exception
    {
        if (!hasTransparency())
            return;
        writeAlphas(1f, 1f, writer, resources);
    }

    /**
     * True when the colour and its colour space are already current for the side.
     */
    final boolean isCachedColor(Color2 color, boolean stroke)
    {
        if (state.getColorSpace(stroke) != ColorSpace.selectFor(color))
            return false;
        if (state.getColor(stroke) == null || !Color2.areEqual(state.getColor(stroke), color))
            return false;
        // A colour whose alpha differs from the tracked one still needs its gs.
        float alpha = color.getAlpha() / 255f;
        return DoubleUtil.areEqual(alpha, stroke ? state.getStrokeAlpha() : state.getFillAlpha());
    }

    /**
     * Writes the colour operator for the side, with a gs for its alpha when it is not opaque or
     * when an earlier colour left a partial alpha.
     */
    final void writeColor(Color2 color, boolean stroke, ContentStream writer, PageResources resources)
            throws Exception
    {
        if (isCachedColor(color, stroke))
            return;

        ColorSpace space = ColorSpace.selectFor(color);
        if (color.getAlpha() < 255)
        {
            // 0..255 becomes 0..1, for example 128 gives about 0.502.
            writeOpacity(color.getAlpha() / 255f, stroke, writer, resources);
        }
        else if ((stroke ? state.getStrokeAlpha() : state.getFillAlpha()) < 1)
        {
            // A gs setting persists, so an opaque colour after a transparent one resets it.
            writeOpacity(1f, stroke, writer, resources);
        }

        state.setColorSpace(stroke, space);
        state.setColor(stroke, color);
        writer.writeKeyValue(space.getColorData(color), stroke ? space.getStrokeOperator() : space.getFillOperator());
    }

    /**
     * True when the font and (approximately) the size are already current.
     */
    final boolean isCachedFont(FontDescriptorSettings font, float size)
    {
        if (font != state.getFont())
            return false;
        // Sizes are compared approximately so small float differences do not write another Tf.
        return DoubleUtil.areEqual(size, state.getFontSize());
    }

    /**
     * Writes the Tf operator selecting the font resource and size.
     */
    final void writeFont(FontDescriptorSettings font, float size, ContentStream writer) throws Exception
    {
        if (isCachedFont(font, size))
            return;
        state.setFont(font);
        state.setFontSize(size);
        writer.writeTriple("/" + font.getTypeName(), PdfOutput.formatFloat(size), "Tf");
    }

    final boolean isCachedTextRender(int mode)
    {
        return mode == state.getTextRender();
    }

    /**
     * Writes the Tr operator: 0 fill, 1 stroke, 2 fill and stroke.
     */
    final void writeTextRender(int mode, ContentStream writer) throws Exception
    {
        if (isCachedTextRender(mode))
            return;
        state.setTextRender(mode);
        writer.writeKeyValue(IntParser.formatInt(mode), "Tr");
    }

    final boolean isCachedCharSpacing(float spacing)
    {
        return DoubleUtil.areEqual(spacing, state.getCharSpacing());
    }

    /**
     * Writes the Tc operator.
     */
    final void writeCharSpacing(float spacing, ContentStream writer) throws Exception
    {
        if (isCachedCharSpacing(spacing))
            return;
        state.setCharSpacing(spacing);
        writer.writeKeyValue(PdfOutput.formatFloat(spacing), "Tc");
    }

    final boolean isCachedLineWidth(float width)
    {
        return DoubleUtil.areEqual(width, state.getLineWidth());
    }

    final void writeLineWidth(float width, ContentStream writer) throws Exception
    {
        if (isCachedLineWidth(width))
            return;
        state.setLineWidth(width);
        writer.writeKeyValue(PdfOutput.formatFloat(width), "w");
    }

    final void writeLineCap(int cap, ContentStream writer) throws Exception
    {
        if (cap == state.getLineCap())
            return;
        state.setLineCap(cap);
        writer.writeKeyValue(IntParser.formatInt(cap), "J");
    }

    final void writeLineJoin(int join, ContentStream writer) throws Exception
    {
        if (join == state.getLineJoin())
            return;
        state.setLineJoin(join);
        writer.writeKeyValue(IntParser.formatInt(join), "j");
    }

    final void writeMiterLimit(float limit, ContentStream writer) throws Exception
    {
        if (DoubleUtil.areEqual(limit, state.getMiterLimit()))
            return;
        state.setMiterLimit(limit);
        writer.writeKeyValue(PdfOutput.formatFloat(limit), "M");
    }

    /**
     * The bounds mapped through the current CTM and normalised, so a flipping CTM still gives a
     * positive size.
     */
    final RectF transformBounds(RectF bounds)
    {
        long[] packed = new long[] {
                FixedPoint.pack(bounds.getLeft(), bounds.getTop()),
                FixedPoint.pack(bounds.getRight(), bounds.getBottom()) };
        state.getCtm().transformPoints(packed);
        float x0 = Float.intBitsToFloat((int) packed[0]);
        float x1 = Float.intBitsToFloat((int) packed[1]);
        float y0 = FixedPoint.getY(packed[0]);
        float y1 = FixedPoint.getY(packed[1]);
        return new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x0 - x1), Math.abs(y0 - y1));
    }

    /**
     * A packed point mapped through the current CTM.
     */
    final long transformPoint(long point)
    {
        return state.getCtm().transformPoint(point);
    }

    /**
     * The matrix from the top-down point space of the layout to PDF page space (for a page of
     * height h, 1 0 0 -1 0 h). The page content writer sets it when it starts a page; it is the
     * identity until then. Pattern matrices and rasterised images are mapped through it, because
     * patterns live in the page's default space rather than under the CTM.
     */
    final Transform getPageMatrix()
    {
        return pageMatrix;
    }

    final void setPageMatrix(Transform value)
    {
        pageMatrix = value != null ? value : new Transform();
    }

    /**
     * The tracked state.
     */
    final GraphicsState getState()
    {
        return state;
    }

    private void writeOpacity(float alpha, boolean stroke, ContentStream writer, PageResources resources)
            throws Exception
    {
        // One ExtGState carries both alphas, so the other side keeps its tracked value.
        writeAlphas(stroke ? alpha : state.getStrokeAlpha(), stroke ? state.getFillAlpha() : alpha, writer,
                resources);
    }

    private void writeAlphas(float strokeAlpha, float fillAlpha, ContentStream writer, PageResources resources)
            throws Exception
    {
        PdfTransparencyState gs = resources.createOffset(strokeAlpha, fillAlpha);
        writer.writeKeyValue("/" + gs.getTypeName(), "gs");
        state.setStrokeAlpha(strokeAlpha);
        state.setFillAlpha(fillAlpha);
    }

    /**
     * An alpha below 1 on either side counts as transparency.
     */
    private boolean hasTransparency()
    {
        return state.getStrokeAlpha() < 1 || state.getFillAlpha() < 1;
    }

    private GraphicsState state;
    private Transform pageMatrix = new Transform();
    private ObjectStack<GraphicsState> stateStack;
}
