/*
 * Turns series data into a drawable object and may throw.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;

interface ResourceResolver {

	Drawable resolve(SeriesData series) throws Exception;
}
