/*
 * Base for PDF stream filters. Subclasses wrap the output stream to encode the data and supply
 * their filter name and decode parameters; writeHeaderEntries then writes the matching dictionary
 * entries.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A PDF stream filter: it wraps the stream the content is written to, so the bytes are encoded
 * on their way out, and writes the /Filter entry (with /DecodeParms when it has any) into the
 * stream dictionary.
 */
abstract class StreamFilter
{
	/**
	 * A stream that encodes what is written to it and passes the result on to output.
	 */
	abstract InputSource wrap(InputSource output) throws Exception;

	final void writeHeaderEntries(PdfOutput output) throws Exception
	{
		output.writeEntry("/Filter", getFilterName());

		String decodeParms = getDecodeParms();
		// /DecodeParms is written only when the filter supplies non-empty text.
		if (StringUtil2.isNotEmpty(decodeParms)) {
			// The parameters are written raw, without escaping, right after their key, so
			// getDecodeParms must return complete PDF syntax, typically a dictionary.
			output.write("/DecodeParms");
			output.writeRaw(decodeParms);
		}
	}

	/**
	 * The decode parameters dictionary as PDF text, or null or empty when the filter has none.
	 */
	abstract String getDecodeParms();

	/**
	 * The filter name, such as "/FlateDecode".
	 */
	abstract String getFilterName();
}
