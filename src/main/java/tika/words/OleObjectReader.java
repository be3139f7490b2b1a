package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.PackagePart;
import tika.words.internal.StringUtil;

final class OleObjectReader
{
	static Shape readObjectElement(DocumentPartResolver resolver) throws Exception
	{
		String name = "", shapeId = "", id = "";

		XmlReader reader = resolver.getReader();
		while (reader.hasNextElement())
		{
			String value = reader.getValue();
			switch (OLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
			{
				case 0: //id
					id = value;
					break;

				case 1: //shapeid
					shapeId = value;
					break;

				case 2: //name
					name = value;
					break;

				default:
					throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + reader.getLocalName());
			}
		}

		Shape shape;
		if ((shape = (Shape)resolver.getShapeByName(shapeId)) == null)
		{
			shape = new Shape(resolver.getDocument());
			shape.setWrapType(0);
		}

		shape.setLayoutOrder(201);

		MainDocumentReader mainReader;
		PackagePart part = (mainReader = (MainDocumentReader)resolver).getPartByPath(resolver.resolvePath(id));

		XmlReader partReader = new XmlReader(part.getPart());
		String persistence = partReader.getAttributeOrDefault("persistence", null),
			classId = partReader.getAttributeOrDefault("classid", null);

		switch (OLE_ATTRIBUTE_NAMES.indexOf(persistence))
		{
			case 3: //persistPropertyBag
				shape.getOleFormat().setEntry(new SheetFormulaValue(part.getPart(),
					"application/vnd.ms-office.activeX+xml", name, new BinaryAttrValue(classId)));
				break;

			case 4:
			case 5:
			{
				PackagePart nativePart = mainReader.getPartByPath(part.resolvePath("rId1"));
				OleNativeWriter nativeWriter;

				if ("persistStorage".equals(persistence))
					nativeWriter = new OleNativeWriter(nativePart.getContent());
				else
				{
					nativeWriter = new OleNativeWriter(new BinaryAttrValue(classId));
					nativeWriter.getContentSource().addEntry("\u0003OCXDATA", nativePart.getContent());
				}

				(new OcxNameRecord(name)).writeTo(nativeWriter.getContentSource());
				(ObjectInfoRecord.createDefault()).writeTo(nativeWriter.getContentSource());

				shape.getOleFormat().setEntry(new OleEmbeddedEntry(shape.getId(), nativeWriter.getContentSource()));
				break;
			}

			case 6: //persistStreamInit
				reader.finishWithWarning(1, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", reader.getLocalName()));
				break;

			default:
				throw new IllegalStateException("Invalid persistence value.");
		}

		return shape;
	}

	static Shape readImageElement(DocumentPartResolver resolver)
		throws Exception
	{
		String data = "", name = "", shapeId = "", width = "", height = "", classId = "";

		XmlReader reader = resolver.getReader();
		while (reader.hasNextElement())
		{
			String value = reader.getValue();
			switch (OLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
			{
				case 0: //id
				case 9: //class
				 break;

				case 1: //shapeid
					shapeId = value;
					break;

				case 2: //name
					name = value;
					break;

				case 3: //persistPropertyBag
				case 4: //persistStorage
				case 5: //persistStream
				case 6: //persistStreamInit
					reader.warn(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", reader.getLocalName()));
					break;

				case 7: //data
					data = value;
					break;

				case 8: //classid
					classId = value;
					break;

				case 10: //width
					width = value;
					break;

				case 11: //height
					height = value;
					break;

				case 12: //align
				case 13: //iPersistPropertyBag
					reader.warn(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", reader.getLocalName()));
					break;

				default:
					reader.warn(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", reader.getLocalName()));
					break;
			}
		}

		Shape shape;
		if ((shape = (Shape)resolver.getShapeByName(shapeId)) == null)
		{
			shape = new Shape(resolver.getDocument());
			shape.setLayoutOrder(201);
			shape.setWrapType(0);
		}

		if (StringUtil.hasText(width))
			shape.setWidthRaw(ConvertUtil.pixelToPoint(NumberParser.parseNumber(width)));

		if (StringUtil.hasText(height))
			shape.setHeightRaw(ConvertUtil.pixelToPoint(NumberParser.parseNumber(height)));

		OleNativeWriter nativeWriter = null;
		if (data.startsWith("DATA:application/x-oleobject;BASE64,"))
		{
			byte[] bytes = CollectionUtil.decodeBytes(data.substring(36));
			if (classId.startsWith("CLSID:"))
				classId = classId.substring(6);

			BinaryAttrValue clsid = StringUtil.hasText(classId)
				? new BinaryAttrValue(classId) : BinaryAttrValue.EMPTY;

			nativeWriter = new OleNativeWriter(new ContentSource(clsid));
			nativeWriter.getContentSource().addEntry("\u0003OCXDATA", new ByteBuffer2(bytes));
		}
		else
		{
			byte[] bytes;
			if ((bytes = resolver.getImageBytes(data)) != null)
				nativeWriter = new OleNativeWriter(new ByteBuffer2(bytes));
		}

		if (nativeWriter != null)
		{
			(new OcxNameRecord(name)).writeTo(nativeWriter.getContentSource());
			(ObjectInfoRecord.createDefault()).writeTo(nativeWriter.getContentSource());

			shape.getOleFormat().setEntry(new OleEmbeddedEntry(shape.getId(),
				nativeWriter.getContentSource()));
		}

		return shape;
	}

	static void readLinkElement(DocumentPartResolver resolver)
		throws Exception
	{
		boolean isLink = false;
		String progId = null, shapeId = null, objectId = null,
			moniker = "";
		boolean autoUpdate = false, isIcon = false;
		String id = null;

		XmlReader reader = resolver.getReader();
		while (reader.hasNextElement())
		{
			switch (OLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
			{
				case 0: //id
					id = reader.getValue();
					break;

				case 14: //type
					isLink = StringUtil.sameText(reader.getValue(), "Link");
					break;

				case 15: //progId
					progId = reader.getValue();
					break;

				case 16: //shapeId
					shapeId = reader.getValue();
					break;

				case 17: //drawaspect
					isIcon = StringUtil.sameText(reader.getValue(), "Icon");
					break;

				case 18: //objectId
					objectId = reader.getValue();
					break;

				case 19: //moniker
					moniker = reader.getValue();
					break;

				case 20: //updateMode
					autoUpdate = StringUtil.sameText(reader.getValue(), "Always");
					break;

				default:
					reader
						.warn(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", reader.getLocalName()));
					break;
			}
		}

		Shape shape;
		if ((shape = (Shape)resolver.getShapeByName(shapeId)) == null)
			return;

		shape.setLayoutOrder(-2);

		OleFormat oleFormat;
		(oleFormat = shape.getOleFormat()).setAutoUpdate(autoUpdate);
		oleFormat.setIcon(isIcon);

		if (progId != null)
			oleFormat.setProgId(progId);

		if (isLink)
		{
			if (StringUtil.hasText(id))
				moniker = resolver.resolvePath(id);

			if (StringUtil.hasText(moniker))
			{
				String[] parts = MessageFormatter.split(moniker, new char[]{'!'}, 2);

				oleFormat.setSourceFullName(parts[0]);
				if (parts.length > 1)
					oleFormat.setSourceItem(parts[1]);
			}
		}
		else
		{
			NumberedEntry entry;
			if ((entry = resolver.findEntry(StringUtil
				.hasText(id) ? id : objectId)) != null)
			{
				int entryId;
				if ((entryId = SdtLockMode.parseTrailingNumber(objectId)) != Integer.MIN_VALUE)
					entry.setId(entryId);

				oleFormat.setEntry(entry);
			}
		}

		while (reader.atElement("OLEObject"))
		{
			String value;

			switch (OLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
			{
				case 21: //LinkType
					oleFormat.setObjectType(EnumMappings.parseObjectType(reader.getElementText()));
					break;

				case 22: //lockedField
					oleFormat.isLocked(reader.readThemeBool(true));
					break;

				case 23: //WordFieldCodes
				case 24: //FieldCodes
					if ((value = reader.getElementText()).length() > 0)
					{
						char output;
						if ((output = value.charAt(value.length() - 1)) >= 0x30 && output <= 0x35)
							oleFormat.setDrawAspect(output - 0x30); //to value 0-5 of enum.
					}
					else
						oleFormat.setDrawAspect(0);

					break;

				default:
					reader
						.finishWithWarning(65536, 4, MessageFormatter.format("Import of element '{0}' is not supported upon reading OLE specific elements by Aspose.Words.", reader.getLocalName()));
					break;
			}
		}
	}

	private final static KeywordTable OLE_ATTRIBUTE_NAMES = new KeywordTable(
		"id", "shapeid", "name", "persistPropertyBag", "persistStorage",
		"persistStream", "persistStreamInit", "data", "classid", "class", "w",
		"h", "align", "iPersistPropertyBag", "Type", "ProgID", "ShapeID",
		"DrawAspect", "ObjectID", "Moniker", "UpdateMode", "LinkType",
		"LockedField", "WordFieldCodes", "FieldCodes");
}
