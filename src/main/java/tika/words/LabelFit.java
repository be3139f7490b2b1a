/*
 * Checks whether one data label fits inside its sector and reports where to put it. The
 * constructor turns start and sweep into min and max edge angles and derives an inset rect and an
 * enlarged rect from the anchor box. fitsWithin shifts the mid angle by computeOffset, stores into
 * both out parameters the arc end point on each rect at that angle, and tests the label box placed
 * at the first point against the sector, corner by corner.
 */
package tika.words;

import gti.cn.tika.words.ref.RefPointF;

final class LabelFit
{
	private tika.words.internal.Rect anchorRect, boundsRect;
	private double angle, minAngle, maxAngle;
	private DataLabelLayout label;

	private LabelFit(DataLabelLayout label)
	{
		this.label = label;

		/* Handle negative sweep angles -- e.g. negative sweep 10
		 * becomes sweep 10 with a start angle of current angle - 10 */
		double startAngle = label.getStartAngle();
		double sweepAngle = label.getSweepAngle();
		if (sweepAngle < 0)
		{
			startAngle += sweepAngle;
			sweepAngle = Math.abs(sweepAngle);
		}
		minAngle = tika.words.internal.MathUtil.normalizeAngle(startAngle);
		angle = label.getMidAngle();
		maxAngle = tika.words.internal.MathUtil.normalizeAngle(minAngle + sweepAngle);

		anchorRect = computeTopRect();
		boundsRect = computeBoundsRect();
	}

	static boolean tryPlace(DataLabelLayout label, RefPointF angle, RefPointF arcLength)
	{
		LabelFit iv = new LabelFit(label);
		return iv.fitsWithin(angle, arcLength);
	}

	private boolean fitsWithin(RefPointF startAngle, RefPointF arcLength)
	{
		double offset = computeOffset();
		// Both out parameters receive encoded points, not angles; only the anchor-rect point is
		// used for the fit test.
		startAngle.set(encodeAngle(anchorRect, angle - offset));
		arcLength.set(encodeAngle(boundsRect, angle - offset));
		return fitsAt(label, startAngle.get());
	}

	private double computeOffset()
	{
		double offset = 0;
		// Only a near-square anchor box (sides within 1) gets an offset; otherwise it is 0 and the
		// label stays on the mid angle.
		if (!tika.words.internal.MathUtil.nearlyEqual(label.getAnchorBox().getWidth(), label.getAnchorBox().getHeight(), 1))
			return offset;

		// Place the label at the unshifted mid angle and take its four corners as packed points.
		long pId = encodeAngle(anchorRect, angle);
		long b, d, f, h;
		tika.words.internal.Rect labelBox = rectAt(label, pId);

		b = tika.words.internal.PackedPoint
				.packFloats(labelBox.getX(), labelBox.getY());
		d = tika.words.internal.PackedPoint
				.packFloats(labelBox.getX(), labelBox.getBottom());
		f = tika.words.internal.PackedPoint
				.packFloats(labelBox.getRight(), labelBox.getY());
		h = tika.words.internal.PackedPoint
				.packFloats(labelBox.getRight(), labelBox.getBottom());

		double[] angles = { WedgeRenderer.angleOf(b, label.getStartPos()),
				WedgeRenderer.angleOf(d, label.getStartPos()),
				WedgeRenderer.angleOf(f, label.getStartPos()),
				WedgeRenderer.angleOf(h, label.getStartPos()) };
		// The offset averages the smallest signed turn from the min edge and the largest from the
		// max edge: turns of 10..25 and -40..-15 give (10 - 15) / 2 = -2.5, moving the angle 2.5
		// toward the max edge and roughly evening both clearances at 12.5.
		double minOffset = Double.MAX_VALUE, maxOffset = -Double.MAX_VALUE;
		for (int i = 0; i < 4; i++)
		{
			minOffset = Math.min(minOffset, angularDistance(minAngle, angles[i]));
			maxOffset = Math.max(maxOffset, angularDistance(maxAngle, angles[i]));
		}
		offset = (maxOffset + minOffset) / 2;
		return offset;
	}

	private tika.words.internal.Rect computeTopRect()
	{
		tika.words.internal.Rect rect = label.getLabelBox();
		float offsetUnit = label.getOffsetUnit();
		// Margin is the label's diagonal plus half an offset unit: a 30x40 box with offsetUnit 4
		// gives 50 + 2 = 52.
		float offset = (float)(Math.sqrt((rect.getWidth() * rect.getWidth())
				+ (rect.getHeight() * rect.getHeight()))) + (offsetUnit / 2);
		tika.words.internal.Rect rect1;
		// A near-square anchor is inset by half the margin on all sides; otherwise top and bottom
		// are inset by label height plus one offset unit.
		if (tika.words.internal.MathUtil.nearlyEqual((rect1 = label.getAnchorBox()).getWidth(), rect1.getHeight(), 1))
		{
			return new tika.words.internal.Rect(rect1.getLeft() + (offset / 2), rect1.getTop()
					+ (offset / 2), rect1.getWidth() - offset, rect1.getHeight() - offset);
		}
		else
		{
			return new tika.words.internal.Rect(rect1.getLeft() + (offset / 2), rect1.getTop()
					+ (rect.getHeight() + offsetUnit), rect1.getWidth()
					- offset, rect1.getHeight() - (rect.getHeight() + offsetUnit) * 2);
		}
	}

	private tika.words.internal.Rect computeBoundsRect()
	{
		tika.words.internal.Rect rect = label.getLabelBox(), rect1 = label.getAnchorBox();
		// Grows the anchor box by the label size plus two offset units per axis, split evenly
		// between both sides.
		float width = rect.getWidth() + (2 * label.getOffsetUnit());
		float height = rect.getHeight() + (2 * label.getOffsetUnit());
		return new tika.words.internal.Rect(rect1.getLeft() - (width / 2), rect1.getTop() - (height / 2),
				rect1.getWidth() + width, rect1.getHeight() + height);
	}

	private static boolean fitsAt(DataLabelLayout info, long startPQ)
	{
		tika.words.internal.Rect box = rectAt(info, startPQ);
		return allCornersInside(box, info.getStartPos(), info.getStartAngle(),
				info.getSweepAngle(), info.getHalfWidth(), info.getHalfHeight());
	}

	private static tika.words.internal.Rect rectAt(DataLabelLayout info, long startPQ)
	{
		tika.words.internal.Matrix sd = info.positionOf(startPQ, 0);
		return sd.transformRect(info.getLabelBox());
	}

	private static boolean
			allCornersInside(tika.words.internal.Rect box, long startPoint, double startAngle, double sweepAngle, float w, float h)
	{
		long[] pts = tika.words.internal.CollectionUtil.getCorners(box);
		// All four corners must lie in the sector; && stops at the first one outside.
		if (WedgeRenderer.isInsideSector(pts[0], startPoint, startAngle, sweepAngle, w, h, 0, 0)
				&& WedgeRenderer.isInsideSector(pts[1], startPoint, startAngle, sweepAngle, w, h, 0, 0)
				&& WedgeRenderer.isInsideSector(pts[2], startPoint, startAngle, sweepAngle, w, h, 0, 0)
				&& WedgeRenderer.isInsideSector(pts[3], startPoint, startAngle, sweepAngle, w, h, 0, 0))
			return true;
		return false;
	}

	private static double angularDistance(double angle, double offset)
	{
		angle = tika.words.internal.MathUtil.normalizeAngle(angle);
		offset = tika.words.internal.MathUtil.normalizeAngle(offset);

		double forwardDist = tika.words.internal.MathUtil.normalizeAngle(offset - angle);
		double backwardDist = tika.words.internal.MathUtil.normalizeAngle(angle - offset);

		// Returns the shorter turn, negative if backward: from 30 to 10 in degrees, forward is 340
		// and backward 20, giving -20; a tie goes forward.
		if (forwardDist > backwardDist)
			return -backwardDist;
		return forwardDist;
	}

	private static long encodeAngle(tika.words.internal.Rect rect, double angle)
	{
		tika.words.internal.ArcDescriptor sy = new tika.words.internal.ArcDescriptor(rect, 0, angle);
		return sy.getEndPoint();
	}
}
