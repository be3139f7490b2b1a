/*
 * Turns a graphic element in the reader's node stream into the shape it holds, or null when none
 * is recognised. The static parse binds a new parser to the reader and calls parseGraphic, which
 * finds the graphicData child. parseGraphicData checks its attributes and then hands the first
 * recognised child to the matching shape reader. For AlternateContent the Choice branch is parsed,
 * and it only yields a content part. Every branch calls the reader's node builder, so all steps
 * advance one shared cursor through the XML.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class GraphicParser
{
	private GraphicParser(final AbstractDocumentReader reader)
	{this.reader = reader;}
	
	private AbstractDocumentReader reader;
	
	static ShapeBase parse(final AbstractDocumentReader reader) throws Exception
	{return new GraphicParser(reader).parseGraphic();}
	
	private ShapeBase parseGraphic() throws Exception
	{
		// The method returns from inside the loop, so only the first graphicData child is parsed
		// and later siblings stay unread; any other child is skipped whole.
		while (reader.getNodeBuilder().moveToNextChild("graphic"))
			switch (knownTags.indexOf(reader.getNodeBuilder().getLocalName()))
			{
				case 0:
					{return parseGraphicData();}
				default:
					{reader.getNodeBuilder().skipElement();}
			}
		return null;
	}
	
	private ShapeBase parseGraphicData() throws Exception
	{
		// Only the "uri" attribute (table index 1) is accepted, and its value is not read; each
		// other attribute raises a warning, but parsing goes on.
		while (reader.getNodeBuilder().moveToNextAttribute())
			switch (knownTags.indexOf(reader.getNodeBuilder().getLocalName()))
			{
				case 1:
					{break;}
				default:
					{
						reader.getNodeBuilder().emitWarning(0x1000000, 2,
								MessageFormatter.format("Tag or attribute with name '{0}' is unexpected.",
										reader.getNodeBuilder().getLocalName()));
					}
			}
		// The case labels are positions in knownTags; for example "pic" is index 4 and goes to
		// PictureShapeReader, while "wsp" and "sp" (7 and 8) share DmlShapeParser.
		while (reader.getNodeBuilder().moveToNextChild("graphicData"))
			switch (knownTags.indexOf(reader.getNodeBuilder().getLocalName()))
			{
				case 2:
				case 3:
					{return GroupShapeReader.parseCanvasGroup(reader);}
				case 4:
					{return PictureShapeReader.readShape(reader);}
				case 5:
					{return ChartShapeReader.readChart(reader);}
				case 6:
					{return RelIdsReader.read(reader);}
				case 7:
				case 8:
					{return DmlShapeParser.parse(reader);}
				case 9:
				case 10:
					{return GroupShapeReader.parseGroup(reader);}
				case 11:
					{return ContentPartReader.readContentPart(reader);}
				case 12:
					{return parseAlternateContent();}
				default:
					{reader.getNodeBuilder().skipElement();}
			}
		return null;
	}
	
	private Shape parseAlternateContent() throws Exception
	{
		Shape shape = null;
		// This loop runs to the end instead of returning, so a later Choice replaces the shape
		// from an earlier one; Fallback children are always skipped.
		while (reader.getNodeBuilder().moveToNextChild("AlternateContent"))
			switch (knownTags.indexOf(reader.getNodeBuilder().getLocalName()))
			{
				case 13:
					{shape = parseChoice();break;}
				case 14:
					{reader.getNodeBuilder().skipElement();break;}
				default:
					{
						reader.getNodeBuilder().getLocalName();
						reader.getNodeBuilder().skipElement();
					}
			}
		return shape;
	}
	
	private Shape parseChoice() throws Exception
	{
		// The parent name is saved first because getLocalName reports the current child once the
		// loop has moved the cursor.
		final String elementName = reader.getNodeBuilder().getLocalName();
		while (reader.getNodeBuilder().moveToNextChild(elementName))
			switch (knownTags.indexOf(reader.getNodeBuilder().getLocalName()))
			{
				case 11:
					{return ContentPartReader.readContentPart(reader);}
				default:
					{
						reader.getNodeBuilder().getLocalName();
						reader.getNodeBuilder().skipElement();
					}
			}
		return null;
	}
	
	/**
	 * Case numbers in the switches index into this list, so inserting or reordering names changes
	 * which branch each tag reaches.
	 */
	private static final KeywordTable knownTags = new KeywordTable
		(
			"graphicData",
			"uri", "lockedCanvas", "wpc",
			"pic", "chart", "relIds",
			"wsp", "sp", "wgp", "grpSp", "contentPart",
			"AlternateContent",
			"Choice", "Fallback"
		);
}
