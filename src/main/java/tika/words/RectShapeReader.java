/*
 * Reads a rect drawing element into a Shape and appends it to the given node. Like
 * PathShapeReader, it first reads attributes into a PropertySource, applies graphic properties to
 * the shape, then reads child elements, and finally applies the gathered properties to the shape
 * attributes. Unlike the path reader, it sets no scale and does no style lookup or shape
 * finishing.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

final class RectShapeReader
{
	static void read(OdtReader reader, CompositeNode node, PropertyCollection2 runProperties) throws Exception
	{
		Shape shape;
		PropertySource shapeProps;
		
		reader.setInDrawing(true);
		
		shape = new Shape(reader.getDocument());
		if (runProperties != null)
			runProperties.apply(shape.getRunAttrs());
		shapeProps = new PropertySource();
		shapeProps.setProperty(4155, 1);
    
		readRectAttributes(reader, shapeProps);
		ShapeBuilder2.applyGraphicProps(reader, shape.getShapeAttrs());
    
		readAttributesOf(reader, "rect", shape, shapeProps); //$NON-NLS-1$
    
		shapeProps.apply(shape.getShapeAttrs());
		node.appendChild(shape);
		reader.setInDrawing(false);
	}

	private static void readAttributesOf(OdtReader reader, String elementName, Shape shape, PropertySource shapeProps) throws Exception
	{
		ElementReader xmlReader = reader.getXmlReader();
    
		while (xmlReader.isInElement(elementName, 7))
		{
			if (OdtReader.parseShapeElement(reader, shape))
				continue;
    
			if (reader.parseDescTitle(shapeProps))
				continue;
			else if (OdtReader.parseImageShape(reader, shape))
				continue;
			else if (!OdtReader.isIgnoredElement(xmlReader.getLocalName()))
				continue;
			else
				reader.warnUnsupportedNode(1, true, elementName);
		}
    
		// A lone empty paragraph left by the children is dropped, so the shape ends with no
		// children rather than one empty paragraph.
		removeEmptyParagraph(shape);
	}

	
	private static void removeEmptyParagraph(Shape shape)
	{
		NodeCollection childNodes = shape.getChildNodes();
		// Only the exact one-child case is checked; a shape with two empty paragraphs, or with one
		// paragraph holding anything, keeps its children.
		if (childNodes.getCount() == 1)
		{
			Paragraph paragraph = CollectionUtil.cast(childNodes.get(0), Paragraph.class);
    
			if (paragraph != null && !paragraph.hasChildNodes())
				shape.getChildNodes().clear();
		}
	}

	
	private static void readRectAttributes(OdtReader reader, PropertySource shapeProps)
	{
		// The style name is cleared so that no name from an earlier element carries into this
		// rect.
		reader.setStyleName(null);
    
		ElementReader xmlReader = reader.getXmlReader();
    
		reader.processChildren(xmlReader, shapeProps, "rect"); //$NON-NLS-1$
    
		while (xmlReader.moveNext())
		{
			if (reader.parseFrameAttr(reader, shapeProps, "rect")) //$NON-NLS-1$
				continue;
	        
			// Attributes not taken by parseFrameAttr are matched against the table. The
			// corner-radius, rx and ry attributes are reported as unsupported, and any other name
			// falls to default and is reported as unexpected.
			switch (rectAttributeNames.indexOf(xmlReader.getLocalName()))
			{
			case 0: //  corner-radius
			case 1: //  rx
			case 2: //  ry
				reader.warnUnsupportedNode(256, false, "rect"); //$NON-NLS-1$
				break;
			default:
				reader.warnUnexpectedTag("rect", xmlReader.getLocalName()); //$NON-NLS-1$
				break;
			}
		}
	}
    
	private static final KeywordTable rectAttributeNames = new KeywordTable("corner-radius", "rx", "ry"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
}
