/*
 * Exposes the charts reachable from a chart-space node, both by index and as an Iterable. getChart
 * and iterator each fetch the chart group list again from the node's owner container on every
 * call. Each group then yields its chart through getChart on that group.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

final class ChartHolder implements Iterable<Chart> {
	private DmlChartSpace chartGroup;
	
	ChartHolder(DmlChartSpace node)
	{
		chartGroup = node;
	}
	
	public final Chart getChart(int index)
	{
		// The index goes straight to ArrayList.get, so a value outside 0 to size-1 throws
		// IndexOutOfBoundsException.
		return getChartNodes().get(index).getChart();
	}

	//-----------------------------------------------------------------
	//------------------------------ API ------------------------------
	//-----------------------------------------------------------------
	
	/**
     * Iterable 接口实现。
     */
   @Override
   public final Iterator<Chart> iterator()
   {
        return new ChartIterator(getChartNodes());
   }

   //-----------------------------------------------------------------
   //------------------------ Non-public API -------------------------
   //-----------------------------------------------------------------	

   private ArrayList<ChartGroupBase> getChartNodes()
   {
        return this.chartGroup.getOwner().getContainer().getChartGroups();
   }
   
   //-----------------------------------------------------------------
   //---------------------------- Iterator ---------------------------
   //-----------------------------------------------------------------
   
   static final class ChartIterator implements Iterator
   {
       private ArrayList<ChartGroupBase> chartNodes;
       private Chart currentChart;
       private int index = -1;

       ChartIterator(ArrayList<ChartGroupBase> arrayList)
       {
    	   this.chartNodes = arrayList;
    	   reset();
       }

        /**
         * 将游标移到下一个图表，并取出该图表。
         */
        @Override
         public final boolean hasNext()
        {
            // hasNext itself advances the cursor and caches the chart, so callers must call it
            // exactly once before each next. Two calls in a row skip a chart, and next returns
            // whatever was cached last.
            this.index++;
            // Past the end this keeps returning false, while index keeps growing on each further
            // call.
            if (this.index >= this.chartNodes.size())
                return false;

            this.currentChart = this.chartNodes.get(this.index).getChart();
            return true;
        }

        /**
         * 重置游标。
         */
        private void reset()
        {
            // Starting at -1 makes the first hasNext land on index 0.
            this.index = -1;
            this.currentChart = null;
        }

        @Override
        public final void remove() {
			throw new UnsupportedOperationException();
		}

        @Override
        public final Object next() {
        	// Returns the chart cached by the last hasNext without moving the cursor, so before
        	// any hasNext it is null.
        	return this.currentChart;
        }
   }
}
