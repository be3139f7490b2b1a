/*
 * Exposes a ShapeBase's attribute store as typed shape properties: getters fetch an attribute by
 * its numeric id and cast or scale it, and setters convert the value back and store it. Rotation,
 * crop and image adjustment values are kept as integers divided by 65536, and internal margins as
 * integers divided by 12700. OleFormat, TextPath and ShapeFormat2 helpers are built lazily on
 * first request and then reused, all wrapping the same shape.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ShapePropertiesAdapter extends AbstractShape
{
	ShapePropertiesAdapter(ShapeBase node)
	{
		this.shape = node;
	}

	@Override
	final void setLowWord(int value)
	{
		// This writes id 4127, the same one getLeftOffset reads, and a negative value is replaced
		// by the inherited one instead of being stored.
		setShapeAttrOrInherit(4127, value);
	}

	@Override
	final void setHighWord(int value)
	{
		// Pairs with getTopOffset through id 4128 and uses the same negative-value inheritance.
		setShapeAttrOrInherit(4128, value);
	}

	@Override
	final void applyScaleWidth(double value, boolean ignoreZero)
	{
		// The scaled result goes under 4131, an id separate from the 4125 that getWidthValue and
		// setWidthValue use; applyScaleHeight mirrors this with 4132.
		shape
			.setShapeAttr(4131, NodeUtils.scaleValue(shape, value, ignoreZero, "width"));
	}

	@Override
	final void applyScaleHeight(double value, boolean ignoreZero)
	{
		shape
			.setShapeAttr(4132, NodeUtils.scaleValue(shape, value, ignoreZero, "height"));
	}

	private void setShapeAttrOrInherit(int attrId, int value)
	{
		// Any negative argument means inherit, so setLowWord(-1) stores whatever
		// fetchInheritedShapeAttr(4127) yields, while zero and positive values are stored as
		// given.
		if (value < 0)
			value = (Integer)shape.fetchInheritedShapeAttr(attrId);

		shape.setShapeAttr(attrId, (int)value);
	}

	@Override
	public final boolean isHorizontalRule()
	{
		return (Boolean)shape.fetchShapeAttr(948);
	}

	@Override
	public final boolean isWordArt()
	{
		// Combines the shape type from 4155 with the Boolean at 241, and
		// WordArtFormat.isKnownProperty makes the decision.
		return WordArtFormat.isKnownProperty(getShapeType(), (Boolean)shape
			.fetchShapeAttr(241));
	}

	@Override
	public final String getName()
	{
		// Name, alternative text, title, hidden state and shape type go through
		// getShapeAttrs().fetchAttr instead of fetchShapeAttr.
		return (String)shape.getShapeAttrs().fetchAttr(896);
	}

	@Override
	public final void setName(String value)
	{
		shape.getShapeAttrs().storeAttr(896, value);
	}

	@Override
	public final String getAlternativeText()
	{
		return (String)shape.getShapeAttrs().fetchAttr(897);
	}

	@Override
	public final void setAlternativeText(String value)
	{
		shape.getShapeAttrs().storeAttr(897, value);
	}

	@Override
	public final String getTitle()
	{
		return (String)shape.getShapeAttrs().fetchAttr(4157);
	}

	@Override
	public final void setTitle(String value)
	{
		shape.getShapeAttrs().storeAttr(4157, value);
	}

	@Override
	final boolean getHidden()
	{
		return (Boolean)shape.getShapeAttrs().fetchAttr(958);
	}

	@Override
	public final int getShapeType()
	{
		return (Integer)shape.getShapeAttrs().fetchAttr(4155);
	}

	@Override
	public final OleFormat getOleFormat()
	{
		// Non-embedded shapes get null on every call, and for embedded shapes one OleFormat is
		// created on the first call and returned again afterwards.
		if (!shape.isEmbeddedType())
			return null;

		if (oleFormat == null)
			oleFormat = new OleFormat(shape);

		return oleFormat;
	}

	@Override
	public final int getFlipOrientation()
	{
		return (Integer)shape.fetchShapeAttr(4096);
	}

	@Override
	public final void setFlipOrientation(int value)
	{
		shape.setShapeAttr(4096, (int)value);
	}

	@Override
	public final double getRotation()
	{
		// The integer is divided by 65536, so a stored 5898240 reads back as 90.0, and setRotation
		// converts back with toFixed16.
		return ((Integer)shape.fetchShapeAttr(4)) / 65536.0d;
	}

	@Override
	public final void setRotation(double value)
	{
		shape.setShapeAttr(4, CollectionUtil.toFixed16(value));
	}

	@Override
	public final TextPath getTextPath()
	{
		if (textPath == null)
			textPath = new TextPath(shape);

		return textPath;
	}

	@Override
	public final boolean getExtrusionEnabled()
	{
		return (Boolean)shape.fetchShapeAttr(700);
	}

	@Override
	public final boolean getShadowEnabled()
	{
		return (Boolean)shape.fetchShapeAttr(574);
	}

	@Override
	public final double getBrightness()
	{
		// The conversion has two steps: divide by 65536, then map through fromEscherBrightness,
		// and setBrightness applies toEscherBrightness before toFixed16, the reverse order.
		return ImageData
			.fromEscherBrightness(((Integer)shape.fetchShapeAttr(265)) / 65536.0d);
	}

	@Override
	public final void setBrightness(double value)
	{
		shape.setShapeAttr(265, CollectionUtil.toFixed16(ImageData
			.toEscherBrightness(value)));
	}

	@Override
	public final double getContrast()
	{
		// Follows the same two-step pattern as brightness, through the contrast mappings.
		return ImageData
			.fromEscherContrast(((Integer)shape.fetchShapeAttr(264)) / 65536.0d);
	}

	@Override
	public final void setContrast(double value)
	{
		shape.setShapeAttr(264, CollectionUtil.toFixed16(ImageData
			.toEscherContrast(value)));
	}

	@Override
	public final boolean getBiLevel()
	{
		return (Boolean)shape.fetchShapeAttr(318);
	}

	@Override
	public final void setBiLevel(boolean value)
	{
		shape.setShapeAttr(318, (boolean)value);
	}

	@Override
	public final boolean getGrayScale()
	{
		return (Boolean)shape.fetchShapeAttr(317);
	}

	@Override
	public final void setGrayScale(boolean value)
	{
		shape.setShapeAttr(317, (boolean)value);
	}

	@Override
	public final double getCropTop()
	{
		// A stored 16384 reads as 0.25, and the crop setters go through setFractionAttr, which
		// checks the range first.
		return ((Integer)shape.fetchShapeAttr(256)) / 65536.0d;
	}

	@Override
	public final void setCropTop(double value)
	{
		setFractionAttr(256, value);
	}

	@Override
	public final double getCropBottom()
	{
		return ((Integer)shape.fetchShapeAttr(257)) / 65536.0d;
	}

	@Override
	public final void setCropBottom(double value)
	{
		setFractionAttr(257, value);
	}

	@Override
	public final double getCropLeft()
	{
		return ((Integer)shape.fetchShapeAttr(258)) / 65536.0d;
	}

	@Override
	public final void setCropLeft(double value)
	{
		setFractionAttr(258, value);
	}

	@Override
	public final double getCropRight()
	{
		return ((Integer)shape.fetchShapeAttr(259)) / 65536.0d;
	}

	@Override
	public final void setCropRight(double value)
	{
		setFractionAttr(259, value);
	}

	@Override
	public final double getInternalMarginLeft()
	{
		// The value is divided by 12700, so a stored 25400 reads as 2.0, and the margin setters
		// convert back with toEmu.
		return ((Integer)shape.fetchShapeAttr(129)) / 12700.0d;
	}

	@Override
	public final void setInternalMarginLeft(double value)
	{
		shape.setShapeAttr(129, CollectionUtil.toEmu(value));
	}

	@Override
	public final double getInternalMarginRight()
	{
		return ((Integer)shape.fetchShapeAttr(131)) / 12700.0d;
	}

	@Override
	public final void setInternalMarginRight(double value)
	{
		shape.setShapeAttr(131, CollectionUtil.toEmu(value));
	}

	@Override
	public final double getInternalMarginTop()
	{
		return ((Integer)shape.fetchShapeAttr(130)) / 12700.0d;
	}

	@Override
	public final void setInternalMarginTop(double value)
	{
		shape.setShapeAttr(130, CollectionUtil.toEmu(value));
	}

	@Override
	public final double getInternalMarginBottom()
	{
		return ((Integer)shape.fetchShapeAttr(132)) / 12700.0d;
	}

	@Override
	public final void setInternalMarginBottom(double value)
	{
		shape.setShapeAttr(132, CollectionUtil.toEmu(value));
	}

	@Override
	public final boolean getFitShapeToText()
	{
		return (Boolean)shape.fetchShapeAttr(190);
	}

	@Override
	public final void setFitShapeToText(boolean value)
	{
		shape.setShapeAttr(190, (boolean)value);
	}

	@Override
	public final int getLayoutFlow()
	{
		return (Integer)shape.fetchShapeAttr(136);
	}

	@Override
	public final void setLayoutFlow(int value)
	{
		shape.setShapeAttr(136, (int)value);
	}

	@Override
	public final int getTextBoxWrapMode()
	{
		return (Integer)shape.fetchShapeAttr(133);
	}

	@Override
	public final void setTextBoxWrapMode(int value)
	{
		shape.setShapeAttr(133, value);
	}

	@Override
	final int getZOrder()
	{
		return (Integer)shape.fetchShapeAttr(135);
	}

	@Override
	final void setZOrder(int value)
	{
		shape.setShapeAttr(135, (int)value);
	}

	@Override
	final int getLeftOffset()
	{
		return (Integer)shape.fetchShapeAttr(4127);
	}

	@Override
	final int getTopOffset()
	{
		return (Integer)shape.fetchShapeAttr(4128);
	}

	@Override
	final int getWidthValue()
	{
		return (Integer)shape.fetchShapeAttr(4125);
	}

	@Override
	final void setWidthValue(int value)
	{
		shape.setShapeAttr(4125, (int)value);
	}

	@Override
	final int getHeightValue()
	{
		return (Integer)shape.fetchShapeAttr(4126);
	}

	@Override
	final void setHeightValue(int value)
	{
		shape.setShapeAttr(4126, (int)value);
	}

	@Override
	final boolean getAspectRatioLocked()
	{
		// Reads the lock from this node, where the setter writes it.
		return (Boolean)shape.fetchShapeAttr(120);
	}

	@Override
	final void setAspectRatioLocked(boolean value)
	{
		shape.setShapeAttr(120, (boolean)value);
	}

	@Override
	final ShapeFormat2 getFillFormat()
	{
		if (subFormat == null)
			subFormat = new ShapeFormat2(shape);

		return subFormat;
	}

	private void setFractionAttr(int attrId, double value)
	{
		// Both bounds are inclusive, so -1 and 1 pass, while 1.5 throws before anything is written
		// and the earlier value stays in place.
		if (value < -1 || value > 1)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");

		shape.setShapeAttr(attrId, CollectionUtil.toFixed16(value));
	}

	private ShapeBase shape;
	/**
	 * Each of these helper caches is created at most once per adapter, on the first call of its
	 * getter.
	 */
	private OleFormat oleFormat;
	private ShapeFormat2 subFormat;
	private TextPath textPath;
}
