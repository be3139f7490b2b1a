/*
 * Declares no members beyond those inherited from ShallowCopyable.
 */
package com.drarorel.tika.asp.words;

class ShapeContextBase extends ShallowCopyable {

}
