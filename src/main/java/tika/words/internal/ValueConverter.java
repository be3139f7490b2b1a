package tika.words.internal;

/** Converts a JSON simple value to an object. */
abstract class ValueConverter
{
	/**
	 * Converts a JSON node content to an object.
	 * 
	 * @param node A JSON node.
	 * @param type Object type required to construct
	 * @return Converted object.
	 */
	public abstract Object convert(JsonNode node, Class type);
}
