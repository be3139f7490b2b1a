/*
 * Adds nothing to ShapeNode and only gives that node a distinct class.
 */
package com.drarorel.tika.asp.words;

class VmtxTable extends ShapeNode {

}
