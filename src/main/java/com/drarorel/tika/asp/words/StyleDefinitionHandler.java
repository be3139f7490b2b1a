/*
 * Builds document styles from an RTF stylesheet group. Opening the stylesheet (type 28) starts an
 * implicit style numbered 0, and each \s, \cs or \ts key (types 29 to 31) starts a style of type
 * 1, 2 or 3 under its RTF number. Property tokens either set style flags or are handed to the
 * character, paragraph, row, cell and border handlers. The style's name text then ends it and adds
 * it to the document. The \sbasedon, \snext and \slink numbers wait in pending entries until the
 * stylesheet ends. A table style with a nonzero conditional index instead becomes a condition on
 * the existing table style of the same name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/** 
 Handles RTF style definition.
*/
final class StyleDefinitionHandler extends ElementHandler implements ListFormatProvider
{
		/**
		 * Take properties not in the keyword table; handleUnknownProperty tries them in a fixed
		 * order.
		 */
		private ControlWordHandler paragraphHandler;
		private CharacterPropertyHandler characterHandler;
		private BorderHandler miscHandler;
		private CellPropertyHandler borderHandler;
		private RtfTableRowHandler conditionalHandler;
		/**
		 * The RTF number from \s, \cs or \ts; the reader state registers the style under it, and
		 * it is the key in emittedStyleIds.
		 */
		private int styleLevel;
		/**
		 * Pending link entries of added styles, applied to the reader state when the stylesheet
		 * ends.
		 */
		private StyleEntryList conditionStack;

		/** 
		 Initializes an instance of the handler.

		 @param context Reader context.
		*/
		StyleDefinitionHandler(RtfReaderState context)
		{
			super(context);
			// Given this handler as the list-format provider, so they write into the current
			// style's run and paragraph properties.
			paragraphHandler = new ControlWordHandler(context, this);
			characterHandler = new CharacterPropertyHandler(context, this);
			borderHandler = new CellPropertyHandler(context);
			conditionalHandler = new RtfTableRowHandler(context);
			miscHandler = new BorderHandler(context);
			conditionStack = new StyleEntryList();
		}

		@Override
		final void beginElement(RtfToken token) throws Exception
		{
			// The token parameter is the RTF style number; keys of other types start nothing.
			switch (getCurrentKey().getType())
			{
				case 29:
					startStyle(1, token.readParam());
					break;
				case 30:
					startStyle(2, token.readParam());
					break;
				case 31:
					startStyle(3, token.readParam());
					break;
			}
		}

		@Override
		final void endElement()
		{
			// At the end of the stylesheet (type 28), the stored \sbasedon, \snext and \slink
			// numbers are resolved through the reader state. They are RTF numbers, not collection
			// indices, and are mapped only after every style has been added.
			if (getCurrentKey().getType() == 28)
			{
				conditionStack.applyStyles(readerState);
			}
		}

		@Override
		final void onGroupStart()
		{
			if (getCurrentKey().getType() == 28)
			{
				// If no name text ends this style, onGroupEnd adds it as Normal.
				startStyle(1, 0);
				// Cleared so each stylesheet registers its style numbers afresh.
				emittedStyleIds.clear();
			}
		}

		@Override
		final void onGroupEnd()
		{
			if (getCurrentKey().getType() == 28 && currentStyle != null)
			{
				endStyle("Normal", null);
			}
		}

		@Override
		final void handleProperty(RtfToken token) throws Exception
		{
			// Properties arriving after a style has ended are dropped until the next style starts.
			if (currentStyle == null)
			{
				return;
			}

			switch (keywords.indexOf(token.getName()))
			{
				case 0:
					// \\sbasedon n
				{
					// Only stored; resolved at stylesheet end, once every number is registered.
					currentStyleState.firstValue = token.readParam();
					return;
				}
				case 1:
					// \\snext n
				{
					currentStyleState.secondValue = token.readParam();
					return;
				}
				case 2:
					// \\slink n
				{
					currentStyleState.thirdValue = token.readParam();
					return;
				}
				case 3:
					// \\sautoupd
				{
					currentStyle.setPrimaryFlag(true);
					return;
				}
				case 4:
					// \\shidden
				{
					currentStyle.setHidden(true);
					return;
				}
				case 5:
					// \\ssemihidden
				{
					currentStyle.setSemiHiddenFlag(true);
					return;
				}
				case 6:
					// \\sqformat
				{
					currentStyle.isQuickStyle(true);
					return;
				}
				case 7:
					// \\spriority n
				{
					currentStyle.setUiPriority(token.readParam());
					return;
				}
				case 8:
					// \\sunhideused
				{
					currentStyle.setLocked(true);
					return;
				}
				case 9:
					// \\slocked
				{
					currentStyle.setUnhideWhenUsed(true);
					return;
				}
				case 10:
					// \\spersonal
				{
					currentStyle.setAuxFlagF(true);
					return;
				}
				case 11:
					// \\scompose
				{
					currentStyle.setPersonalFlag(true);
					return;
				}
				case 12:
					// \\sreply
				{
					currentStyle.setRsidFlag(true);
					return;
				}
				case 13:
					// \\styrsid
				{
					currentStyle.setAuxIndex(token.readParam());
					return;
				}
				default:
					// Not a style keyword, so the delegate handlers are tried.
					handleUnknownProperty(token);
					return;
			}
		}

		@Override
		final void handleValue(RtfToken token)
		{
			// Avoid handling an empty name.
			if (token.isSemicolon())
			{
				return;
			}

			String name;

			// The first comma-separated entry is the name and the rest are aliases: "Heading 1,H1,
			// Title" gives name Heading 1 and aliases H1 and Title.
			String[] names = MessageFormatter.split(name = token.getTextTrimmed(), ',');

			for (int i = 0; i < names.length; i++)
			{
				names[i] = MessageFormatter.trim(names[i]);
			}

			String[] aliases = new String[names.length - 1];

			ArrayUtil.copy(names, 1, aliases, 0, aliases.length);

			endStyle(names[0], aliases);
		}

		@Override
		final ElementHandler createChildHandler(HandlerKey key)
		{
			// Nested style keys reuse this handler, so the open style and its state carry over.
			switch (key.getType())
			{
				case 29:
				case 30:
				case 31:
					return this;
			}

			return null;
		}

		private void handleUnknownProperty(RtfToken token) throws Exception
		{
			// The first handler that accepts the token wins; if none accepts it, handleUnknown is
			// called.
			if (characterHandler.applyProperty(token))
			{
				return;
			}

			if (paragraphHandler.applyProperty(token))
			{
				return;
			}

			if (conditionalHandler.applyProperty(token))
			{
				return;
			}

			if (borderHandler.applyProperty(token))
			{
				return;
			}

			if (miscHandler.applyProperty(token))
			{
				return;
			}

			handleUnknown(token);
		}

		private void startStyle(int styleType, int styleLevel)
		{
			// Each new style starts at UI priority 99, which \spriority overrides.
			this.styleLevel = styleLevel;
			currentStyle = Style.createStyleOfType(styleType);
			currentStyle.setUiPriority(99);
			currentStyleState = new PendingStyleLinks(currentStyle);
		}

		private void endStyle(String name, String[] aliases)
		{
			// On an empty name the current style stays open, so a later name can still end it.
			if (!StringUtil2.isNotEmpty(name))
			{
				return;
			}

			if (currentStyle == null)
			{
				return;
			}

			// Replace an existing style of the same name and take over its index.
			Style style;

			// An existing style of this name is replaced only outside conditional formatting and
			// when its identifier is not 4094; the new style keeps the old index.
			if ((style = getDocument().getStyles().getByName(name, false)) != null && getConditionalIndex() == 0 && style.getStyleIdentifier() != 4094)
			{
				int index = style.getIndex();
				getDocument().getStyles().removeFromCollections(style);
				currentStyle.setIndex(index, false);
			}

			RtfUtils.setDefaultFlags(currentStyle.getParagraphProps());

			ParagraphDefaults.applyParagraphDefaults(currentStyle.getParagraphProps());

			// Run property 400 is removed before the style is added.
			currentStyle.getRunProps().remove(400);

			// (Finally) add the style into the list of styles.
			if (getConditionalIndex() == 0)
			{
				// A repeated RTF number or a full collection drops the style: a second \s2 entry
				// is never added.
				if (!emittedStyleIds.contains(styleLevel) && getDocument().getStyles().hasIndexCapacity())
				{
					NodeUtils.applyStyleRef(name, getDocument().getStyles(), false, false, true, currentStyle);

					// Maps the RTF number to the style's index as it stands after applyStyleRef
					// has run.
					readerState.registerId(styleLevel, currentStyle.getIndex());

					getDocument().getStyles().addStyleWithAliases(currentStyle, aliases);

					emittedStyleIds.add(styleLevel);

					com.drarorel.tika.asp.words.internal.NodeUtils.addItem(conditionStack, currentStyleState);

					// Cleared so the entry is queued only once.
					currentStyleState = null;
				}
			}
			else if (getTableStyle() != null && style != null && style.getType() == StyleType.TABLE)
			{
				// The current table style is never added itself; its properties become a condition
				// on the existing style.
				addConditionalStyle(getTableStyle(), (TableStyle)style);
			}
			// From here until the next style starts, handleProperty ignores tokens.
			currentStyle = null;
		}

		private void addConditionalStyle(TableStyle baseStyle, TableStyle conditionalStyle)
		{
			// Clones all five property sets of the base table style into a condition keyed by the
			// current conditional index.
			ConditionalStyle cond = new ConditionalStyle(getConditionalIndex());
			cond.setRunAttrs((RunAttrCollection)baseStyle.getRunProps().deepClone());
			cond.setParaAttrs((ParagraphAttrCollection)baseStyle.getParagraphProps().deepClone());
			cond.setBorderAttrs((CellProperties)baseStyle.getCellProperties().deepClone());
			cond.setCellAttrs((PropertyCollection)baseStyle.getRowProperties().deepClone());
			cond.setShadingAttrs((PropertyCollection)baseStyle.getTableProperties().deepClone());
			conditionalStyle.addConditionalStyle(cond);
		}

		@Override
		public final RunAttrCollection getRunProperties()
		{
			// Valid only while a style is open; currentStyle is null between styles.
			return currentStyle.getRunProps();
		}

		@Override
		public final ParagraphAttrCollection getParagraphProperties()
		{
			return currentStyle.getParagraphProps();
		}

		final PropertyCollection getTableBorders()
		{
			// Non-table styles have no table properties, so null is returned.
			if (getTableStyle() != null)
			{
				return getTableStyle().getTableProperties();
			}

			return null;
		}

		final CellProperties getTableProperties()
		{
			if (getTableStyle() != null)
			{
				return getTableStyle().getCellProperties();
			}

			return null;
		}

		private int getConditionalIndex()
		{
			// Only table styles take a conditional index from the row handler; 0 means an ordinary
			// style.
			if (getTableStyle() != null)
			{
				return conditionalHandler.getStyleIndex();
			}

			return 0;
		}

		final TableStyle getTableStyle()
		{
			// Null when the current style is not a table style.
			return com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(currentStyle, TableStyle.class);
		}

		/** 
		 Stores a list with style identifiers.
		*/
		private ObjectSet<Integer> emittedStyleIds = new ObjectSet<Integer>();

		/** 
		 Stores the current RTF document style.
		*/
		private Style currentStyle;

		/**
		 * Links of the open style; startStyle replaces it, and it is cleared once queued.
		 */
		private PendingStyleLinks currentStyleState;

		/**
		 * Order must match the case labels in handleProperty, which dispatches by position.
		 */
		private final static KeywordTable keywords = new KeywordTable("\\sbasedon",
										"\\snext",
										"\\slink",
										"\\sautoupd",
										"\\shidden",
										"\\ssemihidden",
										"\\sqformat",
										"\\spriority",
										"\\sunhideused",
										"\\slocked",
										"\\spersonal",
										"\\scompose",
										"\\sreply",
										"\\styrsid");
}
