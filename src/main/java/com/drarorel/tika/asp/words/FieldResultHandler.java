/*
 * Base for handlers that write an RTF field: beginField inserts a field start followed by the
 * subclass's field code, and endField inserts a space, the subclass's body and the field end.
 * endField reads the field start stored by beginField, so beginField must run first. If no hidden
 * marker run sits in the field, the captured nodes are relocated to the field start. The captured
 * text then gets quote runs added at whichever end lacks one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/** 
 Provides the common base class for field handlers.
*/
abstract class FieldResultHandler extends BodyElementHandler
{

		protected FieldResultHandler(RtfReaderState context)
		{
			super(context);
		}

		protected final void beginField() throws Exception
		{
			// Kept for endField, which reads it.
			fieldStart = getContentSink().insertFieldStart();
			getContentSink().insertText(fieldCode());
		}

		protected final void endField() throws Exception
		{
			// Captured before the space, body and end are added, so the range runs from two
			// siblings past the start to the container's current last child.
			CursorRange target = new CursorRange(fieldStart.getNextSibling().getNextSibling(), getContentSink().getContainer().getLastChild());

			getContentSink().insertText(" ");

			writeFieldBody();

			// Checked before insertFieldEnd; the check also removes property 130 from every marker
			// node from the field start on.
			boolean fieldResultEmpty = isFieldResultEmpty();

			getContentSink().insertFieldEnd();

			if (fieldResultEmpty)
			{
				NodeRelocator.relocate(target, fieldStart, new FieldAwareNodeVisitor(target, true));
			}

			String fieldText;

			boolean startsQuoted = (fieldText = TextExtractor.extractText(target)).startsWith("\"");

			// A trailing \" counts as escaped: for abc\" this is false, so a closing quote run is
			// added.
			boolean endsQuoted = fieldText.endsWith("\"") && !fieldText.endsWith("\\\"");

			boolean bothQuoted;

			// Add the quotes that are missing around the field text.
			if ((bothQuoted = startsQuoted && endsQuoted) == false && StringUtil2.isNotEmpty(fieldText))
			{
				Node nextSibling = target.getEndPosition().getNode().getNextSibling();
				Node node = target.getStartPosition().getNode();

				// Finds the first marker node in pre-order, bounded by the node after the range
				// end; its run properties are cloned for the opening quote.
				while (node != null && !(node instanceof MarkerNode))
				{
					node = node.nextPreOrder(nextSibling);
				}

				if (!startsQuoted)
				{
					Run run = new Run(getDocument(), "\"", (RunAttrCollection)((MarkerNode)node).getRunPr_IInline().deepClone());
					node.getParentNode().insertBefore(run, node);
				}

				if (!endsQuoted)
				{
					Node previous = node;

					// Skips consecutive marker nodes and smart tags, so the closing quote goes
					// after the last of them.
					while (node != null && (node instanceof MarkerNode || node instanceof SmartTag))
					{
						previous = node;
						node = node.nextPreOrder(nextSibling);
					}

					Run run = new Run(getDocument(), "\"", (RunAttrCollection)((MarkerNode)previous).getRunPr_IInline().deepClone());
					previous.getParentNode().insertAfter(run, previous);
				}
			}
		}

		private boolean isFieldResultEmpty()
		{
			boolean result = true;

			for (Node child : new CursorRange(fieldStart, getContentSink().getContainer().getLastChild()))
			{
				Node node = child;

				MarkerNode mark;

				if ((mark = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(node, MarkerNode.class)) != null)
				{
					// A hidden run means the result is not empty.
					if (mark.getRunPr_IInline().getHidden().toBool())
					{
						result = false;
					}

					mark.getRunPr_IInline().remove(130);
				}
			}

			return result;
		}

		protected abstract void writeFieldBody() throws Exception;

		protected abstract String fieldCode();

		private FieldStart fieldStart;
}
