/*
 * Wraps a series' data points, taken from its own values or else from an attached source table,
 * and derives fallback points, straight-line interpolation and normalized shares from them. The
 * first call to getNormalizedValue computes and caches every point's share of the absolute total.
 * For percent formats it then adjusts the shares so the rounded values add up to one. Later calls
 * reuse the cache.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.NumberParser;
import tika.words.internal.RoundingKind;

import java.util.Arrays;

final class SeriesData implements Cloneable
   {
      /**
       * With no values, each index yields a label showing its one-based position. A missing point
       * in a series whose state is 1 or 3 becomes a numeric node worth index + 1, so index 2 gives
       * 3. Otherwise the stored node, possibly null, is returned.
       */
      final CellValue getPoint( int index)
      {
	   if (getValues() == null)
		return new IndexedLabel(index, Integer.toString(index + 1));

	      CellValue node;
		if ((node = getValues().getPoint(index)) == null)
		{
			if(getValues().getState() == 1 || getValues().getState() == 3)
				return new NumericValueNode(index, index + 1);
		}

		return node;
	}

	final SeriesData copy()
	{
		// In the clone, the values and the source are replaced by copies; every other field,
		// including the cached array, is copied shallowly.
		SeriesData copy = (SeriesData)this.memberwiseClone();
		if (values !=null)
			copy.values = values.copy();
		if (source != null)
			copy.source = source.getDataSeriesCopy();
		return copy;
	}


	final boolean hasVisiblePoint()
        {
		CellValue point;
		if ((point = getFirstPoint()) != null && point.isBlank())
			return true;
		return false;
	}


	final CellValue getFirstPoint()
        {
		int firstIndex;
		if ((firstIndex = firstNonEmptyIndex()) < 0)
			return null;
		return getValues().getPoint(firstIndex);
	}

	/**
	 * Draws a straight line through the first and last non-missing points and evaluates it at
	 * index, extrapolating outside that range. For example, 2 at index 1 and 8 at index 4 give a
	 * slope of 2, so index 3 yields 6. Returns null when there are fewer than two such points.
	 */
	final CellValue interpolatePoint(int index)
        {
		int first = firstNonEmptyIndex();
		int last = lastNonEmptyIndex();
		if (first < 0 || last < 0 || first == last)
			return null;

		CellValue point = getValues().getPoint(first);
		CellValue point1 = getValues().getPoint(last);
		double slope = (point1.getValue() - point.getValue()) / (last - first);
		double value = point.getValue() + (index - first) * slope;

		return new NumericValueNode(index, value);
	}

	private int firstNonEmptyIndex()
        {
		// -1 means there are no values or every point is missing.
		if (getValues() == null)
			return -1;

		for (int i = 0; i < getValues().getLength(); i++)
		{
			if (CellValue.isMissing(getValues().getPoint(i)))
				continue;

			return i;
		}
		return -1;
	}

	private int lastNonEmptyIndex()
        {
		for (int i = getValues().getLength() - 1; i >= 0; i--)
		{
			if (CellValue.isMissing(getValues().getPoint(i)))
				continue;

			return i;
		}
		return -1;
	}

	/**
	 * Keeps the fallback points produced by getPoint, drops nulls, and trims the array to the
	 * number found.
	 */
	final CellValue[] getPoints()
        {
		CellValue[] points = new CellValue[getValues().getLength()];
		int count = 0;
		for (int i = 0; i < getValues().getLength(); i++)
		{
			CellValue point;
			if ((point = getPoint(i)) != null)
				points[count++] = point;
		}

		CellValue[] points1 = new CellValue[count];
		System.arraycopy(points, 0, points1, 0, count);

		return points1;
	}

	final double getTotalValue()
        {
		double total = 0.0;
		for (CellValue point : getValues())
		{
			// Absolute values are summed, so negatives add to the total instead of cancelling: -3
			// and 5 give 8.
			total += Math.abs(CellValue.isMissing(point) ? 0.0 : point.getValue());
		}
		return total;
	}

	final double getNormalizedValue(int index, String format)
        {
		if (cachedValues == null)
			computeNormalized(format);
		if (index >= cachedValues.length)
			return 0.0;
		return cachedValues[index];
	}

	private void computeNormalized(String format)
        {
		cachedValues = new double[getValues().getLength()];
		NumericValueNode[] nodes = new NumericValueNode[getValues().getLength()];
		double total = getTotalValue();
		double sum = 0.0;
		int decimalCount = getDecimalPlaces(format);
		for (int i = 0; i < getValues().getLength(); i++)
		{
                    CellValue point;
		    // A total of about 1 means the values are taken as already normalized; otherwise each
		    // value is divided by the total.
		    double value = CellValue.isMissing(point = getPoint(i)) ? 0.0 :
			MathUtil.equalsApprox(1.0, total) ? point.getValue() : point.getValue() / total;

		    cachedValues[i] = value;
		    // Each share's rounding error, rounded to 15 places, is stored with its index so the
		    // points can later be ranked by it.
		    double roundedValue = MathUtil2.round(value, decimalCount, RoundingKind.STANDARD);
		    double diff = Math.abs(value - roundedValue);
		    nodes[i] = new NumericValueNode(i, CollectionUtil.roundTo(diff, 15));
		    sum += Math.abs(roundedValue);
		}

		double remainder;
		double absRemainder = Math.abs(remainder = 1.0 - sum);
		if (MathUtil.isNearZero(remainder))
			return;

		// The correction applies only to percent formats and only when the remainder is at least
		// one hundredth.
		if (absRemainder * 100.0 < 1.0 || !ChartRenderUtil.isPercentFormat(format))
			return;

		// Spread the rounding remainder over the points with the largest rounding error.
		NumericValueNode[] nodes1 = nodes;
		Arrays.sort(nodes);
		// step is one unit in the last shown decimal place, signed like the remainder, and count
		// is the remainder in hundredths. With decimalCount 2 and a rounded sum of 0.98, step is
		// 0.01 and count is 2, so the last two sorted nodes each gain 0.01.
		double step = 1.0 / Math.pow(10.0, (double)decimalCount) * (remainder / absRemainder);
		int count = (int)Math.round(absRemainder * 100.0);
		for (int i = 0; i < count; i++)
		{
			NumericValueNode node = nodes[nodes.length - (i + 1)];
			cachedValues[node.getIndex()] = cachedValues[node.getIndex()] + step;
		}
	}

	/**
	 * Counts the places shown in the text that BoolHash.normalizeFormat produces for one third.
	 * Each '%' adds two, because a percent shows the value times 100, and each digit after the
	 * decimal separator adds one, up to 15 in total. For example, text reading 33.3% gives 2 + 1 =
	 * 3.
	 */
	private static int getDecimalPlaces(String s)
        {
		int decimalPlaces = 0;
		char decimalSeparator = NumberParser.getDecimalSeparator();
		String format;
		format = BoolHash.normalizeFormat((1.0 / 3), s);
		StringBuilder stringBuilder = new StringBuilder();
		char text;
		for (int i = 0; i < format.length(); i++)
		{
			if ((text = format.charAt(i)) == '%')
				decimalPlaces++;
			if (Character.isDigit(text) || text == decimalSeparator)
				stringBuilder.append(text);
		}
		String text2 = stringBuilder.toString();
		decimalPlaces <<= 1;
		int num, num2;
		// The separator counts only when at least one digit comes before it.
		if ((num = text2.indexOf(decimalSeparator)) > 0)
			decimalPlaces += text2.length() - (num2 = num + 1);
		return Math.min(decimalPlaces, 15);
	}

	final DataSeries getValues()
	{
		// The series' own values take precedence over the source's data; the result is null when
		// neither is set.
		if (values !=null)
			return values;

		if (source != null)
			return source.getDataSeries();

		return null;
	}

	final void setValues(DataSeries value)
	{
		values = value; 
	}

	final int getValueKind()
	{
		if (getValues() != null)
			return getValues().getState();
		return 0;
	}


	final TagTable getSource()
	{
		return source; 
	}

	final void setSource(TagTable value)
	{
		source = value; 
	}

	/**
	 * A series counts as empty when it has no values, or after markEmpty has been called.
	 */
	final boolean isEmpty()
	{
		if (getValues() == null || forced)
			return true; 
		return false;
	}

	final void markEmpty(boolean value)
	{
		forced = true;
	}

	private boolean forced = false;
	private DataSeries values;
	private TagTable source;
	private double[] cachedValues;

	private Object memberwiseClone() {
		try { return this.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
	}
   }
