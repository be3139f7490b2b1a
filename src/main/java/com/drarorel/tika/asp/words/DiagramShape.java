/*
 * Wraps a diagram shape and keeps its data model, layout, colours and style container. Fill and
 * line format are read from and written to the style container's background and text model rather
 * than the shape itself, and getShapeStyle always returns null. Alternative text, title, name,
 * hidden and aspect-ratio lock only take effect for a top-level shape; nested ones read as empty
 * or false and ignore writes.
 */
package com.drarorel.tika.asp.words;

class DiagramShape extends ShapeWrapper implements HeaderFooterHolder
{
	/**
	 * A new renderer is made on each call and not kept.
	 */
	final void accept(SeriesData source) throws Exception
	{
		SmartArtRenderer renderer;
		renderer = new SmartArtRenderer(this);
		
		renderer.attach(source);
	}
	
	@Override
	final int getShapeKind()
	{
		return 7;
	}
	
	final SeriesDefinition getDataModel()
	{
		return this.dataModel;
	}
	
	final void setDataModel(SeriesDefinition value)
	{
		this.dataModel = value;
	}
	
	final DataModelContainer getStyleContainer()
	{
		return this.styleContainer;
	}
	
	final void setStyleContainer(DataModelContainer value)
	{
		this.styleContainer = value;
	}
	
	final StyleDefinition getLayoutDef()
	{
		return this.layoutDef;
	}
	
	final void setLayoutDef(StyleDefinition value)
	{
		this.layoutDef = value;
	}
	
	final ColorsDef getColorsDef()
	{
		return this.colorsDef;
	}
	
	final void setColorsDef(ColorsDef value)
	{
		this.colorsDef = value;
	}
	
	@Override
	public final FormatSource getFillFormat()
	{
		// The style container must be set before any fill or line access, since these calls
		// dereference it directly.
		return this.styleContainer.getBackground().getFill();
	}
	
	@Override
	public final void setFillFormat(FormatSource value)
	{
		this.styleContainer.getBackground().setFill(value);
	}
	
	@Override
	public final LineFormat getLineFormat()
	{
		return this.styleContainer.getTextModel().getFormat();
	}
	
	@Override
	public final void setLineFormat(LineFormat value)
	{
		this.styleContainer.getTextModel().setFormat(value);
	}
	
	@Override
	public final StyleProperties getShapeStyle()
	{
		return null;
	}
	
	/**
	 * Writes are ignored, in line with getShapeStyle returning null.
	 */
	@Override
	public final void setShapeStyle(StyleProperties value)
	{
	}
	
	@Override
	public final String getAlternativeText()
	{
		if (this.getShape().isTopLevel())
			return super.getAlternativeText();
		return "";
	}
	
	@Override
	public final void setAlternativeText(String value)
	{
		if (this.getShape().isTopLevel())
			super.setAlternativeText(value);
	}
	
	@Override
	public final String getTitle()
	{
		if (this.getShape().isTopLevel())
			return super.getTitle();
		return "";
	}
	
	@Override
	public final void setTitle(String value)
	{
		if (this.getShape().isTopLevel())
			super.setTitle(value);
	}
	
	@Override
	public final String getName()
	{
		if (this.getShape().isTopLevel())
			return super.getName();
		return "";
	}
	
	@Override
	public final void setName(String value)
	{
		if (this.getShape().isTopLevel())
			super.setName(value);
	}
	
	@Override
	final boolean getHidden()
	{
		// True only when the shape is top level and the base class reports it hidden.
		if (!this.getShape().isTopLevel() || !super.getHidden())
			return false;
		else
			return true;
	}
	
	@Override
	final boolean getAspectRatioLocked()
	{
		if (!this.getShape().isTopLevel() || !super.getAspectRatioLocked())
			return false;
		else
			return true;
	}
	
	@Override
	final void setAspectRatioLocked(boolean value)
	{
		if (this.getShape().isTopLevel())
			super.setAspectRatioLocked(value);
	}
	
	private SeriesDefinition dataModel;
	
	private DataModelContainer styleContainer;
	
	private StyleDefinition layoutDef;
	
	private ColorsDef colorsDef;
}
