/*
 * Translates enumeration keywords of WordprocessingML, web extension, people and math parts into
 * the integer codes the model stores, and back, through FontTable lookups that the static block
 * fills once when the class is initialised. Each parse method hands its table a name and a
 * fallback code; each format method hands it a code and a fallback name, mostly the empty string.
 * The math top/bottom methods delegate to RtfUtils instead, and three helpers turn diagram layout
 * solver variables and parameter strings into numbers. Nothing is added after initialisation, so
 * every caller shares the same tables.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

/**
 * Converts between the keywords of WordprocessingML and web extension parts and the codes the
 * model keeps for them. Names are matched without regard to case; an unknown name gives the
 * default code, and a code without a name gives "".
 */
final class ValueConverter
{
    private ValueConverter()
    {
    }

    static int parseBehavior(String value)
    {
        // Only content, p and pg are registered below, so any other behaviour name, such as page,
        // reads as BuildingBlockBehavior.DEFAULT.
        return behaviors.getValue(value, BuildingBlockBehavior.DEFAULT);
    }

    static String formatBehavior(int behavior)
    {
        return behaviors.getName(behavior, "");
    }

    static int parseTextInputType(String value)
    {
        // An unregistered input type, such as time, reads as REGULAR, the plain text field.
        return textInputTypes.getValue(value, TextFormFieldType.REGULAR);
    }

    static String textInputTypeToString(int type)
    {
        return textInputTypes.getName(type, "");
    }

    static int parseCalendarType(String value)
    {
        return calendarTypes.getValue(value, SdtCalendarType.DEFAULT);
    }

    static int parseStoreType(String value)
    {
        // Seven store types are registered in their schema spelling, e.g. SPCatalog and OMEX; any
        // other reads as WebExtensionStoreType.DEFAULT.
        return storeTypes.getValue(value, WebExtensionStoreType.DEFAULT);
    }

    static String formatStoreType(int storeType)
    {
        return storeTypes.getName(storeType, "");
    }

    static int parseBindingType(String value)
    {
        // Only matrix, table and text are registered; any other binding reads as
        // WebExtensionBindingType.DEFAULT.
        return bindingTypes.getValue(value, WebExtensionBindingType.DEFAULT);
    }

    static String formatBindingType(int bindingType)
    {
        return bindingTypes.getName(bindingType, "");
    }

    /**
     * The dock state of a task pane.
     */
    static int parse(String value)
    {
        // Only right and left are registered, and an unknown dock state falls back to RIGHT.
        return dockStates.getValue(value, TaskPaneDockState.RIGHT);
    }

    static String dockStateToString(int dockState)
    {
        return dockStates.getName(dockState, "");
    }

    static int parseFontFamily(String value)
    {
        // Six families are registered; an unknown family, such as a misspelled one, reads as
        // FontFamily.AUTO.
        return fontFamilies.getValue(value, FontFamily.AUTO);
    }

    static String formatFamily(int family)
    {
        return fontFamilies.getName(family, "");
    }

    /**
     * The w:lock value of a content control (ST_Lock): 0 unlocked, 1 contents locked, 2 control
     * and contents locked, 3 control locked; an unknown value gives 0.
     */
    static int parseLockMode(String value)
    {
        return lockModes.getValue(value, 0);
    }

    /**
     * The w:gallery value of a building block (ST_DocPartGallery); an unknown name gives 0 (any).
     */
    static int parseGallery(String value)
    {
        return galleries.getValue(value, 0);
    }

    static String formatGallery(int gallery)
    {
        return galleries.getName(gallery, "");
    }

    /**
     * The w:type value of a building block (ST_DocPartType); an unknown name gives 0 (none).
     * Code 7 stands for all types and is written as the "all" flag of w:types.
     */
    static int parseType(String value)
    {
        return buildingBlockTypes.getValue(value, 0);
    }

    static String formatType(int type)
    {
        // Only codes 0 to 6 are registered, so formatType(7), the all-types code, returns the
        // empty string rather than a name.
        return buildingBlockTypes.getName(type, "");
    }

    /**
     * The w:type of a footnote or endnote: -1 for an ordinary note, else the index of the special
     * note in the document's separator map (footnotes 0 to 2, endnotes 3 to 5).
     */
    static int parseNoteId(String value, boolean isEndnote)
    {
        // Looks up the special type first: e.g. continuationSeparator gives 1, which an endnote
        // shifts to 4; normal or any unregistered name gives -1 and skips the shift.
        int index = noteTypes.getValue(value, -1);
        if (index == -1)
            return -1;
        return isEndnote ? index + 3 : index;
    }

    /**
     * The w:type name of a note of the given separator index; an ordinary note (-1) gives
     * "normal".
     */
    static String toNoteTypeName(int noteIndex, boolean isEndnote)
    {
        if (noteIndex < 0)
            return "normal";
        // Undoes the endnote shift: endnote index 4 becomes 1 and writes continuationSeparator. An
        // endnote index below 3 is looked up unshifted, and an index past the table, such as 6 for
        // a footnote, writes normal.
        int index = isEndnote && noteIndex >= 3 ? noteIndex - 3 : noteIndex;
        return noteTypes.getName(index, "normal");
    }

    /**
     * A length of the diagram layout constraints, kept in millimetres, in points; a missing or
     * unresolved variable gives 0.
     */
    static float toLength(SolverVariable variable)
    {
        // toScalar runs first, so a null, infinite or NaN variable reaches the millimetre-to-point
        // conversion as 0 instead of passing into the result.
        return (float) ConvertUtil.millimeterToPoint(toScalar(variable));
    }

    /**
     * The plain value of a diagram layout constraint; a missing or unresolved variable gives 0.
     */
    static float toScalar(SolverVariable variable)
    {
        if (variable == null)
            return 0f;
        float value = variable.getValue();
        // Both checks are needed: isInfinite misses NaN and isNaN misses the infinities, and
        // either would otherwise be returned unchanged.
        return Float.isInfinite(value) || Float.isNaN(value) ? 0f : value;
    }

    /**
     * The number under the key of a layout parameter list; an absent or unparsable value gives
     * the default.
     */
    static double getDouble(com.drarorel.tika.asp.words.internal.OrderedMap<String> options, String key, double defaultValue)
    {
        // Tracing: " 2.5 " trims to 2.5; "abc" throws NumberFormatException and a key mapped to
        // null throws NullPointerException at trim, both giving defaultValue. containsKey comes
        // first so an absent key costs no exception.
        if (!options.containsKey(key))
            return defaultValue;
        try
        {
            return Double.parseDouble(options.get(key).trim());
        }
        catch (NumberFormatException | NullPointerException e)
        {
            return defaultValue;
        }
    }

    /**
     * The w15:appearance value of a content control: 0 bounding box, 1 hidden, 2 tags; an
     * unknown value gives 0.
     */
    static int parseCharScale(String value)
    {
        return appearances.getValue(value, 0);
    }

    /**
     * The w15:providerId of a person of the people part; an unknown provider gives 0 (None).
     */
    static int parseProviderId(String value)
    {
        return providerIds.getValue(value, 0);
    }

    static String providerIdToString(int providerId)
    {
        // Unlike the other format methods, an unregistered provider code writes None instead of
        // the empty string, matching parseProviderId's fallback of 0.
        return providerIds.getName(providerId, "None");
    }

    /**
     * Math limit location (ST_LimLoc): 0 subSup, 1 undOvr.
     */
    static String limitLocationName(int limitLocation)
    {
        return limitLocations.getName(limitLocation, "");
    }

    static int parseIndex(String value)
    {
        // An unknown limit location reads as -1 rather than a location, so it stays distinct from
        // subSup (0); limitLocationName(-1) writes the empty string.
        return limitLocations.getValue(value, -1);
    }

    /**
     * Math top/bottom position (ST_TopBot): 0 top, 1 bot; an unknown value gives 1.
     */
    static String positionName(int position)
    {
        // The math top/bottom pairs have no table here: positionName, vertAlignName, parsePosition
        // and parseCharOffset all go through the same two RtfUtils methods, so they read and write
        // identical names.
        return RtfUtils.verticalAlignName(position);
    }

    static int parsePosition(String value)
    {
        return RtfUtils.parseVerticalAlign(value);
    }

    /**
     * Math vertical justification of a group character (ST_TopBot): 0 top, 1 bot.
     */
    static String vertAlignName(int vertAlign)
    {
        return RtfUtils.verticalAlignName(vertAlign);
    }

    static int parseCharOffset(String value)
    {
        return RtfUtils.parseVerticalAlign(value);
    }

    /**
     * Math fraction type (ST_FType): 0 bar, 1 lin, 2 noBar, 3 skw; an unknown value gives 0.
     */
    static String typeName(int fractionType)
    {
        // An unregistered fraction code writes bar, and bar reads back as 0, so an out-of-range
        // code such as 9 becomes 0 after a round trip.
        return fractionTypes.getName(fractionType, "bar");
    }

    static int parseColumns(String value)
    {
        return fractionTypes.getValue(value, 0);
    }

    /**
     * Math delimiter shape (ST_Shp): 0 centered, 1 match; an unknown value gives 0.
     */
    static String shapeName(int shape)
    {
        // An unregistered shape code writes centered, which parseSeparatorCount reads back as 0;
        // e.g. 5 becomes 0 after a round trip.
        return delimiterShapes.getName(shape, "centered");
    }

    static int parseSeparatorCount(String value)
    {
        return delimiterShapes.getValue(value, 0);
    }

    /**
     * One table per enumeration; the static block fills them and the shown methods only read them
     * afterwards.
     */
    private static final FontTable galleries = new FontTable();
    private static final FontTable buildingBlockTypes = new FontTable();
    private static final FontTable noteTypes = new FontTable();
    private static final FontTable appearances = new FontTable();
    private static final FontTable providerIds = new FontTable();
    private static final FontTable limitLocations = new FontTable();
    private static final FontTable fractionTypes = new FontTable();
    private static final FontTable delimiterShapes = new FontTable();

    private static final FontTable lockModes = new FontTable();
    private static final FontTable behaviors = new FontTable();
    private static final FontTable textInputTypes = new FontTable();
    private static final FontTable calendarTypes = new FontTable();
    private static final FontTable storeTypes = new FontTable();
    private static final FontTable bindingTypes = new FontTable();
    private static final FontTable dockStates = new FontTable();
    private static final FontTable fontFamilies = new FontTable();

    static
    {
        // The first name added for a code is the one written.
        // Gallery codes follow the order of the gallery names: 1 autoTxt, 24 eq, 33 placeholder.
        String[] galleryNames = {
                "any", "autoTxt", "bib", "coverPg", "custom1", "custom2", "custom3", "custom4", "custom5",
                "custAutoTxt", "custBib", "custCoverPg", "custEq", "custFtrs", "custHdrs", "custPgNum",
                "custPgNumB", "custPgNumMargins", "custPgNumT", "custQuickParts", "custTblOfContents",
                "custTbls", "custTxtBox", "custWatermarks", "eq", "ftrs", "hdrs", "default", "pgNum",
                "pgNumB", "pgNumMargins", "pgNumT", "docParts", "placeholder", "tblOfContents", "tbls",
                "txtBox", "watermarks" };
        // Codes are array positions, so inserting a name would shift every later code; e.g. hdrs
        // gets 26 and watermarks, the last, 37.
        for (int i = 0; i < galleryNames.length; i++)
            galleries.add(galleryNames[i], i);

        buildingBlockTypes.add("none", 0);
        buildingBlockTypes.add("normal", 1);
        buildingBlockTypes.add("bbPlcHdr", 2);
        buildingBlockTypes.add("autoExp", 3);
        buildingBlockTypes.add("toolbar", 4);
        buildingBlockTypes.add("speller", 5);
        buildingBlockTypes.add("formFld", 6);

        // Indexes 0 to 2 are the footnote separator slots; parseNoteId adds 3 to reach the endnote
        // ones.
        noteTypes.add("separator", 0);
        noteTypes.add("continuationSeparator", 1);
        noteTypes.add("continuationNotice", 2);

        appearances.add("boundingBox", 0);
        appearances.add("hidden", 1);
        appearances.add("tags", 2);

        // Code 0 is also the fallback of both parseProviderId and providerIdToString, so None
        // reads and writes as 0.
        providerIds.add("None", 0);
        providerIds.add("AD", 1);
        providerIds.add("PeoplePicker", 2);
        providerIds.add("Windows Live", 3);

        limitLocations.add("subSup", 0);
        limitLocations.add("undOvr", 1);

        fractionTypes.add("bar", 0);
        fractionTypes.add("lin", 1);
        fractionTypes.add("noBar", 2);
        fractionTypes.add("skw", 3);

        delimiterShapes.add("centered", 0);
        delimiterShapes.add("match", 1);

        lockModes.add("unlocked", 0);
        lockModes.add("contentLocked", 1);
        lockModes.add("sdtContentLocked", 2);
        lockModes.add("sdtLocked", 3);

        // From here on the codes come from the model's constants, not from positions, so the order
        // of these lines does not decide the codes.
        behaviors.add("content", BuildingBlockBehavior.CONTENT);
        behaviors.add("p", BuildingBlockBehavior.PARAGRAPH);
        behaviors.add("pg", BuildingBlockBehavior.PAGE);

        textInputTypes.add("regular", TextFormFieldType.REGULAR);
        textInputTypes.add("number", TextFormFieldType.NUMBER);
        textInputTypes.add("date", TextFormFieldType.DATE);
        textInputTypes.add("currentDate", TextFormFieldType.CURRENT_DATE);
        textInputTypes.add("currentTime", TextFormFieldType.CURRENT_TIME);
        textInputTypes.add("calculated", TextFormFieldType.CALCULATED);

        calendarTypes.add("gregorian", SdtCalendarType.GREGORIAN);
        calendarTypes.add("gregorianArabic", SdtCalendarType.GREGORIAN_ARABIC);
        calendarTypes.add("gregorianMeFrench", SdtCalendarType.GREGORIAN_ME_FRENCH);
        calendarTypes.add("gregorianUs", SdtCalendarType.GREGORIAN_US);
        calendarTypes.add("gregorianXlitEnglish", SdtCalendarType.GREGORIAN_XLIT_ENGLISH);
        calendarTypes.add("gregorianXlitFrench", SdtCalendarType.GREGORIAN_XLIT_FRENCH);
        calendarTypes.add("hebrew", SdtCalendarType.HEBREW);
        calendarTypes.add("hijri", SdtCalendarType.HIJRI);
        calendarTypes.add("japan", SdtCalendarType.JAPAN);
        calendarTypes.add("korea", SdtCalendarType.KOREA);
        calendarTypes.add("none", SdtCalendarType.NONE);
        calendarTypes.add("saka", SdtCalendarType.SAKA);
        calendarTypes.add("taiwan", SdtCalendarType.TAIWAN);
        calendarTypes.add("thai", SdtCalendarType.THAI);

        storeTypes.add("SPCatalog", WebExtensionStoreType.SP_CATALOG);
        storeTypes.add("OMEX", WebExtensionStoreType.OMEX);
        storeTypes.add("SPApp", WebExtensionStoreType.SP_APP);
        storeTypes.add("Exchange", WebExtensionStoreType.EXCHANGE);
        storeTypes.add("FileSystem", WebExtensionStoreType.FILE_SYSTEM);
        storeTypes.add("Registry", WebExtensionStoreType.REGISTRY);
        storeTypes.add("EXCatalog", WebExtensionStoreType.EX_CATALOG);

        bindingTypes.add("matrix", WebExtensionBindingType.MATRIX);
        bindingTypes.add("table", WebExtensionBindingType.TABLE);
        bindingTypes.add("text", WebExtensionBindingType.TEXT);

        dockStates.add("right", TaskPaneDockState.RIGHT);
        dockStates.add("left", TaskPaneDockState.LEFT);

        fontFamilies.add("auto", FontFamily.AUTO);
        fontFamilies.add("roman", FontFamily.ROMAN);
        fontFamilies.add("swiss", FontFamily.SWISS);
        fontFamilies.add("modern", FontFamily.MODERN);
        fontFamilies.add("script", FontFamily.SCRIPT);
        fontFamilies.add("decorative", FontFamily.DECORATIVE);
    }
}
