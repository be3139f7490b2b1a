package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.RefInt;

/**
 * Tracks the open list levels on a stack while list items are written through the builder, and
 * works out each item's label format and the indent its first paragraph should get.
 */
final class ListWriter2
{
    private DocumentBuilder builder;
    private StyleApplier context;
    private ResourceResolver imageLoader;
    private String baseUrl;
    private ObjectStack<ListLevelState3> levelStack;
    private java.util.HashMap<String, Integer> imageIds;
    private boolean compact;
    private double listMargin;
    private double leadingMargin;
    private ParagraphIndent2 pendingIndent;
    private int depth;
    private ListRegistry listCollection;
    private boolean firstSpan;

    ListWriter2(DocumentBuilder builder, StyleApplier context,
                ResourceResolver imageLoader, String baseUrl,
                double listMargin, boolean compact)
    {
        this.builder = builder;
        this.context = context;
        this.imageLoader = imageLoader;
        this.baseUrl = baseUrl;

        levelStack = new ObjectStack<ListLevelState3>();
        imageIds = new java.util.HashMap<String, Integer>();

        this.compact = compact;
        this.listMargin = listMargin;
        depth = 0;
        // The registry is bound to the builder's document; picture bullets and lists below are
        // added to that same document.
        listCollection = new ListRegistry(this.builder.getDocument());
        firstSpan = false;
    }

    /**
     * Pushes a level one deeper than the current one, with restart false.
     */
    final void startListItem(String tag)
    {
        startItem(tag, false);
    }

    /**
     * Pops one level and tolerates an empty stack. Only when the outermost level is gone is the
     * leading margin reset and the registry possibly cleared.
     */
    final void endList()
    {
        if (levelStack.size() > 0)
            levelStack.pop();

        if (levelStack.size() == 0)
        {
            leadingMargin = 0;

            // Clear the list collection unless the last item used a block label.
            if(!firstSpan)
                listCollection.clear();
        }
    }

    /**
     * An item with no open level first gets an implicit "ul" level pushed with restart true. depth
     * counts open items, not levels.
     */
    final void openList(Element4 list4) throws Exception
    {
        if (levelStack.size() == 0)
            startItem("ul", true);
        writeListItem(list4);
        depth++;
    }

    /**
     * The pending indent is dropped, so later paragraphs of the item are not indented as its first
     * line.
     */
    final void endListItem()
    {
        pendingIndent = null;
        depth--;

        // When the last open item closes and the top level is a restarted one (only openList
        // pushes those), that implicit level is closed too.
        if (depth == 0 && peekListLevelState().isRestart())
            endList();
    }

    /**
     * Acts only while the builder is still on the paragraph the pending indent was created for.
     */
    final void applyIndent()
    {
        if (pendingIndent != null && builder.getCurrentParagraph() == pendingIndent.getParagraph())
        {
            ListLevelState3 listLevelState = peekListLevelState();
            ListLevel listLevel = listLevelState.getListLevel();


            // Calculate the amount by which the bullet character or number should be indented
            CssLength indentSpacing = getIndentSpacing();
            CssLength fontSize = context.getRules().getLength("text-indent");
            CssLength indent = pendingIndent.resolveIndent(indentSpacing, fontSize);
            // Apply the indents in compatibility mode, when either length is specified
            // or when there is a leading margin.
            if (compact || indentSpacing.isSpecified() || indent.isSpecified()
                || !MathUtil.isZero(leadingMargin))
            {
                // Set the indentation of the first line or list item
                builder.getParagraphFormat().setLeftIndent(pendingIndent.resolveFirstLine(indentSpacing, fontSize).getValue());
                builder.getParagraphFormat().setFirstLineIndent(indent.getValue());
                // Calculate where the tab stop for the start of the text should be
                CssLength labelWidth = pendingIndent.computeIndent(indentSpacing, fontSize, listLevel);
                // Existing tab stops are always cleared. A null label width leaves the paragraph
                // with no tab stops.
                builder.getParagraphFormat().getTabStops().clear();
                if (labelWidth != null) {
                    // In bidi text the tab aligns right, mirroring the left-to-right layout.
                    int align = (context.isBidi()) ? TabAlignment.RIGHT : TabAlignment.LEFT;
                    int leader = TabLeader.NONE;
                    builder.getParagraphFormat().getTabStops().add(labelWidth.getValue(), align, leader);
                }

                // Clear any custom tab stops from the list label
                if (listLevel != null)
                    listLevel.getParagraphProps().getTabStops().clear();
            }
        }
    }

    /**
     * True only on the item's own first paragraph with nothing written to it yet.
     */
    final boolean isAtItemStart()
    {
        return pendingIndent != null && builder.getCurrentParagraph() == pendingIndent.getParagraph()
            && builder.isAtStartOfParagraph();
    }

    final boolean hasPendingIndent()
    {
        return pendingIndent != null && pendingIndent.isFlagM();
    }

    /**
     * Returns -1 when no level is open, so startItem gives the outermost level number 0.
     */
    final int getCurrentLevelNumber()
    {
        ListLevelState3 listLevelState = peekListLevelState();
        return (listLevelState != null) ? listLevelState.getListLevelNumber() : -1;
    }

    final ListLevel getCurrentListLevel()
    {
        ListLevelState3 listLevelState = peekListLevelState();
        return (listLevelState != null) ? listLevelState.getListLevel() : null;
    }

    /**
     * Needs an open level and a list-item paragraph, and the level must already hold an item
     * unless it is the outermost one.
     */
    final boolean isListItem3()
    {
        ListLevelState3 listLevelState = peekListLevelState();
        return listLevelState != null
            && (listLevelState.getItemCount() > 0 || listLevelState.getListLevelNumber() == 0)
            && builder.getCurrentParagraph().isListItem();
    }

    /**
     * The side the indent is measured from follows the text direction.
     */
    private CssLength getIndentSpacing()
    {
        return (context.isBidi())
            ? context.getDefaults().getRightIndent()
            : context.getDefaults().getLeftIndent();
    }

    /**
     * A new level is always one deeper than the current top of the stack.
     */
    private void startItem(String tag, boolean restart)
    {
        pendingIndent = null;

        int levelNumber = getCurrentLevelNumber() + 1;
        ListLevelState3 listLevelState = new ListLevelState3(levelNumber, restart);

        listLevelState.setListId(getStyleIndex(tag, levelNumber));
        listLevelState.setListStyle(ListMarkerType.fromTypeAttribute(tag, levelNumber));
        // The flag stored here is whether list-style-type is none.
        listLevelState.setListItem(context.getRules().hasValue("list-style-type", "none"));

        // A negative parsed start attribute keeps the default of 1.
        int startAt = 1;
        String startAttr = context.getOptions().getAttribute("start");
        if (startAttr != null)
        {
            int attrValue = NumberParser.parseInt(startAttr);
            if (attrValue >= 0)
                startAt = attrValue;
        }
        listLevelState.setStartValue(startAt);

        // Only the outermost level sets the leading margin. Nested levels reuse it.
        if (levelStack.size() == 0)
            updateLeadingMargin();

        levelStack.push(listLevelState);
    }

    private void updateLeadingMargin()
    {
        // Indent from the left (or right if it is bidi) by the default list margin
        // unless the defaults or the style rules already give a margin on that side.
        boolean isBidi = context.isBidi();
        boolean hasIndent = (isBidi)
            ? context.getDefaults().hasRightIndent()
            : context.getDefaults().hasLeftIndent();
        String side = (isBidi) ? "margin-right" : "margin-left";
        boolean hasMargin = context.getRules().findProperty(side) != null;
        // With listMargin 36 and neither an indent nor a margin on that side, leadingMargin is 36.
        // If either is present, it is 0.
        leadingMargin = (!hasIndent && !hasMargin) ? listMargin : 0.0;
    }

    /**
     * Sets the builder's list format for the item and leaves a pending indent for applyIndent to
     * use on the item's paragraph.
     */
    private void writeListItem(Element4 list4) throws Exception
    {
        ListLevelState3 listLevelState = peekListLevelState();
        ListMarkerType listStyle = getListStyle();
        // A list-style-type from the rules wins over the type stored when the level was pushed.
        if (listStyle == null) listStyle = listLevelState.getListStyle();
        String listImage = context.getRules().getUrl("list-style-image");
        boolean markerNone = context.getRules().hasValue("list-style-type", "none");

        // Update start value and reset item count if a start value has been provided.
        String startValue = context.getOptions().getAttributeValue("value", "-1");
        int startAt = NumberParser.parseInt(startValue);
        if (ListLevel.isValidStartAt(startAt))
        {
            listLevelState.setStartValue(startAt);
            listLevelState.setItemCount(0);
        }

        // Block elements take their label from the block label formats.
        boolean useBlockLabel = CssUtils.isBlockTag(context.getOptions().getPrefix());
        // endList reads this flag to decide whether the registry is cleared.
        firstSpan = useBlockLabel;

        // Find locale.
        context.setScope(1, false);
        String localeName = context.getLocale();
        context.setScope(0, false);

        // Items without a marker, a block label, an image or a locale get no list label.
        boolean noBullet = (markerNone && !useBlockLabel
                            && !StringUtil.hasText(listImage)
                            && !StringUtil.hasText(localeName));

        boolean markerIsEmpty = false;
        ListLevelBuilder listLabelFormat = null;
        ListInfo listInfo;

        // Without a label the builder's list format is not changed and the level's ListLevel stays
        // as it was.
        if (!noBullet)
        {
            listLabelFormat = createListLabel(listLevelState, listStyle, listImage, localeName, markerNone, useBlockLabel);
            listInfo = listCollection.getOrCreateList(listLevelState.getListId(), listLabelFormat);
            markerIsEmpty = listLabelFormat.isEmpty();
            int levelNumber = listLabelFormat.getListLevel3().getListLevelNumber();

            builder.getListFormat().setList(listInfo.getList());
            builder.getListFormat().setListLevelNumber(levelNumber);

            // Reset the number position and text position of a restarted list level.
            ListLevel listLevel = listInfo.getLevelState(levelNumber).getListLevel();
            listLevelState.setListLevel(listLevel);
            // A restarted level is laid out from position 0 again.
            if (listLevelState.isRestart())
            {
                listLevel.setTextPosition(0.0);
                listLevel.setNumberPosition(0.0);
            }

            // Apply the label font for block label list items.
            if (useBlockLabel)
                applyLabelFont();
        }

        // The number of items at this list level is incremented for every list item whether the item is
        // one that will be numbered or not.
        listLevelState.setItemCount(listLevelState.getItemCount() + 1);

        // Guarded by !noBullet because the ListLevel is only set when a label was created.
        if (!noBullet && compact)
            listLevelState.getListLevel().setAlignment(ListLevelAlignment.LEFT);

        // Calculate the width of the label, from the image or from the label text.
        double labelWidth = (noBullet) ? 0.0 : measureLabelWidth(listLabelFormat, listImage);

        // A missing or NaN padding value counts as 0.
        double sml = context.getRules().getPoints("-aw-list-padding-sml");
        double lrg = (MathUtil.isNaN(sml)) ? 0.0 : sml;

        // If the item text starts with a space, move it a little further away from the label.
        if (!useBlockLabel && markerIsEmpty)
        {
            // Find the text content of the list item.
            String text = findLabelText(list4);
            String trimmedText = CssUtils.normalizeWhitespace(text, false);
            if (trimmedText.startsWith(" "))
                lrg += 5;
        }

        String displayValue = context.getRules().getKeyword("display");
        // An empty display keyword counts as list-item.
        boolean displayIsListItem = MessageFormatter.areEqual(displayValue, "") || StringUtil.equalsIgnoreCase(displayValue, "list-item");
        CssLength textIndent = context.getRules().getLength("text-indent");
        boolean hasInsidePosition = (!markerIsEmpty && context.getRules().hasValue("list-style-position", "inside"));
        // For an empty marker, a negative text-indent still suppresses the marker if it fits in
        // the label. With width 12, an indent of -10 gives true and -20 gives false.
        boolean noMarker = (useBlockLabel
                            || noBullet
                            || listLevelState.isRestart()
                            || listLevelState.isListItem() && !markerIsEmpty
                            || !displayIsListItem
                            || hasInsidePosition
                            || (markerIsEmpty && (textIndent.getValue() >= 0.0
                                                  || Math.abs(textIndent.getValue()) <= labelWidth)));
        if (!noBullet && noMarker)
        {
            listLevelState.getListLevel().setAlignment(ListLevelAlignment.LEFT);

            if (!markerIsEmpty && !useBlockLabel && (listLevelState.isListItem() || !displayIsListItem))
                listLevelState.getListLevel().setTrailingCharacter(ListTrailingCharacter.NOTHING);
        }

        double extra = 0.0;
        // With a label width of 12, padding 0 and a non-empty, non-block marker, extra is 12+0+5 =
        // 17.
        if (compact || noMarker)
        {
            // Give the label the space it needs plus the padding.
            extra = labelWidth + lrg;

            if (!useBlockLabel)
            {
                if (!markerIsEmpty)
                    extra += 5;
            }
        }
        else if (!noBullet)
        {
            // Use the distance between the number position and the text position of the list level.
            extra = listLevelState.getListLevel().getTextPosition() - listLevelState.getListLevel().getNumberPosition();
        }

        if (markerIsEmpty && !useBlockLabel)
        {
            // Labels that render empty take their padding from the padding-right of the style rules.
            CssLength paddingRight = context.getStyleRules().getLength("padding-right");
            // Both pending indents are tied to the current paragraph, which applyIndent compares
            // against.
            pendingIndent = new OutlineListFormat(builder.getCurrentParagraph(),
                                                  new CssLength(leadingMargin, true), getIndentSpacing(),
                                                  paddingRight, new CssLength(labelWidth + lrg, true),
                                                  noMarker, markerNone);
        }
        else
        {
            // The padding is read from the side the text starts on.
            String paddingSide = (context.isBidi()) ? "padding-right" : "padding-left";
            CssLength padding = context.getRules().getLength(paddingSide);

            pendingIndent = new NumberedListFormat(builder.getCurrentParagraph(),
                                                   new CssLength(leadingMargin, true), getIndentSpacing(),
                                                   padding, new CssLength(extra, true),
                                                   noMarker, markerNone);
        }
    }

    /**
     * Precedence is picture bullet, then block label formats, then a locale template (if one
     * exists), then bullet styles, and otherwise a numbered template.
     */
    private ListLevelBuilder createListLabel(ListLevelState3 state, ListMarkerType style, String listImage,
                                             String locale, boolean markerNone, boolean useBlockLabel) throws Exception
    {
        double levelNumber = context.getRules().getNumber("-aw-list-level-number");
        // -aw-list-level-number overrides the stack level, and the cast truncates it.
        int levelIndex = (MathUtil.isNaN(levelNumber)) ? state.getListLevelNumber() : (int) levelNumber;

        int imageId = getListImageId(listImage);
        if (imageId >= 0)
        {
            Shape shape = builder.getDocument().getLists().getPictureBullet(imageId);
            double height = imageHeightWithMargin(shape);
            // The size is the image height plus the 2pt margin, rounded to a whole number.
            int imageSize = CollectionUtil.roundToInt(height);
            return new ListNumberSize(new ListTemplateKey(levelIndex), imageId, imageSize);
        }

        if (useBlockLabel)
        {
            String customFormat = context.getRules().getString("-aw-list-number-format");
            String customInfo = context.getRules().getString("-aw-list-number-values");
            String numberStyle = context.getRules().getString("-aw-list-number-styles");

            return ListTemplateBuilder.fromFormats(customFormat, customInfo, numberStyle, levelIndex);
        }

        if (StringUtil.hasText(locale))
        {
            ListTemplate customList = ListTemplateBuilder.fromLocale(locale, levelIndex);
            if (customList != null)
                return customList;
        }

        if (style.isBullet())
        {
            String customFormat = context.getRules().getString("-aw-number-format");
            String fontFamily = context.getRules().getString("-aw-font-family");

            if (isSingleCharLabel(customFormat) && StringUtil.hasText(fontFamily))
            {
                return new ListLabelFormatter(new ListTemplateKey(levelIndex), 0,
                                              null, context, customFormat, style.getNumberStyle(), fontFamily);
            }

            String content = context.getStyleRules().getString("content");

            // The CSS content is used as the label only in left-to-right text with marker type
            // none and a single non-control character. This branch keys on the stack level, not
            // levelIndex.
            if (context.isBidi() || !markerNone || !isSingleCharLabel(content))
                return new ListLabelFormatter(new ListTemplateKey(levelIndex), 1,
                                              null, context, style.getBulletText(), style.getNumberStyle(), style.getBulletFont());

            return new ListLabelFormatter(new ListTemplateKey(state.getListLevelNumber()), 2,
                                          builder, context, content, style.getNumberStyle(), "");
        }

        // Otherwise, build a numbered list template.
        return ListTemplateBuilder.fromNumbers(levelIndex, state.getLastNumber() + 1, style.getNumberStyle());
    }

    /**
     * The label font is computed with the options of the directly preceding spans applied, and the
     * context is restored afterwards.
     */
    private void applyLabelFont() throws Exception
    {
        // Count the consecutive preceding spans and apply their options.
        int spanCount = 0;
        FlagHolder savedStyle;

        // The walk stops at the first predecessor that is not a span, and each step is counted for
        // the later undo.
        for (savedStyle = context.getOptions(); savedStyle.getPrevious() != null && "span".equals(savedStyle.getPrevious().getPrefix()); spanCount++)
        {
            // Move to the preceding span and apply its options.
            savedStyle = savedStyle.getPrevious();
            context.setOptions((ElementOptions)savedStyle, false);
        }

        // Apply the font of the list label.
        context.applyFont(builder.getCurrentParagraph().getListLabel().getFont(), builder.getCurrentParagraph().getRunAttributes(0));

        // Undo the options of the spans again.
        for (int i = 0; i < spanCount; i++)
            context.reset();

        // The options of the current element are applied on top.
        ElementOptions finalStyle = context.getOptions();
        // After the undo, the current element's options are put back on top.
        context.reset();
        context.setOptions(finalStyle, false);
    }

    // Returns the first significant text found in the element or its child elements, or an empty string.
    private static String findLabelText(Element4 element)
    {
        // Depth-first search: a child element's text is found before the text of later siblings.
        for (Node4 child : element.getChildren5())
        {
            EscapedText escapedText = CollectionUtil.safeCast(child, EscapedText.class);

            if (escapedText != null && CssUtils.hasSignificantChar(escapedText.getText(), true))
                return escapedText.getText();

            Element4 childElement = CollectionUtil.safeCast(child, Element4.class);

            if (childElement != null)
            {
                String text = findLabelText(childElement);
                if (!MessageFormatter.areEqual(text, ""))
                    return text;
            }
        }

        return "";
    }

    /**
     * Returns the label width in points, from the picture bullet if there is one, otherwise from
     * the label text.
     */
    private double measureLabelWidth(ListLevelBuilder listLabelFormat, String listImage) throws Exception
    {
        int imageId = getListImageId(listImage);
        if (imageId >= 0)
        {
            // Scale the image width to the label height.
            Shape shape = builder.getDocument().getLists().getPictureBullet(imageId);
            double originalHeight = shape.getImageData().getImageSize().getHeightPoints();
            double scaledHeight = imageHeightWithMargin(shape);
            // The width scales with the height. A 10×20pt image gets a height of 22, so its width
            // is 10×22/20 = 11.
            double scaledWidth = (scaledHeight * shape.getImageData().getImageSize().getWidthPoints()) / originalHeight;
            return scaledWidth;
        }

        // Measure the label text in the font of the list label.
        Font font = builder.getCurrentParagraph().getListLabel().getFont();
        SizedFont sFont = builder.getDocument().getFontProvider()
            .createFont(font.getName(), (float)font.getSize(), font.getStyleBits());

        double result = sFont.measureTextPoints(listLabelFormat.getFormat());
        return result;
    }

    /**
     * Null or empty input gives false.
     */
    private static boolean isSingleCharLabel(String label)
    {
        if (!StringUtil.hasText(label))
            return false;

        return label.length() == 1 && !ListLevel.isControlChar(label.charAt(0));
    }

    private static double imageHeightWithMargin(Shape shape) throws Exception
    {
        // Adds 2pt to the image height. Both the label size and the width scaling use this.
        double height = shape.getImageData().getImageSize().getHeightPoints() + 2;
        return height;
    }

    private ListMarkerType getListStyle()
    {
        String styleName = context.getRules().getKeyword("list-style-type");
        return ListMarkerType.findByName(styleName);
    }

    /**
     * Returns the template id of the CSS list-style-type, or of the tag's type when CSS gives
     * none.
     */
    private int getStyleIndex(String listType, int indent)
    {
        ListMarkerType listStyle = getListStyle();
        if (listStyle == null)
            listStyle = ListMarkerType.fromTypeAttribute(listType, indent);
        return listStyle.getTemplateId();
    }

    /**
     * Returns -1 for an empty address or when the loader returns null. Failed loads are not
     * cached, so they are tried again on later items.
     */
    private int getListImageId(String imageAddress) throws Exception
    {
        if (!StringUtil.hasText(imageAddress)) return -1;

        RefInt imageId = new RefInt(0);
        boolean idUnknown = !CollectionUtil.tryGetValue(imageIds, imageAddress, imageId);

        if (idUnknown)
        {
            byte[] imageBytes = imageLoader.loadResourceOrEmpty(baseUrl, imageAddress, false);
            if (imageBytes == null) return -1;

            // Create a proper shape so we can control the image.
            Shape shape = new Shape(builder.getDocument(), ShapeType.IMAGE);
            shape.getImageData().setImageBytes(imageBytes);
            shape.setWrapType(WrapType.NONE);

            // Add this to the dictionary so if the same image comes up we don't re-add it again.
            imageId.set(builder.getDocument().getLists().addPictureBullet(shape));
            // Caching by address means each image is added as a picture bullet only once per
            // writer.
            CollectionUtil.put(imageIds, imageAddress, imageId.get());

            // Set width and height, after adding image data
            ImageSize imageSize = shape.getImageData().getImageSize();
            shape.setSizeScaled(imageSize.getWidthPoints(), imageSize.getHeightPoints());
        }

        return imageId.get();
    }

    /**
     * Returns null when no level is open.
     */
    private ListLevelState3 peekListLevelState()
    {
        if (levelStack.size() > 0)
            return levelStack.peek();
        return null;
    }
}
