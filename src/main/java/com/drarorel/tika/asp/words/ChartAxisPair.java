/*
 * Declares two ChartAxis getters: a primary axis and a value axis.
 */
package com.drarorel.tika.asp.words;

interface ChartAxisPair {
	ChartAxis getPrimaryAxis();

	ChartAxis getValueAxis();
}
