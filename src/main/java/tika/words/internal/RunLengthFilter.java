package tika.words.internal;

final class RunLengthFilter extends Filter
{
	@Override
	final OutputSink createFilter(OutputSink output)
	{
		return new RunLengthEncoder(output);
	}

	@Override
	final String getDecodeParms()
	{
		// Null means writeFilter omits /DecodeParms.
		return null;
	}

	@Override
	final String getFilterName()
	{
		return "/RunLengthDecode";
	}
}
