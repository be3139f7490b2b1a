/*
 * Holds two 32-bit words, high and low, given directly or read as consecutive 32-bit values from a
 * byte array at startIndex and startIndex + 4. Two static tables, filled together by register, map
 * single high-word bit values to one-byte category codes and back. getCategory looks up the whole
 * high word, while withFlag ORs the bit registered for a category into a new instance; equality
 * and hashing cover both words.
 */
package tika.words.internal;

public final class CodepointFlags
{
	/**
	 * Both tables must be created before the static block below, since static initializers run in
	 * text order and register writes into them.
	 */
	private static CodepointTable flagTable = new CodepointTable();
	private static CanvasWrapper flagMap = new CanvasWrapper();

    public static CodepointFlags ZERO = new CodepointFlags(0, 0);

    static 
    {
        register(0x1,		(byte) 0x00);
        register(0x2,		(byte) 0xEE);
        register(0x4,		(byte) 0xCC);
        register(0x8,		(byte) 0xA1);
        register(0x10,		(byte) 0xA2);
        register(0x20,		(byte) 0xB1);
        register(0x40,		(byte) 0xB2);
        register(0x80,		(byte) 0xBA);
        register(0x100,		(byte) 0xA3);
        register(0x10000,	(byte) 0xDE);
        register(0x20000,	(byte) 0x80);
        register(0x40000,	(byte) 0x86);
        register(0x80000,	(byte) 0x81);
        register(0x100000,	(byte) 0x88);
        register(0x200000,	(byte) 0x82);
        register(0x20000000,(byte) 0x4d);
        register(0x40000000,(byte) 0xff);
        register(0x80000000,(byte) 0x02);
    }

    private int high;
    private int low; 

    public CodepointFlags(int high, int low)
    {
    	this.high = high;
    	this.low = low;
    }
    
    public CodepointFlags(byte[] data, int startIndex)
    {
        this.high = CollectionUtil.readInt32(data, startIndex);
        this.low = CollectionUtil.readInt32(data, startIndex + 4);
    }

    public final int getHigh()
    {
        return high;
    }
    
    public final int getLow()
    {
        return low;
    }
    
    public final boolean isSignBitSet()
    {
        return CollectionUtil.hasFlag(high, Integer.MIN_VALUE);
    }

    public final byte getCategory()
    {
    	// Only an exact key matches: high 0x8 gives 0xA1, but 0x18 (0x8 | 0x10) is not a key and
    	// falls back to 0x01.
    	if (flagTable.containsKey(high))
		{
			return flagTable.get(high);
		}
		return 0x01;
    }

    public final CodepointFlags withFlag(byte category)
    {
    	if (!flagMap.containsKey(category))
		{
			return this;
		}
		
    	int flag = flagMap.get(category);
    	// The masks keep every bit, so the new high is high | flag; for high 0x8 and category 0xA2
    	// (flag 0x10) it becomes 0x18, with low unchanged.
    	return new CodepointFlags((int) (((long) high & 0xFFFFFFFF) | ((long) flag & 0xFFFFFFFF)), low);
    }

    private boolean equalsFields(CodepointFlags other)
    {
    	if (high == other.high && low == other.low)
		{
			return true;
		}
		return false;
    }

    @Override
    public final boolean equals(Object obj)
    {
    	if (CollectionUtil.referenceEquals(null, obj))
        {
            return false;
        }
        if (CollectionUtil.referenceEquals(this, obj))
        {
            return true;
        }
        if (obj.getClass() != getClass())
        {
            return false;
        }
        return equalsFields((CodepointFlags) obj);
    }
    
    @Override
    public final int hashCode()
	{
		return ((int)(long) high * 397) ^ (int)(long) (low);
	}

	private static void register(int flag, byte category)
    {
        flagTable.put(flag, category);
        flagMap.put(category, flag);
    }
}
