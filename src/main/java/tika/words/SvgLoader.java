/*
 * Reads SVG XML into an SvgNode tree and then turns it into drawing nodes through an SvgContext.
 * The stream constructor creates a fresh context. The string constructor shares a parent's
 * context, so ids, caches and the canvas stack are shared. build styles and parses the tree and
 * returns the root canvas with its packed size and visibility. Malformed markup in a nested
 * document or in child elements produces warnings instead of exceptions.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.Node;
import tika.words.internal.OutputSink;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;
import tika.words.internal.XmlReader;

import java.util.HashMap;

final class SvgLoader
{
	SvgLoader(OutputSink s, String baseUri, ResourceResolver loader, IWarningCallback warningCallback, FontResolver settings) throws Exception
	{
		context = new SvgContext(baseUri, loader, warningCallback, settings);

		rootElement = parseElement(new XmlReader(s), null);
	}

	/**
	 * If the reader cannot be created, an empty svg root is substituted, so build still works.
	 */
	SvgLoader(String data, SvgContext parent, XmlNode owner)
	{
		context = parent;

		XmlReader reader;

		try
		{
			reader = new XmlReader(data, null);
		}
		catch (IllegalStateException ex)
		{
			context.warn(1, "Root SVG element is malformed and has been ignored.");

			rootElement = new SvgNode("svg", "http://www.w3.org/2000/svg", new HashMap<String, String>(), null);
			return;
		}

		rootElement = parseElement(reader, owner);
	}

	/**
	 * Styles and sizes the root and parses it into the context's canvases. It then takes the size
	 * from the root's Dx and Dy. If either is undefined, both come from the bounds of the current
	 * canvas, and any near-zero side becomes 75 with a warning.
	 */
	final ElementContext build(Dimensions size) throws Exception
	{
		context.processElement(rootElement, size);

		SvgElementParser.parseElement(context, rootElement);

		float dx = (float)rootElement.getDx(), dy = (float)rootElement.getDy();

		// Fall back to the bounds of the drawn content
		if (MathUtil.isUndefined(rootElement.getDx()) || MathUtil.isUndefined(rootElement.getDy()))
		{
			Rect bounds = new ShapeBuilder().getBounds((Node)context.currentState());

			dx = bounds.getWidth();
			dy = bounds.getHeight();
		}

		if (MathUtil.nearlyZero(dx))
		{
			dx = 75;
			context.warn(65536, "Width is not specified or set to 0, using default value 100px.");
		}

		if (MathUtil.nearlyZero(dy))
		{
			dy = 75;
			context.warn(65536, "Height is not specified or set to 0, using default value 100px.");
		}

		// Both floats are packed into one long, the form ElementContext takes.
		long packedFloatPair = PackedFloatPair.packFloats(dx, dy);

		return new ElementContext(context.currentState(), packedFloatPair, rootElement.isVisible(), context.getWarningCallback(), context.getSettings());
	}

	/**
	 * Only the first attribute with a given local name is kept. An element with an empty local
	 * name is stored as a text node holding the reader's value.
	 */
	private SvgNode parseElement(XmlReader reader, XmlNode parent)
	{
		HashMap<String, String> attributes = new HashMap<String, String>();

		while (reader.moveToNextAttribute())
		{
			if (!attributes.containsKey(reader.getLocalName()))
				CollectionUtil.put(attributes, reader.getLocalName(), reader.getValue());
		}

		reader.moveToElement();

		SvgNode element = new SvgNode(reader.getLocalName(), "http://www.w3.org/2000/svg", attributes, parent);

		if ("".equals(reader.getLocalName()))
		{
			element.setValue(reader.getValue());
		}
		else if (!reader.isEmptyElement())
		{
			try
			{
				parseChildren(reader, element);
			}
			catch (IllegalStateException ex)
			{
				// The element keeps whatever children were parsed before the failure.
				context.warn(1, MessageFormatter.format("A child SVG element of '{0}' is malformed and has been ignored.", element.getPrefix()));
			}
		}

		return element;
	}

	private void parseChildren(XmlReader reader, SvgNode element)
	{
		// Reads until the end tag matching this element's name; empty elements with the same name
		// are skipped, not added.
		while (reader.readWithin(element.getPrefix(), 1))
		{
			while (reader.isEmptyElement() && MessageFormatter.areEqual(element.getPrefix(), reader.getLocalName()))
				reader.skip();

			if (reader.isEndElement(element.getPrefix())) return;

			parseChild(reader, element);
		}
	}

	private void parseChild(XmlReader reader, SvgNode element)
	{
		// Links the new child with the current last child through the sibling setters before
		// appending it.
		SvgNode newElement = parseElement(reader, element);

		SvgNode previous = null;

		if (element.getChildList().size() > 0)
		{
			previous = element.getChildList().get(element.getChildList().size() - 1);

			previous.setPreviousSibling(newElement);
		}

		newElement.setNextSibling(previous);
		newElement.setPreviousSibling(null);

		CollectionUtil.add(element.getChildList(), newElement);
	}

	private SvgContext context;
	private SvgNode rootElement;
}
