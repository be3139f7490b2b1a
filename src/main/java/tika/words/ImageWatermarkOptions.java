/*
 * Holds the scale and washout settings for an image watermark; scale is range-checked on set, and
 * isScaleZero lets callers detect the default zero scale.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

/**
*指定生成图片水印的选项。
*
*/

public class ImageWatermarkOptions
{
/**
	*返回或设置水印图片的缩放比例。默认值为 0。
*
*/
	public double getScale()
	{return scale;
	}
	public void setScale(double value)
	{
		setScaleChecked(value);
	}
/**
	*返回或设置是否使用冲蚀（washout）效果。默认值为 true。
*
*/
	public boolean isWashout()
	{return washout;
	}
	public void isWashout(boolean value)
	{
		washout = value;
	}

/**
	*缩放比例是否为 0。
 *
 */

	final boolean isScaleZero()
	{
		return scale == 0;
	}


	private double scale = 0;
	private boolean washout = true;


	private void setScaleChecked(double value)
	{
		// CollectionUtil.checkRange enforces the 0 to 65.5 bounds before assignment.
		scale = CollectionUtil.checkRange(value, 0, 0, 65.5, 65.5, true, "Scale");
	}
}
