/*
 * Path segment that stores its vertices as packed long values in a PointList. Constructors take
 * packed longs, float coordinate pairs or an existing list, which is either shared or cloned.
 * Transform, reverse and orientation changes edit the list in place, while copy builds a new list.
 */
package tika.words.internal;

public class Polyline extends Element3
{
	private Polyline(int capacity)
	{
		points = new PointList(capacity);
	}

	public Polyline()
	{
		this(0);
	}

	public Polyline(long x, long y)
	{
		points = new PointList(2);
		// x and y are added as two separate list entries.
		points.add(x);
		points.add(y);
	}

	public Polyline(float[] coordinates)
	{
		// Coordinates are read as (x, y) pairs, and an odd trailing value is dropped by the
		// integer division: a length of 5 gives 2 points.
		int count = coordinates.length / 2;
		points = new PointList(count);
		int i = 0;
		while (i < count)
		{
			points.add(PackedPoint.packFloats(coordinates[i << 1], coordinates[(i << 1) + 1]));
			i++;
		}
	}

	public Polyline(PointList source, boolean clone)
	{
		// With clone false the list is shared, so edits through either owner affect both.
		points = (clone ? new PointList(source) : source);
	}

	public Polyline(long[] points, boolean clone)
	{
		this.points = new PointList(points, clone);
	}

	@Override
	public final void accept(Drawer drawer) throws Exception
	{
		drawer.add(this);
	}

	@Override
	public final void transform(Matrix matrix)
	{
		matrix.transformPoints(points);
	}

	@Override
	public final long getFirstX()
	{
		// Returns the whole packed first entry, or 0 when the list is empty.
		if (points.getCount() == 0)
		{
			return 0L;
		}
		return points.getPacked(0);
	}

	@Override
	public final long getLastX()
	{
		if (points.getCount() == 0)
		{
			return 0L;
		}
		return points.getPacked(points.getCount() - 1);
	}

	/**
	 * Reverses the point order whenever Checks.isClockwise differs from the requested orientation.
	 */
	public final void fixOrientation(boolean clockwise)
	{
		if (clockwise != Checks.isClockwise(points))
		{
			points.reverse();
		}
	}

	public final void removeDuplicates(boolean real)
	{
		int i = 0;
		// Each point is compared with the next. The earlier one of an equal pair is removed
		// without advancing, and work stops once only two points remain. For example, A,A,A,B
		// becomes A,A,B, then A,B.
		while (i < points.getCount() - 1)
		{
			if (points.getCount() <= 2)
			{
				return;
			}
			int j = i < points.getCount() - 1 ? i + 1 : 0;
			if (Checks.samePoint(points.getPacked(i), points.getPacked(j)))
			{
				points.removeAt(i);
			}
			else
			{
				i++;
			}
		}
	}

	public final boolean containsPoint(long pt)
	{
		return Checks.contains(pt, points, null);
	}

	@Override
	public final void reverse()
	{
		points.reverse();
	}

	@Override
	public final Element3 copy()
	{
		// Entries are copied one by one into a new list, so the copy does not share this list.
		Polyline result = new Polyline(points.getCount());
		int i = 0;
		while (i < points.getCount())
		{
			result.points.add(points.getPacked(i));
			i++;
		}
		return result;
	}

	public final PointList getPoints()
	{
		return points;
	}

	private PointList points;
}
