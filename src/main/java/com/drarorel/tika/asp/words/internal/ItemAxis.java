/*
 * Implementations turn an ItemSpec into a length along one direction, and may throw.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One axis of an ItemFormat: the extent of a spec along it.
 */
interface ItemAxis {

	double measure(ItemSpec spec) throws Exception;
}
