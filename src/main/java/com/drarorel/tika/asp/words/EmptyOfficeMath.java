/*
 * Builds the math object with a null parent and a DefaultMathObject, so it has no owning document.
 */
package com.drarorel.tika.asp.words;

/**
 * A math object of no kind (type 0), outside any document and without children: the source of a
 * math layout element that only shows text.
 */
final class EmptyOfficeMath extends OfficeMath
{
	EmptyOfficeMath()
	{
		super(null, new DefaultMathObject());
	}
}
