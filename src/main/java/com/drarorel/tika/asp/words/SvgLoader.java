/*
 * Parses SVG XML into a tree of SvgNode objects and turns that tree into an ImageRenderer. A
 * constructor reads the whole document at once, collecting each element's attributes and recursing
 * into its children, with malformed child content reported as a warning through the SvgContext
 * instead of thrown. createDocument then styles and sizes the root through the context, draws it
 * into the context's layers and hands the resulting width and height, packed together, to the
 * renderer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

import java.util.HashMap;

final class SvgLoader
{

    SvgLoader(final InputSource input, String baseUri, ResourceLoader loader, IWarningCallback warningCallback, FontResolver options) throws Exception
    {
        // Creates its own context with an empty id map, then parses the reader's current element
        // as a root with no parent.
        context = new SvgContext(baseUri, loader, warningCallback, options);
        final InternalXmlReader namespaceReader = new InternalXmlReader(input);
        root = parseElement(namespaceReader, null);
    }

    SvgLoader(String xml, SvgContext context, XmlNode declarationReader)
    {
        // A caller-supplied context shares ids, caches and layers with it; if the XML cannot be
        // read, a warning is issued and an empty svg element becomes the root.
        this.context = context;
        InternalXmlReader reader;
        try
        {
            reader = new InternalXmlReader(xml, null);
        }
        catch(IllegalStateException ex)
        {
            this.context.warn(1, "Root SVG element is malformed and has been ignored.");
            root = new SvgNode("svg", "http://www.w3.org/2000/svg", new HashMap(), null);
            return;
        }
        root = parseElement(reader, declarationReader);
    }

    final ImageRenderer createDocument(SizeF tileSize) throws Exception
    {
        context.prepareElement(root, tileSize);
        SvgElementParser.parseElement(context, root);
        float width = (float)root.getDx();
        float height = (float)root.getDy();
        // When either root dimension is zero, both come from the bounds of what was drawn; a root
        // of 300 by 0 with content 120 by 80 gives 120 by 80. A dimension still zero then becomes
        // 75 with a warning.
        if(DoubleUtil.isZero(root.getDx()) || DoubleUtil.isZero(root.getDy()))
        {
            BoundsCalculator2 calculator = new BoundsCalculator2();
            RectF rectangle = calculator.calculate((Drawable)context.currentLayer());
            width = rectangle.getWidth();
            height = rectangle.getHeight();
        }
        if(DoubleUtil.isZero(width))
        {
            width = 75F;
            context.warn(0x10000, "Width is not specified or set to 0, using default value 100px.");
        }
        if(DoubleUtil.isZero(height))
        {
            height = 75F;
            context.warn(0x10000, "Height is not specified or set to 0, using default value 100px.");
        }
        long dimensions = FloatUtil.packFloats(width, height);
        return new ImageRenderer(context.currentLayer(), dimensions, root.isVisible(), context.getWarningCallback(), context.getOptions());
    }

    private SvgNode parseElement(final InternalXmlReader reader, final XmlNode parent)
    {
        // Duplicate local names keep the first value read.
        final HashMap attributes = new HashMap<>();
        while(reader.moveToNextAttribute())
        {
            if(!attributes.containsKey(reader.getLocalName()))
            {
                NodeUtils.put(attributes, reader.getLocalName(), reader.getValue());
            }
        }
        reader.moveToElement();
        SvgNode _root = new SvgNode(reader.getLocalName(), "http://www.w3.org/2000/svg", attributes, parent);
        // A node with an empty local name is treated as text and takes the reader's value.
        if("".equals(reader.getLocalName()))
        {
            _root.setValue(reader.getValue());
        } else
        if(!reader.isEmptyElement())
        {
            try
            {
                parseChildren(reader, _root);
            }
            catch(IllegalStateException ex)
            {
                context.warn(1, MessageFormatter.format("A child SVG element of '{0}' is malformed and has been ignored.", new Object[] {
                    _root.getTagName()
                }));
            }
        }
        return _root;
    }

    private void parseChildren(final InternalXmlReader reader, final SvgNode _root)
    {
        while(reader.moveToNext(_root.getTagName(), 1)) 
        {
            // Empty elements with the parent's own tag name are skipped, and reaching the parent's
            // end tag ends the loop.
            while(reader.isEmptyElement() && MessageFormatter.areEqual(_root.getTagName(), reader.getLocalName())) 
            {
                reader.skip();
            }
            if(reader.isEndElement(_root.getTagName()))
            {
                return;
            }
            parseChild(reader, _root);
        }
    }

    private void parseChild(final InternalXmlReader reader, final SvgNode _root)
    {
        // Children are appended in document order, while the sibling links run the other way: the
        // new child's next sibling is the former last child, whose previous sibling becomes the
        // new child.
        final SvgNode child = parseElement(reader, _root);
        SvgNode e = null;
        if(_root.getChildList().size() > 0)
        {
            e = _root.getChildList().get(_root.getChildList().size() - 1);
            e.setPreviousSibling(child);
        }
        child.setNextSibling(e);
        child.setPreviousSibling(null);
        NodeUtils.add(_root.getChildList(), child);
    }

    private SvgContext context;
    private SvgNode root;
}
