/*
 * Declares a package-private final subclass of GenericBase over ShapeState that adds no members of
 * its own.
 */
package tika.words.internal;

final class JsonItemList extends GenericBase<ShapeState>
{
}
