/*
 * Declares getter and setter pairs for a fill FormatSource, a LineFormat and a StyleProperties
 * shape style.
 */
package com.drarorel.tika.asp.words;

interface HeaderFooterHolder {
	FormatSource getFillFormat();

	void setFillFormat(FormatSource value);

	LineFormat getLineFormat();

	void setLineFormat(LineFormat format);

	StyleProperties getShapeStyle();

	void setShapeStyle(StyleProperties options);
}
