/*
 * Fill style that also carries a transform matrix and an integer index.
 */
package tika.words.internal;

public abstract class GraphicElement extends FillStyle
{
	protected GraphicElement(int typeId)
	{
		super(typeId);
	}

	public final Matrix getTransform()
	{
		// The matrix is created on first read, so this getter never returns null, even after
		// setTransform(null).
		if (transform == null)
		{
			transform = new Matrix();
		}
		return transform;
	}

	public final void setTransform(Matrix transform)
	{
		this.transform = transform;
	}

	public final int getIndex()
	{
		return index;
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}

	@Override
	public FillStyle copy()
	{
		GraphicElement result = (GraphicElement) super.copy();
		// The copy receives getTransform().copy() in place of the source's field reference.
		result.transform = getTransform().copy();
		return result;
	}

	private Matrix transform;

	private int index = 0;
}
