/*
 * Declares a getter and setter for an EndMarkerMap of DrawingElement extensions.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

interface ExtensionsHolder {
	EndMarkerMap<DrawingElement> getExtensions();

	void setExtensions(EndMarkerMap<DrawingElement> extensions);
}
