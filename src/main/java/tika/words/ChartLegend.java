/*
 * Holds a chart legend's settings: position, top and left offsets, overlay flag, area and text
 * formatting, layout, entries keyed by index, and extension data. Text formatting and layout are
 * created on first request, while the area formatting stays null until it is set. copy makes a
 * clone, then replaces each non-null owned object with its own copy.
 */
package tika.words;

import tika.words.internal.ExtensionList;
import tika.words.internal.FloatArrayMap;

public class ChartLegend implements ExtensionsHolder, Cloneable {
	/**
	 * Stores the entry under the index the entry reports. Any entry already held at that index is
	 * replaced. copy relies on this to rebuild the map from copied entries.
	 */
	final void setEntry(ChartElementState value)
	{
		entries.set(value.getIndex(), value);
	}

	final ChartElementState getEntry(int index)
	{
		return entries.get(index);
	}

	final ChartLegend copy()
	{
		// Starts from a field-by-field clone, so every reference still points at this legend's
		// objects until the lines below replace them.
		ChartLegend dst = (ChartLegend)memberwiseClone();
		if (shapeProperties != null) dst.shapeProperties = shapeProperties.copy();
		if (textProperties != null) dst.textProperties = textProperties.copy();
		if (layout != null) dst.layout = layout.copy();

		// A fresh map is needed because the clone still shares this legend's map. Each entry is
		// copied and filed back under its own index.
		dst.entries = new FloatArrayMap<ChartElementState>();
		if (entries.getCount() > 0)
		{
			for (ChartElementState current : entries.getValues())
			{
				dst.setEntry(current.copy());
			}
		}

		if (extensions != null) dst.extensions = AbstractExtensible.deepCopy(extensions);
		return dst;		
	}

	/**
	 * Determines the position of the legend.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int value) {
		position = value;
	}

	final int getTopOffset()
	{
		return topOffset;
	}
	final void setTopOffset(int value)
	{
		topOffset = value;
	}

	final int getLeftOffset()
	{
		return leftOffset;
	}
	final void setLeftOffset(int value)
	{
		leftOffset = value;
	}

	/** Determines if the legend allows to overlap the chart.**/
	public boolean getOverlay() {
		return overlay;
	}
	public void setOverlay(boolean value) {
		overlay = value;
	}

	/** 获取图例区域样式 */
	final ChartRect getShapeProperties()
	{
		return shapeProperties;
	}
	final void setShapeProperties(ChartRect value)
	{
		shapeProperties = value;
	}

	/** 获取图例文本样式  */
	final BorderSource getTextProperties()
	{
		// Created on first access, so this getter never returns null. getShapeProperties has no
		// such fallback and can return null.
		if (textProperties == null)
		{
			textProperties = new BorderSource();
		}
		return textProperties;
	}

	final MeasureContext getLayout()
	{
		if (layout == null)
		{
			layout = new MeasureContext();
		}
		return layout;
	}

	/** 图例项  */
	final FloatArrayMap<ChartElementState> getEntries()
	{
		return entries;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public ExtensionList<ElementProperties> getExtensions()
	{
		return extensions;
	}
	
	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setExtensions(ExtensionList<ElementProperties> value)
	{
		extensions = value;
	}

	private int position = 3;
	private boolean overlay;
	private ChartRect shapeProperties;
	private BorderSource textProperties;
	private MeasureContext layout;
	private FloatArrayMap<ChartElementState> entries = new FloatArrayMap<ChartElementState>();
	private ExtensionList<ElementProperties> extensions;
	private int topOffset = 2;
	private int leftOffset = 1;
	
	protected Object memberwiseClone()
	{
		try
		{
			// This is a shallow clone, and copy replaces the owned objects afterwards. The class
			// is Cloneable, so Object.clone does not throw the wrapped exception here.
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
