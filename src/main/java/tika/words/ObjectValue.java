/*
 * Wraps a BinaryAttrValue and hands equality, hashing and text form to it, counting objects equal
 * only when both are exactly ObjectValue.
 */
package tika.words;

class ObjectValue extends ValueBase
{
	ObjectValue(tika.words.internal.BinaryAttrValue value)
	{
		// Not null-checked: a null value makes hashCode and toString throw, and equals throw
		// against any other ObjectValue.
		inner = value;
	}

	private boolean sameInner(ObjectValue other)
	{
		boolean ret = this.inner.equals(other.inner);
		return ret;
	}

    @Override
	public boolean equals(Object obj)
	{
        if (tika.words.internal.CollectionUtil.referenceEquals(null, obj))
            return false;

        if (tika.words.internal.CollectionUtil.referenceEquals(this, obj))
			return true;

        if (obj.getClass() != ObjectValue.class)
			return false;

		boolean ret = sameInner((ObjectValue)obj);
		return ret;
	}

    @Override
	public int hashCode()
	{
		int ret;
		ret = this.inner.hashCode();
		return ret;
	}

    @Override
	public String toString()
	{
		String ret;
		ret = this.inner.toString();
		return ret;
	}

	private tika.words.internal.BinaryAttrValue inner;
}
