/*
 * Holds DataPoint2 entries keyed by each point's own index; copy deep-copies every point into a
 * new collection.
 */
package tika.words;

import tika.words.internal.FloatArrayMap;

import java.util.Iterator;

final class PointCollection2 {
	final void addPoint(DataPoint2 point) {
		// A point with the same index as an earlier one replaces it.
		this.points.set(point.getIndex(), point);
	}

	final PointCollection2 copy() {
		PointCollection2 result = new PointCollection2();
		Iterator iterator = this.points.values().iterator();

		while (iterator.hasNext()) {
			DataPoint2 point = (DataPoint2) iterator.next();
			result.addPoint(point.copy());
		}

		return result;
	}

	final FloatArrayMap<DataPoint2> getPoints() {
		// Returns the live map, so changes to it change this collection.
		return this.points;
	}

	private FloatArrayMap<DataPoint2> points = new FloatArrayMap<DataPoint2>();
}
