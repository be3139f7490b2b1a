/*
 * Builds OfficeMath nodes from math markup on a shared XmlDocumentReaderBase, which holds the node
 * stack and the XML reader. appendMath or appendMathWithProperties pushes a node as the current
 * composite, and endMath pops it again, so each push needs a matching endMath. parseMathProperties
 * walks the children of a "ctrlPr" element. It reads "rPr" through the ChildNodeReader given to
 * the constructor and hands any name other than "rPr", "annotation" or "content" to the subclass's
 * parseMathProperty. finishMath passes the context to the MathElementListener given to the
 * constructor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class AbstractMathParser implements OfficeMathBuilder {
	private XmlDocumentReaderBase context;
	private ChildNodeReader propertyHandler;
	private MathElementListener endHandler;

	protected AbstractMathParser(XmlDocumentReaderBase context, ChildNodeReader propertyHandler,
			MathElementListener endHandler) {
		super();

		this.context = context;
		this.propertyHandler = propertyHandler;
		this.endHandler = endHandler;
	}

	@Override
	public final void appendMath(AbstractMathProperties mathProps) {
		context.pushCompositeNode(new OfficeMath(context.getDocument(), mathProps));
	}

	@Override
	public final void appendMathWithProperties(AbstractMathProperties mathProps, CountProvider rprObj) {
		// When the cast yields null, nothing is pushed and no revision marks are flushed.
		RunAttrCollection rpr = NodeUtils.cast(rprObj, RunAttrCollection.class);

		if (rpr != null) {
			OfficeMath omath = new OfficeMath(context.getDocument(), mathProps, rpr);
			context.pushCompositeNode(omath);

			// Copies the open revision marks onto the run properties of the node just pushed.
			context.moveRangeTracker.flushTo(rpr, omath);
		}
	}

	@Override
	public final void endMath() throws Exception {
		// Closes the node pushed by appendMath or appendMathWithProperties.
		context.popNodeOfType(NodeType.OFFICE_MATH);
	}

	@Override
	public final CountProvider createMathProperties() {
		// Supplies the RunAttrCollection type that the "rPr" branch of parseMathProperties casts
		// its slot to.
		return new RunAttrCollection();
	}

	@Override
	public final void finishMath() throws Exception {
		endHandler.endElement(context);
	}

	protected abstract boolean parseMathProperty(String localName, CountProvider propertiesSlot) throws Exception;

	@Override
	public final void parseMathProperties(CountProvider propertiesSlot) throws Exception {
		while (context.getNodeBuilder().moveToNextChild("ctrlPr")) {
			// Index follows the order of elementNames: 0 is "rPr", 1 is "annotation", 2 is
			// "content"; the last two take no action here.
			switch (elementNames.indexOf(context.getNodeBuilder().getLocalName())) {
			case 0:
				// propertiesSlot must be a RunAttrCollection here, or the cast throws.
				propertyHandler.readRunProperties(context, (RunAttrCollection) propertiesSlot);
				break;
			case 1:
				break;
			case 2:
				break;
			default:
				// A subclass returns false for names it does not handle, and the element is then
				// skipped so the loop can reach the next child.
				if (!parseMathProperty(context.getNodeBuilder().getLocalName(), propertiesSlot)) {
					context.getNodeBuilder().skipElement();
				}
			}
		}
	}

	@Override
	public final XmlDocumentReaderBase getContext() {
		return context;
	}

	@Override
	public final XmlReader getReader() {
		return context.getNodeBuilder();
	}

	//@formatter:off
	private static final KeywordTable elementNames
		= new KeywordTable(
			"rPr",
			"annotation",
			"content"
		);
	//@formatter:on
}
