/*
 * Turns an OpenDocument list-style or outline-style element into an OdfListStyle whose list levels
 * are filled from the element's level children. All steps share the context's single XML cursor:
 * first the element's own attributes, then each level child, which readLevel routes by local name
 * to the number/outline, bullet or image readers. A last pass pulls run formatting from the
 * character style each level names. The level readers store each level's style name in the
 * level-text slot that applyLevelStyles later looks up, so the stages must run in this order.
 */
package com.drarorel.tika.asp.words;

/**
 * Reads a list or outline style element into a OdfListStyle backed by a newly created list, and
 * registers it in the style table.
 */
final class ListStyleReader
{
    /**
     * s is the element's local name: it bounds the child walk in readLevels and triggers the
     * outline renaming. flag is only passed on to the style table. The list is created before any
     * reading so every later step can write into its levels.
     */
    static OdfNamedStyle read(OdfReaderContext context, String s, boolean flag) throws Exception
    {
        final OdfListStyle listStyle;
        
        (listStyle = new OdfListStyle()).setList(context.getDocument().getLists().createList(1));
        
        // Attributes are read while the cursor still sits on the element, before readLevels moves
        // it into the children.
        readListAttributes(context, s, listStyle);
        
        readLevels(context, s, listStyle);
        
        applyLevelStyles(context, listStyle);
        
        context.getStyleTable().add(listStyle, context.isUseAltStyles(), flag);

        return listStyle;
    }

    /**
     * For each of the first nine levels, the stored style name is resolved through findOrDefault.
     * Only a TextBoxProperties result with a non-null, non-empty run attribute set contributes;
     * its attributes are copied into that level's run attributes.
     */
    private static void applyLevelStyles(OdfReaderContext opendocumentreadercontext, OdfListStyle liststylewrapper)
    {
    	// Nine levels, matching the nine level-text slots that OdfListStyle creates.
    	for (int i = 0; i < 9; i++)
    	{
    		final OdfNamedStyle style;
    		if ((style = opendocumentreadercontext.getStyleTable().findOrDefault(
                liststylewrapper.getLevelTexts().get(i), null, opendocumentreadercontext.isUseAltStyles())) instanceof TextBoxProperties)
    		{
    			final RunAttrCollection runPropertiesWrapper;
    			
    			if ((runPropertiesWrapper = com.drarorel.tika.asp.words.internal.NodeUtils.cast(style, TextBoxProperties.class).getStyle()) != null && runPropertiesWrapper.getCount() > 0)
    				runPropertiesWrapper.copyAllWithDefaultsTo(liststylewrapper.getList().getListLevels().get(i).getRunAttrs());
    		}
    	}
    }

    /**
     * parseStyleNameAttributes consumes the naming attributes and returns true for them. Of the
     * rest, only consecutive-numbering is acted on, with a warning. After the loop, an
     * outline-style with a non-empty name is renamed to Outline.
     */
    private static void readListAttributes(OdfReaderContext context, String paramString, OdfListStyle listStyle2)
    {
        ReaderCursor readerCursor;
        (readerCursor = context.getXmlReader()).moveToContent();
        while (readerCursor.moveToNextAttribute())
        {
            if (!OdfReaderContext.parseStyleNameAttributes(readerCursor, listStyle2)  && 
                    "consecutive-numbering".equals(readerCursor.getLocalName()))
            {
                // The tag text is built from the element name, e.g. text:outline-style.
                context.warnImportCurrentTag(256, false, com.drarorel.tika.asp.words.internal.MessageFormatter.format("text:{0}", paramString));
            }
        }

        if (!com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(listStyle2.getName()) && "outline-style".equals(paramString))
            listStyle2.setName("Outline");
    }

    /**
     * Each child accepted by isLevelStyle is read and counted, and other children are skipped
     * whole. The count does not depend on whether readLevel actually applied the element.
     */
    private static void readLevels(OdfReaderContext context, String s, OdfListStyle style) throws Exception
    {
    	ReaderCursor xmlReader;
    	
        (xmlReader = context.getXmlReader()).moveToContent();
        
        int i;
        // Level 0 starts at 1 before any child is read. A number or outline child for level 1 then
        // overwrites this with its start-value, or with 1 again.
        for (i = 0, style.getList().getListLevels().get(0).setStartAt(1); xmlReader.moveToNextChild(s);)
        {
            if (isLevelStyle(xmlReader.getLocalName()))
            {
                readLevel(context, style);
                i++;
            }
            else xmlReader.skipElement();
        }
        
        // When exactly one level element was read, the list becomes single-level (type 0).
        if (i == 1) style.getList().getListDefinition().setLevelCount(0);
    }

    /**
     * These are STYLE_NAMES entries 0 to 3, the only cases readLevel's switch handles.
     */
    private static boolean isLevelStyle(String paramString)
    {
        return ("outline-level-style".equals(paramString) 
        		|| "list-level-style-number".equals(paramString) 
        		|| "list-level-style-bullet".equals(paramString) 
        		|| "list-level-style-image".equals(paramString));
    }

    private static void readLevel(OdfReaderContext context, OdfListStyle listStyle2) throws Exception
    {
    	ReaderCursor xmlReader;
        final int j;
        
        // text:level is 1-based and defaults to 1, so an absent attribute maps to index 0 and
        // level="3" maps to index 2.
        j = com.drarorel.tika.asp.words.internal.IntParser.parseInt((xmlReader = context.getXmlReader()).getAttribute("level", "1")) - 1;
        
        xmlReader.moveToContent();
        
        // An index that ListLevel rejects leaves every level untouched.
        if (ListLevel.isValidLevel(j))
        {
        	final ListLevel listLevel = listStyle2.getList().getListLevels().get(j);
        	
        	// Image levels read their children in readImageLevel, so their text-properties
        	// children are skipped.
        	switch (STYLE_NAMES.indexOf(xmlReader.getLocalName()))
        	{
                default:
                    throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Unknown list level style: '{0}'", xmlReader.getLocalName()));

                case 0:
                    readLevelAttributes(context, listStyle2, listLevel, "outline-level-style");
                    readLevelProperties(context, listStyle2, listLevel, "outline-level-style");
                    break;

                case 1:
                    readLevelAttributes(context, listStyle2, listLevel, "list-level-style-number");
                    readLevelProperties(context, listStyle2, listLevel, "list-level-style-number");
                    break;

                case 2:
                    readBulletLevel(context, listStyle2, listLevel);
                    readLevelProperties(context, listStyle2, listLevel, "list-level-style-bullet");
                    break;

                case 3:
                    readImageLevel(context, listLevel);
                    break;
        	}
        	
            // The list style's own run attributes, when present, are copied after the level's
            // text-properties, for every level type.
            if (listStyle2.getStyle() != null) listStyle2.getStyle().copyAllWithDefaultsTo(listLevel.getRunAttrs());
        }
    }

    /**
     * list-level-properties goes to ListLevelParser. text-properties is copied into the level only
     * when it holds at least one attribute. Other children are skipped.
     */
    private static void readLevelProperties(OdfReaderContext context, OdfListStyle listStyle2, ListLevel listLevel, String s)
    {
    	ReaderCursor xmlReader;
    	RunAttrCollection style2;
        for (xmlReader = context.getXmlReader(); xmlReader.moveToNextChild(s);)
        {
            switch (STYLE_NAMES.indexOf(xmlReader.getLocalName()))
            {
                default:
                    xmlReader.skipElement();
                    break;

                case 4:
                    ListLevelParser.parseListLevel(context, listLevel);
                    break;

                case 5:
                    if ((style2 = TextStyleReader.readTextProperties(context, listStyle2)).getCount() > 0) style2.copyAllWithDefaultsTo(listLevel.getRunAttrs());
                    break;
            }
        }
    }

    /**
     * The number style stays 255 unless num-format is present. display-levels and start-value
     * default to 1, and prefix and suffix default to empty. level is ignored because readLevel
     * already used it, and num-letter-sync only warns. Start value and format are applied after
     * all attributes are seen.
     */
    private static void readLevelAttributes(OdfReaderContext context, OdfListStyle listStyle2, ListLevel listLevel, String s)
    {
    	ReaderCursor xmlReader;
    	String s1, s2;
        int j, i;
        
        xmlReader = context.getXmlReader();
        listLevel.setNumberStyle(255);
        
        s1 = "";
        s2 = "";
        i = 1;
        j = 1;
        
        String value;
        while (xmlReader.moveToNextAttribute()) 
        {
            value = xmlReader.getValue();
            
            switch (STYLE_NAMES.indexOf(xmlReader.getLocalName()))
            {
                case 6:
                    break;

                case 7:
                    listLevel.setNumberStyle(NumberingFormats.indexOfPattern(value));
                    break;

                case 8:
                    i = xmlReader.getIntValue();
                    break;

                case 9:
                    // Stored decoded, because applyLevelStyles uses this value as a lookup name.
                    listStyle2.getLevelTexts().set(listLevel.getLevelIndex(), FieldUtils.decodeEscapedChars(value));
                    break;

                case 10:
                    j = xmlReader.getIntValue();
                    break;

                case 11:
                    s1 = value;
                    break;

                case 12:
                    s2 = value;
                    break;

                case 13:
                    context.warnImportCurrentTag(256, false, s);
                    break;

                default:
                    context.warnUnexpectedTag(s, xmlReader.getLocalName());
                    break;
            }
        }
        listLevel.setStartAt(j);
        // s2 holds num-prefix and s1 holds num-suffix.
        listLevel.setNumberFormat(buildNumberFormat(s2, s1, listLevel.getLevelIndex(), i, context));
    }

    /**
     * Bullet levels get number style 23 and use bullet-char verbatim as the format, so a missing
     * bullet-char gives an empty format. Prefix, suffix and bullet-relative-size only warn, and no
     * start value is set.
     */
    private static void readBulletLevel(OdfReaderContext opendocumentreadercontext, OdfListStyle liststylewrapper, ListLevel listlevel)
    {
    	ReaderCursor xmlReader;
        
        String s = "";
        xmlReader = opendocumentreadercontext.getXmlReader();
        listlevel.setNumberStyle(23);
        while (xmlReader.moveToNextAttribute()) 
        {
            switch (STYLE_NAMES.indexOf(xmlReader.getLocalName()))
            {
                case 6:
                    break;

                case 9:
                    liststylewrapper.getLevelTexts().set(listlevel.getLevelIndex(), FieldUtils.decodeEscapedChars(xmlReader.getValue()));
                    break;

                case 11:
                case 12:
                case 15:
                    opendocumentreadercontext.warnImportCurrentTag(256, false, "text:list-level-style-bullet");
                    break;

                case 14:
                    s = xmlReader.getValue();
                    break;

                default:
                    opendocumentreadercontext.warnUnexpectedTag("list-level-style-bullet", xmlReader.getLocalName());
                    break;
            }
        }
        listlevel.setNumberFormat(s);
    }

    /**
     * The picture is read into a Shape and registered as a picture bullet. The returned index
     * becomes the level's list index, and the format is a single U+F0B7 character. Among the
     * children, only list-level-properties is parsed; binary-data warns.
     */
    private static void readImageLevel(OdfReaderContext context, ListLevel listLevel) throws Exception
    {
    	ReaderCursor xmlReader;
    	
        xmlReader = context.getXmlReader();
        listLevel.setNumberStyle(23);
        
        final Shape shape = new Shape(context.getDocument(), 75);
        
        shape.setShapeAttr(4097, 0);
        
        OdfImageObjectReader.readShape(context, shape, "list-level-style-image");
        
        listLevel.setNumberFormat(com.drarorel.tika.asp.words.internal.MessageFormatter.repeat('\uf0b7', 1));
        
        listLevel.setListIndex(context.getDocument().getLists().addPictureBullet(shape));
        
        while (xmlReader.moveToNextChild("list-level-style-image")) 
        {
            switch (STYLE_NAMES.indexOf(xmlReader.getLocalName()))
            {
                default:
                    xmlReader.skipElement();
                    break;

                case 4:
                    ListLevelParser.parseListLevel(context, listLevel);
                    break;

                case 16:
                    context.warnImportCurrentTag(256, true, "text:list-level-style-image");
                    break;
            }
        }
    }

    /**
     * Example: level index 2, display-levels 2, empty prefix, suffix "." gives char 1, ".", char
     * 2, ".", four characters in all. A display-levels of 0 yields just prefix plus suffix.
     * Results over 31 characters warn and are cut with removeFrom at 31.
     */
    private static String buildNumberFormat(String s, String s1, int paramInt1, int paramInt2, OdfReaderContext context)
    {
        String s2 = "";
        int i;
        s2 = com.drarorel.tika.asp.words.internal.MessageFormatter.concat(s2, s);
        // Level placeholders are written as the raw level index characters.
        for (i = paramInt1 + 1 - paramInt2; i <= paramInt1; i++)
        {
            s2 = com.drarorel.tika.asp.words.internal.MessageFormatter.appendChar(s2, (char) i);
            if (i != paramInt1) s2 = com.drarorel.tika.asp.words.internal.MessageFormatter.appendChar(s2, '.');
        }

        s2 = com.drarorel.tika.asp.words.internal.MessageFormatter.concat(s2, s1);
        if (s2.length() > 31) {
            context.addWarning(65536, "Aspose.Word model only support 30 symbols or less in NumberFormat. Excessive symbols will be truncated.");
            s2 = com.drarorel.tika.asp.words.internal.MessageFormatter.removeFrom(s2, 31);
        }
        return s2;
    }

    /**
     * Every switch here uses positions in this list: 0–3 level elements, 4–5 property children,
     * 6–15 attributes, 16 binary-data. Reordering the list shifts every case.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable STYLE_NAMES = new com.drarorel.tika.asp.words.internal.KeywordTable("outline-level-style", "list-level-style-number", "list-level-style-bullet", "list-level-style-image", "list-level-properties", "text-properties", "level", "num-format", "display-levels", "style-name", "start-value", "num-suffix", "num-prefix", "num-letter-sync", "bullet-char", "bullet-relative-size", "binary-data");
}
