/*
 * Writes PDF text operators for annotation runs into a content stream. writeRun opens one BT text
 * object, then emits font, text position, render mode, colour and line width, and last the glyphs
 * inside a TJ array. Font, render mode, colour and line width are written only when the shared
 * resource cache reports a change. The flags nest: a text object holds a TJ array, which holds a
 * glyph string segment. Any operator that cannot sit inside the array (Tf, Tr, colour, w, Tm)
 * closes it first. textMatrix mirrors where the viewer's text point will be, so later positions
 * can be written as small TJ offsets. endText must be called to close the array and emit ET.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.Cluster;
import com.drarorel.tika.asp.words.Glyph;

final class ContentStreamTextWriter {
    public ContentStreamTextWriter(DocumentContext context, ContentStream writer,
            PageResources resources) {
        this.context = context;
        this.writer = writer;
        this.resources = resources;
    }

    /**
     * Calling this again does nothing, so every run can call it. The new Transform starts the
     * position tracking over, just as each BT starts a new text matrix in PDF.
     */
    private void beginText() throws Exception {
        if (inTextObject)
            return;
        writer.writeRaw("BT");
        inTextObject = true;
        textMatrix = new Transform();
    }

    /**
     * Outside a text object this does nothing. Otherwise it closes any open TJ array first,
     * because ET cannot appear inside the array.
     */
    public final void endText() throws Exception {
        if (!inTextObject)
            return;
        closeTJArray();
        writer.writeRaw("ET");
        inTextObject = false;
    }

    /**
     * With clusters already laid out, the font settings come from the scaled font alone. Otherwise
     * createNamed also receives the text, and writeGlyphs lays out the clusters itself. The font
     * is set before positioning because positionText can write a Tm, and both must come before the
     * glyphs they affect.
     */
    public final void writeRun(Annotation annotation) throws Exception {
        beginText();

        // Get the font settings.
        FontDescriptorSettings font = annotation.getClusters() != null ? resources
                .create(annotation.getFont())
                : resources.createNamed(annotation.getFont(),
                        annotation.getText());

        setFont(font, annotation.getFont().getSize());
        positionText(annotation.getFont(), annotation.getPosition());
        writeFontAndSpacing(annotation);
        writeGlyphs(annotation, font);
    }

    private void writeFontAndSpacing(Annotation annotation) throws Exception {
        // Text rendering modes: 0 fill, 1 stroke, 2 fill and stroke.
        boolean hasStroke = !annotation.getStrokeColor().isEmpty();
        // Fill is dropped only when there is no text colour and no synthetic bold. A synthetically
        // bold run always fills, even with an empty text colour.
        boolean hasFill = !(annotation.getTextColor().isEmpty()
                && !annotation.getFont().needsSyntheticBold());

        // Stroke-only case, render mode 1. Only the stroke colour is set, and the line width is
        // left as it was.
        if (!hasFill) {
            setTextRender(1);
            setColor(annotation.getStrokeColor(), false);
            return;
        }

        float boldWeight = 0.50f;
        Color2 fillColor = annotation.getTextColor();
        if (annotation.getFont().needsSyntheticBold()) {
            // Synthetic bold widens the text stroke with size: 14 pt gives 0.4. Otherwise the line
            // width is 0.5.
            boldWeight = annotation.getFont().getSize() / 35.0F;
            // For synthetic bold, the fill uses the stroke colour when there is one, so the
            // widened outline and the body share a colour.
            fillColor = !annotation.getStrokeColor().isEmpty() ? annotation
                    .getStrokeColor() : annotation.getTextColor();
        }

        // Mode 2 (fill and stroke) needs the stroke colour as well; mode 0 sets only the fill.
        if (hasStroke) {
            setTextRender(2);
            setColor(annotation.getStrokeColor(), false);
        } else {
            setTextRender(0);
        }

        setLineWidth(boldWeight);
        setColor(fillColor, true);
    }

    /**
     * The cache lives on the shared DocumentContext, so what it holds must match what this stream
     * has actually written. A cache hit writes nothing and leaves the TJ array open. The three
     * setters below follow the same pattern.
     */
    private void setFont(FontDescriptorSettings font, float fontSize)
            throws Exception {
        if (context.getResourceCache().isCachedFont(font, fontSize))
            return;
        closeTJArray();
        context.getResourceCache().writeFont(font, fontSize, writer);
    }

    private void setTextRender(int textRender) throws Exception {
        if (context.getResourceCache().isCachedTextRender(textRender))
            return;
        closeTJArray();
        context.getResourceCache().writeTextRender(textRender, writer);
    }

    private void setColor(Color2 color, boolean fill) throws Exception {
        // The cache and writeColor take a stroke flag, so fill is inverted here: setColor(c, true)
        // writes a fill colour.
        if (context.getResourceCache().isCachedColor(color, !fill))
            return;
        closeTJArray();
        context.getResourceCache().writeColor(color, !fill, writer, resources);
    }

    private void setLineWidth(float lineWidth) throws Exception {
        if (context.getResourceCache().isCachedLineWidth(lineWidth))
            return;
        closeTJArray();
        context.getResourceCache().writeLineWidth(lineWidth, writer);
    }

    private void positionText(ScaledFont font, long newPosition)
            throws Exception {
        // Should we move to a new line and reset the text matrix, or reposition
        // the text cursor on the existing line?
        Transform newMatrix = computeMatrix(font, newPosition);
        // The branches run in this order: same matrix, nothing written; different non-translation
        // part, new Tm; different baseline, new Tm. On the same line, a new Tm is written only for
        // gaps too big for a TJ number. Smaller gaps are left to positionGlyph.
        if (sameMatrix(newMatrix, textMatrix)) {
            // Nothing to do
        } else if (!Transform.isSame(newMatrix, textMatrix)) {
            // The font size may have changed, set a new text matrix.
            setTextMatrix(newMatrix);
        } else if (!nearlyEqual(newMatrix.getTy(),
                textMatrix.getTy())) {
            setTextMatrix(newMatrix);
        } else {
            // See how far we have to move, accounting for the current text
            // scale factor.
            float dx = (newMatrix.getTx() - textMatrix.getTx());

            // Are we trying to move so far that it can't be specified from the
            // text matrix using a TJ adjustment value less than ± 30,000,
            // measured in text space units?
            int dxUnits = toThousandths(dx, font.getSize());
            // Example at size 10: dx 4.0 gives 4000, which stays in the array; dx 40.0 gives
            // 40000, which is over the limit, so a new Tm is written.
            if (Math.abs(dxUnits) > 30000)
                setTextMatrix(newMatrix);
        }
    }

    /**
     * Converts a distance to thousandths of the font size, the unit used by TJ numbers. Example:
     * 2.5 at size 10 gives round(2500 / 10) = 250.
     */
    private static int toThousandths(float mu, float scale) {
        return DoubleUtil
                .roundToInt(mu * 1000.0F / scale);
    }

    private static boolean sameMatrix(Transform newMatrix, Transform textMatrix) {
        if (!Transform.isSame(newMatrix, textMatrix))
            return false;
        if (!nearlyEqual(newMatrix.getTx(), textMatrix.getTx()))
            return false;
        if (!nearlyEqual(newMatrix.getTy(), textMatrix.getTy()))
            return false;
        return true;
    }

    /**
     * Positions closer than 0.001 count as equal, so float drift from adding up advances does not
     * force a new Tm.
     */
    private static boolean nearlyEqual(float a, float b) {
        return DoubleUtil.areEqual(a, b, 0.001f);
    }

    private static Transform computeMatrix(ScaledFont font, long position) {
        // 20 degrees, in radians.
        float b = font.needsSyntheticItalic() ? 0.34906584F
                : 0.0f;
        // The position long holds the float bits of x in its low 32 bits, and FixedPoint.getY
        // reads y. The -1 flips the y axis, and the shear b slants glyphs for synthetic italic.
        return new Transform(1.0f, 0.0f, b, -1.0f,
                Float.intBitsToFloat((int) position), FixedPoint.getY(position));
    }

    private void setTextMatrix(Transform matrix) throws Exception {
        // Tm cannot appear inside a TJ array, so the array is closed before it is written.
        closeTJArray();
        writer.writeMatrix(matrix, "Tm");
        textMatrix = matrix;
    }

    private void writeGlyphs(Annotation annotation, FontDescriptorSettings font)
            throws Exception {
        // The array is opened before any layout, so a run with no glyphs still writes an empty "[]
        // TJ" when it is closed.
        openTJArray();

        Cluster[] clusters = annotation.getClusters();
        if (clusters == null)
            clusters = annotation.getFont().layoutClusters(
                    annotation.getText(), annotation.getCharSpacing());
        // Write the glyphs from each cluster into the content stream.
        writeClusters(clusters, annotation, font);
    }

    private void writeClusters(Cluster[] clusters, Annotation annotation,
            FontDescriptorSettings font) throws Exception {
        float width = 0;
        // width sums the advances of the glyphs already placed, so each glyph's position is the
        // run origin plus that sum. The glyph's own width is added only after its position is
        // taken.
        for (Cluster cluster : clusters) {
            for (Glyph glyph : cluster.getGlyphs()) {
                // Advance to this glyph's position on the line.
                long position = glyphPosition(annotation.getFont(),
                        annotation.getPosition(), width, glyph);
                width += glyph.getWidth(
                        annotation.getFont().getFont().getSize(),
                        annotation.getFont().getSize());
                // positionGlyph may write a new Tm and close the array, which is why it is
                // reopened right after.
                positionGlyph(position, annotation.getFont());

                // Encode the glyph.
                openTJArray();
                beginGlyphSpacing();
                // The codepoint is only passed when one codepoint maps to one glyph.
                int codepoint = (cluster.getCodepoints().length == 1 && cluster
                        .getGlyphs().length == 1) ? cluster.getCodepoints()[0]
                        : 0;
                writeGlyph(glyph, codepoint, font, annotation.getFont()
                        .getSize());

            }
        }
    }

    private static long glyphPosition(ScaledFont font, long position,
            float width, Glyph glyph) {
        // width is a local copy, so adding the glyph's offset here does not change the caller's
        // running total. The ascender offset is negated to match the flipped y axis.
        width += font.getGlyphAdvance(glyph.getAdvanceOffset());
        float height = -font.getGlyphAdvance(glyph.getAscenderOffset());
        return FixedPoint.pack(Float.intBitsToFloat((int) position) + width,
                FixedPoint.getY(position) + height);
    }

    private void writeGlyph(Glyph glyph, int codepoint,
            FontDescriptorSettings font, float fontSize) throws Exception {
        font.encodeGlyph(glyph.getGlyphIndex(), codepoint, writer.getWriter());
        // After the glyph is written, textMatrix moves by the glyph's hmtx advance, in the same
        // way a viewer moves after showing it. Example: advance 500 thousandths at size 12 moves
        // tx by 6.
        advanceBy(font.widthUnits(font.getScaledFont().getFont().getHmtx()
                .getAdvance(glyph.getGlyphIndex())), fontSize);
    }

    private void advanceBy(int advance, float fontSize) {
        textMatrix.multiply(new Transform(1.0f, 0.0f, 0.0f, 1.0f, advance
                / 1000.0f * fontSize, 0.0f));
    }

    /**
     * A change of baseline cannot be expressed in TJ, so a new Tm is written. On the same
     * baseline, the gap is written as a TJ number between string segments.
     */
    private void positionGlyph(long position, ScaledFont font) throws Exception {
        if (!DoubleUtil.areEqual(FixedPoint.getY(position), textMatrix
                .getTy())) {
            setTextMatrix(computeMatrix(font, position));
            return;
        }

        int dxUnits = toThousandths(
                (Float.intBitsToFloat((int) position) - textMatrix.getTx()),
                font.getSize());

        // A zero gap normally writes nothing. The option forces an explicit 0 adjustment.
        if (dxUnits == 0 && !context.getOptions().getAdditionalTextPositioning())
            return;

        endGlyphSpacing();
        // Positive TJ numbers move the next glyph left, so the value is negated. Example: a gap of
        // +250 is written as -250 and moves right. advanceBy keeps textMatrix in step with that
        // move.
        writer.getWriter().writeAdjustment(-dxUnits);
        advanceBy(dxUnits, font.getSize());
    }

    private void openTJArray() throws Exception {
        if (inArray)
            return;
        writer.write("[");
        inArray = true;
    }

    /**
     * The open string segment is closed before "]", so the array is always left well formed.
     */
    private void closeTJArray() throws Exception {
        if (!inArray)
            return;
        endGlyphSpacing();
        writer.writeRaw("] TJ");
        inArray = false;
    }

    /**
     * writeEnd of the current font's glyph writer opens a string segment (HexTextEncoder writes
     * "<"), and writeEmpty closes it. The flag keeps these writes from nesting.
     */
    private void beginGlyphSpacing() throws Exception {
        if (inSpacing)
            return;
        context.getResourceCache().getState().getFont()
                .getGlyphWriter().writeEnd(writer.getWriter());
        inSpacing = true;
    }

    private void endGlyphSpacing() throws Exception {
        if (!inSpacing)
            return;
        context.getResourceCache().getState().getFont()
                .getGlyphWriter().writeEmpty(writer.getWriter());
        inSpacing = false;
    }

    private DocumentContext context;
    private ContentStream writer;
    private PageResources resources;

    /**
     * This is the tracked text point. Glyph advances and TJ offsets update it in place;
     * setTextMatrix replaces it.
     */
    private Transform textMatrix;
    private boolean inTextObject;
    private boolean inArray;
    private boolean inSpacing;
}
