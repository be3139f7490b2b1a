/*
 * Pairs two ItemAxis objects so that one spec can be measured in both width and height.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The format of an ItemSpec: the horizontal axis measures its width, the vertical its height.
 */
interface ItemFormat {

	ItemAxis getHorizontalAxis();

	ItemAxis getVerticalAxis();
}
