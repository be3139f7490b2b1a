/*
 * Declares a start hook and an end hook that each receive the document builder.
 */
package tika.words;

abstract class ElementVisitor
{
	abstract void onStart(BaseDocumentBuilder element) throws Exception;


	abstract void onEnd(BaseDocumentBuilder element) throws Exception;
}
