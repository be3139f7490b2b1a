/*
 * Builds four wrap edges, one per bucket of the inherited ShapeBucketSet, and fills them from
 * two-point records. The constructor calls initEdges, which wraps each new LinePath in its own
 * Subpath and adds that Subpath to the geometry of the first, second, third or fourth bucket.
 * handleSimpleRecord then appends points to those same four LinePath objects, which the bucket
 * subpaths hold.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.Subpath;

final class ConnectorLayout extends ShapeBucketSet {
	ConnectorLayout() {
		this.initEdges();
	}

	/**
	 * Record types 2 to 5 each append the first two points of wrapPath to two edges, either
	 * forward (point 0 then 1) or reversed. Type 2 gives C and D forward, 3 gives C reversed and B
	 * forward, 4 gives B reversed and A forward, and 5 gives A and D reversed. Any other type is
	 * ignored. For types 2 to 5, wrapPath must hold at least two points.
	 */
	@Override
	final void handleSimpleRecord(int recordType, LinePath wrapPath) {
		switch (recordType) {
			case 2:
				_wrapEdgeC.getValues().add(wrapPath.getValues().get(0));
				_wrapEdgeC.getValues().add(wrapPath.getValues().get(1));
				_wrapEdgeD.getValues().add(wrapPath.getValues().get(0));
				_wrapEdgeD.getValues().add(wrapPath.getValues().get(1));
				break;

			case 3:
				_wrapEdgeC.getValues().add(wrapPath.getValues().get(1));
				_wrapEdgeC.getValues().add(wrapPath.getValues().get(0));
				_wrapEdgeB.getValues().add(wrapPath.getValues().get(0));
				_wrapEdgeB.getValues().add(wrapPath.getValues().get(1));
				break;

			case 4:
				_wrapEdgeB.getValues().add(wrapPath.getValues().get(1));
				_wrapEdgeB.getValues().add(wrapPath.getValues().get(0));
				_wrapEdgeA.getValues().add(wrapPath.getValues().get(0));
				_wrapEdgeA.getValues().add(wrapPath.getValues().get(1));
				break;

			case 5:
				_wrapEdgeA.getValues().add(wrapPath.getValues().get(1));
				_wrapEdgeA.getValues().add(wrapPath.getValues().get(0));
				_wrapEdgeD.getValues().add(wrapPath.getValues().get(1));
				_wrapEdgeD.getValues().add(wrapPath.getValues().get(0));
				break;

			default:
				break;
		}
	}

	/**
	 * Must run before any record is handled, since handleSimpleRecord dereferences all four edges.
	 * Edge A goes to the first bucket, B to the second, C to the third and D to the fourth.
	 */
	private void initEdges() {
		Subpath myPath;
		_wrapEdgeA = new LinePath();
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem((myPath = new Subpath()).getSegments(), _wrapEdgeA);
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.getFirstBucket().getGeometry().getSubpaths(), myPath);
		_wrapEdgeB = new LinePath();
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem((myPath = new Subpath()).getSegments(), _wrapEdgeB);
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.getSecondBucket().getGeometry().getSubpaths(), myPath);
		_wrapEdgeC = new LinePath();
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem((myPath = new Subpath()).getSegments(), _wrapEdgeC);
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.getThirdBucket().getGeometry().getSubpaths(), myPath);
		_wrapEdgeD = new LinePath();
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem((myPath = new Subpath()).getSegments(), _wrapEdgeD);
		com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.getFourthBucket().getGeometry().getSubpaths(), myPath);
	}

	private LinePath _wrapEdgeA;

	private LinePath _wrapEdgeB;

	private LinePath _wrapEdgeC;

	private LinePath _wrapEdgeD;
}
