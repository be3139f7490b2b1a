/*
 * Pairs two paths with per-vertex scratch storage and a set of plain scalar slots that callers
 * fill in through setters. For each vertex index of either path it creates one list of PathPoint
 * and one FloatList on first request and returns that same instance on later calls, so callers can
 * accumulate into it.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.FloatList;

final class PathPairCache 
{

	private WrapPoints firstPath;
    private WrapPoints secondPath;
    /**
     * Object arrays are used because Java cannot create arrays of a generic type, and the
     * accessors cast entries back to ArrayList<PathPoint>.
     */
    private Object[] firstLists;
    private Object[] secondLists;
    private FloatList[] firstCaches;
    private FloatList[] secondCaches;
    
    PathPairCache(WrapPoints firstPath, WrapPoints secondPath)
    {
    	this.firstPath = firstPath;
        this.secondPath = secondPath;
        // Slot counts are fixed from the path sizes at construction, so any index passed to the
        // accessors must be below them or ArrayIndexOutOfBoundsException is thrown.
        this.firstLists = new Object[firstPath.size()];
        this.secondLists = new Object[secondPath.size()];
        this.firstCaches = new FloatList[firstPath.size()];
        this.secondCaches = new FloatList[secondPath.size()];
    }

    final WrapPoints getFirstPath() { return this.firstPath; }
    final WrapPoints getSecondPath() { return this.secondPath; }
    
    final long getStartCoord() { return startCoord; }
    final void setStartCoord(long value) { startCoord = value; }
    
    final long getEndCoord() { return endCoord; }
    final void setEndCoord(long value) { endCoord = value; }
    
    final long getSpan() { return span; }
    final void setSpan(long value) { span = value; }
    
    final boolean isFlagged() { return flagged; }
    final void setFlagged(boolean value) { flagged = value; }
    
    final int getFirstStart() { return firstStart; }
    final void setFirstStart(int value) { firstStart = value; }
    
    final int getFirstEnd() { return firstEnd; }
    final void setFirstEnd(int value) { firstEnd = value; }
    
    final int getSecondStart() { return secondStart; }
    final void setSecondStart(int value) { secondStart = value; }
    
    final int getSecondEnd() { return secondEnd; }
    final void setSecondEnd(int value) { secondEnd = value; }
    
    /**
     * The list is created only when a slot is first asked for, so indexes never requested allocate
     * nothing.
     */
    final ArrayList<PathPoint> firstListAt(int idx)
    {
        if (firstLists[idx] == null)
            firstLists[idx] = new ArrayList<PathPoint>();

        return (ArrayList<PathPoint>)firstLists[idx];
    }
    
    final ArrayList<PathPoint> secondListAt(int idx)
    {
        if (secondLists[idx] == null)
            secondLists[idx] = new ArrayList<PathPoint>();

        return (ArrayList<PathPoint>)secondLists[idx];
    }
    
    final FloatList firstCacheAt(int index)
    {
        if (firstCaches[index] == null)
            firstCaches[index] = new FloatList();

        return firstCaches[index];
    }
    
    final FloatList secondCacheAt(int index)
    {
        if (secondCaches[index] == null)
            secondCaches[index] = new FloatList();

        return secondCaches[index];
    }
    
    /**
     * None of these are validated or derived; each holds only what its setter stored, starting at
     * 0 or false.
     */
    private long startCoord = 0L;
    private long endCoord = 0L;
    private int firstStart;
    private int firstEnd;
    private int secondStart;
    private int secondEnd;
    private long span = 0L;
    private boolean flagged;
}
