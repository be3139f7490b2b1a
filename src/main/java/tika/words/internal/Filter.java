package tika.words.internal;

abstract class Filter
{
	abstract OutputSink createFilter(OutputSink output) throws Exception;

	final void writeFilter(PdfWriter writer) throws Exception
	{
		writer.writeEntry("/Filter", getFilterName());

		String decodeParms = getDecodeParms();
		// /DecodeParms is written only when the filter supplies non-empty text.
		if (StringUtil.hasText(decodeParms)) {
			writer.write("/DecodeParms");
			writer.writeRaw(decodeParms);
		}
	}

	abstract String getDecodeParms();

	abstract String getFilterName();
}
