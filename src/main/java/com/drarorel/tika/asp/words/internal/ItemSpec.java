/*
 * A laid-out block exposes only its format; all measuring goes through that format's axes.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A block of a section source as ValueFactory lays it out: its format measures it along each axis.
 */
interface ItemSpec {

	ItemFormat getFormat();
}
