/*
 * Holds the four theme references of a shape style and builds line, fill and effect formats from
 * them. Each getter creates an empty reference on first access, so neither the build methods nor
 * callers see null. Calling a getter therefore also fills that field.
 */
package com.drarorel.tika.asp.words;

final class StyleProperties implements Cloneable
{
	private EffectStyleRef effectRef;
	private FillReference fillRef;
	private IndexedNode fontRef;
	private LineStyleRef lineRef;
	
	final LineFormat buildLine(RenderContext2 dc) throws Exception
	{
		return this.getLineRef().buildLine(dc);
	}

	final FormatSource buildFill(RenderContext2 dc) throws Exception
	{
		// A missing fill reference is created through getFillRef before getFill runs.
		return this.getFillRef().getFill(dc);
	}

	final ThemeEffectStyle buildEffect(ColorContext styleSheet)
	{
		return this.getEffectRef().resolveEffectStyle(styleSheet);
	}

	/**
	 * An empty style copies to a fresh instance. Otherwise the shallow clone gets its own copy of
	 * each non-null reference, so changes to the copy's references do not reach this object.
	 */
	final StyleProperties copy()
	{
		StyleProperties properties;
		if (this.isEmpty())
		{
			properties = new StyleProperties();
		}
		else
		{
			properties = (StyleProperties)this.memberwiseClone();
			if (this.effectRef != null)
			{
				properties.setEffectRef( (EffectStyleRef)this.effectRef.copy());
			}

			if (this.fillRef != null)
			{
				properties.setFillRef( (FillReference)this.fillRef.copy());
			}

			if (this.fontRef != null)
			{
				properties.setFontRef( (IndexedNode)this.fontRef.copy());
			}

			if (this.lineRef != null)
			{
				properties.setLineRef( (LineStyleRef) this.lineRef.copy());
			}
		}

		return properties;		
	}

	final EffectStyleRef getEffectRef()
	{
		if (this.effectRef == null)
		{
			this.effectRef = new EffectStyleRef();
		}

		return this.effectRef;
	}

	final void setEffectRef(EffectStyleRef value)
	{
		this.effectRef = value;
	}
	
	final FillReference getFillRef()
	{
		if (this.fillRef == null)
		{
			this.fillRef = new FillReference();
		}

		return this.fillRef;
	}

	final void setFillRef(FillReference value)
	{
		this.fillRef = value;
	}

	final IndexedNode getFontRef()
	{
		if (this.fontRef == null)
		{
			this.fontRef = new IndexedNode();
		}

		return this.fontRef;
	}

	final void setFontRef(IndexedNode value)
	{
		this.fontRef = value;
	}

	final LineStyleRef getLineRef()
	{
		if (this.lineRef == null)
		{
			this.lineRef = new LineStyleRef();
		}

		return this.lineRef;
	}

	final void setLineRef(LineStyleRef value)
	{
		this.lineRef = value;
	}

	final boolean isEmpty()
	{
		// A reference counts as empty when it is null or its own isEmpty is true; all four must be
		// empty.
		return (this.effectRef == null || this.effectRef.isEmpty()) 
			&& (this.fillRef == null || this.fillRef.isEmpty()) 
			&& (this.fontRef == null || this.fontRef.isEmpty()) 
			&& (this.lineRef == null || this.lineRef.isEmpty());
	}
	
	private Object memberwiseClone()
	{
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
