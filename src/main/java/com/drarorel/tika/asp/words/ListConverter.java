/*
 * Converts HTML list and list-item elements into list formatting on a DocumentBuilder, keeping a
 * stack of HtmlListState with one entry per open list. Calls come in pairs: beginList/endList
 * around a list and beginListItem/endListItem around each item. An item with no open list pushes
 * an implicit bullet "ul" level, which endListItem pops once nestingDepth is back to zero.
 * prepareListItem chooses the numbering, attaches the builder's list format to a node from
 * ListNodeResolver, and stores a paragraph formatter in pendingItem. applyIndent then uses that
 * formatter, but only while the builder is still on that paragraph; picture bullets are loaded
 * once per URL and their ids cached.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.HashMap;

/**
 * Turns HTML list elements into document list formatting. It keeps one HtmlListState per open list
 * level and formats one item paragraph at a time through pendingItem.
 */
final class ListConverter
{
	/**
	 * Maps a bullet image URL to the id returned by addPictureBullet, so each URL is fetched and
	 * added at most once for the life of this converter.
	 */
	private HashMap<String,Integer> imageIdCache;
	/**
	 * Innermost open level is on top; each pushed level is numbered one above the level beneath
	 * it, starting at 0 because currentLevelNumber returns -1 on an empty stack.
	 */
	private ObjectStack<HtmlListState> levelStack;
	/**
	 * Margin given to the outermost list when neither start-side spacing nor a start-side margin
	 * property is present; see updateMarginOffset.
	 */
	private double defaultMargin;
	/**
	 * When true, numbered levels get alignment 0 and applyIndent always writes indents and tab
	 * stops.
	 */
	private boolean rightAligned;
	private DocumentBuilder builder;
	private StyleApplier context;
	private String baseUrl;
	private ResourceLoader imageLoader;
	/**
	 * Formatter for the current item's first paragraph; it is null between items and after a level
	 * is pushed, which turns applyIndent into a no-op.
	 */
	private ListIndentCalc pendingItem;
	private ListNodeResolver listRegistry;
	/**
	 * Computed when the first level is pushed and reset to zero when the last level is popped, so
	 * nested lists reuse the outermost value.
	 */
	private double currentMargin;
	/**
	 * Number of items currently open across all levels; endListItem uses zero to decide whether an
	 * implicit bullet level can close.
	 */
	private int nestingDepth;
	/**
	 * Set per item from its tag; when true, endList keeps the list registry cache after the stack
	 * empties.
	 */
	private boolean labelIsText;
	
	
	ListConverter(DocumentBuilder builder, StyleApplier context, ResourceLoader imageLoader, String baseUrl, double defaultMargin, boolean rightAligned)
	{
		this.builder = builder;
		this.context = context;
		this.imageLoader = imageLoader;
		this.baseUrl = baseUrl;

		levelStack = new ObjectStack<HtmlListState>();
		imageIdCache = new HashMap<String, Integer>();

		this.rightAligned = rightAligned;
		this.defaultMargin = defaultMargin;

		nestingDepth = 0;

		// The resolver is built on the builder's document, so list nodes it returns belong to the
		// same document the builder writes.
		listRegistry = new ListNodeResolver(this.builder.getDocument());

		labelIsText = false;
	}
	
	final void beginList(String tagName)
	{
		// Levels opened through an explicit list tag are non-bullet, so only endList removes them.
		pushListLevel(tagName, false);
	}

	final void endList()
	{
		// An extra endList on an empty stack is ignored instead of failing.
		if (levelStack.size() > 0)
			levelStack.pop();

		// Only when the outermost level closes are the margin reset and, unless the last item had
		// a text label, the registry cache cleared.
		if (levelStack.size() == 0)
		{
			currentMargin = 0.0D;

			if (!labelIsText)
				listRegistry.clearCache();
		}
	}

	final void beginListItem(HtmlDomElement element) throws Exception
	{
		// An item outside any list still gets numbering, through an implicit bullet level built as
		// if it came from a "ul" tag.
		if (levelStack.size() == 0)
			pushListLevel("ul", true);

		prepareListItem(element);
		
		// The depth rises only after prepareListItem returns, so an exception there leaves the
		// count unchanged.
		nestingDepth++;
	}

	final void endListItem()
	{
		pendingItem = null;
		nestingDepth--;

		// Only an implicit bullet level is closed here, and only after its last open item ends;
		// explicit lists wait for endList.
		if (nestingDepth == 0 && getCurrentState().isBullet())
			endList();
	}

	final void applyIndent()
	{
		// Once the builder has moved to another paragraph, the item's formatting is left alone, so
		// only the item's first paragraph is indented here.
		if (pendingItem == null || builder.getCurrentParagraph() != pendingItem.getParagraph())
			return;

		HtmlListState state = getCurrentState();
		ListLevel level = state.getListLevel();
		Defaults startIndent = getStartIndent();
		Defaults textIndent = context.getSections().getNumberAndFlag("text-indent");

		Defaults listLabelWidth = pendingItem.resolveValue(startIndent, textIndent);

		// Indents are written when rightAligned is set, when the start indent or the resolved
		// label width is defined, or when a non-zero margin is in effect; otherwise existing
		// paragraph indents stay as they are.
		boolean applyMarginIndent = rightAligned 
				|| startIndent.isDefined() 
				|| listLabelWidth.isDefined()
				|| !DoubleUtil.isZero(currentMargin);

		if (applyMarginIndent)
		{
			builder.getParagraphFormat().setLeftIndent(pendingItem.applyStart(startIndent, textIndent).getValue());
			builder.getParagraphFormat().setFirstLineIndent(listLabelWidth.getValue());

			Defaults tabPoint = pendingItem.resolveIndent(startIndent, textIndent, level);
			// Existing stops are cleared so the paragraph ends with at most one tab stop, at the
			// resolved point, aligned 2 when isVisibleFlag is set and 0 otherwise.
			builder.getParagraphFormat().getTabStops().clear();
			if (tabPoint != null)
			{
				int tabAlign = context.isVisibleFlag() ? 2 : 0;
				builder.getParagraphFormat().getTabStops().add(tabPoint.getValue(), tabAlign, TabLeader.NONE);
			}

			// The level's own tab stops are cleared as well, so only the paragraph's stop
			// positions the text after the label.
			if (level != null)
				level.getParagraphAttrs().getTabStops().clear();
		}
	}

	final boolean isAtItemStart()
	{
		// True only while nothing has been written yet into the pending item's paragraph.
		return pendingItem != null 
				&& builder.getCurrentParagraph() == pendingItem.getParagraph() 
				&& builder.isAtStartOfParagraph();
	}

	final boolean hasPendingItem()
	{
		// Requires a pending item whose formatter reports isFirstLevel.
		return pendingItem != null && pendingItem.isFirstLevel();
	}

	final int currentLevelNumber()
	{
		HtmlListState state = getCurrentState();
		// Returning -1 on an empty stack lets pushListLevel number the outermost list 0.
		return state != null ? state.getListLevelNumber() : -1;
	}

	final ListLevel getCurrentListLevel()
	{
		HtmlListState state = getCurrentState();
		return state != null ? state.getListLevel() : null;
	}

	final boolean isInList()
	{
		HtmlListState state = getCurrentState();
		if (state == null)
			return false;

		// Deeper levels count only after they have received an item, the outermost level counts at
		// once, and in both cases the builder's current paragraph must already be a list item.
		return (state.getItemCount() > 0 || state.getListLevelNumber() == 0)
				&& builder.getCurrentParagraph().isListItem();
	}

	private Defaults getStartIndent()
	{
		// Uses the right tab-stop value when isVisibleFlag is set and the left one otherwise; both
		// applyIndent and the item formatters take their start indent from here.
		return context.isVisibleFlag() ? context.getTabStops().getRight() : context.getTabStops().getLeft();
	}

	private void pushListLevel(String tagName, boolean isBullet)
	{
		// Clearing the pending item stops applyIndent from reformatting the parent item's
		// paragraph once a nested list opens.
		pendingItem = null;

		int level = currentLevelNumber() + 1;

		HtmlListState state = new HtmlListState(level, isBullet);
		// A CSS list-style-type overrides the tag when choosing the list id, but the stored style
		// always comes from the tag and level.
		state.setListId(resolveListType(tagName, level));
		state.setStyle(CssListStyleType.forTypeAndIndex(tagName, level));
		state.setNoStyle(context.getSections().stringEquals("list-style-type", "none"));

		// The start attribute replaces the default 1 only when it parses to zero or more:
		// start="5" gives 5, start="-2" keeps 1.
		int start = 1;
		String startAttr = context.getRunState().getAttributeValue("start", null);
		if (startAttr != null)
		{
			int parsed = IntParser.parse(startAttr);
			if (parsed >= 0)
				start = parsed;
		}
		state.setStartValue(start);

		// The margin is worked out before the push, while the stack is still empty, so only the
		// outermost list sets it.
		if (levelStack.size() == 0)
			updateMarginOffset();

		levelStack.push(state);
	}

	private void updateMarginOffset()
	{
		boolean flag1 = context.isVisibleFlag();
		boolean flag2 = flag1 ? context.getTabStops().hasRightSpacing() : context.getTabStops().hasLeftSpacing();

		String marginAttr = flag1 ? "margin-right" : "margin-left";
		boolean container = context.getSections().get(marginAttr) != null;

		// Example: with defaultMargin 36 and neither start-side spacing nor margin set,
		// currentMargin becomes 36; if either is present it is 0.
		currentMargin = flag2 || container ? 0.0D : defaultMargin;
	}

	private void prepareListItem(HtmlDomElement element) throws Exception
	{
		HtmlListState state = getCurrentState();

		// A list-style-type on the item itself overrides the style stored for its level.
		CssListStyleType style = getStyleFromCss();
		if (style == null)
			style = state.getStyle();

		String bulletImage = context.getSections().getUrl("list-style-image");
		boolean noBullet = context.getSections().stringEquals("list-style-type", "none");

		// A missing value attribute falls back to "-1"; a valid value restarts the level at that
		// number and resets its item count.
		String valueAttr = context.getRunState().getAttributeValue("value", "-1");
		int start = IntParser.parse(valueAttr);
		if (ListLevel.isValidStartAt(start))
		{
			state.setStartValue(start);
			state.setItemCount(0);
		}

		labelIsText = CssValueParser.isParagraphOrHeadingTag(context.getRunState().getTagName());
		context.hasFlag(1, false);
		String defaultName = context.getDefaultName();
		context.hasFlag(0, false);

		// Plain indentation without a list is used only when list-style-type is none, the item tag
		// is not a paragraph or heading, and there is neither a bullet image nor a default name.
		boolean usePlainIndent = noBullet && !labelIsText
				&& !StringUtil2.isNotEmpty(bulletImage)
				&& !StringUtil2.isNotEmpty(defaultName);

		boolean labelVisible = false;
		ListLevelStyle numberingDef = null;
		ListState listNode = null;

		if (!usePlainIndent)
		{
			// The list node is looked up by the level's list id, so items whose levels share an id
			// share a list node.
			numberingDef = createNumbering(state, style, bulletImage, defaultName, noBullet, labelIsText);
			listNode = listRegistry.getOrCreateNode(state.getListId(), numberingDef);

			labelVisible = numberingDef.hasContent();
			// The level number comes from the numbering definition, which can differ from the
			// stack depth when -aw-list-level-number is set.
			int listLevelNumber = numberingDef.getLevel().getListLevelNumber();

			builder.getListFormat().setList(listNode.getList());
			builder.getListFormat().setListLevelNumber(listLevelNumber);

			ListLevel level = listNode.getLevel(listLevelNumber).getListLevel();
			state.setListLevel(level);

			if (state.isBullet())
			{
				// Implicit bullet levels have their label and text positions forced to zero.
				level.setTextPosition(0.0D);
				level.setNumberPosition(0.0D);
			}

			if (labelIsText)
				applySpanFormatting();
		}

		// The count rises for every item, plain or numbered, which isInList uses to treat
		// non-outermost levels as started.
		state.setItemCount(state.getItemCount() + 1);

		if (!usePlainIndent && rightAligned)
			state.getListLevel().setAlignment(0);

		double labelWidth = 0.0D;
		if (!usePlainIndent)
			labelWidth = measureLabelWidth(numberingDef, bulletImage);

		// The padding falls back to 0 when undefined; if the item's first non-blank text still
		// begins with a space after whitespace normalization, 5 more is added.
		double smlPadding = context.getSections().getLength("-aw-list-padding-sml");
		if (DoubleUtil.isUndefined(smlPadding))
			smlPadding = 0.0D;

		if (!labelIsText)
		{
			String labelText = null;
			if (labelVisible)
			{
				labelText = findLabelText(element);
				labelText = CssValueParser.normalizeWhitespace(labelText, false);
			}

			if (labelText != null && labelText.startsWith(" "))
				smlPadding += 5.0D;
		}

		String displayValue = context.getSections().getString("display");
		// An empty display value or "list-item" in any letter case counts as a list item.
		boolean isListItem = MessageFormatter.areEqual(displayValue, "") || MessageFormatter.equalsIgnoreCase(displayValue, "list-item");

		Defaults list2TextIndent = context.getSections().getNumberAndFlag("text-indent");
		boolean isInside = !labelVisible && context.getSections().stringEquals("list-style-position", "inside");

		// Besides the plain cases, a visible label aligns when text-indent is non-negative or no
		// wider than the label: with labelWidth 12, text-indent -10 aligns and -20 does not.
		boolean align = labelIsText || usePlainIndent || state.isBullet() || state.hasNoStyle() && !labelVisible
				|| !isListItem || isInside
				|| labelVisible && (list2TextIndent.getValue() >= 0.0D || Math.abs(list2TextIndent.getValue()) <= labelWidth);

		if (!usePlainIndent && align)
		{
			state.getListLevel().setAlignment(0);
			if (!labelVisible && !labelIsText)
			{
				// A hidden label on a level with no style, or on an element not displayed as a
				// list item, gets trailing character 2.
				if (state.hasNoStyle() || !isListItem)
					state.getListLevel().setTrailingCharacter(2);
			}
		}

		double startIndent = 0.0D;
		// Example for the else branch: labelWidth 10 and smlPadding 5 give 15, or 20 when the
		// label is hidden and not text; the if branch takes the level's text position minus its
		// number position.
		if (!rightAligned && !align)
		{
			if (!usePlainIndent)
				startIndent = state.getListLevel().getTextPosition() - state.getListLevel().getNumberPosition();
		}
		else
		{
			startIndent = labelWidth + smlPadding;
			if (!labelIsText && !labelVisible)
				startIndent += 5.0D;
		}

		// Both formatters get the current margin and start indent; visible non-text labels use
		// padding-right from the style sheets and label width plus padding, others use start-side
		// padding and the startIndent computed above.
		if (labelVisible && !labelIsText)
		{
			Defaults rightPadding = context.getStyleSheets().getNumberAndFlag("padding-right");
			pendingItem = new ListParagraphFormatter(builder.getCurrentParagraph(), 
					new Defaults(currentMargin, true), 
					getStartIndent(), 
					rightPadding, 
					new Defaults(labelWidth + smlPadding, true), 
					align, 
					noBullet);
		}
		else
		{
			String paddingAttr = context.isVisibleFlag() ? "padding-right" : "padding-left";
			Defaults padding = context.getSections().getNumberAndFlag(paddingAttr);
			pendingItem = new NumberedParagraphFormatter(builder.getCurrentParagraph(), 
					new Defaults(currentMargin, true), 
					getStartIndent(), 
					padding, 
					new Defaults(startIndent, true), 
					align, 
					noBullet);
		}
	}

	private ListLevelStyle createNumbering(HtmlListState state, CssListStyleType style, String bulletUrl, String defaultStyle, boolean noBullet, boolean labelIsText) throws Exception
	{
		// When set, -aw-list-level-number overrides the stack level and is truncated to an int.
		double customLevel = context.getSections().getNumber("-aw-list-level-number");
		int actualLevel = DoubleUtil.isUndefined(customLevel) ? state.getListLevelNumber() : (int)customLevel;

		int imageListId = loadBulletImage(bulletUrl);

		// Candidates are tried in order: picture bullet, text-label multi-level list, default
		// name, ordered styles, then a simple list; the first match wins.
		if (imageListId >= 0)
		{
			Shape imageShape = builder.getDocument().getLists().getPictureBullet(imageListId);
			double heightPoints = getBulletHeight(imageShape);
			// The bullet height, image height plus 2, is truncated to an int and passed as the
			// last argument.
			int imageId = NodeUtils.toInt(heightPoints);
			return new ListNumberSize(new ListLevelPosition(actualLevel), imageListId, imageId);
		}

		if (labelIsText)
			return ListNumberingFactory.createMultiLevelList(context.getSections().getText("-aw-list-number-format"), 
					context.getSections().getText("-aw-list-number-values"), 
					context.getSections().getText("-aw-list-number-styles"), 
					actualLevel);

		if (StringUtil2.isNotEmpty(defaultStyle))
		{
			NumberedListDefinition numFormat = ListNumberingFactory.createListFromText(defaultStyle, actualLevel);
			if (numFormat != null)
				return numFormat;
		}

		if (style.isOrdered())
		{
			String numberFormat = context.getSections().getText("-aw-number-format");
			String fontFamily = context.getSections().getText("-aw-font-family");
			// A single-character -aw-number-format is used only together with a non-empty
			// -aw-font-family.
			if (isSingleCharLabel(numberFormat) && StringUtil2.isNotEmpty(fontFamily))
				return new ListNumberStyle(new ListLevelPosition(actualLevel), 
						0, 
						null, 
						context, 
						numberFormat, 
						style.getNumberStyle(), 
						fontFamily);

			String contentName = context.getStyleSheets().getText("content");
			// This branch uses the stack level, not the overridden level, and passes the builder
			// where the other branches pass null.
			if (!context.isVisibleFlag() && noBullet && isSingleCharLabel(contentName))
				return new ListNumberStyle(new ListLevelPosition(state.getListLevelNumber()), 
						2, 
						builder, 
						context, 
						contentName, 
						style.getNumberStyle(), 
						"");

			return new ListNumberStyle(new ListLevelPosition(actualLevel), 
					1, 
					null, 
					context, 
					style.getSymbol(), 
					style.getNumberStyle(), 
					style.getFontFamily());
		}

		// The simple list starts one past the level's last number.
		return ListNumberingFactory.createSimpleList(actualLevel, state.getLastNumber() + 1, style.getNumberStyle());
	}

	// Applies the formatting of the leading nested spans to the list label.
	private void applySpanFormatting() throws Exception
	{
		int preserveRuns = 0;

		XmlNode spanNode = context.getRunState();
		// Walks down the chain of first-child span elements, calling setRunFlag on each and
		// counting them.
		while (spanNode.getFirstChild() != null 
			&& "span".equals(spanNode.getFirstChild().getTagName()))
		{
			spanNode = spanNode.getFirstChild();
			context.setRunFlag((StyledElement)spanNode, false);
			preserveRuns++;
		}

		// The label font and the paragraph-mark run properties are set only after every span in
		// the chain has been passed to setRunFlag.
		context.applyFont(builder.getCurrentParagraph().getListLabel().getFont(), builder.getCurrentParagraph().buildParaMarkRunProps(0));

		// One clearRun per span added above.
		for (int i = 0; i < preserveRuns; i++)
			context.clearRun();

		// The item's own run state is then captured, cleared and set again with setRunFlag.
		StyledElement lastSpan = context.getRunState();
		context.clearRun();
		context.setRunFlag(lastSpan, false);
	}

	private static String findLabelText(HtmlDomElement element)
	{
		// Depth-first search: a direct text node with non-whitespace content wins at once, and its
		// text is returned unchanged with any leading spaces.
		for (HtmlNode node : element.getChildList())
		{
			EscapedText text = NodeUtils.safeCast(node, EscapedText.class);
			if (text != null && CssValueParser.containsNonWhitespace(text.getText(), true))
				return text.getText();

			HtmlDomElement elem = NodeUtils.safeCast(node, HtmlDomElement.class);
			if (elem != null)
			{
				String result = findLabelText(elem);
				// Child elements with no such text return "" and are skipped; "" from the whole
				// tree means no label text was found.
				if (!MessageFormatter.areEqual(result, ""))
					return result;
			}
		}

		return "";
	}

	private double measureLabelWidth(ListLevelStyle numberingDef, String bulletUrl) throws Exception
	{
		int listId = loadBulletImage(bulletUrl);

		if (listId >= 0)
		{
			Shape shape = builder.getDocument().getLists().getPictureBullet(listId);
			double origHeight = shape.getImageData().getImageSize().getHeightPoints();
			double currentHeight = getBulletHeight(shape);
			// The image width is scaled to the bullet height: an image 20 wide and 10 high gives
			// height 12 and width 24.
			return shape.getImageData().getImageSize().getWidthPoints() * currentHeight / origHeight;
		}

		Font format = builder.getCurrentParagraph().getListLabel().getFont();
		ScaledFont metrics = builder.getDocument().getCustomProperties().createGlyphs(format.getName(), 
				(float)format.getSize(), 
				format.getBoldItalicFlags());
		// Text labels are measured as the numbering's name in the label font's name, size and
		// bold/italic flags.
		return metrics.getTextWidthPoints(numberingDef.getName());
	}

	private static boolean isSingleCharLabel(String number)
	{
		if (!StringUtil2.isNotEmpty(number))
			return false;
		// Null, empty, multi-character and control-character strings all return false.
		return number.length() == 1 && !ListLevel.isControlChar(number.charAt(0));
	}

	private static double getBulletHeight(Shape imageShape) throws Exception
	{
		// The bullet is treated as 2 taller than its image, both when sizing the label and when
		// building the numbering.
		return imageShape.getImageData().getImageSize().getHeightPoints() + 2.0D;
	}

	private CssListStyleType getStyleFromCss()
	{
		String cssValue = context.getSections().getString("list-style-type");
		return CssListStyleType.findByCssName(cssValue);
	}

	private int resolveListType(String tagName, int level)
	{
		CssListStyleType style = getStyleFromCss();
		if (style == null)
			style = CssListStyleType.forTypeAndIndex(tagName, level);
		// The style's index is used as the list id.
		return style.getIndex();
	}

	private int loadBulletImage(String imageSrc) throws Exception
	{
		// Returns -1 for a missing URL or when the loader yields no bytes; failed loads are not
		// cached, so later items retry them.
		if (!StringUtil2.isNotEmpty(imageSrc))
			return -1;

		RefInt cachedId = new RefInt(0);
		boolean existing = NodeUtils.tryGetValue(imageIdCache, imageSrc, cachedId);
		int listId = cachedId.get();
		if (!existing)
		{
			byte[] imageBytes = imageLoader.loadResourceOrDefault(baseUrl, imageSrc, false);
			if (imageBytes == null)
				return -1;

			Shape listImage = new Shape(builder.getDocument(), 75);
			listImage.getImageData().setImageBytes(imageBytes);
			listImage.setWrapType(0);

			listId = builder.getDocument().getLists().addPictureBullet(listImage);
			// The id is cached before the shape is resized, so later lookups reuse this shape id.
			NodeUtils.putValue(imageIdCache, imageSrc, Integer.valueOf(listId));

			ImageSize size = listImage.getImageData().getImageSize();
			listImage.applySize(size.getWidthPoints(), size.getHeightPoints());
		}

		return listId;
	}
	
	private HtmlListState getCurrentState()
	{
		// Returns null on an empty stack; prepareListItem relies on beginListItem having pushed a
		// level first.
		return levelStack.size() > 0 ? levelStack.peek() : null;
	}
}
