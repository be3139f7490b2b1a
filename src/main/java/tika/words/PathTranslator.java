/*
 * Moves every path shape by -z along the Z axis. Each result is a new shape with normal (0, 0, -1)
 * that keeps the source's style, fill, mode and contour count. Each contour's points pass one by
 * one through a single shared transform and keep their closed flag. Results are gathered through
 * CollectionUtil.addShape and returned as an array.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.PathShape;
import tika.words.internal.PointList2;
import tika.words.internal.Transform2;
import tika.words.internal.Vector3;

final class PathTranslator {
	static PathShape[] translate(PathShape[] paths, float z) {
		return translateAll(paths, z);
	}

	private static PathShape[] translateAll(PathShape[] paths, float z) {
		var list = new ArrayList<PathShape>(paths.length);
		Transform2 transform;

		(transform = new Transform2()).translate(0.0D, 0.0D, -z);
		for (int i = 0; i < paths.length; ++i) {
			PathShape shape = paths[i];
			PathShape moved;

			(moved = new PathShape(new Vector3(0.0D, 0.0D, -1.0D), 2, shape.getStyle(), shape.getFill(),
					shape.getMode(), shape.getCount())).setMode(shape.getMode());
			for (int k = 0; k < shape.getCount(); ++k) {
				PointList2 contour = shape.getContour(k);
				PointList2 translated = new PointList2(contour.getCount(), contour.isClosed());
				for (int j = 0; j < contour.getCount(); ++j)
					translated.add(transform.transform(contour.getPoint(j)));
				moved.addContour(translated);
			}
			CollectionUtil.addShape(list, moved);
		}

		var empty = new PathShape[0];

		return (PathShape[]) list.toArray(empty);
	}
}
