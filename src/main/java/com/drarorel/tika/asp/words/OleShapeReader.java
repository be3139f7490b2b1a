/*
 * Reads three kinds of OLE markup from the current element of the context's XmlReader and turns
 * each into OLE data on a Shape. Each reader first walks the element's attributes. It maps each
 * local name to its position in the shared attributeNames table and switches on that index. It
 * then looks the shape up by its shape id and attaches an OLE object built from a package part, a
 * decoded data string or a resource stream. readOleControl and readOleShape create a shape when
 * none is registered, while readOleObject only updates an existing one.
 */
package com.drarorel.tika.asp.words;

import java.text.MessageFormat;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class OleShapeReader
{
	OleShapeReader()
	{
	}

	/**
	 * Reads a control reference. Unlike the other readers, any attribute besides id, shapeid and
	 * name throws. The control's own XML part decides, through its persistence attribute, how the
	 * OLE data is stored.
	 */
	static Shape readOleControl(VmlReaderContext context)
		throws Exception
	{
		String name = "";
		String shapeId = "";
		String relationshipId = "";
		XmlReader xmlreader = context.getNodeBuilder();
		while (xmlreader.moveToNextAttribute()) 
		{
			String value = xmlreader.getValue();
			switch (attributeNames.indexOf(xmlreader.getLocalName()))
			{
			case 0: // 'id'
				relationshipId = value;
				break;

			case 1: // 'shapeid'
				shapeId = value;
				break;

			case 2: // 'name'
				name = value;
				break;

			default:
				throw new IllegalArgumentException(MessageFormat.format("Specified argument was out of the range of valid values.{0}Parameter name: {1}", new Object[] {
					"\r\n", xmlreader.getLocalName()
				}));
			}
		}
		Object shape;
		// A shape already registered under the shape id is reused; otherwise a new one is created
		// with wrap type 0. Either way the shape index is then set to 201.
		if ((shape = (Shape)context.getShapeByName(shapeId)) == null)
		{
			shape = new Shape(context.getDocument());
			((Shape) (shape)).setWrapType(0);
		}
		((Shape) (shape)).setShapeIndex(201);
		MainDocumentParser parser;
		// The context must be a MainDocumentParser here, otherwise the cast throws
		// ClassCastException. The relationship id from the id attribute is resolved to a part
		// name, and that part is opened as control XML.
		PartHandle controlPart = (parser = (MainDocumentParser)context).findFile(context.resolveName(relationshipId));
		XmlReader controlReader = new XmlReader(controlPart.getStream());
		String persistence = controlReader.getAttribute("persistence", null);
		String classId = controlReader.getAttribute("classid", null);
		// persistence is matched against the same attributeNames table, so only entries 3 to 6 are
		// handled. Any other value, including one equal to an ordinary attribute name such as id,
		// ends in the IllegalStateException below.
		switch (attributeNames.indexOf(persistence)) 
		{
			case 6: // 'persistStreamInit'
				// This persistence form is only reported as a warning; the shape is still
				// returned, with no OLE object attached.
				xmlreader.finishWithWarning(1, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[] {
					xmlreader.getLocalName()
				}));
				break;

			case 3: // 'persistPropertyBag'
				((Shape) (shape)).getOleFormat().setShapeObject(new WorksheetPart(controlPart.getStream(), "application/vnd.ms-office.activeX+xml", name, new ClassId(classId)));
				break;

			case 4: // 'persistStorage'
			case 5: // 'persistStream'
				// The binary data is the target of the control part's rId1 relationship.
				PartHandle binaryPart = parser.findFile(controlPart.getRelationshipTarget("rId1"));
				PackageKeyStream storage;
				// For persistStorage the binary part already is a storage and is opened as one.
				// For persistStream a fresh storage with the control's class id is built, and the
				// binary is added to its root under the fixed stream name.
				if ("persistStorage".equals(persistence))
					storage = new PackageKeyStream(binaryPart.getStream());
				else
					(storage = new PackageKeyStream(new ClassId(classId))).getRoot().addStream("\003OCXDATA", binaryPart.getStream());
				OcxNameProperty nameProperty;
				(nameProperty = new OcxNameProperty(name)).writeToStorage(storage.getRoot());
				ObjectInfoProperty infoProperty;
				(infoProperty = ObjectInfoProperty.createDefault()).writeToStorage(storage.getRoot());
				((Shape) (shape)).getOleFormat().setShapeObject(new OleObjectExtractor(((Shape) (shape)).getId(), storage.getRoot()));
				break;
			
			default:
				throw new IllegalStateException("Invalid persistence value.");
		}
		return ((Shape) (shape));
	}

	/**
	 * Reads an object element. Unknown or unsupported attributes only raise warnings and reading
	 * continues. The object data comes either from an inline Base64 data string or from an image
	 * reference resolved by the context.
	 */
	static Shape readOleShape(VmlReaderContext context)
		throws Exception
	{
		String data = "";
		String name = "";
		String shapeId = "";
		String width = "";
		String height = "";
		String classId = "";
		XmlReader xmlreader = context.getNodeBuilder();
		while (xmlreader.moveToNextAttribute()) 
		{
			String value = xmlreader.getValue();
			switch (attributeNames.indexOf(xmlreader.getLocalName()))
			{
			// id and class are accepted but their values are not used.
			case 0: // 'id'
			case 9: // 'class'
				break;

			case 1: // 'shapeid'
				shapeId = value;
				break;

			case 2: // 'name'
				name = value;
				break;

			case 7: // 'data'
				data = value;
				break;

			case 8: // 'classid'
				classId = value;
				break;

			case 10: // 'w'
				width = value;
				break;

			case 11: // 'h'
				height = value;
				break;

			case 12: // 'align'
				xmlreader.emitWarning(0x10000, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[] {
					xmlreader.getLocalName()
				}));
				break;

			case 13: // 'iPersistPropertyBag'
				xmlreader.emitWarning(0x10000, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[] {
					xmlreader.getLocalName()
				}));
				break;

			case 3: // 'persistPropertyBag'
			case 4: // 'persistStorage'
			case 5: // 'persistStream'
			case 6: // 'persistStreamInit'
			default:
				xmlreader.emitWarning(0x10000, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[] {
					xmlreader.getLocalName()
				}));
				break;
			}
		}
		Shape oleShape;
		// setShapeIndex(201) is applied only to a newly created shape; a reused shape keeps its own value.
		if ((oleShape = (Shape)context.getShapeByName(shapeId)) == null)
		{
			(oleShape = new Shape(context.getDocument())).setShapeIndex(201);
			oleShape.setWrapType(0);
		}
		// w and h are parsed as integer pixels and converted to points; an empty or absent value
		// leaves the shape's size unchanged.
		if (StringUtil2.isNotEmpty(width))
			oleShape.setWidthPoints(ConvertUtil.pixelToPoint(com.drarorel.tika.asp.words.internal.IntParser.parse(width)));
		if (StringUtil2.isNotEmpty(height))
			oleShape.setHeightPoints(ConvertUtil.pixelToPoint(com.drarorel.tika.asp.words.internal.IntParser.parse(height)));
		PackageKeyStream storage = null;
		Object decoded;
		// The prefix is matched case-sensitively and is exactly 36 characters long, so
		// substring(36) leaves just the Base64 payload; "DATA:application/x-oleobject;BASE64,AAAA"
		// yields "AAAA".
		if (data.startsWith("DATA:application/x-oleobject;BASE64,"))
		{
			decoded = NodeUtils.decodeBase64(data.substring(36));
			// A leading "CLSID:" of 6 characters is dropped, so "CLSID:abc" becomes "abc". An
			// empty class id falls back to ClassId.EMPTY instead of being parsed.
			if (classId.startsWith("CLSID:"))
				classId = classId.substring(6);
			ClassId clsid;
			if (StringUtil2.isNotEmpty(classId))
				clsid = new ClassId(classId);
			else
				clsid = ClassId.EMPTY;
			(storage = new PackageKeyStream(new CompoundFile(clsid))).getRoot().addStream("\003OCXDATA", new ByteBuffer2(((byte []) (decoded))));
		}
		else
		{
			byte binary[];
			// Any other data value is treated as an image reference. If the context returns no
			// bytes, storage stays null and the shape is returned without an OLE object.
			if ((binary = context.getImageBytes(data)) != null)
				storage = new PackageKeyStream(new ByteBuffer2(binary));
		}
		if (storage != null)
		{
			OcxNameProperty nameProperty;
			(nameProperty = new OcxNameProperty(name)).writeToStorage(storage.getRoot());
			ObjectInfoProperty infoProperty;
			(infoProperty = ObjectInfoProperty.createDefault()).writeToStorage(storage.getRoot());
			oleShape.getOleFormat().setShapeObject(new OleObjectExtractor(oleShape.getId(), storage.getRoot()));
		}
		return oleShape;
	}

	/**
	 * Reads the properties of an object that refers to an already read shape and creates nothing.
	 * If no shape is registered under ShapeID, the method returns before any child element is
	 * read.
	 */
	static void readOleObject(VmlReaderContext context)
		throws Exception
	{
		boolean isLink = false;
		String shapeId = null;
		String objectId = null;
		String progId = null;
		String moniker = "";
		boolean autoUpdate = false;
		boolean isIcon = false;
		String relationshipId = null;
		XmlReader xmlreader = context.getNodeBuilder();
		while (xmlreader.moveToNextAttribute()) 
		{
			switch (attributeNames.indexOf(xmlreader.getLocalName()))
			{
			case 0: // 'id'
				relationshipId = xmlreader.getValue();
				break;

			// Type, DrawAspect and UpdateMode become flags that are true only when
			// MessageFormatter.areEqual matches Link, Icon and Always respectively.
			case 14: // 'Type'
				isLink = MessageFormatter.areEqual(xmlreader.getValue(), "Link");
				break;

			case 15: // 'ProgID'
				progId = xmlreader.getValue();
				break;

			case 16: // 'ShapeID'
				shapeId = xmlreader.getValue();
				break;

			case 17: // 'DrawAspect'
				isIcon = MessageFormatter.areEqual(xmlreader.getValue(), "Icon");
				break;

			case 18: // 'ObjectID'
				objectId = xmlreader.getValue();
				break;

			case 19: // 'Moniker'
				moniker = xmlreader.getValue();
				break;

			case 20: // 'UpdateMode'
				autoUpdate = MessageFormatter.areEqual(xmlreader.getValue(), "Always");
				break;

			case 1: // 'shapeid'
			case 2: // 'name'
			case 3: // 'persistPropertyBag'
			case 4: // 'persistStorage'
			case 5: // 'persistStream'
			case 6: // 'persistStreamInit'
			case 7: // 'data'
			case 8: // 'classid'
			case 9: // 'class'
			case 10: // 'w'
			case 11: // 'h'
			case 12: // 'align'
			case 13: // 'iPersistPropertyBag'
			default:
				xmlreader.emitWarning(0x10000, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[] {
					xmlreader.getLocalName()
				}));
				break;
			}
		}
		Shape oleShape;
		if ((oleShape = (Shape)context.getShapeByName(shapeId)) == null)
			return;
		// The shape index is set to -2 for every shape reached here, replacing any earlier value
		// such as the 201 set by the other readers.
		oleShape.setShapeIndex(-2);
		OleFormat oleFormat;
		(oleFormat = oleShape.getOleFormat()).setAutoUpdate(autoUpdate);
		oleFormat.setOleIcon(isIcon);
		if (progId != null)
			oleFormat.setProgId(progId);
		Object oleData;
		if (isLink)
		{
			// A relationship id, when given, is resolved and replaces the Moniker attribute. The
			// result is split at '!' with a limit of 2: the first part becomes the source full
			// name and a second part, if present, the source item, so "book.xlsx!Sheet1" gives
			// source "book.xlsx" and item "Sheet1".
			if (StringUtil2.isNotEmpty(relationshipId))
				moniker = context.resolveName(relationshipId);
			if (StringUtil2.isNotEmpty(moniker))
			{
				String parts[] = MessageFormatter.split(moniker, new char[] {
					'!'
				}, 2);
				oleFormat.setSourceFullName(parts[0]);
				if (parts.length > 1)
					oleFormat.setSourceItem(parts[1]);
			}
		}
		else
		if ((oleData = context.getResourceStream(StringUtil2.isNotEmpty(relationshipId) ? relationshipId : objectId)) != null)
		{
			int id;
			if ((id = SdtLockMode.parseTrailingNumber(objectId)) != Integer.MIN_VALUE)
				((BookmarkRef) (oleData)).setId(id);
			oleFormat.setShapeObject(((BookmarkRef) (oleData)));
		}
		// Child elements of OLEObject are then read one by one and dispatched through the same
		// keyword table.
		while (xmlreader.moveToNextChild("OLEObject"))
			switch (attributeNames.indexOf(xmlreader.getLocalName()))
			{
			case 21: // 'LinkType'
				oleFormat.setLinkType(AttributeValueParser.parseObjectType(xmlreader.readElementText()));
				break;

			case 22: // 'LockedField'
				oleFormat.isLocked(xmlreader.readBooleanState(true));
				break;

			case 23: // 'WordFieldCodes'
			case 24: // 'FieldCodes'
				char lastChar;
				String fieldCodes;
				// lastChar - 48 turns the ASCII digit into its value, so text ending in '3' sets
				// format type 3. Empty text sets 0, and text ending in anything else leaves the
				// format type as it was.
				if ((fieldCodes = xmlreader.readElementText()).length() > 0)
				{
					// only a trailing digit 0-5 is taken over
					if ((lastChar = fieldCodes.charAt(fieldCodes.length() - 1)) >= '0' && lastChar <= '5')
						oleFormat.setFormatType(lastChar - 48);
				}
				else
					oleFormat.setFormatType(0);
				break;

			default:
				xmlreader.finishWithWarning(0x10000, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", new Object[] {
					xmlreader.getLocalName()
				}));
				break;
			}
	}

	/**
	 * Each entry's position is the case label used by every switch in this class, including the
	 * persistence lookup. Inserting or reordering names changes which branch handles which
	 * attribute or element.
	 */
	private static final KeywordTable attributeNames = new KeywordTable(new String[] {
		"id", "shapeid", "name", "persistPropertyBag", "persistStorage", "persistStream", "persistStreamInit", "data", "classid", "class", 
		"w", "h", "align", "iPersistPropertyBag", "Type", "ProgID", "ShapeID", "DrawAspect", "ObjectID", "Moniker", 
		"UpdateMode", "LinkType", "LockedField", "WordFieldCodes", "FieldCodes"
	});

}
