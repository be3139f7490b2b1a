/*
 * Writes the values of one TIFF field through ByteOrderWriter's methods, which follow the stream's
 * byte order. The field's type code decides which Java array type the value must be.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteOrder;

/**
 * Used to write values encoded in TIFF fields.
 */
public final class TiffValueWriter extends ByteOrderWriter
{

	/**
	 * The constructor for TiffValueWriter
	 *
	 * @param bo the byte order of the stream
	 * @param stream the stream to write to
	 */
	public TiffValueWriter(ByteOrder bo, InputSource stream)
			throws Exception
	{
		super(bo, stream);
	}

	/**
	 * Method writeValue
	 *
	 * @param info the field whose values are written
	 */
	public final void writeValue(RunInfo info) throws Exception
	{
		final Object ob;
		final int size = info.getCount();
		// A field with no value writes nothing; a value of the wrong array type for its code
		// throws ClassCastException.
		if ((ob = info.getValue()) == null)
		{
			return;
		}

		switch (info.getType())
		{
		case 1:
		case 6:
		case 7:   // byte/signed byte/undefined
			byte[] bv = (byte[]) ob;
			writeBytes(bv);
			break;
		case 2: // ascii (string)
			// Each string is written as the low byte of each char plus a 0 terminator, and the
			// count says how many strings.
			String[] sv = (String[]) ob;
			for (int i = 0; i < size; i++)
			{
				final String v = sv[i];
				final int len = v.length();
				for (int j = 0; j < len; j++)
					writeByte((byte) v.charAt(j));
				writeByte((byte) 0);
			}
			break;
		case 3: // short
			// The short, signed short, signed long, float and double cases write the whole array
			// and ignore the count.
			char[] cv = (char[]) ob;
			writeChars(cv, 0, cv.length);
			break;
		case 4: // long
			// Unsigned 32-bit values are held in longs; the cast keeps the low 32 bits, so
			// 4294967295 is written as the same four bytes as -1.
			long[] uv = (long[]) ob;
			for (int i = 0; i < size; i++)
			{
				writeInt((int) uv[i]);
			}
			break;
		case 5: // rational
			long[][] lv = (long[][]) ob;
			for (int i = 0; i < size; i++)
			{
				final long n = lv[i][0];
				final long d = lv[i][1];
				writeInt((int) n);
				writeInt((int) d);
			}
			break;
		case 8: // signed short
			short[] shv = (short[]) ob;
			writeShorts(shv, 0, shv.length);
			break;
		case 9: // signed long
			int[] iv = (int[]) ob;
			writeInts(iv, 0, iv.length);
			break;
		case 10: // signed rational
			int[][] siv = (int[][]) ob;
			for (int i = 0; i < size; i++)
			{
				final int n = siv[i][0];
				final int d = siv[i][1];
				writeInt(n);
				writeInt(d);
			}
			break;
		case 11: // float
			float[] fv = (float[]) ob;
			writeFloats(fv, 0, fv.length);
			break;
		case 12: // double
			double[] dv = (double[]) ob;
			writeDoubles(dv, 0, dv.length);
			break;
		case 13: // ifd
			// An ifd field writes one zero int whatever its value.
			writeInt(0);
			break;
		default:
			break;
		}
	}
}
