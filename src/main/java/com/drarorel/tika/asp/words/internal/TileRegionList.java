/*
 * NodeBase typed for TileRegion elements, adding no members of its own.
 */
package com.drarorel.tika.asp.words.internal;

final class TileRegionList extends NodeBase<TileRegion> {
}
