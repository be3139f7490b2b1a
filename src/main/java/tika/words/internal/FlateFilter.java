/*
 * Declares /FlateDecode with no decode parameters and compresses writes through a DeflateStream.
 */
package tika.words.internal;

final class FlateFilter extends Filter
{
	@Override
	final OutputSink createFilter(OutputSink output)
	{
		return new DeflateStream(output);
	}

	@Override
	final String getDecodeParms()
	{
		return null;
	}

	@Override
	final String getFilterName()
	{
		return "/FlateDecode";
	}
}
