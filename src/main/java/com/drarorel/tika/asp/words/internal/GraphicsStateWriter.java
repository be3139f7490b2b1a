package com.drarorel.tika.asp.words.internal;

/**
 * Mirrors the graphics state already written so repeated operators can be skipped. Every operator
 * written here updates the tracked state, and q/Q push and pop copies of it, so the two stay in
 * step.
 */
final class GraphicsStateWriter
	{
		/**
		 * The current state. (Used for compact output.)
		 */
		private GraphicsState state;

		/**
		 * Replaces the tracked state with defaults; the saved-state stack is not touched.
		 */
		final void reset()
		{
			state = new GraphicsState();
		}

		/** Pushes the current state onto the stack.
		 */
		final void saveState(PdfStream writer) throws Exception
		{
			writer.writeRaw("q");
			// A copy is pushed so that later in-place changes, such as CTM concatenation, leave
			// the saved state intact.
			scopeStack.push(state.copy());
		}

		/** Pops the current state off the stack.
		 */
		final void restoreState(PdfStream writer) throws Exception
		{
            writer.writeRaw("Q");
			// Must pair with saveState. The popped copy replaces the tracked state, just as Q does
			// in the stream.
			state = scopeStack.pop();
		}

		/** Writes a cm operator to concatenate the ctm matrix.
		 */
		final void writeMatrix(Transform matrix, PdfStream writer) throws Exception
		{
			writer.writeMatrix(matrix, "cm");
			// Keeps the tracked CTM in step with the cm just written, so transformBounds and
			// transformPoint match the stream.
			state.getCtm().concat(matrix, 0);
		}

        /** Writes a pattern brush.
		 */
		final void writePattern(String name, boolean stroke, PdfStream writer, ResourceManager resources) throws Exception
        {
            // Patterns are drawn at full alpha, so any partial alpha is reset first.
            writeDefaultAlpha(writer, resources);
            // The Pattern color space is set only when switching to it. The scn selecting the
            // pattern name is always written.
            if (state.getColorSpace(stroke) != ColorSpace.getPattern())
            {
                state.setColorSpace(stroke, ColorSpace.getPattern());
                writer.writeRefTriple("{0} {1}", ColorSpace.getPattern().getPdfName(), (stroke ? "CS" : "cs"));
            }

            writer.writeRefTriple("/{0} {1}", name, (stroke ? "SCN" : "scn"));
        }

        /** Sets the alpha to 1.
		 */
		final void writeDefaultAlpha(PdfStream writer, ResourceManager resources) throws Exception
		{
			// When both alphas are already 1, no gs is written.
			if (!hasTransparency())
			{
				return;
			}
            writeAlphas(1f, 1f, writer, resources);
		}

		private void writeOpacity(float alpha, boolean stroke, PdfStream writer, ResourceManager resources) throws Exception
		{
			// Only the given side changes; the other keeps its tracked alpha, because one
			// ExtGState carries both values.
			writeAlphas(
				stroke ? alpha : state.getStrokeAlpha(), !stroke ? alpha : state.getFillAlpha(), writer, resources);
		}

		private void writeAlphas(float strokeAlpha, float fillAlpha, PdfStream writer, ResourceManager resources) throws Exception
		{
            TransparencyState transparency = resources.createGraphicsState(strokeAlpha, fillAlpha);
            writeExtGState(transparency, writer);
			state.setStrokeAlpha(strokeAlpha);
			state.setFillAlpha(fillAlpha);
		}

		final boolean isBrushCurrent(Color2 brush, boolean stroke)
		{
			ColorSpace space = ColorSpace.forColorValue(brush);
			if (state.getColorSpace(stroke) != space)
			{
				return false;
			}
			if (!Color2.isEqual(state.getBrush(stroke), brush))
			{
				return false;
			}
			return true;
		}

		/**
		 * Writes a brush color.
         */
		final void writeBrush(Color2 brush, boolean stroke, PdfStream writer, ResourceManager resources) throws Exception
		{
			if (isBrushCurrent(brush, stroke))
			{
				return;
			}
			// The tracked state is updated before the operators are written.
			ColorSpace space = ColorSpace.forColorValue(brush);
			state.setColorSpace(stroke, space);
			state.setBrush(stroke, brush);
			
			// Write transparency if required.
			if (brush.getAlpha() < 255)
			{
				// Converts alpha from 0–255 to 0–1; for example, 128 gives about 0.502.
				writeOpacity(brush.getAlpha() / (float) 255, stroke, writer, resources);
			}
			else if (hasTransparency())
			{
				// An opaque brush after a transparent one needs an explicit reset to 1, because a
				// gs setting persists.
				writeOpacity(1f, stroke, writer, resources);
			}
			
            writer.writeRefTriple("{0} {1}", space.formatColor(brush), (stroke ? space.getStrokeOperator() : space.getFillOperator()));
        }

		final boolean isFontCurrent(SubsetFont runAttrs, float size)
		{
			if (runAttrs != state.getFont())
			{
				return false;
			}
			// Sizes are compared approximately, so small float differences do not emit another Tf.
			if (!DoubleUtil.approxEquals(size, state.getFontSize()))
			{
				return false;
			}
			return true;
		}

        /**
		 *Writes the font name and size.
		 */
		final void writeFont(SubsetFont runAttrs, float size, PdfStream writer) throws Exception
		{
			if (isFontCurrent(runAttrs, size))
			{
				return;
			}
			state.setFont(runAttrs);
			state.setFontSize(size);
            writer.writeRefTriple("/{0} {1} Tf", runAttrs.getPrimaryName(), PdfOutput.formatNumber(size));
        }

        final boolean isRenderModeCurrent(int mode)
		{
            if (mode == state.getRenderMode())
			{
				return true;
			}
			return false;
		}

		/**
		 * Writes the font render mode.
		 */
		final void writeRenderMode(int mode, PdfStream writer) throws Exception
		{
			if (isRenderModeCurrent(mode))
			{
				return;
			}
			state.setRenderMode(mode);
			writer.writeKeyValue("{0} Tr", IntParser.formatInt(mode));
		}

		final boolean isLineWidthCurrent(float width)
		{
			return DoubleUtil.approxEquals(width, state.getLineWidth());
		}

		/**
         * Writes the line width.
         */
		final void writeLineWidth(float width, PdfStream writer) throws Exception
		{
			if (isLineWidthCurrent(width))
			{
				return;
			}
			state.setLineWidth(width);
			writer.writeKeyValue("{0} w", PdfOutput.formatNumber(width));
		}

		final void writeLineCap(int cap, PdfStream writer) throws Exception
		{
			if (cap == state.getLineCap())
			{
				return;
			}
			state.setLineCap(cap);
			writer.writeKeyValue("{0} J", IntParser.formatInt(cap));
		}

		final void writeLineJoin(int join, PdfStream writer) throws Exception
        {
            if (join == state.getLineJoin())
            {
                return;
            }
            state.setLineJoin(join);
            writer.writeKeyValue("{0} j", IntParser.formatInt(join));
        }

        /**
		 * Writes the line miter limit.
		 */
		final void writeMiterLimit(float limit, PdfStream writer) throws Exception
		{
			if (DoubleUtil.approxEquals(limit, state.getMiterLimit()))
			{
				return;
			}
			state.setMiterLimit(limit);
			writer.writeKeyValue("{0} M", PdfOutput.formatNumber(limit));
		}

        private static void writeExtGState(TransparencyState transparency, PdfStream writer) throws Exception
		{
            writer.writeKeyValue("/{0} gs", transparency.getPrimaryName());
        }

        /** Transforms the bounds using the current CTM.
		 */
		final RectF transformBounds(RectF primary)
		{
			// Each corner is packed into a long, with the x float bits in the low 32 bits. After
			// transforming, min and abs normalize the corners, so a flipping CTM still gives a
			// positive size. For example, y 0 and 10 mapping to 100 and 90 gives y 90 and height
			// 10.
			long[] packed; (packed = new long[2])[0] = PointPacker.packPoints(primary.getX1(), primary.getY1()); packed[1] = PointPacker.packPoints(primary.getX2(), primary.getY2());
			state.getCtm().transformPacked(packed);
			return new RectF(
				Math.min(Float.intBitsToFloat((int)packed[0]), Float.intBitsToFloat((int)packed[1])), Math.min(PointPacker.getY(packed[0]), PointPacker.getY(packed[1])), Math.abs(Float.intBitsToFloat((int)packed[0]) - Float.intBitsToFloat((int)packed[1])), Math.abs(PointPacker.getY(packed[0]) - PointPacker.getY(packed[1])));
		}

		/** Transforms a packed point using the current CTM.
		 */
		final long transformPoint(long point)
		{
			long[] packed; (packed = new long[1])[0] = point;
			state.getCtm().transformPacked(packed);
			return packed[0];
		}

		final GraphicsState getState()
		{
			return state;
		}

		/**
		 * An alpha below 1 on either side counts as transparency.
		 */
		private boolean hasTransparency()
		{
			return (state.getStrokeAlpha() < 1) || (state.getFillAlpha() < 1);
		}

        // Stack used to hold the graphics state when saved and restored.
		private ObjectStack<GraphicsState> scopeStack = new ObjectStack<GraphicsState>();
	}
