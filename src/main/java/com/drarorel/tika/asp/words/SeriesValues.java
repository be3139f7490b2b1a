/*
 * Wraps a series' values, read from its own cache or else from the source's value cache, and
 * answers point lookups, first and last non-NaN points, linear interpolation and each point's
 * share of the absolute total. getAdjustedValue builds those shares once and caches them; for
 * percent formats it then adds rounding steps to the points at the end of the sorted
 * rounding-difference list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NumericConstants;

import java.util.Arrays;

/**
 * 系列值
 */
final class SeriesValues implements Cloneable
{
    /**
     * Without data, point i is a label numbered i+1. When the data has no point at i and its state
     * is 1 or 3, a constant point with value i+1 fills the gap; otherwise the cached point,
     * possibly null, is returned.
     */
    final ChartValuePoint getPoint(int i)
    {
        ChartValuePoint point;
        if (getData() == null)
        {
            return new NumberedLabel(i, Integer.toString(i + 1));
        }
        if (((point = getData().getPoint(i)) == null) && ((getData().getState() == 1) || (getData().getState() == 3)))
        {
            return new ConstantDataPoint(i, i + 1);
        }
        return point;
    }

    final SeriesValues copy()
    {
        SeriesValues seriesValues = (SeriesValues) memberwiseClone();
        if (this.data != null)
        {
            seriesValues.data = this.data.copy();
        }
        if (this.source != null)
        {
            seriesValues.source = this.source.copy();
        }
        return seriesValues;
    }

    final boolean hasErrors()
    {
        ChartValuePoint point;
        // Looks only at the first non-NaN point.
        return ((point = getFirstPoint()) != null) && (point.isPlaceholder());
    }

    /**
     * True when the values carry a date number format, so they are serial dates.
     */
    final boolean hasDateValues()
    {
        ChartValueCache data = getData();
        return data != null && AxisFormats.isDateFormat(data.getFormatCode());
    }

    final ChartValuePoint getFirstPoint()
    {
        int findFirstValid;
        if ((findFirstValid = findFirstValid()) < 0)
        {
            return null;
        }
        return getData().getPoint(findFirstValid);
    }

    /**
     * 按首末有效值线性插值
     */
    final ChartValuePoint interpolate(int i)
    {
        int findFirstValid = findFirstValid();
        int findLastValid = findLastValid();
        // Needs two distinct valid indices, else null. Example: index 1 holding 10 and index 5
        // holding 30 give a step of 5, so i=3 yields 20; indices outside 1..5 extend the same
        // line.
        if ((findFirstValid >= 0) && (findLastValid >= 0) && (findFirstValid != findLastValid))
        {
            ChartValuePoint point = getData().getPoint(findFirstValid);
            return new ConstantDataPoint(i, point.getValue() + (i - findFirstValid) * ((getData().getPoint(findLastValid).getValue() - point.getValue()) / (findLastValid - findFirstValid)));
        }
        return null;
    }

    /**
     * 找到第一个有效值
     * @return 返回有效值的下标
     */
    private int findFirstValid()
    {
        if (getData() == null)
        {
            return -1;
        }
        for (int i = 0; i < getData().getLength(); i++)
        {
            if (!ChartValuePoint.isNaNPoint(getData().getPoint(i)))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * 找到最后一个有效值
     * @return 返回有效值的下标
     */
    private int findLastValid()
    {
        if (getData() == null)
        {
            return -1;
        }
        for (int length = getData().getLength() - 1; length >= 0; length--)
        {
            if (!ChartValuePoint.isNaNPoint(getData().getPoint(length)))
            {
                return length;
            }
        }
        return -1;
    }

    final ChartValuePoint[] getValidPoints()
    {
        ChartValuePoint[] cellValueArr = new ChartValuePoint[getData().getLength()];
        int i = 0;
        // Uses getPoint, so gaps in state 1 or 3 data are filled rather than dropped; the result
        // is trimmed to the points kept.
        for (int i2 = 0; i2 < getData().getLength(); i2++)
        {
            ChartValuePoint point = getPoint(i2);
            if (point != null)
            {
                cellValueArr[i] = point;
                i++;
            }
        }
        ChartValuePoint[] cellValueArr2 = new ChartValuePoint[i];
        System.arraycopy(cellValueArr, 0, cellValueArr2, 0, i);
        return cellValueArr2;
    }

    final double sumAbsolute()
    {
        double d = 0.0d;
        for (ChartValuePoint cellValue : getData())
        {
            // NaN points count as zero.
            d += Math.abs(ChartValuePoint.isNaNPoint(cellValue) ? 0.0d : cellValue.getValue());
        }
        return d;
    }

    /**
     * 调整了的值
     */
    final double getAdjustedValue(int i, String str)
    {
        // The array is built once from the first call's format string and later calls reuse it;
        // indices past its length give 0.
        if (this.adjusted == null)
        {
            computeAdjusted(str);
        }
        if (i >= this.adjusted.length)
        {
            return 0.0d;
        }
        return this.adjusted[i];
    }

    private void computeAdjusted(String str)
    {
        this.adjusted = new double[getData().getLength()];
        ConstantDataPoint[] constantDataPointArr = new ConstantDataPoint[getData().getLength()];
        double sumAbsolute = sumAbsolute();
        double d = 0.0d;
        int countDecimals = countDecimals(str);
        for (int i2 = 0; i2 < getData().getLength(); i2++)
        {
            ChartValuePoint point = getPoint(i2);
            // Each point becomes its share of the absolute total, or its raw value when that total
            // equals 1; e.g. values 1,1,1 give a third each.
            double d2 = ChartValuePoint.isNaNPoint(point) ? 0.0d
                    : DoubleUtil.areEqual(1.0d, sumAbsolute) ? point.getValue() : point.getValue() / sumAbsolute;
            this.adjusted[i2] = d2;
            double rounded = MathUtil.round(d2, countDecimals, NumericConstants.PRECISION);
            // Stores how far rounding moved each share, rounded to 15 places, so the sort can rank
            // the points.
            constantDataPointArr[i2] = new ConstantDataPoint(i2, CommonUtil.roundTo(Math.abs(d2 - rounded), 15));
            d += Math.abs(rounded);
        }
        // d3 is what the rounded shares fall short of or exceed 1 by.
        double d3 = 1.0d - d;
        double abs = Math.abs(d3);
        if (DoubleUtil.isZero(d3))
        {
            return;
        }
        // 百分比格式下，把舍入误差补到舍入差额最大的几项上
        if (!(abs * DIGIT_THRESHOLD < 1.0d) && AxisFormats.isPercentFormat(str))
        {
            Arrays.sort(constantDataPointArr);
            double step = 1.0d / Math.pow(10.0d, countDecimals) * (d3 / abs);
            // Example: three equal shares with 2 counted decimals round to 0.33 each, d3 = 0.01
            // and abs*100 = 1, so one step of 0.01 goes to the last point after sorting.
            int count = (int) Math.round(abs * DIGIT_THRESHOLD);
            for (int i3 = 0; i3 < count; i3++)
            {
                int index = constantDataPointArr[constantDataPointArr.length - (i3 + 1)].getIndex();
                this.adjusted[index] += step;
            }
        }
    }

    /**
     * 计算格式显示的小数位数，每个百分号额外计两位
     * @param str 数字格式
     * @return 位数，最多15位
     */
    private static int countDecimals(String str)
    {
        int percentageSign;
        int cellRange;
        int countPercentages = 0;

        // 获取小数点分隔符，本地化
        char decimalSeparator = IntParser.getDecimalSeparator();

        // 格式化 1/3，当做一个参考值
        String formatted = AxisFormats.formatNumber(0.3333333333333333d, str);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < formatted.length(); i++)
        {
            char c = formatted.charAt(i);
            if (c == '%')
            {
                countPercentages++;
            }
            if (Character.isDigit(c) || c == decimalSeparator)
            {
                builder.append(c);
            }
        }
        String normalized = builder.toString();

        percentageSign = countPercentages << 1;
        // Digits after the separator count only when it is not the first kept character. Example:
        // with '.' as separator, "33.33%" keeps "33.33", giving 2 for the percent sign plus 2
        // decimals = 4.
        if ((cellRange = normalized.indexOf(decimalSeparator)) > 0)
        {
            percentageSign += normalized.length() - (cellRange + 1);
        }
        return Math.min(percentageSign, 15);
    }

    final ChartValueCache getData()
    {
        // The own cache wins; with none set, the source's cache is used.
        if (this.data != null)
        {
            return this.data;
        }
        if (this.source != null)
        {
            return this.source.getValueCache();
        }
        return null;
    }

    final void setData(ChartValueCache chartSeries2)
    {
        this.data = chartSeries2;
    }

    final int getType()
    {
        if (getData() != null)
        {
            return getData().getState();
        }
        return 0;
    }

    final TagTable getSource()
    {
        return this.source;
    }

    final void setSource(TagTable tagTable)
    {
        this.source = tagTable;
    }

    /**
     * True when there is no data, or once markOverridden has been called.
     */
    final boolean isEmpty()
    {
        if (getData() != null && !this.overridden)
        {
            return false;
        }
        return true;
    }

    final void markOverridden(boolean z)
    {
        this.overridden = true;
    }

    private TagTable source;
    private ChartValueCache data;
    private double[] adjusted;
    private boolean overridden = false;
    private static final double DIGIT_THRESHOLD = 100.0d;

    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
