/*
 * Computes tick values for a logarithmic chart axis. layoutPoints takes the range and major unit
 * from the axis scaling or from the points, and rounds ends that are not fixed to powers of the
 * log base. It then emits one major tick per power of the major unit, clamping the last one to the
 * maximum. buildMinorTicks reads the fields that layoutPoints leaves behind, so it must run
 * afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

/**
 * Builds the major and minor tick values of a logarithmic axis.
 */
final class LogScaleTickFactory extends HintingPolicy
{
    public LogScaleTickFactory(ChartAxis axis)
    {
        super(axis);
    }
    
    @Override
    protected final ChartValuePoint[] layoutPoints(ChartValuePoint[] points)
    {
        initRange(points);

        // Endpoints that are not fixed are rounded to whole powers of the log base.
        logMax = maxAuto ? logMax : roundUpToPower(logMax);
        logMin = minAuto ? logMin : roundDownToPower(logMin);
        
        // With base 10 and unfixed points 3 to 450, logMin becomes 1, logMax becomes 1000 and
        // tickPower starts at 0, giving ticks 1, 10, 100 and 1000; a fixed minimum of 3 instead
        // gives 3, 30, 300 and a clamped 1000.
        double tickPower = MathUtil.log(logMin, logMajorUnit);
        double tickValue = -Double.MAX_VALUE;
        
        ArrayList<ChartValuePoint> logTicks = new ArrayList<ChartValuePoint>();
        int index = 0;
        
        while (tickValue < logMax)
        {
            ChartValuePoint vc;
            // With a fixed maximum of 500, the tick after 100 would be 1000, so a
            // ConstantDataPoint at 500 is added and the loop ends.
            tickValue = Math.pow(logMajorUnit, tickPower);
            // A tick beyond the maximum is clamped to the maximum.
            if ((tickValue > logMax) && !DoubleUtil.areEqual(tickValue, logMax))
                vc = new ConstantDataPoint(index, logMax, false);
            else
                vc = new NumberFormatValue(index, tickValue, axis.getFormatCode(), axis.getDisplayUnit().getScale());
            
            NodeUtils.addItem(logTicks, vc);
            index++;
            tickPower++;
        }

        return logTicks.toArray(new ChartValuePoint[0]);
    }
    @Override
    protected final double defaultCrossing() throws Exception
    {
        // A range of 0.01 to 0.5 crosses at 0.5, a range of 5 to 500 crosses at 5, and a range of
        // 0.1 to 100 crosses at 1.
        if (getMax() < 1) return getMax();
        if (getMin() > 1) return getMin();
        return 1;
    }
    
    private double roundUpToPower(double v)
    {
        double exp = MathUtil.ceil(MathUtil.log(v, getLogBase()));
        double result = Math.pow(getLogBase(), exp);
        
        // Raises the exponent while the power is still below v, in case the ceiling came out one
        // too low.
        while (result < v)
        {
            exp++;
            result = Math.pow(getLogBase(), exp);
        }
        
        return result;
    }
    
    private double roundDownToPower(double v)
    {
        // Only values strictly between 0 and 1 are rounded down, and anything else gives 1; for
        // example, 0.03 with base 10 becomes 0.01.
        if (v <= 0 || v >= 1) return 1;
        
        double exp = MathUtil.ceil(MathUtil.log(v, getLogBase()));
        double result = Math.pow(getLogBase(), exp);
        
        while (result > v)
        {
            exp--;
            result = Math.pow(getLogBase(), exp);
        }
        
        return result;
    }

    /**
     * Reads the range and major unit from the axis scaling, falling back to the first and last
     * points when the range is not fixed.
     */
    private void initRange(ChartValuePoint[] values)
    {
        // minAuto and maxAuto are true when that end of the scaling is not auto, and majorUnitAuto
        // is true when the major unit is not auto.
        minAuto = !axis.getScaling().getMinimum().isAuto();
        maxAuto = !axis.getScaling().getMaximum().isAuto();
        
        majorUnitAuto = !axis.getMajorUnitIsAuto();
        
        // An unfixed end reads the first or last point, so the points must not be empty in that
        // case.
        logMin = minAuto ? axis.getScaling().getMinimum().getValue() : values[0].getValue();
        logMax = maxAuto ? axis.getScaling().getMaximum().getValue() : values[values.length - 1].getValue();
        
        logMajorUnit = majorUnitAuto ? axis.getMajorUnit() : getLogBase();
        // A major unit below the base is raised to the base; for example, 5 becomes 10 for base
        // 10.
        logMajorUnit = logMajorUnit < getLogBase() ? getLogBase() : logMajorUnit;
    }
    
    @Override
    protected final ChartValuePoint[] buildMinorTicks()
    {
        ArrayList<ChartValuePoint> values = new ArrayList<ChartValuePoint>();
        int index = 0;
        
        // With base 10, an auto minor unit of 10, logMin 1 and logMax 100, the ratio is 10, v
        // steps through 1, 10 and 100, and the ticks are 1 to 9, 10 to 90 and 100, nineteen values
        // in all.
        double minorUnit = axis.getMinorUnitIsAuto() ? logMajorUnit : axis.getMinorUnit();
        
        double actualMajorUnit = (int)MathUtil.log(minorUnit, getLogBase());
        double minorUnitRatio = minorUnit / Math.pow(getLogBase(), actualMajorUnit - 1); 
        
        double v = logMin / getLogBase();
        
        while (v * minorUnitRatio <= logMax)
        {
            v *= minorUnitRatio;
            
            for (int i = 1; i < getLogBase(); i++)
            {
                double d = v * i;
                if (d > logMax) 
                {
                    v = d;
                    break;
                }
                
                NodeUtils.addItem(values, new NumberFormatValue(index, d, axis.getFormatCode(), axis.getDisplayUnit().getScale()));
                index++;
            }
        }

        return values.toArray(new ChartValuePoint[0]);
    }

    private boolean minAuto;
    private boolean maxAuto;
    private boolean majorUnitAuto;
    private double logMin;
    private double logMax;
    private double logMajorUnit;
    
    private double getLogBase() { return axis.getScaling().getLogBase(); }
    
    @Override
    final double getRange() throws Exception
    {
        // Base 10 from 1 to 1000 gives 3.
        return Math.abs(MathUtil.log(getMax(), getLogBase()) - MathUtil.log(getMin(), getLogBase())); 
    }
}
