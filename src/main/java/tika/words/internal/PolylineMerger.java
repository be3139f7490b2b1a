/*
 * Concatenates consecutive non-empty polylines into the first one and removes the absorbed
 * polylines from the path's segments. begin resets state, add gathers points, reset on a cubic
 * curve ends the current run after removing duplicates, and drawItem tidies the run and does the
 * removals.
 */
package tika.words.internal;

import java.util.ArrayList;

public final class PolylineMerger implements Drawer
{
	public static void merge(PathList path) throws Exception
	{
		path.accept(new PolylineMerger());
	}

	@Override
	public final void begin(GeometryPath path)
	{
		current = null;
		pending = new ArrayList<>();
	}

	@Override
	public final void drawItem(GeometryPath path)
	{
		if (current != null)
		{
			current.removeDuplicates(false);
		}
		for (Polyline polyline : pending)
		{
			path.getSegments().remove(polyline);
		}
	}

	@Override
	public final void add(Polyline polyline)
	{
		if (polyline.getPoints().getCount() == 0)
		{
			return;
		}
		if (current == null)
		{
			current = polyline;
			return;
		}
		// Later polylines' points are appended to the first, and the absorbed polylines are queued
		// for removal.
		current.getPoints().append(polyline.getPoints());
		Checks.addItem(pending, polyline);
	}

	@Override
	public final void reset(CubicCurve curve)
	{
		if (current != null)
		{
			current.removeDuplicates(false);
			current = null;
		}
	}

	private Polyline current;

	private ArrayList<Polyline> pending;
}
