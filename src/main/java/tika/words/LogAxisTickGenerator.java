/*
 * Produces major and minor tick values for a logarithmic chart axis. adjust reads the axis
 * scaling, widens automatic bounds to whole powers of the log base and emits one tick per power.
 * computeMinorTicks relies on the min, max and unit fields that adjust leaves behind, so it must
 * run afterwards.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;

import java.util.ArrayList;

final class LogAxisTickGenerator extends AxisScale
{
	public LogAxisTickGenerator(ChartAxis axis)
	{
		super(axis);
	}

	@Override
	protected final CellValue[] adjust(CellValue[] fps)
	{
		loadScaling(fps);
		// Example with base 10 and data from 3 to 450: max rounds up to 1000, min becomes 1 and
		// unit stays 10, giving ticks 1, 10, 100 and 1000 at indexes 0 to 3.
		max = maxFixed ? max : roundUpToPower(max);
		min = minFixed ? min : roundDownToPower(min);
		// exponent of the first major tick
		double begin = MathUtil2.log(min, unit);
		double i;
		ArrayList<CellValue> list = new ArrayList<>();
		int ind = 0;
		CellValue fp;
		// The loop test sees the previous tick, so one tick past a fixed max is still produced and
		// replaced by max itself. For example, a fixed max of 500 ends the list at 500 instead of
		// 1000.
		for (i = -Double.MAX_VALUE; i < max; begin += 1,ind++)
		{
			i = Math.pow(unit, begin);
			if (i > max && !MathUtil.nearlyEquals(i,max))
			{
				fp = new NumericValueNode(ind, max, false);
			}
			else
			{
				fp = new FormattedNumber2(ind, i, axis.getFormatCode(), axis.getDisplayUnit().getUnitValue());
			}
			CollectionUtil.addToList(list, fp);
		}
		return list.toArray(new CellValue[0]);
	}

	@Override
	protected final double fallbackCrossing() throws Exception
	{
		// Crosses at 1 when 1 lies inside the axis range, otherwise at the nearer bound; a max of
		// 0.5 gives 0.5.
		if (getMax() < 1)
		{
			return getMax();
		}
		else if (getMin() > 1)
		{
			return getMin();
		}
		return 1;
	}
	private double roundUpToPower(double input)
	{
		double ex = MathUtil2.round(MathUtil2.log(input,getLogBase()));
		double candidate = Math.pow(getLogBase(), ex);
		while (candidate < input)
		{
			ex += 1;//++
			candidate = Math.pow(getLogBase(), ex);
		}
		return candidate;
	}

	private double roundDownToPower(double input)
	{
		// Inputs at or above 1, and non-positive inputs, give 1, so an automatic minimum is never
		// above 1.
		if (input <= 0 || input >= 1)
		{
			return 1;
		}
		double ex = MathUtil2.round(MathUtil2.log(input, getLogBase()));
		double candidate = Math.pow(getLogBase(), ex);
		while (candidate > input)
		{
			ex -= 1;//--
			candidate = Math.pow(getLogBase(), ex);
		}
		return candidate;
	}

	private double min;
	private double max;
	private double unit;
	private boolean minFixed;
	private boolean maxFixed;
	private boolean majorUnitFixed;
	private void loadScaling(CellValue[] fps)
	{
		minFixed = !axis.getScaling().getMinimum().isAuto();
		maxFixed = !axis.getScaling().getMaximum().isAuto();
		majorUnitFixed = !axis.getMajorUnitIsAuto();
		// Automatic bounds come from the first and last entries, so fps must be non-empty in that
		// case.
		min = minFixed ? axis.getScaling().getMinimum().getValue() : fps[0].getValue();
		max = maxFixed ? axis.getScaling().getMaximum().getValue() : fps[fps.length - 1].getValue();
		unit = majorUnitFixed ? axis.getMajorUnit() : getLogBase();
		if (unit < getLogBase())
		{
			unit = getLogBase();
		}
	}

	@Override
	protected final CellValue[] computeMinorTicks()
	{
		double unit=axis.getMinorUnitIsAuto() ? this.unit : axis.getMinorUnit();
		double index= (int) MathUtil2.log(unit,getLogBase());
		// With unit 10 and base 10, index is 1 and step is 10, so value starts at min. For min 1
		// and max 1000 this yields 1 to 9, 10 to 90, 100 to 900 and then 1000.
		double step=unit/ Math.pow(getLogBase(), index - 1);
		double value=step*(this.min/getLogBase());
		ArrayList<CellValue> list = new ArrayList<>();
		int ind= 0;
		double multi;
		for (;value <=max; value *= step)
		{
			// ticks at value * 1 .. value * (base - 1), stopping once max is passed
			for(int factor=1;factor< getLogBase();factor++)
			{
				if(( multi = value* factor) > max)
				{
					// Moving value past max also ends the outer loop.
					value= multi;
					break;
				}
				CollectionUtil.addToList(list, new FormattedNumber2(ind, multi, axis.getFormatCode(),
						axis.getDisplayUnit().getUnitValue()));
				ind++;
			}
		}
		return list.toArray(new CellValue[0]);
	}
    private double getLogBase()
    {
        return axis.getScaling().getLogBase();
    }

	@Override
	final double getRange()throws Exception
    {
        // Measured in powers of the base: min 1 and max 1000 with base 10 give 3.
        return Math.abs(MathUtil2.log(this.getMax(), this.getLogBase()) - MathUtil2.log(this.getMin(), this.getLogBase()));
    }
}
