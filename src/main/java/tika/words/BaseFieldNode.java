/*
 * Abstract node type whose subclasses compute an integer and a satisfied check.
 */
package tika.words;

abstract class BaseFieldNode extends IdentifiedNode {
	BaseFieldNode(int fieldKind) {
		super(0);
	}

	abstract int computeValue() throws Exception;

	abstract boolean isSatisfied() throws Exception;
}
