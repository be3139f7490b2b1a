/*
 * Holds font metrics read from a binary header. read consumes thirteen 32-bit values in a fixed
 * order. It keeps the flags, style id, weight, three ratios and the version, and skips the rest.
 * The defaults apply only to a header built without read, and each hasBit method tests one flag
 * bit.
 */
package com.drarorel.tika.asp.words.internal;

final class FontHeader
{
	private long flags;
	private int styleId = 0;
	private int weight = 0;
	private float ascentRatio = 1 / 6.0f;
	private float descentRatio = 1 / 6.0f;
	private float slantRatio = 1.03f;
	private int version = 1;

					/* 静态方法 */
	public static FontHeader read(BinaryReader source)
		throws Exception
	{
		FontHeader header = new FontHeader();
		source.readInt32(); // 跳过未使用的字段
		// Masked to unsigned 32 bits, so a value with the high bit set becomes a large positive
		// long rather than a negative one.
		header.flags = 0xFFFFFFFFL & (long)source.readInt32();
		source.readInt32();
		header.styleId = source.readInt32();
		header.weight = source.readInt32();
		source.readInt32();
		source.readInt32();

		Float.intBitsToFloat(source.readInt32());
		source.readInt32();

		// The three ratios are stored as raw float bits.
		header.ascentRatio = Float.intBitsToFloat(source.readInt32());
		header.descentRatio = Float.intBitsToFloat(source.readInt32());
		header.slantRatio = Float.intBitsToFloat(source.readInt32());
		header.version = source.readInt32();
		return header;
	}

					/* 属性获取 */
	public final int getStyleId()
		{ return styleId; }
	public final int getWeight()
		{ return weight; }

	public final float getAscentRatio()
		{ return ascentRatio; }
	public final float getDescentRatio()
		{ return descentRatio; }
	public final float getSlantRatio()
		{ return slantRatio; }
	public final int getVersion()
		{ return version; }

	public final boolean hasBit0()
		{ return (flags & 0x00000001) != 0; }
	public final boolean hasBit1()
		{ return (flags & 0x00000002) != 0; }

	public final boolean hasBit12()
		{ return (flags & 0x00001000) != 0; }
	public final boolean hasBit13()
		{ return (flags & 0x00002000) != 0; }

	public final boolean hasBit14()
		{ return (flags & 0x00004000) != 0; }
}
