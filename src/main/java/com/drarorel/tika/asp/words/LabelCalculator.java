/*
 * Works out which data points of a chart series carry labels and how many label slots the series
 * has. For chart type 16 the series' own type picks the rule: type 0 walks per-group statistics,
 * types 5 and 6 count level markers, and type 1 counts groups or bins from the bin settings; other
 * chart types use the series point count, plus one for type 12 when there are more than two
 * points. computeLabelRange builds on getLabelIndices, then adds linked labels not already listed.
 * Several paths refresh the value or category source before reading its cached data.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntList2;

import java.util.ArrayList;

final class LabelCalculator 
{
	LabelCalculator(ChartSeries series)
    {
        this.series = series;
    }
	
	/**
	 * Holds a label count and the index of the last labelled point; the one-argument form sets
	 * last to count minus 1, so LabelRange(0) gives last -1.
	 */
	static final class LabelRange
    {	
		LabelRange(int count) 
        {
            this(count, count - 1);
        }

        LabelRange(int count, int last) 
        {
            this.count = count;
            this.last = last;
        }

        private int count;
        private int last;
        
		final int getCount() 
		{
			return count;
		}
		
		final int getLast() 
		{
			return last;
		}
	}
	
	private ChartSeries series;
	
	/**
	 * Returns null for charts other than type 16 and for series types other than 0 and 6, so
	 * callers must check the type first, as computeLabelRange does.
	 */
	final IntList2 getLabelIndices() 
	{
        if (this.series.getChart().getChartType() != 16)
        {
            return null;
        }

		SeriesLayoutProperties pm = null;
		DataSeriesCache fmt = null;
		IntList2 indices;
		switch (this.series.getChartType()) 
		{
		case 0:
			this.series.getValuesSource().getSource().refresh();
			this.series.getCategorySource().getSource().refresh();
			pm = this.series.getLayoutProperties();
			
			indices = new IntList2();
			// Running start of the current group in the flat point numbering; each group takes its
			// values plus four extra slots.
			int index = 0;
			
			fmt = this.series.getDataCache();
			ArrayList<BoxWhiskerStatistics> layouts
					= fmt.computeStatistics(this.series.getValuesSource().getData(),
							this.series.getCategorySource().getData(), pm.getOption10());
			for (BoxWhiskerStatistics layout : layouts) 
			{
				int pointCount = layout.getValues().length;
				
				// Labels lower outliers, skipping a value equal to the one before it so repeated
				// outliers get one label.
				if (pm.isOption6())
	            {
					for (int i = 0; i < layout.getLowerOutlierCount(); ++i) 
					{
                        if (i == 0 || !DoubleUtil.areEqual(
                        		layout.getValues()[i], layout.getValues()[i - 1])) 
                        {
                            indices.add(index + i);
                        }
	                }
	            }
								
				// The lower whisker point sits just after the lower outliers.
				if (layout.getMinimum() <= layout.getLowerWhisker()) 
				{
                    indices.add(index + layout.getLowerOutlierCount());
	            }
								
				if (pm.isOption5()) 
				{
                    // Interior values between the two whisker points, again labelling only the
                    // first of each run of equal values.
                    for (int i = layout.getLowerOutlierCount() + 1; i < pointCount - layout.getUpperOutlierCount() - 1; ++i) 
                    {
                        if (!DoubleUtil.areEqual(
                        		layout.getValues()[i], layout.getValues()[i - 1])) 
                        {
                            indices.add(index + i);
                        }
                    }
	            }
								
				// A single-value group skips this so the whisker index is not added twice.
				if (pointCount > 1) 
				{
                    if (layout.getMaximum() >= layout.getUpperWhisker()) 
                    {
                        indices.add(index + pointCount - layout.getUpperOutlierCount() - 1);
                    }
	            }
								
				if (pm.isOption6())
	            {
                    for (int i = pointCount - layout.getUpperOutlierCount(); i < pointCount; ++i) 
                    {
                        if (!DoubleUtil.areEqual(
                        		layout.getValues()[i], layout.getValues()[i - 1])) 
                        {
                            indices.add(index + i);
                        }
                    }
	            }

                // The three slots after the values are always labelled, the fourth only with a
                // mean line, yet index still advances by four. For a 5-value group with no
                // outliers and both options off, the indices are index+0, +4, +5, +6 and +7, and
                // the next group starts at index+9.
                indices.add(index + pointCount);
                indices.add(index + pointCount + 1);
                indices.add(index + pointCount + 2);

                if (pm.showMeanLine())
                {
                	indices.add(index + pointCount + 3);
                }

                index += pointCount + 4;
			}
			break;
		case 6:
			this.series.getValuesSource().getSource().refresh();
			indices = getMultiLevelIndices();

			return indices;
		default:
			return null;
		}

		return indices;
	}
	
	/**
	 * Returns an empty range when there is no series, no chart, or the series has no data labels.
	 */
	final LabelRange getLabelRange() 
	{
        if (this.series == null ||
        		this.series.getChart() == null ||
        		!this.series.hasDataLabels()) 
        {
            return new LabelRange(0);
        }

        if (this.series.getChart().getChartType() == 16) 
        {
            return computeLabelRange();
        }

		int pointCount = this.series.getPointCount();
		if (this.series.getChart().getChartType() == 12) 
		{
			 // For example, a type-12 chart with 3 points gives a count of 4 and a last index of
			 // 3.
			 if (pointCount > 2)
			 {
				 ++pointCount;
			 }
		}

        return new LabelRange(pointCount);
	}

	/**
	 * Same count as getLabelRange but without requiring data labels.
	 */
	final int getPointCount() 
	{
        if (this.series == null ||
        		this.series.getChart() == null)
        {
            return 0;
        }

        if (this.series.getChart().getChartType() == 16)
        {
            return computePointCount();
        }

        int pointCount;

        pointCount = this.series.getPointCount();
        if (this.series.getChart().getChartType() == 12) 
        {
            if (pointCount > 2) 
            {
                ++pointCount;
            }
        }

        return pointCount;
	}
	
	/**
	 * Lists the positions of level markers whose level is not 1.
	 */
	private IntList2 getMultiLevelIndices() 
	{
		IntList2 indices = new IntList2();
		
		DataSeriesCache cache = this.series.getDataCache();
		
        ArrayList<DataSeriesCache.LevelMarker> levels = cache.getLevels(this.series.getValuesSource().getData());
        for (int i = 0; i < levels.size(); ++i) 
        {
            if (levels.get(i).getLevel() != 1) 
            {
                indices.add(i);
            }
        }
        
        return indices;
	}
	
	/**
	 * For series types 0 and 6, last is the final listed index (both lists are built in ascending
	 * order) and stays -1 when the list is empty; linked labels at indices outside the list each
	 * add one to the count.
	 */
	private LabelRange computeLabelRange() 
	{
        int last = -1;
        int count;

        switch (this.series.getChartType()) 
        {
            case 0:
            case 6:
            	IntList2 indices;
            	
            	indices = getLabelIndices();
            	
            	if (indices.getCount() > 0)
            	{
            		last = indices.get(indices.getCount() - 1);
            	}
            	count = indices.getCount();
            	
            	for (ChartDataLabel label : this.series.getDataLabels().getLabelsIterable()) 
            	{
            		if (indices.indexOf(label.getIndex()) < 0 && label.isLinked()) 
            		{
            			count++;
            		}
            	}
            	
                break;
            default:
            	count = computePointCount();
                last = count - 1;
                break;
        }

        return new LabelRange(count, last);
	}
	
	private int computePointCount() 
	{
		DataSeriesCache fmt;
		
		switch (this.series.getChartType()) 
		{
		case 0:
			fmt = this.series.getDataCache();
			
			int numCache = fmt.getGroupCount(this.series.getValuesSource().getData(), true);
			// Four slots per group, matching the index step in getLabelIndices; 10 values in 2
			// groups give 10 + 8 = 18.
			return this.series.getValuesSource().getData().getCount() + (numCache << 2);
		case 1:
			// With option 7 the count comes from the cached groups; otherwise it is derived from
			// the bin settings.
			if (this.series.getLayoutProperties().isOption7()) 
			{
				this.series.getValuesSource().getSource().refresh();
				fmt = this.series.getDataCache();
				
				int count;
				
				count = fmt.getGroupCount(this.series.getValuesSource().getData(), false);
				
				return count;
			}
			else
			{
				return computeAutoCount();
			}
		case 5:
			this.series.getValuesSource().getSource().refresh();
			fmt = this.series.getDataCache();
			
			ArrayList<DataSeriesCache.LevelMarker> levels;
			
			levels = fmt.getLevels(this.series.getValuesSource().getData());			
			return levels.size();
		case 6:
			fmt = this.series.getDataCache();
			
            levels = fmt.getLevels(this.series.getValuesSource().getData());
            return levels.size();
		case 2:
		case 4:
		case 7:
			return this.series.getPointCount();
		case 3:
			return 0;
		default:
			return this.series.getPointCount();
		}
	}
	
	/**
	 * An explicit bin count wins; otherwise a bin size divides the category span, rounded up, plus
	 * one slot for each fixed underflow or overflow limit; with neither, 11 is returned. For range
	 * 0 to 10, bin size 3 and an underflow fixed at 2, (10 - 2) / 3 rounds up to 3, plus 1 gives
	 * 4.
	 */
	private int computeAutoCount() 
	{
		SeriesLayoutProperties pm = this.series.getLayoutProperties();
        PropertyBag v = pm.getOption8();
        if (v.getBinCount() > 0) 
        {
            return v.getBinCount();
        }

        if (!(Double.isNaN(v.getBinSize()))) 
        {
            this.series.getCategorySource().getSource().refresh();
            
            DataSeriesCache fmt = this.series.getDataCache();
            
            DataSeriesCache.Range range = fmt.getRange(this.series.getCategorySource().getData());
            
            if (range == null)
            {
                return 0;
            }

            // The absolute value makes a negative bin size count the same as a positive one.
            double value = Math.abs(v.getBinSize());
            int auto = 0;
            double min = range.getMin();
            if (!v.getUnderflow().isAuto()) 
            {
                min = v.getUnderflow().getValue();
                ++auto;
            }

            double max = range.getMax();
            if (!v.getOverflow().isAuto()) 
            {
                max = v.getOverflow().getValue();
                ++auto;
            }

            // Clamping keeps a limit crossing over the range from giving a negative bin count; the
            // span becomes 0 and only the fixed limits are counted.
            if (max < min)
            {
            	max = min;
            }
            
            return (int)Math.ceil((max - min) / value) + auto;
        }

        return 11;
	}
}
