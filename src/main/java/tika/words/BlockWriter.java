/*
 * Two hooks taking the builder: write, and end, which AbstractMathHandler.finish calls.
 */
package tika.words;

abstract class BlockWriter
{
	abstract void write(BaseDocumentBuilder writer) throws Exception;

	abstract void end(BaseDocumentBuilder writer) throws Exception;
}
