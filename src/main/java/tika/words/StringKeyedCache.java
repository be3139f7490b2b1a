/*
 * Hands out one IntCodeMap per key, creating and storing an empty one on the first request so
 * later calls get the same instance.
 */
package tika.words;

import tika.words.internal.ExtensionList;
import tika.words.internal.IntCodeMap;

final class StringKeyedCache 
{
	final IntCodeMap getOrCreate(String key)
	{
		IntCodeMap codeMap = map.get(key);
		if(codeMap == null)
		{
			codeMap = new IntCodeMap();
			map.set(key, codeMap);
		}
		return codeMap;
	}

	private ExtensionList<IntCodeMap> map = new ExtensionList<>();
}
