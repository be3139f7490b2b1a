/*
 * Tick policy whose adjust step only adds the extra end point used by between-category axes.
 */
package tika.words;

final class DefaultAxisScale extends HintingPolicy {
	DefaultAxisScale(ChartAxis axis)
	{
		super(axis);
	}

	@Override
	protected final CellValue[] adjust(CellValue[] tmp) throws Exception
	{
		return withExtraPoint(tmp);
	}
}
