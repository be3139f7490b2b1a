/*
 * Binds a structured document tag to XML data, addressed by an XPath with optional namespace
 * prefix mappings. The data is either a custom XML part of the owning document or XML built on the
 * fly from the built-in core or extended properties. The target part is held either as a resolved
 * CustomXmlPart or as a pending store item id that is looked up lazily, and getStoreItemId hides
 * which of the two applies. Reading goes through getNodes and selectNodes, which parse the XML
 * into a DOM (optionally through a per-id cache) and run the XPath; applyMapping then pushes the
 * node text into the tag according to its type. Writing goes the other way through writeValues,
 * which either sets a built-in property or edits the DOM and saves it back as the part's bytes.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tika.words.internal.CommonUtil;
import tika.words.internal.ImageSize;
import tika.words.internal.ImageUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MemoryStream;
import tika.words.internal.StringMap;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.TextUtil;
import tika.words.internal.XmlNamespaceReader;
import tika.words.internal.XmlUtil;
import tika.words.internal.XmlWriter;

/**
 * This class represents a structured document tag binding to custom XML part data.
 */
public class XmlMapping implements Cloneable
{
    /**
     * Starts with an empty XPath and prefix mapping and no part, so isEmpty stays true until
     * assign, setMapping or setStoreItemId runs.
     */
    XmlMapping(StructuredDocumentTag sdt)
    {
        m_SDT = sdt;
    }
    /**
     * Sets the mapping to the specified custom XML part.
     *
     * @param customXmlPart The custom XML part.
     * @param xPath XPath expression to find XML nodes.
     * @param prefixMapping Additional namespace declarations for XPath identifiers.
     * @return True if the mapping points at existing XML nodes.
     * @exception IllegalStateException The structured document tag type cannot be mapped.
     */
    public boolean setMapping(CustomXmlPart customXmlPart, String xPath, String prefixMapping)
        throws Exception
        
    {
    	// Both checks run before the type test, so a null part or an empty XPath fails first even
    	// for tag types that cannot be mapped.
    	CommonUtil.checkNotNullOrEmpty(xPath, "xPath");
    	CommonUtil.checkNotNull(customXmlPart, "customXmlPart");

        // Tags of type 7, 8 or 2 are rejected before any field changes, so a failed call leaves
        // the existing mapping intact.
        if (m_SDT.getSdtType() == 7
            || m_SDT.getSdtType() == 8
            || (m_SDT.getSdtType() == 2)
            )
            throw new IllegalStateException("Cannot map a structured document tag of this type to XML data.");

        // An empty store item id makes assign clear both the part and the pending id. The given
        // part is then set directly, so it is kept even if the document's collection does not hold
        // it.
        assign("", xPath, prefixMapping);
        m_CustomPart = customXmlPart;

        // isMapped looks the part up again by its id in the document's collection and scans every
        // part when that id is absent, so the result reflects the document's parts rather than the
        // object passed in.
        return isMapped();
    }

    /**
     * Clears the XML mapping.
     */
    public void delete()
    {
    	// Resets every field that isEmpty tests, so afterwards isEmpty returns true and
    	// writeValues throws.
    	m_PrefixMapping = "";
    	m_XPath = "";
    	m_PendingStoreItemId = "";
    	m_CustomPart = null;
    }
    
    // Creates a clone bound to the specified tag; this instance keeps only the part's id.
    final XmlMapping withTag(StructuredDocumentTag sdt)
    {
    	// Object.clone copies fields shallowly, so the clone starts with the same XPath, prefix
    	// mapping, pending id and part reference as this instance.
    	XmlMapping xmlMap = (XmlMapping)memberwiseClone();
    	xmlMap.m_SDT = sdt;
    	if (m_CustomPart != null)
    	{
    		// Replacing the part with its id keeps getStoreItemId returning the same value, while
    		// getCustomXmlPart can look the part up again later.
    		m_PendingStoreItemId = m_CustomPart.getId();
    		m_CustomPart = null;
    	}
    	return xmlMap;
    }
    
    
    protected Object memberwiseClone() 
    {
    	try
    	{
    		return clone();
    	}
    	catch(CloneNotSupportedException e)
    	{
    		throw new IllegalStateException(e);
    	}
    }

    /**
     * Re-resolves against the current document using whatever id getStoreItemId reports. When no
     * part has that id, m_CustomPart becomes null and getStoreItemId falls back to the pending id,
     * if one is set.
     */
    final void resolvePart()
    {
    	m_CustomPart = findPart(getStoreItemId());
    }

    /**
     * Afterwards, at most one of m_CustomPart and m_PendingStoreItemId names the part. Example:
     * assign("{X}", "/a/b", "") with no part "{X}" in the document leaves m_CustomPart null and
     * the pending id "{X}".
     */
    final void assign(String storeItemId, String xpath, String prefixMapping)
    {
    	m_PrefixMapping = prefixMapping;
    	m_XPath = xpath;
    	m_CustomPart = StringUtil.isNotNullOrEmpty(storeItemId) ? findPart(storeItemId) : null;
    	m_PendingStoreItemId = (m_CustomPart == null) ? storeItemId : "";
    }

	final void setXPath(String xpath)
	{
		m_XPath = xpath;
	}

	/**
	 * Uses no cache, so the XML is parsed on every call. Only the first node's text is returned,
	 * even for a term list where applyMapping would join all the terms.
	 */
	final String getValue()
		throws Exception
	{
	    // null is returned both for an empty mapping and for an XPath that matches nothing.
	    if (!isEmpty())
	    {
	    	ArrayList<org.w3c.dom.Node> list = getNodes(null);
	        if (list.size() > 0)
	        {
	        	return list.get(0).getTextContent();
	        }
	        return null;
	    }
	    return null;
	}

	/**
	 * Writes the value to the mapped XML data.
	 * @param value The value to write.
	 */
	final void setValue(String value)
		throws Exception
	{
		// The list built here goes to writeValues, which for a custom part throws unless the XPath
		// matches exactly as many nodes as the list holds.
		ArrayList<String> list = null;
		list = new ArrayList<String>();
		CommonUtil.addValue(list, value);
		writeValues(list);
	}

    private void writeValues(ArrayList<String> values)
    	throws Exception
    {
        // Throws IllegalStateException, rather than writing anywhere, when no XPath, prefix
        // mapping or part id is set.
        if (!isEmpty())
        {
            Document doc = m_SDT.getMainDocument();

            // Built-in properties are not stored as custom parts. The value goes to the property
            // named by the XPath's last step, and only the first value is used.
            if (isCorePropertiesId() || isAppPropertiesId())
            {
                String propName = getPropertyName();
                if (!StringUtil.isNotNullOrEmpty(propName))
                	throw new IllegalStateException("Cannot find document property.");
                doc.getBuiltInDocumentProperties().get(propName).setValue(values.get(0));
            }
            else
            {
                // The part is looked up only by id, without the fallback scan that getNodes does,
                // so a mapping whose id is missing from the collection cannot be written.
                CustomXmlPart part = doc.getCustomXmlParts().getById(getStoreItemId());
                if (part != null)
                {
                    // No cache is passed, so the DOM is freshly parsed and the edits here never
                    // reach a cache shared through applyMapping.
                    ArrayList<org.w3c.dom.Node> nodes = selectNodes(
                        part.getData(),
                        getStoreItemId(),
                        getXPath(),
                        getPrefixMappings(),
                        null);

                    if (nodes.size() == values.size())
                    {
	                    // For term lists, each TermName node receives the value at the same index;
	                    // otherwise only the first node changes.
	                    if (isTermList(nodes))
	                    {
	                        for (int i = 0; i < nodes.size(); i++)
	                        {
	                            nodes.get(i).setTextContent(values.get(i));
	                        }
	                    }
	                    else
	                    {
	                        nodes.get(0).setTextContent(values.get(0));
	                    }

	                    // All selected nodes share one owner document, so saving the first node's
	                    // document serializes the whole edited XML, and that replaces the part's
	                    // bytes.
	                    MemoryStream xmlBytes = new MemoryStream();
	                    XmlUtil.save(nodes.get(0).getOwnerDocument(), xmlBytes);
	                    part.setData(xmlBytes.toByteArray());
                    }
                    else throw new IllegalStateException("Incorrect XML nodes count.");
				} else throw new IllegalStateException("Custom XML part is not found.");
			}
		} else throw new IllegalStateException("XML mapping is not defined.");
    }

	/**
	 * The cache lets several tags that map the same store item id parse that XML once.
	 */
	final boolean evaluate(XmlDocumentCache nodeCache) throws Exception
	{
		return applyMapping(m_SDT, nodeCache);
	}

	/**
	 * Counts through a fresh, uncached parse; isMapped relies on this count to decide whether the
	 * XPath resolves.
	 */
	final int getNodeCount()
			throws Exception
	{
		ArrayList<org.w3c.dom.Node> nodes = getNodes(null);
		return nodes.size();
	}
    
    /**
     * Concatenates the text of each descendant node of type 21, which the code treats as a Run,
     * skipping runs whose attribute 130 is BooleanValues.TRUE. Case 12 compares this text with the
     * mapped value so that identical content is not rewritten.
     */
    private static String getTagText(StructuredDocumentTag tag)
    {
    	StringBuilder sb = new StringBuilder();
        for (Node child : tag.getChildNodes(21, true))
        {
        	if (SdtContentUtil.getRunAttribute((RunAttributeSource)(Run)child, 130) != BooleanValues.TRUE)
        	{
        		CommonUtil.append(sb, ((Run)child).getText());
        	}
        }
        return sb.toString();
    }
    
    /**
     * Returns true for a tag with no ancestor container, with an empty mapping, or nested in a tag
     * with the same mapping, and also when a type handler succeeds. Returns false for an empty
     * XPath, a non-inline tag, a type with no handler, or an empty joined value.
     */
    private static boolean applyMapping(StructuredDocumentTag tag, XmlDocumentCache nodeCache) throws Exception
    {
        if (!tag.hasAncestorContainer())
            return true;

        if (tag.getXmlMapping().isEmpty())
        	return true;

        // A mapping can be non-empty through only a part id or a prefix mapping, so an empty XPath
        // here is reported as a failure rather than skipped.
        String xpath = tag.getXmlMapping().getXPath();
        if (!StringUtil.isNotNullOrEmpty(xpath))
            return false;

        // Check if this structured tag is inside another content control with the same mapping.
        if (tag.getParentNode().getNodeType() == 28)
        {
            // The parent has node type 28 and is treated as a tag. When its XPath and prefix
            // mappings equal this tag's, this tag is left unchanged.
            StructuredDocumentTag parent = (StructuredDocumentTag)tag.getParentNode();
            if (TextUtil.areEqual(tag.getXmlMapping().getXPath(), parent.getXmlMapping().getXPath())
                && TextUtil.areEqual(tag.getXmlMapping().getPrefixMappings(), parent.getXmlMapping().getPrefixMappings()))
            {
                return true; 
            }
        }

        if (tag.isInlineType())
        {
            if (tag.isGroupType())
            {
                // Group tags are handed over as a whole and never reach the per-type handling
                // below.
                return GroupMappingUtil.applyMapping(tag);
            }

            ArrayList<org.w3c.dom.Node> nodes = tag.getXmlMapping().getNodes(nodeCache);
            if (nodes.size() > 0)
            {
                String value = joinValues(nodes);
                // An empty joined value changes nothing and falls through to the final false;
                // content is cleared only in the core-properties branch below.
                if (StringUtil.isNotNullOrEmpty(value))
                {
                    switch (tag.getSdtType())
	                {
	                    case 4:
	                    case 5:
	                        {
	                            ListProperties props = (ListProperties)tag.getTypeProperties();
	                            SdtListItemCollection listItems = props.getListItems();
	                            // The mapped text is matched against item values, not display
	                            // texts. On a match, the display text is shown and the remembered
	                            // last value is cleared.
	                            int index = listItems.indexOfValue(value);
	                            if (index >= 0)
	                            {
	                                SdtContentUtil.setText(tag, listItems.get(index).getDisplayText());
	                                listItems.setSelectedValue(listItems.get(index));
	                                listItems.setLastValue(null);
	                                return true;
	                            }
	                            // With no matching item, existing content is kept only when the
	                            // value equals the remembered last value and the tag already has
	                            // children; otherwise the raw value is written. Both paths return
	                            // true.
	                            if (!(TextUtil.areEqual(listItems.getLastValue(), value) && tag.getChildNodes().getCount() > 0))
	                                SdtContentUtil.setText(tag, value);
	                            return true;
	                        }
	
	                    case 6:
	                        return SdtContentUtil.setDateValue(tag, value);
	
	                    case 10:
	                        return setImageValue(tag, value);
	
	                    case 11:
	                        return setTextValue(tag, value);
	
	                    case 12:
	                    {
	                        // The mapped XML node may contain child elements.
	                        if (hasElementChildren(nodes.get(0)))
	                            return false;

	                        String tagValue = getTagText(tag);
	                        if (TextUtil.areEqual(tagValue, value))
	                            return false;

	                        return setTextValue(tag, value);
	                    }
	
	                    case 13:
	                        return setCheckedValue(tag, value);
	
	                    default:
	                        break;
                    }
                }
            }
            else if (tag.getXmlMapping().isCorePropertiesId())
            {
                // Reached only when no nodes matched and the store is the core-properties id; the
                // tag is cleared, so a property missing from the built XML shows as empty.
                SdtContentUtil.clearContent(tag);
                return true;
            }
		}
		return false;
	}


	private static boolean setTextValue(StructuredDocumentTag tag, String value) throws Exception
	{
		if (tag.getSdtType() != 12)
		{
			tag.getSdtType();
		}
		
		MemoryStream inputStream = new MemoryStream(TextEncoding.getUtf8().getBytes(value));
		
	    int loadFormat;
	    // An empty value, or one without "<pkg:package" such as "Hello", skips format detection
	    // and takes the text path; only package-like values are passed to
	    // FileFormatUtil.detectFormat.
	    if (StringUtil.isNullOrEmpty(value))
	        loadFormat = 62;
	    else if (!value.contains(("<pkg:package")))
	        loadFormat = 62;
	    else
	        loadFormat = FileFormatUtil.detectFormat(inputStream).getLoadFormat();
	
	    // A detected format of 255 falls back to text only for type 12; for other types the method
	    // returns false and leaves the tag unchanged.
	    if (loadFormat == 62
	        || (loadFormat == 255 && tag.getSdtType() == 12))
	    {
	    	// Line breaks are stripped unless the tag is of type 11 or multiline. The literal
	    	// sequences "_x000d_" and "_x000D_" are removed in every case.
	    	if (tag.getSdtType() != 11 && !tag.getMultiline()) 
	    	{
	            value = StringUtil.removeChars(value, ControlChar.CR_LF);
	        }
	        SdtContentUtil.setText(tag, value.replace("_x000d_", "").replace("_x000D_", ""));
	    }
	    else if (loadFormat == 255)
	    {
	        return false;
	    }
	    else
	    {
	        // Any other detected format is loaded as a Document from the same UTF-8 bytes and
	        // spliced into the tag.
	        insertDocument(tag, new Document(inputStream, null, false));
	    }
	    return true;
	}
	
	private static void insertDocument (StructuredDocumentTag tag, Document doc)
			throws Exception
	{
		// The replacement document contains multiple sections or multiple block level nodes.
	    if (tag.getLevel() == 1
	        && tag.getParentNode().getNodeType() == 8
	        && hasMultipleContent(doc))
	    {
	        // Node type 8 is treated as Paragraph here. isFirst and isLast compare against content
	        // children, so markers before or after the tag do not count.
	        Paragraph targetPara = (Paragraph)tag.getParentNode();
	        boolean isFirst = tag == targetPara.getFirstContentChild();
	        boolean isLast = tag == targetPara.getLastContentChild();
	        // For a tag in the middle, everything before it moves into a shallow clone of the
	        // paragraph, inserted ahead, so that text stays in a paragraph of its own.
	        if (!isFirst && !isLast)
	        {
	            // Move the nodes before the tag into a cloned paragraph.
	            Paragraph block = (Paragraph)targetPara.deepClone(false);
	            targetPara.getParentNode().insertBefore(block, targetPara);
	            block.moveNodes(targetPara.getFirstChild(), tag, null);
	        }
	        else
	        {
	            if (isFirst)
	            {
	                // Before a first-content tag only non-content nodes remain; they move out in
	                // front of the paragraph. The next sibling is read first because insertBefore
	                // detaches the current node.
	                for (Node child = targetPara.getFirstChild(); child != tag; )
	                {
	                    Node next = child.getNextSibling();
	                    targetPara.getParentNode().canContain(child);
	                    targetPara.getParentNode().insertBefore(child, targetPara);
	                    child = next;
	                }
	            }
	
	            if (isLast)
	            {
	                CompositeNode blocksContainer = targetPara.getParentNode();
	                Node blockRef = targetPara;
	                // Nodes after a last-content tag move behind the paragraph. A node the current
	                // container cannot hold goes into the paragraph after blockRef, or into a new
	                // paragraph appended when none exists, and later nodes then follow it there.
	                for (Node child = tag.getNextSibling(); child != null; )
	                {
	                    Node next = child.getNextSibling();
	                    if (!blocksContainer.canContain(child))
	                    {
	                        Paragraph paragraph = SdtContentUtil.getParagraphAfter(blockRef);
	                        if (paragraph == null)
	                        {
	                            Paragraph block = new Paragraph(tag.getMainDocument());
	                            blocksContainer.appendChild(block);
	                            blocksContainer = block;
	                        }
	                        else
	                            blocksContainer = paragraph;
	                        blockRef = null;
	                    }
	                    blocksContainer.insertAfter(child, blockRef);
	                    blockRef = child;
	                    child = next;
	                }
	            }
	        }
	
	        // The tag is emptied and detached before its markup level changes, then reinserted
	        // into targetPara's parent relative to targetPara, with isLast passed as the position
	        // flag.
	        tag.removeAllChildren();
	        tag.remove();
	        tag.changeMarkupLevel(2);
	        targetPara.getParentNode().insertNode(tag, targetPara, isLast);
	
	        SdtContentUtil.insertContent(tag, doc, true);
	
	        // A tag that was the paragraph's only content would leave the paragraph empty, so the
	        // paragraph is removed.
	        if (isFirst && isLast)
	            targetPara.remove();
	    }
	    else
	    {
	        SdtContentUtil.insertContent(tag, doc, true);
	    }
	}
	
	/**
	 * Example: one section whose body holds a paragraph with text followed by an empty paragraph
	 * gives false, because the two blocks are adjacent, the last is of type 8 and it has no
	 * children. A non-paragraph last block, or any non-marker node between the two, gives true.
	 */
	private static boolean hasMultipleContent (Document doc)
	{
	    if (doc.getSections().getCount() > 1)
	        return true;

	    Body sectionBody = doc.getFirstSection().getBody();
	    Node bodyFirstBlock = sectionBody.getFirstContentChild();
	    Node bodyLastBlock = sectionBody.getLastContentChild();
	    return bodyFirstBlock != bodyLastBlock    // there're multiple blocks
	        && (bodyFirstBlock.getNextSiblingSkippingMarkers() != bodyLastBlock    // they are blocks with value
	            || bodyLastBlock.getNodeType() != 8
	            || ((Paragraph)bodyLastBlock).hasChildNodes());
	}

	/**
	 * Returns false without changing the tag when the decoded bytes report image type 0 or the tag
	 * has no descendant of node type 18, which the code treats as a Shape.
	 */
	private static boolean setImageValue(StructuredDocumentTag tag, String value) throws Exception
	{
	    byte[] imageBytes = StringUtil.decodeBase64(value);
	    if (ImageUtil.getImageType(imageBytes) == 0)
	        return false;

	    MemoryStream imageStream = new MemoryStream(imageBytes);

	    Shape shape = (Shape)tag.getChild(18, 0, true);
	    if (shape == null)
	    	return false;

	    // Only the first such shape found receives the new bytes.
	    shape.getImageData().setImageRaw(imageStream);

	    // Resize the shape to the new image.
	    fitImage(shape);
		return true;
	}

	/**
	 * Applies the image's natural size, then, with the ratio locked, restores the shorter original
	 * side. Example: a 100 x 50 point shape given a 200 x 200 point image gets height 50, and its
	 * width follows the ratio to 50.
	 */
	private static void fitImage(Shape shape)
			throws Exception
	{
		double targetWidth = shape.getWidth();
	    double targetHeight = shape.getHeight();

	    ImageSize info = ImageUtil.readImageSize(shape.getImageData().getImageBytes());
	    shape.setWidthRaw(info.getWidthPoints());
	    shape.setHeightRaw(info.getHeightPoints());

	    boolean isAspectLocked = shape.getAspectRatioLocked();
	    // Lock the aspect ratio so that setting one side scales the other.
	    shape.setAspectRatioLocked(true);
	    if (!MathUtil.areEqual(targetWidth, targetHeight))
	    {
	        if (targetWidth > targetHeight)
	            shape.setHeight(targetHeight);
	        else
	            shape.setWidth(targetWidth);
	    }
	    else
	    {
	        // For a square target, the pixel proportions choose the side: a 300 x 600 pixel image
	        // on a 100 x 100 shape sets height 100 and ends 50 wide, so the image fits inside the
	        // square.
	        if (info.getWidthPixels() < info.getHeightPixels())
	            shape.setHeight(targetHeight);
	        else
	            shape.setWidth(targetWidth);
	    }

	    // Restores the shape's own lock setting, which was forced on only for the resize.
	    shape.setAspectRatioLocked(isAspectLocked);
	}

	/**
	 * Only the exact strings "1" and "true" check the box; any other value, including "True",
	 * unchecks it, and success is always reported.
	 */
	private static boolean setCheckedValue(StructuredDocumentTag tag, String value) throws Exception
	{
	    tag.setChecked("1".equals(value) || "true".equals(value));
	    return true;
	}

	/**
	 * Term-list nodes are joined with "; ", so TermName texts "Red", "Green" and "Blue" give "Red;
	 * Green; Blue". Other lists yield only the first node's text.
	 */
	private static String joinValues(ArrayList<org.w3c.dom.Node> values)
	{
		if (values.size() == 0)
			return "";

	    if (isTermList(values))
	    {
	    	StringBuilder sb = new StringBuilder();
	        int count = values.size();
	        for (int i = 0; i < count; i++)
	        {
	            CommonUtil.append(sb, values.get(i).getTextContent());
	            if (i != count - 1) CommonUtil.append(sb, "; ");
	        }
	        return sb.toString();
	    }
	    return values.get(0).getTextContent();
	}
	
	/**
	 * When nodeCache holds storeItemID, xmlbuf is ignored and the cached DOM is queried. Otherwise
	 * the bytes are parsed and, if a cache is given, stored under that id, so later calls with
	 * other bytes for the same id see the first DOM.
	 */
	private static ArrayList<org.w3c.dom.Node> selectNodes(byte[] xmlbuf, String storeItemID,
			String xPath, String prefixMappings, XmlDocumentCache nodeCache) throws Exception
	{
		ArrayList<org.w3c.dom.Node> results = new ArrayList<org.w3c.dom.Node>();

	    try
	    {
	        org.w3c.dom.Document dom = null;
	        if (nodeCache != null && nodeCache.contains(storeItemID))
	            dom = nodeCache.get(storeItemID);
	        else
	        {
	        	MemoryStream xmlStream = new MemoryStream(xmlbuf);
	            dom = XmlUtil.load(xmlStream, true);
	            if (nodeCache != null)
	                nodeCache.put(storeItemID, dom);
	        }

	        Map<String, String> nsmgr = parsePrefixMappings(prefixMappings);
	        results = XmlUtil.selectNodes(dom.getDocumentElement(), xPath, nsmgr);

	        // A relative XPath with no match is retried as absolute; for example,
	        // "ns0:root/ns0:item" becomes "/ns0:root/ns0:item".
	        if (results.size() == 0 && !xPath.startsWith("/"))
	        {
	            String absPath = TextUtil.format("/{0}", xPath);
	            results = XmlUtil.selectNodes(dom.getDocumentElement(), absPath, nsmgr);
	        }
	        // Matches in the PartnerControls namespace are redirected to their TermInfo/TermName
	        // descendants, using the prefix the mappings bind to that namespace. The original
	        // xPath is extended: with prefix "pc", "/ns0:p/ns1:Tags" becomes
	        // "/ns0:p/ns1:Tags/pc:TermInfo/pc:TermName".
	        if (isTermList(results))
	        {
	            String metaPrefix = "";
	            for (java.util.Map.Entry<String, String> pair : nsmgr.entrySet())
	            {
	                if ("http://schemas.microsoft.com/office/infopath/2007/PartnerControls".equals(pair.getValue()))
	                {
	                    metaPrefix = pair.getKey();
	                    break;
	                }
	            }

	            String metaXPath = TextUtil.format("{0}/{1}:TermInfo/{1}:TermName", xPath, metaPrefix);
	            results = XmlUtil.selectNodes(dom.getDocumentElement(), metaXPath, nsmgr);
	        }
	    }
	    catch (Exception e)
	    {
	    	// Any failure while parsing or querying returns the results gathered so far, so
	    	// callers see too few nodes rather than an exception.
	    	return results;
	    }
	    return results;
	}

	/**
	 * The declarations are wrapped as attributes of a dummy element and read back, keyed by each
	 * attribute's local name: "xmlns:c='urn:stuff'" yields c -> urn:stuff. A null or empty string
	 * gives null, not an empty map.
	 */
	private static Map<String, String> parsePrefixMappings(String prefixMappings)
	{
	    if (!StringUtil.isNotNullOrEmpty(prefixMappings))
	        return null;

	    String declXml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes'?><map ")
	        .append(prefixMappings).append("/>").toString();
	    XmlNamespaceReader reader = new XmlNamespaceReader(declXml, null);
	    Map<String, String> result = new HashMap<String, String>();
	    reader.moveToElement();
	    while (reader.moveToNextAttribute(false))
	    {
	        CommonUtil.put(result, reader.getLocalName(), reader.getValue());
	    }
	    return result;
	}

	/**
	 * The store item id picks the XML source: the two built-in property ids get XML generated from
	 * the document's current properties, and any other id names a custom part.
	 */
	private ArrayList<org.w3c.dom.Node> getNodes(XmlDocumentCache nodeCache)
			throws Exception
	{
	    Document doc = m_SDT.getMainDocument();
	    ArrayList<org.w3c.dom.Node> nodes = new ArrayList<org.w3c.dom.Node>();

	    if (isCorePropertiesId())
	    {
	        byte[] xmlData = buildCoreProperties(doc.getBuiltInDocumentProperties());
	        nodes = selectNodes(xmlData, getStoreItemId(), getXPath(), getPrefixMappings(), nodeCache);
	    }
	    else if (isAppPropertiesId())
	    {
	        byte[] xmlData = buildAppProperties(doc.getBuiltInDocumentProperties());
	        nodes = selectNodes(xmlData, getStoreItemId(), getXPath(), getPrefixMappings(), nodeCache);
	    }
	    else
	    {
	        // When no part has the id, every part is tried without the cache and the first one
	        // whose XPath matches wins. If none matches, the last try's empty result is returned.
	        CustomXmlPart part = doc.getCustomXmlParts().getById(getStoreItemId());
	        if (part == null)
	        {
	            // Fall back to the first part in which the XPath resolves.
	            for (CustomXmlPart part1 : doc.getCustomXmlParts())
	            {
	                nodes = selectNodes(
	                    part1.getData(),
	                    getStoreItemId(),
	                    getXPath(),
	                    getPrefixMappings(),
	                    null);

	                if (nodes.size() > 0)
	                {
	                    break;
	                }
	            }
	        }
	        else
	        {
	            nodes = selectNodes(
	                part.getData(),
	                getStoreItemId(),
	                getXPath(),
	                getPrefixMappings(),
	                nodeCache);
	        }
	    }
	    return nodes;
	}
	
	/**
	 * Example: "/ns0:coreProperties[1]/ns1:title[1]" passes the core-properties check; the text
	 * between the last '/' and the last '[' is "ns1:title", which loses its prefix and maps to
	 * "Title". For the extended-properties id, "/ns0:Properties[1]/ns0:Company[1]" yields
	 * "Company" without mapping.
	 */
	private String getPropertyName()
	{
	    if (isCorePropertiesId() || isAppPropertiesId())
	    {
	        String name = null;
	        if (m_XPath == null
	            || (isCorePropertiesId() && !m_XPath.toUpperCase().contains("COREPROPERTIES"))
	            || (isAppPropertiesId() && !m_XPath.toUpperCase().contains("PROPERTIES")))
	            return null;

	        int nameStart = m_XPath.lastIndexOf('/');
	        if (nameStart < 0)
	            nameStart = m_XPath.lastIndexOf('\\');
	        if (nameStart < 0)
	            return null;

	        // A '[' before the last '/' belongs to an earlier step, so the name then runs to the
	        // end of the string.
	        int nameEnd = m_XPath.lastIndexOf('[');

	        if (nameEnd < 0 || nameEnd < nameStart)
	            nameEnd = m_XPath.length();

	        name = m_XPath.substring(nameStart+1, nameStart+1+(nameEnd - nameStart - 1));
	        int prefixEnd = name.indexOf(':');
	        if (prefixEnd >= 0)
	            name = name.substring(prefixEnd+1);

	        if (isCorePropertiesId())
	        {
	            // Core names must appear in builtInPropertyNames; any other element name gives
	            // null, which makes writeValues throw.
	            if (builtInPropertyNames.containsKey(name))
	                return builtInPropertyNames.get(name);
	            else return null;
	        }
	        else
	        {
	            return name;
	        }
	    }
	    return null;
	}
	private CustomXmlPart findPart(String storeItemId)  
	{
	    // Returns null when the tag's document is not a Document, so the id then stays pending.
	    Document doc = CommonUtil.safeCast(m_SDT.getDocument(), Document.class);
	    if (doc != null)
	        return doc.getCustomXmlParts().getById(storeItemId);
	    return null;
	}

	private static boolean isTermList(ArrayList<org.w3c.dom.Node> nodes)
	{
	    // Only the first node's namespace is checked, so a list counts as a term list whenever its
	    // first node is in the PartnerControls namespace.
	    if (nodes.size() > 0 && "http://schemas.microsoft.com/office/infopath/2007/PartnerControls".equals(nodes.get(0).getNamespaceURI()))
	        return true;
	    return false;
	}
	
    private static boolean hasElementChildren(org.w3c.dom.Node srcNode)
    {
        org.w3c.dom.NodeList nodes = srcNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            // Text, comment and other non-element children do not count.
            if (XmlUtil.isNodeType(nodes.item(i), org.w3c.dom.Node.ELEMENT_NODE))
                return true;
        }
        return false;
    }

	private static byte[] buildAppProperties(BuiltInDocumentProperties props)
			throws Exception
	{
	    MemoryStream ms = new MemoryStream();
	    XmlWriter w = new XmlWriter(ms, true);
	    // Extended properties part, store item id {6668398D-A668-4E3E-A5EB-62B293D839F1}.
	    w.startRootElement("Properties");
	    w.writeAttribute("xmlns", "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");
	    w.writeAttribute("xmlns:vt", "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
	    // Only Manager and Company are written, so an extended-properties XPath can reach no other
	    // property element. Manager is left out when empty, while Company is always written.
	    w.writeElementIfNotEmpty("Manager", props.getManager());
	    w.writeElement("Company", props.getCompany());

	    w.endDocument();
	    return ms.toByteArray();
	}
	
	private static byte[] buildCoreProperties(BuiltInDocumentProperties props)
			throws Exception
	{
	    MemoryStream stream = new MemoryStream();
	    XmlWriter writer = new XmlWriter(stream, true);

	    // Core properties part, store item id {6C3C8BC8-F283-45AE-878A-BAB7291924A1}.
	    CommonUtil.writeCoreProperties(writer, props.getTitle(),
	        props.getSubject(),
	        props.getAuthor(),
	        props.getKeywords(),
	        props.getComments(),
	        props.getLastSavedBy(),
	        Integer.toString(props.getRevisionNumber()),
	        props.getRawLastPrinted(),
	        props.getRawCreatedTime(),
	        props.getRawLastSavedTime(),
	        props.getCategory(),
	        props.getContentStatus(),
	        "",
	        ""
	    );
	    return stream.toByteArray();
	}


	/**
	 * A string of form "xmlns:c=urn:stuff xmlns:e=urn:moreStuff".
	 */
				
	public String getPrefixMappings()
	{
		return m_PrefixMapping;
	}

	/**
	 * XPath that identifies a node inside the part to represent the contents of
	 * the structured document tag.
	 * If the structured document tag does not contain a custom XML mapping, this property contains an empty string.
	 */
	public String getXPath()
	{
		return m_XPath;
	}

	/**
	 * Identifies the custom XML part bound to this structured document tag.
	 * If the structured document tag does not contain a custom XML mapping, this property is null.
	 */
	public CustomXmlPart getCustomXmlPart()
	{
		// Resolves a pending id on first access and keeps the part. While no part matches, the id
		// stays pending and null is returned, so a later call can still succeed.
		if (m_CustomPart == null && StringUtil.isNotNullOrEmpty(m_PendingStoreItemId))
		{
			m_CustomPart = findPart(m_PendingStoreItemId);
			if (m_CustomPart != null)
				m_PendingStoreItemId = null;
		}
		return m_CustomPart;
	}

	/**
	 * Indicates whether the structured tag contains a mapping to part data.
	 * Returns true if an XPath is set and it is pointing at an existent xml node.
	 */
	public boolean isMapped()
			throws Exception
	{
	    // An empty XPath returns false without parsing any XML; otherwise the mapping counts as
	    // mapped when at least one node matches.
	    if (!StringUtil.isNotNullOrEmpty(getXPath()))
	        return false;
	    else 
	    {
	        int count = getNodeCount();
	        if (count > 0)
	            return true;

	        return false;
	    }
	}
	

	/**
	 * An identifier used by custom XML parts to uniquely identify them.
	 * This is a GUID represented as a string, e.g. "{0784D024-2DF0-427C-88FF-1FB24FD3DC09}".
	 * If the structured document tag does not contain a custom XML mapping, this property is empty.
	 */
	public String getStoreItemId()
	{
		// A resolved part wins over the pending id; with neither set, the result is the empty
		// string, never null.
		String id = "";
		if (m_CustomPart != null)
			id = m_CustomPart.getId();
		else if (StringUtil.isNotNullOrEmpty(m_PendingStoreItemId))
			id = m_PendingStoreItemId;
		return id;
	}

	final void setStoreItemId(String value)
	{
		// Same part resolution as assign, but the XPath and the prefix mapping are left untouched.
		m_CustomPart = findPart(value);
		m_PendingStoreItemId = m_CustomPart == null ? value : "";
	}

	final boolean supportsXmlBinding()
	{
	    // True only for a non-empty mapping on a tag of type 11, 7, 8, 2 or 13, or on a group or
	    // repeating tag.
	    if (!isEmpty()
	        && (m_SDT.getSdtType() == 11
	            || (m_SDT.getSdtType() == 7)
	            || (m_SDT.getSdtType() == 8)
	            || (m_SDT.getSdtType() == 2)
	            || (m_SDT.getSdtType() == 13)
	            || (m_SDT.isGroupType())
	            || (m_SDT.isRepeatingType())
	        ))
	        return true;
	    else
	        return false;
	}

	final boolean isEmpty()
	{
		// Any one of the XPath, prefix mapping, pending id or part makes the mapping non-empty.
		if (StringUtil.isNotNullOrEmpty(m_XPath) || StringUtil.isNotNullOrEmpty(m_PrefixMapping) || StringUtil.isNotNullOrEmpty(m_PendingStoreItemId) || m_CustomPart != null)
			return false;
		else return true;
	}
	private boolean isCorePropertiesId()
	{
	    // Ids are compared by exact string equality, so any other spelling of this id is handled
	    // as a custom part id.
	    return "{6C3C8BC8-F283-45AE-878A-BAB7291924A1}".equals(getStoreItemId());
	}
	private boolean isAppPropertiesId()
	{
		return "{6668398D-A668-4E3E-A5EB-62B293D839F1}".equals(getStoreItemId());
	}
	
	static
	{
        // Maps the element names that getPropertyName extracts to built-in property names; for
        // example, "creator" maps to "Author" and "description" to "Comments".
        builtInPropertyNames = new StringMap(false);
        XmlMapping.builtInPropertyNames.add("title", "Title");
        XmlMapping.builtInPropertyNames.add("subject", "Subject");
        XmlMapping.builtInPropertyNames.add("creator", "Author");
        XmlMapping.builtInPropertyNames.add("keywords", "Keywords");
        XmlMapping.builtInPropertyNames.add("description", "Comments");
        XmlMapping.builtInPropertyNames.add("category", "Category");
        XmlMapping.builtInPropertyNames.add("contentStatus", "ContentStatus");
	}
	
	private String	m_XPath = "";
	private String	m_PrefixMapping = "";
	/**
	 * Id recorded before it could be resolved to a part; it is cleared once a part is found.
	 */
	private String	m_PendingStoreItemId = null;
	/**
	 * Owning tag; its type decides what can be mapped, and its document supplies the parts and
	 * properties.
	 */
	private StructuredDocumentTag			m_SDT;
	/**
	 * Resolved part; when set, its id takes precedence over m_PendingStoreItemId in
	 * getStoreItemId.
	 */
	private CustomXmlPart		m_CustomPart;
	private static StringMap builtInPropertyNames;
}
