package tika.words;

/**
* Provides access to fields in a document.
**/
interface FieldResolver3
{
	/**
	 * resolve and update may throw. getRaw does not, and it returns an untyped Object.
	 */
	public abstract ResultValue resolve(Field field) throws Exception;
	public abstract Object getRaw(Field field);
	public abstract void update(Field field) throws Exception;
}
