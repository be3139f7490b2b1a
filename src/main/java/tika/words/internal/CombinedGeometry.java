/*
 * Pairs two geometries with an integer operator code taken from Geometry's set methods.
 * Transforming rebuilds the pair from both transformed children and keeps the same code.
 */
package tika.words.internal;

public final class CombinedGeometry extends Geometry
{
	public CombinedGeometry(Geometry first, Geometry second, int operator)
	{
		this.first = first;
		this.second = second;
		this.operator = operator;
	}

	@Override
	public final void accept(Painter painter)
	{
		painter.visit(this);
	}

	@Override
	public final Geometry transform(Matrix m)
	{
		return new CombinedGeometry(first.transform(m), second.transform(m), operator);
	}

	@Override
	public final boolean isEmpty()
	{
		// Only union (1) and intersect (2) are judged here: a union is empty when both sides are,
		// and an intersection when either side is. Codes 3 to 5 report non-empty even when both
		// sides are empty.
		switch (operator)
		{
			case 1:
				if (first.isEmpty() && second.isEmpty())
				{
					return true;
				}
				return false;
			case 2:
				if (first.isEmpty() || second.isEmpty())
				{
					return true;
				}
				return false;
		}
		return false;
	}

	public final Geometry getFirst()
	{
		return first;
	}

	public final Geometry getSecond()
	{
		return second;
	}

	public final int getOperator()
	{
		return operator;
	}

	private Geometry first;

	private Geometry second;

	private int operator;
}
