/*
 * Empty abstract subclass of Selector2; it adds no members of its own.
 */
package tika.words;

abstract class AbstractTokenBase extends Selector2 {    
}
