/*
 * Declares an inherited-flag query and a deep clone returning another ComplexAttributeHolder.
 */
package com.drarorel.tika.asp.words;

interface ComplexAttributeHolder {
	boolean isInheritedComplexAttr();

	ComplexAttributeHolder deepCloneComplexAttr();
}
