/*
 * Encodes bilevel image data for the PDF /CCITTFaxDecode filter, with compressionType choosing the
 * scheme. createFilter wraps the output in a FaxEncodingStream sized by the image width and
 * vertical resolution, and getDecodeParms writes the matching /K, /Columns and /Rows entries.
 */
package tika.words.internal;

final class CcittFilter extends Filter
{
	private int compressionType;

	private ImageParams params;

	CcittFilter(int compressionType, ImageParams params)
	{
		this.compressionType = compressionType;
		this.params = params;
	}

	@Override
	final OutputSink createFilter(OutputSink output)
	{
		// Type 7 passes 3 and every other type passes 4, but only types 7 and 8 are accepted later
		// by getK.
		int components = compressionType == 7 ? 3 : 4;
		return new FaxEncodingStream(output, components, (float) params.getVerticalResolution(), params.getWidth());
	}

	@Override
	final String getDecodeParms()
	{
		StringBuilder extraBuilder = new StringBuilder();
		Checks.append(extraBuilder, "<<");
		Checks.appendFormat(extraBuilder, "{0} {1}", new Object[] { "/K", getK() });
		Checks.appendFormat(extraBuilder, "{0} {1}", new Object[] { "/Columns", params.getWidth() });
		Checks.appendFormat(extraBuilder, "{0} {1}", new Object[] { "/Rows", params.getHeight() });
		Checks.append(extraBuilder, ">>");
		return extraBuilder.toString();
	}

	/**
	 * Type 7 maps to K 0 (one-dimensional Group 3) and type 8 to K -1 (Group 4), as the PDF filter
	 * defines K; any other type throws, so getDecodeParms fails for it.
	 */
	private int getK()
	{
		switch (compressionType) {
			case 7:
				return 0;
			case 8:
				return -1;
			default:
				throw new IllegalStateException("Unexpected compression.");
		}
	}

	@Override
	final String getFilterName()
	{
		return "/CCITTFaxDecode";
	}
}
