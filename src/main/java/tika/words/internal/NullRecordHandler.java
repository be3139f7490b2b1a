/*
 * Record handler whose buildRule always yields no fill, returning null.
 */
package tika.words.internal;

final class NullRecordHandler extends AbstractRecordHandler
{

	@Override
	public final FillStyle buildRule(RenderContext2 context)
	{
		return null;
	}
}
