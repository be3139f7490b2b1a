/*
 * Chooses the inline node whose formatting a field result follows and wraps it in an
 * InlineRunUpdater. The choice is the first run in area range 0 with non-empty text; a deleted or
 * hidden run counts only if the field start is itself deleted or hidden. If no run qualifies, the
 * field separator is used.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

final class FormatSourceField implements FieldSource {
	private Field field;
	private static int[] pairedFormats = { 265, 130 };
	private static int[] singleFormat = { 265 };
	
	FormatSourceField(Field field2)
	{
		field = field2;
	}
	
	@Override
	public final Inline getSourceNode()
	{
		Field field = this.field;
		boolean hasHidden = field.getStart().isDeletedOrHidden();
		Iterator<?> fieldIterator = field.getAreaRange(0).iterator();
		
		while (fieldIterator.hasNext())
		{
			Node node = (Node)fieldIterator.next();
			if (node.getNodeType() != NodeType.RUN)
				continue;
			
			Run run = (Run)node;
			if ((run.isDeletedOrHidden() && !hasHidden) || com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(run.getText()))
				continue;

			return run;
		}
		return field.getSeparator();
	}
    
	@Override
	public final FieldFormatApplier getFormatApplier() throws Exception {
		Inline o = getSourceNode();

		// If the general formats contain 53, the format list is just 265; otherwise it is 265 and
		// 130.
		return new InlineRunUpdater(o, field.getFormat().getGeneralFormats().containsFormat(53) ? singleFormat : pairedFormats);
	}
}
