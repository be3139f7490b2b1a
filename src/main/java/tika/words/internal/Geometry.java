/*
 * Base for geometries whose set operations do no computing. Each one wraps this geometry and the
 * other operand in a CombinedGeometry tagged with a code.
 */
package tika.words.internal;

public abstract class Geometry
{
	public abstract void accept(Painter painter) throws Exception;

	public final Geometry union(Geometry other)
	{
		// The codes are 1 union, 2 intersect, 3 xor, 4 minus and 5 complement.
		// CombinedGeometry.isEmpty switches on them.
		return new CombinedGeometry(this, other, 1);
	}

	public final Geometry unionRect(Rect rect)
	{
		return union(new RectGeometry(rect));
	}

	public final Geometry intersect(Geometry other)
	{
		return new CombinedGeometry(this, other, 2);
	}

	public final Geometry intersectRect(Rect rect)
	{
		return intersect(new RectGeometry(rect));
	}

	public final Geometry xor(Geometry other)
	{
		return new CombinedGeometry(this, other, 3);
	}

	public final Geometry minus(Geometry other)
	{
		return new CombinedGeometry(this, other, 4);
	}

	public final Geometry complement(Geometry other)
	{
		return new CombinedGeometry(this, other, 5);
	}

	public Geometry translate(float dx, float dy)
	{
		// Translation is a transform by an identity matrix plus the dx, dy offsets. RectGeometry
		// overrides this to shift its rectangle directly.
		return transform(new Matrix(1.0F, 0.0F, 0.0F, 1.0F, dx, dy));
	}

	public abstract Geometry transform(Matrix m);

	public boolean isEmpty()
	{
		return false;
	}
}
