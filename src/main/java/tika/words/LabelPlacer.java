/*
 * Moves overlapping data labels apart around a circle. Labels are keyed by mid angle times 60000,
 * and every index lookup wraps, so the list is treated as a ring. collectRuns groups neighbors
 * that overlap and share a quadrant into runs; placeRuns works each run outward from its middle,
 * moving each leader-flagged label just past a growing fit box, then keeps pushing further labels
 * while they still overlap. Moved labels get leader lines turned on.
 */
package tika.words;

import java.util.ArrayList;

final class LabelPlacer
{
	private tika.words.internal.SparseArray<DataLabelLayout> points;

	private LabelPlacer(ArrayList<DataLabelLayout> infos)
	{
		this.points = indexByAngle(infos);
	}

	static void place(ArrayList<DataLabelLayout> infos)
	{
		if (infos == null || infos.size() == 0)
			return;
		LabelPlacer iu = new LabelPlacer(infos);
		iu.placeLabels();
	}

	private void placeLabels()
	{
		ArrayList runs;
		if ((runs = collectRuns()) == null)
			return;
		placeRuns(runs);
	}

	private ArrayList<Run2> collectRuns()
	{
		if (points.getCount() == 0)
			return null;

		// Start at the first label that does not overlap its predecessor, so no chain is split; 0
		// when every neighbor overlaps.
		int start = findFirstChange();
		return buildRuns(start);
	}

	private ArrayList<Run2> buildRuns(int start)
	{
		ArrayList<Run2> runs = new ArrayList<Run2>();
		int len = 0, runStart = start;
		// Then start at the first quadrant change instead, itself 0 if all labels share a
		// quadrant.
		if (start == 0)
			runStart = start = findSectorChange();

		double prevAngle = angleAt(runStart);
		int prevIdx = quadrantOf(prevAngle, true); // used to break sub-runs across adjacent quadrants
		DataLabelLayout prevInfo = labelAt(start), curInfo;

		// len counts overlapping links, so a run holds len + 1 labels; e.g. labels 3, 4 and 5
		// overlapping in one quadrant give Run2(3, 3).
		for (int i = 1; i < points.getCount(); i++)
		{
			int idx = wrapIndex(start + i);
			int curIdx = quadrantOf(angleAt(idx), true);
			curInfo = labelAt(idx);
			if (intersects(prevInfo, curInfo) && curIdx == prevIdx)
			{
				len++;
			}
			else
			{
				if (len > 0) // commit the finished run
					tika.words.internal.CollectionUtil.add(runs, new Run2(runStart, len + 1));
				len = 0;
				runStart = idx;
			}
			prevInfo = curInfo;
			prevIdx = curIdx;
		}

		if (len > 0)
			tika.words.internal.CollectionUtil.add(runs, new Run2(runStart, len + 1)); // commit last run

		if (runs.size() > 0)
			return runs;
		return null;
	}

	private int findFirstChange()
	{
		for (int i = 1; i < points.getCount(); i++)
		{
			DataLabelLayout prev = labelAt(i - 1), cur = labelAt(i);
			if (!intersects(prev, cur))
				return i;
		}
		return 0;
	}

	private int findSectorChange()
	{
		int start;
		double prevAngle = angleAt(0);
		int prevQuadrant = quadrantOf(prevAngle, true);
		int curQuadrant;

		for (start = 0; start < points.getCount(); start++)
		{
			curQuadrant = quadrantOf(angleAt(start), true);
			if (curQuadrant != prevQuadrant)
				return start;
		}

		return 0;
	}

	private void placeRuns(ArrayList<Run2> runs)
	{
		for (Run2 run : runs)
		{
			// Runs are worked outward from the middle: Run2(3, 3) gives left and right both 4, and
			// Run2(3, 4) gives middle 5 with left 4.
			int startIdx = run.midIndex(), leftIdx = run.isEvenLength() ? startIdx - 1 : startIdx,
					rightIdx = startIdx;
			tika.words.internal.Rect fitBox = alignPair(startIdx, leftIdx, run.isEvenLength()), curBox;

			// (length - 1) / 2 steps cover the rest: one step each for lengths 3 and 4, reaching
			// 3..5 and 3..6.
			for (int n = 1; n <= (run.length - 1) / 2; n++)
			{
				rightIdx++;
				curBox = placeLabel(rightIdx, fitBox, true);
				leftIdx--;
				// Both sides are placed against the same fit box, and their union becomes the box
				// the next pair must clear.
				fitBox = tika.words.internal.Rect.union(curBox, placeLabel(leftIdx, fitBox, false));
			}

			// Push out the remaining overlapping labels on both sides
			extendChain(rightIdx, fitBox, true);
			extendChain(leftIdx, fitBox, false);
		}
	}

	private tika.words.internal.Rect alignPair(int startIdx, int leftIdx, boolean moveBoth)
	{
		// For an odd run the middle label stays put and seeds the fit box.
		if (!moveBoth)
			return labelAt(startIdx).getLabelBox();

		DataLabelLayout startInfo = labelAt(startIdx), leftInfo = labelAt(leftIdx);
		if (startInfo.isLeaderFlag() && leftInfo.isLeaderFlag()) // Both labels need moving
		{
			tika.words.internal.Rect u, posBox;
			u = tika.words.internal.Rect.intersect(startInfo.getLabelBox(), leftInfo.getLabelBox());
			// A zero-size box at the centre of the overlap, so the two labels are pushed to
			// opposite sides of one point.
			posBox = new tika.words.internal.Rect(u.getX() + u.getWidth() / 2, u.getY() + u.getHeight() / 2, 0, 0);
			placeLabel(startIdx, posBox, true);
			placeLabel(leftIdx, posBox, false);
		}
		else if (startInfo.isLeaderFlag())
			placeLabel(startIdx, leftInfo.getLabelBox(), true);
		else if (leftInfo.isLeaderFlag())
			placeLabel(leftIdx, startInfo.getLabelBox(), false);

		return tika.words.internal.Rect.union(startInfo.getLabelBox(), leftInfo.getLabelBox());
	}

	// move the rest of the labels
	private void extendChain(int startIdx, tika.words.internal.Rect fitBox, boolean rightHalf)
	{
		// At most count - 1 steps, ending at the first neighbor that no longer overlaps; each
		// placed label widens the fit box.
		for (int i = 1; i < points.getCount(); i++)
		{
			DataLabelLayout cur = labelAt(startIdx), next = labelAt(startIdx + (rightHalf ? 1 : -1));
			if (!intersects(cur, next))
				break;
			startIdx = rightHalf ? startIdx + 1 : startIdx - 1;
			fitBox = placeLabel(startIdx, fitBox, rightHalf);
		}
	}

	private tika.words.internal.Rect placeLabel(int startIdx, tika.words.internal.Rect fitBox, boolean rightHalf)
	{
		DataLabelLayout info = labelAt(startIdx);

		// Labels without the leader flag are not moved but still widen the returned box.
		if (info.isLeaderFlag())
		{
			int quadrant = quadrantOf(angleAt(startIdx), rightHalf);
			float dx = 0, dy = 0;
			float offsW, offsH;

			// The gap is half an offset unit, or a quarter against a zero-size side, so two labels
			// pushed apart from alignPair's point end up half a unit apart.
			offsW = info.getOffsetUnit()
					/ (tika.words.internal.MathUtil.isZero(fitBox.getWidth()) ? 4 : 2);
			offsH = info.getOffsetUnit()
					/ (tika.words.internal.MathUtil.isZero(fitBox.getHeight()) ? 4 : 2);

			// Quadrant 0 moves the label left of fitBox, 1 right, 2 toward smaller y and 3 toward
			// larger y, each by the gap.
			switch (quadrant)
			{
			case 0:
				dx = fitBox.getX() - info.getLabelBox().getRight() - offsW;
				break;
			case 1:
				dx = fitBox.getRight() - info.getLabelBox().getX() + offsW;
				break;
			case 2:
				dy = fitBox.getY() - info.getLabelBox().getBottom() - offsH;
				break;
			case 3:
				dy = fitBox.getBottom() - info.getLabelBox().getY() + offsH;
				break;
			}

			info.translate(dx, dy);
			info.setShowLeaderLines(true);
		}
		return tika.words.internal.Rect.union(fitBox, info.getLabelBox());
	}

	/** wrap an index if it's out of bounds */
	private int wrapIndex(int i)
	{
		// E.g. with 5 labels, 7 becomes 2, -1 becomes 4, and -6 becomes -1 then 4.
		if (Math.abs(i) >= points.getCount())
			i %= points.getCount();
		if (i < 0)
			i += points.getCount();
		return i;
	}

	private DataLabelLayout labelAt(int i)
	{
		i = wrapIndex(i);
		return points.getValueAt(i);
	}

	private double angleAt(int i)
	{
		i = wrapIndex(i);
		double fixedAngle = points.getKeyAt(i);
		// Keys hold the angle times 60000 truncated to int, so this recovers it to that precision.
		return tika.words.internal.MathUtil.normalizeAngle(fixedAngle / 60000.0);
	}

	private static int quadrantOf(double angle, boolean leftHalf)
	{
		// With leftHalf true the bands split at 45, 135, 225 and 315 map to 3, 0, 2, 1; false
		// swaps 0 with 1 and 2 with 3.
		if (angle >= (270 + 45) || angle < 45)
			return leftHalf ? 3 : 2;
		else if (angle >= 45 && angle < (180 - 45))
			return leftHalf ? 0 : 1;
		else if (angle >= (180 - 45) && angle < (270 - 45))
			return leftHalf ? 2 : 3;
		else
			return leftHalf ? 1 : 0;
	}

	// create an index (map) of the labels involved: key = all of the mid-angles, value = label info from DataLabelInfos.
	private static tika.words.internal.SparseArray<DataLabelLayout> indexByAngle(ArrayList<DataLabelLayout> infos)
	{
		tika.words.internal.SparseArray<DataLabelLayout> result = new tika.words.internal.SparseArray<DataLabelLayout>();
		for (DataLabelLayout info : infos)
		{
			double angle = tika.words.internal.MathUtil.normalizeAngle(info.getMidAngle());
			result.set((int)(angle * 60000), info);
		}
		return result;
	}

	// tests if two labels intersect
	private static boolean intersects(DataLabelLayout a, DataLabelLayout b)
	{
		tika.words.internal.Rect aBox = a.getLabelBox(),	bBox = b.getLabelBox(), intersection =
				tika.words.internal.Rect.intersect(aBox, bBox);
		if (!intersection.isEmpty())
			return true;
		return false;
	}

	static final class Run2
	{
		private int start;
		public int length;

		public Run2(int start, int len)
		{
			this.start = start;
			this.length = len;
		}

		public final boolean isEvenLength()
		{
			return (length % 2 == 0);
		}

		public final int midIndex()
		{
			if (isEvenLength())
				return start + (length / 2);
			else
				return start + (int)Math.floor(length / 2.0);
		}
	}
}
