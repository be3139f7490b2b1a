/*
 * Declares attributes with expand and collapse operations, each taking another attribute of this
 * kind.
 */
package com.drarorel.tika.asp.words;

interface IExpandableAttr extends ComplexAttributeHolder
{
    IExpandableAttr expand(IExpandableAttr attr);

    void collapse(IExpandableAttr attr);
}
