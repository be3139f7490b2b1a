package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.StreamWriter;

/**
 * Base for classes that carry a class id and write their properties.
 */
abstract class NamedBase
{
	protected static BinaryAttrValue firstClassId;

	protected static BinaryAttrValue alternateClassId;

	/**
	 * Class ids are parsed once and shared by every subclass.
	 */
	static
	{
		firstClassId = new BinaryAttrValue("00000303-0000-0000-C000-000000000046");

		new BinaryAttrValue("00000304-0000-0000-C000-000000000046");

		alternateClassId = new BinaryAttrValue("79EAC9E0-BAF9-11CE-8C82-00AA004BA90B");
	}

	abstract void writeProperties(StreamWriter s) throws Exception;

	abstract BinaryAttrValue getClassId();
}
