/*
 * Holds a 64-bit set of flags as two ints and converts between single bits of the low half and
 * byte codes, using a fixed two-way table filled once at class load.
 */
package com.drarorel.tika.asp.words.internal;

public final class FlagSet
{
	public static FlagSet ZERO;
	private static IntMap byteTable = new IntMap();
	private static IntMap bitTable = new IntMap();
	private int low;
	private int high;

	static {
		FlagSet.ZERO = new FlagSet(0, 0);
		// register stores each pair in both directions, so a bit maps to its byte and that byte
		// maps back to the bit.
		register(1, (byte)0);
		register(2, (byte)238);
		register(4, (byte)204);
		register(8, (byte)161);
		register(16, (byte)162);
		register(32, (byte)177);
		register(64, (byte)178);
		register(128, (byte)186);
		register(256, (byte)163);
		register(65536, (byte)222);
		register(131072, (byte)128);
		register(262144, (byte)134);
		register(524288, (byte)129);
		register(1048576, (byte)136);
		register(2097152, (byte)130);
		register(536870912, (byte)77);
		register(1073741824, (byte)255);
		register(Integer.MIN_VALUE, (byte)2);
	}

	public FlagSet(final int low, final int high) {
		this.low = low;
		this.high = high;
	}

	/**
	 * Low comes from bytes n to n+3 and high from bytes n+4 to n+7.
	 */
	public FlagSet(final byte[] array, final int n) {
		this.low = NodeUtils.readInt(array, n);
		this.high = NodeUtils.readInt(array, n + 4);
	}

	public final int getLow() {
		return this.low;
	}

	public final int getHigh() {
		return this.high;
	}

	public final boolean isHighBitSet() {
		// Tests bit 31 of low only; the high field plays no part.
		return NodeUtils.allBitsSet(this.low, Integer.MIN_VALUE);
	}

	public final byte getFlagValue() {
		// The lookup needs low to equal one registered bit exactly; a mix such as 3, or 0, is
		// absent and yields 1.
		return FlagSet.byteTable.containsKey(this.low) ? (byte) FlagSet.byteTable.get(this.low) : 1;
	}

	public final FlagSet withFlag(final byte b) {
		if (!FlagSet.bitTable.containsKey(b)) {
			return this;
		}
		final int indexOf = FlagSet.bitTable.get(b);
		// ORs the registered bit into low and keeps high; the long masks give the same bits as a
		// plain int OR. An unregistered byte returns this unchanged.
		return new FlagSet((int)(this.low & 0xFFFFFFFFL | indexOf & 0xFFFFFFFFL), this.high);
	}

	private boolean sameAs(final FlagSet flagSet) {
		return this.low == flagSet.low && this.high == flagSet.high;
	}

	@Override
	public final boolean equals(final Object o) {
		return !NodeUtils.referenceEquals(null, o) && (NodeUtils.referenceEquals(this, o) || (o.getClass() == this.getClass() && this.sameAs((FlagSet)o)));
	}

	@Override
	public final int hashCode() {
		return this.low * 397 ^ this.high;
	}

	private static void register(final int n, final byte b) {
		FlagSet.byteTable.put(n, b);
		FlagSet.bitTable.put(b, n);
	}
}
