/*
 * Holds a chart trendline's settings in a TrendlineOptions store keyed by small integer slots, and
 * lazily computes its curve for the ChartSeries given through setSeries, which must be set before
 * any computing getter is called. The first call to getPoints, getForecastPoints or getRegressionX
 * runs computeSeries. That builds the X grid of series points plus backward and forward
 * extensions, then fits the packed (x, y) regression pairs by least squares, using normal
 * equations and Gauss-Jordan inversion. fillPoints evaluates the fit at each point and each
 * midpoint. Results stay cached in fields until copy clears them.
 */
package com.drarorel.tika.asp.words;

import java.util.Arrays;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 Represents a trendline in a chart series.
 */
final class Trendline extends BaseNode implements Cloneable
{
	/**
	Gets the collection of extension elements of the trendline.
	*/
	@Override
	public final EndMarkerMap<DrawingElement> getExtensions()
	{
		return (EndMarkerMap<DrawingElement>)store.getOptionOrNull(11);
	}

	@Override
	public final void setExtensions(EndMarkerMap<DrawingElement> value)
	{
		store.setOption(11, value);
	}

	/**
	Backward forecast of the trendline.
	*/
	private double getBackward() {return (Double)store.getOptionOrNull(0);}
	/**
	 * Backward, forward and intercept are kept boxed in slots 0, 3 and 4; their getters unbox, so
	 * reading a slot that was never set throws NullPointerException.
	 */
	final void setBackward(double value) {store.setOption(0, value);}

	/**
	True if the equation for the trendline is displayed on the chart; otherwise false.
	*/
	final void setDisplayEquation(boolean value) { store.setOption(1, value); }

	/**
	True if the R-squared value for the trendline is displayed on the chart; otherwise false.
	*/
	final void setDisplayRSquared(boolean value) { store.setOption(2, value); }

	/**
	Forward forecast of the trendline.
	*/
	private double getForward() {return (Double)store.getOptionOrNull(3);}
	final void setForward(double value) {store.setOption(3, value);}

	/**
	Gets the Y-axis value where the trendline crosses the Y axis.
	*/
	private double getIntercept() {return (Double)store.getOptionOrNull(4);}
	final void setIntercept(double value) {store.setOption(4, value);}

	/**
	Gets the user name of the trendline.
	*/
	final String getName() { return (String)store.getOptionOrNull(5); }
	final void setName(String value) { store.setOption(5, value); }

	/**
	Represents the order of the polynomial for the polynomial trendline.
	*/
	private int getOrder()
	{
		return (Integer)store.getOptionOrNull(6);
	}
	/**
	 * Orders outside 2 to 6 are ignored silently, leaving the previous order in place.
	 */
	final void setOrder(int value) {if ((value >= 2 && value <= 6)) store.setOption(6, value);}

	/**
	Represents the number of periods in the moving average trendline.
	*/
	final int getPeriod()
	{
		return (Integer)store.getOptionOrNull(7);
	}
	/**
	 * Periods outside 2 to 255 are ignored silently.
	 */
	final void setPeriod(int value) {if ((value >= 2 && value <= 255)) store.setOption(7, value);}

	/**
	Gets the attached data label, creating it when absent.
	*/
	final ChartShapeProperties getLabel()
	{
		// Creates and stores the label on first access, so later calls return the same instance.
		if (store.getOptionOrNull(8) == null)
			store.setOption(8, new ChartShapeProperties());
		return (ChartShapeProperties)store.getOptionOrNull(8);
	}

	final void setLayout(TrendlineLabel value) { store.setOption(9, value); }

	/**
	Gets a value indicating the type of the trendline.
	 0 exponential, 1 linear, 2 logarithmic, 3 moving average, 4 polynomial, 5 power.
	 */
	final int getType()
	{
		return (Integer)store.getOptionOrNull(10);
	}
	final void setType(int value) { store.setOption(10, value); }

	final TrendlineOptions getStore() { return store; }
	/**
	 * Every setting lives in this store; copy duplicates it, while other fields are shared by the
	 * shallow clone.
	 */
	private TrendlineOptions store = new TrendlineOptions();

	final Trendline copy()
	{
		// The clone shares the series reference; points, forecastPoints and forecastX are nulled,
		// so the copy rebuilds them on next access.
		Trendline trendline = (Trendline)this.memberwiseClone();
		trendline.store = store.copy();
		trendline.points = null;
		trendline.forecastPoints = null;
		trendline.forecastX = null;
		return trendline;
	}

	final void setSeries(ChartSeries value)
	{
		series = value;
	}

	/**
	 Computes all points of trendline (including forecasts) and corresponding numeric X values.
	 */
	private void computeSeries()
	{
		// Runs first because fillPoints reads the X grid in points; it returns early if the grid
		// already exists.
		prepareData();

		switch (getType())
		{
			case 0: computeExponential();
				break;
			// Linear and polynomial both go through computePolynomial, which forces degree 1 for
			// linear.
			case 1:
			case 4:
				computePolynomial();
				break;
			case 2:
				computeLogarithmic();
				break;
			case 3:
				computeMovingAverage();
				break;
			// Power reuses the straight-line fit of computeLogarithmic, since
			// computeRegressionData has already taken the log of both axes for type 5; evaluate
			// then undoes this with exp.
			case 5:
				computeLogarithmic();
				break;
			default:
				throw new IllegalArgumentException("Unexpected TrendlineType");
		}
	}

	/**
	 @return True if all sorted points of the series have equal values.
	 */
	private boolean hasIdenticalValues()
	{
		ChartValuePoint previous = null;
		// An empty or one-element array yields true, which also makes isValid reject it.
		for (ChartValuePoint p : series.getSortedPointsArray())
		{
			if (previous != null && !DoubleUtil.areEqual(p.getValue(), previous.getValue()))
				return false;
			previous = p;
		}
		return true;
	}

	private void prepareData()
	{
		if (points != null)
			return; //already prepared
		points = new SeriesValues();
		points.setData(new ChartValueCache(getValueType(), false));
		if (getValueType() == 1 || getValueType() == 3) //string value types
			buildTextPoints();
		else if (series.getValuesSource().hasDateValues())
			buildDatePoints();
		else
			buildLinearPoints();
	}

	private void buildLinearPoints()
	{
		computeRange();
		double minRange = minX;
		// Step is the value range divided by the point count: values 1 to 9 over 4 points give a
		// step of 2.
		double step = (maxX - minRange) / series.getPointCount();
		double minX = minRange - getBackward();
		double maxX = this.maxX + getForward();
		// Power and logarithmic fits need positive X, so a negative start is moved to 0 and the
		// end is widened by the same amount: min 1 with backward 4 gives -3, so minX becomes 0 and
		// maxX grows by 3.
		if ((getType() == 5 || getType() == 2) && minX < 0)
		{
			maxX += Math.abs(minX);
			minX = 0;
		}
		int index = 0;
		// The zero-step check stops an endless loop when all values are equal; backward
		// placeholders run from the shifted start up to the real minimum.
		for (double x = minX; !DoubleUtil.isZero(step) && x < minRange; x += step)
			points.getData().addPoint(new ConstantDataPoint(index++, (float) x));
		for (int i = 0; i < series.getPointCount(); i++)
		{
			NumberFormatValue p = NodeUtils.safeCast(series.getValuesSource().getPoint(i), NumberFormatValue.class);
			if (ChartValuePoint.isNaNPoint(p))
				continue;
			points.getData().addPoint(new NumberFormatValue(index++, p.getValue(), p.getFormatCode()));
		}
		// Forward placeholders start at the real maximum; a point exactly at the new end is added
		// only when a forward forecast is set. With max 9, step 2 and end 12, it adds 9 and 11.
		for (double x = this.maxX; !DoubleUtil.isZero(step) && (x < maxX || !DoubleUtil.isZero(getForward()) && DoubleUtil.areEqual(x, maxX)); x += step)
		{
			points.getData().addPoint(new ConstantDataPoint(index++, (float) x));
		}
		points.getData().setLength(index);
	}

	/**
	 * Filled by computeRange across non-NaN values; the starting extremes make any real value
	 * replace them.
	 */
	private double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;

	private void computeRange()
	{
		for (int i = 0; i < series.getPointCount(); i++)
		{
			ChartValuePoint p = series.getValuesSource().getPoint(i);
			if (ChartValuePoint.isNaNPoint(p))
				continue;
			minX = Math.min(minX, p.getValue());
			maxX = Math.max(maxX, p.getValue());
		}
	}

	private void buildDatePoints()
	{
		if (!series.getValuesSource().hasDateValues()) throw new IllegalArgumentException("Date values are expected.");
		// Added forecast points reuse the first point's format code.
		String formatCode = ((NumberFormatValue) ((series.getValuesSource()).getFirstPoint())).getFormatCode();
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		for (int i = 0; i < series.getSortedPointsArray().length; i++)
		{
			NumberFormatValue p = NodeUtils.safeCast(series.getSortedPointsArray()[i], NumberFormatValue.class);
			if (ChartValuePoint.isNaNPoint(p))
				continue;
			ChartValuePoint p2 = new NumberFormatValue(i, p.getValue(), p.getFormatCode());
			points.getData().addPoint(p2);
			minX = Math.min(minX, p2.getValue());
			maxX = Math.max(maxX, p2.getValue());
		}
		// The forward forecast is converted to a point count, so the data length covers the real
		// points plus the forecast slots.
		points.getData().setLength(series.getPointCount() + DoubleUtil.toInt(getForward()));
		// Values 10 to 40 over 4 points give a step of 7.5, so a forward of 2 appends 47.5 and 55
		// at indices 4 and 5.
		double step = (maxX - minX) / series.getPointCount();
		for (int i = series.getPointCount(); i < points.getData().getLength(); i++)
		{
			maxX += step;
			points.getData().addPoint(new NumberFormatValue(i, maxX, formatCode));
		}
	}

	private void buildTextPoints()
	{
		if (getValueType() != 1 && getValueType() != 3)
			throw new IllegalArgumentException("String value type is expected.");
		for (int i = 0; i < series.getPointCount(); i++)
		{
			ChartValuePoint p = series.getValuesSource().getPoint(i);
			points.getData().addPoint(p.clonePoint());
		}
		// Forward slots are only reserved in the length here; no points are added for them.
		points.getData().setLength(series.getPointCount() + DoubleUtil.toInt(getForward()));
	}

	private void computeRegressionData()
	{
		LongList list = new LongList();
		for (int i = 0; i < series.getSortedPointsArray().length; i++)
		{
			ChartValuePoint p = series.getSortedPointsArray()[i];
			if (ChartValuePoint.isNaNPoint(p))
				continue;
			ChartValuePoint categoryX = series.getCategorySource().getPoint(p.getIndex());
			if (ChartValuePoint.isNaNPoint(categoryX))
				continue;
			// Placeholder points use their 1-based sorted position as X. Y is the category value
			// at the point's index.
			float x = p.isPlaceholder() ? i + 1 : p.getFloatValue();
			float y = categoryX.getFloatValue();
			// Each pair is mapped into the space where the model is a polynomial in x: log-log for
			// power, log X for logarithmic, log Y for exponential.
			switch (getType())
			{
				case 5:
					list.add((FixedPoint.pack((float) Math.log(x), (float) Math.log
						(y))));
					break;
				case 1:
				case 4:
				case 3:
					list.add((FixedPoint.pack(x, y)));
					break;
				case 2:
					list.add((FixedPoint.pack((float) Math.log(x), y)));
					break;
				case 0:
					list.add((FixedPoint.pack(x, (float) Math.log(y))));
					break;
				default:
					throw new IllegalArgumentException("Unexpected TrendlineType");
			}
		}
		regressionData = list;
	}

	private void computePolynomial()
	{
		// Uses the configured order only when it is below the number of regression pairs,
		// otherwise 2: order 3 with 10 pairs fits 4 coefficients.
		int degree = getOrder() < getRegressionData().getCount() ? getOrder() : 2;
		if (getType() == 1) degree = 1;
		double[][] layout = fitWithIntercept(getRegressionData(), degree + 1, getIntercept());
		fillPoints(layout, degree);
	}

	private void computeLogarithmic()
	{
		fillPoints(fitPolynomial(getRegressionData(), 2), 0);
	}

	private void computeExponential()
	{
		double[][] layout = newMatrix(2, 1);
		// Only a nonzero intercept triggers a fit. A NaN intercept passes NaN on, and
		// fitWithIntercept then returns the unconstrained fit.
		if (!DoubleUtil.isZero(getIntercept()))
		{
			double a = Double.isNaN(getIntercept()) ? Double.NaN : Math.log(getIntercept());
			layout = fitWithIntercept(getRegressionData(), 2, a);
		}
		fillPoints(layout, 0);
	}

	private void computeMovingAverage()
	{
		// No fit is made: the category values and raw regression pairs serve directly as the
		// forecast.
		forecastPoints = series.getCategorySource();
		forecastX = getRegressionData();
	}

	private LongList forecastX;

	private void fillPoints(double[][] layout, int degree)
	{
		// Each point gets one value plus one midpoint between it and its neighbour, so 4 points
		// give 7 values.
		int finalCount = (points.getData().getLength() << 1) - 1;
		forecastPoints = new SeriesValues();
		forecastPoints.setData(new ChartValueCache(2, false));
		forecastPoints.getData().setLength(finalCount);
		boolean hasDateValues = points.hasDateValues();
		forecastX = new LongList(finalCount);
		ChartValuePoint[] finalPoints = points.getValidPoints();
		Arrays.sort(finalPoints);
		for (int i = 0; i < finalPoints.length; i++)
		{
			ChartValuePoint p1 = finalPoints[i];
			if (ChartValuePoint.isNaNPoint(p1)) continue;
			// Date series use 1-based positions (i + 1 and i + 1.5) rather than the date numbers
			// as X.
			addPoint(!hasDateValues ? p1.getFloatValue() : i + 1, layout, degree);
			if (i < finalPoints.length - 1)
			{
				ChartValuePoint p2 = finalPoints[i + 1];
				addPoint(!hasDateValues ? (p1.getFloatValue() + p2.getFloatValue()) / 2 : i + 1.5f, layout, degree);
			}
		}
	}

	private void addPoint(float x, double[][] layout, int degree)
	{
		float y = evaluate(x, layout, degree);
		// The index is taken before adding to forecastX, which keeps both collections' indices in
		// step.
		forecastPoints.getData().addPoint(new NumberFormatValue(forecastX.getCount(), y, null));
		forecastX.add((FixedPoint.pack(x, y)));
	}

	private float evaluate(float x, double[][] layout, int degree)
	{
		switch (getType())
		{
			case 4:
			case 1:
				float value = 0.0f;
				for (int i = 0; i < degree + 1; i++)
				{
					// Sums c_i times x to the power i over degree + 1 coefficients, with c0 in row
					// 0.
					value += (float) (layout[i][0] * Math.pow(x, i));
				}
				return value;
			case 2:
				double a = layout[1][0];
				double b = layout[0][0];
				// Zero X is special-cased because log(0) and 0 to a negative power are not finite;
				// the result is a fixed multiple of the constant term.
				if (DoubleUtil.isZero(x)) return (float) b * 0.9f;
				return (float) (a * Math.log(x) + b);
			case 5:
				b = Math.exp(layout[0][0]);
				a = layout[1][0];
				if (DoubleUtil.isZero(x)) return (float) b * 1.2f;
				return (float) (b * Math.pow(x, a));
			case 0:
				// With a zero intercept both coefficients are 0, so the curve evaluates to 0
				// everywhere.
				b = (DoubleUtil.isZero(getIntercept()) ? 0 : Math.exp(layout[0][0]));
				a = (DoubleUtil.isZero(getIntercept()) ? 0 : layout[1][0]);
				return (float) (b * Math.exp(a * x));
			default:
				throw new IllegalArgumentException("Unexpected TrendlineType");
		}
	}

	/**
	 * Degree here is the number of coefficients. A copy of the list passed in is used: every y
	 * is replaced by fitted values and a (0, intercept) point is appended.
	 */
	private static double[][] fitWithIntercept(LongList xy, int degree, double intercept)
	{
		// The unconstrained fit comes first; its constant term is the starting value for the loop.
		double[][] m = fitPolynomial(xy, degree);
		if (Double.isNaN(intercept)) return m;
		double oldIntercept = m[0][0];
		// The loop stops once the fitted constant is within a thousandth of the Y range: a range
		// of 10 allows an error of 0.01.
		final double MAX_ERROR = rangeOf(xy) / 1000;
		xy = new LongList(xy.toArray(), false);
		//add the intercept point
		xy.add((FixedPoint.pack(0.0f, (float) intercept)));
		// Each pass replaces the original Y values with the current fitted values and refits with
		// the appended (0, intercept) point, pulling the constant term toward the intercept.
		while (!DoubleUtil.areEqual(oldIntercept, intercept, MAX_ERROR))
		{
			// The appended intercept point is last and is left untouched by the count - 1 bound.
			for (int i = 0; i < xy.getCount() - 1; i++)
			{
				long val = xy.get(i);
				float x = Float.intBitsToFloat((int) val);
				float y = 0;
				for (int j = 0; j < degree; j++)
				{
					y += (float) (m[j][0] * Math.pow(x, j));
				}
				xy.set(i, FixedPoint.pack(x, y));
			}
			m = fitPolynomial(xy, degree);
			oldIntercept = m[0][0];
		}
		// Sets the constant term exactly once it is close enough.
		m[0][0] = intercept;
		return m;
	}

	private static double rangeOf(LongList xy)
	{
		// Min and max start at 0, so the range always includes zero: Y values 3 to 8 give 8, not
		// 5.
		double max = 0, min = 0;
		for (int i = 0; i < xy.getCount(); i++)
		{
			long val = xy.get(i);
			max = Math.max(FixedPoint.getY(val), max);
			min = Math.min(FixedPoint.getY(val), min);
		}
		return max - min;
	}

	private static double[][] fitPolynomial(LongList xy, int degree)
	{
		/**
		 degree - 1:
		 f(x) = c0 + c1(x) + c2(x2) + ... + cd(xd)
		 c = (vT v)^(-1) v^T y
		 */
		double[][] v = vandermonde(xy, degree);
		double[][] y = columnVector(xy);
		double[][] v2 = transpose(v);
		// Solves the normal equations: for n pairs and d coefficients, v is n by d, and the
		// inverted product is d by d.
		return multiply(invert(multiply(v2, v)), multiply(v2, y));
	}

	private static double[][] vandermonde(LongList xy, int degree)
	{
		double[][] xy2 = newMatrix(xy.getCount(), degree);
		for (int i = 0; i < xy.getCount(); i++)
		{
			long val = xy.get(i);
			float x = Float.intBitsToFloat((int) val);
			for (int j = 0; j < degree; j++)
			{
				// Row i holds 1, x, x squared and so on, one column per coefficient.
				xy2[i][j] = Math.pow(x, j);
			}
		}
		return xy2;
	}

	private static double[][] columnVector(LongList xy)
	{
		double[][] xy2 = newMatrix(xy.getCount(), 1);
		for (int i = 0; i < xy.getCount(); i++)
		{
			xy2[i][0] = FixedPoint.getY(xy.get(i));
		}
		return xy2;
	}

	private static double[][] newMatrix(int row, int column)
	{
		double[][] m = new double[row][];
		for (int i = 0; i < row; i++)
		{
			m[i] = new double[column];
		}
		return m;
	}

	private static double[][] identityMatrix(int count)
	{
		double[][] m = newMatrix(count, count);
		for (int i = 0; i < count; i++)
		{
			m[i][i] = 1.0;
		}
		return m;
	}

	private static double[][] transpose(double[][] m)
	{
		// Sizes come from row 0, so the matrix must have at least one row.
		double[][] r = newMatrix(m[0].length, m.length);
		for (int i = 0; i < m.length; i++)
		{
			for (int j = 0; j < m[0].length; j++)
			{
				r[j][i] = m[i][j];
			}
		}
		return r;
	}

	private static double[][] multiply(double[][] a, double[][] b)
	{
		// The result has a's row count and b's column count; the inner sum runs over b's rows,
		// which must match a's columns.
		double[][] result = newMatrix(a.length, b[0].length);
		for (int i = 0; i < result.length; i++)
		{
			for (int j = 0; j < result[0].length; j++)
			{
				for (int n = 0; n < b.length; n++)
				{
					result[i][j] += a[i][n] * b[n][j];
				}
			}
		}
		return result;
	}

	//Gauss-Jordan elimination
	private static double[][] invert(double[][] a)
	{
		// Row operations applied to a are repeated on r, which starts as the identity and ends as
		// the inverse; a is overwritten, so callers pass a fresh product.
		double[][] r = identityMatrix(a.length);

		for (int k = 0; k < a.length; k++)
		{
			double factor = 0;
			// A zero pivot is repaired by adding other rows into row k until the diagonal becomes
			// nonzero.
			while (DoubleUtil.isZero(factor))
			{
				factor = a[k][k]; //1st, 2nd, etc. on diagonal
				if (DoubleUtil.isZero(factor)) //zero on diagonal?
					for (int i = 0; i < a.length; i++) //for all rows...
					{
						if (DoubleUtil.isZero(a[k][k])) //...while the diagonal element is still zero
							for (int t = 0; t < a.length; t++)
								a[k][t] += a[i][t]; //add row i to row k
					}
			}
			for (int j = 0; j < a.length; j++) //normalize current row k
			{
				a[k][j] /= factor;
				r[k][j] /= factor;
			}
			for (int i = 0; i < a.length; i++) //for all rows...
			{
				if (i != k) //...except current
				{
					// After normalizing, a[k][k] is 1, so this factor is the entry in column k
					// that is cleared from row i.
					double elementToSquash = a[i][k] / a[k][k];
					for (int j = 0; j < a[0].length; j++) //for all elements in a row
					{
						a[i][j] -= elementToSquash * a[k][j]; //...subtract the scaled element of row k
						r[i][j] -= elementToSquash * r[k][j];
					}
				}
			}
		}
		return r;
	}

	/**
	 x and y values packed into one collection; x is stored as float bits in the low 32 bits.
	 */
	private com.drarorel.tika.asp.words.internal.LongList regressionData;

	/**
	 * Computed once and then reused for every fit and evaluation.
	 */
	private com.drarorel.tika.asp.words.internal.LongList getRegressionData()
	{
		if (regressionData == null)
			computeRegressionData();
		return regressionData;
	}

	/**
	 Points of the trendline including forecasts.
	 */
	private SeriesValues points;

	final SeriesValues getPoints()
	{
		// Any of these three getters fills all three caches in one computeSeries call.
		if (points == null)
			computeSeries();
		return points;
	}

	/**
	 Computed trendline values.
	 */
	private SeriesValues forecastPoints;

	final SeriesValues getForecastPoints()
	{
		if (forecastPoints == null)
			computeSeries();
		return forecastPoints;
	}

	final LongList getRegressionX()
	{
		if (forecastX == null)
			computeSeries();
		return forecastX;
	}

	private ChartSeries series;

	/**
	 @return True if the trend line can be computed for the current series.
	 */
	final boolean isValid()
	{
		// At least two sorted points and two category values are required, and not all values may
		// be equal.
		if (series.getSortedPointsArray().length < 2 || series.getCategorySource().getData().getLength() < 2 || hasIdenticalValues())
			return false;
		// The negated comparison also rejects a NaN first value, which log-based types cannot use.
		if ((getType() == 5 || getType() == 2) && !(series.getSortedPointsArray()[0].getFloatValue() > 0))
			return false;
		return true;
	}

	private int getValueType()
	{
		// Missing value data is treated as type 1, which routes prepareData to buildTextPoints.
		if (series.getValuesSource().getData() == null) return 1;
		return (series.getValuesSource()).getData().getState();
	}

	private Object memberwiseClone()
	{
		try
		{
			// Trendline implements Cloneable, so Object.clone makes a shallow field copy; the
			// checked exception is rethrown unchecked.
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
