/*
 * Reshapes a closed path in place by replacing runs of vertices with single computed points.
 * Preparation finds the vertices of minimum and maximum X and builds the edge lists of the two
 * chains between them. Scanning walks the edges from the minimum-X vertex, first along the forward
 * chain and, after reaching the maximum-X vertex, along the other, grouping consecutive accepted
 * vertices into runs. Finally each run removes its vertices and inserts at most one replacement
 * point; the fields carry state between these steps, so runFit must call them in this order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LineSegment;
import com.drarorel.tika.asp.words.internal.LineSegmentBase;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class WrapAdjuster 
{
    private WrapPoints path;
    private int startIdx;
    private int endIdx;
    private int count;
    private MetricsState currentRun;
    private boolean forward;
    private ArrayList<MetricsState> runs;
    private LineSegment[] forwardSegs;
    private LineSegment[] backwardSegs;
    private LineSegmentBase forwardRange;
    private LineSegmentBase backwardRange;
    
	static void fit(WrapPoints path)
    {
        if (path == null || path.size() < 4)
            return;
        
        WrapAdjuster adjuster = new WrapAdjuster();
        adjuster.path = path;
        adjuster.runFit();
    }
	
    private void runFit()
    {
        this.prepare();
        this.scanSegments();
        this.finishRuns();
    }
    
    private void prepare()
    {
        path.setOrientation(true);
        this.startIdx = path.minXIndex();
        this.endIdx = path.maxXIndex();
        this.count = path.size();

        // Pre-compute line segments for forward and backward directions
        this.forwardSegs = buildSegments(startIdx, endIdx);
        // In both lists segment i runs from vertex start+i to start+i+1, wrapped, so with six
        // points, start 1 and end 4 the forward list is 1-2, 2-3, 3-4 and the backward list is
        // 4-5, 5-0, 0-1.
        this.backwardSegs = buildSegments(endIdx, startIdx);

        // Initialize
        this.forward = true;
        this.currentRun = null;
        this.runs = new ArrayList<MetricsState>();

        // Compute forward/backward range bounds
        long minVal = path.get(path.lowestIndex()).getPackedCoords();
        long maxVal = path.get(path.highestIndex()).getPackedCoords();
        this.forwardRange = LineSegmentBase.fromPoint(minVal, false);
        this.backwardRange = LineSegmentBase.fromPoint(maxVal, false);
    }
    
    private void scanSegments()
    {
        for (int i = 0; i < count - 1; i++)
        {
        	// The loop covers count-1 edges from the minimum-X vertex, so its last edge ends just
        	// before startIdx, and the step back to startIdx is reached through the last flag.
        	int idx = indexAt(startIdx + i);
        	int nextIdx = indexAt(idx + 1);

            long pt1 = path.get(idx).getPackedCoords();
            long pt2 = path.get(nextIdx).getPackedCoords();
            
            // Reaching the maximum-X vertex ends any open run there and switches all later edges
            // to the backward chain.
            if (nextIdx == endIdx)
            {
                closeRun(pt2);
            }
            else
            {
            	boolean last = i == count - 2;
            	processSegment(pt2, pt1, idx, nextIdx, last);
            }
        }
    }

    private int indexAt(int index)
    {
        return path.wrapIndex(index);
    }
    
    private void closeRun(long pt)
    {
        // If current run is active, close it
        if (currentRun != null)
        {
            currentRun.setBottom(pt);
            NodeUtils.add(runs, currentRun);
        }

        // Reset
        this.currentRun = null;
        this.forward = false;
    }
    
    /**
     * span counts the edges from the chain's start vertex to nextIdx, which is also the segment
     * index of the edge leaving nextIdx: with start 1 and nextIdx 3, span is 2, and segments 1 and
     * 2 are the two edges meeting at vertex 3.
     */
    private void processSegment(long pt, long pt1, int idx, int nextIdx, boolean last)
    {
        // Calculate span in each segments
        int span = forward ? countBetween(startIdx, nextIdx) + 1 : countBetween(endIdx, nextIdx) + 1;
        
        // Check if they are overlapped with forward/background range box,
        // and check if they don't intersect with other segments.
        if (checkSpan(pt, span, forward ? forwardSegs : backwardSegs, forward ? forwardRange : backwardRange))
        {
            // An accepted vertex either opens a run or widens the open one, while a rejected
            // vertex closes any open run at itself.
            if (currentRun == null)
            	startRun(pt, pt1, nextIdx, idx, last);
            else
            	extendRun(pt, nextIdx, last);
        }
        // Close current run since it can't be extended
        else if (currentRun != null)
        {
        	endRun(pt);
        }

    }
    
    /**
     * The edge's first vertex becomes left and the run's level, and the accepted vertex becomes
     * both top and right. On the final edge the run is closed at once with the vertex after
     * nextIdx, which wraps to startIdx.
     */
    private void startRun(long pt, long pt1, int nextIdx, int idx, boolean last)
    {
        this.currentRun = new MetricsState();
        this.currentRun.setVisible(forward);
        this.currentRun.setLevel(idx);
        this.currentRun.setLeft(pt1);
        this.currentRun.setTop(pt);
        this.currentRun.setRight(pt);
        this.currentRun.setIndex(this.currentRun.getIndex() + 1);
        if (last)
        {
            long nextPt = path.get(indexAt(nextIdx + 1)).getPackedCoords();
            this.endRun(nextPt);
        }
    }
    
    private void extendRun(long pt, int nextIdx, boolean last)
    {
        this.currentRun.setRight(pt);
        this.currentRun.setIndex(this.currentRun.getIndex() + 1);
        if (last)
        {
            long nextPt = path.get(indexAt(nextIdx + 1)).getPackedCoords();
            this.endRun(nextPt);
        }
    }
    
    private void endRun(long pt)
    {
    	currentRun.setBottom(pt);
        NodeUtils.add(runs, currentRun);
        currentRun = null;
    }
    
    private LineSegment[] buildSegments(int start, int end)
    {
        int c = countBetween(start, end) + 1;
        LineSegment[] segments = new LineSegment[c];
        for (int i = 0; i < c; i++)
        {
            int p1 = indexAt(start + i);
            int p2 = indexAt(start + i + 1);
            segments[i] = new LineSegment(path.get(p1).getPackedCoords(), path.get(p2).getPackedCoords());
        }
        return segments;
    }
    
    private int countBetween(int start, int end)
    {
        int cnt = 0;
        for (int i = indexAt(start + 1); i != end; i = indexAt(i + 1))
        	cnt++;
        return cnt;
    }
    
    /**
     * Returns true only when a line built from pt meets the chain's range box and the piece from
     * pt to that meeting point crosses an edge of the chain other than the two touching the
     * vertex.
     */
    private static boolean checkSpan(long pt, int idx, LineSegment[] segments, LineSegmentBase rangeBox)
    {
        // Construct line from range start to extend
        LineSegmentBase line = LineSegmentBase.fromPoint(pt, true);
        // Calculate range/line cross
        long[] cross = new long[]{0L};
        if (!LineSegmentBase.intersect(rangeBox, line, cross, true))
            return false;

        // Test line segment against all others
        return intersectsOthers(new LineSegment(pt, cross[0]), idx, segments);
    }
    
    private static boolean intersectsOthers(LineSegment line, int idx, LineSegment[] segments)
    {
        // Skip adjacent segments
        for (int i = 0; i < segments.length; i++)
        {
            if (i != idx - 1 && i != idx && LineSegment.intersects(segments[i], line))
                return true;
        }
        
        return false;
    }
    
    private void finishRuns()
    {
        // Process each run and generate curve points
        ArrayList<MetricsState> processed = new ArrayList<MetricsState>();
        for (MetricsState r : runs)
        {
        	clampAgainst(r, processed);

            // Insert curve points determined by current run
            emitCurve(r);

            NodeUtils.add(processed, r);
        }
    }
    
    private static void clampAgainst(MetricsState r, ArrayList<MetricsState> processed) {
    	for (MetricsState o : processed) {
            // Each earlier run at a lower level removed index points and inserted one, a net loss
            // of index-1, so a run of index 3 at level 2 moves a later run at level 8 down to 6.
            if (o.getLevel() < r.getLevel())
                r.setLevel(r.getLevel() - (o.getIndex() - 1));
        }
    }
    
    private void emitCurve(MetricsState r)
    {
        // Remove points on the span
        int idx = indexAt(r.getLevel() + 1);
        // Removing repeatedly at one position deletes index consecutive vertices after level,
        // since each removal shifts the next vertex into place.
        for (int i = 0; i < r.getIndex(); i++)
            path.removeAt(idx);

        // If left and bottom share the same Y, no point is inserted
        if (NodeUtils.floatsEqual(
        		FixedPoint.getY(r.getLeft()),
        		FixedPoint.getY(r.getBottom())
        		))
        {
        	// With nothing inserted the net loss is the full index, so bumping index keeps the
        	// index-1 shift in clampAgainst correct.
        	r.setIndex(r.getIndex()+1);
            return;
        }

        // Find boundary for span and insert a single point by
        // calculating line segment crosses
        boolean byLeft = Float.intBitsToFloat((int)r.getLeft()) < Float.intBitsToFloat((int)r.getBottom()) ? r.isVisible() : !r.isVisible();
        // byLeft compares the X of left and bottom and flips the choice for backward-chain runs;
        // the new point is where the range built from the chosen corner meets the line between
        // right and bottom or between top and left.
        LineSegmentBase rangeBox = LineSegmentBase.fromPoint(byLeft ? r.getLeft() : r.getBottom(), true);
        LineSegmentBase line = new LineSegmentBase(byLeft ? r.getRight() : r.getTop(), byLeft ? r.getBottom() : r.getLeft());
        long[] loc = new long[]{0L};
        LineSegmentBase.intersect(rangeBox, line, loc);
        path.insertAt(idx, new PathPoint(loc[0]));
    }
}
