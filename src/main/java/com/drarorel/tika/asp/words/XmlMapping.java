/*
 * Binds a structured document tag to XML data selected by an XPath. The data is either a custom
 * XML part of the document, or XML built on the fly from the built-in core or extended document
 * properties. The mapping keeps an XPath, prefix mappings and a store item id; the id is held
 * either as a resolved part object or as an unresolved string until a part with that id is found.
 * Reads go through selectNodes, which picks the XML source by store item id and passes it to
 * selectXmlNodes. matches pushes the selected value into the tag's content according to the tag
 * type, while setValue writes text back into the XML and saves the part again.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.ImageInfo;
import com.drarorel.tika.asp.words.internal.ImageUtils;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;
import com.drarorel.tika.asp.words.internal.XmlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 Represents XML mapping of a StructuredDocumentTag.
 */
public class XmlMapping implements Cloneable
{
	/**
	 Creates an empty XML mapping. For internal use.
	 */
	XmlMapping(StructuredDocumentTag sdt)
	{
		// XPath and prefixes start empty, and the id and part start null, so isEmpty is true until
		// init or setMapping sets something.
		mSdt = sdt;
	}

	/**
	 Defines mapping of a structured document tag to a part in the custom XML data store.

	 @param customXmlPart The XML part to map the structured document tag to.
	 */
	public boolean setMapping(CustomXmlPart customXmlPart, String xPath, String prefixMapping) throws Exception
	{
		// Arguments are checked before the tag type, so a bad argument is reported even for a tag
		// type that cannot be mapped.
		NodeUtils.checkNotEmpty(xPath, "xPath");
		NodeUtils.checkNotNull(customXmlPart, "customXmlPart");

		if ((mSdt.getSdtType() == SdtType.BUILDING_BLOCK_GALLERY) || (mSdt.getSdtType() == SdtType.DOC_PART_OBJ) || (mSdt.getSdtType() == SdtType.CITATION))
			throw new IllegalStateException("Cannot map a structured document tag of this type to XML data.");

		// An empty store item id leaves no part and an empty unresolved id; the part reference set
		// next then supplies the id through getStoreItemId.
		init("", xPath, prefixMapping);
		mCustomXmlPartRef = customXmlPart;

		// The mapping is kept even when this returns false because the XPath currently selects
		// nothing.
		return isMapped();
	}

	/**
	 Removes XML mapping from a structured document tag.
	 */
	public void delete()
	{
		// Clearing these four fields makes isEmpty true; the kept mapped node is not touched here.
		mPrefixMappings = "";
		mXPath = "";
		mUnresolvedStoreItemId = "";
		mCustomXmlPartRef = null;
	}

	/**
	 * The clone is shallow, so it gets the new tag, and any part object is replaced by its id in
	 * mUnresolvedStoreItemId; resolvePart or getCustomXmlPart can then look that id up in the new
	 * tag's document.
	 */
	final XmlMapping copyFor(StructuredDocumentTag sdt)
	{
		XmlMapping mapping = (XmlMapping)memberwiseClone();
		mapping.mSdt = sdt;

		if (mCustomXmlPartRef != null)
		{
			mapping.mUnresolvedStoreItemId = mCustomXmlPartRef.getId();
			mapping.mCustomXmlPartRef = null;
		}

		return mapping;
	}

	/**
	 Finds the mapped custom XML part using the store item id.
	 */
	final void resolvePart()
	{
		// getStoreItemId gives the held part's id, or else the unresolved id; if the lookup
		// misses, the reference becomes null and the id then comes only from
		// mUnresolvedStoreItemId.
		mCustomXmlPartRef = findPart(getStoreItemId());
	}

	final void init(String storeItemId, String xPath, String prefixMappings)
	{
		mPrefixMappings = prefixMappings;
		mXPath = xPath;
		mMappedNode = null;

		// A part is looked up only for a non-empty id, and the id is kept as text only when no
		// part was found, so a given id lives in the reference or the string, not both.
		mCustomXmlPartRef = StringUtil2.isNotEmpty(storeItemId) ? findPart(storeItemId) : null;
		mUnresolvedStoreItemId = (mCustomXmlPartRef == null) ? storeItemId : "";
	}

	final void setXPath(String value)
	{
		// Dropping the kept node makes the next getMappedNode select again with the new path.
		mXPath = value;
		mMappedNode = null;
	}

	/**
	 The first XML node the mapping selects, looked up once and kept until setMappedNode or a new
	 XPath drops it; null when the mapping selects nothing.
	 */
	final org.w3c.dom.Node getMappedNode() throws Exception
	{
		// A search that finds nothing leaves mMappedNode null, so it is repeated on every call.
		if (mMappedNode == null && !isEmpty())
		{
			ArrayList<org.w3c.dom.Node> nodes = selectNodes(null);
			if (nodes.size() > 0)
				mMappedNode = nodes.get(0);
		}
		return mMappedNode;
	}

	/**
	 Sets the kept node; null makes the next getMappedNode look the node up again (after the XPath
	 of a repeating section item changed, for example).
	 */
	final void setMappedNode(org.w3c.dom.Node value)
	{
		mMappedNode = value;
	}

	/**
	 * Returns only the first selected node's text, without the "; " joining that matches uses;
	 * null when the mapping is empty or selects nothing.
	 */
	final String getValue() throws Exception
	{
		if (!isEmpty())
		{
			ArrayList<org.w3c.dom.Node> nodes = selectNodes(null);
			if (nodes.size() > 0)
				return nodes.get(0).getTextContent();
		}

		return null;
	}

	final void setValue(String value) throws Exception
	{
		// writeValue needs the selection count to equal the value count, so a single value
		// succeeds only when the XPath selects exactly one node.
		ArrayList<String> nodes = new ArrayList<String>();
		NodeUtils.add(nodes, value);
		writeValue(nodes);
	}

	private void writeValue(ArrayList<String> values) throws Exception
	{
		if (isEmpty())
			throw new IllegalStateException("XML mapping is not defined.");

		Document doc = mSdt.getMainDocument();

		// Property mappings write the built-in property named by the last XPath step instead of
		// XML, and use only the first value.
		if (isCoreProperties() || isExtendedProperties())
		{
			String docPropName = resolveDocPropertyName();
			if (!StringUtil2.isNotEmpty(docPropName))
				throw new IllegalStateException("Cannot find document property.");

			BuiltInDocumentProperties docProps = doc.getBuiltInDocumentProperties();
			docProps.get(docPropName).setValue(values.get(0));
		}
		else
		{
			// The part is looked up again by id in the main document; unlike selectNodes, there is
			// no fallback search over all parts.
			CustomXmlPart customXmlPart = doc.getCustomXmlParts().getById(getStoreItemId());
			if (customXmlPart == null)
				throw new IllegalStateException("Custom XML part is not found.");

			// No cache is passed, so the data is parsed afresh and the edits below act on a
			// private DOM.
			ArrayList<org.w3c.dom.Node> xmlNodes = selectXmlNodes(customXmlPart.getData(), getStoreItemId(), getXPath(),
					getPrefixMappings(), null);

			if (xmlNodes.size() != values.size())
				throw new IllegalStateException("Incorrect XML nodes count.");

			if (isPartnerControlList(xmlNodes))
			{
				for (int i = 0; i < xmlNodes.size(); i++)
					xmlNodes.get(i).setTextContent(values.get(i));
			}
			else
				xmlNodes.get(0).setTextContent(values.get(0));

			// The owner document of the first node is serialized and replaces the part's data;
			// without this the edit would stay in the parsed DOM only.
			ByteBuffer2 buffer = new ByteBuffer2();
			XmlReaderFactory.save(xmlNodes.get(0).getOwnerDocument(), buffer);
			customXmlPart.setData(buffer.toByteArray());
		}
	}

	/**
	 Refreshes the contents of the structured document tag from the mapped XML data.
	 */
	final boolean matches(DocumentCache skeletonCache) throws Exception
	{
		// The cache lets repeated calls share one parsed DOM per store item id.
		return matchesTag(mSdt, skeletonCache);
	}

	final int countNodes() throws Exception
	{
		return selectNodes(null).size();
	}

	private static String getTagText(StructuredDocumentTag sdt)
	{
		StringBuilder docTagText = new StringBuilder();

		// Text from runs at any depth is joined, leaving out runs whose attribute 130 is TRUE.
		NodeCollection runs = sdt.getChildNodes(NodeType.RUN, true);
		for (Object node : runs)
		{
			Run run = (Run)node;
			if (com.drarorel.tika.asp.words.NodeUtils.fetchAttribute(run, 130) != BoolEx.TRUE)
				NodeUtils.append(docTagText, run.getText());
		}

		return docTagText.toString();
	}

	private static boolean matchesTag(StructuredDocumentTag sdt, DocumentCache skeletonCache) throws Exception
	{
		// Tags outside the body, or tags with no mapping at all, count as matched and are left
		// unchanged.
		if (!sdt.isInsideBody() || sdt.getXmlMapping().isEmpty())
			return true;

		// A store id without an XPath cannot select anything, so it reports false.
		if (!StringUtil2.isNotEmpty(sdt.getXmlMapping().getXPath()))
			return false;

		// A nested tag with the same XPath and prefixes as its parent tag is left alone and
		// reported as matched.
		if (sdt.getParentNode().getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG)
		{
			StructuredDocumentTag containerSdt = (StructuredDocumentTag)sdt.getParentNode();
			if (MessageFormatter.areEqual(sdt.getXmlMapping().getXPath(), containerSdt.getXmlMapping().getXPath()) &&
					MessageFormatter.areEqual(sdt.getXmlMapping().getPrefixMappings(), containerSdt.getXmlMapping().getPrefixMappings()))
				return true;
		}

		// Only container types receive content; group types are handed to RepeatingSectionTag.
		if (sdt.isContainerType())
		{
			if (sdt.isGroupType())
				return RepeatingSectionTag.applyXmlMapping(sdt);

			ArrayList<org.w3c.dom.Node> nodes = sdt.getXmlMapping().selectNodes(skeletonCache);
			if (nodes.size() > 0)
			{
				// For partner-control lists the value is the term names joined by "; ", otherwise
				// the first node's text; empty text leaves the tag unchanged and returns false.
				String text = joinValues(nodes);
				if (StringUtil2.isNotEmpty(text))
				{
					switch (sdt.getSdtType())
					{
						case SdtType.DROP_DOWN_LIST:
						case SdtType.COMBO_BOX:
						{
							ListItemsTagBase props = (ListItemsTagBase)sdt.getProperties();
							SdtListItemCollection items = props.getListItems();
							// A value equal to an item's value shows that item's display text and
							// selects it; for example, value "2" on an item displaying "Two" shows
							// "Two". The last free value is then cleared.
							int itemIndex = items.indexOfValue(text);
							if (itemIndex >= 0)
							{
								SdtUtil.setText(sdt, items.get(itemIndex).getDisplayText());
								items.setSelectedValue(items.get(itemIndex));
								items.setLastValue(null);
								return true;
							}

							// A value matching no item is written as text, unless it equals the
							// stored last value and the tag already has children.
							boolean isGoodUpdate = MessageFormatter.areEqual(items.getLastValue(), text) && sdt.getChildNodes().getCount() > 0;

							if (!isGoodUpdate)
								SdtUtil.setText(sdt, text);
							return true;
						}
						case SdtType.DATE:
							return SdtUtil.applyDateValue(sdt, text);
						case SdtType.PICTURE:
							return applyPicture(sdt, text);
						case SdtType.RICH_TEXT:
							return applyTextOrXml(sdt, text);
						case SdtType.PLAIN_TEXT:
							// A plain-text tag is left as is, returning false, when the node holds
							// child elements or the tag already shows the same text.
							if (hasElementChild(nodes.get(0)) || MessageFormatter.areEqual(getTagText(sdt), text))
								return false;
							return applyTextOrXml(sdt, text);
						case SdtType.CHECKBOX:
							return applyCheckbox(sdt, text);
						default:
							break;
					}
				}
			}
			else if (sdt.getXmlMapping().isCoreProperties())
			{
				SdtUtil.clearContent(sdt);
				return true;
			}
		}

		return false;
	}

	private static boolean applyTextOrXml(StructuredDocumentTag sdt, String text) throws Exception
	{
		if (sdt.getSdtType() != SdtType.PLAIN_TEXT)
			sdt.getSdtType();

		int loadFormat;

		// The UTF-8 stream serves both format detection and loading.
		ByteBuffer2 stream = new ByteBuffer2(Encodings.getUtf8().getBytes(text));
		// Detection runs only for non-blank text containing "<pkg:package"; anything else goes
		// straight to the text branch.
		if (MessageFormatter.isBlank(text))
			loadFormat = LoadFormat.TEXT;
		else if (!text.contains("<pkg:package"))
			loadFormat = LoadFormat.TEXT;
		else
			loadFormat = FileFormatUtil.detectFileFormatInternal(stream).getLoadFormat();

		// A detected format is loaded as a document. UNKNOWN falls through to the text branch for
		// plain-text tags, and returns false below for other types.
		if ((loadFormat != LoadFormat.TEXT) && ((loadFormat != LoadFormat.UNKNOWN) || (sdt.getSdtType() != SdtType.PLAIN_TEXT)))
		{
			// Content of an unrecognized format is ignored.
			if (loadFormat == LoadFormat.UNKNOWN)
				return false;

			Document doc = new Document(stream, null, false);
			applyDocumentContent(sdt, doc);
		}
		else
		{
			// Non-rich, single-line tags lose CR and LF, then escaped carriage-return markers in
			// both letter cases are dropped, so "a_x000D_b" becomes "ab".
			String plainText = ((sdt.getSdtType() != SdtType.RICH_TEXT) && !sdt.getMultiline())
					? StringUtil.removeChars(text, ControlChar.CR_LF) : text;

			SdtUtil.setText(sdt, plainText.replace("_x000d_", "").replace("_x000D_", ""));
		}

		return true;
	}

	private static void applyDocumentContent(StructuredDocumentTag sdt, Document newContent) throws Exception
	{
		// A split is done only for an inline (level 1) tag inside a paragraph whose new content
		// spans several blocks; otherwise the content is inserted in place.
		if ((sdt.getLevel() == 1) && (sdt.getParentNode().getNodeType() == NodeType.PARAGRAPH)
				&& needsParagraphSplit(newContent))
		{
			boolean isSdtAtParaStart = false;
			boolean isSdtAtParaEnd = false;

			Paragraph paraToSplit = (Paragraph)sdt.getParentNode();
			isSdtAtParaStart = (sdt == paraToSplit.getFirstSignificantChild());
			isSdtAtParaEnd = (sdt == paraToSplit.getLastSignificantChild());

			// For a tag in mid-paragraph, everything before it moves into a clone placed before
			// the paragraph, and the text after the tag stays in the original.
			if (!isSdtAtParaStart && !isSdtAtParaEnd)
			{
				// Make a dummy deep copy of the source paragraph.
				Paragraph paraClone = (Paragraph)paraToSplit.deepClone(false);

				// Insert the copy before the paragraph to split.
				paraToSplit.getParentNode().insertBefore(paraClone, paraToSplit);

				// Move all nodes before the SDT to the cloned paragraph.
				paraClone.moveRangeAfter(paraToSplit.getFirstChild(), sdt, null);
			}
			else
			{
				if (isSdtAtParaStart)
				{
					Node currentNode = paraToSplit.getFirstChild();
					// Nodes before the tag are moved, in order, to just before the paragraph at
					// the parent's level.
					while (currentNode != sdt)
					{
						Node nextNode = currentNode.getNextSibling();

						paraToSplit.getParentNode().isValidChild(currentNode);
						paraToSplit.getParentNode().insertBefore(currentNode, paraToSplit);

						currentNode = nextNode;
					}
				}

				if (isSdtAtParaEnd)
				{
					CompositeNode currentParent = paraToSplit.getParentNode();
					Node currentCheckNode = paraToSplit;

					Node currentNode = sdt.getNextSibling();
					while (currentNode != null)
					{
						Node nextNode = currentNode.getNextSibling();

						// Following nodes not allowed at the parent's level go into the next
						// paragraph, which is appended if none exists; the insertion point
						// restarts in the new parent.
						if (!currentParent.isValidChild(currentNode))
						{
							Paragraph newParent = SdtUtil.findNextParagraph(currentCheckNode);
							if (newParent == null)
							{
								newParent = new Paragraph(sdt.getMainDocument());
								currentParent.appendChild(newParent);
							}
							currentParent = newParent;

							currentCheckNode = null;
						}

						currentParent.insertAfter(currentNode, currentCheckNode);
						currentCheckNode = currentNode;
						currentNode = nextNode;
					}
				}
			}

			// The tag is emptied, detached, raised to block level 2 and reinserted beside the
			// paragraph, with the placement chosen by isSdtAtParaEnd.
			sdt.removeAllChildren();
			sdt.remove();

			sdt.changeMarkupLevel(2);

			paraToSplit.getParentNode().insertNodeInternal(sdt, paraToSplit, isSdtAtParaEnd);

			SdtUtil.insertDocument(sdt, newContent, true);
			// When the tag was both first and last, the paragraph is left with nothing significant
			// and is removed.
			if (isSdtAtParaStart && isSdtAtParaEnd)
				paraToSplit.remove();
		}
		else
			SdtUtil.insertDocument(sdt, newContent, true);
	}

	private static boolean needsParagraphSplit(Document newContent)
	{
		// Several sections always need a split; one section needs it when its body has more than
		// one significant node, except one node directly followed by an empty paragraph.
		if (newContent.getSections().getCount() > 1)
			return true;

		Section section = newContent.getFirstSection();
		Body body = section.getBody();
		Node firstNode = body.getFirstSignificantChild();
		Node lastNode = body.getLastSignificantChild();

		if (firstNode != lastNode)
		{
			// A single paragraph followed by an empty one needs no split.
			if (!((firstNode.getNextNonMarkupSibling() == lastNode) && (lastNode.getNodeType() == NodeType.PARAGRAPH)
					&& !((Paragraph)lastNode).hasChildNodes()))
				return true;
		}

		return false;
	}

	private static boolean applyPicture(StructuredDocumentTag sdt, String text) throws Exception
	{
		// The mapped text is read as base64 image bytes.
		byte[] imgBytes = StringUtil.fromBase64(text);

		// Only recognized image data is bound.
		if (ImageUtils.getImageType(imgBytes) == 0)
			return false;

		ByteBuffer2 stream = new ByteBuffer2(imgBytes);
		// The first shape at any depth receives the image; a tag without a shape returns false.
		Shape shape = (Shape)sdt.getChild(NodeType.SHAPE, 0, true);
		if (shape == null)
			return false;

		shape.getImageData().setImageBuffer(stream);

		fitPicture(shape);
		return true;
	}

	/**
	 Sizes the shape to the new image, then restores one of the original dimensions
	 while keeping the aspect ratio.
	 */
	private static void fitPicture(Shape shape) throws Exception
	{
		// The old size is saved before the shape takes the image's own point size, so one side can
		// be restored. Example: shape 100x50 with a 400x400 px image becomes 50x50, because height
		// 50 is restored with the ratio locked.
		double shapeWidth = shape.getWidth();
		double shapeHeight = shape.getHeight();

		ImageInfo imgInfo = ImageUtils.readImageInfo(shape.getImageData().getImageBytes());
		shape.setWidthPoints(imgInfo.getWidthPoints());
		shape.setHeightPoints(imgInfo.getHeightPoints());

		boolean lockAspectRatio = shape.getAspectRatioLocked();
		shape.setAspectRatioLocked(true);

		// For a square shape, a portrait image keeps the old height, while a landscape or square
		// image keeps the old width.
		if (!DoubleUtil.areEqual(shapeWidth, shapeHeight))
		{
			if (shapeWidth > shapeHeight)
				shape.setHeight(shapeHeight);
			else
				shape.setWidth(shapeWidth);
		}
		else
		{
			// Best fit.

			if (imgInfo.getWidthPixels() < imgInfo.getHeightPixels())
				shape.setHeight(shapeHeight);
			else
				shape.setWidth(shapeWidth);
		}

		// The caller's lock setting is restored after the ratio-locked resize.
		shape.setAspectRatioLocked(lockAspectRatio);
	}

	private static boolean applyCheckbox(StructuredDocumentTag sdt, String text) throws Exception
	{
		// Only the exact strings "1" and "true" check the box; "TRUE", "yes" or "0" uncheck it.
		// The method always reports a change.
		boolean isChecked = "1".equals(text) || "true".equals(text);
		sdt.setChecked(isChecked);
		return true;
	}

	private static String joinValues(ArrayList<org.w3c.dom.Node> nodes)
	{
		if (nodes.size() == 0)
			return "";

		if (isPartnerControlList(nodes))
		{
			StringBuilder sb = new StringBuilder();
			int count = nodes.size();
			for (int i = 0; i < count; i++)
			{
				NodeUtils.append(sb, nodes.get(i).getTextContent());
				if (i != count - 1)
					NodeUtils.append(sb, "; ");
			}

			return sb.toString();
		}

		return nodes.get(0).getTextContent();
	}

	/**
	 * The cache is keyed by store item id, so it must be null whenever the buffer is not that
	 * part, or the wrong DOM would be cached under the id.
	 */
	private static ArrayList<org.w3c.dom.Node> selectXmlNodes(byte[] buffer, String itemId, String xPath, String prefixMappings,
			DocumentCache skeletonCache) throws Exception
	{
		ArrayList<org.w3c.dom.Node> nodes = new ArrayList<org.w3c.dom.Node>();
		try
		{
			org.w3c.dom.Document xmlDoc;
			if ((skeletonCache != null) && skeletonCache.contains(itemId))
				xmlDoc = skeletonCache.get(itemId);
			else
			{
				xmlDoc = XmlReaderFactory.parse(new ByteBuffer2(buffer), true);
				if (skeletonCache != null)
					skeletonCache.put(itemId, xmlDoc);
			}

			Map<String, String> namespaces = parseNamespaces(prefixMappings);
			nodes = XmlReaderFactory.selectNodes(xmlDoc.getDocumentElement(), xPath, namespaces);

			// A relative XPath that selects nothing is retried as absolute, for example
			// "ns0:root/ns0:a" becomes "/ns0:root/ns0:a".
			if ((nodes.size() == 0) && !xPath.startsWith("/"))
				nodes = XmlReaderFactory.selectNodes(xmlDoc.getDocumentElement(), MessageFormatter.format("/{0}", xPath),
						namespaces);

			// Nodes in the partner-control namespace are replaced by the TermName elements under
			// each TermInfo, using whichever prefix maps to that namespace; the prefix is empty if
			// none does.
			if (isPartnerControlList(nodes))
			{
				final String XMLFileNamespace = "http://schemas.microsoft.com/office/infopath/2007/PartnerControls";

				String termInfoPrefix = "";
				for (Map.Entry<String, String> entry : namespaces.entrySet())
				{
					if (XMLFileNamespace.equals(entry.getValue()))
					{
						termInfoPrefix = entry.getKey();
						break;
					}
				}

				String termNameXpath = MessageFormatter.format("{0}/{1}:TermInfo/{1}:TermName", xPath, termInfoPrefix);
				nodes = XmlReaderFactory.selectNodes(xmlDoc.getDocumentElement(), termNameXpath, namespaces);
			}
		}
		catch (Exception ex)
		{
			// Return the nodes selected so far.
		}

		// Any parse or selection failure is caught, so the caller gets the nodes selected so far,
		// or an empty list if parsing failed.
		return nodes;
	}

	/**
	 * Prefix mappings are attribute declarations such as xmlns:ns0='urn:a'; wrapping them in a map
	 * element and reading its attributes yields ns0 -> urn:a. Empty input gives a null map.
	 */
	static Map<String, String> parseNamespaces(String prefixMappings)
	{
		if (!StringUtil2.isNotEmpty(prefixMappings))
			return null;

		String xmlMap = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes'?><map ")
				.append(prefixMappings).append("/>").toString();
		InternalXmlReader reader = new InternalXmlReader(xmlMap, null);
		HashMap<String, String> dict = new HashMap<String, String>();
		reader.moveToElement();
		while (reader.moveToNextAttribute(false))
			NodeUtils.put(dict, reader.getLocalName(), reader.getValue());

		return dict;
	}

	private ArrayList<org.w3c.dom.Node> selectNodes(DocumentCache skeletonCache) throws Exception
	{
		// The XML source is chosen by store item id: the core-properties id, then the
		// extended-properties id, otherwise a custom part.
		Document doc = mSdt.getMainDocument();

		ArrayList<org.w3c.dom.Node> nodes = new ArrayList<org.w3c.dom.Node>();
		if (isCoreProperties())
		{
			nodes = selectXmlNodes(buildCoreXml(doc.getBuiltInDocumentProperties()), getStoreItemId(), getXPath(),
					getPrefixMappings(), skeletonCache);
		}
		else if (isExtendedProperties())
		{
			nodes = selectXmlNodes(buildExtendedXml(doc.getBuiltInDocumentProperties()), getStoreItemId(), getXPath(),
					getPrefixMappings(), skeletonCache);
		}
		else
		{
			CustomXmlPart part = doc.getCustomXmlParts().getById(getStoreItemId());
			// When no part has the id, every custom part is searched in order and the first with a
			// match wins.
			if (part == null) // The part is missing, so search all custom parts.
			{
				for (CustomXmlPart currentPart : doc.getCustomXmlParts())
				{
					nodes = selectXmlNodes(currentPart.getData(), getStoreItemId(), getXPath(), getPrefixMappings(), null);
					if (nodes.size() > 0)
						break;
				}
			}
			else
				nodes = selectXmlNodes(part.getData(), getStoreItemId(), getXPath(), getPrefixMappings(), skeletonCache);
		}

		return nodes;
	}

	/**
	 * Returns the property addressed by the last XPath step. Example:
	 * "/ns1:coreProperties[1]/ns0:title[1]" cuts to "ns0:title", then "title", then "Title"; an
	 * extended path ending in "ns0:Company[1]" returns "Company" as is.
	 */
	private String resolveDocPropertyName()
	{
		if (!isCoreProperties() && !isExtendedProperties())
			return null;

		// The case-insensitive checks need "COREPROPERTIES" or "PROPERTIES" in the path; the core
		// name also contains the extended one.
		if ((mXPath == null) || (isCoreProperties() && !mXPath.toUpperCase().contains("COREPROPERTIES"))
				|| (isExtendedProperties() && !mXPath.toUpperCase().contains("PROPERTIES")))
			return null;

		// Retrieve last path element.
		int pos = mXPath.lastIndexOf('/');
		if (pos < 0)
			pos = mXPath.lastIndexOf('\\');
		if (pos < 0)
			return null;

		// A '[' only counts when it follows the last separator; otherwise the step runs to the end
		// of the path.
		int posEOF = mXPath.lastIndexOf('[');
		if ((posEOF < 0) || (posEOF < pos))
			posEOF = mXPath.length();

		String docProperty = mXPath.substring(pos + 1, pos + 1 + (posEOF - pos - 1));
		pos = docProperty.indexOf(':');
		if (pos >= 0)
			docProperty = docProperty.substring(pos + 1);

		if (isCoreProperties())
		{
			if (docPropertyNames.containsKey(docProperty))
				return docPropertyNames.get(docProperty);

			return null;
		}

		return docProperty;
	}

	private CustomXmlPart findPart(String storeItemId)
	{
		// The tag's document may not be a main Document; in that case no part can be found and
		// null is returned.
		Document doc = NodeUtils.castOrNull(mSdt.getDocument(), Document.class);
		return (doc != null) ? doc.getCustomXmlParts().getById(storeItemId) : null;
	}

	private static boolean isPartnerControlList(ArrayList<org.w3c.dom.Node> xmlNodes)
	{
		final String XMLFileNamespace = "http://schemas.microsoft.com/office/infopath/2007/PartnerControls";
		// Only the first node's namespace decides whether the whole list is treated as partner
		// controls.
		return (xmlNodes.size() > 0) && XMLFileNamespace.equals(xmlNodes.get(0).getNamespaceURI());
	}

	private static boolean hasElementChild(org.w3c.dom.Node parentNode)
	{
		org.w3c.dom.NodeList children = parentNode.getChildNodes();
		int count = children.getLength();

		// Only element children count; text and comment children do not stop a plain-text update.
		for (int i = 0; i < count; i++)
			if (XmlReaderFactory.isNodeType(children.item(i), org.w3c.dom.Node.ELEMENT_NODE))
				return true;

		return false;
	}

	private static byte[] buildExtendedXml(BuiltInDocumentProperties properties) throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();
		XmlWriter writer = new XmlWriter(buffer, true);

		// The generated extended XML holds only Manager and Company, so only these can be read
		// through an extended mapping.
		writer.startInlineElement("Properties");
		writer.writeAttribute("xmlns", "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");
		writer.writeAttribute("xmlns:vt", "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
		writer.writeElementString("Manager", properties.getManager());
		writer.writeElementString("Company", properties.getCompany());

		writer.endDocument();
		return buffer.toByteArray();
	}

	private static byte[] buildCoreXml(BuiltInDocumentProperties properties) throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();
		XmlWriter writer = new XmlWriter(buffer, true);

		// The core XML is generated from the current property values on each call, so reads always
		// see the latest properties.
		com.drarorel.tika.asp.words.NodeUtils.writeCoreProperties(writer, properties.getTitle(), properties.getSubject(), properties.getAuthor(),
				properties.getKeywords(), properties.getComments(), properties.getLastSavedBy(),
				Integer.toString(properties.getRevisionNumber()), properties.getLastPrintedValue(),
				properties.getCreateTimeValue(), properties.getLastSavedTimeValue(), properties.getCategory(),
				properties.getContentStatus(), "", "");

		return buffer.toByteArray();
	}

	/**
	 Gets the prefix mappings of the XML mapping.
	 */
	public String getPrefixMappings()
	{
		return mPrefixMappings;
	}

	/**
	 Gets the XPath of the XML mapping.
	 */
	public String getXPath()
	{
		return mXPath;
	}

	/**
	 Returns a reference to the custom XML part associated with this XML mapping or null.
	 */
	public CustomXmlPart getCustomXmlPart()
	{
		// Lazy resolution: a found part replaces the unresolved id, while a miss keeps the id for
		// later tries.
		if ((mCustomXmlPartRef == null) && StringUtil2.isNotEmpty(mUnresolvedStoreItemId))
		{
			mCustomXmlPartRef = findPart(mUnresolvedStoreItemId);
			if (mCustomXmlPartRef != null)
				mUnresolvedStoreItemId = null;
		}

		return mCustomXmlPartRef;
	}

	/**
	 Returns true if the XPath of the mapping selects at least one XML node.
	 */
	public boolean isMapped() throws Exception
	{
		// An empty XPath returns false without selecting.
		return StringUtil2.isNotEmpty(getXPath()) && (countNodes() > 0);
	}

	/**
	 Gets the ID of the associated custom XML part or empty string.
	 */
	public String getStoreItemId()
	{
		// A resolved part's id wins over any unresolved string; the result is never null.
		if (mCustomXmlPartRef != null)
			return mCustomXmlPartRef.getId();

		if (StringUtil2.isNotEmpty(mUnresolvedStoreItemId))
			return mUnresolvedStoreItemId;

		return "";
	}

	final void setStoreItemId(String storeItemId)
	{
		// Unlike init, the lookup runs even for an empty id, and the id is kept as text only on a
		// miss.
		mCustomXmlPartRef = findPart(storeItemId);
		mUnresolvedStoreItemId = (mCustomXmlPartRef == null) ? storeItemId : "";
	}

	final boolean canMapToXml()
	{
		return !isEmpty() && ((mSdt.getSdtType() == SdtType.RICH_TEXT) || (mSdt.getSdtType() == SdtType.BUILDING_BLOCK_GALLERY)
				|| (mSdt.getSdtType() == SdtType.DOC_PART_OBJ) || (mSdt.getSdtType() == SdtType.CITATION)
				|| (mSdt.getSdtType() == SdtType.CHECKBOX) || mSdt.isGroupType() || mSdt.isBibliographyType());
	}

	final boolean isEmpty()
	{
		// A mapping with only a store id, only prefixes or only a part is still not empty.
		return !StringUtil2.isNotEmpty(mXPath) && !StringUtil2.isNotEmpty(mPrefixMappings)
				&& !StringUtil2.isNotEmpty(mUnresolvedStoreItemId) && (mCustomXmlPartRef == null);
	}

	private boolean isCoreProperties()
	{
		// The source is chosen by an exact, case-sensitive match with a fixed id, so braces and
		// letter case must match.
		return "{6C3C8BC8-F283-45AE-878A-BAB7291924A1}".equals(getStoreItemId());
	}

	private boolean isExtendedProperties()
	{
		return "{6668398D-A668-4E3E-A5EB-62B293D839F1}".equals(getStoreItemId());
	}

	private String mXPath = "";
	private String mPrefixMappings = "";
	/**
	 * Starts null; every check uses StringUtil2.isNotEmpty, so null and empty act alike.
	 */
	private String mUnresolvedStoreItemId;
	private CustomXmlPart mCustomXmlPartRef;
	private StructuredDocumentTag mSdt;
	/**
	 * The node found by getMappedNode, kept until the XPath changes or setMappedNode replaces it.
	 */
	private org.w3c.dom.Node mMappedNode;
	private static EndMarkerMap<String> docPropertyNames;

	static
	{
		// Maps element names of the core XML to built-in property names for
		// resolveDocPropertyName; unlisted names resolve to null.
		docPropertyNames = new EndMarkerMap<String>(false);
		docPropertyNames.put("title", "Title");
		docPropertyNames.put("subject", "Subject");
		docPropertyNames.put("creator", "Author");
		docPropertyNames.put("keywords", "Keywords");
		docPropertyNames.put("description", "Comments");
		docPropertyNames.put("category", "Category");
		docPropertyNames.put("contentStatus", "ContentStatus");
	}

	/**
	 * A shallow field copy via Object.clone, so the copy shares the tag and part until copyFor
	 * replaces them.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
