package tika.words;

/**
* Transforms document bytes and returns the result.
**/
interface DocumentTransform
{
	/**
	 * The result comes back as the return value, and any failure surfaces as a checked Exception.
	 */
	public abstract byte[] transform(byte[] source, Document documentType, Dimensions options, int tempMode) throws Exception;
}
