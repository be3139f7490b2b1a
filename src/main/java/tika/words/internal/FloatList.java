/*
 * Keeps floats in a growable array plus a separate count of live slots. add and insert grow the
 * array through ensureCapacity and setCapacity, which copies the live prefix into a new array;
 * reads are range-checked against the count, not the array length.
 */
package tika.words.internal;

public class FloatList
{
	private int size;

    private float[] values;

    private static float[] EMPTY = new float[0];

    /**
     * The private constructor always allocates 16 slots, so the first 16 adds do not reallocate.
     */
    public static FloatList withCapacity()
    {
    	return new FloatList(16);
    }

    public FloatList()
    {
        values = EMPTY;
    }
    
    private FloatList(int capacity)
    {
        CollectionUtil.checkNonNegative(16, "capacity");

        values = new float[16];
    }

    public final void add(float value)
    {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    private void checkIndex(int index)
    {
        CollectionUtil.checkRange(index, 0, size - 1, "index");
    }

    private void checkInsertIndex(int index)
    {
        // Unlike checkIndex, the count itself is allowed here so that insert can append at the
        // end.
        CollectionUtil.checkRange(index, 0, size, "index");
    }

    private void ensureCapacity(int min)
    {
        if (values.length >= min)
        {
            return;
        }

        // Growth starts at 4 from the shared empty array, then doubles; with 8 slots,
        // ensureCapacity(9) gives 16, and min wins only when it is larger.
        int capacity = values.length == 0 ? 4 : values.length << 1;
        if (capacity < min)
        {
            capacity = min;
        }

        // If the set capacity is less than the current size, then an
        // exception will be thrown.
        this.setCapacity(capacity);
    }

    public final void insert(int index, float val)
    {
        checkInsertIndex(index);
        ensureCapacity(size + 1);
        // Capacity is ensured first so the shifted tail fits; inserting x at 1 into [a, b, c]
        // moves b and c to slots 2 and 3 before x is written.
        if (index < size)
        {
            ArrayUtil2.arrayCopy(values, index, values, index + 1, size - index);
        }
        values[index] = val;
        size++;
    }

    private void setCapacity(int value)
    {
        if (value == values.length)
        {
            return;
        }

        CollectionUtil.checkNonNegative(value, "value");

        // Shrinking below the count would drop live elements, so it is rejected.
        if (value < size)
        {
            throw new IllegalArgumentException("The specified capacity is less than the current size.\r\nParameter name: value");
        }

        if (value > 0)
        {
            float[] data = new float[value];
            if (size > 0)
            {
                ArrayUtil2.arrayCopy(values, 0, data, 0, size);
            }

            values = data;
        } else
        {
            values = EMPTY;
        }
    }

    public final int getCount()
    {
        return size;
    }

    public final float get(int index)
    {
        checkIndex(index);

        return values[index];
    }

    @Override
    public String toString()
    {
    	StringBuilder str = new StringBuilder();
    	
    	for (int i = 0; i < size; i++)
    	{
    		if (i != 0)
    		{
            	CollectionUtil.appendText(str, " ");
    		}
    		
    		str.append(values[i]);
    	}
    	
    	return str.toString();
    }

    private boolean contentEquals(FloatList other)
    {
        if (CollectionUtil.referenceEquals(null, other))
        {
            return false;
        }

        if (CollectionUtil.referenceEquals(this, other))
        {
            return true;
        }
        
        if (size != other.size)
        {
            return false;
        }
        
        for (int i = 0; i < size; i++)
        {
            // Comparison uses !=, so a NaN element never equals anything, while 0.0 and -0.0
            // compare equal.
            if (get(i) != (other.get(i)))
            {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (CollectionUtil.referenceEquals(null, obj))
        {
            return false;
        }

        if (CollectionUtil.referenceEquals(this, obj))
        {
            return true;
        }

        // An exact class match is required, so a subclass instance is never equal to a FloatList.
        if (obj.getClass() != FloatList.class)
        {
            return false;
        }

        return contentEquals((FloatList) obj);
    }

    @Override
    public int hashCode()
    {
        int hash = size;
        for (int i = 0; i < size; i++)
        {
            float v = values[i];
            // Both zeros hash to 0, matching contentEquals, which treats them as equal.
            hash = 31 * hash + (v == 0.0f ? 0 : Float.floatToIntBits(v));
        }
        return hash;
    }
}
