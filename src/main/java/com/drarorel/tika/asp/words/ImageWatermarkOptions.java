package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

/** Watermark as image options */
public class ImageWatermarkOptions
{ 
	/// <summary>
	/// Gets the scale of the image watermark. Default value is 0
	/// </summary>
	public double getScale()
	{
		return scale;
	}

	/** Sets the scale of the image watermark. Default value is 0 */
	public void  setScale(double value)
	{
		// Whatever CommonUtil.validateRange returns is stored, not the raw value.
		setScaleValidated(value);
	}
	private double scale = 0.0;


	/**
	 *  Normal color (false) or faded color (true) */
	public boolean isWashout()
	{
		return washout;
	}

	/**
	 * Setter despite its name; the default is true.
	 */
	public void isWashout(boolean value)
	{
		washout = value;
	}
	private boolean washout = true;



	/**
	 * Gets the zero value of image watermark scale.
	 */
	final boolean isScaleZero()
	{
		// Exact comparison: any nonzero stored scale, however small, counts as non-zero.
		return (scale == 0.0);
	}

	private void setScaleValidated(double value)
	{
		NodeUtils.validateRange(value, 0.0, 0.0, 65.5, 65.5, true, "Scale");
		scale = value;
	}
}
