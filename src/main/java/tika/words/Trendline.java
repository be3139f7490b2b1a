/*
 * Holds trendline settings in a Properties store keyed by slot number and lazily derives the
 * trendline from the series set through setSeries. Any of getValues, getCategories or
 * getBackwardForecastValues runs computeTrendline when its field is null. That first builds the
 * extended x positions in values, then fits least-squares coefficients to the regression points
 * and samples the curve into categories and forecastValues. copy clears these cached results so
 * that a clone recomputes them. Coefficient fitting uses the normal equations with a local
 * Gauss-Jordan inverse.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.PointList;

import java.util.Arrays;

final class Trendline extends AbstractExtensible implements Cloneable
{
	/**
	 * Slot 11 of the property store holds the extension list.
	 */
	@Override
	public final ExtensionList<ElementProperties> getExtensions() 
	{
		return (ExtensionList<ElementProperties>) properties.getOption(11);
		
	}
	
    @Override
    public final void setExtensions(final ExtensionList<ElementProperties> value)
    {
        properties.setOption(11, value);
	}
	
	private double getBackward()
	{
		return (Double) properties.getOption(0);
	}
	
	final void setBackward(double value)
	{
		properties.setOption(0, value);
	}
	
	final void setDisplayRSquared(boolean value)
	{
		properties.setOption(1, value);
	}
	
	final void setDisplayEquation(boolean value)
	{
		properties.setOption(2, value);
	}
	
	private double getForward()
	{
		return (Double) properties.getOption(3);
	}
	
	final void setForward(double value)
	{
		properties.setOption(3, value);
	}
	
	private double getIntercept()
	{
		return (Double) properties.getOption(4);
	}
	
	final void setIntercept(double value)
	{
		properties.setOption(4, value);
	}
	
	final String getName()
	{
		return (String) properties.getOption(5);
	}
	
	final void setName(String value)
	{
		properties.setOption(5, value);
	}
	
	private int getOrder()
	{
		return (Integer) properties.getOption(6);
	}
	
	/**
	 * Orders outside 2..6 are ignored, and the stored value is left unchanged.
	 */
	final void setOrder(int order)
	{
		if (order < 2 || order > 6)
		{
			return;
		}
	
		properties.setOption(6, order);
	}
	
	final int getPeriod()
	{
		return (Integer) properties.getOption(7);
	}
	
	/**
	 * Periods outside 2..255 are ignored in the same way.
	 */
	final void setPeriod(int period)
	{
		if (period < 2 || period > 255)
		{
			return;
		}
	
		properties.setOption(7, period);
	}
	
	/**
	 * Creates and stores an empty BorderSource on first access, so later calls return the same
	 * instance.
	 */
	final BorderSource getLabel()
	{
		if (properties.getOption(8) == null)
		{
			properties.setOption(8, new BorderSource());
		}
	
		return (BorderSource) properties.getOption(8);
	}
	
	final void setSourceNode(Node2 node)
	{
		properties.setOption(9, node);
	}
	
	final int getType()
	{
		return (Integer) properties.getOption(10);
	}
	
	final void setType(int type)
	{
		properties.setOption(10, type);
	}
	
	final Properties getDataStore()
	{
		return properties;
	}
	
    /**
     * Object.clone copies fields shallowly, so the properties are replaced with their copy and all
     * cached computation results are cleared; the series reference stays shared.
     */
    final Trendline copy()
    {
        Trendline clone;
        (clone = (Trendline) memberwiseClone()).properties = properties.copy();
        clone.values = null;
        clone.categories = null;
        clone.forecastValues = null;
        clone.regressionStats = null;
        return clone;
	}
	
	final void setSeries(ChartSeries series)
	{
		this.series = series;
	}
	
	/**
	 * Type 1 and type 4 both use the polynomial fit, and types 2 and 5 both fit two coefficients.
	 * Their regression points and evaluation formulas differ by type.
	 */
	private void computeTrendline()
	{
		ensureCategories();
		switch (getType())
		{
			case 0:
				fitExponential();
				break;
			case 1:
			case 4:
				fitPolynomial();
				break;
			case 2:
				fitLinear();
				break;
			case 3:
				fitMovingAverage();
				break;
			case 5:
				fitLinear();
				break;
			default:
				throw new IllegalArgumentException("Unexpected TrendlineType");
		}
	}
	
	/**
	 * Compares each point with the one before it, so an empty series or a single-point series
	 * counts as constant.
	 */
	private boolean hasOnlyConstantValues()
	{
		CellValue previous = null;
		for (CellValue c : series.getPoints())
		{
	
			if (previous != null && !MathUtil.approxEquals(c.getValue(), previous.getValue()))
			{
				return false;
			}
			previous = c;
		}
		return true;
	}
	
	/**
	 * Value kinds 1 and 3 copy category points as they are. Otherwise, a series with a visible
	 * point takes the date path, and any other series gets evenly stepped numeric positions.
	 */
	private void ensureCategories()
	{
		if (values != null)
		{
			return;
		}
	
		values = new SeriesData();
		values.setValues(new DataSeries(valueKind(), false));
	
		if (valueKind() == 1 || valueKind() == 3)
		{
			fillStringCategories();
			return;
		}
	
		if (series.getValues().hasVisiblePoint())
		{
			fillDateCategories();
		}
		else
		{
			fillNumericCategories();
		}
	}
	
	private void fillNumericCategories()
	{
		computeMinMax();
	
		// The step spreads the value range over the point count; for example, min 1, max 5 and 4
		// points give a step of 1.
		double step = (maxValue - minValue) / series.getPointCount();
		double start = minValue - getBackward();
		double end = maxValue + getForward();
	
		// The log-x fits (types 2 and 5) cannot start below zero, so the range is shifted up and
		// end grows by the same amount. With min 1 and backward 2, start -1 becomes 0.
		if ((getType() == 5 || getType() == 2) && start < 0)
		{
			end += Math.abs(start);
			start = 0;
		}
	
		int index = 0;
		double position = start;
		if (!MathUtil.isNearZero(step))
		{
			// Adds the backward positions from start up to minValue; in the example above,
			// backward 2 with type 0 adds -1 and 0 before the real points.
			while (position < minValue)
			{
				values.getValues().add(new NumericValueNode(index, (float) position));
				index++;
				position += step;
			}
		}
	
		// Non-missing points are renumbered consecutively after the backward positions, so missing
		// points leave no gaps in the indices.
		for (int k = 0; k < series.getPointCount(); k++)
		{
			FormattedNumber2 formatted;
			if (!CellValue.isMissing(formatted = CollectionUtil.castTo(series.getValues().getPoint(k),FormattedNumber2.class)))
			{
				values.getValues().add(new FormattedNumber2(index, formatted.getValue(), formatted.getFormatCode()));
				index++;
			}
		}
	
		if (!MathUtil.isNearZero(step))
		{
			double x = maxValue;
			// When forward is non-zero, a final position that lands approximately on end is also
			// included.
			while (x < end || (!MathUtil.isNearZero(getForward()) && MathUtil.approxEquals(x, end)))
			{
				values.getValues().add(new NumericValueNode(index, (float) x));
				index++;
				x += step;
			}
		}
	
		values.getValues().setPointCount(index);
	}
	
	private void computeMinMax()
	{
		for (int i = 0; i < series.getPointCount(); i++)
		{
			CellValue point;
			if (!CellValue.isMissing(point = series.getValues().getPoint(i)))
			{
				minValue = Math.min(minValue, point.getValue());
				maxValue = Math.max(maxValue, point.getValue());
			}
		}
	}
	
	/**
	 * Keeps each point's original index, so missing points leave gaps, and it takes the format
	 * code of the first point for the added values.
	 */
	private void fillDateCategories()
	{
		if (!series.getValues().hasVisiblePoint())
		{
			throw new IllegalArgumentException("Date values are expected.");
		}
	
		String formatCode = ((FormattedNumber2) series.getValues().getFirstPoint()).getFormatCode();
	
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < series.getPoints().length; i++)
		{
			FormattedNumber2 formatted;
			if (!CellValue.isMissing(formatted = CollectionUtil.castTo(series.getPoints()[i],FormattedNumber2.class)))
			{
				CellValue point = new FormattedNumber2(i, formatted.getValue(), formatted.getFormatCode());
				values.getValues().add(point);
				min = Math.min(min, point.getValue());
				max = Math.max(max, point.getValue());
			}
		}
	
		values.getValues().setPointCount(series.getPointCount() + MathUtil.roundToInt(getForward()));
	
		// Each added value steps beyond the previous maximum; values from 10 to 40 over 4 points
		// give a step of 7.5, so the additions are 47.5, 55 and so on.
		double step = (max - min) / series.getPointCount();
		for (int index = series.getPointCount(); index < values.getValues().getLength(); index++)
		{
			max += step;
			values.getValues().add(new FormattedNumber2(index, max, formatCode));
		}
	}
	
	/**
	 * Copies each point and extends the point count by the rounded forward value.
	 */
	private void fillStringCategories()
	{
		if (!(valueKind() == 1 || valueKind() == 3))
		{
			throw new IllegalArgumentException("String value type is expected.");
		}
	
		for (int i = 0; i < series.getPointCount(); i++)
		{
			values.getValues().add(series.getValues().getPoint(i).copy());
		}
	
		values.getValues().setPointCount(series.getPointCount() + MathUtil.roundToInt(getForward()));
	}
	
	/**
	 * Builds (x, y) pairs from each series point and the category at that point's index, and skips
	 * the pair when either is missing. The axes are log-transformed to suit each fit type.
	 */
	private void computeRegressionStats()
	{
		PointList points = new PointList();
		for (int i = 0; i < series.getPoints().length; i++)
		{
			CellValue x, y;
			if (CellValue.isMissing(x = series.getPoints()[i]) || CellValue.isMissing(y = series.getCategories().getPoint(x.getIndex())))
			{
				continue;
			}
	
			// For the charts like lines or areas there may be no defined X coordinates,
			// so they are set here in the order of values.
			float xValue = x.isBlank() ? i + 1 : x.getScale();
			float yScale = y.getScale();
			// Type 0 takes the log of y, type 2 the log of x, and type 5 both, so that a
			// straight-line fit in those coordinates gives the exponential, logarithmic and power
			// curves.
			long packed;
			switch (getType())
			{
				case 1:
				case 3:
				case 4:
					packed = PackedPoint.packFloats(xValue, yScale);
					break;
				case 0:
					packed = PackedPoint.packFloats(xValue, (float) Math.log(yScale));
					break;
				case 2:
					packed = PackedPoint.packFloats((float) Math.log(xValue), yScale);
					break;
				case 5:
					packed = PackedPoint.packFloats((float) Math.log(xValue), (float) Math.log(yScale));
					break;
				default:
					throw new IllegalArgumentException("Unexpected TrendlineType");
			}
			points.addPackedPoint(packed);
		}
		this.regressionStats = points;
	}
	
	private void fitPolynomial()
	{
		int order;
		// If the order is not lower than the count of points, use the order of quadratic trendline.
		// Linear polynomial is handled below.
		order = getOrder() < getRegressionStats().getCount() ? getOrder() : 2;
		if (getType() == 1)
		{
			order = 1;
		}
		// order + 1 coefficients, c0 through c_order, are fitted, honouring any set intercept.
		double[][] coeff = fitWithIntercept(getRegressionStats(), order + 1, getIntercept());
		computeFittedPoints(coeff, order);
	}
	
	// Fits two coefficients to the regression points
	private void fitLinear()
	{
		double[][] coeff = fitCoefficients(getRegressionStats(), 2);
		computeFittedPoints(coeff, 0);
	}
	
	/**
	 * When the intercept is near zero the coefficient matrix stays all zero and no fit is made.
	 * Otherwise the intercept is fitted in log space, and NaN passes through so that the fit is
	 * unconstrained.
	 */
	private void fitExponential()
	{
		double[][] coeff = newMatrix(2, 1);
		if (!MathUtil.isNearZero(getIntercept()))
		{
			double logIntercept = Double.isNaN(getIntercept()) ? Double.NaN : Math.log(getIntercept());
			coeff = fitWithIntercept(getRegressionStats(), 2, logIntercept);
		}
		computeFittedPoints(coeff, 0);
	}
	
	/**
	 * No curve is fitted: the series categories and the raw regression points are used directly.
	 */
	private void fitMovingAverage()
	{
		categories = series.getCategories();
		forecastValues = getRegressionStats();
	}
	
	private void computeFittedPoints(double[][] coeff, int order)
	{
		// There is one sample at each value and one halfway between each pair of neighbours, so 5
		// values give 9 samples.
		int count = (values.getValues().getLength() * 2) - 1;
		categories = new SeriesData();
		categories.setValues(new DataSeries(2, false));
		categories.getValues().setPointCount(count);
		boolean hasVisible = values.hasVisiblePoint();
	
		// Calculate points at each value and halfway between neighbouring values
		forecastValues = new PointList(count);
		CellValue[] points, points1 = points = values.getPoints();
		// Sorts by CellValue's natural ordering so that midpoints fall between adjacent x values.
		Arrays.sort(points);
		for (int i = 0; i < values.getValues().getLength(); i++)
		{
			CellValue point, next;
			if (!CellValue.isMissing(point = points1[i]))
			{
				// With a visible (date) point, x is the 1-based position and midpoints sit at i +
				// 1.5. Otherwise the point's scale and the average of neighbouring scales are
				// used.
				addFittedPoint(hasVisible ? i + 1 : point.getScale(), coeff, order);
				if (i < values.getValues().getLength() - 1)
				{
					next = points1[i + 1];
					addFittedPoint(hasVisible ? i + 1.5f : (point.getScale() + next.getScale()) / 2, coeff, order);
				}
			}
		}
	}
	
	private void addFittedPoint(float x, double[][] coeffits, int order)
	{
		float y = evaluateAt(x, coeffits, order);
		// The category index is the current sample count, which keeps categories and
		// forecastValues aligned entry for entry.
		categories.getValues().add(new FormattedNumber2(forecastValues.getCount(), y, null));
		forecastValues.addPackedPoint(PackedPoint.packFloats(x, y));
	}

	private float evaluateAt(float x, double[][] i, int order)
	{
		switch (getType())
		{
			case 0:
			{
				// Evaluates y = exp(c0) * exp(c1 * x). With a near-zero intercept the first factor
				// is 0, so y is 0.
				return (float)((MathUtil.isNearZero(getIntercept()) ? 0 : Math.exp(i[0][0])) * Math.exp((MathUtil.isNearZero(getIntercept()) ? 0 : i[1][0]) * x));
			}
			case 2:
			{
				double m = i[1][0], b = i[0][0];
				if (MathUtil.isInvalidInput(x))
				{
					return (float) b * 0.9f;
				}
				return (float)((m * Math.log(x)) + b);
			}
			case 1:
			case 4:
			{
				float result = 0;
				// Evaluates the polynomial sum of c_k * x^k for k from 0 to order.
				for (int k = 0; k < order + 1; k++)
				{
					result += (float) (i[k][0] * Math.pow(x, k));
				}
				return result;
			}
			case 5:
			{
				// Evaluates the power curve y = exp(c0) * x^c1, because c0 was fitted against log
				// y.
				double b = Math.exp(i[0][0]), m = i[1][0];
				if (MathUtil.isInvalidInput(x))
				{
					return (float) b * 1.2f;
				}
				return (float)(b * Math.pow(x, m));
			}
			default:
				throw new IllegalArgumentException("Unexpected TrendlineType");
		}
	}
	
	/**
	 * degree is the number of coefficients, not the highest power. The points list is changed in
	 * place: an anchor point is appended and the y values are rewritten. Because callers pass the
	 * cached regression list, that list keeps these changes.
	 */
	private static double[][] fitWithIntercept(PointList points, int degree, double intercept)
	{
		double[][] m = fitCoefficients(points, degree);
	
		// If there is no intercept - just return the current coefficients
		if (Double.isNaN(intercept))
		{
			return m;
		}
	
		// Correct polynomial trendline to its intercept.
		double current = m[0][0];
		double upper = intercept;
		// We should stop when the intercept of the current fitting is approximately
		// equal to the intercept defined in the parameters.
		double epsilon = valueRange(points) / 1000.0;
		// Anchors the curve at (0, intercept); the loop below rewrites every point except this
		// last one.
		points.addPackedPoint(PackedPoint.packFloats(0, (float) intercept));
		while (!MathUtil.withinTolerance(current, upper, epsilon))
		{
			// Update the argument values staying intercept point in place.
			for (int k = 0; k < points.getCount() - 1; k++)
			{
				long packed = points.getPackedPoint(k);
				float x = Float.intBitsToFloat((int) packed), y = 0;
				for (int i = 0; i < degree; i++)
				{
					y += (float) (m[i][0] * Math.pow(x, i));
				}
				points.setPackedPoint(k, PackedPoint.packFloats(x, y));
			}
	
			// Get the new coefficients
			m = fitCoefficients(points, degree);
			current = m[0][0];
		}
	
		// Update the intercept value to be 100% correct
		m[0][0] = intercept;
	
		return m;
	}
	
	/**
	 * Both bounds start at 0, so the range always spans zero.
	 */
	private static double valueRange(PointList points)
	{
		double maxY = 0, minY = 0;
		for (int k = 0; k < points.getCount(); k++)
		{
			long packed;
			maxY = Math.max(PackedPoint.unpackY(packed = points.getPackedPoint(k)), maxY);
			minY = Math.min(PackedPoint.unpackY(packed), minY);
		}
	
		return maxY - minY;
	}
	
	/**
	 * Solves the least-squares normal equations, coefficients = (VᵀV)⁻¹Vᵀy, and returns a
	 * degree-by-1 column.
	 */
	private static double[][] fitCoefficients(PointList points, int degree)
	{
		double[][] vandermonde = buildVandermonde(points, degree);
		double[][] yMatrix = buildYVector(points);
		double[][] i = invertMatrix(multiply(transpose(vandermonde), vandermonde));
		return multiply(i, multiply(transpose(vandermonde), yMatrix));
	}
	
	private static double[][] buildVandermonde(PointList points, int degree)
	{
		double[][] result = newMatrix(points.getCount(), degree);
		for (int i = 0; i < points.getCount(); i++)
		{
			for (int k = 0; k < degree; k++)
			{
				long packed;
				// Row i holds x_i raised to the powers 0 through degree-1, where x is the float
				// stored in the low 32 bits of the packed point.
				result[i][k] = Math.pow(Float.intBitsToFloat((int)(packed = points.getPackedPoint(i))), k);
			}
		}
		return result;
	}
	
	private static double[][] buildYVector(PointList points)
	{
		double[][] result = newMatrix(points.getCount(), 1);
		for (int i = 0; i < points.getCount(); i++)
		{
			result[i][0] = PackedPoint.unpackY(points.getPackedPoint(i));
		}
		return result;
	}
	
	private static double[][] newMatrix(int row, int col)
	{
		double[][] result = new double[row][];
		for (int i = 0; i < row; i++)
		{
			result[i] = new double[col];
		}
		return result;
	}
	
	private static double[][] identityMatrix(int m)
	{
		double[][] result = newMatrix(m, m);
		for (int i = 0; i < m; i++)
		{
			result[i][i] = 1.0;
		}
		return result;
	}
	
	private static double[][] transpose(double[][] m)
	{
		double[][] result = newMatrix(m[0].length, m.length);
		for (int i = 0; i < m.length; i++)
		{
			for (int j = 0; j < m[0].length; j++)
			{
				result[j][i] = m[i][j];
			}
		}
		return result;
	}
	
	private static double[][] multiply(double[][] n1, double[][] n2)
	{
		double[][] result = newMatrix(n1.length, n2[0].length);
		for (int i = 0; i < result.length; i++)
		{
			for (int j = 0; j < result[0].length; j++)
			{
				for (int k = 0; k < n2.length; k++)
				{
					result[i][j] += n1[i][k] * n2[k][j];
				}
			}
		}
		return result;
	}
	
	/**
	 * m is overwritten and ends as the identity matrix; fitCoefficients passes a freshly computed
	 * product, so nothing else is affected.
	 */
	private static double[][] invertMatrix(double[][] m)
	{
		double alik;
		// input checks omitted.
		double[][] result = identityMatrix(m.length);
		//
		// Use Gauss-Jordan to bring input matrix to the identity matrix,
		// while applying the same sequence of transformations to the identity matrix to
		// turn it into the inverse of the input during the process.
		//
		for (int i = 0; i < m.length; i++)
		{
			double pivot = 0;
			// Keeps adding rows to row i until its diagonal element is no longer near zero.
			while (MathUtil.isNearZero(pivot))
			{
				if (MathUtil.isNearZero(pivot = m[i][i])) // zero on diagonal, try adding other rows
				{
					for (int j = 0; j < m.length; j++)
					{
						if (MathUtil.isNearZero(m[i][i]))
						{
							// add row j to row i
							for (int k = 0; k < m.length; k++)
							{
								m[i][k] = m[i][k] + m[j][k];
							}
						}
					}
				}
			}
			// divide row by the pivot
			for (int j = 0; j < m.length; j++)
			{
				m[i][j] = m[i][j] / pivot;
				result[i][j] = result[i][j] / pivot;
			}
			// now subtract appropriate multiple of row[i] from all the other rows
			for (int j = 0; j < m.length; j++)
			{
				if (j != i)
				{
					// Row i was already divided by its pivot, so m[i][i] is 1 here and alik is
					// simply m[j][i].
					alik = m[j][i] / m[i][i];
					for (int k = 0; k < m[0].length; k++)
					{
						m[j][k] = m[j][k] - (alik * m[i][k]);
						result[j][k] = result[j][k] - (alik * result[i][k]);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Computed once and reused by all fits until copy clears it.
	 */
	private PointList getRegressionStats()
	{
		if (regressionStats == null)
		{
			computeRegressionStats();
		}
		return regressionStats;
	}
	
	final SeriesData getValues()
	{
		if (values == null)
		{
			computeTrendline();
		}
		return values;
	}
	
	final SeriesData getCategories()
	{
		if (categories == null)
		{
			computeTrendline();
		}
		return categories;
	}
	
	final PointList getBackwardForecastValues()
	{
		if (forecastValues == null)
		{
			computeTrendline();
		}
		return forecastValues;
	}
	
	/**
	 * Needs at least two points, at least two categories and values that are not all constant. For
	 * the log-x types the first point must be strictly positive, and this test also rejects NaN.
	 */
	final boolean isValid()
	{
		if (series.getPoints().length <= 1 || series.getCategories().getValues().getCategoryCount() <= 1 || hasOnlyConstantValues())
		{
			return false;
		}
	
		// A trendline for a log plot cannot have non-positive values.
		if ((getType() == 5 || getType() == 2) && !(series.getPoints()[0].getScale() > 0))
		{
			return false;
		}
	
		return true;
	}
	
	/**
	 * Returns kind 1 when the series has no inner value list, and otherwise that list's state.
	 */
	private int valueKind()
	{
		return series.getValues().getValues() == null ? 1 : series.getValues().getValues().getState(); 
	}

	private Properties properties = new Properties();
	private ChartSeries series;
	private SeriesData values;
	private SeriesData categories;
	private PointList regressionStats;
	private PointList forecastValues;
	/**
	 * Starts at the opposite extremes so that the first non-missing point replaces both bounds.
	 */
	private double minValue = Double.MAX_VALUE;
	private double maxValue = -Double.MAX_VALUE;

	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
}
