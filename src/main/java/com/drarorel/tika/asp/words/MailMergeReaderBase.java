/*
 * Reads the w:mailMerge settings element of a WordprocessingML document into MailMergeSettings.
 * readMailMerge walks the children of mailMerge through the context's shared XmlReader, choosing a
 * case by the position of each local name in attributeNames. The odso child descends into
 * readOdso, which calls readFieldMapData and readRecipientData for each of those children, and
 * each call adds one entry to the Odso lists. The nested loop runs to the end of its element
 * before the outer loop asks for its next child. Enumerated values go through MailMergeKeywords,
 * and unknown elements are skipped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;

/**
 * attributeNames is shared by the mailMerge, odso, fieldMapData and recipientData loops, so one
 * index means one name in all of them. For example, 18 is "column" for both recipientData and
 * fieldMapData, and 27 is "type" for both odso and fieldMapData. Reordering the table breaks all
 * four loops.
 */
abstract class MailMergeReaderBase {
	/**
	 * Fills settings from the current mailMerge element; only the children present are set, apart
	 * from the main document type preset below.
	 */
	final void readMailMerge(XmlDocumentReaderBase context, MailMergeSettings settings) throws Exception {
		XmlReader reader = context.getNodeBuilder();
		// Preset before reading, so the main document type stays 1 when w:mainDocumentType is
		// absent.
		settings.setMainDocumentType(1);

		// Each pass handles one child, and the loop ends once isElement reports that the reader
		// has left mailMerge.
		while (reader.moveToNextChild("mailMerge")) {
			// The position of the local name in attributeNames picks the case, and any name with
			// no case here goes to default.
			switch (attributeNames.indexOf(reader.getLocalName())) {
			case 0:
				// Integer settings use readIntValue, on/off flags use readOnOffValue, and text
				// settings take the val attribute, null when it is absent.
				settings.setActiveRecord(reader.readIntValue());
				break;
			case 1:
				settings.setAddressFieldName(reader.getAttribute("val", null));
				break;
			case 2:
				settings.setCheckErrors(reader.readIntValue());
				break;
			case 3:
				settings.setConnectString(reader.getAttribute("val", null));
				break;
			case 4:
				// Inside a field the source is an "id" resolved through the context; otherwise the
				// "val" attribute is taken as is. headerSource follows the same rule.
				settings.setDataSource(
						context.isInsideField() ? context.resolveName(reader.getAttribute("id", null)) : reader.getAttribute("val", null));
				break;
			case 5:
				// An unknown or missing val gives MailMergeDataType.NONE.
				settings.setDataType(MailMergeKeywords.parseDataSourceType(reader.getAttribute("val", null)));
				break;
			case 6:
				// An unknown or missing val gives NEW_DOCUMENT.
				settings.setDestination(MailMergeKeywords.parseDestinationType(reader.getAttribute("val", null)));
				break;
			case 7:
				settings.setDoNotSupressBlankLines(reader.readOnOffValue());
				break;
			case 8:
				settings.setHeaderSource(
						context.isInsideField() ? context.resolveName(reader.getAttribute("id", null)) : reader.getAttribute("val", null));
				break;
			case 9:
				settings.setLinkToQuery(reader.readOnOffValue());
				break;
			case 10:
				settings.setMailAsAttachment(reader.readOnOffValue());
				break;
			case 11:
				settings.setMailSubject(reader.getAttribute("val", null));
				break;
			case 12:
				// A present but unknown value gives NOT_A_MERGE_DOCUMENT, replacing the preset 1.
				settings.setMainDocumentType(MailMergeKeywords.parseMainDocumentType(reader.getAttribute("val", null)));
				break;
			case 13:
				// The Odso object held by the settings is filled in place.
				readOdso(context, settings.getOdso());
				break;
			case 14:
				settings.setQuery(reader.getAttribute("val", null));
				break;
			case 15:
				settings.setViewMergedData(reader.readOnOffValue());
				break;
			case 16:
				// defaultSQL is recognised but still reported as unsupported.
				reader.skipElement();
				break;
			default:
				// Skipping consumes the whole element, so its own children are not read as
				// children of mailMerge.
				reader.skipElement();
			}
		}
	}

	/**
	 * Protected, unlike readOdso and readFieldMapData, so a subclass can replace how recipient
	 * data is read.
	 */
	protected void readRecipientData(XmlDocumentReaderBase context, Odso odso) throws Exception {
		XmlReader reader = context.getNodeBuilder();
		// Every call appends exactly one entry, even when recipientData has no recognised
		// children.
		OdsoRecipientData recipientData = new OdsoRecipientData();

		while (reader.moveToNextChild("recipientData")) {
			switch (attributeNames.indexOf(reader.getLocalName())) {
			case 17:
				recipientData.setActive(reader.readOnOffValue());
				break;
			case 18:
				recipientData.setColumn(reader.readIntValue());
				break;
			case 19:
				// Inside a field the tag is normalized; otherwise it goes through the Encodings
				// lookup.
				if (context.isInsideField()) {
					// The tag is stored as bytes: inside a field the val attribute is
					// Base64-decoded.
					recipientData.setUniqueTag(NodeUtils.decodeBase64(reader.getAttribute("val", null)));
				} else {
					// Outside a field the bytes are the val string encoded with
					// Encodings.getUnicode().
					recipientData.setUniqueTag(Encodings.getUnicode().getBytes(reader.getAttribute("val", null)));
				}
				break;
			case 20:
				recipientData.setHash(reader.readIntValue());
				break;
			default:
				reader.skipElement();
			}
		}

		// Added only after the loop, so the entry already holds every value read from the element.
		odso.getRecipientDatas().add(recipientData);
	}

	private void readOdso(XmlDocumentReaderBase context, Odso odso) throws Exception {
		XmlReader reader = context.getNodeBuilder();

		while (reader.moveToNextChild("odso")) {
			switch (attributeNames.indexOf(reader.getLocalName())) {
			case 21:
				// The integer is narrowed to a char, keeping only the low 16 bits, so 65545
				// becomes 9.
				odso.setColumnDelimiter((char) reader.readIntValue());
				break;
			case 22:
				odso.setFirstRowContainsColumnNames(reader.readOnOffValue());
				break;
			case 23:
				// Each fieldMapData or recipientData child adds one list entry, in document order.
				readFieldMapData(context, odso);
				break;
			case 24:
				readRecipientData(context, odso);
				break;
			case 25:
				// Only the inside-field branch normalizes the resolved name.
				odso.setDataSource(context.isInsideField() ? MessageFormatter.normalize(context.resolveName(reader.getAttribute("id", null))) : reader.getAttribute("val", null));
				break;
			case 26:
				odso.setTableName(reader.getAttribute("val", null));
				break;
			// "type" and "jdsoType" both set the data source type. If both are present, the later
			// one wins.
			case 27:
			case 28:
				// Unknown or missing values give record type 0, "database".
				odso.setDataSourceType(MailMergeKeywords.parseRecordType(reader.getAttribute("val", null)));
				break;
			case 29:
				odso.setUdlConnectString(reader.getAttribute("val", null));
				break;
			// filter and sort are recognised but reported as unsupported, the same as any unknown
			// child.
			case 30:
			case 31:
				reader.skipElement();
				break;
			default:
				reader.skipElement();
			}
		}
	}

	/**
	 * Appends one entry per call, even when no children match. Here index 27 ("type") is parsed as
	 * a merge field mode, not as a record type.
	 */
	private static void readFieldMapData(XmlDocumentReaderBase context, Odso odso) {
		XmlReader reader = context.getNodeBuilder();
		OdsoFieldMapData fieldMapData = new OdsoFieldMapData();

		while (reader.moveToNextChild("fieldMapData")) {
			switch (attributeNames.indexOf(reader.getLocalName())) {
			case 18:
				fieldMapData.trySetColumn(reader.readIntValue());
				break;
			case 27:
				// An unknown or missing type gives OdsoFieldMappingType.NULL.
				fieldMapData.setType(MailMergeKeywords.parseMergeFieldMode(reader.getAttribute("val", null)));
				break;
			case 32:
				// w:dynamicAddress is kept as the enabled flag, which the writer writes back under
				// the same name.
				fieldMapData.setEnabled(reader.readOnOffValue());
				break;
			case 33:
				// How the locale id is parsed depends on whether the reader is inside a field.
				fieldMapData.setLocaleId(BooleanParser.parseLocaleId(reader.getAttribute("val", null), context.isInsideField()));
				break;
			case 34:
				fieldMapData.setMappedName(reader.getAttribute("val", null));
				break;
			case 35:
				fieldMapData.setName(reader.getAttribute("val", null));
				break;
			default:
				reader.skipElement();
			}
		}

		// Added once the element has ended, even when it had no recognised children.
		odso.getFieldMapDatas().add(fieldMapData);
	}

	//@formatter:off
	private static final KeywordTable attributeNames
		= new KeywordTable(
			"activeRecord", // w:activeRecord
			"addressFieldName", // w:addressFieldName
			"checkErrors", // w:checkErrors
			"connectString", // w:connectString
			"dataSource", // w:dataSource
			"dataType", // w:dataType
			"destination", // w:destination
			"doNotSuppressBlankLines", // w:doNotSuppressBlankLines
			"headerSource", // w:headerSource
			"linkToQuery", // w:linkToQuery
			"mailAsAttachment", // w:mailAsAttachment
			"mailSubject", // w:mailSubject
			"mainDocumentType", // w:mainDocumentType
			"odso", // w:odso
			"query", // w:query
			"viewMergedData", // w:viewMergedData
			"defaultSQL", // w:defaultSQL
			"active", // w:active
			"column", // w:column
			"uniqueTag", // w:uniqueTag
			"hash", // w:hash
			"colDelim", // w:colDelim
			"fHdr", // w:fHdr
			"fieldMapData", // w:fieldMapData
			"recipientData", // w:recipientData
			"src", // w:src
			"table", // w:table
			"type", // w:type
			"jdsoType", // w:jdsoType
			"udl", // w:udl
			"filter", // w:filter
			"sort", // w:sort
			"dynamicAddress", // w:dynamicAddress
			"lid", // w:lid
			"mappedName", // w:mappedName
			"name" // w:name
		);
	//@formatter:on
}
