/*
 * Singleton geometry that is always empty. Transforming returns the same instance, and accepting a
 * painter only calls beginPaint, never a visit method.
 */
package tika.words.internal;

public final class EmptyGeometry extends Geometry
{
	private EmptyGeometry()
	{
	}

	@Override
	public final void accept(Painter painter)
	{
		painter.beginPaint();
	}

	@Override
	public final Geometry transform(Matrix m)
	{
		return this;
	}

	@Override
	public final boolean isEmpty()
	{
		return true;
	}

	public static EmptyGeometry getInstance()
	{
		return INSTANCE;
	}

	private static EmptyGeometry INSTANCE = new EmptyGeometry();
}
