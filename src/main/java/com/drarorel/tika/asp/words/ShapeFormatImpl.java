/*
 * Maps each shape formatting property onto a numbered attribute of the wrapped ShapeBase, reading
 * through fetchShapeAttr and writing through setShapeAttr. Fractional values are stored as
 * integers: rotation, crops, brightness and contrast as multiples of 1/65536, and internal margins
 * as the point value times 12700. Crop setters pass through setScaledAttr, which range-checks, and
 * the scale setters pass through NodeUtils.checkSize with the dimension name. Some keys are shared
 * between methods, so a write through one accessor shows up in another getter.
 */
package com.drarorel.tika.asp.words;

import java.text.MessageFormat;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Shape formatting backed by the attributes of the wrapped shape. OleFormat, TextPath and
 * HorizontalRuleAttributes are created on first use and then reused.
 */
final class ShapeFormatImpl extends AbstractShape
{
	ShapeFormatImpl(ShapeBase shape)
	{
		this.shape = shape;
	}

	@Override
	final void setLowBits(int value)
	{
		// Key 4127 is the same attribute getPictureType reads, so a value written here is what
		// that getter returns.
		setIntAttr(4127, value);
	}

	@Override
	final void setHighBits(int value)
	{
		// Key 4128 is the attribute getCropMode reads.
		setIntAttr(4128, value);
	}

	@Override
	final void setHorizontalScale(double value, boolean relative)
	{
		// The fully qualified NodeUtils here is the class in this package, not the imported
		// internal NodeUtils used by the other setters. It receives the shape, the value, the
		// relative flag and the dimension name, and its result is what gets stored.
		shape.setShapeAttr(4131, com.drarorel.tika.asp.words.NodeUtils.checkSize(shape, value, relative, "width"));
	}

	@Override
	final void setVerticalScale(double value, boolean relative)
	{
		shape.setShapeAttr(4132, com.drarorel.tika.asp.words.NodeUtils.checkSize(shape, value, relative, "height"));
	}

	/**
	 * 负值时取继承的属性值
	 */
	private void setIntAttr(int key, int value)
	{
		// Zero and positive values are stored unchanged. For a negative value the inherited value
		// is written as the shape's own attribute, so -1 for key 4127 stores whatever
		// fetchInheritedShapeAttr(4127) returns.
		if (value < 0)
			value = (Integer)shape.fetchInheritedShapeAttr(key);
		shape.setShapeAttr(key, value);
	}

	@Override
	public final boolean isHorizontalRule()
	{
		return (Boolean)shape.fetchShapeAttr(948);
	}

	/**
	 * 是否是艺术字
	 */
	@Override
	public final boolean isWordArt()
	{
		int shapeType = getShapeType();
		// The result depends on both the shape type and the boolean attribute 241, combined by
		// VmlValueFormatter.isFlagProperty.
		boolean textFlag = (Boolean)shape.fetchShapeAttr(241);
		
		return VmlValueFormatter.isFlagProperty(shapeType,textFlag);
	}

	/**
	 * 获取Shape的名称
	 */
	@Override
	public final String getName()
	{
		// Name, alternative text, title, hidden and shape type are stored as shape attributes, not
		// directly on the shape.
		return (String)shape.fetchShapeAttr(896);
	}

	/**
	 * 设置Shape的名称
	 */
	@Override
	public final void setName(String value)
	{
		shape.setShapeAttr(896, value);
	}

	@Override
	public final String getAlternativeText()
	{
		return (String)shape.fetchShapeAttr(897);
	}

	@Override
	public final void setAlternativeText(String value)
	{
		shape.setShapeAttr(897, value);
	}

	@Override
	public final String getTitle()
	{
		return (String)shape.fetchShapeAttr(4157);
	}

	@Override
	public final void setTitle(String value)
	{
		shape.setShapeAttr(4157, value);
	}

	@Override
	final boolean getHidden()
	{
		// Hidden has only a package-private getter; no setter for key 958 is defined in this
		// class.
		return (Boolean)shape.fetchShapeAttr(958);
	}

	@Override
	public final int getShapeType()
	{
		// Read from the shape's own attributes and their defaults: the shape type decides which
		// shape-type defaults fetchShapeAttr consults, so it cannot be looked up through them.
		return (Integer)shape.getShapeAttrs().getValueOrDefault(4155);
	}

	/**
	 * 获取OLE
	 */
	@Override
	public final OleFormat getOleFormat()
	{
		// Returns null whenever isType201() is false. Otherwise the first OleFormat created is cached
		// and returned on every later call.
		if (!shape.isType201())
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
		shape.setShapeAttr(4096, value);
	}

	/**
	 * 获取旋转角度
	 */
	@Override
	public final double getRotation()
	{
		// The stored integer is divided by 65536, so 5898240 reads as 90.0. Unlike the crop
		// setters, setRotation accepts any value without a range check.
		return (double)(Integer)shape.fetchShapeAttr(4) / 65536D;
	}

	/**
	 * 设置旋转角度
	 */
	@Override
	public final void setRotation(double value)
	{
		shape.setShapeAttr(4, NodeUtils.toFixed(value));
	}

	/**
	 * 获取文本路径
	 */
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

	/**
	 * 获取阴影
	 */
	@Override
	public final boolean getShadowEnabled()
	{
		return (Boolean)shape.fetchShapeAttr(574);
	}

	/**
	 * 获取图片亮度
	 */
	@Override
	public final double getBrightness()
	{
		// The attribute is first scaled from 1/65536 units to a fraction and then mapped by
		// ImageData.fromEscherBrightness. setBrightness applies ImageData.percentToCentered before
		// converting back with toFixed.
		return ImageData.fromEscherBrightness((double)(Integer)shape.fetchShapeAttr(265) / 65536D);
	}

	/**
	 * 设置亮度
	 */
	@Override
	public final void setBrightness(double value)
	{
		shape.setShapeAttr(265, NodeUtils.toFixed(ImageData.percentToCentered(value)));
	}

	
	/**
	 * 获取对比度
	 */
	@Override
	public final double getContrast()
	{
		// Contrast is read through percentToHalfScale after dividing by 65536, and written through
		// percentToDoubleScale followed by toFixed.
		return ImageData.percentToHalfScale((double)(Integer)shape.fetchShapeAttr(264) / 65536D);
	}

	/**
	 * 设置对比度
	 */
	@Override
	public final void setContrast(double value)
	{
		shape.setShapeAttr(264, NodeUtils.toFixed(ImageData.percentToDoubleScale(value)));
	}
	
	@Override
	public final boolean getBiLevel()
	{
		return (Boolean)shape.fetchShapeAttr(318);
	}

	@Override
	public final void setBiLevel(boolean value)
	{
		shape.setShapeAttr(318, value);
	}

	@Override
	public final boolean getGrayScale()
	{
		return (Boolean)shape.fetchShapeAttr(317);
	}

	@Override
	public final void setGrayScale(boolean value)
	{
		shape.setShapeAttr(317, value);
	}

	/**
	 * 获取顶部裁剪比值
	 */
	@Override
	public final double getCropTop()
	{
		// The crop fraction is stored in 1/65536 units, so 16384 reads as 0.25.
		return (double)(Integer)shape.fetchShapeAttr(256) / 65536D;
	}

	/**
	 * 设置顶部裁剪比例
	 */
	@Override
	public final void setCropTop(double value)
	{
		// setScaledAttr rejects values outside -1 to 1 before anything is stored.
		setScaledAttr(256, value);
	}

	@Override
	public final double getCropBottom()
	{
		return (double)(Integer)shape.fetchShapeAttr(257) / 65536D;
	}

	@Override
	public final void setCropBottom(double value)
	{
		setScaledAttr(257, value);
	}

	@Override
	public final double getCropLeft()
	{
		return (double)(Integer)shape.fetchShapeAttr(258) / 65536D;
	}

	@Override
	public final void setCropLeft(double value)
	{
		setScaledAttr(258, value);
	}

	@Override
	public final double getCropRight()
	{
		return (double)(Integer)shape.fetchShapeAttr(259) / 65536D;
	}

	@Override
	public final void setCropRight(double value)
	{
		setScaledAttr(259, value);
	}

	@Override
	public final double getInternalMarginLeft()
	{
		// The stored integer divided by 12700 gives points, so 91440 reads as 7.2. The margin
		// setters convert back with pointsToEmu.
		return (double)(Integer)shape.fetchShapeAttr(129) / 12700D;
	}

	@Override
	public final void setInternalMarginLeft(double value)
	{
		shape.setShapeAttr(129, NodeUtils.pointsToEmu(value));
	}

	@Override
	public final double getInternalMarginRight()
	{
		return (double)(Integer)shape.fetchShapeAttr(131) / 12700D;
	}

	@Override
	public final void setInternalMarginRight(double value)
	{
		shape.setShapeAttr(131, NodeUtils.pointsToEmu(value));
	}

	/**
	 * 获取内部边距顶部宽度
	 */
	@Override
	public final double getInternalMarginTop()
	{
		return (double)(Integer)shape.fetchShapeAttr(130) / 12700D;
	}

	/**
	 * 设置内部边距顶部宽度
	 */
	@Override
	public final void setInternalMarginTop(double value)
	{
		shape.setShapeAttr(130, NodeUtils.pointsToEmu(value));
	}

	@Override
	public final double getInternalMarginBottom()
	{
		return (double)(Integer)shape.fetchShapeAttr(132) / 12700D;
	}

	@Override
	public final void setInternalMarginBottom(double value)
	{
		shape.setShapeAttr(132, NodeUtils.pointsToEmu(value));
	}

	@Override
	public final boolean getFitShapeToText()
	{
		return (Boolean)shape.fetchShapeAttr(190);
	}

	@Override
	public final void setFitShapeToText(boolean value)
	{
		shape.setShapeAttr(190, value);
	}

	/**
	 * 获取流程布局
	 */
	@Override
	public final int getLayoutFlow()
	{
		return (Integer)shape.fetchShapeAttr(136);
	}

	
	/**
	 * 设置流程布局
	 */
	@Override
	public final void setLayoutFlow(int value)
	{
		shape.setShapeAttr(136, value);
	}

	/**
	 * 获取文本框环绕模式
	 */
	@Override
	public final int getTextBoxWrapMode()
	{
		return (Integer)shape.fetchShapeAttr(133);
	}

	/**
	 * 设置文本框环绕模式
	 */
	@Override
	public final void setTextBoxWrapMode(int value)
	{
		shape.setShapeAttr(133, value);
	}

	@Override
	final int getTextDirection()
	{
		return (Integer)shape.fetchShapeAttr(135);
	}

	@Override
	final void setTextDirection(int value)
	{
		shape.setShapeAttr(135, value);
	}

	@Override
	final int getPictureType()
	{
		// Shares key 4127 with setLowBits.
		return (Integer)shape.fetchShapeAttr(4127);
	}

	@Override
	final int getCropMode()
	{
		// Shares key 4128 with setHighBits.
		return (Integer)shape.fetchShapeAttr(4128);
	}

	/**
	 * 获取文字环绕类型
	 */
	@Override
	final int getWrapType()
	{
		return (Integer)shape.fetchShapeAttr(4125);
	}

	/**
	 * 设置文字环绕类型
	 */
	@Override
	final void setWrapType(int value)
	{
		shape.setShapeAttr(4125, value);
	}

	/**
	 * 获取Z顺序
	 */
	@Override
	final int getZOrder()
	{
		return (Integer)shape.fetchShapeAttr(4126);
	}

	/**
	 * 设置Z顺序
	 */
	@Override
	final void setZOrder(int value)
	{
		shape.setShapeAttr(4126, value);
	}

	/**
	 * 获取宽高比锁定
	 */
	@Override
	final boolean getAspectRatioLocked()
	{
		return (Boolean)shape.fetchShapeAttr(120);
	}

	/**
	 * 设置宽高比锁定
	 */
	@Override
	final void setAspectRatioLocked(boolean value)
	{
		shape.setShapeAttr(120, value);
	}

	/**
	 * 获取图像数据
	 */
	@Override
	final HorizontalRuleAttributes getImageData()
	{
		if (auxFormat == null)
			auxFormat = new HorizontalRuleAttributes(shape);
		return auxFormat;
	}

	/**
	 * 设置裁剪比例
	 */
	private void setScaledAttr(int key, double value)
	{
		// Both bounds are inclusive, so -1.0 and 1.0 are stored. A value of 1.01 throws
		// IllegalArgumentException naming the parameter value and leaves the attribute untouched.
		if (value < -1D || value > 1D)
			throw new IllegalArgumentException(MessageFormat.format("Specified argument was out of the range of valid values.{0}Parameter name: {1}", new Object[] { "\r\n", "value" }));
		else
			shape.setShapeAttr(key, NodeUtils.toFixed(value));
	}

	/**
	 * Set once by the constructor; every accessor reads and writes through it.
	 */
	private ShapeBase shape;
	/**
	 * Stays null until getOleFormat is called on a shape for which isType201() is true.
	 */
	private OleFormat oleFormat;
	private HorizontalRuleAttributes auxFormat;
	private TextPath textPath;
}
