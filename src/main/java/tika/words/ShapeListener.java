/*
 * Callback that receives a ColorValue through onColor.
 */
package tika.words;

import tika.words.internal.ColorValue;

interface ShapeListener
{
	public abstract void onColor(ColorValue value);
}
