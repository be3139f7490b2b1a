/*
 * Passes bytes through unchanged under /DCTDecode with no decode parameters, since a plain
 * FilterStream only forwards writes.
 */
package tika.words.internal;

final class DctFilter extends Filter
{
	@Override
	final OutputSink createFilter(OutputSink output)
	{
		return new FilterStream(output);
	}

	@Override
	final String getDecodeParms()
	{
		return null;
	}

	@Override
	final String getFilterName()
	{
		return "/DCTDecode";
	}
}
