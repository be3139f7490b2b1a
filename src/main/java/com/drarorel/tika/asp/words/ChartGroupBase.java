/*
 * Holds one group of chart series of a single chart type and prepares them for drawing. Its state
 * is kept in a lazily created ChartProperties, and setOwner must run before chart, document or
 * blank handling is used. initLayout fills blanks and stacks values before it builds the
 * SeriesRenderer. updateLayout, the legend methods and finishLayout only delegate to that
 * renderer, so initLayout must come first. deepCopy clones the group for another owner and drops
 * the caches tied to the old one. Subclasses supply getChartType, whose number drives all the type
 * tests.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.IntKeyMap;
import java.util.ArrayList;

/**
 * One group of series sharing a chart type. Its state lives in ChartProperties slots: axes in 0 to
 * 2, data labels in 3, the series list in 13, and the vary-colors flag in 14.
 */
abstract class ChartGroupBase implements Cloneable {
	/**
	 * Reset by computeStackedTotals so it is recounted from the current series.
	 */
	private int maxPointCount = -1;
	/**
	 * Null until initLayout sets it.
	 */
	private SeriesRenderer seriesRenderer;
	private boolean layoutDone;
	/**
	 * Built lazily by getChart and cleared in deepCopy so the copy builds its own.
	 */
	private Chart chart;
	private DocumentBase document;
	/**
	 * Built lazily by getChartData, and replaced by a copy in deepCopy.
	 */
	private ChartProperties chartData;
	private ArrayList<ChartSeries> seriesCache;
	/**
	 * Counts the filled axis slots, from 0 to 3.
	 */
	private int axisCount;
	/**
	 * Null until setOwner runs, and cleared in a deep copy.
	 */
	private ChartPlot parentContainer;

	/**
	 * Warnings are dropped while no owner is set.
	 */
	final void addWarning(int type, String description) {
		if (this.parentContainer != null) {
			this.parentContainer.addWarning(type, description);
		}
	}

	/**
	 * Axes fill slots 0, 1 and 2 in call order. A fourth call throws and leaves the count
	 * unchanged.
	 */
	final void addAxis(int tag) {
		switch (this.axisCount) {
		case 0:
			getChartData().setValue(0, tag);

			break;
		case 1:
			getChartData().setValue(1, tag);

			break;
		case 2:
			getChartData().setValue(2, tag);

			break;
		default:
			throw new IllegalArgumentException(
					"there cannot be more than 3 axis.");
		}
		this.axisCount += 1;
	}

	final void setOwner(ChartPlot container) {
		this.parentContainer = container;
	}

	/**
	 * Writes straight into the stored list; a visible-series cache or point count computed earlier
	 * is not updated.
	 */
	final void addSeries(ChartSeries series) {
		getSeries().add(series);
	}

	/**
	 * Blanks are filled first so the interpolated or zero points count in the totals. The cached
	 * point count is reset so it is recomputed from the current series.
	 */
	private void computeStackedTotals() {
		// An unsupported type or no visible series leaves all data untouched.
		if (isEmpty()) {
			return;
		}
		fillConnectorPoints();
		// Non-stacked groupings stop after the blanks are filled.
		if (!AxisFormats.isStackedGrouping(this)) {
			return;
		}
		this.maxPointCount = -1;
		// Per-index totals that divide the running sums in percent mode.
		double[] totals = AxisFormats.absoluteTotals(this);

		// Both accumulators span the group's point count and are shared across series, so each
		// series stacks onto all earlier ones in list order.
		double[] positive = new double[getMaxPointCount()];
		double[] negative = new double[getMaxPointCount()];
		for (ChartSeries series : getSeries()) {
			// Only series whose category data has value type 2 are stacked and resized to the
			// group's point count.
			if (series.getCategorySource().getData().getState() == 2) {
				accumulateSeries(series, negative, positive, totals);
				// Resized after its stacked points are written.
				series.getCategorySource().getData()
						.setLength(getMaxPointCount());
			}
		}
	}

	/**
	 * Keeps running sums per index. Only for stacked types 10 and 11 do negative values go to
	 * their own accumulator; e.g. 3, -2, 4 give 3, -2, 7. Missing, unformatted or NaN values count
	 * as 0 but still add a point. In percent mode a zero total gives a NaN or infinite amount.
	 */
	private void accumulateSeries(ChartSeries series, double[] negative,
			double[] positive, double[] totals) {
		// Reads from the format source and writes results into the category source.
		SeriesValues values = series.getFormatSource();
		SeriesValues target = series.getCategorySource();
		for (int i = 0; i < getMaxPointCount(); i++) {
			ChartValuePoint value = values.getPoint(i);
			String format = null;
			// Only points with flag 2 are treated as NumberFormatValue, and the cast below relies
			// on that.
			boolean useValue = (value != null) && (value.getFlags() == 2);
			if (useValue) {
				format = ((NumberFormatValue) value).getFormatCode();
			}
			double n = ((useValue) && (!Double.isNaN(value.getValue())) ? value
					.getValue() : 0.0D);
			// Outside types 10 and 11, negatives lower the one shared sum, so 3, -2, 4 give 3, 1,
			// 5.
			double[] accumulator = (n < 0.0D) && (isBarType()) ? negative
					: positive;

			accumulator[i] += n;
			// When isStandardGrouping holds, a running sum of 3 over a total of 12 gives 0.25.
			double amount = AxisFormats.isStandardGrouping(this) ? accumulator[i]
					/ totals[i] : accumulator[i];

			// The format code goes with the point, and is null when the source point did not have
			// flag 2.
			target.getData().addPoint(
					new NumberFormatValue(i, amount, format));
		}
	}

	/**
	 * Blanks mode 1 interpolates between present points, mode 2 sets blanks to zero, and any other
	 * mode leaves gaps.
	 */
	private void fillConnectorPoints() {
		// Reads the owner without a null check, so setOwner must have run.
		switch (this.parentContainer.getChart().getDisplayBlanksAs())
                  {
		case 1:
                  for (ChartSeries series : getSeries()) {
                    SeriesValues categories = series.getCategorySource();
                    SeriesValues values = series.getValuesSource();

                    // Keys are the indices that have a category point, in ascending order.
                    IntKeyMap<ChartValuePoint> valuesMapping = getValidPoints(series);
                    // Walks pairs of neighbouring present indices. A pair with a NaN value at
                    // either end is left unfilled.
                    for (int i = 0; i < valuesMapping.getCount() - 1; i++) {
                      int startIndex = valuesMapping.getKeyAt(i);
                      int endIndex = valuesMapping.getKeyAt(i + 1);

                      ChartValuePoint startYValue = values.getPoint(startIndex);
                      ChartValuePoint startXValue = categories.getPoint(startIndex);
                      ChartValuePoint endYValue = values.getPoint(endIndex);
                      ChartValuePoint endXValue = categories.getPoint(endIndex);
                      if ((!ChartValuePoint.isNaNPoint(startYValue)) &&
                          (!ChartValuePoint.isNaNPoint(startXValue)) &&
                          (!ChartValuePoint.isNaNPoint(endYValue)) &&
                          (!ChartValuePoint.isNaNPoint(endXValue))) {
                        // Packs the values float and the categories float into one long for
                        // interpolateFixed.
                        long startX = FixedPoint.pack(
                            startYValue.getFloatValue(),
                            startXValue.getFloatValue());
                        long endX = FixedPoint.pack(
                            endYValue.getFloatValue(),
                            endXValue.getFloatValue());

                        // Fills only the indices strictly between the two present points.
                        addInterpolatedPoints(startIndex, endIndex, values,
                            startX,
                            endX,
                            series.getCategorySource());
                      }
                    }
                  }
                  return;

              case 2:
                // Missing category points become zeros.
                fillMissingPointsWithZero();
                break;

              default:
                break;
              }
            }

               /**
                * Adds a point only at indices in between where the values source has a point;
                * present points are never overwritten.
                */
               private static void addInterpolatedPoints(int startIndex, int endIndex, SeriesValues values, long startX, long endX, SeriesValues connector)
         {
           // Both ends are excluded, so indices 2 and 5 give candidates 3 and 4.
           for (int i = startIndex + 1; i < endIndex; i++) {
             ChartValuePoint yValue;
             if ((yValue = values.getPoint(i)) != null) {
               // The interpolated y is taken back out with FixedPoint.getY.
               long x = AxisFormats.interpolateFixed(startX, endX, yValue.getFloatValue());

               connector.getData().addPoint(new ConstantDataPoint(i, 
                 FixedPoint.getY(x), false));
             }
           }
         }

			/**
			 * Indices are added in ascending order, so neighbouring keys bound each gap.
			 */
			private static IntKeyMap<ChartValuePoint> getValidPoints(ChartSeries series)
             {
           IntKeyMap<ChartValuePoint> validPoints = new IntKeyMap<>();

           // The scan stops at the series point count, so a gap after the last present point has
           // no upper bound and is not interpolated.
           for (int i = 0; i < series.getPointCount(); i++) {
             ChartValuePoint value;
             if ((value = series.getCategorySource().getPoint(i)) != null) {
               validPoints.put(i, value);
             }
           }

           return validPoints;
         }

			/**
			 * Adds 0 only where a category point is missing.
			 */
			private void fillMissingPointsWithZero()
          {
           for (ChartSeries series : getSeries()) {
             SeriesValues categories = series.getCategorySource();

             // With a point count of 4 and points at 0 and 3, zeros are added at 1 and 2.
             for (int i = 0; i < series.getPointCount(); i++)
               if (categories.getPoint(i) == null)
                 categories.getData().addPoint(new ConstantDataPoint(i, 0.0D, false));
           }
         }

			/**
			 * Uses the renderer that initLayout built, so initLayout must run first.
			 */
			final void updateLayout(ChartPlane layout, ChartBuildContext context)
			throws Exception
	{
             this.seriesRenderer.renderWithContext(layout, context);
           }

/**
 * Uses the same renderer as updateLayout.
 */
final void addLegendEntries(LegendLayout layout, ChartBuildContext context)
           throws Exception {
             this.seriesRenderer.addLegendEntries(layout, context);
           }

final void addTrendlineLegendEntries(LegendLayout layout, ChartBuildContext context)
           throws Exception
         {
           this.seriesRenderer.addTrendlineLegendEntries(layout, context);
         }

        /**
         * Uses the same renderer as updateLayout.
         */
        final void finishLayout()
           throws Exception
         {
           this.seriesRenderer.layoutAll();
         }

        /**
         * Totals must exist before the renderer is created, so that it reads the stacked data.
         */
        final void initLayout()
         {
           computeStackedTotals();
           this.seriesRenderer = SeriesRendererFactory.create(this);
         }

        /**
         * The clone starts as a member-by-member copy. The owner, chart and visible-series cache
         * are cleared so they rebuild lazily, the properties are copied, the series point back to
         * the copy, and the data labels are reattached to it.
         */
        final ChartGroupBase deepCopy()
         {
           // Shallow at first: the copy shares every reference with this group until one is
           // replaced below.
           ChartGroupBase renderData = (ChartGroupBase)memberwiseClone();

           renderData.parentContainer = null;
           renderData.chart = null;
           renderData.seriesCache = null;

           if (getChartData() != null) {
             ChartProperties dataCopy = getChartData().copy();

             renderData.chartData = dataCopy;
           }

           // Re-points each series in the copy's list to the copy.
           if (renderData.getSeries() != null) {
             for (ChartSeries series : renderData.getSeries()){
             	   series.setChart(renderData);
                 }
           }

           ChartDataLabelCollection dataLabels;
           if ((dataLabels = (ChartDataLabelCollection) renderData.getChartData().getValue(
             3)) != null) {
             dataLabels.attach(renderData, null);
           }

           return renderData;
         }

        /**
         * This number drives every type test below; for example 11 counts as 3D, bar,
         * marker-bearing and supported.
         */
        abstract int getChartType();
/**
 * True for a single series that has explicit data points or has vary colors set.
 */
boolean hasSingleSeriesLabels(){
    // The size test comes first, so get(0) is never reached on an empty list.
    return (getSeries().size() == 1) &&

      ((getFirstSeries().getDataPoints().hasVisiblePoints()) || 
      (isVaryColorsEnabled()));

      }

    /**
     * Created on first use; this needs an owner container.
     */
    final Chart getChart()
         {
           // Built on the chart area of the owner's chart, so it needs an owner.
           if (this.chart == null) {
             this.chart = new Chart(this.parentContainer
               .getChart().getChartArea(), this);
           }
           return this.chart;
         }

    final ChartPlot getContainer()
         {
           return this.parentContainer;
         }
    
   /**
    * Cached once it is non-null; while there is no owner or chart area it stays null and is looked
    * up again on each call.
    */
   final DocumentBase getDocument()
         {
           if (this.document == null) {
             this.document = ((this.parentContainer == null) || 
               (getChartArea() == null) ? null : getChartArea()
               .getOwner().getDocument());
           }

           return this.document;
         }
   final void setDocument(DocumentBase document)
         {
           this.document = document;
         }
   final DmlChartSpace getChartArea()
         {
           // Has no null check, unlike getDocument, so it needs an owner.
           return this.parentContainer.getChart().getChartArea();
         }
 final ChartSeries getFirstSeries()
         {
           // An empty series list makes ArrayList.get(0) throw IndexOutOfBoundsException.
           return getSeries().get(0);
         }
 final ArrayList<ChartSeries> getSeries()
         {
           // Unchecked cast: the slot must hold an ArrayList of ChartSeries.
           return (ArrayList)getChartData().getRawValue(13);
         }

            /**
             * Built once from the series that have categories; series added afterwards do not
             * appear until the cache is cleared.
             */
            final ArrayList<ChartSeries> getVisibleSeries()
          {
             if(seriesCache==null){
             	seriesCache = new ArrayList<ChartSeries>();
             	for(ChartSeries series:getSeries()){
             		// hasCategories alone decides whether a series is visible.
             		if(series.hasCategories()){
             			NodeUtils.addItem(seriesCache , series);
             		}
             	}
             }
            return seriesCache;
          }

       private boolean isVaryColorsEnabled()
          {
            // Unboxing: a null in the slot would throw NullPointerException.
            return ((Boolean)getChartData().getRawValue(14)).booleanValue();
          }

          final ChartDataLabelCollection getDataLabels()
          {
            Object rawDataLabels = getChartData().getRawValue(3);

            // When no labels are stored, a new collection is built on each call and is not put
            // into the slot here.
            return rawDataLabels != null ? (ChartDataLabelCollection)rawDataLabels : new ChartDataLabelCollection(this, null);
          }

         final ChartProperties getChartData()
          {
            // Created with getDocument(), which gives null when no owner is set.
            if (this.chartData == null) {
              this.chartData = new ChartProperties(getDocument());
            }
            return this.chartData;
          }

           final boolean is3DType()
          {
            switch (getChartType())
            {
            case 1:
            case 3:
            case 8:
            case 11:
            case 13:
            case 14:
            return true;
            }
            return false;
          }

           final boolean isLayouted()
          {
            return this.layoutDone;
          }

           final void markLayouted(boolean value)
          {
            this.layoutDone = value;
          }

           /**
            * Type 16 has markers only if some series has a type other than 5 or 6.
            */
           final boolean hasMarkers()
          {
            // The pie types 7, 8, 9 and 12 are absent here, so they never have markers.
            switch (getChartType())
            {
            case 2:
            case 3:
            case 4:
            case 6:
            case 10:
            case 14:
            case 1:
            case 5:
            case 11:
            case 15:
            case 13:
            case 0:
            return true;
            case 16:
            for (ChartSeries series : getSeries()) {
            if ((series.getChartType() != 5) && 
              (series.getChartType() != 6)) {
            return true;
            			}
            		}
            return false;
            }
             return false;
          }

        /**
         * -1 means not yet computed. With no series it stays -1, and the loop runs again on each
         * call.
         */
        final int getMaxPointCount()
         {
           if (this.maxPointCount < 0) {
             for (ChartSeries series : getSeries()) {
             // Starting from -1, Math.max lifts the count to the largest series; counts 3 and 5
             // give 5.
             this.maxPointCount = Math.max(this.maxPointCount, series.getPointCount());
             }
          }
            return this.maxPointCount;
          }

         final boolean isRadarType()
          {
            return getChartType() == 5;
          }

         final boolean isPieType()
          {
            switch (getChartType())
            {
            case 7:
            case 8:
            case 9:
            case 12:
            return true;
            }
            return false;
          }

         final boolean isBubbleType()
          {
            switch (getChartType())
            {
            case 15:
            return true;
            }
            return false;
          }

         final boolean isBarType()
          {
            switch (getChartType())
            {
            case 10:
            case 11:
            return true;
            }
            return false;
          }

         /**
          * The same list as hasMarkers plus the pie types; 16 is missing, so a type 16 group is
          * always empty.
          */
         private boolean isSupportedType()
          {
            switch (getChartType())
            {
            case 2:
            case 3:
            case 4:
            case 6:
            case 10:
            case 14:
            case 1:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 15:
            case 13:
            case 0:
            return true;
            }
            return false;
          }

         /**
          * Empty groups skip stacking and blank filling.
          */
         final boolean isEmpty()
          {
            // Calling getVisibleSeries here fills its cache, so series added later are not
            // counted.
            return (!isSupportedType()) || (getVisibleSeries().size() == 0);
          }

					/**
					 * The class is Cloneable, so the checked exception is only wrapped here.
					 */
					private Object memberwiseClone() {
						try {
							return clone();
						} catch (CloneNotSupportedException e) {
							throw new IllegalStateException(e);
						}
					}
				}
