/*
 * Passes its constructor arguments to PropertiesHolderBase unchanged. The two constructors differ
 * only in the reader and handler types they accept.
 */
package com.drarorel.tika.asp.words;

class TableCellPropertiesHolder extends PropertiesHolderBase
{
	
	TableCellPropertiesHolder(BodyReader CellPropertiesReader,
		ParagraphPropertiesChangeReader propsHandler, TableCellPropertiesHandler handler)
	{
		super(CellPropertiesReader, propsHandler, handler);
	}

	TableCellPropertiesHolder(BodyChildParser CellPropertiesReader,
		AnnotationTagHandler propertiesReader, AnnotationHandler properties) 
	{
		super(CellPropertiesReader, propertiesReader, properties);
	}
	
}
