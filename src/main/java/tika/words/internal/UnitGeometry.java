/*
 * Singleton geometry whose transform returns the same instance. isEmpty stays false, and accepting
 * a painter only calls endPaint.
 */
package tika.words.internal;

public final class UnitGeometry extends Geometry
{
	private UnitGeometry()
	{
	}

	@Override
	public final void accept(Painter painter)
	{
		painter.endPaint();
	}

	@Override
	public final Geometry transform(Matrix m)
	{
		return this;
	}

	public static UnitGeometry getInstance()
	{
		return INSTANCE;
	}

	private static UnitGeometry INSTANCE = new UnitGeometry();
}
