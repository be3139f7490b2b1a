/*
 * Pairs a reference count and an attribute set with the pooling visitor that owns them.
 */
package tika.words;

final class ComplexAttrRef {
	int refCount;
	FillSource attributes;
	private AttributePoolingVisitor owner;

	ComplexAttrRef(AttributePoolingVisitor owner) {
		this.owner = owner;
	}

	final AttributePoolingVisitor getOwner() {
		return owner;
	}
}
