/*
 * Produces a reversed copy of a shape's path list: the paths come out in reverse order, the
 * segments within each path are reversed, and each segment's own points are reversed as well.
 * copyShapePaths is the entry point. clonePathList walks the source from its last path; for each
 * one it sets the shared _currentPath and hands this copier to the path's export, whose segment
 * callbacks prepend into that current path.
 */
package tika.words;

import tika.words.internal.CubicCurve;
import tika.words.internal.Drawer;
import tika.words.internal.GeometryPath;
import tika.words.internal.PathList;
import tika.words.internal.PointList;
import tika.words.internal.Polyline;
import tika.words.internal.ShapeElement;
import tika.words.internal.CollectionUtil;

final class PathCopier
	implements Drawer
{
	static ShapeElement copyShapePaths(ShapeElement _shape)
		throws Exception
	{
		return _shape.copyWith(clonePaths(_shape.getTransform()));
	}

	private static PathList clonePaths(PathList _shape)
		throws Exception
	{
		PathCopier _copier = new PathCopier();
		return _copier.clonePathList(_shape);
	}

	// Copies the paths in reverse order, each with its segments in reverse order
	private PathList clonePathList(PathList _source)
		throws Exception
	{
		// An empty list is returned as a plain copy, without building any new paths.
		if (_source.getCount() == 0)
			return _source.copy();

		PathList _clone = new PathList();
		int _pathIndex = _source.getPaths().size() - 1;
		while (_pathIndex >= 0)
		{
			GeometryPath _path = (GeometryPath)_source.getPaths().get(_pathIndex);

			_currentPath = new GeometryPath();
			_currentPath.setClosed(_path.isClosed());
			_path.export(this);

			CollectionUtil.export(_clone.getPaths(), _currentPath);
			--_pathIndex;
		}

		return _clone;
	}

	@Override
	public final void export(GeometryPath _path)
	{
	}

	@Override
	public final void drawItem(GeometryPath _path)
	{
	}

	@Override
	public final void export(Polyline _item)
	{
		PointList _reversedPoints = new PointList(_item.getPoints());
		_reversedPoints.reverse();
		Polyline _copy = new Polyline(_reversedPoints, false);
		// Inserting at index 0 means segments delivered first end up last, which reverses the
		// segment order within the path.
		_currentPath.getSegments().add(0, _copy);
	}

	@Override
	public final void export(CubicCurve _item)
	{
		// The four points are reversed, end first, and the copy is inserted at the front like
		// polylines.
		CubicCurve _copy = new CubicCurve(_item.getY2(), _item.getX2(), _item.getY1(), _item.getX1());
		_currentPath.getSegments().add(0, _copy);
	}

	private GeometryPath _currentPath;
}
