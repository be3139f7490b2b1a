package tika.words;

/**
 * An attribute value that may be inherited and can be deep-cloned.
 */
interface ComplexAttribute {
    /**
     * deepCloneComplexAttr returns the same interface type, so clones stay ComplexAttribute.
     */
    boolean isInheritedComplexAttr();
    ComplexAttribute deepCloneComplexAttr();
}
