package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/** 
 Handles standard RTF control words.
*/
final class ControlWordDispatcher
{

		ControlWordDispatcher(RtfReaderState context)
		{
			this.context = context;
		}

		/** 
		 Dispatches a standard RTF control word.

		 @param token Control word token.
		 @return True if the control word was dispatched.
		*/
		final boolean dispatch(RtfToken token) throws Exception
		{
			// The case numbers are positions in the keyword table below, so the two orders must
			// match.
			switch (keywords.indexOf(token.getName()))
			{
				case 0:
					// sect
				{
					context.getContentSink().insertSectionBreak(false);
					break;
				}
				case 1:
					// par
				case 2:
					// \ + CR
				case 3:
					// \ + LF
				{
					context.getContentSink().closeParagraph();
					break;
				}
				case 4:
					// nestcell
				{
					// The flag is true when the table is not at the top level.
					context.getContentSink().insertNestedCellEnd(!context.getPropertyStore().isTopLevel());
					break;
				}
				case 5:
					// cell
				{
					context.getContentSink().insertCellEnd();
					Row row;
					if ((row = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(context.getContentSink().getContainer(), Row.class)) != null)
					{
						// The cell count is updated only when the container is a row.
						context.getPropertyStore().setRowSpanValue(row.getCount());
					}

					break;
				}
				case 6:
					// row
				case 7:
					// nestrow
				{
					handleRowEnd();
					break;
				}
				case 8:
					// subdocument
				{
					// The parameter of \subdocument selects an id that was registered earlier.
					String subDocId = context.getStringTable().get(token.readParam());

						context.getContentSink().insertSubDocument(new SubDocument(context.getDocument(), subDocId));
					break;
				}
				case 9:
					// chpgn
				{
					context.getContentSink().insertField(33, "PAGE");
					break;
				}
				case 10:
					// chdate
				{
					context.getContentSink().insertField(31, "date");
					break;
				}
				case 11:
					// chdpl
				{
					context.getContentSink().insertField(31, "date \\@ \"dddd, MMMM d, yyyy\"");
					break;
				}
				case 12:
					// chdpa
				{
					context.getContentSink().insertField(31, "date \\@ \"ddd, MMM d, yyyy\"");
					break;
				}
				case 13:
					// chtime
				{
					context.getContentSink().insertField(32, "time");
					break;
				}
				default:
					// Unknown words return false so the caller can try other handlers.
					return false;
			}

			return true;
		}

		private void handleRowEnd() throws Exception
		{
			// A hidden row end marks the row formatting as hidden.
			if (context.getElementStack().getCurrent().getRunProperties().getHidden().toBool())
			{
				context.getPropertyStore().getRowProperties().setHidden(true);
			}

			context.getPropertyStore().setRepeatHeader(true);

			// The last row is closed with insertLastRowEnd rather than finishRow.
			if (context.getPropertyStore().isLastRow())
			{
				context.getContentSink().insertLastRowEnd();
			}
			else
			{
				context.getContentSink().finishRow();
			}
		}

		private final static KeywordTable keywords = new KeywordTable("\\sect",
										"\\par",
										"\\\r",
										"\\\n",
										"\\nestcell",
										"\\cell",
										"\\row",
										"\\nestrow",
										"\\subdocument",
										"\\chpgn",
										"\\chdate",
										"\\chdpl",
										"\\chdpa",
										"\\chtime");

		private RtfReaderState context;
}
