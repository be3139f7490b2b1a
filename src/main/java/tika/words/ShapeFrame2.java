/*
 * Float left and right margins are readable and writable. Other members query a TextBoxProperties,
 * apply a layout state, or build a Canvas2 from a table object, a long left, a float top and a
 * Shading.
 */
package tika.words;

import tika.words.internal.Canvas2;

/**
* Frame-related members shared by shapes.
**/
interface ShapeFrame2
{
	public abstract float getLeftMargin();
	public abstract void setLeftMargin(float value);
	public abstract float getRightMargin();
	public abstract void setRightMargin(float value);
	public abstract void setFlag(boolean value);
	public abstract Object getTextBoxValue(TextBoxProperties targetField);
	public abstract Canvas2 createCanvas(Object baseTable, long left, float top, Shading background) throws Exception;
	public abstract boolean hasTextBox(TextBoxProperties targetField);
	public abstract void applyLayout(SaveLayoutState layout);
	public abstract boolean isBoxed();
}
