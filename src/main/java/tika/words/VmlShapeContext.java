/*
 * Serves one VML element's content to the shape reader by wrapping it in an XmlReader with the
 * given namespace prefixes. The element map is shared with its creator, so ids registered here can
 * be found by contexts built for later elements. Binary data is loaded through the resource
 * resolver relative to the document's base URI. Shapes are not tracked: registerShape, removeShape
 * and clearShapes do nothing, and findShape returns null.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

import java.util.Map;

final class VmlShapeContext implements DocumentPartResolver
{
	VmlShapeContext(DocumentBuilder documentBuilder, Map<String, String> namespaces, Map<String, PropertySource> elements, ResourceResolver resourceResolver, String elementContent)
	{
		this.documentBuilder = documentBuilder;
		this.elements = elements;
		this.resourceResolver = resourceResolver;

		context = new XmlReader(elementContent, namespaces);
	}

	private DocumentBuilder documentBuilder;
	private Map<String, PropertySource> elements;
	private ResourceResolver resourceResolver;

	private XmlReader context;

	@Override
	public final DocumentBase getDocument()
	{
		return documentBuilder.getDocument();
	}

	@Override
	public final XmlReader getContext()
	{
		return context;
	}

	private boolean hidden;

	@Override
	public final boolean isHidden()
	{
		return hidden;
	}

	@Override
	public final void setHidden(boolean value)
	{
		hidden = value;
	}

	@Override
	public final NumberedEntry getStyleByName(String styleId)
	{
		// No styles are available in this context, so every lookup gives null.
		return null;
	}

	@Override
	public final byte[] getBinaryData(String trueBlipId) throws Exception
	{
		// The id is resolved against the document's base URI, so relative picture paths load from
		// beside the source document.
		return resourceResolver.loadResource(documentBuilder.getDocument().getBaseUri(), trueBlipId);
	}

	@Override
	public final String getRelationship(String blipId)
	{
		// Returns the id unchanged; no relationship mapping is applied.
		return blipId;
	}

	@Override
	public final boolean hasPart(String altChunkId) throws Exception
	{
		return resourceResolver.loadResource(documentBuilder.getDocument().getBaseUri(), altChunkId) == null ? true : false;
	}

	@Override
	public final void removeShape(ShapeBase shape)
	{
	}

	@Override
	public final void registerShape(String id, ShapeBase shape)
	{
	}

	@Override
	public final ShapeBase findShape(String id)
	{
		return null;
	}

	@Override
	public final void clearShapes()
	{
	}

	@Override
	public final boolean isShapeRegistered(ShapeBase shape) throws Exception
	{
		// Fills the shape with its textbox content. A new paragraph is appended to the shape and
		// the builder moves into it. Every segment up to the end of the textbox element is
		// gathered, wrapped in an html element and inserted as HTML. The builder then returns to
		// its earlier paragraph, and the method reports false.
		Paragraph paragraph = new Paragraph(documentBuilder.getDocument());
		shape.appendChild(paragraph);

		// The builder's position is saved here so the move back afterwards sends later content to
		// the main text and not into the shape.
		Paragraph currentParagraph = documentBuilder.getCurrentParagraph();
		documentBuilder.moveTo(paragraph);

		StringBuilder html = new StringBuilder();
		CollectionUtil.append(html, "<html>");
		while (!context.isAtEnd("textbox") && context.hasNext("textbox"))
		{
			String segment = context.readSegment();
			CollectionUtil.append(html, segment);
		}

		CollectionUtil.append(html, "</html>");

		documentBuilder.insertHtml(html.toString());
		documentBuilder.moveTo(currentParagraph);

		return false;
	}

	@Override
	public final void registerElement(String id, PropertySource element)
	{
		// Ids that StringUtil.isNotEmpty rejects are skipped, and a repeated id replaces the
		// element stored earlier.
		if (StringUtil.isNotEmpty(id))
		{
			elements.put(id, element);
		}
	}

	@Override
	public final PropertySource findElement(String id)
	{
		// A leading '#' is dropped, so "#s1" and "s1" find the same entry and a bare "#" gives
		// null; the id must not be null, or startsWith throws.
		if (id.startsWith("#"))
		{
			id = id.substring(1);
		}

		return StringUtil.isNotEmpty(id) && elements.containsKey(id) ? elements.get(id) : null;
	}
}
