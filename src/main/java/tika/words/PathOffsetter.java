package tika.words;

import tika.words.internal.PathFigure;
import tika.words.internal.PathGroup;
import tika.words.internal.PathPoint;
import tika.words.internal.PathUtil;
import tika.words.internal.RenderParameters;
import tika.words.internal.StrokeStyle;
import tika.words.internal.SurfaceStyle;

import java.util.ArrayList;

/**
 * Turns every point into a two-point line to a copy shifted by the given
 * distance.
 */
final class PathOffsetter extends PathPointCounter
{
	@Override
	public final PathGroup[] layout(PathGroup[] polygons, float scale,
		StrokeStyle style, RenderParameters parameters, int count)
	{
		// count only sets the initial capacity; the result holds one group per input group, in
		// input order, and is empty for empty input.
		ArrayList<PathGroup> segments = new ArrayList<PathGroup>(count);
		PathGroup[] paths = new PathGroup[polygons.length];
		for (int i = 0; i < polygons.length; i++)
		{
			PathGroup outline = polygons[i];
			// The new group keeps the layer, fill and outline of its source but gets a new style.
			PathGroup perimeter = new PathGroup(new SurfaceStyle(),
				8, outline.getLayer(),
					outline.getFill(), outline.getOutline());
			// Lay out each figure of outline
			for (int j = 0; j < outline.getCount(); j++)
			{
				PathFigure border = outline.getFigure(j);
				// Pair each point with a shifted copy
				for (int k = 0; k < border.getCount(); k++)
				{
					PathPoint point = (PathPoint)border.getSegment(k).copy(); // Copy of the point
					PathPoint image = (PathPoint)point.copy(); // Shifted copy
					// Each line runs from the point to the same point shifted by -scale, so a
					// figure of n points yields n two-point figures.
					image.shift(-scale);
					// Add points to line
					PathFigure shape = new PathFigure();
					shape.add(point);
					shape.add(image);
					perimeter.addFigure(shape);
				}
			}
			paths[i] = perimeter;
		}
		PathUtil.addAll(segments, paths);
		return (PathGroup[])segments.toArray(new PathGroup[0]);
	}
}
