/*
 * NodeBase typed for ScanRegion elements, adding no members of its own.
 */
package com.drarorel.tika.asp.words.internal;

final class ScanRegionList extends NodeBase<ScanRegion> {
}
