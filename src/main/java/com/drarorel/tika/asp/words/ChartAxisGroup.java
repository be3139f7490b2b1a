/*
 * Extends ChartAxisPair with a getter for a third ChartAxis, the secondary one.
 */
package com.drarorel.tika.asp.words;

interface ChartAxisGroup extends ChartAxisPair {
	ChartAxis getSecondaryAxis();
}
