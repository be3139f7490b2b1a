/*
 * Holds up to four style references, creating an empty one the first time any getter asks for a
 * missing one, so the build methods never get a null reference. copy returns a fresh instance when
 * isEmpty holds; otherwise it clones the object and replaces each non-null reference with that
 * reference's own copy().
 */
package tika.words;

// Style references collection
final class StyleRefs implements Cloneable
{
	private EffectStyleReference effectRef;
	private FillReference fillRef;
	private IndexedItem fontRef;
	private LineStyleReference lineRef;

	/**
	 * The build methods go through the getters, so building from an absent reference first stores
	 * a new empty one.
	 */
	final LineFormat buildLine(PlotItemContext context) throws Exception
	{
		return getLineRef().resolveLineStyle(context);
	}

	final Fill2 buildFill(PlotItemContext context) throws Exception
	{
		return getFillRef().resolve(context);
	}

	final StyleBundle buildEffect(ColorContext context)
	{
		return getEffectRef().resolveEffect(context);
	}

	final StyleRefs copy()
	{
		// An empty set yields a new instance instead of a clone, so references that exist but
		// report empty are not carried over.
		if (isEmpty())
			return new StyleRefs();

		// The clone first shares all four references; each non-null one is then replaced so the
		// result does not share it with this object.
		StyleRefs result = (StyleRefs)memberwiseClone();

		if (effectRef != null)
			result.effectRef = (EffectStyleReference)effectRef.copy();

		if (fillRef != null)
			result.fillRef = (FillReference)fillRef.copy();

		if (fontRef != null)
			result.fontRef = (IndexedItem)fontRef.copy();

		if (lineRef != null)
			result.lineRef = (LineStyleReference)lineRef.copy();

		return result;
	}

	/**
	 * Reading mutates the object: a null stored through the setter is replaced by a new empty
	 * reference on the next get.
	 */
	final EffectStyleReference getEffectRef()
	{
		if (effectRef == null)
			effectRef = new EffectStyleReference();

		return effectRef;
	}

	final void setEffectRef(EffectStyleReference effectRef) { this.effectRef = effectRef; }

	final FillReference getFillRef()
	{
		if (fillRef == null)
			fillRef = new FillReference();

		return fillRef;
	}

	final void setFillRef(FillReference fillRef) { this.fillRef = fillRef; }

	final IndexedItem getFontRef()
	{
		if (fontRef == null)
			fontRef = new IndexedItem();

		return fontRef;
	}

	final void setFontRef(IndexedItem fontRef) { this.fontRef = fontRef; }

	final LineStyleReference getLineRef()
	{
		if (lineRef == null)
			lineRef = new LineStyleReference();

		return lineRef;
	}

	final void setLineRef(LineStyleReference lineRef) { this.lineRef = lineRef; }

	final boolean isEmpty()
	{
		// A reference counts as empty when it is null or reports itself empty; all four must be
		// empty for the whole set to be.
		return (effectRef == null || effectRef.isEmpty())
				&& (fillRef == null || fillRef.isEmpty())
				&& (fontRef == null || fontRef.isEmpty())
				&& (lineRef == null || lineRef.isEmpty());
	}

	private Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			// This won't happen.
			throw new IllegalStateException(e);
		}
	}
}
