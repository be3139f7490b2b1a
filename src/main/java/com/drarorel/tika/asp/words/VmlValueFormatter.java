/*
 * Turns stored shape property values into VML attribute text and back. EMU lengths become pt, in
 * or mm strings, and fixed-point integers become decimals or suffixed raw numbers. Booleans become
 * "t" or "f", and point lists, colour rules and clip corners are built from shape data. The
 * nullable variants return null for an absent value so the caller can leave the attribute out.
 * Binary data is packed by wrapOfficeStream, which adds a 512-byte header and then
 * prependGzipHeader framing, and is unpacked by stripHeader through decompressIfGzipped; both
 * pairs rely on the shared gzipHeader array and the fixed header size.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ByteIntReader;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class VmlValueFormatter {
	/**
	 * Each comma-separated part is parsed as a double and rounded before the cast, so the result
	 * has exactly one entry per part, in the same order.
	 */
	static int[] parseIntArray(String text) {
		String[] parts = MessageFormatter.split(text, ',');
		int[] result = new int[parts.length];
		for (int index = 0; index < parts.length; index++) {
			result[index] = (int) MathUtil.round(IntParser.parseDouble(parts[index]));
		}
		return result;
	}

	/**
	 * This goes through formatPoints, so zero gives "0" with no unit, and lengths that are not
	 * whole multiples of 72pt keep the pt unit.
	 */
	static String formatEmuLength(int emuLength) {
		// 12700 EMU make one point, so 25400 EMU gives "2pt" and 914400 EMU (72pt) gives "1in".
		return formatPoints(emuLength / 12700.0);
	}

	/**
	 * Zero gives "0" with no unit; any other value is rounded by IntParser.formatRounded and gets
	 * the "mm" suffix.
	 */
	static String formatEmuMm(int emuLength) {
		// Roughly 36000 EMU make one millimetre, so 72000 EMU gives about 2 mm before rounding.
		return formatMillimetres(emuLength / 36000.00000000001);
	}

	/**
	 * A non-empty name set on the shape wins; a null or empty name falls back to the display name
	 * built by VmlToDmlShapeConverter.
	 */
	static String getShapeName(ShapeBase shape) {
		if (StringUtil2.isNotEmpty(shape.getName())) {
			return shape.getName();
		}
		return VmlToDmlShapeConverter.getShapeDisplayName(shape);
	}

	static String formatInsets(IdMap2<Object> attrs) {
		StringBuilder sb = new StringBuilder();
		// Properties 129 to 132 each take one comma-separated slot, and an unset property leaves
		// its slot empty. Only trailing commas are trimmed, so if only 129 and 131 are set the
		// result is "a,,b".
		for (int propertyId = 129; propertyId <= 132; propertyId++) {
			// Each set value must be an Integer EMU count, or the cast throws. It is converted to
			// points the same way as in formatEmuLength.
			Object value = attrs.get(propertyId);
			if (value != null) {
				NodeUtils.append(sb, formatPoints(((Integer) value).intValue() / 12700.0));
			}
			sb.append(',');
		}
		// When none of the four properties is set the buffer holds ",,,," and trimming leaves "".
		return MessageFormatter.trimEnd(sb.toString(), ',');
	}

	/**
	 * Absent values stay null. Otherwise the Integer is formatted with emitFixed set, so 100 gives
	 * "100f" and 32768 gives the decimal for 0.5.
	 */
	static String formatNullableInt(Object fixedIntValue) {
		if (fixedIntValue == null) {
			return null;
		}
		int fixedInt = ((Integer) fixedIntValue).intValue();
		return formatIntValue(fixedInt, true);
	}

	static String formatFixedInt(int fixedIntValue) {
		return formatIntValue(fixedIntValue, true);
	}

	// Multiples of 16384 are written as a fraction of 65536.
	static String formatIntValue(int value, boolean emitFixed) {
		// Zero is tested first because it is also a multiple of 16384. For example 32768 is
		// written as formatDecimal(0.5), while 100 becomes "100f" with emitFixed and "100" without
		// it.
		if (value == 0)
			return "0";
		else if ((value % 16384) == 0)
			return IntParser.formatDecimal(value / 65536.0);
		if (emitFixed)
			return Integer.toString(value) + "f";
		return Integer.toString(value);
	}

	/**
	 * The value must be a non-null Boolean. Null comes back when it equals the default, so the
	 * attribute can be left out; true against a default of false gives "t".
	 */
	static String formatBooleanIfChanged(Object enabled, boolean defaultValue) {
		boolean b = ((Boolean) enabled).booleanValue();
		boolean hasChanged = b != defaultValue;

		if (hasChanged) {
			return formatBool(b);
		}
		return null;
	}

	/**
	 * Unlike formatBooleanIfChanged, this writes the value whatever it is, and only a null value
	 * gives null.
	 */
	static String formatNullableBool(Object enabled) {
		if (enabled == null) {
			return null;
		}
		boolean b = ((Boolean) enabled).booleanValue();
		return formatBool(b);
	}

	/**
	 * This is the VML boolean form: "t" for true, "f" for false.
	 */
	private static String formatBool(boolean enabled) {
		if (enabled) {
			return "t";
		}
		return "f";
	}

	static String formatFixedPoint(int value) {
		// The value is read as 16.16 fixed point. 131072 gives "2", while 98304 (1.5) is written
		// raw as "98304fd".
		double dd = value / 65536.0;
		if (dd == MathUtil.round(dd))
			return IntParser.formatInt((int) dd);
		// The raw 16.16 value, not the quotient, is written, marked with the "fd" suffix.
		return IntParser.formatInt(value) + "fd";
	}

	/**
	 * Each rule becomes "position colour;", with the colour text from writer.formatColor, and
	 * entries follow the order of the array.
	 */
	static String formatIndexedRules(ResourceRef[] rules, ContentResolver writer) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rules.length; i++) {
			int residual = rules[i].styleId;
			Color2 style = rules[i].style;
			// A styleId of 0 is written as position 0 and a styleId equal to the last index as
			// position 1. Any other styleId goes through formatIntValue.
			if (residual == 0) {
				NodeUtils.append(sb, MessageFormatter.format("{0} {1};", Integer.valueOf(0), writer.formatColor(style)));
			} else if (residual == rules.length - 1) {
				NodeUtils.append(sb, MessageFormatter.format("{0} {1};", Integer.valueOf(1), writer.formatColor(style)));
			} else {
				// For example, with five rules a styleId of 32768 is written as formatDecimal(0.5)
				// and a styleId of 5 as "5f".
				NodeUtils.append(sb,
						MessageFormatter.format("{0} {1};", formatIntValue(residual, true), writer.formatColor(style)));
			}
		}
		// Each entry ends with ';', so the last character is dropped. With no rules the result is
		// "".
		if (sb.length() > 0) {
			return sb.substring(0, 0 + (sb.length() - 1));
		}
		return "";
	}

	/**
	 * For example (2L << 32) | 1 gives "1,2", because each half is cast to int before formatting.
	 */
	static String formatLongPair(long value) {
		// The low 32 bits are written first, then the high 32 bits.
		return MessageFormatter.format("{0},{1}", new Object[] { IntParser.formatInt((int) value),
				IntParser.formatInt((int) (value >> 32)) });
	}

	/**
	 * Both coordinates go through formatDouble with the same asPoints choice, so they share one
	 * unit style.
	 */
	static String formatPointPair(double x, double y, boolean asPoints) {
		return MessageFormatter.format("{0},{1}", new Object[] { formatDouble(x, asPoints), formatDouble(y, asPoints) });
	}

	/**
	 * A non-null value must be a Double, or the cast throws.
	 */
	static String formatNullableDouble(Object value, boolean asPoints) {
		if (value == null) {
			return null;
		}
		return formatDouble(((Double) value).doubleValue(), asPoints);
	}

	static String formatDouble(double value, boolean asPoints) {
		if (asPoints) {
			return formatPoints(value);
		}
		// Without asPoints the value is rounded by DoubleUtil.roundToInt and written as a bare
		// integer with no unit.
		return IntParser.formatInt(DoubleUtil.roundToInt(value));
	}

	/**
	 * The value is already in points. Zero gives "0" with no unit, and 36 gives formatDecimal(36)
	 * followed by "pt".
	 */
	private static String formatPoints(double value) {
		if (value == 0.0) {
			return "0";
		}
		// Whole multiples of 72pt are written in inches, so 144 gives "2in".
		if (value % 72.0 == 0.0) {
			return IntParser.formatDecimal(value / 72.0) + "in";
		}
		return IntParser.formatDecimal(value) + "pt";
	}

	private static String formatMillimetres(double value) {
		if (value == 0.0) {
			return "0";
		}
		return IntParser.formatRounded(value) + "mm";
	}

	/**
	 * Zero has no suffix; 50 gives "50%".
	 */
	static String formatPercent(int value) {
		if (value == 0) {
			return "0";
		}
		return IntParser.formatInt(value) + "%";
	}

	static String formatBorder(Border source, ContentResolver writer) {
		// A null or invisible border gives the empty string rather than null.
		if ((source != null) && (source.isVisible())) {
			return writer.formatColor(source.getColorValue());
		}
		return "";
	}

	static String formatFraction(int value) {
		// The scale is 2^24, so 8388608 gives 0.5. parseFraction reverses this with rounding.
		double d = value / 16777216.0;
		return IntParser.formatPrecise(d);
	}

	/**
	 * This is the inverse of formatFraction: "0.5" gives 8388608.
	 */
	static int parseFraction(String value) {
		return DoubleUtil.roundToInt(IntParser.parseDouble(value) * 16777216.0);
	}

	static int parseBytesValue(String text) {
		// All leading '#' characters are removed before decoding.
		String unwrapped = MessageFormatter.trimStart(text, '#');
		// The trimmed text is encoded with Encodings.getUnicode, and the resulting bytes are read
		// as one int by ByteIntReader.
		byte[] bytes = Encodings.getUnicode().getBytes(unwrapped);

		ByteIntReader buffer = new ByteIntReader();
		return buffer.readInt(bytes);
	}

	// Writes an MSOFFICE9.0 header and the raw data, then compresses the result.
	static byte[] wrapOfficeStream(byte[] source) throws Exception {
		ByteBuffer2 outputBuffer = new ByteBuffer2();
		LittleEndianWriter writer = new LittleEndianWriter(outputBuffer);

		String magic = "MSOFFICE9.0";
		for (int index = 0; index < magic.length(); index++) {
			writer.writeByte((byte) magic.charAt(index));
		}
		// The length of the raw data follows the 11 magic bytes.
		writer.writeInt(source.length);

		// The bounds and size come from the image info read from the same source bytes.
		ImageInfo info = ImageUtils.readImageInfo(source);
		writer.writeInt(info.getLeft());
		writer.writeInt(info.getTop());
		writer.writeInt(info.getRight());
		writer.writeInt(info.getBottom());
		writer.writeInt(info.getWidth());
		writer.writeInt(info.getHeight());
		writer.writeInt(0);

		// The header is exactly 512 bytes: 11 magic bytes, 4 for the length, 24 for the six
		// bounds, 4 zero bytes, 2 for the marker and 467 padding bytes. stripHeader depends on
		// that size.
		writer.writeShort((short) -512);
		for (int hdrPadding = 0; hdrPadding < 467; hdrPadding++) {
			writer.writeByte((byte) 0);
		}
		// The raw data follows the header unchanged; the whole buffer, header included, is then
		// compressed.
		writer.writeBytes(source);

		byte[] result = outputBuffer.toByteArray();
		return prependGzipHeader(result);
	}

	/**
	 * This reverses wrapOfficeStream. Input that does not start with the gzip header bytes is
	 * taken as already uncompressed, so the 512 bytes are cut from it directly.
	 */
	static byte[] stripHeader(byte[] packaged) throws Exception {
		byte[] payload = decompressIfGzipped(packaged);

		// This drops the fixed 512-byte header that wrapOfficeStream writes. A payload shorter
		// than 512 bytes throws here.
		byte[] trimmed = new byte[payload.length - 512];
		ArrayUtil.copy(payload, 512, trimmed, 0, trimmed.length);

		return trimmed;
	}

	/**
	 * The output is the 10-byte gzipHeader followed by the compressed data. decompressIfGzipped
	 * skips those same 10 bytes.
	 */
	static byte[] prependGzipHeader(byte[] source) throws Exception {
		byte[] compressed = NodeUtils.compress(source, 0);
		// The compressed data is placed after room for the header, and the header bytes are then
		// copied to the front.
		byte[] result = new byte[compressed.length + gzipHeader.length];
		System.arraycopy(compressed, 0, result, gzipHeader.length, compressed.length);
		for (int index = 0; index < gzipHeader.length; index++) {
			result[index] = gzipHeader[index];
		}
		return result;
	}

	static byte[] decompressIfGzipped(byte[] data) throws Exception {
		// Data that fails isGzip, including null, is returned as it is; otherwise the 10 header
		// bytes are skipped and the rest is decompressed.
		if (isGzip(data)) {
			return NodeUtils.decompress(new ByteBuffer2(data, 10, data.length - 10), 0, 0);
		}

		return data;
	}

	/**
	 * Each point is written as x, separator, y, terminator. With ',' and ' ', the points (1,2) and
	 * (3,4) give "1,2 3,4".
	 */
	static String formatPairs(ShapePoint[] points, char separator, char terminator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < points.length; i++) {
			ShapePoint point = points[i];
			NodeUtils.append(sb, formatOptionalInt(point.getX()));
			sb.append(separator);
			NodeUtils.append(sb, formatOptionalInt(point.getY()));
			sb.append(terminator);
		}
		if (sb.length() > 0) {
			// This removes the final terminator, so the terminator only separates points. No
			// points gives "".
			sb.delete(sb.length() - 1, sb.length() - 1 + 1);
		}
		return sb.toString();
	}

	/**
	 * Unmarked values are written as plain integers through IntParser.formatInt.
	 */
	static String formatOptionalInt(FlaggedInt value) {
		if (value.isMarked()) {
			// A marked value is written with a leading '@'.
			return "@" + IntParser.formatInt(value.getValue());
		}
		return IntParser.formatInt(value.getValue());
	}

	static double[] getClipRectangle(ShapeBase shape, double top, double left, double height, double width) {
		// Attribute 325 needs at least two points. Each coordinate above 0 picks the far edge and
		// anything else the near edge. The order is x1, y1, x2, y2, and an empty array comes back
		// otherwise.
		ShapePoint[] values = (ShapePoint[]) shape.fetchShapeAttr(325);
		// Points beyond the second are ignored. Only whether each coordinate is above 0 matters,
		// not its size.
		if ((values != null) && (values.length >= 2)) {
			return new double[] { values[0].getX().getValue() > 0 ? left + width : left,
					values[0].getY().getValue() > 0 ? top + height : top,
					values[1].getX().getValue() > 0 ? left + width : left,
					values[1].getY().getValue() > 0 ? top + height : top };
		} else {
			return new double[0];
		}
	}

	/**
	 * Only ids 0, 24 to 31 and 136 to 175 return flag. Every other id returns false.
	 */
	static boolean isFlagProperty(int propertyId, boolean flag) {
		// Listed ids pass flag through unchanged, so a false flag gives false for every id.
		switch (propertyId) {
		case 136:
		case 138:
		case 140:
		case 142:
		case 144:
		case 146:
		case 148:
		case 150:
		case 152:
		case 154:
		case 156:
		case 158:
		case 160:
		case 162:
		case 164:
		case 166:
		case 168:
		case 170:
		case 172:
		case 174:
		case 0:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 137:
		case 139:
		case 141:
		case 143:
		case 145:
		case 147:
		case 149:
		case 151:
		case 153:
		case 155:
		case 157:
		case 159:
		case 161:
		case 163:
		case 165:
		case 167:
		case 169:
		case 171:
		case 173:
		case 175:
			return flag;
		}
		return false;
	}

	private static boolean isGzip(byte[] data) {
		// Only the first 4 header bytes are compared: the gzip ID bytes, the deflate method and a
		// zero flags byte.
		if ((data == null) || (data.length < 4)) {
			return false;
		}
		for (int index = 0; index < 4; index++) {
			if (data[index] != gzipHeader[index]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This array is shared by prependGzipHeader, which writes all 10 bytes, and isGzip, which
	 * checks the first 4. Changing it changes both the framing and the detection.
	 */
	private static byte[] gzipHeader = { 31, -117, 8, 0, 0, 0, 0, 0, 2, 11 };
}
