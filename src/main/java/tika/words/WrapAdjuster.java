/*
 * Reworks a closed path of at least four points in place, replacing runs of consecutive points
 * with at most one computed point each. init splits the path at its minimum-Y and maximum-Y points
 * into a forward and a backward side and builds each side's edges. scanSegments walks from the
 * minimum-Y point and groups consecutive points that cross their side's edges into TimingRecord
 * runs. resolveRuns then rewrites each run in order, correcting positions for points that earlier
 * runs already removed.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CommonUtils;
import tika.words.internal.CoordPacking;
import tika.words.internal.Interval;
import tika.words.internal.LineSegment;

final class WrapAdjuster
{
	static void process(WrapPoints path)
	{
		if (path == null || path.size() < 4) return;
		
		WrapAdjuster processor = new WrapAdjuster();
		
		processor.path = path;
		
		processor.processAll();
	}
	
	private void processAll()
	{
		init();
		
		scanSegments();
		
		resolveRuns();
	}
	
	private void init()
	{
		// Orientation is set before any index is taken, since every index below depends on the
		// point order it leaves.
		path.setOrientation(true);
		
		startIndex = path.indexOfMinY();
		endIndex = path.indexOfMaxY();
		
		count = path.size();
		
		forwardSpans = buildSpans(startIndex, endIndex);
		backwardSpans = buildSpans(endIndex, startIndex);
		
		forward = true;
		
		currentRun = null;
		
		runs = new ArrayList<TimingRecord>();
		
		long lastCoords = path.get(path.indexOfLowest()).getCoords();
		long nextCoords = path.get(path.indexOfMaxX()).getCoords();
		
		forwardInterval = Interval.throughPoint(lastCoords, false);
		backwardInterval = Interval.throughPoint(nextCoords, false);
	}
	
	private void scanSegments()
	{
		// Takes count - 1 steps, covering every segment except the one back to the minimum-Y
		// point; on the last step alwaysClose forces any open run to end.
		for (int i = 0; i < count - 1; i++)
		{
			//Walk the path starting from the minimum Y point
			int index = nextIndex(startIndex + i);
			int nextIndex = nextIndex(index + 1);
			
			long offset = path.get(index).getCoords();
			long nextPoint = path.get(nextIndex).getCoords();
			
			// Reaching the maximum-Y point ends any open run there and switches forward off, so
			// later points are tested against the backward side.
			if (nextIndex == endIndex)
				closeRun(nextPoint);
			else
				trackPoint(nextPoint, offset, index, nextIndex, i == count - 2);
		}
	}
	
	private int nextIndex(int index)
	{
		return path.wrapIndex(index);
	}
	
	private void closeRun(long finishPoint)
	{
		if (currentRun != null)
		{
			currentRun.setDuration(finishPoint);
			
			CommonUtils.add(runs, currentRun);
		}
		
		currentRun = null;
		
		forward = false;
	}
	
	/**
	 * The span index passed is the point's step count from its side's start: with start 1, point 3
	 * gets countBetween(1, 3) + 1 = 2, so spans 1 and 2, the edges meeting at point 3, are
	 * skipped.
	 */
	private void trackPoint(long point, long offset, int lastIndex, int index, boolean alwaysClose)
	{
		//Check whether the line through the point crosses a span of the current side
		if (isCoveredByInterval(point,
				forward ? countBetween(startIndex, index) + 1 : countBetween(endIndex, index) + 1,
				forward ? forwardSpans : backwardSpans, forward ? forwardInterval : backwardInterval))
		{
			//Start a new run or extend the current one
			if (currentRun == null) startRun(point, offset, index, lastIndex, alwaysClose);
			else
			continueRun(point, index, alwaysClose);
		}
		else
		{
			if (currentRun != null) finishRun(point);
		}
	}
	
	private void startRun(long point, long offset, int index, int lastIndex, boolean alwaysClose)
	{
		currentRun = new TimingRecord();
		currentRun.setVisible(forward);
		// count keeps the index of the point before the run, which emitPoint uses as the insertion
		// position; level grows by one for each point added to the run.
		currentRun.setCount(lastIndex);
		currentRun.setOffset(offset);
		currentRun.setStartTime(point);
		currentRun.setEndTime(point);
		currentRun.setLevel(currentRun.getLevel() + 1);
		
		// On the last step no later point can close the run, so it is closed at once with the
		// following point as its end.
		if (alwaysClose) finishRun(path.get(nextIndex(index + 1)).getCoords());
	}
	
	private void continueRun(long point, int index, boolean alwaysClose)
	{
		currentRun.setEndTime(point);
		currentRun.setLevel(currentRun.getLevel() + 1);
		
		if (alwaysClose) finishRun(path.get(nextIndex(index + 1)).getCoords());
	}
	
	private void finishRun(long nextPoint)
	{
		currentRun.setDuration(nextPoint);
		
		CommonUtils.add(runs, currentRun);
		
		currentRun = null;
	}
	
	private LineSegment[] buildSpans(int startIndex, int endIndex)
	{
		// One more span than the points strictly between covers the side edge by edge: with six
		// points, start 1 and end 4, the spans are 1-2, 2-3 and 3-4.
		int betweenPoints = countBetween(startIndex, endIndex);
		betweenPoints++;
		LineSegment[] spans = new LineSegment[betweenPoints];
		
		for (int i = 0; i < betweenPoints; i++)
		{
			int index = nextIndex(startIndex + i);
			int nextIndex = nextIndex(startIndex + i + 1);
			
			spans[i] = new LineSegment(path.get(index).getCoords(), path.get(nextIndex).getCoords());
		}

		return spans;
	}
	
	private int countBetween(int lastIndex, int nextIndex)
	{
		int count = 0;
		int index = nextIndex(lastIndex + 1);
		
		while (index != nextIndex)
		{
			count++;
			index = nextIndex(index + 1);
		}
		
		return count;
	}
	
	private static boolean isCoveredByInterval(long y, int index, LineSegment[] spans, Interval intervalY)
	{
		Interval interval = Interval.throughPoint(y, true);
		
		long[] x = new long[1];
		
		if (!Interval.intersects(intervalY, interval, x, true))
			return false;
		
		LineSegment ln = new LineSegment(y, x[0]);
		
		return intersectsSpans(ln, index, spans);
	}
	
	private static boolean intersectsSpans(LineSegment ln, int index, LineSegment[] spans)
	{
		long[] x = new long[1];
		
		for (int i = 0; i < spans.length; i++)
		{
			// Skipping the two spans that meet at the tested point keeps its own edges from
			// counting as a crossing.
			if (i == index - 1 || i == index)
				continue;
			
			if (LineSegment.intersectWithFlag(spans[i], ln, x, true))
				return true;
		}
		
		return false;
	}
	
	private void resolveRuns()
	{
		ArrayList<TimingRecord> minTimes = new ArrayList<TimingRecord>();
		
		for (TimingRecord run : runs)
		{
			shiftRun(run, minTimes);
			
			emitPoint(run);
			
			CommonUtils.add(minTimes, run);
		}
	}
	
	private static void shiftRun(TimingRecord run, ArrayList<TimingRecord> mins)
	{
		for (TimingRecord rec : mins)
		{
			// An earlier run before this one removed level points and inserted one, so this run
			// moves back by level - 1: an earlier run of level 3 turns count 10 into 8.
			if (rec.getCount() < run.getCount())
				run.setCount(run.getCount() - (rec.getLevel() - 1));
		}
	}
	
	//Removes the run's points and inserts their intersection point in their place
	private void emitPoint(TimingRecord run)
	{
		int target = nextIndex(run.getCount() + 1);
		
		for (int i = 0; i < run.getLevel(); i++)
			path.removeAt(target);
		
		// When the points before and after the run have equal Y, nothing is inserted, and level is
		// raised so that shiftRun's level - 1 still equals the points removed.
		if (CommonUtils.floatEquals(CoordPacking.unpackY(run.getOffset()),
				CoordPacking.unpackY(run.getDuration())))
		{
			run.setLevel(run.getLevel() + 1);
			return;
		}

		boolean reverse = Float.intBitsToFloat((int)run.getOffset()) <
				Float.intBitsToFloat((int)run.getDuration()) ? run.isVisible() : !run.isVisible();
		
		Interval interval = Interval.throughPoint(reverse ? run.getOffset() : run.getDuration(), true);
		
		Interval ln = new Interval(reverse ? run.getEndTime() : run.getStartTime(),
				reverse ? run.getDuration() : run.getOffset());
		
		long[] x = new long[1];
		
		Interval.intersect(interval, ln, x);
		
		path.insert(target, new PackedPoint(x[0]));
	}
	
	private WrapPoints path;
	private int startIndex;
	private int endIndex;
	private int count;
	private boolean forward;
	private TimingRecord currentRun;
	private ArrayList<TimingRecord> runs;
	private LineSegment[] forwardSpans;
	private LineSegment[] backwardSpans;
	private Interval forwardInterval;
	private Interval backwardInterval;
}
