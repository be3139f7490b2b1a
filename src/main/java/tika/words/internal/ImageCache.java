package tika.words.internal;

import java.util.HashMap;

/** 
 * Internal cache for images based on the hash of the byte array and crop box
 * @param <T> The type which will be cached
*/
final class ImageCache<T>
{

	/** 
	 * Gets the value for the byte array and crop box, if it exists
	 * @param data image data
	 * @param crop crop box used
	 * @return the converted image
	*/
	public final T get(byte[] data, CropBox crop)
	{
		// The key is only an int hash. Different data/crop pairs that hash alike share one slot,
		// and a later put overwrites the earlier value.
		return store.get(keyOf(data, crop));
	}

	public final T getAt(int i)
	{
		return store.getAt(i);
	}

	/** 
	 * Puts the value into the cache
	 * @param data image data
	 * @param crop crop box used
	 * @param value converted image
	*/
	public final void put(byte[] data, CropBox crop, T value)
	{
		store.set(keyOf(data, crop), value);
	}

	/** 
	 * Gets the key for the byte array and crop box
	 * @param data image data
	 * @param crop crop box used
	 * @return key for the byte array and crop box
	*/
	private int keyOf(byte[] data, CropBox crop)
	{
		return combineKey(hashBytes(data), crop);
	}

	private int hashBytes(byte[] data)
	{
		// byte[] keys use identity, so hashes are memoized per array instance. The content of an
		// array is hashed only once, and entries are never removed.
		if (keyHashes.containsKey(data))
		{
			return keyHashes.get(data);
		}
		else
		{
			int hash = hashBytesValue(data);
			keyHashes.put(data, hash);
			return hash;
		}
	}

	/** 
	 * Calculates the hash of the byte array
	 * @param data image data
	 * @return hash value
	*/
	private static int hashBytesValue(byte[] data)
	{
		return CollectionUtil.toByteKey(data).hashCode();
	}

	/** 
	 * Combines the hash of the byte array with the hash of the crop box
	 * @param dataHash hash of the image data
	 * @param crop crop box used
	 * @return hash of the byte array and crop data
	*/
	private static int combineKey(int dataHash, CropBox crop)
	{
		int hash = dataHash;
		// A crop with no positive side contributes 0, so it produces the same key as no crop.
		hash = hash * 397 ^ (crop != null && crop.hasCrop() ? crop.hashCode() : 0);
		return hash;
	}

	/** 
	 图像的总数
	*/
	public final int getCount()
	{
		return store.getCount();
	}
	private HashMap<byte[], Integer> keyHashes;
	private SparseArray<T> store;

	public ImageCache()
	{
		keyHashes = new HashMap<byte[], Integer>();
		store = new SparseArray<T>();
	}
}
