/*
 * Keeps a small per-thread cache of charset decoders and encoders so callers can reuse them
 * instead of building a new one per call. Each thread gets its own array of up to 12 entries held
 * in most-recently-used order. A lookup either finds a coder for the requested charset and moves
 * it to the front, or creates one and puts it in the last slot, pushing out the least recently
 * used entry. The returned coder is reset before use, but it is still shared by later calls on the
 * same thread, so a caller must finish with one before asking again for the same charset.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class CharsetCoders 
{

	/**
	 * Holds one array per thread, so threads never see each other's entries; subclasses only
	 * decide how to build an item for a key and when an item fits a key.
	 */
	static abstract class ObjectPool
	{
		private ThreadLocal pool;
		private final int capacity;
		
		ObjectPool(int capacity)
		{
			this.pool = new ThreadLocal();
			this.capacity = capacity;
		}
		
		abstract Object create(Object key);
		
		abstract boolean matches(Object item, Object key);
		
		/**
		 * Shifts the entries before index one slot to the right and puts the chosen item first,
		 * e.g. [A, B, C] with index 2 becomes [C, A, B].
		 */
		private static void moveToFront(Object[] items, int index)
		{
			Object item = items[index];
			while (index > 0)
			{
				items[index] = items[index - 1];
				index--;
			}
			items[0] = item;
		}
		
		final Object acquire(Object key)
		{
			Object[] items;
			// The first call on a thread allocates that thread's array and goes straight to
			// creating an item, because the new array holds only nulls.
			if ((items = (Object[]) this.pool.get()) == null)
			{
				items = new Object[this.capacity];
				this.pool.set(items);
			}
			else
			{
				for (int i = 0; i < items.length; i++)
				{
					Object item;
					if ((item = items[i]) != null && this.matches(item, key))
					{
						if (i > 0)
						{
							moveToFront(items, i);
						}
						return item;
					}
				}
			}
			// the least recently used slot is replaced
			Object created = this.create(key);
			// The last slot holds the least recently used entry, or null while the array is not
			// yet full, so it is overwritten and the new item is then moved to the front.
			items[items.length - 1] = created;
			moveToFront(items, items.length - 1);
			return created;
		}
	}
	
	private static ObjectPool decoders;
	
	public static CharsetDecoder decoderFor(Object key)
	{
		CharsetDecoder decoder;
		(decoder = (CharsetDecoder)decoders.acquire(key)).reset();
		return decoder;
	}
	
	private static ObjectPool encoders;
	
	public static CharsetEncoder encoderFor(Object key)
	{
		CharsetEncoder encoder;
		(encoder = (CharsetEncoder)encoders.acquire(key)).reset();
		return encoder;
	}
	
	static
	{
		decoders = new CharsetCoders.ObjectPool(12)
		{
			private static boolean afterDisabled = !CharsetCoders.class.desiredAssertionStatus();
			
			@Override
			final boolean matches(Object item, Object key)
			{
				// A String key is compared with the charset's canonical name only, so an alias
				// does not match and creates another entry.
				if (key instanceof String)
				{
					return ((CharsetDecoder)item).charset().name().equals(key);
				}
				if (key instanceof Charset)
				{
					return ((CharsetDecoder)item).charset().equals(key);
				}
				return false;
			}
			
			@Override
			final Object create(Object key)
			{
				if (key instanceof String)
				{
					return Charset.forName((String)key).newDecoder();
				}
				else if (key instanceof Charset)
				{
					return ((Charset)key).newDecoder();
				}
				else
				{
					// When assertions are enabled for CharsetCoders, a key that is neither a
					// String nor a Charset throws AssertionError; otherwise null is returned and
					// stored in the pool.
					if (!afterDisabled)
					{
						throw new AssertionError();
					}
					return null;
				}
			}
		};
		encoders = new CharsetCoders.ObjectPool(12)
		{
			private static boolean afterDisabled = !CharsetCoders.class.desiredAssertionStatus();
			
			@Override
			final boolean matches(Object item, Object key)
			{
				if (key instanceof String)
				{
					return ((CharsetEncoder)item).charset().name().equals(key);
				}
				else if (key instanceof Charset)
				{
					return ((CharsetEncoder)item).charset().equals(key);
				}
				return false;
			}
			
			@Override
			final Object create(Object key)
			{
				if (key instanceof String)
				{
					return Charset.forName((String) key).newEncoder();
				}
				else if (key instanceof Charset)
				{
					return ((Charset)key).newEncoder();
				}
				else
				{
					if (!afterDisabled)
					{
						throw new AssertionError();
					}
					return null;
				}
			}
		};
	}
}
