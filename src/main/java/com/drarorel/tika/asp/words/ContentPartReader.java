/*
 * Reads a contentPart element into a new Shape whose shape data is a ContentPartShape. The shape
 * is pushed on the source's node stack while its properties are read and popped afterwards.
 * readContentPartProperties resolves the referenced part and maps each internal relationship id of
 * that part to its resolved file handle before walking the element's children.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.Relationship;
import com.drarorel.tika.asp.words.internal.PartHandle;

final class ContentPartReader extends ShapeXmlHelper
{
	static Shape readContentPart(AbstractDocumentReader source) throws Exception
	{
		// Returns null for any other element, leaving the reader where it was.
		if (!"contentPart".equals(source.getNodeBuilder().getLocalName()))
			return null;
		
		Shape part;
		part = new Shape(source.getDocument(), (byte) 0);
		
		source.pushCompositeNode(part);
		part.setShapeData(readContentPartProperties(source));
		source.popNodeOfType(NodeType.SHAPE);
		
		return part;
	}
	
	private static ContentPartShape readContentPartProperties(AbstractDocumentReader source) throws Exception
	{
		ContentPartShape part;
		part = new ContentPartShape();
		
		XmlReader reader;
		reader = source.getNodeBuilder();
		
		PartHandle handle;
		DocumentCompliance relationships;
		Relationship relationship;
		relationships = source.getImportSettings();
		
		part.setBlackWhiteMode(ValueParser.parseBlackWhiteMode(reader.getAttribute("bwMode", "auto")));
		part.setPart(source.findFile(source.resolveName(reader.getAttribute("id", ""))));
		
		for (Relationship value : part.getPart().getRelationships())
		{
			relationship = value;
			
			// External relationships point outside the package, so they get no handle.
			if (relationship.isExternal())
				continue;
			
			handle = source.findFile(part.getPart().resolveTarget(relationship));
			part.getRelatedParts().put(relationship.getId(), handle);
		}
		
		reader.moveToContent();
		String localName;
		localName = reader.getLocalName();
		
		while (reader.moveToNextChild(localName))
		{
			switch (CHILD_NAMES.indexOf(reader.getLocalName()))
			{
			case 0:
				// The non-visual properties object is created on first use and reused if
				// nvContentPartPr repeats.
				if (part.getDetail() == null)
					part.setDetail(new ContentPartNonVisualProps());
				
				ShapeXmlReader.readNonVisualProperties(part.getDetail(), source);
				break;
			
			case 1:
				part.setTransform(XfrmParser.parseTransform(reader, relationships));
				break;
			
			case 2:
				part.setExtensions(DrawingElementReader.read(source));
				break;
			
			// nvPr directly under the element is reported with unexpectedTagError, other unknown
			// names with unexpectedAttributeError.
			case 3:
				unexpectedTagError(reader);
				break;
			
			default:
				unexpectedAttributeError(reader);
			}
		}
		
		return part;
	}
	
	private static final KeywordTable CHILD_NAMES;
	
	static
	{
		CHILD_NAMES = new KeywordTable("nvContentPartPr", "xfrm", "extLst", "nvPr");
	}
}
