/*
 * Turns BrightnessContrast settings into a color matrix, either pushing it onto the content
 * context's filter stack for later drawing or applying it at once to a shape's segment colors.
 */
package tika.words;

final class BrightnessContrastEffect extends BaseEffect
{
	public BrightnessContrastEffect(BrightnessContrast data, StyleSheet sheet)
	{
		super(sheet);
		this.data = data;
	}

	private BrightnessContrast data;

	public final void visitRow(tika.words.internal.ContentContext context, int index, ContextNode root)
	{
		context.getFilterStack().push(this.createFilter());
	}

	protected final tika.words.internal.ShapeWrapper applyTransform(tika.words.internal.ShapeWrapper shape, ContextNode root)
	{
		tika.words.internal.ShapeWrapper e = new tika.words.internal.ShapeWrapper(tika.words.internal.ColorMatrix.transformColor(shape.getSegment(), this.createFilter()));
		return e; 
	}

	/**
	 * A new matrix is built on each call from the current settings, narrowed to float, with
	 * contrast passed before brightness.
	 */
	private tika.words.internal.ColorMatrix createFilter()
	{
		tika.words.internal.ColorMatrix ret = tika.words.internal.CollectionUtil.createBrightnessContrast((float)data.getContrast(), (float)data.getBrightness());
		return ret;
	}

	public final int getDepth()
	{
		return 5;
	}
}
