/*
 * Pool type for SplayNode, with all behaviour inherited from GenericBase.
 */
package tika.words.internal;

final class SplayNodePool extends GenericBase<SplayNode>
{
}
