/*
 * Connects math-object reading and writing to a shared document builder. writeOfficeMath and
 * readOfficeMath wrap the given math object in an OfficeMath node and enter it on the builder, and
 * writeEndOfMath leaves it again. readProperties walks the children of a "ctrlPr" element: run
 * properties go to the MathContext, and other unknown children go to the subclass's readProperty.
 * finish passes the builder to the BlockWriter's end hook.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

abstract class AbstractMathHandler implements ListManager
{
	private BaseDocumentBuilder writer;
	private MathContext mathHandler;
	private BlockWriter finisher;

	protected AbstractMathHandler(BaseDocumentBuilder writer, MathContext mathHandler, BlockWriter finisher)
	{
		this.writer = writer;
		this.mathHandler = mathHandler;
		this.finisher = finisher;
	}

	@Override
	public final void writeOfficeMath(MathObjectBase officeMath)
	{
		this.writer.enterNode(new OfficeMath(this.writer.getDocument(), officeMath));
	}

	@Override
	public final void readOfficeMath(MathObjectBase officeMath, CountProvider properties)
	{
		RunProperties2 mathProps;

		// When the cast yields null, no node is entered or registered, so this math object gets no
		// OfficeMath node.
		if ((mathProps = CollectionUtil.safeCast(properties, RunProperties2.class)) != null)
		{
			OfficeMath officeMath2 = new OfficeMath(this.writer.getDocument(), officeMath, mathProps);

			this.writer.enterNode(officeMath2);
			this.writer.pendingState.register(mathProps, officeMath2);
		}
	}

	@Override
	public final void writeEndOfMath() throws Exception
	{
		this.writer.leaveNode(35);
	}

	@Override
	public final CountProvider createProperties()
	{
		return new RunProperties2();
	}

	@Override
	public final void finish() throws Exception
	{
		this.finisher.end(this.writer);
	}

	@Override
	public final void readProperties(CountProvider properties) throws Exception
	{
		// Loops until moveToNextChild reports no further child of "ctrlPr", so each child is
		// handled exactly once.
		while (this.writer.getNodeWriter().moveToNextChild("ctrlPr"))
		{
			switch (keywords.indexOf(this.writer.getNodeWriter().getLocalName()))
			{
				case 0:
					// The cast requires properties to be a RunProperties2, such as one made by
					// createProperties; any other type throws here.
					this.mathHandler.readRunProperties(this.writer, (RunProperties2) properties);
					// fall through
				case 1:
				// The "annotation" and "content" children just break, with no skipElement and no
				// readProperty call.
				case 2:
					break;
				default:
					// The subclass returns true when it consumed the element, and false makes the
					// reader skip it so the loop can move on.
					if (!readProperty(this.writer.getNodeWriter().getLocalName(), properties)) this.writer.getNodeWriter().skipElement();
					break;
			}
		}
	}

	/**
	 * Must return true only if it has read the current element itself.
	 */
	protected abstract boolean readProperty(String key, CountProvider properties) throws Exception;

	@Override
	public final BaseDocumentBuilder getWriter()
	{
		return this.writer;
	}

	@Override
	public final ElementReader2 getReader()
	{
		return this.writer.getNodeWriter();
	}

	private static final KeywordTable keywords = new KeywordTable(
		"rPr", "annotation", "content");
}
