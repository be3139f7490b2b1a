package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.ImageInfo;

/** Gets an objects containing size of the image in pixels as well as horizontal and vertical resolution in dpi. */
public class ImageSize
{
	/** Width of the image in pixels. */
	public int getWidthPixels() { return widthPixels; }
	private int widthPixels;

	/** Height of the image in pixels. */
	public int getHeightPixels() { return heightPixels; }
	private int heightPixels;

	/** Horizontal resolution of image in dpi. */
	public double getHorizontalResolution() { return horizontalResolution; }
	private double horizontalResolution;

	/** Vertical resolution of image in dpi. */
	public double getVerticalResolution() { return verticalResolution; }
	private double verticalResolution;

	/**	Width of image in points. */
	public double getWidthPoints()
	{
		// Depends on the resolution; a 96 dpi default applies only through the two-argument
		// constructor.
		return ConvertUtil.pixelToPoint(widthPixels, horizontalResolution);
	}

	/** Height of image in points. */
	public double getHeightPoints()
	{
		return ConvertUtil.pixelToPoint(heightPixels, verticalResolution);
	}	

	/// <summary>
	/// Initializes a new instance of the <see cref="ImageSize"/> class.
	/// Default resolution is 96 dpi.
	/// </summary>
	/// <param name="widthPixels">Image width in pixels.</param>
	/// <param name="heightPixels">Image height in pixels.</param>
	public ImageSize(int widthPixels, int heightPixels)
		 {
			// Both resolutions default to 96 dpi.
			this(widthPixels, heightPixels, 96, 96);
	}

	/// <summary>
	/// Initializes a new instance of the <see cref="ImageSize"/> class.
	/// </summary>
	/// <param name="widthPixels">Image width in pixels.</param>
	/// <param name="heightPixels">Image height in pixels.</param>
	/// <param name="horizontalResolution">Horizontal resolution in dpi.</param>
	/// <param name="verticalResolution">Vertical resolution in dpi.</param>
	public ImageSize(int widthPixels, int heightPixels, double horizontalResolution, double verticalResolution)
	{
		this.widthPixels = widthPixels;
		this.heightPixels = heightPixels;
		this.horizontalResolution = horizontalResolution;
		this.verticalResolution = verticalResolution;
	}

	/**
	 * Initializes a new instance of the ImageSize class from internal class.
	 */
	ImageSize(ImageInfo core)
	{
		widthPixels = core.getWidthPixels();
		heightPixels = core.getHeightPixels();
		horizontalResolution = core.getHorizontalResolution();
		verticalResolution = core.getVerticalResolution();
	}
	/**
	 * Gets boolean value indicating that size of the image is valid. 
	 */
	final boolean isValid()
	{
		// Zero or negative pixel sizes fail. The point limits are strict, so a side of exactly
		// 1584.0 points is invalid.
		return
			getWidthPixels() > 0 &&
			getHeightPixels() > 0 &&
			(getWidthPoints() < 1584.0 && 
			getHeightPoints() < 1584.0);
	}


	/// <summary>
	/// Width of the image in internal units.
	/// </summary>
	final int getWidthUnits()
	{
		// Uses the horizontal resolution; getHeightUnits uses the vertical one.
		return CommonUtil.pixelsToUnits(widthPixels, horizontalResolution);
	}

	final int getHeightUnits()
	{
		return CommonUtil.pixelsToUnits(heightPixels,  verticalResolution);
	}
}
