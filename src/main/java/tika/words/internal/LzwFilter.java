/*
 * Configures the /LZWDecode filter and its /DecodeParms, choosing a predictor from the options
 * set. Both createFilter and getDecodeParms call normalizeParams first, so the encoder and the
 * written parameters use the same predictor.
 */
package tika.words.internal;

final class LzwFilter extends Filter
{
	@Override
	final OutputSink createFilter(OutputSink output)
	{
		normalizeParams();
		// Predictor 1 means no prediction and a plain LzwEncoder.
		if (predictor == 1) {
			return new LzwEncoder(output);
		} else {
			return new LzwEncoder(output, predictor, colors, columns, bitsPerComponent);
		}
	}

	@Override
	final String getDecodeParms()
	{
		normalizeParams();
		if (predictor == 1) {
			return null;
		} else {
			StringBuilder decodeBuilder = new StringBuilder();
			Checks.append(decodeBuilder, "<<");

			Checks.appendFormat(decodeBuilder, "{0} {1}", new Object[] { "/Predictor", predictor });
			// Only entries whose setter stored a non-default value are written; with no setter
			// called, the result holds /Predictor 10 alone.
			if (hasColors) {
				Checks.appendFormat(decodeBuilder, "{0} {1}", new Object[] { "/Colors", colors });
			}

			if (hasColumns) {
				Checks.appendFormat(decodeBuilder, "{0} {1}", new Object[] { "/Columns", columns });
			}

			if (hasBitsPerComponent) {
				Checks.appendFormat(decodeBuilder, "{0} {1}", new Object[] { "/BitsPerComponent", bitsPerComponent });
			}

			Checks.append(decodeBuilder, ">>");
			return decodeBuilder.toString();
		}
	}

	private void normalizeParams()
	{
		// Once any setter has stored a value, the default 10 is replaced: colors of 3 or more give
		// 14 with earlyChange and 15 without, and fewer colors give 1. For example,
		// setColumns(100) alone yields 1, so there is no predictor and the parameters are null.
		if (hasEarlyChange || hasColors || hasBitsPerComponent || hasColumns) {
			if (earlyChange) {
				if (colors >= 3) {
					predictor = 14;
				} else {
					predictor = 1;
				}
			} else {
				if (colors >= 3) {
					predictor = 15;
				} else {
					predictor = 1;
				}
			}
		}
	}

	final void setColors(int colors)
	{
		// A value equal to the default is ignored and leaves the flag unset; setColumns and
		// setBitsPerComponent behave the same way.
		if (colors != 1) {
			this.colors = colors;
			hasColors = true;
		}
	}

	final void setColumns(int columns)
	{
		if (columns != 1) {
			this.columns = columns;
			hasColumns = true;
		}
	}

	final void setBitsPerComponent(int bits)
	{
		if (bits != 8) {
			bitsPerComponent = bits;
			hasBitsPerComponent = true;
		}
	}

	public final void setEarlyChange(boolean value)
	{
		this.earlyChange = value;
		hasEarlyChange = true;
	}

	@Override
	final String getFilterName()
	{
		return "/LZWDecode";
	}

	private int predictor = 10;

	private int colors = 1;

	private boolean hasColors;

	private int columns = 1;

	private boolean hasColumns;

	private int bitsPerComponent = 8;

	private boolean hasBitsPerComponent;

	private boolean earlyChange;

	private boolean hasEarlyChange;
}
