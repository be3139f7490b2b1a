package gti.cn.tika.words.net.System.Data;

/**
 * Plain int constants rather than an enum, because a column's mapping is stored and returned as an
 * int.
 */
public class MappingType {

	/**
	 * The DataColumn is mapped to an XML element.
	 */
	public static final int ELEMENT = 1;

	/**
	 * The DataColumn is mapped to an XML attribute.
	 */
	public static final int ATTRIBUTE = 2;

	/**
	 * The DataColumn is mapped to an XML text node.
	 */
	public static final int SIMPLE_CONTENT = 3;

	/**
	 * The DataColumn is not mapped.
	 */
	public static final int HIDDEN = 4;

}
