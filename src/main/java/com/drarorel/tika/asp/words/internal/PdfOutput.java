/*
 * Turns values into PDF tokens on an InputSource: every method ends in write, writeByte or the
 * stream's own write, and numbers go through formatFloat or IntParser.format. Two pieces of state
 * shape the output. One is the optional cross-reference table, which beginObject fills. The other
 * is the current encryption key, which PdfObject.writeTo sets around each object's body and which
 * makes writeStringValue emit encrypted hex strings. beginObject and endObject must be paired,
 * with the body written between them.
 */
package com.drarorel.tika.asp.words.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Writes PDF syntax to a stream: tokens, dictionary entries, numbers, strings and indirect object
 * frames. Text goes out one byte per char. Nothing is buffered here, so callers may write to
 * getStream() directly between calls.
 */
public final class PdfOutput
{
	/** Creates a writer for content that is not framed as indirect objects (content streams). */
	public PdfOutput(InputSource stream)
	{
		// With no table, beginObject still writes the frame but records no offset.
		this(stream, null);
	}

	/**
	 * Creates a writer whose indirect objects are recorded in the given cross-reference table
	 * at the offset where each starts.
	 */
	public PdfOutput(InputSource stream, XRefTable xref)
	{
		this.stream = stream;
		this.xref = xref;
	}

	/**
	 * A number as PDF writes it: fixed point, at most four decimals, no trailing zeros and no
	 * exponent, e.g. 12.5f gives "12.5" and 1E-6f gives "0". NaN and infinities give "0", which
	 * PDF cannot express otherwise.
	 */
	public static String formatFloat(float value)
	{
		if (Float.isNaN(value) || Float.isInfinite(value))
			return "0";

		// Going through Float.toString keeps the float's shortest decimal, so 0.1f rounds from
		// "0.1" and not from its longer binary expansion; HALF_UP at four places turns 1.23456
		// into 1.2346.
		BigDecimal decimal = new BigDecimal(Float.toString(value)).setScale(4, RoundingMode.HALF_UP);
		// Anything that rounds to zero, such as 0.00004 or -0.00004, returns "0" here instead of a
		// zero with decimals.
		if (decimal.signum() == 0)
			return "0";

		// toPlainString avoids the exponents that stripTrailingZeros can create: 10 becomes 1E+1
		// after stripping and is printed as "10".
		return decimal.stripTrailingZeros().toPlainString();
	}

	/** The stream written to. */
	public final InputSource getStream()
	{
		return this.stream;
	}

	public final void close() throws Exception
	{
		this.stream.close();
	}

	/** Writes the text as it stands, one byte per char. */
	public final void write(String text) throws Exception
	{
		if (text == null || text.length() == 0)
			return;

		byte[] bytes = new byte[text.length()];
		// The cast keeps only the low byte, so text must hold chars up to 0xFF; '€' (U+20AC) would
		// come out as 0xAC.
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) text.charAt(i);

		this.stream.write(bytes, 0, bytes.length);
	}

	public final void write(byte[] buffer, int index, int count) throws Exception
	{
		this.stream.write(buffer, index, count);
	}

	public final void writeByte(byte value) throws Exception
	{
		this.stream.writeByte(value);
	}

	/**
	 * Writes the text followed by a space, so a token written next (a name, a number or an object
	 * reference) stays apart from it, e.g. "/N" then "5 0 R" gives "/N 5 0 R".
	 */
	public final void writeRaw(String text) throws Exception
	{
		write(text);
		write(" ");
	}

	/** Writes the text and a CR LF line end. */
	public final void writeLine(String text) throws Exception
	{
		write(text);
		write("\r\n");
	}

	/** Writes the formatted text ("{0}" style) and a CR LF line end. */
	public final void writeFormat(String format, String... args) throws Exception
	{
		// The cast passes the strings as the argument array rather than as one array argument.
		writeLine(MessageFormatter.format(format, (Object[]) args));
	}

	/** Writes the formatted text ("{0}" style) with no line end. */
	public final void writeFormatPart(String format, String... args) throws Exception
	{
		write(MessageFormatter.format(format, (Object[]) args));
	}

	/** Writes a dictionary entry: the key, a space and the value as given (name, reference, array...). */
	public final void writeEntry(String key, String value) throws Exception
	{
		write(key);
		write(" ");
		write(value);
	}

	public final void writeIntEntry(String key, int value) throws Exception
	{
		writeEntry(key, IntParser.format(value));
	}

	public final void writeFloatEntry(String key, float value) throws Exception
	{
		writeEntry(key, formatFloat(value));
	}

	public final void writeFloat(float value) throws Exception
	{
		write(formatFloat(value));
	}

	/** Writes the numbers separated by spaces. */
	public final void writeFloats(float[] values) throws Exception
	{
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				write(" ");
			writeFloat(values[i]);
		}
	}

	/** Writes the six numbers of a matrix, "a b c d e f", separated by spaces. */
	public final void writeTransform(Transform transform) throws Exception
	{
		// The order m00, m10, m01, m11, tx, ty gives the PDF operands a b c d e f.
		writeFloats(new float[] { transform.getM00(), transform.getM10(), transform.getM01(),
			transform.getM11(), transform.getTx(), transform.getTy() });
	}

	/** Writes a number inside a TJ array, followed by a space. */
	public final void writeAdjustment(int value) throws Exception
	{
		write(IntParser.format(value));
		write(" ");
	}

	/** Writes "key value". */
	public final void writeKeyValue(String key, String value) throws Exception
	{
		write(key);
		write(" ");
		write(value);
	}

	/** Writes the three parts separated by spaces. */
	public final void writeTriple(String first, String second, String third) throws Exception
	{
		write(first);
		write(" ");
		write(second);
		write(" ");
		write(third);
	}

	/** Writes a rectangle entry as [left top right bottom] of the given rectangle. */
	public final void writeValue(String key, RectF rect) throws Exception
	{
		writeValue(key, new float[] { rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom() });
	}

	/** Writes a matrix entry as [a b c d e f]. */
	public final void writeValue(String key, Transform transform) throws Exception
	{
		write(key);
		write(" [");
		writeTransform(transform);
		write("]");
	}

	public final void writeValue(String key, boolean[] values) throws Exception
	{
		// For example, {true, false} under /K gives "/K [true false]".
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				text.append(' ');
			text.append(values[i] ? "true" : "false");
		}
		writeEntry(key, text.append(']').toString());
	}

	public final void writeValue(String key, float[] values) throws Exception
	{
		write(key);
		write(" [");
		writeFloats(values);
		write("]");
	}

	public final void writeValue(String key, int[] values) throws Exception
	{
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
				text.append(' ');
			text.append(IntParser.format(values[i]));
		}
		writeEntry(key, text.append(']').toString());
	}

	/** Writes an optional text string entry; a null or empty value writes nothing. */
	public final void writeString(String key, String value) throws Exception
	{
		// Unlike writeTextEntry, which writes an empty string for null, this skips the key
		// entirely.
		if (!StringUtil2.isNotEmpty(value))
			return;

		writeTextEntry(key, value, true);
	}

	/**
	 * Writes a string entry. A text string (isText) holding chars outside Latin-1 is written as
	 * UTF-16BE with a byte order mark; any other string is written one byte per char.
	 */
	public final void writeTextEntry(String key, String value, boolean isText) throws Exception
	{
		write(key);
		write(" ");
		writeStringValue(value == null ? "" : value, isText);
	}

	/** Writes one text string, as an item of an array such as /Opt. */
	public final void writeOption(String value) throws Exception
	{
		writeStringValue(value == null ? "" : value, true);
	}

	/** Writes a date entry as (D:YYYYMMDDHHmmSS), with Z for a UTC or local date moved to UTC. */
	public final void writeDate(String key, DateValue date) throws Exception
	{
		DateValue value = date;
		String zone = "";
		// A kind of 0 writes the stored fields with no zone; any other kind is converted first and
		// marked Z.
		if (date.getKind() != 0L)
		{
			value = date.toUniversalTime();
			zone = "Z";
		}

		String text = String.format(Locale.ROOT, "D:%04d%02d%02d%02d%02d%02d%s", value.getYear(),
			value.getMonth(), value.getDay(), value.getHour(), value.getMinute(), value.getSecond(), zone);
		// isText false keeps the date at one byte per char, which is all its ASCII digits need.
		writeTextEntry(key, text, false);
	}

	/**
	 * Starts indirect object id at the current offset: records the offset in the cross-reference
	 * table and writes "id 0 obj".
	 */
	final void beginObject(int id) throws Exception
	{
		// The offset is taken before "id 0 obj" is written, so it points at the object number.
		if (this.xref != null)
			this.xref.addInUse(id, (int) this.stream.position());

		writeLine(MessageFormatter.format("{0} 0 obj", IntParser.format(id)));
	}

	/** Ends the indirect object started by beginObject. */
	final void endObject() throws Exception
	{
		// The line end keeps the body's last token apart from endobj.
		write("\r\n");
		writeLine("endobj");
	}

	/**
	 * Sets the key that strings are encrypted with while an object is written; null writes them
	 * in the clear.
	 */
	final void setEncryption(EncryptionKeyHolder encryption)
	{
		this.encryption = encryption;
	}

	final EncryptionKeyHolder getEncryption()
	{
		return this.encryption;
	}

	private void writeStringValue(String value, boolean isText) throws Exception
	{
		// A text string falls back to UTF-16 only when a char is above 0xFF; "é" stays a single
		// byte, while "Ω" (U+03A9) becomes FE FF 03 A9.
		boolean utf16 = isText && !isLatin1(value);
		byte[] bytes = utf16 ? toUtf16(value) : toLatin1(value);

		// An encrypted string is binary, and UTF-16 holds zero bytes, so both go out as hex strings.
		if (this.encryption != null || utf16)
		{
			write("<");
			// Encryption covers all the bytes, byte order mark included, and the hex form is used
			// even for plain Latin-1 text when a key is set.
			write(StringUtil2.toHex(this.encryption != null ? this.encryption.encrypt(bytes) : bytes));
			write(">");
			return;
		}

		StringBuilder text = new StringBuilder(bytes.length + 2);
		text.append('(');
		for (byte b : bytes)
		{
			// Masking restores the 0 to 255 value that toLatin1 stored, so a byte such as 0xE9
			// becomes 'é' again rather than a negative char.
			char c = (char) (b & 0xFF);
			switch (c)
			{
			case '(':
			case ')':
			case '\\':
				// Unbalanced parentheses and backslashes would end or change the literal, so they
				// are escaped.
				text.append('\\').append(c);
				break;
			// CR and LF are escaped because a reader turns a raw line end inside a literal string
			// into a plain LF.
			case '\r':
				text.append("\\r");
				break;
			case '\n':
				text.append("\\n");
				break;
			default:
				text.append(c);
				break;
			}
		}
		text.append(')');
		write(text.toString());
	}

	private static boolean isLatin1(String value)
	{
		for (int i = 0; i < value.length(); i++)
			if (value.charAt(i) > 0xFF)
				return false;
		return true;
	}

	private static byte[] toLatin1(String value)
	{
		byte[] bytes = new byte[value.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) value.charAt(i);
		return bytes;
	}

	private static byte[] toUtf16(String value)
	{
		// Two bytes for the byte order mark plus two per char; chars outside the BMP are already
		// two surrogate chars, so they take four bytes, high byte first.
		byte[] bytes = new byte[2 + value.length() * 2];
		bytes[0] = (byte) 0xFE;
		bytes[1] = (byte) 0xFF;
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			bytes[2 + i * 2] = (byte) (c >> 8);
			bytes[3 + i * 2] = (byte) c;
		}
		return bytes;
	}

	private InputSource stream;
	private XRefTable xref;
	/**
	 * Null outside an encrypted object's body, so strings are then written in the clear.
	 */
	private EncryptionKeyHolder encryption;
}
