/*
 * Exposes document model nodes to the standard javax XPath engine and writes several document
 * parts: chart groups, drawing shape trees, people and task pane parts, and an RTF font table. For
 * XPath, selectNodes and selectNode wrap the start node in a CachedNode, evaluate the translated
 * expression, and unwrap each result back to the model node through get(). Every wrapper made
 * during one evaluation shares one cache map, so a model node met twice yields the same wrapper.
 * The XML writers write to writer.getCurrentWriter(), and the people and task pane writers push a
 * new part writer before writing and pop it afterwards so later output returns to the previous
 * part. The font table writer emits one group per font with a fixed order of control words.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Holds only static helpers apart from combine3, which fulfils TernaryOp; instances carry no
 * state.
 */
class OfficeXmlHelper implements TernaryOp
{
	/**
	 * Returns the model nodes matched by the expression, in the order the evaluator lists them. A
	 * null expression gives an empty list rather than an error. Each result item is cast to
	 * DomNodeWrapper and unwrapped with get(), so the evaluator must hand back nodes that came
	 * from these wrappers.
	 */
	static NodeList selectNodes(Node node, String xpath)
	{
		if (xpath == null)
			return new NodeList(new ArrayList<org.w3c.dom.Node>());

		try
		{
			// The expression is translated and compiled again on every call; nothing compiled is
			// kept between calls.
			String translatedXPath = tika.words.internal.XPathTranslator.translate(xpath);
			XPath xpathEvaluator = tika.words.internal.XPathFactoryProvider.getFactory().newXPath();
			// A new CachedNode starts a new cache map, so wrappers from one call are never shared
			// with another; nodes reached while evaluating are wrapped lazily through getOrWrap
			// into that map.
			org.w3c.dom.NodeList nodes = (org.w3c.dom.NodeList)xpathEvaluator.compile(translatedXPath).evaluate(new CachedNode(node), XPathConstants.NODESET);

			java.util.List result = new ArrayList();
			for (int i = 0; i < nodes.getLength(); i++)
				result.add(((tika.words.internal.DomNodeWrapper)nodes.item(i)).get());

			return new NodeList(result);
		}
		catch (XPathExpressionException e)
		{
			// The handler sees the exception first; if it returns, the exception is rethrown
			// inside IllegalStateException, so a failed compile or evaluation never yields a
			// result.
			tika.words.internal.ExceptionUtil.handle(e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Same pipeline as selectNodes, but asks for a single NODE result. It returns null for a null
	 * expression or when nothing matches, and otherwise the unwrapped model node.
	 */
	static Node selectNode(Node node, String xpath)
	{
		if (xpath == null)
			return null;

		try
		{
			String translatedXPath = tika.words.internal.XPathTranslator.translate(xpath);
			XPath xpathEvaluator = tika.words.internal.XPathFactoryProvider.getFactory().newXPath();
			tika.words.internal.DomNodeWrapper wrapper = (tika.words.internal.DomNodeWrapper)xpathEvaluator.compile(translatedXPath).evaluate(new CachedNode(node), XPathConstants.NODE);
			if (wrapper != null)
				return (Node)wrapper.get();
			
			return null;
		}
		catch (XPathExpressionException e)
		{
			tika.words.internal.ExceptionUtil.handle(e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Read-only DOM view of one model node for the XPath engine. Name, composite flag, child list
	 * and child presence are captured in the constructor; parent, sibling and child navigation go
	 * through wrapNode, which reuses wrappers from the shared cache. Tag, node and local names are
	 * all the model class's simple name, so XPath name tests match class names.
	 */
	static final class CachedNode extends tika.words.internal.DomNodeWrapper
	{
		private final Node node;
		/**
		 * Shared by every wrapper made from one root; getOrWrap looks a node up here before
		 * creating a wrapper, so each model node gets one wrapper per evaluation.
		 */
		private final Map<Node, tika.words.internal.DomNodeWrapper> nodeCache;
		private final String nodeName;
		private final boolean isComposite;
		private final CompositeNode compositeNode;
		/**
		 * Stays null for a non-composite node, so getChildNodes then returns null rather than an
		 * empty list.
		 */
		private CachedNodeList childNodes;
		private boolean hasChildNodes;
		private final String baseUri;

		public CachedNode(Node node)
		{
			this(node, new HashMap<Node, tika.words.internal.DomNodeWrapper>());
		}

		/**
		 * Rejects a null node or cache. Children are not wrapped here: CachedNodeList wraps them
		 * only when item() is called. The wrapper registers itself in the cache as the last step,
		 * so later getOrWrap lookups for this node return this instance.
		 */
		public CachedNode(Node node, Map<Node, tika.words.internal.DomNodeWrapper> cache)
		{
			if (node == null)
				throw new IllegalArgumentException("Node");

			if (cache == null)
				throw new IllegalArgumentException("Cache");

			this.node = node;
			nodeCache = cache;
			// A model node whose class is named Run, for example, is exposed to XPath under the
			// name Run.
			nodeName = this.node.getClass().getSimpleName();
			isComposite = node instanceof CompositeNode;
			compositeNode = isComposite ? (CompositeNode)node : null;

			// Only documents carry a base uri
			baseUri = this.node instanceof Document ? ((Document)this.node).getBaseUri() : null;
			
			if (isComposite)
			{
				// Captured once, so a child added to or removed from the model node later is not
				// reflected by hasChildNodes.
				hasChildNodes = compositeNode.hasChildNodes();
				childNodes = new CachedNodeList(compositeNode.getChildNodes(), nodeCache);
			}
			
			nodeCache.put(node, this);
		}

		/**
		 * The constructor put this wrapper in the cache, so wrapNode(node) resolves to this same
		 * instance.
		 */
		@Override
		public final Element getDocumentElement()
		{
			return wrapNode(node);
		}

		@Override
		public final String getTagName()
		{
			return nodeName;
		}

		@Override
		public final String getNodeName()
		{
			return nodeName;
		}

		@Override
		public final String getNodeValue() throws DOMException
		{
			return node.getText();
		}

		/**
		 * Model node types 1 and 31 are reported as DOCUMENT_NODE and every other type as
		 * ELEMENT_NODE; no text or attribute node types are ever reported, so text is reached only
		 * through getNodeValue and getTextContent.
		 */
		@Override
		public final short getNodeType()
		{
			switch (node.getNodeType())
			{
			case 1:
			case 31:
				return DOCUMENT_NODE;
			default:
				return ELEMENT_NODE;
			}
		}

		@Override
		public final org.w3c.dom.Node getParentNode()
		{
			// A null parent comes back from getOrWrap as null, which ends upward navigation.
			return wrapNode(node.getParentNode());
		}

		@Override
		public final org.w3c.dom.NodeList getChildNodes()
		{
			return childNodes;
		}

		@Override
		public final org.w3c.dom.Node getFirstChild()
		{
			// A leaf reports no first child; a composite wraps the model's first child, which is
			// null for an empty container.
			return isComposite ? wrapNode(compositeNode.getFirstChild()) : null;
		}

		@Override
		public final org.w3c.dom.Node getLastChild()
		{
			return isComposite ? wrapNode(compositeNode.getLastChild()) : null;
		}

		@Override
		public final org.w3c.dom.Node getPreviousSibling()
		{
			return wrapNode(node.getPreviousSibling());
		}

		@Override
		public final org.w3c.dom.Node getNextSibling()
		{
			return wrapNode(node.getNextSibling());
		}

		@Override
		public final org.w3c.dom.Document getOwnerDocument()
		{
			return wrapNode(node.getDocument());
		}

		@Override
		public final boolean hasChildNodes()
		{
			return hasChildNodes;
		}

		@Override
		public final org.w3c.dom.Node cloneNode(boolean deep)
		{
			return this;
		}

		@Override
		public final String getLocalName()
		{
			return nodeName;
		}

		@Override
		public final String getBaseURI()
		{
			return baseUri;
		}

		@Override
		public final String getTextContent() throws DOMException
		{
			return node.getText();
		}

		/**
		 * Compares wrapped model nodes by reference, so two wrappers of the same model node, such
		 * as ones from separate caches, count as the same node; any other kind of DOM node is
		 * compared by reference to this wrapper.
		 */
		@Override
		public final boolean isSameNode(org.w3c.dom.Node other)
		{
			if (other instanceof tika.words.internal.DomNodeWrapper)
			{
				return this.node == ((tika.words.internal.DomNodeWrapper)other).get();
			}

			return this == other;
		}

		@Override
		public final boolean isEqualNode(org.w3c.dom.Node arg)
		{
			// Delegates to reference identity, so distinct nodes with equal content are never
			// equal.
			return this.isSameNode(arg);
		}

		private tika.words.internal.DomNodeWrapper wrapNode(Node node)
		{
			return getOrWrap(node, nodeCache);
		}

		/**
		 * Hands back the wrapped model node; selectNodes and selectNode unwrap their results
		 * through this.
		 */
		@Override
		public final Object get()
		{
			return node;
		}
	}

	/**
	 * DOM list view over a NodeCollection that wraps each child on access through the shared
	 * cache. The length is read from the collection on each call, so it follows changes to the
	 * collection.
	 */
	static final class CachedNodeList implements org.w3c.dom.NodeList
	{
		private final NodeCollection collection;
		private final Map<Node, tika.words.internal.DomNodeWrapper> nodeCache;

		public CachedNodeList(NodeCollection collection, Map<Node, tika.words.internal.DomNodeWrapper> cache)
		{
			if (collection == null)
				throw new IllegalArgumentException("Collection cannot be null");

			this.collection = collection;
			nodeCache = cache;
		}

		@Override
		public final org.w3c.dom.Node item(int index)
		{
			// A null entry from the collection comes back as null, because getOrWrap returns null
			// for null.
			return getOrWrap(this.collection.get(index), nodeCache);
		}

		@Override
		public final int getLength()
		{
			return collection.getCount();
		}
	}

	/**
	 * Null in gives null out. Otherwise a cached wrapper is returned, or a new CachedNode is
	 * built, and its constructor adds itself to the same cache, so the next lookup for that node
	 * finds it. Lookup relies on the map's equals and hashCode of Node.
	 */
	private static tika.words.internal.DomNodeWrapper getOrWrap(Node node, Map<Node, tika.words.internal.DomNodeWrapper> cache)
	{
		if (node == null)
			return null;

		if (cache.containsKey(node))
			return cache.get(node);
		else
			return new CachedNode(node, cache);
	}

	/**
	 * For example (2 + 4) / 3 gives 2.0. Division is on doubles, so a zero third argument gives
	 * Infinity, or NaN when the sum is also zero, instead of an exception.
	 */
	@Override
	public double combine3(double arg1, double arg2, double arg3)
	{
		// Sum of the first two arguments divided by the third
		return (arg1 + arg2) / arg3;
	}

	/**
	 * Runs two independent tests, and either one alone sets noShade to true; neither ever sets it
	 * to false, so a flag already set stays set. For example, a red background with all four
	 * border colors red passes the first test.
	 */
	static void applyNoShadeFromBorders(CssDeclarations declarations, Shape dmlShape)
	{
		// Check if all border colors are the same as the background
		Declaration backgroundColor = declarations.getDeclaration("background-color");
		Declaration topBorderColor = declarations.getDeclaration("border-top-color");
		Declaration rightBorderColor = declarations.getDeclaration("border-right-color");
		Declaration bottomBorderColor = declarations.getDeclaration("border-bottom-color");
		Declaration leftBorderColor = declarations.getDeclaration("border-left-color");
		
		// Every one of the five declarations must be present; if any side is missing, the color
		// test is skipped entirely.
		if (backgroundColor != null && topBorderColor != null && rightBorderColor != null
				&& bottomBorderColor != null && leftBorderColor != null
				&& backgroundColor.getValue().isEqual(topBorderColor.getValue())
				&& backgroundColor.getValue().isEqual(rightBorderColor.getValue())
				&& backgroundColor.getValue().isEqual(bottomBorderColor.getValue())
				&& backgroundColor.getValue().isEqual(leftBorderColor.getValue()))
		{
			dmlShape.getShapeProps().getRuleFormat().setNoShade(true);
		}

		// Check if all border styles match the same style value
		Declaration topBorderStyle = declarations.getDeclaration("border-top-style");
		Declaration rightBorderStyle = declarations.getDeclaration("border-right-style");
		Declaration bottomBorderStyle = declarations.getDeclaration("border-bottom-style");
		Declaration leftBorderStyle = declarations.getDeclaration("border-left-style");
		
		// Each null check comes before its getValue call, so a missing side ends the test before
		// any value is read; all four styles must match CssValue.NONE.
		if (topBorderStyle != null && topBorderStyle.getValue().matches(CssValue.NONE)
				&& rightBorderStyle != null && rightBorderStyle.getValue().matches(CssValue.NONE) 
				&& bottomBorderStyle != null && bottomBorderStyle.getValue().matches(CssValue.NONE) 
				&& leftBorderStyle != null && leftBorderStyle.getValue().matches(CssValue.NONE))
		{
			dmlShape.getShapeProps().getRuleFormat().setNoShade(true);
		}
	}

	/**
	 * The element name is computed once and used for both start and end, so the pair always
	 * matches; the options are written between them.
	 */
	static void writeChart(ChartGroup2 group, DocxWriter writer, boolean strict) throws Exception
	{
		String groupTypeName = chartTypeName(group.getChartType(), strict);
		writer.getCurrentWriter().startElement(groupTypeName);
		writeChartOptions(group, writer, strict);
		writer.getCurrentWriter().endElementNamed(groupTypeName);
	}

	/**
	 * Maps chart type codes 0 to 15 to element names qualified for the strict flag; for example, 7
	 * gives the qualified "pieChart". Any other code throws, and since writeChart computes the
	 * name before startElement, nothing has been written for that group when it throws.
	 */
	private static String chartTypeName(int chartType, boolean strict)
	{
		switch (chartType)
		{
			case 0:
				return OfficeXmlWriter.qualifyChartName("areaChart", strict);
			case 1:
				return OfficeXmlWriter.qualifyChartName("area3DChart", strict);
			case 2:
				return OfficeXmlWriter.qualifyChartName("lineChart", strict);
			case 3:
				return OfficeXmlWriter.qualifyChartName("line3DChart", strict);
			case 4:
				return OfficeXmlWriter.qualifyChartName("stockChart", strict);
			case 5:
				return OfficeXmlWriter.qualifyChartName("radarChart", strict);
			case 6:
				return OfficeXmlWriter.qualifyChartName("scatterChart", strict);
			case 7:
				return OfficeXmlWriter.qualifyChartName("pieChart", strict);
			case 8:
				return OfficeXmlWriter.qualifyChartName("pie3DChart", strict);
			case 9:
				return OfficeXmlWriter.qualifyChartName("doughnutChart", strict);
			case 10:
				return OfficeXmlWriter.qualifyChartName("barChart", strict);
			case 11:
				return OfficeXmlWriter.qualifyChartName("bar3DChart", strict);
			case 12:
				return OfficeXmlWriter.qualifyChartName("ofPieChart", strict);
			case 13:
				return OfficeXmlWriter.qualifyChartName("surfaceChart", strict);
			case 14:
				return OfficeXmlWriter.qualifyChartName("surface3DChart", strict);
			case 15:
				return OfficeXmlWriter.qualifyChartName("bubbleChart", strict);
			default:
				throw new IllegalArgumentException("Unexpected Dml chart type");
		}
	}

	/**
	 * Reads chart properties by numeric key and writes each child only when its property is
	 * non-null; the order of the blocks fixes the order of elements in the output. Enumerated
	 * values are unboxed to int and turned into text by ChartEnumConverter, while the rest are
	 * passed to the writer as the raw object.
	 */
	private static void writeChartOptions(ChartGroup2 group, DocxWriter writer, boolean strict) throws Exception
	{
	    DocxPartWriter output = writer.getCurrentWriter();
		ChartProperties2 properties = group.getChartData();
		// Reused by every test below: each condition assigns the property to option and then
		// checks it for null.
		Object option;
		
		if ((option = (properties.getProperty(15))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("barDir", strict), "val", ChartEnumConverter.barDirectionToString((int)(option)));

		if ((option = (properties.getProperty(28))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("ofPieType", strict), "val", ChartEnumConverter.ofPieTypeToString((int)(option)));

		if ((option = (properties.getProperty(32))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("radarStyle", strict), "val", ChartEnumConverter.radarStyleToString((int)(option)));

		if ((option = (properties.getProperty(33))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("scatterStyle", strict), "val", ChartEnumConverter.scatterStyleToString((int)(option)));

		if ((option = (properties.getProperty(35))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("wireframe", strict), "val", option);

		if ((option = (properties.getProperty(12))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("grouping", strict), "val", ChartEnumConverter.groupingToString((int)(option)));

		if ((option = (properties.getProperty(14))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("varyColors", strict), "val", option);

		// Only the presence of this property is tested; the whole group, not the property value,
		// is passed on to OoxmlPartWriter.
		if ((option = (properties.getProperty(13))) != null)
			OoxmlPartWriter.writeChart(group, writer);

		if ((option = (properties.getProperty(3))) != null)
			OfficeXmlWriter.writeDataLabels((ChartDataLabelCollection)option, writer, strict);

		// The flag for these lines is read and unboxed before the null check on lines, so it is
		// read whether or not drop lines are written.
		Object lines = properties.getProperty(4);
		boolean seriesLines = (boolean)properties.getPropertyValue(5);

		if (lines != null)
			OfficeXmlWriter.writeLines(OfficeXmlWriter.qualifyChartName("dropLines", strict), (ShapeProperties2)lines, writer,
					seriesLines, strict);

		// The same two variables are reused for the high-low lines pair, keyed 6 and 7.
		lines = properties.getProperty(6);
		seriesLines = (boolean)(properties.getPropertyValue(7));
		if (lines != null)
			OfficeXmlWriter.writeLines(OfficeXmlWriter.qualifyChartName("hiLowLines", strict), (ShapeProperties2)lines, writer,
					seriesLines, strict);

		if ((option = (properties.getProperty(11))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("gapWidth", strict), "val", option);

		if ((option = (properties.getProperty(10))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("gapDepth", strict), "val", option);

		if ((option = (properties.getProperty(16))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("shape", strict), "val", ChartEnumConverter.shapeToString((int)(option)));

		if ((option = (properties.getProperty(17))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("overlap", strict), "val", option);

		if ((option = (properties.getProperty(31))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("splitType", strict), "val", ChartEnumConverter.splitTypeToString((int)(option)));

		if ((option = (properties.getProperty(30))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("splitPos", strict), "val", option);

		if ((option = (properties.getProperty(27))) != null)
			OfficeXmlWriter.writeCustomSplit((int[])option, output, strict);

		if ((option = (properties.getProperty(29))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("secondPieSize", strict), "val", option);

		// Unlike the two pairs above, the flag at key 9 is read only when lines at key 8 are
		// present.
		if ((option = (properties.getProperty(8))) != null)
			OfficeXmlWriter.writeLines(OfficeXmlWriter.qualifyChartName("serLines", strict), (ShapeProperties2)option, writer,
						(boolean)(properties.getPropertyValue(9)), strict);

		if ((option = (properties.getProperty(18))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("bubble3D", strict), "val", option);

		if ((option = (properties.getProperty(19))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("bubbleScale", strict), "val", option);

		if ((option = (properties.getProperty(20))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("showNegBubbles", strict), "val", option);

		if ((option = (properties.getProperty(21))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("sizeRepresents", strict), "val", ChartEnumConverter.sizeRepresentsToString((int)(option)));

		if ((option = (properties.getProperty(22))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("firstSliceAng", strict), "val", option);

		if ((option = (properties.getProperty(23))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("holeSize", strict), "val", option);

		if ((option = (properties.getProperty(26))) != null)
			OfficeXmlWriter.writeUpDownBars((DataLabels)option, writer, strict);

		if ((option = (properties.getProperty(24))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("marker", strict), "val", option);

		if ((option = (properties.getProperty(25))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("smooth", strict), "val", option);

		if ((option = properties.getProperty(34)) != null)
			OfficeXmlWriter.writeBandFormats((IndexedLabelMap)option, writer, strict);

		// Keys 0, 1 and 2 each write an axId element, so up to three axId elements appear, in key
		// order.
		if ((option = (properties.getProperty(0))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("axId", strict), "val", option);

		if ((option = (properties.getProperty(1))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("axId", strict), "val", option);

		if ((option = (properties.getProperty(2))) != null)
			output.writeElementWithAttribute(OfficeXmlWriter.qualifyChartName("axId", strict), "val", option);

		// Extensions are written after every other child of the group.
		if ((option = (properties.getProperty(36))) != null)
			ExtensionWriter.writeExtensions(OfficeXmlWriter.extensionListName(strict), (tika.words.internal.ExtensionList)option, writer);
	}

	/**
	 * Strict output is chosen when compliance equals 2, and that flag picks the namespace URIs
	 * declared on the root. The shape tree is written under dsp:spTree, and endDocument then
	 * closes the part.
	 */
	static void writeDrawing(ShapeBase drawing, DocxWriter writer) throws Exception
	{
		DocxPartWriter output = writer.getCurrentWriter();
		boolean strict = writer.getCompliance() == 2;

		output.startRootElement("dsp:drawing");
		output.writeAttribute("xmlns:dgm", OoxmlNamespaces.getNamespace(8, strict));
		output.writeAttribute("xmlns:dsp", OoxmlNamespaces.getNamespace(24, strict));
		output.writeAttribute("xmlns:a", OoxmlNamespaces.getNamespace(6, strict));

		writeShapeGroup("dsp:spTree", drawing, writer);

		output.endDocument();
	}

	/**
	 * Writes one dsp:sp element whose modelId comes from the shape's owner. Properties, style and
	 * margins are always written in that order; the text body and text transform come only when
	 * the shape has geometry, and both come from that same geometry.
	 */
	private static void writeShape(DmlTypedShape shape, DocxWriter writer) throws Exception
	{
		DocxPartWriter output = writer.getCurrentWriter();
		output.startElement("dsp:sp");
		output.writeAttribute("modelId", EnumParser.formatId(shape.getOwner()));

		// Write the shape properties
		NodeUtils.writeShapeProperties("dsp", (ShapeWrapper2)shape, writer);
		NodeUtils.writeShapeStyle("dsp", (DocumentSettings2)shape, writer);
		OfficeXmlWriter.writeMargins("dsp", shape.getMargins(), writer);

		// Write the text body
		if (shape.getGeometry() != null)
		{
			NodeUtils.writeTextBody("dsp:txBody", shape.getGeometry().getTextBody(), writer);

			NodeUtils.writeTextTransform("dsp:txXfrm", shape.getGeometry().getTextTransform(), writer);
		}

		output.endElementNamed("dsp:sp");
	}

	/**
	 * Writes one group element, first its own shape and group properties and then its children. A
	 * child of kind 0 becomes a dsp:sp; a child of kind 3 recurses as a nested dsp:grpSp, so
	 * recursion depth follows group nesting.
	 */
	private static void writeShapeGroup(String elementName, ShapeBase shapeRange, DocxWriter writer) throws Exception
	{
		DocxPartWriter output = writer.getCurrentWriter();
		output.startElement(elementName);
		NodeUtils.writeShapeProperties("dsp", shapeRange.getTextBoxLink(), writer);
		DocumentSettingsWriter.writeGroupProperties("dsp", (GroupShapeProperties)shapeRange.getTextBoxLink(), writer);

		Iterator iterator = shapeRange.getChildNodes().iterator();
		while (iterator.hasNext())
		{
			Shape shape = (Shape)iterator.next();
			// Children of any kind other than 0 or 3 produce no output.
			switch (shape.getTextBoxLink().getKind())
			{
				case 0:
					writeShape((DmlTypedShape)shape.getTextBoxLink(), writer);
					break;
				case 3:
					writeShapeGroup("dsp:grpSp", shape, writer);
					break;
			}
		}		
		
		output.endElementNamed(elementName);
	}

	/**
	 * Opens the graphicFrame element under the prefix from namespacePrefix and writes the
	 * non-visual properties. The transform is written here only for frames that are not DrawingML
	 * frames. The element is left open; writeShapeProperties writes the transform in the other
	 * case and finishes with endElement, so between them the transform is written once.
	 */
	static void writeGraphicFrame(ShapeBase shapeInfo, DocxWriter writer) throws Exception
	{
		ShapeWrapper2 shape = shapeInfo.getTextBoxLink();
		String prefix = namespacePrefix(writer, shape);

		DocxPartWriter output = writer.getCurrentWriter();
		output.startElement(tika.words.internal.MessageFormatter.format("{0}:graphicFrame", prefix));

		DmlFrameShape objLink = (DmlFrameShape)shape;
		NodeUtils.writeNonVisualProperties(prefix, objLink, writer);

		if (!objLink.isDrawingMlFrame(objLink))
			NodeUtils.writeTransform(tika.words.internal.MessageFormatter.format("{0}:xfrm", prefix), objLink.getTransform(), writer);
	}

	/**
	 * The link is cast to DmlFrameShape, so imageInfo must link to such a frame. The final
	 * endElement closes whichever element is open on the current writer.
	 */
	static void writeShapeProperties(DocxWriter writer, ShapeBase imageInfo)  throws Exception
	{
		ShapeWrapper2 objLink = (writer != null && imageInfo != null) ? imageInfo.getTextBoxLink() : null;

		objLink = imageInfo.getTextBoxLink();
		DmlFrameShape shape = (DmlFrameShape)objLink;

		String prefix = namespacePrefix(writer, objLink);

		// Write the transform structure
		if (shape.isDrawingMlFrame(shape))
			NodeUtils.writeTransform(tika.words.internal.MessageFormatter.format("{0}:xfrm", prefix), shape.getTransform(), writer);

		// Write any extensions present
		ExtensionWriter.writeExtensionList(((DmlFrameShape)imageInfo.getTextBoxLink()).getExtensions(), writer);

		writer.getCurrentWriter().endElement();
	}

	// Helper functions
	private static String namespacePrefix(DocxWriter writer, ShapeWrapper2 shape)
	{
		shape.getKind();
		// A DrawingML frame always gets "a"; any other frame gets "wp" when compliance is 2 and
		// "wpg" otherwise. For example, a non-DrawingML frame written in strict mode gets "wp".
		boolean isStrict = writer.getCompliance() == 2;
		DmlFrameShape frame = (DmlFrameShape)shape;

		// Generate the correct namespace prefix
		return frame.isDrawingMlFrame(frame)
				? "a"
				: (isStrict ? "wp" : "wpg");
	}

	/**
	 * Creates the people part only when there is something to write and compliance is not 0. The
	 * part writer is pushed before any output and popped after endDocument, so the calls must stay
	 * paired for later output to return to the previous part.
	 */
	static void writePeople(DocxWriter writer) throws Exception
	{
		DocumentBase document = writer.getDocument();
		if (document.getShapeCache().getCount() == 0 || writer.getCompliance() == 0)
			return;

		// Now we know that we will be writing the people.xml file, write it to the package
		String contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.people+xml";
		String fileName = "people.xml";

		DocxPartWriter output = writer.createPartWriter(fileName, contentType, writer.getDocumentOptions().getPeopleRelationshipType());
		writer.pushWriter(output);
		output.writeWordDocumentRoot("w15:people");

		// One person element is written per cache entry, in the collection's iteration order.
		for (Comment2 person : document.getShapeCache())
			writePerson(person, writer);

		// Close the xml tag for people.xml
		output.endDocument();

		writer.popWriter();
	}

	/**
	 * The provider id comes from the entry's index and the user id from its initials. The two
	 * endElement calls close presenceInfo and then person, in that order.
	 */
	private static void writePerson(Comment2 person, DocxWriter writer)
	{
		DocxPartWriter output = writer.getCurrentWriter();
		output.startElement("w15:person");
		output.writeAttribute("w15:author", person.getAuthor());

		output.startElement("w15:presenceInfo");
		output.writeAttribute("w15:providerId", DateParser.providerIdToString(person.getIndex()));
		output.writeAttribute3("w15:userId", person.getInitials());
		output.endElement();
		output.endElement();
	}

	static void writeTaskPanes(MainDocumentWriter mainDocWriter)  throws Exception
	{
		TaskPaneCollection taskPanes = mainDocWriter.getDocument().getWebExtensionTaskPanes();

		// With no task panes, no part is created and nothing is written.
		if (taskPanes.getCount() == 0)
			return;

		writeTaskPaneList(mainDocWriter, taskPanes);
	}

	/**
	 * Opens the task panes part at a fixed path and pushes its writer. For each pane, Java
	 * evaluates WebExtensionWriter.write before writeTaskPane runs, so the web extension is
	 * written first and the string it returns is used as the pane's r:id.
	 */
	private static void writeTaskPaneList(MainDocumentWriter mainDocWriter, TaskPaneCollection taskPanes) throws Exception
	{
		Ref<String> fileName = new Ref<String>(null);
		DocxPartWriter output = mainDocWriter.openPartWriter(null, "/word/webextensions/taskpanes.xml",
				"application/vnd.ms-office.webextensiontaskpanes+xml",
				mainDocWriter.getDocumentOptions().getTaskPanesRelationshipType(),
				fileName);
		fileName.get();

		mainDocWriter.pushWriter(output);
		output.startRootElement("wetp:taskpanes");
		output.writeAttribute3("xmlns:wetp", "http://schemas.microsoft.com/office/webextensions/taskpanes/2010/11");

		for (TaskPane taskPane : taskPanes)
			writeTaskPane(output, taskPane, WebExtensionWriter.write(mainDocWriter, output.getDocPart(), taskPane.getWebExtension()));

		// Close the taskpanes root element
		output.endDocument();
		// Popped only after endDocument so the root element is closed in this part before output
		// returns to the previous writer.
		mainDocWriter.popWriter();
	}

	/**
	 * Writes the dock state attribute and the locked, visibility, width and row children, then the
	 * reference to the web extension. Format value 2 selects the strict namespace for the r prefix
	 * declared on the reference element.
	 */
	private static void writeTaskPane(DocxPartWriter output, TaskPane taskPane, String relationshipTo)
	{
		output.startElement("wetp:taskpane");
		output.writeAttribute("dockstate", DateParser.dockStateToString(taskPane.getDockState()));
		output.writeTrueOnlyElement("locked", taskPane.isLocked());
		output.writeBooleanElement("visibility", taskPane.isVisible());
		output.writeDoubleValue("width", taskPane.getWidth());
		output.writeIntValue("row", taskPane.getRow());

		boolean strict = output.getFormat() == 2;
		output.writeElementWithAttributes("wetp:webextensionref", "xmlns:r", OoxmlNamespaces.getNamespace(0, strict),
				"r:id", relationshipTo);

		output.endElementNamed("wetp:taskpane");
	}

	/**
	 * Maps each listed code to a fixed name; for example, 106 gives "Value106". Any other code
	 * returns the literal text "Unknown NFibValue value." instead of throwing, so callers must
	 * compare against that text to detect an unknown code.
	 */
	public static String toString(int nFibValue)
	{
		        switch (nFibValue)
		        {
                    case 101:
                        return "Word60ForWin";
                    case 103:
                        return "Word60ForMac";
                    case 104:
                        return "Word95";
                    case 106:
                        return "Value106";
                    case 192:
                        return "Word97Empty";
                    case 193:
                        return "Word97";
                    case 194:
                     return "Word97BiDi";
                    case 217:
                     return "Word2000";
                    case 257:
                     return "Word2002";
                    case 268:
                     return "Word2003";
                    case 274:
                     return "Word2007";
			        default:
				     return "Unknown NFibValue value.";
		        }
	        }
	
	/**
	 * Fonts from the font info collection are written first, each indexed by its position and
	 * passed theme code 0. Then each id from the font index set is written with the index from
	 * getFontIndexByOrdinal, its FontInfo from the map, and the id itself as the theme code.
	 */
	static void writeFontTable(RtfContext2 documentContext) throws Exception
	{
		RtfWriter writer = documentContext.getWriter();
		writer.writeBlankLine();

		// The 1252 encoding is set before the group opens, so the table's opening control words
		// are written under it.
		writer.setCharset(tika.words.internal.EncodingUtil.getEncoding(1252));
		writer.openGroupWithControl("\\fonttbl");
		FontInfoCollection fonts = documentContext.getFontInfos();

		for (int i = 0; i < fonts.getCount(); i++)
			writeFontEntry(writer, i, fonts.get(i), 0);

		Iterator iterator = documentContext.getFontIndexes().iterator();
		while (iterator.hasNext())
		{
			int id = (Integer)iterator.next();
		    writeFontEntry(writer, documentContext.getFontIndexByOrdinal(id), (FontInfo)documentContext.getFontInfoMap().get(id), id);
		}

		writer.closeGroup();
		writer.writeNewlineIfNeeded();
	}

	/**
	 * Opens one group and writes, in order: the theme font control word, the font index, the
	 * family, the charset, the pitch, PANOSE, embedded fonts, the alternate name, and finally the
	 * escaped name and a semicolon.
	 */
	private static void writeFontEntry(RtfWriter writer, int index, FontInfo fontInfo, int themeFontCode) throws Exception
	{
		writer.writeNewlineIfNeeded();
		writer.openGroup();

		writer.writeControlWord(RtfKeywordTables.themeFontName(themeFontCode));

		// The font index is always written
		writer.writeControlWordValue("\\f", index);

		writeFontFamily(writer, fontInfo);

		// Choose the charset: the font's own for code page 932 or non-ASCII names, 2 for symbol charsets
		int defaultCharset = 0;
		// Holds the code page derived from the font's charset; it also selects the encoding used
		// for the font name at the end of the entry.
		int lcid = tika.words.internal.CharsetUtil.toCodePage(fontInfo.getCharset(), 1252);
		int charset = defaultCharset;

		// The charset starts at 0 and becomes the font's own charset only for code page 932 or a
		// non-ASCII name. For example, an ASCII-named font whose charset maps to code page 1252 is
		// written with \fcharset0, even if its own charset is nonzero.
		if (lcid == 932 || !isAscii(fontInfo.getName()))
		{
			charset = fontInfo.getCharset();
			defaultCharset = charset;
		}

		// This test runs second, so a symbol font or charset 2 forces \fcharset2 over any choice
		// made above.
		if (fontInfo.getCharset() == 2 || tika.words.internal.FontUtil.isSymbolFont(fontInfo.getName()))
		{
			defaultCharset = 2;
			charset = defaultCharset;
		}

		writer.writeControlWordValue("\\fcharset", charset);

		// Write the pitch
		writeFontPitch(writer, fontInfo);

		// Write the PANOSE if present
		writePanose(writer, fontInfo);

		// Write any embedded fonts present for this font
		writeEmbeddedFonts(writer, fontInfo);

		String fontName = fontInfo.getName();
		String altName = fontInfo.getAltName();
		// When the name is non-ASCII and the alternate is ASCII, the non-ASCII name goes into
		// \falt, so both \falt and the final name carry the same text and the ASCII alternate is
		// not written.
		if (!isAscii(fontInfo.getName()) && isAscii(fontInfo.getAltName()))
			altName = fontInfo.getName();

		// Write the altName
		if (tika.words.internal.StringUtil.hasChars(altName))
			writer.writeGroupedText("\\*\\falt", altName, 1);

		// Close the font entry and write the final semicolon
		writer.setCharset(tika.words.internal.EncodingUtil.getEncoding(lcid));
		// The encoding was switched to the font's code page just above, so the name is escaped in
		// that code page rather than in 1252.
		writer.writeEscapedWithFlags(fontName, 3);
		writer.writeSemicolon();
		writer.closeGroup();
	}

	/**
	 * True only when every character lies from space (32) through 127; tabs and other control
	 * characters fail. For example, "Arial" gives true and "Arial\t" gives false, and an empty
	 * string gives true.
	 */
	private static boolean isAscii(String arg)
	{
	    for(int i = 0; i < arg.length(); i++)
	        if (' ' <= arg.charAt(i) && arg.charAt(i) < 128)
	            continue;
	        else
	            return false;

	    return true;
	}

	/**
	 * Family codes 1 to 5 map to their control words, and any other value, including 0, writes
	 * \fnil; for example, family 2 writes \fswiss.
	 */
	private static void writeFontFamily(RtfWriter writer, FontInfo fontInfo) throws Exception
	{
	    switch (fontInfo.getFamily())
	    {
	        case 5:
	            writer.writeControlWord("\\fdecor");
	            break;
	        case 3:
	            writer.writeControlWord("\\fmodern");
	            break;
	        case 1:
	            writer.writeControlWord("\\froman");
	            break;
	        case 4:
	            writer.writeControlWord("\\fscript");
	            break;
	        case 2:
	            writer.writeControlWord("\\fswiss");
	            break; 
	        default:
	            writer.writeControlWord("\\fnil");
	            break;
		}
	}

	/**
	 * Only pitch values 1 and 2 write a control word; any other value writes nothing.
	 */
	private static void writeFontPitch(RtfWriter writer, FontInfo fontInfo) throws Exception
	{
		switch (fontInfo.getPitch())
		{
			case 1:
				writer.writeControlWord("\\fprq1");
				break;
			case 2:
				writer.writeControlWord("\\fprq2");
				break;
		}
	}

	/**
	 * The raw PANOSE bytes go inside their own destination group, and only when the font has them.
	 */
	private static void writePanose(RtfWriter writer, FontInfo fontInfo) throws Exception
	{
	    if (fontInfo.getPanose() != null)
		{
			writer.openGroupWithControl("\\*\\panose");
			writer.writeBytes(fontInfo.getPanose());
			writer.closeGroup();
		}
	}

	/**
	 * The group is opened only when the font reports an embedded font, and \ftruetype is written
	 * once for the whole group. Null entries, entries whose toEmbeddable returns null, and null
	 * data are skipped, yet the group is still closed even if no data was written.
	 */
	private static void writeEmbeddedFonts(RtfWriter writer, FontInfo fontInfo) throws Exception
	{
		if (!fontInfo.hasEmbeddedFont())
			return;

		writer.openGroupWithControl("\\*\\fontemb");

		writer.writeControlWord("\\ftruetype");

		// Embed each available font
		for (FontDataEntry entry : fontInfo.getPreferredEmbeddedFonts())
		{
			if (entry == null)
				continue;

			FontDataEntry embeddable;
			if ((embeddable = entry.toEmbeddable(fontInfo.getName())) != null)
			{
				byte[] fontData = embeddable.getData();

				if (fontData == null)
					continue;

				// Each font's data is written in two writeByteRange calls divided at the offset
				// returned by getSplitOffset.
				int splitOffset = tika.words.internal.FontDataUtil.getSplitOffset(fontData);
				writer.writeByteRange(fontData, 0, splitOffset);
				writer.writeByteRange(fontData, splitOffset, fontData.length);
			}
		}

		writer.closeGroup();
	}
}
