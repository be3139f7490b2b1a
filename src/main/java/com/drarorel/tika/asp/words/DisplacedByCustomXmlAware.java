/*
 * Declares an int getter and setter pair for a displaced-by-custom-XML value.
 */
package com.drarorel.tika.asp.words;

interface DisplacedByCustomXmlAware {
	int getDisplacedByCustomXml();

	void setDisplacedByCustomXml(int value);
}
