/*
 * Writes the document's style collection as an RTF stylesheet group through the writer and
 * sub-contexts held by an RtfWriterContext. writeStylesheet stores the context in a field, opens
 * one group for the whole stylesheet, and writes one group per writable style: the type prefix and
 * index, the style keywords, the properties through the type-specific helper, and finally the name
 * through writeStyleEntry, which also closes that style's group. A table style also gets one extra
 * group for each of its conditional styles. The helpers read the context field, so they can run
 * only inside a writeStylesheet call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/** 
 Represents a writer that writes style collection in RTF form.
*/
final class RtfStyleSheetWriter
{
		/**
		 * Set on each writeStylesheet call so the private helpers can reach the writer and the
		 * sub-contexts without passing the context around.
		 */
		private RtfWriterContext context;

		/** 
		 Creates an RTF stylesheet that corresponds to the style collection.
		 
		 @param context The RTF document context.
		*/
		final void writeStylesheet(RtfWriterContext context) throws Exception
		{
			// Every helper below reads this field, so it is assigned before anything is written.
			this.context = context;

			this.context.getWriter().newLine();
			// This group stays open through the whole loop and is closed only after it, so every
			// per-style group is nested inside it.
			this.context.getWriter().writeGroupedControlWord("\\stylesheet");

			StyleCollection styles = context.getDocument().getStyles();

			// Styles are visited in collection order, so the stylesheet entries appear in that
			// same order.
			for (int i = 0; i < styles.getCount(); i++)
			{
				Style style;
				// A style that fails StyleUtils.isWritable is left out of the stylesheet completely.
				if (StyleUtils.isWritable(style = styles.get(i), this.context.getDocument().getWarningCallback(), 12))
				{
					// Type 4 and index 12 are skipped before any group is opened, so the group
					// nesting stays balanced.
					if (style.getType() == StyleType.LIST || style.getIndex() == 12)
					{
						continue;
					}

					// Each style group starts on its own line when line breaks are enabled.
					this.context.getWriter().newLine();
					this.context.getWriter().openGroup();

					// A paragraph style with index 15 writes "\s15", and a character style with
					// the same index writes "\*\cs15".
					this.context.getWriter().writeControlWordValue(styleTypePrefix(style.getType()), style.getIndex());

					// A table style puts \tsrowd right after its prefix, and each of its
					// conditional groups repeats it.
					if (style.getType() == StyleType.TABLE)
					{
						this.context.getWriter().writeControlWord("\\tsrowd");
					}

					if (style.getType() == StyleType.CHARACTER)
					{
						this.context.getWriter().writeControlWord("\\additive");
					}

					// A based-on index of 12287 or 12 writes no \sbasedon; 12287 is also the
					// "none" value tested for \snext and \slink below.
					if (style.getBasedOnIndex() != 12287 && style.getBasedOnIndex() != 12)
					{
						// Other values are written as they are, so a style based on index 0 writes
						// "\sbasedon0".
						this.context.getWriter().writeControlWordValue("\\sbasedon", style.getBasedOnIndex());
					}

					// \snext is written only for paragraph and table styles (types 1 and 3), never
					// for character styles.
					if (style.getType() == StyleType.PARAGRAPH || style.getType() == StyleType.TABLE)
					{
						if (style.getNextStyleIndex() != 12287)
						{
							this.context.getWriter().writeControlWordValue("\\snext", style.getNextStyleIndex());
						}
					}

					if (style.isPrimaryFlag())
					{
						this.context.getWriter().writeControlWord("\\sautoupd");
					}

					if (style.getHidden())
					{
						this.context.getWriter().writeControlWord("\\shidden");
					}

					if (style.getLinkedStyleIndex() != 12287)
					{
						this.context.getWriter().writeControlWordValue("\\slink", style.getLinkedStyleIndex());
					}

					if (style.isUnhideWhenUsed())
					{
						this.context.getWriter().writeControlWord("\\slocked");
					}

					if (style.isAuxFlagF())
					{
						this.context.getWriter().writeControlWord("\\spersonal");
					}

					if (style.isPersonalFlag())
					{
						this.context.getWriter().writeControlWord("\\scompose");
					}

					if (style.isRsidFlag())
					{
						this.context.getWriter().writeControlWord("\\sreply");
					}

					// An aux index of 0 writes no \styrsid.
					if (style.getAuxIndex() != 0)
					{
						this.context.getWriter().writeControlWordValue("\\styrsid", style.getAuxIndex());
					}

					if (style.isSemiHiddenFlag())
					{
						this.context.getWriter().writeControlWord("\\ssemihidden");
					}

					if (style.isQuickStyle())
					{
						this.context.getWriter().writeControlWord("\\sqformat");
					}

					// 99 is the priority the reader gives every new style, so only other values
					// are written.
					if (style.getUiPriority() != 99)
					{
						this.context.getWriter().writeControlWordValue("\\spriority", style.getUiPriority());
					}

					if (style.isLocked())
					{
						this.context.getWriter().writeControlWord("\\sunhideused");
					}

					// Properties follow all the style keywords and come before the name.
					switch (style.getType())
					{
						case StyleType.PARAGRAPH:
							writeParagraphStyle(style);
							break;
						case StyleType.CHARACTER:
							writeCharacterStyle(style);
							break;
						case StyleType.TABLE:
							writeTableStyle(style);
							break;
						// Type 4 never gets here because it is skipped above; any other type
						// aborts the whole stylesheet.
						default:
							throw new IllegalStateException("Unexpected style type.");
					}

					// Writes the name and closes the group; for a table style this closes the last
					// conditional group opened in writeTableStyle.
					writeStyleEntry(style);
				}
			}

			// Closes the \stylesheet group opened at the start. Every style group has already been
			// closed by writeStyleEntry, so this is the last open brace.
			this.context.getWriter().closeGroupFromEnd();
			this.context.getWriter().newLine();
		}

		private void writeStyleEntry(Style style) throws Exception
		{
			// The name is written as escaped text with encoding 0, chosen by
			// ValueParser.getBuiltInName from the style identifier and the stored name.
			context.getWriter().writeText(ValueParser.getBuiltInName(style.getStyleIdentifier(), style.getName()));

			String s;
			// When the collection gives a non-empty unique name, it follows the main name after a
			// comma, giving "Name,Other;".
			if (StringUtil2.isNotEmpty(s = style.getStyles().getUniqueName(style, false)))
			{
				context.getWriter().writeText(",");
				context.getWriter().writeText(s);
			}

			context.getWriter().writeSemicolon();
			// Closes whichever group was opened last: the style's own group, or the latest
			// conditional group of a table style.
			context.getWriter().closeGroupFromEnd();
		}

		private void writeCharacterStyle(Style style) throws Exception
		{
			// Character styles write only run properties, built with index 0.
			context.getBookmarkContext().write(style.buildRunProps(0), false);
		}

		private void writeParagraphStyle(Style style) throws Exception
		{
			// Paragraph properties are built with index 3 and are written before the run
			// properties.
			context.getFieldContext().writeParagraphProperties(style.buildParaProps(3), false, false);

			// Run properties are built with index 1 inside a font block and with 0 otherwise.
			int index = context.isInFontBlock() ? 1 : 0;

			context.getBookmarkContext().write(style.buildRunProps(index), false);
		}

		private void writeTableStyle(Style style) throws Exception
		{
			// Put the resolved attributes directly in the style (as paragraph and character attrs).
			Style copy = StyleInheritanceResolver.copyStyle(style);

			// The properties come from the resolved copy and not from the style itself. The
			// conditional styles below are still read from the original style.
			context.getFieldContext().writeParagraphProperties(copy.getParagraphProps(), false, false);
			context.getBookmarkContext().write(copy.getRunProps(), false);

			TableStyle copyTable = (TableStyle)copy;

			// The same table properties go to both the picture context and the list context's
			// writeRow, each with true.
			context.getPictureContext().write(copyTable.getTableProperties(), true);
			context.getListContext().writeRow(copyTable.getTableProperties(), true);

			TableStyle sourceTable;
			// Each conditional style gets its own group with the same prefix, index and \tsrowd.
			// writeStyleEntry first closes the group still open, so every group opened here is
			// closed once.
			for (ConditionalStyle cond : (sourceTable = (TableStyle)style).getConditionalStyles().getAllStyles())
			{
				// With two conditional styles, the main group is named and closed on the first
				// pass and the first conditional group on the second pass. The second conditional
				// group is named and closed by the writeStyleEntry call in writeStylesheet.
				writeStyleEntry(style);
				context.getWriter().newLine();
				context.getWriter().openGroup();

				// Each conditional group uses the same prefix and index as the main table style
				// group, so "\*\ts" plus the style index.
				context.getWriter().writeControlWordValue(styleTypePrefix(style.getType()), style.getIndex());
				context.getWriter().writeControlWord("\\tsrowd");

				if (cond.hasParaAttrs())
				{
					context.getFieldContext().writeParagraphProperties(cond.getParaAttrs(), false, false);
				}

				if (cond.hasRunAttrs())
				{
					context.getBookmarkContext().write(cond.getRunAttrs(), false);
				}

				if (cond.hasShadingAttrs())
				{
					// Shading and cell attributes both go through writeRow, while border
					// attributes go through the picture context.
					context.getListContext().writeRow(cond.getShadingAttrs(), true);
				}

				if (cond.hasCellAttrs())
				{
					context.getListContext().writeRow(cond.getCellAttrs(), true);
				}

				if (cond.hasBorderAttrs())
				{
					context.getPictureContext().write(cond.getBorderAttrs(), true);
				}

				// The condition keyword comes last in each conditional group, after its
				// attributes.
				context.getWriter().writeControlWord(CellLookupTables.conditionalStyleName(cond.getOverrideType()));
			}
		}

		/**
		 * Maps style type 1 to \s, 2 to \*\cs and 3 to \*\ts; \* marks an ignorable destination in
		 * RTF.
		 */
		private static String styleTypePrefix(int styleType)
		{
			// Only types 1 to 3 have a prefix. writeStylesheet skips type 4 before calling this.
			switch (styleType)
			{
				case 1:
					return "\\s";
				case 2:
					return "\\*\\cs";
				case 3:
					return "\\*\\ts";
				default:
					throw new IllegalStateException("Unexpected style type.");
			}
		}
}
