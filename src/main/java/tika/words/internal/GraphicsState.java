/*
 * Holds one snapshot of the PDF graphics state: the transformation matrix, stroke and fill colour
 * spaces and brushes, alphas, font and size, text render mode and line settings. Each setter only
 * stores its value. copy produces a separate snapshot whose matrix is not shared with the
 * original. The colour-space and brush accessors take a stroke flag that picks the stroking or the
 * non-stroking field.
 */
package tika.words.internal;

/** Helper class to track the current PDF graphics state. */
final class GraphicsState implements Cloneable
	{
		/**
		 * Every field is cloned shallowly, then the matrix is replaced with its own copy. Colour
		 * spaces, brushes and the font stay as shared references, so only the matrix can be
		 * changed in place without affecting the other snapshot.
		 */
		final GraphicsState copy()
		{
			GraphicsState copied;
            (copied = (GraphicsState)this.memberwiseClone()).ctm = ctm.copy(); 
			return copied;
		}

		/**
		 * The current transformation matrix.
		 */
        final Matrix getCtm()
		{
			return ctm;
		}

		/**
		 * The color space for strokes or fills.
		 */
        final ColorSpace getColorSpace(boolean stroke)
		{
            // true reads the stroking field and false the non-stroking one; the setters below make
            // the same choice.
            if (stroke) {
                GraphicsState self = this;
                return self.strokeColorSpace;
            }
			else { GraphicsState self1 = this; return self1.fillColorSpace; }
		}

        final void setColorSpace(boolean stroke, ColorSpace colorSpace)
        {
            if (stroke)
            {
                ColorSpace value = colorSpace;
                GraphicsState self = this;
                self.strokeColorSpace = value;
            }
            else
            {
                ColorSpace value = colorSpace;
                GraphicsState self = this;
                self.fillColorSpace = value;
            }
        }

		/**
		 * The current color in the stroking or non stroking colorspace.
		 */
        final ColorValue getBrush(boolean stroke)
		{
            if (stroke) {
                GraphicsState self = this;
                return self.strokeBrush;
            }
			else { GraphicsState self1 = this; return self1.fillBrush; }
		}

        final void setBrush(boolean stroke, ColorValue brush)
        {
            if (stroke)
            {
                ColorValue value = brush;
                GraphicsState self = this;
                self.strokeBrush = value;
            }
            else
            {
                ColorValue value = brush;
                GraphicsState self = this;
                self.fillBrush = value;
            }
        }

		/**
		 * The current alpha to use for stroking operations.
		 */
		final float getStrokeAlpha()
		{
			return strokeAlpha;
		}

		final void setStrokeAlpha(float strokeAlpha)
		{
			this.strokeAlpha = strokeAlpha;
		}

		/**
		 * The current alpha to use for non stroking operations.
		 */
		final float getFillAlpha()
		{
			return fillAlpha;
		}

		final void setFillAlpha(float fillAlpha)
		{
			this.fillAlpha = fillAlpha;
		}

		/**
		 * The current font.
		 */
        final SubsetFont getFont()
		{
			return font;
		}

		final void setFont(SubsetFont font)
		{
			this.font = font;
		}

		/**
		 * The size of the current font.
		 */
		final float getFontSize()
		{
			return fontSize;
		}

		final void setFontSize(float fontSize)
		{
			this.fontSize = fontSize;
		}

		/**
		 * The current text render mode.
		 */
		final int getRenderMode()
		{
			return renderMode;
		}

		final void setRenderMode(int renderMode)
		{
			this.renderMode = renderMode;
		}

		/**
		 * The current line width.
		 */
		final float getLineWidth()
		{
			return lineWidth;
		}

		final void setLineWidth(float lineWidth)
		{
			this.lineWidth = lineWidth;
        }

		/**
		 * The current line cap style.
		 */
        final int getLineCap()
		{
			return lineCap;
		}

		final void setLineCap(int lineCap)
		{
			this.lineCap = lineCap;
		}

		/**
		 * The current line join style.
		 */
		final int getLineJoin()
		{
			return lineJoin;
		}

		final void setLineJoin(int lineJoin)
		{
			this.lineJoin = lineJoin;
		}

		/**
		 * The current miter limit.
		 */
		final float getMiterLimit()
		{
			return miterLimit;
		}

		final void setMiterLimit(float miterLimit)
		{
			this.miterLimit = miterLimit;
		}

		private Matrix ctm = new Matrix();
		/**
		 * Both colour spaces start as RGB, and both brushes start as ColorValue.DEFAULT, until a
		 * setter changes them.
		 */
		private ColorSpace strokeColorSpace = ColorSpace.getRgb();
		private ColorSpace fillColorSpace = ColorSpace.getRgb();
		private ColorValue strokeBrush = ColorValue.DEFAULT;
		private ColorValue fillBrush = ColorValue.DEFAULT;
		/**
		 * Both alphas start at 1, which is fully opaque.
		 */
		private float strokeAlpha = 1;
		private float fillAlpha = 1;
		/**
		 * No font is selected until setFont is called, and the size starts at 0.
		 */
		private SubsetFont font;
		private float fontSize;
		private int renderMode;
		/**
		 * Line width starts at 1 and miter limit at 10, while cap, join and render mode start at
		 * 0.
		 */
		private float lineWidth = 1;
		private int lineCap;
		private int lineJoin;
		private float miterLimit = 10;

		private Object memberwiseClone()
        {
            try
            {
                // Object.clone copies each field. Because the class implements Cloneable it does
                // not throw here; the catch only turns the checked exception into an unchecked
                // one.
                return this.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
