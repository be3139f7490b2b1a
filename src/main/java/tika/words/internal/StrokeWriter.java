package tika.words.internal;

/**
 * Emits content-stream operators for strokes, brushes and images. State changes go through the
 * context's cache, so a setting that is already current is not written again.
 */
final class StrokeWriter {

        /**
         * Initializes a new instance of the StrokeWriter class.
         */
        StrokeWriter(WriterContext context, ResourceManager resources, PdfStream writer) {
            this.context = context;
            this.resources = resources;
            this.writer = writer;
        }

        private WriterContext context;
        private PdfStream writer;
        private ResourceManager resources;

        /**
         * Writes the operators necessary to draw the given StrokeStyle using the current state.
         */
        final void writeStroke(StrokeStyle style, Rect bounds) throws Exception
        {
            writeBrush(style.getBrush(), true, bounds);
            context.getCache().writeLineWidth(style.getLineWidth(), writer);
            int lineSide = DashPatterns.getLineSide(style);
            context.getCache().writeLineCap(lineSide, writer);
            // Only reports unsupported caps. The cap written above stays as it is.
            checkLineCaps(style, lineSide);
            int capSide = DashPatterns.getCapSide(style);
            context.getCache().writeLineJoin(capSide, writer);
            // The miter limit is written only for join type 3. For other joins the tracked limit
            // is left unchanged.
            if (style.getLineJoin() == 3)
            {
                context.getCache().writeMiterLimit(style.getMiterLimit(), writer);
            }

            // Dash style 0 writes an empty dash array, so any earlier dash pattern is cleared.
            if (style.getDashStyle() != 0)
            {
                float[] dashPattern;
                writeDash((dashPattern = DashPatterns.getDashPattern(style, lineSide != 0)), style.getDashPhase(), writer);
            }
            else
            {
                writer.write("[] 0 d ");
            }

            // Compound lines are only reported. The stroke is still drawn as a single line.
            if (CollectionUtil.hasElements(style.getCompoundDashes()))
            {
                context.addFieldEntry(2, "Compound lines are not supported. Using solid line instead.");
            }
        }

        private void checkLineCaps(StrokeStyle style, int side)
        {
            boolean bad = !(DashPatterns.matchesCapType(style.getStartCap(), side) && DashPatterns.matchesCapType(style.getEndCap(), side));
            if (style.getDashStyle() != 0)
            {
                bad = bad || !DashPatterns.matchesCapSimple(style.getDashCap(), side);
            }

            if (bad)
            {
                context.addFieldEntry(
                    2,
                    "Styles of line start, end or dash caps are unsupported and have been changed.");
            }
        }

        /**
         * The operands are the dash array and then the phase, followed by the d operator.
         */
        private static void writeDash(float[] dashes, float phase, PdfStream writer) throws Exception
        {
            writer.writeFloats(dashes);
            writer.write(" ");
            writer.write(PdfWriter.formatNumber(phase));
            writer.write(" d ");
        }

        private void writeBrush(FillStyle st, boolean stroke, Rect bounds) throws Exception
        {
            writeBrushWithBounds(st, true, bounds, Rect.EMPTY);
        }

        /**
         * Writes the operators necessary to use the given brush as a fill or stroke. If the brush is not
         * solid, <paramref name="bounds"/> are required to position any tiling.
         * @param bounds The bounds of a stroke/filled path to use for positioning.
         */
        final void writeBrushWithBounds(FillStyle st, boolean stroke, Rect bounds, Rect contentBounds) throws Exception
        {
            // Type 0 is cast to ShapeWrapper as a solid color. Every other type is tried as a
            // pattern resource first.
            switch (st.getType())
            {
                case 0:
                    writeSolidBrush((ShapeWrapper) st, stroke);
                    return;
                default:
                {
                    PdfResourceEntry bk;
                    // A null pattern falls back to a solid color and records a warning.
                    if ((bk = resources.createPattern(st, bounds, contentBounds)) != null)
                    {
                        context.getCache().writePattern(bk.getPrimaryName(), stroke, writer, resources);
                    }
                    else
                    {
                        writeSolidFallback(st, stroke);
                    }

                    return;
                }
            }
        }

        private void writeSolidFallback(FillStyle st, boolean stroke) throws Exception
        {
            ColorValue fallback = ColorValue.DEFAULT;
            Gradient s;
            // Only a type 4 brush is cast to Gradient, and it uses its first stop's color. Null or
            // empty stops keep ColorValue.DEFAULT.
            if ((st.getType() == 4) && (((s = (Gradient) st) .getStops() != null) && (s.getStops() .length > 0)))
            {
                fallback = s.getStops()[0].getColor();
            }
            ShapeWrapper rt = new ShapeWrapper(fallback);
            context.addFieldEntry(2, "Can't use specified brush. Using solid brush instead.");
            writeSolidBrush(rt, stroke);
        }

        private void writeSolidBrush(ShapeWrapper solid, boolean stroke) throws Exception
        {
            ColorValue sc = solid.getSegment();
            if (context.getComplianceLevel().isPdfA() && (solid.getSegment() .getAlpha() < 255))
            {
                sc = CollectionUtil.withFallback(sc, ColorValue.OPAQUE);
                context.addFieldEntry(2, "Transparency does not conforms with PDF/A standard. Transparent brush has been made opaque.");
            }
            context.getCache().writeBrush(sc, stroke, writer, resources);
        }

        /**
         * Draws an image within the given bounds.
         */
        final void writeImage(byte[] bytes, Rect bounds, CropBox crop) throws Exception
        {
            // The image width and height is unit, so just scale to the desired size.
            // Note the internal coordinate space is upside down so use a negative scale factor to flip the image.
            writeImageMatrix(
                bytes, new Matrix(bounds.getWidth(), 0, 0, -bounds.getHeight(), bounds.getX(), bounds.getY() + bounds.getHeight()), crop, context.getCache() .getState().getCtm());
        }

        /**
         * Draws an image with a matrix that transforms it into its final position and size.
         */
        final void writeImageMatrix(byte[] bytes, Matrix matrix, CropBox crop, Matrix ctm) throws Exception
        {
            // Save the combined ctm transform on the image resource.
            Matrix transform = ctm.copy();
            // The stored transform combines the current CTM with the image matrix. The cm below
            // writes only the image matrix, since the CTM is already in effect in the stream.
            transform.concat(matrix, 0);
            // The save/restore pair keeps the cm and the alpha reset from affecting content drawn
            // after the image.
            context.getCache().saveState(writer);
            context.getCache().writeMatrix(matrix, writer);
            // Images are drawn at full alpha, so a transparent alpha left by an earlier brush is
            // reset first.
            context.getCache().writeDefaultAlpha(writer, resources);
            XObjectEntry xobject = resources.createXObject(bytes, crop);
            xobject.setMatrix(transform);
            writer.writeKeyValue("/{0} Do", xobject.getPrimaryName());
            context.getCache().restoreState(writer);
        }
    }
