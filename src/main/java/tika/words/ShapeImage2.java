/*
 * Image bytes, colors, opacity, fill and on flags, and an int flags word are all settable. Outline
 * color, bindings, stroke width, rotation, size and z-index are read-only. attachTo links a
 * ShapeBase, and computeShading derives a Shading from a RenderContext2.
 */
package tika.words;

import tika.words.internal.ColorValue;

/**
* Image related properties of a shape.
**/
interface ShapeImage2
{
	public abstract void setImageBytes(byte[] value);
	public abstract ColorValue getColorValue();
	public abstract void setColorValue(ColorValue value);
	public abstract ColorValue getOutlineColor();
	public abstract BindingPair[] getBindings();
	public abstract double getOpacity();
	public abstract void setOpacity(double value);
	public abstract double getStrokeWidth();
	public abstract boolean getOn();
	public abstract void setOn(boolean value);
	/**
	 * Unlike setImageBytes, reading the bytes back may throw.
	 */
	public abstract byte[] getImageBytes() throws Exception;
	public abstract double getRotation();
	public abstract void attachTo(ShapeBase shape);
	public abstract boolean isFilled();
	public abstract void setFilled(boolean value);
	public abstract double getWidth();
	public abstract double getHeight();
	public abstract int getZIndex();
	public abstract int getFlags();
	public abstract void setFlags(int value);
	public abstract Shading computeShading(RenderContext2 gridSettings) throws Exception;
}
