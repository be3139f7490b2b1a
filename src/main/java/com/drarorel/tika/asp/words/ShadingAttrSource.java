/*
 * Looks up an inherited shading attribute by int key.
 */
package com.drarorel.tika.asp.words;

interface ShadingAttrSource
{
    Object fetchInheritedShadingAttr(int key);
}
