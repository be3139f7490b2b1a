/*
 * One hook, write, for emitting a block through the given builder.
 */
package tika.words;

abstract class BlockReader
{
	abstract void write(BaseDocumentBuilder writer) throws Exception;
}
